/*
 * Tests the gold shop and the point shop from a new game in the town, reusing FieldTest's booted
 * game and helpers through the field, game and s fields. Helpers walk to a keeper and talk
 * (talkAt, goldShop, keeper, pointShop). Tests then tap screen points and read BattleScreen's
 * argValues[0] as the shop's page: 40 is the point shop, 42 to 44 saving, 53 its item list and 60
 * the info pages. For exact checks, pause holds the game thread so updateSubScreen or updateScene
 * can be called with button bits. close() runs after every test and resets billing, locale and
 * driver.
 */
package syronor.magitec.deaddragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import engine.lib.core.SaveFile;
import engine.lib.graphics.Sprite;
import java.lang.reflect.Constructor;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The gold shop (the town's shopkeeper, tile (2, 13)) and the point shop with
 * its billing and licence checks (its keeper, tile (2, 15)), from a new game in the town.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ShopTest {

    /**
     * The default locale when the test object is made, put back by close() after a test that sets
     * another.
     */
    final Locale locale = Locale.getDefault();
    /** Its new game in the town, and its helpers on the field. */
    final FieldTest field = new FieldTest();
    /**
     * Copied from field once town() or a test has booted; null until then.
     */
    GameDriver game;
    BattleScreen s;

    @After
    public void close() {
        // PaidBilling is shared by all tests, so it is reset to false even when the test that set
        // it fails.
        host.PaidBilling.set(false);
        Locale.setDefault(locale);
        // field.game is null if a test stopped before booting, so there is nothing to close.
        if (field.game != null)
            field.game.close();
    }

    void town() throws Exception {
        field.town();
        game = field.game;
        s = field.s;
    }

    /** Stands on map pixel (x, y) facing dir (0 up, 2 left) and talks; the first word closed. */
    void talkAt(int x, int y, int dir) throws Exception {
        // confirmAt walks there and presses confirm; the talk then waits for phase 3 and closes
        // the first word.
        field.confirmAt(x, y, dir);
        phase(3);
        field.close();
    }

    void phase(int p) throws Exception {
        // Waits at most 40 frames for phase p.
        field.phase(p, 40);
    }

    void goldShop() throws Exception {
        town();
        // Facing left from (48, 208) reaches the shopkeeper. Phase 8 is the shop, and argValues[0]
        // 0 is its first page.
        talkAt(48, 208, 2);
        phase(8);
        assertEquals(0, s.argValues[0]);
    }

    void pointShop() throws Exception {
        town();
        keeper();
    }

    /** The keeper's word, then the script's word for variable 69 (1: unlicensed), then the shop. */
    void keeper() throws Exception {
        // The keeper is faced from (48, 240). After his word, a second word and phase 8 must
        // follow, with the point shop at page 40.
        talkAt(48, 240, 2);
        phase(3);
        assertEquals("not licensed", s.textBuffers[0].toString());
        field.close();
        phase(8);
        assertEquals("op 0x0E skipped, 0xF0/1 opens the point shop", 40, s.argValues[0]);
    }

    /** Holds the game thread in its idle loop, so its methods can be called from here. */
    void pause() throws Exception {
        // pause() asks the game thread to stop. Frames are stepped until s.selected shows it
        // idles, and only then may BattleScreen be called from the test thread.
        game.controller.pause();
        while (!s.selected)
            game.frames(1);
    }

    void tap(int x, int y) throws Exception {
        // Three frames after each tap let the shop handle it before the test reads its state.
        game.tap(x, y).frames(3);
    }

    int held(int item) {
        return s.findMappedValue(item);
    }

    /** Confirm (0x10020), cancel (0x220000) or +10 (0x1004) in the shop's update. */
    void press(int keys) {
        // The bits hold for one update and are then cleared, so the next call does not see the key
        // still held.
        s.buttonState[1] = keys;
        s.updateSubScreen();
        s.buttonState[1] = 0;
    }

    @Test
    public void theShopkeeperOpensHisShopAndBuyingPaysTheGold() throws Exception {
        goldShop();
        // The first page has three rows.
        assertEquals("Buy, Sell, Leave", 3, s.panels[s.activePanel].size());
        int gold = s.gold2, count = held(0);
        // Buy at y 126, then the first item at (351, 202), opens the quantity page, argValues[0]
        // 4.
        tap(400, 126);
        tap(351, 202);
        assertEquals("the quantity", 4, s.argValues[0]);
        // Two taps at (549, 192) raise the quantity from 1 to 3, so the confirm at (300, 361)
        // costs 3 times costTable[0][0] and adds 3 to the bag.
        tap(549, 192);
        tap(549, 192);
        tap(300, 361);
        assertEquals(gold - 3 * s.costTable[0][0], s.gold2);
        assertEquals(count + 3, held(0));
        // BACK leaves the list, and Leave at y 294 closes the shop, setting argValues to null.
        game.key("BACK").frames(3);
        tap(400, 294);
        assertNull("left", s.argValues);
    }

    @Test
    public void sellingCreditsTheGoldAndRemovesTheItems() throws Exception {
        goldShop();
        int gold = s.gold2, count = held(0);
        // Sell at y 210. The tap at (580, 189) moves to the next category before (307, 189) and
        // the row at y 270 pick item 0.
        tap(400, 210);
        tap(580, 189);
        assertEquals("the next category", 1, s.cursors[1][1]);
        tap(307, 189);
        tap(300, 270);
        // One raise from 1 gives 2, credited at costTable[1][0] each.
        tap(549, 192);
        tap(300, 361);
        assertEquals(gold + 2 * s.costTable[1][0], s.gold2);
        assertEquals(count - 2, held(0));
    }

    @Test
    public void aPurchaseTheGoldOrTheBagCannotTakeIsRefusedAndTheCapsHold() throws Exception {
        goldShop();
        // With 5 gold the first item can't be bought: tradeResult is 2, and closing the message
        // plays sound 12.
        s.gold2 = 5;
        tap(400, 126);
        tap(351, 202);
        assertEquals("refused", 2, s.tradeResult);
        tap(400, 300);
        assertEquals("its sound", 12, s.lastValues[1]);
        pause();
        s.gold2 = 100000;
        // The bag is emptied so only the 99 cap limits: eleven +10 presses would pass it, but the
        // count stops at 99.
        s.addItem(0, -held(0));
        press(0x10020);
        for (int i = 0; i < 11; i++)
            press(0x1004);
        assertEquals("at most 99", 99, s.cursors[9][0]);
        // With 90 held, the most is 99 - 90 = 9.
        s.addItem(0, 90);
        press(0x1004);
        assertEquals("99 less what is held", 9, s.cursors[9][0]);
        // Gold for 5 items plus 1 caps it at 5.
        s.gold2 = 5 * s.costTable[0][0] + 1;
        press(0x1004);
        assertEquals("what the gold covers", 5, s.cursors[9][0]);
        press(0x220000);
        // Cancel, then 9 more makes 99 held, and confirm on a full bag gives tradeResult 0.
        s.addItem(0, 9);
        press(0x10020);
        assertEquals("a full bag is refused", 0, s.tradeResult);
        press(0x10020);
        press(0x220000);
        // Page 1 and cursor row 1 are set directly, with one update before confirm.
        s.argValues[0] = 1;
        s.cursors[0][0] = 1;
        s.updateSubScreen();
        press(0x10020);
        // Selling one at 9999998 gold would pass 9999999, so gold stops at the cap while the bag
        // drops from 99 to 98.
        s.gold2 = 9999999 - 1;
        press(0x10020);
        assertEquals("the gold's cap", 9999999, s.gold2);
        assertEquals(98, held(0));
    }

    @Test
    public void theLicenceCheckHoldsOnTheStatusPageTheMenuAndEncounter229() throws Exception {
        // Boots its own driver rather than town(), and hands it to field so close() still shuts
        // it.
        field.game = game = new GameDriver(false);
        field.s = s = game.screen;
        game.until(18, 100).frames(60).tap(400, 300).until(1, 100).frames(120).tap(400, 300).until(2, 40);
        tap(400, 327);
        pause();
        // A Canvas whose drawText records each string lets the page's text be read without pixels.
        // Sprite's constructor isn't public, so reflection builds one around it.
        StringBuilder drawn = new StringBuilder();
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text).append('\n');
            }
        };
        Constructor<Sprite> sprite = Sprite.class.getDeclaredConstructor(Canvas.class, int.class, int.class);
        sprite.setAccessible(true);
        s.drawStatusPage(sprite.newInstance(canvas, 800, 480));
        assertTrue(drawn.toString(), drawn.toString().contains("Ver.1.0a\n"));
        game.controller.resume();
        // Resumes the thread, backs out to the title menu, starts at y 231 to state 3 and goes
        // past the prologue to the field.
        game.frames(5).key("BACK").frames(12).tap(400, 231).until(3, 40).frames(20).key("SOFT_LEFT").until(4, 40);
        phase(3);
        field.close();
        keeper();
        game.key("BACK").frames(12).key("MENU").frames(12);
        pause();
        // Menu row 9 with confirm goes straight through updateScene. The menu stays at state[1] 1
        // and no shop opens.
        s.cursors[0][0] = 9;
        s.buttonState[1] = 0x10020;
        s.updateScene();
        assertEquals("row 9 refused", 1, s.state[1]);
        assertNull(s.argValues);
        game.controller.resume();
        game.frames(5).key("BACK").frames(12);
        talkAt(240, 144, 0);
        // Facing up from (240, 144) and the tap at y 196 lead to a battle (state 5) with encounter
        // 229.
        game.tap(400, 196).until(5, 60);
        assertEquals(229, s.encounterIndex);
        // The first enemy's row follows the party's rows in unitStats3; its column 0 must be 99
        // and each listed column 65535.
        int[] enemy = s.unitStats3[s.partySize];
        assertEquals(99, enemy[0]);
        for (int c : new int[] {2, 4, 5, 6, 7, 8, 9, 21, 22})
            assertEquals("column " + c, 65535, enemy[c]);
    }

    @Test
    public void exchangingPointsOffersASaveAndCancellingItRestores() throws Exception {
        pointShop();
        // 500 points are put in seed; buying item 15 takes dataShortsB[0] of them.
        s.seed = 500;
        tap(400, 90);
        int gold = s.gold2, count = held(15);
        tap(440, 90);
        tap(316, 258);
        assertEquals(500 - s.dataShortsB[0], s.seed);
        assertEquals(count + 1, held(15));
        tap(400, 300);
        // BACK after the purchase gives the save offer, page 49. Declining with BACK returns to 40
        // with points, gold and item 15 as before.
        game.key("BACK").frames(3);
        assertEquals("the offer to save", 49, s.argValues[0]);
        tap(400, 300);
        game.key("BACK").frames(3);
        assertEquals(40, s.argValues[0]);
        assertEquals(500, s.seed);
        assertEquals(gold, s.gold2);
        assertEquals(count, held(15));
    }

    /** Save slot 0 (state 42), yes (43), the saved page (44). */
    void saveInSlot0() throws Exception {
        assertEquals(42, s.argValues[0]);
        tap(380, 136);
        tap(302, 297);
        assertEquals(44, s.argValues[0]);
        tap(400, 300);
    }

    byte[] savedStatus() throws Exception {
        // Opens the save file from the app's files directory and returns what read(2) gives; tests
        // check bytes 1 and 16 of it.
        return SaveFile.open(game.controller.get().getFileStreamPath("ChromWolf_SAVEDATA.sav").getPath(), false).read(2);
    }

    /** Pure white pixels in the first row of the point list, after the game drew it n times. */
    int whiteIn(int n) throws Exception {
        // Bit 2 of dirtyFlags is set so the list is drawn again over the n frames. The count
        // covers x 150 to 649 and y 95 to 134.
        s.dirtyFlags |= 2;
        game.frames(n);
        int white = 0;
        for (int y = 95; y < 135; y++)
            for (int x = 150; x < 650; x++)
                white += game.display.getPixel(x, y) == 0xFFFFFFFF ? 1 : 0;
        return white;
    }

    @Test
    public void buyingPointsAndRestoringAnswerUnpaidAndOnlyPaidPointsGrow() throws Exception {
        pointShop();
        // Without paid billing, both rows (234 and 162) save first, then show strings[148], and
        // seed stays 0.
        for (int row : new int[] {234, 162}) {
            tap(400, row);
            saveInSlot0();
            game.frames(5);
            assertEquals(s.strings[148], s.message);
            tap(400, 300);
            assertEquals(40, s.argValues[0]);
            assertEquals(0, s.seed);
        }
        // With PaidBilling on, the row at 234 reaches the item list, page 53.
        host.PaidBilling.set(true);
        tap(400, 234);
        saveInSlot0();
        game.frames(5);
        assertEquals("the item list", 53, s.argValues[0]);
        // 12950 plus the first row's 100 points would pass 13000, so the row has no pure white and
        // its tap is refused. At 0 it is white, the tap adds 100, and byte 1 of the file holds
        // 100.
        s.seed = 12950;
        assertEquals("past 13000 points: drawn grey", 0, whiteIn(8));
        tap(400, 114);
        assertEquals("and refused", 53, s.argValues[0]);
        s.seed = 0;
        assertTrue(whiteIn(8) > 0);
        tap(400, 114);
        game.frames(5);
        assertEquals("the stand-in's item pays 100", 100, s.seed);
        assertEquals("saved", 100, savedStatus()[1] & 0xFF);
    }

    @Test
    public void theStorePageEntrySavesStartsTheStoreAndRecordsItThenTheInfoPages() throws Exception {
        pointShop();
        // The row at y 306, then (412, 273), saves in slot 0 before the store page starts, and
        // byte 16 of the file becomes 1.
        tap(400, 306);
        tap(412, 273);
        saveInSlot0();
        assertEquals(40, s.argValues[0]);
        assertEquals("market://details?id=syronor.magitec.deaddragon",
                shadowOf(game.controller.get()).getNextStartedActivity().getDataString());
        assertEquals("recorded", 1, savedStatus()[16]);
        // The row at y 350 opens the info pages (60); BACK returns to 40.
        tap(400, 350);
        assertEquals(60, s.argValues[0]);
        game.key("BACK").frames(3);
        assertEquals(40, s.argValues[0]);
    }

    @Test
    public void theInfoPagesTurnOnTheirArrowsAndTheArrowsCloseWithThem() throws Exception {
        pointShop();
        tap(400, 350);
        assertEquals(60, s.argValues[0]);
        // Two taps at (33, 390) step forward to page index 2, and (33, 140) steps back to 1.
        tap(33, 390);
        tap(33, 390);
        assertEquals("page 3 of 4", 2, s.cursors[1][0]);
        tap(33, 140);
        assertEquals(1, s.cursors[1][0]);
        // The shop's BACK button (menu button 3) leaves the pages, then the shop, and not the field.
        tap(30, 270);
        assertFalse(s.menuWindow.getElement(5).isActive());
        assertEquals(40, s.argValues[0]);
        tap(30, 270);
        assertEquals(0, s.phase);
        assertFalse(s.menuWindow.getElement(3).isActive());
    }

    @Test
    public void theOnlineShopSaysOfflineOrShowsItsPage() throws Exception {
        // The offline message is checked in Japanese, so the locale is set before the game boots.
        Locale.setDefault(Locale.JAPAN);
        pointShop();
        // The drag scrolls the list so y 306 becomes the online shop's row.
        game.drag(400, 300, 400, 100).frames(3);
        ConnectivityManager net = (ConnectivityManager) game.controller.get().getSystemService("connectivity");
        NetworkInfo online = net.getActiveNetworkInfo();
        // With no active network the tap only shows the toast. Putting the saved NetworkInfo back
        // lets the second tap load online_shop_url into the WebView.
        shadowOf(net).setActiveNetworkInfo(null);
        tap(400, 306);
        assertEquals("通信できませんでした。通信状況をご確認ください。", ShadowToast.getTextOfLatestToast());
        shadowOf(net).setActiveNetworkInfo(online);
        tap(400, 306);
        assertEquals(game.controller.get().getString(R.string.online_shop_url), shadowOf(s.webView).getLastLoadedUrl());
    }
}
