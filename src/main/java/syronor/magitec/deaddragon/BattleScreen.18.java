package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite2;
import java.util.Calendar;

class BattleScreen extends BasePanel
    implements Runnable {
    int animationFrame;
    int waitCounter;
    int selectedIndex;
    int scrollPosition;
    syronor_Dragon dragon;
    boolean dirty3;
    boolean isReady;
    MenuPanel[] panels;
    int activePanel;
    MenuPanel menuWindow;
    boolean needsRedraw;
    Sprite2 cwBackground;
    boolean updatePosted;
    boolean paused;
    boolean initialized;
    int resultCode;
    GamePad battleMenu;
    Point touchStart = new Point();
    Point touchCurrent = new Point();
    byte renderState = 0;
    int stepCounter = 0;
    short dirtyFlags = 4095;
    byte cursorMode = 0;
    byte fadeStep = 0;
    boolean soundEnabled = false;
    Calendar calendar = Calendar.getInstance();
    int[] buttonState = new int[4];
    short animationTick = 0;
    Sprite2[] sprites;
    byte[] configBytes;
    short[][] cursors;
    boolean loading;
    byte partySize;
    int[][] unitStats2;
    int[] counters;
    byte bumpTimer;
    byte chapter;
    short[][] itemTable2;
    short[] indexMap;
    boolean battleEscaped;
    int[][] unitStats3;
    String[] unitNames;
    byte[][] statusTimers;
    byte[][] skillFlags;
    int[] skillCounts;
    short[][] skillTable;
    int[][] actionTable2;
    int[][] targetLists;
    int unitCount;
    byte[] stateBytes;
    short[] dropItemIds;
    short[] dropItemCounts;
    short[] defenseValues;
    String[] unitNames2;
    boolean suspended;
    int lowCounter;
    boolean bossFlag2;
    int[] actionOrder;
    int actionOrderMax;
    int actionOrderIndex;
    int[] actionOrder2;
    boolean ruinMode;
    int targetIndex;
    int enemyStartIndex;
    Thread thread;

	void refreshSkillList(int param) {
		int i;
		// Every slot is reset to -1 so entries left from a longer earlier list don't survive.
		for (i = 0; i < 211; i++) {
			indexMap[i] = -1;
		}

		// cursor row: [0] = selected index, [2] = number of entries
		cursors[param][0] = 0;
		cursors[param][2] = 0;

		for (i = 0; i < 211; i++) {
			// An entry needs a count above 0 and a type from 0 to 27, 30 or 42. For example, if
			// only rows 3 and 7 match, indexMap gets 3 and 7 and the count becomes 2.
			if (itemTable2[i][1] > 0
					&& ((itemTable2[i][0] >= 0
							&& itemTable2[i][0] <= 27)
							|| itemTable2[i][0] == 30 || itemTable2[i][0] == 42)) {
				indexMap[cursors[param][2]] = (short) i;
				cursors[param][2]++;
			}
		}

		// The selection was zeroed above, so this fires only on an empty list and leaves the
		// selection at 0.
		if (cursors[param][0] >= cursors[param][2]) {
			cursors[param][0] = (byte) (cursors[param][2] - 1);

			if (cursors[param][0] < 0) {
				cursors[param][0] = 0;
			}
		}
	}

	boolean canAct() {

        // All four windows 0 to 3 must be closed and buttonState[3] zero. With bossFlag2 set,
        // bumpTimer must also have run out.
        if(
                buttonState[3]==0     &&
                !menuWindow.getElement(0).isActive()&&
                !menuWindow.getElement(1).isActive()&&
                !menuWindow.getElement(2).isActive()&&
                !menuWindow.getElement(3).isActive()&&
                ( !bossFlag2 || bumpTimer<=0)&&

              (   configBytes[20]!=1 ?
                    needsRedraw &&  (!needsRedraw || !dirty3 || !isReady) && !battleMenu.isInDeadZone()

                    :
                    lowCounter< 10 &&(chapter<=0 ||chapter >= 24)

                ))
            return true;
        return false;
    }

    void clearPendingHandle() {
        if(cwBackground != null)
        {
            // The field is nulled after release, so later calls do nothing.
            cwBackground.dispose();
            cwBackground = null;
        }
    }

    /**
     * Adds the items dropped by the given unit to the drop list, each with its own chance.
     */
    void applyDrops(int index) {
        // After an escape nothing is collected and the drop fields keep their values.
        if(!battleEscaped) {
            // Each drop field packs the item id in the low 16 bits and its chance in the high 16.
            // For example, 0x00190005 is item 5 at chance 25. A low half of 0xFFFF reads as item
            // -1, meaning no drop.
            short item1 = (short) (unitStats3[index][25] & 0xffff);
            short rate1 = (short) (unitStats3[index][25] >> 16 & 0xffff);
            short item2 = (short) (unitStats3[index][26] & 0xffff);
            short rate2 = (short) (unitStats3[index][26] >> 16 & 0xffff);
            for(int i = 0; i < 4; i++) {
                if(unitStats2[i][20] != 0) {}
            }
            if(item1 != -1 && (short) randomInRange(0, 99) < (short) (rate1 + 0)) {
                setFlagBit(unitStats3[index][40] + 1160, true);
                for(int i = 0; i < 12; i++) {
                    // An item already in the 12-slot list only gets its count raised, and item is
                    // set to -1 so no new slot is taken.
                    if(dropItemIds[i] == item1) {
                        dropItemCounts[i]++;
                        item1 = -1;
                        break;
                    }
                }
                if(item1 >= 0) {
                    for(int i = 0; i < 12; i++) {
                        // A free slot has id <= -1. When all 12 slots hold other items the drop is
                        // not stored, though the flag above is still set.
                        if(dropItemIds[i] <= -1) {
                            dropItemIds[i] = item1;
                            dropItemCounts[i] = 1;
                            break;
                        }
                    }
                }
            }
            if(item2 != -1 && (short) randomInRange(0, 99) < (short) (rate2 + 0)) {
                setFlagBit(unitStats3[index][40] + 1280, true);
                for(int i = 0; i < 12; i++) {
                    if(dropItemIds[i] == item2) {
                        dropItemCounts[i]++;
                        item2 = -1;
                        break;
                    }
                }
                if(item2 >= 0) {
                    for(int i = 0; i < 12; i++) {
                        if(dropItemIds[i] <= -1) {
                            dropItemIds[i] = item2;
                            dropItemCounts[i] = 1;
                            break;
                        }
                    }
                }
            }
            // Both fields become -1 so both halves read -1, and a second call for this unit adds
            // nothing.
            unitStats3[index][25] = -1;
            unitStats3[index][26] = -1;
        }
    }

    byte getPhaseState(int index) {
        return 0;
    }

    /**
     * Post an update task to the message queue, if it hasn't already been done.
     */
    public void postUpdate() {
        // While updatePosted stays true, further calls post nothing, so at most one update task is
        // pending.
        if(!updatePosted) {
            updatePosted = true;
            dragon.getHandler().post(new UpdateTask(this));
        }
    }

    /**
     * Post a refresh task to the message queue.
     */
    void postRefresh() {
        // No guard here; each call queues another refresh task.
        dragon.getHandler().post(new RefreshTask(this));
    }

    /**
     * Moves the target selection of the current action to the next valid target.
     * 
     * @param selected
     *            the action being targeted.
     */
    void selectAction(int selected) {
        // Buttons in mask 0x3014, or window 5 open, step the target backward (else branch).
        // Otherwise mask 0xc140 or window 6 steps forward, and with neither nothing moves.
        // skillTable[9][0] is the current target and skillTable[8][0] the acting unit.
        if(((buttonState[1] | buttonState[2]) & 0x3014) == 0 && !menuWindow.getElement(5).isActive()) {
            if(((buttonState[1] | buttonState[2]) & 0xc140) != 0 || menuWindow.getElement(6).isActive()) {
                // The highlight is cleared before moving and set again after, so only the final
                // target stays highlighted.
                panels[activePanel].setSelected(skillTable[9][0], false);

                switch(this.stateBytes[2]) {
                case 0:
                case 1:
                case 2:
                case 4:
                case 12:
                    if(this.stateBytes[1] == 4 && (selected == 35 || selected == 36 || selected == 37 || selected == 38) || this.stateBytes[1] == 5 && (selected == 12 || selected == 13 || selected == 14)) {
                        do
                            advanceActionTimer(1, 9, 0);
                        while(unitStats3[skillTable[9][0]][45] > 0);
                        setParam(1, 13, 1);
                        break;
                    }
                    if(this.stateBytes[1] == 5 && selected == 15) {
                        do
                            advanceActionTimer(1, 9, 0);
                        while(this.stateBytes[2] == 2 && this.ruinMode && targetIndex != skillTable[9][0]);
                        setParam(1, 13, 1);
                        break;
                    }
                    while(true) {
                        advanceActionTimer(1, 9, 0);
                        // Stops on a unit with [45] > 0. Under ruinMode with kind 2 it must also
                        // be targetIndex, and kind 4 skips the acting unit itself.
                        if(unitStats3[skillTable[9][0]][45] > 0 && (this.stateBytes[2] != 2 || !this.ruinMode || targetIndex == skillTable[9][0])) {
                            if(this.stateBytes[2] == 4) {
                                if(skillTable[8][0] == skillTable[9][0])
                                    continue;
                                setParam(1, 13, 1);
                            } else {
                                setParam(1, 13, 1);
                            }
                            if(this.stateBytes[2] != 12 && this.stateBytes[2] != 13)
                                break;
                            targetLists[skillTable[8][0]] = getTargets(this.stateBytes[2], skillTable[9][0]);
                            break;
                        }
                    }
                    break;

                case 5:
                case 6:
                    if(isSlotFree(0, skillTable[9][0]) > 0) {
                        // Steps until a living unit whose [50] / 5 differs from the starting
                        // one's, i.e. the other side.
                        int k1 = unitStats3[skillTable[9][0]][50] / 5;
                        do
                            advanceActionTimer(1, 9, 0);
                        while(unitStats3[skillTable[9][0]][45] <= 0 || k1 == unitStats3[skillTable[9][0]][50] / 5);
                        setParam(1, 13, 1);
                        targetLists[skillTable[8][0]] = getTargets(5, skillTable[9][0]);
                    }
                    break;

                case 7: {
                    // Units are grouped by [50] % 5 % 3. Only the two other groups are tried,
                    // starting with the next. For example, j = 1 tries 2 then 0, and the lowest
                    // [50] below 10 among living units wins.
                    int j = unitStats3[skillTable[9][0]][50] % 5 % 3;
                    int k = (j + 1) % 3;
                    do {
                        short j1 = -1;
                        int i1 = 10;
                        short l1 = skillTable[9][0];
                        // One full pass; it ends when skillTable[9][0] comes back to the value it
                        // started from, so the winner is assigned afterwards.
                        do {
                            advanceActionTimer(1, 9, 0);
                            if(unitStats3[skillTable[9][0]][45] > 0 && k == unitStats3[skillTable[9][0]][50] % 5 % 3 && unitStats3[skillTable[9][0]][50] < i1) {
                                j1 = skillTable[9][0];
                                i1 = unitStats3[skillTable[9][0]][50];
                            }
                        } while(l1 != skillTable[9][0]);
                        if(j1 >= 0) {
                            setParam(1, 13, 1);
                            skillTable[9][0] = (short) j1;
                            targetLists[skillTable[8][0]] = getTargets(7, skillTable[9][0]);
                            break;
                        }
                        k = (k + 1) % 3;
                    } while(j != k);
                    break;
                }

                case 11:
                    // Toggles between slots partySize and partySize + 1. It moves only if one of
                    // the six slots from partySize holds a living unit with [50] % 5 equal to 2
                    // (or to 0 going back).
                    if(skillTable[9][0] == partySize) {
                        int l = 0;
                        for(int i2 = partySize; i2 < partySize + 6; i2++)
                            if(unitStats3[i2][45] > 0 && unitStats3[i2][50] % 5 == 2)
                                l++;

                        if(l != 0)
                            skillTable[9][0] = (short) (partySize + 1);
                    } else {
                        int i1 = 0;
                        for(int j2 = partySize; j2 < partySize + 6; j2++)
                            if(unitStats3[j2][45] > 0 && unitStats3[j2][50] % 5 == 0)
                                i1++;

                        if(i1 != 0)
                            skillTable[9][0] = (short) partySize;
                    }
                    targetLists[skillTable[8][0]] = getTargets(11, skillTable[9][0]);
                    setParam(1, 13, 1);
                    break;

                case 13:
                    // Steps until a living unit with [50] below 5.
                    do
                        advanceActionTimer(1, 9, 0);
                    while(unitStats3[skillTable[9][0]][45] <= 0 || unitStats3[skillTable[9][0]][50] >= 5);
                    setParam(1, 13, 1);
                    targetLists[skillTable[8][0]] = getTargets(stateBytes[2], skillTable[9][0]);
                    break;

                default:
                    break;
                }

                panels[activePanel].setSelected(skillTable[9][0], true);
            }
        } else {
            panels[activePanel].setSelected(skillTable[9][0], false);

            switch(this.stateBytes[2]) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 12:
                if(this.stateBytes[1] == 4 && (selected == 35 || selected == 36 || selected == 37 || selected == 38) || this.stateBytes[1] == 5 && (selected == 12 || selected == 13 || selected == 14)) {
                    do
                        rewindActionTimer(1, 9, 0);
                    while(unitStats3[skillTable[9][0]][45] > 0);
                    setParam(1, 13, 1);
                    break;
                }
                if(this.stateBytes[1] == 5 && selected == 15) {
                    do
                        rewindActionTimer(1, 9, 0);
                    while(this.stateBytes[2] == 2 && this.ruinMode && targetIndex != skillTable[9][0]);
                    setParam(1, 13, 1);
                    break;
                }
                while(true) {
                    rewindActionTimer(1, 9, 0);
                    if(unitStats3[skillTable[9][0]][45] > 0 && (this.stateBytes[2] != 2 || !this.ruinMode || targetIndex == skillTable[9][0])) {
                        if(this.stateBytes[2] == 4) {
                            if(skillTable[8][0] == skillTable[9][0])
                                continue;
                            setParam(1, 13, 1);
                        } else {
                            setParam(1, 13, 1);
                        }
                        // Going backward, the target list is rebuilt only for kind 12.
                        if(this.stateBytes[2] == 12)
                            targetLists[skillTable[8][0]] = getTargets(this.stateBytes[2], skillTable[9][0]);
                        break;
                    }
                }
                break;

            case 5:
            case 6:
                if(isSlotFree(0, skillTable[9][0]) > 0) {
                    int k1 = unitStats3[skillTable[9][0]][50] / 5;
                    do
                        advanceActionTimer(1, 9, 0);
                    while(unitStats3[skillTable[9][0]][45] <= 0 || k1 == unitStats3[skillTable[9][0]][50] / 5);
                    setParam(1, 13, 1);
                    targetLists[skillTable[8][0]] = getTargets(5, skillTable[9][0]);
                }
                break;

            case 7: {
                int j = unitStats3[skillTable[9][0]][50] % 5 % 3;
                // Group order is reversed here. For example, j = 1 tries 0 then 2.
                int k = (j - 1 + 3) % 3;
                do {
                    short j1 = -1;
                    int i1 = 10;
                    short l1 = skillTable[9][0];
                    do {
                        rewindActionTimer(1, 9, 0);
                        if(unitStats3[skillTable[9][0]][45] > 0 && k == unitStats3[skillTable[9][0]][50] % 5 % 3 && unitStats3[skillTable[9][0]][50] < i1) {
                            j1 = skillTable[9][0];
                            i1 = unitStats3[skillTable[9][0]][50];
                        }
                    } while(l1 != skillTable[9][0]);
                    if(j1 >= 0) {
                        setParam(1, 13, 1);
                        skillTable[9][0] = (short) j1;
                        targetLists[skillTable[8][0]] = getTargets(7, skillTable[9][0]);
                        break;
                    }
                    k = (k - 1 + 3) % 3;
                } while(j != k);
                break;
            }

            case 11:
                if(skillTable[9][0] == partySize) {
                    int l = 0;
                    for(int i2 = partySize; i2 < partySize + 6; i2++)
                        if(unitStats3[i2][45] > 0 && unitStats3[i2][50] % 5 == 2)
                            l++;

                    if(l != 0)
                        skillTable[9][0] = (short) (partySize + 1);
                } else {
                    int i1 = 0;
                    for(int j2 = partySize; j2 < partySize + 6; j2++)
                        if(unitStats3[j2][45] > 0 && unitStats3[j2][50] % 5 == 0)
                            i1++;

                    if(i1 != 0)
                        skillTable[9][0] = (short) partySize;
                }
                targetLists[skillTable[8][0]] = getTargets(11, skillTable[9][0]);
                setParam(1, 13, 1);
                break;

            case 13:
                do
                    rewindActionTimer(1, 9, 0);
                while(unitStats3[skillTable[9][0]][45] <= 0 || unitStats3[skillTable[9][0]][50] >= 5);
                setParam(1, 13, 1);
                targetLists[skillTable[8][0]] = getTargets(stateBytes[2], skillTable[9][0]);
                break;

            default:
                break;
            }

            panels[activePanel].setSelected(skillTable[9][0], true);
        }
    }

    void postFinish() {
        (dragon.getHandler()).post(new FinishTask(this));
    }

    void clearMember(int member) {
        if(member >= 0) {
            // Units acting on this member with status bit 16 lose their action, and their first
            // target is set to the member.
            for(int i = 0; i < 20; i++)
                if(actionTable2[i][3] == member && (unitStats3[i][48] & 16) != 0) {
                    actionTable2[i][0] = -1;
                    actionTable2[i][1] = -1;
                    targetLists[i][0] = member;
                }

        }
        actionOrder2[member] = -1;
    }

    /**
     * Builds actionOrder by interleaving party members and enemies by remaining speed totals.
     * Party slots run 0 to partySize - 2 (all of partySize in ruinMode), enemies from partySize to
     * unitCount. Only units with [45] > 0 and without status bit 0x2 take part, and wait[] has 20
     * entries, so unit indices must stay below 20.
     */
    void setActionOrder() {
        int wait[] = new int[20];
        int aactcount = 0;
        onMessage((new StringBuilder()).append("SetActionOrder m_nBattleMemberCount = ").append(unitCount).toString());
        for(int i = 0; i < 20; i++) actionOrder[i] = -1;
        int plydriving = 0;
        int plymax = ruinMode ? partySize : ( partySize - 2 );
        for(int wrank = 0; wrank < plymax; wrank++) {
            if(unitStats3[wrank][50] >= 0 && unitStats3[wrank][45] > 0 && (unitStats3[wrank][48] & 0x2) == 0) {
                wait[wrank] = unitStats3[wrank][6];
                // For action type 4 the wait becomes s*s*100/defense, capped at s and floored at
                // 1. For example, s = 20 with defense 5000 gives 8, and defense 500 gives 80,
                // which is capped to 20. Defense 0 keeps s.
                if( actionTable2[wrank][0] == 0x4 ) {
                    if( defenseValues[ actionTable2[wrank][1] ] != 0 )
                        wait[wrank] = unitStats3[wrank][6]* unitStats3[wrank][6]*100 / defenseValues[ actionTable2[wrank][1] ];
                    if( wait[wrank] >= unitStats3[wrank][6] ) wait[wrank]= unitStats3[wrank][6];
                    if( wait[wrank] <= 0 ) wait[wrank] = 1;
             }
                plydriving += wait[wrank];
                aactcount++;
            }
        }

        int eneAphty = 0;
        for(int enerank = partySize; enerank < unitCount; enerank++) {
            if(unitStats3[enerank][45] > 0 && (unitStats3[enerank][48] & 0x2) == 0) {
                wait[enerank] = unitStats3[enerank][6];
                if( actionTable2[enerank][0] == 0x4 ) {
                    wait[enerank] = unitStats3[enerank][6];
                    if( defenseValues[ actionTable2[enerank][1] ] !=0 )
                        wait[enerank] = unitStats3[enerank][6]* unitStats3[enerank][6] *100 /defenseValues[ actionTable2[enerank][1]] ;
                    if( wait[enerank] >= unitStats3[enerank][6] ) wait[enerank]= unitStats3[enerank][6];
                    if( wait[enerank] <= 0 ) wait[enerank] = 1;
                }
                eneAphty += wait[enerank];
                aactcount++;
            }
        }

        int plyMaxLog = partySize - 2;
        int eneidx = partySize;
        int eneMax = unitCount - 2;
        int orderedCount = 0;
        int plycount = 0;

        for(int actionOrderNo = 0; actionOrderNo < aactcount; actionOrderNo++) {
            onMessage((new StringBuilder()).append(" plySp ").append(plydriving).append(">= eneSp ").append(eneAphty).append("  = ").append(plydriving >= eneAphty).toString());
            if( ruinMode ?( unitCount <= actionOrderNo ): (unitCount - 2 <= actionOrderNo )  ) break;
            // The side with the larger remaining total acts next, and ties go to the party. For
            // example, party 30 and enemies 25 puts a member first; if that member's wait is 10,
            // the party drops to 20 and an enemy follows.
            if(plydriving >= eneAphty || playerActsFirst(plycount, eneidx)) {
                if(ruinMode ? enemyStartIndex <= plycount : (partySize - 2 <= plycount) )
                    continue;
                int i1;
                // skip party members that are down or petrified
                do {
                    i1 = findIndexByCode(plycount, 0);
                    if(i1 <= -1)
                        break;
                    onMessage((new StringBuilder()).append(" m_nBattleParam[ ").append(i1).append(" ][ BATTLE_PARAM_HP ] ").append(unitStats3[i1][45]).append(" [ BATTLE_PARAM_STATUS ] = STATUS_STONE ) ").append(unitStats3[i1][48] & 0x2).toString());
                    if(unitStats3[i1][45] > 0 && (unitStats3[i1][48] & 0x2) == 0)
                        break;
                    plycount++;
                } while(ruinMode ? enemyStartIndex > plycount : (partySize - 2 > plycount));

                 // A continue leaves this slot at -1 without counting it, so actionOrder can have
                 // gaps and actionOrderMax counts only filled slots.
                 if( ruinMode ?(enemyStartIndex <= plycount  ) :(partySize - 2 <= plycount) )
                    continue;
                if(i1 <= -1)
                    continue;
                actionOrder[actionOrderNo] = i1;
                plydriving -= wait[i1];
                onMessage("味方：キャラをセットする");
                 this.onMessage((new StringBuilder()).append(" plySp ").append(plydriving).append(" wait[ ").append(i1).append(" ]").append(wait[i1]).toString());
                 this.onMessage((new StringBuilder()).append(" plyCnt ").append(plycount).append(" plyMax ").append(plyMaxLog).toString());
                 this.onMessage((new StringBuilder()).append(" actionOrderNo[ ").append(actionOrderNo).append(" ] ").append(actionOrder[actionOrderNo]).toString());
                plycount++;
                orderedCount++;
            } else if(unitCount > eneidx) {
                while(unitStats3[eneidx][45] <= 0 || (unitStats3[eneidx][48] & 0x2) != 0) {
                    eneidx++;
                    if(unitCount <= eneidx)
                        break;
                }
                actionOrder[actionOrderNo] = eneidx;
                 this.onMessage((new StringBuilder()).append(" eneCnt").append(eneidx).toString());
                 onMessage((new StringBuilder()).append(" actionOrderNo[ ").append(actionOrderNo).append(" ] ").append(actionOrder[actionOrderNo]).toString());
                eneAphty -= wait[eneidx];
                 this.onMessage((new StringBuilder()).append(" eneMax ").append(eneMax).append(" m_byPartyMemberCount ").append((int) partySize).toString());
                 this.onMessage((new StringBuilder()).append(" eneSp ").append(eneAphty).append(" wait[ ").append(eneidx).append( " ]").append(wait[eneidx]).toString());
                ++eneidx;
                orderedCount++;
            }
        }
        actionOrderMax = orderedCount;
        actionOrderIndex=0;

        onMessage((new StringBuilder()).append("戦闘に参加する人数 actionOrderNoMax ").append(actionOrderMax).toString());
        onMessage("ActionSet=========================== End");
        for(int i1 = 0; i1 < unitCount; i1++)
            updateAnimation(i1);

}//end setActionOrder

	 /**
	  * Swaps the nine status timers and the five values at [56..60] with skillFlags, so two calls
	  * restore the original. The latter values are truncated to byte when stored.
	  */
	 void restoreBattleState(int flag) {
     int pos;
     int num;
     int free;
     byte p;
     for(num = 0; num < partySize - 2; num++) {
        for(free = 0; free < 9; free ++) {
           p = statusTimers[num][free];
           statusTimers[num][free] = skillFlags[num][free];
           skillFlags[num][free] = p;
        }
        for(free = 0; free < 5; free ++) {
           int value = unitStats3[num][free + 56];
           unitStats3[num][free + 56] = skillFlags[num][free + 9];
           skillFlags[num][free + 9] = (byte) value;
        }
     }
     // This path first keeps unit 0's [45], [46], [48] and [49] in counters and skillCounts, then
     // fills slots from party rows whose [20] is non-zero. The zero-flag path later puts those
     // values back into unit 0.
     if(flag != 0) {
        counters[26] = unitStats3[0][45];
        counters[27] = unitStats3[0][46];
        counters[31] = unitStats3[0][48];
        skillCounts[5] = unitStats3[0][49];
        unitStats3[0][50] = unitStats2[0][35] * 5 + 0;
        layoutPositions();
        pos = 0;
        for(num = 0; num < (partySize - 2); num++) {
           if(unitStats2[num][20] != 0) {
              for(free =0; free <= 17; free ++)
                 unitStats3[pos][free] = unitStats2[num][free];
              unitStats3[pos][18] = 100;
              unitStats3[pos][19] = unitStats2[num][18];
              unitStats3[pos][21] = computeEquipBonus(num, 0);
              unitStats3[pos][22] = computeEquipBonus(num, 1);
              unitStats3[pos][54] = pos;
              unitStats3[pos][35] = unitStats2[num][19];
              unitStats3[pos][28] = unitStats2[num][19];
              unitStats3[pos][20] = 100;
              unitStats3[pos][40] = -1;
              // [50] is row * 5 + slot. For example, row 1 in slot 2 gives 7, and the write-back
              // below maps any [50] >= 5 back to row 1.
              unitStats3[pos][50] = (unitStats2[num][35] * 5) + pos;
              unitStats3[pos][43] = 22;
              unitStats3[pos][44] = 42;
              unitStats3[pos][51] = 0;
              unitStats3[pos][45] = unitStats2[num][29];
              unitStats3[pos][46] = unitStats2[num][30];
              unitStats3[pos][47] = unitStats2[num][32];
              unitStats3[pos][18] = 100;
              unitStats3[pos][48] = unitStats2[num][34];
              unitStats3[pos][49] = skillCounts[num];
              // Adds 192 (12 << 4) to [41].
              unitStats3[pos][41] += 12 << 4;
              // Members at 0 or less in [45] get state 3 and no [63] id; only living ones get
              // nextUniqueId.
              if(unitStats3[pos][45] <= 0) {
                 unitStats3[pos][51] = 3;
                 unitStats3[pos][43] = 22;
                 unitStats3[pos][44] = 42;
              } else
                 unitStats3[pos][63] = nextUniqueId(pos , 5000 / getAdjustedValue(pos) , true);
              unitNames[pos] = unitNames2[num];
              pos++;
           }
           // At most three members are copied, and partySize becomes that count plus 2.
           if(pos >= 3)
                  break;
        }
        pos += 2;
        partySize = (byte) pos;
        return;
     }
     // Every sprite slot is released and cleared so none is reused after the party is written
     // back.
     for(free = 0; free < 30 ; free++) {
        if(sprites[free] != null)
           sprites[free].dispose();
        sprites[free] = null;
     }
     loading = true ;
     pos = 0;
     for(num = 0; num < (partySize - 2); num++) {
        // pos ends as the highest [0] among party slots and becomes unit 0's [0].
        if(pos < unitStats3[num][0])
           pos = unitStats3[num][0];
        for(free = 0; free <= 14; free ++)
           unitStats2[num][free] = unitStats3[num][free];
        unitStats2[num][18] = unitStats3[num][19];
        unitStats2[num][29] = unitStats3[num][45];
        unitStats2[num][30] = unitStats3[num][46];
        unitStats2[num][32] = unitStats3[num][47];
        // Written-back [29] and [30] are capped by [2] and [3], and [32] by 100.
        if(unitStats2[num][29] > unitStats2[num][2])
           unitStats2[num][29] = unitStats2[num][2];
        if(unitStats2[num][30] > unitStats2[num][3])
           unitStats2[num][30] = unitStats2[num][3];
        if(unitStats2[num][32] > 100)
           unitStats2[num][32] = 100;
        unitStats2[num][34] = unitStats3[num][48];
        skillCounts[num] = unitStats3[num][49];
        unitStats2[num][35] = unitStats3[num][50] < 5 ? 0 : 1;
     }
     // Party slots are zeroed before unit 0 is rebuilt from counters.
     for(num = 0; num < (partySize - 2); num++) {
        unitStats3[num][45] = 0;
        unitStats3[num][2] = 0;
        unitStats3[num][65] = 0;
     }
     unitStats3[0][0] = pos;
     unitStats3[0][1] = 0;
     unitStats3[0][2] = counters[2];
     unitStats3[0][3] = counters[3];
     unitStats3[0][4] = counters[4];
     unitStats3[0][5] = counters[5];
     unitStats3[0][6] = counters[9];
     unitStats3[0][7] = counters[7];
     unitStats3[0][8] = counters[8];
     unitStats3[0][9] = counters[6];
     unitStats3[0][10] = counters[10];
     unitStats3[0][11] = counters[11];
     unitStats3[0][12] = counters[12];
     unitStats3[0][13] = counters[13];
     unitStats3[0][14] = counters[14];
     unitStats3[0][19] = counters[15];
     unitStats3[0][23] = counters[28];
     unitStats3[0][24] = counters[29];
     unitStats3[0][25] = counters[30];
     unitStats3[0][20] = 100;
     unitStats3[0][18] = 100;
     unitStats3[0][21] = 0;
     unitStats3[0][22] = 0;
     unitStats3[0][45] = counters[26];
     unitStats3[0][46] = counters[27];
     unitStats3[0][48] = counters[31];
     unitStats3[0][49] = skillCounts[5];
     unitStats3[0][18] = 100;
     unitStats3[0][19] = counters[18];
     unitStats3[0][21] = 0;
     unitStats3[0][22] = 0;
     unitStats3[0][54] = 0;
     unitStats3[0][35] = 7;
     unitStats3[0][40] = -1;
     unitStats3[0][50] = 0;
     unitStats3[0][43] = 99;
     unitStats3[0][44] = 70;
     unitStats3[0][51] = 0;
     unitStats3[0][28] = 1000;
     layoutPositions();
     unitStats3[0][41] += 12 << 4;
     unitStats3[0][63] = 0;
  }


}
