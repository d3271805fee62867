/*
 * Turns a single touch point into a bitmask of on-screen gamepad inputs and draws the matching
 * pad. The constructor lays out four d-pad arms and one round button in layout units, converts
 * them to pixel hit rectangles, and loads the sprites. relayout can later move the d-pad to a new
 * centre, but only while enabled is false. Each sample, updateInput fills buttonPressed and the
 * knob offset from the touch, and draw and drawButtonA read them, so updateInput should run before
 * drawing. dispose releases the sprites and nulls the arrays, so it must come last.
 */
package syronor.magitec.deaddragon;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

class GamePadControls
{
    /**
     * Owning screen; only its resources are used here, to open image assets in loadImage.
     */
    final BattleScreen context;
    /**
     * buttonRects are in layout units and position the sprites in draw; hitRects are screen
     * pixels, scaled and offset by the origin, and are what touches are tested against. For the
     * four arms the hit rect is the drawn rect grown by 16 layout units on every side.
     */
    private Rect[] buttonRects, hitRects;
    private Rect touchRect;
    /**
     * Indexed [element][0] for the released image and [element][1] for the pressed one; only
     * element 4 is loaded, so the arm entries stay null and draw uses dpadImages for the arms
     * instead.
     */
    private Sprite2[][] buttonImages;
    /**
     * One single-bit value per element, each distinct, so a diagonal that presses two arms yields
     * both bits in the mask returned by updateInput.
     */
    private int[] buttonMasks;
    private boolean[] buttonPressed;
    /**
     * Slot 0 is a sheet holding the d-pad base, arms, corners and their highlights, drawn by
     * region; slot 1 is the knob. Slots 2 and 3 are never loaded, though dispose still walks all
     * four.
     */
    private Sprite2[] dpadImages;
    /**
     * centerX, centerY and both squared radii are screen pixels compared against the raw touch
     * point; dpadX and dpadY are the knob's resting position in layout units, and stickDx and
     * stickDy its current offset from there.
     */
    private int dpadX, dpadY, stickDx, stickDy, stickDistSq, centerX, centerY, outerRadiusSq, innerRadiusSq;
    private boolean inDeadZone;
    /**
     * enabled gates only relayout, which acts while it is false; dpadEnabled and buttonsEnabled
     * decide whether updateInput and draw handle the arms and the button.
     */
    private boolean enabled = true, active = true, dpadEnabled, buttonsEnabled;
    /**
     * stickHeld records that the previous updateInput accepted the touch on the stick, which
     * widens the accepted radius for the next one.
     */
    private boolean hidden = false, stickHeld;
    private int alpha, scaleWidth, scaleHeight;
    private float ratio;

    /**
     * True only after an updateInput whose touch fell inside the inner radius while the d-pad was
     * enabled; no touch, or one outside the outer limit, leaves it false.
     */
    public boolean isInDeadZone()
    {
        return inDeadZone;
    }

    void setHidden(boolean value)
    {
        hidden = value;
    }

    void setEnabled(boolean value)
    {
        enabled = value;
    }

    boolean getEnabled()
    {
        return enabled;
    }

    boolean getHidden()
    {
        return hidden;
    }

    /**
     * Half-open test: a point is inside when left <= x < right and top <= y < bottom, since left <
     * x + 1 equals left <= x for ints. With a rect from 0 to 10, x = 0 hits and x = 10 misses.
     */
    boolean contains(Rect rect, Point point)
    {
        return rect.left < point.x + 1 && rect.right > point.x && rect.top < point.y + 1 && rect.bottom > point.y;
    }

    public void enableInput()
    {
        dpadEnabled = true;
        buttonsEnabled = true;
    }

    /**
     * Positions are layout units scaled by scaleWidth percent only; with scaleWidth 150, x = 40
     * lands at pixel 60.
     */
    private void drawImage(Sprite graphics, Sprite2 sprite, int x, int y, int anchor)
    {
        graphics.drawSprite(sprite, scaleWidth * x / 100, scaleWidth * y / 100, anchor);
    }

    /**
     * Both the source region and the destination are layout units scaled by scaleWidth percent, so
     * region coordinates in draw are written against the unscaled layout.
     */
    private void drawImageScaled(Sprite graphics, Sprite2 sprite, int srcX, int srcY, int srcWidth, int srcHeight, int transform, int x, int y, int anchor)
    {
        graphics.drawSpriteRegion(sprite, scaleWidth * srcX / 100, scaleWidth * srcY / 100, scaleWidth * srcWidth / 100, scaleWidth * srcHeight / 100, transform, scaleWidth * x / 100, scaleWidth * y / 100, anchor);
    }

