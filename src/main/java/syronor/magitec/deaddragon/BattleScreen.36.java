package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Font;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;
import java.util.Random;

/**
 * Battle screen panel. The method here draws the command HUD for the member at activeIndex.
 */
class BattleScreen extends BasePanel implements Runnable {
  int level;
  Page[] panels;
  
  byte battleMode;
  byte partySize;
  byte[] equipment;
  byte activeIndex;
  int[][] unitStats3;
  int animFrame;
  int actionOrderMax;
  int[] actionOrder;
  String[] charNames;
  String[] commandLabels;
  short[][] cursors;
  int[][] unitStats2;
  short[][] unitStats;
  int[] panelBonus;
  
  int[] deadFlags;
  Font[] fonts = new Font[4];
  Sprite2[] images2;
  Sprite2[] sprites;
  Sprite2[] effects;
  boolean paused3;
  short lastKey2 = -1;
  int[] actionOrder2;
  boolean needsRedraw = false;
  short lastTarget = -1;
  short[] offset = new short[2];
  int screenWidth;
  int scale;
  int targetIndex;
  boolean ruinMode;
  boolean finished3;
  byte visibleRows;
  byte[] stateBytes;
  int abortCode;
  int[][] actionTable2;
  int ruinGauge;
  int[] iconRects2;
  boolean paused2;
  String[] strings;
  boolean flagO;
  Point touchPoint = new Point();
  Random random = new Random();
  Thread thread;
  
