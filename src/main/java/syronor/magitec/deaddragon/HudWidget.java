/*
 * A touchable HUD element that follows press, hold, repeat and release state across successive
 * pointer samples and draws itself in one of nine styles. Positions are kept twice: in layout
 * units (originX, width, scaledX) for drawing, and in pixels (boundsLeft, minLimit, pointerX) for
 * hit testing and dragging, the latter being layout units times referenceSize times screenScale
 * divided by 10000. configure must come first, since it sets the type and box and clears any drag
 * axis; setDragAxis, setLayout and setPointer then place the widget. update feeds in a mode and a
 * point, and draw and the getters reflect the most recent update.
 */
package syronor.magitec.deaddragon;

import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

class HudWidget
{
    /**
     * type selects the look in draw; width and height are layout units.
     */
    private int referenceSize, pointerX, pointerY, scaledX, scaledY, parentX, parentY, baseX, baseY, width, height, type;
    /**
     * active gates update entirely; armed means the next qualifying hit may latch.
     */
    private boolean active, armed;
    /**
     * wasHeld is held from the previous update; justPressed, repeating and justReleased are
     * recomputed by every update while active.
     */
    private boolean wasHeld, held, justPressed, repeating, justReleased;
    /**
     * When set, a touch that reaches the widget under mode 3 can latch as well, not only one under
     * mode 2.
     */
    private boolean sticky;
    private int holdCount; //for repeating mechanism
    private boolean latched, selected; //latch state and external selection
    private int boundsLeft, boundsTop, boundsWidth, boundsHeight; //scaled hit box
    private int originX, originY; //unscaled local origins
    private int dragAxis, minLimit, maxLimit; //0 = horizontal, 1 = vertical, -1 = none
    private int touchX, touchY, grabX, grabY; //for drag calculations
    private Sprite2 image;
    private int screenScale;
    /**
     * Supplies frameLayer, animTick and fastMode for drawing.
     */
    final BattleScreen context;

    /**
     * Re-enables updates after reset and lets a new press latch.
     */
    public void activate()
    {
        active = true;
        armed = true;
    }

    /**
     * x and y are a pixel offset added to the hit box; the same offset in layout units is kept for
     * drawing. With referenceSize 100 and screenScale 150, x = 30 gives scaledX 20.
     */
    public void setPointer(int x, int y)
    {
        pointerX = x;
        pointerY = y;
        scaledX = x * 100 * 100 / referenceSize / screenScale;
        scaledY = y * 100 * 100 / referenceSize / screenScale;
    }

