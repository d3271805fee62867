package syronor.magitec.deaddragon;

import android.content.Context;
import android.net.ConnectivityManager;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite2;

// Battle screen state, plus small helpers for anchor alignment, free-slot
// lookup and network checks.
class BattleScreen extends BasePanel implements Runnable
{

    /**
     * Reports whether the device has a connected active network. It needs a Context only to reach
     * the system service.
     */
    public static boolean isOnline(Context context)
    {
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService("connectivity");
        // getActiveNetworkInfo() returns null when no network is active, which is reported as
        // offline. Otherwise the result is that network's connected state.
        return connectivitymanager.getActiveNetworkInfo() != null ? connectivitymanager.getActiveNetworkInfo().isConnected() : false;
    }

    private int hasNameSet()
    {
        // Returns an int flag: 1 when langSuffix holds any text and 0 when it is empty. A null
        // langSuffix would throw a NullPointerException here.
        return !langSuffix.equals("") ? 1 : 0;
    }

    // Shifts x by the horizontal anchor: 8 aligns to the right edge, 1 centres.
    public static int alignX(int i, int j, int k)
    {
        // The right-edge bit is tested first, so with both 8 and 1 set the x is right-aligned.
        // Example with x 100 and width 41: flag 8 gives 59, and flag 1 gives 80 because 41 / 2
        // truncates to 20.
        if((k & 8) != 0)
            i -= j;
        else
        if((k & 1) != 0)
            i -= j / 2;
        return i;
    }

    // Shifts y by the vertical anchor: 0x20 aligns to the bottom edge, 2 centres.
    public static int alignY(int i, int j, int k)
    {
        // The bottom bit wins over the centre bit. Example with y 50 and height 30: 0x20 gives 20,
        // 2 gives 35, and neither bit leaves 50.
        if((k & 0x20) != 0)
            i -= j;
        else
        if((k & 2) != 0)
            i -= j / 2;
        return i;
    }

    /**
     * Returns the first actionQueue2 row whose column 0 is 0.
     */
    int findFreeSlot()
    {
        // The bound of 100 matches the row count allocated for actionQueue2.
        for(int i = 0; i < 100; i++)
            if(actionQueue2[i][0] == 0)
                return i;

        // -1 means every slot is in use, and callers must check for it before indexing.
        return -1;
    }

    /**
     * Counts the entries of one targetLists row that are not -1. i must be 0 to 19.
     */
    int countActiveRoutes(int i)
    {
        int j = 0;
        // All 20 entries are checked, so -1 gaps may sit anywhere in the row rather than only at
        // its end.
        for(int i1 = 0; i1 < 20; i1++)
            if(targetLists[i][i1] != -1)
                j++;

        return j;
    }

    /**
     * Maps a unit code, stored in column 50 of unitStats3, to its row index within either the
     * party range or the enemy range.
     */
    int findIndexByCode(int i, int j)
    {
        // j only chooses the range. Below partySize the party rows are searched, otherwise the
        // enemy rows from partySize up to unitCount - 1.
        if(j < partySize)
        {
            if(!ruinMode)
            {
                // Outside ruinMode the last two party rows are never searched. With partySize 1 or
                // 2 the bound is zero or negative, so the loop does not run and the party lookup
                // returns -1.
                for(int k = 0; k < partySize - 2; k++)
                    if(i == unitStats3[k][50])
                        return k;

            } else
            {
                // In ruinMode every party row is searched, including the last two.
                for(int l = 0; l < partySize; l++)
                    if(i == unitStats3[l][50])
                        return l;

            }
        } else
        {
            for(int i1 = partySize; i1 < unitCount; i1++)
                if(i == unitStats3[i1][50])
                    return i1;

        }
        // Returns -1 when no row in the chosen range holds the code. With duplicate codes the
        // lowest index wins.
        return -1;
    }

