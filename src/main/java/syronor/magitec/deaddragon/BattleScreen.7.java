package syronor.magitec.deaddragon;

import engine.lib.core.AudioPlayer;
import engine.lib.graphics.BasePanel;
import android.graphics.Point;

class BattleScreen extends BasePanel implements Runnable {
    Point cursorPoint = new Point();
    int menuX_035;
    int humanoidOffsets_036;
    int MenuInitY_039;
    int leaveB_075;
    int screenWidth;
    int screenHeight;
    AudioPlayer inputState;
    short[][] partyStats;
    Page[] panels;
    int activePanel;
    Page menuWindow;
    Point touchPoint = new Point();
    short dirtyFlags = 4095;
    int[] buttonState = new int[4];
    short[] offset = new short[2];
    short[][] unitStats;
    byte[] state;
    short[][] cursors;
    short[] mapDataBuffer_010;
    short mapWidth_011;
    short mapHeight_012;
    byte playerNum_013;
    short[][] objects;
    int[][] unitStats2;
    int[] skillLevels;
    int[][] monsterTable;
    byte pausePageUp_cpy;
    byte pausePageUp;
    byte savedPausePageUp;
    int[][] unitStats3;
    boolean flagO;
    int frame;
    int retryCount;
    int fadeStep;
    int[][] playData;
    int saveCount;
    short[] levelTable2;
    int destX;
    int destY;
    int destScale;
    boolean isLevelup;
    byte[] nurtureSptable;

    /**
     * Returns true only when no filtered object among 1..499 overlaps object 0, and the tile one
     * row below object 0 passes the range test. Object 0 is the one tested, so the loop starts at
     * 1, and objects needs at least 500 rows.
     */
    boolean tryDisembark() {
        int hits;

        hits = 0;
        // An object counts only when [1] is non-negative and not 105, [4] is above zero and [22]
        // is in 0..254. Its box comes from frameRects at the object's [0].
        for (int i = 1; i < 500; i++)
            if ((objects[i][1] >= 0) && (objects[i][4] > 0) && (objects[i][22] >= 0) &&
                (objects[i][22] < 255) && (objects[i][1] != 105) &&
                (hitTest(objects[0][2], objects[0][3], 0, 16, 16, 32, objects[i][2], objects[i][3],
                    partyStats[objects[i][0]][0], partyStats[objects[i][0]][1],
                    partyStats[objects[i][0]][2], partyStats[objects[i][0]][3]))) {
                hits++;
            }
        if (hits == 0) {
            int col, row;

            // The map tile below object 0 must lie in the 112..127 range.
            col = (objects[0][2] + 1) / 16;
            row = (objects[0][3] + 1) / 16 + 1;
            // The bound lets the index reach mapWidth * (mapHeight + 2) - 1, so the buffer is
            // taken to hold two rows beyond mapHeight. Only the low 12 bits of the tile are
            // compared.
            if ((mapWidth_011 * row + col >= 0) && (mapWidth_011 * row + col < mapWidth_011 * (mapHeight_012 + 2)) && ((mapDataBuffer_010[mapWidth_011 * row + col] & 0xFFF) >= 112) && ((mapDataBuffer_010[col + row * mapWidth_011] & 0xFFF) <= 127)) {
                return true;
            }
        }
        return false;
    }

    int getFrameWidth(int index) {
        return unitStats3[index][4];
    }

    int getFrameHeight(int index) {
        return unitStats3[index][5];
    }

