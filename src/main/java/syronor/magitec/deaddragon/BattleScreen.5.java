package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite2;
import engine.lib.graphics.Sprite;
import engine.lib.core.AudioPlayer;
import java.util.Random;

/**
 * Menu screen run as a state machine. updateScene reads buttonState and the touch state of the
 * panels each frame. state[2] picks the open menu and state[3] the step inside it.
 * panels[activePanel] receives the input, while menuWindow holds shared buttons: 3 closes, and 5
 * and 6 step back and forward.
 */
class BattleScreen extends BasePanel implements Runnable {
    int offsetX;
    int offsetY;
    int scale;
    int scaleY;
    int originX;
    int originY;
    int scrollX;
    int marginY;
    int screenWidth;
    int screenHeight;
    AudioPlayer canvas;
    boolean hasSelection;
    boolean moveStarted;
    boolean moveFinished;
    boolean extraOptionEnabled;
    Page[] panels;
    int activePanel;
    Page menuWindow;
    boolean moveRequested;
    boolean needsRedraw;
    boolean inBattle;
    boolean gameOver2;
    int frame;
    int frameCounter;
    int baseY;
    boolean dragging;
    boolean selected;
    boolean fastMode;
    boolean hasSaveFlag;
    int waitCount;
    GamePad battleMenu;
    Point cursorPoint = new Point();
    Point touchPoint = new Point();
    boolean keyHeld = false;
    boolean paused = false;
    boolean paused2 = false;
    boolean touchMoved = false;
    byte lastKey = 0;
    /**
     * Starts with all twelve low bits set so the first frame marks everything dirty. Smaller masks
     * such as 1, 2, 4 or 16 are ORed in for single bits, and 4095 again wherever everything must
     * be redone.
     */
    short dirtyFlags = 4095;
    /**
     * Compared against 176 to refuse main menu row 9 and option rows 0 and 6.
     */
    short equipSlot3 = -1;
    Random random = new Random();
    String[] messages = new String[2];
    int[] buttonState = new int[4];
    int[] savedPosition = new int[2];
    short[] offset = new short[2];
    /**
     * graphics and images are parallel 20-slot arrays. Slot 6 of both is rebuilt for the options
     * confirm dialog.
     */
    Sprite2[] images = new Sprite2[20];
    Sprite[] graphics = new Sprite[20];
    short[][] unitStats;
    Sprite2[] sprites;
    Sprite2[] effects;
    byte[] state;
    byte[] configBytes;
    short gold;
    /**
     * cursors[n] is the cursor set for list n. [0] is the position and [2] the entry count, and
     * every wrap uses both. [1] and [3] are reused per menu, for example as the column and column
     * count in the record view.
     */
    short[][] cursors;
    boolean loading;
    byte dialogMode;
    int[] argValues;
    int adjustTimer;
    short[] stats;
    byte partySize;
    short[][] objects;
    int[][] unitStats2;
    byte[] equipment;
    boolean chasing;
    boolean animDone;
    boolean blocked;
    byte chapter;
    short[][] cellPositions;
    /**
     * Needs at least 211 entries because it is cleared in full. Each entry maps a list row to a
     * cellPositions row; -1 marks an unused row.
     */
    short[] indexMap;
    byte scrollOffset;
    byte savedScroll;
    byte visibleRows;
    byte[] rowCounts;
    byte[][] columnCounts;
    byte selectedTarget;
    int[][] unitStats3;
    short[][] mapPoints;
    byte[] eventIds;
    boolean reloadOnClose;
    /**
     * Needs at least 11 entries, one per candidate in the equipment list.
     */
    byte[] availableItems;
    Thread thread;

