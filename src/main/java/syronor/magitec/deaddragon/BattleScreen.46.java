package syronor.magitec.deaddragon;
import android.graphics.Point;
import java.util.Random;
import engine.lib.core.AudioPlayer;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite2;

class BattleScreen extends BasePanel implements Runnable {

    AudioPlayer canvas;
    short fieldTrack;
    boolean running;
    TouchPanel[] panels;
    int activePanel;
    boolean initialized;
    int pendingEvent;
    int tick;
    boolean suspended;
    int state;
    Point touchPoint = new Point();
    boolean loaded = false;
    boolean pressed = false;
    byte subState = 0;
    short dirtyFlags=0xFFF;
    Random random = new Random();
    int counter = 0;
    int[] buttonState = new int[4];
    short[][] unitStats;
    Sprite2[] effects;
    byte[] self;
    short speed;
    short[][] cursors;
    boolean listOpen;
    int battleState2;
    short[] stats;
    short[][] popups;
    int[][] party;
    byte[][] actionQueue;
    int gold2;
    int seed;
    int battleCount;
    int[] hitTimers;
    int[] hitIds;
    int[] next;
    int turnTimer;
    int encounterIndex;
    byte battleMode;
    int amount;
    int goldPerTick;
    int countdown;
    int expPerTurn;
    int pendingCoins;
    int coinsPerTick;
    short[] cursorLeft;
    short[] cursorTop;
    boolean dirty4;
    int remainingTurns;

