package syronor.magitec.deaddragon;
import android.graphics.Point;
import engine.lib.graphics.Font;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite2;
import engine.lib.graphics.Sprite;
import engine.lib.core.AudioPlayer;
import java.util.Calendar;
import java.util.Random;

class BattleScreen extends BasePanel implements Runnable {
    int offsetX;
    int offsetY;
    int scrollX;
    int baseY;
    AudioPlayer canvas;
    boolean battleRunning;
    boolean keyHeld;
    boolean isLocked;
    int screenHeight;
    Point touchPoint = new Point();
    boolean loading = false;
    boolean skipRequested = false;
    short dirtyFlags = 4095;
    Calendar calendar = Calendar.getInstance();
    Random random = new Random();
    short lastTarget = -1;
    Font[] fonts = new Font[4];
    String[] messages = new String[2];
    int activeSlot = 0;
    short effectTimer = 0;
    Sprite2[] images = new Sprite2[20];
    Sprite[] graphics = new Sprite[20];
    Sprite2[] images2;
    Sprite2[] sprites;
    byte[] configBytes;
    short[][] cursors;
    boolean needsRedraw;
    byte[] flagBits;
    short[] variables;
    byte partySize;
    int[][] characterData;
    short selectedCommand;
    String errorMessage;
    boolean errorShown;
    byte actionStep;
    byte turnCount;
    byte activeIndex;
    short[][][] actionTable;
    boolean battleLost;
    boolean resetStay;
    boolean commandChosen;
    byte encounterType;
    int[][] unitStats3;
    String[] unitNames;
    int[][] actionTable2;
    short battleFlags2;
    short selectedTarget;
    int[][] positionGrid;
    int[][] targetLists;
    int[] actionOrder;
    short[][][] slotTable;
    byte[] stateBytes;
    boolean inputBlocked;
    int[] stayNumbers;
    int[] ruinPosX;
    int[] ruinPosY;
    boolean ruinMode;
    int abortCode;
    int targetIndex;
    int[] ruinParams;
    int ruinLevel;
    int ruinPartyCount;