    /**
     * Rebuilds the pressed state from one touch sample and returns the OR of the bits of
     * everything pressed, or 0 when nothing is. The button is hit-tested against its rect; the
     * arms are chosen from the angle of the touch around the stick centre, with two arms pressed
     * at once for diagonals.
     */
    int updateInput(boolean touching, Point point)
    {
        int mask = 0;

        // Cleared every call, so nothing carries over from the previous sample; draw reads these
        // flags.
        for (int index = 0; index < 5; ++index)
        {
            buttonPressed[index] = false;
        }

        inDeadZone = false;

        if (touching)
        {
            for (int index = 0; index < 5; ++index)
            {
                // The index >= 4 test limits the rectangle check to the button; arm presses come
                // only from the angle below.
                if (index >= 4 && buttonsEnabled && contains(hitRects[index], point))
                {
                    mask |= buttonMasks[index];
                    buttonPressed[index] = true;
                }
            }

            // Squared pixel distance from the stick centre, which lets the radius checks skip a
            // square root; a touch 30 px right of and 40 px below the centre gives 2500.
            int distSq = (point.x - centerX) * (point.x - centerX) + (centerY - point.y) * (centerY - point.y);
            stickDistSq = distSq;
            int limitSq = outerRadiusSq;

            // While the stick is held, the outer limit is widened
            if (stickHeld)
            {
                // With both scales at 100 the radius becomes 240 px, a limit of 57600 against 2304
                // for the constructor's 48 px radius, so a finger can slide far out without losing
                // the stick.
                limitSq = scaleWidth * 240 / 100 * scaleHeight / 100;
                limitSq *= limitSq;
            }

            // Touches inside the inner radius or beyond the limit fall to the else branch and drop
            // the stick.
            if (dpadEnabled && distSq >= innerRadiusSq && distSq <= limitSq)
            {
                final double angle = Math.atan2((double) (point.y - centerY), (double) (point.x - centerX));
                // atan2 runs in screen coordinates where y grows downward, and adding 180 degrees
                // shifts the result to 0..360 with 0 pointing left: a touch to the right (angle 0)
                // gives 180, one above (-90) gives 90, one below gives 270, and straight left
                // gives 360 % 360 = 0. The 45-degree sectors below therefore make arm 0 left, 1
                // up, 2 right and 3 down, and 45 degrees, up-left, sets arms 0 and 1.
                final int degrees = (int) (180.0D + 180.0D * angle / 3.141592653589793D) % 360;

                // Map the stick angle to one of eight directions
                if (22 <= degrees && degrees < 67)
                {
                    mask |= buttonMasks[0];
                    buttonPressed[0] = true;
                    mask |= buttonMasks[1];
                    buttonPressed[1] = true;
                }
                else if (67 <= degrees && degrees < 112)
                {
                    mask |= buttonMasks[1];
                    buttonPressed[1] = true;
                }
                else if (112 <= degrees && degrees < 157)
                {
                    mask |= buttonMasks[2];
                    buttonPressed[2] = true;
                    mask |= buttonMasks[1];
                    buttonPressed[1] = true;
                }
                else if (157 <= degrees && degrees < 202)
                {
                    mask |= buttonMasks[2];
                    buttonPressed[2] = true;
                }
                else if (202 <= degrees && degrees < 247)
                {
                    mask |= buttonMasks[2];
                    buttonPressed[2] = true;
                    mask |= buttonMasks[3];
                    buttonPressed[3] = true;
                }
                else if (247 <= degrees && degrees < 292)
                {
                    mask |= buttonMasks[3];
                    buttonPressed[3] = true;
                }
                else if (292 <= degrees && degrees < 337)
                {
                    mask |= buttonMasks[0];
                    buttonPressed[0] = true;
                    mask |= buttonMasks[3];
                    buttonPressed[3] = true;
                }
                else if (337 <= degrees || degrees < 22)
                {
                    mask |= buttonMasks[0];
                    buttonPressed[0] = true;
                }

                // The knob travels at most 18 layout units although distSq is in pixels: a touch
                // 30 px to the right gives length 18, stickDx 18 and stickDy 0, and one 10 px
                // below gives stickDy 10.
                int stickLength = Math.min((int) Math.sqrt((double) distSq), 18);
                stickDx = (int) ((double) stickLength * Math.cos(angle));
                stickDy = (int) ((double) stickLength * Math.sin(angle));
                // The next sample is then checked against the wider limit.
                stickHeld = true;
            }
            else
            {
                // Only the inner circle counts as the dead zone; a touch past the outer limit is
                // not flagged.
                if (dpadEnabled && distSq < innerRadiusSq)
                {
                    inDeadZone = true;
                }

                stickDx = 0;
                stickDy = 0;
                stickHeld = false;
            }
        }
        else
        {
            // Lifting the finger recentres the knob and returns the limit to the normal radius.
            stickDx = 0;
            stickDy = 0;
            stickHeld = false;
        }

        return mask;
    }

