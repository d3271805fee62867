package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

/**
 * Battle panel whose actor frames are put together at draw time from rectangular pieces of the
 * images held in objectPool. Each frame is a fixed list of calls with literal offsets.
 */
class BattleScreen extends BasePanel implements Runnable
{
	boolean flag;
	
	/**
	 * drawFrame4 reads slots 10 to 13, 15 to 17, 24 and 26 by fixed index. Drawing actor 13
	 * therefore needs an array at least 27 long, or the index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	Sprite2[] objectPool;
	
	Thread thread;
	
	// Draws animation frame val4 of actor val1, offset from (val2, val3)
	void drawFrame4(Sprite sprite, int val1, int val2, int val3, int val4)
	{
		// Only actors 6, 8, 10 and 13 draw anything. Any other val1 returns without drawing. Each
		// inner switch ends in break, so no actor falls through into the next one's frames.
		switch(val1)
		{
			case 6:
				// Actor 6 is the only actor with a default branch. A negative val4, or any val4 of
				// 13 or more, draws the fallback pose below rather than nothing.
				switch(val4)
				{
					case 0:
						// Every offset is relative to (val2, val3) and mostly negative, so the
						// figure sits up and to the left of that point. With val2 = 200 and val3 =
						// 150, this piece lands at (97, 81).
						drawScaledImage(sprite, objectPool[12], 0, 0, 72, 60, 0, val2 - 103, val3 - 69, 20);
						break;

					case 1:
						// Frames 1 to 12 all draw the same objectPool[13] piece (124, 0, 44, 44)
						// at (val2 - 63, val3 - 43). Moving that layer means changing every frame,
						// or the actor will jump between frames.
						drawScaledImage(sprite, objectPool[11], 52, 102, 56, 58, 0, val2 - 98, val3 - 67, 20);
						// Frames 1 and 12 use the same two pieces, but in the opposite order.
						// Frames 2 and 11 are the same way. Calls run in the listed order, so
						// swapping them changes which piece is drawn last where they overlap.
						drawScaledImage(sprite, objectPool[13], 124, 0, 44, 44, 0, val2 - 63, val3 - 43, 20);
						break;

					case 2:
						drawScaledImage(sprite, objectPool[11], 0, 112, 52, 56, 0, val2 - 97, val3 - 66, 20);
						drawScaledImage(sprite, objectPool[13], 124, 0, 44, 44, 0, val2 - 63, val3 - 43, 20);
						break;

					case 3:
						drawScaledImage(sprite, objectPool[13], 62, 0, 62, 58, 0, val2 - 120, val3 - 63, 20);
						drawScaledImage(sprite, objectPool[13], 124, 0, 44, 44, 0, val2 - 63, val3 - 43, 20);
						break;

					case 4:
						drawScaledImage(sprite, objectPool[13], 62, 0, 62, 58, 0, val2 - 120, val3 - 63, 20);
						drawScaledImage(sprite, objectPool[13], 124, 0, 44, 44, 0, val2 - 63, val3 - 43, 20);
						// This is the only frame of actor 6 that passes 3 or 1 in the seventh
						// argument instead of 0. The four objectPool[12] pieces (14, 156, 8, 8)
						// that follow use 0.
						drawScaledImage(sprite, objectPool[12], 146, 42, 8, 14, 3, val2 - 88, val3 - 67, 20);
						drawScaledImage(sprite, objectPool[12], 156, 20, 14, 10, 3, val2 - 106, val3 - 47, 20);
						drawScaledImage(sprite, objectPool[12], 156, 48, 10, 12, 3, val2 - 62, val3 - 59, 20);
						drawScaledImage(sprite, objectPool[12], 156, 32, 14, 8, 1, val2 - 99, val3 - 52, 20);
						drawScaledImage(sprite, objectPool[12], 14, 156, 8, 8, 0, val2 - 88, val3 - 68, 20);
						drawScaledImage(sprite, objectPool[12], 14, 156, 8, 8, 0, val2 - 106, val3 - 47, 20);
						drawScaledImage(sprite, objectPool[12], 14, 156, 8, 8, 0, val2 - 60, val3 - 59, 20);
						drawScaledImage(sprite, objectPool[12], 14, 156, 8, 8, 0, val2 - 101, val3 - 22, 20);
						break;

					case 5:
						drawScaledImage(sprite, objectPool[13], 124, 0, 44, 44, 0, val2 - 63, val3 - 43, 20);
						drawScaledImage(sprite, objectPool[12], 144, 0, 8, 16, 0, val2 - 84, val3 - 67, 20);
						drawScaledImage(sprite, objectPool[12], 144, 18, 12, 10, 0, val2 - 102, val3 - 46, 20);
						drawScaledImage(sprite, objectPool[12], 158, 4, 10, 16, 0, val2 - 64, val3 - 61, 20);
						drawScaledImage(sprite, objectPool[12], 142, 34, 14, 8, 0, val2 - 105, val3 - 21, 20);
						drawScaledImage(sprite, objectPool[13], 62, 0, 62, 58, 0, val2 - 120, val3 - 63, 20);
						break;

					case 6:
						// Frames 6 and 10 are identical call for call. If one is edited and the
						// other is not, the loop of frames will differ.
						drawScaledImage(sprite, objectPool[13], 124, 0, 44, 44, 0, val2 - 63, val3 - 43, 20);
						drawScaledImage(sprite, objectPool[12], 144, 18, 12, 10, 0, val2 - 95, val3 - 41, 20);
						drawScaledImage(sprite, objectPool[13], 62, 0, 62, 58, 0, val2 - 120, val3 - 63, 20);
						break;

					case 7:
						drawScaledImage(sprite, objectPool[13], 124, 0, 44, 44, 0, val2 - 63, val3 - 43, 20);
						drawScaledImage(sprite, objectPool[11], 122, 86, 48, 42, 0, val2 - 119, val3 - 81, 20);
						// The four objectPool[12] (0, 118, 32, 38) pieces differ only in position.
						// In frame 8 two of them are drawn shorter (16 and 22 high, the last from
						// row 116).
						drawScaledImage(sprite, objectPool[12], 0, 118, 32, 38, 0, val2 - 113, val3 - 92, 20);
						drawScaledImage(sprite, objectPool[12], 0, 118, 32, 38, 0, val2 - 117, val3 - 73, 20);
						drawScaledImage(sprite, objectPool[12], 0, 118, 32, 38, 0, val2 - 89, val3 - 83, 20);
						drawScaledImage(sprite, objectPool[12], 0, 118, 32, 38, 0, val2 - 119, val3 - 56, 20);
						drawScaledImage(sprite, objectPool[13], 12, 58, 64, 58, 0, val2 - 116, val3 - 61, 20);
						break;

					case 8:
						drawScaledImage(sprite, objectPool[13], 124, 0, 44, 44, 0, val2 - 63, val3 - 43, 20);
						drawScaledImage(sprite, objectPool[11], 124, 128, 46, 42, 0, val2 - 116, val3 - 80, 20);
						drawScaledImage(sprite, objectPool[12], 0, 118, 32, 38, 0, val2 - 101, val3 - 77, 20);
						drawScaledImage(sprite, objectPool[12], 0, 118, 32, 38, 0, val2 - 105, val3 - 58, 20);
						drawScaledImage(sprite, objectPool[12], 0, 118, 32, 16, 0, val2 - 77, val3 - 68, 20);
						drawScaledImage(sprite, objectPool[12], 0, 116, 32, 22, 0, val2 - 107, val3 - 41, 20);
						drawScaledImage(sprite, objectPool[13], 0, 0, 62, 58, 0, val2 - 117, val3 - 61, 20);
						break;

					case 9:
						drawScaledImage(sprite, objectPool[13], 124, 0, 44, 44, 0, val2 - 63, val3 - 43, 20);
						drawScaledImage(sprite, objectPool[12], 0, 156, 12, 14, 0, val2 - 84, val3 - 59, 20);
						drawScaledImage(sprite, objectPool[12], 0, 156, 12, 14, 0, val2 - 95, val3 - 49, 20);	
						drawScaledImage(sprite, objectPool[12], 0, 156, 12, 14, 0, val2 - 68, val3 - 59, 20);
						drawScaledImage(sprite, objectPool[12], 0, 156, 12, 14, 0, val2 - 100, val3 - 37, 20);
						drawScaledImage(sprite, objectPool[13], 0, 0, 62, 58, 0, val2 - 120, val3 - 63, 20);
						break;

					case 10:
						drawScaledImage(sprite, objectPool[13], 124, 0, 44, 44, 0, val2 - 63, val3 - 43, 20);
						drawScaledImage(sprite, objectPool[12], 144, 18, 12, 10, 0, val2 - 95, val3 - 41, 20);
						drawScaledImage(sprite, objectPool[13], 62, 0, 62, 58, 0, val2 - 120, val3 - 63, 20);
						break;

					case 11:
						drawScaledImage(sprite, objectPool[13], 124, 0, 44, 44, 0, val2 - 63, val3 - 43, 20);
						drawScaledImage(sprite, objectPool[11], 0, 112, 52, 56, 0, val2 - 97, val3 - 66, 20);
						break;

					case 12:
						drawScaledImage(sprite, objectPool[13], 124, 0, 44, 44, 0, val2 - 63, val3 - 43, 20);
						drawScaledImage(sprite, objectPool[11], 52, 102, 56, 58, 0, val2 - 98, val3 - 67, 20);
						break;

					default:
						// The fallback draws an objectPool[10] piece at val2 + 5. This is the only
						// positive x offset for actor 6, so it reaches to the right of the anchor.
						// It then draws the same objectPool[12] piece as frame 0.
						drawScaledImage(sprite, objectPool[10], 0, 0, 48, 62, 0, val2 + 5, val3 - 111, 20);
						drawScaledImage(sprite, objectPool[12], 0, 0, 72, 60, 0, val2 - 103, val3 - 69, 20);
						break;
				}					
				break;

			case 10:
				// Actor 10 has frames 0 to 18 and no default. A val4 outside that range draws
				// nothing, so the actor vanishes for that frame.
				switch(val4)
				{
					case 0:
						// Frames 0, 1, 17 and 18 are the same single piece at (val2 - 82, val3 -
						// 75). Some other pairs are also the same: 3 and 14, 4 and 13, 5 and 12, 6
						// and 11, and 7 and 10. This makes the sequence run back the way it came.
						drawScaledImage(sprite, objectPool[17], 0, 0, 38, 70, 0, val2 - 82, val3 - 75, 20);
						break;

					case 1:
						drawScaledImage(sprite, objectPool[17], 0, 0, 38, 70, 0, val2 - 82, val3 - 75, 20);
						break;

					case 2:
						drawScaledImage(sprite, objectPool[17], 0, 0, 38, 70, 0, val2 - 87, val3 - 76, 20);
						break;

					case 3:
						drawScaledImage(sprite, objectPool[17], 122, 0, 48, 72, 0, val2 - 96, val3 - 75, 20);
						break;

					case 4:
						drawScaledImage(sprite, objectPool[17], 0, 70, 58, 74, 0, val2 - 98, val3 - 75, 20);
						break;

					case 5:
						drawScaledImage(sprite, objectPool[17], 58, 70, 58, 74, 0, val2 - 100, val3 - 75, 20);
						break;

					case 6:
						drawScaledImage(sprite, objectPool[17], 58, 70, 58, 74, 0, val2 - 100, val3 - 75, 20);
						// Frames 6 to 11 keep the body piece from frame 5 and add one small piece
						// near val3. Its size goes 8, 10, 16, 24, then back through 10 and 8.
						drawScaledImage(sprite, objectPool[17], 34, 160, 8, 8, 0, val2 - 85, val3 - 15, 20);
						break;

					case 7:
						drawScaledImage(sprite, objectPool[17], 58, 70, 58, 74, 0, val2 - 100, val3 - 75, 20);
						drawScaledImage(sprite, objectPool[17], 24, 160, 10, 10, 0, val2 - 86, val3 - 17, 20);
						break;

					case 8:
						drawScaledImage(sprite, objectPool[17], 58, 70, 58, 74, 0, val2 - 100, val3 - 75, 20);
						drawScaledImage(sprite, objectPool[17], 24, 144, 16, 16, 0, val2 - 92, val3 - 20, 20);
						break;

					case 9:
						drawScaledImage(sprite, objectPool[17], 58, 70, 58, 74, 0, val2 - 100, val3 - 75, 20);
						drawScaledImage(sprite, objectPool[17], 0, 144, 24, 26, 0, val2 - 96, val3 - 28, 20);
						break;

					case 10:
						drawScaledImage(sprite, objectPool[17], 58, 70, 58, 74, 0, val2 - 100, val3 - 75, 20);
						drawScaledImage(sprite, objectPool[17], 24, 160, 10, 10, 0, val2 - 86, val3 - 17, 20);
						break;

					case 11:
						drawScaledImage(sprite, objectPool[17], 58, 70, 58, 74, 0, val2 - 100, val3 - 75, 20);
						drawScaledImage(sprite, objectPool[17], 34, 160, 8, 8, 0, val2 - 85, val3 - 15, 20);
						break;

					case 12:
						drawScaledImage(sprite, objectPool[17], 58, 70, 58, 74, 0, val2 - 100, val3 - 75, 20);
						break;

					case 13:
						drawScaledImage(sprite, objectPool[17], 0, 70, 58, 74, 0, val2 - 98, val3 - 75, 20);
						break;

					case 14:
						drawScaledImage(sprite, objectPool[17], 122, 0, 48, 72, 0, val2 - 96, val3 - 75, 20);
						break;

					case 15:
						drawScaledImage(sprite, objectPool[17], 78, 0, 44, 70, 0, val2 - 92, val3 - 74, 20);
						break;

					case 16:
						drawScaledImage(sprite, objectPool[17], 38, 0, 40, 70, 0, val2 - 87, val3 - 76, 20);
						break;

					case 17:
						drawScaledImage(sprite, objectPool[17], 0, 0, 38, 70, 0, val2 - 82, val3 - 75, 20);
						break;

					case 18:
						drawScaledImage(sprite, objectPool[17], 0, 0, 38, 70, 0, val2 - 82, val3 - 75, 20);
						break;
				}
				break;

			case 13:
				// Actor 13 has frames 0 to 18 and no default. Any other val4 draws nothing.
				switch(val4)
				{
					case 0:

						// In frames 0 to 2 the three small objectPool[24] (148, 28, 12, 16) pieces
						// keep their x offsets (-51, -75, -35). Their y offsets move down by 4,
						// then 3: -15, -11, -8 for the first piece.
						drawScaledImage(sprite, objectPool[24], 148, 28, 12, 16, 0, val2 - 51, val3 - 15, 20);
						drawScaledImage(sprite, objectPool[24], 148, 28, 12, 16, 0, val2 - 75, val3 - 26, 20);
						drawScaledImage(sprite, objectPool[24], 148, 28, 12, 16, 0, val2 - 35, val3 - 24, 20);
						drawScaledImage(sprite, objectPool[24], 134, 44, 30, 34, 0, val2 - 102, val3 - 73, 20);
						drawScaledImage(sprite, objectPool[24], 56, 44, 46, 44, 0, val2 - 87, val3 - 71, 20);
						drawScaledImage(sprite, objectPool[24], 136, 110, 18, 36, 0, val2 - 34, val3 - 30, 20);
						break;

					case 1:
						drawScaledImage(sprite, objectPool[24], 148, 28, 12, 16, 0, val2 - 51, val3 - 11, 20);
						drawScaledImage(sprite, objectPool[24], 148, 28, 12, 16, 0, val2 - 75, val3 - 22, 20);
						drawScaledImage(sprite, objectPool[24], 148, 28, 12, 16, 0, val2 - 35, val3 - 20, 20);
						drawScaledImage(sprite, objectPool[24], 102, 80, 36, 28, 0, val2 - 110, val3 - 71, 20);
						drawScaledImage(sprite, objectPool[24], 0, 116, 56, 48, 0, val2 - 103, val3 - 69, 20);
						drawScaledImage(sprite, objectPool[24], 138, 78, 22, 32, 0, val2 - 35, val3 - 26, 20);
						break;

					case 2:
						drawScaledImage(sprite, objectPool[24], 148, 28, 12, 16, 0, val2 - 51, val3 - 8, 20);
						drawScaledImage(sprite, objectPool[24], 148, 28, 12, 16, 0, val2 - 75, val3 - 19, 20);
						drawScaledImage(sprite, objectPool[24], 148, 28, 12, 16, 0, val2 - 35, val3 - 17, 20);
						drawScaledImage(sprite, objectPool[24], 102, 108, 34, 34, 0, val2 - 102, val3 - 79, 20);
						drawScaledImage(sprite, objectPool[24], 0, 58, 56, 58, 0, val2 - 102, val3 - 85, 20);
						drawScaledImage(sprite, objectPool[24], 114, 142, 30, 28, 0, val2 - 34, val3 - 24, 20);
						break;

					case 3:
						// Frames 3 to 18 all start with the same three pieces at (val2 - 60, val3
						// + 9), (val2 - 84, val3 - 2) and (val2 - 41, val3 + 0). Frames 7 to 17
						// draw them right after the objectPool[26] piece. Their place near the
						// start keeps them under the pieces drawn later.
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 60, val3 + 9, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 84, val3 - 2, 20);
						drawScaledImage(sprite, objectPool[24], 148, 14, 16, 14, 0, val2 - 41, val3 + 0, 20);
						drawScaledImage(sprite, objectPool[24], 56, 134, 34, 36, 0, val2 - 100, val3 - 65, 20);
						drawScaledImage(sprite, objectPool[24], 0, 0, 56, 58, 0, val2 - 102, val3 - 70, 20);
						drawScaledImage(sprite, objectPool[24], 90, 136, 24, 28, 0, val2 - 34, val3 - 7, 20);
						break;

					case 4:
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 60, val3 + 9, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 84, val3 - 2, 20);
						drawScaledImage(sprite, objectPool[24], 148, 14, 16, 14, 0, val2 - 41, val3 + 0, 20);
						drawScaledImage(sprite, objectPool[24], 134, 44, 30, 34, 0, val2 - 100, val3 - 65, 20);
						drawScaledImage(sprite, objectPool[24], 56, 44, 46, 44, 0, val2 - 87, val3 - 44, 20);
						drawScaledImage(sprite, objectPool[24], 138, 78, 22, 32, 0, val2 - 35, val3 - 3, 20);
						break;

					case 5:
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 60, val3 + 9, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 84, val3 - 2, 20);
						drawScaledImage(sprite, objectPool[24], 148, 14, 16, 14, 0, val2 - 41, val3 + 0, 20);
						drawScaledImage(sprite, objectPool[24], 102, 80, 36, 28, 0, val2 - 110, val3 - 52, 20);
						drawScaledImage(sprite, objectPool[24], 56, 88, 46, 46, 0, val2 - 87, val3 - 48, 20);
						drawScaledImage(sprite, objectPool[24], 138, 78, 22, 32, 0, val2 - 35, val3 - 7, 20);
						break;

					case 6:
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 60, val3 + 9, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 84, val3 - 2, 20);
						drawScaledImage(sprite, objectPool[24], 148, 14, 16, 14, 0, val2 - 41, val3 + 0, 20);
						drawScaledImage(sprite, objectPool[24], 102, 44, 32, 36, 0, val2 - 103, val3 - 64, 20);
						drawScaledImage(sprite, objectPool[24], 102, 0, 46, 44, 0, val2 - 87, val3 - 48, 20);
						drawScaledImage(sprite, objectPool[24], 138, 78, 22, 32, 0, val2 - 35, val3 - 7, 20);
						break;

					case 7:
						// Only frames 7 to 17 read objectPool[26], always as the first call of the
						// frame. Its offsets reach as far as val2 - 182 and val3 - 126, much
						// further out than the rest of the actor.
						drawScaledImage(sprite, objectPool[26], 66, 98, 28, 22, 0, val2 - 120, val3 - 57, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 60, val3 + 9, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 84, val3 - 2, 20);
						drawScaledImage(sprite, objectPool[24], 148, 14, 16, 14, 0, val2 - 41, val3 + 0, 20);
						drawScaledImage(sprite, objectPool[24], 102, 44, 32, 36, 0, val2 - 103, val3 - 64, 20);
						drawScaledImage(sprite, objectPool[24], 56, 0, 46, 44, 0, val2 - 87, val3 - 48, 20);
						drawScaledImage(sprite, objectPool[24], 138, 78, 22, 32, 0, val2 - 35, val3 - 7, 20);
						break;

					case 8:
						// Frames 8 to 13 repeat the objectPool[26] pieces in the cycle (0, 0), (0,
						// 50), (0, 100). The objectPool[24] piece fifth in each frame does not
						// repeat on the same cycle, so frames 8 and 11 are not identical.
						drawScaledImage(sprite, objectPool[26], 0, 0, 60, 50, 0, val2 - 171, val3 - 98, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 60, val3 + 9, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 84, val3 - 2, 20);
						drawScaledImage(sprite, objectPool[24], 148, 14, 16, 14, 0, val2 - 41, val3 + 0, 20);
						drawScaledImage(sprite, objectPool[24], 102, 44, 32, 36, 0, val2 - 103, val3 - 64, 20);
						drawScaledImage(sprite, objectPool[24], 56, 44, 46, 44, 0, val2 - 87, val3 - 48, 20);
						drawScaledImage(sprite, objectPool[24], 138, 78, 22, 32, 0, val2 - 35, val3 - 7, 20);
						break;

					case 9:
						drawScaledImage(sprite, objectPool[26], 0, 50, 60, 50, 0, val2 - 170, val3 - 98, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 60, val3 + 9, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 84, val3 - 2, 20);
						drawScaledImage(sprite, objectPool[24], 148, 14, 16, 14, 0, val2 - 41, val3 + 0, 20);
						drawScaledImage(sprite, objectPool[24], 102, 44, 32, 36, 0, val2 - 103, val3 - 64, 20);
						drawScaledImage(sprite, objectPool[24], 56, 88, 46, 46, 0, val2 - 87, val3 - 48, 20);
						drawScaledImage(sprite, objectPool[24], 138, 78, 22, 32, 0, val2 - 35, val3 - 7, 20);
						break;

					case 10:
						drawScaledImage(sprite, objectPool[26], 0, 100, 66, 52, 0, val2 - 172, val3 - 98, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 60, val3 + 9, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 84, val3 - 2, 20);
						drawScaledImage(sprite, objectPool[24], 148, 14, 16, 14, 0, val2 - 41, val3 + 0, 20);
						drawScaledImage(sprite, objectPool[24], 102, 44, 32, 36, 0, val2 - 103, val3 - 64, 20);
						drawScaledImage(sprite, objectPool[24], 102, 0, 46, 44, 0, val2 - 87, val3 - 48, 20);
						drawScaledImage(sprite, objectPool[24], 138, 78, 22, 32, 0, val2 - 35, val3 - 7, 20);
						break;

					case 11:
						drawScaledImage(sprite, objectPool[26], 0, 0, 60, 50, 0, val2 - 171, val3 - 98, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 60, val3 + 9, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 84, val3 - 2, 20);
						drawScaledImage(sprite, objectPool[24], 148, 14, 16, 14, 0, val2 - 41, val3 + 0, 20);
						drawScaledImage(sprite, objectPool[24], 102, 44, 32, 36, 0, val2 - 103, val3 - 64, 20);
						drawScaledImage(sprite, objectPool[24], 56, 0, 46, 44, 0, val2 - 87, val3 - 48, 20);
						drawScaledImage(sprite, objectPool[24], 138, 78, 22, 32, 0, val2 - 35, val3 - 7, 20);
						break;

					case 12:
						drawScaledImage(sprite, objectPool[26], 0, 50, 60, 50, 0, val2 - 170, val3 - 98, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 60, val3 + 9, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 84, val3 - 2, 20);
						drawScaledImage(sprite, objectPool[24], 148, 14, 16, 14, 0, val2 - 41, val3 + 0, 20);
						drawScaledImage(sprite, objectPool[24], 102, 44, 32, 36, 0, val2 - 103, val3 - 64, 20);
						drawScaledImage(sprite, objectPool[24], 56, 44, 46, 44, 0, val2 - 87, val3 - 48, 20);
						drawScaledImage(sprite, objectPool[24], 138, 78, 22, 32, 0, val2 - 35, val3 - 7, 20);
						break;

					case 13:
						drawScaledImage(sprite, objectPool[26], 0, 100, 66, 52, 0, val2 - 172, val3 - 98, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 60, val3 + 9, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 84, val3 - 2, 20);
						drawScaledImage(sprite, objectPool[24], 148, 14, 16, 14, 0, val2 - 41, val3 + 0, 20);
						drawScaledImage(sprite, objectPool[24], 102, 44, 32, 36, 0, val2 - 103, val3 - 64, 20);
						drawScaledImage(sprite, objectPool[24], 56, 88, 46, 46, 0, val2 - 87, val3 - 48, 20);
						drawScaledImage(sprite, objectPool[24], 138, 78, 22, 32, 0, val2 - 35, val3 - 7, 20);
						break;

					case 14:
						drawScaledImage(sprite, objectPool[26], 60, 0, 34, 40, 0, val2 - 176, val3 - 111, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 60, val3 + 9, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 84, val3 - 2, 20);
						drawScaledImage(sprite, objectPool[24], 148, 14, 16, 14, 0, val2 - 41, val3 + 0, 20);
						drawScaledImage(sprite, objectPool[24], 102, 44, 32, 36, 0, val2 - 103, val3 - 64, 20);
						drawScaledImage(sprite, objectPool[24], 102, 0, 46, 44, 0, val2 - 87, val3 - 48, 20);
						drawScaledImage(sprite, objectPool[24], 138, 78, 22, 32, 0, val2 - 35, val3 - 7, 20);
						break;

					case 15:
						drawScaledImage(sprite, objectPool[26], 60, 0, 26, 32, 0, val2 - 180, val3 - 117, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 60, val3 + 9, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 84, val3 - 2, 20);
						drawScaledImage(sprite, objectPool[24], 148, 14, 16, 14, 0, val2 - 41, val3 + 0, 20);
						drawScaledImage(sprite, objectPool[24], 102, 44, 32, 36, 0, val2 - 103, val3 - 64, 20);
						drawScaledImage(sprite, objectPool[24], 56, 44, 46, 44, 0, val2 - 87, val3 - 48, 20);
						drawScaledImage(sprite, objectPool[24], 138, 78, 22, 32, 0, val2 - 35, val3 - 7, 20);
						break;

					case 16:
						drawScaledImage(sprite, objectPool[26], 66, 120, 22, 18, 0, val2 - 182, val3 - 126, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 60, val3 + 9, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 84, val3 - 2, 20);
						drawScaledImage(sprite, objectPool[24], 148, 14, 16, 14, 0, val2 - 41, val3 + 0, 20);
						drawScaledImage(sprite, objectPool[24], 102, 44, 32, 36, 0, val2 - 103, val3 - 64, 20);
						drawScaledImage(sprite, objectPool[24], 56, 88, 46, 46, 0, val2 - 87, val3 - 48, 20);
						drawScaledImage(sprite, objectPool[24], 138, 78, 22, 32, 0, val2 - 35, val3 - 7, 20);
						break;

					case 17:
						drawScaledImage(sprite, objectPool[26], 86, 86, 8, 8, 0, val2 - 180, val3 - 117, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 60, val3 + 9, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 84, val3 - 2, 20);
						drawScaledImage(sprite, objectPool[24], 148, 14, 16, 14, 0, val2 - 41, val3 + 0, 20);
						drawScaledImage(sprite, objectPool[24], 102, 44, 32, 36, 0, val2 - 103, val3 - 64, 20);
						drawScaledImage(sprite, objectPool[24], 102, 0, 46, 44, 0, val2 - 87, val3 - 48, 20);
						drawScaledImage(sprite, objectPool[24], 138, 78, 22, 32, 0, val2 - 35, val3 - 7, 20);
						break;
						
					case 18:
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 60, val3 + 9, 20);
						drawScaledImage(sprite, objectPool[24], 148, 0, 18, 14, 0, val2 - 84, val3 - 2, 20);
						drawScaledImage(sprite, objectPool[24], 148, 14, 16, 14, 0, val2 - 41, val3 + 0, 20);
						drawScaledImage(sprite, objectPool[24], 102, 44, 32, 36, 0, val2 - 103, val3 - 64, 20);
						// Frame 18 draws the same main piece, at the same offset, as frame 3 (0,
						// 0, 56, 58 at val2 - 102, val3 - 70). Only the piece before it differs.
						drawScaledImage(sprite, objectPool[24], 0, 0, 56, 58, 0, val2 - 102, val3 - 70, 20);
						drawScaledImage(sprite, objectPool[24], 138, 78, 22, 32, 0, val2 - 35, val3 - 7, 20);
						break;
				}
				break;

			case 8:
				// Actor 8 has frames 0 to 10 and no default. Any other val4 draws nothing.
				switch(val4)
				{
					case 0:
						drawScaledImage(sprite, objectPool[15], 156, 94, 12, 24, 0, val2 - 49, val3 - 37, 20);
						// Frames 0 to 2 share this objectPool[15] (0, 52, 28, 42) piece at (val2 -
						// 74, val3 - 34). Only the piece drawn before it changes.
						drawScaledImage(sprite, objectPool[15], 0, 52, 28, 42, 0, val2 - 74, val3 - 34, 20);
						break;

					case 1:
						drawScaledImage(sprite, objectPool[15], 122, 94, 34, 40, 0, val2 - 60, val3 - 60, 20);
						drawScaledImage(sprite, objectPool[15], 0, 52, 28, 42, 0, val2 - 74, val3 - 34, 20);
						break;

					case 2:
						drawScaledImage(sprite, objectPool[16], 0, 100, 44, 50, 0, val2 - 66, val3 - 76, 20);
						drawScaledImage(sprite, objectPool[15], 0, 52, 28, 42, 0, val2 - 74, val3 - 34, 20);
						break;

					case 3:
						drawScaledImage(sprite, objectPool[15], 30, 92, 46, 48, 0, val2 - 67, val3 - 66, 20);
						drawScaledImage(sprite, objectPool[15], 28, 52, 28, 40, 0, val2 - 90, val3 - 30, 20);
						break;

					case 4:
						drawScaledImage(sprite, objectPool[15], 84, 52, 82, 42, 0, val2 - 169, val3 - 27, 20);
						drawScaledImage(sprite, objectPool[15], 56, 52, 28, 40, 0, val2 - 94, val3 - 30, 20);
						// This objectPool[16] piece is drawn last and sits furthest left of the
						// anchor of any piece for this actor (val2 - 208). It overlaps whatever
						// lies to the left of the other two pieces.
						drawScaledImage(sprite, objectPool[16], 90, 42, 78, 80, 0, val2 - 208, val3 - 62, 20);
						break;

					case 5:
						// Frames 5 to 10 all begin with this objectPool[15] (0, 94, 30, 42) piece
						// at (val2 - 110, val3 - 33). Frames 9 and 10 are identical.
						drawScaledImage(sprite, objectPool[15], 0, 94, 30, 42, 0, val2 - 110, val3 - 33, 20);
						// This piece and the ones that replace it in frames 8 to 10 sit below val3
						// (+3 and +6). They are among the few positive y offsets in the method.
						drawScaledImage(sprite, objectPool[15], 76, 94, 46, 38, 0, val2 - 77, val3 + 3, 20);
						drawScaledImage(sprite, objectPool[16], 0, 0, 90, 62, 0, val2 - 144, val3 - 56, 20);
						break;

					case 6:
						drawScaledImage(sprite, objectPool[15], 0, 94, 30, 42, 0, val2 - 110, val3 - 33, 20);
						drawScaledImage(sprite, objectPool[15], 76, 94, 46, 38, 0, val2 - 77, val3 + 3, 20);
						drawScaledImage(sprite, objectPool[16], 90, 0, 26, 42, 0, val2 - 49, val3 - 26, 20);
						break;

					case 7:
						drawScaledImage(sprite, objectPool[15], 0, 94, 30, 42, 0, val2 - 110, val3 - 33, 20);
						drawScaledImage(sprite, objectPool[15], 76, 94, 46, 38, 0, val2 - 77, val3 + 3, 20);
						break;

					case 8:
						drawScaledImage(sprite, objectPool[15], 0, 94, 30, 42, 0, val2 - 110, val3 - 33, 20);
						drawScaledImage(sprite, objectPool[15], 0, 136, 30, 26, 0, val2 - 72, val3 + 6, 20);
						break;

					case 9:
						drawScaledImage(sprite, objectPool[15], 0, 94, 30, 42, 0, val2 - 110, val3 - 33, 20);
						drawScaledImage(sprite, objectPool[15], 30, 140, 22, 18, 0, val2 - 78, val3 + 3, 20);
						break;

					case 10:
						drawScaledImage(sprite, objectPool[15], 0, 94, 30, 42, 0, val2 - 110, val3 - 33, 20);
						drawScaledImage(sprite, objectPool[15], 30, 140, 22, 18, 0, val2 - 78, val3 + 3, 20);
						break;				
				}
				break;
		}
	}
}
