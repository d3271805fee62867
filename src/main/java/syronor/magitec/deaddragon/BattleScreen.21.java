package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.core.AudioPlayer;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite2;
import engine.lib.graphics.Sprite;
import java.util.Random;

class BattleScreen extends BasePanel implements Runnable {

    AudioPlayer canvas;
    int offsetX;
    int offsetY;
    int screenWidth;
    int screenHeight;
    SpriteLayer[] panels;
    int activePanel;
    SpriteLayer menuWindow;
    Point touchPoint = new Point();
    Point cursor = new Point();
    Sprite2[] images = new Sprite2[20];
    Sprite[] graphics = new Sprite[20];
    String[] messages = new String[2];
    short[] offset = new short[2];
    StringBuffer messageBuffer;

    boolean ready;
    boolean active;
    boolean visible;
    int counter;
    boolean pressed = false;
    boolean held = false;
    boolean released = false;
    boolean dragging = false;
    short dirtyFlags = 4095;
    boolean dirty = false;
    long currentTime = 0L;
    Random random = new Random();
    short selection = -1;
    boolean suspended;

    boolean isWaiting;
    boolean isShakeActive;

    byte[] stateBytes;
    short[] effectIds2;
    byte partySize;
    int[] chargeTimers;

    int[] damageValues;
    int[] cards;
    int[] ruinGrowth;
    int[] partyBonus;
    boolean loading;
    byte battleMode;

    short attackBonus;
    short atkPower;
    short cooldown3;
    short speed;

    byte menuId;
    byte chapter;

    short[][] unitStats;
    int unitStats3[][];
    int unitStats2[][];

    short cursors[][];
    short effectValues[];
    byte state[];
    int effectIds[];
    Sprite2[] effects;
    int damageResult[];
    boolean animDone;
    short effectParams[][];
    short cursorLeft[];
    boolean battleOver;
    short cursorTop[];
    int[][] charData;
    short[][][] slotTable;
    int animFrame;
    byte battleStep;

    boolean dirty3;
    boolean blocked;

