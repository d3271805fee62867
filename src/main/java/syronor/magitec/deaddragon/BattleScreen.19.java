package syronor.magitec.deaddragon;
import android.graphics.Point;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Font;
import engine.lib.graphics.Sprite2;
import java.util.Random;

class BattleScreen extends BasePanel implements Runnable {
	int offsetX;
	int offsetY;
	int scale;
	int scaleY;
	int scrollX;
	int screenWidth;
	int screenHeight;
	boolean battleEnded;
	SpriteLayer[] panels;
	int activePanel;
	boolean statusFlag;
	int statusValue;
	boolean readyFlag;
	boolean touchFlag;
	RecevedMessage receivedMessage;
	Point cursorPoint = new Point();
	Point touchPoint = new Point();
	long currentTime = 0L;
	long frameTime = 0L;
	Random random = new Random();
	Font[] fonts = new Font[4];
	short frameCount = 0;
	short[] offset = new short[2];
	short[][] unitStats;
	byte[] configData;
	short[][] cursors;
	byte fontSwitchMode;
	boolean pendingFlag;
	int[] fontIndexes;
	byte partySize;
	int[][] unitStats2;
	short[][] inventory;
	byte scrollOffset;
	Sprite2[] images;
	short[] effectIds2;
	int[][] charData;
	short phaseTimer;
	int[] damageResult;
	int[][] cmdTable2;
	boolean battleOver;
	int encounterIndex;
	byte actingCharNo;
	byte battleMode;
	boolean battleLost;
	boolean autoBattle;
	boolean fastMode;
	boolean suspendEffects;
	String[] itemNames2;
	int[][] unitStats3;
	String[] unitNames;
	byte[][] statusTimers;
	byte[][] skillFlags;
	int[] skillCounts;
	short[][] skillTable;
	int[][] actionTable2;
	int[][] positionGrid;
	int[][] targetLists;
	int[] unitIds;
	int[] chargeTimers;
	int unitCount;
	short[][][] slotTable;
	int[][] actionQueue2;
	byte[] effectData;
	int[] effectOffsets;
	int[] eventIndex2;
	byte[] stateBytes;
	short[][] tableO;
	String[] unitNames2;
	boolean dirty2;
	String[] strings;
	boolean scriptEffect;
	int[] actionOrder;
	int actionCount;
	int actionOrderIndex;
	int[] actionOrder2;
	int[] deadFlags;
	int[] ruinCountA;
	int[] ruinCountB;
	int[] panelBonus;
	int[] counterB2;
	boolean ruinMode;
	int abortCode;
	boolean forcedFlag;
	boolean activeFlag;
	boolean actionsFinished;
	Thread thread;

	// Scales a value by the level setting, then halves it.
	int scaleDamage(int value) {
		if (configData[15] == 0) {
			value /= 2;
		} else if (configData[15] == 1) {
			value = value * 6 / 10;
		} else if (configData[15] == 2) {
			value = value * 7 / 10;
		} else if (configData[15] == 3) {
			value = value * 8 / 10;
		} else if (configData[15] == 4) {
			value = value * 9 / 10;
		}
		return (byte) (value / 2);
	}

	// Moves on to the next character in the action order, or ends the turn.
	void advanceActionOrder() {
		// The position is raised before it is read, so actionOrder needs a valid entry one past
		// the current position. A negative entry marks the end of the order.
		if (actionCount >= this.actionOrderIndex) {
			stateBytes[0] = 3;
			stateBytes[1] = 0;
			onMessage(" actionOrderPos " + this.actionOrderIndex);
			this.actionOrderIndex++;
			int pos = this.actionOrderIndex;
			this.actingCharNo = (byte) actionOrder[pos];
			onMessage(" m_byNowActCharNo aft " + (int) this.actingCharNo + " actionOrderPos " + this.actionOrderIndex);
			if (this.actingCharNo <= -1) {
				stateBytes[0] = 3;
				stateBytes[1] = 12;
				phaseTimer = 0;
			} else {
				byte charNo = this.actingCharNo;
				if (this.actingCharNo <= -1) {
					stateBytes[0] = 3;
					stateBytes[1] = 12;
					phaseTimer = 0;
				} else if (actionTable2[charNo][0] <= -1 && actionCount <= this.actionOrderIndex) {
					stateBytes[0] = 3;
					stateBytes[1] = 12;
					phaseTimer = 0;
				}
			}
		} else {
			onMessage(" \u6700\u5f8c\u307e\u3067\u6765\u305f\u5834\u5408\u306e\u51e6\u7406");
			stateBytes[0] = 3;
			stateBytes[1] = 12;
			phaseTimer = 0;
			// actionsFinished is set only on this path, where the order was run past its last
			// position.
			actionsFinished = true;
		}
	}

