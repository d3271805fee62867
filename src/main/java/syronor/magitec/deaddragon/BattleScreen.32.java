package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Font;
import engine.lib.graphics.Sprite2;

class BattleScreen extends BasePanel implements Runnable {

    int scale;
    int scaleY;
    int screenWidth;
    int scrollX;
    boolean paused3;
    boolean isReady;
    int billingResult;
    String errorCode;
    boolean selected;
    boolean dragging;
    Sprite2 buttonImage2;

    Point cursor = new Point();
    boolean isLocked = false;
    int frameCount = 0;
    short lastTarget = -1;
    Font[] fonts = new Font[4];
    short[][] unitStats;
    Sprite2[] images2;
    Sprite2[] effects;
    Sprite2[] iconImages;
    byte[] state;
    short[][] cursors;
    byte chargeLevel;
    int[] colorArgs;
    byte idleFlag;
    short lineWidth;
    short textLength;
    byte lineCount;
    boolean textDone;
    int[] alphaLevels;
    int gold2;
    short[][] objects;
    int[][] unitStats2;
    String[] labels;
    int[] damageValues;
    String[] unitNames2;
    boolean dirty6;
    int[] frameIndexes;
    byte[][][] actionPlan;
    short[] indexMap;
    short[][] itemTable2;
    String[] strings;
    boolean finished3;
    Thread thread;

