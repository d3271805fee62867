/*
 * Draws a translucent on-screen pad and turns one touch point per call into a bitmask of direction
 * and action bits. The constructor builds rectangles in unscaled layout units (hitRects, used for
 * drawing) and in screen pixels (hitRectsLarge, used for the action hit test), plus a stick centre
 * and two squared radii. recenter can rebuild that geometry around a touched point while the pad
 * is disabled. updateTouch fills the pressed flags and stick deflection that draw then reads, so
 * draw shows the latest updateTouch. recycle disposes the images and nulls the arrays.
 */
package syronor.magitec.deaddragon;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

// Virtual joypad: a directional stick and an action button drawn over the screen.
class GamePad
{
	final BattleScreen host;
	private Rect stickRect;
	private int centerX;
	private int centerY;
	/**
	 * Indices 0 to 3 are left, up, right and down, and index 4 is the action button. This order is
	 * shared by buttonMasks, pressed, images and the layout table.
	 */
	private Rect hitRects[] = new Rect[5];
	/**
	 * Screen-pixel rectangles. For 0 to 3 this is the layout box grown by 16 units on each side;
	 * for 4 it is the box itself. All are scaled and offset by screenX/screenY.
	 */
	private Rect hitRectsLarge[] = new Rect[5];
	private Sprite2 images[][] = new Sprite2[5][2];
	private int buttonMasks[] = new int[5];
	private boolean pressed[] = new boolean[5];
	private Sprite2 dpadImages[] = new Sprite2[4];
	private boolean enabled = true;

	private boolean shown = true;
	private boolean locked = false;
	private int alpha;
	private int scale;
	private int zoom;
	/**
	 * Squared distance from the touch to centerX/centerY, kept from the last touching updateTouch
	 * call.
	 */
	private int distanceSq;
	/**
	 * Squared radii in screen pixels, compared with distanceSq so no square root is needed for the
	 * range test.
	 */
	private int outerRadiusSq;
	private int innerRadiusSq;
	/**
	 * Set while the touch steers the stick; it widens the outer radius on the next call.
	 */
	private boolean stickActive;
	/**
	 * Knob displacement in layout units, at most 18 long, added to stickX/stickY when drawing.
	 */
	private int stickDx;
	private int stickDy;
	private int stickX;
	private int stickY;
	private boolean inDeadZone;
	private float ratio;

	GamePad(final BattleScreen host, final View view, final int screenX, final int screenY, final int baseX, final int baseY, final int scale, final int zoom)
	{
		buttonMasks = new int[5];
		pressed = new boolean[5];
		dpadImages = new Sprite2[4];
		enabled = true;
		shown = true;
		locked = false;
		this.host = host;
		// Each row is {x, y, width, height} in layout units relative to baseX/baseY: the left, up,
		// right and down arms, then the action button.
		final int[][] layout = { { -5, 203, 18, 42 }, { 28, 170, 42, 18 }, { 84, 203, 18, 42 }, { 27, 259, 42, 18 }, { 376, 214, 72, 72 } };
		int index = 0;
		this.scale = scale;
		this.zoom = zoom;
		// Single-bit values 1<<13, 1<<12, 1<<14, 1<<15 and 1<<16 for left, up, right, down and
		// action.
		buttonMasks[0] = 8192;
		buttonMasks[1] = 4096;
		buttonMasks[2] = 16384;
		buttonMasks[3] = 32768;
		buttonMasks[4] = 65536;
		// loadImage already returns null on error, and draw skips a slot whose off or on image is
		// null.
		try
		{
			images[4][0] = loadImage("GamePad_A_off.png");
			images[4][1] = loadImage("GamePad_A_on.png");
			dpadImages[0] = loadImage("GamePad_DPad.png");
			dpadImages[1] = loadImage("GamePad_DPad_stick.png");
		}
		catch (final Exception ex)
		{
		}
		for (int i = 0; i <= 3; ++i)
		{
			hitRects[i] = new Rect(layout[i][0] + baseX, layout[i][1] + baseY, layout[i][0] + baseX + layout[i][2], layout[i][1] + baseY + layout[i][3]);
		}
		hitRects[4] = new Rect(layout[4][0] + baseX, layout[4][1] + baseY, layout[4][0] + baseX + layout[4][2], layout[4][1] + baseY + layout[4][3]);
		for (int j = 0; j <= 3; ++j)
		{
			// Scaling multiplies by scale/100 and then zoom/100, with integer division after each
			// step. For example, scale 150 and zoom 100 turn the left arm's padded x of -21 into
			// -3150/100 = -31 before screenX is added.
			final int left = (layout[j][0] - 16) * scale / 100 * zoom / 100 + screenX;
			final int top = (layout[j][1] - 16) * scale / 100 * zoom / 100 + screenY;
			final int right = (layout[j][2] + 32) * scale / 100 * zoom / 100 + left;
			hitRectsLarge[j] = new Rect(left, top, right, (layout[j][3] + 32) * scale / 100 * zoom / 100 + top);
		}
		final int buttonLeft = layout[4][0] * scale / 100 * zoom / 100 + screenX;
		final int buttonTop = layout[4][1] * scale / 100 * zoom / 100 + screenY;
		hitRectsLarge[4] = new Rect(buttonLeft, buttonTop, buttonLeft + layout[4][2] * scale / 100 * zoom / 100, buttonTop + layout[4][3] * scale / 100 * zoom / 100);
		while (true)
		{
			if (index >= 5)
			{
				break;
			}
			pressed[index] = false;
			++index;
		}
		alpha = 128;
		ratio = 0.4f;
		// The stick centre is layout point (48, 224), roughly the middle of the four arms,
		// converted to screen pixels.
		centerX = 48 * scale / 100 * zoom / 100 + screenX;
		centerY = 224 * scale / 100 * zoom / 100 + screenY;
		// Outer radius 48 and dead-zone radius 10, scaled and then squared. With scale 100 and
		// zoom 100 these are 2304 and 100.
		outerRadiusSq = 48 * scale / 100 * zoom / 100;
		outerRadiusSq *= outerRadiusSq;
		innerRadiusSq = 10 * scale / 100 * zoom / 100;
		innerRadiusSq *= innerRadiusSq;
		// Knob top-left in layout units, 21 up and left of the stick centre (baseX + 48, baseY +
		// 224).
		stickX = baseX + 16 + 32 - 21;
		stickY = baseY + 192 + 32 - 21;
		this.enableInput();
	}

