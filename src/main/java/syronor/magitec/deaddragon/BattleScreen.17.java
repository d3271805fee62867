package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.graphics.BasePanel;
import java.util.Random;

class BattleScreen extends BasePanel implements Runnable {

    /**
     * Counts down once per update while hintState is non-zero. At 0 or below, pursuit either stops
     * or retries after 15 more updates.
     */
    short hintTimer;
    short hintState;
    short hintY; // starting y of the player
    short hintX; // starting x of the player
    /**
     * Goal position in pixels; dividing by 16 gives the tile.
     */
    int goalX;
    int goalY;
    boolean chasing;

    /**
     * Walks the player toward (goalX, goalY).
     *
     * Lower 4 bits of hintState: remaining distance in tiles; upper 4 bits: index of the
     * current entry in pathDirs.
     */
    void updatePursuit() {
        short[] player = objects[0];
        if (chasing && player[27] == 0) {
            // re-evaluate the distance to the goal
            if (hintState != 0) {
                int currentPos = (manhattanDistance(goalX, goalY, player[2], player[3]) / 16);

                int maxPos = hintState & 0x0F;

                // The stored distance is replaced whenever the player got closer. It drops to 0
                // with the waypoint index kept, unless the old distance was already 0 or 1. In
                // that case the whole state is cleared.
                if (currentPos < maxPos - 1) {
                    hintState &= ~0x0F;
                    hintState |= currentPos;
                } else if (currentPos == 0) {
                    hintState = 0;
                } else {
                    // Clamped to 15 so it fits the 4-bit field.
                    if (currentPos >= 0x10) {
                        currentPos = 0x0f;
                    }
                    hintState &= ~0x0F;
                    hintState |= currentPos;
                }

                // hintTimer counts down only while a route is active.
                hintTimer--;
                if (hintTimer <= 0) {
                    onMessage("playerStartX " + hintX + " playerStartY " + hintY);
                    if (goalX == hintX && goalY == hintY) {
                        chasing = false;
                        // The low two bits are 0, so the step switch takes its default branch and
                        // generates no movement.
                        pathDirs[0] = (byte) (player[9] << 2 | 0x50);
                        hintState = 0x10;
                    } else {
                        hintState = 0; // Give up for now, then retry.
                        hintTimer = 15;
                    }
                }
            }

            if (hintState == 0) {
                short gbX = (short) goalX; // destination
                short gbY = (short) goalY;

                // top-left tile of the 40x30 search window
                short ix = (short) ((gbX + player[2]) / 16 >> 1);
                ix -= 20;
                short iy = (short) ((player[3] + gbY + 16) / 16 >> 1);
                iy -= 15;

                onMessage(" ix " + ix + " iy " + iy);
                byte first_X = (byte) (player[2] / 16);
                first_X -= ix;
                byte first_Y = (byte) (player[3] / 16 + 1);
                first_Y -= iy;

                onMessage(" ox " + first_X + " oy " + first_Y);
                byte last_X = (byte) (goalX / 16);
                last_X -= ix;
                byte last_Y = (byte) (goalY / 16);
                last_Y -= iy;
                onMessage(" goalX " + (int) goalX + " goalY " + (int) goalY);
                onMessage(" tx " + last_X + " ty " + last_Y);

                if (last_X < 0) {
                    last_X = 0;
                }
                if (last_X >= 40) {
                    last_X = (byte) 39;
                }
                if (last_Y < 0) {
                    last_Y = 0;
                }
                if (last_Y >= 30) {
                    last_Y = (byte) 29;
                }

                if (first_X < 0) {
                    first_X = 0;
                }
                if (first_X >= 40) {
                    first_X = (byte) 39;
                }
                if (first_Y < 0) {
                    first_Y = 0;
                }
                if (first_Y >= 30) {
                    first_Y = (byte) 29;
                }
                onMessage(" tx, " + last_X + " ty " + last_Y + " ox " + first_X + " oy " + first_Y);
                byte distance = (byte) manhattanDistance(last_X, last_Y, first_X, first_Y);
                // The waypoint index bits are reset here, and the distance is clamped to the 4-bit
                // field.
                hintState = (short) (distance >= 16 ? 15 : distance);

                // Now find the path
                byte r_wpDataFlag[] = distanceMap;

                int iResult = 1200;
                // 1200 = 40 x 30 cells, one byte each, row-major with pos = y * 40 + x.
                // distanceMap must hold at least this many bytes.
                for (int i = 0; i < 1200; i++) {
                    r_wpDataFlag[i] = 0;
                }
                final byte STANDARD_VALUE = 2;
                byte step_count;
                // flood fill outward from the goal
                boolean notFoundFlag = false;
                // When start and goal share a cell, that cell gets 2 and no neighbour gets 1. The
                // trace then finds no descending step, stepCounter stays -1 and hintState ends at
                // 0.
                if (last_X == first_X && last_Y == first_Y) {
                    step_count = 0;
                    notFoundFlag = false;
                    r_wpDataFlag[first_Y * 40 + first_X] = STANDARD_VALUE;
                } else {
                    step_count = 1;
                    notFoundFlag = true;
                    // The goal cell is seeded with 1, so 0 always means unvisited. Each cell ends
                    // up holding its step count to the goal plus one.
                    r_wpDataFlag[last_Y * 40 + last_X] = 1;
                }

                int pos;
                // Each pass grows the marked area by one ring. The loop stops when a pass marks
                // nothing new or the start cell has been reached.
                while (notFoundFlag) {
                    notFoundFlag = false;

                    for (pos = 0; pos < iResult; pos++) {
                        // With stats[1] == 0 the window may extend past the map edges and wraps
                        // around. Otherwise cells off the map are never expanded from, though they
                        // can still be marked as neighbours.
                        if (stats[1] == 0 || (pos % 40 + ix >= 0 && pos % 40 + ix < mapWidth && pos / 40 + iy >= 0 && pos / 40 + iy < mapHeight)) {
                            short posX = (short) (pos % 40 + ix);
                            if (posX < 0) {
                                posX += mapWidth;		// the map wraps around
                            }
                            posX %= mapWidth;
                            short posY = (short) (pos / 40 + iy);
                            if (posY < 0) {
                                posY += mapHeight;
                            }
                            posY %= mapHeight;
                            if (r_wpDataFlag[pos] == step_count) {
                                if (pos % 40 > 0) {
                                    if (r_wpDataFlag[pos - 1] == 0) {
                                        // Direction codes are 0 up, 1 down, 2 left, 3 right.
                                        // Passability is tested leaving the current cell toward
                                        // the neighbour, which is the reverse of the way the
                                        // player later walks. While blocked is set, every
                                        // neighbour counts as open.
                                        if (blocked || canMoveTo(posX * 16, posY * 16, 2)) {
                                            r_wpDataFlag[pos - 1] = (byte) (step_count + 1);
                                            notFoundFlag = true;
                                        }
                                    }
                                }
                                if (pos % 40 < 39) {
                                    if (r_wpDataFlag[pos + 1] == 0) {
                                        if (blocked || canMoveTo(posX * 16, posY * 16, 3)) {
                                            r_wpDataFlag[pos + 1] = (byte) (step_count + 1);
                                            notFoundFlag = true;
                                        }
                                    }
                                }
                                if (pos / 40 > 0) {
                                    if (r_wpDataFlag[pos - 40] == 0) {
                                        if (blocked || canMoveTo(posX * 16, posY * 16, 0)) {
                                            r_wpDataFlag[pos - 40] = (byte) (step_count + 1);
                                            notFoundFlag = true;
                                        }
                                    }
                                }
                                if (pos / 40 < 29) {		// Check whether down can pass
                                    if (r_wpDataFlag[pos + 40] == 0) {
                                        if (blocked || canMoveTo(posX * 16, posY * 16, 1)) {
                                            r_wpDataFlag[pos + 40] = (byte) (step_count + 1);
                                            notFoundFlag = true;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (r_wpDataFlag[first_Y * 40 + first_X] != 0) {
                        notFoundFlag = false;
                    }
                    step_count++;
                }

                byte pathF[] = pathSteps;
                int stepCounter;
                for (stepCounter = 0; stepCounter < 16; stepCounter++) {
                    pathF[stepCounter] = 0;
                }

                onMessage("Root[ " + (first_Y * 40 + first_X) + " ] " + (int) r_wpDataFlag[first_Y * 40 + first_X]);

                if (r_wpDataFlag[first_Y * 40 + first_X] != 0) {
                    // Trace the path back from the player to the goal
                    int nx = first_X, ny = first_Y;
                    int direction_old[] = {-1, -1};

                    // Starting at -1 keeps the player's own cell, where the first segment begins,
                    // out of the waypoint list.
                    stepCounter = -1;
                    int direction;		// direction of the current segment

                    short targetX = (short) last_X;
                    short targetY = (short) last_Y;

                    direction = -1;
                    // At most 8 waypoints are stored, two bytes each, which fills the 16 bytes of
                    // pathSteps. A longer path is cut off at an intermediate corner.
                    while (stepCounter < 8) {
                        // These are computed before the move, so each waypoint is the cell where a
                        // new segment starts. They are tile offsets from the start tile hintX/16,
                        // hintY/16.
                        byte dx = (byte) (nx + ix - hintX / 16);
                        byte dy = (byte) (ny + iy - hintY / 16);

                        // A value of 1 is the goal cell. It is stored as the last waypoint, so a
                        // found path always ends on the goal.
                        if (r_wpDataFlag[nx + ny * 40] == 1) {
                            // each waypoint takes two bytes
                            if (stepCounter >= 0) {
                                pathF[stepCounter << 1] = dx;
                                pathF[(stepCounter << 1) + 1] = dy;
                            }
                            stepCounter++;
                            stepCounter = (byte) stepCounter;
                            break;
                        }

                        // Check whether to go left
                        if (nx > 0 && r_wpDataFlag[nx - 1 + ny * 40] + 1 == r_wpDataFlag[nx + ny * 40]) {
                            nx--;
                            nx = (byte) nx;
                            // Codes 4..11 are staircase moves, allowed only when both orthogonal
                            // steps descend. A run of them keeps the same code, so a diagonal run
                            // costs only one waypoint. While avoidIndex >= 0, such a move may not
                            // land on the goal cell.
                            if (ny > 0
                                    && r_wpDataFlag[nx + (ny - 1) * 40] + 1 == r_wpDataFlag[nx + ny * 40]
                                    && r_wpDataFlag[nx + 1 + (ny - 1) * 40] + 1 == r_wpDataFlag[nx + 1 + ny * 40]
                                    && (avoidIndex < 0 || nx != targetX || ny - 1 != targetY)) {
                                if (direction != 4) {
                                    direction = 4;		// record segment direction
                                    if (stepCounter >= 0) {
                                        pathF[stepCounter << 1] = dx;
                                        pathF[(stepCounter << 1) + 1] = dy;
                                    }
                                    stepCounter++;
                                    stepCounter = (byte) stepCounter;
                                }
                                ny--;
                                ny = (byte) ny;
                                continue;
                            } else if (ny < 29
                                    && r_wpDataFlag[nx + (ny + 1) * 40] + 1 == r_wpDataFlag[nx + ny * 40]
                                    && r_wpDataFlag[nx + 1 + (ny + 1) * 40] + 1 == r_wpDataFlag[nx + 1 + ny * 40]
                                    && (avoidIndex < 0 || nx != targetX || ny + 1 != targetY)) {
                                if (direction != 5) {
                                    direction = 5;	// record segment direction
                                    if (stepCounter >= 0) {
                                        pathF[stepCounter << 1] = dx;
                                        pathF[(stepCounter << 1) + 1] = dy;
                                    }
                                    stepCounter++;
                                    stepCounter = (byte) stepCounter;
                                }
                                ny++;
                                ny = (byte) ny;
                                continue;
                            } else {
                                // straight to the left
                                if (direction != 2) {
                                    direction = 2;		// record segment direction
                                    if (stepCounter >= 0) {
                                        pathF[stepCounter << 1] = dx;
                                        pathF[(stepCounter << 1) + 1] = dy;
                                    }
                                    stepCounter++;
                                    stepCounter = (byte) stepCounter;
                                }
                                continue;
                            }
                        }

                        // Check whether to go right
                        if (nx < 39
                                && r_wpDataFlag[nx + 1 + ny * 40] + 1 == r_wpDataFlag[nx + ny * 40]) {
                            nx++;
                            nx = (byte) nx;
                            if (ny > 0
                                    && r_wpDataFlag[nx + (ny - 1) * 40] + 1 == r_wpDataFlag[nx + ny * 40]
                                    && r_wpDataFlag[nx - 1 + (ny - 1) * 40] + 1 == r_wpDataFlag[nx - 1 + ny * 40]
                                    && (avoidIndex < 0 || nx != targetX || ny - 1 != targetY)) {
                                if (direction != 6) {
                                    direction = 6;		// record segment direction
                                    if (stepCounter >= 0) {
                                        pathF[stepCounter << 1] = dx;
                                        pathF[(stepCounter << 1) + 1] = dy;
                                    }
                                    stepCounter++;
                                    stepCounter = (byte) stepCounter;
                                }
                                ny--;
                                ny = (byte) ny;
                                continue;
                            } else if (ny < 29
                                    && r_wpDataFlag[nx + (ny + 1) * 40] + 1 == r_wpDataFlag[nx + ny * 40]
                                    && r_wpDataFlag[nx - 1 + (ny + 1) * 40] + 1 == r_wpDataFlag[nx - 1 + ny * 40]
                                    && (avoidIndex < 0 || nx != targetX || ny + 1 != targetY)) {
                                if (direction != 7) {
                                    direction = 7;	// record segment direction
                                    if (stepCounter >= 0) {
                                        pathF[stepCounter << 1] = dx;
                                        pathF[(stepCounter << 1) + 1] = dy;
                                    }
                                    stepCounter++;
                                    stepCounter = (byte) stepCounter;
                                }
                                ny++;
                                ny = (byte) ny;
                                continue;
                            } else {
                                // straight to the right
                                if (direction != 3) {
                                    direction = 3;		// record segment direction
                                    if (stepCounter >= 0) {
                                        pathF[stepCounter << 1] = dx;
                                        pathF[(stepCounter << 1) + 1] = dy;
                                    }
                                    stepCounter++;
                                    stepCounter = (byte) stepCounter;
                                }
                                continue;
                            }
                        }

                        // Check whether to go up
                        if (ny > 0 && r_wpDataFlag[nx + (ny - 1) * 40] + 1 == r_wpDataFlag[nx + ny * 40]) {
                            ny--;
                            ny = (byte) ny;
                            if (nx > 0
                                    && r_wpDataFlag[nx - 1 + ny * 40] + 1 == r_wpDataFlag[nx + ny * 40]
                                    && r_wpDataFlag[nx - 1 + (ny + 1) * 40] + 1 == r_wpDataFlag[nx + (ny + 1) * 40]
                                    && (avoidIndex < 0 || nx - 1 != targetX || ny != targetY)) {
                                if (direction != 8) {
                                    direction = 8;		// record segment direction
                                    if (stepCounter >= 0) {
                                        pathF[stepCounter << 1] = dx;
                                        pathF[(stepCounter << 1) + 1] = dy;
                                    }
                                    stepCounter++;
                                    stepCounter = (byte) stepCounter;
                                }
                                nx--;
                                nx = (byte) nx;
                                continue;
                            } else if (nx < 39
                                    && r_wpDataFlag[nx + 1 + ny * 40] + 1 == r_wpDataFlag[nx + ny * 40]
                                    && r_wpDataFlag[nx + 1 + (ny + 1) * 40] + 1 == r_wpDataFlag[nx + (ny + 1) * 40]
                                    && (avoidIndex < 0 || nx + 1 != targetX || ny != targetY)) {
                                if (direction != 9) {
                                    direction = 9;		// record segment direction
                                    if (stepCounter >= 0) {
                                        pathF[stepCounter << 1] = dx;
                                        pathF[(stepCounter << 1) + 1] = dy;
                                    }
                                    stepCounter++;
                                    stepCounter = (byte) stepCounter;
                                }
                                nx++;
                                nx = (byte) nx;
                                continue;
                            } else {
                                // straight up
                                if (direction != 0) {
                                    direction = 0;		// record segment direction
                                    if (stepCounter >= 0) {
                                        pathF[stepCounter << 1] = dx;
                                        pathF[(stepCounter << 1) + 1] = dy;
                                    }
                                    stepCounter++;
                                    stepCounter = (byte) stepCounter;
                                }
                                continue;
                            }
                        }

                        // Check whether to go down
                        if (ny < 29 && r_wpDataFlag[nx + (ny + 1) * 40] + 1 == r_wpDataFlag[nx + ny * 40]) {
                            ny++;
                            ny = (byte) ny;
                            if (nx > 0
                                    && r_wpDataFlag[nx - 1 + ny * 40] + 1 == r_wpDataFlag[nx + ny * 40]
                                    && r_wpDataFlag[nx - 1 + (ny - 1) * 40] + 1 == r_wpDataFlag[nx + (ny - 1) * 40]
                                    && (avoidIndex < 0 || nx - 1 != targetX || ny != targetY)) {
                                if (direction != 10) {
                                    direction = 10;	// record segment direction
                                    if (stepCounter >= 0) {
                                        pathF[stepCounter << 1] = dx;
                                        pathF[(stepCounter << 1) + 1] = dy;
                                    }
                                    stepCounter++;
                                    stepCounter = (byte) stepCounter;
                                }
                                nx--;
                                nx = (byte) nx;
                                continue;
                            } else if (nx < 39
                                    && r_wpDataFlag[nx + 1 + ny * 40] + 1 == r_wpDataFlag[nx + ny * 40]
                                    && r_wpDataFlag[nx + 1 + (ny - 1) * 40] + 1 == r_wpDataFlag[nx + (ny - 1) * 40]
                                    && (avoidIndex < 0 || nx + 1 != targetX || ny != targetY)) {
                                if (direction != 11) {
                                    direction = 11;	// record segment direction
                                    if (stepCounter >= 0) {
                                        pathF[stepCounter << 1] = dx;
                                        pathF[(stepCounter << 1) + 1] = dy;
                                    }
                                    stepCounter++;
                                    stepCounter = (byte) stepCounter;
                                }
                                nx++;
                                nx = (byte) nx;
                                continue;
                            } else {
                                // straight down
                                if (direction != 1) {
                                    direction = 1;		// record segment direction
                                    if (stepCounter >= 0) {
                                        pathF[stepCounter << 1] = dx;
                                        pathF[(stepCounter << 1) + 1] = dy;
                                    }
                                    stepCounter++;
                                    stepCounter = (byte) stepCounter;
                                }
                                continue;
                            }
                        }

                        // No neighbouring step leads on; stop tracing.
                        break;
                    }
                } else {
                    // No path found: head straight for the goal.
                    short moveToX = (short) (last_X + ix - hintX / 16);
                    short moveToY = (short) (last_Y + iy - hintY / 16);
                    // With no path, the single waypoint is the clamped goal cell relative to the
                    // start tile.
                    pathF[0] = (byte) moveToX;
                    pathF[1] = (byte) moveToY;
                    stepCounter = 1;
                }

                if (stepCounter > 0) {
                    int num = (byte) (stepCounter << 1);

                    for (int g = 0; g < num; g++) {

                        // Shifting left by two must fit in a byte, so offsets are limited to
                        // -32..31. For example 32 << 2 = 128 wraps to -128. An offset outside that
                        // range zeroes hintTimer, so the next update takes the give-up branch.
                        if (pathF[g] >= 32 || pathF[g] < -32) {
                            // waypoint out of range: reset the retry timer
                            hintTimer = 0;
                        }
                        // Bytes are stored back to front, shifted left by two, with mode 3 in the
                        // low bits. For waypoints A and B, pathDirs[3] = Ax, [2] = Ay, [1] = Bx,
                        // [0] = By. Readers take X at the index and Y at the index minus 1.
                        pathDirs[num - g - 1] = (byte) (pathF[g] << 2 | 0x03);

                    }
                    short oldHint = hintState;
                    // The upper nibble becomes num - 1, the index of the first waypoint's X byte.
                    // This is at most 15 because num is at most 16.
                    hintState = (short) (oldHint | ((num - 1) << 4));
                } else {
                    hintState = 0;
                }
            }
        }
        if (chasing) {
            // skip waypoints that have already been reached
            while ((hintState & 0xF) == 0 && hintState != 0) {
                // Each pass moves the index down one entry and refills the low nibble from bits
                // 4..7 of that entry. The loop always ends, at the latest when the index reaches
                // 0.
                hintState -= 16;
                hintState &= ~0x0F;
                byte dirByte = pathDirs[(hintState >> 4) & 0x0F];
                hintState |= (dirByte >> 4) & 0x0F;
            }
            // Applies when the player's x is within 16 px right of goalX and player[3] + 24 is
            // within 16 px below goalY.
            if (goalX + 16 >= player[2] && goalX <= player[2]
                    && goalY + 16 >= player[3] + 8 + 16 && goalY <= player[3] + 8 + 16) {
                // do not overshoot the goal
                if (player[5] > 0 && player[2] + player[5] >= goalX) {
                    // Dividing by player[27], the frames left in the step, turns the remaining gap
                    // into a per-frame speed. Example: a 10 px gap over 2 frames gives 5 px per
                    // frame.
                    player[5] = (short) (goalX - player[2]);
                    player[5] /= player[27];
                }
                if (player[6] > 0 && player[3] + player[6] + 16 >= goalY) {
                    player[6] -= player[3] + player[6] + 16 - goalY;
                    player[6] /= player[27];
                }
            }

            if (hintState == 0) {
                // slide back onto the tile grid
                if (player[2] % 16 != 0 && player[2] > goalX) {
                    // Example: x 70 with goal 64 gives (64 - 70) / 2 = -3 px per frame for 2
                    // frames. Facing 2 is left.
                    player[27] = 2;
                    player[5] = (short) (goalX - player[2]);
                    player[5] /= player[27];
                    player[9] = 2;
                }
                chasing = false;
            } else {
                byte dirByte = pathDirs[(hintState >> 4) & 0xF];
                switch (dirByte & 3) {
                    case 2:
                    case 3:
                        // This loop runs until a step is started (player[27] set non-zero) or
                        // pursuit ends. A waypoint that has already been reached is dropped, and
                        // the next one is tried in the same call.
                        while (player[27] == 0) {
                            // Stops when the index is 2, or 0 or below, where reading the Y byte
                            // at index - 1 would fall before the array.
                            if (((hintState >> 4) & 0xF) % 2 == 0
                                    && ((hintState >> 4) & 0xF) <= 2 && ((hintState >> 4) & 0xF) > 0) {
                                hintState = 0;
                                break;
                            }
                            if (((hintState >> 4) & 0xF) <= 0) {
                                hintState = 0;
                                break;
                            }
                            onMessage(" playerStartX " + hintX + " Obj[ CHARA_PARAM_X ] " + player[2]);
                            onMessage("  m_byPlayerMove[ " + (((hintState >> 4) & 0xE) >> 2) + " ] "
                                    + (pathDirs[(hintState >> 4) & 0xE] >> 2) + " playerStartY "
                                    + hintY + " - " + (player[3] + 16));
                            onMessage(" X " + (pathDirs[(hintState >> 4) & 0xF] >> 2)
                                    + " Y " + (pathDirs[((hintState >> 4) & 0xF) - 1] >> 2));
                            // Offset in pixels to the waypoint. Y is measured from player[3] + 16.
                            // Example: X entry 3 with hintX 64 and player x 80 gives 3 * 16 + 64 -
                            // 80 = 32, which means move right.
                            short relativeX = (short) ((pathDirs[(hintState >> 4) & 0xF] >> 2) * 16 + hintX - player[2]);
                            short relativeY = (short) ((pathDirs[((hintState >> 4) & 0xF) - 1] >> 2) * 16 + hintY - (player[3] + 16));
                            byte[] direction = new byte[2];
                            direction[1] = -1;
                            direction[0] = -1;
                            int[] axisDirs = new int[2];
                            // An offset under 16 px on an axis counts as no movement on that axis.
                            if (relativeX >= 16) {
                                direction[0] = 3;
                            } else if (relativeX <= -16) {
                                direction[0] = 2;
                            }
                            axisDirs[0] = direction[0];
                            facingDirs[0] = axisDirs[0];
                            if (relativeY >= 16) {
                                // direction[] lists the axis directions in order, horizontal first
                                // when present.
                                direction[direction[0] < 0 ? 0 : 1] = 1;
                                axisDirs[1] = 1;
                            } else if (relativeY <= -16) {
                                direction[direction[0] < 0 ? 0 : 1] = 0;
                                axisDirs[1] = 0;
                            } else if (relativeY == 0) {
                                axisDirs[1] = -1;
                            }
                            facingDirs[1] = axisDirs[1];
                            if (relativeX < 0) relativeX = (short) -relativeX;
                            if (relativeY < 0) relativeY = (short) -relativeY;
                            blocked2 = false;
                            // Both axes are within 16 px, so the waypoint counts as reached.
                            // Subtracting 32 drops the index by one X/Y pair.
                            if (direction[0] < 0 && direction[1] < 0) {
                                if (((hintState >> 4) & 0xF) < 2) {
                                    hintState = 0;
                                    break;
                                }
                                hintState -= 32;
                            } else {
                                if (direction[1] < 0) {
                                    direction[1] = direction[0];
                                }

                                // bit 1 of frameCount decides which axis comes first
                                if ((frameCount & 2) == 0) {
                                    // The low two bits become the facing: the horizontal direction
                                    // when bit 1 of frameCount is clear, the vertical one when it
                                    // is set. A diagonal move therefore alternates facing every 2
                                    // frames.
                                    direction[0] |= direction[1] << 2;
                                } else {
                                    direction[0] = (byte) (direction[0] << 2 | direction[1]);
                                }
                                int iSpeed;
                                // Speed times frames is always 16 px, one tile per step: 8 x 2, or
                                // 16 x 1 in mode 3 with stats[1] == 0 and blocked set.
                                if ((dirByte & 3) == 2) {
                                    if (blocked) {
                                        player[27] = 2;
                                        iSpeed = 8;
                                    } else {
                                        player[27] = 2;
                                        iSpeed = 8;
                                    }
                                } else {
                                    player[27] = 2;
                                    if (stats[1] == 0) {
                                        if (blocked) {
                                            iSpeed = 16;
                                            player[27] = 1;
                                        } else {
                                            iSpeed = 8;
                                        }
                                    } else {
                                        iSpeed = 8;
                                    }
                                }

                                player[9] = (short) (direction[0] & 0x03);	// facing direction
                                player[5] = 0;           // reset speed
                                player[6] = 0;

                                if (axisDirs[0] == 2) player[5] = (short) (byte) -iSpeed; // X speed

                                if (axisDirs[0] == 3) player[5] = (short) (byte) iSpeed;

                                if (axisDirs[1] == 0) player[6] = (short) (byte) -iSpeed; // Y speed

                                if (axisDirs[1] == 1) player[6] = (short) (byte) iSpeed;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Swaps every per-member record held here between slots i0 and i1. Any new per-member array
     * must be swapped here too, or the two slots fall out of step. i0 == i1 changes nothing.
     */
    void swapMembers(int i0, int i1) {
        int iTemp;
        for (byte i = 0; i < 52; i++) {
            iTemp = unitStats2[i0][i];
            unitStats2[i0][i] = unitStats2[i1][i];
            unitStats2[i1][i] = iTemp;
        }
        for (byte i = 0; i < 6; i += 1) {
            short wTemp = baseStats2[i0][i];
            baseStats2[i0][i] = baseStats2[i1][i];
            baseStats2[i1][i] = wTemp;
        }
        String sTemp;
        sTemp = unitNames2[i0];
        unitNames2[i0] = unitNames2[i1];
        unitNames2[i1] = sTemp;
        for (byte j = 0; j < 6; j++) {
            for (byte i = 0; i < 40; i += 1) {
                byte bTemp = actionPlan[i0][j][i];
                actionPlan[i0][j][i] = actionPlan[i1][j][i];
                actionPlan[i1][j][i] = bTemp;
            }
        }
        for (byte i = 0; i < 9; i++) {
            byte bTemp = actionFlags[i0][i];
            actionFlags[i0][i] = actionFlags[i1][i];
            actionFlags[i1][i] = (byte) bTemp;
        }
        for (byte i = 0; i < 9; i++) {
            int dTemp = actionDamage[i0][i];
            actionDamage[i0][i] = actionDamage[i1][i];
            actionDamage[i1][i] = dTemp;
        }
        for (byte i = 0; i < 13; i++) {
            // skillLevels is flat with 13 entries per member, so member 2's block starts at 26.
            iTemp = skillLevels[i0 * 13 + i];
            skillLevels[i0 * 13 + i] = skillLevels[i1 * 13 + i];
            skillLevels[i1 * 13 + i] = iTemp;
        }
        short wTemp;
        wTemp = equipIds[i0];
        equipIds[i0] = equipIds[i1];
        equipIds[i1] = wTemp;
        byte bTemp;
        bTemp = choices[i0];
        choices[i0] = choices[i1];
        choices[i1] = bTemp;
    }

    // Random check against the given unit; always fails while battleMode is set.
    boolean rollEncounter(int gnEnCnt) {
        boolean success = true;
        // The roll is drawn on every call, so the Random stream advances the same way whichever
        // branch is taken.
        int roll = randomInRange(0, 99);
        if (battleMode != 0) {
            success = false;
        } else if (encounterType != 1
                && encounterType != 4
                && roll >= (unitStats3[gnEnCnt][0] - averageUnitHp(false)) / 3 + 50) {
            // A pass needs roll < (stat - average) / 3 + 50, with integer division. Example: stat
            // 80 and average 50 give 60, so 60 of the 100 rolls pass. Types 1 and 4 skip this
            // test.
            success = false;
        }
        return success;
    }

    /**
     * The listed spells get range 9 or 8; every other value gets 2.
     */
    int rangeFor(int spell) {
        int skillRange;
        switch (spell) {
            case 4:
            case 5:
            case 6:
            case 16:
            case 25:
            case 30:
                skillRange = 9;
                break;
            case 26:
            case 27:
                skillRange = 8;
                break;
            default:
                skillRange = 2;
                break;
        }
        return skillRange;
    }

    // 指定した数値の範囲内のランダムな整数値を返す
    int randomInRange(int min, int max) {
        // >>> 1 clears the sign bit, so the remainder is never negative. Both ends are inclusive:
        // (0, 99) yields 0..99. max - min + 1 must be positive.
        return (random.nextInt() >>> 1) % (max - min + 1) + min;
    }

    byte lastKey = 0;
    byte prevKey = 0;

    int frameCount = 0;
    Random random = new Random();

    // Button 4 is enabled only in state 4/0 with phase 0.
    void advanceTurnState() {
        if (state[0] == 4 && state[1] == 0 && phase == 0) {
            if (!menuWindow.getElement(4).isActive()) {
                menuWindow.getElement(4).activate();
            }
        }
        // In effect the button ends up enabled only in state 4/0 with phase 0 and stats[1] == 0.
        if (menuWindow.getElement(4).isActive()
                && (state[0] != 4 || state[1] != 0 || phase != 0 || stats[1] != 0)) {
            menuWindow.getElement(4).reset();
        }
    }

    boolean paused3;
    boolean dirty2;
    boolean finished3;
    byte phase;
    int avoidIndex;
    Thread thread;
    Point cursorPoint = new Point();
    Page menuWindow;
    byte[] state;
    short mapWidth;
    short mapHeight;
    short[] stats;
    short[][] objects;
    int[][] unitStats2;
    int[] skillLevels;
    short[][] baseStats2;
    byte[][][] actionPlan;
    byte[][] actionFlags;
    int[][] actionDamage;
    boolean blocked;
    byte[] choices;
    short[] equipIds;
    byte battleMode;
    byte encounterType;
    int[][] unitStats3;
    String[] unitNames2;
    /**
     * Entries are waypoint bytes shifted left by two over a 2-bit mode, stored back to front.
     */
    byte[] pathDirs;
    /**
     * 8 waypoints, each an X/Y tile-offset pair.
     */
    byte[] pathSteps;
    byte[] distanceMap;
    boolean blocked2;
    int[] facingDirs;
}