    void drawStatusPanel(Sprite anim, int unit) {
        drawPanelA(anim);
        drawBackground(anim);
        drawString(anim, strings[130], screenWidth / 2, 13, 3, 0xFFFFFF, 0, 0);
        drawIcons(anim, 4);
        drawBorder(anim, 0, scrollX + 48 - 4, 104, 161, 32 * 9 / 2);
        // Per-value vertical nudge for the portrait. unitStats2[unit][19] must be 0..4, e.g. 3
        // gives -18, so the image is drawn at y -12.
        int class0 = new int[]{6,0,12,-18,12}[unitStats2[unit][19]];
        drawScaledImage(anim, effects[unitStats2[unit][19]], screenWidth - 341 + 16, 6 + class0, 160 / 8);
        drawScaledSprite(anim, images2[33], 0, 0, 18, 56 / 4, 0, scrollX + 48 + 100, 31 * 4, 160 / 8);
        drawNumber(anim, scrollX + 48 + 34 * 4, 32 * 4, unitStats2[unit][0], 9);
        drawHeaderBar(anim, scrollX + 48, 120);
        drawString(anim, unitNames2[unit], scrollX + 48 + 12, 130, 6, 0xFFFFFF, 0, 0);
        drawScaledSprite(anim, images2[33], 0, 54, 34, 56 / 4, 0, scrollX + 48 + 10, 37 * 4 + 2, 160 / 8);
        drawScaledSprite(anim, images2[25], 0, 0, 82, 32 / 4, 0, scrollX + 48 + 64 + 4, 158, 160 / 8);
        // Bar width = current * 82 / max, rounded down, e.g. 45 of 90 gives 41px. The max at index
        // 2 (index 3 for the second bar) must be nonzero.
        drawScaledSprite(anim, images2[25], 0, 16, unitStats2[unit][29] * 82 / unitStats2[unit][2], 32 / 4, 0, scrollX + 48 + 64, 154, 160 / 8);
        drawScaledSprite(anim, images2[25], 0, 8, 82, 32 / 4, 0, scrollX + 48 + 64 + 4, 178, 160 / 8);
        drawScaledSprite(anim, images2[25], 0, 26, unitStats2[unit][30] * 82 / unitStats2[unit][3], 32 / 4, 0, scrollX + 48 + 64, 174, 160 / 8);
        drawNumber(anim, scrollX + 48 + 87, 150, unitStats2[unit][29], 9);
        drawScaledSprite(anim, images2[23], 66, 50, 32 / 4, 52 / 4, 0, scrollX + 48 + 102, 150, 160 / 8);
        drawNumber(anim, scrollX + 48 + 34 * 4, 150, getSkillCost(unit), 9);
        drawScaledSprite(anim, images2[33], 34, 54, 32, 56 / 4, 0, scrollX + 48 + 10, 169, 160 / 8);
        drawNumber(anim, scrollX + 48 + 87, 42 * 4 + 1, unitStats2[unit][30], 9);
        drawScaledSprite(anim, images2[23],  66, 50, 32 / 4, 52 / 4, 0, scrollX + 48 + 102, 169, 160 / 8);
        drawNumber(anim, scrollX + 48 + 34 * 4, 42 * 4 + 1, unitStats2[unit][3], 9);
        int exp = 0;
        if (unitStats2[unit][0] != 0) exp = damageValues[unitStats2[unit][0] - 1];
        drawScaledSprite(anim, images2[33], 0, 30, 28, 48 / 4, 0, scrollX + 48 + 10, 198, 160 / 8);
        drawScaledSprite(anim, images2[33], 52, 16, 40, 56 / 4, 0, scrollX + 48 + 10, 216, 160 / 8);
        drawNumber(anim, scrollX + 48 + 34 * 4 - 12, 198, unitStats2[unit][1], 9);
        // From 99 up, the remaining amount shows as 0. Below that it is damageValues[level] minus
        // index 1, so damageValues needs entries up to index 98.
        if (unitStats2[unit][0] >= 99) {
            drawNumber(anim, scrollX + 48 + 34 * 4 - 12, 216, 0, 9);
        } else {
            drawNumber(anim, scrollX + 48 + 34 * 4 - 12, 216, damageValues[unitStats2[unit][0]] - unitStats2[unit][1], 9);
        }
        drawBorder(anim, 0, screenWidth - 44 - 214, 189, 214, 114);
        for (int i = 0; i < 6; i++) {
            // Source tiles run (66,54), (98,54), (130,54), then (0,68), (32,68), (64,68). Two
            // columns of three are drawn for stats 4..9.
            int srcX = i < 3 ? i * 32 + 66 : (i + 2) % 5 * 32;
            drawScaledSprite(anim, images2[33], srcX, (i + 2) / 5 * 14 + 54, 32, 56 / 4, 0, screenWidth - 44 - 214 + 12 + i / 3 * 105, i % 3 * 18 + 205, 160 / 8);
            // Values above 999 are shown as 999 so the number stays three digits.
            if (unitStats2[unit][i + 4] <= 999)
                drawNumber(anim, screenWidth - 44 - 214 + i / 3 * 105 + 85, i % 3 * 18 + 205, unitStats2[unit][i + 4], 9);
            else
                drawNumber(anim, screenWidth - 44 - 214 + i / 3 * 105 + 85, i % 3 * 18 + 205, 999, 9);
        }
        drawString(anim, strings[131] + "\uff1a", screenWidth - 44 - 214 + 12, 263, 5 * 4, 0xFFFFFF, 0, 0);
        int count = 0;
        int[] equipIndexes = {14, 12, 15, 13, 16, 17};
        int textW = fonts[0].stringWidth(strings[131] + "\uff1a");
        // Converts the measured pixel width into percent units, e.g. 60px at scale 300 gives 20.
        int startX = screenWidth - 44 - 214 + 12 + textW * 100 / scale;
        for (int j = 0; j < 6; j++) {
            // Only slots below 100 get an icon. count packs them leftwards with no gaps, while the
            // icon image still follows slot order j.
            if (unitStats2[unit][equipIndexes[j]] < 100) {
                drawScaledSprite(anim, images2[18], j % 4 * 16, j / 4 * 16 + 32, 16, 16, 0, startX + count * 16, 263, 160 / 8);
                count++;
            }
        }
        labels[0] = "" + computeEquipBonus(unit, 0);
        drawString(anim, expandMessage(132), screenWidth - 44 - 214 + 12, 283, 5 * 4, 0xFFFFFF, 0, 0);
    }

