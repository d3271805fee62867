/*
 * A rectangular touch control that turns a per-frame touch state and position into press, release
 * and auto-repeat flags, and can be dragged along one axis within limits. setup or activate arms
 * it, and setHitArea supplies the touch-space hit origin and the drawing origin. update runs once
 * per frame, before draw and the isPressed/isReleased/isRepeatFired getters read its results.
 * Positions use two units: touch units (a layout value times baseSize*scale/10000) for hit testing
 * and dragging, and layout units for drawing, which drawScaled multiplies by scale/100.
 */
package syronor.magitec.deaddragon;

import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

// A touchable HUD element drawn as a frame, a filled box or a key image, optionally draggable along one axis.
class HudElement
{
	private int width;
	private int height;
	private int offsetX;
	private int offsetY;
	private int dragX;
	private int dragY;
	private int scaledDragX;
	private int scaledDragY;
	private int originX;
	private int originY;
	private int hitX;
	private int hitY;
	private int hitWidth;
	private int hitHeight;
	/**
	 * Drag limits in touch units, used by whichever axis is set.
	 */
	private int minOffset;
	private int maxOffset;
	private int dragOffsetX;
	private int dragOffsetY;
	private int prevX;
	private int prevY;
	private int lastX;
	private int lastY;
	/**
	 * 0 drags along x and 1 along y. setup sets -1, which disables dragging.
	 */
	private int axis;
	private int scale;
	private int baseSize;
	private int kind;
	private int holdCount;
	private boolean wasHit;
	private boolean isHit;
	private boolean pressedNow;
	private boolean repeatFired;
	private boolean releasedNow;
	/**
	 * Armed flag: a capture can start only while it is true. It is cleared on capture and set
	 * again once the touch leaves.
	 */
	private boolean latched;
	/**
	 * True while this element owns the touch. When false, update clears isHit so nothing
	 * registers.
	 */
	private boolean captured;
	private boolean active;
	private boolean highlighted;
	private boolean holdRepeat;
	private Sprite2 image;
	final BattleScreen host;
	HudElement(final BattleScreen host, final int scale, final int baseSize)
	{
		this.host = host;
		image = BattleScreen.buttonImage;
		this.baseSize = baseSize;
		this.scale = scale;
	}

	private void drawScaled(final Sprite sprite, final Sprite2 sprite2, final int srcX, final int srcY, final int w, final int h, final int transform, final int x, final int y, final int anchor)
	{
		sprite.drawRegion(sprite2, srcX * scale / 100, srcY * scale / 100, w * scale / 100, h * scale / 100, transform, x * scale / 100, y * scale / 100, anchor);
	}

