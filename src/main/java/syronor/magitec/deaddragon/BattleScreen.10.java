package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.core.AudioPlayer;
import engine.lib.graphics.BasePanel;

/**
 * Each frame, handleInput reads buttonState and the panels' touch state and moves between the
 * stages kept in state[3]. uiDirtyMask collects what must be redrawn, and 0x0FFF means all of it.
 */
class BattleScreen extends BasePanel implements Runnable {

    int offsetX;
    int offsetY;
    int scrollX;
    int baseY;
    int screenWidth;
    int screenHeight;

    AudioPlayer inputState;

    // panel stack
    SpriteLayer[] panels;

    // index of the panel that takes input
    int activePanel;

    // overlay layer
    SpriteLayer menuWindow;

    int frame;

    boolean flagO;
    boolean flagP;

    int retryCount;

    Point touchPoint = new Point();
    Point cursorPoint = new Point();

    // UI dirty bitmask
    short dirtyFlags = 4095;

    String[] messages = new String[2];

    /**
     * Indexes 1 and 2 are key bit masks. Row moves accept either one, while confirm, cancel and
     * paging-related keys read index 1. A nonzero index 0 skips the touch row scan.
     */
    int[] buttonState = new int[4];

    short[] offset = new short[2];

    short[][] unitStats;

    byte[] state;

    byte[] configBytes;

    /**
     * Row 8 holds the chosen unit in [0]. Row 1 holds the slot cursor and slot count in [0] and
     * [2]. Row 2 holds the candidate cursor and candidate count in [0] and [2].
     */
    short[][] cursors;

    byte partySize;

    /**
     * Per-unit values. Columns 2 to 18 take baseStats on commit, columns 29 and 30 are capped
     * after it, and column 33 goes to every computeStats call.
     */
    int[][] unitStats2;

    // scratch for stat recompute
    int[] baseStats;

    /**
     * Holds five equipped item ids per unit. A negative value is treated as no item.
     */
    short[][] baseStats2;

    short[][] itemTable2;

    /**
     * Maps a candidate row to an itemTable2 row. A negative entry is a row with no item.
     */
    short[] indexMap;

    byte scrollOffset;
    byte savedScroll;

    byte visibleRows;

    boolean gameOver;

    short[][] itemData;

    int[][] unitStats3;


