package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.core.AudioPlayer;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite2;

/**
 * Panel whose updateShopMenu runs the shop, save-slot, seed list and purchase menus as a state
 * machine keyed on argValues[0].
 */
class BattleScreen extends BasePanel implements Runnable {
  int offsetX;
  int offsetY;
  int scale;
  int scaleY;
  int scrolledX;
  int screenWidth;
  int screenHeight;
  syronor_Dragon dragon;
  AudioPlayer systemManager;
  boolean shown;
  boolean touchEnabled;
  int frame;
  int tick;
  int lastKey;
  boolean touchDown;
  boolean touchUp;
  boolean touchMoved;
  boolean longPress;
  int waitCount;

  Point cursorPoint = new Point();
  Point touchPoint = new Point();
  boolean animating = false;
  boolean paused2 = false;

  /**
   * 4095 is 0xFFF, all twelve redraw bits, so the first frame repaints every part. Handlers OR in
   * 0xFFF for a full repaint, or single bits such as 0x2 to repaint one part.
   */
  short dirtyFlags = 4095;
  byte cursorMode = 0;
  int activeSlot = 0;
  /**
   * A nonzero buttonState[0] suppresses the touch scans below. [1] and [2] carry key bits and are
   * OR'd where either one should move the cursor. [3] must be zero for a tap to confirm a save
   * slot.
   */
  int[] buttonState = new int[4];
  short[] offset = new short[2];
  Sprite2[] images = new Sprite2[20];
  Sprite[] graphics = new Sprite[20];
  short[][] unitStats;
  byte[] state;
  byte[] configBytes;
  int cursorX;
  int cursorY;
  short[] savedLevels;
  /**
   * Each cursors row holds a selection in [0] and, where used, a list length in [2]. The forward
   * wrap divides by [2], so it must be nonzero when those keys arrive.
   */
  short[][] cursors;
  byte phase;
  byte actIndex;
  short actParam;
  int[] argValues;
  int adjustTimer;
  short[][] itemTable2;
  short[] indexMap;
  byte scrollOffset;
  byte savedScroll;
  byte visibleRows;
  int[][] baseCounts;
  int[][] costTable;
  int[] dataShortsB;
  int gold2;
  int seed;
  short[][] animGrid;
  byte tradeResult;
  int amount;

  String strings[];
  String labels[];
  boolean needsRedraw;
  String[] itemNames3;
  int[] costs;
  int itemCount2;
  String message;
  int resultIndex;
  boolean hasSaveFlag;
  Page[] panels;
  int activePanel;
  Page menuWindow;
  Thread thread;

  int billingResult;
  String purchaseToken;
  String errorCode;
  int pendingPoints;
  boolean inBattle;