    void setRuinMode() {
        // step is reported in the error message to show where the setup failed
        int step = 0;
        try {
            int currentFile = unitStats3[activeIndex][50];
            int[] ruinNum = new int[3];
            if (hasFlag(1465)) {
                ruinLevel = 3;
            } else {
                ruinLevel = 0;
            }
            ruinMode = true;
            for (int n = 0; n < 3; n++) {
                ruinParams[n] = unitStats3[n][50];
            }
            step = 1;
            // Motion base is type * 2, one less from type 3 up: type 1 gives 2 and type 4 gives 7.
            // Type 3 is forced to 9 below.
            int motion = unitStats3[targetIndex][35] * 2;
            if (unitStats3[targetIndex][35] >= 3) {
                motion--;
            }
            // The last two rows are cleared with file -1 so copyActor can fill them as clones.
            for (int n = partySize - 2; n < partySize; n++) {
                for (int k = 0; k < 68; k++) {
                    unitStats3[n][k] = 0;
                }
                unitStats3[n][50] = -1;
            }
            step = 2;
            // A pending action of kind 5 gets its item back before every action is cleared to -1.
            for (int n = 0; n < partySize - 2; n++) {
                if (actionTable2[n][0] == 5) {
                    addItem(actionTable2[n][1], 1);
                }
                actionTable2[n][0] = -1;
            }
            step = 3;
            for (int n = 0; n < partySize - 2; n++) {
                onMessage(" ruinNowActCharNo " + targetIndex);
                if (targetIndex != n) {
                    sprites[unitStats3[n][35]].setAlpha(128);
                    sprites[unitStats3[n][35] + 5].setAlpha(128);
                }
            }
            step = 4;
            if (unitStats3[targetIndex][35] == 3) {
                motion = 9;
            }
            int order = 0;
            step = 5;
            // Only the first three rows are walked. Each member other than the ruin actor takes
            // the next order, motion order + motion and, while motion < 9, file order * 2 (0 or
            // 2). The ruin actor gets file 1 below.
            for (int n = 0; n < 3; n++) {
                onMessage(" ruinNowActCharNo " + targetIndex + " i " + n);
                if (targetIndex != n) {
                    onMessage(" n " + n);
                    onMessage(" m_nBattleParam[ " + n + " ][ BATTLE_PARAM_FILE ] " + unitStats3[n][50]);
                    setActorMotion(n, order + motion);
                    if (characterData[n][20] != 0) {
                        swapUnit(n, partySize - 2 + order);
                        // Clone positions read ruinPosX and ruinPosY at order + 1, so both need at
                        // least three entries.
                        unitStats3[partySize - 2 + order][41] = ruinPosX[order + 1];
                        unitStats3[partySize - 2 + order][42] = ruinPosY[order + 1];
                    }
                    onMessage(" RuinModeSet j " + order);
                    if (motion < 9) {
                        unitStats3[n][50] = order * 2;
                    } else {
                        unitStats3[n][50] = -1;
                    }
                    onMessage(" m_nBattleParam[ " + n + " ][ BATTLE_PARAM_FILE ] " + unitStats3[n][50]);
                    order++;
                    // For type 0 without flag 881, only the first companion keeps a file slot;
                    // later ones get -1.
                    if (unitStats3[targetIndex][35] == 0 && !hasFlag(881)) {
                        motion = 9;
                    }
                }
            }
            step = 6;
            unitStats3[targetIndex][50] = 1;
            // ruinNum maps a file slot (0 to 2) to the member holding it; a slot no member holds
            // keeps the initial 0, not -1.
            for (int slot = 0; slot < 3; slot++) {
                for (int n = 0; n < 3; n++) {
                    if (unitStats3[n][50] == slot) {
                        ruinNum[slot] = -1;
                        ruinNum[slot] = n;
                        onMessage(" ruinNum[ " + slot + " ] " + ruinNum[slot]);
                    }
                }
            }
            step = 7;
            // Motion 9 or more drops companions. A type 3 actor takes slot 0 and blanks everyone
            // else. Otherwise only the member in slot 2 is blanked, and only when its index is
            // above 0.
            if (motion >= 9) {
                if (unitStats3[targetIndex][35] == 3) {
                    unitStats3[targetIndex][50] = 0;
                    setActorMotion(targetIndex, 6);
                    onMessage("m >= 9 ruinNum[ 0 ] " + ruinNum[0]);
                    for (int n = 0; n < partySize - 2; n++) {
                        onMessage(" ruinNowActCharNo " + targetIndex);
                        if (targetIndex != n) {
                            unitStats3[n][45] = 0;
                            unitNames[n] = "";
                            unitStats3[n][35] = 100;
                            unitStats3[n][54] = -1;
                            unitStats3[n][50] = -1;
                        }
                    }
                }
                step = 8;
                int last = ruinNum[2];
                onMessage("m >= 9 ruinNum[ 2 ] " + ruinNum[2]);
                if (unitStats3[targetIndex][35] != 3 && last > 0) {
                    unitStats3[last][45] = 0;
                    unitNames[last] = "";
                    unitStats3[last][35] = 100;
                    unitStats3[last][54] = -1;
                    unitStats3[last][50] = -1;
                }
            }
            step = 9;
            // Types 0 and 3 are remapped to 5 and 12 before resources load. ruinPartyCount is how
            // many members take turns while ruin mode is on.
            if (unitStats3[targetIndex][35] == 0) {
                unitStats3[targetIndex][35] = 5;
            }
            if (unitStats3[targetIndex][35] == 3) {
                unitStats3[targetIndex][35] = 12;
            }
            step = 10;
            onMessage(" m_nBattleParam[ ruinNowActCharNo ][ BATTLE_PARAM_TEX_ID ] " + unitStats3[targetIndex][35]);
            switch (unitStats3[targetIndex][35]) {
                case 1:
                    loadResource(9, 14, 0);
                    loadResource(9, 15, 0);
                    loadResource(9, 16, 0);
                    ruinPartyCount = 3;
                    break;
                case 2:
                    loadResource(9, 17, 0);
                    loadResource(9, 18, 0);
                    loadResource(9, 19, 0);
                    loadResource(9, 20, 0);
                    loadResource(9, 21, 0);
                    ruinPartyCount = 3;
                    break;
                case 4:
                    loadResource(9, 24, 0);
                    loadResource(9, 25, 0);
                    loadResource(9, 26, 0);
                    ruinPartyCount = 3;
                    break;
                case 5:
                    if (hasFlag(881)) {
                        loadResource(9, 10, 0);
                    }
                    loadResource(9, 11, 0);
                    loadResource(9, 12, 0);
                    loadResource(9, 13, 0);
                    ruinPartyCount = 2;
                    if (hasFlag(881)) {
                        loadResource(9, 10, 0);
                        ruinPartyCount = 3;
                    }
                    break;
                case 12:
                    loadResource(9, 22, 0);
                    loadResource(9, 23, 0);
                    ruinPartyCount = 1;
                    break;
                default:
                    break;
            }
            step = 11;
            // Type 12 lets the ruin actor act first; every other type starts with the member in
            // slot 0.
            if (unitStats3[targetIndex][35] != 12) {
                activeIndex = (byte) ruinNum[0];
            } else {
                activeIndex = (byte) targetIndex;
            }
            loadResource(7, 0, 40);
            layoutPositions();
            dirtyFlags |= 0x1000;
            abortCode = 3;
            if (!hasFlag(1465)) {
                unitStats3[0][47] = 0;
            }
            if (unitStats3[targetIndex][35] == 5 || unitStats3[targetIndex][35] == 12) {
                setAction(targetIndex, 24);
            }
            if (unitStats3[targetIndex][35] != 12) {
                int first = ruinNum[0];
                onMessage(" ruinNum[ 0 ] " + ruinNum[0]);
                if (first >= 0) {
                    setAction(first, 24);
                }
                if (unitStats3[targetIndex][35] != 5 || hasFlag(881)) {
                    int last = ruinNum[2];
                    onMessage(" ruinNum[ 2 ] " + ruinNum[2]);
                    if (last >= 0) {
                        setAction(last, 24);
                    }
                }
            }
            // Members left with file -1 are laid out diagonally from (offsetX + 262, 195):
            // position 1 sits 36 px right and 20 px down, position 2 sits 72 and 40. Any beyond 2
            // get file -2 instead.
            int position = 1;
            for (int n = 0; n < partySize; n++) {
                onMessage(unitNames[n] + " : m_nBattleParam[ " + n + " ][ BATTLE_PARAM_FILE ] = " + unitStats3[n][50]);
                if (n == targetIndex) {
                    unitStats3[n][41] = scrollX + 262 + 0 + unitStats3[n][43] / 2 - 6;
                    unitStats3[n][42] = 195 - unitStats3[n][44];
                } else if (unitStats3[n][50] == -1) {
                    if (position > 2) {
                        unitStats3[n][50] = -2;
                    } else {
                        unitStats3[n][41] = scrollX + 262 + position * 36 + unitStats3[n][43] / 2 - 6;
                        unitStats3[n][42] = position * 20 + 195 - unitStats3[n][44];
                    }
                    // For type 12, only the last two rows advance the position, so earlier members
                    // with file -1 all share position 1.
                    if (unitStats3[targetIndex][35] != 12) {
                        position++;
                    } else if (n >= partySize - 2) {
                        position++;
                    }
                }
            }
        } catch (Exception e) {
            // Only the first failure is kept for display; step names the stage that threw.
            if (!errorShown) {
                errorMessage = "RuinModeSet Err" + step + " err" + e;
                errorShown = true;
            }
            onMessage("RuinModeSet Err" + step + " err" + e);
        }
    }