    short unitStats[][];
    Sprite2 images2[];
    Sprite2 sprites[];
    Sprite2 iconImages[];
    Sprite2 effects[];
    byte state[];
    byte configBytes[];
    byte saveData[];
    int cursorX;
    int cursorY;
    short savedLevels[];
    short shakeOffset[];
    short attackBonus;
    short counterB;
    short atkPower;
    short cooldown3;
    short speed;
    boolean confirmed;
    boolean cancelled;
    boolean hasBonus;
    byte lastKey3;
    String labelText;
    short gold;
    short cursors[][];
    StringBuffer textBuffers[];
    byte codes[];
    byte messageSlot;
    boolean isMessageMode;
    boolean loading;
    StringBuffer lines[];
    byte lineStates[];
    byte chargeLevel;
    byte historySlot;
    boolean dirty2;
    byte actIndex;
    byte actMode;
    short actParam;
    int encounterEnemy;
    short bodyRects[][];
    byte mapLayers[][];
    int mapIndexes[][];
    int argValues[];
    short argShorts[];
    byte enemyMap[];
    byte flagBits[];
    short charFrames[];
    int colorArgs[];
    byte idleFlag;
    int effectArgs[];
    int battleState2;
    int battleTurn;
    int adjustTimer;
    byte battleResult;
    short tileMap[];
    short currentTile;
    short mapWidth;
    short mapHeight;
    short defaultTile;
    short cursorRow;
    short pendingTile;
    short mapExtra;
    int dmgBase;
    int dmgTotal;
    int critCount;
    int cameraTileX;
    int cameraTileY;
    int healAmount;
    int itemCount;
    int goldAmount;
    int expAmount;
    short stats[];
    short actorSeeds[];
    byte collision;
    byte equipSlot;
    byte accessorySlot;
    short cameraX;
    short cameraY;
    short cameraRect[];
    byte partySize;
    short objects[][];
    short shopTable[][];
    short contactIndex;
    short encounterTable[][];
    boolean encounterFlag;
    int unitStats2[][];
    int cards[];
    String defaultNames[];
    byte dialogData[][][];
    int expTable[];
    int skillLevels[];
    int monsterTable[][];
    int expTable2[][];
    int baseStats[];
    byte equipment[];
    int counters[];
    int panTable[];
    short baseStats2[][];
    short equipSlots[];
    byte actionPlan[][][];
    byte actionFlags[][];
    int actionDamage[][];
    byte actionQueue[][];
    byte animIndex;
    boolean animDone;
    short camX[];
    short camY[];
    boolean isBattle;
    boolean dirtyFlag;
    boolean palColorFlag;
    boolean autoBattle;
    boolean fastMode;
    boolean blocked;
    byte bumpTimer;
    byte chapter;
    short actionEnabled[];
    short cursorLayer;
    short itemTable2[][];
    short indexMap[];
    byte actionCodes[];
    byte saveSlots[][];
    byte keyMap[][];
    byte saveFlags[][];
    byte scrollOffset;
    byte savedScroll;
    byte saveStatus;
    byte visibleRows;
    short itemData[][];
    short tileGrid2[][];
    int baseCounts[][];
    int posTableB[][];
    int costTable[][];
    int dataShortsB[];
    String itemNames[][];
    String helpTexts[][];
    byte helpCounts[];
    byte extraFlags2[];
    byte itemSlots[][];
    byte itemOffsets[][];
    String menuLabels[][];
    byte menuId;
    int gold2;
    int seed;
    boolean timeoutFlag;
    byte sfxVolume;
    byte musicVolume;
    int battleCount;
    int hitTimers[];
    int hitIds[];
    short animGrid[][];
    byte animIndex2;
    int damageValues[];
    int levelTable[][];
    byte lastSkill;
    byte statMode;
    String labelRows[][];
    int charStats[][];
    int frameDelay;
    boolean gameOver;
    boolean bossDefeated;
    boolean eventFlag;
    byte eventIndex;
    int selectedItem;
    byte choices[];
    byte actionTargets[];
    short equipIds[];
    boolean freshStart;
    boolean buyMode;
    String errorMessage;
    boolean errorLogged;
    short textLength;
    short lineWidth;
    byte lineCount;
    boolean textDone;
    byte actingEvent;
    short battleParams[];
    short encounterZones[][];
    short iconIds[];
    short enemyTable[][];
    byte frameIndex[][];
    int animFrame;
    int loadBase;
    int frameCount2;
    Sprite2 effectImages[];
    int effectIds[];
    short effectIds2[];
    int charData[][];
    byte cmdIndex;
    byte cmdMode;
    boolean cmdDone;
    short cmdX;
    short actionCounter;
    int damageResult[];
    int cmdTable2[][];
    byte statCounters[][];
    boolean cmdWait;
    byte cmdType;
    boolean abortFlag;
    byte damageKind;
    boolean battleOver;
    boolean cmdEnd;
    byte cmdData[];
    byte actionGauge;
    byte battleId;
    int turnTimer;
    int musicId;
    int encounterIndex;
    byte activeIndex;
    short actionTable[][][];
    byte menuMode;
    boolean pendingMagic;
    boolean needsRecalc;
    boolean pendingSkill;
    boolean reviveFlag;
    byte stageMode;
    boolean bossFlag;
    boolean isPrepared;
    byte stageLayer;
    byte battleMode;
    boolean battleLost;
    boolean autoBattle2;
    boolean fastMode2;
    boolean bonusMode;
    boolean autoMode;
    boolean hasPriorityTarget;
    boolean enemyRule;
    byte encounterType;
    String itemNames2[];
    /**
     * Party units fill rows 0 to partySize - 1 and enemies follow up to unitCount - 1. Column 50
     * holds the code that findIndexByCode matches.
     */
    int unitStats3[][];
    int itemPrice[];
    String unitNames[];
    byte statusTimers[][];
    byte skillFlags[][];
    int skillCounts[];
    short skillTable[][];
    int actionTable2[][];
    byte pendingQueue[];
    short battleFlags2;
    short mapHeight2;
    int positionGrid[][];
    /**
     * An entry of -1 marks no target, and countActiveRoutes counts every other value.
     */
    int targetLists[][];
    int unitIds[];
    int chargeTimers[];
    int unitCount;
    short slotTable[][][];
    int fadeStep;
    byte routeBytes[];
    int commandQueue[][];
    /**
     * A row counts as free while its column 0 is 0, which findFreeSlot depends on.
     */
    int actionQueue2[][];
    int effectOrder[];
    int orderIndex[];
    byte effectData[];
    int effectOffsets[];