  // Input handling for the shop, save and point menus; argValues[0] holds the current menu state.
  void updateSubScreen() {
    // Every exception is swallowed here, so a throw ends this frame's handling partway through and
    // keeps whatever fields were already changed. Once argValues is null, each later call throws
    // at the switch and does nothing.
    try {
      // Bits 0x10020 confirm and 0x220000 cancel throughout, and 0x230020 is their union (0x10020
      // | 0x220000). setParam(1, 11, 1) goes with a confirm, 12 with a back-out or refusal, and 13
      // with a cursor move.
      switch (argValues[0]) {
      case 0:
        if (buttonState[0] == 0) {
          // The scan ends with index equal to the button count when nothing is touched, so the
          // test after it means some button was.
          int index = 0;
          while (index < panels[activePanel].size()) {
            if (panels[activePanel].getElement(index).isPressed()) {
              break;
            }
            index++;
          }
          if (index < panels[activePanel].size()) {
            panels[activePanel].setSelected((int)cursors[0][0], false);
            // The byte cast keeps selections in -128..127, so a list longer than 128 entries would
            // wrap to negative indices.
            cursors[0][0] = (short)(byte)index;
            panels[activePanel].setSelected((int)cursors[0][0], true);
            dirtyFlags = ((short)(dirtyFlags | 0x2));
          }
        }
        // Bits 0x1004 or menu button 5 step the cursor back; bits 0x8100 or menu button 6 step it
        // forward.
        if ((((buttonState[1] | buttonState[2]) & 0x1004) == 0) && (!menuWindow.getElement(5).isReleased())) {
          if ((((buttonState[1] | buttonState[2]) & 0x8100) == 0) && (!menuWindow.getElement(6).isReleased())) {
            // With no confirm, cancel or click there is nothing to do this frame, and break leaves
            // the switch.
            if (((buttonState[1] & 0x230020) == 0) && (!panels[activePanel].getElement((int)cursors[0][0]).isReleased()) && (!menuWindow.getElement(3).isReleased())) break;
            // Confirming entry 0 or 1 opens its list. Confirming entry 2 falls through to the same
            // close path as cancel.
            if (((buttonState[1] & 0x10020) != 0) || (panels[activePanel].getElement((int)cursors[0][0]).isReleased())) {
              setParam(1, 11, 1);
              if (cursors[0][0] != 2) {
                argValues[0] = 1;
                dirtyFlags = ((short)(dirtyFlags | 0x3));
                return;
              }
            }
            // Closing drops layer 0, restores the mode saved in actIndex and actParam, releases
            // actors 4 to 14 and clears column 1 of the twelve unitStats rows before the full
            // repaint.
            setParam(1, 12, 1);
            setTextLine(0, null);
            panels[activePanel].deactivate();
            setActive(false);
            needsRedraw = false;
            argValues = null;
            startEvent(actIndex, actParam);
            for (int index = 0; index < 4; index++) {
              cursors[0][index] = 0;
            }
            for (int index = 4; index <= 14; index++) {
              releaseActor(index);
            }
            for (int index = 0; index < 12; index++) {
              unitStats[index][1] = 0;
            }
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
            reportStatus();
            menuWindow.getElement(3).activate();
            menuWindow.getElement(2).reset();
            return;
          }
          dirtyFlags = ((short)(dirtyFlags | 0x2));
          setParam(1, 13, 1);
          panels[activePanel].setSelected((int)cursors[0][0], false);
          // Forward wraps: with 3 entries, 2 becomes (2 + 1) % 3 = 0.
          cursors[0][0] = (short)(byte)((cursors[0][0] + 1) % cursors[0][2]);
          panels[activePanel].setSelected((int)cursors[0][0], true);
          dirtyFlags = ((short)(dirtyFlags | 0x2));
          return;
        }
        dirtyFlags = ((short)(dirtyFlags | 0x2));
        setParam(1, 13, 1);
        panels[activePanel].setSelected((int)cursors[0][0], false);
        // Back wraps the other way: -1 becomes the last entry, cursors[0][2] - 1.
        cursors[0][0] = (short)(cursors[0][0] - 1);
        if (cursors[0][0] < 0) cursors[0][0] = (short)(byte)(cursors[0][2] - 1);
        panels[activePanel].setSelected((int)cursors[0][0], true);
        dirtyFlags = ((short)(dirtyFlags | 0x2));
        return;
      case 1:
        // Entry 1 with nothing sellable stays on the top menu instead of opening an empty list.
        if ((cursors[0][0] == 1) && (countSellableItems() == 0)) {
          argValues[0] = 0;
          dirtyFlags = ((short)(dirtyFlags | 0xF));
          return;
        }
        // Entry 0 goes to state 2 and entry 1 to state 3.
        argValues[0] = (cursors[0][0] + 2);
        cursors[1][0] = 0;
        if (cursors[0][0] == 0) {
          tradeResult = -1;
          // Prices are reloaded from baseCounts each time the list opens, so changes to costTable
          // last only while it is open.
          for (int index = 0; index < 211; index++) {
            costTable[0][index] = baseCounts[0][index];
          }
          scrollOffset = 0;
          visibleRows = 4;
          cursors[1][2] = 0;
          // Only non-negative entries are counted, but rows are later read by position. So the
          // valid entries of an animGrid row must come before any negative ones.
          for (int index = 0; index < 30; index++) {
            if (animGrid[argValues[2]][index] >= 0) {
              cursors[1][2]++;
            }
          }
          loadData(9, 28, 0);
          setSkillSlot(4, 1, 0, 0, 0, 0, 1,
            screenWidth - 298 - 96 - 30 - 4, 102, 298, 208, 0, 0, 0, 0);
          setSkillSlot(5, 1, 0, 0, 0, 0, 1,
            scrolledX + 320, 102, 392, 204, 0, 0, 0, 0);
          setSkillSlot(6, 1, 0, 0, 0, 0, 1,
            screenWidth - 34 - 294, 42, 294, 54, 0, 0, 0, 0);
          dirtyFlags = ((short)(dirtyFlags | 0xD));
          panels[activePanel].clear();
          activePanel = 3;
          panels[activePanel].setButtonCount(cursors[1][2]);
          // The scroll range is rows times 48, less the 190-pixel view and a 6-pixel margin, and
          // never below zero. For example, 6 rows give 288 - 196 = 92.
          panels[activePanel].setViewport(
            screenWidth - 298 - 96 - 30 - 4, 112, 298, 190, 0,
            Math.max(0, cursors[1][2] * 48 - 190 - 6));
          panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
          for (int index = 0; index < cursors[1][2]; index++) {
            panels[activePanel].addButton(1,
              screenWidth - 298 - 96 - 30 - 4 + 14, index * 48 + 114, 228, 42);
          }
          if (cursors[1][2] > 0) {
            panels[activePanel].setSelected((int)cursors[1][0], true);
          }
          return;
        }
        // cursors[1][1] is the sell category, 0 to 3, and starts at 0.
        cursors[1][1] = 0;
        for (int index = 0; index < 211; index++) {
          costTable[1][index] = baseCounts[1][index];
        }
        cursors[1][2] = 0;
        scrollOffset = 0;
        visibleRows = 6;
        // buildSellList fills indexMap and cursors[1][2] for category 0, and the panel sizes below
        // rely on both.
        buildItemList(0, 1);
        setSkillSlot(4, 1, 0, 0, 0, 0, 1, screenWidth - 392 - 44, 102, 392, 208, 0, 0, 0, 0);
        setSkillSlot(5, 1, 0, 0, 0, 0, 1, scrolledX + 320, 102, 392, 204, 0, 0, 0, 0);
        setSkillSlot(6, 1, 0, 0, 0, 0, 1, screenWidth - 34 - 294, 42, 294, 54, 0, 0, 0, 0);
        dirtyFlags = ((short)(dirtyFlags | 0xD));
        panels[activePanel].clear();
        // Panel 2 holds the two arrow buttons that state 3 reads through panels[2].getButton(0)
        // and getButton(1).
        activePanel = 2;
        panels[activePanel].setButtonCount(2);
        panels[activePanel].setViewport(screenWidth - 392 - 44, 102, 392, 38, 0, 0);
        panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
        panels[activePanel].addButton(6, screenWidth - 392 - 44 + 196 - 116, 110, 54, 32);
        panels[activePanel].addButton(7, screenWidth - 392 - 44 + 196 + 120 - 54, 110, 54, 32);

        activePanel = 3;
        panels[activePanel].setButtonCount(cursors[1][2]);
        // The list has two columns, so rows are (n + 1) / 2. For example, 5 entries make 3 rows,
        // and 144 - 144 gives a scroll range of 0.
        panels[activePanel].setViewport(
          screenWidth - 392 - 44, 160, 392, 142, 0,
          Math.max(0, (cursors[1][2] + 1) / 2 * 48 - 142 - 2));
        panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
        // Even indices go left and odd ones 180 pixels right. Index 3 lands in column 1, row 1, at
        // y = 208.
        for (int index = 0; index < cursors[1][2]; index++) {
          panels[activePanel].addButton(1,
            screenWidth - 392 - 44 + 8 + index % 2 * 180, index / 2 * 48 + 160, 174, 42);
        }
        return;
      case 2:
        // tradeResult 2 (gold2 below the price) and 0 (count already at the cap) show a message.
        // Any confirm, cancel or tap dismisses it before the list takes input again.
        if ((tradeResult == 2) || (tradeResult == 0)) {
          if (((buttonState[1] & 0x230020) == 0) && (!menuWindow.getElement(3).isReleased()) && (!panels[activePanel].getElement(0).isReleased())) break;
          setParam(1, 12, 1);
          tradeResult = -1;
          dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          panels[activePanel].deactivate();
          activePanel = 3;
          panels[activePanel].activate();
          return;
        }
        scrollCursor(1, true, 4095, 4095, 38);
        if (((buttonState[1] & 0x220000) == 0) && (!menuWindow.getElement(3).isReleased())) {
          if (buttonState[0] == 0) {
            int index = 0;
            while (index < panels[activePanel].size()) {
              if (panels[activePanel].getElement(index).isPressed()) {
                break;
              }
              index++;
            }
            if (index < panels[activePanel].size()) {
              setParam(1, 13, 1);
              panels[activePanel].setSelected((int)cursors[1][0], false);
              cursors[1][0] = (short)(byte)index;
              panels[activePanel].setSelected((int)cursors[1][0], true);
              // scrollTop follows a touch-scrolled list at 38 pixels per row.
              scrollOffset = ((byte)(panels[activePanel].getScrollY() / 38));
              dirtyFlags = ((short)(dirtyFlags | 0xFFF));
            }
          }
          if (((buttonState[1] & 0x10020) == 0) && (!panels[activePanel].getElement((int)cursors[1][0]).isReleased())) {
            return;
          }
          setParam(1, 11, 1);

          short itemIndex = animGrid[argValues[2]][cursors[1][0]];
          int displayedValue = findMappedValue(itemIndex);
          // A count of -1 passes like a count below 99, matching state 4, which treats any
          // negative count as none held.
          if ((displayedValue == -1) || (displayedValue < 99)) {
            // The quantity dialog opens only when gold2 covers one unit, so a quantity of 1 passes
            // the affordability loop in state 4.
            if (gold2 >= costTable[0][itemIndex]) {
              argValues[0] = 4;
              // cursors[9][0] is the quantity being chosen, and it starts at 1.
              cursors[9][0] = 1;
              dirtyFlags = ((short)(dirtyFlags | 0xFFF));
              panels[activePanel].clear();
              activePanel = 4;
              panels[activePanel].setButtonCount(4);
              // Dialog buttons are 0 decrease, 1 increase, 2 confirm and 3 cancel, as read in
              // states 4 and 5.
              panels[activePanel].setViewport(screenWidth / 2 - 134, 70, 268, 206, 0, 0);
              panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
              panels[activePanel].addButton(
                6, screenWidth / 2 - 134 + 102, 112, 54, 32);
              panels[activePanel].addButton(
                7, screenWidth / 2 - 134 + 268 - 8 - 54, 112, 54, 32);
              panels[activePanel].addButton(
                1, screenWidth / 2 - 134 + 14, 220, 106, 42);
              panels[activePanel].addButton(
                1, screenWidth / 2 - 134 + 146, 220, 106, 42);
            } else {
              tradeResult = 2;
              dirtyFlags = ((short)(dirtyFlags | 0xFFF));
              panels[activePanel].clear();
              activePanel = 6;
              panels[activePanel].setButtonCount(1);
              panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
              panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
              panels[activePanel].addButton(0, 0, 0, screenWidth, screenHeight);
            }
          } else {
            tradeResult = 0;
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
            panels[activePanel].clear();
            activePanel = 6;
            panels[activePanel].setButtonCount(1);
            panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
            panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
            panels[activePanel].addButton(0, 0, 0, screenWidth, screenHeight);
          }
          return;
        }
        setParam(1, 12, 1);
        argValues[0] = 0;
        dirtyFlags = ((short)(dirtyFlags | 0x3));
        panels[activePanel].deactivate();
        activePanel = 1;
        panels[activePanel].activate();
        return;
      case 3:
        if ((((buttonState[1] | buttonState[2]) & 0x1004) == 0) && (!menuWindow.getElement(5).isReleased())) {
          if ((((buttonState[1] | buttonState[2]) & 0x8100) == 0) && (!menuWindow.getElement(6).isReleased())) {
            // Bits 0x2010 or the left arrow step the category back, wrapping 0 to 3. Bits 0x4040
            // or the right arrow step it forward.
            if (((buttonState[1] & 0x2010) != 0) || (panels[2].getElement(0).isPressed())) {
              setParam(1, 13, 1);
              cursors[1][1] = ((short)(cursors[1][1] - 1));
              if (cursors[1][1] < 0) cursors[1][1] = 3;
              scrollOffset = 0;
              // The list is rebuilt for the new category and the cursor and scroll are reset,
              // because the old position may not exist in the new list.
              buildItemList(cursors[1][1], 1);
              cursors[1][0] = 0;
              dirtyFlags = ((short)(dirtyFlags | 0xFFF));
              panels[activePanel].setButtonCount(cursors[1][2]);
              panels[activePanel].setViewport(
                screenWidth - 392 - 44, 160, 392, 142, 0,
                Math.max(0, (cursors[1][2] + 1) / 2 * 48 - 142 - 2));
              for (int index = 0; index < cursors[1][2]; index++) {
                panels[activePanel].addButton(1,
                  screenWidth - 392 - 44 + 8 + index % 2 * 180, index / 2 * 48 + 160, 174, 42);
              }
              return;
            }
            if (((buttonState[1] & 0x4040) != 0) || (panels[2].getElement(1).isPressed())) {
              setParam(1, 13, 1);
              cursors[1][1] = ((short)(byte)((cursors[1][1] + 1) % 4));
              scrollOffset = 0;
              buildItemList(cursors[1][1], 1);
              cursors[1][0] = 0;
              dirtyFlags = ((short)(dirtyFlags | 0xFFF));
              panels[activePanel].setButtonCount(cursors[1][2]);
              panels[activePanel].setViewport(
                screenWidth - 392 - 44, 160, 392, 142, 0,
                Math.max(0, (cursors[1][2] + 1) / 2 * 48 - 142 - 2));
              panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
              for (int index = 0; index < cursors[1][2]; index++) {
                panels[activePanel].addButton(1,
                  screenWidth - 392 - 44 + 8 + index % 2 * 180, index / 2 * 48 + 160, 174, 42);
              }
              return;
            }
            if (((buttonState[1] & 0x220000) == 0) && (!menuWindow.getElement(3).isReleased())) {
              if (buttonState[0] == 0) {
                int index = 0;
                while (index < panels[activePanel].size()) {
                  if (panels[activePanel].getElement(index).isPressed()) {
                    break;
                  }
                  index++;
                }
                if (index < panels[activePanel].size()) {
                  setParam(1, 13, 1);
                  panels[activePanel].setSelected((int)cursors[1][0], false);
                  cursors[1][0] = (short)(byte)index;
                  panels[activePanel].setSelected((int)cursors[1][0], true);
                  scrollOffset = ((byte)(panels[activePanel].getScrollY() / 38));
                  dirtyFlags = ((short)(dirtyFlags | 0xFFF));
                }
              }
              // The count check stops a tap from reading button 0 of an empty list. A key confirm
              // on an empty list still reaches the indexMap test below.
              if (((buttonState[1] & 0x10020) == 0) && ((panels[activePanel].size() <= 0) || (!panels[activePanel].getElement((int)cursors[1][0]).isReleased()))) {
                return;
              }
              // A negative indexMap entry holds no item, so confirming it only plays the refusal.
              if (indexMap[cursors[1][0]] < 0) {
                setParam(1, 12, 1);
              } else {
                setParam(1, 11, 1);
                short itemId = itemTable2[indexMap[cursors[1][0]]][0];
                // An item can be sold only with an id of 0 or above and a sell price above zero;
                // otherwise nothing happens.
                if ((itemId >= 0) && (costTable[1][itemId] > 0)) {
                  argValues[0] = 5;
                  cursors[9][0] = 1;
                  dirtyFlags = ((short)(dirtyFlags | 0xFFF));
                  panels[activePanel].clear();
                  activePanel = 4;
                  panels[activePanel].setButtonCount(4);
                  panels[activePanel].setViewport(screenWidth / 2 - 134, 70, 268, 206, 0, 0);
                  panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                  panels[activePanel].addButton(
                    6, screenWidth / 2 - 134 + 102, 112, 54, 32);
                  panels[activePanel].addButton(
                    7, screenWidth / 2 - 134 + 268 - 8 - 54, 112, 54, 32);
                  panels[activePanel].addButton(
                    1, screenWidth / 2 - 134 + 14, 220, 106, 42);
                  panels[activePanel].addButton(
                    1, screenWidth / 2 - 134 + 146, 220, 106, 42);
                }
              }
              return;
            }
            setParam(1, 12, 1);
            argValues[0] = 0;
            dirtyFlags = ((short)(dirtyFlags | 0x3));
            panels[2].deactivate();
            panels[activePanel].deactivate();
            activePanel = 1;
            panels[activePanel].activate();
            return;
          }
          setParam(1, 13, 1);
          panels[activePanel].setSelected((int)cursors[1][0], false);
          cursors[1][0] = ((short)(cursors[1][0] + 1));
          // Moving past the last entry wraps to 0 and scrolls to the top. Moving below the visible
          // window scrolls one row: with visibleRows 6, scrollTop 0 and cursor 6, scrollTop
          // becomes 1.
          if (cursors[1][0] >= cursors[1][2]) {
            cursors[1][0] = 0;
            if (scrollOffset != 0) {
              scrollOffset = 0;
              dirtyFlags = ((short)(dirtyFlags | 0xFFF));
            }
          } else if (cursors[1][0] >= scrollOffset + visibleRows) {
            scrollOffset = ((byte)(scrollOffset + 1));
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          }
          dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          panels[activePanel].setSelected((int)cursors[1][0], true);
          if ((scrollOffset * 38 < panels[activePanel].getScrollY()) || ((scrollOffset + visibleRows) * 38 >= panels[activePanel].getScrollY()))
          {
            panels[activePanel].setScrollY(scrollOffset * 38);
          }
          return;
        }
        if (cursors[1][2] > 0) {
          setParam(1, 13, 1);
          panels[activePanel].setSelected((int)cursors[1][0], false);
          cursors[1][0] = ((short)(cursors[1][0] - 1));
          if (cursors[1][0] < 0) {
            // Moving up from the first entry jumps to the last and scrolls so it sits at the
            // bottom. For example, 10 entries with 6 visible give scrollTop 4.
            cursors[1][0] = ((short)(byte)(cursors[1][2] - 1));
            if (cursors[1][2] < visibleRows) {
              scrollOffset = 0;
            } else {
              scrollOffset = ((byte)(cursors[1][2] - visibleRows));
              dirtyFlags = ((short)(dirtyFlags | 0xFFF));
            }
          } else if (cursors[1][0] < scrollOffset) {
            scrollOffset = ((byte)(scrollOffset - 1));
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          }
          dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          panels[activePanel].setSelected((int)cursors[1][0], true);
          if ((scrollOffset * 38 < panels[activePanel].getScrollY()) || ((scrollOffset + visibleRows) * 38 >= panels[activePanel].getScrollY()))
          {
            panels[activePanel].setScrollY(scrollOffset * 38);
          }
        }
        return;
      case 4:
      {
        // 0x5044 is 0x1004 | 0x4040 and 0xA110 is 0x8100 | 0x2010, so either key word adjusts the
        // quantity. The 0x1004 and 0x8100 bits step by 10, the others by 1.
        if ((((buttonState[1] | buttonState[2]) & 0x5044) == 0) && (!panels[activePanel].getElement(1).isPressed())) {
          if ((((buttonState[1] | buttonState[2]) & 0xA110) == 0) && (!panels[activePanel].getElement(0).isPressed())) {
            if (((buttonState[1] & 0x220000) == 0) && (!menuWindow.getElement(3).isReleased()) &&
              (!panels[activePanel].getElement(3).isReleased()))
            {
              // Confirm charges and delivers the items. Both confirm and cancel return to the list
              // in state 2 and set unitStats rows 4 and 5.
              if (((buttonState[1] & 0x10020) == 0) &&
                (!panels[activePanel].getElement(2).isReleased())) return;
              setParam(1, 11, 1);
              argValues[0] = 2;
              unitStats[4][1] = 1;
              unitStats[5][1] = 1;
              dirtyFlags = ((short)(dirtyFlags | 0xFFF));
              panels[activePanel].deactivate();
              activePanel = 3;
              panels[activePanel].activate();

              // amount keeps the total charged, quantity times unit price; for example, 3 at 120
              // is 360. tradeResult 1 marks the purchase as done for state 2.
              amount = cursors[9][0] * costTable[0][animGrid[argValues[2]][cursors[1][0]]];
              short itemIndex = animGrid[argValues[2]][cursors[1][0]];
              gold2 -= amount;
              addItem(itemIndex, (int)cursors[9][0]);
              tradeResult = 1;
              return;
            }
            setParam(1, 12, 1);
            argValues[0] = 2;
            unitStats[4][1] = 1;
            unitStats[5][1] = 1;
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
            panels[activePanel].deactivate();
            activePanel = 3;
            panels[activePanel].activate();
            return;
          }
          setParam(1, 13, 1);
          if (((buttonState[1] | buttonState[2]) & 0x8100) != 0) cursors[9][0] = ((short)(cursors[9][0] - 10));
          else
            cursors[9][0] = ((short)(cursors[9][0] - 1));
          if (cursors[9][0] < 1) cursors[9][0] = 1;
          return;
        }
        setParam(1, 13, 1);
        if (((buttonState[1] | buttonState[2]) & 0x1004) != 0) {
          cursors[9][0] = ((short)(cursors[9][0] + 10));
        } else {
          cursors[9][0] = ((short)(cursors[9][0] + 1));
        }
        // Three caps apply in order: 99 overall, then 99 less the count held, then the most gold2
        // covers. Holding 90 with price 100 and gold2 500, a quantity of 11 becomes 9, then 5.
        if (cursors[9][0] >= 99) cursors[9][0] = 99;
        int displayedValue = findMappedValue(animGrid[argValues[2]][cursors[1][0]]);
        int maxCount = displayedValue < 0 ? 99 : 99 - displayedValue;
        if (cursors[9][0] > maxCount) cursors[9][0] = ((short)(byte)maxCount);
        while (gold2 - cursors[9][0] * costTable[0][animGrid[argValues[2]][cursors[1][0]]] < 0)
        {
          cursors[9][0] = ((short)(cursors[9][0] - 1));
        }
        return;
      }
      case 5:
      {
        if ((((buttonState[1] | buttonState[2]) & 0x5044) != 0) || (panels[activePanel].getElement(1).isPressed())) {
          setParam(1, 13, 1);
          if (((buttonState[1] | buttonState[2]) & 0x1004) != 0) {
            cursors[9][0] = ((short)(cursors[9][0] + 10));
          } else {
            cursors[9][0] = ((short)(cursors[9][0] + 1));
          }
          // Selling is capped by the stock column of the item's itemTable2 row, not by 99.
          short stock = itemTable2[indexMap[cursors[1][0]]][1];
          if (cursors[9][0] > stock) {
            cursors[9][0] = ((short)(byte)stock);
          }
          return;
        }
        if ((((buttonState[1] | buttonState[2]) & 0xA110) != 0) || (panels[activePanel].getElement(0).isPressed())) {
          setParam(1, 13, 1);
          if (((buttonState[1] | buttonState[2]) & 0x8100) != 0) cursors[9][0] = ((short)(cursors[9][0] - 10));
          else
            cursors[9][0] = ((short)(cursors[9][0] - 1));
          if (cursors[9][0] < 1) cursors[9][0] = 1;
          return;
        }
        if (((buttonState[1] & 0x220000) == 0) && (!menuWindow.getElement(3).isReleased()) &&
          (!panels[activePanel].getElement(3).isReleased()))
        {
          if (((buttonState[1] & 0x10020) == 0) &&
            (!panels[activePanel].getElement(2).isReleased())) return;
          setParam(1, 11, 1);
          argValues[0] = 3;
          unitStats[4][1] = 1;
          unitStats[5][1] = 1;
          dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          // The price is looked up from the row's item id after removeItem has run.
          reduceItemCount(itemTable2[indexMap[cursors[1][0]]][0], cursors[9][0]);
          amount = cursors[9][0] * costTable[1][itemTable2[indexMap[cursors[1][0]]][0]];
          gold2 += amount;
          // gold2 is capped at 9999999.
          if (gold2 > 9999999) gold2 = 9999999;
          // Selling the last sellable item returns to the top menu, since the sell list would be
          // empty.
          if ((cursors[0][0] == 1) && (countSellableItems() == 0)) {
            argValues[0] = 0;
            panels[activePanel].deactivate();
            activePanel = 1;
            panels[activePanel].activate();
            return;
          }
          // When the row's stock reaches zero, the list is rebuilt and the cursor, scroll range
          // and scroll position reset to the top.
          if (itemTable2[indexMap[cursors[1][0]]][1] <= 0) {
            panels[3].setSelected((int)cursors[1][0], false);
            buildItemList(cursors[1][1], 1);
            cursors[1][0] = 0;
            scrollOffset = 0;
            panels[3].refresh();
            panels[3].setMaxScroll(Math.max(0, (cursors[1][2] + 1) / 2 * 48 - 142 - 2));
            panels[3].setScrollY(0);
            panels[3].setSelected((int)cursors[1][0], true);
          }
          panels[activePanel].deactivate();
          activePanel = 3;
          panels[activePanel].activate();
          // The arrow panel 2 is reactivated alongside the list.
          panels[2].activate();
          return;
        }
        setParam(1, 12, 1);
        argValues[0] = 3;
        unitStats[4][1] = 1;
        unitStats[5][1] = 1;
        dirtyFlags = ((short)(dirtyFlags | 0xFFF));
        panels[activePanel].deactivate();
        activePanel = 3;
        panels[activePanel].activate();
        return;
      }
      case 40:
        if (buttonState[0] == 0) {
          int index = 0;
          while (index < panels[activePanel].size()) {
            if (panels[activePanel].getElement(index).isPressed()) {
              break;
            }
            index++;
          }
          if (index < panels[activePanel].size()) {
            panels[activePanel].setSelected((int)cursors[0][0], false);
            cursors[0][0] = (short)(byte)index;
            panels[activePanel].setSelected((int)cursors[0][0], true);
            dirtyFlags = ((short)(dirtyFlags | 0x1));
          }
        }
        if ((((buttonState[1] | buttonState[2]) & 0x1004) == 0) && (!menuWindow.getElement(5).isReleased())) {
          if ((((buttonState[1] | buttonState[2]) & 0x8100) == 0) && (!menuWindow.getElement(6).isReleased())) {
            if (((buttonState[1] & 0x230020) == 0) && (!panels[activePanel].getElement((int)cursors[0][0]).isReleased()) && (!menuWindow.getElement(3).isReleased())) break;
            if (((buttonState[1] & 0x10020) != 0) || (panels[activePanel].getElement((int)cursors[0][0]).isReleased())) {
              if (cursors[0][0] == 0) {
                setParam(1, 11, 1);
                // Entry 0 opens a fixed list of 15 entries priced in seed through dataShortsB.
                // indexMap is cleared to -1, then mapped 0 to 14 one to one.
                phase = 8;
                argValues[0] = 46;
                tradeResult = -1;
                cursors[1][2] = 0;
                for (int index = 0; index < 211; index++) {
                  indexMap[index] = -1;
                }
                for (int index = 0; index < 15; index++) {
                  indexMap[cursors[1][2]] = ((short)index);
                  cursors[1][2]++;
                }
                cursors[1][0] = 0;
                scrollOffset = 0;
                visibleRows = 5;

                setSkillSlot(4, 1, 0, 0, 0, 0, 1,
                  scrolledX + 72, 32, 408, 204, 0, 0, 0, 0);
                setSkillSlot(6, 1, 0, 0, 0, 0, 1,
                  scrolledX + 72, 236, 408, 84, 0, 0, 0, 0);

                dirtyFlags = ((short)(dirtyFlags | 0xFFF));
                // Snapshot of seed, gold2 and the 15 item counts, restored when the save is
                // cancelled in state 50. The order of savedLevels must match the item ids in state
                // 47 and state 50.
                cursorX = seed;
                cursorY = gold2;
                savedLevels[0] = ((short)findMappedValue(15));
                savedLevels[1] = ((short)findMappedValue(16));
                savedLevels[2] = ((short)findMappedValue(26));
                savedLevels[3] = ((short)findMappedValue(27));
                savedLevels[4] = ((short)findMappedValue(28));
                savedLevels[5] = ((short)findMappedValue(29));
                savedLevels[6] = ((short)findMappedValue(30));
                savedLevels[7] = ((short)findMappedValue(37));
                savedLevels[8] = ((short)findMappedValue(38));
                savedLevels[9] = ((short)findMappedValue(39));
                savedLevels[10] = ((short)findMappedValue(40));
                savedLevels[11] = ((short)findMappedValue(41));
                savedLevels[12] = ((short)findMappedValue(42));
                savedLevels[13] = ((short)findMappedValue(196));
                savedLevels[14] = ((short)findMappedValue(197));
                panels[activePanel].clear();
                activePanel = 3;
                panels[activePanel].setButtonCount(cursors[1][2]);
                panels[activePanel].setViewport(
                  scrolledX + 72, 44, 418, 184, 0,
                  Math.max(0, cursors[1][2] * 38 - 184 - 6));
                panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                for (int index = 0; index < cursors[1][2]; index++) {
                  panels[activePanel].addButton(1,
                    scrolledX + 72 + 10, index * 38 + 44, 372, 32);
                }
                if (cursors[1][2] > 0) {
                  panels[activePanel].setSelected((int)cursors[1][0], true);
                }
                return;
              }
              if ((cursors[0][0] == 1) || (cursors[0][0] == 2)) {
                setParam(1, 11, 1);
                // Entries 1 and 2 go to save-slot selection with the cursor on the slot stored in
                // configBytes[6] at the last save.
                argValues[0] = 42;
                state[3] = 0;
                for (int index = 0; index < 3; index++) {
                  readRecord(index, true);
                }
                loadResource(12, 19, 0);
                cursors[2][0] = ((short)configBytes[6]);
                setSkillSlot(2, 1, 0, 0, 0, 0, 1,
                  0, 0, screenWidth, screenHeight, 0, 0, 0, 0);
                cursors[3][0] = 0;
                cursors[3][2] = 0;
                cursors[3][1] = 0;
                cursors[3][3] = 0;
                dirtyFlags = ((short)(dirtyFlags | 0xFFF));
                panels[activePanel].clear();
                activePanel = 2;
                panels[activePanel].setButtonCount(3);
                panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                panels[activePanel].addButton(0, screenWidth / 2 - 196, 46, 364, 90);
                panels[activePanel].addButton(0, screenWidth / 2 - 196, 136, 364, 90);
                panels[activePanel].addButton(0, screenWidth / 2 - 196, 226, 364, 90);
                return;
              }
              if (cursors[0][0] == 3) {
                setParam(1, 11, 1);
                argValues[0] = 56;
                dirtyFlags = ((short)(dirtyFlags | 0xFFF));
                cursors[1][0] = 0;
                panels[activePanel].clear();
                activePanel = 5;
                panels[activePanel].setButtonCount(2);
                panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                for (int index = 0; index < 2; index++) {
                  panels[activePanel].addButton(1,
                    scrolledX + 72 + 40, index * 56 + 162, 272, 40);
                }
                panels[activePanel].setSelected((int)cursors[1][0], true);
                return;
              }
              if (cursors[0][0] == 4) {
                setParam(1, 11, 1);
                argValues[0] = 60;
                dirtyFlags = ((short)(dirtyFlags | 0xFFF));
                cursors[1][0] = 0;
                panels[activePanel].clear();
                // State 60 hides menu buttons 5 and 6 and shows them again when it exits.
                menuWindow.getElement(5).reset();
                menuWindow.getElement(6).reset();
                return;
              }
              if (cursors[0][0] == 5) {
                // With no connection a message is shown and the menu stays in state 40.
                if (!isOnline(dragon.getApplicationContext())) {
                  showMessage("通信できませんでした。通信状況をご確認ください。");
                } else {
                  openOnlineShop();
                }
                return;
              }
            }
            setParam(1, 12, 1);
            panels[activePanel].deactivate();
            menuWindow.getElement(3).activate();
            // Outside battle the menu closes fully. With inBattle set, it instead resets to cursor
            // 8 of 9 in cursors[0], with the scroll saved in savedScrollTop.
            if (!inBattle) {
              setTextLine(0, null);
              argValues[0] = -1;
              argValues = null;
              startEvent(actIndex, actParam);
              for (int index = 0; index < 4; index++) {
                cursors[0][index] = 0;
              }
              for (int index = 4; index <= 14; index++) {
                releaseActor(index);
              }
              for (int index = 0; index < 12; index++) {
                unitStats[index][1] = 0;
              }
              loadScene(false);
              loadScene(true);
              dirtyFlags = ((short)(dirtyFlags | 0xFFF));
              reportStatus();
            } else {
              inBattle = false;

              argValues[0] = -1;
              argValues = null;
              for (int index = 0; index < 4; index++) {
                cursors[0][index] = 0;
              }
              for (int index = 4; index <= 14; index++) {
                releaseActor(index);
              }
              for (int index = 0; index < 12; index++) {
                unitStats[index][1] = 0;
              }
              dirtyFlags = ((short)(dirtyFlags | 0xFFF));
              setSkillSlot(0, 1, 0, 0, 0, 0, 1,
                0, 0, 240, 240, 0, 0, 0, 0);
              cursors[0][0] = 8;
              cursors[0][2] = 9;
              cursors[8][0] = 0;
              cursors[8][1] = 0;
              scrollOffset = 0;
              state[1] = 1;
              state[2] = 0;
              phase = 0;
              activePanel = 0;
              panels[activePanel].activate();
              scrollOffset = savedScroll;
              visibleRows = 5;
            }
            return;
          }
          setParam(1, 13, 1);
          panels[activePanel].setSelected((int)cursors[0][0], false);
          cursors[0][0] = (short)(byte)((cursors[0][0] + 1) % cursors[0][2]);
          panels[activePanel].setSelected((int)cursors[0][0], true);
          dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          return;
        }
        setParam(1, 13, 1);
        panels[activePanel].setSelected((int)cursors[0][0], false);
        cursors[0][0] = (short)(cursors[0][0] - 1);
        if (cursors[0][0] < 0) {
          cursors[0][0] = (short)(byte)(cursors[0][2] - 1);
        }
        panels[activePanel].setSelected((int)cursors[0][0], true);
        dirtyFlags = ((short)(dirtyFlags | 0xFFF));
        return;
      case 42:
        if ((buttonState[0] == 0) && (!menuWindow.getElement(0).isHit())) {
          int index = 0;
          while (index < panels[activePanel].size()) {
            if (panels[activePanel].getElement(index).isPressed()) {
              break;
            }
            index++;
          }
          if (index < panels[activePanel].size()) {
            cursors[2][0] = (short)(byte)index;
          }
        }
        if (((buttonState[1] & 0x220000) == 0) && (!menuWindow.getElement(3).isReleased())) {
          if (((buttonState[1] | buttonState[2]) & 0x1004) != 0) {
            setParam(1, 13, 1);
            cursors[2][0] = (short)(cursors[2][0] - 1);
            // There are three save slots, wrapping 0 to 2 in both directions.
            if (cursors[2][0] < 0) cursors[2][0] = 2;
            dirtyFlags = ((short)(dirtyFlags | 0x2));
          } else {
            if (((buttonState[1] | buttonState[2]) & 0x8100) != 0) {
              setParam(1, 13, 1);
              cursors[2][0] = (short)(cursors[2][0] + 1);
              if (cursors[2][0] > 2) cursors[2][0] = 0;
              dirtyFlags = ((short)(dirtyFlags | 0x2));
            } else {
              // A tap confirms only when buttonState[3] is zero; a key confirm does not check it.
              if (((buttonState[1] & 0x10020) != 0) || ((buttonState[3] == 0) && (panels[activePanel].getElement((int)cursors[2][0]).isReleased()))) {
                setParam(1, 11, 1);
                argValues[0] = 43;
                state[3] = 1;
                cursors[3][0] = 1;
                // The confirmation dialog is drawn into a fresh 272 by 98 sprite held in
                // images[6].
                images[6] = createScaledImage(272, 98);
                graphics[6] = images[6].getGraphics();
                setSkillSlot(3, 1, 0, 0, 0, 0, 1,
                  screenWidth / 2 - 136, 134, 272, 98, 0, 0, 0, 0);
                dirtyFlags = ((short)(dirtyFlags | 0xFFF));
                panels[activePanel].clear();
                activePanel = 3;
                panels[activePanel].setButtonCount(2);
                panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                // The offset converts the dialog's left edge to screen pixels, using scale and
                // scaleY as percentages and dividing after each multiply. With width 800, scale
                // 150 and scaleY 100: (400 - 136) * 150 / 100 = 396. The two buttons below are
                // placed relative to the dialog.
                panels[activePanel].setOffset(
                  offsetX + (screenWidth / 2 - 136) * scale / 100 * scaleY / 100,
                  offsetY + scale * 134 / 100 * scaleY / 100, 0, 0);
                panels[activePanel].addButton(1, 18, 44, 106, 40);
                panels[activePanel].addButton(1, 149, 44, 106, 40);
              }
            }
          }
        } else {
          setParam(1, 12, 1);
          // Cancel returns according to the top-menu entry in cursors[0][0]: 3 to state 56, 4 to
          // state 57, and any other to state 40.
          if (cursors[0][0] == 3) {
            argValues[0] = 56;
            panels[activePanel].deactivate();
            activePanel = 5;
            panels[activePanel].activate();
          } else if (cursors[0][0] == 4) {
            argValues[0] = 57;
            panels[activePanel].deactivate();
            activePanel = 5;
            panels[activePanel].activate();
          } else {
            argValues[0] = 40;
            panels[activePanel].deactivate();
            activePanel = 1;
            panels[activePanel].activate();
          }
          releaseActor(5);
          unitStats[1][1] = 0;
          dirtyFlags = ((short)(dirtyFlags | 0xFFF));
        }
        return;
      case 43:
        if ((buttonState[0] == 0) && (!menuWindow.getElement(3).isHit())) {
          int index = -1;
          if (panels[activePanel].getElement(0).isPressed()) index = 0;
          if (panels[activePanel].getElement(1).isPressed()) {
            index = 1;
          }
          if (index >= 0) {
            panels[activePanel].setSelected((int)cursors[3][0], false);
            cursors[3][0] = (short)(byte)index;
            panels[activePanel].setSelected((int)cursors[3][0], true);
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          }
        }
        if (((buttonState[1] & 0x220000) == 0) && (!menuWindow.getElement(3).isReleased()))
        {
          if (((buttonState[1] | buttonState[2]) & 0xF154) != 0) {
            setParam(1, 13, 1);
            panels[activePanel].setSelected((int)cursors[3][0], false);
            // Any 0xF154 key, the union of 0x5044 and 0xA110, toggles between the two buttons.
            cursors[3][0] = (short)(byte)((cursors[3][0] + 1) % 2);
            panels[activePanel].setSelected((int)cursors[3][0], true);
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          } else {
            if (((buttonState[1] & 0x10020) != 0) || (panels[activePanel].getElement((int)cursors[3][0]).isReleased())) {
              // Button 1 declines and returns to slot selection; button 0 saves.
              if (cursors[3][0] == 1) {
                setParam(1, 12, 1);
                argValues[0] = 42;
                state[3] = 0;
                releaseActor(6);
                unitStats[3][1] = 0;
                panels[activePanel].deactivate();
                activePanel = 2;
                panels[activePanel].activate();
                dirtyFlags = ((short)(dirtyFlags | 0xFFF));
              }
              else {
                setParam(1, 11, 1);
                buildSaveRecord(cursors[2][0]);
                // The chosen slot is stored in configBytes[6] before writeSave, so it is saved
                // with the record and preselected next time.
                configBytes[6] = ((byte)cursors[2][0]);
                writeSave();

                argValues[0] = 44;
                state[3] = 1;
                setTextLine(0, null);
                dirtyFlags = ((short)(dirtyFlags | 0xFFF));
                panels[activePanel].deactivate();
                activePanel = 4;
                panels[activePanel].setButtonCount(1);
                panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                panels[activePanel].addButton(0, 0, 0, screenWidth, screenHeight);
              }
              return;
            }
          }
        } else {
          setParam(1, 12, 1);
          argValues[0] = 42;
          state[3] = 0;
          releaseActor(6);
          unitStats[3][1] = 0;
          panels[activePanel].deactivate();
          activePanel = 2;
          panels[activePanel].activate();
          dirtyFlags = ((short)(dirtyFlags | 0xFFF));
        }
        return;
      case 44:
        if (((buttonState[1] & 0x10020) != 0) || (panels[activePanel].getElement(0).isReleased())) {
          setParam(1, 11, 1);
          panels[activePanel].deactivate();
          // What follows the save depends on the top-menu entry in cursors[0][0].
          if (cursors[0][0] == 1) {
            argValues[0] = 54;
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
            // billingResult, purchaseToken and errorCode are cleared before each request, so state
            // 54 waits until a new result sets billingResult to 0 or above.
            billingResult = -1;
            purchaseToken = null;
            errorCode = null;
            dragon.restorePurchases();
          } else if (cursors[0][0] == 2) {
            argValues[0] = 54;
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
            billingResult = -1;
            purchaseToken = null;
            errorCode = null;
            dragon.purchase("");
          } else if (cursors[0][0] == 3) {
            dragon.openUrl("market://details?id=" + dragon.getPackageName());
            // hasSaveFlag is set and written at once, before the menu moves on.
            hasSaveFlag = true;
            writeSave();

            argValues[0] = 40;
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
            panels[activePanel].deactivate();
            activePanel = 1;
            panels[activePanel].activate();
          } else if (cursors[0][0] == 4) {
            //終了
            dragon.openUrl("market://details?id=" + dragon.getPackageName());
            hasSaveFlag = true;
            writeSave();

            panels[activePanel].deactivate();
            setTextLine(0, null);
            menuWindow.getElement(3).activate();

            argValues[0] = -1;
            argValues = null;
            startEvent(actIndex, actParam);
            for (int index = 0; index < 4; index++) {
              cursors[0][index] = 0;
            }
            for (int index = 4; index <= 14; index++) {
              releaseActor(index);
            }
            for (int index = 0; index < 12; index++) {
              unitStats[index][1] = 0;
            }
            loadScene(false);
            loadScene(true);
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
            reportStatus();
          }
        }
        return;
      case 46:
        if (((buttonState[1] & 0x220000) == 0) && (!menuWindow.getElement(3).isReleased())) {
          if (buttonState[0] == 0) {
            int index = 0;
            while (index < panels[activePanel].size()) {
              if (panels[activePanel].getElement(index).isPressed()) {
                break;
              }
              index++;
            }
            if (index < panels[activePanel].size()) {
              setParam(1, 13, 1);
              panels[activePanel].setSelected((int)cursors[1][0], false);
              cursors[1][0] = (short)(byte)index;
              scrollOffset = ((byte)(panels[activePanel].getScrollY() / 38));
              panels[activePanel].setSelected((int)cursors[1][0], true);
              dirtyFlags = ((short)(dirtyFlags | 0xFFF));
            }
          }
          if (((buttonState[1] & 0x10020) == 0) && (!panels[activePanel].getElement((int)cursors[1][0]).isReleased())) {
            scrollItems(1, 4095, 4095, 38);
            return;
          }
          setParam(1, 11, 1);
          short itemIndex = indexMap[cursors[1][0]];
          // isBelowLimit failing refuses with tradeResult 0, and seed below the dataShortsB price
          // refuses with tradeResult 2. Both show their message in state 48.
          if (isBelowLimit(itemIndex)) {
            if (seed >= dataShortsB[itemIndex]) {
              argValues[0] = 47;
              // The dialog opens with button 1, the decline, selected.
              cursors[2][0] = 1;
              setSkillSlot(7, 1, 0, 0, 0, 0, 1,
                scrolledX + 80, 120, 320, 82, 0, 0, 0, 0);
              dirtyFlags = ((short)(dirtyFlags | 0xFFF));
              tradeResult = -1;
              panels[activePanel].clear();
              activePanel = 4;
              panels[activePanel].setButtonCount(2);
              panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
              panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
              panels[activePanel].addButton(
                1, scrolledX + 80 + 160 - 56 - 44, 152, 88, 40);
              panels[activePanel].addButton(
                1, scrolledX + 80 + 160 - 56 - 44 + 112, 152, 88, 40);
              panels[activePanel].setSelected(
                (int)cursors[2][0], true);
            } else {
              tradeResult = 2;
              setTextLine(0, null);
              argValues[0] = 48;
              dirtyFlags = ((short)(dirtyFlags | 0xFFF));
              panels[activePanel].clear();
              activePanel = 4;
              panels[activePanel].setButtonCount(1);
              panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
              panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
              panels[activePanel].addButton(0, 0, 0, screenWidth, screenHeight);
            }
            return;
          }
          tradeResult = 0;
          setTextLine(0, null);
          argValues[0] = 48;
          dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          panels[activePanel].clear();
          activePanel = 4;
          panels[activePanel].setButtonCount(1);
          panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
          panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
          panels[activePanel].addButton(0, 0, 0, screenWidth, screenHeight);
          return;
        } else {
          setParam(1, 12, 1);
          // cursorX holds seed from entry, so leaving after any change goes to state 49 to offer a
          // save; otherwise it returns to state 40.
          if (cursorX != seed) {
            argValues[0] = 49;
            setTextLine(1, null);
            setTextLine(0, null);
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
            panels[activePanel].clear();
            activePanel = 4;
            panels[activePanel].setButtonCount(1);
            panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
            panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
            panels[activePanel].addButton(0, 0, 0, screenWidth, screenHeight);
            return;
          }
          argValues[0] = 40;
          dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          panels[activePanel].deactivate();
          activePanel = 1;
          panels[activePanel].activate();
          return;
        }
      case 47:
        if (buttonState[0] == 0) {
          int index = -1;
          if (panels[activePanel].getElement(0).isPressed()) index = 0;
          if (panels[activePanel].getElement(1).isPressed()) {
            index = 1;
          }
          if (index >= 0) {
            panels[activePanel].setSelected((int)cursors[2][0], false);
            cursors[2][0] = (short)(byte)index;
            panels[activePanel].setSelected((int)cursors[2][0], true);
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          }
        }
        if (((buttonState[1] | buttonState[2]) & 0xF154) != 0) {
          setParam(1, 13, 1);
          panels[activePanel].setSelected((int)cursors[2][0], false);
          // XOR with 1 flips the selection between 0 and 1.
          cursors[2][0] = (short)(cursors[2][0] ^ 0x1);
          panels[activePanel].setSelected((int)cursors[2][0], true);
          dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          return;
        }
        if (((buttonState[1] & 0x230020) != 0) || (panels[activePanel].getElement((int)cursors[2][0]).isReleased()) || (menuWindow.getElement(3).isReleased())) {
          // Button 1 or any cancel declines. Only button 0 with a confirm carries out the trade.
          if ((cursors[2][0] == 1) || (((buttonState[1] & 0x220000) != 0) || (menuWindow.getElement(3).isReleased())))
          {
            setParam(1, 12, 1);
            unitStats[4][1] = 1;
            unitStats[5][1] = 1;
            unitStats[6][1] = 1;
            argValues[0] = 46;
            panels[activePanel].deactivate();
            activePanel = 3;
            panels[activePanel].activate();
            tradeResult = -1;
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          }
          else {
            setParam(1, 11, 1);
            short itemIndex = indexMap[cursors[1][0]];
            // This case order must match savedLevels, which snapshots the same item ids in the
            // same order.
            switch (itemIndex) {
            case 0:
              addItem(15, 1);
              break;
            case 1:
              addItem(16, 1);
              break;
            case 2:
              addItem(26, 1);
              break;
            case 3:
              addItem(27, 1);
              break;
            case 4:
              addItem(28, 1);
              break;
            case 5:
              addItem(29, 1);
              break;
            case 6:
              addItem(30, 1);
              break;
            case 7:
              addItem(37, 1);
              break;
            case 8:
              addItem(38, 1);
              break;
            case 9:
              addItem(39, 1);
              break;
            case 10:
              addItem(40, 1);
              break;
            case 11:
              addItem(41, 1);
              break;
            case 12:
              addItem(42, 1);
              break;
            case 13:
              addItem(196, 1);
              break;
            case 14:
              addItem(197, 1);
            }
            // seed is charged after the item is added, and tradeResult 1 reports success in state
            // 48.
            seed -= dataShortsB[itemIndex];
            tradeResult = 1;
            setTextLine(0, null);
            argValues[0] = 48;
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
            panels[activePanel].clear();
            activePanel = 5;
            panels[activePanel].setButtonCount(1);
            panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
            panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
            panels[activePanel].addButton(0, 0, 0, screenWidth, screenHeight);
          }
          // The dialog cursor row is cleared whichever way it closed.
          for (int index = 0; index < 4; index++) {
            cursors[2][index] = 0;
          }
        }
        return;
      case 48:
        if (((buttonState[1] & 0x10020) != 0) || (panels[activePanel].getElement(0).isReleased())) {
          setParam(1, 11, 1);
          dirtyFlags = ((short)(dirtyFlags | 0x5));
          for (int index = 0; index < 4; index++) {
            cursors[9][index] = 0;
          }
          argValues[0] = 46;
          dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          tradeResult = -1;
          panels[activePanel].deactivate();
          activePanel = 3;
          panels[activePanel].activate();
        }
        return;
      case 49:
        if (((buttonState[1] & 0x10020) != 0) || (panels[activePanel].getElement(0).isReleased())) {
          setParam(1, 11, 1);
          argValues[0] = 50;
          state[3] = 0;
          // This mirrors state 42 for the save offered after leaving the seed list.
          for (int index = 0; index < 3; index++) {
            readRecord(index, true);
          }
          loadResource(12, 19, 0);
          cursors[2][0] = ((short)configBytes[6]);
          setSkillSlot(2, 1, 0, 0, 0, 0, 1,
            0, 0, screenWidth, screenHeight, 0, 0, 0, 0);
          cursors[3][0] = 0;
          cursors[3][2] = 0;
          cursors[3][1] = 0;
          cursors[3][3] = 0;
          dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          panels[activePanel].deactivate();
          activePanel = 3;
          panels[activePanel].setButtonCount(3);
          panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
          panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
          panels[activePanel].addButton(0, screenWidth / 2 - 196, 46, 364, 90);
          panels[activePanel].addButton(0, screenWidth / 2 - 196, 136, 364, 90);
          panels[activePanel].addButton(0, screenWidth / 2 - 196, 226, 364, 90);
          return;
        }
        return;
      case 50:
        if ((buttonState[0] == 0) && (!menuWindow.getElement(0).isHit())) {
          int index = 0;
          while (index < panels[activePanel].size()) {
            if (panels[activePanel].getElement(index).isPressed()) {
              break;
            }
            index++;
          }
          if (index < panels[activePanel].size()) {
            cursors[2][0] = (short)(byte)index;
          }
        }
        if (((buttonState[1] & 0x220000) == 0) && (!menuWindow.getElement(3).isReleased())) {
          if (((buttonState[1] | buttonState[2]) & 0x1004) != 0) {
            setParam(1, 13, 1);
            cursors[2][0] = (short)(cursors[2][0] - 1);
            if (cursors[2][0] < 0) cursors[2][0] = 2;
          } else {
            if (((buttonState[1] | buttonState[2]) & 0x8100) != 0) {
              setParam(1, 13, 1);
              cursors[2][0] = (short)(cursors[2][0] + 1);
              if (cursors[2][0] > 2) cursors[2][0] = 0;
            } else {
              if (((buttonState[1] & 0x10020) != 0) || ((buttonState[3] == 0) && (panels[activePanel].getElement((int)cursors[2][0]).isReleased()))) {
                setParam(1, 11, 1);
                argValues[0] = 51;
                state[3] = 1;
                cursors[3][0] = 1;
                images[6] = createScaledImage(272, 98);
                graphics[6] = images[6].getGraphics();
                setSkillSlot(3, 1, 0, 0, 0, 0, 1,
                  screenWidth / 2 - 136, 134, 272, 98, 0, 0, 0, 0);
                dirtyFlags = ((short)(dirtyFlags | 0xFFF));
                setTextLine(1, null);
                setTextLine(0, null);
                panels[activePanel].clear();
                activePanel = 4;
                panels[activePanel].setButtonCount(2);
                panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                panels[activePanel].setOffset(
                  offsetX + (screenWidth / 2 - 136) * scale / 100 * scaleY / 100,
                  offsetY + scale * 134 / 100 * scaleY / 100, 0, 0);
                panels[activePanel].addButton(1, 18, 44, 106, 40);
                panels[activePanel].addButton(1, 149, 44, 106, 40);
              }
            }
          }
        } else {
          setParam(1, 12, 1);
          argValues[0] = 40;
          releaseActor(5);
          unitStats[1][1] = 0;
          dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          // Cancelling this save undoes everything done in the seed list: seed, gold2 and the
          // counts of the 15 item ids go back to the snapshot.
          seed = cursorX;
          gold2 = cursorY;
          // Every itemTable2 row with a matching id gets its count restored; rows with other ids
          // keep theirs.
          for (int index = 0; index < 211; index++) {
            if (itemTable2[index][0] == 15) itemTable2[index][1] = savedLevels[0];
            if (itemTable2[index][0] == 16) itemTable2[index][1] = savedLevels[1];
            if (itemTable2[index][0] == 26) itemTable2[index][1] = savedLevels[2];
            if (itemTable2[index][0] == 27) itemTable2[index][1] = savedLevels[3];
            if (itemTable2[index][0] == 28) itemTable2[index][1] = savedLevels[4];
            if (itemTable2[index][0] == 29) itemTable2[index][1] = savedLevels[5];
            if (itemTable2[index][0] == 30) itemTable2[index][1] = savedLevels[6];
            if (itemTable2[index][0] == 37) itemTable2[index][1] = savedLevels[7];
            if (itemTable2[index][0] == 38) itemTable2[index][1] = savedLevels[8];
            if (itemTable2[index][0] == 39) itemTable2[index][1] = savedLevels[9];
            if (itemTable2[index][0] == 40) itemTable2[index][1] = savedLevels[10];
            if (itemTable2[index][0] == 41) itemTable2[index][1] = savedLevels[11];
            if (itemTable2[index][0] == 42) itemTable2[index][1] = savedLevels[12];
            if (itemTable2[index][0] == 196) itemTable2[index][1] = savedLevels[13];
            if (itemTable2[index][0] == 197) itemTable2[index][1] = savedLevels[14];
          }
          setTextLine(1, null);
          setTextLine(0, null);
          panels[activePanel].deactivate();
          activePanel = 1;
          panels[activePanel].activate();
          return;
        }
        return;
      case 51:
        if ((buttonState[0] == 0) && (!menuWindow.getElement(0).isHit())) {
          int index = -1;
          if (panels[activePanel].getElement(0).isPressed()) index = 0;
          if (panels[activePanel].getElement(1).isPressed()) {
            index = 1;
          }
          if (index >= 0) {
            panels[activePanel].setSelected((int)cursors[3][0], false);
            cursors[3][0] = (short)(byte)index;
            panels[activePanel].setSelected((int)cursors[3][0], true);
            dirtyFlags = ((short)(dirtyFlags | 0x4));
          }
        }
        if (((buttonState[1] & 0x220000) == 0) && (!menuWindow.getElement(3).isReleased()))
        {
          if (((buttonState[1] | buttonState[2]) & 0xF154) != 0) {
            setParam(1, 13, 1);
            panels[activePanel].setSelected((int)cursors[3][0], false);
            cursors[3][0] = (short)(byte)((cursors[3][0] + 1) % 2);
            panels[activePanel].setSelected((int)cursors[3][0], true);
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          } else {
            if (((buttonState[1] & 0x10020) != 0) || (panels[activePanel].getElement((int)cursors[3][0]).isReleased())) {
              if (cursors[3][0] == 1) {
                setParam(1, 12, 1);
                argValues[0] = 50;
                state[3] = 0;
                releaseActor(6);
                unitStats[3][1] = 0;
                setTextLine(1, null);
                setTextLine(0, null);
                panels[activePanel].deactivate();
                activePanel = 3;
                panels[activePanel].activate();
              } else
              {
                setParam(1, 11, 1);
                buildSaveRecord(cursors[2][0]);
                configBytes[6] = ((byte)cursors[2][0]);
                // After this save, leaving goes through state 52 to state 40 without restoring the
                // snapshot.
                writeSave();

                argValues[0] = 52;
                state[3] = 1;
                setTextLine(0, null);
                dirtyFlags = ((short)(dirtyFlags | 0xFFF));
                panels[activePanel].deactivate();
                activePanel = 5;
                panels[activePanel].setButtonCount(1);
                panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                panels[activePanel].addButton(0, 0, 0, screenWidth, screenHeight);
              }
            }
          }
        } else {
          setParam(1, 12, 1);
          argValues[0] = 50;
          state[3] = 0;
          releaseActor(6);
          unitStats[3][1] = 0;
          setTextLine(1, null);
          setTextLine(0, null);
          panels[activePanel].deactivate();
          activePanel = 3;
          panels[activePanel].activate();
        }
        return;
      case 52:
        if (((buttonState[1] & 0x10020) != 0) || (panels[activePanel].getElement(0).isReleased())) {
          setParam(1, 11, 1);
          argValues[0] = 40;
          adjustTimer = 0;
          setTextLine(1, null);
          setTextLine(0, null);
          dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          panels[activePanel].deactivate();
          activePanel = 1;
          panels[activePanel].activate();
          return;
        }
        return;
      case 53:
        if (buttonState[0] == 0) {
          int index = 0;
          while (index < panels[activePanel].size()) {
            if (panels[activePanel].getElement(index).isPressed()) {
              break;
            }
            index++;
          }
          if (index < panels[activePanel].size()) {
            panels[activePanel].setSelected((int)cursors[1][0], false);
            cursors[1][0] = (short)(byte)index;
            panels[activePanel].setSelected((int)cursors[1][0], true);
            dirtyFlags = ((short)(dirtyFlags | 0x2));
          }
        }
        if (((buttonState[1] & 0x220000) != 0) || (menuWindow.getElement(3).isReleased())) {
          setParam(1, 12, 1);
          argValues[0] = 40;
          dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          panels[activePanel].deactivate();
          activePanel = 1;
          panels[activePanel].activate();
          return;
        }
        if (((buttonState[1] | buttonState[2]) & 0x1004) != 0) {
          setParam(1, 13, 1);
          panels[activePanel].setSelected((int)cursors[1][0], false);
          cursors[1][0] = ((short)(cursors[1][0] - 1));
          if (cursors[1][0] < 0) cursors[1][0] = ((short)(byte)(cursors[1][2] - 1));
          panels[activePanel].setSelected((int)cursors[1][0], true);
          dirtyFlags = ((short)(dirtyFlags | 0x2));
        } else {
          if (((buttonState[1] | buttonState[2]) & 0x8100) != 0) {
            setParam(1, 13, 1);
            panels[activePanel].setSelected((int)cursors[1][0], false);
            cursors[1][0] = ((short)(byte)((cursors[1][0] + 1) % cursors[1][2]));
            panels[activePanel].setSelected((int)cursors[1][0], true);
            dirtyFlags = ((short)(dirtyFlags | 0x2));
          } else {
            if (((buttonState[1] & 0x10020) != 0) || (panels[activePanel].getElement((int)cursors[1][0]).isReleased())) {
              // An entry is bought only while seed plus its costs value stays at or under 13000.
              // For example, seed 12500 with a cost of 1000 is refused.
              if (seed + costs[cursors[1][0]] <= 13000) {
                setParam(1, 11, 1);
                argValues[0] = 54;
                dirtyFlags = ((short)(dirtyFlags | 0xFFF));
                setTextLine(0, null);
                panels[activePanel].deactivate();
                billingResult = -1;
                purchaseToken = null;
                errorCode = null;
                // The id comes from itemNames3 at the cursor, and the outcome is polled in state
                // 54 through billingResult.
                dragon.purchase(itemNames3[cursors[1][0]]);
              } else {
                setParam(1, 12, 1);
              }
            }
          }
        }
        return;
      case 54:
        // This state is polled every frame. A negative billingResult means no result yet, so it
        // keeps waiting.
        if (billingResult >= 0) {
          if (billingResult == 0) {
            // On success, pendingPoints is added to seed and saved at once, before the message is
            // built. It is then cleared so it cannot be added twice.
            seed += pendingPoints;
            writeSave();
            labels[0] = ("" + pendingPoints);
            message = expandMessage(146);
            pendingPoints = 0;
          } else if (billingResult == 1) {
            // errorCode is tested for null before any equals call. Codes not listed are shown as
            // is through formatMessage(166), with the code in labels[0].
            if ((errorCode == null) || (errorCode.equals(""))) {
              message = strings[147];
            } else if (errorCode.equals("NOTPAY")) {
              message = strings[148];
            } else if (errorCode.equals("NOTACCESS")) {
              message = strings[149];
            } else if (errorCode.equals("SUSPENSION")) {
              message = strings[150];
            } else if (errorCode.equals("ACCESSERROR")) {
              message = strings[151];
            } else if ((errorCode.equals("ERR1")) || (errorCode.equals("ERR2")) || (errorCode.equals("ERR3")))
            {
              message = strings[152];
            } else if (errorCode.equals("BILLINGERROR_NOTSUPPORTED")) {
              message = strings[153];
            } else if (errorCode.equals("BILLINGERROR_USER_CANCELED")) {
              message = strings[154];
            } else if (errorCode.equals("BILLINGERROR_RESULT_SERVICE_UNAVAILABLE")) {
              message = strings[155];
            } else if (errorCode.equals("BILLINGERROR_RESULT_BILLING_UNAVAILABLE")) {
              message = strings[156];
            } else if (errorCode.equals("BILLINGERROR_RESULT_ITEM_UNAVAILABLE")) {
              message = strings[157];
            } else if (errorCode.equals("BILLINGERROR_RESULT_DEVELOPER_ERROR")) {
              message = strings[158];
            } else if (errorCode.equals("BILLINGERROR_RESULT_ERROR")) {
              message = strings[159];
            } else if (errorCode.equals("BILLINGERROR_NOTREPUEST")) {
              message = strings[160];
            } else if (errorCode.equals("BILLINGERRORNOT_SERVER")) {
              message = strings[269];
            } else if (errorCode.equals("TIMEOUT")) {
              message = strings[161];
            } else if (errorCode.equals("NULL")) {
              message = strings[162];
            } else if (errorCode.equals("BILLINGERROR_ITEM_ALREADY_OWNED")) {
              message = strings[163];
            } else if (errorCode.equals("BILLINGERROR_ITEM_NOT_OWNED")) {
              message = strings[164];
            } else if (errorCode.equals("BILLINGERROR_VERIFICATION_FAILED")) {
              message = strings[165];
            } else {
              labels[0] = (errorCode);
              message = expandMessage(166);
            }
          } else if (billingResult == 2) {
            message = strings[168];
          } else if (billingResult != 3) {
            if (billingResult == 4) {
              labels[0] = (errorCode);
              message = expandMessage(169);
            } else if (billingResult == 10) {
            }
          }
          // Results other than 3 and 10 show their message in state 55. Result 3 reissues
          // queryItems and stays here, and 10 builds the list of itemCount2 entries in state 53.
          if ((billingResult != 3) && (billingResult != 10)) {
            argValues[0] = 55;
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
            resultIndex = 0;
            activePanel = 3;
            panels[activePanel].setButtonCount(1);
            panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
            panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
            panels[activePanel].addButton(0, 0, 0, screenWidth, screenHeight);
            return;
          }
          if (billingResult == 3) {
            billingResult = -1;
            purchaseToken = null;
            errorCode = null;
            dragon.queryItems(itemNames3);
            return;
          }
          argValues[0] = 53;
          dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          cursors[1][0] = 0;
          cursors[1][2] = ((short)itemCount2);
          activePanel = 2;
          panels[activePanel].setButtonCount(cursors[1][2]);
          panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
          panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
          for (int index = 0; index < cursors[1][2]; index++) {
            panels[activePanel].addButton(1, scrolledX + 72, index * 56 + 56, 336, 40);
          }
          panels[activePanel].setSelected((int)cursors[1][0], true);
        }
        return;
      case 55:
        // 0x210020 is the confirm bits 0x10020 plus 0x200000.
        if (((buttonState[1] & 0x210020) != 0) || (panels[activePanel].getElement(0).isReleased())) {
          setParam(1, 11, 1);
          panels[activePanel].deactivate();
          // Top-menu entry 0 returns to state 53; any other entry returns to state 40.
          if (cursors[0][0] == 0) {
            for (int index = 0; index < 4; index++) {
              cursors[9][index] = 0;
            }
            argValues[0] = 53;
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
            activePanel = 2;
            panels[activePanel].activate();
          }
          else {
            argValues[0] = 40;
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
            activePanel = 1;
            panels[activePanel].activate();
          }
        }
        return;
      case 56:
      case 57:
        if (buttonState[0] == 0) {
          int index = -1;
          if (panels[activePanel].getElement(0).isPressed()) index = 0;
          if (panels[activePanel].getElement(1).isPressed()) {
            index = 1;
          }
          if (index >= 0) {
            panels[activePanel].setSelected((int)cursors[1][0], false);
            cursors[1][0] = (short)(byte)index;
            panels[activePanel].setSelected((int)cursors[1][0], true);
            dirtyFlags = ((short)(dirtyFlags | 0x4));
          }
        }
        // 0x9104 is 0x1004 | 0x8100, so either direction toggles the two options.
        if (((buttonState[1] | buttonState[2]) & 0x9104) != 0) {
          setParam(1, 13, 1);
          panels[activePanel].setSelected((int)cursors[1][0], false);
          cursors[1][0] = (short)(cursors[1][0] ^ 0x1);
          panels[activePanel].setSelected((int)cursors[1][0], true);
          dirtyFlags = ((short)(dirtyFlags | 0x4));
          return;
        }
        if (((buttonState[1] & 0x230020) != 0) || (panels[activePanel].getElement((int)cursors[1][0]).isReleased()) || (menuWindow.getElement(3).isReleased()))
        {
          // Option 0 opens save-slot selection unless a cancel came in the same frame; everything
          // else backs out.
          if ((cursors[1][0] == 0) && (!menuWindow.getElement(3).isReleased()) &&
            ((buttonState[1] & 0x220000) == 0)) {
            setParam(1, 11, 1);
            argValues[0] = 42;
            state[3] = 0;
            for (int index = 0; index < 3; index++) {
              readRecord(index, true);
            }
            loadResource(12, 19, 0);
            cursors[2][0] = ((short)configBytes[6]);
            setSkillSlot(2, 1, 0, 0, 0, 0, 1,
              0, 0, screenWidth, screenHeight, 0, 0, 0, 0);
            cursors[3][0] = 0;
            cursors[3][2] = 0;
            cursors[3][1] = 0;
            cursors[3][3] = 0;
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
            panels[activePanel].clear();
            activePanel = 2;
            panels[activePanel].setButtonCount(3);
            panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
            panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
            panels[activePanel].addButton(0, screenWidth / 2 - 196, 46, 364, 90);
            panels[activePanel].addButton(0, screenWidth / 2 - 196, 136, 364, 90);
            panels[activePanel].addButton(0, screenWidth / 2 - 196, 226, 364, 90);
            return;
          }
          setParam(1, 12, 1);
          // State 56 returns to the top menu, while 57 closes the whole menu the same way the
          // final exit does.
          if (argValues[0] == 56) {
            argValues[0] = 40;
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
            panels[activePanel].deactivate();
            activePanel = 1;
            panels[activePanel].activate();
          }
          else if (argValues[0] == 57) {
            panels[activePanel].deactivate();
            setTextLine(0, null);
            menuWindow.getElement(3).activate();
            argValues[0] = -1;
            argValues = null;
            startEvent(actIndex, actParam);
            for (int index = 0; index < 4; index++) {
              cursors[0][index] = 0;
            }
            for (int index = 4; index <= 14; index++) {
              releaseActor(index);
            }
            for (int index = 0; index < 12; index++) {
              unitStats[index][1] = 0;
            }
            loadScene(false);
            loadScene(true);
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
            reportStatus();
          }
        }
        return;
      case 60:
        // Only the 0x200000 cancel bit leaves this state; 0x20000 alone does not.
        if (((buttonState[1] & 0x200000) == 0) && (!menuWindow.getElement(3).isReleased()))
        {
          if ((((buttonState[1] | buttonState[2]) & 0x1004) != 0) || (menuWindow.getElement(5).isReleased())) {
            // There are four pages, wrapping 0 to 3, and no setParam call is made while paging.
            cursors[1][0] = ((short)(cursors[1][0] - 1));
            if (cursors[1][0] < 0) cursors[1][0] = 3;
            dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          } else {
            if ((((buttonState[1] | buttonState[2]) & 0x8100) != 0) || (menuWindow.getElement(6).isReleased())) {
              cursors[1][0] = ((short)(cursors[1][0] + 1));
              if (cursors[1][0] > 3) cursors[1][0] = 0;
              dirtyFlags = ((short)(dirtyFlags | 0xFFF));
            }
          }
        } else {
          argValues[0] = 40;
          cursors[1][0] = 0;
          dirtyFlags = ((short)(dirtyFlags | 0xFFF));
          // Shows menu buttons 5 and 6 again, which entry 4 of state 40 hid.
          menuWindow.getElement(5).activate();
          menuWindow.getElement(6).activate();
          setParam(1, 12, 1);
          activePanel = 1;
          panels[activePanel].activate();
        }
        return;
      default:
        break;
      }
    }
    catch (Exception e) {}
  }
}
