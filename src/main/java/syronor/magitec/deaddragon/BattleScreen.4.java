package syronor.magitec.deaddragon;

import android.graphics.Point;
import engine.lib.graphics.Font;
import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite2;
import engine.lib.graphics.Sprite;
import java.util.Random;

/**
 * Field-mode state and per-frame logic. Each object is one row of objects[][], with up to 500
 * rows. Row 0 is the player, with x in [2], y in [3], facing in [9], velocity in [5] and [6], and
 * remaining move frames in [27].
 */
class BattleScreen extends BasePanel implements Runnable {
   int offsetX;
   int offsetY;
   int scale;
   int areaWidth;
   int areaHeight;
   int scrollX;
   int screenWidth;
   int screenHeight;
   short[][] partyStats;
   boolean dirtyFlag;
   short savedEncounterSteps;
   boolean busyFlag;
   boolean autoMoveRequested;
   short moveStep;
   short moveTimer;
   short moveOriginX;
   short moveOriginY;
   boolean interactRequested;
   ButtonPanel[] panels;
   int activePanel;
   ButtonPanel menuWindow;
   int destX;
   int destY;
   int targetTileX;
   int targetTileY;
   int cursorX;
   int cursorY;
   int cursorWidth;
   int cursorHeight;
   boolean autoMoving;
   boolean inputFlag;
   int cameraWidth;
   int cameraHeight;
   int mapOffsetX;
   int mapOffsetY;
   int eventQueueIndex;
   boolean confirmed;
   boolean stepToggle;
   int tickCount;
   int stepCount;
   boolean redrawFlag;
   int eventStep;
   int waitCount;
   GameData gameData;
   Sprite2 workPicture;
   Point touchPoint = new Point();
   Point lastTouchPoint = new Point();
   boolean pauseFlag = false;
   boolean resumeFlag = false;
   boolean loadedFlag = false;
   byte fadeLevel = 0;
   byte fadeStep = 0;
   int frameCount = 0;
   short dirtyFlags = 4095;
   byte scrollFlags = 0;
   Random random = new Random();
   short lastIndex = -1;
   Font[] fonts = new Font[4];
   String[] messages = new String[2];
   int[] buttonState = new int[4];
   int[] encounterSettings = new int[2];
   int[] reserveValues = new int[2];
   short[] offset = new short[2];
   Sprite2[] images = new Sprite2[20];
   Sprite[] graphics = new Sprite[20];
   byte pictureIndex = 0;
   short[][] textOffsets;
   byte[] state;
   byte[] configBytes;
   short floorSafeSteps;
   short visionSteps;
   short repelSteps;
   short buffSteps;
   short[][] cursors;
   StringBuffer[] messageBuffers;
   byte[] messageFlags;
   boolean messageDone;
   byte[] entryValues;
   byte inputQuantity;
   byte fieldState;
   byte resumeEventType;
   short resumeEventId;
   int choiceResult;
   short[][] spriteBounds;
   int[] choiceValues;
   byte[] choiceMap;
   byte keyRepeatCount;
   int stateTimer;
   byte pendingTouchObject;
   short[] tileMap;
   short mapWidth;
   short mapHeight;
   short tileSetType;
   short battleBackground;
   int moveLockTimer;
   int inputDelay;
   short[] stats;
   short[] prevLocation;
   byte terrainType;
   byte menuPage;
   short cameraX;
   short cameraY;
   short[] cameraRect;
   byte partySize;
   short[][] objects;
   short activeObject;
   int[][] partyStatus;
   short[][] memberData;
   short[] talkInfo;
   boolean floorDamage;
   boolean frozen;
   boolean rideQueued;
   boolean riding;
   byte landingTimer;
   byte rideTransition;
   byte menuScroll;
   byte menuRows;
   short[][] equipmentTable;
   String[][] itemNames;
   int gold2;
   byte mapBlink;
   short messageLength;
   short messageCursor;
   byte messagePage;
   boolean messageDirty;
   byte creditIndex;
   short[] enemyGroup;
   short[][] encounterZones;
   short[] iconIds;
   short[][] enemyTable;
   int turnTimer;
   int encounterId;
   int[][] guestStats;
   short[] battleSlots;
   short[][] worldPoints;
   short[] passableLimits;
   int touchTarget;
   String[] messageArgs;
   boolean choiceOpen;
   short[][] eventQueue;
   boolean rideDisabled;
   Thread thread;

