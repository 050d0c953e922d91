/*
 * Drives MatchEngine alone in 50 ms steps on a 176 x 220 screen, with no phone loop. A nonzero
 * StreetSoccerII.matchRequest is the engine's report: 8 a goal, 1 a fight, 2 a fight result.
 * Positions are world units, 30 per pixel, and ball headings are tenths of a degree.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the play rests on, on the engine alone: goals at both ends, the kickoff side, the camera. */
public class EngineTest {

    private MatchEngine engine;

    @BeforeClass
    public static void sineTable() throws Exception {
        // The game builds the sine table the engine reads when it starts.
        new Phone(null).stop();
    }

    @Before
    public void field() {
        engine = new MatchEngine(176, 220);
        engine.setUp(0);
        // The score and the request are static and outlive each engine, so every test zeroes them.
        MatchEngine.goals[0] = 0;
        MatchEngine.goals[1] = 0;
        StreetSoccerII.matchRequest = 0;
    }

    /** Plays until a goal or ms have passed. */
    private void play(int ms) {
        // Stopping at the first request leaves matchRequest at 8 after a goal.
        for (int time = 0; time < ms && StreetSoccerII.matchRequest == 0; time += 50) {
            engine.play(50);
        }
    }

    /** A loose ball rolling from a world point along a heading (tenths of a degree), nobody near. */
    private void roll(int x, int y, int heading) {
        // All eight players go to x = -100 px so nobody reaches the ball, and owner -1 marks it
        // loose.
        for (int idx = 0; idx < 4; idx++) {
            engine.homePlayers[idx].worldX = -100 * 30;
            engine.awayPlayers[idx].worldX = -100 * 30;
        }
        engine.owner = -1;
        engine.ball.place(x, y);
        engine.ball.kick(heading, 1500, 0);
    }

    @Test
    public void ballInsideEitherMouthIsAGoalForTheSideAttackingIt() {
        // Heading 900 from 40 px below the top end scores in goals[0]; heading 2700 from 40 px
        // above the bottom, 20 px off centre, scores in goals[1].
        roll(engine.worldW / 2, 40 * 30, 900);
        play(2000);
        assertEquals(8, StreetSoccerII.matchRequest);
        assertEquals(1, MatchEngine.goals[0]);
        assertEquals(0, MatchEngine.goals[1]);
        engine.kickoff();
        StreetSoccerII.matchRequest = 0;
        roll(engine.worldW / 2 + 20 * 30, engine.worldH - 40 * 30, 2700);
        play(2000);
        assertEquals(8, StreetSoccerII.matchRequest);
        assertEquals(1, MatchEngine.goals[1]);
    }

    @Test
    public void ballBesideTheMouthOrOverTheBarBouncesBack() {
        // 30 px off centre misses the mouth: no request comes, and a direction past 1800 shows the
        // ball came back.
        roll(engine.worldW / 2 + 30 * 30, 30 * 30, 900);
        play(600);
        assertEquals(0, StreetSoccerII.matchRequest);
        assertTrue(engine.ball.direction > 1800);
        roll(engine.worldW / 2, 90 * 30, 900);
        // The kick with 600 as its third argument is the over-the-bar case and must not score.
        engine.ball.kick(900, 1500, 600);
        play(500);
        assertEquals(0, MatchEngine.goals[0]);
    }

    @Test
    public void kickoffGoesToTheSideThatConcededThenBackToHome() {
        engine.homeKicksOff = false;
        engine.kickoff();
        // Owner 6 marks the away kickoff and owner 2 the home one.
        assertEquals(6, engine.owner);
        // The game places the teams twice before the kickoff; the side stays until play starts.
        engine.kickoff();
        assertEquals(6, engine.owner);
        engine.play(20);
        assertTrue(engine.homeKicksOff);
        engine.kickoff();
        assertEquals(2, engine.owner);
    }

    @Test
    public void cameraFollowsTheBallButStopsAtTheWallBordersAndFence() {
        roll(2 * 30, 2 * 30, 0);
        engine.ball.speed = 0;
        engine.animate(5000);
        // A still ball in the top-left corner lets the view settle 40 px above and 14 px left of
        // the field origin.
        assertEquals(-40, engine.viewY);
        assertEquals(-14, engine.viewX);
        roll(engine.worldW - 30, engine.worldH - 30, 0);
        engine.ball.speed = 0;
        engine.animate(5000);
        // At the opposite corner the view ends 30 px below and 14 px right of the field.
        assertEquals(engine.fieldH - 220 + 30, engine.viewY);
        assertEquals(engine.fieldW - 176 + 14, engine.viewX);
        roll(engine.worldW / 2, engine.worldH / 2, 0);
        engine.ball.speed = 0;
        engine.animate(5000);
        assertEquals(engine.fieldH / 2 - 110, engine.viewY);
    }

    /** Starts a fight between home 1 and away 2 standing close. */
    private void duel() {
        engine.fighters[0] = 1;
        engine.fighters[1] = 2;
        engine.startFight();
        engine.fightDistance[0] = 0;
        engine.fightDistance[1] = 0;
    }

    /** The home fighter strikes; the strike runs its 400 ms. */
    private void homeStrikes() {
        engine.keyPressed(8, 2);
        engine.keyReleased(8, 2);
        for (int time = 0; time < 400; time += 50) {
            // Each step undoes only the opponent's states 3 and 4, so a block (1) or dodge (5) set
            // by the test holds through all eight steps.
            engine.fightState[1] = engine.fightState[1] == 4 || engine.fightState[1] == 3 ? 0 : engine.fightState[1];
            engine.fight(50);
        }
    }

