package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.core.AnimFrame;
import engine.lib.core.ActionData;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite2;
import java.util.Calendar;
import java.util.Random;

class BattleScreen extends BasePanel implements Runnable {

    final int SAVE_SIZE = 20800;

    int state;
    int scrollX;

    // 終了フラグ
    boolean battleEnded;

    String leaderName;
    boolean flagO;
    Point touchPoint = new Point();
    boolean keyHeld = false;
    short dirtyFlags = 0x0fff;
    Calendar calendar = Calendar.getInstance();
    long timestamp = 0L;
    byte[] buffer = new byte[3];
    short comboCount = -1;
    short lastKey2 = -1;
    short equipSlot3 = -1;
    Random random = new Random();
    short lastTarget = -1;
    String[] messages = new String[2];
    int activeSlot = 0;
    int[] buttonState = new int[4];
    short battleState = 0;
    boolean isShakeActive = false;
    byte spinCounter = 0;
    byte animPhase = 0;
    byte equipPos = 0;
    AnimFrame[] itemTable = new AnimFrame[51];
    ActionData[] dataSets = new ActionData[2];
    byte spinCounter = 0;
    int[] lastValues = new int[2];
    Sprite2[] sprites;
    short attackBonus;
    short counterB;
    short atkPower;
    short cooldown3;
    short speed;
    boolean blocked;
    byte[] flagBits;
    short[] charFrames;
    int resultCounter;
    short[] stats;
    byte partySize;
    short[][] objects;
    int[][] unitStats2;
    int[] cards;
    byte[][][] dialogData;
    int[] skillLevels;
    byte[] equipment;
    short[][] baseStats2;
    byte[][][] actionPlan;
    byte[][] actionFlags;
    int[][] actionDamage;
    byte animIndex;
    boolean autoBattle;
    boolean fastMode;
    boolean alwaysHit;
    short[][] itemTable2;
    byte[][] keyMap;
    String[][] itemNames;
    int gold2;
    int battleCount;
    String[][] labelRows;
    int[][] charStats;
    short[] equipIds;
    boolean freshStart;
    short actionCounter;
    byte activeIndex;
    short[][][] actionTable;
    byte mState;
    boolean battleLost;
    boolean fastMode2;
    int[][] unitStats3;
    String[] unitNames;
    int[][] actionTable2;
    int[] unitIds;
    byte[] stateBytes;
    String[] unitNames2;
    String[] strings;
    boolean frontSwapped;
    boolean optionFlag;
    int actionOrderIndex;
    int[] actionOrder2;
    boolean flagF;
    int[] counterB2;
    boolean ruinMode;
    int abortCode;
    int targetIndex;
    int[] ruinParams;
    int ruinGauge;
    boolean flagC;
    boolean actFlag;
    boolean flagF;
    boolean turnStarted;
    int enemyStartIndex;
    int[][] startPositions;

