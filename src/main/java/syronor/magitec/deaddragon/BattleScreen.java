package syronor.magitec.deaddragon;

import android.app.ProgressDialog;
import android.graphics.Point;
import android.webkit.WebView;
import engine.lib.core.MusicPlayer;
import engine.lib.core.AnimFrame;
import engine.lib.core.AudioPlayer;
import engine.lib.core.ActionData;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Font;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;
import java.util.Calendar;
import java.util.Random;

/**
 * Holds the state for one screen. As a Runnable it can serve as a thread's body, and the thread
 * field near the end can hold that thread. Every reference field without an initializer starts as
 * null, so each must be assigned before it is dereferenced.
 */
class BattleScreen extends BasePanel implements Runnable {

    /**
     * Static, so one image is shared by every instance; assigning it from one screen replaces it
     * for all of them.
     */
    static Sprite2 sharedImage;
    int scrollX;
    int scrollY;
    int viewWidth;
    int viewHeight;
    int touchX;
    int touchY;
    int touchStartX;
    int touchStartY;
    int dragX;
    int dragY;
    syronor_Dragon activity;
    Sprite2 backImage;
    Sprite backSprite;
    AudioPlayer audioPlayer;
    MusicPlayer actionData;
    short[][] partyStats;
    StringBuffer messageBuffer;
    boolean initialized;
    boolean menuOpen;
    boolean running;
    short selectedIndex;
    StringBuffer inputBuffer;
    boolean visible;
    String titleText;
    boolean suspended;
    boolean shopOpen;
    short windowX;
    short windowY;
    short windowWidth;
    short windowHeight;
    boolean eventRunning;
    String playerName;
    int nameLength;
    String[] menuItems;
    String[] menuDescriptions;
    int[] menuValues;
    int menuCount;
    String statusText;
    String noticeText;
    int noticeTimer;
    boolean noticeVisible;
    Actor[] actors;
    int actorCount;
    Sprite2 frameImage;
    Sprite2 faceImage;
    Sprite2 iconImage;
    Actor leader;
    int dialogX;
    int dialogY;
    int dialogWidth;
    int dialogHeight;
    int listX;
    int listY;
    int listWidth;
    int listHeight;
    boolean listVisible;
    boolean soundEnabled;
    int pageIndex;
    int pageCount;
    int requestCode;
    String linkText;
    String linkTitle;
    int id;
    int loadState;
    int loadTimer;
    boolean loadFailed;
    Sprite2 loadingImage;
    int loadProgress;
    int retryCount;
    boolean webViewShown;
    boolean progressShown;
    boolean closeRequested;
    Sprite2 arrowImage;
    Sprite2 cursorImage;
    int tick;
    /**
     * Android views and dialogs such as these must be created and changed on the UI thread. That
     * matters here because this class is also a Runnable and may run on another thread.
     */
    WebView webView;
    ProgressDialog progressDialog;
    boolean dialogShown;
    int gameMode;
    int nextMode;
    boolean touched;
    boolean released;
    boolean holding;
    boolean resumed;
    int keyState;
    int keyPressed;
    FieldMap fieldMap;
    EventRunner eventRunner;
    Sprite2 screenImage;
    Sprite screenSprite;