	private void drawScaled(final Sprite sprite, final Sprite2 sprite2, final int x, final int y, final int anchor)
	{
		// Only scale is applied here, not zoom, so coordinates are layout units times scale/100.
		sprite.drawImage(sprite2, x * scale / 100, y * scale / 100, anchor);
	}

	private void drawScaledRegion(final Sprite sprite, final Sprite2 sprite2, final int srcX, final int srcY, final int width, final int height, final int transform, final int x, final int y, final int anchor)
	{
		sprite.drawRegion(sprite2, srcX * scale / 100, srcY * scale / 100, width * scale / 100, height * scale / 100, transform, x * scale / 100, y * scale / 100, anchor);
	}

	// Update pressed state from a touch event. Returns the held button mask.
	int updateTouch(final boolean touching, final Point point)
	{
		// Rebuilt from zero on every call, so a bit is set only while this touch lies inside its
		// area.
		int keys = 0;
		for (int i = 0; i < 5; ++i)
		{
			pressed[i] = false;
		}
		inDeadZone = false;
		if (touching)
		{
			for (int j = 0; j < 5; ++j)
			{
				// Only index 4 passes the j >= 4 test, so this loop hit-tests the action button
				// alone against its screen rectangle.
				if (j >= 4 && actionEnabled && this.contains(hitRectsLarge[j], point))
				{
					keys |= buttonMasks[j];
					pressed[j] = true;
				}
			}
			distanceSq = (point.x - centerX) * (point.x - centerX) + (centerY - point.y) * (centerY - point.y);
			int outerSq = outerRadiusSq;
			// While the stick is held, the outer radius is widened.
			if (stickActive)
			{
				// Once engaged, the stick keeps steering out to radius 240 (scaled), so a finger
				// drifting off the pad does not drop the direction.
				final int radius = 240 * scale / 100 * zoom / 100;
				outerSq = radius * radius;
			}
			if (stickEnabled && distanceSq >= innerRadiusSq && distanceSq <= outerSq)
			{
				final double atan2 = Math.atan2(point.y - centerY, point.x - centerX);
				// Screen y grows downward, so a touch straight above gives atan2 = -pi/2. Adding
				// 180 degrees yields 0 for left, 90 for up, 180 for right and 270 for below. % 360
				// folds the exact-left value of 360 back to 0.
				final int angle = (int) (180.0 + 180.0 * atan2 / 3.141592653589793) % 360;
				// Eight 45-degree sectors. Straight sectors set one direction, and diagonal
				// sectors set both neighbours; for example, angle 45 (up-left) sets left and up.
				if (22 <= angle && angle < 67)
				{
					keys |= buttonMasks[0];
					pressed[0] = true;
					keys |= buttonMasks[1];
					pressed[1] = true;
				}
				else if (67 <= angle && angle < 112)
				{
					keys |= buttonMasks[1];
					pressed[1] = true;
				}
				else if (112 <= angle && angle < 157)
				{
					keys |= buttonMasks[2];
					pressed[2] = true;
					keys |= buttonMasks[1];
					pressed[1] = true;
				}
				else if (157 <= angle && angle < 202)
				{
					keys |= buttonMasks[2];
					pressed[2] = true;
				}
				else if (202 <= angle && angle < 247)
				{
					keys |= buttonMasks[2];
					pressed[2] = true;
					keys |= buttonMasks[3];
					pressed[3] = true;
				}
				else if (247 <= angle && angle < 292)
				{
					keys |= buttonMasks[3];
					pressed[3] = true;
				}
				else if (292 <= angle && angle < 337)
				{
					keys |= buttonMasks[0];
					pressed[0] = true;
					keys |= buttonMasks[3];
					pressed[3] = true;
				}
				else if (337 <= angle || angle < 22)
				{
					keys |= buttonMasks[0];
					pressed[0] = true;
				}
				// Knob travel is the touch distance capped at 18. A touch 30 pixels right of the
				// centre gives stickDx 18 and stickDy 0, and one 10 pixels right gives stickDx 10.
				int x = 18;
				if (Math.sqrt(distanceSq) < 18.0)
				{
					x = (int) Math.sqrt(distanceSq);
				}
				stickDx = (int) (x * Math.cos(atan2));
				stickDy = (int) (x * Math.sin(atan2));
				stickActive = true;
			}
			else
			{
				// No direction is sent inside the dead zone, but isInDeadZone reports true until
				// the next call.
				if (stickEnabled && distanceSq < innerRadiusSq)
				{
					inDeadZone = true;
				}
				stickDx = 0;
				stickDy = 0;
				stickActive = false;
			}
		}
		else
		{
			// Lifting the finger recentres the knob and clears stickActive, which restores the
			// normal outer radius.
			stickDx = 0;
			stickDy = 0;
			stickActive = false;
		}
		return keys;
	}