    /**
     * Opens a named asset through the screen's resources and returns it, or null on any failure.
     * When scaleWidth is 100 or below the image is resized to two thirds and the unscaled copy
     * released, so 150 by 90 becomes 100 by 60; above 100 it is returned as loaded.
     */
    Sprite2 loadImage(String fileName)
    {
        Sprite2 result = null;

        try
        {
            Sprite2 loaded = Sprite2.load(context.getResources().getAssets().open(fileName));

            if (scaleWidth > 100)
            {
                result = loaded;
            }
            else
            {
                result = Sprite2.scale(loaded, loaded.getWidth() * 100 / 150, loaded.getHeight() * 100 / 150);
                loaded.release();
            }
        }
        catch (Exception e)
        {
            // Images that fail to load are left null
        }

        return result;
    }

    void setAlpha(int value)
    {
        alpha = value;
    }

    /**
     * Draws the five elements in index order with the shared alpha. The d-pad is built across the
     * four arm iterations: index 0 lays down the base and all arms, indexes 0 to 2 add single-arm
     * highlights, and index 3 adds the diagonal highlights and finally the knob, so those sit on
     * top.
     */
    void draw(Sprite graphics)
    {
        for (int index = 0; index < 5; ++index)
        {
            // An element is skipped unless the images checked here are loaded. For the d-pad those
            // are the sheet, dpadImages[0], and the knob image, dpadImages[1].
            if ((index < 4 ? dpadImages[0] : buttonImages[index][0]) != null && (index < 4 ? dpadImages[1] : buttonImages[index][1]) != null)
            {
                if (index < 4)
                {
                    if (dpadEnabled)
                    {
                        dpadImages[0].setAlpha(alpha);

                        switch (index)
                        {
                            case 0:
                                // The 64 by 64 base, then the four arms from one 42 by 18 region
                                // with a different transform code each, then the four 33 by 33
                                // corner pieces between the arms.
                                drawImageScaled(graphics, dpadImages[0], 0, 66, 64, 64, 0, dpadX - 32 + 21, dpadY - 32 + 21, 20);
                                drawImageScaled(graphics, dpadImages[0], 64, 100, 42, 18, 6, buttonRects[0].left, buttonRects[0].top, 20);
                                drawImageScaled(graphics, dpadImages[0], 64, 100, 42, 18, 0, buttonRects[1].left, buttonRects[1].top + 1, 20);
                                drawImageScaled(graphics, dpadImages[0], 64, 100, 42, 18, 5, buttonRects[2].left, buttonRects[2].top, 20);
                                drawImageScaled(graphics, dpadImages[0], 64, 100, 42, 18, 3, buttonRects[3].left, buttonRects[3].top, 20);
                                drawImageScaled(graphics, dpadImages[0], 64, 66, 33, 33, 0, buttonRects[0].left + 4, buttonRects[1].top + 6, 20);
                                drawImageScaled(graphics, dpadImages[0], 64, 66, 33, 33, 5, buttonRects[1].left + 40 - 7 + 4, buttonRects[1].top + 6, 20);
                                drawImageScaled(graphics, dpadImages[0], 64, 66, 33, 33, 3, buttonRects[1].left + 40 - 7 + 2 + 2, buttonRects[3].top - 20 + 1, 20);
                                drawImageScaled(graphics, dpadImages[0], 64, 66, 33, 33, 6, buttonRects[0].left + 6 - 2, buttonRects[3].top - 20 + 1, 20);

                                // An arm is highlighted only when pressed alone; when a
                                // perpendicular arm is also pressed the input is a diagonal and
                                // index 3 lights a corner instead. At 45 degrees arms 0 and 1 are
                                // set, so neither arm highlights and the corner between them does.
                                if (buttonPressed[index] && !buttonPressed[3] && !buttonPressed[1])
                                {
                                    drawImageScaled(graphics, dpadImages[0], 106, 100, 42, 18, 6, buttonRects[index].left, buttonRects[index].top, 20);
                                }

                                break;

                            case 1:
                                if (buttonPressed[index] && !buttonPressed[0] && !buttonPressed[2])
                                {
                                    drawImageScaled(graphics, dpadImages[0], 106, 100, 42, 18, 0, buttonRects[index].left, buttonRects[index].top, 20);
                                }

                                break;

                            case 2:
                                if (buttonPressed[index] && !buttonPressed[3] && !buttonPressed[1])
                                {
                                    drawImageScaled(graphics, dpadImages[0], 106, 100, 42, 18, 5, buttonRects[index].left, buttonRects[index].top, 20);
                                }

                                break;

                            case 3:
                                // Each pressed pair of neighbouring arms lights the corner between
                                // them with the region at x 98, drawn at the same spot as the
                                // plain corner from case 0.
                                if (buttonPressed[0] && buttonPressed[1])
                                {
                                    drawImageScaled(graphics, dpadImages[0], 98, 66, 33, 33, 0, buttonRects[0].left + 4, buttonRects[1].top + 6, 20);
                                }

                                if (buttonPressed[2] && buttonPressed[1])
                                {
                                    drawImageScaled(graphics, dpadImages[0], 98, 66, 33, 33, 5, buttonRects[1].left + 40 - 7 + 4, buttonRects[1].top + 6, 20);
                                }

                                if (buttonPressed[2] && buttonPressed[3])
                                {
                                    drawImageScaled(graphics, dpadImages[0], 98, 66, 33, 33, 3, buttonRects[1].left + 40 - 7 + 2 + 2, buttonRects[3].top - 20 + 1, 20);
                                }

                                if (buttonPressed[0] && buttonPressed[3])
                                {
                                    drawImageScaled(graphics, dpadImages[0], 98, 66, 33, 33, 6, buttonRects[0].left + 6 - 2, buttonRects[3].top - 20 + 1, 20);
                                }

                                if (buttonPressed[index] && !buttonPressed[0] && !buttonPressed[2])
                                {
                                    drawImageScaled(graphics, dpadImages[0], 106, 100, 42, 18, 3, buttonRects[index].left, buttonRects[index].top, 20);
                                }

                                // The knob shows only while some arm is pressed, displaced from
                                // its rest position by the offset updateInput computed.
                                if (buttonPressed[0] || buttonPressed[2] || buttonPressed[1] || buttonPressed[3])
                                {
                                    drawImage(graphics, dpadImages[1], dpadX + stickDx, dpadY + stickDy, 20);
                                }

                                break;

                            default:
                                break;
                        }
                    }
                }
                else if (buttonsEnabled)
                {
                    // The button picks its pressed or released image; alpha is set on that image
                    // just before drawing.
                    if (buttonPressed[index])
                    {
                        buttonImages[index][1].setAlpha(alpha);
                        drawImage(graphics, buttonImages[index][1], buttonRects[index].left, buttonRects[index].top, 20);
                    }
                    else
                    {
                        buttonImages[index][0].setAlpha(alpha);
                        drawImage(graphics, buttonImages[index][0], buttonRects[index].left, buttonRects[index].top, 20);
                    }
                }
            }
        }
    }

