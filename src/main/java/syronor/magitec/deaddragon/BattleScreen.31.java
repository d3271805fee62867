package syronor.magitec.deaddragon;
import android.graphics.Point;
import java.util.Random;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

/**
 * Screen panel that draws the current screen into the selected back buffer. state[1] picks field,
 * menu or sub-state drawing. state[2] and state[3] pick the menu page and step.
 */
class BattleScreen extends BasePanel implements Runnable
{

    int scale;
    int scrollX;
    int screenWidth;
    int screenHeight;
    boolean finished;
    boolean paused;
    Page[] panels;
    int activePanel;
    boolean needsRedraw;
    int frame;
    int tick;
    boolean dragging;
    boolean selected;
    boolean visible;
    int subPhase;
    int retryCount;
    Point cursor = new Point();
    Point touchPoint = new Point();
    int frameCount = 0;
    /**
     * 4095 is 0xfff, so all twelve low bits start set. drawScreen treats "all twelve set" as a
     * full repaint. Bits 1, 2, 4, 8, 0x10 and 0x20 each gate one region of the current screen. A
     * clear bit skips that region and leaves the old pixels in place.
     */
    short dirtyFlags = 4095;
    short lastKey = -1;
    Random random = new Random();
    short lastTarget = -1;
    int[] layerOffsetY = new int[2];
    boolean[] slotFlags = new boolean[2];
    int[] slotCounts = new int[2];
    short[] offset = new short[2];
    Sprite2[] images = new Sprite2[20];
    Sprite[] graphics = new Sprite[20];
    byte bufferIndex = 0;
    short[][] unitStats;
    Sprite2[] images2;
    Sprite2[] sprites;
    Sprite2[] effects;
    byte[] state;
    byte[] configBytes;
    short[][] cursors;
    StringBuffer[] textBuffers;
    byte[] codes;
    StringBuffer[] lines;
    byte[] lineStates;
    byte chargeLevel;
    byte historySlot;
    byte phase;
    short[] stats;
    byte partySize;
    short[][] mapHeaders;
    int[][] unitStats2;
    int[] statBonuses;
    int[] baseStats;
    byte[] equipment;
    short[][] baseStats2;
    short[][] itemTable2;
    short[] indexMap;
    byte[] actionCodes;
    String[][] itemNames;
    String[][] helpTexts;
    byte[] helpCounts;
    byte[][] itemSlots;
    byte[][] itemOffsets;
    int gold2;
    short textLength;
    boolean textDone;
    short[][] mapPoints;
    int[] colorTable;
    String[] exTexts2;
    String[] categoryNames;
    String[] strings;
    String[] labels;
    boolean loaded;
    String[] equipNames;
    String[] hintTexts;
    byte[] hintIndices;
    Thread thread;

