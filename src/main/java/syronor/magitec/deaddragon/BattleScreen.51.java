package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Font;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;
import android.graphics.Point;

/**
 * In the code shown, unit indices below partySize - 2 count as the party side. Panel bonuses,
 * guarding, equipment elements and on-hit item effects apply only on that side.
 */
class BattleScreen extends BasePanel implements Runnable {

	int baseY;
	int frame;
	int phase2;
	boolean dragging;
	SpriteLayer[] panels;
	int scrollX;
	boolean paused3;
	boolean finished3;
	int animatedFrame;
	GamePad battleMenu;
	Point cursorPoint = new Point();
	Point touchPoint = new Point();
	Point cursor = new Point();
	boolean isLocked = false;

	boolean animating = false;

	boolean paused = false;
	byte spareByte = 0;
	short selectedItem = -1;
	Font[] fonts = new Font[4];
	Sprite2[] images2;
	byte[] state;
	short[][] cursors;
	byte partySize;
	byte[] equipment;
	short[][] baseStats2;
	byte scrollOffset;
	byte saveStatus;
	short[][] itemData;
	int[] damageResult;
	byte[][] statCounters;
	byte damageKind;
	boolean fastMode2;
	int[][] unitStats3;
	byte[][] statusTimers;
	int[][] actionTable2;
	int[][] positionGrid;
	byte[] stateBytes;
	short[] basePower;
	boolean selected;
	boolean alwaysHit;
	int[] panelBonus;
	boolean ruinMode;
	int targetIndex;
	Thread thread;

	// Maps a direction index through the orientation given by base; unknown inputs give 0.
	int rotateDirection(int base, int dir) {
		int result;
		// For bases 1 to 3 the result is dir XOR base (base 2 maps 1 to 3 and 4 to 6). Bases 4 to
		// 7 are other permutations of 0..7. A result of 0 can also come from an out-of-range base
		// or dir.
		switch (base) {
		case 0:
			result = dir;
			break;

		case 1:
			switch (dir) {
			case 0:
				result = base;
				break;

			case 1:
				result = 0;
				break;

			case 2:
				result = 3;
				break;

			case 3:
				result = 2;
				break;

			case 4:
				result = 5;
				break;

			case 5:
				result = 4;
				break;

			case 6:
				result = 7;
				break;

			case 7:
				result = 6;
				break;

			default:
				result = 0;
				break;
			}
			break;

		case 2:
			switch (dir) {
			case 0:
				result = base;
				break;

			case 1:
				result = 3;
				break;

			case 2:
				result = 0;
				break;

			case 3:
				result = 1;
				break;

			case 4:
				result = 6;
				break;

			case 5:
				result = 7;
				break;

			case 6:
				result = 4;
				break;

			case 7:
				result = 5;
				break;

			default:
				result = 0;
				break;
			}
			break;

		case 3:
			switch (dir) {
			case 0:
				result = base;
				break;

			case 1:
				result = 2;
				break;

			case 2:
				result = 1;
				break;

			case 3:
				result = 0;
				break;

			case 4:
				result = 7;
				break;

			case 5:
				result = 6;
				break;

			case 6:
				result = 5;
				break;

			case 7:
				result = 4;
				break;

			default:
				result = 0;
				break;
			}
			break;

		case 4:
			switch (dir) {
			case 0:
				result = base;
				break;

			case 1:
				result = 0;
				break;

			case 2:
				result = 3;
				break;

			case 3:
				result = 7;
				break;

			case 4:
				result = 5;
				break;

			case 5:
				result = 2;
				break;

			case 6:
				result = 1;
				break;

			case 7:
				result = 6;
				break;

			default:
				result = 0;
				break;
			}
			break;

		case 5:
			switch (dir) {
			case 0:
				result = base;
				break;

			case 1:
				result = 4;
				break;

			case 2:
				result = 7;
				break;

			case 3:
				result = 6;
				break;

			case 4:
				result = 2;
				break;

			case 5:
				result = 3;
				break;

			case 6:
				result = 0;
				break;

			case 7:
				result = 1;
				break;

			default:
				result = 0;
				break;
			}
			break;

		case 6:
			switch (dir) {
			case 0:
				result = base;
				break;

			case 1:
				result = 7;
				break;

			case 2:
				result = 4;
				break;

			case 3:
				result = 5;
				break;

			case 4:
				result = 1;
				break;

			case 5:
				result = 0;
				break;

			case 6:
				result = 3;
				break;

			case 7:
				result = 2;
				break;

			default:
				result = 0;
				break;
			}
			break;

		case 7:
			switch (dir) {
			case 0:
				result = base;
				break;

			case 1:
				result = 6;
				break;

			case 2:
				result = 5;
				break;

			case 3:
				result = 4;
				break;

			case 4:
				result = 0;
				break;

			case 5:
				result = 1;
				break;

			case 6:
				result = 2;
				break;

			case 7:
				result = 3;
				break;

			default:
				result = 0;
				break;
			}
			break;

		default:
			result = 0;
			break;
		}
		return result;
	}

