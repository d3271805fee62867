package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;

class BattleScreen extends BasePanel implements Runnable {
    boolean dirty3;
    int frameCount3;
    int frame;
    Sprite[] graphics = new Sprite[20];
    byte penIndex = 15;
    short[][] cursors;
    short[] tileMap;
    short currentTile;
    short mapWidth;
    short mapHeight;
    short defaultTile;
    int cameraTileX;
    int cameraTileY;
    short[] stats;
    byte[][][] actionPlan;
    byte[] actionCodes;
    int[][] unitStats3;
    short[] passableMin;
    short[] animLimit;
    boolean ruinMode;

    /**
     * Collects the unit's action codes of the given kind into actionCodes,
     * counting them in cursors[cursor][2] and setting each one's flag.
     */
    void collectTileIds(int unit, int mode, int cursor) {
        int slot = 0;
        cursors[cursor][2] = 0;
        // Clears the first 100 entries to -1 so stale codes from an earlier call don't follow the
        // new ones; at most 40 are written.
        for (int i = 0; i < 100; i++) {
            actionCodes[i] = -1;
        }
        // Only slot row 5 of the unit's plan is scanned, across 40 slots, and negative codes are
        // skipped.
        for (; slot < 40; slot++) {
            byte code = actionPlan[unit][5][slot];
            if (code >= 0) {
                // This case replaces the mode filter: only codes 84–86 are kept, whatever mode is.
                if (ruinMode && unitStats3[unit][35] == 12) {
                    if (code >= 84 && code <= 86) {
                        actionCodes[cursors[cursor][2]] = actionPlan[unit][5][slot];
                        if (actionCodes[cursors[cursor][2]] >= 0) {
                            // Each collected code also sets flag code + 752, so code 84 sets flag
                            // 836.
                            setFlagBit(actionCodes[cursors[cursor][2]] + 752, true);
                            cursors[cursor][2]++;
                        }
                    }
                } else if (mode == 0) {
                    if (code >= 72 && code <= 73 || code >= 76 && code <= 77 || code >= 82 && code <= 83 || code >= 87 && code <= 88) {
                        actionCodes[cursors[cursor][2]] = actionPlan[unit][5][slot];
                        if (actionCodes[cursors[cursor][2]] >= 0) {
                            setFlagBit(actionCodes[cursors[cursor][2]] + 752, true);
                            cursors[cursor][2]++;
                        }
                    }
                } else if (mode == 1) {
                    if (code >= 66 && code <= 71) {
                        actionCodes[cursors[cursor][2]] = actionPlan[unit][5][slot];
                        if (actionCodes[cursors[cursor][2]] >= 0) {
                            setFlagBit(actionCodes[cursors[cursor][2]] + 752, true);
                            cursors[cursor][2]++;
                        }
                    }
                } else if (mode == 2 && (code >= 74 && code <= 75 || code >= 78 && code <= 79 || code >= 80 && code <= 81 || code >= 89 && code <= 90)) {
                    actionCodes[cursors[cursor][2]] = actionPlan[unit][5][slot];
                    if (actionCodes[cursors[cursor][2]] >= 0) {
                        setFlagBit(actionCodes[cursors[cursor][2]] + 752, true);
                        cursors[cursor][2]++;
                    }
                }
            }
        }
    }

    /** Draws the given tile range as 2x2-pixel colored cells. */
    void drawTiles(int x0, int y0, int x1, int y1) {
        if (stats[1] <= 0) {
            int color = 0;
            for (; y0 < y1; y0++) {
                for (int x = x0; x < x1; x++) {
                    // Coordinates wrap with modulo, so a range past the map edge repeats the map;
                    // only the low 12 bits are the tile id.
                    this.currentTile = (short) (this.tileMap[y0 % this.mapHeight * this.mapWidth + x % this.mapWidth] & 0xfff);
                    if (this.currentTile == 30) {
                        color = 224;
                    } else if (this.currentTile >= 11 && this.currentTile <= 15 || this.currentTile >= 27 && this.currentTile <= 31 || this.currentTile >= 45 && this.currentTile <= 47) {
                        color = 28896;
                    } else if (this.currentTile >= 3 && this.currentTile <= 11 || this.currentTile >= 19 && this.currentTile <= 27 || this.currentTile >= 35 && this.currentTile <= 44) {
                        color = 7356416;
                    } else if (this.currentTile == 112) {
                        color = 4230758;
                    } else if (this.currentTile >= 113 && this.currentTile <= 119) {
                        color = 8355404;
                    } else if (this.currentTile >= 120 && this.currentTile <= 127) {
                        color = 12295781;
                    } else if (this.currentTile <= 2 || this.currentTile >= 16 && this.currentTile <= 18 || this.currentTile >= 32 && this.currentTile <= 34 || this.currentTile == 45) {
                        color = 1654857;
                    }
                    // A tile that matches no branch reuses the previous cell's color, which starts
                    // at 0.
                    drawSprite(this.graphics[this.penIndex], color);
                    // Each tile is a 2x2 cell, offset by 2 pixels from the camera origin.
                    drawScaledFill(this.graphics[this.penIndex], (x - this.cameraTileX) * 2 + 2, (y0 - this.cameraTileY) * 2 + 2, 2, 2);
                }
            }
        } else {
            // Center maps smaller than 30 tiles
            int offsetX = this.mapWidth < 30 ? 30 - this.mapWidth + 2 : 2;
            // A height of 20 gives 30 - 20 + 2 = 12; a height of 30 or more gives 2.
            int offsetY = this.mapHeight < 30 ? 30 - this.mapHeight + 2 : 2;
            for (; y0 < y1; y0++) {
                for (int x = x0; x < x1; x++) {
                    this.currentTile = (short) (this.tileMap[y0 % this.mapHeight * this.mapWidth + x % this.mapWidth] & 0xfff);
                    int color;
                    // stats[0] picks the range, which includes passableMin and excludes animLimit.
                    if (this.currentTile >= this.passableMin[this.stats[0]] && this.currentTile < this.animLimit[this.stats[0]]) {
                        color = this.stats[0] == 1 && this.currentTile == 218 ? 1853488 : 4230758;
                        if (this.stats[0] == 3 && (this.currentTile == 186 || this.currentTile == 136)) {
                            color = 1853488;
                        }
                        // When defaultTile is 4, this overrides both colors set above.
                        if (this.defaultTile == 4 && this.currentTile >= 158 && this.currentTile <= 159) {
                            color = 10395953;
                        }
                    } else {
                        color = this.stats[0] == 1 && this.currentTile == 117 || this.stats[0] == 1 && this.currentTile == 118 ? 4230758 : 1853488;
                    }
                    drawSprite(this.graphics[this.penIndex], color);
                    drawScaledFill(this.graphics[this.penIndex], offsetX + (x - this.cameraTileX) * 2, offsetY + (y0 - this.cameraTileY) * 2, 2, 2);
                }
            }
        }
    }
}
