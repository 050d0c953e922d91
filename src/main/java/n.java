/**
 * The match engine: the field and camera, four players a side (index 0 the keeper) and the ball,
 * the play, the fights, the items on the street and the runner. World units are pixels x 30.
 */
public class n {

    /** Goals: home, away. */
    public static int[] q_2 = new int[2];

    /** World units a pixel. */
    private static final int UNIT = 30;
    /** Half the width of a goal mouth (world). */
    static final int GOAL_HALF = 24 * UNIT;
    /** A ball higher than this passes over the crossbar and the keepers. */
    static final int CROSSBAR = 100;
    /** Depth of the net behind the goal line (world). */
    private static final int NET = 14 * UNIT;
    /** Field players' speed, thousandths of a world unit a ms. */
    private static final int RUN = 1700;
    /** Ms a charged shot needs to reach full power y = 2000. */
    private static final int CHARGE_MS = 1000;
    /** How far in front of a dribbling player the ball is kept (world). */
    private static final int AT_FEET = 7 * UNIT;

    /** Camera: top (r) and left (s) of the view in field px. */
    public int r;
    public int s;
    /** Field width and height in px, and in world units. */
    public int m_2;
    public int o_2;
    public int l_2;
    public int n_3;
    /** Players: home a_5 attacks the top goal, away b_5 the bottom one. Index 0 is the keeper. */
    public Player[] a_5 = new Player[4];
    public Player[] b_5 = new Player[4];
    /** The ball. */
    public Ball a_7 = new Ball();
    /** Player ids (0-3 home, 4-7 away) by rising g, the drawing order. */
    public int[] a = {0, 1, 2, 3, 4, 5, 6, 7};
    /** The controlled home player 1-3. */
    public int t = 2;
    /** The last scorer: 0-3 home, 4-7 away. */
    public int u;
    /** True: the home side kicks off next; play sets it back to true, so only the kickoff after a home goal is away's. */
    public boolean a_6 = true;
    /** Home charge 0-2000 while fire is held, and the power bar shown. */
    public int y;
    public boolean b_6;
    /** Bonus points of the home side: d_2 the engine's, g_2 the game's. */
    public int d_2;
    public int g_2;
    /** Floating bonus number: ms left, value, px position. */
    public int e_3;
    public int f_3;
    public int b_3;
    public int c_3;

    /** Fight: {home index, away index}, place (world x), energies and time. */
    public int[] j = new int[2];
    public int p_2;
    public int[] k_4 = new int[2];
    public int a_2;
    /** Fighters by side: state d (0 idle, 1 block, 2 hit, 3 charge, 4 strike, 5 dodge), distance e
     * 0-3000, charge f 0-1500, strike time g 0-400, recoil o 1500 to 0, jump p (px, up is negative),
     * pose b 0-6 (stand, step, strike, charge, hit, block or dodge, down). */
    public int[] d = new int[2];
    public int[] e = new int[2];
    public int[] f = new int[2];
    public int[] g = new int[2];
    public int[] o = new int[2];
    public int[] p = new int[2];
    public int[] b = new int[2];

    /** Items on the street: world position, ms shown, type 0-2 or -1 for none. */
    public int[] r_2 = new int[4];
    public int[] s_2 = new int[4];
    public int[] t_2 = new int[4];
    public int[] u_2 = {-1, -1, -1, -1};

    /** Runner: ms since he turned back, world position, ms running, direction in, running in. */
    public int B = 4000;
    public int C;
    public int D = -1000 * UNIT;
    public int E;
    public int F = 1;
    public boolean c_6;

    private final int screenW;
    private final int screenH;
    private int stage;
    /** Who has the ball: -1 nobody, 0-3 home, 4-7 away. */
    int owner = -1;
    /** Who played it last, 0-7. */
    private int lastTouch;
    /** True from a goal until the next kickoff. */
    private boolean halted;
    /** The last shot was a strong one (its goal scores a bonus). */
    private boolean strongShot;
    /** Direction keys held, a bit for each key 0-7, and fire. */
    private int held;
    private boolean charging;
    /** Dash: the last direction key and when it was pressed, and ms of dash left. */
    private int lastKey = -1;
    private int lastKeyTime;
    private int dashTime;
    /** Ms of play since the kickoff, and the earliest ms of play a fight may start again. */
    private int playTime;
    private int fightAt;
    /** Ms of play until the next item and the next runner. */
    private int itemTimer;
    private int runnerTimer;
    /** Ms a keeper has held the ball; ms until the next away tackle try. */
    private int holdTime;
    private int tackleTimer;
    /** Fight: true once the result is given; the away fighter's ms to the next decision. */
    private boolean fightOver;
    private int thinkTimer;
    private int[] jumpSpeed = new int[2];
    private boolean[] struck = new boolean[2];

