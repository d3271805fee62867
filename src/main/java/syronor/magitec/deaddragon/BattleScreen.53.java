package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

/**
 * Battle panel holding the sprite sheets that drawFrame2 cuts effect parts from by source
 * rectangle.
 */
class BattleScreen extends BasePanel implements Runnable {

	int level;
	/**
	 * drawFrame2 reads slots 3, 14, 15, 22, 23, 24, 25 and 26, so these must be loaded before any
	 * effect is drawn. An array shorter than 27 throws ArrayIndexOutOfBoundsException only when a
	 * frame that needs a missing slot is reached.
	 */
	Sprite2 sprites[];
	Thread thread;

	// Draws frame "direction" of effect "type"; every part is placed relative to (x, y).
	void drawFrame2(Sprite g, int type, int x, int y, int direction) {
		switch (type) {
		// Types 8 and 9 share the same frames, 0–8, and each frame draws two parts. In frames 2–8
		// the second part sits 100–111 right and 58–74 up of the first. For example, frame 6
		// places them at (x+52, y-174) and (x+158, y-232), 106 right and 58 up. Frames 0 and 1 use
		// a 128 step instead. Directions outside 0–8 draw nothing.
		case 8:
		case 9:
			switch (direction) {
			case 0:
				drawScaledImage(g, sprites[14], 0, 40, 42, 36, 0, x - 96, y - 24, 20);
				drawScaledImage(g, sprites[14], 42, 40, 42, 36, 0, x + 32, y - 82, 20);
				break;
			case 1:
				drawScaledImage(g, sprites[14], 0, 76, 42, 34, 0, x - 96, y - 24, 20);
				drawScaledImage(g, sprites[14], 42, 76, 38, 32, 0, x + 32, y - 82, 20);
				break;
			case 2:
				drawScaledImage(g, sprites[14], 110, 0, 30, 22, 0, x - 63, y - 59, 20);
				drawScaledImage(g, sprites[14], 108, 80, 38, 54, 0, x + 43, y - 133, 20);
				break;
			case 3:
				drawScaledImage(g, sprites[14], 0, 110, 34, 30, 0, x - 48, y - 96, 20);
				drawScaledImage(g, sprites[14], 34, 110, 44, 34, 0, x + 58, y - 158, 20);
				break;
			case 4:
				drawScaledImage(g, sprites[14], 82, 82, 26, 26, 0, x, y - 128, 20);
				drawScaledImage(g, sprites[14], 78, 108, 30, 36, 0, x + 100, y - 186, 20);
				break;
			case 5:
				drawScaledImage(g, sprites[14], 82, 0, 28, 38, 0, x + 39, y - 159, 20);
				drawScaledImage(g, sprites[14], 84, 38, 24, 44, 0, x + 150, y - 227, 20);
				break;
			case 6:
				// Only frame 6 cuts its parts from sprites[15]. Every other frame of types 8 and 9
				// uses sprites[14].
				drawScaledImage(g, sprites[15], 0, 0, 46, 52, 0, x + 52, y - 174, 20);
				drawScaledImage(g, sprites[15], 46, 0, 46, 52, 0, x + 158, y - 232, 20);
				break;
			case 7:
				drawScaledImage(g, sprites[14], 146, 66, 24, 26, 0, x + 72, y - 140, 20);
				drawScaledImage(g, sprites[14], 146, 92, 24, 26, 0, x + 178, y - 198, 20);
				break;
			case 8:
				drawScaledImage(g, sprites[14], 0, 140, 16, 16, 0, x + 79, y - 126, 20);
				drawScaledImage(g, sprites[14], 16, 140, 16, 16, 0, x + 185, y - 184, 20);
				break;
			default:
				break;
			}
			break;
		case 12:
			switch (direction) {
			case 0:
				// Directions 0–3 draw the same three base parts, and always after any columns, so
				// where they overlap the base is painted over the columns. Directions 4 and 5 draw
				// only the columns.
				drawScaledImage(g, sprites[22], 0, 144, 48, 10, 0, x + 2, y - 136, 20);
				drawScaledImage(g, sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
				drawScaledImage(g, sprites[22], 0, 0, 68, 72, 0, x - 50, y - 134, 20);
				break;
			case 1:
				// The narrow 6-wide strip uses the same 165 stacking step. It is shifted right by
				// 8, while direction 2 draws its 18-wide column at x.
				drawScaledImage(g, sprites[22], 158, 0, 6, 110, 0, x + 8, y - 288, 20);
				drawScaledImage(g, sprites[22], 158, 0, 6, 110, 0, x + 8, y - 123, 20);
				drawScaledImage(g, sprites[22], 0, 144, 48, 10, 0, x + 2, y - 136, 20);
				drawScaledImage(g, sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
				drawScaledImage(g, sprites[22], 0, 0, 68, 72, 0, x - 50, y - 134, 20);
				break;
			case 2:
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x, y - 288, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x, y - 123, 20);
				drawScaledImage(g, sprites[22], 0, 144, 48, 10, 0, x + 2, y - 136, 20);
				drawScaledImage(g, sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
				drawScaledImage(g, sprites[22], 0, 0, 68, 72, 0, x - 50, y - 134, 20);
				break;
			case 3:
				// Columns are built from 110-high segments stacked 165 apart (-320, then -155),
				// ending in a 22-high foot at -155+165 = +10. Side by side they sit 27 apart. 165
				// is 110 × 1.5 and 27 is 18 × 1.5, so the pieces only join without gaps or overlap
				// if drawScaledImage draws them at 1.5 times the source size.
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x, y - 320, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x, y - 155, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 22, 0, x, y + 10, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x + 27, y - 155, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x - 27, y - 155, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x + 27, y - 320, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x - 27, y - 320, 20);
				// The outer feet use region 118,90 and sit at ±27 to line up with the outer
				// columns. The left copy passes 1 in the seventh argument where the right copy
				// passes 0.
				drawScaledImage(g, sprites[22], 118, 90, 18, 22, 0, x + 27, y + 10, 20);
				drawScaledImage(g, sprites[22], 118, 90, 18, 22, 1, x - 27, y + 10, 20);
				drawScaledImage(g, sprites[22], 0, 144, 48, 10, 0, x + 2, y - 136, 20);
				drawScaledImage(g, sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, 20);
				drawScaledImage(g, sprites[22], 0, 0, 68, 72, 0, x - 50, y - 134, 20);
				break;
			case 4:
				// Five columns sit at offsets 0, ±27 and ±54. The outermost feet use the shorter
				// 18x18 region at 118,72 instead of the 18x22 one.
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x + 54, y - 320, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x - 54, y - 320, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x + 54, y - 155, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x - 54, y - 155, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x - 27, y - 320, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x - 27, y - 155, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x + 27, y - 320, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x + 27, y - 155, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x, y - 155, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x, y - 320, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 22, 0, x, y + 10, 20);
				drawScaledImage(g, sprites[22], 118, 72, 18, 18, 0, x + 54, y + 10, 20);
				drawScaledImage(g, sprites[22], 118, 72, 18, 18, 1, x - 54, y + 10, 20);
				drawScaledImage(g, sprites[22], 118, 90, 18, 22, 1, x - 27, y + 10, 20);
				drawScaledImage(g, sprites[22], 118, 90, 18, 22, 0, x + 27, y + 10, 20);
				break;
			case 5:
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x - 27, y - 320, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x + 27, y - 320, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x - 27, y - 155, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x + 27, y - 155, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x, y - 155, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x, y - 320, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 22, 0, x, y + 10, 20);
				drawScaledImage(g, sprites[22], 118, 90, 18, 22, 1, x - 27, y + 10, 20);
				drawScaledImage(g, sprites[22], 118, 90, 18, 22, 0, x + 27, y + 10, 20);
				break;
			case 6:
				// From direction 6 on, the sprites[3] part is drawn first, so the column is
				// painted over it. Directions 6 and 7 draw a single column, wide and narrow
				// respectively.
				drawScaledImage(g, sprites[3], 0, 0, 36, 52, 0, x - 23, y - 78, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x, y - 288, 20);
				drawScaledImage(g, sprites[22], 138, 0, 18, 110, 0, x, y - 123, 20);
				break;
			case 7:
				drawScaledImage(g, sprites[3], 0, 0, 36, 52, 0, x - 23, y - 78, 20);
				drawScaledImage(g, sprites[22], 158, 0, 6, 110, 0, x, y - 288, 20);
				drawScaledImage(g, sprites[22], 158, 0, 6, 110, 0, x, y - 123, 20);
				break;
			default:
				// Every direction other than 0–7, including negative ones, still draws the
				// sprites[3] part, so type 12 always draws something. All other types draw nothing
				// for a direction outside their range, and unknown types draw nothing at all.
				drawScaledImage(g, sprites[3], 0, 0, 36, 52, 0, x - 23, y - 78, 20);
				break;
			}
			break;
		case 13: {
			// this effect is drawn shifted left of and below the given point
			int baseX = x - 4 - 102;
			int baseY = y + 56;
			switch (direction) {
			case 0:
				drawScaledImage(g, sprites[24], 148, 28, 12, 16, 0, baseX + 55, baseY - 63, 20);
				drawScaledImage(g, sprites[24], 148, 28, 12, 16, 0, baseX + 31, baseY - 74, 20);
				drawScaledImage(g, sprites[24], 148, 28, 12, 16, 0, baseX + 71, baseY - 72, 20);
				drawScaledImage(g, sprites[24], 56, 134, 34, 36, 0, baseX + 6, baseY - 136, 20);
				drawScaledImage(g, sprites[24], 0, 0, 56, 58, 0, baseX + 4, baseY - 141, 20);
				drawScaledImage(g, sprites[24], 90, 136, 24, 28, 0, baseX + 72, baseY - 78, 20);
				break;
			case 1:
				drawScaledImage(g, sprites[24], 148, 28, 12, 16, 0, baseX + 55, baseY - 73, 20);
				drawScaledImage(g, sprites[24], 148, 28, 12, 16, 0, baseX + 31, baseY - 84, 20);
				drawScaledImage(g, sprites[24], 148, 28, 12, 16, 0, baseX + 71, baseY - 82, 20);
				drawScaledImage(g, sprites[24], 134, 44, 30, 34, 0, baseX + 4, baseY - 131, 20);
				drawScaledImage(g, sprites[24], 56, 44, 46, 44, 0, baseX + 19, baseY - 129, 20);
				drawScaledImage(g, sprites[24], 136, 110, 18, 36, 0, baseX + 72, baseY - 88, 20);
				break;
			case 2:
				drawScaledImage(g, sprites[24], 148, 28, 12, 16, 0, baseX + 55, baseY - 69, 20);
				drawScaledImage(g, sprites[24], 148, 28, 12, 16, 0, baseX + 31, baseY - 80, 20);
				drawScaledImage(g, sprites[24], 148, 28, 12, 16, 0, baseX + 71, baseY - 78, 20);
				drawScaledImage(g, sprites[24], 102, 80, 36, 28, 0, baseX - 4, baseY - 129, 20);
				drawScaledImage(g, sprites[24], 0, 116, 56, 48, 0, baseX + 3, baseY - 127, 20);
				drawScaledImage(g, sprites[24], 138, 78, 22, 32, 0, baseX + 71, baseY - 84, 20);
				break;
			case 3:
				drawScaledImage(g, sprites[24], 148, 28, 12, 16, 0, baseX + 55, baseY - 66, 20);
				drawScaledImage(g, sprites[24], 148, 28, 12, 16, 0, baseX + 31, baseY - 77, 20);
				drawScaledImage(g, sprites[24], 148, 28, 12, 16, 0, baseX + 71, baseY - 75, 20);
				drawScaledImage(g, sprites[24], 102, 108, 34, 34, 0, baseX + 4, baseY - 137, 20);
				drawScaledImage(g, sprites[24], 0, 58, 56, 58, 0, baseX + 4, baseY - 143, 20);
				drawScaledImage(g, sprites[24], 114, 142, 30, 28, 0, baseX + 72, baseY - 82, 20);
				break;
			case 4:
				drawScaledImage(g, sprites[24], 148, 28, 12, 16, 0, baseX + 55, baseY - 63, 20);
				drawScaledImage(g, sprites[24], 148, 28, 12, 16, 0, baseX + 31, baseY - 74, 20);
				drawScaledImage(g, sprites[24], 148, 28, 12, 16, 0, baseX + 71, baseY - 72, 20);
				drawScaledImage(g, sprites[24], 56, 134, 34, 36, 0, baseX + 6, baseY - 136, 20);
				drawScaledImage(g, sprites[24], 0, 0, 56, 58, 0, baseX + 4, baseY - 141, 20);
				drawScaledImage(g, sprites[24], 90, 136, 24, 28, 0, baseX + 72, baseY - 78, 20);
				break;
			case 5:
				drawScaledImage(g, sprites[24], 148, 28, 12, 16, 0, baseX + 55, baseY - 73, 20);
				drawScaledImage(g, sprites[24], 148, 28, 12, 16, 0, baseX + 31, baseY - 84, 20);
				drawScaledImage(g, sprites[24], 148, 28, 12, 16, 0, baseX + 71, baseY - 82, 20);
				drawScaledImage(g, sprites[24], 134, 44, 30, 34, 0, baseX + 4, baseY - 131, 20);
				drawScaledImage(g, sprites[24], 56, 44, 46, 44, 0, baseX + 19, baseY - 129, 20);
				drawScaledImage(g, sprites[24], 136, 110, 18, 36, 0, baseX + 72, baseY - 88, 20);
				break;
			case 6:
				drawScaledImage(g, sprites[24], 148, 28, 12, 16, 0, baseX + 46, baseY - 68, 20);
				drawScaledImage(g, sprites[24], 148, 28, 12, 16, 0, baseX + 22, baseY - 79, 20);
				drawScaledImage(g, sprites[24], 148, 14, 16, 14, 0, baseX + 65, baseY - 77, 20);
				drawScaledImage(g, sprites[24], 102, 80, 36, 28, 0, baseX - 4, baseY - 129, 20);
				drawScaledImage(g, sprites[24], 0, 116, 56, 48, 0, baseX + 3, baseY - 127, 20);
				drawScaledImage(g, sprites[24], 138, 78, 22, 32, 0, baseX + 71, baseY - 84, 20);
				break;
			case 7:
				// In frames 7–11 each small part has a sprites[26] piece drawn 11–13 below it, for
				// example (baseX+46, baseY-92) and (baseX+44, baseY-79). The three large parts are
				// drawn last, so they cover any overlap.
				drawScaledImage(g, sprites[24], 148, 0, 18, 14, 0, baseX + 46, baseY - 92, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, baseX + 44, baseY - 79, 20);
				drawScaledImage(g, sprites[24], 148, 0, 18, 14, 0, baseX + 22, baseY - 103, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, baseX + 20, baseY - 91, 20);
				drawScaledImage(g, sprites[24], 148, 14, 16, 14, 0, baseX + 65, baseY - 101, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, baseX + 60, baseY - 89, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, baseX + 36, baseY - 100, 20);
				drawScaledImage(g, sprites[24], 102, 80, 36, 28, 0, baseX - 4, baseY - 153, 20);
				drawScaledImage(g, sprites[24], 0, 116, 56, 48, 0, baseX + 3, baseY - 151, 20);
				drawScaledImage(g, sprites[24], 138, 78, 22, 32, 0, baseX + 71, baseY - 94, 20);
				break;
			case 8:
				drawScaledImage(g, sprites[24], 148, 0, 18, 14, 0, baseX + 46, baseY - 115, 20);
				drawScaledImage(g, sprites[26], 86, 68, 26, 18, 0, baseX + 43, baseY - 102, 20);
				drawScaledImage(g, sprites[24], 148, 0, 18, 14, 0, baseX + 22, baseY - 126, 20);
				drawScaledImage(g, sprites[26], 86, 68, 26, 18, 0, baseX + 19, baseY - 114, 20);
				drawScaledImage(g, sprites[24], 148, 14, 16, 14, 0, baseX + 65, baseY - 124, 20);
				drawScaledImage(g, sprites[26], 86, 68, 26, 18, 0, baseX + 59, baseY - 112, 20);
				drawScaledImage(g, sprites[26], 86, 68, 26, 18, 0, baseX + 35, baseY - 123, 20);
				drawScaledImage(g, sprites[24], 102, 80, 36, 28, 0, baseX - 4, baseY - 176, 20);
				drawScaledImage(g, sprites[24], 0, 116, 56, 48, 0, baseX + 3, baseY - 174, 20);
				drawScaledImage(g, sprites[24], 138, 78, 22, 32, 0, baseX + 71, baseY - 141, 20);
				break;
			case 9:
				drawScaledImage(g, sprites[24], 148, 0, 18, 14, 0, baseX + 46, baseY - 161, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, baseX + 44, baseY - 148, 20);
				drawScaledImage(g, sprites[24], 148, 0, 18, 14, 0, baseX + 22, baseY - 172, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, baseX + 20, baseY - 160, 20);
				drawScaledImage(g, sprites[24], 148, 14, 16, 14, 0, baseX + 65, baseY - 170, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, baseX + 60, baseY - 158, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, baseX + 36, baseY - 169, 20);
				drawScaledImage(g, sprites[24], 102, 80, 36, 28, 0, baseX - 4, baseY - 222, 20);
				drawScaledImage(g, sprites[24], 0, 116, 56, 48, 0, baseX + 3, baseY - 220, 20);
				drawScaledImage(g, sprites[24], 138, 78, 22, 32, 0, baseX + 71, baseY - 197, 20);
				break;
			case 10:
				drawScaledImage(g, sprites[24], 148, 0, 18, 14, 0, baseX + 46, baseY - 245, 20);
				drawScaledImage(g, sprites[26], 86, 68, 26, 18, 0, baseX + 43, baseY - 232, 20);
				drawScaledImage(g, sprites[24], 148, 0, 18, 14, 0, baseX + 22, baseY - 256, 20);
				drawScaledImage(g, sprites[26], 86, 68, 26, 18, 0, baseX + 19, baseY - 244, 20);
				drawScaledImage(g, sprites[24], 148, 14, 16, 14, 0, baseX + 65, baseY - 254, 20);
				drawScaledImage(g, sprites[26], 86, 68, 26, 18, 0, baseX + 59, baseY - 242, 20);
				drawScaledImage(g, sprites[26], 86, 68, 26, 18, 0, baseX + 35, baseY - 253, 20);
				drawScaledImage(g, sprites[24], 102, 80, 36, 28, 0, baseX - 4, baseY - 306, 20);
				drawScaledImage(g, sprites[24], 0, 116, 56, 48, 0, baseX + 3, baseY - 304, 20);
				drawScaledImage(g, sprites[24], 138, 78, 22, 32, 0, baseX + 71, baseY - 271, 20);
				break;
			case 11:
				drawScaledImage(g, sprites[24], 148, 0, 18, 14, 0, baseX + 46, baseY - 327, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, baseX + 44, baseY - 314, 20);
				drawScaledImage(g, sprites[24], 148, 0, 18, 14, 0, baseX + 22, baseY - 338, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, baseX + 20, baseY - 326, 20);
				drawScaledImage(g, sprites[24], 148, 14, 16, 14, 0, baseX + 65, baseY - 336, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, baseX + 60, baseY - 324, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, baseX + 36, baseY - 335, 20);
				drawScaledImage(g, sprites[24], 102, 80, 36, 28, 0, baseX - 4, baseY - 388, 20);
				drawScaledImage(g, sprites[24], 0, 116, 56, 48, 0, baseX + 3, baseY - 386, 20);
				drawScaledImage(g, sprites[24], 138, 78, 22, 32, 0, baseX + 71, baseY - 363, 20);
				break;
			default:
				break;
			}
			break;
		}
		// Frames 0 and 4 are identical, as are frames 1 and 5. Frame 6 keeps frame 2's large parts
		// but moves the small parts left (by 9, 9 and 6) and swaps one for region 148,14. In
		// frames 7–11 the large part climbs to y-153, -176, -222, -306 and -388, rising 23, 46, 84
		// and 82 between frames. Across those frames the sprites[26] region alternates between
		// 26x26 and 26x18. The last part of every frame comes from sprites[24], not sprites[25].
		case 14:
			switch (direction) {
			case 0:
				drawScaledImage(g, sprites[25], 148, 28, 12, 16, 0, x + 55, y - 63, 20);
				drawScaledImage(g, sprites[25], 148, 28, 12, 16, 0, x + 31, y - 74, 20);
				drawScaledImage(g, sprites[25], 148, 28, 12, 16, 0, x + 71, y - 72, 20);
				drawScaledImage(g, sprites[25], 56, 134, 34, 36, 0, x + 6, y - 136, 20);
				drawScaledImage(g, sprites[25], 0, 0, 56, 58, 0, x + 4, y - 141, 20);
				drawScaledImage(g, sprites[24], 90, 136, 24, 28, 0, x + 72, y - 78, 20);
				break;
			case 1:
				drawScaledImage(g, sprites[25], 148, 28, 12, 16, 0, x + 55, y - 73, 20);
				drawScaledImage(g, sprites[25], 148, 28, 12, 16, 0, x + 31, y - 84, 20);
				drawScaledImage(g, sprites[25], 148, 28, 12, 16, 0, x + 71, y - 82, 20);
				drawScaledImage(g, sprites[25], 134, 44, 30, 34, 0, x + 4, y - 131, 20);
				drawScaledImage(g, sprites[25], 56, 44, 46, 44, 0, x + 19, y - 129, 20);
				drawScaledImage(g, sprites[24], 136, 110, 18, 36, 0, x + 72, y - 88, 20);
				break;
			case 2:
				drawScaledImage(g, sprites[25], 148, 28, 12, 16, 0, x + 55, y - 69, 20);
				drawScaledImage(g, sprites[25], 148, 28, 12, 16, 0, x + 31, y - 80, 20);
				drawScaledImage(g, sprites[25], 148, 28, 12, 16, 0, x + 71, y - 78, 20);
				drawScaledImage(g, sprites[25], 102, 80, 36, 28, 0, x - 4, y - 129, 20);
				drawScaledImage(g, sprites[25], 0, 116, 56, 48, 0, x + 3, y - 127, 20);
				drawScaledImage(g, sprites[24], 138, 78, 22, 32, 0, x + 71, y - 84, 20);
				break;
			case 3:
				drawScaledImage(g, sprites[25], 148, 28, 12, 16, 0, x + 55, y - 66, 20);
				drawScaledImage(g, sprites[25], 148, 28, 12, 16, 0, x + 31, y - 77, 20);
				drawScaledImage(g, sprites[25], 148, 28, 12, 16, 0, x + 71, y - 75, 20);
				drawScaledImage(g, sprites[25], 102, 108, 34, 34, 0, x + 4, y - 137, 20);
				drawScaledImage(g, sprites[25], 0, 58, 56, 58, 0, x + 4, y - 143, 20);
				drawScaledImage(g, sprites[24], 114, 142, 30, 28, 0, x + 72, y - 82, 20);
				break;
			case 4:
				drawScaledImage(g, sprites[25], 148, 28, 12, 16, 0, x + 55, y - 63, 20);
				drawScaledImage(g, sprites[25], 148, 28, 12, 16, 0, x + 31, y - 74, 20);
				drawScaledImage(g, sprites[25], 148, 28, 12, 16, 0, x + 71, y - 72, 20);
				drawScaledImage(g, sprites[25], 56, 134, 34, 36, 0, x + 6, y - 136, 20);
				drawScaledImage(g, sprites[25], 0, 0, 56, 58, 0, x + 4, y - 141, 20);
				drawScaledImage(g, sprites[24], 90, 136, 24, 28, 0, x + 72, y - 78, 20);
				break;
			case 5:
				drawScaledImage(g, sprites[25], 148, 28, 12, 16, 0, x + 55, y - 73, 20);
				drawScaledImage(g, sprites[25], 148, 28, 12, 16, 0, x + 31, y - 84, 20);
				drawScaledImage(g, sprites[25], 148, 28, 12, 16, 0, x + 71, y - 82, 20);
				drawScaledImage(g, sprites[25], 134, 44, 30, 34, 0, x + 4, y - 131, 20);
				drawScaledImage(g, sprites[25], 56, 44, 46, 44, 0, x + 19, y - 129, 20);
				drawScaledImage(g, sprites[24], 136, 110, 18, 36, 0, x + 72, y - 88, 20);
				break;
			case 6:
				drawScaledImage(g, sprites[25], 148, 28, 12, 16, 0, x + 46, y - 68, 20);
				drawScaledImage(g, sprites[25], 148, 28, 12, 16, 0, x + 22, y - 79, 20);
				drawScaledImage(g, sprites[25], 148, 14, 16, 14, 0, x + 65, y - 77, 20);
				drawScaledImage(g, sprites[25], 102, 80, 36, 28, 0, x - 4, y - 129, 20);
				drawScaledImage(g, sprites[25], 0, 116, 56, 48, 0, x + 3, y - 127, 20);
				drawScaledImage(g, sprites[24], 138, 78, 22, 32, 0, x + 71, y - 84, 20);
				break;
			case 7:
				drawScaledImage(g, sprites[25], 148, 0, 18, 14, 0, x + 46, y - 92, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, x + 44, y - 79, 20);
				drawScaledImage(g, sprites[25], 148, 0, 18, 14, 0, x + 22, y - 103, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, x + 20, y - 91, 20);
				drawScaledImage(g, sprites[25], 148, 14, 16, 14, 0, x + 65, y - 101, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, x + 60, y - 89, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, x + 36, y - 100, 20);
				drawScaledImage(g, sprites[25], 102, 80, 36, 28, 0, x - 4, y - 153, 20);
				drawScaledImage(g, sprites[25], 0, 116, 56, 48, 0, x + 3, y - 151, 20);
				drawScaledImage(g, sprites[24], 138, 78, 22, 32, 0, x + 71, y - 84, 20);
				break;
			case 8:
				drawScaledImage(g, sprites[25], 148, 0, 18, 14, 0, x + 46, y - 115, 20);
				drawScaledImage(g, sprites[26], 86, 68, 26, 18, 0, x + 43, y - 102, 20);
				drawScaledImage(g, sprites[25], 148, 0, 18, 14, 0, x + 22, y - 126, 20);
				drawScaledImage(g, sprites[26], 86, 68, 26, 18, 0, x + 19, y - 114, 20);
				drawScaledImage(g, sprites[25], 148, 14, 16, 14, 0, x + 65, y - 124, 20);
				drawScaledImage(g, sprites[26], 86, 68, 26, 18, 0, x + 59, y - 112, 20);
				drawScaledImage(g, sprites[26], 86, 68, 26, 18, 0, x + 35, y - 123, 20);
				drawScaledImage(g, sprites[25], 102, 80, 36, 28, 0, x - 4, y - 176, 20);
				drawScaledImage(g, sprites[25], 0, 116, 56, 48, 0, x + 3, y - 174, 20);
				drawScaledImage(g, sprites[24], 138, 78, 22, 32, 0, x + 71, y - 131, 20);
				break;
			case 9:
				drawScaledImage(g, sprites[25], 148, 0, 18, 14, 0, x + 46, y - 161, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, x + 44, y - 148, 20);
				drawScaledImage(g, sprites[25], 148, 0, 18, 14, 0, x + 22, y - 172, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, x + 20, y - 160, 20);
				drawScaledImage(g, sprites[25], 148, 14, 16, 14, 0, x + 65, y - 170, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, x + 60, y - 158, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, x + 36, y - 169, 20);
				drawScaledImage(g, sprites[25], 102, 80, 36, 28, 0, x - 4, y - 222, 20);
				drawScaledImage(g, sprites[25], 0, 116, 56, 48, 0, x + 3, y - 220, 20);
				drawScaledImage(g, sprites[24], 138, 78, 22, 32, 0, x + 71, y - 177, 20);
				break;
			case 10:
				drawScaledImage(g, sprites[25], 148, 0, 18, 14, 0, x + 46, y - 245, 20);
				drawScaledImage(g, sprites[26], 86, 68, 26, 18, 0, x + 43, y - 232, 20);
				drawScaledImage(g, sprites[25], 148, 0, 18, 14, 0, x + 22, y - 256, 20);
				drawScaledImage(g, sprites[26], 86, 68, 26, 18, 0, x + 19, y - 244, 20);
				drawScaledImage(g, sprites[25], 148, 14, 16, 14, 0, x + 65, y - 254, 20);
				drawScaledImage(g, sprites[26], 86, 68, 26, 18, 0, x + 59, y - 242, 20);
				drawScaledImage(g, sprites[26], 86, 68, 26, 18, 0, x + 35, y - 253, 20);
				drawScaledImage(g, sprites[25], 102, 80, 36, 28, 0, x - 4, y - 306, 20);
				drawScaledImage(g, sprites[25], 0, 116, 56, 48, 0, x + 3, y - 304, 20);
				drawScaledImage(g, sprites[24], 138, 78, 22, 32, 0, x + 71, y - 261, 20);
				break;
			case 11:
				drawScaledImage(g, sprites[25], 148, 0, 18, 14, 0, x + 46, y - 327, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, x + 44, y - 314, 20);
				drawScaledImage(g, sprites[25], 148, 0, 18, 14, 0, x + 22, y - 338, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, x + 20, y - 326, 20);
				drawScaledImage(g, sprites[25], 148, 14, 16, 14, 0, x + 65, y - 336, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, x + 60, y - 324, 20);
				drawScaledImage(g, sprites[26], 60, 72, 26, 26, 0, x + 36, y - 335, 20);
				drawScaledImage(g, sprites[25], 102, 80, 36, 28, 0, x - 4, y - 388, 20);
				drawScaledImage(g, sprites[25], 0, 116, 56, 48, 0, x + 3, y - 386, 20);
				drawScaledImage(g, sprites[24], 138, 78, 22, 32, 0, x + 71, y - 343, 20);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
}
