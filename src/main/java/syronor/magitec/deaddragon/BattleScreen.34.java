package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite2;
import engine.lib.graphics.Sprite;

class BattleScreen extends BasePanel implements Runnable {

    int offsetX;
    int offsetY;
    int scale;
    int scaleY;
    int scrollX;
    int baseY;
    int screenWidth;
    int screenHeight;
    Sprite2 bgmPlayer;
    Sprite bufferGraphics;
    StringBuffer messageBuffer;
    boolean battleStarted;
    boolean hasSelection;
    Panel[] panels;
    int activePanel;
    boolean chasing;
    boolean waiting;
    boolean touchActive;
    int retryCount;
    GamePad battleMenu;
    Point cursorPoint = new Point();
    Point touchPoint = new Point();
    boolean suspendFlag = false;
    boolean menuFlag = false;
    boolean overlayFlag = false;
    byte runState = 0;
    int frameCount = 0;
    short dirtyFlags = 4095;
    short comboCount = -1;
    short lastKey2 = -1;
    short equipSlot3 = -1;
    short selectedSlot = -1;
    short[] offset = new short[2];
    short[][] unitStats;
    byte[] configBytes;
    byte[] saveData;
    short attackBonus;
    short speed;
    short counterB;
    short cooldown3;
    short atkPower;
    short gold;
    short[][] cursors;
    boolean mediaReleased;
    StringBuffer[] lines;
    byte[] lineStates;
    boolean dirty2;
    byte phase;
    byte[] flagBits;
    short[] charFrames;
    int[] effectArgs;
    int battleState2;
    int battleTurn;
    int stepCount;
    short[] stats;
    byte partySize;
    short[][] objects;
    short[][] encounterTable;
    int[][] unitStats2;
    int[] cards;
    byte[][][] dialogData;
    int[] skillLevels;
    byte[] equipment;
    byte[][][] actionPlan;
    byte[][] actionFlags;
    int[][] actionDamage;
    byte animIndex;
    short[] camX;
    short[][] itemTable2;
    short[] indexMap;
    short[][] itemData;
    String[][] itemNames;
    int battleCount;
    int gold2;
    int[][] levelTable;
    byte lastSkill;
    byte statMode;
    short[] equipIds;
    int[] damageResult;
    byte[][] statCounters;
    byte damageKind;
    int turnTimer;
    int musicId;
    int[][] unitStats3;
    byte[][] statusTimers;
    short[] basePower;
    String[] unitNames2;
    String[] defaultLabels;
    int confirmTimer;
    int lowCounter;
    int[] panelState;
    boolean ruinMode;
    int targetIndex;
    Thread thread;