	Sprite2 loadImage(final String fileName)
	{
		Sprite2 sprite2 = null;
		try
		{
			final Sprite2 original = Sprite2.fromStream(host.getResources().getAssets().open(fileName));
			if (scale > 100)
			{
				sprite2 = original;
			}
			else
			{
				sprite2 = Sprite2.scaled(original, original.getWidth() * 100 / 150, original.getHeight() * 100 / 150);
				original.dispose();
			}
		}
		catch (final Exception ex)
		{
		}
		return sprite2;
	}

	void setAlpha(final int alpha)
	{
		this.alpha = alpha;
	}

	// Draw the D-pad and action button at the stored centre.
	void draw(final Sprite sprite)
	{
		for (int i = 0; i < 5; ++i)
		{
			// Directions 0 to 3 share the pad sheet (dpadImages[0]) and the knob image, while the
			// action button has its own off/on pair.
			final Sprite2 sprite2 = (i < 4) ? this.dpadImages[0] : this.images[i][0];
			final Sprite2 sprite3 = (i < 4) ? this.dpadImages[1] : this.images[i][1];
			if (sprite2 != null && sprite3 != null)
			{
				if (i < 4)
				{
					if (!stickEnabled) continue;

					dpadImages[0].setAlpha(alpha);

					// The switch relies on i ascending. Case 0 paints the 64-unit plate, all four
					// arms and the four corners before any highlight, and case 3 paints last so
					// the knob lands on top.
					switch (i)
					{
					case 0: // Left
						drawScaledRegion(sprite, dpadImages[0], 0 , 66, 64, 64, 0, stickX - 32 + 21, stickY - 32 + 21, 20);
						drawScaledRegion(sprite, dpadImages[0],  64, 100, 42, 18, 6, hitRects[0].left, hitRects[0].top, 20);
						drawScaledRegion(sprite, dpadImages[0],  64, 100, 42, 18, 0, hitRects[1].left, hitRects[1].top+1, 20);
						drawScaledRegion(sprite, dpadImages[0],  64, 100, 42, 18, 5, hitRects[2].left, hitRects[2].top, 20);
						drawScaledRegion(sprite, dpadImages[0],  64, 100, 42, 18, 3, hitRects[3].left, hitRects[3].top, 20);

						drawScaledRegion(sprite, dpadImages[0],  64,  66, 33, 33, 0,   hitRects[0].left+4,  hitRects[1].top+6,  20);
						drawScaledRegion(sprite, dpadImages[0],  64,  66, 33, 33, 5,   hitRects[1].left+40-7+4,  hitRects[1].top+6, 20);
						drawScaledRegion(sprite, dpadImages[0],  64,  66, 33, 33, 3,   hitRects[1].left+40-7+2+2,  hitRects[3].top-20+1, 20);
						drawScaledRegion(sprite, dpadImages[0],  64,  66, 33, 33, 6,   hitRects[0].left+6-2,         hitRects[3].top-20+1, 20);
						// A straight arm lights up only when neither neighbouring direction is
						// also pressed. Diagonals are shown by the corner pieces drawn in case 3
						// instead.
						if (pressed[i] && !pressed[3]&& !pressed[1])
						{
							drawScaledRegion(sprite, dpadImages[0],  106, 100, 42, 18, 6,   hitRects[i].left,         hitRects[i].top, 20);
						}

						break;
					case 1: // Up
						if (pressed[i] && !pressed[0] && !pressed[2])
						{
							drawScaledRegion(sprite, dpadImages[0],  106, 100, 42, 18, 0,   hitRects[i].left,         hitRects[i].top, 20);
						}
						break;
					case 2: // Right
						if (pressed[i] && !pressed[3] && !pressed[1])
						{
							drawScaledRegion(sprite, dpadImages[0],  106, 100, 42, 18, 5,   hitRects[i].left,         hitRects[i].top, 20);
						}
						break;
					case 3: // Down
						if (pressed[0] && pressed[1])
						{
							drawScaledRegion(sprite, dpadImages[0],  98, 66, 33, 33, 0,   hitRects[0].left+4,         hitRects[1].top+6, 20);
						}
						if (pressed[2] && pressed[1])
						{
							drawScaledRegion(sprite, dpadImages[0],  98, 66, 33, 33, 5,   hitRects[1].left+40-7+4,         hitRects[1].top+6, 20);
						}
						if (pressed[2] && pressed[3])
						{
							drawScaledRegion(sprite, dpadImages[0],  98, 66, 33, 33, 3,   hitRects[1].left+40-7+2+2,         hitRects[3].top-20+1, 20);
						}
						if (pressed[0] && pressed[3])
						{
							drawScaledRegion(sprite, dpadImages[0],  98, 66, 33, 33, 6,   hitRects[0].left+6-2,         hitRects[3].top-20+1, 20);
						}
						if (pressed[i] && !pressed[0] && !pressed[2])
						{
							drawScaledRegion(sprite, dpadImages[0],  106, 100, 42, 18, 3,   hitRects[i].left,         hitRects[i].top, 20);
						}
						// The knob is drawn only while some direction is pressed; otherwise only
						// the plate shows.
						if (((pressed[0] ||pressed[2]) || pressed[1]) || pressed[3])
						{
							drawScaled(sprite, dpadImages[1], stickX + stickDx, stickY + stickDy, 20);
						}

						break;
					}
				}
				else
				{
					if (!actionEnabled) continue;

					// Picks the off or on action image from pressed[4] as left by the last
					// updateTouch.
					if (pressed[i])
					{
						images[i][1].setAlpha(alpha);
						drawScaled(sprite, images[i][1], hitRects[i].left, hitRects[i].top, 20);
					}
					else
					{
						images[i][0].setAlpha(alpha);
						drawScaled(sprite, images[i][0], hitRects[i].left, hitRects[i].top, 20);
					}
				}
			}
		}
	}

