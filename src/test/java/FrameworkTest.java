/*
 * JUnit tests that drive the game through Phone, which starts it headless in MicroEmulator and
 * presses keys on its canvas. They check the framework's screen ids, game fields read by
 * reflection, pixels of the back buffer and the text box's lines. Each test builds a fresh Phone,
 * and some later build a restarted one over the stopped run's record store; GameTest's @After
 * stops whatever phone is still in the field. The game loop runs on its own thread and a key only
 * acts on a later tick, so the tests poll with timeouts or sleep for fixed times.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The game on its phone host: splash, the framework's screens, the game's menu and the saved progress. */
public class FrameworkTest extends GameTest {

    @Test
    public void splashShowsPictureThenTitleAndAKeySkipsIt() throws Exception {
        // Without toMenu the splash stays up, and the 400 ms give the loop time to draw the first
        // picture into the back buffer before any pixel is read.
        phone = new Phone(null);
        Thread.sleep(400);
        // The first picture (image 3, a flat colour) is centred on white.
        assertEquals(0x285AA0, phone.pixel(GameMIDlet.screenWidth / 2, GameMIDlet.screenHeight / 2));
        // Two pixels in from the left edge at half height the test expects to be outside the
        // centred picture, so only the white background can show there.
        assertEquals(0xFFFFFF, phone.pixel(2, GameMIDlet.screenHeight / 2));
        phone.press(Canvas.KEY_NUM5);
        // introState 1 is awaited first, and the 200 ms sleep after it lets the title frame be
        // drawn before the pixels are scanned.
        phone.await("introState", 1, 1000);
        Thread.sleep(200);
        // Image 5 is absent, so the title is drawn as text over the backdrop: white pixels in the middle band.
        boolean text = false;
        // Any white pixel in the row eight above the middle counts, so the check holds whatever
        // the font's width or where the text begins.
        for (int x = 0; x < GameMIDlet.screenWidth; x++) {
            text |= phone.pixel(x, GameMIDlet.screenHeight / 2 - 8) == 0xFFFFFF;
        }
        assertTrue(text);
        // A second press leaves the splash for screen 2, the same framework menu id that toMenu
        // waits for.
        phone.press(Canvas.KEY_NUM5);
        phone.awaitScreen(2, 1000);
    }

    @Test
    public void soundSettingFlipsAndStaysAfterRestart() throws Exception {
        phone = new Phone(null).toMenu();
        // Row 1 of the framework menu flips setting 3, so a fresh phone goes from 0 to 1 here and
        // the second choice at the end brings it back to 0.
        phone.choose(1);
        assertEquals(1, Framework.setting(3));
        phone.stop();
        // stop calls game.exit and the old RecordStoreManager is handed to the new Phone, so the 1
        // read after the restart must come from the stored records.
        phone = new Phone(phone.records).toMenu();
        assertEquals(1, Framework.setting(3));
        phone.choose(1);
        assertEquals(0, Framework.setting(3));
    }

    @Test
    public void highScoresListTheTableAndBackReturns() throws Exception {
        phone = new Phone(null).toMenu();
        phone.game.highScores.insert(0, new int[]{700}, "");
        // insert's return is checked as 1 when 2500 goes above the earlier 700 and as 0 when 900
        // lands between them.
        assertEquals(1, phone.game.highScores.insert(0, new int[]{2500}, ""));
        assertEquals(0, phone.game.highScores.insert(0, new int[]{900}, ""));
        phone.choose(2);
        phone.awaitScreen(4, 1000);
        String[] rows = (String[]) Phone.read(phone.game.highScores, "rows");
        assertEquals("1. 2500", rows[0]);
        assertEquals("2. 900", rows[1]);
        assertEquals("3. 700", rows[2]);
        // Rows read rank, dot and score in descending order, and the fourth still shows 0, so the
        // table has at least four entries and unused ones read 0.
        assertEquals("4. 0", rows[3]);
        // The right soft key is Back on this screen and returns to screen 2.
        phone.press(Phone.RIGHT_SOFT);
        phone.awaitScreen(2, 1000);
    }

    @Test
    public void resetProgressAsksAndYesResetsTheCampaign() throws Exception {
        phone = new Phone(null).play();
        int[] slots = (int[]) Phone.read(phone.game, "saveSlots");
        // read returns the game's own array, so writing slot 1 opens the second stage without
        // playing the first.
        slots[1] = 1;
        phone.stages();
        assertEquals(0, phone.state("listIntroPending"));
        phone.press(Phone.RIGHT_SOFT);
        phone.awaitScreen(2, 2000);
        // Row 3 of the framework menu asks a question instead of resetting at once.
        phone.choose(3);
        // No answer yet: still the menu, nothing reset.
        Thread.sleep(200);
        assertEquals(2, Framework.screen());
        assertEquals(1, slots[1]);
        // The left soft key answers yes: slot 1 locks again, slot 0 stays open at 1, and the
        // campaign intro is pending again.
        phone.press(Phone.LEFT_SOFT);
        phone.awaitScreen(2, 2000);
        Thread.sleep(200);
        assertEquals(0, slots[1]);
        assertEquals(1, slots[0]);
        assertEquals(1, phone.state("listIntroPending"));
    }

    @Test
    public void exitEndsTheApplication() throws Exception {
        phone = new Phone(null).toMenu();
        // Row 5 is exit, and the game's private running flag reads false once it has stopped.
        phone.choose(5);
        Thread.sleep(200);
        assertFalse(((Boolean) Phone.read(phone.game, "running")).booleanValue());
        // Clearing the field keeps GameTest's @After from calling exit a second time on a game
        // that has already ended.
        phone = null;
    }

