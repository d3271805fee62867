package syronor.magitec.deaddragon;
import android.graphics.Point;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Font;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;
import engine.lib.core.ActionData;
import engine.lib.core.AnimFrame;
import engine.lib.core.AudioPlayer;
import engine.lib.core.MusicPlayer;
import java.util.Calendar;
import java.util.Random;

/**
 * Battle screen panel that holds the sprites, audio players and data tables it uses; release()
 * disposes the graphics and audio and clears every table.
 */
class BattleScreen extends BasePanel implements Runnable {
    /**
     * Static, so one image is shared by every BattleScreen instance rather than owned by one.
     */
    static Sprite2 buttonImage;
    Sprite2 bgmPlayer;
    Sprite bufferGraphics;
    AudioPlayer canvas;
    MusicPlayer resourceLoader;
    short[][] partyStats;
    StringBuffer messageBuffer;
    String leaderName;
    String langSuffix;
    String[] itemNames3;
    String[] itemValues;
    int[] menuValues;
    String lastMessage;
    String message;
    Panel[] panels;
    Sprite2 hudImage;
    Sprite2 cursorImage;
    Sprite2 buttonBackground;
    Panel menuWindow;
    String purchaseToken;
    String errorCode;
    Sprite2 cwBackground;
    Sprite2 buttonImage2;
    Sprite2 auxImage;
    GamePad battleMenu;
    ButtonTracker battleView;
    Sprite2 screenImage;
    Sprite backgroundImage;
    Point tempPoint = new Point();
    Point cursorPoint = new Point();
    Point touchPoint = new Point();
    Point cursor = new Point();
    Calendar calendar = Calendar.getInstance();
    byte[] buffer = new byte[3];
    Random random = new Random();
    Font[] fonts = new Font[4];
    String[] messages = new String[2];
    int[] buttonState = new int[4];
    AnimFrame[] itemTable = new AnimFrame[51];
    ActionData[] dataSets = new ActionData[2];
    int[] damageBuffer = new int[2];
    int[] layerOffsetY = new int[2];
    boolean[] slotFlags = new boolean[2];
    int[] currentSlotIds = new int[2];
    int[] currentSlotArgs = new int[2];
    int[] lastValues = new int[2];
    int[] slotCounts = new int[2];
    short[] offset = new short[2];
    Sprite2[] images = new Sprite2[20];
    Sprite[] graphics = new Sprite[20];
    short[][] unitStats;
    Sprite2[] images2;
    Sprite2[] sprites;
    Sprite2[] effects;
    byte[] state;
    byte[] configBytes;
    byte[] saveData;
    short[] savedLevels;
    short[] shakeOffset;
    String labelText;
    short[][] cursors;
    StringBuffer[] textBuffers;
    byte[] codes;
    StringBuffer[] lines;
    byte[] lineStates;
    short[][] bodyRects;
    byte[][] mapLayers;
    int[][] mapIndexes;
    int[] argValues;
    short[] argShorts;
    byte[] enemyMap;
    byte[] flagBits;
    short[] charFrames;
    int[] colorArgs;
    int[] effectArgs;
    short[] tileMap;
    short[] stats;
    short[] actorSeeds;
    short[] cameraRect;
    short[][] objects;
    short[][] shopTable;
    short[][] encounterTable;
    int[][] paramTable;
    int[] valueList;
    int[] counters;
    int[] panTable;
    short[][] baseStats2;
    short[] equipSlots;
    byte[][][] actionPlan;
    byte[][] actionFlags;
    int[][] actionDamage;
    byte[][] actionQueue;
    short[] camX;
    short[] camY;
    short[] actionEnabled;
    short[][] itemTable2;
    short[] indexMap;
    byte[] actionCodes;
    byte[][] saveSlots;
    byte[][] keyMap;
    byte[][] saveFlags;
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
    int[] hitTimers;
    int[] hitIds;
    short[][] animGrid;
    int[] damageValues;
    int[][] levelTable;
    String[][] labelRows;
    int[][] charStats;
    byte[] choices;
    byte[] actionTargets;
    short[] equipIds;
    String errorMessage;
    short[] battleParams;
    short[][] encounterZones;
    short[] iconIds;
    short[][] enemyTable;
    byte[][] frameIndex;
    Sprite2[] effectImages;
    int[] effectIds;
    short[] effectIds2;
    int[][] charData;
    int[] damageResult;
    int[][] cmdTable2;
    byte[][] statCounters;
    byte[] cmdData;
    short[][][] actionTable;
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
    int[][] positionGrid;
    int[][] targetLists;
    int[] unitIds;
    int[] chargeTimers;
    short[][][] slotTable;
    byte[] routeBytes;
    int[][] commandQueue;
    int[][] actionQueue2;
    int[] effectOrder;
    int[] orderIndex;
    byte[] effectData;
    int[] effectOffsets;
    int[] eventIndex2;
    byte[] stateBytes;
    short[][] effectParams;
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