    /** Builds the field for a screen: wider than the screen and three screens tall. */
    public n(int screenW, int screenH) {
        this.screenW = screenW;
        this.screenH = screenH;
        m_2 = screenW * 3 / 2;
        o_2 = screenH * 3;
        l_2 = m_2 * UNIT;
        n_3 = o_2 * UNIT;
        for (int idx = 0; idx < 4; idx++) {
            a_5[idx] = new Player(idx == 0);
            b_5[idx] = new Player(idx == 0);
        }
    }

    /** Sine of a tenths of a degree, +-1000, from the game's 256-step table. */
    public static int a_3(int a) {
        return StreetSoccerII.b_8[((a % 3600 + 3600) % 3600) * 256 / 3600];
    }

    /** Cosine of a tenths of a degree, +-1000. */
    public static int b_2(int a) {
        return a_3(a + 900);
    }

    /** Heading 0-255 of a world vector (y down): the table step that points closest to it. */
    static int heading(int dx, int dy) {
        int best = 0;
        long bestDot = Long.MIN_VALUE;
        for (int step = 0; step < 256; step++) {
            long dot = (long) dx * StreetSoccerII.b_8[(step + 64) & 255] - (long) dy * StreetSoccerII.b_8[step];
            if (dot > bestDot) {
                bestDot = dot;
                best = step;
            }
        }
        return best;
    }

    /** Tenths of a degree of a heading 0-255. */
    private static int tenths(int heading) {
        return heading * 3600 / 256;
    }

    /** Player by id: 0-3 home, 4-7 away. */
    Player player(int id) {
        return id < 4 ? a_5[id] : b_5[id - 4];
    }

    /** Sets up a match on stage 0-8: everybody's energy full, no items, no runner, kickoff positions. */
    public void a(int stage) {
        this.stage = stage;
        for (int idx = 0; idx < 4; idx++) {
            Player[] both = {a_5[idx], b_5[idx]};
            for (int side = 0; side < 2; side++) {
                both[side].k = 1000;
                both[side].s = 0;
                both[side].t = 0;
                both[side].u = 0;
                both[side].act(Player.NONE, 0);
            }
        }
        for (int item = 0; item < 4; item++) {
            u_2[item] = -1;
        }
        itemTimer = 5000;
        runnerTimer = 12000;
        c_6 = false;
        B = 4000;
        D = -1000 * UNIT;
        a_6 = true;
        a();
    }

    /** Kickoff positions: a_6 true gives the ball to the home side, false to the away side. */
    public void a() {
        a_7.place(l_2 / 2, n_3 / 2);
        int[] laneX = {l_2 / 2, l_2 / 4, l_2 / 2, l_2 * 3 / 4};
        for (int idx = 0; idx < 4; idx++) {
            Player home = a_5[idx];
            Player away = b_5[idx];
            home.f = laneX[idx];
            away.f = laneX[idx];
            home.g = idx == 0 ? n_3 - 16 * UNIT : n_3 / 2 + (idx == 2 ? 60 : 40) * UNIT;
            away.g = idx == 0 ? 16 * UNIT : n_3 / 2 - (idx == 2 ? 60 : 40) * UNIT;
            home.face(64);
            away.face(192);
            Player[] both = {home, away};
            for (int side = 0; side < 2; side++) {
                both[side].moving = false;
                both[side].cooldown = 0;
                both[side].act(Player.NONE, 0);
                // Players who were carried off wait beside the field.
                if (both[side].k < 1) {
                    both[side].f = -40 * UNIT;
                }
                both[side].a();
            }
        }
        // The kicker stands on the ball; his side has it.
        if (a_6) {
            a_5[2].g = n_3 / 2 + AT_FEET;
            owner = a_5[2].k > 0 ? 2 : -1;
        } else {
            b_5[2].g = n_3 / 2 - AT_FEET;
            owner = b_5[2].k > 0 ? 6 : -1;
        }
        lastTouch = owner < 0 ? 0 : owner;
        halted = false;
        strongShot = false;
        charging = false;
        held = 0;
        y = 0;
        b_6 = false;
        dashTime = 0;
        playTime = 0;
        fightAt = 6000;
        holdTime = 0;
        pickControlled();
        camera(0);
        order();
    }

    /** Play (phase 1) for delta ms, in steps of at most 20 ms. */
    public void b(int delta) {
        if (halted) {
            return;
        }
        a_6 = true;
        playTime += delta;
        if (charging) {
            y = Math.min(2000, y + delta * 2000 / CHARGE_MS);
        }
        for (int left = delta; left > 0 && !halted; left -= 20) {
            step(Math.min(20, left));
        }
        for (int id = 0; id < 8; id++) {
            player(id).a();
        }
        items(delta);
        runner(delta);
        c(delta);
    }