    /**
     * Two tiled frames. The first is 38+22+21+26 = 107 wide plus a 4px cap (to x+111); the second
     * starts at x+116 and is 38+44+5+26 = 113 wide plus a cap (to x+233).
     */
    void drawSlotFrame(Sprite anim, int x, int y) {
        drawScaledSprite(anim, images2[33], 30, 84, 38, 64 / 4, 0, x, y + 64 / 4, 160 / 8);
        for (int i = 0; i < 1; i++) {
            drawScaledSprite(anim, images2[33], 68, 84, 22, 64 / 4, 0, x + 38 + i * 22, y + 64 / 4, 160 / 8);
        }
        drawScaledSprite(anim, images2[33], 68, 84, 22 - 1, 64 / 4, 0, x + 38 + 22, y + 64 / 4, 160 / 8);
        drawScaledSprite(anim, images2[33], 90, 84, 26, 64 / 4, 0, x + 38 + 22 + 21, y + 64 / 4, 160 / 8);
        drawScaledSprite(anim, images2[33], 116, 84, 4, 64 / 4, 0, x + 111 - 4, y + 64 / 4, 160 / 8);
        drawScaledSprite(anim, images2[33], 30, 84, 38, 64 / 4, 0, x + 116, y + 64 / 4, 160 / 8);
        for (int i = 0; i < 2; i++) {
            drawScaledSprite(anim, images2[33], 68, 84, 22, 64 / 4, 0, x + 116 + 38 + i * 22, y + 64 / 4, 160 / 8);
        }
        drawScaledSprite(anim, images2[33], 68, 84, 5, 64 / 4, 0, x + 116 + 38 + 22 * 2, y + 64 / 4, 160 / 8);
        drawScaledSprite(anim, images2[33], 90, 84, 26, 64 / 4, 0, x + 38 + 116 + 44 + 5, y + 64 / 4, 160 / 8);
        drawScaledSprite(anim, images2[33], 116, 84, 4, 64 / 4, 0, x + 116 + 117 - 4, y + 64 / 4, 160 / 8);
        drawScaledSprite(anim, images2[33], 118, 0, 34, 56 / 4, 0, x + 116 + 1, y + 1 + 64 / 4, 160 / 8);
        drawNumber(anim, x + 116 + 110 - 1 * 8, y + 19, gold2, 0);
        drawScaledSprite(anim, images2[33], 82, 0, 34, 56 / 4, 0, x + 1, y + 1 + 64 / 4, 160 / 8);
    }

    void drawStatBars(Sprite anim, int unit, int x, int y) {
        drawScaledSprite(anim, images2[25], 0, 0, 82, 32 / 4, 0, x + 74 + 43, y + 32, 160 / 8);
        drawScaledSprite(anim, images2[25], 0, 16, unitStats2[unit][29] * 82 / unitStats2[unit][2], 32 / 4, 0, x + 72 + 43, y + 28, 160 / 8);
        drawScaledSprite(anim, images2[23], 30, 50, 72 / 4, 40 / 4, 0, x + 74 + 43, y + 24, 160 / 8);
        drawNumber(anim, x + 114 + 43, y + 24, unitStats2[unit][29], 0);
        drawNumber(anim, x + 144 + 43, y + 24, getSkillCost(unit), 0);
        drawScaledSprite(anim, images2[23], 66, 50, 32 / 4, 52 / 4, 0, x + 121 + 43, y + 24, 160 / 8);
        drawScaledSprite(anim, images2[25], 0, 8, 82, 32 / 4, 0, x + 74 + 43, y + 47, 160 / 8);
        drawScaledSprite(anim, images2[25], 0, 26, unitStats2[unit][30] * 82 / unitStats2[unit][3], 32 / 4, 0, x + 72 + 43, y + 44, 160 / 8);
        drawScaledSprite(anim, images2[23], 48, 50, 72 / 4, 40 / 4, 0, x + 74 + 43, y + 40, 160 / 8);
        drawNumber(anim, x + 114 + 43, y + 40, unitStats2[unit][30], 0);
        drawNumber(anim, x + 144 + 43, y + 40, unitStats2[unit][3], 0);
        drawScaledSprite(anim, images2[23], 66, 50, 32 / 4, 52 / 4, 0, x + 121 + 43, y + 38, 160 / 8);
    }

