package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Font;
import engine.lib.core.SaveFile;
import android.content.Intent;
import android.graphics.Point;
import java.util.Random;

class BattleScreen extends BasePanel implements Runnable
{
    int scale;
    int scrollX;
    int screenWidth;
    syronor_Dragon dragon;
    boolean enabled;
    String[] itemNames3;
    String[] itemValues;
    int[] menuValues;
    int itemCount2;
    Page[] panels;
    int activePanel;
    Page menuWindow;
    int billingResult;
    String purchaseToken;
    int pendingPoints;
    int level;
    boolean open;
    GamePad battleMenu;
    Point cursorPoint = new Point();
    Point touchPoint = new Point();
    short dirtyFlags = 4095;
    Random random = new Random();
    Font[] fonts = new Font[4];
    String[] messages = new String[2];
    int[] buttonState = new int[4];
    int[] slotCounts = new int[2];
    short[][] unitStats;
    short[][] cursors;
    boolean busy;
    byte partySize;
    short[][] popups;
    int[][] charStatus;
    int[] equipBonus;
    int[] calcStats;
    byte[][][] skillLists;
    byte[][] learnedSkills;
    byte scrollOffset;
    byte visibleRows;
    short[][] equipData;
    int[][] unitStats3;
    byte[][] statusTimers;
    short[][] skillTable;
    int[][] targetLists;
    int unitCount;
    byte[] stateBytes;
    byte[][] classBaseStats;
    short[][] growthRates;
    final String[] itemLabels;
    boolean ready;
    short[] skillGetLevels;
    short[] extraSkillLevels;
    boolean skillLearned;
    byte[] extraSkillClass;
    boolean ruinMode;
    int targetIndex;
    