    /** One step of play: timers, the players, the ball, goals. */
    private void step(int ms) {
        dashTime = Math.max(0, dashTime - ms);
        for (int id = 0; id < 8; id++) {
            Player one = player(id);
            one.cooldown = Math.max(0, one.cooldown - ms);
            one.s = Math.max(0, one.s - ms);
            one.t = Math.max(0, one.t - ms);
            one.u = Math.max(0, one.u - ms);
            if (one.actionTime > 0) {
                one.actionTime -= ms;
                if (one.actionTime <= 0) {
                    one.act(Player.NONE, 0);
                }
            }
            one.moving = false;
        }
        pickControlled();
        steerHome(ms);
        for (int id = 1; id < 8; id++) {
            if (id != t && id != 4) {
                think(id, ms);
            }
        }
        keeper(0, ms);
        keeper(4, ms);
        ballStep(ms);
    }

    /** The controlled home player follows the ball: the owner, or the home field player nearest to it. */
    private void pickControlled() {
        if (owner >= 1 && owner <= 3) {
            t = owner;
            return;
        }
        // Another player takes over only when he is 10 px nearer, so control does not flicker.
        int best = t;
        for (int idx = 1; idx < 4; idx++) {
            if (a_5[idx].k > 0 && (a_5[best].k < 1
                    || distance(a_5[idx], a_7.worldX, a_7.b) + 10 * UNIT < distance(a_5[best], a_7.worldX, a_7.b))) {
                best = idx;
            }
        }
        t = best;
    }

    /** Distance of a player from a world point. */
    private static int distance(Player one, int x, int y) {
        long dx = one.f - x;
        long dy = one.g - y;
        return (int) Math.sqrt((double) (dx * dx + dy * dy));
    }

    /** Running speed of a player (thousandths of a world unit a ms). */
    private int speed(int id) {
        Player one = player(id);
        int speed = id < 4 ? RUN : RUN * (85 + stage * 3) / 100;
        if (one.keeper) {
            speed = speed * 4 / 5;
        }
        if (one.t > 0) {
            speed = speed * 7 / 5;
        }
        if (id == owner) {
            speed = speed * 9 / 10;
        }
        if (id == t && dashTime > 0) {
            speed = speed * 9 / 5;
        }
        if (one.action == Player.TACKLE) {
            speed = speed * 2;
        }
        return speed;
    }

    /** Moves a player along a heading for ms, kept on the field. */
    private void run(int id, int heading, int ms) {
        Player one = player(id);
        one.face(heading);
        if (one.action == Player.DOWN || one.action == Player.KICK || one.k < 1) {
            return;
        }
        int distance = speed(id) * ms;
        one.f += distance / 1000 * StreetSoccerII.b_8[(heading + 64) & 255] / 1000;
        one.g -= distance / 1000 * StreetSoccerII.b_8[heading & 255] / 1000;
        one.f = Math.max(4 * UNIT, Math.min(l_2 - 4 * UNIT, one.f));
        one.g = Math.max(4 * UNIT, Math.min(n_3 - 4 * UNIT, one.g));
        one.moving = true;
    }

    /** Runs a player toward a world point; false when he is already there. */
    private boolean runTo(int id, int x, int y, int ms) {
        Player one = player(id);
        if (Math.abs(one.f - x) + Math.abs(one.g - y) < 4 * UNIT) {
            return false;
        }
        run(id, heading(x - one.f, y - one.g), ms);
        return true;
    }

    /** The controlled home player runs by the keys held; a slide goes on along his heading. */
    private void steerHome(int ms) {
        Player one = a_5[t];
        if (one.action == Player.TACKLE) {
            run(t, one.m, ms);
            tackleContact(t);
            return;
        }
        int dx = 0;
        int dy = 0;
        for (int key = 0; key < 8; key++) {
            if ((held & 1 << key) != 0) {
                dx += StreetSoccerII.b_8[(key * 32 + 64) & 255];
                dy -= StreetSoccerII.b_8[key * 32];
            }
        }
        if (dx != 0 || dy != 0) {
            run(t, heading(dx, dy), ms);
        }
    }

