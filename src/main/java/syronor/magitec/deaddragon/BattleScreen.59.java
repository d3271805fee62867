package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;
import java.util.Random;

/**
 * Battle view that draws the whole scene each frame from the shared battle state in these fields.
 */
class BattleScreen extends BasePanel implements Runnable {
    int frameCount3;
    int scrollX;
    int screenWidth;
    int screenHeight;
    Sprite2 bgmPlayer;
    boolean battleEnded;
    boolean paused3;
    StringBuffer messageBuffer2;
    boolean dirty3;
    SpriteLayer[] panels;
    int activePanel;
    Sprite2 cursorImage;
    boolean needsRedraw;
    Sprite2 buttonImage2;
    int frame;
    int level;
    int phase2;
    boolean pendingFlag;
    int retryCount;
    int stepCount;
    Point cursorPoint = new Point();
    Point touchPoint = new Point();
    byte shakeMode = 0;
    int frameCount = 0;
    /**
     * 4095 sets bits 0 to 11 so the first frame counts as fully dirty. Bits 0x1000, 0x2000 and
     * 0x4000 start clear.
     */
    short dirtyFlags = 4095;
    long startTime = 0L;
    short lastKey2 = -1;
    short comboCount = -1;
    Random random = new Random();
    short lastTarget = -1;
    String[] messages = new String[2];
    boolean isShakeActive = false;
    byte shakeX = 0;
    byte shakeY = 0;
    byte animPhase = 0;
    int[] slotCounts = new int[2];
    short marginLeft = 240;
    short marginRight = 240;
    short[] offset = new short[2];
    Sprite2[] images = new Sprite2[20];
    Sprite[] graphics = new Sprite[20];
    byte bufferIndex = 0;
    short[][] unitStats;
    Sprite2[] images2;
    Sprite2[] sprites;
    Sprite2[] effects;
    byte[] configBytes;
    short[][] cursors;
    StringBuffer[] textBuffers;
    byte[] codes;
    byte historySlot;
    StringBuffer[] lines;
    byte[] lineStates;
    byte chargeLevel;
    byte messageSlot;
    boolean dirty2;
    byte phase;
    int adjustTimer;
    short currentTile;
    short defaultTile;
    short cursorRow;
    short[] stats;
    byte partySize;
    int[][] unitStats2;
    byte[] equipment;
    boolean fastMode;
    short[][] itemTable2;
    short[] indexMap;
    byte[] actionCodes;
    byte visibleRows;
    String[][] itemNames;
    short textLength;
    boolean textDone;
    int animFrame;
    short cmdX;
    short actionCounter;
    boolean abortFlag;
    boolean battleOver;
    byte battleId;
    byte activeIndex;
    boolean isPrepared;
    boolean fastMode2;
    int[][] unitStats3;
    String[] unitNames;
    short[][] skillTable;
    int[][] actionTable2;
    short battleFlags2;
    int[][] targetLists;
    int unitCount;
    byte[] stateBytes;
    short[][] effectParams;
    short[][] mapData;
    int[] scrollDelta;
    byte[] costTable3;
    int[] colorTable;
    boolean hasHint;
    boolean battleOver2;
    int[] paletteColors;
    String[] unitNames2;
    String[] strings;
    String[] labels;
    boolean finished3;
    int[] iconRects2;
    int[] deadFlags;
    int[] equipState;
    int[] panelBonus;
    boolean ruinMode;
    int targetIndex;
    int enemyStartIndex;
    byte[] positionTable;
    Thread thread;

