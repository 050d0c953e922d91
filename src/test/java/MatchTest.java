/*
 * Match tests built on Phone's shortcuts: match() reaches a running single match past the kickoff
 * message, stage(n) a campaign stage with the stages before it cleared, and finish() forces full
 * time through the private matchClock field. The tests then read MatchEngine's fields and the
 * game's private state to check the clock, movement, passing and shooting, the opponents' attack,
 * goals and kickoffs, extra time, the result screen and campaign progress. MatchEngine.goals is
 * static, so tests write the score straight into it before forcing the end of a match.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A whole match through the game: start, kickoff, play, goals, extra time, result and the campaign. */
public class MatchTest extends GameTest {

    @Test
    public void singleMatchStartsAfterAFullLoadingBarWithTheKickoffMessage() throws Exception {
        phone = new Phone(null).play();
        // Row 1 of the game's menu is the single match, and by the time gameState reaches 2 the
        // loading bar must be full, loadStep equal to loadTotal.
        phone.choose(1);
        phone.await("gameState", 2, 4000);
        assertEquals(phone.state("loadTotal"), phone.state("loadStep"));
        Phone.awaitText("Single match", 2000);
        phone.confirm();
        // Confirming the kickoff text moves matchPhase from 0 to 1, play.
        phone.await("matchPhase", 1, 2000);
    }

    @Test
    public void clockRunsDownFromOneThirty() throws Exception {
        phone = new Phone(null).match();
        Thread.sleep(600);
        assertEquals(1, phone.state("clockMin"));
        // Half a second in, the clock reads one minute with at least 29 seconds; 2.8 s in it is at
        // most 28, so it counts down.
        assertTrue(phone.state("clockSec") >= 29);
        Thread.sleep(2200);
        assertTrue(phone.state("clockSec") <= 28);
    }

    @Test
    public void controlledPlayerRunsInEightDirectionsAndTheViewFollows() throws Exception {
        phone = new Phone(null).match();
        MatchEngine engine = phone.game.engine;
        // With away players 1 to 3 out of energy, nobody takes the ball while the controlled
        // player runs.
        phone.opponentsLeave();
        int[] keys = {Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM6, Canvas.KEY_NUM9,
                Canvas.KEY_NUM8, Canvas.KEY_NUM7, Canvas.KEY_NUM4, Canvas.KEY_NUM1};
        // signX and signY give each key's direction on the keypad: 2 up (y falling), 3 up-right, 6
        // right, 9 down-right, round to 1 up-left.
        int[] signX = {0, 1, 1, 1, 0, -1, -1, -1};
        int[] signY = {-1, -1, 0, 1, 1, 1, 0, -1};
        for (int key = 0; key < 8; key++) {
            Player one = engine.homePlayers[engine.controlled];
            int x = one.worldX;
            int y = one.worldY;
            int top = engine.viewY;
            phone.hold(keys[key], 450);
            // Where the expected sign is 0, drift under 300 world units passes; for key 3, for
            // example, x must rise and y must fall.
            assertTrue("key " + keys[key] + " " + (one.worldX - x) + "," + (one.worldY - y), Integer.signum(one.worldX - x) == signX[key] || signX[key] == 0 && Math.abs(one.worldX - x) < 300);
            assertTrue("key " + keys[key], Integer.signum(one.worldY - y) == signY[key] || signY[key] == 0 && Math.abs(one.worldY - y) < 300);
            // Only the first key, up, checks the view: viewY must fall as the player runs up the
            // street.
            if (key == 0) {
                assertTrue(engine.viewY < top);
            }
        }
    }