    /**
     * Applies one effect to a party member and sets animDone only when something actually changed.
     * Column 29 is compared against column 2, and column 30 against column 3. Column 34 holds
     * status bits, of which the low 12 are the ones cleared together.
     */
    void applyPartyEffect(byte memberIndex, short effectIndex) {
        // StringBuffer.delete clamps the end to the current length, so this empties any buffer of
        // up to 65 characters.
        messageBuffer.delete(0, 65);

        // Caps these columns at 999 before any effect, so the boosts below start from values in
        // range.
        if (unitStats2[memberIndex][2] > 999)
            unitStats2[memberIndex][2] = 999;

        if (unitStats2[memberIndex][3] > 999)
            unitStats2[memberIndex][3] = 999;

        if (unitStats2[memberIndex][21] > 999)
            unitStats2[memberIndex][21] = 999;

        if (unitStats2[memberIndex][22] > 999) {
            unitStats2[memberIndex][22] = 999;
        }

        short sParam;
        switch (effectIndex) {
            case 32:
                attackBonus = 300;
                animDone = true;
                break;
            case 33:
                atkPower = 300;
                animDone = true;
                break;
            case 34:
                this.cooldown3 = 300;
                animDone = true;
                break;
            case 35:
                this.speed = 300;
                animDone = true;
                break;
            case 36:
                dirtyFlags = 4095;
                state[0] = 4;
                state[1] = 0;
                state[3] = 0;
                for (int i = 4; i <= 9; i++)
                    releaseActor(i);

                setParam(1, 12, 1);
                for (int j = 2; j < 4; j++)
                    state[j] = 0;

                // All five effect images are released and nulled before the scene is reloaded, so
                // no slot keeps an old image.
                for (int j = 0; j < 5; j++)
                    if (effects[j] != null) {
                        effects[j].dispose();
                        effects[j] = null;
                    }

                loading = true;
                releaseActor(4);
                releaseActor(5);
                releaseActor(6);
                clearOverlay(31);
                clearOverlay(30);
                unitStats[0][1] = 0;
                unitStats[1][1] = 0;
                unitStats[2][1] = 0;
                state[1] = 0;
                for (int k = 0; k < 4; k++)
                    cursors[0][k] = 0;

                dirtyFlags |= 0xfff;
                loadScene(false);
                loadScene(true);
                reportStatus();
                clearPendingHandle();
                setActive(true);
                menuWindow.getElement(3).activate();
                setState(2, 1);
                startEvent(2, 1);
                animDone = true;
                break;
            case 37:
            case 38:
            case 39:
            case 40:
                // Stat boost table: 37 adds 10 to columns 2 and 3, 38 adds 1 to 4 and 5, 39 adds 1
                // to 7 and 8, and 40 adds 1 to 6 and 9. Each boost is mirrored at offset +19 and
                // at the same column shifted by +42, so 38 also raises columns 23, 24, 46 and 47.
                int nValue1 = 0;
                int nValue6 = 0;
                if (effectIndex == 37) {
                    nValue1 = 10;
                    nValue6 = 1;
                }
                int nValue5 = 0;
                if (effectIndex == 38) {
                    nValue1 = 1;
                    nValue6 = 3;
                    nValue5 = 2;
                }
                if (effectIndex == 39) {
                    nValue6 = 6;
                    nValue5 = 5;
                    nValue1 = 1;
                }
                if (effectIndex == 40) {
                    nValue5 = 4;
                    nValue6 = 7;
                    nValue1 = 1;
                }
                // 最大値を超えたらアップさせない
                if (unitStats2[memberIndex][nValue5 + 2] < 999 || unitStats2[memberIndex][nValue6 + 2] < 999) {
                    unitStats2[memberIndex][nValue5 + 2] += nValue1;
                    unitStats2[memberIndex][nValue5 + 2 + 19] += nValue1;
                    unitStats2[memberIndex][nValue5 + 44] += nValue1;
                    unitStats2[memberIndex][nValue6 + 2] += nValue1;
                    unitStats2[memberIndex][nValue6 + 2 + 19] += nValue1;
                    unitStats2[memberIndex][nValue6 + 44] += nValue1;

                    // Re-clamps columns 2 to 9, 21 to 28 and 44 to 51 at 999 after the boost.
                    for (int i = 0; i < 8; i++) {
                        if (unitStats2[memberIndex][i + 2] > 999)
                            unitStats2[memberIndex][i + 2] = 999;

                        if (unitStats2[memberIndex][i + 2 + 19] > 999)
                            unitStats2[memberIndex][i + 2 + 19] = 999;

                        if (unitStats2[memberIndex][i + 44] > 999)
                            unitStats2[memberIndex][i + 44] = 999;
                    }

                    animDone = true;
                }
                break;
            case 41:
                if (unitStats2[memberIndex][29] > 0) {
                    if (unitStats2[memberIndex][0] < 99) {
                        resetUnit(memberIndex);
                        // Column 0 must be at least 1 here, or expTable is read at index -1; a
                        // column 0 of 5 reads expTable[4].
                        unitStats2[memberIndex][1] = damageValues[unitStats2[memberIndex][0] - 1];
                        setSlotValue(10, getStatValue(10) + 1);

                        animDone = true;
                    }
                }
                break;
            case 43:
                if (effectIndex == 43)
                    menuId = (byte) cursors[3][0];

                for (int j = 2; j < 4; j++)
                    state[j] = 0;
                for (int k = 0; k < 10; k++)
                    for (int l = 0; l < 4; l++)

                        cursors[k][l] = 0;

                for (int actor = 4; actor <= 14; actor++)
                    releaseActor(actor);

                // Resets entry 1 for the first 12 rows of unitStats.
                for (int layer = 0; layer < 12; layer++)
                    unitStats[layer][1] = 0;

                clearOverlay(22);

                animDone = true;

                if (effectIndex == 43) {
                    setState(2, 2);
                    startEvent(2, 2);
                    dirty3 = false;
                    blocked = false;

                    chapter = 0;
                } else {
                    setState(2, 1);
                    startEvent(2, 1);
                }

                state[1] = 0;
                for (int j = 0; j < 5; j++)
                    if (effects[j] != null) {
                        effects[j].dispose();
                        effects[j] = null;
                    }


                if (isWaiting) {
                    isWaiting = false;
                    setTextLine(1, null);
                    setTextLine(0, null);
                    setParam(0, 0, 0);
                    clearOverlay(20);
                }
                if (blocked) {
                    blocked = false;
                    clearOverlay(20);
                    clearOverlay(41);
                }

                menuWindow.getElement(3).activate();
                loading = true;
                break;
            case 28:
                // partyBonus holds 13 entries per member; entry 12 for member 2 is index 38.
                partyBonus[memberIndex * 13 + 12] += 50;
                animDone = true;
                break;
            case 29:
                partyBonus[memberIndex * 13 + 12] += 100;
                animDone = true;
                break;
            case 0:
            case 1:
            case 2:
            case 3:
                // effectValues is indexed by effectIndex itself, so it must have entries up to at
                // least index 14. The addition can overshoot; the loop at the end trims it.
                short nValue3 = effectValues[effectIndex];
                if (unitStats2[memberIndex][29] > 0) {
                    if (unitStats2[memberIndex][29] < unitStats2[memberIndex][2]) {
                        unitStats2[memberIndex][29] += nValue3;
                        animDone = true;

                    }
                }
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                short nValue4 = effectValues[effectIndex];
                if (unitStats2[memberIndex][29] > 0) {
                    if (unitStats2[memberIndex][30] < unitStats2[memberIndex][3]) {
                        unitStats2[memberIndex][30] += nValue4;
                        animDone = true;
                    }
                }
                break;
            case 22:
                if (unitStats2[memberIndex][29] > 0) {
                    if ((unitStats2[memberIndex][34] & 0x80) != 0) {
                        unitStats2[memberIndex][34] &= ~0x80;

                        animDone = true;
                    }
                }
                break;
            case 4:
            case 5:
            case 6:
                sParam = effectValues[effectIndex];
                for (int member = 0; member < partySize; member++) {
                    // Area cases ignore memberIndex and affect every member whose column 20 is 1
                    // and whose column 29 is above zero.
                    if (unitStats2[member][20] == 1)
                        if (unitStats2[member][29] > 0)
                            if (unitStats2[member][29] < unitStats2[member][2]) {
                                unitStats2[member][29] += sParam;
                                animDone = true;
                            }
                }
                break;
            case 17:
                if (unitStats2[memberIndex][29] > 0) {
                    if ((unitStats2[memberIndex][34] & 1) != 0) {
                        unitStats2[memberIndex][34] &= ~1;

                        animDone = true;
                    }
                }
                break;
            case 18:
                if (unitStats2[memberIndex][29] > 0) {
                    if ((unitStats2[memberIndex][34] & 2) != 0) {
                        unitStats2[memberIndex][34] &= ~2;

                        animDone = true;
                    }
                }
                break;
            case 19:
                if (unitStats2[memberIndex][29] > 0) {
                    if ((unitStats2[memberIndex][34] & 8) != 0) {
                        unitStats2[memberIndex][34] &= ~8;

                        animDone = true;
                    }
                }
                break;
            case 20:
                if (unitStats2[memberIndex][29] > 0) {
                    if ((unitStats2[memberIndex][34] & 0x10) != 0) {
                        unitStats2[memberIndex][34] &= ~0x10;

                        animDone = true;
                    }
                }
                break;
            case 21:
                if (unitStats2[memberIndex][29] > 0) {
                    if ((unitStats2[memberIndex][34] & 0x40) != 0) {
                        unitStats2[memberIndex][34] &= ~0x40;

                        animDone = true;
                    }
                }
                break;
            case 24: // 単一異常快復
                if (unitStats2[memberIndex][29] > 0) {
                    if ((unitStats2[memberIndex][34] & 0xfff) != 0) {
                        unitStats2[memberIndex][34] &= ~0xfff;

                        animDone = true;
                    }
                }
                break;
            case 25: // 広域異常快復
                for (int member = 0; member < partySize; member++)
                    if (unitStats2[member][20] == 1)
                        if (unitStats2[member][29] > 0)
                            if ((unitStats2[member][34] & 0xfff) != 0) {
                                unitStats2[member][34] &= ~0xfff;

                                animDone = true;
                            }
                break;
            case 12:
            case 13:
            case 14:
                sParam = effectValues[effectIndex];
                if (unitStats2[memberIndex][29] <= 0) {
                    // Only a member whose column 29 is at or below zero is raised. The value is
                    // sParam percent of column 2, with integer division: 25 * 403 / 100 = 100.
                    unitStats2[memberIndex][29] = (sParam * unitStats2[memberIndex][2]) / 100;
                    animDone = true;
                }
                break;
            case 15: // 体力全快
                if (unitStats2[memberIndex][29] < unitStats2[memberIndex][2]) {
                    unitStats2[memberIndex][29] = unitStats2[memberIndex][2];

                    animDone = true;
                }
                if (unitStats2[memberIndex][30] < unitStats2[memberIndex][3]) {
                    unitStats2[memberIndex][30] = unitStats2[memberIndex][3];

                    animDone = true;
                }
                if ((unitStats2[memberIndex][34] & 0xfff) != 0) {
                    unitStats2[memberIndex][34] &= ~0xfff;

                    animDone = true;
                }
                break;
            case 16:
                for (int member = 0; member < partySize; member++) {
                    if (unitStats2[member][20] == 1)
                        if (unitStats2[member][29] <= 0) {
                            // The percentage is fixed at 100, so each revived member gets the full
                            // column 2 value.
                            sParam = 100;
                            unitStats2[member][29] = (sParam * unitStats2[member][2]) / 100;
                            animDone = true;
                        }
                }
                break;
            case 23:
                if (unitStats2[memberIndex][29] > 0) {
                    if ((unitStats2[memberIndex][34] & 256) != 0) {
                        unitStats2[memberIndex][34] &= ~256;
                        animDone = true;
                    }
                }

                break;
            case 195:
                {
                    onMessage("\u80fd\u529b\u958b\u653e\u4f7f\u7528\u5f8c\u306e\u51e6\u7406\u3078");
                    // Panel 4 is opened and sized before the flag check, so it is shown even when
                    // the growth is refused.
                    panels[activePanel].deactivate();
                    activePanel = 4;
                    panels[activePanel].setButtonCount(1);
                    panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                    panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                    panels[activePanel].addButton(0, 0, 0, screenWidth, screenHeight);
                    if (!hasFlag(unitStats2[memberIndex][19] + 1460)) {
                        onMessage("\u5bfe\u8c61\u30ad\u30e3\u30e9\u304c\u30eb\u30a4\u30f3\u30e2\u30fc\u30c9\u3092\u958b\u653e\u3057\u3066\u3044\u306a\u3044");
                        state[3] = 18;
                        // This break, like the one for the growth limit, leaves the switch, so the
                        // clamping loop at the end of the method still runs.
                        break;
                    }
                    // each character grows together with a partner (-1: none)
                    int partnerIndex;
                    if (unitStats2[memberIndex][19] == 0) {
                        partnerIndex = 1;
                    } else {
                        partnerIndex = 0;
                    }
                    int charIndex;
                    if (unitStats2[memberIndex][19] == 1) {
                        partnerIndex = 3;
                        charIndex = 2;
                    } else {
                        charIndex = 0;
                    }
                    if (unitStats2[memberIndex][19] == 2) {
                        charIndex = 4;
                        partnerIndex = 5;
                    }
                    if (unitStats2[memberIndex][19] == 3) {
                        charIndex = 6;
                        partnerIndex = -1;
                    }
                    if (unitStats2[memberIndex][19] == 4) {
                        charIndex = 7;
                        partnerIndex = 8;
                    }
                    // cards holds 52 entries per character; entry 0 counts growth stages and stops
                    // at 4, entries 4 to 9 receive ruinGrowth, which holds 6 values per character.
                    // For example, charIndex 2 adds ruinGrowth[12..17] into cards[108..113].
                    if (cards[charIndex * 52 + 0] >= 4) {
                        onMessage("\u65e2\u306b\u6210\u9577\u9650\u754c");
                        state[3] = 19;
                        break;
                    }
                    onMessage("\uff11\u30ad\u30e3\u30e9\u76ee");
                    for (int k = 0; k < 6; k++) {
                        // the log message itself also applies the growth
                        onMessage("m_nRuinStatus[ " + charIndex + " ][ " + (k + 4) + " ] += " + ruinGrowth[charIndex * 6 + k] + " = "
                                + (cards[charIndex * 52 + 4 + k] += ruinGrowth[charIndex * 6 + k]));
                        cards[charIndex * 52 + 4 + k] += ruinGrowth[charIndex * 6 + k];
                    }
                    cards[charIndex * 52 + 0]++;
                    onMessage("m_nRuinStatus[ " + charIndex + " ][ 0 ] = " + cards[charIndex * 52 + 0]);
                    if (partnerIndex >= 0) {
                        onMessage("\uff12\u30ad\u30e3\u30e9\u76ee");
                        for (int k = 0; k < 6; k++) {
                            onMessage("m_nRuinStatus[ " + partnerIndex + " ][ " + (k + 4) + " ] += " + ruinGrowth[partnerIndex * 6 + k] + " = "
                                    + (cards[partnerIndex * 52 + 4 + k] += ruinGrowth[partnerIndex * 6 + k]));
                            cards[partnerIndex * 52 + 4 + k] += ruinGrowth[partnerIndex * 6 + k];
                        }
                        cards[partnerIndex * 52 + 0]++;
                        onMessage("m_nRuinStatus[ " + partnerIndex + " ][ 0 ] = " + cards[partnerIndex * 52 + 0]);
                    }
                    // state[3] reports the outcome: 18 when the mode is not open, 19 when already
                    // at the limit, 17 when this use reached the limit, and 16 otherwise.
                    if (cards[charIndex * 52 + 0] >= 4) {
                        state[3] = 17;
                    } else {
                        state[3] = 16;
                    }
                    animDone = true;
                    break;
                }
            default:
                break;
        }
        // keep every member's values within their limits
        for (int member = 0; member < partySize; member++) {

            if (unitStats2[member][29] > getSkillCost(member))
                unitStats2[member][29] = getSkillCost(member);

            if (unitStats2[member][30] > unitStats2[member][3])
                unitStats2[member][30] = unitStats2[member][3];

            if (unitStats2[member][32] >= 3)
                unitStats2[member][32] = 3;
        }

    }

