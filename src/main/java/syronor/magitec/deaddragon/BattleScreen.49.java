package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;
import java.util.Random;

class BattleScreen extends BasePanel implements Runnable
{
	Random random=new Random();
	int level;
	/**
	 * Composed entries in rows at or beyond partySize-2 are skipped unless ruinMode is set.
	 */
	byte partySize;
	/**
	 * Holds one row per entry drawn by drawUnit. Columns read are: 35 type, 51 pose, 52 frame, 40
	 * (-1 marks a composed entry), 41 and 42 position, 43 and 44 width and height, 45 (compared
	 * with a fifth of column 2), 48 flag bits, 55 seventh drawing argument for single images, and
	 * 65 overlay switch.
	 */
	int[][] unitStats3;
	boolean mode;
	boolean modeO;
	boolean attacking;
	boolean redraw;
	/**
	 * Read only for poses 7 to 15, indexed by column 52, as a horizontal pixel shift.
	 */
	byte[] frameOffsets;																								// animation offsets
	/**
	 * Halved before use, so the overlay and the jitter advance once every two frames.
	 */
	int effectFrame;																				// current frame in effect's animation cycle
	int unitMode;
	boolean drag;
	short[] offset=new short[2];																							// combined x,y coordinate offset (x,y)
	boolean ruinMode;
	Thread moveThread;
	int scale;																										// drawing scale in percent

	/**
	 * Indexed 0 to 5 by type, 5 to 10 by type+5, and 12 directly, so it needs at least 13 entries.
	 */
	Sprite2[] sprites;
	/**
	 * Entry 11 holds the overlay cells. Single-image entries index this array by type.
	 */
	Sprite2[] effectImages;