	// Re-compute the D-pad hit rects around a given centre point; only while the pad is not enabled.
	void recenter(final Point point, final int screenX, final int screenY, final int baseX, final int baseY, final int padScale, final int padZoom)
	{
		if (enabled) return;

		// Converts the touched point back to layout units by multiplying by 100*100 and dividing
		// by padScale and padZoom, then places the four arms around it. For example, with padScale
		// 200 and padZoom 100, point x 200 becomes 100.
		final int[][] layout = { { point.x * 100 * 100 / padScale / padZoom - 32 - 19 - 2, point.y * 100 * 100 / padScale / padZoom - 32 + 32 - 19 - 2, 18, 42 }, { point.x * 100 * 100 / padScale / padZoom - 32 + 32 - 19 - 1, point.y * 100 * 100 / padScale / padZoom - 32 - 19 - 3, 42, 18 }, { point.x * 100 * 100 / padScale / padZoom - 32 + 64 + 2 + 2, point.y * 100 * 100 / padScale / padZoom - 32 + 32 - 19 - 2, 18, 42 }, { point.x * 100 * 100 / padScale / padZoom - 32 + 32 - 19 - 2, point.y * 100 * 100 / padScale / padZoom - 32 + 64 + 3, 42, 18 } };
		for (int i = 0; i <= 3; ++i)
		{
			hitRects[i] = new Rect(layout[i][0], layout[i][1], layout[i][0] + layout[i][2], layout[i][1] + layout[i][3]);
		}
		for (int j = 0; j <= 3; ++j)
		{
			final int left = (layout[j][0] - 16) * padScale / 100 * padZoom / 100 + screenX;
			final int top = (layout[j][1] - 16) * padScale / 100 * padZoom / 100 + screenY;
			final int right = (layout[j][2] + 32) * padScale / 100 * padZoom / 100 + left;
			hitRectsLarge[j] = new Rect(left, top, right, (layout[j][3] + 32) * padScale / 100 * padZoom / 100 + top);
		}
		// Round-tripping through layout units snaps the centre to that grid before rescaling. At
		// padScale 200, x 201 becomes 100 and then 200.
		centerX = point.x * 100 * 100 / padScale / padZoom * padScale / 100 * padZoom / 100 + screenX;
		centerY = point.y * 100 * 100 / padScale / padZoom * padScale / 100 * padZoom / 100 + screenY;
		// The recentred pad uses outer radius 56 rather than the constructor's 48.
		outerRadiusSq = 56 * padScale / 100 * padZoom / 100;
		outerRadiusSq *= outerRadiusSq;
		innerRadiusSq = 10 * padScale / 100 * padZoom / 100;
		innerRadiusSq *= innerRadiusSq;
		// Knob origin 21 up and left of the new centre in layout units, the same offset the
		// constructor uses.
		stickX = point.x * 100 * 100 / padScale / padZoom - 21;
		stickY = point.y * 100 * 100 / padScale / padZoom - 21;
	}