    /**
     * Allocates every table at a fixed size before the worker thread starts. Fields set to null
     * here, such as tileMap, bodyRects, argValues, enemyMap, effectData and effectOffsets, have to
     * be assigned before anything reads them.
     */
    BattleScreen(syronor_Dragon mainclass)
    {
        super(mainclass);
        unitStats = new short[12][11];
        images2 = new Sprite2[44];
        sprites = new Sprite2[30];
        iconImages = new Sprite2[40];
        effects = new Sprite2[5];
        state = new byte[4];
        configBytes = new byte[24];
        saveData = new byte[64];
        cursorX = 0;
        cursorY = 0;
        savedLevels = new short[15];
        shakeOffset = new short[2];
        attackBonus = 0;
        counterB = 0;
        atkPower = 0;
        cooldown3 = 0;
        speed = 0;
        confirmed = false;
        cancelled = false;
        hasBonus = false;
        lastKey3 = -1;
        labelText = "";
        gold = 0;
        cursors = new short[10][4];
        textBuffers = new StringBuffer[4];
        codes = new byte[2];
        messageSlot = 0;
        isMessageMode = true;
        loading = false;
        lines = new StringBuffer[51];
        lineStates = new byte[51];
        chargeLevel = 0;
        historySlot = 0;
        dirty2 = false;
        actIndex = 0;
        actMode = 0;
        actParam = 0;
        encounterEnemy = 0;
        bodyRects = (short[][])null;
        mapLayers = new byte[3][];
        mapIndexes = new int[3][];
        argValues = null;
        argShorts = null;
        enemyMap = null;
        flagBits = new byte[200];
        charFrames = new short[40];
        colorArgs = new int[8];
        idleFlag = 0;
        effectArgs = new int[3];
        battleState2 = 0;
        battleTurn = 0;
        adjustTimer = 0;
        battleResult = -1;
        tileMap = null;
        currentTile = 0;
        mapWidth = 0;
        mapHeight = 0;
        defaultTile = 0;
        cursorRow = 0;
        pendingTile = -1;
        mapExtra = 0;
        dmgBase = 0;
        dmgTotal = 0;
        critCount = 0;
        cameraTileX = 0;
        cameraTileY = 0;
        healAmount = 0;
        itemCount = 0;
        goldAmount = 0;
        expAmount = 0;
        stats = new short[3];
        actorSeeds = new short[3];
        collision = 0;
        equipSlot = -1;
        accessorySlot = -1;
        cameraX = 0;
        cameraY = 0;
        cameraRect = new short[9];
        // Starts at 1, so a party lookup outside ruinMode finds nothing until partySize exceeds 2.
        partySize = 1;
        objects = new short[500][35];
        shopTable = new short[10][2];
        contactIndex = 0;
        encounterTable = new short[38][9];
        encounterFlag = false;
        unitStats2 = new int[5][52];
        cards = new int[468];
        defaultNames = new String[9];
        dialogData = new byte[9][6][40];
        expTable = new int[54];
        skillLevels = new int[65];
        monsterTable = new int[495][6];
        expTable2 = new int[495][6];
        baseStats = new int[52];
        equipment = new byte[3];
        counters = new int[52];
        panTable = new int[52];
        baseStats2 = new short[5][6];
        equipSlots = new short[5];
        actionPlan = new byte[5][6][40];
        actionFlags = new byte[5][9];
        actionDamage = new int[5][9];
        actionQueue = new byte[5][40];
        animIndex = -1;
        animDone = false;
        camX = new short[3];
        camY = new short[2];
        isBattle = false;
        dirtyFlag = false;
        palColorFlag = true;
        autoBattle = false;
        fastMode = false;
        blocked = false;
        bumpTimer = 0;
        chapter = 0;
        actionEnabled = new short[175];
        cursorLayer = -1;
        itemTable2 = new short[211][2];
        indexMap = new short[211];
        actionCodes = new byte[160];
        saveSlots = new byte[40][2];
        keyMap = new byte[18][2];
        saveFlags = new byte[52][2];
        scrollOffset = 0;
        savedScroll = 0;
        saveStatus = 0;
        visibleRows = 8;
        itemData = new short[211][23];
        tileGrid2 = new short[52][17];
        baseCounts = new int[2][211];
        posTableB = new int[2][211];
        costTable = new int[2][211];
        dataShortsB = new int[15];
        itemNames = new String[18][];
        helpTexts = new String[33][];
        helpCounts = new byte[33];
        extraFlags2 = new byte[4];
        itemSlots = new byte[3][11];
        itemOffsets = new byte[3][11];
        menuLabels = new String[17][2];
        menuId = 0;
        gold2 = 300;
        seed = 0;
        timeoutFlag = false;
        sfxVolume = 0;
        musicVolume = 0;
        battleCount = 0;
        hitTimers = new int[5];
        hitIds = new int[5];
        animGrid = new short[18][30];
        animIndex2 = 0;
        damageValues = new int[99];
        levelTable = new int[9][11];
        lastSkill = 0;
        statMode = 0;
        labelRows = new String[4][6];
        charStats = new int[4][22];
        frameDelay = 30;
        gameOver = false;
        bossDefeated = false;
        eventFlag = false;
        eventIndex = 0;
        selectedItem = -1;
        choices = new byte[5];
        actionTargets = new byte[5];
        equipIds = new short[5];
        freshStart = false;
        buyMode = false;
        errorMessage = "";
        errorLogged = false;
        textLength = 0;
        lineWidth = 0;
        lineCount = 0;
        textDone = false;
        actingEvent = 0;
        battleParams = new short[6];
        encounterZones = new short[20][5];
        iconIds = new short[28];
        enemyTable = new short[270][6];
        frameIndex = new byte[9][10];
        animFrame = 0;
        loadBase = 0;
        frameCount2 = 0;
        effectImages = new Sprite2[32];
        effectIds = new int[32];
        effectIds2 = new short[6];
        charData = new int[151][42];
        cmdIndex = 0;
        cmdMode = 0;
        cmdDone = false;
        cmdX = 0;
        actionCounter = 0;
        damageResult = new int[20];
        cmdTable2 = new int[20][5];
        statCounters = new byte[20][9];
        cmdWait = false;
        cmdType = 0;
        abortFlag = false;
        damageKind = 0;
        battleOver = false;
        cmdEnd = false;
        cmdData = new byte[20];
        actionGauge = 100;
        battleId = 0;
        turnTimer = 0;
        musicId = -1;
        encounterIndex = 0;
        activeIndex = 0;
        actionTable = new short[3][15][5];
        menuMode = 0;
        pendingMagic = false;
        needsRecalc = false;
        pendingSkill = false;
        reviveFlag = false;
        stageMode = 0;
        bossFlag = false;
        isPrepared = false;
        stageLayer = 0;
        battleMode = 0;
        battleLost = false;
        autoBattle2 = false;
        fastMode2 = false;
        bonusMode = false;
        autoMode = false;
        hasPriorityTarget = false;
        enemyRule = false;
        encounterType = 0;
        itemNames2 = new String[151];
        // There are 20 rows, so unitCount and partySize must stay within that. Each row is 68
        // wide, which keeps column 50 in range.
        unitStats3 = new int[20][68];
        itemPrice = new int[68];
        unitNames = new String[20];
        statusTimers = new byte[20][9];
        skillFlags = new byte[5][14];
        skillCounts = new int[6];
        skillTable = new short[10][12];
        actionTable2 = new int[20][4];
        pendingQueue = new byte[20];
        battleFlags2 = 0;
        mapHeight2 = -1;
        positionGrid = new int[20][20];
        // These rows start as zeros, not -1, so countActiveRoutes reports 20 for any row that has
        // not been filled yet.
        targetLists = new int[20][20];
        unitIds = new int[20];
        chargeTimers = new int[20];
        unitCount = 0;
        slotTable = new short[17][64][29];
        fadeStep = 0;
        routeBytes = new byte[100];
        commandQueue = new int[200][20];
        // Every row starts with column 0 at zero, so all 100 slots count as free until something
        // writes a non-zero value there.
        actionQueue2 = new int[100][16];
        effectOrder = new int[200];
        orderIndex = new int[100];
        effectData = null;
        effectOffsets = null;
        effectCount = 0;
        activeFlags = 0;
        eventIndex2 = new int[2];
        lastIndex = -1;
        stateBytes = new byte[4];
        frameFlag = 0;
        effectParams = new short[50][10];
        amount = 0;
        goldPerTick = 0;
        countdown = 0;
        expPerTurn = 0;
        pendingCoins = 0;
        coinsPerTick = 0;
        cursorLeft = new short[12];
        cursorTop = new short[12];
        mapData = new short[10][15];
        scrollDelta = new int[2];
        baseStats3 = new short[175];
        hitRates = new short[175];
        costTable2 = new short[175];
        defenseValues = new short[175];
        basePower = new short[175];
        actionKind = new byte[175];
        costTable3 = new byte[175];
        animFrames = new byte[4];
        statBits = new byte[5];
        statBytesA = new byte[8];
        skillStart = new byte[6];
        skillCount = new byte[6];
        tableI = new short[6];
        frameOffsets = new byte[15];
        digitRows = new byte[2][10];
        baseStats4 = new byte[5][8];
        growthRates = new short[5][8];
        tableM = new byte[6][8];
        tableN = new short[6][8];
        tableO = new short[10][2];
        cellPositions = new short[18][2];
        effectValues = new short[15];
        layoutOffsets = new short[4][2];
        hitOffsetsA = new int[4][2];
        hitOffsetsB = new int[4][2];
        passableMin = new short[8];
        animBase = new short[8];
        animLimit = new short[8];
        tableU = new int[3][4];
        colorTable = new int[18];
        hasHint = false;
        messageCursor = -1;
        battleOver2 = false;
        tableW = new short[25][4];
        bonusTable = new short[2][9];
        tableY = new int[15];
        alphaLevels = new int[9];
        paletteColors = new int[8];
        unitNames2 = new String[5];
        defaultLabels = new String[5];
        exTexts2 = new String[16];
        exTexts3 = new String[27];
        exTexts4 = new String[18];
        exTexts5 = new String[4];
        exTexts6 = new String[13];
        imageNames = new String[24];
        exTexts7 = new String[3];
        exTextGrid = new String[17][5];
        charNames = new String[13];
        commandLabels = new String[13];
        exTexts10 = new String[6];
        altMap = new int[10];
        cursorPos = new int[2];
        itemTable3 = new byte[25];
        tableZ2 = new byte[25];
        zoneBytes = new byte[25];
        colorTable2 = new int[4];
        stage = 0;
        actionCount = 0;
        actionTotal = 0;
        dirty6 = false;
        drawRect = new int[4];
        pathDirs = new byte[16];
        pathSteps = new byte[16];
        distanceMap = new byte[2400];
        avoidIndex = -1;
        strings = new String[270];
        labels = new String[2];
        dirty4 = false;
        dirty5 = false;
        cursorGrid = new short[16][4];
        itemLabels = (new String[] {
            "0.99", "2.99", "4.99", "9.99"
        });
        scriptMessages = new String[3214];
        enabled = true;
        counter = 0;
        finished = false;
        remainingTurns = 10;
        finished3 = true;
        thresholds = (new int[][] {
            new int[] {
                10, 10
            }, new int[] {
                20, 20
            }, new int[] {
                30, 30
            }, new int[] {
                40, 40
            }, new int[] {
                50, 50
            }, new int[] {
                100, 100
            }, new int[] {
                200, 200
            }, new int[] {
                500, 500
            }
        });
        updateFlag = false;
        confirmTimer = 0;
        blocked2 = false;
        facingDirs = new int[2];
        layoutRects = (new int[] {
            0, 40, 60, 82, 32, 10, 76, 0, 104, 68, 
            38, 12, 38, 80, 0, 106, 66, 12, 114, 40, 
            74, 92, 42, 13, 0, 80, 116, 92, 52, 13, 
            114, 0, 0, 80, 59, 12, 76, 80, 66, 106, 
            52, 12, 114, 80, 118, 106, 37, 12, 0, 120, 
            98, 0, 40, 12
        });
        iconRects = (new int[] {
            84, 100, 40, 10, 0, 100, 32, 10, 70, 122, 
            50, 10, 124, 100, 42, 10, 34, 100, 50, 10, 
            0, 112, 50, 10, 138, 0, 30, 12, 98, 24, 
            36, 12, 98, 12, 58, 12, 0, 122, 64, 10, 
            0, 132, 42, 10, 0, 142, 56, 10, 0, 152, 
            50, 10, 70, 132, 50, 10, 70, 142, 30, 10, 
            70, 152, 34, 10, 0, 132, 42, 10
        });
        iconRects2 = (new int[] {
            0, 0, 0, 68, 54, 12, 38, 0, 54, 68, 
            50, 12, 76, 0, 104, 68, 40, 12, 0, 40, 
            60, 80, 32, 12, 114, 0, 0, 80, 59, 12, 
            38, 40, 92, 80, 56, 12, 76, 40, 0, 92, 
            74, 12
        });
        classNames = new String[12];
        jobNames = new String[12];
        tableIF = new short[66];
        levelTable2 = new short[66];
        tableIH = new short[32];
        extraSkillLevels = new short[32];
        equipIds2 = (new int[] {
            0, 0, 1, 1, 4, 4, 2, 2, 3, 3, 
            5, 5, 0, 5, 1, 4, 2, 3, 4, 3, 
            1, 2
        });
        animX = 0;
        animY = 0;
        animTicks = 0;
        frameIndexes = new int[350];
        abilityNames = new String[6];
        timerR = 0;
        lowCounter = 0;
        bossFlag2 = false;
        lineTexts = new String[19];
        savedPartyData = new byte[35];
        isWaiting = false;
        isSet = new boolean[3];
        jobIndex = new byte[12];
        lines2 = new String[43];
        savedSkillTable = new int[468];
        lastTurn = 0;
        lastStep = 0;
        animating2 = false;
        extraSkillClass = new byte[32];
        savedMonsterTable = new int[693];
        actionOrder = new int[20];
        actionOrderMax = 0;
        actionOrderIndex = 0;
        actionOrder2 = new int[20];
        deadFlags = new int[20];
        actionRecords = new int[20];
        actionSlots = new int[20];
        ruinCountA = new int[20];
        ruinCountB = new int[20];
        equipState = new int[60];
        lockFlag = false;
        alwaysHit = false;
        extraCounts = new int[20];
        hitCounts = new int[3];
        panelBonus = new int[3];
        counterB2 = new int[3];
        ruinMode = false;
        abortCode = 0;
        targetIndex = 0;
        ruinParams = new int[3];
        ruinGauge = 0;
        flagC = false;
        frontSwapped = false;
        actFlag = true;
        flagF = false;
        enemyStartIndex = 0;
        positionTable = new byte[44];
        selectionCount = 0;
        startPositions = new int[20][4];
        busyFlag = false;
        dialogActive = false;
        // The thread is started as the very last step, after every field has its value, because
        // run() on this Runnable may begin at once and would otherwise read fields still null or
        // zero.
        thread = new Thread(this);
        thread.start();
    }
}