    // Per-frame menu update: reads the input state and moves the menu cursors, windows and panels.
    void updateScene() {
        // Any exception thrown below ends this frame's update without a log or rethrow. Fields
        // already changed before the throw keep their new values.
        try {
            // state[2] selects the open menu: 0 is the top list, and entering from it sets
            // state[2] to the chosen row plus one. state[3] is reset to 0 whenever a new state[2]
            // is entered here.
            menu: switch (state[2]) {
                case 0:
                    if (buttonState[0] == 0) {
                        int touched;
                        // Touch scan: it stops at the first item whose isTouching is true. When
                        // none is, touched ends equal to size() and the cursor is left alone. The
                        // scan runs only while buttonState[0] is zero; the same pattern repeats in
                        // every submenu.
                        for (touched = 0; touched < panels[activePanel].size()
                                && !panels[activePanel].getElement(touched).isPressed(); touched++) {}
                        if (touched < panels[activePanel].size()) {
                            // The cast through byte leaves indices 0..127 unchanged.
                            cursors[0][0] = (short) (byte) touched;
                            panels[activePanel].setSelected(cursors[0][0], true);
                        }
                    }
                    // Inputs are checked in a fixed priority. Bits 0x1004 or menu button 5 move
                    // the cursor back. Then 0x8100 or button 6 move it forward. Then any 0x6050
                    // bit is consumed with no effect. Then 0x10020 or a tap on the highlighted row
                    // confirms. Last, 0x220000 or button 3 closes the menu. Movement accepts bits
                    // from buttonState[1] or buttonState[2]; confirm and close read buttonState[1]
                    // only.
                    if (((buttonState[1] | buttonState[2]) & 0x1004) == 0 && !menuWindow.getElement(5).isReleased()) {
                        if (((buttonState[1] | buttonState[2]) & 0x8100) == 0 && !menuWindow.getElement(6).isReleased()) {
                            if (((buttonState[1] | buttonState[2]) & 0x6050) == 0) {
                                if ((buttonState[1] & 0x10020) == 0
                                        && !panels[activePanel].getElement(cursors[0][0]).isReleased()) {
                                    if ((buttonState[1] & 0x220000) == 0 && !menuWindow.getElement(3).isReleased()) {
                                        break;
                                    }
                                    // Closing the menu. Effects, actors and overlays are torn down
                                    // before loadScene(false) and loadScene(true) rebuild the
                                    // scene. state[1..3] are cleared so the next frame does not
                                    // re-enter a submenu. Effects are nulled after recycle so the
                                    // null checks treat the slot as empty.
                                    setParam(1, 12, 1);
                                    for (int i = 2; i < 4; i++) {
                                        state[i] = 0;
                                    }
                                    for (int i = 0; i < 5; i++) {
                                        if (effects[i] != null) {
                                            effects[i].dispose();
                                            effects[i] = null;
                                        }
                                    }
                                    loading = true;
                                    releaseActor(4);
                                    releaseActor(5);
                                    releaseActor(6);
                                    clearOverlay(31);
                                    clearOverlay(30);
                                    clearOverlay(41);
                                    clearOverlay(43);
                                    unitStats[0][1] = 0;
                                    unitStats[1][1] = 0;
                                    unitStats[2][1] = 0;
                                    state[1] = 0;
                                    for (int i = 0; i < 4; i++) {
                                        cursors[0][i] = 0;
                                    }
                                    dirtyFlags |= 4095;
                                    loadScene(false);
                                    loadScene(true);
                                    reportStatus();
                                    // reloadOnClose adds one extra loadResource when the menu is
                                    // closed.
                                    if (reloadOnClose) {
                                        loadResource(0, 2, 25);
                                    }
                                    clearPendingHandle();
                                    menuWindow.getElement(2).activate();
                                    menuWindow.getElement(3).reset();
                                    break;
                                }
                                // Row 9 is not turned into a state[2] value; it is handled in
                                // place. It is refused unless equipSlot3 differs from 176 and
                                // isUnlicensed() is false.
                                if (cursors[0][0] == 9) {
                                    if (equipSlot3 != 176 && !isUnlicensed()) {
                                        setParam(1, 11, 1);
                                        inBattle = true;
                                        state[1] = 0;
                                        dialogMode = 8;
                                        // argValues is recreated with [2] = 1 before setSkillSlot,
                                        // and [2] is read back afterwards. The value it holds then
                                        // chooses the branch: argValues[0] = 40 with four rows
                                        // (cursors[0][2] = 4), or argValues[0] = 46 with no target
                                        // (selectedTarget = -1).
                                        argValues = new int[3];
                                        argValues[2] = 1;
                                        setSkillSlot(2, 1, 0, 0, 0, 0, 1, 0, 0, screenWidth, screenHeight, 0, 0, 0, 0);
                                        dialogMode = 8;
                                        if (argValues[2] == 1) {
                                            argValues[0] = 40;
                                            cursors[0][2] = 4;
                                        } else {
                                            argValues[0] = 46;
                                            selectedTarget = -1;
                                        }
                                        scrollOffset = 0;
                                        visibleRows = 5;
                                        cursors[0][0] = 0;
                                        cursors[1][2] = 0;
                                        // All 211 entries are marked -1. The first 15 are then
                                        // mapped to themselves, so rows 0..14 are valid and
                                        // cursors[1][2] ends at 15.
                                        for (int i = 0; i < 211; i++) {
                                            indexMap[i] = -1;
                                        }
                                        for (int i = 0; i < 15; i++) {
                                            indexMap[cursors[1][2]] = (short) i;
                                            cursors[1][2]++;
                                        }
                                        cursors[1][0] = 0;
                                        scrollOffset = 0;
                                        // visibleRows was set to 5 just above and is overwritten
                                        // with 9 here; 9 is the value in effect for this list.
                                        visibleRows = 9;
                                        setSkillSlot(4, 1, 0, 0, 0, 0, 1, scrollX + 72, 32, 408, 204, 0, 0, 0, 0);
                                        setSkillSlot(6, 1, 0, 0, 0, 0, 1, scrollX + 72, 236, 408, 84, 0, 0, 0, 0);
                                        dirtyFlags |= 4095;
                                        panels[activePanel].deactivate();
                                        activePanel = 1;
                                        // The row panel is sized by cursors[0][2]. Rows are 48 px
                                        // apart from y 40, so row 3 sits at 184.
                                        panels[activePanel].setButtonCount(cursors[0][2]);
                                        panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                        panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                                        for (int i = 0; i < cursors[0][2]; i++) {
                                            panels[activePanel].addButton(1, scrollX + 100, i * 48 + 40, 280, 40);
                                        }
                                        panels[activePanel].setSelected(cursors[0][0], true);
                                        break;
                                    }
                                    setParam(1, 12, 1);
                                    break;
                                }
                                // Row 5, which would open state 6, is refused until flag 876 is
                                // set.
                                if (!hasFlag(876) && cursors[0][0] + 1 == 6) {
                                    setParam(1, 12, 1);
                                    break;
                                }
                                setParam(1, 11, 1);
                                // state[2] becomes the row plus one, so row 0 opens state 1 and
                                // row 8 opens state 9. Leaving a submenu restores the row as
                                // state[2] - 1 and the scroll from savedScroll.
                                state[2] = (byte) (cursors[0][0] + 1);
                                state[3] = 0;
                                cursors[8][1] = 0;
                                savedScroll = scrollOffset;
                                scrollOffset = 0;
                                dirtyFlags |= 1;
                                switch (state[2]) {
                                    case 1:
                                        {
                                            dirtyFlags = 4095;
                                            state[2] = 1;
                                            state[3] = 0;
                                            loadResource(7, 0, 32);
                                            loadResource(7, 1, 35);
                                            cursors[1][0] = 0;
                                            dirtyFlags |= 2;
                                            panels[0].getElement(cursors[0][0]).setHighlighted(false);
                                            panels[activePanel].deactivate();
                                            activePanel = 1;
                                            panels[activePanel].setButtonCount(8);
                                            panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                                            panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                            int width0;
                                            if (cursors[1][0] == 0) {
                                                width0 = 108;
                                            } else {
                                                width0 = 70;
                                            }
                                            // A strip of five tabs inside the 400 px window whose
                                            // left edge is screenWidth - 434. The selected tab is
                                            // 108 px wide and the others 70, laid side by side
                                            // from x 12. With tab 0 selected they start at 12,
                                            // 120, 190, 260 and 330. Any selection ends at 12 +
                                            // 108 + 4 × 70 = 400.
                                            panels[activePanel].addButton(0, screenWidth - 34 - 400 + 12, 252, width0, 32);
                                            int left1 = 12 + width0;
                                            int width1;
                                            if (cursors[1][0] == 1) {
                                                width1 = 108;
                                            } else {
                                                width1 = 70;
                                            }
                                            panels[activePanel].addButton(0, screenWidth - 34 - 400 + left1, 252, width1, 32);
                                            int left2 = left1 + width1;
                                            int width2;
                                            if (cursors[1][0] == 2) {
                                                width2 = 108;
                                            } else {
                                                width2 = 70;
                                            }
                                            panels[activePanel].addButton(0, screenWidth - 34 - 400 + left2, 252, width2, 32);
                                            int left3 = left2 + width2;
                                            int width3;
                                            if (cursors[1][0] == 3) {
                                                width3 = 108;
                                            } else {
                                                width3 = 70;
                                            }
                                            panels[activePanel].addButton(0, screenWidth - 34 - 400 + left3, 252, width3, 32);
                                            int left4 = left3 + width3;
                                            int width4 = cursors[1][0] == 4 ? 108 : 70;
                                            panels[activePanel].addButton(0, left4 + (screenWidth - 34 - 400), 252, width4, 32);
                                            setParam(1, 11, 1);
                                            setSkillSlot(2, 1, 0, 0, 0, 0, 1, screenWidth - 34 - 400, 104, 400, 148, 0, 0, 0, 0);
                                            setSkillSlot(3, 1, 0, 0, 0, 0, 1, screenWidth - 34 - 320, 42, 320, 56, 0, 0, 0, 0);
                                            state[3] = 1;
                                            cursors[1][0] = 0;
                                            // cursors[2][2] is read after this call to size the
                                            // item grid, so the call has to come first.
                                            buildItemList(cursors[1][0], 2);
                                            cursors[2][0] = 0;
                                            scrollOffset = 0;
                                            visibleRows = 6;
                                            setTextLine(0, null);
                                            dirtyFlags |= 4095;
                                            activePanel = 2;
                                            panels[activePanel].setButtonCount(cursors[2][2]);
                                            // Maximum scroll of the two-column grid: 44 px rows
                                            // plus 12 px padding, minus the 148 px window. For 7
                                            // items, (7 + 1) / 2 = 4 rows and 4 × 44 + 12 - 148 =
                                            // 40. Six items or fewer give 0.
                                            panels[activePanel].setViewport(screenWidth - 34 - 400, 108, 400, 140, 0,
                                                    Math.max(0, (cursors[2][2] + 1) / 2 * 44 + 12 - 148));
                                            panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                            for (int i = 0; i < cursors[2][2]; i++) {
                                                // Even indices go to the left column at x + 12 and
                                                // odd ones to the right at x + 196 (12 + 174 + 10).
                                                // The row is i / 2 at a 44 px pitch from y 116, so
                                                // item 5 lands in the right column at y 204.
                                                if (i % 2 == 0) {
                                                    panels[activePanel].addButton(1, screenWidth - 34 - 400 + 12,
                                                            i / 2 * 44 + 116, 175, 38);
                                                } else {
                                                    panels[activePanel].addButton(1, screenWidth - 34 - 400 + 12 + 174 + 10,
                                                            i / 2 * 44 + 116, 175, 38);
                                                }
                                            }
                                            break;
                                        }
                                    case 2:
                                    case 3:
                                        // cursors[8] is cleared on every entry to a party submenu,
                                        // so no selection carries over from an earlier visit.
                                        for (int i = 0; i < 4; i++) {
                                            cursors[8][i] = 0;
                                        }
                                        if (state[2] == 2) {
                                            state[2] = 2;
                                            state[3] = 0;
                                        } else {
                                            state[2] = 3;
                                            state[3] = 0;
                                        }
                                        dirtyFlags |= 4095;
                                        panels[activePanel].getElement(cursors[0][0]).setHighlighted(false);
                                        panels[activePanel].deactivate();
                                        activePanel = 1;
                                        panels[activePanel].setButtonCount(partySize);
                                        // Party rows are 68 px apart from y 74 in a 202 px window.
                                        // Max scroll is (partySize - 3) × 72 clamped at 0: three
                                        // members need no scrolling and five allow 144.
                                        panels[activePanel].setViewport(screenWidth - 216 - 24, 72, screenWidth - 216 - 24, 202, 0,
                                                Math.max(0, (partySize - 3) * 72));
                                        panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                        for (int i = 0; i < partySize; i++) {
                                            panels[activePanel].addButton(0, screenWidth - 47 - 166 - 24, i * 68 + 74, 222, 60);
                                        }
                                        break;
                                    case 4:
                                        for (int i = 0; i < 4; i++) {
                                            cursors[8][i] = 0;
                                        }
                                        state[2] = 4;
                                        state[3] = 0;
                                        dirtyFlags |= 7;
                                        panels[activePanel].deactivate();
                                        activePanel = 1;
                                        panels[activePanel].setButtonCount(partySize);
                                        panels[activePanel].setViewport(screenWidth - 216 - 24, 72, screenWidth - 216 - 24, 202, 0,
                                                Math.max(0, (partySize - 3) * 72));
                                        panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                        for (int i = 0; i < partySize; i++) {
                                            panels[activePanel].addButton(0, screenWidth - 47 - 166 - 24, i * 68 + 74, 222, 60);
                                        }
                                        break;
                                    case 5:
                                        for (int i = 0; i < 4; i++) {
                                            cursors[8][i] = 0;
                                        }
                                        dirtyFlags |= 7;
                                        panels[activePanel].deactivate();
                                        activePanel = 1;
                                        panels[activePanel].setButtonCount(partySize);
                                        panels[activePanel].setViewport(screenWidth - 216 - 24, 72, screenWidth - 216 - 24, 202, 0,
                                                Math.max(0, (partySize - 3) * 72));
                                        panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                        for (int i = 0; i < partySize; i++) {
                                            panels[activePanel].addButton(0, screenWidth - 47 - 166 - 24, i * 68 + 74, 222, 60);
                                        }
                                        break;
                                    case 6:
                                        for (int i = 0; i < 4; i++) {
                                            cursors[8][i] = 0;
                                        }
                                        dirtyFlags |= 4095;
                                        scrollOffset = 0;
                                        panels[activePanel].deactivate();
                                        activePanel = 1;
                                        panels[activePanel].setButtonCount(2);
                                        panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                                        panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                        panels[activePanel].addButton(1, 80, 114, 140, 42);
                                        panels[activePanel].addButton(1, 80, 192, 140, 42);
                                        state[3] = 0;
                                        loadResource(7, 0, 37);
                                        loadResource(7, 0, 41);
                                        loadData(9, 0, 0);
                                        loadData(9, 1, 0);
                                        loadData(9, 2, 0);
                                        loadData(9, 3, 0);
                                        loadData(9, 4, 0);
                                        loadData(9, 5, 0);
                                        loadData(9, 6, 0);
                                        loadData(9, 7, 0);
                                        loadData(9, 8, 0);
                                        loadData(9, 9, 0);
                                        break;
                                    case 7:
                                        state[2] = 7;
                                        state[3] = 0;
                                        cursors[1][0] = 0;
                                        dirtyFlags |= 2;
                                        panels[activePanel].deactivate();
                                        activePanel = 1;
                                        cursors[1][2] = 4;
                                        // The panel has room for six items, but only four buttons
                                        // are added, 62 px apart from y 66. cursors[1][2] = 4
                                        // bounds the cursor to them.
                                        panels[activePanel].setButtonCount(6);
                                        panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                                        panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                        for (int i = 0; i < 4; i++) {
                                            panels[activePanel].addButton(1, 60, i * 62 + 66, 140, 44);
                                        }
                                        break;
                                    case 8:
                                    case 9:
                                        state[3] = 0;
                                        cursors[2][0] = 0;
                                        state[3] = 0;
                                        cursors[2][0] = 0;
                                        // All three records are read before the panel is built.
                                        // The cursor then starts on the slot stored in
                                        // configBytes[6].
                                        for (int i = 0; i < 3; i++) {
                                            readRecord(i, true);
                                        }
                                        cursors[2][0] = (short) configBytes[6];
                                        setSkillSlot(2, 1, 0, 0, 0, 0, 1, 0, 0, screenWidth, screenHeight, 0, 0, 0, 0);
                                        dirtyFlags |= 14;
                                        cursors[3][0] = 0;
                                        cursors[3][2] = 0;
                                        cursors[3][1] = 0;
                                        cursors[3][3] = 0;
                                        dirtyFlags |= 4095;
                                        loadResource(12, 19, 0);
                                        panels[activePanel].deactivate();
                                        activePanel = 2;
                                        panels[activePanel].setButtonCount(3);
                                        panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                        panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                                        // Three record slots, each 364 × 90, stacked from y 46 at
                                        // x = screenWidth / 2 - 196.
                                        panels[activePanel].addButton(0, screenWidth / 2 - 196, 46, 364, 90);
                                        panels[activePanel].addButton(0, screenWidth / 2 - 196, 136, 364, 90);
                                        panels[activePanel].addButton(0, screenWidth / 2 - 196, 226, 364, 90);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        }
                        setParam(1, 13, 1);
                        // Forward wrap: moving past the last row (cursors[n][2]) returns to row 0
                        // and the top of the list. Otherwise, stepping below the last visible row
                        // scrolls by one row. Scroll is kept in 43 px rows, so scrollOffset 2 is
                        // 86 px.
                        cursors[activePanel][0]++;
                        if (cursors[activePanel][0] >= cursors[activePanel][2]) {
                            cursors[activePanel][0] = 0;
                            if (scrollOffset != 0) {
                                scrollOffset = 0;
                            }
                        }
                        if (cursors[activePanel][0] >= scrollOffset + visibleRows) {
                            scrollOffset++;
                        }
                        if (scrollOffset * 43 >= panels[activePanel].getScrollY()
                                && (scrollOffset + visibleRows) * 43 < panels[activePanel].getScrollY()) {
                            break;
                        }
                        panels[activePanel].setScrollY(scrollOffset * 43);
                        break;
                    }
                    setParam(1, 13, 1);
                    cursors[activePanel][0]--;
                    if (cursors[activePanel][0] < 0) {
                        // Backward wrap goes to the last row and scrolls so that row is on the
                        // last visible line. With 8 rows and 5 visible, scrollOffset becomes 3
                        // (129 px). When all rows fit, it stays 0.
                        cursors[activePanel][0] = (short) (cursors[activePanel][2] - 1);
                        if (cursors[activePanel][2] < visibleRows) {
                            scrollOffset = 0;
                        } else {
                            scrollOffset = (byte) (cursors[activePanel][2] - visibleRows);
                        }
                    }
                    if (cursors[activePanel][0] < scrollOffset) {
                        scrollOffset--;
                    }
                    if (scrollOffset * 43 >= panels[activePanel].getScrollY()
                            && (scrollOffset + visibleRows) * 43 < panels[activePanel].getScrollY()) {
                        break;
                    }
                    panels[activePanel].setScrollY(scrollOffset * 43);
                    break;
                case 1:
                    switch (state[3]) {
                        case 0:
                            if (buttonState[0] == 0) {
                                int touched;
                                for (touched = 0; touched < panels[activePanel].size()
                                        && !panels[activePanel].getElement(touched).isPressed(); touched++) {}
                                if (touched < panels[activePanel].size()) {
                                    cursors[1][0] = (short) (byte) touched;
                                }
                            }
                            if ((buttonState[1] & 0x220000) == 0 && !menuWindow.getElement(0).isReleased()) {
                                if ((buttonState[1] & 0x10020) == 0 && !panels[activePanel].getElement(cursors[1][0]).isReleased()) {
                                    if (((buttonState[1] | buttonState[2]) & 0x1004) != 0) {
                                        setParam(1, 13, 1);
                                        if (cursors[1][0] < 3) {
                                            // Tabs form two rows: indices 0..2 cycle among
                                            // themselves and 3..7 among themselves. Moving back
                                            // uses (c + 2) % 3 in the first row and (c + 1) % 5 +
                                            // 3 in the second, so 3 goes to 7 and 7 to 6.
                                            cursors[1][0] = (short) (byte) ((cursors[1][0] + 3 - 1) % 3);
                                            break menu;
                                        }
                                        cursors[1][0] = (short) (byte) ((cursors[1][0] + 5 - 4) % 5 + 3);
                                        break menu;
                                    }
                                    if (((buttonState[1] | buttonState[2]) & 0x8100) != 0) {
                                        setParam(1, 13, 1);
                                        if (cursors[1][0] < 3) {
                                            // Moving forward, 2 wraps to 0 in the first row. The
                                            // second row uses (c - 2) % 5 + 3, so 7 wraps to 3.
                                            cursors[1][0] = (short) (byte) ((cursors[1][0] + 1) % 3);
                                            break menu;
                                        }
                                        cursors[1][0] = (short) (byte) ((cursors[1][0] - 3 + 1) % 5 + 3);
                                        break menu;
                                    }
                                    if (((buttonState[1] | buttonState[2]) & 0x6050) != 0) {
                                        setParam(1, 13, 1);
                                        if (cursors[1][0] < 3) {
                                            // Switching rows keeps the column: 0..2 map to 4..6
                                            // and 4..6 map back to 0..2. Tabs 3 and 7 have no
                                            // partner and stay put.
                                            cursors[1][0] = (short) (byte) (cursors[1][0] + 4);
                                        } else if (cursors[1][0] > 3 && cursors[1][0] < 7) {
                                            cursors[1][0] = (short) (byte) (cursors[1][0] - 4);
                                        }
                                    }
                                    break menu;
                                }
                                setParam(1, 11, 1);
                                // Confirming a tab switches to a single-column list: 40 px rows
                                // from y 140 in a 96 px window. Max scroll is count × 40 - 104, so
                                // 5 items give 96.
                                setSkillSlot(2, 1, 0, 0, 0, 0, 1, screenWidth - 34 - 400, 104, 400, 148, 0, 0, 0, 0);
                                setSkillSlot(3, 1, 0, 0, 0, 0, 1, screenWidth - 34 - 320, 42, 320, 56, 0, 0, 0, 0);
                                state[3] = 1;
                                buildItemList(cursors[1][0], 2);
                                cursors[2][0] = 0;
                                scrollOffset = 0;
                                visibleRows = 5;
                                dirtyFlags |= 4095;
                                panels[activePanel].deactivate();
                                activePanel = 2;
                                panels[activePanel].setButtonCount(cursors[2][2]);
                                panels[activePanel].setViewport(screenWidth - 34 - 400, 140, 400, 96, 0,
                                        Math.max(0, cursors[2][2] * 40 - 96 - 8));
                                panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                for (int i = 0; i < cursors[2][2]; i++) {
                                    panels[activePanel].addButton(1, screenWidth - 34 - 400 + 12, i * 40 + 140, 304, 32);
                                }
                                // setSelected is skipped for an empty list, since cursors[2][0]
                                // would name no item.
                                if (cursors[2][2] > 0) {
                                    panels[activePanel].setSelected(cursors[2][0], true);
                                }
                                break menu;
                            }
                            // Closing from the tabs releases actor 5 and zeroes its slot count
                            // together, then restores the main menu scroll saved on entry.
                            setParam(1, 12, 1);
                            releaseActor(5);
                            unitStats[1][1] = 0;
                            state[2] = 0;
                            state[3] = 0;
                            dirtyFlags |= 1;
                            scrollOffset = savedScroll;
                            visibleRows = 5;
                            panels[activePanel].deactivate();
                            activePanel = 0;
                            panels[activePanel].activate();
                            break menu;
                        case 1:
                            if ((buttonState[1] & 0x220000) == 0 && !menuWindow.getElement(3).isReleased()) {
                                // touched stays -1 while buttonState[0] is nonzero, so no tab
                                // counts as tapped. activePanel is pointed at the tab strip (1)
                                // only for this scan and set back to the list (2) below, so every
                                // call between the two must expect panel 1.
                                int touched = -1;
                                if (buttonState[0] == 0) {
                                    activePanel = 1;
                                    for (touched = 0; touched < panels[activePanel].size()
                                            && !panels[activePanel].getElement(touched).isReleased(); touched++) {}
                                }
                                if ((buttonState[1] & 0x10020) == 0 && (touched < 0 || touched >= panels[activePanel].size()
                                        || !panels[activePanel].getElement(touched).isReleased())) {
                                    if (cursors[2][2] > 0) {
                                        panels[activePanel].setSelected(cursors[2][0], true);
                                    }
                                    activePanel = 2;
                                    if (buttonState[0] == 0) {
                                        int touchedItem;
                                        for (touchedItem = 0; touchedItem < panels[activePanel].size()
                                                && !panels[activePanel].getElement(touchedItem).isPressed(); touchedItem++) {}
                                        if (touchedItem < panels[activePanel].size()) {
                                            setParam(1, 13, 1);
                                            panels[activePanel].setSelected(cursors[2][0], false);
                                            cursors[2][0] = (short) (byte) touchedItem;
                                            // Keeps scrollOffset in step with a drag: the panel's
                                            // pixel scroll divided by 40 gives the first visible
                                            // row.
                                            scrollOffset = (byte) (panels[activePanel].getScrollY() / 40);
                                            panels[activePanel].setSelected(cursors[2][0], true);
                                            dirtyFlags |= 4095;
                                        }
                                    }
                                    if ((buttonState[1] & 0x10020) == 0 && (panels[activePanel].size() <= 0
                                            || !panels[activePanel].getElement(cursors[2][0]).isReleased())) {
                                        // Without a confirm on a non-empty list, scrollCursor
                                        // moves through the list in 40 px rows.
                                        scrollCursor(2, true, 4095, 4095, 40);
                                        break menu;
                                    }
                                    // Only tabs 0 and 4 let an item be used, and only when the
                                    // list has entries. On other tabs, confirm does nothing.
                                    if (cursors[1][0] != 0 && cursors[1][0] != 4 || cursors[2][2] == 0) {
                                        break menu;
                                    }
                                    // indexMap turns the list row into a row of cellPositions.
                                    // Column 0 of that row is the item id tested below. Column 1
                                    // must be above 0 for the item to be applied.
                                    short itemId = cellPositions[indexMap[cursors[2][0]]][0];
                                    // These ids first ask yes or no (state[3] = 10) and then pick
                                    // a party member. Ids 28 and 29 also appear in the next group,
                                    // but this test runs first, so they always take this path. The
                                    // cursor starts on the second button (cursors[3][0] = 1).
                                    if (itemId >= 0 && itemId <= 18 || itemId == 22 || itemId >= 24 && itemId <= 25
                                            || itemId >= 28 && itemId <= 29 || itemId >= 37 && itemId <= 41 || itemId == 195) {
                                        state[3] = 10;
                                        cursors[3][0] = 1;
                                        // A 272 × 98 dialog at screenWidth / 2 - 136, with two 106
                                        // px buttons at offsets 18 and 149.
                                        setSkillSlot(4, 1, 0, 0, 0, 0, 1, screenWidth / 2 - 136, 134, 272, 98, 0, 0, 0, 0);
                                        panels[activePanel].deactivate();
                                        activePanel = 3;
                                        panels[activePanel].setButtonCount(2);
                                        panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                                        panels[activePanel].setOffset(offsetX, offsetY, 0, 0);
                                        panels[activePanel].addButton(1, screenWidth / 2 - 136 + 18, 178, 106, 40);
                                        panels[activePanel].addButton(1, screenWidth / 2 - 136 + 149, 178, 106, 40);
                                        dirtyFlags |= 4095;
                                        setParam(1, 11, 1);
                                        break menu;
                                    }
                                    if (itemId >= 28 && itemId <= 29 || itemId >= 32 && itemId <= 36) {
                                        setTextLine(1, null);
                                        // Id 36 is accepted only while flag 191 is clear and
                                        // stats[1] is at least 56. Ids 32..35 always pass.
                                        if (!hasFlag(191) && stats[1] >= 56 || itemId != 36) {
                                            state[3] = 10;
                                            cursors[3][0] = 1;
                                            cursors[9][0] = 0;
                                            setSkillSlot(4, 1, 0, 0, 0, 0, 1, screenWidth / 2 - 136, 134, 272, 98, 0, 0, 0, 0);
                                            panels[activePanel].deactivate();
                                            activePanel = 3;
                                            panels[activePanel].setButtonCount(2);
                                            panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                                            panels[activePanel].setOffset(offsetX, offsetY, 0, 0);
                                            panels[activePanel].addButton(1, screenWidth / 2 - 136 + 18, 178, 106, 40);
                                            panels[activePanel].addButton(1, screenWidth / 2 - 136 + 149, 178, 106, 40);
                                            dirtyFlags |= 4095;
                                            if (state[3] == 11) {
                                                setParam(1, 12, 1);
                                                break menu;
                                            }
                                            setParam(1, 11, 1);
                                            break menu;
                                        }
                                        setParam(1, 12, 1);
                                        break menu;
                                    }
                                    // Id 193 works only when stats[1] is 0; otherwise nothing
                                    // happens. It tears the menu down the same way as closing it,
                                    // then sets gameOver2 and deactivates panels 0..2.
                                    if (itemId == 193) {
                                        if (stats[1] == 0) {
                                            setParam(1, 11, 1);
                                            for (int i = 2; i < 4; i++) {
                                                state[i] = 0;
                                            }
                                            releaseActor(4);
                                            releaseActor(5);
                                            releaseActor(6);
                                            unitStats[0][1] = 0;
                                            unitStats[1][1] = 0;
                                            unitStats[2][1] = 0;
                                            state[1] = 0;
                                            menuWindow.getElement(3).reset();
                                            for (int i = 0; i < 5; i++) {
                                                if (effects[i] != null) {
                                                    effects[i].dispose();
                                                    effects[i] = null;
                                                }
                                            }
                                            clearPendingHandle();
                                            loading = true;
                                            for (int i = 0; i < 4; i++) {
                                                cursors[0][i] = 0;
                                            }
                                            dirtyFlags |= 4095;
                                            loadScene(false);
                                            loadScene(true);
                                            // chapter becomes 2 only while blocked is still false.
                                            // blocked is set right after, so later uses leave
                                            // chapter alone.
                                            if (!blocked) {
                                                chapter = 2;
                                            }
                                            animDone = true;
                                            blocked = true;
                                            loadResource(0, 3, 23);
                                            setParam(0, 0, 0);
                                            setTextLine(1, null);
                                            setTextLine(0, null);
                                            panels[0].deactivate();
                                            panels[1].deactivate();
                                            panels[2].deactivate();
                                            gameOver2 = true;
                                        }
                                        break menu;
                                    }
                                    // Id 43 opens a map of the places whose flags 3..20 are set.
                                    // With stats[1] nonzero it only calls setParam(1, 11, 1). Flag
                                    // 201, or no place visited, shows a full-screen message (state
                                    // 7) instead.
                                    if (itemId == 43) {
                                        setTextLine(1, null);
                                        if (stats[1] != 0) {
                                            setParam(1, 11, 1);
                                        } else {
                                            int visited = 0;
                                            // 18 places are counted, so mapPoints needs at least
                                            // 18 rows.
                                            for (int i = 0; i < 18; i++) {
                                                if (hasFlag(i + 3)) {
                                                    visited++;
                                                }
                                            }
                                            if (hasFlag(201)) {
                                                state[3] = 7;
                                                setSkillSlot(4, 1, 0, 0, 0, 0, 1, 40, 80, 180, 80, 0, 0, 0, 0);
                                                cursors[3][0] = 0;
                                                setParam(1, 11, 1);
                                                panels[activePanel].deactivate();
                                                activePanel = 3;
                                                panels[activePanel].setButtonCount(1);
                                                panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                                panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                                                panels[activePanel].addButton(0, 0, 0, screenWidth, screenHeight);
                                            } else if (visited != 0) {
                                                state[3] = 5;
                                                loadResource(16, 0, 22);
                                                dirtyFlags |= 4095;
                                                cursors[3][0] = 0;
                                                cursors[3][2] = 18;
                                                // Moves cursors[3][0] to the first place whose flag
                                                // is set. At least one is set on this path, so it
                                                // stops inside 0..17.
                                                while (!hasFlag(cursors[3][0] + 3) && ++cursors[3][0] <= 18) {}
                                                setParam(1, 11, 1);
                                                cursors[3][1] = 0;
                                                // The initial map scroll is objects[0][3] / 16 × 2 -
                                                // 2 - screenHeight / 2, clamped to 0..480 -
                                                // screenHeight; the map is 480 px tall. For
                                                // objects[0][3] = 1600 and screenHeight 320, that is
                                                // 200 - 2 - 160 = 38.
                                                int scrollY = objects[0][3] / 16 * 2 - 2 - screenHeight / 2;
                                                if (scrollY < 0) {
                                                    scrollY = 0;
                                                } else if (scrollY > 480 - screenHeight) {
                                                    scrollY = 480 - screenHeight;
                                                }
                                                activePanel = 3;
                                                panels[activePanel].setButtonCount(18);
                                                panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                                panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, scrollY,
                                                        480 - screenHeight);
                                                for (int i = 0; i < 18; i++) {
                                                    if (hasFlag(i + 3)) {
                                                        // Only visited places get a marker. Markers are 32 ×
                                                        // 32, centred on mapPoints and shifted right by
                                                        // marginX.
                                                        panels[activePanel].addRegion(i, 0, scrollX + mapPoints[i][0] - 16,
                                                                mapPoints[i][1] - 16, 32, 32);
                                                    }
                                                }
                                            } else {
                                                state[3] = 7;
                                                setSkillSlot(4, 1, 0, 0, 0, 0, 1, 40, 80, 180, 80, 0, 0, 0, 0);
                                                cursors[3][0] = 0;
                                                setParam(1, 11, 1);
                                                panels[activePanel].deactivate();
                                                activePanel = 3;
                                                panels[activePanel].setButtonCount(1);
                                                panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                                panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                                                panels[activePanel].addButton(0, 0, 0, screenWidth, screenHeight);
                                            }
                                            dirtyFlags |= 16;
                                        }
                                    }
                                    break menu;
                                }
                                cursors[1][0] = (short) (byte) touched;
                                setParam(1, 11, 1);
                                setSkillSlot(2, 1, 0, 0, 0, 0, 1, screenWidth - 34 - 400, 104, 400, 148, 0, 0, 0, 0);
                                setSkillSlot(3, 1, 0, 0, 0, 0, 1, screenWidth - 34 - 320, 42, 320, 56, 0, 0, 0, 0);
                                state[3] = 1;
                                buildItemList(cursors[1][0], 2);
                                cursors[2][0] = 0;
                                scrollOffset = 0;
                                visibleRows = 6;
                                setTextLine(1, null);
                                dirtyFlags |= 4095;
                                activePanel = 1;
                                panels[activePanel].deactivate();
                                panels[activePanel].deactivate();
                                panels[activePanel].setButtonCount(5);
                                panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                                panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                int width0;
                                if (cursors[1][0] == 0) {
                                    width0 = 108;
                                } else {
                                    width0 = 70;
                                }
                                panels[activePanel].addButton(0, screenWidth - 34 - 400 + 12, 252, width0, 32);
                                int left1 = 12 + width0;
                                int width1;
                                if (cursors[1][0] == 1) {
                                    width1 = 108;
                                } else {
                                    width1 = 70;
                                }
                                panels[activePanel].addButton(0, screenWidth - 34 - 400 + left1, 252, width1, 32);
                                int left2 = left1 + width1;
                                int width2;
                                if (cursors[1][0] == 2) {
                                    width2 = 108;
                                } else {
                                    width2 = 70;
                                }
                                panels[activePanel].addButton(0, screenWidth - 34 - 400 + left2, 252, width2, 32);
                                int left3 = left2 + width2;
                                int width3;
                                if (cursors[1][0] == 3) {
                                    width3 = 108;
                                } else {
                                    width3 = 70;
                                }
                                panels[activePanel].addButton(0, screenWidth - 34 - 400 + left3, 252, width3, 32);
                                int left4 = left3 + width3;
                                int width4 = cursors[1][0] == 4 ? 108 : 70;
                                panels[activePanel].addButton(0, left4 + (screenWidth - 34 - 400), 252, width4, 32);
                                activePanel = 2;
                                panels[activePanel].deactivate();
                                panels[activePanel].deactivate();
                                setTextLine(0, null);
                                dirtyFlags |= 4095;
                                panels[activePanel].setButtonCount(cursors[2][2]);
                                panels[activePanel].setViewport(screenWidth - 34 - 400, 108, 400, 140, 0,
                                        Math.max(0, (cursors[2][2] + 1) / 2 * 44 + 12 - 148));
                                panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                for (int i = 0; i < cursors[2][2]; i++) {
                                    if (i % 2 == 0) {
                                        panels[activePanel].addButton(1, screenWidth - 34 - 400 + 12, i / 2 * 44 + 116, 175, 38);
                                    } else {
                                        panels[activePanel].addButton(1, screenWidth - 34 - 400 + 12 + 174 + 10,
                                                i / 2 * 44 + 116, 175, 38);
                                    }
                                }
                                break menu;
                            }
                            setParam(1, 12, 1);
                            for (int i = 6; i <= 8; i++) {
                                releaseActor(i);
                            }
                            for (int i = 2; i <= 4; i++) {
                                unitStats[i][1] = 0;
                            }
                            for (int i = 0; i < 4; i++) {
                                cursors[2][i] = 0;
                            }
                            setTextLine(1, null);
                            dirtyFlags |= 4095;
                            panels[activePanel].deactivate();
                            activePanel = 1;
                            panels[activePanel].activate();
                            releaseActor(5);
                            unitStats[1][1] = 0;
                            state[2] = 0;
                            state[3] = 0;
                            scrollOffset = savedScroll;
                            visibleRows = 5;
                            clearOverlay(32);
                            clearOverlay(35);
                            panels[activePanel].deactivate();
                            activePanel = 0;
                            panels[activePanel].activate();
                            menuWindow.addRegion(3, 3, 2, 162, 36, 36);
                            break menu;
                        case 2:
                            if (buttonState[0] == 0) {
                                int touched;
                                for (touched = 0; touched < panels[activePanel].size()
                                        && !panels[activePanel].getElement(touched).isPressed(); touched++) {}
                                if (touched < panels[activePanel].size()) {
                                    cursors[9][0] = (short) (byte) touched;
                                }
                            }
                            // Party target picker. The cursor wraps over partySize members in both
                            // directions, so partySize must be nonzero for the modulo.
                            if ((buttonState[1] & 0x10020) == 0 && !panels[activePanel].getElement(cursors[9][0]).isReleased()) {
                                if ((buttonState[1] & 0x220000) == 0 && !menuWindow.getElement(3).isReleased()) {
                                    // 0x3014 joins 0x1004 and 0x2010, and 0xc140 joins 0x8100 and
                                    // 0x4040. In this picker, both halves of 0x6050 also move the
                                    // cursor.
                                    if (((buttonState[1] | buttonState[2]) & 0x3014) == 0 && !menuWindow.getElement(5).isReleased()) {
                                        if (((buttonState[1] | buttonState[2]) & 0xc140) == 0 && !menuWindow.getElement(6).isReleased()) {
                                            break menu;
                                        }
                                        setParam(1, 13, 1);
                                        cursors[9][0]++;
                                        if (cursors[9][0] >= partySize) {
                                            cursors[9][0] = (short) (byte) (cursors[9][0] % partySize);
                                        }
                                        break menu;
                                    }
                                    setParam(1, 13, 1);
                                    cursors[9][0]--;
                                    if (cursors[9][0] < 0) {
                                        cursors[9][0] = (short) (byte) (cursors[9][0] + partySize);
                                    }
                                    break menu;
                                }
                                setParam(1, 12, 1);
                                releaseActor(8);
                                releaseActor(9);
                                unitStats[4][1] = 0;
                                unitStats[5][1] = 0;
                                state[3] = 1;
                                // After use, the chosen entry may have column 1 at or below 0. The
                                // list is then rebuilt for the current tab, and the cursor and
                                // scroll return to the top.
                                if (cellPositions[indexMap[cursors[2][0]]][1] <= 0) {
                                    panels[2].setSelected(cursors[2][0], false);
                                    buildItemList(cursors[1][0], 2);
                                    cursors[2][0] = 0;
                                    scrollOffset = 0;
                                    panels[2].refresh();
                                    panels[2].setMaxScroll(Math.max(0, (cursors[2][2] + 1) / 2 * 44 + 12 - 148));
                                    panels[2].setScrollY(scrollOffset * 40);
                                }
                                setTextLine(1, null);
                                dirtyFlags |= 4095;
                                panels[activePanel].deactivate();
                                activePanel = 2;
                                panels[activePanel].activate();
                                break menu;
                            }
                            // chasing is cleared first and read again after applyPartyEffect. One
                            // item is deducted only when it is true afterwards; otherwise
                            // setParam(1, 12, 1) is called instead.
                            chasing = false;
                            if (cellPositions[indexMap[cursors[2][0]]][1] > 0) {
                                short itemId = cellPositions[indexMap[cursors[2][0]]][0];
                                applyPartyEffect((byte) cursors[9][0], (short) itemId);
                                if (chasing) {
                                    setParam(1, 19, 1);
                                    reduceItemCount(itemId, 1);
                                    dirtyFlags |= 4;
                                } else {
                                    setParam(1, 12, 1);
                                }
                            } else {
                                setParam(1, 12, 1);
                            }
                            dirtyFlags |= 17;
                            break menu;
                        case 5:
                            if ((buttonState[1] & 0x220000) == 0 && !menuWindow.getElement(3).isReleased()) {
                                // touched starts at size(), so no marker counts as touched while
                                // buttonState[0] is nonzero. Touching a different marker only
                                // moves the cursor; touching the current one confirms.
                                int touched = (byte) panels[activePanel].size();
                                if (buttonState[0] == 0) {
                                    for (touched = 0; touched < panels[activePanel].size()
                                            && !panels[activePanel].getElement(touched).isPressed(); touched++) {}
                                }
                                if (touched < panels[activePanel].size() && cursors[3][0] != touched) {
                                    setParam(1, 13, 1);
                                    cursors[3][0] = (short) (byte) touched;
                                    dirtyFlags |= 16;
                                    break menu;
                                }
                                if ((buttonState[1] & 0x10020) == 0 && !panels[activePanel].getElement(cursors[3][0]).isPressed()) {
                                    // 0x5044 is 0x1004 together with 0x4040 and moves back. 0xa110
                                    // is 0x8100 together with 0x2010 and moves forward.
                                    if (((buttonState[1] | buttonState[2]) & 0x5044) != 0) {
                                        setParam(1, 13, 1);
                                        do {
                                            // Markers form two groups: 0..6 while cursors[3][1] is
                                            // 0, otherwise 7 to cursors[3][2] - 1. The do/while
                                            // keeps stepping until it lands on a place whose flag
                                            // is set.
                                            if (cursors[3][1] == 0) {
                                                if (--cursors[3][0] < 0) {
                                                    cursors[3][0] = 6;
                                                }
                                            } else if (--cursors[3][0] < 7) {
                                                cursors[3][0] = (short) (byte) (cursors[3][2] - 1);
                                            }
                                        } while (!hasFlag(cursors[3][0] + 3));
                                        dirtyFlags |= 16;
                                        // The map scrolls only when the marker lies more than 4 px
                                        // outside the visible band, and then it centres the
                                        // marker.
                                        if (mapPoints[cursors[3][0]][1] + 4 >= panels[activePanel].getScrollY()
                                                && mapPoints[cursors[3][0]][1] - 4 < panels[activePanel].getScrollY() + screenHeight) {
                                            break menu;
                                        }
                                        panels[activePanel].setScrollY(mapPoints[cursors[3][0]][1] - screenHeight / 2);
                                        break menu;
                                    }
                                    if (((buttonState[1] | buttonState[2]) & 0xa110) != 0) {
                                        setParam(1, 13, 1);
                                        do {
                                            if (cursors[3][1] == 0) {
                                                if (++cursors[3][0] > 6) {
                                                    cursors[3][0] = 0;
                                                }
                                            } else if (++cursors[3][0] > cursors[3][2] - 1) {
                                                cursors[3][0] = 7;
                                            }
                                        } while (!hasFlag(cursors[3][0] + 3));
                                        dirtyFlags |= 16;
                                        if (mapPoints[cursors[3][0]][1] + 4 < panels[activePanel].getScrollY()
                                                || mapPoints[cursors[3][0]][1] - 4 >= panels[activePanel].getScrollY() + screenHeight) {
                                            panels[activePanel].setScrollY(mapPoints[cursors[3][0]][1] - screenHeight / 2);
                                        }
                                    }
                                    break menu;
                                }
                                setParam(1, 11, 1);
                                moveRequested = false;
                                moveStarted = false;
                                moveFinished = false;
                                dirtyFlags |= 4095;
                                panels[activePanel].deactivate();
                                // Confirming a place applies id 43 to member 0 and always deducts
                                // one id 43, without the chasing check used for other items.
                                applyPartyEffect((byte) 0, (short) 43);
                                reduceItemCount(43, 1);
                                break menu;
                            }
                            setParam(1, 12, 1);
                            releaseActor(8);
                            unitStats[4][1] = 0;
                            clearOverlay(22);
                            state[3] = 1;
                            setTextLine(1, null);
                            setTextLine(1, null);
                            dirtyFlags |= 4095;
                            panels[activePanel].deactivate();
                            activePanel = 2;
                            panels[activePanel].activate();
                            break menu;
                        case 7:
                            // 0x230020 is the confirm mask 0x10020 and the close mask 0x220000
                            // together. Either one, or a tap on the message or on button 3,
                            // dismisses it.
                            if ((buttonState[1] & 0x230020) == 0 && !panels[activePanel].getElement(0).isReleased()
                                    && !menuWindow.getElement(3).isReleased()) {
                                break menu;
                            }
                            setParam(1, 12, 1);
                            releaseActor(8);
                            unitStats[4][1] = 0;
                            state[3] = 1;
                            dirtyFlags |= 4095;
                            // An item that ran out rebuilds the list, as in the party picker.
                            if (cellPositions[indexMap[cursors[2][0]]][1] <= 0) {
                                buildItemList(cursors[1][0], 2);
                                cursors[2][0] = 0;
                                scrollOffset = 0;
                                visibleRows = 9;
                            }
                            setTextLine(1, null);
                            setTextLine(1, null);
                            panels[activePanel].deactivate();
                            activePanel = 2;
                            panels[activePanel].activate();
                            break menu;
                        case 10:
                            if (buttonState[0] == 0) {
                                int touched;
                                for (touched = 0; touched < panels[activePanel].size()
                                        && !panels[activePanel].getElement(touched).isPressed(); touched++) {}
                                if (touched < panels[activePanel].size()) {
                                    panels[activePanel].setSelected(cursors[3][0], false);
                                    cursors[3][0] = (short) (byte) touched;
                                    panels[activePanel].setSelected(cursors[3][0], true);
                                    dirtyFlags |= 4095;
                                }
                            }
                            if ((buttonState[1] & 0x230020) == 0 && !panels[activePanel].getElement(cursors[3][0]).isReleased()
                                    && !menuWindow.getElement(3).isReleased()) {
                                if (((buttonState[1] | buttonState[2]) & 0x6050) != 0) {
                                    setParam(1, 13, 1);
                                    panels[activePanel].setSelected(cursors[3][0], false);
                                    // Two buttons, so (c + 1) % 2 toggles between them.
                                    cursors[3][0] = (short) (byte) ((cursors[3][0] + 1) % 2);
                                    panels[activePanel].setSelected(cursors[3][0], true);
                                    dirtyFlags |= 4095;
                                }
                                break menu;
                            }
                            // Button 0 accepts. Button 1 or close backs out to the list.
                            if (cursors[3][0] != 1 && (buttonState[1] & 0x220000) == 0 && !menuWindow.getElement(3).isReleased()) {
                                short itemId = cellPositions[indexMap[cursors[2][0]]][0];
                                short itemType = cellPositions[indexMap[cursors[2][0]]][0];
                                if (itemType >= 0 && itemType <= 18 || itemType == 22 || itemType >= 24 && itemType <= 25
                                        || itemType >= 28 && itemType <= 29 || itemType >= 37 && itemType <= 41
                                        || itemType == 195) {
                                    setTextLine(1, null);
                                    setSkillSlot(5, 1, 0, 0, 0, 0, 1, 0, 0, 240, 184, 0, 0, 0, 0);
                                    state[3] = 2;
                                    cursors[9][0] = 0;
                                    setParam(1, 11, 1);
                                    dirtyFlags |= 4095;
                                    panels[activePanel].deactivate();
                                    activePanel = 3;
                                    panels[activePanel].setButtonCount(partySize + 1);
                                    panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                                    panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                    for (int i = 0; i < partySize; i++) {
                                        // Members go in columns of three: member i sits in column
                                        // i / 3 (220 px apart) and row i % 3 (68 px apart). Member
                                        // 4 is at marginX + 262, y 169. One extra button after
                                        // them is created hidden.
                                        panels[activePanel].addButton(0, scrollX + 66 + i / 3 * 220 - 24, i % 3 * 68 + 101, 202, 60);
                                    }
                                    panels[activePanel].addButton(1, screenWidth - 16 - 192, 256, 192, 40);
                                    panels[activePanel].getElement(partySize).reset();
                                    break menu;
                                }
                                // Ids outside the target list are applied directly to the member
                                // in cursors[9][0]. A full-screen panel 4 then waits for dismissal
                                // in state 12.
                                chasing = false;
                                applyPartyEffect((byte) cursors[9][0], (short) itemId);
                                if (chasing) {
                                    setParam(1, 19, 1);
                                    reduceItemCount(itemId, 1);
                                } else {
                                    setParam(1, 12, 1);
                                }
                                state[3] = 12;
                                panels[activePanel].deactivate();
                                activePanel = 4;
                                panels[activePanel].setButtonCount(1);
                                panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                                panels[activePanel].addButton(0, 0, 0, screenWidth, screenHeight);
                                break menu;
                            }
                            setTextLine(1, null);
                            setParam(1, 12, 1);
                            releaseActor(8);
                            unitStats[4][1] = 0;
                            state[3] = 1;
                            dirtyFlags |= 4095;
                            panels[activePanel].deactivate();
                            activePanel = 2;
                            panels[activePanel].activate();
                            break menu;
                        case 11:
                        case 12:
                            if ((buttonState[1] & 0x230020) == 0 && !panels[activePanel].getElement(0).isReleased()
                                    && !menuWindow.getElement(3).isReleased()) {
                                break menu;
                            }
                            // A close input calls setParam(1, 12, 1); any other dismissal calls
                            // setParam(1, 11, 1).
                            if ((buttonState[1] & 0x220000) == 0 && !menuWindow.getElement(3).isReleased()) {
                                setParam(1, 11, 1);
                            } else {
                                setParam(1, 12, 1);
                            }
                            releaseActor(8);
                            unitStats[4][1] = 0;
                            state[3] = 1;
                            dirtyFlags |= 4095;
                            if (cellPositions[indexMap[cursors[2][0]]][1] <= 0) {
                                panels[2].setSelected(cursors[2][0], false);
                                buildItemList(cursors[1][0], 2);
                                cursors[2][0] = 0;
                                scrollOffset = 0;
                                panels[2].refresh();
                                panels[2].setMaxScroll(Math.max(0, (cursors[2][2] + 1) / 2 * 44 + 12 - 148));
                                panels[2].setScrollY(scrollOffset * 40);
                                panels[2].setSelected(cursors[2][0], true);
                            }
                            setTextLine(1, null);
                            panels[activePanel].deactivate();
                            activePanel = 2;
                            panels[activePanel].activate();
                            break menu;
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                            // Substates 16..19 return to the party picker (state[3] = 2) when
                            // dismissed.
                            if ((buttonState[1] & 0x230020) == 0 && !panels[activePanel].getElement(0).isReleased()) {
                                break menu;
                            }
                            state[3] = 2;
                            setParam(1, 11, 1);
                            panels[activePanel].deactivate();
                            activePanel = 3;
                            panels[activePanel].activate();
                            break menu;
                        default:
                            break menu;
                    }
                case 2:
                    updateState2();
                    break;
                case 3:
                    updateState();
                    break;
                case 4:
                    updateEquipMenu();
                    break;
                case 5:
                    switch (state[3]) {
                        case 0:
                            // moveCursor(8, true) runs on every frame before the inputs are
                            // tested.
                            moveCursor(8, true);
                            if ((buttonState[1] & 0x220000) == 0 && !menuWindow.getElement(3).isReleased()) {
                                if ((buttonState[1] & 0x10020) == 0 && !panels[activePanel].getElement(cursors[8][0]).isReleased()) {
                                    break menu;
                                }
                                setParam(1, 11, 1);
                                state[3] = 1;
                                dirtyFlags |= 4095;
                                panels[activePanel].deactivate();
                                for (int i = 0; i < 5; i++) {
                                    // loadResource(14, ...) for each unit with a nonzero column 20
                                    // on entry is paired with loadResource(13, ...) for the same
                                    // units on exit. Keep both loops in step.
                                    if (unitStats2[i][20] != 0) {
                                        loadResource(14, unitStats2[i][19], unitStats2[i][19]);
                                    }
                                }
                                // Buttons 5 and 6 are shown only for more than one member and
                                // hidden on exit under the same test, so show and hide stay
                                // balanced.
                                if (partySize > 1) {
                                    menuWindow.getElement(5).activate();
                                    menuWindow.getElement(6).activate();
                                }
                                break menu;
                            }
                            setParam(1, 12, 1);
                            // This is the inverse of entering from the main menu: row = state[2] -
                            // 1, so the cursor returns to the row that opened this menu.
                            cursors[0][0] = (short) (state[2] - 1);
                            state[2] = 0;
                            state[3] = 0;
                            dirtyFlags |= 5;
                            cursors[8][1] = 0;
                            scrollOffset = savedScroll;
                            visibleRows = 5;
                            panels[activePanel].deactivate();
                            activePanel = 0;
                            panels[activePanel].activate();
                            break menu;
                        case 1:
                            if ((buttonState[1] & 0x220000) == 0 && !menuWindow.getElement(3).isReleased()) {
                                scrollMenu(8);
                                if (((buttonState[1] | buttonState[2]) & 0x6050) == 0 && !menuWindow.getElement(5).isReleased()
                                        && !menuWindow.getElement(6).isReleased()) {
                                    break menu;
                                }
                                dirtyFlags |= 4095;
                                break menu;
                            }
                            setParam(1, 12, 1);
                            releaseActor(5);
                            unitStats[1][1] = 0;
                            dirtyFlags |= 4095;
                            setTextLine(1, null);
                            activePanel = 1;
                            if (partySize > 1) {
                                menuWindow.getElement(5).reset();
                                menuWindow.getElement(6).reset();
                            }
                            cursors[0][0] = (short) (state[2] - 1);
                            state[2] = 0;
                            state[3] = 0;
                            scrollOffset = savedScroll;
                            visibleRows = 5;
                            cursors[8][1] = 0;
                            panels[activePanel].deactivate();
                            activePanel = 0;
                            panels[activePanel].activate();
                            for (int i = 0; i < 5; i++) {
                                if (unitStats2[i][20] != 0) {
                                    loadResource(13, unitStats2[i][19], unitStats2[i][19]);
                                }
                            }
                            break menu;
                        default:
                            break menu;
                    }
                case 6:
                    switch (state[3]) {
                        case 0:
                            {
                                if ((buttonState[1] & 0x220000) != 0 || menuWindow.getElement(3).isReleased()) {
                                    setParam(1, 12, 1);
                                    clearOverlay(37);
                                    // Ten sprites are recycled and nulled, then loadResource(12,
                                    // 0..4, 0) runs before the return to the main menu.
                                    for (int i = 0; i < 10; i++) {
                                        if (sprites[i] != null) {
                                            sprites[i].dispose();
                                            sprites[i] = null;
                                        }
                                    }
                                    loadResource(12, 0, 0);
                                    loadResource(12, 1, 0);
                                    loadResource(12, 2, 0);
                                    loadResource(12, 3, 0);
                                    loadResource(12, 4, 0);
                                    cursors[8][0] = 0;
                                    cursors[8][1] = 0;
                                    clearOverlay(41);
                                    state[2] = 0;
                                    setTextLine(1, null);
                                    dirtyFlags |= 4095;
                                    scrollOffset = savedScroll;
                                    visibleRows = 5;
                                    panels[activePanel].deactivate();
                                    activePanel = 0;
                                    panels[activePanel].activate();
                                }
                                int touched = panels[activePanel].size();
                                if (buttonState[0] == 0) {
                                    for (touched = 0; touched < panels[activePanel].size()
                                            && !panels[activePanel].getElement(touched).isPressed(); touched++) {}
                                }
                                if (((buttonState[1] | buttonState[2]) & 0x1004) == 0 && !menuWindow.getElement(5).isReleased()) {
                                    if (((buttonState[1] | buttonState[2]) & 0x8100) != 0 || menuWindow.getElement(6).isReleased()) {
                                        setParam(1, 13, 1);
                                        panels[activePanel].getElement(0).setHighlighted(false);
                                        cursors[8][0] = 1;
                                    }
                                } else {
                                    setParam(1, 13, 1);
                                    panels[activePanel].getElement(1).setHighlighted(false);
                                    cursors[8][0] = 0;
                                }
                                if (touched < panels[activePanel].size() && cursors[8][0] != touched) {
                                    setParam(1, 13, 1);
                                    cursors[8][0] = (short) touched;
                                    break menu;
                                }
                                if ((buttonState[1] & 0x10020) == 0 && !panels[activePanel].getElement(cursors[8][0]).isReleased()) {
                                    break menu;
                                }
                                if (cursors[8][0] == 0) {
                                    // Swapping needs two members, so row 0 is refused when
                                    // partySize is 1 or less.
                                    if (partySize <= 1) {
                                        setParam(1, 12, 1);
                                        break menu;
                                    }
                                    setParam(1, 11, 1);
                                    panels[activePanel].setSelected(0, false);
                                    state[3] = 4;
                                    panels[activePanel].deactivate();
                                    activePanel = 2;
                                    panels[activePanel].setButtonCount(partySize);
                                    // Member rows are 68 px apart from y 78 in a 216 px window
                                    // showing three. Max scroll is partySize × 68 - 204, so 4
                                    // members give 68.
                                    panels[activePanel].setViewport(46, 64, 250, 216, 0, Math.max(0, partySize * 68 - 204));
                                    panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                    for (int i = 0; i < partySize; i++) {
                                        panels[activePanel].addButton(0, 46, i * 68 + 78, 224, 60);
                                    }
                                    cursors[8][0] = 0;
                                    // cursors[8][2] = partySize bounds the swap cursor, and
                                    // visibleRows 3 matches the window.
                                    cursors[8][2] = (short) partySize;
                                    scrollOffset = 0;
                                    visibleRows = 3;
                                } else if (cursors[8][0] == 1) {
                                    setParam(1, 11, 1);
                                    state[3] = 5;
                                    panels[activePanel].setSelected(1, false);
                                    cursors[2][0] = 0;
                                    // cursors[2][2] is fixed at 3 here. The modulo steps in
                                    // substate 5 depend on it being nonzero.
                                    cursors[2][2] = 3;
                                    setSkillSlot(2, 1, 0, 0, 0, 0, 1, screenWidth - 22 - 294, 46, 294, 54, 0, 0, 0, 0);
                                    panels[activePanel].deactivate();
                                    activePanel = 2;
                                    panels[activePanel].setButtonCount(cursors[2][2]);
                                    panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                                    panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                    for (int i = 0; i < cursors[2][2]; i++) {
                                        panels[activePanel].addButton(1, 48, i * 64 + 128, 140, 42);
                                    }
                                }
                                dirtyFlags |= 4095;
                                break menu;
                            }
                        case 1:
                        case 4:
                            if (buttonState[0] == 0) {
                                int touched;
                                for (touched = 0; touched < panels[activePanel].size()
                                        && !panels[activePanel].getElement(touched).isPressed(); touched++) {}
                                if (touched < panels[activePanel].size()) {
                                    setParam(1, 13, 1);
                                    cursors[8][0] = (short) touched;
                                    dirtyFlags |= 4095;
                                }
                            }
                            if ((buttonState[1] & 0x220000) == 0 && !menuWindow.getElement(3).isReleased()) {
                                if (((buttonState[1] | buttonState[2]) & 0x1004) == 0 && !menuWindow.getElement(5).isReleased()) {
                                    if (((buttonState[1] | buttonState[2]) & 0x8100) == 0 && !menuWindow.getElement(6).isReleased()) {
                                        if (((buttonState[1] | buttonState[2]) & 0x6050) != 0) {
                                            setParam(1, 13, 1);
                                            dirtyFlags |= 2;
                                            break menu;
                                        }
                                        int touched = panels[activePanel].size();
                                        if (buttonState[0] == 0) {
                                            for (touched = 0; touched < panels[activePanel].size()
                                                    && !panels[activePanel].getElement(touched).isPressed(); touched++) {}
                                        }
                                        if (touched < panels[activePanel].size() && cursors[8][0] != touched) {
                                            setParam(1, 13, 1);
                                            cursors[8][0] = (short) touched;
                                            break menu;
                                        }
                                        if ((buttonState[1] & 0x10020) == 0
                                                && !panels[activePanel].getElement(cursors[8][0]).isReleased()) {
                                            break menu;
                                        }
                                        setParam(1, 11, 1);
                                        // A swap takes two steps. Substate 4 picks the first
                                        // member and stores it in cursors[8][1]. Substate 1 picks
                                        // the second, calls swapMembers, and returns to 4 for
                                        // another pair.
                                        if (state[3] == 4) {
                                            state[3] = 1;
                                            cursors[8][1] = cursors[8][0];
                                            break menu;
                                        }
                                        swapMembers(cursors[8][0], cursors[8][1]);
                                        state[3] = 4;
                                        dirtyFlags |= 4095;
                                        break menu;
                                    }
                                    setParam(1, 13, 1);
                                    if (cursors[8][2] != 0) {
                                        setParam(1, 13, 1);
                                        if (++cursors[8][0] >= cursors[8][2]) {
                                            cursors[8][0] = 0;
                                            if (scrollOffset != 0) {
                                                scrollOffset = 0;
                                                dirtyFlags |= 4;
                                            }
                                        } else if (cursors[8][0] >= scrollOffset + visibleRows) {
                                            scrollOffset++;
                                            dirtyFlags |= 4;
                                        }
                                    }
                                    // Rows here are 68 px, so scrollOffset × 68 is the pixel
                                    // scroll.
                                    dirtyFlags |= 8;
                                    if (scrollOffset * 68 >= panels[activePanel].getScrollY()
                                            && (scrollOffset + visibleRows) * 68 < panels[activePanel].getScrollY()) {
                                        break menu;
                                    }
                                    panels[activePanel].setScrollY(scrollOffset * 68);
                                    break menu;
                                }
                                setParam(1, 13, 1);
                                if (--cursors[8][0] < 0) {
                                    cursors[8][0] = (short) (byte) (cursors[8][2] - 1);
                                    if (cursors[8][2] < visibleRows) {
                                        scrollOffset = 0;
                                    } else {
                                        scrollOffset = (byte) (cursors[8][2] - visibleRows);
                                    }
                                } else if (cursors[8][0] < scrollOffset) {
                                    scrollOffset--;
                                }
                                if (scrollOffset * 68 >= panels[activePanel].getScrollY()
                                        && (scrollOffset + visibleRows) * 68 < panels[activePanel].getScrollY()) {
                                    break menu;
                                }
                                panels[activePanel].setScrollY(scrollOffset * 68);
                                break menu;
                            }
                            // Closing in substate 4 leaves the swap screen. In substate 1 it only
                            // drops the first pick and goes back to 4.
                            if (state[3] == 4) {
                                setParam(1, 12, 1);
                                cursors[8][0] = 0;
                                cursors[8][1] = 0;
                                state[3] = 0;
                                setTextLine(1, null);
                                dirtyFlags |= 4095;
                                activePanel = 2;
                                panels[activePanel].deactivate();
                                activePanel = 1;
                                panels[activePanel].activate();
                                panels[activePanel].setSelected(1, false);
                                panels[activePanel].setSelected(0, false);
                                cursors[8][0] = 0;
                                scrollOffset = savedScroll;
                                visibleRows = 5;
                                break menu;
                            }
                            setParam(1, 12, 1);
                            state[3] = 4;
                            break menu;
                        case 5:
                            {
                                int touched = panels[activePanel].size();
                                if (buttonState[0] == 0) {
                                    for (touched = 0; touched < panels[activePanel].size()
                                            && !panels[activePanel].getElement(touched).isPressed(); touched++) {}
                                }
                                if (((buttonState[1] | buttonState[2]) & 0x1004) == 0 && !menuWindow.getElement(5).isReleased()) {
                                    if (((buttonState[1] | buttonState[2]) & 0x8100) != 0 || menuWindow.getElement(6).isReleased()) {
                                        setParam(1, 13, 1);
                                        cursors[2][0] = (short) ((cursors[2][0] + 1) % cursors[2][2]);
                                    }
                                } else {
                                    setParam(1, 13, 1);
                                    // Adding cursors[2][2] before subtracting keeps the result
                                    // non-negative: with 3 slots, 0 goes to 2 rather than -1.
                                    cursors[2][0] = (short) ((cursors[2][2] + cursors[2][0] - 1) % cursors[2][2]);
                                }
                                if (touched < panels[activePanel].size() && cursors[2][0] != touched) {
                                    setParam(1, 13, 1);
                                    cursors[2][0] = (short) touched;
                                } else if ((buttonState[1] & 0x10020) != 0 || panels[activePanel].getElement(cursors[2][0]).isReleased()) {
                                    setTextLine(1, null);
                                    dirtyFlags |= 4095;
                                    setParam(1, 11, 1);
                                    cursors[3][0] = 0;
                                    cursors[3][2] = 1;
                                    // The equipment list has row 0 for removal, then each i in
                                    // 0..10 for which sumEquipBonus(i + 181) is positive, stored
                                    // in availableItems. cursors[3][2] is count + 1, or 1 when
                                    // nothing qualifies.
                                    int count = 0;
                                    for (int i = 0; i < 11; i++) {
                                        if (sumEquipBonus(i + 181) > 0) {
                                            availableItems[count] = (byte) i;
                                            count++;
                                        }
                                    }
                                    if (count > 0) {
                                        cursors[3][2] = (short) (byte) (count + 1);
                                    }
                                    visibleRows = 4;
                                    scrollOffset = 0;
                                    state[3] = 6;
                                    panels[activePanel].deactivate();
                                    activePanel = 3;
                                    panels[activePanel].setButtonCount(cursors[3][2]);
                                    // Rows are 44 px in a 174 px window. Max scroll is count × 44
                                    // - 176, so 6 rows give 88.
                                    panels[activePanel].setViewport(screenWidth - 22 - 256, 112, 256, 174, 0,
                                            Math.max(0, cursors[3][2] * 44 - 174 - 2));
                                    panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                    for (int i = 0; i < cursors[3][2]; i++) {
                                        panels[activePanel].addButton(1, screenWidth - 22 - 256 + 72, i * 44 + 112, 138, 42);
                                    }
                                }
                                if ((buttonState[1] & 0x220000) == 0 && !menuWindow.getElement(3).isReleased()) {
                                    break menu;
                                }
                                setParam(1, 12, 1);
                                cursors[8][0] = 0;
                                cursors[8][1] = 0;
                                state[3] = 0;
                                unitStats[2][1] = 0;
                                setTextLine(1, null);
                                dirtyFlags |= 4095;
                                panels[activePanel].deactivate();
                                activePanel = 1;
                                panels[activePanel].activate();
                                panels[activePanel].setSelected(1, false);
                                panels[activePanel].setSelected(0, false);
                                for (int i = 0; i < panels[activePanel].size(); i++) {
                                    panels[activePanel].getElement(i).setHighlighted(false);
                                }
                                break menu;
                            }
                        case 6:
                            if (buttonState[0] == 0) {
                                int touched;
                                for (touched = 0; touched < panels[activePanel].size()
                                        && !panels[activePanel].getElement(touched).isPressed(); touched++) {}
                                if (touched < panels[activePanel].size()) {
                                    setParam(1, 13, 1);
                                    panels[activePanel].setSelected(cursors[activePanel][0], false);
                                    cursors[activePanel][0] = (short) touched;
                                    panels[activePanel].setSelected(cursors[activePanel][0], true);
                                    dirtyFlags |= 4095;
                                }
                            }
                            if (((buttonState[1] | buttonState[2]) & 0x1004) == 0 && !menuWindow.getElement(5).isReleased()) {
                                if (((buttonState[1] | buttonState[2]) & 0x8100) == 0 && !menuWindow.getElement(6).isReleased()) {
                                    if ((buttonState[1] & 0x10020) != 0
                                            || panels[activePanel].getElement(cursors[activePanel][0]).isReleased()) {
                                        // slot is the equipment slot chosen in substate 5, where
                                        // the cursor cycles over 0..2.
                                        short slot = cursors[2][0];
                                        if (cursors[activePanel][0] != 0) {
                                            // A row r of 1 or more takes one of item
                                            // availableItems[r - 1] + 181 and returns the item
                                            // previously in the slot to stock. The new item is
                                            // taken before the old one is returned, so choosing
                                            // the item already fitted leaves stock unchanged.
                                            reduceItemCount(availableItems[cursors[activePanel][0] - 1] + 181, 1);
                                            if (equipment[slot] != 16) {
                                                addStatusCount(equipment[slot] + 181, 1);
                                            }
                                            equipment[slot] = availableItems[cursors[activePanel][0] - 1];
                                        } else {
                                            // 16 is treated as the empty slot. It is never
                                            // returned to stock, and choosing row 0 stores it.
                                            if (equipment[slot] != 16) {
                                                addStatusCount(equipment[slot] + 181, 1);
                                            }
                                            equipment[slot] = 16;
                                        }
                                        setParam(1, 11, 1);
                                        cursors[3][0] = 0;
                                        cursors[3][2] = 0;
                                        state[3] = 5;
                                        dirtyFlags |= 4095;
                                        panels[activePanel].deactivate();
                                        activePanel = 2;
                                        panels[activePanel].activate();
                                    }
                                } else {
                                    setParam(1, 13, 1);
                                    cursors[activePanel][0]++;
                                    if (cursors[activePanel][0] >= cursors[activePanel][2]) {
                                        cursors[activePanel][0] = 0;
                                        if (scrollOffset != 0) {
                                            scrollOffset = 0;
                                        }
                                    }
                                    if (cursors[activePanel][0] >= scrollOffset + visibleRows) {
                                        scrollOffset++;
                                        dirtyFlags |= 4;
                                    }
                                    if (scrollOffset * 43 < panels[activePanel].getScrollY()
                                            || (scrollOffset + visibleRows) * 43 >= panels[activePanel].getScrollY()) {
                                        panels[activePanel].setScrollY(scrollOffset * 43);
                                    }
                                }
                            } else {
                                setParam(1, 13, 1);
                                cursors[activePanel][0]--;
                                if (cursors[activePanel][0] < 0) {
                                    cursors[activePanel][0] = (short) (cursors[activePanel][2] - 1);
                                    if (cursors[activePanel][2] < visibleRows) {
                                        scrollOffset = 0;
                                    } else {
                                        scrollOffset = (byte) (cursors[activePanel][2] - visibleRows);
                                        dirtyFlags |= 4095;
                                    }
                                }
                                if (cursors[activePanel][0] < scrollOffset) {
                                    scrollOffset--;
                                    dirtyFlags |= 4;
                                }
                                if (scrollOffset * 43 < panels[activePanel].getScrollY()
                                        || (scrollOffset + visibleRows) * 43 >= panels[activePanel].getScrollY()) {
                                    panels[activePanel].setScrollY(scrollOffset * 43);
                                }
                            }
                            if ((buttonState[1] & 0x220000) == 0 && !menuWindow.getElement(3).isReleased()) {
                                break menu;
                            }
                            setParam(1, 12, 1);
                            cursors[3][0] = 0;
                            cursors[3][2] = 0;
                            state[3] = 5;
                            setTextLine(1, null);
                            dirtyFlags |= 4095;
                            panels[activePanel].deactivate();
                            activePanel = 2;
                            panels[activePanel].activate();
                            break menu;
                        default:
                            break menu;
                    }
                case 7:
                    if (buttonState[0] == 0) {
                        int touched;
                        for (touched = 0; touched < panels[activePanel].size()
                                && !panels[activePanel].getElement(touched).isPressed(); touched++) {}
                        if (touched < panels[activePanel].size()) {
                            panels[activePanel].setSelected(cursors[1][0], false);
                            cursors[1][0] = (short) (byte) touched;
                            panels[activePanel].setSelected(cursors[1][0], true);
                            dirtyFlags |= 4095;
                        }
                    }
                    if ((buttonState[1] & 0x220000) == 0 && !menuWindow.getElement(3).isReleased()) {
                        if (((buttonState[1] | buttonState[2]) & 0x1004) == 0 && !menuWindow.getElement(5).isReleased()) {
                            if (((buttonState[1] | buttonState[2]) & 0x8100) == 0 && !menuWindow.getElement(6).isReleased()) {
                                if (((buttonState[1] | buttonState[2]) & 0x6050) != 0) {
                                    if (cursors[1][0] < 6) {
                                        setParam(1, 13, 1);
                                        // Six options in two rows of three. (c + 3) % 6 switches
                                        // rows and keeps the column; option 6 lies outside and
                                        // does not move.
                                        cursors[1][0] = (short) (byte) ((cursors[1][0] + 3) % 6);
                                    }
                                    break;
                                }
                                if ((buttonState[1] & 0x10020) == 0 && !panels[activePanel].getElement(cursors[1][0]).isReleased()) {
                                    break;
                                }
                                // Rows 0 and 6 are refused while equipSlot3 is 176. state[2]
                                // becomes row + 12, so row 0 opens 12, row 1 opens 13 and row 2
                                // opens 14. Row 3 is redirected to 16 in the switch below.
                                if (cursors[1][0] != 0 && cursors[1][0] != 6 || equipSlot3 != 176) {
                                    setParam(1, 11, 1);
                                    state[2] = (byte) (cursors[1][0] + 12);
                                    state[3] = 0;
                                    cursors[2][0] = 0;
                                    switch (cursors[1][0]) {
                                        case 0:
                                        case 2:
                                            cursors[2][0] = 0;
                                            cursors[3][0] = 0;
                                            cursors[3][2] = 0;
                                            cursors[3][1] = 0;
                                            cursors[3][3] = 0;
                                            if (state[2] == 14) {
                                                // Only row 2 (state 14) loads its row count before
                                                // the panels are built.
                                                cursors[3][2] = (short) rowCounts[cursors[2][0]];
                                            }
                                            dirtyFlags |= 4095;
                                            panels[activePanel].deactivate();
                                            if (cursors[1][0] == 0) {
                                                loadResource(7, 0, 36);
                                                activePanel = 2;
                                                panels[activePanel].setButtonCount(13);
                                                panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                                // The options content is 360 px tall under a 34 px
                                                // header. Max scroll is 360 - (screenHeight - 34),
                                                // which is 74 for screenHeight 320.
                                                panels[activePanel].setViewport(screenWidth - 390 - 44, 34, 412, screenHeight - 34,
                                                        0, 360 - (screenHeight - 34));
                                                panels[activePanel].addButton(1, screenWidth - 390 - 44 + 210, 36, 80, 32);
                                                panels[activePanel].addButton(1, screenWidth - 390 - 44 + 210 + 80 + 10, 36, 80, 32);
                                                panels[activePanel].addButton(1, screenWidth - 390 - 44 + 200 - 10, 76, 20, 32);
                                                panels[activePanel].addButton(1, screenWidth - 390 - 44 + 210, 116, 80, 32);
                                                panels[activePanel].addButton(1, screenWidth - 390 - 44 + 210 + 80 + 10, 116, 80, 32);
                                                panels[activePanel].addButton(1, screenWidth - 390 - 44 + 210, 156, 80, 32);
                                                panels[activePanel].addButton(1, screenWidth - 390 - 44 + 210 + 80 + 10, 156, 80, 32);
                                                panels[activePanel].addButton(1, screenWidth - 390 - 44 + 210, 196, 80, 32);
                                                panels[activePanel].addButton(1, screenWidth - 390 - 44 + 210 + 80 + 10, 196, 80, 32);
                                                panels[activePanel].addButton(1, screenWidth - 390 - 44 + 200 - 10, 236, 20, 32);
                                                panels[activePanel].addButton(1, screenWidth - 390 - 44 + 254, 276, 80, 32);
                                                panels[activePanel].addButton(1, screenWidth - 390 - 44 + 210 + 80 + 10, 316, 20, 32);
                                                panels[activePanel].addButton(1, screenWidth - 390 - 44 + 254, 356, 100, 32);
                                                // The sliders share a 170 px track starting 190 px
                                                // into the window. configBytes[2] is scaled by 168 /
                                                // 125, so 125 reaches 168 px. configBytes[15] and
                                                // [19] are scaled by 168 / 5 with integer division,
                                                // so 1 gives 33 and 5 gives 168.
                                                panels[activePanel].getElement(2)
                                                        .setDragAxis(0, screenWidth - 390 - 44 + 200 - 10 + configBytes[2] * 168 / 125,
                                                        screenWidth - 390 - 44 + 208 - 10, screenWidth - 390 - 44 + 200 - 10 + 170);
                                                panels[activePanel].getElement(9)
                                                        .setDragAxis(0, screenWidth - 390 - 44 + 200 - 10 + configBytes[15] * 168 / 5,
                                                        screenWidth - 390 - 44 + 208 - 10, screenWidth - 390 - 44 + 200 - 10 + 170);
                                                panels[activePanel].getElement(11)
                                                        .setDragAxis(0, screenWidth - 390 - 44 + 200 - 10 + configBytes[19] * 168 / 5,
                                                        screenWidth - 390 - 44 + 208 - 10, screenWidth - 390 - 44 + 200 - 10 + 170);
                                                // Each config byte picks one button of a pair:
                                                // configBytes[1] items 0/1, [3] items 3/4, [4] items
                                                // 5/6 and [16] items 7/8. The byte must be 0 or 1 to
                                                // stay inside its pair.
                                                panels[activePanel].setSelected(configBytes[1] + 0, true);
                                                panels[activePanel].setSelected(configBytes[3] + 3, true);
                                                panels[activePanel].setSelected(configBytes[4] + 5, true);
                                                panels[activePanel].setSelected(configBytes[16] + 7, true);
                                                panels[activePanel].refresh();
                                                break menu;
                                            }
                                            activePanel = 2;
                                            panels[activePanel].setButtonCount(3);
                                            panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                            panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                                            for (int i = 0; i < 3; i++) {
                                                panels[activePanel].addButton(1, 46, i * 50 + 58, 120, 42);
                                            }
                                            // cursors[3][3] holds the column count of the current
                                            // row, and horizontal moves in state 14 wrap on it.
                                            cursors[3][3] = (short) columnCounts[cursors[2][0]][cursors[3][0]];
                                            // panels[4] holds the two column arrows for state 14
                                            // and is deactivated when that state closes.
                                            panels[4].setButtonCount(2);
                                            panels[4].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                            panels[4].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                                            // The two arrows sit in a 252 px box when hasNameSet()
                                            // returns 0 and in a 308 px box otherwise, each 10 px
                                            // in from the sides.
                                            if (hasNameSet() == 0) {
                                                panels[4].addButton(6, screenWidth - 47 - 252 + 10, 58, 54, 32);
                                                panels[4].addButton(7, screenWidth - 47 - 252 + 252 - 10 - 54, 58, 54, 32);
                                            } else {
                                                panels[4].addButton(6, screenWidth - 308 + 10, 58, 54, 32);
                                                panels[4].addButton(7, screenWidth - 308 + 308 - 10 - 54, 58, 54, 32);
                                            }
                                            cursors[3][3] = (short) columnCounts[cursors[2][0]][cursors[3][0]];
                                            break menu;
                                        case 1:
                                            state[2] = 13;
                                            state[3] = 1;
                                            cursors[2][0] = 0;
                                            dirtyFlags |= 3;
                                            panels[activePanel].deactivate();
                                            setSkillSlot(3, 1, 0, 0, 0, 0, 1, screenWidth - 34 - 300, 42, 300, 88, 0, 0, 0, 0);
                                            visibleRows = 3;
                                            cursors[3][2] = 0;
                                            cursors[3][0] = 0;
                                            cursors[3][1] = 0;
                                            for (int i = 0; i < 211; i++) {
                                                indexMap[i] = -1;
                                            }
                                            for (int i = 0; i < 25; i++) {
                                                // Entry 0 is always listed; others are listed only
                                                // when flag eventIds[i] + 872 is set, so eventIds
                                                // needs 25 entries. cursors[3][0] ends on the last
                                                // listed index and cursors[3][2] counts the entries.
                                                if (hasFlag(eventIds[i] + 872) || i == 0) {
                                                    cursors[3][0] = (short) i;
                                                    cursors[3][2]++;
                                                }
                                            }
                                            // With 3 rows visible, an index of 3 or more scrolls
                                            // to index - 2, so it shows on the last line. For
                                            // index 5 that is scrollOffset 3, or 162 px.
                                            if (cursors[3][0] < 3) {
                                                scrollOffset = 0;
                                            } else {
                                                scrollOffset = (byte) (cursors[3][0] - 2);
                                            }
                                            dirtyFlags |= 4095;
                                            setTextLine(1, null);
                                            activePanel = 3;
                                            panels[activePanel].setButtonCount(cursors[3][2]);
                                            // Rows are 54 px. Max scroll is count × 54 - 162, so 5
                                            // entries give 108.
                                            panels[activePanel].setViewport(46, 148, 392, 150, 0,
                                                    Math.max(0, cursors[3][2] * 54 - 162));
                                            panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                            for (int i = 0; i < cursors[3][2]; i++) {
                                                panels[activePanel].addButton(1, 60, i * 54 + 148, 322, 44);
                                            }
                                            panels[activePanel].setScrollY(scrollOffset * 54);
                                            break menu;
                                        case 3:
                                            state[2] = 16;
                                            // graphics[6] and images[6] are replaced with a 272 ×
                                            // 98 surface for the confirm dialog.
                                            images[6] = createScaledImage(272, 98);
                                            graphics[6] = images[6].getGraphics();
                                            setSkillSlot(2, 1, 0, 0, 0, 0, 1, screenWidth / 2 - 136, 134, 272, 98, 0, 0, 0, 0);
                                            dirtyFlags |= 6;
                                            cursors[2][0] = 1;
                                            panels[activePanel].deactivate();
                                            activePanel = 2;
                                            panels[activePanel].setButtonCount(2);
                                            panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                                            // Slot offsets are scaled by two percentages in turn,
                                            // truncating after each division. For example, 100 at
                                            // scale 150 and scaleY 100 gives 150.
                                            panels[activePanel].setOffset(offsetX + unitStats[2][7] * scale / 100 * scaleY / 100,
                                                    offsetY + unitStats[2][8] * scale / 100 * scaleY / 100, 0, 0);
                                            panels[activePanel].addButton(1, 18, 44, 106, 40);
                                            panels[activePanel].addButton(1, 149, 44, 106, 40);
                                            break menu;
                                        default:
                                            break menu;
                                    }
                                }
                                setParam(1, 12, 1);
                                break;
                            }
                            setParam(1, 13, 1);
                            if (cursors[1][0] < 3) {
                                cursors[1][0] = (short) (byte) ((cursors[1][0] + 1) % 3);
                                break;
                            }
                            // The second row has three options, or four when extraOptionEnabled is
                            // set. Forward moves cycle 3..5 or 3..6.
                            cursors[1][0] = (short) (byte) ((cursors[1][0] - 3 + 1) % (extraOptionEnabled ? 4 : 3) + 3);
                            break;
                        }
                        setParam(1, 13, 1);
                        if (cursors[1][0] < 3) {
                            cursors[1][0] = (short) (byte) ((cursors[1][0] + 3 - 1) % 3);
                            break;
                        }
                        // Moving back in the second row: 3 goes to 5, 4 to 3 and 5 to 4.
                        cursors[1][0] = (short) (byte) ((cursors[1][0] - 1) % 3 + 3);
                        break;
                    }
                    setParam(1, 12, 1);
                    state[2] = 0;
                    dirtyFlags |= 4095;
                    for (int i = 5; i <= 8; i++) {
                        releaseActor(i);
                    }
                    for (int i = 1; i <= 4; i++) {
                        unitStats[i][1] = 0;
                    }
                    panels[activePanel].deactivate();
                    activePanel = 0;
                    panels[activePanel].activate();
                    scrollOffset = savedScroll;
                    visibleRows = 5;
                    break;
                case 8:
                case 9:
                    updateSaveMenu();
                    break;
                case 12:
                    if ((buttonState[1] & 0x220000) == 0 && !menuWindow.getElement(3).isReleased()) {
                        updateMenu();
                        break;
                    }
                    setParam(1, 12, 1);
                    releaseActor(6);
                    releaseActor(7);
                    unitStats[2][1] = 0;
                    unitStats[3][1] = 0;
                    state[2] = 7;
                    cursors[2][0] = 0;
                    clearOverlay(36);
                    // Leaving the config screen writes the first 24 bytes of configBytes through
                    // saveData(1, ...).
                    storeRecord(1, configBytes, 0, 24);
                    dirtyFlags |= 4095;
                    panels[activePanel].deactivate();
                    activePanel = 1;
                    panels[activePanel].activate();
                    break;
                case 13:
                    updateRecordMenu();
                    break;
                case 14:
                    switch (state[3]) {
                        case 0:
                            if (buttonState[0] == 0) {
                                int touched;
                                for (touched = 0; touched < panels[activePanel].size()
                                        && !panels[activePanel].getElement(touched).isPressed(); touched++) {}
                                if (touched < panels[activePanel].size()) {
                                    panels[activePanel].setSelected(cursors[2][0], false);
                                    cursors[2][0] = (short) (byte) touched;
                                    panels[activePanel].setSelected(cursors[2][0], true);
                                    cursors[3][0] = 0;
                                    cursors[3][2] = (short) rowCounts[cursors[2][0]];
                                    cursors[3][1] = 0;
                                    cursors[3][3] = (short) columnCounts[cursors[2][0]][cursors[3][0]];
                                    dirtyFlags |= 4095;
                                }
                            }
                            if ((buttonState[1] & 0x220000) == 0 && !menuWindow.getElement(3).isReleased()) {
                                if ((buttonState[1] & 0x10020) == 0 && !panels[activePanel].getElement(cursors[2][0]).isReleased()) {
                                    if ((buttonState[1] & 0x1004) == 0 && !menuWindow.getElement(5).isReleased()) {
                                        if ((buttonState[1] & 0x8100) == 0 && !menuWindow.getElement(6).isReleased()) {
                                            // Movement here reads buttonState[1] alone. 0x2010 and
                                            // 0x4040 together make up 0x6050; 0x2010 steps the
                                            // column back and 0x4040 steps it forward.
                                            if ((buttonState[1] & 0x2010) == 0 && !panels[4].getElement(0).isPressed()) {
                                                if ((buttonState[1] & 0x4040) == 0 && !panels[4].getElement(1).isPressed()) {
                                                    break menu;
                                                }
                                                setParam(1, 13, 1);
                                                onMessage(" m_bySelectCursor[ 3 ][ CURSOR_PARAM_HORZ ] " + (int) cursors[3][1]
                                                        + " m_bySelectCursor[ 3 ][ MAX ] " + (int) cursors[3][3]);
                                                // Moving past the last column goes to column 0 of
                                                // the next row, wrapping to row 0 after the last
                                                // row. cursors[3][3] is reloaded from columnCounts
                                                // for the new row, and cursors[3][2] must be nonzero
                                                // for the modulo.
                                                cursors[3][1]++;
                                                if (cursors[3][1] >= cursors[3][3]) {
                                                    onMessage((int) cursors[3][0] + " " + (int) cursors[3][2]);
                                                    cursors[3][0] = (short) (byte) ((cursors[3][0] + 1) % cursors[3][2]);
                                                    cursors[3][1] = 0;
                                                    cursors[3][3] = (short) columnCounts[cursors[2][0]][cursors[3][0]];
                                                }
                                                dirtyFlags |= 4095;
                                                break menu;
                                            }
                                            setParam(1, 13, 1);
                                            cursors[3][1]--;
                                            // Moving before column 0 goes to the last column of
                                            // the previous row, wrapping to the last row.
                                            if (cursors[3][1] < 0) {
                                                cursors[3][0]--;
                                                if (cursors[3][0] < 0) {
                                                    cursors[3][0] = (short) (byte) (cursors[3][2] - 1);
                                                }
                                                cursors[3][3] = (short) columnCounts[cursors[2][0]][cursors[3][0]];
                                                cursors[3][1] = (short) (byte) (cursors[3][3] - 1);
                                            }
                                            dirtyFlags |= 4095;
                                            break menu;
                                        }
                                        setParam(1, 13, 1);
                                        panels[activePanel].setSelected(cursors[2][0], false);
                                        // Three tabs. Changing tab resets the row and column and
                                        // loads the row count from rowCounts.
                                        cursors[2][0] = (short) (byte) ((cursors[2][0] + 1) % 3);
                                        cursors[3][2] = (short) rowCounts[cursors[2][0]];
                                        panels[activePanel].setSelected(cursors[2][0], true);
                                        dirtyFlags |= 4;
                                        cursors[3][0] = 0;
                                        cursors[3][1] = 0;
                                        dirtyFlags |= 4095;
                                        break menu;
                                    }
                                    setParam(1, 13, 1);
                                    panels[activePanel].setSelected(cursors[2][0], false);
                                    if (--cursors[2][0] < 0) {
                                        cursors[2][0] = 2;
                                    }
                                    cursors[3][2] = (short) rowCounts[cursors[2][0]];
                                    panels[activePanel].setSelected(cursors[2][0], true);
                                    dirtyFlags |= 4;
                                    cursors[3][0] = 0;
                                    cursors[3][1] = 0;
                                    dirtyFlags |= 4095;
                                    break menu;
                                }
                                setParam(1, 13, 1);
                                dirtyFlags |= 4095;
                                break menu;
                            }
                            setParam(1, 12, 1);
                            releaseActor(6);
                            unitStats[2][1] = 0;
                            state[2] = 7;
                            cursors[2][0] = 0;
                            panels[activePanel].deactivate();
                            activePanel = 1;
                            panels[activePanel].activate();
                            dirtyFlags |= 4095;
                            cursors[4][1] = 0;
                            cursors[4][3] = 0;
                            panels[4].deactivate();
                            break menu;
                        default:
                            break menu;
                    }
                case 16:
                    if (state[3] == 0) {
                        if (buttonState[0] == 0) {
                            int touched = -1;
                            if (panels[activePanel].getElement(0).isPressed()) {
                                touched = 0;
                            }
                            if (panels[activePanel].getElement(1).isPressed()) {
                                touched = 1;
                            }
                            if (touched >= 0) {
                                panels[activePanel].setSelected(cursors[2][0], false);
                                cursors[2][0] = (short) (byte) touched;
                                panels[activePanel].setSelected(cursors[2][0], true);
                                dirtyFlags |= 4;
                            }
                        }
                        if ((buttonState[1] & 0x220000) == 0 && !menuWindow.getElement(3).isReleased()) {
                            if ((buttonState[1] & 0x10020) == 0 && !panels[activePanel].getElement(cursors[2][0]).isReleased()) {
                                // 0xf154 is 0x1004, 0x8100 and 0x6050 together, so any movement
                                // flips between the two buttons with XOR 1.
                                if ((buttonState[1] & 0xf154) != 0) {
                                    setParam(1, 13, 1);
                                    panels[activePanel].setSelected(cursors[2][0], false);
                                    cursors[2][0] = (short) (byte) (cursors[2][0] ^ 1);
                                    panels[activePanel].setSelected(cursors[2][0], true);
                                    dirtyFlags |= 4;
                                }
                                break;
                            }
                            // Button 1 returns to the options list. Button 0 starts a fade-out and
                            // the countdown below.
                            if (cursors[2][0] == 1) {
                                setParam(1, 12, 1);
                                releaseActor(6);
                                unitStats[2][1] = 0;
                                state[2] = 7;
                                cursors[2][0] = 0;
                                dirtyFlags |= 3;
                                panels[activePanel].deactivate();
                                activePanel = 1;
                                panels[activePanel].activate();
                                break;
                            }
                            setParam(1, 11, 1);
                            state[3] = 1;
                            adjustTimer = 0;
                            setTextLine(1, null);
                            setTextLine(0, null);
                            panels[activePanel].deactivate();
                            menuWindow.getElement(3).reset();
                            setActive(false);
                            break;
                        }
                        setParam(1, 12, 1);
                        releaseActor(6);
                        unitStats[2][1] = 0;
                        state[2] = 7;
                        state[3] = 0;
                        cursors[2][0] = 0;
                        dirtyFlags |= 3;
                        panels[activePanel].deactivate();
                        activePanel = 1;
                        panels[activePanel].activate();
                        break;
                    }
                    // After confirmation, each frame raises adjustTimer, and the reset runs on the
                    // 17th frame. It sets state[0] = 1 and clears state[1..3], releases actors
                    // 4..14, and calls reset2() between setParam(0, -1, 0) and setParam(0, 50, 0).
                    // gold ends at 30.
                    adjustTimer++;
                    if (adjustTimer > 16) {
                        state[0] = 1;
                        state[3] = 1;
                        adjustTimer = 0;
                        for (int i = 1; i < 4; i++) {
                            state[i] = 0;
                        }
                        for (int i = 4; i <= 14; i++) {
                            releaseActor(i);
                        }
                        setParam(0, -1, 0);
                        reset2();
                        gold = 30;
                        setParam(0, 50, 0);
                        dirtyFlags |= 4095;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {}
    }

    /**
     * True when index is below partySize and any of the first partySize - 2 units with a positive
     * column 45 has one of these bits: 4096, 8192, 16384 or 65536 in column 48, or 1, 2, 64 or 128
     * in column 49. index only gates the check; no unit is looked up by it. When partySize is 2 or
     * less the loop runs zero times and the result is false.
     */
    boolean isBlocked(int index) {
        boolean blocked = false;
        if (index < partySize) {
            for (int i = 0; i < partySize - 2; i++) {
                if (unitStats3[i][45] > 0) {
                    if ((unitStats3[i][48] & 4096) != 0) {
                        return true;
                    }
                    if ((unitStats3[i][48] & 16384) != 0) {
                        return true;
                    }
                    if ((unitStats3[i][48] & 65536) != 0) {
                        return true;
                    }
                    if ((unitStats3[i][48] & 8192) != 0) {
                        return true;
                    }
                    if ((unitStats3[i][49] & 1) != 0) {
                        return true;
                    }
                    if ((unitStats3[i][49] & 2) != 0) {
                        return true;
                    }
                    if ((unitStats3[i][49] & 64) != 0) {
                        return true;
                    }
                    if ((unitStats3[i][49] & 128) != 0) {
                        return true;
                    }
                }
            }
        }
        return blocked;
    }

    /**
     * Same scan as isBlocked, but over fewer bits: only 4096, 16384 and 65536 in column 48. Later
     * matches overwrite earlier ones, so the highest matching unit index is returned, or -1. A
     * unit with only bit 8192, or only column-49 bits, makes isBlocked true while this returns -1.
     */
    int findBlockingIndex(int index) {
        int found = -1;
        if (index < partySize) {
            for (int i = 0; i < partySize - 2; i++) {
                if (unitStats3[i][45] > 0) {
                    if ((unitStats3[i][48] & 4096) != 0) {
                        found = i;
                    }
                    if ((unitStats3[i][48] & 16384) != 0) {
                        found = i;
                    }
                    if ((unitStats3[i][48] & 65536) != 0) {
                        found = i;
                    }
                }
            }
        }
        return found;
    }
}
