package syronor.magitec.deaddragon;
import android.graphics.Point;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;
import engine.lib.core.SaveFile;
import jp.syronor.activation.LicenseChecker;

class BattleScreen extends BasePanel
  implements Runnable
{
  int screenWidth;
  syronor_Dragon dragon;
  boolean paused;
  int billingResult;
  int battleModeType;
  RPGEngine engine;
  GameSystem gameSystem;
  int battleFlags = 0;
  Point touchPoint = new Point();
  Point cursor = new Point();
  Point endPoint = new Point();
  byte phaseMark = 0;
  long startTime = 0L;
  byte[] buffer = new byte[3];
  boolean[] slotFlags = new boolean[2];
  int[] currentSlotIds = new int[2];
  int[] currentSlotArgs = new int[2];
  int[] lastValues = new int[2];
  int[] slotCounts = new int[2];
  short[] offset = new short[2];
  Sprite2[] images2;
  byte[] state;
  boolean runningFlag;
  byte partySize;
  int gold2;
  int animFrame;
  int[] damageResult;
  byte damageKind;
  boolean longAnimMode;
  boolean bonusMode;
  int[][] unitStats3;
  int[][] actionTable2;
  short[][][] slotTable;
  int[] drawRect;
  short[][] cursorGrid;
  boolean visibleFlag;
  boolean ruinMode;
  int selfTargetId;
  Thread thread;

  void setParam(int slot, int id, int extra)
  {
    // Repeating the last id on slot 0 is ignored, so the same value is not re-applied every frame.
    // Other slots always take the new value.
    if ((slot == 0) && (id == this.lastValues[slot]))
      return;
    this.slotFlags[slot] = true;
    this.currentSlotIds[slot] = id;
    this.currentSlotArgs[slot] = extra;
    // Ids of -2 or lower update the current slot but are not remembered in lastValues or
    // slotCounts, so they never suppress a later identical call.
    if (id > -2)
    {
      this.lastValues[slot] = id;
      this.slotCounts[slot] = extra;
    }
  }

  void drawParams(Sprite g)
  {
    g.setClip(this.drawRect[0], this.drawRect[1], this.drawRect[2], this.drawRect[3]);
  }

  int getTurn()
  {
    return this.battleFlags;
  }

  /**
   * Frame count for actions 4 and 26-28, chosen by texture type [35]. A 0 result makes
   * updateAnimation end the action after its first step, because a timer of 1 is already past 0.
   */
  int getAnimLength(int k)
  {
    int dataLength = 5;

    int animType = this.unitStats3[k][51];
    // Only types 0 and 5-7 vary with the action. Every other known type has one fixed length for
    // all four actions.
    switch (this.unitStats3[k][35]) {
    case 0:
    case 5:
    case 6:
    case 7:
      switch (animType) {
      case 4:
        return dataLength;
      case 26:
        return 10;
      case 27:
        return 13;
      case 28:
        return 23;
      default:
        return 0;
      }
    case 1:
    case 2:
      return dataLength;
    case 3:
      return 15;
    case 4:
      return 12;
    case 8:
      return 10;
    case 9:
      return 14;
    case 10:
      return 19;
    case 11:
      return 24;
    case 12:
      return 28;
    case 13:
      return 19;
    case 14:
      return 16;
    default:
      break;
    }

    return 0;
  }

  void setAction(int unitIndex, int actionId)
  {
    this.animFrame = 0;
    // Action 3 is refused for texture type 5 before any other check.
    if ((actionId == 3) && (this.unitStats3[unitIndex][35] == 5))
      return;
    if ((unitIndex < 0) || (unitIndex >= 20))
      return;
    // Units whose [54] is -1 keep their action and timer untouched.
    if (this.unitStats3[unitIndex][54] == -1) {
      return;
    }
    // The timer restarts for every accepted action. Case 25 below may then give it a nonzero
    // start.
    this.unitStats3[unitIndex][52] = 0;
    // Outside actionTable kinds 1 and 2, a hit (7) during action 2 turns into action 15 instead of
    // replacing it.
    if ((this.actionTable2[unitIndex][0] != 1) && (this.actionTable2[unitIndex][0] != 2) && (this.unitStats3[unitIndex][51] == 2) && (actionId == 7))
    {
      this.unitStats3[unitIndex][51] = 15;
    }
    else if ((this.unitStats3[unitIndex][40] == -1) && (actionId == 0) && ((this.actionTable2[unitIndex][0] == 1) || (this.actionTable2[unitIndex][0] == 2)))
    {
      this.unitStats3[unitIndex][51] = 2;
    }
    else
    {
      // A hit (7) does not interrupt actions 14 or 10; any other action is replaced.
      if (!((this.unitStats3[unitIndex][51] == 14) && (actionId == 7)) && (
        (this.unitStats3[unitIndex][51] != 10) || (actionId != 7)))
      {
        this.unitStats3[unitIndex][51] = actionId;
      }
      // damageKind 2 and 3 turn a plain hit into actions 8 and 9, which the switch below then
      // handles like 7.
      if (this.unitStats3[unitIndex][51] == 7) {
        if (this.damageKind == 2)
          this.unitStats3[unitIndex][51] = 8;
        if (this.damageKind == 3) {
          this.unitStats3[unitIndex][51] = 9;
        }
      }
    }
    switch (this.unitStats3[unitIndex][51])
    {
    case 6:
      addEffect(unitIndex, 2, this.damageResult[unitIndex]);
      break;
    case 7:
    case 8:
    case 9:
    case 12:
    case 14:
    case 15:
      // Effect number is damageKind + 1: kind 0 gives effect 1, up to kind 3 giving effect 4.
      if (this.damageKind == 0)
      {
        addEffect(unitIndex, 1, this.damageResult[unitIndex]);
      }
      else if (this.damageKind == 1)
      {
        addEffect(unitIndex, 2, this.damageResult[unitIndex]);
      }
      else if (this.damageKind == 2)
      {
        addEffect(unitIndex, 3, this.damageResult[unitIndex]);
      }
      else if (this.damageKind == 3)
      {
        addEffect(unitIndex, 4, this.damageResult[unitIndex]);
      }

      if (this.unitStats3[unitIndex][51] == 14)
        addEffect(unitIndex, 6, this.damageResult[unitIndex]);
      break;
    case 10:
      addEffect(unitIndex, 7, this.damageResult[unitIndex]);
      break;
    case 13:
      addEffect(unitIndex, 6, this.damageResult[unitIndex]);
      break;
    case 16:
      addEffect(unitIndex, 5, this.damageResult[unitIndex]);
      break;
    case 24:
      this.unitStats3[unitIndex][52] = 0;
      break;
    case 25:
      onMessage(" m_nBattleParam[ " + unitIndex + " ][ BATTLE_PARAM_TEX_ID ] " + this.unitStats3[unitIndex][35]);
      // Types 6 and 7 count this start value down in updateAnimation. Types 10 and 11 count up
      // from 16, so they finish after 15 steps instead of 31.
      if ((this.unitStats3[unitIndex][35] == 6) || (this.unitStats3[unitIndex][35] == 7))
      {
        this.unitStats3[unitIndex][52] = 5;
      }
      else if ((this.unitStats3[unitIndex][35] == 10) || (this.unitStats3[unitIndex][35] == 11))
      {
        this.unitStats3[unitIndex][52] = 16;
      }

      onMessage(" m_nBattleParam[ nNo ][ BATTLE_PARAM_ANIM_TIMER ] " + this.unitStats3[unitIndex][52]);
      break;
    default:
      break;
    }
  }

  /**
   * Two boxes at the right edge: the first spans 110 px (38 + 22 + 20 + 26 + 4-px end cap at 106),
   * the second starts at +116 and spans 117 px (38 + 44 + 5 + 26 + cap at 113). The gold value
   * sits inside the second box.
   */
  void drawPanelA(Sprite g)
  {
    int panelX = this.screenWidth - 234;
    drawScaledSprite(g, this.images2[33], 30, 84, 38, 16, 0, panelX + 0, 25, 20);
    for (int i = 0; i < 1; i++) {
      drawScaledSprite(g, this.images2[33], 68, 84, 22, 16, 0, panelX + 0 + 38 + i * 22, 25, 20);
    }

    int numWidth = 20;
    int maskWidth = 26;
    int labelWidth = 34;

    drawScaledSprite(g, this.images2[33], 68, 84, numWidth, 16, 0, panelX + 0 + 38 + 22, 25, 20);
    drawScaledSprite(g, this.images2[33], 90, 84, maskWidth, 16, 0, panelX + 0 + 38 + 22 + numWidth, 25, 20);
    drawScaledSprite(g, this.images2[33], 116, 84, 4, 16, 0, panelX + 110 - 4, 25, 20);

    drawScaledSprite(g, this.images2[33], 82, 0, labelWidth, 14, 0, panelX + 0 + 1, 25 + 1, 20);

    drawScaledSprite(g, this.images2[33], 30, 84, 38, 16, 0, panelX + 116, 25, 20);
    for (int i = 0; i < 2; i++) {
      drawScaledSprite(g, this.images2[33], 68, 84, 22, 16, 0, panelX + 116 + 38 + i * 22, 25, 20);
    }

    drawScaledSprite(g, this.images2[33], 68, 84, 5, 16, 0, panelX + 116 + 38 + 22 * 2, 25, 20);

    drawScaledSprite(g, this.images2[33], 90, 84, maskWidth, 16, 0, panelX + 116 + 38 + 22 * 2 + 5, 25, 20);
    drawScaledSprite(g, this.images2[33], 116, 84, 4, 16, 0, panelX + 116 + 117 - 4, 25, 20);

    drawScaledSprite(g, this.images2[33], 118, 0, labelWidth, 14, 0, panelX + 116 + 1, 25 + 1, 20);

    drawNumber(g, panelX + 116 + 110 - 8, 28, this.gold2, 0);
  }

  byte[] loadSaveData(int x, int w, int y) {
    byte[] fileBuffer = null;

    try {
      // Any failure leaves fileBuffer null. With y of 0 or less that null is returned as is.
      SaveFile saveFile = SaveFile.open(this.dragon.getFilesDir().getAbsolutePath() + "/ChromWolf_SAVEDATA.sav", true);
      fileBuffer = saveFile.read(x);
      saveFile.close();
    }
    catch (Exception fileError)
    {
    }

    // a positive length cuts that many bytes out of the record, starting at the given offset
    if (y > 0)
    {
      byte[] resultBuffer = new byte[y];
      System.arraycopy(fileBuffer, w, resultBuffer, 0, y);

      fileBuffer = resultBuffer;
    }
    return fileBuffer;
  }

  public void onBillingError()
  {
    onMessage("notSyronorBilling");
    this.billingResult = 2;
  }

  /**
   * Advances unit k's timer [52] by one step and returns it to idle when its action finishes.
   * animFrame % 2 or % 4 limits a step to every second or fourth tick.
   */
  void updateAnimation(int k)
  {
    // Units with [40] at -1 use this table. The other branch below uses different lengths and
    // sometimes sets idle directly.
    if (this.unitStats3[k][40] == -1) {
      switch (this.unitStats3[k][51]) {
      case 0:
        if (this.animFrame % 4 == 0) {
          if ((this.unitStats3[k][35] == 8) || (this.unitStats3[k][35] == 9))
            this.unitStats3[k][52] = ((this.unitStats3[k][52] + 1) % 6);
          else
            this.unitStats3[k][52] = ((this.unitStats3[k][52] + 1) % 16);
        }
        break;
      case 15:
      case 2:
      case 1:
        if (this.animFrame % 2 == 0) {
          this.unitStats3[k][52] += 1;
          if (this.unitStats3[k][52] >= 8) {
            this.unitStats3[k][52] = 0;
            setAction(k, 0);
            // Only indices below partySize - 2 are party members. One that ends a hit with [45] at
            // zero or less goes straight to action 3.
            if ((k < this.partySize - 2) && (this.unitStats3[k][45] <= 0))
              setAction(k, 3);
          }
        }
        break;
      case 5:
        if (this.animFrame % 4 != 0)
          break;
        this.unitStats3[k][52] += 1;
        // Action 5 holds on frame 13 and never returns to idle by itself.
        if (this.unitStats3[k][52] >= 13)
          this.unitStats3[k][52] = 13;
        break;
      case 4:
      case 26:
      case 27:
      case 28:
        if (this.animFrame % 2 == 0) {
          int maxFrame = getAnimLength(k);

          this.unitStats3[k][52] += 1;
          if (this.unitStats3[k][52] >= maxFrame) {
            this.unitStats3[k][52] = 0;
            setAction(k, 0);
          }
        }
        break;
      case 11:
        if (this.animFrame % 2 == 0) {
          int animLength = 8;
          this.unitStats3[k][52] += 1;
          if (this.unitStats3[k][52] >= animLength) {
            this.unitStats3[k][52] = 0;
            setAction(k, 0);
          }
        }
        break;
      case 17:
        if (this.animFrame % 2 == 0) {
          int animLength = 36;
          this.unitStats3[k][52] += 1;
          if (this.unitStats3[k][52] >= animLength) {
            this.unitStats3[k][52] = 0;
            setAction(k, 0);
          }
        }
        break;
      case 24:
        if (this.animFrame % 4 == 0) {
          int animLength = 5;

          this.unitStats3[k][52] += 1;
          switch (this.unitStats3[k][35]) {
          case 6:
          case 7:
            animLength = 4;
            break;
          case 8:
          case 9:
            animLength = 8;
            break;
          case 10:
          case 11:
            animLength = 15;
            break;
          case 12:
            animLength = 22;
            break;
          case 13:
          case 14:
            animLength = 45;
          }

          // Uses > rather than >=, so the action lasts animLength + 1 steps. For example, type 12
          // takes 23 steps, one every fourth tick.
          if (this.unitStats3[k][52] > animLength) {
            this.unitStats3[k][52] = 0;
            setAction(k, 0);
          }
        }
        break;
      case 16:
      case 14:
      case 13:
      case 10:
      case 9:
      case 8:
      case 7:
      case 6:
        this.unitStats3[k][52] += 1;
        // bonusMode or longAnimMode stretch hit reactions from 8 to 12 frames.
        if (this.unitStats3[k][52] >= (this.bonusMode || this.longAnimMode ? 12 : 8)) {
          this.unitStats3[k][52] = 0;
          setAction(k, 0);
          if ((k < this.partySize - 2) && (this.unitStats3[k][45] <= 0))
            setAction(k, 3);
        }
        break;
      case 12:
        if (this.animFrame % 2 == 0) {
          this.unitStats3[k][52] += 1;
          if (this.unitStats3[k][52] >= (this.bonusMode || this.longAnimMode ? 12 : 8)) {
            this.unitStats3[k][52] = 0;
            setAction(k, 0);
          }
        }
        break;
      case 25:
        if (this.animFrame % 4 == 0) {
          if ((this.unitStats3[k][35] == 6) || (this.unitStats3[k][35] == 7)) {
            // these types count the timer down from the value set in setAction
            this.unitStats3[k][52] -= 1;

            onMessage(" m_nBattleParam[ " + k + " ][ BATTLE_PARAM_ANIM_TIMER ] " + this.unitStats3[k][52]);
            if (this.unitStats3[k][52] <= 0) {
              this.unitStats3[k][52] = 0;
              // Action -1 is stored through setAction once the countdown ends.
              setAction(k, -1);
            }
          }
          else {
            int startFrame = 0;

            switch (this.unitStats3[k][35]) {
            case 2:
              startFrame = 30;
              break;
            case 8:
            case 9:
              startFrame = 9;
              break;
            case 12:
              startFrame = 9;
              break;
            case 13:
              startFrame = 11;
              break;
            case 14:
              startFrame = 11;
              break;
            case 10:
            case 11:
              startFrame = 30;
            }

            this.unitStats3[k][52] += 1;

            onMessage(" m_nBattleParam[ " + k + " ][ BATTLE_PARAM_ANIM_TIMER ] " + this.unitStats3[k][52] + " tmp " + startFrame);
            // Ends after startFrame + 1 steps counted from the start value set in setAction. Type
            // 2 starts at 0 and needs 31 steps.
            if (this.unitStats3[k][52] > startFrame) {
              this.unitStats3[k][52] = 0;
              setAction(k, -1);
            }
          }
        }
        break;
      default:
        break;
      }
    }
    else
      switch (this.unitStats3[k][51]) {
      case 6:
      case 7:
      case 8:
      case 9:
      case 13:
      case 14:
      case 16:
        this.unitStats3[k][52] += 1;
        if (this.unitStats3[k][52] >= (this.bonusMode || this.longAnimMode ? 12 : 8)) {
          this.unitStats3[k][52] = 0;
          setAction(k, 0);
          if ((k < this.partySize - 2) && (this.unitStats3[k][45] <= 0))
            setAction(k, 3);
        }
        break;
      case 3:
        // Moves in steps of 4 but never past [43] + [44]. With a sum of 10 it stops at 8.
        if (this.unitStats3[k][52] + 4 <= this.unitStats3[k][44] + this.unitStats3[k][43])
        {
          this.unitStats3[k][52] += 4;
        }
        break;
      case 11:
        if (this.animFrame % 2 == 0) {
          int animLength = 8;
          this.unitStats3[k][52] += 1;
          if (this.unitStats3[k][52] >= animLength) {
            this.unitStats3[k][52] = 0;
            // Writes idle directly, skipping setAction's checks, its effects and the conversion of
            // idle to action 2.
            this.unitStats3[k][51] = 0;
          }
        }
        break;
      case 17:
        int animLength = 36;
        this.unitStats3[k][52] += 1;
        if (this.unitStats3[k][52] >= animLength) {
          this.unitStats3[k][52] = 0;
          setAction(k, 0);
        }
        break;
      case 1:
      case 2:
      case 4:
        this.unitStats3[k][52] += 1;
        if (this.unitStats3[k][52] >= scaleDamage(8)) {
          this.unitStats3[k][52] = 0;
          this.unitStats3[k][51] = 0;
        }
        break;
      case 12:
        if (this.animFrame % 2 == 0) {
          this.unitStats3[k][52] += 1;
          if (this.unitStats3[k][52] >= (this.bonusMode || this.longAnimMode ? 12 : 8)) {
            this.unitStats3[k][52] = 0;
            setAction(k, 0);
          }
        }
        break;
      case 10:
        this.unitStats3[k][52] += 1;
        if (this.unitStats3[k][52] >= (this.bonusMode || this.longAnimMode ? 12 : 8)) {
          this.unitStats3[k][52] = 0;
          this.unitStats3[k][51] = 0;
        }
        break;
      default:
        break;
      }
  }

  void drawPanelB(Sprite g)
  {
    int panelX = this.screenWidth - 234;
    int maskWidth = 26;
    int labelWidth = 34;

    drawScaledSprite(g, this.images2[33], 30, 84, 38, 16, 0, panelX + 116, 25, 20);

    for (int j = 0; j < 2; j++) {
      drawScaledSprite(g, this.images2[33], 68, 84, 22, 16, 0, panelX + 116 + 38 + j * 22, 25, 20);
    }

    drawScaledSprite(g, this.images2[33], 68, 84, 5, 16, 0, panelX + 116 + 38 + 44, 25, 20);
    drawScaledSprite(g, this.images2[33], 90, 84, maskWidth, 16, 0, panelX + 38 + 116 + 44 + 5, 25, 20);
    drawScaledSprite(g, this.images2[33], 116, 84, 4, 16, 0, panelX + 116 + 117 - 4, 25, 20);
    drawScaledSprite(g, this.images2[33], 118, 0, labelWidth, 14, 0, panelX + 116 + 1, 25 + 1, 20);

    drawNumber(g, panelX + 116 + 110 - 8, 28, this.gold2, 0);
  }

  boolean isAction(int k, int actionId)
  {
    return this.unitStats3[k][51] == actionId;
  }

  /**
   * Returns the first of the 30 slots of unit k whose entry 0 is -1, or -1 when all are taken.
   */
  short findFreeSlot(int k)
  {
    short slotIndex = -1;
    for (int i = 0; i < 30; i++) {
      if (this.slotTable[k][i][0] == -1) {
        slotIndex = (short)i;
        break;
      }
    }
    return slotIndex;
  }

  void drawCounts(Sprite g)
  {
    int panelX = this.screenWidth - 234;

    // Three two-digit fields drawn from buffer[2], buffer[1] and buffer[0], left to right, with
    // separators between them. Values below 10 get a leading 0 drawn to their left.
    drawScaledSprite(g, this.images2[23], 13 * 2, 25 * 2, 4, 10, 0, this.offset[0] + panelX + 62, this.offset[1] + 18 + 10, 20);
    drawScaledSprite(g, this.images2[23], 13 * 2, 25 * 2, 4, 10, 0, this.offset[0] + panelX + 84, this.offset[1] + 18 + 10, 20);

    drawNumber(g, this.offset[0] + panelX + 54, this.offset[1] + 18 + 10, this.buffer[2], 0);
    if (this.buffer[2] < 10) {
      drawNumber(g, this.offset[0] + panelX + 46, this.offset[1] + 18 + 10, 0, 0);
    }
    drawNumber(g, this.offset[0] + panelX + 75, this.offset[1] + 18 + 10, this.buffer[1], 0);
    if (this.buffer[1] < 10) {
      drawNumber(g, this.offset[0] + panelX + 69, this.offset[1] + 18 + 10, 0, 0);
    }
    drawNumber(g, this.offset[0] + panelX + 97, this.offset[1] + 18 + 10, this.buffer[0], 0);
    if (this.buffer[0] < 10)
      drawNumber(g, this.offset[0] + panelX + 91, this.offset[1] + 18 + 10, 0, 0);
  }

  boolean isUnlicensed()
  {
    return !LicenseChecker.isLicensed(this.dragon.getApplicationContext());
  }

  // Collects the units hit by an action of the given range type; unused entries stay -1.
  int[] getTargets(int targetType, int targetUnit) {
    // next fills from index 1 because cases 12 and 13 put the chosen unit at index 0 first; cnt
    // fills from 0.
    int next = 1;
    int cnt = 0;
    int[] targets = new int[20];

    for (int i = 0; i < 20; i++) {
      targets[i] = -1;
    }
    switch (targetType) {
    case 0:
    case 1:
    case 2:
    case 3:
      targets[0] = targetUnit;
      break;
    case 4:
      targets[0] = targetUnit;
      break;
    case 5:
    case 6:
      // Indices below partySize are the party side; only 0 to partySize - 3 are scanned there.
      // Enemies are partySize to 19.
      if (targetUnit < this.partySize) {
        for (int i = 0; i < this.partySize - 2; i++) {
          // Same [50] / 5 value means the same group of five positions.
          if ((this.unitStats3[i][45] > 0) && (this.unitStats3[targetUnit][50] / 5 == this.unitStats3[i][50] / 5)) {
            targets[(cnt++)] = (byte)i;
          }
        }
      }
      else for (int i = this.partySize; i < 20; i++) {
          if ((this.unitStats3[i][45] > 0) && (this.unitStats3[targetUnit][50] / 5 == this.unitStats3[i][50] / 5)) {
            targets[(cnt++)] = (byte)i;
          }
        }
      break;
    case 7:
      if (targetUnit < this.partySize) {
        for (int i = 0; i < this.partySize - 2; i++) {
          if (this.unitStats3[i][45] > 0) {
            onMessage("見方 m_nBattleParam[ " + targetUnit + " ][ BATTLE_PARAM_FILE ]  " + this.unitStats3[targetUnit][50]);

            // Only units whose [50] is 0 or 1 are hit; the logged value is the target's, not the
            // unit's.
            if (this.unitStats3[i][50] <= 1) {
              targets[(cnt++)] = (byte)i;
            }
          }
        }
      }
      else for (int i = this.partySize; i < 20; i++) {
          if (this.unitStats3[i][45] > 0) {
            onMessage("敵側 m_nBattleParam[ " + targetUnit + " ][ BATTLE_PARAM_FILE ]  " + this.unitStats3[targetUnit][50]);

            if (this.unitStats3[i][50] <= 1) {
              targets[(cnt++)] = (byte)i;
            }
          }
        }
      break;
    case 8:
      if (targetUnit < this.partySize) {
        for (int i = 0; i < this.partySize - 2; i++) {
          if (this.unitStats3[i][45] > 0) {
            targets[(cnt++)] = (byte)i;
          }
        }
      }
      else for (int i = this.partySize; i < 20; i++) {
          if (this.unitStats3[i][45] > 0) {
            targets[(cnt++)] = (byte)i;
          }
        }
      break;
    case 9:
      if (targetUnit < this.partySize) {
        for (int i = 0; i < this.partySize - 2; i++) {
          // The party side here ignores [45]. With ruinMode on, only selfTargetId is taken.
          if ((!this.ruinMode) || (i == this.selfTargetId)) {
            targets[(cnt++)] = i;
          }
        }
      }
      else for (int i = this.partySize; i < 20; i++) {
          if (this.unitStats3[i][45] > 0) {
            targets[(cnt++)] = i;
          }
        }
      break;
    case 10:
      for (int i = 0; i < 20; i++) {
        // Every party member is taken regardless of [45]. Indices from partySize - 2 up need a
        // positive [45].
        if (i < this.partySize - 2) {
          targets[(cnt++)] = i;
        }
        else if (this.unitStats3[i][45] > 0) {
          targets[(cnt++)] = i;
        }
      }
      break;
    case 11:
      if (targetUnit < this.partySize) {
        // With fewer than two party members, every one with a positive [45] is taken.
        if (this.partySize - 2 < 2) {
          for (int i = 0; i < this.partySize - 2; i++) {
            if (this.unitStats3[i][45] > 0) {
              targets[(cnt++)] = (byte)i;
            }
          }
        }
        else
        {
          // pick two neighbouring party members, at least one of them alive
          int i;
          do
            i = randomInRange(0, this.partySize - 4);
          while ((this.unitStats3[(0 + i)][45] <= 0) && (this.unitStats3[(1 + i)][45] <= 0));

          if (this.unitStats3[(0 + i)][45] > 0)
            targets[(cnt++)] = (byte)(0 + i);
          if (this.unitStats3[(1 + i)][45] > 0)
            targets[(cnt++)] = (byte)(1 + i);
        }
      }
      else if (targetUnit == this.partySize)
      {
        for (int i = this.partySize; i < 20; i++) {
          if ((this.unitStats3[i][45] > 0) && ((this.unitStats3[i][50] % 5 == 0) || (this.unitStats3[i][50] % 5 == 1))) {
            targets[(cnt++)] = (byte)i;
          }
        }
      }
      else
      {
        for (int i = this.partySize; i < 20; i++) {
          if ((this.unitStats3[i][45] > 0) && ((this.unitStats3[i][50] % 5 == 1) || (this.unitStats3[i][50] % 5 == 2))) {
            targets[(cnt++)] = (byte)i;
          }
        }
      }
      break;
    case 12:
      targets[0] = targetUnit;

      if (targetUnit < this.partySize) {
        for (int i = 0; i < this.partySize - 2; i++) {
          // Takes others sharing either the group ([50] / 5) or the column ([50] % 5) of the
          // target.
          if ((this.unitStats3[i][45] > 0) && (i != targetUnit)
            && ((this.unitStats3[targetUnit][50] / 5 == this.unitStats3[i][50] / 5) || (this.unitStats3[targetUnit][50] % 5 == this.unitStats3[i][50] % 5)))
          {
            targets[(next++)] = (byte)i;
          }
        }
      }
      else for (int i = this.partySize; i < 20; i++) {
          if ((this.unitStats3[i][45] > 0) && (i != targetUnit)
            && ((this.unitStats3[targetUnit][50] / 5 == this.unitStats3[i][50] / 5) || (this.unitStats3[targetUnit][50] % 5 == this.unitStats3[i][50] % 5)))
          {
            targets[(next++)] = (byte)i;
          }
        }
      break;
    case 13:
      targets[0] = targetUnit;
      if (targetUnit < this.partySize) {
        for (int i = 0; i < this.partySize - 2; i++) {
          if ((this.unitStats3[i][45] > 0) && (i != targetUnit) && (this.unitStats3[targetUnit][50] / 5 == this.unitStats3[i][50] / 5)) {
            int column = this.unitStats3[targetUnit][50] % 5;
            // Only row-mates within one column are written. next still advances for the others,
            // leaving -1 entries between hits.
            if ((column >= this.unitStats3[i][50] % 5 - 1) && (column <= this.unitStats3[i][50] % 5 + 1))
              targets[next] = (byte)i;
            next++;
          }
        }
      }
      else for (int i = this.partySize; i < 20; i++) {
          if ((this.unitStats3[i][45] > 0) && (i != targetUnit) && (this.unitStats3[targetUnit][50] / 5 == this.unitStats3[i][50] / 5)) {
            int column = this.unitStats3[targetUnit][50] % 5;
            if ((column >= this.unitStats3[i][50] % 5 - 1) && (column <= this.unitStats3[i][50] % 5 + 1))
              targets[next] = (byte)i;
            next++;
          }
        }
      break;
    default:
      break;
    }

    return targets;
  }

  /**
   * 16 entries; entry 0 below zero marks a free entry. Timer [3] drops by 2 per call, or by 1
   * while state[0] is 5. Once below zero the entry is freed.
   */
  void updateEffects2()
  {
    for (int i = 0; i < 16; i++) {
      if (this.cursorGrid[i][0] < 0) {
        continue;
      }
      short[] grid = this.cursorGrid[i];
      grid[3] = ((short)(grid[3] - 1));
      if (this.state[0] != 5) {
        grid = this.cursorGrid[i];
        grid[3] = ((short)(grid[3] - 1));
      }

      if (this.cursorGrid[i][3] < 0) {
        this.cursorGrid[i][0] = -1;
      }
    }
  }
}