    void drawPartyEntry(Sprite anim, int unit, int x, int y, int row) {
        int offsetX = row * 12;
        // Maps unitStats2[unit][19] (0..4) to a 60px row of the sheet, e.g. 2 gives row 4 at y
        // 240.
        drawScaledSprite(anim, images2[43], 0, new int[]{0,1,4,3,2}[unitStats2[unit][19]] * 60, offsetX + 226, 60, 0, x + 1 * 2, y, 160 / 8);
        drawWindow(anim, x - 1 * 2, y, offsetX + 224, 60);
        drawScaledSprite(anim, buttonImage2, 0, 0, 82, 20, 0, x + 70 * 2 + offsetX, y + 1 * 2, 160 / 8);
        drawString(anim, unitNames2[unit], x + 70 * 2 + 5 * 2 + offsetX, y + 3 * 4, 6, 0xFFFFFF, -1, 0);
        // A preview is shown only while the selected item (indexMap through cursors[2][0]) has id
        // 37..41. 37 shows bars, 38 stats 4/5, 39 stats 7/8, 40 stats 6/9, and 41 stat 0.
        if (state[3] == 2 && state[2] == 1 && cursors[2][2] > 0 && itemTable2[indexMap[cursors[2][0]]][0] >= 37 && itemTable2[indexMap[cursors[2][0]]][0] <= 41) {
            if (itemTable2[indexMap[cursors[2][0]]][0] == 41) {
                drawScaledSprite(anim, images2[33], 0, 0, 18, 14, 0, x + 74 + 43 + offsetX, y + 24, 160 / 8);
                drawNumber(anim, x + 144 - 15 + 43 + offsetX, y + 24 + 2, unitStats2[unit][0], 9);
            } else if (itemTable2[indexMap[cursors[2][0]]][0] == 37) {
                drawStatBars(anim, unit, x + offsetX, y);
            } else if (itemTable2[indexMap[cursors[2][0]]][0] == 38) {
                drawScaledSprite(anim, images2[33], 66, 54, 32, 14, 0, x + 74 + 43 + offsetX, y + 24, 160 / 8);
                drawNumber(anim, x + 144 - 15 + 43 + offsetX, y + 24 + 2, unitStats2[unit][4], 9);
                drawScaledSprite(anim, images2[33], 98, 54, 32, 14, 0, x + 74 + 43 + offsetX, y + 40, 160 / 8);
                drawNumber(anim, x + 144 - 15 + 43 + offsetX, y + 40 + 2, unitStats2[unit][5], 9);
            } else if (itemTable2[indexMap[cursors[2][0]]][0] == 39) {
                drawScaledSprite(anim, images2[33], 0, 68, 32, 14, 0, x + 74 + 43 + offsetX, y + 24, 160 / 8);
                drawNumber(anim, x + 144 - 15 + 43 + offsetX, y + 24 + 2, unitStats2[unit][7], 9);
                drawScaledSprite(anim, images2[33], 32, 68, 32, 14, 0, x + 74 + 43 + offsetX, y + 40, 160 / 8);
                drawNumber(anim, x + 144 - 15 + 43 + offsetX, y + 40 + 2, unitStats2[unit][8], 9);
            } else if (itemTable2[indexMap[cursors[2][0]]][0] == 40) {
                drawScaledSprite(anim, images2[33], 130, 54, 32, 14, 0, x + 74 + 43 + offsetX, y + 24, 160 / 8);
                drawNumber(anim, x + 144 - 15 + 43 + offsetX, y + 24 + 2, unitStats2[unit][6], 9);
                drawScaledSprite(anim, images2[33], 64, 68, 32, 14, 0, x + 74 + 43 + offsetX, y + 40, 160 / 8);
                drawNumber(anim, x + 144 - 15 + 43 + offsetX, y + 40 + 2, unitStats2[unit][9], 9);
            }
            // Bits 1, 2 and 128 of stat 34 draw at one spot, so when several are set the later one
            // covers the earlier.
            if ((unitStats2[unit][34] & 1) != 0) {
                drawScaledSprite(anim, images2[18], 0, 0, 16, 16, 0, x + 4 + 43, y + 44, 160 / 8);
            }
            if ((unitStats2[unit][34] & 2) != 0) {
                drawScaledSprite(anim, images2[18], 0, 16, 16, 16, 0, x + 4 + 43, y + 44, 160 / 8);
            }
            if ((unitStats2[unit][34] & 128) != 0) {
                drawScaledSprite(anim, images2[18], 16, 0, 16, 16, 0, x + 4 + 43, y + 44, 160 / 8);
            }
        } else {
            drawScaledSprite(anim, images2[25], 0, 0, 82, 32 / 4, 0, x + 74 + 43 + offsetX, y + 32, 160 / 8);
            drawScaledSprite(anim, images2[25], 0, 16, unitStats2[unit][29] * 82 / unitStats2[unit][2], 32 / 4, 0, x + 72 + 43 + offsetX, y + 28, 160 / 8);
            drawScaledSprite(anim, images2[23], 30, 50, 72 / 4, 40 / 4, 0, x + 74 + 43 + offsetX, y + 24, 160 / 8);
            drawNumber(anim, x + 114 + 43 + offsetX, y + 24, unitStats2[unit][29], 0);
            drawNumber(anim, x + 144 + 43 + offsetX, y + 24, getSkillCost(unit), 0);
            drawScaledSprite(anim, images2[23], 66, 50, 32 / 4, 52 / 4, 0, x + 121 + 43 + offsetX, y + 24, 160 / 8);
            drawScaledSprite(anim, images2[25], 0, 8, 82, 32 / 4, 0, x + 74 + 43 + offsetX, y + 47, 160 / 8);
            drawScaledSprite(anim, images2[25], 0, 26, unitStats2[unit][30] * 82 / unitStats2[unit][3], 32 / 4, 0, x + 72 + 43 + offsetX, y + 44, 160 / 8);
            drawScaledSprite(anim, images2[23], 48, 50, 72 / 4, 40 / 4, 0, x + 74 + 43 + offsetX, y + 40, 160 / 8);
            drawNumber(anim, x + 114 + 43 + offsetX, y + 40, unitStats2[unit][30], 0);
            drawNumber(anim, x + 144 + 43 + offsetX, y + 40, unitStats2[unit][3], 0);
            drawScaledSprite(anim, images2[23], 66, 50, 32 / 4, 52 / 4, 0, x + 121 + 43 + offsetX, y + 38, 160 / 8);
            if ((unitStats2[unit][34] & 1) != 0) {
                drawScaledSprite(anim, images2[18], 0, 0, 16, 16, 0, x + 4 + 43, y + 44, 160 / 8);
            }
            if ((unitStats2[unit][34] & 2) != 0) {
                drawScaledSprite(anim, images2[18], 0, 16, 16, 16, 0, x + 4 + 43, y + 44, 160 / 8);
            }
            if ((unitStats2[unit][34] & 128) != 0) {
                drawScaledSprite(anim, images2[18], 16, 0, 16, 16, 0, x + 4 + 43, y + 44, 160 / 8);
            }
        }
    }