    @Test
    public void tapPassesAndHoldChargesTheBarAndShoots() throws Exception {
        phone = new Phone(null).match();
        MatchEngine engine = phone.game.engine;
        phone.opponentsLeave();
        // At kickoff home player 2, the kicker, owns the ball; a short tap of 5 passes it, so
        // owner changes.
        assertEquals(2, engine.owner);
        phone.press(Canvas.KEY_NUM5);
        assertTrue(engine.owner != 2);
        // kickoff() gives the ball back to player 2 before the held shot.
        phone.game.engine.kickoff();
        Thread.sleep(100);
        assertEquals(2, engine.owner);
        // keyPressed without a release starts the charge; after 700 ms the bar shows with charge
        // above 600.
        phone.game.canvas.keyPressed(Canvas.KEY_NUM5);
        Thread.sleep(700);
        assertTrue(engine.powerBarShown);
        assertTrue(engine.charge > 600);
        Thread.sleep(500);
        // Releasing shoots: the bar hides, player 2 no longer has the ball, and the ball gets a
        // trail time.
        phone.game.canvas.keyReleased(Canvas.KEY_NUM5);
        Thread.sleep(80);
        assertFalse(engine.powerBarShown);
        assertTrue(engine.owner != 2);
        assertTrue(engine.ball.trailTime > 0);
    }