    /**
     * Draws one battle frame in this order: map, HUD strip, effects, units, status panels, the
     * menu or message for the current state, popups, timer and letterbox. Cached images are
     * rebuilt only when their dirty bits are set.
     */
    void drawScreen3(Sprite sprite) {
        // Rebuild the cached map background when requested
        if ((dirtyFlags & 0x2000) != 0 || isPrepared) {
            isPrepared = true;
            // Battles 2 and 4 with stats[1] == 0 use fixed tile sheets 3 and 1 and reset
            // cursorRow. Every other battle uses defaultTile.
            if (images2[0] == null) {
                if (stats[1] == 0 && battleId == 2) {
                    cursorRow = 0;
                    loadResource(0, 0, 3);
                } else if (stats[1] == 0 && battleId == 4) {
                    cursorRow = 0;
                    loadResource(0, 0, 1);
                } else {
                    loadResource(0, 0, defaultTile);
                }
            }
            if (images2[0] != null && images[0] != null) {
                drawSprite(graphics[0], 8421504);
                drawScaledFill(graphics[0], 0, 0, screenWidth, screenHeight);
                // The map is 15 rows by 27 columns of 16 px cells, which is 432 by 240 pixels.
                for (int row = 0; row < 15; row++) {
                    for (int col = 0; col < 27; col++) {
                        currentTile = mapData[row][col];
                        // Each tile word packs a 12-bit index into a sheet 16 tiles wide, with a
                        // 4-bit palette selector in the top bits. For 0x3025, index 0x025 = 37
                        // gives sheet cell x 37 % 16 * 16 = 80, y 37 / 16 * 16 = 32, and
                        // paletteColors[3]. The & 0xffff comes before the shift because a short
                        // tile word is sign-extended. (short)0x8005 is -32763, and without the
                        // mask >> 12 would give a negative palette index instead of 8.
                        drawSubImage(graphics[0], images2[0], (currentTile & 0xfff) % 16 * 16, (currentTile & 0xfff) / 16 * 16, 16, 16, paletteColors[(currentTile & 0xffff) >> 12],
                                col * 16, row * 16, 20);
                    }
                }
                if (battleId == 5) {
                    for (int i = 0; i < 12; i++) {
                        if (i < 6) {
                            // positionTable stores cell coordinates as (x, y) pairs, multiplied by
                            // 16 to give pixels. Battle 5 uses pairs 0 to 11, and battle 3 uses
                            // pairs 12 to 21. In each set the first half uses source x 64 and the
                            // rest 96.
                            drawImage(graphics[0], images2[21], 64, 0, 32, 32, 0, positionTable[i * 2] * 16, positionTable[i * 2 + 1] * 16, 20);
                        } else {
                            drawImage(graphics[0], images2[21], 96, 0, 32, 32, 0, positionTable[i * 2] * 16, positionTable[i * 2 + 1] * 16, 20);
                        }
                    }
                } else if (battleId == 3) {
                    for (int i = 12; i < 22; i++) {
                        if (i < 17) {
                            drawImage(graphics[0], images2[21], 64, 0, 32, 32, 0, positionTable[i * 2] * 16, positionTable[i * 2 + 1] * 16, 20);
                        } else {
                            drawImage(graphics[0], images2[21], 96, 0, 32, 32, 0, positionTable[i * 2] * 16, positionTable[i * 2 + 1] * 16, 20);
                        }
                    }
                } else if (battleId == 18) {
                    drawImage(graphics[0], images2[21], 128, 0, 32, 32, 0, 368, 160, 20);
                    drawImage(graphics[0], images2[21], 160, 0, 32, 32, 0, 384, 160, 20);
                } else if (battleId == 22) {
                    drawImage(graphics[0], images2[21], 0, 0, 32, 32, 0, 48, 64, 20);
                    drawImage(graphics[0], images2[21], 32, 0, 32, 32, 0, 80, 64, 20);
                    drawImage(graphics[0], images2[21], 0, 0, 32, 32, 0, 304, 32, 20);
                    drawImage(graphics[0], images2[21], 32, 0, 32, 32, 0, 336, 32, 20);
                    drawImage(graphics[0], images2[21], 0, 0, 32, 32, 0, 400, 192, 20);
                } else if (battleId == 15) {
                    drawImage(graphics[0], images2[21], 0, 0, 32, 32, 0, 48, 64, 20);
                    drawImage(graphics[0], images2[21], 32, 0, 32, 32, 0, 80, 64, 20);
                    drawImage(graphics[0], images2[21], 0, 0, 32, 32, 0, 304, 32, 20);
                    drawImage(graphics[0], images2[21], 32, 0, 32, 32, 0, 336, 32, 20);
                    drawImage(graphics[0], images2[21], 0, 0, 32, 32, 0, 384, 48, 20);
                    drawImage(graphics[0], images2[21], 32, 0, 32, 32, 0, 416, 48, 20);
                    drawImage(graphics[0], images2[21], 32, 0, 32, 32, 0, 0, 192, 20);
                    drawImage(graphics[0], images2[21], 0, 0, 32, 32, 0, 32, 208, 20);
                    drawImage(graphics[0], images2[21], 32, 0, 32, 32, 0, 64, 208, 20);
                    drawImage(graphics[0], images2[21], 0, 0, 32, 32, 0, 400, 192, 20);
                }
                // The rebuild bit is cleared only after the background was actually drawn. If the
                // tile sheet or canvas is still null, isPrepared stays true, the rebuild is
                // retried next frame, and the screen stays black.
                dirtyFlags &= ~0x2000;
                clearOverlay(0);
                isPrepared = false;
            }
        }
        // While isPrepared is still set, nothing but black is drawn, so a half-built background is
        // never shown.
        if (isPrepared) {
            sprite.setColor(0);
            drawScaledFill(sprite, offset[0], offset[1], screenWidth, screenHeight);
        } else {
            // The frame is cleared to black first, because a shaken background no longer covers
            // the edges.
            if (isShakeActive) {
                sprite.setColor(0);
                drawScaledFill(sprite, 0, 0, screenWidth, screenHeight);
                // A new shake offset is drawn every frame from randomRange(-animPhase, animPhase).
                // Outside a shake it is 0.
                shakeX = (byte) randomInRange(-animPhase, animPhase);
                shakeY = (byte) randomInRange(-animPhase, animPhase);
            } else {
                shakeX = 0;
                shakeY = 0;
            }
            drawScaledImage(sprite, images[0], offset[0] + shakeX, offset[1] + shakeY, 20);
            if (scrollDelta[1] > 0) {
                drawSprite(sprite, 0);
                drawScaledFill(sprite, 0, 0, screenWidth, scrollDelta[1]);
            }
            if (scrollDelta[0] > 0) {
                drawSprite(sprite, 0);
                drawScaledFill(sprite, 0, 0, scrollDelta[1], screenHeight);
            }
            // Bit 0x1000 rebuilds the cached HUD images. images[4] is the 318x68 panel strip and
            // images[5] is the top bar, screen width by 22.
            if ((dirtyFlags & 0x1000) != 0) {
                if (images[4] == null) {
                    images[4] = createScaledImage(318, 68);
                    graphics[4] = images[4].getGraphics();
                }
                drawScaledSprite(graphics[4], images[0], scrollX + 90, 252, 318, 68, 0, 0, 0, 20);
                // In ruinMode the panel strip has enemyStartIndex panels. Otherwise it has one per
                // party member, partySize - 2.
                int panelCount = ruinMode ? enemyStartIndex : partySize - 2;
                for (int slot = 0; slot < panelCount; slot++) {
                    // Each panel is 100 px wide, built from two 48 px halves of the same source
                    // cell. The second half is drawn with transform 1.
                    drawScaledSprite(graphics[4], images2[38], 0, 100, 48, 56, 0, slot * 100 + 4, 4, 20);
                    drawScaledSprite(graphics[4], images2[38], 0, 100, 48, 56, 1, slot * 100 + 4 + 48, 4, 20);
                    drawListBar(graphics[4], slot * 100 + 5, 4, 86);
                    if (!ruinMode) {
                        drawScaledSprite(graphics[4], images2[23], 30, 50, 18, 10, 0, slot * 100 + 38, 24, 20);
                        drawScaledSprite(graphics[4], images2[23], 48, 50, 18, 10, 0, slot * 100 + 38, 40, 20);
                    } else if (slot == 1 || unitStats3[targetIndex][35] == 12) {
                        drawScaledSprite(graphics[4], images2[23], 30, 50, 18, 10, 0, slot * 100 + 38, 24, 20);
                        drawScaledSprite(graphics[4], images2[23], 48, 50, 18, 10, 0, slot * 100 + 38, 40, 20);
                    }
                }
                // For three or more members the connectors span the wide layout. Two members use
                // the short one.
                if (stateBytes[0] == 2 && activeIndex < partySize - 2 && deadFlags[activeIndex] == 0 && !ruinMode && partySize - 2 > 1) {
                    if (3 <= partySize - 2) {
                        drawScaledSprite(graphics[4], images2[38], 0, 68, 90, 10, 0, 12, 56, 20);
                        drawScaledSprite(graphics[4], images2[38], 28, 70, 62, 8, 0, 102, 58, 20);
                        drawScaledSprite(graphics[4], images2[38], 28, 70, 62, 8, 0, 164, 58, 20);
                        drawScaledSprite(graphics[4], images2[38], 26, 70, 64, 8, 0, 226, 58, 20);
                        drawScaledSprite(graphics[4], images2[38], 86, 32, 24, 46, 0, 290, 20, 20);
                    } else {
                        drawScaledSprite(graphics[4], images2[38], 0, 68, 22, 10, 0, 12, 56, 20);
                        drawScaledSprite(graphics[4], images2[38], 22, 70, 80, 6, 0, 34, 58, 20);
                        drawScaledSprite(graphics[4], images2[38], 22, 70, 80, 6, 0, 114, 58, 20);
                        drawScaledSprite(graphics[4], images2[38], 22, 70, 12, 6, 0, 194, 58, 20);
                        drawScaledSprite(graphics[4], images2[38], 102, 70, 8, 6, 0, 206, 58, 20);
                        drawScaledSprite(graphics[4], images2[38], 104, 40, 6, 32, 0, 208, 26, 20);
                        drawScaledSprite(graphics[4], images2[38], 86, 32, 24, 22, 0, 190, 18, 20);
                    }
                }
            }
            if ((dirtyFlags & 0x1000) != 0) {
                if (images[5] == null) {
                    images[5] = createScaledImage(screenWidth, 22);
                    graphics[5] = images[5].getGraphics();
                }
                drawScaledSprite(graphics[5], images[0], 0, 2, screenWidth, 22, 0, 0, 0, 20);
                drawTopBar(graphics[5], 0);
                drawScaledSprite(graphics[9], images[0], 0, 24, 150, 16, 0, 0, 0, 20);
                drawHpBar(graphics[9], 0, 0, 94);
            }
            drawScaledImage(sprite, images[4], offset[0] + (scrollX + 90), offset[1] + 252, 20);
            if (stateBytes[0] == 2) {
                switch (stateBytes[1]) {
                    case 3:
                    case 4:
                    case 5:
                    case 10:
                    case 11:
                    case 13:
                        if (activeIndex < partySize - 2) {
                            int[] targets = targetLists[activeIndex];
                            switch (stateBytes[2]) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    {
                                        short selected = skillTable[9][0];
                                        break;
                                    }
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                    {
                                        int skipSelf = 0;
                                        if (stateBytes[1] == 4 && actionCodes[cursors[2][0]] == 53) {
                                            skipSelf = 1;
                                        }
                                        for (int i = 0; i < 20; i++) {
                                            if (skipSelf != 0 && i == activeIndex || targets[i] < 0) {}
                                        }
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            if (stateBytes[0] == 2 && !fastMode2) {
                drawScaledImage(sprite, images[9], offset[0] + 0, offset[1] + 24, 20);
            }
            drawEffects(sprite, 0, offset[0] + shakeX, offset[1] + shakeY);
            drawEffectList(sprite, 0, offset[0] + shakeX, offset[1] + shakeY, 1048512);
            drawEffectList(sprite, 0, offset[0] + shakeX, offset[1] + shakeY, 63);
            for (int i = 0; i < partySize - 2; i++) {
                if (panelBonus[i] != 0 && 16 != equipment[i]) {
                    // Party markers are staggered. Member i is drawn at x 246 + 36i, y 172 + 20i,
                    // so i = 2 gives (318, 212) before scrollX and offset. When equipment is 16 or
                    // panelBonus is 0, portrait 16 is drawn instead.
                    drawIconPair(sprite, equipment[i], offset[0] + scrollX + 246 + i * 36, offset[1] + 172 + i * 20, panelBonus[i]);
                } else {
                    paintPortrait(sprite, 16, offset[0] + scrollX + 246 + i * 36, offset[1] + 172 + i * 20);
                }
            }
            if (ruinMode) {
                // In ruinMode, two extra portraits are placed 34 px to the left and lower, and 34
                // px to the right and higher, than the slot-0 position.
                paintPortrait(sprite, 16, offset[0] + scrollX + 246 - 32 - 2, offset[1] + 172 + 18 + 2);
                paintPortrait(sprite, 16, offset[0] + scrollX + 246 + 32 + 2, offset[1] + 172 - 18 - 2);
            }
            // Enemies, drawn back to front by their row
            for (int layer = 4; layer >= 0; layer--) {
                // Enemy slots run from partySize to 19. The last two of the partySize slots are
                // not party members and are excluded everywhere below.
                for (int unit = partySize; unit < 20; unit++) {
                    if (unit != partySize - 2 && unit != partySize - 1 && unitStats3[unit][54] != -1 && unitStats3[unit][50] % 5 == layer) {
                        drawUnit(sprite, unit);
                    }
                }
            }
            if (!ruinMode) {
                for (int i = 0; i < partySize - 2; i++) {
                    if (i != partySize - 2 && i != partySize - 1 && unitStats3[i][54] != -1) {
                        // findIndexByCode maps a panel slot to a unit index. A result of -1 means
                        // the slot is empty and nothing is drawn.
                        int unit = findIndexByCode(i, 0);
                        if (unit > -1) {
                            drawUnit(sprite, unit);
                        }
                    }
                }
            } else {
                for (int i = enemyStartIndex - 1; i >= 0; i--) {
                    int unit = findIndexByCode(i, 0);
                    if (unit > -1 && unitStats3[unit][54] != -1) {
                        drawUnit(sprite, unit);
                    }
                }
                // For any partySize the start expression reduces to 2: 3 - p - 2 + 3 + p - 2.
                for (int i = 3 - partySize - 2 + 3 + (partySize - 2); i < partySize; i++) {
                    if (unitStats3[i][50] == -1) {
                        drawUnit(sprite, i);
                    }
                }
            }
            for (int i = 0; i < partySize - 2; i++) {
                if (unitStats3[i][54] != -1) {
                    drawPartyUnit(sprite, i);
                }
            }
            drawEffectList(sprite, 1, offset[0] + shakeX, offset[1] + shakeY, 1048512);
            drawEffectList(sprite, 1, offset[0] + shakeX, offset[1] + shakeY, 63);
            for (int i = 0; i < 40; i++) {
                if (effectParams[i][0] != -1) {
                    playScreenEffect(sprite, effectParams[i]);
                }
            }
            // Status panel of each party member
            int nameColumn = 0;
            int statusCount = ruinMode ? enemyStartIndex : partySize - 2;
            for (int slot = 0; slot < statusCount; slot++) {
                int unit = findIndexByCode(slot, 0);
                if (unit > -1) {
                    if (!ruinMode) {
                        // Negative HP and MP are clamped to 0 in unitStats3 itself before drawing,
                        // so that the numbers and bar widths never go below zero.
                        if (unitStats3[unit][45] < 0) {
                            unitStats3[unit][45] = 0;
                        }
                        if (unitStats3[unit][46] < 0) {
                            unitStats3[unit][46] = 0;
                        }
                        drawNumber(sprite, offset[0] + (scrollX + 90) + 80 + slot * 100, offset[1] + 252 + 24, unitStats3[unit][45], 10);
                        drawNumber(sprite, offset[0] + (scrollX + 90) + 80 + slot * 100, offset[1] + 252 + 42, unitStats3[unit][46], 10);
                        // Bar width is current * 54 / max. For example, 45 HP of 120 gives 20 px.
                        // Max HP [2] and max MP [3] must be nonzero, or the division throws
                        // ArithmeticException.
                        drawScaledSprite(sprite, images2[23], 0, 76, unitStats3[unit][45] * 54 / unitStats3[unit][2], 4, 0, offset[0] + (scrollX + 90) + 38 + slot * 100,
                                offset[1] + 252 + 34, 20);
                        drawScaledSprite(sprite, images2[23], 0, 80, unitStats3[unit][46] * 54 / unitStats3[unit][3], 4, 0, offset[0] + (scrollX + 90) + 38 + slot * 100,
                                offset[1] + 252 + 52, 20);
                        drawScaledSprite(sprite, effects[0], unitStats3[unit][35] * 34, 0, 34, 34, 0, offset[0] + (scrollX + 90) + 5 + slot * 100, offset[1] + 252 + 24,
                                20);
                        // Names are hidden while the countdown timer is running (comboCount > 0).
                        if (comboCount <= 0) {
                            drawString(sprite, unitNames[unit], offset[0] + (scrollX + 90) + 5 + 8 + slot * 100, offset[1] + 252 + 3 + 10, 6, 16777215, -1, 0);
                        }
                        drawStatusIcons(sprite, unit);
                    } else if (unit == targetIndex) {
                        if (unitStats3[unit][45] < 0) {
                            unitStats3[unit][45] = 0;
                        }
                        if (unitStats3[unit][46] < 0) {
                            unitStats3[unit][46] = 0;
                        }
                        // In ruinMode the target's panel sits in column 1, unless its [35] is 12,
                        // in which case it takes column 0.
                        int column;
                        if (unitStats3[targetIndex][35] != 12) {
                            column = 1;
                        } else {
                            column = 0;
                        }
                        drawNumber(sprite, offset[0] + (scrollX + 90) + 80 + column * 100, offset[1] + 252 + 24, unitStats3[unit][45], 10);
                        drawNumber(sprite, offset[0] + (scrollX + 90) + 80 + column * 100, offset[1] + 252 + 42, unitStats3[unit][46], 10);
                        drawScaledSprite(sprite, images2[23], 0, 76, unitStats3[unit][45] * 54 / unitStats3[unit][2], 4, 0, offset[0] + (scrollX + 90) + 38 + column * 100,
                                offset[1] + 252 + 34, 20);
                        drawScaledSprite(sprite, images2[23], 0, 80, unitStats3[unit][46] * 54 / unitStats3[unit][3], 4, 0, offset[0] + (scrollX + 90) + 38 + column * 100,
                                offset[1] + 252 + 52, 20);
                        // Face cells are 34 px wide. Values below 5 use their own cell, 5 reuses
                        // cell 0, and 12 uses cell 3 (x = 102). Any other value draws no face.
                        if (unitStats3[unit][35] < 5) {
                            drawScaledSprite(sprite, effects[0], unitStats3[unit][35] * 34, 0, 34, 34, 0, offset[0] + (scrollX + 90) + 5 + column * 100,
                                    offset[1] + 252 + 24, 20);
                        } else if (unitStats3[unit][35] == 5) {
                            drawScaledSprite(sprite, effects[0], 0, 0, 34, 34, 0, offset[0] + (scrollX + 90) + 5 + column * 100, offset[1] + 252 + 24, 20);
                        } else if (unitStats3[unit][35] == 12) {
                            drawScaledSprite(sprite, effects[0], 102, 0, 34, 34, 0, offset[0] + (scrollX + 90) + 5 + column * 100, offset[1] + 252 + 24, 20);
                        }
                        if (comboCount <= 0) {
                            drawString(sprite, unitNames[unit], offset[0] + (scrollX + 90) + 5 + 8 + column * 100, offset[1] + 252 + 3 + 10, 6, 16777215, -1, 0);
                        }
                        drawStatusIcons(sprite, unit);
                    } else if (comboCount <= 0) {
                        drawString(sprite, unitNames[unit], offset[0] + (scrollX + 90) + 5 + 8 + nameColumn * 100, offset[1] + 252 + 3 + 10, 6, 16777215, -1, 0);
                        int iconX = offset[0] + (scrollX + 90) + 5 + slot * 100;
                        int iconY = offset[1] + 252 + 24;
                        switch (unitStats3[unit][35]) {
                            case 6:
                                {
                                    Sprite2 image = sprites[12];
                                    iconX += 48;
                                    drawScaledSprite(sprite, image, 0, 0, 72, 34, 0, iconX - 36, iconY + 1, 20);
                                    break;
                                }
                            case 7:
                                {
                                    Sprite2 image = sprites[10];
                                    iconX += 48;
                                    drawScaledSprite(sprite, image, 0, 0, 48, 34, 0, iconX - 24, iconY + 1, 20);
                                    break;
                                }
                            case 8:
                                {
                                    Sprite2 image = sprites[14];
                                    iconX += 48;
                                    drawScaledSprite(sprite, image, 0, 40, 42, 34, 0, iconX - 21, iconY + 1, 20);
                                    break;
                                }
                            case 9:
                                {
                                    Sprite2 image = sprites[14];
                                    iconX += 48;
                                    drawScaledSprite(sprite, image, 42, 0, 34, 34, 0, iconX - 17, iconY + 1, 20);
                                    break;
                                }
                            case 10:
                                {
                                    Sprite2 image = sprites[17];
                                    iconX += 48;
                                    drawScaledSprite(sprite, image, 0, 0, 38, 34, 0, iconX - 19, iconY + 1, 20);
                                    break;
                                }
                            case 11:
                                {
                                    Sprite2 image = sprites[18];
                                    iconX += 48;
                                    drawScaledSprite(sprite, image, 36, 0, 62, 34, 0, iconX - 31, iconY + 1, 20);
                                    break;
                                }
                            case 12:
                                {
                                    Sprite2 image = sprites[22];
                                    iconX += 48;
                                    drawScaledSprite(sprite, image, 0, 0, 68, 34, 0, iconX - 34, iconY + 1, 20);
                                    break;
                                }
                            case 13:
                                {
                                    Sprite2 image = sprites[24];
                                    iconX += 48;
                                    drawScaledSprite(sprite, image, 56, 134, 34, 34, 0, iconX - 17, iconY + 1, 20);
                                    break;
                                }
                            case 14:
                                {
                                    Sprite2 image = sprites[25];
                                    iconX += 48;
                                    drawScaledSprite(sprite, image, 56, 134, 34, 34, 0, iconX - 17, iconY + 1, 20);
                                    break;
                                }
                            default:
                                break;
                        }
                        // Only the first such unit puts its name in column 0. Every later one uses
                        // column 2.
                        nameColumn = 2;
                    }
                }
            }
            if (stateBytes[0] == 2 && activeIndex < partySize - 2 && !ruinMode && partySize - 2 > 1) {
                // A negative activeIndex falls back to the unit in slot 0.
                byte actor = activeIndex >= 0 ? activeIndex : (byte) findIndexByCode(0, 0);
                // There are partySize - 3 connectors between the panels, one per gap. Three
                // members give two connectors, at strip x 92 and 192.
                for (int i = 0; i < partySize - 2 - 1; i++) {
                    if (deadFlags[actor] == 0) {
                        drawScaledSprite(sprite, images2[38], 82, 126, 18, 20, 0, offset[0] + (scrollX + 90) + 88 + 4 + i * 100, offset[1] + 252 + 16 + 6,
                                20);
                    }
                }
            }
            if (stateBytes[0] == 2) {
                int limit = ruinMode ? enemyStartIndex : partySize - 2;
                if (activeIndex <= limit) {
                    // The grid cursor sits on the active unit's panel, at column [50] * 100.
                    drawGrid(sprite, offset[0] + (scrollX + 90) + unitStats3[activeIndex][50] * 100, offset[1] + 252);
                }
            }
            drawState: switch (stateBytes[0]) {
                case 0:
                    // The first steps of state 0 (stateBytes[1] up to 3) cover everything in
                    // black.
                    if (stateBytes[1] <= 3) {
                        sprite.setColor(0);
                        drawScaledFill(sprite, offset[0], offset[1], screenWidth, screenHeight);
                        break;
                    }
                    drawScaledImage(sprite, images[5], offset[0] + 0, offset[1] + 2, 20);
                    if (messageBuffer2 != null) {
                        drawString(sprite, messageBuffer2.toString(), offset[0] + 0 + 16, offset[1] + 2 + 11, 6, 16777215, -1, 0);
                    }
                    break;
                case 2:
                    if (!fastMode2) {
                        if ((dirtyFlags & 8) != 0) {}
                        dirtyFlags &= ~8;
                    }
                    switch (stateBytes[1]) {
                        case 0:
                            if (!fastMode2) {
                                if ((dirtyFlags & 0x10) != 0) {}
                                drawScaledImage(sprite, images[5], offset[0] + 0, offset[1] + 2, 20);
                                drawPartyStatus(sprite, 0);
                            }
                            dirtyFlags &= ~0x10;
                            break;
                        case 1:
                        case 12:
                            {
                                drawScaledImage(sprite, images[5], offset[0] + 0, offset[1] + 2, 20);
                                short selected = skillTable[8][0];
                                byte action = actionCodes[cursors[2][0]];
                                if ((dirtyFlags & 0x4000) != 0) {
                                    if (unitStats[2][1] == unitStats[2][6]) {
                                        if (!fastMode) {}
                                        if (cursors[2][2] > 0) {}
                                    }
                                    dirtyFlags &= ~0x4000;
                                }
                                int menuIndex = cursors[1][0];
                                int frameIndex;
                                // When the extra command is available, the first menu entry is not
                                // one of the regular frames, so the cursor index is moved back by
                                // one. Cases 3 to 6 map that entry to frame 6 instead.
                                if (!hasFlag(1465) && unitStats3[0][47] < 3 || !canUseSkill()) {
                                    frameIndex = menuIndex;
                                } else {
                                    menuIndex--;
                                    frameIndex = menuIndex;
                                }
                                int frameX = offset[0] + 46;
                                int frameY = offset[1] + 39;
                                drawListFrame(sprite, true, frameX, frameY, 106);
                                // iconRects2 holds six ints per command frame. Entries 0 and 1 are
                                // the source x and y of the 38x40 header icon in images2[31].
                                // Entries 2 to 5 are the source x, y, width and height in
                                // images2[17]. Frame 2 reads entries 12 to 17.
                                drawScaledSprite(sprite, images2[17], iconRects2[frameIndex * 6 + 2], iconRects2[frameIndex * 6 + 3], iconRects2[frameIndex * 6 + 4],
                                        iconRects2[frameIndex * 6 + 5], 0, frameX + 6, frameY + 12, 20);
                                drawScaledSprite(sprite, images2[31], iconRects2[frameIndex * 6], iconRects2[frameIndex * 6 + 1], 38, 40, 0, frameX + 106 - 30 + 2,
                                        frameY - 3, 20);
                                short caster = skillTable[8][0];
                                if (cursors[2][2] > 0) {
                                    int mp = unitStats3[caster][46];
                                    clipToHitArea(sprite, activePanel);
                                    if (stateBytes[1] == 12) {
                                        byte previous = cursors[2][0] > 0 ? actionCodes[cursors[2][0] - 1] : action;
                                        HudElement element = panels[activePanel].getElement(0);
                                        if (element.getOffsetY() + element.getHeight() > panels[activePanel].getViewTop()
                                                && element.getOffsetY() < panels[activePanel].getViewTop() + panels[activePanel].getViewHeight()) {
                                            element.draw(sprite);
                                            drawString(sprite, strings[171], element.getOffsetX() + 32, element.getOffsetY() + element.getHeight() / 2, 6,
                                                    isFormationValid(caster) ? 16777215 : 16711680, -1, 0);
                                        }
                                        action = previous;
                                    }
                                    // Row of the caster, moved forward past fallen members
                                    int row;
                                    if (ruinMode) {
                                        row = 0;
                                    } else {
                                        row = unitStats3[caster][50];
                                    }
                                    // The row used for cost checks starts from the caster's row
                                    // and drops by one for each front-slot unit whose deadFlags
                                    // entry is 0. For example, row 2 with both slot 0 and slot 1
                                    // at 0 becomes 0. Row 2 with only slot 0 at 0 becomes 1. In
                                    // ruinMode the row is always 0.
                                    if (row == 1) {
                                        if (deadFlags[findIndexByCode(0, 0)] == 0) {
                                            row--;
                                        }
                                    } else if (row == 2) {
                                        if (deadFlags[findIndexByCode(1, 0)] == 0) {
                                            row--;
                                        }
                                        if (deadFlags[findIndexByCode(0, 0)] == 0) {
                                            row--;
                                        }
                                    }
                                    for (int i = 0; i < cursors[2][2]; i++) {
                                        HudElement item;
                                        if (stateBytes[1] == 12) {
                                            item = panels[activePanel].getElement(i + 1);
                                        } else {
                                            item = panels[activePanel].getElement(i);
                                        }
                                        // Items above the panel are skipped. The first item below
                                        // the panel ends the loop, which relies on the items being
                                        // stored in ascending y order.
                                        if (item.getOffsetY() + item.getHeight() >= panels[activePanel].getViewTop()) {
                                            if (item.getOffsetY() > panels[activePanel].getViewTop() + panels[activePanel].getViewHeight()) {
                                                break;
                                            }
                                            item.draw(sprite);
                                            if (actionCodes[i] >= 0) {
                                                int color = 16777215;
                                                int cost = calcStat(caster, actionCodes[i]);
                                                // A skill turns red (0xFF0000) when the caster's MP
                                                // is below its cost. General skills are also red
                                                // when the adjusted row exceeds costTable3 for that
                                                // code. Code 69 needs the caster's unadjusted row
                                                // [50] to be 0. Code 70 needs adjusted row 1, and
                                                // code 71 needs adjusted row 2.
                                                if (actionCodes[i] != 70 && actionCodes[i] != 71 && actionCodes[i] != 69) {
                                                    if (mp < cost || row > costTable3[actionCodes[i]]) {
                                                        color = 16711680;
                                                    }
                                                } else if (actionCodes[i] == 69) {
                                                    if (mp < cost || unitStats3[caster][50] != 0) {
                                                        color = 16711680;
                                                    }
                                                } else {
                                                    int requiredRow = actionCodes[i] == 70 ? 1 : 2;
                                                    if (mp < cost || row != requiredRow) {
                                                        color = 16711680;
                                                    }
                                                }
                                                // Codes 35 to 38 target fallen members (see the
                                                // target lists below), so they are greyed to
                                                // 0xA0A0A0 when hasFallen() is false.
                                                if (color != 11337728 && actionCodes[i] >= 35 && actionCodes[i] <= 38 && !hasFallen()) {
                                                    color = 10526880;
                                                }
                                                drawString(sprite, itemNames[6][actionCodes[i]], item.getOffsetX() + 32, item.getOffsetY() + item.getHeight() / 2, 6, color, -1, 0);
                                                if (stateBytes[1] == 12) {
                                                    drawScaledSprite(sprite, images2[35], 60, 40, 20, 20, 0, item.getOffsetX() + 4,
                                                            item.getOffsetY() + item.getHeight() / 2 - 10, 20);
                                                } else if (actionCodes[i] >= 52) {
                                                    drawScaledSprite(sprite, images2[35], 40, 40, 20, 20, 0, item.getOffsetX() + 4,
                                                            item.getOffsetY() + item.getHeight() / 2 - 10, 20);
                                                } else if (actionCodes[i] >= 43) {
                                                    drawScaledSprite(sprite, images2[35], 20, 40, 20, 20, 0, item.getOffsetX() + 4,
                                                            item.getOffsetY() + item.getHeight() / 2 - 10, 20);
                                                } else if (actionCodes[i] >= 28) {
                                                    drawScaledSprite(sprite, images2[35], 0, 40, 20, 20, 0, item.getOffsetX() + 4,
                                                            item.getOffsetY() + item.getHeight() / 2 - 10, 20);
                                                } else if (actionCodes[i] >= 10) {
                                                    drawScaledSprite(sprite, images2[35], 60, 20, 20, 20, 0, item.getOffsetX() + 4,
                                                            item.getOffsetY() + item.getHeight() / 2 - 10, 20);
                                                } else {
                                                    drawScaledSprite(sprite, images2[35], 40, 20, 20, 20, 0, item.getOffsetX() + 4,
                                                            item.getOffsetY() + item.getHeight() / 2 - 10, 20);
                                                }
                                                // Costs below 10 get a leading zero 8 px to the
                                                // left, so 7 shows as "07".
                                                if (cost < 10) {
                                                    drawNumber(sprite, item.getOffsetX() + item.getWidth() - 20 - 8, item.getOffsetY() + item.getHeight() - 16, 0, 0);
                                                }
                                                drawNumber(sprite, item.getOffsetX() + item.getWidth() - 20, item.getOffsetY() + item.getHeight() - 16, cost, 0);
                                                drawScaledSprite(sprite, images2[23], 36, 60, 20, 8, 0, item.getOffsetX() + item.getWidth() - 26 - 18 - 6,
                                                        item.getOffsetY() + item.getHeight() - 16, 20);
                                            }
                                        }
                                    }
                                    // The scroll gauge appears only when there are more entries
                                    // than visibleRows.
                                    if (cursors[2][2] > visibleRows) {
                                        drawGauge(sprite, 1, unitStats[2][7] + unitStats[2][9] - 18, unitStats[2][8], unitStats[2][10],
                                                panels[activePanel].getContentHeight(), unitStats[2][10], panels[activePanel].getScrollY());
                                    }
                                    HudElement selectedItem = panels[activePanel].getElement(cursors[2][0]);
                                    // The pointer bobs over 0 to 3 px, moving one step every two
                                    // frames.
                                    drawMarker(sprite, selectedItem.getOffsetX() + selectedItem.getWidth() - 16 + animFrame / 2 % 4, selectedItem.getOffsetY() + 6, 0);
                                    drawParams(sprite);
                                }
                                // An empty list draws item 0 with centred placeholder text.
                                if (cursors[2][2] <= 0) {
                                    HudElement item = panels[activePanel].getElement(0);
                                    item.draw(sprite);
                                    String text = strings[172];
                                    int x = item.getOffsetX();
                                    drawString(sprite, text, item.getWidth() / 2 + x, item.getOffsetY() + item.getHeight() / 2, 3, 16777215, -1, 0);
                                }
                                if (action >= 0) {
                                    if (stateBytes[1] == 12 && cursors[2][0] == 0) {
                                        drawString(sprite, strings[173], offset[0] + 0 + 16, offset[1] + 2 + 11, 6, 16777215, -1, 0);
                                    } else {
                                        // "#n" line-break marks are flattened to spaces for the
                                        // one-line help bar.
                                        drawString(sprite, replaceAll(itemNames[7][action], "#n", " "), offset[0] + 0 + 16, offset[1] + 2 + 11, 6, 16777215, -1,
                                                hasNameSet() == 0 ? 0 : 3);
                                    }
                                }
                                if (stateBytes[1] == 1 && panels[10].size() != 0) {
                                    // The button blinks between its two sheets every 8 frames
                                    // while it is not pressed. The cell comes from a 3-column grid
                                    // of 44 px: value 4 gives x 44, y 44.
                                    if (!panels[10].getElement(0).isPressed() && animFrame / 8 % 2 != 0) {
                                        drawScaledSprite(sprite, images2[27], cursors[2][1] % 3 * 44, cursors[2][1] / 3 * 44, 44, 44, 0, panels[10].getElement(0).getOffsetX(),
                                                panels[10].getElement(0).getOffsetY(), 6);
                                    } else {
                                        drawScaledSprite(sprite, images2[28], cursors[2][1] % 3 * 44, cursors[2][1] / 3 * 44, 44, 44, 0, panels[10].getElement(0).getOffsetX(),
                                                panels[10].getElement(0).getOffsetY(), 6);
                                    }
                                    drawScaledSprite(sprite, buttonImage2, 0, 0, 82, 20, 0, 246, 75, 20);
                                    drawString(sprite, strings[cursors[2][1] + 193], 280, 79, 17, 16777215, -1, hasNameSet() == 0 ? 0 : 3);
                                }
                                break;
                            }
                        case 2:
                            {
                                drawScaledImage(sprite, images[5], offset[0] + 0, offset[1] + 2, 20);
                                if ((dirtyFlags & 0x4000) != 0) {
                                    if (unitStats[2][1] == unitStats[2][6]) {}
                                    dirtyFlags &= ~0x4000;
                                }
                                int menuIndex = cursors[1][0];
                                int frameIndex;
                                if (!hasFlag(1465) && unitStats3[0][47] < 3 || !canUseSkill()) {
                                    frameIndex = menuIndex;
                                } else {
                                    menuIndex--;
                                    frameIndex = menuIndex;
                                }
                                int frameX = offset[0] + 46;
                                int frameY = offset[1] + 39;
                                drawListFrame(sprite, true, frameX, frameY, 106);
                                drawScaledSprite(sprite, images2[17], iconRects2[frameIndex * 6 + 2], iconRects2[frameIndex * 6 + 3], iconRects2[frameIndex * 6 + 4],
                                        iconRects2[frameIndex * 6 + 5], 0, frameX + 6, frameY + 12, 20);
                                drawScaledSprite(sprite, images2[31], iconRects2[frameIndex * 6], iconRects2[frameIndex * 6 + 1], 38, 40, 0, frameX + 106 - 30 + 2,
                                        frameY - 3, 20);
                                if (cursors[2][2] > 0) {
                                    clipToHitArea(sprite, activePanel);
                                    for (int i = 0; i < cursors[2][2]; i++) {
                                        HudElement item = panels[activePanel].getElement(i);
                                        if (item.getOffsetY() + item.getHeight() >= panels[activePanel].getViewTop()) {
                                            if (item.getOffsetY() > panels[activePanel].getViewTop() + panels[activePanel].getViewHeight()) {
                                                break;
                                            }
                                            item.draw(sprite);
                                            // indexMap maps a list row to an itemTable2 row.
                                            // Column 0 of that row is the item id and column 1 is
                                            // the count. A negative id draws only the frame.
                                            short itemId = itemTable2[indexMap[i]][0];
                                            if (itemId >= 0) {
                                                int color = 16777215;
                                                if (itemId == 42 && battleOver) {
                                                    color = 8421504;
                                                }
                                                // Items 12, 13, 14 and 16 target fallen members and
                                                // are greyed (0x808080) unless hasFallen() is true.
                                                // Item 42 is greyed once battleOver is set.
                                                int nameColor = itemId != 12 && itemId != 13 && itemId != 14 && itemId != 16 || hasFallen() ? color : 8421504;
                                                drawScaledSprite(sprite, images2[35], 0, 0, 20, 20, 0, item.getOffsetX() + 4, item.getOffsetY() + item.getHeight() / 2 - 10, 20);
                                                drawString(sprite, itemNames[0][itemId], item.getOffsetX() + 32, item.getOffsetY() + item.getHeight() / 2, 6, nameColor, -1, 0);
                                                drawScaledSprite(sprite, images2[23], 16, 50, 8, 10, 0, item.getOffsetX() + item.getWidth() - 37,
                                                        item.getOffsetY() + item.getHeight() / 2 - 4, 20);
                                                drawNumber(sprite, item.getOffsetX() + item.getWidth() - 20, item.getOffsetY() + item.getHeight() / 2 - 4, itemTable2[indexMap[i]][1], 0);
                                            }
                                        }
                                    }
                                    if (cursors[2][2] > visibleRows) {
                                        drawGauge(sprite, 1, unitStats[2][7] + unitStats[2][9] - 18, unitStats[2][8], unitStats[2][10],
                                                panels[activePanel].getContentHeight(), unitStats[2][10], panels[activePanel].getScrollY());
                                    }
                                    HudElement selectedItem = panels[activePanel].getElement(cursors[2][0]);
                                    drawMarker(sprite, selectedItem.getOffsetX() + selectedItem.getWidth() - 16 + animFrame / 2 % 4, selectedItem.getOffsetY() + 6, 0);
                                    drawParams(sprite);
                                } else {
                                    HudElement item = panels[activePanel].getElement(0);
                                    item.draw(sprite);
                                    String text = strings[3];
                                    int x = item.getOffsetX();
                                    drawString(sprite, text, item.getWidth() / 2 + x, item.getOffsetY() + item.getHeight() / 2, 3, 16777215, -1, 0);
                                }
                                short selectedId = itemTable2[indexMap[cursors[2][0]]][0];
                                if (selectedId >= 0) {
                                    drawString(sprite, replaceAll(itemNames[1][selectedId], "#n", " "), offset[0] + 0 + 16, offset[1] + 2 + 11, 6, 16777215, -1, 0);
                                }
                                break;
                            }
                        case 3:
                        case 4:
                        case 5:
                        case 10:
                        case 11:
                        case 13:
                            {
                                int frameIndex;
                                // With the extra command present, cursor 0 shows frame 6 and the
                                // others shift down by one. For example, cursor 3 shows frame 2.
                                if (unitStats3[0][47] >= 3 && canUseSkill()) {
                                    if (cursors[1][0] == 0) {
                                        frameIndex = 6;
                                    } else {
                                        frameIndex = cursors[1][0] - 1;
                                    }
                                } else {
                                    frameIndex = cursors[1][0];
                                }
                                int frameX = offset[0] + 46;
                                int frameY = offset[1] + 39;
                                drawListFrame(sprite, true, frameX, frameY, 106);
                                drawScaledSprite(sprite, images2[17], iconRects2[frameIndex * 6 + 2], iconRects2[frameIndex * 6 + 3], iconRects2[frameIndex * 6 + 4],
                                        iconRects2[frameIndex * 6 + 5], 0, frameX + 6, frameY + 12, 20);
                                drawScaledSprite(sprite, images2[31], iconRects2[frameIndex * 6], iconRects2[frameIndex * 6 + 1], 38, 40, 0, frameX + 106 - 30 + 2,
                                        frameY - 3, 20);
                                for (int i = 0; i < panels[5].size(); i++) {
                                    panels[5].getElement(i).draw(sprite);
                                }
                                short current = skillTable[9][0];
                                if (activeIndex < partySize) {
                                    int[] targets = targetLists[activeIndex];
                                    drawScaledImage(sprite, images[5], offset[0] + 0, offset[1] + 2, 20);
                                    short selected = skillTable[9][0];
                                    switch (stateBytes[2]) {
                                        case 0:
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                            {
                                                if (selected >= 0) {
                                                    drawString(sprite, unitNames[selected], offset[0] + 0 + 16, offset[1] + 2 + 11, 6, 16777215, -1, 0);
                                                }
                                                // The pointer goes at the unit's right edge ([41] +
                                                // [43]) and vertical middle ([42] + [44] / 2). For x
                                                // 100, w 40, y 60, h 50, that is (140, 85).
                                                int pointerX = offset[0] + unitStats3[selected][41] + unitStats3[selected][43];
                                                int pointerY = offset[1] + unitStats3[selected][42] + unitStats3[selected][44] / 2;
                                                if (selected < partySize - 2) {
                                                    for (int member = 0; member < partySize - 2; member++) {
                                                        // Which members are listed depends on the action.
                                                        // Skills 35 to 37 and items 12 to 14 list only
                                                        // members with HP [45] at 0 or below. Item 15 lists
                                                        // every member. Everything else lists living
                                                        // members. In ruinMode with stateBytes[2] == 2, only
                                                        // targetIndex is offered.
                                                        if (stateBytes[1] == 4 && actionCodes[cursors[2][0]] >= 35 && actionCodes[cursors[2][0]] <= 37) {
                                                            if (unitStats3[member][45] <= 0) {
                                                                HudElement item = panels[5].getElement(member);
                                                                if (item.isActive()) {
                                                                    item.draw(sprite);
                                                                    drawString(sprite, unitNames[member], item.getOffsetX() + 18, item.getOffsetY() + 20, 6, 16777215,
                                                                            -1, 0);
                                                                }
                                                            }
                                                        } else if (stateBytes[1] == 5 && itemTable2[indexMap[cursors[2][0]]][0] >= 12
                                                                && itemTable2[indexMap[cursors[2][0]]][0] <= 14) {
                                                            if (unitStats3[member][45] <= 0) {
                                                                HudElement item = panels[5].getElement(member);
                                                                if (item.isActive()) {
                                                                    item.draw(sprite);
                                                                    drawString(sprite, unitNames[member], item.getOffsetX() + 18, item.getOffsetY() + 20, 6, 16777215,
                                                                            -1, 0);
                                                                }
                                                            }
                                                        } else if (stateBytes[1] == 5 && itemTable2[indexMap[cursors[2][0]]][0] == 15) {
                                                            if (stateBytes[2] != 2 || !ruinMode || targetIndex == member) {
                                                                HudElement item = panels[5].getElement(member);
                                                                if (item.isActive()) {
                                                                    item.draw(sprite);
                                                                    drawString(sprite, unitNames[member], item.getOffsetX() + 18, item.getOffsetY() + 20, 6, 16777215,
                                                                            -1, 0);
                                                                }
                                                            }
                                                        } else if (unitStats3[member][45] > 0 && (stateBytes[2] != 2 || !ruinMode || targetIndex == member)) {
                                                            HudElement item = panels[5].getElement(member);
                                                            if (item.isActive()) {
                                                                item.draw(sprite);
                                                                drawString(sprite, unitNames[member], item.getOffsetX() + 18, item.getOffsetY() + 20, 6, 16777215, -1,
                                                                        0);
                                                            }
                                                        }
                                                    }
                                                    drawMarker(sprite, animFrame / 2 % 4 + pointerX, pointerY, 0);
                                                    break;
                                                }
                                                // Enemy targets run from partySize to unitCount, and
                                                // only living ones (HP > 0) are listed.
                                                for (int unit = partySize; unit < unitCount; unit++) {
                                                    if (unitStats3[unit][45] > 0) {
                                                        HudElement item = panels[5].getElement(unit);
                                                        if (item.isActive()) {
                                                            item.draw(sprite);
                                                            drawString(sprite, unitNames[unit], item.getOffsetX() + 18, item.getOffsetY() + 20, 6, 16777215, -1, 0);
                                                            drawTileIcons(sprite, unit);
                                                        }
                                                    }
                                                }
                                                drawMarker(sprite, animFrame / 2 % 4 + pointerX, pointerY, 0);
                                                break;
                                            }
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 12:
                                        case 13:
                                            {
                                                if (selected >= 0) {
                                                    String text = "";
                                                    // stateBytes[2] 8 uses strings[174], and 9 or 10 use
                                                    // strings[175]. Other values draw an empty string.
                                                    if (stateBytes[2] == 8) {
                                                        drawString(sprite, strings[174], offset[0] + 0 + 16, offset[1] + 2 + 11, 6, 16777215, -1,
                                                                0);
                                                        text = strings[174];
                                                    } else if (stateBytes[2] == 9) {
                                                        drawString(sprite, strings[175], offset[0] + 0 + 16, offset[1] + 2 + 11, 6, 16777215, -1,
                                                                0);
                                                        text = strings[175];
                                                    } else if (stateBytes[2] == 10) {
                                                        drawString(sprite, strings[175], offset[0] + 0 + 16, offset[1] + 2 + 11, 6, 16777215, -1,
                                                                0);
                                                        text = strings[175];
                                                    }
                                                    HudElement item = panels[5].getElement(skillTable[9][0]);
                                                    int x = item.getOffsetX();
                                                    drawString(sprite, text, item.getWidth() / 2 + x, item.getOffsetY() + item.getHeight() / 2, 3, 16777215, -1, 0);
                                                }
                                                int pointerX = offset[0] + unitStats3[selected][41] + unitStats3[selected][43];
                                                int pointerY = offset[1] + unitStats3[selected][42] + unitStats3[selected][44] / 2;
                                                if (selected < partySize - 2) {
                                                    // Item 16 and skill 38 put a pointer on every fallen
                                                    // member at once, rather than one member at a time.
                                                    if (stateBytes[1] == 5 && itemTable2[indexMap[cursors[2][0]]][0] == 16
                                                            || stateBytes[1] == 4 && actionCodes[cursors[2][0]] == 38) {
                                                        for (int member = 0; member < partySize - 2; member++) {
                                                            if (unitStats3[member][45] <= 0) {
                                                                int x = offset[0] + unitStats3[member][41] + unitStats3[member][43];
                                                                int y = offset[1] + unitStats3[member][42] + unitStats3[member][44] / 2;
                                                                drawMarker(sprite, x + animFrame / 2 % 4, y, 0);
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    for (int member = 0; member < partySize - 2; member++) {
                                                        // In ruinMode with stateBytes[2] == 9, only
                                                        // targetIndex gets a pointer. Otherwise every living
                                                        // member does.
                                                        if (unitStats3[member][45] > 0 && (stateBytes[2] != 9 || !ruinMode || targetIndex == member)) {
                                                            int x = offset[0] + unitStats3[member][41] + unitStats3[member][43];
                                                            int y = offset[1] + unitStats3[member][42] + unitStats3[member][44] / 2;
                                                            drawMarker(sprite, x + animFrame / 2 % 4, y, 0);
                                                        }
                                                    }
                                                    break;
                                                }
                                                for (int unit = partySize; unit < unitCount; unit++) {
                                                    int x = offset[0] + unitStats3[unit][41] + unitStats3[unit][43];
                                                    int y = offset[1] + unitStats3[unit][42] + unitStats3[unit][44] / 2;
                                                    if (unitStats3[unit][45] > 0) {
                                                        drawMarker(sprite, x + animFrame / 2 % 4, y, 0);
                                                    }
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                }
                                break;
                            }
                        case 6:
                            {
                                int frameIndex;
                                if (unitStats3[0][47] >= 3 && canUseSkill()) {
                                    if (cursors[1][0] == 0) {
                                        frameIndex = 6;
                                    } else {
                                        frameIndex = cursors[1][0] - 1;
                                    }
                                } else {
                                    frameIndex = cursors[1][0];
                                }
                                int frameX = offset[0] + 46;
                                int frameY = offset[1] + 39;
                                drawListFrame(sprite, true, frameX, frameY, 106);
                                drawScaledSprite(sprite, images2[17], iconRects2[frameIndex * 6 + 2], iconRects2[frameIndex * 6 + 3], iconRects2[frameIndex * 6 + 4],
                                        iconRects2[frameIndex * 6 + 5], 0, frameX + 6, frameY + 12, 20);
                                drawScaledSprite(sprite, images2[31], iconRects2[frameIndex * 6], iconRects2[frameIndex * 6 + 1], 38, 40, 0, frameX + 106 - 30 + 2,
                                        frameY - 3, 20);
                                drawScaledImage(sprite, images[5], offset[0] + 0, offset[1] + 2, 20);
                                drawString(sprite, strings[176], offset[0] + 0 + 16, offset[1] + 2 + 11, 6, 16777215, -1, 0);
                                // Reserve members live in unitStats2 rows partySize - 2 and
                                // partySize - 1. Only those with [20] != 0 are shown. Their
                                // current HP and MP are in [29] and [30], and their maximums in
                                // [2] and [3].
                                for (int i = 0; i < 2; i++) {
                                    if (unitStats2[partySize - 2 + i][20] != 0) {
                                        HudElement item = panels[activePanel].getElement(i);
                                        int x = item.getOffsetX();
                                        int y = item.getOffsetY();
                                        drawScaledSprite(sprite, images2[38], 0, 100, 48, 56, 0, x, y, 20);
                                        drawScaledSprite(sprite, images2[38], 0, 100, 48, 56, 1, x + 48, y, 20);
                                        drawListBar(sprite, x, y, 86);
                                        drawScaledSprite(sprite, images2[23], 30, 50, 18, 10, 0, x + 38, y + 24, 20);
                                        drawScaledSprite(sprite, images2[23], 0, 76, unitStats2[partySize - 2 + i][29] * 54 / unitStats2[partySize - 2 + i][2], 4,
                                                0, x + 38, y + 34, 20);
                                        drawScaledSprite(sprite, images2[23], 0, 80, unitStats2[partySize - 2 + i][30] * 54 / unitStats2[partySize - 2 + i][3], 4,
                                                0, x + 38, y + 50, 20);
                                        drawScaledSprite(sprite, images2[23], 48, 50, 18, 10, 0, x + 38, y + 40, 20);
                                        drawNumber(sprite, x + 80, y + 24, unitStats2[partySize - 2 + i][29], 10);
                                        drawNumber(sprite, x + 80, y + 40, unitStats2[partySize - 2 + i][30], 10);
                                        drawString(sprite, unitNames2[partySize - 2 + i], x + 5 + 8, y + 10, 6, 16777215, -1, 0);
                                        drawScaledSprite(sprite, effects[0], unitStats2[partySize - 2 + i][19] * 34, 0, 34, 34, 0, x + 2, y + 20, 20);
                                        // All status icons share one spot, so when several bits of
                                        // [34] are set, the last one drawn (0x40) is what shows.
                                        if ((unitStats2[partySize - 2 + i][34] & 1) != 0) {
                                            drawScaledSprite(sprite, images2[18], 0, 0, 16, 16, 0, x + 108 - 30, y, 20);
                                        }
                                        if ((unitStats2[partySize - 2 + i][34] & 2) != 0) {
                                            drawScaledSprite(sprite, images2[18], 0, 16, 16, 16, 0, x + 108 - 30, y, 20);
                                        }
                                        if ((unitStats2[partySize - 2 + i][34] & 8) != 0) {
                                            drawScaledSprite(sprite, images2[18], 48, 0, 16, 16, 0, x + 108 - 30, y, 20);
                                        }
                                        if ((unitStats2[partySize - 2 + i][34] & 0x10) != 0) {
                                            drawScaledSprite(sprite, images2[18], 32, 16, 16, 16, 0, x + 108 - 30, y, 20);
                                        }
                                        if ((unitStats2[partySize - 2 + i][34] & 0x80) != 0) {
                                            drawScaledSprite(sprite, images2[18], 16, 0, 16, 16, 0, x + 108 - 30, y, 20);
                                        }
                                        if ((unitStats2[partySize - 2 + i][34] & 0x40) != 0) {
                                            drawScaledSprite(sprite, images2[18], 16, 16, 16, 16, 0, x + 108 - 30, y, 20);
                                        }
                                    }
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    // Message window
                    if (messageSlot > 0) {
                        switch (phase) {
                            case 2:
                            case 3:
                                if (chargeLevel <= 0) {
                                    // The window buffer is rebuilt only when dirty bit 1 is set
                                    // and the window is fully open (layout [1] == [6]).
                                    if ((dirtyFlags & 1) != 0 && unitStats[0][1] == unitStats[0][6]) {
                                        Sprite buffer = graphics[19];
                                        Sprite2 source = images[bufferIndex];
                                        short left = offset[0];
                                        // The scene under the window (480x108 at y 212) is copied
                                        // into buffer 19 first, so that the framed window in
                                        // buffer 2 blends over the current background.
                                        drawScaledSprite(buffer, source, scrollX + left, offset[1] + 212, 480, 108, 0, 0, 0, 20);
                                        drawBorder(graphics[19], 7, 0, 24, 480, 84);
                                        drawScaledSprite(graphics[2], images[19], 0, 24, 480, 84, 0, 0, 24, 20);
                                        drawScaledSprite(graphics[2], images[19], 0, 24, 480, 84, 0, 0, 24, 20);
                                        // A speaker code of 127 means no name, so the 170x28 name
                                        // box is left out.
                                        if (codes[0] != 127) {
                                            drawBorder(graphics[2], 8, 0, 0, 170, 28);
                                        }
                                        drawBorder(graphics[2], 7, 0, 24, 480, 84);
                                        if (codes[0] == 127) {
                                            // dirtyFlags starts at 4095 and is reset at the end of
                                            // every frame. So textDone becomes true on the first
                                            // frame where any of the low 12 bits is clear, and
                                            // this method never sets it back to false.
                                            if ((dirtyFlags & 0xfff) != 4095) {
                                                textDone = true;
                                            }
                                            // A textLength of 0 draws the whole buffer. Otherwise
                                            // only the first textLength characters are drawn, and
                                            // textLength must not exceed the buffer length or
                                            // substring throws.
                                            if (textLength == 0) {
                                                if (!textDone) {
                                                    // Text x is 102 in layout mode 0 and 28 otherwise.
                                                    // Both are relative to the window origin, negated so
                                                    // that they land in buffer coordinates.
                                                    drawStyledText(graphics[2], 0, textBuffers[0].toString(), -unitStats[0][7] + (hasNameSet() == 0 ? 102 : 28),
                                                            -unitStats[0][8] + 46, 16777215, 0);
                                                }
                                            } else {
                                                drawStyledText(graphics[2], 0, textBuffers[0].toString().substring(0, textLength),
                                                        -unitStats[0][7] + (hasNameSet() == 0 ? 102 : 28), -unitStats[0][8] + 46, 16777215, 0);
                                            }
                                        } else {
                                            if (codes[0] < 104) {
                                                lastTarget = -1;
                                                // Speaker codes 0 to 17 have their own colour in
                                                // colorTable. Codes 18 to 103 share 0xFFF888, and
                                                // 104 and above show no name.
                                                if (codes[0] >= 0 && codes[0] < 18) {
                                                    drawOutlinedText(graphics[2], itemNames[14][codes[0]], 85, 12, 3, colorTable[codes[0]], 0, 0);
                                                } else {
                                                    drawOutlinedText(graphics[2], itemNames[14][codes[0]], 85, 12, 3, 16775304, 0, 0);
                                                }
                                            }
                                            if ((dirtyFlags & 0xfff) != 4095) {
                                                textDone = true;
                                            }
                                            if (textLength == 0) {
                                                if (!textDone) {
                                                    drawStyledText(graphics[2], 0, textBuffers[0].toString(), -unitStats[0][7] + (hasNameSet() == 0 ? 102 : 28),
                                                            -unitStats[0][8] + 46, 16777215, 0);
                                                }
                                            } else {
                                                drawStyledText(graphics[2], 0, textBuffers[0].toString().substring(0, textLength),
                                                        -unitStats[0][7] + (hasNameSet() == 0 ? 102 : 28), -unitStats[0][8] + 46, 16777215, 0);
                                            }
                                        }
                                        lastTarget = -1;
                                    }
                                    // Once the text is complete, the wrapped redraw runs only
                                    // every configBytes[4] + 1 frames. For example, configBytes[4]
                                    // = 2 redraws on every third frame. configBytes[4] must not be
                                    // -1, or the modulo divides by zero.
                                    if (textDone && frameCount % (configBytes[4] + 1) == 0) {
                                        Sprite buffer = graphics[19];
                                        Sprite2 source = images[bufferIndex];
                                        short left = offset[0];
                                        drawScaledSprite(buffer, source, scrollX + left, offset[1] + 212, 480, 108, 0, 0, 0, 20);
                                        drawBorder(graphics[19], 7, 0, 24, 480, 84);
                                        drawScaledSprite(graphics[2], images[19], 0, 24, 480, 84, 0, 0, 24, 20);
                                        drawScaledSprite(graphics[2], images[19], 0, 24, 480, 84, 0, 0, 24, 20);
                                        drawBorder(graphics[2], 7, 0, 24, 480, 84);
                                        if (codes[0] == 127) {
                                            drawWrappedText(graphics[2], 0,
                                                    wrapText(0, textBuffers[0].toString(), -unitStats[0][7] + (hasNameSet() == 0 ? 102 : 28),
                                                    -unitStats[0][8] + 46, 16777215, 0), -unitStats[0][7] + (hasNameSet() == 0 ? 102 : 28),
                                                    -unitStats[0][8] + 46, 16777215, 0);
                                        } else {
                                            drawWrappedText(graphics[2], 0,
                                                    wrapText(0, textBuffers[0].toString(), -unitStats[0][7] + (hasNameSet() == 0 ? 102 : 28),
                                                    -unitStats[0][8] + 46, 16777215, 0), -unitStats[0][7] + (hasNameSet() == 0 ? 102 : 28),
                                                    -unitStats[0][8] + 46, 16777215, 0);
                                        }
                                    }
                                } else if ((dirtyFlags & 1) != 0 && unitStats[0][1] == unitStats[0][6]) {
                                    if (images2[16] == null) {
                                        loadResource(7, 0, 16);
                                    }
                                    if (lineStates[chargeLevel] != 127) {
                                        drawBorder(graphics[2], 8, 0, 0, 170, 28);
                                    }
                                    drawBorder(graphics[2], 7, 0, 24, unitStats[0][9], unitStats[0][10] - 24);
                                    drawStyledText(graphics[2], 0, lines[chargeLevel].toString(), -unitStats[0][7] + (hasNameSet() == 0 ? 102 : 28),
                                            -unitStats[0][8] + 46, 16777215, 0);
                                    if (cursors[0][2] > 1) {
                                        // The page gauge is drawn only when there is more than one
                                        // page.
                                        drawGauge(graphics[2], 0, unitStats[0][9] - 8, 24, unitStats[0][10] - 24, cursors[0][2], 1, cursors[0][2] - chargeLevel);
                                    }
                                    if (lineStates[chargeLevel] != 127 && lineStates[chargeLevel] < 104) {
                                        lastTarget = -1;
                                        if (lineStates[chargeLevel] >= 18) {
                                            drawOutlinedText(graphics[2], itemNames[14][lineStates[chargeLevel]], 85, 12, 3, 16775304, 0, 0);
                                        } else {
                                            drawOutlinedText(graphics[2], itemNames[14][lineStates[chargeLevel]], 85, 12, 3, colorTable[lineStates[chargeLevel]], 0, 0);
                                        }
                                    }
                                    lastTarget = -1;
                                }
                                if (messageSlot == 7) {
                                    // The flashing border colour starts at 0x8F0000 and adds
                                    // frameCount / 2 % 8 steps of 0x100000. The red component
                                    // therefore cycles 0x8F, 0x9F, ... up to 0xFF, changing every
                                    // second frame.
                                    drawSprite(sprite, 9371648 + frameCount / 2 % 8 * 1048576);
                                    sprite.drawRect(offset[0] + 50, offset[1] + 183, 128, 38);
                                    sprite.drawRect(offset[0] + 49, offset[1] + 182, 130, 40);
                                }
                                switch (phase) {
                                    case 2:
                                    case 3:
                                        if (unitStats[0][1] == unitStats[0][6]) {
                                            short windowY;
                                            // dirty2 pins the window at y -24 instead of its
                                            // layout position.
                                            if (dirty2) {
                                                windowY = -24;
                                            } else {
                                                windowY = unitStats[0][8];
                                            }
                                            if (messageSlot == 0 && hasHint) {
                                                drawScaledImage(sprite, images2[22], offset[0] + 568 - (44 - scrollX), offset[1] + screenHeight, 40);
                                            }
                                            if (chargeLevel <= 0) {
                                                if (codes[0] != 127) {
                                                    if (dirty2) {
                                                        drawBorder(sprite, 8, offset[0] + scrollX + 156, offset[1] + 84, 170, 28);
                                                        drawScaledSprite(sprite, images[2], 0, 0, 170, 24, 0, offset[0] + scrollX + 156, offset[1] + 84, 20);
                                                    } else {
                                                        drawScaledSprite(sprite, images[2], 0, 0, 170, 24, 0, offset[0] + scrollX + 156,
                                                                offset[1] + unitStats[0][8], 20);
                                                    }
                                                }
                                                drawScaledSprite(sprite, images[2], 0, 24, 480, 84, 0, offset[0] + unitStats[0][7], offset[1] + windowY + 24, 20);
                                                if (phase == 3 && historySlot == 0 && !textDone) {
                                                    // The continue cursor bobs by 1 px every two frames.
                                                    // It appears only in phase 3 with history slot 0 and
                                                    // unfinished text.
                                                    drawScaledSprite(sprite, cursorImage, 50, 0, 20, 24, 0, offset[0] + unitStats[0][7] + unitStats[0][9] - 17 - 26,
                                                            offset[1] + frameCount / 2 % 2 + windowY + unitStats[0][10] - 18 - 16, 20);
                                                }
                                            } else {
                                                if (lineStates[chargeLevel] != 127) {
                                                    if (dirty2) {
                                                        drawBorder(sprite, 8, offset[0] + unitStats[0][7], offset[1] + unitStats[0][10] - 17, 128, 20);
                                                        drawScaledSprite(sprite, images[2], 0, 0, 170, 24, 0, offset[0] + scrollX + 156,
                                                                offset[1] + unitStats[0][10] - 24, 20);
                                                    } else {
                                                        drawScaledSprite(sprite, images[2], 0, 0, 170, 24, 0, offset[0] + scrollX + 156,
                                                                offset[1] + unitStats[0][8], 20);
                                                    }
                                                }
                                                drawScaledSprite(sprite, images[2], 0, 24, 480, 84, 0, offset[0] + unitStats[0][7], offset[1] + windowY + 24, 20);
                                                // The transformed arrow near the top shows while
                                                // chargeLevel < cursors[0][2]. The plain arrow near
                                                // the bottom shows while chargeLevel > 1.
                                                if (chargeLevel < cursors[0][2]) {
                                                    drawScaledSprite(sprite, images2[16], 104, 54, 12, 12, 2, offset[0] + unitStats[0][7] + unitStats[0][9] - 30,
                                                            offset[1] + frameCount / 2 % 2 + windowY + 22, 20);
                                                }
                                                if (chargeLevel > 1) {
                                                    drawScaledSprite(sprite, images2[16], 104, 54, 12, 12, 0, offset[0] + unitStats[0][7] + unitStats[0][9] - 30,
                                                            offset[1] + frameCount / 2 % 2 + windowY + unitStats[0][10] - 18, 20);
                                                }
                                                int pageY;
                                                if (dirty2) {
                                                    pageY = unitStats[0][10] - 24;
                                                } else {
                                                    pageY = 234;
                                                }
                                                drawBorder(sprite, 7, offset[0] + 184, offset[1] + pageY, 56, 17);
                                                // The page counter reads chargeLevel / total, with
                                                // the digits at x 428 and 454.
                                                drawNumber(sprite, offset[0] + 406 + 22, offset[1] + pageY + 5, chargeLevel, 0);
                                                drawScaledSprite(sprite, images2[17], 128, 0, 8, 12, 0, offset[0] + 406 + 25, offset[1] + pageY + 5, 20);
                                                drawNumber(sprite, offset[0] + 406 + 48, offset[1] + pageY + 5, cursors[0][2], 0);
                                            }
                                        }
                                        // break drawState leaves the whole state switch from
                                        // inside the nested switches.
                                        break drawState;
                                    default:
                                        break drawState;
                                }
                            default:
                                break;
                        }
                    }
                    break;
                case 3:
                    {
                        // The unit in actionTable2[actor][3], when it is 0 or more, replaces the
                        // actor as the unit whose name is shown.
                        int actor = activeIndex;
                        switch (stateBytes[1]) {
                            case 1:
                                {
                                    int unit;
                                    if (actionTable2[actor][3] >= 0) {
                                        unit = actionTable2[actor][3];
                                    } else {
                                        unit = actor;
                                    }
                                    drawTopBar(sprite, 2);
                                    // labels[0] must be filled before expandMessage, which builds
                                    // the line from it. Message 177 takes precedence when
                                    // battleFlags2 == 2, then 178 when bit 0x10 of [48] is set,
                                    // then 179.
                                    if (battleFlags2 == 2) {
                                        labels[0] = unitNames[unit];
                                        drawString(sprite, expandMessage(177), offset[0] + 0 + screenWidth / 2, offset[1] + 2 + 11, 3, 16777215, -1, 0);
                                        break drawState;
                                    }
                                    if ((unitStats3[unit][48] & 0x10) != 0) {
                                        labels[0] = unitNames[unit];
                                        drawString(sprite, expandMessage(178), offset[0] + 0 + screenWidth / 2, offset[1] + 2 + 11, 3, 16777215, -1, 0);
                                        break drawState;
                                    }
                                    labels[0] = unitNames[unit];
                                    drawString(sprite, expandMessage(179), offset[0] + 0 + screenWidth / 2, offset[1] + 2 + 11, 3, 16777215, -1, 0);
                                    break drawState;
                                }
                            case 2:
                                // The message shows only while actionCounter is below
                                // scaleDamage(40).
                                if (actionCounter < scaleDamage(40)) {
                                    drawScaledImage(sprite, images[5], offset[0] + 0, offset[1] + 2, 20);
                                    int unit = actionTable2[actor][3] >= 0 ? actionTable2[actor][3] : actor;
                                    labels[0] = unitNames[unit];
                                    drawString(sprite, expandMessage(180), offset[0] + 0 + screenWidth / 2, offset[1] + 2 + 11, 3, 16777215, -1, 0);
                                }
                                break drawState;
                            case 3:
                                switch (stateBytes[2]) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                        {
                                            int skill = actionTable2[actor][1];
                                            if (stateBytes[2] == 0) {
                                                drawTopBar(sprite, 2);
                                                if (actionTable2[actor][3] >= 0) {
                                                    int unit = actionTable2[actor][3];
                                                }
                                                drawString(sprite, itemNames[6][skill], offset[0] + 0 + screenWidth / 2, offset[1] + 2 + 11, 3, 16777215, -1, 0);
                                            }
                                            break drawState;
                                        }
                                    default:
                                        break drawState;
                                }
                            case 4:
                                if (stateBytes[2] == 0) {
                                    int itemId = actionTable2[actor][1];
                                    drawScaledImage(sprite, images[5], offset[0] + 0, offset[1] + 2, 20);
                                    if (actionTable2[actor][3] >= 0) {
                                        int unit = actionTable2[actor][3];
                                    }
                                    drawString(sprite, itemNames[0][itemId], offset[0] + 0 + screenWidth / 2, offset[1] + 2 + 11, 3, 16777215, -1, 0);
                                }
                                break drawState;
                            case 5:
                                // The message shows from counter 3 until scaleDamage(80) - 1.
                                if (2 < actionCounter && actionCounter < scaleDamage(80)) {
                                    drawScaledImage(sprite, images[5], offset[0] + 0, offset[1] + 2, 20);
                                    drawString(sprite, strings[182], offset[0] + 0 + screenWidth / 2, offset[1] + 2 + 11, 3, 16777215, -1, 0);
                                }
                                break drawState;
                            case 9:
                                if (2 < actionCounter && actionCounter < scaleDamage(80)) {
                                    drawScaledImage(sprite, images[5], offset[0] + 0, offset[1] + 2, 20);
                                    drawString(sprite, strings[181], offset[0] + 0 + screenWidth / 2, offset[1] + 2 + 11, 3, 16777215, -1, 0);
                                }
                                break drawState;
                            case 18:
                                if (actionCounter < scaleDamage(40)) {
                                    drawScaledImage(sprite, images[5], offset[0] + 0, offset[1] + 2, 20);
                                    int unit;
                                    if (actionTable2[actor][3] >= 0) {
                                        unit = actionTable2[actor][3];
                                    } else {
                                        unit = actor;
                                    }
                                    labels[0] = unitNames[unit];
                                    drawString(sprite, expandMessage(183), offset[0] + 0 + screenWidth / 2, offset[1] + 2 + 11, 3, 16777215, -1, 0);
                                    // An ally's pointer sits 8 px past a quarter of its width, or
                                    // 34 px in fastMode. An enemy's pointer sits 12 px left of its
                                    // left edge, but at the edge itself when that would be
                                    // negative.
                                    if (unit < partySize - 2) {
                                        if (!fastMode) {
                                            drawScaledSprite(sprite, images2[16], 138, 54, 16, 14, 1,
                                                    offset[0] + (unitStats3[unit][41] + unitStats3[unit][43] / 4 + 8 + animFrame / 2 % 4),
                                                    offset[1] + (unitStats3[unit][42] + unitStats3[unit][44] / 2) - 2, 20);
                                        } else {
                                            drawScaledSprite(sprite, images2[16], 138, 54, 16, 14, 1,
                                                    offset[0] + (unitStats3[unit][41] + unitStats3[unit][43] / 4 + 34 + animFrame / 2 % 4),
                                                    offset[1] + (unitStats3[unit][42] + unitStats3[unit][44] / 2) - 2, 20);
                                        }
                                    } else if (unitStats3[unit][41] - 12 < 0) {
                                        drawScaledSprite(sprite, images2[16], 138, 54, 16, 14, 0, offset[0] + (unitStats3[unit][41] + 0 + animFrame / 2 % 4),
                                                offset[1] + (unitStats3[unit][42] + unitStats3[unit][44] / 2) - 8, 20);
                                    } else {
                                        drawScaledSprite(sprite, images2[16], 138, 54, 16, 14, 0, offset[0] + (unitStats3[unit][41] - 12 + animFrame / 2 % 4),
                                                offset[1] + (unitStats3[unit][42] + unitStats3[unit][44] / 2) - 8, 20);
                                    }
                                }
                                break drawState;
                            case 19:
                                {
                                    int baseX = offset[0] + 8 + (scrollX - 27);
                                    int baseY = offset[1] + 230;
                                    short unit = cursors[2][0];
                                    // The three equipment slots sit around the unit. Slot 0 is at
                                    // the top centre, slot 1 is 18 px left and 34 px down, and
                                    // slot 2 is 20 px right and 21 px down.
                                    for (int slot = 0; slot < 3; slot++) {
                                        int left = unitStats3[unit][41];
                                        int x = unitStats3[unit][43] / 2 + left;
                                        int y = unitStats3[unit][42];
                                        switch (slot) {
                                            case 1:
                                                x -= 18;
                                                y += 34;
                                                break;
                                            case 2:
                                                x += 20;
                                                y += 21;
                                                break;
                                            default:
                                                break;
                                        }
                                        if (cursors[2][1] < 0) {
                                            // equipState is indexed unit * 3 + slot. A value of -1
                                            // or below is empty and 1 is highlighted. A negative
                                            // cursors[2][1] means no slot is selected.
                                            if (equipState[cursors[2][0] * 3 + slot] <= -1) {
                                                drawScaledSprite(sprite, images2[39], 142, 128, 28, 36, 0, offset[0] + x, offset[1] + y, 20);
                                            } else {
                                                drawScaledSprite(sprite, images2[39], 142, 92, 28, 36, 0, offset[0] + x, offset[1] + y, 20);
                                            }
                                        } else if (cursors[2][1] == slot) {
                                            if (equipState[cursors[2][0] * 3 + slot] == 1) {
                                                drawScaledSprite(sprite, images2[39], 98, 110, 44, 36, 0, x + offset[0] - 16, offset[1] + y, 20);
                                            } else {
                                                drawScaledSprite(sprite, images2[39], 142, 128, 28, 36, 0, offset[0] + x, offset[1] + y, 20);
                                            }
                                        } else if (equipState[cursors[2][0] * 3 + slot] <= -1) {
                                            drawScaledSprite(sprite, images2[39], 142, 128, 28, 36, 0, offset[0] + x, offset[1] + y, 20);
                                        } else {
                                            drawScaledSprite(sprite, images2[39], 142, 92, 28, 36, 0, offset[0] + x, offset[1] + y, 20);
                                        }
                                    }
                                    drawScaledSprite(sprite, images2[39], 0, 0, 104, 104, 0, offset[0] + 46, offset[1] + 86, 20);
                                    for (int slot = 0; slot < 3; slot++) {
                                        HudElement item = panels[6].getElement(slot);
                                        int x = item.getOffsetX();
                                        int y = item.getOffsetY();
                                        if (equipState[cursors[2][0] * 3 + slot] <= -1) {
                                            drawScaledSprite(sprite, images2[39], 0, 104, 46, 46, 0, x, y, 20);
                                        } else if (cursors[2][1] >= 0) {
                                            if (cursors[2][1] == slot) {
                                                if (equipState[cursors[2][0] * 3 + slot] == 1) {
                                                    drawScaledSprite(sprite, images2[39], 104, 46, 46, 46, 0, x, y, 20);
                                                } else {
                                                    drawScaledSprite(sprite, images2[39], 0, 104, 46, 46, 0, x, y, 20);
                                                }
                                            }
                                        } else {
                                            drawScaledSprite(sprite, images2[39], 104, 0, 46, 46, 0, x, y, 20);
                                        }
                                    }
                                    break drawState;
                                }
                            default:
                                break drawState;
                        }
                    }
                case 5:
                    if (!battleEnded) {
                        if (stateBytes[1] < 2) {
                            if (stateBytes[1] >= 1) {
                                drawScaledImage(sprite, images[5], offset[0] + 0, offset[1] + 2, 20);
                                drawString(sprite, strings[184], offset[0] + 0 + 16, offset[1] + 2 + 11, 6, 16777215, -1, 0);
                            }
                            break;
                        }
                        // The black cover is drawn only while effect slot 40 is idle.
                        if (effectParams[40][0] == -1) {
                            drawPiece(sprite, 0, 0, 0, screenWidth, screenHeight, 20);
                        }
                        break;
                    }
                    // After the battle ends, the screen goes black from stateBytes[1] 2 onward,
                    // once effect slot 40 is idle or adjustTimer reaches 30.
                    if (1 < stateBytes[1] && (effectParams[40][0] == -1 || adjustTimer >= 30)) {
                        drawPiece(sprite, 0, 0, 0, screenWidth, screenHeight, 20);
                    }
                    if (battleOver2) {
                        // The end arrow bobs over 0 to 2 px, one step every 4 frames.
                        drawScaledSprite(sprite, images2[16], 104, 54, 12, 12, 0, offset[0] + 508, offset[1] + 218 + animFrame / 4 % 3, 20);
                    }
                    break;
                default:
                    break;
            }
            drawEffects(sprite, 1, offset[0] + shakeX, offset[1] + shakeY);
            for (int i = 0; i < 20; i++) {
                drawPopupNumber(sprite, i);
            }
            // Countdown timer as minutes and seconds
            if (comboCount > 0 && (stateBytes[0] != 5 || stateBytes[1] < 2)) {
                int minutes = (comboCount - lastKey2) / 60;
                int seconds = (comboCount - lastKey2) % 60;
                drawScaledSprite(sprite, bgmPlayer, 0, 0, 72, 32, 0, offset[0] + scrollX, offset[1] + 40, 20);
                drawScaledSprite(sprite, images2[17], 136, 0, 6, 12, 0, offset[0] + scrollX + 33, offset[1] + 40 + 11, 20);
                int digitStyle;
                if (comboCount - lastKey2 < 60) {
                    digitStyle = 2;
                } else {
                    digitStyle = 0;
                }
                drawNumber(sprite, offset[0] + scrollX + 28, offset[1] + 40 + 11, minutes, digitStyle);
                drawNumber(sprite, offset[0] + scrollX + 63, offset[1] + 40 + 11, seconds, digitStyle);
                // Seconds below 10 get a leading zero 9 px to the left, so 5 shows as "05".
                if (seconds < 10) {
                    drawNumber(sprite, offset[0] + scrollX + 63 - 9, offset[1] + 40 + 11, 0, digitStyle);
                }
            }
            // Effect slots 40 to 49 draw above the HUD and timer. Slots 0 to 39 draw beneath the
            // status panels.
            for (int i = 40; i < 50; i++) {
                if (effectParams[i][0] != -1) {
                    playScreenEffect(sprite, effectParams[i]);
                }
            }
            if (abortFlag && cmdX > 0) {
                drawScaledImage(sprite, images[5], offset[0] + 0, offset[1] + 2, 20);
                drawString(sprite, strings[185], offset[0] + 0 + 16, offset[1] + 2 + 11, 6, 16777215, -1, 0);
            }
            // Letterbox borders outside the game area
            drawSprite(sprite, 0);
            // Letterbox bars are filled only on an axis whose offset is nonzero.
            if (offset[1] != 0) {
                drawScaledFill(sprite, 0, 0, marginLeft, offset[1]);
                drawScaledFill(sprite, 0, offset[1] + screenHeight, marginLeft, offset[1] + (marginRight & 1));
            }
            if (offset[0] != 0) {
                drawScaledFill(sprite, 0, 0, offset[0], marginRight);
                drawScaledFill(sprite, offset[0] + screenWidth, 0, offset[0] + (marginLeft & 1), marginRight);
            }
            // Every dirty bit is consumed each frame except 0x4000. When 0x4000 is set it survives
            // alone, and the other bits are dropped. The menu branches clear 0x4000 themselves.
            if ((dirtyFlags & 0x4000) != 0) {
                dirtyFlags = 16384;
            } else {
                dirtyFlags = 0;
            }
        }
    }
}
