package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;
import android.graphics.Point;

class BattleScreen extends BasePanel implements Runnable
{

    Point touchPoint = new Point();
    Point cursor = new Point();
    boolean isLocked = false;
    boolean touchFlag = false;
    boolean animating = false;
    boolean paused = false;
    byte mode = 0;
    boolean dirty = false;
    int[] damageBuffer = new int[2];
    int unitStats3[][];
    byte statusTimers[][];
    byte partySize;
    int actionTable2[][];
    int targetLists[][];
    boolean selected;
    int baseY;
    short eventCode;
    int damageResult[];
    int frame;
    boolean abortFlag;
    boolean battleOver;
    byte actionGauge;
    boolean needsRecalc;
    int chargeTimers[];
    byte stateBytes[];
    String itemNames[][];
    StringBuffer messageBuffer2;
    short hitRates[];
    boolean finished3;
    int actionOrder2[];
    int targetIndex;
    int screenHeight;
    boolean flagO;
    boolean flagP;
    boolean dragging;

    // Applies the effect of an action to every target chosen by the acting unit.
    void applyAction2(int unit, int action)
    {
        // This is set on entry, before the actor check, so it is true even when no target is
        // processed.
        abortFlag = true;
        // An actor with bit 0x80 set in slot 48 can only carry out actions 66 to 97. Any other
        // action does nothing beyond setting abortFlag.
        if ((unitStats3[unit][48] & 0x80) == 0 || (action >= 66 && action <= 97))
        {
            // Each actor has up to 20 target slots, and negative entries are empty. actionGauge is
            // reset to 100 for each listed target.
            for (int index = 0; index < 20; index++)
            {
                if (targetLists[unit][index] < 0)
                    continue;
                int target = targetLists[unit][index];
                actionGauge = 100;
                // Slot 45 falls with damage and rises with healing up to getStat, and most cases
                // skip a target at 0 or below. A negative damageResult means no effect and is
                // paired with setAction 16, while landed damage gets 7, heals 6, kills 10 and
                // landed statuses 11.
                switch (action)
                {
                default:
                    break;

                case 154: 
                    if (unitStats3[target][45] > 0 && isHit(unit, target, hitRates[action]))
                    {
                        applyStatusEffect(target, 0, 50, 4, false);
                        applyStatusEffect(target, 1, 150, 4, false);
                        applyStatusEffect(target, 2, 50, 4, false);
                        applyStatusEffect(target, 3, 50, 4, false);
                        applyStatusEffect(target, 4, 150, 4, false);
                    }
                    break;

                case 150: 
                    // This reads and changes only the acting unit. The same values are written
                    // once per listed target, so the result is the same.
                    if (unitStats3[unit][45] > 0)
                    {
                        // This clears bits 0x1000 and 0x20000 of slot 48 and then sets 0x1000.
                        unitStats3[unit][48] &= 0xfffdefff;
                        unitStats3[unit][48] |= 0x1000;
                        unitStats3[unit][56] = 300;
                        statusTimers[unit][0] = 5;
                    }
                    break;

                case 156: 
                    if (unitStats3[unit][45] > 0)
                    {
                        // This clears bits 0x2000 and 0x40000 and then sets 0x2000.
                        unitStats3[unit][48] &= 0xfffbdfff;
                        unitStats3[unit][48] |= 0x2000;
                        unitStats3[unit][59] = 300;
                        statusTimers[unit][3] = 5;
                    }
                    break;

                case 152: 
                    if (unitStats3[unit][45] > 0)
                    {
                        // This clears bits 7 to 13 of slot 49 (0x3F80) and then sets 0x1000.
                        unitStats3[unit][49] &= 0xffffc07f;
                        unitStats3[unit][49] |= 0x1000;
                        statusTimers[unit][6] = 5;
                    }
                    break;

                case 145: 
                    // This timer goes on the acting unit, not the target, and is set again for
                    // every listed target.
                    setStatusTimer(unit, 1, 80, 4, target == unit);
                    if (unitStats3[target][45] > 0)
                        if ((unitStats3[target][48] & 0xfff) == 0 && (unitStats3[target][19] & 0x40) == 0)
                        {
                            // The mask clears bits 0x40 and 0x100 before 0x80 is set.
                            unitStats3[target][48] &= 0xffffFeBF;
                            unitStats3[target][48] |= 0x80;
                            setAction(target, 11);
                        } else
                        {
                            damageResult[target] = -1;
                            setAction(target, 16);
                        }
                    break;

                case 153: 
                    if (unitStats3[target][45] > 0)
                    {
                        computeDamage(unit, target, 3, action);
                        setAction(target, 7);
                        if (damageResult[target] >= 0)
                            unitStats3[target][45] -= damageResult[target];
                    }
                    break;

                case 147: 
                    if (unitStats3[target][45] > 0)
                    {
                        applyDamage(unit, target, action);
                        // Damage that would land is applied only on a further 60% roll; otherwise
                        // it becomes a miss.
                        if (damageResult[target] >= 0)
                            if (randomInRange(0, 99) < 60)
                                unitStats3[target][45] -= damageResult[target];
                            else
                                damageResult[target] = -1;
                        if (damageResult[target] < 0)
                            setAction(target, 16);
                        else
                            setAction(target, 7);
                    }
                    break;

                case 149: 
                    if (unitStats3[target][45] > 0)
                    {
                        // A 25% roll kills outright. Resistance 0x1000 turns that roll into a miss
                        // rather than damage. Only when the roll fails does the target take type-0
                        // damage.
                        if (randomInRange(0, 99) < 25)
                        {
                            if ((unitStats3[target][19] & 0x1000) == 0)
                            {
                                setAction(target, 10);
                                unitStats3[target][45] = 0;
                                damageResult[target] = -1;
                            } else
                            {
                                setAction(target, 16);
                            }
                        } else
                        {
                            computeDamage(unit, target, 0, action);
                            if (damageResult[target] >= 0)
                                unitStats3[target][45] -= damageResult[target];
                            setAction(target, 7);
                        }
                    }
                    break;

                case 141: 
                case 142: 
                case 143: 
                case 155: 
                    if (unitStats3[target][45] > 0)
                    {
                        applyDamage(unit, target, action);
                        if (damageResult[target] >= 0)
                            unitStats3[target][45] -= damageResult[target];
                        if (damageResult[target] < 0)
                            setAction(target, 16);
                        else
                        {
                            // After damage lands, a 25% roll kills outright unless the target
                            // resists 0x1000. The break skips setAction 7.
                            if ((unitStats3[target][19] & 0x1000) == 0 && rollHitChance(unit, target, 25))
                            {
                                setAction(target, 10);
                                unitStats3[target][45] = 0;
                                damageResult[target] = -1;
                                break;
                            }
                            setAction(target, 7);
                        }
                    }
                    break;

                case 123: 
                case 124: 
                case 125: 
                case 126: 
                case 127: 
                case 128: 
                case 129: 
                case 130: 
                case 131: 
                case 132: 
                case 133: 
                case 134: 
                case 135: 
                case 136: 
                case 137: 
                case 138: 
                case 139: 
                case 140: 
                    if (unitStats3[target][45] > 0)
                    {
                        applyDamage(unit, target, action);
                        if (damageResult[target] >= 0)
                            unitStats3[target][45] -= damageResult[target];
                        if (damageResult[target] < 0)
                        {
                            setAction(target, 16);
                            // A miss leaves the switch here, so no ailment or actionOrder2 roll
                            // follows.
                            break;
                        }
                        setAction(target, 7);
                        // Each damage band may add one ailment on a 25% roll. The roll happens
                        // only while the target has none of the low 12 ailment bits and lacks the
                        // matching resistance bit in slot 19. Bands 135–137 and 138–140 cross
                        // over: resistance 0x80 guards ailment 0x40, and resistance 0x40 guards
                        // 0x80, the same as in cases 61 and 63.
                        if (action >= 123 && action <= 125 && (unitStats3[target][48] & 0xfff) == 0 && (unitStats3[target][19] & 1) == 0 && rollHitChance(unit, target, 25))
                            unitStats3[target][48] |= 1;
                        if (action >= 126 && action <= 128 && (unitStats3[target][48] & 0xfff) == 0 && (unitStats3[target][19] & 2) == 0 && rollHitChance(unit, target, 25))
                            unitStats3[target][48] |= 2;
                        if (action >= 129 && action <= 131 && (unitStats3[target][48] & 0xfff) == 0 && (unitStats3[target][19] & 8) == 0 && rollHitChance(unit, target, 25))
                            unitStats3[target][48] |= 8;
                        if (action >= 132 && action <= 134 && (unitStats3[target][48] & 0xfff) == 0 && (unitStats3[target][19] & 0x10) == 0 && rollHitChance(unit, target, 25))
                            unitStats3[target][48] |= 0x10;
                        if (action >= 135 && action <= 137 && (unitStats3[target][48] & 0xfff) == 0 && (unitStats3[target][19] & 0x80) == 0 && rollHitChance(unit, target, 25))
                            unitStats3[target][48] |= 0x40;
                        if (action >= 138 && action <= 140 && (unitStats3[target][48] & 0xfff) == 0 && (unitStats3[target][19] & 0x40) == 0 && rollHitChance(unit, target, 25))
                            unitStats3[target][48] |= 0x80;
                        // Bands 138–140 may also set the target's actionOrder2 entry to -1,
                        // independent of the ailment roll. The chance is 50 plus one fifth of
                        // getUnitHp(unit) minus getUnitMp(target), so 80 against 30 gives 60%. A
                        // negative difference lowers it.
                        if (action >= 138 && action <= 140 && randomInRange(0, 99) < 50 + (getUnitHp(unit) - getUnitMp(target)) / 5)
                            actionOrder2[target] = -1;
                    }
                    break;

                case 164: 
                case 165: 
                    if (unitStats3[target][45] > 0)
                    {
                        calcPanelDamage(unit, target, 5, 4, action);
                        setAction(target, 7);
                        if (damageResult[target] >= 0)
                            unitStats3[target][45] -= damageResult[target];
                    }
                    break;

                case 84: 
                case 86: 
                case 94: 
                case 161: 
                case 162: 
                    if (unitStats3[target][45] > 0)
                    {
                        computeDamage(unit, target, 6, action);
                        setAction(target, 7);
                        if (damageResult[target] >= 0)
                            unitStats3[target][45] -= damageResult[target];
                    }
                    break;

                case 87: 
                case 88: 
                    if (unitStats3[target][45] > 0)
                    {
                        calcPanelDamage(unit, target, 5, 4, action);
                        setAction(target, 7);
                        if (damageResult[target] >= 0)
                            unitStats3[target][45] -= damageResult[target];
                    }
                    break;

                case 168: 
                case 166: 
                case 95: 
                    if (unitStats3[target][45] > 0)
                    {
                        calcPanelDamage(unit, target, 5, 6, action);
                        setAction(target, 7);
                        if (damageResult[target] >= 0)
                            unitStats3[target][45] -= damageResult[target];
                    }
                    break;

                case 167: 
                    if (unitStats3[target][45] > 0)
                    {
                        calcPanelDamage(unit, target, 5, 7, action);
                        setAction(target, 7);
                        if (damageResult[target] >= 0)
                            unitStats3[target][45] -= damageResult[target];
                    }
                    break;

                case 89: 
                case 90: 
                    if (unitStats3[target][45] > 0)
                    {
                        applyDamage(unit, target, action);
                        if (damageResult[target] >= 0)
                            unitStats3[target][45] -= damageResult[target];
                        if (damageResult[target] < 0)
                            setAction(target, 16);
                        else
                        {
                            setAction(target, 7);
                            if (isHit(unit, target, 75))
                                applyStatusEffect(target, 4, 125, 4, false);
                        }
                    }
                    break;

                case 76: 
                case 77: 
                    if (unitStats3[target][45] > 0)
                    {
                        applyDamage(unit, target, action);
                        if (damageResult[target] >= 0)
                            unitStats3[target][45] -= damageResult[target];
                        if (damageResult[target] < 0)
                            setAction(target, 16);
                        else
                        {
                            setAction(target, 7);
                            // Only targets without resistance 0x4000 and with a nonzero slot 18
                            // are delayed.
                            if ((unitStats3[target][19] & 0x4000) == 0 && unitStats3[target][18] != 0)
                            {
                                // Every queued entry in actionTable2 aimed at this target (column
                                // 3) gets columns 0 and 1 set to -1.
                                for (int index3 = 0; index3 < 20; index3++)
                                    if (actionTable2[index3][3] == target)
                                    {
                                        actionTable2[index3][0] = -1;
                                        actionTable2[index3][1] = -1;
                                    }

                                int j3 = 0;
                                // The delay is 1500 / getAdjustedValue, scaled by slot 18 as a
                                // percentage and added to the current slot 63. getAdjustedValue 50
                                // with slot 18 at 40 gives 30 * 40 / 100 = 12 more than before.
                                // getAdjustedValue must be nonzero here.
                                j3 += 1500 / getAdjustedValue(target);
                                j3 = j3 * unitStats3[target][18] / 100;
                                j3 += unitStats3[target][63];
                                unitStats3[target][63] = nextUniqueId(target, j3, false);
                                setAction(target, 13);
                            }
                        }
                    }
                    break;

                case 10: 
                case 11: 
                case 12: 
                case 82: 
                case 83: 
                case 105: 
                case 106: 
                case 107: 
                case 159: 
                case 160: 
                    if (unitStats3[target][45] > 0)
                    {
                        computeDamage(unit, target, 4, action);
                        setAction(target, 7);
                        if (damageResult[target] >= 0)
                        {
                            unitStats3[target][45] -= damageResult[target];
                            // The statuses for 82 and 83 are rolled only after the damage lands.
                            if (action == 82 && isHit(unit, target, hitRates[action]))
                                applyStatusEffect(target, 1, 125, 4, false);
                            else
                            if (action == 83 && isHit(unit, target, hitRates[action]))
                                applyStatusEffect(target, 1, 125, 4, false);
                        }
                    }
                    break;

                case 22: 
                case 23: 
                case 24: 
                case 119: 
                case 117: 
                case 118: 
                    if (unitStats3[target][45] > 0)
                    {
                        computeDamage(unit, target, 6, action);
                        setAction(target, 7);
                        if (damageResult[target] >= 0)
                            unitStats3[target][45] -= damageResult[target];
                    }
                    break;

                case 25: 
                case 26: 
                case 27: 
                case 72: 
                case 73: 
                case 91: 
                case 120: 
                case 121: 
                case 122: 
                case 148: 
                case 163: 
                case 169: 
                case 170: 
                    if (unitStats3[target][45] > 0)
                    {
                        computeDamage(unit, target, 7, action);
                        if (damageResult[target] >= 0)
                        {
                            unitStats3[target][45] -= damageResult[target];
                            // For 148 and 170 a landed hit may become a kill, and the break skips
                            // setAction 7. Action 169 may instead add ailment 0x10.
                            if (action == 148 || action == 170)
                            {
                                if ((unitStats3[target][19] & 0x1000) == 0 && rollHitChance(unit, target, hitRates[action]))
                                {
                                    setAction(target, 10);
                                    unitStats3[target][45] = 0;
                                    damageResult[target] = -1;
                                    break;
                                }
                            } else
                            if (action == 169 && (unitStats3[target][48] & 0xfff) == 0 && (unitStats3[target][19] & 0x10) == 0 && rollHitChance(unit, target, hitRates[action]))
                                unitStats3[target][48] |= 0x10;
                        }
                        setAction(target, 7);
                        if (action == 73)
                            setStatusTimer(targetIndex, 3, 125, 4, true);
                    }
                    break;

                case 13: 
                case 14: 
                case 15: 
                case 108: 
                case 109: 
                case 110: 
                case 92: 
                case 79: 
                case 78: 
                    if (unitStats3[target][45] > 0)
                    {
                        computeDamage(unit, target, 2, action);
                        setAction(target, 7);
                        if (damageResult[target] >= 0)
                            unitStats3[target][45] -= damageResult[target];
                        if (action == 78)
                            setStatusTimer(targetIndex, 0, 125, 4, true);
                        else
                        if (action == 79)
                            setStatusTimer(targetIndex, 0, 125, 4, true);
                    }
                    break;

                case 93: 
                    if (unitStats3[target][45] > 0)
                    {
                        calcPanelDamage(unit, target, 4, 3, action);
                        setAction(target, 7);
                        if (damageResult[target] >= 0)
                            unitStats3[target][45] -= damageResult[target];
                    }
                    break;

                case 226: 
                    // Targets with an index below partySize - 2 take this branch. It removes an
                    // item through reduceItemCount instead of reading the target's slot 27.
                    if (targetLists[unit][index] < partySize - 2)
                    {
                        // steal
                        int successRate = (getSlotLevel(unit) - getSlotLevel(targetLists[unit][index])) / 10;
                        successRate += 20;
                        if (randomInRange(0, 99) < successRate)
                        {
                            int item = -1;
                            // Up to 99 random item indexes are tried, and the first with
                            // findMappedValue above zero is taken. If none qualifies, item stays
                            // -1 and the outcome matches a failed roll.
                            for (int attempt = 0; attempt < 99; attempt++)
                            {
                                item = randomInRange(0, 37);
                                if (findMappedValue(item) > 0)
                                    break;
                                item = -1;
                            }

                            if (item < 0)
                            {
                                setParam(1, 27, 1);
                                messageBuffer2.delete(0, messageBuffer2.length());
                                messageBuffer2.append("\u76D7\u307F\u306B\u5931\u6557\u3057\u305F\u2026");
                                eventCode = 0;
                                stateBytes[2] = 4;
                                setAction(targetLists[unit][index], 16);
                            } else
                            {
                                setParam(1, 32, 1);
                                messageBuffer2.delete(0, messageBuffer2.length());
                                messageBuffer2.append(itemNames[0][item] + "\u3092\u76D7\u307E\u308C\u305F\uFF01");
                                eventCode = 0;
                                reduceItemCount(item, 1);
                                stateBytes[2] = 4;
                                setAction(targetLists[unit][index], 11);
                            }
                        } else
                        {
                            setParam(1, 27, 1);
                            messageBuffer2.delete(0, messageBuffer2.length());
                            messageBuffer2.append("\u76D7\u307F\u306B\u5931\u6557\u3057\u305F\u2026");
                            eventCode = 0;
                            stateBytes[2] = 4;
                            setAction(targetLists[unit][index], 16);
                        }
                        // a steal attempt ends the whole action
                        return;
                    } else
                    if (unitStats3[target][45] > 0)
                    {
                        // Slot 27 packs the drop. Bits 16–31 hold the success rate and bits 0–15
                        // the item index, so 0x000A0005 gives rate 10 for item 5. A negative value
                        // marks the drop as already taken; it is set to -1 after a success.
                        // Without the sign test, -1 would read as rate 0xffff.
                        int dropRate = (unitStats3[target][27] >> 16) & 0xffff;
                        int dropItem = unitStats3[target][27] & 0xffff;
                        if (unitStats3[target][27] < 0 || dropRate <= 0)
                        {
                            setParam(1, 32, 1);
                            messageBuffer2.delete(0, messageBuffer2.length());
                            messageBuffer2.append("\u4F55\u3082\u6301\u3063\u3066\u3044\u306A\u3044\uFF01");
                            eventCode = 0;
                            stateBytes[2] = 4;
                            setAction(target, 16);
                        } else
                        {
                            // The rate is the drop rate plus one tenth of the level gap, truncated
                            // toward zero. Rate 10 with levels 35 against 12 gives 10 + 2 = 12. A
                            // gap of less than 10 either way adds nothing.
                            int successRate = dropRate + (getSlotLevel(unit) - getSlotLevel(targetLists[unit][index])) / 10;
                            // battleOver raises the rate to 100 whatever the levels and the drop
                            // rate are.
                            if (battleOver)
                                successRate = 100;
                            if (randomInRange(0, 99) < successRate)
                            {
                                // A success sets the flag at 1400 plus the target's slot 40 and
                                // adds one of the item. It also sets slot 27 to -1, so the same
                                // target cannot be robbed twice.
                                setFlagBit(unitStats3[target][40] + 1400, true);
                                setParam(1, 31, 1);
                                messageBuffer2.delete(0, messageBuffer2.length());
                                messageBuffer2.append(itemNames[0][dropItem] + "\u3092\u76D7\u3093\u3060\uFF01");
                                eventCode = 0;
                                addStatusCount(dropItem, 1);
                                unitStats3[target][27] = -1;
                                stateBytes[2] = 4;
                            } else
                            {
                                setParam(1, 32, 1);
                                messageBuffer2.delete(0, messageBuffer2.length());
                                messageBuffer2.append("\u76D7\u307F\u306B\u5931\u6557\u3057\u305F\u2026");
                                eventCode = 0;
                                stateBytes[2] = 4;
                                setAction(target, 16);
                            }
                        }
                        // Every outcome on a live target returns here, so an action makes at most
                        // one steal and later targets are never visited.
                        return;
                    }
                    break;

                case 0: 
                case 1: 
                case 2: 
                case 4: 
                case 5: 
                case 6: 
                case 7: 
                case 69: 
                case 70: 
                case 71: 
                case 74: 
                case 75: 
                case 98: 
                case 99: 
                case 100: 
                case 101: 
                case 102: 
                case 103: 
                case 104: 
                case 144: 
                case 151: 
                    if (unitStats3[target][45] > 0)
                    {
                        applyDamage(unit, target, action);
                        if (damageResult[target] >= 0)
                            unitStats3[target][45] -= damageResult[target];
                        if (damageResult[target] < 0)
                            setAction(target, 16);
                        else
                            setAction(target, 7);
                        // Status 2 can follow only when the damage landed.
                        if (action == 74 && damageResult[target] >= 0 && isHit(unit, target, 75))
                            applyStatusEffect(target, 2, 50, 4, false);
                        if (action == 75)
                        {
                            // The drain heal writes into damageResult[unit], replacing that entry,
                            // and is capped at getStat.
                            computeDamage(unit, unit, 1, action);
                            unitStats3[unit][45] += damageResult[unit];
                            if (unitStats3[unit][45] > getStat(unit))
                                unitStats3[unit][45] = getStat(unit);
                            setAction(unit, 6);
                        }
                    }
                    break;

                case 16: 
                case 17: 
                case 18: 
                case 111: 
                case 112: 
                case 113: 
                case 157: 
                case 158: 
                    if (unitStats3[target][45] > 0)
                    {
                        computeDamage(unit, target, 5, action);
                        setAction(target, 7);
                        if (damageResult[target] >= 0)
                            unitStats3[target][45] -= damageResult[target];
                    }
                    break;

                case 19: 
                case 20: 
                case 21: 
                case 114: 
                case 115: 
                case 116: 
                    if (unitStats3[target][45] > 0)
                    {
                        computeDamage(unit, target, 3, action);
                        setAction(target, 7);
                        if (damageResult[target] >= 0)
                            unitStats3[target][45] -= damageResult[target];
                    }
                    break;

                case 47: 
                    if (unitStats3[target][45] > 0)
                        setStatusTimer(target, 2, 125, 4, target == unit);
                    break;

                case 60: 
                    if (unitStats3[target][45] > 0)
                    {
                        if (isHit(unit, target, hitRates[action]))
                        {
                            applyStatusEffect(target, 0, 75, 4, false);
                            setAction(target, 11);
                        }
                        if (isHit(unit, target, hitRates[action]))
                        {
                            applyStatusEffect(target, 3, 75, 4, false);
                            setAction(target, 11);
                        }
                        // Either landed roll is expected to leave 11 in slot 51. Any other value
                        // means nothing landed, and the target is shown as a miss.
                        if (unitStats3[target][51] != 11)
                        {
                            damageResult[target] = -1;
                            setAction(target, 16);
                        }
                    }
                    break;

                case 59: 
                    if (unitStats3[target][45] > 0)
                    {
                        if (isHit(unit, target, hitRates[action]))
                        {
                            applyStatusEffect(target, 1, 125, 4, false);
                            setAction(target, 11);
                        }
                        if (isHit(unit, target, hitRates[action]))
                        {
                            applyStatusEffect(target, 4, 125, 4, false);
                            setAction(target, 11);
                        }
                        if (unitStats3[target][51] != 11)
                        {
                            damageResult[target] = -1;
                            setAction(target, 16);
                        }
                    }
                    break;

                case 58: 
                    if (unitStats3[target][45] > 0)
                    {
                        if (isHit(unit, target, hitRates[action]))
                        {
                            applyStatusEffect(target, 3, 75, 4, false);
                            setAction(target, 11);
                        }
                        if (isHit(unit, target, hitRates[action]))
                        {
                            applyStatusEffect(target, 4, 125, 4, false);
                            setAction(target, 11);
                        }
                        if (unitStats3[target][51] != 11)
                        {
                            damageResult[target] = -1;
                            setAction(target, 16);
                        }
                    }
                    break;

                case 57: 
                    if (unitStats3[target][45] > 0)
                    {
                        if (isHit(unit, target, hitRates[action]))
                        {
                            applyStatusEffect(target, 0, 75, 4, false);
                            setAction(target, 11);
                        }
                        if (isHit(unit, target, hitRates[action]))
                        {
                            applyStatusEffect(target, 1, 125, 4, false);
                            setAction(target, 11);
                        }
                        if (unitStats3[target][51] != 11)
                        {
                            damageResult[target] = -1;
                            setAction(target, 16);
                        }
                    }
                    break;

                case 56: 
                    if (unitStats3[target][45] > 0)
                    {
                        if (isHit(unit, target, hitRates[action]))
                        {
                            applyStatusEffect(target, 2, 75, 4, false);
                            setAction(target, 11);
                        }
                        if (unitStats3[target][51] != 11)
                        {
                            damageResult[target] = -1;
                            setAction(target, 16);
                        }
                    }
                    break;

                case 46: 
                    if (unitStats3[target][45] > 0)
                        setStatusTimer(target, 4, 75, 4, target == unit);
                    break;

                case 45: 
                    if (unitStats3[target][45] > 0)
                        setStatusTimer(target, 3, 125, 4, target == unit);
                    break;

                case 39: 
                case 40: 
                case 31: 
                    if (unitStats3[target][45] <= 0)
                        break;
                    // Bit 2 must be tested before the ailment bits are cleared below, or the
                    // reschedule would never run. The delay is 5000 / getAdjustedValue, so 100
                    // gives 50.
                    if ((unitStats3[target][48] & 2) != 0)
                    {
                        int delay = getAdjustedValue(target);
                        delay = 5000 / delay;
                        unitStats3[target][63] = nextUniqueId(target, delay, true);
                        needsRecalc = true;
                    }
                    clearMember(target);
                    // This clears all of bits 0–11, the same range the ailment checks test with
                    // 0xfff.
                    unitStats3[target][48] &= 0xfffff000;
                    if (action == 31 && unitStats3[target][45] > 0)
                    {
                        // The cleanse does not lower slot 45, so this heal still reaches any
                        // target that was alive.
                        computeDamage(unit, target, 1, action);
                        unitStats3[target][45] += damageResult[target];
                        if (unitStats3[target][45] > getStat(target))
                            unitStats3[target][45] = getStat(target);
                        setAction(target, 6);
                    }
                    break;

                case 35: 
                case 36: 
                case 37: 
                case 38: 
                    if (unitStats3[target][45] <= 0)
                    {
                        computeDamage(unit, target, 1, action);
                        unitStats3[target][45] += damageResult[target];
                        if (unitStats3[target][45] > getStat(target))
                            unitStats3[target][45] = getStat(target);
                        setAction(target, 6);
                        // A chargeTimers value of -1 is reset to 0 before the unit is rescheduled
                        // through slot 63.
                        if (chargeTimers[target] == -1)
                            chargeTimers[target] = 0;
                        unitStats3[target][63] = nextUniqueId(target, 5000 / getAdjustedValue(target), true);
                        needsRecalc = true;
                    }
                    break;

                case 34: 
                case 30: 
                case 29: 
                case 28: 
                case 33: 
                case 32: 
                    if (unitStats3[target][45] > 0)
                    {
                        computeDamage(unit, target, 1, action);
                        unitStats3[target][45] += damageResult[target];
                        if (unitStats3[target][45] > getStat(target))
                            unitStats3[target][45] = getStat(target);
                        setAction(target, 6);
                    }
                    break;

                case 41: 
                case 42: 
                    if (unitStats3[target][45] <= 0)
                        break;
                    // This reschedules the same way as cases 31, 39 and 40 before the members are
                    // cleared.
                    if ((unitStats3[target][48] & 2) != 0)
                    {
                        int delay = getAdjustedValue(target);
                        delay = 5000 / delay;
                        unitStats3[target][63] = nextUniqueId(target, delay, true);
                        needsRecalc = true;
                    }
                    clearMember(target);
                    // This mask clears only bits 17 to 21 (0x3E0000) and leaves the low ailment
                    // bits as they are.
                    unitStats3[target][48] &= 0xffc1ffff;
                    break;

                case 43: 
                    if (unitStats3[target][45] > 0)
                        setStatusTimer(target, 0, 125, 4, target == unit);
                    break;

                case 44: 
                    if (unitStats3[target][45] > 0)
                        setStatusTimer(target, 1, 80, 4, target == unit);
                    break;

                case 48: 
                    if (unitStats3[target][45] > 0)
                    {
                        setStatusTimer(target, 0, 125, 4, target == unit);
                        setStatusTimer(target, 1, 75, 4, target == unit);
                    }
                    break;

                case 49: 
                    if (unitStats3[target][45] > 0)
                    {
                        setStatusTimer(target, 3, 125, 4, target == unit);
                        setStatusTimer(target, 4, 75, 4, target == unit);
                    }
                    break;

                case 50: 
                    if (unitStats3[target][45] > 0)
                    {
                        setStatusTimer(target, 1, 75, 4, target == unit);
                        setStatusTimer(target, 4, 75, 4, target == unit);
                    }
                    break;

                case 51: 
                    if (unitStats3[target][45] > 0)
                    {
                        setStatusTimer(target, 0, 125, 4, target == unit);
                        setStatusTimer(target, 3, 125, 4, target == unit);
                    }
                    break;

                case 52: 
                    if (unitStats3[target][45] > 0)
                    {
                        if (isHit(unit, target, hitRates[action]))
                        {
                            applyStatusEffect(target, 0, 75, 4, false);
                            setAction(target, 11);
                        }
                        if (unitStats3[target][51] != 11)
                        {
                            damageResult[target] = -1;
                            setAction(target, 16);
                        }
                    }
                    break;

                case 53: 
                    if (unitStats3[target][45] > 0)
                    {
                        if (isHit(unit, target, hitRates[action]))
                        {
                            applyStatusEffect(target, 1, 125, 4, false);
                            setAction(target, 11);
                        }
                        if (unitStats3[target][51] != 11)
                        {
                            damageResult[target] = -1;
                            setAction(target, 16);
                        }
                    }
                    break;

                case 54: 
                    if (unitStats3[target][45] > 0)
                    {
                        if (isHit(unit, target, hitRates[action]))
                        {
                            applyStatusEffect(target, 3, 75, 4, false);
                            setAction(target, 11);
                        }
                        if (unitStats3[target][51] != 11)
                        {
                            damageResult[target] = -1;
                            setAction(target, 16);
                        }
                    }
                    break;

                case 55: 
                    if (unitStats3[target][45] > 0)
                    {
                        if (isHit(unit, target, hitRates[action]))
                        {
                            applyStatusEffect(target, 4, 125, 4, false);
                            setAction(target, 11);
                        }
                        if (unitStats3[target][51] != 11)
                        {
                            damageResult[target] = -1;
                            setAction(target, 16);
                        }
                    }
                    break;

                case 61: 
                    // The else binds to the inner if, so a target at 0 or below gets no effect and
                    // is not marked as a miss. Cases 62, 63 and 65 nest the same way.
                    if (unitStats3[target][45] > 0)
                        if ((unitStats3[target][48] & 0xfff) == 0 && (unitStats3[target][19] & 0x80) == 0 && rollHitChance(unit, target, hitRates[action]))
                        {
                            unitStats3[target][48] |= 0x40;
                            setAction(target, 11);
                        } else
                        {
                            damageResult[target] = -1;
                            setAction(target, 16);
                        }
                    break;

                case 62: 
                    if (unitStats3[target][45] > 0)
                        if ((unitStats3[target][48] & 0xfff) == 0 && (unitStats3[target][19] & 8) == 0 && rollHitChance(unit, target, hitRates[action]))
                        {
                            unitStats3[target][48] |= 8;
                            setAction(target, 11);
                        } else
                        {
                            damageResult[target] = -1;
                            setAction(target, 16);
                        }
                    break;

                case 63: 
                    if (unitStats3[target][45] > 0)
                        if ((unitStats3[target][48] & 0xfff) == 0 && (unitStats3[target][19] & 0x40) == 0 && rollHitChance(unit, target, hitRates[action]))
                        {
                            unitStats3[target][48] |= 0x80;
                            setAction(target, 11);
                        } else
                        {
                            damageResult[target] = -1;
                            setAction(target, 16);
                        }
                    break;

                case 64: 
                    if (unitStats3[target][45] > 0)
                    {
                        // Only a target with none of the low 12 ailment bits can be afflicted. An
                        // existing ailment, a resistance or a failed roll all fall through to the
                        // miss below.
                        if ((unitStats3[target][48] & 0xfff) == 0)
                        {
                            int ailment = decodeBlendMode();
                            if ((unitStats3[target][19] & ailment) == 0 && rollHitChance(unit, target, hitRates[action]))
                            {
                                // ailment 0x1000 kills outright
                                if (ailment == 4096)
                                {
                                    setAction(target, 10);
                                    unitStats3[target][45] = 0;
                                    // The kill leaves damageResult unchanged, unlike the death
                                    // rolls in cases 141–143, 148, 149 and 155, which set it to
                                    // -1.
                                    break;
                                }
                                unitStats3[target][48] |= ailment;
                                setAction(target, 11);
                                break;
                            }
                        }
                        damageResult[target] = -1;
                        setAction(target, 16);
                    }
                    break;

                case 65: 
                    if (unitStats3[target][45] > 0)
                        if ((unitStats3[target][19] & 0x1000) == 0 && rollHitChance(unit, target, hitRates[action]))
                        {
                            setAction(target, 10);
                            // damageResult is not set to -1 here, so it keeps whatever value it
                            // already held.
                            unitStats3[target][45] = 0;
                        } else
                        {
                            damageResult[target] = -1;
                            setAction(target, 16);
                        }
                    break;
                }
            }

            // The self heal for 84 and 86 runs once after all targets, not once per target, and is
            // capped at getStat.
            if (action == 84)
            {
                computeDamage(unit, unit, 1, action);
                unitStats3[unit][45] += damageResult[unit];
                if (unitStats3[unit][45] > getStat(unit))
                    unitStats3[unit][45] = getStat(unit);
                setAction(unit, 6);
            } else
            if (action == 86)
            {
                computeDamage(unit, unit, 1, action);
                unitStats3[unit][45] += damageResult[unit];
                if (unitStats3[unit][45] > getStat(unit))
                    unitStats3[unit][45] = getStat(unit);
                setAction(unit, 6);
            }
        }
    }
}
