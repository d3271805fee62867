package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;

/**
 * Battle panel that plays the visual effects of one action. Unit rows in unitStats3 are indexed
 * 0..19. Columns 41/42 hold a unit's x/y and 43/44 its width/height. Column 45 must be above 0 for
 * a unit to count as living, column 46 is the points pool that action costs are paid from, and bit
 * 0x80 of column 48 limits which actions may run.
 */
class BattleScreen extends BasePanel implements Runnable {
    int layoutOffset;
    int scrollX;
    int screenWidth;
    int battleValue;
    /**
     * Slots below partySize - 2 pay action costs. With partySize 6, slots 0..3 pay and slots 4 and
     * up act for free.
     */
    byte partySize;
    /**
     * Indexed by action; a negative entry makes the action play no effect at all.
     */
    short[] actionEnabled;
    short cmdX;
    boolean abortFlag;
    byte activeUnit;
    int[][] unitStats3;
    /**
     * Row per acting slot, 20 unit indices each; entries outside 0..19 are skipped as empty.
     */
    int[][] targetLists;
    byte[] stateBytes;
    /**
     * Indexed by action; a value below 5 plays all target effects together, 5 or more takes the
     * staggered or whole-group path.
     */
    byte[] actionKind;
    /**
     * While set, a paying slot is charged only when it is also targetIndex.
     */
    boolean ruinMode;
    int targetIndex;

