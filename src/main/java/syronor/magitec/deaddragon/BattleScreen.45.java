package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

// Draws unit status icons, markers and numbers, and checks movement against tiles and objects.
class BattleScreen extends BasePanel implements Runnable {
	Thread thread;
	boolean dirty3;
	boolean blocked;
	boolean stateFlag;
	int scale;
	int[][] unitStats3;
	byte[][] statusTimers;
	int scrollX;
	short[][] objects;
	Point cursorPoint = new Point();
	short cameraX;
	short cameraY;
	short[][] frameRects;
	Sprite2[] images2;
	Sprite2 buttonImage2;
	short[] offset = new short[2];
	boolean bossFlag2;
	boolean bossDefeated;
	Page[] panels;
	int screenWidth;
	int screenHeight;
	boolean paused3;

    void drawTileIcons(Sprite sprite, int index) {
        // Units with a negative column 40 draw nothing.
        if (-1 < this.unitStats3[index][40]) {
            int icons = this.unitStats3[index][48];
            int icons2 = this.unitStats3[index][49];
            HudElement panel = this.panels[5].getElement(index);
            int px = panel.getOffsetX();
            int py = panel.getOffsetY();
            if ((icons & 1) != 0) drawScaledSprite(sprite, this.images2[18], 0, 0, 16, 16, 0, px, py, 20);
            if ((icons & 128) != 0) drawScaledSprite(sprite, this.images2[18], 16, 0, 16, 16, 0, px, py, 20);
            if ((icons & 8) != 0) drawScaledSprite(sprite, this.images2[18], 48, 0, 16, 16, 0, px, py, 20);
            if ((icons & 2) != 0) drawScaledSprite(sprite, this.images2[18], 0, 16, 16, 16, 0, px, py, 20);
            if ((icons & 16) != 0) drawScaledSprite(sprite, this.images2[18], 32, 16, 16, 16, 0, px, py, 20);
            if ((icons & 64) != 0) drawScaledSprite(sprite, this.images2[18], 16, 16, 16, 16, 0, px, py, 20);
            // 90+96-2-10 = 174, so each unit's row starts at scrollX + 174 + index*100. Slots
            // along it are 252 apart, from 0 to 1512.
            short dx = (short) (this.scrollX + 90 + 96 - 2 - 10 + index * 100);
            // Bits 4096-65536 and 131072-2097152 pair up (k and k+5) on one source cell and one
            // slot. The first is drawn with transform 2, the second with 0, and the later call
            // draws over the earlier one.
            if ((icons & 4096) != 0) drawScaledSprite(sprite, this.images2[38], 0, 32, 10, 8, 2, (panel.getWidth() + px) - 50, (panel.getHeight() + py) - 8, 20);
            if ((icons & 131072) != 0) drawScaledSprite(sprite, this.images2[38], 0, 32, 10, 8, 0, (panel.getWidth() + px) - 50, (panel.getHeight() + py) - 8, 20);
            if ((icons & 16384) != 0) drawScaledSprite(sprite, this.images2[38], 10, 32, 10, 8, 2, (panel.getWidth() + px) - 40, (panel.getHeight() + py) - 8, 20);
            if ((icons & 524288) != 0) drawScaledSprite(sprite, this.images2[38], 10, 32, 10, 8, 0, (panel.getWidth() + px) - 40, (panel.getHeight() + py) - 8, 20);
            if ((icons & 65536) != 0) drawScaledSprite(sprite, this.images2[38], 40, 32, 10, 8, 2, (panel.getWidth() + px) - 10, (panel.getHeight() + py) - 8, 20);
            if ((icons & 2097152) != 0) drawScaledSprite(sprite, this.images2[38], 40, 32, 10, 8, 0, (panel.getWidth() + px) - 10, (panel.getHeight() + py) - 8, 20);
            if ((icons & 8192) != 0) drawScaledSprite(sprite, this.images2[38], 20, 32, 10, 8, 2, (panel.getWidth() + px) - 30, (panel.getHeight() + py) - 8, 20);
            if ((icons & 262144) != 0) drawScaledSprite(sprite, this.images2[38], 20, 32, 10, 8, 0, (panel.getWidth() + px) - 30, (panel.getHeight() + py) - 8, 20);
            if ((icons & 32768) != 0) drawScaledSprite(sprite, this.images2[38], 30, 32, 10, 8, 2, (panel.getWidth() + px) - 20, (panel.getHeight() + py) - 8, 20);
            if ((icons & 1048576) != 0) drawScaledSprite(sprite, this.images2[38], 30, 32, 10, 8, 0, (panel.getWidth() + px) - 20, (panel.getHeight() + py) - 8, 20);
            // Bits 128-8192 all share the +1260 slot, so when several are set the last one drawn
            // shows. Bits 1-8 share +1512.
            if ((icons2 & 128) != 0) drawScaledSprite(sprite, this.images2[18], 96, 56, 12, 16, 0, this.offset[0] + dx + 1260, this.offset[1] + 2 + 8, 20);
            if ((icons2 & 256) != 0) drawScaledSprite(sprite, this.images2[18], 156, 56, 12, 16, 0, this.offset[0] + dx + 1260, this.offset[1] + 2 + 8, 20);
            if ((icons2 & 512) != 0) drawScaledSprite(sprite, this.images2[18], 96, 72, 12, 19, 0, this.offset[0] + dx + 1260, this.offset[1] + 2 + 8, 20);
            if ((icons2 & 1024) != 0) drawScaledSprite(sprite, this.images2[18], 120, 56, 12, 16, 0, this.offset[0] + dx + 1260, this.offset[1] + 2 + 8, 20);
            if ((icons2 & 2048) != 0) drawScaledSprite(sprite, this.images2[18], 108, 56, 12, 16, 0, this.offset[0] + dx + 1260, this.offset[1] + 2 + 8, 20);
            if ((icons2 & 4096) != 0) drawScaledSprite(sprite, this.images2[18], 132, 56, 12, 16, 0, this.offset[0] + dx + 1260, this.offset[1] + 2 + 8, 20);
            if ((icons2 & 8192) != 0) drawScaledSprite(sprite, this.images2[18], 144, 56, 12, 16, 0, this.offset[0] + dx + 1260, this.offset[1] + 2 + 8, 20);
            if ((icons2 & 1) != 0) drawScaledSprite(sprite, this.images2[18], 108, 40, 12, 16, 0, this.offset[0] + dx + 1512, this.offset[1] + 2 + 8, 20);
            if ((icons2 & 2) != 0) drawScaledSprite(sprite, this.images2[18], 120, 40, 12, 16, 0, this.offset[0] + dx + 1512, this.offset[1] + 2 + 8, 20);
            if ((icons2 & 4) != 0) drawScaledSprite(sprite, this.images2[18], 132, 40, 12, 16, 0, this.offset[0] + dx + 1512, this.offset[1] + 2 + 8, 20);
            if ((icons2 & 8) != 0) drawScaledSprite(sprite, this.images2[18], 144, 40, 12, 16, 0, this.offset[0] + dx + 1512, this.offset[1] + 2 + 8, 20);
            // Timer 5 is shown as stored; the timers below are shown one higher.
            if (this.statusTimers[index][5] > 0) drawSmallNumber(sprite, (this.offset[0] + dx + 1512) + 13, (this.offset[1] + 2 + 8) + 13, this.statusTimers[index][5]);
            // Timers 0-4 and 6 are drawn only once bossDefeated is set.
            if (this.bossDefeated) {
                if (this.statusTimers[index][0] > 0) drawSmallNumber(sprite, (this.offset[0] + dx + 0) + 13, (this.offset[1] + 2 + 8) + 13, this.statusTimers[index][0] + 1);
                if (this.statusTimers[index][1] > 0) drawSmallNumber(sprite, (this.offset[0] + dx + 252) + 13, (this.offset[1] + 2 + 8) + 13, this.statusTimers[index][1] + 1);
                if (this.statusTimers[index][2] > 0) drawSmallNumber(sprite, (this.offset[0] + dx + 504) + 13, (this.offset[1] + 2 + 8) + 13, this.statusTimers[index][2] + 1);
                if (this.statusTimers[index][3] > 0) drawSmallNumber(sprite, (this.offset[0] + dx + 756) + 13, (this.offset[1] + 2 + 8) + 13, this.statusTimers[index][3] + 1);
                if (this.statusTimers[index][4] > 0) drawSmallNumber(sprite, (this.offset[0] + dx + 1008) + 13, (this.offset[1] + 2 + 8) + 13, this.statusTimers[index][4] + 1);
                if (this.statusTimers[index][6] > 0) drawSmallNumber(sprite, (this.offset[0] + dx + 1260) + 13, (this.offset[1] + 2 + 8) + 13, this.statusTimers[index][6] + 1);
            }
        }
    }