	void setEnabled(final boolean enabled)
	{
		this.enabled = enabled;
	}

	boolean isLocked()
	{
		return locked;
	}

	boolean contains(final Rect rect, final Point point)
	{
		return rect.left < point.x + 1 && rect.right > point.x && rect.top < point.y + 1 && rect.bottom > point.y;
	}

	// Draw only the action-A button without the directional pad.
	void drawActionButton(final Sprite sprite)
	{
		// Shows the state from pressed[4] as set by the last updateTouch.
		if (pressed[4])
		{
			images[4][1].setAlpha(alpha);
			drawScaled(sprite, images[4][1], hitRects[4].left, hitRects[4].top, 20);
		}
		else
		{
			images[4][0].setAlpha(alpha);
			drawScaled(sprite, images[4][0], hitRects[4].left, hitRects[4].top, 20);
		}
	}

	void setLocked(final boolean locked)
	{
		this.locked = locked;
	}

	boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Disposes every loaded image and nulls the arrays. updateTouch and draw index these arrays,
	 * so the pad must not be updated or drawn afterwards.
	 */
	void recycle()
	{
		this.hitRects = null;
		this.hitRectsLarge = null;
		for (int i = 0; i < 5; ++i)
		{
			for (int j = 0; j < 2; ++j)
			{
				if (this.images[i][j] != null)
				{
					this.images[i][j].dispose();
				}
				this.images[i][j] = null;
			}
			this.pressed[i] = false;
		}
		this.images = null;
		this.buttonMasks = null;
		this.pressed = null;
		for (int k = 0; k < 4; ++k)
		{
			if (this.dpadImages[k] != null)
			{
				this.dpadImages[k].dispose();
			}
			this.dpadImages[k] = null;
		}
		this.dpadImages = null;
		this.stickRect = null;
	}

	public boolean isInDeadZone() {
		return inDeadZone;
	}

	/**
	 * Both flags default to false, so the constructor's call is what lets updateTouch and draw
	 * handle the stick and the action button.
	 */
	public void enableInput() {
		stickEnabled = true;
		actionEnabled = true;
	}

	/**
	 * Each flag gates both hit testing in updateTouch and drawing in draw.
	 */
	private boolean stickEnabled;
	private boolean actionEnabled;
}