   /**
    * Runs one frame. sceneState[1] selects the field (0), the menu (1) or the world map (2). On
    * the field, fieldState picks the sub-state: free movement (0), delayed resume (2), quantity
    * entry (3), choice menus (4 to 7), sub-screen (8), encounter transition (9) or credits (15).
    * Object updates and scripted scrolling follow.
    */
   void updateMap() {
      int scanIndex = 0;
      mode: switch (state[1]) {
         case 0:
            switch (fieldState) {
               case 0:
                  // Objects touched while walking (kinds 58 and 106 below) are stored in
                  // pendingTouchObject, and their event runs here on a later frame. Pending walk
                  // and interaction requests are dropped first.
                  if (pendingTouchObject >= 0) {
                     autoMoving = false;
                     autoMoveRequested = false;
                     interactRequested = false;
                     if (objects[pendingTouchObject][22] >= 0) {
                        talkInfo[0] = -1;
                        setState(2, objects[pendingTouchObject][22]);
                        startEvent(2, objects[pendingTouchObject][22]);
                        pendingTouchObject = -1;
                     }
                     break;
                  }
                  // encounterId is set by the step counter further down on an earlier frame. break
                  // mode skips object updates, player movement and the camera for this frame.
                  // savedEncounterSteps keeps the configured interval from encounterSettings[0].
                  if (encounterId >= 0) {
                     setTextLine(1, null);
                     setTextLine(0, null);
                     fieldState = 9;
                     stateTimer = 0;
                     savedEncounterSteps = (short) encounterSettings[0];
                     setParam(0, -1, 1);
                     break mode;
                  }
                  // advance the idle animation of visible objects every fourth frame
                  if (!frozen && (frameCount & 3) == 0) {
                     for (scanIndex = 0; scanIndex < 500; scanIndex++) {
                        if (objects[scanIndex][1] >= 0
                              && (objects[scanIndex][1] < 43 || objects[scanIndex][1] >= 85 && objects[scanIndex][1] <= 100 || objects[scanIndex][1] == 104)
                              && (objects[scanIndex][2] - cameraX > -objects[scanIndex][7] && objects[scanIndex][2] - cameraX < screenWidth
                              && objects[scanIndex][3] - cameraY > -(objects[scanIndex][8] + 8) && objects[scanIndex][3] - cameraY < screenHeight || stats[0] == 0)) {
                           // Objects of kinds below 43, 85 to 100, or 104 cycle frame [18] through
                           // 0..3. They must be in view, which is widened to the left by the
                           // object's width [7] and upward by its height [8] + 8, unless
                           // location[0] is 0.
                           objects[scanIndex][18] = (short) ((objects[scanIndex][18] + 1) % 4);
                        }
                     }
                  }
                  if (state[1] == 0) {
                     // objects[0][27] holds the player's remaining movement frames. New input is
                     // read only when it is 0 and moveLockTimer has run out.
                     if (objects[0][27] == 0 && moveLockTimer <= 0) {
                        cameraRect[0] = 0;
                        cameraRect[1] = 0;
                        objects[0][5] = 0;
                        objects[0][6] = 0;
                        int index;
                        for (index = 1; index < 500; index++) {
                           if (objects[index][1] >= 0 && objects[index][1] >= 0) {
                              if (objects[index][22] == 172) {
                                 // Event-172 objects fire when the player's box (x..x+16 by
                                 // y+16..y+32) overlaps an area from 16 left to 32 right of the
                                 // object and from 32 to 144 below it. The flag at [23] + 40 is
                                 // set first.
                                 if (hitTest(objects[0][2], objects[0][3], 0, 16, 16, 32, objects[index][2], objects[index][3], -16, 32, 32,
                                       144)) {
                                    activeObject = (short) index;
                                    setFlagBit(objects[index][23] + 40, true);
                                    setState(2, objects[index][22]);
                                    startEvent(2, objects[index][22]);
                                 }
                              } else if (objects[index][22] == 173) {
                                 // the watcher turns around every 32 frames
                                 if (frameCount % 32 == 0) {
                                    // The order 0, 2, 1, 3 turns the watcher up, left, down,
                                    // right, so a full circle takes 128 frames.
                                    if (objects[index][9] == 0) {
                                       objects[index][9] = 2;
                                    } else if (objects[index][9] == 2) {
                                       objects[index][9] = 1;
                                    } else if (objects[index][9] == 1) {
                                       objects[index][9] = 3;
                                    } else if (objects[index][9] == 3) {
                                       objects[index][9] = 0;
                                    }
                                 }
                                 int spotted = 0;
                                 // The sight zone follows the facing. Up covers x-16..x+32 by
                                 // y-48..y+16, and down covers y+32..y+96. Left covers x-64..x by
                                 // y..y+48, and right covers x+16..x+80 by y..y+48.
                                 if (objects[index][9] == 0 && hitTest(objects[0][2], objects[0][3], 0, 16, 16, 32, objects[index][2],
                                       objects[index][3], -16, -48, 32, 16)) {
                                    spotted = 1;
                                 }
                                 if (objects[index][9] == 1 && hitTest(objects[0][2], objects[0][3], 0, 16, 16, 32, objects[index][2],
                                       objects[index][3], -16, 32, 32, 96)) {
                                    spotted = 1;
                                 }
                                 if (objects[index][9] == 2 && hitTest(objects[0][2], objects[0][3], 0, 16, 16, 32, objects[index][2],
                                       objects[index][3], -64, 0, 0, 48)) {
                                    spotted = 1;
                                 }
                                 if (objects[index][9] == 3 && hitTest(objects[0][2], objects[0][3], 0, 16, 16, 32, objects[index][2],
                                       objects[index][3], 16, 0, 80, 48)) {
                                    spotted = 1;
                                 }
                                 if (spotted == 1) {
                                    activeObject = (short) index;
                                    setFlagBit(objects[index][23] + 40, true);
                                    setState(2, objects[index][22]);
                                    startEvent(2, objects[index][22]);
                                 }
                              }
                           }
                        }
                        scanIndex = index;
                     }
                     if (fieldState == 0 && objects[0][27] == 0 && moveLockTimer <= 0) {
                        if (messages[0] == null) {
                           reportStatus();
                        }
                        frozen = false;
                        cameraRect[0] = 0;
                        cameraRect[1] = 0;
                        objects[0][5] = 0;
                        objects[0][6] = 0;
                        // While rideTransition is between 1 and 23, and while landingTimer is
                        // positive, the player cannot move. riding decides whether the count goes
                        // up or down. When landingTimer reaches 0, the HUD is rebuilt and all four
                        // scroll flags are set.
                        if (rideTransition > 0 && rideTransition < 24) {
                           if (riding) {
                              rideTransition += 2;
                              if (rideTransition >= 24) {
                                 reportStatus();
                              }
                           } else {
                              rideTransition -= 2;
                              if (rideTransition == 0) {
                                 setParam(0, 0, 0);
                                 clearOverlay(20);
                                 clearOverlay(41);
                                 reportStatus();
                              }
                           }
                        } else if (landingTimer > 0) {
                           landingTimer--;
                           if (landingTimer == 0) {
                              reportStatus();
                              scrollFlags = 15;
                           }
                        } else if ((buttonState[1] & 0x10020) == 0 && (!interactRequested || touchTarget < 0) && !menuWindow.getElement(8).isReleased()) {
                           // 0xf154 is 0x1004 | 0x8100 | 0x2010 | 0x4040, so any held direction
                           // key enters the walking branch.
                           if ((buttonState[0] & 0xf154) != 0) {
                              int fallbackDir;
                              int verticalDir;
                              // Direction codes used throughout are 0 up, 1 down, 2 left and 3
                              // right, matching the velocity signs set below. The masks are 0x1004
                              // up, 0x8100 down, 0x2010 left and 0x4040 right.
                              if ((buttonState[0] & 0x1004) != 0) {
                                 fallbackDir = 0;
                                 verticalDir = 0;
                              } else if ((buttonState[0] & 0x8100) != 0) {
                                 fallbackDir = 1;
                                 verticalDir = 1;
                              } else {
                                 verticalDir = -1;
                                 fallbackDir = 0;
                              }
                              int horizontalDir;
                              int facing;
                              if ((buttonState[0] & 0x2010) != 0) {
                                 horizontalDir = 2;
                                 facing = 2;
                              } else if ((buttonState[0] & 0x4040) != 0) {
                                 horizontalDir = 3;
                                 facing = 3;
                              } else {
                                 horizontalDir = -1;
                                 facing = fallbackDir;
                              }
                              autoMoving = false;
                              autoMoveRequested = false;
                              interactRequested = false;
                              // 0x9104 joins both vertical masks and 0x6050 both horizontal ones,
                              // so both being non-zero means a diagonal. With a diagonal held,
                              // facing is the horizontal code. When that axis is blocked, the
                              // player turns to the vertical one instead.
                              if ((buttonState[0] & 0x9104) != 0 && (buttonState[0] & 0x6050) != 0) {
                                 // diagonal input: face the free axis when the first one is blocked
                                 if (checkTileCollision(objects[0][2], objects[0][3], 0, 16, 16, 16, (byte) facing, true)) {
                                    if (facing != 0 && facing != 1) {
                                       if (facing == 2 || facing == 3) {
                                          if ((buttonState[0] & 0x1004) != 0) {
                                             facing = 0;
                                          } else if ((buttonState[0] & 0x8100) != 0) {
                                             facing = 1;
                                          }
                                          stepToggle = false;
                                       }
                                    } else {
                                       if ((buttonState[0] & 0x2010) != 0) {
                                          facing = 2;
                                       } else if ((buttonState[0] & 0x4040) != 0) {
                                          facing = 3;
                                       }
                                       stepToggle = true;
                                    }
                                 }
                              } else {
                                 objects[0][9] = (short) facing;
                              }
                              objects[0][9] = (short) facing;
                              objects[0][27] = 2;
                              if (verticalDir > -1 && horizontalDir > -1) {
                                 if (checkTileCollision(objects[0][2], objects[0][3], 0, 16, 16, 16, (byte) verticalDir, true)) {
                                    verticalDir = -1;
                                 }
                                 if (checkTileCollision(objects[0][2], objects[0][3], 0, 16, 16, 16, (byte) horizontalDir, true)) {
                                    horizontalDir = -1;
                                 }
                                 // With both axes still free, the horizontal step is tested again
                                 // from the tile one row up or down. A diagonal step is therefore
                                 // taken only when the corner tile is free as well.
                                 if (verticalDir > -1 && horizontalDir > -1 && checkTileCollision(objects[0][2], objects[0][3] + (verticalDir == 0 ? -16 : 16), 0,
                                       16, 16, 16, (byte) horizontalDir, true)) {
                                    horizontalDir = -1;
                                 }
                                 if (verticalDir < 0 && horizontalDir < 0) {
                                    break;
                                 }
                              } else if (checkTileCollision(objects[0][2], objects[0][3], 0, 16, 16, 16, (byte) facing, true)) {
                                 break;
                              }
                              // Every step covers 16 pixels, one tile. Walking moves 8 per frame
                              // for the two frames set in [27]. Riding on the world map moves 16
                              // in a single frame.
                              byte speed;
                              if (stats[1] == 0) {
                                 if (riding) {
                                    speed = 16;
                                    objects[0][27] = 1;
                                 } else {
                                    speed = (byte) 8;
                                 }
                              } else {
                                 speed = (byte) 8;
                              }
                              stepToggle = !stepToggle;
                              if (verticalDir == 0 && (buttonState[0] & 0x1004) != 0) {
                                 objects[0][6] = (short) (byte) -speed;
                              }
                              if (verticalDir == 1 && (buttonState[0] & 0x8100) != 0) {
                                 objects[0][6] = (short) speed;
                              }
                              if (horizontalDir == 2 && (buttonState[0] & 0x2010) != 0) {
                                 objects[0][5] = (short) (byte) -speed;
                              }
                              if (horizontalDir == 3 && (buttonState[0] & 0x4040) != 0) {
                                 objects[0][5] = (short) speed;
                              }
                           } else {
                              if ((buttonState[1] & 0x120000) != 0 || menuWindow.getElement(0).isReleased()) {
                                 // open the main menu
                                 if (!hasFlag(750) && !hasFlag(872)) {
                                    setParam(1, 11, 1);
                                    menuPage = 0;
                                    loadResource(7, 0, 16);
                                    loadResource(7, 0, 17);
                                    loadResource(7, 0, 18);
                                    loadResource(18, 0, 0);
                                    loadResource(7, 0, 31);
                                    loadResource(7, 0, 30);
                                    loadResource(7, 0, 43);
                                    setSkillSlot(0, 1, 0, 0, 0, 0, 1, 0, 0, 240, 240, 0, 0, 0, 0);
                                    cursors[0][0] = 0;
                                    cursors[0][2] = 9;
                                    cursors[8][0] = 0;
                                    cursors[8][1] = 0;
                                    menuScroll = 0;
                                    menuRows = 5;
                                    state[1] = 1;
                                    state[2] = 0;
                                    menuWindow.getElement(2).reset();
                                    menuWindow.getElement(3).activate();
                                    loadResource(7, 0, 41);
                                    partySize = 0;
                                    // partySize counts only members with [20] == 1, but data is
                                    // loaded for every member whose [20] is non-zero.
                                    for (int member = 0; member < 5; member++) {
                                       if (partyStatus[member][20] == 1) {
                                          partySize++;
                                       }
                                    }
                                    for (int member = 0; member < 5; member++) {
                                       if (partyStatus[member][20] != 0) {
                                          loadResource(13, partyStatus[member][19], partyStatus[member][19]);
                                       }
                                    }
                                    dirtyFlags |= 0xfff;
                                    setTextLine(1, null);
                                    setTextLine(0, null);
                                    activePanel = 0;
                                    panels[activePanel].setButtonCount(10);
                                    panels[activePanel].setViewport(44, 73, 180, 208, 0, 168);
                                    panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                                    // The ten rows sit 42 pixels apart, from 76 to 76 + 9 × 42 =
                                    // 454. Each row is 51 high, so neighbouring rows overlap by 9
                                    // pixels.
                                    panels[activePanel].addButton(0, 44, 76, 120, 51);
                                    panels[activePanel].addButton(0, 44, 118, 120, 51);
                                    panels[activePanel].addButton(0, 44, 160, 120, 51);
                                    panels[activePanel].addButton(0, 44, 202, 120, 51);
                                    panels[activePanel].addButton(0, 44, 244, 120, 51);
                                    panels[activePanel].addButton(0, 44, 286, 120, 51);
                                    panels[activePanel].addButton(0, 44, 328, 120, 51);
                                    panels[activePanel].addButton(0, 44, 370, 120, 51);
                                    panels[activePanel].addButton(0, 44, 412, 120, 51);
                                    panels[activePanel].addButton(0, 44, 454, 120, 51);
                                 }
                                 break mode;
                              }
                              pendingTouchObject = -1;
                           }
                        } else {
                           // confirm pressed: talk to or examine the object in front of the player
                           int target;
                           if (!riding) {
                              for (target = 1; target < 500; target++) {
                                 // A candidate must be visible ([4] > 0), have an event id from 0
                                 // to 254 and not be an excluded kind. The player's box is widened
                                 // 16 pixels toward its facing. Facing up gives x..x+16 by
                                 // y..y+32, and facing right gives x..x+32 by y+16..y+32. During a
                                 // touch request, only the touched object or a kind-126 proxy
                                 // pointing at it qualifies, unless touchTarget is 0 or less.
                                 if ((!interactRequested || touchTarget == target || touchTarget <= 0 || objects[target][1] == 126 && touchTarget == objects[target][22])
                                       && objects[target][1] >= 0 && objects[target][4] > 0 && objects[target][22] >= 0
                                       && objects[target][22] < 255 && objects[target][1] != 106 && objects[target][1] != 107
                                       && objects[target][1] != 108 && objects[target][1] != 58 && objects[target][1] != 51
                                       && objects[target][1] != 52 && objects[target][1] != 59 && objects[target][1] != 50
                                       && hitTest(objects[0][2], objects[0][3], objects[0][9] == 2 ? -16 : 0,
                                       (objects[0][9] == 0 ? -16 : 0) + 16, (objects[0][9] == 3 ? 16 : 0) + 16,
                                       (objects[0][9] == 1 ? 16 : 0) + 32, objects[target][2], objects[target][3],
                                       partyStats[objects[target][0]][0], partyStats[objects[target][0]][1], partyStats[objects[target][0]][2],
                                       partyStats[objects[target][0]][3])) {
                                    activeObject = (short) target;
                                    // Kind 56 flips its flag and shows frame 16, on itself and on
                                    // every kind-55 object sharing its [23]. Player moves are
                                    // locked for 18 frames.
                                    if (objects[target][1] == 56) {
                                       setFlagBit(objects[target][23] + 40, !hasFlag(objects[target][23] + 40));
                                       setParam(1, 20, 1);
                                       scrollFlags = 15;
                                       moveLockTimer = 18;
                                       objects[target][18] = 16;
                                       for (int linked = 1; linked < 500; linked++) {
                                          if (objects[linked][1] == 55 && objects[linked][23] == objects[target][23]) {
                                             objects[linked][18] = 16;
                                          }
                                       }
                                       queuePendingSound(12);
                                       break;
                                    }
                                    // Kind 48 becomes 49. Its [23] is the index of another object.
                                    // That object's flag is set, its kind becomes 50 when it was
                                    // 47 and 45 otherwise, and its own [23] is then overwritten
                                    // with 16. At location 92, only event 187 runs and nothing
                                    // changes.
                                    if (objects[target][1] == 48) {
                                       if (stats[1] == 92) {
                                          setState(2, 187);
                                          startEvent(2, 187);
                                          break;
                                       }
                                       objects[target][1] = 49;
                                       if (objects[target][16] == 0) {
                                          setFlagBit(objects[objects[target][23]][23] + 40, true);
                                          if (objects[objects[target][23]][1] == 47) {
                                             objects[objects[target][23]][1] = 50;
                                          } else {
                                             objects[objects[target][23]][1] = 45;
                                          }
                                          objects[objects[target][23]][23] = 16;
                                          setParam(1, 20, 1);
                                          scrollFlags = 15;
                                          moveLockTimer = 18;
                                          queuePendingSound(12);
                                          break;
                                       }
                                       if (objects[target][16] == 2) {
                                          setFlagBit(objects[target][23] + 40, true);
                                          setParam(1, 20, 1);
                                          scrollFlags = 15;
                                          setState(2, 188);
                                          startEvent(2, 188);
                                       }
                                       break;
                                    }
                                    if (objects[target][1] == 49) {
                                       setState(2, 114);
                                       startEvent(2, 114);
                                       objects[target][18] = 8;
                                       break;
                                    }
                                    if (objects[target][1] == 44) {
                                       // treasure chest
                                       setParam(1, 11, 1);
                                       objects[target][1] = 43;
                                       // The chest text is rebuilt in messageBuffers[0]. Its
                                       // arguments go into messageArgs before getText is appended.
                                       messageBuffers[0].delete(0, messageBuffers[0].length());
                                       short itemId = objects[target][23];
                                       short amount = objects[target][22];
                                       // itemId 255 marks a gold chest. Its amount is in hundreds,
                                       // so 5 gives 500 gold. The purse is capped at 9,999,999.
                                       if (itemId == 255) {
                                          messageArgs[0] = "" + amount * 100;
                                          messageBuffers[0].append(expandMessage(141));
                                          messageDone = false;
                                          gold2 += amount * 100;
                                          if (gold2 > 9999999) {
                                             gold2 = 9999999;
                                          }
                                          // The flag at [24] + 470 records the chest as taken, and
                                          // [22] becomes 102, the event run when the chest is
                                          // examined again. When the item count is already 99 or
                                          // more, neither is set and nothing is added.
                                          setFlagBit(objects[target][24] + 470, true);
                                          objects[target][22] = 102;
                                       } else if (findMappedValue(itemId) >= 99) {
                                          if (amount <= 1) {
                                             messageArgs[0] = itemNames[0][itemId];
                                             messageBuffers[0].append(expandMessage(142));
                                          } else {
                                             messageArgs[0] = itemNames[0][itemId];
                                             messageArgs[1] = "" + (int) amount;
                                             messageBuffers[0].append(expandMessage(143));
                                          }
                                          messageDone = false;
                                       } else {
                                          if (amount <= 1) {
                                             messageArgs[0] = itemNames[0][itemId];
                                             messageBuffers[0].append(expandMessage(144));
                                          } else {
                                             messageArgs[0] = itemNames[0][itemId];
                                             messageArgs[1] = "" + (int) amount;
                                             messageBuffers[0].append(expandMessage(145));
                                          }
                                          messageDone = false;
                                          addItem(itemId, amount);
                                          setFlagBit(objects[target][24] + 470, true);
                                          objects[target][22] = 102;
                                       }
                                       scrollFlags = 15;
                                       setState(2, 103);
                                       startEvent(2, 103);
                                       break;
                                    }
                                    // While riding, kinds 38 and 54 are passed over so the search
                                    // can reach another object.
                                    if (objects[target][1] == 38) {
                                       if (riding) {
                                          continue;
                                       }
                                    } else if (objects[target][1] == 54) {
                                       if (riding) {
                                          continue;
                                       }
                                    } else if (objects[target][1] == 60) {
                                       // push the block in the player's direction
                                       if (objects[target][23] != 1) {
                                          if (objects[target][27] <= 0) {
                                             // Eight frames at 2 pixels move the block one
                                             // 16-pixel tile. A block that is still sliding
                                             // ignores another push. A block whose [23] is 1
                                             // cannot be pushed, and the search moves on.
                                             objects[target][27] = 8;
                                             switch (objects[0][9]) {
                                                case 0:
                                                   objects[target][12] = -2;
                                                   break;
                                                case 1:
                                                   objects[target][12] = 2;
                                                   break;
                                                case 2:
                                                   objects[target][11] = -2;
                                                   break;
                                                case 3:
                                                   objects[target][11] = 2;
                                                   break;
                                                default:
                                                   break;
                                             }
                                          }
                                          break;
                                       }
                                       continue;
                                    }
                                    int talker;
                                    if (objects[target][1] == 126) {
                                       talker = objects[target][22];
                                       // Facing codes pair up by axis: 0 and 1 are vertical, 2 and
                                       // 3 horizontal. XOR followed by a shift of one is non-zero
                                       // only when the two codes lie on different axes. For
                                       // example, 0 ^ 1 = 1 shifts to 0 (same axis), while 0 ^ 2 =
                                       // 2 shifts to 1. Facing across axes ends the search with no
                                       // event, because target is then below 500.
                                       if ((objects[0][9] ^ objects[talker][9]) >> 1 != 0) {
                                          target = talker;
                                          break;
                                       }
                                    } else {
                                       talker = target;
                                    }
                                    talkInfo[0] = (short) talker;
                                    if (objects[talker][15] == 0) {
                                       talkInfo[1] = objects[talker][9] &= 3;
                                       if (objects[talker][1] < 43 && objects[talker][10] != 1) {
                                          // XOR with 1 gives the opposite direction (0 and 1 swap,
                                          // 2 and 3 swap), so the speaker turns to face the
                                          // player. Its facing before the turn, masked to 0..3, is
                                          // kept in talkInfo[1] for later.
                                          objects[talker][9] = (short) (objects[0][9] ^ 1);
                                       }
                                    }
                                    setState(2, objects[talker][22]);
                                    startEvent(2, objects[talker][22]);
                                    target = talker;
                                    break;
                                 }
                              }
                           } else {
                              // While riding, no object is examined. scanIndex is reused as the
                              // target, and once it reaches 500 the early exit below is skipped
                              // and a dismount is tried.
                              target = scanIndex;
                           }
                           // A handled object ends the search here, as does a touch request aimed
                           // at another object. With nothing found, confirm tries dismounting,
                           // then mounting, then tryInteract, in that order.
                           if (target < 500 || interactRequested && touchTarget != target && touchTarget > 0) {
                              interactRequested = false;
                              break;
                           }
                           interactRequested = false;
                           if (riding) {
                              if (tryDisembark()) {
                                 rideQueued = false;
                                 riding = false;
                                 rideTransition = 22;
                                 setTextLine(1, null);
                                 setTextLine(0, null);
                                 autoMoving = false;
                                 autoMoveRequested = false;
                                 interactRequested = false;
                              }
                           } else if (sumEquipBonus(193) >= 1 && stats[1] == 0 && !rideDisabled) {
                              riding = true;
                              loadResource(0, 3, 23);
                              rideTransition = 2;
                              setParam(0, 0, 0);
                              menuWindow.getElement(8).reset();
                              setTextLine(0, null);
                           } else if (tryMove()) {
                              eventStep = 0;
                              confirmed = false;
                              autoMoving = false;
                              autoMoveRequested = false;
                              interactRequested = false;
                           }
                        }
                     } else if ((buttonState[1] & 0x60000) != 0 || menuWindow.getElement(0).isReleased() || menuWindow.getElement(1).isReleased()) {
                        eventQueue[eventQueueIndex][0] = -1;
                     }
                     if ((buttonState[1] & 0x40000) == 0 && !menuWindow.getElement(4).isReleased()) {
                        // touch input: pick the object or the tile under the finger
                        if (pollTouch()) {
                           int found = -1;
                           int candidate = 0;
                           while (true) {
                              scan: {
                                 if (candidate < 500) {
                                    skip: {
                                       // The first eligible non-player object whose sprite box,
                                       // widened by 8 pixels on every side, contains the touch
                                       // wins at once. The player (index 0) is tested against its
                                       // hitbox and only remembered in found, so any other object
                                       // under the finger takes priority.
                                       if (objects[candidate][1] >= 0 && objects[candidate][4] > 0
                                             && (candidate == 0 || objects[candidate][22] >= 0 && objects[candidate][22] < 255)
                                             && objects[candidate][1] != 106 && objects[candidate][1] != 107 && objects[candidate][1] != 108
                                             && objects[candidate][1] != 58 && objects[candidate][1] != 51 && objects[candidate][1] != 52
                                             && objects[candidate][1] != 59 && objects[candidate][1] != 50) {
                                          int left = objects[candidate][2] - cameraX + mapOffsetX;
                                          int top = objects[candidate][3] - cameraY + mapOffsetY;
                                          // Map pixels become screen pixels through the factor 2 ×
                                          // zoomPercent / 100. At zoom 100 one map pixel is two
                                          // screen pixels; at 150 it is three.
                                          if (candidate != 0 || !isTouchedIn(offsetX + (partyStats[objects[candidate][0]][0] + left) * 2 * scale / 100,
                                                offsetY + (partyStats[objects[candidate][0]][1] + top) * 2 * scale / 100,
                                                (partyStats[objects[candidate][0]][2] - partyStats[objects[candidate][0]][0]) * 2 * scale / 100,
                                                (partyStats[objects[candidate][0]][3] - partyStats[objects[candidate][0]][1]) * 2 * scale / 100)) {
                                             if (candidate == 0) {
                                                break skip;
                                             }
                                             int baseX = offsetX;
                                             left -= 8;
                                             int touchX = left * 2 * scale / 100 + baseX;
                                             int baseY = offsetY;
                                             top -= 8;
                                             if (!isTouchedIn(touchX, top * 2 * scale / 100 + baseY,
                                                   (spriteBounds[objects[candidate][0]][2] + 16) * 2 * scale / 100,
                                                   (spriteBounds[objects[candidate][0]][3] + 16) * 2 * scale / 100)) {
                                                break skip;
                                             }
                                          }
                                          // Kinds 38 and 54 count only when not riding; every
                                          // other kind always counts.
                                          if (objects[candidate][1] == 38 ? !riding : objects[candidate][1] != 54 || !riding) {
                                             if (candidate != 0) {
                                                break scan;
                                             }
                                             found = candidate;
                                          }
                                       }
                                    }
                                    candidate++;
                                    continue;
                                 }
                                 candidate = found;
                              }
                              // A touch outside the screen rectangle that hit no object is
                              // ignored. Touching the player acts like the confirm key.
                              if (!isTouchedIn(offsetX, offsetY, areaWidth, areaHeight) && candidate < 0) {
                                 break;
                              }
                              if (candidate == 0) {
                                 touchTarget = candidate;
                                 interactRequested = true;
                                 break;
                              }
                              touchTarget = candidate;
                              if (touchTarget >= 0) {
                                 // When a kind-126 proxy points at the touched object, the proxy
                                 // becomes the target. The walk then heads for the proxy's tile,
                                 // while the cursor still marks the object itself.
                                 for (int link = 0; link < 500; link++) {
                                    if (objects[link][1] == 126 && touchTarget == objects[link][22]) {
                                       touchTarget = link;
                                       break;
                                    }
                                 }
                                 // Coordinates snap to the 16-pixel grid, for example 37 becomes
                                 // 32.
                                 targetTileX = (objects[touchTarget][2] + partyStats[objects[touchTarget][0]][0]) / 16 * 16;
                                 targetTileY = (objects[touchTarget][3] + partyStats[objects[touchTarget][0]][1]) / 16 * 16;
                                 cursorX = objects[candidate][2];
                                 cursorY = objects[candidate][3];
                                 cursorWidth = 16;
                                 cursorHeight = 16;
                              } else {
                                 // This reverses the screen scale, dividing by 2 before the zoom.
                                 // At zoom 100, a touch at x 300 is map pixel 150, less
                                 // mapOffsetX.
                                 targetTileX = this.touchPoint.x / 2 * 100 / scale - mapOffsetX;
                                 targetTileY = this.touchPoint.y / 2 * 100 / scale - mapOffsetY;
                                 // The camera origin is rebuilt the same way as the camera itself,
                                 // with clamping off the world map, so the target tile matches
                                 // what is on screen.
                                 int viewLeft = objects[0][2] - (cameraWidth / 2 - 8);
                                 int viewTop = objects[0][3] - (cameraHeight / 2 - 16);
                                 int clampedX;
                                 int clampedY;
                                 if (stats[1] == 0) {
                                    clampedX = viewLeft;
                                    clampedY = viewTop;
                                 } else {
                                    if (viewLeft > mapWidth * 16 - cameraWidth) {
                                       viewLeft = mapWidth * 16 - cameraWidth;
                                    }
                                    if (viewLeft < 0) {
                                       viewLeft = 0;
                                    }
                                    if (viewTop > mapHeight * 16 - cameraHeight) {
                                       viewTop = mapHeight * 16 - cameraHeight;
                                    }
                                    if (viewTop < 0) {
                                       clampedX = viewLeft;
                                       clampedY = 0;
                                    } else {
                                       clampedX = viewLeft;
                                       clampedY = viewTop;
                                    }
                                 }
                                 targetTileX = (clampedX + targetTileX) / 16 * 16;
                                 targetTileY = (clampedY + targetTileY) / 16 * 16;
                                 cursorX = (this.touchPoint.x / 2 * 100 / scale - mapOffsetX + cameraX) / 16 * 16;
                                 cursorY = (this.touchPoint.y / 2 * 100 / scale - mapOffsetY + cameraY) / 16 * 16;
                                 cursorWidth = 16;
                                 cursorHeight = 16;
                                 if (stats[0] == 0) {
                                    cursorX %= 3840;
                                    cursorY %= 3840;
                                 }
                              }
                              // The walk starts further down once the player is idle. Until then,
                              // the request is kept.
                              autoMoveRequested = true;
                              break;
                           }
                        }
                     } else if (stats[1] == 0) {
                        // open the world map
                        setParam(1, 11, 1);
                        loadResource(16, stats[1], 22);
                        loadResource(7, 0, 16);
                        dirtyFlags |= 0xfff;
                        cursors[0][0] = 0;
                        cursors[0][1] = (short) (byte) stats[1];
                        setTextLine(1, null);
                        setTextLine(0, null);
                        menuWindow.getElement(3).activate();
                        setActive(false);
                        state[1] = 2;
                        state[2] = 1;
                        state[3] = (byte) (stats[1] == 0 ? 0 : 24);
                        // This picks the first world point whose flag (point + 3) is set. When
                        // none of these flags is set, the loop stops with sceneState[3] at 19.
                        while (!hasFlag(state[3] + 3) && ++state[3] <= 18) {}
                        // The initial scroll is the player's tile row doubled, minus 2, minus half
                        // the view, clamped to 0..480 - viewHeight. For example, y 320 is row 20,
                        // giving 38 - viewHeight / 2.
                        int scrollTop = objects[0][3] / 16 * 2 - 2 - screenHeight / 2;
                        if (scrollTop < 0) {
                           scrollTop = 0;
                        } else if (scrollTop > 480 - screenHeight) {
                           scrollTop = 480 - screenHeight;
                        }
                        activePanel = 0;
                        panels[activePanel].setButtonCount(18);
                        panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                        panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, scrollTop, 480 - screenHeight);
                        for (int point = 0; point < 18; point++) {
                           if (hasFlag(point + 3)) {
                              // Only points with their flag set get a button: 32 × 32, centred on
                              // the point and shifted right by marginX.
                              panels[activePanel].addRegion(point, 0, scrollX + worldPoints[point][0] - 16, worldPoints[point][1] - 16, 32, 32);
                           }
                        }
                        // The view scrolls only when the chosen point lies outside the visible
                        // band, allowing 4 pixels of tolerance, and then centres on it.
                        if (worldPoints[state[3]][1] + 4 < panels[activePanel].getScrollY() || worldPoints[state[3]][1] - 4 >= panels[activePanel].getScrollY() + screenHeight) {
                           panels[activePanel].setScrollY(worldPoints[state[3]][1] - screenHeight / 2);
                        }
                     }
                     // The walk is measured from the player's feet, 16 pixels below the sprite
                     // origin.
                     if (fieldState == 0 && objects[0][27] == 0 && moveLockTimer <= 0 && autoMoveRequested) {
                        destX = targetTileX;
                        destY = targetTileY;
                        autoMoving = true;
                        moveStep = 0;
                        moveOriginX = objects[0][2];
                        moveOriginY = (short) (objects[0][3] + 16);
                        moveTimer = 15;
                        objects[0][27] = 0;
                        autoMoveRequested = false;
                     }
                     updatePursuit();
                     if (!hasFlag(197)) {
                        rideQueued = false;
                        riding = false;
                        rideTransition = 0;
                        clearOverlay(20);
                     }
                     // random encounter check
                     if (objects[0][27] > 0 && objects[0][27] == 1) {
                        int slot = 0;
                        if (pendingTouchObject < 0 && terrainType != 3 && !riding && !frozen && !rideDisabled) {
                           if (!hasFlag(750) && !hasFlag(872)) {
                              // settings[11] must be 1 for the counter to run at all. While
                              // repelSteps is positive no group is chosen, so slot stays 0 and the
                              // counter is re-rolled below.
                              if (configBytes[11] == 1 && --turnTimer <= 0) {
                                 if (repelSteps <= 0) {
                                    for (int member = 0; member < 6; member++) {
                                       enemyGroup[member] = -1;
                                    }
                                    slot = 0;
                                    if (stats[1] == 0) {
                                       // Zone rectangles are stored at double scale and halved
                                       // here. The player box tested is x..x+16 by y+16..y+32. The
                                       // loop does not stop on a match, so where zones overlap the
                                       // last matching zone decides the group.
                                       for (int zone = 0; zone < 20; zone++) {
                                          onMessage((int) objects[0][2] + " m_nObjectParam[ 0 ][ CHARA_PARAM_Y ] "
                                                + (int) objects[0][3]);
                                          if (objects[0][2] + 16 >= encounterZones[zone][0] / 2
                                                && objects[0][2] + 0 <= encounterZones[zone][0] / 2 + encounterZones[zone][2] / 2
                                                && objects[0][3] + 32 >= encounterZones[zone][1] / 2
                                                && objects[0][3] + 16 <= encounterZones[zone][1] / 2 + encounterZones[zone][3] / 2) {
                                             int group;
                                             do {
                                                short range = encounterZones[zone][4];
                                                // encounterRanges holds boundaries: range r selects
                                                // group indices from encounterRanges[r] to
                                                // encounterRanges[r + 1] - 1. For example, entries
                                                // 10 and 14 give groups 10 to 13. A negative roll is
                                                // retried.
                                                group = randomInRange(iconIds[range], iconIds[range + 1] - 1);
                                             } while (group < 0);
                                             for (slot = 0; slot < 6; slot++) {
                                                enemyGroup[slot] = enemyTable[group][slot];
                                             }
                                             encounterId = group;
                                          }
                                       }
                                    } else if (stats[1] < 163 && getAreaGroup(1) >= 0) {
                                       int area = getAreaGroup(1);
                                       if (stats[1] >= 56 && stats[1] != 90) {
                                          int group;
                                          do {
                                             group = randomInRange(iconIds[area], iconIds[area + 1] - 1);
                                          } while (group < 0);
                                          for (slot = 0; slot < 6; slot++) {
                                             enemyGroup[slot] = enemyTable[group][slot];
                                          }
                                          encounterId = group;
                                       }
                                    }
                                 }
                                 // slot stays 0 when no group was copied: repel active, no
                                 // matching zone, or an area without a roll. The counter is then
                                 // re-rolled as 35 plus the roll on location[0] 0 and 40 plus the
                                 // roll elsewhere, so a roll of 4 gives 39 or 44.
                                 if (slot == 0) {
                                    encounterId = -1;
                                    turnTimer = stats[0] == 0 ? randomInRange(0, 10) + 35 : randomInRange(0, 10) + 40;
                                    break;
                                 }
                                 // Even with a group rolled, these location numbers start no
                                 // battle. enemyGroup keeps the copied group, but encounterId is
                                 // cleared.
                                 if (stats[0] != 0 && (stats[1] < 56 || stats[1] > 142 || stats[1] == 65 || stats[1] == 88
                                       || stats[1] == 89 || stats[1] == 90 || stats[1] == 91 || stats[1] == 92)) {
                                    encounterId = -1;
                                    turnTimer = stats[0] == 0 ? randomInRange(0, 10) + 35 : randomInRange(0, 10) + 40;
                                    break;
                                 }
                                 // The chosen encounterId is acted on at the top of the
                                 // free-movement state on a later frame, which switches to
                                 // transition state 9.
                                 turnTimer = encounterSettings[0];
                              }
                              break;
                           }
                           talkInfo[2]--;
                        }
                     }
                  }
                  break;
               case 2:
                  // The saved event resumes once stateTimer has counted down to 0 or below.
                  if (--stateTimer <= 0) {
                     startEvent(resumeEventType, resumeEventId);
                  }
                  break;
               case 3:
                  // 0x19124 joins confirm (0x10020), up (0x1004) and down (0x8100). While
                  // settings[4] is non-zero, nothing happens until one of these keys or button 0
                  // is used.
                  if (((buttonState[1] | buttonState[2]) & 0x19124) == 0 && configBytes[4] != 0 && !panels[activePanel].getElement(0).isReleased()) {
                     break;
                  }
                  keyRepeatCount = 0;
                  if (!messageDirty) {
                     if (inputQuantity <= 0) {
                        if (((buttonState[1] | buttonState[2]) & 0x10020) == 0 && !panels[activePanel].getElement(0).isReleased()) {
                           if (((buttonState[1] | buttonState[2]) & 0x1004) != 0) {
                              cursors[0][2] = 0;
                              // Entries 1 to 50 with a value of -1 or more are counted. The
                              // quantity then runs from 1 to that count: up raises it, down lowers
                              // it but not below 1, and 0x10020 drops it back to 0.
                              for (int entry = 1; entry < 51; entry++) {
                                 if (entryValues[entry] >= -1) {
                                    cursors[0][2]++;
                                 }
                              }
                              if (cursors[0][2] >= 1) {
                                 inputQuantity = 1;
                                 loadResource(7, 0, 16);
                                 loadResource(7, 0, 17);
                                 loadResource(7, 0, 18);
                                 dirtyFlags |= 3;
                              }
                           }
                           break;
                        }
                        // With no quantity open, confirm resumes the event with confirmed set.
                        confirmed = true;
                        fieldState = 1;
                        startEvent(resumeEventType, resumeEventId);
                        break;
                     }
                     if (((buttonState[1] | buttonState[2]) & 0x10020) != 0) {
                        cursors[0][2] = 0;
                        inputQuantity = 0;
                        dirtyFlags |= 3;
                        break;
                     }
                     if (((buttonState[1] | buttonState[2]) & 0x1004) != 0) {
                        if (inputQuantity < cursors[0][2]) {
                           inputQuantity++;
                           dirtyFlags |= 3;
                        }
                        break;
                     }
                     if (((buttonState[1] | buttonState[2]) & 0x8100) != 0 && inputQuantity > 1) {
                        inputQuantity--;
                        dirtyFlags |= 3;
                     }
                     break;
                  }
                  // The pending message is drawn once into surfaces[2], with a left margin of 102
                  // or 28 depending on the language. The message counters are then reset.
                  if (messageLength > 0) {
                     Sprite target = graphics[19];
                     Sprite2 source = images[pictureIndex];
                     short originX = offset[0];
                     drawScaledSprite(target, source, scrollX + originX, offset[1] + 212, 480, 108, 0, 0, 0, 20);
                     drawBorder(graphics[19], 7, 0, 24, 480, 84);
                     drawScaledSprite(graphics[2], images[19], 0, 24, 480, 84, 0, 0, 24, 20);
                     drawScaledSprite(graphics[2], images[19], 0, 24, 480, 84, 0, 0, 24, 20);
                     drawBorder(graphics[2], 7, 0, 24, 480, 84);
                     if (messageFlags[0] == 127) {
                        drawStyledText(graphics[2], 0, messageBuffers[0].toString(), -textOffsets[0][7] + (hasNameSet() == 0 ? 102 : 28), -textOffsets[0][8] + 46,
                              16777215, 1);
                     } else {
                        drawStyledText(graphics[2], 0, messageBuffers[0].toString(), -textOffsets[0][7] + (hasNameSet() == 0 ? 102 : 28), -textOffsets[0][8] + 46,
                              16777215, 1);
                     }
                     messageLength = 0;
                     messageCursor = 0;
                     messagePage = 0;
                     messageDirty = false;
                  }
                  break;
               case 4:
               case 5:
               case 6:
               case 7:
                  if (inputDelay > 0) {
                     inputDelay--;
                     break;
                  }
                  if (buttonState[0] == 0) {
                     int hovered;
                     // With no key held, a hovered button takes over the selection.
                     for (hovered = 0; hovered < panels[activePanel].size() && !panels[activePanel].getElement(hovered).isPressed(); hovered++) {}
                     if (hovered < panels[activePanel].size()) {
                        panels[activePanel].setSelected(cursors[0][0], false);
                        dirtyFlags |= 1;
                        cursors[0][0] = (short) (byte) hovered;
                        panels[activePanel].setSelected(cursors[0][0], true);
                     }
                  }
                  if ((buttonState[1] & 0x9104) == 0 && (buttonState[2] & 0x9104) == 0) {
                     // A choice is confirmed by 0x10020, by a tap on the selected button while
                     // keys[3] is 0, or by 0x200000 while flag 196 is set. The last of these
                     // always picks choice 1.
                     if ((buttonState[1] & 0x10020) == 0 && (buttonState[3] != 0 || !panels[activePanel].getElement(cursors[0][0]).isReleased())
                           && ((buttonState[1] & 0x200000) == 0 || !hasFlag(196))) {
                        break;
                     }
                     if ((buttonState[1] & 0x200000) != 0 && hasFlag(196)) {
                        cursors[0][0] = 1;
                     }
                     if (hasFlag(204)) {
                        short choice = cursors[0][0];
                        int job;
                        // With flag 204 set, choices 0, 1 and 2 map to jobs 5, 11 and 17, and any
                        // other choice to 0. A job already held five times, counting countAssigned
                        // plus memberData[..][4], is refused with sound 12 and the menu stays
                        // open.
                        if (choice == 0) {
                           job = 5;
                        } else {
                           job = 0;
                        }
                        if (choice == 1) {
                           job = 11;
                        }
                        if (choice == 2) {
                           job = 17;
                        }
                        int count = lookupKey(job);
                        for (int member = 0; member < 5; member++) {
                           if (memberData[member][4] == job) {
                              count++;
                           }
                        }
                        if (count >= 5) {
                           setParam(1, 12, 1);
                           break;
                        }
                     }
                     setParam(1, 11, 1);
                     dirtyFlags |= 1;
                     panels[activePanel].clear();
                     setActive(false);
                     choiceOpen = false;
                     if (fieldState != 5) {
                        choiceResult = choiceValues[cursors[0][0]];
                     } else {
                        // In state 5 the visible row is translated through choiceMap before
                        // choiceValues is read.
                        choiceResult = choiceValues[choiceMap[cursors[0][0]]];
                     }
                     for (int row = 0; row < 10; row++) {
                        for (int column = 0; column < 4; column++) {
                           cursors[row][column] = 0;
                        }
                     }
                     setTextLine(0, null);
                     // choiceValues is dropped after use, so every later choice must supply a new
                     // array.
                     choiceValues = null;
                     fieldState = 1;
                     startEvent(resumeEventType, resumeEventId);
                     break;
                  }
                  setParam(1, 13, 1);
                  dirtyFlags |= 1;
                  panels[activePanel].setSelected(cursors[0][0], false);
                  // The cursor wraps. With three rows, up from row 0 goes to 2, and down from row
                  // 2 goes to 0.
                  if ((buttonState[1] & 0x1004) == 0 && (buttonState[2] & 0x1004) == 0) {
                     if (((buttonState[1] & 0x8100) != 0 || (buttonState[2] & 0x8100) != 0) && ++cursors[0][0] >= cursors[0][2]) {
                        cursors[0][0] = 0;
                     }
                  } else if (--cursors[0][0] < 0) {
                     cursors[0][0] = (short) (byte) (cursors[0][2] - 1);
                  }
                  panels[activePanel].setSelected(cursors[0][0], true);
                  break;
               case 8:
                  updateSubScreen();
                  break;
               case 9:
                  // encounter transition, then start the battle
                  if (stateTimer == 2) {
                     setParam(1, 7, 1);
                     menuWindow.getElement(2).reset();
                  }
                  // stateTimer is tested before it is incremented, so the transition runs 32
                  // frames (values 0 through 31) before the battle starts. The sound plays on the
                  // third frame.
                  if (stateTimer++ > 30) {
                     fieldState = 0;
                     prevLocation[0] = stats[0];
                     clearOverlay(21);
                     clearOverlay(1);
                     clearOverlay(2);
                     clearOverlay(3);
                     clearOverlay(14);
                     clearOverlay(22);
                     clearOverlay(18);
                     loadScene(false);
                     for (int slot = 0; slot < 12; slot++) {
                        battleSlots[slot] = -1;
                     }
                     partySize = 0;
                     for (int member = 0; member < 5; member++) {
                        if (partyStatus[member][20] == 1) {
                           partySize++;
                        }
                     }
                     // At most three members go into battle, even when more have [20] == 1.
                     if (partySize >= 3) {
                        partySize = 3;
                     }
                     state[0] = 5;
                     // On location[1] 0 or below, terrain outside 0..9 is reset to 0 first.
                     // Terrain 5 then uses background 0 and every other terrain uses 1. Other
                     // locations use battleBackground.
                     if (stats[1] <= 0) {
                        if (terrainType < 0 || terrainType >= 10) {
                           terrainType = 0;
                        }
                        if (5 == terrainType) {
                           startBattle((byte) 0, enemyGroup, 0, 4);
                           break;
                        }
                        startBattle((byte) 0, enemyGroup, 1, 4);
                        break;
                     }
                     startBattle((byte) 0, enemyGroup, battleBackground, 4);
                  }
                  break;
               case 15:
                  stateTimer++;
                  if (creditIndex < 0) {
                     if (stateTimer > 40) {
                        stateTimer = 0;
                        creditIndex = 0;
                     }
                     break;
                  }
                  if (stateTimer > 100) {
                     stateTimer = 0;
                     creditIndex++;
                     // The credit count depends on the language: 16 entries for language 0,
                     // otherwise 18. The first entry appears after 41 frames, and each later one
                     // after 101, because the counter must exceed the limit before it resets.
                     if (creditIndex >= (hasNameSet() == 0 ? 16 : 18)) {
                        fieldState = 0;
                        setState(2, 100);
                        startEvent(2, 100);
                     }
                  }
                  break;
               default:
                  break;
            }
            // Outside free movement, objects only run their animations and scripted moves. Player
            // input and wandering objects are skipped.
            if (fieldState != 0) {
               for (int index = 0; index < 500; index++) {
                  if (objects[index][1] >= 0) {
                     switch (objects[index][17]) {
                        case 1:
                           if (objects[index][20] > 0 && --objects[index][20] <= 0) {
                              // Animation modes in [17]: mode 1 loops frame [18] through
                              // 0..[19]-1, mode 2 counts up to [19] and stops, and mode 3 counts
                              // down to [19] and stops. [20] counts down to the next frame and is
                              // reloaded from [21]. A value of 0 halts the animation.
                              objects[index][18] = (short) ((objects[index][18] + 1) % objects[index][19]);
                              objects[index][20] = objects[index][21];
                           }
                           break;
                        case 2:
                           if (objects[index][20] > 0 && (--objects[index][20] <= 0 && objects[index][18] < objects[index][19])) {
                              objects[index][18]++;
                              if (objects[index][18] == objects[index][19]) {
                                 objects[index][20] = 0;
                                 break;
                              }
                              objects[index][20] = objects[index][21];
                           }
                           break;
                        case 3:
                           if (objects[index][20] > 0 && (--objects[index][20] <= 0 && objects[index][18] > objects[index][19])) {
                              objects[index][18]--;
                              if (objects[index][18] == objects[index][19]) {
                                 objects[index][20] = 0;
                                 break;
                              }
                              objects[index][20] = objects[index][21];
                           }
                           break;
                        default:
                           break;
                     }
                     if (objects[index][27] > 0) {
                        int canMove;
                        if (objects[index][11] == 0 && objects[index][12] == 0) {
                           canMove = 1;
                        } else {
                           if (index != 0 && objects[index][4] > 0 && hitTest(objects[0][2], objects[0][3], partyStats[objects[0][0]][0],
                                 partyStats[objects[0][0]][1], partyStats[objects[0][0]][2], partyStats[objects[0][0]][3], objects[index][2], objects[index][3],
                                 partyStats[objects[index][0]][0], partyStats[objects[index][0]][1], partyStats[objects[index][0]][2], partyStats[objects[index][0]][3])
                                 && objects[index][1] < 106 && (objects[index][1] != 45 || objects[index][1] != 58 || objects[index][1] != 72
                                 || objects[index][1] != 51 || objects[index][1] != 52 || objects[index][1] != 59 || objects[index][1] != 61
                                 || objects[index][1] != 62 || objects[index][1] != 63 || objects[index][1] != 64 || objects[index][1] != 65
                                 || objects[index][1] != 66 || objects[index][1] != 105 || objects[index][1] != 83)) {
                              // An object that touches the player cancels the player's remaining
                              // move frames and skips its own step this frame.
                              objects[0][27] = 0;
                              canMove = 0;
                           } else {
                              canMove = 1;
                           }
                           if (canMove > 0) {
                              if (objects[index][11] != 0) {
                                 objects[index][2] += objects[index][11];
                              }
                              if (objects[index][12] != 0) {
                                 objects[index][3] += objects[index][12];
                              }
                           }
                        }
                        switch (objects[index][17]) {
                           case 0:
                              if (objects[index][11] == 0 && objects[index][12] == 0 || canMove <= 0 || objects[index][20] <= 0) {
                                 break;
                              }
                              if (--objects[index][20] <= 0) {
                                 if (objects[index][1] != 38 && objects[index][1] != 38) {
                                    objects[index][18] = (short) ((objects[index][18] + 1) % objects[index][19]);
                                    objects[index][20] = objects[index][21];
                                    break;
                                 }
                                 objects[index][18] = (short) ((objects[index][18] + 1) % 3);
                                 objects[index][20] = objects[index][21];
                              }
                              break;
                           default:
                              break;
                        }
                        // When its move frames run out, the object's velocity is cleared. If [26]
                        // is not negative, its script resumes through startEvent(0, index). Kind
                        // 49 is put back on frame 8 after that call.
                        if (canMove != 0 && --objects[index][27] <= 0) {
                           objects[index][11] = 0;
                           objects[index][12] = 0;
                           if (objects[index][26] >= 0) {
                              objects[index][18] = 0;
                              startEvent(0, index);
                              if (objects[index][1] == 49) {
                                 objects[index][18] = 8;
                              }
                           }
                        }
                     }
                  }
               }
            } else {
               // Free movement: the player's step, collisions, the camera and step counters, then
               // the wandering objects.
               if (objects[0][1] >= 0) {
                  // Blocking is checked again on the first of the two walking frames, because
                  // objects may have moved since the input was read. A blocked auto-walk becomes
                  // an interact request, so walking into an obstacle examines it.
                  if (landingTimer == 0 && objects[0][27] == 2) {
                     byte vertical;
                     if (objects[0][6] < 0) {
                        vertical = 0;
                     } else if (objects[0][6] > 0) {
                        vertical = 1;
                     } else {
                        vertical = -1;
                     }
                     int horizontal;
                     if (objects[0][5] < 0) {
                        horizontal = 2;
                     } else if (objects[0][5] > 0) {
                        horizontal = 3;
                     } else {
                        horizontal = -1;
                     }
                     if (vertical > -1 && horizontal > -1) {
                        if (checkTileCollision(objects[0][2], objects[0][3], 0, 16, 16, 16, vertical, true)) {
                           vertical = -1;
                           objects[0][6] = 0;
                        }
                        if (checkTileCollision(objects[0][2], objects[0][3], 0, 16, 16, 16, (byte) horizontal, true)) {
                           horizontal = -1;
                           objects[0][5] = 0;
                        }
                        int freeHorizontal;
                        if (vertical > -1 && horizontal > -1
                              && checkTileCollision(objects[0][2], objects[0][3] + (vertical == 0 ? -16 : 16), 0, 16, 16, 16, (byte) horizontal, true)) {
                           freeHorizontal = -1;
                           objects[0][5] = 0;
                        } else {
                           freeHorizontal = horizontal;
                        }
                        if (vertical < 0 && freeHorizontal < 0) {
                           objects[0][27] = 0;
                           if (autoMoving) {
                              interactRequested = true;
                           }
                           autoMoving = false;
                           autoMoveRequested = false;
                        } else {
                           // When both axes stay free, the player faces the vertical direction.
                           objects[0][9] = (short) (vertical <= -1 ? (byte) freeHorizontal : vertical);
                        }
                     } else {
                        short playerX = objects[0][2];
                        short playerY = objects[0][3];
                        if (vertical < 0) {
                           if (horizontal >= 0) {
                              vertical = (byte) horizontal;
                           } else {
                              vertical = (byte) objects[0][9];
                           }
                        }
                        if (checkTileCollision(playerX, playerY, 0, 16, 16, 16, vertical, true)) {
                           objects[0][27] = 0;
                           if (autoMoving) {
                              interactRequested = true;
                           }
                           autoMoving = false;
                           autoMoveRequested = false;
                        }
                     }
                  }
                  if (objects[0][27] > 0) {
                     if (stats[1] == 0 && (objects[0][5] == 4 || objects[0][5] == -4 || objects[0][6] == 4 || objects[0][6] == -4)) {
                        int stepX = 0;
                        int stepY = 0;
                        if (objects[0][5] == 4 || objects[0][5] == -4) {
                           if (objects[0][27] == 2) {
                              stepX = 4;
                           } else {
                              stepX = 6;
                           }
                           if (objects[0][5] < 0) {
                              stepX *= -1;
                           }
                        }
                        if (objects[0][6] == 4 || objects[0][6] == -4) {
                           if (objects[0][27] == 2) {
                              stepY = 4;
                           } else {
                              stepY = 6;
                           }
                           if (objects[0][6] < 0) {
                              stepY *= -1;
                           }
                        }
                        short prevX = objects[0][2];
                        short prevY = objects[0][3];
                        objects[0][2] += stepX;
                        objects[0][3] += stepY;
                        short newX = objects[0][2];
                        short newY = objects[0][3];
                        // the world map wraps around at its edges
                        if (objects[0][6] < 0) {
                           if (objects[0][3] < 0) {
                              // The world map wraps positions back into 0..mapHeight*16-1. For
                              // example, with mapHeight 256, y -8 becomes 4088.
                              objects[0][3] = (short) (mapHeight * 16 + objects[0][3]);
                           }
                           cameraRect[1] = (short) -stepY;
                           dirtyFlags |= 0x200;
                        } else if (objects[0][6] > 0) {
                           if (objects[0][3] >= mapHeight * 16) {
                              objects[0][3] = (short) (objects[0][3] - mapHeight * 16);
                           }
                           cameraRect[1] = (short) -stepY;
                           dirtyFlags |= 0x800;
                        }
                        if (objects[0][5] < 0) {
                           if (objects[0][2] < 0) {
                              objects[0][2] = (short) (mapWidth * 16 + objects[0][2]);
                           }
                           cameraRect[0] = (short) -stepX;
                           dirtyFlags |= 0x100;
                        } else if (objects[0][5] > 0) {
                           if (objects[0][2] >= mapWidth * 16) {
                              objects[0][2] = (short) (objects[0][2] - mapWidth * 16);
                           }
                           cameraRect[0] = (short) -stepX;
                           dirtyFlags |= 0x400;
                        }
                     } else {
                        short prevX = objects[0][2];
                        short prevY = objects[0][3];
                        objects[0][2] += objects[0][5];
                        objects[0][3] += objects[0][6];
                        short newX = objects[0][2];
                        short newY = objects[0][3];
                        if (stats[1] == 0) {
                           if (objects[0][6] < 0) {
                              if (objects[0][3] < 0) {
                                 objects[0][3] = (short) (mapHeight * 16 + objects[0][3]);
                                 // The auto-walk origin is shifted by the same amount, so the
                                 // distance walked stays continuous across the seam.
                                 moveOriginY = (short) (mapHeight * 16 + moveOriginY);
                              }
                              cameraRect[1] = (short) -objects[0][6];
                              dirtyFlags |= 0x200;
                           } else if (objects[0][6] > 0) {
                              if (objects[0][3] >= mapHeight * 16) {
                                 objects[0][3] = (short) (objects[0][3] - mapHeight * 16);
                                 moveOriginY -= mapHeight * 16;
                              }
                              cameraRect[1] = (short) -objects[0][6];
                              dirtyFlags |= 0x800;
                           }
                           if (objects[0][5] < 0) {
                              if (objects[0][2] < 0) {
                                 objects[0][2] = (short) (mapWidth * 16 + objects[0][2]);
                                 moveOriginX = (short) (mapWidth * 16 + moveOriginX);
                              }
                              cameraRect[0] = (short) -objects[0][5];
                              dirtyFlags |= 0x100;
                           } else if (objects[0][5] > 0) {
                              if (objects[0][2] >= mapWidth * 16) {
                                 objects[0][2] = (short) (objects[0][2] - mapWidth * 16);
                                 moveOriginX -= mapWidth * 16;
                              }
                              cameraRect[0] = (short) -objects[0][5];
                              dirtyFlags |= 0x400;
                           }
                        } else {
                           if (objects[0][6] < 0) {
                              // Indoors the camera follows only while the player is away from the
                              // map edges. scrollState receives the camera delta, and one
                              // redrawMask bit names the direction: 0x100 left, 0x200 up, 0x400
                              // right, 0x800 down.
                              if (prevY >= cameraHeight / 2 - 16 && newY < mapHeight * 16 - cameraHeight / 2 - 16) {
                                 int top = objects[0][3] - (cameraHeight / 2 - 16);
                                 int clampedTop = top < 0 ? 0 : top;
                                 cameraRect[1] = (short) (cameraY - clampedTop);
                                 dirtyFlags |= 0x200;
                              }
                           } else if (objects[0][6] > 0 && newY > cameraHeight / 2 - 16 && prevY <= mapHeight * 16 - cameraHeight / 2 - 16) {
                              int top = objects[0][3] - (cameraHeight / 2 - 16);
                              int clampedTop = top > mapHeight * 16 - cameraHeight ? mapHeight * 16 - cameraHeight : top;
                              cameraRect[1] = (short) (cameraY - clampedTop);
                              dirtyFlags |= 0x800;
                           }
                           if (objects[0][5] < 0) {
                              if (prevX >= cameraWidth / 2 - 8 && newX < mapWidth * 16 - cameraWidth / 2 - 8) {
                                 int left = objects[0][2] - (cameraWidth / 2 - 8);
                                 int clampedLeft = left < 0 ? 0 : left;
                                 cameraRect[0] = (short) (cameraX - clampedLeft);
                                 dirtyFlags |= 0x100;
                              } else if (cameraRect[0] != 0) {
                                 cameraRect[0] = 0;
                              }
                           } else if (objects[0][5] > 0) {
                              if (newX > cameraWidth / 2 - 8 && prevX <= mapWidth * 16 - cameraWidth / 2 - 8) {
                                 int left = objects[0][2] - (cameraWidth / 2 - 8);
                                 int clampedLeft = left > mapWidth * 16 - cameraWidth ? mapWidth * 16 - cameraWidth : left;
                                 cameraRect[0] = (short) (cameraX - clampedLeft);
                                 dirtyFlags |= 0x400;
                              } else if (cameraRect[0] != 0) {
                                 cameraRect[0] = 0;
                              }
                           }
                        }
                     }
                     // collisions of the moving player with other objects
                     if (objects[0][27] == 3 || objects[0][27] == 2 || objects[0][27] == 1 && riding) {
                        // The scan starts at index 2, so objects 0 and 1 never block the player
                        // here. While riding, only objects with event 130 collide.
                        for (int other = 2; other < 500; other++) {
                           if (objects[other][1] >= 0 && (!riding || objects[other][22] == 130)
                                 && (!rideDisabled || objects[other][22] != 130 && objects[other][1] != 83)
                                 && objects[other][2] - cameraX > -objects[other][7] && objects[other][2] - cameraX < screenWidth
                                 && objects[other][3] - cameraY > -objects[other][8] && objects[other][3] - cameraY < screenHeight && objects[other][1] != 45
                                 && objects[other][1] != 72 && objects[other][1] != 105 && objects[other][1] != 54
                                 && (objects[other][1] < 61 || objects[other][1] > 66) && objects[other][1] != 95 && objects[other][1] != 83
                                 && (objects[other][1] != 50 || objects[other][4] != 0)
                                 && (objects[other][1] != 55 || objects[other][4] != 0)) {
                              short playerX = objects[0][2];
                              int playerLeft = partyStats[objects[0][0]][0] + playerX;
                              short playerY = objects[0][3];
                              int playerTop = partyStats[objects[0][0]][1] + playerY;
                              short playerX2 = objects[0][2];
                              int playerRight = partyStats[objects[0][0]][2] + playerX2;
                              short playerY2 = objects[0][3];
                              int playerBottom = partyStats[objects[0][0]][3] + playerY2;
                              short otherX = objects[other][2];
                              int otherLeft = partyStats[objects[other][0]][0] + otherX;
                              short otherY = objects[other][3];
                              int otherTop = partyStats[objects[other][0]][1] + otherY;
                              short otherX2 = objects[other][2];
                              int otherRight = partyStats[objects[other][0]][2] + otherX2;
                              short otherY2 = objects[other][3];
                              if (rectsOverlap(playerLeft, playerTop, playerRight, playerBottom, otherLeft, otherTop, otherRight, partyStats[objects[other][0]][3] + otherY2) && objects[other][1] != 51
                                    && objects[other][1] != 52 && objects[other][1] != 59) {
                                 if (objects[other][1] == 58) {
                                    if (objects[other][4] > 0) {
                                       activeObject = (short) other;
                                       objects[0][27] = 0;
                                       // The touched object's event runs on a later frame, from
                                       // the pendingTouchObject check at the top of the
                                       // free-movement state.
                                       pendingTouchObject = (byte) other;
                                    }
                                 } else if (objects[other][1] != 81 && objects[other][1] != 82 && objects[other][1] != 84) {
                                    if (objects[other][1] < 106) {
                                       if (autoMoving) {
                                          interactRequested = true;
                                       }
                                       autoMoving = false;
                                       autoMoveRequested = false;
                                       dirtyFlags &= ~0xf00;
                                       if (stats[1] == 0) {
                                          // On the world map the player is placed flush against
                                          // the obstacle's hitbox edge on the side it came from.
                                          // encounterSteps is given back because the step did not
                                          // happen. scrollFlags -1 makes the end of the step clear
                                          // the flags instead of setting edge bits.
                                          if (objects[0][9] == 0) {
                                             objects[0][3] = (short) (objects[other][3] + partyStats[objects[other][0]][3]
                                                   - partyStats[objects[0][0]][1]);
                                          } else if (objects[0][9] == 1) {
                                             objects[0][3] = (short) (objects[other][3] + partyStats[objects[other][0]][1]
                                                   - partyStats[objects[0][0]][3]);
                                          } else if (objects[0][9] == 2) {
                                             objects[0][2] = (short) (objects[other][2] + partyStats[objects[other][0]][2]
                                                   - partyStats[objects[0][0]][0]);
                                          } else {
                                             objects[0][2] = (short) (objects[other][2] + partyStats[objects[other][0]][0]
                                                   - partyStats[objects[0][0]][2]);
                                          }
                                          objects[0][6] = 0;
                                          objects[0][5] = 0;
                                          turnTimer++;
                                          scrollFlags = -1;
                                       } else {
                                          objects[0][27] = 0;
                                          // Off the world map, this frame's velocity is simply
                                          // subtracted again. Kinds 47 and 55 end the collision
                                          // scan at the first hit.
                                          objects[0][3] -= objects[0][6];
                                          objects[0][2] -= objects[0][5];
                                          if (objects[other][1] == 47 || objects[other][1] == 55) {
                                             break;
                                          }
                                       }
                                    } else if (objects[other][1] == 106) {
                                       activeObject = (short) other;
                                       objects[0][27] = 0;
                                       pendingTouchObject = (byte) other;
                                    } else if (objects[other][1] == 107) {
                                       autoMoving = false;
                                       autoMoveRequested = false;
                                       interactRequested = false;
                                       activeObject = (short) other;
                                       setState(2, 180);
                                       startEvent(2, 180);
                                    } else if (objects[other][1] == 108 && objects[other][16] == 0) {
                                       autoMoving = false;
                                       autoMoveRequested = false;
                                       interactRequested = false;
                                       activeObject = (short) other;
                                       setState(2, 181);
                                       startEvent(2, 181);
                                    }
                                 }
                              }
                           }
                        }
                     }
                     // This centres the player on screen. The camera origin is half the view less
                     // 8 across and less 16 down. For example, cameraWidth 240 puts cameraX at x -
                     // 112.
                     cameraX = (short) (objects[0][2] - (cameraWidth / 2 - 8));
                     cameraY = (short) (objects[0][3] - (cameraHeight / 2 - 16));
                     if (stats[1] == 0) {
                        if (cameraX < 0) {
                           cameraX = (short) (mapWidth * 16 + cameraX);
                        }
                        if (cameraY < 0) {
                           cameraY = (short) (mapHeight * 16 + cameraY);
                        }
                     } else {
                        if (cameraX < 0) {
                           cameraX = 0;
                        }
                        if (cameraX > mapWidth * 16 - cameraWidth) {
                           cameraX = (short) (mapWidth * 16 - cameraWidth);
                        }
                        if (cameraY < 0) {
                           cameraY = 0;
                        }
                        if (cameraY > mapHeight * 16 - cameraHeight) {
                           cameraY = (short) (mapHeight * 16 - cameraHeight);
                        }
                     }
                     if (objects[0][27] > 0) {
                        objects[0][27]--;
                        if (objects[0][27] == 0) {
                           // scrollFlags records the direction of the finished step: 1 left, 2 up,
                           // 4 right, 8 down. A value of -1 left by a world-map bump is reset to 0
                           // instead.
                           if (scrollFlags == -1) {
                              scrollFlags = 0;
                           } else {
                              if (objects[0][6] < 0) {
                                 scrollFlags |= 2;
                              } else if (objects[0][6] > 0) {
                                 scrollFlags |= 8;
                              }
                              if (objects[0][5] < 0) {
                                 scrollFlags |= 1;
                              } else if (objects[0][5] > 0) {
                                 scrollFlags |= 4;
                              }
                           }
                           // check the tile under the player's feet
                           if (floorSafeSteps <= 0) {
                              // This finds the tile under the feet. The +1 nudges the point off
                              // exact tile borders, and the extra row moves from the sprite's
                              // upper tile to its lower one. For example, x 32 and y 48 give tile
                              // (2, 4). The bounds check allows mapHeight + 2 rows.
                              int tileX = (objects[0][2] + 1) / 16;
                              int tileY = (objects[0][3] + 1) / 16 + 1;
                              if (mapWidth * tileY + tileX >= 0 && mapWidth * tileY + tileX < mapWidth * (mapHeight + 2)) {
                                 if (tileSetType == 1) {
                                    if ((this.tileMap[mapWidth * tileY + tileX] & 0xfff) >= 210
                                          && (this.tileMap[mapWidth * tileY + tileX] & 0xfff) <= 217) {
                                       floorDamage = true;
                                    }
                                    if ((this.tileMap[mapWidth * tileY + tileX] & 0xfff) == 175) {
                                       floorDamage = true;
                                    }
                                 }
                                 if (tileSetType == 2 && (this.tileMap[tileX + tileY * mapWidth] & 0xfff) >= 224) {
                                    floorDamage = true;
                                 }
                              }
                           }
                           // The step counters for safe floor, vision, repel and buff tick once
                           // per finished step. Vision running out sets all four scroll flags.
                           if (!frozen && objects[0][27] == 0) {
                              if (floorSafeSteps > 0) {
                                 floorSafeSteps--;
                              }
                              if (visionSteps > 0) {
                                 visionSteps--;
                                 if (visionSteps == 0) {
                                    scrollFlags = 15;
                                 }
                              }
                              if (repelSteps > 0) {
                                 repelSteps--;
                              }
                              if (buffSteps > 0) {
                                 buffSteps--;
                              }
                           }
                        }
                     }
                  }
               }
               // movement of wandering and pushed objects near the view
               for (int index = 0; index < 500; index++) {
                  // Only objects near the view move. The margin is 80 pixels to the left, right
                  // and above, with none below the view. The player is excluded.
                  if (objects[index][1] >= 0 && objects[index][2] + spriteBounds[objects[index][0]][0] <= cameraX + screenWidth + 80
                        && objects[index][2] + spriteBounds[objects[index][0]][2] >= cameraX - 80 && objects[index][3] + spriteBounds[objects[index][0]][1] <= cameraY + screenHeight
                        && objects[index][3] + spriteBounds[objects[index][0]][3] >= cameraY - 80 && index != 0) {
                     if (objects[index][16] == 1) {
                        if (objects[index][28] <= 0) {
                           int action;
                           // An object that walked last time is forced to idle (action 4), so
                           // walks and pauses alternate. Actions 0 to 3 walk 4 pixels per frame
                           // for 4 or 8 frames, one or two tiles. Every other action pauses for
                           // randomRange(8, 16) frames.
                           if (objects[index][11] == 0 && objects[index][12] == 0) {
                              action = randomInRange(0, 7);
                           } else {
                              action = 4;
                           }
                           objects[index][11] = 0;
                           objects[index][12] = 0;
                           choose: switch (action) {
                              case 0:
                              case 1:
                              case 2:
                              case 3:
                                 objects[index][9] = (short) ((action & 3) + 0);
                                 objects[index][28] = (short) (randomInRange(1, 2) * 4);
                                 switch (objects[index][9]) {
                                    case 0:
                                       objects[index][12] = -4;
                                       break choose;
                                    case 1:
                                       objects[index][12] = 4;
                                       break choose;
                                    case 2:
                                       objects[index][11] = -4;
                                       break choose;
                                    case 3:
                                       objects[index][11] = 4;
                                       break choose;
                                    default:
                                       break choose;
                                 }
                              default:
                                 objects[index][28] = (short) randomInRange(8, 16);
                                 break;
                           }
                        }
                        if (objects[index][28] > 0) {
                           int canMove = 1;
                           if (objects[index][11] != 0 || objects[index][12] != 0) {
                              // Tiles are tested only when the leading edge crosses into another
                              // 16-pixel column; within one tile the step is always allowed. The
                              // low 8 bits of the tile are compared with passableLimits for the
                              // current location[0].
                              if (objects[index][11] != 0 && (objects[index][11] < 0 && (objects[index][2] + partyStats[objects[index][0]][0]) / 16
                                    != (objects[index][2] + partyStats[objects[index][0]][0] + objects[index][11]) / 16 || objects[index][11] > 0
                                    && (objects[index][2] + partyStats[objects[index][0]][2] - 1) / 16
                                    != (objects[index][2] + partyStats[objects[index][0]][2] - 1 + objects[index][11]) / 16)) {
                                 int edgeX;
                                 if (objects[index][11] < 0) {
                                    edgeX = partyStats[objects[index][0]][0];
                                 } else {
                                    edgeX = partyStats[objects[index][0]][2] - 1;
                                 }
                                 int edgeY = partyStats[objects[index][0]][1];
                                 if (objects[index][2] + objects[index][11] + edgeX >= 0
                                       && objects[index][2] + objects[index][11] + edgeX < mapWidth * 16) {
                                    int clear;
                                    while (true) {
                                       if (edgeY >= partyStats[objects[index][0]][3] - 1) {
                                          clear = 1;
                                          break;
                                       }
                                       if ((this.tileMap[(objects[index][3] + objects[index][12] + edgeY) / 16 * mapWidth
                                             + (objects[index][2] + objects[index][11] + edgeX) / 16] & 0xff) >= passableLimits[stats[0]]) {
                                          clear = 0;
                                          break;
                                       }
                                       edgeY += 16;
                                    }
                                    short[] tiles = this.tileMap;
                                    int rowBase = (objects[index][3] + objects[index][12] + partyStats[objects[index][0]][3] - 1) / 16 * mapWidth;
                                    if ((tiles[(edgeX + (objects[index][2] + objects[index][11])) / 16 + rowBase] & 0xff) >= passableLimits[stats[0]]) {
                                       canMove = 0;
                                    } else {
                                       canMove = clear;
                                    }
                                 } else {
                                    canMove = 0;
                                 }
                              }
                              if (objects[index][12] != 0 && (objects[index][12] < 0 && (objects[index][3] + partyStats[objects[index][0]][1]) / 16
                                    != (objects[index][3] + partyStats[objects[index][0]][1] + objects[index][12]) / 16 || objects[index][12] > 0
                                    && (objects[index][3] + partyStats[objects[index][0]][0] - 1) / 16
                                    != (objects[index][3] + partyStats[objects[index][0]][3] - 1 + objects[index][12]) / 16)) {
                                 int edgeX = partyStats[objects[index][0]][0];
                                 int edgeY;
                                 if (objects[index][12] < 0) {
                                    edgeY = partyStats[objects[index][0]][1];
                                 } else {
                                    edgeY = partyStats[objects[index][0]][3] - 1;
                                 }
                                 if (objects[index][3] + objects[index][12] + edgeY >= 0
                                       && objects[index][3] + objects[index][12] + edgeY < mapHeight * 16) {
                                    for (; edgeX < partyStats[objects[index][0]][2] - 1; edgeX += 16) {
                                       if ((this.tileMap[(objects[index][3] + objects[index][12] + edgeY) / 16 * mapWidth
                                             + (objects[index][2] + objects[index][11] + edgeX) / 16] & 0xff) >= passableLimits[stats[0]]) {
                                          canMove = 0;
                                          break;
                                       }
                                    }
                                    if ((this.tileMap[(edgeY + (objects[index][3] + objects[index][12])) / 16 * mapWidth
                                          + (objects[index][2] + objects[index][11] + partyStats[objects[index][0]][2] - 1) / 16] & 0xff)
                                          >= passableLimits[stats[0]]) {
                                       canMove = 0;
                                    }
                                 } else {
                                    canMove = 0;
                                 }
                              }
                              if (canMove > 0) {
                                 if (objects[index][11] < 0 && (objects[index][2] + partyStats[objects[index][0]][0]) / 16
                                       != (objects[index][2] + partyStats[objects[index][0]][0] + objects[index][11]) / 16 || objects[index][11]
                                       > 0 && (objects[index][2] + partyStats[objects[index][0]][2] - 1) / 16
                                       != (objects[index][2] + partyStats[objects[index][0]][2] - 1 + objects[index][11]) / 16
                                       || objects[index][12] < 0 && (objects[index][3] + partyStats[objects[index][0]][1]) / 16
                                       != (objects[index][3] + partyStats[objects[index][0]][1] + objects[index][12]) / 16 || objects[index][12]
                                       > 0 && (objects[index][3] + partyStats[objects[index][0]][3] - 1) / 16
                                       != (objects[index][3] + partyStats[objects[index][0]][3] - 1 + objects[index][12]) / 16) {
                                    int other = 0;
                                    int result = canMove;
                                    while (other < 500) {
                                       int next;
                                       if (objects[other][1] >= 0 && index != other) {
                                          int movedX = objects[index][2] + objects[index][11];
                                          int movedLeft = partyStats[objects[index][0]][0] + movedX;
                                          int movedY = objects[index][3] + objects[index][12];
                                          int movedTop = partyStats[objects[index][0]][1] + movedY;
                                          int movedX2 = objects[index][2] + objects[index][11];
                                          int movedRight = partyStats[objects[index][0]][2] + movedX2;
                                          int movedY2 = objects[index][3] + objects[index][12];
                                          int movedBottom = partyStats[objects[index][0]][3] + movedY2;
                                          short otherX = objects[other][2];
                                          // Objects are moved in index order. An object with a
                                          // higher index has not applied its own velocity yet this
                                          // frame, so its pending step is added here. An object
                                          // with a lower index is tested where it already stands.
                                          int otherPosX = (index < other ? objects[other][11] : (short) 0) + otherX;
                                          int otherLeft = partyStats[objects[other][0]][0] + otherPosX;
                                          short otherY = objects[other][3];
                                          int otherPosY = (index < other ? objects[other][12] : (short) 0) + otherY;
                                          int otherTop = partyStats[objects[other][0]][1] + otherPosY;
                                          short otherX2 = objects[other][2];
                                          int otherPosX2 = (index < other ? objects[other][11] : (short) 0) + otherX2;
                                          int otherRight = partyStats[objects[other][0]][2] + otherPosX2;
                                          short otherY2 = objects[other][3];
                                          int otherPosY2 = (index < other ? objects[other][12] : (short) 0) + otherY2;
                                          if (rectsOverlap(movedLeft, movedTop, movedRight, movedBottom, otherLeft, otherTop, otherRight, partyStats[objects[other][0]][3] + otherPosY2)) {
                                             next = 0;
                                          } else {
                                             next = result;
                                          }
                                       } else {
                                          next = result;
                                       }
                                       other++;
                                       result = next;
                                    }
                                    canMove = result;
                                 }
                                 if (canMove > 0) {
                                    if (objects[index][11] != 0) {
                                       objects[index][2] += objects[index][11];
                                    }
                                    if (objects[index][12] != 0) {
                                       objects[index][3] += objects[index][12];
                                    }
                                 }
                              }
                           }
                           // A failed step clears the velocity, but the timer [28] still counts
                           // down. The object stands still for the rest of its leg.
                           if (canMove == 0) {
                              objects[index][11] = 0;
                              objects[index][12] = 0;
                           }
                           objects[index][28]--;
                        }
                     }
                     if (objects[index][1] == 60 && objects[index][27] > 0) {
                        // a pushed block slides until it hits a wall or another object
                        if (checkTileCollision(objects[index][2], objects[index][3], partyStats[objects[index][0]][0], partyStats[objects[index][0]][1],
                              partyStats[objects[index][0]][2] - partyStats[objects[index][0]][0] - 1,
                              partyStats[objects[index][0]][3] - partyStats[objects[index][0]][1] - 1,
                              (byte) (objects[index][11] < 0 ? 2 : objects[index][11] > 0 ? 3 : objects[index][12] < 0 ? 0 : 1), true)) {
                           objects[index][27] = 0;
                           objects[index][11] = 0;
                           objects[index][12] = 0;
                        }
                        if (objects[index][27] > 0) {
                           int onSwitch = 0;
                           for (int other = 0; other < 500; other++) {
                              if (index != other && objects[other][1] >= 0 && objects[other][4] > 0) {
                                 short blockX = objects[index][2];
                                 int movedX = objects[index][11] + blockX;
                                 short blockY = objects[index][3];
                                 if (hitTest(movedX, objects[index][12] + blockY, partyStats[objects[index][0]][0], partyStats[objects[index][0]][1],
                                       partyStats[objects[index][0]][2], partyStats[objects[index][0]][3], objects[other][2], objects[other][3],
                                       partyStats[objects[other][0]][0], partyStats[objects[other][0]][1], partyStats[objects[other][0]][2],
                                       partyStats[objects[other][0]][3])) {
                                    // A kind-84 object never stops the block. Overlapping it only
                                    // sets onSwitch, which is written into the block's [23] when
                                    // the slide ends.
                                    if (objects[other][1] != 84) {
                                       objects[index][27] = 0;
                                       objects[index][11] = 0;
                                       objects[index][12] = 0;
                                       break;
                                    }
                                    onSwitch = 1;
                                 }
                              }
                           }
                           if (objects[index][27] > 0) {
                              if (objects[index][11] != 0) {
                                 objects[index][2] += objects[index][11];
                              }
                              if (objects[index][12] != 0) {
                                 objects[index][3] += objects[index][12];
                              }
                              if (--objects[index][27] <= 0) {
                                 objects[index][11] = 0;
                                 objects[index][12] = 0;
                                 objects[index][23] = (short) onSwitch;
                                 // when every switch is covered by a block, run the solve event
                                 int plate;
                                 // Every kind-84 object must be overlapped by some kind-60 block.
                                 // The inner loop stops at the first covering block. An uncovered
                                 // plate breaks out with plate below 500, and no event runs. When
                                 // the map holds no kind-84 object at all, plate reaches 500 and
                                 // event 185 still runs.
                                 for (plate = 0; plate < 500; plate++) {
                                    if (objects[plate][1] == 84) {
                                       int block;
                                       for (block = 0; block < 500 && (objects[block][1] != 60 || !hitTest(objects[plate][2],
                                             objects[plate][3], partyStats[objects[plate][0]][0], partyStats[objects[plate][0]][1],
                                             partyStats[objects[plate][0]][2], partyStats[objects[plate][0]][3], objects[block][2], objects[block][3],
                                             partyStats[objects[block][0]][0], partyStats[objects[block][0]][1], partyStats[objects[block][0]][2],
                                             partyStats[objects[block][0]][3])); block++) {}
                                       if (block >= 500) {
                                          break;
                                       }
                                    }
                                 }
                                 if (plate >= 500) {
                                    setState(2, 185);
                                    startEvent(2, 185);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
            // scripted camera scrolling
            if (cameraRect[7] > 0) {
               cameraRect[7]--;
               switch (cameraRect[6]) {
                  case 0:
                  case 5:
                  case 6:
                     // scrollState[0] and [1] are subtracted, so positive values move the camera
                     // left or up. Modes 0, 5 and 6 clamp to the map and zero the axis that hit an
                     // edge. Mode 2 stops at the target held in [4] and [5].
                     cameraX -= cameraRect[0];
                     cameraY -= cameraRect[1];
                     if (cameraY < 0) {
                        cameraY = 0;
                        cameraRect[1] = 0;
                     }
                     if (cameraY > mapHeight * 16 - cameraHeight) {
                        cameraY = (short) (mapHeight * 16 - cameraHeight);
                        cameraRect[1] = 0;
                     }
                     if (cameraX < 0) {
                        cameraX = 0;
                        cameraRect[0] = 0;
                     }
                     if (cameraX > mapWidth * 16 - cameraWidth) {
                        cameraX = (short) (mapWidth * 16 - cameraWidth);
                        cameraRect[0] = 0;
                     }
                     break;
                  case 2:
                     cameraX -= cameraRect[0];
                     cameraY -= cameraRect[1];
                     if (cameraRect[0] < 0) {
                        if (cameraX > cameraRect[4]) {
                           cameraX = cameraRect[4];
                           cameraRect[0] = 0;
                        }
                     } else if (cameraRect[0] > 0 && cameraX < cameraRect[4]) {
                        cameraX = cameraRect[4];
                        cameraRect[0] = 0;
                     }
                     if (cameraRect[1] < 0) {
                        if (cameraY > cameraRect[5]) {
                           cameraY = cameraRect[5];
                           cameraRect[1] = 0;
                        }
                        break;
                     }
                     if (cameraRect[1] > 0 && cameraY < cameraRect[5]) {
                        cameraY = cameraRect[5];
                        cameraRect[1] = 0;
                     }
                     break;
                  default:
                     break;
               }
               // The redraw bit follows the camera's movement: a negative scrollState[0] moves it
               // right, hence 0x400.
               if (cameraRect[0] < 0) {
                  dirtyFlags |= 0x400;
               }
               if (cameraRect[0] > 0) {
                  dirtyFlags |= 0x100;
               }
               if (cameraRect[1] < 0) {
                  dirtyFlags |= 0x800;
               }
               if (cameraRect[1] > 0) {
                  dirtyFlags |= 0x200;
               }
            }
            // moveLockTimer counts down here in every field sub-state, not only during free
            // movement.
            if (moveLockTimer > 0) {
               moveLockTimer--;
            }
            break;
         case 1:
            updateScene();
            break;
         case 2:
            // world map
            if (state[2] == 1 && buttonState[0] == 0) {
               int hovered;
               for (hovered = 0; hovered < panels[activePanel].size() && !panels[activePanel].getElement(hovered).isPressed(); hovered++) {}
               if (hovered < panels[activePanel].size()) {
                  setParam(1, 13, 1);
                  state[3] = (byte) hovered;
                  dirtyFlags |= 0xfff;
               }
            }
            if (menuWindow.getElement(1).isHit()) {
               panels[activePanel].dragScroll();
            } else {
               panels[activePanel].updateScroll();
            }
            // Key 0x40000 or a tap on button 1, and also the 0x230021 keys or button 3, close the
            // map and return to the field with a full redraw.
            if ((buttonState[1] & 0x40000) == 0 && !menuWindow.getElement(1).isReleased()) {
               if ((buttonState[1] & 0x230021) == 0 && !menuWindow.getElement(3).isReleased()) {
                  if (state[2] == 1) {
                     // 0x5044 joins the up and right masks and steps backward; 0xa110 joins down
                     // and left and steps forward. Both wrap over the 18 points and skip points
                     // whose flag is clear, so at least one of those flags must be set.
                     if (((buttonState[1] | buttonState[2]) & 0x5044) != 0) {
                        mapBlink = 0;
                        setParam(1, 13, 1);
                        do {
                           if (--state[3] < 0) {
                              state[3] = 17;
                           }
                        } while (!hasFlag(state[3] + 3));
                        dirtyFlags |= 0xfff;
                        if (worldPoints[state[3]][1] + 4 >= panels[activePanel].getScrollY() && worldPoints[state[3]][1] - 4 < panels[activePanel].getScrollY() + screenHeight) {
                           break;
                        }
                        panels[activePanel].setScrollY(worldPoints[state[3]][1] - screenHeight / 2);
                        break;
                     }
                     if (((buttonState[1] | buttonState[2]) & 0xa110) != 0) {
                        mapBlink = 0;
                        setParam(1, 13, 1);
                        do {
                           if (++state[3] >= 18) {
                              state[3] = 0;
                           }
                        } while (!hasFlag(state[3] + 3));
                        dirtyFlags |= 0xfff;
                        if (worldPoints[state[3]][1] + 4 >= panels[activePanel].getScrollY() && worldPoints[state[3]][1] - 4 < panels[activePanel].getScrollY() + screenHeight) {
                           break;
                        }
                        panels[activePanel].setScrollY(worldPoints[state[3]][1] - screenHeight / 2);
                     }
                  }
                  break;
               }
               mapBlink = 0;
               setParam(1, 12, 1);
               state[0] = 4;
               state[1] = 0;
               state[2] = 2;
               state[3] = 0;
               clearOverlay(22);
               reportStatus();
               dirtyFlags = 4095;
               panels[activePanel].clear();
               menuWindow.getElement(3).reset();
               setActive(true);
            }
            break;
         default:
            break;
      }
   }

   /**
    * Ability roll for one member: true on a hit.
    */
   boolean rollAbilityChance(int member) {
      boolean hit = false;
      // Only members below index partySize - 2 can roll. The chance is 10 when ability 208 is held
      // and 0 otherwise, so a roll below 10 from randomRange(0, 99) hits.
      if (member < partySize - 2) {
         int chance = hasSkill(member, 208) ? 10 : 0;
         if (randomInRange(0, 99) < chance) {
            hit = true;
         }
      }
      return hit;
   }

   /**
    * Adds equipment or guest bonuses to value. The result is never below 3.
    */
   int computeSpeed(int member, int value) {
      // Members below index partySize - 2 add column 21 of each of their four equipment slots,
      // skipping empty (negative) slots and negative bonuses. Other members add
      // guestStats[member][22]. For example, base 0 with a single +1 item still returns 3.
      if (member < partySize - 2) {
         for (byte slot = 0; slot <= 3; slot++) {
            if (memberData[member][slot] >= 0 && equipmentTable[memberData[member][slot]][21] >= 0) {
               value += equipmentTable[memberData[member][slot]][21];
            }
         }
      } else {
         value = guestStats[member][22] + value;
      }
      return value <= 3 ? 3 : value;
   }
}