    // セーブデータを組み立ててスロットへ書き込み、ファイル選択用の情報を更新する
    void buildSaveRecord(int slot) {
        int i = 0;
        // The record is a fixed 20,800 bytes. Every multi-byte field below is little-endian, and
        // each field's position follows from the widths of all fields before it, so changing any
        // width or order moves everything after it. Bytes past the last field written stay zero.
        byte[] data = new byte[SAVE_SIZE];
        data[i++] = 4;
        data[i++] = (byte) (lastValues[0] & 0xFF);
        for (int j = 0; j < 200; j++, i++) {
            data[i] = flagBits[j];
        }
        for (int j = 0; j < 40; j++, i += 2) {
            data[i] = (byte) (charFrames[j] & 0xFF);
            data[i + 1] = (byte) ((charFrames[j] >> 8) & 0xFF);
        }

        data[i++] = (byte) (stats[0] & 0xFF);
        data[i++] = (byte) ((stats[0] >> 8) & 0xFF);
        data[i++] = (byte) (stats[1] & 0xFF);
        data[i++] = (byte) ((stats[1] >> 8) & 0xFF);
        data[i++] = (byte) (partySize & 0xFF);

        for (int nBattleNo = 0; nBattleNo < 5; nBattleNo++) {
            for (int p = 0; p < 52; p++) {
                for (int q = 0; q < 4; q++, i++) {
                    data[i] = (byte) ((unitStats2[nBattleNo][p] >> (q << 3)) & 0xFF);
                }
            }
            for (int m = 0; m < 6; m++, i += 2) {
                data[i] = (byte) (baseStats2[nBattleNo][m] & 0xFF);
                data[i + 1] = (byte) ((baseStats2[nBattleNo][m] >> 8) & 0xFF);
            }
            for (int n = 0; n < 6; n++) {
                for (int r = 0; r < 40; r++, i++) {
                    data[i] = (byte) (actionPlan[nBattleNo][n][r] & 0xFF);
                }
            }
            for (int n = 0; n < 9; n++, i++) {
                data[i] = (byte) (actionFlags[nBattleNo][n] & 0xFF);
            }
            for (int battleParam = 0; battleParam < 9; battleParam++) {
                for (int n1 = 0; n1 < 4; n1++, i++) {
                    data[i] = (byte) ((actionDamage[nBattleNo][battleParam] >> (n1 << 3)) & 0xFF);
                }
            }
        }

        for (int p = 0; p < 3; p++, i++) {
            data[i] = (byte) (buffer[p] & 0xFF);
        }

        for (int q = 0; q < 4; q++, i++) {
            data[i] = (byte) ((gold2 >> (q << 3)) & 0xFF);
        }
        for (int q = 0; q < 4; q++, i++) {
            data[i] = (byte) ((battleCount >> (q << 3)) & 0xFF);
        }
        // Column 0 of all 211 rows is written before column 1, not row by row.
        for (int local0 = 0; local0 < 211; local0++, i += 2) {
            data[i + 0] = (byte) ((itemTable2[local0][0] >> (0 << 3)) & 0xFF);
            data[i + 1] = (byte) ((itemTable2[local0][0] >> (1 << 3)) & 0xFF);
        }
        for (int local0 = 0; local0 < 211; local0++, i += 2) {
            data[i + 0] = (byte) ((itemTable2[local0][1] >> (0 << 3)) & 0xFF);
            data[i + 1] = (byte) ((itemTable2[local0][1] >> (1 << 3)) & 0xFF);
        }

        // As with itemTable2, all first columns are written before all second columns.
        for (int local0 = 0; local0 < 18; local0++, i++) {
            data[i] = (byte) (keyMap[local0][0] & 0xFF);
        }
        for (int local0 = 0; local0 < 18; local0++, i++) {
            data[i] = (byte) (keyMap[local0][1] & 0xFF);
        }

        data[i++] = (byte) (getStatValue(14));
        onMessage(" n = m_bClear byData[ " + i + " ]  m_bClear " + autoBattle);
        data[i++] = (byte) (autoBattle ? 1 : 0);

        // Bit 0 is freshStart, bit 1 fastMode, bit 2 alwaysHit and bit 3 optionFlag; fastMode with
        // optionFlag gives 2 + 8 = 10.
        data[i++] = (byte) ((freshStart ? 1 : 0)
                + (fastMode ? 2 : 0) + (alwaysHit ? 4 : 0) + (optionFlag ? 8 : 0));

        for (int p = 0; p < 2; p++, i++) {
            data[i] = (byte) ((attackBonus >> (p << 3)) & 0xFF);
        }
        for (int p = 0; p < 2; p++, i++) {
            data[i] = (byte) ((counterB >> (p << 3)) & 0xFF);
        }
        for (int p = 0; p < 2; p++, i++) {
            data[i] = (byte) ((atkPower >> (p << 3)) & 0xFF);
        }
        for (int p = 0; p < 2; p++, i++) {
            data[i] = (byte) ((cooldown3 >> (p << 3)) & 0xFF);
        }
        for (int q = 0; q < 2; q++, i++) {
            data[i] = (byte) ((speed >> (q << 3)) & 0xFF);
        }

        byte[] strArray5s;
        // Fixed fields total 8,036 bytes, counting the six name length bytes. That leaves 12,764
        // bytes for the name bytes plus 44 per kept object; beyond that a write runs past the
        // array and throws ArrayIndexOutOfBoundsException.
        for (int p = 0; p < 5; p++) {
            // getBytes uses the default charset, so the one-byte prefix holds the encoded byte
            // count, not the character count, and only its low 8 bits are kept.
            strArray5s = unitNames2[p].getBytes();
            data[i++] = (byte) (strArray5s.length & 0xFF);
            for (int n = 0; n < strArray5s.length; n++) {
                data[i + n] = strArray5s[n];
            }
            i += strArray5s.length;
        }

        strArray5s = leaderName.getBytes();
        data[i++] = (byte) (strArray5s.length & 0xFF);
        for (int n = 0; n < strArray5s.length; n++) {
            data[i + n] = strArray5s[n];
        }
        i += strArray5s.length;

        for (int local0 = 0; local0 < 5; local0++, i += 2) {
            data[i + 0] = (byte) ((equipIds[local0] >> (0 << 3)) & 0xFF);
            data[i + 1] = (byte) ((equipIds[local0] >> (1 << 3)) & 0xFF);
        }

        data[i++] = (byte) (animIndex);
        data[i + 0] = (byte) ((comboCount >> (0 << 3)) & 0xFF);
        data[i + 1] = (byte) ((comboCount >> (1 << 3)) & 0xFF);
        i += 2;
        data[i + 0] = (byte) ((lastKey2 >> (0 << 3)) & 0xFF);
        data[i + 1] = (byte) ((lastKey2 >> (1 << 3)) & 0xFF);
        i += 2;
        data[i + 0] = (byte) ((equipSlot3 >> (0 << 3)) & 0xFF);
        data[i + 1] = (byte) ((equipSlot3 >> (1 << 3)) & 0xFF);
        i += 2;

        // 件数は後から書き込むので位置を確保しておく
        int navPos = i;
        i += 2;
        int count = 0;
        // Each kept object takes 44 bytes: one index byte, then 35 fields where the eight listed
        // in the switch take two bytes and the rest take one (1 + 27 + 16). Objects whose field 1
        // is negative are neither written nor counted.
        for (int j = 0; j < 500; j++) {

            if (objects[j][1] < 0) {
                continue;
            }

            data[i++] = (byte) (j & 0xFF);
            for (int k = 0; k < 35; k++, i++) {
                switch (k) {
                    case 2:
                    case 3:
                    case 7:
                    case 8:
                    case 11:
                    case 12:
                    case 25:
                    case 26:
                        data[i] = (byte) (objects[j][k] & 0xFF);
                        i++;
                        data[i] = (byte) ((objects[j][k] >> 8) & 0xFF);
                        break;
                    default:
                        data[i] = (byte) (objects[j][k] & 0xFF);
                        break;
                }
            }
            count++;
        }
        // The count is filled into the two reserved bytes only now, because it is known only after
        // the loop; low byte first, like the other shorts.
        data[navPos + 0] = (byte) (count & 0xFF);
        data[navPos + 1] = (byte) ((count >> 8) & 0xFF);
        for (int local0 = 0; local0 < 5; local0++) {
            for (int local1 = 0; local1 < 13; local1++) {
                for (int local2 = 0; local2 < 4; local2++, i++) {
                    data[i] = (byte) ((skillLevels[local0 * 13 + local1] >> (local2 << 3)) & 0xFF);
                }
            }
        }
        onMessage("パネル " + i);
        for (int m = 0; m < 3; m++, i++) {
            data[i] = (byte) (equipment[m] & 0xFF);
        }
        onMessage("ルインキャラクター" + i);
        for (int local0 = 0; local0 < 468; local0++) {
            for (int local1 = 0; local1 < 4; local1++, i++) {
                data[i] = (byte) ((cards[local0] >> (local1 << 3)) & 0xFF);
            }
        }
        onMessage("ルインキャラクター　スキル取得" + i);
        for (int local0 = 0; local0 < 9; local0++) {
            for (int local1 = 0; local1 < 6; local1++) {
                for (int local2 = 0; local2 < 40; local2++, i++) {
                    data[i] = (byte) (dialogData[local0][local1][local2] & 0xFF);
                }
            }
        }
        storeRecord(slot + 3, data, 0, SAVE_SIZE);
        labelRows[slot][0] = itemNames[14][0];
        // The value 162 in stats[1] is shown with strings[128] instead of an itemNames[15] entry.
        if (stats[1] == 162) {
            labelRows[slot][1] = strings[128];
        } else {
            labelRows[slot][1] = itemNames[15][stats[1]];
        }

        // Summary row layout: 0 is set to 1; 1 to 5 hold field 20, 6 to 10 field 19 and 11 to 15
        // field 0 of each of the five units; 16 to 18 hold buffer, 19 autoBattle, 20 stat 14 and
        // 21 gold2.
        charStats[slot][0] = 1;

        for (int local0 = 0; local0 < 5; local0++) {
            this.charStats[slot][local0 + 1] = unitStats2[local0][20];
            this.charStats[slot][local0 + 6] = unitStats2[local0][19];
            this.charStats[slot][local0 + 11] = unitStats2[local0][0];
        }

        for (int local3 = 0; local3 < 3; local3++) {
            this.charStats[slot][local3 + 16] = buffer[local3];
        }

        this.charStats[slot][19] = this.autoBattle ? 1 : 0;
        this.charStats[slot][20] = (byte) getStatValue(14);
        this.charStats[slot][21] = this.gold2;

    }

