package syronor.magitec.deaddragon;

import android.graphics.Point;
import android.graphics.Rect;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Font;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

class BattleScreen extends BasePanel
    implements Runnable {

    int scale;
    boolean overlayEnabled;
    Widget[] panels;
    int activePanel;
    Widget menuWindow;
    boolean selectionMade;
    int billingResult;
    String errorCode;
    int menuStep;
    int menuMode;
    int menuCursor;
    int touchState;
    Point cursorPoint = new Point();
    Point touchPoint = new Point();
    /**
     * All twelve low bits start set.
     */
    short dirtyFlags = 4095;
    /**
     * Starting at -1 ensures the first drawWrappedText call always sets a font.
     */
    short lastTarget = -1;
    Font[] fonts = new Font[4];
    int[] buttonState = new int[4];
    short[][] unitStats;
    byte[] state;
    byte[] configBytes;
    short[][] cursors;
    byte paramSkip;
    boolean statusFlag;
    int[] color;
    byte partyCount;
    short currentImageId;
    byte[][] idPairs;
    byte scrollOffset;
    byte visibleRows;
    String[][] stringTable;
    byte partyIndex;
    int[][] partyData;
    int[] host;
    Thread thread;

    void drawCentered(Sprite graphics, int x, int y, int width, int height, int arcWidth, int arcHeight, int rgb) {
        // A negative size is made positive and also shifts the center by that amount. For example,
        // x 100 with width -40 draws from 40 to 80.
        if (width < 0) {
            x += width;
            width = -width;
        }
        if (height < 0) {
            y += height;
            height = -height;
        }
        graphics.setColor(rgb);
        graphics.fillRoundRect(x - (width >> 1), y - (height >> 1), width, height, arcWidth, arcHeight);
    }

    void drawGradientBar2(Sprite graphics, int x, int y, int width, int height, int fromColor, int toColor, int steps, int mirror) {
        // A nonzero mirror reflects x across a 240-pixel width, so x 10 with width 50 gives 180.
        // Otherwise the two colors are swapped, reversing the gradient.
        if (mirror != 0) {
            x = 240 - x - width;
        } else {
            int swap = fromColor;
            fromColor = toColor;
            toColor = swap;
        }
        // steps must be nonzero. The per-band step truncates, so the last band stops short of the
        // far color: 0 to 255 in 4 steps gives 0, 63, 126, 189.
        int stepR = ((fromColor >> 16 & 0xff) - (toColor >> 16 & 0xff)) / steps;
        int stepG = ((fromColor >> 8 & 0xff) - (toColor >> 8 & 0xff)) / steps;
        int stepB = ((fromColor >> 0 & 0xff) - (toColor >> 0 & 0xff)) / steps;
        for (int i = 0; i < steps; i++) {
            int r = (toColor >> 16 & 0xff) + stepR * i;
            int g = stepG * i + (toColor >> 8 & 0xff);
            int b = (toColor >> 0 & 0xff) + stepB * i;
            if (r < 0) {
                r = 0;
            }
            if (g < 0) {
                g = 0;
            }
            if (b < 0) {
                b = 0;
            }
            if (r > 255) {
                r = 255;
            }
            if (g > 255) {
                g = 255;
            }
            if (b > 255) {
                b = 255;
            }
            int rgb = b + ((g << 8) + (r << 16)) & 0xffffff;
            // Band height is height / steps rounded down, so any remainder stays unfilled. A
            // height of 100 in 8 steps fills only 96 rows.
            drawClippedRect(graphics, x, y + height / steps * i, width, height / steps, rgb);
        }
    }

    void drawMessage(Sprite graphics, int style, String text, int x, int y, int textColor, int font) {
        drawWrappedText(graphics, style, text, x, y, 18, textColor, font);
    }

    /**
     * Draws text with word wrapping and inline control codes ("#c", "#f", "#r", "#p0".."#p7" and so on).
     */
    void drawWrappedText(Sprite graphics, int style, String text, int x, int y, int lineHeight, int textColor, int font) {
        int index = 0;
        // These are per-style layout entries: 7 is the left offset, 8 is the first line's y, and 9
        // is the line width in unscaled units.
        short left = this.unitStats[style][7];
        int lineY = this.unitStats[style][8];
        int lineWidth = 0;
        int maxWidth = this.unitStats[style][9] * this.scale / 100;
        int end = 0;
        if (this.lastTarget != font) {
            this.lastTarget = (short) font;
            graphics.setFont(this.fonts[this.lastTarget]);
        }
        int start = 0;
        for (int pos = 0; pos < text.length(); pos++) {
            String s = text.substring(pos, pos + 1);
            int nextType;
            if (s.equals("\n")) {
                nextType = 0;
            } else if (s.equals("#")) {
                // A '#' must not be the last character, and "#p" must be followed by another
                // character, or substring throws StringIndexOutOfBoundsException.
                pos++;
                String code = text.substring(pos, pos + 1);
                if (code.equals("c")) {
                    nextType = 1;
                } else if (code.equals("s")) {
                    nextType = 2;
                } else if (code.equals("f")) {
                    nextType = 3;
                } else if (code.equals("r")) {
                    nextType = 4;
                } else if (code.equals("g")) {
                    nextType = 5;
                } else if (code.equals("b")) {
                    nextType = 6;
                } else if (code.equals("y")) {
                    nextType = 7;
                } else if (code.equals("d")) {
                    nextType = 8;
                } else if (code.equals("n")) {
                    nextType = 0;
                } else if (code.equals("w")) {
                    nextType = 9;
                } else {
                    // An unknown code after '#' is not consumed. The '#' counts as an ordinary
                    // character, and the next character is read again on the following pass.
                    if (!code.equals("p")) {
                        pos--;
                        end++;
                        continue;
                    }
                    nextType = 10;
                }
            } else {
                // The units are mixed here. x is unscaled and converted by scale/100, while
                // lineWidth and stringWidth are already in screen pixels.
                if (maxWidth >= (x + 8) * this.scale / 100 + lineWidth + this.fonts[this.lastTarget].stringWidth(text.substring(start, pos + 1))) {
                    end++;
                    continue;
                }
                // line is full: break at the last space if there is one
                pos--;
                if (text.substring(start, pos + 1).lastIndexOf(" ") >= 0) {
                    int next = pos + 1;
                    // Pulls the segment back so it ends just after the last space. With start 0
                    // and "ab cd" overflowing at 'd' (index 4), the space is at 2, so back is 2,
                    // pos becomes 2 and end 3. "ab " is drawn and the next line starts at "cd".
                    int back = next - start - text.substring(start, next + 1).lastIndexOf(" ");
                    pos = next - back;
                    end -= back - 1;
                    nextType = 0;
                } else {
                    // With no space on the line, the break falls just before the overflowing
                    // character, which then starts the next line.
                    nextType = 0;
                }
            }
            String substring = text.substring(start, end);
            // lineWidth is turned back into unscaled units because drawShadowText multiplies by
            // scale/100 again. At scale 150, a 60-pixel width becomes 40.
            drawString(graphics, substring, left + x + lineWidth * 100 / this.scale, y + lineY, 6, textColor, -1, this.lastTarget);
            lineWidth += this.fonts[this.lastTarget].stringWidth(substring);
            switch (nextType) {
                case 0:
                    lineY += lineHeight;
                    lineWidth = 0;
                    break;
                case 1:
                    // "#c" and "#s" take the next entry of color as their argument. index advances
                    // even when paramSkip is positive, so the arguments stay aligned with the
                    // codes.
                    if (this.paramSkip <= 0) {
                        textColor = this.color[index];
                    }
                    index++;
                    break;
                case 2:
                    if (this.paramSkip <= 0) {
                        int skipped = this.color[index];
                    }
                    index++;
                    break;
                case 3:
                    // Unlike "#c" and "#s", "#f" consumes an argument only when paramSkip is not
                    // positive.
                    if (this.paramSkip <= 0) {
                        this.lastTarget = (short) this.color[index];
                        index++;
                    }
                    graphics.setFont(this.fonts[this.lastTarget]);
                    break;
                case 4:
                    textColor = 16593941;
                    break;
                case 5:
                    textColor = 53248;
                    break;
                case 6:
                    textColor = 5755108;
                    break;
                case 7:
                    textColor = 13684736;
                    break;
                case 8:
                    textColor = 15728880;
                    break;
                case 9:
                    textColor = 16777215;
                    break;
                case 10: {
                    pos++;
                    String digit = text.substring(pos, pos + 1);
                    String name;
                    // Digits 0 to 7 pick a name from row 14 of stringTable. Any other character
                    // after "#p" draws nothing but is still consumed.
                    if (digit.equals("0")) {
                        name = this.stringTable[14][0];
                    } else if (digit.equals("1")) {
                        name = this.stringTable[14][1];
                    } else if (digit.equals("2")) {
                        name = this.stringTable[14][2];
                    } else if (digit.equals("3")) {
                        name = this.stringTable[14][3];
                    } else if (digit.equals("4")) {
                        name = this.stringTable[14][4];
                    } else if (digit.equals("5")) {
                        name = this.stringTable[14][5];
                    } else if (digit.equals("6")) {
                        name = this.stringTable[14][6];
                    } else if (digit.equals("7")) {
                        name = this.stringTable[14][7];
                    } else {
                        name = "";
                    }
                    drawString(graphics, name, left + x + lineWidth * 100 / this.scale, y + lineY, 6, textColor, -1, this.lastTarget);
                    lineWidth = this.fonts[this.lastTarget].stringWidth(name) + lineWidth;
                    break;
                }
                default:
                    break;
            }
            // The next segment starts after the code or break character, so control codes are
            // never drawn.
            start = pos + 1;
            end = start;
        }
        if (end > start) {
            drawString(graphics, text.substring(start, end), left + x + lineWidth * 100 / this.scale, y + lineY, 6, textColor, -1, this.lastTarget);
        }
    }

    void drawImageUnscaled(Sprite graphics, Sprite2 image, int srcX, int srcY, int width, int height, int transform, int x, int y, int reserved) {
        // A null image, such as one that createImageSafe failed to decode, draws nothing.
        if (image != null) {
            // transform is an index into host rather than a transform value itself. Anchor 20 is
            // TOP|LEFT.
            graphics.drawRegion(image, srcX, srcY, width, height, this.host[transform], x, y, 20);
        }
    }

    void drawString(Sprite graphics, String str, int x, int y, int anchor, int textColor, int shadowColor, int font) {
        // Coordinates are unscaled and get multiplied by scale/100, so at scale 150 a y of 40 is
        // drawn at 60.
        int px = this.scale * x / 100;
        int py = this.scale * y / 100;
        this.lastTarget = (short) font;
        graphics.setFont(this.fonts[this.lastTarget]);
        // Bit 2 is VCENTER, which MIDP drawString does not accept for text. Instead, y is raised
        // by half the font height and the anchor is switched to TOP (0x10).
        if ((anchor & 2) != 0) {
            py -= this.fonts[this.lastTarget].getHeight() >> 1;
            anchor = anchor & ~2 | 0x10;
        }
        // A negative shadowColor still draws a shadow, in black, one pixel down and to the right.
        if (shadowColor >= 0) {
            graphics.setColor(shadowColor);
            graphics.drawString(str, px + 1, py + 1, anchor);
        } else {
            graphics.setColor(0);
            graphics.drawString(str, px + 1, py + 1, anchor);
        }
        graphics.setColor(textColor);
        graphics.drawString(str, px, py, anchor);
    }

    public void onBillingError(String message) {
        onMessage("errorSyronorBilling:" + message);
        this.billingResult = 1;
        this.errorCode = message;
    }

    void setActive(boolean flag) {
        this.overlayEnabled = flag;
        // Menu state resets only when the overlay turns on and configFlags[17] is 1. In every
        // other case, button 2 is hidden.
        if (this.overlayEnabled && this.configBytes[17] == 1) {
            this.menuCursor = 0;
            this.menuMode = 4;
            this.menuStep = 0;
            this.selectionMade = false;
            this.menuWindow.getElement(2).activate();
        } else {
            this.menuWindow.getElement(2).reset();
        }
    }

    boolean isTouchedIn(int x, int y, int width, int height) {
        Rect rect = new Rect(x, y, x + width, y + height);
        // Returns true only while touchState is 1. The rectangle is given as an origin plus a
        // size.
        return this.touchState == 1 && containsPoint(rect, this.touchPoint);
    }

    /** Tests whether two rectangles overlap when rounded to 16-pixel tiles. */
    boolean rectsOverlap(int x1, int y1, int right1, int bottom1, int x2, int y2, int right2, int bottom2) {
        // Right and bottom edges round up to whole tiles, while left and top round down. A right
        // edge of 33 reaches tile 3, but a left edge of 33 sits in tile 2. Because % and /
        // truncate toward zero, negative coordinates do not round this way.
        int roundedRight1 = right1 % 16 > 0 ? right1 + 16 : right1;
        int roundedBottom1 = bottom1 % 16 > 0 ? bottom1 + 16 : bottom1;
        int roundedRight2 = right2 % 16 > 0 ? right2 + 16 : right2;
        int roundedBottom2 = bottom2 % 16 > 0 ? bottom2 + 16 : bottom2;
        int tileX1 = x1 / 16;
        int tileY1 = y1 / 16;
        int tileRight1 = roundedRight1 / 16;
        int tileBottom1 = roundedBottom1 / 16;
        int tileX2 = x2 / 16;
        int tileY2 = y2 / 16;
        int tileRight2 = roundedRight2 / 16;
        int tileBottom2 = roundedBottom2 / 16;
        // The comparisons are strict, so rectangles that only meet at a tile border do not
        // overlap.
        return tileX1 < tileRight2 && tileRight1 > tileX2 && tileY1 < tileBottom2 && tileBottom1 > tileY2;
    }

    int lookupKey(int key) {
        if (key >= 0) {
            // Only the first 18 pairs are searched, and the first match wins. A negative key or no
            // match returns -1.
            for (int i = 0; i < 18; i++) {
                if (this.idPairs[i][0] == key) {
                    return this.idPairs[i][1];
                }
            }
        }
        return -1;
    }

    Sprite2 parseImage(byte[] data, int offset, int length) {
        Sprite2 sprite2;
        try {
            // Any decoding exception yields null instead of propagating.
            sprite2 = Sprite2.fromBytes(data, offset, length);
        } catch (Exception e) {
            return null;
        }
        return sprite2;
    }

    /** Moves the cursor of a scrolling list in response to up, down, left and right input. */
    void scrollItems(int list, int rowsRedrawFlag, int cursorRedrawFlag, int rowHeight) {
        // Up wins over down, which wins over page back, which wins over page forward. Touch
        // buttons 5 and 6 also count as up and down. An empty list, where entry 2 (the item count)
        // is 0, ignores all input.
        if (((this.buttonState[1] | this.buttonState[2]) & 0x1004) == 0 && !this.menuWindow.getElement(5).isPressed()) {
            if (((this.buttonState[1] | this.buttonState[2]) & 0x8100) == 0 && !this.menuWindow.getElement(6).isPressed()) {
                if ((this.buttonState[1] & 0x2010) == 0 && (this.buttonState[2] & 0x2010) == 0) {
                    // page forward
                    if (((this.buttonState[1] & 0x4040) != 0 || (this.buttonState[2] & 0x4040) != 0) && this.cursors[list][2] > 0) {
                        setParam(1, 13, 1);
                        // The old item is deselected before the cursor moves and the new one
                        // selected after, so only one item stays highlighted.
                        this.panels[this.activePanel].setSelected(this.cursors[list][0], false);
                        // Paging forward from the last item wraps to the top.
                        if (this.cursors[list][0] == this.cursors[list][2] - 1) {
                            this.cursors[list][0] = 0;
                            this.scrollOffset = 0;
                        } else {
                            this.cursors[list][0] += this.visibleRows;
                            this.scrollOffset += this.visibleRows;
                            // Past the end, the cursor clamps to the last item and the view to the
                            // last page. With 10 items, 4 rows and cursor 7, the cursor becomes 9
                            // and scrollTop 6.
                            if (this.cursors[list][0] >= this.cursors[list][2]) {
                                // The cast through byte limits lists to 128 items.
                                this.cursors[list][0] = (short) (byte) (this.cursors[list][2] - 1);
                                this.scrollOffset = (byte) (this.cursors[list][2] < this.visibleRows ? 0 : this.cursors[list][2] - this.visibleRows);
                            } else if (this.scrollOffset > this.cursors[list][2] - this.visibleRows) {
                                this.scrollOffset = (byte) (this.cursors[list][2] < this.visibleRows ? 0 : this.cursors[list][2] - this.visibleRows);
                            }
                        }
                        this.dirtyFlags |= rowsRedrawFlag | cursorRedrawFlag;
                        this.panels[this.activePanel].setSelected(this.cursors[list][0], true);
                        if (this.scrollOffset * rowHeight < this.panels[this.activePanel].getScrollY() || (this.scrollOffset + this.visibleRows) * rowHeight >= this.panels[this.activePanel].getScrollY()) {
                            // The widget scroll is in pixels, so scrollTop 6 with rowHeight 20
                            // gives 120.
                            this.panels[this.activePanel].setScrollY(this.scrollOffset * rowHeight);
                        }
                    }
                } else if (this.cursors[list][2] > 0) {
                    // page back
                    setParam(1, 13, 1);
                    this.panels[this.activePanel].setSelected(this.cursors[list][0], false);
                    // Paging back from the first item wraps to the last page.
                    if (this.cursors[list][0] == 0) {
                        this.cursors[list][0] = (short) (byte) (this.cursors[list][2] - 1);
                        this.scrollOffset = (byte) (this.cursors[list][2] < this.visibleRows ? 0 : this.cursors[list][2] - this.visibleRows);
                    } else {
                        this.cursors[list][0] -= this.visibleRows;
                        this.scrollOffset -= this.visibleRows;
                        if (this.cursors[list][0] < 0) {
                            this.cursors[list][0] = 0;
                        }
                        if (this.scrollOffset < 0) {
                            this.scrollOffset = 0;
                        }
                    }
                    this.dirtyFlags |= rowsRedrawFlag | cursorRedrawFlag;
                    this.panels[this.activePanel].setSelected(this.cursors[list][0], true);
                    if (this.scrollOffset * rowHeight < this.panels[this.activePanel].getScrollY() || (this.scrollOffset + this.visibleRows) * rowHeight >= this.panels[this.activePanel].getScrollY()) {
                        this.panels[this.activePanel].setScrollY(this.scrollOffset * rowHeight);
                    }
                }
            } else if (this.cursors[list][2] != 0) {
                // one row down
                setParam(1, 13, 1);
                this.panels[this.activePanel].setSelected(this.cursors[list][0], false);
                // Moving down past the last item wraps to the top. Rows are redrawn only if the
                // view actually moved.
                if (++this.cursors[list][0] >= this.cursors[list][2]) {
                    this.cursors[list][0] = 0;
                    if (this.scrollOffset != 0) {
                        this.scrollOffset = 0;
                        this.dirtyFlags |= rowsRedrawFlag;
                    }
                } else if (this.cursors[list][0] >= this.scrollOffset + this.visibleRows) {
                    this.scrollOffset++;
                    this.dirtyFlags |= rowsRedrawFlag;
                }
                this.dirtyFlags |= cursorRedrawFlag;
                this.panels[this.activePanel].setSelected(this.cursors[list][0], true);
                if (this.scrollOffset * rowHeight < this.panels[this.activePanel].getScrollY() || (this.scrollOffset + this.visibleRows) * rowHeight >= this.panels[this.activePanel].getScrollY()) {
                    this.panels[this.activePanel].setScrollY(this.scrollOffset * rowHeight);
                }
            }
        } else if (this.cursors[list][2] != 0) {
            // one row up
            setParam(1, 13, 1);
            this.panels[this.activePanel].setSelected(this.cursors[list][0], false);
            // Moving up past the first item wraps to the last. With fewer items than visibleRows,
            // the view stays at 0.
            if (--this.cursors[list][0] < 0) {
                this.cursors[list][0] = (short) (byte) (this.cursors[list][2] - 1);
                if (this.cursors[list][2] < this.visibleRows) {
                    this.scrollOffset = 0;
                } else {
                    this.scrollOffset = (byte) (this.cursors[list][2] - this.visibleRows);
                    this.dirtyFlags |= rowsRedrawFlag;
                }
            } else if (this.cursors[list][0] < this.scrollOffset) {
                this.scrollOffset--;
                this.dirtyFlags |= rowsRedrawFlag;
            }
            this.dirtyFlags |= cursorRedrawFlag;
            this.panels[this.activePanel].setSelected(this.cursors[list][0], true);
            if (this.scrollOffset * rowHeight < this.panels[this.activePanel].getScrollY() || (this.scrollOffset + this.visibleRows) * rowHeight >= this.panels[this.activePanel].getScrollY()) {
                this.panels[this.activePanel].setScrollY(this.scrollOffset * rowHeight);
            }
        }
    }
}
