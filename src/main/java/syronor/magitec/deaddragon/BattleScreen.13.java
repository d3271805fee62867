package syronor.magitec.deaddragon;
import android.graphics.Point;
import engine.lib.core.AudioPlayer;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Font;
import engine.lib.graphics.Sprite2;

class BattleScreen extends BasePanel implements Runnable {
    int offsetX;
    int offsetY;
    int scale;
    int scaleY;
    int scrollX;
    int baseY;
    int screenWidth;
    int screenHeight;
    AudioPlayer canvas;
    SpriteLayer[] panels;
    int activePanel;
    SpriteLayer menuWindow;
    int frame;
    boolean toggled;
    GamePad battleMenu;
    Point touchPoint = new Point();
    boolean keyHeld = false;
    boolean isLocked = false;
    boolean pending = false;
    byte lastKey = 0;
    /**
     * Starts with bits 0 to 11 all set. The code here ORs in 4, 12 or 4095.
     */
    short dirtyFlags = 4095;
    Font[] fonts = new Font[4];
    int[] buttonState = new int[4];
    int[] layerOffsetY = new int[2];
    int[] lastValues = new int[2];
    Sprite2[] images = new Sprite2[20];
    Sprite[] graphics = new Sprite[20];
    short[][] unitStats;
    Sprite2[] sprites;
    byte[] state;
    byte[] configBytes;
    short[][] cursors;
    boolean loading;
    int[][] unitStats2;
    int[] cards;
    String[] defaultNames;
    byte scrollOffset;
    byte visibleRows;
    Sprite2[] effectImages;
    int[] effectIds;
    int[][] unitStats3;
    String[] unitNames;
    byte[][] statusTimers;
    byte[][] skillFlags;
    String[] unitNames2;
    int confirmTimer;
    boolean ruinMode;

    /**
     * Backs up the slot's live values into unitStats2 when its column 20 is nonzero. Then, for a
     * type below 9, it reloads unitStats3 from that type's 52-int row in cards. The column pairs
     * used here (0–14, 19→18, 35→19, 45→29, 46→30, 48→34) must stay in step with swapUnit, which
     * reads them back the other way. A type of 9 or higher only does the backup.
     */
    void setActorMotion(int slot, int type) {
        this.loading = true;
        // Store the slot's current battle values before they are overwritten.
        if (this.unitStats2[slot][20] != 0) {
            for (int column = 0; column <= 14; column++) {
                this.unitStats2[slot][column] = this.unitStats3[slot][column];
            }
            this.unitStats2[slot][18] = this.unitStats3[slot][19];
            this.unitStats2[slot][29] = this.unitStats3[slot][45];
            this.unitStats2[slot][30] = this.unitStats3[slot][46];
            // The saved current values (29, 30) are capped at the saved maximums (2, 3), so a
            // restored unit never starts above its limit.
            if (this.unitStats2[slot][29] > this.unitStats2[slot][2]) {
                this.unitStats2[slot][29] = this.unitStats2[slot][2];
            }
            if (this.unitStats2[slot][30] > this.unitStats2[slot][3]) {
                this.unitStats2[slot][30] = this.unitStats2[slot][3];
            }
            this.unitStats2[slot][34] = this.unitStats3[slot][48];
            this.unitStats2[slot][19] = this.unitStats3[slot][35];
        }
        if (type < 9) {
            onMessage(" No2 " + type);
            for (int column = 0; column <= 17; column++) {
                if (type != 6) {
                    // The row base is type * 52, so for type 2, column 5 comes from cards[109].
                    // Type 6 keeps its existing columns 0–9 and gets 100 in columns 10–17.
                    this.unitStats3[slot][column] = this.cards[(type * 52) + column];
                } else if (column > 9) {
                    this.unitStats3[slot][column] = 100;
                }
            }
            this.unitStats3[slot][18] = 100;
            this.unitStats3[slot][19] = this.cards[(slot * 52) + 18];
            this.unitStats3[slot][21] = 0;
            this.unitStats3[slot][22] = 0;
            this.unitStats3[slot][54] = slot;
            this.unitStats3[slot][35] = this.cards[(type * 52) + 19];
            onMessage(" m_nBattleParam[ " + slot + " ][ BATTLE_PARAM_TEX_ID ] " + this.unitStats3[slot][35]);
            this.unitStats3[slot][20] = 100;
            this.unitStats3[slot][40] = -1;
            this.unitStats3[slot][43] = 22;
            this.unitStats3[slot][44] = 42;
            this.unitStats3[slot][51] = 0;
            // Columns 2 and 3 are forced to 999 after the card copy, so columns 45 and 46 below
            // always start at 999.
            this.unitStats3[slot][2] = 999;
            this.unitStats3[slot][3] = 999;
            this.unitStats3[slot][45] = this.unitStats3[slot][2];
            this.unitStats3[slot][46] = this.unitStats3[slot][3];
            this.unitStats3[slot][48] = 0;
            // With width 22 and height 42 set above, the unit lands at x = scrollX + 267 and y =
            // 153.
            this.unitStats3[slot][41] = this.scrollX + 262 + (this.unitStats3[slot][43] / 2) - 6;
            this.unitStats3[slot][42] = 195 - this.unitStats3[slot][44];
            onMessage(" m_nBattleParam[ n ][ BATTLE_PARAM_X ] " + this.unitStats3[slot][41] + " m_nBattleParam[ n ][ BATTLE_PARAM_Y ] " + this.unitStats3[slot][42]);
            if (this.unitStats3[slot][45] <= 0) {
                this.unitStats3[slot][51] = 3;
            }
            this.unitNames[slot] = this.defaultNames[type];
        }
    }

