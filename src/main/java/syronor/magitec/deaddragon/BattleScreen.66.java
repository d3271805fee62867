package syronor.magitec.deaddragon;

import engine.lib.graphics.BasePanel;
import engine.lib.graphics.Sprite;
import engine.lib.graphics.Sprite2;
import android.graphics.Point;

import java.io.InputStream;
import java.util.Random;

class BattleScreen extends BasePanel implements Runnable
{

    void updateBattleFlags()
    {
        // The touch flag is passed through only when all four readiness flags hold. Otherwise
        // touch is updated as off.
        if(dirty3 && isReady && needsRedraw && finished3)
            battleFlags = battleMenu.updateTouch(flagP, touchPoint);
        else
            battleFlags = battleMenu.updateTouch(false, touchPoint);
        // With configBytes[20] at 1 and the menu unlocked, bits 12 to 15 of the touch result are
        // dropped.
        if(configBytes[20] == 1 && !battleMenu.isLocked())
        {
            battleFlags &= ~0xf000;
        }
        // extraFlags is merged after the mask, so its bits survive even when the mask applies.
        battleFlags |= extraFlags;
    }

    void executeCommand(int unitIdx, int commandId)
    {
        try
        {
            onMessage(" m_nBattleParam[ 0 ][ BATTLE_PARAM_SP ] " + unitStats3[0][47]);
            // When the extra leading entry is present, one is subtracted. That entry then maps to
            // -1, and every other entry keeps its usual case.
            if(!ruinMode && hasFlag(1465))
                commandId--;
            else
            if(unitStats3[0][47] >= 3 && canUseSkill())
                commandId--;
            onMessage(" ComNo " + commandId);
            switch(commandId)
            {
            default:
                break;

            case -1:
                onMessage("\u30eb\u30a4\u30f3\u30e2\u30fc\u30c9\u8a2d\u5b9a");
                targetIndex = activeIndex;
                stateBytes[0] = 1;
                stateBytes[1] = 16;
                break;

            case 0: // '\0'
                if(isFormationValid(unitIdx) || containsSkill(unitIdx, 71))
                {
                    // Entries of choices outside 1..4 are reset to 0 before they are used as the
                    // list cursor.
                    if(choices[activeIndex] >= 5)
                        choices[activeIndex] = 0;
                    if(choices[activeIndex] <= 0)
                        choices[activeIndex] = 0;
                    cursors[2][3] = 5;
                    cursors[2][1] = choices[activeIndex];
                    cursors[2][0] = 0;
                    menuWindow.getElement(3).activate();
                    setParam(1, 11, 1);
                    // The off-screen image matches the 196x180 list viewport at (48, 74).
                    images[6] = createScaledImage(196, 180);
                    graphics[6] = images[6].getGraphics();
                    setSkillSlot(2, 1, 0, 0, 0, 0, 1, 48, 74, 196, 180, 0, 0, 0, 0);
                    if(ruinMode)
                    {
                        onMessage((new StringBuilder()).append("ruinNowActCharNo = ").append(targetIndex).append(", getBattleFile( ").append(unitIdx).append(", ").append(0).append(" ) = ").append(findIndexByCode(unitIdx, 0)).toString());
                        collectTileIds(targetIndex, findIndexByCode(unitIdx, 0), 2);
                    } else
                    {
                        collectTileIds(unitIdx, 1, 2);
                    }
                    if(cursors[2][2] != 0)
                    {
                        buildTurnOrder(0, actionCodes[cursors[2][0]]);
                        stateBytes[1] = 12;
                        scrollOffset = 0;
                        visibleRows = 4;
                        adjustTimer = 0;
                        dirtyFlags |= 0x4000;
                        setTextLine(0, null);
                        panels[activePanel].deactivate();
                        activePanel = 3;
                        // One extra row is placed at the top, so list entry k sits at row k + 1,
                        // with rows 46 pixels apart.
                        panels[activePanel].setButtonCount(cursors[2][2] + 1);
                        // The scroll limit is the list height minus four visible 46-pixel rows,
                        // floored at 0. For example, 6 entries give 6*46 - 184 = 92.
                        panels[activePanel].setViewport(48, 74, 196, 180, 0, Math.max(0, cursors[2][2] * 46 - visibleRows * 46));
                        panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                        panels[activePanel].addButton(1, 48, 74, 174, 42);
                        for(int row = 0; row < cursors[2][2]; row++)
                            panels[activePanel].addButton(1, 48, (row + 1) * 46 + 74, 174, 42);

                        break;
                    }
                    // With an empty list the command runs at once, with no target.
                    buildTurnOrder(0, -1);
                    handleCommand(unitIdx);
                }
                break;

            case 1: // '\001'
                if(!fastMode)
                {
                    setParam(1, 11, 1);
                    panels[activePanel].deactivate();
                    actionTable2[unitIdx][0] = 1;
                    actionTable2[unitIdx][1] = 0;
                    actionTable2[unitIdx][3] = unitIdx;
                    targetLists[unitIdx][0] = unitIdx;
                    advanceTurn();
                } else
                {
                    setTextLine(0, null);
                    setParam(1, 11, 1);
                    stateBytes[1] = 11;
                    applyCommand(unitIdx, (byte)2, (byte)11);
                    panels[activePanel].deactivate();
                    activePanel = 2;
                    highlightTargets(-1);
                    panels[activePanel].setSelected(skillTable[9][0], true);
                }
                break;

            case 2: // '\002'
                // Bit 0x80 of field 48 for the active unit blocks this command.
                if((unitStats3[activeIndex][48] & 0x80) == 0)
                {
                    if(choices[activeIndex] >= 5)
                        choices[activeIndex] = 0;
                    if(choices[activeIndex] <= 0)
                        choices[activeIndex] = 0;
                    cursors[2][3] = 5;
                    cursors[2][1] = choices[activeIndex];
                    cursors[2][0] = 0;
                    setParam(1, 11, 1);
                    stateBytes[1] = 1;
                    images[6] = createScaledImage(196, 180);
                    graphics[6] = images[6].getGraphics();
                    setSkillSlot(2, 1, 0, 0, 0, 0, 1, 48, 74, 196, 180, 0, 0, 0, 0);
                    buildSkillTable(unitIdx, cursors[2][1], 2);
                    panels[10].clear();
                    panels[10].setButtonCount(1);
                    panels[10].setOffset(offsetX, offsetY, offset[0], offset[1]);
                    panels[10].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                    panels[10].addButton(1, 27, 262, 44, 44);
                    if(cursors[2][2] != 0)
                    {
                        buildTurnOrder(0, actionCodes[cursors[2][0]]);
                    } else
                    {

                        buildTurnOrder(0, -1);
                    }
                    scrollOffset = 0;
                    visibleRows = 4;
                    adjustTimer = 0;
                    dirtyFlags |= 0x4000;
                    setTextLine(0, null);
                    panels[activePanel].deactivate();
                    activePanel = 3;
                    // An empty list still gets one row, disabled, so the panel always has an
                    // element.
                    if(cursors[2][2] > 0)
                    {
                        panels[activePanel].setButtonCount(cursors[2][2]);
                        panels[activePanel].setViewport(48, 74, 196, 180, 0, Math.max(0, cursors[2][2] * 46 - visibleRows * 46));
                        panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                        for(int row = 0; row < cursors[2][2]; row++)
                            panels[activePanel].addButton(1, 48, row * 46 + 74, 174, 42);

                    } else
                    {
                        panels[activePanel].setButtonCount(1);
                        panels[activePanel].setViewport(48, 74, 196, 180, 0, Math.max(0, cursors[2][2] * 46 - visibleRows * 46));
                        panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                        panels[activePanel].addButton(1, 48, 74, 174, 42);
                        panels[activePanel].getElement(0).reset();
                    }
                    menuWindow.getElement(3).activate();
                } else
                {
                    setParam(1, 12, 1);
                }
                break;

            case 3: // '\003'
                setTextLine(0, null);
                setParam(1, 11, 1);
                stateBytes[1] = 2;
                images[6] = createScaledImage(196, 180);
                graphics[6] = images[6].getGraphics();
                setSkillSlot(2, 1, 0, 0, 0, 0, 1, 48, 74, 196, 180, 0, 0, 0, 0);
                refreshSkillList(2);
                cursors[2][0] = 0;
                scrollOffset = 0;
                visibleRows = 4;
                dirtyFlags |= 0x4000;
                panels[activePanel].deactivate();
                activePanel = 3;
                if(cursors[2][2] > 0)
                {
                    panels[activePanel].setButtonCount(cursors[2][2]);
                    panels[activePanel].setViewport(48, 74, 196, 180, 0, Math.max(0, cursors[2][2] * 46 - visibleRows * 46));
                    panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                    for(int row = 0; row < cursors[2][2]; row++)
                        panels[activePanel].addButton(1, 48, row * 46 + 74, 174, 42);

                } else
                {
                    panels[activePanel].setButtonCount(1);
                    panels[activePanel].setViewport(48, 74, 196, 180, 0, Math.max(0, cursors[2][2] * 46 - visibleRows * 46));
                    panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                    panels[activePanel].addButton(1, 48, 74, 174, 42);
                    panels[activePanel].getElement(0).reset();
                }
                menuWindow.getElement(3).activate();
                break;

            case 4: // '\004'
                if(ruinMode)
                {
                    setParam(1, 12, 1);
                    break;
                }
                // Swapping needs at least one of the last two party slots to have field 20
                // nonzero. Otherwise the command is rejected.
                if(unitStats2[partySize - 2][20] == 0 && unitStats2[partySize - 1][20] == 0)
                {
                    setParam(1, 12, 1);
                    break;
                }
                setTextLine(0, null);
                setParam(1, 11, 1);
                stateBytes[1] = 6;
                cursors[1][1] = 0;
                cursors[2][0] = (byte)unitStats3[unitIdx][50];
                cursors[2][3] = 0;
                // This counts members among the first five whose field 20 equals 1.
                for(int member = 0; member < 5; member++)
                    if(unitStats2[member][20] == 1)
                        cursors[2][3]++;

                panels[activePanel].deactivate();
                activePanel = 2;
                panels[activePanel].setButtonCount(2);
                panels[activePanel].setViewport(0, 0, screenWidth, screenHeight, 0, 0);
                panels[activePanel].setOffset(offsetX, offsetY, offset[0], offset[1]);
                panels[activePanel].addButton(0, 48, 74, 96, 56);
                panels[activePanel].addButton(0, 48, 134, 96, 56);
                // Each of the two rows is disabled when its slot has field 20 at zero.
                if(unitStats2[partySize - 2][20] == 0)
                    panels[activePanel].getElement(0).reset();
                if(unitStats2[partySize - 1][20] == 0)
                    panels[activePanel].getElement(1).reset();
                menuWindow.getElement(3).activate();
                break;

            case 5: // '\005'
                // This is allowed only when battleMode is 0 and ruin mode is off. Otherwise it is
                // rejected with setParam(1, 12, 1), like the other blocked commands.
                if(battleMode == 0 && !ruinMode)
                {
                    setParam(1, 11, 1);
                    panels[activePanel].deactivate();
                    actionTable2[unitIdx][0] = 6;
                    actionTable2[unitIdx][1] = 0;
                    actionTable2[unitIdx][3] = unitIdx;
                    targetLists[unitIdx][0] = 0;
                    advanceTurn();
                } else
                {
                    setParam(1, 12, 1);
                }
                break;
            }
        }
        catch(Exception exception)
        {
            // errorMessage keeps only the first exception; later ones are only logged.
            if(!errorLogged)
            {
                errorMessage = (new StringBuilder()).append("SelectCommandProc err").append(exception).toString();
                errorLogged = true;
            }
            onMessage((new StringBuilder()).append("SelectCommandProc err").append(exception).toString());
        }


    }