	// Sets up the party members and enemies for a new battle.
	void resetBattle() {
		byte[] slotNos = new byte[6];
		byte[] incNO = new byte[6];
		byte[] incID = new byte[6];
		short[] deckIds = new short[6];
		this.setActive(false);
		this.battleEnded = false;
		this.battleLost = false;
		this.fastMode = false;
		this.autoBattle = false;
		this.battleOver = false;
		this.activeFlag = true;
		this.battleMode &= 3;
		this.forcedFlag = false;
		this.scrollOffset = 0;

		// -1 marks an empty cell on the 20 by 20 grid.
		for (int dy = 0; dy < 20; dy++) {
			for (int dx = 0; dx < 20; dx++) {
				positionGrid[dy][dx] = -1;
			}
		}

		for (int dx = 0; dx < 6; dx++) {
			deckIds[dx] = effectIds2[dx];
		}

		for (int dx = 0; dx < 3; dx++) {
			panelBonus[dx] = 0;
			counterB2[dx] = 0;
		}

		this.ruinMode = false;
		this.abortCode = 0;
		for (int dx = 0; dx < 4; dx++) {
			stateBytes[dx] = 0;
		}

		for (int dx = 0; dx < 2; dx++) {
			eventIndex2[dx] = -1;
		}

		for (int dx = 0; dx < 6; dx++) {
			incNO[dx] = -1;
			incID[dx] = -1;
		}

		//level up
		for (int dx = 0; dx < 20; dx++)
			for (int dy = 0; dy < 5; dy++)
				cmdTable2[dx][dy] = 0;

		loadEffectData(1, 0, 0);

		for (int dx = 0; dx < 20; dx++) {
			this.unitIds[dx] = -1;
			this.unitNames[dx] = "";
			damageResult[dx] = 0;
			for (int dy = 0; dy < 68; dy++) {
				unitStats3[dx][dy] = 0;
			}
			// -1 marks these entries as unset for an empty unit; 54 is later set to the unit's own
			// index.
			unitStats3[dx][54] = -1;
			unitStats3[dx][51] = -1;
			unitStats3[dx][61] = -1;
			unitStats3[dx][62] = -1;
			unitStats3[dx][40] = -1;
			unitStats3[dx][35] = -1;
			unitStats3[dx][53] = -1;
			unitStats3[dx][25] = -1;
			unitStats3[dx][26] = -1;
			unitStats3[dx][55] = 0;

			for (int dy = 0; dy < 9; dy++) {
				statusTimers[dx][dy] = 0;
			}
		}

		for (int dx = 0; dx < 5; dx++) {
			for (int dy = 0; dy < 9; dy++) {
				skillFlags[dx][dy] = 0;
			}
			//set skill rate to 100
			skillFlags[dx][9] = 100;
			skillFlags[dx][10] = 100;
			skillFlags[dx][11] = 100;
			skillFlags[dx][12] = 100;
			skillFlags[dx][13] = 100;
		}

		for (int dx = 0; dx < 6; dx++) {
			skillCounts[dx] = 0;
		}

		for (int dx = 0; dx < 17; dx++) {
			for (int dy = 0; dy < 64; dy++) {
				slotTable[dx][dy][0] = -1;
			}
		}

		for (int dx = 0; dx < 64; dx++) {
			slotTable[16][dx][0] = -1;
		}

		for (int dx = 0; dx < 20; dx++)
			for (int dy = 0; dy < 4; dy++)
				actionTable2[dx][dy] = -1;

		for (int dx = 0; dx < 20; dx++)
			for (int dy = 0; dy < 20; dy++)
				targetLists[dx][dy] = -1;

		for (int dx = 0; dx < 10; dx++)
			for (int dy = 0; dy < 12; dy++)
				skillTable[dx][dy] = 0;

		cursors[1][0] = 0;
		loadEffectData(0, 11, 0);
		int s0 = 0;
		int s1 = 0;
		loadData(9, 28, 0);

		//my party data
		for (int dx = 0; dx < 3; dx++) {
			if (unitStats2[dx][20] != 0) {
				this.actionOrder2[dx] = -1;
				this.deadFlags[dx] = 0;
				for (int dy = 0; dy <= 17; dy++) {
					// Entries 0 to 17 are copied one for one from the party record; the entries
					// after that are taken from other indexes of the record.
					this.unitStats3[s0][dy] = this.unitStats2[dx][dy];
				}
				this.unitStats3[s0][18] = 100;
				this.unitStats3[s0][19] = this.unitStats2[dx][18];
				this.unitStats3[s0][21] = this.computeEquipBonus(dx, 0);
				this.unitStats3[s0][22] = this.computeEquipBonus(dx, 1);
				this.unitStats3[s0][54] = s0;
				this.unitStats3[s0][35] = this.unitStats2[dx][19];
				this.unitStats3[s0][20] = 100;
				this.unitStats3[s0][40] = -1;
				this.unitStats3[s0][50] = s0 - s1;
				onMessage(" m_nBattleParam[ " + s0 + " ][ BATTLE_PARAM_FILE ] " + this.unitStats3[s0][50]);
				this.unitStats3[s0][43] = 22;
				this.unitStats3[s0][44] = 42;
				this.unitStats3[s0][51] = 0;
				this.unitStats3[s0][45] = this.unitStats2[dx][29];
				this.unitStats3[s0][46] = this.unitStats2[dx][30];
				unitStats3[0][47] = this.unitStats2[dx][32];
				unitStats3[s0][18] = 100;

				if (unitStats3[s0][45] <= 0) {
					chargeTimers[s0] = -1;
				}
				this.unitStats3[s0][48] = this.unitStats2[dx][34];
				this.unitStats3[s0][49] = 0;

				if (containsSkill(s0, 203)) {
					this.unitStats3[s0][49] |= 0x4000;
				}

				loadData(9, this.unitStats3[s0][35], 0);
				loadData(9, this.unitStats3[s0][35] + 5, 0);

				if (unitStats3[s0][45] <= 0) {
					// fallen members are placed at the end of the party
					unitStats3[s0][51] = 3;
					unitStats3[s0][43] = 22;
					unitStats3[s0][44] = 42;
					// Fallen members count down from the back of the order. Example: with
					// partySize 3 the first fallen member gets 2 and the next gets 1. Living
					// members keep s0 - s1, so the living ones stay packed at the front.
					unitStats3[s0][50] = this.partySize - 1 - s1;
					s1++;
					onMessage(" m_nBattleParam[ " + s0 + " ][ BATTLE_PARAM_FILE ] " + this.unitStats3[s0][50]);
				}

				this.unitNames[s0] = this.unitNames2[dx];

				s0++;

			} else {
				this.unitStats3[s0][45] = 0;
				this.unitStats3[s0][50] = s0;
			}

			if (s0 >= 3) {
				break;
			}

		}

		// Enemies start two indexes after the last party member, and partySize is raised by the
		// same 2 so it names the first enemy index.
		int unitNo = s0 + 2;
		this.partySize += 2;
		if (this.partySize - 2 <= 1) {
			this.deadFlags[0] = 1;
		}

		int incNO_sum = 0;
		int skipCount = 0;
		int monsterRef = 0;

		//enemy data set
		for (int dx = 0; dx < 6; dx++) {
			// Only deck ids 0..515 make an enemy. Other ids count in skipCount, so a later enemy
			// keeps its own formation row in tableO instead of moving up.
			if (deckIds[dx] >= 0 && deckIds[dx] < 516) {
				// Stops after three enemies.
				if (this.partySize + 3 <= unitNo) {
					break;
				}
				this.unitStats3[unitNo][54] = unitNo;
				this.unitStats3[unitNo][40] = deckIds[dx];

				setFlagBit(unitStats3[unitNo][40] + 1040, true);
				monsterRef = this.unitStats3[unitNo][40];

				this.unitStats3[unitNo][0] = this.charData[monsterRef][0];
				this.unitStats3[unitNo][1] = this.charData[monsterRef][1];
				this.unitStats3[unitNo][2] = this.charData[monsterRef][2];
				this.unitStats3[unitNo][3] = 99999;
				this.unitStats3[unitNo][4] = this.charData[monsterRef][3];
				this.unitStats3[unitNo][5] = this.charData[monsterRef][4];
				this.unitStats3[unitNo][6] = this.charData[monsterRef][5];
				this.unitStats3[unitNo][7] = this.charData[monsterRef][6];
				this.unitStats3[unitNo][8] = this.charData[monsterRef][7];
				this.unitStats3[unitNo][9] = this.charData[monsterRef][8];
				this.unitStats3[unitNo][10] = this.charData[monsterRef][9];
				this.unitStats3[unitNo][11] = this.charData[monsterRef][10];
				this.unitStats3[unitNo][12] = this.charData[monsterRef][11];
				this.unitStats3[unitNo][14] = this.charData[monsterRef][13];
				this.unitStats3[unitNo][13] = this.charData[monsterRef][12];
				this.unitStats3[unitNo][15] = this.charData[monsterRef][14];
				this.unitStats3[unitNo][16] = this.charData[monsterRef][15];
				this.unitStats3[unitNo][17] = this.charData[monsterRef][16];
				this.unitStats3[unitNo][18] = this.charData[monsterRef][17];
				this.unitStats3[unitNo][19] = this.charData[monsterRef][19];
				this.unitStats3[unitNo][20] = this.charData[monsterRef][18];
				this.unitStats3[unitNo][21] = this.charData[monsterRef][20];
				this.unitStats3[unitNo][22] = this.charData[monsterRef][21];
				this.unitStats3[unitNo][23] = this.charData[monsterRef][22];
				this.unitStats3[unitNo][24] = this.charData[monsterRef][23];

				// packed values are stored as 16-bit or 8-bit pieces in the data
				this.unitStats3[unitNo][25] = this.charData[monsterRef][24] & 0xffff | (this.charData[monsterRef][25] & 0xffff) << 16;
				this.unitStats3[unitNo][26] = this.charData[monsterRef][26] & 0xffff | (this.charData[monsterRef][27] & 0xffff) << 16;
				this.unitStats3[unitNo][27] = this.charData[monsterRef][28] & 0xffff | (this.charData[monsterRef][29] & 0xffff) << 16;
				this.unitStats3[unitNo][28] = this.charData[monsterRef][30];
				this.unitStats3[unitNo][29] = this.charData[monsterRef][31] & 0xff | (this.charData[monsterRef][32] & 0xff) << 8 | (this.charData[monsterRef][33] & 0xff) << 16;
				this.unitStats3[unitNo][30] = this.charData[monsterRef][34] & 0xff | (this.charData[monsterRef][35] & 0xff) << 8;

				this.unitStats3[unitNo][31] = this.charData[monsterRef][36];
				this.unitStats3[unitNo][32] = this.charData[monsterRef][37];
				this.unitStats3[unitNo][33] = this.charData[monsterRef][38];
				this.unitStats3[unitNo][34] = this.charData[monsterRef][39];
				this.unitStats3[unitNo][35] = this.charData[monsterRef][40];
				this.unitStats3[unitNo][39] = this.charData[monsterRef][41];

				if (this.encounterIndex == 229 && this.isUnlicensed()) {
					this.unitStats3[unitNo][0] = 99;
					this.unitStats3[unitNo][2] = 65535;
					for (int dy = 4; dy <= 9; dy++) {
						this.unitStats3[unitNo][dy] = 65535;
					}
					this.unitStats3[unitNo][21] = 65535;
					this.unitStats3[unitNo][22] = 65535;
				}
				// A zero or negative value here falls back to 100.
				if (this.unitStats3[unitNo][18] <= 0) {
					this.unitStats3[unitNo][18] = 100;
				}

				// share one image slot between enemies with the same graphic
				for (int s2 = 0; s2 < 6; s2++) {
					if (incNO[s2] == -1) {
						incNO[s2] = (byte) this.unitStats3[unitNo][35];
						incID[s2] = (byte) this.unitStats3[unitNo][39];
						slotNos[s2] = (byte) (s2 + 26);

						this.loadResource(slotNos[s2], incNO[s2], this.unitStats3[unitNo][39]);

						this.unitStats3[unitNo][35] = slotNos[s2];

						break;
					}
					if (this.unitStats3[unitNo][35] == incNO[s2] && this.unitStats3[unitNo][39] == incID[s2]) {
						this.unitStats3[unitNo][35] = slotNos[s2];

						break;

					}
				}

				this.unitStats3[unitNo][43] = this.images[this.unitStats3[unitNo][35]].getWidth();
				this.unitStats3[unitNo][44] = this.images[this.unitStats3[unitNo][35]].getHeight();
				// Sizes are scaled to two thirds. Example: a width of 90 becomes 60.
				this.unitStats3[unitNo][43] = this.unitStats3[unitNo][43] * 100 / 150;
				this.unitStats3[unitNo][44] = this.unitStats3[unitNo][44] * 100 / 150;
				this.unitStats3[unitNo][50] = unitNo - this.partySize + skipCount;
				// x centres the sprite on its formation point shifted by scrollX; y sets the
				// sprite's bottom edge on the formation point.
				this.unitStats3[unitNo][41] = this.scrollX + this.tableO[unitNo - this.partySize + skipCount][0] - this.unitStats3[unitNo][43] / 2;
				this.unitStats3[unitNo][42] = this.tableO[unitNo - this.partySize + skipCount][1] - this.unitStats3[unitNo][44];
				onMessage(" m_nBattleParam[ " + unitNo + " ][ BATTLE_PARAM_X ] " + this.unitStats3[unitNo][41]);
				onMessage(" m_nBattleParam[ " + unitNo + " ][ BATTLE_PARAM_Y ] " + this.unitStats3[unitNo][42]);

				this.unitStats3[unitNo][51] = 0;
				this.unitStats3[unitNo][45] = this.unitStats3[unitNo][2];
				this.unitStats3[unitNo][46] = 99999;
				this.unitNames[unitNo] = this.itemNames2[this.unitStats3[unitNo][40]];

				unitNo++;
				incNO_sum++;
			} else {
				skipCount++;
			}

		}

		this.unitCount = unitNo;
		// Units with no HP left are left out of the numbering. monsterRef keeps the first unit of
		// the current kind, and that unit gets strings[198] once a second one is found. The nth
		// unit of the kind gets strings[198 + n - 1], and its index 53 is set to n - 1.
		byte firstEnemy = this.partySize;

		// enemies of the same kind get a numbered suffix on their names
		for (int monsterId = 0; monsterId < 151; monsterId++) {
			int sameCount = 0;
			for (int unit = this.partySize; unit < 20; unit++) {
				if (this.unitStats3[unit][45] > 0 && this.unitStats3[unit][40] == monsterId) {
					if (++sameCount >= 2) {
						this.unitNames[monsterRef] = itemNames2[this.unitStats3[unit][40]] + ":" + this.strings[198];
						this.unitNames[unit] = itemNames2[this.unitStats3[unit][40]] + ":" + this.strings[sameCount + 198 - 1];
						this.unitStats3[monsterRef][53] = 0;
						this.unitStats3[unit][53] = sameCount - 1;
					} else {
						monsterRef = unit;
					}
				}
			}
		}

		this.layoutPositions();
		// This runs after layoutPositions so the saved copies hold the positions it set.
		for (int dx = 0; dx < 20; dx++) {
			this.ruinCountA[dx] = this.unitStats3[dx][41];
			this.ruinCountB[dx] = this.unitStats3[dx][42];
		}
		this.dirty2 = false;
		this.activePanel = 0;
		this.panels[this.activePanel].setButtonCount(1);
		this.panels[this.activePanel].setOffset(this.offsetX, this.offsetY, this.offset[0], this.offset[1]);
		this.panels[this.activePanel].setViewport(0, 0, this.screenWidth, this.screenHeight, 0, 0);
		this.panels[this.activePanel].addButton(0, 0, 0, this.screenWidth, this.screenHeight);

		if (this.hasFlag(1465) || this.hasFlag(1466)) {
			unitStats3[0][47] = 3;
		}
	}

