package syronor.magitec.deaddragon;
import android.graphics.Point;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

/**
 * Panel for the battle display. drawBorder reads only images, screenWidth and cursors; frame
 * sheets are images[16], images[26] and images[29].
 */
class BattleScreen extends BasePanel implements Runnable
{
	boolean paused3;
	int screenWidth;
	Point cursorPoint = new Point();
	Sprite2[] images;
	/**
	 * Style 4 of drawBorder reads cursors[1][0] to place the opening in the bottom border. Values
	 * 0 and 4 also drop an ornament or an edge piece next to it.
	 */
	short[][] cursors;

	Thread thread;
	
	// Draws a window frame of the given style: fill and edges are tiled from the frame sheet, then the corners are placed.
	void drawBorder(Sprite graphics, int borderType, int x, int y, int width, int height)
	{
		// Each style draws fully and returns; style 8 ends at the bottom of the method. A
		// borderType outside 0..8 draws nothing. Every style draws the fill first, then the edges,
		// then the corners.
		if (borderType == 0)
		{
			// The fill is whole 32 px tiles plus one partial tile per axis. Example: width 100
			// gives 92 / 32 = 2 columns at x+4 and x+36, a 28 px remainder at x+68, and the right
			// edge at x+96. Width and height below 8 make Java's % negative, so the remainder
			// branches still run.
			short columns = (short)((width - 8) / 32);
			short rows = (short)((height - 8) / 32);
			// The count-down loop visits columns-1 down to 0; a zero or negative count draws
			// nothing.
			for (short col = columns; col-- > 0;)
				for (short row = rows; row-- > 0;)
					drawScaledSprite(graphics, images[16], 32, 32, 32, 32, 0, x + 4 + col * 32, y + 4 + row * 32, 20);
			// The partial column also needs matching slices of the top and bottom edges, or the
			// edges would stop short of the right corner.
			if ((width - 8) % 32 != 0)
			{
				for (short row = rows; row-- > 0;)
					drawScaledSprite(graphics, images[16], 32, 32, (width - 8) % 32, 32, 0, x + 4 + columns * 32, y + 4 + row * 32, 20);
				drawScaledSprite(graphics, images[16], 4, 0, (width - 8) % 32, 4, 0, x + 4 + columns * 32, y, 20);
				drawScaledSprite(graphics, images[16], 4, 92, (width - 8) % 32, 4, 0, x + 4 + columns * 32, y + height - 4, 20);
			}
			// The partial row likewise needs slices of the left and right edges.
			if ((height - 8) % 32 != 0)
			{
				for (short col = columns; col-- > 0;)
					drawScaledSprite(graphics, images[16], 32, 32, 32, (height - 8) % 32, 0, x + 4 + col * 32, y + 4 + rows * 32, 20);
				drawScaledSprite(graphics, images[16], 0, 4, 4, (height - 8) % 32, 0, x, y + 4 + rows * 32, 20);
				drawScaledSprite(graphics, images[16], 92, 4, 4, (height - 8) % 32, 0, x + width - 4, y + 4 + rows * 32, 20);
			}
			// The cell where the partial column and partial row cross is covered by neither
			// branch, so it is drawn on its own.
			if (((width - 8) % 32 != 0) && ((height - 8) % 32 != 0))
				drawScaledSprite(graphics, images[16], 32, 32, (width - 8) % 32, (height - 8) % 32, 0, x + 4 + columns * 32, y + 4 + rows * 32, 20);
			for (short col = columns; col-- > 0;)
			{
				drawScaledSprite(graphics, images[16], 4, 0, 32, 4, 0, x + 4 + col * 32, y, 20);
				drawScaledSprite(graphics, images[16], 4, 92, 32, 4, 0, x + 4 + col * 32, y + height - 4, 20);
			}
			for (short row = rows; row-- > 0;)
			{
				drawScaledSprite(graphics, images[16], 0, 4, 4, 32, 0, x, y + 4 + row * 32, 20);
				drawScaledSprite(graphics, images[16], 92, 4, 4, 32, 0, x + width - 4, y + 4 + row * 32, 20);
			}
			drawScaledSprite(graphics, images[16], 0, 0, 4, 4, 0, x, y, 20);
			drawScaledSprite(graphics, images[16], 92, 0, 4, 4, 0, x + width - 4, y, 20);
			drawScaledSprite(graphics, images[16], 0, 92, 4, 4, 0, x, y + height - 4, 20);
			drawScaledSprite(graphics, images[16], 92, 92, 4, 4, 0, x + width - 4, y + height - 4, 20);
			// The 66 px ornaments are used only when both sides exceed 132 (2 × 66). Otherwise the
			// 34 px ones need width over 68 and height over 34. Smaller frames get none. They are
			// drawn last so they sit over the fill.
			if ((height > 132) && (width > 132))
			{
				drawScaledSprite(graphics, images[16], 96, 32, 33 * 2, 33 * 2, 0, x + 4, y + height - 33 * 2 - 4, 20);
				drawScaledSprite(graphics, images[16], 96, 32, 33 * 2, 33 * 2, 1, x + width - 33 * 2 - 4, y + height - 33 * 2 - 4, 20);
			}
			else if ((height > 34) && (width > 34 * 2))
			{
				drawScaledSprite(graphics, images[16], 52, 96, 34, 34, 0, x + 4, y + height - 34 - 4, 20);
				drawScaledSprite(graphics, images[16], 52, 96, 34, 34, 1, x + width - 34 - 4, y + height - 34 - 4, 20);
			}
			return;
		}
		if (borderType == 1)
		{
			// Style 1 uses 6 px side edges, 4 px top and bottom edges, and 40 × 26 fill tiles.
			// Example: width 100 gives 88 / 40 = 2 columns and an 8 px remainder at x+86.
			short columns = (short)((width - 12) / 40);
			short rows = (short)((height - 8) / 26);
			for (short col = columns; col-- > 0;)
				for (short row = rows; row-- > 0;)
					drawScaledSprite(graphics, images[16], 100, 4, 40, 26, 0, x + 6 + col * 40, y + 4 + row * 26, 20);
			if ((width - 12) % 40 != 0)
			{
				for (short row = rows; row-- > 0;)
					drawScaledSprite(graphics, images[16], 100, 4, (width - 12) % 40, 26, 0, x + 6 + columns * 40, y + 4 + row * 26, 20);
				drawScaledSprite(graphics, images[16], 100, 0, (width - 12) % 40, 4, 0, x + 6 + columns * 40, y, 20);
				// The bottom edge reuses the top-edge source row (100, 0), passed with 3 instead
				// of 0.
				drawScaledSprite(graphics, images[16], 100, 0, (width - 12) % 40, 4, 3, x + 6 + columns * 40, y + height - 4, 20);
			}
			if ((height - 8) % 26 != 0)
			{
				for (short col = columns; col-- > 0;)
					drawScaledSprite(graphics, images[16], 100, 4, 40, (height - 8) % 26, 0, x + 6 + col * 40, y + 4 + rows * 26, 20);
				drawScaledSprite(graphics, images[16], 96, 4, 6, (height - 8) % 26, 0, x, y + 4 + rows * 26, 20);
				drawScaledSprite(graphics, images[16], 138, 4, 6, (height - 8) % 26, 0, x + width - 6, y + 4 + rows * 26, 20);
			}
			if (((width - 12) % 40 != 0) && ((height - 8) % 26 != 0))
				drawScaledSprite(graphics, images[16], 100, 4, (width - 12) % 40, (height - 8) % 26, 0, x + 6 + columns * 40, y + 4 + rows * 26, 20);
			for (short col = columns; col-- > 0;)
			{
				drawScaledSprite(graphics, images[16], 100, 0, 40, 4, 0, x + 6 + col * 40, y, 20);
				drawScaledSprite(graphics, images[16], 100, 0, 40, 4, 3, x + 6 + col * 40, y + height - 4, 20);
			}
			for (short row = rows; row-- > 0;)
			{
				drawScaledSprite(graphics, images[16], 96, 4, 6, 26, 0, x, y + 4 + row * 26, 20);
				drawScaledSprite(graphics, images[16], 138, 4, 6, 26, 0, x + width - 6, y + 4 + row * 26, 20);
			}
			drawScaledSprite(graphics, images[16], 96, 0, 6, 6, 0, x, y, 20);
			drawScaledSprite(graphics, images[16], 138, 0, 6, 6, 0, x + width - 6, y, 20);
			// The bottom corners reuse the top-corner sources, passed with 4 and 2.
			drawScaledSprite(graphics, images[16], 96, 0, 6, 6, 4, x, y + height - 6, 20);
			drawScaledSprite(graphics, images[16], 138, 0, 6, 6, 2, x + width - 6, y + height - 6, 20);
			return;
		}
		// Same layout as style 0, but from images[26], with its ornaments at the top-left and
		// bottom-right corners.
		if (borderType == 2)
		{
			short columns = (short)((width - 8) / 32);
			short rows = (short)((height - 8) / 32);
			for (short col = columns; col-- > 0;)
				for (short row = rows; row-- > 0;)
					drawScaledSprite(graphics, images[26], 32, 32, 32, 32, 0, x + 4 + col * 32, y + 4 + row * 32, 20);
			if ((width - 8) % 32 != 0)
			{
				for (short row = rows; row-- > 0;)
					drawScaledSprite(graphics, images[26], 32, 32, (width - 8) % 32, 32, 0, x + 4 + columns * 32, y + 4 + row * 32, 20);
				drawScaledSprite(graphics, images[26], 4, 0, (width - 8) % 32, 4, 0, x + 4 + columns * 32, y, 20);
				drawScaledSprite(graphics, images[26], 4, 92, (width - 8) % 32, 4, 0, x + 4 + columns * 32, y + height - 4, 20);
			}
			if ((height - 8) % 32 != 0)
			{
				for (short col = columns; col-- > 0;)
					drawScaledSprite(graphics, images[26], 32, 32, 32, (height - 8) % 32, 0, x + 4 + col * 32, y + 4 + rows * 32, 20);
				drawScaledSprite(graphics, images[26], 0, 4, 4, (height - 8) % 32, 0, x, y + 4 + rows * 32, 20);
				drawScaledSprite(graphics, images[26], 92, 4, 4, (height - 8) % 32, 0, x + width - 4, y + 4 + rows * 32, 20);
			}
			if (((width - 8) % 32 != 0) && ((height - 8) % 32 != 0))
				drawScaledSprite(graphics, images[26], 32, 32, (width - 8) % 32, (height - 8) % 32, 0, x + 4 + columns * 32, y + 4 + rows * 32, 20);
			for (short col = columns; col-- > 0;)
			{
				drawScaledSprite(graphics, images[26], 4, 0, 32, 4, 0, x + 4 + col * 32, y, 20);
				drawScaledSprite(graphics, images[26], 4, 92, 32, 4, 0, x + 4 + col * 32, y + height - 4, 20);
			}
			for (short row = rows; row-- > 0;)
			{
				drawScaledSprite(graphics, images[26], 0, 4, 4, 32, 0, x, y + 4 + row * 32, 20);
				drawScaledSprite(graphics, images[26], 92, 4, 4, 32, 0, x + width - 4, y + 4 + row * 32, 20);
			}
			drawScaledSprite(graphics, images[26], 0, 0, 4, 4, 0, x, y, 20);
			drawScaledSprite(graphics, images[26], 92, 0, 4, 4, 0, x + width - 4, y, 20);
			drawScaledSprite(graphics, images[26], 0, 92, 4, 4, 0, x, y + height - 4, 20);
			drawScaledSprite(graphics, images[26], 92, 92, 4, 4, 0, x + width - 4, y + height - 4, 20);
			// Only height is tested here: above 70 the 66 px pieces are used, above 36 the 34 × 32
			// pieces.
			if (height > 70)
			{
				drawScaledSprite(graphics, images[26], 96, 0, 33 * 2, 33 * 2, 5, x + 4, y + 4, 20);
				drawScaledSprite(graphics, images[26], 96, 0, 33 * 2, 33 * 2, 1, x - 4 + width - 33 * 2, y - 4 + height - 33 * 2, 20);
			}
			else if (height > 36)
			{
				drawScaledSprite(graphics, images[26], 96, 66, 34, 32, 5, x + 4, y + 4, 20);
				drawScaledSprite(graphics, images[26], 96, 66, 34, 32, 1, x - 4 + width - 34, y - 4 + height - 32, 20);
			}
			return;
		}
		if (borderType == 3)
		{
			// Styles 3 and 7 use a 28 px (4 + 24) border and 40 px fill tiles. Example: width 200
			// gives 144 / 40 = 3 columns and a 24 px remainder at x+148.
			short columns = (short)((width - (4 + 24) * 2) / 40);
			short rows = (short)((height - (4 + 24) * 2) / 40);
			for (short col = columns; col-- > 0;)
				for (short row = rows; row-- > 0;)
					drawScaledSprite(graphics, images[29], 4 + 24, 4 + 24, 40, 40, 0, x + 4 + 24 + col * 40, y + 4 + 24 + row * 40, 20);
			if ((width - (4 + 24) * 2) % 40 != 0)
			{
				for (short row = rows; row-- > 0;)
					drawScaledSprite(graphics, images[29], 4 + 24, 4 + 24, (width - (4 + 24) * 2) % 40, 40, 0, x + 4 + 24 + columns * 40, y + 4 + 24 + row * 40, 20);
				drawScaledSprite(graphics, images[29], 4 + 24, 0, (width - (4 + 24) * 2) % 40, 4 + 24, 0, x + 4 + 24 + columns * 40, y, 20);
				drawScaledSprite(graphics, images[29], 4 + 24, 16 * 4 + 4, (width - (4 + 24) * 2) % 40, 4 + 24, 0, x + 4 + 24 + columns * 40, y + height - (4 + 24), 20);
			}
			if ((height - (4 + 24) * 2) % 40 != 0)
			{
				for (short col = columns; col-- > 0;)
					drawScaledSprite(graphics, images[29], 4 + 24, 4 + 24, 40, (height - (4 + 24) * 2) % 40, 0, x + 4 + 24 + col * 40, y + 4 + 24 + rows * 40, 20);
				drawScaledSprite(graphics, images[29], 0, 4 + 24, 40, (height - (4 + 24) * 2) % 40, 0, x, y + 4 + 24 + rows * 40, 20);
				drawScaledSprite(graphics, images[29], 64 + 4, 40, 40, (height - (4 + 24) * 2) % 40, 0, x + width - 40, y + 4 + 24 + rows * 40, 20);
			}
			if (((width - (4 + 24) * 2) % 40 != 0) && ((height - (4 + 24) * 2) % 40 != 0))
				drawScaledSprite(graphics, images[29], 32, 32, (width - 8) % 32, (height - 8) % 32, 0, x + 4 + columns * 32, y + 4 + rows * 32, 20);
			for (short col = columns; col-- > 0;)
			{
				drawScaledSprite(graphics, images[29], 4 + 24, 0, 40, 40, 0, x + 4 + 24 + col * 40, y, 20);
				drawScaledSprite(graphics, images[29], 4 + 24, 16 * 4 + 4, 40, 40, 0, x + 4 + 24 + col * 40, y + height - (4 + 24), 20);
			}
			for (short row = rows; row-- > 0;)
			{
				drawScaledSprite(graphics, images[29], 0, 4 + 24, 40, 40, 0, x, y + 4 + 24 + row * 40, 20);
				drawScaledSprite(graphics, images[29], 64 + 4, 4 + 24, 40, 40, 0, x + width - (4 + 24), y + 4 + 24 + row * 40, 20);
			}
			drawScaledSprite(graphics, images[29], 0, 0, 4 + 24, 4 + 24, 0, x, y, 20);
			drawScaledSprite(graphics, images[29], 64 + 4, 0, 4 + 24, 4 + 24, 0, x + width - (4 + 24), y, 20);
			drawScaledSprite(graphics, images[29], 0, 64 + 4, 4 + 24, 4 + 24, 0, x, y + height - (4 + 24), 20);
			drawScaledSprite(graphics, images[29], 64 + 4, 64 + 4, 4 + 24, 4 + 24, 0, x + width - (4 + 24), y + height - (4 + 24), 20);
			return;
		}
		if (borderType == 4)
		{
			short columns = (short)((width - 8) / 32);
			short rows = (short)((height - 8) / 32);
			for (short col = columns; col-- > 0;)
				for (short row = rows; row-- > 0;)
					drawScaledSprite(graphics, images[16], 32, 32, 32, 32, 0, x + 4 + col * 32, y + 4 + row * 32, 20);
			// Left edge of the 108 pixel wide opening in the bottom border, placed by the cursor position
			int gapX = screenWidth - 17 * 2 - 400 + 12 + (cursors[1][0] * 70 - cursors[1][0] * 2);
			if ((width - 8) % 32 != 0)
			{
				for (short row = rows; row-- > 0;)
					drawScaledSprite(graphics, images[16], 32, 32, (width - 8) % 32, 32, 0, x + 4 + columns * 32, y + 4 + row * 32, 20);
				drawScaledSprite(graphics, images[16], 4, 0, (width - 8) % 32, 4, 0, x + 4 + columns * 32, y, 20);
				// The partial bottom slice is drawn in full when the opening ends before it.
				// Otherwise its start is moved right to the opening's end and its width is cut by
				// the same amount.
				if (gapX + 18 * 6 < x + 4 + columns * 32)
					drawScaledSprite(graphics, images[16], 4, 92, (width - 8) % 32, 4, 0, x + 4 + columns * 32, y + height - 4, 20);
				else
					drawScaledSprite(graphics, images[16], 4, 92, (width - 8) % 32 - (gapX + 18 * 6 - (x + 4 + columns * 32)), 4, 0, x + 4 + columns * 32 + (gapX + 18 * 6 - (x + 4 + columns * 32)), y + height - 4, 20);
			}
			if ((height - 8) % 32 != 0)
			{
				for (short col = columns; col-- > 0;)
					drawScaledSprite(graphics, images[16], 32, 32, 32, (height - 8) % 32, 0, x + 4 + col * 32, y + 4 + rows * 32, 20);
				drawScaledSprite(graphics, images[16], 0, 4, 4, (height - 8) % 32, 0, x, y + 4 + rows * 32, 20);
				drawScaledSprite(graphics, images[16], 92, 4, 4, (height - 8) % 32, 0, x + width - 4, y + 4 + rows * 32, 20);
			}
			if (((width - 8) % 32 != 0) && ((height - 8) % 32 != 0))
				drawScaledSprite(graphics, images[16], 32, 32, (width - 8) % 32, (height - 8) % 32, 0, x + 4 + columns * 32, y + 4 + rows * 32, 20);
			for (short col = columns; col-- > 0;)
			{
				drawScaledSprite(graphics, images[16], 4, 0, 32, 4, 0, x + 4 + col * 32, y, 20);
				// A whole bottom-edge tile is drawn only when it ends before gapX or starts at or
				// after the opening's end. Tiles touching the opening are skipped and patched by
				// the pieces below.
				if ((x + 4 + col * 32 + 32 < gapX) || (x + 4 + col * 32 >= gapX + 18 * 6))
					drawScaledSprite(graphics, images[16], 4, 92, 32, 4, 0, x + 4 + col * 32, y + height - 4, 20);
			}
			// Fills the stretch between the last whole tile and gapX. It is (gapX - (x + 4)) % 32
			// px wide and ends exactly at gapX. This assumes gapX lies right of x + 4, or the
			// remainder turns negative.
			if ((gapX - (x + 4)) % 32 != 0)
				drawScaledSprite(graphics, images[16], 4, 92, (gapX - (x + 4)) % 32, 4, 0, gapX - (gapX - (x + 4)) % 32, y + height - 4, 20);
			// Covers the edge just right of the opening. It is left out when cursors[1][0] is 4.
			if (cursors[1][0] != 4)
				drawScaledSprite(graphics, images[16], 4, 92, 32, 4, 0, gapX + 18 * 6, y + height - 4, 20);
			// The 2 × 2 pieces sit on the last two rows at each end of the opening.
			drawScaledSprite(graphics, images[16], 0, 0, 2, 2, 1, gapX, y + height - 2, 20);
			drawScaledSprite(graphics, images[16], 127 - 33, 0, 2, 2, 1, gapX + 18 * 6 - 2, y + height - 2, 20);
			for (short row = rows; row-- > 0;)
			{
				drawScaledSprite(graphics, images[16], 0, 4, 4, 32, 0, x, y + 4 + row * 32, 20);
				drawScaledSprite(graphics, images[16], 92, 4, 4, 32, 0, x + width - 4, y + 4 + row * 32, 20);
			}
			// gapX cancels out here: (108 - 8) / 32 = 3 whole 32 px segments at gapX+4, +36 and
			// +68. A 4 px remainder follows at gapX+100, using the 4 px strip at source (4, 4).
			short size = (short)((gapX + 18 * 6 - (gapX) - 8) / 32);
			for (short segment = size; segment-- > 0;)
				drawScaledSprite(graphics, images[16], 4, 4, 32, 4, 0, segment * 32 + gapX + 4, y + height - 4, 20);
			if ((gapX + 18 * 6 - (gapX) - 8) % 32 != 0)
				drawScaledSprite(graphics, images[16], 4, 4, (gapX + 18 * 6 - (gapX) - 8) % 32, 4, 0, size * 32 + gapX + 4, y + height - 4, 20);
			drawScaledSprite(graphics, images[16], 0, 0, 4, 4, 0, x, y, 20);
			drawScaledSprite(graphics, images[16], 92, 0, 4, 4, 0, x + width - 4, y, 20);
			drawScaledSprite(graphics, images[16], 0, 92, 4, 4, 0, x, y + height - 4, 20);
			drawScaledSprite(graphics, images[16], 92, 92, 4, 4, 0, x + width - 4, y + height - 4, 20);
			// The 4 × 4 caps at (18, 108) and (30, 108) close both ends of the opening. They come
			// after the bottom corners so they sit over the edge pieces below them.
			drawScaledSprite(graphics, images[16], 36 / 2, 216 / 2, 4, 4, 0, gapX, y + height - 4, 20);
			drawScaledSprite(graphics, images[16], 60 / 2, 216 / 2, 4, 4, 0, gapX + 18 * 6 - 4, y + height - 4, 20);
			if ((height > 132) && (width > 132))
			{
				// The bottom-left ornament is skipped when cursors[1][0] is 0, and the
				// bottom-right one when it is 4. The top pair is always drawn in the large case.
				if (cursors[1][0] != 0)
					drawScaledSprite(graphics, images[16], 96, 32, 66, 66, 0, x + 4, y + height - 66 - 4, 20);
				if (cursors[1][0] != 4)
					drawScaledSprite(graphics, images[16], 96, 32, 66, 66, 1, x + width - 66 - 4, y + height - 66 - 4, 20);
				drawScaledSprite(graphics, images[16], 96, 32, 66, 66, 2, x + 4, y + 4, 20);
				drawScaledSprite(graphics, images[16], 96, 32, 66, 66, 7, x + width - 66 - 4, y + 4, 20);
			}
			else if ((height > 34) && (width > 34 * 2))
			{
				drawScaledSprite(graphics, images[16], 52, 96, 34, 34, 0, x + 4, y + height - 34 - 4, 20);
				drawScaledSprite(graphics, images[16], 52, 96, 34, 34, 1, x + width - 34 - 4, y + height - 34 - 4, 20);
			}
			return;
		}
		if (borderType == 5)
		{
			// Same geometry as style 1. The top edge and top corners come from source row 4
			// instead of 0, and the bottom-right corner is passed with 5 instead of 2.
			short columns = (short)((width - 12) / 40);
			short rows = (short)((height - 8) / 26);
			for (short col = columns; col-- > 0;)
				for (short row = rows; row-- > 0;)
					drawScaledSprite(graphics, images[16], 100, 4, 40, 26, 0, x + 6 + col * 40, y + 4 + row * 26, 20);
			if ((width - 12) % 40 != 0)
			{
				for (short row = rows; row-- > 0;)
					drawScaledSprite(graphics, images[16], 100, 4, (width - 12) % 40, 26, 0, x + 6 + columns * 40, y + 4 + row * 26, 20);
				drawScaledSprite(graphics, images[16], 100, 4, (width - 12) % 40, 4, 0, x + 6 + columns * 40, y, 20);
				drawScaledSprite(graphics, images[16], 100, 0, (width - 12) % 40, 4, 3, x + 6 + columns * 40, y + height - 4, 20);
			}
			if ((height - 8) % 26 != 0)
			{
				for (short col = columns; col-- > 0;)
					drawScaledSprite(graphics, images[16], 100, 4, 40, (height - 8) % 26, 0, x + 6 + col * 40, y + 4 + rows * 26, 20);
				drawScaledSprite(graphics, images[16], 96, 4, 6, (height - 8) % 26, 0, x, y + 4 + rows * 26, 20);
				drawScaledSprite(graphics, images[16], 138, 4, 6, (height - 8) % 26, 0, x + width - 6, y + 4 + rows * 26, 20);
			}
			if (((width - 12) % 40 != 0) && ((height - 8) % 26 != 0))
				drawScaledSprite(graphics, images[16], 100, 4, (width - 12) % 40, (height - 8) % 26, 0, x + 6 + columns * 40, y + 4 + rows * 26, 20);
			for (short col = columns; col-- > 0;)
			{
				drawScaledSprite(graphics, images[16], 100, 4, 40, 4, 0, x + 6 + col * 40, y, 20);
				drawScaledSprite(graphics, images[16], 100, 0, 40, 4, 3, x + 6 + col * 40, y + height - 4, 20);
			}
			for (short row = rows; row-- > 0;)
			{
				drawScaledSprite(graphics, images[16], 96, 4, 6, 26, 0, x, y + 4 + row * 26, 20);
				drawScaledSprite(graphics, images[16], 138, 4, 6, 26, 0, x + width - 6, y + 4 + row * 26, 20);
			}
			drawScaledSprite(graphics, images[16], 96, 4, 6, 6, 0, x, y, 20);
			drawScaledSprite(graphics, images[16], 138, 4, 6, 6, 0, x + width - 6, y, 20);
			drawScaledSprite(graphics, images[16], 96, 0, 6, 6, 4, x, y + height - 6, 20);
			drawScaledSprite(graphics, images[16], 138, 0, 6, 6, 5, x + width - 6, y + height - 6, 20);
			return;
		}
		if (borderType == 6)
		{
			// Same geometry as style 0. The top edge and top corners come from source row 4
			// instead of 0, so the top row matches the sides.
			short columns = (short)((width - 8) / 32);
			short rows = (short)((height - 8) / 32);
			for (short col = columns; col-- > 0;)
				for (short row = rows; row-- > 0;)
					drawScaledSprite(graphics, images[16], 32, 32, 32, 32, 0, x + 4 + col * 32, y + 4 + row * 32, 20);
			if ((width - 8) % 32 != 0)
			{
				for (short row = rows; row-- > 0;)
					drawScaledSprite(graphics, images[16], 32, 32, (width - 8) % 32, 32, 0, x + 4 + columns * 32, y + 4 + row * 32, 20);
				drawScaledSprite(graphics, images[16], 4, 4, (width - 8) % 32, 4, 0, x + 4 + columns * 32, y, 20);
				drawScaledSprite(graphics, images[16], 4, 92, (width - 8) % 32, 4, 0, x + 4 + columns * 32, y + height - 4, 20);
			}
			if ((height - 8) % 32 != 0)
			{
				for (short col = columns; col-- > 0;)
					drawScaledSprite(graphics, images[16], 32, 32, 32, (height - 8) % 32, 0, x + 4 + col * 32, y + 4 + rows * 32, 20);
				drawScaledSprite(graphics, images[16], 0, 4, 4, (height - 8) % 32, 0, x, y + 4 + rows * 32, 20);
				drawScaledSprite(graphics, images[16], 92, 4, 4, (height - 8) % 32, 0, x + width - 4, y + 4 + rows * 32, 20);
			}
			if (((width - 8) % 32 != 0) && ((height - 8) % 32 != 0))
				drawScaledSprite(graphics, images[16], 32, 32, (width - 8) % 32, (height - 8) % 32, 0, x + 4 + columns * 32, y + 4 + rows * 32, 20);
			for (short col = columns; col-- > 0;)
			{
				drawScaledSprite(graphics, images[16], 4, 4, 32, 4, 0, x + 4 + col * 32, y, 20);
				drawScaledSprite(graphics, images[16], 4, 92, 32, 4, 0, x + 4 + col * 32, y + height - 4, 20);
			}
			for (short row = rows; row-- > 0;)
			{
				drawScaledSprite(graphics, images[16], 0, 4, 4, 32, 0, x, y + 4 + row * 32, 20);
				drawScaledSprite(graphics, images[16], 92, 4, 4, 32, 0, x + width - 4, y + 4 + row * 32, 20);
			}
			drawScaledSprite(graphics, images[16], 0, 4, 4, 4, 0, x, y, 20);
			drawScaledSprite(graphics, images[16], 92, 4, 4, 4, 0, x + width - 4, y, 20);
			drawScaledSprite(graphics, images[16], 0, 92, 4, 4, 0, x, y + height - 4, 20);
			drawScaledSprite(graphics, images[16], 92, 92, 4, 4, 0, x + width - 4, y + height - 4, 20);
			if ((height > 132) && (width > 132))
			{
				drawScaledSprite(graphics, images[16], 96, 32, 66, 66, 0, x + 4, y + height - 66 - 4, 20);
				drawScaledSprite(graphics, images[16], 96, 32, 66, 66, 1, x + width - 66 - 4, y + height - 66 - 4, 20);
			}
			else if ((height > 34) && (width > 34 * 2))
			{
				drawScaledSprite(graphics, images[16], 52, 96, 34, 34, 0, x + 4, y + height - 34 - 4, 20);
				drawScaledSprite(graphics, images[16], 52, 96, 34, 34, 1, x + width - 34 - 4, y + height - 34 - 4, 20);
			}
			return;
		}
		if (borderType == 7)
		{
			// Same 28 px border and 40 px tiles as style 3, from images[29], with no ornaments.
			short columns = (short)((width - (4 + 24) * 2) / 40);
			short rows = (short)((height - (4 + 24) * 2) / 40);
			for (short col = columns; col-- > 0;)
				for (short row = rows; row-- > 0;)
					drawScaledSprite(graphics, images[29], 4 + 24, 4 + 24, 40, 40, 0, x + 4 + 24 + col * 40, y + 4 + 24 + row * 40, 20);
			if ((width - (4 + 24) * 2) % 40 != 0)
			{
				for (short row = rows; row-- > 0;)
					drawScaledSprite(graphics, images[29], 4 + 24, 4 + 24, (width - (4 + 24) * 2) % 40, 40, 0, x + 4 + 24 + columns * 40, y + 4 + 24 + row * 40, 20);
				drawScaledSprite(graphics, images[29], 4 + 24, 0, (width - (4 + 24) * 2) % 40, 40, 0, x + 4 + 24 + columns * 40, y, 20);
				drawScaledSprite(graphics, images[29], 4 + 24, 16 * 4 + 4, (width - (4 + 24) * 2) % 40, 40, 0, x + 4 + 24 + columns * 40, y + height - (4 + 24), 20);
			}
			if ((height - (4 + 24) * 2) % 40 != 0)
			{
				for (short col = columns; col-- > 0;)
					drawScaledSprite(graphics, images[29], 4 + 24, 4 + 24, 40, (height - (4 + 24) * 2) % 40, 0, x + 4 + 24 + col * 40, y + 4 + 24 + rows * 40, 20);
				drawScaledSprite(graphics, images[29], 0, 4 + 24, 40, (height - (4 + 24) * 2) % 40, 0, x, y + 4 + 24 + rows * 40, 20);
				drawScaledSprite(graphics, images[29], 64 + 4, 4 + 24, 40, (height - (4 + 24) * 2) % 40, 0, x + width - (4 + 24), y + 4 + 24 + rows * 40, 20);
			}
			if (((width - (4 + 24) * 2) % 40 != 0) && ((height - (4 + 24) * 2) % 40 != 0))
				drawScaledSprite(graphics, images[29], 4 + 24, 4 + 24, (width - (4 + 24) * 2) % 40, (height - (4 + 24) * 2) % 40, 0, x + 4 + 24 + columns * 40, y + 4 + 24 + rows * 40, 20);
			for (short col = columns; col-- > 0;)
			{
				drawScaledSprite(graphics, images[29], 4 + 24, 0, 40, 4 + 24, 0, x + 4 + 24 + col * 40, y, 20);
				drawScaledSprite(graphics, images[29], 4 + 24, 16 * 4 + 4, 40, 4 + 24, 0, x + 4 + 24 + col * 40, y + height - (4 + 24), 20);
			}
			for (short row = rows; row-- > 0;)
			{
				drawScaledSprite(graphics, images[29], 0, 4 + 24, 4 + 24, 40, 0, x, y + 4 + 24 + row * 40, 20);
				drawScaledSprite(graphics, images[29], 64 + 4, 4 + 24, 4 + 24, 40, 0, x + width - (4 + 24), y + 4 + 24 + row * 40, 20);
			}
			drawScaledSprite(graphics, images[29], 0, 0, 4 + 24, 4 + 24, 0, x, y, 20);
			drawScaledSprite(graphics, images[29], 64 + 4, 0, 4 + 24, 4 + 24, 0, x + width - (4 + 24), y, 20);
			drawScaledSprite(graphics, images[29], 0, 64 + 4, 4 + 24, 4 + 24, 0, x, y + height - (4 + 24), 20);
			drawScaledSprite(graphics, images[29], 64 + 4, 64 + 4, 4 + 24, 4 + 24, 0, x + width - (4 + 24), y + height - (4 + 24), 20);
			return;
		}
		if (borderType == 8)
		{
			// Style 8 uses a 12 px border and 24 px tiles taken from source columns 96 to 143 of
			// images[29]. Example: width 100 gives 76 / 24 = 3 columns and a 4 px remainder at
			// x+84.
			short columns = (short)((width - 24) / 24);
			short rows = (short)((height - 24) / 24);
			for (short col = columns; col-- > 0;)
			{
				for (short row = rows; row-- > 0;)
				{
					drawScaledSprite(graphics, images[29], 12 * 8, 12, 24, 24, 0, x + 12 + col * 24, y + 24 + row * 24, 20);
				}
			}
			
			if ((width - 24) % 24 != 0)
			{
				for (short row = rows; row-- > 0;)
				{
					drawScaledSprite(graphics, images[29], 12 * 8, 12, (width - 24) % 24, 24, 0, x + 12 + columns * 24, y + 12 + row * 24, 20);
				}
				drawScaledSprite(graphics, images[29], 12 * 9, 0, (width - 24) % 24, 24, 0, x + 12 + columns * 24, y, 20);
				drawScaledSprite(graphics, images[29], 12 * 9, 12 * 3, (width - 24) % 24, 24, 0, x + 12 + columns * 24, y + height - 12, 20);
			}
			if ((height - 24) % 24 != 0)
			{
				for (short col = columns; col-- > 0;)
				{
					drawScaledSprite(graphics, images[29], 12 * 9, 12, 24, (height - 24) % 24, 0, x + 12 + col * 24, y + 12 + rows * 24, 20);
				}
				drawScaledSprite(graphics, images[29], 12 * 8, 12, 12, (height - 24) % 24, 0, x, y + 12 + rows * 24, 20);
				drawScaledSprite(graphics, images[29], 12 * 11, 12, 12, (height - 24) % 24, 0, x + width - 12, y + 12 + rows * 24, 20);
			}
			if (((width - 24) % 24 != 0) && ((height - 24) % 24 != 0))
			{
				drawScaledSprite(graphics, images[29], 12 * 9, 12, (width - 24) % 24, (height - 24) % 24, 0, x + 12 + columns * 24, y + 12 + rows * 24, 20);
			}
			
			for (short col = columns; col-- > 0;)
			{
				drawScaledSprite(graphics, images[29], 12 * 9, 0, 24, 12, 0, x + 12 + col * 24, y, 20);
				drawScaledSprite(graphics, images[29], 12 * 9, 12 * 3, 24, 12, 0, x + 12 + col * 24, y + height - 12, 20);
			}
			
			for (short row = rows; row-- > 0;)
			{
				drawScaledSprite(graphics, images[29], 12 * 8, 12, 12, 24, 0, x, y + 12 + row * 24, 20);
				drawScaledSprite(graphics, images[29], 12 *11, 12, 12, 24, 0, x + width - 12, y + 12 + row * 24, 20);
			}
			
			// The corners use 12 × 12 pieces at source x 96 and 132, on rows 0 and 36.
			drawScaledSprite(graphics, images[29], 12 * 8, 0, 12, 12, 0, x, y, 20);
			drawScaledSprite(graphics, images[29], 12 * 11, 0, 12, 12, 0, x + width - 12, y, 20);
			drawScaledSprite(graphics, images[29], 12 * 8, 12 * 3, 12, 12, 0, x, y + height - 12, 20);
			drawScaledSprite(graphics, images[29], 12 * 11, 12 * 3, 12, 12, 0, x + width - 12, y + height - 12, 20);
		}
	}
}
