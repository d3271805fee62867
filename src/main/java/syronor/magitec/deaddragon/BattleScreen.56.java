package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

class BattleScreen extends BasePanel
  implements Runnable
{

  int screenWidth;
  boolean paused3;
  String leaderName;
  boolean dragging;
  boolean selected;
  boolean isLocked = false;
  boolean flagM = false;
  byte mode = 0;
  boolean dirty = false;
  String messages[] = new String[2];
  int slotCounts[] = new int[2];
  Sprite2 images2[];
  short cursors[][];
  byte partySize;
  int unitStats2[][];
  int cards[];
  int skillLevels[];
  int monsterTable[][];
  int expTable2[][];
  int baseStats[];
  byte equipment[];
  short baseStats2[][];
  boolean fastMode;
  boolean blocked;
  byte bumpTimer;
  byte chapter;
  short itemTable2[][];
  short indexMap[];
  int damageValues[];
  int unitStats3[][];
  byte baseStats4[][];
  int iconRects[];
  byte savedPartyData[];
  int savedSkillTable[];
  int savedMonsterTable[];
  Thread thread;

  boolean isActionAllowed(int action)
  {
    boolean allowed = false;
    // Actions 35..38 need an active party member whose column 29 is at or below zero
    if (action >= 35 && action <= 38)
    {
      for (int unit = 0; unit < partySize; unit++)
        if (unitStats2[unit][20] != 0 && unitStats2[unit][29] <= 0)
          return true;

      return allowed;
    }
    // Apart from 35..38, which are handled above, every action in 28..40 is allowed and every
    // other action is refused.
    if (action >= 28 && action <= 40)
      allowed = true;
    return allowed;
  }

  boolean rollHitChance(int source, int target, int bonus)
  {
    // Integer math gives the hit threshold. With source 120, target 20, bonus 10 and a target
    // factor of 80, it is (100/5 + 10) * 80 / 100 = 24, so only rolls below 24 hit. A threshold of
    // zero or less never hits.
    return randomInRange(0, 99) < ((getUnitHp(source) - getUnitMp(target)) / 5 + bonus) * unitStats3[target][20] / 100;
  }

  void initBattle()
  {
    short startEntries[][] = {
        {
            44, 106, -1, -1, -1, -1
        }, {
            59, 131, -1, -1, -1, -1
        }, {
            73, 107, -1, -1, -1, -1
        }, {
            87, 124, 161, -1, -1, -1
        }, {
            101, 135, 158, -1, -1, -1
        }, {
            40, 80, -1, -1, 12, -1
        }, {
            40, 80, -1, -1, 6, -1
        }, {
            40, 80, -1, -1, -1, -1
        }
    };
    setFlagBit(210, true);
    setFlagBit(220, true);
    fastMode = false;
    blocked = false;
    bumpTimer = 0;
    chapter = 0;
    clearOverlay(20);
    for (int unit = 0; unit < 5; unit++)
    {
      for (int col = 0; col < 6; col++)
        baseStats2[unit][col] = -1;

    }

    for (int unit = 0; unit < 5; unit++)
    {
      for (int stat = 0; stat < 8; stat++)
        unitStats2[unit][stat + 21] = baseStats4[unit][stat];

      for (int stat = 0; stat < 8; stat++)
        unitStats2[unit][stat + 21] += unitStats2[unit][stat + 44];

      unitStats2[unit][29] = unitStats2[unit][21];
      unitStats2[unit][30] = unitStats2[unit][22];
      unitStats2[unit][34] = 0;
      unitStats2[unit][35] = 0;
      // Saved party data holds 7 bytes per unit. Byte 6 is copied into column 0 as the level, and
      // bytes 0..5 are read again further down.
      unitStats2[unit][0] = savedPartyData[unit * 7 + 6];
      onMessage(" m_nPlayerStatus[ " + unit + " ][ STATUS_PARAM_LV  ] " + unitStats2[unit][0]);
      // Levels are 1-based here, so a saved level of 0 would index damageValues at -1.
      unitStats2[unit][1] = damageValues[unitStats2[unit][0] - 1];
      for (int stat = 0; stat < 8; stat++)
      {
        unitStats2[unit][stat + 2] = unitStats2[unit][stat + 21];
        unitStats2[unit][stat + 36] = 0;
      }

      unitStats2[unit][1] = damageValues[unitStats2[unit][0] - 1];
    }

    for (int unit = 0; unit < 5; unit++)
    {
      unitStats2[unit][20] = 0;
      unitStats2[unit][19] = unit;
      unitStats2[unit][33] = unit;
      unitStats2[unit][35] = 0;
    }

    unitStats2[0][20] = 1;
    unitStats2[1][20] = 0;
    unitStats2[2][20] = 0;
    unitStats2[3][20] = 0;
    unitStats2[4][20] = 0;
    // Column 33 is forced to 0 for every unit, so the unit index stored in the loop above does not
    // survive.
    unitStats2[0][33] = 0;
    unitStats2[1][33] = 0;
    unitStats2[2][33] = 0;
    unitStats2[3][33] = 0;
    unitStats2[4][33] = 0;
    for (int unit = 0; unit < 5; unit++)
    {
      for (int col = 0; col < 6; col++)
        baseStats2[unit][col] = startEntries[unit][col];

      // computeStats must run before the copy below, because columns 2..18 are filled from
      // baseStats. Only the first five rows of startEntries are used.
      computeStats(unit, baseStats2[unit][0], baseStats2[unit][1], baseStats2[unit][2], baseStats2[unit][3], baseStats2[unit][4], unitStats2[unit][33]);
      for (int stat = 2; stat <= 18; stat++)
        unitStats2[unit][stat] = baseStats[stat];

      // Columns 29 and 30 are reset again from the freshly computed columns 2 and 3, replacing the
      // values set in the first loop.
      unitStats2[unit][29] = unitStats2[unit][2];
      unitStats2[unit][30] = unitStats2[unit][3];
      unitStats2[unit][32] = 0;
    }

    leaderName = " ";
    for (int col = 0; col < 6; col++)
    {
      // Saved monster rows have a stride of 7, and only columns 0..5 are restored.
      for (int row = 0; row < 99; row++)
        monsterTable[row][col] = savedMonsterTable[row * 7 + col];

    }

    // Skills and cards are restored from saved data only while dirty is false.
    if (!dirty)
    {
      for (int unit = 0; unit < 5; unit++)
      {
        for (int col = 0; col < 6; col++)
        {
          skillLevels[unit * 13 + col + 6] = savedPartyData[unit * 7 + col];
          // Each unit uses 13 skill slots. Slots 6..11 hold the saved value and slots 0..5 hold
          // one less.
          skillLevels[unit * 13 + col + 0] = skillLevels[unit * 13 + col + 6] - 1;
          // Columns are remapped 0→0, 1→3, 2→4, 3→1, 4→2, 5→5.
          showClassSkills(unit, col != 0 && col != 5 ? col >= 3 ? col - 2 : col + 2 : col, skillLevels[unit * 13 + 6 + col]);
        }

      }

      for (int group = 0; group < 9; group++)
      {
        for (int col = 4; col <= 9; col++)
          cards[group * 52 + col] = savedSkillTable[group * 52 + col];

      }

    }
    for (int unit = 0; unit < 5; unit++)
    {
      for (int col = 0; col < 6; col++)
      {
        for (int level = 0; level < 99; level++)
          expTable2[unit * 99 + level][col] = level * 100 + 200;

      }

    }

    for (int slot = 0; slot < 3; slot++)
      equipment[slot] = 16;

    for (int index = 0; index < 9; index++)
      addSkillToPanel(index, 0, 5);

  }

  // Collects the item slots of the given category whose column 1 is positive, then keeps the cursor inside the list
  void buildItemList(int category, int cursor)
  {
    for (int index = 0; index < 211; index++)
      indexMap[index] = -1;

    // cursors[cursor][2] is the running count of listed items.
    cursors[cursor][2] = 0;
    switch (category)
    {
      case 0:
        for (int index = 0; index < 211; index++)
          if (itemTable2[index][0] >= 0 && itemTable2[index][0] <= 43 && itemTable2[index][1] > 0)
          {
            indexMap[cursors[cursor][2]] = (short)index;
            cursors[cursor][2]++;
          } else
          if (itemTable2[index][0] == 195 && itemTable2[index][1] > 0)
          {
            indexMap[cursors[cursor][2]] = (short)index;
            cursors[cursor][2]++;
          }

        break;

      case 1:
        for (int index = 0; index < 211; index++)
          if (itemTable2[index][0] >= 44 && itemTable2[index][0] <= 105 && itemTable2[index][1] > 0)
          {
            indexMap[cursors[cursor][2]] = (short)index;
            cursors[cursor][2]++;
          }

        break;

      case 2:
        for (int index = 0; index < 211; index++)
          if (itemTable2[index][0] >= 106 && itemTable2[index][0] <= 141 && itemTable2[index][1] > 0)
          {
            indexMap[cursors[cursor][2]] = (short)index;
            cursors[cursor][2]++;
          }

        break;

      case 3:
        for (int index = 0; index < 211; index++)
          if (itemTable2[index][0] >= 142 && itemTable2[index][0] <= 180 && itemTable2[index][1] > 0)
          {
            indexMap[cursors[cursor][2]] = (short)index;
            cursors[cursor][2]++;
          }

        break;

      case 4:
        for (int index = 0; index < 211; index++)
          if (itemTable2[index][0] >= 181 && itemTable2[index][0] <= 211 && itemTable2[index][1] > 0 && itemTable2[index][0] != 195)
          {
            indexMap[cursors[cursor][2]] = (short)index;
            cursors[cursor][2]++;
          }

        break;
    }
    // Keeps the cursor on the last entry, and on 0 when the list is empty.
    if (cursors[cursor][0] >= cursors[cursor][2])
    {
      cursors[cursor][0] = (byte)(cursors[cursor][2] - 1);
      if (cursors[cursor][0] < 0)
        cursors[cursor][0] = 0;
    }
  }

  // Two end pieces with the middle filled in 2-pixel steps
  void drawBackground(Sprite g)
  {
    drawScaledSprite(g, images2[34], 0, 0, 40, 22, 0, 0, 2, 20);
    // For example, a width of 240 gives 80 two-pixel strips covering x 40..199.
    int count = (screenWidth - 40 - 40) / 2;
    for (int index = 0; index < count; index++)
      drawScaledSprite(g, images2[34], 40, 0, 2, 22, 0, index * 2 + 40, 2, 20);

    drawScaledSprite(g, images2[34], 0, 0, 40, 22, 1, screenWidth - 40, 2, 20);
  }

  void drawIcons(Sprite g, int icon)
  {
    int slot = 0;
    for (slot = 0; slot < 3; slot++)
      drawScaledSprite(g, images2[33], 0, 83, 22, 16, 0, 0 + slot * 22, 24, 20);

    // After the loop slot is 3, so this 10-pixel piece is drawn at x 66.
    drawScaledSprite(g, images2[33], 0, 83, 10, 16, 0, 0 + slot * 22, 24, 20);
    drawScaledSprite(g, images2[33], 22, 83, 8, 16, 0, 76, 24, 20);
    // Icons above 16 draw nothing. iconRects holds 4 values per icon.
    if (16 >= icon)
      if (icon >= 6 && icon <= 8)
        drawScaledSprite(g, images2[17], iconRects[icon * 4], iconRects[icon * 4 + 1], iconRects[icon * 4 + 2], iconRects[icon * 4 + 3], 0, 20, (24 + iconRects[icon * 4 + 3] / 2) - 4, 20);
      else
        drawScaledSprite(g, images2[33], iconRects[icon * 4], iconRects[icon * 4 + 1], iconRects[icon * 4 + 2], iconRects[icon * 4 + 3], 0, 0 + (hasNameSet() != 0 && (icon == 4 || icon == 10 || icon == 12) ? 2 : 20), (24 + iconRects[icon * 4 + 3] / 2) - 2, 20);
  }
}