    void loadEffectData(int type, int id, int index)
    {
        InputStream stream = null;
        byte buf2[] = new byte[2];
        byte buf4[] = new byte[4];
        byte data[];

        // Unless id is 11, nothing loads while configBytes[16] is 0 and state[0] is 5.
        if(id != 11 && configBytes[16] == 0 && state[0] == 5)
            return;
        switch(type)
        {
        case 0: // '\0'
            try
            {
                int slot = id & 0xff;
                int remaining = index & 0xff;
                // The file number is id as an unsigned byte plus one, so id 0 opens effect1.img.
                stream = getResources().getAssets().open((new StringBuilder()).append("effect").append((id & 0xff) + 1).append(".img").toString());
                stream.read(buf2);
                // This is a little-endian 16-bit length: bytes 0x34, 0x12 give 0x1234 = 4660.
                int dataSize = (buf2[0] & 0xff) + ((buf2[1] & 0xff) << 8);
                data = new byte[dataSize];
                stream.read(data);
                // Index 0 decodes the base image unchanged. A positive index patches data with
                // that variant block before decoding.
                if(remaining > 0)
                {
                    stream.read(buf2);
                    int blockSize = (buf2[0] & 0xff) + ((buf2[1] & 0xff) << 8);
                    // Index 1 uses the first block directly. Index N skips N - 1 blocks, each
                    // preceded by its own 16-bit little-endian length.
                    for(; remaining > 1; remaining--)
                    {
                        stream.skip(blockSize);
                        stream.read(buf2);
                        blockSize = (buf2[0] & 0xff) + ((buf2[1] & 0xff) << 8);
                    }

                    // overwrite part of the base image data with the variant's bytes
                    stream.read(buf4);
                    // The variant's target position is read little-endian from the stream, but the
                    // four bytes it points at inside data are read big-endian.
                    int pos = (buf4[0] & 0xff) + ((buf4[1] & 0xff) << 8) + ((buf4[2] & 0xff) << 16) + ((buf4[3] & 0xff) << 24);
                    int dataOffset = ((data[pos] & 0xff) << 24) + ((data[pos + 1] & 0xff) << 16) + ((data[pos + 2] & 0xff) << 8) + (data[pos + 3] & 0xff);
                    pos += 8;
                    // The patch length counts three-byte groups of (n + 1), so a count byte of 3
                    // copies 12 bytes. Copying starts at pos plus three times the second byte.
                    int count = ((stream.read() & 0xff) + 1) * 3;
                    int dest = pos + (stream.read() & 0xff) * 3;
                    for(int n = 0; n < count; n++)
                        data[dest++] = (byte)(stream.read() & 0xff);

                    // The last four variant bytes land at pos + dataOffset, where pos has already
                    // been moved 8 past the stored position.
                    for(int n = 0; n < 4; n++)
                        data[pos + dataOffset + n] = (byte)(stream.read() & 0xff);

                }
                // Any read or index error jumps to the empty catch, so this slot keeps whatever
                // image it held before.
                effectImages[slot] = loadScaledImage(data, 0, dataSize);
            }
            catch(Exception e)
            {
            } finally
            {
                if(stream != null)
                    try
                    {
                        stream.close();
                    }
                    catch(Exception exception1)
                    {

                    }
            }
            break;

        case 1: // '\001'
            try
            {
                // A nonzero index releases the loaded table instead of loading one.
                if(index == 0)
                {
                    stream = getResources().getAssets().open((new StringBuilder()).append("effect").append(id).append(".dat").toString());
                    stream.read(buf4);
                    int header = (buf4[0] & 0xff) + ((buf4[1] & 0xff) << 8) + ((buf4[2] & 0xff) << 16) + ((buf4[3] & 0xff) << 24);
                    stream.read(buf4);
                    effectCount = (buf4[0] & 0xff) + ((buf4[1] & 0xff) << 8) + ((buf4[2] & 0xff) << 16) + ((buf4[3] & 0xff) << 24);
                    effectOffsets = new int[effectCount];
                    for(int n = 0; n < effectCount; n++)
                    {
                        int nDataIndex;
                        // The width of each index field depends on the entry count: one byte below
                        // 255 entries, two below 65535, otherwise four.
                        if(effectCount < 255)
                        {
                            nDataIndex = stream.read() & 0xff;
                        } else
                        if(effectCount < 65535)
                        {
                            stream.read(buf2);
                            nDataIndex = (buf2[0] & 0xff) + ((buf2[1] & 0xff) << 8);
                        } else
                        {
                            stream.read(buf4);
                            nDataIndex = (buf4[0] & 0xff) + ((buf4[1] & 0xff) << 8) + ((buf4[2] & 0xff) << 16) + ((buf4[3] & 0xff) << 24);
                        }
                        stream.read(buf4);
                        // Offsets go to the index read from the file, not to the loop position. An
                        // index at or beyond effectCount throws, the catch swallows it, and
                        // effectData keeps its previous contents.
                        effectOffsets[nDataIndex] = (buf4[0] & 0xff) + ((buf4[1] & 0xff) << 8) + ((buf4[2] & 0xff) << 16) + ((buf4[3] & 0xff) << 24);
                    }

                    stream.read(buf4);
                    int size = (buf4[0] & 0xff) + ((buf4[1] & 0xff) << 8) + ((buf4[2] & 0xff) << 16) + ((buf4[3] & 0xff) << 24);
                    effectData = new byte[size];

                    stream.read(effectData);
                } else
                {
                    effectData = null;
                    effectOffsets = null;
                }
            }
            catch(Exception exception2)
            {
            } finally
            {
                if(stream != null)
                    try
                    {
                        stream.close();
                    }
                    catch(Exception exception4)
                    {

                    }
            }
            break;
        }
    }

