import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the play rests on, on the engine alone: goals at both ends, the kickoff side, the camera. */
public class EngineTest {

    private n engine;

    @BeforeClass
    public static void sineTable() throws Exception {
        // The game builds the sine table the engine reads when it starts.
        new Phone(null).stop();
    }

    @Before
    public void field() {
        engine = new n(176, 220);
        engine.a(0);
        n.q_2[0] = 0;
        n.q_2[1] = 0;
        StreetSoccerII.h_6 = 0;
    }

    /** Plays until a goal or ms have passed. */
    private void play(int ms) {
        for (int time = 0; time < ms && StreetSoccerII.h_6 == 0; time += 50) {
            engine.b(50);
        }
    }

    /** A loose ball rolling from a world point along a heading (tenths of a degree), nobody near. */
    private void roll(int x, int y, int heading) {
        for (int idx = 0; idx < 4; idx++) {
            engine.a_5[idx].f = -100 * 30;
            engine.b_5[idx].f = -100 * 30;
        }
        engine.owner = -1;
        engine.a_7.place(x, y);
        engine.a_7.kick(heading, 1500, 0);
    }

    @Test
    public void ballInsideEitherMouthIsAGoalForTheSideAttackingIt() {
        roll(engine.l_2 / 2, 40 * 30, 900);
        play(2000);
        assertEquals(8, StreetSoccerII.h_6);
        assertEquals(1, n.q_2[0]);
        assertEquals(0, n.q_2[1]);
        engine.a();
        StreetSoccerII.h_6 = 0;
        roll(engine.l_2 / 2 + 20 * 30, engine.n_3 - 40 * 30, 2700);
        play(2000);
        assertEquals(8, StreetSoccerII.h_6);
        assertEquals(1, n.q_2[1]);
    }

    @Test
    public void ballBesideTheMouthOrOverTheBarBouncesBack() {
        roll(engine.l_2 / 2 + 30 * 30, 30 * 30, 900);
        play(600);
        assertEquals(0, StreetSoccerII.h_6);
        assertTrue(engine.a_7.g > 1800);
        roll(engine.l_2 / 2, 90 * 30, 900);
        engine.a_7.kick(900, 1500, 600);
        play(500);
        assertEquals(0, n.q_2[0]);
    }

    @Test
    public void kickoffGoesToTheSideThatConcededThenBackToHome() {
        engine.a_6 = false;
        engine.a();
        assertEquals(6, engine.owner);
        // The game places the teams twice before the kickoff; the side stays until play starts.
        engine.a();
        assertEquals(6, engine.owner);
        engine.b(20);
        assertTrue(engine.a_6);
        engine.a();
        assertEquals(2, engine.owner);
    }

    @Test
    public void cameraFollowsTheBallButStopsAtTheWallBordersAndFence() {
        roll(2 * 30, 2 * 30, 0);
        engine.a_7.e = 0;
        engine.c(5000);
        assertEquals(-40, engine.r);
        assertEquals(-14, engine.s);
        roll(engine.l_2 - 30, engine.n_3 - 30, 0);
        engine.a_7.e = 0;
        engine.c(5000);
        assertEquals(engine.o_2 - 220 + 30, engine.r);
        assertEquals(engine.m_2 - 176 + 14, engine.s);
        roll(engine.l_2 / 2, engine.n_3 / 2, 0);
        engine.a_7.e = 0;
        engine.c(5000);
        assertEquals(engine.o_2 / 2 - 110, engine.r);
    }

    /** Starts a fight between home 1 and away 2 standing close. */
    private void duel() {
        engine.j[0] = 1;
        engine.j[1] = 2;
        engine.c();
        engine.e[0] = 0;
        engine.e[1] = 0;
    }

    /** The home fighter strikes; the strike runs its 400 ms. */
    private void homeStrikes() {
        engine.b(8, 2);
        engine.c(8, 2);
        for (int time = 0; time < 400; time += 50) {
            engine.d[1] = engine.d[1] == 4 || engine.d[1] == 3 ? 0 : engine.d[1];
            engine.i(50);
        }
    }