	/**
	 * Draws row y of unitStats3 in one of two ways. A composed entry is built from sprite parts
	 * placed from the box's bottom centre. A single-image entry is one effect image placed from
	 * its top-left. Within each branch, call order is drawing order.
	 */
	void drawUnit(Sprite s,int y)																				// draw individual units
	{
		// alliedTotal holds the animation phase, and drawFrame holds column 55.
		int w,h,type,frame,alliedTotal,drawFrame,type2,XZ2,YZ2;
		// This is the horizontal centre of the unit's box, scaled by percent after summing. For
		// example, offset 10, column 41 = 100 and width 40 at scale 150 give (10+100+20)*150/100 =
		// 195. The short cast keeps only 16 bits.
		XZ2=(short)((offset[0]+unitStats3[y][41]+(unitStats3[y][43]/2))*scale/100);
		// This is the bottom edge of the box, scaled the same way. For example, offset 0, column
		// 42 = 50 and height 60 at scale 100 give 110. Every part below is placed by offsets from
		// this point.
		YZ2=(short)((offset[1]+unitStats3[y][42]+unitStats3[y][44])*scale/100);
		// Each column is narrowed to 16 bits, so a value such as 40000 becomes -25536.
		w=(short)unitStats3[y][43];
		h=(short)unitStats3[y][44]; 
		type=(short)unitStats3[y][35];
		type2=(short)unitStats3[y][51];
		frame=(short)unitStats3[y][52];
		if(unitStats3[y][40]==-1)																// composed sprite entries
		{
			// Composed entries draw only for rows below partySize-2 unless ruinMode is set. With
			// partySize 5, only rows 0 to 2 draw. Single-image entries in the else branch have no
			// such limit.
			if(y<partySize-2 || ruinMode)
			{
				// Types of 100 and above draw nothing in a composed entry.
				if(type<100)
				{
					// Types 6 to 14 get their body from drawSpriteFrame and then fall into the
					// pose switch. Its per-type branches cover only types 0 to 5, so these types
					// draw further only through poses 24 to 28 and the overlay.
					if(type>=6 && type<=14)
						drawSpriteFrame(s,type,XZ2,YZ2,type2,frame);
					// For poses 7 to 15 the centre shifts by frameOffsets[column 52], so column 52
					// must be a valid index into frameOffsets. The shift happens before the idle
					// override below, so it stays even when the pose is then forced to 0.
					if(type2==11 || type2==12 || type2==13 || type2==7 || type2==8 || type2==9 || type2==10 || type2==14 || type2==15)
						XZ2+=frameOffsets[unitStats3[y][52]];
					// with flag bit 2 set and a positive value in column 45, the idle pose is drawn
					if((unitStats3[y][48]&2)!=0 && unitStats3[y][45]>0)
					{
						// Only pose and frame change. The frameOffsets shift applied above is
						// kept.
						type2=0;
						frame=0;
					}
				
					switch(type2)
					{
						case 0:
						case 3:
							// A column-45 value of zero or below draws one fixed pose per type,
							// with no animation. The flag-881 swap has not happened yet at this
							// point. Types 0 and 5 use the same region of sprites[5], so the swap
							// would change nothing here.
							if(unitStats3[y][45]<=0)
							{
								switch(type)
								{
									case 0:
										drawScaledImage(s,this.sprites[type+5],0,56,60,32,0,XZ2-47,YZ2-36,20);
									break;
									case 1:
										drawScaledImage(s,this.sprites[type],104,0,32,52,5,XZ2-37,YZ2-30,20);
									break;
									case 2:
										drawScaledImage(s,this.sprites[type],0,56,56,48,0,XZ2-41,YZ2-48,20);
									break;
									case 3:
										drawScaledImage(s,this.sprites[type+5],80,104,48,28,0,XZ2-38,YZ2-31,20);
									break;
									case 4:
										drawScaledImage(s,this.sprites[type+5],0,104,48,36,0,XZ2-38,YZ2-38,20);
									break;
									case 5:
										drawScaledImage(s,this.sprites[type],0,56,60,32,0,XZ2-47,YZ2-36,20);
									break;
								}
							}
							else if((unitStats3[y][45]>=unitStats3[y][2]/5 && (unitStats3[y][48]&217)==0) || type==5 || (unitStats3[y][48]&2)!=0)
							{
								// This branch is taken when column 45 is at least a fifth of
								// column 2 (integer division, so 47 gives 9) and none of bits 0,
								// 3, 4, 6 and 7 of column 48 (mask 217) are set. It is also taken
								// for type 5, or when flag bit 2 is set. The four-step phase runs
								// 0, 1, 2, 1, because every phase-3 branch below repeats the
								// images and offsets of phase 1. Frame 6 gives phase 2 and frame 7
								// gives phase 3. A negative frame gives a negative phase, and only
								// the type-5 else branch draws that.
								alliedTotal=frame%4;
								// Flag bit 2 pins the phase to 0, holding the still pose chosen
								// above.
								if((unitStats3[y][48]&2)!=0)
									alliedTotal=0;
								// With flag 881 set, type 0 is drawn with the type-5 composition
								// built from sprites 0, 5 and 12. Only the local copy changes; the
								// row keeps its stored type. The same swap repeats at the start of
								// every animated pose.
								if(hasFlag(881) && type==0)
									type=5;
								switch(type)
								{
									case 0:
										if(alliedTotal>=0 && alliedTotal<=2)
										{
											// Phases 0 to 2 step the source x by 32 (0, 32, 64)
											// and move the upper part down one pixel per phase.
											drawScaledImage(s,this.sprites[type+5],132,0,24,36,0,XZ2-47,YZ2-89+alliedTotal%3,20);
											drawScaledImage(s,this.sprites[type],alliedTotal%3*32,0,32,56,0,XZ2-24,YZ2-83,20);
										}
										else if(alliedTotal==3)
										{
											drawScaledImage(s,this.sprites[type+5],132,0,24,36,0,XZ2-47,YZ2-88,20);
											drawScaledImage(s,this.sprites[type],32,0,32,56,0,XZ2-24,YZ2-83,20);
										}
									break;
									case 1:
										if(alliedTotal==0)
										{
											drawScaledImage(s,this.sprites[type+5],116,52,40,72,0,XZ2-28,YZ2-116,20);
											drawScaledImage(s,this.sprites[type],0,0,32,52,0,XZ2-19,YZ2-77,20);
										}
										else if(alliedTotal==1)
										{
											drawScaledImage(s,this.sprites[type+5],116,52,40,72,0,XZ2-28,YZ2-117,20);
											drawScaledImage(s,this.sprites[type],32,0,36,52,0,XZ2-21,YZ2-77,20);
										}
										else if(alliedTotal==2)
										{
											drawScaledImage(s,this.sprites[type+5],116,52,40,72,0,XZ2-28,YZ2-118,20);
											drawScaledImage(s,this.sprites[type],68,0,36,52,0,XZ2-20,YZ2-77,20);
										}
										else if(alliedTotal==3)
										{
											drawScaledImage(s,this.sprites[type+5],116,52,40,72,0,XZ2-28,YZ2-117,20);
											drawScaledImage(s,this.sprites[type],32,0,36,52,0,XZ2-21,YZ2-77,20);
										}
									break;
									case 2:
										if(alliedTotal==0)
										{
											drawScaledImage(s,this.sprites[type+5],84,56,52,44,0,XZ2-53,YZ2-86,20);
											drawScaledImage(s,this.sprites[type],0,0,40,56,0,XZ2-35,YZ2-83,20);
										}
										else if(alliedTotal==1)
										{
											drawScaledImage(s,this.sprites[type+5],84,56,52,44,0,XZ2-53,YZ2-85,20);
											drawScaledImage(s,this.sprites[type],40,0,40,56,0,XZ2-35,YZ2-83,20);
										}
										else if(alliedTotal==2)
										{
											drawScaledImage(s,this.sprites[type+5],84,56,52,44,0,XZ2-53,YZ2-84,20);
											drawScaledImage(s,this.sprites[type],80,0,40,56,0,XZ2-34,YZ2-83,20);
										}
										else if(alliedTotal==3)
										{
											drawScaledImage(s,this.sprites[type+5],84,56,52,44,0,XZ2-53,YZ2-85,20);
											drawScaledImage(s,this.sprites[type],40,0,40,56,0,XZ2-35,YZ2-83,20);
										}
									break;
									case 3:
										if(alliedTotal==0)
											drawScaledImage(s,this.sprites[type],0,0,36,52,0,XZ2-23,YZ2-78,20);
										else if(alliedTotal==1)
											drawScaledImage(s,this.sprites[type],36,0,36,52,0,XZ2-24,YZ2-78,20);
										else if(alliedTotal==2)
											drawScaledImage(s,this.sprites[type],72,0,40,52,0,XZ2-25,YZ2-78,20);
										else if(alliedTotal==3)
											drawScaledImage(s,this.sprites[type],36,0,36,52,0,XZ2-24,YZ2-78,20);
									break;
									case 4:
										if(alliedTotal==0)
										{
											drawScaledImage(s,this.sprites[type],116,108,8,8,0,XZ2-28,YZ2-67,20);
											drawScaledImage(s,this.sprites[type],116,116,8,8,0,XZ2-32,YZ2-29,20);
											drawScaledImage(s,this.sprites[type],0,0,32,56,0,XZ2-27,YZ2-77,20);
										}
										else if(alliedTotal==1)
										{
											drawScaledImage(s,this.sprites[type],116,108,8,8,0,XZ2-28,YZ2-65,20);
											drawScaledImage(s,this.sprites[type],116,116,8,8,0,XZ2-32,YZ2-28,20);
											drawScaledImage(s,this.sprites[type],32,0,32,52,0,XZ2-28,YZ2-77,20);
										}
										else if(alliedTotal==2)
										{
											drawScaledImage(s,this.sprites[type],116,108,8,8,0,XZ2-28,YZ2-63,20);
											drawScaledImage(s,this.sprites[type],116,116,8,8,0,XZ2-31,YZ2-27,20);
											drawScaledImage(s,this.sprites[type],64,0,32,52,0,XZ2-27,YZ2-77,20);
										}
										else if(alliedTotal==3)
										{
											drawScaledImage(s,this.sprites[type],116,108,8,8,0,XZ2-28,YZ2-65,20);
											drawScaledImage(s,this.sprites[type],116,116,8,8,0,XZ2-32,YZ2-28,20);
											drawScaledImage(s,this.sprites[type],32,0,32,52,0,XZ2-28,YZ2-77,20);
										}
									break;
									case 5:
										if(alliedTotal==0)
										{
											drawScaledImage(s,this.sprites[0],0,0,32,56,0,XZ2-24,YZ2-83,20);
											drawScaledImage(s,this.sprites[12],32,116,26,34,0,XZ2-18,YZ2-56,20);
											drawScaledImage(s,this.sprites[5],132,0,24,36,0,XZ2-47,YZ2-89,20);
										}
										else if(alliedTotal==1)
										{
											drawScaledImage(s,this.sprites[0],32,0,32,56,0,XZ2-24,YZ2-83,20);
											drawScaledImage(s,this.sprites[12],32,116,26,34,0,XZ2-18,YZ2-55,20);
											drawScaledImage(s,this.sprites[5],132,0,24,36,0,XZ2-47,YZ2-88,20);
										}
										else if(alliedTotal==2)
										{
											drawScaledImage(s,this.sprites[0],64,0,32,56,0,XZ2-24,YZ2-83,20);
											drawScaledImage(s,this.sprites[12],32,116,26,34,0,XZ2-18,YZ2-54,20);
											drawScaledImage(s,this.sprites[5],132,0,24,36,0,XZ2-47,YZ2-87,20);
										}
										else
										{
											drawScaledImage(s,this.sprites[0],32,0,32,56,0,XZ2-24,YZ2-83,20);
											drawScaledImage(s,this.sprites[12],32,116,26,34,0,XZ2-18,YZ2-55,20);
											drawScaledImage(s,this.sprites[5],132,0,24,36,0,XZ2-47,YZ2-88,20);
										}
									break;
								}
							}
							else
							{
								// This branch takes the remaining cases: a positive column 45
								// below a fifth of column 2, or one of the mask-217 bits set. Flag
								// bit 2 never reaches here, so the phase is not pinned. It keeps
								// the same 0, 1, 2, 1 cycle as the branch above.
								alliedTotal=frame%4;
								if(hasFlag(881) && type==0)
									type=5;
								switch(type)
								{
									case 0:
										if(alliedTotal>=0 && alliedTotal<=1)
										{
											drawScaledImage(s,this.sprites[type+5],60,64,40,16,0,XZ2-57,YZ2-25,20);
											// Phases 0 and 1 pick source x 0 or 28 and shift left
											// by 0 or 2 extra pixels. alliedTotal%3 equals
											// alliedTotal here.
											drawScaledImage(s,this.sprites[type],alliedTotal%3*28,56,28,52,0,XZ2-19-alliedTotal*2,YZ2-75,20);
										}
										else if(alliedTotal==2)
										{
											drawScaledImage(s,this.sprites[type+5],60,64,40,16,0,XZ2-57,YZ2-25,20);
											drawScaledImage(s,this.sprites[type],56,56,32,52,0,XZ2-24,YZ2-75,20);
										}
										else if(alliedTotal==3)
										{
											drawScaledImage(s,this.sprites[type+5],60,64,40,16,0,XZ2-57,YZ2-25,20);
											drawScaledImage(s,this.sprites[type],28,56,28,52,0,XZ2-21,YZ2-75,20);
										}
									break;
									case 1:
										if(alliedTotal==0)
										{
											drawScaledImage(s,this.sprites[type+5],68,124,80,24,0,XZ2-61,YZ2-40,20);
											drawScaledImage(s,this.sprites[type],68,56,28,44,0,XZ2-23,YZ2-62,20);
										}
										else if(alliedTotal>=1 && alliedTotal<=2)
										{
											drawScaledImage(s,this.sprites[type+5],68,124,80,24,0,XZ2-61,YZ2-40,20);
											// Phase 1 gives source x 96 and phase 2 gives 128.
											// Phase 3 below reuses 96.
											drawScaledImage(s,this.sprites[type],96+((alliedTotal-1)%4)*32,56,32,44,0,XZ2-26,YZ2-62,20);
										}
										else if(alliedTotal==3)
										{
											drawScaledImage(s,this.sprites[type+5],68,124,80,24,0,XZ2-61,YZ2-40,20);
											drawScaledImage(s,this.sprites[type],96,56,32,44,0,XZ2-26,YZ2-62,20);
										}
									break;
									case 2:
										if(alliedTotal==0)
										{
											drawScaledImage(s,this.sprites[type+5],0,112,64,20,0,XZ2-51,YZ2-36,20);
											drawScaledImage(s,this.sprites[type],56,56,36,48,0,XZ2-28,YZ2-70,20);
										}
										else if(alliedTotal==1)
										{
											drawScaledImage(s,this.sprites[type+5],0,112,64,20,0,XZ2-51,YZ2-36,20);
											drawScaledImage(s,this.sprites[type],92,56,36,48,0,XZ2-28,YZ2-70,20);
										}
										else if(alliedTotal==2)
										{
											drawScaledImage(s,this.sprites[type+5],0,112,64,20,0,XZ2-51,YZ2-36,20);
											drawScaledImage(s,this.sprites[type],128,56,36,48,0,XZ2-28,YZ2-70,20);
										}
										else if(alliedTotal==3)
										{
											drawScaledImage(s,this.sprites[type+5],0,112,64,20,0,XZ2-51,YZ2-36,20);
											drawScaledImage(s,this.sprites[type],92,56,36,48,0,XZ2-28,YZ2-70,20);
										}
									break;
									case 3:
										if(alliedTotal==0)
											drawScaledImage(s,this.sprites[type+5],0,0,32,44,0,XZ2-23,YZ2-64,20);
										else if(alliedTotal==1)
											drawScaledImage(s,this.sprites[type+5],32,0,32,44,0,XZ2-23,YZ2-64,20);
										else if(alliedTotal==2)
											drawScaledImage(s,this.sprites[type+5],64,0,32,44,0,XZ2-23,YZ2-64,20);
										else if(alliedTotal==3)
											drawScaledImage(s,this.sprites[type+5],32,0,32,44,0,XZ2-23,YZ2-64,20);
									break;
									case 4:
										if(alliedTotal==0)
											drawScaledImage(s,this.sprites[type+5],36,52,28,44,0,XZ2-21,YZ2-64,20);
										else if(alliedTotal==1)
											drawScaledImage(s,this.sprites[type+5],64,52,32,44,0,XZ2-24,YZ2-64,20);
										else if(alliedTotal==2)
											drawScaledImage(s,this.sprites[type+5],96,52,28,44,0,XZ2-21,YZ2-64,20);
										else if(alliedTotal==3)
											drawScaledImage(s,this.sprites[type+5],64,52,32,44,0,XZ2-24,YZ2-64,20);
									break;
									case 5:
										if(alliedTotal==0)
										{
											drawScaledImage(s,this.sprites[0],0,56,28,52,0,XZ2-19,YZ2-75,20);
											drawScaledImage(s,this.sprites[10],124,60,24,28,0,XZ2-11,YZ2-51,20);
											drawScaledImage(s,this.sprites[5],60,64,40,16,0,XZ2-57,YZ2-25,20);
										}
										else if(alliedTotal==1)
										{
											drawScaledImage(s,this.sprites[0],28,56,28,52,0,XZ2-21,YZ2-75,20);
											drawScaledImage(s,this.sprites[10],124,60,24,28,0,XZ2-11,YZ2-49,20);
											drawScaledImage(s,this.sprites[5],60,64,40,18,0,XZ2-57,YZ2-25,20);
										}
										else if(alliedTotal==2)
										{
											drawScaledImage(s,this.sprites[0],56,56,32,52,0,XZ2-24,YZ2-75,20);
											drawScaledImage(s,this.sprites[10],124,60,24,28,0,XZ2-11,YZ2-47,20);
											drawScaledImage(s,this.sprites[5],60,64,40,16,0,XZ2-57,YZ2-25,20);
										}
										else if(alliedTotal==3)
										{
											drawScaledImage(s,this.sprites[0],28,56,28,52,0,XZ2-21,YZ2-75,20);
											drawScaledImage(s,this.sprites[10],124,60,24,28,0,XZ2-11,YZ2-49,20);
											drawScaledImage(s,this.sprites[5],60,64,40,16,0,XZ2-57,YZ2-25,20);
										}
									break;
								}
							}
							// The overlay runs after whichever body was drawn. It applies to any
							// type reaching poses 0 or 3, when column 45 is positive and column 65
							// is 1. The phase advances every two effect frames and is offset by
							// the row, so rows do not move in step. For example, effectFrame 5 on
							// row 2 gives (2+2)%4 = 0. Each phase draws the same cell twice, the
							// second time with 3 as the seventh argument and at a different spot.
							// Relative to the anchor, its offsets sit 21 pixels lower than in the
							// single-image overlay.
							if(unitStats3[y][45]>0 && unitStats3[y][65]==1)
							{
								switch((effectFrame/2+y)%4)
								{
									case 0:
										drawScaledImage(s,this.effectImages[11],0,0,20,45,0,XZ2-21,YZ2+21-32,20);
										drawScaledImage(s,this.effectImages[11],0,0,20,45,3,XZ2+2,YZ2+21-13,20);
									break;
									case 1:
										drawScaledImage(s,this.effectImages[11],20,0,32,45,0,XZ2-32,YZ2+21-26,20);
										drawScaledImage(s,this.effectImages[11],20,0,32,45,3,XZ2+0,YZ2+21-19,20);
									break;
									case 2:
										drawScaledImage(s,this.effectImages[11],52,0,32,42,0,XZ2-32,YZ2+21-32,20);
										drawScaledImage(s,this.effectImages[11],52,0,32,42,3,XZ2+0,YZ2+21-11,20);
									break;
									case 3:
										drawScaledImage(s,this.effectImages[11],84,0,29,45,0,XZ2-32,YZ2+21-32,20);
										drawScaledImage(s,this.effectImages[11],84,0,29,45,3,XZ2+3,YZ2+21-13,20);
									break;
								}
							}
						break;
						case 1:
							// drawSprite(s,0) runs before the body parts. Poses 2, 5 and 7 to 14
							// follow the same order.
							drawSprite(s,0);
							if(hasFlag(881) && type==0)
								type=5;
							switch(type)
							{
								case 0:
									drawScaledImage(s,this.sprites[type+5],132,0,24,36,0,XZ2-36,YZ2-83,20);
									drawScaledImage(s,this.sprites[type],128,0,40,56,0,XZ2-36,YZ2-83,20);
								break;
								case 1:
									drawScaledImage(s,this.sprites[type+5],0,112,68,48,2,XZ2-74,YZ2-111,20);
									drawScaledImage(s,this.sprites[type],28,52,40,52,0,XZ2-13,YZ2-78,20);
								break;
								case 2:
									drawScaledImage(s,this.sprites[type+5],84,56,52,44,0,XZ2-86,YZ2-105,20);
									drawScaledImage(s,this.sprites[type+5],40,56,44,56,0,XZ2-37,YZ2-81,20);
								break;
								case 3:
									drawScaledImage(s,this.sprites[type],156,104,12,24,0,XZ2-30,YZ2-80,20);
									drawScaledImage(s,this.sprites[type+5],96,0,40,52,0,XZ2-26,YZ2-77,20);
								break;
								case 4:
									drawScaledImage(s,this.sprites[type],116,108,8,8,0,XZ2-22,YZ2-78,20);
									drawScaledImage(s,this.sprites[type],116,108,8,8,0,XZ2-30,YZ2-76,20);
									drawScaledImage(s,this.sprites[type],124,0,36,52,0,XZ2-36,YZ2-78,20);
								break;
								case 5:
									drawScaledImage(s,this.sprites[5],132,0,24,36,0,XZ2-59,YZ2-111,20);
									drawScaledImage(s,this.sprites[0],128,0,40,56,0,XZ2-36,YZ2-83,20);
									drawScaledImage(s,this.sprites[12],32,116,26,34,0,XZ2-19,YZ2-58,20);
								break;
							}
						break;
						// Pose 15 shares this drawing, but unlike poses 2, 6 and 16 it has also
						// received the frameOffsets shift above.
						case 2:
						case 6:
						case 15:
						case 16:
							drawSprite(s,0);
							if(hasFlag(881) && type==0)
								type=5;
							switch(type)
							{
								case 0:
									drawScaledImage(s,this.sprites[type+5],60,48,40,16,5,XZ2-15,YZ2-116,20);
									drawScaledImage(s,this.sprites[type],96,0,32,56,0,XZ2-24,YZ2-83,20);
								break;
								case 1:
									drawScaledImage(s,this.sprites[type],0,52,28,52,0,XZ2-6,YZ2-78,20);
									drawScaledImage(s,this.sprites[type+5],40,84,76,28,1,XZ2-29,YZ2-54,20);
									drawScaledImage(s,this.sprites[type],156,40,8,8,0,XZ2-3,YZ2-47,20);
								break;
								case 2:
									drawScaledImage(s,this.sprites[type+5],0,112,64,20,3,XZ2-8,YZ2-33,20);
									drawScaledImage(s,this.sprites[type],120,0,44,56,0,XZ2-33,YZ2-82,20);
								break;
								case 3:
									drawScaledImage(s,this.sprites[type],84,156,24,12,0,XZ2-37,YZ2-57,20);
									drawScaledImage(s,this.sprites[type+5],128,52,40,56,0,XZ2-28,YZ2-81,20);
								break;
								case 4:
									drawScaledImage(s,this.sprites[type+5],116,108,8,8,0,XZ2-29,YZ2-63,20);
									drawScaledImage(s,this.sprites[type],96,0,28,52,0,XZ2-25,YZ2-77,20);
								break;
								case 5:
									// The selector is the constant 0, so these three parts always
									// draw for type 5.
									switch(0)
									{
										case 0:
											drawScaledImage(s,this.sprites[12],32,116,26,34,0,XZ2-18,YZ2-58,20);
											drawScaledImage(s,this.sprites[5],60,48,40,16,5,XZ2-15,YZ2-116,20);
											drawScaledImage(s,this.sprites[0],96,0,32,56,0,XZ2-24,YZ2-83,20);
										break;
									}
								break;
							}
						break;
						// This pose indexes its parts by frame directly, with no cycle. Types 0
						// and 5 draw nothing after frame 5. Types 1, 2 and 4 fall to a default
						// image. Type 3 runs to frame 14 and then returns to its frame-0 image.
						// Unlike the other action poses, it does not call drawSprite(s,0) first.
						case 4:
							if(hasFlag(881) && type==0)
								type=5;
							switch(type)
							{
								case 0:
									switch(frame)
									{
										case 0:
											drawScaledImage(s,this.sprites[type+5],132,0,24,36,0,XZ2-47,YZ2-89,20);
											drawScaledImage(s,this.sprites[type],0,0,32,56,0,XZ2-24,YZ2-83,20);
										break;
										case 1:
											drawScaledImage(s,this.sprites[type+5],0,0,28,56,0,XZ2-21,YZ2-84,20);
											drawScaledImage(s,this.sprites[type+5],128,48,36,24,0,XZ2-9,YZ2-82,20);
										break;
										case 2:
											drawScaledImage(s,this.sprites[type+5],28,0,32,56,0,XZ2-27,YZ2-84,20);
											drawScaledImage(s,this.sprites[type+5],128,48,36,24,2,XZ2-20,YZ2-99,20);
										break;
										case 3:
											drawScaledImage(s,this.sprites[type],120,112,48,56,0,XZ2-82,YZ2-101,20);
											drawScaledImage(s,this.sprites[type+5],60,0,36,48,0,XZ2-34,YZ2-72,20);
											drawScaledImage(s,this.sprites[type+5],60,48,40,16,0,XZ2-85,YZ2-26,20);
										break;
										case 4:
											drawScaledImage(s,this.sprites[type],84,136,36,32,0,XZ2-83,YZ2-64,20);
											drawScaledImage(s,this.sprites[type+5],96,0,36,48,0,XZ2-34,YZ2-72,20);
											drawScaledImage(s,this.sprites[type+5],60,48,40,16,0,XZ2-85,YZ2-26,20);
										break;
										case 5:
											drawScaledImage(s,this.sprites[type+5],96,0,36,48,0,XZ2-34,YZ2-72,20);
											drawScaledImage(s,this.sprites[type+5],60,48,40,16,0,XZ2-85,YZ2-26,20);
										break;
									}
								break;
								case 1:
									switch(frame)
									{
										case 0:
											drawScaledImage(s,this.sprites[type+5],116,52,40,72,0,XZ2-28,YZ2-116,20);
											drawScaledImage(s,this.sprites[type],0,0,32,52,0,XZ2-19,YZ2-77,20);
										break;
										case 1:
											drawScaledImage(s,this.sprites[type+5],68,124,80,24,2,XZ2-39,YZ2-74,20);
											drawScaledImage(s,this.sprites[type+5],0,0,36,52,0,XZ2-15,YZ2-77,20);
										break;
										case 2:
											drawScaledImage(s,this.sprites[type+5],116,52,40,72,0,XZ2-35,YZ2-131,20);
											drawScaledImage(s,this.sprites[type+5],36,0,44,52,0,XZ2-26,YZ2-77,20);
										break;
										case 3:
											drawScaledImage(s,this.sprites[type+5],80,0,44,52,0,XZ2-47,YZ2-78,20);
											drawScaledImage(s,this.sprites[type+5],40,52,72,32,4,XZ2-98,YZ2-108,20);
											drawScaledImage(s,this.sprites[type+5],40,84,76,28,0,XZ2-94,YZ2-42,20);
											drawScaledImage(s,this.sprites[type],136,40,20,12,0,XZ2-31,YZ2-37,20);
										break;
										case 4:
											drawScaledImage(s,this.sprites[type+5],124,0,32,52,0,XZ2-44,YZ2-78,20);
											drawScaledImage(s,this.sprites[type],136,0,28,40,0,XZ2-99,YZ2-58,20);
											drawScaledImage(s,this.sprites[type+5],40,84,76,28,0,XZ2-94,YZ2-42,20);
											drawScaledImage(s,this.sprites[type],136,40,20,12,0,XZ2-31,YZ2-37,20);
										break;
										default:
											drawScaledImage(s,this.sprites[type+5],124,0,32,52,0,XZ2-44,YZ2-78,20);
											drawScaledImage(s,this.sprites[type+5],40,84,76,28,0,XZ2-94,YZ2-42,20);
											drawScaledImage(s,this.sprites[type],136,40,20,12,0,XZ2-31,YZ2-37,20);
										break;
									}
								break;
								case 2:
									switch(frame)
									{
										case 0:
											drawScaledImage(s,this.sprites[type+5],84,56,52,44,0,XZ2-53,YZ2-86,20);
											drawScaledImage(s,this.sprites[type],0,0,40,56,0,XZ2-35,YZ2-83,20);
										break;
										case 1:
											drawScaledImage(s,this.sprites[type+5],0,112,64,20,0,XZ2-49,YZ2-59,20);
											drawScaledImage(s,this.sprites[type+5],0,0,44,56,0,XZ2-34,YZ2-83,20);
										break;
										case 2:
											drawScaledImage(s,this.sprites[type+5],0,112,64,20,0,XZ2-49,YZ2-59,20);
											drawScaledImage(s,this.sprites[type+5],44,0,48,56,0,XZ2-37,YZ2-83,20);
										break;
										case 3:
											drawScaledImage(s,this.sprites[type+5],0,112,64,20,0,XZ2-96,YZ2-65,20);
											drawScaledImage(s,this.sprites[type+5],84,100,52,44,0,XZ2-100,YZ2-82,20);
											drawScaledImage(s,this.sprites[type+5],92,0,44,56,0,XZ2-38,YZ2-82,20);
										break;
										case 4:
											drawScaledImage(s,this.sprites[type+5],0,112,64,20,0,XZ2-96,YZ2-65,20);
											drawScaledImage(s,this.sprites[type+5],136,120,32,24,0,XZ2-100,YZ2-74,20);
											drawScaledImage(s,this.sprites[type+5],0,56,40,56,0,XZ2-39,YZ2-82,20);
										break;
										default:
											drawScaledImage(s,this.sprites[type+5],0,112,64,20,0,XZ2-96,YZ2-65,20);
											drawScaledImage(s,this.sprites[type+5],0,56,40,56,0,XZ2-39,YZ2-82,20);
										break;
									}
								break;
								case 3:
									switch(frame)
									{
										case 0:
											drawScaledImage(s,this.sprites[type],0,0,36,52,0,XZ2-23,YZ2-78,20);
										break;
										case 1:
											drawScaledImage(s,this.sprites[type],28,52,32,52,0,XZ2-14,YZ2-78,20);
										break;
										case 2:
											drawScaledImage(s,this.sprites[type],60,52,36,52,0,XZ2-8,YZ2-78,20);
										break;
										case 3:
											drawScaledImage(s,this.sprites[type],96,52,36,52,0,XZ2-5,YZ2-78,20);
										break;
										case 4:
											drawScaledImage(s,this.sprites[type],96,52,36,52,0,XZ2-12,YZ2-78,20);
										break;
										case 5:
											drawScaledImage(s,this.sprites[type],112,104,44,56,0,XZ2-35,YZ2-84,20);
											drawScaledImage(s,this.sprites[type],152,24,16,16,0,XZ2-49,YZ2-91,20);
											drawScaledImage(s,this.sprites[type+5],44,104,36,40,0,XZ2-48,YZ2-87,20);
										break;
										case 6:
											drawScaledImage(s,this.sprites[type],156,104,12,24,0,XZ2-42,YZ2-82,20);
											drawScaledImage(s,this.sprites[type],112,104,44,56,0,XZ2-35,YZ2-84,20);
											drawScaledImage(s,this.sprites[type],152,24,16,16,0,XZ2-49,YZ2-91,20);
										break;
										case 7:
											drawScaledImage(s,this.sprites[type],156,104,12,24,0,XZ2-42,YZ2-82,20);
											drawScaledImage(s,this.sprites[type],112,104,44,56,0,XZ2-35,YZ2-84,20);
											drawScaledImage(s,this.sprites[type],132,24,20,20,0,XZ2-52,YZ2-94,20);
										break;
										case 8:
											drawScaledImage(s,this.sprites[type],156,104,12,24,0,XZ2-42,YZ2-82,20);
											drawScaledImage(s,this.sprites[type],112,104,44,56,0,XZ2-35,YZ2-84,20);
											drawScaledImage(s,this.sprites[type],112,0,24,24,0,XZ2-57,YZ2-97,20);
										break;
										case 9:
											drawScaledImage(s,this.sprites[type],156,104,12,24,0,XZ2-42,YZ2-82,20);
											drawScaledImage(s,this.sprites[type],112,104,44,56,0,XZ2-35,YZ2-84,20);
											drawScaledImage(s,this.sprites[type],112,24,20,20,0,XZ2-52,YZ2-94,20);
										break;
										case 10:
											drawScaledImage(s,this.sprites[type],156,104,12,24,0,XZ2-42,YZ2-82,20);
											drawScaledImage(s,this.sprites[type],112,104,44,56,0,XZ2-35,YZ2-84,20);
											drawScaledImage(s,this.sprites[type],136,0,24,24,0,XZ2-54,YZ2-97,20);
										break;
										case 11:
											drawScaledImage(s,this.sprites[type],156,104,12,24,0,XZ2-42,YZ2-82,20);
											drawScaledImage(s,this.sprites[type],112,104,44,56,0,XZ2-35,YZ2-84,20);
											drawScaledImage(s,this.sprites[type],132,24,20,20,0,XZ2-52,YZ2-94,20);
										break;
										case 12:
											drawScaledImage(s,this.sprites[type],156,104,12,24,0,XZ2-42,YZ2-82,20);
											drawScaledImage(s,this.sprites[type],112,104,44,56,0,XZ2-35,YZ2-84,20);
											drawScaledImage(s,this.sprites[type],152,40,12,12,0,XZ2-46,YZ2-89,20);
										break;
										case 13:
											drawScaledImage(s,this.sprites[type],156,104,12,24,0,XZ2-42,YZ2-82,20);
											drawScaledImage(s,this.sprites[type],112,104,44,56,0,XZ2-35,YZ2-84,20);
											drawScaledImage(s,this.sprites[type],160,16,8,8,0,XZ2-43,YZ2-86,20);
										break;
										case 14:
											drawScaledImage(s,this.sprites[type],156,104,12,24,0,XZ2-42,YZ2-82,20);
											drawScaledImage(s,this.sprites[type],112,104,44,56,0,XZ2-35,YZ2-84,20);
										break;
										default:
											drawScaledImage(s,this.sprites[type],0,0,36,52,0,XZ2-23,YZ2-78,20);
										break;
									}
								break;
								case 4:
									switch(frame)
									{
										case 0:
											drawScaledImage(s,this.sprites[type],116,108,8,8,0,XZ2-28,YZ2-67,20);
											drawScaledImage(s,this.sprites[type],116,116,8,8,0,XZ2-32,YZ2-29,20);
											drawScaledImage(s,this.sprites[type],0,0,32,56,0,XZ2-27,YZ2-77,20);
										break;
										case 1:
											drawScaledImage(s,this.sprites[type],0,56,36,52,0,XZ2-28,YZ2-77,20);
											drawScaledImage(s,this.sprites[type],108,116,8,8,0,XZ2-45,YZ2-66,20);
											drawScaledImage(s,this.sprites[type],116,116,8,8,0,XZ2-36,YZ2-29,20);
										break;
										case 2:
											drawScaledImage(s,this.sprites[type],0,56,36,52,0,XZ2-38,YZ2-77,20);
											drawScaledImage(s,this.sprites[type],84,136,16,16,0,XZ2-56,YZ2-72,20);
											drawScaledImage(s,this.sprites[type],116,116,8,8,0,XZ2-36,YZ2-29,20);
										break;
										case 3:
											drawScaledImage(s,this.sprites[type],36,56,36,52,0,XZ2-35,YZ2-77,20);
											drawScaledImage(s,this.sprites[type],84,124,24,12,0,XZ2-70,YZ2-69,20);
											drawScaledImage(s,this.sprites[type],108,108,8,8,0,XZ2-39,YZ2-38,20);
										break;
										case 4:
											drawScaledImage(s,this.sprites[type],72,56,36,52,0,XZ2-30,YZ2-77,20);
											drawScaledImage(s,this.sprites[type],108,108,8,8,0,XZ2-36,YZ2-43,20);
											drawScaledImage(s,this.sprites[type],84,116,20,8,0,XZ2-83,YZ2-71,20);
										break;
										case 5:
											drawScaledImage(s,this.sprites[type],0,108,40,56,0,XZ2-24,YZ2-81,20);
											drawScaledImage(s,this.sprites[type],84,108,12,8,0,XZ2-95,YZ2-74,20);
											drawScaledImage(s,this.sprites[type],108,116,8,8,0,XZ2-29,YZ2-67,20);
										break;
										case 6:
											drawScaledImage(s,this.sprites[type],0,108,40,56,0,XZ2-24,YZ2-81,20);
											drawScaledImage(s,this.sprites[type],84,136,16,16,0,XZ2-39,YZ2-74,20);
										break;
										case 7:
											drawScaledImage(s,this.sprites[type],108,52,32,56,0,XZ2-10,YZ2-80,20);
											drawScaledImage(s,this.sprites[type],84,124,24,12,0,XZ2-62,YZ2-72,20);
										break;
										case 8:
											drawScaledImage(s,this.sprites[type],140,52,28,56,0,XZ2-8,YZ2-81,20);
											drawScaledImage(s,this.sprites[type],84,116,20,8,0,XZ2-79,YZ2-73,20);
										break;
										case 9:
											drawScaledImage(s,this.sprites[type],140,52,28,56,0,XZ2-8,YZ2-81,20);
											drawScaledImage(s,this.sprites[type],84,108,12,8,0,XZ2-98,YZ2-77,20);
										break;
										default:
											drawScaledImage(s,this.sprites[type],40,108,44,56,0,XZ2-22,YZ2-81,20);
											drawScaledImage(s,this.sprites[type],116,108,8,8,3,XZ2-25,YZ2-30,20);
											drawScaledImage(s,this.sprites[type],116,116,8,8,3,XZ2-38,YZ2-28,20);
										break;
									}
								break;
								case 5:
									switch(frame)
									{
										case 0:
											drawScaledImage(s,this.sprites[5],132,0,24,36,0,XZ2-47,YZ2-89,20);
											drawScaledImage(s,this.sprites[0],0,0,32,56,0,XZ2-24,YZ2-83,20);
											drawScaledImage(s,this.sprites[12],32,116,26,34,0,XZ2-18,YZ2-56,20);
										break;
										case 1:
											drawScaledImage(s,this.sprites[5],128,48,36,24,0,XZ2-9,YZ2-82,20);
											drawScaledImage(s,this.sprites[5],0,0,28,56,0,XZ2-21,YZ2-84,20);
											drawScaledImage(s,this.sprites[12],72,60,26,34,0,XZ2-18,YZ2-61,20);
										break;
										case 2:
											drawScaledImage(s,this.sprites[5],128,48,36,24,0,XZ2-20,YZ2-99,20);
											drawScaledImage(s,this.sprites[5],28,0,32,56,0,XZ2-27,YZ2-84,20);
											drawScaledImage(s,this.sprites[12],72,60,26,34,0,XZ2-21,YZ2-60,20);
										break;
										case 3:
											drawScaledImage(s,this.sprites[5],60,48,40,16,0,XZ2-85,YZ2-26,20);
											drawScaledImage(s,this.sprites[5],60,0,36,48,0,XZ2-34,YZ2-72,20);
											drawScaledImage(s,this.sprites[0],120,112,48,56,0,XZ2-82,YZ2-101,20);
											drawScaledImage(s,this.sprites[12],98,60,26,30,0,XZ2-23,YZ2-50,20);
										break;
										case 4:
											drawScaledImage(s,this.sprites[5],60,48,40,16,0,XZ2-85,YZ2-26,20);
											drawScaledImage(s,this.sprites[5],96,0,36,48,0,XZ2-34,YZ2-72,20);
											drawScaledImage(s,this.sprites[0],84,136,36,32,0,XZ2-83,YZ2-64,20);
											drawScaledImage(s,this.sprites[12],98,60,26,30,0,XZ2-23,YZ2-50,20);
										break;
										case 5:
											drawScaledImage(s,this.sprites[5],60,48,40,16,0,XZ2-85,YZ2-26,20);
											drawScaledImage(s,this.sprites[5],96,0,36,48,0,XZ2-34,YZ2-72,20);
											drawScaledImage(s,this.sprites[12],98,60,26,30,0,XZ2-23,YZ2-50,20);
										break;
									}
								break;
							}
						break;
						// The phase comes straight from column 52, without the 16-bit cut applied
						// to frame. With flag 881 set, type 0 switches to the type-5 set, which
						// runs to frame 9 instead of 2 before reaching its default.
						case 5:
							drawSprite(s,0);
							if(hasFlag(881) && type==0)
								type=5;
							alliedTotal=unitStats3[y][52];
							switch(type)
							{
								case 0:
									switch(alliedTotal)
									{
										case 0:
											drawScaledImage(s,this.sprites[type+5],132,0,24,36,0,XZ2-47,YZ2-89,20);
											drawScaledImage(s,this.sprites[type],0,0,32,56,0,XZ2-24,YZ2-83,20);
										break;
										case 1:
											drawScaledImage(s,this.sprites[type+5],128,48,36,24,0,XZ2+8,YZ2-71,20);
											drawScaledImage(s,this.sprites[type],0,108,28,56,0,XZ2-12,YZ2-84,20);
										break;
										case 2:
											drawScaledImage(s,this.sprites[type+5],100,48,28,32,0,XZ2-3,YZ2-99,20);
											drawScaledImage(s,this.sprites[type],28,108,28,56,0,XZ2-6,YZ2-84,20);
										break;
										default:
											drawScaledImage(s,this.sprites[type],56,108,28,56,0,XZ2+1,YZ2-84,20);
											drawScaledImage(s,this.sprites[type+5],128,48,36,24,1,XZ2-16,YZ2-34,20);
										break;
									}
								break;
								case 1:
									switch(alliedTotal)
									{
										case 0:
											drawScaledImage(s,this.sprites[type+5],116,52,40,72,0,XZ2-28,YZ2-116,20);
											drawScaledImage(s,this.sprites[type],0,0,32,52,0,XZ2-19,YZ2-77,20);
										break;
										case 1:
											drawScaledImage(s,this.sprites[type+5],68,124,80,24,1,XZ2-49,YZ2-76,20);
											drawScaledImage(s,this.sprites[type],0,104,32,52,0,XZ2-16,YZ2-76,20);
										break;
										case 2:
											drawScaledImage(s,this.sprites[type+5],116,52,40,72,1,XZ2-5,YZ2-112,20);
											drawScaledImage(s,this.sprites[type],32,104,36,52,0,XZ2-20,YZ2-77,20);
										break;
										case 3:
											drawScaledImage(s,this.sprites[type+5],0,112,68,48,0,XZ2-55,YZ2-72,20);
											drawScaledImage(s,this.sprites[type],68,104,44,52,0,XZ2-19,YZ2-76,20);
										break;
										default:
											drawScaledImage(s,this.sprites[type+5],0,112,68,48,0,XZ2-55,YZ2-72,20);
											drawScaledImage(s,this.sprites[type],112,104,32,52,0,XZ2-19,YZ2-76,20);
										break;
									}
								break;
								case 2:
									switch(alliedTotal)
									{
										case 0:
										drawScaledImage(s,this.sprites[type],0,108,40,60,0,XZ2-29,YZ2-87,20);
										drawScaledImage(s,this.sprites[type+5],136,56,28,64,0,XZ2-37,YZ2-102,20);
										drawScaledImage(s,this.sprites[type+5],74,113,8,7,0,XZ2-27,YZ2-43,20);
										break;
										case 1:
											drawScaledImage(s,this.sprites[type],40,108,40,60,0,XZ2-30,YZ2-87,20);
											drawScaledImage(s,this.sprites[type+5],136,56,28,64,0,XZ2-38,YZ2-100,20);
											drawScaledImage(s,this.sprites[type+5],74,113,8,7,0,XZ2-28,YZ2-41,20);
										break;
										case 2:
											drawScaledImage(s,this.sprites[type],80,104,44,64,0,XZ2-33,YZ2-93,20);
											drawScaledImage(s,this.sprites[type+5],136,56,28,64,0,XZ2-28,YZ2-150,20);
											drawScaledImage(s,this.sprites[type+5],74,113,8,7,0,XZ2-22,YZ2-92,20);
										break;
										default:
											drawScaledImage(s,this.sprites[type],124,104,36,64,0,XZ2-26,YZ2-93,20);
											drawScaledImage(s,this.sprites[type+5],136,56,28,64,0,XZ2-28,YZ2-150,20);
											drawScaledImage(s,this.sprites[type+5],74,113,8,7,0,XZ2-22,YZ2-92,20);
										break;
									}
								break;
								case 3:
									switch(alliedTotal)
									{
										case 0:
											drawScaledImage(s,this.sprites[type],0,52,28,56,0,XZ2-22,YZ2-78,20);
										break;
										case 1:
											drawScaledImage(s,this.sprites[type+5],32,52,32,52,0,XZ2-24,YZ2-76,20);
											drawScaledImage(s,this.sprites[type],0,52,28,56,0,XZ2-22,YZ2-78,20);
										break;
										case 2:
											drawScaledImage(s,this.sprites[type+5],0,52,32,52,0,XZ2-23,YZ2-76,20);
											drawScaledImage(s,this.sprites[type],0,52,28,56,0,XZ2-22,YZ2-78,20);
										break;
										case 3:
											drawScaledImage(s,this.sprites[type+5],96,52,32,52,0,XZ2-24,YZ2-76,20);
											drawScaledImage(s,this.sprites[type],0,52,28,56,0,XZ2-22,YZ2-78,20);
										break;
										case 4:
											drawScaledImage(s,this.sprites[type+5],0,52,32,52,0,XZ2-23,YZ2-76,20);
											drawScaledImage(s,this.sprites[type],0,52,28,56,0,XZ2-22,YZ2-78,20);
										break;
										case 5:
											drawScaledImage(s,this.sprites[type+5],64,52,32,52,0,XZ2-24,YZ2-76,20);
											drawScaledImage(s,this.sprites[type],0,52,28,56,0,XZ2-22,YZ2-78,20);
										break;
										case 6:
											drawScaledImage(s,this.sprites[type+5],64,52,32,52,0,XZ2-24,YZ2-76,20);
											drawScaledImage(s,this.sprites[type],0,52,28,56,0,XZ2-22,YZ2-78,20);
										break;
										case 7:
											drawScaledImage(s,this.sprites[type+5],64,52,32,52,0,XZ2-24,YZ2-76,20);
											drawScaledImage(s,this.sprites[type],0,108,28,52,0,XZ2-22,YZ2-75,20);
										break;
										case 8:
											drawScaledImage(s,this.sprites[type+5],64,52,32,52,0,XZ2-24,YZ2-76,20);
											drawScaledImage(s,this.sprites[type],28,104,28,52,0,XZ2-22,YZ2-78,20);
										break;
										case 9:
											drawScaledImage(s,this.sprites[type+5],64,52,32,52,0,XZ2-24,YZ2-76,20);
											drawScaledImage(s,this.sprites[type],56,104,28,52,0,XZ2-21,YZ2-78,20);
										break;
										default:
											drawScaledImage(s,this.sprites[type+5],64,52,32,52,0,XZ2-24,YZ2-76,20);
											drawScaledImage(s,this.sprites[type],84,104,28,52,0,XZ2-21,YZ2-78,20);
										break;
									}
								break;
								case 4:
									switch(alliedTotal)
									{
										case 0:
											drawScaledImage(s,this.sprites[type+5],0,0,32,52,0,XZ2-20,YZ2-78,20);
										break;
										case 1:
											drawScaledImage(s,this.sprites[type+5],32,0,28,52,0,XZ2-21,YZ2-78,20);
										break;
										case 2:
											drawScaledImage(s,this.sprites[type+5],60,0,32,52,0,XZ2-27,YZ2-78,20);
										break;
										case 3:
											drawScaledImage(s,this.sprites[type+5],92,0,36,52,0,XZ2-33,YZ2-78,20);
										break;
										default:
											drawScaledImage(s,this.sprites[type+5],128,0,32,52,0,XZ2-27,YZ2-78,20);
										break;
									}
								break;
								case 5:
									switch(alliedTotal)
									{
										case 0:
											drawScaledImage(s,this.sprites[0],0,0,32,56,0,XZ2-24,YZ2-83,20);
											drawScaledImage(s,this.sprites[5],132,0,24,36,0,XZ2-47,YZ2-89,20);
										break;
										case 1:
											drawScaledImage(s,this.sprites[0],0,108,28,56,0,XZ2-12,YZ2-84,20);
											drawScaledImage(s,this.sprites[5],128,48,36,24,0,XZ2+8,YZ2-71,20);
										break;
										case 2:
											drawScaledImage(s,this.sprites[0],28,108,28,56,0,XZ2-6,YZ2-84,20);
											drawScaledImage(s,this.sprites[5],100,48,28,32,0,XZ2-3,YZ2-99,20);
										break;
										case 3:
											drawScaledImage(s,this.sprites[0],56,108,28,56,0,XZ2+1,YZ2-84,20);
											drawScaledImage(s,this.sprites[5],128,48,36,24,1,XZ2-16,YZ2-34,20);
										break;
										case 4:
										drawScaledImage(s,this.sprites[0],56,108,28,56,0,XZ2+1,YZ2-84,20);
										drawScaledImage(s,this.sprites[0],120,56,8,12,0,XZ2+35,YZ2-46,20);
										drawScaledImage(s,this.sprites[5],128,48,36,24,1,XZ2-16,YZ2-34,20);
										break;
										case 5:
											drawScaledImage(s,this.sprites[0],56,108,28,56,0,XZ2+1,YZ2-84,20);
											drawScaledImage(s,this.sprites[0],120,68,16,12,0,XZ2+28,YZ2-41,20);
											drawScaledImage(s,this.sprites[0],128,56,16,12,0,XZ2+25,YZ2-45,20);
											drawScaledImage(s,this.sprites[5],128,48,36,24,1,XZ2-16,YZ2-34,20);
										break;
										case 6:
											drawScaledImage(s,this.sprites[0],56,108,28,56,0,XZ2+1,YZ2-84,20);
											drawScaledImage(s,this.sprites[0],136,68,16,12,0,XZ2+28,YZ2-41,20);
											drawScaledImage(s,this.sprites[0],140,80,12,12,0,XZ2+24,YZ2-40,20);
											drawScaledImage(s,this.sprites[0],144,56,12,8,0,XZ2+25,YZ2-38,20);
											drawScaledImage(s,this.sprites[5],128,48,36,24,1,XZ2-16,YZ2-34,20);
										break;
										case 7:
											drawScaledImage(s,this.sprites[0],56,108,28,56,0,XZ2+1,YZ2-84,20);
											drawScaledImage(s,this.sprites[0],152,68,12,12,0,XZ2+32,YZ2-44,20);
											drawScaledImage(s,this.sprites[0],120,80,20,28,0,XZ2+27,YZ2-65,20);
											drawScaledImage(s,this.sprites[5],128,48,36,24,1,XZ2-16,YZ2-34,20);
										break;
										case 8:
											drawScaledImage(s,this.sprites[0],56,108,28,56,0,XZ2+1,YZ2-84,20);
											drawScaledImage(s,this.sprites[0],140,92,20,16,0,XZ2+26,YZ2-62,20);
											drawScaledImage(s,this.sprites[5],128,48,36,24,1,XZ2-16,YZ2-34,20);
										break;
										case 9:
											drawScaledImage(s,this.sprites[0],56,108,28,56,0,XZ2+1,YZ2-84,20);
											drawScaledImage(s,this.sprites[0],84,112,24,16,0,XZ2+25,YZ2-64,20);
											drawScaledImage(s,this.sprites[5],128,48,36,24,1,XZ2-16,YZ2-34,20);
										break;
										default:
											drawScaledImage(s,this.sprites[0],56,108,28,56,0,XZ2+1,YZ2-84,20);
											drawScaledImage(s,this.sprites[5],128,48,36,24,1,XZ2-16,YZ2-34,20);
										break;
									}
								break;
							}
						break;
						// These poses share one drawing, and all of them received the frameOffsets
						// shift above.
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
						case 13:
						case 14:
							drawSprite(s,0);
							if(hasFlag(881) && type==0)
								type=5;
							switch(type)
							{
								case 0:
									drawScaledImage(s,this.sprites[type],88,56,32,56,0,XZ2-22,YZ2-82,20);
									drawScaledImage(s,this.sprites[type+5],100,48,28,32,3,XZ2-18,YZ2-28,20);
								break;
								case 1:
									drawScaledImage(s,this.sprites[type+5],40,84,76,28,0,XZ2-39,YZ2-53,20);
									drawScaledImage(s,this.sprites[type+5],0,52,40,52,0,XZ2+5,YZ2-78,20);
								break;
								case 2:
									drawScaledImage(s,this.sprites[type],84,156,24,12,0,XZ2+36,YZ2-31,20);
									drawScaledImage(s,this.sprites[type],0,104,44,56,0,XZ2-10,YZ2-78,20);
								break;
								case 3:
									drawScaledImage(s,this.sprites[type+5],0,104,44,56,0,XZ2-10,YZ2-78,20);
									drawScaledImage(s,this.sprites[type],84,156,24,12,1,XZ2+36,YZ2-31,20);
								break;
								case 4:
									drawScaledImage(s,this.sprites[type+5],0,52,36,52,0,XZ2-28,YZ2-74,20);
								break;
								case 5:
									drawScaledImage(s,this.sprites[5],100,48,28,32,3,XZ2-18,YZ2-28,20);
									drawScaledImage(s,this.sprites[0],88,56,32,56,0,XZ2-22,YZ2-82,20);
									drawScaledImage(s,this.sprites[12],72,60,26,34,3,XZ2-9,YZ2-61,20);
								break;
							}
						break;
						// Poses 24 to 28 pass type unchanged to their drawers. The flag-881 swap
						// does not apply here, and types are not limited to 0 to 5. Pose values
						// not listed in this switch draw nothing for composed entries.
						case 24:
							drawFrame(s,type,XZ2,YZ2,unitStats3[y][52]);
						break;
						case 25:
							alliedTotal=unitStats3[y][52];
							// Types 8, 9, 12, 13 and 14 go to drawFrame2. All other types go to
							// drawFrame with the same arguments.
							if(type==8 || type==9 || type==12 || type==13 || type==14)
								drawFrame2(s,type,XZ2,YZ2,alliedTotal);
							else
								drawFrame(s,type,XZ2,YZ2,alliedTotal);
						break;
						case 26:
							drawFrame3(s,type,XZ2,YZ2,frame);
						break;
						case 27:
							drawFrame4(s,type,XZ2,YZ2,frame);
						break;
						case 28:
							drawSprites(s,type,XZ2,YZ2,frame);
						break;
					}
				}
			}
		}
		else																												// single-image entries
		{
			// Single-image entries take their seventh argument from column 55. They are placed
			// from the top-left of the box rather than the bottom centre. For example, offset 10
			// and column 41 = 100 at scale 50 gives 110*50/100 = 55.
			drawFrame=unitStats3[y][55];
			XZ2=(short)((offset[0]+unitStats3[y][41])*scale/100);
			YZ2=(short)((offset[1]+unitStats3[y][42])*scale/100);
			// Pose 4 moves 4 pixels right after scaling, so this shift does not grow with scale.
			if(type2==4)
				XZ2+=4;
			switch(type2)
			{
				case 0:
				case 1:
				case 2:
				case 6:
				case 16:
					// Here type indexes effectImages, not sprites, and this branch has no type<100
					// check. So type must be a valid index into effectImages.
					drawScaledImage(s,this.effectImages[type],0*1,0*1,w,h,drawFrame,XZ2,YZ2,20);
				break;
				case 3:
					// image is cut from the top by the current frame count
					if(frame<h/1)
					{
						// The image loses its top cut rows and is moved down by the scaled cut, so
						// its lower part stays in place. With height 40 and frame 10, it draws 30
						// rows starting 10 rows down, shifted 15 at scale 150. Once frame reaches
						// the height, nothing draws.
						short cut=(short)(frame*1);
						if(h-cut>0)
							drawScaledImage(s,this.effectImages[type],0,cut,w,h-cut,0,XZ2+offset[0],offset[1]+YZ2+scale*cut/100,20);
					}
				break;
				case 4:
					drawScaledImage(s,this.effectImages[type],0*1,0*1,w,h,drawFrame,XZ2,YZ2,20);
				break;
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
					// The entry jitters by 2 pixels and switches side every two effect frames.
					// effectFrame 0 and 1 give -2; 2 and 3 give +2.
					drawScaledImage(s,this.effectImages[type],0,0,w,h,drawFrame,XZ2+(effectFrame/2%2==0 ? -2 : 2),YZ2,20);
				break;
			}	
			// Unlike the composed branch, this overlay needs only column 65 to be 1. Column 45 is
			// not checked.
			if(unitStats3[y][65]==1)
			{
				// The overlay centres on the box. For example, offset 10, column 41 = 100 and
				// width 40 give 130.
				XZ2=(short)(offset[0]+unitStats3[y][41]+w/2);
				YZ2=(short)(offset[1]+unitStats3[y][42]+h/2);
				switch((effectFrame/2+y)%4)
				{
					case 0:
						drawScaledImage(s,this.effectImages[11],0,0,20,45,0,XZ2-21,YZ2-32,20);
						drawScaledImage(s,this.effectImages[11],0,0,20,45,3,XZ2+2,YZ2-13,20);
					break;
					case 1:
						drawScaledImage(s,this.effectImages[11],20,0,32,45,0,XZ2-32,YZ2-26,20);
						drawScaledImage(s,this.effectImages[11],20,0,32,45,3,XZ2+0,YZ2-19,20);
					break;
					case 2:
						drawScaledImage(s,this.effectImages[11],52,0,32,42,0,XZ2-32,YZ2-32,20);
						drawScaledImage(s,this.effectImages[11],52,0,32,42,3,XZ2+0,YZ2-11,20);
					break;
					case 3:
						drawScaledImage(s,this.effectImages[11],84,0,29,45,0,XZ2-32,YZ2-32,20);
						drawScaledImage(s,this.effectImages[11],84,0,29,45,3,XZ2+3,YZ2-13,20);
					break;
				}
			}
		}
	}

}