	// Draws a frame of the given style by tiling the corner, edge and centre pieces of the button image.
	private void drawTiledFrame(final Sprite sprite, final int style, final int x, final int y, final int frameWidth, final int frameHeight, final int alpha)
	{
		// Corners are 28 by 14 source units, cut to half the element's size when it is smaller so
		// that two corners still fit side by side.
		int cornerWidth = 28;
		int cornerHeight = 14;
		if (width < 28)
		{
			cornerWidth = this.width / 2;
		}
		if (height < 14)
		{
			cornerHeight = this.height / 2;
		}
		// Each style is an 84 by 42 block of the button image, stacked vertically, so style 1
		// starts at source y 42.
		final int srcY = style * 42;
		this.drawScaled(sprite, BattleScreen.buttonImage,   0,   srcY, cornerWidth, cornerHeight, 0, x, y, 20);
		this.drawScaled(sprite, BattleScreen.buttonImage,  84 - cornerWidth,   srcY, cornerWidth, cornerHeight, 0, x + frameWidth, y, 24);
		this.drawScaled(sprite, BattleScreen.buttonImage,   0,   srcY + 42 - cornerHeight, cornerWidth, cornerHeight, 0, x, y + frameHeight, 36);
		this.drawScaled(sprite, BattleScreen.buttonImage,  84 - cornerWidth,   srcY + 42 - cornerHeight, cornerWidth, cornerHeight, 0, x + frameWidth, y + frameHeight, 40);
		if (frameWidth > 2 * cornerWidth)
		{
			// Edges are tiled in 28-unit pieces between the corners, with the last piece trimmed.
			// For example, frameWidth 100 draws pieces at 28 and 56 with widths 28 and 16,
			// stopping at 72 where the right corner begins.
			int i = cornerWidth;
			do
			{
				int pieceWidth = 28;
				if (frameWidth - cornerWidth - i < 28)
				{
					pieceWidth = frameWidth - cornerWidth - i;
				}
				this.drawScaled(sprite, BattleScreen.buttonImage,  28,   srcY + 0, pieceWidth, cornerHeight, 0, x + i, y, 20);
				this.drawScaled(sprite, BattleScreen.buttonImage,  28,   srcY + 42 - cornerHeight, pieceWidth, cornerHeight, 0, x + i, y + frameHeight, 36);
				i += pieceWidth;
			}
			while (i < frameWidth - cornerWidth);
		}
		if (frameHeight > 2 * cornerHeight)
		{
			int j = cornerHeight;
			do
			{
				int pieceHeight = 14;
				if (frameHeight - cornerHeight - j < 14)
				{
					pieceHeight = frameHeight - cornerHeight - j;
				}
				this.drawScaled(sprite, BattleScreen.buttonImage,   0,   srcY + 14, cornerWidth, pieceHeight, 0, x, y + j, 20);
				this.drawScaled(sprite, BattleScreen.buttonImage,  84 - cornerWidth,   srcY + 14, cornerWidth, pieceHeight, 0, x + frameWidth, y + j, 24);
				j += pieceHeight;
			}
			while (j < frameHeight - cornerHeight);
		}
		if (frameWidth > 2 * cornerWidth && frameHeight > 2 * cornerHeight)
		{
			// Fills the centre row by row from the source tile at (28, srcY + 14), trimming the
			// last row and column the same way the edges are trimmed.
			int k = cornerHeight;
			do
			{
				int rowHeight = 14;
				if (frameHeight - cornerHeight - k < 14)
				{
					rowHeight = frameHeight - cornerHeight - k;
				}
				int column = cornerWidth;
				do
				{
					int columnWidth = 28;
					if (frameWidth - cornerWidth - column < 28)
					{
						columnWidth = frameWidth - cornerWidth - column;
					}
					this.drawScaled(sprite, BattleScreen.buttonImage,  28,   srcY + 14, columnWidth, rowHeight, 0, x + column, y + k, 20);
					column += columnWidth;
				}
				while (column < frameWidth - cornerWidth);
				k += rowHeight;
			}
			while (k < frameHeight - cornerHeight);
		}
	}

	public void activate()
	{
		active = true;
		latched = true;
	}

	/**
	 * dragX/dragY shift the hit test directly in touch units, and offsetX/offsetY hold the same
	 * shift converted to layout units for drawing. For example, dragX 30 with baseSize 100 and
	 * scale 150 gives offsetX 20.
	 */
	public void setDragOffset(final int dragX, final int dragY)
	{
		this.dragX = dragX;
		this.dragY = dragY;
		offsetX = dragX * 100 * 100 / baseSize / scale;
		offsetY = dragY * 100 * 100 / baseSize / scale;
	}

