package syronor.magitec.deaddragon;
import android.graphics.Point;
import engine.lib.core.AudioPlayer;
import engine.lib.graphics.BasePanel;

class BattleScreen extends BasePanel implements Runnable
{
	AudioPlayer canvas;

	boolean dragging;
	boolean paused;
	boolean stateFlag;

	int offsetX;
	int offsetY;
	int scrollX;
	int baseY;
	int screenWidth;
	int screenHeight;

	int phase;
	int retryCount;

	SpriteLayer[] panels;
	SpriteLayer menuWindow;
	int activePanel;

	Point cursorPoint = new Point();
	Point touchPoint = new Point();
	short dirtyFlags = (short) 0xfff;

	String[] messages = new String[2];
	int[] buttonState = new int[4];

	short[] offset = new short[2];

	short[][] unitStats;

	short[][] cursors;

	byte[] state;

	byte partySize;

	// per-member values; [29] is checked against 0 and capped by getSkillCost(), [30] pays for skills
	int[][] unitStats2;

	/**
	 * Skill code for each row of the table built by buildSkillTable(), indexed by cursors[2][0];
	 * codes 28 to 40 take effect in state 6.
	 */
	byte[] actionCodes;

	byte savedScroll;

	byte scrollOffset;

	byte visibleRows;

	byte[] actionTargets;

