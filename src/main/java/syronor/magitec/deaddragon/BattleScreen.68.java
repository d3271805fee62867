package syronor.magitec.deaddragon;
import android.graphics.Point;
import engine.lib.graphics.BasePanel;

class BattleScreen extends BasePanel implements Runnable {

    int screenX;
    int screenY;
    int area0Width;
    int screenWidth;
    ButtonTracker battleView;
    SceneData sceneData;
    Point cursorPoint = new Point();
    boolean pause = false;
    byte mode = 0;
    boolean battleStopped;
    byte playerTurns;
    boolean initialized;
    byte gear_action;
    boolean isProcessActionAll;
    short[][][] actionTable;
    byte battleStep;
    int[][] unitStats3;
    int[][] actionTable2;
    int[][] targetLists;
    byte[] effectFlag;
    short[] costTable2;
    byte[] actionKind;
    boolean running;
    Thread thread;

    /**
     * Builds the turn order for all 20 characters, ranked by ascending column 63. A character
     * whose column 45 or column 6 is <= 0, or whose column 48 has bit 2 set, gets key -1 and is
     * ranked after everyone else. Per entry, battleValue[layer][entry] holds [0] character index,
     * [1] x, [2] y, [3] rank and [4] sort key. Entry 14 is handled separately in turns 1 to 4.
     */
    void setupActionTable(int turn) {
        int[] newSort = new int[20];
        int[] newArray = new int[20];
        for (int i = 0; i < 20; i++) {
            newArray[i] = i;
            if (this.unitStats3[i][45] <= 0 || this.unitStats3[i][6] <= 0 || (this.unitStats3[i][48] & 2) != 0) {
                newSort[i] = -1;
            } else {
                newSort[i] = this.unitStats3[i][63];
            }
        }
        // sort by turn order, characters that cannot act (-1) go last
        for (int i2 = 0; i2 < 19; i2++) {
            // Swaps only when the later key is usable and either beats the earlier one or the
            // earlier one is -1, so all -1 keys sink to the end. Example: keys {30,-1,10} become
            // {10,30,-1} and the order becomes {2,0,1}.
            for (int u = i2 + 1; u < 20; u++) {
                if (newSort[u] >= 0 && (newSort[i2] > newSort[u] || newSort[i2] < 0)) {
                    int temp = newSort[i2];
                    newSort[i2] = newSort[u];
                    newSort[u] = temp;
                    int temp2 = newArray[i2];
                    newArray[i2] = newArray[u];
                    newArray[u] = temp2;
                }
            }
        }
        // Set for every turn value, including ones matched by no branch.
        this.battleStep = 6;
        if (turn == 0) {
            for (int i3 = 0; i3 < 14; i3++) {
                int count5 = 0;
                // newArray is a permutation of 0..19, so the search always stops below 20 and
                // newSort[count5] is in range.
                while (count5 < 20 && newArray[count5] != i3) {
                    count5++;
                }
                for (int j = 0; j < 3; j++) {
                    this.actionTable[j][i3][0] = (short) i3;
                    this.actionTable[j][i3][3] = (short) count5;
                    this.actionTable[j][i3][4] = (short) newSort[count5];
                    // y is 45 for every entry in layers 0 and 1; layer 2 is overwritten below with
                    // rank*20+45, so rank 3 gives y = 105.
                    this.actionTable[j][i3][1] = (short) (this.area0Width + 452);
                    this.actionTable[j][i3][2] = 45;
                }
                this.actionTable[2][i3][1] = (short) (this.area0Width + 452);
                this.actionTable[2][i3][2] = (short) ((count5 * 20) + 45);
            }
        } else if (turn == 1) {
            for (int i4 = 0; i4 < 14; i4++) {
                int count6 = 0;
                while (count6 < 20 && newArray[count6] != i4) {
                    count6++;
                }
                this.actionTable[2][i4][0] = (short) i4;
                this.actionTable[2][i4][3] = (short) count6;
                this.actionTable[2][i4][4] = (short) newSort[count6];
                this.actionTable[2][i4][2] = (short) ((count6 * 20) + 45);
                // Entries with column 45 <= 0 sit 36 pixels further right.
                if (this.unitStats3[i4][45] <= 0) {
                    this.actionTable[2][i4][1] = (short) (this.area0Width + 488);
                } else {
                    this.actionTable[2][i4][1] = (short) (this.area0Width + 452);
                }
            }
            // Entry 14 in layer 2 holds a character index, or a negative value for none. The
            // index's layers 0 and 1 must take entry 14's layer-0 position before entry 14 is
            // reset below; in the other order they would get the reset position.
            short si2 = this.actionTable[2][14][0];
            if (si2 >= 0) {
                this.actionTable[0][si2][1] = this.actionTable[0][14][1];
                this.actionTable[0][si2][2] = this.actionTable[0][14][2];
                this.actionTable[1][si2][1] = this.actionTable[0][si2][1];
                this.actionTable[1][si2][2] = this.actionTable[0][si2][2];
            }
            if (si2 >= 0) {
                this.actionTable[0][14][1] = (short) (this.area0Width + 452);
                this.actionTable[0][14][2] = 45;
                this.actionTable[1][14][1] = (short) (this.area0Width + 452);
                this.actionTable[1][14][2] = 45;
                this.actionTable[2][14][1] = (short) (this.area0Width + 488);
                this.actionTable[2][14][2] = 45;
            } else {
                this.actionTable[0][14][1] = (short) (this.area0Width + 488);
                this.actionTable[1][14][1] = (short) (this.area0Width + 488);
                this.actionTable[2][14][1] = (short) (this.area0Width + 488);
            }
        } else if (turn == 2) {
            short si3 = this.actionTable[2][14][0];
            for (int i5 = 0; i5 < 20; i5++) {
                newArray[i5] = i5;
                if (i5 == 14) {
                    // Entry 14 keeps its stored key whatever its character's state. The others
                    // reuse the key stored in layer 0, not column 63.
                    newSort[i5] = this.actionTable[0][14][4];
                } else if (this.unitStats3[i5][45] <= 0 || this.unitStats3[i5][6] <= 0 || (this.unitStats3[i5][48] & 2) != 0) {
                    newSort[i5] = -1;
                } else {
                    newSort[i5] = this.actionTable[0][i5][4];
                }
            }
            for (int i6 = 0; i6 < 19; i6++) {
                for (int u2 = i6 + 1; u2 < 20; u2++) {
                    if (newSort[u2] >= 0 && (newSort[i6] > newSort[u2] || newSort[i6] < 0)) {
                        int temp3 = newSort[i6];
                        newSort[i6] = newSort[u2];
                        newSort[u2] = temp3;
                        int temp4 = newArray[i6];
                        newArray[i6] = newArray[u2];
                        newArray[u2] = temp4;
                    }
                }
            }
            for (int i7 = 0; i7 < 15; i7++) {
                int count7 = 0;
                while (count7 < 20 && newArray[count7] != i7) {
                    count7++;
                }
                if (i7 != 14) {
                    this.actionTable[2][i7][0] = (short) i7;
                } else {
                    // Entry 14 keeps the index saved before the sort rather than taking 14.
                    this.actionTable[2][i7][0] = si3;
                }
                this.actionTable[2][i7][3] = (short) count7;
                this.actionTable[2][i7][4] = (short) newSort[count7];
                this.actionTable[2][i7][1] = (short) (this.area0Width + 452);
                this.actionTable[2][i7][2] = (short) ((count7 * 20) + 45);
                // The >= 0 check is needed because entry 14's index can be negative and must not
                // be used to index stPlayer.
                if (this.actionTable[2][i7][0] >= 0 && this.unitStats3[this.actionTable[2][i7][0]][45] <= 0) {
                    this.actionTable[2][i7][1] = (short) (this.area0Width + 488);
                    this.actionTable[2][i7][2] = this.actionTable[0][i7][2];
                }
            }
        } else if (turn == 3) {
            // The character whose index is in layer 0, entry 14 gets key 0, the lowest usable key,
            // so it is ranked ahead of any character with a positive key. The can't-act checks
            // come first, so that character still gets -1 when it cannot act.
            short si4 = this.actionTable[2][14][0];
            short ti = this.actionTable[0][14][0];
            for (int i8 = 0; i8 < 20; i8++) {
                newArray[i8] = i8;
                if (i8 == 14) {
                    newSort[i8] = this.actionTable[0][14][4];
                } else if (this.unitStats3[i8][45] <= 0 || this.unitStats3[i8][6] <= 0 || (this.unitStats3[i8][48] & 2) != 0) {
                    newSort[i8] = -1;
                } else if (ti == i8) {
                    newSort[i8] = 0;
                } else {
                    newSort[i8] = this.unitStats3[i8][63];
                }
            }
            for (int i9 = 0; i9 < 19; i9++) {
                for (int u3 = i9 + 1; u3 < 20; u3++) {
                    if (newSort[u3] >= 0 && (newSort[i9] > newSort[u3] || newSort[i9] < 0)) {
                        int temp5 = newSort[i9];
                        newSort[i9] = newSort[u3];
                        newSort[u3] = temp5;
                        int temp6 = newArray[i9];
                        newArray[i9] = newArray[u3];
                        newArray[u3] = temp6;
                    }
                }
            }
            for (int i10 = 0; i10 < 15; i10++) {
                int count8 = 0;
                while (count8 < 20 && newArray[count8] != i10) {
                    count8++;
                }
                if (i10 != 14) {
                    this.actionTable[2][i10][0] = (short) i10;
                } else {
                    this.actionTable[2][i10][0] = si4;
                }
                this.actionTable[2][i10][3] = (short) count8;
                this.actionTable[2][i10][4] = (short) newSort[count8];
                this.actionTable[2][i10][2] = (short) ((count8 * 20) + 45);
                this.actionTable[2][i10][1] = (short) (this.area0Width + 452);
                // A negative layer-0 key means the entry was not ranked before. Layer 2's new
                // values are copied into layers 0 and 1 at the +488 column. Ranked entries only
                // move back to the +452 column.
                if (this.actionTable[0][i10][4] < 0) {
                    this.actionTable[0][i10][1] = (short) (this.area0Width + 488);
                    this.actionTable[0][i10][2] = (short) ((count8 * 20) + 45);
                    this.actionTable[1][i10][1] = (short) (this.area0Width + 488);
                    this.actionTable[1][i10][2] = (short) ((count8 * 20) + 45);
                    this.actionTable[0][i10][0] = this.actionTable[2][i10][0];
                    this.actionTable[0][i10][3] = this.actionTable[2][i10][3];
                    this.actionTable[0][i10][4] = this.actionTable[2][i10][4];
                    this.actionTable[1][i10][0] = this.actionTable[2][i10][0];
                    this.actionTable[1][i10][3] = this.actionTable[2][i10][3];
                    this.actionTable[1][i10][4] = this.actionTable[2][i10][4];
                } else {
                    this.actionTable[0][i10][1] = (short) (this.area0Width + 452);
                    this.actionTable[1][i10][1] = (short) (this.area0Width + 452);
                }
            }
        } else if (turn == 4) {
            short si5 = this.actionTable[2][14][0];
            for (int i11 = 0; i11 < 20; i11++) {
                newArray[i11] = i11;
                if (i11 == 14) {
                    // Entry 14 is forced to -1 so it is ranked last; it is then cleared below.
                    newSort[i11] = -1;
                } else if (this.unitStats3[i11][45] <= 0 || this.unitStats3[i11][6] <= 0 || (this.unitStats3[i11][48] & 2) != 0) {
                    newSort[i11] = -1;
                } else {
                    newSort[i11] = this.unitStats3[i11][63];
                }
            }
            for (int i12 = 0; i12 < 19; i12++) {
                for (int u4 = i12 + 1; u4 < 20; u4++) {
                    if (newSort[u4] >= 0 && (newSort[i12] > newSort[u4] || newSort[i12] < 0)) {
                        int temp7 = newSort[i12];
                        newSort[i12] = newSort[u4];
                        newSort[u4] = temp7;
                        int temp8 = newArray[i12];
                        newArray[i12] = newArray[u4];
                        newArray[u4] = temp8;
                    }
                }
            }
            for (int i13 = 0; i13 < 15; i13++) {
                int count9 = 0;
                while (count9 < 20 && newArray[count9] != i13) {
                    count9++;
                }
                if (i13 != 14) {
                    this.actionTable[2][i13][0] = (short) i13;
                } else {
                    this.actionTable[2][i13][0] = si5;
                }
                this.actionTable[2][i13][3] = (short) count9;
                this.actionTable[2][i13][4] = (short) newSort[count9];
                this.actionTable[2][i13][1] = (short) (this.area0Width + 452);
                this.actionTable[2][i13][2] = (short) ((count9 * 20) + 45);
            }
            // Clearing the index marks entry 14 empty for turn 1's >= 0 checks.
            this.actionTable[2][14][0] = -1;
            this.actionTable[2][14][1] = (short) (this.area0Width + 488);
            this.actionTable[0][14][1] = (short) (this.area0Width + 488);
            this.actionTable[1][14][1] = (short) (this.area0Width + 488);
        }
    }