    /**
     * Returns true when any of the first 20 unitIds is zero or more; negative ids count as empty.
     */
    boolean hasUnits() {
        boolean reserve = false;
        for (int i = 0; i < 20; i++) {
            if (unitIds[i] >= 0) {
                reserve = true;
                break;
            }
        }
        if (reserve) {
            return true;
        }
        return false;
    }

    /**
     * Sets screen coordinates (fields 41 and 42) for the partySize - 2 party units; num ends at
     * partySize - 2, or at 0 when that is negative.
     */
    void layoutPositions() {
        int num = 0;
        for (int temp = 0; temp < (this.partySize - 2); temp++) {
            num++;
        }

        //1体戦闘
        if (this.fastMode) {
            for (int temp = 0; temp < (this.partySize - 2); temp++) {
                // Units whose field 50 is 5 or more get an extra 32 (320 / 10), and 168 is added
                // after the base x.
                this.unitStats3[temp][41] = this.scrollX + 0x10a + (temp * 6) + ((this.unitStats3[temp][50] < 5) ? 0 : 320 / 10);
                this.unitStats3[temp][42] = 0x38 + (temp * 36) + (4 - num) * 27;
                this.unitStats3[temp][41] += 140 + 28;
            }
            // Unit 0 is then moved to a fixed spot, overriding what the loop set for it.
            this.unitStats3[0][41] = this.scrollX + 0x13c;
            this.unitStats3[0][42] = 0x58;
        } else {
            // Units are placed by row position, and a position with no unit found (-1) is skipped.
            // Position 1 with field 43 equal to 20 gives x = scrollX + 262 + 36 + 10 - 6 = scrollX
            // + 302. resetBattle2 and updateAnimation use the same formula, so keep all three in
            // step.
            for (int position = 0; position < num; position++) {
                int nScan = findIndexByCode(position, 0);
                if (nScan > -1) {
                    this.unitStats3[nScan][41] = this.scrollX + 0x106 + (position * 36) + (this.unitStats3[nScan][43] / 2) - 6;
                    this.unitStats3[nScan][42] = 0xc3 + (position * 20) - this.unitStats3[nScan][44];
                }
            }
        }
    }

