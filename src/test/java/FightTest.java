import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Fights in a match: the duel by keys, its results, the stretcher, knock-outs, the time-out and the penalty fight. */
public class FightTest extends GameTest {
    private n engine;

    /** A match in play where the engine asks for a fight between home 1 and away 2. */
    private void fight() throws Exception {
        phone = new Phone(null).match();
        engine = phone.game.a_24;
        askFight();
    }

    /** The engine's request for a fight, then the fight message and OK into the duel. */
    private void askFight() throws Exception {
        engine.j[0] = 1;
        engine.j[1] = 2;
        engine.p_2 = engine.a_5[1].f;
        StreetSoccerII.h_6 = 1;
        Phone.awaitText("Fight!", 2000);
        phone.confirm();
        phone.await("d_3", 2, 2000);
    }

    /** Lets the knock-down play out and confirms the fight's result message. */
    private void result(String message) throws Exception {
        phone.await("d_3", 0, 5000);
        Phone.awaitText(message, 1000);
        phone.confirm();
    }

    @Test
    public void homeFighterStepsStrikesChargesBlocksAndDodgesByKeys() throws Exception {
        fight();
        // The opponent holds back, so no hit of his breaks off the moves tried.
        Phone.write(engine, "thinkTimer", 1000000);
        int distance = engine.e[0];
        phone.hold(54, 300);
        assertTrue(engine.e[0] < distance);
        phone.game.a_3.keyPressed(53);
        Thread.sleep(400);
        assertEquals(3, engine.b[0]);
        assertTrue(engine.f[0] > 300);
        phone.game.a_3.keyReleased(53);
        Thread.sleep(100);
        assertEquals(4, engine.d[0]);
        Thread.sleep(500);
        phone.game.a_3.keyPressed(56);
        Thread.sleep(150);
        assertEquals(1, engine.d[0]);
        assertEquals(5, engine.b[0]);
        phone.game.a_3.keyReleased(56);
        Thread.sleep(150);
        phone.press(49);
        assertEquals(5, engine.d[0]);
    }

    @Test
    public void knockingTheOpponentDownWinsCarriesHimOffAndScores300() throws Exception {
        fight();
        Phone.write(engine, "thinkTimer", 1000000);
        engine.d[0] = 0;
        engine.d[1] = 0;
        engine.k_4[1] = 60;
        engine.e[0] = 0;
        engine.e[1] = 0;
        phone.press(53);
        result("You won the fight!");
        phone.await("d_3", 3, 2000);
        assertTrue(StreetSoccerII.c_11);
        assertEquals(0, engine.b_5[2].k);
        assertEquals(300, engine.g_2);
        phone.await("d_3", 0, 9000);
        Phone.awaitText("Kick off!", 1000);
        // The carried-off player waits beside the field.
        assertTrue(engine.b_5[2].f < 0);
    }

    @Test
    public void losingTheFightCarriesTheHomePlayerOff() throws Exception {
        fight();
        engine.k_4[0] = 0;
        result("You lost the fight.");
        phone.await("d_3", 3, 2000);
        assertEquals(0, engine.a_5[1].k);
        assertTrue(engine.b_5[2].k > 0);
    }

    @Test
    public void whenAllThreeOpponentsAreCarriedOffTheMatchEnds() throws Exception {
        fight();
        engine.b_5[1].k = 0;
        engine.b_5[3].k = 0;
        engine.k_4[1] = 0;
        result("You won the fight!");
        phone.await("d_3", 3, 2000);
        phone.confirm();
        Phone.awaitText("The opponents are all down!", 3000);
        phone.confirm();
        phone.await("subState", 8, 2000);
        assertTrue(Phone.text().startsWith("You win!"));
    }

    @Test
    public void aFightWithNoKnockDownIn20SecondsTimesOutAndPlayGoesOn() throws Exception {
        fight();
        engine.a_2 = 19950;
        result("Time out! Nobody went down.");
        Phone.awaitText("Kick off!", 2000);
        phone.confirm();
        phone.await("d_3", 1, 2000);
        assertTrue(engine.a_5[1].k > 0 && engine.b_5[2].k > 0);
    }

    @Test
    public void aDrawAfterExtraTimeLeadsToThePenaltyFightWhoseWinnerWins() throws Exception {
        phone = new Phone(null).match();
        engine = phone.game.a_24;
        phone.game.d_6 = true;
        engine.a_5[3].k = 1000;
        engine.a_5[1].k = 400;
        engine.a_5[2].k = 500;
        phone.set("matchClock", 89900);
        Phone.awaitText("A draw!", 2000);
        assertEquals(2, engine.j[0]);
        phone.confirm();
        Phone.awaitText("Fight!", 2000);
        phone.confirm();
        phone.await("d_3", 2, 2000);
        engine.k_4[1] = 0;
        result("You won the fight!");
        phone.await("subState", 8, 2000);
        assertTrue(Phone.text().startsWith("You win!\nGoals: 0 - 0"));
    }
}
