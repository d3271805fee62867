package syronor.magitec.deaddragon;

import engine.lib.core.AudioPlayer;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;
import android.graphics.Point;
import java.util.Random;

class BattleScreen extends BasePanel implements Runnable
{

	/**
	 * Percentage applied by the scaled draw helpers; 100 draws at the original size.
	 */
	int scale;
	Sprite2 bgmPlayer;
	Sprite bufferGraphics;
	AudioPlayer canvas;
	boolean pending;
	boolean ready;
	boolean battleStarted;
	boolean hasSelection;
	boolean hasSaveFlag;
	boolean chasing;
	boolean popupTapped;
	boolean pointerMoved;
	int pointerState;
	GamePad battleMenu;
	/**
	 * Bit set of held keys; clearEventFlag clears one bit per released key code.
	 */
	int extraFlags = 0;
	Point pointer = new Point();
	boolean stateFlag = false;
	boolean modeFlag = false;
	boolean eventFlag = false;
	byte phase = 0;
	byte subPhase = 0;
	/**
	 * The starting value 4095 is 0xfff, which marks all twelve low dirty bits.
	 */
	short dirtyFlags = 4095;
	short lastKey2 = -1;
	Random random = new Random();
	String messages[] = new String[2];
	short unitStats[][];
	Sprite2 sprites[];
	Sprite2 effects[];
	byte state[];
	byte configBytes[];
	byte saveData[];
	short attackBonus;
	short atkPower;
	short cooldown3;
	short cursors[][];
	boolean loading;
	StringBuffer lines[];
	byte lineStates[];
	byte phase;
	int effectArgs[];
	int battleState2;
	int battleTurn;
	int adjustTimer;
	short stats[];
	int unitStats2[][];
	boolean isBattle;
	short itemTable2[][];
	int seed;
	byte choices[];
	int turnTimer;
	int transforms[];
	int stage;
	int touchPhase;
	int touchTimer;
	Thread thread;

