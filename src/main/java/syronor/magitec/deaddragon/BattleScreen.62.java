package syronor.magitec.deaddragon;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

class BattleScreen extends BasePanel implements Runnable{
	int scrollX;
	int frame;
	int phase2;
	int retryCount;
	Sprite2 images2[];
	byte[] state;
	byte[] configBytes;
	byte partySize;
	int[][] cmdTable2;
	byte activeIndex;
	boolean autoBattle2;
	int[][] unitStats3;
	short[][] skillTable;
	int[][] targetLists;
	int unitCount;
	byte[] stateBytes;
	short[] baseStats3;
	String[] strings;
	int counter;
	boolean finished;
	boolean finished3;
	Thread thread;
	Point touchPoint = new Point();
	Point endPoint = new Point();
	byte cursorMode = 0;
	byte[] buffer = new byte[3];
	short[] offset = new short[2];
	boolean flagO;
	GamePad battleMenu;
	Page[] panels;
	Page menuWindow;
	int activePanel;
	int offsetX, offsetY;
	int screenWidth,screenHeight;
	int frameCount3;
	boolean dirty3, paused3;

	int calcStat(int slot, int param){
		int result;
		// Slots outside 0..4 get the unscaled base value.
		if(slot<0 || slot>4){
			result=baseStats3[param];
		}else{
			if(param>=211 && param<=221){
				// Inside this range the condition is always false, so the base is scaled by
				// unitStats3[0][24] percent: base 80 at 150 gives 120.
				result=(param<211 || param>221) ? baseStats3[param] : baseStats3[param]*unitStats3[0][24]/100;
			}else if(param<=27){
				// Skill 204 on the slot cuts 30% with integer division: base 55 gives 55-1650/100
				// = 39.
				result=baseStats3[param]-(containsSkill(slot,204)? 30 : 0)*baseStats3[param]/100;
			}else{
				// The 30% cut needs both skill 209 and a base under 100; skill 210 overrides it
				// with 50% at any base.
				int rate=(baseStats3[param]<100 && containsSkill(slot,209)? 30 : 0);
				if(containsSkill(slot,210)) rate=50;
				result=baseStats3[param]-rate*baseStats3[param]/100;
			}
		}
		return(result);
	}
	
	void addEffect(int slot,int param,int delay){
		int i,j;
		boolean sw;
		// A zero in column 0 marks a free entry, so a param of 0 leaves it reusable; with all 20
		// taken the effect is dropped.
		for(i=0;i<20;i++){
			if(cmdTable2[i][0]==0){
				cmdTable2[i][0]=param;
				// Two left of the unit's horizontal centre, at its bottom edge.
				cmdTable2[i][1]=offset[0]+unitStats3[slot][41]+unitStats3[slot][43]/2-2;
				cmdTable2[i][2]=offset[1]+unitStats3[slot][42]+unitStats3[slot][44];
				cmdTable2[i][3]=delay;
				cmdTable2[i][4]=0;
				//同じ位置に重なる場合は上へずらす
				do{
					for(j=0,sw=false;j<20;j++){
						if(cmdTable2[j][0]!=0 && i!=j && cmdTable2[i][1]==cmdTable2[j][1] && cmdTable2[i][2]==cmdTable2[j][2]){
							cmdTable2[i][2]-=15;
							sw=true;
						}
					}
				}while(sw);
				break;
			}
		}
	}
	
	void drawHud(Sprite g1){
		drawSprite(g1,0xffffff);
		drawScaledFill(g1,0,0,screenWidth,screenHeight);
		drawScaledImage(g1,images2[15],scrollX-44,0,20);
		if(state[0]!=1){
			drawScaledImage(g1,images2[22],scrollX-44,0,20);
		}
		drawString(g1,strings[258],screenWidth/2,screenHeight-12,3,0xffffff,0,0);
	}
	
	boolean isFrameTick(){
		// True for counter 2, 5, 8 and so on, while not finished.
		return(!finished && (counter+1)%3==0);
	}
	