	void resetUnitState(int unitIndex) {
		// ANDing with 0 clears every bit; entries 56 to 60 return to 100.
		this.unitStats3[unitIndex][48] &= 0;
		this.unitStats3[unitIndex][49] &= 0;
		this.unitStats3[unitIndex][65] = 0;
		this.unitStats3[unitIndex][56] = 100;
		this.unitStats3[unitIndex][57] = 100;
		this.unitStats3[unitIndex][58] = 100;
		this.unitStats3[unitIndex][59] = 100;
		this.unitStats3[unitIndex][60] = 100;

		this.statusTimers[unitIndex][0] = 0;
		this.statusTimers[unitIndex][1] = 0;
		this.statusTimers[unitIndex][2] = 0;
		this.statusTimers[unitIndex][3] = 0;
		this.statusTimers[unitIndex][4] = 0;
		this.statusTimers[unitIndex][5] = 0;
		this.statusTimers[unitIndex][6] = 0;
		this.statusTimers[unitIndex][7] = 0;
		this.statusTimers[unitIndex][8] = 0;
	}

	// Total count held of the given item.
	int sumEquipBonus(int itemId) {
		int total = 0;
		for (int dx = 0; dx < 211; dx++) {
			// Only stacks with a positive count are added, and several stacks holding the same
			// item are summed.
			if (inventory[dx][0] == itemId && inventory[dx][1] > 0) {
				total += inventory[dx][1];
			}
		}
		return total;
	}

