package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Font;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

class BattleScreen extends BasePanel implements Runnable {

    int pad;
    
    int hasMax;
    
    int hasStartButton;
    
    Sprite2 cursorImage;
    
    Sprite2 buttonImage2;
    
    GamePad battleMenu;
    
    boolean paused;
    
    boolean paused3;

    boolean isActive = false;
    
    short lastTarget = -1;
    
    Font fonts[] = new Font[4];
    
    short unitStats[][];
    
    Sprite2 images2[];
    
    byte state[];
    
    byte chargeLevel;
    
    int colorArgs[];
    
    String itemNames[][];
    
    String labelRows[][];
    
    int charStats[][];
    
    short effectParams[][];
    
    int alphaLevels[];
    
    String strings[];
    
    String labels[];
    
    short cursorGrid[][];
    
    Thread thread;

    /**
     * Draws up to 16 rings from cursorGrid. A row whose first entry is negative is skipped, and
     * the original alpha is restored afterwards.
     */
    void drawParticles(Sprite g)
    {
        int color = g.getAlpha();
        
        for (int ii=0; ii < 16; ii++)
        {
            if (this.cursorGrid[ii][0] < 0)
                continue;
            
            // The diameter grows with stage [3]; stage 2 gives 18, centred on ([1], [2]) by
            // offsetting half of it.
            int iWidth = this.cursorGrid[ii][3] * 5 + 8;
            
            // Alpha rises with the stage: 0 at stage 0, 128 at stage 5 and 255 at stage 10.
            g.setColorAlpha(0xFFFFFF, (10 - this.cursorGrid[ii][3]) * -255 / 10 + 255);
            g.drawArc(
                this.cursorGrid[ii][1] - iWidth / 2, 
                this.cursorGrid[ii][2] - iWidth / 2, 
                iWidth,
                iWidth, 0, 360);
        }
        
        g.setColorAlpha(0xFFFFFF, color);
    }



    /*
     * Draws the counters, skipped while state[2] is 6 and state[3] is above 1.
     */
    void drawStatus(Sprite g, int heightPad)
    {
        if (!(this.state[2] == 0x06 && this.state[3] > 1))
            drawCounts(g);
    }



    void drawHeaderBar(Sprite g, int i, int j)
    {
        drawScaledSprite(g, this.buttonImage2, 0, 0, 18, 20, 0, i, j, 20);
        drawScaledSprite(g, this.buttonImage2, 18, 0, 16, 20, 0, i + 18, j, 20);
        // The last piece copies source columns 18 to 84, which cover one tile and the 30-wide
        // right cap, so the bar is always 100 wide.
        drawScaledSprite(g, this.buttonImage2, 18, 0, 66, 20, 0, i + (18 + 16), j, 20);
    }



    /**
     * Builds a bar k wide from an 18-wide left cap, 16-wide middle tiles, a partial tile for the
     * remainder and a 30-wide right cap. k = 100 gives three tiles, a 4-wide piece and the right
     * cap at i + 70.
     */
    void drawListBar(Sprite g, int i, int j, int k)
    {
        int l = (k - (18 + 30)) / 16;

        drawScaledSprite(g, this.buttonImage2, 0, 0, 18, 20, 0, i, j, 20);

        for (int j1 = 0; j1 < l; j1++)
            drawScaledSprite(g, this.buttonImage2, 18, 0, 16, 20, 0, i + 18 + j1 * 16, j, 20);

        if ((k - (18 + 30)) % 16 != 0)
            drawScaledSprite(g, this.buttonImage2, 18, 0, (k - (18 + 30)) % 16, 20, 0, i + (18 + (l * 16)), j, 20);

        drawScaledSprite(g, this.buttonImage2, 18 + 36, 0, 30, 20, 0, (i + k) - 30, j, 20);
    }



    void drawHpBar(Sprite g, int i, int j, int k, int l)
    {
        drawScaledSprite(g, this.images2[25], 0, 8, 82, 8, 0, i + 2, j + 2, 20);
        // The fill width is k / l of the 82-pixel bar, e.g. 30 of 60 gives 41, and l must be
        // nonzero. The background sits 2 pixels right of and below the fill.
        drawScaledSprite(g, this.images2[25], 0, 16 + 10, (k * 82) / l, 8, 0, i, j, 20);
    }