	/**
	 * Drives the skill menu one frame at a time, keyed on state[3]: 0 picks the acting member, 2,
	 * 4, 5 and 10 browse the skill list, 7 is a two-button confirm and 6 picks the target. The
	 * 0x220000 mask or menu button 3 always backs out one step; the 0x00010020 mask confirms.
	 */
	void updateState2()
	{
		switch (state[3])
		{
		case 0:
			moveCursor(8, true);
			if (((buttonState[1] & 0x220000) != 0) || menuWindow.getElement(3).isReleased())
			{
				setParam(0x01, 0x0C, 0x01);
				// Restores the top-level cursor from state[2], stored one higher, then clears
				// state[2].
				cursors[0][0] = ((short) (state[2] - 1));
				state[2] = 0;
				state[3] = 0;
				scrollOffset = savedScroll;
				visibleRows = 0x05;
				dirtyFlags |= 4095;
				cursors[8][1] = 0;
				panels[activePanel].deactivate();
				activePanel = 0;
				panels[activePanel].activate();
			}
			else if ((((buttonState[1] & 0x00010020) != 0) || panels[activePanel].getElement(cursors[8][0]).isReleased()))
			{
				int unitIndex = cursors[8][0];
				if (unitStats2[unitIndex][29] > 0)
				{
					// Members with bit 0x02 or 0x80 set in [34] are refused, the same as members
					// whose [29] is not positive.
					if ((unitStats2[unitIndex][34] & 0x00000002) != 0 || (unitStats2[unitIndex][34] & 0x00000080) != 0)
					{
						setParam(0x01, 0x0C, 0x01);
						break;
					}
					setParam(0x01, 0x0B, 0x01);
					state[3] = 0x02;
					loadResource(0x07, 0x0000, 0x0023);
					loadResource(0x07, 0x0000, 0x001C);
					loadResource(0x07, 0x0000, 0x001B);
					setTextLine(0x01, null);
					setSkillSlot(0x03, 0x01, 0, 0, 0, 0, 1, ((screenWidth - 0x002C) - 0x00D8), 120, 216, 155, 0, 0,
							0, 0);
					setSkillSlot(0x04, 0x01, 0, 0, 0, 0, 1, ((screenWidth - 0x0023) - 0x0126), 42, 294, 52, 0, 0, 0, 0);
					cursors[0x02][0x01] = 0;
					cursors[0x02][0] = 0;
					scrollOffset = 0;
					visibleRows = 0x03;
					buildSkillTable(cursors[0x08][0], cursors[0x02][0x01], 0x02);
					dirtyFlags |= 4095;
					panels[activePanel].deactivate();
					activePanel = 5;
					panels[activePanel].setButtonCount(6);
					panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
					panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
					for (int i = 0; i < 6; i++)
					{
						// Six page tabs in a 3-by-2 grid, 60 apart across and 54 down; for
						// example, i = 4 gives x = 114, y = 211.
						panels[activePanel].addButton(0, ((i % 3) * 0x003C) + 0x0036, ((i / 3) * 0x0036) + 0x009D, 42, 42);
					}
					activePanel = 2;
					panels[activePanel].setButtonCount(cursors[0x02][0x02]);
					// Rows are 46 high, so the scroll range is count*46 - 139, floored at 0; 5
					// rows give 91 and 3 rows give 0.
					panels[activePanel].setViewport((screenWidth - 0x002C) - 0x00D8, 128, 216, 140, 0, Math
							.max(0, ((cursors[0x02][0x02] * 0x2E) - 139)));
					panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
					for (int i = 0; i < cursors[0x02][0x02]; i++)
					{
						panels[activePanel]
								.addButton(0x01, (((screenWidth - 0x002C) - 0x00D8) + 14), ((i * 0x2E) + 0x0078) + 10, 174, 42);
					}
					// The previous and next member buttons appear only when there is someone to
					// switch to.
					if (partySize > 1)
					{
						menuWindow.getElement(5).activate();
						menuWindow.getElement(6).activate();
					}
				}
				else
				{
					setParam(0x01, 0x0C, 0x01);
				}
				break;
			}
			break;

		case 10:
		case 4:
		case 5:
		case 2:
			// a touched page tab switches the skill page
			if (buttonState[0] == 0)
			{
				int row = 0;
				while ((row < panels[5].size()) && !panels[5].getElement(row).isPressed())
				{
					row++;
				}
				if (row < panels[5].size())
				{
					cursors[0x02][0x01] = ((short) ((byte) row));
					buildSkillTable(cursors[0x08][0], cursors[0x02][0x01], 0x02);
					dirtyFlags |= 4095;
					setParam(0x01, 0x0D, 0x01);
					// An empty page rebuilds nothing and falls through with the old rows still in
					// place.
					if (cursors[0x02][0x02] > 0)
					{
						cursors[0x02][0] = 0;
						scrollOffset = 0;
						state[3] = 0x02;
						activePanel = 2;
						panels[activePanel].setButtonCount(cursors[0x02][0x02]);
						panels[activePanel].setViewport((screenWidth - 0x002C) - 0x00D8, 128, 216, 140, 0, Math
								.max(0, ((cursors[0x02][0x02] * 0x2E) - 139)));
						panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
						for (int i = 0; i < cursors[0x02][0x02]; i++)
						{
							panels[activePanel].addButton(0x01, (((screenWidth - 0x002C) - 0x00D8) + 14),
									((i * 0x2E) + 0x0078) + 10, 174, 42);
						}
						break;
					}
				}
			}
			if (((buttonState[1] & 0x220000) != 0) || menuWindow.getElement(3).isReleased())
			{
				setParam(0x01, 0x0C, 0x01);
				releaseActor(5);
				// Releases the actors and overlays set up on entry before returning to panel 0, so
				// reopening the menu starts clean.
				releaseActor(6);
				releaseActor(7);
				releaseActor(8);
				unitStats[0x01][0x01] = 0;
				unitStats[0x02][0x01] = 0;
				unitStats[0x03][0x01] = 0;
				clearOverlay(0x0023);
				clearOverlay(0x001C);
				clearOverlay(0x001B);
				setTextLine(0x01, null);
				panels[5].deactivate();
				panels[activePanel].deactivate();
				activePanel = 1;
				panels[activePanel].activate();
				dirtyFlags |= 4095;
				setParam(0x01, 0x0C, 0x01);
				cursors[0][0] = ((short) (state[2] - 1));
				state[2] = 0;
				scrollOffset = savedScroll;
				visibleRows = 0x05;
				state[3] = 0;
				dirtyFlags |= 4095;
				cursors[8][1] = 0;
				panels[activePanel].deactivate();
				activePanel = 0;
				panels[activePanel].activate();
				if (partySize > 1)
				{
					menuWindow.getElement(5).reset();
					menuWindow.getElement(6).reset();
				}
				break;
			}
			// a touched row selects the skill
			if (buttonState[0] == 0)
			{
				int row = 0;
				while ((row < panels[activePanel].size()) && !panels[activePanel].getElement(row).isPressed())
				{
					row++;
				}
				if (row < panels[activePanel].size())
				{
					setParam(0x01, 0x0D, 0x01);
					panels[activePanel].setSelected(cursors[0x02][0], false);
					cursors[0x02][0] = ((short) ((byte) row));
					scrollOffset = (byte) (panels[activePanel].getScrollY() / 40);
					panels[activePanel].setSelected(cursors[0x02][0], true);
					dirtyFlags |= 4095;
				}
			}
			// The count check keeps getButton() from being reached on an empty skill page.
			if ((((buttonState[1] & 0x00010020) != 0) || ((panels[activePanel].size() > 0) && panels[activePanel]
					.getElement(cursors[0x02][0]).isReleased())))
			{
				int unitIndex = cursors[0x08][0];
				if (state[3] == 0x02)
				{
					if (!isActionAllowed(actionCodes[cursors[0x02][0]]))
					{
						break;
					}
					// The page is stored for the member before the cost check, so it sticks even
					// when the skill cannot be paid for.
					actionTargets[unitIndex] = ((byte) cursors[0x02][0x01]);
					// Negative codes pass the allow check but never reach the confirm step.
					if (actionCodes[cursors[0x02][0]] >= 0)
					{
						int cost = calcStat(unitIndex, actionCodes[cursors[0x02][0]]);
						if (unitStats2[unitIndex][30] >= cost)
						{
							int itemIdx = cursors[0x02][0];
							setSkillSlot(0x05, 0x01, 0, 0, 0, 0, 1, 16, 60, 208, 80, 0, 0, 0, 0);
							cursors[0x03][0] = 0x01;
							state[3] = 0x07;
							dirtyFlags |= 0x0010;
							if (state[3] == 0x08)
							{
								setParam(0x01, 0x0C, 0x01);
							}
							else
							{
								setParam(0x01, 0x0B, 0x01);
							}
							setTextLine(0x01, null);
							panels[5].deactivate();
							panels[activePanel].deactivate();
							activePanel = 3;
							panels[activePanel].setButtonCount(2);
							panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
							panels[activePanel].setOffset(offsetX, offsetY, 0, 0);
							panels[activePanel].addButton(0x01, (((screenWidth / 2) - 136) + 18), 178, 106, 40);
							panels[activePanel].addButton(0x01, (((screenWidth / 2) - 136) + 149), 178, 106, 40);
						}
					}
				}
			}
			if ((((buttonState[1] | buttonState[0x02]) & 0x1004) != 0) || menuWindow.getElement(5).isReleased())
			{
				setParam(0x01, 0x0D, 0x01);
				int firstUnit = cursors[0x08][0];
				activePanel = 1;
				int unitIndex;
				// step through the party until a member who can act is found
				do
				{
					moveCursor(8, true);
					unitIndex = cursors[0x08][0];
				}
				while ((unitStats2[unitIndex][29] <= 0 || (unitStats2[unitIndex][34] & 0x00000002) != 0
						|| (unitStats2[unitIndex][34] & 0x00000080) != 0) && firstUnit != cursors[0x08][0]);
				activePanel = 2;
				cursors[0x02][0] = 0;
				scrollOffset = 0;
				visibleRows = 0x03;
				buildSkillTable(cursors[0x08][0], cursors[0x02][0x01], 0x02);
				onMessage(" tbgNo " + activePanel);
				panels[2].deactivate();
				panels[2].setButtonCount(cursors[0x02][0x02]);
				panels[2].setViewport((screenWidth - 0x002C) - 0x00D8, 128, 216, 140, 0, Math
						.max(0, ((cursors[0x02][0x02] * 0x2E) - 139)));
				panels[2].setOffset(offsetX, offsetY, offset[0], offset[1]);
				for (int i = 0; i < cursors[0x02][0x02]; i++)
				{
					panels[2].addButton(0x01, (((screenWidth - 0x002C) - 0x00D8) + 14),
							((i * 0x2E) + 0x0078) + 10, 174, 42);
				}
				dirtyFlags |= 4095;
			}
			else if ((((buttonState[1] | buttonState[0x02]) & 0x8100) != 0) || menuWindow.getElement(6).isReleased())
			{
				setParam(0x01, 0x0D, 0x01);
				int firstUnit = cursors[0x08][0];
				activePanel = 1;
				int unitIndex;
				do
				{
					moveCursor(8, true);
					unitIndex = cursors[0x08][0];
				}
				while ((unitStats2[unitIndex][29] <= 0 || (unitStats2[unitIndex][34] & 0x00000002) != 0
						|| (unitStats2[unitIndex][34] & 0x00000080) != 0) && firstUnit != cursors[0x08][0]);
				activePanel = 2;
				cursors[0x02][0] = 0;
				scrollOffset = 0;
				visibleRows = 0x03;
				buildSkillTable(cursors[0x08][0], cursors[0x02][0x01], 0x02);
				panels[activePanel].deactivate();
				panels[activePanel].setButtonCount(cursors[0x02][0x02]);
				panels[activePanel].setViewport((screenWidth - 0x002C) - 0x00D8, 128, 216, 140, 0, Math
						.max(0, ((cursors[0x02][0x02] * 0x2E) - 139)));
				panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
				for (int i = 0; i < cursors[0x02][0x02]; i++)
				{
					panels[activePanel].addButton(0x01, (((screenWidth - 0x002C) - 0x00D8) + 14),
							((i * 0x2E) + 0x0078) + 10, 174, 42);
				}
				dirtyFlags |= 4095;
			}
			else if (((buttonState[1] | buttonState[0x02]) & 0x2010) != 0)
			{
				if (state[3] == 0x02)
				{
					setParam(0x01, 0x0D, 0x01);
					cursors[0x02][0x01]--;
					// Pages wrap over 0..5, matching the six tab buttons; going back from 0 lands
					// on 5.
					if (cursors[0x02][0x01] < 0)
					{
						cursors[0x02][0x01] = 5;
					}
					buildSkillTable(cursors[0x08][0], cursors[0x02][0x01], 0x02);
					cursors[0x02][0] = 0;
					scrollOffset = 0;
					dirtyFlags |= 0xc;
					panels[activePanel].setButtonCount(cursors[0x02][0x02]);
					// Keyed page changes lay rows out 40 apart from y = 166, not the 46-pixel
					// layout used by the tab and member paths.
					panels[activePanel].setViewport((screenWidth - 0x002C) - 0x00D8, 166, 216, 97, 0, Math.max(0,
							((cursors[0x02][0x02] * 40) - 97 - 8)));
					panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
					for (int i = 0; i < cursors[0x02][0x02]; i++)
					{
						panels[activePanel].addButton(0x01, (((screenWidth - 0x002C) - 0x00D8) + 12), (i * 40) + 166, 304,
								32);
					}
					if (cursors[0x02][0x02] > 0)
					{
						panels[activePanel].setSelected(cursors[0x02][0], true);
					}
				}
			}
			else if ((((buttonState[1] | buttonState[0x02]) & 0x4040) != 0) && state[3] == 0x02)
			{
				setParam(0x01, 0x0D, 0x01);
				cursors[0x02][0x01]++;
				if (cursors[0x02][0x01] >= 6)
				{
					cursors[0x02][0x01] = 0;
				}
				buildSkillTable(cursors[0x08][0], cursors[0x02][0x01], 0x02);
				cursors[0x02][0] = 0;
				scrollOffset = 0;
				dirtyFlags |= 0xc;
				panels[activePanel].setButtonCount(cursors[0x02][0x02]);
				panels[activePanel].setViewport((screenWidth - 0x002C) - 0x00D8, 166, 216, 97, 0, Math.max(0,
						((cursors[0x02][0x02] * 40) - 97 - 8)));
				panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
				for (int i = 0; i < cursors[0x02][0x02]; i++)
				{
					panels[activePanel].addButton(0x01, (((screenWidth - 0x002C) - 0x00D8) + 12), (i * 40) + 166, 304,
							32);
				}
				if (cursors[0x02][0x02] > 0)
				{
					panels[activePanel].setSelected(cursors[0x02][0], true);
				}
			}
			break;

		case 7:
			if (buttonState[0] == 0)
			{
				int col = 0;
				while ((col < panels[activePanel].size()) && !panels[activePanel].getElement(col).isPressed())
				{
					col++;
				}
				if (col < panels[activePanel].size())
				{
					panels[activePanel].setSelected(cursors[0x03][0], false);
					cursors[0x03][0] = ((short) ((byte) col));
					panels[activePanel].setSelected(cursors[0x03][0], true);
					dirtyFlags |= 4095;
				}
			}
			if (((buttonState[1] & 0x230020) == 0) && !panels[activePanel].getElement(cursors[0x03][0]).isReleased()
					&& !menuWindow.getElement(3).isReleased())
			{
				if (((buttonState[1] | buttonState[0x02]) & 0x6050) != 0)
				{
					setParam(0x01, 0x0D, 0x01);
					panels[activePanel].setSelected(cursors[0x03][0], false);
					// Toggles between the two confirm buttons, 0 and 1.
					cursors[0x03][0] = ((short) ((byte) ((cursors[0x03][0] + 1) % 2)));
					panels[activePanel].setSelected(cursors[0x03][0], true);
					dirtyFlags |= 4095;
				}
				break;
			}
			// Button 1, the cancel key or button 3 drop through to the return-to-list code below;
			// only button 0 goes on to target selection.
			if ((cursors[0x03][0] != 1) && ((buttonState[1] & 0x220000) == 0) && !menuWindow.getElement(3).isReleased())
			{
				// confirmed: open the party target selection
				setParam(0x01, 0x0B, 0x01);
				state[3] = 0x06;
				setSkillSlot(0x05, 0x01, 0, 0, 0, 0, 1, 0, 0, 240, 184, 0, 0, 0, 0);
				cursors[0x09][0] = 0;
				dirtyFlags |= 4095;
				setTextLine(0x01, null);
				panels[5].deactivate();
				panels[activePanel].deactivate();
				activePanel = 3;
				// One button per member plus a trailing hidden button at index partySize.
				panels[activePanel].setButtonCount(partySize + 1);
				panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
				panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
				for (int i = 0; i < partySize; i++)
				{
					// Members fill columns of three, 220 apart, and rows 68 apart; i = 4 gives x =
					// scrollX + 262, y = 169.
					panels[activePanel].addButton(0, scrollX + 66 + (i / 3) * 220 - 24, (i % 3) * 68 + 101, 202, 60);
				}
				panels[activePanel].addButton(0x01, screenWidth - 16 - 192, 256, 192, 40);
				panels[activePanel].getElement(partySize).reset();
				break;
			}
			setParam(0x01, 0x0C, 0x01);
			releaseActor(9);
			unitStats[0x05][0x01] = 0;
			state[3] = 0x02;
			setTextLine(0x01, null);
			dirtyFlags |= 4095;
			panels[activePanel].deactivate();
			activePanel = 2;
			panels[activePanel].activate();
			panels[5].activate();
			break;

		case 6:
			if (buttonState[0] == 0)
			{
				int slot = 0;
				while ((slot < panels[activePanel].size()) && !panels[activePanel].getElement(slot).isPressed())
				{
					slot++;
				}
				if (slot < panels[activePanel].size())
				{
					cursors[0x09][0] = ((short) ((byte) slot));
				}
			}
			if ((((buttonState[1] | buttonState[0x02]) & 0x3014) != 0) || menuWindow.getElement(5).isReleased())
			{
				setParam(0x01, 0x0D, 0x01);
				cursors[0x09][0]--;
				if (cursors[0x09][0] < 0)
				{
					// Wraps below zero to the last member, so -1 becomes partySize - 1.
					cursors[0x09][0] = ((short) ((byte) (cursors[0x09][0] + partySize)));
				}
			}
			else if ((((buttonState[1] | buttonState[0x02]) & 0xC140) != 0) || menuWindow.getElement(6).isReleased())
			{
				setParam(0x01, 0x0D, 0x01);
				cursors[0x09][0]++;
				if (cursors[0x09][0] >= partySize)
				{
					// Wraps past the end back to the start; with partySize 4, index 4 becomes 0.
					cursors[0x09][0] = ((short) ((byte) (cursors[0x09][0] % partySize)));
				}
			}
			else if (((buttonState[1] & 0x10020) != 0) || panels[activePanel].getElement(cursors[0x09][0]).isReleased())
			{
				int unitIndex = cursors[0x08][0];
				int actionType = actionCodes[cursors[0x02][0]];
				// Cost is checked again here, since the member's [30] may differ from when the
				// skill was confirmed.
				int cost = calcStat(unitIndex, actionCodes[cursors[0x02][0]]);
				if (unitStats2[unitIndex][30] >= cost)
				{
					switch (actionType)
					{
					case 28:
					case 29:
					case 30:
					case 31:
					{
						int slot = cursors[0x09][0];
						// Every effect below applies only to members whose [0x14] is nonzero.
						if (unitStats2[slot][0x14] != 0)
						{
							// Single heal: target must have positive [29] below its cap. Code 28
							// adds [7]*4/10 + 60, so [7] = 50 adds 80; 29 and 31 add [7] + 120; 30
							// adds [7] + 180.
							if ((unitStats2[slot][0x1D] > 0) && (unitStats2[slot][0x1D] < getSkillCost(slot)))
							{
								setParam(0x01, 0x13, 0x01);
								if (actionType == 28)
								{
									unitStats2[slot][0x1D] += ((unitStats2[unitIndex][0x07] * 4) / 10) + 60;
								}
								else if (actionType != 29 && actionType != 31)
								{
									if (actionType == 30)
									{
										unitStats2[slot][0x1D] += unitStats2[unitIndex][0x07] + 180;
									}
								}
								else
								{
									unitStats2[slot][0x1D] += unitStats2[unitIndex][0x07] + 120;
								}
								unitStats2[unitIndex][30] -= cost;
								dirtyFlags |= 4095;
							}
							else
							{
								setParam(0x01, 0x0C, 0x01);
							}
						}
						// skill 31 also clears status effects
						if (actionType == 31 && unitStats2[slot][0x14] != 0)
						{
							if ((unitStats2[slot][0x1D] > 0) && ((unitStats2[slot][0x22] & 0x00000FFF) != 0))
							{
								setParam(0x01, 0x13, 0x01);
								unitStats2[slot][0x22] &= 0xFFFFF000;
								unitStats2[unitIndex][30] -= cost;
								dirtyFlags |= 4095;
								break;
							}
							setParam(0x01, 0x0C, 0x01);
						}
						break;
					}
					case 32:
					case 33:
					case 34:
					{
						// Group heal charges cost once, and only if at least one member was
						// raised. Code 32 adds [7]*5/10 + 50; 33 adds [7]*11/10 + 100, so [7] = 50
						// adds 155; 34 adds [7]*11/10 + 150.
						int count = 0;
						for (int i = 0; i < partySize; i++)
						{
							if ((unitStats2[i][0x14] != 0) && (unitStats2[i][0x1D] > 0)
									&& (unitStats2[i][0x1D] < getSkillCost(i)))
							{
								if (actionType == 32)
								{
									unitStats2[i][0x1D] += ((unitStats2[unitIndex][0x07] * 5) / 10) + 50;
								}
								else if (actionType == 33)
								{
									unitStats2[i][0x1D] += ((unitStats2[unitIndex][0x07] * 11) / 10) + 100;
								}
								else
								{
									unitStats2[i][0x1D] += ((unitStats2[unitIndex][0x07] * 11) / 10) + 150;
								}
								count++;
							}
						}
						if (count != 0)
						{
							unitStats2[unitIndex][30] -= cost;
							dirtyFlags |= 4095;
							setParam(0x01, 0x13, 0x01);
						}
						else
						{
							setParam(0x01, 0x0C, 0x01);
						}
						break;
					}
					case 35:
					case 36:
					case 37:
					{
						int slot = cursors[0x09][0];
						if (unitStats2[slot][0x14] != 0)
						{
							// Revive applies only when [29] is zero or below, and it sets the
							// value rather than adding. 35 gives [7]*7/10 + 100, 36 gives [7]*7/10
							// + 150, and 37 gives the full getSkillCost() value.
							if (unitStats2[slot][0x1D] <= 0)
							{
								setParam(0x01, 0x13, 0x01);
								if (actionType == 35)
								{
									unitStats2[slot][0x1D] = (unitStats2[unitIndex][0x07] * 7 / 10) + 100;
								}
								else if (actionType == 36)
								{
									unitStats2[slot][0x1D] = (unitStats2[unitIndex][0x07] * 7 / 10) + 150;
								}
								else
								{
									unitStats2[slot][0x1D] = getSkillCost(slot);
								}
								unitStats2[unitIndex][30] -= cost;
								dirtyFlags |= 4095;
							}
							else
							{
								setParam(0x01, 0x0C, 0x01);
							}
						}
						break;
					}
					case 38:
					{
						int count = 0;
						// Group revive uses the formula of code 36 on every member at or below
						// zero.
						for (int i = 0; i < partySize; i++)
						{
							if ((unitStats2[i][0x14] != 0) && (unitStats2[i][0x1D] <= 0))
							{
								unitStats2[i][0x1D] = (unitStats2[unitIndex][0x07] * 7 / 10) + 150;
								count++;
							}
						}
						if (count != 0)
						{
							unitStats2[unitIndex][30] -= cost;
							dirtyFlags |= 4095;
							setParam(0x01, 0x13, 0x01);
						}
						else
						{
							setParam(0x01, 0x0C, 0x01);
						}
						break;
					}
					case 39:
					{
						int slot = cursors[0x09][0];
						if (unitStats2[slot][0x14] != 0)
						{
							if ((unitStats2[slot][0x1D] > 0) && ((unitStats2[slot][0x22] & 0x00000FFF) != 0))
							{
								setParam(0x01, 0x13, 0x01);
								// Keeps the upper 20 bits of [0x22] and clears the low 12.
								unitStats2[slot][0x22] &= 0xFFFFF000;
								unitStats2[unitIndex][30] -= cost;
								dirtyFlags |= 4095;
							}
							else
							{
								setParam(0x01, 0x0C, 0x01);
							}
						}
						break;
					}
					case 40:
					{
						int count = 0;
						// Charged once when at least one living member had any of the low 12 bits
						// set.
						for (int i = 0; i < partySize; i++)
						{
							if ((unitStats2[i][0x14] != 0) && (unitStats2[i][0x1D] > 0)
									&& ((unitStats2[i][0x22] & 0x00000FFF) != 0))
							{
								unitStats2[i][0x22] &= 0xFFFFF000;
								count++;
							}
						}
						if (count != 0)
						{
							unitStats2[unitIndex][30] -= cost;
							dirtyFlags |= 4095;
							setParam(0x01, 0x13, 0x01);
						}
						else
						{
							setParam(0x01, 0x0C, 0x01);
						}
						break;
					}
					default:
						break;
					}
					// Heals can overshoot, so every member's [29] is clamped to getSkillCost()
					// after any action. With a cap of 300, 250 + 80 = 330 ends as 300.
					for (int i = 0; i < partySize; i++)
					{
						if (unitStats2[i][0x1D] > getSkillCost(i))
						{
							unitStats2[i][0x1D] = getSkillCost(i);
						}
					}
					dirtyFlags |= 4095;
				}
				else
				{
					setParam(0x01, 0x0C, 0x01);
				}
			}
			else if (((buttonState[1] & 0x220000) != 0) || menuWindow.getElement(3).isReleased())
			{
				setParam(0x01, 0x0C, 0x01);
				releaseActor(9);
				// Backs out to the skill list, reopening panels 2 and 5 that were suspended on the
				// way in.
				unitStats[0x05][0x01] = 0;
				state[3] = 0x02;
				setTextLine(0x01, null);
				dirtyFlags |= 4095;
				panels[activePanel].deactivate();
				activePanel = 2;
				panels[activePanel].activate();
				panels[5].activate();
			}
			break;
		default:
			break;
		}
	}
}
