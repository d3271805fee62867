package syronor.magitec.deaddragon;
import android.graphics.Point;
import engine.lib.core.AudioPlayer;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Font;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;
import java.util.Locale;
import java.util.Random;

/**
 * Battle panel. initLayout must finish before the touch, key and drawing members use the layout,
 * the arrays or menuWindow.
 */
class BattleScreen extends BasePanel implements Runnable {
    Thread thread;

    GamePad battleMenu;
    ButtonTracker battleView;

    SpriteLayer[] panels;
    SpriteLayer menuWindow;

    /** Layout offsets and scaling controls (%) */
    int offsetX;
    int halfHeight;
    int halfWidth;
    int scrollX;
    int offsetY;
    int baseY;
    int scaleY;

    int screenWidth;
    int screenHeight;
    int areaWidth;
    int areaHeight;

    int frameCount;
    int extraFlags = 0;
    AudioPlayer canvas;
    Random random = new Random();

    syronor_Dragon dragon;

    boolean dirty4;

    Font[] fonts = new Font[4];

    Point touchPoint = new Point();

    int[] currentSlotArgs = new int[2];
    int[] slotCounts = new int[2];

    short marginLeft = 240;
    short marginRight = 240;

    /** Global position shifts for offset-based drawing */
    short[] offset = new short[2];

    Sprite2 actionSelector;
    Sprite backgroundImage;
    Sprite2[] images = new Sprite2[20];
    Sprite[] graphics = new Sprite[20];

    byte[] configBytes;

    short[] shakeOffset;

    short[][] cursors;

    byte[] codes;

    boolean dirty2;
    boolean dirty3;
    boolean selected;
    boolean finished3;
    int scale;

    int[] effectArgs;

    byte partySize;

    int[][] slots;

    int unitCount;

    byte[] statBits;
    byte[] animFrames;
    byte[] skillStart;
    byte[] skillCount;

    int[] alphaLevels;
    int[] paletteColors;
    int[] altMap;
    int[] colorTable2;

    int[] layoutRects;
    int[] iconRects;
    int[] iconRects2;

    boolean dirty;

    /** Language suffix: empty for Japanese, "_en" otherwise */
    String langSuffix;

    int modeIndex;

    int[][] unitStats3;

    boolean dirty5;
    boolean flagP;
    short[][] skillTable;

    int confirmTimer;
    int retryCount;

    boolean eventFlag;

    short[][] cursorGrid;

    byte[][][] actionPlan;

    byte[] actionCodes;

    void drawPiece(Sprite target, int pieceId, int targetX, int targetY, int targetW, int targetH, int alignMode) {
        // The global offset is added after alignment, so it shifts every piece equally.
        int finalX = alignX(targetX, targetW, alignMode) + offset[0];
        int finalY = alignY(targetY, targetH, alignMode) + offset[1];
        target.setColor(pieceId);
        drawScaledFill(target, finalX, finalY, targetW, targetH);
    }

    void drawScaledImage(Sprite target, Sprite2 source, int x, int y, int width, int height, int p1, int p2, int p3, int p4) {
        // Coordinates are logical units scaled by the scale percentage, so x = 40 at scale 150
        // draws at 60. p1 indexes alphaLevels, which initLayout fills for indexes 0 to 7.
        if (source != null) target.drawRegion(source, scale * x / 100, scale * y / 100, scale * width / 100, scale * height / 100, alphaLevels[p1], p2, p3, 20);
    }

    void showMessage(String msg) {
        // The message is posted through the handler rather than shown on the calling thread.
        dragon.getHandler().post(new MessagePoster(this, msg));
    }

    int averageUnitHp(boolean heroes) {
        int total_hp = 0;
        int alive = 0;
        if (heroes) {
            for (int i = 0; i < partySize; i++) {
                if (unitStats3[i][0] > 0) {
                    total_hp += unitStats3[i][0];
                    alive++;
                }
            }
        } else {
            for (int i = partySize; i < unitCount; i++) {
                if (unitStats3[i][0] > 0) {
                    total_hp += unitStats3[i][0];
                    alive++;
                }
            }
        }
        // Callers must make sure at least one unit on the requested side has HP above zero,
        // because the integer division by a zero count throws ArithmeticException. The result
        // rounds down, so 10 and 15 HP average to 12.
        return total_hp / alive;
    }

