package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;

class BattleScreen extends BasePanel implements Runnable {

    int offsetX;
    int frameCount3;
    int frame;
    int retryCount;

    byte[] configBytes;
    short mapWidth;
    short mapHeight;

    int cameraTileX;
    int cameraTileY;

    short[] stats;
    short[][] objects;
    int[][] actionTable2;

    short[] animBase;
    short[] animLimit;

    Thread thread;

    // Updates the camera tile position from the player object and draws the
    // player marker (a 4x4 dark red square with a 2x2 red centre) on the minimap.
    // Nothing is drawn when configBytes[5] is 3.
    void drawMinimap(Sprite minimapSprite) {
        short tileValue = (short) (animBase[stats[0]] + (animLimit[stats[0]] - animBase[stats[0]]) * 1);

        short mapScrollX, mapScrollY;
        int targetX, targetY;
        final int map_tile_size = 16;
        final int objectIndex_unit = 0;

        if (this.configBytes[5] == 3) {
            return;
        }

        // Shifting by 232 and 224 puts the player roughly in the middle of a 30-tile (480 px)
        // view. For example, x = 400 gives 168, so the camera starts at tile 10.
        short playerScreenX = (short)(this.objects[objectIndex_unit][2] - 232);
        short playerScreenY = (short)(this.objects[objectIndex_unit][3] - 224);

        if (this.stats[1] != 0) {
            if (playerScreenY < 0) playerScreenY = 0;
            // The clamp keeps the 30-tile view inside the map. With mapHeight 40 the limit is 160
            // px (tile 10). Maps under 30 tiles give a negative limit, which the branch at 113
            // then replaces with 0.
            if (playerScreenY > this.mapHeight * map_tile_size - 30 * map_tile_size) {
                playerScreenY = (short)(this.mapHeight * map_tile_size - 30 * map_tile_size);
            }
            if (playerScreenX < 0) playerScreenX = 0;
            if (playerScreenX > this.mapWidth * map_tile_size - 30 * map_tile_size) {
                playerScreenX = (short)(this.mapWidth * map_tile_size - 30 * map_tile_size);
            }
        } else {
            // Wrapping map: negative offsets wrap around to the other side
            if (playerScreenX < 0) playerScreenX += this.mapWidth * map_tile_size;
            if (playerScreenY < 0) playerScreenY += this.mapHeight * map_tile_size;
        }

        this.cameraTileX = playerScreenX / map_tile_size;
        this.cameraTileY = playerScreenY / map_tile_size;

        if (this.stats[1] <= 0) {
            if (this.cameraTileX < 0) this.cameraTileX = this.mapWidth + this.cameraTileX;
            if (this.cameraTileY < 0) this.cameraTileY = this.mapHeight + this.cameraTileY;

            // Player position for minimap
            targetX = 2;
            targetY = 2;

            // Calculate tile under player: round to nearest
            int tileX = this.objects[objectIndex_unit][2] / map_tile_size;
            // This rounds to the nearest tile. For example, x = 200 has remainder 8, so it rounds
            // up to tile 13. Y is shifted down half a tile first.
            int tileRound = tileX + ((this.objects[objectIndex_unit][2] % map_tile_size) < 8 ? 0 : 1);
            int tileY = (this.objects[objectIndex_unit][3] + 8) / map_tile_size
                    + (((this.objects[objectIndex_unit][3] + 8) % map_tile_size) < 8 ? 0 : 1);

            // A tile left of the camera wraps to the far side. With width 64, camera 60 and tile
            // 2, the offset is 6.
            if (tileRound < this.cameraTileX) tileRound += this.mapWidth - this.cameraTileX;
            else tileRound -= this.cameraTileX;

            if (tileY < this.cameraTileY) tileY += this.mapHeight - this.cameraTileY;
            else tileY -= this.cameraTileY;

            // Each tile is 2 minimap pixels, and the marker must lie inside the 64-pixel minimap.
            if (tileRound * 2 + targetX >= 0
                    && tileRound * 2 + targetX + 2 < 64
                    && tileY * 2 + targetY >= 0
                    && tileY * 2 + targetY + 2 < 64) {

                // The colour is set before each fill. The 4x4 dark square is drawn first so the
                // 2x2 red centre lands on top of it.
                this.drawSprite(minimapSprite, 0x800000);
                this.drawScaledFill(minimapSprite, targetX + tileRound * 2 - 1,
                        targetY + tileY * 2 - 1, 4, 4);

                final int forground_colour = 0xFF0000;

                this.drawSprite(minimapSprite, forground_colour);
                this.drawScaledFill(minimapSprite, targetX + tileRound * 2, targetY + tileY * 2, 2, 2);
            }

        } else {
            // Maps narrower than 30 tiles are centred on the minimap
            if (this.mapWidth < 30) {
                // An offset of 30 - w pixels centres the 2w-pixel map in the 60-pixel area. For
                // example, width 20 gives 10, plus the 2-pixel margin.
                targetX = 30 - this.mapWidth + 2;
                mapScrollX = this.mapWidth;
                this.cameraTileX = 0;
            } else {
                if (this.cameraTileX < 0) this.cameraTileX = 0;
                if (this.cameraTileX > this.mapWidth - 30) this.cameraTileX = this.mapWidth - 30;
                targetX = 2;
            }

            if (this.mapHeight < 30) {
                targetY = 30 - this.mapHeight + 2;
                mapScrollY = this.mapHeight;
                this.cameraTileY = 0;
            } else {
                if (this.cameraTileY < 0) this.cameraTileY = 0;
                if (this.cameraTileY > this.mapHeight - 30) this.cameraTileY = this.mapHeight - 30;
                targetY = 2;
            }

            // Player position for minimap
            int tileX = this.objects[objectIndex_unit][2] / map_tile_size;
            int tileRound = tileX + ((this.objects[objectIndex_unit][2] % map_tile_size) < 8 ? 0 : 1);
            int tileY = (this.objects[objectIndex_unit][3] + 8) / map_tile_size
                    + (((this.objects[objectIndex_unit][3] + 8) % map_tile_size) < 8 ? 0 : 1);

            if (tileRound < this.cameraTileX) tileRound += this.mapWidth - this.cameraTileX;
            else tileRound -= this.cameraTileX;

            if (tileY < this.cameraTileY) tileY += this.mapHeight - this.cameraTileY;
            else tileY -= this.cameraTileY;

            if (tileRound * 2 + 2 >= 0
                    && tileRound * 2 + 2 + 2 < 64
                    && tileY * 2 + 2 >= 0
                    && tileY * 2 + 2 + 2 < 64) {

                this.drawSprite(minimapSprite, 0x800000);
                this.drawScaledFill(minimapSprite, targetX + tileRound * 2 - 1,
                        targetY + tileY * 2 - 1, 4, 4);

                final int forground_colour = 0xFF0000;

                this.drawSprite(minimapSprite, forground_colour);
                this.drawScaledFill(minimapSprite, targetX + tileRound * 2, targetY + tileY * 2, 2, 2);
            }
        }
    }

    /**
     * This returns true only when tileX is 0 and column 1 of the found row is 69. tileY is never
     * read.
     */
    boolean isTileMarked(int tileX, int tileY) {
        if (tileX == 0) {
            int actionId = findIndexByCode(tileX, 0);
            return actionId >= 0 && this.actionTable2[actionId][1] >= 0 && this.actionTable2[actionId][1] == 69;
        }
        return false;
    }
}