    int battleFlags = 0;
    int extraFlags = 0;
    /**
     * Each instance gets its own mutable Point objects, all starting at (0, 0). Changing one never
     * affects another screen's points.
     */
    Point cursorPoint = new Point();
    Point touchPoint = new Point();
    Point cursor = new Point();
    Point endPoint = new Point();
    boolean keyHeld = false;
    boolean isLocked = false;
    boolean touchFlag = false;
    boolean animating = false;
    boolean paused = false;
    boolean paused2 = false;
    byte lastKey = 0;
    byte prevKey = 0;
    int frameCount = 0;
    /**
     * 4095 is 0xFFF, so the low twelve bits start set and the upper bits of the short start clear.
     */
    short dirtyFlags = 4095;
    byte cursorMode = 0;
    byte pendingAction = 0;
    boolean dirty = false;
    /**
     * Captures the current time in the default time zone and locale when the screen is built. It
     * is not refreshed on its own, so it goes stale unless it is replaced or its time is set
     * again.
     */
    Calendar calendar = Calendar.getInstance();
    long startTime = 0L;
    long currentTime = 0L;
    long frameTime = 0L;
    /**
     * Fixed length of three, so valid indexes are 0 to 2.
     */
    byte[] buffer = new byte[3];
    /**
     * These shorts start at -1 instead of the zero default the other shorts get. A value of 0 is
     * therefore a real value here, not the initial state.
     */
    short comboCount = -1;
    short lastKey2 = -1;
    short equipSlot3 = -1;
    /**
     * Unseeded, so each run gives a different sequence and results cannot be reproduced from a run
     * to the next.
     */
    Random random = new Random();
    short lastTarget = -1;
    /**
     * Allocating the array creates no Font objects. All four slots are null until filled.
     */
    Font[] fonts = new Font[4];
    String[] messages = new String[2];
    int activeSlot = 0;
    int[] buttonState = new int[4];
    short battleState = 0;
    boolean isShakeActive = false;
    byte shakeX = 0;
    byte shakeY = 0;
    byte animPhase = 0;
    /**
     * 51 slots, valid indexes 0 to 50, all null until frames are stored.
     */
    AnimFrame[] frames = new AnimFrame[51];
    /**
     * These two-element arrays all share length 2, so any index valid for one of them (0 or 1) is
     * valid for all of them.
     */
    ActionData[] musicPlayers = new ActionData[2];
    byte spinCounter = 0;
    int[] damageBuffer = new int[2];
    int[] layerOffsetY = new int[2];
    boolean[] slotFlags = new boolean[2];
    int[] currentSlotIds = new int[2];
    int[] currentSlotArgs = new int[2];
    int[] lastValues = new int[2];
    int[] slotCounts = new int[2];
    /**
     * Both margins start at the same value, 240.
     */
    short marginLeft = 240;
    short marginRight = 240;
    short[] offset = new short[2];
    /**
     * images and graphics are both 20 long, so one index from 0 to 19 fits either array.
     */
    Sprite2[] images = new Sprite2[20];
    Sprite[] graphics = new Sprite[20];
    byte bufferIndex = 0;
    /**
     * Starts at 15, unlike bufferIndex beside it, which starts at 0.
     */
    byte penIndex = 15;