    /**
     * In ruin mode only the unit at targetIndex counts; otherwise any party unit with field 45 at
     * zero or below does.
     */
    boolean hasFallen() {
        boolean reserve = false;

        for (int local0 = 0; local0 < (this.partySize - 2); local0++) {
            if ((this.unitStats3[local0][45] <= 0) && (!this.ruinMode || (local0 == this.targetIndex))) {
                reserve = true;
                break;
            }
        }

        return reserve;
    }

    /**
     * ゲージを加算します。
     */
    void addGauge() {
        // flagF is cleared here even when the gauge is not raised, so the point is not kept for a
        // later call. Each call adds at most 1, and the gauge is capped at 3.
        int nKeep = 0;

        if (this.flagF) {
            nKeep = 1;
            this.flagF = false;
        }

        if (!this.ruinMode) {
            if (canUseSkill()) {
                this.unitStats3[0][47] += nKeep;
                if (this.unitStats3[0][47] >= 3) {
                    this.unitStats3[0][47] = 3;
                }
            }
        } else {
            // Ruin mode fills ruinGauge instead of unit 0's field 47.
            this.ruinGauge += nKeep;
            if (this.ruinGauge >= 3) {
                this.ruinGauge = 3;
            }
        }
    }

    /**
     * mState counts down to 0 over six steps. Fields 1 and 2 move from table 1 (start) toward
     * table 2 (target): start 10, target 40 and mState 3 give 40 - 30 * 3 / 6 = 25. Division
     * truncates toward zero.
     */
    void interpolateStep() {
        mState--;

        for (byte i = 0; i < 15; i++) {
            actionTable[0][i][1] = (short) (actionTable[2][i][1] - (((actionTable[2][i][1] - actionTable[1][i][1]) * mState) / 6));
            actionTable[0][i][2] = (short) (actionTable[2][i][2] - (((actionTable[2][i][2] - actionTable[1][i][2]) * mState) / 6));
        }

        if (mState <= 0) {
            // On the last step all five fields snap to the target, and the target also becomes the
            // next start, so fields 0, 3 and 4 change only here.
            for (byte i = 0; i < 15; i++) {
                for (byte j = 0; j < 5; j++) {
                    actionTable[0][i][j] = actionTable[2][i][j];
                    actionTable[1][i][j] = actionTable[0][i][j];
                }
            }
        }
    }

