package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

/**
 * Renders the scrolling tile layer and a 64x64 overview of tileMap and objects.
 */
class BattleScreen extends BasePanel implements Runnable {

	int scale;
	int screenWidth;
	int screenHeight;
	short partyStats[][];
	boolean dirty3;
	int halfWidth;
	int halfHeight;
	int offsetX2;
	int offsetY2;
	int frameCount3;
	int frame;
	byte blendMode = 0;
	/**
	 * Starts at 0xFFF, so the first drawTileLayers call does a full redraw.
	 */
	short dirtyFlags = 0xFFF;
	byte cursorMode = 0;
	byte pendingAction = 0; // Last non-zero cursorMode
	int damageBuffer[] = new int[2];
	int layerOffsetY[] = new int[2];
	boolean slotFlags[] = new boolean[2];
	Sprite2 images[] = new Sprite2[0 + 20];
	Sprite graphics[] = new Sprite[0 + 20];
	byte bufferIndex = 0;           // First layer sprite index: toggles between 0 and 1
	/**
	 * The overview alternates between graphics and images slots 15 and 16.
	 */
	byte penIndex = 15;
	Sprite2 images2[];
	byte configBytes[];
	short atkPower;
	int effectArgs[];
	short tileMap[];
	short currentTile;
	short mapWidth;
	short mapHeight;
	int critCount;
	int cameraTileX;
	int cameraTileY;
	int healAmount;
	int itemCount;
	int goldAmount;
	int expAmount;
	short stats[];
	short cameraX;
	short cameraY;
	short cameraRect[];
	short objects[][];
	short animBase[];
	short animLimit[];
	int alphaLevels[];
	int paletteColors[];

	/**
	 * Opcodes 0 to 5 map to 1, 2, 8, 16, 128 and 64; any other value gives 4096.
	 */
	int decodeBlendMode()
	{
		int opcode = randomInRange(0, 6);
		return opcode != 0 ? (opcode == 1 ? 2 : (opcode == 2 ? 8 : (opcode == 3 ? 16 : (opcode == 4 ? 128 : (opcode == 5 ? 64 : 4096)))))
		: 1;
	}