	/**
	 * Resolves one attack into damageResult[target]. A miss stores -1; a hit stores 0 to 9999
	 * (99999 for skill 182), except skill 147. Also updates statCounters, status bits, timers and
	 * damageKind (0 plain, 1 negative, 2 above 100, 3 below 100 elemental rate).
	 */
	void applyDamage(int attacker, int target, int skill) {
		damageKind = 0;
		int hitRate = calcHitRate(target, attacker, skill);
		int panelNo;
		// In ruinMode only the unit at targetIndex uses panel 0, and every other unit gets no
		// panel bonus.
		if (ruinMode) {
			if (targetIndex == target) {
				panelNo = 0;
			} else {
				panelNo = -1;
			}
		} else {
			panelNo = target;
		}
		if (target < partySize - 2 && panelNo >= 0)
		{
			if (equipment[panelNo] == 6 || equipment[panelNo] == 5) {
				onMessage((new StringBuilder()).append("パネルによりダメージ補正").append(target).append(" m ").append(hitRate).toString());
				// Bonus levels 1, 2 and 3 scale by 110%, 125% and 150%, so 80 at level 2 becomes
				// 100. The same table is used for defense and outgoing damage.
				switch (panelBonus[target]) {
				default:
					break;

				case 1:
					hitRate = (hitRate * 110) / 100;
					break;

				case 2:
					hitRate = (hitRate * 125) / 100;
					break;

				case 3:
					hitRate = (hitRate * 150) / 100;
					break;
				}
				onMessage((new StringBuilder()).append(" m ").append(hitRate).append(" panelState[ ").append(panelNo).append(" ] ").append(panelBonus[panelNo])
						.toString());
			}
		}
		if (!alwaysHit) {
			// The roll is 0..99 and a miss needs hitRate below it. So a rate of 99 or more always
			// hits, and even 0 hits on a roll of 0. A miss returns before any damage or effect.
			if (hitRate < randomInRange(0, 99)) {
				damageResult[target] = -1;
				statCounters[attacker][8]++;
				statCounters[target][2]++;
				return;
			}
			statCounters[target][4]++;
		} else {
			statCounters[target][4]++;
		}
		int damage;
		// Both branches take three halves: 100 becomes 150 before defense.
		if (unitStats3[attacker][35] == 3) {
			damage = (getUnitHp(attacker) * 3) / 2;
		} else {
			damage = (getFrameWidth(attacker) * 3) / 2;
		}
		// Skills 89 and 90 ignore defense and the 75% scaling.
		if (skill == 89 || skill == 90) {
			;
		} else {
			int defense = getFrameHeight(target);
			if (ruinMode) {
				if (targetIndex == target) {
					panelNo = 0;
				} else {
					panelNo = -1;
				}
			} else {
				panelNo = target;
			}
			if (target < partySize - 2 && panelNo >= 0)
			{
				if (equipment[panelNo] == 2 || equipment[panelNo] == 7 || equipment[panelNo] == 9) {
					onMessage((new StringBuilder()).append("パネルによりダメージ補正").append(target).append(" def ").append(defense).toString());
					switch (panelBonus[target]) {
					default:
						break;

					case 1:
						defense = (defense * 110) / 100;
						break;

					case 2:
						defense = (defense * 125) / 100;
						break;

					case 3:
						defense = (defense * 150) / 100;
						break;
					}
					onMessage((new StringBuilder()).append(" def ").append(defense).append(" panelState[ ").append(target).append(" ] ").append(panelBonus[target])
							.toString());
				}
			}
			damage -= defense;
			// Example: (150 - 60) * 75 / 100 = 67, since integer division truncates.
			damage = (damage * 75) / 100;
		}
		// A negative skill means no skill; basePower is a percentage.
		if (skill >= 0) {
			damage = (damage * basePower[skill]) / 100;
		}
		// Adds between a twentieth and a tenth of itself: 67 becomes 70 with divisor 20, or 73
		// with divisor 10.
		damage += damage / randomInRange(10, 20);
		int critRate = computeSpeed(attacker, ((getSlotLevel(attacker) - getSlotLevel(target)) / 10) + 3);
		// The level-based rate survives only when fastMode2 is set and alwaysHit is not. Skill 155
		// uses 100, which beats every roll.
		if (alwaysHit) {
			critRate = 99;
		} else if (!fastMode2) {
			critRate = 0;
		}
		if (skill == 155) {
			critRate = 100;
		}
		if (critRate > randomInRange(0, 99)) {
			setEffectParams((short) 40, (short) 4, (short) 0, (short) 0, (short) 0, (short) 0, (short) 4, (short) 0, (short) 0);
			queuePendingSound(4);
			setParam(1, 18, 1);
			damage = (damage * 15) / 10;
			if ((unitStats3[target][48] & 2) != 0) {
				addEffect(target, 7, damageResult[target]);
				unitStats3[target][45] = 0;
			}
			statCounters[attacker][0]++;
			statCounters[target][7]++;
		}
		damage = (damage * unitStats3[target][10]) / 100;
		// A value of 1 here halves damage. Otherwise a party target with skill 199 has a 10%
		// chance to halve it and play the guard animation.
		if (actionTable2[target][0] == 1) {
			damage = (damage * 50) / 100;
		} else if (target < partySize - 2) {
			int guardChance = 0;
			if (containsSkill(target, 199)) {
				guardChance = 10;
			}
			if (randomInRange(0, 99) < guardChance) {
				allocAnimation(findFreeSlot(target), (short) target, (short) 20, (short) 0, (short) 0, (short) 0, (short) 0, (short) 12, (short) 0, (short) target, (short) 0);
				setAction(target, 2);
				damage = (damage * 50) / 100;
			}
		}
		if ((unitStats3[attacker][49] & 0x40) != 0) {
			damage *= 2;
		}
		int element = 0;
		if (attacker < partySize - 2) {
			// Takes the element of the first equipment slot (column 2 or 3) whose item has a
			// nonzero element. A negative item id is an empty slot. The skill overrides below take
			// precedence.
			for (int slot = 0; slot < 2; slot++) {
				if (baseStats2[attacker][slot + 2] >= 0) {
					element = itemData[baseStats2[attacker][slot + 2]][19];
					if (element != 0) {
						break;
					}
				}
			}

		}
		if ((skill == 74) || (skill == 75)) {
			element = 7;
		} else if (skill == 85) {
			element = 6;
		}
		// Element e reads the target's rate in column e + 10 as a percentage; elements 0 and 1
		// skip this step. A negative rate makes damage negative, which ends as 0 at the floor
		// below unless bit 0x10000 of column 19 flips the sign.
		if (element > 1) {
			if (unitStats3[target][(element - 2) + 12] > 100) {
				statCounters[attacker][3]++;
				damageKind = 2;
				damage = (damage * unitStats3[target][(element - 2) + 12]) / 100;
			} else if (unitStats3[target][(element - 2) + 12] < 0) {
				statCounters[attacker][6]++;
				damageKind = 1;
				damage = (damage * unitStats3[target][(element - 2) + 12]) / 100;
			} else if (unitStats3[target][(element - 2) + 12] < 100) {
				statCounters[attacker][6]++;
				damageKind = 3;
				damage = (damage * unitStats3[target][(element - 2) + 12]) / 100;
			} else {
				damage = (damage * unitStats3[target][(element - 2) + 12]) / 100;
			}
		}
		if ((unitStats3[target][49] & 0x100) != 0) {
			damage = (damage * 70) / 100;
		}
		// Bits 1 and 4 share timer 5. It drops once per hit for each set bit, and the bit is
		// cleared when the timer reaches 0.
		if ((unitStats3[target][49] & 1) != 0) {
			damage = (damage * 70) / 100;
			statusTimers[target][5]--;
			if (statusTimers[target][5] <= 0) {
				unitStats3[target][49] &= -2;
			}
		}
		if ((unitStats3[target][49] & 4) != 0) {
			damage = 0;
			statusTimers[target][5]--;
			if (statusTimers[target][5] <= 0) {
				unitStats3[target][49] &= -5;
			}
		}
		// Bit 0x4000 blocks one hit and is then cleared.
		if ((unitStats3[target][49] & 0x4000) != 0) {
			damage = 0;
			unitStats3[target][49] &= -16385;
		}
		if ((unitStats3[attacker][48] & 0x1000) != 0 || (unitStats3[attacker][48] & 0x20000) != 0) {
			damage = (damage * unitStats3[attacker][56]) / 100;
		}
		if ((unitStats3[attacker][49] & 0x400) != 0) {
			damage = (damage * 120) / 100;
		}
		// Applies whenever bit 0x80000 is set. Item effect 11 sets that bit with a rate of 80, so
		// damage becomes 80%.
		if ((unitStats3[target][48] & 0x80000) != 0 && ((unitStats3[target][48] & 0x4000) != 0 || (unitStats3[target][48] & 0x80000) != 0)) {
			damage = (damage * unitStats3[target][57]) / 100;
		}
		if ((unitStats3[target][49] & 0x400) != 0) {
			damage = (damage * 120) / 100;
		}
		if ((unitStats3[target][49] & 0x800) != 0) {
			damage = (damage * 120) / 100;
		}
		if ((unitStats3[target][19] & 0x10000) != 0) {
			damage *= -1;
		}
		// Compounds once per member with skill 190. Two such members turn 1000 into 1050 for a
		// party attacker, or 950 otherwise.
		for (int member = 0; member < partySize - 2; member++) {
			if (containsSkill(member, 190)) {
				if (attacker < partySize - 2) {
					damage = (damage * 1025) / 1000;
				} else {
					damage = (damage * 975) / 1000;
				}
			}
		}

		// Bit 8 boosts a single hit by half and is consumed.
		if ((unitStats3[target][48] & 8) != 0) {
			unitStats3[target][48] &= -9;
			damage = (damage * 150) / 100;
		}
		if (ruinMode) {
			if (targetIndex == attacker) {
				panelNo = 0;
			} else {
				panelNo = -1;
			}
		} else {
			panelNo = attacker;
		}
		if (attacker < partySize - 2 && panelNo >= 0)
		{
			onMessage((new StringBuilder()).append(" m_nPanelStatus[ panelNo ] ").append(equipment[panelNo]).toString());
			if (equipment[panelNo] == 1 || equipment[panelNo] == 7 || equipment[panelNo] == 10) {
				onMessage((new StringBuilder()).append("パネルによりダメージ補正").append(attacker).append(" nDmg ").append(damage).toString());
				switch (panelBonus[attacker]) {
				default:
					break;

				case 1:
					damage = (damage * 110) / 100;
					break;

				case 2:
					damage = (damage * 125) / 100;
					break;

				case 3:
					damage = (damage * 150) / 100;
					break;
				}
				onMessage((new StringBuilder()).append(" nDmg ").append(damage).append(" panelState[ ").append(panelNo).append(" ] ").append(panelBonus[panelNo])
						.toString());
			}
		}
		// Order matters: damage is floored at 0, then capped. Skill 147 is assigned after both, so
		// it is uncapped and gives -1 when column 45 is 0.
		if (damage < 0) {
			damage = 0;
		}
		if (skill == 182) {
			if (damage > 99999) {
				damage = 99999;
			}
		} else if (damage > 9999) {
			damage = 9999;
		}
		if (skill == 147) {
			damage = unitStats3[target][45] - 1;
		}
		// Only hits on the enemy side update the record in stat 5.
		if (target >= partySize - 2 && getStatValue(5) < damage) {
			setSlotValue(5, damage);
		}

		damageResult[target] = damage;
		statCounters[attacker][1]++;
		// On-hit item effects run only after a hit, and only for a party attacker (in ruinMode
		// only targetIndex). They run even when damage is 0.
		if (attacker < partySize - 2 && (!ruinMode || targetIndex == attacker)) {
			for (int slot = 0; slot < 2; slot++) {
				if (baseStats2[attacker][slot + 2] >= 0) {
					short effectType = itemData[baseStats2[attacker][slot + 2]][17];
					short effectRate = itemData[baseStats2[attacker][slot + 2]][18];
					switch (effectType) {
					case 1:
						// Effects 1 to 7 land only if the target has none of the low 12 status
						// bits and lacks the matching immunity bit in column 19. Pairs 3/4 and 6/7
						// each clear the partner's bit before setting their own.
						if ((unitStats3[target][48] & 0xfff) == 0 && (unitStats3[target][19] & 1) == 0 && rollHitChance(attacker, target, effectRate)) {
							unitStats3[target][48] |= 1;
						}
						break;

					case 2:
						if ((unitStats3[target][48] & 0xfff) == 0 && (unitStats3[target][19] & 2) == 0 && rollHitChance(attacker, target, effectRate)) {
							unitStats3[target][48] |= 2;
						}
						break;

					case 3:
						if ((unitStats3[target][48] & 0xfff) == 0 && (unitStats3[target][19] & 8) == 0 && rollHitChance(attacker, target, effectRate)) {
							unitStats3[target][48] &= -17;
							unitStats3[target][48] |= 8;
						}
						break;

					case 4:
						if ((unitStats3[target][48] & 0xfff) == 0 && (unitStats3[target][19] & 0x10) == 0 && rollHitChance(attacker, target, effectRate)) {
							unitStats3[target][48] &= -9;
							unitStats3[target][48] |= 0x10;
						}
						break;

					case 6:
						if ((unitStats3[target][48] & 0xfff) == 0 && (unitStats3[target][19] & 0x80) == 0 && rollHitChance(attacker, target, effectRate)) {
							unitStats3[target][48] &= -129;
							unitStats3[target][48] |= 64;
						}
						break;

					case 7:
						if ((unitStats3[target][48] & 0xfff) == 0 && (unitStats3[target][19] & 0x40) == 0 && rollHitChance(attacker, target, effectRate)) {
							unitStats3[target][48] &= -65;
							unitStats3[target][48] |= 0x80;
						}
						break;

					case 9:
						if ((unitStats3[target][19] & 0x1000) == 0 && rollHitChance(attacker, target, effectRate)) {
							addEffect(target, 7, damageResult[target]);
							unitStats3[target][45] = 0;
						}
						break;

					case 10:
						// Effects 10 to 14 first clear conflicting bits (effect 11 clears
						// 0x84000). Each then sets one bit, a rate of 80 and a timer of 4. Bit
						// 0x8000 of column 19 blocks all of them.
						if ((unitStats3[target][19] & 0x8000) == 0 && isHit(attacker, target, effectRate)) {
							unitStats3[target][48] &= ~0x21000;
							unitStats3[target][48] |= 0x20000;
							unitStats3[target][56] = 80;
							statusTimers[target][0] = 4;
						}
						break;

					case 11:
						if ((unitStats3[target][19] & 0x8000) == 0 && isHit(attacker, target, effectRate)) {
							unitStats3[target][48] &= -540673;
							unitStats3[target][48] |= 0x80000;
							unitStats3[target][57] = 80;
							statusTimers[target][1] = 4;
						}
						break;

					case 12:
						if ((unitStats3[target][19] & 0x8000) == 0 && isHit(attacker, target, effectRate)) {
							unitStats3[target][48] &= -2162689;
							unitStats3[target][48] |= 0x200000;
							unitStats3[target][58] = 80;
							statusTimers[target][2] = 4;
						}
						break;

					case 13:
						if ((unitStats3[target][19] & 0x8000) == 0 && isHit(attacker, target, effectRate)) {
							unitStats3[target][48] &= -405505;
							unitStats3[target][48] |= 0x40000;
							unitStats3[target][59] = 80;
							statusTimers[target][3] = 4;
						}
						break;

					case 14:
						if ((unitStats3[target][19] & 0x8000) == 0 && isHit(attacker, target, effectRate)) {
							unitStats3[target][48] &= -1081345;
							unitStats3[target][48] |= 0x100000;
							unitStats3[target][57] = 80;
							statusTimers[target][1] = 4;
						}
						break;

					case 16:
						if ((unitStats3[target][19] & 0x4000) == 0 && rollHitChance(attacker, target, effectRate)) {
							// Reuses the outer loop counter, so the outer loop ends afterwards.
							for (slot = 0; slot < 20; slot++) {
								if (actionTable2[slot][3] == target) {
									actionTable2[slot][0] = -1;
									actionTable2[slot][1] = -1;
								}
							}

							setAction(target, 13);
						}
						break;
					case 17:
						// Drains a quarter of the damage into the attacker's column 45, capped at
						// getStat(attacker), so 100 damage restores 25. This overwrites
						// damageResult[attacker].
						if (damage / 4 > 0) {
							damageResult[attacker] = damage / 4;
							setAction(attacker, 6);
							unitStats3[attacker][45] += damageResult[attacker];
							if (unitStats3[attacker][45] > getStat(attacker)) {
								unitStats3[attacker][45] = getStat(attacker);
							}
						}
						break;
					default:
						break;
					}
				}
			}

		}
		if (stateBytes[1] != 14 && target < partySize - 2 && attacker >= partySize) {
			byte chance = 0;
			if (chance > randomInRange(0, 99)) {
				positionGrid[target][attacker] = attacker;
			}
		}
	}