    /*
     * Chooses the acting unit and, for most commands, its targets;
     * commandId decides how they are picked.
     */
    void applyCommand(int target, byte commandId, byte commandParameter)
    {
        switch(commandId)
        {
            case 0:
            case 13:
            {
                setSlotRow(9,0,partySize, unitCount);       
                stateBytes[1] = commandParameter;
                stateBytes[2] = commandId;
                
                int tries = 0;
                while(true)
                {
                    tries++;
                    // After 20 advances the column 50 test is dropped, so the first living unit
                    // ends the loop. The range must hold at least one unit with column 45 above
                    // zero, or the loop never returns.
                    if(unitStats3[skillTable[9][0]][45]>0&&(tries>20||unitStats3[skillTable[9][0]][50]<5))
                    {
                        if(commandId==13)
                            targetLists[skillTable[8][0]] = getTargets(commandId, skillTable[9][0]);
                        return;
                    }
                    advanceActionTimer(1, 9,0);
                }
            }
                
            case 1:
            case 12:
                setSlotRow(9,0,partySize, unitCount);        
                stateBytes[1] = commandParameter;
                stateBytes[2] = commandId;
                while(unitStats3[skillTable[9][0]][45]<=0)
                    advanceActionTimer(1, 9,0);
                if(commandId==12)
                    targetLists[skillTable[8][0]] = getTargets(commandId, skillTable[9][0]);                
                break;
                
            case 2:
                setSlotRow(9,0,0,partySize-2);
                stateBytes[1] = commandParameter;
                stateBytes[2] = 2;
                // In ruinMode only the unit at targetIndex may act. It must be alive, or this loop
                // does not end.
                while(unitStats3[skillTable[9][0]][45]<=0||(ruinMode&&targetIndex!=skillTable[9][0]))
                    advanceActionTimer(1, 9,0);
                break;
                
            case 3:
                // The range is the single unit in skillTable[8][0], so no search loop follows.
                setSlotRow(9,0,skillTable[8][0],skillTable[8][0]);
                stateBytes[1] = commandParameter;
                stateBytes[2] = 3;
                break;

            case 4:
                setSlotRow(9,0,0,partySize-2);
                stateBytes[1] = commandParameter;
                stateBytes[2] = 4;
                // The unit in skillTable[8][0] is skipped, so another living unit in range is
                // needed.
                while(unitStats3[skillTable[9][0]][45]<=0||skillTable[8][0]== skillTable[9][0])
                    advanceActionTimer(1, 9,0);
                break;

            case 5:
            case 6:
                setSlotRow(9,0,partySize, unitCount);   
                stateBytes[1] = commandParameter;
                stateBytes[2] = commandId;
                while(true)
                {
                    if(unitStats3[skillTable[9][0]][45]>0)
                        break;
                    advanceActionTimer(1, 9,0);
                }                
                // Targets are built only after the actor is fixed, because getTargets takes the
                // actor's index.
                targetLists[skillTable[8][0]] = getTargets(commandId, skillTable[9][0]);
                break;

            case 7:
            case 8:
                setSlotRow(9,0,partySize, unitCount);   
                stateBytes[1] = commandParameter;
                stateBytes[2] = commandId;        
                while(true)
                {
                    if(unitStats3[skillTable[9][0]][45]>0)
                        break;
                    advanceActionTimer(1, 9,0);
                }                
                targetLists[skillTable[8][0]] = getTargets(commandId, skillTable[9][0]);
                break;

            case 9:
                setSlotRow(9,0,0,partySize-2);
                stateBytes[1] = commandParameter;
                stateBytes[2] = 9;
                while(true)
                {
                    if(unitStats3[skillTable[9][0]][45]>0&&!(ruinMode&&targetIndex!=skillTable[9][0]))
                        break;
                    advanceActionTimer(1, 9,0);
                }
                targetLists[skillTable[8][0]] = getTargets(commandId, skillTable[9][0]);
                break;

            case 10:
                setSlotRow(9,0,0,partySize-2);  
                stateBytes[1] = commandParameter;
                stateBytes[2] = 10;
                while(unitStats3[skillTable[9][0]][45]<=0)
                    advanceActionTimer(1, 9,0);
                targetLists[skillTable[8][0]] = getTargets(commandId, skillTable[9][0]);
                break;

            case 11:
            {
                setSlotRow(9,0,partySize, partySize+2);         
                
                stateBytes[1] = commandParameter;
                stateBytes[2] = 11;       
                
                // yuca ends as the highest-numbered living unit whose column 50 is a multiple of
                // 5, because the loop does not break.
                int yuca = -1;
                for(int u = partySize; u<partySize+6; u++)
                    if(unitStats3[u][45]>0&&unitStats3[u][50]%5==0)
                    {
                        yuca = u;
                    }

                if(yuca<0)
                {
                    // first living unit, or -1 when none is left
                    for(yuca = partySize; yuca<partySize+6; yuca++)
                        if(unitStats3[yuca][45]>0)
                        {
                            // The actor becomes partySize+1 whichever living unit was found.
                            skillTable[9][0] = (short) (partySize+1);
                            targetLists[skillTable[8][0]] = getTargets(11, partySize+1);
                            break;
                        }
                    // The loop ran past all six slots, meaning no unit is alive.
                    if(yuca>=partySize+6)
                        yuca = -1;
                }
                else
                {
                    // When such a unit exists, the actor is always partySize, whichever unit
                    // matched.
                    skillTable[9][0] = (short) partySize;
                    targetLists[skillTable[8][0]] = getTargets(11, partySize);
                }
                
                if(yuca<0)
                {  
                    int tt = 0;
                    for(int u = partySize; u<partySize+6; u++)
                        if(unitStats3[u][45]>0)
                        {
                            if(tt<0)
                                skillTable[9][0] = (short) u;
                            targetLists[skillTable[8][0]][tt] = u;
                            tt++;
                        }
                }
                break;
            }

            default:
                break;
        }
    }