    short[][] unitStats;
    Sprite2[] images2;
    Sprite2[] sprites;
    Sprite2[] iconImages;
    Sprite2[] effects;
    byte[] state;
    byte[] configBytes;
    byte[] saveData;
    int cursorX;
    int cursorY;
    short[] savedLevels;
    short[] shakeOffset;
    short attackBonus;
    short defenseBonus;
    short atkPower;
    short cooldown3;
    short speed;
    boolean confirmed;
    boolean cancelled;
    boolean hasBonus;
    byte lastKey3;
    String labelText;
    short gold;
    short[][] cursors;
    StringBuffer[] textBuffers;
    byte[] codes;
    byte messageSlot;
    boolean isMessageMode;
    boolean loading;
    StringBuffer[] lines;
    byte[] lineStates;
    byte chargeLevel;
    byte historySlot;
    boolean dirty2;
    byte phase;
    byte actIndex;
    short actParam;
    int encounterEnemy;
    short[][] bodyRects;
    byte[][] mapLayers;
    int[][] mapIndexes;
    int[] argValues;
    short[] argShorts;
    byte[] enemyMap;
    byte[] flagBits;
    short[] charFrames;
    int[] colorArgs;
    byte idleFlag;
    int[] effectArgs;
    int battleState2;
    int battleTurn;
    int adjustTimer;
    byte battleResult;
    short[] tileMap;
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
    short[] stats;
    short[] actorSeeds;
    byte collision;
    byte equipSlot;
    byte accessorySlot;
    short cameraX;
    short cameraY;
    short[] cameraRect;
    byte partySize;
    short[][] objects;
    short[][] shopTable;
    short contactIndex;
    short[][] encounterTable;
    boolean encounterFlag;
    int[][] unitStats2;
    int[] cards;
    String[] defaultNames;
    byte[][][] dialogData;
    int[] expTable;
    int[] skillLevels;
    int[][] monsterTable;
    int[][] expTable2;
    int[] baseStats;
    byte[] equipment;
    int[] counters;
    int[] panTable;
    short[][] baseStats2;
    short[] equipSlots;
    byte[][][] actionPlan;
    byte[][] actionFlags;
    int[][] actionDamage;
    byte[][] actionQueue;
    byte animIndex;
    boolean animDone;
    short[] camX;
    short[] camY;
    boolean isBattle;
    boolean dirtyFlag;
    boolean palColorFlag;
    boolean autoBattle;
    boolean fastMode;
    boolean blocked;
    byte bumpTimer;
    byte chapter;
    short[] actionEnabled;
    short cursorLayer;
    short[][] itemTable2;
    short[] indexMap;
    byte[] actionCodes;
    byte[][] saveSlots;
    byte[][] keyMap;
    byte[][] saveFlags;
    byte scrollOffset;
    byte savedScroll;
    byte saveStatus;
    byte visibleRows;
    short[][] itemData;
    short[][] tileGrid2;
    int[][] baseCounts;
    int[][] posTable;
    int[][] costTable;
    int[] dataValues;
    String[][] itemNames;
    String[][] helpTexts;
    byte[] helpCounts;
    byte[] extraFlags2;
    byte[][] itemSlots;
    byte[][] itemOffsets;
    String[][] menuLabels;
    byte menuId;
    int gold2;
    int seed;
    boolean timeoutFlag;
    byte sfxVolume;
    byte musicVolume;
    int battleCount;
    int[] hitTimers;
    int[] hitIds;
    short[][] animGrid;
    byte animIndex2;
    int[] damageValues;
    int[][] levelTable;
    byte lastSkill;
    byte statMode;
    String[][] labelRows;
    int[][] charStats;
    int frameDelay;
    boolean gameOver;
    boolean bossDefeated;
    boolean eventFlag;
    byte eventIndex;
    int selectedItem;
    byte[] choices;
    byte[] actionTargets;
    short[] equipIds;
    boolean freshStart;
    boolean buyMode;
    String errorMessage;
    boolean errorLogged;
    short textLength;
    short lineWidth;
    byte lineCount;
    boolean textDone;
    byte actingEvent;
    short[] battleParams;
    short[][] encounterZones;
    short[] iconIds;
    short[][] enemyTable;
    byte[][] frameIndex;
    int animFrame;
    int loadBase;
    int frameCount2;
    Sprite2[] effectImages;
    int[] effectIds;
    short[] effectIds2;
    int[][] charData;
    byte cmdIndex;
    byte cmdMode;
    boolean cmdDone;
    short cmdX;
    short actionCounter;
    int[] damageResult;
    int[][] cmdTable2;
    byte[][] statCounters;
    boolean cmdWait;
    byte cmdType;
    boolean abortFlag;
    byte damageKind;
    boolean battleOver;
    boolean cmdEnd;
    byte[] cmdData;
    byte actionGauge;
    byte battleId;
    int turnTimer;
    int musicId;
    int encounterIndex;
    byte activeIndex;
    short[][][] actionTable;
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
    String[] itemNames2;
    int[][] unitStats3;
    int[] itemPrice;
    String[] unitNames;
    byte[][] statusTimers;
    byte[][] skillFlags;
    int[] skillCounts;
    short[][] skillTable;
    int[][] actionTable2;
    byte[] pendingQueue;
    short battleFlags2;
    short mapHeight2;
    int[][] positionGrid;
    int[][] targetLists;
    int[] unitIds;
    int[] chargeTimers;
    int unitCount;
    short[][][] slotTable;
    int fadeStep;
    byte[] routeBytes;
    int[][] commandQueue;
    int[][] actionQueue2;
    int[] effectOrder;
    int[] orderIndex;
    byte[] effectData;
    int[] effectOffsets;
    int effectCount;
    int activeFlags;
    int[] eventIndex2;
    byte byteFlag;
    byte[] stateBytes;
    int pendingCount;
    short[][] effectParams;
    int amount;
    int goldPerTick;
    int countdown;
    int expPerTurn;
    int pendingCoins;
    int coinsPerTick;
    short[] cursorLeft;
    short[] cursorTop;
    short[][] mapData;
    int[] scrollDelta;
    short[] baseStats3;
    short[] hitRates;
    short[] costTable2;
    short[] defenseValues;
    short[] basePower;
    byte[] actionKind;
    byte[] costTable3;
    byte[] animFrames;
    byte[] statBits;
    byte[] statBytes;
    byte[] skillStart;
    byte[] skillCount;
    short[] indexTable;
    byte[] frameOffsets;
    byte[][] digitRows;
    byte[][] baseStats4;
    short[][] growthRates;
    byte[][] byteGrid;
    short[][] rowOffsets;
    short[][] colOffsets;
    short[][] cellPositions;
    short[] effectValues;
    short[][] layoutOffsets;
    int[][] hitOffsetsX;
    int[][] hitOffsetsY;
    short[] passableMin;
    short[] animBase;
    short[] animLimit;
    int[][] valueGrid;
    int[] colorTable;
    boolean hasHint;
    byte messageCursor;
    boolean battleOver2;
    short[][] rangeTable;
    short[][] bonusTable;
    int[] valueList;
    int[] alphaLevels;
    int[] paletteColors;
    String[] unitNames2;

