package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;
import java.util.Random;

/**
 * Draws the battle and menu layouts from the state, cursors and panels fields. Every layout reads
 * the shared offset, so a screen shake moves the whole frame.
 */
class BattleScreen extends BasePanel implements Runnable
{
    int scale;
    int scrollX;
    int screenWidth;
    int screenHeight;
    Sprite2 bgmPlayer;
    boolean enabled;
    boolean visible;
    SpriteLayer[] panels;
    int activePanel;
    Sprite2 cursorImage;
    SpriteLayer menuWindow;
    boolean loaded;
    int stepCount;
    int waitFrames;
    int loopCount;
    boolean locked;
    boolean pending;
    int selection;
    int result;
    GamePad battleMenu;
    Point cursorPoint = new Point();
    Point touchPoint = new Point();
    int frameCount = 0;
    byte[] buffer = new byte[3];
    /**
     * The countdown shows timeLimit - elapsedTime as minutes and seconds. A timeLimit of 0 or
     * below, such as this initial -1, hides it.
     */
    short elapsedTime = -1;
    short timeLimit = -1;
    Random random = new Random();
    boolean isShakeActive = false;
    byte shakeX = 0;
    byte shakeY = 0;
    int[] touchStart = new int[2];
    /**
     * offset is added to most draw positions. The shake is added to it only for the duration of
     * drawScene2.
     */
    short[] offset = new short[2];
    /**
     * Twenty slots. bufferIndex selects the prepared dialog image drawn behind the choice markers.
     */
    Sprite2[] images = new Sprite2[20];
    byte bufferIndex = 0;
    short[][] unitStats;
    Sprite2[] images2;
    Sprite2[] sprites;
    /**
     * state[1] selects the top-level layout, state[2] the menu within it, and state[3] that menu's
     * step.
     */
    byte[] state;
    short buffTimerFirst;
    short buffTimerThird;
    short buffTimerSecond;
    short sideBuffTimer;
    String labelText;
    short[][] cursors;
    byte sceneType;
    int adjustTimer;
    short[] stats;
    byte partySize;
    short[][] objects;
    int[][] unitStats2;
    int[] unitParams;
    int[][] paramTable;
    byte[] equipment;
    short[][] baseStats2;
    byte transitionStep;
    short[][] itemTable2;
    short[] indexMap;
    byte[] actionCodes;
    byte visibleRows;
    String[][] itemNames;
    boolean gameOver;
    short[][] cellPositions;
    String[] exTexts4;
    byte[] stageIds;
    String[] strings;
    int[] menuLayout;
    String[] classNames;
    int animX;
    int animRightX;
    String[] paramNames;
    byte[] jobIndex;
    boolean animating2;
    Thread thread;