    /** A field player of either side, not steered by keys: chase, support, mark, dribble, pass, shoot, tackle. */
    private void think(int id, int ms) {
        Player one = player(id);
        if (one.k < 1 || one.keeper) {
            return;
        }
        boolean home = id < 4;
        int lane = (id & 3) == 1 ? l_2 / 4 : (id & 3) == 2 ? l_2 / 2 : l_2 * 3 / 4;
        lane = (lane * 2 + a_7.worldX) / 3;
        int forward = home ? -1 : 1;
        if (id == owner) {
            dribble(id, ms);
            return;
        }
        boolean ours = owner >= 0 && owner < 4 == home;
        if (!home && !ours && id == nearestAway()) {
            // The away player nearest the ball goes for it, and tackles whoever has it.
            runTo(id, a_7.worldX, a_7.b, ms);
            if (owner >= 1 && owner < 4 && distance(one, a_7.worldX, a_7.b) < 12 * UNIT) {
                tackleTimer -= ms;
                if (tackleTimer <= 0) {
                    tackleTimer = 700;
                    tackle(id, owner, 30 + stage * 5);
                }
            }
            return;
        }
        if (ours) {
            runTo(id, lane, clampY(a_7.b + forward * 70 * UNIT), ms);
        } else {
            runTo(id, lane, clampY(a_7.b - forward * 60 * UNIT), ms);
        }
    }

    /** Keeps a y inside the field, off the goal lines. */
    private int clampY(int y) {
        return Math.max(30 * UNIT, Math.min(n_3 - 30 * UNIT, y));
    }

    /** The away field player nearest to the ball. */
    private int nearestAway() {
        int best = -1;
        for (int idx = 1; idx < 4; idx++) {
            if (b_5[idx].k > 0 && (best < 0 || distance(b_5[idx], a_7.worldX, a_7.b) < distance(b_5[best - 4], a_7.worldX, a_7.b))) {
                best = idx + 4;
            }
        }
        return best;
    }

    /** An AI player with the ball: runs for the other goal, passes under pressure, shoots in range. */
    private void dribble(int id, int ms) {
        Player one = player(id);
        boolean home = id < 4;
        int goalY = home ? 0 : n_3;
        int toGoal = Math.abs(one.g - goalY);
        if (toGoal < 150 * UNIT) {
            // Shots spread over the mouth and beyond it; the opponents aim better on later stages.
            int spread = home ? GOAL_HALF * 2 : GOAL_HALF * (20 - stage) / 10;
            int aim = l_2 / 2 + StreetSoccerII.a_5() % (2 * spread) - spread;
            kick(id, heading(aim - one.f, goalY - one.g), 1500 + stage * 60, 0);
            return;
        }
        for (int other = 0; other < 8; other++) {
            Player rival = player(other);
            if (other < 4 != home && rival.k > 0 && !rival.keeper && distance(rival, one.f, one.g) < 16 * UNIT
                    && StreetSoccerII.a_5() % 1000 < ms * 2) {
                int mate = -1;
                for (int idx = 1; idx < 4; idx++) {
                    Player candidate = player((id & 4) + idx);
                    if ((id & 4) + idx != id && candidate.k > 0 && (home ? candidate.g < one.g : candidate.g > one.g)) {
                        mate = (id & 4) + idx;
                    }
                }
                if (mate >= 0) {
                    pass(id, mate);
                    return;
                }
            }
        }
        int weave = StreetSoccerII.b_8[(playTime / 8) & 255] * 20 * UNIT / 1000;
        runTo(id, l_2 / 2 + weave, goalY, ms);
    }

    /** A keeper guards his goal: follows the ball along the line, holds what he catches, then passes. */
    private void keeper(int id, int ms) {
        Player one = player(id);
        boolean home = id < 4;
        int lineY = home ? n_3 - 16 * UNIT : 16 * UNIT;
        int x = Math.max(l_2 / 2 - GOAL_HALF, Math.min(l_2 / 2 + GOAL_HALF, a_7.worldX));
        if (owner == id) {
            holdTime += ms;
            one.act(Player.KICK, 100);
            if (holdTime > 900) {
                int mate = (id & 4) + 1 + StreetSoccerII.a_5() % 3;
                if (player(mate).k < 1) {
                    mate = (id & 4) + 2;
                }
                pass(id, mate);
            }
            return;
        }
        runTo(id, x, lineY, ms);
        one.face(home ? 64 : 192);
    }

    /** Passes the ball to a team-mate, hard enough to reach him. */
    private void pass(int from, int to) {
        Player one = player(from);
        Player mate = player(to);
        int px = distance(one, mate.f, mate.g) / UNIT;
        kick(from, heading(mate.f - one.f, mate.g - one.g), 100 * (int) Math.sqrt(px * 3 / 2 + 1) + 150, 0);
    }

    /** Kicks the ball away from its owner along a heading 0-255. */
    private void kick(int id, int heading, int speed, int rise) {
        Player one = player(id);
        one.face(heading);
        one.act(Player.KICK, 200);
        one.cooldown = 300;
        owner = -1;
        holdTime = 0;
        lastTouch = id;
        strongShot = false;
        a_7.kick(tenths(heading), speed, rise);
    }