    String[] defaultLabels;
    String[] exTexts2;
    String[] exTexts3;
    String[] exTexts4;
    String[] exTexts5;
    String[] exTexts6;
    String[] imageNames;
    String[] exTexts7;

    String[][] exTextGrid;
    String[] charNames;
    String[] commandLabels;
    String[] exTexts10;
    int[] altMap;
    int[] hitRates2;
    byte[] itemTable3;
    byte[] flagTable;
    byte[] modeTable;
    int[] colorTable2;
    int stage;
    int actionCount;
    int actionTotal;

    boolean dirty6;

    int[] drawRect;
    byte[] pathDirs;
    byte[] pathSteps;
    byte[] distanceMap;
    int avoidIndex;
    String[] strings;
    String[] labels;

    boolean dirty4;
    boolean dirty5;
    short[][] cursorGrid;
    /**
     * A blank final: every constructor must assign it exactly once, and it cannot be reassigned
     * afterwards. Only the array reference is fixed; its elements can still be changed.
     */
    final String[] itemLabels;
    String[] scriptMessages;
    boolean enabled;
    int counter;
    boolean finished;
    int remainingTurns;
    boolean finished3;
    /**
     * Blank final like itemLabels. The outer array and its row arrays stay writable, so only the
     * reference itself is fixed.
     */
    final int[][] constTable;
    boolean updateFlag;
    int confirmTimer;
    boolean blocked2;
    int[] facingDirs;
    int[] layoutRects;
    int[] iconRects;
    int[] iconRects2;
    String[] classNames;
    String[] jobNames;
    short[] baseLevels;
    short[] levelTable2;
    short[] maxLevels;
    short[] extraSkillLevels;
    int[] equipIds2;
    int animX;
    int animY;
    int animTicks;
    int[] frameIndexes;
    String[] abilityNames;
    int spawnCount;
    int lowCounter;
    boolean bossFlag2;
    String[] lineTexts;
    byte[] savedPartyData;
    boolean isWaiting;
    boolean[] flagArray;
    byte[] jobIndex;
    String[] lines2;
    int[] savedSkillTable;
    short pendingHeight;
    short pendingWidth;

    boolean animating2;
    byte[] extraSkillClass;
    int[] savedMonsterTable;
    int[] actionOrder;
    int actionOrderMax;
    int actionOrderIndex;
    int[] actionOrder2;
    int[] deadFlags;
    int[] actionRecords;
    int[] actionBuffer;
    int[] ruinCountA;
    int[] ruinCountB;
    int[] equipState;
    boolean retryFlag;
    boolean alwaysHit;

    int[] panelCounts;
    int[] panelSizes;
    int[] panelBonus;
    int[] panelCounters;
    boolean ruinMode;
    int abortCode;
    int targetIndex;

    int[] ruinParams;
    int ruinGauge;
    boolean checkFlag;
    boolean frontSwapped;
    boolean actFlag;
    boolean finishFlag;

    int enemyStartIndex;

    byte[] positionTable;
    byte selectionCount;
    int[][] startPositions;

    boolean dialogActive;
    boolean dialogActive2;
    /**
     * Holds a Thread, typically one running this Runnable. Nothing in these declarations starts
     * it, and Java runs a Thread only once, so a restart needs a new Thread object.
     */
    Thread thread;

}