    void updateState() {
        switch (state[3]) {
            case 0:
                moveCursor(8, true);
                if (((buttonState[1] & 0x220000) != 0) || menuWindow.getElement(3).isReleased()) {
                    // Leave back to panel 0.
                    setParam(1, 12, 1);
                    // state[2] - 1 is copied into cursors[0][0] before state[2] is cleared.
                    cursors[0][0] = (short)(state[2] - 1);
                    state[2] = 0;
                    state[3] = 0;
                    pausePageUp = savedPausePageUp;
                    pausePageUp_cpy = 5;
                    dirtyFlags |= 4095;
                    cursors[8][1] = 0;
                    panels[activePanel].deactivate();
                    activePanel = 0;
                    panels[activePanel].activate();
                } else if (((buttonState[1] & 0x10020) != 0) || panels[activePanel].getElement(cursors[8][0]).isReleased()) {
                    short n;

                    n = cursors[8][0];
                    setParam(1, 11, 1);
                    state[3] = 1;
                    for (int i = 0; i < 5; i++)
                        if (unitStats2[i][20] != 0)
                            loadResource(13, unitStats2[i][19], unitStats2[i][19]);
                    setTextLine(1, null);
                    setSkillSlot(3, 1, 0, 0, 0, 0, 1, screenWidth - 44 - 216, 120, 216, 155, 0, 0, 0, 0);
                    setSkillSlot(4, 1, 0, 0, 0, 0, 1, screenWidth - 35 - 294, 42, 294, 52, 0, 0, 0, 0);
                    cursors[2][0] = 0;
                    pausePageUp = 0;
                    pausePageUp_cpy = 3;
                    dirtyFlags |= 4095;
                    panels[activePanel].clear();
                    n = cursors[8][0];
                    // While panels 2 and 3 are up, stats 4..9 of unit n hold their base values.
                    // Each bonus from skillLevels offsets 0..5 is taken off here. Every path back
                    // to panel 0 or to another unit must add the same amounts back for the same n
                    // before cursors[8][0] changes.
                    for (int i = 4; i <= 9; i++)
                        unitStats2[n][i] -= skillLevels[n * 13 + i - 4];
                    // Build panel 2 with six entries in two columns.
                    activePanel = 2;
                    cursors[2][2] = 6;
                    panels[activePanel].setButtonCount(cursors[2][2]);
                    panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                    panels[activePanel].setOffset(menuX_035, humanoidOffsets_036, offset[0], offset[1]);
                    // Entries run down two columns of three, with i / 3 picking the column and i %
                    // 3 the row. Example: i = 4 sits at x 262, y 210.
                    for (int i = 0; i < cursors[2][2]; i++)
                        panels[activePanel].addButton(1, (i / 3) * 196 + 66, (i % 3) * 52 + 158, 176, 42);
                    // Entries 5 and 6 of menuWindow switch units. They are only activated with
                    // more than one player, and the exit path resets them under the same test.
                    if (playerNum_013 > 1) {
                        menuWindow.getElement(5).activate();
                        menuWindow.getElement(6).activate();
                    }
                }
                break;

            case 1:
                // Cancel from panel 2 ends on panel 0 with state[3] = 0, the same end state as
                // leaving from state 0. Actors 5..8 and unitStats rows 1..3 are released first.
                if (((buttonState[1] & 0x220000) != 0) || menuWindow.getElement(3).isReleased()) {
                    short n;

                    setParam(1, 12, 1);
                    n = cursors[8][0];
                    // The bonus is added back before leaving, and each stat is capped at 999.
                    // Example: a base of 995 with a bonus of 8 ends at 999.
                    for (int i = 4; i <= 9; i++) {
                        unitStats2[n][i] += skillLevels[n * 13 + i - 4];
                        if (unitStats2[n][i] >= 999)
                            unitStats2[n][i] = 999;
                    }
                    releaseActor(5);
                    releaseActor(6);
                    releaseActor(7);
                    releaseActor(8);
                    unitStats[1][1] = 0;
                    unitStats[2][1] = 0;
                    unitStats[3][1] = 0;
                    setTextLine(1, null);
                    panels[activePanel].deactivate();
                    activePanel = 1;
                    panels[activePanel].activate();
                    dirtyFlags |= 0xFFF;
                    setParam(1, 12, 1);
                    cursors[0][0] = (short)(state[2] - 1);
                    state[2] = 0;
                    state[3] = 0;
                    pausePageUp = savedPausePageUp;
                    pausePageUp_cpy = 5;
                    dirtyFlags |= 4095;
                    cursors[8][1] = 0;
                    panels[activePanel].deactivate();
                    activePanel = 0;
                    panels[activePanel].activate();
                    if (playerNum_013 > 1) {
                        menuWindow.getElement(5).reset();
                        menuWindow.getElement(6).reset();
                    }
                }
                int menuIdx;

                // Starting at the element count means no element was touched. The scan for a
                // pressed element only runs while buttonState[0] is zero.
                menuIdx = panels[activePanel].size();
                if (buttonState[0] == 0)
                    for (menuIdx = 0; (menuIdx < panels[activePanel].size()) && (!panels[activePanel].getElement(menuIdx).isPressed()); menuIdx++);
                if ((((buttonState[1] | buttonState[2]) & 0x1004) != 0) || menuWindow.getElement(5).isReleased()) {
                    short n;

                    n = cursors[8][0];
                    // The bonus goes back on the old unit before moveCursor changes cursors[8][0].
                    // It is then taken off the newly selected unit, which keeps the base-value
                    // rule above.
                    for (int i = 4; i <= 9; i++)
                        unitStats2[n][i] += skillLevels[n * 13 + i - 4];
                    moveCursor(8, true);
                    dirtyFlags |= 4095;
                    n = cursors[8][0];
                    for (int i = 4; i <= 9; i++)
                        unitStats2[n][i] -= skillLevels[n * 13 + i - 4];
                } else if ((((buttonState[1] | buttonState[2]) & 0x8100) != 0) || menuWindow.getElement(6).isReleased()) {
                    short n;

                    // This is the same swap as the branch above, and both branches make the same
                    // moveCursor call.
                    n = cursors[8][0];
                    for (int i = 4; i <= 9; i++)
                        unitStats2[n][i] += skillLevels[n * 13 + i - 4];
                    moveCursor(8, true);
                    dirtyFlags |= 4095;
                    n = cursors[8][0];
                    for (int i = 4; i <= 9; i++)
                        unitStats2[n][i] -= skillLevels[n * 13 + i - 4];
                } else if ((menuIdx < panels[activePanel].size()) && (cursors[2][0] != menuIdx)) {
                    // Move the selection to the touched entry.
                    setParam(1, 13, 1);
                    panels[activePanel].setSelected(cursors[2][0], false);
                    // menuIdx is below the element count of 6 here, so the byte cast keeps its
                    // value.
                    cursors[2][0] = (byte)menuIdx;
                    panels[activePanel].setSelected(cursors[2][0], true);
                    dirtyFlags |= 4095;
                } else if (((buttonState[1] & 0x10020) != 0) || ((panels[activePanel].size() > 0) && (panels[activePanel].getElement(cursors[2][0]).isPressed()))) {
                    short slotId;
                    int value;

                    slotId = cursors[8][0];
                    // Each slot owns 13 entries of skillLevels. Offsets 0..5 are the bonuses for
                    // stats 4..9, offsets 6..11 are the levels of the six entries, and offset 12
                    // is the spendable points. The next level costs monsterTable[current
                    // level][entry], so levels below 99 need rows 0..98. A failed check breaks out
                    // of the switch with nothing changed, staying in state 1.
                    value = skillLevels[slotId * 13 + 6 + cursors[2][0]];
                    // Needs enough points for the next level and a level below 99.
                    if ((skillLevels[slotId * 13 + 12] < monsterTable[value][cursors[2][0]]) || (skillLevels[slotId * 13 + 6 + cursors[2][0]] >= 99))
                        break;
                    setSkillSlot(5, 1, 0, 0, 0, 0, 1, 16, 60, 208, 80, 0, 0, 0, 0);
                    // The second button starts selected, and state 2 treats selection 1 as going
                    // back. A plain confirm right away therefore spends nothing.
                    cursors[3][0] = 1;
                    state[3] = 2;
                    dirtyFlags |= 4095;
                    setTextLine(1, null);
                    panels[activePanel].clear();
                    // Build panel 3 with two buttons.
                    activePanel = 3;
                    panels[activePanel].setButtonCount(2);
                    panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                    panels[activePanel].setOffset(menuX_035, humanoidOffsets_036, 0, 0);
                    // Both buttons are 106 wide and start at screenWidth / 2 - 118 and screenWidth
                    // / 2 + 13. With a width of 480 they start at x 122 and 253.
                    panels[activePanel].addButton(1, screenWidth / 2 - 136 + 18, 178, 106, 40);
                    panels[activePanel].addButton(1, screenWidth / 2 - 136 + 149, 178, 106, 40);
                }
                break;

            case 2:
                if (buttonState[0] == 0) {
                    int itemIdx;

                    itemIdx = 0;
                    while ((itemIdx < panels[activePanel].size()) && (!panels[activePanel].getElement(itemIdx).isPressed()))
                        itemIdx++;
                    if (itemIdx < panels[activePanel].size()) {
                        panels[activePanel].setSelected(cursors[3][0], false);
                        cursors[3][0] = (byte)itemIdx;
                        panels[activePanel].setSelected(cursors[3][0], true);
                        dirtyFlags |= 4095;
                    }
                }
                // 0x230020 covers both the cancel bits (0x220000) and the confirm bits (0x10020),
                // so this branch runs for either one. The inner checks tell them apart.
                if (((buttonState[1] & 0x230020) != 0) || panels[activePanel].getElement(cursors[3][0]).isReleased() || menuWindow.getElement(3).isReleased()) {
                    // Selection 1 always goes back, even on confirm. Selection 0 goes back on
                    // cancel and raises the level otherwise.
                    if (cursors[3][0] != 1) {
                        if (((buttonState[1] & 0x220000) != 0) || menuWindow.getElement(3).isReleased()) {
                            setParam(1, 12, 1);
                            releaseActor(9);
                            unitStats[5][1] = 0;
                            state[3] = 1;
                            setTextLine(1, null);
                            dirtyFlags |= 4095;
                            panels[activePanel].deactivate();
                            activePanel = 2;
                            panels[activePanel].activate();
                        } else {
                            short slotId;
                            int value;

                            setParam(1, 31, 1);
                            state[3] = 3;
                            dirtyFlags |= 4095;
                            setTextLine(1, null);
                            releaseActor(9);
                            unitStats[5][1] = 0;
                            setTextLine(1, null);
                            dirtyFlags |= 4095;
                            panels[activePanel].deactivate();
                            activePanel = 2;
                            panels[activePanel].activate();
                            // Start positions for the animation played in state 3.
                            HudElement element = panels[activePanel].getElement(cursors[2][0]);
                            // Both start values come from getOffsetX. Example: offset 66 and width
                            // 176 give destX 134 and destY 146, which state 3 then moves to 196
                            // and 102.
                            destScale = 0;
                            destX = element.getOffsetX() + 68;
                            destY = element.getOffsetX() + element.getWidth() - 96;
                            // Spend the points and raise the selected level.
                            slotId = cursors[8][0];
                            value = skillLevels[slotId * 13 + 6 + cursors[2][0]];
                            // This is the same cost state 1 checked, since nothing in state 2
                            // changes the level or cursors[2][0]. Offset 6 + entry is the level.
                            // Offset 0 + entry is the bonus added back to stat 4 + entry on exit,
                            // so a bonus of 10 becomes 11 and that stat ends one higher after
                            // leaving.
                            skillLevels[slotId * 13 + 12] -= monsterTable[value][cursors[2][0]];
                            skillLevels[slotId * 13 + 6 + cursors[2][0]]++;
                            skillLevels[slotId * 13 + 0 + cursors[2][0]]++;
                            if (cursors[2][0] != 5) {
                                onMessage(" m_nPlayerEp[ " + (slotId * 13 + 6 + cursors[2][0]) + " ] " + skillLevels[slotId * 13 + 6 + cursors[2][0]]);
                                onMessage(" m_bySkillGetLv[ 0 ] " + levelTable2[0]);
                                // The second argument reorders entries 0..4 as 0, 3, 4, 1, 2, so
                                // entry 3 gives 1. Entry 5 goes to the other branch unchanged. The
                                // third argument is the level after the raise.
                                showClassSkills(slotId, cursors[2][0] == 0 ? 0 : cursors[2][0] < 3 ? cursors[2][0] + 2 : cursors[2][0] - 2, skillLevels[cursors[2][0] + (slotId * 13 + 6)]);
                            } else {
                                onMessage(" nurtureSptable[ 0 ] " + nurtureSptable[0]);
                                showClassSkills(slotId, cursors[2][0], skillLevels[slotId * 13 + 6 + cursors[2][0]]);
                            }
                        }
                    } else {
                        setParam(1, 12, 1);
                        releaseActor(9);
                        unitStats[5][1] = 0;
                        state[3] = 1;
                        setTextLine(1, null);
                        dirtyFlags |= 4095;
                        panels[activePanel].deactivate();
                        activePanel = 2;
                        panels[activePanel].activate();
                    }
                }
                break;

            case 3:
                HudElement element = panels[activePanel].getElement(cursors[2][0]);
                // destX steps up by 10 to offsetX + width - 46, and destY steps down by 10 to
                // offsetX + 36. destScale only counts once both are at their limits. With offset
                // 66 and width 176, destX arrives on the 7th call (clamped from 204) and destY on
                // the 5th. destScale passes 15 on the 22nd call, which returns to state 1.
                destX += 10;
                if (destX >= element.getOffsetX() + element.getWidth() - 46)
                    destX = element.getOffsetX() + element.getWidth() - 46;
                destY -= 10;
                if (destY - 36 <= element.getOffsetX())
                    destY = element.getOffsetX() + 36;
                if ((destX >= element.getOffsetX() + element.getWidth() - 46) && (destY - 36 <= element.getOffsetX()))
                    destScale++;
                if (destScale > 15) {
                    destScale = 0;
                    releaseActor(9);
                    unitStats[5][1] = 0;
                    state[3] = 1;
                    isLevelup = false;
                    setTextLine(1, null);
                    dirtyFlags |= 4095;
                    destX = 0;
                }
                break;
        }
    }