    void fillRect(Sprite g, int i, int j, int k, int l, int i1)
    {
        // A negative width or height is made positive by moving the origin, so (10, 10, -4, 6)
        // spans x 6 to 10.
        if (k < 0)
        {
            i += k;
            k = -k;
        }

        if (l < 0)
        {
            j += l;
            l = -l;
        }

        g.setColor(i1);
        // Draws an outline only, in colour i1.
        g.drawRect(i, j, k - 1, l - 1);
    }



    void drawArc(Sprite g, int i, int j, int k, int l, int i1, int j1)
    {
        // All four values are doubled first and (i, j) is the centre, so i = 10 and k = 6 give a
        // 12-wide ellipse starting at x 14.
        i *= 2;
        j *= 2;
        k *= 2;
        l *= 2;

        if (k < 0)
        {
            i += k;
            k = -k;
        }

        if (l < 0)
        {
            j += l;
            l = -l;
        }

        g.drawArc(i - (k >> 1), j - (l >> 1), k, l, 0, 360);
    }



    void fillRectColored(Sprite g, int i, int j, int k, int l, int i1, int j1, int k1)
    {
        // Unlike fillOval, values are not doubled. (i, j) is the centre, and i1 and j1 are passed
        // as the start and arc angles.
        if (k < 0)
        {
            i += k;
            k = -k;
        }

        if (l < 0)
        {
            j += l;
            l = -l;
        }

        g.setColor(k1);
        g.fillArc(i - (k >> 1), j - (l >> 1), k, l, i1, j1);
    }



    void drawGradientBar(Sprite g, int i, int j, int k, int l, int i1, int j1, int k1, int l1)
    {
        // With l1 set, the bar is mirrored inside a 240-wide span. Otherwise the two colours are
        // swapped, so band 0 starts from i1 instead of j1.
        if (l1 != 0)
            i = 240 - i - k;
        else
        {
            int i2 = i1;
            i1 = j1;
            j1 = i2;
        }

        // The step per channel over k1 bands is truncated, and k1 must be nonzero. From 0x000000
        // to 0xFF0000 over 4 bands the red step is 63, giving 0, 63, 126 and 189, so the last band
        // stops one step short of the end colour.
        int j2 = (((i1 >> 16) & 0x0FF) - ((j1 >> 16) & 0x0FF)) / k1;
        int k2 = (((i1 >> 8) & 0x0FF) - ((j1 >> 8) & 0x0FF)) / k1;
        int l2 = (((i1 >> 0) & 0x0FF) - ((j1 >> 0) & 0x0FF)) / k1;

        for (int i3 = 0; i3 < k1; i3++)
        {
            int j3 = ((j1 >> 16) & 0x0FF) + j2 * i3;
            int k3 = ((j1 >> 8) & 0x0FF) + k2 * i3;
            int l3 = ((j1 >> 0) & 0x0FF) + l2 * i3;

            // Clamping keeps each channel in 0..255 before it is packed as 0xRRGGBB.
            if (j3 < 0)
                j3 = 0;

            if (k3 < 0)
                k3 = 0;

            if (l3 < 0)
                l3 = 0;

            if (j3 > 255)
                j3 = 255;

            if (k3 > 255)
                k3 = 255;

            if (l3 > 255)
                l3 = 255;

            int i4 = l3 + ((k3 << 8) + (j3 << 16));
            i4 &= 0xFFFFFF;
            // Each band is k / k1 wide, so k = 100 with k1 = 3 draws three 33-wide bands and
            // leaves the last column empty.
            drawClippedRect(g, i + ((k / k1) * i3), j, k / k1, l, i4);
        }
    }



    /*
     * Draw formatted text string.
     */
    void drawStyledText(Sprite g, int index, String s, int i, int j, int k, int l)
    {
        drawMarkupText(g, index, s, i, j, 0x12, k, l);
    }



