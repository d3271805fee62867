package syronor.magitec.deaddragon;
import android.graphics.Point;

import engine.lib.graphics.BasePanel;

class BattleScreen extends BasePanel implements Runnable {
	int offsetX;
	int offsetY;
	int scrollX;
	int screenWidth;
	int screenHeight;
	Widget[] panels;
	int activePanel;
	boolean visible;
	boolean paused;
	Controller controller;
	Point cursorPoint = new Point();
	byte[] buffer = new byte[3];
	short activeSkillId = -1;
	short[] offset = new short[2];
	byte partySize;
	byte activeUnitIndex;
	int[][] unitStats3;
	short[][] skillTable;
	int[][] targetLists;
	int unitCount;
	byte[] stateBytes;
	boolean bossWarning;
	int[] actionOrder2;
	boolean ruinMode;
	int targetIndex;
	byte selectionCount;

	// Marks the targets of the current action and counts how many are selected.
	void highlightTargets(int type) {
		panels[activePanel].setButtonCount(20);
		panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
		panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
		int count = 0;
		short firstTarget;

		switch (stateBytes[2]) {
			case 0:
			case 1:
			case 2:
			case 4:
			case 8:
			case 12:
				// Units whose [45] is zero or below are marked here when stateBytes[1] is 4 with
				// type 35 to 38, or stateBytes[1] is 5 with type 12 to 14. Every other mode in
				// this group marks only units with [45] above zero, except type 15 under
				// stateBytes[1] 5, which checks neither.
				if ((stateBytes[1] != 4 || type != 35 && type != 36 && type != 37 && type != 38)
						&& (stateBytes[1] != 5 || type != 12 && type != 13 && type != 14)) {
					if (stateBytes[1] == 5 && type == 15) {
						firstTarget = skillTable[9][0];
						panels[5].addRegion(skillTable[9][0], 1, 46, 84, 136, 38);
						count = 1;

						// This loop ends only once skillTable[9][0] equals firstTarget again, so
						// advanceActionTimer(1, 9, 0) must step it through the units and come back
						// to the start. The same holds for every loop below that compares against
						// firstTarget, start or startTarget.
						while (true) {
							advanceActionTimer(1, 9, 0);
							// In mode 2 with ruinMode set, only the unit equal to targetIndex is
							// marked.
							if (stateBytes[2] != 2 || !ruinMode || targetIndex == skillTable[9][0]) {
								short target = skillTable[9][0];
								// The box grows by 8 pixels on each side: a unit at 100,50 sized
								// 32x40 gives 92,42,48,56.
								panels[activePanel].addRegion(skillTable[9][0], 2,
										unitStats3[skillTable[9][0]][41] - 8,
										unitStats3[skillTable[9][0]][42] - 8,
										unitStats3[skillTable[9][0]][43] + 16,
										unitStats3[skillTable[9][0]][44] + 16);
								if (firstTarget != target) {
									// List rows are 42 pixels apart from y 84: count 1 gives 126,
									// count 2 gives 168.
									panels[5].addRegion(skillTable[9][0], 1, 46, count * 42 + 40 + 40 + 4, 136, 38);
									++count;
								}
							}

							if (firstTarget == skillTable[9][0]) {
								break;
							}
						}
					} else {
						firstTarget = skillTable[9][0];
						panels[5].addRegion(skillTable[9][0], 1, 46, 84, 136, 38);
						count = 1;

						while (true) {
							advanceActionTimer(1, 9, 0);
							short target;
							if (unitStats3[skillTable[9][0]][45] > 0
									&& (stateBytes[2] != 2 || !ruinMode || targetIndex == skillTable[9][0])) {
								if (stateBytes[2] == 4) {
									// Mode 4 leaves out the unit held in skillTable[8][0].
									if (skillTable[8][0] != skillTable[9][0]) {
										target = skillTable[9][0];
										panels[activePanel].addRegion(skillTable[9][0], 2,
												unitStats3[skillTable[9][0]][41] - 8,
												unitStats3[skillTable[9][0]][42] - 8,
												unitStats3[skillTable[9][0]][43] + 16,
												unitStats3[skillTable[9][0]][44] + 16);
										if (firstTarget != target) {
											panels[5].addRegion(skillTable[9][0], 1, 46, count * 42 + 40 + 40 + 4, 136, 38);
											++count;
										}
									}
								} else {
									target = skillTable[9][0];
									panels[activePanel].addRegion(skillTable[9][0], 2,
											unitStats3[skillTable[9][0]][41] - 8,
											unitStats3[skillTable[9][0]][42] - 8,
											unitStats3[skillTable[9][0]][43] + 16,
											unitStats3[skillTable[9][0]][44] + 16);
									// Mode 8 marks every unit on screen but keeps the list at its
									// single first row.
									if (stateBytes[2] != 8 && firstTarget != target) {
										panels[5].addRegion(skillTable[9][0], 1, 46, count * 42 + 40 + 40 + 4, 136, 38);
										++count;
									}
								}
							}

							if (firstTarget == skillTable[9][0]) {
								break;
							}
						}
					}
				} else {
					firstTarget = skillTable[9][0];
					panels[5].addRegion(skillTable[9][0], 1, 46, 84, 136, 38);
					count = 1;

					while (true) {
						advanceActionTimer(1, 9, 0);
						if (unitStats3[skillTable[9][0]][45] <= 0) {
							short target = skillTable[9][0];
							panels[activePanel].addRegion(skillTable[9][0], 2,
									unitStats3[skillTable[9][0]][41] - 8,
									unitStats3[skillTable[9][0]][42] - 8,
									unitStats3[skillTable[9][0]][43] + 16,
									unitStats3[skillTable[9][0]][44] + 16);
							if (firstTarget != target) {
								panels[5].addRegion(skillTable[9][0], 1, 46, count * 42 + 40 + 40 + 4, 136, 38);
								++count;
							}
						}

						if (firstTarget == skillTable[9][0]) {
							break;
						}
					}
				}
				break;
			case 3:
				firstTarget = skillTable[9][0];
				panels[activePanel].addRegion(skillTable[9][0], 2, unitStats3[skillTable[9][0]][41] - 8, unitStats3[skillTable[9][0]][42] - 8, unitStats3[skillTable[9][0]][43] + 16, unitStats3[skillTable[9][0]][44] + 16);
				panels[5].addRegion(skillTable[9][0], 1, 46, 84, 136, 38);
				count = 1;
				break;
			case 5:
			case 6:
				int[] targets = getTargets(5, skillTable[9][0]);
				int left = screenWidth;
				int right = 0;

				// getTargets must return at least 20 entries; negative entries are empty and
				// skipped. The box spans the targets horizontally with an 8-pixel margin, at a
				// fixed y of 32 and height of 182.
				for (int index = 0; index < 20; ++index) {
					if (targets[index] >= 0) {
						if (left > unitStats3[targets[index]][41] - 8) {
							left = unitStats3[targets[index]][41] - 8;
						}

						right = right < unitStats3[targets[index]][41] + unitStats3[targets[index]][43] + 8 ? unitStats3[targets[index]][41] + unitStats3[targets[index]][43] + 8 : right;
					}
				}

				panels[activePanel].addRegion(skillTable[9][0], 2, left, 32, right - left, 182);
				panels[5].addRegion(skillTable[9][0], 1, 46, 84, 136, 38);
				firstTarget = skillTable[9][0];
				count = 1;

				do {
					if (isSlotFree(0, skillTable[9][0]) > 0) {
						// Units share a group when [50] / 5 is equal. The inner loop stops at the
						// first unit with [45] above zero from another group, so each step adds
						// one region.
						int group = unitStats3[skillTable[9][0]][50] / 5;
						short startTarget = skillTable[9][0];

						do {
							advanceActionTimer(1, 9, 0);
							if (unitStats3[skillTable[9][0]][45] > 0
									&& group != unitStats3[skillTable[9][0]][50] / 5) {
								targets = getTargets(5, skillTable[9][0]);
								left = screenWidth;
								right = 0;

								for (int index = 0; index < 20; ++index) {
									if (targets[index] >= 0) {
										if (left > unitStats3[targets[index]][41] - 8) {
											left = unitStats3[targets[index]][41] - 8;
										}

										right = right < unitStats3[targets[index]][41] + unitStats3[targets[index]][43] + 8 ? unitStats3[targets[index]][41] + unitStats3[targets[index]][43] + 8 : right;
									}
								}

								panels[activePanel].addRegion(skillTable[9][0], 2, left, 32, right - left, 182);
								panels[5].addRegion(skillTable[9][0], 1, 46, count * 42 + 40 + 40 + 4, 136, 38);
								++count;
								break;
							}
						} while (startTarget != skillTable[9][0]);
					}
				} while (firstTarget != skillTable[9][0]);
				break;
			case 7:
				firstTarget = skillTable[9][0];
				panels[activePanel].addRegion(skillTable[9][0], 2, scrollX, unitStats3[skillTable[9][0]][42] + unitStats3[skillTable[9][0]][44] + 8 - 46, 320, 46);
				panels[5].addRegion(skillTable[9][0], 1, 46, 84, 136, 38);
				// The row is [50] % 5 % 3. The current target's row was added just above, so the
				// loop visits only the other two rows, in order, and stops when it wraps back to
				// startRow.
				int startRow = unitStats3[skillTable[9][0]][50] % 5 % 3;
				int row = (startRow + 1) % 3;
				count = 1;

				do {
					short best = -1;
					// Starting at 10 means only units whose [50] is below 10 can be picked; the
					// lowest [50] in the row wins.
					int bestFile = 10;
					short start = skillTable[9][0];

					do {
						advanceActionTimer(1, 9, 0);
						if (unitStats3[skillTable[9][0]][45] > 0
								&& row == unitStats3[skillTable[9][0]][50] % 5 % 3
								&& unitStats3[skillTable[9][0]][50] < bestFile) {
							best = skillTable[9][0];
							bestFile = unitStats3[skillTable[9][0]][50];
						}
					} while (start != skillTable[9][0]);

					if (best >= 0) {
						panels[activePanel].addRegion(best, 2, scrollX, unitStats3[best][42] + unitStats3[best][44] + 8 - 46, 320, 46);
						panels[5].addRegion(skillTable[9][0], 1, 46, count * 42 + 40 + 40 + 4, 136, 38);
						++count;
					}

					row = (row + 1) % 3;
				} while (startRow != row);
				break;
			case 9:
				panels[activePanel].addRegion(skillTable[9][0], 2, scrollX + 320, 32, 128, 182);
				panels[5].addRegion(skillTable[9][0], 1, 46, 84, 136, 38);
				count = 1;
				break;
			case 10:
				panels[activePanel].addRegion(skillTable[9][0], 2, scrollX, 32, 480, 182);
				panels[5].addRegion(skillTable[9][0], 1, 46, 84, 136, 38);
				count = 1;
				break;
			case 11:
				if (skillTable[9][0] == partySize) {
					panels[activePanel].addRegion(skillTable[9][0], 2, scrollX + 91 - 62, 32, 252, 125);
				} else {
					panels[activePanel].addRegion(skillTable[9][0], 2, scrollX + 91 - 62, 104, 252, 110);
				}

				firstTarget = skillTable[9][0];
				// The loop switches between partySize and partySize + 1 while the other side has a
				// unit with [45] above zero. It ends back on firstTarget, so targetLists keeps the
				// list built for the starting side.
				do {
					int alive;
					int unit;
					if (skillTable[9][0] == partySize) {
						alive = 0;

						for (unit = partySize; unit < partySize + 6; ++unit) {
							if (unitStats3[unit][45] > 0 && unitStats3[unit][50] % 5 == 2) {
								++alive;
							}
						}

						if (alive != 0) {
							skillTable[9][0] = (short) (partySize + 1);
							panels[activePanel].addRegion(skillTable[9][0], 2, scrollX + 91 - 62, 104, 252, 110);
						}
					} else {
						alive = 0;

						for (unit = partySize; unit < partySize + 6; ++unit) {
							if (unitStats3[unit][45] > 0 && unitStats3[unit][50] % 5 == 0) {
								++alive;
							}
						}

						if (alive != 0) {
							skillTable[9][0] = (short) partySize;
							panels[activePanel].addRegion(skillTable[9][0], 2, scrollX + 91 - 62, 32, 252, 125);
						}
					}

					targetLists[skillTable[8][0]] = getTargets(11, skillTable[9][0]);
				} while (firstTarget != skillTable[9][0]);

				// This mode adds no list rows.
				count = 0;
				break;
			case 13:
				firstTarget = skillTable[9][0];
				panels[5].addRegion(skillTable[9][0], 1, 46, 84, 136, 38);
				count = 1;

				while (true) {
					advanceActionTimer(1, 9, 0);
					if (unitStats3[skillTable[9][0]][45] > 0 && unitStats3[skillTable[9][0]][50] < 5) {
						short target = skillTable[9][0];
						panels[activePanel].addRegion(skillTable[9][0], 2,
								unitStats3[skillTable[9][0]][41] - 8,
								unitStats3[skillTable[9][0]][42] - 8,
								unitStats3[skillTable[9][0]][43] + 16,
								unitStats3[skillTable[9][0]][44] + 16);
						if (firstTarget != target) {
							// Extra targets all go to the same second row, so count stays 1.
							panels[5].addRegion(1, 1, 46, 126, 136, 38);
						}
					}

					if (firstTarget == skillTable[9][0]) {
						break;
					}
				}
				break;
			default:
				count = 0;
				break;
		}

		// Narrowed to byte, so a count above 127 would wrap.
		selectionCount = (byte) count;
		onMessage("ターゲットにしている数 " + selectionCount);
	}