	/**
	 * Uses cursor row 3 when state[2] is 13 or 17, otherwise row 2. The six cells come from a 3 x
	 * 2 sheet of 44-pixel tiles, so cell 4 is at (44, 44).
	 */
	void drawCategoryTabs(Sprite sprite) {
		byte offset = scrollOffset;
		if (state[2] == 5) {
		}
		int row;
		if (state[2] == 13) {
			row = 3;
		} else {
			row = 2;
		}
		if (state[2] == 17) {
			byte status = saveStatus;
			row = 3;
		}
		for (int n = 0; n < 6; n++) {
			if (n != cursors[row][1]) {
				drawScaledSprite(sprite, images2[27], (n % 3) * 44, (n / 3) * 44, 44, 44, 0, panels[5].getElement(n).getOffsetX(), panels[5].getElement(n).getOffsetY(), 6);
			}
		}

		// The selected cell is drawn last with images2[28] so it sits over the others.
		short sel = cursors[row][1];
		drawScaledSprite(sprite, images2[28], (sel % 3) * 44, (sel / 3) * 44, 44, 44, 0, panels[5].getElement(sel).getOffsetX(), panels[5].getElement(sel).getOffsetY(), 6);
	}

	void drawSprite(Sprite sprite, int i) {
		sprite.setColor(i);
	}

	/**
	 * Reserves 8 pixels for the right cap and tiles the body in 22-pixel pieces, then draws the 76
	 * x 10 overlay at (x + 6, y + 3). For width 60 this gives two full tiles, an 8-pixel partial
	 * at x + 44 and the cap at x + 52.
	 */
	void drawHpBar(Sprite sprite, int x, int y, int width) {
		int count = (width - 8) / 22;
		for (int n = 0; n < count; n++) {
			drawScaledSprite(sprite, images2[33], 0, 83, 22, 16, 0, x + (n * 22), y, 20);
		}

		if ((width - 8) % 22 != 0) {
			drawScaledSprite(sprite, images2[33], 0, 83, (width - 8) % 22, 16, 0, x + (count * 22), y, 20);
		}
		drawScaledSprite(sprite, images2[33], 22, 83, 8, 16, 0, (x + width) - 8, y, 20);
		drawScaledSprite(sprite, images2[33], 0, 112, 76, 10, 0, x + 6, (y + 5) - 2, 20);
	}
}
