package syronor.magitec.deaddragon;
import android.graphics.Point;

class BattleScreen extends engine.lib.graphics.BasePanel implements Runnable {

    int screenWidth;

    int screenHeight;

    int activePanel;
    boolean needsRedraw;

    engine.lib.graphics.Sprite2 cursorImage;

    Point cursorPoint = new Point();
    Point touchPoint = new Point();

    boolean paused3;

    boolean dirty3;
    SpriteLayer[] panels;
    boolean selected;
    int frameCount = 0;
    /**
     * offset[0] and offset[1] are added to the x and y of most draws in this class.
     */
    short[] offset = new short[2];
    /**
     * Holds 20 slots; index 6 and bufferIndex are read here.
     */
    engine.lib.graphics.Sprite2[] images = new engine.lib.graphics.Sprite2[16 + 4];
    byte bufferIndex = 0;
    short[][] unitStats;
    int level;
    short[][] cursors;
    int scrollX;
    int[] argValues;
    short[][] itemTable2;
    boolean flagO;
    short[] indexMap;
    byte visibleRows;
    int[][] costTable;
    int[] dataShortsB;
    String[][] itemNames;

    int gold2;
    int seed;
    short[][] animGrid;
    byte animIndex2;
    int[][] unitStats3;
    String[] strings;
    int[] equipIds2;
    Thread thread;
    engine.lib.graphics.Sprite2[] images2;
    String[] labels;
    /**
     * Picks the overlay from argValues[0]. Any exception in any branch is caught and dropped, so
     * an index that is out of range ends this frame's overlay silently instead of reaching the
     * caller.
     */
    void paintMode(engine.lib.graphics.Sprite _g) {
        try
        {
            if (this.argValues[0] == 0 || this.argValues[0] == 1) {
                HudElement cursorElement;
                cursorElement = this.panels[this.activePanel].getElement(this.cursors[0][0]);
                // frameCount / 2 % 2 is 0 for frames 0–1, 1 for frames 2–3, then 0 again, so the
                // marker shifts one pixel every two frames.
                drawMarker(_g, cursorElement.getOffsetX() + cursorElement.getWidth() - 16 + this.frameCount / 2 % 2, cursorElement.getOffsetY() + 10, 0);
            }
            else if (this.argValues[0] == 2)
            {
                if (cursors[1][2] > 0)
                {
                    int listBottom = this.panels[3].getViewTop() + this.panels[3].getViewHeight();
                    // Draws are clipped to panel 3's hit area, so rows that are only partly
                    // scrolled into view are cut at the panel edge.
                    clipToHitArea(_g, 3);

                    int yOfs;
                    for (yOfs = 0; yOfs < this.cursors[1][2]; yOfs++)
                    {
                        HudElement row = this.panels[3].getElement(yOfs);

                        // Rows ending above the top of panel 3 are skipped. The first row starting
                        // below listBottom ends the loop, which relies on rows being laid out in
                        // increasing Y order.
                        if (row.getOffsetY() + row.getHeight() >= this.panels[3].getViewTop())
                        {
                            if (row.getOffsetY() > listBottom)
                            {
                                break;
                            }

                            row.draw(_g);
                            // The row's id comes from the page selected by argValues[2]. A
                            // negative id leaves only the empty row frame drawn.
                            short itemId = animGrid[argValues[2]][yOfs];
                            if (itemId >= 0) {

                                // The name is white while gold2 covers costTable[0][itemId],
                                // otherwise red.
                                drawString(_g, itemNames[0][itemId], row.getOffsetX() + 32, row.getOffsetY() + row.getHeight() / 2, 6, this.gold2 >= costTable[0][itemId] ? 0xff_ffff : 0xff0000, -1, 0);
                                drawString(_g, itemNames[0][itemId], row.getOffsetX() + 32, row.getOffsetY() + row.getHeight() / 2, 6, this.gold2 >= costTable[0][itemId] ? 0xff_ffff : 0xff0000, -1, 0);
                                // Only ids 0 to 43 get the icon from images2[35].
                                if (itemId >= 0 && itemId <= 43) {
                                        drawScaledSprite(_g, this.images2[35], 0, 0, 20, 20, 0, row.getOffsetX() + 6, row.getOffsetY() + 14, 20);
                                }
                                drawNumber(_g, row.getOffsetX() + row.getWidth() - 22, row.getOffsetY() + 18, costTable[0][itemId], 0);
                            }
                        }
                    }

                    // The marker is drawn after the rows so it sits on top of them.
                    HudElement selectedRow = this.panels[3].getElement(this.cursors[1][0]);
                    drawMarker(_g, selectedRow.getOffsetX() + selectedRow.getWidth() - 16 + this.frameCount / 2 % 2, selectedRow.getOffsetY() + 10, 0);

                    // The gauge appears only when the row count in cursors[1][2] exceeds
                    // visibleRows. It is passed the track height, max scroll, knob length and
                    // current scroll, in that order.
                    if (this.cursors[1][2] > visibleRows)
                    {
                        // For example, with screenWidth 800 this is 800 - 428 = 372.
                        int barX = screenWidth - 298 - 96 - 30 - 4;
                        int barHeight = 188;
                        int trackX = barX + selectedRow.getWidth()+32;
                        int trackY = 112;
                        int knobY = panels[3].getContentHeight();
                        int knobHeight = 190;
                        int maxY = panels[ 3 ].getScrollY();
                        drawGauge( _g, 0, trackX, trackY, barHeight, knobY, knobHeight, maxY );
                    }
                    drawParams(_g);
                }

                // The arrows bob in opposite directions: the up arrow subtracts the blink and the
                // down arrow adds it. The up arrow sits at y 106 and the down arrow at y 282,
                // before offset.
                if ((this.animIndex2 < 0) && this.panels[3].getContentHeight() > 0) {
                    if (this.panels[3].getScrollY() > 0) {
                        int arrowX = this.screenWidth - 298 - 96 - 30 - 4;
                        drawScaledSprite(_g, this.cursorImage, 50, 0, 20, 24, 2, this.offset[0] + (arrowX - 24), this.offset[1] + (102 + 4 - this.frameCount / 2 % 2), 20);
                    }

                    if (this.panels[3].getScrollY() < this.panels[3].getContentHeight()) {
                        int arrowX = this.screenWidth - 298 - 96 - 30 - 4;
                        drawScaledSprite(_g, this.cursorImage, 50, 0, 20, 24, 0, this.offset[0] + (arrowX - 24), this.offset[1] + (102 + 208 - 24 - 4 + this.frameCount / 2 % 2), 20);
                    }
                }

                // Shown only when unitStats[6][1] equals unitStats[6][6] and animIndex2 is 0 or 2.
                // It lands at screenWidth - 60, y 66.
                if (this.unitStats[6][1] == this.unitStats[6][6] && (this.animIndex2 == 2 || this.animIndex2 == 0)) {
                    drawScaledSprite(_g, this.cursorImage, 50, 0, 20, 24, 0, this.offset[0] + (this.screenWidth - 34 - 264) + 264 - 20 - 6, this.offset[1] + (44 - 2 + this.frameCount / 2 % 2 + 54 - 6 - 24), 20);
                }
            } else if (this.argValues[0] == 3) {
                this.panels[2].getElement(0).draw(_g);
                this.panels[2].getElement(1).draw(_g);
                if (cursors[1][2] > 0)
                {
                    int listBottom = this.panels[3].getViewTop() + this.panels[3].getViewHeight();
                    clipToHitArea(_g, 3);

                    int yOfs;
                    for (yOfs = 0; yOfs < this.cursors[1][2]; yOfs++)
                    {
                        HudElement row = this.panels[3].getElement(yOfs);

                        if (row.getOffsetY() + row.getHeight() >= this.panels[3].getViewTop())
                        {
                            if (row.getOffsetY() > listBottom)
                            {
                                break;
                            }

                            row.draw(_g);
                            // The list is indirect: the row index goes through indexMap into
                            // itemTable2. The name turns 0xFF1000 when costTable[1] at the mapped
                            // index is 0.
                            if (itemTable2[indexMap[yOfs]][0] >= 0)
                            {
                                drawString(_g, itemNames[0][itemTable2[indexMap[yOfs]][0]], row.getOffsetX() + 32, row.getOffsetY() + row.getHeight() / 2, 6, costTable[1][indexMap[yOfs]] == 0 ? 0xFF1000 : 0xFFFFFF, -1, 0);
                            }
                        }
                    }
                    if (this.cursors[1][2] > visibleRows)
                    {
                        int barX = screenWidth - 392 - 44;
                        int barWidth = 392;
                        int barHeight = 142;
                        int trackX = barX + barWidth - 24;
                        int trackY = 160;
                        int knobHeight = 142;
                        int knobY = panels[3].getContentHeight();
                        int maxY = panels[3].getScrollY();
                        drawGauge( _g, 0, trackX, trackY, barHeight, knobY, knobHeight, maxY );

                    }

                    HudElement selectedRow = this.panels[3].getElement(cursors[1][0]);
                    drawMarker(_g, selectedRow.getOffsetX() + selectedRow.getWidth() - 16 + this.frameCount / 2 % 2, selectedRow.getOffsetY() + 10, 0);
                    drawParams(_g);
                }
            } else if (this.argValues[0] == 4 || this.argValues[0] == 5) {
                short quantity = this.cursors[9][0];

                if (this.argValues[0] == 4) {
                    short itemId = this.animGrid[this.argValues[2]][this.cursors[1][0]];
                    // A negative result from findMappedValue is shown as "99" further down.
                    int owned = this.findMappedValue(itemId);

                    if (owned >= 0) {
                        int remaining = 99 - owned;
                    }

                    this.panels[activePanel].getElement(0).draw(_g);
                    this.panels[activePanel].getElement(1).draw(_g);
                    drawString(_g,""
                            + (int) this.cursors[9][0], this.offset[0] + (this.screenWidth / 2 - 134) + 190, this.offset[1] + 70 + 52, 24, 0xffffff, -1, 0);
                    // The total is the quantity times the unit price, so 3 × 120 gives 360. It is
                    // written into labels[0] before expandMessage(80) on every frame; keep that
                    // order.
                    int totalPrice = this.cursors[9][0] * this.costTable[0][itemId];
                    this.labels[ 0 ] = "" + totalPrice;
                    drawString(_g, expandMessage( 80 ), offset[ 0 ] + screenWidth / 2 - 134 + 218,offset[ 1 ] + 70 + 123 - 5,24, 0xffffff, -1, 0);
                    int stock = this.findMappedValue( itemId );

                    // Negative means findMappedValue found no entry, and the fixed text "99" is
                    // drawn instead of a count.
                    if ( stock < 0 )
                    {
                        drawString(_g, "99",this.offset[ 0 ] + (this.screenWidth / 2 - 134) + 218, this.offset[ 1 ] + 70 + 102 - 5, 24,  0xffffff, -1,0);
                    }
                    else
                    {
                        drawString(_g, "" + stock, this.offset[ 0 ] + (this.screenWidth / 2 - 134) + 218, this.offset[1] + 70 + 102 - 5, 24, 0xffffff, -1, 0);
                    }
                    HudElement confirmButton = this.panels[activePanel].getElement(2);
                    confirmButton.draw(_g);
                    int drawX = confirmButton.getOffsetX();
                    int drawCenterY = confirmButton.getOffsetY();
                    // Button labels use alignment 3 at the element's centre. For example, a 100×40
                    // button at (20, 50) centres its text at (70, 70).
                    drawString(_g, strings[81], drawX + confirmButton.getWidth() / 2, drawCenterY + confirmButton.getHeight() / 2, 3, 0xffffff, -1, 0);
                    HudElement cancelButton = this.panels[activePanel].getElement(3);
                    cancelButton.draw(_g);
                    int drawX1 = cancelButton.getOffsetX();
                    int drawCenterY1 = cancelButton.getOffsetY();
                    drawString(_g, strings[82], drawX1 + cancelButton.getWidth() / 2, drawCenterY1 + cancelButton.getHeight() / 2, 3, 0xffffff, -1, 0);
                } else {
                    this.findMappedValue(this.indexMap[this.cursors[1][0]]);
                    this.panels[activePanel].getElement(0).draw(_g);
                    this.panels[activePanel].getElement(1).draw(_g);
                    drawString(_g, "" + (int) this.cursors[9][0], offset[0] + (this.screenWidth / 2 - 134) + 106 + 84, offset[1] + 70 + 52, 24, 0xffffff, -1, 0);
                    int itemId = this.itemTable2[this.indexMap[this.cursors[1][0]]][0];
                    short count = this.cursors[9][0];
                    // The price is costTable[1] indexed by the item id from itemTable2, multiplied
                    // by the quantity in cursors[9][0].
                    this.labels[ 0 ] = "" + this.costTable[1][itemId] * count;
                    drawString(_g,expandMessage( 80 ), offset[ 0 ] + screenWidth / 2 - 134 + 218, offset[ 1 ] + 70 + 102 - 5, 24, 0xffffff, -1, 0);
                    HudElement confirmButton = this.panels[activePanel].getElement(2);
                    confirmButton.draw(_g);
                    int drawX = confirmButton.getOffsetX();
                    int drawCenterY = confirmButton.getOffsetY();
                    drawString(_g, strings[83], drawX + confirmButton.getWidth() / 2, drawCenterY + confirmButton.getHeight() / 2, 3, 0xffffff, -1, 0);

                    HudElement cancelButton = this.panels[activePanel].getElement(3);
                    cancelButton.draw(_g);
                    int drawX1 = cancelButton.getOffsetX();
                    int drawCenterY1 = cancelButton.getOffsetY();
                    drawString(_g, strings[82], drawX1 + cancelButton.getWidth() / 2, drawCenterY1 + cancelButton.getHeight() / 2, 3, 0xffffff, -1, 0);
                }
            } else if (this.argValues[0] == 40) {
                // The menu draws inside panel 1's hit area.
                clipToHitArea(_g, 1);

                // There are five fixed entries, labelled strings[84] to strings[88] in order.
                for (int i = 0; i < 0 + 5; i++) { // 0..4
                    HudElement menuItem = this.panels[this.activePanel].getElement(i);
                    // element 3 is drawn only while it is shown
                    if (i == 3 && !menuItem.isActive()) {
                        continue;
                    }
                    menuItem.draw(_g);
                    int itemX = menuItem.getOffsetX();
                    int itemY = menuItem.getOffsetY();
                    String label = null;
                    if (i == 0) label = this.strings[84];
                    else if (i == 1) label = this.strings[85];
                    else if (i == 2) label = this.strings[86];
                    else if (i == 3) label = this.strings[87];
                    else if (i == 4) label = this.strings[88];
                    drawString(_g, label, itemX + menuItem.getWidth() / 2, itemY + menuItem.getHeight() / 2, 3, 0xffffff, -1, 0);
                }

                // 特定商取引法に基づく表記
                if (this.cursors[0][2] > 5) {
                    HudElement noticeElement = this.panels[this.activePanel].getElement(5);
                    noticeElement.draw(_g);
                    int noticeX = noticeElement.getOffsetX();
                    int noticeY = noticeElement.getOffsetY();
                    drawString(_g, "特定商取引法に基づく表記", noticeX + noticeElement.getWidth() / 2, noticeY + noticeElement.getHeight() / 2, 3, 0xffffff, -1, 0);
                }

                // スクロールバー
                int scrollTrackX  = this.scrollX + 100;
                int scrollTrackW  = 280;
                int scrollBarCurY = 46;
                int scrollBarH    = 174 - 0;

                // The track sits at scrollX + 394. scrollBarH is passed as both the track height
                // and the knob length.
                drawGauge( _g, 0, ( scrollTrackX + scrollTrackW ) + 14, scrollBarCurY, scrollBarH,
                        this.panels[ this.activePanel ].getContentHeight(), scrollBarH, this.panels[ this.activePanel ].getScrollY() );

                // カーソル矢印
                HudElement curElement = this.panels[this.activePanel].getElement(this.cursors[0][0]);
                drawMarker(_g, curElement.getOffsetX() + curElement.getWidth() - 16 + this.frameCount / 2 % 2, curElement.getOffsetY() + 10, 0);
                drawParams(_g);
            } else if (this.argValues[0] != 42 && this.argValues[0] != 43 && this.argValues[0] != 44) {
                if (this.argValues[0] == 46 || this.argValues[0] == 47 || this.argValues[0] == 48 || this.argValues[0] == 49) {
                    if (cursors[1][2] > 0)
                    {
                        int listBottom = this.panels[3].getViewTop() + this.panels[3].getViewHeight();
                        clipToHitArea( _g, 3 );

                        int yOfs;
                        for ( yOfs = 0; yOfs < this.cursors[ 1 ][ 2 ]; ++yOfs )
                        {
                            HudElement row = this.panels[ 3 ].getElement( yOfs );

                            if ( row.getOffsetY() + row.getHeight() >= this.panels[ 3 ].getViewTop() )
                            {
                                if ( row.getOffsetY() > listBottom )
                                {
                                    break;
                                }

                                row.draw( _g );
                                short skillId = this.indexMap[yOfs];
                                int color;
                                // A skill is drawn red (16711680) when canUseSkill rejects it or
                                // its dataShortsB value is above seed. Otherwise it is white
                                // (16777215).
                                if ( !this.canUseSkill( skillId ) )
                                {
                                    color = 16711680;
                                }
                                else
                                {
                                    color = this.dataShortsB[skillId] > this.seed ? 16711680 : 16777215;
                                }

                                if ( skillId >= 0 )
                                {
                                    drawString(_g, this.itemNames[10][skillId], row.getOffsetX() + 32, row.getOffsetY() + row.getHeight() / 2, 6, color, -1, 0);
                                    // The value is drawn 352 px into the row with alignment 10.
                                    drawString(_g, "" + this.dataShortsB[ skillId ], row.getOffsetX() + 352, row.getOffsetY() + row.getHeight() / 2, 10, color, -1, 0);
                                }
                            }
                        }

                        if ( this.cursors[ 1 ][ 2 ] > this.visibleRows )
                        {
                            // For example, with scrollX 0 the track is at x 456.
                            int trackX = this.scrollX + 72 + 408 - 24;
                            int trackY = 44;
                            int barHeight = 184;
                            int maxScroll = panels[ 3 ].getContentHeight();
                            int scroll = panels[ 3 ].getScrollY();
                            drawGauge( _g, 0, trackX, trackY, barHeight, maxScroll, barHeight, scroll);
                        }

                        HudElement selectedRow = this.panels[3].getElement(cursors[1][0]);
                        drawMarker(_g, selectedRow.getOffsetX() + selectedRow.getWidth() - 16 + this.frameCount / 2 % 2, selectedRow.getOffsetY() + 10, 0);
                        drawParams(_g);
                    }

                    if (this.argValues[0] == 47) {
                        // The 320×82 region is copied from images[bufferIndex] using the same
                        // coordinates for source and destination, with only offset added on the
                        // screen side.
                        drawScaledSprite( _g, this.images[this.bufferIndex], this.scrollX + 80, 120, 320, 82, 0, this.offset[0] + (this.scrollX + 80), this.offset[1] + 120, 20);
                        HudElement choice = this.panels[this.activePanel].getElement(cursors[2][0]);
                        // This marker sits 4 px further right than the list marker and is centred
                        // vertically on the choice, minus 14.
                        drawMarker(_g, choice.getOffsetX() + choice.getWidth() - 16 + 4 + this.frameCount / 2 % 2, choice.getOffsetY() + choice.getHeight() / 2 - 14, 0);
                    } else if ( this.argValues[ 0 ] == 48 )
                    {
                        if ( this.animIndex2 == 1 )
                        {
                            drawScaledSprite( _g, this.images[ this.bufferIndex ], this.scrollX + 80, 120, 320, 82, 0, this.offset[ 0 ] + (this.scrollX + 80), this.offset[ 1 ] + 120, 20 );
                            drawScaledSprite(_g, this.cursorImage, 50, 0, 20, 24, 0, this.offset[0] + (this.scrollX + 80) + 320 - 20 - 6, this.offset[1] + (120 + 82 - 6 - 24 + this.frameCount / 2 % 2), 20);
                        }
                        else
                        {
                            drawScaledSprite( _g, this.cursorImage, 50, 0, 20, 24, 0, this.offset[0] + (this.scrollX + 72) + 408 - 20 - 6, this.offset[1] + (236 + 84 - 6 - 24 + this.frameCount / 2 % 2), 20);
                        }
                    } else if ( this.argValues[ 0 ] == 49 )
                    {
                        drawScaledSprite( _g, this.cursorImage, 50, 0, 20, 24, 0, this.offset[0] + (this.scrollX + 72) + 408 - 20 - 6, this.offset[1] + (236 + 84 - 6 - 24 + this.frameCount / 2 % 2), 20);
                    }
                } else if (this.argValues[0] != 50 && this.argValues[0] != 51 && this.argValues[0] != 52) {
                    if (this.argValues[0] == 53) {
                        HudElement cursorElement = this.panels[this.activePanel].getElement(this.cursors[1][0]);
                        drawMarker(_g, cursorElement.getOffsetX() + cursorElement.getWidth() - 16 + this.frameCount / 2 % 2, cursorElement.getOffsetY() + 10, 0);
                    } else if (this.argValues[0] == 54) {
                        String waitText = this.strings[89];
                        // frameCount / 2 & 3 cycles 0 to 3 every eight frames, so frame 6 shows
                        // three dots.
                        for (int dots = 0; dots < (this.frameCount / 2 & 3); ++dots) {
                            waitText = waitText+(".");
                        }

                        // The text starts at screenWidth / 2 - 28, plus offset.
                        drawString(_g, waitText, this.offset[0] + (this.screenWidth / 2 - 14 - 14), this.offset[1] + this.screenHeight / 2, 6, 0xffffff, -1, 0);
                    } else if (this.argValues[0] == 55) {
                        drawScaledSprite( _g, this.images2[16], 104, 54, 12, 12, 0, this.offset[0] + (this.scrollX + 480 - 23), this.offset[1] + (234 + 86 - 22 + this.frameCount / 2 % 2), 20);
                    } else if (this.argValues[0] == 56 || this.argValues[0] == 57) {
                        HudElement cursorElement = this.panels[this.activePanel].getElement(this.cursors[1][0]);
                        drawMarker(_g, cursorElement.getOffsetX() + cursorElement.getWidth() - 14 + this.frameCount / 2 % 2, cursorElement.getOffsetY() + 10, 0);
                    }
                } else {
                    drawCounters(_g, this.cursors[2][0]);
                    if (this.argValues[0] == 50) {
                        // Each choice is 90 px tall, so choice 1 puts the marker at y 167 before
                        // offset. Mode 50 blinks with style 0; 51 and 52 use a still style 1.
                        drawMarker(_g, this.offset[0] + (this.screenWidth / 2 - 196) + 364 - 9 + this.frameCount / 2 % 2, this.offset[1] + 77 + this.cursors[2][0] * 90, 0);
                    } else {
                        drawMarker(_g, this.offset[0] + (this.screenWidth / 2 - 196) + 364 - 9, this.offset[1] + 77 + this.cursors[2][0] * 90, 1);
                    }

                    if (this.argValues[0] == 51) {
                        // images[6] is placed at (unitStats[3][7], unitStats[3][8]). The marker
                        // steps 133 px per cursors[3][0], starting at screenWidth / 2 - 22.
                        drawScaledImage( _g, this.images[6], this.offset[0] + this.unitStats[3][7], this.offset[1] + this.unitStats[3][8], 20);
                        drawMarker(_g, this.offset[0] + (this.screenWidth / 2 - 136) + 114 + this.cursors[3][0] * 133 + this.frameCount / 2 % 2, this.offset[1] + 134 + 53, 0);
                    }

                    if (this.argValues[0] == 52) {
                        drawScaledImage( _g, this.images[6], this.offset[0] + this.unitStats[3][7], this.offset[1] + this.unitStats[3][8], 20);
                        // The arrow hugs the right edge of a box unitStats[3][9] wide, 26 px in
                        // from the edge.
                        drawScaledSprite( _g, this.cursorImage, 50, 0, 20, 24, 0, this.offset[0] + (this.unitStats[3][7] + this.unitStats[3][9]) - 20 - 6, this.offset[1] + (this.unitStats[3][8] + 96 - 6 - 24 + this.frameCount / 2 % 2), 20);
                    }
                }
            } else {
                drawCounters(_g, this.cursors[2][0]);

                /* カーソル矢印 */
                if ( this.argValues[ 0 ] == 42 )
                {
                    int markerX = this.offset[0] + (this.screenWidth / 2 - 196) + 364 - 9;
                    int markerY = this.offset[1] + 77;
                    int blink = this.frameCount / 2 % 2;
                    // Only mode 42 blinks. Modes 43 and 44 draw a still marker with style 1.
                    drawMarker(_g, markerX + blink, markerY + (this.cursors[2][0] * 90), 0);
                } else
                {
                    int markerX = this.offset[0] + (this.screenWidth / 2 - 196) + 364 - 9;
                    int markerY = this.offset[1] + 77;
                    drawMarker(_g, markerX, markerY + this.cursors[2][0] * 90, 1);
                }
                if (this.argValues[0] == 43) {
                    drawScaledImage(_g, this.images[6], this.offset[0] + this.unitStats[3][7], this.offset[1] + this.unitStats[3][8], 20);
                    int centerX = this.screenWidth / 2;
                    int markerX = centerX - 136 + 114 + this.cursors[3][0] * 133;
                    int blink = this.frameCount / 2 % 2;
                    drawMarker(_g, this.offset[0] + (markerX + blink), this.offset[1] + 134 + 53, 0);
                }

                if (this.argValues[0] == 44) {
                    drawScaledImage(_g, this.images[6], this.offset[0] + this.unitStats[3][7], this.offset[1] + this.unitStats[3][8], 20);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Badges go at scrollX + 168 + unitStats3[unit][50] * 100, cast to short. They are drawn only
     * when unitStats3[unit][40] is -1.
     */
    void drawPartyUnit(engine.lib.graphics.Sprite _g, int unit) {
        short badgeX = (short)(this.scrollX + 90 + 108 - 30 + this.unitStats3[unit][50]
                * 100);

        // Each set bit of unitStats3[unit][48] draws a 16×16 icon at the same spot, so icons drawn
        // later cover earlier ones. Bits 4 and 32 draw nothing.
        if (this.unitStats3[unit][40] == -1) {
            if ((this.unitStats3[unit][48] & 1) != 0) {
                drawScaledSprite(_g, this.images2[18], 0 * 16, 0, 16, 16, 0, this.offset[0] + badgeX, this.offset[1] + 254, 20);
            }

            if ((this.unitStats3[unit][48] & 2) != 0) {

                drawScaledSprite(_g, this.images2[18], 0 * 16, 16, 16, 16, 0, this.offset[0] + badgeX, this.offset[1] + 254, 20);
            }

            if ((this.unitStats3[unit][48] & 8) != 0) {
                drawScaledSprite(_g, this.images2[18], 3 * 16, 0, 16, 16, 0, this.offset[0] + badgeX, this.offset[1] + 254, 20);
            }

            if ((this.unitStats3[unit][48] & 16) != 0) {
                drawScaledSprite(_g, this.images2[18], 2 * 16, 16, 16, 16, 0, this.offset[0] + badgeX, this.offset[1] + 254, 20);
            }

            if ((this.unitStats3[unit][48] & 128) != 0) {
                drawScaledSprite(_g, this.images2[18], 1 * 16, 0, 16, 16, 0, this.offset[0] + badgeX, this.offset[1] + 254, 20);
            }

            if ((this.unitStats3[unit][48] & 64) != 0) {
                drawScaledSprite(_g, this.images2[18], 1 * 16, 16, 16, 16, 0, this.offset[0] + badgeX, this.offset[1] + 254, 20);
            }
        }
    }

    /**
     * Unit 16 always uses column 4 for both halves. Other units read a pair from equipIds2 at
     * unitIndex * 2 and unitIndex * 2 + 1.
     */
    void paintPortrait(engine.lib.graphics.Sprite g, int unitIndex, int x, int y) {
        if ( unitIndex == 16 ) {
            drawScaledSprite( g,
                    this.images2[ 37 ], 4 * 32, 0, 32, 36, 0, x, y, 20 );
            drawScaledSprite( g,
                    this.images2[ 37 ], 4 * 32, 0, 32, 36, 1 , x + 32, y, 20 );
        }
        else
        {
            // A value of 0 uses column 2 of the top strip. A value n uses column n - 1 of the
            // strip at y 36, so 3 reads from x 64.
            if ( this.equipIds2[ unitIndex * 2 ] == 0 )
            {
                drawScaledSprite( g,
                        this.images2[ 37 ], 2 * 32, 0, 32, 36, 0, x, y, 20 );
            }
            else
            {
                drawScaledSprite( g, this.images2[ 37 ], ( this.equipIds2[ unitIndex * 2 ] - 1 ) * 32, 36, 32, 36, 0, x, y, 20 );
            }

            if ( this.equipIds2[ unitIndex * 2 + 1 ] == 0 )
            {
                // The right half is drawn at x + 32 with transform 1.
                drawScaledSprite( g, this.images2[ 37 ], 2 * 32, 0, 32, 36, 1 , x + 32, y, 20 );
            }
            else
            {
                drawScaledSprite( g, this.images2[ 37 ], ( this.equipIds2[ unitIndex * 2 + 1 ] - 1 ) * 32, 36, 32, 36, 1 , x + 32, y, 20 );
            }
        }
    }

    // left cap, (middleTiles + 6) repeated middle tiles, right cap
    void drawPartyFrame(engine.lib.graphics.Sprite _g, int row, int x, int y, int middleTiles) {
        // For example, with middleTiles 2 this gives 8 tiles and puts the right cap at x + 212,
        // for a total width of 250. The row argument picks which 60 px strip is used.
        int tileCount = middleTiles + 6;
        drawScaledSprite( _g, this.images2[ 24 ], 0, row * 60, 116, 60, 0, x, y, 20 );
        for ( int tile = 0; tile < tileCount; tile++ ) {
            drawScaledSprite( _g, this.images2[ 24 ], 116, row * 60, 12, 60, 0, x + 116 + tile * 12, y, 20 );
        }
        drawScaledSprite( _g, this.images2[ 24 ], 128, row * 60, 38, 60, 0, x + 116 + tileCount * 12, y, 20 );
    }
}
