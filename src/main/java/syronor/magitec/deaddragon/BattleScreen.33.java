package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;
import engine.lib.core.MusicPlayer;
import java.util.Random;

class BattleScreen extends BasePanel implements Runnable {

    int screenWidth;
    syronor_Dragon dragon;
    MusicPlayer resourceLoader;
    boolean paused3;
    boolean charge;
    boolean running;
    int phase;
    boolean loaded;
    Point touchPoint = new Point();
    Point dragPoint = new Point();

    byte mode = (byte)0;
    int frameCount = 0;

    short dirtyFlags = (short)0x0FFF;
    byte[] buffer = new byte[3];
    Random random = new Random();
    int[] buttonState = new int[4];
    int[] slotCounts = new int[2];
    short[] offset = new short[2];
    Sprite[] graphics = new Sprite[20];

    byte bufferIndex = (byte)0;

    short[][] unitStats;
    Sprite2[] images2;
    Sprite2[] sprites;
    Sprite2[] iconImages;
    byte[] state;
    String labelText;
    short[][] cursors;
    boolean report;
    byte partySize;
    short[][] objects;
    int[][] unitStats2;
    byte[][][] dialogData;
    int[] partyMetadata;
    int[] defaultState;
    short[][] statOverlays2;
    String[][] goodsDialogArray;
    boolean sandEffect;
    boolean provokeFound;
    int[][] unitStats3;
    int enemyCount;
    byte[] frameIndices;
    int[] alphaLevels;
    byte[] entryIds;
    String[] strings;
    boolean effectsOn;
    int[] frameIndexes;
    Thread thread;

    int pickTarget(boolean allowRedirect) {
        int coveragePercent = 40;
        // Only the first partySize-2 slots are party members. With exactly two, the loops do
        // nothing and result stays 0.
        boolean[] coverage = new boolean[this.partySize-2];
        int[] weights = new int[this.partySize-2];
        int memberCount = 0;
        int backRowCount = 0;
        int frontRowCount = 0;
        for (int i=0; i<this.partySize-2; i++) {
            // A value of [50] below 5 counts as the front row (coverage false). Anything else
            // counts as the back row.
            if (this.unitStats3[i][50]<5) {
                frontRowCount++;
                memberCount++;
                coverage[i] = false;
            } else {
                backRowCount++;
                memberCount++;
                coverage[i] = true;
            }
        }
        int range = this.randomInRange(0, 120);
        int result = 0;
        this.onMessage(" avant "+frontRowCount+" rear "+backRowCount);
        // Each table below is set so the weights of all members add up to 120, the top of the
        // roll. For example, three members with one in front give 60, 30 and 30.
        if (frontRowCount!=this.partySize-2 && backRowCount!=this.partySize-2) {
            int backRowWeight;
            if (this.partySize-2==2) {
                if (frontRowCount==1) {
                    coveragePercent = 80;
                    backRowWeight    = 40;
                } else {
                    coveragePercent = 0;
                    backRowWeight    = 0;
                }
            } else if (this.partySize-2==3) {
                if (frontRowCount==1) {
                    coveragePercent = 60;
                    backRowWeight    = 30;
                } else if (frontRowCount==2) {
                    coveragePercent = 48;
                    backRowWeight    = 24;
                } else {
                    coveragePercent = 0;
                    backRowWeight    = 0;
                }
            } else if (this.partySize-2==4) {
                if (frontRowCount==1) {
                    coveragePercent = 45;
                    backRowWeight    = 25;
                } else if (frontRowCount==2) {
                    // coveragePercent keeps its default of 40 here, so two front members at 40 and
                    // two back members at 20 still sum to 120.
                    backRowWeight    = 20;
                } else if (frontRowCount==3) {
                    coveragePercent = 35;
                    backRowWeight    = 15;
                } else {
                    coveragePercent = 0;
                    backRowWeight    = 0;
                }
            } else if (this.partySize-2==5) {
                if (frontRowCount==1) {
                    backRowWeight    = 20;
                    coveragePercent = 40;
                } else if (frontRowCount==2) {
                    coveragePercent = 36;
                    backRowWeight    = 16;
                } else if (frontRowCount==3) {
                    coveragePercent = 32;
                    backRowWeight    = 12;
                } else if (frontRowCount==4) {
                    coveragePercent = 28;
                    backRowWeight    = 8;
                } else {
                    coveragePercent = 0;
                    backRowWeight    = 0;
                }
            } else {
                coveragePercent = 0;
                backRowWeight    = 0;
            }
            // weights holds running totals, and the first member whose total exceeds the roll is
            // chosen. With 60/30/30, a roll of 75 passes 60, falls under 90 and picks member 1.
            int totalWeight = 0;
            for (int i=0; i<this.partySize-2; i++) {
                if (coverage[i]==false) {
                    totalWeight+=coveragePercent;
                } else {
                    totalWeight+=backRowWeight;
                }
                weights[i] = totalWeight;
                if (range<weights[i]) {
                    result = i;
                    break;
                }
                // If the roll is not below any total, the last member takes it, so result is
                // always set inside the loop.
                if (this.partySize-2-1<=i) {
                    result = i;
                    break;
                }
            }
        } else {
            for (int i=0; i<this.partySize-2; i++) {
                // Equal shares when everyone stands in one row. 120/(n) is integer division: for
                // n=7 each share is 17 and the last total is 119, so the fallback below gives the
                // last member the rest.
                weights[i] = 120/(this.partySize-2)*(i+1);
                if (range<weights[i]) {
                    result = i;
                    break;
                }
                if (this.partySize-2-1<=i) {
                    result = i;
                    break;
                }
            }
        }
        // provokeFound becomes true whenever such a member exists, even if every 80% roll fails
        // and the weighted pick is returned.
        this.provokeFound = false;
        // a living member with flag 0x100 draws the attack most of the time
        for (int i=0; i<this.partySize-2; i++) {
            if ((this.unitStats3[i][49]&0x00000100)!=0&&this.unitStats3[i][45]>0) {
                this.provokeFound = true;
                if (this.randomInRange(0, 99)<80) {
                    return i;
                }
            }
        }
        // flag 0x200 on the chosen member may redirect the attack once
        if (allowRedirect&&(this.unitStats3[result][49]&0x00000200)!=0&&this.randomInRange(0, 99)<70) {
            // The recursive call passes false, so a redirect happens at most once. It draws a new
            // roll and reruns the flag 0x100 check, and it may land on the same member again.
            return this.pickTarget(false);
        }
        return result;
    }


