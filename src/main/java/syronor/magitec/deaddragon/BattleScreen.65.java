package syronor.magitec.deaddragon;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import engine.lib.core.ActionData;
import engine.lib.core.AudioPlayer;
import engine.lib.core.MusicPlayer;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Font;
import engine.lib.core.SaveFile;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;

/**
 * Game panel that runs its own frame thread. Each frame it reads keys and touch, advances the
 * state machine selected by state[0], counts play time, and then waits for the frame to be drawn.
 */
class BattleScreen extends BasePanel implements Runnable
{
  static Sprite2         buttonImage;
  int                    offsetX;
  int                    offsetY;
  int                    scale;
  int                    scaleY;
  int                    areaWidth;
  int                    areaHeight;
  int                    scrollX;
  int                    baseY;
  int                    screenWidth;
  int                    screenHeight;
  syronor_Dragon           dragon;
  AudioPlayer            canvas;
  MusicPlayer            resourceLoader;
  boolean                isActive;
  boolean                paused3;
  boolean                paused;
  boolean                hasSaveFlag;
  SpriteLayer[]          panels;
  int                    activePanel;
  Sprite2                cursorImage;
  Sprite2                buttonBackground;
  SpriteLayer            menuWindow;
  boolean                pending;
  boolean                ignoreTap;
  Sprite2                menuKeyImage;
  Sprite2                buttonImage2;
  int                    touchCount;
  int                    touchIndex;
  boolean                dragging;
  boolean                selected;
  boolean                touched;
  boolean                touchPending;
  int                    touchState;
  int                    pendingTouch;
  GamePad             battleMenu;
  ButtonTracker    battleView;
  Sprite2                screenImage;
  Sprite                 backgroundImage;
  Point                  cursorPoint = new Point();
  Point                  touchPoint = new Point();
  Point                  cursor = new Point();
  Point                  endPoint = new Point();
  boolean                keyHeld = false;
  // Set when a frame is ready; cleared once it has been drawn.
  boolean                isLocked = false;
  boolean                touchFlag = false;
  boolean                animating = false;
  boolean                gameOver = false;
  boolean                paused2 = false;
  byte                   lastKey = 0;
  byte                   fadeStep = 0;
  int                    frameCount = 0;
  /**
   * dirtyFlags keeps one bit per display layer. Bits 0..11 match the twelve unitStats rows, so
   * 4095 = 0xFFF marks all of them. Menus set single bits such as 1, 2, 4 or 8 to redraw only part
   * of the screen.
   */
  short                  dirtyFlags = 4095;
  byte                   cursorMode = 0;
  boolean                dirty = false;
  long                   startTime = 0L;
  long                   currentTime = 0L;
  long                   frameTime = 0L;
  // Play time: seconds, minutes, hours.
  byte[]                 buffer = new byte[3];
  short                  lastKey2 = -1;
  short                  comboCount = -1;
  short                  lastTarget = -1;
  Font[]                 fonts = new Font[4];
  String[]               messages = new String[2];
  /**
   * Frames a key has stayed held, capped at 10, where auto-repeat begins.
   */
  int                    activeSlot = 0;
  /**
   * Key masks: [0] held now, [1] newly pressed, [2] auto-repeat, [3] held last frame.
   */
  int[]                  buttonState = new int[4];
  short                  battleState = 0;
  ActionData[]           dataSets = new ActionData[2];
  int[]                  damageBuffer = new int[2];
  int[]                  layerOffsetY = new int[2];
  int[]                  currentSlotIds = new int[2];
  int[]                  currentSlotArgs = new int[2];
  int[]                  lastValues = new int[2];
  int[]                  slotCounts = new int[2];
  short[]                offset = new short[2];
  Sprite2[]              images = new Sprite2[20];
  Sprite[]               graphics = new Sprite[20];
  short[][]              unitStats;
  byte[]                 state;
  byte[]                 configBytes;
  byte[]                 saveData;
  short                  attackBonus;
  short                  counterB;
  short                  atkPower;
  short                  cooldown3;
  short                  speed;
  /**
   * During boot (state[0] == 0) gold is used as a step counter, and each frame runs one step.
   */
  short                  gold;
  /**
   * Menu cursors: [menu][0] is the selection, and [menu][2] is the entry count where set.
   */
  short[][]              cursors;
  StringBuffer[]         textBuffers;
  boolean                loading;
  boolean                dirty2;
  byte                   phase;
  int[]                  effectArgs;
  int                    battleState2;
  int                    battleTurn;
  int                    adjustTimer;
  short                  defaultTile;
  short                  cursorRow;
  short[]                stats;
  byte                   partySize;
  int[][]                unitStats2;
  byte[]                 equipment;
  short[][]              baseStats2;
  boolean                autoBattle;
  byte                   chapter;
  short[][]              itemTable2;
  int                    seed;
  int[][]                charStats;
  int                    frameDelay;
  boolean                timerStopped;
  boolean                dirty2;
  String                 errorMessage;
  boolean                errorLogged;
  boolean                fastMode2;
  boolean                bonusMode;
  byte[]                 stateBytes;
  short[]                defenseValues;
  int                    actionCount;
  int                    actionTotal;
  String[]               strings;
  boolean                needsRedraw;
  boolean                tapPending;
  boolean                freshStart;
  int                    counter;
  int                    confirmTimer;
  boolean                bossFlag2;
  Thread                 thread;