    void resetBattle2() {
        int nBattleNo;

        // Row positions are restored first, because the coordinate pass below reads field 50.
        for (nBattleNo = 0; nBattleNo < (this.partySize - 2); nBattleNo++) {
            this.unitStats3[nBattleNo][50] = this.ruinParams[nBattleNo];
        }

        for (nBattleNo = 0; nBattleNo < (this.partySize - 2); nBattleNo++) {
            if ((this.targetIndex != nBattleNo) || (this.unitStats3[nBattleNo][35] == 12)) {
                this.swapUnit(nBattleNo, nBattleNo);
            }
        }

        for (nBattleNo = 0; nBattleNo < (this.partySize - 2); nBattleNo++) {
            int nMoveY = this.unitStats3[nBattleNo][50];
            this.unitStats3[nBattleNo][41] = this.scrollX + 0x106 + (nMoveY * 36) + (this.unitStats3[nBattleNo][43] / 2) - 6;
            this.unitStats3[nBattleNo][42] = 0xc3 + (nMoveY * 20) - this.unitStats3[nBattleNo][44];
        }

        this.ruinMode = false;
        this.clearOverlay(40);
        // Sprites 10 to 26 are released and nulled, so a second run does not release the same
        // sprite again.
        for (nBattleNo = 10; nBattleNo <= 26; nBattleNo++) {
            if (this.sprites[nBattleNo] != null) {
                this.sprites[nBattleNo].dispose();
                this.sprites[nBattleNo] = null;
            }
        }

        for (nBattleNo = 0; nBattleNo < (this.partySize - 2); nBattleNo++) {
            if (this.targetIndex != nBattleNo) {
                this.sprites[this.unitStats3[nBattleNo][35]].setAlpha(255);
                this.sprites[this.unitStats3[nBattleNo][35] + 5].setAlpha(255);
            }
            // Fields 45 and 46 are refilled from fields 2 and 3 for every party unit, the target
            // included, while the alpha reset skips the target.
            this.unitStats3[nBattleNo][45] = this.unitStats3[nBattleNo][2];
            this.unitStats3[nBattleNo][46] = this.unitStats3[nBattleNo][3];
            this.unitStats3[nBattleNo][48] = 0;
            this.setAction(nBattleNo, 0);
        }

        this.abortCode = 0;
        // Values 5 and 12 in the target's field 35 are mapped to 0 and 3.
        if (this.unitStats3[this.targetIndex][35] == 5) {
            this.unitStats3[this.targetIndex][35] = 0;
        }

        if (this.unitStats3[this.targetIndex][35] == 12) {
            this.unitStats3[this.targetIndex][35] = 3;
        }

        this.dirtyFlags |= 0x1000;
    }