	// Draws the animation frame of the given sprite kind; nothing is drawn once slot reaches 24.
	void drawSpriteFrame(Sprite sprite, int kind, int x, int y, int slot, int frame)
	{
		// The value 20 is passed as the last argument to every draw call in this method.
		int ang = 20;
		if (slot >= 24)
			return;
		switch (kind)
		{
		case 14: // '\016'
			// Java's remainder is negative for a negative frame, so such frames match no case here
			// and draw nothing. Kinds 6 and 7 instead fall to their default branch.
			switch (frame % 4)
			{
			case 0: // '\0'
				// Later calls paint over earlier ones, so the order of these calls sets the
				// layering.
				drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x + 55, y - 63, ang);
				drawScaledImage(sprite, sprites[25], 148,28, 12, 16, 0, x + 31, y - 74, ang);
				drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x + 71, y - 72, ang);
				drawScaledImage(sprite, sprites[25], 56, 134, 34, 36, 0, x + 4, y - 136, ang);
				drawScaledImage(sprite, sprites[25], 0, 0, 56, 58, 0, x + 4, y - 141, ang);
				drawScaledImage(sprite, sprites[24], 90, 136, 24, 28, 0, x + 72, y - 78, ang);
				break;

			case 1: // '\001'
				drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x + 55, y - 73, ang);
				drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x + 31, y - 84, ang);
				drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x + 71, y - 82, ang);
				drawScaledImage(sprite, sprites[25], 134, 44, 30, 34, 0, x + 4, y - 131, ang);
				drawScaledImage(sprite, sprites[25], 56, 44, 46, 44, 0, x + 19, y - 129, ang);
				drawScaledImage(sprite, sprites[24], 136, 110, 18, 36, 0, x + 72, y - 88, ang);
				break;

			case 2: // '\002'
				drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x + 55, y - 69, ang);
				drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x + 31 , y - 80, ang);
				drawScaledImage(sprite, sprites[25], 148,28, 12, 16, 0, x + 71, y - 78, ang);
				drawScaledImage(sprite, sprites[25], 102, 80, 36, 28, 0, x + 4, y - 129, ang);
				drawScaledImage(sprite, sprites[25], 0,116,  56, 48, 0, x + 3, y - 127, ang);
				drawScaledImage(sprite, sprites[24],138,78,22, 32, 0, x + 71, y - 84, ang);
				break;

			case 3: // '\003'
				drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x + 55, y - 66, ang);
				drawScaledImage(sprite, sprites[25], 148,28, 12 , 16, 0, x + 31, y - 77, ang);
				drawScaledImage(sprite, sprites[25], 148, 28, 12, 16, 0, x + 71, y - 75, ang);
				drawScaledImage(sprite, sprites[25], 102,108, 34,34, 0, x + 4, y - 137, ang);
				drawScaledImage(sprite, sprites[25], 0,58, 56,58, 0, x + 4, y - 143, ang);
				drawScaledImage(sprite, sprites[24], 114, 142, 30, 28, 0 , x + 72, y - 82, ang);
				break;
			}
			break; 

		case 13: // '\r'
			switch (frame % 4)
			{
			case 0: // '\0'
				drawScaledImage(sprite, sprites[24], 148, 28, 12,16, 0, x - 51, y - 5, ang);
				drawScaledImage(sprite, sprites[24], 148,28, 12, 16, 0, x - 75, y - 16, ang);
				drawScaledImage(sprite, sprites[24], 148, 28,12, 16, 0, x - 35, y - 14, ang);
				drawScaledImage(sprite, sprites[24], 56, 134, 34, 36, 0, x - 100, y - 78, ang);
				drawScaledImage(sprite, sprites[24], 0, 0, 56, 58, 0, x - 102, y - 83, ang);
				drawScaledImage(sprite, sprites[24], 90, 136, 24, 28,0, x - 35, y - 20, ang);
				break;

			case 1: // '\001'
				drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x - 51, y - 15, ang);
				drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x - 75, y - 26, ang);
				drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x - 35, y - 24, ang);
				drawScaledImage(sprite, sprites[24], 134, 44, 30, 34, 0, x - 100, y - 78, ang);
				drawScaledImage(sprite, sprites[24], 56,44, 46, 44, 0,x - 87, y - 71, ang);
				drawScaledImage(sprite, sprites[24], 136, 110, 18, 36, 0, x - 34, y - 30, ang);
				break;

			case 2: // '\002'
				drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x - 51, y - 11, ang);
				drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x - 75, y - 22, ang);
				drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x - 35, y - 20, ang);
				drawScaledImage(sprite, sprites[24], 102, 80, 36, 28, 0,x - 110, y - 71, ang);
				drawScaledImage(sprite, sprites[24], 0, 116, 56,48, 0, x - 103, y - 69, ang);
				drawScaledImage(sprite, sprites[24], 138, 78, 22, 32, 0 , x - 35, y - 26, ang);
				break;

			case 3: // '\003'
				drawScaledImage(sprite, sprites[24], 148, 28, 12,16, 0, x - 51, y - 8, ang);
				drawScaledImage(sprite, sprites[24], 148, 28, 12, 16,  0, x - 75, y - 19, ang);
				drawScaledImage(sprite, sprites[24], 148, 28, 12, 16, 0, x - 35, y - 17, ang);
				drawScaledImage(sprite, sprites[24], 102, 108, 34,34, 0, x - 102, y - 79, ang);
				drawScaledImage(sprite, sprites[24], 0, 58, 56,58, 0, x - 102, y - 85, ang);
				drawScaledImage(sprite, sprites[24], 114, 142, 30, 28, 0,x - 34, y - 24, ang);
				break;
			}
			break; 

		// Unknown kinds return without drawing anything.
		default:
			return;

		case 12: // '\f'
			switch (frame % 4)
			{
			case 0: // '\0'
				drawScaledImage(sprite, sprites[22], 0, 144, 48, 10, 0, x + 2, y - 136, ang);
				drawScaledImage(sprite, sprites[23], 72, 0, 82, 56, 0, x - 58, y - 50, ang);
				drawScaledImage(sprite, sprites[22], 0, 0, 68, 72, 0, x - 50, y - 134, ang);
				drawScaledImage(sprite, sprites[22], 118, 112, 6, 6, 0, x + 43, y - 60, ang);
				drawScaledImage(sprite, sprites[22],118, 112, 6, 6, 0,x - 42, y - 50, ang);
				break;

			case 1: // '\001'
				drawScaledImage(sprite, sprites[22], 0, 154, 46, 14, 0, x + 2, y - 140, ang);
				drawScaledImage(sprite, sprites[23], 72, 0, 82, 56, 0,x - 58, y - 50, ang);
				drawScaledImage(sprite, sprites[22], 0, 0, 68, 72, 0,x - 50, y - 134, ang);
				drawScaledImage(sprite, sprites[22], 130, 118, 16, 18, 0, x + 40, y - 64, ang);
				drawScaledImage(sprite, sprites[22],138, 112, 8, 6, 0, x - 6, y - 99, ang);
				drawScaledImage(sprite, sprites[22], 138, 112, 8,6, 0, x + 17, y - 101, ang);
				drawScaledImage(sprite, sprites[22], 114, 136, 24,22, 0, x - 57, y - 55, ang);
				break;

			case 2: // '\002'
				drawScaledImage(sprite, sprites[22], 48, 144, 44, 24, 0,x + 3, y - 144, ang);
				drawScaledImage(sprite, sprites[23], 72, 0, 82, 56, 0,x - 58, y - 50, ang);
				drawScaledImage(sprite, sprites[22], 0, 0, 68, 72, 0, x - 50, y - 134, ang);
				drawScaledImage(sprite, sprites[22], 146, 112, 24, 26, 0, x + 41, y - 65, ang);
				drawScaledImage(sprite, sprites[22], 140, 138, 30, 32, 0,x - 52, y - 55, ang);
				drawScaledImage(sprite, sprites[22], 124, 112, 14, 6, 0, x - 2, y - 99, ang);
				drawScaledImage(sprite, sprites[22], 124, 112, 14, 6, 0,x + 21, y - 101, ang);
				break;

			case 3: // '\003'
				drawScaledImage(sprite, sprites[22], 92, 158, 48, 10, 0, x + 3, y - 141, ang);
				drawScaledImage(sprite, sprites[23], 72, 0, 82, 56, 0,x - 58, y - 50, ang);
				drawScaledImage(sprite, sprites[22], 0, 0, 68, 72, 0, x - 50, y - 134, ang);
				drawScaledImage(sprite, sprites[22], 130, 118, 16, 18, 0, x + 40, y - 64, ang);
				drawScaledImage(sprite, sprites[22], 138, 112, 8,6, 0, x - 6, y - 99, ang);
				drawScaledImage(sprite, sprites[22], 138, 112, 8,6, 0, x + 17,  y - 101, ang);
				drawScaledImage(sprite, sprites[22], 114, 136, 24, 22, 0, x - 57, y - 56, ang);
				break;
			}
			break; 

		case 11: // '\013'
			switch (frame % 4)
			{
			case 0: // '\0'
				drawScaledImage(sprite, sprites[18],36,0, 62, 94, 0, x - 27, y - 168, ang);
				break;

			case 1: // '\001'
				drawScaledImage(sprite, sprites[18], 36, 0, 62, 94, 0, x - 27, y - 164, ang);
				break;

			case 2: // '\002'
				drawScaledImage(sprite, sprites[18],36, 0, 62, 94, 0, x - 27, y - 168, ang);
				break;

			case 3: // '\003'
				drawScaledImage(sprite, sprites[18], 36, 0, 62, 94, 0, x - 27, y - 172, ang);
				break;
			}
			break; 

		case 6: // '\006'
			switch (frame % 4)
			{
			case 0: // '\0'
				drawScaledImage(sprite, sprites[12], 0, 0, 72, 60, 0, x - 103, y - 69, ang);
				break;

			case 1: // '\001'
				drawScaledImage(sprite, sprites[12], 72, 0, 70, 58, 0, x - 102, y - 64, ang);
				break;

			case 2: // '\002'
				drawScaledImage(sprite, sprites[12], 0, 60, 70, 56, 0, x - 100, y - 60, ang);
				break;

			default:
				// This branch draws the same image as frame 1, so it covers frame 3 and any
				// negative remainder.
				drawScaledImage(sprite, sprites[12], 72, 0, 70, 58, 0, x - 102, y - 64, ang);
				break;
			}
			break; 

		case 10: // '\n'
			switch (frame % 4)
			{
			case 0: // '\0'
				drawScaledImage(sprite, sprites[17], 0, 0, 38, 70, 0, x - 82, y - 75, ang);
				break;

			case 1: // '\001'
				drawScaledImage(sprite, sprites[17], 0, 0, 38, 70, 0, x - 82, y - 79, ang);
				break;

			case 2: // '\002'
				drawScaledImage(sprite, sprites[17], 0, 0, 38, 70, 0, x - 82, y - 75, ang);
				break;

			case 3: // '\003'
				drawScaledImage(sprite, sprites[17],0, 0, 38, 70, 0, x - 82, y - 71, ang);
				break;
			}
			break; 

		case 9: // '\t'
			// The whole frame value is used, not frame % 4, giving a six-step cycle. Any frame
			// outside 0..5 draws the same image as frame 0.
			switch (frame)
			{
			case 0: // '\0'
				drawScaledImage(sprite, sprites[14], 42, 0, 40, 40, 0, x + 32, y - 103, ang);
				break;

			case 1: // '\001'
				drawScaledImage(sprite, sprites[14], 42, 0, 40, 40, 0, x + 32, y - 98, ang);
				break;

			case 2: // '\002'
				drawScaledImage(sprite, sprites[14], 42, 40, 42, 36, 0, x + 32, y - 82, ang);
				break;

			case 3: // '\003'
				drawScaledImage(sprite, sprites[14], 42, 76, 38, 32, 0, x + 34, y - 77, ang);
				break;

			case 4: // '\004'
				drawScaledImage(sprite, sprites[14], 42,40, 42, 36, 0,x + 32, y - 82, ang);
				break;

			case 5: // '\005'
				drawScaledImage(sprite, sprites[14], 42,0, 40,40, 0 ,x + 32, y - 98, ang);
				break;

			default:
				drawScaledImage(sprite, sprites[14], 42, 0, 40, 40, 0, x + 32, y - 103, ang);
				break;
			}
			break; 

		case 8: // '\b'
			// This is a six-step cycle like kind 9; frames outside 0..5 repeat frame 0.
			switch (frame)
			{
			case 0: // '\0'
				drawScaledImage(sprite, sprites[14], 0, 76, 42, 34, 0, x - 95, y - 21, ang);
				break;

			case 1: // '\001'
				drawScaledImage(sprite, sprites[14], 0, 40, 42, 36, 0,x - 96, y - 24, ang);
				break;

			case 2: // '\002'
				drawScaledImage(sprite, sprites[14], 0, 0, 42, 40, 0,x - 94, y - 41, ang);
				break;

			case 3: // '\003'
				drawScaledImage(sprite, sprites[14], 0, 0, 42, 40, 0, x - 94, y - 45, ang);
				break;

			case 4: // '\004'
				drawScaledImage(sprite, sprites[14], 0, 0, 42, 40, 0 , x - 94, y - 41, ang);
				break;

			case 5: // '\005'
				drawScaledImage(sprite, sprites[14], 0, 40, 42, 36, 0, x - 96, y - 24, ang);
				break;

			default:
				drawScaledImage(sprite, sprites[14], 0, 76, 42, 34, 0,x - 95, y - 21, ang);
				break;
			}
			break; 

		case 7: // '\007'
			switch (frame % 4)
			{
			case 0: // '\0'
				drawScaledImage(sprite, sprites[10], 0, 0, 48, 62, 0, x + 5, y - 111, ang);
				break;

			case 1: // '\001'
				drawScaledImage(sprite, sprites[10], 48, 0, 50, 62, 0, x + 5, y - 113, ang);
				break;

			case 2: // '\002'
				drawScaledImage(sprite, sprites[10], 0, 0, 48, 62, 0, x + 5, y - 111, ang);
				break;

			default:
				drawScaledImage(sprite, sprites[10], 98, 0, 46, 58, 0, x + 5, y - 105, ang);
				break;
			}
			break;
		}
	}

	// Scales the rectangle by the current percentage and normalizes negative sizes.
	void drawScaledRect(Sprite sprite, int x, int y, int w, int h, int arcWidth, int arcHeight)
	{
		// scale is a percentage, and integer division truncates toward zero. With scale 150, x =
		// 10 becomes 15 and w = -20 becomes -30, which is then normalized to x = -15, w = 30.
		int scaleFactor = scale;
		x = (scaleFactor * x) / 100;
		y = (scaleFactor * y) / 100;
		w = (scaleFactor * w) / 100;
		h = (scaleFactor * h) / 100;
		// A negative size moves the origin to the other edge so that the rectangle drawn always
		// has a non-negative width and height.
		if (w < 0)
		{
			x += w;
			w = -w;
		}
		if (h < 0)
		{
			y += h;
			h = -h;
		}
		sprite.drawRoundRect(x, y, w, h, arcWidth, arcHeight);
	}

	void drawScaledSprite(Sprite sprite, Sprite2 img, int sx, int sy, int sw, int sh, int transIndex, int dx, int dy, int anchor)
	{
		// A null image draws nothing.
		if (img == null)
			return;
		int scaleFactor = this.scale;
		sx = (scaleFactor * sx) / 100;
		sy = (scaleFactor * sy) / 100;
		sw = (scaleFactor * sw) / 100;
		sh = (scaleFactor * sh) / 100;
		dx = (scaleFactor * dx) / 100;
		dy = (scaleFactor * dy) / 100;
		// transIndex must be a valid index into transforms.
		sprite.drawRegion(img, sx, sy, sw, sh, transforms[transIndex], dx, dy, 20);
	}

	int parseDigits(String s)
	{
		int result = 0;
		// Non-digit characters are skipped, so "a1-2" gives 12 and the sign is lost. An empty
		// string gives 0. Very long digit runs wrap past the int range without any check.
		for (int i = 0; i < s.length(); i++)
		{
			int c = s.charAt(i);
			if (c >= 48 && c <= 57)
			{
				result = result * 10 + (c - 48);
			}
		}
		return result;
	}

	void resetGame()
	{
		configBytes[11] = 1;
		// The offset added to randomInRange(0, 10) is 40 when stats[0] is nonzero and 35
		// otherwise.
		turnTimer = stats[0] != 0 ? randomInRange(0, 10) + 40 : randomInRange(0, 10) + 35;
		isBattle = false;
		setTextLine(1, null);
		setTextLine(0, null);
		clearOverlay(15);
		clearOverlay(14);
		clearOverlay(22);
		// labelGraphics belongs to labelImage and is disposed together with it, so labelGraphics
		// is assumed to be non-null whenever labelImage is.
		if (bgmPlayer != null)
		{
			bgmPlayer.dispose();
			bgmPlayer = null;
			bufferGraphics.dispose();
			bufferGraphics = null;
			loading = true;
		}
		for (int i = 0; i < 5; i++)
			if (effects[i] != null)
			{
				effects[i].dispose();
				effects[i] = null;
			}

		for (int i = 0; i < 5; i++)
			choices[i] = 0;

		// All 51 message lines restart with one ideographic space and tag -2.
		for (int i = 0; i < 51; i++)
		{
			lines[i] = new StringBuffer(108);
			lines[i].append("\u3000");
			lineStates[i] = -2;
		}

		loadScene(false);
		loading = true;
		// This reads cursors[2][0] before the cursor loop below zeroes it, so it must stay ahead
		// of that loop.
		readRecord(cursors[2][0], false);
		// The area value is stored before writeRecord so that the 24 bytes written to record 1
		// include it.
		configBytes[6] = (byte)cursors[2][0];
		storeRecord(1, configBytes, 0, 24);
		// little-endian int from bytes 1..4
		seed = saveData[1] & 0xff | (saveData[2] & 0xff) << 8 | (saveData[3] & 0xff) << 16 | (saveData[4] & 0xff) << 24;

		// Any nonzero byte at index 16 turns the option on.
		hasSaveFlag = (saveData[16] != 0);
		for (int i = 0; i < 12; i++)
			unitStats[i][1] = 0;

		for (int i = 0; i < 10; i++)
		{
			for (int j = 0; j < 4; j++)
				cursors[i][j] = 0;
		}

		if (lastKey2 > 0)
		{
			// The label image is only rebuilt when labelValue is positive.
			bgmPlayer = createScaledImage(72, 32);
			bufferGraphics = bgmPlayer.getGraphics();
			loadResource(7, 0, 16);
			drawBorder(bufferGraphics, 0, 0, 0, 72, 32);
		}
		loadScene(true);
		if (stats[1] == 162 || stats[1] == 162)
		{
			// Each member with a positive value at index 19 is swapped with the first member whose
			// value there is negative.
			for (int i = 0; i < 5; i++)
			{
				if (unitStats2[i][19] < 0 || unitStats2[i][19] == 0)
					continue;
				for (int j = 0; j < 5; j++)
				{
					if (unitStats2[j][19] >= 0)
						continue;
					swapMembers(j, i);
					break;
				}

			}

			// This pairwise pass leaves entries with a non-negative index-19 value ahead of those
			// with a negative one.
			for (int i = 0; i < 4; i++)
			{
				for (int j = i + 1; j < 5; j++)
					if (unitStats2[i][19] < 0 && unitStats2[j][19] >= 0)
						swapMembers(i, j);
			}

			// Slot 0 keeps its index-20 value; slots 1..4 are cleared.
			for (int i = 1; i < 5; i++)
				unitStats2[i][20] = 0;

			setSlotValue(2, 0);
			setTextLine(1, null);
			setTextLine(0, null);
			state[0] = 2;
			state[1] = 4;
			clearOverlay(15);
			clearOverlay(14);
			// Setting 0xfff marks all twelve low flag bits, the same value that dirtyFlags starts
			// with.
			dirtyFlags |= 0xfff;
			loading = true;
			setActive(false);
		}
		else if (stage == 1 && hasFlag(877))
		{
			effectArgs[0] = -1;
			state[0] = 14;
			state[1] = 0;
			state[2] = 0;
			state[3] = 0;
			adjustTimer = 0;
			cursors[0][0] = 0;
			phase = 0;
			for (int i = 1; i < 4; i++)
				state[i] = 0;

			for (int i = 4; i <= 5; i++)
				releaseActor(i);

			setTextLine(1, null);
			setTextLine(0, null);
			dirtyFlags |= 0xfff;
		}
		else
		{
			setTextLine(1, null);
			setTextLine(0, null);
			state[0] = 4;
			state[1] = 0;
			// Rows whose id is 196 or 197 take their second column from save bytes 5 and 6
			// respectively.
			for (int i = 0; i < 211; i++)
			{
				if (itemTable2[i][0] == 196)
					itemTable2[i][1] = saveData[5];
				if (itemTable2[i][0] == 197)
					itemTable2[i][1] = saveData[6];
			}

			if (sumEquipBonus(196) >= 1)
				setFlagBit(406, true);
			if (sumEquipBonus(197) >= 1)
				setFlagBit(407, true);
			battleState2 = 0;
			battleTurn = 0;
			setState(2, 184);
			startEvent(2, 184);
			if (lastKey2 <= 0)
			{
				// Overlay 16 is cleared only when cooldown, atkPower and guardPower are all at or
				// below zero.
				if (attackBonus <= 0 && cooldown3 <= 0 && atkPower <= 0)
					clearOverlay(16);
				clearOverlay(17);
			}
			clearOverlay(18);
			for (int i = 4; i <= 14; i++)
				releaseActor(i);

		}
		// Pending move, talk and menu requests are dropped on every path through the reset.
		chasing = false;
		battleStarted = false;
		hasSelection = false;
		dirtyFlags |= 0xfff;
	}

	// Clears the held bit of the released key.
	@Override
	protected void clearEventFlag(int i)
	{
		// The key-to-bit mapping is 6 to bit 15, 5 to bit 14, 2 to bit 13, 1 to bit 12, 8 to bit
		// 16, 202 to bit 17, 203 to bit 18, 100 to bit 20 and 101 to bit 21. Any other code leaves
		// keyState unchanged.
		if (i == 6)
			extraFlags &= 0xFFFF7FFF;
		if (i == 2)
			extraFlags &= 0xFFFFDFFF;
		if (i == 5)
			extraFlags &= 0xFFFFBFFF;
		if (i == 1)
			extraFlags &= 0xFFFFEFFF;
		if (i == 8)
			extraFlags &= 0xFFFEFFFF;
		if (i == 100)
			extraFlags &= 0xFFEFFFFF;
		else if (i == 101)
			extraFlags &= 0xFFDFFFFF;
		if (i == 202)
			extraFlags &= 0xFFFDFFFF;
		if (i == 203)
			extraFlags &= 0xFFFBFFFF;
	}

	@Override
	protected void onPointerDown(int x, int y)
	{
		pointerMoved = false;
		pointerState = 1;
		pointer.set(x, y);
		// Touch handling beyond recording the pointer position only runs when systemData[20] is 1.
		if (configBytes[20] == 1)
		{
			touchPhase = 0;
			touchTimer = 0;
			touchPhase = 2;
			// The visibility check has to come before setShown(false) hides the popup. A tap only
			// counts when state is (4, 0), nothing is busy and the popup is showing.
			if (state[0] == 4 && state[1] == 0 && phase <= 0 && battleMenu.isLocked())
				popupTapped = true;
			battleMenu.setLocked(false);
		}
	}
}