    /*
     * Draw formatted text string.
     */
    void drawMarkupText(Sprite g, int index, String s, int i, int j, int k, int i1, int j1)
    {
        // unitStats[index] supplies the x offset (7), the y offset (8) and the wrap width (9),
        // which is scaled as a percentage by hasStartButton.
        int i2 = (int)this.unitStats[index][7];
        int j2 = (int)this.unitStats[index][8];
        int k2 = ((((int)this.unitStats[index][9] * this.hasStartButton) / 100));
        int k3 = 0;

        // direction caches the index of the font last set on g, so setFont runs only on a change.
        // A #f escape leaves it changed after the call returns.
        if (this.lastTarget != j1)
        {
            this.lastTarget = (short)j1;
            g.setFont(this.fonts[this.lastTarget]);
        }

        String s1 = "";
        int l3 = 0;
        int i4 = k3;
        int j4 = 0;
        int k4 = 0;
        for (; l3 < s.length(); l3++)
        {
            String s2 = s.substring(l3, l3 + 1);
            byte byte0;

            if (s2.equals("\n"))
                byte0 = 0;
            else if (s2.equals("#"))
            {
                l3++;
                if (l3 >= s.length())
                {
                    // A '#' as the last character is kept as text and ends the scan.
                    k3++;
                    break;
                }
                else
                {
                    String s4 = s.substring(l3, l3 + 1);

                    if (s4.equals("c"))
                        byte0 = 1;
                    else if (s4.equals("b"))
                        byte0 = 2;
                    else if (s4.equals("d"))
                        byte0 = 3;
                    else if (s4.equals("f"))
                        byte0 = 4;
                    else if (s4.equals("k"))
                        byte0 = 5;
                    else if (s4.equals("n")) // Newline
                        byte0 = 0;
                    else
                    {
                        // After an unknown letter, l3 steps back, so the '#' stays in the run as
                        // text and the letter is read again as an ordinary character.
                        l3--;
                        k3++;
                        continue;
                    }
                }
            }
            else
            {
                // The run from j4 through this character is measured in font pixels, which scale
                // with hasStartButton. It fits while the scaled left edge plus a 28-unit margin,
                // the pen position i4 and the run's width stay within the scaled width from
                // unitStats[index][9].
                int l2 = this.fonts[this.lastTarget].stringWidth(s.substring(j4, l3 + 1));

                if (k2 >= (i2 + i + 28) * this.hasStartButton / 100 + i4 + l2)
                {
                    k3++;
                    continue;
                }
                // On overflow, a run that holds a space is cut just after its last space, and l3
                // is set so the next pass starts on the first letter of the cut word. With no
                // space, the word breaks before the overflowing character, which then starts the
                // next line.
                l3--;
                int l1;
                if (s.substring(j4, l3 + 1).lastIndexOf(" ") >= 0)
                {
                    l3++;
                    l1 = l3 - j4 - s.substring(j4, l3 + 1).lastIndexOf(" ");
                    k3 -= l1 - 1;
                    l3 -= l1;
                    byte0 = 0;
                } else
                {
                    byte0 = 0;
                }
            }
            s1 = s.substring(j4, k3);
            // i4 is in font pixels. Multiplying by 100 / hasStartButton returns it to unscaled
            // units, e.g. i4 of 40 at hasStartButton 200 gives an offset of 20.
            drawString(g, s1, i2 + i + (i4 * 100) / this.hasStartButton, j + j2, 6, i1, 0xFFFFFFFF, this.lastTarget);
            i4 += this.fonts[this.lastTarget].stringWidth(s1);
            switch (byte0)
            {
                case 0: // Newline
                    j2 += k;
                    i4 = 0;
                    break;
                case 1:
                    // Escapes read colorArgs in order. #c and #b advance the index even when
                    // chargeLevel is above 0, so later escapes stay paired with their arguments.
                    if (this.chargeLevel <= 0)
                        i1 = this.colorArgs[k4];

                    k4++;
                    break;
                case 2:
                    if (this.chargeLevel <= 0)
                    {
                        int l4 = this.colorArgs[k4];
                    }

                    k4++;
                    break;
                case 3:
                    break;
                case 4:
                    // #f takes its font index from colorArgs and advances the index only when
                    // chargeLevel is 0 or less. The font is set again in both cases.
                    if (this.chargeLevel <= 0)
                    {
                        this.lastTarget = (short)this.colorArgs[k4];
                        k4++;
                    }
                    g.setFont(this.fonts[this.lastTarget]);
                    break;
            }
            j4 = l3 + 1;
            k3 = j4;
        }

        // Draws the tail that never reached a newline, escape or wrap.
        if (k3 > j4)
            drawString(g, s.substring(j4, k3), i2 + i + (i4 * 100) / this.hasStartButton, j + j2, 6, i1, 0xFFFFFFFF, this.lastTarget);
    }



