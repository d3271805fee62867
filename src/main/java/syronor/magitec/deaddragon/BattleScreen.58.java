package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;

class BattleScreen extends BasePanel
implements Runnable {
    boolean aiActive;
    boolean isReady;
    boolean selected;
    boolean isLocked = false;
    boolean isHeld = false;
    byte mainActionCat = 0;
    boolean dirty;
    int[][] unitStats2;
    short[][] itemTable2;
    int[][] unitStats3;
    short[][] skillTable;
    boolean enabled;
    int counter;
    boolean finished;

    /**
     * Ids 0..12 are allowed while the looked-up value stays below 99, and 13..14 only while it is
     * 0. Any other id is always allowed.
     */
    boolean canUseSkill(int skillId) {
        boolean flag = true;
        int mpLimit = 99;
        switch (skillId) {
            case 0: {
                skillId = this.findMappedValue(15);
                break;
            }
            case 1: {
                skillId = this.findMappedValue(16);
                break;
            }
            case 2: {
                skillId = this.findMappedValue(26);
                break;
            }
            case 3: {
                skillId = this.findMappedValue(27);
                break;
            }
            case 4: {
                skillId = this.findMappedValue(28);
                break;
            }
            case 5: {
                skillId = this.findMappedValue(29);
                break;
            }
            case 6: {
                skillId = this.findMappedValue(30);
                break;
            }
            case 7: {
                skillId = this.findMappedValue(37);
                break;
            }
            case 8: {
                skillId = this.findMappedValue(38);
                break;
            }
            case 9: {
                skillId = this.findMappedValue(39);
                break;
            }
            case 10: {
                skillId = this.findMappedValue(40);
                break;
            }
            case 11: {
                skillId = this.findMappedValue(41);
                break;
            }
            case 12: {
                skillId = this.findMappedValue(42);
                break;
            }
            case 13: {
                skillId = this.findMappedValue(196);
                mpLimit = 1;
                break;
            }
            case 14: {
                skillId = this.findMappedValue(197);
                mpLimit = 1;
                break;
            }
            default: {
                skillId = 0;
            }
        }
        if (skillId >= mpLimit) {
            flag = false;
        }
        return flag;
    }

    /**
     * Rolls 0..99 against unitStats3 column 20 scaled by hitDen percent; e.g. attacker HP 50,
     * defender MP 0, hitRate 10 gives hitDen 20, and column 20 = 100 hits on rolls below 20. A
     * zero or negative hitDen never hits.
     */
    boolean isHit(int attacker, int defender, int hitRate) {
        int hitNum = this.randomInRange(0, 99);
        int hitDen = (this.getUnitHp(attacker) - this.getUnitMp(defender)) / 5 + hitRate;
        boolean flag = false;
        // bit 0x8000 of column 19 makes the defender impossible to hit
        if ((this.unitStats3[defender][19] & 32768) == 0 && hitNum < this.unitStats3[defender][20] * hitDen / 100) {
            flag = true;
        }
        return flag;
    }

    int getSkillCost(int skillId) {
        return this.unitStats2[skillId][2];
    }

    void saveState() {
        byte[] data = new byte[1024];
        // Layout: byte 0 enabled, bytes 1..4 counter, byte 5 finished, byte 6 aiActive. The rest
        // stays zero, and all 1024 bytes go to slot 7.
        int off = 0;
        data[off++] = (byte) (this.enabled ? 1 : 0);
        // counter is stored little-endian
        for (int i = 0; i < 4; ++i) {
            data[off++] = (byte) (this.counter >> (i << 3) & 255);
        }
        data[off++] = (byte) (this.finished ? 1 : 0);
        data[off++] = (byte) (this.aiActive ? 1 : 0);
        this.storeRecord(7, data, 0, data.length);
    }

    void addStatusCount(int skillId, int num) {
        int i;
        if (skillId < 0) {
            return;
        }
        // Only the first entry with this id is updated, capped at 99.
        for (i = 0; i < 211; ++i) {
            if (this.itemTable2[i][0] != skillId) continue;
            short[] sArray = this.itemTable2[i];
            sArray[1] = (short)(sArray[1] + num);
            if (this.itemTable2[i][1] > 99) {
                this.itemTable2[i][1] = 99;
            }
            return;
        }
        // merge duplicate entries before looking for a free slot
        for (i = 0; i < 211; ++i) {
            int idx = -1;
            for (int j = 0; j < 211; ++j) {
                if (this.itemTable2[j][0] != i) continue;
                if (idx == -1) {
                    idx = j;
                    continue;
                }
                short[] sArray = this.itemTable2[idx];
                sArray[1] = (short)(sArray[1] + this.itemTable2[j][1]);
                if (this.itemTable2[idx][1] > 99) {
                    this.itemTable2[idx][1] = 99;
                }
                this.itemTable2[j][0] = -1;
                this.itemTable2[j][1] = 0;
            }
        }
        // Merging runs first because it can free slots. With no entry of -1 left, the count is
        // dropped.
        for (i = 0; i < 211; ++i) {
            if (this.itemTable2[i][0] != -1) continue;
            this.itemTable2[i][0] = (short)skillId;
            this.itemTable2[i][1] = (short)num;
            return;
        }
    }

    void advanceActionTimer(int mode, int ix3, int base) {
        // Captured before any change so the final check can tell whether offset 0 moved.
        short srcBox = this.skillTable[ix3][base + 0];
        // Offset 0 climbs until it reaches offset 2 minus 1; e.g. with offset 2 = 5 it stops at 4.
        if (this.skillTable[ix3][base + 0] < this.skillTable[ix3][base + 2] - 1) {
            short[] sArray = this.skillTable[ix3];
            int n = base + 0;
            sArray[n] = (short)(sArray[n] + 1);
            // At most one step per call; e.g. offsets 6 = 2 and 8 = 3 bump offset 6 to 3 once
            // offset 0 reaches 5.
            if (this.skillTable[ix3][base + 0] >= this.skillTable[ix3][base + 6] + this.skillTable[ix3][base + 8]) {
                short[] sArray2 = this.skillTable[ix3];
                int n2 = base + 6;
                sArray2[n2] = (short)(sArray2[n2] + 1);
            }
        } else if (mode == 1) {
            this.skillTable[ix3][base + 0] = this.skillTable[ix3][base + 4];
            this.skillTable[ix3][base + 6] = 0;
        } else if (mode == 2 && base == 1) {
            this.skillTable[ix3][1] = 0;
            this.advanceActionTimer(1, ix3, 0);
            this.skillTable[ix3][base + 6] = 0;
        }
        // mark the entry as changed
        if (this.skillTable[ix3][base + 0] != srcBox) {
            this.skillTable[ix3][base + 10] = 1;
        }
    }
}
