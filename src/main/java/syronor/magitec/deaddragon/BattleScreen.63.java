package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite2;
import engine.lib.core.AnimFrame;
import java.io.InputStream;

class BattleScreen extends BasePanel implements Runnable {
    int scale;
    int screenWidth;
    short[][] partyStats;
    boolean active;
    String langSuffix;
    int halfWidth;
    int halfHeight;
    int offsetX2;
    int offsetY2;
    Sprite2 cwBackground;
    int mode;
    boolean paused = false;
    boolean paused2 = false;
    byte lastKey = 0;
    byte pendingKey = 0;
    String[] messages = new String[2];
    /**
     * One entry per sound file name in slot 2, which lists 51 names.
     */
    AnimFrame[] itemTable = new AnimFrame[51];
    int[] indexPair = new int[2];
    Sprite2[] images2;
    Sprite2[] sprites;
    Sprite2[] iconImages;
    Sprite2[] effects;
    boolean loading;
    boolean dirty;
    short[][] bodyRects;
    byte[][] mapLayers;
    int[][] mapIndexes;
    short[] tileMap;
    short mapWidth;
    short mapHeight;
    short defaultTile;
    short cursorRow;
    short mapExtra;
    short[] stats;
    byte equipSlot;
    byte accessorySlot;
    String[] defaultNames;
    int[] expTable;
    short[] actionEnabled;
    short[][] itemData;
    int[][] baseCounts;
    int[] dataShortsB;
    String[][] itemNames;
    String[][] helpTexts;
    byte[] helpCounts;
    byte[] extraFlags2;
    byte[][] itemSlots;
    byte[][] itemOffsets;
    short[][] animGrid;
    int[] damageValues;
    int[][] levelTable;
    boolean freshStart;
    short[][] encounterZones;
    short[] iconIds;
    short[][] enemyTable;
    byte[][] frameIndex;
    short[] baseStats3;
    short[] hitRates;
    short[] costTable2;
    short[] defenseValues;
    short[] basePower;
    byte[] actionKind;
    byte[] costTable3;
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
    short[][] tableW;
    short[][] bonusTable;
    int[] tableY;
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
    byte[] itemTable3;
    byte[] tableZ2;
    String[] strings;
    String[] scriptMessages;
    boolean dirty2;
    String[] classNames;
    String[] jobNames;
    short[] tableIF;
    short[] levelTable2;
    short[] tableIH;
    short[] extraSkillLevels;
    int[] frameIndexes;
    String[] abilityNames;
    String[] lineTexts;
    byte[] savedPartyData;
    String[] lines2;
    int[] savedSkillTable;
    byte[] extraSkillClass;
    int[] savedMonsterTable;
    byte[] positionTable;