    /**
     * Percent arguments become pixels through scale, e.g. scale 480 and 25 gives 120.
     */
    void fillPercentRect(Sprite anim, int xPercent, int yPercent, int wPercent, int hPercent, int color) {
        anim.setColor(color);
        anim.setClip(scale * xPercent / 100, scale * yPercent / 100, scale * wPercent / 100, scale * hPercent / 100);
    }

    void drawItemIcon(Sprite anim, int obj, int slot, int dstX, int dstY, int width, int anchor) {
        int frame = frameCount / 3 % 3;
        // slot must be at least 6; rows are 7 wide, so slot 6 reads index 4 and slot 7 reads index
        // 11.
        int animIndex = frameIndexes[(slot - 6) * 7 + 4];
        int frameX = 0;
        int frameH = 75;
        int srcY = 0;
        // objects[obj][23] and [9] pick the source rectangle. Values other than those listed keep
        // the 0/75 defaults.
        if (objects[obj][23] == 1) {
            frameH = 75;
            frameX = 0;
            srcY = 0;
            if (objects[obj][9] == 0) {
                frameH = 75;
                frameX = 48;
                srcY = 48;
            } else if (objects[obj][9] == 1) {
                frameH = 78;
                frameX = 67;
                srcY = 96;
            }
        } else if (objects[obj][23] == 2) {
            frameH = 78;
            frameX = 0;
            srcY = 0;
            if (objects[obj][9] == 0) {
                frameH = 78;
                frameX = 67;
                srcY = 163;
            } else if (objects[obj][9] == 1) {
                frameH = 75;
                frameX = 48;
                srcY = 0;
            }
        }
        // col cycles 0..3, changing every 3 frames, and gives rows 0, 1, 2, 1 as a back-and-forth
        // loop.
        int col = frameCount / 3 % 4;
        int row = 0;
        if (col < 3) row = col % 3;
        else row = 1;
        drawImage(anim, iconImages[animIndex], srcY, row * frameH, frameX, frameH, width, dstX, dstY, 160 / 8);
    }