    void drawBattle(Sprite sprite)
    {
        for(int i = 0; i < 2; i++)
        {
            HudElement windowElement = menuWindow.getElement(i);
            if(windowElement.isActive())
            {
                drawScaledSprite(sprite, cursorImage, 0, 0, 12, 42, 0, windowElement.getOffsetX(), windowElement.getOffsetY(), 20);
                int k = 12;
                // The frame is drawn as a 12-pixel left cap, then a middle tiled in pieces of at
                // most 34 pixels, then the cap again with transform 1. For width 100, the middle
                // covers 12..88 in pieces of 34, 34 and 8.
                while(k < windowElement.getWidth() - 12)
                {
                    drawScaledSprite(sprite, cursorImage, 14, 0, Math.min(windowElement.getWidth() - 12 - k, 34), 42, 0, windowElement.getOffsetX() + k, windowElement.getOffsetY(), 20);
                    k += Math.min(windowElement.getWidth() - 12 - k, 34);
                }
                drawScaledSprite(sprite, cursorImage, 0, 0, 12, 42, 1, windowElement.getOffsetX() + k, windowElement.getOffsetY(), 20);
                // The message equal to strings[263] is drawn in 0xd0d000; all others are drawn in
                // white.
                drawString(sprite, messages[i], windowElement.getOffsetX() + windowElement.getWidth() / 2, windowElement.getOffsetY() + windowElement.getHeight() / 2, 3, messages[i].equals(strings[263]) ? 0xd0d000 : 0xffffff, -1, 0);
            }
        }

        // Element 3 is not drawn while stateBytes[0] is 3.
        if(menuWindow.getElement(3).isActive() && stateBytes[0] != 3)
            menuWindow.getElement(3).draw(sprite);
        // Elements 5 and 6 are drawn only in state 4.
        if(state[0] == 4)
        {
            if(menuWindow.getElement(5).isActive())
                menuWindow.getElement(5).draw(sprite);
            if(menuWindow.getElement(6).isActive())
                menuWindow.getElement(6).draw(sprite);
        }
        HudElement windowElement1 = menuWindow.getElement(7);
        if(windowElement1.isActive())
            windowElement1.draw(sprite);
        windowElement1 = menuWindow.getElement(4);
        if(windowElement1.isActive())
        {
            drawScaledSprite(sprite, cursorImage, 0, 0, 12, 42, 0, windowElement1.getOffsetX(), windowElement1.getOffsetY(), 20);
            int j = 12;
            while(j < windowElement1.getWidth() - 12)
            {
                drawScaledSprite(sprite, cursorImage, 14, 0, Math.min(windowElement1.getWidth() - 12 - j, 34), 42, 0, windowElement1.getOffsetX() + j, windowElement1.getOffsetY(), 20);
                j += Math.min(windowElement1.getWidth() - 12 - j, 34);
            }
            drawScaledSprite(sprite, cursorImage, 0, 0, 12, 42, 1, windowElement1.getOffsetX() + j, windowElement1.getOffsetY(), 20);
            // The 22x22 icon is centred by subtracting half its size, 11, from the window centre.
            drawScaledSprite(sprite, cursorImage, 0, 42, 22, 22, 0, windowElement1.getOffsetX() + windowElement1.getWidth() / 2 - 11, windowElement1.getOffsetY() + windowElement1.getHeight() / 2 - 11, 20);
        }
    }

