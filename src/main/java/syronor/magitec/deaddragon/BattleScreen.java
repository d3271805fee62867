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
    static Sprite2 buttonImage;
    int offsetX;
    int offsetY;
    int scale;
    int scaleY;
    int areaWidth;
    int areaHeight;
    int scrollX;
    int baseY;
    int screenWidth;
    int screenHeight;
    syronor_Dragon dragon;
    Sprite2 bgmPlayer;
    Sprite bufferGraphics;
    AudioPlayer canvas;
    MusicPlayer resourceLoader;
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
    SpriteLayer[] panels;
    int activePanel;
    Sprite2 hudImage;
    Sprite2 cursorImage;
    Sprite2 buttonBackground;
    SpriteLayer menuWindow;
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
    Sprite2 auxImage;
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
    GamePad battleMenu;
    ButtonTracker battleView;
    Sprite2 screenImage;
    Sprite backgroundImage;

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
    AnimFrame[] itemTable = new AnimFrame[51];
    /**
     * These two-element arrays all share length 2, so any index valid for one of them (0 or 1) is
     * valid for all of them.
     */
    ActionData[] dataSets = new ActionData[2];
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
    int[][] posTableB;
    int[][] costTable;
    int[] dataShortsB;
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
    byte lastIndex;
    byte[] stateBytes;
    int frameFlag;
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
    byte[] statBytesA;
    byte[] skillStart;
    byte[] skillCount;
    short[] tableI;
    byte[] frameOffsets;
    byte[][] digitRows;
    byte[][] baseStats4;
    short[][] growthRates;
    byte[][] tableM;
    short[][] tableN;
    short[][] tableO;
    short[][] cellPositions;
    short[] effectValues;
    short[][] layoutOffsets;
    int[][] hitOffsetsA;
    int[][] hitOffsetsB;
    short[] passableMin;
    short[] animBase;
    short[] animLimit;
    int[][] tableU;
    int[] colorTable;
    boolean hasHint;
    byte messageCursor;
    boolean battleOver2;
    short[][] tableW;
    short[][] bonusTable;
    int[] tableY;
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
    int[] cursorPos;
    byte[] itemTable3;
    byte[] tableZ2;
    byte[] zoneBytes;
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
    final int[][] thresholds;
    boolean updateFlag;
    int confirmTimer;
    boolean blocked2;
    int[] facingDirs;
    int[] layoutRects;
    int[] iconRects;
    int[] iconRects2;
    String[] classNames;
    String[] jobNames;
    short[] tableIF;
    short[] levelTable2;
    short[] tableIH;
    short[] extraSkillLevels;
    int[] equipIds2;
    int animX;
    int animY;
    int animTicks;
    int[] frameIndexes;
    String[] abilityNames;
    int timerR;
    int lowCounter;
    boolean bossFlag2;
    String[] lineTexts;
    byte[] savedPartyData;
    boolean isWaiting;
    boolean[] isSet;
    byte[] jobIndex;
    String[] lines2;
    int[] savedSkillTable;
    short lastTurn;
    short lastStep;

    boolean animating2;
    byte[] extraSkillClass;
    int[] savedMonsterTable;
    int[] actionOrder;
    int actionOrderMax;
    int actionOrderIndex;
    int[] actionOrder2;
    int[] deadFlags;
    int[] actionRecords;
    int[] actionSlots;
    int[] ruinCountA;
    int[] ruinCountB;
    int[] equipState;
    boolean lockFlag;
    boolean alwaysHit;

    int[] extraCounts;
    int[] hitCounts;
    int[] panelBonus;
    int[] counterB2;
    boolean ruinMode;
    int abortCode;
    int targetIndex;

    int[] ruinParams;
    int ruinGauge;
    boolean flagC;
    boolean frontSwapped;
    boolean actFlag;
    boolean flagF;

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

    byte _enemyIndex2;
    byte actingCharNo;
    Sprite2 actionSelector;
    boolean actionsFinished;
    byte actionStep;
    boolean active;
    boolean activeFlag;
    short activeObject;
    short activeSkillId = -1;
    byte activeUnit;
    byte activeUnitIndex;
    byte actMode;
    boolean aiActive;
    int animatedFrame;
    int animationFrame;
    short animationTick = 0;
    int animRightX;
    int area0Width;
    boolean attacking;
    boolean autoMoveRequested;
    boolean autoMoving;
    int auxCounter;
    int[] auxSlotValues = new int[2];
    byte[] availableItems;
    boolean bAttack;
    short battleBackground;
    boolean battleEnded;
    boolean battleEscaped;
    int battleModeType;
    boolean battleRunning;
    short[] battleSlots;
    boolean battleStarted;
    byte battleStep;
    boolean battleStopped;
    int battleValue;
    int billingResult;
    byte blendMode = 0;
    boolean bossWarning;
    short buffSteps;
    short buffTimerFirst;
    short buffTimerSecond;
    short buffTimerThird;
    boolean busy;
    boolean busyFlag;
    Sprite2 buttonImage2;
    int[] calcStats;
    int cameraHeight;
    int cameraWidth;
    String[] categoryNames;
    int[][] characterData;
    boolean charge;
    int charOffset;
    int[][] charStatus;
    boolean chasing;
    byte[] choiceMap;
    boolean choiceOpen;
    int choiceResult;
    int[] choiceValues;
    byte[][] classBaseStats;
    int[] color;
    byte[][] columnCounts;
    boolean commandChosen;
    byte[] configData;
    int[] costs;
    byte creditIndex;
    short currentImageId;
    int[] currentSlot = new int[2];
    int[] currentSlotArg = new int[2];
    int currentValue;
    int cursorHeight;
    int cursorRow2;
    int cursorWidth;
    Sprite2 cwBackground;
    boolean dataLoaded;
    short defaultFormation;
    int[] defaultState;
    int destScale;
    int destX;
    int destY;
    byte dialogMode;
    boolean dirty3;
    boolean drag;
    boolean dragging = false;
    Point dragPoint = new Point();
    short[] dropItemCounts;
    short[] dropItemIds;
    byte[] effectFlag;
    int effectFrame;																				// current frame in effect's animation cycle
    boolean effectRunning;
    boolean effectsOn;
    boolean effectStarted;
    short effectTimer = 0;
    short elapsedTime = -1;
    short encounterGuard;
    int encounterId;
    int[] encounterSettings = new int[2];
    int enemyCount;
    short[] enemyGroup;
    byte[] entryIds;
    byte[] entryValues;
    int[] equipBonus;
    short[][] equipData;
    short[][] equipmentTable;
    String[] equipNames;
    byte equipPos = 0;
    String errorCode;
    boolean errorShown;
    short eventCode;
    byte[] eventIds;
    boolean eventPending = false;
    short[][] eventQueue;
    int eventQueueIndex;
    int eventStep;
    String[] exTexts;
    boolean extraOptionEnabled;
    byte fadeLevel = 0;
    byte fieldState;
    short fieldTrack;
    boolean finished2;
    boolean flag;
    byte flag_changeBGM = 0;
    boolean	flagM = false;
    boolean flagO = false;
    boolean flagP;
    int flashDuration;
    boolean floorDamage;
    short floorSafeSteps;
    int[] fontIndexes;
    byte fontSwitchMode;
    boolean forcedFlag;
    int frame;
    int frameCount3;
    int frameCounter;
    byte[] frameIndices;
    short[][] frameRects;
    int frameStep;
    boolean frozen;
    boolean gameOver2;
    byte gear_action;
    int goalX;
    int goalY;
    String[][] goodsDialogArray;
    int[][] guestStats;
    int halfHeight;
    int halfWidth;
    int hasMax;
    boolean hasSaveFlag;
    boolean hasSelection;
    int hasStartButton;
    boolean held = false;
    byte[] hintIndices;
    short hintState;
    String[] hintTexts;
    short hintTimer;
    short hintX; // starting x of the player
    short hintY; // starting y of the player
    int[] host;
    int humanoidOffsets_036;
    Sprite2[] icons;
    byte[][] idPairs;
    boolean                ignoreTap;
    Sprite2[] imageBank;
    boolean inBattle;
    int index;
    byte index3 = 0;
    int[] indexPair = new int[2];
    boolean inputBlocked;
    int inputDelay;
    boolean inputFlag;
    byte inputQuantity;
    AudioPlayer inputState;
    int[][] int25;
    boolean interactRequested;
    short[][] inventory;
    boolean                isActive;
    boolean isHeld = false;
    boolean isLevelup;
    boolean isProcessActionAll;
    boolean isReady;
    int itemCount2;
    String[] itemNames3;
    String[] itemValues;
    byte keyRepeatCount;
    byte landingTimer;
    String langSuffix;
    String lastMessage;
    short lastMessageId;
    Point lastTouchPoint = new Point();
    int layoutOffset;
    String leaderName;
    byte[][] learnedSkills;
    int leaveB_075;
    int level;
    boolean listOpen;
    boolean loaded = false;
    boolean loadedFlag = false;
    boolean locked;
    boolean longAnimMode;
    boolean longPress;
    int loopCount;
    byte[] m_flag;
    byte mainActionCat = 0;
    byte mainState;
    byte mapBlink;
    boolean mapChanged = false;
    short[] mapDataBuffer_010;
    short[][] mapHeaders;
    short mapHeight_012;
    int mapOffsetX;
    int mapOffsetY;
    short[][] mapPoints;
    short mapWidth_011;
    int marginY;
    int markerHeight;
    int markerWidth;
    int markerX;
    int markerY;
    static final int MAX_EFFECT_SLOTS = 200;
    static final int MAX_POPUPS = 16;
    boolean mediaReleased;
    short[][] memberData;
    boolean menuActive = false;
    int menuCursor;
    boolean menuFlag = false;
    int MenuInitY_039;
    Sprite2                menuKeyImage;
    int[] menuLayout;
    byte menuPage;
    byte menuRows;
    byte menuScroll;
    int menuStep;
    short menuVariant;
    int menuX_035;
    String message;
    String[] messageArgs;
    StringBuffer messageBuffer2;
    StringBuffer[] messageBuffers;
    boolean messageDirty;
    boolean messageDone;
    byte[] messageFlags;
    short messageLength;
    byte messagePage;
    boolean millisSec;
    byte mode = 0;
    boolean modeFlag = false;
    int modeIndex;
    boolean modeO;
    int[] modes;
    boolean moveFinished;
    int moveLockTimer;
    short moveOriginX;
    short moveOriginY;
    boolean moveRequested;
    boolean moveStarted;
    short moveStep;
    Thread moveThread;
    short moveTimer;
    byte mState;
    boolean musicOn;
    boolean needsRedraw = false;
    int nEnemy_Ruin;
    int[] next;
    int[] numHits = new int[2];
    byte[] nurtureSptable;
    Sprite2[] objectPool;
    int offsetX2;
    int offsetY2;
    boolean open;
    boolean optionFlag;
    int originX;
    int originY;
    boolean overlayActive;
    boolean overlayEnabled;
    boolean overlayFlag = false;
    byte overlayFrame;
    boolean overlayLoaded;
    int pad;
    int[] pairValues = new int[2];
    int[] panelState;
    short[][] param2;
    short[][] param33;
    short[][] param52;
    String[] paramNames;
    byte paramSkip;
    int[][] paramTable;
    int[][] party;
    int[] partyBonus;
    byte partyCount;
    int[][] partyData;
    byte partyIndex;
    int[] partyMetadata;
    int[][] partyStatus;
    short[] passableLimits;
    boolean pause = false;
    boolean paused3;
    boolean pauseFlag = false;
    byte pausePageUp;
    byte pausePageUp_cpy;
    boolean pending = false;
    int pendingEvent;
    boolean pendingFlag;
    byte pendingKey = 0;
    int pendingPoints;
    int                    pendingTouch;
    byte pendingTouchObject;
    int phase2;
    byte phaseMark = 0;
    short phaseTimer;
    byte pictureIndex = 0;
    int[][] playData;
    byte playerNum_013;
    byte playerTurns;
    Point pointer = new Point();
    int pointerAction;
    boolean pointerMoved;
    Point pointerPoint = new Point();
    int pointerState;
    int pointerX;
    int pointerY;
    short[][] popups;
    boolean popupTapped;
    boolean pressed = false;
    short[] prevLocation;
    boolean provokeFound;
    String purchaseToken;
    boolean ready;
    boolean readyFlag;
    boolean redraw;
    boolean redrawFlag;
    boolean reloadOnClose;
    byte renderState = 0;
    boolean repaintRequested = false;
    short repelSteps;
    boolean report;
    int[] reserveValues = new int[2];
    boolean resetStay;
    int result;
    int resultCode;
    int resultCounter;
    int resultIndex;
    short resumeEventId;
    byte resumeEventType;
    boolean resumeFlag = false;
    boolean rideDisabled;
    boolean rideQueued;
    byte rideTransition;
    boolean riding;
    byte[] rowCounts;
    int[] ruinGrowth;
    int ruinLevel;
    int ruinPartyCount;
    int[] ruinPosX;
    int[] ruinPosY;
    boolean runningFlag;
    byte runState = 0;
    boolean sandEffect;
    final int SAVE_SIZE = 20800;
    int saveCount;
    short savedEncounterSteps;
    byte savedPausePageUp;
    int[] savedPosition = new int[2];
    boolean sceneReady;
    byte sceneType;
    byte screenEffect;
    byte screenEffectTimer;
    int screenX;
    int screenY;
    boolean scriptEffect;
    byte scrollDirection;
    int scrolledX;
    byte scrollFlags = 0;
    int scrollPosition;
    boolean selected;
    short selectedCommand;
    byte selectedEntry;
    short selectedSlot = -1;
    byte selectedTarget;
    short selection = -1;
    boolean selectionMade;
    byte[] self;
    int selfTargetId;
    byte shakeMode = 0;
    boolean showEffects;
    boolean shown;
    short sideBuffTimer;
    short[] skillGetLevels;
    boolean skillLearned;
    byte[][][] skillLists;
    boolean skipRequested = false;
    byte[] slotMarks;
    int[][] slots;
    boolean soundOn;
    byte spareByte = 0;
    short[][] spriteBounds;
    byte[] stageIds;
    int[] statBonuses;
    boolean stateFlag = false;
    int stateTimer;
    short[][] statOverlays2;
    boolean statusFlag;
    int statusValue;
    int[] stayNumbers;
    int stepCount;
    int stepCounter = 0;
    boolean stepToggle;
    boolean stopped;
    String[][] stringTable;
    byte subPhase = 0;
    byte subState = 0;
    boolean suspendEffects;
    boolean suspendFlag = false;
    AudioPlayer systemManager;
    short[] talkInfo;
    boolean                tapPending;
    int targetTileX;
    int targetTileY;
    Point tempPoint = new Point();
    byte terrainType;
    short[][] textOffsets;
    short textProgress;
    int tickCount;
    byte tickFlag = 0;
    Sprite2 tileImage;
    short tileSetType;
    short timeLimit = -1;
    boolean                timerStopped;
    long timestamp = 0L;
    boolean toggled;
    boolean touchActive;
    int                    touchCount;
    Point touchCurrent = new Point();
    boolean touchDown;
    boolean touchEnabled;
    int                    touchIndex;
    boolean touchMoved = false;
    boolean                touchPending;
    int touchPhase;
    Point touchStart = new Point();
    int                    touchState;
    int touchTarget;
    int touchTimer;
    boolean touchUp;
    byte tradeResult;
    int transforms[];
    byte transitionStep;
    byte turnCount;
    boolean turnStarted;
    int unitMode;
    int[] unitParams;
    boolean updatePosted;
    int[] valueList;
    short[] variables;
    int viewMode;
    boolean visibleFlag;
    short visionSteps;
    int waitCount;
    int waitCounter;
    int waitFrames;
    boolean waiting;
    boolean waitingInput;
    Sprite2 workPicture;
    short[][] worldPoints;

    // Starts effect script scriptNo at x, y (in a free slot when slot is negative) after delay frames; z seeds the draw order (column 6), depth the run order (column 7). Returns the slot or -1.
    int handleInput(int slot, int z, int scriptNo, int x, int y, int depth, int delay) {
        slot = startEffect(slot, scriptNo, x, y, z, delay, -1, 0);
        if (-1 < slot) {
            actionQueue2[slot][7] = depth;
        }
        return slot;
    }

    // Starts a positioned effect like handleInput, mirrored (bit 0 of column 14) when flip is set.
    void handleInput(int slot, int z, int scriptNo, int x, int y, int depth, int delay, boolean flip) {
        slot = handleInput(slot, z, scriptNo, x, y, depth, delay);
        if (-1 < slot && flip) {
            actionQueue2[slot][14] |= 1;
        }
    }

    // Frees UI image slot n of images2, so loadResource loads it again when it is next needed.
    void clearOverlay(int n) {
        if (images2[n] != null) {
            images2[n].dispose();
            images2[n] = null;
        }
    }

    // Adds count of the item to its itemTable2 row, capped at 99; a negative id matches no row.
    void addItem(int itemId, int count) {
        for (int i = 0; i < 211; i++) {
            if (itemId >= 0 && itemTable2[i][0] == itemId) {
                itemTable2[i][1] = (short) Math.min(99, itemTable2[i][1] + count);
            }
        }
    }

    // True while fewer than 99 are held of the item behind seed-shop entry index (0 to 14, the order of savedLevels).
    boolean isBelowLimit(int index) {
        return findMappedValue(new short[] {15, 16, 26, 27, 28, 29, 30, 37, 38, 39, 40, 41, 42, 196, 197}[index]) < 99;
    }

    // Adds a defeated enemy's rewards to the result tallies: experience (column 1) to each member's hitTimers, gold (23) to amount, coins (24) to pendingCoins.
    void accumulateFieldGain(int unit) {
        amount += unitStats3[unit][23];
        pendingCoins += unitStats3[unit][24];
        for (int i = 0; i < 5; i++) {
            if (unitStats2[i][20] != 0) {
                hitTimers[i] += unitStats3[unit][1];
            }
        }
    }

    // Tests the w x h box at (x + dx, y + dy) moved one tile toward dir (0 up, 1 down, 2 left, 3 right) against the map.
    // collision gets the terrain of the first blocking tile (world map: tileCategory, 0 deep sea, 1 shallows, 10 land;
    // indoors: 10 floor, 2 wall). Walking stops at water and walls, the ship (bossFlag2) at anything but deep sea, and
    // nothing stops the dragon (riding). Indoors a tile off the map is a wall when edges is set.
    boolean checkTileCollision(int x, int y, int dx, int dy, int w, int h, byte dir, boolean edges) {
        x += dx + (dir == 2 ? -16 : dir == 3 ? 16 : 0);
        y += dy + (dir == 0 ? -16 : dir == 1 ? 16 : 0);
        boolean hit = false;
        for (int ty = Math.floorDiv(y, 16); ty <= Math.floorDiv(y + h - 1, 16); ty++) {
            for (int tx = Math.floorDiv(x, 16); tx <= Math.floorDiv(x + w - 1, 16); tx++) {
                int kind;
                if (stats[1] == 0) {
                    // The world map wraps at its edges.
                    kind = tileCategory(tileMap[Math.floorMod(ty, mapHeight) * mapWidth + Math.floorMod(tx, mapWidth)] & 0xfff);
                } else if (tx < 0 || ty < 0 || tx >= mapWidth || ty >= mapHeight) {
                    kind = edges ? 2 : 10;
                } else {
                    // Floor is the tileset's passableMin..animLimit range with the exceptions the indoor minimap draws.
                    int t = tileMap[ty * mapWidth + tx] & 0xfff;
                    boolean floor = t >= passableMin[stats[0]] && t < animLimit[stats[0]]
                            ? !(stats[0] == 1 && t == 218 || stats[0] == 3 && (t == 186 || t == 136))
                            : stats[0] == 1 && (t == 117 || t == 118);
                    kind = floor ? 10 : 2;
                }
                if (!hit) {
                    collision = (byte) kind;
                }
                if (bossFlag2 && stats[1] == 0 ? kind != 0 : kind < 10) {
                    hit = true;
                }
            }
        }
        return hit && !riding;
    }

    // True when box (x1 + l1, y1 + t1)-(x1 + r1, y1 + b1) overlaps box (x2 + l2, y2 + t2)-(x2 + r2, y2 + b2); touching edges do not count.
    boolean hitTest(int x1, int y1, int l1, int t1, int r1, int b1, int x2, int y2, int l2, int t2, int r2, int b2) {
        return x1 + l1 < x2 + r2 && x2 + l2 < x1 + r1 && y1 + t1 < y2 + b2 && y2 + t2 < y1 + b1;
    }

    // True when the point lies inside the rectangle.
    boolean containsPoint(Rect rect, Point point) {
        return rect.contains(point.x, point.y);
    }

    // True on the frame a touch is released (touchState 1).
    boolean pollTouch() {
        return touchState == 1;
    }

    // Fills the ellipse in the box x, y, w, h (doubled like the other map drawing) from angle start over arc, in the current colour.
    void fillEllipse(Sprite g, int x, int y, int w, int h, int start, int arc) {
        g.fillArc(x * 2, y * 2, w * 2, h * 2, start, arc);
    }

    // True when no enemy from index ene on can still act (alive and not stone), so the party member is ordered next.
    boolean playerActsFirst(int ply, int ene) {
        for (; ene < unitCount; ene++) {
            if (unitStats3[ene][45] > 0 && (unitStats3[ene][48] & 2) == 0) {
                return false;
            }
        }
        return true;
    }

    // True when a living unit on the side (0: the enemy side, partySize to 19; otherwise the party) carries a lowered stat (bits 17 to 21 of column 48).
    boolean isBadNearBy(int side) {
        return getNearByBadTarget(side) >= 0;
    }

    // The first such unit, or -1.
    int getNearByBadTarget(int side) {
        for (int i = side == 0 ? partySize : 0; i < (side == 0 ? 20 : partySize - 2); i++) {
            if (unitStats3[i][45] > 0 && (unitStats3[i][48] & 0x3e0000) != 0) {
                return i;
            }
        }
        return -1;
    }

    // ---- The battle driver: run() calls updateBattle() once per 30 ms frame while state[0] is 5 ----

    /**
     * One battle frame. stateBytes[0] is 0 intro, 1 between turns, 2 command input, 3 actions
     * running, 5 battle over. Unit animations and effect slots step on every frame.
     */
    void updateBattle() {
        animFrame++;
        frameCount2++;
        for (int k = 0; k < 20; k++) {
            if (unitStats3[k][54] != -1) {
                updateAnimation(k);
            }
        }
        updateEffects();
        switch (stateBytes[0]) {
            case 0:
                updateBattleIntro();
                break;
            case 1:
                updateBetweenTurns();
                break;
            case 2:
                updateCommandInput();
                break;
            case 3:
                updateActions();
                break;
            case 5:
                updateBattleEnd();
                break;
            default:
                break;
        }
    }

    // State 0: stateBytes[1] 0 to 3 are drawn black, then the field of battle shows until a tap
    // or 20 frames have passed.
    void updateBattleIntro() {
        if (stateBytes[1] == 0) {
            // hitTimers, amount and pendingCoins gather this battle's gains (accumulateFieldGain).
            for (int i = 0; i < 5; i++) {
                hitTimers[i] = 0;
            }
            amount = 0;
            pendingCoins = 0;
            battleEscaped = false;
            flagC = false;
            abortFlag = false;
            cmdX = 0;
            adjustTimer = 0;
            activePanel = 0;
            if (messageBuffer2 != null) {
                messageBuffer2.setLength(0);
            }
        }
        if (stateBytes[1] < 4) {
            stateBytes[1]++;
            return;
        }
        adjustTimer++;
        if (adjustTimer > 20 || (buttonState[1] & 0x230020) != 0 || panels[0].getElement(0).isReleased()) {
            startRound();
        }
    }

    // A round starts: the order panel is previewed by speed, no one has chosen yet, and the member
    // in file 0 chooses first (the same start updateAnimation gives a round after the formation
    // moved).
    void startRound() {
        activeIndex = (byte) findIndexByCode(0, 0);
        actionOrderIndex = 0;
        setActionOrder();
        for (int i = 0; i < 20; i++) {
            actionTable2[i][0] = -1;
        }
        for (int k = 0; k < 3; k++) {
            if (ruinMode && k >= 1) {
                break;
            }
            counterB2[k] = 0;
        }
        stateBytes[0] = 1;
        stateBytes[1] = 0;
        stateBytes[2] = 0;
        stateBytes[3] = 0;
        dirtyFlags |= 0x1000;
    }

    // State 1: the next member by file (endCharacterAction moved activeIndex) chooses; past the
    // last member the enemies choose and the actions run. A decided battle ends here.
    void updateBetweenTurns() {
        if (battleLost) {
            if (ruinMode && !battleEnded) {
                // Only the ruin side is out: ruin mode ends first (releaseRuin clears battleLost
                // while enemies stand).
                releaseRuin();
                actionCounter = 0;
                stateBytes[0] = 3;
                stateBytes[1] = 7;
                return;
            }
            beginBattleEnd();
            return;
        }
        if (stateBytes[1] == 16) {
            // Ruin was chosen (executeCommand -1, targetIndex is the member); its gauge counts rounds.
            ruinGauge = 0;
            setRuinMode();
            stateBytes[1] = 0;
            return;
        }
        int a = activeIndex;
        if (a < 0 || a >= (ruinMode ? partySize : partySize - 2)) {
            startActions();
            return;
        }
        if (unitStats3[a][45] <= 0 || (unitStats3[a][48] & 0x1a) != 0) {
            // Down, stoned, asleep or confused: the AI table decides (-1, or a random attack).
            chooseAction(a, a);
            stateBytes[0] = 2;
            advanceTurn();
            return;
        }
        openCommandMenu();
    }

    // The command panel (panels[1]) for activeIndex: six commands, seven with the Ruin entry, only
    // the first for a ruin companion; two to a row under the member block (drawPartyStatus).
    void openCommandMenu() {
        int count = 6;
        if ((!ruinMode && hasFlag(1465)) || (unitStats3[0][47] >= 3 && canUseSkill())) {
            count = 7;
        }
        if (ruinMode && targetIndex != activeIndex) {
            count = 1;
        }
        skillTable[8][0] = activeIndex;
        cursors[1][2] = (short) count;
        if (cursors[1][0] >= count) {
            cursors[1][0] = 0;
        }
        visibleRows = (byte) count;
        activePanel = 1;
        panels[activePanel].setButtonCount(count);
        panels[activePanel].setViewport(46, 84, 216, 148, 0, 0);
        panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
        for (int i = 0; i < count; i++) {
            panels[activePanel].addButton(1, 46 + i % 2 * 110, 88 + i / 2 * 36, 106, 32);
        }
        panels[activePanel].setSelected(cursors[1][0], true);
        menuWindow.getElement(3).reset();
        stateBytes[0] = 2;
        stateBytes[1] = 0;
        stateBytes[2] = 0;
        stateBytes[3] = 0;
        dirtyFlags |= 0x1010;
    }

    // State 2: stateBytes[1] 0 command panel, 1 skills, 2 items, 12 attacks, 6 swap, 3 4 5 10 11
    // 13 target pick.
    void updateCommandInput() {
        switch (stateBytes[1]) {
            case 0:
                updateCommandMenu();
                break;
            case 1:
            case 2:
            case 12:
                updateCommandList();
                break;
            case 6:
                updateSwapChoice();
                break;
            case 3:
            case 4:
            case 5:
            case 10:
            case 11:
            case 13:
                updateTargetChoice();
                break;
            default:
                break;
        }
    }

    void updateCommandMenu() {
        int count = cursors[1][2];
        int cursor = cursors[1][0];
        if (buttonState[0] == 0) {
            for (int i = 0; i < count; i++) {
                if (i != cursor && panels[activePanel].getElement(i).isPressed()) {
                    cursor = i;
                }
            }
        }
        if (((buttonState[1] | buttonState[2]) & 0x3014) != 0) {
            cursor = (cursor + count - 1) % count;
        } else if (((buttonState[1] | buttonState[2]) & 0xc140) != 0) {
            cursor = (cursor + 1) % count;
        }
        if (cursor != cursors[1][0]) {
            setParam(1, 13, 1);
            panels[activePanel].setSelected(cursors[1][0], false);
            cursors[1][0] = (short) cursor;
            panels[activePanel].setSelected(cursor, true);
            dirtyFlags |= 0x10;
        }
        if ((buttonState[1] & 0x10020) != 0 || panels[activePanel].getElement(cursor).isReleased()) {
            executeCommand(activeIndex, cursor);
            // Attack out of formation leaves everything as it was: refused.
            if (stateBytes[0] == 2 && stateBytes[1] == 0 && activePanel == 1) {
                setParam(1, 12, 1);
            }
        }
    }

    // The lists executeCommand opened in panels[3]: 12 attacks (row 0 the plain attack, row k
    // actionCodes[k - 1]), 1 skills (panels[10] cycles the group), 2 items (indexMap rows).
    void updateCommandList() {
        int total = Math.max(1, panels[activePanel].size());
        int cursor = cursors[2][0];
        if (buttonState[0] == 0) {
            for (int i = 0; i < total; i++) {
                if (i != cursor && panels[activePanel].getElement(i).isPressed()) {
                    cursor = i;
                }
            }
        }
        if (((buttonState[1] | buttonState[2]) & 0x1004) != 0) {
            cursor = (cursor + total - 1) % total;
        } else if (((buttonState[1] | buttonState[2]) & 0x8100) != 0) {
            cursor = (cursor + 1) % total;
        }
        if (cursor != cursors[2][0]) {
            setParam(1, 13, 1);
            panels[activePanel].setSelected(cursors[2][0], false);
            cursors[2][0] = (short) cursor;
            panels[activePanel].setSelected(cursor, true);
            dirtyFlags |= 0x4000;
        }
        if ((buttonState[1] & 0x220000) != 0 || menuWindow.getElement(3).isReleased()) {
            setParam(1, 12, 1);
            closeBattleMenus();
            openCommandMenu();
            return;
        }
        if (stateBytes[1] == 1 && panels[10].size() > 0 && panels[10].getElement(0).isReleased()) {
            // executeCommand opens the skill list on the group kept in choices.
            choices[activeIndex] = (byte) ((cursors[2][1] + 1) % 5);
            panels[activePanel].deactivate();
            activePanel = 1;
            executeCommand(activeIndex, cursors[1][0]);
            return;
        }
        if ((buttonState[1] & 0x10020) == 0 && !panels[activePanel].getElement(cursor).isReleased()) {
            return;
        }
        if (stateBytes[1] == 12) {
            if (cursor == 0) {
                handleCommand(activeIndex);
            } else {
                chooseSkill(actionCodes[cursor - 1]);
            }
        } else if (stateBytes[1] == 1) {
            if (cursors[2][2] > 0) {
                chooseSkill(actionCodes[cursor]);
            } else {
                setParam(1, 12, 1);
            }
        } else {
            chooseItem(cursor);
        }
    }

    // A skill is refused where the list draws it red or grey (points, row, no fallen member);
    // otherwise its targets are picked in stateBytes[1] 4, with the code kept in stateBytes[3].
    void chooseSkill(int code) {
        int a = activeIndex;
        int row = ruinMode ? 0 : getRotatedPosition(a);
        boolean refused = code < 0 || unitStats3[a][46] < calcStat(a, code);
        if (!refused) {
            if (code == 69) {
                refused = unitStats3[a][50] != 0;
            } else if (code == 70 || code == 71) {
                refused = row != code - 69;
            } else {
                refused = row > costTable3[code];
            }
            if (code >= 35 && code <= 38 && !hasFallen()) {
                refused = true;
            }
        }
        if (refused) {
            setParam(1, 12, 1);
            return;
        }
        stateBytes[3] = (byte) code;
        applyCommand(a, actionKind[code], (byte) 4);
        openTargetPick(code);
    }

    // Items 4 to 6, 16, 25, 30 and 42 act on the whole party (kind 9), others on one member (2).
    void chooseItem(int cursor) {
        short id = cursors[2][2] > 0 ? itemTable2[indexMap[cursor]][0] : -1;
        if (id < 0 || itemTable2[indexMap[cursor]][1] <= 0 || (id == 42 && battleOver)
                || ((id >= 12 && id <= 14 || id == 16) && !hasFallen())) {
            setParam(1, 12, 1);
            return;
        }
        byte kind = (byte) (id >= 4 && id <= 6 || id == 16 || id == 25 || id == 30 || id == 42 ? 9 : 2);
        applyCommand(activeIndex, kind, (byte) 5);
        openTargetPick(id);
    }

    // The target panels, as handleCommand opens them for the plain attack.
    void openTargetPick(int selected) {
        setParam(1, 11, 1);
        panels[activePanel].deactivate();
        panels[activePanel = 5].activate();
        panels[5].setButtonCount(20);
        panels[5].setOffset(offsetX, offsetY, offset[0], offset[1]);
        panels[5].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
        activePanel = 4;
        highlightTargets(selected);
        menuWindow.getElement(3).activate();
    }

    // Target pick: a tap on a marked unit (panels[4]) or list row (panels[5]) chooses it, keys
    // step it (selectAction). The action goes into actionTable2 ([0] type, [1] code or item,
    // [2] kind, [3] actor) and the next member chooses (endCharacterAction).
    void updateTargetChoice() {
        int selected = stateBytes[1] == 5 ? itemTable2[indexMap[cursors[2][0]]][0] : stateBytes[3];
        int hit = -1;
        for (int i = 0; i < panels[4].size(); i++) {
            if (panels[4].getElement(i).isReleased()) {
                hit = i;
            }
        }
        for (int i = 0; i < panels[5].size(); i++) {
            if (panels[5].getElement(i).isReleased()) {
                hit = i;
            }
        }
        if ((buttonState[1] & 0x220000) != 0 || menuWindow.getElement(3).isReleased()) {
            setParam(1, 12, 1);
            closeBattleMenus();
            openCommandMenu();
            return;
        }
        if (hit < 0) {
            if (((buttonState[1] | buttonState[2]) & 0xf154) != 0) {
                selectAction(selected);
            }
            if ((buttonState[1] & 0x10020) == 0) {
                return;
            }
        } else {
            skillTable[9][0] = (short) hit;
        }
        int a = activeIndex;
        targetLists[a] = getTargets(stateBytes[2], skillTable[9][0]);
        actionTable2[a][2] = stateBytes[2];
        actionTable2[a][3] = a;
        switch (stateBytes[1]) {
            case 3:
                actionTable2[a][0] = 0;
                actionTable2[a][1] = getMemberSlot(a, 0);
                break;
            case 5:
                // The item leaves the bag now; settleBlock gives it back if the user falls first.
                actionTable2[a][0] = 5;
                actionTable2[a][1] = selected;
                reduceItemCount(selected, 1);
                break;
            case 11:
                actionTable2[a][0] = 1;
                actionTable2[a][1] = 0;
                break;
            default:
                actionTable2[a][0] = 4;
                actionTable2[a][1] = selected;
                break;
        }
        setParam(1, 11, 1);
        closeBattleMenus();
        advanceTurn();
    }

    // Swap (executeCommand 4): one of the two reserve records partySize - 2 and partySize - 1.
    void updateSwapChoice() {
        int pick = -1;
        for (int i = 0; i < 2; i++) {
            if (panels[activePanel].getElement(i).isReleased()) {
                pick = i;
            }
        }
        if ((buttonState[1] & 0x220000) != 0 || menuWindow.getElement(3).isReleased()) {
            setParam(1, 12, 1);
            closeBattleMenus();
            openCommandMenu();
            return;
        }
        if (((buttonState[1] | buttonState[2]) & 0x9104) != 0) {
            setParam(1, 13, 1);
            cursors[1][1] ^= 1;
        }
        if (pick < 0 && (buttonState[1] & 0x10020) != 0) {
            pick = cursors[1][1];
        }
        if (pick < 0) {
            return;
        }
        int reserve = partySize - 2 + pick;
        boolean taken = unitStats2[reserve][20] == 0;
        for (int i = 0; i < partySize - 2; i++) {
            if (actionTable2[i][0] == 3 && actionTable2[i][1] == reserve) {
                taken = true;
            }
        }
        if (taken) {
            setParam(1, 12, 1);
            return;
        }
        int a = activeIndex;
        actionTable2[a][0] = 3;
        actionTable2[a][1] = reserve;
        actionTable2[a][2] = 0;
        actionTable2[a][3] = a;
        targetLists[a][0] = a;
        setParam(1, 11, 1);
        closeBattleMenus();
        advanceTurn();
    }

    // Hides the command, list and target panels and the back button.
    void closeBattleMenus() {
        for (int i = 1; i <= 5; i++) {
            panels[i].deactivate();
        }
        panels[10].clear();
        menuWindow.getElement(3).reset();
        activePanel = 1;
    }

    // Every member has chosen: the enemies choose by their AI tables, the order is set again
    // with the chosen actions, and its first unit acts.
    void startActions() {
        for (int e = partySize; e < unitCount; e++) {
            if (unitStats3[e][54] != -1) {
                chooseAction(e, e);
            }
        }
        setActionOrder();
        actionOrderIndex = 0;
        activeIndex = (byte) actionOrder[0];
        actingCharNo = activeIndex;
        closeBattleMenus();
        actionCounter = 0;
        stateBytes[0] = 3;
        stateBytes[1] = (byte) (activeIndex < 0 ? 12 : 0);
        stateBytes[2] = 0;
        stateBytes[3] = 0;
        dirtyFlags |= 0x1000;
    }

    /**
     * State 3, by stateBytes[1]: 0 the unit's turn begins, 1 it cannot act (message 177-179),
     * 2 escape attempt (180), 9 escaped (181), 5 not escaped (182), 3 and 4 skill or attack and
     * item with its name, 17 a refused action (strings[185]) or a mid-round move, 7 ruin mode
     * ends, 8 the formation moves up, 12 the round ends. actionCounter times each step.
     */
    void updateActions() {
        switch (stateBytes[1]) {
            case 0:
                beginAction();
                break;
            case 1:
            case 5:
            case 17:
                if (++actionCounter >= scaleDamage(stateBytes[1] == 5 ? 80 : 40)) {
                    abortFlag = false;
                    cmdX = 0;
                    nextActor();
                }
                break;
            case 2:
                if (++actionCounter >= scaleDamage(40)) {
                    actionCounter = 0;
                    if (randomInRange(0, 99) < 60) {
                        battleEscaped = true;
                        stateBytes[1] = 9;
                    } else {
                        stateBytes[1] = 5;
                    }
                }
                break;
            case 9:
                if (++actionCounter >= scaleDamage(80)) {
                    beginBattleEnd();
                }
                break;
            case 3:
            case 4:
                runAction();
                break;
            case 7:
                actionCounter++;
                if (checkRuinMembers() || actionCounter > 150) {
                    resetBattle2();
                    if (!battleEnded) {
                        battleLost = false;
                    }
                    startRound();
                }
                break;
            case 8:
                // updateAnimation moves the rows, then (flagC) starts the next round itself.
                updateAnimation();
                if (stateBytes[0] == 1) {
                    for (int i = 0; i < 20; i++) {
                        actionTable2[i][0] = -1;
                    }
                }
                break;
            case 12:
                endRound();
                break;
            default:
                nextActor();
                break;
        }
    }

    // The acting unit's queued action picks the step that shows it.
    void beginAction() {
        int a = activeIndex;
        actionCounter = 0;
        abortFlag = false;
        cmdX = 0;
        stateBytes[2] = 0;
        if (a < 0 || a >= 20 || unitStats3[a][45] <= 0) {
            nextActor();
            return;
        }
        switch (actionTable2[a][0]) {
            case 0:
            case 4:
                if (!retargetAction(a, a)) {
                    nextActor();
                    return;
                }
                stateBytes[1] = 3;
                // The plain attack shows no name.
                if (actionTable2[a][0] == 0) {
                    stateBytes[2] = 1;
                }
                break;
            case 5:
                stateBytes[1] = 4;
                break;
            case 6:
                stateBytes[1] = 2;
                break;
            case 3:
                swapInReserve(a, actionTable2[a][1]);
                stateBytes[1] = 17;
                break;
            case 1:
                // Defend: endCharacterAction already set the guard pose; applyDamage halves hits.
                nextActor();
                break;
            default:
                if ((unitStats3[a][48] & 0xa) != 0) {
                    stateBytes[1] = 1;
                } else {
                    nextActor();
                }
                break;
        }
    }

    // stateBytes[2]: 0 the name shows, 1 the action starts, 2 effect slots and hit animations run
    // out, then the fallen are settled and the next unit acts.
    void runAction() {
        int a = activeIndex;
        int id = actionTable2[a][1];
        actionCounter++;
        if (stateBytes[2] == 0) {
            if (actionCounter >= scaleDamage(30)) {
                stateBytes[2] = 1;
            }
            return;
        }
        if (stateBytes[2] == 1) {
            actionCounter = 0;
            stateBytes[2] = 2;
            if (actionTable2[a][0] == 0) {
                // One hand hit per target (slot kind 37); updateEffects lands it on its fifth step.
                setAction(a, 4);
                for (int i = 0; i < 20; i++) {
                    int t = targetLists[a][i];
                    if (t >= 0 && t < 20) {
                        allocAnimation(-1, (short) t, (short) 37, (short) 0, (short) 0, (short) 0, (short) (unitStats3[t][40] < 0 ? 0 : 1),
                                (short) 12, (short) 0, (short) a, (short) (i * 4));
                    }
                }
            } else if (actionTable2[a][0] == 4) {
                setAction(a, 4);
                applyAction(a, id);
                // applyAction refuses with stateBytes[1] 17 (sealed or too few points).
                if (stateBytes[1] == 17) {
                    return;
                }
                applyAction2(a, id);
            } else {
                for (int i = 0; i < 20; i++) {
                    int t = targetLists[a][i];
                    if (t >= 0 && t < 20) {
                        applyEnemyEffect((byte) t, (short) id, 0);
                        // Item 42 acts on the whole formation once.
                        if (id == 42) {
                            break;
                        }
                    }
                }
            }
            return;
        }
        if ((actionCounter >= scaleDamage(40) && isSlotTableEmpty()) || actionCounter > 250) {
            settleFallen(a);
            if (stateBytes[0] == 3) {
                nextActor();
            }
        }
    }

    /**
     * Units at 0 HP after an action: each fallen enemy goes through settleBlock once (gains and
     * drops), and the last again once none stands, since settleBlock counts only those already
     * down on entry. A party with no one standing goes through it too. settleBlock sets
     * stateBytes[0] to 1 with battleLost when a side is out (battleEnded for a win).
     */
    void settleFallen(int actor) {
        int last = -1;
        boolean standing = false;
        for (int i = partySize; i < 20; i++) {
            if (unitStats3[i][54] == -1) {
                continue;
            }
            if (unitStats3[i][45] > 0) {
                standing = true;
            } else {
                last = i;
                if (!isAction(i, 3) && !isAction(i, -1)) {
                    settleBlock(i, actor);
                }
            }
        }
        // Their gains are counted now; a second settleBlock must not count them again.
        for (int i = partySize; i < 20; i++) {
            if (unitStats3[i][54] != -1 && unitStats3[i][45] <= 0) {
                unitStats3[i][1] = 0;
                unitStats3[i][23] = 0;
                unitStats3[i][24] = 0;
            }
        }
        if (!standing && last >= 0 && !battleLost) {
            settleBlock(last, actor);
        }
        if (battleLost) {
            return;
        }
        if (ruinMode) {
            // The ruin member down ends the round, and with it ruin mode.
            if (unitStats3[targetIndex][45] <= 0) {
                stateBytes[1] = 12;
            }
            return;
        }
        for (int i = 0; i < partySize - 2; i++) {
            if (unitStats3[i][45] > 0 && (unitStats3[i][48] & 2) == 0) {
                return;
            }
        }
        settleBlock(0, -1);
    }

    // Next unit in actionOrder; past the last one advanceActionOrder ends the round (12).
    void nextActor() {
        if (stateBytes[1] == 12) {
            return;
        }
        advanceActionOrder();
        activeIndex = actingCharNo;
        actionCounter = 0;
        stateBytes[2] = 0;
    }

    // End of a round: the gauge gains its point, ruin mode ends after three rounds or when its
    // member fell, and a fallen front member makes the formation move up first.
    void endRound() {
        if (!fastMode2) {
            flagF = true;
        }
        addGauge();
        if (ruinMode && (ruinGauge >= 3 || unitStats3[targetIndex][45] <= 0)) {
            releaseRuin();
            actionCounter = 0;
            stateBytes[1] = 7;
            return;
        }
        if (checkFrontSwap()) {
            flagC = true;
            actionCounter = 0;
            stateBytes[1] = 8;
            return;
        }
        startRound();
    }

    // Swap (action 3): the member in battle row `row` trades places with party record `reserve`,
    // and the row is refilled from the record as resetBattle fills it.
    void swapInReserve(int row, int reserve) {
        int member = -1;
        for (int dx = 0, n = 0; dx < 3; dx++) {
            if (unitStats2[dx][20] != 0) {
                if (n == row) {
                    member = dx;
                    break;
                }
                n++;
            }
        }
        if (member < 0 || unitStats2[reserve][20] == 0) {
            return;
        }
        unitStats2[member][29] = Math.max(0, Math.min(unitStats3[row][45], unitStats2[member][2]));
        unitStats2[member][30] = Math.max(0, Math.min(unitStats3[row][46], unitStats2[member][3]));
        unitStats2[member][34] = unitStats3[row][48] & 0xfff;
        swapMembers(member, reserve);
        for (int k = 0; k <= 17; k++) {
            unitStats3[row][k] = unitStats2[member][k];
        }
        unitStats3[row][18] = 100;
        unitStats3[row][19] = unitStats2[member][18];
        unitStats3[row][20] = 100;
        unitStats3[row][21] = computeEquipBonus(member, 0);
        unitStats3[row][22] = computeEquipBonus(member, 1);
        unitStats3[row][35] = unitStats2[member][19];
        unitStats3[row][45] = unitStats2[member][29];
        unitStats3[row][46] = unitStats2[member][30];
        unitStats3[row][48] = unitStats2[member][34];
        unitStats3[row][49] = 0;
        unitNames[row] = unitNames2[member];
        loadData(9, unitStats3[row][35], 0);
        loadData(9, unitStats3[row][35] + 5, 0);
        setAction(row, unitStats3[row][45] > 0 ? 0 : 3);
        dirtyFlags |= 0x1000;
    }

    // A side is out or the party escaped: stateBytes[0] 5, drawn by drawBattleScreen. A tap on
    // panels[0] (the whole screen, set up by resetBattle) moves it on.
    void beginBattleEnd() {
        closeBattleMenus();
        setTextLine(0, null);
        if (ruinMode) {
            resetBattle2();
        }
        activePanel = 0;
        adjustTimer = 0;
        battleOver2 = false;
        stateBytes[0] = 5;
        stateBytes[1] = (byte) (battleEscaped ? 2 : 0);
        stateBytes[2] = 0;
        stateBytes[3] = 0;
    }

    // State 5: a win waits for a tap under the end arrow (battleOver2), a loss shows strings[184]
    // until a tap; then 30 frames of black before the result screen, the title or the field.
    void updateBattleEnd() {
        adjustTimer++;
        boolean tap = (buttonState[1] & 0x230020) != 0 || panels[0].getElement(0).isReleased();
        switch (stateBytes[1]) {
            case 0:
                if (adjustTimer < 30) {
                    break;
                }
                if (!battleEnded) {
                    stateBytes[1] = 1;
                    adjustTimer = 0;
                    break;
                }
                // The arrow shows once the fallen enemies have faded out.
                if (!allMembersReady(0) && adjustTimer < 150) {
                    break;
                }
                battleOver2 = true;
                if (tap) {
                    setParam(1, 11, 1);
                    battleOver2 = false;
                    stateBytes[1] = 2;
                    adjustTimer = 0;
                }
                break;
            case 1:
                if (adjustTimer >= 30 && tap) {
                    setParam(1, 11, 1);
                    stateBytes[1] = 2;
                    adjustTimer = 0;
                }
                break;
            default:
                if (adjustTimer < 30) {
                    break;
                }
                if (battleEscaped) {
                    leaveBattle();
                } else if (battleEnded) {
                    enterBattleResult();
                } else {
                    returnToTitle();
                }
                break;
        }
    }

    // The battle rows go back to the party records in the order resetBattle took them (records 0
    // to 2 with [20] set): HP, MP, the shared gauge and the ailment bits; partySize counts the
    // party again as the field counts it.
    void storeBattleParty() {
        int row = 0;
        for (int m = 0; m < 3 && row < partySize - 2; m++) {
            if (unitStats2[m][20] == 0) {
                continue;
            }
            unitStats2[m][29] = Math.max(0, Math.min(unitStats3[row][45], unitStats2[m][2]));
            unitStats2[m][30] = Math.max(0, Math.min(unitStats3[row][46], unitStats2[m][3]));
            unitStats2[m][32] = Math.min(unitStats3[0][47], 100);
            unitStats2[m][34] = unitStats3[row][48] & 0xfff;
            row++;
        }
        partySize = 0;
        for (int m = 0; m < 5; m++) {
            if (unitStats2[m][20] == 1) {
                partySize++;
            }
        }
    }

    /**
     * Victory: the result screen (state 6, updateGame) pays what accumulateFieldGain gathered,
     * amount gold, hitTimers EXP per member and pendingCoins, each over about 20 frames
     * (goldPerTick, expPerTurn, coinsPerTick), then lists the drops in cursorLeft/cursorTop.
     * battleState2 counts the wins; at 5 the result screen gives a point.
     */
    void enterBattleResult() {
        storeBattleParty();
        countdown = 0;
        for (int i = 0; i < 5; i++) {
            countdown = Math.max(countdown, hitTimers[i]);
            hitIds[i] = 0;
            for (int j = 0; j < 40; j++) {
                actionQueue[i][j] = -1;
            }
        }
        goldPerTick = amount / 20 + 1;
        expPerTurn = countdown / 20 + 1;
        coinsPerTick = pendingCoins / 20 + 1;
        for (int i = 0; i < 38; i++) {
            encounterTable[i][0] = -1;
        }
        // Window row 1 is the drop list; the result screen puts its arrow at its corner.
        setSkillSlot(1, 1, 0, 0, 0, 0, 1, offsetX + 112, 54, 256, 212, 0, 0, 0, 0);
        battleState2++;
        state[0] = 6;
        state[1] = 0;
        state[2] = 0;
        state[3] = 0;
        dirtyFlags |= 0xFFF;
    }

    // After an escape the field comes back as updateGame's teardown brings it back, without the
    // result screen: no gains, no drops, no auto-save.
    void leaveBattle() {
        storeBattleParty();
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 4; j++) {
                cursors[i][j] = 0;
            }
        }
        for (int i = 0; i < 38; i++) {
            for (int j = 0; j < 9; j++) {
                encounterTable[i][j] = 0;
            }
            encounterTable[i][0] = -1;
        }
        for (int i = 0; i < 5; i++) {
            if (effects[i] != null) {
                effects[i].dispose();
                effects[i] = null;
            }
        }
        loadScene(false);
        listOpen = true;
        for (int i = 4; i <= 14; i++) {
            releaseActor(i);
        }
        for (int i = 0; i < 12; i++) {
            unitStats[i][1] = 0;
        }
        state[0] = 4;
        state[1] = 0;
        state[2] = 0;
        state[3] = 0;
        setActive(true);
        loadResource(0, 21, 19);
        dirtyFlags |= 0x0FFF;
        loadScene(true);
        turnTimer = (stats[0] == 0) ? randomInRange(0, 10) + 35 : randomInRange(0, 10) + 40;
        if (speed > 0) {
            turnTimer = turnTimer / 4;
        }
        encounterIndex = -1;
        reportStatus();
        clearPendingHandle();
        if (hasFlag(195)) {
            setParam(0, -1, 1);
            setFlagBit(195, false);
        } else {
            setParam(0, fieldTrack, 0);
        }
        panels[activePanel].clear();
    }

    // A wiped party ends the game as the System menu's return to title ends it (updateScene,
    // state[2] 16): the title from its frame 30, reset2's new-game data, title music 50.
    void returnToTitle() {
        state[0] = 1;
        state[1] = 0;
        state[2] = 0;
        state[3] = 0;
        adjustTimer = 0;
        for (int i = 4; i <= 14; i++) {
            releaseActor(i);
        }
        setParam(0, -1, 0);
        reset2();
        gold = 30;
        setParam(0, 50, 0);
        dirtyFlags |= 4095;
    }

    // Current HP of a battle unit, column 45 (column 7 is what getUnitHp returns).
    int getHP(int unit) {
        return unitStats3[unit][45];
    }

    // Encounter range of the place stats[index]: the ex_table pairs itemTable3 (place) and tableZ2
    // (range), -1 for a place with none.
    int getAreaGroup(int index) {
        for (int i = 0; i < 25; i++) {
            if (itemTable3[i] == stats[index]) {
                return tableZ2[i];
            }
        }
        return -1;
    }

    // Point shop entry 5 while online: the online shop's page, shown on the UI thread.
    void openOnlineShop() {
        dragon.getHandler().post(new PostedAction(this, R.string.online_shop_url));
    }
}