	// Draws the visible map tiles into the back buffer; when only part of the view scrolled,
	// the old buffer is shifted and just the uncovered edges are redrawn.
	void drawTileLayers()
	{
		int mapOffsetX = 0;
		// A negative cameraX wraps to the far side of the map when stats[0] is 0, and mapOffsetX
		// then shifts the tile lookups. Otherwise it clamps to 0. cameraTileX ends up 0 either
		// way.
		if(cameraX < 0)
		{
			if(stats[0] == 0)
			{
				mapOffsetX = halfWidth + cameraX / 16;
				cameraX = (short)(mapWidth * 16 + cameraX);
			}
			else
			{
				cameraX = 0;
			}
			this.cameraTileX = 0;
		}
		else
		{
			this.cameraTileX = cameraX / 16;
			mapOffsetX = 0;
		}
		int mapOffsetY = 0;
		if(cameraY < 0)
		{
			if(stats[0] == 0)
			{
				mapOffsetY = halfHeight + cameraY / 16;
				cameraY = (short)(mapHeight * 16 + cameraY);
			}
			else
			{
				cameraY = 0;
				mapOffsetY = 0;
			}
			this.cameraTileY = 0;
		}
		else
		{
			this.cameraTileY = cameraY / 16;
			mapOffsetY = 0;
		}
		// All 12 low bits set means a full redraw, which clears both buffers and draws every
		// visible tile. Otherwise bits in 0xF00 pick edge strips: 0x200 top rows, 0x800 bottom
		// rows, 0x100 left columns, 0x400 right columns.
		if((dirtyFlags & 0xFFF) == 0xFFF)
		{
			drawSprite(graphics[bufferIndex], 0);
			drawScaledFill(graphics[bufferIndex], 0, 0, screenWidth, screenHeight);
			drawSprite(graphics[bufferIndex ^ 0x1], 0);
			drawScaledFill(graphics[bufferIndex ^ 0x1], 0, 0, screenWidth, screenHeight);
			for(int j = this.cameraTileY; j < this.cameraTileY + halfHeight / 16 + 1; j++)
			{
				if(stats[1] != 0 && (j + mapOffsetY < 0 || j + mapOffsetY >= mapHeight))
				{
					drawSprite(graphics[bufferIndex], 0);
					// fill works at twice the drawImageRegion scale, so a tile cell is 32 by 32
					// and a blank row spans screenWidth / 16 + 1 tiles.
					graphics[bufferIndex].fillRect((offsetX2 + this.cameraTileX * 16 - cameraX) * 2, (offsetY2 + j * 16 - cameraY) * 2, (screenWidth / 16 + 1) * 16 * 2, 32);
				}
				else
				{
					for(int i = this.cameraTileX; i < this.cameraTileX + halfWidth / 16 + 2; i++)
					{
						if(stats[1] != 0 && (i + mapOffsetX < 0 || i + mapOffsetX >= mapWidth))
						{
							drawSprite(graphics[bufferIndex], 0);
							graphics[bufferIndex].fillRect((offsetX2 + i * 16 - cameraX) * 2, (offsetY2 + j * 16 - cameraY) * 2, 32, 32);
						}
						else
						{
							currentTile = tileMap[(j + mapOffsetY) % mapHeight * mapWidth + (i + mapOffsetX) % mapWidth];
							// The mask before the shift stops sign extension, so the top 4 bits
							// give a paletteColors index from 0 to 15.
							critCount = (currentTile & 0xFFFF) >> 12;
							// Tile indices at or above animBase[stats[0]] are rebased and, when
							// animLimit exceeds animBase, wrapped into that range. With an empty
							// range the rebased index is used as is.
							if((currentTile & 0xFFF) >= animBase[stats[0]])
							{
								currentTile = (short)((currentTile & 0xFFF) - animBase[stats[0]]);
								if(animLimit[stats[0]] - animBase[stats[0]] > 0)
									currentTile = (short)((currentTile & 0xFFF) % (animLimit[stats[0]] - animBase[stats[0]]));
							}
							// images2[0] holds 16 tiles per row, so tile 37 is read from (80, 32).
							drawSubImage(graphics[bufferIndex], images2[0], (currentTile & 0xFFF) % 16 * 16, (currentTile & 0xFFF) / 16 * 16, 16, 16, paletteColors[critCount], offsetX2 + i * 16 - cameraX, offsetY2 + j * 16 - cameraY, 20);
						}
					}
				}
			}
		}
		else if((dirtyFlags & 0xF00) != 0)
		{
			// Copies the previous layer into the other buffer offset by cameraRect, so tiles still
			// in view are reused instead of redrawn.
			graphics[bufferIndex ^ 0x1].drawRegion(images[bufferIndex], offsetX2 * 2, offsetY2 * 2, (screenWidth + 16) * scale / 100 - (offsetX2 * 2) * 2, (screenHeight + 16) * scale / 100 - (offsetY2 * 2) * 2, alphaLevels[0], (offsetX2 + cameraRect[0]) * 2, (offsetY2 + cameraRect[1]) * 2, 20);
			// The shifted copy went into the other buffer, so bufferIndex flips here and the edge
			// redraws below paint onto that copy.
			bufferIndex ^= 0x1;
			if((dirtyFlags & 0x200) != 0)
			{
				for(int j = this.cameraTileY; j < this.cameraTileY + cameraRect[1] / 16 + 2; j++)
				{
					if(stats[1] != 0 && (j < 0 || j >= mapHeight))
					{
						drawSprite(graphics[bufferIndex], 0);
						graphics[bufferIndex].fillRect((offsetX2 + this.cameraTileX * 16 - cameraX) * 2, (offsetY2 + j * 16 - cameraY) * 2, (screenWidth / 16 + 1) * 16 * 2, 32);
					}
					else
					{
						for(int i = this.cameraTileX; i < this.cameraTileX + halfWidth / 16 + 2; i++)
						{
							if(stats[1] != 0 && (i < 0 || i >= mapWidth))
							{
								drawSprite(graphics[bufferIndex], 0);
								graphics[bufferIndex].fillRect((offsetX2 + i * 16 - cameraX) * 2, (offsetY2 + j * 16 - cameraY) * 2, 32, 32);
							}
							else
							{
								currentTile = tileMap[j % mapHeight * mapWidth + i % mapWidth];
								critCount = (currentTile & 0xFFFF) >> 12;
								if((currentTile & 0xFFF) >= animBase[stats[0]])
								{
									currentTile = (short)((currentTile & 0xFFF) - animBase[stats[0]]);
									if(animLimit[stats[0]] - animBase[stats[0]] > 0)
										currentTile = (short)((currentTile & 0xFFF) % (animLimit[stats[0]] - animBase[stats[0]]));
								}
								drawSubImage(graphics[bufferIndex], images2[0], (currentTile & 0xFFF) % 16 * 16, (currentTile & 0xFFF) / 16 * 16, 16, 16, paletteColors[critCount], offsetX2 + i * 16 - cameraX, offsetY2 + j * 16 - cameraY, 20);
							}
						}
					}
				}

			}
			if((dirtyFlags & 0x800) != 0)
			{
				// a - -b is a + b, so this loop starts cameraRect[1] / 16 rows before the bottom.
				// For example, halfHeight 240 and cameraRect[1] -32 give rows cameraTileY + 13 up
				// to cameraTileY + 15.
				for(int j = this.cameraTileY + halfHeight / 16 - -cameraRect[1] / 16; j < this.cameraTileY + halfHeight / 16 + 1; j++)
				{
					if(stats[1] != 0 && (j < 0 || j >= mapHeight))
					{
						drawSprite(graphics[bufferIndex], 0);
						graphics[bufferIndex].fillRect((offsetX2 + this.cameraTileX * 16 - cameraX) * 2, (offsetY2 + j * 16 - cameraY) * 2, (screenWidth / 16 + 1) * 16 * 2, 32);
					}
					else
					{
						for(int i = this.cameraTileX; i < this.cameraTileX + halfWidth / 16 + 2; i++)
						{
							if(stats[1] != 0 && (i < 0 || i >= mapWidth))
							{
								drawSprite(graphics[bufferIndex], 0);
								graphics[bufferIndex].fillRect((offsetX2 + i * 16 - cameraX) * 2, (offsetY2 + j * 16 - cameraY) * 2, 32, 32);
							}
							else
							{
								currentTile = tileMap[j % mapHeight * mapWidth + i % mapWidth];
								critCount = (currentTile & 0xFFFF) >> 12;
								if((currentTile & 0xFFF) >= animBase[stats[0]])
								{
									currentTile = (short)((currentTile & 0xFFF) - animBase[stats[0]]);
									if(animLimit[stats[0]] - animBase[stats[0]] > 0)
										currentTile = (short)((currentTile & 0xFFF) % (animLimit[stats[0]] - animBase[stats[0]]));
								}
								drawSubImage(graphics[bufferIndex], images2[0], (currentTile & 0xFFF) % 16 * 16, (currentTile & 0xFFF) / 16 * 16, 16, 16, paletteColors[critCount], offsetX2 + i * 16 - cameraX, offsetY2 + j * 16 - cameraY, 20);
							}
						}
					}
				}
			}
			if((dirtyFlags & 0x100) != 0)
			{
				for(int j = this.cameraTileY; j < this.cameraTileY + halfHeight / 16 + 1; j++)
				{
					if(stats[1] != 0 && (j < 0 || j >= mapHeight))
					{
						drawSprite(graphics[bufferIndex], 0);
						graphics[bufferIndex].fillRect((offsetX2 + this.cameraTileX * 16 - cameraX) * 2, (offsetY2 + j * 16 - cameraY) * 2, (screenWidth / 16 + 2) * 16 * 2, 32);
					}
					else
					{
						for(int i = this.cameraTileX; i < this.cameraTileX + cameraRect[0] / 16 + 2; i++)
						{
							if(stats[1] != 0 && (i < 0 || i >= mapWidth))
							{
								drawSprite(graphics[bufferIndex], 0);
								graphics[bufferIndex].fillRect((offsetX2 + i * 16 - cameraX) * 2, (offsetY2 + j * 16 - cameraY) * 2, 32, 32);
							}
							else
							{
								currentTile = tileMap[j % mapHeight * mapWidth + i % mapWidth];
								critCount = (currentTile & 0xFFFF) >> 12;
								if((currentTile & 0xFFF) >= animBase[stats[0]])
								{
									currentTile = (short)((currentTile & 0xFFF) - animBase[stats[0]]);
									if(animLimit[stats[0]] - animBase[stats[0]] > 0)
										currentTile = (short)((currentTile & 0xFFF) % (animLimit[stats[0]] - animBase[stats[0]]));
								}
								drawSubImage(graphics[bufferIndex], images2[0], (currentTile & 0xFFF) % 16 * 16, (currentTile & 0xFFF) / 16 * 16, 16, 16, paletteColors[critCount], offsetX2 + i * 16 - cameraX, offsetY2 + j * 16 - cameraY, 20);
							}
						}
					}
				}
			}
			if((dirtyFlags & 0x400) != 0)
			{
				for(int j = this.cameraTileY; j < this.cameraTileY + halfHeight / 16 + 1; j++)
				{
					if(stats[1] != 0 && (j < 0 || j >= mapHeight))
					{
						drawSprite(graphics[bufferIndex], 0);
						graphics[bufferIndex].fillRect((offsetX2 + this.cameraTileX * 16 - cameraX) * 2, (offsetY2 + j * 16 - cameraY) * 2, (screenWidth / 16 + 2) * 16 * 2, 32);
					}
					else
					{
						// Same double negation as the bottom strip: the start column is moved back
						// by cameraRect[0] / 16 from the right edge.
						for(int i = this.cameraTileX + halfWidth / 16 - -cameraRect[0] / 16; i < this.cameraTileX + halfWidth / 16 + 2; i++)
						{
							if(stats[1] != 0 && (i < 0 || i >= mapWidth))
							{
								drawSprite(graphics[bufferIndex], 0);
								graphics[bufferIndex].fillRect((offsetX2 + i * 16 - cameraX) * 2, (offsetY2 + j * 16 - cameraY) * 2, 32, 32);
							}
							else
							{
								currentTile = tileMap[j % mapHeight * mapWidth + i % mapWidth];
								critCount = (currentTile & 0xFFFF) >> 12;
								if((currentTile & 0xFFF) >= animBase[stats[0]])
								{
									currentTile = (short)((currentTile & 0xFFF) - animBase[stats[0]]);
									if(animLimit[stats[0]] - animBase[stats[0]] > 0)
										currentTile = (short)((currentTile & 0xFFF) % (animLimit[stats[0]] - animBase[stats[0]]));
								}
								drawSubImage(graphics[bufferIndex], images2[0], (currentTile & 0xFFF) % 16 * 16, (currentTile & 0xFFF) / 16 * 16, 16, 16, paletteColors[critCount], offsetX2 + i * 16 - cameraX, offsetY2 + j * 16 - cameraY, 20);
							}
						}
					}
				}
			}
		}
		// When effectArgs[0] is 0, the layer just drawn is blanked to black.
		if(effectArgs[0] == 0)
		{
			drawSprite(graphics[bufferIndex], 0);
			drawScaledFill(graphics[bufferIndex], 0, 0, screenWidth, screenHeight);
		}
	}

