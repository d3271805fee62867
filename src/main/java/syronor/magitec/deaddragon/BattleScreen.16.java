package syronor.magitec.deaddragon;
import engine.lib.graphics.BasePanel;
import android.graphics.Point;
import java.util.Random;

class BattleScreen extends BasePanel implements Runnable {
  boolean hasSaveFlag;
  int currentValue;
  GameView view;
  Point cursorPoint = new Point();
  boolean paused = false;
  boolean paused2 = false;
  byte mode = 0;
  short comboCount = (short)0xffff;
  short lastKey2 = (short)0xffff;
  Random random = new Random();
  String[] messages = new String[2];
  int[] pairValues = new int[2];
  byte[] configBytes;
  byte[] saveData;
  short attackBonus;
  short atkPower;
  short cooldown3;
  short speed;
  byte chargeLevel;
  boolean dirty2;
  byte[][] mapLayers;
  short[] charFrames;
  int battleState2;
  int battleTurn;
  byte accessorySlot;
  byte partySize;
  short[][] objects;
  short contactIndex;
  int[][] unitStats2;
  int[] counters;
  short[][] baseStats2;
  boolean fastMode;
  byte chapter;
  short[][] itemTable2;
  String[][] itemNames;
  byte menuId;
  int gold2;
  int seed;
  boolean buyMode;
  int[][] unitStats3;
  short[][] bonusTable;
  String[] unitNames2;
  int stage;
  String[] strings;
  Thread thread;

  int getStat(int idx) {
    int val = unitStats3[idx][2];
    // Bit 0x800 in column 0x31 cuts the value to 75%, truncating, so 101 becomes 75. The 9999 cap
    // applies only to indices below partySize.
    if((unitStats3[idx][0x31] & 0x800) != 0) val = val * 75 / 100;
    if(idx < partySize) {
      if(val > 9999) val = 9999;
    }
    return val;
  }

  // Evaluate script condition (byte-encoded expression)
  int evalCondition(int offset, int offset2) {
    // Only the low 4 bits select the case. Each operand read moves offset2 on by one position.
    byte type = mapLayers[offset][offset2++];
    switch(type & 15) {
      case 5: {
        // value from the table row matching the id
        int start = readLeInt(mapLayers[offset], offset2++, 1);
        int count = 0;
        if(start >= 0) {
          for(int i=0; i<211; ++i) {
            // The last matching row among the 211 wins, and no match gives 0.
            if(itemTable2[i][0] == start) count = itemTable2[i][1];
          }
          return count;
        }
        return 0;
      }
      case 14: {
        return hasNameSet() == 0 ? 0 : 1;
      }
      case 15: {
        // misc state checks
        int start = readLeInt(mapLayers[offset], offset2++, 1);
        int temp = readLeInt(mapLayers[offset], offset2++, 1);
        if(temp == 68) return start;
        if(temp == 67) {
          int sum = 0;
          for(int i=0; i<3; ++i) {
            int id = 0;
            if(i == 0) id = 5;
            if(i == 1) id = 0xb;
            if(i == 2) id = 0x11;
            int cnt = lookupKey(id);
            for(int j=0; j<5; ++j) if(baseStats2[j][4] == id) ++cnt;
            // Each of the three ids counts once it reaches 5 across both sources, so the result is
            // 0 to 3.
            if(cnt >= 5) ++sum;
          }
          return sum;
        } else if(temp == 66) {
          return stage == 1 ? 1 : 0;
        } else if(temp == 63) {
          for(int i=0; i<5; ++i) {
            // This rewrites row 14 of itemNames, keyed by each unit's column 0x13.
            itemNames[14][unitStats2[i][0x13]] = unitNames2[i];
          }
          return 0;
        } else if(temp == 62) {
          return gold2 >= 1000000 ? 1 : 0;
        } else if(temp == 61) {
          int catches = 0;
          for(int i=0; i<151; ++i) {
            if(hasFlag(1040+i)) ++catches;
          }
          return catches;
        } else if(temp == 60) {
          int catches = 0;
          for(int i=0; i<211; ++i) {
            if(hasFlag(752+i)) ++catches;
          }
          return catches;
        } else if(temp == 59) {
          // yields 0
        } else if(temp == 58) {
          int catches = 0;
          for(int i=0; i<26; ++i) {
            if(hasFlag(150+i)) ++catches;
          }
          return catches;
        } else if(temp == 57) {
          return buyMode ? 1 : 0;
        } else if(temp == 56) {
          // yields 0
        } else if(temp == 55) {
          // fastMode takes precedence over counters[26].
          return fastMode ? 2 : (counters[26] > 0 ? 1 : 0);
        } else if(temp == 54) {
          // lastKey2 starts as (short)0xffff, which is -1, so this yields 0 until it is set
          // positive.
          return lastKey2 > 0 && comboCount >= lastKey2 ? 1 : 0;
        } else if(temp == 69) {
          return !isUnlicensed() ? 0 : 1;
        } else {
          int slot = 0;
          for(int i=0; i<8; ++i) {
            if(unitStats2[i][0x14] == 1 && unitStats2[i][0x13] == start) {
              slot = i;
              break;
            }
          }
          // If no active unit matches, slot stays 0, so row 0's column is returned.
          return unitStats2[slot][temp];
        }
        return 0;
      }
      case 1: {
        // object property
        int start = readLeInt(mapLayers[offset], offset2++, 1);
        // 0xff selects object 0 and 0xfe selects the current contact object.
        if(start == 0xff) start = 0;
        if(start == 0xfe) start = contactIndex;
        int start3 = readLeInt(mapLayers[offset], offset2++, 1);
        switch(start3) {
          case 3: {
            // Columns 2 and 3 are read shifted down by 3, so 83 gives 10.
            return objects[start][3] >> 3;
          }
          case 2: {
            return objects[start][2] >> 3;
          }
          default: {
            return objects[start][start3];
          }
        }
      }
      case 3: {
        int start = readLeInt(mapLayers[offset], offset2++, 1);
        int var1 = readLeInt(mapLayers[offset], offset2++, 1);
        return randomInRange(start, var1);
      }
      case 12: {
        return objects[0][9];
      }
      case 7: {
        readLeInt(mapLayers[offset], offset2++, 1);
        int type2 = readLeInt(mapLayers[offset], offset2++, 1);
        int var2 = battleTurn;
        if(type2 == 0) {
          if(var2 < 8) {
            return battleState2 >= bonusTable[0][var2] ? bonusTable[1][var2] : 0;
          } else {
            // From turn 8 on, the threshold grows linearly. With bonusTable[0][7]=500 and
            // [0][8]=100, turn 10 needs 500+100*3=800, and the reward stays bonusTable[1][8].
            return battleState2 >= bonusTable[0][7] + bonusTable[0][8] * (var2-7) ? bonusTable[1][8] : 0;
          }
        } else if(type2 == 1) {
          if(var2 < 8) {
            // This is the amount still missing, which turns negative once the threshold is passed.
            return bonusTable[0][var2] - battleState2;
          } else {
            return bonusTable[0][7] + bonusTable[0][8] * (var2-7) - battleState2;
          }
        } else {
          return battleState2;
        }
      }
      case 4: {
        return (countSellableItems() == 99) ? 1 : 0;
      }
      case 6: {
        // 1 when all 151 flags from 1040 are set
        readLeInt(mapLayers[offset], offset2++, 1);
        readLeInt(mapLayers[offset], offset2++, 1);
        int count = 0;
        for(int i=0; i<151; ++i) if(hasFlag(1040+i)) ++count;
        return (count >= 151) ? 1 : 0;
      }
      case 13: {
        int val = readLeInt(mapLayers[offset], offset2++, 1);
        readLeInt(mapLayers[offset], offset2++, 1);
        int result = 0;
        for(int i=0; i<5; ++i) {
          if(unitStats2[i][0x13] == val && unitStats2[i][0x14] != 0) result = 1;
        }
        if(result == 0) return result;
        // An id of 0 never counts as present.
        return (val != 0) ? 1 : 0;
      }
      case 9: {
        return gold2;
      }
      case 10: {
        return menuId;
      }
    }
    return 0;
  }