    void drawMarker(Sprite sprite, int x, int y, int type) {
        int returnX = x;
        int returnY = y;
        // Only types 0 and 1 draw; any other type is a no-op.
        switch (type) {
            case 0:
                drawScaledSprite(sprite, this.buttonImage2, 36, 50, 36, 26, 0, returnX, returnY, 20);
                return;
            case 1:
                drawScaledSprite(sprite, this.buttonImage2, 0, 50, 36, 26, 0, returnX, returnY, 20);
                return;
            default:
                return;
        }
    }

    // Draws value right-aligned at x; style picks the digit font (0-3, 4-7, 8, 9, 10).
    void drawNumber(Sprite sprite, int x, int y, int value, int style) {
        int exp = value;
        boolean dotsFlag = false;
        int dx = x;
        int dy = y;
        // Digits are drawn from the absolute value. Only styles 0-3 add a minus sign, and the
        // other styles drop it.
        if (exp < 0) {
            dotsFlag = true;
            exp *= -1;
        }
        // Each style draws from the last digit leftward and stops when no higher digit remains.
        // For example, 345 in style 0 puts 5 at x, 4 at x-8 and 3 at x-16. Zero draws a single 0,
        // and beyond 8 digits only the low 8 show. Styles above 10 draw nothing.
        if (style <= 3) {
            int base = 1;
            int p = 0;
            while (p < 8) {
                drawScaledSprite(sprite, this.images2[23], ((exp / base) % 10) * 8, style * 10, 8, 10, 0, dx - (p * 8), dy, 20);
                base *= 10;
                if (exp < base) {
                    break;
                }
                p++;
            }
            if (dotsFlag) drawScaledSprite(sprite, this.images2[23], 120, 4, 8, 4, 0, (dx - (p * 12)) - 12 - 6, dy + 3, 20);
        } else if (style <= 7) {
            int base2 = 1;
            int p2 = 0;
            while (p2 < 8) {
                drawScaledSprite(sprite, this.images2[19], ((exp / base2) % 10) * 14, (style - 4) * 16, 14, 16, 0, dx - (p2 * 14), dy, 20);
                base2 *= 10;
                if (exp < base2) {
                    return;
                }
                p2++;
            }
        } else if (style <= 8) {
            // Values are held to 0..100, so at most three digits are drawn.
            if (exp < 0) {
                exp = 0;
            }
            if (exp > 100) {
                exp = 100;
            }
            int base3 = 1;
            int p3 = 0;
            while (true) {
                if (p3 >= 10) {
                    break;
                }
                // Digits 0-5 come from the top row and 6-9 from the row 16 pixels lower, since
                // digit*22 wraps at 132. For example, 7 reads x 22, row 16. The extra -22 puts the
                // last digit's right edge at x.
                drawScaledSprite(sprite, this.images2[20], (((exp / base3) % 10) * 22) % 132, ((exp / base3) % 10 > 5) ? 16 : 0, 22, 16, 0, dx - (p3 * 22) - 22, dy, 20);
                base3 *= 10;
                if (exp < base3) {
                    break;
                }
                p3++;
            }
        } else if (style <= 9) {
            int base4 = 1;
            int p4 = 0;
            while (true) {
                if (p4 >= 8) {
                    break;
                }
                drawScaledSprite(sprite, this.images2[33], ((exp / base4) % 10) * 10, 42, 10, 12, 0, dx - (p4 * 10), dy, 20);
                base4 *= 10;
                if (exp < base4) {
                    break;
                }
                p4++;
            }
        } else if (style <= 10) {
            int base5 = 1;
            int p5 = 0;
            while (true) {
                if (p5 >= 8) {
                    break;
                }
                drawScaledSprite(sprite, this.images2[38], ((exp / base5) % 10) * 10, 78, 10, 12, 0, dx - (p5 * 10), dy, 20);
                base5 *= 10;
                if (exp < base5) {
                    break;
                }
                p5++;
            }
        }
    }

