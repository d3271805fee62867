package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Font;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;
import java.util.Random;

class BattleScreen extends BasePanel implements Runnable
{
    Point cursorPoint = new Point();
    int frameCount = 0;
    byte cursorMode = 0;
    Random random = new Random();
    Font[] fonts = new Font[4];
    int screenWidth;
    int screenHeight;
    short[] offset = new short[2];
    Sprite2[] images2;
    boolean dataLoaded;
    boolean paused3;
    boolean dirty2;
    /**
     * stats[0] == 0 selects the 3840-pixel wrapping map: no object is culled and positions wrap.
     * Any other value culls objects off screen. The values 3 and 5 also pick the tiles for kind
     * 95.
     */
    short[] stats;
    short cameraX;
    short cameraY;
    /**
     * Per-object rows of shorts. drawObjects walks rows 0 to 499 and reads fields up to [23], so
     * it needs at least 500 rows of at least 24 fields. A negative [1] marks an empty row, [2] and
     * [3] are map x and y, and [7] and [8] act as width and height in culling and depth sorting.
     */
    short[][] objects;
    int[][] unitStats2;
    /**
     * Indexed by an object's [0]; columns 2 and 3 give the size of the outline boxes drawn around
     * objects once bossDefeated is set.
     */
    short[][] baseStats2;
    boolean fastMode;
    boolean blocked;
    byte bumpTimer;
    byte chapter;
    boolean bossDefeated;

    Sprite2 cursorImage;
    int markerX;
    int markerY;
    int markerWidth;
    int markerHeight;
    boolean chasing;
    boolean needsRedraw;
    int offsetX2;
    int offsetY2;
    int frameCount3;
    int frame;
    Thread thread;
    /**
     * Read with frameCount / 4 % 4 and frameCount / 8 % 4, so it needs at least 4 entries.
     */
    byte[] animFrames;
    boolean bossFlag2;
    