    /**
     * In ruin mode every formation is valid. Otherwise, field 50 minus the number of living units
     * ahead gives the effective position. Position 1 needs the member slot within 59..106,
     * position 2 needs it within 86..106, and any other position passes.
     */
    boolean isFormationValid(int unitIdx)
    {
        boolean valid = true;
        if(ruinMode)
            return true;
        if(unitStats3[unitIdx][50] != 0)
        {
            int alive = 0;
            if(unitStats3[unitIdx][50] == 1)
            {
                int front = findIndexByCode(0, 0);
                if(deadFlags[front] == 0)
                    alive = 1;
            } else
            if(unitStats3[unitIdx][50] == 2)
            {
                int second = findIndexByCode(1, 0);
                if(deadFlags[second] == 0)
                    alive++;
                int front = findIndexByCode(0, 0);
                if(deadFlags[front] == 0)
                    alive++;
            }
            // For example, field 50 at 2 with both units ahead alive gives position 0, which
            // always passes.
            int position = unitStats3[unitIdx][50] - alive;
            if(position == 1)
            {
                if(getMemberSlot(unitIdx, 0) < 59 || getMemberSlot(unitIdx, 0) > 106)
                    valid = false;
            } else
            if(position == 2 && (getMemberSlot(unitIdx, 0) < 86 || getMemberSlot(unitIdx, 0) > 106))
                valid = false;
        }
        return valid;
    }

