/*
 * Turns one touch point per frame into bitmasks over 32 rectangles. update sets bit i for each
 * enabled region that contains the point, then derives new presses and long holds by comparing
 * against the previous frame's mask.
 */
package syronor.magitec.deaddragon;

import android.graphics.Point;
import android.graphics.Rect;

// Tracks up to 32 tappable regions and detects press and hold transitions per touch frame.
class ButtonTracker
{
	final BattleScreen host;
	public Rect[] regions;
	public boolean[] regionEnabled;
	public int mask;
	public int prevMask;
	public int pressedMask;
	public int heldMask;
	public int holdFrames;
	public boolean consumed;

	ButtonTracker(final BattleScreen host)
	{
		regions = new Rect[32];
		regionEnabled = new boolean[32];
		mask = 0;
		holdFrames = 0;
		consumed = false;
		this.host = host;

		for (int i = 0; i < 32; ++i)
		{
			regionEnabled[i] = false;
			regions[i] = new Rect();
		}
	}

	void update(final boolean touching, final Point point)
	{
		int hits = 0;
		if (touching)
		{
			for (int i = 0; i < 32; ++i)
			{
				if (regionEnabled[i] && this.contains(regions[i], point))
				{
					hits |= 1 << i;
				}
			}
		}
		prevMask = mask;
		mask = hits;
		pressedMask = (mask & ~prevMask);
		heldMask = 0;
		// One counter serves all regions. While any bit stays down it keeps counting, and heldMask
		// is filled only after ten such frames.
		if ((mask & prevMask) != 0)
		{
			if (holdFrames >= 10)
			{
				heldMask = (mask & prevMask);
			}
			else
			{
				++holdFrames;
			}
		}
		else
		{
			holdFrames = 0;
		}
		consumed = false;
	}

	boolean contains(final Rect rect, final Point point)
	{
		// Left and top edges are inclusive, right and bottom edges exclusive.
		return rect.left < point.x + 1 && rect.right > point.x && rect.top < point.y + 1 && rect.bottom > point.y;
	}
}