    /** A tackle of id on the owner victim: with chance percent the ball changes side, and a fight may start. */
    private void tackle(int id, int victim, int chance) {
        Player one = player(id);
        Player other = player(victim);
        chance += (one.s > 0 ? 25 : 0) - (other.s > 0 ? 25 : 0);
        if (StreetSoccerII.a_5() % 100 >= chance) {
            one.act(Player.DOWN, 400);
            return;
        }
        owner = id;
        lastTouch = id;
        holdTime = 0;
        other.act(Player.DOWN, 700);
        other.cooldown = 800;
        if (id < 4) {
            bonus(50, one);
        }
        // A tackle between field players can knock the other over and start a fight.
        if (playTime >= fightAt && !one.keeper && !other.keeper && other.k > 0 && one.k > 0
                && StreetSoccerII.a_5() % 100 < 40 + stage * 5) {
            j[0] = id < 4 ? id : victim;
            j[1] = id < 4 ? victim - 4 : id - 4;
            p_2 = other.f;
            fightAt = playTime + 15000;
            StreetSoccerII.h_6 = 1;
        }
    }

    /** Bonus points for the home side, shown as a floating number over the player. */
    private void bonus(int points, Player at) {
        d_2 += points;
        f_3 = points;
        e_3 = 1500;
        b_3 = at.a_2();
        c_3 = at.b_2();
    }

    /** During a home slide: reaching the owner tackles him, reaching a loose ball takes it. */
    private void tackleContact(int id) {
        Player one = player(id);
        if (owner >= 4 && distance(one, a_7.worldX, a_7.b) < 11 * UNIT) {
            one.act(Player.NONE, 0);
            tackle(id, owner, 65);
        }
    }

    /** Home fire pressed in play: with the ball charge a shot, without it slide in. */
    private void fire() {
        Player one = a_5[t];
        if (owner == t) {
            charging = true;
            y = 0;
            b_6 = true;
        } else if (StreetSoccerII.a_22[1] != 0 && one.action == Player.NONE) {
            // The slide tackle, the move the home side always has.
            one.act(Player.TACKLE, 350);
        }
    }

    /** Home fire released: a short press passes, a charged one shoots (hard shots leave a trail). */
    private void release() {
        if (!charging) {
            return;
        }
        charging = false;
        b_6 = false;
        int power = y;
        y = 0;
        if (owner != t) {
            return;
        }
        Player one = a_5[t];
        if (power < 400) {
            int mate = -1;
            int bestDot = -1;
            for (int idx = 1; idx < 4; idx++) {
                Player candidate = a_5[idx];
                if (idx != t && candidate.k > 0) {
                    int dot = (candidate.f - one.f) / UNIT * StreetSoccerII.b_8[(one.m + 64) & 255]
                            - (candidate.g - one.g) / UNIT * StreetSoccerII.b_8[one.m];
                    if (dot > bestDot) {
                        bestDot = dot;
                        mate = idx;
                    }
                }
            }
            if (mate > 0) {
                pass(t, mate);
            } else {
                kick(t, one.m, 900, 0);
            }
            return;
        }
        // Facing the top goal, the shot goes for the mouth on the side the player faces.
        int heading = one.m;
        if (StreetSoccerII.b_8[heading] > 0) {
            int aim = l_2 / 2 + StreetSoccerII.b_8[(heading + 64) & 255] * GOAL_HALF / 1000;
            heading = heading(aim - one.f, -one.g);
        }
        int speed = 1000 + power / 2 + (one.u > 0 ? 400 : 0);
        int rise = 0;
        // The chip shot: a full shot flies over the keeper once stage 3 is cleared.
        if (power >= 1900 && StreetSoccerII.a_22[0] != 0) {
            rise = 420;
            speed = speed * 3 / 4;
        }
        kick(t, heading, speed, rise);
        if (power >= 1500 || one.u > 0) {
            strongShot = true;
            a_7.i = 1200;
        }
    }

    /** Moves the ball: dribbled balls stay at the owner's feet; loose balls roll, bounce and are taken. */
    private void ballStep(int ms) {
        if (owner >= 0) {
            Player one = player(owner);
            a_7.place(one.f + AT_FEET * StreetSoccerII.b_8[(one.m + 64) & 255] / 1000,
                    one.g - AT_FEET * StreetSoccerII.b_8[one.m] / 1000);
            if (!one.keeper) {
                a_7.b = Math.max(UNIT, Math.min(n_3 - UNIT, a_7.b));
            }
            return;
        }
        a_7.move(ms);
        bounce();
        if (goal()) {
            return;
        }
        for (int id = 0; id < 8; id++) {
            Player one = player(id);
            int reach = one.keeper ? 13 * UNIT : 8 * UNIT;
            if (one.k > 0 && one.cooldown == 0 && one.action != Player.DOWN && a_7.c < (one.keeper ? CROSSBAR : 40)
                    && distance(one, a_7.worldX, a_7.b) < reach) {
                // Keepers stop most shots; a hard one beats them more often.
                if (one.keeper && a_7.e > 1700 && StreetSoccerII.a_5() % 100 >= (id < 4 ? 45 : 35 + stage * 3)) {
                    one.cooldown = 400;
                    one.act(Player.DOWN, 400);
                    continue;
                }
                owner = id;
                lastTouch = id;
                holdTime = 0;
                a_7.i = 0;
                if (id == t) {
                    charging = false;
                    b_6 = false;
                    y = 0;
                }
                return;
            }
        }
    }