    void updateGame () {
        int i;

        // Phase 1 moves gold in steps of goldPerTick per call. With amount 250 and goldPerTick
        // 100, gold2 grows by 100, 100, then 50.
        if (self[1] == 1) {
            // hand out pending rewards a step per call
            if (amount > 0) {
                if (amount < goldPerTick) { gold2 += amount; amount=0; }
                else {
                    amount -= goldPerTick; gold2 += goldPerTick;
                }
                // Totals are capped at 9999999.
                if(gold2 > 9999999) gold2=9999999;
            }

            if(countdown > 0) countdown -= expPerTurn;

            if(pendingCoins > 0) {
                if(pendingCoins < coinsPerTick) pendingCoins=0;
                else pendingCoins -= coinsPerTick;
                if(battleCount > 9999999) battleCount = 9999999;
            }

            for (i=0; i<5; i++) {
                if(party[i][20]!=0) if(hitTimers[i] > 0) {
                    if(party[i][29] > 0 && party[i][0] < 99) {
                        if (hitTimers[i] < expPerTurn) {
                            party[i][1] += hitTimers[i];
                            hitTimers[i]=0;
                        } else {
                            party[i][1] += expPerTurn;
                            hitTimers[i] -= expPerTurn;
                        }
                        // level up once the threshold of the current level is reached
                        if(party[i][1] >= next[party[i][0]]) {
                            resetUnit(i);
                            setParam(1,31, 1);
                            dirtyFlags |= 0x0FFF;
                        }
                    }
                    else hitTimers[i]=0;
                }
            }
            // Negative leftovers are clamped to zero so the test below can end the phase.
            if(amount < 0) amount = 0;
            if(countdown < 0) countdown = 0;
            if(pendingCoins < 0) pendingCoins = 0;
            byte c = 0;
            // Phase 1 ends only when every member's hitTimers and hitIds are zero and no gold or
            // coins remain. The branch above zeroes hitTimers for members that cannot gain
            // experience so they do not hold this up.
            for (byte u = 0; u < 5; u++) if (hitTimers[u] > 0 || hitIds[u] > 0) c++;
            if (c <= 0 && pendingCoins <= 0 && amount <= 0) {
                self[1] = 2;
                countdown = 0;
            }
        }
        if(self[1] == 2) {
            int c=0;
            for (i=0; i<38; i++) {
                if (popups[i][0]==1) c++;
            }
            if (c==0) self[1] = 3;
        }
        // Cases 1 and 2 also accept the 0x10020 bits from buttonState[2]. The other cases check
        // again and need them in buttonState[1] or a release of button 0.
        if(((buttonState[1] | buttonState[2])&0x10020)!=0 || panels[activePanel].getElement(0).isReleased()) { switch (self[1]) {
            case 0:
                if((buttonState[1]&0x10020)==0) if(!panels[activePanel].getElement(0).isReleased()) break;
                setParam(1, 11,1 );
                self[1] = 1;
                break;
            case 1:
                // grant all pending rewards at once
                setParam(1, 11, 1);

                if (amount > 0) {
                    gold2 += amount;
                    amount = 0;
                    if(gold2 > 9999999) gold2=9999999;
                }
                if (pendingCoins>0) {
                    battleCount += pendingCoins;
                    pendingCoins = 0;
                    if(battleCount > 9999999) battleCount=9999999;
                }

                int n = 0;
                for (i = 0; i < 5; i++) {
                    if (party[i][20] == 0 || party[i][29] <= 0) continue;
                    if (hitTimers[i] > 0 && party[i][0] < 99) {
                        party[i][1] += hitTimers[i];
                        // Loops because one large grant can cross several thresholds, and stops
                        // once the level reaches 99.
                        while (party[i][1] >= next[party[i][0]]) {
                            resetUnit(i);
                            n++;
                            dirtyFlags |= 0x0FFF;
                            if (party[i][0] >= 99) break;
                        }
                    }
                    hitTimers[i] = 0;
                    hitIds[i] = 0;
                }
                countdown = 0;
                self[1] = 2;

                // setParam(1, 31, 1) is issued once however many levels were gained.
                if(n!=0) {
                    setParam(1, 31, 1);
                }
                break;
            case 2:
                int c=0;
                for (i=0; i<38; i++) if (popups[i][0]==1) {
                    // Only popups from index 6 up map to queue rows, so an active popup below
                    // index 6 would give a negative row.
                    int t=i-6; // row in actionQueue
                    byte entry=actionQueue[t][1];

                    if(entry>=0) {
                        if(entry!=popups[i][7]) {
                            popups[i][0]=1;
                            popups[i][1]=(short)(panelOffset(t,0)+48);
                            popups[i][2]=(short)(panelOffset(t,1)+16);
                            popups[i][4]=-1;
                            popups[i][5]=24;
                            popups[i][7]=actionQueue[t][1];
                        }
                        // shift the queue by one entry
                        for(c=0;c<39;c++) actionQueue[t][c]=actionQueue[t][c+1];
                        actionQueue[t][c]=-1;
                    }
                    else popups[i][0]=-1;
                    // The shift loop above reuses c and leaves it at 39, so from here c only tells
                    // whether any popup was active, not how many; only the zero test below relies
                    // on it.
                    c++;
                }

                if(c==0) {
                    self[1] = 3;
                    setParam(1, 11,1 );
                } else setParam(1,13,1);
                break;
            case 3:
                if((buttonState[1]&0x10020)==0) if(!panels[activePanel].getElement(0).isReleased()) break;
                setParam(1, 11,1 );
                remainingTurns--;
                // Every 10 confirmations an event index is drawn and the counter restarts.
                // Otherwise -1 marks that no event is pending.
                if(remainingTurns<=0) {
                    pendingEvent = randomInRange(0, 19);
                    remainingTurns = 10;
                    dirtyFlags |= 0x0001;
                }else {
                    pendingEvent=-1;
                }
                onMessage("tbgNo" + activePanel);
                if(battleState2>=5){
                    if (seed < 9999999){
                        seed++;
                        writeSave();
                        self[1] = 4;
                        dirtyFlags |= 0x0FFF;
                    }
                }
                if(cursorLeft[0]>=0) {
                    self[1] = 4;
                    for (i=0; i<12; i++) if(cursorLeft[i]>=0)
                        addStatusCount(cursorLeft[i],cursorTop[i]);
                    dirtyFlags |= 0x0FFF;
                    break;
                }
                else if (pendingEvent >= 0) {
                    self[1] = 5;
                    break;
                }
                // If the battleState2 branch already set phase 4, the teardown is skipped even
                // when no cursor or event follows.
                if(self[1]!=4) {
                    for (i=0; i<10; i++) for (int j=0; j<4; j++) cursors[i][j]=0;
                    for (i=0; i<38; i++) { for (int j=0; j<9; j++) popups[i][j]=0; popups[i][0]=-1; }
                    for (i=0; i<5; i++) if(effects[i] != null) { effects[i].dispose(); effects[i]=null; }

                    loadScene(false);
                    listOpen=true;
                    for (i=4; i<=14; i++) releaseActor(i);

                    for (i=0; i<12; i++) unitStats[i][1]=0;
                    // Returns to phase 0 with the other state bytes cleared.
                    self[0]=4; self[1]=0; self[2]=0; self[3]=0;
                    setActive(true);

                    battleCount=1;
                    loadResource(0,21,19);
                    dirtyFlags |= 0x0FFF;

                    loadScene(true);

                    // Example: randomRange gives 7 and stats[0] is 0, so the result is 42. With
                    // speed above 0 it becomes 10 by integer division.
                    turnTimer = (stats[0] == 0) ? randomInRange(0,10)+35 : randomInRange(0,10)+40;
                    if(speed>0) turnTimer = turnTimer/4;

                    encounterIndex = -1;
                    if(battleMode == 0) reportStatus();

                    clearPendingHandle();
                    // Flag 195 is one-shot: track -1 is used once and the flag is cleared, so
                    // later teardowns return to fieldTrack.
                    if (hasFlag(195)) {
                        setParam(0, -1, 1);
                        setFlagBit(195, false);
                    }
                    else {
                        setParam(0, fieldTrack,0);
                    }

                    if(battleMode == 0){
                        buildSaveRecord(3);
                    }else{
                        setActive(false);
                        dirty4 = false;
                    }

                    panels[activePanel].clear();
                }
                break;
            // This teardown mirrors the ones in case 3 and case 5, so change them together. Unlike
            // case 3 it keeps battleCount and does not call clearPendingHandle.
            case 4:
            case 6:
                if((buttonState[1]&0x10020)==0) if(!panels[activePanel].getElement(0).isReleased()) break;
                setParam(1, 11,1 );
                for (i=0; i<10; i++) for (int j=0; j<4; j++) cursors[i][j]=0;
                for (i=0; i<38; i++) { for (int j=0; j<9; j++) popups[i][j]=0; popups[i][0]=-1; }
                for (i=0; i<5; i++) if(effects[i] != null) { effects[i].dispose(); effects[i]=null; }

                loadScene(false);
                listOpen=true;
                for (i=4; i<=14; i++) releaseActor(i);

                for (i=0; i<12; i++) unitStats[i][1]=0;
                self[0]=4; self[1]=0; self[2]=0; self[3]=0;
                setActive(true);

                loadResource(0,21,19);
                dirtyFlags |= 0x0FFF;

                loadScene(true);

                turnTimer = (stats[0] == 0) ? randomInRange(0,10)+35 : randomInRange(0,10)+40;
                if(speed>0) turnTimer = turnTimer/4;

                encounterIndex = -1;
                if(battleMode == 0) reportStatus();

                if (hasFlag(195)) {
                    setParam(0, -1, 1);
                    setFlagBit(195, false);
                }
                else {
                    setParam(0, fieldTrack,0);
                }

                if(battleMode == 0){
                    buildSaveRecord(3);
                }else{
                    setActive(false);
                    dirty4 = false;
                }

                // Clears battleState2 only once it has reached the level that triggers the seed
                // save in case 3.
                if(battleState2>=5) battleState2 = 0;

                panels[activePanel].clear();
                break;
            case 5:
                if((buttonState[1]&0x10020)==0) if(!panels[activePanel].getElement(0).isReleased()) break;
                setParam(1, 11,1 );

                for (i=0; i<10; i++) for (int j=0; j<4; j++) cursors[i][j]=0;
                for (i=0; i<38; i++) { for (int j=0; j<9; j++) popups[i][j]=0; popups[i][0]=-1; }
                for (i=0; i<5; i++) if(effects[i] != null) { effects[i].dispose(); effects[i]=null; }

                loadScene(false);
                listOpen=true;
                for (i=4; i<=14; i++) releaseActor(i);

                for (i=0; i<12; i++) unitStats[i][1]=0;
                self[0]=4; self[1]=0; self[2]=0; self[3]=0;
                setActive(true);

                loadResource(0,21,19);
                dirtyFlags |= 0x0FFF;


                loadScene(true);

                turnTimer = (stats[0] == 0) ? randomInRange(0,10)+35 : randomInRange(0,10)+40;
                if(speed>0) turnTimer = turnTimer/4;

                encounterIndex = -1;
                if(battleMode == 0) reportStatus();

                if (hasFlag(195)) {
                    setParam(0, -1, 1);
                    setFlagBit(195, false);
                }
                else {
                    setParam(0, fieldTrack,0);
                }
                if(battleMode == 0){
                    buildSaveRecord(3);
                }else{
                    setActive(false);
                    dirty4 = false;
                }


                if(battleState2>=5) battleState2 = 0;

                panels[activePanel].clear();
                break;
            default:
                break;
        }}
    }

}