    /**
     * Column 9 is scaled by column 58 as a percentage when flag bit 16 or bit 21 of column 48 is
     * set. It is then scaled by 130 percent when bit 11 of column 49 is set. Integer division
     * truncates after each step, so 57 with column 58 at 50 gives 28, then 36.
     */
    int calcAttack(int slot) {
        int value = this.unitStats3[slot][9];
        if ((this.unitStats3[slot][48] & 65536) != 0 || (this.unitStats3[slot][48] & 2097152) != 0) {
            value = (this.unitStats3[slot][58] * value) / 100;
        }
        if ((this.unitStats3[slot][49] & 2048) != 0) {
            value = (130 * value) / 100;
        }
        return value;
    }

    /**
     * Handles the settings list. When buttonState[0] is 0, a pressed row moves the cursor and a
     * clicked item applies to the option under the cursor. Key bits in buttonState[1] and [2] then
     * adjust the option or move the cursor either way.
     */
    void updateMenu() {
        int volume;
        if (this.buttonState[0] == 0) {
            int row;
            for (row = 0; row < this.panels[this.activePanel].size() && !this.panels[this.activePanel].getElement(row).isPressed(); row++) {
            }
            if (row < this.panels[this.activePanel].size()) {
                // Rows map to options as follows: rows 0–1 → 0, 2 → 1, 3–4 → 2, 5–6 → 3, 7–8 → 4,
                // then one row each for options 5 to 8. A row above 12 still plays the sound but
                // leaves the cursor where it is.
                if (row < 2) {
                    this.cursors[2][0] = 0;
                } else if (row == 2) {
                    this.cursors[2][0] = 1;
                } else if (row < 5) {
                    this.cursors[2][0] = 2;
                } else if (row < 7) {
                    this.cursors[2][0] = 3;
                } else if (row < 9) {
                    this.cursors[2][0] = 4;
                } else if (row == 9) {
                    this.cursors[2][0] = 5;
                } else if (row == 10) {
                    this.cursors[2][0] = 6;
                } else if (row == 11) {
                    this.cursors[2][0] = 7;
                } else if (row == 12) {
                    this.cursors[2][0] = 8;
                }
                setParam(1, 13, 1);
            }
            int item;
            for (item = 0; item < this.panels[this.activePanel].size() && !this.panels[this.activePanel].getElement(item).isReleased(); item++) {
            }
            if (item < this.panels[this.activePanel].size()) {
                switch (this.cursors[2][0]) {
                    case 0:
                    case 2:
                    case 3:
                        // Options 0, 2 and 3 are two-item choices. Each sits at item cursor * 2 -
                        // 1 (item 0 for option 0) plus the value. So option 2 uses items 3–4 and
                        // stores its 0 or 1 in configBytes[3].
                        this.panels[this.activePanel].setSelected((this.cursors[2][0] * 2) + (-(this.cursors[2][0] == 0 ? 0 : 1)) + this.configBytes[this.cursors[2][0] + 1], false);
                        this.configBytes[this.cursors[2][0] + 1] = (byte) (item - (this.cursors[2][0] == 0 ? 0 : this.cursors[2][0] == 2 ? 3 : 5));
                        this.panels[this.activePanel].setSelected((this.cursors[2][0] * 2) + (-(this.cursors[2][0] == 0 ? 0 : 1)) + this.configBytes[this.cursors[2][0] + 1], true);
                        if (this.cursors[2][0] == 0) {
                            // Turning option 0 on replays the last value of each layer whose
                            // offset is 0, setting lastValues to -1 before the call. Turning it
                            // off sends -2 to both layers.
                            if (this.configBytes[1] == 1) {
                                for (int index = 0; index < 2; index++) {
                                    if (this.layerOffsetY[index] == 0) {
                                        int saved = this.lastValues[index];
                                        this.lastValues[index] = -1;
                                        setParam(index, saved, this.layerOffsetY[index]);
                                    }
                                }
                                setParam(1, 11, 1);
                            } else {
                                for (int index = 0; index < 2; index++) {
                                    setParam(index, -2, 0);
                                }
                            }
                        }
                        if (this.cursors[2][0] == 2) {
                            queuePendingSound(4);
                        }
                        break;
                    case 1:
                        // Bits in 8208 select the decrease direction and the other bits of 24656
                        // the increase direction. Touch steps the volume by 25, keys by 1.
                        if (((this.buttonState[1] | this.buttonState[2]) & 8208) != 0) {
                            if (this.configBytes[2] > 0) {
                                this.configBytes[2] = (byte) (this.configBytes[2] - 25);
                                setVolume(this.configBytes[2]);
                            }
                        } else if (this.configBytes[2] < 125) {
                            this.configBytes[2] = (byte) (this.configBytes[2] + 25);
                            setVolume(this.configBytes[2]);
                        }
                        break;
                    case 4:
                        this.panels[this.activePanel].setSelected(this.configBytes[16] + 7, false);
                        this.configBytes[16] = (byte) (item - 7);
                        this.panels[this.activePanel].setSelected(this.configBytes[16] + 7, true);
                        break;
                    case 6:
                        this.configBytes[5] = (byte) ((this.configBytes[5] + 1) % 4);
                        break;
                    case 8:
                        // configBytes[20] cycles through 0, 1 and 2. At 0 the hold is released. At
                        // 1, battleMenu is hidden and disabled and the hold is set. At 2,
                        // battleMenu is laid out again and shown. State is saved in every case.
                        this.configBytes[20] = (byte) ((this.configBytes[20] + 1) % 3);
                        if (this.configBytes[20] == 0) {
                            setHeld(false);
                            saveState();
                            break;
                        } else if (this.configBytes[20] == 1) {
                            this.battleMenu.setEnabled(false);
                            this.battleMenu.setLocked(false);
                            setHeld(true);
                            saveState();
                            break;
                        } else {
                            saveState();
                            // Both coordinates are scaled by scale and scaleY as percentages. At
                            // 100 and 100 the point is (92, 224); at 150 and 80 it is (110, 268).
                            Point point = new Point((((this.scale * 92) * this.scaleY) / 100) / 100, (((this.scale * 224) * this.scaleY) / 100) / 100);
                            this.battleMenu.recenter(point, this.offsetX, this.offsetY, this.scrollX, this.baseY, this.scale, this.scaleY);
                            this.battleMenu.setEnabled(true);
                            this.confirmTimer = 0;
                            break;
                        }
                }
            }
            // Sliders dragged by touch: map the knob position to the setting value.
            if (this.panels[this.activePanel].getElement(2).isHit()) {
                // The slider track starts at screenWidth - 236 and is 168 pixels long. A knob 84
                // pixels in gives 84 * 125 / 168 = 62. The result is cast to byte with no clamp
                // here.
                this.configBytes[2] = (byte) (((this.panels[this.activePanel].getElement(2).getOffsetX() - (this.screenWidth - 390 - 44 + 208 - 10)) * 125) / 168);
                setVolume(this.configBytes[2]);
            }
            if (this.panels[this.activePanel].getElement(9).isHit()) {
                // Five-step sliders add 14 to the knob x before mapping to 0..5. A knob 70 pixels
                // in gives (84 * 5) / 168 = 2.
                this.configBytes[15] = (byte) ((((this.panels[this.activePanel].getElement(9).getOffsetX() + 14) - (this.screenWidth - 390 - 44 + 208 - 10)) * 5) / 168);
            }
            if (this.panels[this.activePanel].getElement(11).isHit()) {
                this.configBytes[19] = (byte) ((((this.panels[this.activePanel].getElement(11).getOffsetX() + 14) - (this.screenWidth - 390 - 44 + 208 - 10)) * 5) / 168);
                // Step 0 maps to alpha 25 rather than 0, steps 1–4 to 51 per step, and step 5 to
                // 255.
                if (this.configBytes[19] <= 0) {
                    volume = 25;
                    this.configBytes[19] = 0;
                } else if (this.configBytes[19] >= 5) {
                    volume = 255;
                    this.configBytes[19] = 5;
                } else {
                    volume = this.configBytes[19] * 51;
                }
                this.battleMenu.setAlpha(volume);
            }
        }
        if (((this.buttonState[1] | this.buttonState[2]) & 24656) != 0) {
            setParam(1, 13, 1);
            switch (this.cursors[2][0]) {
                case 0:
                case 2:
                case 3:
                    this.panels[this.activePanel].setSelected((this.cursors[2][0] * 2) + (-(this.cursors[2][0] == 0 ? 0 : 1)) + this.configBytes[this.cursors[2][0] + 1], false);
                    // Keys flip a two-item choice with XOR 1, so the stored value must stay 0 or
                    // 1. Dirty bit 4 requests a redraw.
                    this.configBytes[this.cursors[2][0] + 1] = (byte) (this.configBytes[this.cursors[2][0] + 1] ^ 1);
                    this.panels[this.activePanel].setSelected((this.cursors[2][0] * 2) + (-(this.cursors[2][0] == 0 ? 0 : 1)) + this.configBytes[this.cursors[2][0] + 1], true);
                    this.dirtyFlags = (short) (this.dirtyFlags | 4);
                    if (this.cursors[2][0] == 0) {
                        if (this.configBytes[1] == 1) {
                            for (int index = 0; index < 2; index++) {
                                if (this.layerOffsetY[index] == 0) {
                                    int saved = this.lastValues[index];
                                    this.lastValues[index] = -1;
                                    setParam(index, saved, this.layerOffsetY[index]);
                                }
                            }
                            setParam(1, 11, 1);
                        } else {
                            for (int index = 0; index < 2; index++) {
                                setParam(index, -2, 0);
                            }
                        }
                    }
                    if (this.cursors[2][0] == 2) {
                        queuePendingSound(4);
                    }
                    break;
                case 1:
                    if (((this.buttonState[1] | this.buttonState[2]) & 8208) != 0) {
                        if (this.configBytes[2] > 0) {
                            this.configBytes[2] = (byte) (this.configBytes[2] - 1);
                            setVolume(this.configBytes[2]);
                        }
                    } else if (this.configBytes[2] < 125) {
                        this.configBytes[2] = (byte) (this.configBytes[2] + 1);
                        setVolume(this.configBytes[2]);
                    }
                    // The knob is placed back from the value, the inverse of the drag mapping.
                    // Both directions truncate, so volume 62 lands 83 pixels in, not 84.
                    this.panels[this.activePanel].getElement(2).setDragAxis(0, this.screenWidth - 390 - 44 + 208 - 10 + this.configBytes[2] * 168 / 125, this.screenWidth - 390 - 44 + 208 - 10, this.screenWidth - 390 - 44 + 208 - 10 + 168);
                    break;
                case 4:
                    this.panels[this.activePanel].setSelected(this.configBytes[16] + 7, false);
                    this.configBytes[16] = (byte) (this.configBytes[16] ^ 1);
                    this.panels[this.activePanel].setSelected(this.configBytes[16] + 7, true);
                    this.dirtyFlags = (short) (this.dirtyFlags | 4);
                    break;
                case 5:
                    if (((this.buttonState[1] | this.buttonState[2]) & 8208) != 0) {
                        this.configBytes[15] = (byte) (this.configBytes[15] - 1);
                        if (this.configBytes[15] < 0) {
                            this.configBytes[15] = 0;
                        }
                    } else {
                        this.configBytes[15] = (byte) (this.configBytes[15] + 1);
                        if (this.configBytes[15] > 5) {
                            this.configBytes[15] = 5;
                        }
                    }
                    this.dirtyFlags = (short) (this.dirtyFlags | 4);
                    this.panels[this.activePanel].getElement(9).setDragAxis(0, this.screenWidth - 390 - 44 + 208 - 10 + this.configBytes[15] * 168 / 5, this.screenWidth - 390 - 44 + 208 - 10, this.screenWidth - 390 - 44 + 208 - 10 + 168);
                    break;
                case 6:
                    if (((this.buttonState[1] | this.buttonState[2]) & 8208) != 0) {
                        if (--this.configBytes[5] < 0) {
                            this.configBytes[5] = 3;
                        }
                    } else {
                        this.configBytes[5] = (byte) ((this.configBytes[5] + 1) % 4);
                    }
                    this.dirtyFlags = (short) (this.dirtyFlags | 4);
                    break;
                case 7:
                    if (((this.buttonState[1] | this.buttonState[2]) & 8208) != 0) {
                        this.configBytes[19] = (byte) (this.configBytes[19] - 1);
                        if (this.configBytes[19] <= 0) {
                            volume = 25;
                            this.configBytes[19] = 0;
                        } else {
                            volume = this.configBytes[19] * 51;
                        }
                    } else {
                        this.configBytes[19] = (byte) (this.configBytes[19] + 1);
                        if (this.configBytes[19] >= 5) {
                            volume = 255;
                            this.configBytes[19] = 5;
                        } else {
                            volume = this.configBytes[19] * 51;
                        }
                    }
                    this.battleMenu.setAlpha(volume);
                    this.panels[this.activePanel].getElement(11).setDragAxis(0, this.screenWidth - 390 - 44 + 208 - 10 + this.configBytes[19] * 168 / 5, this.screenWidth - 390 - 44 + 208 - 10, this.screenWidth - 390 - 44 + 208 - 10 + 168);
                    break;
            }
        } else if (((this.buttonState[1] | this.buttonState[2]) & 4100) != 0) {
            setParam(1, 13, 1);
            // Up wraps from option 0 to 9, and down wraps with % 10. Rows are 40 pixels high. When
            // the cursor row is outside the view, the list scrolls so that row's bottom edge meets
            // the view's bottom. Cursor 9 with a 200-pixel view scrolls to 200. Near the top the
            // target can be negative.
            this.cursors[2][0] = (short) (this.cursors[2][0] - 1);
            if (this.cursors[2][0] < 0) {
                this.cursors[2][0] = 9;
            }
            if ((this.cursors[2][0] * 40) < this.panels[this.activePanel].getScrollY() || ((this.cursors[2][0] + 1) * 40) >= this.panels[this.activePanel].getScrollY() + this.panels[this.activePanel].getViewHeight()) {
                this.panels[this.activePanel].setScrollY(((this.cursors[2][0] + 1) * 40) - this.panels[this.activePanel].getViewHeight());
            }
        } else if (((this.buttonState[1] | this.buttonState[2]) & 33024) != 0) {
            setParam(1, 13, 1);
            this.cursors[2][0] = (short) ((this.cursors[2][0] + 1) % 10);
            if ((this.cursors[2][0] * 40) < this.panels[this.activePanel].getScrollY() || ((this.cursors[2][0] + 1) * 40) >= this.panels[this.activePanel].getScrollY() + this.panels[this.activePanel].getViewHeight()) {
                this.panels[this.activePanel].setScrollY(((this.cursors[2][0] + 1) * 40) - this.panels[this.activePanel].getViewHeight());
            }
        }
    }

