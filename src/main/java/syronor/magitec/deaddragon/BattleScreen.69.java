package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

/**
 * Rows 0..partySize-3 of unitStats3 are scanned as one side and rows partySize..19 as the other.
 * Column 45 above zero is the eligibility test throughout.
 */
class BattleScreen extends BasePanel implements Runnable {
    syronor_Dragon dragon;
    int screenHeight;
    int scale;
    int offsetX;
    int offsetY;
    Sprite backgroundImage;
    boolean needsRedraw;
    Point touchPoint = new Point();
    boolean paused = false;
    boolean paused2;
    byte pendingAction = 0;
    short dirtyFlags = 4095;
    int charOffset;
    byte cursorMode = 0;
    int activeSlot = 0;
    byte actionStep;
    short[][] cursors;
    byte partySize;
    boolean fastMode;
    byte[] actionCodes;
    short[] equipIds;
    byte activeIndex;
    Sprite2 actionSelector;
    byte battleMode;
    int[][] unitStats3;
    short[][] skillTable;
    int[][] actionTable2;
    int[][] targetLists;
    int[][] commandQueue;
    int[][] actionQueue2;
    int[] orderIndex;
    byte[] stateBytes;
    short[] costTable2;
    byte[] actionKind;

    /**
     * Runs actionQueue2 rows whose column 0 is nonzero, in ascending column 7 order. It scans 100
     * rows, so orderIndex needs room for 100.
     */
    void processQueue() {
        int[] order = orderIndex;
        int orderCount = 0;
        for (int i = 0; i < 100; i++) {
            if (actionQueue2[i][0] != 0) {
                order[orderCount] = i;
                orderCount++;
            }
        }
        // sort by column 7, ascending
        for (int i = 0; i < orderCount - 1; i++) {
            for (int j = i + 1; j < orderCount; j++) {
                // Exchange sort, not stable: entries with equal column 7 may run in an order
                // different from their index order.
                if (actionQueue2[order[i]][7] > actionQueue2[order[j]][7]) {
                    int tmp = order[i]; order[i] = order[j]; order[j] = tmp;
                }
            }
        }
        for (int i = 0; i < orderCount; i++) {
            // Column 0 is read again at dispatch time, so a row whose state changed during this
            // pass is judged by its current value.
            if (actionQueue2[order[i]][0] != 0) {
                switch (actionQueue2[order[i]][0]) {
                    case 1:
                        executeActorScript(order[i]);
                        break;
                    case 2:
                        // waiting entry: count down, then run it
                        actionQueue2[order[i]][2]--;
                        // The entry runs in the same pass that its count drops below zero and it
                        // switches to state 1. A count of 0 runs on the first pass, a count of 2
                        // on the third.
                        if (actionQueue2[order[i]][2] < 0) {
                            actionQueue2[order[i]][0] = 1;
                            executeActorScript(order[i]);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    void prepareTurn(int actionSlot) {
        // All 20 target slots are reset to -1, the empty marker that the scans test with >= 0.
        for (int i = 0; i < 20; i++) {
            targetLists[actionSlot][i] = -1;
        }
        stateBytes[0] = 2;
        stateBytes[1] = 0;
        stateBytes[2] = 0;
        stateBytes[3] = 0;
        actionStep = 0;
        // A unit acts only while column 45 is above zero; otherwise the turn passes to the index
        // found from its column 50 code.
        if (unitStats3[actionSlot][45] > 0) {
            executeAction(actionSlot, actionSlot);
        } else {
            onMessage(" m_byNowActCharNo " + activeIndex + " m_nBattleParam[  ][ BATTLE_PARAM_FILE ] " + unitStats3[activeIndex][50]);
            // The byte cast keeps only the low 8 bits of column 50 before adding 1, so 300 becomes
            // 44 and next is 45.
            int next = (byte)unitStats3[activeIndex][50] + 1;
            // A code at or beyond partySize - 2, or no match from findIndexByCode, sets
            // activeIndex to partySize.
            if (next < partySize - 2) {
                activeIndex = (byte) findIndexByCode(next, 0);
                if (activeIndex <= -1) {
                    activeIndex = partySize;
                }
            } else if (next >= partySize - 2) {
                activeIndex = partySize;
            }
        }
    }

    void executeAction(int actionSlot, int actor) {
        randomInRange(0, 99);
        short cmd = (short) equipIds[actor];
        if (this.fastMode) {
            cmd = -1;
        }
        actionTable2[actionSlot][3] = actor;
        targetLists[actor][0] = partySize;
        int extra = 0;
        // Starts at partySize and walks up, wrapping from 20 back to partySize, to the first row
        // with column 45 above zero. For the first 21 steps it also skips rows whose column 50 is
        // 5 or more; after that any live row is accepted. If no row from partySize to 19 has
        // column 45 above zero this loop never ends.
        while (unitStats3[targetLists[actor][0]][45] <= 0 || (
                extra <= 20 && unitStats3[targetLists[actor][0]][50] >= 5)) {
            targetLists[actor][0]++;
            extra++;
            if (targetLists[actor][0] >= 20) {
                targetLists[actor][0] = partySize;
            }
        }
        if (cmd >= 0) {
            // Bit 128 of the actor's column 48, or code 60 while battleMode is not 0, cancels the
            // stored command.
            if ((unitStats3[actor][48] & 128) != 0) {
                cmd = -1;
            } else if (cmd == 60 && this.battleMode != 0) {
                cmd = -1;
            } else {
                buildSkillTable(actor, -1, 2);
                int cmdIdx = 0;
                // A command absent from the first 100 actionCodes after buildSkillTable counts as
                // unavailable.
                while (cmdIdx < 100 && cmd != actionCodes[cmdIdx]) {
                    cmdIdx++;
                }
                if (cmdIdx == 100) {
                    cmd = -1;
                } else {
                    int power = calcStat(actor, cmd);
                    // Codes up to 27 and from 211 are checked against column 46, the rest against
                    // column 47. A balance that would go negative cancels the command; nothing is
                    // deducted here.
                    if (cmd <= 27 || cmd >= 211) {
                        if (unitStats3[actor][46] - power < 0) {
                            cmd = -1;
                        }
                    } else if (unitStats3[actor][47] - power < 0) {
                        cmd = -1;
                    }
                }
            }
        }
        // A command that failed any check becomes the default action and ends the turn at once.
        if (cmd < 0) {
            actionTable2[actor][0] = 0;
            actionTable2[actor][1] = this.getMemberSlot(actor, 0);
            actionTable2[actor][3] = actor;
            onMessage(" m_stBtlAction[ " + actor + " ][ BTL_ACT_BUF_ACTION ] " + actionTable2[actor][0]);
            onMessage(" m_stBtlAction[ " + actor + " ][ BTL_ACT_BUF_CHAR_NO ] " + actionTable2[actor][3]);
            actionTable2[actor][2] = this.getPhaseState(actor);
            buildTurnOrder(0, -1);
            advanceTurn();
        } else {
            switch (cmd) {
                case 28:
                case 29:
                case 32:
                case 34: {
                    // Picks the row with the lowest column 45 as a whole percent of getStat(t),
                    // e.g. 30 of 120 gives 25. Only rows strictly between 0 and the stat qualify,
                    // so the percent stays under 100 and 200 survives only when nothing qualified.
                    // Ties keep the earlier row because the compare is strict.
                    int lowest = 200;
                    for (int t = 0; t < partySize - 2; t++) {
                        if (unitStats3[t][45] > 0 && unitStats3[t][45] < getStat(t) && lowest > unitStats3[t][45] * 100 / getStat(t)) {
                            lowest = unitStats3[t][45] * 100 / getStat(t);
                            targetLists[actor][0] = t;
                        }
                    }
                    // No candidate: fall back to the default action from getMemberSlot and
                    // getPhaseState and end the turn here, skipping the command bookkeeping below.
                    // Phase state 13 either fills a list from skillTable (actor column 50 under 5)
                    // or becomes action 1 aimed at the actor.
                    if (lowest == 200) {
                        actionTable2[actor][0] = 0;
                        actionTable2[actor][1] = this.getMemberSlot(actor, 0);
                        actionTable2[actor][3] = actor;
                        actionTable2[actor][2] = this.getPhaseState(actor);
                        if (actionTable2[actor][2] == 13) {
                            if (unitStats3[actor][50] < 5) {
                                skillTable[9][0] = (short) targetLists[actor][0];
                                targetLists[skillTable[8][0]] = getTargets(actionTable2[actor][2], targetLists[actor][0]);
                            }
                            else {
                                actionTable2[actor][0] = 1;
                                actionTable2[actor][2] = 0;
                                actionTable2[actor][1] = 0;
                                actionTable2[actor][3] = actor;
                                targetLists[actor][0] = actor;
                            }
                        }
                        cursors[1][0] = 0;
                        buildTurnOrder(0, -1);
                        advanceTurn();
                        return;
                    }
                    break;
                }
                case 35:
                case 36:
                case 37:
                case 38: {
                    int t = 0;
                    while (true) {
                        if (t >= partySize - 2) {
                            t = 200;
                            cmd = 0;
                            break;
                        }
                        // Targets the first row in 0..partySize-3 whose column 45 is zero or
                        // below.
                        if (unitStats3[t][45] <= 0) {
                            targetLists[actor][0] = t;
                            break;
                        }
                        t++;
                    }
                    // Same fallback as above when no row matched.
                    if (t == 200) {
                        actionTable2[actor][0] = 0;
                        actionTable2[actor][1] = this.getMemberSlot(actor, 0);
                        actionTable2[actor][3] = actor;
                        actionTable2[actor][2] = this.getPhaseState(actor);
                        cursors[1][0] = 0;
                        if (actionTable2[actor][2] == 13) {
                            if (unitStats3[actor][50] < 5) {
                                skillTable[9][0] = (short) targetLists[actor][0];
                                targetLists[skillTable[8][0]] = this.getTargets(actionTable2[actor][2], targetLists[actor][0]);
                            }
                            else {
                                actionTable2[actor][0] = 1;
                                actionTable2[actor][2] = 0;
                                actionTable2[actor][1] = 0;
                                actionTable2[actor][3] = actor;
                                targetLists[actor][0] = actor;
                            }
                        }
                        buildTurnOrder(0, -1);
                        advanceTurn();
                        return;
                    }
                    break;
                }
                case 39: {
                    int t = 0;
                    while (true) {
                        if (t >= partySize - 2) {
                            t = 200;
                            cmd = 0;
                            break;
                        }
                        // The first row with any of the low 8 bits of column 48 set becomes the
                        // target.
                        if ((unitStats3[t][48] & 255) != 0) {
                            targetLists[actor][0] = t;
                            break;
                        }
                        t++;
                    }
                    // Same fallback as above when no row matched.
                    if (t == 200) {
                        actionTable2[actor][0] = 0;
                        actionTable2[actor][1] = this.getMemberSlot(actor, 0);
                        actionTable2[actor][3] = actor;
                        actionTable2[actor][2] = this.getPhaseState(actor);
                        cursors[1][0] = 0;
                        if (actionTable2[actor][2] == 13) {
                            if (unitStats3[actor][50] < 5) {
                                skillTable[9][0] = (short) targetLists[actor][0];
                                targetLists[skillTable[8][0]] = getTargets(actionTable2[actor][2], targetLists[actor][0]);
                            }
                            else {
                                actionTable2[actor][0] = 1;
                                actionTable2[actor][2] = 0;
                                actionTable2[actor][1] = 0;
                                actionTable2[actor][3] = actor;
                                targetLists[actor][0] = actor;
                            }
                        }
                        buildTurnOrder(0, -1);
                        advanceTurn();
                        return;
                    }
                    break;
                }
                case 46:
                case 48: {
                    // 20480 is 0x5000 and 40960 is 0xA000, two bits of column 48 each. If the
                    // actor has any of them, target the first row in 0..partySize-3 with none;
                    // otherwise, or when every row has one, target the actor. There is no
                    // fallback: the command always goes ahead.
                    int mask = cmd == 46 ? 20480 : 0;
                    if (cmd == 48) {
                        mask = 40960;
                    }
                    int t;
                    if ((unitStats3[actor][48] & mask) != 0) {
                        t = 0;
                        while (true) {
                            if (t >= partySize - 2) {
                                t = 200;
                                break;
                            }
                            if ((unitStats3[t][48] & mask) == 0) {
                                targetLists[actor][0] = t;
                                break;
                            }
                            t++;
                        }
                    } else {
                        targetLists[actor][0] = actor;
                        t = actor;
                    }
                    if (t == 200) {
                        targetLists[actor][0] = actor;
                    }
                    break;
                }
                case 53: {
                    int bestStat = 200;
                    int bestVal = 0;
                    for (int t = 0; t < partySize - 2; t++) {
                        // The strict compare against a start of 0 means only positive column 63
                        // values count, the actor never does, and ties keep the lower row.
                        if (actor != t && unitStats3[t][63] > bestVal) {
                            targetLists[actor][0] = t;
                            bestStat = t;
                            bestVal = unitStats3[t][63];
                        }
                    }
                    // Same fallback as above when no row matched.
                    if (bestStat == 200) {
                        actionTable2[actor][0] = 0;
                        actionTable2[actor][1] = this.getMemberSlot(actor, 0);
                        actionTable2[actor][3] = actor;
                        actionTable2[actor][2] = this.getPhaseState(actor);
                        cursors[1][0] = 0;
                        if (actionTable2[actor][2] == 13) {
                            if (unitStats3[actor][50] < 5) {
                                skillTable[9][0] = (short) targetLists[actor][0];
                                targetLists[skillTable[8][0]] = getTargets(actionTable2[actor][2], targetLists[actor][0]);
                            }
                            else {
                                actionTable2[actor][0] = 1;
                                actionTable2[actor][2] = 0;
                                actionTable2[actor][1] = 0;
                                actionTable2[actor][3] = actor;
                                targetLists[actor][0] = actor;
                            }
                        }
                        buildTurnOrder(0, -1);
                        advanceTurn();
                        return;
                    }
                    break;
                }
                case 58:
                case 59:
                case 188:
                case 189: {
                    int mask = cmd == 46 ? 20480 : 0;
                    if (cmd == 48) {
                        mask = 40960;
                    }
                    // Each command tests one bit of column 49 (1, 2, 4, 8) under the same rule:
                    // first clear row, or the actor.
                    if (cmd == 58) {
                        mask = 1;
                    }
                    if (cmd == 59) {
                        mask = 2;
                    }
                    if (cmd == 188) {
                        mask = 4;
                    }
                    if (cmd == 189) {
                        mask = 8;
                    }
                    int t;
                    if ((unitStats3[actor][49] & mask) != 0) {
                        t = 0;
                        while (true) {
                            if (t >= partySize - 2) {
                                t = 200;
                                break;
                            }
                            if ((unitStats3[t][49] & mask) == 0) {
                                targetLists[actor][0] = t;
                                break;
                            }
                            t++;
                        }
                    } else {
                        targetLists[actor][0] = actor;
                        t = actor;
                    }
                    if (t == 200) {
                        targetLists[actor][0] = actor;
                    }
                    break;
                }
                case 226: {
                    int t = partySize;
                    while (true) {
                        if (t >= 20) {
                            t = 200;
                            cmd = 0;
                            break;
                        }
                        // Requires column 45 above zero and column 27 non-negative with a nonzero
                        // upper 16 bits, i.e. an upper half from 1 to 32767. 0x00010000 qualifies,
                        // 0x0000FFFF does not.
                        if (unitStats3[t][45] > 0 && (unitStats3[t][27] >> 16 & 65535) > 0 && unitStats3[t][27] >= 0) {
                            targetLists[actor][0] = t;
                            break;
                        }
                        t++;
                    }
                    // Same fallback as above when no row matched.
                    if (t == 200) {
                        actionTable2[actor][0] = 0;
                        actionTable2[actor][1] = this.getMemberSlot(actor, 0);
                        actionTable2[actor][3] = actor;
                        actionTable2[actor][2] = this.getPhaseState(actor);
                        cursors[1][0] = 0;
                        if (actionTable2[actor][2] == 13) {
                            if (unitStats3[actor][50] < 5) {
                                skillTable[9][0] = (short) targetLists[actor][0];
                                targetLists[skillTable[8][0]] = this.getTargets(actionTable2[actor][2], targetLists[actor][0]);
                            }
                            else {
                                actionTable2[actor][0] = 1;
                                actionTable2[actor][2] = 0;
                                actionTable2[actor][1] = 0;
                                actionTable2[actor][3] = actor;
                                targetLists[actor][0] = actor;
                            }
                        }
                        buildTurnOrder(0, -1);
                        advanceTurn();
                        return;
                    }
                    break;
                }
                default:
                    break;
            }
            actionTable2[actionSlot][0] = 4;
            actionTable2[actionSlot][1] = cmd;
            actionTable2[actionSlot][2] = actionKind[cmd];
            actionTable2[actionSlot][3] = actor;
            // Actions with no positive cost advance the turn immediately.
            if (costTable2[actionTable2[actionSlot][1]] <= 0) {
                cursors[1][0] = 2;
                buildTurnOrder(0, actionTable2[actionSlot][1]);
                advanceTurn();
            } else {
                cursors[1][0] = 2;
                buildTurnOrder(0, actionTable2[actionSlot][1]);
                // Integer division, so a cost of 25 with an adjusted value of 10 passes 2.
                // getAdjustedValue must not return 0 here or this throws ArithmeticException. This
                // branch does not call advanceTurn, so the turn stays on this slot.
                unitStats3[actionSlot][63] = nextUniqueId(actionSlot, costTable2[actionTable2[actionSlot][1]] / getAdjustedValue(actionSlot), true);
                stateBytes[1] = 0;
                stateBytes[2] = 0;
                stateBytes[3] = 0;
                setTextLine(0, null);
            }
            // Kinds 0, 1, 4 to 8 and 11 expand around the chosen target, and 3, 9 and 10 around
            // the actor. Kind 2 expands around the target and then falls into default. Any other
            // kind keeps the single target chosen above.
            switch (actionKind[cmd]) {
                case 8:
                case 7:
                case 6:
                case 5:
                case 4:
                case 1:
                case 0:
                case 11:
                    targetLists[actor] = getTargets(actionKind[cmd], targetLists[actor][0]);
                    break;
                case 3:
                case 9:
                case 10:
                    targetLists[actor] = getTargets(actionKind[cmd], actor);
                    break;
                case 2:
                    targetLists[actor] = getTargets(actionKind[cmd], targetLists[actor][0]);
                default:
                    break;
            }
        }
    }

    void tickEffects2() {
        for (int u = 0; u < 200; u++) {
            if (-1 < commandQueue[u][0]) {
                // Column 14 counts down once per call; a row holding 3 is cleared on the fourth
                // call. The -1 free marker is written after the zeroing loop so the loop cannot
                // overwrite it.
                if (--commandQueue[u][14] < 0) {
                    for (int i = 0; i < 20; i++) {
                        commandQueue[u][i] = 0;
                    }
                    commandQueue[u][0] = -1;
                }
            }
        }
    }

    /**
     * Always returns false.
     */
    boolean canAct2(int actor) {
        return false;
    }

    /**
     * Re-aims actor's targets for the action in actionSlot once targets have column 45 at zero or
     * below. Returns false only when the action is dropped instead: command 187 in the general
     * kinds, or a dead first target for commands 35 to 37 or action 5 codes 12 to 15.
     */
    boolean retargetAction(int actionSlot, int actor) {
        if (this.actionTable2[actionSlot][2] != 2 && this.actionTable2[actionSlot][2] != 4) {
            if (this.actionTable2[actionSlot][2] != 0 && this.actionTable2[actionSlot][2] != 1 && this.actionTable2[actionSlot][2] != 12 && this.actionTable2[actionSlot][2] != 13) {
                if (this.actionTable2[actionSlot][2] == 11) {
                    if (actor < this.partySize - 2) {
                        int key = -1;
                        for (int i = 0; i < 20; i++) {
                            if (this.targetLists[actor][i] >= 0 && this.unitStats3[this.targetLists[actor][i]][45] > 0) {
                                key = this.targetLists[actor][i];
                            }
                        }
                        // With no live listed target, the choice between partySize and partySize +
                        // 1 depends only on whether any of the six rows from partySize has column
                        // 45 above zero and column 50 a multiple of 5, not on which row it is.
                        if (key == -1) {
                            key = -1;
                            for (int i = this.partySize; i < this.partySize + 6; i++) {
                                if (this.unitStats3[i][45] > 0 && this.unitStats3[i][50] % 5 == 0) {
                                    key = i;
                                }
                            }
                            if (key >= 0) {
                                this.targetLists[actor] = this.getTargets(11, this.partySize);
                            } else {
                                this.targetLists[actor] = this.getTargets(11, this.partySize + 1);
                            }
                        }
                    }
                } else {
                    if (this.actionTable2[actionSlot][0] == 4 && this.actionTable2[actionSlot][1] == 187) {
                        return false;
                    }
                    this.refreshUnitMoves(actor);
                    for (int i = 0; i < 20; i++) {
                        // Dead entries are removed from the list, except for command 38 and action
                        // 5 code 16, which keep them.
                        if (this.targetLists[actor][i] >= 0 && this.unitStats3[this.targetLists[actor][i]][45] <= 0 && (this.actionTable2[actionSlot][0] == 4 ? this.actionTable2[actionSlot][1] != 38 : this.actionTable2[actionSlot][0] != 5 || this.actionTable2[actionSlot][1] != 16)) {
                            this.targetLists[actor][i] = -1;
                        }
                    }
                    if (this.actionTable2[actionSlot][2] >= 5 && this.actionTable2[actionSlot][2] <= 7 && this.countActiveRoutes(actor) <= 0) {
                        if (actionSlot < this.partySize) {
                            this.targetLists[actor][0] = this.partySize;
                            // The increment runs before the test, so the first candidate is
                            // partySize + 1 and partySize itself is reached only after wrapping at
                            // 20.
                            do {
                                this.targetLists[actor][0]++;
                                if (this.targetLists[actor][0] >= 20) {
                                    this.targetLists[actor][0] = this.partySize;
                                }
                            } while (this.unitStats3[this.targetLists[actor][0]][45] <= 0);
                            this.targetLists[actor] = this.getTargets(this.actionTable2[actionSlot][2], this.targetLists[actor][0]);
                        } else {
                            this.targetLists[actor][0] = 0;
                            do {
                                // Starting from 0 the first candidate is 1; with partySize 8 the
                                // order is 1 to 5, then 0. This never ends if no row in
                                // 0..partySize-3 has column 45 above zero.
                                this.targetLists[actor][0] = (this.targetLists[actor][0] + 1) % (this.partySize - 2);
                            } while (this.targetLists[actor][0] >= this.partySize - 2 || this.unitStats3[this.targetLists[actor][0]][45] <= 0);
                            this.targetLists[actor] = this.getTargets(this.actionTable2[actionSlot][2], this.targetLists[actor][0]);
                        }
                    }
                }
            } else if (this.targetLists[actor][0] >= 0 && this.unitStats3[this.targetLists[actor][0]][45] <= 0) {
                if (this.targetLists[actor][0] < this.partySize) {
                    do {
                        this.targetLists[actor][0] = (this.targetLists[actor][0] + 1) % (this.partySize - 2);
                    } while (this.targetLists[actor][0] >= this.partySize - 2 || this.unitStats3[this.targetLists[actor][0]][45] <= 0 || (this.unitStats3[actor][50] >= 5 && this.unitStats3[this.targetLists[actor][0]][50] >= 5 && this.actionTable2[actionSlot][2] != 1));
                } else {
                    int retry = 0;
                    do {
                        this.targetLists[actor][0]++;
                        retry++;
                        if (this.targetLists[actor][0] >= 20) {
                            this.targetLists[actor][0] = this.partySize;
                        }
                    } while (this.unitStats3[this.targetLists[actor][0]][45] <= 0 || retry <= 20 && this.unitStats3[this.targetLists[actor][0]][50] >= 5);
                }
                // Only kinds 12 and 13 rebuild the whole list; kinds 0 and 1 keep just the
                // re-aimed first target.
                if (this.actionTable2[actionSlot][2] == 12 || this.actionTable2[actionSlot][2] == 13) {
                    this.targetLists[actor] = this.getTargets(this.actionTable2[actionSlot][2], this.targetLists[actor][0]);
                }
            }
        } else if (this.targetLists[actor][0] >= 0 && this.unitStats3[this.targetLists[actor][0]][45] <= 0) {
            if (this.actionTable2[actionSlot][0] == 4) {
                if (this.actionTable2[actionSlot][1] == 35 || this.actionTable2[actionSlot][1] == 36 || this.actionTable2[actionSlot][1] == 37) {
                    return false;
                }
            } else if (this.actionTable2[actionSlot][0] == 5 && (this.actionTable2[actionSlot][1] == 12 || this.actionTable2[actionSlot][1] == 13 || this.actionTable2[actionSlot][1] == 14 || this.actionTable2[actionSlot][1] == 15)) {
                return false;
            }
            if (this.targetLists[actor][0] < this.partySize) {
                do {
                    this.targetLists[actor][0] = (this.targetLists[actor][0] + 1) % (this.partySize - 2);
                } while (this.targetLists[actor][0] >= this.partySize - 2 || this.unitStats3[this.targetLists[actor][0]][45] <= 0 || (this.actionTable2[actionSlot][2] == 4 && actor == this.targetLists[actor][0]));
            } else {
                do {
                    this.targetLists[actor][0]++;
                    if (this.targetLists[actor][0] >= 20) {
                        this.targetLists[actor][0] = this.partySize;
                    }
                } while (this.unitStats3[this.targetLists[actor][0]][45] <= 0);
            }
        }
        return true;
    }

}