    void reset2()
    {
        byte[][] calculatorButtons = {
		{1,0,0,1,0},
		{2,0,0,0,1},
		{1,0,1,4,1},
		{0,1,0,2,1},
		{3,3,3,3,5},
		{0,0,1,2,0},
		{1,1,0,3,0},
		{0,0,0,0,0},
	};

        // The player and bufferGraphics are released together, so both must be non-null whenever
        // bgmPlayer is.
        if(bgmPlayer != null)
        {
            bgmPlayer.dispose();
            bgmPlayer = null;
            this.bufferGraphics.dispose();
            this.bufferGraphics = null;
            mediaReleased = true;
        }
        loadResource(7, 0, 16);
        loadResource(7, 0, 17);
        loadResource(7, 0, 18);
        loadResource(0, 15, 20);
        loadResource(0, 22, 21);
        loadResource(0, 21, 19);
        for(int i = 0; i < 5; i++){
                loadResource(12, i, 0);
        }

        effectArgs[0] = -1;

        for(int i = 0; i < 5; i++)
        {
            unitNames2[i] = defaultLabels[i];
            itemNames[14][i] = defaultLabels[i];
        }

        messageBuffer = new StringBuffer(20);

        messageBuffer.append("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000");


    // This must follow the copy loop, because it reads the label just copied from
    // defaultLabels[0]. An empty label gives -1.
    statMode = (byte)(itemNames[14][0].length() - 1);

        //グローバルデータのクリア
    for(int i = 0; i < 51; i++)
    {
        this.lines[i] = new StringBuffer(18*6);
        this.lines[i].append("\u3000");
        this.lineStates[i] = -2;
    }

    this.lastSkill = 0;
    this.gold = 0;


        for(int i = 0; i < 10; i++){
            for(int j = 0; j < 4; j++){
                this.cursors[i][j] = 0;
            }
        }

        for(int i = 0; i < 12; i++){
            for(int j = 0; j < 11; j++){
                this.unitStats[i][j] = 0;
            }
            this.unitStats[i][1] = 0;
            // Column 6 is the only stat that does not start at zero.
            this.unitStats[i][6] = 1;
        }

        // Only column 1 of each object is reset. The other columns keep their values.
        for(int i = 0; i < 500; i++){
            this.objects[i][1] = -1;
        }

        for(int i = 0; i < 200; i++){
            this.flagBits[i] = 0;
        }

        for(int i = 0; i < 40; i++){
            this.charFrames[i] = 0;
        }

        this.phase = 0;
        for(int i = 0; i < 3; i++){
            this.camX[i] = 0;
        }

        // This overrides the zeroing loop for the first entry only.
        this.camX[0] = -1;

        for(int i = 0; i < 3; i++){
            this.stats[i] = -1;
        }

        this.musicId = -1;
        this.speed = 0;
        this.counterB = 0;
        this.attackBonus = 0;
        this.cooldown3 = 0;
        this.atkPower = 0;
        this.comboCount = -1;
        this.lastKey2 = -1;
        this.equipSlot3 = -1;

        for(int i = 0; i < 5; i++){
            for(int j = 44; j < 52; j++){
                this.unitStats2[i][j] = 0;
            }
        }

        for(int i = 0; i < 5; i++){
            this.equipIds[i] = -1;
        }

        // Column 0 holds the item id, equal to the row, and column 1 its count. Only ids 0 and 12
        // start non-zero.
        for(int i = 0; i < 211; i++){
            this.itemTable2[i][0] = (short)i;
            this.itemTable2[i][1] = 0;
        }
        this.itemTable2[0][1] = 5;
        this.itemTable2[12][1] = 3;

        //技能の初期化
        for(int i = 0; i < 5; i++){
            for(int j = 0; j < 13; j++){
                // The skill table is flat, with 13 entries per unit, so unit 2 skill 0 is at index
                // 26.
                this.skillLevels[i * 13 + j] = 0;
            }
        }

        // The saved counts for ids 196 and 197 are restored after the zeroing loop above, so
        // moving this earlier would lose them. Since column 0 was set to i, these matches are at
        // rows 196 and 197.
        for(int i = 0; i < 211; i++){
            if(this.itemTable2[i][0] == (196)) {
                this.itemTable2[i][1] = (short)saveData[5]; //0リセット分上書き
            }
            if(this.itemTable2[i][0] == (197)) {
                this.itemTable2[i][1] = (short)saveData[6];
            }
        }

        // This must run after the restore above, so the flags reflect the saved counts.
        if(sumEquipBonus(196) >= 1){
            setFlagBit(406,true);
        }
        if(sumEquipBonus(197) >= 1){
            setFlagBit(407,true);
        }

        this.battleState2 = 0;
        this.battleTurn = 0;

        for(int i = 0; i < 5; i++){
            for(int j = 0; j < 6; j++){
                for(int k = 0; k < 40; k++){
                    this.actionPlan[i][j][k] = -1;
                }
            }
        }

        for(int i = 0; i < 5; i++){
            for(int j = 0; j < 9; j++){
                this.actionFlags[i][j] = 0;
            }
        }

        // 先頭3列はそのまま、4列目が示す列(+3)に5列目の値を入れる
        for(int i = 0; i < 5; i++){
            for(int j = 0; j < 3; j++){
                this.actionFlags[i][j] = calculatorButtons[i][j];
            }
            this.actionFlags[i][calculatorButtons[i][3] + 3] = calculatorButtons[i][4];
        }

        // levelTable needs 9 rows, each with at least 6 columns, because flags here reach 5.
        for(int i = 0; i < 5; i++){
            for(int j = 0; j < 9; j++){
                this.actionDamage[i][j] = this.levelTable[j][this.actionFlags[i][j]];
            }
        }

        // 52要素ずつのブロックが9個
        for(int i = 0; i < 468; i++){
            this.cards[i] = 0;
        }

        for(int i = 0; i < 9; i++){
            this.cards[i * 52 + 19] = i + 6;
            this.cards[i * 52 + 29] = 9999;
            this.cards[i * 52 + 30] = 9999;
        }

        for(int i = 0; i < 9; i++){
            for(int j = 0; j < 6; j++){
                for(int k = 0; k < 40; k++){
                    this.dialogData[i][j][k] = -1;
                }
            }
        }

        this.battleCount = 300;
        this.gold2 = 0;

        this.initBattle();
        this.partySize = 1;

        this.frameCount = 0;
        this.stepCount = 0;
        // The countdown starts at 35 plus randomInRange(0, 10).
        this.turnTimer = randomInRange(0, 10) + 35;
        this.cooldown3 = 0;
        this.atkPower = 0;
        this.animIndex = -1;

        this.setTextLine(1, null);
        this.setTextLine(0, null);

        // This sets the low 12 bits, marking every area for redraw.
        this.dirtyFlags = (short)(this.dirtyFlags | 0xf << 8 | 0xf << 4 | 0xf);

        this.chasing = false;
        this.battleStarted = false;
        this.hasSelection = false;
        this.activePanel = 0;

        // Panel 0 is set up last, after activePanel is reset to it.
        this.panels[this.activePanel].setButtonCount(1);
        this.panels[this.activePanel].setOffset(this.offsetX, this.offsetY, this.offset[0], this.offset[1]);
        this.panels[this.activePanel].setViewport(0, 0, this.screenWidth, this.screenHeight, 0, 0);
        this.panels[this.activePanel].addButton(0, 0, 0, this.screenWidth, this.screenHeight);
    }