    /**
     * Little-endian: the last byte is shifted in first. Bytes {0x34, 0x12} with len4=2 give
     * 0x1234. The &0xff stops sign extension. len4 of 0 returns 0, and more than 4 bytes push the
     * earliest ones out the top.
     */
    int readLeInt(byte[] data, int offset, int len4) {
        int value = 0;
        while(len4>0) {
            len4--;
            value = (value<<8)+(data[offset+len4]&0xff);
        }
        return value;
    }

    void releaseAudio() {
        if(this.resourceLoader!=null) {
            // stop comes before release. Nothing happens when no player exists.
            this.resourceLoader.stop();
            this.resourceLoader.dispose();
        }
    }

    void resetMember(int index) {
        // computeStats runs before the copy from defaultState, and the copy reads defaultState
        // only after that call.
        this.computeStats(index, this.statOverlays2[index][0], this.statOverlays2[index][1], this.statOverlays2[index][2], this.statOverlays2[index][3], this.statOverlays2[index][4], this.unitStats2[index][33]);
        for (int i=2; i<=18; i++) {
            this.unitStats2[index][i] = this.defaultState[i];
        }
        for (int i=2; i<=9; i++) {
            if (this.unitStats2[index][i]>999) {
                this.unitStats2[index][i] = 999;
            }
        }
        // Slots 29 and 30 are refilled from 2 and 3 after the 999 cap. Both are then capped again,
        // since only 2..9 were capped.
        this.unitStats2[index][29] = this.unitStats2[index][2];
        this.unitStats2[index][30] = this.unitStats2[index][3];
        // Clears the low 12 bits of slot 34 and keeps the upper bits.
        this.unitStats2[index][34]&=0xfffff000;
        if (this.unitStats2[index][30]>this.unitStats2[index][3]) {
            this.unitStats2[index][30] = this.unitStats2[index][3];
        }
        if (this.unitStats2[index][29]>999) {
            this.unitStats2[index][29] = 999;
        }
        if (this.unitStats2[index][30]>999) {
            this.unitStats2[index][30] = 999;
        }
        // partyMetadata holds 13 ints per member. Slot 12 gains 30 on each reset and stops at
        // 9999.
        this.partyMetadata[index*13+12]+=30;
        if (this.partyMetadata[index*13+12]>=9999) {
            this.partyMetadata[index*13+12] = 9999;
        }
    }


