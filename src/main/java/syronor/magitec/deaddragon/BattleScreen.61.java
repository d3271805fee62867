package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Font;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;
import android.graphics.Point;
import java.util.Random;

/**
 * Panel whose paint composes each frame in layers. state[0] picks the screen and state[1] its
 * sub-screen. gold in states 0 and 1, adjustTimer and effectArgs[2] are read as step counters that
 * decide what gets drawn.
 */
class BattleScreen extends BasePanel implements Runnable {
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
    boolean paused3;
    boolean dirty3;
    boolean isReady;
    SpriteLayer[] panels;
    int activePanel;
    Sprite2 cursorImage;
    SpriteLayer menuWindow;
    boolean needsRedraw;
    int offsetX2;
    int offsetY2;
    int pendingEvent;
    Sprite2 buttonImage2;
    int frameCount3;
    int frame;
    boolean dragging;
    boolean selected;
    boolean flagO;
    boolean flagP;
    int phase2;
    int retryCount;
    GamePad battleMenu;
    Sprite2 screenImage;
    Sprite backgroundImage;
    Point cursorPoint = new Point();
    Point touchPoint = new Point();
    boolean isLocked = false;
    boolean animating = false;
    boolean paused = false;
    boolean paused2 = false;
    byte tickFlag = 0;
    int frameCount = 0;
    /**
     * Starting at 0xFFF makes the first frame a full repaint.
     */
    short dirtyFlags = 0xFFF;
    long startTime = 0;
    long currentTime = 0;
    short lastKey2 = -1;
    Random random = new Random();
    short lastTarget = -1;
    Font[] fonts = new Font[0x4];
    String[] messages = new String[0x2];
    boolean isShakeActive = false;
    byte shakeX = 0;
    byte shakeY = 0;
    byte animPhase = 0;
    int[] layerOffsetY = new int[0x2];
    boolean[] slotFlags = new boolean[0x2];
    int[] slotCounts = new int[0x2];
    short marginLeft = 240;
    short marginRight = 240;
    short[] offset = new short[0x2];
    /**
     * images and graphics are used as pairs of slots: graphics[4] receives dialog contents, 15 and
     * 16 are the map buffers, and bufferIndex selects the back buffer.
     */
    Sprite2[] images = new Sprite2[0x14];
    Sprite[] graphics = new Sprite[0x14];
    byte bufferIndex = 0;
    /**
     * penIndex starts at 15, one of the two map buffers 15 and 16.
     */
    byte penIndex = 0xF;
    short[][] unitStats;;
    Sprite2[] images2;
    Sprite2[] effects;;
    byte[] state;;
    byte[] configBytes;;
    short[] shakeOffset;;
    short attackBonus;
    short atkPower;
    short cooldown3;
    short gold;
    short[][] cursors;;
    StringBuffer[] textBuffers;;
    byte[] codes;;
    byte messageSlot;
    byte[] lineStates;;
    byte chargeLevel;
    byte historySlot;
    boolean dirty2;
    byte phase;
    int[] effectArgs;;
    int battleState2;
    int adjustTimer;
    int dmgTotal;
    short[] stats;;
    byte equipSlot;
    byte accessorySlot;
    short cameraX;
    short cameraY;
    short[][] objects;;
    short[][] encounterTable;
    int[][] unitStats2;;
    int[] skillLevels;;
    byte[][] actionQueue;;
    boolean isBattle;
    String[][] itemNames;
    int gold2;
    int[] hitTimers;;
    int[] damageValues;;
    int[][] charStats;;
    boolean bossDefeated;
    boolean freshStart;
    String errorMessage;
    boolean textDone;
    byte actingEvent;
    int amount;
    short[] cursorLeft;
    short[] cursorTop;
    short[][] layoutOffsets;
    boolean hasHint;
    int[] alphaLevels;;
    String[] unitNames2;;
    String[] exTexts3;;
    String[][] exTextGrid;;
    String[] strings;;
    String[] labels;;
    boolean finished3;
    int confirmTimer;
    int lowCounter;
    String[] lineTexts;;
    Thread thread;