    /**
     * Advances the state by one sample. held starts as a hit test of the point against the pixel
     * box shifted by the parent and pointer offsets, for modes 2 and 3 only; a drag widget already
     * held stays held under mode 3 even after the point leaves the box.
     */
    public void update(int mode, int pointX, int pointY)
    {
        if (active)
        {
            wasHeld = held;
            // grab takes the previous touch, so the drag below moves by the distance since the
            // last update.
            grabX = touchX;
            grabY = touchY;
            held = (mode == 2 || mode == 3) && (parentX + pointerX + boundsLeft <= pointX && parentX + pointerX + boundsLeft + boundsWidth > pointX
                    && parentY + pointerY + boundsTop <= pointY && parentY + pointerY + boundsTop + boundsHeight > pointY)
                    || (dragAxis >= 0 && mode == 3 && wasHeld);
            touchX = pointX;
            touchY = pointY;

            // On the first held update the grab equals the touch, so the widget does not jump by
            // how far the point was from its last recorded position.
            if (held && !wasHeld)
            {
                grabX = touchX;
                grabY = touchY;
            }

            // A hit latches only if the widget is armed and the sample is mode 2, or mode 3 when
            // sticky. An unlatched hit is discarded below, so a point that slides onto the widget
            // under mode 3 does not press it; latching disarms until the point leaves, so one
            // contact latches only once.
            if (armed && held && (mode == 2 || (sticky && mode == 3)))
            {
                latched = true;
                armed = false;
            }
            else
            {
                if (!held)
                {
                    latched = false;
                    armed = true;
                }

                if (!latched)
                {
                    held = false;
                }
            }

            // Under mode 1 held is always false by now, so justReleased is simply wasHeld;
            // justPressed fires only on the mode 2 update that first sets held.
            justPressed = mode == 2 && held && wasHeld != held;
            justReleased = mode == 1 && wasHeld && wasHeld != held;
            repeating = justPressed;

            // Repeat is true on the press itself, false for the next 10 held updates while
            // holdCount climbs to 10, then true on every held update from the eleventh on; any
            // update that is not a continued hold restarts the count.
            if (held && wasHeld == held)
            {
                if (holdCount >= 10)
                {
                    repeating = true;
                }
                else
                {
                    repeating = false;
                    ++holdCount;
                }
            }
            else
            {
                holdCount = 0;
            }

            //Drag along the configured axis
            if (held)
            {
                // boundsLeft moves by the per-update delta, is clamped to minLimit..maxLimit in
                // pixels, and originX is rederived in layout units for drawing: with limits 0 and
                // 150, boundsLeft 140 and a 20 px move right stop at 150.
                if (dragAxis == 0)
                {
                    boundsLeft += (touchX - grabX);

                    if (boundsLeft < minLimit)
                    {
                        boundsLeft = minLimit;
                    }

                    if (boundsLeft > maxLimit)
                    {
                        boundsLeft = maxLimit;
                    }

                    originX = boundsLeft * 100 * 100 / referenceSize / screenScale;
                }
                else if (dragAxis == 1)
                {
                    boundsTop += (touchY - grabY);

                    if (boundsTop < minLimit)
                    {
                        boundsTop = minLimit;
                    }

                    if (boundsTop > maxLimit)
                    {
                        boundsTop = maxLimit;
                    }

                    originY = boundsTop * 100 * 100 / referenceSize / screenScale;
                }
            }
        }
    }

    /**
     * parentX and parentY are pixel offsets used only by the hit test in update; baseX and baseY
     * are layout offsets used only by draw.
     */
    public void setLayout(int x, int y, int b1, int b2)
    {
        parentX = x;
        parentY = y;
        baseX = b1;
        baseY = b2;
    }

    /**
     * Only stores the screen and scale factors; the widget stays inactive with a zero-sized box
     * until configure runs.
     */
    public HudWidget(BattleScreen renderer, int scale, int size)
    {
        context = renderer;
        image = BattleScreen.buttonImage;
        referenceSize = size;
        screenScale = scale;
    }

    /**
     * left, top, widgetWidth and widgetHeight are layout units; the hit box is derived in pixels,
     * so with referenceSize 100 and screenScale 150 a left of 20 becomes boundsLeft 30. Dragging
     * is turned off here, so setDragAxis has to follow this call.
     */
    public void configure(int widgetType, int left, int top, int widgetWidth, int widgetHeight)
    {
        type = widgetType;
        boundsLeft = referenceSize * left * screenScale / 100 / 100;
        boundsTop = referenceSize * top * screenScale / 100 / 100;
        boundsWidth = referenceSize * widgetWidth * screenScale / 100 / 100;
        boundsHeight = referenceSize * widgetHeight * screenScale / 100 / 100;
        originX = left;
        originY = top;
        width = widgetWidth;
        height = widgetHeight;
        pointerX = 0;
        pointerY = 0;
        scaledX = 0;
        scaledY = 0;
        dragAxis = -1;
        active = true;
        armed = true;
    }

    /**
     * Sheet region and destination are both layout units scaled by screenScale percent;
     * referenceSize plays no part in drawing.
     */
    private void drawScaled(Sprite graphics, Sprite2 sprite, int srcX, int srcY, int srcWidth, int srcHeight, int transform, int x, int y, int anchor)
    {
        graphics.drawSpriteRegion(sprite, screenScale * srcX / 100, screenScale * srcY / 100, screenScale * srcWidth / 100, screenScale * srcHeight / 100, transform, screenScale * x / 100, screenScale * y / 100, anchor);
    }

