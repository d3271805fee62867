package syronor.magitec.deaddragon;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;
import android.graphics.Point;
import java.util.Random;

class BattleScreen extends BasePanel implements Runnable {

    Point cursor = new Point();

    boolean paused = false;

    byte mode = 0;

    short lastKey2 = -1;

    short equipSlot3 = -1;
    Random random = new Random();
    Sprite[] graphics = new Sprite[20];
    byte bufferIndex = 0;
    Sprite2[] images2;
    byte[] state;
    short[][] objects;
    int frame;

    int frameCount2;

    int[] damageResult;

    byte actionGauge;
    boolean fastMode2;
    boolean bonusMode;
    boolean paused3;

    int[][] unitStats3;
    int[][] targetLists;
    short[][][] slotTable;
    int frameCount3;

    int screenWidth;
    int screenHeight;

    short[][] cellPositions;
    int targetIndex;

    Page[] panels;
    int activePanel;
    int scrollX;

    boolean dragging;

    void drawSubState(final int arg) {
        drawSprite(this.graphics[this.bufferIndex], 0);
        drawScaledFill(this.graphics[this.bufferIndex], 0, 0, this.screenWidth, this.screenHeight);
        // The background is drawn 480 by 320, shifted vertically by the active panel's scroll.
        drawScaledSprite(this.graphics[this.bufferIndex], this.images2[22], 0, this.panels[this.activePanel].getScrollY(), 480, 320, 0, this.scrollX, 0, 20);

        // Marks every cell whose flag is set; the selected cell gets a larger box
        for (int cell = 0; cell < 18; ++cell) {
            if (cell != 18) {
                // Cell flags start at index 3, so cell 0 reads flag 3 and cell 17 reads flag 20.
                if (this.hasFlag(cell + 3)) {
                    // The 4 by 4 box starts 2 pixels up and left of the stored point, so it is
                    // centred on it. The screen y subtracts the panel scroll, and x adds scrollX.
                    drawScaledFill(this.graphics[this.bufferIndex], this.scrollX + this.cellPositions[cell][0] - 2, this.cellPositions[cell][1] - 2 - this.panels[this.activePanel].getScrollY(), 4, 4);

                    // The selected cell is drawn as a 6 by 6 box with a 4 by 4 box painted over
                    // its centre. This order leaves a one-pixel border. Cells 0 to 8 and 9 to 17
                    // use different value pairs.
                    if (cell == this.state[3] && this.state[2] == 1) {
                        if (cell <= 8) {
                            drawSprite(this.graphics[this.bufferIndex], 16777215);
                        } else {
                            drawSprite(this.graphics[this.bufferIndex], 16776960);
                        }

                        drawScaledFill(this.graphics[this.bufferIndex], this.scrollX + this.cellPositions[cell][0] - 3, this.cellPositions[cell][1] - 3 - this.panels[this.activePanel].getScrollY(), 6, 6);

                        if (cell <= 8) {
                            drawSprite(this.graphics[this.bufferIndex], 8421504);
                        } else {
                            drawSprite(this.graphics[this.bufferIndex], 8421376);
                        }

                        if (this.state[2] == 1) {
                            drawScaledFill(this.graphics[this.bufferIndex], this.scrollX + this.cellPositions[cell][0] - 2, this.cellPositions[cell][1] - 2 - this.panels[this.activePanel].getScrollY(), 4, 4);
                        }
                    } else {
                        if (cell <= 8) {
                            drawSprite(this.graphics[this.bufferIndex], 16777215);
                        } else {
                            drawSprite(this.graphics[this.bufferIndex], 16776960);
                        }

                        drawScaledFill(this.graphics[this.bufferIndex], this.scrollX + this.cellPositions[cell][0] - 2, this.cellPositions[cell][1] - 2 - this.panels[this.activePanel].getScrollY(), 4, 4);
                    }
                }
            }
        }

        // Scroll gauge goes to the right or the left edge depending on objects[0][2]
        if ((this.objects[0][2] / 16 * 2) < 240) {
            // 480 - 18 places the gauge 18 pixels inside the right edge of the 480-wide view.
            drawGauge(this.graphics[this.bufferIndex], 1, this.scrollX + 480 - 18, 0, this.screenHeight, this.panels[this.activePanel].getContentHeight(), this.screenHeight, this.panels[this.activePanel].getScrollY());
        } else {
            drawGauge(this.graphics[this.bufferIndex], 1, this.scrollX, 0, this.screenHeight, this.panels[this.activePanel].getContentHeight(), this.screenHeight, this.panels[this.activePanel].getScrollY());
        }
    }