    /**
     * Rebuilds unitStats3 from the backup in unitStats2. Outside ruin mode, several steps run on
     * the slot: its sprites are released, nine status bytes and columns 56–60 are exchanged with
     * skillFlags[target], and its current values are backed up. Then swapMembers runs and the slot
     * is rebuilt from its own backup row. In ruin mode none of that happens, and target is rebuilt
     * from the backup row of slot.
     */
    void swapUnit(int slot, int target) {
        int newSlot;
        if (!this.ruinMode) {
            // Both entries for this texture id, at id and id + 5, are released and cleared before
            // the slot is reloaded.
            if (this.sprites[this.unitStats3[slot][35]] != null) {
                this.sprites[this.unitStats3[slot][35]].dispose();
            }
            this.sprites[this.unitStats3[slot][35]] = null;
            if (this.sprites[this.unitStats3[slot][35] + 5] != null) {
                this.sprites[this.unitStats3[slot][35] + 5].dispose();
            }
            this.sprites[this.unitStats3[slot][35] + 5] = null;
            this.loading = true;
            for (int index = 0; index < 9; index++) {
                byte tmp = this.statusTimers[slot][index];
                this.statusTimers[slot][index] = this.skillFlags[target][index];
                this.skillFlags[target][index] = (byte) tmp;
            }
            for (int index = 0; index < 5; index++) {
                int tmp2 = this.unitStats3[slot][index + 56];
                this.unitStats3[slot][index + 56] = this.skillFlags[target][index + 9];
                // The byte cast keeps only the low 8 bits, so values outside -128..127 do not
                // survive the exchange.
                this.skillFlags[target][index + 9] = (byte) tmp2;
            }
            for (int index = 0; index <= 14; index++) {
                this.unitStats2[slot][index] = this.unitStats3[slot][index];
            }
            this.unitStats2[slot][18] = this.unitStats3[slot][19];
            this.unitStats2[slot][29] = this.unitStats3[slot][45];
            this.unitStats2[slot][30] = this.unitStats3[slot][46];
            if (this.unitStats2[slot][29] > this.unitStats2[slot][2]) {
                this.unitStats2[slot][29] = this.unitStats2[slot][2];
            }
            if (this.unitStats2[slot][30] > this.unitStats2[slot][3]) {
                this.unitStats2[slot][30] = this.unitStats2[slot][3];
            }
            this.unitStats2[slot][34] = this.unitStats3[slot][48];
            this.unitStats2[slot][19] = this.unitStats3[slot][35];
            swapMembers(slot, target);
            newSlot = slot;
        } else {
            newSlot = slot;
            slot = target;
        }
        for (int index = 0; index <= 17; index++) {
            this.unitStats3[slot][index] = this.unitStats2[newSlot][index];
        }
        this.unitStats3[slot][18] = 100;
        this.unitStats3[slot][19] = this.unitStats2[newSlot][18];
        this.unitStats3[slot][21] = computeEquipBonus(newSlot, 0);
        this.unitStats3[slot][22] = computeEquipBonus(newSlot, 1);
        this.unitStats3[slot][54] = slot;
        this.unitStats3[slot][35] = this.unitStats2[newSlot][19];
        this.unitStats3[slot][20] = 100;
        this.unitStats3[slot][40] = -1;
        this.unitStats3[slot][43] = 22;
        this.unitStats3[slot][44] = 42;
        this.unitStats3[slot][51] = 0;
        this.unitStats3[slot][45] = this.unitStats2[newSlot][29];
        this.unitStats3[slot][46] = this.unitStats2[newSlot][30];
        this.unitStats3[slot][48] = this.unitStats2[newSlot][34];
        // Column 50 is read from the destination row and is not reset here, so it shifts the
        // position. With column 50 at 2, x is scrollX + 339 and y is 193.
        this.unitStats3[slot][41] = this.scrollX + 262 + (this.unitStats3[slot][50] * 36) + (this.unitStats3[slot][43] / 2) - 6;
        this.unitStats3[slot][42] = (this.unitStats3[slot][50] * 20) + 195 - this.unitStats3[slot][44];
        // A restored unit whose column 45 is zero or less gets 3 in column 51.
        if (this.unitStats3[slot][45] <= 0) {
            this.unitStats3[slot][51] = 3;
        }
        this.unitNames[slot] = this.unitNames2[newSlot];
    }