    /**
     * Composes one frame in four steps. The scene goes into the back buffer graphics[bufferIndex].
     * That buffer is copied into backgroundImage with the shake offset. Foreground, transitions,
     * banners and menus are drawn on top. The result is copied to target at scale percent. In
     * dirtyFlags, all twelve low bits (0xFFF) mean a full back-buffer repaint, and the single bits
     * 0x1, 0x2, 0x4 and 0x8 each refresh one region. A normal frame clears the flags at the end.
     */
    @Override
    public void paint(Sprite target) {
        // While selected is set, target is only cleared to black. dirtyFlags and isLocked are left
        // as they are, so a pending full repaint is still done on the first frame after selected
        // clears.
        if (this.selected) {
            // skip drawing
            target.setColor(0);
            target.fillRect(0, 0, getWidth(), getHeight());
        } else {
            this.isLocked = true;
            this.lastTarget = -1;
            // An animating frame widens dirtyFlags to 0x3FFF. That contains every 0xFFF bit, so
            // each region check below sees a full repaint. Both timestamps restart from the same
            // instant.
            if (this.animating) {
                this.dirtyFlags = 0x3FFF;
                this.startTime = this.currentTime = System.currentTimeMillis();
            }
            // From the first exception thrown inside this block, the rest of the composition is
            // dropped for this frame. The margin fill, battle and menu overlays and the copy to
            // target after the catch still run.
            try {

                // These early branches replace the whole back-buffer and foreground composition.
                // paused2 is checked before paused. paused is cleared on its first frame, so it
                // blanks exactly one frame.
                if (this.paused2) {
                    drawSprite(this.backgroundImage, 0);
                    drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1], this.screenWidth, this.screenHeight);
                } else if (this.paused) {
                    this.paused = false;
                    drawSprite(this.graphics[this.bufferIndex], 0);
                    drawScaledFill(this.graphics[this.bufferIndex], 0, 0, this.screenWidth, this.screenHeight);
                    if ((this.dirtyFlags & 0xFFF) == 0xFFF) {
                        this.drawTileLayers();
                    }
                } else if (this.state[0] == 5) {
                    setCursorPos(this.offset[0], this.offset[1]);
                    this.drawScreen3(this.backgroundImage);
                } else if (this.effectArgs[0] == 17 && this.state[0] != 6) {
                    this.drawSprite(this.backgroundImage, this.effectArgs[1]);
                    this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1], this.screenWidth, this.screenHeight);
                    if (this.state[1] == 0) {
                        this.drawTileLayers();
                        this.drawViewport();
                    }
                } else {
                    if ((this.dirtyFlags & 0xFFF) == 0xFFF) {
                    }

                    // draw into the current back buffer
                    fullDraw: switch (this.state[0]) {
                    case 0:
                        this.drawSprite(this.graphics[this.bufferIndex], 0);
                        drawScaledFill(this.graphics[this.bufferIndex], 0, 0, this.screenWidth, this.screenHeight);
                        // At gold 10 or below a bar is drawn inside three nested frames: 208x12,
                        // 204x10 and 200x8, each inset 2 px per side horizontally and 1 px
                        // vertically. The red fill is gold * 20 px, so gold 10 fills the 200 px
                        // inner bar exactly and gold 4 fills 80 px. At exactly 100 a text page is
                        // drawn instead. Any other value shows only the black fill.
                        if (this.gold <= 10) {
                            this.drawSprite(this.graphics[this.bufferIndex], 0xFFFFFF);
                            drawScaledFill(this.graphics[this.bufferIndex], this.scrollX + 0x88, 178, 208, 12);
                            this.drawSprite(this.graphics[this.bufferIndex], 10526880);
                            drawScaledFill(this.graphics[this.bufferIndex], this.scrollX + 0x8A, 179, 204, 10);
                            this.drawSprite(this.graphics[this.bufferIndex], 8421504);
                            drawScaledFill(this.graphics[this.bufferIndex], this.scrollX + 0x8C, 180, 200, 8);
                            this.drawSprite(this.graphics[this.bufferIndex], 0xFF0000);
                            drawScaledFill(this.graphics[this.bufferIndex], this.scrollX + 0x8C, 180, this.gold * 20, 8);
                            drawString(this.graphics[this.bufferIndex], this.strings[213], this.screenWidth / 2, this.screenHeight / 2, 3, 16777215, -1, 0);
                            this.labels[0] = this.gold + "";
                            drawString(this.graphics[this.bufferIndex], expandMessage(214), this.screenWidth - 6, this.screenHeight - 16, 10, 16777215, -1, 0);
                        } else if (this.gold == 100) {
                            drawString(this.graphics[this.bufferIndex], this.errorMessage, this.screenWidth / 2, 80, 3, 0xFFFFFF, -1, 1);
                            drawString(this.graphics[this.bufferIndex], this.strings[215], this.screenWidth / 2, 128, 3, 0xFFFFFF, -1, 1);
                            drawString(this.graphics[this.bufferIndex], this.strings[216], this.screenWidth / 2, 152, 3, 0xFFFFFF, -1, 1);
                            drawString(this.graphics[this.bufferIndex], this.strings[217], this.screenWidth / 2, 176, 3, 0xFFFFFF, -1, 1);
                            drawString(this.graphics[this.bufferIndex], this.strings[218], this.screenWidth / 2, 200, 3, 0xFFFFFF, -1, 1);
                        }
                        break;
                    case 1:
                        if ((this.dirtyFlags & 0xFFF) == 0xFFF) {
                            // Below 30, images2[14] is centred on a white screen using a 320x132
                            // box (half sizes 160 and 66). From 30 on, the HUD is drawn.
                            if (this.gold < 30) {
                                this.drawSprite(this.graphics[this.bufferIndex], 0xFFFFFF);
                                drawScaledFill(this.graphics[this.bufferIndex], 0, 0, this.screenWidth, this.screenHeight);
                                drawScaledImage(this.graphics[this.bufferIndex], this.images2[14], this.screenWidth / 2 - 160, this.screenHeight / 2 - 66, 20);
                            } else {
                                this.drawHud(this.graphics[this.bufferIndex]);
                            }
                        }
                        break;
                    case 2:
                        if ((this.dirtyFlags & 0xFFF) == 0xFFF) {
                            this.drawSprite(this.graphics[this.bufferIndex], this.effectArgs[1]);
                            drawScaledFill(this.graphics[this.bufferIndex], 0, 0, this.screenWidth, this.screenHeight);
                        }
                        // Every sub-case ends in break fullDraw, so state 2 never runs into the
                        // case 3 code below it.
                        switch (this.state[1]) {
                        case -1: {
                            if ((this.dirtyFlags & 0xFFF) == 0xFFF) {
                                this.drawHud(this.graphics[this.bufferIndex]);
                            }
                            if ((this.dirtyFlags & 0x1) != 0) {
                                // Labels start 14 px below y and step 32 px. y moves from 140 to
                                // 172 when charStats[3][0] is positive and button 0 is shown,
                                // which puts the labels at 186, 218, 250 and 282.
                                int y = 140;
                                if (this.charStats[0x3][0] > 0) {
                                    this.panels[this.activePanel].getElement(0).draw(this.graphics[this.bufferIndex]);
                                    drawString(this.graphics[this.bufferIndex], this.strings[219], this.screenWidth / 2, 154, 3, 16777215, 0, 0);
                                    y = 172;
                                }
                                this.panels[this.activePanel].getElement(0x1).draw(this.graphics[this.bufferIndex]);
                                this.panels[this.activePanel].getElement(0x2).draw(this.graphics[this.bufferIndex]);
                                this.panels[this.activePanel].getElement(0x3).draw(this.graphics[this.bufferIndex]);
                                this.panels[this.activePanel].getElement(4).draw(this.graphics[this.bufferIndex]);
                                String message = this.strings[220];
                                int drawX = this.screenWidth / 2;
                                int drawY = y + 14;
                                drawString(this.graphics[this.bufferIndex], message, drawX, drawY, 3, 16777215, 0, 0);
                                drawString(this.graphics[this.bufferIndex], this.strings[221], this.screenWidth / 2, y + 32 + 14, 3, 16777215, 0, 0);
                                drawString(this.graphics[this.bufferIndex], this.strings[222], this.screenWidth / 2, y + 64 + 14, 3, 16777215, 0, 0);
                                drawString(this.graphics[this.bufferIndex], this.strings[223], this.screenWidth / 2, y + 96 + 14, 3, 16777215, 0, 0);
                            }

                            break fullDraw;
                        }
                        case 0x1: {
                            if ((this.dirtyFlags & 0xFFF) == 0xFFF) {
                                this.drawTiles(this.graphics[this.bufferIndex]);
                            }
                            if ((this.dirtyFlags & 0x1) != 0) {
                                drawBackground(this.graphics[this.bufferIndex]);
                                drawString(this.graphics[this.bufferIndex], this.strings[133], this.screenWidth / 2, 13, 3, 16777215, 0, 0);
                                drawMenuPanel(this.graphics[this.bufferIndex], 13, 0, 25);
                            }
                            if ((this.dirtyFlags & 0x2) != 0) {
                                drawPartyPanels(this.graphics[this.bufferIndex], this.cursors[0x2][0], false);
                            }
                            // The confirm box and its two buttons appear only while state[2] is 1
                            // or 2.
                            if ((this.dirtyFlags & 0x4) != 0 && (this.state[0x2] == 1 || this.state[0x2] == 2)) {
                                drawBorder(this.graphics[this.bufferIndex], 2, this.screenWidth / 2 - 136, 134, 272, 98);
                                drawString(this.graphics[this.bufferIndex], this.strings[134], this.screenWidth / 2 - 136 + 136, 152, 0x11, 16777215, -1, 0);
                            }
                            if ((this.dirtyFlags & 0x8) != 0 && (this.state[0x2] == 1 || this.state[0x2] == 2)) {
                                this.panels[this.activePanel].getElement(0).draw(this.graphics[this.bufferIndex]);
                                this.panels[this.activePanel].getElement(0x1).draw(this.graphics[this.bufferIndex]);
                                drawString(this.graphics[this.bufferIndex], this.strings[19], this.panels[this.activePanel].getElement(0).getOffsetX() + this.panels[this.activePanel].getElement(0).getWidth() / 2, this.panels[this.activePanel].getElement(0).getOffsetY() + this.panels[this.activePanel].getElement(0).getHeight() / 2, 3, 16777215, -1, 0);
                                drawString(this.graphics[this.bufferIndex], this.strings[20], this.panels[this.activePanel].getElement(0x1).getOffsetX() + this.panels[this.activePanel].getElement(0x1).getWidth() / 2, this.panels[this.activePanel].getElement(0x1).getOffsetY() + this.panels[this.activePanel].getElement(0x1).getHeight() / 2, 3, 16777215, -1, 0);
                            }

                            break fullDraw;
                        }
                        case 0x2: {
                            if ((this.dirtyFlags & 0x2) != 0) {
                                this.drawTiles(this.graphics[this.bufferIndex]);
                            }

                            this.drawScreen2(this.graphics[this.bufferIndex]);
                            break fullDraw;
                        }
                        default:
                            break fullDraw;
                        }
                    case 3:
                        if (this.state[1] == 0) {
                            if ((this.dirtyFlags & 0xFFF) == 0xFFF) {
                                if (this.freshStart) {
                                    this.drawSprite(this.graphics[this.bufferIndex], this.effectArgs[1]);
                                    drawScaledFill(this.graphics[this.bufferIndex], this.offset[0], this.offset[1], this.screenWidth, this.screenHeight);
                                } else {
                                    this.drawSprite(this.graphics[this.bufferIndex], 0);
                                    drawScaledFill(this.graphics[this.bufferIndex], 0, 0, this.screenWidth, this.screenHeight);
                                }
                            }
                        }
                        break;
                    case 4:
                        this.drawScreen(this.backgroundImage);
                        break;
                    case 6:
                        if ((this.dirtyFlags & 0xFFF) == 0xFFF) {
                            this.drawTiles(this.graphics[this.bufferIndex]);

                            drawBorder(this.graphics[this.bufferIndex], 0, this.scrollX + 72, 0, 76, 30);
                            drawOutlinedText(this.graphics[this.bufferIndex], this.strings[237], this.scrollX + 72 + 38, 15, 3, 16762112, 8343296, 0);

                            drawBorder(this.graphics[this.bufferIndex], 0, this.scrollX + 148, 0, 332, 30);
                            drawOutlinedText(this.graphics[this.bufferIndex], this.strings[125], this.scrollX + 148 + 32, 15, 3, 16762112, 8343296, 0);

                            for (int i = 0; i < 0x5; i++) {
                                // one row every 58 pixels
                                int y = i * 58;
                                // A row is drawn in full only when column 20 is nonzero. Otherwise
                                // an empty style-1 border fills the slot.
                                if (this.unitStats2[i][20] != 0) {
                                    drawBorder(this.graphics[this.bufferIndex], 0, 0 + (this.scrollX + 72), y + 30, 408, 58);
                                    drawScaledSprite(this.graphics[this.bufferIndex], this.effects[this.unitStats2[i][19]], 0, 27, 107, 50, 0, this.scrollX + 72 + 0 + 7, y + 30 + 4, 20);
                                    drawScaledSprite(this.graphics[this.bufferIndex], this.buttonImage2, 0, 0, 82, 20, 0, 213, y + 32, 20);

                                    drawOutlinedText(this.graphics[this.bufferIndex], this.unitNames2[i], 226, y + 36, 20, 16777215, 0, 0);
                                    drawNumber(this.graphics[this.bufferIndex], 341, y + 38, this.unitStats2[i][0x0], 0);
                                    drawScaledSprite(this.graphics[this.bufferIndex], this.images2[25], 0, 0, 82, 8, 0, 220, i * 58 + 60, 20);

                                    // Each bar is 82 px scaled by current over maximum. The first
                                    // uses column 0x1D over column 2, the second column 0x1E over
                                    // column 3, so 45 of 90 gives 41 px. Both maximums must be
                                    // nonzero for a shown row, because a zero divisor throws and
                                    // ends the frame's composition.
                                    drawScaledSprite(this.graphics[this.bufferIndex], this.images2[25], 0, 16, this.unitStats2[i][0x1D] * 82 / this.unitStats2[i][0x2], 8, 0, 222, i * 58 + 57, 20);

                                    drawScaledSprite(this.graphics[this.bufferIndex], this.images2[25], 0, 8, 82, 8, 0, 222, i * 58 + 76, 20);
                                    drawScaledSprite(this.graphics[this.bufferIndex], this.images2[25], 0, 26, this.unitStats2[i][0x1E] * 82 / this.unitStats2[i][0x3], 8, 0, 222, i * 58 + 73, 20);

                                    drawNumber(this.graphics[this.bufferIndex], 262, i * 58 + 53, this.unitStats2[i][0x1D], 0);
                                    drawNumber(this.graphics[this.bufferIndex], 294, i * 58 + 53, this.unitStats2[i][0x2], 0);

                                    drawNumber(this.graphics[this.bufferIndex], 262, i * 58 + 68, this.unitStats2[i][0x1E], 0);
                                    drawNumber(this.graphics[this.bufferIndex], 294, i * 58 + 68, this.unitStats2[i][0x3], 0);

                                    drawScaledSprite(this.graphics[this.bufferIndex], this.images2[23], 0x42, 50, 8, 14, 0, 270, i * 58 + 53, 20);

                                    drawScaledSprite(this.graphics[this.bufferIndex], this.images2[23], 0x42, 50, 8, 14, 0, 270, i * 58 + 68, 20);

                                    drawScaledSprite(this.graphics[this.bufferIndex], this.images2[33], 0, 0, 18, 14, 0, 311, i * 58 + 38, 20);
                                    drawScaledSprite(this.graphics[this.bufferIndex], this.images2[33], 52, 14, 40, 14, 0, 311, i * 58 + 53, 20);
                                    drawScaledSprite(this.graphics[this.bufferIndex], this.images2[33], 0, 30, 28, 12, 0, 311, i * 58 + 70, 20);

                                    drawScaledSprite(this.graphics[this.bufferIndex], this.images2[23], 0x1E, 50, 18, 10, 0, 222, y + 52, 20);
                                    drawScaledSprite(this.graphics[this.bufferIndex], this.images2[23], 0x30, 50, 18, 10, 0, 222, y + 52 + 15, 20);

                                    drawScaledSprite(this.graphics[this.bufferIndex], this.images2[33], 0x4A, 30, 20, 12, 0, 450, i * 58 + 40, 20);
                                    // skillLevels holds 13 entries per unit, and the row shows the
                                    // last one. Unit 2 reads index 38.
                                    drawNumber(this.graphics[this.bufferIndex], 436, i * 58 + 40, this.skillLevels[i * 0xD + 0xC], 0);
                                    if (this.unitStats2[i][0x0] != 0) {
                                        int damage = this.damageValues[this.unitStats2[i][0x0] - 1];
                                    }
                                } else {
                                    drawBorder(this.graphics[this.bufferIndex], 1, 0 + (this.scrollX + 72), y + 30, 408, 58);
                                }
                            }
                        }
                        if (this.state[1] < 4 || (this.dirtyFlags & 0xFFF) == 0xFFF && this.state[1] == 4) {
                            for (int i = 0; i < 0x5; i++) {
                                if (this.unitStats2[i][20] != 0) {
                                    int x = this.scrollX + 72;
                                    int y = i * 58 + 30;

                                    if (this.unitStats2[i][0x0] != 0) {
                                        int damage = this.damageValues[this.unitStats2[i][0x0] - 1];
                                    }

                                }
                            }

                        }
                        if ((this.dirtyFlags & 0xFFF) == 0xFFF && this.state[1] == 4) {
                            // The list window is 212 px tall. Starting it at 12 instead of 54 when
                            // an event is pending ends it at 224, exactly where the 96 px event
                            // box below begins.
                            int y = 54;
                            if (this.pendingEvent >= 0) {
                                y = 12;
                            }
                            drawBorder(this.graphics[this.bufferIndex], 0, this.scrollX + 112, y, 256, 212);
                            drawBorder(this.graphics[this.bufferIndex], 0, this.scrollX + 112, y, 256, 212);
                            // The heading needs a filled first slot. With an empty first slot and
                            // battleState2 at 5 or more, strings[239] is shown in its place. With
                            // a filled first slot, strings[239] is added after the entries
                            // instead.
                            if (this.cursorLeft[0] >= 0) {
                                drawOutlinedText(this.graphics[this.bufferIndex], this.strings[238], this.scrollX + 112 + 16, y + 16, 6, 16762112, 8343296, 0);
                            } else if (this.battleState2 >= 5) {
                                drawOutlinedText(this.graphics[this.bufferIndex], this.strings[239], this.scrollX + 112 + 16, y + 32, 6, 16777215, 0, 0);
                            }
                            // n grows by 20 only for slots whose cursorLeft is not negative, so
                            // gaps among the twelve slots close up. cursorLeft and cursorTop must
                            // hold at least 12 entries.
                            int n = 0;
                            for (int i = 0; i < 0xC; i++) {
                                if (this.cursorLeft[i] >= 0) {
                                    drawString(this.graphics[this.bufferIndex], this.itemNames[0][this.cursorLeft[i]], this.scrollX + 112 + 20, y + 40 + n, 6, 16777215, -1, 0);
                                    drawNumber(this.graphics[this.bufferIndex], this.scrollX + 112 + 236, y + 36 + n, this.cursorTop[i], 0);
                                    n += 20;
                                }
                            }
                            if (this.cursorLeft[0] >= 0) {
                                if (this.battleState2 >= 5) {
                                    drawOutlinedText(this.graphics[this.bufferIndex], this.strings[239], this.scrollX + 112 + 20, y + 40 + n, 6, 16777215, 0, 0);
                                }
                            }
                        }

                        if ((this.dirtyFlags & 0x1) != 0 && (this.state[1] == 4 || this.state[1] == 5)) {
                            if (this.pendingEvent >= 0) {
                                drawBorder(this.graphics[this.bufferIndex], 0, this.scrollX + 60, 224, 360, 96);
                                drawOutlinedText(this.graphics[this.bufferIndex], this.strings[240], this.scrollX + 60 + 180, 236, 3, 16762112, 8343296, 0);
                                drawText(this.graphics[this.bufferIndex], this.itemNames[17][this.pendingEvent], this.scrollX + 60 + 16, 252, 312, 16777215, 0);
                            }
                        }

                        break;
                    case 7:
                    case 8:
                        // Dialog contents go into graphics[4]. They are repainted only when bit
                        // 0x1 is set and column 1 equals column 6 of row 0. The foreground pass
                        // draws images[4] at columns 7 and 8 of that row on every frame. Columns 9
                        // and 10 give the window size.
                        if ((this.dirtyFlags & 0x1) != 0 && this.unitStats[0][0x1] == this.unitStats[0][0x6]) {
                            this.drawHud(this.graphics[this.bufferIndex]);
                            drawBorder(this.graphics[0x4], 2, 0, 0, this.unitStats[0][0x9], this.unitStats[0][0xA]);
                            if (this.state[0] == 7) {
                                drawString(this.graphics[0x4], this.strings[241], this.unitStats[0][0x9] / 2, 30, 3, 16777215, -1, 0);
                                drawString(this.graphics[0x4], this.strings[242], this.unitStats[0][0x9] / 2, 62, 3, 16777215, -1, 0);
                                this.panels[this.activePanel].getElement(0x0).draw(this.graphics[0x4]);
                                this.panels[this.activePanel].getElement(0x1).draw(this.graphics[0x4]);
                                drawString(this.graphics[0x4], this.strings[19], this.unitStats[0][0x9] / 2 - 48, 120, 3, 16777215, -1, 0);
                                drawString(this.graphics[0x4], this.strings[20], this.unitStats[0][0x9] / 2 + 48, 120, 3, 16777215, -1, 0);
                            } else {
                                drawString(this.graphics[0x4], this.strings[243], 32, 24, 6, 16777215, -1, 0);
                                drawString(this.graphics[0x4], this.strings[244], 32, 52, 6, 16777215, -1, 0);
                            }
                        }
                        break;
                    case 9:
                        if ((this.dirtyFlags & 0xFFF) == 0xFFF) {
                            this.drawSprite(this.graphics[this.bufferIndex], this.effectArgs[1]);
                            this.graphics[this.bufferIndex].fillRect(this.offset[0], this.offset[1], this.screenWidth, this.screenHeight);
                        }
                        break;
                    case 0xB: {
                        if ((this.dirtyFlags & 0xFFF) == 0xFFF) {
                            this.drawTiles(this.graphics[this.bufferIndex]);
                        }
                        if ((this.dirtyFlags & 0x1) != 0 && this.unitStats[0][0x1] == this.unitStats[0][0x6]) {
                            drawBorder(this.graphics[0x4], 2, 0, 0, this.unitStats[0][0x9], this.unitStats[0][0xA]);
                            switch (this.state[1]) {
                            case 0x0:
                                if (this.state[0x3] == 0x0) {
                                    drawString(this.graphics[0x4], this.strings[224], 12, 14, 6, 16777215, -1, 0);
                                    drawString(this.graphics[0x4], this.strings[225], 12, 35, 6, 16777215, -1, 0);
                                    drawString(this.graphics[0x4], this.strings[226], 12, 56, 6, 16777215, -1, 0);
                                    drawString(this.graphics[0x4], this.strings[227], 12, 77, 6, 16777215, -1, 0);
                                } else if (this.state[0x3] == 0x1) {
                                    drawString(this.graphics[0x4], this.strings[228], 12, 14, 6, 16777215, -1, 0);
                                    drawString(this.graphics[0x4], this.strings[229], 12, 35, 6, 16777215, -1, 0);
                                    drawString(this.graphics[0x4], this.strings[230], 12, 57, 6, 16777215, -1, 0);
                                }
                                break;
                            case 0x3:
                                drawString(this.graphics[0x4], this.strings[231], this.unitStats[0][0x9] / 2, 14, 3, 16777215, -1, 0);
                                drawString(this.graphics[0x4], this.strings[232], this.unitStats[0x0][0x9] / 2, 35, 3, 16777215, -1, 0);
                                break;
                            case 0x4:
                                drawString(this.graphics[0x4], this.strings[233], this.unitStats[0x0][0x9] / 2, this.unitStats[0][0xA] / 2, 0x3, 16777215, -1, 0);
                                break;
                            case 0x5:
                                drawString(this.graphics[0x4], this.strings[234], this.unitStats[0][0x9] / 2, 14, 3, 16777215, -1, 0);
                                drawString(this.graphics[0x4], this.strings[235], this.unitStats[0][0x9] / 2, 35, 3, 16777215, -1, 0);
                                break;
                            default:
                                break;
                            }
                        }
                        if ((this.dirtyFlags & 0x2) != 0) {
                            drawBorder(this.graphics[this.bufferIndex], 0, this.scrollX + 72, 0, 408, 32);
                            drawOutlinedText(this.graphics[this.bufferIndex], this.strings[236], this.scrollX + 72 + 204, 16, 3, 16777215, 0, 0);
                            drawPartyPanels(this.graphics[this.bufferIndex], this.cursors[0][0], true);
                        }
                        if ((this.dirtyFlags & 4) != 0 && (this.state[1] == 0x3 || this.state[1] == 0x5)) {
                            this.panels[this.activePanel].getElement(0).draw(this.graphics[0x4]);
                            this.panels[this.activePanel].getElement(0x1).draw(this.graphics[0x4]);

                            HudElement element = this.panels[this.activePanel].getElement(0);
                            drawString(this.graphics[0x4], this.strings[19], element.getOffsetX() + element.getWidth() / 2, element.getOffsetY() + element.getHeight() / 2, 0x3, 0xFFFFFF, -1, 0);

                            element = this.panels[this.activePanel].getElement(0x1);
                            drawString(this.graphics[0x4], this.strings[20], element.getOffsetX() + element.getWidth() / 2, element.getOffsetY() + element.getHeight() / 2, 0x3, 0xFFFFFF, -1, 0);
                        }
                        break;
                    }
                    case 17:
                        if ((this.dirtyFlags & 0x1) != 0 && this.unitStats[0][0x1] == this.unitStats[0][0x6]) {
                            drawBorder(this.graphics[0x4], 2, 0, 0, this.unitStats[0][0x9], this.unitStats[0][0xA]);
                            drawString(this.graphics[0x4], this.strings[245], this.unitStats[0][0x9] / 2, 24, 3, 16777215, -1, 0);
                            drawString(this.graphics[0x4], this.strings[246], this.unitStats[0][0x9] / 2, 50, 3, 16777215, -1, 0);
                            drawString(this.graphics[0x4], this.strings[247], this.unitStats[0][0x9] / 2, 76, 3, 16777215, -1, 0);
                            this.panels[this.activePanel].getElement(0).draw(this.graphics[0x4]);
                            this.panels[this.activePanel].getElement(1).draw(this.graphics[0x4]);
                            drawString(this.graphics[0x4], this.strings[19], this.unitStats[0][0x9] / 2 - 48, 120, 3, 16777215, -1, 0);
                            drawString(this.graphics[0x4], this.strings[20], this.unitStats[0][0x9] / 2 + 48, 120, 3, 16777215, -1, 0);
                        }
                        break;
                    case 18:
                        if ((this.dirtyFlags & 0xFFF) == 0xFFF) {
                            this.drawSprite(this.graphics[this.bufferIndex], 0);
                            drawScaledFill(this.graphics[this.bufferIndex], 0, 0, this.screenWidth, this.screenHeight);
                            // The measured width is rescaled by 100 / scale: a width of 214 at
                            // scale 200 gives (214 - 14) * 100 / 200 = 100. Every line is
                            // left-aligned at (screenWidth - width) / 2, which centres a block as
                            // wide as strings[250]. scale must not be zero.
                            int width = (this.fonts[0].stringWidth(this.strings[250]) - 14) * 100 / this.scale;
                            // When hasNameSet() is nonzero, strings[266] and strings[267] are
                            // inserted and the title moves up 24 px so that seven lines fit.
                            if (this.hasNameSet() == 0) {
                                drawString(this.graphics[this.bufferIndex], this.strings[248], this.screenWidth / 2, 80, 3, 16777215, -1, 1);
                                drawString(this.graphics[this.bufferIndex], this.strings[249], (this.screenWidth - width) / 2, 128, 6, 16777215, -1, 1);
                                drawString(this.graphics[this.bufferIndex], this.strings[250], (this.screenWidth - width) / 2, 152, 6, 16777215, -1, 1);
                                drawString(this.graphics[this.bufferIndex], this.strings[251], (this.screenWidth - width) / 2, 200, 6, 16777215, -1, 1);
                                drawString(this.graphics[this.bufferIndex], this.strings[252], (this.screenWidth - width) / 2, 224, 6, 16777215, -1, 1);
                            } else {
                                drawString(this.graphics[this.bufferIndex], this.strings[248], this.screenWidth / 2, 56, 3, 16777215, -1, 1);
                                drawString(this.graphics[this.bufferIndex], this.strings[249], (this.screenWidth - width) / 2, 104, 6, 16777215, -1, 1);
                                drawString(this.graphics[this.bufferIndex], this.strings[266], (this.screenWidth - width) / 2, 128, 6, 16777215, -1, 1);
                                drawString(this.graphics[this.bufferIndex], this.strings[250], (this.screenWidth - width) / 2, 152, 6, 16777215, -1, 1);
                                drawString(this.graphics[this.bufferIndex], this.strings[267], (this.screenWidth - width) / 2, 176, 6, 16777215, -1, 1);
                                drawString(this.graphics[this.bufferIndex], this.strings[251], (this.screenWidth - width) / 2, 200, 6, 16777215, -1, 1);
                                drawString(this.graphics[this.bufferIndex], this.strings[252], (this.screenWidth - width) / 2, 224, 6, 16777215, -1, 1);
                            }
                        }
                        break;
                    default:
                        break;
                    }
                    // shake
                    if (this.isShakeActive) {
                        // Shake size follows the scale percentage: animPhase 6 at scale 150 allows
                        // up to 9 px each way. Masking with 0xFE clears bit 0, so both offsets are
                        // even and odd values round down. For example 7 becomes 6, and -9 becomes
                        // -10 once stored back into the byte.
                        int n = this.animPhase * this.scale / 100;
                        this.shakeX = (byte) randomInRange(-n, n);
                        this.shakeY = (byte) randomInRange(-n, n);
                        this.shakeX &= 0xFE;
                        this.shakeY &= 0xFE;
                    } else {
                        this.shakeX = 0x0;
                        this.shakeY = 0x0;
                    }
                    // One-shot step. It passes 2 to queuePendingSound and (1, 0x19, 1) to
                    // setParam, blanks backgroundImage, and applies a fixed shake of 2% of scale.
                    // It then drains column 0x1D of every shown unit and clears isBattle, so all
                    // of this happens on a single frame.
                    if (this.isBattle) {
                        this.queuePendingSound(0x2);
                        this.setParam(0x1, 0x19, 0x1);
                        this.drawSprite(this.backgroundImage, 0);
                        this.drawScaledFill(this.backgroundImage, 0, 0, this.screenWidth, this.screenHeight);
                        int n = this.scale * 2 / 100;
                        this.shakeX = (byte) randomInRange(-n, n);
                        this.shakeY = (byte) randomInRange(-n, n);
                        this.shakeX &= 0xFE;
                        this.shakeY &= 0xFE;
                        for (int i = 0; i < 0x5; i++) {
                            if (this.unitStats2[i][0x14] != 0) {
                                // The drain is 2% of getSkillCost(i), never less than 1. A cost of
                                // 250 drains 5, and a cost of 40 drains 1. A positive value is
                                // never taken below 1, and a value at or below zero is pinned to
                                // 0.
                                n = this.getSkillCost(i) * 2 / 100;
                                if (n < 1) {
                                    n = 1;
                                }
                                if (this.unitStats2[i][0x1D] <= 0) {
                                    this.unitStats2[i][0x1D] = 0;
                                } else {
                                    this.unitStats2[i][0x1D] -= n;
                                    if (this.unitStats2[i][0x1D] < 1) {
                                        this.unitStats2[i][0x1D] = 1;
                                    }
                                }
                            }
                        }
                        this.isBattle = false;
                    }
                    // copy the back buffer, shifted by the shake offset
                    this.backgroundImage.drawRegion(this.images[this.bufferIndex], 0, 0, this.screenWidth * this.scale / 100, this.screenHeight * this.scale / 100, this.alphaLevels[0], this.offset[0] + this.shakeX, this.offset[1] + this.shakeY, 20);
                    this.lastTarget = -1;
                    // render foreground
                    foreground: switch (this.state[0x0]) {
                    case 0x1:
                        if (this.gold >= 78) {
                            // frameCount / 8 % 2 shows the prompt for 8 frames and hides it for
                            // the next 8.
                            if (this.frameCount / 8 % 2 == 0) {
                                drawString(this.backgroundImage, this.strings[253], this.screenWidth / 2 + this.offset[0x0], this.offset[0x1] + 184, 3, 16777215, 0, 0);
                            }
                        }
                        // State 1 steps through gold. Below 30 is the white splash. 30 to 37 is
                        // black. 38 to 67 is a black frame opening from the centre. 78 to 107 is
                        // the column reveal. From 108 the full image shows. The prompt blinks from
                        // 78 on.
                        if (this.gold >= 30 && this.gold < 78) {
                            int n = this.gold - 38;
                            if (n < 0) {
                                this.drawSprite(this.backgroundImage, 0);
                                this.drawScaledFill(this.backgroundImage, this.offset[0x0], this.offset[0x1], this.screenWidth, this.screenHeight);
                            } else if (n < 30) {
                                // n * 8 per channel times 0x10101 gives a grey: n = 0 is black and
                                // n = 20 is 0xA0A0A0. Each bar is half the screen minus
                                // screenHeight * n / 60. At n = 15 on a 320 px screen the bars are
                                // 80 px each and the opening is 160 px. The +1 on the far bars
                                // covers rounding.
                                this.drawSprite(this.backgroundImage, 0x10101 * (n * 8));
                                this.drawScaledFill(this.backgroundImage, this.offset[0x0], this.offset[0x1], this.screenWidth, this.screenHeight / 2 - this.screenHeight * n / 0x3C);
                                this.drawScaledFill(this.backgroundImage, this.offset[0x0], this.offset[0x1] + this.screenHeight / 2 + this.screenHeight * n / 0x3C, this.screenWidth, this.screenHeight / 2 - this.screenHeight * n / 0x3C + 1);
                                this.drawScaledFill(this.backgroundImage, this.offset[0x0], this.offset[0x1], this.screenWidth / 2 - this.screenWidth * n / 0x3C, this.screenHeight);
                                this.drawScaledFill(this.backgroundImage, this.offset[0x0] + this.screenWidth / 2 + this.screenWidth * n / 0x3C, this.offset[0x1], this.screenWidth / 2 - this.screenWidth * n / 0x3C + 1, this.screenHeight);
                            }
                        }
                        if (this.gold >= 78 && this.gold < 108) {
                            // The 32 columns of 10 px are revealed from both edges at once, one
                            // per step. Column n is drawn 5 px wide, starting 3 px in. Earlier
                            // columns are drawn full width. The right-hand copy mirrors each
                            // column about 0x238 (568) in both source and destination.
                            for (int i = 0; i < 0x20; i++) {
                                int n = this.gold - 78;
                                if (n == i) {
                                    drawScaledSprite(this.backgroundImage, this.images2[22], 0 + i * 0xA + 3, 0, 5, 0x140, 0, this.offset[0] + (this.scrollX - 44) + 0 + i * 0xA + 3, this.offset[1], 20);
                                    drawScaledSprite(this.backgroundImage, this.images2[22], 0x238 - i * 0xA + 3, 0, 5, 0x140, 0, this.offset[0] + (this.scrollX - 44) + 0x238 - i * 0xA + 3, this.offset[1], 20);
                                } else if (n > i) {
                                    drawScaledSprite(this.backgroundImage, this.images2[22], 0 + i * 0xA + 0, 0, 0xA, 0x140, 0, this.offset[0] + (this.scrollX - 44) + 0 + i * 0xA + 0, this.offset[1], 20);
                                    drawScaledSprite(this.backgroundImage, this.images2[22], 0x238 - i * 0xA + 0, 0, 0xA, 0x140, 0, this.offset[0] + (this.scrollX - 44) + 0x238 - i * 0xA + 0, this.offset[1], 20);
                                }
                            }
                        }
                        if (this.gold >= 108) {
                            drawScaledImage(this.backgroundImage, this.images2[22], this.scrollX - 44 + this.offset[0], this.offset[1], 20);
                        }
                        break;
                    case 2:
                        switch (this.state[1]) {
                        case -1: {
                            if (this.charStats[0x3][0] <= 0) {
                            }
                            HudElement element = this.panels[this.activePanel].getElement(this.cursors[0x0][0]);
                            // frameCount / 2 % 2 nudges a marker by 1 px every two frames. Markers
                            // use the same pattern throughout.
                            drawMarker(this.backgroundImage, element.getOffsetX() + element.getWidth() - 0x10 + this.frameCount / 0x2 % 0x2, this.offset[0x1] + element.getOffsetY(), 0x0);
                            break foreground;
                        }
                        case 0x1:
                            drawCounters(this.backgroundImage, this.cursors[2][0]);

                            if (this.state[0x2] == 0x1) {
                                // A cursor row sits at 77 + cursor * 90, so slot 2 is at y 257.
                                this.drawMarker(this.backgroundImage, this.offset[0] + (this.screenWidth / 2 - 196) + 0x16C - 9, offset[1] + 77 + this.cursors[2][0] * 90, 0x1);
                                drawScaledSprite(this.backgroundImage, this.images[this.bufferIndex], this.screenWidth / 2 - 136, 134, 272, 98, 0, this.screenWidth / 2 - 136 + this.offset[0], this.offset[1] + 134, 20);
                                drawMarker(this.backgroundImage, this.offset[0] + (this.screenWidth / 2 - 136) + 0x72 + this.cursors[2][1] * 133 + frameCount / 2 % 2, offset[1] + 134 + 0x35, 0x0);
                                break foreground;
                            }
                            if (this.state[0x2] == 0x2) {
                                this.drawSprite(this.backgroundImage, 0);
                                // At adjustTimer 10 and above the screen is black. From 2 to 9,
                                // bars close in 16 px per tick from top and bottom and 24 px per
                                // tick from each side: tick 5 gives 80 px and 120 px. Below 2
                                // nothing is covered.
                                if (this.adjustTimer >= 10) {
                                    this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1], this.screenWidth, this.screenHeight);
                                    break foreground;
                                }
                                this.drawMarker(this.backgroundImage, this.offset[0] + (this.screenWidth / 2 - 196) + 0x16C - 9, offset[1] + 77 + this.cursors[0x2][0] * 90, 0x1);
                                drawScaledSprite(this.backgroundImage, this.images[this.bufferIndex], this.screenWidth / 2 - 136, 134, 272, 98, 0, this.screenWidth / 2 - 136 + this.offset[0], this.offset[1] + 134, 20);
                                drawMarker(this.backgroundImage, this.offset[0] + (this.screenWidth / 2 - 136) + 0x72 + this.cursors[0x3][0] * 133, offset[1] + 134 + 0x35, 0x0);
                                this.drawSprite(this.backgroundImage, 0);
                                int n = 10 - this.adjustTimer;
                                if (this.adjustTimer >= 2) {
                                    this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1], this.screenWidth, this.adjustTimer * 16);
                                    this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1] + this.screenHeight, this.screenWidth, -this.adjustTimer * 16);
                                    this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1] + this.adjustTimer * 16, this.adjustTimer * 24, this.screenHeight - this.adjustTimer * 32);
                                    this.drawScaledFill(this.backgroundImage, this.offset[0] + this.screenWidth, this.offset[1] + this.adjustTimer * 16, -this.adjustTimer * 24, this.screenHeight - this.adjustTimer * 32);
                                }
                                break foreground;
                            }
                            this.drawMarker(this.backgroundImage, this.offset[0] + (this.screenWidth / 2 - 196) + 0x16C - 9 + this.frameCount / 2 % 2, offset[1] + 77 + this.cursors[2][0] * 90, 0);
                            break foreground;
                        case 0x2:
                            this.drawStatusPage(this.backgroundImage);
                            break foreground;
                        case 0x4:
                            drawScaledSprite(this.backgroundImage, this.images2[0x10], 0x68, 0x36, 12, 12, 0, this.offset[0] + this.screenWidth - 0x11, this.frameCount / 2 % 2 + this.offset[1] + this.screenHeight - 0x12, 20);
                            break foreground;
                        default:
                            break foreground;
                        }
                    case 0x3:
                        this.drawSprite(this.backgroundImage, 0x0);
                        this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1], this.screenWidth, this.screenHeight);
                        if (this.state[0x1] == 0x1) {
                            for (int i = 0; i < 0x13; i++) {
                                int n = this.screenHeight + 20 - this.adjustTimer + i * 20;
                                if (n < -16) {
                                    continue;
                                }
                                if (n > this.screenHeight + 20) {
                                    break;
                                }
                                this.drawString(this.backgroundImage, this.lineTexts[i], this.offset[0] + this.screenWidth / 2, this.offset[1] + n, 0x11, 0xFFFFFF, -1, 0);
                            }
                        }
                        break;
                    case 0x4: {
                        if (this.phase != 8) {
                            this.drawScene2(this.backgroundImage);

                            if (this.state[0x1] == 0) {
                                // While state[1] is 0, black bars offsetX2 wide cover both sides
                                // and bars offsetY2 tall cover top and bottom.
                                if (this.offsetX2 > 0) {
                                    this.drawSprite(this.backgroundImage, 0);
                                    this.drawScaledFill(this.backgroundImage, 0, 0, this.offsetX2, this.screenHeight);
                                    this.drawScaledFill(this.backgroundImage, this.screenWidth - this.offsetX2, 0, this.offsetX2, this.screenHeight);
                                }
                                if (this.offsetY2 > 0) {
                                    this.drawSprite(this.backgroundImage, 0);
                                    this.drawScaledFill(this.backgroundImage, 0, 0, this.screenWidth, this.offsetY2);
                                    this.drawScaledFill(this.backgroundImage, 0, this.screenHeight - this.offsetY2, this.screenWidth, this.offsetY2);
                                }
                            }
                            // The map overlay is drawn only while configBytes[5] is not 3,
                            // state[1] is 0 and phase is 0.
                            if (this.configBytes[0x5] != 0x3 && this.state[0x1] == 0 && this.phase == 0) {
                                int n;
                                if (this.configBytes[0x5] == 0x2) {
                                    // Map placement comes from objects[0][9]. When stats[1] is
                                    // nonzero, the on-screen position of object 0 overrides x.
                                    // More than 16 px off centre to one side moves the map to the
                                    // opposite edge. screenWidth - 104 leaves 8 px to the right of
                                    // the 96 px map.
                                    switch (this.objects[0x0][0x9]) {
                                    case 0x0:
                                        this.shakeOffset[0x1] = 0x40;
                                        break;
                                    case 0x1:
                                        this.shakeOffset[0x1] = 0x40;
                                        break;
                                    case 0x2:
                                        this.shakeOffset[0x0] = (short) (this.screenWidth - 8 - 96);
                                        break;
                                    case 0x3:
                                        this.shakeOffset[0x0] = 8;
                                        break;
                                    default:
                                        break;
                                    }
                                    n = 15;
                                    if (this.stats[1] != 0) {
                                        if (this.objects[0x0][0x2] - this.cameraX < this.screenWidth / 2 - 8 - 16) {
                                            this.shakeOffset[0x0] = (short) (this.screenWidth - 8 - 96);
                                        }
                                        if (this.objects[0x0][0x2] - this.cameraX > this.screenWidth / 2 - 8 + 16) {
                                            this.shakeOffset[0x0] = 8;
                                        }
                                        if (this.objects[0x0][0x3] - this.cameraY < this.screenHeight / 2 - 16 - 16) {
                                            this.shakeOffset[0x1] = 64;
                                        }
                                        if (this.objects[0x0][0x3] - this.cameraY > this.screenHeight / 2 - 16 + 16) {
                                            this.shakeOffset[0x1] = 64;
                                        }
                                    }
                                    // alternate between buffers 15 and 16
                                    n += (this.penIndex - 15 + 1) & 0x1;
                                    drawScaledImage(this.graphics[n], this.images[this.penIndex], 0, 0, 20);
                                    drawMinimap(this.graphics[n]);
                                } else {
                                    this.shakeOffset[0x0] = this.layoutOffsets[this.configBytes[0x5]][0x0];
                                    this.shakeOffset[0x1] = this.layoutOffsets[this.configBytes[0x5]][0x1];
                                    n = 15;
                                    // penIndex 15 gives n = 16 and penIndex 16 gives n = 15.
                                    // images[penIndex] is therefore drawn into the other of the
                                    // two buffers before the map is added on top of it.
                                    n += (this.penIndex - 15 + 1) & 0x1;
                                    drawScaledImage(this.graphics[n], this.images[this.penIndex], 0, 0, 20);
                                    drawMinimap(this.graphics[n]);
                                }
                                // The alpha of 0xA0 applies only to this draw and is set back to
                                // 0xFF afterwards, so later uses of the same image stay opaque. A
                                // 64-pixel source square is drawn into a 96-pixel area.
                                this.images[n].setAlpha(0xA0);
                                drawTintedImage(this.backgroundImage, this.images[n], 0, 0, 0x40, 0x40, 0, this.offset[0] + this.shakeOffset[0], this.offset[1] + this.shakeOffset[1], 0x60, 0x60, 20);
                                this.images[n].setAlpha(0xFF);
                            }
                            if (this.effectArgs[0] == 24 || this.effectArgs[0] == 26) {
                                this.drawSprite(this.backgroundImage, this.effectArgs[1]);
                                this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1], this.screenWidth, this.screenHeight);
                            }
                        }
                        if (this.phase > 0) {
                            // The effect origin is converted by the scale percentage: offset 10,
                            // shake 2 and offsetX2 0 at scale 150 give 18. The six calls run in a
                            // fixed order, layer 0 before layer 1, and that order sets how the
                            // effects overlap.
                            int n = (this.offset[0] + this.shakeX + this.offsetX2) * this.scale / 100;
                            int m = (this.offset[1] + this.shakeY + this.offsetY2) * this.scale / 100;
                            this.drawEffects(this.backgroundImage, 0, n, m);
                            this.drawEffectList(this.backgroundImage, 0, n, m, 1048512);
                            this.drawEffectList(this.backgroundImage, 0, n, m, 63);
                            this.drawEffectList(this.backgroundImage, 1, n, m, 1048512);
                            this.drawEffectList(this.backgroundImage, 1, n, m, 63);
                            this.drawEffects(this.backgroundImage, 1, n, m);

                            switch (this.phase) {
                            case 2:
                            case 3: {
                                if (this.unitStats[0x0][0x1] == this.unitStats[0x0][0x6]) {
                                    int i = 0;
                                    // The window top is -24 while dirty2 is set. Otherwise it
                                    // comes from row 0, column 8.
                                    if (this.dirty2) {
                                        i = -24;
                                    } else {
                                        i = this.unitStats[0][0x8];
                                    }

                                    if (this.historySlot == 0x0) {
                                        if (this.hasHint) {
                                            this.drawScaledImage(this.backgroundImage, this.images2[22], this.offset[0x0] + 568 - (44 - this.scrollX), this.screenHeight + this.offset[0x1], 40);
                                        }
                                    }
                                    if (this.chargeLevel <= 0) {
                                        this.drawScaledSprite(this.backgroundImage, this.images[2], 0, 24, 480, 84, 0, this.unitStats[0][0x7] + this.offset[0x0], this.offset[0x1] + i + 24, 20);
                                        if (this.codes[0x0] != 0x7F) {
                                            if (this.dirty2) {
                                                this.drawBorder(this.backgroundImage, 0x8, this.offset[0] + this.scrollX + 156, this.offset[1] + 84, 170, 28);
                                                this.drawScaledSprite(this.backgroundImage, this.images[0x2], 0, 0, 170, 24, 0, this.offset[0] + this.scrollX + 32, this.offset[1] + 84 + 0x8, 20);
                                            } else {
                                                this.drawScaledSprite(this.backgroundImage, this.images[0x2], 0, 0, 170, 24, 0, this.offset[0] + this.scrollX + 32, this.offset[1] + this.unitStats[0][0x8] + 8, 20);
                                            }
                                        }
                                        if (this.phase == 3) {
                                            if (this.messageSlot == 0x0) {
                                                if (!this.textDone) {
                                                    drawScaledSprite(this.backgroundImage, this.cursorImage, 0x32, 0, 20, 24, 0, this.offset[0] + this.unitStats[0][0x7] + this.unitStats[0][0x9] - 0x11 - 26, this.offset[1] + this.frameCount / 2 % 0x2 + i + this.unitStats[0][0xA] - 0x12 - 16, 20);
                                                }
                                            }
                                        }
                                    } else {
                                        this.drawScaledSprite(this.backgroundImage, this.images[2], 0, 0x18, 0x1E0, 84, 0, this.unitStats[0x0][0x7] + this.offset[0x0], this.offset[0x1] + i + 0x18, 0x14);
                                        if (this.lineStates[this.chargeLevel] != 0x7F) {
                                            if (this.dirty2) {
                                                this.drawBorder(this.backgroundImage, 0x8, this.offset[0x0] + this.unitStats[0x0][0x7], this.offset[0x1] + this.unitStats[0x0][0xA] - 17, 0x80, 20);
                                                this.drawScaledSprite(this.backgroundImage, this.images[2], 0, 0, 0xAA, 24, 0, this.offset[0] + this.scrollX + 32, this.offset[1] + this.unitStats[0][0xA] - 24 + 8, 20);
                                            } else {
                                                this.drawScaledSprite(this.backgroundImage, this.images[2], 0, 0, 0xAA, 24, 0, this.offset[0] + this.scrollX + 32, this.offset[1] + this.unitStats[0][0x8] + 8, 20);
                                            }
                                        }
                                        // chargeLevel is shown over cursors[0][2], for example 2 /
                                        // 5. One arrow (transform 2) appears while chargeLevel is
                                        // below the total. The other (transform 0) appears while
                                        // chargeLevel is above 1.
                                        if (this.chargeLevel < this.cursors[0x0][2]) {
                                            this.drawScaledSprite(this.backgroundImage, this.images2[16], 0x68, 0x36, 12, 12, 0x2, this.offset[0x0] + this.unitStats[0x0][0x7] + this.unitStats[0x0][0x9] - 0x1E, this.offset[0x1] + this.frameCount / 0x2 % 2 + i + 0x16, 0x14);
                                        }
                                        if (this.chargeLevel > 0x1) {
                                            this.drawScaledSprite(this.backgroundImage, this.images2[16], 0x68, 0x36, 12, 12, 0x0, this.offset[0x0] + this.unitStats[0x0][0x7] + this.unitStats[0x0][0x9] - 0x1E, this.offset[0x1] + this.frameCount / 0x2 % 2 + i + this.unitStats[0x0][0xA] - 0x12, 0x14);
                                        }
                                        // The counter box sits at y 0xEA (234), or 24 px above the
                                        // window bottom while dirty2 is set.
                                        int l = 0xEA;
                                        if (this.dirty2) {
                                            l = this.unitStats[0x0][0xA] - 24;
                                        }
                                        this.drawBorder(this.backgroundImage, 0x7, this.offset[0x0] + 184, this.offset[0x1] + l, 0x38, 0x11);
                                        this.drawNumber(this.backgroundImage, this.offset[0x0] + 406 + 22, this.offset[0x1] + l + 5, this.chargeLevel, 0);
                                        this.drawScaledSprite(this.backgroundImage, this.images2[17], 0x80, 0, 8, 12, 0, this.offset[0x0] + 406 + 25, this.offset[0x1] + l + 5, 0x14);
                                        this.drawNumber(this.backgroundImage, this.offset[0x0] + 406 + 48, this.offset[0x1] + l + 5, this.cursors[0x0][2], 0x0);
                                    }
                                }
                            }
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7: {
                                if (this.unitStats[0x0][0x1] == this.unitStats[0x0][0x6]) {
                                    if (this.hasHint) {
                                        this.drawScaledImage(this.backgroundImage, this.images2[22], this.offset[0x0] + this.screenWidth, this.offset[0x1] + this.screenHeight, 40);
                                    }
                                    this.lastTarget = -1;
                                    // cursors[0][2] buttons are drawn. The one at cursors[0][0]
                                    // gets white outlined text and the rest are grey.
                                    for (int i = 0; i < this.cursors[0x0][2]; i++) {
                                        HudElement element = this.panels[this.activePanel].getElement(i);
                                        element.draw(this.backgroundImage);
                                        if (this.cursors[0x0][0] == i) {
                                            drawOutlinedText(this.backgroundImage, this.textBuffers[i].toString(), element.getOffsetX() + element.getWidth() / 2, element.getOffsetY() + element.getHeight() / 2, 0x3, 0xFFFFFF, 0x202020, 0);
                                        } else {
                                            drawString(this.backgroundImage, this.textBuffers[i].toString(), element.getOffsetX() + element.getWidth() / 2, element.getOffsetY() + element.getHeight() / 2, 0x3, 0xA0A0A0, -1, 0);
                                        }
                                    }
                                    if (this.hasFlag(0xC4)) {
                                        if (this.cursors[0x0][2] >= 4) {
                                            // From 4 entries up, the frame height is (count - 3) *
                                            // 16 + 47: 4 entries give 63 px and 6 give 95.
                                            this.drawScaledSprite(this.backgroundImage, this.images[2], 0, 0x11, 0xF0, (this.cursors[0x0][2] - 3) * 0x10 + 47, 0, this.unitStats[0x0][0x7] + this.offset[0x0], this.offset[0x1] + this.unitStats[0][0x8] + 0x11, 0x14);
                                        } else {
                                            if (this.codes[0] != 0x7F) {
                                                this.drawScaledSprite(this.backgroundImage, this.images[2], 0, 0, 170, 24, 0, this.offset[0] + this.scrollX + 156, this.offset[1] + this.unitStats[0][0x8], 20);
                                            }
                                            this.drawScaledSprite(this.backgroundImage, this.images[2], 0, 24, 480, 84, 0, this.unitStats[0][0x7] + this.offset[0x0], this.offset[0x1] + this.unitStats[0][0x8] + 24, 20);
                                        }
                                    }
                                }
                                if (this.phase == 0x4 || this.phase == 0x6 || this.phase == 0x7) {
                                    HudElement element = this.panels[this.activePanel].getElement(this.cursors[0x0][0x0]);
                                    // A positive dmgTotal holds the marker still as variant 1.
                                    // Otherwise it bobs.
                                    if (this.dmgTotal > 0) {
                                        this.drawMarker(this.backgroundImage, element.getOffsetX() + element.getWidth() - 0xE, element.getOffsetY() + 0xA, 0x1);
                                    } else {
                                        this.drawMarker(this.backgroundImage, element.getOffsetX() + element.getWidth() - 0xE + this.frameCount / 0x2 % 0x2, element.getOffsetY() + 0xA, 0x0);
                                    }
                                }
                            }
                                break;
                            case 8:
                                this.drawParticles(this.backgroundImage);
                                break;

                            case 0xF: {
                                if (this.actingEvent < 0) {
                                    if (this.adjustTimer < 0x1E) {
                                        // h is half the screen times (30 - t) / 30. With
                                        // screenHeight 320 that is 160 at t = 0, 80 at t = 15 and
                                        // 5 at t = 29. From 30 on, no bars are drawn.
                                        int h = this.screenHeight / 2 * (0x1E - this.adjustTimer) / 0x1E;
                                        this.drawSprite(this.backgroundImage, 0);
                                        this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1], this.screenWidth, h);
                                        this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1] + this.screenHeight - h, this.screenWidth, h + 1);
                                    }
                                } else if (this.actingEvent >= ((this.hasNameSet() == 0) ? 0xF : 0x11)) {
                                    if (this.adjustTimer >= 0xA) {
                                        this.drawSprite(this.backgroundImage, 0);
                                        this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1], this.screenWidth, (this.adjustTimer - 0xA) * 0x2);
                                        this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1] + this.screenHeight - (this.adjustTimer - 0xA) * 0x2, this.screenWidth, (this.adjustTimer - 0xA) * 0x2);
                                    }
                                } else if (this.adjustTimer >= 0x5 && this.adjustTimer <= 0x5F) {
                                    int color = 0xFFFFFF;
                                    int shift;
                                    if (this.adjustTimer <= 0x14) {
                                        color = 0x101010 * this.adjustTimer;
                                        shift = -(0x14 - this.adjustTimer);
                                    } else {
                                        shift = 0;
                                    }
                                    if (this.adjustTimer >= 0x50) {
                                        color = 0x101010 * (0x5F - this.adjustTimer + 5);
                                        shift = this.adjustTimer - 0x50;
                                        int mirrored = -shift;
                                    }
                                    int textShift;
                                    if (this.adjustTimer > 0x14 && this.adjustTimer < 0x50) {
                                        textShift = 0;
                                    } else {
                                        textShift = shift;
                                    }
                                    if (color > 0xFFFFFF) {
                                        color = 0xFFFFFF;
                                    }
                                    if (color < 0) {
                                        color = 0;
                                    }
                                    // even lines slide one way, odd lines the other
                                    for (int j = 0; j < 0x5; j++) {
                                        if (j % 2 == 0) {
                                            // Each exTextGrid row must hold 5 lines, placed at y
                                            // 188 + j * 21, so the last one is at 272.
                                            this.drawOutlinedText(this.backgroundImage, this.exTextGrid[this.actingEvent][j], this.screenWidth / 2 + this.offset[0x0] + textShift, this.offset[0x1] + (j * 0x15 + 0xBC), 0x3, color, 0x0, 0x0);
                                        } else {
                                            this.drawOutlinedText(this.backgroundImage, this.exTextGrid[this.actingEvent][j], this.screenWidth / 2 + this.offset[0x0] - textShift, this.offset[0x1] + (j * 0x15 + 0xBC), 0x3, color, 0x0, 0x0);
                                        }
                                    }

                                }
                            }
                                break;
                            default:
                                break;
                            }
                        }
                        break;
                    }
                    case 6: {
                        // k counts the digits after the first: 1234 gives 3, so the icon moves 24
                        // px left to sit just before the right-aligned number. 0 to 9 gives k = 0.
                        int k = 0;
                        int m = this.amount;
                        while (m >= 10) {
                            k++;
                            m /= 10;
                        }
                        drawScaledSprite(this.backgroundImage, this.images2[23], 0x6, 50, 8, 10, 0, offset[0] + (scrollX + 148) + 332 - 10 - 24 - k * 8 - 8, offset[1] + 8, 20);

                        drawNumber(this.backgroundImage, offset[0] + (scrollX + 148) + 332 - 24, offset[1] + 8, this.amount, 0);
                        drawNumber(this.backgroundImage, offset[0] + (scrollX + 148) + 215, offset[1] + 0 + 8, this.gold2, 0);
                        for (int i = 0; i < 0x5; i++) {
                            if (this.unitStats2[i][20] != 0) {
                                int x = this.offset[0];
                                int y = this.offset[1] + i * 58;
                                // Column 0 at 99 or more shows 0. Otherwise the value is
                                // damageValues[column 0] minus column 1, so column 0 must be a
                                // valid index into damageValues.
                                if (this.unitStats2[i][0x0] >= 99) {
                                    drawNumber(this.backgroundImage, x + 459, y + 56, 0, 0);
                                } else {
                                    drawNumber(this.backgroundImage, x + 459, y + 56, this.damageValues[this.unitStats2[i][0]] - this.unitStats2[i][1], 0);
                                }
                                // A negative timer is set to 0 in the stored array, not only for
                                // display.
                                if (this.hitTimers[i] < 0)
                                    this.hitTimers[i] = 0;

                                drawNumber(this.backgroundImage, x + 460, y + 70, this.hitTimers[i], 0);

                                int n = this.hitTimers[i];
                                int j = 0;
                                while (n >= 10) {
                                    j++;
                                    n /= 10;
                                }
                                drawScaledSprite(this.backgroundImage, this.images2[23], 0x6, 50, 8, 10, 0, x + 448 - j * 8 - 10, y + 70, 20);

                            }
                        }
                        // The 38 entries move by column 4 and count column 5 down once per painted
                        // frame, so their speed follows how often paint runs. A negative column 0
                        // marks an unused entry.
                        for (int i = 0; i < 38; i++) {
                            if (this.encounterTable[i][0] >= 0) {
                                if (this.encounterTable[i][0] == 0) {
                                    drawScaledSprite(this.backgroundImage, this.images2[33], 0, 0, 0x2E, 0xE, 0, this.encounterTable[i][1] + this.offset[0], this.encounterTable[i][2] + this.offset[1], 20);
                                }
                                if (this.encounterTable[i][0] == 1) {
                                    drawScaledSprite(this.backgroundImage, this.images2[33], 0x2E, 0, 0x24, 0xE, 0, this.offset[0] + this.encounterTable[i][1] + 7, this.offset[1] + this.encounterTable[i][2] + 0, 20);

                                    drawScaledSprite(this.backgroundImage, this.images2[33], 0x5C, 0xE, 0x2B, 0x10, 0, this.offset[0] + this.encounterTable[i][1] + 0, this.offset[1] + this.encounterTable[i][2] + 0xB, 20);

                                }
                                this.encounterTable[i][2] += this.encounterTable[i][4];
                                this.encounterTable[i][5]--;
                                if (this.encounterTable[i][5] <= 0) {
                                    if (this.encounterTable[i][0] == 1) {
                                        // Kind-1 entries read actionQueue row i - 6, so they must
                                        // sit at index 6 or above.
                                        if (this.actionQueue[i - 6][1] >= 0) {
                                            if (this.actionQueue[i - 6][1] != this.encounterTable[i][7]) {
                                                this.encounterTable[i][0] = 1;
                                                this.encounterTable[i][1] = (short) (panelOffset(i - 6, 0) + 64);
                                                this.encounterTable[i][2] = (short) (panelOffset(i - 6, 1) + 21);
                                                this.encounterTable[i][3] = 0;
                                                this.encounterTable[i][4] = -1;
                                                this.encounterTable[i][5] = 24;
                                                this.encounterTable[i][7] = (short) this.actionQueue[i - 6][1];
                                            }

                                            // shift the queue down by one
                                            int j;
                                            // Each queue row needs at least 40 entries. The loop
                                            // reads up to index 39, and -1 is then written to
                                            // index 39.
                                            for (j = 0; j < 39; j++)
                                                this.actionQueue[i - 6][j] = this.actionQueue[i - 6][j + 1];
                                            this.actionQueue[i - 6][j] = -1;
                                        } else {
                                            this.encounterTable[i][0] = -1;
                                        }
                                    } else {
                                        this.encounterTable[i][0] = -1;
                                    }
                                    this.encounterTable[i][0] = -1;
                                }
                            }
                        }
                        if (this.state[1] == 0x0 || this.state[1] == 0x2 || this.state[1] == 0x3) {
                            drawScaledSprite(this.backgroundImage, this.cursorImage, 50, 0, 20, 24, 0, this.offset[0] + (this.scrollX + 72) - 24, this.frameCount / 2 % 0x2 + this.screenHeight - 24 - 4 - this.baseY, 20);
                        }
                        if (this.state[1] == 0x4) {
                            int y = 54;
                            if (this.pendingEvent >= 0) {
                                y = 0xC;
                            }

                            // The list window is copied again from the back buffer over the
                            // foreground, at the same y of 54 or 12 as the window was drawn.
                            drawScaledSprite(this.backgroundImage, this.images[this.bufferIndex], this.scrollX + 0x70, y, 0x100, 212, 0, this.scrollX + 0x70 + this.offset[0], this.offset[1] + y, 20);
                            drawScaledSprite(this.backgroundImage, this.cursorImage, 50, 0, 20, 24, 0, this.offset[0] + this.unitStats[1][0x7] + this.unitStats[0x1][0x9] - 12 - 20, this.frameCount / 2 % 0x2 + this.offset[1] + this.unitStats[1][0x8] + this.unitStats[0x1][0xA] - 10 - 24, 20);
                        }
                        if ((this.state[1] == 0x4 || this.state[1] == 0x5) && this.pendingEvent >= 0) {
                            drawScaledSprite(this.backgroundImage, this.images[this.bufferIndex], this.scrollX + 60, 224, 360, 96, 0, this.scrollX + 60 + this.offset[0], this.offset[1] + 224, 20);
                            drawScaledSprite(this.backgroundImage, this.cursorImage, 50, 0, 20, 24, 0, this.offset[0] + (this.scrollX + 60) + 360 - 20 - 10, this.offset[1] + 224 + this.frameCount / 2 % 2 + 96 - 6 - 24, 20);
                        }
                        break;
                    }
                    case 7:
                        if (this.unitStats[0x0][0x1] == this.unitStats[0x0][0x6]) {
                            drawScaledImage(this.backgroundImage, this.images[4], this.unitStats[0][0x7] + this.offset[0], this.unitStats[0][0x8] + this.offset[1], 20);
                            HudElement element = this.panels[this.activePanel].getElement(this.cursors[0][0]);
                            drawMarker(this.backgroundImage, this.unitStats[0][0x7] + element.getOffsetX() + element.getWidth() - 0xE + this.frameCount / 0x2 % 0x2 + this.offset[0], element.getOffsetY() + this.unitStats[0][0x8] + 0xA + this.offset[1], 0x0);
                        }
                        break;
                    case 8:
                        if (this.unitStats[0x0][0x1] == this.unitStats[0x0][0x6]) {
                            drawScaledImage(this.backgroundImage, this.images[4], this.unitStats[0][0x7] + this.offset[0], this.unitStats[0][0x8] + this.offset[1], 20);
                            HudElement element = this.panels[this.activePanel].getElement(0);
                            element.draw(this.backgroundImage);
                            drawString(this.backgroundImage, this.strings[254], element.getOffsetX() + element.getWidth() / 2, element.getOffsetY() + element.getHeight() / 2, 3, 16777215, -1, 0);
                            drawMarker(this.backgroundImage, element.getOffsetX() + element.getWidth() - 0xE + this.frameCount / 0x2 % 0x2, element.getOffsetY() + 2, 0x0);
                        }
                        break;
                    case 0xB:
                        drawCounters(this.backgroundImage, this.cursors[0][0]);
                        if (this.state[1] != 2) {
                            drawMarker(this.backgroundImage, this.offset[0] + (this.screenWidth / 2 - 196) + 0x16C - 9, this.offset[1] + 77 + this.cursors[0][0] * 90, 0);
                        } else {
                            drawMarker(this.backgroundImage, this.offset[0] + (this.screenWidth / 2 - 196) + 0x16C - 9 + this.frameCount / 2 % 2, this.offset[1] + 77 + this.cursors[0][0] * 90, 0);
                        }
                        switch (this.state[1]) {
                        case 0:
                            drawScaledImage(this.backgroundImage, this.images[4], this.unitStats[0][0x7] + this.offset[0], this.unitStats[0][0x8] + this.offset[1], 20);
                            drawScaledSprite(this.backgroundImage, this.images2[16], 0x68, 0x36, 12, 12, 0, this.offset[0] + this.unitStats[0][0x7] + this.unitStats[0][0x9] - 17, this.frameCount / 2 % 2 + this.offset[1] + this.unitStats[0][0x8] + this.unitStats[0][0xA] - 18, 20);
                            break foreground;
                        case 3:
                        case 4:
                        case 5:
                            drawScaledImage(this.backgroundImage, this.images[4], this.screenWidth / 2 - 136 + this.offset[0], this.offset[1] + 134, 20);
                            if (this.state[1] != 4) {
                                drawMarker(this.backgroundImage, this.offset[0] + (this.screenWidth / 2 - 136) + 0x72 + this.cursors[1][0] * 133 + this.frameCount / 2 % 2, this.offset[1] + 134 + 0x35, 0);
                            }
                            break foreground;
                        default:
                            break foreground;
                        }
                    case 0x11: {
                        if (this.unitStats[0x0][0x1] == this.unitStats[0x0][0x6]) {
                            Sprite sprite = this.backgroundImage;
                            Sprite2 sprite2 = this.images[4];
                            int xm = this.unitStats[0][0x7] + this.offset[0];
                            int ym = this.unitStats[0][0x8];
                            int yp = this.offset[1];
                            drawScaledImage(sprite, sprite2, xm, ym + yp, 20);
                            HudElement element = this.panels[this.activePanel].getElement(this.cursors[0][0]);
                            drawMarker(this.backgroundImage, this.frameCount / 0x2 % 0x2 + element.getOffsetX() + element.getWidth() - 0xE + this.unitStats[0][0x7] + this.offset[0], element.getOffsetY() + 0xA + this.unitStats[0][0x8] + this.offset[1], 0x0);
                            if (this.adjustTimer > 0) {
                                this.drawSprite(this.backgroundImage, 0);
                                if (this.adjustTimer >= 0xA) {
                                    this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1], this.screenWidth, this.screenHeight);
                                } else {
                                    this.drawSprite(this.backgroundImage, 0);
                                    int diff = 10 - this.adjustTimer;
                                    this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1], this.screenWidth, this.adjustTimer * 16);
                                    this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1] + this.screenHeight, this.screenWidth, -this.adjustTimer * 16);
                                    this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1] + this.adjustTimer * 16, this.adjustTimer * 24, this.screenHeight - this.adjustTimer * 32);
                                    this.drawScaledFill(this.backgroundImage, this.offset[0] + this.screenWidth, this.offset[1] + this.adjustTimer * 16, -this.adjustTimer * 24, this.screenHeight - this.adjustTimer * 32);
                                }
                            }
                        }
                        break;
                    }
                    case 0x12:
                        // The fade covers 32 steps at alpha (32 - t) * 255 / 32: 255 at 0, 127 at
                        // 16 and 7 at 31. At exactly 32 the cursor appears at the right edge of
                        // the strings[250]-wide block, on row 80 + 144 = 224, the last menu line.
                        if (this.adjustTimer < 32) {
                            int newOpacity = (32 - this.adjustTimer) * 255 / 32;
                            this.backgroundImage.setColorAlpha(0, newOpacity + 0);
                            this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1], this.screenWidth, this.screenHeight);
                        } else if (this.adjustTimer == 32) {
                            int width = (this.fonts[0].stringWidth(this.strings[250]) - 14) * 100 / this.scale;
                            drawScaledSprite(this.backgroundImage, this.cursorImage, 0x32, 0, 20, 24, 0, (width + this.screenWidth) / 2 + this.offset[0] - 17, this.frameCount / 2 % 0x2 + this.offset[1] + 80 + 144, 20);
                        }
                        break;
                    default:
                        break;
                    }
                    // The transition overlay is drawn only while effectArgs[2] is not negative.
                    // Only otherwise can the banner below count down.
                    if (this.effectArgs[0x2] >= 0) {
                        this.drawSprite(this.backgroundImage, this.effectArgs[0x1]);
                        // screen transition overlay
                        switch (this.effectArgs[0x0]) {
                        case 0x1:
                        case 0x14: {
                            // With n = 16 - counter, the bars close in from all four edges.
                            // Counter 16 covers nothing and 0 covers everything, and the +1 covers
                            // rounding. At 8 the top and bottom bars each reach half the screen,
                            // so it is already covered. The counter then drops to 0, which keeps
                            // it fully covered.
                            int n = -(this.effectArgs[0x2] - 0x10);
                            this.drawScaledFill(this.backgroundImage, this.offset[0x0], this.offset[0x1], this.screenWidth, this.screenHeight * n / 0x10);
                            this.drawScaledFill(this.backgroundImage, this.offset[0x0], this.offset[0x1] + this.screenHeight - this.screenHeight * n / 0x10, this.screenWidth, this.screenHeight * n / 0x10 + 1);
                            this.drawScaledFill(this.backgroundImage, this.offset[0x0], this.offset[0x1], this.screenWidth * n / 0x10, this.screenHeight);
                            this.drawScaledFill(this.backgroundImage, this.offset[0x0] + this.screenWidth - this.screenWidth * n / 0x10, this.offset[0x1], this.screenWidth * n / 0x10 + 1, this.screenHeight);
                            if (this.effectArgs[0x2] == 0x8) {
                                this.effectArgs[0x2] = 0x0;
                            }
                            break;
                        }
                        case 0x2:
                        case 0x15: {
                            // The bars open from the centre. Counter 16 covers the screen, and at
                            // 8 the bars are gone. At counter 4, a 320 px screen leaves 80 px
                            // bars.
                            int n = -(this.effectArgs[0x2] - 0x10);
                            this.drawScaledFill(this.backgroundImage, this.offset[0x0], this.offset[0x1], this.screenWidth, this.screenHeight / 2 - this.screenHeight * n / 0x10);
                            this.drawScaledFill(this.backgroundImage, this.offset[0x0], this.offset[0x1] + this.screenHeight / 2 + this.screenHeight * n / 0x10, this.screenWidth, this.screenHeight / 2 - this.screenHeight * n / 0x10 + 1);
                            this.drawScaledFill(this.backgroundImage, this.offset[0x0], this.offset[0x1], this.screenWidth / 2 - this.screenWidth * n / 0x10, this.screenHeight);
                            this.drawScaledFill(this.backgroundImage, this.offset[0x0] + this.screenWidth / 2 + this.screenWidth * n / 0x10, this.offset[0x1], this.screenWidth / 2 - this.screenWidth * n / 0x10 + 1, this.screenHeight);
                            if (this.effectArgs[0x2] == 0x8) {
                                this.effectArgs[0x2] = 0x0;
                            }
                            break;
                        }
                        // fade to white
                        case 0x3: {
                            // Each step adds 0x11 per channel: counter 8 gives 0x888888, 15 gives
                            // white, and higher values clamp.
                            int n = this.effectArgs[0x2] * 0x111111;
                            if (n > 0xFFFFFF) {
                                n = 0xFFFFFF;
                            }
                            if (n < 0) {
                                n = 0;
                            }
                            this.drawSprite(this.backgroundImage, n);
                            this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1], this.screenWidth, this.screenHeight);
                            break;
                        }
                        case 0x4: {
                            if (this.effectArgs[0x2] > 0x8) {
                                this.drawSprite(this.backgroundImage, 0xFFFFFF);
                                // For counters 9 to 16 a white shape size * 80 px across is
                                // centred: 16 gives 80 px and 9 gives 640. At 8 and below the grey
                                // is 0x222222 * counter, so 7 gives 0xEEEEEE and 8 clamps to
                                // white.
                                int size = 17 - this.effectArgs[0x2];
                                this.drawScaledRect(this.backgroundImage, this.offset[0] + this.screenWidth / 2 - size * 40, this.offset[1] + this.screenHeight / 2 - size * 40, size * 0x50, size * 0x50, 0, 360);
                            } else {
                                int n = 0x222222 * this.effectArgs[0x2];
                                if (n > 0xFFFFFF) {
                                    n = 0xFFFFFF;
                                }
                                if (n < 0) {
                                    n = 0;
                                }
                                this.drawSprite(this.backgroundImage, n);
                                this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1], this.screenWidth, this.screenHeight);
                            }
                            break;
                        }
                        case 0x5: {
                            if (this.effectArgs[0x2] <= 0x8) {
                                this.drawSprite(this.backgroundImage, 0xFFFFFF);
                                // This mirrors case 4. Counters 0 to 8 grow the shape from 80 to
                                // 720 px. 9 to 16 fade from 0xEEEEEE down to black.
                                int size = this.effectArgs[0x2] + 1;
                                this.drawScaledRect(this.backgroundImage, this.offset[0] + this.screenWidth / 2 - size * 40, this.offset[1] + this.screenHeight / 2 - size * 40, size * 0x50, size * 0x50, 0, 360);
                            } else {
                                int n = 0x222222 * (0x10 - this.effectArgs[0x2]);
                                if (n > 0xFFFFFF) {
                                    n = 0xFFFFFF;
                                }
                                if (n < 0) {
                                    n = 0;
                                }
                                this.drawSprite(this.backgroundImage, n);
                                this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1], this.screenWidth, this.screenHeight);
                            }
                            break;
                        }
                        case 0x6: {
                            if (this.effectArgs[0x2] <= 0x8) {
                                // Counters up to 8 fade in by 0x22 per channel per step, and 8
                                // clamps to white.
                                int n = this.effectArgs[0x2] * 0x222222;
                                if (n > 0xFFFFFF) {
                                    n = 0xFFFFFF;
                                }
                                if (n < 0) {
                                    n = 0;
                                }
                                this.drawSprite(this.backgroundImage, n);
                                this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1], this.screenWidth, this.screenHeight);
                            } else {
                                this.drawSprite(this.backgroundImage, 0xFFFFFF);
                                // The half-width is (25 - counter) * 20: 9 gives 320 and 16 gives
                                // 180, so the band narrows.
                                int n = (0x19 - this.effectArgs[0x2]) * 0x14;
                                this.drawScaledFill(this.backgroundImage, this.offset[0] + this.screenWidth / 2 - n, 0, n * 2, this.offset[1] + this.screenHeight / 2 + n / 2);
                                this.drawScaledRect(this.backgroundImage, this.offset[0] + this.screenWidth / 2 - n, this.offset[1] + this.screenHeight / 2 + n / 2 - (40 + n / 3) / 2, n * 2, 40 + n / 3, 0, 360);
                            }
                            break;
                        }
                        case 0x7: {
                            if (this.effectArgs[0x2] <= 0x10) {
                                this.drawSprite(this.backgroundImage, 0xFFFFFF);
                                // The half-width is (counter + 1) * 20 - 8: 0 gives 12 and 16
                                // gives 332. After 16 the screen fades from 0xEEEEEE at 17 to
                                // black at 24.
                                int n = (this.effectArgs[0x2] + 1) * 20 - 8;
                                this.drawScaledFill(this.backgroundImage, this.offset[0] + this.screenWidth / 2 - n, 0, n * 2, this.offset[1] + this.screenHeight / 2 + n / 2);
                                this.drawScaledRect(this.backgroundImage, this.offset[0] + this.screenWidth / 2 - n, this.offset[1] + this.screenHeight / 2 + n / 2 - (40 + n / 3) / 2, n * 2, 40 + n / 3, 0, 360);
                            } else {
                                int n = 0x222222 * (0x18 - this.effectArgs[0x2]);
                                if (n > 0xFFFFFF) {
                                    n = 0xFFFFFF;
                                }
                                if (n < 0) {
                                    n = 0;
                                }
                                this.drawSprite(this.backgroundImage, n);
                                this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1], this.screenWidth, this.screenHeight);
                            }
                            break;
                        }
                        case 0x16:
                            this.drawSprite(this.backgroundImage, 0xFFFFFF);

                            if (this.effectArgs[0x2] == 0x10) {
                                this.drawScaledFill(this.backgroundImage, (this.screenWidth - 8) / 2 + this.offset[0x0], this.offset[0x1], 8, this.screenHeight);
                            } else if (this.effectArgs[0x2] == 0xF) {
                                this.drawScaledFill(this.backgroundImage, (this.screenWidth - 32) / 2 + this.offset[0x0], this.offset[0x1], 32, this.screenHeight);
                            } else {
                                // Otherwise the band is (16 - c) * 30 px wide and starts c * 15 px
                                // from the left, so c = 0 spans 480 px and c = 14 spans 60.
                                // Stripes along each edge are inset 8 px and 24 px.
                                this.drawScaledFill(this.backgroundImage, this.offset[0x0] + this.effectArgs[0x2] * 30 / 2 + 32, this.offset[0x1], (0x10 - this.effectArgs[0x2]) * 30 - 64, this.screenHeight);
                                this.drawScaledFill(this.backgroundImage, this.effectArgs[0x2] * 30 / 2 + this.offset[0x0], this.offset[0x1], 4, this.screenHeight);
                                this.drawScaledFill(this.backgroundImage, this.offset[0x0] + this.effectArgs[0x2] * 30 / 2 + (0x10 - this.effectArgs[0x2]) * 30 - 4, this.offset[0x1], 4, this.screenHeight);
                                this.drawScaledFill(this.backgroundImage, this.offset[0x0] + this.effectArgs[0x2] * 30 / 2 + 8, this.offset[0x1], 8, this.screenHeight);
                                this.drawScaledFill(this.backgroundImage, this.offset[0x0] + this.effectArgs[0x2] * 30 / 2 + (0x10 - this.effectArgs[0x2]) * 30 - 4 - 8 - 8, this.offset[0x1], 8, this.screenHeight);
                                this.drawScaledFill(this.backgroundImage, this.offset[0x0] + this.effectArgs[0x2] * 30 / 2 + 8 + 16, this.offset[0x1], 16, this.screenHeight);
                                this.drawScaledFill(this.backgroundImage, this.offset[0x0] + this.effectArgs[0x2] * 30 / 2 + (0x10 - this.effectArgs[0x2]) * 30 - 4 - 16 - 32, this.offset[0x1], 16, this.screenHeight);
                            }
                            break;
                        case 0x17:
                            this.drawSprite(this.backgroundImage, 0xFFFFFF);

                            if (this.effectArgs[0x2] <= 0x1) {
                                this.drawScaledFill(this.backgroundImage, (this.screenWidth - 4) / 2 + this.offset[0x0], this.offset[0x1], 4, this.screenHeight);
                            } else if (this.effectArgs[0x2] <= 0x2) {
                                this.drawScaledFill(this.backgroundImage, (this.screenWidth - 32) / 2 + this.offset[0x0], this.offset[0x1], 32, this.screenHeight);
                            } else {
                                // The same layout grows from the centre with width c * 30. c of 1
                                // or less draws a 4 px line and c = 2 a 32 px line.
                                this.drawScaledFill(this.backgroundImage, this.offset[0x0] + this.screenWidth / 2 - this.effectArgs[0x2] * 30 / 2 + 32, this.offset[0x1], this.effectArgs[0x2] * 30 - 64, this.screenHeight);
                                this.drawScaledFill(this.backgroundImage, this.offset[0x0] + this.screenWidth / 2 - this.effectArgs[0x2] * 30 / 2, this.offset[0x1], 4, this.screenHeight);
                                this.drawScaledFill(this.backgroundImage, this.offset[0x0] + this.screenWidth / 2 - this.effectArgs[0x2] * 30 / 2 + this.effectArgs[0x2] * 30 - 4, this.offset[0x1], 4, this.screenHeight);
                                this.drawScaledFill(this.backgroundImage, this.offset[0x0] + this.screenWidth / 2 - this.effectArgs[0x2] * 30 / 2 + 8, this.offset[0x1], 8, this.screenHeight);
                                this.drawScaledFill(this.backgroundImage, this.offset[0x0] + this.screenWidth / 2 - this.effectArgs[0x2] * 30 / 2 + this.effectArgs[0x2] * 30 - 4 - 8 - 8, this.offset[0x1], 8, this.screenHeight);
                                this.drawScaledFill(this.backgroundImage, this.offset[0x0] + this.screenWidth / 2 - this.effectArgs[0x2] * 30 / 2 + 8 + 16, this.offset[0x1], 16, this.screenHeight);
                                this.drawScaledFill(this.backgroundImage, this.offset[0x0] + this.screenWidth / 2 - this.effectArgs[0x2] * 30 / 2 + this.effectArgs[0x2] * 30 - 4 - 16 - 32, this.offset[0x1], 16, this.screenHeight);
                            }

                            break;
                        case 0x1B: {
                            // This runs opposite to case 3: counter 0 is white, 15 is black, and
                            // higher values clamp to black.
                            int n = 0xFFFFFF - 0x111111 * this.effectArgs[0x2];
                            if (n > 0xFFFFFF) {
                                n = 0xFFFFFF;
                            }
                            if (n < 0) {
                                n = 0;
                            }
                            this.drawSprite(this.backgroundImage, n);
                            this.drawScaledFill(this.backgroundImage, this.offset[0], this.offset[1], this.screenWidth, this.screenHeight);
                            break;
                        }
                        case 0x1C: {
                            // Same as case 1, over 64 steps: 64 covers nothing, and 32 or below
                            // covers the screen.
                            int n = -(this.effectArgs[0x2] - 64);
                            this.drawScaledFill(this.backgroundImage, this.offset[0x0], this.offset[0x1], this.screenWidth, this.screenHeight * n / 64);
                            this.drawScaledFill(this.backgroundImage, this.offset[0x0], this.offset[0x1] + this.screenHeight - this.screenHeight * n / 64, this.screenWidth, this.screenHeight * n / 64 + 1);
                            this.drawScaledFill(this.backgroundImage, this.offset[0x0], this.offset[0x1], this.screenWidth * n / 64, this.screenHeight);
                            this.drawScaledFill(this.backgroundImage, this.offset[0x0] + this.screenWidth - this.screenWidth * n / 64, this.offset[0x1], this.screenWidth * n / 64 + 1, this.screenHeight);
                            break;
                        }
                        default:
                            break;
                        }
                    } else if (this.accessorySlot > 0) {
                        // The banner shows exTexts3[equipSlot] while accessorySlot counts down,
                        // one step per frame. It runs only when no transition is drawn. When it
                        // reaches 0 with state[1] at 0 and chargeLevel at 0 or below, overlay 0x12
                        // is always cleared. 0x11 is cleared only if lastKey2 is 0 or below. 0x10
                        // is cleared only if attackBonus, cooldown3, atkPower and phase are all 0
                        // or below.
                        this.drawBorder(this.backgroundImage, 0x8, this.scrollX + 72 + this.offset[0x0], this.offset[0x1] + 0x0, 336, 32);
                        this.drawString(this.backgroundImage, this.exTexts3[this.equipSlot], this.offset[0x0] + (this.scrollX + 72) + 168, this.offset[0x1] + 0x0 + 16, 0x3, 0xFFFFFF, -1, 0);
                        this.accessorySlot--;
                        if (this.state[0x1] == 0x0) {
                            if (this.chargeLevel <= 0 && this.accessorySlot == 0) {
                                if (this.attackBonus <= 0 && this.cooldown3 <= 0 && this.atkPower <= 0 && this.phase <= 0) {
                                    this.clearOverlay(0x10);
                                }
                                if (this.lastKey2 <= 0) {
                                    this.clearOverlay(0x11);
                                }
                                this.clearOverlay(0x12);
                            } else if (this.accessorySlot < 0) {
                                this.equipSlot = -1;
                            }
                        }
                    }
                }
            } catch (Exception ex) {

            }
            // Black (0) is passed before the margin fills below.
            drawSprite(this.backgroundImage, 0);

            // black out the area outside the play field
            if (this.offset[0x1] != 0) {
                this.backgroundImage.fillRect(0, 0, this.marginLeft, this.offset[0x1]);
                this.backgroundImage.fillRect(0, this.offset[0x1] + this.screenHeight, this.marginLeft, this.offset[0x1] + (this.marginRight & 0x1));
            }
            if (this.offset[0x0] != 0) {
                this.backgroundImage.fillRect(0, 0, this.offset[0x0], this.marginRight);
                this.backgroundImage.fillRect(this.offset[0x0] + this.screenWidth, 0, this.offset[0x0] + (this.marginLeft & 0x1), this.marginRight);
            }
            // An animating frame fills the whole marginLeft by marginRight area once and then
            // clears the flag.
            if (this.animating) {
                this.animating = false;
                drawScaledFill(this.backgroundImage, 0, 0, this.marginLeft, this.marginRight);
            }
            if (this.bossDefeated) {

            }
            this.drawBattle(this.backgroundImage);
            // battleMenu is considered only in state 4, with needsRedraw, dirty3, isReady and
            // finished3 all set, and with either configBytes[0x14] other than 1 or the menu
            // enabled.
            if (this.needsRedraw && this.dirty3 && this.isReady && this.finished3 && (this.configBytes[0x14] != 0x1 || this.battleMenu.isEnabled()) && this.state[0x0] == 0x4) {
                // In this branch it is drawn only with state[1] at 0 and phase at 0 or below. None
                // of menuWindow buttons 0 to 2 may be pressed, and neither button 0 nor 1 may be
                // released. In mode 1 it also waits until lowCounter reaches 10.
                if ((this.flagP && !this.battleMenu.isLocked()) || this.confirmTimer > 0) {
                    if (this.state[0x1] == 0x0 && this.phase <= 0 && !this.menuWindow.getElement(0x2).isPressed() && !this.menuWindow.getElement(0).isPressed() && !this.menuWindow.getElement(0x1).isPressed() && !this.menuWindow.getElement(0).isReleased() && !this.menuWindow.getElement(0x1).isReleased()) {
                        if (this.configBytes[0x14] != 0x1) {
                            this.battleMenu.draw(this.backgroundImage);
                        } else if (this.lowCounter >= 0xA) {
                            this.battleMenu.draw(this.backgroundImage);
                        }
                    }
                } else if (this.battleMenu.isLocked() && this.state[0x1] == 0x0 && this.phase <= 0) {
                    this.battleMenu.draw(this.backgroundImage);
                }
            }
            // In mode 1 the overlay is drawn whenever state 4 is idle, regardless of the flags
            // above.
            if (this.state[0x0] == 0x4 && this.state[0x1] == 0x0 && this.configBytes[0x14] == 0x1 && this.phase <= 0) {
                this.battleMenu.drawActionButton(this.backgroundImage);
            }
            if (this.menuWindow.getElement(0x2).isActive()) {
                HudElement element = this.menuWindow.getElement(0x2);
                this.drawScaledSprite(this.backgroundImage, this.cursorImage, 0, 0, 14, 42, 0, element.getOffsetX(), element.getOffsetY(), 20);
                int n;
                // The button frame is a 14 px left cap, middle tiles of up to 38 px, and a
                // mirrored right cap (transform 1). Width 100 gives tiles of 38 at 14 and 34 at
                // 52, and the right cap at 86. At width 28 or less there is no middle and the
                // right cap sits at 14.
                for (n = 14; n < element.getWidth() - 14; n += Math.min(element.getWidth() - 14 - n, 38)) {
                    this.drawScaledSprite(this.backgroundImage, this.cursorImage, 14, 0, Math.min(element.getWidth() - 14 - n, 38), 42, 0, element.getOffsetX() + n, element.getOffsetY(), 20);
                }
                this.drawScaledSprite(this.backgroundImage, this.cursorImage, 0, 0, 14, 42, 1, element.getOffsetX() + n, element.getOffsetY(), 20);
                if (this.configBytes[0x14] == 0) {
                    this.drawString(this.backgroundImage, this.strings[0x7B], element.getOffsetX() + element.getWidth() / 2, element.getOffsetY() + element.getHeight() / 2, 0x3, 16777215, -1, 0);
                } else if (this.configBytes[0x14] == 2) {
                    this.drawString(this.backgroundImage, this.strings[0xFF], element.getOffsetX() + element.getWidth() / 2, element.getOffsetY() + element.getHeight() / 2, 0x3, 16777215, -1, 0);
                } else {
                    this.drawString(this.backgroundImage, this.strings[0x100], element.getOffsetX() + element.getWidth() / 2, element.getOffsetY() + element.getHeight() / 2 - 6, 0x3, 16777215, -1, 0);
                    this.drawString(this.backgroundImage, this.strings[0x101], element.getOffsetX() + element.getWidth() / 2, element.getOffsetY() + element.getHeight() / 2 + 6, 0x3, 16777215, -1, 0);
                }
            }
            this.paintMode(this.backgroundImage);

            // target is cleared to black first, so only the areaWidth by areaHeight area at
            // offsetX, offsetY receives the frame.
            target.setColor(0x0);
            target.fillRect(0, 0, this.getWidth(), this.getHeight());
            // copy the finished frame to the target, stretched unless at 100%
            if (this.scaleY == 100) {
                target.drawRegion(this.screenImage, 0x0, 0x0, this.screenWidth * this.scale / 0x64, this.screenHeight * this.scale / 0x64, 0, this.offsetX, this.offsetY, 20);
            } else {
                target.drawScaledRegion(this.screenImage, 0, 0, this.screenWidth * this.scale / 100, this.screenHeight * this.scale / 100, 0x0, this.offsetX, this.offsetY, this.areaWidth, this.areaHeight, 20);
            }
            // After this the back buffer repaints nothing until a region is flagged again. The
            // selected branch at the top skips this reset.
            this.dirtyFlags = 0x0;
            this.isLocked = false;
        }
    }
}