    /**
     * Draws only the button from the same state draw uses; it has no null check, so both button
     * images must have loaded.
     */
    void drawButtonA(Sprite graphics)
    {
        if (buttonPressed[4])
        {
            buttonImages[4][1].setAlpha(alpha);
            drawImage(graphics, buttonImages[4][1], buttonRects[4].left, buttonRects[4].top, 20);
        }
        else
        {
            buttonImages[4][0].setAlpha(alpha);
            drawImage(graphics, buttonImages[4][0], buttonRects[4].left, buttonRects[4].top, 20);
        }
    }

    /**
     * Moves the d-pad so its centre sits at the screen point center, only while enabled is false.
     * center is turned into layout units by multiplying by 10000 and dividing by both scales; the
     * arm rects are placed around it, their hit rects grown and scaled back to pixels as in the
     * constructor, and the stick centre, radii and knob rest position rederived.
     */
    void relayout(Point center, int originX, int originY, int layoutX, int layoutY, int widthScale, int heightScale)
    {
        if (!enabled)
        {
            // With both scales 100 and center (100, 400), the left arm spans x 47 to 65 and y 379
            // to 421, just left of the centre; the other three rows place arms above, right and
            // below.
            int[][] layout = new int[][]
                    {
                            {
                                    center.x * 100 * 100 / widthScale / heightScale - 32 - 19 - 2,
                                    center.y * 100 * 100 / widthScale / heightScale - 32 + 32 - 19 - 2,
                                    18,
                                    42
                            },
                            {
                                    center.x * 100 * 100 / widthScale / heightScale - 32 + 32 - 19 - 1,
                                    center.y * 100 * 100 / widthScale / heightScale - 32 - 19 - 3,
                                    42,
                                    18
                            },
                            {
                                    center.x * 100 * 100 / widthScale / heightScale - 32 + 64 + 2 + 2,
                                    center.y * 100 * 100 / widthScale / heightScale - 32 + 32 - 19 - 2,
                                    18,
                                    42
                            },
                            {
                                    center.x * 100 * 100 / widthScale / heightScale - 32 + 32 - 19 - 2,
                                    center.y * 100 * 100 / widthScale / heightScale - 32 + 64 + 3,
                                    42,
                                    18
                            }
                    };

            for (int index = 0; index <= 3; ++index)
            {
                buttonRects[index] = new Rect(layout[index][0], layout[index][1], layout[index][0] + layout[index][2], layout[index][1] + layout[index][3]);
            }

            for (int index = 0; index <= 3; ++index)
            {
                // Same 16-unit enlargement as in the constructor; in the example above at origin 0
                // the left arm's hit rect runs from (31, 363) to (81, 437).
                int left = (layout[index][0] - 16) * widthScale / 100 * heightScale / 100 + originX;
                int top = (layout[index][1] - 16) * widthScale / 100 * heightScale / 100 + originY;
                int rectWidth = (layout[index][2] + 32) * widthScale / 100 * heightScale / 100;
                int rectHeight = (layout[index][3] + 32) * widthScale / 100 * heightScale / 100;
                hitRects[index] = new Rect(left, top, left + rectWidth, top + rectHeight);
            }

            // Converting to layout units and back truncates the same way as the arm rects, keeping
            // the stick centre on their grid; at scales 150 and 100, center.x 100 becomes 66
            // layout units and then 99 pixels.
            centerX = center.x * 100 * 100 / widthScale / heightScale * widthScale / 100 * heightScale / 100 + originX;
            centerY = center.y * 100 * 100 / widthScale / heightScale * widthScale / 100 * heightScale / 100 + originY;
            // The relaid-out stick uses an outer radius of 56 scaled units rather than the
            // constructor's 48; with both scales 100 that is 3136 squared.
            outerRadiusSq = widthScale * 56 / 100 * heightScale / 100;
            outerRadiusSq *= outerRadiusSq;
            innerRadiusSq = widthScale * 10 / 100 * heightScale / 100;
            innerRadiusSq *= innerRadiusSq;
            // Knob rest position, 21 layout units left of and above the centre.
            dpadX = center.x * 100 * 100 / widthScale / heightScale - 21;
            dpadY = center.y * 100 * 100 / widthScale / heightScale - 21;
        }
    }

