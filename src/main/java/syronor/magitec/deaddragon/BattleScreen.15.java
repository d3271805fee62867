package syronor.magitec.deaddragon;

import android.graphics.Point;
import java.util.Random;
import engine.lib.core.AudioPlayer;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Font;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

/**
 * Panel that also runs as a Runnable. Besides drawing state, it owns the object table, flag and
 * slot storage, menu panels and message buffers that runScript reads and writes.
 */
class BattleScreen extends BasePanel implements Runnable {
    int offsetX;
    int offsetY;
    int scrollX;
    int screenWidth;
    int screenHeight;
    Sprite2 bgmPlayer;
    Sprite bufferGraphics;
    AudioPlayer canvas;
    short lastMessageId;
    boolean sceneReady;
    String leaderName;
    MenuPanel[] panels;
    int activePanel;
    MenuPanel menuWindow;
    int halfWidth;
    int halfHeight;
    int frameCount;
    int frameStep;
    boolean soundOn;
    boolean musicOn;
    boolean touchEnabled;
    int retryCount;
    GamePad battleMenu;
    Point touchPoint = new Point();
    Point dragPoint = new Point();
    boolean isLocked = false;
    boolean dialogActive = false;
    boolean menuActive = false;
    boolean mapChanged = false;
    boolean eventPending = false;
    byte fadeLevel = 0;
    byte fadeStep = 0;
    /**
     * 4095 is 0xFFF, all twelve low bits. The script ORs in the same mask after whole-screen
     * changes, so starting with it marks every region dirty for the first frame.
     */
    short dirtyFlags = 4095;
    byte cursorMode = 0;
    /**
     * comboCount, lastTarget and lastKey2 are -1 while no timer runs. The timer opcode sets all
     * three together and resets all three to -1 when stopped.
     */
    short comboCount = -1;
    short equipSlot3 = -1;
    short lastKey2 = -1;
    Random random = new Random();
    short selectedIndex = -1;
    Font[] fonts = new Font[4];
    String[] messages = new String[2];
    int pageIndex = 0;
    boolean isShakeActive = false;
    byte animPhase = 0;
    int[] counters = new int[2];
    boolean[] slotFlags = new boolean[2];
    int[] lastValues = new int[2];
    int[] slotCounts = new int[2];
    short[] offset = new short[2];
    Sprite2[] images = new Sprite2[20];
    Sprite[] graphics = new Sprite[20];
    byte bufferIndex = 0;
    short[][] unitStats;
    Sprite2[] images2;
    Sprite2[] effects;
    byte[] state;
    byte[] configBytes;
    short encounterGuard;
    boolean confirmed;
    boolean cancelled;
    boolean hasBonus;
    short gold;
    short[][] cursors;
    StringBuffer[] textBuffers;
    byte[] codes;
    byte messageSlot;
    boolean isMessageMode;
    boolean loading;
    StringBuffer[] lines;
    byte[] lineStates;
    byte historySlot;
    boolean dirty2;
    byte actIndex;
    byte phase;
    short actParam;
    int encounterEnemy;
    short[][] bodyRects;
    byte[][] mapLayers;
    int[][] mapIndexes;
    int[] argValues;
    short[] argShorts;
    byte[] enemyMap;
    int[] colorArgs;
    byte idleFlag;
    int[] effectArgs;
    int battleState2;
    int flashDuration;
    short mapWidth;
    short mapHeight;
    short defaultTile;
    short menuVariant;
    short defaultFormation;
    int dmgBase;
    int dmgTotal;
    short[] stats;
    short[] actorSeeds;
    byte screenEffect;
    byte screenEffectTimer;
    short cameraX;
    short cameraY;
    short[] cameraRect;
    byte partySize;
    short[][] objects;
    short contactIndex;
    int[][] unitStats2;
    int[] skillLevels;
    int[] baseStats;
    short[][] baseStats2;
    short[] camX;
    boolean overlayLoaded;
    boolean overlayActive;
    byte overlayFrame;
    short[] indexMap;
    byte scrollOffset;
    byte scrollDirection;
    String[][] itemNames;
    int gold2;
    byte[] slotMarks;
    short textProgress;
    boolean waitingInput;
    byte selectedEntry;
    short[] battleParams;
    short[] iconIds;
    short[][] enemyTable;
    Sprite2[] effectImages;
    int[] effectIds;
    int turnTimer;
    int encounterIndex;
    short[] cursorLeft;
    short[] cursorTop;
    boolean hasHint;
    byte messageCursor;
    String[] unitNames2;
    boolean dirty6;
    String[] strings;
    boolean dirty4;
    String[] scriptMessages;
    boolean effectRunning;
    boolean effectStarted;
    Thread thread;

