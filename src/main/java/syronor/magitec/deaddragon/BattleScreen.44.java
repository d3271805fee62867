package syronor.magitec.deaddragon;
import java.util.Random;
import engine.lib.core.AudioPlayer;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite2;

class BattleScreen
extends BasePanel
implements Runnable
{
    int scale;
    int scrollX;
    Sprite2 bgmPlayer;
    Sprite bufferGraphics;
    AudioPlayer canvas;
    boolean millisSec;
    boolean paused3;
    boolean battleStarted;
    boolean hasSelection;
    boolean hasSaveFlag;
    boolean chasing;
    int retryCount;
    boolean flagM = false;
    boolean animating = false;
    boolean paused = false;
    byte lastKey = 0;
    byte prevKey = 0;
    short dirtyFlags = 4095;
    short lastKey2 = -1;
    Random random = new Random();
    String[] messages = new String[2];
    short[] offset = new short[2];
    short[][] unitStats;
    Sprite2[] images2;
    Sprite2[] sprites;
    Sprite2[] iconImages;
    Sprite2[] effects;
    byte[] state;
    byte[] configBytes;
    byte[] saveData;
    short attackBonus;
    short atkPower;
    short cooldown3;
    short[][] cursors;
    boolean loading;
    StringBuffer[] lines;
    byte[] lineStates;
    byte phase;
    int[] effectArgs;
    int battleState2;
    int battleTurn;
    int adjustTimer;
    short[] stats;
    short[][] objects;
    int[][] unitStats2;
    boolean isBattle;
    boolean fastMode;
    boolean blocked;
    short[][] itemTable2;
    int seed;
    int battleCount;
    boolean bossDefeated;
    byte[] choices;
    int turnTimer;
    int[][] unitStats3;
    byte[][] statusTimers;
    int[] alphaLevels;
    int stage;
    String[] strings;
    String[] labels;
    int[] equipIds2;
    int[] frameIndexes;
    Thread thread;

    void drawStatusIcons(Sprite target, int key) {
        int x;
        int y;
        if (!this.fastMode) {
            // Each unit column sits 100 pixels apart from a base of scrollX + 184; with scrollX 0
            // and column 1 that gives x = 284. The short cast wraps sums above 32767.
            x = (short) (this.scrollX + 90 + 96 - 2 + this.unitStats3[key][50] * 100);
            y = 252;
        } else {
            // In fast mode every icon is drawn relative to the origin rather than to the unit's
            // column.
            y = 0;
            x = 0;
        }
        int data = this.unitStats3[key][48];
        int data2 = this.unitStats3[key][49];
        // The status bits come in pairs that share one source cell and differ only in the
        // transform argument (2 or 0): 0x1000/0x20000 at row 0, 0x4000/0x80000 at row 10,
        // 0x2000/0x40000 at row 20, 0x8000/0x100000 at row 30, 0x10000/0x200000 at row 40.
        if ((data & 0x1000) != 0) {
            drawScaledSprite(target, this.images2[38], 0, 32, 10, 8, 2, this.offset[0] + x, this.offset[1] + y, 20);
        }
        if ((data & 0x20000) != 0) {
            drawScaledSprite(target, this.images2[38], 0, 32, 10, 8, 0, this.offset[0] + x, this.offset[1] + y, 20);
        }
        if ((data & 0x4000) != 0) {
            drawScaledSprite(target, this.images2[38], 10, 32, 10, 8, 2, this.offset[0] + x, this.offset[1] + y + 10, 20);
        }
        if ((data & 0x80000) != 0) {
            drawScaledSprite(target, this.images2[38], 10, 32, 10, 8, 0, this.offset[0] + x, this.offset[1] + y + 10, 20);
        }
        if ((data & 0x10000) != 0) {
            drawScaledSprite(target, this.images2[38], 40, 32, 10, 8, 2, this.offset[0] + x, this.offset[1] + y + 40, 20);
        }
        if ((data & 0x200000) != 0) {
            drawScaledSprite(target, this.images2[38], 40, 32, 10, 8, 0, this.offset[0] + x, this.offset[1] + y + 40, 20);
        }
        if ((data & 0x2000) != 0) {
            drawScaledSprite(target, this.images2[38], 20, 32, 10, 8, 2, this.offset[0] + x, this.offset[1] + y + 20, 20);
        }
        if ((data & 0x40000) != 0) {
            drawScaledSprite(target, this.images2[38], 20, 32, 10, 8, 0, this.offset[0] + x, this.offset[1] + y + 20, 20);
        }
        if ((data & 0x8000) != 0) {
            drawScaledSprite(target, this.images2[38], 30, 32, 10, 8, 2, this.offset[0] + x, this.offset[1] + y + 30, 20);
        }
        if ((data & 0x100000) != 0) {
            drawScaledSprite(target, this.images2[38], 30, 32, 10, 8, 0, this.offset[0] + x, this.offset[1] + y + 30, 20);
        }
        // All seven data2 bits draw to the same spot at x + 60, so when several are set, the later
        // checks paint over the earlier ones.
        if ((data2 & 0x80) != 0) {
            drawScaledSprite(target, this.images2[19], 96, 56, 12, 16, 0, this.offset[0] + x + 60, this.offset[1] + y + key * 20, 20);
        }
        if ((data2 & 0x100) != 0) {
            drawScaledSprite(target, this.images2[19], 156, 56, 12, 16, 0, this.offset[0] + x + 60, this.offset[1] + y + key * 20, 20);
        }
        if ((data2 & 0x200) != 0) {
            drawScaledSprite(target, this.images2[19], 96, 72, 12, 16, 0, this.offset[0] + x + 60, this.offset[1] + y + key * 20, 20);
        }
        if ((data2 & 0x400) != 0) {
            drawScaledSprite(target, this.images2[19], 120, 56, 12, 16, 0, this.offset[0] + x + 60, this.offset[1] + y + key * 20, 20);
        }
        if ((data2 & 0x800) != 0) {
            drawScaledSprite(target, this.images2[19], 108, 56, 12, 16, 0, this.offset[0] + x + 60, this.offset[1] + y + key * 20, 20);
        }
        if ((data2 & 0x1000) != 0) {
            drawScaledSprite(target, this.images2[19], 132, 56, 12, 16, 0, this.offset[0] + x + 60, this.offset[1] + y + key * 20, 20);
        }
        if ((data2 & 0x2000) != 0) {
            drawScaledSprite(target, this.images2[19], 144, 56, 12, 16, 0, this.offset[0] + x + 60, this.offset[1] + y + key * 20, 20);
        }
        // This icon always uses the non-fast position, even in fast mode.
        if (this.findMappedValue(142) >= 1) {
            drawScaledSprite(target, this.images2[19], 168, 40, 12, 16, 0, this.offset[0] + (this.scrollX + 90 + 7), this.offset[1] + 252 + 7 + key * 20, 20);
        }
        if (this.bossDefeated) {
            // Remaining turns of each active status effect
            if ((data & 0x21000) != 0 && this.statusTimers[key][0] >= 0) {
                // Timers hold the remaining count minus one, and a negative value means no timer,
                // so a stored 0 shows as 1. Each mask covers both bits of a pair (0x21000 = 0x1000
                // | 0x20000), and the timer indexes 0..4 follow the rows at 0, 10, 40, 20 and 30.
                this.drawSmallNumber(target, this.offset[0] + x + 0 + 13, this.offset[1] + y + key * 20 + 6, this.statusTimers[key][0] + 1);
            }
            if ((data & 0x84000) != 0 && this.statusTimers[key][1] >= 0) {
                this.drawSmallNumber(target, this.offset[0] + x + 12 + 13, this.offset[1] + y + key * 20 + 6, this.statusTimers[key][1] + 1);
            }
            if ((data & 0x210000) != 0 && this.statusTimers[key][2] >= 0) {
                this.drawSmallNumber(target, this.offset[0] + x + 24 + 13, this.offset[1] + y + key * 20 + 6, this.statusTimers[key][2] + 1);
            }
            if ((data & 0x42000) != 0 && this.statusTimers[key][3] >= 0) {
                this.drawSmallNumber(target, this.offset[0] + x + 36 + 13, this.offset[1] + y + key * 20 + 6, this.statusTimers[key][3] + 1);
            }
            if ((data & 0x108000) != 0 && this.statusTimers[key][4] >= 0) {
                this.drawSmallNumber(target, this.offset[0] + x + 48 + 13, this.offset[1] + y + key * 20 + 6, this.statusTimers[key][4] + 1);
            }
            // Timer 6 covers all seven data2 bits at once (0x3f80).
            if ((data2 & 0x3f80) != 0 && this.statusTimers[key][6] >= 0) {
                this.drawSmallNumber(target, this.offset[0] + x + 60 + 13, this.offset[1] + y + key * 20 + 6, this.statusTimers[key][6] + 1);
            }
        }
    }

    // Draws the number right-aligned at posX, one 8-pixel glyph per digit
    void drawSmallNumber(Sprite target, int posX, int posY, int num) {
        // Digits are drawn from least significant leftward, 8 at most, and the loop stops once div
        // exceeds num. For 305 it draws 5 at posX, 0 at posX-8 and 3 at posX-16. For 0 it draws a
        // single 0.
        int div = 1;
        for (int i = 0; i < 8; ++i) {
            this.drawScaledSprite(target, this.images2[23], num / div % 10 * 8, 0, 8, 10, 0, posX - i * 8, posY, 20);
            if (num < (div *= 10)) break;
        }
    }

    /**
     * Each slot owns two equipIds2 entries, one per 32-pixel half. A 0 entry takes its column from
     * slide. Otherwise the column is (id-1)<<5, because subtraction binds tighter than the shift,
     * so id 3 gives 64, and the row is 108-(slide-1)*36, so slide 1 gives 108 and slide 4 gives 0.
     */
    void drawIconPair(Sprite target, int slot, int x, int y, int slide) {
        if (slot == 16) {
            this.drawScaledSprite(target, this.images2[37], 128, 0, 32, 36, 0, x, y, 20);
            this.drawScaledSprite(target, this.images2[37], 128, 0, 32, 36, 1, x + 32, y, 20);
        } else {
            if (this.equipIds2[slot * 2] == 0) {
                this.drawScaledSprite(target, this.images2[37], (slide - 1) * 32, 0, 32, 36, 0, x, y, 20);
            } else {
                this.drawScaledSprite(target, this.images2[37], this.equipIds2[slot * 2] - 1 << 5, 108 - (slide - 1) * 36, 32, 36, 0, x, y, 20);
            }
            if (this.equipIds2[slot * 2 + 1] == 0) {
                this.drawScaledSprite(target, this.images2[37], (slide - 1) * 32, 0, 32, 36, 1, x + 32, y, 20);
            } else {
                this.drawScaledSprite(target, this.images2[37], this.equipIds2[slot * 2 + 1] - 1 << 5, 108 - (slide - 1) * 36, 32, 36, 1, x + 32, y, 20);
            }
        }
    }


    // Loads the images the placed objects need, or releases the scene images
    void loadScene(boolean display) {
        if (display) {
            // Entries 0 and 1 are skipped, and a type of -1 marks an empty entry. Types 6-40 and
            // 85-100 pick a 7-int frameIndexes record whose fields 4 and 5 name the image and its
            // argument.
            for (int i = 2; i < 500; ++i) {
                if (this.objects[i][1] == -1) continue;
                if (this.objects[i][1] >= 1 && this.objects[i][1] <= 5) {
                    this.loadResource(12, this.objects[i][1] - 1, 0);
                }
                if (this.objects[i][1] >= 6 && this.objects[i][1] <= 40) {
                    int j = this.objects[i][1] - 6;
                    int k = this.frameIndexes[j * 7 + 4];
                    int l = this.frameIndexes[j * 7 + 5];
                    // The null check lets several objects share one image without reloading it.
                    if (this.iconImages[k] == null) {
                        this.loadResource(19, k, l);
                    }
                }
                if (this.objects[i][1] >= 101 && this.objects[i][1] <= 102) {
                    if (this.objects[i][1] == 101) {
                        this.loadResource(12, 5, 0);
                    } else {
                        this.loadResource(12, 6, 0);
                    }
                }
                if (this.objects[i][1] >= 85 && this.objects[i][1] <= 100) {
                    int j = this.objects[i][1] - 85;
                    // From type 95 on, the record index drops by one, so types 94 and 95 both give
                    // record 44 and type 100 gives 49.
                    j = j + 35 - (this.objects[i][1] >= 95 ? 1 : 0);
                    int k = this.frameIndexes[j * 7 + 4];
                    int l = this.frameIndexes[j * 7 + 5];
                    if (this.iconImages[k] == null) {
                        this.loadResource(19, k, l);
                    }
                }
                if (this.objects[i][1] == 104) {
                    // 242 and 243 are fields 4 and 5 of record 34 (34*7 = 238).
                    int k = this.frameIndexes[242];
                    int l = this.frameIndexes[243];
                    if (this.iconImages[k] == null) {
                        this.loadResource(19, k, l);
                    }
                }
                if (this.objects[i][1] != 103) continue;
                this.loadResource(0, 2, 25);
            }
            // The resource for unit 0 is loaded whatever objects are present.
            this.loadResource(12, this.unitStats2[0][19], 0);
            if (this.blocked) {
                this.loadResource(0, 3, 23);
            }
        } else {
            for (int i = 0; i < 16; ++i) {
                if (this.sprites[i] != null) {
                    this.sprites[i].dispose();
                }
                this.sprites[i] = null;
            }
            this.clearOverlay(2);
            this.clearOverlay(3);
            this.clearOverlay(4);
            this.clearOverlay(5);
            this.clearOverlay(6);
            this.clearOverlay(7);
            this.clearOverlay(8);
            this.clearOverlay(9);
            this.clearOverlay(10);
            this.clearOverlay(11);
            this.clearOverlay(12);
            this.clearOverlay(13);
            this.clearOverlay(20);
            this.clearOverlay(41);
            for (int j = 0; j < 40; ++j) {
                if (this.iconImages[j] != null) {
                    this.iconImages[j].dispose();
                }
                this.iconImages[j] = null;
            }
        }
        // loading is set on both the load and the release path.
        this.loading = true;
    }

    // Parses a hexadecimal string; invalid characters are not rejected
    int parseHex(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); ++i) {
            // Each character shifts in 4 bits, so input longer than 8 characters loses its leading
            // digits. "1aF" gives 0x1AF = 431.
            h = h << 4;
            int c = s.charAt(i);
            if (c >= 48 && c <= 57) {
                h |= c - 48;
                continue;
            }
            // OR-ing 0x20 folds upper-case letters to lower case.
            h |= (c | 0x20) - 97 + 10;
        }
        return h;
    }

    Sprite2 createScaledImage(int width, int height) {
        return Sprite2.create(this.scale * width / 100, this.scale * height / 100);
    }

    // Replaces each "@param(n)" in the message with the label n
    String expandMessage(int num) {
        // Only labels 0 and 1 exist. A placeholder that is cut off, empty, non-numeric or out of
        // range ends the substitution.
        StringBuffer buf = new StringBuffer();
        int st = 0;
        int p = this.strings[num].indexOf("@param(");
        while (p >= 0) {
            if (st < p) {
                buf.append(this.strings[num].substring(st, p));
            }
            p += 7;
            if (p >= this.strings[num].length()) break;
            int i = this.strings[num].indexOf(")", p);
            // This is true both when there is no ")" (index -1) and for an empty "()".
            if (i <= p) break;
            try {
                int n = Integer.parseInt(this.strings[num].substring(p, i));
                if (n >= 0 && n < 2) {
                    buf.append(this.labels[n]);
                    st = i + 1;
                    if (st < this.strings[num].length()) {
                        p = this.strings[num].indexOf("@param(", st);
                        continue;
                    }
                    break;
                }
                break;
            }
            catch (Exception s) {
                break;
            }
        }
        if (st < this.strings[num].length()) {
            buf.append(this.strings[num].substring(st));
        }
        return buf.toString();
    }

    void reset3() {
        this.configBytes[11] = 1;
        // The base is 35 when stats[0] is 0 and 40 otherwise, with randomInRange(0, 10) added.
        this.turnTimer = this.stats[0] == 0 ? 35 + this.randomInRange(0, 10) : 40 + this.randomInRange(0, 10);
        this.isBattle = false;
        this.setTextLine(1, null);
        this.setTextLine(0, null);
        this.clearOverlay(15);
        this.clearOverlay(14);
        this.clearOverlay(22);
        if (this.bgmPlayer != null) {
            this.bgmPlayer.dispose();
            this.bgmPlayer = null;
            // bufferGraphics comes from bgmPlayer.getGraphics(), so the two are released and
            // recreated together.
            this.bufferGraphics.dispose();
            this.bufferGraphics = null;
            this.loading = true;
        }
        for (int i = 0; i < 5; ++i) {
            if (this.effects[i] == null) continue;
            this.effects[i].dispose();
            this.effects[i] = null;
        }
        for (int i = 0; i < 5; ++i) {
            this.choices[i] = 0;
        }
        for (int i = 0; i < 51; ++i) {
            // All 51 lines restart as one ideographic space with room for 108 characters, and
            // state -2.
            this.lines[i] = new StringBuffer(108);
            this.lines[i].append("\u3000");
            this.lineStates[i] = -2;
        }
        // The scene is released before the record is reread and is reloaded after the state below
        // is rebuilt.
        this.loadScene(false);
        this.loading = true;
        this.readRecord(3, false);
        // This is saved before the cursor reset below, which would otherwise store 0.
        this.configBytes[6] = (byte)this.cursors[2][0];
        this.storeRecord(1, this.configBytes, 0, 24);
        // The seed is little-endian in saveData[1..4], and & 0xFF stops sign extension; bytes 78
        // 56 34 12 give 0x12345678.
        this.seed = this.saveData[1] & 0xFF | (this.saveData[2] & 0xFF) << 8 | (this.saveData[3] & 0xFF) << 16 | (this.saveData[4] & 0xFF) << 24;
        this.hasSaveFlag = this.saveData[16] != 0;
        for (int i = 0; i < 12; ++i) {
            this.unitStats[i][1] = 0;
        }
        for (int i = 0; i < 10; ++i) {
            for (int i2 = 0; i2 < 4; ++i2) {
                this.cursors[i][i2] = 0;
            }
        }
        // lastKey2 starts at -1, so the 72x32 buffer exists only after it has been set positive.
        if (this.lastKey2 > 0) {
            this.bgmPlayer = this.createScaledImage(72, 32);
            this.bufferGraphics = this.bgmPlayer.getGraphics();
            this.loadResource(7, 0, 16);
            this.drawBorder(this.bufferGraphics, 0, 0, 0, 72, 32);
        }
        this.loadScene(true);
        if (this.stats[1] == 162 || this.stats[1] == 162) {
            // Move active party members ahead of empty slots
            for (int i = 0; i < 5; ++i) {
                if (this.unitStats2[i][19] >= 0 && this.unitStats2[i][19] != 0) {
                    for (int i2 = 0; i2 < 5; ++i2) {
                        if (this.unitStats2[i2][19] >= 0) continue;
                        this.swapMembers(i2, i);
                        break;
                    }
                }
            }
            // Each empty (negative) slot is swapped with the next occupied one after it, so
            // occupied slots end up before all empty ones. Their relative order may change.
            for (int i2 = 0; i2 < 4; ++i2) {
                for (int i3 = i2 + 1; i3 < 5; ++i3) {
                    if (this.unitStats2[i2][19] >= 0 || this.unitStats2[i3][19] < 0) continue;
                    this.swapMembers(i2, i3);
                }
            }
            // Slot 0 keeps its field 20.
            for (int j = 1; j < 5; ++j) {
                this.unitStats2[j][20] = 0;
            }
            this.setSlotValue(2, 0);
            this.setTextLine(1, null);
            this.setTextLine(0, null);
            this.state[0] = 2;
            this.state[1] = 4;
            this.clearOverlay(15);
            this.clearOverlay(14);
            // 0xFFF marks all 12 dirty bits, the same as the initial 4095.
            this.dirtyFlags = (short)(this.dirtyFlags | 0xFFF);
            this.loading = true;
            this.setActive(false);
            this.battleCount = 1;
        } else if (this.stage == 1 && this.hasFlag(877)) {
            this.effectArgs[0] = -1;
            this.state[0] = 14;
            this.state[1] = 0;
            this.state[3] = 0;
            this.state[2] = 0;
            this.adjustTimer = 0;
            this.cursors[0][0] = 0;
            this.phase = 0;
            for (int i = 1; i < 4; ++i) {
                this.state[i] = 0;
            }
            for (int i = 4; i <= 5; ++i) {
                this.releaseActor(i);
            }
            this.setTextLine(1, null);
            this.setTextLine(0, null);
            this.dirtyFlags = (short)(this.dirtyFlags | 0xFFF);
        } else {
            this.setTextLine(1, null);
            this.setTextLine(0, null);
            this.state[0] = 4;
            this.state[1] = 0;
            for (int i = 0; i < 211; ++i) {
                if (this.itemTable2[i][0] == 196) {
                    // The saved bytes are sign-extended into the short table.
                    this.itemTable2[i][1] = this.saveData[5];
                }
                if (this.itemTable2[i][0] != 197) continue;
                this.itemTable2[i][1] = this.saveData[6];
            }
            if (this.sumEquipBonus(196) >= 1) {
                this.setFlagBit(406, true);
            }
            if (this.sumEquipBonus(197) >= 1) {
                this.setFlagBit(407, true);
            }
            this.battleState2 = 0;
            this.battleTurn = 0;
            this.setState(2, 184);
            this.startEvent(2, 184);
            // Overlay 16 stays while any bonus, power or cooldown is positive.
            if (this.lastKey2 <= 0) {
                if (this.attackBonus <= 0 && this.cooldown3 <= 0 && this.atkPower <= 0) {
                    this.clearOverlay(16);
                }
                this.clearOverlay(17);
            }
            this.clearOverlay(18);
            for (int i = 4; i <= 14; ++i) {
                this.releaseActor(i);
            }
        }
        this.chasing = false;
        this.battleStarted = false;
        this.hasSelection = false;
        this.dirtyFlags = (short)(this.dirtyFlags | 0xFFF);
    }
}