    @Test
    public void aStrikeLowersEnergyABlockTakesMostOfItADodgeAll() {
        duel();
        homeStrikes();
        int hit = 1000 - engine.fightEnergy[1];
        assertTrue(hit >= 90);
        engine.fightDistance[1] = 0;
        engine.fightState[1] = 1;
        homeStrikes();
        // Blocked, the strike costs a quarter of the first hit, rounded down: a first hit of 100
        // would cost 25.
        assertEquals(hit / 4, 1000 - hit - engine.fightEnergy[1]);
        engine.fightDistance[1] = 0;
        int before = engine.fightEnergy[1];
        engine.fightState[1] = 5;
        engine.recoil[1] = 2000;
        homeStrikes();
        assertEquals(before, engine.fightEnergy[1]);
    }

    @Test
    public void theResultIsGivenOnceAndTheLoserIsOutOfPlay() {
        duel();
        engine.fightEnergy[0] = 640;
        engine.fightEnergy[1] = 0;
        StreetSoccerII.fallTime = 2000;
        // The result waits for fallTime: nothing at 2000 ms, request 2 at 3000 ms, with the fight
        // energies copied to the players.
        engine.fightResult();
        assertEquals(0, StreetSoccerII.matchRequest);
        StreetSoccerII.fallTime = 3000;
        engine.fightResult();
        assertEquals(2, StreetSoccerII.matchRequest);
        assertTrue(StreetSoccerII.homeWonFight);
        assertEquals(640, engine.homePlayers[1].energy);
        assertEquals(0, engine.awayPlayers[2].energy);
        StreetSoccerII.matchRequest = 0;
        // A second call with the request cleared asks for nothing again, so the result is given
        // once.
        engine.fightResult();
        assertEquals(0, StreetSoccerII.matchRequest);
        // Out of play: he waits beside the field and a ball at his feet stays loose.
        engine.kickoff();
        assertTrue(engine.awayPlayers[2].worldX < 0);
        roll(engine.worldW / 2, engine.worldH / 2, 0);
        engine.ball.speed = 0;
        engine.awayPlayers[2].worldX = engine.worldW / 2;
        engine.awayPlayers[2].worldY = engine.worldH / 2;
        engine.play(100);
        assertEquals(-1, engine.owner);
    }

    @Test
    public void aFightWithNobodyDownOnlyEnds() {
        duel();
        engine.fightEnergy[0] = 300;
        engine.fightResult();
        // With neither fight energy at 0 no request comes, and home 1 keeps match energy 1000
        // rather than 300.
        StreetSoccerII.fallTime = 3000;
        engine.fightResult();
        assertEquals(0, StreetSoccerII.matchRequest);
        assertEquals(1000, engine.homePlayers[1].energy);
    }

    @Test
    public void aSlideTackleCanKnockTheOwnerOverAndStartAFight() throws Exception {
        StreetSoccerII.abilities = new int[]{0, 1, 0};
        // One slide does not always knock the owner over, so the set-up is retried up to 40 times.
        for (int attempt = 0; attempt < 40 && StreetSoccerII.matchRequest != 1; attempt++) {
            Phone.write(engine, "fightAt", 0);
            engine.homePlayers[2].worldX = 20 * 30;
            engine.homePlayers[3].worldX = 20 * 30;
            engine.awayPlayers[2].worldX = engine.worldW / 2;
            engine.awayPlayers[2].worldY = engine.worldH / 2;
            // Away 2 holds the ball at the centre facing down (192); home 1, 16 px below, faces up
            // (64).
            engine.awayPlayers[2].face(192);
            engine.awayPlayers[2].act(Player.NONE, 0);
            engine.homePlayers[1].worldX = engine.worldW / 2;
            engine.homePlayers[1].worldY = engine.worldH / 2 + 16 * 30;
            engine.homePlayers[1].face(64);
            engine.homePlayers[1].act(Player.NONE, 0);
            engine.owner = 6;
            engine.play(20);
            engine.keyPressed(8, 1);
            engine.play(100);
        }
        assertEquals(1, StreetSoccerII.matchRequest);
        assertEquals(1, engine.fighters[0]);
        assertEquals(2, engine.fighters[1]);
    }

    @Test
    public void theRunnerStaysAwayBeforeTheFifthStage() throws Exception {
        for (int stage = 3; stage <= 4; stage++) {
            engine.setUp(stage);
            // A zero runnerTimer makes the runner due at once, so runnerIn turns true only at
            // stage 4, the fifth counted from 0.
            Phone.write(engine, "runnerTimer", 0);
            engine.play(50);
            assertEquals(stage == 4, engine.runnerIn);
        }
    }

    @Test
    public void theSpeedItemMakesItsTakerRunFaster() {
        int[] run = new int[2];
        for (int item = 0; item < 2; item++) {
            engine.setUp(0);
            Player one = engine.homePlayers[engine.controlled];
            one.speedTime = item * 10000;
            int y = one.worldY;
            engine.keyPressed(2, 1);
            engine.play(200);
            engine.keyReleased(2, 1);
            run[item] = y - one.worldY;
        }
        // The item's run must be 7/5 of the plain one within a tenth of it: 100 units plain
        // expects 140, plus or minus 10.
        assertEquals(run[0] * 7 / 5, run[1], run[0] / 10);
    }
}
