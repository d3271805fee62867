package syronor.magitec.deaddragon;

// A panel of HudElements: a window onto content that scrolls vertically. Elements are placed in
// content coordinates (base units) and move up by the scroll.
class SpriteLayer
{
	private HudElement[] elements = new HudElement[0];
	private int count;
	private int hitX;
	private int hitY;
	private int originX;
	private int originY;
	private int left;
	private int top;
	private int width;
	private int height;
	private int scrollY;
	private int maxScroll;
	private int touchState;
	private int touchY;
	private int anchorY;
	private int anchorScroll;
	private boolean dragging;
	private final int scale;
	private final int baseSize;
	final BattleScreen host;
	SpriteLayer(final BattleScreen host, final int scale, final int baseSize)
	{
		this.host = host;
		this.scale = scale;
		this.baseSize = baseSize;
	}

	// Base units to pixels, the conversion HudElement uses.
	private int toPixels(final int units)
	{
		return baseSize * units * scale / 100 / 100;
	}

	// Drops the elements and makes n fresh ones, inactive until placed.
	public void setButtonCount(final int n)
	{
		elements = new HudElement[n];
		for (int i = 0; i < n; i++)
		{
			elements[i] = new HudElement(host, scale, baseSize);
		}
		count = 0;
	}

	// hitX/Y is the pixel origin of the hit tests, originX/Y the base-unit origin of drawing.
	public void setOffset(final int hitX, final int hitY, final int originX, final int originY)
	{
		this.hitX = hitX;
		this.hitY = hitY;
		this.originX = originX;
		this.originY = originY;
	}

	// The window in base units, the starting scroll and the largest scroll.
	public void setViewport(final int left, final int top, final int width, final int height, final int scrollY, final int maxScroll)
	{
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.maxScroll = maxScroll;
		setScrollY(scrollY);
	}

	public void addRegion(final int idx, final int kind, final int x, final int y, final int w, final int h)
	{
		elements[idx].setHitArea(hitX, hitY, originX, originY);
		elements[idx].setup(kind, x, y, w, h);
		elements[idx].setDragOffset(0, -toPixels(scrollY));
		count = Math.max(count, idx + 1);
	}

	public void addButton(final int kind, final int x, final int y, final int w, final int h)
	{
		addRegion(count, kind, x, y, w, h);
	}

	public HudElement getElement(final int idx)
	{
		return elements[idx];
	}

	// The hover code unmarks its cursor before it moves it, and a cursor may stand past the panel
	// (the Facebook dialog's one button is entered with cursor 1): that index marks nothing.
	public void setSelected(final int idx, final boolean selected)
	{
		if (idx < elements.length)
		{
			elements[idx].setHighlighted(selected);
		}
	}

	public int size()
	{
		return count;
	}

	public void activate()
	{
		for (int i = 0; i < count; i++)
		{
			elements[i].activate();
		}
	}

	public void deactivate()
	{
		for (int i = 0; i < count; i++)
		{
			elements[i].reset();
		}
	}

	// Hides the elements but keeps them placed: callers activate the same panel again on the way
	// back (the growth screen's member and track lists), and every new use starts with
	// setButtonCount.
	public void clear()
	{
		deactivate();
	}

	public void update(final int state, final int touchX, final int touchY)
	{
		// Touches outside the window reach no element, so rows scrolled out of view cannot be hit.
		final boolean inside = hitX + toPixels(left) <= touchX && hitX + toPixels(left + width) > touchX && hitY + toPixels(top) <= touchY && hitY + toPixels(top + height) > touchY;
		for (int i = 0; i < count; i++)
		{
			elements[i].update(inside ? state : 0, touchX, touchY);
		}
		touchState = state;
		this.touchY = touchY;
		// A press inside the window anchors a drag, and while it is held the content follows the
		// finger: the menus' lists read getScrollY and call nothing else to scroll. run() updates
		// all twelve panels, and only the one in use (the host's activePanel) scrolls.
		if (state == 2)
		{
			dragging = inside && host.panels[host.activePanel] == this;
			dragScroll();
		}
		else
		{
			updateScroll();
		}
	}

	// While the finger holds a drag, the content follows it.
	public void updateScroll()
	{
		if (dragging && touchState == 3)
		{
			setScrollY(anchorScroll - (touchY - anchorY) * 100 * 100 / baseSize / scale);
		}
	}

	// Moves the drag anchor to the finger without scrolling, for a hold that must not drag.
	public void dragScroll()
	{
		anchorY = touchY;
		anchorScroll = scrollY;
	}

	public int getScrollY()
	{
		return scrollY;
	}

	// Clamps to 0..maxScroll and moves the elements with the content.
	public void setScrollY(final int scrollY)
	{
		this.scrollY = Math.max(0, Math.min(scrollY, maxScroll));
		refresh();
	}

	// Puts every element back at its place for the current scroll.
	public void refresh()
	{
		for (int i = 0; i < count; i++)
		{
			elements[i].setDragOffset(0, -toPixels(scrollY));
		}
	}

	// The scroll range, which the scroll gauges take as the content beyond the window.
	public int getContentHeight()
	{
		return maxScroll;
	}

	public void setMaxScroll(final int maxScroll)
	{
		this.maxScroll = maxScroll;
	}

	public int getLeft()
	{
		return left;
	}

	public int getViewTop()
	{
		return top;
	}

	public int getWidth()
	{
		return width;
	}

	public int getViewHeight()
	{
		return height;
	}

	public void dispose()
	{
		elements = null;
		count = 0;
	}
}