    @Test
    public void playOpensTheGameMenuWhichScrolls() throws Exception {
        phone = new Phone(null).play();
        // After play the framework shows screen 9, which holds the game's own menu at subState 0.
        assertEquals(9, Framework.screen());
        assertEquals(0, phone.state("subState"));
        phone.press(Canvas.KEY_NUM8);
        phone.press(Canvas.KEY_NUM8);
        phone.press(Canvas.KEY_NUM8);
        // Three downs from row 0 end at index 2, not 3, and one up then moves back to 1.
        assertEquals(2, phone.state("menuIndex"));
        phone.press(Canvas.KEY_NUM2);
        assertEquals(1, phone.state("menuIndex"));
    }

    @Test
    public void campaignShowsItsIntroOnceThenTheStageList() throws Exception {
        phone = new Phone(null).play();
        phone.stages();
        // On a fresh phone the first campaign visit shows the intro text (slotMode 1) instead of
        // the stage list.
        assertEquals(1, phone.state("slotMode"));
        assertTrue(Phone.text().startsWith("Nine streets"));
        phone.confirm();
        assertEquals(0, phone.state("slotMode"));
        int[] slots = (int[]) Phone.read(phone.game, "saveSlots");
        // After the intro only slot 0 is open at 1 and slot 1 is locked at 0.
        assertEquals(1, slots[0]);
        assertEquals(0, slots[1]);
        // OK on the locked second stage does nothing.
        phone.press(Canvas.KEY_NUM8);
        // Down did move the cursor to stage 1, yet OK leaves subState at 3, the list.
        assertEquals(1, StreetSoccerII.stageIndex);
        phone.press(Canvas.KEY_NUM5);
        Thread.sleep(150);
        assertEquals(3, phone.state("subState"));
        phone.press(Phone.RIGHT_SOFT);
        phone.awaitScreen(2, 2000);
        // Leaving by the right soft key and choosing row 0 of the framework menu goes back into
        // the game's menu, gameState 1.
        phone.choose(0);
        phone.await("gameState", 1, 3000);
        Thread.sleep(150);
        phone.stages();
        // The second visit goes straight to the list, so the intro shows once and leaving the game
        // does not re-arm it.
        assertEquals(0, phone.state("slotMode"));
    }

    @Test
    public void stageIntroPagesWithDownAndOkStartsTheMatch() throws Exception {
        phone = new Phone(null).play();
        phone.stages();
        phone.confirm();
        phone.press(Canvas.KEY_NUM5);
        // OK on the open first stage opens its intro text, subState 4.
        phone.await("subState", 4, 2000);
        assertTrue(Phone.text().startsWith("Back Alley"));
        // How many pages the text takes depends on the phone's fonts: blank lines after it make sure
        // that it runs over more than one. Down shows the second, OK on the last one starts the match.
        TextBox.setText(Phone.text() + "\n\n\n\n\n\n\n\n\n\n\n\n\n");
        // The game takes no input in the tick after a choice, so down waits for that to pass.
        phone.await("cmdPending", 0, 2000);
        phone.confirm(Canvas.KEY_NUM8);
        long end = System.currentTimeMillis() + 2000;
        // TextBox keeps its page in a static field, so it is polled on the class for up to 2 s
        // until down has turned to page 1.
        while (((Integer) Phone.read(TextBox.class, "page")).intValue() != 1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1, ((Integer) Phone.read(TextBox.class, "page")).intValue());
        assertEquals(1, phone.state("gameState"));
        // At most three more OKs are pressed, stopping as soon as gameState leaves 1, because the
        // page count varies with the fonts.
        for (int page = 1; page < 4 && phone.state("gameState") == 1; page++) {
            phone.confirm();
        }
        phone.await("gameState", 2, 4000);
        // gameState 2 is the match, and stageIndex 0 shows it is the first stage's match.
        assertEquals(0, StreetSoccerII.stageIndex);
    }

    @Test
    public void topScoreShowsTheBestTotalAndBackReturns() throws Exception {
        phone = new Phone(null).play();
        phone.game.highScores.insert(0, new int[]{1840}, "");
        phone.choose(2);
        // Row 2 of the game's menu opens screen 6, whose text shows the best total from the
        // high-score table.
        phone.awaitScreen(6, 2000);
        assertEquals("Top score: 1840", Phone.text());
        phone.press(Phone.RIGHT_SOFT);
        // Back returns to screen 9, and the game's menu comes up again at subState 0.
        phone.awaitScreen(9, 2000);
        phone.await("gameState", 1, 3000);
        assertEquals(0, phone.state("subState"));
    }

    @Test
    public void progressWrittenByTheGameIsReadBackAfterRestart() throws Exception {
        phone = new Phone(null).play();
        int[] slots = (int[]) Phone.read(phone.game, "saveSlots");
        // Slot 4 is written straight into the game's array; stop saves it and the restart reads it
        // back.
        slots[4] = 2;
        phone.stages();
        phone.stop();
        phone = new Phone(phone.records).play();
        slots = (int[]) Phone.read(phone.game, "saveSlots");
        assertEquals(2, slots[4]);
        // After the restart the campaign intro is not pending.
        assertEquals(0, phone.state("listIntroPending"));
    }
}
