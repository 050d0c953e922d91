/**
 * The match engine: the field and camera, four players a side (index 0 the keeper) and the ball,
 * the play, the fights, the items on the street and the runner. World units are pixels x 30.
 */
public class MatchEngine {

    /** Goals: home, away. */
    public static int[] goals = new int[2];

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
    /** Ms a charged shot needs to reach full power, charge 2000. */
    private static final int CHARGE_MS = 1000;
    /** How far in front of a dribbling player the ball is kept (world). */
    private static final int AT_FEET = 7 * UNIT;

    /** Camera: top and left of the view in field px. */
    public int viewY;
    public int viewX;
    /** Field width and height in px, and in world units. */
    public int fieldW;
    public int fieldH;
    public int worldW;
    public int worldH;
    /** Players: home attacks the top goal, away the bottom one. Index 0 is the keeper. */
    public Player[] homePlayers = new Player[4];
    public Player[] awayPlayers = new Player[4];
    /** The ball. */
    public Ball ball = new Ball();
    /** Player ids (0-3 home, 4-7 away) by rising worldY, the drawing order. */
    public int[] drawOrder = {0, 1, 2, 3, 4, 5, 6, 7};
    /** The controlled home player 1-3. */
    public int controlled = 2;
    /** The last scorer: 0-3 home, 4-7 away. */
    public int scorer;
    /** True: the home side kicks off next; play sets it back to true, so only the kickoff after a home goal is away's. */
    public boolean homeKicksOff = true;
    /** Home charge 0-2000 while fire is held, and the power bar shown. */
    public int charge;
    public boolean powerBarShown;
    /** Bonus points of the home side: the engine's (play) and the game's (fights). */
    public int playBonus;
    public int fightBonus;
    /** Floating bonus number: ms left, value, px position. */
    public int pointsTime;
    public int pointsValue;
    public int pointsX;
    public int pointsY;

    /** Fight: {home index, away index}, place (world x), energies and time. */
    public int[] fighters = new int[2];
    public int fightX;
    public int[] fightEnergy = new int[2];
    public int fightTime;
    /** Fighters by side: state (0 idle, 1 block, 2 hit, 3 charge, 4 strike, 5 dodge), distance
     * 0-3000, charge 0-1500, strike time 0-400, recoil 1500 to 0, jump (px, up is negative),
     * pose 0-6 (stand, step, strike, charge, hit, block or dodge, down). */
    public int[] fightState = new int[2];
    public int[] fightDistance = new int[2];
    public int[] fightCharge = new int[2];
    public int[] strikeTime = new int[2];
    public int[] recoil = new int[2];
    public int[] jump = new int[2];
    public int[] pose = new int[2];

    /** Items on the street: world position, ms shown, type 0-2 or -1 for none. */
    public int[] itemX = new int[4];
    public int[] itemY = new int[4];
    public int[] itemTime = new int[4];
    public int[] itemType = {-1, -1, -1, -1};

    /** Runner: ms since he turned back, world position, ms running, direction in, running in. */
    public int runnerBackTime = 4000;
    public int runnerX;
    public int runnerY = -1000 * UNIT;
    public int runnerTime;
    public int runnerDirection = 1;
    public boolean runnerIn;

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
    public MatchEngine(int screenW, int screenH) {
        this.screenW = screenW;
        this.screenH = screenH;
        fieldW = screenW * 3 / 2;
        fieldH = screenH * 3;
        worldW = fieldW * UNIT;
        worldH = fieldH * UNIT;
        for (int idx = 0; idx < 4; idx++) {
            homePlayers[idx] = new Player(idx == 0);
            awayPlayers[idx] = new Player(idx == 0);
        }
    }

    /** Sine of an angle in tenths of a degree, +-1000, from the game's 256-step table. */
    public static int sin(int angle) {
        return StreetSoccerII.sineTable[((angle % 3600 + 3600) % 3600) * 256 / 3600];
    }

    /** Cosine of an angle in tenths of a degree, +-1000. */
    public static int cos(int angle) {
        return sin(angle + 900);
    }

