package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

/**
 * Panel that draws the current screen into the sprite graphics[index3]; which screen is drawn
 * follows modes[0], and which parts of it follows the bits of flags.
 */
class BattleScreen extends BasePanel implements Runnable
{
	int scrollX;
	int screenWidth;
	boolean finished3;
	boolean paused3;
	String[] itemValues;
	int[] menuValues;
	String message;
	Page[] panels;
	int activePanel;
	int index;
	boolean dragging;
	boolean selected;
	boolean flagO;

	Point cursorPoint = new Point();
	Point endPoint = new Point();

	// bit mask of the screen parts to redraw
	short dirtyFlags = 4095;

	int[] numHits = new int[2];
	Sprite[] graphics = new Sprite[20];

	/**
	 * Index of the entry of graphics that drawScene draws into; graphics[6] is also drawn into
	 * directly for dialog windows.
	 */
	byte index3 = 0;

	short[][] unitStats;
	Sprite2[] images;
	Sprite2[] effects;
	byte[] state;
	short[][] cursors;
	int[] modes;
	int[][] int25;
	int[] stats;
	short[][] param2;
	short[][] param52;
	short[] indexMap;
	String[][] itemNames;
	int gold2;
	short[][] param33;
	byte _enemyIndex2;
	String[] categoryNames;
	String[] exTexts;
	boolean active;
	String[] lines2;
	Thread thread;

