package syronor.magitec.deaddragon;
import android.graphics.Point;

import java.io.InputStream;
import java.util.Random;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

/**
 * Panel that draws the battle HUD, popup damage numbers, icon bars and the scrolling settings
 * page, and runs the step logic for object 0.
 */
class BattleScreen extends BasePanel implements Runnable
{
    /**
     * Draws a 16-px-high bar at y+16 that is exactly width wide, built from pieces of images2[33]:
     * a 38-px left cap, repeated 22-px tiles, a partial tile, a 26-px piece and a 4-px right cap.
     * It assumes width is at least 68, the total of the fixed pieces.
     */
    void drawHorizontalBar(Sprite canvas, int x, int y, int width)
    {
        drawScaledSprite(canvas, images2[33], 30, 84, 38, 16, 0, x, y + 16, 20);
        // The middle span is width minus the 68 px of fixed pieces. For width 120 the span is 52:
        // two full tiles (44 px) plus an 8-px partial tile, then the 26-px piece at x+90 and the
        // right cap at x+116.
        int segments = (width - 38 - 4 - 26) / 22;

        for (int s = 0; s < segments; s++)
            drawScaledSprite(canvas, images2[33], 68, 84, 22, 16, 0, x + 38 + s * 22, y + 16, 20);

        if ((width - 38 - 4 - 26) % 22 != 0)
            drawScaledSprite(canvas, images2[33], 68, 84, (width - 38 - 4 - 26) % 22, 16, 0, x + 38 + segments * 22, y + 16, 20);

        // Placed right after the last full or partial tile, so the pieces join with no gap.
        drawScaledSprite(canvas, images2[33], 90, 84, 26, 16, 0, x + 38 + segments * 22 + (width - 38 - 4 - 26) % 22, y + 16, 20);
        drawScaledSprite(canvas, images2[33], 116, 84, 4, 16, 0, x + width - 4, y + 16, 20);
    }

    /**
     * Like drawScaledFill, but every value is rounded instead of truncated, so the two can differ
     * by one pixel for the same input.
     */
    void strokeRect(Sprite canvas, int x, int y, int width, int height)
    {
        // scale is a percentage; each value is rounded to the nearest pixel
        x *= scale;
        y *= scale;
        width *= scale;
        height *= scale;
        // With scale 150, x=13 gives 1950, so 19 + 50/50 = 20. A negative value rounds away from
        // zero the same way: -1950 gives -20.
        x = x / 100 + x % 100 / 50;
        y = y / 100 + y % 100 / 50;
        width = width / 100 + width % 100 / 50;
        height = height / 100 + height % 100 / 50;

        // A negative size is turned into a positive one starting at the far corner, because
        // drawRect gets a top-left corner and a positive size.
        if (width < 0)
        {
            x += width;
            width = -width;
        }

        if (height < 0)
        {
            y += height;
            height = -height;
        }

        canvas.drawRect(x, y, width, height);
    }

    /**
     * Redraws only the layers whose bit is set in dirtyFlags: bit 1 is the map layer and bit 4 is
     * the party frames. Nothing here clears the bits.
     */
    void drawMenuHeader(int id)
    {
        if (state[2] == 0)
        {
        }

        if ((dirtyFlags & 1) != 0)
        {
            if (state[2] == 6)
            {
            }
            else
            {
                if (state[2] == 0 || state[2] == 2 && state[3] == 0 || state[2] == 4 && state[3] == 0 || state[2] == 5 && state[3] == 0)
                    drawTiles(graphics[bufferIndex]);
                else
                    drawTiles(graphics[bufferIndex]);

                // In states 2 to 5 with state[3] == 0, the panels and params are clipped to hit
                // area 0. They are drawn after the tiles so they sit on top, and before panel A.
                if (state[2] == 2 && state[3] == 0 || state[2] == 4 && state[3] == 0 || state[2] == 5 && state[3] == 0 || state[2] == 3 && state[3] == 0)
                {
                    clipToHitArea(graphics[bufferIndex], 0);
                    drawPanels(graphics[bufferIndex]);
                    drawParams(graphics[bufferIndex]);
                }

                drawPanelA(graphics[bufferIndex]);
                drawBackground(graphics[bufferIndex]);
                drawIcons(graphics[bufferIndex], 0);
            }
        }

        if ((dirtyFlags & 4) != 0)
        {
            // Party frames sit 24 px left of screenWidth - 213. Rows start at y=74 and are 68 px
            // apart (74, 142, 210). A frame is drawn only for a slot whose unitStats2[i][20] is
            // non-zero.
            int panelX = screenWidth - 47 - 166;

            if (state[2] == 0)
            {
                for (int i = 0; i < 3; i++)
                {
                    if (unitStats2[i][20] != 0)
                    {
                        drawPartyFrame(graphics[bufferIndex], 0, panelX - 24, 74 + i * 68, 0);
                        drawPartyEntry(graphics[bufferIndex], i, panelX - 24, 74 + i * 68, 0);
                    }
                }
            }
        }
    }