    // Replaces matching colours in the playData entries for the given id, then counts the frame.
    void remapPalette(int archiveId, int offset) {
        int n, c;

        // offset picks the replacement set, and each case walks the first 200 playData rows. Cases
        // with a frame test act only while frame is in 0..154 or 0..100. frame grows on every
        // call, including unmatched offsets, so those cases stop applying after 155 or 101 calls
        // unless frame is set back. The other cases apply on every call.
        switch (offset) {
            case 1:
                if ((frame >= 0) && (frame <= 154)) {
                    for (int i = 0; i < 200; i++)
                        if (playData[i][0] == 1) {
                            // The low 24 bits are compared, so the upper byte does not affect the
                            // match. The new value replaces the whole entry with an upper byte of
                            // zero.
                            c = 0xFFFFFF & playData[i][1];
                            n = -1;
                            if (c == 8454143)
                                n = 16777180;
                            else if (c == 40624)
                                n = 16776960;
                            else if (c == 32896)
                                n = 16757760;
                            if (n >= 0)
                                playData[i][1] = n;
                        }
                }
                break;

            case 7:
            case 117:
                if ((frame >= 0) && (frame <= 154)) {
                    for (int i = 0; i < 200; i++)
                        if (playData[i][0] == 1) {
                            c = 0xFFFFFF & playData[i][1];
                            n = -1;
                            if (offset == 7) {
                                if (c == 8454143)
                                    n = 16685697;
                                else if (c == 40624)
                                    n = 13240585;
                                else if (c == 32896)
                                    n = 9964066;
                            }
                            if (offset == 117) {
                                if (c == 8454143)
                                    n = 15785058;
                                else if (c == 40624)
                                    n = 13479452;
                                else if (c == 32896)
                                    n = 11240709;
                            }
                            if (n >= 0)
                                playData[i][1] = n;
                        }
                }
                break;

            case 39:
            case 151:
            case 152:
            case 153:
            case 186:
                for (int i = 0; i < 200; i++)
                    if (playData[i][0] == 2) {
                        // This value is not masked, so an entry only matches when its upper 8 bits
                        // are zero.
                        c = playData[i][1];
                        n = -1;
                        switch (offset) {
                            case 39:
                            case 151:
                                if (c == 5416519)
                                    n = 13240585;
                                break;

                            case 152:
                            case 186:
                                if (c == 5416519)
                                    n = 6653367;
                                break;

                            case 153:
                                if (c == 5416519)
                                    n = 8388863;
                                break;

                            default:
                                break;
                        }
                        if (n >= 0)
                            playData[i][1] = n;
                    }
                break;

            case 52:
            case 53:
            case 147:
            case 185:
            case 187:
                for (int i = 0; i < 200; i++)
                    if (playData[i][0] == 2) {
                        c = playData[i][1];
                        n = -1;
                        if (offset == 52) {
                            if (c == 8454143)
                                n = 16685697;
                            else if (c == 40624)
                                n = 13240585;
                            else if (c == 32896)
                                n = 9964066;
                        }
                        if (offset == 53) {
                            if (c == 8454143)
                                n = 15007694;
                            else if (c == 40624)
                                n = 10943083;
                            else if (c == 32896)
                                n = 6537505;
                        }
                        if (offset == 147) {
                            if (c == 8454143)
                                n = 15785058;
                            else if (c == 40624)
                                n = 13479452;
                            else if (c == 32896)
                                n = 11240709;
                        }
                        if (offset == 185) {
                            if (c == 65535)
                                n = 16777180;
                            else if (c == 40624)
                                n = 16776960;
                            else if (c == 32896)
                                n = 16757760;
                            else if (c == 5416519)
                                n = 16710664;
                        }
                        // 187 only changes 16777180, which is also a value that case 1 and case
                        // 185 write.
                        if ((offset == 187) && (c == 16777180))
                            n = 16777215;
                        if (n >= 0)
                            playData[i][1] = n;
                    }
                break;

            case 118:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
                if ((frame >= 0) && (frame <= 100)) {
                    for (int i = 0; i < 200; i++)
                        if (playData[i][0] == 2) {
                            c = playData[i][1];
                            n = -1;
                            switch (offset) {
                                case 118:
                                case 124:
                                    if (c == 8454143)
                                        n = 12632256;
                                    else if (c == 40624)
                                        n = 8421504;
                                    else if (c == 32896)
                                        n = 0;
                                    break;

                                case 120:
                                    if (c == 8454143)
                                        n = 16685697;
                                    else if (c == 40624)
                                        n = 13240585;
                                    else if (c == 32896)
                                        n = 9964066;
                                    break;

                                case 121:
                                case 122:
                                    if (c == 8454143)
                                        n = 15007694;
                                    else if (c == 40624)
                                        n = 10943083;
                                    else if (c == 32896)
                                        n = 6537505;
                                    break;

                                case 123:
                                case 125:
                                    if (c == 8454143)
                                        n = 8421568;
                                    else if (c == 40624)
                                        n = 8388863;
                                    else if (c == 32896)
                                        n = 4194432;
                                    break;

                                default:
                                    break;
                            }
                            if (n >= 0)
                                playData[i][1] = n;
                        }
                }
                break;

            case 128:
            case 129:
            case 130:
                if ((frame >= 0) && (frame <= 100)) {
                    for (int i = 0; i < 200; i++)
                        if ((playData[i][0] == 0) || (playData[i][0] == 1) || (playData[i][0] == 2)) {
                            c = 0xFFFFFF & playData[i][1];
                            n = -1;
                            switch (offset) {
                                case 128:
                                    if (c == 16763904)
                                        n = 15785058;
                                    else if (c == 16744512)
                                        n = 13479452;
                                    else if (c == 16711680)
                                        n = 11240709;
                                    break;

                                // This case chains the same way across calls: 40624 becomes
                                // 8388863 and then 13479452, and 32896 becomes 4194432 and then
                                // 11240709.
                                case 129:
                                    if (c == 16763904)
                                        n = 8421568;
                                    else if (c == 8388863)
                                        n = 13479452;
                                    else if (c == 4194432)
                                        n = 11240709;
                                    else if (c == 8454143)
                                        n = 8421568;
                                    else if (c == 40624)
                                        n = 8388863;
                                    else if (c == 32896)
                                        n = 4194432;
                                    break;

                                case 130:
                                    // The else-if chain changes an entry at most once per call, so
                                    // values chain across calls. 40624 becomes 8421504 and later
                                    // 13479452, and 32896 becomes 0 and later 11240709. Any entry
                                    // that is already zero also becomes 11240709.
                                    if (c == 16763904)
                                        n = 12632256;
                                    else if (c == 8421504)
                                        n = 13479452;
                                    else if (c == 0)
                                        n = 11240709;
                                    else if (c == 8454143)
                                        n = 12632256;
                                    else if (c == 40624)
                                        n = 8421504;
                                    else if (c == 32896)
                                        n = 0;
                                    break;

                                default:
                                    break;
                            }
                            if (n >= 0)
                                playData[i][1] = n;
                        }
                }
                break;

            case 134:
            case 135:
            case 136:
                if ((frame >= 0) && (frame <= 100)) {
                    for (int i = 0; i < 200; i++)
                        if (playData[i][0] == 2) {
                            c = playData[i][1];
                            n = -1;
                            switch (offset) {
                                case 134:
                                    if (c == 65535)
                                        n = 16685697;
                                    else if (c == 40624)
                                        n = 13240585;
                                    else if (c == 32896)
                                        n = 9964066;
                                    else if (c == 5416519)
                                        n = 13240585;
                                    break;

                                case 135:
                                    if (c == 65535)
                                        n = 8421568;
                                    else if (c == 40624)
                                        n = 8388863;
                                    else if (c == 32896)
                                        n = 4194432;
                                    else if (c == 5416519)
                                        n = 8388863;
                                    break;

                                case 136:
                                    if (c == 5416519)
                                        n = 6653367;
                                    break;

                                default:
                                    break;
                            }
                            if (n >= 0)
                                playData[i][1] = n;
                        }
                }
                break;

            case 139:
            case 182:
            case 183:
                for (int i = 0; i < 200; i++)
                    if ((playData[i][0] == 2) || (playData[i][0] == 1)) {
                        c = 0xFFFFFF & playData[i][1];
                        n = -1;
                        if (offset == 182) {
                            if (c == 16763904)
                                n = 14090239;
                            else if (c == 16744512)
                                n = 6860010;
                            else if (c == 16711680)
                                n = 6654687;
                        }
                        if ((offset == 183) || (offset == 139)) {
                            if (c == 16763904)
                                n = 15785058;
                            else if (c == 16744512)
                                n = 13479452;
                            else if (c == 16711680)
                                n = 11240709;
                        }
                        if (n >= 0)
                            playData[i][1] = n;
                    }
                break;

            default:
                break;
        }
        frame++;
    }
}
