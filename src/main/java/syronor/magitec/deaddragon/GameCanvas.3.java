package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite2;
import engine.lib.graphics.Sprite;
import android.graphics.Point;
import java.util.Random;

class BattleScreen
  extends BasePanel
  implements Runnable
{
  int scale;
  int viewMode;
  int screenWidth;
  int screenHeight;
  TouchArea[] panels;
  TouchArea menuWindow;
  int pointerX;
  int pointerY;
  int pointerAction;
  Point pointerPoint = new Point();
  boolean suspended = false;
  boolean repaintRequested = false;
  int frameCount = 0;
  Random random = new Random();
  short selectedIndex = -1;
  int[] buttonState = new int[4];
  short[] offset = new short[2];
  Sprite2[] images = new Sprite2[20];
  short[][] unitStats;
  byte[] state;
  short[][] cursors;
  int adjustTimer;
  byte partySize;
  int[][] unitStats2;
  byte[][][] actionPlan;
  boolean fastMode;
  short[][] itemTable2;
  int[][] unitStats3;
  short[] hitRates;
  int[] drawRect;
  Thread thread;
  
  boolean canRetreat()
  {
    return (!hasFlag(191)) && (getStatValue(2) != 0);
  }
  
  int countSellableItems()
  {
    int i = 0;
    for (int j = 0; j < 211; j++) {
      if (itemTable2[j][1] > 0) {
        i++;
      }
    }
    return i;
  }
  
  int calcHitRate(int target, int attacker, int skill)
  {
    // In fast mode a party attacker (index below partySize - 2) uses column 23 and a party target
    // uses getCost; other units use getSlotLevel. Outside fast mode both sides use getSlotLevel.
    int levelDiff = fastMode ? (attacker < partySize - 2 ? unitStats3[attacker][23] : getSlotLevel(attacker)) - (target < partySize - 2 ? getAdjustedValue(target) : getSlotLevel(target)) : getSlotLevel(attacker) - getSlotLevel(target);
    // Integer division truncates toward zero, so a level gap of 10 adds 2 but gaps from -4 to 4
    // add nothing.
    int hitRate = 98 + levelDiff / 5 - unitStats3[target][21];
    if (attacker < partySize - 2) {
      hitRate += computeEquipBonus(attacker, 2);
    }
    onMessage(" Skill = " + skill);
    if (skill >= 0) {
      hitRate += hitRates[skill];
    }
    if ((unitStats3[attacker][49] & 0x2000) != 0) {
      hitRate += 30;
    }
    if ((unitStats3[target][49] & 0x1000) != 0) {
      hitRate -= 30;
    }
    if ((unitStats3[target][49] & 0x8000) != 0) {
      hitRate -= 30;
    }
    if ((unitStats3[target][49] & 0x400) != 0) {
      // The 130% boost and the divide by 3 below come after every flat bonus, so they scale those
      // bonuses too.
      hitRate = hitRate * 130 / 100;
    }
    if ((unitStats3[attacker][48] & 0x40) != 0) {
      hitRate /= 3;
    }
    // Each side is divided by 5 on its own: 4 and 4 give a penalty of 0, while 5 and 5 give 2.
    int penalty = unitStats3[attacker][50] / 5 + unitStats3[target][50] / 5;
    // One penalty point halves the rate and two or more quarter it. Skill 178, and skill -1 when
    // evalFallback returns 2, are never reduced.
    if (skill == -1)
    {
      switch (evalFallback(attacker))
      {
      case 2: 
        break;
      default: 
        if (penalty >= 1) {
          hitRate /= 2;
        }
        if (penalty >= 2) {
          hitRate /= 2;
        }
        break;
      }
    }
    else if (skill != 178)
    {
      if (penalty >= 1) {
        hitRate /= 2;
      }
      if (penalty >= 2) {
        hitRate /= 2;
      }
    }
    return hitRate;
  }
  
  void scrollMenu(int cursorIndex)
  {
    if ((((buttonState[1] | buttonState[2]) & 0x2010) != 0) || (menuWindow.getElement(5).isPressed()))
    {
      setParam(1, 13, 1);
      // At least one of rows 0 to 4 needs a nonzero column 20, or this loop never ends.
      do
      {
        cursors[cursorIndex][0] = ((short)(cursors[cursorIndex][0] - 1));
        if (cursors[cursorIndex][0] < 0)
        {
          // Index [1] is the top of a four-row window. Wrapping to row 4 moves the top to
          // partySize - 4 so the last row stays visible.
          cursors[cursorIndex][0] = 4;
          if (partySize >= 5) {
            cursors[cursorIndex][1] = ((byte)(partySize - 4));
          }
        }
        if (cursors[cursorIndex][0] < cursors[cursorIndex][1]) {
          cursors[cursorIndex][1] = ((short)(cursors[cursorIndex][1] - 1));
        }
      } while (unitStats2[cursors[cursorIndex][0]][20] == 0);
    }
    else if ((((buttonState[1] | buttonState[2]) & 0x4040) != 0) || (menuWindow.getElement(6).isPressed()))
    {
      setParam(1, 13, 1);
      do
      {
        cursors[cursorIndex][0] = ((short)(cursors[cursorIndex][0] + 1));
        if (cursors[cursorIndex][0] >= 5)
        {
          cursors[cursorIndex][0] = 0;
          cursors[cursorIndex][1] = 0;
        }
        if (cursors[cursorIndex][0] >= cursors[cursorIndex][1] + 4) {
          cursors[cursorIndex][1] = ((short)(cursors[cursorIndex][1] + 1));
        }
      } while (unitStats2[cursors[cursorIndex][0]][20] == 0);
    }
  }
  
  void sortOrderRow(int group, int slot)
  {
    // Only non-negative entries are reordered, ascending among themselves. Entries of -1 keep
    // their positions.
    for (int i = 0; i < 39; i++) {
      for (int j = i + 1; j < 40; j++) {
        if ((actionPlan[group][slot][i] > -1) && (actionPlan[group][slot][j] > -1) && (actionPlan[group][slot][i] > actionPlan[group][slot][j]))
        {
          int temp = actionPlan[group][slot][i];
          actionPlan[group][slot][i] = actionPlan[group][slot][j];
          actionPlan[group][slot][j] = ((byte)temp);
        }
      }
    }
  }
  
  void drawStage(Sprite sprite)
  {
    drawCounters(sprite, cursors[2][0]);
    switch (state[3])
    {
    case 0: 
      {
        // frameCount / 2 % 2 moves the cursor one pixel every two frames. Rows are 90 apart.
        int x = (offset[0] + (screenWidth / 2 - 196) + 364 - 9 + frameCount / 2 % 2);
        int y = (offset[1] + 77);
        drawMarker(sprite, x, y + 90 * cursors[2][0], 0);
        break;
      }
    case 1: 
      {
        int x = (offset[0] + (screenWidth / 2 - 196) + 364 - 9);
        int y = (offset[1] + 77);
        drawMarker(sprite, x, y + 90 * cursors[2][0], 1);
        drawScaledImage(sprite, images[7], offset[0] + unitStats[3][7], offset[1] + unitStats[3][8], 20);
        int cursorX = (offset[0] + (screenWidth / 2 - 136) + 114);
        int cursorY = (offset[1] + 134);
        drawMarker(sprite, cursorX + cursors[3][0] * 133 + frameCount / 2 % 2, cursorY + 53, 0);
        break;
      }
    case 2: 
      {
        int x = (offset[0] + (screenWidth / 2 - 196) + 364 - 9);
        int y = (offset[1] + 77);
        drawMarker(sprite, x, y + 90 * cursors[2][0], 1);
        if (state[2] == 9)
        {
          drawSprite(sprite, 0);
          if (adjustTimer >= 10)
          {
            drawScaledFill(sprite, offset[0], offset[1], screenWidth, screenHeight);
          }
          else if (adjustTimer >= 2)
          {
            // Bands grow inward by adjustTimer * 16 from the top and bottom and by * 24 from the
            // sides. At timer 5 that is 80 and 120.
            drawScaledFill(sprite, offset[0], offset[1], screenWidth, adjustTimer * 16);
            drawScaledFill(sprite, offset[0], offset[1] + screenHeight, screenWidth, -adjustTimer * 16);
            drawScaledFill(sprite, offset[0], offset[1] + adjustTimer * 16, adjustTimer * 24, screenHeight - adjustTimer * 16 * 2);
            drawScaledFill(sprite, offset[0] + screenWidth, offset[1] + adjustTimer * 16, -adjustTimer * 24, screenHeight - adjustTimer * 16 * 2);
          }
        }
        else
        {
          drawScaledImage(sprite, images[7], offset[0] + unitStats[3][7], offset[1] + unitStats[3][8], 20);
        }
        break;
      }
    default: 
      break;
    }
  }
  
  // Saves the current clip and clips to the scaled area of the given panel.
  void clipToHitArea(Sprite sprite, int panelIndex)
  {
    // The old clip is saved in drawRect. scale is a percentage, so at 150 a left edge of 100
    // becomes 150.
    drawRect[0] = sprite.getClipX();
    drawRect[1] = sprite.getClipY();
    drawRect[2] = sprite.getClipWidth();
    drawRect[3] = sprite.getClipHeight();
    sprite.setClip(panels[panelIndex].getLeft() * scale / 100, panels[panelIndex].getViewTop() * scale / 100, panels[panelIndex].getWidth() * scale / 100, panels[panelIndex].getViewHeight() * scale / 100);
  }
}