    // Draws a framed panel: four corners, then tiled edges, then the tiled centre
    private void drawPanel(Sprite graphics, int style, int x, int y, int panelWidth, int panelHeight, int panelAlpha)
    {
        // Corner pieces are at most 28 by 14 and shrink to half of a smaller widget, so two
        // corners fit across it: a widget 20 wide gets 10-wide corners.
        int cornerWidth;
        int cornerHeight;

        if (this.width < 28)
        {
            cornerWidth = this.width / 2;
        }
        else
        {
            cornerWidth = 28;
        }

        if (this.height < 14)
        {
            cornerHeight = this.height / 2;
        }
        else
        {
            cornerHeight = 14;
        }

        // Each style owns a 42-pixel band of the 84-wide sheet: columns 0 to 28 hold the left
        // edge, 28 to 56 the repeating middle and the last 28 the right edge, and the band splits
        // into three 14-pixel rows the same way.
        int row = style * 42;
        drawScaled(graphics, BattleScreen.buttonImage, 0, row, cornerWidth, cornerHeight, 0, x, y, 20);
        drawScaled(graphics, BattleScreen.buttonImage, 84 - cornerWidth, row, cornerWidth, cornerHeight, 0, x + panelWidth, y, 20 + 4);
        drawScaled(graphics, BattleScreen.buttonImage, 0, row + 42 - cornerHeight, cornerWidth, cornerHeight, 0, x, y + panelHeight, 20 + 16);
        drawScaled(graphics, BattleScreen.buttonImage, 84 - cornerWidth, row + 42 - cornerHeight, cornerWidth, cornerHeight, 0, x + panelWidth, y + panelHeight, 20 + 16 + 4);

        // The guard keeps the gap between corners positive, without which the do-while would take
        // a zero or negative step. Tiles are 28 wide with a shorter last one: panelWidth 100 with
        // 28-pixel corners draws tiles of 28 and 16 at offsets 28 and 56.
        if (panelWidth > 2 * cornerWidth)
        {
            int offset = cornerWidth;

            do
            {
                int step;

                if (panelWidth - cornerWidth - offset < 28)
                {
                    step = panelWidth - cornerWidth - offset;
                }
                else
                {
                    step = 28;
                }

                drawScaled(graphics, BattleScreen.buttonImage, 28, row + 0, step, cornerHeight, 0, x + offset, y, 20);
                drawScaled(graphics, BattleScreen.buttonImage, 28, row + 42 - cornerHeight, step, cornerHeight, 0, x + offset, y + panelHeight, 20 + 16);
                offset += step;
            }
            while (offset < panelWidth - cornerWidth);
        }

        // Left and right edges tile down the sides the same way in steps of at most 14.
        if (panelHeight > 2 * cornerHeight)
        {
            int offset = cornerHeight;

            do
            {
                int step;

                if (panelHeight - cornerHeight - offset < 14)
                {
                    step = panelHeight - cornerHeight - offset;
                }
                else
                {
                    step = 14;
                }

                drawScaled(graphics, BattleScreen.buttonImage, 0, row + 14, cornerWidth, step, 0, x, y + offset, 20);
                drawScaled(graphics, BattleScreen.buttonImage, 84 - cornerWidth, row + 14, cornerWidth, step, 0, x + panelWidth, y + offset, 20 + 4);
                offset += step;
            }
            while (offset < panelHeight - cornerHeight);
        }

        // Centre fill walks rows of at most 14 and, within each row, columns of at most 28,
        // trimming the last of each to fit.
        if (panelWidth > 2 * cornerWidth && panelHeight > 2 * cornerHeight)
        {
            int offsetY = cornerHeight;

            do
            {
                int stepY;

                if (panelHeight - cornerHeight - offsetY < 14)
                {
                    stepY = panelHeight - cornerHeight - offsetY;
                }
                else
                {
                    stepY = 14;
                }

                int offsetX = cornerWidth;

                do
                {
                    int stepX;

                    if (panelWidth - cornerWidth - offsetX < 28)
                    {
                        stepX = panelWidth - cornerWidth - offsetX;
                    }
                    else
                    {
                        stepX = 28;
                    }

                    drawScaled(graphics, BattleScreen.buttonImage, 28, row + 14, stepX, stepY, 0, x + offsetX, y + offsetY, 20);
                    offsetX += stepX;
                }
                while (offsetX < panelWidth - cornerWidth);

                offsetY += stepY;
            }
            while (offsetY < panelHeight - cornerHeight);
        }
    }