	/**
	 * Draws only the parts whose bits are set in flags, so each bit has to be cleared and set by
	 * the caller. Any exception thrown while drawing, such as an index out of range, ends the
	 * frame early and is not reported, leaving the parts drawn so far.
	 */
	void drawScene(Sprite paramGraphics)
	{
		try
		{
			// background and header frames
			if (modes[0] != 58 && modes[0] != 59)
			{
				// Modes from 40 up, except 42–44 and 50–52, get tiles plus the header frames.
				// Modes below 40 and 42–44, 50–52 get tiles only. Modes 58 and 59 get neither.
				if (modes[0] >= 40 && modes[0] != 42 && modes[0] != 43 && modes[0] != 44 && modes[0] != 50 && modes[0] != 51 && modes[0] != 52)
				{
					if (((dirtyFlags & 0x1) != 0))
					{
						drawTiles(graphics[index3]);
						// Modes 56 and 57 keep the tiles but have no header.
						if (modes[0] != 56 && modes[0] != 57)
						{
							// The two header frames abut: 72 + 118 = 190, and 190 + 290 = 480.
							// Labels are placed relative to these frames, e.g. 72 + 59 is the
							// centre of the first.
							drawBorder(graphics[index3], 1, 72 + scrollX, 0, 118, 32);
							drawBorder(graphics[index3], 1, 190 + scrollX, 0, 290, 32);

							drawOutlinedText(graphics[index3], exTexts[40], scrollX + 72 + 59, 16, 3, 0xffffff, 0x2d3c, 0);
							drawOutlinedText(graphics[index3], exTexts[41], scrollX + 190 + 22, 16, 6, 0xffffff, 0x2d3c, 0);
							drawNumber(graphics[index3], scrollX + 190 + 264, 12, gold2, 0);
						}
					}
				}
				else
				{
					if (((dirtyFlags & 0x1) != 0))
					{
						drawTiles(graphics[index3]);
					}
				}
			}
			// Modes 0–7 redraw this panel when either bit 0x1 or bit 0x8 is set.
			if (modes[0] <= 0x07 && (((dirtyFlags & 0x1) != 0) || ((dirtyFlags & 0x8) != 0)))
			{
				drawPanelB(graphics[index3]);
			}
			switch (modes[0])
			{
			case 0:
			case 1:
				{
					if (((dirtyFlags & 0x1) != 0))
					{
						if (unitStats[0][1] == unitStats[0][6])
						{
						}
						drawIcons(graphics[index3], 0x6 + cursors[0][0]);
					}
					if (((dirtyFlags & 0x2) != 0))
					{
						HudElement he = panels[activePanel].getElement(0);
						he.draw(graphics[index3]);
						// Each label is centred on its element, so moving or resizing an element
						// moves its text with it.
						drawString(graphics[index3], exTexts[40], he.getOffsetX() + (he.getWidth() / 2), he.getOffsetY() + (he.getHeight() / 2), 3, 0xffffff, -1, 0);
						he = panels[activePanel].getElement(1);
						he.draw(graphics[index3]);
						drawString(graphics[index3], exTexts[42], he.getOffsetX() + (he.getWidth() / 2), he.getOffsetY() + (he.getHeight() / 2), 3, 0xffffff, -1, 0);
						he = panels[activePanel].getElement(2);
						he.draw(graphics[index3]);
						drawString(graphics[index3], exTexts[43], he.getOffsetX() + (he.getWidth() / 2), he.getOffsetY() + (he.getHeight() / 2), 3, 0xffffff, -1, 0);

						break;
					}

					break;
				}
			case 0x02:
				{
					if (((dirtyFlags & 0x1) != 0))
					{
						if (unitStats[0][1] == unitStats[0][6])
						{
							drawIcons(graphics[index3], 0x6);
						}
					}

					if (((dirtyFlags & 0x10) != 0))
					{
						// This frame ends 4 px left of the 96-wide column at screenWidth - 126.
						// With screenWidth 480 it spans 56..354 and the column spans 354..450.
						drawBorder(graphics[index3], 0, screenWidth - 298 - 96 - 30 - 4, 102, 298, 208);

						// Only items above 43 get the party column. The comparison at flag 0x20
						// uses the same threshold, so the two must change together.
						if (param33[modes[2]][cursors[1][0]] > 0x2b)
						{
							drawBorder(graphics[index3], 0, screenWidth - 96 - 30, 102, 96, 208);

							drawPanel(graphics[index3], 16);

							// one icon per party member
							for (int i = 0; i < 5; i++)
							{
								// A member with int25[i][20] == 0 gets no icon and no comparison.
								// Rows are 38 px apart, starting at y 116.
								if (int25[i][20] == 0)
								{
									continue;
								}

								// int25[i][19] picks a 34-px cell along the top row of effects[0].
								drawScaledSprite(graphics[index3], effects[0], int25[i][19] * 34, 0, 34, 34, 0, screenWidth - 96 - 30 + 30, 116 + 38 * i, 20);
							}
						}
					}

					if (((dirtyFlags & 0x20) != 0))
					{
						short item = param33[modes[2]][cursors[1][0]];

						if (unitStats[5][1] == unitStats[5][6] && item > 43)
						{
							int raceId = 0;

							// Items 44..105 give 0, 106..140 give 1, and 141 and above give 2.
							if (item <= 105)
							{
								raceId = 0;
							}
							else if (item < 141)
							{
								raceId = 1;
							}
							else
							{
								raceId = 2;
							}

							// compare the selected item with what each member has now
							for (int i = 0; i < 5; i++)
							{
								if (int25[i][20] == 0)
								{
									continue;
								}

								int termAcl = 0;
								// raceId 0 passes the item as the first equipment argument;
								// otherwise it replaces the second. The new value is read back
								// from stats[4] or stats[5] below, and termAcl holds the value it
								// is compared with.
								if (raceId == 0)
								{
									termAcl = int25[i][4];
									int secondAcl = int25[i][7];
									computeStats(i, item, param2[i][1], param2[i][2], param2[i][3], param2[i][4], int25[i][33]);
								}
								else
								{
									termAcl = int25[i][5];
									int secondAcl = int25[i][8];
									computeStats(i, param2[i][0], item, param2[i][2], param2[i][3], param2[i][4], int25[i][33]);
								}
								boolean b = isInCharRange(int25[i][19], item);
								// When isInCharRange is false, a fixed 34x34 cell is drawn over
								// the member's icon instead of a number.
								if (b == false)
								{
									drawScaledSprite(graphics[index3], effects[0], 38, 122, 34, 34, 0, screenWidth - 96 - 30 + 30, 116 + 38 * i, 20);
								}
								else if (raceId != 2 && raceId != 3)
								{
									// If the member already holds this item in that slot, red text
									// is shown in place of a number.
									if (param2[i][raceId] == item)
									{
										drawOutlinedText(graphics[index3], exTexts[44], screenWidth - 96 - 30 + 56, i * 38 + 142, 24, 0xff0000, -1, 0);
									}
									else if (raceId == 0)
									{
										// A higher value is drawn with style 2 and the cell at
										// (40,66); a lower one with style 1 and the cell at
										// (52,66). An equal value draws nothing.
										if (stats[4] > termAcl)
										{
											drawNumber(graphics[index3], screenWidth - 96 - 30 + 56, i * 38 + 142, stats[4], 2);
											drawScaledSprite(graphics[index3], images[18], 40, 66, 12, 12, 0, screenWidth - 96 - 30 + 56 + 8, i * 38 + 142, 20);
										}
										else if (stats[4] < termAcl)
										{
											drawNumber(graphics[index3], screenWidth - 96 - 30 + 56, i * 38 + 142, stats[4], 1);
											drawScaledSprite(graphics[index3], images[18], 52, 66, 12, 12, 0, screenWidth - 96 - 30 + 56 + 8, i * 38 + 142, 20);
										}
									}
									else
									{
										if (stats[5] > termAcl)
										{
											drawNumber(graphics[index3], screenWidth - 96 - 30 + 56, i * 38 + 142, stats[5], 2);
											drawScaledSprite(graphics[index3], images[18], 40, 66, 12, 12, 0, screenWidth - 96 - 30 + 56 + 8, i * 38 + 142, 20);
										}

										if (stats[5] < termAcl)
										{
											drawNumber(graphics[index3], screenWidth - 96 - 30 + 56, i * 38 + 142, stats[5], 1);
											drawScaledSprite(graphics[index3], images[18], 52, 66, 12, 12, 0, screenWidth - 96 - 30 + 56 + 8, i * 38 + 142, 20);
										}
									}
								}
							}
						}

						// information window
						if (unitStats[6][1] == unitStats[6][6])
						{
							drawBorder(graphics[index3], 0, screenWidth - 34 - 294, 42, 294, 54);

							// _enemyIndex2 2 and 0 show fixed texts. Any other value shows the
							// item's icon. The breaks leave the switch.
							if (_enemyIndex2 == 2)
							{
								drawString(graphics[index3], exTexts[45], screenWidth - 34 - 294 + 14, 64, 6, 0xffffff, -1, 0);
								break;
							}
							if (_enemyIndex2 == 0)
							{
								drawString(graphics[index3], exTexts[46], screenWidth - 34 - 294 + 14, 64, 6, 0xffffff, -1, 0);
								break;
							}
							drawSpriteIcon(graphics[index3], 0x6, item, screenWidth - 34 - 294, 42);
						}
					}

					break;
				}
			case 0x03:
				{
					if (((dirtyFlags & 0x1) != 0))
					{
						if (unitStats[0][1] == unitStats[0][6])
						{
							drawIcons(graphics[index3], 0x7);
						}
					}

					if (((dirtyFlags & 0x10) != 0))
					{
						if (unitStats[4][1] == unitStats[4][6])
						{
							drawBorder(graphics[index3], 0, screenWidth - 392 - 44, 102, 392, 48);
							drawBorder(graphics[index3], 0, screenWidth - 392 - 44, 146, 392, 164);

							drawString(graphics[index3], categoryNames[cursors[1][1]], screenWidth - 392 - 44 + 196, 121, 3, 0xffffff, -1, 0);
							// cursors[1][2] == 0 means the list is empty, and exTexts[3] is shown
							// in place of entries.
							if (cursors[1][2] == 0)
							{
								drawString(graphics[index3], exTexts[3], screenWidth - 392 - 44 + 26, 162, 6, 0xffffff, -1, 0);
							}
						}
					}

					if (((dirtyFlags & 0x20) != 0))
					{
						short item;
						// item stays -1 when the list is empty or the param52 entry is negative.
						// -1 suppresses the icon below.
						if (cursors[1][2] > 0)
						{
							// indexMap turns the cursor row into a param52 row.
							if (param52[indexMap[cursors[1][0]]][0] >= 0)
							{
								item = param52[indexMap[cursors[1][0]]][0];
							}
							else
							{
								item = -1;
							}
						}
						else
						{
							item = -1;
						}

						if (unitStats[5][1] == unitStats[5][6] && cursors[1][2] > 0 && item >= 0 && item <= 43)
						{
						}

						if (unitStats[6][1] == unitStats[6][6])
						{
							drawBorder(graphics[index3], 0, screenWidth - 34 - 294, 42, 294, 54);
							if (item >= 0)
							{
								drawSpriteIcon(graphics[index3], 0x6, item, screenWidth - 34 - 294, 42);
							}
						}
					}
					break;
				}

			case 0x04:
			case 0x05:
			case 0x06:
			case 0x07:
				{
					// heights of the stacked frames
					int[] y = {
							36, 52, 60, 68
						};

					// Stacked frame heights total 216. Each frame starts 4 px higher than the sum
					// before it, so they overlap: tops are at 70, 102, 150 and 206, and the last
					// ends at 274.
					if (((dirtyFlags & 0x1) != 0))
					{
						drawIcons(graphics[index3], 0x6 + cursors[0][0]);
						// Mode 5, or modes 6/7 with cursor 1, take the branch below using param52.
						// Mode 4, or modes 6/7 with cursor 0, fall through to the param33 layout.
						// Modes 6/7 with any other cursor draw only the icons.
						if (modes[0] != 0x04 && (modes[0] != 0x06 && modes[0] != 0x07 || cursors[0][0] != 0))
						{
							if (modes[0] != 0x05 && (modes[0] != 0x06 && modes[0] != 0x07 || cursors[0][0] != 1))
							{
								break;
							}
							int totalY = 0;
							int wid = 268;
							// Centres the 268-wide frames: screenWidth / 2 - 134.
							int cx = screenWidth / 2 - wid / 2;
							for (int i = 0; i < 4; i++)
							{
								drawBorder(graphics[index3], 2, cx, 70 + totalY - i * 4, wid, y[i]);
								totalY += y[i];
							}

							drawString(graphics[index3], exTexts[50], cx + 28, 120, 20, 0xffffff, -1, 0);
							drawString(graphics[index3], exTexts[51], cx + 28, 170, 20, 0xffffff, -1, 0);
							short item = param52[indexMap[cursors[1][0]]][0];
							short depth = cursors[9][0];
							drawString(graphics[index3], itemNames[0][item], cx + wid / 2, 88, 3, 0xffffff, -1, 0);
							break;
						}
						int totalY = 0;
						int wid = 268;
						int cx = screenWidth / 2 - wid / 2;
						for (int i = 0; i < 4; i++)
						{
							drawBorder(graphics[index3], 2, cx, 70 + totalY - i * 4, wid, y[i]);
							totalY += y[i];
						}

						drawString(graphics[index3], exTexts[47], cx + 22, 122, 20, 0xffffff, -1, 0);
						drawString(graphics[index3], exTexts[48], cx + 22, 124 + 41, 20, 0xffffff, -1, 0);
						drawString(graphics[index3], exTexts[49], cx + 22, 124 + 62, 20, 0xffffff, -1, 0);
						short item = param33[modes[2]][cursors[1][0]];
						short depth = cursors[9][0];
						item = param33[modes[2]][cursors[1][0]];
						drawString(graphics[index3], itemNames[0][item], cx + wid / 2, 88, 3, 0xffffff, -1, 0);
					}
					break;
				}
			case 40:
				{
					if (((dirtyFlags & 0x1) != 0))
					{
						// cursors[0][0] values 0–5 each pick a help text in the same 400x86 frame
						// at y 234. Other values draw nothing.
						if (cursors[0][0] == 0)
						{
							drawBorder(graphics[index3], 0, scrollX + 40, 234, 400, 86);
							drawString(graphics[index3], exTexts[52], scrollX + 40 + 10, 250, 6, 0xffffff, -1, 0);
							drawString(graphics[index3], exTexts[53], scrollX + 40 + 10, 268, 6, 0xff0000, -1, 0);
							drawString(graphics[index3], exTexts[54], scrollX + 40 + 10, 286, 6, 0x5efbe3, -1, 0);
							drawString(graphics[index3], exTexts[55], scrollX + 40 + 10, 304, 6, 0x5efbe3, -1, 0);
						}
						if (cursors[0][0] == 1)
						{
							drawBorder(graphics[index3], 0, scrollX + 40, 234, 400, 86);
							drawString(graphics[index3], exTexts[56], scrollX + 40 + 10, 250, 6, 0xffffff, -1, 0);
							drawString(graphics[index3], exTexts[57], scrollX + 40 + 10, 268, 6, 0xff0000, -1, 0);
						}
						if (cursors[0][0] == 2)
						{
							drawBorder(graphics[index3], 0, scrollX + 40, 234, 400, 86);
							drawString(graphics[index3], exTexts[58], scrollX + 40 + 10, 250, 6, 0xffffff, -1, 0);
							// When getStatusCode() is not 0, exTexts[265] takes the second line
							// and exTexts[59] moves down one line.
							if (hasNameSet() == 0)
							{
								drawString(graphics[index3], exTexts[59], scrollX + 40 + 10, 268, 6, 0xff0000, -1, 0);
							}
							else
							{
								drawString(graphics[index3], exTexts[265], scrollX + 40 + 10, 268, 6, 0xffffff, -1, 0);
								drawString(graphics[index3], exTexts[59], scrollX + 40 + 10, 286, 6, 0xff0000, -1, 0);
							}
						}
						if (cursors[0][0] == 3)
						{
							drawBorder(graphics[index3], 0, scrollX + 40, 234, 400, 86);
							drawString(graphics[index3], exTexts[60], scrollX + 40 + 10, 250, 6, 0xffffff, -1, 0);
						}
						if (cursors[0][0] == 4)
						{
							drawBorder(graphics[index3], 0, scrollX + 40, 234, 400, 86);
							drawString(graphics[index3], exTexts[61], scrollX + 40 + 10, 250, 6, 0xffffff, -1, 0);
						}
						if (cursors[0][0] == 5)
						{
							drawBorder(graphics[index3], 0, scrollX + 40, 234, 400, 86);
							// These two lines are literal text rather than entries of exTexts.
							drawString(graphics[index3], "\u8ffd\u52a0\u8ab2\u91d1\u3092\u3054\u5229\u7528\u306e\u524d\u306b\u3001",
									scrollX + 40 + 10, 250, 6, 0xffffff, -1, 0);
							drawString(graphics[index3],
									"\u5fc5\u305a\u7279\u5b9a\u5546\u53d6\u5f15\u6cd5\u306b\u57fa\u3065\u304f\u8868\u8a18\u3092\u3054\u78ba\u8a8d\u4e0b\u3055\u3044",
									scrollX + 40 + 10, 268, 6, 0xffffff, -1, 0);
						}
					}
					break;
				}
			case 42:
			case 43:
			case 44:
				{
					if (((dirtyFlags & 0x1) != 0))
					{
						drawBackground(graphics[index3]);
						drawString(graphics[index3], exTexts[62], screenWidth / 2, 12 + 1, 3, 0xffffff, 0, 0);

						drawMenuPanel(graphics[index3], 2, 0, 24);
					}
					if (((dirtyFlags & 0x2) != 0))
					{
						// The third argument is true only while state[2] is 8.
						drawPartyPanels(graphics[index3], cursors[2][0], state[2] == 8);
					}

					// dialog window
					if (((dirtyFlags & 0x8) != 0))
					{
						// Dialogs draw into graphics[6] at its own origin, sized by
						// unitStats[3][9] by unitStats[3][10]. Bit 0x8 draws the frame and bit 0x4
						// draws the buttons.
						if (modes[0] == 43)
						{
							drawBorder(graphics[6], 2, 0, 0, unitStats[3][9], unitStats[3][10]);
							drawString(graphics[6], exTexts[63], unitStats[3][9] / 2, 12 + 12, 3, 0xffffff, -1, 0);
						}
						if (modes[0] == 44)
						{
							// Mode 44 draws a style 0 frame and then a style 2 frame over the same
							// area.
							drawBorder(graphics[6], 0, 0, 0, unitStats[3][9], unitStats[3][10]);
							drawBorder(graphics[6], 2, 0, 0, unitStats[3][9], unitStats[3][10]);
							drawString(graphics[6], exTexts[64], unitStats[3][9] / 2, unitStats[3][10] / 2, 3, 0xffffff, -1, 0);
						}
					}
					if (((dirtyFlags & 0x4) != 0))
					{
						if (modes[0] == 43)
						{
							HudElement item = panels[activePanel].getElement(0);
							item.draw(graphics[6]);
							item = panels[activePanel].getElement(1);
							item.draw(graphics[6]);

							drawString(graphics[6], exTexts[19], panels[activePanel].getElement(0).getOffsetX() + panels[activePanel].getElement(0).getWidth() / 2, panels[activePanel].getElement(0).getOffsetY() + panels[activePanel].getElement(0).getHeight() / 2, 3, 0xffffff, -1, 0);
							drawString(graphics[6], exTexts[20], panels[activePanel].getElement(1).getOffsetX() + panels[activePanel].getElement(1).getWidth() / 2, panels[activePanel].getElement(1).getOffsetY() + panels[activePanel].getElement(1).getHeight() / 2, 3, 0xffffff, -1, 0);
						}
					}
					break;
				}

			case 46: case 47: case 48: case 49:

				if ((dirtyFlags & 0x10) != 0)
				{
					if (unitStats[4][1] == unitStats[4][6])
					{
						drawBorder(graphics[index3], 2, scrollX + 72, 32, 408, 204);
					}
				}
				if ((dirtyFlags & 0x1) != 0)
				{
					if (unitStats[6][1] == unitStats[6][6])
					{
						if( modes[0] != 49 )
						{
							// The description is shown only when _enemyIndex2 is -1 or 1.
							if( _enemyIndex2 == -1 || _enemyIndex2 == 0x1 )
							{
								drawBorder(graphics[index3], 0, scrollX + 72, 236, 408, 84);
								short itemId = indexMap[cursors[1][0]];
								// Entries from 19 up start 8 px higher, at y 252 rather than 260.
								if (itemId < 19)
								{
									drawText(graphics[index3], itemNames[11][itemId], scrollX + 72 + 16, 256 + 4, 376, 0xffffff, 0);
								}
								else
								{
									drawText(graphics[index3], itemNames[11][itemId], scrollX + 72 + 16, 256 + 4 - 8, 376, 0xffffff, 0);
								}
							}
						}
						else
						{
							drawBorder(graphics[index3], 0, scrollX + 72, 236, 408, 84);
							drawString(graphics[index3], exTexts[65], scrollX + 72 + 204, 256 + 10, 3, 0xffffff, -1, 0);
							drawString(graphics[index3], exTexts[66], scrollX + 72 + 204, 256 + 34, 3, 0xffffff, -1, 0);
						}
					}
				}
				if ((dirtyFlags & 0x80) != 0)
				{
					if( modes[0] == 47 )
					{
						if( unitStats[6][1] == unitStats[6][6] )
						{
							drawBorder(graphics[index3], 0, scrollX + 80, 120, 320, 82);
							drawString(graphics[index3], exTexts[67], scrollX + 80 + 160, 120 + 16, 3, 0xffffff, -1, 0);
						}
					}
					else if( modes[0] == 48 )
					{
						if( _enemyIndex2 == 0x0 )
						{
							drawBorder(graphics[index3], 0, scrollX + 72, 236, 408, 84);
							drawString(graphics[index3], exTexts[46], scrollX + 72 + 14, 264, 6, 0xffffff, -1, 0);
						}
						else if( _enemyIndex2 == 0x1 )
						{
							drawBorder(graphics[index3], 0, scrollX + 80, 120, 320, 82);
							drawString(graphics[index3], exTexts[68], scrollX + 80 + 160, 161, 3, 0xffffff, -1, 0);
						}
						else
						{
							drawBorder(graphics[index3], 0, scrollX + 72, 236, 408, 84);
							int lhx = scrollX + 72 + 20;
							drawString(graphics[index3], exTexts[69], lhx, 264, 6, 0xffffff, -1, 0);
							drawString(graphics[index3], exTexts[70], lhx, 284, 6, 0xffffff, -1, 0);
						}
					}
				}
				// selection panel
				if ((dirtyFlags & 0x40) != 0)
				{
					if( modes[0] == 47 )
					{
						panels[activePanel].getElement(0).draw(graphics[index3]);
						panels[activePanel].getElement(1).draw(graphics[index3]);
						// Button labels sit 56 px either side of 240, the centre of the 320-wide
						// frame starting at scrollX + 80.
						drawString(graphics[index3], exTexts[19], scrollX + 80 + 160 - 56, 172, 3, 0xffffff, -1, 0);
						drawString(graphics[index3], exTexts[20], scrollX + 80 + 160 + 56, 172, 3, 0xffffff, -1, 0);
					}
				}
				break;

			case 50:
			case 51:
			case 52:
				{
					if (((dirtyFlags & 0x1) != 0))
					{
						drawBackground(graphics[index3]);
						drawString(graphics[index3], exTexts[62], screenWidth / 2, 12 + 1, 3, 0xffffff, 0, 0);
					}
					if (((dirtyFlags & 0x2) != 0))
					{
						drawPartyPanels(graphics[index3], cursors[2][0], state[2] == 8);
					}

					if (((dirtyFlags & 0x8) != 0))
					{
						if (modes[0] == 51)
						{
							drawBorder(graphics[6], 2, 0, 0, unitStats[3][9], unitStats[3][10]);
							drawString(graphics[6], exTexts[63], unitStats[3][9] / 2, 12 + 12, 3, 0xffffff, -1, 0);
						}
						if (modes[0] == 52)
						{
							drawBorder(graphics[6], 2, 0, 0, unitStats[3][9], unitStats[3][10]);
							drawString(graphics[6], exTexts[64], unitStats[3][9] / 2, unitStats[3][10] / 2 - 12, 3, 0xffffff, -1, 0);
							drawString(graphics[6], exTexts[71], unitStats[3][9] / 2, unitStats[3][10] / 2 + 12, 3, 0xffffff, -1, 0);
						}
					}
					if (((dirtyFlags & 0x4) != 0))
					{
						if (modes[0] == 51)
						{
							HudElement item = panels[activePanel].getElement(0);
							item.draw(graphics[6]);
							item = panels[activePanel].getElement(1);
							item.draw(graphics[6]);

							drawString(graphics[6], exTexts[19], panels[activePanel].getElement(0).getOffsetX() + panels[activePanel].getElement(0).getWidth() / 2, panels[activePanel].getElement(0).getOffsetY() + panels[activePanel].getElement(0).getHeight() / 2, 3, 0xffffff, -1, 0);
							drawString(graphics[6], exTexts[20], panels[activePanel].getElement(1).getOffsetX() + panels[activePanel].getElement(1).getWidth() / 2, panels[activePanel].getElement(1).getOffsetY() + panels[activePanel].getElement(1).getHeight() / 2, 3, 0xffffff, -1, 0);
						}
					}
					break;
				}
			case 53:
				{
					if (((dirtyFlags & 0x2) != 0))
					{
						// Draws cursors[1][2] rows, 56 px apart from y 56. costs, itemValues and
						// the panel's elements need at least that many entries.
						for (int i = 0; i < cursors[1][2]; i++)
						{
							int tY = 56 + i * 56;

							HudElement item = panels[activePanel].getElement(i);
							item.draw(graphics[index3]);

							// grey out entries that would exceed the limit
							int col = 16777215;
							// Entries that would take gold above 13000 are drawn grey, e.g. gold
							// 12500 plus cost 600 gives 13100. They are only coloured here, not
							// blocked.
							if (gold2 + menuValues[i] > 13000)
							{
								col = 0xa0a0a0;
							}
							drawString(graphics[index3], "" + menuValues[i], scrollX + 72 + 32, tY + 20, 6, col, -1, 0);
							drawString(graphics[index3], exTexts[41], scrollX + 72 + 32 + 40, tY + 20, 6, col, -1, 0);
							drawString(graphics[index3], itemValues[i], scrollX + 72 + 336 - 24, tY + 20, 10, col, -1, 0);
						}
					}
					break;
				}
			case 55:
				{
					if (((dirtyFlags & 0x1) != 0))
					{
						drawBorder(graphics[index3], 0, scrollX, 234, 480, 86);
						// With no message, only the empty frame is drawn.
						if (message != null)
						{
							drawText(graphics[index3], message, scrollX + 16, 250, 480 - 22, 0xffffff, 0);
						}
					}
					break;
				}
			case 56:
			case 57:
				{
					if (((dirtyFlags & 0x2) != 0))
					{
						drawBorder(graphics[index3], 0, scrollX + 72, 16, 352, 288);
						drawString(graphics[index3], exTexts[72], scrollX + 72 + 28, 36, 6, 0xffffff, -1, 0);
						drawString(graphics[index3], exTexts[73], scrollX + 72 + 28, 54, 6, 0xffffff, -1, 0);
						drawString(graphics[index3], exTexts[74], scrollX + 72 + 28, 72, 6, 0xffffff, -1, 0);
						drawString(graphics[index3], exTexts[75], scrollX + 72 + 28, 90, 6, 0xffffff, -1, 0);
						drawString(graphics[index3], exTexts[76], scrollX + 72 + 28, 108, 6, 0xff0000, -1, 0);
						drawString(graphics[index3], exTexts[77], scrollX + 72 + 28, 126, 6, 0xff0000, -1, 0);
					}
					if (((dirtyFlags & 0x4) != 0))
					{
						panels[activePanel].getElement(0).draw(graphics[index3]);
						panels[activePanel].getElement(1).draw(graphics[index3]);
						drawString(graphics[index3], exTexts[78], scrollX + 72 + 40 + 136, 182, 3, 0xffffff, -1, 0);
						drawString(graphics[index3], exTexts[79], scrollX + 72 + 40 + 136, 238, 3, 0xffffff, -1, 0);
					}
					break;
				}
			case 60:
				{
					// four pages of text lines
					if (((dirtyFlags & 0x1) != 0))
					{
						drawTiles(graphics[index3]);
						drawBorder(graphics[index3], 0, scrollX + 72, 16, 352, 288);
						if (cursors[1][0] == 0)
						{
							drawString(graphics[index3], "(1/4)", scrollX + 72 + 28, 16 + 20, 6, 0xffffff, -1, 0);
							int tx = scrollX + 72 + 28;
							for (int i = 0; i < 11; i++)
							{
								// The first line lands at y 54 (18 + 18 + 18), and each following
								// line is 18 px lower.
								int ty = 18 + (i + 1) * 18;
								if (i < 8)
								{
									drawString(graphics[index3], lines2[i], tx, ty + 18, 6, 0xffffff, -1, 0);
								}
								else
								{
									drawString(graphics[index3], lines2[i], tx, ty + 18 + 18, 6, 0xffffff, -1, 0);
								}
							}
						}
						else if (cursors[1][0] == 1)
						{
							drawString(graphics[index3], "(2/4)", scrollX + 72 + 28, 16 + 20, 6, 0xffffff, -1, 0);
							int tx = scrollX + 72 + 28;
							for (int i = 0; i < 11; i++)
							{
								int ty = 18 + (i + 1) * 18;
								drawString(graphics[index3], lines2[i + 11], tx, ty + 18, 6, 0xffffff, -1, 0);
							}
						}
						else if (cursors[1][0] == 2)
						{
							drawString(graphics[index3], "(3/4)", scrollX + 72 + 28, 16 + 20, 6, 0xffffff, -1, 0);
							int tx = scrollX + 72 + 28;
							for (int i = 0; i < 10; i++)
							{
								int ty = 18 + (i + 1) * 18;
								drawString(graphics[index3], lines2[i + 22], tx, ty + 18, 6, 0xffffff, -1, 0);
							}
						}
						else if (cursors[1][0] == 3)
						{
							drawString(graphics[index3], "(4/4)", scrollX + 72 + 28, 16 + 20, 6, 0xffffff, -1, 0);
							int tx = scrollX + 72 + 28;
							for (int i = 0; i < 11; i++)
							{
								int ty = 18 + (i + 1) * 18;
								drawString(graphics[index3], lines2[i + 32], tx, ty + 18, 6, 0xffffff, -1, 0);
							}
						}
					}
					break;
				}
			default:
				break;
			}
		}catch( Exception err ){}

	}

}