    /**
     * Draws one frame into graphics[bufferIndex], or into graphics[2], [6], [8] or [19] for some
     * windows. Only the regions whose dirtyFlags bits are set are repainted.
     */
    void drawScreen(Sprite sprite)
    {
        // Any Exception thrown while drawing, including an array index or substring range error,
        // ends the whole frame at that point. Everything queued after the failing call is skipped
        // for this frame, and nothing is reported.
        try
        {
            // key1 starts at 0 and is overwritten by the member or category assignments below.
            // getSkillValue later receives whichever assignment ran last in this frame.
            short key1 = 0;
            // Every branch of the nested switches leaves through "break label0" or a plain break.
            // Without that, a case of state[2] would fall through into the next case's switch. A
            // plain break inside an inner switch only leaves that inner switch and continues with
            // the code after it.
            label0:
            switch(state[1])
            {
                default:
                    break;

                case 0:
                    drawTileLayers();
                    drawObjects(graphics[bufferIndex]);
                    if(phase > 0)
                    {
                        if((dirtyFlags & 8) != 0 && historySlot >= 1 && historySlot <= 4)
                            drawStatusPanel(graphics[bufferIndex], cursors[8][0]);
                        switch(phase)
                        {
                            case 2:
                            case 3:
                                if(chargeLevel <= 0)
                                {
                                    // The message window is drawn only when bit 1 is set and
                                    // entries 1 and 6 of unitStats[0] are equal. The same pairwise
                                    // test on rows 3, 4 and 5 gates other windows below.
                                    if((dirtyFlags & 1) != 0 && unitStats[0][1] == unitStats[0][6])
                                    {
                                        drawScaledSprite(graphics[19], images[bufferIndex], scrollX + offset[0], offset[1] + 212, 480, 108, 0, 0, 0, 20);
                                        drawBorder(graphics[19], 7, 0, 24, 480, 84);
                                        drawScaledSprite(graphics[2], images[19], 0, 24, 480, 84, 0, 0, 24, 20);
                                        drawScaledSprite(graphics[2], images[19], 0, 24, 480, 84, 0, 0, 24, 20);
                                        // Code 127 means no name tag, so the 170x28 tag frame is
                                        // drawn only for other codes.
                                        if(codes[0] != 127)
                                            drawBorder(graphics[2], 8, 0, 0, 170, 28);
                                        drawBorder(graphics[2], 7, 0, 24, 480, 84);
                                        if(codes[0] == 127)
                                        {
                                            // Any missing low bit means this frame is not a full
                                            // repaint, so the text is marked finished. The
                                            // textDone path below then redraws the window.
                                            if((dirtyFlags & 0xfff) != 4095)
                                                textDone = true;
                                            // textLength 0 draws the whole buffer, but only until
                                            // textDone is set. A non-zero length draws just the
                                            // first textLength characters. textLength must not
                                            // exceed the buffer length, or substring throws and
                                            // the outer catch drops the rest of the frame.
                                            if(textLength == 0)
                                            {
                                                if(!textDone)
                                                    drawStyledText(graphics[2], 0, textBuffers[0].toString(), -unitStats[0][7] + (hasNameSet() == 0 ? 102 : 28), -unitStats[0][8] + 46, 0xffffff, 1);
                                            } else
                                            {
                                                drawStyledText(graphics[2], 0, textBuffers[0].toString().substring(0, textLength), -unitStats[0][7] + (hasNameSet() == 0 ? 102 : 28), -unitStats[0][8] + 46, 0xffffff, 1);
                                            }
                                        } else
                                        {
                                            // A name is drawn only for codes below 104. Codes 104
                                            // to 126 get the tag frame but no name.
                                            if(codes[0] < 104)
                                            {
                                                // lastTarget is reset whenever a name tag is drawn.
                                                lastTarget = -1;
                                                // Only codes 0 to 17 have an entry in colorTable.
                                                // Every other code uses the fixed colour 0xfff888.
                                                if(codes[0] < 0 || codes[0] >= 18)
                                                    drawOutlinedText(graphics[2], itemNames[14][codes[0]], 85, 12, 3, 0xfff888, 0, 0);
                                                else
                                                    drawOutlinedText(graphics[2], itemNames[14][codes[0]], 85, 12, 3, colorTable[codes[0]], 0, 0);
                                            }
                                            if((dirtyFlags & 0xfff) != 4095)
                                                textDone = true;
                                            if(textLength == 0)
                                            {
                                                if(!textDone)
                                                    drawStyledText(graphics[2], 0, textBuffers[0].toString(), -unitStats[0][7] + (hasNameSet() == 0 ? 102 : 28), -unitStats[0][8] + 46, 0xffffff, 1);
                                            } else
                                            {
                                                drawStyledText(graphics[2], 0, textBuffers[0].toString().substring(0, textLength), -unitStats[0][7] + (hasNameSet() == 0 ? 102 : 28), -unitStats[0][8] + 46, 0xffffff, 1);
                                            }
                                        }
                                        lastTarget = -1;
                                    }
                                    // The window is redrawn once every configBytes[4] + 1 frames.
                                    // A value of 0 redraws every frame, and 2 redraws every third
                                    // frame. The +1 keeps the divisor at least 1 for any
                                    // non-negative setting. A setting of -1 would make it zero.
                                    if(textDone && frameCount % (configBytes[4] + 1) == 0)
                                    {
                                        drawScaledSprite(graphics[19], images[bufferIndex], scrollX + offset[0], offset[1] + 212, 480, 108, 0, 0, 0, 20);
                                        drawBorder(graphics[19], 7, 0, 24, 480, 84);
                                        drawScaledSprite(graphics[2], images[19], 0, 24, 480, 84, 0, 0, 24, 20);
                                        drawScaledSprite(graphics[2], images[19], 0, 24, 480, 84, 0, 0, 24, 20);
                                        drawBorder(graphics[2], 7, 0, 24, 480, 84);
                                        if(codes[0] == 127)
                                            drawWrappedText(graphics[2], 0, wrapText(0, textBuffers[0].toString(), -unitStats[0][7] + (hasNameSet() == 0 ? 102 : 28), -unitStats[0][8] + 46, 0xffffff, 1), -unitStats[0][7] + (hasNameSet() == 0 ? 102 : 28), -unitStats[0][8] + 46, 0xffffff, 1);
                                        else
                                            drawWrappedText(graphics[2], 0, wrapText(0, textBuffers[0].toString(), -unitStats[0][7] + (hasNameSet() == 0 ? 102 : 28), -unitStats[0][8] + 46, 0xffffff, 1), -unitStats[0][7] + (hasNameSet() == 0 ? 102 : 28), -unitStats[0][8] + 46, 0xffffff, 1);
                                    }
                                } else
                                {
                                    if((dirtyFlags & 1) != 0 && unitStats[0][1] == unitStats[0][6])
                                    {
                                        // Sprite 16 is loaded on first use, so this branch can be
                                        // reached before it was ever loaded.
                                        if(images2[16] == null)
                                            loadResource(7, 0, 16);
                                        if(lineStates[chargeLevel] != 127)
                                            drawBorder(graphics[2], 8, 0, 0, 170, 28);
                                        drawBorder(graphics[2], 7, 0, 24, unitStats[0][9], unitStats[0][10] - 24);
                                        drawStyledText(graphics[2], 0, lines[chargeLevel].toString(), -unitStats[0][7] + (hasNameSet() == 0 ? 102 : 28), -unitStats[0][8] + 46, 0xffffff, 0);
                                        // The gauge appears only when cursors[0][2] is above 1.
                                        // Its position is cursors[0][2] - chargeLevel. For
                                        // example, 5 and a chargeLevel of 2 give 3.
                                        if(cursors[0][2] > 1)
                                            drawGauge(graphics[2], 0, unitStats[0][9] - 8, 24, unitStats[0][10] - 24, cursors[0][2], 1, (cursors[0][2] - chargeLevel));
                                        if(lineStates[chargeLevel] != 127 && lineStates[chargeLevel] < 104)
                                        {
                                            lastTarget = -1;
                                            // Same colour rule as the code path above, with
                                            // lineStates[chargeLevel] as the index: 18 and above
                                            // use 0xfff888.
                                            if(lineStates[chargeLevel] >= 18)
                                                drawOutlinedText(graphics[2], itemNames[14][lineStates[chargeLevel]], 85, 12, 3, 0xfff888, 0, 0);
                                            else
                                                drawOutlinedText(graphics[2], itemNames[14][lineStates[chargeLevel]], 85, 12, 3, colorTable[lineStates[chargeLevel]], 0, 0);
                                        }
                                        lastTarget = -1;
                                    }
                                }
                                break;
                            case 4:
                            case 6:
                            case 7:
                                if((dirtyFlags & 1) != 0 && unitStats[0][1] == unitStats[0][6])
                                {
                                    if(hasFlag(196))
                                    {
                                        drawScaledSprite(graphics[19], images[bufferIndex], scrollX + offset[0], offset[1] + 212, 480, 108, 0, 0, 0, 20);
                                        drawBorder(graphics[19], 7, 0, 24, 480, 84);
                                        drawScaledSprite(graphics[2], images[19], 0, 24, 480, 84, 0, 0, 24, 20);
                                        drawScaledSprite(graphics[2], images[19], 0, 24, 480, 84, 0, 0, 24, 20);
                                        drawBorder(graphics[2], 7, 0, 24, 480, 84);
                                    }
                                    if(hasFlag(196))
                                    {
                                        // labels[0] must be filled before expandMessage(0) reads
                                        // it, so these two lines cannot be swapped.
                                        labels[0] = gold2 + "";
                                        drawString(graphics[2], expandMessage(0), 438, 46, 10, 0xffffff, 0, 0);
                                    }
                                }
                                break;

                            case 8:
                                drawScene(sprite);
                                break;

                            case 15:
                                // The white fill and the background image are drawn only on a full
                                // repaint. The clip is reset to the full screen first, so the
                                // image is not cut by a clip left over from an earlier window.
                                if((dirtyFlags & 0xfff) == 4095)
                                {
                                    drawSprite(graphics[bufferIndex], 0xffffff);
                                    graphics[bufferIndex].setClip(0, 0, screenWidth, screenHeight);
                                    drawScaledImage(graphics[bufferIndex], images2[15], scrollX - 44, 0, 20);
                                }
                                break;
                        }
                    }
                    break;

                case 1:
                    // A full repaint clears the whole back buffer before any menu is drawn on it.
                    if((dirtyFlags & 0xfff) == 4095)
                        drawTiles(graphics[bufferIndex]);
                    switch(state[2])
                    {
                        default:
                            break label0;

                        case 0:
                            if((dirtyFlags & 1) != 0)
                            {
                                drawMenuHeader(-1);
                                drawString(graphics[bufferIndex], strings[1], screenWidth / 2, 13, 3, 0xffffff, 0, 0);
                            }
                            break label0;

                        case 1:
                            switch(state[3])
                            {
                                default:
                                    break label0;

                                case 1:
                                case 10:
                                case 12:
                                    if((dirtyFlags & 2) != 0)
                                    {
                                        drawMenuPanel(graphics[bufferIndex], 1, 0, 24);
                                        drawBackground(graphics[bufferIndex]);
                                        drawString(graphics[bufferIndex], strings[2], screenWidth / 2, 13, 3, 0xffffff, 0, 0);
                                        drawLabel(graphics[bufferIndex], cursors[1][0], 40, 48);
                                        drawHorizontalBar(graphics[bufferIndex], -38, 36, 144);
                                        // source rectangles (x, y, w, h): five tab icons, then five tab captions
                                        int tabRects[] = {
                                                0, 0, 20, 20, 20, 0, 20, 20, 40, 0, 
                                                20, 20, 60, 0, 20, 20, 0, 20, 20, 20, 
                                                0, 24, 82, 12, 82, 24, 34, 12, 0, 38, 
                                                70, 14, 70, 38, 76, 14, 114, 22, 36, 16
                                                };
                                        // When hasNameSet() is non-zero, captions 1, 2 and 4 come
                                        // from other sheet areas. Captions 1 and 2 are words 24 to
                                        // 31, and caption 4 is words 36 to 39. Icons and captions
                                        // 0 and 3 stay as listed.
                                        if(hasNameSet() != 0)
                                        {
                                            tabRects[24] = 82;
                                            tabRects[25] = 22;
                                            tabRects[26] = 56;
                                            tabRects[27] = 14;
                                            tabRects[28] = 0;
                                            tabRects[29] = 38;
                                            tabRects[30] = 44;
                                            tabRects[31] = 14;
                                            tabRects[36] = 0;
                                            tabRects[37] = 66;
                                            tabRects[38] = 94;
                                            tabRects[39] = 14;
                                        }
                                        drawBorder(graphics[bufferIndex], 4, screenWidth - 34 - 400, 104, 400, 148);
                                        int tabX = 0;
                                        // The selected tab is skipped here and drawn wider after
                                        // the loop. It still advances tabX by 106, while every
                                        // other tab advances it by 70. Each tab is also pulled 2
                                        // pixels left per index so neighbours overlap. For
                                        // example, with tab 0 selected, tab 2 starts at
                                        // screenWidth - 434 + 13 + 176 - 4.
                                        for(int i = 0; i < 5; i++)
                                        {
                                            panels[1].getElement(i);
                                            if(cursors[1][0] == i)
                                            {
                                                tabX += cursors[1][0] == i ? 106 : 70;
                                            } else
                                            {
                                                drawBorder(graphics[bufferIndex], 5, (screenWidth - 34 - 400 + 13 + tabX) - i * 2, 252, 70, 32);
                                                drawScaledSprite(graphics[bufferIndex], images2[35], tabRects[i * 4], tabRects[i * 4 + 1], 20, 20, 0, ((screenWidth - 34 - 400 + 13 + tabX) - i * 2) + 35 - 10, 258, 20);
                                                tabX += cursors[1][0] == i ? 108 : 70;
                                            }
                                        }

                                        // The selected tab sits at screenWidth - 434 + 12 + 68 *
                                        // selection and is 108 wide. Its caption is centred at x +
                                        // 54 and y 275. For example, selection 1 uses caption rect
                                        // (82, 24, 34, 12), drawn at x + 37 and y 269.
                                        drawBorder(graphics[bufferIndex], 6, (screenWidth - 34 - 400 + 12 + cursors[1][0] * 70) - cursors[1][0] * 2, 252, 108, 46);
                                        drawScaledSprite(graphics[bufferIndex], images2[32], tabRects[cursors[1][0] * 4 + 20], tabRects[cursors[1][0] * 4 + 1 + 20], tabRects[cursors[1][0] * 4 + 2 + 20], tabRects[cursors[1][0] * 4 + 3 + 20], 0, ((screenWidth - 34 - 400 + 12 + cursors[1][0] * 70) - cursors[1][0] * 2 + 54) - tabRects[cursors[1][0] * 4 + 2 + 20] / 2, 275 - tabRects[cursors[1][0] * 4 + 3 + 20] / 2, 20);
                                    }
                                    // This plain break only leaves the state[3] switch. Drawing
                                    // then goes on at the dirty-flag blocks below, as it does for
                                    // states 2, 7, 8, 11 and 13 to 19. State 5 and unlisted states
                                    // leave through label0 and never reach them.
                                    break;

                                case 2:
                                case 7:
                                case 8:
                                case 11:
                                case 13:
                                case 14:
                                case 15:
                                case 16:
                                case 17:
                                case 18:
                                case 19:
                                    break;

                                case 5:
                                    drawSprite(graphics[bufferIndex], 0);
                                    drawScaledFill(graphics[bufferIndex], 0, 0, screenWidth, screenHeight);
                                    drawScaledSprite(graphics[bufferIndex], images2[22], 0, panels[activePanel].getScrollY(), 480, 320, 0, scrollX, 0, 20);
                                    // Points are drawn only when flag i + 3 is set. Points 0 to 8
                                    // and points 9 to 17 use different colour pairs. mapPoints
                                    // holds map coordinates, so x is shifted by scrollX and y by
                                    // the panel's scroll offset.
                                    for(int i = 0; i < 18; i++)
                                        if(hasFlag(i + 3))
                                        {
                                            drawScaledFill(graphics[bufferIndex], scrollX + mapPoints[i][0] - 2, (mapPoints[i][1] - 2) - panels[activePanel].getScrollY(), 4, 4);
                                            if(i <= 8)
                                                drawSprite(graphics[bufferIndex], 0xffffff);
                                            else
                                                drawSprite(graphics[bufferIndex], 0xffff00);
                                            drawScaledFill(graphics[bufferIndex], (scrollX + mapPoints[i][0]) - 3, (mapPoints[i][1] - 3) - panels[activePanel].getScrollY(), 6, 6);
                                            if(i <= 8)
                                                drawSprite(graphics[bufferIndex], 0x808080);
                                            else
                                                drawSprite(graphics[bufferIndex], 0x808000);
                                        }

                                    // The scroll bar goes on the right edge (scrollX + 462) when
                                    // (mapHeaders[0][2] / 16) * 2 is below 240, and on the left
                                    // edge otherwise. For example, 1600 gives 200, so the bar goes
                                    // on the right.
                                    if((mapHeaders[0][2] / 16) * 2 < 240)
                                        drawGauge(graphics[bufferIndex], 1, scrollX + 480 - 18, 0, screenHeight, panels[activePanel].getContentHeight(), screenHeight, panels[activePanel].getScrollY());
                                    else
                                        drawGauge(graphics[bufferIndex], 1, scrollX, 0, screenHeight, panels[activePanel].getContentHeight(), screenHeight, panels[activePanel].getScrollY());
                                    break label0;
                            }
                            if((dirtyFlags & 2) != 0)
                                drawSlotFrame(graphics[bufferIndex], screenWidth - 234, 9);
                            // The hint line is skipped in the full-page states 2 and 16 to 19, and
                            // also whenever cursors[2][2] is above 0.
                            if((dirtyFlags & 4) != 0 && state[3] != 2 && state[3] != 16 && state[3] != 17 && state[3] != 18 && state[3] != 19 && cursors[2][2] <= 0)
                                drawString(graphics[bufferIndex], strings[3], screenWidth - 34 - 400 + 28, 152, 6, 0xffffff, -1, 0);
                            if((dirtyFlags & 8) != 0)
                            {
                                drawBorder(graphics[bufferIndex], 0, screenWidth - 34 - 320, 42, 320, 56);
                                if(state[3] != 14 && state[3] != 15)
                                {
                                    // A negative indexMap entry, or a negative first column in
                                    // itemTable2, means there is nothing to show, so no icon is
                                    // drawn.
                                    short itemIndex = indexMap[cursors[2][0]];
                                    if(itemIndex >= 0 && cursors[2][2] > 0 && itemTable2[itemIndex][0] >= 0)
                                        drawSpriteIcon(graphics[bufferIndex], 3, itemTable2[itemIndex][0], screenWidth - 34 - 320, 42);
                                }
                            }
                            if((dirtyFlags & 0x10) != 0 && state[3] != 13)
                            {
                                if(state[3] == 7)
                                {
                                    drawBorder(graphics[bufferIndex], 2, screenWidth / 2 - 136, 134, 272, 98);
                                    if(hasFlag(201))
                                        drawString(graphics[bufferIndex], strings[4], screenWidth / 2 - 136 + 136, 183, 3, 0xffffff, -1, 0);
                                    else
                                    if(stats[0] != 0)
                                        drawString(graphics[bufferIndex], strings[5], screenWidth / 2 - 136 + 136, 183, 3, 0xffffff, -1, 0);
                                    else
                                        drawString(graphics[bufferIndex], strings[6], screenWidth / 2 - 136 + 136, 183, 3, 0xffffff, -1, 0);
                                } else
                                if(state[3] == 8)
                                {
                                    drawBorder(graphics[8], 1, screenWidth / 2 - 136, 134, 272, 98);
                                    if(canRetreat())
                                        drawString(graphics[8], strings[7], unitStats[4][9] / 2, 20, 3, 0xffffff, -1, 0);
                                    else
                                        drawString(graphics[8], strings[5], screenWidth / 2 - 136 + 136, 183, 3, 0xffffff, -1, 0);
                                } else
                                if(state[3] == 10)
                                {
                                    short itemId = itemTable2[indexMap[cursors[2][0]]][0];
                                    drawBorder(graphics[bufferIndex], 2, screenWidth / 2 - 136, 134, 272, 98);
                                    // labels[0] must hold the item name before expandMessage(8)
                                    // builds the prompt.
                                    labels[0] = itemNames[0][itemId];
                                    drawString(graphics[bufferIndex], expandMessage(8), screenWidth / 2 - 136 + 136, 160, 3, 0xffffff, -1, 0);
                                } else
                                if(state[3] == 11)
                                {
                                    drawBorder(graphics[bufferIndex], 1, screenWidth / 2 - 136, 134, 272, 98);
                                    drawString(graphics[bufferIndex], strings[9], screenWidth / 2 - 136 + 136, 183, 3, 0xffffff, -1, 0);
                                } else
                                if(state[3] == 12)
                                {
                                    short itemId = itemTable2[indexMap[cursors[2][0]]][0];
                                    drawBorder(graphics[bufferIndex], 2, screenWidth / 2 - 136, 134, 272, 98);
                                    // Only items 32 to 35 have two-line texts, taken from
                                    // strings[10 + 2k] and strings[11 + 2k]. Any other id gets an
                                    // empty frame.
                                    switch(itemId)
                                    {
                                        case 32:
                                            drawString(graphics[bufferIndex], strings[10], screenWidth / 2 - 136 + 136, 169, 3, 0xffffff, -1, 0);
                                            drawString(graphics[bufferIndex], strings[11], screenWidth / 2 - 136 + 136, 197, 3, 0xffffff, -1, 0);
                                            break;

                                        case 33:
                                            drawString(graphics[bufferIndex], strings[12], screenWidth / 2 - 136 + 136, 169, 3, 0xffffff, -1, 0);
                                            drawString(graphics[bufferIndex], strings[13], screenWidth / 2 - 136 + 136, 197, 3, 0xffffff, -1, 0);
                                            break;

                                        case 34:
                                            drawString(graphics[bufferIndex], strings[14], screenWidth / 2 - 136 + 136, 169, 3, 0xffffff, -1, 0);
                                            drawString(graphics[bufferIndex], strings[15], screenWidth / 2 - 136 + 136, 197, 3, 0xffffff, -1, 0);
                                            break;

                                        case 35:
                                            drawString(graphics[bufferIndex], strings[16], screenWidth / 2 - 136 + 136, 169, 3, 0xffffff, -1, 0);
                                            drawString(graphics[bufferIndex], strings[17], screenWidth / 2 - 136 + 136, 197, 3, 0xffffff, -1, 0);
                                            break;
                                    }
                                } else
                                if((state[3] == 2 || state[3] == 16 || state[3] == 17 || state[3] == 18 || state[3] == 19) && unitStats[5][1] == unitStats[5][6])
                                {
                                    drawTiles(graphics[bufferIndex]);
                                    drawMenuPanel(graphics[bufferIndex], 1, 0, 24);
                                    drawLabel(graphics[bufferIndex], cursors[1][0], 40, 48);
                                    drawHorizontalBar(graphics[bufferIndex], -38, 36, 144);
                                    drawBackground(graphics[bufferIndex]);
                                    drawString(graphics[bufferIndex], strings[18], screenWidth / 2, 13, 3, 0xffffff, 0, 0);
                                    drawSlotFrame(graphics[bufferIndex], screenWidth - 234, 9);
                                    panels[3].getElement(partySize).draw(graphics[bufferIndex]);
                                    short itemId = itemTable2[indexMap[cursors[2][0]]][0];
                                    drawString(graphics[bufferIndex], itemNames[0][itemId], (screenWidth - 16 - 192 + 14), 276, 6, 0xffffff, -1, 0);
                                    short count = itemTable2[indexMap[cursors[2][0]]][1];
                                    drawString(graphics[bufferIndex], "" + count, (screenWidth - 16 - 192 + 166), 276, 6, 0xffffff, -1, 0);
                                    drawScaledSprite(graphics[bufferIndex], images2[23], 16, 50, 8, 8, 0, (screenWidth - 16 - 192 + 144), 272, 20);
                                    short selectedId = itemTable2[indexMap[cursors[2][0]]][0];
                                    short itemIndex = indexMap[cursors[2][0]];
                                    if(itemTable2[itemIndex][0] >= 0)
                                    {
                                        drawBorder(graphics[bufferIndex], 0, screenWidth - 34 - 320, 42, 320, 56);
                                        drawSpriteIcon(graphics[bufferIndex], 3, itemTable2[itemIndex][0], screenWidth - 34 - 320, 42);
                                    }
                                    // Party entries are laid out in two columns of three. For
                                    // example, entry 4 sits in column 1, row 1, at x = scrollX +
                                    // 262 and y = 170. Entries whose column 20 is zero are
                                    // skipped.
                                    for(int i = 0; i < 5; i++)
                                        if(unitStats2[i][20] != 0)
                                        {
                                            int y = (i % 3) * 68 + 101;
                                            drawPartyFrame(graphics[bufferIndex], 0, scrollX + 66 + (i / 3) * 220 - 24, y + 1, -2);
                                            drawPartyEntry(graphics[bufferIndex], i, scrollX + 66 + (i / 3) * 220 - 24, y + 1, -2);
                                        }

                                }
                            }
                            if((dirtyFlags & 0x20) != 0 && state[3] == 10)
                            {
                                panels[activePanel].getElement(0).draw(graphics[bufferIndex]);
                                panels[activePanel].getElement(1).draw(graphics[bufferIndex]);
                                short itemId = itemTable2[indexMap[cursors[2][0]]][0];
                                drawString(graphics[bufferIndex], strings[19], panels[activePanel].getElement(0).getOffsetX() + panels[activePanel].getElement(0).getWidth() / 2, 178 + panels[activePanel].getElement(0).getHeight() / 2, 3, 0xffffff, -1, 0);
                                drawString(graphics[bufferIndex], strings[20], panels[activePanel].getElement(1).getOffsetX() + panels[activePanel].getElement(1).getWidth() / 2, 178 + panels[activePanel].getElement(1).getHeight() / 2, 3, 0xffffff, -1, 0);
                            }
                            break label0;

                        case 2:
                            switch(state[3])
                            {
                                default:
                                    break label0;

                                case 0:
                                case 1:
                                    if((dirtyFlags & 2) != 0)
                                    {
                                        drawMenuHeader(cursors[8][0]);
                                        drawString(graphics[bufferIndex], strings[21], screenWidth / 2, 13, 3, 0xffffff, 0, 0);
                                    }
                                    break label0;

                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                    if((dirtyFlags & 2) != 0)
                                    {
                                        drawBackground(graphics[bufferIndex]);
                                        drawMenuPanel(graphics[bufferIndex], 3, 0, 24);
                                        // State 6 skips the member portrait and bars because its
                                        // own full-page view is drawn further down.
                                        if(state[3] != 6)
                                        {
                                            short member = cursors[8][0];
                                            drawString(graphics[bufferIndex], strings[24], screenWidth / 2, 13, 3, 0xffffff, 0, 0);
                                            if(effects[unitStats2[member][19]] != null)
                                                drawScaledImage(graphics[bufferIndex], effects[unitStats2[member][19]], 54, 42, 20);
                                            drawHpBar(graphics[bufferIndex], 55, 125, unitStats2[member][30], unitStats2[member][3]);
                                            drawScaledSprite(graphics[bufferIndex], images2[23], 48, 50, 18, 10, 0, 56, 120, 20);
                                            drawScaledSprite(graphics[bufferIndex], images2[23], 66, 50, 8, 13, 0, 100, 120, 20);
                                            drawSmallNumber(graphics[bufferIndex], 90, 120, unitStats2[member][30]);
                                            drawSmallNumber(graphics[bufferIndex], 122, 120, unitStats2[member][3]);
                                            key1 = member;
                                        }
                                        drawSlotFrame(graphics[bufferIndex], screenWidth - 234, 9);
                                    }
                                    if((dirtyFlags & 4) != 0 && state[3] != 6 && unitStats[3][1] == unitStats[3][6])
                                    {
                                        drawBorder(graphics[bufferIndex], 0, screenWidth - 44 - 216, 120, 216, 155);
                                        short member = cursors[8][0];
                                        if(cursors[2][2] <= 0)
                                        {
                                            if(hasNameSet() == 0)
                                                drawString(graphics[bufferIndex], strings[25], screenWidth - 44 - 216 + 44, 184, 6, 0xffffff, -1, 0);
                                            else
                                                drawString(graphics[bufferIndex], strings[25], screenWidth - 44 - 216 + 108, 184, 3, 0xffffff, -1, 0);
                                        }
                                        key1 = member;
                                    }
                                    if((dirtyFlags & 8) != 0 && unitStats[4][1] == unitStats[4][6])
                                    {
                                        drawBorder(graphics[bufferIndex], 0, screenWidth - 35 - 294, 42, 294, 52);
                                        if(state[3] != 6)
                                        {
                                            drawHeaderBar(graphics[bufferIndex], screenWidth - 44 - 216, 103);
                                            short category = cursors[2][1];
                                            // Categories below 5 have names in categoryNames. Any
                                            // higher value shows strings[26]. The last argument
                                            // switches to style 3 when hasNameSet() is non-zero.
                                            if(cursors[2][1] < 5)
                                                drawString(graphics[bufferIndex], categoryNames[category], screenWidth - 44 - 216 + 8, 113, 6, 0xffffff, -1, hasNameSet() == 0 ? 0 : 3);
                                            else
                                                drawString(graphics[bufferIndex], strings[26], screenWidth - 44 - 216 + 8, 113, 6, 0xffffff, -1, hasNameSet() == 0 ? 0 : 3);
                                            key1 = category;
                                        }
                                        // The skill box is drawn for states 2, 6, and 7 and above.
                                        // A negative skillSlots entry leaves the box empty.
                                        if(state[3] == 2 || state[3] >= 7 || state[3] == 6)
                                        {
                                            byte skill = actionCodes[cursors[2][0]];
                                            if(skill >= 0)
                                                drawSkillInfo(graphics[bufferIndex], 4, skill, cursors[8][0], cursors[2][1], screenWidth - 35 - 294, 42);
                                        }
                                    }
                                    if((dirtyFlags & 0x10) != 0 && state[3] != 3)
                                    {
                                        if(state[3] == 7)
                                        {
                                            drawBorder(graphics[bufferIndex], 2, screenWidth / 2 - 136, 134, 272, 98);
                                            // labels[0] must be set before expandMessage(8) is
                                            // called.
                                            labels[0] = itemNames[6][actionCodes[cursors[2][0]]];
                                            drawString(graphics[bufferIndex], expandMessage(8), screenWidth / 2 - 136 + 136, 150, 17, 0xffffff, -1, 0);
                                        } else
                                        if(state[3] == 6 && unitStats[5][1] == unitStats[5][6])
                                        {
                                            panels[activePanel].getElement(partySize).draw(graphics[bufferIndex]);
                                            drawMenuPanel(graphics[bufferIndex], 3, 0, 24);
                                            drawString(graphics[bufferIndex], strings[18], screenWidth / 2, 13, 3, 0xffffff, 0, 0);
                                            drawSlotFrame(graphics[bufferIndex], screenWidth - 234, 9);
                                            byte skill = actionCodes[cursors[2][0]];
                                            drawString(graphics[bufferIndex], itemNames[6][actionCodes[cursors[2][0]]], (screenWidth - 16 - 192 + 14), 276, 6, 0xffffff, -1, 0);
                                            drawScaledSprite(graphics[bufferIndex], images2[23], 0, 50, 6, 6, 0, (screenWidth - 16 - 192 + 144), 272, 20);
                                            drawString(graphics[bufferIndex], "" + calcStat(key1, actionCodes[cursors[2][0]]), (screenWidth - 16 - 192 + 166), 276, 6, 0xffffff, -1, 0);
                                            for(int i = 0; i < 5; i++)
                                                if(unitStats2[i][20] != 0)
                                                {
                                                    int y = (i % 3) * 68 + 101;
                                                    drawPartyFrame(graphics[bufferIndex], 0, scrollX + 66 + (i / 3) * 220 - 24, y + 1, -2);
                                                    drawPartyEntry(graphics[bufferIndex], i, scrollX + 66 + (i / 3) * 220 - 24, y + 1, -2);
                                                }

                                        }
                                    }
                                    if((dirtyFlags & 0x20) != 0 && state[3] == 7)
                                    {
                                        panels[activePanel].getElement(0).draw(graphics[bufferIndex]);
                                        panels[activePanel].getElement(1).draw(graphics[bufferIndex]);
                                        drawString(graphics[bufferIndex], strings[19], panels[activePanel].getElement(0).getOffsetX() + panels[activePanel].getElement(0).getWidth() / 2, panels[activePanel].getElement(0).getOffsetY() + panels[activePanel].getElement(0).getHeight() / 2, 3, 0xffffff, -1, 0);
                                        drawString(graphics[bufferIndex], strings[20], panels[activePanel].getElement(1).getOffsetX() + panels[activePanel].getElement(1).getWidth() / 2, panels[activePanel].getElement(1).getOffsetY() + panels[activePanel].getElement(1).getHeight() / 2, 3, 0xffffff, -1, 0);
                                    }
                                    break label0;
                            }

                        case 3:
                            switch(state[3])
                            {
                                default:
                                    break label0;

                                case 0:
                                    if((dirtyFlags & 2) != 0)
                                    {
                                        drawMenuHeader(cursors[8][0]);
                                        drawString(graphics[bufferIndex], strings[21], screenWidth / 2, 13, 3, 0xffffff, 0, 0);
                                    }
                                    break label0;

                                case 1:
                                // States 1 to 3 share the status page. State 2 adds the yes/no
                                // prompt.
                                case 2:
                                case 3:
                                    if((dirtyFlags & 2) != 0)
                                    {
                                        drawBorder(graphics[bufferIndex], 0, (screenWidth - 64) - 246, 42, 246, 106);
                                        drawBackground(graphics[bufferIndex]);
                                        drawMenuPanel(graphics[bufferIndex], 9, 0, 24);
                                        short member = cursors[8][0];
                                        drawString(graphics[bufferIndex], strings[22], screenWidth / 2, 13, 3, 0xffffff, 0, 0);
                                        if(effects[unitStats2[member][19]] != null)
                                            drawScaledImage(graphics[bufferIndex], effects[unitStats2[member][19]], 54, 42, 20);
                                        drawListBar(graphics[bufferIndex], 49, 128, 118);
                                        // statBonuses holds 13 ints per member. Words 0 to 5 are
                                        // the six stat bonuses and word 12 is the value drawn
                                        // here. For example, member 2 uses words 26 to 31 and 38.
                                        drawSmallNumber(graphics[bufferIndex], 105, 133, statBonuses[12 + member * 13]);
                                        drawScaledSprite(graphics[bufferIndex], images2[33], 74, 30, 20, 12, 0, 117, 132, 20);
                                        drawPanelA(graphics[bufferIndex]);
                                        int left = (screenWidth - 64) - 246;
                                        drawScaledSprite(graphics[bufferIndex], images2[33], 0, 54, 34, 14, 0, left + 12, 58, 20);
                                        drawNumber(graphics[bufferIndex], left + 76, 60, getSkillCost(member), 0);
                                        drawScaledSprite(graphics[bufferIndex], images2[33], 34, 54, 32, 14, 0, left + 130, 58, 20);
                                        drawNumber(graphics[bufferIndex], left + 192, 60, unitStats2[member][3], 0);
                                        // Stats are laid out in two columns of three rows. Label
                                        // cells for i = 0 to 2 come from sheet x 66, 98 and 130 at
                                        // y 54. Cells for i = 3 to 5 come from x 0, 32 and 64 at y
                                        // 68. Values above 999 are shown as 999.
                                        for(int i = 0; i < 6; i++)
                                        {
                                            int labelX = 0;
                                            if(i < 3)
                                                labelX = i * 32 + 66;
                                            else
                                                labelX = (i + 2) % 5 * 32;
                                            drawScaledSprite(graphics[bufferIndex], images2[33], labelX, (i + 2) / 5 * 14 + 54, 32, 14, 0, (left + 12) + (i / 3) * 118, 78 + (i % 3) * 20, 20);
                                            drawNumber(graphics[bufferIndex], (left + 106) + (i / 3) * 116, 78 + (i % 3) * 20 + 2, statBonuses[0 + i + member * 13], 2);
                                            drawScaledSprite(graphics[bufferIndex], images2[23], 6, 50, 8, 10, 0, (left + 88) + (i / 3) * 116, 78 + (i % 3) * 20 + 2, 20);
                                            if(unitStats2[member][i + 4] <= 999)
                                                drawNumber(graphics[bufferIndex], (left + 76) + (i / 3) * 116, 78 + (i % 3) * 20 + 2, unitStats2[member][i + 4], 0);
                                            else
                                                drawNumber(graphics[bufferIndex], (left + 76) + (i / 3) * 116, 78 + (i % 3) * 20 + 2, 999, 0);
                                        }

                                    }
                                    short choice = cursors[2][0];
                                    if((dirtyFlags & 2) != 0)
                                        ;
                                    if((dirtyFlags & 0x20) != 0 && state[3] == 2)
                                    {
                                        drawBorder(graphics[bufferIndex], 2, screenWidth / 2 - 136, 134, 272, 98);
                                        drawString(graphics[bufferIndex], strings[23], screenWidth / 2 - 136 + 136, 150, 17, 0xffffff, -1, 0);
                                        panels[activePanel].getElement(0).draw(graphics[bufferIndex]);
                                        panels[activePanel].getElement(1).draw(graphics[bufferIndex]);
                                        drawString(graphics[bufferIndex], strings[19], panels[activePanel].getElement(0).getOffsetX() + panels[activePanel].getElement(0).getWidth() / 2, panels[activePanel].getElement(0).getOffsetY() + panels[activePanel].getElement(0).getHeight() / 2, 3, 0xffffff, -1, 0);
                                        drawString(graphics[bufferIndex], strings[20], panels[activePanel].getElement(1).getOffsetX() + panels[activePanel].getElement(1).getWidth() / 2, panels[activePanel].getElement(1).getOffsetY() + panels[activePanel].getElement(1).getHeight() / 2, 3, 0xffffff, -1, 0);
                                    }
                                    break label0;
                            }

                        case 4:
                            switch(state[3])
                            {
                                default:
                                    break label0;

                                case 0:
                                    if((dirtyFlags & 2) != 0)
                                    {
                                        drawMenuHeader(cursors[8][0]);
                                        drawString(graphics[bufferIndex], strings[21], screenWidth / 2, 13, 3, 0xffffff, 0, 0);
                                    }
                                    break label0;

                                case 1:
                                case 2:
                                    if((dirtyFlags & 2) != 0)
                                    {
                                        drawPanelA(graphics[bufferIndex]);
                                        drawBackground(graphics[bufferIndex]);
                                        drawIcons(graphics[bufferIndex], 10);
                                        drawString(graphics[bufferIndex], strings[27], screenWidth / 2, 13, 3, 0xffffff, 0, 0);
                                        short member = cursors[8][0];
                                        if(state[3] == 1)
                                        {
                                            // The inline table gives a y offset for portrait types
                                            // 0 to 4. For example, type 3 gives 6 - 18 = -12. A
                                            // type outside 0 to 4 would throw and end the frame.
                                            drawScaledImage(graphics[bufferIndex], effects[unitStats2[member][19]], (screenWidth - 341) + 16, 6 + (new int[] {
                                                    6, 0, 12, -18, 12
                                            })[unitStats2[member][19]], 20);
                                        }
                                    }
                                    if((dirtyFlags & 4) != 0 && state[3] == 2)
                                        drawBorder(graphics[bufferIndex], 0, screenWidth - 216 - 22, 104, 216, 156);
                                    if((dirtyFlags & 8) != 0)
                                    {
                                        if(state[3] == 2)
                                            drawBorder(graphics[bufferIndex], 1, screenWidth - 320 - 22, 46, 320, 54);
                                        if(state[3] == 2)
                                        {
                                            short itemIndex = indexMap[cursors[2][0]];
                                            short member = cursors[8][0];
                                            short slot = cursors[1][0];
                                            // Panel 5 is read only for element 0 here. activePanel
                                            // is then set to 3, whatever it held before.
                                            activePanel = 5;
                                            panels[activePanel].getElement(0).draw(graphics[bufferIndex]);
                                            String slotName = "";
                                            // Slots 2 and 3 share the same caption, strings[30],
                                            // and the wider 116-pixel bar.
                                            if(slot == 0)
                                            {
                                                slotName = strings[28];
                                                drawListBar(graphics[bufferIndex], panels[activePanel].getElement(0).getOffsetX(), (panels[activePanel].getElement(0).getOffsetY() - 8), 84);
                                            } else
                                            if(slot == 1)
                                            {
                                                slotName = strings[29];
                                                drawListBar(graphics[bufferIndex], panels[activePanel].getElement(0).getOffsetX(), (panels[activePanel].getElement(0).getOffsetY() - 8), 84);
                                            } else
                                            if(slot == 2)
                                            {
                                                slotName = strings[30];
                                                drawListBar(graphics[bufferIndex], panels[activePanel].getElement(0).getOffsetX(), (panels[activePanel].getElement(0).getOffsetY() - 8), 116);
                                            } else
                                            if(slot == 3)
                                            {
                                                slotName = strings[30];
                                                drawListBar(graphics[bufferIndex], panels[activePanel].getElement(0).getOffsetX(), (panels[activePanel].getElement(0).getOffsetY() - 8), 116);
                                            }
                                            drawString(graphics[bufferIndex], slotName, panels[activePanel].getElement(0).getOffsetX() + 18, (panels[activePanel].getElement(0).getOffsetY() - 8) + 10, 6, 0xffffff, -1, 0);
                                            // Slot icons come from sheet x 20, 40 and 60. Slot 3
                                            // reuses the icon at 60.
                                            if(slot != 3)
                                                drawScaledSprite(graphics[bufferIndex], images2[35], slot * 20 + 20, 0, 20, 20, 0, panels[activePanel].getElement(0).getOffsetX() + 6, panels[activePanel].getElement(0).getOffsetY() + 14, 20);
                                            else
                                                drawScaledSprite(graphics[bufferIndex], images2[35], 60, 0, 20, 20, 0, panels[activePanel].getElement(0).getOffsetX() + 6, panels[activePanel].getElement(0).getOffsetY() + 14, 20);
                                            // A negative equipped id shows the strings[31]
                                            // placeholder instead of an item name.
                                            if(baseStats2[member][slot] >= 0)
                                                drawString(graphics[bufferIndex], itemNames[0][baseStats2[member][slot]], panels[activePanel].getElement(0).getOffsetX() + 32, (panels[activePanel].getElement(0).getOffsetY() + 14) + 10, 6, 0xffffff, -1, 0);
                                            else
                                                drawString(graphics[bufferIndex], strings[31], panels[activePanel].getElement(0).getOffsetX() + 32, panels[activePanel].getElement(0).getOffsetY() + 10 + 14, 6, 0xffffff, -1, 0);
                                            activePanel = 3;
                                            if(itemIndex >= 0)
                                            {
                                                if(cursors[1][0] != 4)
                                                    drawSpriteIcon(graphics[bufferIndex], 1, itemTable2[itemIndex][0], screenWidth - 320 - 22, 46);
                                            } else
                                            {
                                                drawString(graphics[bufferIndex], "--------------", screenWidth - 320 - 22 + 12, 62, 6, 0xffffff, -1, 0);
                                            }
                                        }
                                        short member = cursors[8][0];
                                        // These two lines write the 999 cap back into unitStats2,
                                        // so the stored values change as well as the displayed
                                        // ones.
                                        if(unitStats2[member][2] > 999)
                                            unitStats2[member][2] = 999;
                                        if(unitStats2[member][3] > 999)
                                            unitStats2[member][3] = 999;
                                        int boxX = screenWidth - 160 - 54;
                                        int boxY = 176;
                                        // State 2 moves the stat box to scrollX + 58, y 170.
                                        // Otherwise it sits at screenWidth - 214, y 176.
                                        if(state[3] == 2)
                                        {
                                            boxX = scrollX + 58;
                                            boxY = 170;
                                        }
                                        drawBorder(graphics[bufferIndex], 0, boxX, boxY, 160, 138);
                                        drawScaledSprite(graphics[bufferIndex], images2[33], 0, 54, 34, 14, 0, boxX + 26, boxY + 8, 20);
                                        drawNumber(graphics[bufferIndex], boxX + 88, (boxY + 8) + 2, getSkillCost(member), 0);
                                        drawScaledSprite(graphics[bufferIndex], images2[33], 34, 54, 32, 14, 0, boxX + 26, boxY + 23, 20);
                                        drawNumber(graphics[bufferIndex], boxX + 88, (boxY + 22) + 2, unitStats2[member][3], 0);
                                        if(state[3] == 2)
                                        {
                                            // A baseStats value above the current one is drawn in
                                            // style 2 with the icon at (40, 66). A lower value
                                            // uses style 1 with the icon at (52, 66). Equal values
                                            // show no comparison.
                                            for(int i = 0; i < 2; i++)
                                                if(baseStats[i + 2] > unitStats2[member][i + 2])
                                                {
                                                    drawNumber(graphics[bufferIndex], boxX + 126, (boxY + 8) + i * 16, baseStats[i + 2], 2);
                                                    drawScaledSprite(graphics[bufferIndex], images2[18], 40, 66, 12, 12, 0, (boxX + 100), (boxY + 8) + i * 16 + 2, 20);
                                                } else
                                                if(baseStats[i + 2] < unitStats2[member][i + 2])
                                                {
                                                    drawNumber(graphics[bufferIndex], boxX + 126, (boxY + 8) + i * 16, baseStats[i + 2], 1);
                                                    drawScaledSprite(graphics[bufferIndex], images2[18], 52, 66, 12, 12, 0, (boxX + 100), (boxY + 8) + i * 16 + 2, 20);
                                                }

                                        }
                                        // The label layout is the same as the status screen. Rows
                                        // here are 16 pixels apart, starting at boxY + 36.
                                        for(int i = 0; i < 6; i++)
                                        {
                                            int labelX = 0;
                                            if(i < 3)
                                                labelX = i * 32 + 66;
                                            else
                                                labelX = (i + 2) % 5 * 32;
                                            drawScaledSprite(graphics[bufferIndex], images2[33], labelX, (i + 2) / 5 * 14 + 54, 32, 14, 0, (boxX + 26), (boxY + 36) + i * 16, 20);
                                            if(state[3] == 2)
                                                if(baseStats[i + 4] > unitStats2[member][i + 4])
                                                {
                                                    drawNumber(graphics[bufferIndex], boxX + 126, (boxY + 38) + i * 16, baseStats[i + 4], 2);
                                                    drawScaledSprite(graphics[bufferIndex], images2[18], 40, 66, 12, 12, 0, (boxX + 100), ((boxY + 36) + i * 16) + 2, 20);
                                                } else
                                                if(baseStats[i + 4] < unitStats2[member][i + 4])
                                                {
                                                    drawNumber(graphics[bufferIndex], boxX + 126, (boxY + 38) + i * 16, baseStats[i + 4], 1);
                                                    drawScaledSprite(graphics[bufferIndex], images2[18], 52, 66, 12, 12, 0, (boxX + 100), ((boxY + 36) + i * 16) + 2, 20);
                                                }
                                            if(unitStats2[member][i + 4] <= 999)
                                                drawNumber(graphics[bufferIndex], boxX + 88, ((boxY + 36) + i * 16) + 2, unitStats2[member][i + 4], 0);
                                            else
                                                drawNumber(graphics[bufferIndex], boxX + 88, ((boxY + 36) + i * 16) + 2, 999, 0);
                                        }

                                    }
                                    break label0;
                            }

                        case 5:
                            switch(state[3])
                            {
                                default:
                                    break label0;

                                case 0:
                                    if((dirtyFlags & 2) != 0)
                                    {
                                        drawMenuHeader(cursors[8][0]);
                                        drawString(graphics[bufferIndex], strings[21], screenWidth / 2, 13, 3, 0xffffff, 0, 0);
                                    }
                                    break label0;

                                case 1:
                                case 2:
                                    if((dirtyFlags & 2) != 0)
                                        drawStatusPanel(graphics[bufferIndex], cursors[8][0]);
                                    break label0;
                            }

                        case 6:
                            switch(state[3])
                            {
                                default:
                                    break label0;

                                case 0:
                                    if((dirtyFlags & 2) != 0)
                                    {
                                        drawMenuPanel(graphics[bufferIndex], 11, 0, 24);
                                        drawBackground(graphics[bufferIndex]);
                                        drawString(graphics[bufferIndex], strings[34], screenWidth / 2, 13, 3, 0xffffff, 0, 0);
                                        drawPanelA(graphics[bufferIndex]);
                                        // Only the first three party slots get portraits, and
                                        // slots whose column 20 is zero are skipped.
                                        for(int i = 0; i < 3; i++)
                                        {
                                            if(unitStats2[i][20] == 0)
                                                continue;
                                            int x = (screenWidth - 216) + i * 40 + (27 - scrollX);
                                            paintPortrait(graphics[bufferIndex], equipment[i], x, i * 22 + 136);
                                            // The sprite anchor is scaled by scale / 100. For
                                            // example, with scale 100, screenWidth 480, scrollX 0
                                            // and i = 1, x = 331 and y = 158. That gives baseX 375
                                            // and baseY 195.
                                            int scaledX = ((screenWidth - 216) + i * 40 + (27 - scrollX)) * scale / 100;
                                            int scaledY = (i * 22 + 136) * scale / 100;
                                            int baseX = scaledX + 44;
                                            int baseY = scaledY + 54 - 17;
                                            int type = unitStats2[i][19];
                                            // Sheets type + 5 hold the extra parts for types 0 to
                                            // 2. Types 3 and 4 draw only from sheet type. Any
                                            // other type draws nothing.
                                            switch(unitStats2[i][19])
                                            {
                                                case 0:
                                                    drawScaledImage(graphics[bufferIndex], sprites[type + 5], 32, 116, 26, 34, 0, baseX - 18, baseY - 56, 20);
                                                    drawScaledImage(graphics[bufferIndex], sprites[type], 0, 0, 32, 56, 0, baseX - 24, baseY - 83, 20);
                                                    drawScaledImage(graphics[bufferIndex], sprites[type + 5], 132, 0, 24, 36, 0, baseX - 47, baseY - 89, 20);
                                                    break;

                                                case 1:
                                                    drawScaledImage(graphics[bufferIndex], sprites[type + 5], 116, 52, 40, 72, 0, baseX - 28, baseY - 116, 20);
                                                    drawScaledImage(graphics[bufferIndex], sprites[type], 0, 0, 32, 52, 0, baseX - 19, baseY - 77, 20);
                                                    break;

                                                case 2:
                                                    drawScaledImage(graphics[bufferIndex], sprites[type + 5], 84, 56, 52, 44, 0, baseX - 53, baseY - 86, 20);
                                                    drawScaledImage(graphics[bufferIndex], sprites[type], 0, 0, 40, 56, 0, baseX - 35, baseY - 83, 20);
                                                    break;

                                                case 3:
                                                    drawScaledImage(graphics[bufferIndex], sprites[type], 0, 0, 36, 52, 0, baseX - 23, baseY - 78, 20);
                                                    break;

                                                case 4:
                                                    drawScaledImage(graphics[bufferIndex], sprites[type], 116, 108, 8, 8, 0, baseX - 28, baseY - 67, 20);
                                                    drawScaledImage(graphics[bufferIndex], sprites[type], 116, 116, 8, 8, 0, baseX - 32, baseY - 29, 20);
                                                    drawScaledImage(graphics[bufferIndex], sprites[type], 0, 0, 32, 56, 0, baseX - 27, baseY - 77, 20);
                                                    break;
                                            }
                                        }

                                    }
                                    break label0;

                                case 1:
                                case 4:
                                    if((dirtyFlags & 2) != 0)
                                    {
                                        drawMenuPanel(graphics[bufferIndex], 11, 0, 24);
                                        drawBackground(graphics[bufferIndex]);
                                        drawString(graphics[bufferIndex], strings[35], screenWidth / 2, 13, 3, 0xffffff, 0, 0);
                                        drawPanelA(graphics[bufferIndex]);
                                    }
                                    break label0;

                                case 5:
                                case 6:
                                    if((dirtyFlags & 2) != 0)
                                    {
                                        drawMenuPanel(graphics[bufferIndex], 11, 0, 24);
                                        drawBackground(graphics[bufferIndex]);
                                        drawString(graphics[bufferIndex], strings[32], screenWidth / 2, 13, 3, 0xffffff, 0, 0);
                                        drawPanelA(graphics[bufferIndex]);
                                    }
                                    if((dirtyFlags & 4) != 0)
                                    {
                                        drawScaledSprite(graphics[bufferIndex], images[bufferIndex], screenWidth - 22 - 294, 46, 294, 54, 0, screenWidth - 22 - 294, 46, 20);
                                        drawBorder(graphics[bufferIndex], 0, screenWidth - 22 - 294, 46, 294, 54);
                                        if(state[3] == 5)
                                            drawMessage(graphics[bufferIndex], 2, strings[33], 10, 12, 0xffffff, 0);
                                        else
                                        {
                                            int hint = cursors[3][0];
                                            // Hint 0 reads hintTexts[0] directly. Any other hint
                                            // reads hintTexts[hintIndices[hint - 1] + 1]. For
                                            // example, hint 3 with hintIndices[2] = 5 shows
                                            // hintTexts[6].
                                            if(hint == 0)
                                            {
                                                if(hasNameSet() == 0)
                                                    drawMessage(graphics[bufferIndex], 2, hintTexts[hint], 10, 12, 0xffffff, 0);
                                                else
                                                    drawWrappedText(graphics[bufferIndex], 2, hintTexts[hint], 10, 12, 16, 0xffffff, 0);
                                            } else
                                            if(hasNameSet() == 0)
                                                drawMessage(graphics[bufferIndex], 2, hintTexts[hintIndices[hint - 1] + 1], 10, 12, 0xffffff, 0);
                                            else
                                                drawWrappedText(graphics[bufferIndex], 2, hintTexts[hintIndices[hint - 1] + 1], 10, 12, 16, 0xffffff, 0);
                                        }
                                    }
                                    if(state[3] == 6 && (dirtyFlags & 8) != 0)
                                    {
                                        for(int i = 0; i < 3; i++)
                                        {
                                            // Three equipment slots, each with a caption bar taken
                                            // from strings[259 + i].
                                            HudElement element = panels[2].getElement(i);
                                            element.draw(graphics[bufferIndex]);
                                            drawListBar(graphics[bufferIndex], element.getOffsetX(), element.getOffsetY() - 19, hasNameSet() != 0 ? 106 : 84);
                                            drawString(graphics[bufferIndex], strings[i + 259], element.getOffsetX() + 20, element.getOffsetY() - 19 + 10, 6, 0xffffff, -1, 0);
                                            int equipped = equipment[i];
                                            // Equipment values 0 to 15 show equipNames[value + 1].
                                            // Value 16 shows equipNames[0].
                                            if(equipped != 16)
                                                drawString(graphics[bufferIndex], equipNames[equipped + 1], element.getOffsetX() + element.getWidth() / 2, element.getOffsetY() + element.getHeight() / 2, 3, 0xffffff, -1, 0);
                                            else
                                                drawString(graphics[bufferIndex], equipNames[0], element.getOffsetX() + element.getWidth() / 2, element.getOffsetY() + element.getHeight() / 2, 3, 0xffffff, -1, 0);
                                        }

                                        HudElement current = panels[2].getElement(cursors[2][0]);
                                        drawMarker(graphics[bufferIndex], current.getOffsetX() + 84 - 4, current.getOffsetY() - 19, 1);
                                        drawBorder(graphics[bufferIndex], 0, screenWidth - 22 - 256, 102, 256, 192);
                                    }
                                    break label0;
                            }

                        case 7:
                            if((dirtyFlags & 1) != 0)
                                drawMenuHeader(-1);
                            if((dirtyFlags & 2) != 0)
                            {
                                drawMenuPanel(graphics[bufferIndex], 12, 0, 24);
                                drawPanelA(graphics[bufferIndex]);
                                for(int i = 0; i < cursors[1][2]; i++)
                                {
                                    HudElement element = panels[1].getElement(i);
                                    element.draw(graphics[bufferIndex]);
                                    // Entry 4 is drawn without a label.
                                    if(i != 4)
                                        drawString(graphics[bufferIndex], exTexts2[i + 9], element.getOffsetX() + element.getWidth() / 2, element.getOffsetY() + element.getHeight() / 2, 3, 0xffffff, -1, 0);
                                }

                                drawString(graphics[bufferIndex], strings[36], screenWidth / 2, 13, 3, 0xffffff, 0, 0);
                            }
                            break label0;

                        case 8:
                        case 9:
                            drawSystemMenu();
                            break label0;

                        case 12:
                            drawScreen2(graphics[bufferIndex]);
                            break label0;

                        case 13:
                            drawEventScene(sprite);
                            break label0;

                        case 14:
                            switch(state[3])
                            {
                                default:
                                    break label0;

                                case 0:
                                case 1:
                                case 2:
                                    if((dirtyFlags & 2) != 0)
                                    {
                                        drawMenuPanel(graphics[bufferIndex], 15, 0, 24);
                                        drawBackground(graphics[bufferIndex]);
                                        drawString(graphics[bufferIndex], strings[37], screenWidth / 2, 13, 3, 0xffffff, 0, 0);
                                        drawPanelA(graphics[bufferIndex]);
                                        drawBorder(graphics[bufferIndex], 0, 40, 48, 130, 160);
                                        if(hasNameSet() == 0)
                                        {
                                            drawBorder(graphics[bufferIndex], 0, (screenWidth - 47) - 252, 48, 252, 50);
                                            drawBorder(graphics[bufferIndex], 0, (screenWidth - 47) - 252, 96, 252, 214);
                                        } else
                                        {
                                            drawBorder(graphics[bufferIndex], 0, (screenWidth - 308), 48, 308, 50);
                                            drawBorder(graphics[bufferIndex], 0, (screenWidth - 308), 96, 308, 214);
                                        }
                                    }
                                    if((dirtyFlags & 4) != 0 && state[3] == 0)
                                    {
                                        for(int i = 0; i < 3; i++)
                                        {
                                            HudElement element = panels[activePanel].getElement(i);
                                            element.draw(graphics[bufferIndex]);
                                            drawString(graphics[bufferIndex], itemNames[16][i], element.getOffsetX() + element.getWidth() / 2, element.getOffsetY() + element.getHeight() / 2, 3, 0xffffff, 0, i == 2 && hasNameSet() != 0 ? 3 : 0);
                                        }

                                    }
                                    if((dirtyFlags & 2) != 0)
                                    {
                                        int before = 0;
                                        int total = 0;
                                        // total sums all six counts for the current category.
                                        // before sums the counts ahead of section cursors[3][0].
                                        // For example, counts {2, 3, 1, 0, 0, 0}, section 1 and
                                        // sub-page 2 give before 2, so the text reads "(5/6)".
                                        for(int i = 0; i < 6; i++)
                                        {
                                            total += itemSlots[cursors[2][0]][i];
                                            if(i < cursors[3][0])
                                                before += itemSlots[cursors[2][0]][i];
                                        }

                                        if(hasNameSet() == 0)
                                            drawString(graphics[bufferIndex], itemNames[16][cursors[2][0]] + "(" + (before + cursors[3][1] + 1) + "/" + total + ")", (screenWidth - 47) - 252 + 126, 73, 3, 0, 0, 0);
                                        else
                                            drawString(graphics[bufferIndex], itemNames[16][cursors[2][0]] + " (" + (before + cursors[3][1] + 1) + "/" + total + ")", (screenWidth - 308) + 154, 73, 3, 0, 0, 0);
                                    }
                                    if((dirtyFlags & 8) != 0)
                                    {
                                        if(cursors[2][0] == 0 || cursors[2][0] != 1) { }
                                        // Only categories 0 to 2 have help pages. The page index
                                        // is the section start plus the sub-page.
                                        if(cursors[2][0] <= 2)
                                        {
                                            int page = itemOffsets[cursors[2][0]][cursors[3][0]] + cursors[3][1];
                                            // Lines are spaced 20 pixels apart when hasNameSet()
                                            // is 0, and 14 pixels apart otherwise.
                                            for(int i = 0; i < helpCounts[page]; i++)
                                                if(hasNameSet() == 0)
                                                    drawString(graphics[bufferIndex], helpTexts[page][i], (screenWidth - 47) - 252 + 12, 112 + i * 20, 6, 0, 0, 0);
                                                else
                                                    drawString(graphics[bufferIndex], helpTexts[page][i], (screenWidth - 308) + 12, 112 + i * 14, 6, 0, 0, 3);

                                        }
                                    }
                                    break label0;
                            }

                        case 16:
                            if((dirtyFlags & 1) != 0)
                                drawMenuHeader(-1);
                            if((dirtyFlags & 2) != 0)
                            {
                                for(int i = 0; i < cursors[1][2]; i++)
                                {
                                    HudElement element = panels[1].getElement(i);
                                    element.draw(graphics[bufferIndex]);
                                    drawString(graphics[bufferIndex], exTexts2[i + 9], element.getOffsetX() + element.getWidth() / 2, element.getOffsetY() + element.getHeight() / 2, 3, 0xffffff, -1, 0);
                                }

                                // The dialog is built in graphics[6]. First the back buffer area
                                // under it is copied in, then the frame and text are drawn on top.
                                drawScaledSprite(graphics[6], images[bufferIndex], screenWidth / 2 - 136, 134, 272, 98, 0, 0, 0, 20);
                                HudElement current = panels[1].getElement(cursors[1][0]);
                                drawMarker(graphics[bufferIndex], current.getOffsetX() + current.getWidth() - 14, current.getOffsetY() + 10, 1);
                                drawBorder(graphics[6], 0, 0, 0, unitStats[2][9], unitStats[2][10]);
                                drawString(graphics[6], strings[38], unitStats[2][2] + unitStats[2][9] / 2, unitStats[2][2] + 26, 3, 0xffffff, -1, 0);
                            }
                            if((dirtyFlags & 4) != 0)
                            {
                                panels[activePanel].getElement(0).draw(graphics[6]);
                                panels[activePanel].getElement(1).draw(graphics[6]);
                                drawString(graphics[6], strings[19], panels[activePanel].getElement(0).getOffsetX() + panels[activePanel].getElement(0).getWidth() / 2, panels[activePanel].getElement(0).getOffsetY() + panels[activePanel].getElement(0).getHeight() / 2, 3, 0xffffff, -1, 0);
                                drawString(graphics[6], strings[20], panels[activePanel].getElement(1).getOffsetX() + panels[activePanel].getElement(1).getWidth() / 2, panels[activePanel].getElement(1).getOffsetY() + panels[activePanel].getElement(1).getHeight() / 2, 3, 0xffffff, -1, 0);
                            }
                            break label0;
                    }

                case 2:
                    // Every other state[2] value is drawn by drawSubState.
                    drawSubState(state[2]);
                    break;
            }
        }
        catch(Exception _ex) { }
    }

}