    /*
     * Teaches the unit every skill of the given class whose learn level it has reached.
     */
    void showClassSkills(int unit, int classNo, int classLevel)
    {
        skillLearned = false;
        onMessage(" ClassNo " + classNo + " ClassLv " + classLevel);
        int first;
        int end;
        // Skill number ranges per class: 0 is 0-9, 1 is 10-27, 2 is 28-42, 3 is 43-51, 4 is 52-65,
        // and any other class is 66-97. These must stay in step with the category bounds below.
        switch(classNo)
        {
            case 0:
                end = 10;
                first = 0;
                break;
            case 1:
                first = 10;
                end = 28;
                break;
            case 2:
                first = 28;
                end = 43;
                break;
            case 3:
                first = 43;
                end = 52;
                break;
            case 4:
                first = 52;
                end = 66;
                break;
            default:
                first = 66;
                end = 98;
                break;
        }
        for(byte no = (byte) first; no < end; no++)
        {
            short skill;
            if(classNo != 5)
            {
                onMessage(" m_bySkillGetLv[ " + no + " ] " + skillGetLevels[no]);
                if(skillGetLevels[no] > classLevel)
                    continue;
                skill = (short) no;
            }
            else
            {
                // For the last range, extraSkillLevels and extraSkillClass are indexed from 66, so
                // they need 32 entries. A skill is kept only when its class entry matches the
                // unit's column 19.
                onMessage(" m = " + no + " Lv" + extraSkillLevels[no - 66]);
                if(extraSkillLevels[no - 66] > classLevel || extraSkillClass[no - 66] != charStatus[unit][19])
                    continue;
                skill = (short) no;
            }
            if(!hasSkill(unit, skill))
            {
                // Skills 72 to 95 raise skillLearned only when flag 1460 plus the unit's class is
                // set. They are still learned either way.
                if(skill < 72 || skill > 95 || hasFlag(charStatus[unit][19] + 1460))
                    skillLearned = true;
                // A new popup starts only when slot unit+6 is free (negative first entry). An
                // active popup is not replaced.
                if(popups[unit + 6][0] < 0)
                {
                    popups[unit + 6][0] = 1;
                    popups[unit + 6][1] = (short) (panelOffset(unit, 0) + 42);
                    popups[unit + 6][2] = (short) (panelOffset(unit, 1) + 16);
                    popups[unit + 6][4] = -1;
                    popups[unit + 6][5] = 24;
                    popups[unit + 6][7] = skill;
                }
                // The skill goes into the first negative entry of 40. When all 40 are used, it is
                // not recorded there and flag 752+skill is not set.
                for(int i = 0; i < 40; i++)
                {
                    if(learnedSkills[unit][i] < 0)
                    {
                        learnedSkills[unit][i] = (byte) skill;
                        setFlagBit(skill + 752, true);
                        break;
                    }
                }
                int category;
                // These bounds mirror the class ranges above.
                if(skill <= 9)
                    category = 0;
                else if(skill <= 27)
                    category = 1;
                else if(skill <= 42)
                    category = 2;
                else if(skill <= 51)
                    category = 3;
                else if(skill <= 65)
                    category = 4;
                else
                    category = 5;
                // If the skill is already in the category list it stays where it is. Otherwise pos
                // ends at -1 and the skill is appended to the first free entry.
                int pos = 0;
                while(true)
                {
                    if(pos >= 40)
                    {
                        pos = -1;
                        break;
                    }
                    if(skillLists[unit][category][pos] == skill)
                    {
                        skillLists[unit][category][pos] = (byte) skill;
                        break;
                    }
                    pos++;
                }
                if(pos == -1)
                {
                    for(int i = 0; i < 40; i++)
                    {
                        if(skillLists[unit][category][i] < 0)
                        {
                            skillLists[unit][category][i] = (byte) skill;
                            break;
                        }
                    }
                }
                sortOrderRow(unit, category);
            }
        }
    }

