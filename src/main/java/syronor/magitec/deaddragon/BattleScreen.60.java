package syronor.magitec.deaddragon;
import android.graphics.Point;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

class BattleScreen extends BasePanel implements Runnable {
    short[][] itemTable2;
    int[] equipState;
    short[][] skillTable;
    Thread thread;
    int counter;
    boolean enabled;
    boolean finished;
    boolean isReady;
    byte state = 0;
    boolean flagO;
    boolean flagP;
    boolean dirty2;
    Point cursor = new Point();
    Sprite2[] sprites;

    // Draws the layered sprite parts of one animation frame around (x, y).
    void drawSprites(Sprite sprite, int type, int x, int y, int frame) {
        // Only type 0 draws anything; other types, and frames outside 0 to 23, leave the canvas
        // untouched. With type 0 the figure parts come from sprites[0] and sprites[5].
        switch (type) {
            case 0:
                switch (frame) {
                    case 0:
                        // Parts are painted in call order, so each later call covers the earlier
                        // ones. In most frames the last three calls (sprites[12] at 32,116, then
                        // sprites[type] and sprites[5 + type]) put the figure over the frame's
                        // effects, so reordering calls changes what is hidden.
                        drawScaledImage(sprite, this.sprites[12], 0, 0, 72, 60, 0, x - 103, y - 69, 20);
                        drawScaledImage(sprite, this.sprites[10], 147, 0, 46, 58, 0, x + 5, y - 105, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        break;
                    case 1:
                        drawScaledImage(sprite, this.sprites[12], 0, 0, 72, 60, 0, x - 103, y - 69, 20);
                        // x + 48 + 1 is x + 49. Frame 2 draws the same part at x + 54, y - 76,
                        // which is its only difference from this frame.
                        drawScaledImage(sprite, this.sprites[10], 0, 62, 48, 38, 0, x + 48 + 1, y - 77, 20);
                        drawScaledImage(sprite, this.sprites[10], 144, 0, 22, 44, 4, x + 5, y - 50, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        break;
                    case 2:
                        drawScaledImage(sprite, this.sprites[12], 0, 0, 72, 60, 0, x - 103, y - 69, 20);
                        drawScaledImage(sprite, this.sprites[10], 0, 62, 48, 38, 0, x + 53 + 1, y - 76, 20);
                        drawScaledImage(sprite, this.sprites[10], 144, 0, 22, 44, 4, x + 5, y - 50, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        break;
                    case 3:
                        drawScaledImage(sprite, this.sprites[12], 0, 0, 72, 60, 0, x - 103, y - 69, 20);
                        drawScaledImage(sprite, this.sprites[10], 0, 100, 36, 70, 0, x + 53 + 1, y - 76, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        break;
                    case 4:
                        drawScaledImage(sprite, this.sprites[12], 0, 0, 72, 60, 0, x - 103, y - 69, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        // Frames 4 to 8 draw their extra parts after the figure, so those parts
                        // appear over it rather than behind. Here y - 96 - 18 is y - 114.
                        drawScaledImage(sprite, this.sprites[11], 70, 0, 52, 48, 0, x - 119, y - 96 - 18, 20);
                        // y - 30 - 94 is y - 124. Frames 5 and 6 repeat this part at the same
                        // spot.
                        drawScaledImage(sprite, this.sprites[10], 48, 62, 54, 94, 4, x - 104, y - 30 - 94, 20);
                        break;
                    case 5:
                        drawScaledImage(sprite, this.sprites[12], 0, 0, 72, 60, 0, x - 103, y - 69, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        drawScaledImage(sprite, this.sprites[10], 102, 134, 52, 36, 0, x - 120, y - 98, 20);
                        drawScaledImage(sprite, this.sprites[10], 48, 62, 54, 94, 4, x - 104, y - 30 - 94, 20);
                        break;
                    case 6:
                        drawScaledImage(sprite, this.sprites[12], 0, 0, 72, 60, 0, x - 103, y - 69, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        drawScaledImage(sprite, this.sprites[11], 122, 0, 44, 18, 0, x - 114, y - 71, 20);
                        drawScaledImage(sprite, this.sprites[10], 48, 62, 54, 94, 4, x - 104, y - 30 - 94, 20);
                        break;
                    case 7:
                        drawScaledImage(sprite, this.sprites[12], 0, 0, 72, 60, 0, x - 103, y - 69, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        drawScaledImage(sprite, this.sprites[10], 102, 58, 62, 76, 4, x - 76, y - 136, 20);
                        break;
                    case 8:
                        drawScaledImage(sprite, this.sprites[12], 0, 0, 72, 60, 0, x - 103, y - 69, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        drawScaledImage(sprite, this.sprites[11], 0, 0, 70, 58, 0, x - 60, y - 129, 20);
                        break;
                    case 9:
                        drawScaledImage(sprite, this.sprites[12], 0, 0, 72, 60, 0, x - 103, y - 69, 20);
                        drawScaledImage(sprite, this.sprites[10], 0, 100, 46, 70, 0, x - 1, y - 137, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        break;
                    case 10:
                        drawScaledImage(sprite, this.sprites[12], 0, 0, 72, 60, 0, x - 103, y - 69, 20);
                        // y - 48 - 63 is y - 111. Every frame from 10 to 23 draws this same part
                        // at this position.
                        drawScaledImage(sprite, this.sprites[10], 0, 0, 48, 62, 0, x + 5, y - 48 - 63, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        break;
                    // Frames 11 to 22 replace the sprites[12] backdrop at (x - 103, y - 69), used
                    // by frames 0 to 10 and 23, with parts from sprites[11] and sprites[13]. They
                    // also add the sprites[13] part at (x - 63, y - 43) before the figure.
                    case 11:
                        drawScaledImage(sprite, this.sprites[11], 52, 102, 56, 58, 0, x - 98, y - 67, 20);
                        drawScaledImage(sprite, this.sprites[13], 124, 0, 44, 44, 0, x - 63, y - 43, 20);
                        drawScaledImage(sprite, this.sprites[10], 0, 0, 48, 62, 0, x + 5, y - 48 - 63, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        break;
                    case 12:
                        drawScaledImage(sprite, this.sprites[11], 0, 112, 52, 56, 0, x - 97, y - 66, 20);
                        drawScaledImage(sprite, this.sprites[13], 124, 0, 44, 44, 0, x - 63, y - 43, 20);
                        drawScaledImage(sprite, this.sprites[10], 0, 0, 48, 62, 0, x + 5, y - 48 - 63, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        break;
                    case 13:
                        drawScaledImage(sprite, this.sprites[13], 62, 0, 62, 58, 0, x - 120, y - 63, 20);
                        drawScaledImage(sprite, this.sprites[13], 124, 0, 44, 44, 0, x - 63, y - 43, 20);
                        drawScaledImage(sprite, this.sprites[10], 0, 0, 48, 62, 0, x + 5, y - 48 - 63, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        break;
                    case 14:
                        drawScaledImage(sprite, this.sprites[13], 62, 0, 62, 58, 0, x - 120, y - 63, 20);
                        // Frame 14 places four small sprites[12] pieces with differing seventh
                        // arguments, then draws an 8 by 8 piece from 14,156 next to each of them.
                        drawScaledImage(sprite, this.sprites[12], 146, 42, 8, 14, 3, x - 88, y - 67, 20);
                        drawScaledImage(sprite, this.sprites[12], 156, 20, 14, 10, 3, x - 106, y - 47, 20);
                        drawScaledImage(sprite, this.sprites[12], 156, 48, 10, 12, 3, x - 62, y - 59, 20);
                        drawScaledImage(sprite, this.sprites[12], 156, 32, 14, 8, 1, x - 99, y - 22, 20);
                        drawScaledImage(sprite, this.sprites[12], 14, 156, 8, 8, 0, x - 88, y - 68, 20);
                        drawScaledImage(sprite, this.sprites[12], 14, 156, 8, 8, 0, x - 106, y - 47, 20);
                        drawScaledImage(sprite, this.sprites[12], 14, 156, 8, 8, 0, x - 60, y - 59, 20);
                        drawScaledImage(sprite, this.sprites[12], 14, 156, 8, 8, 0, x - 101, y - 22, 20);
                        drawScaledImage(sprite, this.sprites[13], 124, 0, 44, 44, 0, x - 63, y - 43, 20);
                        drawScaledImage(sprite, this.sprites[10], 0, 0, 48, 62, 0, x + 5, y - 48 - 63, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        break;
                    case 15:
                        drawScaledImage(sprite, this.sprites[13], 62, 0, 62, 58, 0, x - 120, y - 63, 20);
                        drawScaledImage(sprite, this.sprites[12], 144, 0, 8, 16, 0, x - 84, y - 67, 20);
                        drawScaledImage(sprite, this.sprites[12], 144, 18, 12, 10, 0, x - 102, y - 46, 20);
                        drawScaledImage(sprite, this.sprites[12], 158, 4, 10, 16, 0, x - 64, y - 61, 20);
                        drawScaledImage(sprite, this.sprites[12], 142, 34, 14, 8, 1, x - 105, y - 21, 20);
                        drawScaledImage(sprite, this.sprites[13], 124, 0, 44, 44, 0, x - 63, y - 43, 20);
                        drawScaledImage(sprite, this.sprites[10], 0, 0, 48, 62, 0, x + 5, y - 48 - 63, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        break;
                    case 16:
                        drawScaledImage(sprite, this.sprites[13], 62, 0, 62, 58, 0, x - 120, y - 63, 20);
                        drawScaledImage(sprite, this.sprites[12], 144, 18, 12, 10, 0, x - 95, y - 41, 20);
                        drawScaledImage(sprite, this.sprites[13], 124, 0, 44, 44, 0, x - 63, y - 43, 20);
                        drawScaledImage(sprite, this.sprites[10], 0, 0, 48, 62, 0, x + 5, y - 48 - 63, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        break;
                    case 17:
                        // Frames 17 and 18 each stack four copies of the sprites[12] piece at
                        // 0,118. The copies are drawn back to front in the order given.
                        drawScaledImage(sprite, this.sprites[13], 12, 58, 64, 58, 0, x - 116, y - 61, 20);
                        drawScaledImage(sprite, this.sprites[11], 122, 86, 48, 42, 0, x - 119, y - 81, 20);
                        drawScaledImage(sprite, this.sprites[12], 0, 118, 32, 38, 0, x - 113, y - 92, 20);
                        drawScaledImage(sprite, this.sprites[12], 0, 118, 32, 38, 0, x - 117, y - 73, 20);
                        drawScaledImage(sprite, this.sprites[12], 0, 118, 32, 38, 0, x - 89, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[12], 0, 118, 32, 38, 0, x - 119, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[13], 124, 0, 44, 44, 0, x - 63, y - 43, 20);
                        drawScaledImage(sprite, this.sprites[10], 0, 0, 48, 62, 0, x + 5, y - 48 - 63, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        break;
                    case 18:
                        drawScaledImage(sprite, this.sprites[13], 0, 0, 62, 58, 0, x - 117, y - 61, 20);
                        drawScaledImage(sprite, this.sprites[11], 124, 128, 46, 42, 0, x - 116, y - 80, 20);
                        drawScaledImage(sprite, this.sprites[12], 0, 118, 32, 38, 0, x - 101, y - 77, 20);
                        drawScaledImage(sprite, this.sprites[12], 0, 118, 32, 38, 0, x - 105, y - 58, 20);
                        drawScaledImage(sprite, this.sprites[12], 0, 118, 32, 16, 0, x - 77, y - 68, 20);
                        drawScaledImage(sprite, this.sprites[12], 0, 116, 32, 22, 0, x - 107, y - 41, 20);
                        drawScaledImage(sprite, this.sprites[13], 124, 0, 44, 44, 0, x - 63, y - 43, 20);
                        drawScaledImage(sprite, this.sprites[10], 0, 0, 48, 62, 0, x + 5, y - 48 - 63, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        break;
                    case 19:
                        drawScaledImage(sprite, this.sprites[13], 0, 0, 62, 58, 0, x - 120, y - 63, 20);
                        drawScaledImage(sprite, this.sprites[12], 0, 156, 12, 14, 0, x - 84, y - 59, 20);
                        drawScaledImage(sprite, this.sprites[12], 0, 156, 12, 14, 0, x - 95, y - 49, 20);
                        drawScaledImage(sprite, this.sprites[12], 0, 156, 12, 14, 0, x - 68, y - 59, 20);
                        drawScaledImage(sprite, this.sprites[12], 0, 156, 12, 14, 0, x - 100, y - 37, 20);
                        drawScaledImage(sprite, this.sprites[13], 124, 0, 44, 44, 0, x - 63, y - 43, 20);
                        drawScaledImage(sprite, this.sprites[10], 0, 0, 48, 62, 0, x + 5, y - 48 - 63, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        break;
                    case 20:
                        drawScaledImage(sprite, this.sprites[13], 62, 0, 62, 58, 0, x - 120, y - 63, 20);
                        drawScaledImage(sprite, this.sprites[12], 144, 18, 12, 10, 0, x - 95, y - 41, 20);
                        drawScaledImage(sprite, this.sprites[13], 124, 0, 44, 44, 0, x - 63, y - 43, 20);
                        drawScaledImage(sprite, this.sprites[10], 0, 0, 48, 62, 0, x + 5, y - 48 - 63, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        break;
                    // Frame 21 repeats frame 12, frame 22 repeats frame 11, frame 23 repeats frame
                    // 10, and frame 20 repeats frame 16. Editing one of these frames does not
                    // change its twin.
                    case 21:
                        drawScaledImage(sprite, this.sprites[11], 0, 112, 52, 56, 0, x - 97, y - 66, 20);
                        drawScaledImage(sprite, this.sprites[13], 124, 0, 44, 44, 0, x - 63, y - 43, 20);
                        drawScaledImage(sprite, this.sprites[10], 0, 0, 48, 62, 0, x + 5, y - 48 - 63, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        break;
                    case 22:
                        drawScaledImage(sprite, this.sprites[11], 52, 102, 56, 58, 0, x - 98, y - 67, 20);
                        drawScaledImage(sprite, this.sprites[13], 124, 0, 44, 44, 0, x - 63, y - 43, 20);
                        drawScaledImage(sprite, this.sprites[10], 0, 0, 48, 62, 0, x + 5, y - 48 - 63, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        break;
                    case 23:
                        drawScaledImage(sprite, this.sprites[12], 0, 0, 72, 60, 0, x - 103, y - 69, 20);
                        drawScaledImage(sprite, this.sprites[10], 0, 0, 48, 62, 0, x + 5, y - 48 - 63, 20);
                        drawScaledImage(sprite, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        drawScaledImage(sprite, this.sprites[type], 0, 0, 32, 56, 0, x - 24, y - 83, 20);
                        drawScaledImage(sprite, this.sprites[5 + type], 132, 0, 24, 36, 0, x - 47, y - 89, 20);
                        break;
                }
        }
    }

    // Marks one of the three slots of the given group at random, clearing the others.
    void pickRandomSlot(int index) {
        // The drawn value picks the slot to set. If it ever fell outside 0 to 2, all three slots
        // would end up cleared.
        int slot = randomInRange(0, 2);
        // Group index covers entries index*3 to index*3+2; group 2, for example, uses 6, 7 and 8.
        // equipState therefore needs at least index*3+3 entries.
        for (int i = 0; i < 3; i++) {
            if (slot == i) {
                this.equipState[index * 3 + i] = 1;
            } else {
                this.equipState[index * 3 + i] = 0;
            }
        }
    }

    /**
     * Restores state from a fixed byte layout: byte 0 enabled, bytes 1 to 4 counter, byte 5
     * finished, byte 6 ready. Only bytes 0 to 6 are read, so the returned buffer must hold at
     * least seven bytes.
     */
    void loadSettings() {
        byte[] data = loadSaveData(0x07, 0, 1024);
        boolean ready = true;
        // Any nonzero byte counts as true for the flags at offsets 0, 5 and 6.
        this.enabled = data[0] != 0;
        // Bytes 1..4 hold a little-endian int.
        this.counter = (data[1] & 0xff) | ((data[2] & 0xff) << 8) | ((data[3] & 0xff) << 16) | ((data[4] & 0xff) << 24);
        this.finished = data[5] != 0;
        if (data[6] == 0) {
            ready = false;
        }
        this.isReady = ready;
    }

    /**
     * Subtracts count from the stock of every entry with this id, clamping at zero. A negative id
     * does nothing, and a negative count adds stock instead.
     */
    void reduceItemCount(int itemId, int count) {
        if (itemId >= 0) {
            // Exactly 211 rows are scanned, so itemTable2 must have at least that many. The loop
            // does not stop at the first match, so duplicate ids are each reduced by the full
            // count.
            for (int i = 0; i < 211; i++) {
                if (this.itemTable2[i][0] != itemId) {
                    continue;
                }
                short[] entry = this.itemTable2[i];
                entry[1] = (short) (entry[1] - count);
                // Stock is not left below zero: 5 minus 3 leaves 2, while 2 minus 3 leaves 0.
                if (this.itemTable2[i][1] <= 0) {
                    this.itemTable2[i][1] = 0;
                }
            }
        }
    }

    /**
     * Steps one stat in the given row. Columns are addressed relative to offset and spaced two
     * apart: offset+0 is the value, offset+4 its floor, offset+10 a change mark, and offset+2,
     * offset+6 and offset+8 are used as below. The row needs at least offset+11 entries.
     */
    void rewindActionTimer(int mode, int row, int offset) {
        // This is read before any write so the final comparison can tell whether this call changed
        // the value.
        short previous = this.skillTable[row][offset + 0];
        // Above the floor every call lowers the value by exactly one, whatever the mode. Mode only
        // matters once the value is at or below the floor, and there any mode other than 1 leaves
        // the row untouched.
        if (this.skillTable[row][0 + offset] > this.skillTable[row][4 + offset]) {
            short[] stats = this.skillTable[row];
            stats[offset + 0] = (short) (stats[offset + 0] - 1);
            // Column offset+6 drops by one only when the new value has fallen below it. For
            // example, a value going from 5 to 4 with column 6 at 5 takes column 6 to 4.
            if (this.skillTable[row][0 + offset] < this.skillTable[row][6 + offset]) {
                short[] stats2 = this.skillTable[row];
                stats2[6 + offset] = (short) (stats2[6 + offset] - 1);
            }
        } else if (mode == 1) {
            // The value is reset to one less than column offset+2 but never below the floor. With
            // column 2 at 10 and floor 3 it becomes 9; with column 2 at 3 and floor 3 it stays 3.
            this.skillTable[row][0 + offset] = (short) Math.max((int) this.skillTable[row][4 + offset], (int) this.skillTable[row][2 + offset] - 1);
            // Column offset+6 becomes column offset+2 minus column offset+8, clamped at zero. For
            // 10 and 4 that gives 6; for 3 and 4 it gives 0.
            if (this.skillTable[row][2 + offset] < this.skillTable[row][8 + offset]) {
                this.skillTable[row][6 + offset] = 0;
            } else {
                this.skillTable[row][6 + offset] = (short) (this.skillTable[row][2 + offset] - this.skillTable[row][8 + offset]);
            }
        }
        // Flag the entry as changed.
        if (this.skillTable[row][0 + offset] != previous) {
            // This method only ever sets the mark; it never clears it.
            this.skillTable[row][10 + offset] = -1;
        }
    }
}