    /** The ball bounces off the side walls and off the goal lines beside the mouths. */
    private void bounce() {
        if (a_7.worldX < 0 || a_7.worldX > l_2) {
            a_7.worldX = a_7.worldX < 0 ? -a_7.worldX : 2 * l_2 - a_7.worldX;
            a_7.g = (5400 - a_7.g) % 3600;
            a_7.e = a_7.e * 2 / 3;
        }
        boolean inMouth = Math.abs(a_7.worldX - l_2 / 2) < GOAL_HALF && a_7.c < CROSSBAR;
        if ((a_7.b < 0 || a_7.b > n_3) && !inMouth) {
            a_7.b = a_7.b < 0 ? -a_7.b : 2 * n_3 - a_7.b;
            a_7.g = (3600 - a_7.g) % 3600;
            a_7.e = a_7.e * 2 / 3;
        }
    }

    /** A ball over a goal line inside the mouth is a goal: the top goal counts for home, the bottom for away. */
    private boolean goal() {
        if (a_7.b >= 0 && a_7.b <= n_3) {
            return false;
        }
        int side = a_7.b < 0 ? 0 : 1;
        q_2[side]++;
        u = lastTouch;
        if (side == 0 && strongShot && lastTouch < 4) {
            d_2 += 200;
        }
        halted = true;
        charging = false;
        b_6 = false;
        held = 0;
        StreetSoccerII.h_6 = 8;
        return true;
    }

    /** Everything but the play: the camera, the draw order, and the items' and runner's animations. */
    public void c(int delta) {
        for (int item = 0; item < 4; item++) {
            if (u_2[item] != -1) {
                t_2[item] += delta;
            }
        }
        E += delta;
        if (!c_6) {
            // After knocking the ball loose the runner heads back the way he came.
            B += delta;
            C -= F * delta * 2 * UNIT / 30;
        }
        if (a_7.i > 0 && halted) {
            a_7.i -= delta;
        }
        camera(delta);
        order();
    }

    /** The ball alone, rolling into the net after a goal. */
    public void e(int delta) {
        a_7.move(delta);
        int net = a_7.b < n_3 / 2 ? -NET : n_3 + NET;
        if (a_7.b < -NET || a_7.b > n_3 + NET) {
            a_7.b = net;
            a_7.e = 0;
        }
        a_7.worldX = Math.max(l_2 / 2 - GOAL_HALF, Math.min(l_2 / 2 + GOAL_HALF, a_7.worldX));
        camera(delta);
    }

    /** The camera follows the ball, clamped so the wall, the side borders and the bottom fence come into view. */
    private void camera(int delta) {
        int targetR = a_7.b / UNIT - screenH / 2;
        int targetS = a_7.worldX / UNIT - screenW / 2;
        if (delta == 0) {
            r = targetR;
            s = targetS;
        } else {
            int share = Math.min(1000, delta * 6);
            r += (targetR - r) * share / 1000;
            s += (targetS - s) * share / 1000;
        }
        r = Math.max(-40, Math.min(o_2 - screenH + 30, r));
        s = Math.max(-14, Math.min(m_2 - screenW + 14, s));
    }

    /** Keeps a listing the player ids by rising g. */
    private void order() {
        for (int slot = 1; slot < 8; slot++) {
            int id = a[slot];
            int at = slot;
            while (at > 0 && player(a[at - 1]).g > player(id).g) {
                a[at] = a[at - 1];
                at--;
            }
            a[at] = id;
        }
    }