    /*
     * Fills calcStats with the unit's values plus class, level and equipment bonuses,
     * clamped to 999.
     */
    void computeStats(int unit, int equip1, int equip2, int equip3, int equip4, int extra1, int extra2)
    {
        byte classNo = (byte) charStatus[unit][19];
        // Level 1 gives index 0, so growth adds nothing at level 1. The byte cast holds levels 1
        // to 128 only.
        byte levelIndex = (byte) (charStatus[unit][0] - 1);
        for(int i = 0; i < 52; i++)
            calcStats[i] = charStatus[unit][i];
        for(int i = 0; i < 8; i++)
        {
            calcStats[i + 2] = classBaseStats[classNo][i];
            // Integer division truncates. Growth 250 at level 11 adds 250 * 10 / 100 = 25.
            calcStats[i + 2] += growthRates[classNo][i] * levelIndex / 100;
            calcStats[i + 2] += charStatus[unit][i + 44];
            if(4 <= i + 2)
                calcStats[i + 2] += equipBonus[unit * 13 + (i - 2)];
        }
        // Columns 10 to 17 start at 100, and each equipped item subtracts its columns 8 to 15 from
        // them. These columns are not clamped.
        for(int i = 0; i < 2; i++)
            calcStats[i + 10] = 100;
        for(int i = 0; i < 6; i++)
            calcStats[i + 12] = 100;
        calcStats[18] = 0;
        // A negative equipment index means an empty slot.
        if(equip1 >= 0)
        {
            for(int i = 0; i < 8; i++)
                calcStats[i + 2] += equipData[equip1][i + 0];
            for(int i = 0; i < 8; i++)
                calcStats[i + 10] -= equipData[equip1][i + 8];
            // Column 18 gathers the flag bits of every equipped item.
            calcStats[18] |= equipData[equip1][16];
        }
        if(equip2 >= 0)
        {
            for(int i = 0; i < 8; i++)
                calcStats[i + 2] += equipData[equip2][i + 0];
            for(int i = 0; i < 8; i++)
                calcStats[i + 10] -= equipData[equip2][i + 8];
            calcStats[18] |= equipData[equip2][16];
        }
        if(equip3 >= 0)
        {
            for(int i = 0; i < 8; i++)
                calcStats[i + 2] += equipData[equip3][i + 0];
            for(int i = 0; i < 8; i++)
                calcStats[i + 10] -= equipData[equip3][i + 8];
            calcStats[18] |= equipData[equip3][16];
        }
        if(equip4 >= 0)
        {
            for(int i = 0; i < 8; i++)
                calcStats[i + 2] += equipData[equip4][i + 0];
            for(int i = 0; i < 8; i++)
                calcStats[i + 10] -= equipData[equip4][i + 8];
            calcStats[18] |= equipData[equip4][16];
        }
        // Columns 2 to 9 are clamped to 0..999, but column 2 never drops below 1.
        for(int i = 2; i <= 9; i++)
        {
            if(calcStats[i] > 999)
                calcStats[i] = 999;
            else if(calcStats[i] <= 0)
            {
                if(i == 2)
                    calcStats[i] = 1;
                else
                    calcStats[i] = 0;
            }
        }
        // Columns 29 and 30 are copied from charStatus and only capped from above.
        if(calcStats[29] > 999)
            calcStats[29] = 999;
        if(calcStats[30] > 999)
            calcStats[30] = 999;
    }

    /*
     * Stores the given values in row v and marks that row dirty.
     */
    void setSkillSlot(int v, int qm, int qu, int qm1, int qm2, int qm3, int qm4,
            int qm5, int qm6,int qm7, int qm8,
            int qa, int qb, int qc, int qd)
    {
        // Row v also selects bit v of dirtyFlags, which holds only 16 bits.
        dirtyFlags |=  (1<<v);
        unitStats[v][0] = 1;
        unitStats[v][1] = (short) qm;
        unitStats[v][2] = (short) qu;
        unitStats[v][3] = (short) qm1;
        unitStats[v][4] = (short) qm2;
        unitStats[v][5] = (short) qm3;
        unitStats[v][6] = (short) qm4;
        unitStats[v][7] = (short) qm5;
        unitStats[v][8] = (short) qm6;
        unitStats[v][9] = (short) qm7;
        unitStats[v][10] = (short) qm8;
    }