    /**
     * Fills row i of actionTable with [0] action type, [1] item index, [2] action kind and [3]
     * actor, and fills targetLists[charNo]. Column 61 >= 0 means an item is scheduled; -1 means
     * none.
     */
    void chooseAction(int i, int charNo) {
        int p = randomInRange(0, 99);
        int[] choice1 = new int[20];
        short[] actKinds = new short[4];
        // The weights add up to 100, so a draw of 0..99 always lands in one of the first three
        // slots and the fourth slot is never chosen. Example: a draw of 50 passes 45, then falls
        // under 45+35=80, so slot 1 is used.
        byte[] weight = {45, 35, 20, 0};
        this.actionTable2[i][3] = charNo;
        // The actor acts only if column 48 has neither bit 2 nor bit 8 set and column 45 is above
        // 0; otherwise the else branch at the end records why it cannot.
        if ((this.unitStats3[charNo][48] & 0xa) == 0 && this.unitStats3[charNo][45] > 0) {
            if ((this.unitStats3[charNo][48] & 0x10) != 0) {
                // confused: attack a random living character
                this.actionTable2[i][0] = 0;
                this.actionTable2[i][2] = 0;
                this.actionTable2[i][3] = charNo;
                // Rerolls until the target is not index playerTurns-1 or playerTurns-2 and has
                // column 45 > 0. At least one such index must exist, or this never ends.
                do {
                    this.targetLists[charNo][0] = randomInRange(0, 19);
                } while (this.targetLists[charNo][0] == this.playerTurns - 1 || this.targetLists[charNo][0] == this.playerTurns - 2 || this.unitStats3[this.targetLists[charNo][0]][45] <= 0);
                this.actionTable2[i][1] = 0;
            } else {
                int k;
                for (k = 0; k < 3; k++) {
                    p = randomInRange(0, 99);
                }
                do {
                    // Needs pickTarget(true) to be able to return an index with column 45 > 0, or
                    // this never ends.
                    this.targetLists[charNo][0] = pickTarget(true);
                } while (this.unitStats3[this.targetLists[charNo][0]][45] <= 0);
                if ((this.unitStats3[k][48] & 0x800) == 0) {
                    if (!this.isProcessActionAll) {
                        // Taken modulo 120, so a non-negative column 66 gives 0..119. Each flag
                        // below fires on a cycle of this count: 0x20000 on remainder 4 of 5,
                        // 0x40000 on multiples of 5, 0x8000 on remainder 2 of 3, 0x10000 on
                        // multiples of 3, 0x2000 on odd values, 0x4000 on even values, and 0x1000
                        // always. Example: 15 matches 0x40000, 0x10000 and 0x2000. All of them
                        // write the same low byte of column 30, so their order does not matter.
                        this.gear_action = (byte) (this.unitStats3[charNo][66] % 120);
                        if ((this.unitStats3[charNo][31] & 0x20000) != 0 && this.gear_action != 0 && this.gear_action % 5 == 4) {
                            this.unitStats3[charNo][61] = this.unitStats3[charNo][30] & 0xff;
                        }
                        if ((this.unitStats3[charNo][31] & 0x40000) != 0 && (this.gear_action == 0 || (this.gear_action >= 5 && this.gear_action % 5 == 0))) {
                            this.unitStats3[charNo][61] = this.unitStats3[charNo][30] & 0xff;
                        }
                        if ((this.unitStats3[charNo][31] & 0x8000) != 0 && this.gear_action != 0 && this.gear_action % 3 == 2) {
                            this.unitStats3[charNo][61] = this.unitStats3[charNo][30] & 0xff;
                        }
                        if ((this.unitStats3[charNo][31] & 0x10000) != 0 && (this.gear_action == 0 || (this.gear_action >= 3 && this.gear_action % 3 == 0))) {
                            this.unitStats3[charNo][61] = this.unitStats3[charNo][30] & 0xff;
                        }
                        if ((this.unitStats3[charNo][31] & 0x2000) != 0 && this.gear_action != 0 && this.gear_action % 2 == 1) {
                            this.unitStats3[charNo][61] = this.unitStats3[charNo][30] & 0xff;
                        }
                        if ((this.unitStats3[charNo][31] & 0x4000) != 0 && (this.gear_action == 0 || (this.gear_action >= 2 && this.gear_action % 2 == 0))) {
                            this.unitStats3[charNo][61] = this.unitStats3[charNo][30] & 0xff;
                        }
                        if ((this.unitStats3[charNo][31] & 0x1000) != 0) {
                            this.unitStats3[charNo][61] = this.unitStats3[charNo][30] & 0xff;
                        }
                        // The threshold behaviours below run only while column 67 is <= 0. Any
                        // branch that fires sets it to 3, which holds them off until it is counted
                        // down again.
                        if (this.unitStats3[charNo][67] <= 0) {
                            // Bit 8 is a three-stage trigger on column 45 against column 2, with
                            // column 62 holding the stage reached (0..3). Only the next stage can
                            // fire per call. Example: with column 2 = 200 the stages fire at
                            // <=150, <=100 and <=50; a drop straight to 40 fires stage 1 now and
                            // stage 2 on the next call.
                            if ((this.unitStats3[charNo][31] & 8) != 0 && this.unitStats3[charNo][62] < 3) {
                                if (this.unitStats3[charNo][62] < 1) {
                                    if (this.unitStats3[charNo][45] <= (this.unitStats3[charNo][2] * 3) / 4) {
                                        this.unitStats3[charNo][62] = 1;
                                        this.unitStats3[charNo][61] = (this.unitStats3[charNo][30] >> 8) & 0xff;
                                    }
                                } else if (this.unitStats3[charNo][62] < 2) {
                                    if (this.unitStats3[charNo][45] <= (this.unitStats3[charNo][2] * 1) / 2) {
                                        this.unitStats3[charNo][62] = 2;
                                        this.unitStats3[charNo][61] = (this.unitStats3[charNo][30] >> 8) & 0xff;
                                    }
                                } else if (this.unitStats3[charNo][62] < 3 && this.unitStats3[charNo][45] <= (this.unitStats3[charNo][2] * 1) / 4) {
                                    this.unitStats3[charNo][62] = 3;
                                    this.unitStats3[charNo][61] = (this.unitStats3[charNo][30] >> 8) & 0xff;
                                }
                            }
                            // Example: with column 2 = 200 this fires at column 45 <= 60. Bit 0x20
                            // fires once, guarded by column 62; bit 0x10 alone fires on every call
                            // and sets the column 67 wait.
                            if ((this.unitStats3[charNo][31] & 0x30) != 0 && this.unitStats3[charNo][45] <= (this.unitStats3[charNo][2] * 3) / 10) {
                                if ((this.unitStats3[charNo][31] & 0x20) != 0) {
                                    if (this.unitStats3[charNo][62] < 1) {
                                        this.unitStats3[charNo][62] = 1;
                                        this.unitStats3[charNo][61] = (this.unitStats3[charNo][30] >> 8) & 0xff;
                                    }
                                } else {
                                    this.unitStats3[charNo][61] = (this.unitStats3[charNo][30] >> 8) & 0xff;
                                    this.unitStats3[charNo][67] = 3;
                                }
                            }
                            // Counts characters from playerTurns to 19 that are alive and at or
                            // below 3/10 of their column 2.
                            if ((this.unitStats3[charNo][31] & 0xc0) != 0) {
                                for (int i22 = 0; i22 < 20; i22++) {
                                    choice1[i22] = -1;
                                }
                                int numHp = 0;
                                for (int i3 = this.playerTurns; i3 < 20; i3++) {
                                    if (this.unitStats3[i3][45] > 0 && this.unitStats3[i3][45] <= (this.unitStats3[i3][2] * 3) / 10) {
                                        numHp++;
                                    }
                                }
                                // With bit 0x80 set and column 62 already above 0, the count is
                                // treated as zero, so this branch fires only once.
                                if (((this.unitStats3[charNo][31] & 0x80) != 0 && this.unitStats3[charNo][62] > 0 ? 0 : numHp) > 0) {
                                    this.unitStats3[charNo][61] = (this.unitStats3[charNo][30] >> 8) & 0xff;
                                    int indexItem = this.unitStats3[charNo][61];
                                    this.actionTable2[i][0] = 4;
                                    this.actionTable2[i][1] = indexItem;
                                    this.actionTable2[i][2] = this.actionKind[indexItem];
                                    this.actionTable2[i][3] = charNo;
                                    // Item 32 targets every qualifying index; any other item
                                    // targets one qualifying index picked at random. Unused slots
                                    // stay -1.
                                    if (this.unitStats3[charNo][61] == 32) {
                                        for (int i4 = this.playerTurns; i4 < 20; i4++) {
                                            if (this.unitStats3[i4][45] > 0 && this.unitStats3[i4][45] <= (this.unitStats3[i4][2] * 3) / 10) {
                                                choice1[i4] = i4;
                                            }
                                        }
                                    } else {
                                        // Ends because numHp > 0 guarantees at least one index in
                                        // range that passes the check.
                                        int j;
                                        do {
                                            j = randomInRange(this.playerTurns, 19);
                                        } while (this.unitStats3[j][45] <= 0 || this.unitStats3[j][45] > (this.unitStats3[j][2] * 3) / 10);
                                        choice1[j] = j;
                                    }
                                    this.targetLists[charNo] = choice1;
                                    this.unitStats3[charNo][62] = 1;
                                    this.unitStats3[charNo][61] = -1;
                                    // Only a positive cost reschedules the actor. Integer division
                                    // is used: a cost of 100 at speed 30 adds an order of 3.
                                    if (this.costTable2[indexItem] > 0) {
                                        this.unitStats3[charNo][63] = nextUniqueId(charNo, this.costTable2[indexItem] / getAdjustedValue(charNo), true);
                                        this.effectFlag[1] = 0;
                                        this.effectFlag[2] = 0;
                                        this.effectFlag[3] = 0;
                                    }
                                    this.unitStats3[charNo][67] = 3;
                                    return;
                                }
                            }
                            if ((this.unitStats3[charNo][31] & 0x100) != 0 && (this.unitStats3[charNo][48] & 0x3e0000) != 0) {
                                this.unitStats3[charNo][61] = (this.unitStats3[charNo][30] >> 8) & 0xff;
                                this.unitStats3[charNo][67] = 3;
                            }
                            if ((this.unitStats3[charNo][31] & 0x200) != 0 && isBadNearBy(0)) {
                                this.unitStats3[charNo][61] = (this.unitStats3[charNo][30] >> 8) & 0xff;
                                this.unitStats3[charNo][67] = 3;
                            }
                            if ((this.unitStats3[charNo][31] & 0x400) != 0) {
                                for (int i23 = 0; i23 < 20; i23++) {
                                    choice1[i23] = -1;
                                }
                                int numHp2 = 0;
                                // Counts living characters below playerTurns-2 whose column 65 is
                                // 1.
                                for (int i5 = 0; i5 < this.playerTurns - 2; i5++) {
                                    if (this.unitStats3[i5][45] > 0 && this.unitStats3[i5][65] == 1) {
                                        numHp2++;
                                    }
                                }
                                if (numHp2 > 0) {
                                    this.unitStats3[charNo][61] = (this.unitStats3[charNo][30] >> 8) & 0xff;
                                    int indexItem = this.unitStats3[charNo][61];
                                    this.actionTable2[i][0] = 4;
                                    this.actionTable2[i][1] = indexItem;
                                    this.actionTable2[i][2] = this.actionKind[indexItem];
                                    this.actionTable2[i][3] = charNo;
                                    if (this.unitStats3[charNo][61] == 32) {
                                        for (int i6 = 0; i6 < this.playerTurns - 2; i6++) {
                                            if (this.unitStats3[i6][45] > 0 && this.unitStats3[i6][65] == 1) {
                                                choice1[i6] = i6;
                                            }
                                        }
                                    } else {
                                        int j;
                                        do {
                                            // Ends because numHp2 > 0 guarantees a living index
                                            // with column 65 equal to 1.
                                            j = randomInRange(0, this.playerTurns - 2);
                                        } while (this.unitStats3[j][45] <= 0 || this.unitStats3[j][65] != 1);
                                        choice1[j] = j;
                                    }
                                    this.targetLists[charNo] = choice1;
                                    this.unitStats3[charNo][61] = -1;
                                    if (this.costTable2[indexItem] > 0) {
                                        this.unitStats3[charNo][63] = nextUniqueId(charNo, this.costTable2[indexItem] / getAdjustedValue(charNo), true);
                                        this.effectFlag[1] = 0;
                                        this.effectFlag[2] = 0;
                                        this.effectFlag[3] = 0;
                                    }
                                    this.unitStats3[charNo][67] = 3;
                                    return;
                                }
                            }
                            if ((this.unitStats3[charNo][31] & 0x800) != 0) {
                                for (int i24 = 0; i24 < 20; i24++) {
                                    choice1[i24] = -1;
                                }
                                if ((this.initialized ? 1 : 0) > 0) {
                                    this.unitStats3[charNo][61] = (this.unitStats3[charNo][30] >> 8) & 0xff;
                                    int indexItem = this.unitStats3[charNo][61];
                                    this.actionTable2[i][0] = 4;
                                    this.actionTable2[i][1] = indexItem;
                                    this.actionTable2[i][2] = this.actionKind[indexItem];
                                    this.actionTable2[i][3] = charNo;
                                    if (this.unitStats3[charNo][61] == 32) {
                                        for (int i7 = 0; i7 < this.playerTurns - 2; i7++) {
                                            if (this.unitStats3[i7][45] > 0 && this.unitStats3[i7][65] == 1) {
                                                choice1[i7] = i7;
                                            }
                                        }
                                    } else {
                                        int j;
                                        // Unlike the 0x400 branch, only column 45 > 0 is required
                                        // here, not column 65.
                                        do {
                                            j = randomInRange(0, this.playerTurns - 2);
                                        } while (this.unitStats3[j][45] <= 0);
                                        choice1[j] = j;
                                    }
                                    this.targetLists[charNo] = choice1;
                                    this.unitStats3[charNo][61] = -1;
                                    if (this.costTable2[indexItem] > 0) {
                                        this.unitStats3[charNo][63] = nextUniqueId(charNo, this.costTable2[indexItem] / getAdjustedValue(charNo), true);
                                        this.effectFlag[1] = 0;
                                        this.effectFlag[2] = 0;
                                        this.effectFlag[3] = 0;
                                    }
                                    this.unitStats3[charNo][67] = 3;
                                    return;
                                }
                            }
                        }
                    }
                    // a scheduled action takes precedence over the random choice
                    if (-1 < this.unitStats3[charNo][61]) {
                        int indexItem2 = this.unitStats3[charNo][61];
                        this.actionTable2[i][0] = 4;
                        this.actionTable2[i][1] = indexItem2;
                        this.actionTable2[i][2] = this.actionKind[indexItem2];
                        this.actionTable2[i][3] = charNo;
                        // Item 187 targets every index from playerTurns to 19 with getHP > 0,
                        // packed from slot 0, with the rest set to -1.
                        if (indexItem2 == 187) {
                            for (int i8 = 0; i8 < 20; i8++) {
                                this.targetLists[charNo][i8] = -1;
                            }
                            int n = 0;
                            for (int i9 = this.playerTurns; i9 < 20; i9++) {
                                if (getHP(i9) > 0) {
                                    this.targetLists[charNo][n] = i9;
                                    n++;
                                }
                            }
                        } else {
                            // Kinds 0, 1, 5, 6, 7, 8, 11, 12 and 13 expand from the chosen target;
                            // kinds 2, 3, 9 and 10 expand from the actor. Any other kind keeps the
                            // current list.
                            switch (this.actionKind[indexItem2]) {
                                case 0:
                                case 1:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 11:
                                case 12:
                                case 13:
                                    this.targetLists[charNo] = getTargets(this.actionKind[indexItem2], this.targetLists[charNo][0]);
                                    break;
                                case 2:
                                case 3:
                                case 9:
                                case 10:
                                    this.targetLists[charNo] = getTargets(this.actionKind[indexItem2], charNo);
                                    break;
                                default:
                                    break;
                            }
                        }
                        this.unitStats3[charNo][61] = -1;
                        return;
                    }
                }
                // p = 0 picks the first of columns 32, 33 and 34 that is non-zero.
                if ((this.unitStats3[charNo][48] & 0x800) != 0) {
                    p = 0;
                }
                // The draw p is compared against running sums of columns 32, 33 and 34. Example:
                // with 50, 30 and 20, a p of 0..49 attacks, 50..79 takes action 1 on the actor
                // itself, and 80..99 casts. A p at or above the sum uses item 143.
                if (this.unitStats3[charNo][32] != 0 && p < this.unitStats3[charNo][32]) {
                    // An actor whose column 50 is >= 5 retargets to someone whose column 50 is <
                    // 5.
                    if (this.unitStats3[charNo][50] >= 5) {
                        do {
                            this.targetLists[charNo][0] = pickTarget(true);
                        } while (this.unitStats3[this.targetLists[charNo][0]][45] <= 0 || this.unitStats3[this.targetLists[charNo][0]][50] >= 5);
                    }
                    this.actionTable2[i][0] = 0;
                    this.actionTable2[i][2] = 0;
                    this.actionTable2[i][1] = 0;
                    this.actionTable2[i][3] = charNo;
                } else if (this.unitStats3[charNo][33] != 0 && p < this.unitStats3[charNo][32] + this.unitStats3[charNo][33]) {
                    this.actionTable2[i][0] = 1;
                    this.actionTable2[i][2] = 0;
                    this.actionTable2[i][1] = 0;
                    this.actionTable2[i][3] = charNo;
                    this.targetLists[charNo][0] = charNo;
                } else if (this.unitStats3[charNo][34] != 0 && p < this.unitStats3[charNo][32] + this.unitStats3[charNo][33] + this.unitStats3[charNo][34]) {
                    // Bit 0x80 in column 48 turns the cast into a plain attack.
                    if ((this.unitStats3[charNo][48] & 0x80) != 0) {
                        this.actionTable2[i][0] = 0;
                        this.actionTable2[i][2] = 0;
                        this.actionTable2[i][1] = 0;
                        this.actionTable2[i][3] = charNo;
                    } else {
                        packInt(actKinds, 0, this.unitStats3[charNo][29]);
                        randomInRange(0, 99);
                        short uu = -1;
                        // pick one of the four spells by weight until a usable one is found
                        pick:
                        while (uu == -1) {
                            int r = 0;
                            int u2 = randomInRange(0, 99);
                            for (int i10 = 0; i10 < 4; i10++) {
                                r += weight[i10];
                                if (u2 < r) {
                                    switch (actKinds[i10]) {
                                        case 225:
                                            if (isBadNearBy(0)) {
                                                this.targetLists[charNo][0] = getNearByBadTarget(0);
                                                uu = actKinds[i10];
                                            }
                                            continue pick;
                                        default:
                                            uu = actKinds[i10];
                                            continue pick;
                                    }
                                }
                            }
                        }
                        this.actionTable2[i][0] = 4;
                        this.actionTable2[i][1] = uu;
                        this.actionTable2[i][2] = this.actionKind[uu];
                        this.actionTable2[i][3] = charNo;
                        // The same retarget applies only to kinds 0 and 5.
                        if ((this.actionKind[uu] == 0 || this.actionKind[uu] == 5) && this.unitStats3[charNo][50] >= 5) {
                            do {
                                this.targetLists[charNo][0] = pickTarget(true);
                            } while (this.unitStats3[this.targetLists[charNo][0]][45] <= 0 || this.unitStats3[this.targetLists[charNo][0]][50] >= 5);
                        }
                        // Unlike the scheduled-item path, kind 4 also expands from the chosen
                        // target here.
                        switch (this.actionKind[uu]) {
                            case 0:
                            case 1:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 11:
                            case 12:
                            case 13:
                                this.targetLists[charNo] = getTargets(this.actionKind[uu], this.targetLists[charNo][0]);
                                break;
                            case 2:
                            case 3:
                            case 9:
                            case 10:
                                this.targetLists[charNo] = getTargets(this.actionKind[uu], charNo);
                                break;
                            default:
                                break;
                        }
                        if (this.costTable2[uu] > 0) {
                            this.unitStats3[charNo][63] = nextUniqueId(charNo, this.costTable2[uu] / getAdjustedValue(charNo), true);
                            this.effectFlag[1] = 0;
                            this.effectFlag[2] = 0;
                            this.effectFlag[3] = 0;
                        }
                    }
                } else {
                    this.actionTable2[i][0] = 4;
                    this.actionTable2[i][1] = 143;
                    this.actionTable2[i][2] = 3;
                    this.actionTable2[i][3] = charNo;
                    this.targetLists[i] = getTargets(3, charNo);
                    onMessage(" m_stBtlAction[ " + i + " ][ BTL_ACT_BUF_CHAR_NO\t] " + this.actionTable2[i][3]);
                }
            }
        } else {
            this.actionTable2[i][0] = -1;
            // Gets -1 when column 45 is <= 0, otherwise column 48 cut to a byte, so values
            // 128..255 come out negative.
            this.actionTable2[i][1] = (byte) (this.unitStats3[charNo][45] <= 0 ? -1 : this.unitStats3[charNo][48]);
            this.actionTable2[i][3] = charNo;
            // Stores the row index i, not a character index.
            this.targetLists[charNo][0] = i;
        }
    }
}