    void drawEventScene(Sprite canvas) {
        switch (this.state[3]) {
            case 1:
            // Each dirtyFlags bit redraws one part of the panel. The field starts at 0x0FFF, so
            // the first pass draws every part.
            if ((this.dirtyFlags&0x0002)!=0) {
                // Drawing goes to graphics[bufferIndex]; the canvas argument is not used here.
                this.drawMenuPanel(this.graphics[this.bufferIndex], 14, 0, 24);
                this.drawBackground(this.graphics[this.bufferIndex]);
                this.drawString(this.graphics[this.bufferIndex], this.strings[39], this.screenWidth/2, 13, 1+2, 0xffffff, 0, 0);
                this.drawPanelA(this.graphics[this.bufferIndex]);
            }
            if ((this.dirtyFlags&0x0004)!=0) {
                this.drawBorder(this.graphics[this.bufferIndex], 0, 46, 136, 392, 172);
                if (this.cursors[3][2]>0) {
                }
            }
            if ((this.dirtyFlags&0x0008)!=0) {
                this.drawBorder(this.graphics[this.bufferIndex], 0, this.screenWidth-34-300, 42, 300, 88);
                short index = this.cursors[3][0];
                if (this.hasFlag(this.entryIds[index]+872)||(index==(short)0)) {
                    if (this.hasNameSet() != 0) {
                        // goodsDialogArray[12] stores two strings per entry, and the second (odd
                        // index) is shown. An entry whose flag is not set, other than index 0,
                        // shows a placeholder instead.
                        this.drawWrappedText(this.graphics[this.bufferIndex], 3, this.goodsDialogArray[12][index*2+1], 12, 12, 16, 0xffffff, 0);
                    } else {
                        this.drawMessage(this.graphics[this.bufferIndex], 3, this.goodsDialogArray[12][index*2+1], 12, 12, 0xffffff, 0);
                    }
                } else {
                    this.drawString(this.graphics[this.bufferIndex], "\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f\uff1f", this.screenWidth-34-300+12, 54, 4+16, 0xffffff, -1, 0);
                }
                if (this.cursors[3][0]<100) {
                    this.labelText = "" + (this.cursors[3][2]+1<10?"0":" ") + (index+1) + "/";
                } else {
                    this.labelText = "25/";
                }
                this.drawHorizontalBar(this.graphics[this.bufferIndex], -38, 36, 144);
                this.drawString(this.graphics[this.bufferIndex], this.labelText, 48, 50, 8+16, 0xffffff, 0, 0);
                this.drawString(this.graphics[this.bufferIndex], "25", 70, 50, 8+16, 0xffffff, 0, 0);
            }
            break;
            default:
            break;
        }
    }

    void drawTopBar(Sprite canvas, int y) {
        this.drawScaledSprite(canvas, this.images2[34], 0, 0, 40, 22, 0, 0, y, 20);
        // Left cap 40 wide, then 2-pixel slices fill the middle, then the same cap drawn with
        // transform 1 on the right. With screenWidth 480, 200 slices cover x 40..440.
        int i = (this.screenWidth-40-40)/2;
        for (int j=0; j<i; j++) {
            this.drawScaledSprite(canvas, this.images2[34], 40, 0, 2, 22, 0, j*2+40, y, 20);
        }
        this.drawScaledSprite(canvas, this.images2[34], 0, 0, 40, 22, 1, this.screenWidth-40, y, 20);
    }

