import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StreetSoccerII  extends GameMIDlet implements d {

    // ===== Menu state =====
    private boolean paused = false;

    public static final int a_12;
    static final int[][] extraKeyCodes;

    /** Time since the top bar was last redrawn (ms); it is redrawn at 500. */
    private int redrawTimer = 501;

    /** Clock seconds shown in the top bar. */
    private int clockSec;
    /** Clock minutes shown in the top bar. */
    private int clockMin;

    public static final int b;
    public static final int c;

    // ===== Intro screen state =====
    private int introState = -1;
    private int introTimer = -1;
    private boolean skipRequested = false;
    private Image titleImage;
    private Image titleOverlay;

    private boolean soundOn = true;
    private boolean drawPending = false;
    private int nextScreen = 0;

    // ===== Commands =====
    private Command cmdStart;
    private Command cmdNext;
    private Command cmdOk;
    private Command cmdCancel;
    private Command cmdAlt;
    private Command cmdOptions;
    private Command cmdBack;
    private Command cmdYes;

    private Image menuIcon;

    /**
     * Sub-state within the menu state:
     *   0 = main menu
     *   3 = stage selection
     *   4 = stage intro dialog
     *   8 = match result
     *   9 = confirmation dialog
     *  11 = ending screen
     *  12 = follow-up prompt
     */
    private int subState;

    /**
     * Top-level state:
     *   0 = reset
     *   1 = menu
     *   2 = match
     *   3 = left the game screen
     *   4 = loading screen
     */
    private int gameState;
    private int prevState;

    public static int d_3;
    private int menuIndex;
    private boolean hasSave;
    /** 1 until the stage list intro text has been shown. */
    private byte saveFlagA;

    // ===== Fonts =====
    private static Font fontLarge;
    private static Font fontSmall;
    private static Font fontMono;

    // ===== Layout =====
    private static int menuTop;
    private static int fontLargeH;
    private static int fontSmallH;
    private static int dlgX;
    private static int dlgY;
    private static int dlgW;
    private static int dlgH;

    // ===== String arrays =====
    private String[] dialogLines;
    /** Width of one player sprite cell. */
    private int cellW;
    public static int e_3;
    private static String[] optionNames;
    private static String[] teamNames;
    private String[][] menuLines;
    private int lineCount;
    private int maxLineCount;
    boolean needRepaint;
    /** Up key pressed. */
    private boolean keyUp;
    /** Down key pressed. */
    private boolean keyDown;
    /** Fire key pressed. */
    private boolean keyFire;

    // ===== Image loading cache (10 groups) =====
    private boolean[] loaded = new boolean[10];

    // ===== Images =====
    private Image walkerImg;
    private Image bannerImg;
    private Image arrowImg;
    private Image backgroundTile;
    private Image homeSprites;
    private Image homeSpritesAlt;
    private Image awaySpritesA;
    private Image awaySpritesAAlt;
    private Image awaySpritesB;
    private Image awaySpritesBAlt;
    private Image awaySpritesC;
    private Image awaySpritesCAlt;
    private Image endingImg;
    private Image keeperSprites;
    private Image runnerSprites;
    private Image smallDigits;
    private Image bigDigits;
    private Image topBarTile;
    private Image shadowImg;
    private Image activeShadowImg;
    private Image[] homeDuelImgs;
    private Image[] awayDuelImgs;
    private Image[] awayOverlayAltImgs;
    private Image[] homeOverlayImgs;
    private Image[] awayOverlayImgs;
    private Image[] homeOverlayAltImgs;
    private Image powerBarImg;
    private Image goalBannerImg;
    private Image[] ballFrames;
    private Image trailImg;
    private Image pointerImg;
    private Image wallImg;
    private Image leftSideImg;
    private Image rightSideImg;
    private Image fenceImg;
    private Image goalMouthImg;
    private Image postImg;

    /** Height of the wall along the top of the field. */
    private int wallHeight = 20;

    public static Image a_21;
    private Image statusIcons;
    private Image centerMarkImg;
    private boolean assetsLoaded = false;

    // ===== Timers (all in ms) =====
    private int matchClock;
    private int endingTimer;
    private int cutsceneTimer;
    public static int f_6;
    public static int g_5;
    private int goalTimer;
    /** Accumulator for frame-rate normalization. */
    private int accum;
    /** Title lines, scrolled when there is more than one. */
    private String[] titleLines;
    private int titleScroll;

    // ===== Flags =====
    /** Pending menu selection: 1 = confirm, 2 = back. */
    private int cmdPending;
    private int confirmPending;
    public static int h_6;
    public static int i_3;
    private boolean hideDialog;
    private boolean cmdHandled;
    private int slideOffset;
    public static int j_3;
    private boolean matchInProgress;
    private boolean matchWon;
    private int loadStep;
    private int loadTotal;
    private int overlayFrame;
    private int overlayDx;
    private int overlayDy;
    /** Height of the top bar. */
    private static int topBarH;
    public static int[] a_22;
    private boolean resumed;
    private int lastMessage;
    private int[] saveSlots;
    /** Stage selection: 0 = browsing the list, 1 = reading the intro text. */
    private byte slotMode;
    /** 1 once the ending has been shown. */
    private byte saveFlagB;
    private boolean storageReady;
    private static Random random;
    public static int[] b_8;
    public static int k_3;
    public static int l_3;
    public boolean b_9;
    private boolean firstKickoff;
    private boolean penaltyMode;
    public static boolean c_11;
    private int softKeyH;
    public n a_24;
    public boolean d_6;
    /** Saved field scroll for the duel screen. */
    private int savedR;
    private int savedS;
    private boolean keepTimer;
    private int actionTimer;
    private int loadStepCount;
    public static boolean e_7;
    private boolean quitPending;
    private boolean drawGame;
    private int scrollOffset;
    private int pendingJingle;
    private int lastJingle;
    private int lastScreen;
    private boolean endingShown;
    public static int m_3;
    private int roundCount;
    private boolean commandsCreated;
    private boolean pendingSave;
    private boolean endingJingle = false;
    private boolean transitionDrawn;
    private boolean useGoalImage;
    private String goalText;

    static {
        a_12 = 5000;
        extraKeyCodes = new int[][]{{2, 3}};
        b = 800;
        c = 400;
        buildCrcTable();
        random = new Random();
    }

    public StreetSoccerII() {
        a_24 = new n(GameMIDlet.o_2, GameMIDlet.p_2);
        // Groups 6 and 7 must load before initLayout, which reads the fonts and fills b_8; both
        // are created in group 7.
        loadGroup(6);
        loadGroup(7);
        loadGroup(1);
        initLayout();
        menuIcon = f.a_3(2);
    }

    protected final void c() {
        e.b(7, 1);
    }

    protected final void d() {
        soundOn = false;
    }

    protected final void e() {
        paused = true;
        a_4.c();
        a_4.c();
        if (gameState != 4 || gameState == 4) {
            nextScreen = 2;
        }
    }

    /** Load campaign progress. */
    protected final void f() {
        // Nothing is read until i() sets storageReady.
        if (storageReady) {
            try {
                DataInputStream dis;
                if ((dis = e.a("ssiisav")) == null) {
                    // With no record yet, resetProgress sets the defaults and writes them.
                    resetProgress();
                } else {
                    // Record layout, shared with g(): nine stage bytes, then saveFlagA, then
                    // saveFlagB, 11 bytes in all. Both methods must keep the same order.
                    for (int slot = 0; slot < 9; slot++) {
                        saveSlots[slot] = dis.readByte();
                    }
                    saveFlagA = dis.readByte();
                    saveFlagB = dis.readByte();
                    dis.close();
                    e.a_5();
                }
                return;
            } catch (Exception ex) {
                return;
            }
        }
    }

    /** Write campaign progress to persistent storage. */
    protected final void g() {
        if (storageReady) {
            try {
                DataOutputStream dos = e.a_4("ssiisav");
                for (int slot = 0; slot < 9; slot++) {
                    dos.writeByte(saveSlots[slot]);
                }
                dos.writeByte(saveFlagA);
                dos.writeByte(saveFlagB);
                dos.close();
                e.a_5();
                return;
            } catch (Exception ex) {
                return;
            }
        }
    }

    protected final void h() {
        prevState = 3;
    }

    protected final void i() {
        storageReady = true;
        f();
        gameState = 3;
    }

    /**
     * Splash sequence: the first image for 2 s, then the second for 5 s. A key press skips ahead.
     */
    protected final boolean a_3(int delta, int time) {
        // Returns false once the second image has shown for 5 s or been skipped. introState is
        // then back at -1, which also lets b(int, int) pass keys on.
        boolean running = true;
        if (introState == -1) {
            introTimer = time + 2000;
            introState = 0;
            drawPending = true;
        }
        if (introState == 0) {
            if (introTimer < time || skipRequested) {
                introTimer = time + 5000;
                introState = 1;
                skipRequested = false;
                // Sound 69 starts with the second image, under the same e.a(3) check as playSound.
                if (e.a(3) == 0) {
                    a_4.a(69, -1);
                }
            }
            drawPending = true;
        }
        if (introState == 1) {
            d(delta, time);
            if (introTimer < time || skipRequested) {
                introState = -1;
                running = false;
                skipRequested = false;
            }
        }
        return running;
    }

    /** Splash paint: centered splash images. */
    protected final void a(Graphics graphics) {
        graphics.setClip(0, 0, o_2, p_2);
        if (drawPending) {
            if (introState == 0) {
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, GameMIDlet.o_2, GameMIDlet.p_2);
                if (titleImage != null) {
                    // Anchor 3 is HCENTER | VCENTER, so the image is centred on the point.
                    graphics.drawImage(titleImage, GameMIDlet.o_2 >> 1, GameMIDlet.p_2 >> 1, 3);
                }
            } else if (introState == 1) {
                o(graphics);
                graphics.setClip(0, 0, o_2, p_2);
                if (titleOverlay != null) {
                    graphics.drawImage(titleOverlay, GameMIDlet.o_2 >> 1, GameMIDlet.p_2 >> 1, 3);
                } else {
                    graphics.setColor(0xFFFFFF);
                    graphics.setFont(fontLarge);
                    drawOutlined(graphics, f.a_8(103), o_2 >> 1, (p_2 >> 1) - fontLarge.getHeight(), 17);
                    drawOutlined(graphics, "2", o_2 >> 1, (p_2 >> 1) - fontLarge.getHeight() + fontLarge.getHeight() * 4 / 3, 17);
                }
            }
            drawPending = true;
        }
    }

    /**
     * Load a bundled graphics group.
     */
    private void loadGroup(int group) {
        switch (group) {
            case 0:
                if (!loaded[0]) {
                    endingImg = f.a_3(7);
                    // Nine entries, the longest list setMenuItems receives (the stage names).
                    menuLines = new String[9][];
                    loaded[0] = true;
                    return;
                }
                break;
            case 3: {
                int unused = 0;
                if (!loaded[3]) {
                    homeSprites = f.a_3(9);
                    homeSpritesAlt = f.a_3(10);
                    awaySpritesA = f.a_3(11);
                    awaySpritesAAlt = f.a_3(12);
                    awaySpritesC = f.a_3(15);
                    awaySpritesCAlt = f.a_3(16);
                    awaySpritesB = f.a_3(13);
                    awaySpritesBAlt = f.a_3(14);
                    // Every player draw uses the cell size measured here: 5 cells across, 10 down.
                    cellW = homeSprites.getWidth() / 5;
                    e_3 = homeSprites.getHeight() / 10;
                    keeperSprites = f.a_3(17);
                    shadowImg = f.a_3(18);
                    activeShadowImg = f.a_3(19);
                    walkerImg = f.a_3(55);
                    bannerImg = f.a_3(56);
                    loaded[3] = true;
                    return;
                }
                break;
            }
            case 4:
                if (!loaded[4]) {
                    homeOverlayImgs = new Image[2];
                    homeOverlayImgs[0] = f.a_3(38);
                    homeOverlayImgs[1] = f.a_3(39);
                    awayOverlayImgs = new Image[2];
                    awayOverlayImgs[0] = f.a_3(40);
                    awayOverlayImgs[1] = f.a_3(41);
                    awayOverlayAltImgs = new Image[2];
                    awayOverlayAltImgs[0] = f.a_3(36);
                    awayOverlayAltImgs[1] = f.a_3(37);
                    homeOverlayAltImgs = new Image[2];
                    homeOverlayAltImgs[0] = f.a_3(42);
                    homeOverlayAltImgs[1] = f.a_3(43);
                    homeDuelImgs = new Image[7];
                    homeDuelImgs[0] = f.a_3(22);
                    homeDuelImgs[1] = f.a_3(23);
                    homeDuelImgs[2] = f.a_3(24);
                    homeDuelImgs[3] = f.a_3(25);
                    homeDuelImgs[4] = f.a_3(26);
                    homeDuelImgs[5] = f.a_3(27);
                    homeDuelImgs[6] = f.a_3(28);
                    awayDuelImgs = new Image[7];
                    awayDuelImgs[0] = f.a_3(29);
                    awayDuelImgs[1] = f.a_3(30);
                    awayDuelImgs[2] = f.a_3(31);
                    awayDuelImgs[3] = f.a_3(32);
                    awayDuelImgs[4] = f.a_3(33);
                    awayDuelImgs[5] = f.a_3(34);
                    awayDuelImgs[6] = f.a_3(35);
                    // k_3, the width of the first duel image, is used by duelX.
                    k_3 = homeDuelImgs[0].getWidth();
                    homeDuelImgs[2].getWidth();
                }
                // Set outside the check, so a repeat call only returns.
                loaded[4] = true;
                return;
            case 6:
                titleImage = f.a_3(3);
                titleOverlay = f.a_3(5);
                return;
            case 7:
                a_22 = new int[3];
                saveSlots = new int[9];
                // getFont takes face, style, size. Face 32 is FACE_MONOSPACE and 0 is FACE_SYSTEM;
                // style 1 is STYLE_BOLD; size 0 is SIZE_MEDIUM, 8 SIZE_SMALL and 16 SIZE_LARGE. So
                // fontLarge is monospace bold medium and fontMono is system bold large.
                fontLarge = Font.getFont(32, 1, 0);
                fontSmall = Font.getFont(32, 0, 8);
                fontMono = Font.getFont(0, 1, 16);
                arrowImg = f.a_3(1);
                backgroundTile = f.a_3(6);
                b_8 = new int[256];
                break;
            default:
                break;
        }
    }

    /**
     * Initialize layout constants and sine table.
     */
    private void initLayout() {
        fontLargeH = fontLarge.getHeight();
        menuTop = fontLargeH + 10;
        // Font.getSize() returns the size constant, not pixels. SIZE_SMALL is 8, so softKeyH is 18
        // on every device.
        softKeyH = Font.getFont(32, 1, 8).getSize() + 10;
        fontSmallH = fontSmall.getHeight();
        int unused = 0;
        int sin = 0;
        int cos = 32768;
        // Each step rotates the vector (cos, sin) by 804 / 32768 radians, about 2π / 256, so the
        // 256 entries span one full turn. Updating sin from the new cos keeps the amplitude from
        // drifting over the loop. Entries are sine scaled to ±1000: (sin << 1) * 1000 >> 16 equals
        // sin * 1000 / 32768, so step 64 holds about 1000.
        for (int step = 0; step < 256; step++) {
            b_8[step] = (sin << 1) * 1000 >> 16;
            cos -= sin * 804 >> 15;
            sin += cos * 804 >> 15;
        }
        loadStepCount = 7;
    }

    /**
     * Plays a sound when sound is enabled.
     */
    private void playSound(int sound, int loops) {
        // Plays only when e.a(3) is 0, the value l() reads as sound on; a_4.c() runs first each
        // time. p() runs either way.
        if (e.a(3) == 0) {
            a_4.c();
            a_4.a(sound, loops);
        }
        p();
    }

    /** Show match-over dialog with score summary. */
    public final void j() {
        loadGroup(0);
        matchInProgress = false;
        matchClock = 0;
        subState = 8;
        setTitle(f.a_8(42));
        // Worked example: 3 home goals and d_2 + g_2 = 600 on stage index 2 give stageBonus 40 and
        // total (1500 + 600) * 140 / 100 = 2940. The division truncates.
        int goalPoints = n.q_2[0] * 500;
        int bonusPoints = a_24.d_2 + a_24.g_2;
        int stageBonus = 20 + j_3 * 10;
        int total = (goalPoints + bonusPoints) * (100 + stageBonus) / 100;
        dialogLines = new String[9];
        dialogLines[1] = new StringBuffer().append("").append(n.q_2[0]).toString();
        dialogLines[2] = new StringBuffer().append("").append(n.q_2[1]).toString();
        dialogLines[3] = new StringBuffer().append("").append(goalPoints).toString();
        dialogLines[4] = new StringBuffer().append("").append(bonusPoints).toString();
        dialogLines[5] = new StringBuffer().append("").append(stageBonus).toString();
        dialogLines[6] = new StringBuffer().append("").append(total).toString();
        if (a_6.a(0, new int[]{total}, "") == 1) {
            dialogLines[7] = f.a_8(78);
        } else {
            dialogLines[7] = "";
        }
        matchWon = false;
        // Penalties are decided by c_11 alone. Otherwise a side whose indices 1 to 3 all have k
        // below 1 loses, with the away side checked first. After that goals decide, and an equal
        // score falls to the last branch and is not a win.
        if (penaltyMode) {
            if (c_11) {
                matchWon = true;
                dialogLines[0] = f.a_8(76); // win
            } else {
                dialogLines[0] = f.a_8(77); // lose
            }
        } else if (a_24.b_5[1].k < 1 && a_24.b_5[2].k < 1 && a_24.b_5[3].k < 1) {
            matchWon = true;
            dialogLines[0] = f.a_8(76); // win
        } else if (a_24.a_5[1].k < 1 && a_24.a_5[2].k < 1 && a_24.a_5[3].k < 1) {
            dialogLines[0] = f.a_8(77); // lose
        } else if (n.q_2[0] > n.q_2[1]) {
            matchWon = true;
            dialogLines[0] = f.a_8(76); // win
        } else {
            dialogLines[0] = f.a_8(77); // lose
        }
        dialogLines[8] = "";
        // Campaign progress: a won stage unlocks the next one
        if (hasSave) {
            if (matchWon) {
                if (saveSlots[j_3] == 1) {
                    if (j_3 == 0 && a_22[2] == 0) {
                        dialogLines[8] = new StringBuffer().append(f.a_8(79)).append(f.a_8(80)).toString();
                    } else if (j_3 == 2 && a_22[0] == 0) {
                        dialogLines[8] = new StringBuffer().append(f.a_8(79)).append(f.a_8(81)).toString();
                    }
                    saveSlots[j_3] = 2;
                    // j_3 now points at the next stage, so the stage list opens on it.
                    if (j_3 != 8) {
                        j_3++;
                        if (saveSlots[j_3] == 0) {
                            saveSlots[j_3] = 1;
                        }
                    }
                } else {
                    matchWon = false;
                }
                g();
            }
        } else {
            matchWon = false;
        }
        gameState = 1; // menu
        cmdPending = 1;
        openDialog(75);
        setCommands(cmdOk, null, cmdOptions, null);
        playSound(69, -1);
    }

    /**
     * Handle a confirmed message box. Dispatches based on current match phase.
     */
    public final void k() {
        // Runs on every match tick but acts only after a(Command) has set confirmPending. i_3
        // still holds the request handled at the top of the tick, so the same confirm leads
        // somewhere different for each message.
        if (confirmPending == 1) {
            switch (d_3) {
                case 0:
                    if (i_3 == 1) {
                        d_3 = 2;
                        // The duel screen paints with these saved scroll values every frame.
                        savedR = a_24.r;
                        savedS = a_24.s;
                    } else if (i_3 == 5) {
                        d_3 = 1;
                        p();
                    } else if (i_3 == 7) {
                        startExtraTime();
                        a(1);
                        h_6 = 5;
                    } else if (i_3 == 10 || i_3 == 9) {
                        j();
                    } else if (i_3 == 11) {
                        h_6 = 1;
                    } else if (i_3 == 4) {
                        h_6 = 5;
                        a(1);
                    } else if (i_3 == 12) {
                        d_3 = 1;
                    } else if (i_3 == 13) {
                        j();
                    } else if (i_3 == 3 || i_3 == 2) {
                        if (!penaltyMode) {
                            h_6 = 6;
                        } else {
                            j();
                        }
                    }
                    break;
                case 3:
                    if (!penaltyMode) {
                        if (a_24.b_5[1].k < 1 && a_24.b_5[2].k < 1 && a_24.b_5[3].k < 1) {
                            h_6 = 13;
                        } else if (a_24.a_5[1].k < 1 && a_24.a_5[2].k < 1 && a_24.a_5[3].k < 1) {
                            h_6 = 13;
                        } else {
                            a(1);
                            h_6 = 5;
                        }
                    }
                    break;
                case 4:
                    // A confirm during the first 1500 ms of the goal sequence is ignored and stays
                    // pending.
                    if (goalTimer < 1500) {
                        return;
                    }
                    if (a_24.a_7.b < a_24.n_3 >> 1) {
                        a_24.a_6 = false;
                    }
                    a_24.a();
                    actionTimer = 0;
                    h_6 = 5;
                    break;
                default:
                    break;
            }
            needRepaint = true;
            confirmPending = 0;
        }
    }

    /**
     * Queues a jingle that plays once the message box has opened.
     */
    public final void a(int jingle) {
        this.pendingJingle = jingle;
        actionTimer = 0;
        lastJingle = jingle;
    }

    /**
     * Main game tick.
     */
    public final void a(int delta, int time) {
        // Match ticks are batched. Deltas add up until more than 50 ms have passed, then one
        // update runs with the sum, capped at 200 ms. With 20 ms frames the match advances every
        // third call by 60 ms; after a 500 ms stall it advances only 200 ms and the rest is
        // dropped. Outside the match the raw delta passes through unchanged.
        accum += delta;
        if (accum > 50 && gameState == 2) {
            accum = Math.min(200, accum);
            delta = accum;
            accum = 0;
        } else if (gameState == 2) {
            // In the match, a call that stays under the 50 ms threshold does nothing else either,
            // not even the message handling below.
            return;
        }
        if (gameState == 2) {
            // Jingles queued with a(int) wait until actionTimer reaches 400 ms, the time the
            // message box takes to open. Jingle 1 depends on the stage: indices 0 to 2 play 70, 3
            // to 5 play 71 and 6 to 8 play 72.
            if (pendingJingle == 1 && actionTimer >= b >> 1) {
                pendingJingle = 0;
                if (j_3 >= 3) {
                    if (j_3 < 6) {
                        playSound(71, -1);
                    } else if (j_3 < 9) {
                        playSound(72, -1);
                    }
                } else {
                    playSound(70, -1);
                }
            }
            if (pendingJingle == 2 && actionTimer >= b >> 1) {
                pendingJingle = 0;
                playSound(73, -1);
            }
        }
        if (gameState == 2) {
            matchInProgress = true;
            drawGame = true;
            // h_6 is a one-shot request. It is copied to i_3, acted on once here and cleared, so
            // any code can set it and the next tick carries it out.
            if (h_6 != 0) {
                i_3 = h_6;
                switch (h_6) {
                    case 1:
                        a_24.c();
                        l_3 = 0;
                        redrawTimer = 500;
                        a(2);
                        d_3 = 0;
                        showMessage(3);
                        break;
                    case 2:
                        d_3 = 0;
                        showMessage(9);
                        break;
                    case 3:
                        d_3 = 0;
                        showMessage(8);
                        break;
                    case 5:
                        a_24.a();
                        d_3 = 0;
                        if (firstKickoff) {
                            firstKickoff = false;
                            showMessage(0);
                        } else {
                            showMessage(1);
                        }
                        redrawTimer = 500;
                        break;
                    case 6:
                        b_9 = false;
                        a_24.e_3 = 0;
                        // f_3 is drawn as the floating number and the same 300 is added to g_2,
                        // which j() counts as bonus points.
                        a_24.f_3 = 300;
                        a_24.g_2 += a_24.f_3;
                        f_6 = a_24.p_2;
                        g_5 = 0;
                        redrawTimer = 500;
                        cutsceneTimer = 0;
                        actionTimer = 0;
                        d_3 = 3;
                        p();
                        break;
                    case 7:
                        d_3 = 0;
                        showMessage(4);
                        break;
                    case 8:
                        if (a_24.a_7.b < a_24.n_3 >> 1) {
                            for (int idx = 1; idx < 4; idx++) {
                                if (idx != a_24.t && a_24.a_5[idx].k > 0) {
                                    continue;
                                }
                                a_24.b_3 = a_24.a_5[a_24.t].a_2();
                                a_24.c_3 = a_24.a_5[a_24.t].b_2();
                            }
                            a_24.e_3 = 1500;
                            a_24.f_3 = 500;
                        }
                        goalTimer = 0;
                        d_3 = 4;
                        redrawTimer = 500;
                        break;
                    case 9:
                    case 10:
                        d_3 = 0;
                        showMessage(5);
                        break;
                    case 11: { // draw after extra time
                        // j[0] and j[1] start at index 1. Index 2 replaces it when its k is higher
                        // than index 1's; index 3 is tried only when index 2 was not.
                        penaltyMode = true;
                        int best = a_24.a_5[1].k;
                        a_24.j[0] = 1;
                        if (a_24.a_5[2].k > best) {
                            a_24.j[0] = 2;
                        } else if (a_24.a_5[3].k > best) {
                            a_24.j[0] = 3;
                        }
                        int bestAway = a_24.b_5[1].k;
                        a_24.j[1] = 1;
                        if (a_24.b_5[2].k > bestAway) {
                            a_24.j[1] = 2;
                        } else if (a_24.b_5[3].k > bestAway) {
                            a_24.j[1] = 3;
                        }
                        d_3 = 0;
                        showMessage(6);
                        break;
                    }
                    case 12:
                        d_3 = 0;
                        showMessage(11);
                        break;
                    case 13:
                        d_3 = 0;
                        dialogLines = new String[1];
                        if (a_24.a_5[1].k < 1 && a_24.a_5[2].k < 1 && a_24.a_5[3].k < 1) {
                            dialogLines[0] = f.a_8(98);
                        } else {
                            dialogLines[0] = f.a_8(97);
                        }
                        showMessage(13);
                        break;
                    default:
                        break;
                }
                needRepaint = true;
                h_6 = 0;
            }
            k();
        }
        if (gameState == 2) {
            switch (d_3) {
                case 0:
                    a_24.c(delta);
                    actionTimer += delta;
                    return;
                case 1:
                    resumed = false;
                    a_24.b(delta);
                    if (a_24.e_3 > 0) {
                        a_24.e_3 -= delta;
                        if (a_24.e_3 < 0) {
                            a_24.e_3 = 0;
                        }
                    }
                    matchClock += delta;
                    redrawTimer += delta;
                    // Each half is 90 000 ms of d_3 1 time, the only phase that advances
                    // matchClock. The first end (d_6 false) asks for extra time with h_6 7. After
                    // extra time the score picks 9 or 10; 11 is a draw and starts penalties.
                    if (matchClock > 90000) {
                        redrawTimer = 500;
                        if (!d_6) {
                            h_6 = 7;
                        } else if (n.q_2[0] > n.q_2[1]) {
                            h_6 = 9;
                        } else if (n.q_2[0] < n.q_2[1]) {
                            h_6 = 10;
                        } else {
                            h_6 = 11;
                        }
                        return;
                    }
                    break;
                case 2:
                    if (i_3 == 1) {
                        if (a_24.e_3 > 0) {
                            a_24.e_3 -= delta;
                            if (a_24.e_3 < 0) {
                                a_24.e_3 = 0;
                            }
                        }
                        // a_24.i gets at most 99 ms per call.
                        if (a_24.k_4[1] > 0 && a_24.k_4[0] > 0 && i_3 != 4) {
                            a_24.i(Math.min(delta, 99));
                        }
                        // Both k_4 values at zero are never kept: side 0 goes back to 1, so only
                        // one side is down.
                        if (a_24.k_4[0] <= 0 && a_24.k_4[1] <= 0) {
                            a_24.k_4[0] = 1;
                        }
                        // Once a side is down, l_3 times its fall for the duel drawing, and e_7
                        // latches, which blocks the 20 s limit below.
                        if (a_24.k_4[1] <= 0 || a_24.k_4[0] <= 0) {
                            l_3 += delta;
                            if (!e_7) {
                                e_7 = true;
                            }
                            a_24.d();
                        }
                        // After 20 s without a knockdown, and outside penalties, h_6 4 starts. m_3
                        // then counts 750 ms before message 10.
                        if (a_24.a_2 > 20000 && !penaltyMode && !e_7) {
                            h_6 = 4;
                            m_3 = 0;
                            return;
                        }
                    } else if (i_3 == 4) {
                        m_3 += delta;
                        if (m_3 > 750) {
                            d_3 = 0;
                            showMessage(10);
                            a_24.d();
                            return;
                        }
                    }
                    break;
                case 3:
                    cutsceneTimer += delta;
                    actionTimer += delta;
                    if (cutsceneTimer >= 3000) {
                        if (!b_9) {
                            a_24.e_3 = 1000;
                            b_9 = true;
                        } else {
                            a_24.e_3 -= delta;
                        }
                        // From 3000 ms, g_5 grows by 1500 per second: at 5000 ms it is 3000, which
                        // the painter divides by 30 to move the walkers 100 px.
                        g_5 = 3000 * (cutsceneTimer - 3000) / 2000;
                    }
                    a_24.c(delta);
                    // Outside penalties the sequence ends after 8000 ms. A confirm in k() ends it
                    // earlier through the same branches.
                    if (cutsceneTimer > 8000 && !penaltyMode) {
                        if (a_24.b_5[1].k < 1 && a_24.b_5[2].k < 1 && a_24.b_5[3].k < 1) {
                            h_6 = 13;
                        } else if (a_24.a_5[1].k < 1 && a_24.a_5[2].k < 1 && a_24.a_5[3].k < 1) {
                            h_6 = 13;
                        } else {
                            a(1);
                            h_6 = 5;
                        }
                        return;
                    }
                    break;
                case 4: {
                    goalTimer += delta;
                    a_24.e_3 -= delta;
                    a_24.c_6 = false;
                    int unused = 0;
                    a_24.a_5[0].a();
                    a_24.b_5[0].a();
                    if (a_24.a_7.b < a_24.n_3 >> 1) {
                        for (int idx = 1; idx < 4; idx++) {
                            if (idx != a_24.u && a_24.a_5[idx].k > 0) {
                                a_24.a_5[idx].h = 46;
                            } else if (a_24.a_5[idx].k > 0) {
                                if (a_24.a_5[idx].f < 3 * a_24.l_2 / 4 && goalTimer < 3000) {
                                    a_24.a_5[idx].f += delta >> 1;
                                    a_24.a_5[idx].g += delta >> 2;
                                    a_24.a_5[idx].h = 35;
                                    if (goalTimer % 1200 > 800) {
                                        a_24.a_5[idx].h = 46;
                                        a_24.a_5[idx].f -= delta >> 1;
                                        a_24.a_5[idx].g -= delta >> 2;
                                    } else if (goalTimer % 1200 > 600) {
                                        a_24.a_5[idx].h += 3;
                                    } else if (goalTimer % 1200 < 400 && goalTimer % 1200 > 200) {
                                        a_24.a_5[idx].h += 2;
                                    }
                                } else if (a_24.a_5[idx].f > 3 * a_24.l_2 / 4 && goalTimer < 3000) {
                                    a_24.a_5[idx].g += delta >> 1;
                                    a_24.a_5[idx].h = 30;
                                    if (goalTimer % 1200 > 800) {
                                        a_24.a_5[idx].h = 46;
                                        a_24.a_5[idx].g -= delta >> 1;
                                    } else if (goalTimer % 1200 > 600) {
                                        a_24.a_5[idx].h += 3;
                                    } else if (goalTimer % 1200 < 400 && goalTimer % 1200 > 200) {
                                        a_24.a_5[idx].h += 2;
                                    }
                                } else if (goalTimer > 3000) {
                                    a_24.a_5[idx].h = 41;
                                }
                            }
                            if (a_24.b_5[idx].k > 1) {
                                a_24.b_5[idx].h = 30;
                            }
                        }
                        a_24.e(delta >> 1);
                        a_24.c(delta >> 2);
                    } else {
                        for (int idx = 1; idx < 4; idx++) {
                            if (a_24.a_5[idx].k > 0) {
                                a_24.a_5[idx].h = 10;
                            }
                            if (idx != a_24.u - 4 && a_24.b_5[idx].k > 0) {
                                a_24.b_5[idx].h = 46;
                            } else if (a_24.b_5[idx].k > 0) {
                                a_24.b_5[idx].h = 41;
                            }
                        }
                        a_24.c(delta >> 1);
                    }
                    // Without input the goal sequence ends after a_12 (5000 ms), through the same
                    // steps as the confirm in k().
                    if (goalTimer > a_12) {
                        if (a_24.a_7.b < a_24.n_3 >> 1) {
                            a_24.a_6 = false;
                        }
                        a_24.a();
                        actionTimer = 0;
                        h_6 = 5;
                        goalTimer = 0;
                    }
                    a_24.c(delta);
                    return;
                }
                default:
                    return;
            }
        } else if (gameState == 1) {
            updateMenu(delta);
        }
    }

    /**
     * Handle menu state input.
     */
    private void updateMenu(int delta) {
        matchWon = false;
        if (titleLines.length > 1) {
            titleScroll += delta;
            // The wrap at 1000 * lines - 500 returns to the first line straight from the last
            // one's hold, without a slide.
            if (titleScroll > 1000 * titleLines.length - 500) {
                titleScroll = 0;
            }
        }
        // A pending selection is handled on the first tick that sees it. The next tick clears
        // cmdPending and cmdHandled, so input stays blocked for at least one tick after each
        // choice.
        if (cmdPending != 0) {
            if (!cmdHandled) {
                cmdHandled = true;
                switch (subState) {
                    case 0: // main menu
                        if (cmdPending == 1) {
                            if (menuIndex == 0) {
                                // Campaign - show stage selection
                                hasSave = true;
                                showSaveMenu();
                            } else if (menuIndex == 1) {
                                // Single match on a random unlocked stage
                                hasSave = false;
                                resumed = false;
                                do {
                                    // a_5() is never negative, so % 9 gives 0 to 8. The loop
                                    // retries until it lands on a non-zero slot. It only ends
                                    // while some slot is non-zero; resetProgress always opens
                                    // stage 0.
                                    j_3 = a_5() % 9;
                                } while (saveSlots[j_3] == 0);
                                startMatch();
                            } else if (menuIndex == 2) {
                                removeCommands();
                                nextScreen = 5;
                            }
                        } else if (cmdPending == 2) {
                            removeCommands();
                            gameState = 3;
                            nextScreen = 2;
                        }
                        break;
                    case 3: // stage selection
                        if (cmdPending == 1) {
                            setTitle(f.a_8(41));
                            subState = 4;
                            // Stage intro texts are ids 66 to 74 for stage indices 0 to 8, each
                            // with the stage name as its argument.
                            dialogLines = new String[]{teamNames[j_3]};
                            if (j_3 == 0) {
                                openDialog(66);
                            } else if (j_3 == 1) {
                                openDialog(67);
                            } else if (j_3 == 2) {
                                openDialog(68);
                            } else if (j_3 == 3) {
                                openDialog(69);
                            } else if (j_3 == 4) {
                                openDialog(70);
                            } else if (j_3 == 5) {
                                openDialog(71);
                            } else if (j_3 == 6) {
                                openDialog(72);
                            } else if (j_3 == 7) {
                                openDialog(73);
                            } else if (j_3 == 8) {
                                openDialog(74);
                            }
                            setCommands(cmdOk, null, cmdNext, null);
                        } else if (cmdPending == 2) {
                            removeCommands();
                            gameState = 3;
                            nextScreen = 2;
                        }
                        break;
                    case 4: // stage intro
                        if (cmdPending == 1) {
                            resumed = false;
                            startMatch();
                        } else if (cmdPending == 2) {
                            showSaveMenu();
                        }
                        break;
                    case 8: // match over
                        if (cmdPending == 1) {
                            afterMatch();
                        } else if (cmdPending == 2) {
                            removeCommands();
                            nextScreen = 5;
                            cmdPending = 0;
                        }
                        break;
                    case 9: // confirmation
                        if (cmdPending == 1) {
                            quitPending = true;
                            e.a(7, 0);
                            nextScreen = 3;
                        } else if (cmdPending == 2) {
                            // pendingSave routes a cancel here once to the follow-up prompt;
                            // otherwise afterMatch runs.
                            if (pendingSave && e.b_2) {
                                subState = 12;
                                openDialog(83);
                                setTitle(f.a_8(37));
                                setCommands(cmdOk, null, cmdYes, null);
                                pendingSave = false;
                            } else {
                                afterMatch();
                            }
                        }
                        break;
                    case 11: // ending
                        if (cmdPending == 1) {
                            if (!endingShown && endingImg != null && backgroundTile != null) {
                                endingShown = true;
                                endingTimer = 0;
                            } else {
                                if (!endingJingle) {
                                    endingJingle = true;
                                    playSound(69, -1);
                                }
                                if (e.b_2) {
                                    subState = 12;
                                    openDialog(83);
                                    setTitle(f.a_8(37));
                                    setCommands(cmdOk, null, cmdYes, null);
                                    pendingSave = true;
                                } else {
                                    removeCommands();
                                    gameState = 3;
                                    nextScreen = 2;
                                }
                            }
                        }
                        break;
                    case 12: // follow-up prompt
                        // The follow-up prompt reacts only while e.b_2 is set.
                        if (e.b_2) {
                            pendingSave = false;
                            if (cmdPending == 1) {
                                removeCommands();
                                a_5.a = 1;
                                e.a(7, 1);
                                nextScreen = 1;
                            } else if (cmdPending == 2) {
                                removeCommands();
                                gameState = 3;
                                nextScreen = 2;
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Clearing here also resets the menu dialog's slide to fully open.
                slideOffset = 0;
                cmdPending = 0;
                cmdHandled = false;
            }
            needRepaint = true;
        }
        actionTimer += delta;
    }

    /**
     * <p>Handle command/key pad input in the menus.</p>
     */
    public final void b(Command command) {
        // Input is taken only while no selection is pending, so a second press cannot queue behind
        // the first.
        if (cmdPending == 0) {
            cmdHandled = false;
            switch (subState) {
                case 0: // main menu
                    if (command == cmdBack || keyFire) {
                        cmdPending = 1;
                    } else if (keyDown) {
                        if (menuIndex < optionNames.length - 1) {
                            menuIndex++;
                        }
                    } else if (keyUp) {
                        if (menuIndex > 0) {
                            menuIndex--;
                        }
                    } else if (command == cmdNext) {
                        cmdPending = 2;
                    }
                    break;
                case 3: { // stage selection
                    boolean textMode = false;
                    // textMode is read before the branches below can reset slotMode, so the down
                    // press that leaves the text does not also move the stage cursor.
                    if (slotMode == 1) {
                        textMode = true;
                    }
                    // Only stages with a non-zero slot can be chosen.
                    if ((command == cmdOk || keyFire) && slotMode == 0 && !matchWon) {
                        if (saveSlots[j_3] != 0) {
                            cmdPending = 1;
                        }
                    } else if ((command == cmdOk || keyFire || keyDown) && slotMode == 1 && actionTimer > b) {
                        if (h.a_2()) {
                            slotMode = 0;
                        } else {
                            actionTimer = c;
                            h.a(1);
                        }
                    } else if (command == cmdYes) {
                        cmdPending = 2;
                    }
                    if (textMode) {
                        if (keyUp) {
                            actionTimer = c;
                            h.a(-1);
                        }
                    } else {
                        if (keyUp) {
                            j_3--;
                            if (j_3 < 0) {
                                j_3 = 0;
                            }
                        } else if (keyDown) {
                            j_3++;
                            if (j_3 > 8) {
                                j_3 = 8;
                            }
                        }
                    }
                    break;
                }
                case 4: // stage intro dialog
                case 8: // match over
                case 12: // follow-up prompt
                    // A press counts only once actionTimer passes b (800 ms). If h.a_2() is true
                    // the press confirms; otherwise h.a(1) runs and actionTimer drops to c (400
                    // ms), so each later press waits another 400 ms.
                    if ((command == cmdOk || keyFire || keyDown) && actionTimer > b) {
                        if (h.a_2()) {
                            cmdPending = 1;
                        } else {
                            actionTimer = c;
                            h.a(1);
                        }
                    } else if (keyUp) {
                        actionTimer = c;
                        h.a(-1);
                    } else if (command == cmdNext) {
                        cmdPending = 2;
                    } else if (command == cmdOptions) {
                        cmdPending = 2;
                    } else if (command == cmdYes && e.b_2) {
                        cmdPending = 2;
                    }
                    break;
                case 9: // confirmation
                    if ((command == cmdCancel || keyFire) && actionTimer > b) {
                        if (h.a_2()) {
                            cmdPending = 1;
                        } else {
                            h.a(1);
                            actionTimer = c;
                        }
                    } else if (keyDown) {
                        h.a(1);
                        actionTimer = c;
                    } else if (keyUp) {
                        h.a(-1);
                        actionTimer = c;
                    } else if (command == cmdAlt || command == cmdYes) {
                        cmdPending = 2;
                    }
                    break;
                case 11: // ending
                    if (!endingShown) {
                        if (command == cmdOk || keyFire || keyDown) {
                            if (h.a_2()) {
                                cmdPending = 1;
                            } else {
                                h.a(1);
                                actionTimer = c;
                            }
                        } else if (keyUp) {
                            h.a(-1);
                            actionTimer = c;
                        }
                    } else if (command == cmdOk || keyFire) {
                        cmdPending = 1;
                    }
                    break;
                default:
                    break;
            }
            // The key flags are one-shot and are cleared after every call, used or not.
            keyUp = false;
            keyDown = false;
            h.a(0);
            keyFire = false;
            needRepaint = true;
        }
    }

    /**
     * <p>Opens the in-match message box for the given message.</p>
     */
    private void showMessage(int messageId) {
        // actionTimer restarts so the box opens afresh and the 800 ms input delay counts from now.
        // A resume sets keepTimer to skip this once.
        if (!keepTimer) {
            actionTimer = 0;
        }
        keepTimer = false;
        this.lastMessage = messageId;
        if (messageId == 0) {
            openDialog(85);
            return;
        }
        if (messageId == 1) {
            openDialog(86);
            return;
        }
        if (messageId == 3) {
            // Only the first three uses show text 91; later ones show 92.
            roundCount++;
            if (roundCount <= 3) {
                openDialog(91);
                return;
            }
            openDialog(92);
            return;
        }
        // Messages 5, 4, 6 and 13 play sound 74 unless resuming, and a(0) cancels any queued
        // jingle.
        if (messageId == 5) {
            if (!resumed) {
                playSound(74, 1);
            }
            a(0);
            openDialog(90);
            return;
        }
        if (messageId == 4) {
            if (!resumed) {
                playSound(74, 1);
            }
            a(0);
            openDialog(87);
            return;
        }
        if (messageId == 9) {
            openDialog(94);
            return;
        }
        if (messageId == 8) {
            openDialog(93);
            return;
        }
        if (messageId == 10) {
            openDialog(95);
            return;
        }
        if (messageId == 6) {
            if (!resumed) {
                playSound(74, 1);
            }
            a(0);
            openDialog(89);
            return;
        }
        if (messageId == 11) {
            openDialog(96);
            return;
        }
        if (messageId == 13) {
            if (!resumed) {
                playSound(74, 1);
            }
            a(0);
            if (a_24.a_5[1].k > 0 || a_24.a_5[2].k > 0 || a_24.a_5[3].k > 0) {
                openDialog(97);
                return;
            }
            openDialog(98);
        }
    }

    /**
     * <p>Shows the stage selection list.</p>
     */
    private void showSaveMenu() {
        // The first visit opens intro text 65 and clears saveFlagA, saving at once so the text
        // shows only once per save.
        slotMode = 0;
        if (saveFlagA == 1) {
            openDialog(65);
            slotMode = 1;
            saveFlagA = 0;
            g();
        }
        setTitle(f.a_8(40));
        setCommands(cmdOk, null, cmdYes, null);
        subState = 3;
        setMenuItems(teamNames);
    }

    /**
     * <p>Called after the result screen: shows the ending, the stage list or leaves.</p>
     */
    private void afterMatch() {
        if (hasSave) {
            // The ending runs once per save, right after stage 8 is first cleared; saveFlagB
            // becomes 1 and is written. Later results on stage 8 leave the game instead of showing
            // the list.
            if (saveSlots[8] == 2 && saveFlagB == 0) {
                saveFlagB = 1;
                h.a();
                openDialog(82);
                a_4.a(75, -1);
                setTitle(f.a_8(44));
                setCommands(cmdOk, null, null, null);
                subState = 11;
                matchWon = false;
                endingShown = false;
                endingJingle = false;
                g();
            } else if (j_3 == 8 && saveSlots[8] == 2 && saveFlagB == 1) {
                removeCommands();
                gameState = 3;
                nextScreen = 2;
            } else {
                showSaveMenu();
            }
        } else {
            gameState = 3;
            nextScreen = 2;
        }
    }

    /**
     * Loads the match assets and starts a match.
     */
    private void startMatch() {
        paused = false;
        // First start: startMatch calls loadingStep six times and loadMatchAssets twice more,
        // eight in all, which equals loadStepCount 7 plus 1. Once assetsLoaded is set,
        // loadMatchAssets returns early and skips its two steps, so the total drops by 2 to 6.
        int steps = loadStepCount;
        if (assetsLoaded) {
            steps -= 2;
        }
        beginLoading(steps + 1);
        loadingStep();
        drawGame = false;
        a_4.c();
        loadingStep();
        a_24.a(j_3);
        loadingStep();
        loadGroup(3);
        loadingStep();
        loadGroup(4);
        loadingStep();
        matchClock = 0;
        accum = 0;
        loadMatchAssets();
        applyBonuses();
        loadingStep();
        h_6 = 5;
        firstKickoff = true;
        d_6 = false;
        penaltyMode = false;
        actionTimer = 0;
        needRepaint = true;
        // Scores and bonus counters reset before the first kickoff. h_6 5 makes the next tick open
        // message 0, since firstKickoff is set.
        n.q_2[0] = 0;
        n.q_2[1] = 0;
        a_24.d_2 = 0;
        a_24.g_2 = 0;
        a_24.y = 0;
        redrawTimer = 501;
        gameState = 2;
        needRepaint = true;
        // a(1) queues the stage jingle for when the first message box has opened.
        a(1);
        p();
        if (!paused) {
            setCommands(null, null, cmdStart, menuIcon);
        } else {
            removeCommands();
            matchInProgress = true;
        }
    }

    /**
     * <p>Shows the main menu.</p>
     */
    private void showMainMenu() {
        gameState = 3;
        // Nine loadingStep calls follow, one per step of this total. Keep the counts equal or the
        // bar will not end full.
        beginLoading(9);
        loadingStep();
        loadingStep();
        loadingStep();
        loadGroup(0);
        loadingStep();
        loadingStep();
        // No handler in updateMenu reacts to 4. It only blocks input in b(Command) and hides the
        // title and list text until the second menu tick clears it.
        cmdPending = 4;
        loadingStep();
        setTitle(f.a_8(39));
        loadingStep();
        setMenuItems(optionNames);
        loadingStep();
        loadingStep();
        setCommands(cmdBack, null, cmdNext, null);
        gameState = 1;
        subState = 0;
        matchInProgress = false;
        matchWon = false;
        p();
    }

    /**
     * <p>Start extra time.</p>
     */
    private void startExtraTime() {
        matchClock = 0;
        redrawTimer = 501;
        a_24.a();
        d_6 = true;
        // Every index on both sides is set to k 1000, which fills the energy bar in the player
        // drawing. The clock restarts, and d_6 makes the next 90 s end decide the match.
        for (int idx = 0; idx < 4; idx++) {
            a_24.a_5[idx].k = 1000;
            a_24.b_5[idx].k = 1000;
        }
    }

    /**
     * <p>Show loading screen and start loading.</p>
     */
    private void beginLoading(int steps) {
        if (!resumed) {
            removeCommands();
        }
        // prevState lets the loading screen pick its backdrop.
        prevState = gameState;
        gameState = 4;
        loadStep = 0;
        loadTotal = steps;
        needRepaint = true;
        transitionDrawn = false;
    }

    /**
     * <p>Increment load step and trigger repaint.</p>
     */
    private void loadingStep() {
        // Steps count only while the loading screen is up.
        if (gameState == 4) {
            loadStep++;
            f.b();
            o();
        }
    }

    /**
     * <p>Word-wrap menu entries into multi-line items.</p>
     */
    private void setMenuItems(String[] items) {
        // 8 px margin on each side, the same inset as the highlight in drawMenuList.
        int maxWidth = GameMIDlet.o_2 - 16;
        lineCount = items.length;
        maxLineCount = 1;
        for (int item = 0; item < lineCount; item++) {
            // menuLines must exist first; showMainMenu loads group 0 before calling this.
            menuLines[item] = h.a(items[item], maxWidth, fontSmall);
            if (menuLines[item].length > maxLineCount) {
                maxLineCount = menuLines[item].length;
            }
        }
    }

    /**
     * Word-wrap the screen title.
     */
    private void setTitle(String title) {
        titleScroll = 0;
        // Titles wrap at 90 % of the screen width; more than one line makes the title scroll.
        titleLines = h.a(title, GameMIDlet.o_2 * 9 / 10, fontLarge);
    }

    /**
     * Re-reads the sound setting.
     */
    protected final void l() {
        boolean wasOn = soundOn;
        int setting;
        if ((setting = e.a(3)) == 0) {
            soundOn = true;
        } else {
            soundOn = false;
        }
        a_4.a(soundOn);
        // Switching sound on replays jingle 69.
        if (!wasOn && soundOn) {
            playSound(69, -1);
        }
    }

    public final void b() {
        if (!commandsCreated) {
            // Type 2 is Command.BACK and type 4 is Command.OK; the device places soft keys by
            // type. The commands are built only once because b() runs on every return to this
            // screen.
            cmdStart = new Command(f.a_8(6), 2, 1);
            cmdNext = new Command(f.a_8(7), 2, 1);
            cmdOk = new Command(f.a_8(5), 4, 1);
            cmdBack = new Command(f.a_8(4), 4, 1);
            cmdOptions = new Command(f.a_8(51), 2, 1);
            cmdYes = new Command(f.a_8(6), 2, 1);
            cmdCancel = new Command(f.a_8(9), 4, 1);
            cmdAlt = new Command(f.a_8(10), 2, 1);
            if (f.a_8(104).equals("n")) { // "n": draw the goal text instead of the image
                useGoalImage = false;
            } else {
                useGoalImage = true;
            }
            goalText = f.a_8(99);
            optionNames = new String[]{f.a_8(45), f.a_8(46), f.a_8(47)};
            teamNames = new String[]{f.a_8(56), f.a_8(57), f.a_8(58), f.a_8(59), f.a_8(60),
                    f.a_8(61), f.a_8(62), f.a_8(63), f.a_8(64)};
            commandsCreated = true;
        }
        nextScreen = 0;
        switch (e.a()) {
            case 9:
                // Coming back from screen 5 reopens the result dialog, or the main menu when
                // subState is 0, instead of resuming.
                if (lastScreen != 5) {
                    if (pendingSave && e.b_2) {
                        subState = 12;
                        openDialog(83);
                        setTitle(f.a_8(37));
                        setCommands(cmdOk, null, cmdYes, null);
                        pendingSave = false;
                        quitPending = false;
                        return;
                    }
                    if (!quitPending) {
                        // choice is the value of e.a that opens the main menu: 0 with no match
                        // running, 1 during a match. During a match, 0 instead resumes play.
                        int choice = 0;
                        if (matchInProgress) {
                            choice++;
                        }
                        if (e.a == choice) {
                            showMainMenu();
                        } else if (matchInProgress && e.a == 0) { // resume the match
                            gameState = 2;
                            setCommands(null, null, cmdStart, menuIcon);
                            if (d_3 == 0) {
                                // keepTimer stops showMessage from zeroing actionTimer. Setting
                                // actionTimer to b >> 1 (400 ms) matches the box's opening time in
                                // drawDialog, so the resumed message appears already open. resumed
                                // also stops showMessage from replaying sound 74.
                                keepTimer = true;
                                showMessage(lastMessage);
                            }
                            resumed = true;
                            needRepaint = true;
                            redrawTimer = 500;
                            a_4.c();
                            a(lastJingle);
                            actionTimer = b >> 1;
                        }
                    } else {
                        quitPending = false;
                        afterMatch();
                    }
                } else {
                    if (subState == 0) {
                        showMainMenu();
                    } else {
                        nextScreen = 0;
                        cmdPending = 4;
                        openDialog(75);
                        setCommands(cmdOk, null, cmdOptions, null);
                    }
                }
                break;
            case 12:
                gameState = 0;
                resetProgress();
                nextScreen = 1;
                break;
            default:
                break;
        }
    }

    /** Apply bonuses unlocked by cleared stages. */
    private void applyBonuses() {
        // a_22[2] is set when stage 0 is already cleared and the match is on a later stage;
        // a_22[0] likewise for stage 2. j() adds its extra result line only on the first clear of
        // stage 0 or 2 while the matching flag is 0.
        a_22[1] = 1;
        if (saveSlots[0] == 2 && j_3 > 0) {
            a_22[2] = 1;
        } else {
            a_22[2] = 0;
        }
        if (saveSlots[2] == 2 && j_3 > 2) {
            a_22[0] = 1;
        } else {
            a_22[0] = 0;
        }
    }

    /**
     * <p>Reset campaign save data.</p>
     */
    private void resetProgress() {
        // Stage 0 starts open and the rest locked. saveFlagA 1 queues the intro text, saveFlagB 0
        // allows the ending, and the defaults are written at once.
        saveSlots[0] = 1;
        for (int slot = 1; slot < 9; slot++) {
            saveSlots[slot] = 0;
        }
        saveFlagA = 1;
        j_3 = 0;
        saveFlagB = 0;
        g();
        matchInProgress = false;
        prevState = 3;
    }

    /**
     * Return random 24-bit integer.
     */
    public static final int a_5() {
        // Masking to 24 bits keeps the result in 0 to 16777215, so callers can take % n without
        // handling negatives. For example a_5() % 6 - 3 always lies in -3 to 2.
        return random.nextInt() & 0xffffff;
    }

    /**
     * <p>Show a dialog with the given text.</p>
     */
    private void openDialog(int textId) {
        h.a();
        if (gameState == 2 && i_3 != 1) {
            // In the match, except when i_3 is 1, the box fills the half screen below the top bar;
            // otherwise it sits between menuTop and the soft keys. Margins are 1/16 of the width
            // and of the free height, so a 176 px wide screen gives dlgX 11 and dlgW 154.
            dlgX = o_2 >> 4;
            int avail;
            dlgY = (avail = (GameMIDlet.p_2 >> 1) - topBarH) >> 4;
            dlgW = GameMIDlet.o_2 - (dlgX << 1);
            dlgH = (p_2 >> 1) - (dlgY << 1);
            dlgY += topBarH;
        } else {
            dlgX = o_2 >> 4;
            int avail;
            dlgY = (avail = p_2 - menuTop - softKeyH) >> 4;
            dlgW = GameMIDlet.o_2 - (dlgX << 1);
            dlgH = avail - (dlgY << 1);
            dlgY += menuTop;
        }
        // The box is never taller than it is wide.
        if (dlgH > dlgW) {
            dlgH = dlgW;
        }
        if (gameState == 1 && subState == 9) {
            h.a(null, "", 1, dlgX, dlgY, dlgW, dlgH, null);
        } else {
            h.a(dlgX, dlgY, dlgW, dlgH, 0, 1, new int[]{0xFFFFFF, -1, -1});
        }
        // For single matches (hasSave false), message 85 is built around the stage name instead of
        // using the campaign text.
        if (textId == 85 && !hasSave) {
            h.a(new StringBuffer().append(f.a_8(55)).append(f.a_8(101)).append(f.a_8(100)).append(f.a_8(101))
                    .append(teamNames[j_3]).append(f.a_8(101)).append(f.a_8(85)).toString());
        } else {
            h.a(f.a(textId, dialogLines));
        }
    }

    /**
     * <p>Set soft key options.</p>
     */
    private void setCommands(Command command, Image image, Command command1, Image image1) {
        removeCommands();
        if (command != null) {
            a_3.a(command, image);
        }
        if (command1 != null) {
            a_3.a(command1, image1);
        }
    }

    /**
     * <p>Clear all registered commands.</p>
     */
    private void removeCommands() {
        a_3.a(cmdYes);
        a_3.a(cmdNext);
        a_3.a(cmdStart);
        a_3.a(cmdBack);
        a_3.a(cmdOk);
        a_3.a(cmdCancel);
        a_3.a(cmdAlt);
        a_3.a(cmdOptions);
    }

    /**
     * <p>Handle a command or key in the menu and in the match.</p>
     */
    public final void a(Command command) {
        if (gameState == 1) {
            if (cmdPending == 0) {
                b(command);
            }
        } else if (gameState == 2) {
            if (command == cmdStart) {
                removeCommands();
                gameState = 3;
                nextScreen = 2;
                if (e.a(3) == 0) {
                    playSound(69, -1);
                }
            }
            // Confirms count only in the message, cutscene and goal phases. In the goal phase a
            // confirm asks for the next kickoff (h_6 5) directly instead of going through k().
            if (d_3 == 0 || d_3 == 4 || d_3 == 3) {
                if ((command == cmdOk || keyFire || keyDown) && actionTimer > b) {
                    if (h.a_2()) {
                        actionTimer = 0;
                        if (d_3 == 4) {
                            h_6 = 5;
                            confirmPending = 0;
                        } else {
                            confirmPending = 1;
                        }
                    } else {
                        actionTimer = c;
                        h.a(1);
                        confirmPending = 0;
                    }
                } else if (keyUp) {
                    actionTimer = c;
                    h.a(-1);
                }
            }
            keyUp = false;
            keyDown = false;
            keyFire = false;
            needRepaint = true;
        }
        // A key that no state took (a pending selection, a screen change) must not count for the
        // next one.
        keyUp = false;
        keyDown = false;
        keyFire = false;
    }

    /**
     * <p>Switches to the screen requested by the menus.</p>
     */
    public final void a() {
        if (matchInProgress) {
            e.b(7, 0);
        } else {
            e.b(7, 1);
        }
        // b() checks lastScreen to tell a return from screen 5 apart from the others.
        lastScreen = nextScreen;
        switch (nextScreen) {
            case 1:
                a_5.b(1);
                break;
            case 2:
                a_5.b(2);
                break;
            case 3:
                a_6.a_7 = e.a();
                e.b_2(2);
                break;
            case 5: {
                int[] scores = a_6.a_2(0, 0);
                a_7.a_8 = f.a(102, new String[]{new StringBuffer().append("").append(scores[0]).toString()});
                a_7.a = e.a();
                e.b_2(6);
                break;
            }
            default:
                break;
        }
        nextScreen = 0;
    }

    /**
     * <p>Paint the field layers.</p>
     */
    public final void a(Graphics graphics, boolean drawPlayers, boolean drawCrowd, boolean overlay) {
        // Order matters. The base pass draws background, wall, markings, objects, top goal and
        // players. The overlay pass draws side borders, the bottom goal and finally the top bar
        // over everything.
        if (!overlay) {
            d(graphics);
            e(graphics);
            f(graphics);
            if (drawCrowd) {
                g(graphics);
            }
            h(graphics);
            if (drawPlayers) {
                i(graphics);
            }
        } else {
            l(graphics);
            m(graphics);
            n(graphics);
        }
    }

    /**
     * <p>Paint the match screen.</p>
     */
    public final void b(Graphics graphics) {
        if (drawGame) {
            boolean dialog = needRepaint & d_3 == 0;
            // Messages for i_3 2, 3 or 4 sit over the duel screen. They are forced to draw every
            // frame and never take the field branch.
            int duelMessage = (i_3 == 3 ? 1 : 0) | (i_3 == 2 ? 1 : 0) | (i_3 == 4 ? 1 : 0);
            int fieldView = (d_3 == 1 ? 1 : 0) | (d_3 == 4 ? 1 : 0) | (dialog && duelMessage == 0 ? 1 : 0);
            if (i_3 == 2 || i_3 == 3 || i_3 == 4) {
                dialog = true;
            }
            if (fieldView != 0) {
                int savedRow = a_24.r;
                if (d_3 == 4) {
                    int unused = 0;
                    if (goalTimer > 900 && goalTimer < 1400) {
                        // Between 900 and 1400 ms of goalTimer the view shakes by -3 to 2 px per
                        // frame. a_24.r is restored below so the jitter never reaches the real
                        // scroll.
                        a_24.r += a_5() % 6 - 3;
                    }
                }
                graphics.setClip(0, topBarH, GameMIDlet.o_2, GameMIDlet.p_2);
                a(graphics, true, true, false);
                a(graphics, true, true, true);
                // The bare e_3 here is this class's static sprite-cell height, not a_24.e_3.
                // Outside d_3 4 the number rises one cell height as a_24.e_3 counts from 1500 to
                // 0; at 750 it has risen half a cell.
                if (a_24.e_3 > 0) {
                    if (d_3 == 4) {
                        a(graphics, a_24.f_3, a_24.b_3 - a_24.s,
                                a_24.c_3 - a_24.r - (1000 - a_24.e_3) * e_3 / 1000 - e_3, true);
                    } else {
                        a(graphics, a_24.f_3, a_24.b_3 - a_24.s,
                                a_24.c_3 - a_24.r - (1500 - a_24.e_3) * e_3 / 1500, true);
                    }
                }
                if (a_24.b_6) {
                    a(graphics, a_24.y, 2000);
                }
                a_24.r = savedRow;
            } else if (d_3 != 2 && (!dialog || duelMessage == 0)) {
                if (d_3 == 3 || dialog && duelMessage == 0) {
                    graphics.setClip(0, 0, GameMIDlet.o_2, GameMIDlet.p_2);
                    a_24.r = savedR;
                    a(graphics, false, false, false);
                    // The walker image holds three cells side by side.
                    int frameW = walkerImg.getWidth() / 3;
                    int frame;
                    // Walk cycle of cells 0, 1, 2, 0 at 128 ms each.
                    if ((frame = (cutsceneTimer >> 7) % 4) == 3) {
                        frame = 0;
                    }
                    int baseY = GameMIDlet.p_2 * 2 / 3 - walkerImg.getHeight();
                    int walkX;
                    // The walkers come in from the left for 2000 ms, stand still for 1000 ms, then
                    // follow g_5 / 30.
                    if (cutsceneTimer < 2000) {
                        walkX = -frameW * 3 + ((o_2 >> 1) + frameW) * cutsceneTimer / 2000;
                    } else if (cutsceneTimer >= 2000 && cutsceneTimer < 3000) {
                        frame = 0;
                        walkX = -frameW * 2 + (o_2 >> 1);
                    } else {
                        walkX = -frameW * 2 + (o_2 >> 1) + g_5 / 30;
                    }
                    int span = frameW + bannerImg.getWidth();
                    int worldX;
                    // f_6 / 30 turns world units into pixels; a_24.s is subtracted as the
                    // horizontal scroll.
                    int screenX = (worldX = walkX + (f_6 / 30 - (o_2 >> 1))) - a_24.s;
                    if (cutsceneTimer < 3000) {
                        if (!c_11) {
                            int player = a_24.j[0];
                            a(graphics, a_24.a_5[player].h, GameMIDlet.o_2 >> 1, baseY + walkerImg.getHeight(), false, 1,
                                    a_24.a_5[player].k, true, player > 1);
                        } else {
                            int player = a_24.j[1];
                            a(graphics, a_24.b_5[player].h, GameMIDlet.o_2 >> 1, baseY + walkerImg.getHeight(), false, 2,
                                    a_24.b_5[player].k, true, player > 2 || player == 2 && a_24.b_5[2].m > 64);
                        }
                    }
                    int clipRight = o_2 - 13;
                    int midY = baseY + (walkerImg.getHeight() >> 1);
                    graphics.setClip(0, 0, clipRight, p_2);
                    graphics.setColor(0x888888);
                    graphics.fillRect(screenX + (frameW >> 1), midY - 4, span, 4);
                    graphics.setColor(0);
                    graphics.fillRect(screenX + (frameW >> 1), midY - 5, span, 1);
                    int topY = midY - (walkerImg.getHeight() >> 1);
                    for (int walker = 0; walker < 2; walker++) {
                        int clipW = frameW;
                        int clipX = screenX;
                        // Each walker is clipped by hand so a partly visible cell shows only its
                        // own column of the sheet.
                        if (screenX + frameW > clipRight) {
                            clipW = clipRight - screenX;
                        }
                        if (screenX < 0) {
                            clipX = 0;
                            clipW = frameW + screenX;
                        }
                        if (screenX < clipRight && screenX + frameW > 0) {
                            graphics.setClip(0, topBarH, clipRight, p_2 - topBarH);
                            graphics.drawImage(shadowImg, screenX + (frameW >> 1),
                                    topY + walkerImg.getHeight() - (shadowImg.getHeight() >> 1), 17);
                            graphics.setClip(clipX, topY, clipW, walkerImg.getHeight());
                            graphics.drawImage(walkerImg, screenX - frame * frameW, topY, 20);
                        }
                        screenX += span;
                    }
                    int startX = screenX - span * 2;
                    int ropeY = topY + (walkerImg.getHeight() >> 1);
                    graphics.setClip(0, 0, clipRight, p_2);
                    graphics.setColor(0);
                    graphics.fillRect(startX + (frameW >> 1), ropeY, span, 2);
                    if (cutsceneTimer >= 3000) {
                        ropeY += 5;
                        int bannerY = ropeY - bannerImg.getHeight() / 2;
                        graphics.setClip(0, bannerY, clipRight, bannerImg.getHeight() / 2);
                        // The banner image holds two frames stacked vertically; it switches
                        // between them every 200 ms.
                        graphics.drawImage(bannerImg, startX + frameW,
                                bannerY - cutsceneTimer / 200 % 2 * bannerImg.getHeight() / 2, 20);
                    }
                    if (c_11 && a_24.e_3 > 0) {
                        a(graphics, a_24.f_3, o_2 >> 1, (p_2 >> 1) - (1000 - a_24.e_3) * e_3 / 1000, true);
                    }
                    redrawTimer = 500;
                    a(graphics, false, false, true);
                    needRepaint = false;
                }
            } else {
                graphics.setClip(0, 0, GameMIDlet.o_2, GameMIDlet.p_2);
                a_24.s = savedS;
                a_24.r = savedR;
                redrawTimer = 500;
                a(graphics, false, false, false);
                a(graphics, false, false, true);
                c(graphics);
                if (l_3 < 2250 && m_3 <= 0) {
                    if (a_24.d[0] == 4) {
                        a(graphics, a_24.g[0], 400);
                    } else {
                        a(graphics, a_24.f[0], 1500);
                    }
                }
            }
            if (d_3 == 4) {
                needRepaint = false;
                if (useGoalImage) {
                    goalBannerImg.getWidth();
                    goalBannerImg.getHeight();
                    int centerX = o_2 >> 1;
                    int y = (p_2 >> 1) - (goalBannerImg.getHeight() >> 1);
                    graphics.setClip(0, topBarH, o_2, p_2 - topBarH);
                    if (goalTimer <= 900) {
                        y += -n.b_2(goalTimer) * p_2 * 3 / 4000;
                    }
                    if (goalTimer > 900 && goalTimer < 1400) {
                        y += a_5() % 6 - 3;
                    }
                    graphics.drawImage(goalBannerImg, centerX - (goalBannerImg.getWidth() >> 1), y, 20);
                } else {
                    graphics.setClip(0, topBarH, o_2, p_2 - topBarH);
                    graphics.setFont(fontMono);
                    int centerX = o_2 >> 1;
                    int y = (p_2 >> 1) - (fontMono.getHeight() >> 1);
                    if (goalTimer <= 900) {
                        y += -n.b_2(goalTimer) * p_2 * 3 / 4000;
                    }
                    if (goalTimer > 900 && goalTimer < 1400) {
                        y += a_5() % 6 - 3;
                    }
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(goalText, centerX, y, 17);
                }
            }
            if (dialog && gameState != 4) {
                drawDialog(graphics);
                // Outside the field view the message box is the last thing drawn, so needRepaint
                // can stay off until something sets it again.
                if (fieldView == 0) {
                    needRepaint = false;
                }
            }
        }
    }

    /**
     * <p>Picks the overlay frame and offset for a duel pose.</p>
     */
    private void selectOverlay(int variant, int pose) {
        overlayFrame = 0;
        if (pose == 3 || pose == 4 || pose == 5) {
            overlayFrame = 1;
        }
        switch (pose) {
            case 0:
                overlayDx = 17;
                overlayDy = 6;
                break;
            case 1:
                overlayDx = 20;
                overlayDy = 0;
                break;
            case 2:
                overlayDx = 31;
                overlayDy = 1;
                break;
            case 3:
                overlayDx = 14;
                overlayDy = 2;
                break;
            case 4:
                overlayDx = 30;
                overlayDy = 0;
                break;
            case 5:
                overlayDx = 5;
                overlayDy = 0;
                break;
            case 6:
                overlayDx = 24;
                overlayDy = 0;
                break;
            default:
                break;
        }
        // Variants 1 and 2 move frame 1 by one pixel in opposite directions; variants 0 and 3 use
        // the table as is.
        if (variant == 1 && overlayFrame == 1) {
            overlayDx++;
        }
        if (variant == 2 && overlayFrame == 1) {
            overlayDx--;
        }
    }

    /** Horizontal position of a duel fighter. */
    private int duelX(int fighter) {
        int side = fighter;
        int reach = homeDuelImgs[0].getWidth() * 3 / 2;
        int centerX = GameMIDlet.o_2 >> 1;
        int unused = 0;
        int offset;
        if (a_24.k_4[side] <= 0) {
            int unusedKnock = 0;
            int knock;
            // knock stays 0 until l_3 reaches 1500 ms, then grows quadratically. At l_3 2250 it is
            // (750 * 2250 << 3) / 3000 = 4500, which pushes the fighter 4500 * reach / 3000, one
            // and a half reach widths.
            if ((knock = ((l_3 - 1500) * l_3 << 3) / 3000) < 0) {
                knock = 0;
            }
            offset = 0 + knock * reach / 3000;
        } else {
            offset = a_24.e[side] * reach / 3000;
            if (a_24.d[side] == 2) {
                offset -= ((1500 - a_24.o[side]) * reach >> 2) / 1500;
            }
            if (a_24.d[side] == 4 && a_24.g[side] < 400) {
                if (a_24.g[side] < 200) {
                    offset += a_24.g[side] * reach / 400 >> 1;
                } else {
                    offset += (reach >> 1) - (a_24.g[side] - 200) * k_3 / 400 >> 1;
                }
            }
            if (a_24.d[side] == 5) {
                offset -= k_3 / 5;
            }
        }
        if (a_24.k_4[side ^ 1] <= 0) {
            int knock;
            if ((knock = ((l_3 - 1500) * l_3 << 3) / 3000) < 0) {
                knock = 0;
            }
            // The standing fighter drifts back by one eighth of the fallen one's push.
            offset -= (knock * reach >> 3) / 3000;
        }
        if (a_24.b[side] == 1) {
            offset -= homeDuelImgs[1].getWidth() / 4;
        }
        int x;
        if (side == 0) {
            x = centerX - (reach - a_24.p[side] + offset);
        } else {
            x = centerX + (reach - a_24.p[side] + offset);
        }
        return x;
    }

    /** Vertical position of a duel fighter. */
    private int duelY(int fighter) {
        return (GameMIDlet.p_2 >> 1) + 52 + a_24.p[fighter];
    }

    /**
     * <p>Draw the duel screen.</p>
     */
    public final void c(Graphics graphics) {
        int unusedA = 0;
        int unusedB = 0;
        // The duel images are assumed loaded by loadGroup(4) in startMatch.
        int height = homeDuelImgs[0].getHeight();
        // The duel box is 176 x 104 px, centred, with a 170 x 98 px inner area inside a 3 px
        // border.
        int boxX = (GameMIDlet.o_2 >> 1) - 88;
        int boxY = (GameMIDlet.p_2 >> 1) - 52;
        int clipX = boxX + 3;
        int clipY = boxY + 3;
        int clipW = 170;
        int clipH = 98;
        int phaseTime = l_3;
        if (i_3 == 4) {
            phaseTime = m_3 + 2250;
        }
        // After 2250 ms the box shrinks linearly to nothing at 3000 ms; at 2625 it is 85 x 49 px
        // around the screen centre. For i_3 4, m_3 is offset by 2250, so the 750 ms that m_3
        // counts before message 10 are exactly this shrink.
        if (phaseTime > 2250) {
            int unused = 0;
            int left = 3000 - phaseTime;
            clipW = 170 * left / 750;
            clipH = 98 * left / 750;
            clipX = (GameMIDlet.o_2 >> 1) - (clipW >> 1);
            clipY = (GameMIDlet.p_2 >> 1) - (clipH >> 1);
        }
        int barY = 10 + boxY;
        if (phaseTime < 3000) {
            graphics.setClip(clipX - 3, clipY - 3, clipW + 6, clipH + 6);
            graphics.setColor(0);
            graphics.drawRect(clipX - 3, clipY - 3, clipW + 5, clipH + 5);
            graphics.setColor(8785);
            graphics.drawRect(clipX - 2, clipY - 2, clipW + 3, clipH + 3);
            graphics.drawRect(clipX - 1, clipY - 1, clipW + 1, clipH + 1);
        }
        // The border is drawn before this clamp; the clip itself is kept at least 1 px.
        if (clipW <= 0) {
            clipW = 1;
        }
        if (clipH <= 0) {
            clipH = 1;
        }
        if (a_24.e_3 > 0 && phaseTime < 2250) {
            int pointsX = duelX(1) - homeDuelImgs[0].getWidth() * 4 / 5;
            int pointsY = GameMIDlet.p_2 >> 1;
            int unused = 0;
            a(graphics, a_24.f_3, pointsX, pointsY - height / 3 - (1000 - a_24.e_3) * 22 / 1000, false);
        }
        graphics.setClip(clipX, clipY, clipW, clipH);
        for (int quarter = 0; quarter < 4; quarter++) {
            if ((quarter & 1) == 0) {
                graphics.setColor(539013);
            } else {
                graphics.setColor(27837);
            }
            // Quarters alternate two colours. The radius grows to the screen width and the pattern
            // turns one full circle over 3000 ms of l_3.
            int radius = l_3 * o_2 / 3000;
            graphics.fillArc((o_2 >> 1) - radius, (p_2 >> 1) - radius, radius << 1, radius << 1,
                    quarter * 90 + l_3 * 360 / 3000, 90);
        }
        int barW = 54;
        if (o_2 < 140) {
            barW = (o_2 >> 1) - 15;
        }
        if (!penaltyMode && phaseTime < 2250) {
            // Shows the seconds left of the 20 s limit, rounded up: a_2 0 shows 20 and 19999 shows
            // 1.
            a(graphics, (20999 - a_24.a_2) / 1000, GameMIDlet.o_2 >> 1, barY + 3, true);
        }
        graphics.setClip(clipX, clipY, clipW, clipH);
        // Pass 1 paints first and pass 0 on top. When side 1's d is 3 or 4 and side 0's is not,
        // the order swaps so side 1 ends up on top.
        for (int pass = 1; pass >= 0; pass--) {
            int side = pass;
            if ((a_24.d[1] == 3 || a_24.d[1] == 4) && a_24.d[0] != 3 && a_24.d[0] != 4) {
                side = pass == 1 ? 0 : 1;
            }
            // Bars are 54 px wide, or half the width less 15 on screens narrower than 140 px, and
            // stay at least 5 px inside the screen.
            int barX = Math.max(22 + boxX, 5);
            if (side == 1) {
                barX = Math.min(boxX + 176 - 22 - barW, o_2 - barW - 5);
            }
            graphics.setColor(0);
            graphics.fillRect(barX - 1, barY - 1, barW + 2, 8);
            // k_4 is read as per mille of the bar: below 333 red, below 666 yellow, otherwise
            // green. 500 fills half of barW.
            if (a_24.k_4[side] < 333) {
                graphics.setColor(0xff0000);
            } else if (a_24.k_4[side] < 666) {
                graphics.setColor(0xffff00);
            } else {
                graphics.setColor(0xff00);
            }
            graphics.setClip(clipX, clipY, clipW, clipH);
            if (side == 0) {
                graphics.fillRect(barX, barY, a_24.k_4[side] * barW / 1000, 6);
            } else {
                graphics.fillRect(barX + barW - a_24.k_4[side] * barW / 1000, barY, a_24.k_4[side] * barW / 1000, 6);
            }
            int x = duelX(side);
            int y = duelY(side);
            int pose = a_24.b[side];
            int alt = 0;
            if (side == 0) {
                if (a_24.a_5[a_24.j[0]].q == 3 || a_24.a_5[a_24.j[0]].q == 2) {
                    alt = 1;
                }
                if (alt != 0) {
                    selectOverlay(3, pose);
                } else {
                    selectOverlay(1, pose);
                }
            } else {
                if (a_24.b_5[a_24.j[1]].q == 3 || a_24.b_5[a_24.j[1]].q == 2) {
                    alt = 1;
                }
                if (alt != 0) {
                    selectOverlay(0, pose);
                } else {
                    selectOverlay(2, pose);
                }
            }
            // Side 1 mirrors the overlay offset because its images are anchored bottom right (40)
            // rather than bottom left (36).
            if (side == 1) {
                overlayDx = -overlayDx;
            }
            if (side == 0) {
                Image image;
                if (alt != 0) {
                    image = homeOverlayAltImgs[overlayFrame];
                } else {
                    image = homeOverlayImgs[overlayFrame];
                }
                // Anchors are Graphics bit sums: 20 is TOP | LEFT, 36 BOTTOM | LEFT, 40 BOTTOM |
                // RIGHT, 17 TOP | HCENTER, 3 both centres.
                graphics.drawImage(image, x + overlayDx, y - homeDuelImgs[pose].getHeight() + overlayDy, 36);
            } else if (side == 1) {
                Image image;
                if (alt != 0) {
                    image = awayOverlayAltImgs[overlayFrame];
                } else {
                    image = awayOverlayImgs[overlayFrame];
                }
                graphics.drawImage(image, x + overlayDx, y - homeDuelImgs[pose].getHeight() + overlayDy, 40);
            }
            if (side == 0) {
                graphics.drawImage(homeDuelImgs[pose], x, y, 36);
            } else if (side == 1) {
                graphics.drawImage(awayDuelImgs[pose], x, y, 40);
            }
        }
    }

    /**
     * <p>Draws a number using a digit strip, centered on the given point.</p>
     */
    public final void a(Graphics graphics, int value, int x, int y, boolean large) {
        Image digits;
        int digitW;
        if (!large) {
            digitW = (digits = this.smallDigits).getWidth() / 10;
        } else {
            digitW = (digits = bigDigits).getWidth() / 12;
        }
        int height = digits.getHeight();
        int count = 1;
        int limit = 10;
        int guard = 0;
        // guard caps the count at 6 digits. For 345, limit goes 10, 100, 1000, giving count 3 and
        // divisor 100.
        while (guard < 5 && value >= limit) {
            limit *= 10;
            count++;
            guard++;
        }
        int divisor = limit / 10;
        int left = x - (count * digitW >> 1);
        int top;
        // When the box fails these checks the whole number is skipped, not clipped.
        if ((top = y - (height >> 1)) > topBarH && top + height <= p_2 && left >= 0 && left + digitW * count <= o_2) {
            int digitX = left;
            for (int pos = 0; pos < count; pos++) {
                if (digitX < GameMIDlet.o_2) {
                    int clipW = digitW;
                    int digit = value / divisor % 10;
                    graphics.setClip(digitX, top, clipW, height);
                    graphics.drawImage(digits, digitX - digit * digitW, top, 20);
                }
                divisor /= 10;
                digitX += digitW;
            }
        }
    }

    /**
     * <p>Draw the field background.</p>
     */
    public final void d(Graphics graphics) {
        graphics.setColor(6316160);
        graphics.fillRect(0, 0, o_2, p_2);
        graphics.setColor(4210784);
        if (a_24.s < 25) {
            graphics.fillRect(0 - a_24.s - 5, 0, 30, p_2);
        }
        if (a_24.r < 25) {
            graphics.fillRect(0, -50 + wallImg.getHeight() - a_24.r, o_2, 12);
        }
    }

    /**
     * <p>Draw the wall along the top of the field.</p>
     */
    public final void e(Graphics graphics) {
        // Skipped once the view has scrolled below the wall.
        if (a_24.r > -50 + wallHeight) {
            return;
        }
        Image image;
        int width = (image = wallImg).getWidth();
        // Tiles snap to a grid starting at -13 so they do not slide against the scroll. Width 20
        // and s 47 give x 47, drawn at screen x 0.
        int x = -13 + (a_24.s + 13) / width * width;
        // Two extra tiles cover the partial ones at each edge.
        int count = o_2 / width + 2;
        for (int tile = 0; tile < count; tile++) {
            graphics.drawImage(image, x - a_24.s, -50 - a_24.r, 20);
            x += width;
        }
    }

    /**
     * <p>Draw the field markings.</p>
     */
    public final void f(Graphics graphics) {
        // Lines run every sixth of a_24.o_2, starting at the grid line at or above the scroll,
        // never above 0.
        int step = a_24.o_2 / 6;
        int lineY = Math.max(0, a_24.r / step * step);
        int count = p_2 / step + 2;
        for (int line = 0; line < count; line++) {
            graphics.setColor(0xF0F0F0);
            graphics.fillRect(0, lineY - a_24.r, o_2, 1);
            if (a_24.s < 25) {
                graphics.setColor(0x909090);
                graphics.fillRect(0 - a_24.s - 5, lineY - a_24.r, 30, 1);
            }
            if ((lineY += step) > a_24.o_2) {
                break;
            }
        }
        graphics.setColor(0xd0d0d0);
        graphics.fillRect(0 - a_24.s, (a_24.o_2 >> 1) - a_24.r - 1, a_24.m_2, 3);
        graphics.setColor(0x909090);
        graphics.fillRect(0 - a_24.s - 5, (a_24.o_2 >> 1) - a_24.r - 1, 30, 3);
        if (centerMarkImg != null) {
            graphics.drawImage(centerMarkImg, (a_24.m_2 >> 1) - a_24.s, (a_24.o_2 >> 1) - a_24.r, 3);
        }
    }

    /**
     * <p>Draw the animated field objects.</p>
     */
    public final void g(Graphics graphics) {
        // The sheet is 3 x 3 cells. The row is the object's u_2, and -1 means the slot is empty.
        // Type 1 animates over 2 cells and the others over 3, changing every 200 ms of t_2.
        // Positions are world units / 30.
        int cellWidth = a_21.getWidth() / 3;
        int cellHeight = a_21.getHeight() / 3;
        for (int item = 0; item < 4; item++) {
            if (a_24.u_2[item] != -1) {
                int x = a_24.r_2[item] / 30 - a_24.s - (cellWidth >> 1);
                int y = a_24.s_2[item] / 30 - a_24.r - (cellHeight >> 1);
                if (x + cellWidth >= 0 && x <= o_2 && y + cellHeight >= topBarH && y <= p_2) {
                    graphics.setClip(0, topBarH, o_2, p_2);
                    graphics.drawImage(shadowImg, x, y + (cellHeight >> 1), 20);
                    int top = y - (cellHeight >> 1);
                    int clipX = x;
                    int clipY = top;
                    int clipW = cellWidth;
                    int clipH = cellHeight;
                    if (x < 0) {
                        clipW = cellWidth + x;
                        clipX = 0;
                    } else if (x + cellWidth > o_2) {
                        clipW = o_2 - x;
                    }
                    if (top < topBarH) {
                        clipH = cellHeight - topBarH + top;
                        clipY = topBarH;
                    } else if (top + cellHeight > p_2) {
                        clipH = p_2 - top;
                    }
                    int frame;
                    if (a_24.u_2[item] == 1) {
                        frame = a_24.t_2[item] / 200 % 2;
                    } else if (a_24.u_2[item] == 0) {
                        frame = a_24.t_2[item] / 200 % 3;
                    } else {
                        frame = a_24.t_2[item] / 200 % 3;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    graphics.drawImage(a_21, x - frame * cellWidth, top - a_24.u_2[item] * cellHeight, 20);
                }
            }
        }
    }

    /**
     * <p>Draw the goal at the top of the field.</p>
     */
    public final void h(Graphics graphics) {
        if (a_24.r > 0) {
            return;
        }
        // The clip keeps the goal within the field width.
        graphics.setClip(0 - a_24.s, topBarH, a_24.m_2, p_2);
        int width = fenceImg.getWidth();
        int goalX = (a_24.m_2 >> 1) - (goalMouthImg.getWidth() >> 1);
        graphics.drawImage(goalMouthImg, goalX - a_24.s, 2 - a_24.r - fenceImg.getHeight(), 20);
        int rightStart = goalMouthImg.getWidth() - a_24.s;
        // Fence tiles are laid outward from the goal mouth until the left run passes x 0. The
        // right run is anchored bottom left (36) and the left run bottom right (40).
        for (int offset = 0; goalX - offset > 0; offset += width) {
            graphics.drawImage(fenceImg, goalX + offset + rightStart, 0 - a_24.r, 36);
            graphics.drawImage(fenceImg, goalX - offset - a_24.s, 0 - a_24.r, 40);
        }
        graphics.setClip(0, topBarH, o_2, p_2);
        graphics.drawImage(postImg, goalX + 1 - a_24.s, 0 - a_24.r, 40);
        graphics.drawImage(postImg, -1 - a_24.s, 0 - a_24.r, 36);
        graphics.drawImage(postImg, a_24.m_2 - a_24.s, 0 - a_24.r, 40);
    }

    /**
     * <p>Draw a field player with shadow and energy bar.</p>
     */
    public final void a(Graphics graphics, int frame, int x, int y, boolean flag, int team, int energy, boolean plainShadow,
                        boolean altSprites) {
        int left = x - (cellW >> 1);
        int top = y - StreetSoccerII.e_3;
        if (left + cellW >= 0 && top + StreetSoccerII.e_3 >= 0 && left < GameMIDlet.o_2 && top < GameMIDlet.p_2) {
            int frameIndex = frame;
            // Player sheets are 5 cells across and 10 down, with cellW and e_3 measured in
            // loadGroup(3). Frame 12 is column 2, row 2.
            int srcX = frame % 5 * cellW;
            int srcY = frameIndex / 5 * StreetSoccerII.e_3;
            int clipX = left;
            int clipY = top;
            int clipW = cellW;
            int clipH = StreetSoccerII.e_3;
            if (left + cellW > GameMIDlet.o_2) {
                clipW = o_2 - left;
            }
            if (top + StreetSoccerII.e_3 > GameMIDlet.p_2) {
                clipH = p_2 - top;
            }
            if (left < 0) {
                clipX = 0;
                clipW = cellW + left;
            }
            if (top < topBarH) {
                clipY = topBarH;
                clipH = StreetSoccerII.e_3 + top - topBarH;
            }
            Image sprites = this.homeSprites;
            if (altSprites) {
                sprites = homeSpritesAlt;
            }
            if (team == 2) {
                sprites = awaySpritesA;
                if (altSprites) {
                    sprites = awaySpritesAAlt;
                }
                // Away sheets cycle with the stage: j_3 % 3 picks A, B or C, so stages 0, 3 and 6
                // share one.
                if (j_3 % 3 == 1) {
                    sprites = awaySpritesB;
                    if (altSprites) {
                        sprites = awaySpritesBAlt;
                    }
                }
                if (j_3 % 3 == 2) {
                    sprites = awaySpritesC;
                    if (altSprites) {
                        sprites = awaySpritesCAlt;
                    }
                }
            }
            if (energy > 0) {
                if (!plainShadow) {
                    graphics.setClip(0, topBarH, o_2, p_2 - topBarH);
                    graphics.drawImage(activeShadowImg, left + (cellW >> 1),
                            top + StreetSoccerII.e_3 - (activeShadowImg.getHeight() >> 1), 17);
                } else {
                    graphics.setClip(0, topBarH, o_2, p_2 - topBarH);
                    graphics.drawImage(shadowImg, left + (cellW >> 1),
                            top + StreetSoccerII.e_3 - (shadowImg.getHeight() >> 1), 17);
                }
            }
            graphics.setClip(clipX, clipY, clipW, clipH);
            graphics.drawImage(sprites, left - srcX, top - srcY, 20);
            if (energy > 0) {
                int barX = left + (cellW >> 2);
                int barY = top + (StreetSoccerII.e_3 * 5 >> 2);
                int barH = 2;
                int barW = cellW >> 1;
                graphics.setClip(0, 0, o_2, p_2);
                graphics.setColor(0xff00);
                if (barY + 2 >= topBarH && barY < p_2) {
                    if (barY < topBarH) {
                        barH = topBarH - barY;
                        barY = topBarH;
                    }
                    // energy is per mille: 1000 fills barW + 1 px.
                    graphics.fillRect(barX, barY, energy * (barW + 1) / 1000, barH);
                    graphics.setColor(0);
                    graphics.drawRect(barX - 1, barY - 1, barW + 1, barH + 1);
                }
            }
        }
    }

    /**
     * <p>Draw a goalkeeper with shadow.</p>
     */
    public final void a(Graphics graphics, int frame, int x, int y, boolean flag, int team) {
        int frameW = this.keeperSprites.getWidth() / 3;
        // Cell height is the sheet height over 4, halved: a 160 px sheet gives 20 px cells, three
        // per row.
        int frameH = (this.keeperSprites.getHeight() >> 2) * 2 / 4;
        int left = x - frameW / 2;
        int top = y - frameH;
        if (left + frameW >= 0 && top + frameH >= 0 && left < GameMIDlet.o_2 && top < GameMIDlet.p_2) {
            int frameIndex = frame;
            int srcX = frame % 3 * frameW;
            int srcY = frameIndex / 3 * frameH;
            int clipX = left;
            int clipY = top;
            int clipW = frameW;
            int clipH = frameH;
            if (left + frameW > GameMIDlet.o_2) {
                clipW = o_2 - left;
            }
            if (top + frameH > GameMIDlet.p_2) {
                clipH = p_2 - top;
            }
            if (left < 0) {
                clipX = 0;
                clipW = frameW + left;
            }
            if (top < topBarH) {
                clipY = topBarH;
                clipH = frameH + top - topBarH;
            }
            Image sprites = this.keeperSprites;
            graphics.setClip(0, topBarH, o_2, p_2 - topBarH);
            graphics.drawImage(shadowImg, left + (frameW >> 1), top + frameH - (shadowImg.getHeight() >> 1), 17);
            graphics.setClip(clipX, clipY, clipW, clipH);
            graphics.drawImage(sprites, left - srcX, top - srcY, 20);
        }
    }

    /**
     * <p>Draw players, ball and runner in depth order.</p>
     */
    public final void i(Graphics graphics) {
        int ballDrawn = 0;
        int runnerDrawn = 0;
        // Painter's order: ids below 4 are home players (a_5) and 4 to 7 are away players (b_5, id
        // - 4). The ball and runner are drawn just before the first player whose g is larger than
        // theirs, or after everyone. Overlaps come out right only while a lists the slots in
        // ascending g.
        for (int slot = 0; slot < 8; slot++) {
            int id;
            if ((id = a_24.a[slot]) < 4) {
                if (ballDrawn == 0 && a_24.a_7.b < a_24.a_5[id].g) {
                    k(graphics);
                    ballDrawn = 1;
                }
                if (runnerDrawn == 0 && a_24.D < a_24.a_5[id].g) {
                    j(graphics);
                    runnerDrawn = 1;
                }
                // Index 0 on each side is drawn with the keeper sheet, without a bar or icons.
                if (id == 0) {
                    a(graphics, a_24.a_5[id].h, a_24.a_5[id].a_2() - a_24.s,
                            a_24.a_5[id].b_2() - a_24.r, false, 1);
                } else {
                    boolean alt = false;
                    if (a_24.a_5[id].q == 3 || a_24.a_5[id].q == 2) {
                        alt = true;
                    }
                    a(graphics, a_24.a_5[id].h, a_24.a_5[id].a_2() - a_24.s,
                            a_24.a_5[id].b_2() - a_24.r, false, 1, a_24.a_5[id].k, a_24.t != id, alt);
                    int iconW = statusIcons.getWidth() / 3;
                    int iconX = a_24.a_5[id].a_2() - a_24.s - (iconW >> 1);
                    int height = statusIcons.getHeight();
                    int iconY = a_24.a_5[id].b_2() - a_24.r - e_3 - height * 3 / 2;
                    // Icons 0, 1 and 2 use strip cells 1, 0 and 2. Each icon drawn moves the next
                    // one up by one icon height, so absent icons leave no gap.
                    for (int icon = 0; icon < 3; icon++) {
                        int clipX = iconX;
                        int clipY = iconY;
                        int clipW = iconW;
                        int clipH = height;
                        if (iconX + iconW > GameMIDlet.o_2) {
                            clipW = o_2 - iconX;
                        }
                        if (iconY + height > GameMIDlet.p_2) {
                            clipH = p_2 - iconY;
                        }
                        if (iconX < 0) {
                            clipX = 0;
                            clipW = iconW + iconX;
                        }
                        if (iconY < topBarH) {
                            clipY = topBarH;
                            clipH = height + iconY - topBarH;
                        }
                        graphics.setClip(clipX, clipY, clipW, clipH);
                        if (icon == 0 && a_24.a_5[id].t > 0) {
                            graphics.drawImage(statusIcons, iconX - iconW, iconY, 20);
                            iconY -= height;
                        }
                        if (icon == 1 && a_24.a_5[id].s > 0) {
                            graphics.drawImage(statusIcons, iconX, iconY, 20);
                            iconY -= height;
                        }
                        if (icon == 2 && a_24.a_5[id].u > 0) {
                            graphics.drawImage(statusIcons, iconX - iconW * 2, iconY, 20);
                            iconY -= height;
                        }
                    }
                }
            } else {
                id -= 4;
                if (ballDrawn == 0 && a_24.a_7.b < a_24.b_5[id].g) {
                    k(graphics);
                    ballDrawn = 1;
                }
                if (runnerDrawn == 0 && a_24.D < a_24.b_5[id].g) {
                    j(graphics);
                    runnerDrawn = 1;
                }
                if (id != 0) {
                    boolean alt = false;
                    if (a_24.b_5[id].q == 3 || a_24.b_5[id].q == 2 && a_24.b_5[id].m > 64) {
                        alt = true;
                    }
                    a(graphics, a_24.b_5[id].h, a_24.b_5[id].a_2() - a_24.s,
                            a_24.b_5[id].b_2() - a_24.r, false, 2, a_24.b_5[id].k, true, alt);
                    int iconW = statusIcons.getWidth() / 3;
                    int iconX = a_24.b_5[id].a_2() - a_24.s - (iconW >> 1);
                    int height = statusIcons.getHeight();
                    int iconY = a_24.b_5[id].b_2() - a_24.r - e_3 - height * 3 / 2;
                    for (int icon = 0; icon < 3; icon++) {
                        int clipX = iconX;
                        int clipY = iconY;
                        int clipW = iconW;
                        int clipH = height;
                        if (iconX + iconW > GameMIDlet.o_2) {
                            clipW = o_2 - iconX;
                        }
                        if (iconY + height > GameMIDlet.p_2) {
                            clipH = p_2 - iconY;
                        }
                        if (iconX < 0) {
                            clipX = 0;
                            clipW = iconW + iconX;
                        }
                        if (iconY < topBarH) {
                            clipY = topBarH;
                            clipH = height + iconY - topBarH;
                        }
                        graphics.setClip(clipX, clipY, clipW, clipH);
                        if (icon == 0 && a_24.b_5[id].t > 0) {
                            graphics.drawImage(statusIcons, iconX - iconW, iconY, 20);
                            iconY -= height;
                        }
                        if (icon == 1 && a_24.b_5[id].s > 0) {
                            graphics.drawImage(statusIcons, iconX, iconY, 20);
                            iconY -= height;
                        }
                        if (icon == 2 && a_24.b_5[id].u > 0) {
                            graphics.drawImage(statusIcons, iconX - iconW * 2, iconY, 20);
                            iconY -= height;
                        }
                    }
                } else {
                    a(graphics, a_24.b_5[id].h, a_24.b_5[id].a_2() - a_24.s,
                            a_24.b_5[id].b_2() - a_24.r, false, 2);
                }
            }
        }
        if (ballDrawn == 0) {
            k(graphics);
        }
        if (runnerDrawn == 0) {
            j(graphics);
        }
        // Pointer over the controlled player, pinned to the screen edge when off screen
        int direction = 2;
        int pointerX = a_24.a_5[a_24.t].a_2() - a_24.s;
        int pointerY = a_24.a_5[a_24.t].b_2() - a_24.r - e_3 - pointerImg.getHeight();
        int pointerW = pointerImg.getWidth() >> 2;
        int height = pointerImg.getHeight();
        int offScreen = 1;
        if (pointerX >= 0 && pointerX + pointerW < o_2 && pointerY + height >= topBarH && pointerY + height < p_2) {
            offScreen = 0;
        } else {
            if (pointerX < 0) {
                pointerX = 0;
                direction = 1;
            }
            if (pointerY < topBarH) {
                pointerY = topBarH;
                direction = 0;
            }
            if (pointerX + pointerW >= o_2) {
                pointerX = o_2 - pointerW;
                direction = 3;
            }
            if (pointerY + height >= p_2) {
                pointerY = p_2 - height;
                direction = 2;
            }
        }
        if (offScreen != 0) {
            graphics.setClip(pointerX, pointerY, pointerW, height);
            graphics.drawImage(pointerImg, pointerX - direction * pointerW, pointerY, 20);
        }
    }

    public final void j(Graphics graphics) {
        // The runner appears only from stage index 4 on, and is hidden while a_24.c_6 is false and
        // a_24.B exceeds 3000.
        if (!a_24.c_6 && a_24.B > 3000 || j_3 < 4) {
            return;
        }
        int x = a_24.C / 30 - a_24.s;
        int y = a_24.D / 30 - a_24.r;
        graphics.setClip(x - runnerSprites.getWidth() / 8, topBarH, runnerSprites.getWidth() / 4, p_2);
        // Cells alternate every 200 ms; adding 2 picks the other pair of the four cells, depending
        // on F and c_6.
        int frame = a_24.E % 400 / 200;
        if (a_24.F == -1 && a_24.c_6 || a_24.F == 1 && !a_24.c_6) {
            frame += 2;
        }
        graphics.drawImage(runnerSprites, x - runnerSprites.getWidth() / 8 - frame * runnerSprites.getWidth() / 4, y, 6);
    }

    /**
     * <p>Draw the ball with shadow and trail effect.</p>
     */
    public final void k(Graphics graphics) {
        graphics.setClip(0, topBarH, o_2, p_2);
        if (a_24.a_7.c > 0) {
            // The larger a_7.c, the smaller the shadow: size is width * (201 - c) / 200, never
            // under 3 px. A 12 px ball at c 100 gives 6 px. The shadow also moves down and right
            // by c / 30 and c / 15.
            int size = Math.max(3, ballFrames[0].getWidth() * (201 - a_24.a_7.c) / 200);
            graphics.setColor(328965);
            graphics.fillArc(a_24.a_7.b() - a_24.s + a_24.a_7.c / 30 - (size >> 1),
                    a_24.a_7.c() - a_24.r + a_24.a_7.c / 15 - (size >> 1), size, size, 0, 360);
        }
        graphics.drawImage(ballFrames[a_24.a_7.a()], a_24.a_7.b() - a_24.s, a_24.a_7.c() - a_24.r, 3);
        if (a_24.a_7.i > 0) {
            int trailW = trailImg.getWidth() / 3;
            int height = trailImg.getHeight();
            // Trail positions are kept scaled by 33333, so the small per-part steps add up before
            // being divided back to pixels.
            int scale = 33333;
            int px = (a_24.a_7.b() - a_24.s - (trailW >> 1)) * scale;
            int py = (a_24.a_7.c() - a_24.r - (height >> 1)) * scale;
            int speed = a_24.a_7.e * 3 / 2 / 30;
            int unusedA = 0;
            int unusedB = 0;
            for (int part = 0; part < 10; part++) {
                int frame = 0;
                // Parts 0 to 3 use trail frame 0, parts 4 to 6 frame 1 and parts 7 to 9 frame 2.
                // The sideways jitter grows with the part index.
                if (part > 6) {
                    frame = 2;
                } else if (part > 3) {
                    frame = 1;
                }
                int dx = -speed * n.a_3(a_24.a_7.g + 900);
                int dy = speed * n.a_3(a_24.a_7.g);
                int nextX = px + dx;
                int nextY = py + dy;
                px = nextX + (part * dy * (a_5() % 128 - 64) >> 8);
                py = nextY - (part * dx * (a_5() % 128 - 64) >> 8);
                int x = px / scale;
                int y = py / scale;
                if (x + trailW > 0 && y + height > topBarH && x < o_2 && y < p_2) {
                    int clipX = x;
                    int clipY = y;
                    int clipW = trailW;
                    int clipH = height;
                    if (x < 0) {
                        clipX = 0;
                        clipW = trailW + x;
                    }
                    if (y < topBarH) {
                        clipY = topBarH;
                        clipH = height - (topBarH - y);
                    }
                    if (x + trailW > o_2) {
                        clipW = o_2 - x;
                    }
                    if (y + height > p_2) {
                        clipH = p_2 - y;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    graphics.drawImage(trailImg, x - frame * trailW, y, 20);
                }
            }
        }
    }

    /**
     * <p>Draw the left and right field borders.</p>
     */
    public final void l(Graphics graphics) {
        graphics.setClip(0, topBarH, GameMIDlet.o_2, GameMIDlet.p_2);
        // The left border shows only when scrolled past the field's left edge, the right one only
        // when s passes m_2 - o_2.
        if (a_24.s < 0) {
            Image image;
            int height = (image = leftSideImg).getHeight();
            int y = (a_24.r + 50) / height * height - 50;
            int count = p_2 / height + 2;
            for (int tile = 0; tile < count; tile++) {
                graphics.drawImage(image, 0 - a_24.s, y - a_24.r, 24);
                y += height;
            }
        }
        if (a_24.s > a_24.m_2 - o_2) {
            int height = rightSideImg.getHeight();
            int y = (a_24.r + 50) / height * height - 50 - a_24.r;
            int count = p_2 / height + 2;
            for (int tile = 0; tile < count; tile++) {
                graphics.drawImage(rightSideImg, a_24.m_2 - a_24.s, y, 20);
                y += height;
            }
        }
    }

    /**
     * <p>Draw the goal at the bottom of the field.</p>
     */
    public final void m(Graphics graphics) {
        // Drawn only when the scroll is near the bottom of the field.
        if (a_24.r < a_24.o_2 - fenceImg.getHeight() - p_2) {
            return;
        }
        int edge;
        int inset;
        if ((edge = 0 - a_24.s) < 0) {
            inset = edge * -1;
        } else {
            inset = 0;
        }
        graphics.setClip(0 - a_24.s + inset, topBarH, a_24.m_2 - inset, p_2);
        int width = fenceImg.getWidth();
        int goalX = (a_24.m_2 >> 1) - (goalMouthImg.getWidth() >> 1);
        graphics.drawImage(goalMouthImg, goalX - a_24.s, 2 + a_24.o_2 - a_24.r - fenceImg.getHeight(), 20);
        int unused = 0;
        for (int offset = 0; offset < goalX; offset += width) {
            graphics.drawImage(fenceImg, goalX + offset + goalMouthImg.getWidth() - a_24.s, a_24.o_2 - a_24.r, 36);
            graphics.drawImage(fenceImg, goalX - offset - a_24.s, a_24.o_2 - a_24.r, 40);
        }
        graphics.setClip(0, topBarH, o_2, p_2);
        graphics.drawImage(postImg, goalX + 1 - a_24.s, a_24.o_2 - a_24.r, 40);
        graphics.drawImage(postImg, 0 - a_24.s, a_24.o_2 - a_24.r, 40);
        graphics.drawImage(postImg, a_24.m_2 - a_24.s - 1, a_24.o_2 - a_24.r, 36);
    }

    /**
     * <p>Draw the power bar, filled in proportion to value / max.</p>
     */
    public final void a(Graphics graphics, int value, int max) {
        int x = (GameMIDlet.o_2 >> 1) - (powerBarImg.getWidth() >> 1);
        int y = GameMIDlet.p_2 - powerBarImg.getHeight() * 3;
        // In the duel phase the bar area is cleared to black before the fill.
        if (d_3 == 2) {
            graphics.setClip(x, y, powerBarImg.getWidth(), powerBarImg.getHeight());
            graphics.setColor(0);
            graphics.fillRect(x, y, powerBarImg.getWidth(), powerBarImg.getHeight());
        }
        if (value > 0) {
            // The fill snaps to 24 steps plus 1 px: value 750 of max 1500 on a 96 px bar clips to
            // 12 * 4 + 1 = 49 px.
            graphics.setClip(x, y, value * 24 / max * (powerBarImg.getWidth() / 24) + 1, powerBarImg.getHeight());
            graphics.drawImage(powerBarImg, x, y, 20);
        }
    }

    /**
     * <p>Draw the top bar with score and clock.</p>
     */
    public final void n(Graphics graphics) {
        Image digits = this.bigDigits;
        int centerX = GameMIDlet.o_2 >> 1;
        int digitY = (topBarH >> 1) - (digits.getHeight() >> 1);
        // The big digit strip has 12 equal cells. Cells 0 to 9 are digits, cell 11 goes between
        // minutes and seconds, and cell 10 goes between the scores. A digit is drawn by clipping
        // to one cell and shifting the strip left by digit * digitW.
        int digitW = digits.getWidth() / 12;
        // The top bar is repainted only once redrawTimer reaches 500, so the clock updates twice a
        // second. Other code forces a repaint by setting redrawTimer to 500, and the counter
        // restarts here.
        if (redrawTimer >= 500) {
            if (topBarTile != null) {
                graphics.setClip(0, 0, GameMIDlet.o_2, topBarH);
                for (int x = 0; x < o_2; x += topBarTile.getWidth()) {
                    graphics.drawImage(topBarTile, x, 0, 20);
                }
                graphics.setColor(0);
                graphics.fillRect(0, topBarH - 1, o_2, 1);
            } else {
                graphics.setClip(0, 0, GameMIDlet.o_2, topBarH);
                graphics.setColor(4815822);
                graphics.fillRect(0, 0, o_2, topBarH);
                graphics.setColor(0);
                graphics.fillRect(0, topBarH - 1, o_2, 1);
                graphics.setColor(804721);
                graphics.fillRect(0, topBarH - 2, o_2, 1);
            }
            // The 999 makes the clock round whole seconds up. At matchClock 0 remaining is 90999
            // ms, shown as 01:30. It first reads 00:00 at 90000, the same point where the tick
            // ends the half.
            int remaining = 90999 - matchClock;
            clockSec = remaining / 1000 % 60;
            clockMin = remaining / 60000;
            redrawTimer = 0;
            int x = centerX + digitW;
            // Below 10, cell 0 is drawn as the leading digit, so the clock always shows four
            // digits.
            if (clockMin < 10) {
                graphics.setClip(x, digitY, digitW, digits.getHeight());
                graphics.drawImage(digits, x, digitY, 20);
            } else {
                graphics.setClip(x, digitY, digitW, digits.getHeight());
                graphics.drawImage(digits, x - clockMin / 10 * digitW, digitY, 20);
            }
            x += digitW;
            graphics.setClip(x, digitY, digitW, digits.getHeight());
            graphics.drawImage(digits, x - clockMin % 10 * digitW, digitY, 20);
            x += digitW;
            graphics.setClip(x, digitY, digitW, digits.getHeight());
            graphics.drawImage(digits, x - 11 * digitW, digitY, 20);
            x += digitW;
            if (clockSec < 10) {
                graphics.setClip(x, digitY, digitW, digits.getHeight());
                graphics.drawImage(digits, x, digitY, 20);
            } else {
                graphics.setClip(x, digitY, digitW, digits.getHeight());
                graphics.drawImage(digits, x - clockSec / 10 * digitW, digitY, 20);
            }
            x += digitW;
            graphics.setClip(x, digitY, digitW, digits.getHeight());
            graphics.drawImage(digits, x - clockSec % 10 * digitW, digitY, 20);
            int scoreX = (o_2 >> 1) - digitW * 6;
            int homeGoals = n.q_2[0];
            int awayGoals = n.q_2[1];
            // A score of 10 or more adds a tens digit. The home tens take the slot left of the
            // units; the away units move right to make room.
            if (homeGoals >= 10) {
                graphics.setClip(scoreX, digitY, digitW, digits.getHeight());
                graphics.drawImage(digits, scoreX - homeGoals / 10 * digitW, digitY, 20);
            }
            scoreX += digitW;
            graphics.setClip(scoreX, digitY, digitW, digits.getHeight());
            graphics.drawImage(digits, scoreX - homeGoals % 10 * digitW, digitY, 20);
            scoreX += digitW;
            graphics.setClip(scoreX, digitY, digitW, digits.getHeight());
            graphics.drawImage(digits, scoreX - 10 * digitW, digitY, 20);
            scoreX += digitW;
            if (awayGoals >= 10) {
                graphics.setClip(scoreX, digitY, digitW, digits.getHeight());
                graphics.drawImage(digits, scoreX - awayGoals / 10 * digitW, digitY, 20);
                scoreX += digitW;
            }
            graphics.setClip(scoreX, digitY, digitW, digits.getHeight());
            graphics.drawImage(digits, scoreX - awayGoals % 10 * digitW, digitY, 20);
        }
    }

    /** Paints the current screen. */
    public final void a(Graphics graphics, boolean full) {
        if (gameState == 1) {
            // The menu body is repainted only when needRepaint is set. A multi-line title
            // animates, so it is drawn every frame.
            if (needRepaint && nextScreen != 5) {
                graphics.setClip(0, 0, GameMIDlet.o_2, GameMIDlet.p_2);
                o(graphics);
                if (titleLines.length == 1) {
                    drawTitle(graphics);
                }
                switch (subState) {
                    case 0:
                        drawMenuList(graphics, this.menuIndex);
                        break;
                    case 3:
                        if (slotMode == 0) {
                            drawMenuList(graphics, j_3);
                        }
                        if (slotMode != 0) {
                            drawDialog(graphics);
                        }
                        break;
                    case 4:
                    case 8:
                    case 9:
                    case 12:
                        drawDialog(graphics);
                        break;
                    default:
                        break;
                }
                needRepaint = false;
            }
            if (titleLines.length > 1 && subState != 11) {
                drawTitle(graphics);
            }
            graphics.setClip(0, 0, GameMIDlet.o_2, GameMIDlet.p_2);
            switch (subState) {
                case 11:
                    if (endingImg != null && backgroundTile != null) {
                        if (!endingShown) {
                            graphics.setClip(0, 0, StreetSoccerII.o_2, p_2);
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, StreetSoccerII.o_2, p_2);
                            drawDialog(graphics);
                            break;
                        }
                        graphics.setClip(0, 0, StreetSoccerII.o_2, p_2);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, StreetSoccerII.o_2, p_2);
                        Math.max(2000 - endingTimer, 0);
                        int height = backgroundTile.getHeight();
                        if (endingImg.getHeight() > height) {
                            height = endingImg.getHeight();
                        }
                        int top = p_2 / 2 - height / 2;
                        // The backdrop scrolls 1 px per 60 ms of scrollOffset.
                        int tileX = -scrollOffset / 60 % backgroundTile.getWidth();
                        int tiles = 1 + (StreetSoccerII.o_2 - tileX) / backgroundTile.getWidth();
                        for (int tile = 0; tile < tiles; tile++) {
                            graphics.drawImage(backgroundTile, tileX, top, 20);
                            tileX += backgroundTile.getWidth();
                        }
                        graphics.setClip(0, 0, StreetSoccerII.o_2, p_2);
                        graphics.drawImage(endingImg, StreetSoccerII.o_2 >> 1, top + height, 33);
                        graphics.fillRect(0, 0, StreetSoccerII.o_2, top);
                        graphics.fillRect(0, top + height, StreetSoccerII.o_2, p_2 - (top + height));
                        // Fade bands above and below the picture
                        int rows;
                        // shade is fixed point with 16 fraction bits. fadeStep works out to 4 <<
                        // 18, a drop of 16 per two-row band, so starting from 220 the bands stop
                        // after 14 (28 rows) unless rows runs out first. The colour puts shade in
                        // blue and half of it in green.
                        int range = (rows = p_2 - backgroundTile.getHeight() >> 1) * 4;
                        int unusedA = 0;
                        int fadeStep = (range << 18) / rows;
                        int shade = 220 << 16;
                        int unusedB = 0;
                        int width = StreetSoccerII.o_2;
                        int below = p_2 + height >> 1;
                        int above = p_2 - height >> 1;
                        for (int row = 0; row < rows; row += 2) {
                            graphics.setColor((shade >> 16) + (shade >> 17 << 8));
                            graphics.fillRect(0, row + below, width, 2);
                            graphics.fillRect(0, -row + above, width, 2);
                            if ((shade -= fadeStep) < 0) {
                                break;
                            }
                        }
                        break;
                    }
                    drawDialog(graphics);
                    break;
                default:
                    break;
            }
        } else if (gameState == 2) {
            b(graphics);
        }
        if (gameState == 4) {
            if (!transitionDrawn) {
                transitionDrawn = true;
                // The backdrop under the bar is drawn once: the match view when loading began from
                // the match, otherwise the plain background.
                if (prevState != 2) {
                    o(graphics);
                } else {
                    b(graphics);
                }
            }
            graphics.setClip(0, 0, GameMIDlet.o_2, GameMIDlet.p_2);
            if (paused) {
                o(graphics);
            }
            int barH = GameMIDlet.p_2 >> 4;
            int barW = GameMIDlet.o_2 >> 1;
            graphics.setColor(0xFFFFFF);
            graphics.fillRect((GameMIDlet.o_2 >> 1) - (barW >> 1) - 1, p_2 / 2 - barH - 1, barW + 3, barH + 3);
            graphics.setColor(0);
            graphics.fillRect((GameMIDlet.o_2 >> 1) - (barW >> 1), p_2 / 2 - barH, barW + 1, barH + 1);
            graphics.setColor(0xFFFFFF);
            // Fill width is barW * loadStep / loadTotal - 1. With barW 88, step 4 of 8 fills 43
            // px.
            graphics.fillRect((GameMIDlet.o_2 >> 1) - (barW >> 1) + 1, p_2 / 2 - barH + 1, barW * loadStep / loadTotal - 1,
                    barH - 1);
        }
    }

    /**
     * <p>Paints the title, scrolling through its lines when there is more than one.</p>
     */
    private void drawTitle(Graphics graphics) {
        int top;
        int lineY = top = (menuTop >> 1) - (fontLargeH >> 1) + 0;
        if (cmdPending == 0) {
            int line = titleScroll / 1000;
            int shift = 0;
            int unused = 0;
            int lineH = fontLargeH + 5;
            // Each title line holds for 500 ms, then slides up one line height over the next 500
            // ms; 750 ms into a line it has moved half a line.
            if (titleScroll - line * 1000 > 500) {
                shift = (titleScroll - line * 1000 - 500) * lineH / 500;
            }
            int shifted;
            int y = (shifted = lineY - shift) - line * lineH;
            if (titleLines.length > 1) {
                drawTitleBar(graphics);
            }
            graphics.setFont(fontLarge);
            graphics.setClip(0, top - 1, o_2, lineH);
            for (int idx = 0; idx < titleLines.length; idx++) {
                drawOutlined(graphics, titleLines[idx], GameMIDlet.o_2 >> 1, y, 17);
                y += lineH;
            }
        }
    }

    /** Draws white text with a black outline. */
    private void drawOutlined(Graphics graphics, String text, int x, int y, int anchor) {
        // Four black copies offset 1 px in each direction make the outline. The white text must be
        // drawn last to sit on top.
        graphics.setColor(0);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * <p>Draw the menu list with the selected entry highlighted, scrolling when it does not fit.</p>
     */
    private void drawMenuList(Graphics graphics, int selected) {
        graphics.setFont(fontSmall);
        int scrollable = 0;
        int arrowH = arrowImg.getHeight() / 3;
        int unusedA = 0;
        int unusedB = 0;
        int topGap = 5 + arrowImg.getHeight() / 3;
        int avail = GameMIDlet.p_2 - menuTop - softKeyH - 2 * arrowH;
        int rowH = maxLineCount * fontSmallH;
        int rows;
        // At least one row, even when rowH is taller than the space.
        if ((rows = avail / rowH) == 0) {
            rows = 1;
        }
        if (lineCount * rowH > avail) {
            scrollable = 1;
        }
        int listH = rows * rowH;
        int listY;
        int clipTop = listY = menuTop + topGap + (slideOffset * p_2 >> 9);
        int base = listY;
        int highlightY;
        if (scrollable == 0) {
            highlightY = base + selected * rowH;
        } else {
            // A scrolling list keeps the highlight on the middle row (rows >> 1). With 9 items and
            // 5 rows: item 1 sits in row 1 with no scroll, item 4 in row 2 with the list moved up
            // 2 rows, and item 7 in row 3 with the list moved up 4, the furthest it goes.
            int half = rows >> 1;
            int upY = listY - arrowH - 5;
            int downY = listY + listH + 5;
            if (selected < half) {
                highlightY = base + selected * rowH;
            } else if (selected >= lineCount - half) {
                highlightY = base + (rows + selected - lineCount) * rowH;
                listY -= rowH * (lineCount - rows);
            } else {
                highlightY = base + half * rowH;
                listY -= rowH * (selected - half);
            }
            if (listY + (rowH >> 1) - (maxLineCount * fontSmallH >> 1) < clipTop) {
                int arrowX = (GameMIDlet.o_2 >> 1) - (arrowImg.getWidth() >> 1);
                int unused = 0;
                graphics.setClip(arrowX, upY, arrowImg.getWidth(), arrowH);
                graphics.drawImage(arrowImg, arrowX, upY, 20);
            }
            if (listY + (lineCount - 1) * rowH + (rowH >> 1) - (maxLineCount * fontSmallH >> 1) >= clipTop + listH) {
                graphics.setClip((GameMIDlet.o_2 >> 1) - (arrowImg.getWidth() >> 1), downY, arrowImg.getWidth(), arrowH);
                graphics.drawImage(arrowImg, (GameMIDlet.o_2 >> 1) - (arrowImg.getWidth() >> 1), downY - arrowH, 20);
            }
        }
        highlightY--;
        graphics.setClip(0, highlightY, GameMIDlet.o_2, rowH + 2);
        graphics.setColor(3040954);
        graphics.fillRect(8, highlightY, GameMIDlet.o_2 - 16, rowH + 1);
        // While a selection is pending only the highlight is drawn.
        if (cmdPending != 0) {
            return;
        }
        graphics.setColor(0xFFFFFF);
        graphics.setClip(0, clipTop, GameMIDlet.o_2, listH);
        for (int item = 0; item < lineCount; item++) {
            int y = listY + item * rowH + (rowH >> 1) - (menuLines[item].length * fontSmallH >> 1);
            // In stage selection the text colour shows each slot's value 0, 1 or 2.
            if (subState == 3) {
                if (saveSlots[item] == 0) {
                    graphics.setColor(4473924);
                } else if (saveSlots[item] == 1) {
                    graphics.setColor(0xFFFFFF);
                } else if (saveSlots[item] == 2) {
                    graphics.setColor(8978176);
                }
            }
            for (int line = 0; line < menuLines[item].length; line++) {
                graphics.drawString(menuLines[item][line], o_2 >> 1, y, 17);
                y += fontSmallH;
            }
        }
    }

    /**
     * <p>Paints the message box; in a match it grows open over the first half of the open time.</p>
     */
    private void drawDialog(Graphics graphics) {
        int show = 0;
        if (gameState == 1) {
            if (cmdPending == 0) {
                show = 1;
            }
        } else if (gameState == 2) {
            show = !hideDialog ? 1 : 0;
        }
        int unusedA = 0;
        int unusedB = 0;
        int unusedC = 0;
        int top = dlgY;
        int unusedD = 0;
        int fullH = dlgH;
        int unusedE = 0;
        int halfH = dlgH >> 1;
        int frame = 1;
        int boxH;
        int boxY;
        if (gameState == 1) {
            // In the menu, slideOffset counts in 1/512 steps: 0 shows the full box, 256 half its
            // height, and 512 collapses it and drops the frame.
            if (slideOffset >> 9 == 1) {
                frame = 0;
            }
            int unusedF = 0;
            boxH = fullH - (slideOffset * halfH << 1 >> 9);
            boxY = top + (slideOffset * halfH >> 9);
        } else {
            int openTime;
            // In the match the box opens from its centre over b >> 1 = 400 ms of actionTimer. At
            // 100 ms remaining is 300, so the box is a quarter of its full height. The text is
            // drawn only once remaining reaches 0.
            int remaining = (openTime = b >> 1) - Math.min(actionTimer, openTime);
            int unusedF = 0;
            boxH = fullH - remaining * (halfH << 1) / openTime;
            boxY = top + remaining * halfH / openTime;
            show = remaining == 0 ? 1 : 0;
        }
        if (show != 0 && frame != 0) {
            graphics.setClip(dlgX, boxY, dlgW, boxH);
            graphics.setColor(17520);
            graphics.fillRect(dlgX, boxY, dlgW - 1, boxH - 1);
            graphics.setColor(0);
            graphics.drawRect(dlgX, boxY, dlgW - 1, boxH - 1);
            graphics.setColor(8785);
            graphics.drawRect(dlgX + 1, boxY + 1, dlgW - 3, boxH - 3);
            graphics.drawRect(dlgX + 2, boxY + 2, dlgW - 5, boxH - 5);
        }
        if (show != 0) {
            h.a(0);
            h.a(graphics);
        }
    }

    /** CRC32 lookup table initialization. */
    private static int[] buildCrcTable() {
        // Reflected CRC-32 table for polynomial 0xEDB88320, as used by zip and PNG. Entry n is the
        // register after shifting in byte n, so entry 0 is 0 and entry 1 is 0x77073096.
        int[] table = new int[256];
        for (int entry = 0; entry < 256; entry++) {
            int crc = entry;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 1) == 1) {
                    crc = 0xedb88320 ^ crc >>> 1;
                } else {
                    crc >>>= 1;
                }
            }
            table[entry] = crc;
        }
        return table;
    }

    /**
     * <p>Key pressed.</p>
     */
    public final void b(int keyCode, int gameAction) {
        if (introState == -1) {
            int key = toVirtualKey(keyCode, gameAction);
            // When d_3 is 1 or 2 in the match, keys go straight to a_24 and never set keyUp,
            // keyDown or keyFire. Everywhere else they set those flags and run the command path
            // with a null command.
            if (gameState == 2 && (d_3 == 1 || d_3 == 2)) {
                a_24.b(key, d_3);
            } else {
                if (key == 2) {
                    keyUp = true;
                } else if (key == 6) {
                    keyDown = true;
                } else if (key == 8) {
                    keyFire = true;
                }
                a((Command) null);
            }
        } else {
            // Any key during the splash only sets skipRequested, which a_3 reads and clears.
            skipRequested = true;
        }
    }

    /**
     * <p>Key released.</p>
     */
    public final void c(int keyCode, int gameAction) {
        int key = toVirtualKey(keyCode, gameAction);
        // Releases matter only in those two phases; everything else works on presses alone.
        if (gameState == 2 && (d_3 == 1 || d_3 == 2)) {
            a_24.c(key, d_3);
        }
    }

    public final int[][] a_4() {
        return extraKeyCodes;
    }

    public final String a(int i1, int i2, int value) {
        return new StringBuffer().append("").append(value).toString();
    }

    /**
     * <p>Translate a keycode or game action to a virtual key.</p>
     */
    private int toVirtualKey(int keyCode, int gameAction) {
        int key = -1;
        // Number keys are checked first. MIDP key codes for them are the character codes of '0' to
        // '9', so 50 is KEY_NUM2 and 56 is KEY_NUM8. The virtual keys used elsewhere are 2 up, 6
        // down and 8 fire. Keys 0, * and #, and unmatched game actions, give -1.
        if (keyCode == 50) {
            key = 2;
        } else if (keyCode == 56) {
            key = 6;
        } else if (keyCode == 53) {
            key = 8;
        } else if (keyCode == 52) {
            key = 4;
        } else if (keyCode == 54) {
            key = 0;
        } else if (keyCode == 49) {
            key = 3;
        } else if (keyCode == 51) {
            key = 1;
        } else if (keyCode == 55) {
            key = 5;
        } else if (keyCode == 57) {
            key = 7;
        } else if (gameAction == 1) {
            key = 2;
        } else if (gameAction == 6) {
            key = 6;
        } else if (gameAction == 8) {
            key = 8;
        } else if (gameAction == 2) {
            key = 4;
        } else if (gameAction == 5) {
            key = 0;
        }
        return key;
    }

    /**
     * <p>Advances the background scroll.</p>
     */
    protected final void d(int delta, int time) {
        // The scroll advances only once backgroundTile is loaded.
        if (backgroundTile == null) {
            return;
        }
        scrollOffset += delta;
    }

    /** Draw menu title bar. */
    private void drawTitleBar(Graphics graphics) {
        graphics.setClip(0, 0, GameMIDlet.o_2, p_2);
        graphics.setColor(4815822);
        graphics.fillRect(0, 0, o_2, menuTop);
        graphics.setColor(0);
        graphics.fillRect(0, menuTop, o_2, 1);
        graphics.setColor(804721);
        graphics.fillRect(0, menuTop - 1, o_2, 1);
    }

    /**
     * <p>Clears to black and tiles the background image along the top.</p>
     */
    protected final void o(Graphics graphics) {
        int unused = 0;
        graphics.setClip(0, 0, o_2, p_2);
        graphics.setColor(0);
        graphics.fillRect(0, 0, o_2, p_2);
        if (backgroundTile != null) {
            int x = 0;
            int tiles = 1 + (o_2 - 0) / backgroundTile.getWidth();
            for (int tile = 0; tile < tiles; tile++) {
                graphics.drawImage(backgroundTile, x, 0, 20);
                x += backgroundTile.getWidth();
            }
        }
    }

    private void loadMatchAssets() {
        // Runs once; startMatch lowers its loading total by 2 when this returns early.
        if (assetsLoaded) {
            return;
        }
        powerBarImg = f.a_3(45);
        a_21 = f.a_3(44);
        statusIcons = f.a_3(20);
        leftSideImg = f.a_3(59);
        leftSideImg.getWidth();
        wallImg = f.a_3(58);
        // e() compares the scroll with this height to skip the wall.
        wallHeight = wallImg.getHeight();
        smallDigits = f.a_3(47);
        bigDigits = f.a_3(48);
        loadingStep();
        runnerSprites = f.a_3(57);
        topBarTile = f.a_3(46);
        // Without a top bar tile, the bar height comes from the big digits plus 2 px, and n()
        // paints flat colours instead.
        if (topBarTile != null) {
            topBarH = topBarTile.getHeight();
        } else {
            topBarH = bigDigits.getHeight() + 2;
        }
        goalBannerImg = f.a_3(49);
        goalBannerImg.getWidth();
        goalBannerImg.getHeight();
        rightSideImg = f.a_3(60);
        fenceImg = f.a_3(61);
        goalMouthImg = f.a_3(62);
        postImg = f.a_3(63);
        centerMarkImg = f.a_3(64);
        ballFrames = new Image[3];
        ballFrames[0] = f.a_3(50);
        ballFrames[1] = f.a_3(51);
        ballFrames[2] = f.a_3(52);
        loadingStep();
        trailImg = f.a_3(54);
        pointerImg = f.a_3(8);
        assetsLoaded = true;
    }
}