    /**
     * Picks a look by type; any type outside 1 to 9 draws nothing. Positions add baseX, the
     * pointer offset and the origin, all in layout units.
     */
    public void draw(Sprite graphics)
    {
        if (type == 1)
        {
            int style;

            // Types 1 and 2 use the highlighted look while selected from outside or latched by a
            // press.
            if (!selected && !latched)
            {
                style = 0;
            }
            else
            {
                style = 1;
            }

            drawPanel(graphics, style, baseX + scaledX + originX, baseY + scaledY + originY, width, height, 255);
        }
        else if (type == 2)
        {
            int fillAlpha;

            if (!selected && !latched)
            {
                fillAlpha = 96;
            }
            else
            {
                fillAlpha = 160;
            }

            // Fills with colour 16777215 at alpha 96, or 160 when highlighted, then sets alpha
            // back to 255 so later drawing on graphics is not left translucent.
            graphics.setColorAlpha(16777215, fillAlpha);
            graphics.fillRect((baseX + scaledX + originX) * screenScale / 100, (baseY + scaledY + originY) * screenScale / 100, width * screenScale / 100, height * screenScale / 100);
            graphics.setColorAlpha(16777215, 255);
        }
        else if (type == 3)
        {
            int sourceX;

            // For types 3 to 9 the pressed frame shows while held and also on the update that
            // reports the release.
            if (held)
            {
                sourceX = 108;
            }
            else if (justReleased)
            {
                sourceX = 108;
            }
            else
            {
                sourceX = 72;
            }

            // Types 3 to 9 take frames from the screen's frameLayer sheet; here the frame is width
            // by height at y 32, idle at x 72 and pressed at 108.
            drawScaled(graphics, context.frameLayer, sourceX, 32, width, height, 0, baseX + scaledX + originX, baseY + scaledY + originY, 20);
        }
        else if (type == 4)
        {
            int sourceX;

            if (held)
            {
                sourceX = height;
            }
            else if (justReleased)
            {
                sourceX = height;
            }
            else
            {
                sourceX = 0;
            }

            // Types 4 and 5 read a height by width region and draw it with transform 5 or 7;
            // (animTick / 2) % 3 gives 0, 0, 1, 1, 2, 2 as animTick runs 0 to 5, subtracted from y
            // for type 4 and added for type 5.
            drawScaled(graphics, context.frameLayer, sourceX, 0, height, width, 5, baseX + scaledX + originX, baseY + scaledY + originY - (context.animTick / 2) % 3, 20);
        }
        else if (type == 5)
        {
            int sourceX;

            if (held)
            {
                sourceX = height;
            }
            else if (justReleased)
            {
                sourceX = height;
            }
            else
            {
                sourceX = 0;
            }

            drawScaled(graphics, context.frameLayer, sourceX, 0, height, width, 7, baseX + scaledX + originX, baseY + scaledY + originY + (context.animTick / 2) % 3, 20);
        }
        else if (type == 6)
        {
            int sourceX;

            if (held)
            {
                sourceX = width;
            }
            else if (justReleased)
            {
                sourceX = width;
            }
            else
            {
                sourceX = 0;
            }

            // Types 6 and 7 apply the same cycling offset along x, subtracted for 6 and added for
            // 7.
            drawScaled(graphics, context.frameLayer, sourceX, 0, width, height, 0, baseX + scaledX + originX - (context.animTick / 2) % 3, baseY + scaledY + originY, 20);
        }
        else if (type == 7)
        {
            int sourceX;

            if (held)
            {
                sourceX = width;
            }
            else if (justReleased)
            {
                sourceX = width;
            }
            else
            {
                sourceX = 0;
            }

            drawScaled(graphics, context.frameLayer, sourceX, 0, width, height, 3, baseX + scaledX + originX + (context.animTick / 2) % 3, baseY + scaledY + originY, 20);
        }
        else if (type == 8)
        {
            int sourceX;

            // Type 8 shows its second frame while the screen's fastMode is on rather than while
            // held.
            if (context.fastMode)
            {
                sourceX = width;
            }
            else if (justReleased)
            {
                sourceX = width;
            }
            else
            {
                sourceX = 0;
            }

            drawScaled(graphics, context.frameLayer, sourceX, 68, width, height, 0, baseX + scaledX + originX, baseY + scaledY + originY, 20);
        }
        else if (type == 9)
        {
            int sourceX;

            if (held)
            {
                sourceX = width;
            }
            else if (justReleased)
            {
                sourceX = width;
            }
            else
            {
                sourceX = 0;
            }

            // Type 9 uses frames 72 units to the right of type 8's in the same row.
            drawScaled(graphics, context.frameLayer, sourceX + 72, 68, width, height, 0, baseX + scaledX + originX, baseY + scaledY + originY, 20);
        }
    }