    void drawDigits(Sprite canvas, int x, int y) {
        this.drawScaledSprite(canvas, this.images2[23], 26, 50, 4, 10, 0, this.offset[0]+x+62, this.offset[1]+y+18, 20);
        this.drawScaledSprite(canvas, this.images2[23], 26, 50, 4, 10, 0, this.offset[0]+x+84, this.offset[1]+y+18, 20);
        // Three fields, drawn buffer[2] leftmost and buffer[0] rightmost, each two digits with a
        // leading 0 below 10. The separators sit at +62 and +84.
        this.drawNumber(canvas, this.offset[0]+x+54, this.offset[1]+y+18, this.buffer[2], 0);
        if (this.buffer[2]<10) {
            this.drawNumber(canvas, this.offset[0]+x+46, this.offset[1]+y+18, 0, 0);
        }
        this.drawNumber(canvas, this.offset[0]+x+75, this.offset[1]+y+18, this.buffer[1], 0);
        if (this.buffer[1]<10) {
            this.drawNumber(canvas, this.offset[0]+x+69, this.offset[1]+y+18, 0, 0);
        }
        this.drawNumber(canvas, this.offset[0]+x+97, this.offset[1]+y+18, this.buffer[0], 0);
        if (this.buffer[0]<10) {
            this.drawNumber(canvas, this.offset[0]+x+91, this.offset[1]+y+18, 0, 0);
        }
    }

    void drawLabel(Sprite canvas, int index, int x, int y) {
        // Labels 3 and 4 are nudged right by 15 and 6 units. The others start at x.
        if (index==3) {
            this.drawString(canvas, this.strings[index+136], x+15, y, 1+16, 0xffffff, 0, 0);
        } else if (index==4) {
            this.drawString(canvas, this.strings[index+136], x+6, y, 1+16, 0xffffff, 0, 0);
        } else {
            this.drawString(canvas, this.strings[index+136], x, y, 1+16, 0xffffff, 0, 0);
        }
    }

    void drawSpriteIcon(Sprite canvas, int spriteIndex, int itemEntry, int x, int y) {
        if (this.hasNameSet() != 0) {
            // The sprite's own origin from overlays[..][7] and [8] is subtracted. Formatted text
            // pads by 12 and plain text by 16.
            this.drawWrappedText(canvas, spriteIndex, this.goodsDialogArray[1][itemEntry], x-this.unitStats[spriteIndex][7]+12, y-this.unitStats[spriteIndex][8]+12, 16, 0xffffff, 0);
        } else {
            this.drawMessage(canvas, spriteIndex, this.goodsDialogArray[1][itemEntry], x-this.unitStats[spriteIndex][7]+16, y-this.unitStats[spriteIndex][8]+16, 0xffffff, 0);
        }
    }