    @Test
    public void opponentsTakeTheBallAndAttack() throws Exception {
        phone = new Phone(null).match();
        MatchEngine engine = phone.game.engine;
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 s for an away player, owner 5 or more, to win the ball.
        while (engine.owner < 5 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(engine.owner >= 5);
        // The away field player with the ball heads down the street for the home goal.
        int y = engine.ball.worldY;
        int furthest = y;
        // For up to 40 looks of 25 ms the ball's furthest y is kept, stopping early on an away
        // goal; it must get more than 5 * 30 world units below where it was won, or the away side
        // must have scored.
        for (int look = 0; look < 40 && MatchEngine.goals[1] == 0; look++) {
            furthest = Math.max(furthest, engine.ball.worldY);
            Thread.sleep(25);
        }
        assertTrue(furthest > y + 5 * 30 || MatchEngine.goals[1] > 0);
    }

    @Test
    public void goalsCountOnBothSidesWithTheCelebrationAndANewKickoff() throws Exception {
        phone = new Phone(null).play();
        phone.choose(1);
        phone.await("gameState", 2, 4000);
        Phone.awaitText("Single match", 2000);
        MatchEngine engine = phone.game.engine;
        // The kicker takes the ball up to the top goal before play starts.
        engine.homePlayers[2].worldY = 50 * 30;
        // face(64) turns the kicker, and away player 0 is moved aside to x 20 * 30, as home player
        // 0 is later for the home goal.
        engine.homePlayers[2].face(64);
        engine.awayPlayers[0].worldX = 20 * 30;
        phone.confirm();
        phone.await("matchPhase", 1, 2000);
        // Holding 5 for 900 ms charges and shoots; matchPhase 4 is the celebration, with one home
        // goal and player 2 as scorer.
        phone.hold(Canvas.KEY_NUM5, 900);
        phone.await("matchPhase", 4, 3000);
        assertEquals(1, MatchEngine.goals[0]);
        assertEquals(2, engine.scorer);
        // The scorer runs and jumps (frames 30-41), the others stand (46).
        boolean celebrated = false;
        for (int look = 0; look < 40; look++) {
            celebrated |= engine.homePlayers[2].frame >= 30 && engine.homePlayers[2].frame <= 41;
            Thread.sleep(50);
        }
        assertTrue(celebrated);
        assertEquals(46, engine.homePlayers[1].frame);
        // Without a key the celebration ends after 5 s with the kickoff message; the away side kicks off.
        phone.await("matchPhase", 0, 7000);
        Phone.awaitText("Kick off!", 1000);
        assertEquals(6, engine.owner);
        // A loose ball rolls into the bottom goal, the home keeper far away.
        engine.owner = -1;
        engine.ball.place(engine.worldW / 2, engine.worldH - 30 * 30);
        engine.ball.kick(2700, 1500, 0);
        engine.homePlayers[0].worldX = 20 * 30;
        // Confirming the kickoff message lets the ball roll in, and after that goal the next
        // kickoff goes back to home player 2.
        phone.confirm();
        phone.await("matchPhase", 4, 6000);
        assertEquals(1, MatchEngine.goals[1]);
        phone.await("matchPhase", 0, 7000);
        Phone.awaitText("Kick off!", 1000);
        assertEquals(2, engine.owner);
    }

    @Test
    public void extraTimeThenFullTimeAndTheResultScreen() throws Exception {
        phone = new Phone(null).match();
        // Pushing matchClock to 89900 ends the clock almost at once, and before extraTime is set
        // the game announces extra time instead of full time.
        phone.set("matchClock", 89900);
        Phone.awaitText("Extra time!", 2000);
        phone.confirm();
        phone.await("matchPhase", 0, 2000);
        phone.kickoff();
        assertTrue(phone.game.extraTime);
        // With the score set to 2-1 and the clock pushed again, full time follows, and subState 8
        // in gameState 1 is the result screen with the outcome, goals and 1000 goal points.
        MatchEngine.goals[0] = 2;
        MatchEngine.goals[1] = 1;
        phone.set("matchClock", 89900);
        Phone.awaitText("Full time!", 2000);
        phone.confirm();
        phone.await("subState", 8, 2000);
        assertEquals(1, phone.state("gameState"));
        String result = Phone.text();
        assertTrue(result, result.startsWith("You win!\nGoals: 2 - 1\nGoal points: 1000"));
    }

    @Test
    public void aWonCampaignStageOpensTheNextOneAndALostOneDoesNot() throws Exception {
        // Each pass runs stage 0 on a fresh phone: a 1-0 win sets slot 0 to 2 and opens slot 1, a
        // 0-1 loss leaves them at 1 and 0.
        for (int won = 0; won < 2; won++) {
            phone = new Phone(null).stage(0);
            phone.finish(won, 1 - won);
            int[] slots = (int[]) Phone.read(phone.game, "saveSlots");
            assertEquals(won == 1 ? 2 : 1, slots[0]);
            assertEquals(won, slots[1]);
            phone.stop();
        }
        // Nulling the field keeps GameTest's @After from stopping the last phone a second time.
        phone = null;
    }

    @Test
    public void menuSoftKeyLeavesAndResumeReturnsToTheRunningMatch() throws Exception {
        phone = new Phone(null).match();
        Thread.sleep(500);
        phone.press(Phone.RIGHT_SOFT);
        phone.awaitScreen(2, 2000);
        // The menu soft key leaves for screen 2 while the match clock has already run past 0.
        int clock = phone.state("matchClock");
        assertTrue(clock > 0);
        phone.choose(0);
        phone.awaitScreen(9, 2000);
        phone.await("gameState", 2, 2000);
        // Row 0 resumes the same match: screen 9, gameState 2, the clock not gone back, and the
        // canvas's private left field null.
        assertTrue(phone.state("matchClock") >= clock);
        assertNull(Phone.read(phone.game.canvas, "left"));
        phone.press(Phone.RIGHT_SOFT);
        phone.awaitScreen(2, 2000);
        // Row 1 from the framework menu ends the match and returns to the game's menu at subState
        // 0.
        phone.choose(1);
        phone.await("gameState", 1, 3000);
        assertEquals(0, phone.state("subState"));
    }

    @Test
    public void clearingTheLastStageShowsTheEndingThenThePromptOpensTheInfoPage() throws Exception {
        phone = new Phone(null).stage(8);
        // Stage 8 won 3-0; confirming the result screen leads to the ending, subState 11.
        phone.finish(3, 0);
        phone.confirm();
        phone.await("subState", 11, 2000);
        Phone.awaitText("Every crew", 1000);
        Thread.sleep(300);
        // The first 5 sets endingShown, and the second opens the prompt, subState 12, whose
        // confirmation returns to screen 2 with openInfoPage at 0.
        phone.press(Canvas.KEY_NUM5);
        Thread.sleep(200);
        assertTrue(((Boolean) Phone.read(phone.game, "endingShown")).booleanValue());
        phone.press(Canvas.KEY_NUM5);
        phone.await("subState", 12, 2000);
        Phone.awaitText("Open the game's web page", 1000);
        phone.confirm();
        phone.awaitScreen(2, 2000);
        assertEquals(0, phone.game.mainMenu.openInfoPage);
    }
}