    /**
     * Charges the cost of action ctindex to userSlot, then queues its effects on the targets in
     * targetLists[userSlot]. Order matters: the restriction check runs before any charge, and the
     * charge runs before the enabled check. ctindex must be a valid index into actionKind and
     * actionEnabled, and userSlot a valid row of both unitStats3 and targetLists.
     */
    void applyAction(int userSlot, int ctindex) {
        byte b2 = actionKind[ctindex];
        // Flag 0x80 blocks every action outside 66..97
        if ((unitStats3[userSlot][48] & 128) != 0 && (ctindex < 66 || ctindex > 97)) {
            // Both rejections set stateBytes[1] to 17. cmdX tells them apart: 12 here, 6 for too
            // few points.
            stateBytes[1] = 17;
            // Only this rejection raises abortFlag; the points rejection below leaves it as it
            // was.
            abortFlag = true;
            cmdX = 12;
            return;
        }
        // Slots at or above partySize - 2 skip both the cost lookup and the points check.
        if (userSlot < partySize - 2) {
            int mpcost = calcStat(userSlot, ctindex);
            // Not enough points left to pay for the action
            if (unitStats3[userSlot][46] - mpcost < 0) {
                // The pool may reach exactly 0. With 10 points, a cost of 10 passes and leaves 0,
                // while a cost of 11 is rejected here with nothing drawn and nothing charged.
                stateBytes[1] = 17;
                cmdX = 6;
                return;
            } else if (ruinMode) {
                // In ruin mode the action still goes ahead when targetIndex is another slot, but
                // nothing is deducted. The points check above has already required enough points,
                // even though none are spent.
                if (targetIndex == userSlot) {
                    unitStats3[userSlot][46] = unitStats3[userSlot][46] - mpcost;
                }
            } else {
                // The charge happens before actionEnabled is looked at, so a disabled action still
                // spends its points.
                unitStats3[userSlot][46] = unitStats3[userSlot][46] - mpcost;
            }
        }
        // Stays 0 until the staggered path queues its first effect. A step that leaves it at 0
        // ends the whole method.
        int spellAimed = 0;
        // The net effect is that b2 holds actionKind[ctindex] as it stands after the cost step,
        // not the value read on entry.
        if (b2 != actionKind[ctindex]) {
            b2 = actionKind[ctindex];
        }
        // A negative entry means no effect is queued at all, while any points charged above remain
        // charged.
        if (actionEnabled[ctindex] >= 0) {
            // Kinds 0..4: every valid target gets its effect at once, with no stagger and no early
            // exit.
            if (b2 < 5) {
                // One effect per living target (35..38 also hit fallen ones)
                for (int i = 0; i < 20; i++) {
                    // Up to 20 entries are scanned; negative or out-of-range indices are passed
                    // over.
                    int tdex2 = targetLists[userSlot][i];
                    // For every action except 35..38, targets whose column 45 is 0 or below get
                    // nothing.
                    if (tdex2 >= 0 && tdex2 < 20 && (ctindex == 36 || ctindex == 37 || ctindex == 38 || ctindex == 35 || unitStats3[tdex2][45] > 0)) {
                        // Effects are placed at the target's horizontal centre. The y is either
                        // its vertical centre (42 + 44/2) or its bottom edge (42 + 44). For a unit
                        // at 100,50 sized 30x40, that is x 115 with y 70 or 90. Actions with no
                        // case here play nothing on this path.
                        switch (ctindex) {
                            case 0:
                                handleInput(-1, ctindex, 21, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 1:
                                handleInput(-1, ctindex, 18, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 2:
                                handleInput(-1, ctindex, 22, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 3:
                                // Target-bound animation rather than a positioned effect. Its
                                // seventh argument is 0 when the target's column 40 is negative
                                // and 1 otherwise, and userSlot is passed as the source.
                                allocAnimation(0, (short) tdex2, (short) 30, (short) ctindex, (short) 0, (short) 0, (short) (unitStats3[tdex2][40] < 0 ? 0 : 1), (short) 12, (short) 0, (short) userSlot, (short) 0);
                                break;
                            case 10:
                                handleInput(-1, ctindex, 1, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 11:
                                // This case anchors y at the target's bottom edge instead of its
                                // centre.
                                handleInput(-1, ctindex, 99, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 13:
                                handleInput(-1, ctindex, 5, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 14:
                                handleInput(-1, ctindex, 47, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 16:
                                handleInput(-1, ctindex, 9, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 17:
                                handleInput(-1, ctindex, 42, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 19:
                                handleInput(-1, ctindex, 49, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 20:
                                handleInput(-1, ctindex, 7, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 22:
                                handleInput(-1, ctindex, 16, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 23:
                                handleInput(-1, ctindex, 54, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 25:
                                handleInput(-1, ctindex, 11, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 26:
                                handleInput(-1, ctindex, 62, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 28:
                                handleInput(-1, ctindex, 33, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 29:
                                handleInput(-1, ctindex, 34, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 30:
                                handleInput(-1, ctindex, 35, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 31:
                                handleInput(-1, ctindex, 34, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                // Two effects at the same spot with the same stagger of 0, queued
                                // in this order.
                                handleInput(-1, ctindex, 32, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 35:
                                handleInput(-1, ctindex, 39, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 36:
                                handleInput(-1, ctindex, 39, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 37:
                                handleInput(-1, ctindex, 39, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 39:
                                handleInput(-1, ctindex, 39, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 41:
                                handleInput(-1, ctindex, 32, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 43:
                                handleInput(-1, ctindex, 61, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 44:
                                handleInput(-1, ctindex, 61, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 45:
                                handleInput(-1, ctindex, 61, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 46:
                                handleInput(-1, ctindex, 61, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 47:
                                handleInput(-1, ctindex, 61, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 52:
                                handleInput(-1, ctindex, 66, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 53:
                                handleInput(-1, ctindex, 66, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 54:
                                handleInput(-1, ctindex, 66, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 55:
                                handleInput(-1, ctindex, 66, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 56:
                                handleInput(-1, ctindex, 66, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 66:
                            case 68:
                                allocAnimation(0, (short) tdex2, (short) 30, (short) ctindex, (short) 0, (short) 0, (short) (unitStats3[tdex2][40] < 0 ? 0 : 1), (short) 12, (short) 0, (short) userSlot, (short) 0);
                                break;
                            case 69:
                            case 70:
                            case 71:
                                handleInput(-1, ctindex, 21, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 72:
                                handleInput(-1, ctindex, 68, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                // The second effect carries 20 as its last argument, against 0 for
                                // the first, so the two are offset from each other.
                                handleInput(-1, ctindex, 11, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 20);
                                break;
                            case 74:
                                handleInput(-1, ctindex, 57, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                handleInput(-1, ctindex, 66, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 75:
                                handleInput(-1, ctindex, 57, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                // The second effect is placed on the user's own centre, not on the
                                // target. It is queued again for every valid target, so a user
                                // facing three targets gets it three times.
                                handleInput(-1, ctindex, 33, unitStats3[userSlot][41] + (unitStats3[userSlot][43] / 2), unitStats3[userSlot][42] + (unitStats3[userSlot][44] / 2), 0, 0);
                                break;
                            case 76:
                                handleInput(-1, ctindex, 20, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 78:
                                handleInput(-1, ctindex, 47, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                handleInput(-1, ctindex, 61, unitStats3[userSlot][41] + (unitStats3[userSlot][43] / 2), unitStats3[userSlot][42] + (unitStats3[userSlot][44] / 2), 0, 0);
                                break;
                            case 80:
                            case 81:
                                allocAnimation(0, (short) tdex2, (short) 30, (short) ctindex, (short) 0, (short) 0, (short) (unitStats3[tdex2][40] < 0 ? 0 : 1), (short) 12, (short) 0, (short) userSlot, (short) 0);
                                break;
                            case 82:
                                handleInput(-1, ctindex, 40, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                handleInput(-1, ctindex, 66, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 14);
                                break;
                            case 84:
                                handleInput(-1, ctindex, 110, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                handleInput(-1, ctindex, 33, unitStats3[userSlot][41] + (unitStats3[userSlot][43] / 2), unitStats3[userSlot][42] + (unitStats3[userSlot][44] / 2), 0, 0);
                                break;
                            case 87:
                                handleInput(-1, ctindex, 42, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 89:
                                handleInput(-1, ctindex, 90, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 98:
                                handleInput(-1, ctindex, 21, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 100:
                                handleInput(-1, ctindex, 77, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 103:
                                handleInput(-1, ctindex, 22, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 105:
                                handleInput(-1, ctindex, 1, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 106:
                                handleInput(-1, ctindex, 99, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 108:
                                handleInput(-1, ctindex, 5, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 109:
                                handleInput(-1, ctindex, 47, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 111:
                                handleInput(-1, ctindex, 9, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 112:
                                handleInput(-1, ctindex, 42, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 114:
                                handleInput(-1, ctindex, 49, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 115:
                                handleInput(-1, ctindex, 7, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 117:
                                handleInput(-1, ctindex, 16, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 118:
                                handleInput(-1, ctindex, 54, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 120:
                                handleInput(-1, ctindex, 11, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 121:
                                handleInput(-1, ctindex, 110, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 123:
                                handleInput(-1, ctindex, 21, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                handleInput(-1, ctindex, 67, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 12);
                                break;
                            case 124:
                                handleInput(-1, ctindex, 20, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                handleInput(-1, ctindex, 67, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 15);
                                break;
                            case 126:
                                handleInput(-1, ctindex, 21, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                handleInput(-1, ctindex, 75, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 12);
                                break;
                            case 127:
                                handleInput(-1, ctindex, 20, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                handleInput(-1, ctindex, 75, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 15);
                                break;
                            case 129:
                                handleInput(-1, ctindex, 21, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                handleInput(-1, ctindex, 71, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 12);
                                break;
                            case 130:
                                handleInput(-1, ctindex, 20, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                handleInput(-1, ctindex, 71, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 15);
                                break;
                            case 132:
                                handleInput(-1, ctindex, 21, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                handleInput(-1, ctindex, 70, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 12);
                                break;
                            case 133:
                                handleInput(-1, ctindex, 20, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                handleInput(-1, ctindex, 70, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 15);
                                break;
                            case 135:
                                handleInput(-1, ctindex, 21, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                handleInput(-1, ctindex, 59, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 12);
                                break;
                            case 136:
                                handleInput(-1, ctindex, 20, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                handleInput(-1, ctindex, 59, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 15);
                                break;
                            case 138:
                                handleInput(-1, ctindex, 21, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                handleInput(-1, ctindex, 55, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 12);
                                break;
                            case 139:
                                handleInput(-1, ctindex, 20, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                handleInput(-1, ctindex, 55, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 15);
                                break;
                            case 141:
                                handleInput(-1, ctindex, 21, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                handleInput(-1, ctindex, 76, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 12);
                                break;
                            case 142:
                                handleInput(-1, ctindex, 20, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                handleInput(-1, ctindex, 76, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 15);
                                break;
                            case 145:
                                handleInput(-1, ctindex, 55, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                handleInput(-1, ctindex, 61, unitStats3[userSlot][41] + (unitStats3[userSlot][43] / 2), unitStats3[userSlot][42] + (unitStats3[userSlot][44] / 2), 0, 0);
                                break;
                            case 146:
                                allocAnimation(0, (short) tdex2, (short) 30, (short) ctindex, (short) 0, (short) 0, (short) (unitStats3[tdex2][40] < 0 ? 0 : 1), (short) 12, (short) 0, (short) userSlot, (short) 0);
                                break;
                            case 147:
                                handleInput(-1, ctindex, 22, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                handleInput(-1, ctindex, 57, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 148:
                                handleInput(-1, ctindex, 11, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                handleInput(-1, ctindex, 76, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 149:
                                handleInput(-1, ctindex, 11, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                handleInput(-1, ctindex, 82, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 150:
                                handleInput(-1, ctindex, 61, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 152:
                                handleInput(-1, ctindex, 61, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                // The same effect queued three times on one target, with last
                                // arguments 0, 30 and 60.
                                handleInput(-1, ctindex, 61, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 30);
                                handleInput(-1, ctindex, 61, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 60);
                                break;
                            case 153:
                                handleInput(-1, ctindex, 49, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 154:
                                handleInput(-1, ctindex, 66, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                break;
                            case 156:
                                handleInput(-1, ctindex, 61, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 0);
                                handleInput(-1, ctindex, 61, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 30);
                                handleInput(-1, ctindex, 61, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, 60);
                                break;
                            case 157:
                                handleInput(-1, ctindex, 3, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 168:
                                handleInput(-1, ctindex, 16, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            case 170:
                                handleInput(-1, ctindex, 88, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, 0);
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else {
                // Effects staggered over the targets; stops as soon as a target yields none
                int hitIndex = 0;
                // Counts loop passes that reach the update at the bottom; no result in this method
                // depends on it.
                int hitCount = 0;
                // On every path that does not return, hitIndex ends each pass as i + 1. The
                // stagger value for a target is therefore twice its list position, not twice the
                // number of targets hit so far.
                for (int i = 0; i < 20; i++) {
                    int tdex2 = targetLists[userSlot][i];
                    int nextAimed;
                    int nextIndex;
                    // Only in-range entries can end the method; empty entries just advance
                    // hitIndex.
                    if (tdex2 >= 0 && tdex2 < 20) {
                        // Actions in this list take the whole-group branch, which queues at most
                        // one effect set and then returns.
                        if (ctindex != 79 && ctindex != 86 && ctindex != 91 && ctindex != 92 && ctindex != 94 && ctindex != 95 && ctindex != 144
                                && ctindex != 159 && ctindex != 160 && ctindex != 162 && ctindex != 163 && ctindex != 164) {
                            // Actions in this list get a per-target staggered effect. Any other
                            // action goes to the switch below and plays at most once.
                            if (ctindex != 4 && ctindex != 5 && ctindex != 6 && ctindex != 7 && ctindex != 12 && ctindex != 15 && ctindex != 18
                                    && ctindex != 21 && ctindex != 24 && ctindex != 27 && ctindex != 32 && ctindex != 33 && ctindex != 34
                                    && ctindex != 38 && ctindex != 40 && ctindex != 42 && ctindex != 48 && ctindex != 49 && ctindex != 50
                                    && ctindex != 51 && ctindex != 57 && ctindex != 58 && ctindex != 59 && ctindex != 60 && ctindex != 61
                                    && ctindex != 62 && ctindex != 63 && ctindex != 64 && ctindex != 65 && ctindex != 73 && ctindex != 77
                                    && ctindex != 83 && ctindex != 88 && ctindex != 90 && ctindex != 93 && ctindex != 99 && ctindex != 101
                                    && ctindex != 102 && ctindex != 104 && ctindex != 107 && ctindex != 110 && ctindex != 113 && ctindex != 116
                                    && ctindex != 119 && ctindex != 122 && ctindex != 125 && ctindex != 128 && ctindex != 131 && ctindex != 134
                                    && ctindex != 137 && ctindex != 140 && ctindex != 143 && ctindex != 151 && ctindex != 155 && ctindex != 165
                                    && ctindex != 152 && ctindex != 156 && ctindex != 158 && ctindex != 161 && ctindex != 166 && ctindex != 167
                                    && ctindex != 169 && ctindex != 170) {
                                // These actions play one animation bound to the user, not to the
                                // target, and then stop after the first valid target.
                                switch (ctindex) {
                                    case 8:
                                    case 9:
                                    case 67:
                                    case 85:
                                    case 171:
                                    case 172:
                                    case 173:
                                    case 174:
                                        // The source argument is userSlot, but the seventh
                                        // argument still comes from the first valid target's
                                        // column 40.
                                        allocAnimation(0, (short) userSlot, (short) 10, (short) ctindex, (short) 0, (short) 0, (short) (unitStats3[tdex2][40] < 0 ? 0 : 1), (short) 12, (short) 0, (short) userSlot, (short) 0);
                                        break;
                                    default:
                                        break;
                                }
                                // spellAimed is still 0 here, so the check below returns right
                                // after this first valid target.
                                nextAimed = spellAimed;
                                nextIndex = hitIndex;
                            } else if (ctindex == 4) {
                                // The last argument is hitIndex * 2, so the target at list
                                // position 3 gets 6 and the first gets 0.
                                handleInput(-1, ctindex, 17, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                // Setting 1 keeps the loop going and tells later passes that an
                                // effect has already been queued.
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 5) {
                                handleInput(-1, ctindex, 20, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 6) {
                                handleInput(-1, ctindex, 22, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 7) {
                                handleInput(-1, ctindex, 27, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 12) {
                                handleInput(-1, ctindex, 1, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 15) {
                                handleInput(-1, ctindex, 5, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 18) {
                                handleInput(-1, ctindex, 9, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 21) {
                                handleInput(-1, ctindex, 49, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 24) {
                                handleInput(-1, ctindex, 16, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, hitIndex * 2);
                                handleInput(-1, ctindex, 54, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 27) {
                                handleInput(-1, ctindex, 11, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 32) {
                                handleInput(-1, ctindex, 33, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 33) {
                                handleInput(-1, ctindex, 34, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 34) {
                                handleInput(-1, ctindex, 35, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 38) {
                                // Unlike the simultaneous path, this action plays only on targets
                                // whose column 45 is 0 or below; living targets still keep the
                                // loop going.
                                if (unitStats3[tdex2][45] <= 0) {
                                    handleInput(-1, ctindex, 39, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, hitIndex * 2);
                                }
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 40) {
                                handleInput(-1, ctindex, 39, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 42) {
                                handleInput(-1, ctindex, 32, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex >= 48 && ctindex <= 51) {
                                handleInput(-1, ctindex, 61, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex >= 57 && ctindex <= 60) {
                                handleInput(-1, ctindex, 66, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 61) {
                                handleInput(-1, ctindex, 59, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 62) {
                                handleInput(-1, ctindex, 71, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 63) {
                                handleInput(-1, ctindex, 55, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 65) {
                                // Slots below partySize - 2 anchor y at the target's bottom edge;
                                // all other slots use its vertical centre.
                                if (userSlot < partySize - 2) {
                                    handleInput(-1, ctindex, 82, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, hitIndex * 2);
                                } else {
                                    handleInput(-1, ctindex, 82, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                }
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 73) {
                                // spellAimed is 0 only on the first valid target, so the effect on
                                // the user is queued once per action, not once per target.
                                if (spellAimed == 0) {
                                    handleInput(-1, ctindex, 61, unitStats3[userSlot][41] + (unitStats3[userSlot][43] / 2), unitStats3[userSlot][42] + (unitStats3[userSlot][44] / 2), 0, 0);
                                }
                                handleInput(-1, ctindex, 68, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                // The second effect trails the first by 20, on top of the
                                // per-position stagger. At list position 2 the two get 4 and 24.
                                handleInput(-1, ctindex, 11, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2 + 20);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 77) {
                                handleInput(-1, ctindex, 22, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 64) {
                                handleInput(-1, ctindex, 83, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 83) {
                                handleInput(-1, ctindex, 40, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, hitIndex * 2);
                                // The second effect trails by 14. At list position 1 the two get 2
                                // and 16.
                                handleInput(-1, ctindex, 66, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2 + 14);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 88) {
                                handleInput(-1, ctindex, 42, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 90) {
                                handleInput(-1, ctindex, 90, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 93) {
                                handleInput(-1, ctindex, 49, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 99) {
                                handleInput(-1, ctindex, 21, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 101) {
                                handleInput(-1, ctindex, 18, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 102) {
                                handleInput(-1, ctindex, 22, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 104) {
                                handleInput(-1, ctindex, 22, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 107) {
                                handleInput(-1, ctindex, 1, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 110) {
                                handleInput(-1, ctindex, 5, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 113) {
                                handleInput(-1, ctindex, 9, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 116) {
                                handleInput(-1, ctindex, 49, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 119) {
                                handleInput(-1, ctindex, 16, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 122) {
                                handleInput(-1, ctindex, 11, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 125) {
                                handleInput(-1, ctindex, 27, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                // The follow-up effect trails by 21. At list position 2 the two
                                // get 4 and 25.
                                handleInput(-1, ctindex, 67, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2 + 21);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 128) {
                                handleInput(-1, ctindex, 27, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                handleInput(-1, ctindex, 75, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2 + 21);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 131) {
                                handleInput(-1, ctindex, 27, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                handleInput(-1, ctindex, 71, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2 + 21);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 134) {
                                handleInput(-1, ctindex, 27, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                handleInput(-1, ctindex, 70, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2 + 21);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 137) {
                                handleInput(-1, ctindex, 27, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                handleInput(-1, ctindex, 59, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2 + 21);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 140) {
                                handleInput(-1, ctindex, 27, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                handleInput(-1, ctindex, 55, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2 + 21);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 143) {
                                handleInput(-1, ctindex, 27, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                handleInput(-1, ctindex, 76, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2 + 21);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 151) {
                                handleInput(-1, ctindex, 22, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                handleInput(-1, ctindex, 57, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 155) {
                                handleInput(-1, ctindex, 27, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 158) {
                                handleInput(-1, ctindex, 42, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 161) {
                                handleInput(-1, ctindex, 16, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 165) {
                                handleInput(-1, ctindex, 42, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 166) {
                                handleInput(-1, ctindex, 42, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 167) {
                                handleInput(-1, ctindex, 42, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 169) {
                                handleInput(-1, ctindex, 1, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + (unitStats3[tdex2][44] / 2), 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else if (ctindex == 170) {
                                handleInput(-1, ctindex, 88, unitStats3[tdex2][41] + (unitStats3[tdex2][43] / 2), unitStats3[tdex2][42] + unitStats3[tdex2][44], 0, hitIndex * 2);
                                nextAimed = 1;
                                nextIndex = hitIndex;
                            } else {
                                // This catch-all keeps spellAimed. If nothing has been queued yet,
                                // the check below ends the method at this target.
                                nextAimed = spellAimed;
                                nextIndex = hitIndex;
                            }
                        } else {
                            // Whole-group effects aimed at the centre of all living targets
                            int count = 0;
                            // Sums the centres of every living listed target so case 144 can aim
                            // at their mean point.
                            int ty = 0;
                            int tx = 0;
                            int j = 0;
                            while (j < 20) {
                                int nextX;
                                int nextCount;
                                // The entry must be non-negative and its unit's column 45 above 0;
                                // other entries add nothing to the sums or the count.
                                if (targetLists[userSlot][j] >= 0 && unitStats3[targetLists[userSlot][j]][45] > 0) {
                                    nextX = unitStats3[targetLists[userSlot][j]][41] + (unitStats3[targetLists[userSlot][j]][43] / 2) + tx;
                                    ty += unitStats3[targetLists[userSlot][j]][42] + (unitStats3[targetLists[userSlot][j]][44] / 2);
                                    nextCount = count + 1;
                                } else {
                                    nextX = tx;
                                    nextCount = count;
                                }
                                j++;
                                count = nextCount;
                                tx = nextX;
                            }
                            // With no living target nothing is drawn, and the method still returns
                            // below.
                            if (count > 0) {
                                switch (ctindex) {
                                    case 79:
                                        // The side is chosen by activeUnit, not userSlot. The x is
                                        // either scrollX - 44 or that distance mirrored from the
                                        // right edge.
                                        if (activeUnit < partySize - 2) {
                                            // With scrollX 10 and screenWidth 240, this gives -34,
                                            // and the mirrored branch gives 274.
                                            handleInput(-1, ctindex, 101, scrollX - 44, 0, 0, 0);
                                        } else {
                                            handleInput(-1, ctindex, 101, screenWidth + (44 - scrollX), 0, 0, 0);
                                        }
                                        handleInput(-1, ctindex, 61, unitStats3[userSlot][41] + (unitStats3[userSlot][43] / 2), unitStats3[userSlot][42] + (unitStats3[userSlot][44] / 2), 0, 0);
                                        break;
                                    case 86:
                                        if (activeUnit < partySize - 2) {
                                            handleInput(-1, ctindex, 104, scrollX - 44, 0, 0, 0);
                                        } else {
                                            handleInput(-1, ctindex, 104, screenWidth + (44 - scrollX), 0, 0, 0);
                                        }
                                        handleInput(-1, ctindex, 33, unitStats3[userSlot][41] + (unitStats3[userSlot][43] / 2), unitStats3[userSlot][42] + (unitStats3[userSlot][44] / 2), 0, 0);
                                        break;
                                    case 91:
                                        if (activeUnit < partySize - 2) {
                                            handleInput(-1, ctindex, 63, scrollX - 44, 0, 0, 0);
                                            break;
                                        }
                                        handleInput(-1, ctindex, 63, screenWidth + (44 - scrollX), 0, 0, 0);
                                        break;
                                    case 92:
                                        if (activeUnit < partySize - 2) {
                                            handleInput(-1, ctindex, 101, scrollX - 44, 0, 0, 0);
                                            break;
                                        }
                                        handleInput(-1, ctindex, 101, screenWidth + (44 - scrollX), 0, 0, 0);
                                        break;
                                    case 94:
                                        if (activeUnit < partySize - 2) {
                                            handleInput(-1, ctindex, 91, scrollX - 44, 0, 0, 0);
                                            break;
                                        }
                                        handleInput(-1, ctindex, 91, screenWidth + (44 - scrollX), 0, 0, 0);
                                        break;
                                    case 95:
                                        if (activeUnit < partySize - 2) {
                                            handleInput(-1, ctindex, 98, scrollX - 44, 0, 0, 0);
                                            break;
                                        }
                                        handleInput(-1, ctindex, 98, screenWidth + (44 - scrollX), 0, 0, 0);
                                        break;
                                    case 144:
                                        // Mean of the summed centres; for two targets centred at x
                                        // 100 and 140 this yields 120. Integer division truncates,
                                        // and count is known to be above 0 here.
                                        handleInput(-1, ctindex, 27, (tx / count) + 0, (ty / count) + 0, 0, 0);
                                        break;
                                    case 159:
                                        // Actions 159..164 always use the scrollX - 44 position,
                                        // whichever side activeUnit is on.
                                        handleInput(-1, ctindex, 80, scrollX - 44, 0, 0, 0);
                                        break;
                                    case 160:
                                        handleInput(-1, ctindex, 79, scrollX - 44, 0, 0, 0);
                                        break;
                                    case 162:
                                        handleInput(-1, ctindex, 79, scrollX - 44, 0, 0, 0);
                                        break;
                                    case 163:
                                        handleInput(-1, ctindex, 79, scrollX - 44, 0, 0, 0);
                                        break;
                                    case 164:
                                        handleInput(-1, ctindex, 80, scrollX - 44, 0, 0, 0);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // The group effect is queued once for the whole list, then the method
                            // ends.
                            nextAimed = 0;
                            nextIndex = j;
                        }
                        // Returning here leaves the method, not just the loop, so no later target
                        // in the list is visited.
                        if (nextAimed == 0) {
                            return;
                        }
                    } else {
                        // An empty entry leaves spellAimed unchanged and cannot end the method,
                        // but it still advances hitIndex.
                        nextAimed = spellAimed;
                        nextIndex = hitIndex;
                    }
                    // hitIndex advances by one on every pass that reaches here, whether or not the
                    // entry was valid.
                    hitIndex = nextIndex + 1;
                    hitCount++;
                    spellAimed = nextAimed;
                }
            }
        }
    }
}