    public void setSelected(boolean value)
    {
        selected = value;
    }

    /**
     * Stops updates until activate and clears all press state, so a widget reset while pressed
     * reports no release afterwards; grab follows the last touch so a later drag starts without a
     * jump.
     */
    public void reset()
    {
        active = false;
        armed = true;
        wasHeld = false;
        held = false;
        justPressed = false;
        repeating = false;
        justReleased = false;
        holdCount = 0;
        latched = false;
        grabX = touchX;
        grabY = touchY;
    }

    /**
     * axis 0 moves boundsLeft, 1 moves boundsTop, and -1 turns dragging off. position, min and max
     * are layout units converted to pixels, and position is clamped into range before the origin
     * is rederived: with referenceSize and screenScale both 100, position 250 with max 200 starts
     * the widget at 200.
     */
    public void setDragAxis(int axis, int position, int min, int max)
    {
        dragAxis = axis;
        minLimit = referenceSize * min * screenScale / 100 / 100;
        maxLimit = referenceSize * max * screenScale / 100 / 100;

        if (dragAxis == 0)
        {
            boundsLeft = referenceSize * position * screenScale / 100 / 100;

            if (boundsLeft < minLimit)
            {
                boundsLeft = minLimit;
            }

            if (boundsLeft > maxLimit)
            {
                boundsLeft = maxLimit;
            }

            originX = boundsLeft * 100 * 100 / referenceSize / screenScale;
        }
        else if (dragAxis == 1)
        {
            boundsTop = referenceSize * position * screenScale / 100 / 100;

            if (boundsTop < minLimit)
            {
                boundsTop = minLimit;
            }

            if (boundsTop > maxLimit)
            {
                boundsTop = maxLimit;
            }

            originY = boundsTop * 100 * 100 / referenceSize / screenScale;
        }
    }

    public boolean isActive()
    {
        return active;
    }

    /**
     * Layout-unit position without baseX, the same sum draw adds to baseX.
     */
    public int getScreenX()
    {
        return scaledX + originX;
    }

    public int getScreenY()
    {
        return scaledY + originY;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * These report the most recent update and are not cleared by reading them.
     */
    public boolean isHeld()
    {
        return held;
    }

    public boolean isPressed()
    {
        return justPressed;
    }

    public boolean isJustReleased()
    {
        return justReleased;
    }

    public boolean isRepeating()
    {
        return repeating;
    }
}
