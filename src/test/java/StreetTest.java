import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** What the street brings: items, the runner from the fifth stage, and the moves cleared stages unlock. */
public class StreetTest {

    private Phone phone;

    @After
    public void stop() throws Exception {
        if (phone != null) {
            phone.stop();
        }
    }

    /** Opens campaign stage index with the stages before it cleared, and plays past the kickoff. */
    private n stage(int index) throws Exception {
        phone = new Phone(null).play();
        int[] slots = (int[]) Phone.read(phone.game, "saveSlots");
        for (int cleared = 0; cleared < index; cleared++) {
            slots[cleared] = 2;
        }
        slots[index] = 1;
        StreetSoccerII.j_3 = index;
        phone.set("saveFlagA", 0);
        phone.press(53);
        phone.await("subState", 3, 2000);
        phone.press(53);
        phone.await("subState", 4, 2000);
        Thread.sleep(800);
        phone.press(53);
        phone.await("gameState", 2, 4000);
        phone.kickoff();
        return phone.game.a_24;
    }

    /** Wins the match running now and returns the result text. */
    private String win() throws Exception {
        phone.game.d_6 = true;
        n.q_2[0] = 1;
        n.q_2[1] = 0;
        phone.set("matchClock", 89900);
        Phone.awaitText("Full time!", 3000);
        Thread.sleep(900);
        phone.press(53);
        phone.await("subState", 8, 2000);
        return Phone.text();
    }

    @Test
    public void anItemShowsUpAndItsTakerGetsItsIconEffectAndBonus() throws Exception {
        n engine = stage(0);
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
        n engine = stage(4);
        Phone.write(engine, "runnerTimer", 0);
        Phone.awaitText("A runner", 15000);
        assertFalse(engine.c_6);
        assertEquals(-1, engine.owner);
        Thread.sleep(900);
        phone.press(53);
        phone.await("d_3", 1, 2000);
        Thread.sleep(3200);
        assertTrue(engine.B > 3000);
    }

    @Test
    public void theFirstStageHasOnlyTheAlwaysOnMoveAndClearingItUnlocksTheDash() throws Exception {
        n engine = stage(0);
        assertEquals(0, StreetSoccerII.a_22[0]);
        assertEquals(1, StreetSoccerII.a_22[1]);
        assertEquals(0, StreetSoccerII.a_22[2]);
        assertTrue(win().replace((char) 10, (char) 32).endsWith("Unlocked: Dash - tap a direction twice for a burst of speed."));
        phone.stop();
        phone = new Phone(phone.records);
        engine = stage(1);
        assertEquals(1, StreetSoccerII.a_22[2]);
        phone.press(54);
        phone.press(54);
        assertTrue(((Integer) Phone.read(engine, "dashTime")).intValue() > 0);
    }

    @Test
    public void clearingTheThirdStageUnlocksTheChipShot() throws Exception {
        stage(2);
        assertEquals(0, StreetSoccerII.a_22[0]);
        assertTrue(win().replace((char) 10, (char) 32).endsWith("Unlocked: Chip shot - a fully charged shot flies over the keeper."));
        phone.stop();
        n engine = stage(3);
        assertEquals(1, StreetSoccerII.a_22[0]);
        for (int idx = 1; idx < 4; idx++) {
            engine.b_5[idx].k = 0;
        }
        phone.hold(53, 1200);
        assertTrue(engine.a_7.c > 0);
    }
}
