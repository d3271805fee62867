package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;

// Battle state fields, the handling of a unit whose slot value 45 drops to zero,
// and the computation of a unit's adjusted value.
class BattleScreen extends BasePanel implements Runnable {
    int screenWidth;
    int screenHeight;
    boolean battleEnded;
    boolean enabled;
    Sprite backgroundImage;
    Point cursor = new Point();
    Point endPoint = new Point();
    short dirtyFlags = 4095;
    long currentTime = 0L;
    long frameTime = 0L;
    int[] buttonState = new int[4];

    int adjustTimer;
    byte partySize;
    short actionCounter;
    byte[][] statCounters;

    byte activeIndex;
    boolean pendingMagic;
    boolean battleLost;

    int[][] unitStats3;
    int[][] actionTable2;

    int[][] targetLists;
    int[] unitIds;

    byte[] stateBytes;

    boolean ruinMode;
    /**
     * Zeroes slot 45 and settles the outcome. Indexes below partySize are the party, and partySize
     * to 19 the other side. Returns battleLost.
     */
    boolean settleBlock(int index, int unit)
    {
        unitStats3[index][45] = 0;
        pendingMagic = true;
        // Read once, before any helper runs, so the action cleared below is the one active on
        // entry.
        byte activeIndex_ = activeIndex;
        if(index < partySize)
        {
            if(canAct2(index))
            {
                setAction(index, 3);
                // The index goes into the first negative entry of unitIds; with none free among
                // the 20, it is not recorded.
                for(int i = 0; i < 20; i++)
                {
                    if(unitIds[i] < 0)
                    {
                        unitIds[i] = index;
                        break;
                    }
                }

                stateBytes[0] = 3;
                stateBytes[1] = 15;
            } else
            {
                if(actionTable2[activeIndex_][0] == 5 && actionTable2[activeIndex_][1] <= 43)
                    addStatusCount(actionTable2[activeIndex_][1], 1);
                stateBytes[1] = 13;
                actionTable2[activeIndex_][0] = -1;
                actionTable2[activeIndex_][1] = -1;
                targetLists[index][0] = index;
                actionCounter = 0;
                int ctr = 0;
                // Only the first partySize - 2 slots are checked; with partySize of 2 or less the
                // loop is skipped and the test below always passes.
                for(int i = 0; i < partySize - 2; i++)
                    if(unitStats3[i][45] <= 0)
                    {
                        resetUnitState(i);
                        setAction(i, 3);
                        ctr++;
                    }
 else
                        if((unitStats3[i][48] & 2) != 0)
                            ctr++;

                if(partySize - 2 <= ctr)
                    if(hasUnits())
                    {
                        stateBytes[0] = 3;
                        stateBytes[1] = 15;
                    } else
                    {
                        stateBytes[0] = 1;
                        stateBytes[1] = 0;
                        stateBytes[2] = 0;
                        setTextLine(0, null);
                        battleEnded = false;
                        battleLost = true;
                    }
 else
                    if(hasUnits())
                    {
                        stateBytes[0] = 3;
                        stateBytes[1] = 15;
                    }
            }
        } else
        {
            stateBytes[1] = 13;
            actionTable2[activeIndex_][0] = -1;
            actionTable2[activeIndex_][1] = -1;
            targetLists[index][0] = index;
            resetUnitState(index);
            actionCounter = 0;
            if(!isAction(index, -1) && !isAction(index, 3))
                setAction(index, 3);
            // A negative unit skips this counter, while gains and drops still apply.
            if(unitStats3[index][23] > 0 || unitStats3[index][1] > 0 || unitStats3[index][24] > 0)
                if(unit >= 0)
                    statCounters[unit][5]++;
            accumulateFieldGain(index);
            applyDrops(index);
            int ctr = 0;
            // ctr counts only slots already in action -1 or 3 when reached; slots set to 3 in this
            // loop are counted on a later call.
            for(int i = partySize; i < 20; i++)
                if(unitStats3[i][45] <= 0)
                    if(!isAction(i, -1) && !isAction(i, 3))
                    {
                        if(unitStats3[i][23] > 0 || unitStats3[i][1] > 0 || unitStats3[i][24] > 0)
                            if(unit >= 0)
                                statCounters[unit][5]++;
                        accumulateFieldGain(i);
                        applyDrops(i);
                        setAction(i, 3);
                    } else
                    {
                        ctr++;
                    }

            if(ctr >= 20 - partySize)
            {
                stateBytes[0] = 1;
                stateBytes[1] = 0;
                stateBytes[2] = 0;
                battleEnded = true;
                battleLost = true;
                adjustTimer = 0;
                setTextLine(0, null);
            }
        }
        // Clears battleEnded when the party's first partySize - 2 slots are also all at zero or
        // carry bit 2.
        if(battleEnded && battleLost && !ruinMode)
        {
            int ctr = 0;
            for(int i = 0; i < partySize - 2; i++)
                if(unitStats3[i][45] <= 0)
                    ctr++;
                else
                    if((unitStats3[i][48] & 2) != 0)
                        ctr++;

            if(ctr >= partySize - 2)
                battleEnded = false;
        }
        return battleLost;
    }

    int getAdjustedValue(int unit)
    {
        // Example: 200 with slot 58 at 75 gives 150, then the 0x800 bit gives 195; each step
        // truncates.
        int value = unitStats3[unit][6];
        if((unitStats3[unit][48] & 0x10000) != 0 || (unitStats3[unit][48] & 0x200000) != 0)
            value = value * unitStats3[unit][58] / 100;
        if((unitStats3[unit][49] & 0x800) != 0)
            value = value * 130 / 100;
        return value;
    }

}
