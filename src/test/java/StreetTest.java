import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** What the street brings: items, the runner from the fifth stage, and the moves cleared stages unlock. */
public class StreetTest extends GameTest {

    @Test
    public void anItemShowsUpAndItsTakerGetsItsIconEffectAndBonus() throws Exception {
        phone = new Phone(null).stage(0);
        n engine = phone.game.a_24;
        long end = System.currentTimeMillis() + 8000;
        while (engine.u_2[0] == -1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        int type = engine.u_2[0];
        assertTrue(type >= 0);
        int bonus = engine.d_2;
        Player taker = engine.a_5[engine.t];
        taker.f = engine.r_2[0];
        taker.g = engine.s_2[0];
        Thread.sleep(300);
        assertEquals(-1, engine.u_2[0]);
        assertTrue(new int[]{taker.t, taker.s, taker.u}[type] > 9000);
        assertEquals(bonus + 100, engine.d_2);
        assertEquals(100, engine.f_3);
    }

    @Test
    public void theRunnerCrossesFromTheFifthStageTakesTheBallLooseAndLeaves() throws Exception {
        phone = new Phone(null).stage(4);
        n engine = phone.game.a_24;
        Phone.write(engine, "fightAt", 1000000);
        Phone.write(engine, "runnerTimer", 0);
        Phone.awaitText("A runner", 15000);
        assertFalse(engine.c_6);
        assertEquals(-1, engine.owner);
        phone.confirm();
        phone.await("d_3", 1, 2000);
        Thread.sleep(3200);
        assertTrue(engine.B > 3000);
    }

    @Test
    public void theFirstStageHasOnlyTheAlwaysOnMoveAndClearingItUnlocksTheDash() throws Exception {
        phone = new Phone(null).stage(0);
        n engine = phone.game.a_24;
        assertEquals(0, StreetSoccerII.a_22[0]);
        assertEquals(1, StreetSoccerII.a_22[1]);
        assertEquals(0, StreetSoccerII.a_22[2]);
        assertTrue(phone.finish(1, 0).replace((char) 10, (char) 32).endsWith("Unlocked: Dash - tap a direction twice for a burst of speed."));
        phone.stop();
        phone = new Phone(phone.records).stage(1);
        engine = phone.game.a_24;
        assertEquals(1, StreetSoccerII.a_22[2]);
        phone.press(54);
        phone.press(54);
        assertTrue(((Integer) Phone.read(engine, "dashTime")).intValue() > 0);
    }

    @Test
    public void clearingTheThirdStageUnlocksTheChipShot() throws Exception {
        phone = new Phone(null).stage(2);
        assertEquals(0, StreetSoccerII.a_22[0]);
        assertTrue(phone.finish(1, 0).replace((char) 10, (char) 32).endsWith("Unlocked: Chip shot - a fully charged shot flies over the keeper."));
        phone.stop();
        phone = new Phone(null).stage(3);
        n engine = phone.game.a_24;
        assertEquals(1, StreetSoccerII.a_22[0]);
        phone.opponentsLeave();
        phone.hold(53, 1200);
        long end = System.currentTimeMillis() + 500;
        while (engine.a_7.c == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(engine.a_7.c > 0);
    }
}