	// Returns the active effect slot bound to the given keys, or -1.
	int findEffect(int key1, int key2, int key3, int key4, int key5) {
		for (int slot = 0; slot < 100; slot++) {
			// Only slots with a nonzero state are matched. startEffect sets all five keys to -1,
			// so a search with five -1 keys also finds any slot started but not keyed.
			if (actionQueue2[slot][0] != 0 && actionQueue2[slot][8] == key1 && actionQueue2[slot][9] == key2
					&& actionQueue2[slot][10] == key3 && actionQueue2[slot][11] == key4 && actionQueue2[slot][12] == key5) {
				return slot;
			}
		}
		return -1;
	}

	// Starts an effect script in the given slot, or in a free one if slot is negative.
	int startEffect(int slot, int scriptNo, int x, int y, int param, int delay, int userValue1, int userValue2) {
		if (slot < 0) {
			slot = findFreeSlot();
		}
		if (-1 < slot) {
			// State 0 leaves the slot idle while effects are suspended, 1 runs it at once, and 2
			// waits for the count in entry 2. The delay is ignored while suspended.
			actionQueue2[slot][0] = suspendEffects ? 0 : 1;
			actionQueue2[slot][4] = 0;
			actionQueue2[slot][5] = 0;
			actionQueue2[slot][6] = param;
			actionQueue2[slot][7] = 0;
			actionQueue2[slot][8] = -1;
			actionQueue2[slot][9] = -1;
			actionQueue2[slot][10] = -1;
			actionQueue2[slot][11] = -1;
			actionQueue2[slot][12] = -1;
			actionQueue2[slot][1] = effectOffsets[scriptNo] & 0xffffff;
			// Entry 1 is the read position in effectScript, kept to its low 24 bits. The first
			// byte goes to entry 3, and the post-increment moves the position past it.
			actionQueue2[slot][3] = readLeInt(effectData, actionQueue2[slot][1]++, 1);
			actionQueue2[slot][13] = userValue1;
			actionQueue2[slot][14] = userValue2;
			actionQueue2[slot][15] = 0;
			if (!scriptEffect) {
				// Coordinates are scaled by scale percent, for example scale 150 turns x 40 into
				// 60. Script effects double them instead.
				actionQueue2[slot][4] = scale * x / 100;
			} else {
				actionQueue2[slot][4] = x * 2;
			}
			onMessage(" script_effect " + scriptEffect);
			if (!scriptEffect) {
				actionQueue2[slot][5] = scale * y / 100;
			} else {
				actionQueue2[slot][5] = y * 2;
			}
			if (delay > 0 && !suspendEffects) {
				actionQueue2[slot][0] = 2;
				actionQueue2[slot][2] = delay - 1;
			}
		}
		// If no free slot is found, the negative value is returned unchanged.
		return slot;
	}