    /*
     * Clears the status of the given type when its clear bit is set,
     * otherwise applies it with the given value and timer.
     */ 
    void setStatusTimer(int target, int type, int duration, int sequence, boolean canTruncate)
    {
        int bw = 0;//bit checked and cleared
        int bs = 0;//bit set
        switch(type)
        {
            // Each type has one bit that applies it and one that clears it in column 48. The clear
            // bit is the apply bit shifted left by 5, e.g. 4096 << 5 = 131072. A type outside 0 to
            // 4 leaves both masks at zero.
            case 0: bs = 4096; bw = 131072; break;
            case 1: bs = 16384; bw = 524288; break;
            case 2: bs = 65536; bw = 2097152; break;
            case 3: bs = 8192; bw = 262144; break;
            case 4: bs = 32768; bw = 1048576; break;
        }
        
        // A timer of 99 or more blocks both clearing and applying for that type.
        if(statusTimers[target][type+0]<99)
        {   
            if((unitStats3[target][48] & bw)!=0)
            {
                // Clearing resets column 56+type to 100 and removes only the clear bit. Bit bs is
                // left as it was.
                unitStats3[target][56 + type] = 100;
                statusTimers[target][type + 0] = 0;
                unitStats3[target][48] &= ~bw;
            }
            else
            {
                unitStats3[target][48] |= bs;
                unitStats3[target][56 + type] = duration;
                // The timer is stored as sequence - 1, so a sequence of 0 stores -1.
                statusTimers[target][type + 0] = (byte) (sequence - 1);
            }
        }
    }
  