    /** Items appear on the street now and then; a player who runs over one takes its status for 10 s. */
    private void items(int delta) {
        itemTimer -= delta;
        if (itemTimer <= 0) {
            itemTimer = 7000 + StreetSoccerII.a_5() % 5000;
            for (int item = 0; item < 4; item++) {
                if (u_2[item] == -1) {
                    u_2[item] = StreetSoccerII.a_5() % 3;
                    r_2[item] = 20 * UNIT + StreetSoccerII.a_5() % (l_2 - 40 * UNIT);
                    s_2[item] = 40 * UNIT + StreetSoccerII.a_5() % (n_3 - 80 * UNIT);
                    t_2[item] = 0;
                    break;
                }
            }
        }
        for (int item = 0; item < 4; item++) {
            if (u_2[item] == -1) {
                continue;
            }
            if (t_2[item] > 20000) {
                u_2[item] = -1;
                continue;
            }
            for (int id = 0; id < 8; id++) {
                Player one = player(id);
                if (one.k > 0 && !one.keeper && distance(one, r_2[item], s_2[item]) < 9 * UNIT) {
                    // Type 0 gives speed (t), type 1 strength in tackles and fights (s), type 2 shot power (u).
                    if (u_2[item] == 0) {
                        one.t = 10000;
                    } else if (u_2[item] == 1) {
                        one.s = 10000;
                    } else {
                        one.u = 10000;
                    }
                    u_2[item] = -1;
                    if (id < 4) {
                        bonus(100, one);
                    }
                    break;
                }
            }
        }
    }

    /** From stage index 4 a runner comes in now and then, runs for the ball and knocks it loose. */
    private void runner(int delta) {
        if (stage < 4 || halted) {
            return;
        }
        if (!c_6) {
            runnerTimer -= delta;
            if (runnerTimer <= 0 && B > 3000) {
                runnerTimer = 20000 + StreetSoccerII.a_5() % 10000;
                F = StreetSoccerII.a_5() % 2 == 0 ? 1 : -1;
                C = F == 1 ? -20 * UNIT : l_2 + 20 * UNIT;
                D = a_7.b;
                c_6 = true;
                B = 0;
            }
            return;
        }
        int dx = a_7.worldX - C;
        int dy = a_7.b - D;
        int far = (int) Math.sqrt((double) dx * dx + (double) dy * dy);
        int stride = delta * 2 * UNIT / 30 * 3 / 2;
        if (far <= Math.max(stride, 8 * UNIT)) {
            // He kicks the ball on in his direction and runs back.
            owner = -1;
            a_7.kick(F == 1 ? 450 : 1350, 1300, 0);
            lastTouch = 4;
            c_6 = false;
            B = 0;
            StreetSoccerII.h_6 = 12;
            return;
        }
        C += (int) ((long) dx * stride / far);
        D += (int) ((long) dy * stride / far);
    }

    /** Key pressed: in play (phase 1) directions 0-7 and fire 8; in the fight (phase 2) the duel keys. */
    public void b(int key, int phase) {
        if (key < 0) {
            return;
        }
        if (phase == 2) {
            fightKey(key, true);
            return;
        }
        if (key == 8) {
            fire();
            return;
        }
        held |= 1 << key;
        // The dash: the same direction twice within 300 ms, once stage 1 is cleared.
        if (StreetSoccerII.a_22[2] != 0 && key == lastKey && playTime - lastKeyTime < 300) {
            dashTime = 600;
        }
        lastKey = key;
        lastKeyTime = playTime;
    }

    /** Key released: in play (phase 1) stops a direction or shoots; in the fight ends a charge or block. */
    public void c(int key, int phase) {
        if (key < 0) {
            return;
        }
        if (phase == 2) {
            fightKey(key, false);
            return;
        }
        if (key == 8) {
            release();
        } else {
            held &= ~(1 << key);
        }
    }

    /** Starts the fight between j[0] and j[1]: their energies, the clock, the stance. */
    public void c() {
        k_4[0] = Math.max(1, a_5[j[0]].k);
        k_4[1] = Math.max(1, b_5[j[1]].k);
        a_2 = 0;
        StreetSoccerII.e_7 = false;
        fightOver = false;
        thinkTimer = 800;
        for (int side = 0; side < 2; side++) {
            d[side] = 0;
            e[side] = 1500;
            f[side] = 0;
            g[side] = 0;
            o[side] = 0;
            p[side] = 0;
            b[side] = 0;
            jumpSpeed[side] = 0;
        }
        held = 0;
        charging = false;
        b_6 = false;
    }

    /** The home fighter's keys: 0 step in, 4 step back, 2 jump, 6 block, 3 and 5 dodge, 8 charge and strike. */
    private void fightKey(int key, boolean pressed) {
        if (key == 0 || key == 4) {
            held = pressed ? held | 1 << key : held & ~(1 << key);
        } else if (key == 8) {
            if (pressed && d[0] == 0) {
                d[0] = 3;
                f[0] = 0;
            } else if (!pressed && d[0] == 3) {
                strike(0);
            }
        } else if (key == 6) {
            if (pressed && d[0] == 0) {
                d[0] = 1;
            } else if (!pressed && d[0] == 1) {
                d[0] = 0;
            }
        } else if (pressed && (key == 3 || key == 5) && d[0] == 0) {
            d[0] = 5;
            o[0] = 500;
        } else if (pressed && key == 2 && p[0] == 0) {
            jumpSpeed[0] = -200;
        }
    }