    int nEnemy_Ruin;

    /**
     * Enemy counterpart of applyPartyEffect. Column 45 is capped by getEnemyMaxHp, column 46 by
     * column 3, and column 47 by 100; column 48 holds status bits. Column 63 is recomputed
     * whenever an enemy revives or status bit 2 is cleared.
     */
    void applyEnemyEffect(byte enemyIndex, short effectIndex, int option) {
        switch (effectIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
                short nValue3 = effectValues[effectIndex];
                if (unitStats3[enemyIndex][45] > 0) {
                    unitStats3[enemyIndex][45] += nValue3;
                    damageResult[enemyIndex] = nValue3;
                    setAction(enemyIndex, 6);
                }
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                short nValue4 = effectValues[effectIndex];
                if (unitStats3[enemyIndex][45] > 0) {
                    unitStats3[enemyIndex][46] += nValue4;
                    damageResult[enemyIndex] = nValue4;
                    setAction(enemyIndex, 6);
                }
                break;
            case 12:
            case 13:
            case 14:
                short nValue5 = effectValues[effectIndex];
                if (unitStats3[enemyIndex][45] <= 0) {
                    // The percentage is multiplied before dividing: 50 * 1201 / 100 = 600. The
                    // result is both the new column 45 and the reported amount.
                    damageResult[enemyIndex] = nValue5 * getStat(enemyIndex) / 100;
                    unitStats3[enemyIndex][45] = damageResult[enemyIndex];
                    // チャージ再計算
                    unitStats3[enemyIndex][63] = nextUniqueId(enemyIndex, 5000 / getAdjustedValue(enemyIndex), true);
                    bAttack = true;
                    setAction(enemyIndex, 6);
                    // A timer parked at -1 restarts from 0 on revival; other values are kept.
                    if (chargeTimers[enemyIndex] == -1)
                        chargeTimers[enemyIndex] = 0;
                }
                break;
            case 4:
            case 5:
            case 6:
                short nValue1 = effectValues[effectIndex];
                // Area effects use enemyIndex only as a gate: nothing happens when it is at or
                // above partySize. The loop covers partySize - 2 slots, and under bJobChapter only
                // slot nEnemy_Ruin is touched.
                if (enemyIndex >= partySize)
                    break;
                for (int enemySlot1 = 0; enemySlot1 < partySize - 2; enemySlot1++) {
                    if (unitStats3[enemySlot1][45] > 0) {
                        if (hasHint && nEnemy_Ruin != enemySlot1)
                            continue;
                        unitStats3[enemySlot1][45] += nValue1;
                        damageResult[enemySlot1] = nValue1;
                        setAction(enemySlot1, 6);
                    }
                }

                break;
            case 15: // 体力全快
                boolean bFlg = false;
                // Column 63 is recomputed only when column 45 is below zero or status bit 2 is
                // set.
                if (unitStats3[enemyIndex][45] < 0) {
                    bFlg = true;
                }
                if ((unitStats3[enemyIndex][48] & 2) != 0) {
                    bFlg = true;
                }

                if (bFlg) {
                    unitStats3[enemyIndex][63] = nextUniqueId(enemyIndex, 5000 / getAdjustedValue(enemyIndex), true);
                    bAttack = true;
                }
                clearMember(enemyIndex);
                unitStats3[enemyIndex][48] &= ~0xFFF; // 状態異常全快
                // Adds 999 and relies on the clamping loop below to cut the value down to the
                // maximum, so damageResult shows 999 whatever was actually restored.
                unitStats3[enemyIndex][45] += 999;
                unitStats3[enemyIndex][46] += 999;
                damageResult[enemyIndex] = 999;
                setAction(enemyIndex, 6);
                setAction(enemyIndex, 6);
                break;
            case 16:
                if (enemyIndex >= partySize)
                    break;
                for (int enemySlot2 = 0; enemySlot2 < partySize - 2; enemySlot2++) {
                    if (unitStats3[enemySlot2][45] <= 0) {
                        if (hasHint && nEnemy_Ruin != enemySlot2)
                            continue;
                        damageResult[enemySlot2] = getStat(enemySlot2);
                        unitStats3[enemySlot2][45] = damageResult[enemySlot2];
                        // チャージ再計算
                        unitStats3[enemySlot2][63] = nextUniqueId(enemySlot2, 5000 / getAdjustedValue(enemySlot2), true);
                        bAttack = true;
                        setAction(enemySlot2, 6);
                        if (chargeTimers[enemySlot2] == -1)
                            chargeTimers[enemySlot2] = 0;
                    }
                }

                break;
            case 30:
                // No column 45 check here: every slot gets 3, dead or alive.
                for (int slot = 0; slot < partySize - 2; slot++)
                    unitStats3[slot][47] = 3;

                break;
            case 17:
                if (unitStats3[enemyIndex][45] > 0) {
                    unitStats3[enemyIndex][48] &= ~1;
                }
                break;
            case 18:
                if (unitStats3[enemyIndex][45] > 0) {
                    if ((unitStats3[enemyIndex][48] & 2) != 0) {
                        // チャージ再計算
                        unitStats3[enemyIndex][63] = nextUniqueId(enemyIndex, 5000 / getAdjustedValue(enemyIndex), true);
                        bAttack = true;
                    }
                    unitStats3[enemyIndex][48] &= ~2;
                }
                break;
            case 19:
                if (unitStats3[enemyIndex][45] > 0) {
                    unitStats3[enemyIndex][48] &= ~8;
                }
                break;
            case 20:
                if (unitStats3[enemyIndex][45] > 0) {
                    clearMember(enemyIndex);
                    unitStats3[enemyIndex][48] &= ~0x10;
                }
                break;
            case 21:
                if (unitStats3[enemyIndex][45] > 0) {
                    unitStats3[enemyIndex][48] &= ~0x40;
                }
                break;
            case 22:
                if (unitStats3[enemyIndex][45] > 0) {
                    unitStats3[enemyIndex][48] &= ~0x80;
                }
                break;
            case 24: // 単一異常快復
                if (unitStats3[enemyIndex][45] > 0) {
                    if ((unitStats3[enemyIndex][48] & 2) != 0) {
                        // チャージ再計算
                        unitStats3[enemyIndex][63] = nextUniqueId(enemyIndex, 5000 / getAdjustedValue(enemyIndex), true);
                        bAttack = true;
                    }
                    clearMember(enemyIndex);
                    unitStats3[enemyIndex][48] &= ~0xFFF; // 状態異常全快
                }
                break;
            case 25: // 広域異常快復
                for (int slot = 0; slot < partySize - 2; slot++) {
                    if (unitStats3[slot][45] > 0) {
                        if (hasHint && nEnemy_Ruin != slot)
                            continue;
                        if ((unitStats3[slot][48] & 2) != 0) {
                            // チャージ再計算
                            unitStats3[slot][63] = nextUniqueId(slot, 5000 / getAdjustedValue(slot), true);
                            bAttack = true;
                        }
                        clearMember(slot);
                        unitStats3[slot][48] &= ~0xFFF; // 状態異常全快
                    }
                }

                break;
            case 42:
                // Tallies distinct IDs from charData columns 24 and 26 of the six battle members.
                // cursorLeft holds each ID (-1 marks a free slot) and cursorTop holds its count.
                // Two members sharing ID 7 give one slot with 7 and a count of 2. When all 12
                // slots are taken, a new ID is dropped.
                battleOver = true;
                for (int nOpenPartyIndex = 0; nOpenPartyIndex < 12; nOpenPartyIndex++) {
                    cursorLeft[nOpenPartyIndex] = -1;
                    cursorTop[nOpenPartyIndex] = 0;
                }

                for (int nBattlePartyIndex = 0; nBattlePartyIndex < 6; nBattlePartyIndex++)
                    if (effectIds2[nBattlePartyIndex] >= 0) {
                        int nID = charData[effectIds2[nBattlePartyIndex]][24];
                        if (nID >= 0) {
                            setFlagBit(effectIds2[nBattlePartyIndex] + 1160, true);
                            for (int nOpenPartyIndex = 0; nOpenPartyIndex < 12; nOpenPartyIndex++) {
                                if (cursorLeft[nOpenPartyIndex] != nID)
                                    continue;
                                cursorTop[nOpenPartyIndex]++;
                                // Marks the ID as counted, so the free-slot search below is
                                // skipped.
                                nID = -1;
                                break;
                            }

                            if (nID >= 0)
                                for (int nOpenPartyIndex = 0; nOpenPartyIndex < 12; nOpenPartyIndex++) {
                                    if (cursorLeft[nOpenPartyIndex] > -1)
                                        continue;
                                    cursorLeft[nOpenPartyIndex] = (short) nID;
                                    cursorTop[nOpenPartyIndex] = 1;
                                    break;
                                }
                        }
                        nID = charData[effectIds2[nBattlePartyIndex]][26];
                        if (nID >= 0) {
                            setFlagBit(effectIds2[nBattlePartyIndex] + 1280, true);
                            for (int nOpenPartyIndex = 0; nOpenPartyIndex < 12; nOpenPartyIndex++) {
                                if (cursorLeft[nOpenPartyIndex] != nID)
                                    continue;
                                cursorTop[nOpenPartyIndex]++;
                                nID = -1;
                                break;
                            }

                            if (nID >= 0)
                                for (int nOpenPartyIndex = 0; nOpenPartyIndex < 12; nOpenPartyIndex++) {
                                    if (cursorLeft[nOpenPartyIndex] > -1)
                                        continue;
                                    cursorLeft[nOpenPartyIndex] = (short) nID;
                                    cursorTop[nOpenPartyIndex] = 1;
                                    break;
                                }

                        }
                    }
                break;
            default:
                break;
        }

        // keep every enemy's values within their limits
        for (int nEnemySlot = 0; nEnemySlot < partySize - 2; nEnemySlot++) {
            if (unitStats3[nEnemySlot][45] > getStat(nEnemySlot))
                unitStats3[nEnemySlot][45] = getStat(nEnemySlot);

            if (unitStats3[nEnemySlot][46] > unitStats3[nEnemySlot][3])
                unitStats3[nEnemySlot][46] = unitStats3[nEnemySlot][3];

            if (unitStats3[nEnemySlot][47] > 100)
                unitStats3[nEnemySlot][47] = 100;
        }
    }


