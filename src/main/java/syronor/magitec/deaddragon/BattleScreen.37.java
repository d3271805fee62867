package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

class BattleScreen
extends BasePanel
implements Runnable {
    boolean dirty;
    Sprite2[] sprites;
    Thread thread;

    void drawIcon(Sprite sprite, int n, int n2, int n3) {
        this.drawScaledSprite(sprite, this.sprites[24], 0, n * 60, 166, 60, 0, n2, n3, 20);
    }

    // Builds a framed window from edge, side and corner tiles of sheet 25.
    void drawWindow(Sprite sprite, int n, int n2, int n3, int n4) {
        // The window is drawn 2 pixels higher and 2 pixels wider and taller than requested, and
        // all later math uses these adjusted values.
        n2 -= 2;
        n4 += 2;
        n3 += 2;
        // Counts the whole 28-pixel top tiles that fit between the end pieces; e.g. a requested
        // width of 100 becomes 102, giving (102-52)/28 = 1 tile.
        int n5 = (n3 - 28 - 24) / 28;
        int n6 = (n4 - 16) / 32;
        int n7 = (n3 - 28 - 28) / 28;
        int n8 = (n4 - 21 - 8) / 16;
        for (int k = 0; k < n6; ++k) {
            this.drawScaledSprite(sprite, this.sprites[25], 84, 8, 28, 32, 0, n, n2 + 8 + k * 32, 20);
        }
        // A leftover shorter than a full tile is drawn as a cropped piece so the edge reaches the
        // corner.
        if ((n4 - 16) % 32 != 0) {
            this.drawScaledSprite(sprite, this.sprites[25], 84, 8, 28, (n4 - 16) % 32, 0, n, n2 + 8 + n6 * 32, 20);
        }
        for (int k = 0; k < n5; ++k) {
            this.drawScaledSprite(sprite, this.sprites[25], 108, 0, 28, 8, 0, n + 28 + k * 28, n2, 20);
        }
        if ((n3 - 28 - 24) % 28 != 0) {
            this.drawScaledSprite(sprite, this.sprites[25], 108, 0, (n3 - 28 - 24) % 28, 8, 0, n + 28 + n5 * 28, n2, 20);
        }
        for (int k = 0; k < n7; ++k) {
            this.drawScaledSprite(sprite, this.sprites[25], 104, 42, 28, 6, 0, n + 28 + k * 28, n2 + n4 - 4 + 1, 20);
        }
        if ((n3 - 28 - 28) % 28 != 0) {
            this.drawScaledSprite(sprite, this.sprites[25], 104, 42, (n3 - 28 - 28) % 28, 6, 0, n + 28 + n7 * 28, n2 + n4 - 4 + 1, 20);
        }
        for (int k = 0; k < n8; ++k) {
            this.drawScaledSprite(sprite, this.sprites[25], 134, 8, 30, 16, 0, n + n3 - 30 + 6, n2 + 8 + k * 16, 20);
        }
        if ((n4 - 21 + 8) % 16 != 0) {
            this.drawScaledSprite(sprite, this.sprites[25], 134, 8, 30, (n4 - 21 + 8) % 16, 0, n + n3 - 30 + 6, n2 + 8 + n8 * 16, 20);
        }
        // Corners are drawn last so they cover the ends of the repeated edge tiles.
        this.drawScaledSprite(sprite, this.sprites[25], 84, 0, 28, 8, 0, n, n2, 20);
        this.drawScaledSprite(sprite, this.sprites[25], 84, 42, 30, 6, 0, n, n2 + n4 - 4 + 1, 20);
        this.drawScaledSprite(sprite, this.sprites[25], 84, 39, 30, 2, 0, n, n2 + n4 - 4 + 1 - 2, 20);
        this.drawScaledSprite(sprite, this.sprites[25], 84, 36, 30, 4, 0, n, n2 + n4 - 4 + 1 - 6, 20);
        this.drawScaledSprite(sprite, this.sprites[25], 134, 0, 30, 8, 0, n + n3 - 24, n2, 20);
        this.drawScaledSprite(sprite, this.sprites[25], 130, 20, 40, 32, 0, n + n3 - 34 + 6, n2 + n4 - 25, 20);
    }
}
