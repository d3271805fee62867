/*
 * Tracks which of 32 rectangles one touch point covers, as one bit per rectangle, and derives
 * newly-pressed and auto-repeat masks between updates. All regions start empty and disabled; the
 * public arrays are set from outside before update is called once per sample.
 */
package syronor.magitec.deaddragon;

import android.graphics.Point;
import android.graphics.Rect;

class TouchRegions
{
    final BattleScreen context;
    public Rect[] regions;
    public boolean[] regionEnabled;
    public int currentMask, prevMask, pressedMask, repeatMask, repeatCounter;
    public boolean consumed;

    TouchRegions(BattleScreen renderer)
    {
        context = renderer;
        regions = new Rect[32];
        regionEnabled = new boolean[32];
        currentMask = 0;
        prevMask = 0;
        repeatCounter = 0;
        consumed = false;

        for (int index = 0; index < 32; ++index)
        {
            regionEnabled[index] = false;
            regions[index] = new Rect();
        }
    }

    /**
     * Bit i of currentMask is set when enabled region i contains the point, and pressedMask keeps
     * only bits new since the last call. One counter serves every region, so it keeps running
     * while any bit stays set between consecutive calls. consumed is cleared each time.
     */
    void update(boolean touching, Point point)
    {
        int mask;

        if (touching)
        {
            mask = 0;

            for (int index = 0; index < 32; ++index)
            {
                if (regionEnabled[index] && contains(regions[index], point))
                {
                    mask |= 1 << index;
                }
            }
        }
        else
        {
            mask = 0;
        }

        prevMask = currentMask;
        currentMask = mask;
        pressedMask = currentMask & ~prevMask;
        repeatMask = 0;

        // Regions held longer than 10 updates start repeating
        if ((currentMask & prevMask) != 0)
        {
            if (repeatCounter >= 10)
            {
                repeatMask = currentMask & prevMask;
            }
            else
            {
                ++repeatCounter;
            }
        }
        else
        {
            repeatCounter = 0;
        }

        consumed = false;
    }

    boolean contains(Rect rect, Point point)
    {
        return rect.left < point.x + 1 && rect.right > point.x && rect.top < point.y + 1 && rect.bottom > point.y;
    }
}