    /*
     * Draws the three slot panels.
     */
    void drawPartyPanels(Sprite g, int j, boolean flag)
    {
        for (byte byte0 = 0; byte0 < 3; byte0++)
        {
            // Rows are 90 (0x5A) pixels apart, and the lower bar runs 364 wide from rowx.
            int rowx = this.hasMax / 2 - 196;

            drawBorder(g, 0, rowx, byte0 * 90 + 46, 0xFE, 60);

            drawBorder(g, 0, rowx + 0xFE - 4, byte0 * 0x5A + 47, 114, 32);
            drawOutlinedText(g, this.strings[0x7D], rowx + 0xFE - 4 + 10, byte0 * 0x5A + 63, 6, 0xFFC600, 0x7B3A00, 0);
            drawBorder(g, 0, rowx + 0xFE - 4, byte0 * 0x5A + 47 + 32 - 4, 114, 32);
            drawOutlinedText(g, this.strings[126], rowx + 0xFE - 4 + 10, byte0 * 0x5A + 59 + 32, 6, 0xFFC600, 0x7B3A00, 0);
            drawString(g, ":", rowx + 0xFE - 4 + 72, byte0 * 0x5A + 54 + 32, 24, 0xFFFFFF, 0x000000, 0);
            drawString(g, ":", rowx + 0xFE - 4 + 92, byte0 * 0x5A + 54 + 32, 24, 0xFFFFFF, 0x000000, 0);
            
            // Draw slot number box.
            drawHeaderBar(g, rowx - 8, byte0 * 0x5A + 44);
            // The 1-based slot number is stored in labels[0] before expandMessage(0x7F) is called.
            this.labels[0] = "" + (byte0 + 1);
            drawOutlinedText(g, expandMessage(0x7F), rowx + 10 - 8, byte0 * 0x5A + 44 + 10, 6, 0xFFFFFF, 0x000000, 0);

            drawBorder(g, 0, rowx, byte0 * 0x5A + 104, 364, 24);

            // A slot whose charStats[b][0] is 0 or less shows strings[129] instead of its details.
            if (this.charStats[byte0][0] > 0)
            {
                // A second label equal to strings[128] is drawn outlined in red.
                if (this.labelRows[byte0][1].equals(this.strings[128]))
                    drawOutlinedText(g, this.strings[128], rowx + 182, byte0 * 0x5A + 104 + 12, 3, 0xFFFFFF, 0xFF0000, 0);
                else
                    drawString(g, this.labelRows[byte0][1], rowx + 182, byte0 * 0x5A + 104 + 12, 3, 0xFFFFFF, 0, 0);

                if (this.charStats[byte0][19] == 1)
                    drawScaledSprite(g, this.cursorImage, 0x28, 0x2A, 0x1C, 0x28, 0, rowx + 18, byte0 * 90 + 64, 20);
                
                drawString(g, "" + this.charStats[byte0][18], rowx + 0xFE - 4 + 64, byte0 * 0x5A + 86, 24, 0xFFFFFF, 0, 0);
                drawString(g, "" + this.charStats[byte0][17], rowx + 0xFE - 4 + 86, byte0 * 0x5A + 86, 24, 0xFFFFFF, 0, 0);
                drawString(g, "" + this.charStats[byte0][16], rowx + 0xFE - 4 + 106, byte0 * 0x5A + 86, 24, 0xFFFFFF, 0, 0);

                // A value below 10 gets a "0" drawn to its left, so each field between the colons
                // reads as two digits.
                if (this.charStats[byte0][18] < 10)
                    drawString(g, "0", rowx + 0xFE - 4 + 56, byte0 * 0x5A + 86, 24, 0xFFFFFF, 0, 0);
                if (this.charStats[byte0][17] < 10)
                    drawString(g, "0", rowx + 0xFE - 4 + 72 + 6, byte0 * 0x5A + 86, 24, 0xFFFFFF, 0, 0);
                if (this.charStats[byte0][16] < 10)
                    drawString(g, "0", rowx + 0xFE - 4 + 98, byte0 * 0x5A + 86, 24, 0xFFFFFF, 0, 0);

                drawString(g, "" + this.charStats[byte0][21], rowx + 0xFE - 4 + 106, byte0 * 0x5A + 54, 24, 0xFFFFFF, 0, 0);
            }
            else
                drawString(g, this.strings[129], rowx + 292, byte0 * 90 + 104 + 12, 6, 0xFFFFFF, 0x000000, 0);
        }
    }



