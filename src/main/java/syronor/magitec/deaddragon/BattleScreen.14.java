package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.core.AudioPlayer;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

class BattleScreen extends BasePanel implements Runnable {

	int		frameCount3;
	Point	touchPoint = new Point();
	boolean	flagM = false;
	boolean	animating = false;
	boolean	paused = false;
	boolean	paused2 = false;
	boolean finished2;
	AudioPlayer canvas;
	syronor_Dragon dragon;
	short dirtyFlags = 0x0FFF;
	boolean dirty = false;
	short lastTarget = -1;
	int activeSlot = 0;
	int frame;
	int[] buttonState	= new int[4];
	short[] offset = new short[2];
	int scale;
	int scaleY;
	int offsetX;
	int offsetY;
	int screenWidth;
	int screenHeight;
	Sprite2[] images = new Sprite2[20];
	Sprite[] graphics = new Sprite[20];
	short[][] unitStats;
	Sprite2[] effects;
	byte[] state;
	byte[] configBytes;
	boolean confirmed;
	boolean cancelled;
	boolean hasBonus;
	short[][] cursors;
	boolean loading;
	Page menuWindow;
	byte phase;
	byte actIndex;
	short actParam;
	int encounterEnemy;
	int[][] mapIndexes;
	int[] argValues;
	Page[] panels;
	int activePanel;
	int battleTurn;
	int adjustTimer;
	short[][] objects;
	byte scrollOffset;
	byte savedScroll;
	byte visibleRows;
	boolean needsRedraw;
	int seed;
	int[][] charStats;
	int[][] unitStats3;
	boolean dirty3;
	boolean dirty4;

