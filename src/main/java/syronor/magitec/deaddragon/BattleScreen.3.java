package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import android.graphics.Point;

class BattleScreen extends BasePanel implements Runnable {
	int screenWidth;
	short[][] unitStats;
	short[][] cursors;
	byte bufferIndex = 0;

	// Returns 0 when an active unit on the same side as k already holds value j, else 1.
	int isSlotFree(int j, int k){
		int ret = 1;
		if(k < partySize){
			for(int i = 0; i < partySize-2; i++){
				if(unitStats3[i][45] > 0){
					if(j == unitStats3[i][50]){
						ret = 0;
					}
				}
			}
		}else{
			// The enemy side is indices partySize through 19. A unit counts only while field 45 is
			// positive.
			for(int i = partySize; i < 20; i++){
				if(unitStats3[i][45] > 0){
					if(j == unitStats3[i][50]){
						ret = 0;
					}
				}
			}
		}
		return ret;
	}

	void refreshUnitMoves(int who){
		for(int i = 0; i < 20; i++){
			// The first non-negative entry seeds the rebuilt list. An all-negative list is left
			// unchanged.
			if(targetLists[who][i]>=0){
				targetLists[who] = getTargets(actionTable2[who][2], targetLists[who][i]);
				break;
			}
		}
	}

	boolean isSlotRestoreAllowed(){
		boolean no = false;
		for(int i = 0; i < 100; i++){
			if(actionQueue2[i][0]!=0){return no;}
		}
		for(int i = 0; i < 200; i++){
			// The queues use different empty markers: 0 in actionQueue2 and any negative value in
			// commandQueue.
			if(commandQueue[i][0]>-1){return no;}
		}
		// activeFlags is cleared only once both queues are fully empty.
		activeFlags = 0;
		return true;
	}

	int getMemberSlot(int which, int stat){
		int index = 0;
    	if(which >= 0){
	    	if(which < partySize){
		        // which counts only units whose field 20 is nonzero. If slot 1 is empty, which 1
		        // maps to slot 2. Returns -1 when no such unit is found.
		        for(int i = 0; i < 5; i++){
		            if(unitStats2[i][20]!=0){
		                if(index == which){
		                    return baseStats2[i][stat];
		                }
		                index++;
		            }
		        }
		    }
		}
        return -1;
	}

	Point cursorPoint = new Point();
	boolean paused = false;
	/**
	 * Starts with every bit set so the first frame draws everything.
	 */
	short dirtyFlags = 0x0fff; // 1: background and title, 2: party panels, 4: prompt window, 8: buttons
	Sprite[] graphics = new Sprite[20];
	Page[] panels; 
	int offsetY;
	GamePad battleMenu;
	byte[] state;
	boolean paused3, dirty3, running;
	int scale;
	int scaleY;
	int frameCount3;
	byte partySize;
	void drawSystemMenu(){
		byte i = bufferIndex;
		switch(state[3]){
			case 0:
			case 1:
			case 2:
				if((dirtyFlags & 1) != 0){
					drawBackground(graphics[i]);
					if(state[2]==9){
						drawString(graphics[i], strings[133], screenWidth/2, 13, 3, 0xffffff, 0, 0);
					}else{
						drawString(graphics[i], strings[62], screenWidth/2, 13, 3, 0xffffff, 0, 0);
					}
					if(state[2] == 8){
			          drawMenuPanel(graphics[i], 2, 0, 24);
			        }else{
			          drawMenuPanel(graphics[i], 13, 0, 24);
			        }
				}
				if((dirtyFlags & 2) != 0){
					drawPartyPanels(graphics[i], cursors[2][0], state[2]==8);
				}
				// The prompt and buttons draw into graphics[7] rather than the current buffer.
				if((dirtyFlags & 4) != 0){
					if(state[3] == 1 || state[3] == 2){
						drawBorder(graphics[7], 2, 0, 0, unitStats[3][9], unitStats[3][10]);
						if(state[3] == 1){
				        	if(state[2] == 8){
		        				drawString(graphics[7], strings[63], unitStats[3][9]/2, 16, 17, 0xffffff, -1,0);
  			 				}else{
  								drawString(graphics[7], strings[134], unitStats[3][9]/2, 16, 17, 0xffffff, -1,0);
  			 				}
				        }else if(state[3] == 2){
		        			if(state[2] == 8){
		        				drawString(graphics[7], strings[64], unitStats[3][9]/2, unitStats[3][10]/2, 3, 0xffffff, -1,0);
			        		}else{
            					drawString(graphics[7], strings[135], unitStats[3][9]/2, unitStats[3][10]/2, 3, 0xffffff, -1,0);
			        		}
				        }
					}
				}
				if((dirtyFlags & 8) !=0){
					if(state[3] == 1){
						panels[activePanel].getElement(0).draw(graphics[7]);
						panels[activePanel].getElement(1).draw(graphics[7]);
						drawString(graphics[7], strings[19], panels[activePanel].getElement(0).getOffsetX()+panels[activePanel].getElement(0).getWidth()/2, panels[activePanel].getElement(0).getOffsetY()+panels[activePanel].getElement(0).getHeight()/2, 3, 0xffffff, -1,0);
						drawString(graphics[7], strings[20], panels[activePanel].getElement(1).getOffsetX()+panels[activePanel].getElement(1).getWidth()/2, panels[activePanel].getElement(1).getOffsetY()+panels[activePanel].getElement(1).getHeight()/2, 3, 0xffffff, -1,0);
					}
				}
				break;	
		}
	}

	int activePanel;
	Thread thread;
	boolean fastMode;
	short[][] itemData;
	int[][] actionQueue2, commandQueue;
	short[] equipSlots;
	int[][] unitStats2, actionTable2, unitStats3, targetLists;
	short[][] baseStats2;
	int activeFlags;
	int[] damageResult;
	void resetScroll(int who){
		int temp = getStat(who);
	        if(temp >= 0){
	        	// A quarter of field 45, held under field 45 itself and clamped to 0..9999. For
	        	// example, 100 gives 25, and 0 gives -1, which is then raised to 0.
	        	temp = unitStats3[who][45]/4;
	            if(temp >= unitStats3[who][45]){
	            	temp = unitStats3[who][45]-1;
	            }
	        }else{
	        	temp = 0;
	        }
	        if(temp < 0){
	        	temp = 0;
	        }
	        if(temp > 9999){
	        	temp = 9999;
	        }
	        damageResult[who] = temp;
	}

	int computeEquipBonus(int who, int stat){
		int ret = 0;
		// In fast mode, party units other than the last two count only equip slots 3 and 4. Each
		// matching item adds 10, so the bonus is at most 20.
		if(fastMode && who < (partySize-2)){
			if(stat == 0){
				if(equipSlots[3] == 45){ret = 10;}
				if(equipSlots[4] == 45){ret += 10;}
			}
			if(stat == 2){
				if(equipSlots[3] == 46){ret = ret + 10;}
				if(equipSlots[4] == 46){ret = ret + 10;}
			}
		}else{
			for(int i = 0; i <= 3; i++){
				// A negative slot value marks an empty slot and is skipped. Otherwise field
				// stat+20 of that item is added.
				if(baseStats2[who][i] >= 0){
					ret = ret + itemData[baseStats2[who][i]][stat+20];
				}
			}
		}
		return ret;
	}
	String[] strings;

}