    void drawCharacter(Sprite canvas, int spriteType, int actorIndex, int x, int y, int scale) {
        int xOffset = 0;
        short frameIndex = this.objects[actorIndex][18];
        int setRow = -1;
        if (spriteType>=0) {
            int framePitch = 66;
            int cmdRow;
            // the leading actor follows the pressed direction keys
            if (actorIndex==0) {
                // Only actor 0 reads buttonState. Other actors get a direction only through
                // actors[5] and [6] while charge is set.
                if ((this.buttonState[0]&0x00001004)!=0) {
                    setRow = 0;
                } else if ((this.buttonState[0]&0x00008100)!=0) {
                    setRow = 1;
                }
                if ((this.buttonState[0]&0x00002010)!=0) {
                    cmdRow = 2;
                } else if ((this.buttonState[0]&0x00004040)!=0) {
                    cmdRow = 3;
                } else {
                    cmdRow = -1;
                }
            } else {
                cmdRow = -1;
            }
            if (spriteType==0||spriteType==5||spriteType==6) {
                // Types 0, 5 and 6 use 63-pixel rows and the other types use 66, so row*framePitch
                // depends on this.
                framePitch = 63;
            }
            if (spriteType!=0&&spriteType!=5&&spriteType!=6) {
                if (this.charge) {
                    if (this.objects[actorIndex][5]<0) {
                        cmdRow = 2;
                    } else if (this.objects[actorIndex][5]>0) {
                        cmdRow = 3;
                    }
                    if (this.objects[actorIndex][6]<0) {
                        setRow = 0;
                    } else if (this.objects[actorIndex][6]>0) {
                        setRow = 1;
                    }
                }
                int row;
                if (setRow>-1&&cmdRow>-1) {
                    if (cmdRow==2) {
                        scale = 0;
                        // 99 equals three 33-pixel frame widths, so it moves the source to the
                        // second block of columns.
                        xOffset = 99;
                    } else if (cmdRow==3) {
                        scale = 1;
                    }
                    if (setRow==0) {
                        xOffset = 99;
                        row = 0;
                    } else if (setRow==1) {
                        xOffset = 99;
                        row = 1;
                    } else {
                        row = 0;
                    }
                } else {
                    switch (this.objects[actorIndex][9]) {
                        case 0:
                            row = 2;
                            break;
                        case 1:
                            row = 0;
                            break;
                        case 2:
                        case 3:
                            row = 1;
                            break;
                        default:
                            row = 0;
                            break;
                    }
                }
                // scale is used as an index into alphaLevels in drawImage2, so every value
                // assigned to it must be a valid index there.
                this.drawImage(canvas, this.sprites[spriteType], xOffset+33*this.frameIndices[frameIndex], row*framePitch, 33, framePitch, scale, x, y, 20);
            } else {
                if (this.charge) {
                    if (this.objects[actorIndex][5]<0) {
                        cmdRow = 2;
                    } else if (this.objects[actorIndex][5]>0) {
                        cmdRow = 3;
                    }
                    if (this.objects[actorIndex][6]<0) {
                        setRow = 0;
                    } else if (this.objects[actorIndex][6]>0) {
                        setRow = 1;
                    }
                }
                int row;
                if (setRow>-1&&cmdRow>-1) {
                    if (cmdRow==2) {
                        xOffset = 99;
                        row = setRow==0?0:setRow==1?1:0;
                    } else if (cmdRow==3) {
                        if (setRow==0) {
                            row = 3;
                            xOffset = 0;
                        } else if (setRow==1) {
                            row = 3;
                            xOffset = 99;
                        } else {
                            xOffset = 0;
                            row = 0;
                        }
                    } else {
                        xOffset = 0;
                        row = 0;
                    }
                } else {
                    switch (this.objects[actorIndex][9]) {
                        case 0:
                            row = 2;
                            xOffset = 0;
                            break;
                        case 1:
                            row = 0;
                            xOffset = 0;
                            break;
                        case 2:
                            row = 1;
                            xOffset = 0;
                            break;
                        case 3:
                            row = 2;
                            xOffset = 99;
                            break;
                        default:
                            xOffset = 0;
                            row = 0;
                            break;
                    }
                }
                switch (this.objects[actorIndex][15]) {
                    case 0:
                        scale = 0;
                        break;
                    default:
                        break;
                }
                this.drawImage(canvas, this.sprites[spriteType], xOffset+33*this.frameIndices[frameIndex], row*framePitch, 33, framePitch, scale, x, y, 20);
            }
        }
    }