	void updateSaveMenu() {
		// state[3] is the current page of this menu
		switch (state[3]) {
			case 0:
				// Touch selection is ignored while a key is held or items 0 to 2 of menuWindow are
				// pressed.
				if (!(buttonState[0] != 0 || menuWindow.getElement(0).isPressed() || menuWindow.getElement(1).isPressed() || menuWindow.getElement(2).isPressed())) {
					int cur;
					for (cur = 0; cur < panels[activePanel].size() && !panels[activePanel].getElement(cur).isPressed(); ++cur)
						;
					if (cur < panels[activePanel].size()) {
						cursors[2][0] = (short)(byte)cur;
						dirtyFlags |= 0x0FFF;
					}
				}
				// When cancelled is set, this only resets if confirmed is also set. Otherwise the
				// cancel does nothing.
				if ((buttonState[1] & 0x00220000) != 0 || menuWindow.getElement(3).isReleased()) {
					if (!cancelled) {
						setParam(1, 12, 1);
						releaseActor(6);
						unitStats[2][1] = 0;
						state[2] = 0;
						state[3] = 0;
						if (state[2] == 9) {
							setTextLine(1, null);
						}
						panels[activePanel].deactivate();
						activePanel = 0;
						panels[activePanel].activate();
						scrollOffset = savedScroll;
						visibleRows = 5;
						dirtyFlags |= 0x0FFF;
						if (cursors[1][0] == 6 && finished2) {
							String link = "market://details?id=" + dragon.getPackageName();
							dragon.openUrl(link);
						}
					} else if (confirmed) {
						resetState();
						confirmed = false;
						setTextLine(1, null);
						setTextLine(0, null);
						menuWindow.getElement(3).reset();
						setActive(false);
						dirty4 = false;
						argValues = null;
						// This replays the last setState call whose idx was neither 0 nor 1, using
						// the actIndex and actParam it recorded.
						startEvent(actIndex, actParam);
					}
					break;
				}
				if (((buttonState[1] | buttonState[2]) & 0x00001004) != 0 || menuWindow.getElement(5).isReleased()) {
					setParam(1, 13, 1);
					cursors[2][0]--;
					if (cursors[2][0] < 0) {
						// There are three entries, 0 to 2, and moving up from the first wraps to
						// the last.
						cursors[2][0] = 2; // wrap around
					}
					dirtyFlags |= 0x0FFF;
					break;
				}
				if (((buttonState[1] | buttonState[2]) & 0x00008100) != 0 || menuWindow.getElement(6).isReleased()) {
					setParam(1, 13, 1);
					cursors[2][0]++;
					if (cursors[2][0] > 2) {
						cursors[2][0] = 0; // wrap around
					}
					dirtyFlags |= 0x0FFF;
					break;
				}
				if ((buttonState[1] & 0x00010020) != 0 || (buttonState[3] == 0 && !menuWindow.getElement(2).isReleased()
						&& panels[activePanel].getElement(cursors[2][0]).isReleased())) {
					// In mode 9 an entry whose charStats[..][0] is 0 or less cannot be chosen. It
					// only plays sound 12 and stays on this page.
					if (state[2] == 9 && charStats[cursors[2][0]][0] <= 0) {
						setParam(1, 12, 1);
						break;
					}
					if (state[2] == 9) {
						setTextLine(1, null);
					}
					setParam(1, 11, 1);
					state[3]++;
					// The confirm dialog opens with button 1 selected, and choosing button 1 backs
					// out to page 0.
					cursors[3][0] = 1;
					images[7] = createScaledImage(272, 98);
					graphics[7] = images[7].getGraphics();
					// The 272x98 dialog is centred horizontally, since screenWidth/2 - 136 is half
					// of 272 in from the centre. Its top edge sits at y 134.
					setSkillSlot(3, 1, 0, 0, 0, 0, 1, screenWidth / 2 - 136, 134, 272, 98, 0, 0, 0, 0);
					dirtyFlags |= 0x000C;
					panels[activePanel].deactivate();
					activePanel = 3;
					panels[activePanel].setButtonCount(2);
					panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
					// place the dialog at its scaled screen position
					panels[activePanel].setOffset(offsetX + (screenWidth / 2 - 136) * scale / 100 * scaleY / 100, offsetY + scale * 134 / 100 * scaleY / 100, 0, 0);
					panels[activePanel].addButton(1, 18, 44, 106, 40);
					panels[activePanel].addButton(1, 149, 44, 106, 40);
				}
				break;
			case 1: {
				if (!(buttonState[0] != 0 || menuWindow.getElement(0).isPressed())) {
					int newCur = -1;
					if (panels[activePanel].getElement(0).isPressed()) newCur = 0;
					if (panels[activePanel].getElement(1).isPressed()) newCur = 1;
					if (newCur >= 0) {
						panels[activePanel].setSelected(cursors[3][0], false);
						cursors[3][0] = (short)(byte)newCur;
						panels[activePanel].setSelected(cursors[3][0], true);
						dirtyFlags |= 0x0008;
					}
				}
				if ((menuWindow.getElement(0).isActive() && (buttonState[1] & 0x00220000) != 0) || menuWindow.getElement(3).isReleased()) {
					if (confirmed) {
						setParam(1, 12, 1);
						state[3]--;
						releaseActor(7);
						unitStats[3][1] = 0;
						dirty = false;
					} else if (!cancelled) {
						setParam(1, 12, 1);
						state[3]--;
						releaseActor(7);
						unitStats[3][1] = 0;
						dirty = false;
					}
					panels[activePanel].deactivate();
					activePanel = 2;
					panels[activePanel].activate();
					break;
				}
				if ((menuWindow.getElement(1).isActive() && (buttonState[1] & 0x00240000) != 0) || menuWindow.getElement(3).isReleased()) {
					if (!confirmed && cancelled) {
						setParam(1, 12, 1);
						state[3]--;
						releaseActor(7);
						unitStats[3][1] = 0;
						dirty = false;
						panels[activePanel].deactivate();
						activePanel = 2;
						panels[activePanel].activate();
					}
					break;
				}
				if (((buttonState[1] | buttonState[2]) & 0x0000F154) != 0) {
					setParam(1, 13, 1);
					panels[activePanel].setSelected(cursors[3][0], false);
					// With only two buttons, every direction key toggles between 0 and 1.
					cursors[3][0] = (short)(byte)((cursors[3][0] + 1) % 2);
					panels[activePanel].setSelected(cursors[3][0], true);
					dirtyFlags |= 0x0008;
					break;
				}
				if ((buttonState[1] & 0x00010020) != 0 || panels[activePanel].getElement(cursors[3][0]).isReleased()) {
					if (cursors[3][0] == 1) {
						setParam(1, 12, 1);
						state[3]--;
						releaseActor(7);
						unitStats[3][1] = 0;
						dirty = false;
						panels[activePanel].deactivate();
						activePanel = 2;
						panels[activePanel].activate();
					} else {
						setParam(1, 11, 1);
						if (state[2] == 9) menuWindow.getElement(3).reset();

						if (state[2] == 8) {
							// The bonus moves into seed and its slot is zeroed before the save
							// record is built and written.
							if (hasBonus && getStatValue(3) > 0) {
								seed += getStatValue(3);
								setSlotValue(3, 0);
								++battleTurn;
							}
							buildSaveRecord(cursors[2][0]);
							configBytes[6] = (byte)cursors[2][0];
							writeSave();
						}
						state[3]++;
						// Other modes start adjustTimer from 0. Page 2 then calls resetGame after
						// 12 updates.
						if (state[2] != 8) {
							configBytes[11] = 1;
							adjustTimer = 0;
						}
						setTextLine(1, null);
						setTextLine(0, null);
						dirtyFlags |= 0x0FFF;
						panels[activePanel].deactivate();
						// Mode 8 gets one button covering the whole screen, so any tap on page 2
						// continues.
						if (state[2] == 8) {
							activePanel = 3;
							panels[activePanel].setButtonCount(1);
							panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
							panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
							panels[activePanel].addButton(0, 0, 0, screenWidth, screenHeight);
						}
					}
				}
				break;
			}
			case 2:
				if (state[2] == 8) {
					if ((buttonState[1] & 0x00010020) != 0 || panels[activePanel].getElement(0).isReleased()) {
						setParam(1, 11, 1);
						state[3] = 0;
						releaseActor(7);
						unitStats[3][1] = 0;
						dirtyFlags |= 0x0FFF;
						if (confirmed || cancelled) {
						}
						cursors[3][0] = 1;
						panels[activePanel].deactivate();
						activePanel = 2;
						panels[activePanel].activate();
						// Setting finished2 lets the next cancel on page 0 open the store page,
						// but only when cursors[1][0] is 6.
						finished2 = true;
					}
				} else if (++adjustTimer >= 12) {
					resetGame();
					adjustTimer = 0;
				}
				break;
			default:
				break;
		}
	}