    /**
     * This returns the same effective position that isFormationValid computes. When field 50 is
     * neither 1 nor 2, it is returned unchanged.
     */
    int getRotatedPosition(int unitIdx)
    {
        int shift = 1;
        if(unitStats3[unitIdx][50] == 1)
        {
            int front = findIndexByCode(0, 0);
            if(deadFlags[front] != 0)
                shift = 0;
        } else
        if(unitStats3[unitIdx][50] == 2)
        {
            int second = findIndexByCode(1, 0);
            if(deadFlags[second] != 0)
                shift = 0;
            int front = findIndexByCode(0, 0);
            if(deadFlags[front] == 0)
                shift++;
        } else
        {
            shift = 0;
        }
        onMessage((new StringBuilder()).append("\u30ed\u30fc\u30c6\u30b7\u30e7\u30f3\u5f8c\u306e\u968a\u5217\u306e\u4f4d\u7f6e").append(unitStats3[unitIdx][50] - shift).toString());
        return unitStats3[unitIdx][50] - shift;
    }

    void tick()
    {
        updateBattleFlags();
        // When frame is below level, frame resets and a redraw is flagged. Otherwise level grows
        // by one each tick.
        if(frame < level)
        {
            frame = 0;
            needsRedraw = true;
        } else
        {
            level++;
        }
    }