    Sprite2 loadImage(String name) {
        Sprite2 result = null;
        try {
            Sprite2 tmp = Sprite2.fromStream(this.getResources().getAssets().open(name));
            // Above 100% the asset is used at its stored size. Otherwise it is shrunk to two
            // thirds, so 150x90 becomes 100x60, and the original is released.
            if (scale > 100) {
                result = tmp;
            } else {
                result = Sprite2.scaled(tmp, tmp.getWidth() * 100 / 150, tmp.getHeight() * 100 / 150);
                tmp.dispose();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /** Initial frame layout setup */
    void initLayout() {
        int screenH;
        int screenW;
        // wait until the view is ready
        while (true) {
            if (isReady()) break;
            try {
                Thread.sleep(10);
                continue;
            } catch (Exception e) {
            }
        }
        // When rotated, the width and height are swapped. screenH is always matched against the
        // 568-unit axis and screenW against the 320-unit axis.
        if (!dragon.isRotated()) {
            screenH = getHeight();
            screenW = getWidth();
        } else {
            screenH = getWidth();
            screenW = getHeight();
        }
        // Screens up to 568 by 320 use 100%, and anything larger uses 150%.
        if (screenH <= 568 && screenW <= 320) {
            scale = 100;
        } else {
            scale = 150;
        }
        actionSelector = createScaledImage(568, 320);
        backgroundImage = actionSelector.getGraphics();
        scaleY = screenW * 100 / actionSelector.getHeight();
        areaWidth = actionSelector.getWidth() * scaleY / 100;
        areaHeight = actionSelector.getHeight() * scaleY / 100;
        // If the long axis cannot hold 480 scaled logical units, the fit is redone against that
        // axis instead.
        if (screenH < 480 * scale / 100 * scaleY / 100) {
            scaleY = screenH * 100 / (480 * scale / 100);
            areaWidth = 480 * scale / 100 * scaleY / 100;
            areaHeight = actionSelector.getHeight() * scaleY / 100;
        }
        areaWidth = Math.min(screenH, areaWidth);
        areaHeight = Math.min(screenW, areaHeight);
        offsetX = (screenH - areaWidth) / 2;
        offsetY = (screenW - areaHeight) / 2;
        // Converts the pixel area back into logical units by undoing the scaleY and scale
        // percentages.
        screenWidth = areaWidth * 100 * 100 / scaleY / scale;
        screenHeight = areaHeight * 100 * 100 / scaleY / scale;
        // Rounds up to an even number so the halves below are whole. For example, 481 becomes 482
        // and 480 stays 480.
        screenWidth = screenWidth + 1 & ~1;
        screenHeight = screenHeight + 1 & ~1;
        // These offsets centre the 480 by 320 playfield inside the logical screen.
        scrollX = (screenWidth - 480) / 2;
        baseY = (screenHeight - 320) / 2;
        halfWidth = screenWidth * scale / 100 / 2;
        halfHeight = screenHeight * scale / 100 / 2;
        // Locale.JAPAN is ja_JP exactly, so Japanese without that country code still gets "_en".
        if (Locale.getDefault().equals(Locale.JAPAN)) {
            langSuffix = "";
        } else {
            langSuffix = "_en";
        }
        if (hasNameSet() == 0) {
            modeIndex = 0;
        } else {
            modeIndex = 1;
        }

        // cursorGrid needs at least 16 rows, and the other arrays filled below must already be
        // allocated before this method runs.
        for (int i = 0; i < 16; i++) cursorGrid[i][0] = -1;

        byte[] initBytes = {0x00, 0x01, 0x32, 0x01, 0x01, 0x02, 0x00, 0x01, 0x01, 0x01, 0x01, 0x01, 0x00, 0x00, 0x00, 0x03, 0x01, 0x01, 0x01, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00};

        marginLeft = (short) screenWidth;
        marginRight = (short) screenHeight;
        // The margins were just set equal to the screen size, so both offsets come out as 0. The
        // subtraction runs before the shift.
        offset[0] = (short) (marginLeft - screenWidth >> 1);
        offset[1] = (short) (marginRight - screenHeight >> 1);
        shakeOffset[0] = 0x08;
        shakeOffset[1] = 0x40;
        codes[0] = -1;
        codes[1] = -1;
        animFrames[0] = 0x01;
        animFrames[1] = 0x00;
        animFrames[2] = 0x01;
        animFrames[3] = 0x02;
        statBits[0] = 0x010;
        statBits[1] = 0x08;
        statBits[2] = 0x00;
        statBits[3] = 0x1A;
        statBits[4] = 0x14;
        alphaLevels[0] = 0x0;
        alphaLevels[1] = 0x2;
        alphaLevels[2] = 0x1;
        alphaLevels[3] = 0x3;
        alphaLevels[4] = 0x6;
        alphaLevels[5] = 0x5;
        alphaLevels[6] = 0x7;
        alphaLevels[7] = 0x4;

        paletteColors[0] = 0x0;
        paletteColors[1] = 0x2;
        paletteColors[2] = 0x1;
        paletteColors[3] = 0x3;
        paletteColors[4] = 0x6;
        paletteColors[5] = 0x5;
        paletteColors[6] = 0x4;
        paletteColors[7] = 0x7;

        altMap[0] = 0x0; 
        altMap[1] = 0x2;
        altMap[2] = 0x1;
        altMap[3] = 0x3;
        altMap[4] = 0x6;
        altMap[5] = 0x5;
        altMap[6] = 0x4;
        altMap[7] = 0x7;
        altMap[8] = 0x0;
        altMap[9] = 0x0;

        colorTable2[0] = 0x00FF0000;
        colorTable2[1] = 0x00E00000;
        colorTable2[2] = 0x00B00000;
        colorTable2[3] = 0x00800000;

        // Only the first 24 entries are copied, so configBytes must hold at least 24 bytes.
        for (int i = 0; i < 0x18; i++) configBytes[i] = initBytes[i];

        if (hasNameSet() != 0) {
            int[] rectData = {0, 40, 60, 82, 38, 10, 76, 0, 108, 68, 48, 12, 38, 80, 0, 106, 66, 12,
                    114, 40, 74, 93, 72, 13, 0, 80, 0, 120, 68, 12, 114, 0, 0, 80, 59, 12, 76, 80,
                    66, 106, 58, 12, 114, 80, 126, 106, 37, 12, 0, 120, 98, 0, 40, 12};
            int[] iconData = {84, 100, 40, 10, 124, 122, 40, 10, 70, 122, 50, 10, 124, 100, 46, 10,
                    0, 132, 68, 10, 0, 112, 50, 10, 138, 0, 30, 12, 98, 24, 36, 12, 98, 12, 58, 12,
                    0, 122, 64, 10, 0, 100, 76, 10, 0, 142, 56, 10, 0, 152, 60, 10, 70, 132, 50, 10,
                    70, 142, 30, 10, 70, 152, 34, 10, 84, 112, 74, 10};
            int[] iconData2 = {0, 0, 0, 68, 54, 12, 38, 0, 54, 68, 54, 12, 76, 0, 108, 68, 48, 12,
                    0, 40, 60, 82, 38, 10, 114, 0, 0, 80, 59, 12, 38, 40, 98, 81, 56, 12, 76, 40,
                    0, 92, 74, 12};
            // These loop counts equal the literal lengths (54, 68, 42). Resizing a literal means
            // changing its count as well.
            for (int i = 0; i < 54; i++) layoutRects[i] = rectData[i];
            for (int i = 0; i < 68; i++) iconRects[i] = iconData[i];
            for (int i = 0; i < 42; i++) iconRects2[i] = iconData2[i];
        }

        // 0x64 is 100, the small-screen scale.
        if (scale == 0x64) {
            if (hasNameSet() == 0) {
                fonts[0] = Font.create(32, 0x00, 0x09);
            } else {
                fonts[0] = Font.create(64, 0x00, 0x08);
            }
            fonts[1] = Font.create(0x00, 0x00, 0x0B);
            fonts[3] = Font.create(64, 0x00, 0x07);
        } else {
            if (hasNameSet() == 0) {
                fonts[0] = Font.create(32, 0x00, 0x10);
                fonts[1] = Font.create(0x00, 0x00, 0x14);
            } else {
                fonts[0] = Font.create(64, 0x00, 0x10);
                fonts[1] = Font.create(0x00, 0x00, 0x10);
            }
            fonts[3] = Font.create(64, 0x00, 0x0E);
        }
        images[0] = createScaledImage(592, 344);
        graphics[0] = images[0].getGraphics();
        images[1] = createScaledImage(592, 344);
        graphics[1] = images[1].getGraphics();
        images[15] = createScaledImage(64, 64);
        graphics[15] = images[15].getGraphics();
        images[16] = createScaledImage(64, 64);
        graphics[16] = images[16].getGraphics();
        images[17] = createScaledImage(592, 344);
        graphics[17] = images[17].getGraphics();
        images[18] = createScaledImage(592, 344);
        graphics[18] = images[18].getGraphics();
        setSkillSlot(0, 1, 0, 0, 0, 0, 1, 8, 16, 224, 96, 0, 0, 0, 0);
        effectArgs[2] = -1;
        canvas = AudioPlayer.create(dragon);
        // The pad gets the playfield origin in pixels plus the raw logical offsets and scales.
        battleMenu = new GamePad(this, this, offsetX + scrollX * scale / 100, offsetY + baseY * scale / 100, scrollX, baseY, scale, scaleY);
        battleView = new ButtonTracker(this);
        panels = new SpriteLayer[12];
        for (int i = 0; i < 12; i++) {
            panels[i] = new SpriteLayer(this, scale, scaleY);
        }
        menuWindow = new SpriteLayer(this, scale, scaleY);
        menuWindow.setButtonCount(10);
        menuWindow.setOffset(offsetX, offsetY, offset[0], offset[1]);
        menuWindow.setViewport(0, 0, screenWidth, screenHeight, 0, 0);
        menuWindow.addRegion(0, 1, scrollX, 0, 72, 40);
        menuWindow.addRegion(1, 1, screenWidth - scrollX - 72, 0, 72, 40);
        menuWindow.addRegion(2, 1, screenWidth - scrollX - 43, screenHeight - baseY - 42, 44, 42);
        // Button 4 is anchored to the right edge of the full screen and ignores scrollX.
        menuWindow.addRegion(4, 1, screenWidth - 70, 0, 72, 40);
        menuWindow.addRegion(3, 3, 2, 162, 36, 36);
        menuWindow.addRegion(5, 4, 6, 66, 32, 54);
        menuWindow.addRegion(6, 5, 6, 233, 32, 54);
        menuWindow.addRegion(7, 8, screenWidth - scrollX - 43, screenHeight - baseY - 42, 36, 36);
        menuWindow.addRegion(8, 1, screenWidth / 2 - 36, screenHeight - 40, 72, 40);
        // All nine buttons are reset after placement, before the panel goes inactive.
        menuWindow.getElement(0).reset();
        menuWindow.getElement(1).reset();
        menuWindow.getElement(2).reset();
        menuWindow.getElement(3).reset();
        menuWindow.getElement(4).reset();
        menuWindow.getElement(5).reset();
        menuWindow.getElement(6).reset();
        menuWindow.getElement(7).reset();
        menuWindow.getElement(8).reset();
        setActive(false);
        setHeld(false);
        dirty4 = true;
        dirty = true;
    }

    @Override
    protected void onKeyFlag(int flag) {
        // Each key flag ORs its own bit into extraFlags, so bits build up across calls. Only 100
        // and 101 are chained, and they map to separate bits.
        if (flag == 6) extraFlags |= 0x8000;
        if (flag == 2) extraFlags |= 0x2000;
        if (flag == 5) extraFlags |= 0x4000;
        if (flag == 1) extraFlags |= 0x1000;
        if (flag == 8) extraFlags |= 0x10000;
        if (flag == 100) extraFlags |= 0x100000;
        else if (flag == 101) extraFlags |= 0x200000;
        if (flag == 202) extraFlags |= 0x20000;
        if (flag == 203) extraFlags |= 0x40000;
    }

    @Override
    protected void onTouch(int x, int y) {
        flagP = true;
        retryCount = 2;
        touchPoint.set(x, y);
        dirty5 = true;
        // initBytes[20] is 0, so touch recentering stays off until configBytes[0x14] becomes 2. It
        // is also held off while confirmTimer is positive.
        if (configBytes[0x14] == 2 && confirmTimer <= 0) {
            battleMenu.recenter(touchPoint, offsetX, offsetY, scrollX, baseY, scale, scaleY);
        }
    }

    void buildSkillTable(int side, int skillMode, int slotId) {
        cursors[slotId][2] = 0;
        for (int i = 0; i < 100; i++) actionCodes[i] = -1;
        if (skillMode >= 0) {
            if (eventFlag) {
                for (int i = 0; i < skillCount[skillMode]; i++) {
                    // Codes 72 to 95 are listed only when the flag at slots[side][19] + 1460 is
                    // set. All other codes always pass.
                    if (skillStart[skillMode] + i < 72 || skillStart[skillMode] + i > 95 || hasFlag(slots[side][19] + 1460)) {
                        actionCodes[cursors[slotId][2]] = (byte) (skillStart[skillMode] + i);
                        // cursors[slotId][2] is both the write index and the final count. A
                        // negative code is written but not counted, so the next write overwrites
                        // it.
                        if (actionCodes[cursors[slotId][2]] >= 0) cursors[slotId][2]++;
                    }
                }
            } else {
                for (int i = 0; i < 40; i++) {
                    if (actionPlan[side][skillMode][i] < 72 || actionPlan[side][skillMode][i] > 95 || hasFlag(slots[side][19] + 1460)) {
                        actionCodes[cursors[slotId][2]] = actionPlan[side][skillMode][i];
                        if (actionCodes[cursors[slotId][2]] >= 0) {
                            // Each listed code also sets flag bit 752 + code. The event path for
                            // one skill mode sets no flags.
                            setFlagBit(actionCodes[cursors[slotId][2]] + 752, true);
                            cursors[slotId][2]++;
                        }
                    }
                }
            }
        } else {
            // A negative skillMode starts the list with one counted -1 entry ahead of the codes.
            actionCodes[cursors[slotId][2]] = -1;
            cursors[slotId][2]++;
            if (eventFlag) {
                for (int i = 0; i <= 189; i++) {
                    // The byte cast wraps 128 to 189 into negative values. Those are skipped, so
                    // this loop lists only codes 0 to 127.
                    actionCodes[cursors[slotId][2]] = (byte) i;
                    if (actionCodes[cursors[slotId][2]] >= 0) {
                        setFlagBit(actionCodes[cursors[slotId][2]] + 752, true);
                        cursors[slotId][2]++;
                    }
                }
            } else {
                for (int i = 0; i < 6; i++) {
                    for (int j = 0; j < 40; j++) {
                        actionCodes[cursors[slotId][2]] = actionPlan[side][i][j];
                        if (actionCodes[cursors[slotId][2]] >= 0) {
                            setFlagBit(actionCodes[cursors[slotId][2]] + 752, true);
                            cursors[slotId][2]++;
                        }
                    }
                }
            }
        }
    }

    void setSlotRow(int unit, int mode, int p0, int p1) {
        switch (mode) {
            case 0:
            case 1:
                // Only modes 0 and 1 write anything. They fill columns mode+4, mode+2 and mode, so
                // mode 1 fills 5, 3 and 1, with p0 in two of them. Other modes change nothing.
                skillTable[unit][mode + 4] = (short) p0;
                skillTable[unit][mode + 2] = (short) p1;
                skillTable[unit][mode + 0] = (short) p0;
                break;
        }
    }
}