    /*
     * Draw a scaled image.
     */
    void drawScaledImage(Sprite g, Sprite2 src, int x, int y, int anchor)
    {
        // hasStartButton is a percentage, so at 150 an x of 20 lands on 30; the division
        // truncates.
        g.drawImage(src, this.hasStartButton * x / 100, this.hasStartButton * y / 100, anchor);
    }



    /**
     * Draws an image region with all coordinates doubled.
     */
    void drawSubImage(Sprite g, Sprite2 src, int j, int k, int l, int i1, int j1, int k1, int l1, int m)
    {
        // The transform j1 and the anchor m are passed through undoubled.
        g.drawRegion(src, j * 2, k * 2, l * 2, i1 * 2, j1, k1 * 2, l1 * 2, m);
    }



    /*
     * Draw a scaled image.
     */
    void drawTintedImage(Sprite g, Sprite2 src, int x, int y, int b1, int b2, int c, int d, int e, int f, int h, int anchor)
    {
        // Every position and size is scaled by hasStartButton percent. c is not scaled; it selects
        // the alpha from alphaLevels.
        x = this.hasStartButton * x / 100;
        y = this.hasStartButton * y / 100;
        b1 = this.hasStartButton * b1 / 100;
        b2 = this.hasStartButton * b2 / 100;
        d = this.hasStartButton * d / 100;
        e = this.hasStartButton * e / 100;
        f = this.hasStartButton * f / 100;
        h = this.hasStartButton * h / 100;
        g.drawScaledRegion(src, x, y, b1, b2, this.alphaLevels[c], d, e, f, h, anchor);
    }



    /*
     * Draw text string with auto line-breaks.
     */
    void drawText(Sprite g, String s, int x, int y, int width, int anchor, int direction)
    {
        drawFormattedText(g, s, x, y, width, 16, anchor, direction);
    }