    /**
     * Handles the target falling in ruin mode, then sets animation 25 on the units involved.
     */
    void releaseRuin() {
        int nScan;

        if (this.unitStats3[this.targetIndex][45] <= 0) {
            onMessage(" ルインモードで戦闘不能になってしまった");
            if (this.actionTable2[this.targetIndex][0] == 5) {
                // Only values 0 to 43 are passed to addStatusCount, but the action is cleared to
                // -1 either way.
                if ((this.actionTable2[this.targetIndex][1] >= 0) && (this.actionTable2[this.targetIndex][1] <= 43)) {
                    this.addStatusCount(this.actionTable2[this.targetIndex][1], 1);
                }
            }
            this.actionTable2[this.targetIndex][0] = -1;

            // Counts living units in slots from partySize up to 19; if any remain, battleLost is
            // cleared.
            nScan = this.partySize;
            int nCount = 0;
            for (int work = nScan; work < 20; work++) {
                if (this.unitStats3[work][45] > 0) {
                    nCount++;
                }
            }
            onMessage(" m " + nCount);
            if (nCount != 0) {
                if (this.battleLost) {
                    this.battleLost = false;
                }
            }
        }

        if (this.unitStats3[this.targetIndex][35] == 12) {
            this.setAction(this.targetIndex, 25);
        }

        // When field 35 is not 12, animation 25 goes to the unit at position 0, and also to the
        // one at position 2 unless field 35 is 5 without flag 881.
        if (this.unitStats3[this.targetIndex][35] != 12) {
            nScan = this.findIndexByCode(0, 0);
            onMessage("RuinSumAniRelease n " + nScan);
            this.setAction(nScan, 25);
            if ((this.unitStats3[this.targetIndex][35] != 5)
                    || this.hasFlag(881)) {
                nScan = this.findIndexByCode(2, 0);
                onMessage("RuinSumAniRelease n " + nScan);
                this.setAction(nScan, 25);
            }
        }
    }