    public void handleActivityResult2(final int j, int resultCode, Intent data)
    {   
        onMessage("getActivityResult:"+j);
        
        switch(j)
        {
            case 0:
                if(data!=null)
                {
                    purchaseToken = data.getStringExtra("RESPONS");
                    
                    if(purchaseToken.equals("RESULT"))
                    {
                        break;
                    }
                    
                    // Each value starts one character after its name and ends one character before
                    // the nearest other name found after it. For "GET_ITEM_LIST:A=1,B=2," with
                    // names A and B, A gives "1" and B gives "2".
                    if(purchaseToken.indexOf("GET_ITEM_LIST:")!=-1)
                    {
                        for(int i=0;i<itemCount2;i++)
                        {
                            int p = purchaseToken.indexOf(itemNames3[i]);
                            // A name missing from the response leaves an empty value for that
                            // item.
                            if(p<0)
                                itemValues[i] = "";
                            else
                            {
                                p += itemNames3[i].length()+1;
                                int e = purchaseToken.length();
                                // A name not found after p still counts as ending at the text's
                                // length, and one character is then cut. With two or more items
                                // the text needs a trailing separator, or the last value loses its
                                // final character.
                                for(int k=0;k<itemCount2;k++)                                    
                                    if(k!=i)
                                    {
                                        int o = purchaseToken.indexOf(itemNames3[k],p);
                                        if(o<0) o = purchaseToken.length();
                                        if(o>p&&o-1<e) e = o-1;
                                    }
                                itemValues[i] = purchaseToken.substring(p,e);
                            }
                        }
                        // Result code 10 marks a parsed item list. setItemList sets 3 and
                        // setContents sets 0.
                        billingResult = 10;
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }
    
    void setTextLine(int index, String s)
    {
        messages[index] = s;
        // Null, empty, an ASCII space or an ideographic space hides the button instead of showing
        // blank text.
        if(messages[index]==null||messages[index].equals("")||
                messages[index].equals(" ")||messages[index].equals("　"))
            menuWindow.getElement(index).reset();
        else
        {
            menuWindow.getElement(index).activate();
            // Text width is scaled by 100/scale. A 160-pixel string at scale 200 gives 80.
            int size = fonts[0].stringWidth(messages[index])*100/scale;
            
            if(size>64)
            {
                // Width is rounded to a multiple of 4 with an 8 margin: 65 becomes 69, then 68 + 8
                // = 76. Any width above 64 ends wider than 72.
                size += 4;
                size = (size/4)*4+8;                                
                // Button 0 is placed scrollX from the left edge. The others are placed so they end
                // scrollX from the right edge.
                if(index==0)            
                    menuWindow.addRegion(index, 1, scrollX,0, size, 40);
                else          
                    menuWindow.addRegion(index, 1, screenWidth-scrollX-size,0, size, 40);                
            }
            else if(menuWindow.getElement(index).getWidth()!=72)
            {
                if(index==0)
                    menuWindow.addRegion(index, 1, scrollX,0, 72, 40);
                else
                    menuWindow.addRegion(index, 1, screenWidth-scrollX-72,0, 72, 40);                
            }
        }         
   }
    
    void moveCursor(int type, boolean active)
    {
        byte myCursorSize = (byte) (type==9?64:4);
        
        // With buttonState[0] at 0, the first pressed panel button below partySize sets the cursor
        // directly.
        if(buttonState[0]==0)
        {
            int ctsb = 0;
            while(ctsb<partySize&&!panels[activePanel].getElement(ctsb).isPressed())
                ctsb++;
            
            if(ctsb<partySize)
            {
               if(active)
                  dirtyFlags |= 5;
               cursors[type][0] = (byte)ctsb;
            }                                
        }
        // Bits 0x3014 or a click on button 5 step back. Bits 0xC140 or button 6 step forward, but
        // only when no back input is present.
        if(((buttonState[1]|buttonState[2])&0x3014)==0
           &&!menuWindow.getElement(5).isReleased())
        {
            if(((buttonState[1]|buttonState[2])&0xC140)!=0
                    ||menuWindow.getElement(6).isReleased())
            {
                setParam(1,13,1);             
                if(active)
                    dirtyFlags |= 5;
                
                // The cursor wraps from partySize-1 to 0, and from 0 back to partySize-1.
                cursors[type][0]++;
                if(cursors[type][0]>=partySize)                
                    cursors[type][0]=0;                
            }
        }
        else
        {
            setParam(1,13,1);            
            if(active)
                dirtyFlags |= 5;
            
            cursors[type][0]--;
            if(cursors[type][0]<0)            
                cursors[type][0]=(byte) (partySize-1);            
        }
    }
    
    void scrollCursor(int slot, boolean type, int redraw, int light, int multiplier)
    {
        // Bits 0x1004 or a press on button 5 step up one row, and bits 0x8100 or button 6 step
        // down one. Bits 0x2010 and 0x4040 move a page up or down when type is true, otherwise one
        // row. cursors[slot][2] is the item count; an empty list ignores all of them.
        if(((buttonState[1]|buttonState[2])&0x1004)==0
                &&!menuWindow.getElement(5).isPressed())
        {
            if(((buttonState[1]|buttonState[2])&0x8100)==0
                    &&!menuWindow.getElement(6).isPressed())
            {
                if(((buttonState[1]|buttonState[2])&0x2010)!=0)
                {
                    if(type)
                    {
                        if(cursors[slot][2]>0)
                        {
                            setParam(1,13,1);
                            // The old row is unhighlighted before the index changes, so only one
                            // row stays lit.
                            panels[activePanel].setSelected(cursors[slot][0], false);
                            if(cursors[slot][0]==0)
                            {
                                // Paging up from the first row wraps to the last and shows the
                                // final page. With 10 items and 4 visible rows the offset becomes
                                // 6.
                                cursors[slot][0] = (byte) (cursors[slot][2]-1);                                       
                                scrollOffset = (byte) (cursors[slot][2]<visibleRows?0:cursors[slot][2]-visibleRows);
                            }
                            else
                            {
                                cursors[slot][0] -= visibleRows;                      
                                scrollOffset -= visibleRows;
                                
                                if(cursors[slot][0]<0)
                                    cursors[slot][0] = 0;
                                if(scrollOffset<0)
                                    scrollOffset = 0;
                            }
                            dirtyFlags |= redraw|light;
                            panels[activePanel].setSelected(cursors[slot][0], true);
                            // multiplier converts rows to panel scroll units. An offset of 3 with
                            // multiplier 40 scrolls to 120.
                            if(scrollOffset*multiplier<panels[activePanel].getScrollY() ||
                                    (scrollOffset+visibleRows)*multiplier>=panels[activePanel].getScrollY())
                                panels[activePanel].setScrollY(scrollOffset*multiplier);
                        }
                    }
                    else if(cursors[slot][2]!=0)
                    {
                        setParam(1,13,1);
                        panels[activePanel].setSelected(cursors[slot][0], false);
                        
                        cursors[slot][0]--;
                        if(cursors[slot][0]<0)
                        {
                            cursors[slot][0] = (byte) (cursors[slot][2]-1);
                            if(cursors[slot][2]<visibleRows)
                                scrollOffset = 0;
                            else
                            {                                    
                                scrollOffset = (byte) (cursors[slot][2]-visibleRows);
                                dirtyFlags |= redraw;
                            }
                        }
                        else if(cursors[slot][0]<scrollOffset)
                        {
                            scrollOffset--;
                            dirtyFlags |= redraw;
                        }
                        
                        dirtyFlags |= light;
                        panels[activePanel].setSelected(cursors[slot][0], true);
                        if(scrollOffset*multiplier<panels[activePanel].getScrollY() ||
                                (scrollOffset+visibleRows)*multiplier>=panels[activePanel].getScrollY())
                            panels[activePanel].setScrollY(scrollOffset*multiplier);
                    }
                }
                else if(((buttonState[1]|buttonState[2])&0x4040)!=0)
                {
                    if(type)
                    {                                        
                        if(cursors[slot][2]>0)
                        {
                            setParam(1,13,1);
                            panels[activePanel].setSelected(cursors[slot][0], false);
                            // Paging down from the last row wraps to the first.
                            if(cursors[slot][0]==cursors[slot][2]-1)
                            {
                                cursors[slot][0] = 0;
                                scrollOffset = 0;
                            }
                            else
                            {
                                cursors[slot][0] += visibleRows;
                                scrollOffset += visibleRows;
                                if(cursors[slot][0]>=cursors[slot][2])
                                {                                            
                                    cursors[slot][0] = (byte) (cursors[slot][2]-1);
                                    scrollOffset = (byte) (cursors[slot][2]<visibleRows?0:cursors[slot][2]-visibleRows);
                                }
                                else if(scrollOffset>cursors[slot][2]-visibleRows)
                                    scrollOffset = (byte) (cursors[slot][2]<visibleRows?0:cursors[slot][2]-visibleRows);
                            }
                            dirtyFlags |= redraw|light;
                            panels[activePanel].setSelected(cursors[slot][0], true);
                            if(scrollOffset*multiplier<panels[activePanel].getScrollY() ||
                                    (scrollOffset+visibleRows)*multiplier>=panels[activePanel].getScrollY())
                                panels[activePanel].setScrollY(scrollOffset*multiplier);
                        }
                    }
                    else if(cursors[slot][2]!=0)
                    {
                        setParam(1,13,1);
                        panels[activePanel].setSelected(cursors[slot][0], false);
                        
                        cursors[slot][0]++;
                        // Stepping past the last row wraps to the top, with a full redraw only
                        // when the list had scrolled.
                        if(cursors[slot][0]>=cursors[slot][2])
                        {
                            cursors[slot][0] = 0;
                            if(scrollOffset!=0)
                            {
                                scrollOffset = 0;
                                dirtyFlags |= redraw;                       
                            }
                        }
                        else if(cursors[slot][0]>=scrollOffset + visibleRows)
                        {
                            scrollOffset++;
                            dirtyFlags |= redraw;                   
                        }
                        
                        dirtyFlags |= light;
                        panels[activePanel].setSelected(cursors[slot][0], true);
                        if(scrollOffset*multiplier<panels[activePanel].getScrollY() ||
                                (scrollOffset+visibleRows)*multiplier>=panels[activePanel].getScrollY())
                            panels[activePanel].setScrollY(scrollOffset*multiplier);
                    }
                }
            }
            else if(cursors[slot][2]!=0)
            {
                setParam(1,13,1);
                panels[activePanel].setSelected(cursors[slot][0], false);
                
                cursors[slot][0]++;
                if(cursors[slot][0]>=cursors[slot][2])
                {
                    cursors[slot][0] = 0;
                    if(scrollOffset!=0)
                    {
                        scrollOffset = 0;
                        dirtyFlags |= redraw;                       
                    }
                }
                else if(cursors[slot][0]>=scrollOffset + visibleRows)
                {
                    scrollOffset++;
                    dirtyFlags |= redraw;                   
                }
                
                dirtyFlags |= light;
                panels[activePanel].setSelected(cursors[slot][0], true);
                if(scrollOffset*multiplier<panels[activePanel].getScrollY() ||
                        (scrollOffset+visibleRows)*multiplier>=panels[activePanel].getScrollY())
                    panels[activePanel].setScrollY(scrollOffset*multiplier);
            }
        }
        else if(cursors[slot][2]!=0)
        {
            setParam(1,13,1);
            panels[activePanel].setSelected(cursors[slot][0], false);
            
            cursors[slot][0]--;
            // Stepping above the first row wraps to the last and scrolls to the final page when
            // the list is longer than one page.
            if(cursors[slot][0]<0)
            {
                cursors[slot][0] = (byte) (cursors[slot][2]-1);
                if(cursors[slot][2]<visibleRows)
                    scrollOffset = 0;
                else
                {                                    
                    scrollOffset = (byte) (cursors[slot][2]-visibleRows);
                    dirtyFlags |= redraw;
                }
            }
            else if(cursors[slot][0]<scrollOffset)
            {
                scrollOffset--;
                dirtyFlags |= redraw;
            }
            
            dirtyFlags |= light;
            panels[activePanel].setSelected(cursors[slot][0], true);
            if(scrollOffset*multiplier<panels[activePanel].getScrollY() ||
                    (scrollOffset+visibleRows)*multiplier>=panels[activePanel].getScrollY())
                panels[activePanel].setScrollY(scrollOffset*multiplier);
        }
    }
    
    void storeRecord(int mem, byte[] buf, int bo, int len)
    {
        SaveFile s;
        try
        {
           // The file sits in the app's private files directory.
           s = SaveFile.open(dragon.getFilesDir().getAbsolutePath() +"/"+ "ChromWolf" +"_SAVEDATA.sav", true);
           s.write(mem, buf, bo, len);
           s.close();
        }
        catch(Exception ecccept) { }
    }

    
    public void setContents(int p_point, String[] s, String uid, String[] var)
    {  
        onMessage( "setGetSyronorContents:" + p_point);
        
        // Only the points and the result code are kept from this call.
        billingResult = 0;
        pendingPoints = p_point;
    }


    public void setItemList(int iv4, String[] itl, int[] itp, int[] itv)
    {
        onMessage( "setGetSyronorItemList:" + iv4);
        
        billingResult = 3;
        
        // The arrays are replaced, so earlier item values are dropped. itl, itp and itv need at
        // least iv4 entries.
        itemCount2 = iv4;
        itemNames3 = new String[itemCount2];
        itemValues = new String[itemCount2];
        menuValues = new int[itemCount2];
        for(int i=0; i<iv4; i++)
        {
            onMessage( i + ":" + itl[i] + "," + itp[i] + "," + itv[i]);
            itemNames3[i] = itl[i];
            // With no name set the price is shown in yen from itp. Otherwise itemLabels must hold
            // at least iv4 entries.
            if(hasNameSet()==0)
                itemValues[i] = itp[i] + "円";
            else
                itemValues[i] = "$"+itemLabels[i];
            menuValues[i] = itv[i];
        }
    }
}