	// Updates the 64x64 overview map; cursorMode holds the edges to scroll (0xF redraws it all).
	void drawViewport()
	{
		{
			short animFrame;

			animFrame = (short)(animBase[stats[0]] + (animLimit[stats[0]] - animBase[stats[0]]) * 1);

		}


		// Returns before cursorMode is cleared at the end, so pending scroll bits survive until a
		// later call. The same holds for the negative-mode return below.
		if(configBytes[5] == 3)
			return;
		short targetX;                              // Camera X in pixels before clamping
		short targetY;                              // Camera Y in pixels before clamping
		// The camera target is object 0's position less 232 pixels across and 224 down.
		targetX = (short)(objects[0][2] - 232);
		targetY = (short)(objects[0][3] - 224);
		// With stats[1] set, the target is clamped to stay 480 pixels short of the far edge; a
		// 40-tile map allows 0 to 160. On a map under 30 tiles the second clamp wins and the
		// target goes negative. Without stats[1], negative targets wrap by one map length.
		if(stats[1] != 0)
		{
			if(targetY < 0)
				targetY = 0;
			if(targetY > this.mapHeight * 16 - 480)
				targetY = (short)(this.mapHeight * 16 - 480);
			if(targetX < 0)
				targetX = 0;
			if(targetX > this.mapWidth * 16 - 480)
				targetX = (short)(this.mapWidth * 16 - 480);
		}
		else
		{
			if(targetX < 0)
				targetX += this.mapWidth * 16;
			if(targetY < 0)
				targetY += this.mapHeight * 16;
		}
		this.cameraTileX = targetX / 16;
		this.cameraTileY = targetY / 16;
		// A full layer redraw forces a full overview redraw as well.
		if((dirtyFlags & 0xFFF) == 0xFFF)
			cursorMode = 0xF;
		if(cursorMode <= 0)
			return;
		if(stats[1] <= 0)
		{
			if(this.cameraTileX < 0)
				this.cameraTileX = this.cameraTileX + this.mapWidth;
			if(this.cameraTileY < 0)
				this.cameraTileY = this.cameraTileY + this.mapHeight;
			if(cursorMode == 0xF)
			{
				int startTileX = this.cameraTileX;
				// The overview shows 30 by 30 tiles at 2 pixels each inside a 2-pixel border: 2 +
				// 30 * 2 + 2 = 64.
				int endTileX = this.cameraTileX + 30;
				int startTileY = this.cameraTileY;
				int endTileY = this.cameraTileY + 30;
				drawSprite(graphics[penIndex], 4230758);
				drawScaledFill(graphics[penIndex], 0, 0, 64, 64);
				drawTiles(startTileX, startTileY, endTileX, endTileY);
			}
			else
			{
				// Each set bit copies the overview with a 2-pixel (one tile) offset. All copies
				// run before the edge redraws below, so freshly drawn tiles are never shifted.
				if((cursorMode & 0x2) != 0)
				{
					drawScaledImage3(graphics[(penIndex + 1 - 15 & 0x1) + 15], images[penIndex], 0, 0, 64, 64, 0, 0, 2, 20);
					// (penIndex + 1 - 15 & 0x1) + 15 parses as ((penIndex - 14) & 1) + 15, which
					// maps 15 to 16 and 16 to 15. Adding that target minus penIndex simply assigns
					// it, so each step copies the overview into the other buffer and then draws
					// there.
					penIndex += (penIndex + 1 - 15 & 0x1) + 15 - penIndex;
				}
				if((cursorMode & 0x8) != 0)
				{
					drawScaledImage3(graphics[(penIndex + 1 - 15 & 0x1) + 15], images[penIndex], 0, 0, 64, 64, 0, 0, -2, 20);
					penIndex += (penIndex + 1 - 15 & 0x1) + 15 - penIndex;
				}
				if((cursorMode & 0x1) != 0)
				{
					drawScaledImage3(graphics[(penIndex + 1 - 15 & 0x1) + 15], images[penIndex], 0, 0, 64, 64, 0, 2, 0, 20);
					penIndex += (penIndex + 1 - 15 & 0x1) + 15 - penIndex;
				}
				if((cursorMode & 0x4) != 0)
				{
					drawScaledImage3(graphics[(penIndex + 1 - 15 & 0x1) + 15], images[penIndex], 0, 0, 64, 64, 0, -2, 0, 20);
					penIndex += (penIndex + 1 - 15 & 0x1) + 15 - penIndex;
				}
				if((cursorMode & 0x2) != 0)
					drawTiles(this.cameraTileX, this.cameraTileY, this.cameraTileX + 30, this.cameraTileY + 1);
				if((cursorMode & 0x8) != 0)
					drawTiles(this.cameraTileX, this.cameraTileY + 30 - 1, this.cameraTileX + 30, this.cameraTileY + 30);
				if((cursorMode & 0x1) != 0)
					drawTiles(this.cameraTileX, this.cameraTileY, this.cameraTileX + 1, this.cameraTileY + 30);
				if((cursorMode & 0x4) != 0)
					drawTiles(this.cameraTileX + 30 - 1, this.cameraTileY, this.cameraTileX + 30, this.cameraTileY + 30);
			}
			// Slots 1 to 499 are scanned, and a negative objects[ox][1] marks an unused slot.
			// Slots below 19 are white, 19 to 39 yellow, 40 to 69 not shown, and 70 and up orange.
			for(int ox = 1; ox < 500; ox++)
			{
				if(objects[ox][1] >= 0)
				{
					if(ox < 19)
						drawSprite(graphics[penIndex], 16777215);
					else if(ox < 40)
						drawSprite(graphics[penIndex], 16776960);
					else if(ox < 70)
						continue;
					else
						drawSprite(graphics[penIndex], 16744448);
					int objTileX = objects[ox][2] / 16;
					int objTileY = objects[ox][3] / 16;
					int relX;
					// Objects left of or above the camera wrap by one map length, matching the
					// wrapped tile view.
					if(objTileX < this.cameraTileX)
						relX = objTileX + (this.mapWidth - this.cameraTileX);
					else
						relX = objTileX - this.cameraTileX;
					int relY;
					if(objTileY < this.cameraTileY)
						relY = objTileY + (this.mapHeight - this.cameraTileY);
					else
						relY = objTileY - this.cameraTileY;
					// Markers whose top-left falls outside the 64-pixel image are dropped. Each
					// marker is the object's frame size divided by 8.
					if(relX * 2 + 2 >= 0 && relX * 2 + 2 <= 64 && relY * 2 + 2 >= 0 && relY * 2 + 2 <= 64)
						drawScaledFill(graphics[penIndex], relX * 2 + 2, relY * 2 + 2, partyStats[objects[ox][0]][2] / 8, partyStats[objects[ox][0]][3] / 8);
				}
			}

			// The border is painted last so edge markers never cover it.
			drawSprite(graphics[penIndex], 0);
			drawScaledFill(graphics[penIndex], 0, 0, 64, 2);
			drawScaledFill(graphics[penIndex], 0, 0, 2, 64);
			drawScaledFill(graphics[penIndex], 0, 62, 64, 2);
			drawScaledFill(graphics[penIndex], 62, 0, 2, 64);
		}
		else
		{
			int layerMod;
			int layerMod2;
			short cropX;
			short cropY;
			if(this.mapWidth < 30)
			{
				// A map under 30 tiles wide is centred using half the spare width at 2 pixels per
				// tile, plus the 2-pixel border; mapWidth 20 gives 12.
				layerMod = 30 - this.mapWidth + 2;
				cropX = this.mapWidth;
				this.cameraTileX = 0;
			}
			else
			{
				if(this.cameraTileX < 0)
					this.cameraTileX = 0;
				if(this.cameraTileX > this.mapWidth - 30)
					this.cameraTileX = this.mapWidth - 30;
				layerMod = 2;
				cropX = 30;
			}
			if(this.mapHeight < 30)
			{
				layerMod2 = 30 - this.mapHeight + 2;
				cropY = this.mapHeight;
				this.cameraTileY = 0;
			}
			else
			{
				if(this.cameraTileY < 0)
					this.cameraTileY = 0;
				if(this.cameraTileY > this.mapHeight - 30)
					this.cameraTileY = this.mapHeight - 30;
				layerMod2 = 2;
				cropY = 30;
			}
			if(cursorMode == 0xF)
			{
				int startTileX = this.cameraTileX;
				int endTileX = this.cameraTileX + cropX;
				int startTileY = this.cameraTileY;
				int endTileY = this.cameraTileY + cropY;
				// healAmount, itemCount, goldAmount and expAmount keep the last drawn tile bounds
				// (left, right, top, bottom) for the scroll checks below.
				healAmount = this.cameraTileX;
				itemCount = this.cameraTileX + cropX;
				goldAmount = this.cameraTileY;
				expAmount = this.cameraTileY + cropY;
				drawSprite(graphics[penIndex], 1853488);
				drawScaledFill(graphics[penIndex], 0, 0, 64, 64);
				drawTiles(startTileX, startTileY, endTileX, endTileY);
			}
			else
			{
				if((cursorMode & 0x2) != 0)
				{
					int startTileX = this.cameraTileX;
					int endTileX = this.cameraTileX + cropX;
					int startTileY = this.cameraTileY;
					int endTileY = this.cameraTileY + 2;
					// The shift is skipped when the last top bound is 0 or less, or when the
					// current top is at its highest clamp value. The edge redraw below still runs
					// in either case.
					if(goldAmount <= 0 || startTileY >= this.mapHeight - 30 || goldAmount == 0)
						;
					else
					{
						drawScaledImage3(graphics[(penIndex + 1 - 15 & 0x1) + 15], images[penIndex], 0, 0, 64, 64, 0, 0, 2, 20);
						penIndex += (penIndex + 1 - 15 & 0x1) + 15 - penIndex;
					}
				}
				if((cursorMode & 0x8) != 0)
				{
					int startTileX = this.cameraTileX;
					int endTileX = this.cameraTileX + cropX;
					int startTileY = this.cameraTileY + cropY - 2;
					int endTileY = this.cameraTileY + cropY;
					if(expAmount >= this.mapHeight || this.cameraTileY <= 0 || expAmount == this.mapHeight)
						;
					else
					{
						drawScaledImage3(graphics[(penIndex + 1 - 15 & 0x1) + 15], images[penIndex], 0, 0, 64, 64, 0, 0, -2, 20);
						penIndex += (penIndex + 1 - 15 & 0x1) + 15 - penIndex;
					}
				}
				if((cursorMode & 0x1) != 0)
				{
					int startTileX = this.cameraTileX;
					int endTileX = this.cameraTileX + 2;
					int startTileY = this.cameraTileY;
					int endTileY = this.cameraTileY + cropY;
					if(healAmount <= 0 || startTileX >= this.mapWidth - 30 || healAmount == 0)
						;
					else
					{
						drawScaledImage3(graphics[(penIndex + 1 - 15 & 0x1) + 15], images[penIndex], 0, 0, 64, 64, 0, 2, 0, 20);
						penIndex += (penIndex + 1 - 15 & 0x1) + 15 - penIndex;
						drawSprite(graphics[penIndex], 1853488);
						drawScaledFill(graphics[penIndex], layerMod, 0, 2, 64);
					}
				}
				if((cursorMode & 0x4) != 0)
				{
					int startTileX = this.cameraTileX + cropX - 2;
					int endTileX = this.cameraTileX + cropX;
					int startTileY = this.cameraTileY;
					int endTileY = this.cameraTileY + cropY;
					if((this.cameraTileX + 30 > this.mapWidth) || this.cameraTileX + 30 <= 30 || itemCount == this.mapWidth)
						;
					else
					{
						drawScaledImage3(graphics[(penIndex + 1 - 15 & 0x1) + 15], images[penIndex], 0, 0, 64, 64, 0, -2, 0, 20);
						penIndex += (penIndex + 1 - 15 & 0x1) + 15 - penIndex;
						drawSprite(graphics[penIndex], 1853488);
						drawScaledFill(graphics[penIndex], 64 - layerMod - 2, 0, 2, 64);
					}
				}
				// Bounds are saved only after the checks above, which compare against the previous
				// ones.
				healAmount = this.cameraTileX;
				itemCount = this.cameraTileX + cropX;
				goldAmount = this.cameraTileY;
				expAmount = this.cameraTileY + cropY;
				if(cursorMode != 0)
					pendingAction = cursorMode;
				if((cursorMode & 0x2) != 0)
					drawTiles(this.cameraTileX, this.cameraTileY, this.cameraTileX + cropX, this.cameraTileY + 2);
				if((cursorMode & 0x8) != 0)
					drawTiles(this.cameraTileX, this.cameraTileY + cropY - 2, this.cameraTileX + cropX, this.cameraTileY + cropY);
				if((cursorMode & 0x1) != 0)
					drawTiles(this.cameraTileX, this.cameraTileY, this.cameraTileX + 2, this.cameraTileY + cropY);
				if((cursorMode & 0x4) != 0)
					drawTiles(this.cameraTileX + cropX - 2, this.cameraTileY, this.cameraTileX + cropX, this.cameraTileY + cropY);
			}
			// Runs from 499 down to 2, so lower slots are painted last and sit on top. Slots 0 and
			// 1 are never drawn here.
			for(int ox = 499; ox > 1; ox--)
			{
				if(objects[ox][1] < 0)
					continue;
				int objTileX = objects[ox][2] / 16;
				int objTileY = objects[ox][3] / 16;
				// Only rows wrap in this mode; columns are clamped, so relX is left unwrapped.
				int relX = objTileX - this.cameraTileX;
				int relY;
				if(objTileY < this.cameraTileY)
					relY = this.mapHeight - this.cameraTileY + objTileY;
				else
					relY = objTileY - this.cameraTileY;
				if(objects[ox][1] == 106)
				{
					if(objects[ox][22] >= 115)
					{
						if(objects[ox][22] == 171)
							continue;
						drawSprite(graphics[penIndex], 16777215);
						drawScaledFill(graphics[penIndex], layerMod + relX * 2, layerMod2 + relY * 2, partyStats[objects[ox][0]][2] / 8, partyStats[objects[ox][0]][3] / 8);
					}
					else
						continue;
				}
				else if(objects[ox][1] == 109)
				{
					if(objects[ox][22] == 66)
					{
						drawSprite(graphics[penIndex], 16711935);
						drawScaledFill(graphics[penIndex], layerMod + relX * 2, layerMod2 + relY * 2, partyStats[objects[ox][0]][2] / 8, partyStats[objects[ox][0]][3] / 8);
					}
				}
				else if(objects[ox][1] == 46)
				{
					drawSprite(graphics[penIndex], 16711935);
					drawScaledFill(graphics[penIndex], layerMod + relX * 2, layerMod2 + relY * 2, partyStats[objects[ox][0]][2] / 8, partyStats[objects[ox][0]][3] / 8);
				}
				else if(objects[ox][1] == 58 || objects[ox][1] == 52 || objects[ox][1] == 107 || objects[ox][1] == 108)
				{
					drawSprite(graphics[penIndex], 16777215);
					drawScaledFill(graphics[penIndex], layerMod + relX * 2, layerMod2 + relY * 2, partyStats[objects[ox][0]][2] / 8, partyStats[objects[ox][0]][3] / 8);
				}
				else if(objects[ox][1] == 57)
				{
					drawSprite(graphics[penIndex], 65535);
					drawScaledFill(graphics[penIndex], layerMod + relX * 2, layerMod2 + relY * 2, partyStats[objects[ox][0]][2] / 8, partyStats[objects[ox][0]][3] / 8);
				}
				else if((objects[ox][1] == 55 && objects[ox][4] != 0) || objects[ox][1] == 56)
				{
					drawSprite(graphics[penIndex], 16711935);
					drawScaledFill(graphics[penIndex], layerMod + relX * 2, layerMod2 + relY * 2, partyStats[objects[ox][0]][2] / 8, partyStats[objects[ox][0]][3] / 8);
				}
				else if((objects[ox][1] >= 46 && objects[ox][1] <= 49) || objects[ox][1] == 53 || objects[ox][1] == 71)
				{
					drawSprite(graphics[penIndex], 16711935);
					drawScaledFill(graphics[penIndex], layerMod + relX * 2, layerMod2 + relY * 2, partyStats[objects[ox][0]][2] / 8, partyStats[objects[ox][0]][3] / 8);
				}
				// This check is outside the chain above, and type 44 is marked only while atkPower
				// is positive.
				if(atkPower > 0 && objects[ox][1] == 44)
				{
					drawSprite(graphics[penIndex], 16776960);
					drawScaledFill(graphics[penIndex], layerMod + relX * 2, layerMod2 + relY * 2, partyStats[objects[ox][0]][2] / 8, partyStats[objects[ox][0]][3] / 8);
				}
			}

			drawSprite(graphics[penIndex], 0);
			drawScaledFill(graphics[penIndex], 0, 0, 64, 2);
			drawScaledFill(graphics[penIndex], 0, 0, 2, 64);
			drawScaledFill(graphics[penIndex], 0, 62, 64, 2);
			drawScaledFill(graphics[penIndex], 62, 0, 2, 64);
		}
		// Consumes the scroll bits.
		cursorMode = 0;
	}
}