	boolean allMembersReady(int mode){
		boolean result=true;
		if(!autoBattle2){
			// Always true in auto battle.
			for(int i=partySize;i<20;i++){
				if(!(isAction(i,3) && unitStats3[i][52]+4>=unitStats3[i][44]+unitStats3[i][43]) && !isAction(i,-1)){
					result=false;
					break;
				}
			}
		}
		return(result);
	}

	void updateNavigationState(){
		if(Build.VERSION.SDK_INT>=5 && (Build.MODEL.indexOf("R800")>=0 || Build.MODEL.indexOf("SO-01D")>=0) && configBytes[17]!=0){
			if(getResources().getConfiguration().navigationHidden==Configuration.NAVIGATIONHIDDEN_YES){
				// finished3 makes show and hide run once per change.
				if(!finished3){
					finished3=true;
					if(dirty3) menuWindow.getElement(2).activate();
				}
			}else if(getResources().getConfiguration().navigationHidden==Configuration.NAVIGATIONHIDDEN_NO && finished3){
				finished3=false;
				menuWindow.getElement(2).reset();
			}
		}
	}

	void handleCommand(int param){
		int i,j,k;
		setTextLine(0,null);
		setSlotRow(9,0,partySize,unitCount);
		stateBytes[2]=getPhaseState(param);
		if(stateBytes[2]==5 || stateBytes[2]==6){
			while(unitStats3[skillTable[9][0]][45]<=0) advanceActionTimer(1,9,0);
			targetLists[activeIndex]=getTargets(5,skillTable[9][0]);
		}else if(stateBytes[2]==7){
			while(unitStats3[skillTable[9][0]][45]<=0) advanceActionTimer(1,9,0);
			targetLists[activeIndex]=getTargets(stateBytes[2],skillTable[9][0]);
		}else if(stateBytes[2]==8){
			while(unitStats3[skillTable[9][0]][45]<=0) advanceActionTimer(1,9,0);
			targetLists[activeIndex]=getTargets(stateBytes[2],skillTable[9][0]);
		}else if(stateBytes[2]==0 || stateBytes[2]==5){
			for(int times=1;;times++){
				// Accepts any live unit after 20 tries.
				if(unitStats3[skillTable[9][0]][45]>0 && (times>20 || unitStats3[skillTable[9][0]][50]<5)) break;
				advanceActionTimer(1,9,0);
			}
		}else if(stateBytes[2]==11){
			for(i=-1,j=partySize;j<partySize+6;j++){
				if(unitStats3[j][45]>0 && unitStats3[j][50]%5==0) i=j;
			}
			if(i<0){
				for(j=partySize;j<partySize+6;j++){
					if(unitStats3[j][45]>0){
						skillTable[9][0]=(short)(partySize+1);
						targetLists[activeIndex]=getTargets(stateBytes[2],partySize+1);
						return;
					}
				}
				i=-1;
			}else{
				skillTable[9][0]=(short)partySize;
				targetLists[activeIndex]=getTargets(stateBytes[2],partySize);
			}
			if(i<0){
				for(j=partySize,k=0;j<partySize+6;j++){
					if(unitStats3[j][45]>0){
						if(k<0) skillTable[9][0]=(short)j;
						targetLists[activeIndex][k]=j;
						k++;
					}
				}
			}
		}else{
			while(unitStats3[skillTable[9][0]][45]<=0) advanceActionTimer(1,9,0);
			if(stateBytes[2]==13){
				targetLists[activeIndex]=getTargets(stateBytes[2],skillTable[9][0]);
			}
		}
		setParam(1,11,1);
		stateBytes[1]=3;
		panels[activePanel].deactivate();
		panels[activePanel=5].activate();
		panels[5].setButtonCount(20);
		panels[5].setOffset(offsetX,offsetY,offset[0],offset[1]);
		panels[5].setViewport(0,0,screenWidth,screenHeight,0,0);
		activePanel=4;
		highlightTargets(-1);
	}
}