    // Interprets script bytecode; bank 0 runs the script of object obj, other banks keep their cursor in scriptPointer.
    void startEvent(int bank, int obj) {
        // Each pass decodes one opcode byte. The high nibble picks the family and the low nibble
        // holds mode bits, so one family can behave differently per bank. Operands follow inline,
        // and each handler must advance pc by exactly the bytes it reads, or the next opcode is
        // decoded from the middle of an operand.
        boolean running = true;
        // choiceMode, choiceCount and pendingDelay are locals. A choice list and all its texts
        // must therefore run in the same call, and a nested runScript starts them afresh.
        int choiceMode = 0;
        byte choiceCount = 0;
        // value carried between opcodes (timer length, camera target, text argument count)
        int pendingDelay = 0;
        // Slot 16 is filled before any opcode runs because several handlers draw with it. It is
        // loaded only when still empty.
        if (images2[16] == null) {
            loadResource(7, 0, 16);
        }
        int pc;
        // All non-zero banks share the single scriptPointer; only bank 0 keeps a cursor per
        // object.
        if (bank != 0) {
            pc = this.encounterEnemy;
        } else {
            // Column 25 is a short, so the cursor is read back unsigned: a stored -32768 resumes
            // at offset 32768. Offsets above 65535 cannot be kept between calls.
            pc = objects[obj][25] & 0xFFFF;
        }

        // The loop has no other exit, so every path through a script must reach an opcode that
        // clears running.
        while (running) {
            // ra is a signed byte, but masking with 0xF0 after int promotion still yields 0x00 to
            // 0xF0. For example, byte 0xA8 gives family 0xA0 with low bits 0x8.
            byte ra = mapLayers[bank][pc++];
            switch (ra & 0xF0) {
                // Flag opcode; flag numbers are two-byte operands. With bit 1 clear it writes a
                // constant: true when bit 0 is clear, false when it is set. With bit 1 set it
                // copies a second flag, inverted when bit 0 is set.
                case 0x00: {
                    int a1 = this.readLeInt(mapLayers[bank], pc, 2);
                    pc += 2;
                    if ((ra & 0x02) == 0) {
                        if ((ra & 0x01) == 0) {
                            this.setFlagBit(a1, true);
                        } else {
                            this.setFlagBit(a1, false);
                        }
                    } else {
                        if ((ra & 0x01) == 0) {
                            this.setFlagBit(a1, this.hasFlag(this.readLeInt(mapLayers[bank], pc, 2)));
                            pc += 2;
                        } else {
                            this.setFlagBit(a1, !this.hasFlag(this.readLeInt(mapLayers[bank], pc, 2)));
                            pc += 2;
                        }
                    }
                }
                break;
                // Slot opcode; the first operand is the one-byte destination slot.
                case 0x10: {
                    int a1 = this.readLeInt(mapLayers[bank], pc, 1);
                    pc += 1;
                    // Bits 2 and 3 choose the form. 0x04 adds to or subtracts from the destination
                    // itself, 0x08 uses another slot as the base, and both set take the operand
                    // from evalCondition.
                    if ((ra & 0x0C) != 0) {
                        if ((ra & 0x08) == 0) {
                            int base = this.getStatValue(a1);
                            int a2;
                            // Bit 1 picks the right operand: clear is a two-byte literal, set is
                            // another slot's value. Bit 0 clear adds; set computes base minus
                            // operand. Base 10 with literal 3 gives 13 or 7.
                            if ((ra & 2) == 0) {
                                a2 = this.readLeInt(mapLayers[bank], pc, 2);
                                pc += 2;
                            } else {
                                a2 = this.getStatValue(this.readLeInt(mapLayers[bank], pc, 1));
                                pc += 1;
                            }
                            if ((ra & 1) == 0) {
                                setSlotValue(a1, a2 + base);
                            } else {
                                setSlotValue(a1, base - a2);
                            }
                        } else if ((ra & 0x04) == 0) {
                            int base = this.getStatValue(this.readLeInt(mapLayers[bank], pc, 1));
                            pc += 1;
                            int a2;
                            if ((ra & 2) == 0) {
                                a2 = this.readLeInt(mapLayers[bank], pc, 2);
                                pc += 2;
                            } else {
                                a2 = this.getStatValue(this.readLeInt(mapLayers[bank], pc, 1));
                                pc += 1;
                            }
                            if ((ra & 1) == 0) {
                                setSlotValue(a1, a2 + base);
                            } else {
                                setSlotValue(a1, base - a2);
                            }
                        } else if ((ra & 0x03) == 0) {
                            setSlotValue(a1, this.evalCondition(bank, pc));
                            pc += 3;
                        } else if ((ra & 0x01) == 0) {
                            setSlotValue(a1, this.getStatValue(a1) + this.evalCondition(bank, pc));
                            pc += 3;
                        } else {
                            setSlotValue(a1, this.getStatValue(a1) - this.evalCondition(bank, pc));
                            pc += 3;
                        }
                    } else if ((ra & 2) == 0) {
                        if ((ra & 1) == 0) {
                            setSlotValue(a1, this.readLeInt(mapLayers[bank], pc, 2));
                            pc += 2;
                        } else {
                            setSlotValue(a1, this.getStatValue(this.readLeInt(mapLayers[bank], pc, 1)));
                            pc += 1;
                        }
                    } else if ((ra & 1) == 0) {
                        setSlotValue(a1, this.getStatValue(a1) + 1);
                    } else {
                        setSlotValue(a1, this.getStatValue(a1) - 1);
                    }
                }
                break;
                case 0x20: {
                    // Unconditional jump to a three-byte absolute offset within the same bank.
                    pc = this.readLeInt(mapLayers[bank], pc, 3);
                }
                break;
                case 0x30: {
                    // Only banks 1 and 2 handle this family; in any other bank the opcode is a
                    // one-byte no-op.
                    switch (bank) {
                        case 1: {
                            // Short object definition. All 35 columns are cleared, then only type,
                            // kind and position are set and the object is made visible through
                            // column 4.
                            int row = readLeInt(mapLayers[bank], pc, 1);
                            pc += 1;
                            for (int i = 0; i < 35; i++) {
                                objects[row][i] = 0;
                            }
                            objects[row][0] = (short) readLeInt(mapLayers[bank], pc, 1);
                            pc += 1;
                            objects[row][1] = (short) readLeInt(mapLayers[bank], pc, 1);
                            pc += 1;
                            // Positions are two-byte tile numbers shifted left by 4, i.e. 16 units
                            // per tile: tile 5 becomes 80. The short cast wraps from tile 2048 on,
                            // since 2048 * 16 = 32768.
                            objects[row][2] = (short) ((short) readLeInt(mapLayers[bank], pc, 2) << 4);
                            pc += 2;
                            objects[row][3] = (short) ((short) readLeInt(mapLayers[bank], pc, 2) << 4);
                            pc += 2;
                            objects[row][4] = 1;
                        }
                        break;

                        case 2: {
                            int a1 = readLeInt(mapLayers[bank], pc, 1);
                            pc += 1;
                            // Object number 255 stands for the object in contactIndex rather than
                            // a row of its own.
                            int target = (a1 == 255) ? this.contactIndex : a1;
                            // The low nibble selects the action applied to the target object.
                            switch (ra & 0x0F) {
                                case 0:
                                    // Column 24 is set, setState(0, target) runs, and the object's
                                    // script runs nested before this script continues. If column
                                    // 24 ends at zero, the object's cursor (column 25) and column
                                    // 26 are cleared too.
                                    objects[target][24] = (short) readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    setState(0, target);
                                    startEvent(0, target);
                                    if (objects[target][24] == 0) {
                                        objects[target][26] = 0;
                                        objects[target][25] = 0;
                                    }
                                    break;

                                case 1:
                                    // Kind -1 marks the row as empty, the same value used to clear
                                    // rows on a map change. The operand is still consumed to keep
                                    // pc aligned.
                                    objects[target][1] = -1;
                                    readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    break;

                                case 2:
                                    // Direction keeps only its low two bits. Coordinates are whole
                                    // tiles masked to 0..255, so tile 3 becomes 48.
                                    objects[target][9] = (short) (readLeInt(mapLayers[bank], pc, 1) & 3);
                                    pc += 1;
                                    objects[target][2] = (short) ((readLeInt(mapLayers[bank], pc, 1) & 0xFF) * 16);
                                    pc += 1;
                                    objects[target][3] = (short) ((readLeInt(mapLayers[bank], pc, 1) & 0xFF) * 16);
                                    pc += 1;
                                    onMessage(" m_nObjectParam[ i ][ CHARA_PARAM_X ] " + (int) objects[target][2]
                                            + " m_nObjectParam[ i ][ CHARA_PARAM_Y ] " + (int) objects[target][3]);
                                    objects[target][18] = 0;
                                    // Kind 49 gets column 18 set to 8, matching what the
                                    // definition opcode gives that kind.
                                    if (objects[target][1] == 49) {
                                        objects[target][18] = 8;
                                    }
                                    break;

                                case 3: {
                                    objects[target][9] = (short) (readLeInt(mapLayers[bank], pc, 1) & 3);
                                    pc += 1;
                                    // The second operand is another object. The target is centred
                                    // on it using half of each body rectangle's width and height.
                                    int other = readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    // Example: other at x 160 with width 32 and target width 16
                                    // gives 160 + 16 - 8 = 168.
                                    objects[target][2] = (short) (objects[other][2] + (bodyRects[objects[other][0]][2] >> 1)
                                            - (bodyRects[objects[target][0]][2] >> 1));
                                    objects[target][3] = (short) ((bodyRects[objects[other][0]][3] >> 1) + objects[other][3]
                                            - (bodyRects[objects[target][0]][3] >> 1));
                                    objects[target][18] = 0;
                                }
                                break;

                                case 4:
                                    objects[target][4] = 1;
                                    break;

                                case 5:
                                    objects[target][4] = 0;
                                    break;

                                case 6:
                                    objects[target][22] = (short) readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    break;

                                case 7:
                                    // Five one-byte operands fill camX slots 14, 30, 21, 31 and 32
                                    // in that order; slot 20 starts as a copy of slot 21.
                                    this.camX[14] = (short) readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    this.camX[30] = (short) readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    this.camX[21] = (short) readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    this.camX[20] = this.camX[21];
                                    this.camX[31] = (short) readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    this.camX[32] = (short) readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    break;

                                case 8:
                                    break;

                                case 9:
                                    objects[target][15] = (short) readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    break;

                                case 10: {
                                    // Mode 0 subtracts from y, 1 adds to y, 2 subtracts from x and
                                    // 3 adds to x, all in raw units rather than tiles. Mode 100
                                    // sets column 10, and any other mode reads no further operand.
                                    int mode = readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    onMessage(" CHARA_ACT_KIND_ABJUST_MOVE " + mode);
                                    switch (mode) {
                                        case 0:
                                            objects[target][3] = (short) (objects[target][3] - (short) readLeInt(mapLayers[bank], pc, 1));
                                            pc += 1;
                                            break;
                                        case 1:
                                            objects[target][3] = (short) ((short) readLeInt(mapLayers[bank], pc, 1) + objects[target][3]);
                                            pc += 1;
                                            break;
                                        case 2:
                                            objects[target][2] = (short) (objects[target][2] - (short) readLeInt(mapLayers[bank], pc, 1));
                                            pc += 1;
                                            break;
                                        case 3:
                                            objects[target][2] = (short) ((short) readLeInt(mapLayers[bank], pc, 1) + objects[target][2]);
                                            pc += 1;
                                            break;
                                        case 100:
                                            objects[target][10] = (short) readLeInt(mapLayers[bank], pc, 1);
                                            pc += 1;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;

                                case 11: {
                                    // The second operand is read only to move pc past it.
                                    int mode = readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    if (mode == 0) {
                                        // Mode 0 moves every object from row 1 up whose kind is 0
                                        // through 5 onto the target's position and hides it. Other
                                        // modes do nothing.
                                        for (int i = 1; i < 500; i++) {
                                            if (objects[i][1] >= 0 && objects[i][1] <= 5) {
                                                objects[i][2] = objects[target][2];
                                                objects[i][3] = objects[target][3];
                                                objects[i][4] = 0;
                                            }
                                        }
                                    }
                                }
                                break;

                                case 12: {
                                    int effectId = readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    // The two offsets are raw units added to the object's screen
                                    // position. For target 1 they are tile coordinates instead:
                                    // 2,3 gives 32,48 before the camera is subtracted.
                                    int dx = readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    int dy = readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    int drawX;
                                    int drawY;
                                    if (target != 1) {
                                        drawX = objects[target][2] - cameraX + dx;
                                        drawY = objects[target][3] - cameraY + dy;
                                    } else {
                                        drawX = dx * 16 - cameraX;
                                        drawY = dy * 16 - cameraY;
                                    }
                                    effectRunning = true;
                                    // 255 stops every effect: all 32 slots are reset and
                                    // effectRunning is cleared.
                                    if (effectId != 255) {
                                        effectStarted = true;
                                        loadEffectData(1, 0, 0);
                                        // Each effect family draws from its own image, loaded on
                                        // first use. Effect 3 uses image 1, mirrored when the
                                        // target faces direction 2. Effects 5 and 99 use image 2,
                                        // and all others use image 0.
                                        if (effectId == 3) {
                                            if (effectImages[1] == null) {
                                                loadEffectData(0, 1, 0);
                                            }
                                            handleInput(-1, 178, effectId, drawX, drawY, 0, 0, objects[target][9] == 2);
                                            setParam(1, 29, 1);
                                        } else if (effectId != 5 && effectId != 99) {
                                            if (effectImages[0] == null) {
                                                loadEffectData(0, 0, 0);
                                            }
                                            handleInput(-1, 10, effectId, drawX, drawY, 0, 0);
                                        } else {
                                            if (effectId == 99) {
                                                // Effect 99 is drawn 4 units left and 16 lower than
                                                // the others.
                                                drawX -= 4;
                                                drawY += 16;
                                            }
                                            if (effectImages[2] == null) {
                                                loadEffectData(0, 2, 0);
                                            }
                                            handleInput(-1, 178, effectId, drawX, drawY, 0, 0);
                                        }
                                    } else {
                                        loadEffectData(1, 0, 1);
                                        for (int i = 0; i < 32; i++) {
                                            effectIds[i] = -1;
                                            clearSlot(1, i);
                                        }
                                        effectRunning = false;
                                    }
                                    // The drawn y position is left in pendingDelay, where a later
                                    // opcode in the same call may pick it up.
                                    pendingDelay = drawY;
                                }
                                break;

                                case 14:
                                    // The operand is consumed but not used.
                                    readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    // Kind 47 becomes 50. Otherwise the kind follows flag (column
                                    // 24 + 470), the same test the definition opcode makes for
                                    // kind 44.
                                    if (objects[target][1] == 47) {
                                        objects[target][1] = 50;
                                    } else if (hasFlag(objects[target][24] + 470)) {
                                        objects[target][1] = 43;
                                    } else {
                                        objects[target][1] = 44;
                                    }
                                    break;

                                default:
                                    break;
                            }
                            // After any action on the object held in camX[0], that reference is
                            // dropped.
                            if (target == this.camX[0]) {
                                this.camX[0] = -1;
                            }
                        }
                        break;

                        default:
                            break;
                    }
                }
                break;
                case 0x40:
                case 0x50: {
                    switch (bank) {
                        case 0:
                            // In bank 0, family 0x50 sets facing. Mode 0 takes the direction from
                            // the low bits. Mode 0x04 sets column 15 and derives column 0 from its
                            // low bit. Mode 0x08 turns toward another object, and mode 0x0C does
                            // nothing.
                            if ((ra & 0xF0) == 0x50) {
                                if ((ra & 0x0C) == 0) {
                                    objects[obj][9] = (short) (ra & 0x03);
                                } else if ((ra & 0x0C) == 0x04) {
                                    objects[obj][15] = (short) (ra & 0x03);
                                    objects[obj][0] = (short) (objects[obj][15] & 0x01);
                                } else if ((ra & 0x0C) == 0x08) {
                                    int a1 = readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;

                                    // Direction 0 points toward smaller y, 1 larger y, 2 smaller x
                                    // and 3 larger x, matching the velocity signs of the move
                                    // opcodes below.
                                    int x = objects[a1][2] - objects[obj][2];
                                    int y = objects[a1][3] - objects[obj][3];

                                    // Only the two direction bits of column 9 are replaced; bits 2
                                    // and 3 are kept.
                                    objects[obj][9] &= 0xC;
                                    // Ties go to the vertical direction. dx -48 and dy 16 give 2;
                                    // dx 16 and dy 16 give 1.
                                    if (Math.abs(x) <= Math.abs(y)) {
                                        objects[obj][9] = (short) (((y < 0) ? 0 : 1) | objects[obj][9]);
                                    } else {
                                        objects[obj][9] = (short) (((x < 0) ? 2 : 3) | objects[obj][9]);
                                    }
                                    objects[obj][18] = 0;
                                }
                            } else {
                                // In bank 0, family 0x40 starts a move and yields so the object
                                // can walk before the script resumes. Column 27 holds the number
                                // of steps.
                                if ((ra & 0x0C) == 0) {
                                    objects[obj][26] = 0;
                                    objects[obj][9] = (short) (ra & 0x03);
                                    // Here the movement direction equals the facing. The next form
                                    // reads it from an operand, so an object can move while facing
                                    // elsewhere.
                                    objects[obj][14] = objects[obj][9];
                                    objects[obj][11] = 0;
                                    objects[obj][12] = 0;

                                    // Speed comes from column 13. Direction 0 gives y velocity
                                    // -speed, 1 gives +speed, 2 gives x velocity -speed and 3
                                    // gives +speed.
                                    if (objects[obj][14] == 0) {
                                        objects[obj][12] = (short) -objects[obj][13];
                                    } else if (objects[obj][14] == 1) {
                                        objects[obj][12] = objects[obj][13];
                                    } else if (objects[obj][14] == 2) {
                                        objects[obj][11] = (short) -objects[obj][13];
                                    } else if (objects[obj][14] == 3) {
                                        objects[obj][11] = objects[obj][13];
                                    }

                                    objects[obj][27] = (short) readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    running = false;

                                } else if ((ra & 0x08) == 0) {
                                    objects[obj][26] = 0;
                                    objects[obj][9] = (short) (ra & 0x03);
                                    objects[obj][14] = (short) readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    objects[obj][11] = 0;
                                    objects[obj][12] = 0;

                                    if (objects[obj][14] == 0) {
                                        objects[obj][12] = (short) -objects[obj][13];
                                    } else if (objects[obj][14] == 1) {
                                        objects[obj][12] = objects[obj][13];
                                    } else if (objects[obj][14] == 2) {
                                        objects[obj][11] = (short) -objects[obj][13];
                                    } else if (objects[obj][14] == 3) {
                                        objects[obj][11] = objects[obj][13];
                                    }

                                    objects[obj][27] = (short) readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    running = false;

                                } else if ((ra & 0x04) == 0) {
                                    // walk towards another object along one axis
                                    int axis = ((ra & 0x01) == 0) ? 2 : 3;
                                    int a4 = readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;

                                    // Both positions are compared by body centre: the coordinate
                                    // plus half the width for x, or half the height for y.
                                    int a2 = objects[obj][axis] + (bodyRects[objects[obj][0]][(axis == 2) ? 2 : 3] >> 1);
                                    int a3 = objects[a4][axis] + (bodyRects[objects[a4][0]][(axis == 2) ? 2 : 3] >> 1);
                                    int a1;
                                    if (a2 < a3) {
                                        a1 = ((axis == 2) ? 3 : 1);
                                    } else {
                                        a1 = ((axis == 2) ? 2 : 0);
                                    }

                                    // Steps is the centre distance divided by speed, truncated:
                                    // distance 50 at speed 4 gives 12 steps and stops 2 short.
                                    // Column 13 must not be zero here, or the integer division
                                    // throws.
                                    int steps;
                                    if ((a1 & 0x02) == 0) {
                                        int own = objects[obj][3] + (bodyRects[objects[obj][0]][3] >> 1);
                                        int other = objects[a4][3] + (bodyRects[objects[a4][0]][3] >> 1);
                                        steps = (a1 == 0 ? own - other : other - own) / objects[obj][13];
                                    } else {
                                        int own = objects[obj][2] + (bodyRects[objects[obj][0]][2] >> 1);
                                        int other = objects[a4][2] + (bodyRects[objects[a4][0]][2] >> 1);
                                        steps = (a1 == 2 ? own - other : other - own) / objects[obj][13];
                                    }

                                    // If the object is already aligned or past the other, the
                                    // count is zero or less. Nothing then moves, and the script
                                    // goes on without yielding.
                                    if (steps > 0) {
                                        objects[obj][26] = 0;
                                        objects[obj][9] = (short) a1;
                                        objects[obj][14] = objects[obj][9];
                                        objects[obj][11] = 0;
                                        objects[obj][12] = 0;

                                        // Index 12 - (dir >> 1) picks column 12 for directions 0
                                        // and 1 and column 11 for 2 and 3. Even directions get the
                                        // negative speed, so direction 2 at speed 4 sets column 11
                                        // to -4.
                                        objects[obj][12 - (objects[obj][14] >> 1)] = (short) (((objects[obj][14] & 0x01) == 0) ? -objects[obj][13] : objects[obj][13]);
                                        objects[obj][27] = (short) steps;
                                        objects[obj][20] = objects[obj][21];
                                        objects[obj][9] = objects[obj][14];
                                        running = false;
                                    }
                                }
                            }
                            break;

                        case 1: { // object definition row
                            int row = readLeInt(mapLayers[bank], pc, 1);
                            pc += 1;

                            // All 35 columns are cleared first so nothing from a previous occupant
                            // of the row survives.
                            for (int i = 0; i < 35; i++) {
                                objects[row][i] = 0;
                            }

                            objects[row][0] = (short) (readLeInt(mapLayers[bank], pc, 1));
                            pc += 1;

                            objects[row][1] = (short) (readLeInt(mapLayers[bank], pc, 1));
                            pc += 1;
                            onMessage(" kind" + (int) objects[row][1]);

                            objects[row][2] = (short) ((short) readLeInt(mapLayers[bank], pc, 2) << 4);
                            onMessage(" x " + (int) objects[row][2]);
                            pc += 2;

                            objects[row][3] = (short) ((short) readLeInt(mapLayers[bank], pc, 2) << 4);
                            onMessage(" y " + (int) objects[row][3]);
                            pc += 2;

                            // The direction byte packs three fields: bits 0-1 are the direction,
                            // bits 2-3 go to column 15 and bits 4-7 to column 16. For example,
                            // 0x5E gives direction 2, column 15 = 3 and column 16 = 5.
                            objects[row][9] = (short) (readLeInt(mapLayers[bank], pc, 1));
                            pc += 1;
                            objects[row][15] = (short) ((objects[row][9] >> 2) & 0x03);
                            objects[row][16] = (short) ((objects[row][9] >> 4) & 0x0F);
                            objects[row][9] &= 0x03;

                            objects[row][24] = (short) (readLeInt(mapLayers[bank], pc, 1));
                            pc += 1;

                            objects[row][23] = (short) (readLeInt(mapLayers[bank], pc, 1));
                            pc += 1;

                            objects[row][22] = (short) (readLeInt(mapLayers[bank], pc, 1));
                            pc += 1;

                            objects[row][4] = 1;
                            objects[row][18] = 0;
                            // Column 26 = -1 is the same value the end opcode writes for a
                            // finished object script.
                            objects[row][26] = -1;

                            // Columns 7 and 8 take the width and height of the body rectangle for
                            // the object's type.
                            objects[row][7] = bodyRects[objects[row][0]][2];
                            objects[row][8] = bodyRects[objects[row][0]][3];

                            // Kind 55 is visible on even directions when flag (column 23 + 40) is
                            // set, and on odd directions when it is not.
                            if (objects[row][1] == 55) {
                                if (hasFlag(objects[row][23] + 40)) {
                                    if (objects[row][9] % 2 == 0) {
                                        objects[row][4] = 1;
                                    } else {
                                        objects[row][4] = 0;
                                    }
                                } else {
                                    if ((objects[row][9] % 2) == 1) {
                                        objects[row][4] = 1;
                                    } else {
                                        objects[row][4] = 0;
                                    }
                                }
                            }

                            // Under flag 202, kinds 61 and 62 are turned to face directions 3 and
                            // 1.
                            if (hasFlag(202)) {
                                if (objects[row][1] == 61) {
                                    objects[row][9] = 3;
                                }

                                if (objects[row][1] == 62) {
                                    objects[row][9] = 1;
                                }
                            }

                            // Flags from 40 up record per-object state by column 23. The A-family
                            // 0x0B opcode sets the same flag while turning the object into kind 45
                            // or 50, so a row defined again later comes back in that changed form.
                            if (objects[row][1] == 46 && hasFlag(objects[row][23] + 40)) {
                                objects[row][1] = 45;
                            }

                            if (objects[row][1] == 45) {
                                objects[row][22] = -1;
                                objects[row][23] = 32;
                                objects[row][4] = 0;
                            }

                            // Kinds 47 and 44 leave the definition here, skipping the overlay
                            // reset and the nested script run below. Decoding carries on with the
                            // next opcode.
                            if (objects[row][1] == 47) {
                                if (hasFlag(objects[row][23] + 40)) {
                                    objects[row][1] = 50;
                                    objects[row][23] = 32;
                                    objects[row][4] = 0;
                                }
                                break;
                            }

                            if (objects[row][1] == 48) {
                                // With column 16 at 0, kind 48 looks at the object whose row is in
                                // column 23, so that object must be defined earlier in the same
                                // script.
                                if (objects[row][16] == 0) {
                                    if (objects[objects[row][23]][1] == 50 || objects[objects[row][23]][1] == 45) {
                                        objects[row][1] = 49;
                                        objects[row][18] = 8;
                                        objects[row][22]++;
                                    }
                                } else if (objects[row][16] == 2 && hasFlag(objects[row][23] + 40)) {
                                    objects[row][1] = 49;
                                    objects[row][18] = 8;
                                    objects[row][22]++;
                                }
                            }

                            if (objects[row][1] == 44) {
                                // The direction is added as a high byte: column 24 = 3 with
                                // direction 1 gives 259 and tests flag 729.
                                objects[row][24] = (short) (objects[row][24] + (objects[row][9] << 8));
                                if (hasFlag(objects[row][24] + 470)) {
                                    objects[row][1] = 43;
                                    objects[row][22] = 102;
                                }
                                break;
                            }

                            if (objects[row][1] == 58 && objects[row][16] >= 1) {
                                objects[row][4] = 0;
                                objects[row][16] = 0;
                            }

                            // Kinds 51 and 52 sit half a tile (8 units) right of and below their
                            // tile.
                            if (objects[row][1] == 51 || objects[row][1] == 52) {
                                objects[row][2] += 8;
                                objects[row][3] += 8;
                                if (hasFlag(objects[row][16] + 40)) {
                                    objects[row][1] = 52;
                                }
                            }

                            // Without flag 197 the overlay is reset for every object defined.
                            if (!hasFlag(197)) {
                                overlayLoaded = false;
                                overlayActive = false;
                                overlayFrame = 0;
                                clearOverlay(20);
                            }

                            // The new object's own script runs to its first yield before this
                            // script continues.
                            setState(0, row);
                            startEvent(0, row);
                        }
                        break;

                        case 2:
                            // Choice list with a count from the low nibble, 0 to 15. Bit 0x10 is
                            // set for family 0x50, which shuffles the order; 0x40 keeps it.
                            cursors[0][0] = 0;
                            cursors[0][2] = (short) (byte) (ra & 0x0F);
                            // The script keeps running after this. The next message opcodes become
                            // the choice texts, and the last one stops the script.
                            choiceMode = 1;
                            choiceCount = 0;
                            this.argValues = new int[cursors[0][2]];
                            if ((ra & 0x10) == 0) {
                                if (cursors[0][2] >= 4) {
                                    // From 4 choices on, the window grows 16 units taller per
                                    // choice above 3 and moves up by the same amount: 5 choices
                                    // give extra 32, height 140 at y 180.
                                    int extra = (cursors[0][2] - 3) * 16;

                                    images[2] = createScaledImage(480, extra + 108);
                                    graphics[2] = images[2].getGraphics();

                                    images[19] = createScaledImage(480, extra + 108);
                                    graphics[19] = images[19].getGraphics();

                                    setSkillSlot(0, 8, 0, 0, 0, 0, 8, scrollX, 212 - extra, 480, extra + 108, 0, 0, 0, 0);
                                    drawBorder(graphics[2], 7, 0, 0, unitStats[0][9], unitStats[0][10]);
                                }
                                actIndex = 4;
                                // Flags 194 and 193 are one-shot: each is applied to this list and
                                // then cleared.
                                if (hasFlag(194)) {
                                    cursors[0][0] = 1;
                                    setFlagBit(194, false);
                                }
                                if (hasFlag(193)) {
                                    dmgTotal = 20;
                                    setFlagBit(193, false);
                                }
                            } else {
                                // shuffled choice order
                                actIndex = 5;
                                enemyMap = new byte[cursors[0][2]];
                                int a1 = 0;
                                // Builds a permutation of 0..count-1 by drawing indexes and
                                // rejecting repeats. The loop ends only once every index has been
                                // drawn; a count of 0 leaves the map empty.
                                while (a1 < cursors[0][2]) {
                                    int a2 = randomInRange(0, cursors[0][2] - 1);
                                    int a3;
                                    for (a3 = 0; a3 < a1 && a2 != enemyMap[a3]; a3++) {
                                    }
                                    if (a3 == a1) {
                                        enemyMap[a1] = (byte) a2;
                                        a1++;
                                    }
                                }
                            }
                            dirty4 = true;
                            dirty6 = false;
                            activePanel = 0;
                            panels[activePanel].setButtonCount(cursors[0][2]);
                            panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                            panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                            // Items are 312x40 and 56 apart from y 55, so the third choice sits at
                            // y 167.
                            for (int j = 0; j < cursors[0][2]; j++) {
                                panels[activePanel].addButton(1, scrollX + 84, j * 56 + 55, 312, 40);
                            }
                            panels[activePanel].setSelected(cursors[0][0], true);
                            break;

                        default:
                            break;
                    }
                }
                break;
                case 0x60:
                    switch (bank) {
                        case 0:
                            // In bank 0, the low nibble goes to columns 21 and 20, and the operand
                            // byte becomes the speed in column 13 that the move opcodes divide by.
                            objects[obj][21] = (short) (ra & 0x0F);
                            objects[obj][20] = objects[obj][21];
                            objects[obj][13] = (short) (readLeInt(mapLayers[bank], pc, 1) & 0xFF);
                            pc += 1;
                            break;

                        case 1:
                            // Bank 1 places object 0 on a tile (tile 7 becomes 112), facing the
                            // low two bits of the opcode.
                            objects[0][2] = (short) (readLeInt(mapLayers[bank], pc, 1) << 4);
                            pc += 1;
                            objects[0][3] = (short) (readLeInt(mapLayers[bank], pc, 1) << 4);
                            pc += 1;
                            objects[0][9] = (short) (ra & 0x03);
                            break;

                        case 2:
                            // In bank 2, a list of count entries, each four bytes: a one-byte
                            // value then a three-byte value. The script stops until the choice is
                            // handled.
                            cursors[0][0] = 0;
                            cursors[0][2] = (short) (byte) (ra & 0x0F);
                            actIndex = 6;

                            this.argShorts = new short[cursors[0][2]];
                            this.argValues = new int[cursors[0][2]];
                            for (int j = 0; j < cursors[0][2]; j++) {
                                argShorts[j] = (short) (this.readLeInt(mapLayers[bank], pc, 1));
                                pc += 1;
                                argValues[j] = this.readLeInt(mapLayers[bank], pc, 3);
                                pc += 3;
                            }
                            dirtyFlags |= 0x01;
                            running = false;
                            setActive(true);

                            dirty4 = true;
                            dirty6 = false;
                            activePanel = 0;
                            panels[activePanel].setButtonCount(cursors[0][2]);
                            panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                            panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                            for (int j = 0; j < cursors[0][2]; j++) {
                                panels[activePanel].addButton(1, scrollX + 84, j * 56 + 55, 312, 40);
                            }
                            panels[activePanel].setSelected(cursors[0][0], true);
                            break;

                        default:
                            break;
                    }
                    break;
                case 0x70:
                    if (bank == 2) {
                        cursors[0][0] = 0;
                        cursors[0][2] = (short) (byte) (ra & 0x0F);
                        actIndex = 7;
                        // Same as the 0x60 list, plus one three-byte value after the entries,
                        // stored at argValues[count]. That is why both arrays have count + 1
                        // slots.
                        this.argShorts = new short[cursors[0][2] + 1];
                        this.argValues = new int[cursors[0][2] + 1];
                        int j;
                        for (j = 0; j < cursors[0][2]; j++) {
                            argShorts[j] = (short) this.readLeInt(mapLayers[bank], pc, 1);
                            pc += 1;
                            argValues[j] = this.readLeInt(mapLayers[bank], pc, 3);
                            pc += 3;
                        }
                        argValues[j] = this.readLeInt(mapLayers[bank], pc, 3);
                        setTextLine(0, strings[264]);
                        pc += 3;
                        dirtyFlags |= 0x01;
                        running = false;
                        setActive(true);
                        dirty4 = true;
                        dirty6 = false;
                        activePanel = 0;
                        panels[activePanel].setButtonCount(cursors[0][2] + 1);
                        panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                        panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                        for (int k = 0; k < cursors[0][2]; k++) {
                            panels[activePanel].addButton(1, scrollX + 84, k * 56 + 55, 312, 40);
                        }
                        panels[activePanel].setSelected(cursors[0][0], true);
                        break;
                    }
                    // Bank 0 with bit 0 clear stores three bytes in columns 17, 18 and 19. With
                    // bit 0 set, or in bank 1, the opcode has no operand.
                    if (bank == 0 && (ra & 1) == 0) {
                        objects[obj][17] = (short) readLeInt(mapLayers[bank], pc, 1);
                        pc += 1;
                        objects[obj][18] = (short) readLeInt(mapLayers[bank], pc, 1);
                        pc += 1;
                        objects[obj][19] = (short) readLeInt(mapLayers[bank], pc, 1);
                        pc += 1;
                    }
                    break;
                case 0x80: {
                    // Conditional branch. Bits 2 or 3 set compare slots; both clear test flags.
                    if ((ra & 0x0C) != 0) {
                        int val1 = this.getStatValue(this.readLeInt(mapLayers[bank], pc, 1));
                        pc += 1;

                        int val2;
                        // Bit 3 clear compares against a two-byte literal; set compares against
                        // another slot. Low bits: 0 less, 1 greater, 2 equal, 3 not equal.
                        if ((ra & 0x08) == 0) {
                            val2 = this.readLeInt(mapLayers[bank], pc, 2);
                            pc += 2;
                        } else {
                            val2 = this.getStatValue(this.readLeInt(mapLayers[bank], pc, 1));
                            pc += 1;
                        }

                        boolean result = false;
                        switch (ra & 0x03) {
                            case 0:
                                result = (val1 < val2);
                                break;
                            case 1:
                                result = (val1 > val2);
                                break;
                            case 2:
                                result = (val1 == val2);
                                break;
                            case 3:
                                result = (val1 != val2);
                                break;
                        }
                        // One byte follows the operands, then the three-byte target. A false test
                        // jumps to that target; a true one skips all four bytes. With operands
                        // ending at P, false reads P+1..P+3 and true continues at P+4.
                        if (!result) {
                            pc = this.readLeInt(mapLayers[bank], pc + 1, 3);
                        } else {
                            pc += 4;
                        }
                    } else {
                        boolean flag1 = this.hasFlag(this.readLeInt(mapLayers[bank], pc, 2));
                        pc += 2;
                        boolean flag2;
                        boolean result = false;
                        // Flag tests pass when: 0 the flag is set, 1 it is clear, 2 it equals a
                        // second flag, 3 it differs from one. Only forms 2 and 3 read the second
                        // flag number.
                        switch (ra & 0x03) {
                            case 0:
                                result = flag1;
                                break;
                            case 1:
                                result = !flag1;
                                break;
                            case 2:
                                flag2 = this.hasFlag(this.readLeInt(mapLayers[bank], pc, 2));
                                pc += 2;
                                result = (flag1 == flag2);
                                break;
                            case 3:
                                flag2 = this.hasFlag(this.readLeInt(mapLayers[bank], pc, 2));
                                pc += 2;
                                result = (flag1 != flag2);
                                break;
                        }
                        if (!result) {
                            pc = this.readLeInt(mapLayers[bank], pc + 1, 3);
                        } else {
                            pc += 4;
                        }
                    }
                }
                break;
                case 0x90: {
                    // The left side always comes from evalCondition, three bytes. The right side
                    // is a two-byte literal for mode 0x00, a slot for 0x04 and another
                    // evalCondition for 0x08; mode 0x0C reads nothing and compares against 0.
                    int val1 = this.evalCondition(bank, pc);
                    pc += 3;
                    int val2 = 0;
                    switch (ra & 0x0C) {
                        case 0x00:
                            val2 = this.readLeInt(mapLayers[bank], pc, 2);
                            pc += 2;
                            break;

                        case 0x04:
                            val2 = this.getStatValue(this.readLeInt(mapLayers[bank], pc, 1));
                            pc += 1;
                            break;

                        case 0x08:
                            val2 = this.evalCondition(bank, pc);
                            pc += 3;
                            break;
                    }
                    boolean b = false;
                    switch (ra & 0x03) {
                        case 0:
                            b = (val1 < val2);
                            break;
                        case 1:
                            b = (val1 > val2);
                            break;
                        case 2:
                            b = (val1 == val2);
                            break;
                        case 3:
                            b = (val1 != val2);
                            break;
                    }
                    // Same branch layout as the 0x80 family: one skipped byte, then the three-byte
                    // target taken when the test fails.
                    if (!b) {
                        pc = this.readLeInt(mapLayers[bank], pc + 1, 3);
                    } else {
                        pc += 4;
                    }
                }
                break;
                case 0xA0: {
                    if ((ra & 0x08) != 0) {
                        // battle start
                        byte opt = (byte) (this.readLeInt(mapLayers[bank], pc, 1) & 0xFF);
                        pc += 1;
                        int group = this.readLeInt(mapLayers[bank], pc, 1);
                        pc += 1;
                        int plus = this.readLeInt(mapLayers[bank], pc, 1);
                        pc += 1;
                        encounterIndex = this.readLeInt(mapLayers[bank], pc, 1);
                        pc += 1;

                        // stats[0] is saved before the scene is torn down and the battle set up.
                        actorSeeds[0] = stats[0];

                        clearOverlay(21);
                        clearOverlay(1);
                        clearOverlay(2);
                        clearOverlay(3);
                        clearOverlay(14);
                        clearOverlay(22);
                        loadScene(false);

                        for (int i = 0; i < 12; i++) {
                            cursorLeft[i] = -1;
                            cursorTop[i] = 0;
                        }
                        partySize = 0;
                        // Members count when column 20 is 1; at most 3 take part.
                        for (int i = 0; i < 5; i++) {
                            if (unitStats2[i][20] == 1) {
                                partySize++;
                            }
                        }
                        if (partySize >= 3) {
                            partySize = 3;
                        }
                        state[0] = 5;
                        // The script's index is relative: iconIds[27] is added before the six
                        // encounter values are copied.
                        encounterIndex += iconIds[27];
                        for (int i = 0; i < 6; i++) {
                            battleParams[i] = enemyTable[encounterIndex][i];
                        }
                        // The current lastValues[0] is stored the same way track value 101 stores
                        // it.
                        lastMessageId = (short) lastValues[0];

                        // Group 255 selects defaultFormation instead of a group of its own.
                        if (group >= 0 && group < 255) {
                            startBattle((byte) opt, battleParams, group, plus);
                        } else {
                            startBattle((byte) opt, battleParams, defaultFormation, plus);
                        }
                        running = false;

                        // A random value offset by 35 when stats[0] is 0 and by 40 otherwise.
                        // While encounterGuard is positive it is quartered, so 42 becomes 10.
                        turnTimer = stats[0] == 0 ? randomInRange(0, 10) + 35 : randomInRange(0, 10) + 40;
                        if (encounterGuard > 0) {
                            turnTimer /= 4;
                        }
                        setActive(true);
                        dirty4 = true;
                        menuWindow.getElement(2).activate();
                    } else if ((ra & 0x04) != 0) {
                        if ((ra & 0x02) == 0) {
                            // screen effect; the low bit makes the script wait for it
                            int value = this.readLeInt(mapLayers[bank], pc, 1) & 0xFF;
                            pc += 1;
                            // Halving splits the byte into an effect kind in the upper seven bits
                            // and a wait flag in bit 0. Value 0x21 is kind 0x10 with a wait.
                            effectArgs[0] = value / 2;

                            switch (effectArgs[0]) {
                                case 0x00:
                                    // Kind 0 fills the screen at once and never waits.
                                    effectArgs[0] = 0;
                                    drawSprite(graphics[this.bufferIndex], 0);
                                    drawScaledFill(graphics[this.bufferIndex], 0, 0, screenWidth, screenHeight);
                                    effectArgs[1] = 0;
                                    break;

                                case 0x01:
                                case 0x02:
                                case 0x03:
                                case 0x08:
                                case 0x09:
                                case 0x0A:
                                case 0x0B:
                                case 0x0C:
                                case 0x0D:
                                case 0x0E:
                                case 0x0F:
                                case 0x10:
                                case 0x14:
                                case 0x15:
                                case 0x16:
                                case 0x17:
                                case 0x1B:
                                    effectArgs[1] = 0x000000;
                                    effectArgs[2] = 0x10;
                                    // With the wait bit, the script yields in actIndex 2 with
                                    // flashDuration, the same pair the plain wait opcode sets.
                                    // Without it, the fade starts and the script carries on.
                                    if ((value & 0x01) != 0) {
                                        running = false;
                                        actIndex = 0x02;
                                        flashDuration = 0x10;
                                        // Kinds 1 and 2 fade with white, and kinds from 0x14 on
                                        // take 9 instead of 16.
                                        if (effectArgs[0] >= 0x01 && effectArgs[0] <= 0x02) {
                                            effectArgs[1] = 0xFFFFFF;
                                            flashDuration = 9;
                                        }
                                        if (effectArgs[0] >= 0x14) {
                                            flashDuration = 9;
                                        }
                                    }
                                    break;

                                case 0x04:
                                case 0x05:
                                    // Kinds 4 and 5 also cancel any running screen effect by
                                    // setting both its fields to -1.
                                    screenEffectTimer = -1;
                                    screenEffect = -1;
                                    effectArgs[1] = 0x000000;
                                    effectArgs[2] = 0x10;
                                    if ((value & 0x01) != 0) {
                                        running = false;
                                        actIndex = 0x02;
                                        flashDuration = 0x10;
                                    }
                                    break;

                                case 0x06:
                                case 0x07:
                                    effectArgs[1] = 0x000000;
                                    effectArgs[2] = 0x18;
                                    if ((value & 0x01) != 0) {
                                        running = false;
                                        actIndex = 0x02;
                                        flashDuration = 0x18;
                                    }
                                    break;

                                case 0x11:
                                    effectArgs[1] = 0x000000;
                                    break;

                                case 0x12:
                                    // Kind 0x12 is rewritten to 0x11 with white and 0x19 to 0x11
                                    // with red, so they differ from 0x11 only in colour.
                                    effectArgs[0] = 0x11;
                                    effectArgs[1] = 0xFFFFFF;
                                    break;

                                case 0x13:
                                    effectArgs[0] = -1;
                                    break;

                                case 0x18:
                                    effectArgs[1] = 0x000000;
                                    break;

                                case 0x19:
                                    effectArgs[0] = 0x11;
                                    effectArgs[1] = 0xFF0000;
                                    break;

                                case 0x1A:
                                    effectArgs[1] = 0xFFFFFF;
                                    break;

                                case 0x1C:
                                    effectArgs[1] = 0x000000;
                                    effectArgs[2] = 0x40;
                                    if ((value & 0x01) != 0) {
                                        running = false;
                                        actIndex = 0x02;
                                        flashDuration = 0x24;
                                    }
                                    break;

                                default:
                                    break;
                            }
                        } else {
                            // Three one-byte operands: a category, a subtype and a value.
                            int a1 = this.readLeInt(mapLayers[bank], pc, 1);
                            pc += 1;
                            int subType = this.readLeInt(mapLayers[bank], pc, 1);
                            pc += 1;
                            int color = this.readLeInt(mapLayers[bank], pc, 1);
                            pc += 1;

                            switch (a1) {
                                case 0x00:
                                    switch (subType) {
                                        case 0x00:
                                            this.addStatusCount(color, 1);
                                            break;

                                        case 0x01:
                                            this.reduceItemCount(color, 1);
                                            break;

                                        default:
                                            break;
                                    }
                                    break;

                                case 0x03:
                                    switch (subType) {
                                        case 0x00:
                                            // Gold gains value * 50, capped at 9,999,999; value
                                            // 200 adds 10,000.
                                            if ((this.gold2 + ((color & 0xff) * 50)) > 9999999) {
                                                this.gold2 = 9999999;
                                            } else {
                                                this.gold2 += ((color & 0xff) * 50);
                                            }
                                            break;

                                        case 0x01:
                                            // A loss of value * 1000, or of slot 3, never drops
                                            // gold below 0.
                                            if ((this.gold2 - ((color & 0xff) * 1000)) < 0) {
                                                this.gold2 = 0;
                                            } else {
                                                this.gold2 -= ((color & 0xff) * 1000);
                                            }
                                            break;

                                        case 0x02:
                                            if ((this.gold2 - (this.getStatValue(3) * 1)) < 0) {
                                                this.gold2 = 0;
                                            } else {
                                                this.gold2 -= (this.getStatValue(3) * 1);
                                            }
                                            break;

                                        default:
                                            break;
                                    }
                                    break;

                                case 0x04: {
                                    int a2 = color;
                                    switch (subType) {
                                        case 0x00:
                                            // Subtype 0 clears every bit of column 34 and refills
                                            // columns 29 and 30.
                                            this.unitStats2[a2][34] = 0;
                                            this.unitStats2[a2][29] = getSkillCost(a2);
                                            this.unitStats2[a2][30] = this.unitStats2[a2][3];
                                            break;

                                        case 0x01:
                                        case 0x02:
                                        case 0x03:
                                        case 0x04:
                                        case 0x05:
                                            // Subtypes 1 to 5 clear one bit each. The shift binds
                                            // after the subtraction, so subtype 3 clears bit 2
                                            // (value 4).
                                            this.unitStats2[a2][34] &= ~(1 << subType - 1);
                                            break;

                                        case 0x06: {
                                            // A value below 100 brings in the member whose column
                                            // 19 holds that id. 100 to 149 removes id value - 100.
                                            // 150 and up removes id value - 150 and returns its
                                            // four equipment entries to stock, marking them -1.
                                            if (a2 < 100) {
                                                int avgLvl = 0;
                                                int divide = 0;
                                                for (int i = 0; i < 5; i++) {
                                                    if (this.unitStats2[i][20] != 0) {
                                                        avgLvl += this.unitStats2[i][0];
                                                        divide++;
                                                    }
                                                }
                                                int averageLevel = avgLvl / divide;

                                                for (int i = 0; i < 5; i++) {
                                                    if (this.unitStats2[i][19] == a2) {
                                                        this.unitStats2[i][20] = 1;

                                                        // The joining member's stats are recomputed from its
                                                        // equipment and copied into columns 2 to 18.
                                                        this.computeStats(i, this.baseStats2[i][0], this.baseStats2[i][1], this.baseStats2[i][2], this.baseStats2[i][3], this.baseStats2[i][4], this.unitStats2[i][33]);

                                                        for (int j = 2; j <= 18; j++) {
                                                            this.unitStats2[i][j] = this.baseStats[j];
                                                        }

                                                        this.unitStats2[i][29] = getSkillCost(i);
                                                        this.unitStats2[i][30] = this.unitStats2[i][3];

                                                        // Skill levels use 13 entries per member, and
                                                        // entries 0-5 are set one below entries 6-11: member
                                                        // 2 writes 26..31 from 32..37. The second argument
                                                        // maps j = 0..5 to 0, 3, 4, 1, 2, 3.
                                                        for (int j = 0; j < 6; j++) {
                                                            this.skillLevels[a2 * 13 + j + 0] = this.skillLevels[a2 * 13 + j + 6] - 1;

                                                            this.showClassSkills(a2, (j == 0) ? 0 : ((j < 3) ? j + 2 : j - 2), this.skillLevels[a2 * 13 + 6 + j]);
                                                        }
                                                        break;
                                                    }
                                                }
                                            } else {
                                                if (a2 >= 150) {
                                                    for (int i = 0; i < 5; i++) {
                                                        if (this.unitStats2[i][19] == (a2 - 150)) {
                                                            this.unitStats2[i][20] = 0;
                                                            for (int j = 0; j < 4; j++) {
                                                                if (this.baseStats2[i][j] >= 0) {
                                                                    this.addStatusCount(this.baseStats2[i][j], 1);
                                                                    this.baseStats2[i][j] = -1;
                                                                }
                                                            }
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    for (int i = 0; i < 5; i++) {
                                                        if (this.unitStats2[i][19] == (a2 - 100)) {
                                                            this.unitStats2[i][20] = 0;
                                                            break;
                                                        }
                                                    }
                                                }
                                                // After a removal, if no active member has column 35
                                                // at zero, it is cleared for all of them, so at
                                                // least one active member always has it at zero.
                                                int remaining = 0;
                                                for (int i = 0; i < 5; i++) {
                                                    if (this.unitStats2[i][20] != 0 && this.unitStats2[i][35] == 0) {
                                                        remaining++;
                                                    }
                                                }
                                                if (remaining == 0) {
                                                    for (int i = 0; i < 5; i++) {
                                                        if (this.unitStats2[i][20] != 0 && this.unitStats2[i][35] != 0) {
                                                            this.unitStats2[i][35] = 0;
                                                        }
                                                    }
                                                }
                                            }

                                            // These two passes move every member with column 20 =
                                            // 1 ahead of the others.
                                            for (int i = 0; i < 4; i++) {
                                                for (int j = i; j < 5; j++) {
                                                    if ((this.unitStats2[i][20] == 0) && (this.unitStats2[j][20] == 1)) {
                                                        this.swapMembers(i, j);
                                                        break;
                                                    }
                                                }
                                            }
                                            for (int i = 0; i < 4; i++) {
                                                for (int j = (i + 1); j < 5; j++) {
                                                    if ((this.unitStats2[i][20] != 1) && (this.unitStats2[j][20] == 1)) {
                                                        this.swapMembers(i, j);
                                                    }
                                                }
                                            }

                                            // partySize is recounted here without the cap of 3
                                            // applied at battle start. Flag (equipment id + 210)
                                            // is set for every piece an active member holds.
                                            this.partySize = 0;
                                            for (int i = 0; i < 5; i++) {
                                                if (this.unitStats2[i][20] == 1) {
                                                    this.partySize++;

                                                    for (int j = 0; j < 4; j++) {
                                                        if (this.baseStats2[i][j] >= 0) {
                                                            this.setFlagBit(this.baseStats2[i][j] + 210, true);
                                                        }
                                                    }
                                                }
                                            }
                                            for (int i = 0; i < 4; i++) {
                                                this.slotMarks[i] = 0;
                                            }
                                        }
                                        break;

                                        case 0x08: {
                                            effectArgs[0] = -1;
                                            state[0] = 14;
                                            state[1] = 0;
                                            state[2] = 0;
                                            state[3] = 0;
                                            flashDuration = 0;

                                            cursors[0][0] = 0;
                                            actIndex = 0;
                                            for (int i = 1; i < 4; i++) {
                                                state[i] = 0;
                                            }

                                            for (int i = 4; i <= 5; i++) {
                                                releaseActor(i);
                                            }

                                            setTextLine(1, null);
                                            setTextLine(0, null);
                                            dirtyFlags |= 0xfff;

                                            loadResource(7, 0, 16);
                                            loadResource(7, 0, 17);
                                            loadResource(7, 0, 18);
                                        }
                                        break;

                                        default:
                                            break;
                                    }
                                }
                                break;

                                case 0x05: {
                                    // Fills three panel items 90 high, stacked at y 46, 136 and
                                    // 226. hasBonus is true only for subtype 1.
                                    actIndex = 8;

                                    loadResource(7, 0, 16);
                                    loadResource(7, 0, 17);
                                    loadResource(7, 0, 18);
                                    loadResource(18, 0, 0);

                                    setSkillSlot(0, 1, 0, 0, 0, 0, 1, 0, 0, 240, 240, 0, 0, 0, 0);

                                    cursors[0][0] = 0;
                                    cursors[0][2] = 9;
                                    cursors[8][0] = 0;
                                    cursors[8][1] = 0;
                                    scrollOffset = 0;
                                    this.state[1] = 1;
                                    state[2] = 0;
                                    confirmed = true;
                                    cursors[1][0] = 0;
                                    state[2] = (byte) (cursors[1][0] + 8);
                                    state[3] = 0;

                                    cursors[2][0] = 0;
                                    state[3] = 0;

                                    cursors[2][0] = 0;
                                    this.hasBonus = subType == 1;

                                    for (int i = 0; i < 3; i++) {
                                        // All three records are read before configBytes[6] is
                                        // taken as the initial cursor.
                                        this.readRecord(i, true);
                                    }
                                    cursors[2][0] = (short) configBytes[6];

                                    this.setSkillSlot(2, 1, 0, 0, 0, 0, 1, 0, 0, this.screenWidth, this.screenHeight, 0, 0, 0, 0);
                                    dirtyFlags |= 0x0E;

                                    cursors[3][0] = 0;
                                    cursors[3][2] = 0;
                                    cursors[3][1] = 0;
                                    cursors[3][3] = 0;
                                    cancelled = true;

                                    loadResource(12, 19, 0);

                                    menuWindow.getElement(3).reset();
                                    dirtyFlags |= 0xfff;

                                    dirty4 = true;
                                    dirty6 = false;
                                    this.panels[activePanel].deactivate();

                                    activePanel = 2;
                                    panels[activePanel].setButtonCount(3);
                                    panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                    panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                                    panels[activePanel].addButton(0, screenWidth / 2 - 196, 46, 364, 90);
                                    panels[activePanel].addButton(0, screenWidth / 2 - 196, 136, 364, 90);
                                    panels[activePanel].addButton(0, screenWidth / 2 - 196, 226, 364, 90);
                                }
                                break;

                                case 0x06:
                                    // Subtype 0 starts the overlay at frame 2, 1 loads it and
                                    // starts at frame 24, and 2 stops and clears it. Other values
                                    // do nothing.
                                    if (subType == 0) {
                                        overlayActive = true;
                                        overlayFrame = 2;
                                        setParam(0, 0, 0);
                                    } else if (subType == 1) {
                                        overlayActive = true;
                                        overlayLoaded = true;
                                        loadResource(0, 3, 23);
                                        overlayFrame = 24;
                                    } else if (subType == 2) {
                                        overlayActive = false;
                                        overlayLoaded = false;
                                        clearOverlay(41);
                                        overlayFrame = 0;
                                    }
                                    break;

                                case 0x07:
                                    // Only subtype 0 turns shaking on; the value byte becomes the
                                    // phase either way.
                                    this.isShakeActive = subType == 0;
                                    this.animPhase = (byte) color;
                                    break;

                                case 0x08:
                                    // Flag 192 chooses menuVariant 6 over 5 before the tile
                                    // resource is reloaded.
                                    if (hasFlag(192)) {
                                        menuVariant = 6;
                                    } else {
                                        menuVariant = 5;
                                    }
                                    loadResource(0, 0, this.defaultTile);
                                    dirtyFlags |= 0xfff;
                                    break;

                                case 0x09:
                                    if (subType == 0) {
                                        // Values without a listed duration keep pendingDelay as it
                                        // stands, which is 0 unless an earlier opcode in this call
                                        // set it.
                                        if (color == 175) {
                                            pendingDelay = 180;
                                        } else if (color == 176) {
                                            pendingDelay = 3600;
                                        } else if (color == 74) {
                                            pendingDelay = 3600;
                                        } else if (color == 81) {
                                            pendingDelay = 300;
                                        } else if (color == 99) {
                                            pendingDelay = 600;
                                        } else if (color == 98) {
                                            pendingDelay = 1800;
                                        }
                                        lastKey2 = (short) color;
                                        comboCount = 0;
                                        equipSlot3 = (short) pendingDelay;
                                        // A 72x32 buffer is made for the timer on start and
                                        // released on stop. Stopping when none exists only resets
                                        // the fields.
                                        bgmPlayer = createScaledImage(72, 32);
                                        bufferGraphics = bgmPlayer.getGraphics();

                                        loadResource(7, 0, 16);
                                        drawBorder(bufferGraphics, 0, 0, 0, 72, 32);
                                        break;
                                    }
                                    lastKey2 = -1;
                                    comboCount = -1;
                                    equipSlot3 = -1;
                                    if (bgmPlayer != null) {
                                        bgmPlayer.dispose();
                                        bgmPlayer = null;
                                        bufferGraphics.dispose();
                                        bufferGraphics = null;
                                        loading = true;
                                    }
                                    break;

                                case 0x0A:
                                    loadResource(7, 0, 16);
                                    screenEffect = (byte) subType;
                                    screenEffectTimer = 40;
                                    break;

                                case 0x0B: {
                                    // Object 255 again means contactIndex. Both outcomes set flag
                                    // (column 23 + 40), so the definition opcode rebuilds the row
                                    // as kind 50 or 45.
                                    int a2 = (subType == 255) ? this.contactIndex : subType;
                                    if (color == 0) {
                                        setFlagBit(objects[a2][23] + 40, true);
                                        objects[a2][1] = 50;
                                        objects[a2][23] = 0;
                                        objects[a2][4] = 0;
                                        cursorMode = 15;
                                        dmgBase = 32;
                                        break;
                                    }
                                    setFlagBit(objects[a2][23] + 40, true);
                                    objects[a2][1] = 45;
                                    objects[a2][23] = 0;
                                    objects[a2][22] = -1;
                                    dmgBase = 32;
                                }
                                break;

                                case 0x0C:
                                    // Player object 0 is placed from the contact's tile columns (x
                                    // in 24, y in 23) and copies its direction. Directions 0, 2
                                    // and 3 shift the player; direction 1 leaves it on the tile.
                                    objects[0][2] = (short) (objects[this.contactIndex][24] * 16);
                                    objects[0][3] = (short) (objects[this.contactIndex][23] * 16);
                                    objects[0][9] = objects[this.contactIndex][9];
                                    if (objects[0][9] == 0) {
                                        objects[0][3] -= 32;
                                    }
                                    if (objects[0][9] == 2) {
                                        objects[0][3] -= 16;
                                        objects[0][2] -= 16;
                                    }
                                    if (objects[0][9] == 3) {
                                        objects[0][3] -= 16;
                                        objects[0][2] += 16;
                                    }
                                    break;

                                case 0x0E: {
                                    objects[0][2] = (short) (objects[this.contactIndex][24] * 16);
                                    objects[0][3] = (short) (objects[this.contactIndex][23] * 16);
                                    objects[0][9] = objects[this.contactIndex][9];
                                    // Map change through the contact, with column 22 naming the
                                    // map. Rows 2 to 499 are emptied before the map script runs,
                                    // so only rows 0 and 1 survive.
                                    loadScene(false);
                                    short a3 = objects[this.contactIndex][22];
                                    if ((this.stats[1] != 0) || (this.stats[1] != a3)) {
                                        this.mapChanged = true;
                                        this.isLocked = true;
                                        loadResource(1, a3, 0);
                                    }
                                    loadResource(0, 0, this.defaultTile);
                                    for (int i = 2; i < 500; i++) {
                                        objects[i][1] = -1;
                                    }
                                    // setState runs first. The nested bank-1 run then starts at
                                    // scriptPointer, which every non-zero bank shares, and this
                                    // call writes its own pc over it when it ends.
                                    setState(1, a3);
                                    startEvent(1, 0);
                                    loadScene(true);
                                    // The camera centres on the player: with halfWidth 240 the
                                    // offset is 112, so player x 400 gives 288. It is then clamped
                                    // to 0..mapWidth * 16 - halfWidth; the upper bound is applied
                                    // last, so on a map narrower than the view it wins over 0.
                                    cameraX = (short) (objects[0][2] - (this.halfWidth / 2 - 8));
                                    cameraY = (short) (objects[0][3] - (this.halfHeight / 2 - 16));

                                    if (cameraY < 0) {
                                        cameraY = 0;
                                    }
                                    if (cameraY > ((this.mapHeight * 16) - this.halfHeight)) {
                                        cameraY = (short) ((this.mapHeight * 16) - this.halfHeight);
                                    }
                                    if (cameraX < 0) {
                                        cameraX = 0;
                                    }
                                    if (cameraX > ((this.mapWidth * 16) - this.halfWidth)) {
                                        cameraX = (short) ((this.mapWidth * 16) - this.halfWidth);
                                    }
                                    dirtyFlags = 0x0fff;

                                    drawTileLayers();
                                    drawViewport();
                                }
                                break;

                                case 0x0F:
                                    if (subType == 0) {
                                        releaseActor(2);
                                        unitStats[3][1] = 0;
                                        historySlot = 0;
                                        dirty2 = false;
                                        setActive(true);
                                        dirty4 = true;
                                        dirty6 = false;
                                        menuWindow.getElement(2).activate();

                                        activePanel = 0;
                                        panels[activePanel].setButtonCount(1);
                                        panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                        panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                                        panels[activePanel].addButton(0, 0, 0, screenWidth, screenHeight);

                                        activePanel = 1;
                                        panels[activePanel].activate();
                                        break;
                                    }
                                    // A non-zero subtype selects historySlot, with dirty2 true
                                    // only for value 1.
                                    historySlot = (byte) subType;
                                    dirty2 = color == 1;
                                    loadResource(7, 0, 16);
                                    loadResource(7, 0, 17);
                                    loadResource(7, 0, 18);
                                    setSkillSlot(3, 1, 0, 0, 0, 0, 1, 0, 0, 240, 240, 0, 0, 0, 0);
                                    cursors[8][0] = 0;
                                    dirtyFlags = 0x0fff;
                                    break;

                                default:
                                    break;
                            }
                        }
                    } else if ((ra & 0x02) != 0) {
                        // Bit 0 clear triggers the event numbered by the operand; bit 0 set
                        // consumes the byte and does nothing else.
                        if ((ra & 0x01) == 0) {
                            this.queuePendingSound(this.readLeInt(mapLayers[bank], pc, 1));
                            pc += 1;
                        } else {
                            this.readLeInt(mapLayers[bank], pc, 1);
                            pc += 1;
                        }
                    } else if ((ra & 0x01) != 0) {
                        this.setParam(1, (byte) this.readLeInt(this.mapLayers[bank], pc, 1), 1);
                        pc += 1;
                    } else {
                        // Track 101 stores the current lastValues[0] so it can be brought back
                        // later. Any other value is applied only when it differs from
                        // lastValues[0], so repeating the current one does nothing. Value 7 is
                        // passed with first argument 1.
                        byte track = (byte) this.readLeInt(this.mapLayers[bank], pc, 1);
                        pc += 1;
                        if (track == 101) {
                            lastMessageId = (short) lastValues[0];
                        } else if (track == 100) {
                            if (track == 7) {
                                setParam(1, lastMessageId, 1);
                            } else {
                                this.setParam(0, lastMessageId, 0);
                            }
                        } else if (lastValues[0] != track) {
                            if (track == 7) {
                                setParam(1, track, 1);
                            } else {
                                this.setParam(0, track, 0);
                            }
                        }
                    }
                }
                break;
                case 0xB0: {
                    switch (bank) {
                        case 1:
                            // Bank 1 sets the camera to a tile position, clamped to the map like
                            // the other camera moves.
                            cameraX = (short) ((this.readLeInt(mapLayers[bank], pc, 1) & 0xFF) << 4);
                            pc += 1;
                            cameraY = (short) ((this.readLeInt(mapLayers[bank], pc, 1) & 0xFF) << 4);
                            pc += 1;
                            if (cameraY < 0) {
                                cameraY = 0;
                            }
                            if (cameraY > ((this.mapHeight * 16) - this.halfHeight)) {
                                cameraY = (short) ((this.mapHeight * 16) - this.halfHeight);
                            }
                            if (cameraX < 0) {
                                cameraX = 0;
                            }
                            if (cameraX > ((this.mapWidth * 16) - this.halfWidth)) {
                                cameraX = (short) ((this.mapWidth * 16) - this.halfWidth);
                            }
                            break;

                        case 2:
                            // In bank 2, bit 3 set makes this a one-byte no-op. Otherwise the low
                            // three bits pick the camera mode, stored in cameraRect[6].
                            if ((ra & 0x08) != 0) {
                                break;
                            }
                            this.cameraRect[6] = (short) (ra & 0x07);
                            switch (this.cameraRect[6]) {
                                case 0:
                                    // Mode 0 reads two signed bytes (0xFC becomes -4) and a
                                    // one-byte count into cameraRect[7].
                                    this.cameraRect[0] = (short) ((byte) this.readLeInt(mapLayers[bank], pc, 1));
                                    pc += 1;
                                    this.cameraRect[1] = (short) ((byte) this.readLeInt(mapLayers[bank], pc, 1));
                                    pc += 1;
                                    this.cameraRect[7] = (short) this.readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    dirtyFlags |= 0x01;
                                    break;

                                case 3: {
                                    int a1 = this.readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    this.cameraX = (short) (objects[a1][2] - ((this.halfWidth / 2) - 8));
                                    this.cameraY = (short) (objects[a1][3] - ((this.halfHeight / 2) - 16));
                                    // With stats[1] non-zero the camera is clamped to the map.
                                    // With stats[1] at 0, negative values wrap around instead: x
                                    // -40 on a 64-tile map gives 1024 - 40 = 984.
                                    if (this.stats[1] != 0) {
                                        if (this.cameraY < 0) {
                                            this.cameraY = 0;
                                        }
                                        if (this.cameraY > ((this.mapHeight * 16) - this.halfHeight)) {
                                            this.cameraY = (short) ((this.mapHeight * 16) - this.halfHeight);
                                        }
                                        if (this.cameraX < 0) {
                                            this.cameraX = 0;
                                        }
                                        if (this.cameraX > ((this.mapWidth * 16) - this.halfWidth)) {
                                            this.cameraX = (short) ((this.mapWidth * 16) - this.halfWidth);
                                        }
                                    } else {
                                        if (this.cameraX < 0) {
                                            this.cameraX = (short) ((this.mapWidth * 16) + this.cameraX);
                                        }
                                        if (this.cameraY < 0) {
                                            this.cameraY = (short) ((this.mapHeight * 16) + this.cameraY);
                                        }
                                    }
                                    dirtyFlags |= 0xFFF;
                                }
                                break;

                                case 4:
                                    this.cameraX = (short) (this.readLeInt(mapLayers[bank], pc, 1) * 16);
                                    pc += 1;
                                    this.cameraY = (short) (this.readLeInt(mapLayers[bank], pc, 1) * 16);
                                    pc += 1;
                                    if (this.stats[1] != 0) {
                                        if (this.cameraY < 0) {
                                            this.cameraY = 0;
                                        }
                                        if (this.cameraY > ((this.mapHeight * 16) - this.halfHeight)) {
                                            this.cameraY = (short) ((this.mapHeight * 16) - this.halfHeight);
                                        }
                                        if (this.cameraX < 0) {
                                            this.cameraX = 0;
                                        }
                                        if (this.cameraX > ((this.mapWidth * 16) - this.halfWidth)) {
                                            this.cameraX = (short) ((this.mapWidth * 16) - this.halfWidth);
                                        }
                                    } else {
                                        if (this.cameraX < 0) {
                                            this.cameraX = (short) ((this.mapWidth * 16) + this.cameraX);
                                        }
                                        if (this.cameraY < 0) {
                                            this.cameraY = (short) ((this.mapHeight * 16) + this.cameraY);
                                        }
                                    }
                                    dirtyFlags |= 0xFFF;
                                    break;

                                case 5: {
                                    int a2 = this.readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    // Mode 5 maps the object's facing to a 4-unit pair in
                                    // cameraRect[0..1]: directions 0 and 1 move on y, 2 and 3 on
                                    // x.
                                    if (objects[a2][9] == 0) {
                                        this.cameraRect[0] = 0;
                                        this.cameraRect[1] = 4;
                                    }
                                    if (objects[a2][9] == 1) {
                                        this.cameraRect[0] = 0;
                                        this.cameraRect[1] = -4;
                                    }
                                    if (objects[a2][9] == 2) {
                                        this.cameraRect[0] = 4;
                                        this.cameraRect[1] = 0;
                                    }
                                    if (objects[a2][9] == 3) {
                                        this.cameraRect[0] = -4;
                                        this.cameraRect[1] = 0;
                                    }
                                    this.cameraRect[7] = 1;
                                }
                                break;

                                case 6: {
                                    int a3 = this.readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    // Mode 6 stores the distance from the current camera to the
                                    // clamped, centred target; camera x 100 and target 60 give 40.
                                    // pendingDelay holds the clamped y and keeps it for later
                                    // opcodes.
                                    short targetX = (short) (objects[a3][2] - ((this.halfWidth / 2) - 8));
                                    short targetY = (short) (objects[a3][3] - ((this.halfHeight / 2) - 16));
                                    if (targetY < 0) {
                                        targetY = 0;
                                    }
                                    if (targetY > ((this.mapHeight * 16) - this.halfHeight)) {
                                        pendingDelay = (short) ((this.mapHeight * 16) - this.halfHeight);
                                    } else {
                                        pendingDelay = targetY;
                                    }
                                    short clampedX;
                                    if (targetX < 0) {
                                        clampedX = 0;
                                    } else {
                                        clampedX = targetX;
                                    }
                                    if (clampedX > ((this.mapWidth * 16) - this.halfWidth)) {
                                        clampedX = (short) ((this.mapWidth * 16) - this.halfWidth);
                                    }
                                    this.cameraRect[0] = (short) (this.cameraX - clampedX);
                                    this.cameraRect[1] = (short) (this.cameraY - pendingDelay);
                                    this.cameraRect[7] = 1;
                                }
                                break;

                                default:
                                    break;
                            }
                            break;

                        default:
                            break;
                    }
                }
                break;
                case 0xE0:
                    // This family acts only in bank 2; elsewhere it is a one-byte no-op.
                    if (bank == 2) {
                        if ((ra & 0x08) == 0) {
                            switch (ra & 0x07) {
                                case 0:
                                    textProgress = 0;
                                    idleFlag = 0;

                                    // Opening the window creates fresh 480x108 buffers at y 212.
                                    // With textIndent, three spaces are drawn at once, at x 102 or
                                    // 28 depending on the layout mode.
                                    images[2] = createScaledImage(480, 108);
                                    graphics[2] = images[2].getGraphics();

                                    images[19] = createScaledImage(480, 108);
                                    graphics[19] = images[19].getGraphics();

                                    setSkillSlot(0, 8, 0, 0, 0, 0, 8, scrollX, 212, 480, 108, 0, 0, 0, 0);
                                    drawBorder(graphics[2], 7, 0, 0, unitStats[0][9], unitStats[0][10]);

                                    if (isMessageMode) {
                                        textBuffers[0].delete(0, this.textBuffers[0].length());
                                        this.textBuffers[0].append("   ");

                                        drawStyledText(graphics[2], 0, this.textBuffers[0].toString(), -unitStats[0][7] + (hasNameSet() == 0 ? 102 : 28), -unitStats[0][8] + 46, 0xFFFFFF, 0);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else if ((ra & 0x04) == 0) {
                            // message text with inline control codes
                            int a1 = this.readLeInt(mapLayers[bank], pc, 1);
                            pc += 1;
                            int a2 = 0;
                            byte b;
                            // Choice texts go to textBuffers[choiceCount], so there must be a
                            // buffer for every choice index. Plain messages go to the current
                            // messageSlot.
                            if (choiceMode != 0) {
                                dirtyFlags |= 0x03;
                                b = choiceCount;
                            } else {
                                b = this.messageSlot;
                                if (this.messageSlot == 0) {
                                    dirtyFlags |= 0x01;
                                } else {
                                    dirtyFlags |= 0x02;
                                }
                            }
                            // colorArgs collects one argument per #b, #c, #d or #f, in order, six
                            // at most; a2 is that count.
                            for (int i = 0; i < 6; i++) {
                                this.colorArgs[i] = 0;
                            }
                            textProgress = 0;
                            onMessage("m = " + (int) b + " = " + textBuffers[b].length());
                            textBuffers[b].delete(0, textBuffers[b].length());
                            // a1 counts the payload bytes still unread; each chunk or code
                            // subtracts what it consumes.
                            while (a1 > 0) {
                                byte a4 = (byte) this.readLeInt(mapLayers[bank], pc, 1);
                                pc += 1;
                                a1 -= 1;

                                onMessage("  " + (a4 & 0x80));

                                // High bit clear means a literal run of (a4 & 0x7f) bytes (0x05
                                // copies five), turned into a String with the platform's default
                                // charset.
                                if ((a4 & 0x80) == 0) {
                                    textBuffers[b].append(new String(mapLayers[bank], pc, a4 & 0x7f));
                                    onMessage(" m_stMsg[ " + (int) b + " ] =  " + textBuffers[b]);
                                    pc += (a4 & 0x7f);
                                    a1 -= (a4 & 0x7f);
                                    continue;
                                }
                                // Codes 0x80 to 0x8F. 0x80 is #c with a three-byte colour, high
                                // byte first, so 12 34 56 gives 0x123456. Other codes with bit 1
                                // clear give #b the same way; with bit 1 set they give #d with one
                                // byte.
                                if ((a4 & 0x70) == 0) {
                                    if ((a4 & 0x0f) == 0) {
                                        textBuffers[b].append("#c");
                                        this.colorArgs[a2] = ((this.readLeInt(mapLayers[bank], pc + 0, 1) & 0xFF) << 16)
                                                + ((this.readLeInt(mapLayers[bank], pc + 1, 1) & 0xFF) << 8)
                                                + (this.readLeInt(mapLayers[bank], pc + 2, 1) & 0xFF);
                                        pc += 3;
                                        a1 -= 3;
                                        a2++;
                                        continue;
                                    }
                                    if ((a4 & 0x02) == 0) {
                                        textBuffers[b].append("#b");
                                        this.colorArgs[a2] = ((this.readLeInt(mapLayers[bank], pc + 0, 1) & 0xFF) << 16)
                                                + ((this.readLeInt(mapLayers[bank], pc + 1, 1) & 0xFF) << 8)
                                                + (this.readLeInt(mapLayers[bank], pc + 2, 1) & 0xFF);
                                        pc += 3;
                                        a1 -= 3;
                                        a2++;
                                        continue;
                                    }
                                    textBuffers[b].append("#d");
                                    this.colorArgs[a2] = this.readLeInt(mapLayers[bank], pc, 1) & 0xFF;
                                    a2++;
                                    a1 -= 1;
                                    continue;
                                }
                                // With bit 6 clear: bit 5 clear is #f with a one-byte argument,
                                // bit 5 set and bit 4 clear skips one byte, and bits 5 and 4 both
                                // set expand a template.
                                if ((a4 & 0x40) == 0) {
                                    if ((a4 & 0x20) == 0) {
                                        textBuffers[b].append("#f");
                                        this.colorArgs[a2] = this.readLeInt(mapLayers[bank], pc, 1) & 0xFF;
                                        pc += 1;
                                        a1 -= 1;
                                        a2++;
                                        continue;
                                    }
                                    if ((a4 & 0x10) == 0) {
                                        this.readLeInt(mapLayers[bank], pc, 1);
                                        pc += 1;
                                        a1 -= 1;
                                        continue;
                                    }
                                    if ((a4 & 0x30) == 0x30) {
                                        // expand a stored message template
                                        int a3 = this.readLeInt(mapLayers[bank], pc, 4);
                                        // The template number is a four-byte value, but eight
                                        // bytes are consumed and a1 is reduced by eight as well.
                                        pc += 8;
                                        int rest = a1 - 8;
                                        String template = this.scriptMessages[a3];
                                        int a = 0;
                                        while (a < template.length()) {
                                            int b2 = template.indexOf('#', a);
                                            if (b2 < 0 || b2 == template.length()) {
                                                break;
                                            }
                                            textBuffers[b].append(template.substring(a, b2));
                                            a = b2 + 1;
                                            int nextCount = a2;
                                            int resume = b2;
                                            // Template codes: #bc(), #c() and #dc() take a hex
                                            // argument; #s() takes a decimal one and is written as
                                            // #f; #p() inserts a name; #m inserts the value of
                                            // slot 3; #n is kept; #e() and #w are dropped.
                                            switch (template.charAt(a)) {
                                                case 'b':
                                                    a++;
                                                    if (a < template.length() && template.charAt(a) == 'c') {
                                                        a++;
                                                        if (a < template.length() && template.charAt(a) == '(') {
                                                            a++;
                                                            int c2 = template.indexOf(')', a);
                                                            if (a < template.length() && c2 >= 0) {
                                                                textBuffers[b].append("#b");
                                                                this.colorArgs[a2] = parseHex(template.substring(a, c2));
                                                                nextCount = a2 + 1;
                                                                resume = c2 + 1;
                                                            }
                                                        }
                                                    }
                                                    break;

                                                case 'c':
                                                    a++;
                                                    if (a < template.length() && template.charAt(a) == '(') {
                                                        a++;
                                                        int c2 = template.indexOf(')', a);
                                                        if (a < template.length() && c2 >= 0) {
                                                            textBuffers[b].append("#c");
                                                            this.colorArgs[a2] = parseHex(template.substring(a, c2));
                                                            nextCount = a2 + 1;
                                                            resume = c2 + 1;
                                                        }
                                                    }
                                                    break;

                                                case 'd':
                                                    a++;
                                                    if (a < template.length() && template.charAt(a) == 'c') {
                                                        a++;
                                                        if (a < template.length() && template.charAt(a) == '(') {
                                                            a++;
                                                            int c2 = template.indexOf(')', a);
                                                            if (a < template.length() && c2 >= 0) {
                                                                textBuffers[b].append("#d");
                                                                this.colorArgs[a2] = parseHex(template.substring(a, c2));
                                                                nextCount = a2 + 1;
                                                                resume = c2 + 1;
                                                            }
                                                        }
                                                    }
                                                    break;

                                                case 'e':
                                                    a++;
                                                    if (a < template.length() && template.charAt(a) == '(') {
                                                        a++;
                                                        int c2 = template.indexOf(')', a);
                                                        if (a < template.length() && c2 >= 0) {
                                                            resume = c2 + 1;
                                                        }
                                                    }
                                                    break;

                                                case 'm':
                                                    textBuffers[b].append(getStatValue(3) * 1);
                                                    resume = a + 1;
                                                    break;

                                                case 'n':
                                                    textBuffers[b].append("#n");
                                                    resume = a + 1;
                                                    break;

                                                case 'p':
                                                    a++;
                                                    if (a < template.length() && template.charAt(a) == '(') {
                                                        a++;
                                                        int c2 = template.indexOf(')', a);
                                                        if (a < template.length() && c2 >= 0) {
                                                            int g1 = parseDigits(template.substring(a, c2));
                                                            // Name numbers below 120: 10 is battleState2, 9 is
                                                            // leaderName, and others index itemNames[14]. From
                                                            // 120 up they index unitNames2 after subtracting
                                                            // 100, so 123 gives entry 23.
                                                            if (g1 < 120) {
                                                                if (g1 == 10) {
                                                                    textBuffers[b].append(battleState2);
                                                                } else if (g1 == 9) {
                                                                    textBuffers[b].append(leaderName);
                                                                } else {
                                                                    textBuffers[b].append(itemNames[14][g1]);
                                                                }
                                                            } else {
                                                                g1 -= 100;
                                                                textBuffers[b].append(unitNames2[g1]);
                                                            }
                                                            resume = c2 + 1;
                                                        }
                                                    }
                                                    break;

                                                case 's':
                                                    a++;
                                                    if (a < template.length() && template.charAt(a) == '(') {
                                                        a++;
                                                        int c2 = template.indexOf(')', a);
                                                        if (a < template.length() && c2 >= 0) {
                                                            textBuffers[b].append("#f");
                                                            this.colorArgs[a2] = parseDigits(template.substring(a, c2));
                                                            nextCount = a2 + 1;
                                                            resume = c2 + 1;
                                                        }
                                                    }
                                                    break;

                                                case 'w':
                                                    resume = a + 1;
                                                    break;

                                                default:
                                                    break;
                                            }
                                            // an unknown or malformed code is copied as plain text
                                            if (resume < a) {
                                                textBuffers[b].append(template.substring(resume, a));
                                                a2 = nextCount;
                                                continue;
                                            }
                                            a = resume;
                                            a2 = nextCount;
                                        }
                                        if (a < template.length()) {
                                            textBuffers[b].append(template.substring(a));
                                        }
                                        a1 = rest;
                                        continue;
                                    }
                                } else if ((a4 & 0x20) == 0) {
                                    // With bit 6 set and bit 5 clear: bit 4 clear appends #n, and
                                    // bit 4 set with bit 0 clear appends slot 3. Neither reads an
                                    // argument byte.
                                    if ((a4 & 0x10) == 0) {
                                        textBuffers[b].append("#n");
                                        continue;
                                    }
                                    if ((a4 & 0x01) == 0) {
                                        textBuffers[b].append(getStatValue(3) * 1);
                                        continue;
                                    }
                                } else if ((a4 & 0x10) == 0) {
                                    int a3 = this.readLeInt(mapLayers[bank], pc, 1);
                                    pc += 1;
                                    a1 -= 1;
                                    // Same name rule as #p in templates: 120 and up subtract 100.
                                    if (a3 < 120) {
                                        if (a3 == 10) {
                                            textBuffers[b].append(battleState2);
                                            continue;
                                        }
                                        if (a3 == 9) {
                                            textBuffers[b].append(leaderName);
                                            continue;
                                        }
                                        textBuffers[b].append(itemNames[14][a3]);
                                        continue;
                                    }
                                    a3 -= 100;
                                    textBuffers[b].append(unitNames2[a3]);
                                    continue;
                                }
                            }
                            // keep a history of the shown messages
                            if (choiceMode == 0 && textBuffers[b].length() > 0) {
                                // The history keeps 51 entries, newest at 0. Each is copied into a
                                // fresh buffer so later edits to textBuffers do not reach it.
                                // Choice texts are not recorded.
                                for (int a0 = 49; a0 >= 0; a0--) {
                                    lineStates[a0 + 1] = lineStates[a0];
                                    lines[a0 + 1] = new StringBuffer(108);
                                    lines[a0 + 1].append(lines[a0]);
                                }
                                lineStates[0] = this.codes[this.messageSlot];
                                lines[0] = new StringBuffer(108);
                                lines[0].append(textBuffers[b]);
                            }
                            if (choiceMode != 0) {
                                byte nextChoice = (byte) (choiceCount + 1);
                                // Each choice text is followed by a three-byte value stored per
                                // choice. After the last one the list is complete and the script
                                // stops.
                                this.argValues[choiceCount] = this.readLeInt(mapLayers[bank], pc, 3);
                                pc += 3;
                                if (nextChoice >= cursors[0][2]) {
                                    choiceMode = 0;
                                    running = false;
                                }
                                // The number of arguments collected is left in pendingDelay.
                                pendingDelay = a2;
                                choiceCount = nextChoice;
                                break;
                            }
                            pendingDelay = a2;
                        } else if ((ra & 0x02) == 0) {
                            byte previousCode = this.codes[this.messageSlot];
                            // Bit 0 clear sets the speaker code: one byte is skipped, the next
                            // goes to codes[0], and messageSlot is reset to 0.
                            if ((ra & 0x01) == 0) {
                                int next = pc + 1;
                                this.messageSlot = 0;
                                messageCursor = -1;
                                hasHint = false;
                                this.codes[this.messageSlot] = (byte) this.readLeInt(mapLayers[bank], next, 1);
                                pc = next + 1;
                                loadResource(15, 22, this.codes[this.messageSlot]);
                            }
                        } else {
                            // Closing the message window releases buffers 2, 3 and 19 and re-arms
                            // the indent for the next window.
                            unitStats[0][1] = 0;
                            unitStats[1][1] = 0;
                            isMessageMode = true;
                            hasHint = false;
                            releaseActor(2);
                            releaseActor(3);
                            releaseActor(19);
                            clearOverlay(22);
                        }
                    }
                    break;
                case 0xF0:
                    if ((ra & 0x08) == 0) {
                        // With bit 3 clear, only low bits 0x02 wait for input; a full-screen panel
                        // item is added once, while dirty6 is false. Other low-bit values do
                        // nothing.
                        if ((ra & 0x02) != 0 && (ra & 0x01) == 0) {
                            actIndex = 3;
                            textProgress = 0;
                            waitingInput = true;
                            running = false;
                            activePanel = 0;
                            if (!dirty6) {
                                panels[activePanel].setButtonCount(1);
                                panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                                panels[activePanel].addButton(0, 0, 0, screenWidth, screenHeight);
                                dirty6 = true;
                            }
                        }
                        break;
                    }
                    if ((ra & 0x04) == 0) {
                        // Wait: bank 0 puts the frame count into column 27, bank 2 puts it into
                        // flashDuration with actIndex 2. Any bank stops the script here.
                        if ((ra & 0x01) == 0) {
                            if (bank == 0) {
                                objects[obj][27] = (short) this.readLeInt(mapLayers[bank], pc, 1);
                                pc += 1;
                            } else if (bank == 2) {
                                actIndex = 2;
                                flashDuration = (short) this.readLeInt(mapLayers[bank], pc, 1);
                                pc += 1;
                            }
                            running = false;
                        }
                        break;
                    }
                    // End of script. Bank 2 finishes the event; bank 0 marks the object's script
                    // done with column 26 = -1.
                    if ((ra & 0x02) != 0) {
                        running = false;
                        if (bank == 2) {
                            actIndex = 0;
                            switch (state[0]) {
                                case 4:
                                    if ((state[1] == 1) && (state[2] == 6)) {
                                        setTextLine(0, strings[264]);
                                    } else if (state[1] == 0) {
                                        reportStatus();
                                    }
                                    // A pending camX[0] object that still exists and has column 15
                                    // at 0 gets back the facing saved in camX[1].
                                    if ((this.camX[0] >= 0) && (objects[this.camX[0]][1] >= 0) && (objects[this.camX[0]][15] == 0)) {
                                        objects[this.camX[0]][9] = (short) (this.camX[1] & 0x03);
                                        this.camX[0] = -1;
                                    }
                                    cursorMode = 15;
                                    if (state[1] == 0) {
                                        buildSaveRecord(3);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            dirty6 = false;
                            panels[0].deactivate();
                            setActive(true);
                            dirty4 = true;
                            break;
                        }
                        if (bank == 0) {
                            objects[obj][26] = -1;
                        }
                        break;
                    }
                    if ((ra & 0x01) == 0) {
                        // Sub-operation 1 changes the map and 2 jumps through the table
                        // mapIndexes[2]; any other only skips its byte.
                        int a1 = this.readLeInt(mapLayers[bank], pc, 1);
                        int next = pc + 1;
                        switch (a1) {
                            case 0x01: {
                                int low = this.readLeInt(mapLayers[bank], next, 1);
                                // The map id is two bytes, low byte first: 0x34 then 0x12 gives
                                // 0x1234.
                                int mapId = this.readLeInt(mapLayers[bank], next + 1, 1) << 8 | low;
                                next += 2;
                                if ((this.stats[1] != 0) || (this.stats[1] != mapId)) {
                                    this.mapChanged = true;
                                    this.isLocked = true;
                                    loadResource(1, mapId, 0);
                                }
                                this.loadScene(false);
                                loadResource(0, 0, this.defaultTile);
                                for (int i = 2; i < 500; i++) {
                                    objects[i][1] = -1;
                                }
                                setState(1, mapId);
                                // Only rows 0 and 1 survive. The nested bank-1 run shares
                                // scriptPointer, which this call overwrites with its own pc when
                                // it ends.
                                startEvent(1, mapId);
                                loadScene(true);
                                dirtyFlags |= 0xfff;
                            }
                            break;

                            case 0x02:
                                phase = (byte) a1;
                                actParam = (short) (this.readLeInt(mapLayers[bank], next, 1) & 0xFF);
                                // The table entry becomes the new pc in this same bank, so
                                // mapIndexes must hold offsets into it.
                                next = mapIndexes[phase][actParam];
                                break;

                            default:
                                break;
                        }
                        pc = next;
                        break;
                    }
                    {
                        int next = pc + 1;
                        switch ((byte) this.readLeInt(mapLayers[bank], pc, 1)) {
                            case 0x00: {
                                this.setParam(1, 11, 1);
                                actIndex = 8;

                                this.argValues = new int[3];
                                this.argValues[0] = 0;

                                this.setSkillSlot(2, 1, 0, 0, 0, 0, 1, 0, 0, this.screenWidth, this.screenHeight, 0, 0, 0, 0);
                                loadResource(7, 0, 17);
                                loadResource(7, 0, 18);
                                loadResource(18, 0, 0);

                                cursors[0][0] = 0;
                                cursors[0][2] = 3;
                                dirtyFlags |= 0xfff;
                                argValues[2] = this.readLeInt(mapLayers[bank], next, 1);
                                pc = next + 1;

                                this.argValues[2] = objects[this.contactIndex][23];

                                dirty4 = true;
                                dirty6 = false;

                                panels[0].deactivate();

                                activePanel = 1;
                                panels[activePanel].setButtonCount(3);
                                panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);

                                for (int j = 0; j < 3; j++) {
                                    panels[activePanel].addButton(1, scrollX + 100, j * 56 + 64, 280, 40);
                                }
                                panels[activePanel].setSelected(cursors[0][0], true);

                                this.menuWindow.getElement(3).reset();
                                running = false;
                            }
                            break;

                            case 0x01: {
                                this.setParam(1, 11, 1);
                                actIndex = 8;

                                this.argValues = new int[3];
                                argValues[2] = this.readLeInt(mapLayers[bank], next, 1);
                                pc = next + 1;

                                this.menuWindow.getElement(3).reset();
                                this.setSkillSlot(2, 1, 0, 0, 0, 0, 1, 0, 0, this.screenWidth, this.screenHeight, 0, 0, 0, 0);
                                // argValues[2] picks the list: 1 uses 40 with 6 or 5 rows
                                // depending on layout, and any other non-zero value uses 46. 0
                                // only loads resources.
                                if (this.argValues[2] != 0) {
                                    this.setParam(1, 11, 1);
                                    actIndex = 8;
                                    if (this.argValues[2] == 1) {
                                        this.argValues[0] = 40;
                                        cursors[0][2] = (short) ((hasNameSet() == 0) ? 6 : 5);
                                    } else {
                                        this.argValues[0] = 46;
                                    }

                                    this.scrollOffset = 0;
                                    this.scrollDirection = 5;

                                    cursors[1][2] = 0;

                                    // All 211 index entries are cleared, and the first 15 map to
                                    // 0..14.
                                    for (int i = 0; i < 211; i++) {
                                        indexMap[i] = -1;
                                    }

                                    for (int i = 0; i < 15; i++) {
                                        this.indexMap[cursors[1][2]] = (short) i;
                                        cursors[1][2]++;
                                    }

                                    cursors[1][0] = 0;

                                    this.scrollOffset = 0;
                                    this.scrollDirection = 9;

                                    this.setSkillSlot(4, 1, 0, 0, 0, 0, 1, this.scrollX + 72, 32, 408, 204, 0, 0, 0, 0);
                                    this.setSkillSlot(6, 1, 0, 0, 0, 0, 1, this.scrollX + 72, 236, 408, 84, 0, 0, 0, 0);

                                    dirtyFlags |= 0x31;
                                    this.setActive(false);
                                    this.dirty4 = true;
                                    this.dirty6 = false;
                                    this.panels[0].deactivate();
                                    activePanel = 1;
                                    panels[activePanel].setButtonCount(cursors[0][2]);
                                    panels[activePanel].setOffset(this.offsetX, this.offsetY, this.offset[0], this.offset[1]);
                                    panels[activePanel].setViewport(0, 40, screenWidth, 194, 0, (hasNameSet() == 0) ? 96 : 48);
                                    // Rows are 48 apart from y 40, inside a 194-high area starting
                                    // at y 40.
                                    for (int j = 0; j < cursors[0][2]; j++) {
                                        panels[activePanel].addButton(1, scrollX + 100, j * 48 + 40, 280, 40);
                                    }
                                    panels[activePanel].setSelected(cursors[0][0], true);
                                }
                                this.loadResource(7, 0, 17);
                                this.loadResource(7, 0, 18);
                                this.loadResource(18, 0, 0);
                                this.setActive(false);
                                running = false;
                            }
                            break;

                            case 0x03: {
                                for (int i = 0; i < 5; i++) {
                                    if (effects[i] != null) {
                                        effects[i].dispose();
                                        effects[i] = null;
                                    }
                                }
                                this.loadScene(false);
                                this.loading = true;
                                for (int i = 1; i < 4; i++) {
                                    this.state[i] = 0;
                                }
                                // Reset: face images and actors 4 to 14 are released and
                                // state[1..3] cleared before a 30-frame wait.
                                for (int i = 4; i <= 14; i++) {
                                    releaseActor(i);
                                }
                                this.state[0] = 1;
                                this.state[3] = 1;
                                this.flashDuration = 0;
                                this.reset2();
                                this.gold = 30;
                                this.setParam(0, 0, 0);
                                pc = next;
                                running = false;
                            }
                            break;

                            case 0x05: {
                                int a2 = this.readLeInt(mapLayers[bank], next, 1);
                                pc = next + 1;
                                // Operands 0 to 3 select the follow-up; any other value just
                                // stops.
                                if (a2 == 0) {
                                    loadResource(0, 15, 20);
                                    loadResource(0, 22, 21);
                                    effectArgs[0] = -1;
                                    actIndex = 15;
                                    flashDuration = 0;
                                    selectedEntry = -1;
                                    dirtyFlags |= 0xfff;

                                    dirty6 = false;
                                    panels[0].deactivate();

                                    activePanel = 0;
                                    panels[activePanel].setButtonCount(1);
                                    panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                    panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                                    panels[activePanel].addButton(0, 0, 0, screenWidth, screenHeight);

                                    running = false;
                                } else if (a2 == 1) {
                                    dirty6 = false;
                                    panels[0].deactivate();
                                    postFinish();

                                    running = false;
                                } else if (a2 == 2) {
                                    state[0] = 9;
                                    dirtyFlags = 0x0fff;
                                    running = false;
                                } else if (a2 == 3) {
                                    flashDuration = 0;
                                    state[0] = 3;
                                    state[1] = 0;
                                    dirtyFlags = 0x0fff;
                                    effectArgs[0] = 24;
                                    running = false;
                                } else {
                                    running = false;
                                }
                            }
                            break;

                            case 0x06:
                            case 0x07: {
                                // Two bytes and a length-prefixed block are skipped (length 3
                                // skips three more bytes), and the script keeps running.
                                this.readLeInt(mapLayers[bank], next, 1);
                                this.readLeInt(mapLayers[bank], next + 1, 1);
                                int a2 = this.readLeInt(mapLayers[bank], next + 2, 1);
                                pc = next + 3;
                                while (a2 > 0) {
                                    this.readLeInt(mapLayers[bank], pc, 1);
                                    a2--;
                                    pc++;
                                }
                                running = true;
                            }
                            break;

                            case 0x0E:
                                // When isUnlicensed returns false, the menu opens and the script
                                // stops; otherwise the opcode is skipped and the script continues.
                                if (!isUnlicensed()) {
                                    actIndex = 8;

                                    this.argValues = new int[3];

                                    setSkillSlot(2, 1, 0, 0, 0, 0, 1, 0, 0, screenWidth, screenHeight, 0, 0, 0, 0);

                                    loadResource(7, 0, 17);
                                    loadResource(7, 0, 18);
                                    loadResource(18, 0, 0);

                                    this.argValues[0] = 57;
                                    dirtyFlags |= 0xfff;
                                    cursors[0][0] = 4;
                                    cursors[1][0] = 0;

                                    menuWindow.getElement(3).reset();
                                    dirty4 = true;
                                    dirty6 = false;
                                    panels[0].deactivate();

                                    activePanel = 5;
                                    panels[activePanel].setButtonCount(2);
                                    panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                    panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                                    for (int i = 0; i < 2; i++) {
                                        panels[activePanel].addButton(1, scrollX + 72 + 40, i * 56 + 162, 272, 40);
                                    }
                                    panels[activePanel].setSelected(cursors[1][0], true);
                                    pc = next;
                                    running = false;
                                    break;
                                }
                                pc = next;
                                running = true;
                                break;

                            // Unknown sub-operations skip their byte and stop the script.
                            default:
                                pc = next;
                                running = false;
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // The cursor is written back so the next call resumes after the opcode that stopped. Bank
        // 0 stores it as a short in column 25.
        if (bank != 0) {
            this.encounterEnemy = pc;
        } else {
            objects[obj][25] = (short) pc;
        }
    }
}
