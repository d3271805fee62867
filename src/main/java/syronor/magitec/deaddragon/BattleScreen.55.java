package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

/**
 * Panel that draws battle effect animations from the sprites table. Every position drawn is an
 * offset from the (x, y) passed to drawFrame3.
 */
class BattleScreen extends BasePanel implements Runnable
{
	boolean running;
	/**
	 * drawFrame3 reads fixed slots of this array. Group 7 uses 10 to 12, group 9 uses 14 and 16,
	 * group 11 uses 18 to 21, group 12 uses 22 and 23, and group 14 uses 24 to 26. Drawing group
	 * 14 therefore needs a length of at least 27, or the array access throws.
	 */
	Sprite2[] sprites;
	Thread thread;
	
	// Draws one animation frame of the given effect group at (x, y).
	void drawFrame3(final Sprite g, final int group, final int frameIndex, final int x, final int y) {
        switch (group) {
            // Group 7 has frames 0 to 9 and is the only group with a default branch. Any other
            // frameIndex, including a negative one, falls to that default pose instead of drawing
            // nothing.
            case 7: {
                switch (frameIndex) {
                    case 0: {
                        // Frames 0 to 3 all finish with the same sprites[12] region at x-18, y-56.
                        // It sits on top of the other piece in those frames.
                        this.drawScaledImage(g, this.sprites[10], 98, 0, 46, 58, 0, x + 5, y - 105, 20);
                        this.drawScaledImage(g, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        break;
                    }
                    case 1: {
                        // Between frames 1 and 2 this piece moves from (x+49, y-77) to (x+54,
                        // y-76): 5 right and 1 down. The second image stays fixed.
                        this.drawScaledImage(g, this.sprites[10], 0, 62, 48, 38, 0, x + 49, y - 77, 20);
                        this.drawScaledImage(g, this.sprites[10], 144, 0, 22, 44, 4, x + 5, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        break;
                    }
                    case 2: {
                        this.drawScaledImage(g, this.sprites[10], 0, 62, 48, 38, 0, x + 54, y - 76, 20);
                        this.drawScaledImage(g, this.sprites[10], 144, 0, 22, 44, 4, x + 5, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        break;
                    }
                    case 3: {
                        this.drawScaledImage(g, this.sprites[10], 0, 100, 46, 70, 0, x - 1, y - 137, 20);
                        this.drawScaledImage(g, this.sprites[12], 32, 116, 26, 34, 0, x - 18, y - 56, 20);
                        break;
                    }
                    case 4: {
                        // Frames 4 to 6 share this base region, drawn with seventh argument 4 at
                        // x-104, y-124. Only the overlay after it changes from frame to frame.
                        this.drawScaledImage(g, this.sprites[10], 48, 62, 54, 94, 4, x - 104, y - 124, 20);
                        this.drawScaledImage(g, this.sprites[11], 70, 0, 52, 48, 0, x - 119, y - 114, 20);
                        break;
                    }
                    case 5: {
                        this.drawScaledImage(g, this.sprites[10], 48, 62, 54, 94, 4, x - 104, y - 124, 20);
                        this.drawScaledImage(g, this.sprites[10], 102, 134, 52, 36, 0, x - 120, y - 98, 20);
                        break;
                    }
                    case 6: {
                        this.drawScaledImage(g, this.sprites[10], 48, 62, 54, 94, 4, x - 104, y - 124, 20);
                        this.drawScaledImage(g, this.sprites[11], 122, 0, 44, 18, 0, x - 114, y - 71, 20);
                        break;
                    }
                    case 7: {
                        this.drawScaledImage(g, this.sprites[10], 102, 58, 62, 76, 4, x - 76, y - 136, 20);
                        break;
                    }
                    case 8: {
                        this.drawScaledImage(g, this.sprites[11], 0, 0, 70, 58, 0, x - 60, y - 129, 20);
                        break;
                    }
                    case 9: {
                        // Frame 9 repeats frame 3's first image but without the sprites[12] piece.
                        this.drawScaledImage(g, this.sprites[10], 0, 100, 46, 70, 0, x - 1, y - 137, 20);
                        break;
                    }
                    // This fallback draws region (0, 0, 48, 62) of sprites[10] at x+5, y-111. No
                    // numbered frame draws that region.
                    default: {
                        this.drawScaledImage(g, this.sprites[10], 0, 0, 48, 62, 0, x + 5, y - 111, 20);
                        break;
                    }
                }
                break;
            }
            // Group 9 covers frames 0 to 14. Frames 13 and 14 repeat frame 1 exactly, and frame 7
            // repeats frame 6. Keep each duplicate in step with its twin when editing either one.
            case 9: {
                switch (frameIndex) {
                    case 0: {
                        this.drawScaledImage(g, this.sprites[14], 42, 40, 42, 36, 0, x + 32, y - 82, 20);
                        break;
                    }
                    case 1: {
                        this.drawScaledImage(g, this.sprites[14], 42, 76, 38, 32, 0, x + 34, y - 77, 20);
                        break;
                    }
                    case 2: {
                        // From frame 1 to frame 4 the sprites[14] piece climbs sharply: y-77, then
                        // y-173, y-209 and y-253. Frame 2's jump is 96 rows.
                        this.drawScaledImage(g, this.sprites[14], 84, 38, 24, 44, 0, x + 29, y - 173, 20);
                        break;
                    }
                    case 3: {
                        this.drawScaledImage(g, this.sprites[14], 78, 108, 30, 36, 0, x + 15, y - 209, 20);
                        break;
                    }
                    case 4: {
                        // In frames 4 to 7 the sprites[16] overlay is drawn first, so the fixed
                        // sprites[14] piece at (x+11, y-253) covers it.
                        this.drawScaledImage(g, this.sprites[16], 134, 148, 24, 22, 0, x - 1, y - 279, 20);
                        this.drawScaledImage(g, this.sprites[14], 108, 44, 30, 36, 0, x + 11, y - 253, 20);
                        break;
                    }
                    case 5: {
                        this.drawScaledImage(g, this.sprites[16], 54, 62, 36, 34, 0, x - 3, y - 295, 20);
                        this.drawScaledImage(g, this.sprites[14], 108, 44, 30, 36, 0, x + 11, y - 253, 20);
                        break;
                    }
                    case 6: {
                        this.drawScaledImage(g, this.sprites[16], 116, 0, 44, 42, 0, x - 2, y - 304, 20);
                        this.drawScaledImage(g, this.sprites[14], 108, 44, 30, 36, 0, x + 11, y - 253, 20);
                        break;
                    }
                    case 7: {
                        this.drawScaledImage(g, this.sprites[16], 116, 0, 44, 42, 0, x - 2, y - 304, 20);
                        this.drawScaledImage(g, this.sprites[14], 108, 44, 30, 36, 0, x + 11, y - 253, 20);
                        break;
                    }
                    case 8: {
                        // Frames 8 to 12 move the effect to the left of x, between x-133 and x-72.
                        // Frames 11 and 12 shift the sprites[14] piece further left: x-83, then
                        // x-96.
                        this.drawScaledImage(g, this.sprites[14], 138, 28, 32, 38, 0, x - 72, y - 153, 20);
                        this.drawScaledImage(g, this.sprites[16], 90, 122, 44, 44, 0, x - 110, y - 155, 20);
                        this.drawScaledImage(g, this.sprites[16], 44, 96, 46, 44, 0, x - 133, y - 151, 20);
                        break;
                    }
                    case 9: {
                        this.drawScaledImage(g, this.sprites[14], 138, 28, 32, 38, 0, x - 72, y - 153, 20);
                        this.drawScaledImage(g, this.sprites[16], 90, 122, 44, 44, 0, x - 110, y - 155, 20);
                        this.drawScaledImage(g, this.sprites[16], 0, 62, 16, 38, 4, x - 128, y - 110, 20);
                        break;
                    }
                    case 10: {
                        this.drawScaledImage(g, this.sprites[14], 138, 28, 32, 38, 0, x - 72, y - 153, 20);
                        this.drawScaledImage(g, this.sprites[16], 90, 122, 44, 44, 0, x - 110, y - 155, 20);
                        break;
                    }
                    case 11: {
                        this.drawScaledImage(g, this.sprites[14], 138, 28, 32, 38, 0, x - 83, y - 148, 20);
                        this.drawScaledImage(g, this.sprites[16], 16, 62, 38, 38, 0, x - 110, y - 143, 20);
                        break;
                    }
                    case 12: {
                        this.drawScaledImage(g, this.sprites[14], 138, 28, 32, 38, 0, x - 96, y - 140, 20);
                        this.drawScaledImage(g, this.sprites[16], 134, 122, 24, 26, 0, x - 108, y - 121, 20);
                        break;
                    }
                    case 13: {
                        this.drawScaledImage(g, this.sprites[14], 42, 76, 38, 32, 0, x + 34, y - 77, 20);
                        break;
                    }
                    case 14: {
                        this.drawScaledImage(g, this.sprites[14], 42, 76, 38, 32, 0, x + 34, y - 77, 20);
                        break;
                    }
                }
                break;
            }
            // Group 11 covers frames 0 to 23. Frames 1 to 21 set a clip whose left edge, top edge
            // and width never change: x-484 to x+380, and down from y-367. Only its height steps:
            // 94, 189, 289, 400, 500, then 560 for frames 6 to 15, then back down through 500,
            // 400, 289, 189, 94, 94.
            case 11: {
                switch (frameIndex) {
                    case 0: {
                        // Frame 0 sets no clip, so it draws under whatever clip g already holds.
                        // That includes one left by an earlier call for frames 1 to 21.
                        this.drawScaledImage(g, this.sprites[18], 36, 0, 62, 94, 0, x - 27, y - 168, 20);
                        break;
                    }
                    case 1: {
                        // The colour and clip set in this group are not reset before the method
                        // returns. They stay on g for whatever is drawn next.
                        g.setColor(0, 0, 0);
                        // Frame 1's clip ends at y-367 + 94 = y-273, which is 105 rows above the
                        // y-168 placement of the image drawn here.
                        g.setClip(x - 484, y - 367, 864, 94);
                        this.drawScaledImage(g, this.sprites[18], 36, 0, 62, 94, 0, x - 27, y - 168, 20);
                        break;
                    }
                    case 2: {
                        g.setColor(0, 0, 0);
                        // Frame 2's clip ends at y-178, still 10 rows above the y-168 placement.
                        // The bottom only passes it at frame 3 (y-78).
                        g.setClip(x - 484, y - 367, 864, 189);
                        this.drawScaledImage(g, this.sprites[18], 36, 0, 62, 94, 0, x - 27, y - 168, 20);
                        break;
                    }
                    case 3: {
                        g.setColor(0, 0, 0);
                        g.setClip(x - 484, y - 367, 864, 289);
                        this.drawScaledImage(g, this.sprites[18], 36, 0, 62, 94, 0, x - 27, y - 168, 20);
                        break;
                    }
                    case 4: {
                        g.setColor(0, 0, 0);
                        // From frame 4 on the clip reaches below y: y+33 here, y+133 at height 500
                        // and y+193 at height 560.
                        g.setClip(x - 484, y - 367, 864, 400);
                        this.drawScaledImage(g, this.sprites[18], 36, 0, 62, 94, 0, x - 27, y - 168, 20);
                        break;
                    }
                    case 5: {
                        g.setColor(0, 0, 0);
                        g.setClip(x - 484, y - 367, 864, 500);
                        // This frame switches to sprites[21] and draws two regions that meet in
                        // both the sheet and on screen. Source columns 0 to 30 and 30 to 92 are
                        // placed at x-58 and x-58 + 30 = x-28.
                        this.drawScaledImage(g, this.sprites[21], 0, 0, 30, 112, 0, x - 58, y - 205, 20);
                        this.drawScaledImage(g, this.sprites[21], 30, 0, 62, 92, 0, x - 28, y - 169, 20);
                        break;
                    }
                    case 6: {
                        g.setColor(0, 0, 0);
                        // Height 560 holds from frame 6 through frame 15. Changing it in one of
                        // those frames makes the clip jump for a single frame.
                        g.setClip(x - 484, y - 367, 864, 560);
                        this.drawScaledImage(g, this.sprites[18], 98, 0, 70, 88, 0, x + 86, y - 179, 20);
                        this.drawScaledImage(g, this.sprites[20], 138, 0, 30, 112, 0, x + 57, y - 205, 20);
                        break;
                    }
                    case 7: {
                        g.setColor(0, 0, 0);
                        g.setClip(x - 484, y - 367, 864, 560);
                        // Frames 7 to 10 draw region (36, 94, 108, 36) with seventh argument 1 at
                        // x+109, y-95. Frames 11 and 12 draw the same region with 0 at x-142,
                        // y-81.
                        this.drawScaledImage(g, this.sprites[18], 36, 94, 108, 36, 1, x + 109, y - 95, 20);
                        this.drawScaledImage(g, this.sprites[21], 92, 0, 70, 88, 0, x + 87, y - 180, 20);
                        break;
                    }
                    case 8: {
                        g.setColor(0, 0, 0);
                        g.setClip(x - 484, y - 367, 864, 560);
                        // Frames 8, 9 and 10 are identical. So are frames 20 and 21.
                        this.drawScaledImage(g, this.sprites[18], 36, 94, 108, 36, 1, x + 109, y - 95, 20);
                        break;
                    }
                    case 9: {
                        g.setColor(0, 0, 0);
                        g.setClip(x - 484, y - 367, 864, 560);
                        this.drawScaledImage(g, this.sprites[18], 36, 94, 108, 36, 1, x + 109, y - 95, 20);
                        break;
                    }
                    case 10: {
                        g.setColor(0, 0, 0);
                        g.setClip(x - 484, y - 367, 864, 560);
                        this.drawScaledImage(g, this.sprites[18], 36, 94, 108, 36, 1, x + 109, y - 95, 20);
                        break;
                    }
                    case 11: {
                        g.setColor(0, 0, 0);
                        g.setClip(x - 484, y - 367, 864, 560);
                        this.drawScaledImage(g, this.sprites[18], 36, 94, 108, 36, 0, x - 142, y - 81, 20);
                        this.drawScaledImage(g, this.sprites[20], 0, 0, 104, 24, 4, x - 141, y - 193, 20);
                        break;
                    }
                    case 12: {
                        g.setColor(0, 0, 0);
                        g.setClip(x - 484, y - 367, 864, 560);
                        this.drawScaledImage(g, this.sprites[18], 36, 94, 108, 36, 0, x - 142, y - 81, 20);
                        this.drawScaledImage(g, this.sprites[19], 84, 94, 70, 62, 0, x - 142, y - 157, 20);
                        break;
                    }
                    case 13: {
                        g.setColor(0, 0, 0);
                        g.setClip(x - 484, y - 367, 864, 560);
                        this.drawScaledImage(g, this.sprites[18], 36, 130, 108, 40, 0, x - 166, y - 95, 20);
                        break;
                    }
                    case 14: {
                        g.setColor(0, 0, 0);
                        g.setClip(x - 484, y - 367, 864, 560);
                        this.drawScaledImage(g, this.sprites[21], 30, 92, 86, 74, 0, x + 69, y - 198, 20);
                        this.drawScaledImage(g, this.sprites[19], 0, 0, 84, 170, 4, x - 58, y - 234, 20);
                        break;
                    }
                    case 15: {
                        g.setColor(0, 0, 0);
                        g.setClip(x - 484, y - 367, 864, 560);
                        this.drawScaledImage(g, this.sprites[19], 84, 0, 86, 94, 0, x + 69, y - 229, 20);
                        break;
                    }
                    case 16: {
                        g.setColor(0, 0, 0);
                        // Frames 16 to 20 shrink the clip through the heights of frames 5 down to
                        // 1 in reverse.
                        g.setClip(x - 484, y - 367, 864, 500);
                        this.drawScaledImage(g, this.sprites[21], 30, 92, 86, 74, 0, x + 69, y - 198, 20);
                        break;
                    }
                    case 17: {
                        g.setColor(0, 0, 0);
                        // Frames 17 to 21 draw no image. Their only effect is the colour and clip
                        // they leave on g.
                        g.setClip(x - 484, y - 367, 864, 400);
                        break;
                    }
                    case 18: {
                        g.setColor(0, 0, 0);
                        g.setClip(x - 484, y - 367, 864, 289);
                        break;
                    }
                    case 19: {
                        g.setColor(0, 0, 0);
                        g.setClip(x - 484, y - 367, 864, 189);
                        break;
                    }
                    case 20: {
                        g.setColor(0, 0, 0);
                        g.setClip(x - 484, y - 367, 864, 94);
                        break;
                    }
                    case 21: {
                        g.setColor(0, 0, 0);
                        g.setClip(x - 484, y - 367, 864, 94);
                        break;
                    }
                    case 22: {
                        // Frames 22 and 23 set no clip. Frame 22 reuses frame 5's right-hand
                        // strip, and frame 23 repeats frame 0.
                        this.drawScaledImage(g, this.sprites[21], 30, 0, 62, 92, 0, x - 28, y - 169, 20);
                        break;
                    }
                    case 23: {
                        this.drawScaledImage(g, this.sprites[18], 36, 0, 62, 94, 0, x - 27, y - 168, 20);
                        break;
                    }
                }
                break;
            }
            // Group 12 covers frames 0 to 27. Every frame draws the sprites[23] region (72, 0, 82,
            // 56) at x-58, y-50, always as the second call.
            case 12: {
                switch (frameIndex) {
                    case 0: {
                        // Across all 28 frames this sprites[22] piece cycles by frameIndex % 4.
                        // Remainder 0 uses (0, 144), 1 uses (0, 154), 2 uses (48, 144) and 3 uses
                        // (92, 158). For example, frame 14 % 4 = 2, so it draws (48, 144). A new
                        // frame should follow the same cycle.
                        this.drawScaledImage(g, this.sprites[22], 0, 144, 48, 10, 0, x + 2, y - 136, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        // Only frames 0 to 2 take their main body from sprites[22] regions (0, 0),
                        // (68, 0) and (0, 72). Frames 3 to 11 hold (60, 72) at x-39, y-129, and
                        // frames 12 to 27 switch to sprites[23] (0, 0, 72, 68).
                        this.drawScaledImage(g, this.sprites[22], 0, 0, 68, 72, 0, x - 50, y - 134, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 47, y - 58, 20);
                        // Only frame 0 draws this 16 by 16 region twice. Every later frame draws
                        // it once, as the last call, so it sits on top.
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x + 36, y - 66, 20);
                        break;
                    }
                    case 1: {
                        this.drawScaledImage(g, this.sprites[22], 0, 154, 46, 14, 0, x + 2, y - 140, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[22], 68, 0, 66, 72, 0, x - 54, y - 133, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 53, y - 60, 20);
                        break;
                    }
                    case 2: {
                        this.drawScaledImage(g, this.sprites[22], 48, 144, 44, 24, 0, x + 3, y - 144, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[22], 0, 72, 60, 72, 0, x - 46, y - 133, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 50, y - 63, 20);
                        break;
                    }
                    case 3: {
                        this.drawScaledImage(g, this.sprites[22], 92, 158, 48, 10, 0, x - 5, y - 137, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[22], 60, 72, 58, 70, 0, x - 39, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 47, y - 69, 20);
                        break;
                    }
                    case 4: {
                        this.drawScaledImage(g, this.sprites[22], 0, 144, 48, 10, 0, x - 5, y - 132, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[22], 60, 72, 58, 70, 0, x - 39, y - 129, 20);
                        // Frames 4 to 10 add up to three small pieces from row 58 of sprites[23],
                        // around x-62 to x-47. Frame 11 drops them again.
                        this.drawScaledImage(g, this.sprites[23], 108, 58, 12, 10, 0, x - 48, y - 62, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 47, y - 69, 20);
                        break;
                    }
                    case 5: {
                        this.drawScaledImage(g, this.sprites[22], 0, 154, 46, 14, 0, x - 5, y - 136, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[22], 60, 72, 58, 70, 0, x - 39, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[23], 108, 58, 20, 18, 0, x - 62, y - 62, 20);
                        this.drawScaledImage(g, this.sprites[23], 128, 58, 12, 10, 0, x - 48, y - 62, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 47, y - 69, 20);
                        break;
                    }
                    case 6: {
                        this.drawScaledImage(g, this.sprites[22], 48, 144, 44, 24, 0, x - 4, y - 140, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[22], 60, 72, 58, 70, 0, x - 39, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[23], 92, 58, 16, 18, 0, x - 57, y - 60, 20);
                        this.drawScaledImage(g, this.sprites[23], 108, 58, 20, 18, 0, x - 62, y - 62, 20);
                        this.drawScaledImage(g, this.sprites[23], 128, 58, 12, 10, 0, x - 47, y - 68, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 47, y - 69, 20);
                        break;
                    }
                    case 7: {
                        this.drawScaledImage(g, this.sprites[22], 92, 158, 48, 10, 0, x - 5, y - 137, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[22], 60, 72, 58, 70, 0, x - 39, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[23], 108, 58, 20, 18, 0, x - 62, y - 62, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 47, y - 69, 20);
                        break;
                    }
                    case 8: {
                        this.drawScaledImage(g, this.sprites[22], 0, 144, 48, 10, 0, x - 5, y - 132, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[22], 60, 72, 58, 70, 0, x - 39, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[23], 92, 58, 16, 18, 0, x - 57, y - 60, 20);
                        this.drawScaledImage(g, this.sprites[23], 128, 58, 12, 10, 0, x - 48, y - 62, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 47, y - 69, 20);
                        break;
                    }
                    case 9: {
                        this.drawScaledImage(g, this.sprites[22], 0, 154, 46, 14, 0, x - 5, y - 136, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[22], 60, 72, 58, 70, 0, x - 39, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[23], 108, 58, 20, 18, 0, x - 62, y - 62, 20);
                        this.drawScaledImage(g, this.sprites[23], 128, 58, 12, 10, 0, x - 48, y - 62, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 47, y - 69, 20);
                        break;
                    }
                    case 10: {
                        this.drawScaledImage(g, this.sprites[22], 48, 144, 44, 24, 0, x - 4, y - 140, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[22], 60, 72, 58, 70, 0, x - 39, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[23], 128, 58, 12, 10, 0, x - 48, y - 62, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 47, y - 69, 20);
                        break;
                    }
                    case 11: {
                        this.drawScaledImage(g, this.sprites[22], 92, 158, 48, 10, 0, x - 5, y - 137, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[22], 60, 72, 58, 70, 0, x - 39, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 47, y - 69, 20);
                        break;
                    }
                    case 12: {
                        // From frame 12, five copies of a region are drawn on a diagonal. Each
                        // step adds 54 to x and 41 to y: x-319, x-265, x-211, x-157, x-103 and
                        // y-329, y-288, y-247, y-206, y-165. Frames 13 and 23 start the line at
                        // (x-318, y-339), and frames 14 to 22 start it at (x-320, y-344).
                        this.drawScaledImage(g, this.sprites[23], 0, 120, 36, 30, 0, x - 319, y - 329, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 120, 36, 30, 0, x - 265, y - 288, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 120, 36, 30, 0, x - 211, y - 247, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 120, 36, 30, 0, x - 157, y - 206, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 120, 36, 30, 0, x - 103, y - 165, 20);
                        this.drawScaledImage(g, this.sprites[23], 156, 70, 8, 8, 0, x - 52, y - 126, 20);
                        // From frame 12 the cycling sprites[22] piece moves 8 columns left, from
                        // x-5 to x-13, or from x-4 to x-12 for region (48, 144).
                        this.drawScaledImage(g, this.sprites[22], 0, 144, 48, 10, 0, x - 13, y - 132, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 0, 72, 68, 0, x - 69, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 69, y - 125, 20);
                        break;
                    }
                    case 13: {
                        this.drawScaledImage(g, this.sprites[23], 156, 50, 10, 18, 0, x - 48, y - 135, 20);
                        // In frames 13 and 23 the small sprites[23] piece is drawn before the
                        // diagonal copies, so they cover it. In other frames it comes after them.
                        this.drawScaledImage(g, this.sprites[23], 36, 120, 36, 46, 0, x - 318, y - 339, 20);
                        this.drawScaledImage(g, this.sprites[23], 36, 120, 36, 46, 0, x - 264, y - 298, 20);
                        this.drawScaledImage(g, this.sprites[23], 36, 120, 36, 46, 0, x - 210, y - 257, 20);
                        this.drawScaledImage(g, this.sprites[23], 36, 120, 36, 46, 0, x - 156, y - 216, 20);
                        this.drawScaledImage(g, this.sprites[23], 36, 120, 36, 46, 0, x - 102, y - 175, 20);
                        this.drawScaledImage(g, this.sprites[22], 0, 154, 46, 14, 0, x - 13, y - 136, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 0, 72, 68, 0, x - 69, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 69, y - 125, 20);
                        break;
                    }
                    case 14: {
                        // Frames 14 to 22 alternate by parity. Even frames pair source (72, 120)
                        // with the small piece at (156, 26), and odd frames pair (108, 120) with
                        // (156, 0).
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 320, y - 344, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 266, y - 303, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 212, y - 262, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 158, y - 221, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 104, y - 180, 20);
                        this.drawScaledImage(g, this.sprites[23], 156, 26, 12, 24, 0, x - 50, y - 140, 20);
                        this.drawScaledImage(g, this.sprites[22], 48, 144, 44, 24, 0, x - 12, y - 140, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 0, 72, 68, 0, x - 69, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 69, y - 125, 20);
                        break;
                    }
                    case 15: {
                        this.drawScaledImage(g, this.sprites[23], 108, 120, 36, 50, 0, x - 320, y - 344, 20);
                        this.drawScaledImage(g, this.sprites[23], 108, 120, 36, 50, 0, x - 266, y - 303, 20);
                        this.drawScaledImage(g, this.sprites[23], 108, 120, 36, 50, 0, x - 212, y - 262, 20);
                        this.drawScaledImage(g, this.sprites[23], 108, 120, 36, 50, 0, x - 158, y - 221, 20);
                        this.drawScaledImage(g, this.sprites[23], 108, 120, 36, 50, 0, x - 104, y - 180, 20);
                        this.drawScaledImage(g, this.sprites[23], 156, 0, 12, 24, 0, x - 50, y - 140, 20);
                        this.drawScaledImage(g, this.sprites[22], 92, 158, 48, 10, 0, x - 13, y - 137, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 0, 72, 68, 0, x - 69, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 69, y - 125, 20);
                        break;
                    }
                    case 16: {
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 320, y - 344, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 266, y - 303, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 212, y - 262, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 158, y - 221, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 104, y - 180, 20);
                        this.drawScaledImage(g, this.sprites[23], 156, 26, 12, 24, 0, x - 50, y - 140, 20);
                        this.drawScaledImage(g, this.sprites[22], 0, 144, 48, 10, 0, x - 13, y - 132, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 0, 72, 68, 0, x - 69, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 69, y - 125, 20);
                        break;
                    }
                    case 17: {
                        this.drawScaledImage(g, this.sprites[23], 108, 120, 36, 50, 0, x - 320, y - 344, 20);
                        this.drawScaledImage(g, this.sprites[23], 108, 120, 36, 50, 0, x - 266, y - 303, 20);
                        this.drawScaledImage(g, this.sprites[23], 108, 120, 36, 50, 0, x - 212, y - 262, 20);
                        this.drawScaledImage(g, this.sprites[23], 108, 120, 36, 50, 0, x - 158, y - 221, 20);
                        this.drawScaledImage(g, this.sprites[23], 108, 120, 36, 50, 0, x - 104, y - 180, 20);
                        this.drawScaledImage(g, this.sprites[23], 156, 0, 12, 24, 0, x - 50, y - 140, 20);
                        this.drawScaledImage(g, this.sprites[22], 0, 154, 46, 14, 0, x - 13, y - 136, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 0, 72, 68, 0, x - 69, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 69, y - 125, 20);
                        break;
                    }
                    case 18: {
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 320, y - 344, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 266, y - 303, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 212, y - 262, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 158, y - 221, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 104, y - 180, 20);
                        this.drawScaledImage(g, this.sprites[23], 156, 26, 12, 24, 0, x - 50, y - 140, 20);
                        this.drawScaledImage(g, this.sprites[22], 48, 144, 44, 24, 0, x - 12, y - 140, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 0, 72, 68, 0, x - 69, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 69, y - 125, 20);
                        break;
                    }
                    case 19: {
                        this.drawScaledImage(g, this.sprites[23], 108, 120, 36, 50, 0, x - 320, y - 344, 20);
                        this.drawScaledImage(g, this.sprites[23], 108, 120, 36, 50, 0, x - 266, y - 303, 20);
                        this.drawScaledImage(g, this.sprites[23], 108, 120, 36, 50, 0, x - 212, y - 262, 20);
                        this.drawScaledImage(g, this.sprites[23], 108, 120, 36, 50, 0, x - 158, y - 221, 20);
                        this.drawScaledImage(g, this.sprites[23], 108, 120, 36, 50, 0, x - 104, y - 180, 20);
                        this.drawScaledImage(g, this.sprites[23], 156, 0, 12, 24, 0, x - 50, y - 140, 20);
                        this.drawScaledImage(g, this.sprites[22], 92, 158, 48, 10, 0, x - 13, y - 137, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 0, 72, 68, 0, x - 69, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 69, y - 125, 20);
                        break;
                    }
                    case 20: {
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 320, y - 344, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 266, y - 303, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 212, y - 262, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 158, y - 221, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 104, y - 180, 20);
                        this.drawScaledImage(g, this.sprites[23], 156, 26, 12, 24, 0, x - 50, y - 140, 20);
                        this.drawScaledImage(g, this.sprites[22], 0, 144, 48, 10, 0, x - 13, y - 132, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 0, 72, 68, 0, x - 69, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 69, y - 125, 20);
                        break;
                    }
                    case 21: {
                        this.drawScaledImage(g, this.sprites[23], 108, 120, 36, 50, 0, x - 320, y - 344, 20);
                        this.drawScaledImage(g, this.sprites[23], 108, 120, 36, 50, 0, x - 266, y - 303, 20);
                        this.drawScaledImage(g, this.sprites[23], 108, 120, 36, 50, 0, x - 212, y - 262, 20);
                        this.drawScaledImage(g, this.sprites[23], 108, 120, 36, 50, 0, x - 158, y - 221, 20);
                        this.drawScaledImage(g, this.sprites[23], 108, 120, 36, 50, 0, x - 104, y - 180, 20);
                        this.drawScaledImage(g, this.sprites[23], 156, 0, 12, 24, 0, x - 50, y - 140, 20);
                        this.drawScaledImage(g, this.sprites[22], 0, 154, 46, 14, 0, x - 13, y - 136, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 0, 72, 68, 0, x - 69, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 69, y - 125, 20);
                        break;
                    }
                    case 22: {
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 320, y - 344, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 266, y - 303, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 212, y - 262, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 158, y - 221, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 120, 36, 50, 0, x - 104, y - 180, 20);
                        this.drawScaledImage(g, this.sprites[23], 156, 26, 12, 24, 0, x - 50, y - 140, 20);
                        this.drawScaledImage(g, this.sprites[22], 48, 144, 44, 24, 0, x - 12, y - 140, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 0, 72, 68, 0, x - 69, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 69, y - 125, 20);
                        break;
                    }
                    case 23: {
                        this.drawScaledImage(g, this.sprites[23], 156, 50, 10, 18, 0, x - 48, y - 135, 20);
                        this.drawScaledImage(g, this.sprites[23], 36, 120, 36, 46, 0, x - 318, y - 339, 20);
                        this.drawScaledImage(g, this.sprites[23], 36, 120, 36, 46, 0, x - 264, y - 298, 20);
                        this.drawScaledImage(g, this.sprites[23], 36, 120, 36, 46, 0, x - 210, y - 257, 20);
                        this.drawScaledImage(g, this.sprites[23], 36, 120, 36, 46, 0, x - 156, y - 216, 20);
                        this.drawScaledImage(g, this.sprites[23], 36, 120, 36, 46, 0, x - 102, y - 175, 20);
                        this.drawScaledImage(g, this.sprites[22], 92, 158, 48, 10, 0, x - 13, y - 137, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 0, 72, 68, 0, x - 69, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 69, y - 125, 20);
                        break;
                    }
                    case 24: {
                        this.drawScaledImage(g, this.sprites[23], 0, 120, 36, 30, 0, x - 319, y - 329, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 120, 36, 30, 0, x - 265, y - 288, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 120, 36, 30, 0, x - 211, y - 247, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 120, 36, 30, 0, x - 157, y - 206, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 120, 36, 30, 0, x - 103, y - 165, 20);
                        this.drawScaledImage(g, this.sprites[23], 156, 70, 8, 8, 0, x - 52, y - 126, 20);
                        this.drawScaledImage(g, this.sprites[22], 0, 144, 48, 10, 0, x - 13, y - 132, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 0, 72, 68, 0, x - 69, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 69, y - 125, 20);
                        break;
                    }
                    case 25: {
                        // Frame 24 repeats frame 12. Frame 25 keeps only the first diagonal copy,
                        // and frames 26 and 27 keep none.
                        this.drawScaledImage(g, this.sprites[23], 0, 120, 36, 30, 0, x - 319, y - 329, 20);
                        this.drawScaledImage(g, this.sprites[22], 0, 154, 46, 14, 0, x - 13, y - 136, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 0, 72, 68, 0, x - 69, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 69, y - 125, 20);
                        break;
                    }
                    case 26: {
                        this.drawScaledImage(g, this.sprites[22], 48, 144, 44, 24, 0, x - 12, y - 140, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 0, 72, 68, 0, x - 69, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 69, y - 125, 20);
                        break;
                    }
                    case 27: {
                        this.drawScaledImage(g, this.sprites[22], 92, 158, 48, 10, 0, x - 13, y - 137, 20);
                        this.drawScaledImage(g, this.sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
                        this.drawScaledImage(g, this.sprites[23], 0, 0, 72, 68, 0, x - 69, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[22], 96, 142, 16, 16, 0, x - 69, y - 125, 20);
                        break;
                    }
                }
                break;
            }
            // Group 14 covers frames 0 to 15. From frame 4 on, the last call is always the
            // sprites[24] region (138, 78, 22, 32) at x+71, y-65.
            case 14: {
                switch (frameIndex) {
                    case 0: {
                        // In frames 0 to 2 the three small sprites[25] pieces drift down together,
                        // 4 rows and then 3 (y-73, y-69, y-66 for the first). Their spacing stays
                        // the same.
                        this.drawScaledImage(g, this.sprites[25], 148, 28, 12, 16, 0, x + 55, y - 73, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 28, 12, 16, 0, x + 31, y - 84, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 28, 12, 16, 0, x + 71, y - 82, 20);
                        this.drawScaledImage(g, this.sprites[25], 134, 44, 30, 34, 0, x + 4, y - 131, 20);
                        this.drawScaledImage(g, this.sprites[25], 56, 44, 46, 44, 0, x + 19, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[24], 136, 110, 18, 36, 0, x + 72, y - 88, 20);
                        break;
                    }
                    case 1: {
                        this.drawScaledImage(g, this.sprites[25], 148, 28, 12, 16, 0, x + 55, y - 69, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 28, 12, 16, 0, x + 31, y - 80, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 28, 12, 16, 0, x + 71, y - 78, 20);
                        this.drawScaledImage(g, this.sprites[25], 102, 80, 36, 28, 0, x - 4, y - 129, 20);
                        this.drawScaledImage(g, this.sprites[25], 0, 116, 56, 48, 0, x + 3, y - 127, 20);
                        this.drawScaledImage(g, this.sprites[24], 138, 78, 22, 32, 0, x + 71, y - 84, 20);
                        break;
                    }
                    case 2: {
                        this.drawScaledImage(g, this.sprites[25], 148, 28, 12, 16, 0, x + 55, y - 66, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 28, 12, 16, 0, x + 31, y - 77, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 28, 12, 16, 0, x + 71, y - 75, 20);
                        this.drawScaledImage(g, this.sprites[25], 102, 108, 34, 34, 0, x + 4, y - 137, 20);
                        this.drawScaledImage(g, this.sprites[25], 0, 58, 56, 58, 0, x + 4, y - 143, 20);
                        this.drawScaledImage(g, this.sprites[24], 114, 142, 30, 28, 0, x + 72, y - 82, 20);
                        break;
                    }
                    case 3: {
                        // From frame 3 the three small pieces switch to regions (148, 0) and (148,
                        // 14). They then stay fixed at (x+46, y-49), (x+22, y-60) and (x+65,
                        // y-58).
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 46, y - 49, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 22, y - 60, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 14, 16, 14, 0, x + 65, y - 58, 20);
                        this.drawScaledImage(g, this.sprites[25], 56, 134, 34, 36, 0, x + 6, y - 123, 20);
                        this.drawScaledImage(g, this.sprites[25], 0, 0, 56, 58, 0, x + 4, y - 128, 20);
                        this.drawScaledImage(g, this.sprites[24], 90, 136, 24, 28, 0, x + 72, y - 65, 20);
                        break;
                    }
                    case 4: {
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 46, y - 49, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 22, y - 60, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 14, 16, 14, 0, x + 65, y - 58, 20);
                        // Frame 4 repeats frame 0's pair of large regions 27 rows lower: y-104
                        // against y-131.
                        this.drawScaledImage(g, this.sprites[25], 134, 44, 30, 34, 0, x + 4, y - 104, 20);
                        this.drawScaledImage(g, this.sprites[25], 56, 44, 46, 44, 0, x + 19, y - 102, 20);
                        this.drawScaledImage(g, this.sprites[24], 138, 78, 22, 32, 0, x + 71, y - 61, 20);
                        break;
                    }
                    case 5: {
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 46, y - 49, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 22, y - 60, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 14, 16, 14, 0, x + 65, y - 58, 20);
                        this.drawScaledImage(g, this.sprites[25], 102, 80, 36, 28, 0, x - 4, y - 112, 20);
                        this.drawScaledImage(g, this.sprites[25], 56, 88, 46, 46, 0, x + 19, y - 106, 20);
                        this.drawScaledImage(g, this.sprites[24], 138, 78, 22, 32, 0, x + 71, y - 65, 20);
                        break;
                    }
                    case 6: {
                        // Frames 6 to 13 build a three-piece trail at (x-6 or x-5, y-102), (x-24,
                        // y-123) and (x-50, y-143). Frames 6, 7 and 8 add one piece each. Each
                        // piece steps through three regions whose column stride equals its width:
                        // 10, 16 and 24.
                        this.drawScaledImage(g, this.sprites[26], 134, 40, 10, 14, 0, x - 6, y - 102, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 46, y - 49, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 22, y - 60, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 14, 16, 14, 0, x + 65, y - 58, 20);
                        this.drawScaledImage(g, this.sprites[25], 102, 44, 32, 36, 0, x + 3, y - 122, 20);
                        // In frames 6 to 14 this large piece cycles by (frameIndex - 6) % 4.
                        // Remainder 0 uses (102, 0), 1 uses (56, 0), 2 uses (56, 44) and 3 uses
                        // (56, 88), all at x+19, y-106.
                        this.drawScaledImage(g, this.sprites[25], 102, 0, 46, 44, 0, x + 19, y - 106, 20);
                        this.drawScaledImage(g, this.sprites[24], 138, 78, 22, 32, 0, x + 71, y - 65, 20);
                        break;
                    }
                    case 7: {
                        this.drawScaledImage(g, this.sprites[26], 144, 40, 10, 14, 0, x - 5, y - 102, 20);
                        this.drawScaledImage(g, this.sprites[26], 86, 40, 16, 28, 0, x - 24, y - 123, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 46, y - 49, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 22, y - 60, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 14, 16, 14, 0, x + 65, y - 58, 20);
                        this.drawScaledImage(g, this.sprites[25], 102, 44, 32, 36, 0, x + 3, y - 122, 20);
                        this.drawScaledImage(g, this.sprites[25], 56, 0, 46, 44, 0, x + 19, y - 106, 20);
                        this.drawScaledImage(g, this.sprites[24], 138, 78, 22, 32, 0, x + 71, y - 65, 20);
                        break;
                    }
                    case 8: {
                        this.drawScaledImage(g, this.sprites[26], 154, 40, 10, 14, 0, x - 5, y - 102, 20);
                        this.drawScaledImage(g, this.sprites[26], 102, 40, 16, 28, 0, x - 24, y - 123, 20);
                        this.drawScaledImage(g, this.sprites[26], 94, 0, 24, 40, 0, x - 50, y - 143, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 46, y - 49, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 22, y - 60, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 14, 16, 14, 0, x + 65, y - 58, 20);
                        this.drawScaledImage(g, this.sprites[25], 102, 44, 32, 36, 0, x + 3, y - 122, 20);
                        this.drawScaledImage(g, this.sprites[25], 56, 44, 46, 44, 0, x + 19, y - 106, 20);
                        this.drawScaledImage(g, this.sprites[24], 138, 78, 22, 32, 0, x + 71, y - 65, 20);
                        break;
                    }
                    case 9: {
                        this.drawScaledImage(g, this.sprites[26], 134, 40, 10, 14, 0, x - 6, y - 102, 20);
                        this.drawScaledImage(g, this.sprites[26], 118, 40, 16, 28, 0, x - 24, y - 123, 20);
                        this.drawScaledImage(g, this.sprites[26], 118, 0, 24, 40, 0, x - 50, y - 143, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 46, y - 49, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 22, y - 60, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 14, 16, 14, 0, x + 65, y - 58, 20);
                        this.drawScaledImage(g, this.sprites[25], 102, 44, 32, 36, 0, x + 3, y - 122, 20);
                        this.drawScaledImage(g, this.sprites[25], 56, 88, 46, 46, 0, x + 19, y - 106, 20);
                        this.drawScaledImage(g, this.sprites[24], 138, 78, 22, 32, 0, x + 71, y - 65, 20);
                        break;
                    }
                    case 10: {
                        this.drawScaledImage(g, this.sprites[26], 144, 40, 10, 14, 0, x - 5, y - 102, 20);
                        this.drawScaledImage(g, this.sprites[26], 86, 40, 16, 28, 0, x - 24, y - 123, 20);
                        this.drawScaledImage(g, this.sprites[26], 142, 0, 24, 40, 0, x - 50, y - 143, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 46, y - 49, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 22, y - 60, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 14, 16, 14, 0, x + 65, y - 58, 20);
                        this.drawScaledImage(g, this.sprites[25], 102, 44, 32, 36, 0, x + 3, y - 122, 20);
                        this.drawScaledImage(g, this.sprites[25], 102, 0, 46, 44, 0, x + 19, y - 106, 20);
                        this.drawScaledImage(g, this.sprites[24], 138, 78, 22, 32, 0, x + 71, y - 65, 20);
                        break;
                    }
                    case 11: {
                        this.drawScaledImage(g, this.sprites[26], 154, 40, 10, 14, 0, x - 5, y - 102, 20);
                        this.drawScaledImage(g, this.sprites[26], 102, 40, 16, 28, 0, x - 24, y - 123, 20);
                        this.drawScaledImage(g, this.sprites[26], 94, 0, 24, 40, 0, x - 50, y - 143, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 46, y - 49, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 22, y - 60, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 14, 16, 14, 0, x + 65, y - 58, 20);
                        this.drawScaledImage(g, this.sprites[25], 102, 44, 32, 36, 0, x + 3, y - 122, 20);
                        this.drawScaledImage(g, this.sprites[25], 56, 0, 46, 44, 0, x + 19, y - 106, 20);
                        this.drawScaledImage(g, this.sprites[24], 138, 78, 22, 32, 0, x + 71, y - 65, 20);
                        break;
                    }
                    case 12: {
                        // The trail empties from the inside out. Frame 12 drops the piece nearest
                        // x, frame 13 keeps only the outermost, and frames 14 and 15 have none.
                        this.drawScaledImage(g, this.sprites[26], 118, 40, 16, 28, 0, x - 24, y - 123, 20);
                        this.drawScaledImage(g, this.sprites[26], 118, 0, 24, 40, 0, x - 50, y - 143, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 46, y - 49, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 22, y - 60, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 14, 16, 14, 0, x + 65, y - 58, 20);
                        this.drawScaledImage(g, this.sprites[25], 102, 44, 32, 36, 0, x + 3, y - 122, 20);
                        this.drawScaledImage(g, this.sprites[25], 56, 44, 46, 44, 0, x + 19, y - 106, 20);
                        this.drawScaledImage(g, this.sprites[24], 138, 78, 22, 32, 0, x + 71, y - 65, 20);
                        break;
                    }
                    case 13: {
                        this.drawScaledImage(g, this.sprites[26], 142, 0, 24, 40, 0, x - 50, y - 143, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 46, y - 49, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 22, y - 60, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 14, 16, 14, 0, x + 65, y - 58, 20);
                        this.drawScaledImage(g, this.sprites[25], 102, 44, 32, 36, 0, x + 3, y - 122, 20);
                        this.drawScaledImage(g, this.sprites[25], 56, 88, 46, 46, 0, x + 19, y - 106, 20);
                        this.drawScaledImage(g, this.sprites[24], 138, 78, 22, 32, 0, x + 71, y - 65, 20);
                        break;
                    }
                    case 14: {
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 46, y - 49, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 22, y - 60, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 14, 16, 14, 0, x + 65, y - 58, 20);
                        this.drawScaledImage(g, this.sprites[25], 102, 44, 32, 36, 0, x + 3, y - 122, 20);
                        this.drawScaledImage(g, this.sprites[25], 102, 0, 46, 44, 0, x + 19, y - 106, 20);
                        this.drawScaledImage(g, this.sprites[24], 138, 78, 22, 32, 0, x + 71, y - 65, 20);
                        break;
                    }
                    case 15: {
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 46, y - 49, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 0, 18, 14, 0, x + 22, y - 60, 20);
                        this.drawScaledImage(g, this.sprites[25], 148, 14, 16, 14, 0, x + 65, y - 58, 20);
                        this.drawScaledImage(g, this.sprites[25], 102, 44, 32, 36, 0, x + 3, y - 122, 20);
                        // Frame 15 breaks the four-frame cycle with the taller 56 by 58 region at
                        // x+4, y-128.
                        this.drawScaledImage(g, this.sprites[25], 0, 0, 56, 58, 0, x + 4, y - 128, 20);
                        this.drawScaledImage(g, this.sprites[24], 138, 78, 22, 32, 0, x + 71, y - 65, 20);
                        break;
                    }
                }
                break;
            }
        }
    }
}