  @Override
  public void run()
  {
    // Without paused3 the layout is built here. Otherwise this thread polls isReady() every 10 ms
    // before entering the loop.
    if (!this.paused3) {
      initLayout();
    }
    else {
      while (!isReady()) {
        try {
          Thread.sleep(10L);
        }
        catch (Exception e) {
        }
      }
    }

    this.isActive = true;
    while (this.isActive) {
      // The idle path is taken while dragging or while the activity is not in the foreground. The
      // teardown inside runs only once, guarded by selected. Later passes only refresh and poll
      // every 100 ms.
      if (this.dragging || !this.dragon.isInForeground())
      {
        if (!this.selected)
        {
          // The clock and startTime are reset both when the loop goes idle and when it resumes, so
          // time spent in the background is never counted as play time.
          this.currentTime = System.currentTimeMillis();
          this.startTime = this.currentTime;
          this.touchPending = false;
          this.pendingTouch = 0;
          this.battleState = 0;

          if (this.canvas != null) {
            this.canvas.setActive(4, false);
          }
          for (int i = 0; i < 2; i++) {
            setParam(i, -2, 0);
          }
          commitSlots();

          if (this.resourceLoader != null) {
            for (int i = 0; i < 2; i++) {
              this.resourceLoader.release(this.dataSets[i]);
            }
          }
          this.selected = true;
        }

        postRefresh();

        try
        {
          Thread.sleep(100L);
        }
        catch (Exception e) {
        }
        continue;
      }

      if (this.selected)
      {
        this.currentTime = System.currentTimeMillis();
        this.startTime = this.currentTime;

        this.animating = true;
        // Resume forces a full redraw. 16383 sets fourteen dirty bits, two more than the twelve
        // per-panel bits in 0xFFF.
        this.dirtyFlags = 16383;

        if (this.resourceLoader != null) {
          for (int i = 0; i < 2; i++) {
            this.dataSets[i] = this.resourceLoader.obtain();
          }
        }

        // On resume, only channels whose layerOffsetY is 0 are restarted with their remembered
        // value. lastValues[i] is reset to -1 and its old value is passed to setParam.
        for (int i = 0; i < 2; i++) {
          if (this.layerOffsetY[i] == 0)
          {
            int j = this.lastValues[i];
            this.lastValues[i] = -1;
            setParam(i, j, this.layerOffsetY[i]);
          }
        }
        this.selected = false;
      }

      // Copy last frame's keys into buttonState[3] before getTurn() overwrites buttonState[0]. The
      // edge and repeat masks below depend on this order.
      this.buttonState[3] = this.buttonState[0];
      long l = System.currentTimeMillis();

      if (this.state[0] == 5)
      {
        this.frameDelay = 30;

        if (this.fastMode2) {
          this.frameDelay = 28;
        }

        // In battle the delay grows by three ms per step of configBytes[15]. The value 5 is
        // excluded. For example, configBytes[15] = 2 with bonusMode set gives 30 + 6 = 36 ms, or
        // 34 ms in fastMode2.
        if ((this.bonusMode) && (this.configBytes[15] != 5)) {
          this.frameDelay += this.configBytes[15] * 3;
        }
      }
      else
      {
        this.frameDelay = 60;
      }

      // The frame budget is reduced by the time already spent since the last frame ended. With a
      // 30 ms budget and 12 ms of work the loop sleeps 18 ms. If the work took longer than the
      // budget, the delay goes to zero or below and no sleep happens.
      if (l >= this.frameTime) {
        this.frameDelay = ((int)(this.frameDelay - (l - this.frameTime)));
      }

      try
      {
        // Cap the sleep at 300 ms, so a large budget cannot stall input handling for long.
        if (this.frameDelay > 300) {
          this.frameDelay = 300;
        }

        if (this.frameDelay > 0) {
          Thread.sleep(this.frameDelay);
        }
      }
      catch (Exception e) {
      }
      // Stamp the end of the sleep. The next frame measures its own work time from here.
      this.frameTime = System.currentTimeMillis();

      tick();

      this.buttonState[0] = getTurn();
      // buttonState[1] holds the keys pressed this frame but not last frame: current AND NOT
      // previous. With previous 0x20 and current 0x24 it is 0x04. Menus act on this edge mask, so
      // holding a key triggers once.
      this.buttonState[1] = (this.buttonState[0] & (this.buttonState[3] ^ 0xFFFFFFFF));

      this.buttonState[2] = 0;
      // activeSlot counts frames in which some key stays held. It resets when nothing overlaps the
      // previous frame. Once it reaches 10, buttonState[2] repeats the held bits every frame. A
      // press made in frame 1 starts repeating around frame 12.
      if ((this.buttonState[0] & this.buttonState[3]) != 0) {
        if (this.activeSlot >= 10) {
          this.buttonState[2] = (this.buttonState[0] & this.buttonState[3]);
        } else {
          this.activeSlot += 1;
        }
      } else {
        this.activeSlot = 0;
      }

      applyOffset(this.battleView);

      if (--this.confirmTimer > 0 && this.confirmTimer <= 0) {
        this.confirmTimer = 0;
      }

      // Outside menus only the keys in 0x300000 stay active.
      if ((this.state[0] == 4) || (this.state[0] == 5))
      {
        if (this.state[0] == 4)
        {
          if ((this.state[1] != 0) || ((this.state[1] == 0) && (this.phase > 0)))
          {
            this.buttonState[0] &= 0x300000;
            this.buttonState[1] &= 0x300000;
            this.buttonState[2] &= 0x300000;
          }
        }
        else {
          this.buttonState[0] &= 0x300000;
          this.buttonState[1] &= 0x300000;
          this.buttonState[2] &= 0x300000;
        }
      }

      this.touched = this.touchPending;
      // These assign references, not copies. cursorPoint and touchPoint are the same Point
      // afterwards, as are cursor and endPoint.
      this.cursorPoint = this.touchPoint;
      this.cursor = this.endPoint;

      this.touchState = this.pendingTouch;
      // ignoreTap swallows exactly one tap (touchState 1) and then clears itself.
      if ((this.touchState == 1) && (this.ignoreTap))
      {
        this.touchState = 0;
        this.ignoreTap = false;
      }
      int touch = this.touchState;
      // Any held key zeroes the touch state sent to the panels, so keys win over touch in the same
      // frame.
      if (this.buttonState[0] != 0) {
        touch = 0;
      }
      for (int i = 0; i < 12; i++)
      {
        this.panels[i].update(touch, this.cursorPoint.x, this.cursorPoint.y);
      }
      this.menuWindow.update(touch, this.cursorPoint.x, this.cursorPoint.y);

      // A key press cancels a tap that is waiting to open a popup.
      if ((this.tapPending) && (this.buttonState[0] != 0)) {
        this.tapPending = false;
      }
      // pendingTouch runs 2 (just pressed) to 3 (held), and 1 (released) back to 0. A popup opens
      // on press or release if a tap is pending. While held with no key down, one opens every
      // frame.
      if (this.pendingTouch == 2)
      {
        this.pendingTouch = 3;
        if (this.tapPending) {
          // Screen to layout coordinates: subtract the panel offset and divide by the percentage
          // scaleY. With scaleY 150, a touch 300 px right of offsetX gives 200. scaleY must not be
          // 0.
          spawnPopup((this.cursorPoint.x - this.offsetX) * 100 / this.scaleY, (this.cursorPoint.y - this.offsetY) * 100 / this.scaleY);
          this.tapPending = false;
        }
      }
      else if (this.pendingTouch == 3)
      {
        if (this.buttonState[0] == 0)
          spawnPopup((this.cursorPoint.x - this.offsetX) * 100 / this.scaleY, (this.cursorPoint.y - this.offsetY) * 100 / this.scaleY);
      }
      else if (this.pendingTouch == 1)
      {
        this.pendingTouch = 0;
        if (this.tapPending) {
          spawnPopup((this.cursorPoint.x - this.offsetX) * 100 / this.scaleY, (this.cursorPoint.y - this.offsetY) * 100 / this.scaleY);
          this.tapPending = false;
        }
      }
      this.frameCount += 1;

      // Per-unit fades and the two settings toggles run in every state except the boot sequence,
      // state[0] == 0.
      if (this.state[0] != 0)
      {
        // battleState counts down once per frame. Only when it reaches 0 is channel 4 deactivated
        // and cursorMode set to 15.
        if ((this.battleState > 0) && (--this.battleState <= 0)) {
          this.canvas.setActive(4, false);
          this.cursorMode = 15;
        }
        for (int i = 0; i < 12; i++) {
          if (this.unitStats[i][1] > 0)
          {
            if (this.unitStats[i][0] > 0)
            {
              if (this.unitStats[i][1] < this.unitStats[i][6])
              {
                this.unitStats[i][1] += 1;
                this.dirtyFlags |= 1 << i;
              }
            }
            else {
              this.unitStats[i][1] -= 1;
              this.dirtyFlags |= 1 << i;
            }
          }
        }

        // The 0x400 edge toggles configBytes[1]. Switching to 0 sends -2 to both channels.
        // Switching to 1 restores the remembered values, as on resume. The 24-byte config record
        // is stored after either change.
        if ((this.buttonState[1] & 0x400) != 0)
        {
          // Two screens show this setting and get layer bit 4 redrawn when it changes: state 2/2
          // and state 4/1/12.
          if ((this.state[0] == 2) && (this.state[1] == 2)) {
            this.dirtyFlags |= 4;
          }
          if ((this.state[0] == 4) && (this.state[1] == 1) && (this.state[2] == 12)) {
            this.dirtyFlags |= 4;
          }
          if (this.configBytes[1] == 1)
          {
            this.configBytes[1] = 0;
            for (int i = 0; i < 2; i++) {
              setParam(i, -2, 0);
            }
          }
          else
          {
            this.configBytes[1] = 1;
            for (int i = 0; i < 2; i++) {
              if (this.layerOffsetY[i] == 0)
              {
                int k = this.lastValues[i];
                this.lastValues[i] = -1;
                setParam(i, k, this.layerOffsetY[i]);
              }
            }
          }
          storeRecord(1, this.configBytes, 0, 24);
        }
        if ((this.buttonState[1] & 0x800) != 0)
        {
          if ((this.state[0] == 2) && (this.state[1] == 2)) {
            this.dirtyFlags |= 4;
          }
          if ((this.state[0] == 4) && (this.state[1] == 1) && (this.state[2] == 12)) {
            this.dirtyFlags |= 4;
          }
          if (this.configBytes[3] == 1) {
            this.configBytes[3] = 0;
          }
          else {
            // The 0x800 edge toggles configBytes[3]. vibrate(4) runs only when it switches on.
            this.configBytes[3] = 1;
            queuePendingSound(4);
          }
          storeRecord(1, this.configBytes, 0, 24);
        }
      }

      // Cycles the control mode: 0, 1, or the on-screen pad.
      if (this.menuWindow.getElement(2).isReleased())
      {
        // (value + 1) % 3 cycles 0, 1, 2, 0. Mode 2 recenters and enables battleMenu. Mode 1
        // disables it and sets the hold flag. Mode 0 only clears the hold flag.
        this.configBytes[20] = ((byte)((this.configBytes[20] + 1) % 3));
        if (this.configBytes[20] == 0)
        {
          setHeld(false);
          saveState();
        }
        else if (this.configBytes[20] == 1)
        {
          this.battleMenu.setEnabled(false);
          this.battleMenu.setLocked(false);
          setHeld(true);
          saveState();
        }
        else
        {
          saveState();
          // Pad anchor in pixels: 92 and 224 layout units scaled by two percentages. With scale
          // 100 and scaleY 150 this gives (138, 336).
          Point localPoint = new Point(this.scale * 92 * this.scaleY / 100 / 100, this.scale * 224 * this.scaleY / 100 / 100);
          this.battleMenu.recenter(localPoint, this.offsetX, this.offsetY, this.scrollX, this.baseY, this.scale, this.scaleY);
          this.battleMenu.setEnabled(true);
          this.confirmTimer = 0;
        }
      }

      updateEffects2();
      updateNavigationState();
      // A fade waits 16 frames. From then on fadeCount is not reset, so every frame advances
      // fadeStep and reloads resource 0. fadeStep passes 10 on about the 26th frame, and the fade
      // ends with a full redraw.
      if (this.paused2)
      {
        this.lastKey += 1;
        if (this.lastKey >= 16) {
          this.fadeStep += 1;
          loadResource(0, 0, this.defaultTile);
          this.dirtyFlags |= 0xFFF;
        }
        if (this.fadeStep > 10)
        {
          this.paused2 = false;
          this.lastKey = 0;
          this.fadeStep = 0;
          this.dirtyFlags |= 0xFFF;
        }
      }
      else
      {
        // The queue and effects are processed only outside a fade.
        processQueue();
        tickEffects2();

        // effectArgs[2] is a countdown. When it drops below 0 the effect id in effectArgs[0] is
        // cleared, except for ids 17, 24 and 26, which are kept.
        if ((this.effectArgs[2] >= 0) && ((--this.effectArgs[2] < 0) && (this.effectArgs[0] != 17) && (this.effectArgs[0] != 24) && (this.effectArgs[0] != 26)))
        {
          this.effectArgs[0] = -1;
        }
        switch (this.state[0])
        {
        case 0:
          switch (this.gold)
          {
          case 0:
            for (int i = 0; i < 4; i++) {
              this.textBuffers[i] = new StringBuffer(108);
            }
            loadResource(20, 0, 0);
            break;
          case 1:
            this.resourceLoader = MusicPlayer.create(this.dragon);
            for (int i = 0; i < 2; i++) {
              this.dataSets[i] = this.resourceLoader.obtain();
            }
            for (int i = 0; i < 2; i++) {
              this.damageBuffer[i] = -1;
            }
            for (int i = 0; i < 2; i++) {
              this.lastValues[i] = -1;
            }
            for (int i = 0; i < 2; i++) {
              this.damageBuffer[i] = -1;
            }
            break;
          case 2:
            loadResource(10, 0, 0);
            loadResource(11, 0, 0);
            break;
          case 3:
            try
            {
              // Save file layout, as written for a new file: 24 config bytes, 64 status bytes,
              // four 20800-byte slots and 1024 flag bytes. That is 84312 bytes in all.
              SaveFile saveFile = SaveFile.open(this.dragon.getFilesDir().getAbsolutePath() + "/ChromWolf_SAVEDATA.sav", true);

              // A new file gets the config, the status and four empty slots.
              if (saveFile.length() < 7)
              {
                saveFile.write(this.configBytes, 0, 24);
                saveFile.write(this.saveData, 0, 64);

                byte[] emptySlot = new byte[20800];
                for (int i = 0; i < 20800; i++) {
                  emptySlot[i] = 0;
                }
                for (int i = 0; i < 4; i++) {
                  saveFile.write(emptySlot, 0, 20800);
                }
                byte[] flags = new byte[1024];
                for (int i = 0; i < 1024; i++) {
                  flags[i] = 0;
                }
                this.freshStart = true;

                flags[0] = 1;
                saveFile.write(flags, 0, 1024);
                storeRecord(1, this.configBytes, 0, 24);
                storeRecord(2, this.saveData, 0, 64);
              }
              else {
                // Record 1 is the config and record 2 the status. These are the same ids used by
                // storeRecord and loadSaveData.
                this.configBytes = saveFile.read(1);
                this.saveData = saveFile.read(2);
              }

              saveFile.close();

              Thread.sleep(30L);

              loadSettings();

              this.counter += 1;
              saveState();
            }
            catch (Exception e)
            {
              if (!this.errorLogged) {
                this.errorMessage = ("エラー:" + e);
                this.errorLogged = true;
              }
              this.gold = 100;
            }
            break;
          case 4:
            loadResource(8, 0, 0);
            loadResource(2, 0, 0);
            break;
          case 5:
            loadResource(4, 0, 0);
            loadResource(3, 0, 0);
            break;
          case 6:
            loadResource(9, 0, 0);
            break;
          case 7:
            loadResource(0, 21, 19);
            break;
          case 8:
            loadResource(5, 0, 0);
            loadResource(17, 0, 0);
            break;
          case 9:
            try
            {
              buttonImage = loadImage("button.png");
              this.cursorImage = loadImage("softkey.png");
              this.menuKeyImage = loadImage("menukey.png");
              this.buttonImage2 = loadImage("handIcon.png");
              loadResource(7, 0, 23);
              loadResource(7, 0, 24);
              loadResource(7, 0, 25);
              loadResource(7, 0, 26);
              loadResource(7, 0, 29);
              loadResource(7, 0, 33);
              loadResource(7, 0, 34);
              loadResource(7, 0, 42);

              this.buttonBackground.setAlpha(160);
            }
            catch (Exception e)
            {
            }
            // The config and status are read again from their records after the images load.
            // Control mode and seed are taken from these copies.
            this.configBytes = loadSaveData(1, 0, 24);
            this.saveData = loadSaveData(2, 0, 64);
            setVolume(this.configBytes[2]);

            if (this.configBytes[20] == 0)
            {
              setHeld(false);
            }
            else if (this.configBytes[20] == 1)
            {
              this.battleMenu.setEnabled(false);
              this.battleMenu.setLocked(false);
              setHeld(true);
            }
            else
            {
              this.battleMenu.setEnabled(false);
              Point padPoint = new Point(this.scale * 92 * this.scaleY / 100 / 100, this.scale * 224 * this.scaleY / 100 / 100);
              this.battleMenu.recenter(padPoint, this.offsetX, this.offsetY, this.scrollX, this.baseY, this.scale, this.scaleY);
              this.battleMenu.setEnabled(true);
              this.confirmTimer = 0;
              setHeld(true);
            }

            // The seed is read little-endian from saveData[1..4]. The bytes 01 02 00 00 give
            // 0x0201 = 513.
            this.seed = ((this.saveData[1] & 0xFF) | (this.saveData[2] & 0xFF) << 8 | (this.saveData[3] & 0xFF) << 16 | (this.saveData[4] & 0xFF) << 24);

            // A non-zero saveData[16] raises hasSaveFlag.
            this.hasSaveFlag = (this.saveData[16] != 0);
            this.battleState2 = 0;
            this.battleTurn = 0;
            break;
          case 10:
            try
            {
              reset2();
              // A first run goes to state 18 with an 82-frame timer. Otherwise it goes straight to
              // the title, state 1.
              if (this.freshStart)
              {
                this.state[0] = 18;
                this.adjustTimer = 82;
                this.freshStart = false;
                saveState();
              }
              else
              {
                this.state[0] = 1;
              }
              this.actionCount = 0;
              this.actionTotal = 0;
              this.dirtyFlags |= 0xFFF;
            }
            catch (Exception e)
            {
              onMessage("GameInit err " + e);
            }
            break;
          case 100:
            if (isTouchedIn(0, 0, getWidth(), getHeight()))
            {
              this.isActive = false;
              this.dragon.exitGame();
            }
            break;
          default:
            break;
          }

          // The boot counter moves one step per frame up to 10, so loading is spread over separate
          // frames. Step 100, set on a save-file error, is above 10 and never advances.
          if (this.gold < 10) {
            this.gold = ((short)(this.gold + 1));
          }
          break;
        case 1:
          // In the title state, gold counts frames up to 30, and reaching 30 starts channel 0 with
          // 50. From 30 to 107 the intro runs. The confirm keys or a press on element 0 jump
          // straight to 108, where the title text appears and menu input begins.
          if (this.gold < 30)
          {
            this.gold += 1;
            if (this.gold == 30) {
              setParam(0, 50, 0);
              this.dirtyFlags |= 0xFFF;
            }
          }
          else if (this.gold < 108)
          {
            if (this.gold == 30)
            {
              setActive(false);
            }
            this.gold += 1;

            // setParam(1, 11, 1) goes with confirmations throughout this loop, 12 with cancels and
            // rejections, and 13 with cursor moves.
            if (((this.buttonState[1] & 0x10020) != 0) || (this.panels[this.activePanel].getElement(0).isPressed()))
            {
              this.gold = 108;
              setParam(1, 11, 1);
            }

            if (this.gold == 108)
            {
              setTextLine(1, null);
              setTextLine(0, null);
              setTextLine(0, this.strings[262]);
              setTextLine(1, isFrameTick() ? this.strings[263] : null);
              this.dirtyFlags |= 0xFFF;
              this.needsRedraw = true;
              // Dock the bar at the bottom of the play area: x = offsetX + scrollX * scale / 100,
              // and y = offsetY + areaHeight minus the bar height.
              this.dragon.setPosition(this.offsetX + this.scrollX * this.scale / 100, this.offsetY + this.areaHeight - this.dragon.getBarHeight());
            }
          }
          else if (((this.buttonState[1] & 0x20000) != 0) || (this.menuWindow.getElement(0).isReleased()))
          {
            setParam(1, 11, 1);
            this.images[4] = createScaledImage(212, 160);
            this.graphics[4] = this.images[4].getGraphics();
            setSkillSlot(0, 1, 0, 0, 0, 0, 1, this.scrollX + 134, 80, 212, 160, 0, 0, 0, 0);
            this.cursors[0][0] = 1;
            setTextLine(1, null);
            setTextLine(0, null);
            this.state[0] = 7;
            this.panels[this.activePanel].clear();
            this.activePanel = 2;
            this.panels[this.activePanel].setButtonCount(2);
            // The dialog origin is unitStats[0][7] and [8], scaled by scale and then by scaleY,
            // both percentages.
            this.panels[this.activePanel].setOffset(this.offsetX + this.unitStats[0][7] * this.scale / 100 * this.scaleY / 100, this.offsetY + this.unitStats[0][8] * this.scale / 100 * this.scaleY / 100, this.offset[0], this.offset[1]);
            this.panels[this.activePanel].setViewport(0, 0, this.unitStats[0][9], this.unitStats[0][10], 0, 0);
            // Two 88-wide buttons sit symmetric around the panel centre w/2, with an 8 px gap. The
            // left one spans w/2-92 to w/2-4, and the right one w/2+4 to w/2+92.
            this.panels[this.activePanel].addButton(1, this.unitStats[0][9] / 2 - 48 - 44, 100, 88, 40);
            this.panels[this.activePanel].addButton(1, this.unitStats[0][9] / 2 - 48 - 44 + 96, 100, 88, 40);
            this.panels[this.activePanel].setSelected(this.cursors[0][0], true);
          }
          else if (((this.buttonState[1] & 0x40000) != 0) || (this.menuWindow.getElement(1).isReleased()))
          {
            setParam(1, 11, 1);
            this.images[4] = createScaledImage(448, 144);
            this.graphics[4] = this.images[4].getGraphics();
            setSkillSlot(0, 1, 0, 0, 0, 0, 1, this.scrollX + 16, 88, 448, 144, 0, 0, 0, 0);
            this.cursors[0][0] = 1;
            setTextLine(1, null);
            setTextLine(0, null);
            setTextLine(0, this.strings[264]);
            this.state[0] = 8;
            this.panels[this.activePanel].clear();
            this.activePanel = 2;
            this.panels[this.activePanel].setButtonCount(1);
            this.panels[this.activePanel].setOffset(this.offsetX, this.offsetY, this.offset[0], this.offset[1]);
            this.panels[this.activePanel].setViewport(0, 0, this.screenWidth, this.screenHeight, 0, 0);
            this.panels[this.activePanel].addButton(1, this.scrollX + 16 + 32, 184, 384, 32);
            this.panels[this.activePanel].setSelected(0, true);
          }
          else if ((this.buttonState[1] != 0) || ((this.panels[this.activePanel].getElement(0).isPressed()) && (!this.menuWindow.getElement(0).isHit()) && (!this.menuWindow.getElement(1).isHit())))
          {
            this.state[0] = 2;
            this.state[1] = -1;
            this.cursors[0][2] = 5;
            this.cursors[0][0] = 1;
            for (int i = 0; i < 3; i++) {
              readRecord(i, true);
              // The cursor starts on entry 2 if any of the first three slots has charStats[i][0] >
              // 0, and on entry 1 otherwise.
              if (this.charStats[i][0] > 0) {
                this.cursors[0][0] = 2;
              }
            }
            readRecord(3, true);
            this.dirtyFlags |= 0xFFF;
            this.panels[this.activePanel].clear();
            this.activePanel = 1;
            this.panels[this.activePanel].setButtonCount(5);
            this.panels[this.activePanel].setOffset(this.offsetX, this.offsetY, this.offset[0], this.offset[1]);
            this.panels[this.activePanel].setViewport(0, 0, this.screenWidth, this.screenHeight, 0, 0);
            // If charStats[3][0] > 0, all five 152×28 entries are stacked 32 px apart from y 140.
            // Otherwise entry 0 is left out, and the other four are inserted at indexes 1..4 so
            // element indexes still equal cursor values.
            if (this.charStats[3][0] > 0) {
              this.panels[this.activePanel].addButton(1, (this.screenWidth - 152) / 2, 140, 152, 28);
              this.panels[this.activePanel].addButton(1, (this.screenWidth - 152) / 2, 172, 152, 28);
              this.panels[this.activePanel].addButton(1, (this.screenWidth - 152) / 2, 204, 152, 28);
              this.panels[this.activePanel].addButton(1, (this.screenWidth - 152) / 2, 236, 152, 28);
              this.panels[this.activePanel].addButton(1, (this.screenWidth - 152) / 2, 268, 152, 28);
            } else {
              this.panels[this.activePanel].addRegion(1, 1, (this.screenWidth - 152) / 2, 140, 152, 28);
              this.panels[this.activePanel].addRegion(2, 1, (this.screenWidth - 152) / 2, 172, 152, 28);
              this.panels[this.activePanel].addRegion(3, 1, (this.screenWidth - 152) / 2, 204, 152, 28);
              this.panels[this.activePanel].addRegion(4, 1, (this.screenWidth - 152) / 2, 236, 152, 28);
            }
            this.panels[this.activePanel].setSelected(this.cursors[0][0], true);
            this.adjustTimer = 0;
          }
          break;
        case 2:
          switch (this.state[1])
          {
          case -1:
            if (this.adjustTimer > 0)
              this.adjustTimer -= 1;
            if (this.buttonState[0] == 0)
            {
              int m = -1;
              if (this.panels[this.activePanel].getElement(0).isPressed()) {
                m = 0;
              }
              if (this.panels[this.activePanel].getElement(1).isPressed())
                m = 1;
              if (this.panels[this.activePanel].getElement(2).isPressed())
                m = 2;
              if (this.panels[this.activePanel].getElement(3).isPressed())
                m = 3;
              if (this.panels[this.activePanel].getElement(4).isPressed()) {
                m = 4;
              }
              if (m >= 0)
              {
                this.panels[this.activePanel].setSelected(this.cursors[0][0], false);
                this.cursors[0][0] = ((short)(byte)m);
                this.panels[this.activePanel].setSelected(this.cursors[0][0], true);
                this.dirtyFlags |= 0xFFF;
              }
            }

            if (((this.buttonState[1] & 0x20000) != 0) || (this.menuWindow.getElement(0).isReleased()))
            {
              setParam(1, 11, 1);
              this.images[4] = createScaledImage(212, 160);
              this.graphics[4] = this.images[4].getGraphics();
              setSkillSlot(0, 1, 0, 0, 0, 0, 1, this.scrollX + 134, 80, 212, 160, 0, 0, 0, 0);
              this.cursors[0][0] = 1;
              setTextLine(1, null);
              setTextLine(0, null);
              this.state[0] = 7;
              this.panels[this.activePanel].clear();
              this.activePanel = 2;
              this.panels[this.activePanel].setButtonCount(2);
              this.panels[this.activePanel].setOffset(this.offsetX + this.unitStats[0][7] * this.scale / 100 * this.scaleY / 100, this.offsetY + this.unitStats[0][8] * this.scale / 100 * this.scaleY / 100, this.offset[0], this.offset[1]);
              this.panels[this.activePanel].setViewport(0, 0, this.unitStats[0][9], this.unitStats[0][10], 0, 0);
              this.panels[this.activePanel].addButton(1, this.unitStats[0][9] / 2 - 48 - 44, 100, 88, 40);
              this.panels[this.activePanel].addButton(1, this.unitStats[0][9] / 2 - 48 - 44 + 96, 100, 88, 40);
              this.panels[this.activePanel].setSelected(this.cursors[0][0], true);
              this.dirtyFlags |= 0xFFF;
            }
            else if (((this.buttonState[1] & 0x40000) != 0) || (this.menuWindow.getElement(1).isReleased()))
            {
              setParam(1, 11, 1);
              this.images[4] = createScaledImage(448, 144);
              this.graphics[4] = this.images[4].getGraphics();
              setSkillSlot(0, 1, 0, 0, 0, 0, 1, this.scrollX + 16, 88, 448, 144, 0, 0, 0, 0);
              this.cursors[0][0] = 1;
              setTextLine(1, null);
              setTextLine(0, null);
              setTextLine(0, this.strings[264]);
              this.state[0] = 8;
              this.panels[this.activePanel].clear();
              this.activePanel = 2;
              this.panels[this.activePanel].setButtonCount(1);
              this.panels[this.activePanel].setOffset(this.offsetX, this.offsetY, this.offset[0], this.offset[1]);
              this.panels[this.activePanel].setViewport(0, 0, this.screenWidth, this.screenHeight, 0, 0);
              this.panels[this.activePanel].addButton(1, this.scrollX + 16 + 32, 184, 384, 32);
              this.panels[this.activePanel].setSelected(0, true);
            }
            else if ((this.buttonState[1] & 0x1004) != 0)
            {
              setParam(1, 13, 1);
              this.panels[this.activePanel].setSelected(this.cursors[0][0], false);
              this.cursors[0][0]--;
              // Moving back wraps to the last entry, cursors[0][2] - 1 = 4. The lowest allowed
              // entry is 0 only when entry 0 exists, otherwise 1.
              if (this.cursors[0][0] < (this.charStats[3][0] > 0 ? 0 : 1))
              {
                this.cursors[0][0] = ((short)(byte)(this.cursors[0][2] - 1));
              }
              this.panels[this.activePanel].setSelected(this.cursors[0][0], true);
              this.dirtyFlags |= 1;
            }
            else if ((this.buttonState[1] & 0x8100) != 0)
            {
              setParam(1, 13, 1);
              this.panels[this.activePanel].setSelected(this.cursors[0][0], false);
              // Moving forward wraps modulo 5. Landing on a missing entry 0 moves on to 1.
              this.cursors[0][0] = ((short)(byte)((this.cursors[0][0] + 1) % this.cursors[0][2]));
              if ((this.cursors[0][0] == 0) && (this.charStats[3][0] <= 0))
              {
                this.cursors[0][0] = 1;
              }
              this.panels[this.activePanel].setSelected(this.cursors[0][0], true);
              this.dirtyFlags |= 1;
            }
            else if (((this.buttonState[1] & 0x10020) != 0) || (this.panels[this.activePanel].getElement(0).isReleased()) || (this.panels[this.activePanel].getElement(1).isReleased()) || (this.panels[this.activePanel].getElement(2).isReleased()) || (this.panels[this.activePanel].getElement(3).isReleased()) || (this.panels[this.activePanel].getElement(4).isReleased()))
            {
              setParam(1, 11, 1);

              // Menu entries: 0 opens the state-17 confirmation, 1 starts a new game, 2 opens the
              // slot list, 3 opens the settings, and 4 posts an action to the UI handler.
              if (this.cursors[0][0] == 0)
              {
                setParam(1, 11, 1);
                this.images[4] = createScaledImage(212, 160);
                this.graphics[4] = this.images[4].getGraphics();
                setSkillSlot(0, 1, 0, 0, 0, 0, 1, this.scrollX + 134, 80, 212, 160, 0, 0, 0, 0);
                this.cursors[0][0] = 1;
                setTextLine(1, null);
                setTextLine(0, null);
                this.state[0] = 17;
                this.adjustTimer = 0;
                this.panels[this.activePanel].deactivate();
                this.activePanel = 2;
                this.panels[this.activePanel].setButtonCount(2);
                this.panels[this.activePanel].setOffset(this.offsetX + this.unitStats[0][7] * this.scale / 100 * this.scaleY / 100, this.offsetY + this.unitStats[0][8] * this.scale / 100 * this.scaleY / 100, 0, 0);
                this.panels[this.activePanel].setViewport(0, 0, this.unitStats[0][9], this.unitStats[0][10], 0, 0);
                this.panels[this.activePanel].addButton(1, this.unitStats[0][9] / 2 - 48 - 44, 100, 88, 40);
                this.panels[this.activePanel].addButton(1, this.unitStats[0][9] / 2 - 48 - 44 + 96, 100, 88, 40);
                this.panels[this.activePanel].setSelected(this.cursors[0][0], true);
              }
              else if (this.cursors[0][0] == 1)
              {
                this.dragon.pauseGame();
                clearOverlay(15);
                clearOverlay(14);
                clearOverlay(17);
                clearOverlay(18);
                clearOverlay(19);
                clearOverlay(22);
                setVolume(this.configBytes[2]);
                this.configBytes[11] = 1;
                storeRecord(1, this.configBytes, 0, 24);

                for (int i = 1; i < 4; i++) {
                  this.state[i] = 0;
                }

                for (int i = 0; i < 12; i++) {
                  this.unitStats[i][1] = 0;
                }

                for (int i = 0; i < 10; i++) {
                  for (int j = 0; j < 4; j++) {
                    this.cursors[i][j] = 0;
                  }
                }

                setTextLine(1, null);
                setTextLine(0, null);
                this.dirty2 = true;
                this.gameOver = false;

                this.buffer[0] = 0;
                this.buffer[1] = 0;
                this.buffer[2] = 0;
                for (int i = 0; i < 3; i++) {
                  this.equipment[i] = 16;
                }

                // Items 196 and 197 are restored from saveData[5] and [6]. itemTable2 needs at
                // least 211 rows. Flags 406 and 407 follow whether sumEquipBonus reports at least
                // 1 for them.
                for (int i = 0; i < 211; i++) {
                  if (this.itemTable2[i][0] == 196)
                  {
                    this.itemTable2[i][1] = this.saveData[5];
                  }
                  if (this.itemTable2[i][0] == 197)
                  {
                    this.itemTable2[i][1] = this.saveData[6];
                  }
                }

                if (sumEquipBonus(196) >= 1) {
                  setFlagBit(406, true);
                }
                if (sumEquipBonus(197) >= 1) {
                  setFlagBit(407, true);
                }

                this.battleState2 = 0;
                this.battleTurn = 0;
                this.state[0] = 3;
                this.bossFlag2 = false;
                this.autoBattle = false;
                setParam(0, 50, 0);
                this.stats[0] = -1;
                this.cursorRow = 0;
                this.menuWindow.getElement(2).activate();
              }
              else if (this.cursors[0][0] == 2)
              {
                this.dragon.pauseGame();
                setTextLine(1, null);
                for (int i = 0; i < 3; i++) {
                  readRecord(i, true);
                }
                setSkillSlot(2, 1, 0, 0, 0, 0, 1, 0, 0, this.screenWidth, this.screenHeight, 0, 0, 0, 0);

                this.state[1] = 1;
                this.state[2] = -1;

                this.cursors[2][2] = 3;
                this.cursors[2][0] = 0;
                this.cursors[2][3] = 2;
                this.cursors[2][1] = 1;
                this.cursors[2][0] = this.configBytes[6];
                this.dirtyFlags |= 0xFFF;

                setTextLine(1, null);
                setTextLine(0, null);
                loadResource(12, 19, 0);

                this.panels[this.activePanel].clear();
                this.activePanel = 2;
                this.panels[this.activePanel].setButtonCount(3);
                this.panels[this.activePanel].setOffset(this.offsetX, this.offsetY, this.offset[0], this.offset[1]);
                this.panels[this.activePanel].setViewport(0, 0, this.screenWidth, this.screenHeight, 0, 0);
                loadResource(18, 0, 0);
                this.panels[this.activePanel].addButton(0, this.screenWidth / 2 - 196, 46, 364, 90);
                this.panels[this.activePanel].addButton(0, this.screenWidth / 2 - 196, 136, 364, 90);
                this.panels[this.activePanel].addButton(0, this.screenWidth / 2 - 196, 226, 364, 90);
                this.menuWindow.getElement(3).reset();
              }
              else if (this.cursors[0][0] == 3)
              {
                this.dragon.pauseGame();
                setTextLine(1, null);
                this.configBytes = loadSaveData(1, 0, 24);
                setSkillSlot(0, 1, 0, 0, 0, 0, 1, 0, 0, this.screenWidth, this.screenHeight, 0, 0, 0, 0);

                this.state[1] = 2;
                this.cursors[2][2] = 4;
                this.cursors[2][0] = 0;
                this.dirtyFlags |= 0xFFF;

                setTextLine(1, null);
                setTextLine(0, null);
                loadResource(7, 0, 36);
                loadResource(18, 0, 0);

                this.panels[this.activePanel].clear();
                this.activePanel = 2;
                this.panels[this.activePanel].setButtonCount(13);
                this.panels[this.activePanel].setOffset(this.offsetX, this.offsetY, this.offset[0], this.offset[1]);
                // The last bound is 360 minus the visible height. With screenHeight 320 it is 360
                // - 286 = 74.
                this.panels[this.activePanel].setViewport(this.screenWidth - 390 - 44, 34, 412, this.screenHeight - 34, 0, 360 - (this.screenHeight - 34));
                this.panels[this.activePanel].addButton(1, this.screenWidth - 390 - 44 + 210, 36, 80, 32);
                this.panels[this.activePanel].addButton(1, this.screenWidth - 390 - 44 + 210 + 80 + 10, 36, 80, 32);
                this.panels[this.activePanel].addButton(1, this.screenWidth - 390 - 44 + 200 - 10, 76, 20, 32);
                this.panels[this.activePanel].addButton(1, this.screenWidth - 390 - 44 + 210, 116, 80, 32);
                this.panels[this.activePanel].addButton(1, this.screenWidth - 390 - 44 + 210 + 80 + 10, 116, 80, 32);
                this.panels[this.activePanel].addButton(1, this.screenWidth - 390 - 44 + 210, 156, 80, 32);
                this.panels[this.activePanel].addButton(1, this.screenWidth - 390 - 44 + 210 + 80 + 10, 156, 80, 32);
                this.panels[this.activePanel].addButton(1, this.screenWidth - 390 - 44 + 210, 196, 80, 32);
                this.panels[this.activePanel].addButton(1, this.screenWidth - 390 - 44 + 210 + 80 + 10, 196, 80, 32);
                this.panels[this.activePanel].addButton(1, this.screenWidth - 390 - 44 + 200 - 10, 236, 20, 32);
                this.panels[this.activePanel].addButton(1, this.screenWidth - 390 - 44 + 254, 276, 80, 32);
                this.panels[this.activePanel].addButton(1, this.screenWidth - 390 - 44 + 210 + 80 + 10, 316, 20, 32);
                this.panels[this.activePanel].addButton(1, this.screenWidth - 390 - 44 + 254, 356, 100, 32);
                // Thumb positions scale each setting onto a 168 px track. configBytes[2] runs
                // 0..125, so 100 puts the thumb 134 px along. configBytes[15] and [19] run 0..5,
                // so each step is 33 px.
                this.panels[this.activePanel].getElement(2).setDragAxis(0, this.screenWidth - 390 - 44 + 200 - 10 + this.configBytes[2] * 168 / 125, this.screenWidth - 390 - 44 + 208 - 10, this.screenWidth - 390 - 44 + 200 - 10 + 170);
                this.panels[this.activePanel].getElement(9).setDragAxis(0, this.screenWidth - 390 - 44 + 200 - 10 + this.configBytes[15] * 168 / 5, this.screenWidth - 390 - 44 + 208 - 10, this.screenWidth - 390 - 44 + 200 - 10 + 170);
                this.panels[this.activePanel].getElement(11).setDragAxis(0, this.screenWidth - 390 - 44 + 200 - 10 + this.configBytes[19] * 168 / 5, this.screenWidth - 390 - 44 + 208 - 10, this.screenWidth - 390 - 44 + 200 - 10 + 170);
                // Each pair of radio buttons is selected from its setting: elements 0-1 from
                // configBytes[1], 3-4 from [3], 5-6 from [4], and 7-8 from [16].
                this.panels[this.activePanel].setSelected(this.configBytes[1] + 0, true);
                this.panels[this.activePanel].setSelected(this.configBytes[3] + 3, true);
                this.panels[this.activePanel].setSelected(this.configBytes[4] + 5, true);
                this.panels[this.activePanel].setSelected(this.configBytes[16] + 7, true);
                this.menuWindow.getElement(3).reset();
                this.panels[this.activePanel].refresh();
              }
              else if (this.adjustTimer == 0)
              {
                this.adjustTimer = 8;
                this.dragon.getHandler().post(new PostedAction(this));
              }
            }
            break;
          case 1:
            if (this.state[2] == -1)
            {
              // Hover selection is ignored while a key is down or menu buttons 2 or 3 are held, so
              // those presses do not also move the slot cursor.
              if ((this.buttonState[0] == 0) && (!this.menuWindow.getElement(3).isHit()) && (!this.menuWindow.getElement(2).isHit()))
              {
                int m = -1;
                if (this.panels[this.activePanel].getElement(0).isPressed()) {
                  m = 0;
                }
                if (this.panels[this.activePanel].getElement(1).isPressed())
                  m = 1;
                if (this.panels[this.activePanel].getElement(2).isPressed())
                  m = 2;
                if (m >= 0)
                {
                  this.cursors[2][0] = ((short)(byte)m);
                  this.dirtyFlags |= 0xFFF;
                }
              }
              if (((this.buttonState[1] & 0x1004) != 0) || (this.menuWindow.getElement(5).isReleased()))
              {
                setParam(1, 13, 1);
                if (this.cursors[2][0] > 0) {
                  this.cursors[2][0]--;
                }
                else {
                  this.cursors[2][0] = ((short)(byte)(this.cursors[2][2] - 1));
                }
                setTextLine(1, null);
                this.dirtyFlags |= 0xFFF;
              }
              else if (((this.buttonState[1] & 0x8100) != 0) || (this.menuWindow.getElement(6).isReleased()))
              {
                setParam(1, 13, 1);
                if (this.cursors[2][0] < this.cursors[2][2] - 1)
                  this.cursors[2][0]++;
                else {
                  this.cursors[2][0] = 0;
                }
                setTextLine(1, null);
                this.dirtyFlags |= 0xFFF;
              }
              else if (((this.buttonState[1] & 0x10020) != 0) || ((this.buttonState[3] == 0) && (!this.menuWindow.getElement(2).isReleased()) && (this.panels[this.activePanel].getElement(this.cursors[2][0]).isReleased())))
              {
                // A slot is accepted only if charStats[slot][0] > 0. Otherwise the rejection cue
                // plays and the list stays open.
                if (this.charStats[this.cursors[2][0]][0] <= 0)
                {
                  setParam(1, 12, 1);
                }
                else {
                  setTextLine(1, null);
                  setParam(1, 11, 1);
                  this.state[2] = 1;
                  this.cursors[2][1] = 1;
                  this.dirtyFlags |= 0xFFF;
                  this.panels[this.activePanel].clear();
                  this.activePanel = 3;
                  this.panels[this.activePanel].setButtonCount(2);
                  this.panels[this.activePanel].setViewport(0, 0, this.screenWidth, this.screenHeight, 0, 0);
                  this.panels[this.activePanel].setOffset(this.offsetX, this.offsetY, this.offset[0], this.offset[1]);
                  this.panels[this.activePanel].addButton(1, this.screenWidth / 2 - 136 + 18, 178, 106, 40);
                  this.panels[this.activePanel].addButton(1, this.screenWidth / 2 - 136 + 149, 178, 106, 40);
                }
              }
              else if (((this.buttonState[1] & 0x220000) != 0) || (this.menuWindow.getElement(3).isReleased()))
              {
                setParam(1, 12, 1);
                this.state[1] = -1;
                this.cursors[0][0] = 2;
                releaseActor(4);
                this.unitStats[0][1] = 0;
                setTextLine(1, null);
                setTextLine(0, null);
                setTextLine(0, this.strings[262]);
                this.menuWindow.getElement(3).activate();
                setTextLine(1, isFrameTick() ? this.strings[263] : null);
                this.dirtyFlags |= 0xFFF;
                this.panels[this.activePanel].deactivate();
                this.activePanel = 1;
                this.panels[this.activePanel].activate();
                this.dragon.setPosition(this.offsetX + this.scrollX * this.scale / 100, this.offsetY + this.areaHeight - this.dragon.getBarHeight());
              }
            }
            else if (this.state[2] == 1)
            {
              if ((this.buttonState[0] == 0) && (!this.menuWindow.getElement(3).isHit()))
              {
                int m = -1;
                if (this.panels[this.activePanel].getElement(0).isPressed()) {
                  m = 0;
                }
                if (this.panels[this.activePanel].getElement(1).isPressed())
                  m = 1;
                if (m >= 0)
                {
                  this.panels[this.activePanel].setSelected(this.cursors[2][1], false);
                  this.cursors[2][1] = ((short)(byte)m);
                  this.panels[this.activePanel].setSelected(this.cursors[2][1], true);
                  this.dirtyFlags |= 0xFFF;
                }
              }

              if ((this.buttonState[1] & 0xF154) != 0)
              {
                setParam(1, 13, 1);
                this.panels[this.activePanel].setSelected(this.cursors[2][1], false);
                // With two choices, XOR with 1 flips the cursor between 0 and 1 for any direction
                // key.
                this.cursors[2][1] ^= 1;
                this.panels[this.activePanel].setSelected(this.cursors[2][1], true);
                this.dirtyFlags |= 8;
              }
              else if (((this.buttonState[1] & 0x10020) != 0) || (this.panels[this.activePanel].getElement(this.cursors[2][1]).isReleased()))
              {
                setParam(1, 11, 1);
                if (this.cursors[2][1] == 0)
                {
                  this.configBytes[11] = 1;
                  setTextLine(0, null);
                  this.state[2] = 2;
                  this.adjustTimer = 0;
                  this.panels[this.activePanel].clear();
                  this.menuWindow.getElement(3).activate();
                }
                else
                {
                  this.state[2] = -1;
                  this.dirty = false;
                  this.panels[this.activePanel].deactivate();
                  this.activePanel = 2;
                  this.panels[this.activePanel].activate();
                }
                this.dirtyFlags |= 0xFFF;
              }
              else if (((this.buttonState[1] & 0x220000) != 0) || (this.menuWindow.getElement(3).isReleased()))
              {
                setParam(1, 12, 1);
                this.state[2] = -1;
                this.dirty = false;
                this.dirtyFlags |= 0xFFF;
                this.panels[this.activePanel].deactivate();
                this.activePanel = 2;
                this.panels[this.activePanel].activate();
              }
            }
            else if (this.state[2] == 2)
            {
              // After confirming, 12 frames pass before the panel activates and resetGame runs.
              this.adjustTimer += 1;
              if (this.adjustTimer >= 12) {
                setActive(true);
                resetGame();
                this.adjustTimer = 0;
              }
            }
            break;
          case 2:
            if (((this.buttonState[1] & 0x220000) != 0) || (this.menuWindow.getElement(3).isReleased()))
            {
              setParam(1, 12, 1);
              clearOverlay(36);
              // Leaving the settings stores the edited 24-byte config.
              storeRecord(1, this.configBytes, 0, 24);
              this.state[1] = -1;
              this.cursors[0][0] = 3;
              releaseActor(4);
              this.unitStats[0][1] = 0;
              setTextLine(1, null);
              setTextLine(0, null);
              setTextLine(0, this.strings[262]);
              setTextLine(1, isFrameTick() ? this.strings[263] : null);
              this.dirtyFlags |= 0xFFF;
              this.panels[this.activePanel].deactivate();
              this.activePanel = 1;
              this.panels[this.activePanel].activate();
              this.menuWindow.getElement(3).activate();
              this.dragon.setPosition(this.offsetX + this.scrollX * this.scale / 100, this.offsetY + this.areaHeight - this.dragon.getBarHeight());
              clearPendingHandle();
            }
            else {
              updateMenu();
            }
            break;
          case 3:
            if (((this.buttonState[1] & 0x10020) != 0) || (this.panels[this.activePanel].getElement(0).isReleased()))
            {
              setParam(1, 11, 1);
              this.state[1] = 4;
              clearOverlay(15);
              clearOverlay(14);
              // loading makes the end of this frame call System.gc(), once the old overlays have
              // been dropped.
              this.loading = true;
              this.dirtyFlags |= 0xFFF;
              this.panels[this.activePanel].deactivate();
            }
            break;
          case 4:
            // After all loops in this step, every flag bit below 1040 is cleared except 210..469
            // and 752..871.
            for (int i = 0; i < 1040; i++) {
              if (((i < 210) || (i >= 470)) && ((i < 752) || (i >= 872)) && (i < 1040))
                setFlagBit(i, false);
            }
            for (int i = 110; i < 170; i++) {
              setFlagBit(i, false);
            }
            for (int i = 170; i < 191; i++) {
              setFlagBit(i, false);
            }
            for (int i = 40; i < 110; i++) {
              setFlagBit(i, false);
            }
            for (int i = 872; i < 1038; i++) {
              setFlagBit(i, false);
            }
            for (int i = 470; i < 750; i++) {
              setFlagBit(i, false);
            }
            setSlotValue(9, 0);
            setSlotValue(13, 0);
            // The chained assignment zeroes all five counters.
            this.counterB = (this.atkPower = this.attackBonus = this.cooldown3 = this.speed = 0);
            for (int i = 0; i < 5; i++) {
              for (int j = 0; j <= 3; j++) {
                addItem(this.baseStats2[i][j], 1);
                this.baseStats2[i][j] = -1;
              }
            }

            for (int i = 0; i < 211; i++) {
              if (this.itemTable2[i][0] == 196)
              {
                this.itemTable2[i][1] = this.saveData[5];
              }
              else if (this.itemTable2[i][0] == 197)
              {
                this.itemTable2[i][1] = this.saveData[6];
              }
              else if ((this.itemTable2[i][0] != 165) && (this.itemTable2[i][0] != 166) && (this.itemTable2[i][0] != 15) && (this.itemTable2[i][0] != 16) && (this.itemTable2[i][0] != 26) && (this.itemTable2[i][0] != 27) && (this.itemTable2[i][0] != 28) && (this.itemTable2[i][0] != 29) && (this.itemTable2[i][0] != 30) && (this.itemTable2[i][0] != 37) && (this.itemTable2[i][0] != 38) && (this.itemTable2[i][0] != 39) && (this.itemTable2[i][0] != 40) && (this.itemTable2[i][0] != 41) && (this.itemTable2[i][0] != 42))
              {
                this.itemTable2[i][1] = ((short)0);
              }
            }
            this.itemTable2[0][1] = 5;
            this.itemTable2[12][1] = 3;

            if (sumEquipBonus(196) >= 1) {
              setFlagBit(406, true);
            }
            if (sumEquipBonus(197) >= 1) {
              setFlagBit(407, true);
            }
            this.battleTurn = (this.battleState2 = 0);
            // Members whose [19] is 0 are marked for the party in [20].
            for (int i = 0; i < 5; i++)
            {
              if (this.unitStats2[i][19] == 0)
                this.unitStats2[i][20] = 1;
              else
                this.unitStats2[i][20] = 0;
            }
            // Each pair with i < j is swapped when out of order, which sorts the five rows
            // ascending by [19], provided swapMembers exchanges both rows. For example [3,0,2,0,1]
            // becomes [0,0,1,2,3].
            for (int i = 0; i < 4; i++) {
              for (int j = i + 1; j < 5; j++)
                if (this.unitStats2[i][19] > this.unitStats2[j][19])
                  swapMembers(i, j);
            }
            // bulkUpdate is raised only around this one updateFieldState() call.
            this.dirty = true;
            initBattle();
            this.dirty = false;
            this.partySize = 0;
            for (int i = 0; i < 5; i++) {
              if (this.unitStats2[i][20] == 1)
                this.partySize = ((byte)(this.partySize + 1));
            }
            setVolume(this.configBytes[2]);
            this.configBytes[11] = 1;
            storeRecord(1, this.configBytes, 0, 24);
            this.state[0] = 3;
            this.bossFlag2 = false;
            this.autoBattle = true;
            setParam(0, 50, 0);
            for (int i = 1; i < 4; i++) {
              this.state[i] = 0;
            }
            this.stats[0] = -1;
            this.cursorRow = 0;
            // Slot 14 is incremented on each pass through this reset.
            setSlotValue(14, getStatValue(14) + 1);

            for (int i = 0; i < 12; i++) {
              this.unitStats[i][1] = 0;
            }

            for (int i = 0; i < 10; i++) {
              for (int j = 0; j < 4; j++) {
                this.cursors[i][j] = 0;
              }
            }

            setTextLine(1, null);
            setTextLine(0, null);
            this.dirty2 = true;
            this.gameOver = false;
            this.dirtyFlags |= 0xFFF;
            this.menuWindow.getElement(3).activate();
            this.menuWindow.getElement(2).activate();
            this.loading = true;
            break;
          default:
            break;
          }
          break;
        case 3:
          if (this.state[1] == 0)
          {
            this.adjustTimer += 1;
            // Wait 16 frames before advancing, or advance at once when dirty2 is set.
            if ((this.adjustTimer > 16) || (this.dirty2))
            {
              this.adjustTimer = 0;
              this.state[1] += 1;
            }
          }
          else if (this.state[1] == 1)
          {
            // The timer advances one step every other frame. With the 0x10020 keys held or a touch
            // anywhere on the scaled screen, it adds 4 per frame. Passing 786 takes about 1572
            // frames untouched, or about 197 when held.
            if (((this.buttonState[0] & 0x10020) == 0) && (!isTouchedIn(0, 0, this.screenWidth * this.scale * this.scaleY / 100 / 100, this.screenHeight * this.scale * this.scaleY / 100 / 100)))
            {
              if (this.frameCount % 2 == 0) {
                this.adjustTimer += 1;
              }
            }
            else {
              this.adjustTimer += 4;
            }
            if (((this.buttonState[1] & 0x20000) != 0) || (this.adjustTimer > 786))
            {
              this.adjustTimer = 0;
              // dirty2 selects script (2, 0). Otherwise another screen follows, which runs script
              // (2, 30).
              if (this.dirty2)
              {
                setState(2, 0);
                startEvent(2, 0);
                this.state[0] = 4;
                this.state[1] = 0;
                this.dirtyFlags |= 0xFFF;
              }
              else
              {
                this.state[1] += 1;
              }
            }
          }
          else if (this.state[1] == 2)
          {
            this.adjustTimer += 1;
            // Skipping is allowed only after 16 frames, so the press that closed the previous
            // screen cannot also close this one.
            if ((((this.buttonState[1] & 0x20000) != 0) || (this.adjustTimer > 786)) && (this.adjustTimer > 16))
            {
              setState(2, 30);
              startEvent(2, 30);
              this.state[0] = 4;
              this.state[1] = 0;
              this.dirtyFlags |= 0xFFF;
            }
          }
          break;
        case 4:
          updateMap();
          advanceTurnState();
          break;
        case 5:
          updateBattle();
          break;
        case 6:
          updateGame();
          break;
        case 7:
          if ((this.buttonState[0] == 0) && (!this.menuWindow.getElement(0).isHit()))
          {
            int n = -1;
            if (this.panels[this.activePanel].getElement(0).isPressed()) {
              n = 0;
            }
            if (this.panels[this.activePanel].getElement(1).isPressed())
              n = 1;
            if (n >= 0)
            {
              this.panels[this.activePanel].setSelected(this.cursors[0][0], false);
              this.cursors[0][0] = ((short)(byte)n);
              this.panels[this.activePanel].setSelected(this.cursors[0][0], true);
              this.dirtyFlags |= 0xFFF;
            }
          }

          // buttonState[2] is included, so holding a direction key keeps flipping between the two
          // buttons after the repeat delay.
          if (((this.buttonState[1] | this.buttonState[2]) & 0x6050) != 0)
          {
            setParam(1, 13, 1);
            this.panels[this.activePanel].setSelected(this.cursors[0][0], false);
            this.cursors[0][0] ^= 1;
            this.panels[this.activePanel].setSelected(this.cursors[0][0], true);
            this.dirtyFlags |= 0xFFF;
          }
          else if (((this.buttonState[1] & 0x10020) != 0) || (this.panels[this.activePanel].getElement(this.cursors[0][0]).isReleased()))
          {
            setParam(1, 11, 1);
            if (this.cursors[0][0] == 0)
            {
              try {
                Thread.sleep(30L);
              }
              catch (Exception e) {
              }
              this.isActive = false;
              this.dragon.exitGame();
            }
            else
            {
              setParam(1, 12, 1);
              releaseActor(4);
              this.unitStats[0][1] = 0;
              for (int i = 0; i < 4; i++) {
                this.cursors[0][i] = 0;
              }
              setTextLine(1, null);
              setTextLine(0, null);
              setTextLine(0, this.strings[262]);
              setTextLine(1, isFrameTick() ? this.strings[263] : null);
              this.state[0] = 1;
              this.dirtyFlags = 4095;
              this.panels[this.activePanel].deactivate();
              this.activePanel = 0;
              this.panels[this.activePanel].activate();
            }
          }
          else if (((this.buttonState[1] & 0x220000) != 0) || (this.menuWindow.getElement(0).isReleased()))
          {
            setParam(1, 12, 1);
            releaseActor(4);
            this.unitStats[0][1] = 0;
            for (int i = 0; i < 4; i++) {
              this.cursors[0][i] = 0;
            }
            setTextLine(1, null);
            setTextLine(0, null);
            setTextLine(0, this.strings[262]);
            setTextLine(1, isFrameTick() ? this.strings[263] : null);
            this.state[0] = 1;
            this.dirtyFlags = 4095;
            this.panels[this.activePanel].deactivate();
            this.activePanel = 0;
            this.panels[this.activePanel].activate();
          }
          break;
        case 8:
          if (this.buttonState[0] == 0)
          {
            int j;
            // Find the first pressed element. j equal to size() means none is pressed.
            for (j = 0; (j < this.panels[this.activePanel].size()) && (!this.panels[this.activePanel].getElement(j).isPressed()); j++) {
            }
            if (j < this.panels[this.activePanel].size())
            {
              this.panels[this.activePanel].setSelected(this.cursors[0][0], false);
              this.cursors[0][0] = ((short)(byte)j);
              this.panels[this.activePanel].setSelected(this.cursors[0][0], true);
              this.dirtyFlags |= 0xFFF;
            }
          }

          if (((this.buttonState[1] & 0x220000) != 0) || (this.menuWindow.getElement(0).isReleased()))
          {
            setParam(1, 12, 1);
            releaseActor(4);
            this.unitStats[0][1] = 0;
            for (int i = 0; i < 4; i++) {
              this.cursors[0][i] = 0;
            }
            setTextLine(1, null);
            setTextLine(0, null);
            setTextLine(0, this.strings[262]);
            setTextLine(1, isFrameTick() ? this.strings[263] : null);
            this.state[0] = 1;
            this.dirtyFlags = 4095;
            this.panels[this.activePanel].deactivate();
            this.activePanel = 0;
            this.panels[this.activePanel].activate();
          }
          else if (((this.buttonState[1] & 0x10020) != 0) || (this.panels[this.activePanel].getElement(0).isReleased()))
          {
            setParam(1, 11, 1);
            try
            {
              // If no installed app handles the profile link, startActivity throws and the catch
              // opens a web address instead. getRegion() picks which pair is used.
              this.dragon.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(hasNameSet() == 0 ? "fb://profile/PAGE_ID_1" : "fb://profile/PAGE_ID_2")));
            }
            catch (Exception e)
            {
              this.dragon.openUrl(hasNameSet() == 0 ? "http://www.facebook.com/examplestudio.jp" : "http://www.facebook.com/examplestudio.intl");
            }

            releaseActor(4);
            this.unitStats[0][1] = 0;
            for (int i = 0; i < 4; i++) {
              this.cursors[0][i] = 0;
            }
            setTextLine(1, null);
            setTextLine(0, null);
            setTextLine(0, this.strings[262]);
            setTextLine(1, isFrameTick() ? this.strings[263] : null);
            this.state[0] = 1;
            this.dirtyFlags = 4095;
            this.panels[this.activePanel].deactivate();
            this.activePanel = 0;
            this.panels[this.activePanel].activate();
          }
          break;
        case 9:
          // The timer runs four times faster while the 0x10020 keys are held. It ends after 560
          // steps.
          if ((this.buttonState[0] & 0x10020) != 0) {
            this.adjustTimer += 4;
          }
          else {
            this.adjustTimer += 1;
          }
          if (this.adjustTimer > 560)
          {
            this.state[0] = 4;
            this.state[1] = 0;
            initialize();
            this.dirtyFlags |= 0xFFF;
          }
          break;
        case 11:
          switch (this.state[1])
          {
          case 0:
            if (((this.buttonState[1] & 0x10020) != 0) || (this.panels[this.activePanel].getElement(0).isPressed()))
            {
              setParam(1, 13, 1);
              this.state[3] += 1;
              // Two confirm presses are needed, counted in state[3], before the slot list opens.
              if (this.state[3] >= 2)
              {
                this.state[1] = 2;
                setTextLine(0, this.strings[268]);
                this.dirtyFlags |= 2;
                this.images[4] = createScaledImage(272, 98);
                this.graphics[4] = this.images[4].getGraphics();
                setSkillSlot(0, 8, 0, 0, 0, 0, 8, this.screenWidth / 2 - 136, 134, 272, 98, 0, 0, 0, 0);
                this.needsRedraw = true;
                this.panels[this.activePanel].deactivate();
                this.activePanel = 2;
                this.panels[this.activePanel].setButtonCount(3);
                this.panels[this.activePanel].setOffset(this.offsetX, this.offsetY, this.offset[0], this.offset[1]);
                this.panels[this.activePanel].setViewport(0, 0, this.screenWidth, this.screenHeight, 0, 0);
                this.panels[this.activePanel].addButton(0, this.screenWidth / 2 - 196, 46, 364, 90);
                this.panels[this.activePanel].addButton(0, this.screenWidth / 2 - 196, 136, 364, 90);
                this.panels[this.activePanel].addButton(0, this.screenWidth / 2 - 196, 226, 364, 90);
              }
              this.dirtyFlags |= 0xFFF;
            }
            break;
          case 2:
            if ((this.buttonState[0] == 0) && (!this.menuWindow.getElement(0).isHit()))
            {
              int j;
              for (j = 0; (j < this.panels[this.activePanel].size()) && (!this.panels[this.activePanel].getElement(j).isPressed()); j++) {
              }
              if (j < this.panels[this.activePanel].size())
                this.cursors[0][0] = ((short)(byte)j);
            }
            if ((this.buttonState[1] & 0x1004) != 0)
            {
              setParam(1, 13, 1);
              this.cursors[0][0]--;
              // The three save slots wrap in both directions: 0 - 1 becomes 2, and 2 + 1 becomes
              // 0.
              if (this.cursors[0][0] < 0)
                this.cursors[0][0] = 2;
              this.dirtyFlags |= 0xFFF;
            }
            else if ((this.buttonState[1] & 0x8100) != 0)
            {
              setParam(1, 13, 1);
              this.cursors[0][0] = ((short)(++this.cursors[0][0] % 3));
              this.dirtyFlags |= 0xFFF;
            }
            else if (((this.buttonState[1] & 0x10020) != 0) || ((this.buttonState[3] == 0) && (!this.menuWindow.getElement(2).isReleased()) && (this.panels[this.activePanel].getElement(this.cursors[0][0]).isReleased())))
            {
              setParam(1, 11, 1);
              this.state[1] = 3;
              this.cursors[1][0] = 1;
              setTextLine(0, this.strings[264]);
              this.dirtyFlags |= 0xFFF;
              this.panels[this.activePanel].clear();
              this.activePanel = 3;
              this.panels[this.activePanel].setButtonCount(2);
              this.panels[this.activePanel].setViewport(0, 0, this.screenWidth, this.screenHeight, 0, 0);
              this.panels[this.activePanel].setOffset(this.offsetX + (this.screenWidth / 2 - 136) * this.scale / 100 * this.scaleY / 100, this.offsetY + this.scale * 134 / 100 * this.scaleY / 100, 0, 0);
              this.panels[this.activePanel].addButton(1, 18, 44, 106, 40);
              this.panels[this.activePanel].addButton(1, 149, 44, 106, 40);
              this.panels[this.activePanel].setSelected(this.cursors[1][0], true);
            }
            else if (((this.buttonState[1] & 0x220000) != 0) || (this.menuWindow.getElement(0).isReleased()))
            {
              setParam(1, 11, 1);
              this.state[1] = 5;
              this.cursors[1][0] = 1;
              setTextLine(0, this.strings[264]);
              this.dirtyFlags |= 0xFFF;
              this.panels[this.activePanel].clear();
              this.activePanel = 3;
              this.panels[this.activePanel].setButtonCount(2);
              this.panels[this.activePanel].setViewport(0, 0, this.screenWidth, this.screenHeight, 0, 0);
              this.panels[this.activePanel].setOffset(this.offsetX + (this.screenWidth / 2 - 136) * this.scale / 100 * this.scaleY / 100, this.offsetY + this.scale * 134 / 100 * this.scaleY / 100, 0, 0);
              this.panels[this.activePanel].addButton(1, 18, 44, 106, 40);
              this.panels[this.activePanel].addButton(1, 149, 44, 106, 40);
              this.panels[this.activePanel].setSelected(this.cursors[1][0], true);
            }
            break;
          case 3:
            if ((this.buttonState[0] == 0) && (!this.menuWindow.getElement(0).isHit()))
            {
              int m = -1;
              if (this.panels[this.activePanel].getElement(0).isPressed()) {
                m = 0;
              }
              if (this.panels[this.activePanel].getElement(1).isPressed())
                m = 1;
              if (m >= 0)
              {
                this.panels[this.activePanel].setSelected(this.cursors[1][0], false);
                this.cursors[1][0] = ((short)(byte)m);
                this.panels[this.activePanel].setSelected(this.cursors[1][0], true);
              }
            }
            if ((this.buttonState[1] & 0xF154) != 0)
            {
              this.panels[this.activePanel].setSelected(this.cursors[1][0], false);
              this.cursors[1][0] ^= 1;
              this.panels[this.activePanel].setSelected(this.cursors[1][0], true);
            }
            else if (((this.buttonState[1] & 0x10020) != 0) || (this.panels[this.activePanel].getElement(this.cursors[1][0]).isReleased()))
            {
              if (this.cursors[1][0] == 0)
              {
                setParam(1, 11, 1);
                this.state[1] = 4;
                this.stats[1] = 162;
                // The chosen slot is built into a record, saved, and remembered in configBytes[6].
                buildSaveRecord(this.cursors[0][0]);
                this.configBytes[6] = ((byte)this.cursors[0][0]);
                writeSave();
                setTextLine(0, null);
                this.dirtyFlags |= 0xFFF;
                this.panels[this.activePanel].deactivate();
                this.activePanel = 3;
                this.panels[this.activePanel].setButtonCount(1);
                this.panels[this.activePanel].setOffset(this.offsetX, this.offsetY, this.offset[0], this.offset[1]);
                this.panels[this.activePanel].setViewport(0, 0, this.screenWidth, this.screenHeight, 0, 0);
                this.panels[this.activePanel].addButton(0, 0, 0, this.screenWidth, this.screenHeight);
              }
              else
              {
                setParam(1, 12, 1);
                this.state[1] = 2;
                setTextLine(0, this.strings[268]);
                this.panels[this.activePanel].deactivate();
                this.activePanel = 2;
                this.panels[this.activePanel].activate();
              }
            }
            else if (((this.buttonState[1] & 0x220000) != 0) || (this.menuWindow.getElement(0).isReleased()))
            {
              setParam(1, 12, 1);
              this.state[1] = 2;
              setTextLine(0, this.strings[268]);
              this.panels[this.activePanel].deactivate();
              this.activePanel = 2;
              this.panels[this.activePanel].activate();
            }
            break;
          case 4:
            if (((this.buttonState[1] & 0x10020) != 0) || (this.panels[this.activePanel].getElement(0).isReleased()))
            {
              setParam(1, 11, 1);
              this.state[1] = 2;
              setTextLine(0, this.strings[268]);
              this.panels[this.activePanel].deactivate();
              this.activePanel = 2;
              this.panels[this.activePanel].activate();
            }
            break;
          case 5:
            if ((this.buttonState[0] == 0) && (!this.menuWindow.getElement(0).isHit()))
            {
              int m = -1;
              if (this.panels[this.activePanel].getElement(0).isPressed()) {
                m = 0;
              }
              if (this.panels[this.activePanel].getElement(1).isPressed())
                m = 1;
              if (m >= 0)
              {
                this.panels[this.activePanel].setSelected(this.cursors[1][0], false);
                this.cursors[1][0] = ((short)(byte)m);
                this.panels[this.activePanel].setSelected(this.cursors[1][0], true);
                this.dirtyFlags |= 4;
              }
            }

            if ((this.buttonState[1] & 0xF154) != 0)
            {
              this.panels[this.activePanel].setSelected(this.cursors[1][0], false);
              this.cursors[1][0] ^= 1;
              setParam(1, 13, 1);
              this.panels[this.activePanel].setSelected(this.cursors[1][0], true);
              this.dirtyFlags |= 4;
            }
            else if (((this.buttonState[1] & 0x10020) != 0) || (this.panels[this.activePanel].getElement(this.cursors[1][0]).isReleased()))
            {
              // Returning to the title releases actors 4 and 5 and resets the sub-states. gold is
              // set to 30, so the title restarts at the frame where channel 0 starts.
              if (this.cursors[1][0] == 0)
              {
                setParam(1, 11, 1);
                this.state[0] = 1;
                this.state[1] = 0;
                this.state[3] = 1;
                this.adjustTimer = 0;
                this.panels[this.activePanel].deactivate();
                clearPendingHandle();
                this.phase = 0;
                for (int i = 1; i < 4; i++) {
                  this.state[i] = 0;
                }
                for (int i = 4; i <= 5; i++) {
                  releaseActor(i);
                }
                setParam(0, -1, 0);
                setTextLine(1, null);
                setTextLine(0, null);
                reset2();
                this.gold = 30;
                setParam(0, 50, 0);
              }
              else
              {
                setParam(1, 12, 1);
                this.state[1] = 2;
                setTextLine(0, this.strings[268]);
                this.panels[this.activePanel].deactivate();
                this.activePanel = 2;
                this.panels[this.activePanel].activate();
              }
            }
            else if (((this.buttonState[1] & 0x220000) != 0) || (this.menuWindow.getElement(0).isReleased()))
            {
              setParam(1, 12, 1);
              this.state[1] = 2;
              setTextLine(0, this.strings[268]);
              this.panels[this.activePanel].deactivate();
              this.activePanel = 2;
              this.panels[this.activePanel].activate();
            }
            break;
          default:
            break;
          }
          break;
        case 17:
          // A non-zero timer means confirm was chosen. It counts 12 frames before activation and
          // reset3(), and skips input meanwhile.
          if (this.adjustTimer > 0) {
            this.adjustTimer += 1;
            if (this.adjustTimer >= 12)
            {
              setActive(true);
              reset3();
              this.adjustTimer = 0;
            }
            break;
          }
          if ((this.buttonState[0] == 0) && (!this.menuWindow.getElement(0).isHit()))
          {
            int n = -1;
            if (this.panels[this.activePanel].getElement(0).isPressed()) {
              n = 0;
            }
            if (this.panels[this.activePanel].getElement(1).isPressed())
              n = 1;
            if (n >= 0)
            {
              this.panels[this.activePanel].setSelected(this.cursors[0][0], false);
              this.cursors[0][0] = ((short)(byte)n);
              this.panels[this.activePanel].setSelected(this.cursors[0][0], true);
              this.dirtyFlags |= 1;
            }
          }

          if (((this.buttonState[1] | this.buttonState[2]) & 0x6050) != 0)
          {
            setParam(1, 13, 1);
            this.panels[this.activePanel].setSelected(this.cursors[0][0], false);
            this.cursors[0][0] ^= 1;
            this.panels[this.activePanel].setSelected(this.cursors[0][0], true);
            this.dirtyFlags |= 1;
          }
          else if (((this.buttonState[1] & 0x10020) != 0) || (this.panels[this.activePanel].getElement(this.cursors[0][0]).isReleased()))
          {
            if (this.cursors[0][0] == 0)
            {
              setParam(1, 11, 1);
              this.adjustTimer += 1;
              setTextLine(0, null);
              this.dragon.pauseGame();
            }
            else
            {
              setParam(1, 12, 1);
              releaseActor(4);
              this.unitStats[0][1] = 0;
              for (int i = 0; i < 4; i++) {
                this.cursors[0][i] = 0;
              }
              setTextLine(1, null);
              setTextLine(0, null);
              setTextLine(0, this.strings[262]);
              setTextLine(1, isFrameTick() ? this.strings[263] : null);
              this.state[0] = 1;
              this.dirtyFlags = 4095;
              this.panels[this.activePanel].deactivate();
              this.activePanel = 0;
              this.panels[this.activePanel].activate();
            }
          }
          else if (((this.buttonState[1] & 0x220000) != 0) || (this.menuWindow.getElement(0).isReleased()))
          {
            setParam(1, 12, 1);
            releaseActor(4);
            this.unitStats[0][1] = 0;
            for (int i = 0; i < 4; i++) {
              this.cursors[0][i] = 0;
            }
            setTextLine(1, null);
            setTextLine(0, null);
            setTextLine(0, this.strings[262]);
            setTextLine(1, isFrameTick() ? this.strings[263] : null);
            this.state[0] = 1;
            this.dirtyFlags = 4095;
            this.panels[this.activePanel].deactivate();
            this.activePanel = 0;
            this.panels[this.activePanel].activate();
          }
          break;
        case 18:
          // The first-run screen counts down from 82 and holds at 32 until confirm or a touch
          // inside the play area. It then counts on to 0 and goes to the title. That is 50 frames,
          // a wait, and then 32 more frames.
          if (this.adjustTimer != 32)
          {
            this.adjustTimer -= 1;
            if (this.adjustTimer <= 0)
            {
              this.state[0] = 1;
              this.dirtyFlags |= 0xFFF;
            }
          }
          else if (((this.buttonState[1] & 0x10020) != 0) || (isTouchedIn(this.offsetX, this.offsetY, this.areaWidth, this.areaHeight)))
          {
            this.adjustTimer -= 1;
          }
          break;
        default:
          break;
        }
      }

