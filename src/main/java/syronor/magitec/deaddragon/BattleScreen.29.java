package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite2;
import engine.lib.core.AnimFrame;
import engine.lib.core.ActionData;

class BattleScreen extends BasePanel
implements Runnable {
    int[] layoutRects;
    int auxCounter;
    boolean noticeVisible;
    HudLayout[] panels;
    boolean updateFlag;
    boolean optionFlag;
    AnimFrame[] itemTable = new AnimFrame[51];
    ActionData[] dataSets = new ActionData[2];
    int[] currentSlot = new int[2];
    int[] currentSlotArg = new int[2];
    int[] auxSlotValues = new int[2];
    short[] offset = new short[2];
    byte[] m_flag;
    boolean busyFlag;
    byte[] flagBits;
    byte partySize;
    short[][] encounterTable;
    byte[][][] dialogData;
    boolean fastMode;
    short[][] itemTable2;
    String[][] itemNames;
    int[] damageResult;
    byte[][] statCounters;
    int[][] unitStats3;
    byte[][] statusTimers;
    int[][] commandQueue;
    int[][] actionQueue2;
    byte[] effectData;
    int[] effectOffsets;
    int activeFlags;
    short[] basePower;
    byte[] animFrames;
    int[] altMap;
    boolean pauseFlag;
    boolean ruinMode;

    // Applies the pending slot changes to both players.
    boolean commitSlots() {
        for (int i = 0; i < 2; ++i) {
            if (!slotFlags[i]) continue;
            try {
                // While player 1 is on id 18, a pending 16 or 17 is skipped without clearing
                // slotFlags, so it is retried on every later commit.
                if (i == 1 && currentSlotIds[i] == 18 && (currentSlot[i] == 16 || currentSlot[i] == 17)) {
                    continue;
                }
                // Exceptions are swallowed per player, so a failure on one player never stops the
                // other.
                if (dataSets[i].getFrame() != null) {
                    dataSets[i].stop();
                    if (currentSlot[i] >= 0) {
                        dataSets[i].release();
                    }
                }
            }
            catch (Exception e) {
            }
            try {
                // A new frame is loaded only for a slot of 0 or more and only while m_flag[1] is
                // 1. A slot of -1 still records the ids below, while -2 and lower leave them
                // unchanged.
                if (currentSlot[i] >= 0 && m_flag[1] == 1) {
                    dataSets[i].setFrame(itemTable[currentSlot[i]]);
                    dataSets[i].setVolume(m_flag[2]);
                    dataSets[i].setSpeed(currentSlotArg[i]);
                }
                if (currentSlot[i] > -2) {
                    currentSlotIds[i] = currentSlot[i];
                    currentSlotArgs[i] = currentSlotArg[i];
                }
                // Reached only if nothing above threw, so a failed load keeps the flag set for
                // retry.
                slotFlags[i] = false;
            }
            catch (Exception e) {}
        }
        return true;
    }

    int findMappedValue(int idx) {
        if (idx >= 0) {
            for (int i = 0; i < 211; ++i) {
                // Linear scan of the first 211 rows. The first row whose column 0 matches wins,
                // and a negative or unmatched idx gives -1.
                if (itemTable2[i][0] != idx) continue;
                return itemTable2[i][1];
            }
        }
        return -1;
    }

    int panelOffset(int panelIdx, int axis) {
        // Axis 0 ignores the panel: x = scrollX + 80. Otherwise y = panelIdx*58 + 48, e.g. panel 2
        // gives 164.
        return axis == 0 ? this.scrollX + 72 + 8 : panelIdx * 58 + 48;
    }

    Sprite2 loadScaledImage(byte[] data, int start, int length) {
        Sprite2 tex2 = null;
        try {
            Sprite2 tex = Sprite2.fromBytes(data, start, length);
            // At scale 100 or below, images are shrunk to two thirds, e.g. 150x90 becomes 100x60.
            // Any exception returns null.
            if (this.scale > 100) {
                tex2 = tex;
            } else {
                tex2 = Sprite2.scaled(tex, tex.getWidth() * 100 / 150, tex.getHeight() * 100 / 150);
                tex.dispose();
            }
        }
        catch (Exception exception) {
        }
        return tex2;
    }

    void markDirty() {
        this.dirty = true;
        this.needsRedraw = false;
    }

    boolean needsRedraw = false;
    Thread thread;
    boolean dirty;
    int scrollX;
    boolean flagM = false;
    int frameCount = 0;
    int scale;
    Point cursorPoint = new Point();

    void addSkillToPanel(int panel, int value, int limit) {
        int k;
        byte x;
        // At most 10 values (1..10) are tried, even if limit is larger.
        for (x = 1; x <= limit && x - 1 < 10; x = (byte)(x + 1)) {
            if (this.hasSkill(panel, x)) continue;
            // Row 6+panel is initialised only while column 0 is negative. Column 7 keeps the first
            // value added.
            if (this.encounterTable[6 + panel][0] < 0) {
                this.encounterTable[6 + panel][0] = 1;
                this.encounterTable[6 + panel][1] = (short)(this.panelOffset(panel, 0) + 42);
                this.encounterTable[6 + panel][2] = (short)(this.panelOffset(panel, 1) + 16);
                this.encounterTable[6 + panel][4] = -1;
                this.encounterTable[6 + panel][5] = 24;
                this.encounterTable[6 + panel][7] = x;
            }
            // A value already present is rewritten in place, which keeps the list free of
            // duplicates. Otherwise it takes the first negative slot, and it is dropped when all
            // 40 are used.
            for (k = 0; k < 40 && this.dialogData[panel][0][k] != x; k = (byte)(k + 1)) {
            }
            if (k < 40) {
                this.dialogData[panel][0][k] = x;
                continue;
            }
            for (k = 0; k < 40 && this.dialogData[panel][0][k] >= 0; k = (byte)(k + 1)) {
            }
            if (k < 40) {
                this.dialogData[panel][0][k] = x;
            }
        }
    }

    boolean flagO = false;

    void calcPanelDamage(int target, int panel_num, int element1, int element2, int rank) {
        int val;
        int hp = this.getUnitHp(target);
        this.damageKind = 0;
        int tmppar = 100;
        // In ruinMode only the unit at targetIndex maps to party slot 0. Every other unit gets -1
        // and no panel bonus.
        int pc_num = this.ruinMode ? (this.targetIndex == target ? 0 : -1) : target;
        // Only indices below partySize-2 get panel bonuses. panelBonus 1/2/3 gives 110/125/150
        // percent, and any other value leaves 100.
        if (target < this.partySize - 2 && pc_num >= 0 && this.equipment[pc_num] == 0) {
            this.onMessage("\u30d1\u30cd\u30eb\u306b\u3088\u308a\u30c0\u30e1\u30fc\u30b8\u88dc\u6b63" + pc_num + " m_nBtlDamage[ panelNo ] ");
            switch (this.panelBonus[pc_num]) {
                case 1: {
                    tmppar = 110;
                    break;
                }
                case 2: {
                    tmppar = 125;
                    break;
                }
                case 3: {
                    tmppar = 150;
                }
            }
            this.onMessage(" panelDmg  " + tmppar + " panelState[ " + pc_num + " ] " + this.panelBonus[pc_num]);
        }
        switch (rank) {
            case 32: {
                // Fixed-rank formulas apply tmppar to the whole sum, e.g. hp 100 with bonus 2:
                // 125*(50+90)/100 = 175. Ranks 35, 36 and 38 apply it before adding their flat
                // term.
                this.damageResult[panel_num] = tmppar * (hp * 5 / 10 + 90) / 100;
                break;
            }
            case 33: {
                this.damageResult[panel_num] = tmppar * (hp * 11 / 10 + 150) / 100;
                break;
            }
            case 34: {
                this.damageResult[panel_num] = tmppar * (hp * 11 / 10 + 150) / 100;
                break;
            }
            case 29: {
                this.damageResult[panel_num] = tmppar * (hp + 140) / 100;
                break;
            }
            case 31: {
                this.damageResult[panel_num] = tmppar * (hp + 140) / 100;
                break;
            }
            case 30: {
                this.damageResult[panel_num] = tmppar * (hp + 200) / 100;
                break;
            }
            case 28: {
                this.damageResult[panel_num] = tmppar * (hp * 4 / 10 + 80) / 100;
                break;
            }
            case 36: {
                this.damageResult[panel_num] = tmppar * (hp * 7 / 10) / 100 + 110;
                break;
            }
            case 35: {
                this.damageResult[panel_num] = tmppar * (hp * 7 / 10) / 100 + 110;
                break;
            }
            case 37: {
                this.damageResult[panel_num] = this.getStat(panel_num);
                break;
            }
            case 38: {
                this.damageResult[panel_num] = tmppar * (hp * 7 / 10) / 100 + 200;
                break;
            }
            case 137: {
                this.damageResult[panel_num] = this.getStat(panel_num);
                break;
            }
            case 187: {
                this.damageResult[panel_num] = this.getStat(panel_num);
                break;
            }
            default: {
                // basePower is a percentage of 1.5 times hp, e.g. basePower 120 and hp 200 give
                // 120*300/100 = 360.
                int attack = this.basePower[rank] * (this.getUnitHp(target) * 3 / 2) / 100;
                val = this.getUnitMp(panel_num);
                int pc_num2 = this.ruinMode ? (this.targetIndex == panel_num ? 0 : -1) : panel_num;
                if (panel_num < this.partySize - 2 && pc_num2 >= 0 && (this.equipment[pc_num2] == 4 || this.equipment[pc_num2] == 8 || this.equipment[pc_num2] == 9)) {
                    this.onMessage("\u30d1\u30cd\u30eb\u306b\u3088\u308a\u30c0\u30e1\u30fc\u30b8\u88dc\u6b63" + panel_num + " tmp " + val);
                    switch (this.panelBonus[panel_num]) {
                        case 1: {
                            val = val * 110 / 100;
                            break;
                        }
                        case 2: {
                            val = val * 125 / 100;
                            break;
                        }
                        case 3: {
                            val = val * 150 / 100;
                        }
                    }
                    this.onMessage(" tmp " + val + " panelState[ " + pc_num2 + " ] " + this.panelBonus[pc_num2]);
                }
                int s1;
                // With attack 360 and val 200, d = 120. The next line adds d/10 down to d/20
                // depending on randomRange, i.e. +12 down to +6.
                int d = (attack - val) * 75 / 100;
                d += d / this.randomInRange(10, 20);
                // Bits 8192 and 262144 of stat 48 are the two flags applyStatusEffect uses for
                // status type 3, which stores its power at column 59. So this scales damage by
                // that percentage, e.g. power 50 halves d.
                if ((this.unitStats3[target][48] & 8192) != 0 || (this.unitStats3[target][48] & 262144) != 0) {
                    d = d * this.unitStats3[target][59] / 100;
                }
                // Same as above for status type 4 (bits 32768 and 1048576, power at column 60),
                // checked on panel_num instead of target.
                if ((this.unitStats3[panel_num][48] & 32768) != 0 || (this.unitStats3[panel_num][48] & 1048576) != 0) {
                    d = d * this.unitStats3[panel_num][60] / 100;
                }
                // Element codes 0 and 1 have no affinity. Code e reads column e+10. Each column
                // adds its excess over 100, e.g. 150 and 80 give s1 = 100+50-20 = 130, which
                // counts as a weakness hit (kind 2).
                if (element1 > 1 || element2 > 1) {
                    s1 = 100;
                    if (element1 > 1) {
                        s1 = 100 + (this.unitStats3[panel_num][element1 - 2 + 12] - 100);
                    }
                    if (element2 > 1) {
                        s1 += this.unitStats3[panel_num][element2 - 2 + 12] - 100;
                    }
                    d = d * s1 / 100;
                    if (s1 > 100) {
                        this.statCounters[target][3]++;
                        this.damageKind = 2;
                    } else if (s1 < 0) {
                        this.statCounters[target][6]++;
                        this.damageKind = 1;
                        d = s1 * d / 100;
                    } else if (s1 < 100) {
                        this.statCounters[target][6]++;
                        this.damageKind = 3;
                    }
                }
                // Bits 2 and 8 of stat 49 share timer column 5. Each consumes one tick per hit, so
                // if both are set the timer drops by 2. Bit 2 cuts damage to 70%.
                if ((this.unitStats3[panel_num][49] & 2) != 0) {
                    d = d * 70 / 100;
                    byte[] byArray = this.statusTimers[panel_num];
                    int n = 5;
                    byArray[n] = (byte)(byArray[n] - 1);
                    if (this.statusTimers[panel_num][5] <= 0) {
                        int[] nArray = this.unitStats3[panel_num];
                        nArray[49] = nArray[49] & 0xFFFFFFFD;
                    }
                }
                if ((this.unitStats3[panel_num][49] & 8) != 0) {
                    byte[] byArray = this.statusTimers[panel_num];
                    int n = 5;
                    byArray[n] = (byte)(byArray[n] - 1);
                    if (this.statusTimers[panel_num][5] <= 0) {
                        int[] nArray = this.unitStats3[panel_num];
                        nArray[49] = nArray[49] & 0xFFFFFFF7;
                    }
                    d = 0;
                }
                // Bit 16384 is one-shot: it nullifies this hit and clears itself, with no timer.
                if ((this.unitStats3[panel_num][49] & 16384) != 0) {
                    int[] nArray = this.unitStats3[panel_num];
                    nArray[49] = nArray[49] & 0xFFFFBFFF;
                    d = 0;
                }
                s1 = d * this.unitStats3[panel_num][11] / 100;
                if ((this.unitStats3[panel_num][19] & 0x20000) != 0) {
                    s1 *= -1;
                }
                int pc_num3 = this.ruinMode ? (this.targetIndex == target ? 0 : -1) : target;
                if (target < this.partySize - 2 && pc_num3 >= 0 && (this.equipment[pc_num3] == 3 || this.equipment[pc_num3] == 8 || this.equipment[pc_num3] == 10)) {
                    this.onMessage("\u30d1\u30cd\u30eb\u306b\u3088\u308a\u30c0\u30e1\u30fc\u30b8\u88dc\u6b63" + pc_num3 + " nDmg " + s1);
                    switch (this.panelBonus[target]) {
                        case 1: {
                            s1 = s1 * 110 / 100;
                            break;
                        }
                        case 2: {
                            s1 = s1 * 125 / 100;
                            break;
                        }
                        case 3: {
                            s1 = s1 * 150 / 100;
                        }
                    }
                    this.onMessage(" nDmg " + s1 + " panelState[ " + pc_num3 + " ] " + this.panelBonus[pc_num3]);
                }
                // Only damageKind 1 lets a negative result survive. Every other path clamps it to
                // 0 before the 9999 cap.
                if (this.damageKind != 1 && s1 < 0) {
                    s1 = 0;
                }
                if (s1 > 9999) {
                    s1 = 9999;
                }
                // Units at partySize-2 and above record their largest hit so far in stat 5.
                if (panel_num >= this.partySize - 2 && this.getStatValue(5) < s1) {
                    this.setSlotValue(5, s1);
                }
                int n = panel_num;
                this.damageResult[n] = s1;
                // Counters are bytes and wrap after 127 hits.
                byte[] byArray = this.statCounters[target];
                int n2 = 1;
                byArray[n2] = (byte)(byArray[n2] + 1);
                byArray = this.statCounters[panel_num];
                n2 = 4;
                byArray[n2] = (byte)(byArray[n2] + 1);
                break;
            }
        }
    }

    Sprite2[] sprites;
    boolean[] slotFlags = new boolean[2];
    int[] currentSlotIds = new int[2];
    int[] currentSlotArgs = new int[2];

    void startEffect(int effectIdx, int magicLevel, int timeout, int link, int intervalX, int intervalY, int posX, int posY, int velX, int velY, int accelX, int accelY, int partner, int group, int pos) {
        // A negative index asks for a free slot. If findFreeSlot gives -1, nothing is started.
        if (effectIdx < 0) {
            effectIdx = this.findFreeSlot();
        }
        if (-1 < effectIdx) {
            this.actionQueue2[effectIdx][0] = 1;
            this.actionQueue2[effectIdx][4] = 0;
            this.actionQueue2[effectIdx][5] = 0;
            this.actionQueue2[effectIdx][6] = intervalX;
            this.actionQueue2[effectIdx][7] = posY;
            this.actionQueue2[effectIdx][8] = posX;
            this.actionQueue2[effectIdx][9] = velX;
            this.actionQueue2[effectIdx][10] = velY;
            this.actionQueue2[effectIdx][11] = accelX;
            this.actionQueue2[effectIdx][12] = accelY;
            this.actionQueue2[effectIdx][1] = this.effectOffsets[magicLevel] & 0xFFFFFF;
            // Reads one byte at the script offset (low 24 bits of effectOffsets) and
            // post-increments the cursor in column 1 past it.
            this.actionQueue2[effectIdx][3] = this.readLeInt(this.effectData, this.actionQueue2[effectIdx][1]++, 1);
            this.actionQueue2[effectIdx][13] = partner;
            this.actionQueue2[effectIdx][14] = group;
            this.actionQueue2[effectIdx][15] = pos;
            this.actionQueue2[effectIdx][4] = timeout;
            this.actionQueue2[effectIdx][5] = link;
            // A positive intervalY defers the script: state 2 with a countdown of intervalY-1.
            // Otherwise the script runs within this call.
            if (intervalY > 0) {
                this.actionQueue2[effectIdx][0] = 2;
                this.actionQueue2[effectIdx][2] = intervalY - 1;
            } else {
                this.executeActorScript(effectIdx);
            }
        }
    }

    void applyStatusEffect(int target, int statusType, int power, int duration, boolean force) {
        int[] nArray;
        int flag = 0;
        int flag2 = 0;
        switch (statusType) {
            case 0: {
                flag = 4096;
                flag2 = 131072;
                break;
            }
            case 1: {
                flag = 16384;
                flag2 = 524288;
                break;
            }
            case 2: {
                flag = 65536;
                flag2 = 2097152;
                break;
            }
            case 3: {
                flag = 8192;
                flag2 = 262144;
                break;
            }
            case 4: {
                flag = 32768;
                flag2 = 1048576;
            }
        }
        // A timer of 99 or more locks this status: nothing changes. If the unit already has the
        // type's first flag, the call cancels it (power back to 100, timer 0, flag cleared)
        // instead of applying the second flag.
        if (this.statusTimers[target][statusType + 0] < 99) {
            if ((this.unitStats3[target][48] & flag) != 0) {
                this.unitStats3[target][statusType + 56] = 100;
                this.statusTimers[target][statusType + 0] = 0;
                nArray = this.unitStats3[target];
                nArray[48] = nArray[48] & ~flag;
            } else if (flag2 != 262144 || !this.fastMode) {
                nArray = this.unitStats3[target];
                nArray[48] = nArray[48] | flag2;
                this.unitStats3[target][statusType + 56] = power;
                // A duration of 3 stores 2, so the timer counts remaining turns after this one.
                this.statusTimers[target][statusType + 0] = (byte)(duration - 1);
            }
        }
    }

    void setFlagBit(int idx, boolean val) {
        if (val) {
            // idx 19 maps to byte 2, bit 3 (mask 0x08). Clearing uses the inverted mask.
            int n = idx >> 3;
            this.flagBits[n] = (byte)(this.flagBits[n] | 1 << (idx & 7));
        } else {
            int n = idx >> 3;
            this.flagBits[n] = (byte)(this.flagBits[n] & (1 << (idx & 7) ^ 255));
        }
    }

    byte[] equipment;

    void drawPanels(Sprite dc) {
        // The panel under cursors[0][0] uses source row 34 and icon sheet 31. Others use row 0 and
        // sheet 30.
        for (int i = 0; i < 9; ++i) {
            HudElement panel = this.panels[0].getElement(i);
            if (this.cursors[0][0] != i) {
                // The background is three slices: 66 px, a 12 px middle from x 14, and 28 px,
                // giving 106 px wide.
                this.drawScaledSprite(dc, this.images2[17], 0, 0, 66, 32, 0, panel.getOffsetX(), panel.getOffsetY(), 20);
                this.drawScaledSprite(dc, this.images2[17], 14, 0, 12, 32, 0, panel.getOffsetX() + 66, panel.getOffsetY(), 20);
                this.drawScaledSprite(dc, this.images2[17], 66, 0, 28, 32, 0, panel.getOffsetX() + 66 + 12, panel.getOffsetY(), 20);
                // layoutRects holds 6 ints per panel: [0,1] icon source origin, [2..5] label
                // source rectangle.
                this.drawScaledSprite(dc, this.images2[17], this.layoutRects[i * 6 + 2], this.layoutRects[i * 6 + 3], this.layoutRects[i * 6 + 4], this.layoutRects[i * 6 + 5], 0, panel.getOffsetX() + 6, panel.getOffsetY() + 12, 20);
                this.drawScaledSprite(dc, this.images2[30], this.layoutRects[i * 6], this.layoutRects[i * 6 + 1], 37, 40, 0, panel.getOffsetX() + 78 + 3, panel.getOffsetY() - 3, 20);
                continue;
            }
            this.drawScaledSprite(dc, this.images2[17], 0, 34, 66, 32, 0, panel.getOffsetX(), panel.getOffsetY(), 20);
            this.drawScaledSprite(dc, this.images2[17], 14, 34, 12, 32, 0, panel.getOffsetX() + 66, panel.getOffsetY(), 20);
            this.drawScaledSprite(dc, this.images2[17], 66, 34, 28, 32, 0, panel.getOffsetX() + 66 + 12, panel.getOffsetY(), 20);
            this.drawScaledSprite(dc, this.images2[17], this.layoutRects[i * 6 + 2], this.layoutRects[i * 6 + 3], this.layoutRects[i * 6 + 4], this.layoutRects[i * 6 + 5], 0, panel.getOffsetX() + 6, panel.getOffsetY() + 12, 20);
            this.drawScaledSprite(dc, this.images2[31], this.layoutRects[i * 6], this.layoutRects[i * 6 + 1], 37, 40, 0, panel.getOffsetX() + 78 + 3, panel.getOffsetY() - 3, 20);
        }
    }

    int[] panelBonus;
    int targetIndex;

    void drawCounters(Sprite dc, int targetPanel) {
        byte coff;
        byte count;
        for (count = 0; count < 3; count = (byte)(count + 1)) {
            coff = 0;
            if (this.charStats[count][0] <= 0) continue;
            for (byte i = 0; i < 5; i = (byte)(i + 1)) {
                // Only entries with positive columns 1+i and 11+i are drawn. coff advances only
                // for them, so visible entries pack left at 37 px spacing.
                if (this.charStats[count][1 + i] <= 0 || this.charStats[count][11 + i] <= 0) continue;
                // The highlighted row advances a frame every 4 ticks, cycling through animFrames
                // every 16. This call scales by scale/100 itself, unlike drawScaledSprite.
                dc.drawRegion(this.sprites[0], this.charStats[count][6 + i] * 33, targetPanel == count ? this.animFrames[this.frameCount / 4 % 4] * 66 : 66, 33, 66, 0, (this.offset[0] + (this.screenWidth / 2 - 196) + 93 - 24 + coff * 37) * this.scale / 100, (this.offset[1] + 46 + 10 + count * 90) * this.scale / 100, 20);
                this.drawScaledSprite(dc, this.images2[33], 0, 0, 18, 14, 0, this.offset[0] + (this.screenWidth / 2 - 196) + 91 + coff * 37 - 24 - 4, this.offset[1] + 46 + 43 + count * 90, 20);
                this.drawNumber(dc, this.offset[0] - 24 - 4 + (this.screenWidth / 2 - 196) + 112 + coff * 37 + 6, this.offset[1] + 46 + 40 + 5 + count * 90, this.charStats[count][11 + i], 9);
                coff = (byte)(coff + 1);
            }
        }
    }

    byte flag_changeBGM = 0;
    byte damageKind;
    short lastTarget = -1;

    void drawGrid(Sprite dc, int gx, int gy) {
        int i;
        int j;
        // A 4 px border around 12x6 tiles of 8 px plus one 6 px row: the interior is 96x54 and the
        // whole grid is 104x62.
        for (i = 0; i < 6; ++i) {
            this.drawScaledSprite(dc, this.images2[38], 50, 120, 4, 8, 0, gx, i * 8 + gy + 4, 20);
            this.drawScaledSprite(dc, this.images2[38], 62, 120, 4, 8, 0, gx + 96 + 4, i * 8 + gy + 4, 20);
        }
        this.drawScaledSprite(dc, this.images2[38], 50, 120, 4, 6, 0, gx, gy + 48 + 4, 20);
        this.drawScaledSprite(dc, this.images2[38], 62, 120, 4, 6, 0, gx + 96 + 4, gy + 48 + 4, 20);
        for (i = 0; i < 12; ++i) {
            this.drawScaledSprite(dc, this.images2[38], 54, 116, 8, 6, 0, i * 8 + gx + 4, gy, 20);
            this.drawScaledSprite(dc, this.images2[38], 54, 128, 8, 4, 0, i * 8 + gx + 4, gy + 54 + 4, 20);
        }
        for (i = 0; i < 12; ++i) {
            for (j = 0; j < 6; ++j) {
                this.drawScaledSprite(dc, this.images2[38], 54, 120, 8, 8, 0, gx + 4 + i * 8, gy + 6 + j * 8, 20);
            }
        }
        for (i = 0; i < 12; ++i) {
            this.drawScaledSprite(dc, this.images2[38], 54, 120, 8, 6, 0, gx + 4 + i * 8, gy + 6 + 48, 20);
        }
        this.drawScaledSprite(dc, this.images2[38], 50, 116, 4, 4, 0, gx, gy, 20);
        this.drawScaledSprite(dc, this.images2[38], 50, 128, 4, 4, 0, gx, gy + 54 + 4, 20);
        this.drawScaledSprite(dc, this.images2[38], 62, 116, 4, 4, 0, gx + 96 + 4, gy, 20);
        this.drawScaledSprite(dc, this.images2[38], 62, 128, 4, 4, 0, gx + 96 + 4, gy + 54 + 4, 20);
    }

    Sprite2[] images2;
    Sprite2[] effectImages;

    void drawEffects(Sprite dc, int dx, int dy, int target) {
        this.drawEffectList(dc, dx, dy, target, 0);
    }

    int[] effectOrder;

    void drawEffectList(Sprite dc, int dx, int dy, int target, int flags) {
        int count = 0;
        // flags 0 draws only entries with no group (column 18 negative). Nonzero flags need an
        // overlap with activeFlags and the entry's group bit.
        if (flags == 0 || (this.activeFlags & flags) != 0) {
            for (int i = 0; i < 200; ++i) {
                if (this.commandQueue[i][18] >= 0) {
                    if ((1 << (this.commandQueue[i][18] & 0xFFFF) & flags) == 0) continue;
                } else if (flags != 0) continue;
                // Column 0 is the draw type, and negative means empty. dx selects entries by
                // column 15, while dy and target shift x and y.
                if (this.commandQueue[i][0] < 0 || this.commandQueue[i][15] != dx) continue;
                this.effectOrder[count++] = i;
            }
            // Exchange sort on column 17 in ascending order, so lower values are drawn first and
            // end up underneath. It is not stable for equal keys.
            for (int i = 0; i < count - 1; ++i) {
                for (int j = i + 1; j < count; ++j) {
                    if (this.commandQueue[this.effectOrder[i]][17] <= this.commandQueue[this.effectOrder[j]][17]) continue;
                    int tmp = this.effectOrder[i];
                    this.effectOrder[i] = this.effectOrder[j];
                    this.effectOrder[j] = tmp;
                }
            }
            for (int i = 0; i < count; ++i) {
                int[] lhs = this.commandQueue[this.effectOrder[i]];
                if (-1 >= lhs[0] || lhs[15] != dx) continue;
                switch (lhs[0]) {
                    case 0: {
                        this.fillPercentRect(dc, lhs[2] + dy, lhs[3] + target, lhs[4] + dy, lhs[5] + target, lhs[1]);
                        break;
                    }
                    case 1: {
                        if (lhs[13] == 0) {
                            this.fillRect(dc, lhs[2] + dy, lhs[3] + target, lhs[4], lhs[5], lhs[1]);
                            break;
                        }
                        this.drawClippedRect(dc, lhs[2] + dy, lhs[3] + target, lhs[4], lhs[5], lhs[1]);
                        break;
                    }
                    case 2: {
                        if (lhs[13] == 0) {
                            this.fillRectColored(dc, lhs[2] + dy + (lhs[4] >> 1), lhs[3] + target + (lhs[5] >> 1), lhs[4], lhs[5], -lhs[6], -lhs[7], lhs[1]);
                            break;
                        }
                        this.drawCentered(dc, lhs[2] + dy + (lhs[4] >> 1), lhs[3] + target + (lhs[5] >> 1), lhs[4], lhs[5], -lhs[6], -lhs[7], lhs[1]);
                        break;
                    }
                    case 3: {
                        this.drawScaledImage3(dc, this.effectImages[lhs[1] + 0], lhs[2], lhs[3], lhs[4], lhs[5], this.altMap[lhs[6]], lhs[7] + dy, lhs[8] + target, 20);
                        break;
                    }
                    case 4: {
                        if (lhs[11] > 0 && lhs[12] > 0) {}
                        int tx = lhs[7];
                        int ty = lhs[8];
                        // Steps each axis toward its end and stops once both ends are reached. An
                        // axis already at its end stays put.
                        while (tx <= lhs[9] && ty <= lhs[10]) {
                            this.drawScaledImage3(dc, this.effectImages[lhs[1] + 0], lhs[2], lhs[3], lhs[4], lhs[5], this.altMap[lhs[6]], tx + dy, ty + target, 20);
                            if (tx < lhs[9]) {
                                tx += lhs[11];
                            }
                            if (ty < lhs[10]) {
                                ty += lhs[12];
                            }
                            if (lhs[9] > tx || lhs[10] > ty) continue;
                            break;
                        }
                        break;
                    }
                    case 7: {
                        if (lhs[6] == 0) {
                            this.drawGradientBar(dc, lhs[2] + dy, lhs[3] + target, lhs[4], lhs[5], lhs[1], lhs[7], lhs[8], 0);
                            break;
                        }
                        this.drawGradientBar2(dc, lhs[2] + dy, lhs[3] + target, lhs[4], lhs[5], lhs[1], lhs[7], lhs[8], 0);
                        break;
                    }
                    case 5: {
                        // Zero or negative steps would never advance, so such entries are skipped.
                        if (lhs[11] <= 0 || lhs[12] <= 0) break;
                        int ty = lhs[8];
                        while (ty <= lhs[10]) {
                            int tx = lhs[7];
                            while (tx <= lhs[9]) {
                                this.drawScaledImage3(dc, this.effectImages[lhs[1] + 0], lhs[2], lhs[3], lhs[4], lhs[5], this.altMap[lhs[6]], tx + dy, ty + target, 20);
                                tx += lhs[11];
                            }
                            ty += lhs[12];
                        }
                    }
                }
            }
        }
    }

    short[][] cursors;

    void drawClippedRect(Sprite dc, int x, int y, int w, int h, int color) {
        // Negative sizes are flipped, e.g. x 10, w -4 becomes x 6, w 4.
        if (w < 0) {
            x += w;
            w = -w;
        }
        if (h < 0) {
            y += h;
            h = -h;
        }
        dc.setColor(color);
        dc.fillRect(x, y, w, h);
    }

    int[][] charStats;

    void drawSkillInfo(Sprite dc, int target, int posIdx, int height, int index, int px, int py) {
        // Text is anchored by unitStats columns 7 and 8. Mode 0 offsets by 24,16, and other modes
        // offset by 12,10 with size 16.
        if (this.hasNameSet() == 0) {
            this.drawMessage(dc, target, this.itemNames[7][posIdx], px - this.unitStats[target][7] + 24, py - this.unitStats[target][8] + 16, 0xFFFFFF, 0);
        } else {
            this.drawWrappedText(dc, target, this.itemNames[7][posIdx], px - this.unitStats[target][7] + 12, py - this.unitStats[target][8] + 10, 16, 0xFFFFFF, 0);
        }
    }

    short[][] unitStats;
    int screenWidth;
}