    /*
     * Draw formatted text string.
     */
    void drawFormattedText(Sprite g, String s, int x, int y, int width, int lineSpacing, int i1, int j1)
    {
        int k1 = 0;
        int l1 = 0;
        int j2 = 0;
        String s1 = "";
        int k2 = 0;
        int l2 = 0;
        int i3 = 0;

        if (this.lastTarget != j1)
        {
            this.lastTarget = (short)j1;
            g.setFont(this.fonts[this.lastTarget]);
        }

        // Wrap width in font pixels, e.g. width 200 at hasStartButton 150 gives 300.
        int k3 = width * this.hasStartButton / 100;
        for (j2 = l2; j2 < s.length(); j2++)
        {
            s1 = s.substring(j2, j2 + 1);
            byte byte0;

            if (s1.equals("\n"))
                byte0 = 0;
            else if (s1.equals("#"))
            {
                j2++;
                // A '#' must be followed by another character; at the end of s this substring
                // throws StringIndexOutOfBoundsException.
                String s2 = s.substring(j2, j2 + 1);

                if (s2.equals("c"))
                    byte0 = 1;
                else if (s2.equals("b"))
                    byte0 = 2;
                else if (s2.equals("d"))
                    byte0 = 3;
                else if (s2.equals("f"))
                    byte0 = 4;
                else if (s2.equals("k"))
                    byte0 = 5;
                else if (s2.equals("n"))
                    byte0 = 0;
                else if (s2.equals("r"))
                    byte0 = 6;
                else if (s2.equals("w"))
                    byte0 = 7;
                else if (s2.equals("p"))
                    byte0 = 8;
                else
                {
                    i3++;
                    continue;
                }
            }
            else
            {
                int l3 = this.fonts[this.lastTarget].stringWidth(s.substring(l2, j2 + 1));

                if (k3 >= this.hasStartButton * k2 / 100 + k2 + l3)
                {
                    i3++;
                    continue;
                }
                
                j2--;
                
                if (s.substring(l2, j2 + 1).lastIndexOf(" ") >= 0)
                {
                    j2++;
                    int k4 = j2 - l2 - s.substring(l2, j2 + 1).lastIndexOf(" ");
                    i3 -= k4 - 1;
                    j2 -= k4;
                }
                
                byte0 = 0;
            }
            
            s1 = s.substring(l2, i3);
            drawString(g, s1, x + (k2 * 100) / this.hasStartButton, y + k1, 6, i1, 0xFFFFFFFF, this.lastTarget);
            k2 += this.fonts[this.lastTarget].stringWidth(s1);

            switch (byte0)
            {
                case 0: // \n
                    // Lines step by lineSpacing + 2, so drawText's 16 gives 18, the same step
                    // drawStyledText passes directly.
                    k1 += (lineSpacing + 2);
                    k2 = 0;
                    break;
                case 1:
                    if (this.chargeLevel <= 0)
                        i1 = this.colorArgs[l1];

                    l1++;
                    break;
                case 2:
                    if (this.chargeLevel <= 0)
                    {
                        int k5 = this.colorArgs[l1];
                    }

                    l1++;
                    break;
                case 3:
                    break;
                case 4:
                    if (this.chargeLevel <= 0)
                    {
                        this.lastTarget = (short)this.colorArgs[l1];
                        l1++;
                    }
                    g.setFont(this.fonts[this.lastTarget]);
                    break;
                case 5:
                    break;
                case 6:
                    i1 = 0xFF6F6F;
                    break;
                case 7:
                    i1 = 0xFFFFFF;
                    break;
                case 8:
                    // #p reads one more character. Digits 1 to 6 draw itemNames[14][digit] in
                    // place; any other character draws nothing and is skipped.
                    j2++;
                    String s3 = s.substring(j2, j2 + 1);
                    String s4 = "";

                    if (s3.equals("1"))
                        s4 = this.itemNames[14][1];
                    else if (s3.equals("2"))
                        s4 = this.itemNames[14][2];
                    else if (s3.equals("3"))
                        s4 = this.itemNames[14][3];
                    else if (s3.equals("4"))
                        s4 = this.itemNames[14][4];
                    else if (s3.equals("5"))
                        s4 = this.itemNames[14][5];
                    else if (s3.equals("6"))
                        s4 = this.itemNames[14][6];
                    
                    drawString(g, s4, x + (k2 * 100) / this.hasStartButton, y + k1, 6, i1, 0xFFFFFFFF, this.lastTarget);
                    k2 += this.fonts[this.lastTarget].stringWidth(s4);
                    
                    break;
            }
            l2 = j2 + 1;
            i3 = l2;
        }

        if (i3 > l2)
            drawString(g, s.substring(l2, i3), x + (k2 * 100) / this.hasStartButton, y + k1, 6, i1, 0xFFFFFFFF, this.lastTarget);
    }