    // Scroll bar: the track first, then a thumb sized and placed by the given values.
    void drawGauge(Sprite anim, int sx, int x, int y, int availHeight, int usableHeight, int currentValue, int maxValue) {
        int i;
        // Whole 44px tiles first, then one partial tile for the remainder, e.g. a 160px track is 3
        // tiles plus 28px.
        for (i = 0; i * 44 + 44 <= availHeight - 5 * 8; i++) {
            drawScaledSprite(anim, buttonImage2, 20, 20, 44, 18, 5, x, y + 10 * 2 + i * 44, 160 / 8);
        }
        if ((availHeight - 5 * 8) % 44 > 0) {
            drawScaledSprite(anim, buttonImage2, 20, 20, (availHeight - 5 * 8) % 44, 18, 5, x, y + 10 * 2 + i * 44, 160 / 8);
        }
        // The track is availHeight minus the two 20px end caps. Thumb length = track * current /
        // (usable + current), e.g. track 160, usable 300, current 100 gives 40.
        int filledH = (availHeight - 5 * 8) * currentValue / (usableHeight + currentValue);
        // The thumb offset spreads the leftover track over maxValue/usableHeight, e.g. (160 - 40)
        // * 150 / 300 = 60. usableHeight must be nonzero.
        int scrollOffset = (availHeight - 5 * 8 - filledH) * maxValue / usableHeight;
        int j;
        for (j = 0; j * 44 + 44 <= filledH; j++) {
            drawScaledSprite(anim, buttonImage2, 1, 38, 44, 10, 5, x + 4, y + scrollOffset + j * 44 + 10 * 2, 160 / 8);
        }
        if (filledH % 44 > 0) {
            drawScaledSprite(anim, buttonImage2, 1, 38, filledH % 44, 10, 5, x + 4, y + scrollOffset + j * 44 + 10 * 2, 160 / 8);
        }
        drawScaledSprite(anim, buttonImage2, 0, 38, 3, 10, 5, x + 4, y + 10 * 2 + scrollOffset, 160 / 8);
        drawScaledSprite(anim, buttonImage2, 58, 38, 6, 10, 5, x + 4, y + scrollOffset + 10 * 2 + filledH - 5, 160 / 8);
        // The end caps are drawn last so they cover the ends of the tiled track.
        drawScaledSprite(anim, buttonImage2, 0, 20, 10 * 2, 18, 5, x, y, 160 / 8);
        drawScaledSprite(anim, buttonImage2, 64, 20, 10 * 2, 18, 5, x, y + availHeight - 10 * 2, 160 / 8);
    }