    void resetUnit(int index)
    {
        int panelX = panelOffset(index, 0);
        int panelY = panelOffset(index, 1);
        this.unitStats2[index][0] ++;
        this.resetMember(index);
        this.encounterTable[index][0] = 0;
        // The position is offset from the panel origin by 8 across and 16 down.
        this.encounterTable[index][1] = (short)(panelX + 8);
        this.encounterTable[index][2] = (short)(panelY + 2 * 8);
        this.encounterTable[index][4] = -1;
        this.encounterTable[index][5] = 3 * 8;
    }

    @Override
    protected void onDrag(int x, int y)
    {
        // Touches count only while retryCount is 3.
        if(this.retryCount == 3)	{
            this.touchActive = true;
            this.retryCount = 3;
            this.touchPoint.set(x,y);
            // 10回連続でタッチされたらメニューを表示
            if(++this.lowCounter >= 10){
                // The counter is capped at 10, so it cannot overflow with continued touches. It is
                // not reset here.
                this.lowCounter = 10;
                // The menu is recentered only when it is not already locked, and locking it stops
                // later touches from moving it.
                if(this.configBytes[20] == 1 && this.confirmTimer <= 0 && !this.battleMenu.isLocked()){
                    this.battleMenu.recenter(this.touchPoint, this.offsetX, this.offsetY, this.scrollX, this.baseY, this.scale, this.scaleY);
                    this.battleMenu.setLocked(true);
                }
            }
        }
    }