   /**
    * Draws the command panel: the selected command's label, the gauge, portrait and equipment
    * block, the command menu with its cursor, and the turn order panel. Later sprites cover
    * earlier ones, so the drawing order decides the overlaps.
    */
   void drawPartyStatus(Sprite gfx, int hudIndex) {
    int actionType = cursors[1][0];
    // The extra command entry exists under the same condition that gives the menu below seven
    // entries. When it is present the cursor index is shifted down by one, so actionType -1 means
    // the extra entry and 0 to 5 keep their six-entry meaning. Keep both conditions identical.
    if (((!this.ruinMode) && (hasFlag(1465))) || ((this.unitStats3[0][47] >= 3) && (canUseSkill()))) {
      actionType--;
    }
    short paramStartIndex;
    if (actionType >= 0) {
      drawString(gfx, this.charNames[actionType] + "：", this.offset[0] + 50 - 34, this.offset[1] + 2 + 11, 0x6 , 0xFFBF00, -1, 0);
      // The label width is converted back through scale, taken as a percentage, and then the same
      // 16-pixel left margin is added. For example, a width of 60 at scale 150 gives 60 * 100 /
      // 150 + 16 = 56.
      paramStartIndex = (short) (this.fonts[0].stringWidth(this.charNames[actionType] + "：") * 100 / this.scale + 50 - 34);
    } else {
      drawString(gfx, this.strings[186] + "：", this.offset[0] + 50 - 34, this.offset[1] + 2 + 11, 0x6 , 0xFFBF00, -1, 0);
      paramStartIndex = (short) (this.fonts[0].stringWidth(this.strings[186] + "：") * 100 / this.scale + 50 - 34);
    }
    // The value text is left out only when actionType is 0, evalFallback gives 3 and
    // unitStats3[activeIndex][50] is at least 5.
    if ((actionType != 0) || (evalFallback(this.activeIndex) != 3) || (this.unitStats3[this.activeIndex][50] / 5 < 1)) {
      if ((actionType == 2) && ((this.unitStats3[this.activeIndex][48] & 0x80) != 0)) {
        drawString(gfx, this.strings[187], this.offset[0] + paramStartIndex, this.offset[1] + 2 + 11, 0x6 , 0xFF0000, -1, 0);
      } else if ((actionType == 4) && (this.ruinMode)) {
        drawString(gfx, this.strings[188], this.offset[0] + paramStartIndex, this.offset[1] + 2 + 11, 0x6 , 0xFF0000, -1, 0);
      } else if ((actionType == 4) && (this.unitStats2[this.partySize - 2][20] == 0) && (this.unitStats2[(this.partySize - 1)][20] == 0)) {
        drawString(gfx, this.strings[189], this.offset[0] + paramStartIndex, this.offset[1] + 2 + 11, 0x6 , 0xFF0000, -1, 0);
      } else if (((actionType == 5) && (this.battleMode != 0)) || ((this.ruinMode) && (actionType == 5))) {
        if (!this.ruinMode) {
          drawString(gfx, this.strings[190], this.offset[0] + paramStartIndex, this.offset[1] + 2 + 11, 0x6 , 0xFF0000, -1, 0);
        } else {
          drawString(gfx, this.strings[191], this.offset[0] + paramStartIndex, this.offset[1] + 2 + 11, 0x6 , 0xFF0000, -1, 0);
        }
      } else if (actionType >= 0) {
        drawString(gfx, this.commandLabels[actionType], this.offset[0] + paramStartIndex, this.offset[1] + 2 + 11, 0x6 , 16777215, -1, 0);
      } else {
        drawString(gfx, this.strings[192], this.offset[0] + paramStartIndex, this.offset[1] + 2 + 11, 0x6 , 16777215, -1, 0);
      }
    }

    // The gauge, portrait and equipment block is drawn only while lastKey2 is 0 or less, and
    // lastKey2 starts at -1.
    if (this.lastKey2 <= 0) {
      if ((this.canUseSkill()) || (this.ruinMode)) {
        if (!this.ruinMode) {
          if (this.unitStats3[0][47] >= 3) {
            drawScaledSprite(gfx, this.images2[19], 82, 78, 34, 32, 0, this.offset[0] + 107, this.offset[1] + 40, 20);
          } else {
            drawScaledSprite(gfx, this.images2[19], 50, 78, 34, 32, 0, this.offset[0] + 104, this.offset[1] + 40, 20);
          }
        } else {
          if (this.ruinGauge >= 3) {
            drawScaledSprite(gfx, this.images2[19], 140, 0, 34, 32, 0, this.offset[0] + 107, this.offset[1] + 40, 20);
          } else {
            drawScaledSprite(gfx, this.images2[19], 50, 78, 34, 32, 0, this.offset[0] + 104, this.offset[1] + 40, 20);
          }
        }
        // Unlike the other gauge parts, this frame is placed without the panel offset.
        drawScaledSprite(gfx, this.images2[19], 50, 110, 66, 34, 0, 98, 46, 20);
        if (!this.ruinMode) {
          // Gauge levels other than 1 to 3 draw no fill.
          switch (this.unitStats3[0][47]) {
          case 1: 
            drawScaledSprite(gfx, this.images2[19], 0, 78, 40, 12, 0, this.offset[0] + 112 + 0, this.offset[1] + 50 + 14 + -1, 20);
            break;
          case 2: 
            drawScaledSprite(gfx, this.images2[19], 0, 90, 50, 22, 0, this.offset[0] + 112 + 0, this.offset[1] + 50 + 4 + -1, 20);
            break;
          case 3: 
            drawScaledSprite(gfx, this.images2[19], 0, 112, 50, 26, 0, this.offset[0] + 112 + 0, this.offset[1] + 50 + -1, 20);
            break;
          }
        } else {
          switch (this.ruinGauge) {
          case 1: 
            drawScaledSprite(gfx, this.images2[19], 118, 80, 40, 12, 0, this.offset[0] + 112 + 0, this.offset[1] + 50 + 14 + -1, 20);
            break;
          case 2: 
            drawScaledSprite(gfx, this.images2[19], 118, 92, 50, 22, 0, this.offset[0] + 112 + 0, this.offset[1] + 50 + 4 + -1, 20);
            break;
          case 3: 
            drawScaledSprite(gfx, this.images2[19], 118, 114, 50, 26, 0, this.offset[0] + 112 + 0, this.offset[1] + 50 + -1, 20);
            break;
          }
        }
      }
      if (!this.ruinMode) {
        // effects[0] is cut as a grid four cells wide, with 38-pixel cells starting at y 84. A
        // value of 6 reads from x 76, y 122.
        drawScaledSprite(gfx, this.effects[0], this.unitStats3[this.activeIndex][35] % 4 * 38, this.unitStats3[this.activeIndex][35] / 4 * 38 + 84, 38, 38, 0, this.offset[0] + 8 + 0, this.offset[1] + 42, 20);
      } else {
        // In ruin mode the grid cell is used only when the active member is also the target. In
        // that case value 5 maps to the first cell and 12 to a fixed cell. Otherwise the portrait
        // comes from per-value sprite sheets, and values outside 6 to 14 draw nothing.
        if (this.activeIndex == this.targetIndex) {
          if (this.unitStats3[this.activeIndex][35] != 5) {
            if (this.unitStats3[this.activeIndex][35] == 12) {
              drawScaledSprite(gfx, this.effects[0], 114, 84, 38, 38, 0, this.offset[0] + 8 + 0, this.offset[1] + 42, 20);
            } else {
              drawScaledSprite(gfx, this.effects[0], this.unitStats3[this.activeIndex][35] % 4 * 38, this.unitStats3[this.activeIndex][35] / 4 * 38 + 84, 38, 38, 0, this.offset[0] + 8 + 0, this.offset[1] + 42, 20);
            }
          } else {
            drawScaledSprite(gfx, this.effects[0], 0, 84, 38, 38, 0, this.offset[0] + 8 + 0, this.offset[1] + 42, 20);
          }
        } else {
          int actions = this.offset[0] + 8 + 0;
          int actionState = this.offset[1] + 42;
          switch (this.unitStats3[this.activeIndex][35]) {
          case 6: 
            drawScaledSprite(gfx, this.sprites[12], 0, 0, 38, 38, 0, actions + 1, actionState + 1, 20);
            break;
          case 7: 
            drawScaledSprite(gfx, this.sprites[10], 0, 0, 38, 38, 0, actions + 1, actionState + 1, 20);
            break;
          case 8: 
            drawScaledSprite(gfx, this.sprites[14], 0, 40, 38, 38, 0, actions + 1, actionState + 1, 20);
            break;
          case 9: 
            drawScaledSprite(gfx, this.sprites[14], 42, 0, 38, 38, 0, actions + 1, actionState + 1, 20);
            break;
          case 10: 
            drawScaledSprite(gfx, this.sprites[17], 0, 0, 38, 38, 0, actions + 1, actionState + 1, 20);
            break;
          case 11: 
            drawScaledSprite(gfx, this.sprites[18], 36, 0, 38, 38, 0, actions + 1, actionState + 1, 20);
            break;
          case 12: 
            drawScaledSprite(gfx, this.sprites[22], 0, 0, 38, 38, 0, actions + 1, actionState + 1, 20);
            break;
          case 13: 
            drawScaledSprite(gfx, this.sprites[24], 56, 134, 34, 36, 0, actions + 1, actionState + 1, 20);
            // The second piece sits 2 pixels left of and 4 pixels above the portrait.
            drawScaledSprite(gfx, this.sprites[24], 0, 0, 2, 13, 0, actions + 1 - 2, actionState + 1 - 4, 20);
            break;
          case 14: 
            drawScaledSprite(gfx, this.sprites[25], 56, 134, 34, 36, 0, actions + 1, actionState + 1, 20);
            drawScaledSprite(gfx, this.sprites[25], 0, 0, 2, 13, 0, actions + 1 - 2, actionState + 1 - 4, 20);
          }
        }
      }
      // In ruin mode slot 0 is always used for the bonus and the equipment icons.
      int i = this.ruinMode ? 0 : this.unitStats3[this.activeIndex][50];
      
      // The bonus indexes chanceTable, so it must be 0 to 3. A bonus of 2 shows 25 + 100 = 125%.
      byte equipmentProc = (byte)this.panelBonus[i];
      if ((!this.ruinMode) || ((this.ruinMode) && (this.activeIndex == this.targetIndex))) {
        int[] chanceTable = { 0, 10, 25, 50 };
        if (this.equipment[i] != 16) {
          drawString(gfx, chanceTable[equipmentProc] + 100 + "%", this.offset[0] + 46 + 20, this.offset[1] + 42, 20, 16760576, -1, 0);
          if (this.equipment[i] >= 7) {
            drawString(gfx, chanceTable[equipmentProc] + 100 + "%", this.offset[0] + 46 + 20, this.offset[1] + 62, 20, 16760576, -1, 0);
          }
        }
      }
      if ((!this.ruinMode) || ((this.ruinMode) && (this.activeIndex == this.targetIndex))) {
        // Values 7 to 10 draw a second icon 20 pixels lower, and values above 10 draw none.
        switch (this.equipment[i]) {
        case 0: 
          drawScaledSprite(gfx, this.images2[35], 0, 40, 20, 20, 0, this.offset[0] + 46, this.offset[1] + 42, 20);
          break;
        case 1: 
          drawScaledSprite(gfx, this.images2[35], 40, 20, 20, 20, 0, this.offset[0] + 46, this.offset[1] + 42, 20);
          break;
        case 2: 
          drawScaledSprite(gfx, this.images2[35], 20, 40, 20, 20, 0, this.offset[0] + 46, this.offset[1] + 42, 20);
          break;
        case 3: 
          drawScaledSprite(gfx, this.images2[35], 60, 40, 20, 20, 0, this.offset[0] + 46, this.offset[1] + 42, 20);
          break;
        case 4: 
          drawScaledSprite(gfx, this.images2[35], 60, 20, 20, 20, 0, this.offset[0] + 46, this.offset[1] + 42, 20);
          break;
        case 5: 
          drawScaledSprite(gfx, this.images2[35], 20, 20, 20, 20, 0, this.offset[0] + 46, this.offset[1] + 42, 20);
          break;
        case 6: 
          drawScaledSprite(gfx, this.images2[35], 20, 20, 20, 20, 0, this.offset[0] + 46, this.offset[1] + 42, 20);
          break;
        case 7: 
          drawScaledSprite(gfx, this.images2[35], 40, 20, 20, 20, 0, this.offset[0] + 46, this.offset[1] + 42, 20);
          drawScaledSprite(gfx, this.images2[35], 20, 40, 20, 20, 0, this.offset[0] + 46, this.offset[1] + 62, 20);
          break;
        case 8: 
          drawScaledSprite(gfx, this.images2[35], 60, 40, 20, 20, 0, this.offset[0] + 46, this.offset[1] + 42, 20);
          drawScaledSprite(gfx, this.images2[35], 60, 20, 20, 20, 0, this.offset[0] + 46, this.offset[1] + 62, 20);
          break;
        case 9: 
          drawScaledSprite(gfx, this.images2[35], 60, 20, 20, 20, 0, this.offset[0] + 46, this.offset[1] + 42, 20);
          drawScaledSprite(gfx, this.images2[35], 20, 40, 20, 20, 0, this.offset[0] + 46, this.offset[1] + 62, 20);
          break;
        case 10: 
          drawScaledSprite(gfx, this.images2[35], 40, 20, 20, 20, 0, this.offset[0] + 46, this.offset[1] + 42, 20);
          drawScaledSprite(gfx, this.images2[35], 60, 40, 20, 20, 0, this.offset[0] + 46, this.offset[1] + 62, 20);
        }
      }
    }
    clipToHitArea(gfx, 1);
    int menuCount = 6;
    if (((!this.ruinMode) && (hasFlag(1465))) || ((this.unitStats3[0][47] >= 3) && (canUseSkill()))) {
      menuCount = 7;
    }
    // In ruin mode, when the active member is not the target, only the first entry is drawn.
    if ((this.ruinMode) && (this.targetIndex != this.activeIndex)) {
      menuCount = 1;
    }
    // Command menu entries; with seven entries the extra one comes first and the rest shift down by one
    for (byte i = 0; i < menuCount; i = (byte)(i + 1)) {
      int itemX = this.panels[1].getElement(i).getOffsetX();
      int extraWidth = this.panels[1].getElement(i).getOffsetY();
      boolean bold = this.panels[1].getElement(i).isSelected();
      drawListFrame(gfx, bold, itemX, extraWidth, 106);
      if (menuCount <= 6) {
        // iconRects2 holds six values per entry. The first two locate the side frame cell and the
        // next four give the icon's source rectangle, so entry i starts at i * 6.
        drawScaledSprite(gfx, this.images2[17], this.iconRects2[(i * 6 + 2)], this.iconRects2[(i * 6 + 3)], this.iconRects2[(i * 6 + 4)], this.iconRects2[(i * 6 + 5)], 0, itemX + 6, extraWidth + 12, 20);
        // A greyed entry gets its normal frame plus the images2[41] overlay. These conditions
        // mirror the red labels chosen for actionType above, with i equal to actionType.
        if ((i == 0) && (!isFormationValid(this.activeIndex)) && (!containsSkill(this.activeIndex, 71))) {
          drawScaledSprite(gfx, this.images2[30], this.iconRects2[(i * 6)], this.iconRects2[(i * 6 + 1)], 38, 40, 0, itemX + 106 - 30 + 2, extraWidth - 3, 20);
          drawScaledSprite(gfx, this.images2[41], 0, 0, 100, 32, 0, itemX, extraWidth, 20);
        } else if ((i == 2) && (this.unitStats3[this.activeIndex][48] & 0x80) != 0) {
          drawScaledSprite(gfx, this.images2[30], this.iconRects2[(i * 6)], this.iconRects2[(i * 6 + 1)], 38, 40, 0, itemX + 106 - 30 + 2, extraWidth - 3, 20);
          drawScaledSprite(gfx, this.images2[41], 0, 0, 100, 32, 0, itemX, extraWidth, 20);
        } else if (((i == 4) && (this.unitStats2[this.partySize - 2][20] == 0)) && (this.unitStats2[(this.partySize - 1)][20] == 0)) {
          drawScaledSprite(gfx, this.images2[30], this.iconRects2[(i * 6)], this.iconRects2[(i * 6 + 1)], 38, 40, 0, itemX + 106 - 30 + 2, extraWidth - 3, 20);
          drawScaledSprite(gfx, this.images2[41], 0, 0, 100, 32, 0, itemX, extraWidth, 20);
        } else if (((i == 4) && (this.ruinMode)) || ((this.battleMode != 0) && (i == 5)) || ((this.ruinMode) && (i == 5))) {
          drawScaledSprite(gfx, this.images2[30], this.iconRects2[(i * 6)], this.iconRects2[(i * 6 + 1)], 38, 40, 0, itemX + 106 - 30 + 2, extraWidth - 3, 20);
          drawScaledSprite(gfx, this.images2[41], 0, 0, 100, 32, 0, itemX, extraWidth, 20);
        } else if (this.panels[1].getElement(i).isSelected()) {
          drawScaledSprite(gfx, this.images2[31], this.iconRects2[(i * 6)], this.iconRects2[(i * 6 + 1)], 38, 40, 0, itemX + 106 - 30 + 2, extraWidth - 3, 20);
        } else {
          drawScaledSprite(gfx, this.images2[30], this.iconRects2[(i * 6)], this.iconRects2[(i * 6 + 1)], 38, 40, 0, itemX + 106 - 30 + 2, extraWidth - 3, 20);
        }
      }
      else if (i == 0) {
        // The extra entry uses the seventh record, values 36 to 41, so iconRects2 needs at least
        // 42 values whenever seven entries are shown.
        drawScaledSprite(gfx, this.images2[17], this.iconRects2[38], this.iconRects2[39], this.iconRects2[40], this.iconRects2[41], 0, itemX + 6, extraWidth + 12, 20);
        if (this.panels[1].getElement(i).isSelected()) {
          drawScaledSprite(gfx, this.images2[31], this.iconRects2[36], this.iconRects2[37], 38, 40, 0, itemX + 106 - 30 + 2, extraWidth - 3, 20);
        } else {
          drawScaledSprite(gfx, this.images2[30], this.iconRects2[36], this.iconRects2[37], 38, 40, 0, itemX + 106 - 30 + 2, extraWidth - 3, 20);
        }
      }
      else
      {
        // Entries after the extra one reuse the record one slot earlier. For that reason the
        // greyed checks here test i one higher than in the six-entry branch.
        drawScaledSprite(gfx, this.images2[17], this.iconRects2[((i - 1) * 6 + 2)], this.iconRects2[((i - 1) * 6 + 3)], this.iconRects2[((i - 1) * 6 + 4)], this.iconRects2[((i - 1) * 6 + 5)], 0, itemX + 6, extraWidth + 12, 20);
        if ((i == 1) && (!isFormationValid(this.activeIndex)) && (!containsSkill(this.activeIndex, 71))) {
          drawScaledSprite(gfx, this.images2[30], this.iconRects2[((i - 1) * 6)], this.iconRects2[((i - 1) * 6 + 1)], 38, 40, 0, itemX + 106 - 30 + 2, extraWidth - 3, 20);
          drawScaledSprite(gfx, this.images2[41], 0, 0, 100, 32, 0, itemX, extraWidth, 20);
        } else if ((i == 3) && (this.unitStats3[this.activeIndex][48] & 0x80) != 0) {
          drawScaledSprite(gfx, this.images2[30], this.iconRects2[((i - 1) * 6)], this.iconRects2[((i - 1) * 6 + 1)], 38, 40, 0, itemX + 106 - 30 + 2, extraWidth - 3, 20);
          drawScaledSprite(gfx, this.images2[41], 0, 0, 100, 32, 0, itemX, extraWidth, 20);
        } else if ((i == 5) && (this.unitStats2[this.partySize - 2][20] == 0) && (this.unitStats2[(this.partySize - 1)][20] == 0)) {
          onMessage("");
          drawScaledSprite(gfx, this.images2[30], this.iconRects2[((i - 1) * 6)], this.iconRects2[((i - 1) * 6 + 1)], 38, 40, 0, itemX + 106 - 30 + 2, extraWidth - 3, 20);
          drawScaledSprite(gfx, this.images2[41], 0, 0, 100, 32, 0, itemX, extraWidth, 20);
        } else if (((this.battleMode != 0) && (i == 6)) || ((i == 6) && (this.ruinMode))) {
          drawScaledSprite(gfx, this.images2[30], this.iconRects2[((i - 1) * 6)], this.iconRects2[((i - 1) * 6 + 1)], 38, 40, 0, itemX + 106 - 30 + 2, extraWidth - 3, 20);
          drawScaledSprite(gfx, this.images2[41], 0, 0, 100, 32, 0, itemX, extraWidth, 20);
        } else if (this.panels[1].getElement(i).isSelected()) {
          drawScaledSprite(gfx, this.images2[31], this.iconRects2[((i - 1) * 6)], this.iconRects2[((i - 1) * 6 + 1)], 38, 40, 0, itemX + 106 - 30 + 2, extraWidth - 3, 20);
        } else {
          drawScaledSprite(gfx, this.images2[30], this.iconRects2[((i - 1) * 6)], this.iconRects2[((i - 1) * 6 + 1)], 38, 40, 0, itemX + 106 - 30 + 2, extraWidth - 3, 20);
        }
      }
    }
    // The cursor follows the raw cursor index, not the shifted actionType.
    HudElement typeElement = this.panels[1].getElement(this.cursors[1][0]);
    // A scroll bar appears only when cursors[1][2] exceeds visibleRows.
    if (this.cursors[1][2] > this.visibleRows) {
      drawGauge(gfx, 0, this.unitStats[1][7] + this.unitStats[1][9], this.unitStats[1][8], this.unitStats[1][10], this.panels[1].getScrollY(), this.unitStats[1][10], this.panels[1].getContentHeight());
    }
    // The cursor bobs 0 to 3 pixels to the right, moving one step every two frames.
    drawMarker(gfx, typeElement.getOffsetX() + 106 + this.animFrame / 2 % 4, typeElement.getOffsetY() + 6, 0);
    drawParams(gfx);
    if (!this.ruinMode) {

      if (this.deadFlags[this.activeIndex] == 0) {
        drawScaledSprite(gfx, this.images2[38], 110, 0, 50, 52, 0, 14, 258, 20);
      } else {
        drawScaledSprite(gfx, this.images2[38], 110, 52, 36, 50, 0, 20, 262, 20);
      }
    } else {
      // abortCode picks a cell in a two-column grid of 30 by 40 cells. A value of 3 reads from x
      // 30, y 40.
      drawScaledSprite(gfx, this.images2[40], this.abortCode % 2 * 30, this.abortCode / 2 * 40, 30, 40, 0, 24, 266, 20);
    }
    // Turn order panel; rows below the active member move down to make room for its taller row
    int actionOrderOffset = 0;
    boolean activeOnTop = false;
    // The turn order panel is drawn only when stateBytes[0] is 2.
    if (this.stateBytes[0] == 2) {
      // The panel top is 30 + 2 * 34 + 18 = 116 pixels wide, so placing it at screenWidth - 116
      // makes it end at the right screen edge.
      int index = this.screenWidth - 116;
      drawScaledSprite(gfx, this.images2[38], 88, 103, 30, 22, 0, index, 34, 20);
      for (int j = 0; j < 2; j++) {
        drawScaledSprite(gfx, this.images2[38], 118, 103, 34, 22, 0, index + 30 + j * 34, 34, 20);
      }
      drawScaledSprite(gfx, this.images2[38], 118, 103, 18, 22, 0, index + 30 + 68, 34, 20);
      int titleX = this.screenWidth - 88;
      drawScaledSprite(gfx, this.images2[38], 0, 89, 58, 10, 0, titleX, 40, 20);
      // Outside ruin mode, members in the last two slots get the plain row drawn at the end of the
      // loop instead of a portrait row.
      int memberLimit = this.ruinMode ? (int) this.partySize : this.partySize - 2;
      // Entries of -1 draw nothing but still take their 22-pixel slot, because the row position
      // comes from k.
      for (byte k = 0; k < this.actionOrderMax; k++) {
        int member = this.actionOrder[k];
        if (member > -1) {
          if (member < memberLimit) {
            int rowX;
            // The active member's row starts 18 pixels further left and is 30 pixels tall instead
            // of 20.
            if (this.activeIndex == member) {
              rowX = this.screenWidth - 98;
              activeOnTop = true;
            } else {
              rowX = this.screenWidth - 80;
            }
            // Rows are 22 pixels apart starting from y 56, and every row after the active member's
            // taller row gets 10 more. For example, k = 2 below the active row gives 2 * 22 + 56 +
            // 10 = 110.
            int n = k * 22 + 56 + actionOrderOffset;
            drawScaledSprite(gfx, this.images2[38], 82, 150, 32, 10, 0, rowX, n, 20);
            drawScaledSprite(gfx, this.images2[38], 82, 150, 32, 10, 0, rowX, n + 10, 20);
            if (this.activeIndex == member) {
              drawScaledSprite(gfx, this.images2[38], 82, 150, 32, 10, 0, rowX, n + 20, 20);
            }
            byte memberType;
            // This loop runs once and leaves memberType at 1, so the active row's fill further
            // down starts at rowX + 78.
            for (memberType = 0; memberType < 1; memberType++) {
              drawScaledSprite(gfx, this.images2[38], 114, 150, 46, 10, 0, rowX + 32 + memberType * 46, n, 20);
              drawScaledSprite(gfx, this.images2[38], 114, 150, 46, 10, 0, rowX + 32 + memberType * 46, n + 10, 20);
              if (this.activeIndex == member) {
                drawScaledSprite(gfx, this.images2[38], 114, 150, 46, 10, 0, rowX + 32 + memberType * 46, n + 20, 20);
              }
            }
            if (this.activeIndex == member) {
              // Thirty-three strips of 2 pixels add 66 pixels of width to the active row.
              for (int j = 0; j < 33; j++) {
                drawScaledSprite(gfx, this.images2[38], 160, 150, 2, 10, 0, rowX + 32 + memberType * 46 + j * 2, n, 20);
                drawScaledSprite(gfx, this.images2[38], 160, 150, 2, 10, 0, rowX + 32 + memberType * 46 + j * 2, n + 10, 20);
                drawScaledSprite(gfx, this.images2[38], 160, 150, 2, 10, 0, rowX + 32 + memberType * 46 + j * 2, n + 20, 20);
              }
            }
            if (this.activeIndex == member) {
              if (!this.ruinMode) {
                drawScaledSprite(gfx, this.effects[0], this.unitStats3[member][35] * 34, 34, 34, 30, 0, rowX + 1, n + 1, 20);
              } else if (this.targetIndex == member) {
                if (this.unitStats3[member][35] < 5) {
                  drawScaledSprite(gfx, this.effects[0], this.unitStats3[member][35] * 34, 34, 34, 30, 0, rowX + 1, n + 1, 20);
                } else if (this.unitStats3[member][35] == 5) {
                  drawScaledSprite(gfx, this.effects[0], 0, 34, 34, 30, 0, rowX + 1, n + 1, 20);
                } else if (this.unitStats3[member][35] == 12) {
                  drawScaledSprite(gfx, this.effects[0], 102, 34, 34, 30, 0, rowX + 1, n + 1, 20);
                }
              } else
                switch (this.unitStats3[member][35]) {
                case 6: 
                  drawScaledSprite(gfx, this.sprites[12], 0, 0, 34, 30, 0, rowX + 1, n + 1, 20);
                  break;
                case 7: 
                  drawScaledSprite(gfx, this.sprites[10], 0, 0, 34, 30, 0, rowX + 1, n + 1, 20);
                  break;
                case 8: 
                  drawScaledSprite(gfx, this.sprites[14], 0, 40, 34, 30, 0, rowX + 1, n + 1, 20);
                  break;
                case 9: 
                  drawScaledSprite(gfx, this.sprites[14], 42, 0, 34, 30, 0, rowX + 1, n + 1, 20);
                  break;
                case 10: 
                  drawScaledSprite(gfx, this.sprites[17], 0, 0, 34, 30, 0, rowX + 1, n + 1, 20);
                  break;
                case 11: 
                  drawScaledSprite(gfx, this.sprites[18], 36, 0, 34, 30, 0, rowX + 1, n + 1, 20);
                  break;
                case 12: 
                  drawScaledSprite(gfx, this.sprites[22], 0, 0, 34, 30, 0, rowX + 1, n + 1, 20);
                  break;
                case 13: 
                  drawScaledSprite(gfx, this.sprites[24], 56, 134, 34, 30, 0, rowX + 1, n + 1, 20);
                  drawScaledSprite(gfx, this.sprites[24], 0, 4, 2, 30, 0, rowX + 1 - 2, n + 1 - 4, 20);
                  break;
                case 14: 
                  drawScaledSprite(gfx, this.sprites[25], 56, 134, 34, 30, 0, rowX + 1, n + 1, 20);
                  drawScaledSprite(gfx, this.sprites[25], 0, 4, 2, 30, 0, rowX + 1 - 2, n + 1 - 4, 20);
                }
              drawScaledSprite(gfx, this.images2[38], 100, 126, 58, 10, 0, rowX + 36, n + 2, 20);
              drawScaledSprite(gfx, this.images2[38], 100, 138, 58, 10, 0, rowX + 36, n + 18, 20);
              // actionType -1 is the extra entry and has its own label; values above 5 draw none.
              switch (actionType) {
              case -1: 
                drawScaledSprite(gfx, this.images2[17], 98, 50, 42, 8, 0, rowX + 48, n + 5, 20);
                break;
              case 0: 
                drawScaledSprite(gfx, this.images2[17], 136, 30, 32, 6, 0, rowX + 48, n + 5, 20);
                break;
              case 1: 
                drawScaledSprite(gfx, this.images2[17], 98, 44, 30, 6, 0, rowX + 48, n + 5, 20);
                break;
              case 2: 
                drawScaledSprite(gfx, this.images2[17], 140, 36, 28, 6, 0, rowX + 48, n + 5, 20);
                break;
              case 3: 
                drawScaledSprite(gfx, this.images2[17], 132, 58, 26, 8, 0, rowX + 48, n + 5, 20);
                break;
              case 4: 
                drawScaledSprite(gfx, this.images2[17], 130, 44, 36, 6, 0, rowX + 48, n + 5, 20);
                break;
              case 5: 
                drawScaledSprite(gfx, this.images2[17], 98, 58, 34, 8, 0, rowX + 48, n + 5, 20);
              }
              if ((this.deadFlags[member] == 0) && (!this.ruinMode)) {
                drawScaledSprite(gfx, this.images2[17], 98, 36, 40, 6, 0, rowX + 48, n + 20, 20);
              } else {
                drawScaledSprite(gfx, this.images2[17], 142, 50, 22, 8, 0, rowX + 48, n + 20, 20);
              }
              drawScaledSprite(gfx, this.images2[38], 82, 100, 6, 8, 0, rowX + 40, n + 20, 20);
              // This is set only after the active row is drawn, so rows above it keep their
              // positions.
              actionOrderOffset = 10;
            } else {
              // activeOnTop becomes true once the active member's row is reached. Queued action
              // icons therefore appear only on rows above it, and later rows get the placeholder
              // strip instead.
              if ((this.actionTable2[member][0] > -1) && (!activeOnTop)) {
                // Action values 2 and 3, and anything above 6, draw no icon.
                switch (this.actionTable2[member][0]) {
                case 0: 
                  drawScaledSprite(gfx, this.images2[38], 0, 0, 16, 16, 0, rowX + 56, n + 2, 20);
                  break;
                case 1: 
                  drawScaledSprite(gfx, this.images2[38], 16, 0, 16, 16, 0, rowX + 56, n + 2, 20);
                  break;
                case 4: 
                  drawScaledSprite(gfx, this.images2[38], 32, 0, 16, 16, 0, rowX + 56, n + 2, 20);
                  break;
                case 5: 
                  drawScaledSprite(gfx, this.images2[38], 64, 0, 16, 16, 0, rowX + 56, n + 2, 20);
                  break;
                case 6: 
                  drawScaledSprite(gfx, this.images2[38], 0, 16, 16, 16, 0, rowX + 56, n + 2, 20);
                  break;
                }
                if (this.actionOrder2[member] > -1) {
                  // Outside ruin mode a value of 0 gets its own icon. Any other non-negative
                  // value, and ruin mode with a negative value, use the smaller icon.
                  if ((this.actionOrder2[member] == 0) && (!this.ruinMode)) {
                    drawScaledSprite(gfx, this.images2[38], 146, 54, 16, 16, 0, rowX + 38, n + 2, 20);
                  } else {
                    drawScaledSprite(gfx, this.images2[38], 148, 72, 14, 14, 0, rowX + 38, n + 2, 20);
                  }
                } else if (this.ruinMode) {
                  drawScaledSprite(gfx, this.images2[38], 148, 72, 14, 14, 0, rowX + 38, n + 2, 20);
                }
              } else {
                drawScaledSprite(gfx, this.images2[38], 50, 100, 30, 8, 0, rowX + 38, n + 7, 20);
              }
              if (!this.ruinMode) {
                drawScaledSprite(gfx, this.effects[0], this.unitStats3[member][35] * 34, 64, 34, 20, 0, rowX + 1, n + 1, 20);
              } else if (this.targetIndex == member) {
                if (this.unitStats3[member][35] < 5) {
                  drawScaledSprite(gfx, this.effects[0], this.unitStats3[member][35] * 34, 64, 34, 20, 0, rowX + 1, n + 1, 20);
                } else if (this.unitStats3[member][35] == 5) {
                  drawScaledSprite(gfx, this.effects[0], 0, 64, 34, 20, 0, rowX + 1, n + 1, 20);
                } else if (this.unitStats3[member][35] == 12) {
                  drawScaledSprite(gfx, this.effects[0], 102, 64, 34, 20, 0, rowX + 1, n + 1, 20);
                }
              } else
                switch (this.unitStats3[member][35]) {
                case 6: 
                  drawScaledSprite(gfx, this.sprites[12], 0, 0, 34, 20, 0, rowX + 1, n + 1, 20);
                  break;
                case 7: 
                  drawScaledSprite(gfx, this.sprites[10], 0, 0, 34, 20, 0, rowX + 1, n + 1, 20);
                  break;
                case 8: 
                  drawScaledSprite(gfx, this.sprites[14], 0, 40, 34, 20, 0, rowX + 1, n + 1, 20);
                  break;
                case 9: 
                  drawScaledSprite(gfx, this.sprites[14], 42, 0, 34, 20, 0, rowX + 1, n + 1, 20);
                  break;
                case 10: 
                  drawScaledSprite(gfx, this.sprites[17], 0, 0, 34, 20, 0, rowX + 1, n + 1, 20);
                  break;
                case 11: 
                  drawScaledSprite(gfx, this.sprites[18], 36, 0, 34, 20, 0, rowX + 1, n + 1, 20);
                  break;
                case 12: 
                  drawScaledSprite(gfx, this.sprites[22], 0, 0, 34, 20, 0, rowX + 1, n + 1, 20);
                  break;
                case 13: 
                  drawScaledSprite(gfx, this.sprites[24], 56, 134, 34, 20, 0, rowX + 1, n + 1, 20);
                  drawScaledSprite(gfx, this.sprites[24], 0, 4, 2, 20, 0, rowX + 1 - 2, n + 1 - 4, 20);
                  break;
                case 14: 
                  drawScaledSprite(gfx, this.sprites[25], 56, 134, 34, 20, 0, rowX + 1, n + 1, 20);
                  drawScaledSprite(gfx, this.sprites[25], 0, 4, 2, 20, 0, rowX + 1 - 2, n + 1 - 4, 20);
                }
            }
          } else {
            // Rows for slots at or past memberLimit use the strip set at source y 160. They add a
            // further 42-pixel strip and show no portrait.
            int emptyX = this.screenWidth - 80;
            int n = k * 22 + 56 + actionOrderOffset;
            drawScaledSprite(gfx, this.images2[38], 82, 160, 32, 10, 0, emptyX, n, 20);
            drawScaledSprite(gfx, this.images2[38], 82, 160, 32, 10, 0, emptyX, n + 10, 20);
            for (int j = 0; j < 1; j++) {
              drawScaledSprite(gfx, this.images2[38], 114, 160, 46, 10, 0, emptyX + 32 + j * 46, n, 20);
              drawScaledSprite(gfx, this.images2[38], 114, 160, 46, 10, 0, emptyX + 32 + j * 46, n + 10, 20);
            }
            drawScaledSprite(gfx, this.images2[38], 114, 160, 42, 10, 0, emptyX + 32 + 46, n, 20);
            drawScaledSprite(gfx, this.images2[38], 114, 160, 42, 10, 0, emptyX + 32 + 46, n + 10, 20);
            drawScaledSprite(gfx, this.images2[38], 146, 86, 16, 16, 0, emptyX + 12, n + 2, 20);
            drawScaledSprite(gfx, this.images2[38], 50, 108, 34, 8, 0, emptyX + 38, n + 7, 20);
          }
        }
      }
    }
  }
}