    /**
     * 戦闘アニメ更新。
     */
    void updateAnimation() {

        int workNo;

        actionCounter++;

        if (actionCounter == 1) {
            // Start and end points are captured once, on the first tick, so later changes to field
            // 50 do not redirect a move in progress.
            for (workNo = 0; workNo < (this.partySize - 2); workNo++) {

                int nMoveY = this.unitStats3[workNo][50];

                this.startPositions[workNo][0] = this.unitStats3[workNo][41];
                this.startPositions[workNo][1] = this.unitStats3[workNo][42];
                this.startPositions[workNo][2] = this.scrollX + 0x106 + (nMoveY * 36) + (this.unitStats3[workNo][43] / 2) - 6;
                this.startPositions[workNo][3] = 0xc3 + (nMoveY * 20) - this.unitStats3[workNo][44];
            }
        }

        // This is a linear move over scaleDamage(20) ticks, and on the last tick units land
        // exactly on the end point. With 20 ticks and a 40-pixel gap, tick 5 has moved 40 * 5 / 20
        // = 10.
        if (actionCounter <= scaleDamage(20)) {
            for (workNo = 0; workNo < (this.partySize - 2); workNo++) {
                this.unitStats3[workNo][41] = this.startPositions[workNo][0] + (((this.startPositions[workNo][2] - this.startPositions[workNo][0]) * actionCounter) / scaleDamage(20));
                this.unitStats3[workNo][42] = this.startPositions[workNo][1] + (((this.startPositions[workNo][3] - this.startPositions[workNo][1]) * actionCounter) / scaleDamage(20));
                if (actionCounter < scaleDamage(20)) {
                }
            }
        }

        if (actionCounter > scaleDamage(20)) {
            // actionCounter is reset only on the path where the battle is not lost.
            if (this.battleLost) {
                this.stateBytes[0] = 1;
                this.stateBytes[1] = 0;
                this.battleEnded = true;
                this.resultCounter = 0;
                this.setTextLine(0, null);

            } else {
                this.actionOrder2[this.activeIndex] = -1;
                this.actionCounter = 0;
                this.stateBytes[1] = 17;
                this.actFlag = false;
                if (this.flagC) {
                    this.flagC = false;
                    this.stateBytes[0] = 1;
                    this.stateBytes[1] = 0;
                    this.activeIndex = (byte) this.findIndexByCode(0, 0);
                    this.actionOrderIndex = 0;
                    this.setActionOrder();
                    this.turnStarted = true;
                    if (!this.fastMode2) {
                        this.flagF = true;
                    }

                    for (int k = 0; k < 3; k++) {
                        // In ruin mode only counterB2[0] is cleared.
                        if ((this.ruinMode) && (k >= 1)) {
                            break;
                        }
                        if (this.counterB2[k] != 0) {
                            this.counterB2[k] = 0;
                        }
                    }
                }
            }
        }


    }