    void fillCandidates(int a, int b, int c)
    {
        for(int i = 0; i < 211; i++){						//初期化
            this.indexMap[i] = -1;
        }

        int pt = unitStats2[b][33];

        int ppp = (unitStats2[b][19]);

        this.cursors[c][2] = 0;

        // 先頭は空欄
        this.indexMap[this.cursors[c][2]] = -1;
        this.cursors[c][2]++;

        byte tmp = 0;
        switch(a){
            case 0:
                // ppp selects one id range: 44 to 58, 59 to 72, 73 to 86, 87 to 100 or 101 to 105.
                // Any other value leaves only the blank. Only items with a count above zero are
                // listed.
                switch(ppp){
                    case 0:
                        for(int i = 0; i < 211; i++)
                        {
                            if(0 < this.itemTable2[i][1] && 44 <= this.itemTable2[i][0] && this.itemTable2[i][0] <= 58)
                            {
                                this.indexMap[this.cursors[c][2]] = (short)i;
                                this.cursors[c][2]++;
                            }
                        }
                        break;
                    case 1:
                        for(int i = 0; i < 211; i++)
                        {
                            if(0 < this.itemTable2[i][1] && 59 <= this.itemTable2[i][0] && this.itemTable2[i][0] <= 72)
                            {
                                this.indexMap[this.cursors[c][2]] = (short)i;
                                this.cursors[c][2]++;
                            }
                        }
                        break;
                    case 2:
                        for(int i = 0; i < 211; i++)
                        {
                            if(0 < this.itemTable2[i][1] && 73 <= this.itemTable2[i][0] && this.itemTable2[i][0] <= 86)
                            {
                                this.indexMap[this.cursors[c][2]] = (short)i;
                                this.cursors[c][2]++;
                            }
                        }
                        break;
                    case 3:
                        for(int i = 0; i < 211; i++)
                        {
                            if(0 < this.itemTable2[i][1] && 87 <= this.itemTable2[i][0] && this.itemTable2[i][0] <= 100)
                            {
                                this.indexMap[this.cursors[c][2]] = (short)i;
                                this.cursors[c][2]++;
                            }
                        }
                        break;
                    case 4:
                        for(int i = 0; i < 211; i++)
                        {
                            if(0 < this.itemTable2[i][1] && 101 <= this.itemTable2[i][0] && this.itemTable2[i][0] <= 105)
                            {
                                this.indexMap[this.cursors[c][2]] = (short)i;
                                this.cursors[c][2]++;
                            }
                        }
                        break;
                    default:
                        break;
                }

                // The sort skips negative entries, so the blank stays in slot 0. Other
                // configFlags[7] values leave table order.
                if(configBytes[7] == 0){
                for(int i = 0; i < this.cursors[c][2] - 1; i++){//ID順にソート
                       for(int j = i; j < this.cursors[c][2]; j++){
                            if(this.indexMap[i] >= 0 && this.indexMap[j] >= 0){
                                if(this.itemTable2[this.indexMap[i]][0] > this.itemTable2[this.indexMap[j]][0])
                                {
                                    tmp = (byte)this.indexMap[i];
                                    this.indexMap[i] = this.indexMap[j];
                                    this.indexMap[j] = tmp;
                                  }
                            }
                        }
                    }
                }else if(configBytes[7] == 1){   //itemData[2]の降順にソート
                    for(int i = 0; i < this.cursors[c][2] - 1; i++){
                       for(int j = i; j < this.cursors[c][2]; j++){
                            if(this.indexMap[i] >= 0 && this.indexMap[j] >= 0){
                                if(this.itemData[this.itemTable2[this.indexMap[i]][0]][2] < this.itemData[this.itemTable2[this.indexMap[j]][0]][2])
                                {
                                    tmp = (byte)this.indexMap[i];
                                    this.indexMap[i] = this.indexMap[j];
                                    this.indexMap[j] = tmp;
                                  }
                            }
                        }
                    }
                }
                break;
            case 1:
                for(int i = 0; i < 211; i++){
                    // Ranges 106 to 118 and 131 to 141 do not overlap 119 to 130, so no row is
                    // listed twice. A ppp of 3 gets only 119 to 130.
                    switch(ppp){
                        case 0:
                        case 2:
                            if(106 <= this.itemTable2[i][0] && this.itemTable2[i][0] <= 118 && 0 < this.itemTable2[i][1]) {
                                this.indexMap[this.cursors[c][2]] = (short)i;
                                this.cursors[c][2]++;
                            }
                            break;
                        case 1:
                        case 4:
                            if(131 <= this.itemTable2[i][0] && this.itemTable2[i][0] <= 141 && 0 < this.itemTable2[i][1]) {
                                this.indexMap[this.cursors[c][2]] = (short)i;
                                this.cursors[c][2]++;
                            }
                            break;
                        default:

                            break;
                    }
                    // 119～130は常に対象
                    if(119 <= this.itemTable2[i][0] && this.itemTable2[i][0] <= 130 && 0 < this.itemTable2[i][1]) {
                        this.indexMap[this.cursors[c][2]] = (short)i;
                        this.cursors[c][2]++;
                    }
                }
                if(configBytes[7] == 0){
                for(int i = 0; i < this.cursors[c][2] - 1; i++){//ID順にソート
                       for(int j = i; j < this.cursors[c][2]; j++){
                            if(this.indexMap[i] >= 0 && this.indexMap[j] >= 0){
                                if(this.itemTable2[this.indexMap[i]][0] > this.itemTable2[this.indexMap[j]][0])
                                {
                                    tmp = (byte)this.indexMap[i];
                                    this.indexMap[i] = this.indexMap[j];
                                    this.indexMap[j] = tmp;
                                  }
                            }
                        }
                    }
                }else if(configBytes[7] == 1){   //itemData[3]の降順にソート
                    for(int i = 0; i < this.cursors[c][2] - 1; i++){
                       for(int j = i; j < this.cursors[c][2]; j++){
                            if(this.indexMap[i] >= 0 && this.indexMap[j] >= 0){
                                if(this.itemData[this.itemTable2[this.indexMap[i]][0]][3] < this.itemData[this.itemTable2[this.indexMap[j]][0]][3])
                                {
                                    short swap = this.indexMap[i];
                                    this.indexMap[i] = this.indexMap[j];
                                    this.indexMap[j] = swap;
                                  }
                            }
                        }
                    }
                }
                break;

            case 2:
            case 3:
                // This category is never sorted, so it keeps table order.
                for(int i = 0; i < 211; i++){
                    if(142 <= this.itemTable2[i][0] && this.itemTable2[i][0] <= 180 && 0 < this.itemTable2[i][1]) {
                        this.indexMap[this.cursors[c][2]] = (short)i;
                        this.cursors[c][2]++;
                    }
                }
                break;


                default:
                    break;
        }

        // This keeps the cursor inside the new list. An empty category leaves only the blank, so
        // the cursor goes to 0.
        if(this.cursors[c][0] >= this.cursors[c][2]){
            this.cursors[c][0] = (byte)(this.cursors[c][2] - 1);
            if(this.cursors[c][0] < 0) this.cursors[c][0] = 0;
        }

    }

