package syronor.magitec.deaddragon;
import android.graphics.Point;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

class BattleScreen extends BasePanel implements Runnable {
    int offsetX;
    int offsetY;
    int scrollX;
    int screenWidth;
    int screenHeight;
    boolean enabled;
    Page[] panels;
    int activePanel;
    Sprite2 tileImage;
    boolean dragging;
    int subState;
    Point touchPoint = new Point();
    short dirtyFlags = 4095;
    int[] slotCounts = new int[2];
    short[] offset = new short[2];
    Sprite2[] images = new Sprite2[20];
    Sprite[] graphics = new Sprite[20];
    Sprite2[] imageBank;
    byte[] state;
    byte[] configBytes;
    short[][] cursors;
    byte mainState;
    int[] effectArgs;
    int stateTimer;
    boolean showEffects;
    short[][] itemTable2;
    short[] indexMap;
    byte actingEvent;
    int[] iconRects;
    Thread thread;

    void initialize() {
        loadResource(0, 15, 20);
        loadResource(0, 22, 21);
        loadResource(7, 0, 17);
        loadResource(7, 0, 18);
        loadResource(18, 0, 0);
        for(int i = 0; i < 3; i++)
            readRecord(i, true);
        setParam(0, -1, 0);

        images[4] = createScaledImage(480, 119);
        graphics[4] = images[4].getGraphics();
        setSkillSlot(0, 8, 0, 0, 0, 0, 8, scrollX, 201, 480, 119, 0, 0, 0, 0);
        setSkillSlot(1, 1, 0, 0, 0, 0, 1, 0, 0, 240, 240,        0, 0, 0, 0);
        setSkillSlot(2, 1, 0, 0, 0, 0, 1, 0, 0, screenWidth, screenHeight, 0, 0, 0, 0);

        cursors[0][0] = 0;
        cursors[1][0] = 0;
        effectArgs[0]    = -1;
        mainState                            = -1;
        stateTimer                           = 0;
        actingEvent                          = 0;
        setTextLine(1, null);
        setTextLine(0, null);
        // Sets all twelve low flag bits, so every part is marked for redraw.
        dirtyFlags          |= 0x0FFF;
        // The starting cursor of row 0 comes from configBytes[6].
        cursors[0][0] = (short) configBytes[6];
        state[0]              = 0x0B;
        state[1]          = 0;
        state[2]       = 0;
        state[3]          = 0;
        loadResource(12, 19, 0);
        showEffects = true;

        activePanel = 0;
        panels[activePanel].setButtonCount(1);
        panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
        panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
        panels[activePanel].addButton(0, 0, 0, screenWidth, screenHeight);
    }


    void drawTiles(Sprite canvas) {
        for (int i = 0; i < 5; i++) {
            // Five 124-pixel columns at x = 0, 124, ..., 496, each with a 2-pixel strip under it
            // at y = 124.
            drawScaledSprite(canvas, tileImage, 0, 0, 124, 124, 0, i * 124, 0, 20);
            drawScaledSprite(canvas, tileImage, 0, 0, 124, 2, 0, i * 124, 124, 20);
        }
        for (int i = 0; i < 4; i++) {
            // Starts at y = 126, directly below the 124 + 2 pixel top band.
            drawScaledSprite(canvas, tileImage, 146, 0, 144, 194, 0, i * 144, 126, 20);
        }
    }

    void drawPanel(Sprite canvas, int itemId) {
        // The frame is 8 + 3 * 22 + 14 + 8 = 96 pixels wide; with a screen width of 480 it starts
        // at x = 354.
        int centerX = screenWidth - 96 - 30;

        drawScaledSprite(canvas, imageBank[33], 22, 83, 8, 16, 1,
                centerX, 96, 20);

        int i = 0;
        for (; i < 3; i++)
            drawScaledSprite(canvas, imageBank[33], 0, 83, 22, 16, 0, centerX + 8 + i * 22, 96, 20);

        // i is 3 after the loop, so this 14-pixel piece sits at offset 74 and ends at 88, where
        // the right cap begins.
        drawScaledSprite(canvas, imageBank[33], 0, 83, 14, 16, 0, centerX + 8 + i * 22, 96, 20);
        drawScaledSprite(canvas, imageBank[33], 22, 83, 8, 16, 0, centerX + 88, 96, 20);

        // iconRects holds four values per id (x, y, w, h); only ids up to 16 draw an icon.
        if (16 >= itemId) {
            if (itemId >= 6 && itemId <= 8) {
                centerX += 20;
                drawScaledSprite(canvas, imageBank[17],
                        iconRects[itemId * 4],
                        iconRects[itemId * 4 + 1],
                        iconRects[itemId * 4 + 2],
                        iconRects[itemId * 4 + 3], 0, centerX, iconRects[itemId * 4 + 3] / 2 + 96 - 4, 20);
            } else {
                int paperHeight = (hasNameSet() != 0 && itemId == 16) ? 76 : 42;
                // Used as the x coordinate: with centerX 354 and height 42, 354 + 40 - 21 = 373,
                // then drawn at 383.
                int paperY = centerX + 40 - paperHeight / 2;
                drawScaledSprite(canvas, imageBank[33],
                        iconRects[itemId * 4],
                        iconRects[itemId * 4 + 1],
                        iconRects[itemId * 4 + 2],
                        iconRects[itemId * 4 + 3], 0, paperY + 10, iconRects[itemId * 4 + 3] / 2 + 96 - 2, 20);
            }
        }
    }
}