    void updateEquipMenu() {
        // state[3] picks the stage: 0 is the unit list, 1 the slot list (panel 2), and 2 the
        // candidate list (panels 3 and 5). Any other value ignores input.
        switch (state[3]) {
            default: break;
            case 0:
                moveCursor(8, true);
                if ((buttonState[1] & 0x220000) != 0 || menuWindow.getElement(3).isReleased()) {
                    setParam(1, 12, 1);
                    // Leaving stores state[2] minus one in cursors[0][0] before state[2] is reset.
                    cursors[0][0] = (short) (state[2] - 1);
                    state[2] = 0;
                    state[3] = 0;
                    dirtyFlags |= 5;
                    cursors[8][1] = 0;
                    panels[activePanel].deactivate();
                    activePanel = 0;
                    panels[activePanel].activate();
                } else if ((buttonState[1] & 0x10020) != 0 || panels[activePanel].getElement(cursors[8][0]).isReleased()) {
                    setParam(1, 11, 1);
                    state[3] = 1;

                    // Only units with a nonzero column 20 load a resource, keyed by column 19.
                    for (int i = 0; i < 5; i++) {
                        if (unitStats2[i][20] != 0) {
                            loadResource(14, unitStats2[i][19], unitStats2[i][19]);
                        }
                    }
                    loadResource(7, 0, 35);
                    // The slot panel has cursors[1][2] = 4 rows, 50 pixels apart, starting at y
                    // 122.
                    setSkillSlot(1, 1, 0, 0, 0, 0, 1, screenWidth - 320 - 22, 46, 320, 54, 0, 0, 0, 0); cursors[1][2] = 4;
                    cursors[1][0] = 0;
                    dirtyFlags |= 0x0FFF;
                    // The preview starts from the unit's current five items.
                    short unitId = cursors[8][0]; // target
                    computeStats(unitId, baseStats2[unitId][0], baseStats2[unitId][1], baseStats2[unitId][2], baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                    // suspend runs before activePanel changes, so the panel that had input is
                    // paused, not the new one.
                    panels[activePanel].deactivate();
                    activePanel = 2;
                    panels[activePanel].setButtonCount(cursors[1][2]);
                    panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                    panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);

                    for (int i = 0; i < cursors[1][2]; i++) {
                        panels[activePanel].addButton(1, scrollX + 58, i * 50 + 122, 176, 42);
                    }

                    menuWindow.getElement(7).activate();
                    menuWindow.addRegion(7, 9, (screenWidth - scrollX) - 35 - 8, screenHeight - baseY - 40 - 2, 36, 36);
                    // The unit-switch buttons 5 and 6 are enabled only when the party has more
                    // than one member.
                    if (partySize > 1) {
                        menuWindow.getElement(5).activate();
                        menuWindow.getElement(6).activate();
                    }
                }
                break;
            case 1:
                if (gameOver) {
                    // While gameOver is set, only these keys are read. They clear the flag and
                    // mark bit 2.
                    if ((buttonState[1] & 0x300a0) != 0) {
                        gameOver = false;
                        dirtyFlags |= 2;
                    }
                } else {
                    // Bit 0x80 of buttonState[1] makes this stage ignore the frame.
                    if ((buttonState[1] & 0x80) != 0) {
                    } else {
                        int i;
                        // A nonzero buttonState[0] sets i to the button count, which turns off
                        // touch selection for this frame.
                        if (buttonState[0] != 0) {
                            i = panels[activePanel].size();
                        } else {
                            for (i = 0; i < panels[activePanel].size() && !panels[activePanel].getElement(i).isHit(); i++) ;
                        }
                        // A held row that is not the current one only moves the cursor. To confirm
                        // by touch, the same row must still be held on a later frame, which the
                        // next branch checks.
                        if (i < panels[activePanel].size() && cursors[1][0] != i) {
                            setParam(1, 13, 1);
                            cursors[1][0] = (short) (byte) i;
                            setTextLine(1, null);
                        } else if ((buttonState[1] & 0x10020) != 0 || panels[activePanel].getElement(cursors[1][0]).isHit()) {
                            setParam(1, 11, 1);
                            cursors[2][0] = 0;
                            scrollOffset = 0;
                            visibleRows = 3;
                            setTextLine(1, null);
                            short unitId = cursors[8][0];
                            if (cursors[1][0] == 0) {
                                // Opening a slot previews it with -1 in that slot, so the shown
                                // stats start as if the slot were empty.
                                fillCandidates(0, cursors[8][0], 2);
                                computeStats(unitId, -1, baseStats2[unitId][1], baseStats2[unitId][2], baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                            } else if (cursors[1][0] == 1) {
                                fillCandidates(1, cursors[8][0], 2);
                                computeStats(unitId, baseStats2[unitId][0], -1, baseStats2[unitId][2], baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                            } else if (cursors[1][0] == 2) {
                                fillCandidates(2, cursors[8][0], 2);
                                computeStats(unitId, baseStats2[unitId][0], baseStats2[unitId][1], -1, baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                            } else if (cursors[1][0] == 3) {
                                fillCandidates(3, cursors[8][0], 2);
                                computeStats(unitId, baseStats2[unitId][0], baseStats2[unitId][1], baseStats2[unitId][2], -1, baseStats2[unitId][4], unitStats2[unitId][33]);
                            } else if (cursors[1][0] == 4) {
                                fillCandidates(4, cursors[8][0], 2);
                                computeStats(unitId, baseStats2[unitId][0], baseStats2[unitId][1], baseStats2[unitId][2], baseStats2[unitId][3], -1, unitStats2[unitId][33]);
                            }
                            state[3] = 2;
                            dirtyFlags |= 0x0FFF;
                            panels[activePanel].deactivate();
                            activePanel = 3;
                            panels[activePanel].setButtonCount(cursors[2][2]);
                            // The scroll range is the full list height at 47 pixels per row minus
                            // the 138-pixel viewport. For example, 5 rows give 5*47-138 = 97. With
                            // visibleRows or fewer rows the list does not scroll.
                            if (cursors[2][2] > visibleRows) {
                                panels[activePanel].setViewport(screenWidth - 216 - 22, 112, 216, 138, 0, Math.max(0, cursors[2][2] * 47 - 138));
                            } else {
                                panels[activePanel].setViewport(screenWidth - 216 - 22, 112, 216, 138, 0, 0);
                            }
                            panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);

                            for (int i2 = 0; i2 < cursors[2][2]; i2++) {
                                panels[activePanel].addButton(1, (screenWidth - 216 - 22) + 12, i2 * 47 + 112, 174, 42);
                            }
                            // Panel 5 gets one button at the spot of slot row 0. activePanel
                            // points at it only while it is configured, then goes back to 3 so the
                            // candidate list takes input.
                            activePanel = 5;
                            panels[activePanel].setButtonCount(1);
                            panels[activePanel].setViewport(0, 0, 0, 0, 0, 0);
                            panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                            panels[activePanel].addButton(1, scrollX + 58, 122, 176, 42);
                            activePanel = 3;
                            menuWindow.getElement(7).reset();
                            if (partySize > 1) {
                                menuWindow.getElement(5).reset();
                                menuWindow.getElement(6).reset();
                            }
                        } else if ((buttonState[1] & 0x220000) != 0 || menuWindow.getElement(3).isReleased()) {
                            // Frees resource 35, which was loaded when the slot list was opened.
                            clearOverlay(35);
                            setTextLine(1, null);
                            setParam(1, 12, 1);
                            releaseActor(5);
                            unitStats[1][1] = 0;
                            if (cursors[8][1] > partySize - 4) {
                                cursors[8][1] = (short) (byte) (partySize - 4);
                            }
                            if (cursors[8][1] < 0) {
                                cursors[8][1] = 0;
                            }
                            dirtyFlags |= 0x0FFF;
                            panels[activePanel].deactivate();
                            activePanel = 1;
                            cursors[0][0] = (short) (state[2] - 1);
                            state[2] = 0;
                            state[3] = 0;
                            // Back in the unit list, the saved scroll position and five visible
                            // rows return.
                            scrollOffset = savedScroll;
                            visibleRows = 5;
                            cursors[8][1] = 0;
                            // Both panel 2 and panel 1 are closed before panel 0 reopens.
                            panels[activePanel].deactivate();
                            activePanel = 0;
                            panels[activePanel].activate();
                            // The same per-unit resources loaded with kind 14 on entry are loaded
                            // again with kind 13.
                            for (int i3 = 0; i3 < 5; i3++) {
                                if (unitStats2[i3][20] != 0) {
                                    loadResource(13, unitStats2[i3][19], unitStats2[i3][19]);
                                }
                            }
                            menuWindow.addRegion(7, 8, (screenWidth - scrollX) - 35 - 8, screenHeight - baseY - 40 - 2, 36, 36);
                            menuWindow.getElement(7).reset();
                            if (partySize > 1) {
                                menuWindow.getElement(5).reset();
                                menuWindow.getElement(6).reset();
                            }
                        } else if ((buttonState[1] & 0x40000) != 0 || menuWindow.getElement(7).isReleased()) {
                            // pick the best candidates for the first two slots
                            short unitId = cursors[8][0];
                            if (cursors[1][0] <= 1) {
                                setParam(1, 11, 1);
                                fillCandidates(0, unitId, 2);
                                short oldFirst = baseStats2[unitId][0];
                                // This is a running maximum. Each candidate is compared with the
                                // value already written to baseStats2, so the result is the row
                                // with the highest itemData column 2. The strict < keeps the
                                // current item on a tie, and rows whose indexMap entry or item id
                                // is negative are skipped.
                                for (int i1 = 0; i1 < cursors[2][2]; i1++) {
                                    if (indexMap[i1] >= 0 && itemTable2[indexMap[i1]][0] >= 0
                                            && (baseStats2[unitId][0] < 0 || itemData[baseStats2[unitId][0]][2] < itemData[itemTable2[indexMap[i1]][0]][2])) {
                                        baseStats2[unitId][0] = itemTable2[indexMap[i1]][0];
                                    }
                                }
                                // Stock changes only when the pick differs. The old item, which
                                // may be -1, goes back and one of the new item is taken.
                                if (oldFirst != baseStats2[unitId][0]) {
                                    addStatusCount(oldFirst, 1);
                                    reduceItemCount(baseStats2[unitId][0], 1);
                                }
                                // The second list is built after the first slot has already been
                                // updated.
                                fillCandidates(1, unitId, 2);
                                short oldSecond = baseStats2[unitId][1];
                                for (int i1 = 0; i1 < cursors[2][2]; i1++) {
                                    // Same running maximum as for the first slot, but over
                                    // itemData column 3.
                                    if (indexMap[i1] >= 0 && itemTable2[indexMap[i1]][0] >= 0
                                            && (baseStats2[unitId][1] < 0 || itemData[baseStats2[unitId][1]][3] < itemData[itemTable2[indexMap[i1]][0]][3])) {
                                        baseStats2[unitId][1] = itemTable2[indexMap[i1]][0];
                                    }
                                }
                                if (oldSecond != baseStats2[unitId][1]) {
                                    addStatusCount(oldSecond, 1);
                                    reduceItemCount(baseStats2[unitId][1], 1);
                                }
                                computeStats(unitId, baseStats2[unitId][0], baseStats2[unitId][1], baseStats2[unitId][2], baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                                for (int i2 = 2; i2 <= 18; i2++) {
                                    unitStats2[unitId][i2] = baseStats[i2];
                                }
                                // After the copy, column 29 is capped at getSkillCost and column
                                // 30 at the new column 3, so neither stays above its recomputed
                                // limit.
                                if (unitStats2[unitId][29] > getSkillCost(unitId)) {
                                    unitStats2[unitId][29] = getSkillCost(unitId);
                                }
                                if (unitStats2[unitId][30] > unitStats2[unitId][3]) {
                                    unitStats2[unitId][30] = unitStats2[unitId][3];
                                }
                                dirtyFlags |= 0x0FFF;
                            }
                        } else if (((buttonState[1] | buttonState[2]) & 0x1004) != 0 || menuWindow.getElement(5).isReleased()) {
                            setParam(1, 13, 1);
                            // moveCursor acts on the active panel, so the unit list (panel 1) is
                            // made active only for this call, and panel 2 is restored right after.
                            activePanel = 1;
                            moveCursor(8, true);
                            activePanel = 2;
                            short unitId = cursors[8][0];
                            computeStats(unitId, baseStats2[unitId][0], baseStats2[unitId][1], baseStats2[unitId][2], baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                            dirtyFlags |= 0x0FFF;
                        } else if (((buttonState[1] | buttonState[2]) & 0x8100) != 0 || menuWindow.getElement(6).isReleased()) {
                            setParam(1, 13, 1);
                            activePanel = 1;
                            moveCursor(8, true);
                            activePanel = 2;
                            short unitId = cursors[8][0];
                            computeStats(unitId, baseStats2[unitId][0], baseStats2[unitId][1], baseStats2[unitId][2], baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                            dirtyFlags |= 0x0FFF;
                        }
                    }
                }
                break;
            case 2:

                if (((buttonState[1] | buttonState[2]) & 0x1004) != 0 || menuWindow.getElement(5).isReleased()) {// one row up
                    // On an empty list nothing moves.
                    if (cursors[2][2] > 0) {
                        setParam(1, 13, 1);
                        panels[activePanel].setSelected(cursors[2][0], false);
                        // Moving up from row 0 wraps to the last row and scrolls to the last full
                        // page. For example, 7 rows with 3 visible give scrollOffset 4. Lists
                        // shorter than visibleRows keep scrollOffset at 0.
                        if (--cursors[2][0] < 0) {
                            // The (byte) cast holds only for lists under 128 rows. A larger count
                            // would wrap negative.
                            cursors[2][0] = (short) (byte) (cursors[2][2] - 1);
                            if (cursors[2][2] < visibleRows) {
                                scrollOffset = 0;
                            } else {
                                scrollOffset = (byte) (cursors[2][2] - visibleRows);
                                dirtyFlags |= 4;
                            }
                        } else if (cursors[2][0] < scrollOffset) {
                            scrollOffset--;
                            dirtyFlags |= 4;
                        }
                        short unitId = cursors[8][0];
                        short item;
                        // A negative indexMap entry is a row with no item. It is previewed as -1,
                        // the value used to preview an empty slot.
                        if (indexMap[cursors[2][0]] < 0) {
                            item = -1;
                        } else {
                            item = itemTable2[indexMap[cursors[2][0]]][0];
                        }
                        // Only slots 0 to 3 get a preview here. With cursors[1][0] at 4 the stats
                        // are left unchanged.
                        if (cursors[1][0] == 0) {
                            computeStats(unitId, item, baseStats2[unitId][1], baseStats2[unitId][2], baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                        } else if (cursors[1][0] == 1) {
                            computeStats(unitId, baseStats2[unitId][0], item, baseStats2[unitId][2], baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                        } else if (cursors[1][0] == 2) {
                            computeStats(unitId, baseStats2[unitId][0], baseStats2[unitId][1], item, baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                        } else if (cursors[1][0] == 3) {
                            computeStats(unitId, baseStats2[unitId][0], baseStats2[unitId][1], baseStats2[unitId][2], item, baseStats2[unitId][4], unitStats2[unitId][33]);
                        }
                        dirtyFlags |= 0x0FFF;
                        panels[activePanel].setSelected(cursors[2][0], true);
                        if (scrollOffset * 40 >= panels[activePanel].getScrollY() && (scrollOffset + visibleRows) * 40 < panels[activePanel].getScrollY()) {} else {
                            panels[activePanel].setScrollY(scrollOffset * 40);
                        }
                    }
                } else if (((buttonState[1] | buttonState[2]) & 0x8100) != 0 || menuWindow.getElement(6).isReleased()) {// one row down
                    if (cursors[2][2] != 0) {
                        setParam(1, 13, 1);
                        panels[activePanel].setSelected(cursors[2][0], false);
                        // Moving down from the last row wraps to row 0, and the window goes back
                        // to the top.
                        if (++cursors[2][0] >= cursors[2][2]) {
                            cursors[2][0] = 0;
                            if (scrollOffset != 0) {
                                scrollOffset = 0;
                                dirtyFlags |= 4;
                            }
                        } else if (cursors[2][0] >= scrollOffset + visibleRows) {
                            scrollOffset += 1;
                            dirtyFlags |= 4;
                        }
                        short unitId = cursors[8][0];
                        short item;
                        if (indexMap[cursors[2][0]] < 0) {
                            item = -1;
                        } else {
                            item = itemTable2[indexMap[cursors[2][0]]][0];
                        }
                        if (cursors[1][0] == 0) {
                            computeStats(unitId, item, baseStats2[unitId][1], baseStats2[unitId][2], baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                        } else if (cursors[1][0] == 1) {
                            computeStats(unitId, baseStats2[unitId][0], item, baseStats2[unitId][2], baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                        } else if (cursors[1][0] == 2) {
                            computeStats(unitId, baseStats2[unitId][0], baseStats2[unitId][1], item, baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                        } else if (cursors[1][0] == 3) {
                            computeStats(unitId, baseStats2[unitId][0], baseStats2[unitId][1], baseStats2[unitId][2], item, baseStats2[unitId][4], unitStats2[unitId][33]);
                        }
                        dirtyFlags |= 0x0FFF;
                        panels[activePanel].setSelected(cursors[2][0], true);
                        if (scrollOffset * 40 >= panels[activePanel].getScrollY() && (scrollOffset + visibleRows) * 40 < panels[activePanel].getScrollY()) {} else {
                            panels[activePanel].setScrollY(scrollOffset * 40);
                        }
                    }
                } else if ((buttonState[1] & 0x2010) != 0 || (buttonState[2] & 0x2010) != 0) {// one page up
                    if (cursors[2][2] > 0) {
                        setParam(1, 13, 1);
                        panels[activePanel].setSelected(cursors[2][0], false);
                        // Paging up from row 0 wraps to the last row instead of staying put.
                        if (cursors[2][0] == 0) {
                            //wrap to the bottom
                            cursors[2][0] = (short) (byte) (cursors[2][2] - 1);
                            scrollOffset = (byte) (cursors[2][2] < visibleRows ? 0 : cursors[2][2] - visibleRows);
                        } else {
                            // Page up moves both the cursor and the window by visibleRows and
                            // clamps each at 0. For example, cursor 4 and scroll 2 with 3 visible
                            // give cursor 1 and scroll 0.
                            cursors[2][0] -= visibleRows;
                            scrollOffset -= visibleRows;
                            if (cursors[2][0] < 0) {
                                cursors[2][0] = 0;
                            }
                            if (scrollOffset < 0) {
                                scrollOffset = 0;
                            }
                        }
                        short unitId = cursors[8][0];
                        short item;
                        if (indexMap[cursors[2][0]] < 0) {
                            item = -1;
                        } else {
                            item = itemTable2[indexMap[cursors[2][0]]][0];
                        }
                        if (cursors[1][0] == 0) {
                            computeStats(unitId, item, baseStats2[unitId][1], baseStats2[unitId][2], baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                        } else if (cursors[1][0] == 1) {
                            computeStats(unitId, baseStats2[unitId][0], item, baseStats2[unitId][2], baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                        } else if (cursors[1][0] == 2) {
                            computeStats(unitId, baseStats2[unitId][0], baseStats2[unitId][1], item, baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                        } else if (cursors[1][0] == 3) {
                            computeStats(unitId, baseStats2[unitId][0], baseStats2[unitId][1], baseStats2[unitId][2], item, baseStats2[unitId][4], unitStats2[unitId][33]);
                        }
                        // Paging marks only bits 4 and 8, not the full 0x0FFF redraw used by
                        // single-row moves.
                        dirtyFlags |= 12;
                        panels[activePanel].setSelected(cursors[2][0], true);
                        if (scrollOffset * 40 >= panels[activePanel].getScrollY() && (scrollOffset + visibleRows) * 40 < panels[activePanel].getScrollY()) {} else {
                            panels[activePanel].setScrollY(scrollOffset * 40);
                        }
                    }
                } else if ((buttonState[1] & 0x4040) != 0 || (buttonState[2] & 0x4040) != 0) {// one page down
                    if (cursors[2][2] > 0) {
                        setParam(1, 13, 1);
                        panels[activePanel].setSelected(cursors[2][0], false);
                        if (cursors[2][0] == cursors[2][2] - 1) {
                            //wrap to the top
                            cursors[2][0] = 0;
                            scrollOffset = 0;
                        } else {
                            // Page down clamps to the last row and the last page. With 7 rows and
                            // 3 visible, cursor 2 and scroll 0 go to 5 and 3, and cursor 5 goes to
                            // 6 and 4.
                            cursors[2][0] += visibleRows;
                            scrollOffset += visibleRows;
                            if (cursors[2][0] >= cursors[2][2]) {
                                cursors[2][0] = (short) (byte) (cursors[2][2] - 1);
                                scrollOffset = (byte) (cursors[2][2] < visibleRows ? 0 : cursors[2][2] - visibleRows);
                            } else if (scrollOffset > cursors[2][2] - visibleRows) {
                                scrollOffset = (byte) (cursors[2][2] < visibleRows ? 0 : cursors[2][2] - visibleRows);
                            }
                        }
                        short unitId = cursors[8][0];
                        short item;
                        if (indexMap[cursors[2][0]] < 0) {
                            item = -1;
                        } else {
                            item = itemTable2[indexMap[cursors[2][0]]][0];
                        }
                        if (cursors[1][0] == 0) {
                            computeStats(unitId, item, baseStats2[unitId][1], baseStats2[unitId][2], baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                        } else if (cursors[1][0] == 1) {
                            computeStats(unitId, baseStats2[unitId][0], item, baseStats2[unitId][2], baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                        } else if (cursors[1][0] == 2) {
                            computeStats(unitId, baseStats2[unitId][0], baseStats2[unitId][1], item, baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                        } else if (cursors[1][0] == 3) {
                            computeStats(unitId, baseStats2[unitId][0], baseStats2[unitId][1], baseStats2[unitId][2], item, baseStats2[unitId][4], unitStats2[unitId][33]);
                        }
                        dirtyFlags |= 12;
                        panels[activePanel].setSelected(cursors[2][0], true);
                        if (scrollOffset * 40 >= panels[activePanel].getScrollY() && (scrollOffset + visibleRows) * 40 < panels[activePanel].getScrollY()) {} else {
                            panels[activePanel].setScrollY(scrollOffset * 40);
                        }
                    }
                } else {
                    // A touch picks the first held row and previews it, but it does not change
                    // scrollOffset.
                    if (buttonState[0] == 0) {
                        // select the touched row
                        int i;
                        for (i = 0; i < panels[activePanel].size() && !panels[activePanel].getElement(i).isHit(); i++) ;
                        if (i < panels[activePanel].size()) {
                            setParam(1, 13, 1);
                            panels[activePanel].setSelected(cursors[2][0], false);
                            cursors[2][0] = (short) (byte) i;
                            short unitId = cursors[8][0];
                            short item;
                            if (indexMap[cursors[2][0]] < 0) {
                                item = -1;
                            } else {
                                item = itemTable2[indexMap[cursors[2][0]]][0];
                            }
                            if (cursors[1][0] == 0) {
                                computeStats(unitId, item, baseStats2[unitId][1], baseStats2[unitId][2], baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                            } else if (cursors[1][0] == 1) {
                                computeStats(unitId, baseStats2[unitId][0], item, baseStats2[unitId][2], baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                            } else if (cursors[1][0] == 2) {
                                computeStats(unitId, baseStats2[unitId][0], baseStats2[unitId][1], item, baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                            } else if (cursors[1][0] == 3) {
                                computeStats(unitId, baseStats2[unitId][0], baseStats2[unitId][1], baseStats2[unitId][2], item, baseStats2[unitId][4], unitStats2[unitId][33]);
                            }
                            dirtyFlags |= 0x0FFF;
                            panels[activePanel].setSelected(cursors[2][0], true);
                        }
                    }
                    // The count check keeps an empty list from reading a button at cursors[2][0].
                    if ((buttonState[1] & 0x10020) != 0 || (panels[activePanel].size() > 0 && panels[activePanel].getElement(cursors[2][0]).isReleased())) {//confirm/set equip for slot
                        // Confirm first hands the slot's previous item back through
                        // addStatusCount, then takes one of the new item through reduceItemCount.
                        // An item of -1 is passed along as it is.
                        short unitId = cursors[8][0];
                        if (cursors[1][0] == 0) {
                            addStatusCount(baseStats2[unitId][0], 1);
                        } else if (cursors[1][0] == 1) {
                            addStatusCount(baseStats2[unitId][1], 1);
                        } else if (cursors[1][0] == 2) {
                            addStatusCount(baseStats2[unitId][2], 1);
                        } else if (cursors[1][0] == 3) {
                            addStatusCount(baseStats2[unitId][3], 1);
                        }
                        setTextLine(1, null);
                        setParam(1, 11, 1);
                        releaseActor(6);
                        releaseActor(7);
                        unitStats[2][1] = 0;
                        unitStats[3][1] = 0;
                        state[3] = 1;
                        short unitId2 = cursors[8][0];
                        // baseStats still holds the numbers from the last preview, so these stats
                        // are copied before the chosen item is written to the slot and before
                        // computeStats runs again with the committed items below.
                        for (int i5 = 2; i5 <= 18; i5++) {
                            unitStats2[unitId2][i5] = baseStats[i5];
                        }
                        if (unitStats2[unitId2][29] > getSkillCost(unitId2)) {
                            unitStats2[unitId2][29] = getSkillCost(unitId2);
                        }
                        if (unitStats2[unitId2][30] > unitStats2[unitId2][3]) {
                            unitStats2[unitId2][30] = unitStats2[unitId2][3];
                        }
                        short item;
                        if (indexMap[cursors[2][0]] < 0) {
                            item = -1;
                        } else {
                            item = itemTable2[indexMap[cursors[2][0]]][0];
                        }
                        if (cursors[1][0] == 0) {
                            baseStats2[unitId2][0] = (short) item;
                            reduceItemCount(item, 1);
                        } else if (cursors[1][0] == 1) {
                            baseStats2[unitId2][1] = (short) item;
                            reduceItemCount(item, 1);
                        } else if (cursors[1][0] == 2) {
                            baseStats2[unitId2][2] = (short) item;
                            reduceItemCount(item, 1);
                        } else if (cursors[1][0] == 3) {
                            baseStats2[unitId2][3] = (short) item;
                            reduceItemCount(item, 1);
                        }
                        short unitId3 = cursors[8][0];
                        computeStats(unitId3, baseStats2[unitId3][0], baseStats2[unitId3][1], baseStats2[unitId3][2], baseStats2[unitId3][3], baseStats2[unitId3][4], unitStats2[unitId3][33]);
                        dirtyFlags |= 0x0FFF;
                        panels[activePanel].deactivate();
                        // Panel 5 never becomes the active panel in this stage, so it is closed by
                        // index.
                        panels[5].deactivate();
                        activePanel = 2;
                        panels[activePanel].activate();
                        menuWindow.getElement(7).activate();
                        if (partySize > 1) {
                            menuWindow.getElement(5).activate();
                            menuWindow.getElement(6).activate();
                        }
                    } else if ((buttonState[1] & 0x220000) != 0 || menuWindow.getElement(3).isReleased()) {//cancel
                        setTextLine(1, null);
                        setParam(1, 12, 1);
                        releaseActor(6);
                        releaseActor(7);
                        releaseActor(8);
                        unitStats[2][1] = 0;
                        unitStats[3][1] = 0;
                        unitStats[4][1] = 0;
                        state[3] = 1;
                        short unitId2 = cursors[8][0];
                        computeStats(unitId2, baseStats2[unitId2][0], baseStats2[unitId2][1], baseStats2[unitId2][2], baseStats2[unitId2][3], baseStats2[unitId2][4], unitStats2[unitId2][33]);
                        dirtyFlags |= 0x0FFF;
                        panels[activePanel].deactivate();
                        panels[5].deactivate();
                        activePanel = 2;
                        panels[activePanel].activate();
                        menuWindow.getElement(7).activate();
                        if (partySize > 1) {
                            menuWindow.getElement(5).activate();
                            menuWindow.getElement(6).activate();
                        }
                        // Only cancel sets button 7 back up here; confirm just re-enables it.
                        menuWindow.addRegion(7, 9, (screenWidth - scrollX) - 35 - 8, screenHeight - baseY - 40 - 2, 36, 36);
                    } else if (((buttonState[1] & 0x40000) != 0 || menuWindow.getElement(1).isReleased()) && (cursors[1][0] == 0 || cursors[1][0] == 1)) {
                        // toggle the candidate list mode of the first two slots
                        setTextLine(1, null);
                        // Flips configBytes[7] between 0 and 1 and rebuilds the current slot's
                        // list. cursors[2][0] is kept and previewed against the new list.
                        configBytes[7] = (byte) ((configBytes[7] + 1) % 2);
                        if (cursors[1][0] == 0) {
                            fillCandidates(0, cursors[8][0], 2);
                        } else {
                            fillCandidates(1, cursors[8][0], 2);
                        }
                        short unitId = cursors[8][0];
                        short item;
                        if (indexMap[cursors[2][0]] < 0) {
                            item = -1;
                        } else {
                            item = itemTable2[indexMap[cursors[2][0]]][0];
                        }
                        if (cursors[1][0] == 0) {
                            computeStats(unitId, item, baseStats2[unitId][1], baseStats2[unitId][2], baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                        } else {
                            computeStats(unitId, baseStats2[unitId][0], item, baseStats2[unitId][2], baseStats2[unitId][3], baseStats2[unitId][4], unitStats2[unitId][33]);
                        }
                        dirtyFlags |= 0x0FFF;
                    }
                }
                break;
        }
    }

}
