package syronor.magitec.deaddragon;
import android.graphics.Point;

import java.io.InputStream;

import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

/**
 * The battle panel. It keeps the loaded battle map, the enemy table and names, character sprites
 * and icons, and the flags that decide which screen regions get redrawn.
 */
class BattleScreen extends BasePanel implements Runnable {

    int[][] charData;
    String[] itemNames2;
    short[][] mapData;
    Sprite2[] sprites;
    Sprite2[] icons;
    Point cursorPoint = new Point();
    /**
     * 4095 sets bits 0 to 11, so every region that is gated by one of those flags draws on the
     * first pass.
     */
    short dirtyFlags = (short) 4095;
    String langSuffix;
    Thread thread;
    int screenWidth;
    boolean paused;

    boolean running;
    String[] strings;
    boolean dirty;
    boolean dirty2;

    /**
     * Loads one kind of battle data: dataType 1 is a battle map, 7 the enemy table with names, 9 a
     * battle character image and 16 the effect data for one id. Any other dataType loads nothing.
     * Every exception is caught and dropped, so a failed load leaves the target field partly
     * filled or unchanged, and the caller gets no signal.
     */
    void loadData(int dataType, int id, int stage) {

        boolean childStageLoaded = false;
        try {
            InputStream is = null;
            switch (dataType) {
                case 1: {
                    is = getResources().getAssets().open("btmap.dat");
                    // A map is 15 rows of 27 cells with 2 bytes per cell: 15 * 27 * 2 = 810, which
                    // matches the buffer size below.
                    mapData = new short[15][27];
                    byte[] buffer = new byte[810];
                    // skip the maps before the requested one
                    int m = id;
                    // Each map takes 810 bytes, so map id starts at byte id * 810; for example, id
                    // 3 starts at 2430. The offset only holds if every read returns a full 810
                    // bytes.
                    while (m > 0) {
                        is.read(buffer);
                        m--;
                    }
                    is.read(buffer);
                    int bufferIndex = 0;
                    for (int n = 0; n < 15; n++) {
                        for (int n2 = 0; n2 < 27; n2++) {
                            // Cells are big-endian. The bytes 0x01 0x2C give 300. Values of 0x8000
                            // and above turn negative in the short cast. Cell (r, c) starts at
                            // byte 2 * (r * 27 + c), so row 1, column 0 is at byte 54.
                            this.mapData[n][n2] = (short) (((buffer[bufferIndex] & 255) << 8) | ((buffer[bufferIndex + 1] & 255)));
                            bufferIndex += 2;
                        }
                    }
                    break;
                }
                case 7: {
                    is = getResources().getAssets().open("ene_par_name" + langSuffix + ".dat");
                    // This holds 151 entries of 42 ints each, and every entry gets a name in
                    // itemNames2 at the same index.
                    charData = new int[151][42];
                    // The payload length is a 16-bit little-endian value, so the payload can be at
                    // most 65535 bytes. It must hold the 151 * 42 * 4 = 25368 bytes of the table,
                    // the 4 skipped bytes and every name. If it is shorter, the indexing below
                    // throws and the load is dropped silently.
                    int n3 = (is.read() & 255) | ((is.read() & 255) << 8);
                    byte[] array2 = new byte[n3];
                    is.read(array2);
                    int n5 = 0;
                    for (int n6 = 0; n6 < 151; n6++) {
                        for (int n7 = 0; n7 < 42; n7++) {
                            // Table entries are 32-bit little-endian. The bytes 0x10 0x27 0x00
                            // 0x00 give 10000, and a top byte of 0x80 or higher gives a negative
                            // int.
                            charData[n6][n7] = (array2[n5] & 255) | ((array2[n5 + 1] & 255) << 8) | ((array2[n5 + 2] & 255) << 16) | ((array2[n5 + 3] & 255) << 24);
                            n5 += 4;
                        }
                    }
                    // Four bytes sit between the integer table and the name list and are skipped.
                    // So the first name length is at payload offset 25368 + 4 = 25372.
                    n5 += 4;
                    itemNames2 = new String[151];
                    // each name is stored as a one-byte length followed by its bytes
                    for (int i = 0; i < 151; i++) {
                        // The length byte can be anything from 0 to 255. A zero gives an empty
                        // name and moves the offset by only the length byte.
                        int skipChar = array2[n5++] & 255;
                        // The bytes are decoded with the platform default charset, so the file's
                        // text encoding has to match it.
                        itemNames2[i] = new String(array2, n5, skipChar);
                        n5 += skipChar;
                    }
                    break;
                }
                case 9: {
                    // Id 28 is the only one that takes a PNG face image, and it goes into
                    // icons[0]. In that case sprites[28] is not set and no stream is opened.
                    if (id == 28) {
                        onMessage("イメージフェイス");
                        icons[0] = loadImage("battleFace.png");
                    } else {
                        String imageName = "Bat_Chara" + id + ".img";
                        onMessage(imageName);
                        is = getResources().getAssets().open(imageName);
                        // A .img file starts with a 32-bit little-endian byte count, and that many
                        // image bytes follow it.
                        int length =
                                (is.read() & 255) | ((is.read() & 255) << 8) | ((is.read() & 255) << 16) | ((is.read() & 255) << 24);
                        byte[] imageData = new byte[length];
                        is.read(imageData);
                        // The sprite is stored at index id, so sprites must be allocated and
                        // longer than id before this call.
                        sprites[id] = loadScaledImage(imageData, 0, length);
                        onMessage("イメージ読み込み成功したか？ =" + (sprites[id] != null ? true : childStageLoaded));
                    }
                    break;
                }
                case 16: {
                    // Maps an effect id to the effect groups it needs. The second argument picks
                    // the group and the third a variant within it, while the first is always 0.
                    // Some ids load two or three groups, in the order listed. Ids 96, 97 and
                    // anything outside 0 to 174 fall through and load nothing.
                    switch (id) {
                        case 0: {
                            loadEffectData(0, 8, 0);
                            break;
                        }
                        case 1: {
                            loadEffectData(0, 8, 0);
                            break;
                        }
                        case 2: {
                            loadEffectData(0, 9, 0);
                            break;
                        }
                        case 3: {
                            loadEffectData(0, 8, 0);
                            break;
                        }
                        case 4: {
                            loadEffectData(0, 8, 0);
                            break;
                        }
                        case 5: {
                            loadEffectData(0, 8, 0);
                            break;
                        }
                        case 6: {
                            loadEffectData(0, 9, 0);
                            break;
                        }
                        case 7: {
                            loadEffectData(0, 8, 0);
                            break;
                        }
                        case 8:
                        case 9: {
                            loadEffectData(0, 9, 0);
                            break;
                        }
                        case 10: {
                            loadEffectData(0, 0, 0);
                            loadEffectData(0, 1, 0);
                            break;
                        }
                        case 11: {
                            loadEffectData(0, 11, 0);
                            break;
                        }
                        case 12: {
                            loadEffectData(0, 0, 0);
                            loadEffectData(0, 1, 0);
                            break;
                        }
                        case 13: {
                            loadEffectData(0, 3, 0);
                            break;
                        }
                        case 14: {
                            loadEffectData(0, 13, 0);
                            break;
                        }
                        case 15: {
                            loadEffectData(0, 3, 0);
                            break;
                        }
                        case 16: {
                            loadEffectData(0, 5, 0);
                            break;
                        }
                        case 17: {
                            loadEffectData(0, 12, 0);
                            break;
                        }
                        case 18: {
                            loadEffectData(0, 5, 0);
                            break;
                        }
                        case 19: {
                            loadEffectData(0, 14, 0);
                            break;
                        }
                        case 20: {
                            loadEffectData(0, 4, 0);
                            break;
                        }
                        case 21: {
                            loadEffectData(0, 14, 0);
                            break;
                        }
                        case 22: {
                            loadEffectData(0, 7, 0);
                            break;
                        }
                        case 23: {
                            loadEffectData(0, 7, 0);
                            loadEffectData(0, 16, 0);
                            break;
                        }
                        case 24: {
                            loadEffectData(0, 7, 0);
                            break;
                        }
                        case 25: {
                            loadEffectData(0, 6, 0);
                            break;
                        }
                        case 26: {
                            loadEffectData(0, 18, 0);
                            break;
                        }
                        case 27: {
                            loadEffectData(0, 6, 0);
                            break;
                        }
                        case 28:
                        case 29:
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 35: {
                            loadEffectData(0, 10, 0);
                            break;
                        }
                        case 36: {
                            loadEffectData(0, 10, 1);
                            break;
                        }
                        case 37: {
                            loadEffectData(0, 10, 0);
                            break;
                        }
                        case 38: {
                            loadEffectData(0, 10, 1);
                            break;
                        }
                        case 39:
                        case 40:
                        case 41:
                        case 42: {
                            loadEffectData(0, 10, 0);
                            break;
                        }
                        case 43: {
                            loadEffectData(0, 17, 0);
                            break;
                        }
                        case 44: {
                            loadEffectData(0, 17, 1);
                            break;
                        }
                        case 45: {
                            loadEffectData(0, 17, 2);
                            break;
                        }
                        case 46: {
                            loadEffectData(0, 17, 3);
                            break;
                        }
                        case 47: {
                            loadEffectData(0, 17, 4);
                            break;
                        }
                        case 48: {
                            loadEffectData(0, 17, 5);
                            break;
                        }
                        case 49: {
                            loadEffectData(0, 17, 6);
                            break;
                        }
                        case 50: {
                            loadEffectData(0, 17, 7);
                            break;
                        }
                        case 51: {
                            loadEffectData(0, 17, 8);
                            break;
                        }
                        case 52: {
                            loadEffectData(0, 17, 0);
                            break;
                        }
                        case 53: {
                            loadEffectData(0, 17, 1);
                            break;
                        }
                        case 54: {
                            loadEffectData(0, 17, 2);
                            break;
                        }
                        case 55: {
                            loadEffectData(0, 17, 3);
                            break;
                        }
                        case 56: {
                            loadEffectData(0, 17, 4);
                            break;
                        }
                        case 57: {
                            loadEffectData(0, 17, 5);
                            break;
                        }
                        case 58: {
                            loadEffectData(0, 17, 6);
                            break;
                        }
                        case 59: {
                            loadEffectData(0, 17, 7);
                            break;
                        }
                        case 60: {
                            loadEffectData(0, 17, 8);
                            break;
                        }
                        case 61: {
                            loadEffectData(0, 17, 0);
                            break;
                        }
                        case 62: {
                            loadEffectData(0, 19, 0);
                            break;
                        }
                        case 63: {
                            loadEffectData(0, 10, 0);
                            break;
                        }
                        case 64: {
                            loadEffectData(0, 19, 1);
                            break;
                        }
                        case 65: {
                            loadEffectData(0, 22, 0);
                            break;
                        }
                        case 66:
                        case 67:
                        case 68:
                        case 69:
                        case 70:
                        case 71: {
                            loadEffectData(0, 8, 0);
                            break;
                        }
                        case 72: {
                            loadEffectData(0, 19, 0);
                            loadEffectData(0, 6, 0);
                            break;
                        }
                        case 73: {
                            loadEffectData(0, 19, 0);
                            loadEffectData(0, 6, 0);
                            loadEffectData(0, 17, 2);
                            break;
                        }
                        case 74: {
                            loadEffectData(0, 10, 0);
                            loadEffectData(0, 17, 0);
                            break;
                        }
                        case 75: {
                            loadEffectData(0, 10, 0);
                            break;
                        }
                        case 76: {
                            loadEffectData(0, 8, 0);
                            break;
                        }
                        case 77: {
                            loadEffectData(0, 9, 0);
                            break;
                        }
                        case 78: {
                            loadEffectData(0, 13, 0);
                            loadEffectData(0, 17, 0);
                            break;
                        }
                        case 79: {
                            loadEffectData(0, 13, 0);
                            loadEffectData(0, 17, 0);
                            break;
                        }
                        case 80: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 10, 0);
                            loadEffectData(0, 17, 0);
                            break;
                        }
                        case 81: {
                            loadEffectData(0, 9, 0);
                            loadEffectData(0, 10, 0);
                            loadEffectData(0, 17, 0);
                            break;
                        }
                        case 82: {
                            loadEffectData(0, 11, 0);
                            loadEffectData(0, 17, 1);
                            break;
                        }
                        case 83: {
                            loadEffectData(0, 11, 1);
                            loadEffectData(0, 17, 1);
                            break;
                        }
                        case 84: {
                            loadEffectData(0, 10, 0);
                            loadEffectData(0, 18, 1);
                            break;
                        }
                        case 85: {
                            loadEffectData(0, 10, 0);
                            loadEffectData(0, 18, 1);
                            break;
                        }
                        case 86: {
                            loadEffectData(0, 7, 0);
                            loadEffectData(0, 10, 0);
                            loadEffectData(0, 18, 1);
                            break;
                        }
                        case 87: {
                            loadEffectData(0, 12, 3);
                            break;
                        }
                        case 88: {
                            loadEffectData(0, 12, 3);
                            break;
                        }
                        case 89: {
                            loadEffectData(0, 17, 11);
                            break;
                        }
                        case 90: {
                            loadEffectData(0, 17, 11);
                            break;
                        }
                        case 91: {
                            loadEffectData(0, 11, 1);
                            loadEffectData(0, 18, 0);
                            break;
                        }
                        case 92: {
                            loadEffectData(0, 13, 0);
                            break;
                        }
                        case 93: {
                            loadEffectData(0, 14, 1);
                            break;
                        }
                        case 94: {
                            loadEffectData(0, 7, 0);
                            loadEffectData(0, 16, 0);
                            break;
                        }
                        case 95: {
                            loadEffectData(0, 2, 0);
                            break;
                        }
                        case 98: {
                            loadEffectData(0, 8, 0);
                            break;
                        }
                        case 99: {
                            loadEffectData(0, 8, 0);
                            break;
                        }
                        case 100: {
                            loadEffectData(0, 8, 0);
                            break;
                        }
                        case 101: {
                            loadEffectData(0, 8, 0);
                            break;
                        }
                        case 102: {
                            loadEffectData(0, 9, 0);
                            break;
                        }
                        case 103: {
                            loadEffectData(0, 9, 0);
                            break;
                        }
                        case 104: {
                            loadEffectData(0, 9, 0);
                            break;
                        }
                        case 105: {
                            loadEffectData(0, 0, 0);
                            loadEffectData(0, 1, 0);
                            break;
                        }
                        case 106: {
                            loadEffectData(0, 11, 0);
                            break;
                        }
                        case 107: {
                            loadEffectData(0, 0, 0);
                            loadEffectData(0, 1, 0);
                            break;
                        }
                        case 108: {
                            loadEffectData(0, 3, 0);
                            break;
                        }
                        case 109: {
                            loadEffectData(0, 13, 0);
                            break;
                        }
                        case 110: {
                            loadEffectData(0, 3, 0);
                            break;
                        }
                        case 111: {
                            loadEffectData(0, 5, 0);
                            break;
                        }
                        case 112: {
                            loadEffectData(0, 12, 0);
                            break;
                        }
                        case 113: {
                            loadEffectData(0, 5, 0);
                            break;
                        }
                        case 114: {
                            loadEffectData(0, 14, 0);
                            break;
                        }
                        case 115: {
                            loadEffectData(0, 4, 0);
                            break;
                        }
                        case 116: {
                            loadEffectData(0, 14, 0);
                            break;
                        }
                        case 117: {
                            loadEffectData(0, 7, 0);
                            break;
                        }
                        case 118: {
                            loadEffectData(0, 7, 0);
                            loadEffectData(0, 16, 0);
                            break;
                        }
                        case 119: {
                            loadEffectData(0, 7, 0);
                            break;
                        }
                        case 120: {
                            loadEffectData(0, 6, 0);
                            break;
                        }
                        case 121: {
                            loadEffectData(0, 18, 0);
                            break;
                        }
                        case 122: {
                            loadEffectData(0, 6, 0);
                            break;
                        }
                        case 123: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 10, 0);
                            break;
                        }
                        case 124: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 10, 0);
                            break;
                        }
                        case 125: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 10, 0);
                            break;
                        }
                        case 126: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 17, 0);
                            break;
                        }
                        case 127: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 17, 0);
                            break;
                        }
                        case 128: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 17, 0);
                            break;
                        }
                        case 129: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 19, 0);
                            break;
                        }
                        case 130: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 19, 0);
                            break;
                        }
                        case 131: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 19, 0);
                            break;
                        }
                        case 132: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 19, 0);
                            break;
                        }
                        case 133: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 19, 0);
                            break;
                        }
                        case 134: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 19, 0);
                            break;
                        }
                        case 135: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 17, 0);
                            break;
                        }
                        case 136: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 17, 0);
                            break;
                        }
                        case 137: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 17, 0);
                            break;
                        }
                        case 138: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 10, 0);
                            break;
                        }
                        case 139: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 10, 0);
                            break;
                        }
                        case 140: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 10, 0);
                            break;
                        }
                        case 141: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 10, 0);
                            loadEffectData(0, 19, 0);
                            break;
                        }
                        case 142: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 10, 0);
                            loadEffectData(0, 19, 0);
                            break;
                        }
                        case 143: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 10, 0);
                            loadEffectData(0, 19, 0);
                            break;
                        }
                        case 144: {
                            loadEffectData(0, 8, 0);
                            break;
                        }
                        case 145: {
                            loadEffectData(0, 10, 0);
                            loadEffectData(0, 17, 1);
                            break;
                        }
                        case 146: {
                            loadEffectData(0, 8, 0);
                            loadEffectData(0, 10, 0);
                            break;
                        }
                        case 147:
                        case 151: {
                            loadEffectData(0, 9, 0);
                            loadEffectData(0, 10, 0);
                            break;
                        }
                        case 148: {
                            loadEffectData(0, 6, 0);
                            loadEffectData(0, 10, 0);
                            loadEffectData(0, 19, 0);
                            break;
                        }
                        case 149: {
                            loadEffectData(0, 6, 0);
                            loadEffectData(0, 21, 2);
                            loadEffectData(0, 22, 0);
                            break;
                        }
                        case 150: {
                            loadEffectData(0, 17, 0);
                            break;
                        }
                        case 152: {
                            loadEffectData(0, 17, 10);
                            break;
                        }
                        case 153: {
                            loadEffectData(0, 14, 2);
                            break;
                        }
                        case 154: {
                            loadEffectData(0, 17, 0);
                            break;
                        }
                        case 155: {
                            loadEffectData(0, 8, 0);
                            break;
                        }
                        case 156: {
                            loadEffectData(0, 17, 2);
                            break;
                        }
                        case 157: {
                            loadEffectData(0, 2, 0);
                            break;
                        }
                        case 158: {
                            loadEffectData(0, 12, 4);
                            break;
                        }
                        case 159: {
                            loadEffectData(0, 21, 0);
                            break;
                        }
                        case 160: {
                            loadEffectData(0, 21, 0);
                            break;
                        }
                        case 161: {
                            loadEffectData(0, 7, 0);
                            break;
                        }
                        case 162: {
                            loadEffectData(0, 21, 1);
                            break;
                        }
                        case 163: {
                            loadEffectData(0, 21, 2);
                            break;
                        }
                        case 164: {
                            loadEffectData(0, 21, 3);
                            break;
                        }
                        case 165: {
                            loadEffectData(0, 12, 3);
                            break;
                        }
                        case 166: {
                            loadEffectData(0, 12, 4);
                            break;
                        }
                        case 167: {
                            loadEffectData(0, 12, 1);
                            break;
                        }
                        case 168: {
                            loadEffectData(0, 7, 2);
                            break;
                        }
                        case 169: {
                            loadEffectData(0, 0, 1);
                            loadEffectData(0, 1, 1);
                            break;
                        }
                        case 170: {
                            loadEffectData(0, 17, 0);
                            loadEffectData(0, 18, 0);
                            break;
                        }
                        case 171: {
                            loadEffectData(0, 7, 0);
                            loadEffectData(0, 18, 1);
                            break;
                        }
                        case 172: {
                            loadEffectData(0, 7, 0);
                            loadEffectData(0, 18, 1);
                            break;
                        }
                        case 173: {
                            loadEffectData(0, 7, 1);
                            loadEffectData(0, 18, 0);
                            break;
                        }
                        case 174: {
                            loadEffectData(0, 18, 0);
                            loadEffectData(0, 23, 0);
                            break;
                        }
                    }
                    break;
                }
            }
            // A stream is only opened for dataTypes 1, 7 and 9 (when id is not 28). Effect loading
            // and the face image leave it null, so there is nothing to close.
            if (is != null) {
                is.close();
                return;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Each region is drawn only while its bit in dirtyFlags is set. Bit value 2 controls the top
     * bar and bit value 4 is tested next.
     */
    void drawScreen2(Sprite arg2) {
        if ((this.dirtyFlags & 2) != 0) {
            // The bar is 410 wide and 34 high, with its right edge 26 pixels from the screen's
            // right edge. With a screenWidth of 800 it starts at x = 364, and a screen narrower
            // than 436 pushes it past the left edge.
            drawBorder(arg2, 0, this.screenWidth - 410 - 26, 0, 410, 34);
            // The text starts 16 pixels inside the bar at y 17, half of the bar's height of 34.
            // strings must have at least 103 entries.
            drawString(arg2, this.strings[102], this.screenWidth - 410 - 26 + 16, 17, 6, 16777215, -1, 0);
        }
        if ((this.dirtyFlags & 4) != 0) {
        }
    }
}