    void computeDamage(int caster, int target, int hand, int spell)//ダメージ計算
    {
        int btlDmg1;

        int atkCharge = getUnitHp(caster);

        this.damageKind = 0;

        // In ruinMode only the unit matching targetIndex maps to panel slot 0; every other caster
        // gets -1 and no panel bonus. Otherwise the caster index is the panel slot.
        int panelCC = (this.ruinMode ? this.targetIndex == caster ? 0:-1 : caster);

        int panelDmg;
        // Only units below partySize - 2 use panels, and equipment type 0 at the panel slot
        // selects the spell-power bonus.
        if(caster<partySize-2&&panelCC>=0&&equipment[panelCC]==0){
            onMessage("パネルによりダメージ補正"+panelCC + " m_nBtlDamage[ Attacker ] ");
            switch(panelState[caster]) {
                case 1:
                    panelDmg=110;
                    break;
                case 2:
                    panelDmg=125;
                    break;
                case 3:
                    panelDmg=150;
                    break;
                default:
                    panelDmg=100;
                    break;
            }
            onMessage(" panelDmg  "+ panelDmg +" panelState[ "+panelCC+" ] " + panelState[panelCC]);
        }else{
            panelDmg=100;
        }

        int nPower;
        switch(spell)
        {
            case -2:
                nPower = 200;
                break;
            case -1:
                nPower = 100;
                break;
            case 28:
                // Fixed-formula spells return early and skip defense, status, element and the 9999
                // cap. Example: HP 100 gives 100 * 4 / 10 + 60 = 100, and panel 125 makes 125.
                btlDmg1 = atkCharge * 4 / 10 + 60;
                damageResult[target] = btlDmg1*panelDmg/100;
                return;
            case 29:
            case 31:
                btlDmg1 = atkCharge + 120;
                damageResult[target] = btlDmg1*panelDmg/100;
                return;
            case 30:
                btlDmg1 = atkCharge + 180;
                damageResult[target] = btlDmg1*panelDmg/100;
                return;
            case 32:
                btlDmg1 = atkCharge * 5 / 10 + 50;
                damageResult[target] = btlDmg1*panelDmg/100;
                return;
            case 33:
                btlDmg1 = atkCharge * 11 / 10 + 100;
                damageResult[target] = btlDmg1*panelDmg/100;
                return;
            case 34:
                btlDmg1 = atkCharge * 11 / 10 + 150;
                damageResult[target] = btlDmg1*panelDmg/100;
                return;
            case 35:
                // Unlike cases 28 to 34, the panel percentage here scales only the HP part, before
                // the flat bonus. Example: HP 100 with panel 150 gives 70 * 150 / 100 + 100 = 205.
                btlDmg1 = (atkCharge * 7 / 10)*panelDmg/100 + 100;
                damageResult[target] = btlDmg1;
                return;
            case 36:
                btlDmg1 = (atkCharge * 7 / 10)*panelDmg/100 + 150;
                damageResult[target] = btlDmg1;
                return;
            case 37:
                damageResult[target] = getStat(target);
                return;
            case 38:
                btlDmg1 = (atkCharge * 7 / 10)*panelDmg/100 + 150;
                damageResult[target] = btlDmg1;
                return;
            case 75:
            case 84:
            case 85:
                // 自分が対象のときは固定計算
                if(caster == target){
                    btlDmg1 = atkCharge * 4 / 10 + 60;
                    damageResult[target] = btlDmg1*panelDmg/100;
                    return;
                }
                nPower = 100;
                break;
            case 86:
                if(caster == target){
                    btlDmg1 = atkCharge + 120;
                    damageResult[target] = btlDmg1*panelDmg/100;
                    return;
                }
                nPower = 100;
                break;
            default:
                nPower = this.basePower[spell];
                break;
        }

        // Base damage is nPower percent of one and a half times the caster's HP, then defense is
        // subtracted and 75% kept. Example: nPower 100, HP 200, defense 100 gives 300 - 100 = 200,
        // then 150, and with a random divisor of 15 the jitter adds 10 for 160.
        btlDmg1 = nPower * (getUnitHp(caster)*3/2) / 100;

        int defPower = getUnitMp(target);

        // This index also compares targetIndex with the caster, not the target, so in ruinMode the
        // defense bonus depends on who attacks.
        int panelDef = (this.ruinMode ? this.targetIndex == caster ? 0:-1 : target);
        if(target<partySize-2&&panelDef>=0&&(equipment[panelDef]==4||equipment[panelDef]==8||equipment[panelDef]==9)){
            onMessage("パネルによりダメージ補正"+panelDef + " tmp " + defPower);
            int panelState2 = panelState[target];

            switch(panelState2) {
                case 1:
                    defPower = defPower*110/100;
                    break;
                case 2:
                    defPower = defPower*125/100;
                    break;
                case 3:
                    defPower = defPower*150/100;
                    break;
                default:
                    break;
            }
            onMessage(" tmp " + defPower + " panelState[ "+panelDef+" ] " + panelState[panelDef]);
        }

        btlDmg1 -= defPower;
        btlDmg1 = 75*btlDmg1/100;
        btlDmg1 = btlDmg1 + (btlDmg1/randomInRange(10, 20));

        if((this.unitStats3[caster][48] & 0x2000) != 0 || (this.unitStats3[caster][48] & 0x40000) != 0){
            btlDmg1 = btlDmg1 * this.unitStats3[caster][59] / 100;
        }

        if((this.unitStats3[target][48] & 0x8000) != 0 || (this.unitStats3[target][48] & 0x100000) != 0){
            btlDmg1 = btlDmg1 * this.unitStats3[target][60] / 100;
        }

        // 属性による倍率
        if(hand > 1) {
            btlDmg1 = btlDmg1 * this.unitStats3[target][hand - 2 + 12] / 100;
            if((this.unitStats3[target][hand - 2 + 12]) > 100) {
                this.statCounters[caster][3]++;
                this.damageKind = 2;
            }
            else if((this.unitStats3[target][hand - 2 + 12]) < 0) {
                this.statCounters[caster][6]++;
                this.damageKind = 1;
                btlDmg1 = btlDmg1 * this.unitStats3[target][hand - 2 + 12] / 100;
            }
            else if((this.unitStats3[target][hand - 2 + 12]) < 100) {
                this.statCounters[caster][6]++;
                this.damageKind = 3;
            }
        }

        // Bits 0x2 and 0x8 share the countdown in statusTimers column 5. Each hit decrements it,
        // and the bit clears once it reaches 0 or below.
        if((this.unitStats3[target][49] & 0x2) != 0){
            btlDmg1 = btlDmg1 * 70 / 100;
            this.statusTimers[target][5] --;
            if(this.statusTimers[target][5] <= 0){
                this.unitStats3[target][49] = (this.unitStats3[target][49] & ~0x002);
            }
        }

        if((this.unitStats3[target][49] & 0x8) != 0){
            this.statusTimers[target][5] --;
            if(this.statusTimers[target][5] <= 0){
                this.unitStats3[target][49] = (this.unitStats3[target][49] & ~0x008);
            }
            btlDmg1 = 0;
        }

        // Bit 0x4000 blocks a single hit and clears itself at once.
        if((this.unitStats3[target][49] & 0x4000) != 0){
            this.unitStats3[target][49] = (this.unitStats3[target][49] & ~0x4000);
            btlDmg1 = 0;
        }

        btlDmg1 = btlDmg1 * this.unitStats3[target][11] / 100;

        if((this.unitStats3[target][19] & 0x20000) != 0) {
            btlDmg1 *= -1;
        }

        // The attack-side panel bonus is applied after the sign flip and before the clamp, so it
        // can enlarge a negative value that is then kept or zeroed.
        int panelAtk = (this.ruinMode ? this.targetIndex == caster ? 0:-1 : caster);
        if(caster<partySize-2&&panelAtk>=0&&(equipment[panelAtk]==3||equipment[panelAtk]==8||equipment[panelAtk]==10)){
            onMessage("パネルによりダメージ補正"+panelAtk + " nDmg " + btlDmg1);
            switch(panelState[caster]) {
                case 1:
                    btlDmg1 = btlDmg1 * 110 / 100;
                    break;
                case 2:
                    btlDmg1 = btlDmg1 * 125 / 100;
                    break;
                case 3:
                    btlDmg1 = btlDmg1 * 150 / 100;
                    break;
                default:
                    break;
            }
            onMessage(" nDmg " + btlDmg1 + " panelState[ "+panelAtk+" ] " + panelState[panelAtk]);
        }

        // Spell 149 replaces everything above with two thirds of the target's column 45. Example:
        // 90 gives 90 - 30 = 60, while any value below 3 gives 0.
        if(spell == 149){
            if((this.unitStats3[target][45] / 3) > 0){
                btlDmg1 = this.unitStats3[target][45] - (this.unitStats3[target][45] / 3);
            }
            else{
                btlDmg1 = 0;
            }
        }

        // damageKind == 1 のときだけ負の値(回復)を残す
        if(this.damageKind != 1 && btlDmg1 < 0){
            btlDmg1 = 0;
        }

        if(btlDmg1 >9999){
            btlDmg1 = 9999;
        }

        // Only hits on units at partySize - 2 or above can raise the record kept in slot 5.
        if(target>=partySize-2 && this.getStatValue(5) < btlDmg1){
            this.setSlotValue(5, btlDmg1);
        }
        this.damageResult[target] = btlDmg1;
        this.statCounters[caster][1]++;
        this.statCounters[target][4]++;
    }

}