	// Raises the value until no other unit holds it in entry 63.
	int nextUniqueId(int unitIndex, int order, boolean flag) {
		for (int dx = 0; dx < 20; dx++) {
			if (dx >= 0 && dx != unitIndex && unitStats3[dx][63] == order) {
				order++;
				// Setting dx to -1 restarts the scan after every raise, so the result differs from
				// every other unit's entry 63. Example: if others hold 3 and 4, asking for 3 gives
				// 5.
				dx = -1;
			}
		}
		return order;
	}

	// Reads a little-endian value of the given byte length.
	long readUnsigned(byte[] bytes, int start, int length) {
		long value = 0L;
		while (length > 0) {
			length--;
			// Bytes are read from the last one back, so the first byte is the lowest. Example:
			// 0x34, 0x12 with length 2 gives 0x1234. A length of 0 gives 0, and only up to 8 bytes
			// fit.
			value = (value << 8) + (bytes[start + length] & 0xff);
		}
		return value;
	}

	// Inserts line breaks so the text fits the message window, keeping the # codes.
	String wrapText(int windowNo, String text, int margin, int argX, int argY, int font) {
		short left = unitStats[windowNo][7];
		short top = unitStats[windowNo][8];
		int maxWidth = unitStats[windowNo][9] * scale / 100;
		// end is the exclusive end of the text not yet copied to buffer, and start is its
		// beginning.
		int end = 0;
		StringBuffer buffer = new StringBuffer();
		int fontPos = 0;
		int lineY = top;
		int lineWidth = 0;
		int start = 0;
		for (int pos = 0; pos < text.length(); pos++) {
			String ch = text.substring(pos, pos + 1);
			int code;
			if (ch.equals("\n")) {
				code = 0;
			} else if (ch.equals("#")) {
				pos++;
				// A # at the very end is kept as plain text.
				if (pos >= text.length()) {
					end++;
					break;
				}
				String mark = text.substring(pos, pos + 1);
				if (mark.equals("c")) {
					code = 1;
				} else if (mark.equals("b")) {
					code = 2;
				} else if (mark.equals("d")) {
					code = 3;
				} else if (mark.equals("f")) {
					code = 4;
				} else if (mark.equals("k")) {
					code = 5;
				} else {
					if (!mark.equals("n")) {
						// An unknown code is kept as text: the # is counted and the next character
						// is read again as a normal one.
						pos--;
						end++;
						continue;
					}
					code = 0;
				}
			} else {
				// The room left on a line is the window width minus the scaled left edge, margin
				// and 28, minus what the line already holds.
				if (maxWidth >= (left + margin + 28) * scale / 100 + lineWidth + fonts[font].stringWidth(text.substring(start, pos + 1))) {
					end++;
					continue;
				}
				code = 0;
				pos--;
				// break at the last space when there is one
				if (text.substring(start, pos + 1).lastIndexOf(" ") >= 0) {
					pos++;
					int back = pos - start - text.substring(start, pos + 1).lastIndexOf(" ");
					pos -= back;
					end -= back - 1;
				}
			}
			String part = text.substring(start, end);
			buffer.append(part);
			lineWidth = fonts[font].stringWidth(part) + lineWidth;
			switch (code) {
				case 0:
					{
						int length = buffer.length();
						// The space left before a line break is removed.
						if (length > 0 && buffer.substring(length - 1, length).equals(" ")) {
							buffer.delete(length - 1, length);
						}
						buffer.append("#n");
						lineY += 18;
						lineWidth = 0;
						break;
					}
				case 1:
					{
						buffer.append("#c");
						fontPos++;
						break;
					}
				case 2:
					{
						buffer.append("#b");
						fontPos++;
						break;
					}
				case 3:
					{
						buffer.append("#d");
						break;
					}
				case 4:
					{
						buffer.append("#f");
						// #c and #b each use up one font entry. #f switches to the next font in
						// fontIndexes only while fontSwitchMode is 0 or less.
						if (fontSwitchMode <= 0) {
							font = (short) fontIndexes[fontPos];
							fontPos++;
						}
						break;
					}
				case 5:
					{
						buffer.append("#k");
						break;
					}
				default:
					break;
			}
			start = pos + 1;
			end = start;
		}
		if (end > start) {
			buffer.append(text.substring(start, end));
		}
		return buffer.toString();
	}

