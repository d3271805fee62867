package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;
import android.graphics.Point;

class BattleScreen extends BasePanel implements Runnable {

	static final int MAX_EFFECT_SLOTS = 200;
	static final int MAX_POPUPS = 16;

	int[][] actionQueue2;
	Thread thread;
	boolean needsRedraw;
	byte[] effectData;
	int frame;
	int effectCount;
	int activeFlags;
	Point touchPoint = new Point();
	boolean finished3;
	int[][] commandQueue;
	int cursorRow2;
	boolean dirty4;
	short[][] cursorGrid;

	// Runs the actor's script until it queues a batch of effects or reaches its end marker.
	void executeActorScript(int scriptIndex) {
		int pc = actionQueue2[scriptIndex][1];
		boolean mirror = (actionQueue2[scriptIndex][14] & 1) != 0;
		byte layerBit = (byte) ((actionQueue2[scriptIndex][14] >> 1) & 0x3);
		int side = actionQueue2[scriptIndex][15];
		boolean run = pc >= 0;
		if (!run) {
			actionQueue2[scriptIndex][0] = 0;
		}
		while (run) {
			// The loop stops only on an 0xFF byte or after one 0x20 block, so every script must
			// reach one of these before the end of effectData.
			byte maj = effectData[pc++];
			switch (maj & 0xf0) {
				case 0xf0: {
					switch (maj & 0xf) {
						case 0xf: {
							run = false;
							actionQueue2[scriptIndex][0] = 0;
							actionQueue2[scriptIndex][1] = 0;
							break;
						}
						default:
							break;
					}
					break;
				}
				case 0x20: {
					short dx = (short) readLeInt(effectData, pc, 2);
					pc += 2;
					short dy = (short) readLeInt(effectData, pc, 2);
					pc += 2;
					// The stored byte is signed and one is taken off. A byte of 5 gives delay 4,
					// and the script then waits delay - 1 = 3 below.
					int delay = (byte) readLeInt(effectData, pc++, 1) - 1;
					byte count = (byte) readLeInt(effectData, pc++, 1);
					int queueSlot = 0;
					// count is a signed byte, so stored values of 128 and up are negative and
					// queue nothing.
					while (queueSlot < count) {
						int fx = readLeInt(effectData, pc++, 1);
						int slot = 0;
						while (slot < MAX_EFFECT_SLOTS) {
							// A slot is free when its type is negative or its delay has run out.
							// An entry queued with a stored delay byte of 0 gets delay -1 and
							// counts as free at once.
							if ((commandQueue[slot][0] < 0 || commandQueue[slot][14] <= 0)) {
								break;
							}
							slot++;
						}
						if (slot < MAX_EFFECT_SLOTS) {
							int i = slot;
							commandQueue[i][0] = fx;
							commandQueue[i][15] = readLeInt(effectData, pc++, 1);
							commandQueue[i][14] = delay;
							// Each queued effect takes the actor's running sequence counter, which
							// is then advanced.
							commandQueue[i][17] = actionQueue2[scriptIndex][6]++;
							commandQueue[i][18] = actionQueue2[scriptIndex][13];
							if ((actionQueue2[scriptIndex][13]) >= 0) {
								// Negative group ids set no bit. A group of 37 sets bit 5.
								activeFlags |= (1 << (actionQueue2[scriptIndex][13] & 31));
							}
							switch (fx) {
								case 0:
									commandQueue[i][1] = readLeInt(effectData, pc, 4);
									pc += 4;
									commandQueue[i][2] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][3] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][4] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][5] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][19] = readLeInt(effectData, pc++, 1);
									int nx0;
									int ny0;
									int ny1;
									if (mirror) {
										nx0 = (actionQueue2[scriptIndex][4] - commandQueue[i][2]);
										ny0 = (actionQueue2[scriptIndex][4] - commandQueue[i][4]);
									} else {
										nx0 = (actionQueue2[scriptIndex][4] + commandQueue[i][2]);
										ny0 = (actionQueue2[scriptIndex][4] + commandQueue[i][4]);
									}
									ny1 = (actionQueue2[scriptIndex][5] + commandQueue[i][3]);
									int nw0 = (actionQueue2[scriptIndex][5] + commandQueue[i][5]);
									commandQueue[i][2] = nx0;
									commandQueue[i][3] = ny1;
									commandQueue[i][4] = ny0;
									commandQueue[i][5] = nw0;
									break;
								case 1:
									commandQueue[i][1] = readLeInt(effectData, pc, 4);
									pc += 4;
									commandQueue[i][2] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][3] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][4] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][5] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][13] = readLeInt(effectData, pc++, 1);
									commandQueue[i][19] = readLeInt(effectData, pc++, 1);
									int nx1;
									int ny2;
									if (mirror) {
										// A mirrored rectangle also shifts left by its width, so
										// it stays the same shape on the other side. Actor x 100,
										// offset 10 and width 20 give 110 unmirrored and 70
										// mirrored, with the right edge at 90.
										nx1 = (actionQueue2[scriptIndex][4] - commandQueue[i][2] - commandQueue[i][4]);
									} else {
										nx1 = (actionQueue2[scriptIndex][4] + commandQueue[i][2]);
									}
									ny2 = (actionQueue2[scriptIndex][5] + commandQueue[i][3]);
									commandQueue[i][2] = nx1;
									commandQueue[i][3] = ny2;
									break;
								case 2:
									// Only the low 24 bits of the four-byte value are kept.
									commandQueue[i][1] = (int) (readUnsigned(effectData, pc, 4) & 0xffffffL);
									pc += 4;
									commandQueue[i][2] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][3] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][4] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][5] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][6] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][7] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][13] = (byte) readLeInt(effectData, pc++, 1);
									commandQueue[i][19] = readLeInt(effectData, pc++, 1);
									int nx2;
									if (mirror) {
										nx2 = (actionQueue2[scriptIndex][4] - commandQueue[i][2] - commandQueue[i][4]);
										// The arc is reflected across the vertical axis. A start
										// of 30 with a sweep of 60 becomes a start of 90, covering
										// 90 to 150.
										commandQueue[i][6] = (180 - commandQueue[i][6] - commandQueue[i][7]);
									} else {
										nx2 = (actionQueue2[scriptIndex][4] + commandQueue[i][2]);
									}
									int ny3 = (actionQueue2[scriptIndex][5] + commandQueue[i][3]);
									commandQueue[i][2] = nx2;
									commandQueue[i][3] = ny3;
									break;
								case 3:
									commandQueue[i][1] = readLeInt(effectData, pc++, 1);
									commandQueue[i][16] = readLeInt(effectData, pc++, 1);
									commandQueue[i][2] = readLeInt(effectData, pc++, 1);
									commandQueue[i][3] = readLeInt(effectData, pc++, 1);
									commandQueue[i][4] = readLeInt(effectData, pc++, 1);
									commandQueue[i][5] = readLeInt(effectData, pc++, 1);
									commandQueue[i][6] = rotateDirection(readLeInt(effectData, pc++, 1), side);
									commandQueue[i][7] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][8] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][19] = readLeInt(effectData, pc++, 1);
									int ox1;
									int oy1;
									if (mirror) {
										ox1 = (actionQueue2[scriptIndex][4] - commandQueue[i][7]);
										if ((commandQueue[i][6]) < 4) {
											ox1 -= commandQueue[i][4];
										} else {
											ox1 -= commandQueue[i][5];
										}
										// Flipping bit 1 of the direction turns 1 into 3 and 4
										// into 6. A result above 10 falls back to 0.
										commandQueue[i][6] ^= 2;
										if ((commandQueue[i][6]) > 10) {
											commandQueue[i][6] = 0;
										}
									} else {
										ox1 = (actionQueue2[scriptIndex][4] + commandQueue[i][7]);
									}
									oy1 = (actionQueue2[scriptIndex][5] + commandQueue[i][8]);
									commandQueue[i][7] = ox1;
									commandQueue[i][8] = oy1;
									break;
								case 5:
								case 4:
									commandQueue[i][1] = readLeInt(effectData, pc++, 1);
									commandQueue[i][16] = readLeInt(effectData, pc++, 1);
									commandQueue[i][2] = readLeInt(effectData, pc++, 1);
									commandQueue[i][3] = readLeInt(effectData, pc++, 1);
									commandQueue[i][4] = readLeInt(effectData, pc++, 1);
									commandQueue[i][5] = readLeInt(effectData, pc++, 1);
									commandQueue[i][6] = rotateDirection(readLeInt(effectData, pc++, 1), side);
									commandQueue[i][7] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][8] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][9] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][10] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][11] = readLeInt(effectData, pc++, 1);
									commandQueue[i][12] = readLeInt(effectData, pc++, 1);
									commandQueue[i][19] = readLeInt(effectData, pc++, 1);
									int ox2;
									int ox3;
									int oy2;
									int ow2;
									if (mirror) {
										// Mirroring reverses the order of the two x values, so the
										// sources are swapped. The first x stays left of the
										// second whenever field 7 is not greater than field 9.
										ox2 = (actionQueue2[scriptIndex][4] - commandQueue[i][9]);
										ox3 = (actionQueue2[scriptIndex][4] - commandQueue[i][7]);
										// Only type 4 shifts by a width, and only when both
										// mirrored x values coincide.
										if ((fx == 4 && ox2 == ox3)) {
											if ((commandQueue[i][6]) < 4) {
												ox2 -= commandQueue[i][4];
												ox3 -= commandQueue[i][4];
											} else {
												ox2 -= commandQueue[i][5];
												ox3 -= commandQueue[i][5];
											}
										}
										commandQueue[i][6] ^= 2;
										if ((commandQueue[i][6]) > 10) {
											commandQueue[i][6] = 0;
										}
									} else {
										ox2 = (actionQueue2[scriptIndex][4] + commandQueue[i][7]);
										ox3 = (actionQueue2[scriptIndex][4] + commandQueue[i][9]);
									}
									oy2 = (actionQueue2[scriptIndex][5] + commandQueue[i][8]);
									ow2 = (actionQueue2[scriptIndex][5] + commandQueue[i][10]);
									commandQueue[i][7] = ox2;
									commandQueue[i][8] = oy2;
									commandQueue[i][9] = ox3;
									commandQueue[i][10] = ow2;
									break;
								case 6:
									// the id width depends on how many effects exist
									int effectId;
									if (this.effectCount < 255) {
										effectId = readLeInt(effectData, pc++, 1);
									} else if (this.effectCount < 65535) {
										effectId = readLeInt(effectData, pc, 2);
										pc += 2;
									} else {
										effectId = readLeInt(effectData, pc, 4);
										pc += 4;
									}
									int ex;
									if (mirror) {
										ex = actionQueue2[scriptIndex][4] - (short) readLeInt(effectData, pc, 2);
									} else {
										ex = actionQueue2[scriptIndex][4] + (short) readLeInt(effectData, pc, 2);
									}
									pc += 2;
									int ey = actionQueue2[scriptIndex][5] + (short) readLeInt(effectData, pc, 2);
									pc += 2;
									int iter = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									int arg0 = readLeInt(effectData, pc++, 1);
									int arg1 = readLeInt(effectData, pc++, 1);
									// arg1 is the byte width of each of the five following fields.
									int arg2 = readLeInt(effectData, pc, arg1);
									pc += arg1;
									int arg3 = readLeInt(effectData, pc, arg1);
									pc += arg1;
									int arg4 = readLeInt(effectData, pc, arg1);
									pc += arg1;
									int arg5 = readLeInt(effectData, pc, arg1);
									pc += arg1;
									int length = readLeInt(effectData, pc, arg1);
									pc += arg1;
									int qx = actionQueue2[scriptIndex][6];
									int qy = actionQueue2[scriptIndex][7] + 1;
									int qz = actionQueue2[scriptIndex][13];
									// Bit 0 holds the mirror flag and the bits above it hold the
									// layer, with layer 2 stored as 1. Layer 2 mirrored gives 3.
									int nest = ((byte) (layerBit == 2 ? 1 : layerBit) << 1) | (mirror ? 1 : 0);
									int gy = side;
									// Side 255 replaces the byte read into arg0.
									if (gy == 255) {
										arg0 = gy;
									}
									this.startEffect(-1, effectId, ex, ey, qx, iter, scriptIndex, qy, arg2, arg3, arg4, arg5, qz, nest, arg0);
									// The child starts at the parent's current counter, and the
									// parent then skips past the child's length.
									actionQueue2[scriptIndex][6] += length;
									break;
								case 7:
									commandQueue[i][6] = readLeInt(effectData, pc++, 1);
									commandQueue[i][2] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][3] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][4] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][5] = (short) readLeInt(effectData, pc, 2);
									pc += 2;
									commandQueue[i][1] = readLeInt(effectData, pc, 4);
									pc += 4;
									commandQueue[i][7] = readLeInt(effectData, pc, 4);
									pc += 4;
									commandQueue[i][8] = readLeInt(effectData, pc++, 1);
									commandQueue[i][19] = readLeInt(effectData, pc++, 1);
									int nx3;
									if (mirror) {
										nx3 = (actionQueue2[scriptIndex][4] - commandQueue[i][2] - commandQueue[i][4]);
									} else {
										nx3 = (actionQueue2[scriptIndex][4] + commandQueue[i][2]);
									}
									int ny4 = (actionQueue2[scriptIndex][5] + commandQueue[i][3]);
									commandQueue[i][2] = nx3;
									commandQueue[i][3] = ny4;
									break;
								case 8:
									arg0 = 0;
									int max = 3;
									int[] args = new int[max];
									while (arg0 < max) {
										args[arg0++] = readLeInt(effectData, pc, 1);
										++pc;
									}
									switch (args[0]) {
										case 0:
											// Only subcommand 0 acts. It is skipped on layer 1 and
											// writes parameter args[1] + 11.
											if (layerBit != 1) {
												setParam(1, (args[1] + 11), 1);
											}
											break;
										default:
											break;
									}
									break;
								case 9:
									arg0 = readLeInt(effectData, pc++, 1);
									arg1 = readLeInt(effectData, pc, arg0);
									pc += arg0;
									arg2 = readLeInt(effectData, pc, arg0);
									pc += arg0;
									arg3 = readLeInt(effectData, pc, arg0);
									pc += arg0;
									arg4 = readLeInt(effectData, pc, arg0);
									pc += arg0;
									arg5 = readLeInt(effectData, pc, arg0);
									pc += arg0;
									int target = this.findEffect(scriptIndex, arg1, arg2, arg3, arg4);
									// A result of -1 means no matching script, in which case only
									// the parent's counter advances.
									if (-1 < target) {
										actionQueue2[target][6] = actionQueue2[scriptIndex][6];
									}
									actionQueue2[scriptIndex][6] += arg5;
									break;
							}
						}
						++queueSlot;
					}
					run = false;
					// State 2 makes the actor wait before its script continues.
					actionQueue2[scriptIndex][0] = 2;
					actionQueue2[scriptIndex][2] = delay - 1;
					break;
				}
				default:
					break;
			}
		}
		// When the end marker was hit, the state is 0 and the pointer was already reset to 0, so
		// it must not be overwritten with pc here. A negative start pointer is also left
		// untouched.
		if ((actionQueue2[scriptIndex][0]) != 0) {
			actionQueue2[scriptIndex][1] = pc;
		}
	}

	/**
	 * Takes the first free row out of 16, and only when dirty4 is set. When every row is in use,
	 * the popup is dropped. code and count are truncated to short.
	 */
	void spawnPopup(int code, int count) {
		int row;
		if (this.dirty4) {
			row = 0;
			while (row < MAX_POPUPS) {
				if (cursorGrid[row][0] < 0) {
					cursorGrid[row][0] = 0;
					cursorGrid[row][1] = (short) code;
					cursorGrid[row][2] = (short) count;
					cursorGrid[row][3] = 10;
					cursorRow2 = row;
					break;
				}
				++row;
			}
		}
	}
}