	public void update(final int state, final int touchX, final int touchY)
	{
		// An inactive element skips all processing, so its flags keep whatever values reset left.
		if (!active)
		{
			return;
		}
		wasHit = isHit;
		prevX = lastX;
		prevY = lastY;
		// The element is hit under state 2 or 3 when the touch lies inside the rectangle at
		// hitX/hitY shifted by both offsets. A draggable element also stays hit under state 3 once
		// it has been hit, so the finger may leave the rectangle mid-drag.
		isHit = (((state == 2 || state == 3) && hitX + dragX + dragOffsetX <= touchX && hitX + dragX + dragOffsetX + hitWidth > touchX && hitY + dragY + dragOffsetY <= touchY && hitY + dragY + dragOffsetY + hitHeight > touchY) || (axis >= 0 && state == 3 && wasHit));
		lastX = touchX;
		lastY = touchY;
		// On the first hit frame, the previous position is set to the current one, so the drag
		// delta starts at zero instead of jumping from an older touch.
		if (isHit && !wasHit)
		{
			prevX = lastX;
			prevY = lastY;
		}
		// Capture starts only on state 2 while armed, or on state 3 with holdRepeat. Without
		// holdRepeat, a finger sliding in from outside never presses the element.
		if (latched && isHit && (state == 2 || (holdRepeat && state == 3)))
		{
			captured = true;
			latched = false;
		}
		else if (!isHit)
		{
			captured = false;
			latched = true;
		}
		if (!captured)
		{
			isHit = false;
		}
		// A press needs state 2 on the first hit frame; a release needs state 1 right after a hit
		// frame.
		pressedNow = (state == 2 && isHit && wasHit != isHit);
		releasedNow = (state == 1 && wasHit && wasHit != isHit);
		repeatFired = pressedNow;
		// repeatFired is true on the press frame, false for the next ten held frames, then true on
		// every frame from the eleventh onward while the hit lasts.
		if (isHit && wasHit == isHit)
		{
			if (holdCount >= 10)
			{
				repeatFired = true;
			}
			else
			{
				repeatFired = false;
				++holdCount;
			}
		}
		else
		{
			holdCount = 0;
		}
		if (isHit)
		{
			if (axis == 0)
			{
				// The drag follows the finger's movement in touch units, clamped to
				// minOffset..maxOffset. For example, baseSize 100, scale 150 and dragOffsetX 45
				// give scaledDragX 30.
				dragOffsetX += lastX - prevX;
				if (dragOffsetX < minOffset)
				{
					dragOffsetX = minOffset;
				}
				if (dragOffsetX > maxOffset)
				{
					dragOffsetX = maxOffset;
				}
				scaledDragX = dragOffsetX * 100 * 100 / baseSize / scale;
			}
			else if (axis == 1)
			{
				dragOffsetY += lastY - prevY;
				if (dragOffsetY < minOffset)
				{
					dragOffsetY = minOffset;
				}
				if (dragOffsetY > maxOffset)
				{
					dragOffsetY = maxOffset;
				}
				scaledDragY = dragOffsetY * 100 * 100 / baseSize / scale;
			}
		}
	}

	public void setHitArea(final int hitX, final int hitY, final int originX, final int originY)
	{
		this.hitX = hitX;
		this.hitY = hitY;
		this.originX = originX;
		this.originY = originY;
	}

	public void setup(final int kind, final int x, final int y, final int w, final int h)
	{
		this.kind = kind;
		// Position and size arrive in layout units. width/height and scaledDrag keep them for
		// drawing, while the offsets and hit size are converted to touch units; for example,
		// baseSize 100 and scale 150 turn w 40 into hitWidth 60.
		dragOffsetX = baseSize * x * scale / 100 / 100;
		dragOffsetY = baseSize * y * scale / 100 / 100;
		hitWidth = baseSize * w * scale / 100 / 100;
		hitHeight = baseSize * h * scale / 100 / 100;
		scaledDragX = x;
		scaledDragY = y;
		width = w;
		height = h;
		dragX = 0;
		dragY = 0;
		offsetX = 0;
		offsetY = 0;
		axis = -1;
		active = true;
		latched = true;
	}

