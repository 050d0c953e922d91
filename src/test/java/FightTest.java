/*
 * Runs whole matches on the Phone harness, whose loop thread plays the game while the test presses
 * canvas keys and awaits phases, sub-states and texts. Each fight is forced as the engine would
 * ask for it, then its message is confirmed into matchPhase 2, the duel; checks follow sleeps or
 * timed awaits since the game runs on its own thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Fights in a match: the duel by keys, its results, the stretcher, knock-outs, the time-out and the penalty fight. */
public class FightTest extends GameTest {
    private MatchEngine engine;

    /** A match in play where the engine asks for a fight between home 1 and away 2. */
    private void fight() throws Exception {
        phone = new Phone(null).match();
        engine = phone.game.engine;
        askFight();
    }

    /** The engine's request for a fight, then the fight message and OK into the duel. */
    private void askFight() throws Exception {
        engine.fighters[0] = 1;
        engine.fighters[1] = 2;
        engine.fightX = engine.homePlayers[1].worldX;
        StreetSoccerII.matchRequest = 1;
        Phone.awaitText("Fight!", 2000);
        phone.confirm();
        phone.await("matchPhase", 2, 2000);
    }

    /** Lets the knock-down play out and confirms the fight's result message. */
    private void result(String message) throws Exception {
        // Phase 0 returns after the knock-down or time-out, and the result text then waits to be
        // confirmed.
        phone.await("matchPhase", 0, 5000);
        Phone.awaitText(message, 1000);
        phone.confirm();
    }

    @Test
    public void homeFighterStepsStrikesChargesBlocksAndDodgesByKeys() throws Exception {
        fight();
        // The opponent holds back, so no hit of his breaks off the moves tried.
        Phone.write(engine, "thinkTimer", 1000000);
        int distance = engine.fightDistance[0];
        phone.hold(Canvas.KEY_NUM6, 300);
        assertTrue(engine.fightDistance[0] < distance);
        // Canvas keys are queued for the loop thread, hence the sleeps; holding 5 charges (pose 3,
        // charge over 300) and releasing it strikes (state 4).
        phone.game.canvas.keyPressed(Canvas.KEY_NUM5);
        Thread.sleep(400);
        assertEquals(3, engine.pose[0]);
        assertTrue(engine.fightCharge[0] > 300);
        phone.game.canvas.keyReleased(Canvas.KEY_NUM5);
        Thread.sleep(100);
        assertEquals(4, engine.fightState[0]);
        Thread.sleep(500);
        // Once the strike is over, 8 blocks (state 1, pose 5) and 1 dodges (state 5).
        phone.game.canvas.keyPressed(Canvas.KEY_NUM8);
        Thread.sleep(150);
        assertEquals(1, engine.fightState[0]);
        assertEquals(5, engine.pose[0]);
        phone.game.canvas.keyReleased(Canvas.KEY_NUM8);
        Thread.sleep(150);
        phone.press(Canvas.KEY_NUM1);
        assertEquals(5, engine.fightState[0]);
    }

    @Test
    public void knockingTheOpponentDownWinsCarriesHimOffAndScores300() throws Exception {
        fight();
        Phone.write(engine, "thinkTimer", 1000000);
        engine.fightState[0] = 0;
        engine.fightState[1] = 0;
        // With 60 energy left and no distance, a single strike knocks the opponent down.
        engine.fightEnergy[1] = 60;
        engine.fightDistance[0] = 0;
        engine.fightDistance[1] = 0;
        phone.press(Canvas.KEY_NUM5);
        result("You won the fight!");
        phone.await("matchPhase", 3, 2000);
        assertTrue(StreetSoccerII.homeWonFight);
        assertEquals(0, engine.awayPlayers[2].energy);
        // The loser's match energy is 0 and the bonus 300 during phase 3; within 9 s play returns
        // to a kickoff.
        assertEquals(300, engine.fightBonus);
        phone.await("matchPhase", 0, 9000);
        Phone.awaitText("Kick off!", 1000);
        // The carried-off player waits beside the field.
        assertTrue(engine.awayPlayers[2].worldX < 0);
    }

    @Test
    public void losingTheFightCarriesTheHomePlayerOff() throws Exception {
        fight();
        // A home fight energy of 0 loses the fight; only home 1's match energy goes to 0.
        engine.fightEnergy[0] = 0;
        result("You lost the fight.");
        phone.await("matchPhase", 3, 2000);
        assertEquals(0, engine.homePlayers[1].energy);
        assertTrue(engine.awayPlayers[2].energy > 0);
    }

    @Test
    public void whenAllThreeOpponentsAreCarriedOffTheMatchEnds() throws Exception {
        fight();
        // Away 1 and 3 are already out, so downing away 2 ends the match on the win screen,
        // sub-state 8.
        engine.awayPlayers[1].energy = 0;
        engine.awayPlayers[3].energy = 0;
        engine.fightEnergy[1] = 0;
        result("You won the fight!");
        phone.await("matchPhase", 3, 2000);
        phone.confirm();
        Phone.awaitText("The opponents are all down!", 3000);
        phone.confirm();
        phone.await("subState", 8, 2000);
        assertTrue(Phone.text().startsWith("You win!"));
    }

    @Test
    public void aFightWithNoKnockDownIn20SecondsTimesOutAndPlayGoesOn() throws Exception {
        fight();
        // At 50 ms short of 20000, the next step times the fight out; both players stay in play
        // and phase 1 resumes.
        engine.fightTime = 19950;
        result("Time out! Nobody went down.");
        Phone.awaitText("Kick off!", 2000);
        phone.confirm();
        phone.await("matchPhase", 1, 2000);
        assertTrue(engine.homePlayers[1].energy > 0 && engine.awayPlayers[2].energy > 0);
    }

    @Test
    public void aDrawAfterExtraTimeLeadsToThePenaltyFightWhoseWinnerWins() throws Exception {
        phone = new Phone(null).match();
        engine = phone.game.engine;
        // Extra time and a level score with the clock 100 ms short of 90000 bring the draw and the
        // penalty fight; with these energies home 2 is picked to fight.
        phone.game.extraTime = true;
        engine.homePlayers[3].energy = 1000;
        engine.homePlayers[1].energy = 400;
        engine.homePlayers[2].energy = 500;
        phone.set("matchClock", 89900);
        Phone.awaitText("A draw!", 2000);
        assertEquals(2, engine.fighters[0]);
        phone.confirm();
        Phone.awaitText("Fight!", 2000);
        phone.confirm();
        phone.await("matchPhase", 2, 2000);
        engine.fightEnergy[1] = 0;
        result("You won the fight!");
        phone.await("subState", 8, 2000);
        // The score stays 0 - 0, so the penalty fight alone decides the match.
        assertTrue(Phone.text().startsWith("You win!\nGoals: 0 - 0"));
    }
}