      // Once the game has exited, the loop stops before timing, drawing or waiting.
      if (!this.isActive) {
        break;
      }
      this.currentTime = System.currentTimeMillis();
      // One second of play time is added per pass once startTime lags by 1000 ms. startTime moves
      // forward by exactly 1000, not to now, so the sub-second remainder carries over. After a
      // long stall the missing seconds are added one per frame.
      if (this.currentTime - this.startTime >= 1000L)
      {
        this.buffer[0]++;
        if (this.buffer[0] >= 60)
        {
          this.buffer[0] = 0;
          this.buffer[1]++;
          if (this.buffer[1] >= 60)
          {
            this.buffer[1] = 0;
            this.buffer[2]++;
            // Hours stop at 99. Seconds and minutes keep wrapping at 60.
            if (this.buffer[2] > 99)
            {
              this.buffer[2] = 99;
            }
          }
        }

        // startTime below 1000 means it was never set from the clock (initial 0). It jumps to now,
        // so the first pass does not add seconds for the whole epoch.
        if (this.startTime < 1000L) {
          this.startTime = this.currentTime;
        }
        this.startTime += 1000L;

        // lastKey2 climbs by one per second up to comboCount. This happens only while the timer
        // runs and comboCount is positive, outside chapters 1..23, and either in battle with
        // stateBytes[0] between 1 and 3 or on the map's idle state.
        if ((!this.timerStopped) && (this.comboCount > 0) && ((this.chapter <= 0) || (this.chapter >= 24))
            && (((this.state[0] == 5) && (this.stateBytes[0] >= 1) && (this.stateBytes[0] <= 3)) || ((this.state[0] == 4) && (this.state[1] == 0) && (this.phase == 0))))
        {
          if (this.lastKey2 < this.comboCount) {
            this.lastKey2 = ((short)(this.lastKey2 + 1));
          } else {
            this.lastKey2 = this.comboCount;
          }
        }
      }
      commitSlots();
      if (this.loading)
      {
        this.loading = false;
        System.gc();
      }
      // dirty is raised only when not dragging. The wait below exits as soon as dragging, idling
      // (selected) or shutdown begins, so it cannot block those paths.
      if (!this.dragging) {
        this.isLocked = true;
      }
      postRefresh();

      Thread.yield();
      // Wait until the frame has been drawn.
      while ((this.isLocked) && (this.isActive) && (!this.dragging) && (!this.selected))
      {
        try
        {
          Thread.sleep(1L);
        }
        catch (Exception e) {
        }
      }
    }
  }
}