    /** Heading 0-255 of a world vector (y down): the table step that points closest to it. */
    static int heading(int dx, int dy) {
        int best = 0;
        long bestDot = Long.MIN_VALUE;
        for (int step = 0; step < 256; step++) {
            long dot = (long) dx * StreetSoccerII.sineTable[(step + 64) & 255] - (long) dy * StreetSoccerII.sineTable[step];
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
        return id < 4 ? homePlayers[id] : awayPlayers[id - 4];
    }

    /** Sets up a match on stage 0-8: everybody's energy full, no items, no runner, kickoff positions. */
    public void setUp(int stage) {
        this.stage = stage;
        for (int idx = 0; idx < 4; idx++) {
            Player[] both = {homePlayers[idx], awayPlayers[idx]};
            for (int side = 0; side < 2; side++) {
                both[side].energy = 1000;
                both[side].strengthTime = 0;
                both[side].speedTime = 0;
                both[side].shotTime = 0;
                both[side].act(Player.NONE, 0);
            }
        }
        for (int item = 0; item < 4; item++) {
            itemType[item] = -1;
        }
        itemTimer = 5000;
        runnerTimer = 12000;
        runnerIn = false;
        runnerBackTime = 4000;
        runnerY = -1000 * UNIT;
        homeKicksOff = true;
        kickoff();
    }

    /** Kickoff positions: homeKicksOff true gives the ball to the home side, false to the away side. */
    public void kickoff() {
        ball.place(worldW / 2, worldH / 2);
        int[] laneX = {worldW / 2, worldW / 4, worldW / 2, worldW * 3 / 4};
        for (int idx = 0; idx < 4; idx++) {
            Player home = homePlayers[idx];
            Player away = awayPlayers[idx];
            home.worldX = laneX[idx];
            away.worldX = laneX[idx];
            home.worldY = idx == 0 ? worldH - 16 * UNIT : worldH / 2 + (idx == 2 ? 60 : 40) * UNIT;
            away.worldY = idx == 0 ? 16 * UNIT : worldH / 2 - (idx == 2 ? 60 : 40) * UNIT;
            home.face(64);
            away.face(192);
            Player[] both = {home, away};
            for (int side = 0; side < 2; side++) {
                both[side].moving = false;
                both[side].cooldown = 0;
                both[side].act(Player.NONE, 0);
                // Players who were carried off wait beside the field.
                if (both[side].energy < 1) {
                    both[side].worldX = -40 * UNIT;
                }
                both[side].animate();
            }
        }
        // The kicker stands on the ball; his side has it.
        if (homeKicksOff) {
            homePlayers[2].worldY = worldH / 2 + AT_FEET;
            owner = homePlayers[2].energy > 0 ? 2 : -1;
        } else {
            awayPlayers[2].worldY = worldH / 2 - AT_FEET;
            owner = awayPlayers[2].energy > 0 ? 6 : -1;
        }
        lastTouch = owner < 0 ? 0 : owner;
        halted = false;
        strongShot = false;
        charging = false;
        held = 0;
        charge = 0;
        powerBarShown = false;
        dashTime = 0;
        playTime = 0;
        fightAt = 6000;
        holdTime = 0;
        pickControlled();
        camera(0);
        order();
    }

    /** Play (phase 1) for delta ms, in steps of at most 20 ms. */
    public void play(int delta) {
        if (halted) {
            return;
        }
        homeKicksOff = true;
        playTime += delta;
        if (charging) {
            charge = Math.min(2000, charge + delta * 2000 / CHARGE_MS);
        }
        for (int left = delta; left > 0 && !halted; left -= 20) {
            step(Math.min(20, left));
        }
        for (int id = 0; id < 8; id++) {
            player(id).animate();
        }
        items(delta);
        runner(delta);
        animate(delta);
    }

    /** One step of play: timers, the players, the ball, goals. */
    private void step(int ms) {
        dashTime = Math.max(0, dashTime - ms);
        for (int id = 0; id < 8; id++) {
            Player one = player(id);
            one.cooldown = Math.max(0, one.cooldown - ms);
            one.strengthTime = Math.max(0, one.strengthTime - ms);
            one.speedTime = Math.max(0, one.speedTime - ms);
            one.shotTime = Math.max(0, one.shotTime - ms);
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
            if (id != controlled && id != 4) {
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
            controlled = owner;
            return;
        }
        // Another player takes over only when he is 10 px nearer, so control does not flicker.
        int best = controlled;
        for (int idx = 1; idx < 4; idx++) {
            if (homePlayers[idx].energy > 0 && (homePlayers[best].energy < 1
                    || distance(homePlayers[idx], ball.worldX, ball.worldY) + 10 * UNIT < distance(homePlayers[best], ball.worldX, ball.worldY))) {
                best = idx;
            }
        }
        controlled = best;
    }

    /** Distance of a player from a world point. */
    private static int distance(Player one, int x, int y) {
        long dx = one.worldX - x;
        long dy = one.worldY - y;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /** Running speed of a player (thousandths of a world unit a ms). */
    private int speed(int id) {
        Player one = player(id);
        int speed = id < 4 ? RUN : RUN * (85 + stage * 3) / 100;
        if (one.keeper) {
            speed = speed * 4 / 5;
        }
        if (one.speedTime > 0) {
            speed = speed * 7 / 5;
        }
        if (id == owner) {
            speed = speed * 9 / 10;
        }
        if (id == controlled && dashTime > 0) {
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
        if (one.action == Player.DOWN || one.action == Player.KICK || one.energy < 1) {
            return;
        }
        int distance = speed(id) * ms;
        one.worldX += distance / 1000 * StreetSoccerII.sineTable[(heading + 64) & 255] / 1000;
        one.worldY -= distance / 1000 * StreetSoccerII.sineTable[heading & 255] / 1000;
        one.worldX = Math.max(4 * UNIT, Math.min(worldW - 4 * UNIT, one.worldX));
        one.worldY = Math.max(4 * UNIT, Math.min(worldH - 4 * UNIT, one.worldY));
        one.moving = true;
    }

    /** Runs a player toward a world point; false when he is already there. */
    private boolean runTo(int id, int x, int y, int ms) {
        Player one = player(id);
        if (Math.abs(one.worldX - x) + Math.abs(one.worldY - y) < 4 * UNIT) {
            return false;
        }
        run(id, heading(x - one.worldX, y - one.worldY), ms);
        return true;
    }

    /** The controlled home player runs by the keys held; a slide goes on along his heading. */
    private void steerHome(int ms) {
        Player one = homePlayers[controlled];
        if (one.action == Player.TACKLE) {
            run(controlled, one.heading, ms);
            tackleContact(controlled);
            return;
        }
        int dx = 0;
        int dy = 0;
        for (int key = 0; key < 8; key++) {
            if ((held & 1 << key) != 0) {
                dx += StreetSoccerII.sineTable[(key * 32 + 64) & 255];
                dy -= StreetSoccerII.sineTable[key * 32];
            }
        }
        if (dx != 0 || dy != 0) {
            run(controlled, heading(dx, dy), ms);
        }
    }

    /** A field player of either side, not steered by keys: chase, support, mark, dribble, pass, shoot, tackle. */
    private void think(int id, int ms) {
        Player one = player(id);
        if (one.energy < 1 || one.keeper) {
            return;
        }
        boolean home = id < 4;
        int lane = (id & 3) == 1 ? worldW / 4 : (id & 3) == 2 ? worldW / 2 : worldW * 3 / 4;
        lane = (lane * 2 + ball.worldX) / 3;
        int forward = home ? -1 : 1;
        if (id == owner) {
            dribble(id, ms);
            return;
        }
        boolean ours = owner >= 0 && owner < 4 == home;
        if (!home && !ours && id == nearestAway()) {
            // The away player nearest the ball goes for it, and tackles whoever has it.
            runTo(id, ball.worldX, ball.worldY, ms);
            if (owner >= 1 && owner < 4 && distance(one, ball.worldX, ball.worldY) < 12 * UNIT) {
                tackleTimer -= ms;
                if (tackleTimer <= 0) {
                    tackleTimer = 700;
                    tackle(id, owner, 30 + stage * 5);
                }
            }
            return;
        }
        if (ours) {
            runTo(id, lane, clampY(ball.worldY + forward * 70 * UNIT), ms);
        } else {
            runTo(id, lane, clampY(ball.worldY - forward * 60 * UNIT), ms);
        }
    }

    /** Keeps a y inside the field, off the goal lines. */
    private int clampY(int y) {
        return Math.max(30 * UNIT, Math.min(worldH - 30 * UNIT, y));
    }

    /** The away field player nearest to the ball. */
    private int nearestAway() {
        int best = -1;
        for (int idx = 1; idx < 4; idx++) {
            if (awayPlayers[idx].energy > 0 && (best < 0 || distance(awayPlayers[idx], ball.worldX, ball.worldY) < distance(awayPlayers[best - 4], ball.worldX, ball.worldY))) {
                best = idx + 4;
            }
        }
        return best;
    }

    /** An AI player with the ball: runs for the other goal, passes under pressure, shoots in range. */
    private void dribble(int id, int ms) {
        Player one = player(id);
        boolean home = id < 4;
        int goalY = home ? 0 : worldH;
        int toGoal = Math.abs(one.worldY - goalY);
        if (toGoal < 150 * UNIT) {
            // Shots spread over the mouth and beyond it; the opponents aim better on later stages.
            int spread = home ? GOAL_HALF * 2 : GOAL_HALF * (20 - stage) / 10;
            int aim = worldW / 2 + StreetSoccerII.randomInt() % (2 * spread) - spread;
            kick(id, heading(aim - one.worldX, goalY - one.worldY), 1500 + stage * 60, 0);
            return;
        }
        for (int other = 0; other < 8; other++) {
            Player rival = player(other);
            if (other < 4 != home && rival.energy > 0 && !rival.keeper && distance(rival, one.worldX, one.worldY) < 16 * UNIT
                    && StreetSoccerII.randomInt() % 1000 < ms * 2) {
                int mate = -1;
                for (int idx = 1; idx < 4; idx++) {
                    Player candidate = player((id & 4) + idx);
                    if ((id & 4) + idx != id && candidate.energy > 0 && (home ? candidate.worldY < one.worldY : candidate.worldY > one.worldY)) {
                        mate = (id & 4) + idx;
                    }
                }
                if (mate >= 0) {
                    pass(id, mate);
                    return;
                }
            }
        }
        int weave = StreetSoccerII.sineTable[(playTime / 8) & 255] * 20 * UNIT / 1000;
        runTo(id, worldW / 2 + weave, goalY, ms);
    }

    /** A keeper guards his goal: follows the ball along the line, holds what he catches, then passes. */
    private void keeper(int id, int ms) {
        Player one = player(id);
        boolean home = id < 4;
        int lineY = home ? worldH - 16 * UNIT : 16 * UNIT;
        int x = Math.max(worldW / 2 - GOAL_HALF, Math.min(worldW / 2 + GOAL_HALF, ball.worldX));
        if (owner == id) {
            holdTime += ms;
            one.act(Player.KICK, 100);
            if (holdTime > 900) {
                int mate = (id & 4) + 1 + StreetSoccerII.randomInt() % 3;
                if (player(mate).energy < 1) {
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
        int px = distance(one, mate.worldX, mate.worldY) / UNIT;
        kick(from, heading(mate.worldX - one.worldX, mate.worldY - one.worldY), 100 * (int) Math.sqrt(px * 3 / 2 + 1) + 150, 0);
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
        ball.kick(tenths(heading), speed, rise);
    }

    /** A tackle of id on the owner victim: with chance percent the ball changes side, and a fight may start. */
    private void tackle(int id, int victim, int chance) {
        Player one = player(id);
        Player other = player(victim);
        chance += (one.strengthTime > 0 ? 25 : 0) - (other.strengthTime > 0 ? 25 : 0);
        if (StreetSoccerII.randomInt() % 100 >= chance) {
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
        if (playTime >= fightAt && !one.keeper && !other.keeper && other.energy > 0 && one.energy > 0
                && StreetSoccerII.randomInt() % 100 < 40 + stage * 5) {
            fighters[0] = id < 4 ? id : victim;
            fighters[1] = id < 4 ? victim - 4 : id - 4;
            fightX = other.worldX;
            fightAt = playTime + 15000;
            StreetSoccerII.matchRequest = 1;
        }
    }

    /** Bonus points for the home side, shown as a floating number over the player. */
    private void bonus(int points, Player at) {
        playBonus += points;
        pointsValue = points;
        pointsTime = 1500;
        pointsX = at.pixelX();
        pointsY = at.pixelY();
    }

    /** During a home slide: reaching the owner tackles him, reaching a loose ball takes it. */
    private void tackleContact(int id) {
        Player one = player(id);
        if (owner >= 4 && distance(one, ball.worldX, ball.worldY) < 11 * UNIT) {
            one.act(Player.NONE, 0);
            tackle(id, owner, 65);
        }
    }

    /** Home fire pressed in play: with the ball charge a shot, without it slide in. */
    private void fire() {
        Player one = homePlayers[controlled];
        if (owner == controlled) {
            charging = true;
            charge = 0;
            powerBarShown = true;
        } else if (StreetSoccerII.abilities[1] != 0 && one.action == Player.NONE) {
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
        powerBarShown = false;
        int power = charge;
        charge = 0;
        if (owner != controlled) {
            return;
        }
        Player one = homePlayers[controlled];
        if (power < 400) {
            int mate = -1;
            int bestDot = -1;
            for (int idx = 1; idx < 4; idx++) {
                Player candidate = homePlayers[idx];
                if (idx != controlled && candidate.energy > 0) {
                    int dot = (candidate.worldX - one.worldX) / UNIT * StreetSoccerII.sineTable[(one.heading + 64) & 255]
                            - (candidate.worldY - one.worldY) / UNIT * StreetSoccerII.sineTable[one.heading];
                    if (dot > bestDot) {
                        bestDot = dot;
                        mate = idx;
                    }
                }
            }
            if (mate > 0) {
                pass(controlled, mate);
            } else {
                kick(controlled, one.heading, 900, 0);
            }
            return;
        }
        // Facing the top goal, the shot goes for the mouth on the side the player faces.
        int heading = one.heading;
        if (StreetSoccerII.sineTable[heading] > 0) {
            int aim = worldW / 2 + StreetSoccerII.sineTable[(heading + 64) & 255] * GOAL_HALF / 1000;
            heading = heading(aim - one.worldX, -one.worldY);
        }
        int speed = 1000 + power / 2 + (one.shotTime > 0 ? 400 : 0);
        int rise = 0;
        // The chip shot: a full shot flies over the keeper once stage 3 is cleared.
        if (power >= 1900 && StreetSoccerII.abilities[0] != 0) {
            rise = 420;
            speed = speed * 3 / 4;
        }
        kick(controlled, heading, speed, rise);
        if (power >= 1500 || one.shotTime > 0) {
            strongShot = true;
            ball.trailTime = 1200;
        }
    }

    /** Moves the ball: dribbled balls stay at the owner's feet; loose balls roll, bounce and are taken. */
    private void ballStep(int ms) {
        if (owner >= 0) {
            Player one = player(owner);
            ball.place(one.worldX + AT_FEET * StreetSoccerII.sineTable[(one.heading + 64) & 255] / 1000,
                    one.worldY - AT_FEET * StreetSoccerII.sineTable[one.heading] / 1000);
            if (!one.keeper) {
                ball.worldY = Math.max(UNIT, Math.min(worldH - UNIT, ball.worldY));
            }
            return;
        }
        ball.move(ms);
        bounce();
        if (goal()) {
            return;
        }
        for (int id = 0; id < 8; id++) {
            Player one = player(id);
            int reach = one.keeper ? 13 * UNIT : 8 * UNIT;
            if (one.energy > 0 && one.cooldown == 0 && one.action != Player.DOWN && ball.height < (one.keeper ? CROSSBAR : 40)
                    && distance(one, ball.worldX, ball.worldY) < reach) {
                // Keepers stop most shots; a hard one beats them more often.
                if (one.keeper && ball.speed > 1700 && StreetSoccerII.randomInt() % 100 >= (id < 4 ? 45 : 35 + stage * 3)) {
                    one.cooldown = 400;
                    one.act(Player.DOWN, 400);
                    continue;
                }
                owner = id;
                lastTouch = id;
                holdTime = 0;
                ball.trailTime = 0;
                if (id == controlled) {
                    charging = false;
                    powerBarShown = false;
                    charge = 0;
                }
                return;
            }
        }
    }

    /** The ball bounces off the side walls and off the goal lines beside the mouths. */
    private void bounce() {
        if (ball.worldX < 0 || ball.worldX > worldW) {
            ball.worldX = ball.worldX < 0 ? -ball.worldX : 2 * worldW - ball.worldX;
            ball.direction = (5400 - ball.direction) % 3600;
            ball.speed = ball.speed * 2 / 3;
        }
        boolean inMouth = Math.abs(ball.worldX - worldW / 2) < GOAL_HALF && ball.height < CROSSBAR;
        if ((ball.worldY < 0 || ball.worldY > worldH) && !inMouth) {
            ball.worldY = ball.worldY < 0 ? -ball.worldY : 2 * worldH - ball.worldY;
            ball.direction = (3600 - ball.direction) % 3600;
            ball.speed = ball.speed * 2 / 3;
        }
    }

    /** A ball over a goal line inside the mouth is a goal: the top goal counts for home, the bottom for away. */
    private boolean goal() {
        if (ball.worldY >= 0 && ball.worldY <= worldH) {
            return false;
        }
        int side = ball.worldY < 0 ? 0 : 1;
        goals[side]++;
        scorer = lastTouch;
        if (side == 0 && strongShot && lastTouch < 4) {
            playBonus += 200;
        }
        halted = true;
        charging = false;
        powerBarShown = false;
        held = 0;
        StreetSoccerII.matchRequest = 8;
        return true;
    }

    /** Everything but the play: the camera, the draw order, and the items' and runner's animations. */
    public void animate(int delta) {
        for (int item = 0; item < 4; item++) {
            if (itemType[item] != -1) {
                itemTime[item] += delta;
            }
        }
        runnerTime += delta;
        if (!runnerIn) {
            // After knocking the ball loose the runner heads back the way he came.
            runnerBackTime += delta;
            runnerX -= runnerDirection * delta * 2 * UNIT / 30;
        }
        if (ball.trailTime > 0 && halted) {
            ball.trailTime -= delta;
        }
        camera(delta);
        order();
    }

    /** The ball alone, rolling into the net after a goal. */
    public void moveBall(int delta) {
        ball.move(delta);
        int net = ball.worldY < worldH / 2 ? -NET : worldH + NET;
        if (ball.worldY < -NET || ball.worldY > worldH + NET) {
            ball.worldY = net;
            ball.speed = 0;
        }
        ball.worldX = Math.max(worldW / 2 - GOAL_HALF, Math.min(worldW / 2 + GOAL_HALF, ball.worldX));
        camera(delta);
    }

    /** The camera follows the ball, clamped so the wall, the side borders and the bottom fence come into view. */
    private void camera(int delta) {
        int targetR = ball.worldY / UNIT - screenH / 2;
        int targetS = ball.worldX / UNIT - screenW / 2;
        if (delta == 0) {
            viewY = targetR;
            viewX = targetS;
        } else {
            int share = Math.min(1000, delta * 6);
            viewY += (targetR - viewY) * share / 1000;
            viewX += (targetS - viewX) * share / 1000;
        }
        viewY = Math.max(-40, Math.min(fieldH - screenH + 30, viewY));
        viewX = Math.max(-14, Math.min(fieldW - screenW + 14, viewX));
    }

    /** Keeps drawOrder listing the player ids by rising worldY. */
    private void order() {
        for (int slot = 1; slot < 8; slot++) {
            int id = drawOrder[slot];
            int at = slot;
            while (at > 0 && player(drawOrder[at - 1]).worldY > player(id).worldY) {
                drawOrder[at] = drawOrder[at - 1];
                at--;
            }
            drawOrder[at] = id;
        }
    }

    /** Items appear on the street now and then; a player who runs over one takes its status for 10 s. */
    private void items(int delta) {
        itemTimer -= delta;
        if (itemTimer <= 0) {
            itemTimer = 7000 + StreetSoccerII.randomInt() % 5000;
            for (int item = 0; item < 4; item++) {
                if (itemType[item] == -1) {
                    itemType[item] = StreetSoccerII.randomInt() % 3;
                    itemX[item] = 20 * UNIT + StreetSoccerII.randomInt() % (worldW - 40 * UNIT);
                    itemY[item] = 40 * UNIT + StreetSoccerII.randomInt() % (worldH - 80 * UNIT);
                    itemTime[item] = 0;
                    break;
                }
            }
        }
        for (int item = 0; item < 4; item++) {
            if (itemType[item] == -1) {
                continue;
            }
            if (itemTime[item] > 20000) {
                itemType[item] = -1;
                continue;
            }
            for (int id = 0; id < 8; id++) {
                Player one = player(id);
                if (one.energy > 0 && !one.keeper && distance(one, itemX[item], itemY[item]) < 9 * UNIT) {
                    // Type 0 gives speed, type 1 strength in tackles and fights, type 2 shot power.
                    if (itemType[item] == 0) {
                        one.speedTime = 10000;
                    } else if (itemType[item] == 1) {
                        one.strengthTime = 10000;
                    } else {
                        one.shotTime = 10000;
                    }
                    itemType[item] = -1;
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
        if (!runnerIn) {
            runnerTimer -= delta;
            if (runnerTimer <= 0 && runnerBackTime > 3000) {
                runnerTimer = 20000 + StreetSoccerII.randomInt() % 10000;
                runnerDirection = StreetSoccerII.randomInt() % 2 == 0 ? 1 : -1;
                runnerX = runnerDirection == 1 ? -20 * UNIT : worldW + 20 * UNIT;
                runnerY = ball.worldY;
                runnerIn = true;
                runnerBackTime = 0;
            }
            return;
        }
        int dx = ball.worldX - runnerX;
        int dy = ball.worldY - runnerY;
        int far = (int) Math.sqrt((double) dx * dx + (double) dy * dy);
        int stride = delta * 2 * UNIT / 30 * 3 / 2;
        if (far <= Math.max(stride, 8 * UNIT)) {
            // He kicks the ball on in his direction and runs back.
            owner = -1;
            ball.kick(runnerDirection == 1 ? 450 : 1350, 1300, 0);
            lastTouch = 4;
            runnerIn = false;
            runnerBackTime = 0;
            StreetSoccerII.matchRequest = 12;
            return;
        }
        runnerX += (int) ((long) dx * stride / far);
        runnerY += (int) ((long) dy * stride / far);
    }

    /** Key pressed: in play (phase 1) directions 0-7 and fire 8; in the fight (phase 2) the duel keys. */
    public void keyPressed(int key, int phase) {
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
        if (StreetSoccerII.abilities[2] != 0 && key == lastKey && playTime - lastKeyTime < 300) {
            dashTime = 600;
        }
        lastKey = key;
        lastKeyTime = playTime;
    }

    /** Key released: in play (phase 1) stops a direction or shoots; in the fight ends a charge or block. */
    public void keyReleased(int key, int phase) {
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

    /** Starts the fight between fighters[0] and fighters[1]: their energies, the clock, the stance. */
    public void startFight() {
        fightEnergy[0] = Math.max(1, homePlayers[fighters[0]].energy);
        fightEnergy[1] = Math.max(1, awayPlayers[fighters[1]].energy);
        fightTime = 0;
        StreetSoccerII.fighterDown = false;
        fightOver = false;
        thinkTimer = 800;
        for (int side = 0; side < 2; side++) {
            fightState[side] = 0;
            fightDistance[side] = 1500;
            fightCharge[side] = 0;
            strikeTime[side] = 0;
            recoil[side] = 0;
            jump[side] = 0;
            pose[side] = 0;
            jumpSpeed[side] = 0;
        }
        held = 0;
        charging = false;
        powerBarShown = false;
    }

    /** The home fighter's keys: 0 step in, 4 step back, 2 jump, 6 block, 3 and 5 dodge, 8 charge and strike. */
    private void fightKey(int key, boolean pressed) {
        if (key == 0 || key == 4) {
            held = pressed ? held | 1 << key : held & ~(1 << key);
        } else if (key == 8) {
            if (pressed && fightState[0] == 0) {
                fightState[0] = 3;
                fightCharge[0] = 0;
            } else if (!pressed && fightState[0] == 3) {
                strike(0);
            }
        } else if (key == 6) {
            if (pressed && fightState[0] == 0) {
                fightState[0] = 1;
            } else if (!pressed && fightState[0] == 1) {
                fightState[0] = 0;
            }
        } else if (pressed && (key == 3 || key == 5) && fightState[0] == 0) {
            fightState[0] = 5;
            recoil[0] = 500;
        } else if (pressed && key == 2 && jump[0] == 0) {
            jumpSpeed[0] = -200;
        }
    }

    /** A fighter strikes: the strike lands at strikeTime 200 and is over at 400. */
    private void strike(int side) {
        fightState[side] = 4;
        strikeTime[side] = 0;
        struck[side] = false;
    }

    /** The fight (phase 2): steps, charges, strikes, blocks, dodges, jumps and hits; the away fighter by AI. */
    public void fight(int delta) {
        fightTime += delta;
        fightAI(delta);
        for (int side = 0; side < 2; side++) {
            int other = side ^ 1;
            if (side == 0 && fightState[0] != 2) {
                if ((held & 1) != 0) {
                    fightDistance[0] -= delta * 2;
                }
                if ((held & 1 << 4) != 0) {
                    fightDistance[0] += delta * 2;
                }
            }
            fightDistance[side] = Math.max(0, Math.min(3000, fightDistance[side]));
            if (jumpSpeed[side] != 0 || jump[side] != 0) {
                jump[side] += jumpSpeed[side] * delta / 1000;
                jumpSpeed[side] += delta * 2;
                if (jump[side] >= 0) {
                    jump[side] = 0;
                    jumpSpeed[side] = 0;
                }
            }
            if (fightState[side] == 3) {
                fightCharge[side] = Math.min(1500, fightCharge[side] + delta * 3 / 2);
            } else if (fightState[side] == 4) {
                strikeTime[side] += delta;
                if (strikeTime[side] >= 200 && !struck[side]) {
                    struck[side] = true;
                    hit(side, other);
                }
                if (strikeTime[side] >= 400) {
                    fightState[side] = 0;
                    strikeTime[side] = 0;
                    fightCharge[side] = 0;
                }
            } else if (fightState[side] == 2 || fightState[side] == 5) {
                recoil[side] -= delta;
                if (recoil[side] <= 0) {
                    recoil[side] = 0;
                    fightState[side] = 0;
                }
            }
        }
        for (int side = 0; side < 2; side++) {
            int[] poses = {0, 5, 4, 3, 2, 5};
            pose[side] = fightEnergy[side] <= 0 ? 6 : fightState[side] == 0 && side == 0 && (held & 0x11) != 0 ? 1 : poses[fightState[side]];
        }
    }

    /** A strike that lands: in reach, not dodged or jumped over, it lowers the other's energy; a block takes most of it. */
    private void hit(int side, int other) {
        if (fightDistance[side] + fightDistance[other] > 2600 || fightState[other] == 5 || jump[other] < -15) {
            return;
        }
        Player fighter = side == 0 ? homePlayers[fighters[0]] : awayPlayers[fighters[1]];
        int damage = 90 + fightCharge[side] / 6 + (side == 1 ? stage * 8 : 0);
        if (fighter.strengthTime > 0) {
            damage = damage * 3 / 2;
        }
        if (fightState[other] == 1) {
            damage /= 4;
            fightDistance[other] += 300;
        } else {
            fightState[other] = 2;
            recoil[other] = 1500;
            fightCharge[other] = 0;
            fightDistance[other] += 700;
        }
        fightEnergy[other] = Math.max(0, fightEnergy[other] - damage);
    }

    /** The away fighter: closes in, then strikes, charges, blocks or dodges; quicker on later stages. */
    private void fightAI(int delta) {
        if (fightState[1] == 3 && fightCharge[1] >= 400 + stage * 100) {
            strike(1);
        }
        if (fightState[1] == 1 && fightState[0] != 3 && fightState[0] != 4) {
            fightState[1] = 0;
        }
        thinkTimer -= delta;
        if (thinkTimer > 0) {
            if (fightState[1] == 0 && fightDistance[0] + fightDistance[1] > 2200) {
                fightDistance[1] -= delta * 2;
            }
            return;
        }
        thinkTimer = 900 - stage * 60;
        if (fightState[1] != 0) {
            return;
        }
        int roll = StreetSoccerII.randomInt() % 100;
        if ((fightState[0] == 3 || fightState[0] == 4) && roll < 30 + stage * 5) {
            fightState[1] = roll % 2 == 0 ? 1 : 5;
            recoil[1] = 500;
        } else if (fightDistance[0] + fightDistance[1] <= 2600 && roll < 60 + stage * 3) {
            if (roll % 3 == 0) {
                fightState[1] = 3;
                fightCharge[1] = 0;
            } else {
                strike(1);
            }
        }
    }

    /**
     * Once a side is down, at StreetSoccerII.fallTime 3000 gives the result once: homeWonFight when home won,
     * the winner's energy fightEnergy, the loser's 0 (carried off), matchRequest 2 or 3. A fight with nobody down only ends.
     */
    public void fightResult() {
        if (fightOver) {
            return;
        }
        if (fightEnergy[0] > 0 && fightEnergy[1] > 0) {
            fightOver = true;
            return;
        }
        if (StreetSoccerII.fallTime < 3000) {
            return;
        }
        fightOver = true;
        boolean homeWon = fightEnergy[1] <= 0;
        StreetSoccerII.homeWonFight = homeWon;
        Player home = homePlayers[fighters[0]];
        Player away = awayPlayers[fighters[1]];
        home.energy = homeWon ? fightEnergy[0] : 0;
        away.energy = homeWon ? 0 : fightEnergy[1];
        StreetSoccerII.matchRequest = homeWon ? 2 : 3;
    }
}