	// Replaces every occurrence of target in text.
	String replaceAll(String text, String target, String replacement) {
		StringBuffer buffer = new StringBuffer();
		int start = 0;
		// target must not be empty, since the search resumes just after each match.
		for (int indexOf = text.indexOf(target); indexOf >= 0; indexOf = text.indexOf(target, start)) {
			if (start < indexOf) {
				buffer.append(text.substring(start, indexOf));
			}
			buffer.append(replacement);
			start = target.length() + indexOf;
		}
		if (start < text.length()) {
			buffer.append(text.substring(start));
		}
		return buffer.toString();
	}

	ButtonTracker applyOffset(ButtonTracker state) {
		state.update(touchFlag, touchPoint);
		return state;
	}

	// Fills an animation slot of the owner, or the last free one of the first 30 if slot is negative.
	short allocAnimation(int slot, short owner, short type, short x, short y, short target, short anim, short wait, short dx, short dy, short tag) {
		if (slot < 0) {
			// The search runs downward from 29, so it takes the highest free index below 30. It
			// gives -1 when all 30 are taken, and then nothing is written.
			for (slot = 29; slot >= 0 && slotTable[owner][slot][0] != -1; slot--) {}
		}
		if (slot >= 0) {
			slotTable[owner][slot][0] = type;
			slotTable[owner][slot][1] = x;
			slotTable[owner][slot][2] = y;
			slotTable[owner][slot][3] = target;
			slotTable[owner][slot][6] = anim;
			slotTable[owner][slot][7] = wait;
			slotTable[owner][slot][8] = dx;
			slotTable[owner][slot][9] = dy;
			slotTable[owner][slot][13] = 0;
			slotTable[owner][slot][15] = owner;
			slotTable[owner][slot][27] = tag;
			if (owner < 20) {
				// Only owners below 20 are units, so only they copy the unit's display order.
				slotTable[owner][slot][28] = (short) unitStats3[owner][50];
			}
			switch (slotTable[owner][slot][0]) {
				// These types replace the given wait with a fixed one and set entry 14.
				case 10:
					slotTable[owner][slot][7] = 24;
					slotTable[owner][slot][14] = 1;
					break;
				case 30:
					slotTable[owner][slot][7] = 80;
					slotTable[owner][slot][14] = 1;
					break;
				case 40:
					slotTable[owner][slot][7] = 28;
					slotTable[owner][slot][14] = 1;
					break;
				default:
					break;
			}
		}
		return (short) slot;
	}
}