	// Skips units that cannot act; when none is left the turn passes back to the party.
	void advanceActiveUnit() {
		int slot = 0;
		boolean found = false;

		while (true) {
			if ((unitStats3[activeUnitIndex][48] & 2) == 0 && unitStats3[activeUnitIndex][45] > 0) {
				found = true;
			}

			if (found) {
				return;
			}

			actionOrder2[activeUnitIndex] = -1;

			// [50] is narrowed to byte before the next code, file + 1, is worked out. With
			// partySize 4, any file of 1 or more ends the search.
			int file = (byte) unitStats3[activeUnitIndex][50];
			onMessage(" m_nBattleParam[ " + activeUnitIndex + " ][ BATTLE_PARAM_FILE ] " + unitStats3[activeUnitIndex][50]);
			if (file + 1 >= partySize - 2) {
				activeUnitIndex = partySize;

				// slot starts at 0 here, because both exits return.
				for (; slot < unitCount; ++slot) {
					pickRandomSlot(slot);
				}

				return;
			}

			activeUnitIndex = (byte) findIndexByCode(file + 1, 0);
			if (activeUnitIndex <= -1) {
				activeUnitIndex = partySize;

				for (; slot < unitCount; ++slot) {
					pickRandomSlot(slot);
				}

				return;
			}
		}
	}

	/**
	 * [35] values 1, 2, 4, 5 and 12 need abilities 92, 93, 95, 91 and 94. Every other value, 0
	 * included, allows the action.
	 */
	boolean canAct(int unit) {
		boolean result = false;
		switch (unitStats3[unit][35]) {
			case 1:
				if (hasSkill(unit, 92)) {
					result = true;
				}
				break;
			case 2:
				if (hasSkill(unit, 93)) {
					result = true;
				}
				break;
			default:
				result = true;
				break;
			case 4:
				if (hasSkill(unit, 95)) {
					result = true;
				}
				break;
			case 5:
				if (hasSkill(unit, 91)) {
					result = true;
				}
				break;
			case 12:
				if (hasSkill(unit, 94)) {
					result = true;
				}
		}

		return result;
	}
}