    /**
     * Loads one family of assets, chosen by slot. The meaning of index and type depends on the
     * slot. Every exception from the reads is caught here, so the method never throws. After a
     * failed read, the targets already assigned keep their new values and the rest keep their old
     * ones.
     */
    void loadResource(final int slot, int index, final int type) {
        InputStream stream;
        stream = null;
        try {
            switch (slot) {
                case 0: {
                    if (index != 0) {
                        if (type == 19) {
                            this.images2[index] = Sprite2.fromStream(this.getResources().getAssets().open("ob_1.png"));
                        }
                        else if (type == 25) {
                            // Types 25 and 23 always write slot 20, and type 23 also writes slot
                            // 41, whatever index is.
                            this.images2[20] = Sprite2.fromStream(this.getResources().getAssets().open("Ship.png"));
                        }
                        else if (type == 23) {
                            this.images2[20] = Sprite2.fromStream(this.getResources().getAssets().open("FLYDRAGON1.png"));
                            this.images2[41] = Sprite2.fromStream(this.getResources().getAssets().open("FLYDRAGON2.png"));
                        }
                        else {
                            stream = this.getResources().getAssets().open(this.imageNames[type] + ".img");
                            // Four-byte little-endian length, then that many image bytes.
                            final int iconsssss = (stream.read() & 0xFF) | (stream.read() & 0xFF) << 8 | (stream.read() & 0xFF) << 16 | (stream.read() & 0xFF) << 24;
                            final byte[] data = new byte[iconsssss];
                            stream.read(data);
                            this.images2[index] = this.loadScaledImage(data, 0, iconsssss);
                        }
                    } else {
                        // While the index 0 image loads, paused2 is set and lastKey is cleared.
                        // The type is recorded in stats[0].
                        this.paused2 = true;
                        this.lastKey = 0;
                        this.stats[0] = (short) type;
                        this.clearOverlay(0);
                        stream = this.getResources().getAssets().open(this.imageNames[type] + ".img");
                        int imageSize = ((stream.read() & 0xFF) | (stream.read() & 0xFF) << 8
                                | (stream.read() & 0xFF) << 16 | (stream.read() & 0xFF) << 24);
                        final byte[] data = new byte[imageSize];
                        stream.read(data);
                        // Patch the image data with the variant block selected by cursorRow
                        if (this.cursorRow > 0 && this.cursorRow != 0) {
                            int iconsssss = stream.read() & 0xFF | (stream.read() & 0xFF) << 8;
                            for (int i = this.cursorRow; i > 1; --i) {
                                stream.skip(iconsssss);
                                iconsssss = (stream.read() & 0xFF | (stream.read() & 0xFF) << 8);
                            }
                            final byte[] buffer = new byte[6];
                            stream.read(buffer);
                            // The patch offset in the block is little-endian, but the section
                            // length it points at inside data is read big-endian. The two byte
                            // orders have to be kept as they are.
                            final int offset = (buffer[0] & 0xFF) | (buffer[1] & 0xFF) << 8 | (buffer[2] & 0xFF) << 16 | (buffer[3] & 0xFF) << 24;
                            int dataLength = (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
                            final int base = offset + 8;
                            // The patch replaces buffer[4] + 1 entries of 3 bytes each, starting
                            // buffer[5] entries past base. For example, buffer[4] = 15 and
                            // buffer[5] = 2 replace 48 bytes starting at base + 6.
                            final int patchLength = ((buffer[4] & 0xFF) + 1) * 3;
                            final int patchStart = base + (buffer[5] & 0xFF) * 3;
                            final byte[] buffer2 = new byte[patchLength];
                            stream.read(buffer2);
                            for (int i = 0; i < patchLength; ++i) {
                                data[patchStart + i] = (byte) (buffer2[i] & 0xFF);
                            }
                            // The block's last four bytes overwrite the four bytes that follow the
                            // dataLength-byte section starting at base. They must be read after
                            // the entry patch, because the stream is consumed in that order.
                            final byte[] buffer3 = new byte[4];
                            stream.read(buffer3);
                            for (int i = 0; i < 4; ++i) {
                                data[base + dataLength + i] = (byte) (buffer3[i] & 0xFF);
                            }
                        }
                        this.images2[index] = this.parseImage(data, 0, imageSize);
                        // paused2 is cleared and pendingKey reset only when the load completes. An
                        // exception leaves paused2 true.
                        this.paused2 = false;
                        this.pendingKey = 0;
                    }
                    break;
                }
                // 载入地图
                case 1: {
                    this.tileMap = null;
                    // Map numbers outside 0 to 174 leave tileMap null and load nothing.
                    if (index < 0 || index > 174) {
                        break;
                    }
                    int mapSize;
                    // Map 0 comes from the world file and every other map from the shared town and
                    // dungeon file. Each file is read into a buffer of its own fixed size.
                    if (index == 0) {
                        stream = this.getResources().getAssets().open("world00.map");
                        this.stats[1] = 0;
                        mapSize = 115205;
                        this.freshStart = false;
                        this.setSlotValue(2, 0);
                        this.setFlagBit(0xBF, false);
                    } else {
                        stream = this.getResources().getAssets().open("town_dungeon.map");
                        this.stats[1] = (short) index;
                        mapSize = 442810;
                        if (this.stats[1] >= 56) {
                        }
                    }
                    final byte[] mapData = new byte[mapSize];
                    stream.read(mapData);
                    // Translate the map number into its position inside the map file
                    if (index >= 56 && index != 0x90) {
                        index = index + 23 - 56;
                    } else {
                        switch (index) {
                            case 1: {
                                index = 1;
                                break;
                            }
                            case 2:
                            case 29:
                            case 47: {
                                index = 10;
                                break;
                            }
                            case 3:
                            case 30:
                            case 46: {
                                index = 12;
                                break;
                            }
                            case 4:
                            case 53: {
                                index = 14;
                                break;
                            }
                            case 5: {
                                index = 15;
                                break;
                            }
                            case 6:
                            case 31:
                            case 48:
                            case 54: {
                                index = 16;
                                break;
                            }
                            case 7: {
                                index = 2;
                                break;
                            }
                            case 8: {
                                index = 111;
                                break;
                            }
                            case 9: {
                                index = 112;
                                break;
                            }
                            case 10: {
                                index = 113;
                                break;
                            }
                            case 11: {
                                index = 114;
                                break;
                            }
                            case 12: {
                                index = 115;
                                break;
                            }
                            case 13: {
                                index = 3;
                                break;
                            }
                            case 14:
                            case 23:
                            case 34:
                            case 41:
                            case 52: {
                                index = 11;
                                break;
                            }
                            case 15:
                            case 22:
                            case 35:
                            case 40:
                            case 51: {
                                index = 13;
                                break;
                            }
                            case 17:
                            case 36:
                            case 42: {
                                index = 18;
                                break;
                            }
                            case 18:
                            case 25:
                            case 37:
                            case 43: {
                                index = 19;
                                break;
                            }
                            case 19:
                            case 26:
                            case 44: {
                                index = 20;
                                break;
                            }
                            case 20:
                            case 27: {
                                index = 21;
                                break;
                            }
                            case 21: {
                                index = 4;
                                break;
                            }
                            case 28: {
                                index = 5;
                                break;
                            }
                            case 32:
                            case 55: {
                                index = 17;
                                break;
                            }
                            case 33: {
                                index = 6;
                                break;
                            }
                            case 38: {
                                index = 7;
                                break;
                            }
                            case 45: {
                                index = 8;
                                break;
                            }
                            case 49:
                            case 144: {
                                index = 22;
                                break;
                            }
                            case 50: {
                                index = 9;
                                break;
                            }
                        }
                    }
                    int indexx = 0;
                    // Each map is a 5-byte header followed by width * height two-byte cells, so
                    // skipping a map advances 5 + w*h*2 bytes. For example, a 3x2 map takes 17
                    // bytes. Reaching position p skips p - 1 maps. The header fields written while
                    // skipping are overwritten by the chosen map's header below.
                    while (index > 1) {
                        this.mapWidth = (short) (mapData[indexx] & 0xFF);
                        this.mapHeight = (short) (mapData[indexx + 1] & 0xFF);
                        this.defaultTile = (short) (mapData[indexx + 2] & 0xFF);
                        this.cursorRow = (short) (mapData[indexx + 3] & 0xFF);
                        this.mapExtra = (short) (mapData[indexx + 4] & 0xFF);
                        indexx += 5 + this.mapWidth * this.mapHeight * 2;
                        --index;
                    }
                    int heightPos = indexx + 1;
                    this.mapWidth = (short) (mapData[indexx] & 0xFF);
                    final int tilePos = heightPos + 1;
                    this.mapHeight = (short) (mapData[heightPos] & 0xFF);
                    final int cursorPos = tilePos + 1;
                    this.defaultTile = (short) (mapData[tilePos] & 0xFF);
                    final int extraPos = cursorPos + 1;
                    this.cursorRow = (short) (mapData[cursorPos] & 0xFF);
                    int cellPos = extraPos + 1;
                    this.mapExtra = (short) (mapData[extraPos] & 0xFF);
                    // Both slots are reset to -1 on every map load.
                    this.accessorySlot = (this.equipSlot = -1);
                    // tileMap has two more rows than mapHeight. The loop below fills only
                    // mapHeight rows, so the last two rows stay zero.
                    this.tileMap = new short[this.mapWidth * (this.mapHeight + 2)];
                    for (int row = 0; row < this.mapHeight; ++row) {
                        for (int col = 0; col < this.mapWidth; ++col) {
                            // Cells are 16-bit big-endian, stored row-major with stride mapWidth.
                            this.tileMap[this.mapWidth * row + col] = (short) ((mapData[cellPos] & 0xFF) << 8 | (mapData[cellPos + 1] & 0xFF));
                            cellPos += 2;
                        }
                    }
                    // A map narrower than halfWidth is centred, with each tile 16 pixels wide. For
                    // example, halfWidth 240 and a 10-tile map give 160 pixels, so offsetX2 = 40.
                    // Otherwise the offset is 0.
                    if (this.mapWidth * 16 < this.halfWidth) {
                        this.offsetX2 = (this.halfWidth - this.mapWidth * 16) / 2;
                    } else {
                        this.offsetX2 = 0;
                    }
                    if (this.mapHeight * 16 < this.halfHeight) {
                        this.offsetY2 = (this.halfHeight - this.mapHeight * 16) / 2;
                        // Breaks here so the centred offsetY2 is kept. The line after this block
                        // runs only when the map is at least halfHeight tall.
                        break;
                    }
                    this.offsetY2 = 0;
                    break;
                }
                case 2: {
                    final String[] fname = {
                            "BGM00.ogg", "BGM01.ogg", "BGM02.ogg", "BGM03.ogg",
                            "BGM04.ogg", "BGM05.ogg", "BGM06.ogg", "Jin00_a.ogg", "Jin00_b.ogg",
                            "Jin00_c.ogg",
                            "Jin01.ogg", "se00.ogg", "se01.ogg", "se02.ogg", "se03.ogg",
                            "se04.ogg", "se05.ogg", "se06.ogg", "se07.ogg", "se08.ogg",
                            "se09.ogg", "se10.ogg", "se11.ogg", "se12.ogg", "se13.ogg",
                            "se14.ogg", "se15.ogg", "se16.ogg", "se17.ogg",
                            "se18.ogg", "se19.ogg", "se20.ogg", "se21.ogg", "se22.ogg",
                            "se23.ogg", "se24.ogg", "se25.ogg", "se26.ogg", "se27.ogg",
                            "se28.ogg", "se29.ogg", "SE00_b.ogg", "SE00_b.ogg", "SE00_b.ogg",
                            "SE00_b.ogg", "SE01_b.ogg", "SE01_b.ogg", "SE01_b.ogg",
                            "SE01_b.ogg", "SE01_b.ogg", "BGM00_opning.ogg"
                    };
                    // Entries 41 to 49 are skipped, so those itemTable slots are left as they
                    // were. Entries 0 to 10 and entry 50 are built with 0, and entries 11 to 40
                    // with 1.
                    for (int i = 0; i < 51; ++i) {
                        if (i < 41 || i > 49) {
                            if (50 == i) {
                                this.itemTable[i] = new AnimFrame(0, this.getResources().getAssets().openFd(fname[i]));
                            } else {
                                this.itemTable[i] = new AnimFrame((i < 0xB) ? 0 : 1, this.getResources().getAssets().openFd(fname[i]));
                            }
                        }
                    }
                    break;
                }
                case 3: {
                    stream = this.getResources().getAssets().open("text" + this.langSuffix + ".dat");
                    // The payload length is a two-byte little-endian header. Parsing starts 4
                    // bytes into the payload.
                    final int textLength = stream.read() & 0xFF | (stream.read() & 0xFF) << 8;
                    final byte[] textData = new byte[textLength];
                    stream.read(textData);
                    int pos = 4;
                    // Groups 0 to 5 each fill a pair of arrays, texts[2g] and texts[2g+1], with
                    // strings stored alternately. Groups 6 to 11 fill texts[12] to texts[17]. For
                    // example, group 3 fills texts[6] and texts[7] with 175 strings each. Every
                    // group is followed by 4 bytes that are skipped.
                    final short[] counts = {211, 18, 52, 175, 6, 15, 50, 50, 104, 163, 17, 20};
                    for (int group = 0; group < counts.length; ++group) {
                        if (group > 5) {
                            this.itemNames[group + 6] = new String[counts[group]];
                            for (int i = 0; i < counts[group]; ++i) {
                                int start;
                                int length;
                                // Group 6 stores two-byte lengths, the others one-byte lengths
                                if (group == 6) {
                                    length = textData[pos] & 0xFF | (textData[pos + 1] & 0xFF) << 8;
                                    pos += 2;
                                    start = pos;
                                } else {
                                    start = pos + 1;
                                    length = textData[pos] & 0xFF;
                                }
                                this.itemNames[group + 6][i] = new String(textData, start, length);
                                pos = length + start;
                            }
                        } else {
                            this.itemNames[group * 2 + 0] = new String[counts[group]];
                            this.itemNames[group * 2 + 1] = new String[counts[group]];
                            for (int i = 0; i < counts[group]; ++i) {
                                int start = pos + 1;
                                int length = textData[pos] & 0xFF;
                                this.itemNames[group * 2 + 0][i] = new String(textData, start, length);
                                pos = start + length;
                                final int start2 = pos + 1;
                                final int length2 = textData[pos] & 0xFF;
                                this.itemNames[group * 2 + 1][i] = new String(textData, start2, length2);
                                pos = start2 + length2;
                            }
                        }
                        pos += 4;
                    }
                    // The 12 category names follow straight after the last group's 4-byte gap.
                    for (int i = 0; i < 12; ++i) {
                        int start = pos + 1;
                        int length = textData[pos] & 0xFF;
                        this.jobNames[i] = new String(textData, start, length);
                        pos = start + length;
                    }
                    break;
                }
                case 4: {
                    stream = this.getResources().getAssets().open("table.dat");
                    // table.dat is read as back-to-back sections of fixed size, each equal to its
                    // loop count times its entry width. For example, 9706 = 211 * 23 * 2, 2450 =
                    // 175 * 14 and 1688 = 2 * 211 * 4. A size and its loop must change together,
                    // in this order.
                    final byte[] itemBytes = new byte[9706];
                    stream.read(itemBytes);
                    int itemPos = 0;
                    for (int i = 0; i < 211; ++i) {
                        for (int j = 0; j < 23; ++j) {
                            this.itemData[i][j] = (short) ((itemBytes[itemPos] & 0xFF) | (itemBytes[itemPos + 1] & 0xFF) << 8);
                            itemPos += 2;
                        }
                    }
                    final byte[] expBytes = new byte[396];
                    stream.read(expBytes);
                    for (int i = 0; i < 99; ++i) {
                        this.damageValues[i] = ((expBytes[i * 4] & 0xFF) | (expBytes[i * 4 + 1] & 0xFF) << 8
                                | (expBytes[i * 4 + 2] & 0xFF) << 16 | (expBytes[i * 4 + 3] & 0xFF) << 24);
                    }
                    final byte[] classBytes = new byte[396];
                    stream.read(classBytes);
                    int classPos = 0;
                    for (int i = 0; i < 9; ++i) {
                        for (int j = 0; j < 11; ++j) {
                            this.levelTable[i][j] = ((classBytes[classPos] & 0xFF) | (classBytes[classPos + 1] & 0xFF) << 8
                                    | (classBytes[classPos + 2] & 0xFF) << 16 | (classBytes[classPos + 3] & 0xFF) << 24);
                            classPos += 4;
                        }
                    }
                    final byte[] priceBytes = new byte[1688];
                    stream.read(priceBytes);
                    int pricePos = 0;
                    for (int i = 0; i < 2; ++i) {
                        for (int j = 0; j < 211; ++j) {
                            this.baseCounts[i][j] = ((priceBytes[pricePos] & 0xFF) | (priceBytes[pricePos + 1] & 0xFF) << 8
                                    | (priceBytes[pricePos + 2] & 0xFF) << 16 | (priceBytes[pricePos + 3] & 0xFF) << 24);
                            pricePos += 4;
                        }
                    }
                    final byte[] enemyBytes = new byte[2450];
                    stream.read(enemyBytes);
                    int enemyPos = 0;
                    for (int i = 0; i < 175; ++i) {
                        this.baseStats3[i] = (short) ((enemyBytes[enemyPos + 0] & 0xFF) | (enemyBytes[enemyPos + 1] & 0xFF) << 8);
                        this.hitRates[i] = (short) ((enemyBytes[enemyPos + 2] & 0xFF) | (enemyBytes[enemyPos + 3] & 0xFF) << 8);
                        this.basePower[i] = (short) ((enemyBytes[enemyPos + 4] & 0xFF) | (enemyBytes[enemyPos + 5] & 0xFF) << 8);
                        this.costTable2[i] = (short) ((enemyBytes[enemyPos + 6] & 0xFF) | (enemyBytes[enemyPos + 7] & 0xFF) << 8);
                        this.defenseValues[i] = (short) ((enemyBytes[enemyPos + 8] & 0xFF) | (enemyBytes[enemyPos + 9] & 0xFF) << 8);
                        // These fields are stored as 16-bit values, but the byte cast keeps only
                        // the low byte.
                        this.actionKind[i] = (byte) ((enemyBytes[enemyPos + 10] & 0xFF) | (enemyBytes[enemyPos + 11] & 0xFF) << 8);
                        this.costTable3[i] = (byte) ((enemyBytes[enemyPos + 12] & 0xFF) | (enemyBytes[enemyPos + 13] & 0xFF) << 8);
                        enemyPos += 14;
                    }
                    final byte[] charaBytes = new byte[216];
                    stream.read(charaBytes);
                    int charaPos = 0;
                    for (int i = 0; i < 9; ++i) {
                        for (int j = 4; j <= 9; ++j) {
                            // Each character owns a 52-int stride in charaParams. This section
                            // fills only entries 4 to 9 of each stride.
                            this.savedSkillTable[i * 52 + j] = ((charaBytes[charaPos] & 0xFF) | (charaBytes[charaPos + 1] & 0xFF) << 8
                                    | (charaBytes[charaPos + 2] & 0xFF) << 16 | (charaBytes[charaPos + 3] & 0xFF) << 24);
                            charaPos += 4;
                        }
                    }
                    final byte[] jobBytes = new byte[216];
                    stream.read(jobBytes);
                    int jobPos = 0;
                    for (int i = 0; i < 9; ++i) {
                        for (int j = 0; j < 6; ++j) {
                            this.expTable[i * 6 + j] = ((jobBytes[jobPos] & 0xFF) | (jobBytes[jobPos + 1] & 0xFF) << 8
                                    | (jobBytes[jobPos + 2] & 0xFF) << 16 | (jobBytes[jobPos + 3] & 0xFF) << 24);
                            jobPos += 4;
                        }
                    }
                    final byte[] dropBytes = new byte[1400];
                    stream.read(dropBytes);
                    int dropPos = 0;
                    for (int i = 0; i < 350; ++i) {
                        this.frameIndexes[i] = ((dropBytes[dropPos] & 0xFF) | (dropBytes[dropPos + 1] & 0xFF) << 8
                                | (dropBytes[dropPos + 2] & 0xFF) << 16 | (dropBytes[dropPos + 3] & 0xFF) << 24);
                        dropPos += 4;
                    }
                    final byte[] skillFlagBytes = new byte[32];
                    stream.read(skillFlagBytes);
                    int skillFlagPos = 0;
                    for (int i = 0; i < 32; ++i) {
                        this.extraSkillClass[i] = (byte) (skillFlagBytes[skillFlagPos] & 0xFF);
                        ++skillFlagPos;
                    }
                    final byte[] spellCostBytes = new byte[35];
                    stream.read(spellCostBytes);
                    int spellCostPos = 0;
                    for (int i = 0; i < 35; ++i) {
                        this.savedPartyData[i] = (byte) (spellCostBytes[spellCostPos] & 0xFF);
                        ++spellCostPos;
                    }
                    final byte[] shopFlagBytes = new byte[44];
                    stream.read(shopFlagBytes);
                    int shopFlagPos = 0;
                    for (int i = 0; i < 44; ++i) {
                        this.positionTable[i] = (byte) (shopFlagBytes[shopFlagPos] & 0xFF);
                        ++shopFlagPos;
                    }
                    final byte[] eventBytes = new byte[2772];
                    stream.read(eventBytes);
                    int eventPos = 0;
                    for (int i = 0; i < 693; ++i) {
                        this.savedMonsterTable[i] = ((eventBytes[eventPos] & 0xFF) | (eventBytes[eventPos + 1] & 0xFF) << 8
                                | (eventBytes[eventPos + 2] & 0xFF) << 16 | (eventBytes[eventPos + 3] & 0xFF) << 24);
                        eventPos += 4;
                    }
                    break;
                }
                case 5: {
                    stream = this.getResources().getAssets().open("script0.dat");
                    stream.skip(4L);
                    // The 4 header bytes are skipped, and then one byte gives the rect count. Rect
                    // rows are indexed by the id byte read from the file, so every id must be
                    // below rectCount.
                    final int rectCount = stream.read() & 0xFF;
                    this.bodyRects = new short[rectCount][4];
                    this.partyStats = new short[rectCount][4];
                    byte[] array = null;
                    for (int entry = 0; entry < rectCount; ++entry) {
                        final int id = stream.read() & 0xFF;
                        array = new byte[4];
                        stream.read(array);
                        for (int i = 0; i < 4; ++i) {
                            // The bytes are signed, so stored values range from -128 to 127. After
                            // scaling by 16 they run from -2048 to 2032.
                            this.bodyRects[id][i] = (short) (array[i] * 16);
                        }
                        stream.read(array);
                        for (int i = 0; i < 4; ++i) {
                            this.partyStats[id][i] = (short) (array[i] * 16);
                        }
                    }
                    for (int layer = 0; layer <= 2; ++layer) {
                        // The 4-byte buffer left from the rect loop is reused. It is null when
                        // rectCount is 0. The header gives a byte length, and each index entry is
                        // 4 bytes, so the length divided by 4 gives the entry count.
                        stream.read(array);
                        final int indexCount = ((array[0] & 0xFF) | (array[1] & 0xFF) << 8
                                | (array[2] & 0xFF) << 16 | (array[3] & 0xFF) << 24) / 4;
                        this.mapIndexes[layer] = new int[indexCount];
                        for (int i = 0; i < indexCount; ++i) {
                            stream.read(array);
                            // Each entry is a key byte followed by a 24-bit little-endian value,
                            // stored at the slot named by the key. Keys must be below indexCount.
                            this.mapIndexes[layer][array[0] & 0xFF] = ((array[1] & 0xFF) | (array[2] & 0xFF) << 8
                                    | (array[3] & 0xFF) << 16);
                        }
                        stream.read(array);
                        final int layerLength = (array[0] & 0xFF) | (array[1] & 0xFF) << 8
                                | (array[2] & 0xFF) << 16 | (array[3] & 0xFF) << 24;
                        this.mapLayers[layer] = new byte[layerLength];
                        stream.read(this.mapLayers[layer]);
                    }
                    break;
                }
                case 7: {
                    switch (type) {
                        case 16: {
                            // Each UI image is loaded only while its slot is null, so repeat calls
                            // keep the first image.
                            if (this.images2[16] == null) {
                                this.images2[16] = this.loadImage("UI_windou.png");
                                break;
                            }
                            break;
                        }
                        case 17: {
                            if (this.images2[17] == null) {
                                this.images2[17] = this.loadImage("UI_all" + this.langSuffix + ".png");
                                break;
                            }
                            break;
                        }
                        case 18: {
                            if (this.images2[18] == null) {
                                this.images2[18] = this.loadImage("UI_menu.png");
                                break;
                            }
                            break;
                        }
                        case 19: {
                            if (this.images2[19] == null) {
                                this.images2[19] = this.loadImage("UI_battle.png");
                                break;
                            }
                            break;
                        }
                        case 23: {
                            if (this.images2[23] == null) {
                                this.images2[23] = this.loadImage("UI_STATUS.png");
                                break;
                            }
                            break;
                        }
                        case 24: {
                            if (this.images2[24] == null) {
                                this.images2[24] = this.loadImage("UI_menu_window.png");
                                break;
                            }
                            break;
                        }
                        case 25: {
                            if (this.images2[25] == null) {
                                this.images2[25] = this.loadImage("UI_menu_bar.png");
                                break;
                            }
                            break;
                        }
                        case 26: {
                            if (this.images2[26] == null) {
                                this.images2[26] = this.loadImage("UI_windoupurple.png");
                                break;
                            }
                            break;
                        }
                        case 27: {
                            if (this.images2[27] == null) {
                                this.images2[27] = this.loadImage("MagicIcon_off.png");
                                break;
                            }
                            break;
                        }
                        case 28: {
                            if (this.images2[28] == null) {
                                this.images2[28] = this.loadImage("MagicIcon_on.png");
                                break;
                            }
                            break;
                        }
                        case 29: {
                            if (this.images2[29] == null) {
                                this.images2[29] = this.loadImage("msgWindow.png");
                                break;
                            }
                            break;
                        }
                        case 30: {
                            if (this.images2[30] == null) {
                                this.images2[30] = this.loadImage("commandIconOff.png");
                                break;
                            }
                            break;
                        }
                        case 31: {
                            if (this.images2[31] == null) {
                                this.images2[31] = this.loadImage("commandIconOn.png");
                                break;
                            }
                            break;
                        }
                        case 32: {
                            if (this.images2[32] == null) {
                                this.images2[32] = this.loadImage("itemDraw" + this.langSuffix + ".png");
                                break;
                            }
                            break;
                        }
                        case 33: {
                            if (this.images2[33] == null) {
                                this.images2[33] = this.loadImage("battleStr" + this.langSuffix + ".png");
                                break;
                            }
                            break;
                        }
                        case 34: {
                            if (this.images2[34] == null) {
                                this.images2[34] = this.loadImage("MenuMsgBar.png");
                                break;
                            }
                            break;
                        }
                        case 35: {
                            if (this.images2[35] == null) {
                                this.images2[35] = this.loadImage("skillIconsmall.png");
                                break;
                            }
                            break;
                        }
                        case 36: {
                            if (this.images2[36] == null) {
                                this.images2[36] = this.loadImage("scroll.png");
                                break;
                            }
                            break;
                        }
                        case 37: {
                            if (this.images2[37] == null) {
                                this.images2[37] = this.loadImage("ImagePanel.png");
                                break;
                            }
                            break;
                        }
                        case 38: {
                            if (this.images2[38] == null) {
                                this.images2[38] = this.loadImage("battleIcon.png");
                                break;
                            }
                            break;
                        }
                        case 39: {
                            if (this.images2[39] == null) {
                                this.images2[39] = this.loadImage("battleAction.png");
                                break;
                            }
                            break;
                        }
                        case 40: {
                            if (this.images2[40] == null) {
                                this.images2[40] = this.loadImage("RuinTrun.png");
                                break;
                            }
                            break;
                        }
                        case 41: {
                            if (this.images2[41] == null) {
                                this.images2[41] = this.loadImage("BattleAn.png");
                                break;
                            }
                            break;
                        }
                        case 42: {
                            if (this.images2[42] == null) {
                                this.images2[42] = this.loadImage("ItemIcon.png");
                                break;
                            }
                            break;
                        }
                        case 43: {
                            if (this.images2[43] == null) {
                                this.images2[43] = this.loadImage("mainMenuFace.png");
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 8: {
                    final Sprite2 logo = Sprite2.fromStream(this.getResources().getAssets().open("logo.png"));
                    // The logo is scaled to a 320x133 base times scale percent, using integer
                    // division. For example, scale 150 gives 480x199. The unscaled source is
                    // disposed once the scaled copy exists.
                    this.images2[14] = Sprite2.scaled(logo, 320 * this.scale / 100, 133 * this.scale / 100);
                    logo.dispose();
                    break;
                }
                case 9: {
                    stream = this.getResources().getAssets().open("help_text" + this.langSuffix + ".dat");
                    final int texxxxx = stream.read() & 0xFF | (stream.read() & 0xFF) << 8;
                    final byte[] helpData = new byte[texxxxx];
                    stream.read(helpData);
                    int pos = 4;
                    for (int group = 0; group < 33; ++group) {
                        // Group sizes come from helpCounts, which is filled only by slot 10. Slot
                        // 10 therefore has to load before this slot, or the groups are built from
                        // whatever helpCounts held.
                        this.helpTexts[group] = new String[this.helpCounts[group]];
                        for (int i = 0; i < this.helpCounts[group]; ++i) {
                            final int start = pos + 1;
                            final int length = helpData[pos] & 0xFF;
                            this.helpTexts[group][i] = new String(helpData, start, length);
                            pos = start + length;
                        }
                        pos += 4;
                    }
                    break;
                }
                case 10: {
                    stream = this.getResources().getAssets().open("ex_table.dat");
                    // ex_table is parsed strictly in order. Each loop's count and entry width
                    // decide where the next table starts, so tables cannot be reordered or resized
                    // on their own.
                    final int textttttt = stream.read() & 0xFF | (stream.read() & 0xFF) << 8;
                    final byte[] exData = new byte[textttttt];
                    stream.read(exData);
                    int pos = 0;
                    for (int i = 0; i < 8; ++i) {
                        this.statBytesA[i] = (byte) (exData[pos] & 0xFF);
                        ++pos;
                    }
                    for (int i = 0; i < 6; ++i) {
                        this.skillStart[i] = (byte) (exData[pos] & 0xFF);
                        ++pos;
                    }
                    for (int i = 0; i < 6; ++i) {
                        this.skillCount[i] = (byte) (exData[pos] & 0xFF);
                        ++pos;
                    }
                    for (int i = 0; i < 15; ++i) {
                        this.frameOffsets[i] = (byte) (exData[pos] & 0xFF);
                        ++pos;
                    }
                    for (int i = 0; i < 2; ++i) {
                        for (int j = 0; j < 10; ++j) {
                            this.digitRows[i][j] = (byte) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                            ++pos;
                        }
                    }
                    for (int i = 0; i < 5; ++i) {
                        for (int j = 0; j < 8; ++j) {
                            this.baseStats4[i][j] = (byte) (exData[pos + 0] & 0xFF);
                            ++pos;
                        }
                    }
                    for (int i = 0; i < 5; ++i) {
                        for (int j = 0; j < 8; ++j) {
                            this.growthRates[i][j] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                            ++pos;
                            ++pos;
                        }
                    }
                    for (int i = 0; i < 6; ++i) {
                        for (int j = 0; j < 8; ++j) {
                            this.tableM[i][j] = (byte) (exData[pos + 0] & 0xFF);
                            ++pos;
                        }
                    }
                    for (int i = 0; i < 6; ++i) {
                        for (int j = 0; j < 8; ++j) {
                            this.tableN[i][j] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                            ++pos;
                            ++pos;
                        }
                    }
                    for (int i = 0; i < 4; ++i) {
                        this.extraFlags2[i] = (byte) (exData[pos] & 0xFF);
                        ++pos;
                    }
                    for (int i = 0; i < 3; ++i) {
                        for (int j = 0; j < 6; ++j) {
                            this.itemSlots[i][j] = (byte) (exData[pos] & 0xFF);
                            ++pos;
                        }
                    }
                    for (int i = 0; i < 3; ++i) {
                        for (int j = 0; j < 6; ++j) {
                            this.itemOffsets[i][j] = (byte) (exData[pos] & 0xFF);
                            ++pos;
                        }
                    }
                    for (int i = 0; i < 33; ++i) {
                        this.helpCounts[i] = (byte) (exData[pos] & 0xFF);
                        ++pos;
                    }
                    for (int i = 0; i < 9; ++i) {
                        for (int j = 0; j < 10; ++j) {
                            this.frameIndex[i][j] = (byte) (exData[pos] & 0xFF);
                            ++pos;
                        }
                    }
                    for (int i = 0; i < 25; ++i) {
                        this.itemTable3[i] = (byte) (exData[pos + 0] & 0xFF);
                        this.tableZ2[i] = (byte) (exData[pos + 1] & 0xFF);
                        ++pos;
                        ++pos;
                    }
                    for (int i = 0; i < 3; ++i) {
                        this.dataShortsB[i * 5 + 0] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                        this.dataShortsB[i * 5 + 1] = (short) ((exData[pos + 2] & 0xFF) | (exData[pos + 3] & 0xFF) << 8);
                        this.dataShortsB[i * 5 + 2] = (short) ((exData[pos + 4] & 0xFF) | (exData[pos + 5] & 0xFF) << 8);
                        this.dataShortsB[i * 5 + 3] = (short) ((exData[pos + 6] & 0xFF) | (exData[pos + 7] & 0xFF) << 8);
                        this.dataShortsB[i * 5 + 4] = (short) ((exData[pos + 8] & 0xFF) | (exData[pos + 9] & 0xFF) << 8);
                        pos += 10;
                    }
                    for (int i = 0; i < 10; ++i) {
                        for (int j = 0; j < 2; ++j) {
                            this.tableO[i][j] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                            ++pos;
                            ++pos;
                        }
                    }
                    for (int i = 0; i < 18; ++i) {
                        for (int j = 0; j < 2; ++j) {
                            this.cellPositions[i][j] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                            // Positions are stored halved in the file and doubled on load. For
                            // example, a stored 40 becomes 80.
                            this.cellPositions[i][j] *= 2;
                            ++pos;
                            ++pos;
                        }
                    }
                    for (int i = 0; i < 15; ++i) {
                        this.effectValues[i] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                        ++pos;
                        ++pos;
                    }
                    for (int i = 0; i < 4; ++i) {
                        for (int j = 0; j < 2; ++j) {
                            this.layoutOffsets[i][j] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                            ++pos;
                            ++pos;
                        }
                    }
                    // These two x offsets from the file are replaced, but their bytes were still
                    // consumed above so that pos stays aligned. For example, screenWidth 480 gives
                    // 376.
                    this.layoutOffsets[0][0] = (short) (this.screenWidth - 8 - 96);
                    this.layoutOffsets[1][0] = 8;
                    for (int i = 0; i < 4; ++i) {
                        for (int j = 0; j < 2; ++j) {
                            // The values are cast to short before being stored in the int arrays,
                            // so each one is a sign-extended 16-bit value from -32768 to 32767.
                            this.hitOffsetsA[i][j] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                            ++pos;
                            ++pos;
                        }
                    }
                    for (int i = 0; i < 4; ++i) {
                        for (int j = 0; j < 2; ++j) {
                            this.hitOffsetsB[i][j] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                            ++pos;
                            ++pos;
                        }
                    }
                    for (int i = 0; i < 8; ++i) {
                        this.passableMin[i] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                        ++pos;
                        ++pos;
                    }
                    for (int i = 0; i < 8; ++i) {
                        this.animBase[i] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                        ++pos;
                        ++pos;
                    }
                    for (int i = 0; i < 8; ++i) {
                        this.animLimit[i] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                        ++pos;
                        ++pos;
                    }
                    for (int i = 0; i < 18; ++i) {
                        for (int j = 0; j < 30; ++j) {
                            this.animGrid[i][j] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                            ++pos;
                            ++pos;
                        }
                    }
                    for (int i = 0; i < 20; ++i) {
                        for (int j = 0; j < 5; ++j) {
                            this.encounterZones[i][j] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                            ++pos;
                            ++pos;
                        }
                    }
                    for (int i = 0; i < 28; ++i) {
                        this.iconIds[i] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                        ++pos;
                        ++pos;
                    }
                    for (int i = 0; i < 270; ++i) {
                        for (int j = 0; j < 6; ++j) {
                            this.enemyTable[i][j] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                            ++pos;
                            ++pos;
                        }
                    }
                    for (int i = 0; i < 6; ++i) {
                        this.tableI[i] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                        ++pos;
                        ++pos;
                    }
                    for (int i = 0; i < 175; ++i) {
                        this.actionEnabled[i] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                        ++pos;
                        ++pos;
                    }
                    for (int i = 0; i < 25; ++i) {
                        for (int j = 0; j < 4; ++j) {
                            this.tableW[i][j] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                            ++pos;
                            ++pos;
                        }
                    }
                    for (int i = 0; i < 2; ++i) {
                        for (int j = 0; j < 9; ++j) {
                            this.bonusTable[i][j] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                            ++pos;
                            ++pos;
                        }
                    }
                    for (int i = 0; i < 3; ++i) {
                        for (int j = 0; j < 4; ++j) {
                            this.tableU[i][j] = ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8
                                    | (exData[pos + 2] & 0xFF) << 16 | (exData[pos + 3] & 0xFF) << 24);
                            ++pos;
                            ++pos;
                            ++pos;
                            ++pos;
                        }
                    }
                    for (int i = 0; i < 18; ++i) {
                        this.colorTable[i] = ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8
                                | (exData[pos + 2] & 0xFF) << 16 | (exData[pos + 3] & 0xFF) << 24);
                        ++pos;
                        ++pos;
                        ++pos;
                        ++pos;
                    }
                    for (int i = 0; i < 15; ++i) {
                        this.tableY[i] = ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8
                                | (exData[pos + 2] & 0xFF) << 16 | (exData[pos + 3] & 0xFF) << 24);
                        ++pos;
                        ++pos;
                        ++pos;
                        ++pos;
                    }
                    for (int i = 0; i < 66; ++i) {
                        this.tableIF[i] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                        ++pos;
                        ++pos;
                    }
                    for (int i = 0; i < 66; ++i) {
                        this.levelTable2[i] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                        ++pos;
                        ++pos;
                    }
                    for (int i = 0; i < 32; ++i) {
                        this.tableIH[i] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                        ++pos;
                        ++pos;
                    }
                    for (int i = 0; i < 32; ++i) {
                        this.extraSkillLevels[i] = (short) ((exData[pos + 0] & 0xFF) | (exData[pos + 1] & 0xFF) << 8);
                        ++pos;
                        ++pos;
                    }
                    break;
                }
                case 20: {
                    stream = this.getResources().getAssets().open("text_add" + this.langSuffix + ".dat");
                    final int textttttt = stream.read() & 0xFF | (stream.read() & 0xFF) << 8;
                    final byte[] btext = new byte[textttttt];
                    stream.read(btext);
                    int pos = 4;
                    for (int i = 0; i < 270; ++i) {
                        // Every string in this file has a two-byte little-endian length.
                        final int length = (btext[pos] & 0xFF) | (btext[pos + 1] & 0xFF) << 8;
                        ++pos;
                        ++pos;
                        this.strings[i] = new String(btext, pos, length);
                        pos += length;
                    }
                    break;
                }
                case 11: {
                    stream = this.getResources().getAssets().open("ex_text" + this.langSuffix + ".dat");
                    final int btext = stream.read() & 0xFF | (stream.read() & 0xFF) << 8;
                    final byte[] btext2 = new byte[btext];
                    stream.read(btext2);
                    int pos = 4;
                    for (int i = 0; i < 5; ++i) {
                        int start = pos + 1;
                        int length = btext2[pos] & 0xFF;
                        this.unitNames2[i] = new String(btext2, start, length);
                        // defaultLabels starts with the same String objects as unitNames2.
                        this.defaultLabels[i] = this.unitNames2[i];
                        pos = start + length;
                    }
                    pos += 4;
                    for (int i = 0; i < 16; ++i) {
                        int start = pos + 1;
                        int length = btext2[pos] & 0xFF;
                        this.exTexts2[i] = new String(btext2, start, length);
                        pos = start + length;
                    }
                    pos += 4;
                    for (int i = 0; i < 27; ++i) {
                        int start = pos + 1;
                        int length = btext2[pos] & 0xFF;
                        this.exTexts3[i] = new String(btext2, start, length);
                        pos = start + length;
                    }
                    pos += 4;
                    for (int i = 0; i < 18; ++i) {
                        int start = pos + 1;
                        int length = btext2[pos] & 0xFF;
                        this.exTexts4[i] = new String(btext2, start, length);
                        pos = start + length;
                    }
                    pos += 4;
                    for (int i = 0; i < 4; ++i) {
                        int start = pos + 1;
                        int length = btext2[pos] & 0xFF;
                        this.exTexts5[i] = new String(btext2, start, length);
                        pos = start + length;
                    }
                    pos += 4;
                    for (int i = 0; i < 13; ++i) {
                        int start = pos + 1;
                        int length = btext2[pos] & 0xFF;
                        this.exTexts6[i] = new String(btext2, start, length);
                        pos = start + length;
                    }
                    pos += 4;
                    for (int i = 0; i < 24; ++i) {
                        int start = pos + 1;
                        int length = btext2[pos] & 0xFF;
                        // imageNames is filled only here. Slot 0 builds its .img file name from
                        // imageNames[type], so this slot has to load before slot 0. Only types 0
                        // to 23 have names.
                        this.imageNames[i] = new String(btext2, start, length);
                        pos = start + length;
                    }
                    pos += 4;
                    for (int i = 0; i < 3; ++i) {
                        int start = pos + 1;
                        int length = btext2[pos] & 0xFF;
                        this.exTexts7[i] = new String(btext2, start, length);
                        pos = start + length;
                    }
                    pos += 4;
                    // The number of partyTexts rows depends on hasNameSet(): 15 rows when it
                    // returns 0, otherwise 17, with five strings per row. This also moves where
                    // every later section starts.
                    for (int i = 0; i < ((this.hasNameSet() == 0) ? 15 : 17); ++i) {
                        for (int j = 0; j < 5; ++j) {
                            int start = pos + 1;
                            int length = btext2[pos] & 0xFF;
                            this.exTextGrid[i][j] = new String(btext2, start, length);
                            pos = start + length;
                        }
                    }
                    pos += 4;
                    for (int i = 0; i < 13; ++i) {
                        int start = pos + 1;
                        int length = btext2[pos] & 0xFF;
                        this.charNames[i] = new String(btext2, start, length);
                        pos = start + length;
                    }
                    // systemHints follow systemLabels directly, with no 4-byte gap between them.
                    for (int i = 0; i < 13; ++i) {
                        int start = pos + 1;
                        int length = btext2[pos] & 0xFF;
                        this.commandLabels[i] = new String(btext2, start, length);
                        pos = start + length;
                    }
                    pos += 4;
                    for (int i = 0; i < 6; ++i) {
                        int start = pos + 1;
                        int length = btext2[pos] & 0xFF;
                        this.exTexts10[i] = new String(btext2, start, length);
                        pos = start + length;
                    }
                    pos += 4;
                    for (int i = 0; i < 12; ++i) {
                        int start = pos + 1;
                        int length = btext2[pos] & 0xFF;
                        this.classNames[i] = new String(btext2, start, length);
                        pos = start + length;
                    }
                    pos += 4;
                    for (int i = 0; i < 19; ++i) {
                        int start = pos + 1;
                        int length = btext2[pos] & 0xFF;
                        this.lineTexts[i] = new String(btext2, start, length);
                        pos = start + length;
                    }
                    pos += 4;
                    for (int i = 0; i < 9; ++i) {
                        int start = pos + 1;
                        int length = btext2[pos] & 0xFF;
                        this.defaultNames[i] = new String(btext2, start, length);
                        pos = start + length;
                    }
                    pos += 4;
                    for (int i = 0; i < 43; ++i) {
                        int start = pos + 1;
                        int length = btext2[pos] & 0xFF;
                        this.lines2[i] = new String(btext2, start, length);
                        pos = start + length;
                    }
                    pos += 4;
                    for (int i = 0; i < 6; ++i) {
                        int start = pos + 1;
                        int length = btext2[pos] & 0xFF;
                        this.abilityNames[i] = new String(btext2, start, length);
                        pos = start + length;
                    }
                    break;
                }
                case 12: {
                    if (index <= 6) {
                        stream = this.getResources().getAssets().open("P_Chara" + index + ".img");
                    } else if (index == 19) {
                        this.sprites[0] = Sprite2.fromStream(this.getResources().getAssets().open("savechara.png"));
                        // Returns straight out of the method. This skips the stream close below
                        // and the loading flag at the end.
                        return;
                    }
                    // The P_Chara files use a two-byte length header, where the slot 0 and slot 19
                    // .img files use four bytes.
                    final int iconsssss = stream.read() & 0xFF | (stream.read() & 0xFF) << 8;
                    final byte[] imageData = new byte[iconsssss];
                    stream.read(imageData);
                    if (index <= 6) {
                        this.sprites[index] = Sprite2.fromBytes(imageData, 0, iconsssss);
                        break;
                    }
                    this.sprites[index] = this.loadScaledImage(imageData, 0, iconsssss);
                    break;
                }
                case 13: {
                    this.effects[index] = this.loadImage("p_fase" + type + ".png");
                    break;
                }
                case 14: {
                    this.effects[index] = this.loadImage("w_fase" + type + ".png");
                    break;
                }
                case 15: {
                    // Types 0 to 4 are used unchanged. Types 5 to 22 are remapped, so 5 and 16
                    // both give 6. Anything above 22 maps to -1, and nothing is loaded.
                    int face = type;
                    if (face >= 5) {
                        switch (face) {
                            case 5:
                            case 16: {
                                face = 6;
                                break;
                            }
                            case 6:
                            case 17: {
                                face = 10;
                                break;
                            }
                            case 7:
                            case 18: {
                                face = 7;
                                break;
                            }
                            case 8:
                            case 19: {
                                face = 11;
                                break;
                            }
                            case 9:
                            case 20: {
                                face = 5;
                                break;
                            }
                            case 10:
                            case 21: {
                                face = 9;
                                break;
                            }
                            case 11:
                            case 22: {
                                face = 8;
                                break;
                            }
                            case 12: {
                                face = 1;
                                break;
                            }
                            case 13: {
                                face = 2;
                                break;
                            }
                            case 14: {
                                face = 3;
                                break;
                            }
                            case 15: {
                                face = 4;
                                break;
                            }
                            default: {
                                face = -1;
                                break;
                            }
                        }
                    }
                    // hasHint and messageCursor change only when a face image is actually loaded.
                    if (face >= 0) {
                        this.images2[index] = this.loadImage("w_fase" + face + ".png");
                        this.hasHint = true;
                        this.messageCursor = (byte) face;
                        break;
                    }
                    break;
                }
                case 16: {
                    // Every world map image goes into the same slot, 22, replacing the previous
                    // one.
                    this.images2[22] = this.loadImage("m_w_map" + index + ".png");
                    break;
                }
                case 18: {
                    // cw_bg is loaded only once. Later calls keep the existing image.
                    if (this.cwBackground == null) {
                        this.cwBackground = this.loadImage("cw_bg.png");
                        break;
                    }
                    break;
                }
                case 19: {
                    this.onMessage("NPC_Chara" + index + ".img");
                    stream = this.getResources().getAssets().open("NPC_Chara" + index + ".img");
                    final int iconsssss = (stream.read() & 0xFF) | (stream.read() & 0xFF) << 8 | (stream.read() & 0xFF) << 16 | (stream.read() & 0xFF) << 24;
                    final byte[] imageData = new byte[iconsssss];
                    stream.read(imageData);
                    this.iconImages[index] = this.parseImage(imageData, 0, iconsssss);
                    break;
                }
                case 17: {
                    stream = this.getResources().getAssets().open("script_msg" + this.langSuffix + ".dat");
                    int total = 0;
                    for (int i = 0; i < 4; ++i) {
                        // Builds a four-byte little-endian length by shifting byte i by i * 8
                        // bits.
                        total |= (stream.read() & 0xFF) << (i << 3);
                    }
                    final byte[] msgData = new byte[total];
                    stream.read(msgData);
                    int pos = 4;
                    // There are exactly 3214 messages, each with a two-byte little-endian length,
                    // starting 4 bytes into the payload.
                    for (int i = 0; i < 3214; ++i) {
                        final int length = (msgData[pos] & 0xFF) | (msgData[pos + 1] & 0xFF) << 8;
                        pos += 2;
                        this.scriptMessages[i] = new String(msgData, pos, length);
                        pos += length;
                    }
                    break;
                }
            }
            // The close is reached only when the slot finished without throwing or returning
            // early.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ex) {}
            }
        } catch (Exception e) {}
        // Set after every slot, including one that threw. Only the early return in slot 12 skips
        // it.
        this.loading = true;
    }

}