    // Advances the typed-out message by one step; '#' starts an inline control code.
    void drawWrappedText(Sprite anim, int idx, String text, int x, int y, int anchor, int font) {
        int currentColorInitial = 0;
        int extraW = 0;
        short xBase = unitStats[idx][7];
        short yBase = unitStats[idx][8];
        int textW = unitStats[idx][9] * scale / 100;
        int str_pos = textLength;
        int endPos = str_pos + 1;
        // lastTarget caches the font index shared with drawScaledText; setFont runs only when it
        // changes. It must stay in 0..3 for fonts.
        if (lastTarget != font) {
            lastTarget = (short) font;
            anim.setFont(fonts[lastTarget]);
        }
        if (chargeLevel > 0 && idleFlag <= 0) {
            int colorInitial = colorArgs[chargeLevel - 1];
        }
        // Each call reveals one more visible character. textLength is the cursor kept between
        // calls, and control codes and ideographic spaces are consumed here without taking a step.
        while (true) {
            // The '#' test reads one character at textLength, so textLength must be below
            // text.length(), and a '#' needs a following character or substring throws.
            if (text.substring(textLength, textLength + 1).equals("#")) {
                textLength++;
                str_pos++;
                int nextEnd = endPos + 1;
                String str = text.substring(textLength, textLength + 1);
                if (str.equals("c")) {
                    if (idleFlag <= 0) {
                        int colorInitial = colorArgs[chargeLevel];
                    }
                    chargeLevel++;
                } else if (str.equals("b")) {
                    if (idleFlag <= 0) {
                        int colorInitial = colorArgs[currentColorInitial];
                    }
                    currentColorInitial++;
                } else if (!str.equals("d")) {
                    if (str.equals("f")) {
                        if (idleFlag <= 0) {
                            lastTarget = (short) colorArgs[currentColorInitial];
                            currentColorInitial++;
                        }
                        anim.setFont(fonts[lastTarget]);
                    } else if (!str.equals("k")) {
                        // An unknown code steps back onto the '#', so it is drawn as ordinary text
                        // and the loop stops.
                        if (!str.equals("n")) {
                            textLength--;
                            int prevPos = str_pos - 1;
                            endPos = nextEnd - 1;
                            break;
                        }
                        // "#n" starts a new line and clears the running line width.
                        lineCount++;
                        lineWidth = 0;
                        extraW += 10;
                    }
                }
                textLength++;
                str_pos++;
                endPos = nextEnd + 1;
                continue;
            }
            // If the next character would pass the window width (unitStats[idx][9] as a percent of
            // scale), it wraps to a new line instead of extending this one.
            if (textW < (xBase + x + 28) * scale / 100 + lineWidth + fonts[lastTarget].stringWidth(text.substring(str_pos, endPos))) {
                lineCount++;
                lineWidth = 0;
                break;
            }
            // Only an ideographic space (U+3000) keeps the loop going, so a run of them is shown
            // together.
            if (!text.substring(textLength, textLength + 1).equals("\u3000")) {
                break;
            }
            textLength++;
            if (textLength >= text.length()) {
                break;
            }
            endPos++;
        }
        textLength++;
        drawStyledText(anim, idx, text.substring(0, endPos), x, y, anchor, font);
        // At the end of the text the cursor and line state go back to zero, so the next call
        // starts the message over.
        if (textLength >= text.length()) {
            textLength = 0;
            lineWidth = 0;
            lineCount = 0;
            textDone = false;
        }
    }

    void drawOutlinedText(Sprite anim, String text, int xPercent, int yPercent,
            int anchor, int color, int outlineColor, int font) {
        int x = scale * xPercent / 100;
        int y = scale * yPercent / 100;
        lastTarget = (short) font;
        anim.setFont(fonts[lastTarget]);
        // Anchor bit 2 means "centre vertically". The text moves up half the font height, and the
        // bit is swapped for 16.
        if ((anchor & 2) != 0) {
            y -= fonts[lastTarget].getHeight() >> 1;
            anchor = anchor & ~2 | 16;
        }
        // A negative outlineColor skips the outline. Otherwise four one-pixel offset copies go
        // down first and the main text covers them.
        if (outlineColor >= 0) {
            anim.setColor(outlineColor);
            anim.drawString(text, x + 1, y + 0, anchor);
            anim.drawString(text, x - 1, y + 0, anchor);
            anim.drawString(text, x + 0, y + 1, anchor);
            anim.drawString(text, x + 0, y - 1, anchor);
        }
        anim.setColor(color);
        anim.drawString(text, x, y, anchor);
    }

    public void showListError(String s) {
        showMessage("errorVendorListGet:" + s);
        // Result 4 marks the list failure, and errorCode keeps the detail string.
        billingResult = 4;
        errorCode = s;
    }

    void setHeld(boolean held) {
        isReady = held;
    }

    boolean reset() {
        dragging = false;
        isLocked = false;
        // Always returns true after clearing both flags.
        return true;
    }

    boolean containsSkill(int unit, int skillId) {
        int section = 5;
        boolean found = false;
        // Units 5 and above never match.
        if (unit < 5) {
            // Skill ids fall in bands: up to 9, 10..27, 28..42, 43..51, 52..65, and anything above
            // 65 uses section 5. Negative ids land in section 0.
            if (skillId <= 9) section = 0;
            else if (skillId <= 27) section = 1;
            else if (skillId <= 42) section = 2;
            else if (skillId <= 51) section = 3;
            else if (skillId <= 65) section = 4;
            // Scans a fixed 40 entries, so every actionPlan[unit][section] row needs at least 40.
            for (byte i = 0; i < 40; i++) {
                if (actionPlan[unit][section][i] == skillId) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Sum of absolute axis gaps, e.g. (1,2) to (4,-2) gives 3 + 4 = 7.
     */
    int manhattanDistance(int x1, int y1, int x2, int y2) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        if (dx < 0) dx = -dx;
        if (dy < 0) dy = -dy;
        return dx + dy;
    }
}
