/*
 * Tests of what happens on the street in campaign matches reached through Phone.stage: items that
 * appear on the pitch, the runner event from stage index 4, and the abilities array that clearing
 * stages fills. Items are watched through slot 0 of the engine's itemType, itemX and itemY arrays.
 * Events a match would have to wait for are brought on by writing private engine fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** What the street brings: items, the runner from the fifth stage, and the moves cleared stages unlock. */
public class StreetTest extends GameTest {

    @Test
    public void anItemShowsUpAndItsTakerGetsItsIconEffectAndBonus() throws Exception {
        phone = new Phone(null).stage(0);
        MatchEngine engine = phone.game.engine;
        long end = System.currentTimeMillis() + 8000;
        // Waits up to 8 s for item slot 0 to fill; -1 means empty.
        while (engine.itemType[0] == -1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        int type = engine.itemType[0];
        assertTrue(type >= 0);
        int bonus = engine.playBonus;
        Player taker = engine.homePlayers[engine.controlled];
        // With the controlled player put on the item, within 300 ms the slot empties, the timer
        // for its type (0 speed, 1 strength, 2 shot) passes 9000, and playBonus grows by 100.
        taker.worldX = engine.itemX[0];
        taker.worldY = engine.itemY[0];
        Thread.sleep(300);
        assertEquals(-1, engine.itemType[0]);
        assertTrue(new int[]{taker.speedTime, taker.strengthTime, taker.shotTime}[type] > 9000);
        assertEquals(bonus + 100, engine.playBonus);
        assertEquals(100, engine.pointsValue);
    }

    @Test
    public void theRunnerCrossesFromTheFifthStageTakesTheBallLooseAndLeaves() throws Exception {
        phone = new Phone(null).stage(4);
        MatchEngine engine = phone.game.engine;
        // fightAt is moved far off and runnerTimer set to 0, so the runner's message shows within
        // 15 s.
        Phone.write(engine, "fightAt", 1000000);
        Phone.write(engine, "runnerTimer", 0);
        Phone.awaitText("A runner", 15000);
        // While the message shows, the runner is not yet in and the ball is loose, owner -1.
        assertFalse(engine.runnerIn);
        assertEquals(-1, engine.owner);
        phone.confirm();
        phone.await("matchPhase", 1, 2000);
        Thread.sleep(3200);
        // After 3.2 s of play, runnerBackTime has passed 3000.
        assertTrue(engine.runnerBackTime > 3000);
    }

    @Test
    public void theFirstStageHasOnlyTheAlwaysOnMoveAndClearingItUnlocksTheDash() throws Exception {
        phone = new Phone(null).stage(0);
        MatchEngine engine = phone.game.engine;
        assertEquals(0, StreetSoccerII.abilities[0]);
        assertEquals(1, StreetSoccerII.abilities[1]);
        assertEquals(0, StreetSoccerII.abilities[2]);
        // Only ability 1 is on at stage 0; a 1-0 win ends the result text with the Dash unlock,
        // line breaks read as spaces.
        assertTrue(phone.finish(1, 0).replace((char) 10, (char) 32).endsWith("Unlocked: Dash - tap a direction twice for a burst of speed."));
        phone.stop();
        // A restart over the old records keeps ability 2, and two taps of 6 start a dash, dashTime
        // above 0.
        phone = new Phone(phone.records).stage(1);
        engine = phone.game.engine;
        assertEquals(1, StreetSoccerII.abilities[2]);
        phone.press(Canvas.KEY_NUM6);
        phone.press(Canvas.KEY_NUM6);
        assertTrue(((Integer) Phone.read(engine, "dashTime")).intValue() > 0);
    }

    @Test
    public void clearingTheThirdStageUnlocksTheChipShot() throws Exception {
        phone = new Phone(null).stage(2);
        assertEquals(0, StreetSoccerII.abilities[0]);
        assertTrue(phone.finish(1, 0).replace((char) 10, (char) 32).endsWith("Unlocked: Chip shot - a fully charged shot flies over the keeper."));
        phone.stop();
        phone = new Phone(null).stage(3);
        MatchEngine engine = phone.game.engine;
        // Stage 3 has ability 0, so holding 5 for 1.2 s with the opponents gone must lift the
        // ball, height above 0, within half a second.
        assertEquals(1, StreetSoccerII.abilities[0]);
        phone.opponentsLeave();
        phone.hold(Canvas.KEY_NUM5, 1200);
        long end = System.currentTimeMillis() + 500;
        while (engine.ball.height == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(engine.ball.height > 0);
    }
}