    // 前衛・中衛が倒れていれば隊列を入れ替える
    boolean checkFrontSwap() {
        // Field 50 is the row position (0 front, 1 middle, 2 rear), and field 45 at zero or below
        // means the unit is down. Returns true when any position changed; nothing changes in ruin
        // mode.
        boolean bSwap = false;

        if (!this.ruinMode) {
            int nScan = this.findIndexByCode(0, 0);
            onMessage(" PlayerFrontCheck () j " + nScan);
            onMessage(" m_nBattleParam[ " + nScan + " ][ BATTLE_PARAM_HP ] " + this.unitStats3[nScan][45] + " " + this.unitNames[nScan]);
            if (this.unitStats3[nScan][45] <= 0) {
                onMessage(this.unitNames[nScan] + "前衛が倒れているもしくは石化");
                if ((this.partySize - 2) >= 2) {
                    int work = this.findIndexByCode(1, 0);
                    if (work > -1) {
                        if (this.unitStats3[work][45] > 0) {
                            onMessage(this.unitNames[work] + "中衛は生存している ");

                            int nScan2 = this.findIndexByCode(2, 0);
                            if (nScan2 > -1) {
                                if (this.unitStats3[nScan2][45] > 0) {
                                    //前詰め
                                    for (int w = 0; w < (this.partySize - 2); w++) {
                                        this.unitStats3[w][50]--;
                                        if (this.unitStats3[w][50] < 0) {
                                            this.unitStats3[w][50] = 2;
                                        }
                                    }
                                    bSwap = true;
                                } else {
                                    onMessage(this.unitNames[nScan2] + "後衛が倒れているもしくは石化");
                                    // The rear unit is down, so only front and middle trade
                                    // places.
                                    if ((this.partySize - 2) >= 2) {
                                        int nScan3 = this.findIndexByCode(1, 0);
                                        int nTemp = this.unitStats3[nScan][50];
                                        this.unitStats3[nScan][50] = this.unitStats3[nScan3][50];
                                        this.unitStats3[nScan3][50] = nTemp;
                                        bSwap = true;
                                    }
                                }
                            } else if ((this.partySize - 2) >= 2) {
                                int nScan3 = this.findIndexByCode(1, 0);
                                int nTemp = this.unitStats3[nScan][50];
                                this.unitStats3[nScan][50] = this.unitStats3[nScan3][50];
                                this.unitStats3[nScan3][50] = nTemp;
                                bSwap = true;
                            }
                        } else {
                            // The middle unit is down as well, so the front trades with a living
                            // rear unit and actFlag is set.
                            int nScan2 = this.findIndexByCode(2, 0);
                            onMessage("中衛が倒れているもしくは石化");
                            if (nScan2 > -1 && this.unitStats3[nScan2][45] > 0) {
                                int nTemp = this.unitStats3[nScan][50];
                                this.unitStats3[nScan][50] = this.unitStats3[nScan2][50];
                                this.unitStats3[nScan2][50] = nTemp;
                                this.actFlag = true;
                                bSwap = true;
                            }
                        }
                    } else {
                        // There is no middle unit, so the front trades with a living rear unit.
                        int nScan2 = this.findIndexByCode(2, 0);
                        if (nScan2 > -1 && this.unitStats3[nScan2][45] > 0) {
                            int nTemp = this.unitStats3[nScan][50];
                            this.unitStats3[nScan][50] = this.unitStats3[nScan2][50];
                            this.unitStats3[nScan2][50] = nTemp;
                            this.actFlag = true;
                            bSwap = true;
                        }
                    }
                }
            } else if ((this.partySize - 2) >= 2) {
                int work = this.findIndexByCode(1, 0);
                onMessage(" PlayerFrontCheck () 2 " + work);
                if (work > -1) {
                    onMessage(" m_nBattleParam[ " + work + " ][ BATTLE_PARAM_HP ] " + this.unitStats3[work][45]);
                    if (this.unitStats3[work][45] <= 0) {
                        onMessage("中衛が倒れているもしくは石化　２" + this.unitNames[work]);
                        int nScan2 = this.findIndexByCode(2, 0);
                        if (nScan2 > -1 && this.unitStats3[nScan2][45] > 0) {
                            onMessage("後衛は生存している　２" + this.unitNames[nScan2]);
                            this.actFlag = true;
                            int nTemp = this.unitStats3[work][50];
                            this.unitStats3[work][50] = this.unitStats3[nScan2][50];
                            this.unitStats3[nScan2][50] = nTemp;
                            bSwap = true;
                        }
                    }
                }
            }
        }
        return bSwap;
    }

    /**
     * Returns true when no position below enemyStartIndex holds a unit whose field 51 is 25,
     * including when enemyStartIndex is 0.
     */
    boolean checkRuinMembers() {

        boolean bAllDead = false;

        int nRuinHp = 0;

        for (int loop = 0; loop < this.enemyStartIndex; loop++) {
            onMessage(" m_nBattleParam[ " + loop + " ][ BATTLE_PARAM_ANIM_NO ] " + this.unitStats3[loop][51]);
            int work = this.findIndexByCode(loop, 0);
            if (work >= 0) {
                if (this.unitStats3[work][51] == 25) {
                    nRuinHp++;
                }
            }
        }
        onMessage(" ruinmemberMax " + this.enemyStartIndex + " m " + nRuinHp);
        if (nRuinHp == 0) {
            bAllDead = true;
        }

        return bAllDead;
    }

}