    /**
     * Returns 0 for tile 30, 1 for tiles 11 to 15, 27 to 29, 31 and 45 to 47, and 10 for any other
     * value, including negative ones.
     */
    int tileCategory(final int tile) {
        int category = 10;

        // Tile 30 is tested first. It falls inside the 27 to 31 range but yields 0, not 1.
        if (tile == 30) {
            category = 0;
        } else if ((tile >= 11 && tile <= 15) || (tile >= 27 && tile <= 31) || (tile >= 45 && tile <= 47)) {
            category = 1;
        }

        return category;
    }

    // Slot layout: [0] kind, [1] skill, [6] side, [7] timer, [9] target, [13] step, [27] start delay.
    // The counters below keep their values from one slot to the next.
    boolean updateEffects() {
        int count = 0;
        int hitIndex = 0;
        int interval = 0;
        int effectType = 0;
        // Each row is one unit. The same index selects unitStats3, damageResult and targetLists.
        // Entry [0] equal to -1 marks a free slot.
        for (int row = 0; row < 17; ++row) {
            for (int slot = 0; slot < 64; ++slot) {
                if (this.slotTable[row][slot][0] != -1) {
                    if (this.slotTable[row][slot][27] <= 0) {
                        short stepBefore = this.slotTable[row][slot][13];
                        short target = this.slotTable[row][slot][9];
                        short oldTimer = this.slotTable[row][slot][15];
                        // The timer drops on every call, before the kind is handled. A slot whose
                        // [7] starts at 1 is freed on this same call and never runs its kind, so a
                        // new slot needs [7] of at least 2 to reach its first step.
                        --this.slotTable[row][slot][7];

                        // This is the only place that frees a slot through its timer. A handler
                        // that sets [7] to 0 but leaves [0] alone ends the slot on the next call,
                        // when the decrement takes the timer below zero.
                        if (this.slotTable[row][slot][7] <= 0) {
                            this.slotTable[row][slot][7] = 0;
                            this.slotTable[row][slot][0] = -1;
                        } else {
                            switch (this.slotTable[row][slot][0]) {
                                case 30: {
                                    // Steps advance only on even frameCount2, so each effect runs
                                    // at half the frame rate, while the timer still counts down
                                    // every call.
                                    if (this.frameCount2 % 2 == 0) {
                                        ++this.slotTable[row][slot][13];
                                        // Skill [1] must be one of the six listed. Otherwise
                                        // interval and count keep whatever an earlier slot left in
                                        // them, and a zero interval makes the modulo above throw
                                        // ArithmeticException.
                                        switch (this.slotTable[row][slot][1]) {
                                            case 3: {
                                                effectType = 31;
                                                // The timer is reset on each counted step to the
                                                // last step number minus the current one, so the
                                                // slot stays alive until its final step. For skill 3
                                                // at step 10 the timer is 10, and the else branch
                                                // below then zeroes it.
                                                this.slotTable[row][slot][7] = (short) (20 - this.slotTable[row][slot][13]);
                                                interval = 4;
                                                count = 2;
                                                break;
                                            }
                                            case 66: {
                                                effectType = 32;
                                                this.slotTable[row][slot][7] = (short) (20 - this.slotTable[row][slot][13]);
                                                interval = 4;
                                                count = 2;
                                                break;
                                            }
                                            case 68: {
                                                effectType = 33;
                                                this.slotTable[row][slot][7] = (short) (28 - this.slotTable[row][slot][13]);
                                                interval = 4;
                                                count = 3;
                                                break;
                                            }
                                            case 80: {
                                                effectType = 34;
                                                this.slotTable[row][slot][7] = (short) (20 - this.slotTable[row][slot][13]);
                                                interval = 6;
                                                count = 2;
                                                break;
                                            }
                                            case 81: {
                                                effectType = 35;
                                                this.slotTable[row][slot][7] = (short) (20 - this.slotTable[row][slot][13]);
                                                interval = 6;
                                                count = 2;
                                                break;
                                            }
                                            case 146: {
                                                effectType = 36;
                                                this.slotTable[row][slot][7] = (short) (20 - this.slotTable[row][slot][13]);
                                                interval = 4;
                                                count = 2;
                                                break;
                                            }
                                        }

                                        // The step is compared at the middle of each interval. For
                                        // skill 3 (interval 4, count 2), hits spawn at steps 2 and
                                        // 6, and step 10 gives 10 / 4 = 2, which is not below
                                        // count, so the effect ends. For skill 80 (interval 6),
                                        // hits spawn at steps 3 and 9, and it ends at step 15.
                                        if (this.slotTable[row][slot][13] % interval == interval / 2) {
                                            if (this.slotTable[row][slot][13] / interval < count) {
                                                // Each spawned piece sits further along as hitIndex
                                                // grows. hitIndex 0 gives offsets 8 and 4, and
                                                // hitIndex 1 gives 24 and 12. The kinds 31 to 36
                                                // created here are handled by the case below.
                                                this.allocAnimation((short) (this.slotTable[row][slot][13] / interval + 10), (short) row, (short) effectType, (short) hitIndex, (short) (hitIndex * 16 + 8), (short) (hitIndex * 8 + 4), this.slotTable[row][slot][6], (short) 12, (short) 0, (short) target, (short) 0);

                                                switch (this.slotTable[row][slot][1]) {
                                                    case 3: {
                                                        this.handleInput(-1, 3, 18, this.unitStats3[row][41] + this.unitStats3[row][43] / 2 + this.randomInRange(-16, 16), this.unitStats3[row][42] + this.unitStats3[row][44] / 2 + this.randomInRange(-16, 16), 0, 0);
                                                        break;
                                                    }
                                                    case 66: {
                                                        this.handleInput(-1, 66, 21, this.unitStats3[row][41] + this.unitStats3[row][43] / 2 + this.randomInRange(-16, 16), this.unitStats3[row][42] + this.unitStats3[row][44] / 2 + this.randomInRange(-16, 16), 0, 0);
                                                        break;
                                                    }
                                                    case 68: {
                                                        this.handleInput(-1, 68, 21, this.unitStats3[row][41] + this.unitStats3[row][43] / 2 + this.randomInRange(-16, 16), this.unitStats3[row][42] + this.unitStats3[row][44] / 2 + this.randomInRange(-16, 16), 0, 0);
                                                        break;
                                                    }
                                                    case 80: {
                                                        this.handleInput(-1, 80, 18, this.unitStats3[row][41] + this.unitStats3[row][43] / 2, this.unitStats3[row][42] + this.unitStats3[row][44] / 2, 0, 0);
                                                        this.handleInput(-1, 80, 57, this.unitStats3[row][41] + this.unitStats3[row][43] / 2, this.unitStats3[row][42] + this.unitStats3[row][44] / 2, 0, 0);
                                                        break;
                                                    }
                                                    case 81: {
                                                        this.handleInput(-1, 81, 22, this.unitStats3[row][41] + this.unitStats3[row][43] / 2, this.unitStats3[row][42] + this.unitStats3[row][44] / 2, 0, 0);
                                                        this.handleInput(-1, 81, 57, this.unitStats3[row][41] + this.unitStats3[row][43] / 2, this.unitStats3[row][42] + this.unitStats3[row][44] / 2, 0, 0);
                                                        break;
                                                    }
                                                    case 146: {
                                                        this.handleInput(-1, 80, 18, this.unitStats3[row][41] + this.unitStats3[row][43] / 2, this.unitStats3[row][42] + this.unitStats3[row][44] / 2, 0, 0);
                                                        this.handleInput(-1, 146, 57, this.unitStats3[row][41] + this.unitStats3[row][43] / 2, this.unitStats3[row][42] + this.unitStats3[row][44] / 2, 0, 0);
                                                        break;
                                                    }
                                                }

                                                ++hitIndex;
                                                // hitIndex is raised before the store, so this path
                                                // never writes entry 0 of the list. hitIndex is not
                                                // reset in this kind, so it keeps counting from
                                                // whatever value an earlier slot left.
                                                this.targetLists[target][hitIndex] = row;
                                            } else {
                                                this.slotTable[row][slot][7] = 0;

                                                switch (this.slotTable[row][slot][1]) {

                                                    // Only skills 80 and 81 do extra work at the end.
                                                    // They act on targetIndex, not on the slot's row.
                                                    case 80: {
                                                        this.handleInput(-1, 80, 61, this.unitStats3[this.targetIndex][41] + this.unitStats3[this.targetIndex][43] / 2, this.unitStats3[this.targetIndex][42] + this.unitStats3[this.targetIndex][44] / 2, 0, 0);
                                                        this.setStatusTimer(this.targetIndex, 0, 125, 4, true);
                                                        break;
                                                    }
                                                    case 81: {
                                                        this.handleInput(-1, 80, 61, this.unitStats3[this.targetIndex][41] + this.unitStats3[this.targetIndex][43] / 2, this.unitStats3[this.targetIndex][42] + this.unitStats3[this.targetIndex][44] / 2, 0, 0);
                                                        this.setStatusTimer(this.targetIndex, 0, 125, 4, true);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    break;
                                }
                                case 31:
                                case 32:
                                case 33:
                                case 34:
                                case 35:
                                case 36: {
                                    if (this.frameCount2 % 2 == 0) {
                                        ++this.slotTable[row][slot][13];

                                        // The kind is mapped back to the skill that spawned it in
                                        // case 30: 31 to 3, 32 to 66, 33 to 68, 34 to 80, 35 to
                                        // 81, and 36 to 146.
                                        if (this.slotTable[row][slot][13] >= 4) {
                                            if (this.slotTable[row][slot][0] == 31) {
                                                this.applyDamage(target, row, 3);
                                            } else if (this.slotTable[row][slot][0] == 32) {
                                                this.applyDamage(target, row, 66);
                                            } else if (this.slotTable[row][slot][0] == 33) {
                                                this.applyDamage(target, row, 68);
                                            } else if (this.slotTable[row][slot][0] == 34) {
                                                this.applyDamage(target, row, 80);
                                            } else if (this.slotTable[row][slot][0] == 35) {
                                                this.applyDamage(target, row, 81);
                                            } else if (this.slotTable[row][slot][0] == 36) {
                                                this.applyDamage(target, row, 146);
                                            }

                                            // Same rule as the other damage path: a non-negative
                                            // result is subtracted from HP [45], and HP never goes
                                            // below 0 here.
                                            if (this.damageResult[row] >= 0) {
                                                this.unitStats3[row][45] -= this.damageResult[row];

                                                if (this.unitStats3[row][45] < 0) {
                                                    this.unitStats3[row][45] = 0;
                                                }
                                            }

                                            if (this.damageResult[row] < 0) {
                                                this.setAction(row, 16);
                                            } else {
                                                this.setAction(row, 7);

                                                // The skill-146 effect can set bit 0 of [48], but
                                                // only when the low 12 bits of [48] are all clear,
                                                // bit 0 of [19] is clear, and damage was not
                                                // negative.
                                                if (this.slotTable[row][slot][0] == 36 && (this.unitStats3[row][48] & 0xfff) == 0 && (this.unitStats3[row][19] & 1) == 0) {
                                                    if (this.rollHitChance(target, row, 25)) {
                                                        final int[] array = this.unitStats3[row];
                                                        final int n = 48;
                                                        array[n] |= 1;
                                                    }
                                                }
                                            }

                                            // Unlike case 30, the slot is freed on the same call
                                            // as its hit.
                                            this.slotTable[row][slot][7] = 0;
                                            this.slotTable[row][slot][0] = -1;
                                        }
                                    }

                                    break;
                                }
                                case 10: {
                                    if (this.frameCount2 % 2 == 0) {
                                        ++this.slotTable[row][slot][13];
                                        count = 6;
                                        // count first serves as the trigger step, which is the
                                        // sixth counted step. It is then overwritten with the
                                        // number of hits. The == test fires only once, and the
                                        // timer is zeroed afterwards.
                                        if (this.slotTable[row][slot][13] == count) {
                                            if (this.slotTable[row][slot][1] == 8) {
                                                effectType = 11;
                                                count = this.randomInRange(1, 3);
                                            } else if (this.slotTable[row][slot][1] == 9) {
                                                effectType = 12;
                                                count = this.randomInRange(2, 6);
                                            } else if (this.slotTable[row][slot][1] == 67) {
                                                effectType = 13;
                                                count = this.randomInRange(1, 3);
                                            } else if (this.slotTable[row][slot][1] == 73) {
                                                effectType = 14;
                                                count = 1;
                                            } else if (this.slotTable[row][slot][1] == 85) {
                                                effectType = 15;
                                                count = this.randomInRange(1, 7);
                                            } else if (this.slotTable[row][slot][1] == 171) {
                                                effectType = 16;
                                                count = this.randomInRange(1, 3);
                                            } else if (this.slotTable[row][slot][1] == 172) {
                                                effectType = 17;
                                                count = this.randomInRange(1, 3);
                                            } else if (this.slotTable[row][slot][1] == 173) {
                                                effectType = 18;
                                                count = this.randomInRange(1, 3);
                                            } else if (this.slotTable[row][slot][1] == 174) {
                                                effectType = 19;
                                                count = this.randomInRange(1, 3);
                                            } else if (this.slotTable[row][slot][1] == 26) {
                                                effectType = 37;
                                                count = this.randomInRange(1, 10);
                                            } else if (this.slotTable[row][slot][1] == 27) {
                                                effectType = 38;
                                                count = this.randomInRange(1, 10);
                                            } else {
                                                count = 1;
                                            }

                                            // Keeps picking until the wanted number of hits landed on listed, living targets
                                            hitIndex = 0;
                                            // This loop ends only once count hits have landed on
                                            // units that are in targetLists[row] and still have HP
                                            // above 0. The same unit may be picked more than once,
                                            // and each pick counts as its own hit.
                                            while (hitIndex < count) {
                                                // The side flag in [6] selects which range the
                                                // candidate is picked from.
                                                final int candidate = this.pickTargetInRange(this.slotTable[row][slot][6] == 1);
                                                int matches = 0;

                                                for (int idx = 0; idx < 20; ++idx) {
                                                    if (this.targetLists[row][idx] == candidate) {
                                                        ++matches;
                                                    }
                                                }

                                                if (matches != 0) {
                                                    if (this.bonusMode || this.fastMode2) {
                                                        // The last argument of the allocation grows with
                                                        // each hit: 0, 12, 24 in normal play, or 0, 15, 30
                                                        // when bonusMode or fastMode2 is set.
                                                        interval = hitIndex * 15;
                                                    } else {
                                                        interval = hitIndex * 12;
                                                    }

                                                    // A listed but downed candidate is rejected without
                                                    // counting, and the loop draws again.
                                                    if (this.unitStats3[candidate][45] > 0) {
                                                        this.allocAnimation((short) hitIndex, (short) candidate, (short) effectType, (short) (hitIndex % 2), (short) 0, (short) 0, this.slotTable[row][slot][6], (short) 9, this.slotTable[row][slot][6], (short) row, (short) interval);
                                                        ++hitIndex;
                                                    }
                                                }
                                            }

                                            // The slot is spent once its hits are handed out, and
                                            // it is freed on the next call.
                                            this.slotTable[row][slot][7] = 0;
                                        }
                                    }

                                    break;
                                }
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                case 16:
                                case 17:
                                case 18:
                                case 19:
                                case 37:
                                case 38: {
                                    if (this.unitStats3[row][45] <= 0) {
                                        // The caster is down: hand the effect over to another living unit of the target's list
                                        int matches = 0;
                                        for (int idx = 0; idx < 20; ++idx) {
                                            // Negative entries are skipped. This count only
                                            // decides whether any listed unit is still alive.
                                            // Without it, the do-while below could keep drawing
                                            // candidates with nothing acceptable to find.
                                            if (this.targetLists[target][idx] >= 0 && this.unitStats3[this.targetLists[target][idx]][45] > 0) {
                                                ++matches;
                                            }
                                        }

                                        if (matches > 0) {
                                            short retarget;
                                            int candidate;
                                            do {
                                                retarget = this.slotTable[row][slot][9];
                                                candidate = this.pickTargetInRange(this.slotTable[row][slot][6] == 1);

                                                matches = 0;

                                                for (int idx = 0; idx < 20; ++idx) {
                                                    if (this.targetLists[target][idx] == candidate) {
                                                        ++matches;
                                                    }
                                                }
                                            } while (matches == 0 || this.unitStats3[candidate][45] <= 0);

                                            // The effect moves to the candidate's row with the
                                            // same kind and skill. The current slot is freed at
                                            // once rather than on the next call.
                                            this.allocAnimation((short) slot, (short) candidate, this.slotTable[row][slot][0], this.slotTable[row][slot][1], (short) 12, (short) 4, this.slotTable[row][slot][6], (short) 12, this.slotTable[row][slot][6], (short) retarget, (short) 0);

                                            this.slotTable[row][slot][7] = 0;
                                            this.slotTable[row][slot][0] = -1;
                                            count = retarget;
                                        } else {
                                            this.slotTable[row][slot][7] = 0;
                                            this.slotTable[row][slot][0] = -1;
                                        }

                                        break;
                                    } else if (this.frameCount2 % 2 == 0) {
                                        ++this.slotTable[row][slot][13];

                                        if (this.slotTable[row][slot][13] == 1) {
                                            // At the first counted step the timer is raised to 80,
                                            // which keeps the slot alive until the hit lands at
                                            // step 5. The visual calls below run only on this
                                            // step.
                                            this.slotTable[row][slot][7] = 80;

                                            if (this.slotTable[row][slot][0] == 11) {
                                                this.handleInput(-1, 8, 22, this.unitStats3[row][41] + this.unitStats3[row][43] / 2, this.unitStats3[row][42] + this.unitStats3[row][44] / 2, 0, 0);
                                            } else if (this.slotTable[row][slot][0] == 12) {
                                                this.handleInput(-1, 9, 22, this.unitStats3[row][41] + this.unitStats3[row][43] / 2, this.unitStats3[row][42] + this.unitStats3[row][44] / 2, 0, 0);
                                            } else if (this.slotTable[row][slot][0] == 13) {
                                                this.handleInput(-1, 67, 21, this.unitStats3[row][41] + this.unitStats3[row][43] / 2, this.unitStats3[row][42] + this.unitStats3[row][44] / 2, 0, 0);
                                            } else if (this.slotTable[row][slot][0] == 14) {
                                                this.handleInput(-1, 73, 68, this.unitStats3[row][41] + this.unitStats3[row][43] / 2, this.unitStats3[row][42] + this.unitStats3[row][44] / 2, 0, 0);
                                                this.handleInput(-1, 73, 11, this.unitStats3[row][41] + this.unitStats3[row][43] / 2, this.unitStats3[row][42] + this.unitStats3[row][44] / 2, 0, 0);
                                            } else if (this.slotTable[row][slot][0] == 15) {
                                                // Kinds 15, 16 and 18 use [42] plus the full [44]
                                                // rather than half of it. Kind 15 also spawns a
                                                // second visual at the unit in [9].
                                                this.handleInput(-1, 85, 110, this.unitStats3[row][41] + this.unitStats3[row][43] / 2, this.unitStats3[row][42] + this.unitStats3[row][44], 0, 0);
                                                this.handleInput(-1, 85, 33, this.unitStats3[target][41] + this.unitStats3[target][43] / 2, this.unitStats3[target][42] + this.unitStats3[target][44] / 2, 0, 0);
                                            } else if (this.slotTable[row][slot][0] == 16) {
                                                this.handleInput(-1, 171, 111, this.unitStats3[row][41] + this.unitStats3[row][43] / 2, this.unitStats3[row][42] + this.unitStats3[row][44], 0, 0);
                                            } else if (this.slotTable[row][slot][0] == 17) {
                                                // Kinds 17 and 19 draw at a fixed point relative to
                                                // scrollX, not at a unit.
                                                this.handleInput(-1, 172, 109, this.scrollX - 44, 0, 0, 0);
                                            } else if (this.slotTable[row][slot][0] == 18) {
                                                this.handleInput(-1, 173, 111, this.unitStats3[row][41] + this.unitStats3[row][43] / 2, this.unitStats3[row][42] + this.unitStats3[row][44], 0, 0);
                                            } else if (this.slotTable[row][slot][0] == 19) {
                                                this.handleInput(-1, 174, 85, this.scrollX - 44, 0, 0, 0);
                                            } else if (this.slotTable[row][slot][0] == 37) {
                                                this.handleInput(-1, 0, 21, this.unitStats3[row][41] + this.unitStats3[row][43] / 2, this.unitStats3[row][42] + this.unitStats3[row][44] / 2, 0, 0);
                                            } else if (this.slotTable[row][slot][0] == 38) {
                                                this.handleInput(-1, 2, 22, this.unitStats3[row][41] + this.unitStats3[row][43] / 2, this.unitStats3[row][42] + this.unitStats3[row][44] / 2, 0, 0);
                                            }
                                        }

                                        if (this.slotTable[row][slot][0] == 11) {
                                            if (!this.bonusMode && !this.fastMode2) {
                                                interval = 5;
                                            } else {
                                                interval = 5;
                                            }
                                        } else if (this.slotTable[row][slot][0] == 12) {
                                            if (!this.bonusMode && !this.fastMode2) {
                                                interval = 5;
                                            } else {
                                                interval = 5;
                                            }
                                        } else if (this.slotTable[row][slot][0] == 13) {
                                            if (!this.bonusMode && !this.fastMode2) {
                                                interval = 5;
                                            } else {
                                                interval = 5;
                                            }
                                        } else if (this.slotTable[row][slot][0] == 14) {
                                            if (!this.bonusMode && !this.fastMode2) {
                                                interval = 5;
                                            } else {
                                                interval = 5;
                                            }
                                        } else if (this.slotTable[row][slot][0] == 15) {
                                            if (!this.bonusMode && !this.fastMode2) {
                                                interval = 5;
                                            } else {
                                                interval = 5;
                                            }
                                        } else if (this.slotTable[row][slot][0] == 16) {
                                            if (!this.bonusMode && !this.fastMode2) {
                                                interval = 5;
                                            } else {
                                                interval = 5;
                                            }
                                        } else if (this.slotTable[row][slot][0] == 17) {
                                            if (!this.bonusMode && !this.fastMode2) {
                                                interval = 5;
                                            } else {
                                                interval = 5;
                                            }
                                        } else if (this.slotTable[row][slot][0] == 18) {
                                            if (!this.bonusMode && !this.fastMode2) {
                                                interval = 5;
                                            } else {
                                                interval = 5;
                                            }
                                        } else if (this.slotTable[row][slot][0] == 19) {
                                            if (!this.bonusMode && !this.fastMode2) {
                                                interval = 5;
                                            } else {
                                                interval = 5;
                                            }
                                        } else if (this.slotTable[row][slot][0] == 37) {
                                            if (!this.bonusMode && !this.fastMode2) {
                                                interval = 5;
                                            } else {
                                                interval = 5;
                                            }
                                        } else if (this.slotTable[row][slot][0] == 38) {
                                            if (!this.bonusMode && !this.fastMode2) {
                                                interval = 5;
                                            } else {
                                                interval = 5;
                                            }
                                        }

                                        // The hit lands on the fifth counted step, that is, the
                                        // fifth even frameCount2 after the slot starts.
                                        if (this.slotTable[row][slot][13] >= interval) {
                                            this.actionGauge = 100;
                                            if (this.slotTable[row][slot][0] == 11) {
                                                this.applyDamage(target, row, 8);
                                            } else if (this.slotTable[row][slot][0] == 12) {
                                                this.applyDamage(target, row, 9);
                                            } else if (this.slotTable[row][slot][0] == 13) {
                                                this.applyDamage(target, row, 67);
                                            } else if (this.slotTable[row][slot][0] == 14) {
                                                this.computeDamage(target, row, 7, 73);
                                                // Kind 14 also starts status timer 3 on the unit in
                                                // [9].
                                                this.setStatusTimer(target, 3, 125, 4, true);
                                            } else if (this.slotTable[row][slot][0] == 15) {
                                                this.applyDamage(target, row, 85);
                                            } else if (this.slotTable[row][slot][0] == 16) {
                                                this.computeDamage(target, row, 6, 171);
                                            } else if (this.slotTable[row][slot][0] == 17) {
                                                this.computeDamage(target, row, 6, 172);
                                            } else if (this.slotTable[row][slot][0] == 18) {
                                                this.computeDamage(target, row, 7, 173);
                                            } else if (this.slotTable[row][slot][0] == 19) {
                                                this.computeDamage(target, row, 7, 174);
                                            } else if (this.slotTable[row][slot][0] == 37) {
                                                this.computeDamage(target, row, 0, -1);
                                            } else if (this.slotTable[row][slot][0] == 38) {
                                                this.computeDamage(target, row, 0, -2);
                                            }

                                            // damageResult[row] is read as the outcome of the call
                                            // above. A value of 0 or more is taken off HP [45],
                                            // which is clamped at 0. A negative value leaves HP
                                            // alone and selects action 16 instead of 7.
                                            if (this.damageResult[row] >= 0) {
                                                this.unitStats3[row][45] -= this.damageResult[row];

                                                if (this.unitStats3[row][45] < 0) {
                                                    this.unitStats3[row][45] = 0;
                                                }

                                                this.setAction(row, 7);
                                            } else {
                                                this.setAction(row, 16);
                                            }

                                            // The drain heal has to follow the damage to row. When
                                            // target equals row, computeDamage writes the same
                                            // damageResult entry that was just applied.
                                            if (this.slotTable[row][slot][0] == 15) {
                                                this.computeDamage(target, target, 1, 85);
                                                // damageResult[target] is added to HP with no lower
                                                // clamp here.
                                                this.unitStats3[target][45] += this.damageResult[target];

                                                // The healed value is capped at getStat(target).
                                                if (this.unitStats3[target][45] > this.getStat(target)) {
                                                    this.unitStats3[target][45] = this.getStat(target);
                                                }

                                                this.setAction(target, 6);
                                            }

                                            this.slotTable[row][slot][7] = 0;
                                            this.slotTable[row][slot][0] = -1;
                                        }
                                    }

                                    break;
                                }
                            }
                        }
                    } else {
                        // While a start delay is pending, neither the timer nor the step moves.
                        --this.slotTable[row][slot][27];
                    }
                }
            }
        }

        return false;
    }

}