    // Draws an image region with all source and destination coordinates scaled by scale percent.
    void drawScaledImage3(Sprite sprite, Sprite2 spriteImage, int srcX, int srcY, int srcW, int srcH, int flip, int dstX, int dstY, int anchor) {
        int x = srcX;
        int y = srcY;
        int w = srcW;
        int h = srcH;
        int transform = flip;
        int destX = dstX;
        int destY = dstY;
        int anchorValue = anchor;
        // Integer division truncates. At scale 150, srcX 16 becomes 24 and w 10 becomes 15; at
        // scale 100 nothing changes.
        sprite.drawRegion(spriteImage, (scale * x) / 100, (scale * y) / 100, (scale * w) / 100, (scale * h) / 100, transform, (destX * scale) / 100, (scale * destY) / 100, anchorValue);
    }

    /**
     * Returns false when the tile at (x, y) collides, or when an object overlaps the next tile in
     * the given direction. Directions: 0 is up, 1 is down, 2 is left, 3 is right.
     */
    boolean canMoveTo(int x, int y, int direction) {
        // Snaps to the 16-pixel grid, so x 37 becomes 32. Division truncates toward zero, so -5
        // becomes 0.
        int i2 = (x / 16) * 16;
        int tilePos = (y / 16) * 16;
        if (checkTileCollision(i2, tilePos, 0, 0, 16, 16, (byte) direction, true)) {
            return false;
        }
        // While blocked is set, only the tile check applies and objects are not consulted.
        if (!this.blocked) {
            int x2 = 0;
            if (direction == 3) x2 = 0 + 16;
            if (direction == 2) x2 -= 16;
            int y2 = 0;
            if (direction == 1) y2 = 0 + 16;
            if (direction == 0) y2 -= 16;
            // Slots 0 and 1 are never tested, and a negative column 1 marks a slot as skipped.
            for (int j2 = 2; j2 < 500; j2++) {
                if (this.objects[j2][1] >= 0) {
                    if (this.blocked) {
                        if (!(this.objects[j2][22] == 130)) {
                            continue;
                        }
                    }
                    // While bossFlag2 is set, objects with column 22 equal to 130, and type 83,
                    // are ignored.
                    if (this.bossFlag2) {
                        if (!(this.objects[j2][22] != 130)) {
                            continue;
                        }
                        if (!(this.objects[j2][1] != 83)) {
                            continue;
                        }
                    }
                    // Objects outside the camera view are ignored. The view is widened left by the
                    // object's width (column 7) and up by its height (column 8), so a partly
                    // visible object still counts.
                    if (this.objects[j2][2] - this.cameraX <= -this.objects[j2][7] || this.objects[j2][2] - this.cameraX >= this.screenWidth || this.objects[j2][3] - this.cameraY <= -this.objects[j2][8] || this.objects[j2][3] - this.cameraY >= this.screenHeight) {
                        continue;
                    } else {
                        // These types never block, whether they overlap or not. Types 50 and 55
                        // are skipped only while column 4 is 0.
                        if (!(this.objects[j2][1] != 45)) {
                            continue;
                        }
                        if (!(this.objects[j2][1] != 72)) {
                            continue;
                        }
                        if (!(this.objects[j2][1] != 105)) {
                            continue;
                        }
                        if (!((this.objects[j2][1] < 61 || this.objects[j2][1] > 66))) {
                            continue;
                        }
                        if (!(this.objects[j2][1] != 95)) {
                            continue;
                        }
                        if (!(this.objects[j2][1] != 83)) {
                            continue;
                        }
                        if (!(this.objects[j2][1] != 50 || this.objects[j2][4] != 0)) {
                            continue;
                        }
                        if (!(this.objects[j2][1] != 55 || this.objects[j2][4] != 0)) {
                            continue;
                        }
                        // The probe tile is tested against the object's box, built from its
                        // position plus the four offsets of frameRects row objects[j2][0].
                        if (!rectsOverlap(i2 + x2, tilePos + y2, (i2 + x2) + 16, (tilePos + y2) + 16, this.objects[j2][2] + this.frameRects[this.objects[j2][0]][0], this.objects[j2][3] + this.frameRects[this.objects[j2][0]][1], this.objects[j2][2] + this.frameRects[this.objects[j2][0]][2], this.objects[j2][3] + this.frameRects[this.objects[j2][0]][3])) {
                            continue;
                        } else if (!(this.objects[j2][1] != 51)) {
                            continue;
                        } else if (!(this.objects[j2][1] != 52)) {
                            continue;
                        } else if (!(this.objects[j2][1] != 59)) {
                            continue;
                        } else if (!(this.objects[j2][1] != 58)) {
                            continue;
                        } else if (this.objects[j2][1] < 106) {
                            return false;
                        } else if (!(this.objects[j2][1] != 106)) {
                            continue;
                        } else if (!(this.objects[j2][1] != 107)) {
                            continue;
                        } else if (this.objects[j2][1] == 108) {
                            continue;
                        }
                    }
                }
            }
        }
        // Nothing in the way, so the move is allowed.
        return true;
    }

}