    @Test
    public void aStrikeLowersEnergyABlockTakesMostOfItADodgeAll() {
        duel();
        homeStrikes();
        int hit = 1000 - engine.k_4[1];
        assertTrue(hit >= 90);
        engine.e[1] = 0;
        engine.d[1] = 1;
        homeStrikes();
        assertEquals(hit / 4, 1000 - hit - engine.k_4[1]);
        engine.e[1] = 0;
        int before = engine.k_4[1];
        engine.d[1] = 5;
        engine.o[1] = 2000;
        homeStrikes();
        assertEquals(before, engine.k_4[1]);
    }

    @Test
    public void theResultIsGivenOnceAndTheLoserIsOutOfPlay() {
        duel();
        engine.k_4[0] = 640;
        engine.k_4[1] = 0;
        StreetSoccerII.l_3 = 2000;
        engine.d();
        assertEquals(0, StreetSoccerII.h_6);
        StreetSoccerII.l_3 = 3000;
        engine.d();
        assertEquals(2, StreetSoccerII.h_6);
        assertTrue(StreetSoccerII.c_11);
        assertEquals(640, engine.a_5[1].k);
        assertEquals(0, engine.b_5[2].k);
        StreetSoccerII.h_6 = 0;
        engine.d();
        assertEquals(0, StreetSoccerII.h_6);
        // Out of play: he waits beside the field and a ball at his feet stays loose.
        engine.a();
        assertTrue(engine.b_5[2].f < 0);
        roll(engine.l_2 / 2, engine.n_3 / 2, 0);
        engine.a_7.e = 0;
        engine.b_5[2].f = engine.l_2 / 2;
        engine.b_5[2].g = engine.n_3 / 2;
        engine.b(100);
        assertEquals(-1, engine.owner);
    }

    @Test
    public void aFightWithNobodyDownOnlyEnds() {
        duel();
        engine.k_4[0] = 300;
        engine.d();
        StreetSoccerII.l_3 = 3000;
        engine.d();
        assertEquals(0, StreetSoccerII.h_6);
        assertEquals(1000, engine.a_5[1].k);
    }

    @Test
    public void aSlideTackleCanKnockTheOwnerOverAndStartAFight() throws Exception {
        StreetSoccerII.a_22 = new int[]{0, 1, 0};
        for (int attempt = 0; attempt < 40 && StreetSoccerII.h_6 != 1; attempt++) {
            Phone.write(engine, "fightAt", 0);
            engine.a_5[2].f = 20 * 30;
            engine.a_5[3].f = 20 * 30;
            engine.b_5[2].f = engine.l_2 / 2;
            engine.b_5[2].g = engine.n_3 / 2;
            engine.b_5[2].face(192);
            engine.b_5[2].act(Player.NONE, 0);
            engine.a_5[1].f = engine.l_2 / 2;
            engine.a_5[1].g = engine.n_3 / 2 + 16 * 30;
            engine.a_5[1].face(64);
            engine.a_5[1].act(Player.NONE, 0);
            engine.owner = 6;
            engine.b(20);
            engine.b(8, 1);
            engine.b(100);
        }
        assertEquals(1, StreetSoccerII.h_6);
        assertEquals(1, engine.j[0]);
        assertEquals(2, engine.j[1]);
    }

    @Test
    public void theRunnerStaysAwayBeforeTheFifthStage() throws Exception {
        for (int stage = 3; stage <= 4; stage++) {
            engine.a(stage);
            Phone.write(engine, "runnerTimer", 0);
            engine.b(50);
            assertEquals(stage == 4, engine.c_6);
        }
    }

    @Test
    public void theSpeedItemMakesItsTakerRunFaster() {
        int[] run = new int[2];
        for (int item = 0; item < 2; item++) {
            engine.a(0);
            Player one = engine.a_5[engine.t];
            one.t = item * 10000;
            int y = one.g;
            engine.b(2, 1);
            engine.b(200);
            engine.c(2, 1);
            run[item] = y - one.g;
        }
        assertEquals(run[0] * 7 / 5, run[1], run[0] / 10);
    }
}