    /**
     * Draws a horizontal frame of the given width.
     */
    void drawListFrame(Sprite g, boolean flag, int x, int y, int w)
    {
        // Uses the same layout with a 12-wide cap, 54-wide tiles and a 30-wide right cap; flag
        // selects source row 34 instead of 0. w = 200 gives two tiles, a 50-wide piece and the
        // right cap at x + 170.
        int k = (w - (12 + 30)) / 54;

        drawScaledSprite(g, this.images2[17], 0, flag ? 34 : 0, 12, 32, 0, x, y, 20);
        
        for (int i1 = 0; i1 < k; i1++)
            drawScaledSprite(g, this.images2[17], 12, flag ? 34 : 0, 54, 32, 0, x + 12 + i1 * 54, y, 20);

        if ((w - (12 + 30)) % 54 != 0)
            drawScaledSprite(g, this.images2[17], 12, flag ? 34 : 0, (w - (12 + 30)) % 54, 32, 0, x + 12 + k * 54, y, 20);
        
        drawScaledSprite(g, this.images2[17], 12 + 54, flag ? 34 : 0, 30, 32, 0, (x + w) - 30, y, 20);
    }



    /*
     * Screen transition effects.
     */
    void playScreenEffect(Sprite g, short star[])
    {
        // star[0] picks the effect, star[6] is the current step and star[5] the last step. This
        // method never advances star[6], so the caller must.
        switch (star[0])
        {
            case 0:
            case 1:
                // Nine nested bands are centred on pad / 2 and drawn widest first (factor 22), so
                // narrower ones paint over them. At star[6] = 2 the outer band is 88 tall and the
                // inner 56. Colours fall from 0x808080 to black.
                for (int i=0; i <= 8; i++)
                {
                    int color = 0x808080 - (0x101010 * i);
                    if (star[0] == 0)
                        drawPiece(g, color, 0, this.pad / 2 - (star[6] * (22 - i)), this.hasMax, (star[6] * (22 - i)) * 2, 20);
                    else
                        drawPiece(g, color, 0, this.pad / 2 - ((star[5] - star[6]) * (22 - i)), this.hasMax, ((star[5] - star[6]) * (22 - i)) * 2, 20);
                }

                // A star[0] of -1 matches no case, so later calls draw nothing until a new effect
                // is set.
                if (star[5] <= star[6])
                {
                    star[6] = 0;
                    star[0] = -1;
                }
                break;

            case 2:
            case 3:
                for (int i=0; i <= 8; i++)
                {
                    // Colours rise from 0x797979 on the outer band to 0xF9F9F9 on the inner one.
                    int color2 = 0x797979 + (0x101010 * i);
                    if (star[0] == 2)
                        drawPiece(g, color2, 0, this.pad / 2 - (star[6] * (22 - i)), this.hasMax, (star[6] * (22 - i)) * 2, 20);
                    else
                        drawPiece(g, color2, 0, this.pad / 2 - ((star[5] - star[6]) * (22 - i)), this.hasMax, ((star[5] - star[6]) * (22 - i)) * 2, 20);
                }

                if (star[5] <= star[6])
                {
                    star[6] = 0;
                    star[0] = -1;
                }
                break;

            case 4: // Full screen white.
                drawPiece(g, 0xFFFFFF, 0, 0, this.hasMax, this.pad, 20);

                if (star[5] <= star[6])
                {
                    star[6] = 0;
                    star[0] = -1;
                }
                break;

            case 21:
                for (int i=0; i <= 8; i++)
                {
                    for (int j=0; j <= 8; j++)
                    {
                        // Tile (i, j) appears once star[6] reaches i + j and is mirrored into all
                        // four quadrants around the centre tile.
                        if (i + j > star[6])
                            continue;

                        // Each channel loses 13 per step since the tile appeared. Step 19 leaves
                        // 0x080808; from step 20 the value goes negative and the tile is drawn
                        // black.
                        int color3 = 0xFFFFFF + (-0x0D0D0D * ((star[6] - i) - j));

                        if ((0xFFFFFF + (-0x0D0D0D * ((star[6] - i) - j))) < 0)
                            color3 = 0x000000;

                        drawPiece(g, color3, (this.hasMax - 38) / 2 + (i * 38), (this.pad - 22) / 2 + (j * 22), 38, 22, 20);
                        drawPiece(g, color3, (this.hasMax - 38) / 2 + (i * 38), (this.pad - 22) / 2 - (j * 22), 38, 22, 20);
                        drawPiece(g, color3, (this.hasMax - 38) / 2 - (i * 38), (this.pad - 22) / 2 + (j * 22), 38, 22, 20);
                        drawPiece(g, color3, (this.hasMax - 38) / 2 - (i * 38), (this.pad - 22) / 2 - (j * 22), 38, 22, 20);
                    }
                }

                if (star[5] <= star[6])
                {
                    star[6] = 0;
                    star[0] = -1;
                }
                break;
        }
    }
    
    
    public void onMessage(String message)
    {
    }