    // Tests one bit of the packed flag array.
    boolean hasFlag(int flag) {
        // Flag 1465 reads byte 183, bit 1, because 1465 = 183 * 8 + 1.
        return (flagBits[flag >> 3] & 1 << (flag & 7)) != 0;
    }

    int getStatValue(int index) {
        return variables[index];
    }

    boolean canUseSkill() {
        // The flag checked is 1460 plus the active member's type, so type 2 reads flag 1462. Once
        // ruin mode is on, this is false.
        return !ruinMode && hasFlag(unitStats3[activeIndex][35] + 1460);
    }

    void queuePendingSound(int duration) {
        // Nothing happens unless configuration byte 3 is 1.
        if (configBytes[3] == 1) {
            // State 4 is set only when no effect is running. A call during a running effect just
            // restarts the timer.
            if (effectTimer <= 0) {
                canvas.setActive(4, true);
            }
            effectTimer = (short) duration;
        }
    }

    boolean isSlotTableEmpty() {
        for (int group = 0; group < 17; group++) {
            for (int slot = 0; slot < 64; slot++) {
                // The table is empty only if the first entry of all 17 × 64 slots is -1.
                if (slotTable[group][slot][0] != -1) {
                    return false;
                }
            }
        }
        return true;
    }

    void copyAnimTable() {
        for (int row = 0; row < 14; row++) {
            for (int col = 0; col < 5; col++) {
                // All 14 × 5 entries of table 0 are copied over table 1.
                actionTable[1][row][col] = actionTable[0][row][col];
            }
        }
    }

    void releaseFont(int index) {
        // The null check makes repeated release harmless, and a redraw is requested only when
        // something was freed.
        if (images2[index] != null) {
            images2[index].dispose();
            images2[index] = null;
            needsRedraw = true;
        }
    }