    /**
     * This builds the action-order preview. Entry 14 gets a predicted wait for the active unit,
     * and then the first 15 entries are ranked by wait, lowest first.
     */
    void buildTurnOrder(int mode, int targetIdx)
    {
        int keys[] = new int[20];
        int order[] = new int[20];
        // getAdjustedValue must return nonzero, since every wait divides by it. With 50, a 5000
        // wait becomes 100 and a 3000 wait becomes 60, so the 3000 actions rank earlier.
        int divisor = getAdjustedValue(activeIndex);
        // A cursor or action value with no case leaves the wait at 0, which sorts ahead of every
        // other non-negative wait.
        int value = 0;
        if(mode == 0)
        {
            if(!fastMode)
                switch(cursors[1][0])
                {
                case 0: // '\0'
                    value = nextUniqueId(activeIndex, 5000 / divisor, true);
                    break;


                case 1: // '\001'
                    // A negative target uses the default 5000 wait. Otherwise the wait comes from
                    // costTable2, or from defenseValues when the cost is 0 or below.
                    if(targetIdx < 0)
                        value = nextUniqueId(activeIndex, 5000 / divisor, true);
                    else
                    if(costTable2[targetIdx] <= 0)
                        value = nextUniqueId(activeIndex, defenseValues[targetIdx] / divisor, true);
                    else
                        value = nextUniqueId(activeIndex, costTable2[targetIdx] / divisor, true);
                    break;

                case 3: // '\003'
                    value = nextUniqueId(activeIndex, 3000 / divisor, true);
                    break;

                case 5: // '\005'
                    value = nextUniqueId(activeIndex, 3000 / divisor, true);
                    break;

                case 6: // '\006'
                    value = nextUniqueId(activeIndex, 5000 / divisor, true);
                    break;

                case 2: // '\002'
                    value = nextUniqueId(activeIndex, 5000 / divisor, true);
                    break;

                case 4: // '\004'
                    value = nextUniqueId(activeIndex, 3000 / divisor, true);
                    break;
                }
        } else
        if(mode == 1)
        {
            switch(actionTable2[activeIndex][0])
            {
            case 0: // '\0'
            case -1: // '\uFFFF'
                value = nextUniqueId(activeIndex, 5000 / divisor, true);
                break;

            case 6: // '\006'
                value = nextUniqueId(activeIndex, 3000 / divisor, true);
                break;

            case 4: // '\004'
                if(targetIdx < 0)
                    value = nextUniqueId(activeIndex, 5000 / divisor, true);
                else
                if(costTable2[targetIdx] <= 0)
                    value = nextUniqueId(activeIndex, defenseValues[targetIdx] / divisor, true);
                else
                    value = nextUniqueId(activeIndex, costTable2[targetIdx] / divisor, true);
                break;

            case 3: // '\003'
                value = 0;
                break;

            case 2: // '\002'
            case 1: // '\001'
                value = nextUniqueId(activeIndex, 3000 / divisor, true);
                break;

            case 5: // '\005'
                value = nextUniqueId(activeIndex, 5000 / divisor, true);
                break;
            }
        } else
        if(mode == 2)
            if(targetIdx < 0)
                value = nextUniqueId(activeIndex, 5000 / divisor, true);
            else
                value = nextUniqueId(activeIndex, defenseValues[targetIdx] / divisor, true);
        actionTable[0][14][1] = (short)(scrollX + 452);
        actionTable[0][14][2] = 45;
        actionTable[0][14][3] = 0;
        actionTable[0][14][4] = (short)value;
        // Units with field 45 or field 6 at 0 or below, or with bit 2 of field 48 set, get key -1
        // and are pushed to the end of the order.
        for(int n = 0; n < 20; n++)
        {
            order[n] = n;
            if(n == 14)
                keys[order[n]] = value;
            else
            if(unitStats3[order[n]][45] <= 0 || unitStats3[order[n]][6] <= 0 || (unitStats3[n][48] & 2) != 0)
                keys[order[n]] = -1;
            else
                keys[order[n]] = actionTable[0][order[n]][4];
            if(keys[n] >= 0);
        }

        // sort the first 15 entries by key, negative keys last
        for(int outer = 0; outer < 14; outer++)
        {
            // Only entries 0 to 14 take part; keys for 15 to 19 are filled in but never ranked.
            for(int inner = outer + 1; inner < 15; inner++)
                if(keys[inner] >= 0 && (keys[outer] > keys[inner] || keys[outer] < 0))
                {
                    int tmp = keys[outer];
                    keys[outer] = keys[inner];
                    keys[inner] = tmp;
                    tmp = order[outer];
                    order[outer] = order[inner];
                    order[inner] = tmp;
                }

        }

        for(int rank = 0; rank < 15; rank++)
        {
            if(keys[rank] >= 0);
            int slot;
            // The scan stops at the slot equal to order[rank], so each unit's row is written back
            // at its own index.
            for(slot = 0; slot < 20 && order[rank] != slot; slot++);
            actionTable[0][slot][0] = (short)slot;
            actionTable[0][slot][3] = (short)rank;
            actionTable[0][slot][4] = (short)keys[rank];
            // Each rank sits 20 pixels lower, starting from y 45, so rank 3 lands at 105. Units
            // with negative keys are shifted 36 pixels right.
            actionTable[0][slot][2] = (short)(rank * 20 + 45);
            if(keys[rank] < 0)
                actionTable[0][slot][1] = (short)(scrollX + 488);
            else
                actionTable[0][slot][1] = (short)(scrollX + 452);
        }

        // Entry 14 is retagged with the active unit in all three tables. Table 1 takes table 0's
        // entry 14 before copyAnimTable runs.
        actionTable[0][14][0] = (short)activeIndex;
        actionTable[1][14][0] = (short)activeIndex;
        actionTable[2][14][0] = (short)activeIndex;
        actionTable[1][14][1] = actionTable[0][14][1];
        actionTable[1][14][2] = actionTable[0][14][2];
        actionTable[1][14][3] = actionTable[0][14][3];
        actionTable[1][14][4] = actionTable[0][14][4];
        copyAnimTable();
    }