    /**
     * Draws one frame for the current state[1], state[2] and state[3]. Any exception is swallowed,
     * which cuts the frame short but still restores offset.
     */
    void drawScene2(Sprite sprite) {
        int lastRowY = 0;
        // apply the screen shake while drawing
        if (isShakeActive) {
            // Only half the shake is applied, truncated toward zero, so shakeX 7 moves everything
            // by 3. Every draw that adds offset moves with it for this frame only.
            offset[0] += shakeX / 2;
            offset[1] += shakeY / 2;
        }

        // Everything below runs in one try block. An exception anywhere ends drawing for this
        // frame without a trace, for example a missing image, an index out of range, or a two-line
        // name with no space. The shake offset is still taken back off after the catch.
        try {
            switch (state[1]) {
            case 0: {
                // Scene type 15 skips the background.
                if (sceneType != 15) {
                    drawBackground(sprite);
                }
                if (sceneType == 9) {
                    if (adjustTimer >= 24) {
                        drawSprite(sprite, 0);
                        drawScaledFill(sprite, offset[0], offset[1], screenWidth, screenHeight);
                    } else {
                        // tiles grow in from the four corners
                        for (int col = 0; col <= adjustTimer && col < 8; col++) {
                            for (int row = 0; row <= adjustTimer - col && row < 8; row++) {
                                // A tile starts white (0xFFFFFF) on the frame the diagonal front
                                // reaches it, then darkens by 0x202020 per frame. For adjustTimer
                                // 5, row 1, col 1 that is 3 steps, giving 0x9F9F9F. From 8 steps
                                // on the value goes negative and is clamped to black.
                                int color = 16777215 - 2105376 * (adjustTimer - row - col);
                                if (16777215 - 2105376 * (adjustTimer - row - col) < 0) {
                                    color = 0;
                                }
                                if (16777215 - 2105376 * (adjustTimer - row - col) > 16777215) {
                                    color = 16777215;
                                }
                                drawSprite(sprite, color);
                                // Tiles are 38 by 22 and each corner's grid is mirrored, so col 0,
                                // row 0 lands in the very corner in all four calls. On the right
                                // side, col 2 starts at screenWidth - 38 - 76.
                                drawScaledFill(sprite, offset[0] + 0 + col * 38, offset[1] + 0 + row * 22, 38, 22);
                                drawScaledFill(sprite, offset[0] + screenWidth - 38 - col * 38, offset[1] + 0 + row * 22, 38, 22);
                                drawScaledFill(sprite, offset[0] + 0 + col * 38, offset[1] + screenHeight - 22 - row * 22, 38, 22);
                                drawScaledFill(sprite, offset[0] + screenWidth - 38 - col * 38, offset[1] + screenHeight - 22 - row * 22, 38, 22);
                            }
                        }
                    }
                }
                // Buffs and the countdown are drawn only for scene types 0 and below.
                if (sceneType <= 0) {
                    if (sideBuffTimer > 0) {
                        // At 50 or below the icon blinks, two frames shown and two hidden. The
                        // count is drawn every frame either way.
                        if (sideBuffTimer > 50 || (frameCount / 2) % 2 == 0) {
                            drawScaledSprite(sprite, images2[42], 22, 0, 22, 22, 0, offset[0] + 220 + 0, offset[1] + 4, 20);
                        }
                        drawSmallNumber(sprite, offset[0] + 220 + 14 + 0, offset[1] + 4 + 20, sideBuffTimer);
                    }
                    // Buff icons are hidden during transition steps 1 to 23.
                    if (transitionStep <= 0 || transitionStep >= 24) {
                        // Buff icons form a strip of 26 px per icon, centred on screenWidth / 2 +
                        // 32, filled right to left. With total 3, the first icon sits 45 px right
                        // of the screen centre, the second 19 px right, and the third 7 px left.
                        int drawn = 0;
                        int count = 0;
                        if (buffTimerFirst > 0) {
                            count = 1;
                        }
                        if (buffTimerSecond > 0) {
                            count++;
                        }
                        int total;
                        if (buffTimerThird > 0) {
                            count++;
                            total = count;
                        } else {
                            total = count;
                        }
                        if (buffTimerFirst > 0) {
                            if (buffTimerFirst > 50 || (frameCount / 2) % 2 == 0) {
                                // Source x 0, 22 and 44 pick the three 22 px icons in images2[42].
                                // The side buff above reuses the one at 22.
                                drawScaledSprite(sprite, images2[42], 0, 0, 22, 22, 0,
                                        offset[0] + screenWidth / 2 + 32 + total * 13 - 26 + 0, offset[1] + 4, 20);
                            }
                            drawSmallNumber(sprite, offset[0] + screenWidth / 2 + 32 + total * 13 - 12 + 0, offset[1] + 4 + 20, buffTimerFirst);
                            // drawn counts the icons already placed, so each later buff moves a
                            // further 26 px left. The order from the right is always first,
                            // second, third, and a buff at 0 leaves no gap.
                            drawn = 1;
                        }
                        if (buffTimerSecond > 0) {
                            if (buffTimerSecond > 50 || (frameCount / 2) % 2 == 0) {
                                drawScaledSprite(sprite, images2[42], 22, 0, 22, 22, 0,
                                        offset[0] + screenWidth / 2 + 32 + total * 13 - 26 - drawn * 26, offset[1] + 4, 20);
                            }
                            drawSmallNumber(sprite, offset[0] + screenWidth / 2 + 32 + total * 13 - 12 - drawn * 26, offset[1] + 4 + 20, buffTimerSecond);
                            drawn++;
                        }
                        if (buffTimerThird > 0) {
                            if (buffTimerThird > 50 || (frameCount / 2) % 2 == 0) {
                                drawScaledSprite(sprite, images2[42], 44, 0, 22, 22, 0,
                                        offset[0] + screenWidth / 2 + 32 + total * 13 - 26 - drawn * 26, offset[1] + 4, 20);
                            }
                            drawSmallNumber(sprite, offset[0] + screenWidth / 2 + 32 + total * 13 - 12 - drawn * 26, offset[1] + 4 + 20, buffTimerThird);
                            drawn++;
                        }
                    }
                    // The timer is hidden during transition steps 1 to 23 and whenever timeLimit
                    // is 0 or below, as with its initial -1. The break leaves this state[1] case
                    // directly.
                    if (transitionStep > 0 && transitionStep < 24 || timeLimit <= 0) {
                        break;
                    }
                    // images2[17] is loaded on first use. Both the frame sheet for the timer and
                    // the 6 by 12 glyph between minutes and seconds come from it.
                    if (images2[17] == null) {
                        loadResource(7, 0, 17);
                    }
                    int timerX;
                    // stats[1] 97 or 98 pins the timer 72 px in from the right, corrected by
                    // scrollX. Any other value places it just right of menuWindow's first element.
                    if (stats[1] == 97) {
                        timerX = screenWidth - scrollX - 72;
                    } else if (stats[1] == 98) {
                        timerX = screenWidth - scrollX - 72;
                    } else {
                        timerX = menuWindow.getElement(0).getOffsetX() + menuWindow.getElement(0).getWidth();
                    }
                    drawScaledSprite(sprite, bgmPlayer, 0, 0, 72, 32, 0, offset[0] + timerX, offset[1] + 0, 20);
                    drawScaledSprite(sprite, images2[17], 136, 0, 6, 12, 0, offset[0] + timerX + 33, offset[1] + 0 + 11, 20);
                    int numberStyle;
                    // With less than a minute left the digits switch to style 2.
                    if (timeLimit - elapsedTime < 60) {
                        numberStyle = 2;
                    } else {
                        numberStyle = 0;
                    }
                    // Remaining time is split for display, so 125 gives 2 and 5. drawNumber only
                    // gets 5, so a separate 0 is drawn 9 px to its left to make 05.
                    int minutes = (timeLimit - elapsedTime) / 60;
                    int seconds = (timeLimit - elapsedTime) % 60;
                    drawNumber(sprite, offset[0] + timerX + 28, offset[1] + 0 + 11, minutes, numberStyle);
                    drawNumber(sprite, offset[0] + timerX + 63, offset[1] + 0 + 11, seconds, numberStyle);
                    if (seconds < 10) {
                        drawNumber(sprite, offset[0] + timerX + 63 - 9, offset[1] + 0 + 11, 0, numberStyle);
                    }
                }
                break;
            }
            case 1:
                switch (state[2]) {
                case 0: {
                    if (state[2] == 0 || state[2] == 2 && state[3] == 0 || state[2] == 4 && state[3] == 0
                            || state[2] == 5 && state[3] == 0) {
                        clipToHitArea(sprite, 0);
                        // Nine entries. menuLayout holds six ints per entry: the icon's source
                        // position in images2[30] or [31], then the label's source rectangle in
                        // images2[17]. Entry 2 reads menuLayout[12] to [17].
                        for (int idx = 0; idx < 9; idx++) {
                            HudElement element = panels[0].getElement(idx);
                            if (cursors[0][0] != idx) {
                                // Each button is built from three slices, 66 + 12 + 28 = 106 px,
                                // which is why the marker sits at +106. The selected button uses
                                // row 34 and images2[31] while touched. Otherwise it uses row 0
                                // with its middle slice taken from x 12 instead of 14.
                                drawScaledSprite(sprite, images2[17], 0, 0, 66, 32, 0, element.getOffsetX(), element.getOffsetY(), 20);
                                drawScaledSprite(sprite, images2[17], 14, 0, 12, 32, 0, element.getOffsetX() + 66, element.getOffsetY(), 20);
                                drawScaledSprite(sprite, images2[17], 66, 0, 28, 32, 0, element.getOffsetX() + 66 + 12, element.getOffsetY(), 20);
                                drawScaledSprite(sprite, images2[17], menuLayout[idx * 6 + 2], menuLayout[idx * 6 + 3], menuLayout[idx * 6 + 4], menuLayout[idx * 6 + 5], 0,
                                        element.getOffsetX() + 6, element.getOffsetY() + 12, 20);
                                drawScaledSprite(sprite, images2[30], menuLayout[idx * 6], menuLayout[idx * 6 + 1], 37, 40, 0,
                                        element.getOffsetX() + 81, element.getOffsetY() - 3, 20);
                            } else if (element.isHit()) {
                                drawScaledSprite(sprite, images2[17], 0, 34, 66, 32, 0, element.getOffsetX(), element.getOffsetY(), 20);
                                drawScaledSprite(sprite, images2[17], 14, 34, 12, 32, 0, element.getOffsetX() + 66, element.getOffsetY(), 20);
                                drawScaledSprite(sprite, images2[17], 66, 34, 28, 32, 0, element.getOffsetX() + 66 + 12, element.getOffsetY(), 20);
                                drawScaledSprite(sprite, images2[17], menuLayout[idx * 6 + 2], menuLayout[idx * 6 + 3], menuLayout[idx * 6 + 4], menuLayout[idx * 6 + 5], 0,
                                        element.getOffsetX() + 6, element.getOffsetY() + 12, 20);
                                drawScaledSprite(sprite, images2[31], menuLayout[idx * 6], menuLayout[idx * 6 + 1], 37, 40, 0,
                                        element.getOffsetX() + 81, element.getOffsetY() - 3, 20);
                            } else {
                                drawScaledSprite(sprite, images2[17], 0, 0, 66, 32, 0, element.getOffsetX(), element.getOffsetY(), 20);
                                drawScaledSprite(sprite, images2[17], 12, 0, 12, 32, 0, element.getOffsetX() + 66, element.getOffsetY(), 20);
                                drawScaledSprite(sprite, images2[17], 66, 0, 28, 32, 0, element.getOffsetX() + 66 + 12, element.getOffsetY(), 20);
                                drawScaledSprite(sprite, images2[17], menuLayout[idx * 6 + 2], menuLayout[idx * 6 + 3], menuLayout[idx * 6 + 4], menuLayout[idx * 6 + 5], 0,
                                        element.getOffsetX() + 6, element.getOffsetY() + 12, 20);
                                drawScaledSprite(sprite, images2[30], menuLayout[idx * 6], menuLayout[idx * 6 + 1], 37, 40, 0,
                                        element.getOffsetX() + 81, element.getOffsetY() - 3, 20);
                            }
                            // entry 5 stays locked until its flag is set
                            if (!hasFlag(876) && idx == 5) {
                                // The overlay is drawn after the button so it covers it at the
                                // button's full 32 px height.
                                drawScaledSprite(sprite, images2[41], 0, 0, 100, 32, 0, element.getOffsetX(), element.getOffsetY(), 20);
                            }
                        }
                        HudElement selected = panels[0].getElement(cursors[0][0]);
                        // The marker bobs: (frameCount / 2) % 2 moves it one pixel right every
                        // other pair of frames. Markers drawn with style 1 omit this term and stay
                        // still.
                        drawMarker(sprite, selected.getOffsetX() + 106 + (frameCount / 2) % 2, selected.getOffsetY() + 6, 0);
                        drawParams(sprite);
                        drawGauge(sprite, 0, 192, 69, 214, panels[0].getContentHeight(), 214, panels[0].getScrollY());
                    }
                    drawStatus(sprite, -1);
                    break;
                }
                case 1:
                    switch (state[3]) {
                    case 1:
                    case 7:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15: {
                        drawDigits(sprite, screenWidth - 234, 10);
                        if (cursors[2][2] > 0) {
                            clipToHitArea(sprite, 2);
                            for (int idx = 0; idx < cursors[2][2]; idx++) {
                                HudElement element = panels[2].getElement(idx);
                                // Rows are culled against the panel view. A row whose bottom is
                                // above getViewTop() is skipped, and the loop stops at the first
                                // row whose top is below the view. Elements must therefore be in
                                // increasing Y order, or later visible rows are lost.
                                if (element.getOffsetY() + element.getHeight() >= panels[2].getViewTop()) {
                                    if (element.getOffsetY() > panels[2].getViewTop() + panels[2].getViewHeight()) {
                                        break;
                                    }
                                    element.draw(sprite);
                                    // A negative indexMap entry or a negative item id leaves the
                                    // row as an empty frame. itemTable2 rows hold the item id at
                                    // [0] and the count at [1].
                                    if (indexMap[idx] >= 0 && itemTable2[indexMap[idx]][0] >= 0) {
                                        int textColor = getTextColor(itemTable2[indexMap[idx]][0]);
                                        // While hasNameSet() is non-zero these eight ids are drawn
                                        // in mode 3 instead of 0. Three of them are also split
                                        // onto two lines.
                                        if (hasNameSet() != 0 && (itemTable2[indexMap[idx]][0] == 33
                                                || itemTable2[indexMap[idx]][0] == 38
                                                || itemTable2[indexMap[idx]][0] == 41
                                                || itemTable2[indexMap[idx]][0] == 62
                                                || itemTable2[indexMap[idx]][0] == 146
                                                || itemTable2[indexMap[idx]][0] == 185
                                                || itemTable2[indexMap[idx]][0] == 196
                                                || itemTable2[indexMap[idx]][0] == 197)) {
                                            if (itemTable2[indexMap[idx]][0] != 185 && itemTable2[indexMap[idx]][0] != 196
                                                    && itemTable2[indexMap[idx]][0] != 197) {
                                                drawString(sprite, itemNames[0][itemTable2[indexMap[idx]][0]], element.getOffsetX() + 24,
                                                        element.getOffsetY() + element.getHeight() / 2, 6, textColor, -1, 3);
                                            } else {
                                                // long names are split over two lines at the last space
                                                int lastIndexOf = itemNames[0][itemTable2[indexMap[idx]][0]].lastIndexOf(" ");
                                                drawString(sprite, itemNames[0][itemTable2[indexMap[idx]][0]].substring(0, lastIndexOf),
                                                        element.getOffsetX() + 24, element.getOffsetY() + element.getHeight() / 2 - 6, 6, textColor, -1, 3);
                                                drawString(sprite, itemNames[0][itemTable2[indexMap[idx]][0]].substring(lastIndexOf + 1),
                                                        element.getOffsetX() + 24, element.getOffsetY() + element.getHeight() / 2 + 6, 6, textColor, -1, 3);
                                            }
                                        } else {
                                            drawString(sprite, itemNames[0][itemTable2[indexMap[idx]][0]], element.getOffsetX() + 24,
                                                    element.getOffsetY() + element.getHeight() / 2, 6, textColor, -1, 0);
                                        }
                                        // The count ends 20 px from the row's right edge, with the
                                        // images2[23] icon 17 px further left.
                                        drawNumber(sprite, element.getOffsetX() + element.getWidth() - 20,
                                                element.getOffsetY() + element.getHeight() / 2 - 4, itemTable2[indexMap[idx]][1], 0);
                                        drawScaledSprite(sprite, images2[23], 16, 50, 10, 8, 0, element.getOffsetX() + element.getWidth() - 37,
                                                element.getOffsetY() + element.getHeight() / 2 - 4, 20);
                                    }
                                }
                            }
                            // The scroll gauge appears only when the list holds more rows than
                            // visibleRows.
                            if (cursors[2][2] > visibleRows) {
                                drawGauge(sprite, 1, screenWidth - 34 - 400 + 400 - 28, 116, 128, panels[2].getContentHeight(), 148, panels[2].getScrollY());
                            }
                            HudElement selected = panels[2].getElement(cursors[2][0]);
                            if (10 == state[3]) {
                                drawMarker(sprite, selected.getOffsetX() + 164, selected.getOffsetY() + selected.getHeight() / 2 - 14, 1);
                            } else {
                                drawMarker(sprite, selected.getOffsetX() + 164 + (frameCount / 2) % 2,
                                        selected.getOffsetY() + selected.getHeight() / 2 - 14, 0);
                            }
                            drawParams(sprite);
                        }
                        if (state[3] != 13) {
                            if (state[3] == 10) {
                                short sel = itemTable2[indexMap[cursors[2][0]]][0];
                                // images[bufferIndex] holds a prepared 272 by 98 dialog centred on
                                // the screen. It is copied from the same area it covers, shifted
                                // by the shake offset.
                                drawScaledSprite(sprite, images[bufferIndex], screenWidth / 2 - 136, 134, 272, 98, 0,
                                        offset[0] + (screenWidth / 2 - 136), offset[1] + 134, 20);
                                short sel2 = itemTable2[indexMap[cursors[2][0]]][0];
                                // The two choices are 133 px apart: choice 0's marker is at the
                                // dialog's left + 112, choice 1's at + 245.
                                drawMarker(sprite, offset[0] + (screenWidth / 2 - 136) + 136 - 24 + cursors[3][0] * 133 + (frameCount / 2) % 2,
                                        134 + offset[1] + 52, 0);
                            } else if (state[3] != 7 && state[3] != 11) {
                                if (state[3] == 12) {
                                    short sel = itemTable2[indexMap[cursors[2][0]]][0];
                                    drawBorder(sprite, 2, screenWidth / 2 - 136, 134, 272, 98);
                                    // Only ids 32 to 35 get text. Any other id shows an empty
                                    // border with the arrow.
                                    switch (sel) {
                                    case 32:
                                        drawString(sprite, strings[10], screenWidth / 2 - 136 + 136, 169, 3, 16777215, -1, 0);
                                        drawString(sprite, strings[11], screenWidth / 2 - 136 + 136, 197, 3, 16777215, -1, 0);
                                        break;
                                    case 33:
                                        drawString(sprite, strings[12], screenWidth / 2 - 136 + 136, 169, 3, 16777215, -1, 0);
                                        drawString(sprite, strings[13], screenWidth / 2 - 136 + 136, 197, 3, 16777215, -1, 0);
                                        break;
                                    case 34:
                                        drawString(sprite, strings[14], screenWidth / 2 - 136 + 136, 169, 3, 16777215, -1, 0);
                                        drawString(sprite, strings[15], screenWidth / 2 - 136 + 136, 197, 3, 16777215, -1, 0);
                                        break;
                                    case 35:
                                        drawString(sprite, strings[16], screenWidth / 2 - 136 + 136, 169, 3, 16777215, -1, 0);
                                        drawString(sprite, strings[17], screenWidth / 2 - 136 + 136, 197, 3, 16777215, -1, 0);
                                        break;
                                    default:
                                        break;
                                    }
                                    // A 20 by 24 arrow sits in the dialog's bottom-right corner, 6
                                    // px in, bobbing vertically.
                                    drawScaledSprite(sprite, cursorImage, 50, 0, 20, 24, 0, offset[0] + (screenWidth / 2 - 136) + 272 - 20 - 6,
                                            offset[1] + 134 + (frameCount / 2) % 2 + 98 - 24 - 6, 20);
                                }
                            } else {
                                drawScaledSprite(sprite, images[bufferIndex], screenWidth / 2 - 136, 134, 272, 98, 0,
                                        offset[0] + (screenWidth / 2 - 136), offset[1] + 134, 20);
                                drawScaledSprite(sprite, images2[16], 104, 54, 12, 12, 0, offset[0] + (screenWidth / 2 - 136) + 272 - 23,
                                        offset[1] + 134 + (frameCount / 2) % 2 + 98 - 22, 20);
                            }
                        }
                        break;
                    }
                    case 2:
                    case 16:
                    case 17:
                    case 18:
                    case 19: {
                        short itemId = itemTable2[indexMap[cursors[2][0]]][0];
                        // Ids 4 to 6 and 16 mark every present member (unitStats2[idx][20]
                        // non-zero) as a target. Any other item marks only cursors[9][0].
                        if (itemId >= 4 && itemId <= 6 || itemId == 16) {
                            for (int idx = 0; idx < 5; idx++) {
                                if (unitStats2[idx][20] != 0) {
                                    // Targets are laid out three per column: column idx / 3 with
                                    // columns 220 px apart, and row idx % 3 with rows 68 px apart
                                    // from y 101. Member 4 lands at scrollX + 262, y 169.
                                    drawPartyFrame(sprite, 1, scrollX + 66 + idx / 3 * 220 - 24, offset[1] + (idx % 3 * 68 + 101), -2);
                                    drawPartyEntry(sprite, idx, scrollX + 66 + idx / 3 * 220 - 24, offset[1] + (idx % 3 * 68 + 101) + 1, -2);
                                    drawMarker(sprite, scrollX + 66 + idx / 3 * 220 - 24 + 220 - 42 + (frameCount / 2) % 2,
                                            offset[1] + 101 + 16 + idx % 3 * 68, 0);
                                }
                            }
                        } else {
                            drawPartyFrame(sprite, 1, scrollX + 66 + cursors[9][0] / 3 * 220 - 24, offset[1] + (cursors[9][0] % 3 * 68 + 101), -2);
                            drawPartyEntry(sprite, cursors[9][0], scrollX + 66 + cursors[9][0] / 3 * 220 - 24,
                                    offset[1] + (cursors[9][0] % 3 * 68 + 101) + 1, -2);
                            drawMarker(sprite, scrollX + 66 + cursors[9][0] / 3 * 220 - 24 + 220 - 42 + (frameCount / 2) % 2,
                                    offset[1] + 101 + 16 + cursors[9][0] % 3 * 68, 0);
                        }
                        short itemId2 = itemTable2[indexMap[cursors[2][0]]][0];
                        if (itemId2 >= 4 && itemId2 <= 6 || itemId2 == 16) {
                            for (int idx = 0; idx < 5; idx++) {
                                if (unitStats2[idx][20] != 0) {
                                    drawPartyFrame(sprite, 1, scrollX + 66 + idx / 3 * 220 - 24, offset[1] + (idx % 3 * 68 + 101), -2);
                                    drawPartyEntry(sprite, idx, scrollX + 66 + idx / 3 * 220 - 24, offset[1] + (idx % 3 * 68 + 101) + 1, -2);
                                    drawMarker(sprite, scrollX + 66 + idx / 3 * 220 - 24 + 220 - 42 + (frameCount / 2) % 2,
                                            offset[1] + 101 + 16 + idx % 3 * 68, 0);
                                }
                            }
                        } else {
                            drawPartyFrame(sprite, 1, scrollX + 66 + cursors[9][0] / 3 * 220 - 24, offset[1] + (cursors[9][0] % 3 * 68 + 101), -2);
                            drawPartyEntry(sprite, cursors[9][0], scrollX + 66 + cursors[9][0] / 3 * 220 - 24,
                                    offset[1] + (cursors[9][0] % 3 * 68 + 101) + 1, -2);
                            drawMarker(sprite, scrollX + 66 + cursors[9][0] / 3 * 220 - 24 + 220 - 42 + (frameCount / 2) % 2,
                                    offset[1] + 101 + 16 + cursors[9][0] % 3 * 68, 0);
                        }
                        if (state[3] == 16 || state[3] == 17 || state[3] == 18 || state[3] == 19) {
                            // While hasNameSet() is non-zero the box is 64 px wider, 32 px on each
                            // side, around the same centre.
                            if (hasNameSet() == 0) {
                                drawBorder(sprite, 2, screenWidth / 2 - 136, 134, 272, 98);
                            } else {
                                drawBorder(sprite, 2, screenWidth / 2 - 136 - 32, 134, 336, 98);
                            }
                            switch (state[3]) {
                            case 16:
                                // A one-line message sits at y 183, midway between the two-line
                                // positions 169 and 197.
                                drawString(sprite, strings[90], screenWidth / 2 - 136 + 136, 183, 3, 16777215, -1, 0);
                                break;
                            case 17:
                                drawString(sprite, strings[91], screenWidth / 2 - 136 + 136, 169, 3, 16777215, -1, 0);
                                drawString(sprite, strings[92], screenWidth / 2 - 136 + 136, 197, 3, 16777215, -1, 0);
                                break;
                            case 18:
                                drawString(sprite, strings[93], screenWidth / 2 - 136 + 136, 169, 3, 16777215, -1, 0);
                                drawString(sprite, strings[94], screenWidth / 2 - 136 + 136, 197, 3, 16777215, -1, 0);
                                break;
                            case 19:
                                drawString(sprite, strings[95], screenWidth / 2 - 136 + 136, 169, 3, 16777215, -1, 0);
                                drawString(sprite, strings[96], screenWidth / 2 - 136 + 136, 197, 3, 16777215, -1, 0);
                                break;
                            default:
                                break;
                            }
                        }
                        drawDigits(sprite, screenWidth - 234, 10);
                        break;
                    }
                    case 5: {
                        short cell = cursors[3][0];
                        // Cells 0 to 8 are marked in 0x808080, later cells in 0x808000.
                        if (cell <= 8) {
                            drawSprite(sprite, 8421504);
                        } else {
                            drawSprite(sprite, 8421376);
                        }
                        // cellPositions are screen positions before scrollX and the panel's
                        // vertical scroll are applied. The 4 by 4 dot is centred on them.
                        drawScaledFill(sprite, offset[0] + scrollX + cellPositions[cell][0] - 2,
                                offset[1] + cellPositions[cell][1] - 2 - panels[activePanel].getScrollY(), 4, 4);
                        drawMarker(sprite, offset[0] + (frameCount / 2) % 2 + scrollX + cellPositions[cell][0] - 22 + 24,
                                offset[1] + cellPositions[cell][1] - 6 - panels[activePanel].getScrollY() - 2, 0);
                        if (stats[1] == 0) {
                            // hide the player marker where the name box will cover it
                            boolean hidden = false;
                            // The name box goes to the half of the screen away from the selected
                            // cell. The player dot is hidden where it would fall under that box: y
                            // below 32 when the box is at the top, above 288 when it is at the
                            // bottom.
                            if (cellPositions[cell][1] - panels[activePanel].getScrollY() >= screenHeight / 2) {
                                if (objects[0][3] / 16 - 2 - panels[activePanel].getScrollY() < 32) {
                                    hidden = true;
                                }
                            } else if (objects[0][3] / 16 - 2 - panels[activePanel].getScrollY() > 288) {
                                hidden = true;
                            }
                            if (!hidden) {
                                // The parity of buffer[0] switches the player dot between 0xFF0000
                                // and 0x800000, so it blinks as buffer[0] changes.
                                if (buffer[0] % 2 == 0) {
                                    drawSprite(sprite, 16711680);
                                } else {
                                    drawSprite(sprite, 8388608);
                                }
                                // World coordinates are divided by 16 and doubled, so x 320 maps
                                // to 40 px. y is moved down 16 before scaling, so y 320 maps to
                                // 42.
                                drawScaledFill(sprite, offset[0] + scrollX + objects[0][2] / 16 * 2 - 2,
                                        offset[1] + (objects[0][3] + 16) / 16 * 2 - 2 - panels[activePanel].getScrollY(), 4, 4);
                            }
                        } else {
                            // With stats[1] non-zero the dot is pinned to cell 0's position.
                            if (buffer[0] % 2 == 0) {
                                drawSprite(sprite, 16711680);
                            } else {
                                drawSprite(sprite, 8388608);
                            }
                            drawScaledFill(sprite, offset[0] + scrollX + cellPositions[0][0] - 2,
                                    offset[1] + cellPositions[0][1] - 2 - panels[activePanel].getScrollY(), 4, 4);
                        }
                        // A selected cell in the upper half puts the 336 by 32 name box at the
                        // bottom, otherwise at the top. The text is centred 168 px into the box.
                        if (cellPositions[cursors[3][0]][1] - panels[activePanel].getScrollY() < screenHeight / 2) {
                            drawBorder(sprite, 0, scrollX + 72, screenHeight + 0 - 32, 336, 32);
                            drawString(sprite, exTexts4[cursors[3][0]], scrollX + 72 + 168, screenHeight - 16, 3, 16777215, -1, 0);
                        } else {
                            drawBorder(sprite, 0, scrollX + 72, 0, 336, 32);
                            drawString(sprite, exTexts4[cursors[3][0]], scrollX + 72 + 168, 16, 3, 16777215, -1, 0);
                        }
                        break;
                    }
                    default:
                        break;
                    }
                    break;
                case 2:
                    switch (state[3]) {
                    case 0: {
                        drawStatus(sprite, cursors[8][0]);
                        clipToHitArea(sprite, 1);
                        int listX = screenWidth - 47 - 166;
                        // Rows are 68 px apart from y 74, less the panel scroll, and absent
                        // members leave their row blank. The selected member is drawn again in
                        // style 1 on top, with the shake offset.
                        for (int idx = 0; idx < partySize; idx++) {
                            byte unit = (byte) idx;
                            if (unitStats2[unit][20] != 0) {
                                int rowY = idx * 68 + 74 - panels[1].getScrollY();
                                drawPartyFrame(sprite, 0, listX - 24, rowY, 0);
                                drawPartyEntry(sprite, unit, listX - 24, rowY, 0);
                                unit++;
                            }
                        }
                        drawPartyFrame(sprite, 1, offset[0] + (screenWidth - 47 - 166) - 24,
                                offset[1] + 74 + cursors[8][0] * 68 - panels[1].getScrollY(), 0);
                        drawPartyEntry(sprite, cursors[8][0], offset[0] + (screenWidth - 47 - 166) - 24,
                                offset[1] + (cursors[8][0] * 68 + 74) - panels[1].getScrollY(), 0);
                        drawMarker(sprite, offset[0] + (screenWidth - 47 - 166) + 166 - 30 + (frameCount / 2) % 2,
                                offset[1] + 74 + 8 + cursors[8][0] * 68 - panels[1].getScrollY(), 0);
                        // Three rows fit, so the gauge appears only with more than three members.
                        if (partySize > 3) {
                            drawGauge(sprite, 0, screenWidth - 30, 76, 196, panels[1].getContentHeight(), 196, panels[1].getScrollY());
                        }
                        drawParams(sprite);
                        break;
                    }
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                    case 10: {
                        drawDigits(sprite, screenWidth - 234, 10);
                        if (cursors[2][2] > 0) {
                            clipToHitArea(sprite, 2);
                            for (int idx = 0; idx < cursors[2][2]; idx++) {
                                HudElement element = panels[2].getElement(idx);
                                if (element.getOffsetY() + element.getHeight() >= panels[2].getViewTop()) {
                                    if (element.getOffsetY() > panels[2].getViewTop() + panels[2].getViewHeight()) {
                                        break;
                                    }
                                    element.draw(sprite);
                                    if (actionCodes[idx] >= 0) {
                                        // A skill name is white only when its cost is affordable
                                        // and canUseSkill allows it; otherwise it is grey
                                        // 0xA0A0A0. Categories below 4 are paid from
                                        // unitStats2[member][30], the rest from [32].
                                        int cost = calcStat(cursors[8][0], actionCodes[idx]);
                                        int textColor = 10526880;
                                        if (cost <= (cursors[2][1] < 4 ? unitStats2[cursors[8][0]][30] : unitStats2[cursors[8][0]][32])
                                                && canUseSkill(actionCodes[idx])) {
                                            textColor = 16777215;
                                        }
                                        drawString(sprite, itemNames[6][actionCodes[idx]], element.getOffsetX() + 20 + 6,
                                                element.getOffsetY() + element.getHeight() / 2, 6, textColor, -1, 0);
                                        drawScaledSprite(sprite, images2[23], 36, 60, 20, 9, 0, element.getOffsetX() + element.getWidth() - 50,
                                                element.getOffsetY() + element.getHeight() - 12, 20);
                                        int shownCost = calcStat(cursors[8][0], actionCodes[idx]);
                                        drawNumber(sprite, element.getOffsetX() + element.getWidth() - 20,
                                                element.getOffsetY() + element.getHeight() - 14, shownCost, 0);
                                        // Costs under 10 get a leading 0 drawn 6 px to the left.
                                        if (shownCost < 10) {
                                            drawNumber(sprite, element.getOffsetX() + element.getWidth() - 26,
                                                    element.getOffsetY() + element.getHeight() - 14, 0, 0);
                                        }
                                        short category = cursors[2][1];
                                        // Category icons sit four per row, 20 px square, starting
                                        // one row down the sheet. The cell index is category + 2,
                                        // so category 3 reads x 20, y 40.
                                        drawScaledSprite(sprite, images2[35], (category + 2) % 4 * 20, (category + 2) / 4 * 20 + 20, 20, 20, 0,
                                                element.getOffsetX() + 6, element.getOffsetY() + 14, 20);
                                    }
                                }
                            }
                            if (cursors[2][2] > visibleRows) {
                                drawGauge(sprite, 1, screenWidth - 44 - 216 + 216 - 26, 130, 140, panels[2].getContentHeight(), 140, panels[2].getScrollY());
                            }
                            if (state[3] == 2 && cursors[2][2] > 0) {
                                HudElement selected = panels[2].getElement(cursors[2][0]);
                                drawMarker(sprite, selected.getOffsetX() + selected.getWidth() - 16 + (frameCount / 2) % 2,
                                        selected.getOffsetY() + 10, 0);
                            }
                            drawParams(sprite);
                        }
                        drawCategoryTabs(sprite);
                        if (state[3] == 7) {
                            // In step 7 both the tab marker and the row marker are still, and the
                            // choice dialog is drawn below them.
                            HudElement tab = panels[5].getElement(cursors[2][1]);
                            drawMarker(sprite, tab.getOffsetX() + 33, tab.getOffsetY() + 9, 1);
                            HudElement selected = panels[2].getElement(cursors[2][0]);
                            drawMarker(sprite, selected.getOffsetX() + 176, selected.getOffsetY() + 10, 1);
                        }
                        if (state[3] != 3 && state[3] == 7) {
                            drawScaledSprite(sprite, images[bufferIndex], screenWidth / 2 - 136, 134, 272, 98, 0,
                                    offset[0] + (screenWidth / 2 - 136), offset[1] + 134, 20);
                            drawMarker(sprite, offset[0] + (screenWidth / 2 - 136) + 136 - 24 + cursors[3][0] * 133 + (frameCount / 2) % 2,
                                    offset[1] + 134 + 52, 0);
                        }
                        if (state[3] == 2) {
                            HudElement tab = panels[5].getElement(cursors[2][1]);
                            drawMarker(sprite, tab.getOffsetX() + 33, tab.getOffsetY() + 9, 0);
                        }
                        if (state[3] == 10 && cursors[2][2] > 0) {
                            HudElement tab = panels[5].getElement(cursors[2][1]);
                            drawMarker(sprite, tab.getOffsetX() + 33 + (frameCount / 2) % 2, tab.getOffsetY() + 9, 0);
                        }
                        break;
                    }
                    case 6: {
                        drawDigits(sprite, screenWidth - 234, 10);
                        if (state[3] == 6) {
                            byte code = actionCodes[cursors[2][0]];
                            // Codes 32 to 34, 38 and 40 mark every present member. Any other code
                            // marks only cursors[9][0].
                            if (code >= 32 && code <= 34 || code == 38 || code == 40) {
                                for (int idx = 0; idx < 5; idx++) {
                                    if (unitStats2[idx][20] != 0) {
                                        drawPartyFrame(sprite, 1, scrollX + 66 + idx / 3 * 220 - 24, offset[1] + (idx % 3 * 68 + 101), -2);
                                        drawPartyEntry(sprite, idx, scrollX + 66 + idx / 3 * 220 - 24, offset[1] + (idx % 3 * 68 + 101) + 1, -2);
                                        drawMarker(sprite, scrollX + 66 + idx / 3 * 220 - 24 + 220 - 42 + (frameCount / 2) % 2,
                                                offset[1] + 101 + 16 + idx % 3 * 68, 0);
                                    }
                                }
                            } else {
                                drawPartyFrame(sprite, 1, scrollX + 66 + cursors[9][0] / 3 * 220 - 24, offset[1] + (cursors[9][0] % 3 * 68 + 101), -2);
                                drawPartyEntry(sprite, cursors[9][0], scrollX + 66 + cursors[9][0] / 3 * 220 - 24,
                                        offset[1] + (cursors[9][0] % 3 * 68 + 101) + 1, -2);
                                drawMarker(sprite, scrollX + 66 + cursors[9][0] / 3 * 220 - 24 + 220 - 42 + (frameCount / 2) % 2,
                                        offset[1] + 101 + 16 + cursors[9][0] % 3 * 68, 0);
                            }
                        }
                        drawDigits(sprite, screenWidth - 234, 10);
                        break;
                    }
                    default:
                        break;
                    }
                    break;
                case 3:
                    switch (state[3]) {
                    case 0: {
                        drawStatus(sprite, cursors[8][0]);
                        clipToHitArea(sprite, 1);
                        int listX = screenWidth - 47 - 166;
                        for (int idx = 0; idx < partySize; idx++) {
                            byte unit = (byte) idx;
                            if (unitStats2[unit][20] != 0) {
                                int rowY = idx * 68 + 74 - panels[1].getScrollY();
                                drawPartyFrame(sprite, 0, listX - 24, rowY, 0);
                                drawPartyEntry(sprite, unit, listX - 24, rowY, 0);
                                unit++;
                            }
                        }
                        drawPartyFrame(sprite, 1, offset[0] + (screenWidth - 47 - 166) - 24,
                                offset[1] + 74 + cursors[8][0] * 68 - panels[1].getScrollY(), 0);
                        drawPartyEntry(sprite, cursors[8][0], offset[0] + (screenWidth - 47 - 166) - 24,
                                offset[1] + (cursors[8][0] * 68 + 74) - panels[1].getScrollY(), 0);
                        drawMarker(sprite, offset[0] + (screenWidth - 47 - 166) + 166 - 30 + (frameCount / 2) % 2,
                                offset[1] + 74 + 8 + cursors[8][0] * 68 - panels[1].getScrollY(), 0);
                        if (partySize > 3) {
                            drawGauge(sprite, 0, screenWidth - 30, 76, 196, panels[1].getContentHeight(), 196, panels[1].getScrollY());
                        }
                        drawParams(sprite);
                        break;
                    }
                    case 1:
                    case 2:
                    case 3: {
                        drawCounts(sprite);
                        // This draw code assigns activePanel: 2 for the list, then 3 while the
                        // confirm dialog is up. The value persists after this frame for everything
                        // else that reads activePanel.
                        activePanel = 2;
                        short sel1 = cursors[8][0];
                        for (int idx = 0; idx < cursors[2][2]; idx++) {
                            HudElement element = panels[activePanel].getElement(idx);
                            element.draw(sprite);
                            drawListBar(sprite, element.getOffsetX(), element.getOffsetY() - 8, 85);
                            // unitParams holds 13 ints per member. Entry idx's value is at member
                            // * 13 + idx and its second number at member * 13 + 6 + idx. Member 2,
                            // entry 1 reads 27 and 33. The second number also selects the
                            // paramTable row.
                            int cnt = unitParams[sel1 * 13 + 6 + idx];
                            drawScaledSprite(sprite, images2[33], 0, 0, 18, 14, 0, element.getOffsetX() + 4, element.getOffsetY() - 5, 20);
                            drawNumber(sprite, element.getOffsetX() + 38, element.getOffsetY() - 3, cnt, 9);
                            drawString(sprite, paramNames[idx], element.getOffsetX() + 8, element.getOffsetY() + 18, 20, 16777215, 0,
                                    hasNameSet() == 0 ? 0 : 3);
                            drawNumber(sprite, element.getOffsetX() + element.getWidth() - 14, element.getOffsetY() + 26, paramTable[cnt][idx], 0);
                            // Label slices: entries 0 to 2 sit at x 66, 98 and 130 on source row
                            // 54. From entry 3 they wrap five per row from x 0, each row 14 px
                            // down. Entry 3 is at (0, 68), entry 7 at (128, 68), entry 8 at (0,
                            // 82).
                            int column = idx < 3 ? idx * 32 + 66 : (idx + 2) % 5 * 32;
                            drawScaledSprite(sprite, images2[33], 52, 16, 40, 14, 0, element.getOffsetX() + element.getWidth() - 82,
                                    element.getOffsetY() + 26, 20);
                            drawScaledSprite(sprite, images2[33], column, (idx + 2) / 5 * 14 + 54, 32, 14, 0,
                                    element.getOffsetX() + element.getWidth() - 82, element.getOffsetY() + 8, 20);
                            drawNumber(sprite, element.getOffsetX() + element.getWidth() - 28, element.getOffsetY() + 12,
                                    unitParams[sel1 * 13 + idx], 2);
                            drawScaledSprite(sprite, images2[23], 6, 50, 8, 10, 0, element.getOffsetX() + element.getWidth() - 49,
                                    element.getOffsetY() + 12, 20);
                        }
                        HudElement element = panels[activePanel].getElement(cursors[2][0]);
                        if (state[3] == 1) {
                            drawMarker(sprite, element.getOffsetX() + 72 + (frameCount / 2) % 2, element.getOffsetY() - 8, 0);
                        } else {
                            drawMarker(sprite, element.getOffsetX() + 72, element.getOffsetY() - 8, 1);
                        }
                        HudElement target;
                        if (state[3] == 2) {
                            activePanel = 3;
                            target = panels[activePanel].getElement(cursors[3][0]);
                            drawScaledSprite(sprite, images[bufferIndex], screenWidth / 2 - 136, 134, 272, 98, 0,
                                    offset[0] + (screenWidth / 2 - 136), offset[1] + 134, 20);
                            drawMarker(sprite, offset[0] + (screenWidth / 2 - 136) + 136 - 24 + cursors[3][0] * 133 + (frameCount / 2) % 2,
                                    offset[1] + 134 + 52, 0);
                        } else {
                            target = element;
                        }
                        if (state[3] == 3) {
                            // animX and animRightX place the sliding pieces in step 3. The
                            // right-hand pieces show only while animating2 is set.
                            drawScaledSprite(sprite, images2[33], 0, 0, 46, 14, 0, animX, target.getOffsetY() - 10, 20);
                            short sel = cursors[8][0];
                            short sel2 = cursors[2][0];
                            int cnt = unitParams[sel * 13 + 6 + sel2];
                            if (animating2) {
                                drawScaledSprite(sprite, images2[33], 46, 0, 36, 14, 0, animRightX - 36,
                                        target.getOffsetY() + target.getHeight() - 14, 20);
                                drawScaledSprite(sprite, images2[33], 92, 14, 43, 16, 0, animRightX,
                                        target.getOffsetY() + target.getHeight() - 14, 20);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                    }
                    break;
                case 4:
                    switch (state[3]) {
                    case 0: {
                        drawStatus(sprite, cursors[8][0]);
                        clipToHitArea(sprite, 1);
                        int listX = screenWidth - 47 - 166;
                        for (int idx = 0; idx < partySize; idx++) {
                            byte unit = (byte) idx;
                            if (unitStats2[unit][20] != 0) {
                                int rowY = idx * 68 + 74 - panels[1].getScrollY();
                                drawPartyFrame(sprite, 0, listX - 24, rowY, 0);
                                drawPartyEntry(sprite, unit, listX - 24, rowY, 0);
                                unit++;
                            }
                        }
                        drawPartyFrame(sprite, 1, offset[0] + (screenWidth - 47 - 166) - 24,
                                offset[1] + 74 + cursors[8][0] * 68 - panels[1].getScrollY(), 0);
                        drawPartyEntry(sprite, cursors[8][0], offset[0] + (screenWidth - 47 - 166) - 24,
                                offset[1] + (cursors[8][0] * 68 + 74) - panels[1].getScrollY(), 0);
                        drawMarker(sprite, offset[0] + (screenWidth - 47 - 166) + 166 - 30 + (frameCount / 2) % 2,
                                offset[1] + 74 + 8 + cursors[8][0] * 68 - panels[1].getScrollY(), 0);
                        if (partySize > 3) {
                            drawGauge(sprite, 0, screenWidth - 30, 76, 196, panels[1].getContentHeight(), 196, panels[1].getScrollY());
                        }
                        drawParams(sprite);
                        break;
                    }
                    case 1: {
                        short sel = cursors[8][0];
                        if (!gameOver) {
                            // Four slots with fixed labels. Slots 2 and 3 share strings[30], the
                            // wider 116 px bar and the icon at x 60. A negative equipSlots entry
                            // shows strings[31] instead of an item name.
                            for (int idx = 0; idx < 4; idx++) {
                                HudElement element = panels[activePanel].getElement(idx);
                                element.draw(sprite);
                                String label = "";
                                if (idx == 0) {
                                    label = strings[28];
                                    drawListBar(sprite, element.getOffsetX(), element.getOffsetY() - 8, 84);
                                } else if (idx == 1) {
                                    label = strings[29];
                                    drawListBar(sprite, element.getOffsetX(), element.getOffsetY() - 8, 84);
                                } else if (idx == 2) {
                                    label = strings[30];
                                    drawListBar(sprite, element.getOffsetX(), element.getOffsetY() - 8, 116);
                                } else if (idx == 3) {
                                    label = strings[30];
                                    drawListBar(sprite, element.getOffsetX(), element.getOffsetY() - 8, 116);
                                }
                                if (idx != 3) {
                                    drawScaledSprite(sprite, images2[35], idx * 20 + 20, 0, 20, 20, 0, element.getOffsetX() + 6,
                                            element.getOffsetY() + 14, 20);
                                } else {
                                    drawScaledSprite(sprite, images2[35], 60, 0, 20, 20, 0, element.getOffsetX() + 6, element.getOffsetY() + 14, 20);
                                }
                                drawString(sprite, label, element.getOffsetX() + 18, element.getOffsetY() - 8 + 10, 6, 16777215, -1, 0);
                                drawString(sprite, baseStats2[sel][idx] >= 0 ? idx != 4 ? itemNames[0][baseStats2[sel][idx]] : label : strings[31],
                                        element.getOffsetX() + 32, element.getOffsetY() + 14 + 10, 6, 16777215, -1, 0);
                            }
                            drawCounts(sprite);
                            HudElement selected = panels[activePanel].getElement(cursors[1][0]);
                            drawMarker(sprite, selected.getOffsetX() + selected.getWidth() - 16 + (frameCount / 2) % 2,
                                    selected.getOffsetY() + 10, 0);
                        }
                        break;
                    }
                    case 2: {
                        if (cursors[2][2] != 0) {
                            clipToHitArea(sprite, 3);
                            for (int idx = 0; idx < cursors[2][2]; idx++) {
                                HudElement element = panels[3].getElement(idx);
                                if (element.getOffsetY() + element.getHeight() >= panels[3].getViewTop()) {
                                    if (element.getOffsetY() > panels[3].getViewTop() + panels[3].getViewHeight()) {
                                        break;
                                    }
                                    element.draw(sprite);
                                    short sel = indexMap[idx];
                                    if (sel >= 0) {
                                        // Each owned item shows a multiplication sign and its
                                        // count at the right. A negative indexMap entry shows
                                        // strings[97] instead.
                                        drawString(sprite, "\u00d7", element.getOffsetX() + element.getWidth() - 40,
                                                element.getOffsetY() + element.getHeight() / 2, 6, 16777215, -1, 0);
                                        drawString(sprite, itemNames[0][itemTable2[sel][0]], element.getOffsetX() + 20,
                                                element.getOffsetY() + element.getHeight() / 2, 6, 16777215, -1,
                                                hasNameSet() != 0 && (itemTable2[sel][0] == 62 || itemTable2[sel][0] == 146) ? 3 : 0);
                                        drawString(sprite, "" + (int) itemTable2[sel][1], element.getOffsetX() + element.getWidth() - 18,
                                                element.getOffsetY() + element.getHeight() / 2, 6, 16777215, -1, 0);
                                    } else {
                                        drawString(sprite, strings[97], element.getOffsetX() + 20,
                                                element.getOffsetY() + element.getHeight() / 2, 6, 16777215, -1, 0);
                                    }
                                }
                            }
                            if (cursors[2][2] > visibleRows) {
                                drawGauge(sprite, 0, screenWidth - 216 - 22 + 216 - 24, 112, 138, panels[3].getContentHeight(), 138, panels[3].getScrollY());
                            }
                            HudElement selected = panels[3].getElement(cursors[2][0]);
                            drawMarker(sprite, selected.getOffsetX() + selected.getWidth() - 14 + (frameCount / 2) % 2,
                                    selected.getOffsetY() + 10, 0);
                            drawParams(sprite);
                        }
                        drawCounts(sprite);
                        break;
                    }
                    default:
                        break;
                    }
                    break;
                case 5:
                    switch (state[3]) {
                    case 0: {
                        drawStatus(sprite, cursors[8][0]);
                        clipToHitArea(sprite, 1);
                        int listX = screenWidth - 47 - 166;
                        for (int idx = 0; idx < partySize; idx++) {
                            byte unit = (byte) idx;
                            if (unitStats2[unit][20] != 0) {
                                int rowY = idx * 68 + 74 - panels[1].getScrollY();
                                drawIcon(sprite, 0, listX, rowY);
                                drawPartyFrame(sprite, 0, listX - 24, rowY, 0);
                                drawPartyEntry(sprite, unit, listX - 24, rowY, 0);
                                unit++;
                            }
                        }
                        drawPartyFrame(sprite, 1, offset[0] + (screenWidth - 47 - 166) - 24,
                                offset[1] + 74 + cursors[8][0] * 68 - panels[1].getScrollY(), 0);
                        drawPartyEntry(sprite, cursors[8][0], offset[0] + (screenWidth - 47 - 166) - 24,
                                offset[1] + (cursors[8][0] * 68 + 74) - panels[1].getScrollY(), 0);
                        drawMarker(sprite, offset[0] + (screenWidth - 47 - 166) + 166 - 30 + (frameCount / 2) % 2,
                                offset[1] + 74 + 8 + cursors[8][0] * 68 - panels[1].getScrollY(), 0);
                        if (partySize > 3) {
                            drawGauge(sprite, 0, screenWidth - 30, 76, 196, panels[1].getContentHeight(), 196, panels[1].getScrollY());
                        }
                        drawParams(sprite);
                        break;
                    }
                    case 1:
                        drawCounts(sprite);
                        break;
                    default:
                        break;
                    }
                    break;
                case 6:
                    drawCounts(sprite);
                    switch (state[3]) {
                    case 0: {
                        for (int idx = 0; idx < 2; idx++) {
                            HudElement element = panels[activePanel].getElement(idx);
                            element.draw(sprite);
                            if (idx == 0) {
                                drawString(sprite, strings[98], element.getOffsetX() + element.getWidth() / 2,
                                        element.getOffsetY() + element.getHeight() / 2, 3, 16777215, -1, 0);
                                // With one member or fewer, the first option is covered by the 100
                                // by 32 lock overlay, centred in the element.
                                if (partySize <= 1) {
                                    drawScaledSprite(sprite, images2[41], 0, 0, 100, 32, 0, element.getOffsetX() + (element.getWidth() - 100) / 2,
                                            element.getOffsetY() + (element.getHeight() - 32) / 2, 20);
                                }
                            } else {
                                drawString(sprite, strings[32], element.getOffsetX() + element.getWidth() / 2,
                                        element.getOffsetY() + element.getHeight() / 2, 3, 16777215, -1, 0);
                            }
                        }
                        HudElement selected = panels[1].getElement(cursors[8][0]);
                        drawMarker(sprite, selected.getOffsetX() + selected.getWidth() - 10 + (frameCount / 2) % 2,
                                selected.getOffsetY() + 8, 0);
                        break;
                    }
                    case 5: {
                        for (int idx = 0; idx < 3; idx++) {
                            HudElement element = panels[2].getElement(idx);
                            element.draw(sprite);
                            drawListBar(sprite, element.getOffsetX(), element.getOffsetY() - 19, hasNameSet() == 0 ? 84 : 106);
                            drawString(sprite, strings[idx + 259], element.getOffsetX() + 20, element.getOffsetY() - 19 + 10, 6, 16777215, -1, 0);
                            // An equipment value of 16 shows classNames[0]. Any other value v
                            // shows classNames[v + 1], so the class names are shifted by one.
                            int part = equipment[idx];
                            if (part != 16) {
                                drawString(sprite, classNames[part + 1], element.getOffsetX() + element.getWidth() / 2,
                                        element.getOffsetY() + element.getHeight() / 2, 3, 16777215, -1, 0);
                            } else {
                                drawString(sprite, classNames[0], element.getOffsetX() + element.getWidth() / 2,
                                        element.getOffsetY() + element.getHeight() / 2, 3, 16777215, -1, 0);
                            }
                            paintPortrait(sprite, equipment[idx], element.getOffsetX() + element.getWidth(), element.getOffsetY());
                        }
                        HudElement selected = panels[2].getElement(cursors[2][0]);
                        drawMarker(sprite, selected.getOffsetX() + 84 - 4 + (frameCount / 2) % 2, selected.getOffsetY() - 19, 0);
                        break;
                    }
                    case 6: {
                        panels[2].getElement(cursors[2][0]);
                        clipToHitArea(sprite, 3);
                        for (int idx = 0; idx < cursors[3][2]; idx++) {
                            HudElement element = panels[3].getElement(idx);
                            element.draw(sprite);
                            // Row 0 is the classNames[0] choice with icon 16. Row n shows
                            // jobIndex[n - 1], which matches the same one-place shift.
                            if (idx != 0) {
                                drawString(sprite, classNames[jobIndex[idx - 1] + 1], element.getOffsetX() + element.getWidth() / 2,
                                        element.getOffsetY() + element.getHeight() / 2, 3, 16777215, -1, 0);
                            } else {
                                drawString(sprite, classNames[idx], element.getOffsetX() + element.getWidth() / 2,
                                        element.getOffsetY() + element.getHeight() / 2, 3, 16777215, -1, 0);
                            }
                            if (idx != 0) {
                                paintPortrait(sprite, jobIndex[idx - 1], element.getOffsetX() - 66, element.getOffsetY() + 4);
                            } else {
                                paintPortrait(sprite, 16, element.getOffsetX() - 66, element.getOffsetY() + 4);
                            }
                        }
                        drawParams(sprite);
                        if (cursors[3][2] > visibleRows) {
                            drawGauge(sprite, 0, screenWidth - 22 - 256 + 256 - 26, 114, 174, panels[3].getContentHeight(), 174, panels[3].getScrollY());
                        }
                        clipToHitArea(sprite, 3);
                        short sel = cursors[3][0];
                        HudElement selected = panels[3].getElement(sel);
                        drawMarker(sprite, selected.getOffsetX() + selected.getWidth() - 14 + (frameCount / 2) % 2, selected.getOffsetY(), 0);
                        drawParams(sprite);
                        break;
                    }
                    default: {
                        clipToHitArea(sprite, 2);
                        // lastRowY keeps the y of the last present member, and an absent member
                        // repeats the previous y. It is used below as the effect position whenever
                        // state[3] is not 1.
                        for (int idx = 0; idx < partySize; idx++) {
                            byte unit = (byte) idx;
                            int y;
                            if (unitStats2[unit][20] != 0) {
                                y = idx * 68 + 78 - panels[2].getScrollY();
                                drawPartyFrame(sprite, 0, 50, y, 0);
                                drawPartyEntry(sprite, unit, 50, y, 0);
                                unit++;
                            } else {
                                y = lastRowY;
                            }
                            lastRowY = y;
                        }
                        for (int idx = 0; idx < partySize; idx++) {
                            HudElement elem = panels[2].getElement(idx);
                            drawListBar(sprite, elem.getOffsetX(), elem.getOffsetY() - 12, hasNameSet() == 0 ? 84 : 100);
                            if (idx < 3) {
                                drawString(sprite, strings[idx + 259], elem.getOffsetX() + 14, elem.getOffsetY() - 12 + 10, 6, 16777215, -1, 0);
                            } else {
                                drawString(sprite, strings[99], elem.getOffsetX() + 14, elem.getOffsetY() - 12 + 10, 6, 16777215, -1, 0);
                            }
                        }
                        int effectY;
                        int effectX;
                        // In step 1 the member in cursors[8][1] is drawn over the row of
                        // cursors[8][0], at offset x 70 and 6 px above that row.
                        if (state[3] == 1) {
                            int left = offset[0] + 102;
                            effectY = offset[1] + 78 - 6 + cursors[8][0] * 68 - panels[2].getScrollY();
                            effectX = left;
                        } else {
                            effectY = lastRowY;
                            effectX = 82;
                        }
                        if (state[3] == 1) {
                            drawPartyFrame(sprite, 1, effectX - 32, effectY, 0);
                            drawPartyEntry(sprite, cursors[8][1], effectX - 32, effectY, 0);
                        }
                        HudElement elem2 = panels[2].getElement(cursors[8][0]);
                        if (partySize > 3) {
                            drawGauge(sprite, 0, 277, 76, 206, panels[2].getContentHeight(), 206, panels[2].getScrollY());
                        }
                        drawMarker(sprite, elem2.getOffsetX() + elem2.getWidth() - 10 + (frameCount / 2) % 2, elem2.getOffsetY() + 8, 0);
                        drawParams(sprite);
                        // Class icons and figures for the first three slots, 40 px apart across
                        // and 22 px lower for each slot.
                        for (int idx = 0; idx < 3; idx++) {
                            if (unitStats2[idx][20] != 0) {
                                int posX = offset[0] + (screenWidth - 216) + idx * 40 + (27 - scrollX);
                                int posY = offset[1] + 136 + idx * 22;
                                paintPortrait(sprite, equipment[idx], posX, posY);
                                // The figure anchor is converted by scale / 100 before
                                // drawScaledImage, so with scale 150 an x of 200 becomes 300. The
                                // 44 and 37 offsets are added after scaling and are not scaled.
                                int scaledX = (offset[0] + (screenWidth - 216) + idx * 40 + (27 - scrollX)) * scale / 100;
                                int scaledY = (offset[1] + 136 + idx * 22) * scale / 100;
                                int cursorCenterX = scaledX + 44;
                                int cursorCenterY = scaledY + 54 - 17;
                                // unitStats2[idx][19] picks both the pose branch below and the
                                // sprite banks sprites[weapon], [weapon + 5] and [weapon + 10].
                                int weapon = unitStats2[idx][19];
                                int cursorIndex;
                                if (cursors[8][0] == idx) {
                                    // Only the selected member animates. (frameCount / 2) % 3
                                    // steps through poses 0, 1 and 2, advancing every two frames.
                                    // The others hold pose 0.
                                    cursorIndex = (frameCount / 2) % 3;
                                } else {
                                    cursorIndex = 0;
                                }
                                // selected member's figure is animated
                                switch (unitStats2[idx][19]) {
                                case 0:
                                    switch (cursorIndex) {
                                    case 0:
                                        // Pose positions differ by a pixel per frame to give a
                                        // small bob. Kind 0 takes the lower piece from bank +5 in
                                        // pose 0 and from bank +10 in the later poses.
                                        drawScaledImage(sprite, sprites[weapon + 5], 32, 116, 26, 34, 0, cursorCenterX - 18, cursorCenterY - 56, 20);
                                        drawScaledImage(sprite, sprites[weapon], 0, 0, 32, 56, 0, cursorCenterX - 24, cursorCenterY - 83, 20);
                                        drawScaledImage(sprite, sprites[weapon + 5], 132, 0, 24, 36, 0, cursorCenterX - 47, cursorCenterY - 89, 20);
                                        break;
                                    case 1:
                                        drawScaledImage(sprite, sprites[weapon + 10], 32, 116, 26, 34, 0, cursorCenterX - 18, cursorCenterY - 55, 20);
                                        drawScaledImage(sprite, sprites[weapon], 32, 0, 32, 56, 0, cursorCenterX - 24, cursorCenterY - 83, 20);
                                        drawScaledImage(sprite, sprites[weapon + 5], 132, 0, 24, 36, 0, cursorCenterX - 47, cursorCenterY - 88, 20);
                                        break;
                                    case 2:
                                        drawScaledImage(sprite, sprites[weapon + 10], 32, 116, 26, 34, 0, cursorCenterX - 18, cursorCenterY - 54, 20);
                                        drawScaledImage(sprite, sprites[weapon], 64, 0, 32, 56, 0, cursorCenterX - 24, cursorCenterY - 83, 20);
                                        drawScaledImage(sprite, sprites[weapon + 5], 132, 0, 24, 36, 0, cursorCenterX - 47, cursorCenterY - 87, 20);
                                        break;
                                    case 3:
                                        drawScaledImage(sprite, sprites[weapon + 10], 32, 116, 26, 34, 0, cursorCenterX - 18, cursorCenterY - 55, 20);
                                        drawScaledImage(sprite, sprites[weapon], 32, 0, 32, 56, 0, cursorCenterX - 24, cursorCenterY - 83, 20);
                                        drawScaledImage(sprite, sprites[weapon + 5], 132, 0, 24, 36, 0, cursorCenterX - 47, cursorCenterY - 88, 20);
                                        break;
                                    default:
                                        break;
                                    }
                                    break;
                                case 1:
                                    if (cursorIndex == 0) {
                                        drawScaledImage(sprite, sprites[weapon + 5], 116, 52, 40, 72, 0, cursorCenterX - 28, cursorCenterY - 116, 20);
                                        drawScaledImage(sprite, sprites[weapon], 0, 0, 32, 52, 0, cursorCenterX - 19, cursorCenterY - 77, 20);
                                        break;
                                    }
                                    if (cursorIndex == 1) {
                                        drawScaledImage(sprite, sprites[weapon + 5], 116, 52, 40, 72, 0, cursorCenterX - 28, cursorCenterY - 117, 20);
                                        drawScaledImage(sprite, sprites[weapon], 32, 0, 36, 52, 0, cursorCenterX - 21, cursorCenterY - 77, 20);
                                        break;
                                    }
                                    if (cursorIndex == 2) {
                                        drawScaledImage(sprite, sprites[weapon + 5], 116, 52, 40, 72, 0, cursorCenterX - 28, cursorCenterY - 118, 20);
                                        drawScaledImage(sprite, sprites[weapon], 68, 0, 36, 52, 0, cursorCenterX - 20, cursorCenterY - 77, 20);
                                        break;
                                    }
                                    if (cursorIndex == 3) {
                                        drawScaledImage(sprite, sprites[weapon + 5], 116, 52, 40, 72, 0, cursorCenterX - 28, cursorCenterY - 117, 20);
                                        drawScaledImage(sprite, sprites[weapon], 32, 0, 36, 52, 0, cursorCenterX - 21, cursorCenterY - 77, 20);
                                    }
                                    break;
                                case 2:
                                    if (cursorIndex == 0) {
                                        drawScaledImage(sprite, sprites[weapon + 5], 84, 56, 52, 44, 0, cursorCenterX - 53, cursorCenterY - 86, 20);
                                        drawScaledImage(sprite, sprites[weapon], 0, 0, 40, 56, 0, cursorCenterX - 35, cursorCenterY - 83, 20);
                                        break;
                                    }
                                    if (cursorIndex == 1) {
                                        drawScaledImage(sprite, sprites[weapon + 5], 84, 56, 52, 44, 0, cursorCenterX - 53, cursorCenterY - 85, 20);
                                        drawScaledImage(sprite, sprites[weapon], 40, 0, 40, 56, 0, cursorCenterX - 35, cursorCenterY - 83, 20);
                                        break;
                                    }
                                    if (cursorIndex == 2) {
                                        drawScaledImage(sprite, sprites[weapon + 5], 84, 56, 52, 44, 0, cursorCenterX - 53, cursorCenterY - 84, 20);
                                        drawScaledImage(sprite, sprites[weapon], 80, 0, 40, 56, 0, cursorCenterX - 34, cursorCenterY - 83, 20);
                                        break;
                                    }
                                    if (cursorIndex == 3) {
                                        drawScaledImage(sprite, sprites[weapon + 5], 84, 56, 52, 44, 0, cursorCenterX - 53, cursorCenterY - 85, 20);
                                        drawScaledImage(sprite, sprites[weapon], 40, 0, 40, 56, 0, cursorCenterX - 35, cursorCenterY - 83, 20);
                                    }
                                    break;
                                case 3:
                                    if (cursorIndex == 0) {
                                        drawScaledImage(sprite, sprites[weapon], 0, 0, 36, 52, 0, cursorCenterX - 23, cursorCenterY - 78, 20);
                                        break;
                                    }
                                    if (cursorIndex == 1) {
                                        drawScaledImage(sprite, sprites[weapon], 36, 0, 36, 52, 0, cursorCenterX - 24, cursorCenterY - 78, 20);
                                        break;
                                    }
                                    if (cursorIndex == 2) {
                                        drawScaledImage(sprite, sprites[weapon], 72, 0, 40, 52, 0, cursorCenterX - 25, cursorCenterY - 78, 20);
                                        break;
                                    }
                                    if (cursorIndex == 3) {
                                        drawScaledImage(sprite, sprites[weapon], 36, 0, 36, 52, 0, cursorCenterX - 24, cursorCenterY - 78, 20);
                                    }
                                    break;
                                case 4:
                                    switch (cursorIndex) {
                                    case 0:
                                        drawScaledImage(sprite, sprites[weapon], 116, 108, 8, 8, 0, cursorCenterX - 28, cursorCenterY - 67, 20);
                                        drawScaledImage(sprite, sprites[weapon], 116, 116, 8, 8, 0, cursorCenterX - 32, cursorCenterY - 29, 20);
                                        drawScaledImage(sprite, sprites[weapon], 0, 0, 32, 56, 0, cursorCenterX - 27, cursorCenterY - 77, 20);
                                        break;
                                    case 1:
                                        drawScaledImage(sprite, sprites[weapon], 116, 108, 8, 8, 0, cursorCenterX - 28, cursorCenterY - 65, 20);
                                        drawScaledImage(sprite, sprites[weapon], 116, 116, 8, 8, 0, cursorCenterX - 32, cursorCenterY - 28, 20);
                                        drawScaledImage(sprite, sprites[weapon], 32, 0, 32, 52, 0, cursorCenterX - 28, cursorCenterY - 77, 20);
                                        break;
                                    case 2:
                                        drawScaledImage(sprite, sprites[weapon], 116, 108, 8, 8, 0, cursorCenterX - 28, cursorCenterY - 63, 20);
                                        drawScaledImage(sprite, sprites[weapon], 116, 116, 8, 8, 0, cursorCenterX - 31, cursorCenterY - 27, 20);
                                        drawScaledImage(sprite, sprites[weapon], 64, 0, 32, 52, 0, cursorCenterX - 27, cursorCenterY - 77, 20);
                                        break;
                                    case 3:
                                        drawScaledImage(sprite, sprites[weapon], 116, 108, 8, 8, 0, cursorCenterX - 28, cursorCenterY - 65, 20);
                                        drawScaledImage(sprite, sprites[weapon], 116, 116, 8, 8, 0, cursorCenterX - 32, cursorCenterY - 28, 20);
                                        drawScaledImage(sprite, sprites[weapon], 32, 0, 32, 52, 0, cursorCenterX - 28, cursorCenterY - 77, 20);
                                        break;
                                    default:
                                        break;
                                    }
                                    break;
                                default:
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    }
                    break;
                case 7: {
                    drawStatus(sprite, -1);
                    drawCounts(sprite);
                    HudElement selected = panels[activePanel].getElement(cursors[1][0]);
                    drawMarker(sprite, selected.getOffsetX() + selected.getWidth() - 14 + (frameCount / 2) % 2, selected.getOffsetY() + 10, 0);
                    break;
                }
                case 8:
                case 9:
                    drawStage(sprite);
                    break;
                case 12:
                    drawStatusPage(sprite);
                    break;
                case 13:
                    switch (state[3]) {
                    case 1:
                        drawCounts(sprite);
                        if (cursors[3][2] > 0) {
                            clipToHitArea(sprite, 3);
                            for (int idx = 0; idx < cursors[3][2]; idx++) {
                                HudElement element = panels[3].getElement(idx);
                                if (element.getOffsetY() + element.getHeight() >= panels[3].getViewTop()) {
                                    if (element.getOffsetY() > panels[3].getViewTop() + panels[3].getViewHeight()) {
                                        break;
                                    }
                                    element.draw(sprite);
                                    // Stage 0 is always listed. Stage idx appears only once flag
                                    // stageIds[idx] + 872 is set; otherwise its row stays blank.
                                    if (idx == 0 || hasFlag(stageIds[idx] + 872)) {
                                        // Numbers are two digits, so idx 4 shows strings[100]
                                        // followed by 05 and idx 11 shows 12. Names come from the
                                        // even entries of itemNames[12].
                                        labelText = strings[100] + ((idx + 1 < 10) ? "0" : "") + (idx + 1);
                                        drawString(sprite, labelText + " " + itemNames[12][idx * 2 + 0], element.getOffsetX() + 12,
                                                element.getOffsetY() + element.getHeight() / 2, 6, 16777215, -1, 0);
                                    }
                                    if (idx == cursors[3][0]) {
                                        drawMarker(sprite, element.getOffsetX() + element.getWidth() - 8 + (frameCount / 2) % 2,
                                                element.getOffsetY() + 10, 0);
                                    }
                                }
                            }
                            drawParams(sprite);
                            if (cursors[3][2] > visibleRows) {
                                drawGauge(sprite, 0, 414, 146, 150, panels[3].getContentHeight(), 150, panels[3].getScrollY());
                            }
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                case 14: {
                    panels[4].getElement(0).draw(sprite);
                    panels[4].getElement(1).draw(sprite);
                    HudElement selected = panels[activePanel].getElement(cursors[2][0]);
                    drawCounts(sprite);
                    drawMarker(sprite, selected.getOffsetX() + selected.getWidth() - 10 + (frameCount / 2) % 2, selected.getOffsetY() + 8, 0);
                    break;
                }
                case 16: {
                    drawStatus(sprite, -1);
                    short sel = cursors[1][0];
                    int idx = unitStats[1][10] / 6;
                    panels[1].getElement(cursors[1][0]);
                    // images[6] is drawn at the position stored in unitStats[2][7] and [8].
                    drawScaledImage(sprite, images[6], offset[0] + unitStats[2][7], offset[1] + unitStats[2][8], 20);
                    drawMarker(sprite, offset[0] + (screenWidth / 2 - 136) + 136 - 24 + cursors[2][0] * 133 + (frameCount / 2) % 2,
                            offset[1] + 134 + 52, 0);
                    if (state[3] != 0) {
                        drawSprite(sprite, 0);
                        if (adjustTimer >= 10) {
                            drawScaledFill(sprite, offset[0], offset[1], screenWidth, screenHeight);
                            // Once the bars have closed, strings[101] is drawn anchored at the
                            // right edge, 16 px above the bottom.
                            drawString(sprite, strings[101], offset[0] + screenWidth, offset[1] + screenHeight - 16, 10, 16777215, -1, 0);
                        } else {
                            drawSprite(sprite, 0);
                            // black bars close in from all four sides
                            int cnt = -(adjustTimer - 10);
                            // cnt is 10 - adjustTimer, and each bar is half the screen minus cnt
                            // sixteenths of it. With height 320, timer 6 gives cnt 4 and a top bar
                            // of 160 - 80 = 80 px. While cnt is above 8 the size is negative and
                            // nothing shows. The +1 lets the bottom and right bars reach the edge
                            // when the size is odd. From 10 the full fill takes over.
                            drawScaledFill(sprite, offset[0], offset[1], screenWidth, screenHeight / 2 - screenHeight * cnt / 16);
                            drawScaledFill(sprite, offset[0], offset[1] + screenHeight / 2 + screenHeight * cnt / 16, screenWidth,
                                    screenHeight / 2 - screenHeight * cnt / 16 + 1);
                            drawScaledFill(sprite, offset[0], offset[1], screenWidth / 2 - screenWidth * cnt / 16, screenHeight);
                            drawScaledFill(sprite, offset[0] + screenWidth / 2 + screenWidth * cnt / 16, offset[1],
                                    screenWidth / 2 - screenWidth * cnt / 16 + 1, screenHeight);
                        }
                    }
                    break;
                }
                default:
                    break;
                }
                break;
            case 2:
                if (buffer[0] % 2 == 0) {
                    drawSprite(sprite, 16711680);
                } else {
                    drawSprite(sprite, 8388608);
                }
                drawScaledFill(sprite, offset[0] + scrollX + objects[0][2] / 16 * 2 - 2,
                        offset[1] + (objects[0][3] + 16) / 16 * 2 - 2 - panels[activePanel].getScrollY(), 4, 4);
                // At most one marker appears: the cell equal to state[3], and only when its flag
                // idx + 3 is set.
                for (int idx = 0; idx < 18; idx++) {
                    if (hasFlag(idx + 3) && idx == state[3] && state[2] == 1 && state[2] == 1) {
                        drawMarker(sprite, offset[0] + (frameCount / 2) % 2 + scrollX + cellPositions[idx][0] - 22 + 24,
                                offset[1] + cellPositions[idx][1] - 6 - panels[activePanel].getScrollY() - 2, 0);
                    }
                }
                // The name box follows the same half-screen rule as the map step, keyed on
                // state[3].
                if (state[2] == 1) {
                    if (cellPositions[state[3]][1] - panels[activePanel].getScrollY() < screenHeight / 2) {
                        drawBorder(sprite, 0, scrollX + 72, screenHeight + 0 - 32, 336, 32);
                        drawString(sprite, exTexts4[state[3]], scrollX + 72 + 168, screenHeight - 16, 3, 16777215, -1, 0);
                    } else {
                        drawBorder(sprite, 0, scrollX + 72, 0, 336, 32);
                        drawString(sprite, exTexts4[state[3]], scrollX + 72 + 168, 16, 3, 16777215, -1, 0);
                    }
                }
                break;
            default:
                break;
            }
        } catch (Exception ex) { }

        // Subtracts exactly the halves added at the top, so offset returns to its earlier value.
        // Both sides truncate the same way: shakeX -5 adds -2 and removes -2.
        if (isShakeActive) {
            offset[0] -= shakeX / 2;
            offset[1] -= shakeY / 2;
        }
    }
}