    void drawMonster(Sprite canvas, int actorIndex, int itemEntry, int x, int y, int scale, int frameIndex) {
        int x1 = 0;
        int spritePos = 0;
        int animFrame;
        if (this.objects[actorIndex][10]!=8) {
            // The frame advances every 3 ticks through 0..2. When actors[10] is 8 it stays on
            // frame 0.
            animFrame = this.frameCount/3%3;
        } else {
            animFrame = 0;
        }
        if (itemEntry>=101&&itemEntry<=102) {
            if (itemEntry==101) {
                this.drawCharacter(canvas, 5, actorIndex, x, y, scale);
            } else {
                this.drawCharacter(canvas, 6, actorIndex, x, y, scale);
            }
        } else if (39==itemEntry&&this.objects[actorIndex][23]!=0) {
            this.drawItemIcon(canvas, actorIndex, itemEntry, x, y, scale, frameIndex);
        } else if (39==itemEntry&&this.objects[actorIndex][23]==0) {
            int id = this.frameIndexes[(itemEntry-6)*7+4];
            int w = 0;
            int x2 = 0;
            int h = 75;
            int ox;
            if (this.objects[actorIndex][9]==0) {
                x2 = 48;
                h = 75;
                ox = 0;
                w = 48;
            } else if (this.objects[actorIndex][9]==1) {
                w = 67;
                x2 = 96;
                h = 78;
                ox = 16;
            } else {
                ox = 0;
            }
            int step = this.frameCount/3%4;
            // step 0..3 maps to rows 0,1,2,1, so the animation swings back and forth instead of
            // jumping from the last row to the first.
            this.drawImage(canvas, this.iconImages[id], x2, (step>=3?1:step%3)*h, w, h, scale, x+ox, y, 20);
            x2 = 0;
            w = 0;
            h = 78;
            if (this.objects[actorIndex][9]==0) {
                w = 67;
                x2 = 163;
                h = 78;
                ox = 16;
            } else if (this.objects[actorIndex][9]==1) {
                w = 48;
                x2 = 0;
                h = 75;
                ox = 0;
            }
            step = this.frameCount/3%4;
            this.drawImage(canvas, this.iconImages[id], x2, (step>=3?1:step%3)*h, w, h, scale, x+ox, y, 20);
        } else {
            byte useCol = 0;
            if (itemEntry==7) {
                useCol = 1;
            }
            int xOffset;
            if (useCol==1) {
                // drawImage2 doubles destination coordinates, so half the extra width is halved
                // again. A 64-wide frame gives (64-32)/2/2 = 8 units, which is 16 pixels.
                xOffset = x-(this.frameIndexes[(itemEntry-6)*7+2]-32)/2/2;
            } else {
                xOffset = x;
            }
            itemEntry-=6;
            if (this.objects[actorIndex][1]>=85&&this.objects[actorIndex][1]<=100) {
                // Maps actors[1] 85..100 onto entries 35..49 and skips one number from 95 on, so
                // 94 and 95 both use entry 44. This replaces itemEntry after xOffset has already
                // been taken from the caller's value.
                itemEntry = this.objects[actorIndex][1]-85+35-(this.objects[actorIndex][1]>=95?1:0);
            } else if (this.objects[actorIndex][1]==104) {
                itemEntry = 34;
            }
            int spriteId = this.frameIndexes[itemEntry*7+4];
            // entries of 7: x, y, w, h, image index, -, layout type
            if (this.frameIndexes[itemEntry*7+6]==1) {
                if (this.objects[actorIndex][15]==0) {
                    int e = scale;
                    if (this.objects[actorIndex][9]==3) {
                        e = 1;
                    } else {
                        e = 0;
                    }
                    scale = e;
                }
                switch (this.objects[actorIndex][9]) {
                    case 0:
                        spritePos = this.frameIndexes[itemEntry*7+1]+this.frameIndexes[itemEntry*7+3]*2;
                        break;
                    case 1:
                        spritePos = this.frameIndexes[itemEntry*7+1];
                        break;
                    case 2:
                        spritePos = this.frameIndexes[itemEntry*7+1]+this.frameIndexes[itemEntry*7+3]*1;
                        break;
                    case 3:
                        spritePos = this.frameIndexes[itemEntry*7+1]+this.frameIndexes[itemEntry*7+3]*1;
                        break;
                    default:
                        break;
                }
                x1 = this.frameIndexes[itemEntry*7+0]+this.frameIndexes[itemEntry*7+2]*this.frameIndices[frameIndex];
            } else if (this.frameIndexes[itemEntry*7+6]==2) {
                // The 2x2 grid is walked by animFrame 0,1,2: (col 0,row 0), (col 1,row 0), (col
                // 0,row 1). The bottom-right cell is never used.
                spritePos = (animFrame/2)*this.frameIndexes[itemEntry*7+3];
                x1 = (animFrame%2)*this.frameIndexes[itemEntry*7+2];
            } else if (this.frameIndexes[itemEntry*7+6]==0) {
                spritePos = 0;
                x1 = 0;
            } else if (this.frameIndexes[itemEntry*7+6]==3) {
                spritePos = animFrame*this.frameIndexes[itemEntry*7+3];
                x1 = 0;
            } else if (this.frameIndexes[itemEntry*7+6]==4) {
                x1 = this.frameIndexes[itemEntry*7+2]*this.frameIndices[frameIndex];
                // Facing 3 drops the base x of the entry and adds 99 below, taking its column
                // block from the left edge of the sheet.
                if (this.objects[actorIndex][9]!=3) {
                    x1 += this.frameIndexes[itemEntry*7+0];
                }
                switch (this.objects[actorIndex][9]) {
                    case 0:
                        spritePos = this.frameIndexes[itemEntry*7+1]+this.frameIndexes[itemEntry*7+3]*2;
                        break;
                    case 1:
                        spritePos = this.frameIndexes[itemEntry*7+1];
                        break;
                    case 2:
                        spritePos = this.frameIndexes[itemEntry*7+1]+this.frameIndexes[itemEntry*7+3]*1;
                        break;
                    case 3:
                        spritePos = this.frameIndexes[itemEntry*7+1];
                        scale = this.objects[actorIndex][15]==0?0:scale;
                        x1+=99;
                        break;
                    default:
                        spritePos = 0;
                        break;
                }
            } else {
                spritePos = 0;
            }
            this.drawImage(canvas, this.iconImages[spriteId], x1, spritePos, this.frameIndexes[itemEntry*7+2], this.frameIndexes[itemEntry*7+3], scale, xOffset, y, 20);
        }
    }