	void setState(int idx, int val) {
		if (idx != 0) {
			encounterEnemy = mapIndexes[idx][val];
			if (idx != 1) {
				// Record this call so restoreState can repeat it later.
				actIndex = (byte)idx;
				actParam = (short)val;
			} else {
				for (int i = 0; i < 500; i++) {
					if (objects[i][1] >= 0) {
					}
				}
			}
			if (idx == 2) {
				for (int i = 0; i < 500; i++) {
					// Slots whose field 1 is negative are unused and skipped.
					if (objects[i][1] < 0) continue;
					objects[i][18] = 0;
				}
				setTextLine(1, null);
				setTextLine(0, null);
				phase = 1;
				setActive(false);
				dirty4 = false;
			}
		} else {
			// For idx 0, val is an object slot index, not a column of mapIndexes.
			if (objects[val][1] < 43) {
				objects[val][26] = 0;
				// Masking keeps the low 16 bits. Values above 32767 become negative in the short.
				objects[val][25] = (short)(mapIndexes[idx][objects[val][24]] & 0xFFFF);
			}
		}
	}

	int getSlotLevel(int idx) {
		return unitStats3[idx][9];
	}

	void resetState() {
		setParam(1, 12, 1);
		setTextLine(1, null);
		setTextLine(0, null);
		state[2] = 0;
		state[3] = 0;
		scrollOffset = savedScroll;
		visibleRows = 5;
		cancelled = false;
		hasBonus = false;
		state[1] = 0;
		state[2] = 0;
		state[3] = 0;
		for (byte i = 2; i < 4; i++) {
			state[i] = 0;
		}
		for (byte i = 0; i < 5; i++) {
			// Nulling each slot after dispose keeps a second resetState from disposing it again.
			if (effects[i] != null) {
				effects[i].dispose();
				effects[i] = null;
			}
		}
		// loading is set before the actors are released and the scenes reloaded.
		loading = true;
		releaseActor(4);
		releaseActor(5);
		releaseActor(6);
		loadScene(false);
		loadScene(true);
		unitStats[0][1] = 0;
		unitStats[1][1] = 0;
		unitStats[2][1] = 0;
		state[1] = 0;
		for (byte i = 0; i < 4; i++) {
			cursors[0][i] = 0;
		}
		dirtyFlags |= 0x0FFF;
		clearPendingHandle();
	}

}