    // Disposes owned resources and drops references so they can be collected.
    void release() {
        // Call this at most once. The fixed-count loops below index arrays that an earlier call
        // set to null, so a second call throws a NullPointerException partway through.
        this.auxImage = null;
        this.tempPoint = null;
        this.cursorPoint = null;
        this.touchPoint = null;
        this.cursor = null;
        if (this.battleMenu != null) {
            this.battleMenu.recycle();
            this.battleMenu = null;
        }
        this.battleView = null;
        if (this.screenImage != null) {
            this.screenImage.dispose();
            this.screenImage = null;
        }
        if (this.backgroundImage != null) {
            this.backgroundImage.dispose();
            this.backgroundImage = null;
        }
        this.calendar = null;
        this.buffer = null;
        this.random = null;
        this.fonts = null;
        this.messages = null;
        if (this.canvas != null) {
            this.canvas.setActive(4, false);
        }
        this.canvas = null;
        this.buttonState = null;
        this.itemTable = null;
        if (this.resourceLoader != null) {
            this.resourceLoader.dispose();
        }
        this.resourceLoader = null;
        this.dataSets = null;
        this.damageBuffer = null;
        this.layerOffsetY = null;
        this.slotFlags = null;
        this.currentSlotIds = null;
        this.currentSlotArgs = null;
        this.lastValues = null;
        this.slotCounts = null;
        this.offset = null;
        // The bound of 20 matches the lengths images and graphics are allocated with. Each slot is
        // disposed if present and cleared either way.
        for (int i = 0; i < 20; ++i) {
            if (this.images[i] != null) {
                this.images[i].dispose();
            }
            this.images[i] = null;
            if (this.graphics[i] != null) {
                this.graphics[i].dispose();
            }
            this.graphics[i] = null;
        }
        this.images = null;
        this.graphics = null;
        if (this.bgmPlayer != null) {
            this.bgmPlayer.dispose();
        }
        this.bgmPlayer = null;
        if (this.bufferGraphics != null) {
            this.bufferGraphics.dispose();
        }
        this.bufferGraphics = null;
        this.unitStats = null;
        // The bound of 44 is fixed rather than taken from the array length. iconImages must exist
        // with at least 44 slots by now, or this throws before the fields after it are cleared.
        for (int i = 0; i < 44; ++i) {
            if (this.images2[i] != null) {
                this.images2[i].dispose();
            }
            this.images2[i] = null;
        }
        this.images2 = null;
        // Same rule as above: effects must hold at least 17 slots.
        for (int i = 0; i < 17; ++i) {
            if (this.sprites[i] != null) {
                this.sprites[i].dispose();
            }
            this.sprites[i] = null;
        }
        this.sprites = null;
        // Same rule as above: sprites must hold at least 5 slots.
        for (int i = 0; i < 5; ++i) {
            if (this.effects[i] != null) {
                this.effects[i].dispose();
            }
            this.effects[i] = null;
        }
        this.effects = null;
        this.buttonImage2 = null;
        this.state = null;
        this.configBytes = null;
        this.saveData = null;
        this.savedLevels = null;
        this.shakeOffset = null;
        this.labelText = null;
        this.cursors = null;
        this.textBuffers = null;
        this.codes = null;
        this.lines = null;
        this.lineStates = null;
        this.bodyRects = null;
        this.mapLayers = null;
        this.mapIndexes = null;
        this.argValues = null;
        this.argShorts = null;
        this.enemyMap = null;
        this.flagBits = null;
        this.charFrames = null;
        this.colorArgs = null;
        this.effectArgs = null;
        this.tileMap = null;
        this.stats = null;
        this.actorSeeds = null;
        this.cameraRect = null;
        this.objects = null;
        this.shopTable = null;
        this.encounterTable = null;
        this.partyStats = null;
        this.paramTable = null;
        this.valueList = null;
        this.counters = null;
        this.panTable = null;
        this.baseStats2 = null;
        this.equipSlots = null;
        this.actionPlan = null;
        this.actionFlags = null;
        this.actionDamage = null;
        this.actionQueue = null;
        this.camX = null;
        this.camY = null;
        this.actionEnabled = null;
        this.itemTable2 = null;
        this.indexMap = null;
        this.actionCodes = null;
        this.saveSlots = null;
        this.keyMap = null;
        this.saveFlags = null;
        this.itemData = null;
        this.tileGrid2 = null;
        this.baseCounts = null;
        this.posTableB = null;
        this.costTable = null;
        this.dataShortsB = null;
        this.itemNames = null;
        this.helpTexts = null;
        this.helpCounts = null;
        this.extraFlags2 = null;
        this.itemSlots = null;
        this.itemOffsets = null;
        this.menuLabels = null;
        this.hitTimers = null;
        this.hitIds = null;
        this.animGrid = null;
        this.damageValues = null;
        this.levelTable = null;
        this.messageBuffer = null;
        this.labelRows = null;
        this.charStats = null;
        this.choices = null;
        this.actionTargets = null;
        this.equipIds = null;
        this.errorMessage = null;
        this.battleParams = null;
        this.encounterZones = null;
        this.iconIds = null;
        this.enemyTable = null;
        this.frameIndex = null;
        // Same rule as above: effectImages must hold at least 32 slots.
        for (int i = 0; i < 32; ++i) {
            if (this.effectImages[i] != null) {
                this.effectImages[i].dispose();
            }
            this.effectImages[i] = null;
        }
        this.effectImages = null;
        this.effectIds = null;
        this.effectIds2 = null;
        this.charData = null;
        this.damageResult = null;
        this.cmdTable2 = null;
        this.statCounters = null;
        this.cmdData = null;
        this.actionTable = null;
        this.itemNames2 = null;
        this.unitStats3 = null;
        this.itemPrice = null;
        this.unitNames = null;
        this.statusTimers = null;
        this.skillFlags = null;
        this.skillCounts = null;
        this.skillTable = null;
        this.actionTable2 = null;
        this.pendingQueue = null;
        this.positionGrid = null;
        this.targetLists = null;
        this.unitIds = null;
        this.chargeTimers = null;
        this.slotTable = null;
        this.routeBytes = null;
        this.commandQueue = null;
        this.actionQueue2 = null;
        this.effectOrder = null;
        this.orderIndex = null;
        this.effectData = null;
        this.effectOffsets = null;
        this.eventIndex2 = null;
        this.stateBytes = null;
        this.effectParams = null;
        this.cursorLeft = null;
        this.cursorTop = null;
        this.mapData = null;
        this.scrollDelta = null;
        this.baseStats3 = null;
        this.hitRates = null;
        this.costTable2 = null;
        this.defenseValues = null;
        this.basePower = null;
        this.actionKind = null;
        this.animFrames = null;
        this.statBits = null;
        this.statBytesA = null;
        this.skillStart = null;
        this.skillCount = null;
        this.tableI = null;
        this.frameOffsets = null;
        this.digitRows = null;
        this.baseStats4 = null;
        this.growthRates = null;
        this.tableM = null;
        this.tableN = null;
        this.tableO = null;
        this.cellPositions = null;
        this.effectValues = null;
        this.layoutOffsets = null;
        this.hitOffsetsA = null;
        this.hitOffsetsB = null;
        this.passableMin = null;
        this.animBase = null;
        this.animLimit = null;
        this.tableU = null;
        this.colorTable = null;
        this.tableW = null;
        this.bonusTable = null;
        this.tableY = null;
        this.alphaLevels = null;
        this.paletteColors = null;
        this.unitNames2 = null;
        this.leaderName = null;
        this.defaultLabels = null;
        this.exTexts2 = null;
        this.exTexts3 = null;
        this.exTexts5 = null;
        this.exTexts4 = null;
        this.exTexts6 = null;
        this.imageNames = null;
        this.exTexts7 = null;
        this.exTextGrid = null;
        this.charNames = null;
        this.commandLabels = null;
        this.exTexts10 = null;
        this.altMap = null;
        this.cursorPos = null;
        this.itemTable3 = null;
        this.tableZ2 = null;
        this.zoneBytes = null;
        this.colorTable2 = null;
        // Unlike the fixed-count loops, panels is null-checked and walked by its own length, so it
        // may be absent or of any size.
        if (this.panels != null) {
            for (int i = 0; i < this.panels.length; ++i) {
                if (this.panels[i] != null) {
                    this.panels[i].dispose();
                }
                this.panels[i] = null;
            }
            this.panels = null;
        }
        // Because sharedImage is static, this disposes and clears it for every BattleScreen, not
        // only this one.
        if (buttonImage != null) {
            buttonImage.dispose();
        }
        buttonImage = null;
        if (this.hudImage != null) {
            this.hudImage.dispose();
        }
        this.hudImage = null;
        if (this.cursorImage != null) {
            this.cursorImage.dispose();
        }
        this.cursorImage = null;
        if (this.buttonBackground != null) {
            this.buttonBackground.dispose();
        }
        this.buttonBackground = null;
        if (this.menuWindow != null) {
            this.menuWindow.dispose();
        }
        this.menuWindow = null;
        this.drawRect = null;
        this.pathDirs = null;
        this.pathSteps = null;
        this.distanceMap = null;
        this.strings = null;
        this.labels = null;
        this.langSuffix = null;
        this.cursorGrid = null;
        this.itemNames3 = null;
        this.itemValues = null;
        this.menuValues = null;
        this.lastMessage = null;
        this.message = null;
        this.purchaseToken = null;
        this.errorCode = null;
        this.scriptMessages = null;
        if (this.cwBackground != null) {
            this.cwBackground.dispose();
        }
    }

    /**
     * Applies the same volume to both action data sets. Both entries must be non-null. release()
     * sets dataSets to null, so calling this afterwards throws.
     */
    void setVolume(byte volume) {
        this.dataSets[0].setVolume(volume);
        this.dataSets[1].setVolume(volume);
    }
}