    void drawImage(Sprite canvas, Sprite2 image, int x, int y, int w, int h, int effectType, int x2, int y2, int anchor) {
        if (image!=null) {
            // Destination coordinates are doubled, so callers give positions at half scale. The
            // anchor argument is not passed on; 20 is always used. A null image draws nothing.
            canvas.drawRegion(image, x, y, w, h, this.alphaLevels[effectType], x2*2, y2*2, 20);
        }
    }

    boolean hasSkill(int index, int target) {
        int row = 5;
        boolean found = false;
        // Only indexes below 5 can have a skill. In mode 5, flag 0x20 in [48] blocks every skill
        // and sandEffect grants every skill.
        if (index<5) {
            if (this.state[0]==5) {
                if ((this.unitStats3[index][48]&0x00000020)!=0) {
                    return found;
                }
                if (this.sandEffect) {
                    return true;
                }
            }
            // Targets are grouped into rows: 0-9, 10-28, 29-43, 44-52, 53-66. Each row's 40 slots
            // are searched for an exact match.
            if (target<=9) {
                row = 0;
            } else if (target<=28) {
                row = 1;
            } else if (target<=43) {
                row = 2;
            } else if (target<=52) {
                row = 3;
            } else if (target<=66) {
                row = 4;
            }
            for (int i = 0; i<40; i++) {
                if (this.dialogData[index][row][i]==target) {
                    return true;
                }
            }
            return found;
        }
        return found;
    }

    int pickTargetInRange(boolean enemySide) {
        this.provokeFound = false;
        int range;
        if (enemySide) {
            int i;
            // The roll is drawn before the flag check, so one random value is used even when a
            // flagged member is returned.
            range = this.randomInRange(this.partySize, this.enemyCount);
            i = this.partySize;
            for (; i<this.enemyCount; i++) {
                if (this.unitStats3[i][45]>0&&(this.unitStats3[i][49]&0x00000100)!=0) {
                    this.provokeFound = true;
                    if (this.randomInRange(0, 99)<80) {
                        return i;
                    }
                }
            }
        } else {
            int i;
            // The party side uses only the first partySize-2 slots, the same as pickTarget.
            range = this.randomInRange(0, this.partySize-2-1);
            i = 0;
            for (; i<this.partySize-2; i++) {
                if (this.unitStats3[i][45]>0&&(this.unitStats3[i][49]&0x00000100)!=0) {
                    this.provokeFound = true;
                    if (this.randomInRange(0, 99)<80) {
                        return i;
                    }
                }
            }
        }
        return range;
    }

}