    int offsetX;
    int offsetY;
    int offsetY;
    int scrollX;
    int screenWidth;
    int screenHeight;
    boolean running;
    boolean dirty3;
    boolean isReady;
    SpriteLayer panels[];
    int activePanel;
    Sprite2 cursorImage;
    SpriteLayer menuWindow;
    boolean needsRedraw;
    int frame;
    int level;
    boolean stopped;
    boolean flagP;
    int resultCode;
    GamePad battleMenu;
    int battleFlags = 0;
    int extraFlags = 0;
    Point cursorPoint = new Point();
    Point touchPoint = new Point();
    int frameCount = 0;
    /**
     * The flags start with the low twelve bits set, and command setup adds 0x4000.
     */
    short dirtyFlags = 4095;
    byte buffer[] = new byte[3];
    Random random = new Random();
    short lastTarget = -1;
    String messages[] = new String[2];
    int activeSlot = 0;
    short offset[] = new short[2];
    Sprite2 images[] = new Sprite2[20];
    Sprite graphics[] = new Sprite[20];
    byte state[];
    byte configBytes[];
    short cursors[][];
    boolean busy;
    int adjustTimer;
    byte partySize;
    int unitStats2[][];
    boolean fastMode;
    byte actionCodes[];
    byte scrollOffset;
    byte visibleRows;
    byte choices[];
    String errorMessage;
    boolean errorLogged;
    Sprite2 effectImages[];
    byte activeIndex;
    short actionTable[][][];
    byte battleMode;
    int unitStats3[][];
    short skillTable[][];
    int actionTable2[][];
    int targetLists[][];
    byte effectData[];
    int effectOffsets[];
    int effectCount;
    byte stateBytes[];
    short costTable2[];
    short defenseValues[];
    String strings[];
    boolean finished3;
    int deadFlags[];
    boolean ruinMode;
    int targetIndex;
    Thread thread;
}