    /**
     * Builds the pad at its default place: each layout row is left, top, width and height in
     * layout units for the four arms and then the button, shifted by layoutX and layoutY for
     * drawing and scaled by widthScale and heightScale percent plus originX and originY for hit
     * testing. Alpha starts at 128.
     */
    GamePadControls(BattleScreen renderer, View view, int originX, int originY, int layoutX, int layoutY, int widthScale, int heightScale)
    {
        context = renderer;
        buttonRects = new Rect[5];
        hitRects = new Rect[5];
        buttonImages = new Sprite2[5][2];
        buttonMasks = new int[5];
        buttonPressed = new boolean[5];
        dpadImages = new Sprite2[4];
        enabled = true;
        active = true;
        hidden = false;
        int[][] layout = new int[][]
                {
                {-5, 203, 18, 42},
                {28, 170, 42, 18},
                {84, 203, 18, 42},
                {27, 259, 42, 18},
                {376, 214, 72, 72}
        };
        scaleWidth = widthScale;
        scaleHeight = heightScale;
        // Each mask is a different single bit, so arms and button never collide in the OR built by
        // updateInput.
        buttonMasks[0] = 8192;
        buttonMasks[1] = 4096;
        buttonMasks[2] = 16384;
        buttonMasks[3] = 32768;
        buttonMasks[4] = 65536;

        // loadImage already returns null on failure, and draw skips elements whose images are
        // null.
        try
        {
            buttonImages[4][0] = loadImage("GamePad_A_off.png");
            buttonImages[4][1] = loadImage("GamePad_A_on.png");
            dpadImages[0] = loadImage("GamePad_DPad.png");
            dpadImages[1] = loadImage("GamePad_DPad_stick.png");
        }
        catch (Exception e)
        {
        }

        for (int index = 0; index <= 3; ++index)
        {
            buttonRects[index] = new Rect(layout[index][0] + layoutX, layout[index][1] + layoutY, layout[index][0] + layoutX + layout[index][2], layout[index][1] + layoutY + layout[index][3]);
        }

        buttonRects[4] = new Rect(layout[4][0] + layoutX, layout[4][1] + layoutY, layout[4][0] + layoutX + layout[4][2], layout[4][1] + layoutY + layout[4][3]);

        // At both scales 100 and origin 0, arm 0 at (-5, 203, 18, 42) gets a hit rect from (-21,
        // 187) to (29, 261).
        for (int index = 0; index <= 3; ++index)
        {
            int left = (layout[index][0] - 16) * widthScale / 100 * heightScale / 100 + originX;
            int top = (layout[index][1] - 16) * widthScale / 100 * heightScale / 100 + originY;
            int rectWidth = (layout[index][2] + 32) * widthScale / 100 * heightScale / 100;
            int rectHeight = (layout[index][3] + 32) * widthScale / 100 * heightScale / 100;
            hitRects[index] = new Rect(left, top, left + rectWidth, top + rectHeight);
        }

        // The button's hit rect is its drawn box scaled, with no margin.
        int buttonLeft = layout[4][0] * widthScale / 100 * heightScale / 100 + originX;
        int buttonTop = layout[4][1] * widthScale / 100 * heightScale / 100 + originY;
        int buttonWidth = layout[4][2] * widthScale / 100 * heightScale / 100;
        int buttonHeight = layout[4][3] * widthScale / 100 * heightScale / 100;
        hitRects[4] = new Rect(buttonLeft, buttonTop, buttonLeft + buttonWidth, buttonTop + buttonHeight);

        for (int index = 0; index < 5; ++index)
        {
            buttonPressed[index] = false;
        }

        alpha = 128;
        ratio = 0.4F;
        // (48, 224) is the middle of the arm layout: the left and right arms span x -5 to 102 and
        // the top and bottom arms y 170 to 277.
        centerX = widthScale * 48 / 100 * heightScale / 100 + originX;
        centerY = widthScale * 224 / 100 * heightScale / 100 + originY;
        outerRadiusSq = widthScale * 48 / 100 * heightScale / 100;
        outerRadiusSq *= outerRadiusSq;
        innerRadiusSq = widthScale * 10 / 100 * heightScale / 100;
        innerRadiusSq *= innerRadiusSq;
        // 16 + 32 and 192 + 32 are that same centre, 48 and 224, so the knob rests 21 units up and
        // left of it, shifted by the layout offset.
        dpadX = layoutX + 16 + 32 - 21;
        dpadY = layoutY + 192 + 32 - 21;
        // Turns on both arm and button handling; until then updateInput and draw would ignore
        // them.
        enableInput();
    }

    /**
     * Releases every loaded sprite and nulls all arrays; afterwards the input and drawing methods,
     * or a second dispose, fail on the null arrays.
     */
    void dispose()
    {
        buttonRects = null;
        hitRects = null;

        for (int index = 0; index < 5; ++index)
        {
            for (int state = 0; state < 2; ++state)
            {
                if (buttonImages[index][state] != null)
                {
                    buttonImages[index][state].release();
                }

                buttonImages[index][state] = null;
            }

            buttonPressed[index] = false;
        }

        buttonImages = null;
        buttonMasks = null;
        buttonPressed = null;

        for (int index = 0; index < 4; ++index)
        {
            if (dpadImages[index] != null)
            {
                dpadImages[index].release();
            }

            dpadImages[index] = null;
        }

        dpadImages = null;
        touchRect = null;
    }
}