    /**
     * Slots outside 0..19 give 0 instead of throwing.
     */
    int getUnitHp(int slot) {
        return (slot < 0 || slot >= 20) ? 0 : this.unitStats3[slot][7];
    }

    /**
     * Only state[3] value 1 is handled. cursors[3][0] is the selected row and cursors[3][2] the
     * row count. scrollOffset is the first visible row and visibleRows the page size. Key movement
     * scrolls in 54-pixel rows.
     */
    void updateRecordMenu() {
        switch (this.state[3]) {
            case 1:
                if (((this.buttonState[1] | this.buttonState[2]) & 4100) != 0 || this.menuWindow.getElement(5).isReleased()) {
                    // With a row count of 0, every movement key is ignored.
                    if (this.cursors[3][2] != 0) {
                        setParam(1, 13, 1);
                        this.panels[this.activePanel].setSelected(this.cursors[3][0], false);
                        this.cursors[3][0] = (short) (this.cursors[3][0] - 1);
                        if (this.cursors[3][0] < 0) {
                            // Wrapping to the last row also scrolls so the last page is full, or
                            // to 0 when the list fits on one screen.
                            this.cursors[3][0] = (short) (byte) (this.cursors[3][2] - 1);
                            if (this.cursors[3][2] < this.visibleRows) {
                                this.scrollOffset = 0;
                            } else {
                                this.scrollOffset = (byte) (this.cursors[3][2] - this.visibleRows);
                                this.dirtyFlags = (short) (this.dirtyFlags | 4);
                            }
                        } else if (this.cursors[3][0] < this.scrollOffset) {
                            this.scrollOffset = (byte) (this.scrollOffset - 1);
                            this.dirtyFlags = (short) (this.dirtyFlags | 4);
                        }
                        this.dirtyFlags = (short) (this.dirtyFlags | 4095);
                        this.panels[this.activePanel].setSelected(this.cursors[3][0], true);
                        if ((this.scrollOffset * 54) < this.panels[this.activePanel].getScrollY() || ((this.scrollOffset + this.visibleRows) * 54) >= this.panels[this.activePanel].getScrollY()) {
                            this.panels[this.activePanel].setScrollY(54 * this.scrollOffset);
                        }
                    }
                } else if (((this.buttonState[1] | this.buttonState[2]) & 33024) != 0 || this.menuWindow.getElement(6).isReleased()) {
                    if (this.cursors[3][2] != 0) {
                        setParam(1, 13, 1);
                        this.panels[this.activePanel].setSelected(this.cursors[3][0], false);
                        this.cursors[3][0] = (short) (this.cursors[3][0] + 1);
                        if (this.cursors[3][0] >= this.cursors[3][2]) {
                            this.cursors[3][0] = 0;
                            if (this.scrollOffset != 0) {
                                this.scrollOffset = (byte) 0;
                                this.dirtyFlags = (short) (this.dirtyFlags | 4);
                            }
                        } else if (this.cursors[3][0] >= this.scrollOffset + this.visibleRows) {
                            this.scrollOffset = (byte) (this.scrollOffset + 1);
                            this.dirtyFlags = (short) (this.dirtyFlags | 4);
                        }
                        this.dirtyFlags = (short) (this.dirtyFlags | 4095);
                        this.panels[this.activePanel].setSelected(this.cursors[3][0], true);
                        if ((this.scrollOffset * 54) < this.panels[this.activePanel].getScrollY() || ((this.scrollOffset + this.visibleRows) * 54) >= this.panels[this.activePanel].getScrollY()) {
                            this.panels[this.activePanel].setScrollY(54 * this.scrollOffset);
                        }
                    }
                } else if (!((this.buttonState[1] & 8208) == 0 && (this.buttonState[2] & 8208) == 0)) {
                    // Page up by one screen of rows.
                    if (this.cursors[3][2] > 0) {
                        setParam(1, 13, 1);
                        this.panels[this.activePanel].setSelected(this.cursors[3][0], false);
                        if (this.cursors[3][0] == 0) {
                            this.cursors[3][0] = (short) (byte) (this.cursors[3][2] - 1);
                            if (this.cursors[3][2] < this.visibleRows) {
                                this.scrollOffset = 0;
                            } else {
                                this.scrollOffset = (byte) (this.cursors[3][2] - this.visibleRows);
                            }
                        } else {
                            // Page up clamps the cursor and the offset at 0 independently.
                            this.cursors[3][0] = (short) (this.cursors[3][0] - this.visibleRows);
                            this.scrollOffset = (byte) (this.scrollOffset - this.visibleRows);
                            if (this.cursors[3][0] < 0) {
                                this.cursors[3][0] = 0;
                            }
                            if (this.scrollOffset < 0) {
                                this.scrollOffset = (byte) 0;
                            }
                        }
                        this.dirtyFlags = (short) (this.dirtyFlags | 12);
                        this.panels[this.activePanel].setSelected(this.cursors[3][0], true);
                        if ((this.scrollOffset * 54) < this.panels[this.activePanel].getScrollY() || ((this.scrollOffset + this.visibleRows) * 54) >= this.panels[this.activePanel].getScrollY()) {
                            this.panels[this.activePanel].setScrollY(54 * this.scrollOffset);
                        }
                    }
                } else if ((this.buttonState[1] & 16448) != 0 || (this.buttonState[2] & 16448) != 0) {
                    // Page down by one screen of rows.
                    if (this.cursors[3][2] > 0) {
                        setParam(1, 13, 1);
                        this.panels[this.activePanel].setSelected(this.cursors[3][0], false);
                        if (this.cursors[3][0] == this.cursors[3][2] - 1) {
                            this.cursors[3][0] = (short) (byte) 0;
                            this.scrollOffset = (byte) 0;
                        } else {
                            // Moves by a screen, then clamps to the last row and the last full
                            // page. With 12 rows and 5 visible, cursor 9 at offset 5 becomes 11 at
                            // offset 7.
                            this.cursors[3][0] = (short) (this.cursors[3][0] + this.visibleRows);
                            this.scrollOffset = (byte) (this.scrollOffset + this.visibleRows);
                            if (this.cursors[3][0] >= this.cursors[3][2]) {
                                this.cursors[3][0] = (short) (byte) (this.cursors[3][2] - 1);
                                this.scrollOffset = (byte) (this.cursors[3][2] < this.visibleRows ? 0 : this.cursors[3][2] - this.visibleRows);
                            } else if (this.scrollOffset > this.cursors[3][2] - this.visibleRows) {
                                this.scrollOffset = (byte) (this.cursors[3][2] < this.visibleRows ? 0 : this.cursors[3][2] - this.visibleRows);
                            }
                        }
                        this.dirtyFlags = (short) (this.dirtyFlags | 12);
                        this.panels[this.activePanel].setSelected(this.cursors[3][0], true);
                        if ((this.scrollOffset * 54) < this.panels[this.activePanel].getScrollY() || ((this.scrollOffset + this.visibleRows) * 54) >= this.panels[this.activePanel].getScrollY()) {
                            this.panels[this.activePanel].setScrollY(54 * this.scrollOffset);
                        }
                    }
                }
                // Cancel by key or by item 3 clears this list's cursor state and ends on panel 1.
                // On the way it sets state[2] to 7, releases actors 6 to 8 and zeroes
                // unitStats[2..4][1].
                if ((this.buttonState[1] & 2228224) != 0 || this.menuWindow.getElement(3).isReleased()) {
                    setParam(1, 12, 1);
                    releaseActor(7);
                    releaseActor(8);
                    this.unitStats[7][1] = 0;
                    this.unitStats[8][1] = 0;
                    for (int index = 0; index < 4; index++) {
                        this.cursors[3][index] = 0;
                    }
                    this.state[3] = 0;
                    setTextLine(1, null);
                    this.dirtyFlags = (short) (this.dirtyFlags | 4095);
                    this.panels[this.activePanel].deactivate();
                    this.activePanel = 2;
                    this.panels[this.activePanel].activate();
                    this.state[2] = 7;
                    for (int index = 6; index <= 8; index++) {
                        releaseActor(index);
                    }
                    for (int index = 2; index <= 4; index++) {
                        this.unitStats[index][1] = 0;
                    }
                    this.panels[this.activePanel].deactivate();
                    this.activePanel = 1;
                    this.panels[this.activePanel].activate();
                }
                if (this.state[3] == 1 || this.state[3] == 2) {
                    // row starts at the item count, which means no hit, so a nonzero
                    // buttonState[0] skips the touch test.
                    int row = this.panels[this.activePanel].size();
                    if (this.buttonState[0] == 0) {
                        for (row = 0; row < this.panels[this.activePanel].size() && !this.panels[this.activePanel].getElement(row).isPressed(); row++) {
                        }
                    }
                    if (row < this.panels[this.activePanel].size() && this.cursors[3][0] != row) {
                        setParam(1, 13, 1);
                        this.panels[this.activePanel].setSelected(this.cursors[3][0], false);
                        this.cursors[3][0] = (short) (byte) row;
                        this.scrollOffset = (byte) (this.panels[this.activePanel].getScrollY() / 40);
                        this.panels[this.activePanel].setSelected(this.cursors[3][0], true);
                        this.dirtyFlags = (short) (this.dirtyFlags | 4095);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Kind 0 frees an image and its animation together, so graphics[slot] must be set whenever
     * images[slot] is. Kind 1 frees an effect image and marks its id -1. An empty slot or any
     * other kind changes nothing, including loading.
     */
    void clearSlot(int kind, int slot) {
        switch (kind) {
            case 0:
                if (this.images[slot] != null) {
                    this.images[slot].dispose();
                    this.images[slot] = null;
                    this.graphics[slot].dispose();
                    this.graphics[slot] = null;
                    this.loading = true;
                    return;
                }
                return;
            case 1:
                if (this.effectImages[slot] != null) {
                    this.effectImages[slot].dispose();
                    this.effectImages[slot] = null;
                    this.effectIds[slot] = -1;
                    this.loading = true;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Unlike getUnitHp there is no range check, so an invalid slot throws
     * ArrayIndexOutOfBoundsException.
     */
    int getUnitMp(int slot) {
        return this.unitStats3[slot][8];
    }
}