  // Fallback evaluation
  int evalFallback(int var) {
    return -1;
  }

  // Set a value in the slot array
  void setSlotValue(int var, int value) {
    charFrames[var] = (short)value;
  }

  // Status/UI helper
  void reportStatus() {
    // Each overlay needs more conditions than the one outside it. 18 needs charge and accessory at
    // or below 0, 17 also needs lastKey2 negative, and 16 also needs all four stats at or below 0.
    if(chargeLevel <= 0 && accessorySlot <= 0) {
      if(lastKey2 < 0) {
        if(attackBonus <= 0 && cooldown3 <= 0 && atkPower <= 0 && speed <= 0) {
          clearOverlay(16);
        }
        clearOverlay(17);
      }
      clearOverlay(18);
    }
    setTextLine(1, null);
    setTextLine(0, null);
    // Label 0 is restored only when neither flag is set and chapter is outside 1..23.
    if(hasFlag(750) || hasFlag(872) || (chapter > 0 && chapter < 24)) return;
    setTextLine(0, strings[170]);
  }

  // Write save buffer
  void writeSave() {
    storeRecord(1, configBytes, 0, 24);
    // The seed is stored little-endian in saveData[1..4], so 0x12345678 becomes 0x78, 0x56, 0x34,
    // 0x12. Byte 0 is left as it was.
    for(byte i=0; i<4; ++i) saveData[1+i] = (byte)((seed >> (i << 3)) & 255);
    saveData[5] = (byte)findMappedValue(196);
    saveData[6] = (byte)findMappedValue(197);
    // These flags are only ever set here, never cleared.
    if(sumEquipBonus(196) >= 1) setFlagBit(406, true);
    if(sumEquipBonus(197) >= 1) setFlagBit(407, true);
    saveData[16] = (byte)(hasSaveFlag ? 1 : 0);
    storeRecord(2, saveData, 0, 64);
  }

}