    boolean hasHint;
    byte battleId;
    boolean bAttack;
    boolean battleOver2;
    byte id;

    /**
     * wDragon must hold at least 6 entries, since the first 6 are copied into effectIds2.
     * wJobChapter is stored truncated to a byte, but it is passed to loadData in full.
     */
    void startBattle(byte b, short[] wDragon, int wJobChapter, int nItemID) {
        isShakeActive = false;
        battleId = (byte) wJobChapter;

        loadData(7, 0, 0);
        loadData(1, wJobChapter, 0);
        // These loops fix minimum sizes: effectParams needs 50 rows, chargeTimers 20 entries,
        // slotTable 17 by 64 by 29, and effectIds 32. A row of effectParams starting with -1 is
        // treated as empty.
        for (int i = 0; i < 50; i++)
            effectParams[i][0] = -1;
        for (int i = 0; i < 20; i++)
            chargeTimers[i] = 0;
        for (int i = 0; i < 17; i++)
            for (int j = 0; j < 64; j++)
                for (int k = 0; k < 29; k++)
                    slotTable[i][j][k] = 0;
        battleMode = b;
        for (int k = 0; k < 6; k++)
            effectIds2[k] = wDragon[k];
        battleOver2 = false;
        id = 0;
        for (int k = 0; k < 32; k++) {
            effectIds[k] = -1;
            clearSlot(1, k);
        }
        loadResource(7, 0, 16);
        loadResource(7, 0, 17);
        loadResource(7, 0, 19);
        loadResource(7, 0, 38);
        loadResource(7, 0, 31);
        loadResource(7, 0, 30);
        loadResource(7, 0, 37);
        loadResource(7, 0, 35);
        loadResource(7, 0, 39);
        loadResource(7, 0, 18);
        loadResource(7, 0, 41);
        loadResource(0, 21, 19);
        loadResource(7, 0, 28);
        loadResource(7, 0, 27);
        // Each graphics slot draws into the image of the same index, so the image must be created
        // first.
        images[4] = createScaledImage(318, 68);
        graphics[4] = images[4].getGraphics();
        images[5] = createScaledImage(screenWidth, 22);
        graphics[5] = images[5].getGraphics();
        images[9] = createScaledImage(150, 16);
        graphics[9] = images[9].getGraphics();
        stateBytes[0] = 0;
        stateBytes[1] = 0;
        animFrame = 0;
        // Adds bits 0x1000 and 0x2000 to whatever is already set; 4095 covers only the low 12
        // bits.
        dirtyFlags |= 0x1000;
        battleStep = 0;
        dirtyFlags |= 0x2000;
        setParam(0, nItemID, 0);
        // Runs last, after every table above has been cleared and the resources loaded.
        resetBattle();
    }
}