    void setCursorPos(int x, int y)
    {
        cursorPos[0] = x;
        cursorPos[1] = y;
    }

    /**
     * Loads "<resId>.png" into a slot only when the slot holds a different id. The id is stored
     * after the load, so a failed load leaves both the old image and the old id, and the next call
     * tries again. Any exception is swallowed.
     */
    void loadEffectImage(int slot, int resId, int scale)
    {
        try
        {
            if (effectIds[slot] != resId)
            {
                onMessage(resId + ".png");
                effectImages[slot] = loadImage(resId + ".png");
                effectIds[slot] = resId;
                loading = true;
            }

            if (false)
                ((InputStream) null).close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Draws nine 40-px settings rows starting at y=34, shifted up by the panel's scroll offset.
     * Only rows inside the panel's view are drawn.
     */
    void drawStatusPage(Sprite canvas)
    {
        clipToHitArea(canvas, activePanel);

        for (int i = 0; i < 9; i++)
        {
            int x = screenWidth - 390 - 44;
            int y = 34 + i * 40 - panels[activePanel].getScrollY();

            // Rows wholly above the view top are skipped. Row y only grows with i, so the first
            // row that starts at or below the view bottom ends the loop.
            if (y + 40 >= panels[activePanel].getViewTop())
            {
                if (y >= panels[activePanel].getViewTop() + panels[activePanel].getViewHeight())
                    break;

                // The offset shift is added only after the visibility test, so it does not change
                // which rows count as visible.
                x += offset[0];
                y += offset[1];
                drawBorder(canvas, 6, x, y, 390, 40);
                int textY = y + 20;

                switch (i)
                {
                    case 0:
                        drawString(canvas, strings[107], x + 24, textY, 6, 16777215, -1, 0);
                        panels[activePanel].getElement(0).draw(canvas);
                        panels[activePanel].getElement(1).draw(canvas);

                        // Two-choice rows draw the chosen option outlined in white (0xFFFFFF) and
                        // the other plain in gray (0xA0A0A0). A zero config byte selects the left
                        // element.
                        if (configBytes[1] == 0)
                        {
                            drawOutlinedText(canvas, strings[108], panels[activePanel].getElement(0).getOffsetX() + panels[activePanel].getElement(0).getWidth() / 2, textY, 3, 16777215, 0, 0);
                            drawString(canvas, strings[109], panels[activePanel].getElement(1).getOffsetX() + panels[activePanel].getElement(1).getWidth() / 2, textY, 3, 10526880, -1, 0);
                        }
                        else
                        {
                            drawString(canvas, strings[108], panels[activePanel].getElement(0).getOffsetX() + panels[activePanel].getElement(0).getWidth() / 2, textY, 3, 10526880, -1, 0);
                            drawOutlinedText(canvas, strings[109], panels[activePanel].getElement(1).getOffsetX() + panels[activePanel].getElement(1).getWidth() / 2, textY, 3, 16777215, 0, 0);
                        }

                        break;

                    case 1:
                        drawString(canvas, strings[110], x + 24, textY, 6, 16777215, -1, 0);
                        // Slider rows draw a 170x18 track and then the 22x34 knob at the element's
                        // own position, so the knob follows the element and not the row.
                        drawScaledSprite(canvas, images2[36], 0, 34, 170, 18, 1, x + 208, y + 12, 20);
                        HudElement volume = panels[activePanel].getElement(2);
                        drawScaledSprite(canvas, images2[36], 0, 0, 22, 34, 1, volume.getOffsetX(), volume.getOffsetY(), 20);
                        break;

                    case 2:
                        drawString(canvas, strings[111], x + 24, textY, 6, 16777215, -1, 0);
                        panels[activePanel].getElement(3).draw(canvas);
                        panels[activePanel].getElement(4).draw(canvas);

                        if (configBytes[3] == 0)
                        {
                            HudElement el = panels[activePanel].getElement(3);
                            drawOutlinedText(canvas, strings[108], el.getOffsetX() + el.getWidth() / 2, textY, 3, 16777215, 0, 0);
                            el = panels[activePanel].getElement(4);
                            drawString(canvas, strings[109], el.getOffsetX() + el.getWidth() / 2, textY, 3, 10526880, -1, 0);
                        }
                        else
                        {
                            HudElement el = panels[activePanel].getElement(3);
                            drawString(canvas, strings[108], el.getOffsetX() + el.getWidth() / 2, textY, 3, 10526880, -1, 0);
                            el = panels[activePanel].getElement(4);
                            drawOutlinedText(canvas, strings[109], el.getOffsetX() + el.getWidth() / 2, textY, 3, 16777215, 0, 0);
                        }

                        break;

                    case 3:
                        drawString(canvas, strings[112], x + 24, textY, 6, 16777215, -1, 0);
                        panels[activePanel].getElement(5).draw(canvas);
                        panels[activePanel].getElement(6).draw(canvas);

                        if (configBytes[4] == 0)
                        {
                            HudElement el = panels[activePanel].getElement(5);
                            drawOutlinedText(canvas, strings[113], el.getOffsetX() + el.getWidth() / 2, textY, 3, 16777215, 0, 0);
                            el = panels[activePanel].getElement(6);
                            drawString(canvas, strings[114], el.getOffsetX() + el.getWidth() / 2, textY, 3, 10526880, -1, 0);
                        }
                        else
                        {
                            HudElement el = panels[activePanel].getElement(5);
                            drawString(canvas, strings[113], el.getOffsetX() + el.getWidth() / 2, textY, 3, 10526880, -1, 0);
                            el = panels[activePanel].getElement(6);
                            drawOutlinedText(canvas, strings[114], el.getOffsetX() + el.getWidth() / 2, textY, 3, 16777215, 0, 0);
                        }

                        break;

                    case 4:
                        drawString(canvas, strings[115], x + 24, textY, 6, 16777215, -1, 0);
                        panels[activePanel].getElement(7).draw(canvas);
                        panels[activePanel].getElement(8).draw(canvas);

                        if (configBytes[16] == 0)
                        {
                            HudElement el = panels[activePanel].getElement(7);
                            drawOutlinedText(canvas, strings[116], el.getOffsetX() + el.getWidth() / 2, textY, 3, 16777215, 0, 0);
                            el = panels[activePanel].getElement(8);
                            drawString(canvas, strings[117], el.getOffsetX() + el.getWidth() / 2, textY, 3, 10526880, -1, 0);
                        }
                        else
                        {
                            HudElement el = panels[activePanel].getElement(7);
                            drawString(canvas, strings[116], el.getOffsetX() + el.getWidth() / 2, textY, 3, 10526880, -1, 0);
                            el = panels[activePanel].getElement(8);
                            drawOutlinedText(canvas, strings[117], el.getOffsetX() + el.getWidth() / 2, textY, 3, 16777215, 0, 0);
                        }

                        break;

                    case 5:
                        drawString(canvas, strings[118], x + 24, textY, 6, 16777215, -1, 0);
                        drawScaledSprite(canvas, images2[36], 0, 34, 170, 18, 1, x + 200, y + 12, 20);
                        HudElement volume2 = panels[activePanel].getElement(9);
                        drawScaledSprite(canvas, images2[36], 0, 0, 22, 34, 1, volume2.getOffsetX(), volume2.getOffsetY(), 20);
                        break;

                    case 6:
                        drawString(canvas, strings[119], x + 24, textY, 6, 16777215, -1, 0);
                        HudElement pageNum = panels[activePanel].getElement(10);
                        pageNum.draw(canvas);
                        // configBytes[5] is used as an offset from string 103 to pick the shown
                        // value.
                        String pageText = strings[configBytes[5] + 103];
                        drawOutlinedText(canvas, pageText, pageNum.getOffsetX() + pageNum.getWidth() / 2, pageNum.getOffsetY() + pageNum.getHeight() / 2, 3, 16777215, 0, 0);
                        break;

                    case 7:
                        drawString(canvas, strings[120], x + 24, textY, 6, 16777215, -1, 0);
                        drawScaledSprite(canvas, images2[36], 0, 34, 170, 18, 1, x + 200, y + 12, 20);
                        HudElement volume4 = panels[activePanel].getElement(11);
                        drawScaledSprite(canvas, images2[36], 0, 0, 22, 34, 1, volume4.getOffsetX(), volume4.getOffsetY(), 20);
                        break;

                    case 8:
                        HudElement back = panels[activePanel].getElement(12);
                        drawString(canvas, strings[121], x + 24, textY, 6, 16777215, -1, 0);
                        panels[activePanel].getElement(12).draw(canvas);

                        // Values 2, 0 and 1 map to strings 122, 123 and 124. Any other value draws
                        // the button with no label.
                        if (configBytes[20] == 2)
                        {
                            drawOutlinedText(canvas, strings[122], back.getOffsetX() + back.getWidth() / 2, back.getOffsetY() + back.getHeight() / 2, 3, 16777215, 0, 0);
                        }
                        else if (configBytes[20] == 0)
                        {
                            drawOutlinedText(canvas, strings[123], back.getOffsetX() + back.getWidth() / 2, back.getOffsetY() + back.getHeight() / 2, 3, 16777215, 0, 0);
                        }
                        else if (configBytes[20] == 1)
                        {
                            drawOutlinedText(canvas, strings[124], back.getOffsetX() + back.getWidth() / 2, back.getOffsetY() + back.getHeight() / 2, 3, 16777215, 0, 0);
                        }

                        break;
                }
            }
        }

        drawParams(canvas);
        // The scroll gauge sits at the rows' right edge (screenWidth - 44) and spans from y=34 to
        // the screen bottom.
        drawGauge(canvas, 0, screenWidth - 390 - 44 + 390, 34, screenHeight - 34, panels[activePanel].getContentHeight(), screenHeight - 34, panels[activePanel].getScrollY());
        // The top-right corner area is turned from layout units into screen pixels with the scale
        // and scaleY percentages plus offsetX/offsetY before it is tested against the cursor.
        boolean highlighted = isTouchedIn(offsetX + (screenWidth - 410 - 26 + 410 - 64) * scale * scaleY / 100 / 100, offsetY + scale * 17 * scaleY / 100 / 100, scale * 64 * scaleY / 100 / 100 * scaleY / 100, scale * 32 * scaleY / 100 / 100);

        // While the cursor is over that area, a fixed build string replaces the version text.
        // Otherwise "a" is appended to the version when isUnlicensed() returns true.
        if (highlighted)
            drawString(canvas, "2014/09/12/19:20", screenWidth - 410 - 26 + 410 - 16 + offset[0], 0 + 17 + offset[1], 10, 16777215, -1, 0);
        else
            drawString(canvas, "Ver." + dragon.getVersion() + (isUnlicensed() ? "a" : ""), screenWidth - 410 - 26 + 410 - 16 + offset[0], 0 + 17 + offset[1], 10, 16777215, -1, 0);
    }

    /**
     * cmdTable2[idx] holds [0] kind (0 means unused), [1] x, [2] y, [3] value and [4] frame
     * counter. Kinds 1 to 4 draw the value in digit row kind-1. Kinds 5 to 7 draw a fixed word
     * sprite.
     */
    void drawPopupNumber(Sprite canvas, int idx)
    {
        int x = cmdTable2[idx][1];
        int y = cmdTable2[idx][2];
        int value = cmdTable2[idx][3];

        if (cmdTable2[idx][0] > 0)
        {
            switch (cmdTable2[idx][0])
            {
                case 1:
                case 2:
                case 3:
                case 4:
                    int divisor = 0;

                    // Counts the digits minus one. For 305 the loop runs 305→30→3, which gives 2.
                    // A value of 0 gives 0, so one digit is drawn. The value is assumed
                    // non-negative, because a negative remainder would give a negative source x.
                    for (int v = value; v > 9; v /= 10)
                        divisor++;

                    // Moves x past the last digit. For 305, x grows by 36, so the units digit
                    // lands at x+22, the tens at x+8 and the hundreds at x-6.
                    x += divisor * 14 + 8;

                    // Digits are drawn right to left, each one bouncing in a frame later
                    for (int d = 0; d <= divisor; d++)
                    {
                        x -= 14;
                        int digit = value % 10;
                        value /= 10;
                        int row = cmdTable2[idx][4] - d;

                        // A digit with a negative row has not started yet. From row 4 on it holds
                        // the final height digitRows[1][4].
                        if (row >= 0)
                        {
                            int drawY = row >= 4 ? y - 10 - digitRows[1][4] : y - 10 - digitRows[1][row];
                            drawScaledSprite(canvas, images2[19], digit * 14, (cmdTable2[idx][0] - 1) * 16, 14, 16, 0, x, drawY, 20);
                        }
                    }

                    break;

                // Word sprites start 14 px (kind 7: 19 px) left of x and 13 px higher, with the
                // same bounce table as the digits.
                case 5:
                    x -= 14;
                    y = cmdTable2[idx][4] >= 4 ? y - 13 - digitRows[1][4] : y - 13 - digitRows[1][cmdTable2[idx][4]];
                    drawScaledSprite(canvas, images2[19], 98, 64, 40, 14, 0, x, y, 20);
                    break;

                case 6:
                    x -= 14;
                    y = cmdTable2[idx][4] >= 4 ? y - 13 - digitRows[1][4] : y - 13 - digitRows[1][cmdTable2[idx][4]];
                    drawScaledSprite(canvas, images2[19], 0, 64, 50, 14, 0, x, y, 20);
                    break;

                case 7:
                    x -= 19;
                    y = cmdTable2[idx][4] >= 4 ? y - 13 - digitRows[1][4] : y - 13 - digitRows[1][cmdTable2[idx][4]];
                    drawScaledSprite(canvas, images2[19], 50, 64, 48, 14, 0, x, y, 20);
                    break;
            }

            // The counter advances on every call, even for a kind with no drawing. After 16 calls
            // the entry is freed by setting kind to 0. The value in [3] is left as is.
            cmdTable2[idx][4]++;

            if (cmdTable2[idx][4] >= 16)
            {
                cmdTable2[idx][0] = 0;
                cmdTable2[idx][1] = 0;
                cmdTable2[idx][2] = 0;
                cmdTable2[idx][4] = 0;
            }
        }
    }

    /**
     * Draws a 16-px-high box, 104 px wide for tab 9, 94 for tab 11 and 84 otherwise. For 84 that
     * is three 22-px tiles, a 10-px partial tile and an 8-px cap at x+76.
     */
    void drawMenuPanel(Sprite canvas, int iconTab, int x, int y)
    {
        int boxWidth = 0;

        if (iconTab == 9)
            boxWidth = 104;
        else if (iconTab == 11)
            boxWidth = 94;
        else
            boxWidth = 84;

        int segments = (boxWidth - 8) / 22;

        int s;

        for (s = 0; s < segments; s++)
            drawScaledSprite(canvas, images2[33], 0, 83, 22, 16, 0, x + s * 22, y, 20);

        if ((boxWidth - 8) % 22 != 0)
            drawScaledSprite(canvas, images2[33], 0, 83, (boxWidth - 8) % 22, 16, 0, x + s * 22, y, 20);

        drawScaledSprite(canvas, images2[33], 22, 83, 8, 16, 0, x + boxWidth - 8, y, 20);

        // Each tab has four iconRects entries (x, y, w, h), so tabs up to 16 need 68 entries.
        // Larger tabs get no icon.
        if (16 >= iconTab)
        {
            // In a non-zero layout mode, tabs 4, 10 and 12 get a 2-px inset instead of 20.
            x += hasNameSet() != 0 && (iconTab == 4 || iconTab == 10 || iconTab == 12) ? 2 : 20;
            drawScaledSprite(canvas, images2[33], iconRects[iconTab * 4], iconRects[iconTab * 4 + 1], iconRects[iconTab * 4 + 2], iconRects[iconTab * 4 + 3], 0, x, y + iconRects[iconTab * 4 + 3] / 2 - 2, 20);
        }
    }

    /**
     * Truncates after scaling, so 13 at scale 150 gives 19, where drawScaledRect gives 20.
     */
    void drawScaledFill(Sprite canvas, int x, int y, int width, int height)
    {
        x = scale * x / 100;
        y = scale * y / 100;
        width = scale * width / 100;
        height = scale * height / 100;

        if (width < 0)
        {
            x += width;
            width = -width;
        }

        if (height < 0)
        {
            y += height;
            height = -height;
        }

        canvas.fillRect(x, y, width, height);
    }

    /**
     * Tries a one-step move of object 0 and returns true if it moved. It needs a positive
     * sumEquipBonus(192). The code treats collision as the result of the most recent
     * checkTileCollision call.
     */
    boolean tryMove()
    {
        if (sumEquipBonus(192) <= 0)
            return false;

        // Second-step offsets, indexed by the facing in objects[0][9]
        byte[][] directions = new byte[][]
        {
            {
                0, 0
            },
            {
                0, 32
            },
            {
                -16, 16
            },
            {
                16, 16
            }
        };

        if (bossFlag2)
        {
            // The first probe is 16 px straight ahead. The second uses the facing offset from
            // directions. The loop goes on to the second probe only while the probe passes with
            // collision 1.
            for (int i = 0; i < 2 && checkTileCollision(objects[0][2], objects[0][3], i == 0 ? 0 : directions[objects[0][9]][0], i == 0 ? 16 : directions[objects[0][9]][1], 16, 16, (byte) objects[0][9], false); i++)
            {
                // A collision of 4 or more ends the mode: object 1 is placed 16 px below object 0
                // with the same facing, the flag is cleared and the overlay is removed.
                if (collision >= 4)
                {
                    objects[1][2] = (short)(objects[0][2] + 0);
                    objects[1][3] = (short)(objects[0][3] + 16);
                    objects[1][9] = objects[0][9];

                    // Facing 0/1 moves along [6] down/up and facing 2/3 along [5]. The step is 8
                    // px on the first probe and 16 px on the second.
                    if (objects[0][9] == 0)
                        objects[0][6] -= (short)(i * 8 + 8);
                    else if (objects[0][9] == 1)
                        objects[0][6] += (short)(i * 8 + 8);
                    else if (objects[0][9] == 2)
                        objects[0][5] -= (short)(i * 8 + 8);
                    else if (objects[0][9] == 3)
                        objects[0][5] += (short)(i * 8 + 8);

                    objects[0][27] = 2;
                    bumpTimer = 2;
                    turnTimer += 1;
                    bossFlag2 = false;
                    setTextLine(1, (String) null);
                    setTextLine(0, (String) null);
                    setParam(0, 0, 0);
                    clearOverlay(20);
                    return true;
                }

                if (collision != 1)
                    break;
            }
        }
        else if (objects[0][2] % 16 == 0 && objects[0][3] % 16 == 0)
        {
            // Entering the mode needs object 0 on the 16-px grid and a probe that reports
            // collision 0.
            for (int i = 0; i < 2; i++)
            {
                if (checkTileCollision(objects[0][2], objects[0][3], i == 0 ? 0 : directions[objects[0][9]][0], i == 0 ? 16 : directions[objects[0][9]][1], 16, 16, (byte) objects[0][9], false) && collision == 0)
                {
                    if (objects[0][9] == 0)
                        objects[0][6] -= (short)(i * 8 + 8);
                    else if (objects[0][9] == 1)
                        objects[0][6] += (short)(i * 8 + 8);
                    else if (objects[0][9] == 2)
                        objects[0][5] -= (short)(i * 8 + 8);
                    else if (objects[0][9] == 3)
                        objects[0][5] += (short)(i * 8 + 8);

                    objects[0][27] = 2;
                    bumpTimer = 2;
                    turnTimer += 1;
                    bossFlag2 = true;
                    setTextLine(1, (String) null);
                    setTextLine(0, (String) null);
                    loadResource(0, 2, 25);
                    return true;
                }

                // Re-runs the straight probe. The facing probe is tried only if that probe passes
                // with collision 1.
                if (!checkTileCollision(objects[0][2], objects[0][3], 0, 16, 16, 16, (byte) objects[0][9], false) || collision != 1)
                    break;
            }
        }

        return false;
    }

    // White (0xFFFFFF) for an available entry, gray (0x808080) otherwise
    int getTextColor(int id)
    {
        int color = 0;

        // Ids 0 to 18, 22, 24 to 25, 28 to 29 and 37 to 41 are always white.
        if ((id < 0 || id > 18) && id != 22 && (id < 24 || id > 25) && (id < 28 || id > 29) && (id < 37 || id > 41))
        {
            // Of ids 32 to 36, only 36 can be gray. It is white only when flag 191 is clear and
            // stats[1] is at least 56.
            if (id >= 28 && id <= 29 || id >= 32 && id <= 36)
                color = !hasFlag(191) && stats[1] >= 56 || id != 36 ? 16777215 : 8421504;
            else if (id == 43)
            {
                // Id 43 is white only when stats[1] is 0, flag 201 is clear and at least one of
                // flags 3 to 20 is set. Id 193 needs stats[1] == 0 and neither blocked nor
                // bossFlag2. Id 195 is always white and any other id is gray.
                if (stats[1] != 0)
                    color = 8421504;
                else if (!hasFlag(201))
                {
                    int unlocked = 0;

                    for (int i = 0; i < 18; i++)
                    {
                        if (hasFlag(i + 3))
                            ++unlocked;
                    }

                    color = unlocked == 0 ? 8421504 : 16777215;
                }
                else
                    color = 8421504;
            }
            else
                color = id == 193 && stats[1] == 0 && !blocked && !bossFlag2 ? 16777215 : (id == 195 ? 16777215 : 8421504);
        }
        else
            color = 16777215;

        return color;
    }

    int offsetX;
    int offsetY;
    int scale;
    int scaleY;
    int screenWidth;
    int screenHeight;
    syronor_Dragon dragon;
    boolean paused3;
    boolean dirty3;
    SpriteLayer[] panels;
    int activePanel;
    boolean needsRedraw;
    int frameCount3;
    int frame;
    int level;
    boolean dragging;
    boolean selected;
    boolean flagO;
    int retryCount;
    GamePad battleMenu;
    Point cursorPoint = new Point();
    Point touchPoint = new Point();
    Point cursor = new Point();
    /**
     * All twelve low bits are set, so every layer is drawn on the first frame.
     */
    short dirtyFlags = 4095;
    Random random = new Random();
    String[] messages = new String[2];
    int[] slotCounts = new int[2];
    /**
     * Added to drawn positions in drawStatusPage as an x/y shift.
     */
    short[] offset = new short[2];
    /**
     * The Sprite used for the HUD is graphics[bufferIndex].
     */
    Sprite[] graphics = new Sprite[20];
    byte bufferIndex = 0;
    Sprite2[] images2;
    byte[] state;
    byte[] configBytes;
    boolean loading;
    boolean dirty2;
    short[] stats;
    byte collision;
    short[][] objects;
    int[][] unitStats2;
    boolean blocked;
    byte bumpTimer;
    Sprite2[] effectImages;
    int[] effectIds;
    int[][] cmdTable2;
    int turnTimer;
    byte[][] digitRows;
    int[] cursorPos;
    String[] strings;
    int[] iconRects;
    boolean bossFlag2;
    Thread thread;
}