    /**
     * Fills one row of the effect parameters; the last value also goes to slots 8 and 9.
     */
    void setEffectParams(short index, short v1, short v2, short v3, short v4, short v5, short v6, short v7, short v8)
    {
        // Each row needs at least 10 entries.
        this.effectParams[index][0] = v1;
        this.effectParams[index][1] = v2;
        this.effectParams[index][2] = v3;
        this.effectParams[index][3] = v4;
        this.effectParams[index][4] = v5;
        this.effectParams[index][5] = v6;
        this.effectParams[index][6] = v7;
        this.effectParams[index][7] = v8;
        this.effectParams[index][8] = v8;
        this.effectParams[index][9] = v8;
    }


    
    /**
     * Clears the run flags, waits for the worker thread and optionally releases resources.
     */
    void stopWorker(boolean flag)
    {
        // The flags are cleared before join, which returns only once the thread has ended.
        this.isActive = false;
        this.paused = false;
        try
        {
            if (this.thread != null)
            {
                this.thread.join();
            }
        } 
        catch (Exception _ex) { }
        
        // Any exception from join, including interruption, is ignored, so release still runs when
        // flag is true.
        if (flag)
            release();
    }
    
    
    
    /**
     * Convert integer into an array of short; a byte of 255 is stored as -1.
     */
    void packInt(short array[], int pos, int value)
    {
        // Bytes are stored little-endian, so 0x01FF0203 becomes 3, 2, -1, 1.
        array[pos + 0] =  (short)( value        & 0x0FF);
        array[pos + 1] =  (short)((value >> 8)  & 0x0FF);
        array[pos + 2] =  (short)((value >> 16) & 0x0FF);
        array[pos + 3] =  (short)((value >> 24) & 0x0FF);
        
        // Only 255 can reach this test, since each value is masked to 0..255.
        if (array[pos + 0] >= 255) array[pos + 0] = -1;
        if (array[pos + 1] >= 255) array[pos + 1] = -1;
        if (array[pos + 2] >= 255) array[pos + 2] = -1;
        if (array[pos + 3] >= 255) array[pos + 3] = -1;
    }
    
    
    
    /**
     * Checks whether pos falls in one of the ranges for the given menu, or in the ranges shared by all.
     */
    boolean isInCharRange(int menu, int pos)
    {
        boolean isFound = true;
        
        // All bounds are inclusive. Menus 0 and 2 share 106 to 118, and menus 1 and 4 share 131 to
        // 141. Any other menu value checks only the shared ranges.
        switch (menu)
        {
            case 0:
                if ((pos >= 44 && pos <= 58) || (pos >= 106 && pos <= 118))
                    return isFound;
                break;
                
            case 1:
                if ((pos >= 59 && pos <= 72) || (pos >= 131 && pos <= 141))
                    return isFound;
                break;
                
            case 2:
                if ((pos >= 73 && pos <= 86) || (pos >= 106 && pos <= 118))
                    return isFound;
                break;
                
            case 3:
                if (pos >= 87 && pos <= 100)
                    return isFound;
                break;
                
            case 4:
                if ((pos >= 101 && pos <= 105) || (pos >= 131 && pos <= 141))
                    return isFound;
                break;
                
            default:
                break;
        }
        
        // The ranges 119 to 130 and 142 to 180 count for every menu.
        if ((pos < 119 || pos > 130) && (pos < 142 || pos > 180))
            isFound = false;
        
        return isFound;
    }
}