    /**
     * Draws every live object in four passes over one depth-sorted list (under-layer props,
     * bodies, over-layer props, orbiting sparks), then the chase marker. It is not read-only: kind
     * 50 advances [23] and clears [4], kind 55 counts [18] down and sets [4] and cursorMode. Each
     * call therefore advances those animations by one step.
     */
    void drawObjects(Sprite screen)
    {
        // Twelve-step bob indexed by frameCount / 2 % 12, so one cycle takes 24 frames. The
        // entries sum to zero, so the sprite returns to its base height each cycle.
        byte[][] wave =
        {
            {-4, -6, -7, -6, -4, 0, 4, 6, 7, 6, 4, 0}
        };
        int count = 0;
        int y = 0;
        int x = 0;
        // Shared between loop counters and the player's extra y offset (y + 6 - chapter - work).
        int work = -1;
        int imageX3 = 0;
        int imageY3 = 0;
        // Same capacity as the 500-row scan, so count can never overflow it.
        short[] order = new short[500]; //描画順を格納

        // collect the objects to draw; near the screen only while stats[0] != 0
        for(int i = 0; i < 500; i++)
        {
            if(objects[i][1] < 0) continue;

            // Kinds 61 to 64 are always kept, even when far off screen.
            if(objects[i][1] >= 61 && objects[i][1] <= 64)
            {
                order[count++] = (short)i;
            }
            else
            {
                if(stats[0] != 0)
                {
                    // A 16-pixel margin, plus the object's own width and height on the left and
                    // top, keeps partly visible objects. For example, a 32-wide object at
                    // camera-relative x = -40 is kept because -40 > -(32 + 16).
                    if(objects[i][2] - cameraX > -(objects[i][7] + 16)
                            && objects[i][2] - cameraX < screenWidth + 16
                            && objects[i][3] - cameraY > -(objects[i][8] + 16))
                    {
                        if(objects[i][3] - cameraY < screenHeight + 16)
                        {
                            order[count++] = (short)i;
                        }
                    }
                }
                else
                {
                    order[count++] = (short)i;
                }
            }
        }

        // sort by bottom edge (y + height); on a tie the higher index comes first
        for(int i = 0; i < count - 1; i++)
        {
            for(int j = i + 1; j < count; j++)
            {
                // A larger bottom edge moves later, so nearer objects are drawn on top. On a tie
                // the lower index ends up later, so the player in slot 0 is drawn over anything
                // sharing its bottom edge.
                if(objects[order[i]][3] + objects[order[i]][8] > objects[order[j]][3] + objects[order[j]][8])
                {
                    short swap = order[i];
                    order[i] = order[j];
                    order[j] = swap;
                }
                else if(objects[order[i]][3] + objects[order[i]][8] == objects[order[j]][3] + objects[order[j]][8])
                {
                    if(order[i] < order[j])
                    {
                        short swap = order[i];
                        order[i] = order[j];
                        order[j] = swap;
                    }
                }
            }
        }

        //1. objects drawn below the characters
        for(int j = 0; j < count; j++)
        {
            // Only kinds 41 and up have an under-layer image. Characters and monsters (kinds 1 to
            // 40) get their bodies in pass 2.
            if(objects[order[j]][1] >= 41)
            {
                x = objects[order[j]][2] - cameraX + offset[0] + offsetX2;
                y = objects[order[j]][3] - cameraY + offset[1] + offsetY2;
                short index = objects[order[j]][18];

                switch(objects[order[j]][1])
                {
                    case 51:
                        break;

                    case 52:
                        if(objects[order[j]][9] == 0)
                        {
                            // Five 16-pixel columns make an 80-pixel strip, matching the 80 x 16
                            // fill drawn under it.
                            for(work = 0; work < 5; work++)
                            {
                                drawSubImage(screen, images2[0], 192, 160, 16, 32, 0, x + work * 16, y, 20);
                                drawSprite(screen, 0);
                            }
                            drawScaledFill(screen, x, y + 32, 80, 16);
                        }
                        break;

                    case 58:
                    case 108:
                        drawImage(screen, images2[21], 320, 64, 96, 96, 0, x, y, 20);

                        if(objects[order[j]][16] == 0)
                        {
                            // drawImageUnscaled is given doubled coordinates, like the direct
                            // screen calls further down. x and y are recomputed for the next
                            // object, so the doubling does not leak.
                            x *= 2;
                            y *= 2;
                            // Three 64-pixel frames, each held for 3 frames. For example,
                            // frameCount 10 gives 10 / 3 % 3 = 0, so source x is 0.
                            drawImageUnscaled(screen, images2[21], frameCount / 3 % 3 * 64, 160, 64, 96, 0, x - 16 + 1, y - 8, 20);
                            drawImageUnscaled(screen, images2[21], frameCount / 3 % 3 * 64, 160, 64, 96, 1, x + 32 + 16, y - 8, 20);
                            // Alpha is state on the shared images2[21]. It must go back to 255
                            // after these two draws, or every later draw from that sheet this
                            // frame would be half transparent.
                            images2[21].setAlpha(128); //半透明
                            drawImageUnscaled(screen, images2[21], frameCount / 3 % 3 * 64 + 192, 192, 64, 96, 0, x - 16 + 1, y - 8, 20);
                            drawImageUnscaled(screen, images2[21], frameCount / 3 % 3 * 64 + 192, 192, 64, 96, 1, x + 32 + 16, y - 8, 20);
                            images2[21].setAlpha(255);
                        }
                        break;

                    case 59:
                        break;

                    case 68:
                        break;

                    case 69:
                        drawSubImage(screen, images2[0], animFrames[frameCount / 4 % 4] * 32 + 96, 176, 32, 32, 0, x, y, 20);
                        break;

                    case 71:
                        switch(objects[order[j]][9])
                        {
                            case 0:
                                drawImage(screen, images2[21], 448, 192, 43, 53, 0, x - 3, y - 8, 20);
                                break;

                            case 1:
                                drawImage(screen, images2[21], 448, 192, 43, 53, 0, x - 3, y, 20);
                                break;

                            case 2:
                                drawImage(screen, images2[21], 384, 192, 48, 48, 0, x - 8, y - 4, 20);
                                break;

                            case 3:
                                drawImage(screen, images2[21], 384, 192, 48, 48, 0, x - 0, y - 4, 20);
                                break;
                        }
                        break;

                    case 73:
                        drawImage(screen, images2[21], objects[order[j]][9] * 32 + 64, 0, 32, 32, 0, x, y, 20);
                        break;

                    case 74:
                        drawImage(screen, images2[21], objects[order[j]][9] * 32, 0, 32, 32, 0, x, y, 20);
                        break;

                    case 75:
                        drawImage(screen, images2[21], objects[order[j]][9] * 32 + 416, 0, 32, 32, 0, x, y, 20);
                        break;

                    case 76:
                        switch(objects[order[j]][9])
                        {
                            case 0:
                                // A non-zero [23] draws the tile mirrored (flip argument 1); the
                                // same rule applies to kinds 77 and 78.
                                drawImage(screen, images2[21], 160, 64, 32, 32, objects[order[j]][23] == 0 ? 0 : 1, x, y, 20);
                                break;

                            case 1:
                                drawImage(screen, images2[21], 192, 32, 32, 32, objects[order[j]][23] == 0 ? 0 : 1, x, y, 20);
                                break;

                            case 2:
                                drawImage(screen, images2[21], 160, 32, 32, 32, objects[order[j]][23] == 0 ? 0 : 1, x, y, 20);
                                break;
                        }
                        break;

                    case 77:
                        drawImage(screen, images2[21], 224, objects[order[j]][9] % 2 * 32 + 32, 32, 32, objects[order[j]][23] == 0 ? 0 : 1, x, y, 20);
                        break;

                    case 78:
                        switch(objects[order[j]][9])
                        {
                            case 0:
                                drawImage(screen, images2[21], 256, 64, 32, 32, objects[order[j]][23] == 0 ? 0 : 1, x, y, 20);
                                break;

                            case 1:
                                drawImage(screen, images2[21], 288, 32, 32, 32, objects[order[j]][23] == 0 ? 0 : 1, x, y, 20);
                                break;

                            case 2:
                                drawImage(screen, images2[21], 256, 32, 32, 32, objects[order[j]][23] == 0 ? 0 : 1, x, y, 20);
                                break;
                        }
                        break;

                    case 79:
                        drawImage(screen, images2[21], 416, 256, 32, 128, 0, x, y, 20);
                        break;

                    case 80:
                        drawImage(screen, images2[21], 0, 32, 32, 32, 0, x, y, 20);
                        break;

                    case 81:
                    {
                        // The body length follows [23]. Below 4 only the 32-pixel cap is drawn.
                        // Otherwise there is a 16-pixel row, then [23] - 4 middle rows of 16, then
                        // a 64-pixel end. For example, [23] = 6 draws 2 middle rows.
                        int imageX = frameCount / 2 % 3 * 96;
                        drawImage(screen, images2[21], imageX, 320, 64, 32, 0, x, y, 20);
                        if(objects[order[j]][23] >= 4)
                        {
                            y += 16;
                            drawImage(screen, images2[21], imageX, 352, 32, 32, 0, x, y, 20);
                            drawImage(screen, images2[21], imageX, 352, 32, 32, 0, x + 16, y, 20);
                            y += 16;
                            for(work = 1; work < objects[order[j]][23] - 3; work++)
                            {
                                drawImage(screen, images2[21], imageX + 32, 352, 32, 32, 0, x, y, 20);
                                drawImage(screen, images2[21], imageX + 32, 352, 32, 32, 0, x + 16, y, 20);
                                y += 16;
                            }
                            drawImage(screen, images2[21], imageX + 64, 320, 32, 64, 0, x, y, 20);
                            drawImage(screen, images2[21], imageX + 64, 320, 32, 64, 0, x + 16, y, 20);
                        }
                        break;
                    }

                    case 82:
                        drawImage(screen, images2[21], frameCount / 2 % 3 * 96, 384, 32, 64, 0, x, y, 20);
                        drawImage(screen, images2[21], frameCount / 2 % 3 * 96 + 32, 384, 32, 64, 0, x, y + 32, 20);
                        break;

                    case 83:
                        // Drawn here only while bossFlag2 is clear. Pass 3 draws the same image
                        // while it is set, so kind 83 appears exactly once, either below or above
                        // the characters.
                        if(!bossFlag2) drawImage(screen, images2[21], 32, 256, 64, 64, 0, x, y, 20);
                        break;

                    case 84:
                        drawImage(screen, images2[21], 480, 32, 32, 32, 0, x, y, 20);
                        break;

                    case 106:
                        // Drawn only for slot 31 when its [22] is 137.
                        if(order[j] == 31 && objects[order[j]][22] == 137)
                        {
                            int animIndex = frameCount / 8 % 4;
                            drawSubImage(screen, images2[0], animFrames[animIndex] * 32, 176, 32, 32, 0, x, y, 20);
                            byte add = 0;

                            // The shadow shrinks by 2 on frame 1 and grows by 2 on frame 3, for
                            // example 29 x 13 or 33 x 17. The start point moves by the opposite
                            // amount, so the centre stays at x + 16.5.
                            if(animIndex == 1)
                            {
                                add = -1;
                            }
                            else if(animIndex == 3)
                            {
                                add = 1;
                            }
                            drawSprite(screen, 0);
                            fillEllipse(screen, x + 1 - add, y + 33 - add, 31 + 2 * add, 15 + 2 * add, 0, 360);
                        }
                        break;

                    default:
                        break;
                }
            }
        }

        //2. object
        int motion = 0;
        for(int num = 0; num < count; num++)
        {
            // State 2 blinks by skipping the body on even frames. Its under-layer and over-layer
            // images still draw every frame.
            if(objects[order[num]][1] < 0 || (objects[order[num]][10] == 2 && frameCount % 2 == 0)) continue; //点滅
            // Field [15] selects the motion and an extra screen offset (+14 or +12 on y, -16 on
            // x). Field [9] == 3 switches to the second motion of each pair.
            switch(objects[order[num]][15])
            {
                case 0:
                    if(objects[order[num]][9] != 3) motion = 0;
                    else motion = 1;

                    // The cast keeps the position within 16 bits.
                    x = (short)(objects[order[num]][2] - cameraX + offset[0] + offsetX2);
                    y = (short)(objects[order[num]][3] - cameraY + offset[1] + offsetY2);

                    // Example: cameraX 3800, object x 20, screenWidth 240. Then 20 - 3800 = -3780
                    // < -3600, so 3840 is added and the object lands 60 pixels right of the camera
                    // edge. Only posture 0 and the chase marker wrap.
                    if(stats[0] == 0) // wrap around the 3840-pixel map
                    {
                        if(objects[order[num]][2] - cameraX < -(3840 - screenWidth)) x += 3840;
                        if(objects[order[num]][3] - cameraY < -(3840 - screenHeight)) y += 3840;
                    }
                    if(objects[order[num]][10] == 3)
                    {
                        // The ring colour rises by 1114112 per frame over an 8-frame cycle:
                        // 8912896 at step 0 and 16711680 at step 7. The diameter pulses from 36 to
                        // 42 over 4 frames.
                        drawSprite(screen, 8912896 + (frameCount % 8) * 1114112);//縁
                        drawArc(screen, x + 8, (y + 14), 36 + frameCount % 4 * 2, 36 + frameCount % 4 * 2, 0, 360);
                    }
                    if(objects[order[num]][10] == 4)
                    {
                        // Same cycle with a step of 1114129, starting from 8912896 + 136.
                        drawSprite(screen, 8913032 + (frameCount % 8) * 1114129);//縁
                        drawArc(screen, x + 8, (y + 14), 36 + frameCount % 4 * 2, 36 + frameCount % 4 * 2, 0, 360);
                    }

                    break;

                case 1:
                    if(objects[order[num]][9] != 3) motion = 5;
                    else motion = 6;

                    x = (short)(objects[order[num]][2] - cameraX + offset[0] + offsetX2);
                    y = (short)(objects[order[num]][3] - cameraY + offset[1] + offsetY2 + 14);
                    if(objects[order[num]][10] == 3)
                    {
                        drawSprite(screen, 8912896 + (frameCount % 8) * 1114112);//縁
                        drawArc(screen, x + 8, (y + 14), 36 + frameCount % 4 * 2, 36 + frameCount % 4 * 2, 0, 360);
                    }
                    if(objects[order[num]][10] == 4)
                    {
                        drawSprite(screen, 8913032 + (frameCount % 8) * 1114129);
                        drawArc(screen, x + 8, (y + 14), 36 + frameCount % 4 * 2, 36 + frameCount % 4 * 2, 0, 360);
                    }
                    break;

                case 2:
                    if(objects[order[num]][9] != 3) motion = 3;
                    else motion = 2;

                    x = (short)(objects[order[num]][2] - cameraX + offset[0] + offsetX2);
                    y = (short)(objects[order[num]][3] - cameraY + offset[1] + offsetY2 + 12);
                    break;

                case 3:
                    if(objects[order[num]][9] != 3) motion = 4;
                    else motion = 7;

                    x = (short)(objects[order[num]][2] - cameraX + offset[0] + offsetX2 - 16);
                    y = (short)(objects[order[num]][3] - cameraY + offset[1] + offsetY2 + 14);
                    if(objects[order[num]][10] == 3)
                    {
                        drawSprite(screen, 8912896 + (frameCount % 8) * 1114112);//縁
                        drawArc(screen, x + 8, (y + 14), 36 + frameCount % 4 * 2, 36 + frameCount % 4 * 2, 0, 360);
                    }
                    if(objects[order[num]][10] == 4)
                    {
                        drawSprite(screen, 8913032 + (frameCount % 8) * 1114129);
                        drawArc(screen, x + 8, (y + 14), 36 + frameCount % 4 * 2, 36 + frameCount % 4 * 2, 0, 360);
                    }
                    break;
            }

            if(objects[order[num]][10] == 6)
            {
                // State 6 bobs after the posture offset has been applied.
                int move = wave[0][frameCount / 2 % 12];
                y += move;
            }

            if(order[num] == 0) //player
            {
                short index = objects[order[num]][18];

                // State 7 lifts the body 8 pixels. The non-player branch applies the same lift.
                if(objects[order[num]][10] == 7) y -= 8;
                // Frame sequence 0, 1, 0, 2 taken from frameCount / 3 % 4. The continue means this
                // mode replaces every other way of drawing the player.
                if(bossFlag2 && bumpTimer <= 0)
                {
                    imageX3 = frameCount / 3 % 4;
                    if(imageX3 == 2) imageX3 = 0;
                    if(imageX3 == 3) imageX3 = 2;
                    imageY3 = 0;

                    // Both [5] and [6] non-zero means diagonal. The sign of [5] picks the mirror
                    // and the sign of [6] picks the row. The mirrored copy sits 4 pixels further
                    // right (x - 1 rather than x - 5) so both line up.
                    if(objects[order[num]][6] != 0 && objects[order[num]][5] != 0) //斜め
                    {
                        if(objects[order[num]][5] > 0) imageY3 = 1;
                        if(objects[order[num]][6] > 0)
                        {
                            if(imageY3 == 0) drawImage(screen, images2[20], imageX3 * 45 + 120, 0, 45, 48, imageY3,
                                                   x - 5, y - 2 - bumpTimer + 16, 20);
                            else drawImage(screen, images2[20], imageX3 * 45 + 120, 0, 45, 48, imageY3, x - 1,
                                       y - 2 - bumpTimer + 16, 20);
                        }
                        else if(objects[order[num]][6] < 0)
                        {
                            if(imageY3 == 0) drawImage(screen, images2[20], imageX3 * 45 + 120, 48, 45, 48, imageY3,
                                                   x - 5, y - 8 + 16 - bumpTimer, 20);
                            else drawImage(screen, images2[20], imageX3 * 45 + 120, 48, 45, 48, imageY3, x - 1,
                                       y - 8 + 16 - bumpTimer, 20);
                        }
                    }
                    else if(objects[order[num]][9] == 1) drawImage(screen, images2[20], imageX3 * 40, 0, 40, 48, 0,
                            x - 1, y - 1 - bumpTimer + 16, 20);
                    else if(objects[order[num]][9] == 0) drawImage(screen, images2[20], imageX3 * 40, 48, 40, 48, 0,
                            x - 2, y - 10 - bumpTimer + 16, 20);
                    else if(objects[order[num]][9] == 2)
                    {
                        drawImage(screen, images2[20], imageX3 * 49, 96, 49, 48, 0, x - 7, y - 6 - bumpTimer + 16, 20);
                    }
                    else drawImage(screen, images2[20], imageX3 * 49, 96, 49, 48, 1, x - 1, y - 6 - bumpTimer + 16, 20);

                    continue;
                }

                // When blocked, or when chapter is above 0, the player is drawn with a ground
                // shadow and raised by chapter pixels. Otherwise it uses the fast-mode sheet or
                // drawCharacter.
                if(!blocked && chapter <= 0)
                {
                    if(fastMode && bumpTimer <= 0)
                    {
                        imageX3 = frameCount / 3 % 3; // 歩行
                        if(objects[order[num]][6] != 0 && objects[order[num]][5] != 0) //斜め
                        {
                            if(objects[order[num]][6] > 0) imageY3 = 57;
                            else imageY3 = 171;
                            int flip;
                            if(objects[order[num]][5] < 0) flip = 0;
                            else flip = 1;
                            drawImage(screen, images2[20], imageX3 * 84, imageY3, 84, 57, flip, x - 16, y + 6 - chapter - work, 20);
                        }
                        else
                        {
                            switch(objects[order[num]][9])
                            {
                                case 0:
                                    drawImage(screen, images2[41], imageX3 * 84, 0, 84, 57, 0, x - 16, y + 6 - chapter - work, 20);
                                    break;

                                case 1:
                                    drawImage(screen, images2[20], imageX3 * 84, 0, 84, 57, 0, x - 16, y + 6 - chapter - work, 20);
                                    break;

                                case 2:
                                case 3:
                                    drawImage(screen, images2[20], imageX3 * 84, 114, 84, 57, objects[order[num]][9] == 2 ? 0 : 1,
                                        x - 16, y + 6 - chapter - work, 20);
                                    break;
                            }
                        }
                    }
                    else
                    {
                        // The player's look comes from unitStats2[0][19], not from its kind.
                        drawCharacter(screen, unitStats2[0][19], order[num], x, y, motion);
                    }
                }
                else
                {
                    screen.setColor(0);
                    // The shadow narrows as chapter rises, then stays 40 wide from 24 on. Half the
                    // width is (24 - chapter) + 20 and the left shift is (24 - chapter) + 19, so
                    // the centre stays at (x + 5) * 2 + 1. For example, chapter 4 gives width 80.
                    if(chapter < 24)
                        screen.fillArc((x + 21 - 16) * 2 - (24 - chapter + 19), (y + 24) * 2 + 8, (24 - chapter) * 2 + 40, 16, 0, 360);
                    else
                        screen.fillArc((x + 21 - 16) * 2 - 19, (y + 24) * 2 + 8, 40, 16, 0, 360);

                    imageX3 = frameCount / 3 % 3;
                    // Cleared so that the y expression below lifts the sprite by chapter alone.
                    work = 0;
                    if(objects[order[num]][6] != 0 && objects[order[num]][5] != 0) //斜め
                    {
                        if(objects[order[num]][6] > 0) imageY3 = 57;
                        else imageY3 = 180;
                        int flip;
                        if(objects[order[num]][5] < 0) flip = 0;
                        else flip = 1;
                        drawImage(screen, images2[20], imageX3 * 84, imageY3, 84, 60, flip, x - 16, y + 6 - chapter - work, 20);
                    }
                    else switch(objects[order[num]][9])
                        {
                            case 0:
                                drawImage(screen, images2[41], imageX3 * 84, 0, 84, 57, 0, x - 16, y + 6 - chapter - work, 20);
                                break;

                            case 1:
                                drawImage(screen, images2[20], imageX3 * 84, 0, 84, 57, 0, x - 16, y + 6 - chapter - work, 20);
                                break;

                            case 2:
                            case 3:
                                drawImage(screen, images2[20], imageX3 * 84, 117, 84, 57, objects[order[num]][9] == 2 ? 0 : 1,
                                           x - 16, y + 6 - chapter - work, 20);
                                break;
                        }
                }
            }
            else //player以外
            {
                short index = objects[order[num]][18];
                // Kinds 43 and up drop the posture offset and the state-6 bob because their
                // position is recomputed here. The state-7 lift below still applies.
                if (objects[order[num]][1] >= 43)
                {
                    x = objects[order[num]][2] - cameraX + offset[0] + offsetX2;
                    y = objects[order[num]][3] - cameraY + offset[1] + offsetY2;
                }
                // States 1 and 6, and any non-zero posture, freeze the animation index at frame 0.
                if (objects[order[num]][10] == 1 || objects[order[num]][10] == 6 || objects[order[num]][15] != 0)
                {
                    index = 0;
                }
                short kind = objects[order[num]][1];

                if (objects[order[num]][10] == 7) y -= 8;
                // These kinds also fall through to the switch below. Kinds from 72 up (85 to 102,
                // 104) reach default, so they too get the outline once bossDefeated is set.
                if ((kind >= 6 && kind <= 40) || (kind >= 85 && kind <= 102) || kind == 104)
                {
                    drawMonster(screen, order[num], kind, x, y, motion, index);
                }

                switch(kind)
                {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // Kinds 1 to 5 map to character slots 0 to 4.
                        drawCharacter(screen, kind - 1, order[num], x, y, motion);
                        break;

                    case 43:
                        drawImage(screen, images2[21], 448, 32, 32, 32, 0, x, y, 20);
                        break;

                    case 44:
                        drawImage(screen, images2[21], 416, 32, 32, 32, 0, x, y, 20);
                        break;

                    // Listing these kinds keeps 72 and 108 out of default, which would otherwise
                    // outline them once bossDefeated is set.
                    case 45:
                    case 51:
                    case 52:
                    case 53:
                    case 56:
                    case 58:
                    case 59:
                    case 71:
                    case 72:
                    case 108:
                        break;

                    case 46:
                        drawImage(screen, images2[21], 0, 256, 32, 64, 0, x, y, 20);
                        break;

                    case 47:
                        if(objects[order[num]][9] == 0)
                        {
                            drawImage(screen, images2[21], 416, 64, 32, 96, 0, x, y, 20);
                            drawImage(screen, images2[21], 416, 64, 32, 96, 1, x + 16, y, 20);
                        }
                        else if(objects[order[num]][9] == 1)
                        {
                            drawImage(screen, images2[21], 448, 64, 32, 96, 0, x, y, 20);
                            drawImage(screen, images2[21], 480, 64, 32, 96, 0, x + 16, y, 20);
                        }
                        else if(objects[order[num]][9] == 2)
                        {
                            drawImage(screen, images2[21], 0, 256, 32, 64, 0, x, y, 20);
                        }
                        break;

                    case 48:
                        drawImage(screen, images2[21], objects[order[num]][9] * 64 + 384, 160, 32, 32, 0, x, y, 20);
                        break;

                    case 49:
                        drawImage(screen, images2[21], objects[order[num]][9] * 64 + 416, 160, 32, 32, 0, x, y, 20);
                        break;

                    case 50:
                        // [23] counts up by one per draw. Steps 1 to 15 show the full image and
                        // sound 12 is queued exactly once at 16. From there each step trims 2
                        // source pixels from each half, and at 32 the object gets [4] = 0. For
                        // example, [23] = 20 gives leftX 4, so each half is 24 pixels wide and the
                        // right half shifts 4 to the right.
                        if(objects[order[num]][23] < 32)
                        {
                            objects[order[num]][23]++;
                            int leftX;
                            if(objects[order[num]][23] < 16) leftX = 0;
                            else leftX = objects[order[num]][23] - 16;
                            if(objects[order[num]][23] == 16)
                            {
                                queuePendingSound(12);
                            }

                            drawSprite(screen, 65280);
                            if(objects[order[num]][9] == 0)
                            {
                                drawImage(screen, images2[21], leftX * 2 + 416, 64, 32 - leftX * 2, 96, 0, x, y, 20);
                                drawImage(screen, images2[21], leftX * 2 + 416, 64, 32 - leftX * 2, 96, 1, x + 16 + leftX, y, 20);
                            }
                            else if(objects[order[num]][9] == 1)
                            {
                                drawImage(screen, images2[21], leftX * 2 + 448, 64, 32 - leftX * 2, 96, 0, x, y, 20);
                                drawImage(screen, images2[21], 480, 64, 32 - leftX * 2, 96, 0, x + 16 + leftX, y, 20);
                            }
                            else if(objects[order[num]][9] == 2)
                            {
                                drawImage(screen, images2[21], leftX * 2 + 0, 256, 32 - leftX * 2, 64, 0, x, y, 20);
                            }
                        }
                        else
                        {
                            objects[order[num]][4] = 0; //消す
                        }
                        break;

                    case 55:
                        // the two halves slide while objects[..][18] counts down
                        if(hasFlag(objects[order[num]][23] + 40))
                        {
                            if(objects[order[num]][9] % 2 == 0)
                            {
                                if(objects[order[num]][18] > 0)
                                {
                                    objects[order[num]][18]--;
                                    work = objects[order[num]][18];
                                    drawSubImage(screen, images2[21], work + 64, 40, 16 - work, 40, 0,
                                            objects[order[num]][2] - cameraX + offset[0] + 0 + 0 + offsetX2,
                                            objects[order[num]][3] - cameraY + offset[1] - 8 + offsetY2, 20);
                                    drawSubImage(screen, images2[21], work + 64, 40, 16 - work, 40, 1,
                                            objects[order[num]][2] - cameraX + offset[0] + 16 + work + offsetX2,
                                            objects[order[num]][3] - cameraY + offset[1] - 8 + offsetY2, 20);
                                    if(objects[order[num]][18] == 0) cursorMode = 15;
                                }
                                else
                                {
                                    drawSubImage(screen, images2[21], 64, 40, 16, 40, 0,
                                            objects[order[num]][2] - cameraX + offset[0] + 0 + offsetX2,
                                            objects[order[num]][3] - cameraY + offset[1] - 8 + offsetY2, 20);
                                    drawSubImage(screen, images2[21], 64, 40, 16, 40, 1,
                                            objects[order[num]][2] - cameraX + offset[0] + 16 + offsetX2,
                                            objects[order[num]][3] - cameraY + offset[1] - 8 + offsetY2, 20);
                                }
                                objects[order[num]][4] = 1;
                            }
                            else
                            {
                                if(objects[order[num]][18] > 0)
                                {
                                    objects[order[num]][18]--;
                                    work = 16 - objects[order[num]][18];
                                    drawSubImage(screen, images2[21], work + 80, 40, 16 - work, 40, 0,
                                            objects[order[num]][2] - cameraX + offset[0] + 0 + 0 + offsetX2,
                                            objects[order[num]][3] - cameraY + offset[1] - 8 + offsetY2, 20);
                                    drawSubImage(screen, images2[21], work + 80, 40, 16 - work, 40, 1,
                                            objects[order[num]][2] - cameraX + offset[0] + 16 + work + offsetX2,
                                            objects[order[num]][3] - cameraY + offset[1] - 8 + offsetY2, 20);
                                    if(objects[order[num]][18] == 0) cursorMode = 15;
                                }
                                objects[order[num]][4] = 0;
                            }
                        }
                        else if(objects[order[num]][9] % 2 == 1)
                        {
                            if(objects[order[num]][18] > 0)
                            {
                                objects[order[num]][18]--;
                                work = objects[order[num]][18];
                                drawSubImage(screen, images2[21], work + 80, 40, 16 - work, 40, 0,
                                        objects[order[num]][2] - cameraX + offset[0] + 0 + 0 + offsetX2,
                                        objects[order[num]][3] - cameraY + offset[1] - 8 + offsetY2, 20);
                                drawSubImage(screen, images2[21], work + 80, 40, 16 - work, 40, 1,
                                        objects[order[num]][2] - cameraX + offset[0] + 16 + work + offsetX2,
                                        objects[order[num]][3] - cameraY + offset[1] - 8 + offsetY2, 20);
                                if(objects[order[num]][18] == 0) cursorMode = 15;
                            }
                            else
                            {
                                drawSubImage(screen, images2[21], 80, 40, 16, 40, 0,
                                        objects[order[num]][2] - cameraX + offset[0] + 0 + offsetX2,
                                        objects[order[num]][3] - cameraY + offset[1] - 8 + offsetY2, 20);
                                drawSubImage(screen, images2[21], 80, 40, 16, 40, 1,
                                        objects[order[num]][2] - cameraX + offset[0] + 16 + offsetX2,
                                        objects[order[num]][3] - cameraY + offset[1] - 8 + offsetY2, 20);
                            }
                            objects[order[num]][4] = 1;
                        }
                        else
                        {
                            if(objects[order[num]][18] > 0)
                            {
                                objects[order[num]][18]--;
                                work = 16 - objects[order[num]][18];
                                drawSubImage(screen, images2[21], work + 64, 40, 16 - work, 40, 0,
                                        objects[order[num]][2] - cameraX + offset[0] + 0 + 0 + offsetX2,
                                        objects[order[num]][3] - cameraY + offset[1] - 8 + offsetY2, 20);
                                drawSubImage(screen, images2[21], work + 64, 40, 16 - work, 40, 1,
                                        objects[order[num]][2] - cameraX + offset[0] + 16 + work + offsetX2,
                                        objects[order[num]][3] - cameraY + offset[1] - 8 + offsetY2, 20);
                                if(objects[order[num]][18] == 0) cursorMode = 15;
                            }
                            objects[order[num]][4] = 0;
                        }
                        break;

                    case 57:
                        drawImage(screen, images2[21], 0, 64, 32, 32, 0, x, y, 20);
                        drawImage(screen, images2[21], frameCount / 2 % 4 * 32 + 192, 96, 32, 64, 0, x, y - 16, 20);
                        break;

                    case 60:
                        // [23] picks the frame, 64 pixels apart.
                        drawImage(screen, images2[21], objects[order[num]][23] * 64 + 32, 96, 32, 64, 0, x, y, 20);
                        break;

                    case 67:
                        work = frameCount / 2 % 3;
                        drawImage(screen, images2[21], work * 32 + 320, 32, 32, 32, 0, x, y, 20);
                        break;

                    case 103:
                        if(objects[order[num]][9] == 1)
                        {
                            // index is [18], or 0 when frozen above.
                            drawImage(screen, images2[20], index * 40, 0, 40, 48, 0, x, y - bumpTimer, 20);
                        }
                        else if(objects[order[num]][9] == 0)
                        {
                            drawImage(screen, images2[20], index * 40, 48, 40, 48, 0, x, y - bumpTimer, 20);
                        }
                        else if(objects[order[num]][9] == 2)
                        {
                            drawImage(screen, images2[20], index * 49, 96, 49, 48, 0, x, y - bumpTimer, 20);
                        }
                        else drawImage(screen, images2[20], index * 49, 96, 49, 48, 1, x, y - bumpTimer, 20);
                        break;

                    case 107:
                        if(bossDefeated)
                        {
                            drawSprite(screen, 16711680);
                            // The box size comes from the frameRects row named by [0], in doubled
                            // coordinates.
                            screen.drawRect(x * 2, y * 2, (baseStats2[objects[order[num]][0]][2] - 1) * 2, (baseStats2[objects[order[num]][0]][3] - 1) * 2);
                        }
                        break;

                    default:
                        if(bossDefeated && objects[order[num]][1] >= 72)
                        {
                            drawSprite(screen, 16777215);
                            strokeRect(screen, x * 2, y * 2, (baseStats2[objects[order[num]][0]][2] - 1) * 2, (baseStats2[objects[order[num]][0]][3] - 1) * 2);
                        }
                        break;
                }
            }
        }

        //3. objects drawn above the characters
        for(int num = 0; num < count; num++)
        {
            if(objects[order[num]][1] < 0) continue;

            x = objects[order[num]][2] - cameraX + offset[0] + offsetX2;
            y = objects[order[num]][3] - cameraY + offset[1] + offsetY2;
            short id = order[num];

            if(bossDefeated)
            {
                // Objects tagged 172 or 173 in [22] get guide boxes. For 173, [9] 0 to 3 puts the
                // box above, below, left of or right of the object.
                if(objects[id][22] == 172)
                {
                    drawSprite(screen, 16711680);
                    strokeRect(screen, x - 16, y + 32, 48, 112);
                }
                if(objects[id][22] == 173)
                {
                    drawSprite(screen, 255);
                    drawScaledFill(screen, x, y + 16, 16, 16);
                    if(objects[id][9] == 0)
                    {
                        drawSprite(screen, 16711680);
                        strokeRect(screen, x - 16, y - 48, 48, 64);
                    }
                    if(objects[id][9] == 1)
                    {
                        drawSprite(screen, 16711680);
                        strokeRect(screen, x - 16, y + 32, 48, 64);
                    }
                    if(objects[id][9] == 2)
                    {
                        drawSprite(screen, 16711680);
                        strokeRect(screen, x - 64, y + 0, 64, 48);
                    }
                    if(objects[id][9] == 3)
                    {
                        drawSprite(screen, 16711680);
                        strokeRect(screen, x + 16, y + 0, 64, 48);
                    }
                }
            }

            short index = objects[order[num]][18];
            switch(objects[order[num]][1])
            {
                case 54:
                    drawImage(screen, images2[21], objects[order[num]][9] * 32 + 256, 160, 32, 32, 0, x, y, 20);
                    break;

                case 61:
                    if(objects[order[num]][9] == 0)
                    {
                        drawImage(screen, images2[21], 192, 0, 32, 32, 0, x, y, 20);
                    }
                    else if(objects[order[num]][9] == 1)
                    {
                        drawImage(screen, images2[21], 224, 0, 32, 32, 0, x, y, 20);
                    }
                    else if(objects[order[num]][9] == 2)
                    {
                        drawImage(screen, images2[21], 128, 0, 64, 32, 0, x, y, 20);
                    }
                    break;

                case 62:
                    if(objects[order[num]][9] == 0)
                    {
                        drawImage(screen, images2[21], 256, 0, 32, 32, 0, x, y, 20);
                    }
                    break;

                case 63:
                    if(objects[order[num]][9] == 0)
                    {
                        drawImage(screen, images2[21], 288, 0, 32, 32, 0, x, y, 20);
                    }
                    else if(objects[order[num]][9] == 1)
                    {
                        drawImage(screen, images2[21], 320, 0, 32, 32, 0, x, y, 20);
                    }
                    else if(objects[order[num]][9] == 2)
                    {
                        drawImage(screen, images2[21], 352, 0, 32, 32, 0, x, y, 20);
                    }
                    else if(objects[order[num]][9] == 3)
                    {
                        drawImage(screen, images2[21], 384, 0, 32, 32, 0, x, y, 20);
                    }
                    break;

                case 83:
                    if(bossFlag2) drawImage(screen, images2[21], 32, 256, 64, 64, 0, x, y, 20);
                    break;

                case 95:
                    // Drawn only while stats[0] is 5 or 3, from images2[0]. A non-zero [23] stacks
                    // a third 16-pixel piece.
                    if(stats[0] == 5)
                    {
                        if(objects[order[num]][23] == 0)
                        {
                            drawImage(screen, images2[0], 128, 96, 32, 32, 0, x, y, 20);
                            drawImage(screen, images2[0], 256, 0, 32, 32, 0, x, y + 16, 20);
                        }
                        else
                        {
                            drawImage(screen, images2[0], 32, 128, 32, 32, 0, x, y, 20);
                            drawImage(screen, images2[0], 32, 96, 32, 32, 0, x, y + 16, 20);
                            drawImage(screen, images2[0], 256, 0, 32, 32, 0, x, y + 32, 20);
                        }
                    }
                    if(stats[0] == 3)
                    {
                        if(objects[order[num]][23] == 0)
                        {
                            drawImage(screen, images2[0], 160, 352, 32, 32, 0, x, y, 20);
                            drawImage(screen, images2[0], 256, 256, 32, 32, 0, x, y + 16, 20);
                        }
                        else
                        {
                            drawImage(screen, images2[0], 96, 224, 32, 32, 0, x, y, 20);
                            drawImage(screen, images2[0], 32, 224, 32, 32, 0, x, y + 16, 20);
                            drawImage(screen, images2[0], 256, 256, 32, 32, 0, x, y + 32, 20);
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        //4. circling sparks around objects in state 5
        for(int num = 0; num < count; num++)
        {
            if(objects[order[num]][1] < 0) continue;
            short index = objects[order[num]][18];

            x = objects[order[num]][2] - cameraX + offset[0] + offsetX2;
            y = objects[order[num]][3] - cameraY + offset[1] + offsetY2;

            // State 5 draws a pulsing ring and two sparks orbiting it. Each spark is skipped when
            // its phase is 3, so it shows 3 frames out of 4, shrinking from 8 to 6 to 4 as it
            // moves inward.
            if(objects[order[num]][10] == 5)
            {
                drawSprite(screen, 8912896 + (frameCount % 8) * 1114112);
                drawArc(screen, x + 10 - 2, (y + 16 + 4), 8 + frameCount % 4 * 2, 8 + frameCount % 4 * 2, 0, 360);
                x += 8;
                y += 16 + 6;

                // Row 0 holds x and row 1 holds y for 8 orbit points. Each point is held for 4
                // frames, so one orbit takes 32 frames.
                byte[][] circleXN =
                {
                    {0, 16, -24, 16, 0, -16, 24, -16},
                    {-24, 16, 0, -16, 24, -16, 0, 16}
                };
                int time = frameCount / 4 % 8;

                switch(frameCount % 4)
                {

                    case 0:
                        drawSprite(screen, 16711680);
                        // Integer division truncates toward zero. For example, -24 * 2 / 3 = -16
                        // and 16 * 1 / 3 = 5.
                        drawArc(screen, x + circleXN[0][time] * 3 / 3, y + circleXN[1][time] * 3 / 3, 8, 8, 0, 360);
                        break;

                    case 1:
                        // 128 * 65536 is 8388608, the value the second spark uses.
                        drawSprite(screen, 128 * 65536);
                        drawArc(screen, x + circleXN[0][time] * 2 / 3 + 1, y + 1 + circleXN[1][time] * 2 / 3, 6, 6, 0, 360);
                        break;

                    case 2:
                        drawSprite(screen, 128 * 65536);
                        drawArc(screen, x + circleXN[0][time] * 1 / 3, y + circleXN[1][time] * 1 / 3, 4, 4, 0, 360);
                        break;
                }

                // The second spark runs 2 orbit points and 2 phase frames ahead of the first.
                time = (frameCount / 4 + 2) % 8;
                switch((frameCount + 2) % 4)
                {

                    case 0:
                        drawSprite(screen, 16711680);
                        drawArc(screen, x + circleXN[0][time] * 3 / 3, y + circleXN[1][time] * 3 / 3, 8, 8, 0, 360);
                        break;

                    case 1:
                        drawSprite(screen, 8388608);
                        drawArc(screen, x + circleXN[0][time] * 2 / 3 + 1, y + 1 + circleXN[1][time] * 2 / 3, 6, 6, 0, 360);
                        break;

                    case 2:
                        drawSprite(screen, 8388608);
                        drawArc(screen, x + circleXN[0][time] * 1 / 3, y + circleXN[1][time] * 1 / 3, 4, 4, 0, 360);
                        break;
                }
            }
        }

        // The marker uses the same wrap rule as the objects. Its rectangle and cursor are in
        // doubled coordinates, and the cursor bobs by 1 pixel every 2 frames.
        if(chasing)
        {
            x = offsetX2 + markerX - cameraX;
            y = offsetY2 + markerY - cameraY;
            if(stats[0] == 0)
            {
                if(markerX - cameraX < -(3840 - screenWidth)) x += 3840;
                if(markerY - cameraY < -(3840 - screenHeight)) y += 3840;
            }
            drawSprite(screen, 16777215);
            screen.drawRect(x * 2, y * 2, markerWidth * 2, markerHeight * 2);
            drawImageUnscaled(screen, cursorImage, 24, 42, 14, 22, 0, x * 2 + 7, y * 2 - frameCount / 2 % 2 - 22, 20);
        }
    }
}