    void startNextTurn() {
        int downCount = 0;
        // The last two rows hold clones and are not counted. A member counts as down when value 45
        // is 0 or less or bit 2 of value 48 is set.
        for (int n = 0; n < partySize - 2; n++) {
            if (unitStats3[n][45] <= 0) {
                downCount++;
            } else if ((unitStats3[n][48] & 2) != 0) {
                downCount++;
            }
        }
        // When every counted member is down, the battle ends as lost and the turn is not set up.
        if (downCount >= partySize - 2) {
            stateBytes[0] = 1;
            stateBytes[1] = 0;
            stateBytes[2] = 0;
            setTextLine(0, null);
            battleRunning = false;
            battleLost = true;
        } else {
            battleFlags2 = 0;
            commandChosen = false;
            turnCount++;
            byte actor = this.activeIndex;
            // Only the active actor's order and queue are cleared; other actors keep theirs.
            actionOrder[actor] = -1;
            for (int n = 0; n < 20; n++) {
                targetLists[actor][n] = -1;
            }
            selectedTarget = -1;
            for (int row = 0; row < 20; row++) {
                for (int col = 0; col < 20; col++) {
                    positionGrid[row][col] = -1;
                }
            }
            for (int n = 0; n < 20; n++) {
                stayNumbers[n] = -1;
                onMessage("---------- 13.\u30ed\u30fc\u30c6\u30f3\u30b7\u30e7\u30f3\uff1arawStayNo[ " + n + " ] = " + stayNumbers[n]);
            }
            stateBytes[1] = 0;
            stateBytes[2] = 0;
            stateBytes[3] = 0;
            actionStep = 0;
            cursors[0][0] = 0;
            encounterType = 0;
            // Group 1 slots 0 to 14 are reset except 11, and only when every slot in the table is
            // empty.
            if (isSlotTableEmpty() && isSlotRestoreAllowed()) {
                for (int n = 0; n < 15; n++) {
                    if (n != 11) {
                        clearSlot(1, n);
                    }
                }
                selectedCommand = -1;
            }
            dirtyFlags |= 0x1000;
        }
    }

    void releaseActor(int index) {
        // Only the image is checked, so a present image must always have its sprite set.
        if (images[index] != null) {
            images[index].dispose();
            images[index] = null;
            graphics[index].dispose();
            graphics[index] = null;
            needsRedraw = true;
        }
    }

    void advanceTurn() {
        dirtyFlags |= 0x1000;
        cursors[1][0] = 0;
        setTextLine(0, null);
        for (byte n = 0; n < partySize - 2; n++) {
            // Members still above 0 in value 45 move from action 1 to action 2.
            if (unitStats3[n][45] > 0 && actionTable2[n][0] == 1) {
                setAction(n, 2);
            }
        }
        releaseActor(6);
        releaseActor(7);
        releaseActor(8);
        if (resetStay) {
            stayNumbers[activeIndex] = 0;
        }
        if (stateBytes[0] == 2) {
            stateBytes[0] = 1;
            onMessage(" m_byNowActCharNo " + (int) activeIndex + " m_nBattleParam[  ][ BATTLE_PARAM_FILE ] " + unitStats3[activeIndex][50]);
            // The next actor is the one whose file order is one higher. A file of -1 gives order
            // 0.
            byte nextOrder = (byte) ((byte) unitStats3[activeIndex][50] + 1);
            int memberCount;
            if (!ruinMode) {
                memberCount = partySize - 2;
            } else {
                memberCount = ruinPartyCount;
            }
            onMessage(" \u6b21\u306e\u30ad\u30e3\u30e9\u30af\u30bf\u30fc\u30ca\u30f3\u30d0\u30fc " + (int) nextOrder
                    + " party\u306b\u53c2\u52a0\u3057\u3066\u3044\u308b\u4eba\u6570 " + memberCount);
            // Running past the member count sets activeIndex to partySize, one beyond the last
            // row. So does a failed lookup. For type 5 without flag 881, ruinPartyCount is 2, so
            // the actor with file 1 ends the round.
            if (nextOrder < memberCount) {
                activeIndex = (byte) findIndexByCode(nextOrder, 0);
                if (activeIndex <= -1) {
                    activeIndex = partySize;
                }
            } else if (nextOrder >= memberCount) {
                activeIndex = partySize;
            }
            onMessage(" m_byNowActCharNo2 " + (int) activeIndex);
            stateBytes[1] = 0;
        }
        stateBytes[2] = 0;
        stateBytes[3] = 0;
        // Adds bits 0 and 2 to the 0x1000 bit already set above.
        dirtyFlags |= 0x1005;
        actionStep = 0;
        needsRedraw = true;
    }
}