	public void draw(final Sprite sprite)
	{
		if (kind == 1)
		{
			// Style 1, the second block of the button image, marks a highlighted or captured
			// element.
			final int style = (!highlighted && !captured) ? 0 : 1;
			drawTiledFrame(sprite, style, originX + offsetX + scaledDragX, originY + offsetY + scaledDragY, width, height, 255);
		}
		else if (kind == 2)
		{
			// Fills with colour 0xFFFFFF at alpha 96, or 160 when highlighted or captured. Alpha
			// is set back to 255 afterwards so later draws are opaque.
			sprite.setColorAlpha(16777215, (!highlighted && !captured) ? 96 : 160);
			sprite.fillRect((originX + offsetX + scaledDragX) * scale / 100, (originY + offsetY + scaledDragY) * scale / 100, width * scale / 100, height * scale / 100);
			sprite.setColorAlpha(16777215, 255);
		}
		else if (kind == 3)
		{
			// Kinds 3 to 9 are cut from host.menuKeyImage, with the source x moved to the pressed
			// frame while hit or on the release frame.
			drawScaled(sprite, host.menuKeyImage, isHit ? 108 : (releasedNow ? 108 : 72), 32, width, height, 0, originX + offsetX + scaledDragX, originY + offsetY + scaledDragY, 20);
		}
		else if (kind == 4)
		{
			// host.frameCount / 2 % 3 cycles through 0, 1 and 2, changing every two frames, so
			// kinds 4 to 7 bob by up to 2 units. Here the source rectangle is height by width, the
			// reverse of the drawn size.
			drawScaled(sprite, host.menuKeyImage, (isHit ? height : (releasedNow ? height : 0)), 0, height, width, 5, originX + offsetX + scaledDragX, originY + offsetY + scaledDragY - host.frameCount / 2 % 3, 20);
		}
		else if (kind == 5)
		{
			drawScaled(sprite, host.menuKeyImage, (isHit ? height : (releasedNow ? height : 0)), 0, height, width, 7, originX + offsetX + scaledDragX, originY + offsetY + scaledDragY + host.frameCount / 2 % 3, 20);
		}
		else if (kind == 6)
		{
			drawScaled(sprite, host.menuKeyImage, (isHit ? width : (releasedNow ? width : 0)), 0, width, height, 0, originX + offsetX + scaledDragX - host.frameCount / 2 % 3, originY + offsetY + scaledDragY, 20);
		}
		else if (kind == 7)
		{
			drawScaled(sprite, host.menuKeyImage, (isHit ? width : (releasedNow ? width : 0)), 0, width, height, 3, originX + offsetX + scaledDragX + host.frameCount / 2 % 3, originY + offsetY + scaledDragY, 20);
		}
		else if (kind == 8)
		{
			// Kind 8 picks its pressed frame from host.fastMode2 instead of isHit.
			drawScaled(sprite, host.menuKeyImage, (host.fastMode2 ? width : (releasedNow ? width : 0)), 68, width, height, 0, originX + offsetX + scaledDragX, originY + offsetY + scaledDragY, 20);
		}
		else if (kind == 9)
		{
			drawScaled(sprite, host.menuKeyImage, 72 + (isHit ? width : (releasedNow ? width : 0)), 68, width, height, 0, originX + offsetX + scaledDragX, originY + offsetY + scaledDragY, 20);
		}
	}

	public void setHighlighted(final boolean highlighted)
	{
		this.highlighted = highlighted;
	}

	public boolean isSelected()
	{
		return highlighted;
	}

	public void reset()
	{
		// Clears every edge flag and the hold count. prevX/prevY copy lastX/lastY so no stale drag
		// delta survives.
		active = false;
		latched = true;
		wasHit = false;
		isHit = false;
		pressedNow = false;
		repeatFired = false;
		releasedNow = false;
		holdCount = 0;
		captured = false;
		prevX = lastX;
		prevY = lastY;
	}

	public void setDragAxis(final int axis, final int position, final int min, final int max)
	{
		// Converts the starting position and limits from layout units to touch units and clamps
		// the position. Any axis other than 0 or 1 only records the limits.
		this.axis = axis;
		minOffset = baseSize * min * scale / 100 / 100;
		maxOffset = baseSize * max * scale / 100 / 100;
		if (this.axis == 0)
		{
			dragOffsetX = baseSize * position * scale / 100 / 100;
			if (dragOffsetX < minOffset)
			{
				dragOffsetX = minOffset;
			}
			if (dragOffsetX > maxOffset)
			{
				dragOffsetX = maxOffset;
			}
			scaledDragX = dragOffsetX * 100 * 100 / baseSize / scale;
		}
		else if (this.axis == 1)
		{
			dragOffsetY = baseSize * position * scale / 100 / 100;
			if (dragOffsetY < minOffset)
			{
				dragOffsetY = minOffset;
			}
			if (dragOffsetY > maxOffset)
			{
				dragOffsetY = maxOffset;
			}
			scaledDragY = dragOffsetY * 100 * 100 / baseSize / scale;
		}
	}

	public boolean isActive()
	{
		return active;
	}

	public int getOffsetX()
	{
		// Layout-unit offset: the setDragOffset shift plus the dragged position.
		return offsetX + scaledDragX;
	}

	public int getOffsetY()
	{
		return offsetY + scaledDragY;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public boolean isHit()
	{
		return isHit;
	}

	public boolean isPressed()
	{
		return pressedNow;
	}

	public boolean isReleased()
	{
		return releasedNow;
	}

	public boolean isRepeatFired()
	{
		return repeatFired;
	}
}