    /** A fighter strikes: the strike lands at g 200 and is over at 400. */
    private void strike(int side) {
        d[side] = 4;
        g[side] = 0;
        struck[side] = false;
    }

    /** The fight (phase 2): steps, charges, strikes, blocks, dodges, jumps and hits; the away fighter by AI. */
    public void i(int delta) {
        a_2 += delta;
        fightAI(delta);
        for (int side = 0; side < 2; side++) {
            int other = side ^ 1;
            if (side == 0 && d[0] != 2) {
                if ((held & 1) != 0) {
                    e[0] -= delta * 2;
                }
                if ((held & 1 << 4) != 0) {
                    e[0] += delta * 2;
                }
            }
            e[side] = Math.max(0, Math.min(3000, e[side]));
            if (jumpSpeed[side] != 0 || p[side] != 0) {
                p[side] += jumpSpeed[side] * delta / 1000;
                jumpSpeed[side] += delta * 2;
                if (p[side] >= 0) {
                    p[side] = 0;
                    jumpSpeed[side] = 0;
                }
            }
            if (d[side] == 3) {
                f[side] = Math.min(1500, f[side] + delta * 3 / 2);
            } else if (d[side] == 4) {
                g[side] += delta;
                if (g[side] >= 200 && !struck[side]) {
                    struck[side] = true;
                    hit(side, other);
                }
                if (g[side] >= 400) {
                    d[side] = 0;
                    g[side] = 0;
                    f[side] = 0;
                }
            } else if (d[side] == 2 || d[side] == 5) {
                o[side] -= delta;
                if (o[side] <= 0) {
                    o[side] = 0;
                    d[side] = 0;
                }
            }
        }
        for (int side = 0; side < 2; side++) {
            int[] poses = {0, 5, 4, 3, 2, 5};
            b[side] = k_4[side] <= 0 ? 6 : d[side] == 0 && side == 0 && (held & 0x11) != 0 ? 1 : poses[d[side]];
        }
    }

    /** A strike that lands: in reach, not dodged or jumped over, it lowers the other's energy; a block takes most of it. */
    private void hit(int side, int other) {
        if (e[side] + e[other] > 2600 || d[other] == 5 || p[other] < -15) {
            return;
        }
        Player fighter = side == 0 ? a_5[j[0]] : b_5[j[1]];
        int damage = 90 + f[side] / 6 + (side == 1 ? stage * 8 : 0);
        if (fighter.s > 0) {
            damage = damage * 3 / 2;
        }
        if (d[other] == 1) {
            damage /= 4;
            e[other] += 300;
        } else {
            d[other] = 2;
            o[other] = 1500;
            f[other] = 0;
            e[other] += 700;
        }
        k_4[other] = Math.max(0, k_4[other] - damage);
    }

    /** The away fighter: closes in, then strikes, charges, blocks or dodges; quicker on later stages. */
    private void fightAI(int delta) {
        if (d[1] == 3 && f[1] >= 400 + stage * 100) {
            strike(1);
        }
        if (d[1] == 1 && d[0] != 3 && d[0] != 4) {
            d[1] = 0;
        }
        thinkTimer -= delta;
        if (thinkTimer > 0) {
            if (d[1] == 0 && e[0] + e[1] > 2200) {
                e[1] -= delta * 2;
            }
            return;
        }
        thinkTimer = 900 - stage * 60;
        if (d[1] != 0) {
            return;
        }
        int roll = StreetSoccerII.a_5() % 100;
        if ((d[0] == 3 || d[0] == 4) && roll < 30 + stage * 5) {
            d[1] = roll % 2 == 0 ? 1 : 5;
            o[1] = 500;
        } else if (e[0] + e[1] <= 2600 && roll < 60 + stage * 3) {
            if (roll % 3 == 0) {
                d[1] = 3;
                f[1] = 0;
            } else {
                strike(1);
            }
        }
    }

    /**
     * Once a side is down, at StreetSoccerII.l_3 3000 gives the result once: c_11 when home won, the
     * winner's energy k_4, the loser's 0 (carried off), h_6 2 or 3. A fight with nobody down only ends.
     */
    public void d() {
        if (fightOver) {
            return;
        }
        if (k_4[0] > 0 && k_4[1] > 0) {
            fightOver = true;
            return;
        }
        if (StreetSoccerII.l_3 < 3000) {
            return;
        }
        fightOver = true;
        boolean homeWon = k_4[1] <= 0;
        StreetSoccerII.c_11 = homeWon;
        Player home = a_5[j[0]];
        Player away = b_5[j[1]];
        home.k = homeWon ? k_4[0] : 0;
        away.k = homeWon ? 0 : k_4[1];
        StreetSoccerII.h_6 = homeWon ? 2 : 3;
    }
}
