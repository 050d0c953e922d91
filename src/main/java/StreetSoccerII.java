/*
 * Runs a soccer game on an LCDUI canvas. It covers a splash sequence, menus with a stage list and
 * message boxes, and matches built from free play, duels, a walk-off cutscene and goal
 * celebrations, with campaign progress kept in a Framework record. tick() advances whichever mode
 * gameState selects. Keys either go straight to the MatchEngine or become up, down and fire flags
 * that commandAction() and menuCommand() turn into pending selections, which the next tick carries
 * out through updateMenu() or handleConfirm(). In a match, any code asks for a change by setting
 * matchRequest; the next tick copies it to lastRequest, acts on it once and clears it, usually
 * opening a message and setting matchPhase. paint() reads the same shared fields to draw the menu,
 * the field and duel box, or the loading bar that beginLoading() and loadingStep() advance while
 * assets load.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All methods share the fields below. gameState picks the top-level mode, subState the menu screen
 * and matchPhase the match step, while actionTimer decides how soon input is taken after a message
 * or page turn.
 */
public class StreetSoccerII  extends GameMIDlet implements Game {

    // ===== Menu state =====
    private boolean paused = false;

    /**
     * Length of the goal celebration. tick() starts the next kickoff once goalTimer passes this
     * value, unless a confirm has already done so.
     */
    public static final int GOAL_SCENE_MS;
    /**
     * Returned as is by extraSoftKeys(); assigned once in the static block.
     */
    static final int[][] extraKeyCodes;

    /** Time since the top bar was last redrawn (ms); it is redrawn at 500. */
    private int redrawTimer = 501;

    /** Clock seconds shown in the top bar. */
    private int clockSec;
    /** Clock minutes shown in the top bar. */
    private int clockMin;

    /**
     * Minimum actionTimer, 800 ms, before a confirm press counts. Half of it, 400 ms, is both the
     * message box opening time in drawDialog() and the delay before a queued jingle plays.
     */
    public static final int INPUT_DELAY_MS;
    /**
     * Value that actionTimer is set to after a page turn. Because a confirm needs actionTimer
     * above INPUT_DELAY_MS, the next press waits a further 400 ms instead of the full 800.
     */
    public static final int PAGE_TURN_MS;

    // ===== Intro screen state =====
    private int introState = -1;
    /**
     * Absolute deadline, in the time units passed to splashTick(), for the current splash image.
     */
    private int introTimer = -1;
    /**
     * Set by keyPressed() while the splash runs; splashTick() clears it each time it moves on.
     */
    private boolean skipRequested = false;
    /**
     * Splash images loaded by loadGroup(6). When titleOverlay is null, paintSplash() draws
     * outlined text instead.
     */
    private Image titleImage;
    private Image titleOverlay;

    /**
     * Mirrors Framework.setting(3) == 0. onSoundChanged() keeps it in step and passes it to
     * sound.setOn().
     */
    private boolean soundOn = true;
    /**
     * Tells paintSplash() to draw. splashTick() sets it while either splash image is showing.
     */
    private boolean drawPending = false;
    /**
     * Screen that switchScreen() opens next. 1 and 2 call mainMenu.show with that number, 3 shows
     * Framework screen 2 with highScores set to return here, and 5 shows textScreen with text 102.
     * 0 means none, and switchScreen() restores it after each switch.
     */
    private int nextScreen = 0;

    // ===== Commands =====
    private Command cmdMatchMenu;
    /**
     * All eight commands are created once in enterScreen() from Resources strings.
     * removeCommands() hides every one of them, and setCommands() shows at most two.
     */
    private Command cmdBack;
    private Command cmdOk;
    private Command cmdYes;
    private Command cmdNo;
    /**
     * Shown on the result screen. In subState 8 it sets cmdPending 2, which leaves for screen 5
     * instead of going on.
     */
    private Command cmdRecords;
    private Command cmdSelect;
    private Command cmdMenu;

    /**
     * Icon shown beside cmdMatchMenu while a match runs.
     */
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
    /**
     * gameState saved by beginLoading(). The loading screen paints the match behind the bar when
     * this is 2, and the backdrop otherwise. onResume() and resetProgress() set it to 3.
     */
    private int prevState;

    /**
     * Match step read by tick() and paintMatch(): 0 message box, 1 free play, 2 duel, 3 walk-off
     * cutscene, 4 goal celebration. Keys reach the engine directly only in 1 and 2.
     */
    public static int matchPhase;
    /**
     * Main menu cursor. 0 starts the campaign, 1 starts a single match on a random unlocked stage,
     * and 2 opens the score text on screen 5.
     */
    private int menuIndex;
    /**
     * True for campaign matches. Only then does showResult() update saveSlots and afterMatch()
     * return to the stage list or the ending.
     */
    private boolean inCampaign;
    /** 1 until the stage list intro text has been shown. */
    private byte listIntroPending;

    // ===== Fonts =====
    private static Font fontLarge;
    /**
     * fontSmall draws menu entries and wraps them. fontMono draws goalText when useGoalImage is
     * false.
     */
    private static Font fontSmall;
    private static Font fontMono;

    // ===== Layout =====
    private static int menuTop;
    /**
     * Cached font heights, measured in initLayout().
     */
    private static int fontLargeH;
    private static int fontSmallH;
    /**
     * Message box rectangle. Every openDialog() call recomputes it, and drawDialog() reads it.
     */
    private static int dlgX;
    private static int dlgY;
    private static int dlgW;
    private static int dlgH;

    // ===== String arrays =====
    private String[] dialogLines;
    /** Width of one player sprite cell. */
    private int cellW;
    /**
     * Height of one player sprite cell: a tenth of the home sheet height, set in loadGroup(3) and
     * read by drawPlayer() and the floating numbers.
     */
    public static int cellH;
    /**
     * Main menu entries, built in enterScreen() from three Resources strings.
     */
    private static String[] optionNames;
    /**
     * Stage names for stage indexes 0 to 8, also used as the argument of each stage's intro text.
     */
    private static String[] stageNames;
    /**
     * Word-wrapped lines for each list entry, filled by setMenuItems(). loadGroup(0) allocates
     * nine slots, one per stage.
     */
    private String[][] menuLines;
    /**
     * Number of entries in the current list.
     */
    private int lineCount;
    /**
     * Most wrapped lines of any entry. drawMenuList() gives every row this many text lines so all
     * rows share one height.
     */
    private int maxLineCount;
    /**
     * Set whenever visible state changes. The menu paint redraws only while it is true and clears
     * it afterwards.
     */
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
    /**
     * Banner hung between the walkers after 3000 ms of the cutscene. Only its top or its bottom
     * half is shown at a time.
     */
    private Image bannerImg;
    /**
     * Three stacked cells. drawMenuList() shows the first as the up arrow and the second as the
     * down arrow.
     */
    private Image arrowImg;
    /**
     * Tile repeated along the top of the backdrop, and scrolled behind the picture in the ending.
     */
    private Image backgroundTile;
    /**
     * Player sheets, 5 cells across and 10 down. Each has an Alt sheet that drawPlayer() uses when
     * altSprites is set.
     */
    private Image homeSprites;
    private Image homeSpritesAlt;
    private Image awaySpritesA;
    private Image awaySpritesAAlt;
    private Image awaySpritesB;
    private Image awaySpritesBAlt;
    private Image awaySpritesC;
    private Image awaySpritesCAlt;
    private Image endingImg;
    /**
     * Keeper sheet three cells wide. drawKeeper() takes an eighth of its height for each row.
     */
    private Image keeperSprites;
    private Image runnerSprites;
    /**
     * Ten digit cells, used for the floating points number in the duel.
     */
    private Image smallDigits;
    /**
     * Twelve cells: digits 0 to 9 in cells 0 to 9, plus cells 10 and 11, which drawTopBar() places
     * between the two scores and between clock minutes and seconds.
     */
    private Image bigDigits;
    private Image topBarTile;
    /**
     * shadowImg goes under items, keepers, uncontrolled players and walkers. activeShadowImg goes
     * only under the controlled player.
     */
    private Image shadowImg;
    private Image activeShadowImg;
    /**
     * Seven duel pose images per side, indexed by engine.pose.
     */
    private Image[] homeDuelImgs;
    private Image[] awayDuelImgs;
    /**
     * Overlay images per side, two frames each. selectOverlay() picks the frame, and the Alt set
     * is used when the fighter's facing is 2 or 3.
     */
    private Image[] awayOverlayAltImgs;
    private Image[] homeOverlayImgs;
    private Image[] awayOverlayImgs;
    private Image[] homeOverlayAltImgs;
    /**
     * Power bar image, revealed in 24 steps by drawPowerBar().
     */
    private Image powerBarImg;
    private Image goalBannerImg;
    /**
     * Three ball images, indexed by engine.ball.frame().
     */
    private Image[] ballFrames;
    /**
     * Trail sheet of three cells. Nearer puffs use the first cell and farther ones the later
     * cells.
     */
    private Image trailImg;
    /**
     * Edge pointer with four cells, one per screen edge.
     */
    private Image pointerImg;
    /**
     * Wall tile drawn at world y -50. Its height becomes wallHeight when match assets load.
     */
    private Image wallImg;
    /**
     * Border tiles drawn past the left and right edges of the field.
     */
    private Image leftSideImg;
    private Image rightSideImg;
    /**
     * Fence tile laid out on both sides of goalMouthImg at the top and bottom goals.
     */
    private Image fenceImg;
    private Image goalMouthImg;
    private Image postImg;

    /** Height of the wall along the top of the field. */
    private int wallHeight = 20;

    /**
     * Item sheet of 3 x 3 cells, read by drawItems().
     */
    public static Image itemsImg;
    /**
     * Three cells of power-up icons drawn above players.
     */
    private Image statusIcons;
    private Image centerMarkImg;
    /**
     * Set once loadMatchAssets() has run. Later matches skip those loads and take two fewer
     * loading steps.
     */
    private boolean assetsLoaded = false;

    // ===== Timers (all in ms) =====
    private int matchClock;
    private int endingTimer;
    /**
     * Milliseconds since the cutscene began (matchPhase 3). It drives the walker animation and
     * ends the cutscene at 8000.
     */
    private int cutsceneTimer;
    /**
     * engine.fightX copied when the cutscene starts, in world units; the painter divides it by 30
     * for pixels.
     */
    public static int fightPlaceX;
    /**
     * Walk distance after the first 3000 ms of the cutscene. The painter divides it by 30.
     */
    public static int walkOffset;
    /**
     * Milliseconds since the goal celebration began. It drives the view shake, the player
     * animation and the 5000 ms end.
     */
    private int goalTimer;
    /** Accumulator for frame-rate normalization. */
    private int accum;
    /** Title lines, scrolled when there is more than one. */
    private String[] titleLines;
    /**
     * Milliseconds into the title line scroll. updateMenu() wraps it, and drawTitle() turns it
     * into a line index and a slide offset.
     */
    private int titleScroll;

    // ===== Flags =====
    /** Pending menu selection: 1 = confirm, 2 = back. */
    private int cmdPending;
    /**
     * Set to 1 by commandAction() on a confirm during a match. handleConfirm() acts on it and
     * resets it.
     */
    private int confirmPending;
    /**
     * One-shot request for the next match tick. It is public so code outside this class can set
     * it.
     */
    public static int matchRequest;
    /**
     * Last request that tick() carried out. handleConfirm() and paintMatch() branch on it.
     */
    public static int lastRequest;
    private boolean hideDialog;
    /**
     * Second half of the cmdPending handshake. The tick that acts on a selection sets it, and the
     * following tick clears both it and cmdPending.
     */
    private boolean cmdHandled;
    /**
     * Offset scaled by 1/512 in drawMenuList() and drawDialog(); it is set to 0 when a selection
     * finishes.
     */
    private int slideOffset;
    /**
     * Current stage, 0 to 8. It is also the cursor on the stage list and the index into saveSlots.
     */
    public static int stageIndex;
    /**
     * True while a match is open. switchScreen() writes setting 7 from it, and enterScreen() uses
     * it to offer resuming.
     */
    private boolean matchInProgress;
    /**
     * Win flag set by showResult(). It ends false for single matches and for repeat clears.
     */
    private boolean matchWon;
    /**
     * Loading bar progress: loadStep out of loadTotal steps.
     */
    private int loadStep;
    private int loadTotal;
    /**
     * Overlay frame and pixel offset chosen by selectOverlay() for the fighter being drawn.
     */
    private int overlayFrame;
    private int overlayDx;
    private int overlayDy;
    /** Height of the top bar. */
    private static int topBarH;
    /**
     * Three flags set by applyBonuses() before each match; showResult() reads indexes 0 and 2.
     */
    public static int[] abilities;
    /**
     * Set when play resumes from the in-match menu. It stops showMessage() replaying sound 74 and
     * keeps the commands visible during loading. The next free play tick clears it.
     */
    private boolean resumed;
    /**
     * Message id last opened by showMessage(), reopened when a match resumes.
     */
    private int lastMessage;
    /**
     * Per-stage state: 0 locked, 1 open, 2 cleared. It is saved as nine bytes, and the stage list
     * draws it grey, white or green.
     */
    private int[] saveSlots;
    /** Stage selection: 0 = browsing the list, 1 = reading the intro text. */
    private byte slotMode;
    /** 1 once the ending has been shown. */
    private byte endingSeen;
    /**
     * Set by onStorageReady(). loadProgress() and saveProgress() do nothing before it.
     */
    private boolean storageReady;
    /**
     * Shared generator behind randomInt().
     */
    private static Random random;
    /**
     * 256-entry sine table scaled to plus or minus 1000, filled by initLayout().
     */
    public static int[] sineTable;
    /**
     * Width of the first home duel image, set by loadGroup(4).
     */
    public static int duelImgW;
    /**
     * Milliseconds since a duel fighter went down. It drives the knock-back, the shrinking box and
     * the spinning backdrop.
     */
    public static int fallTime;
    /**
     * Whether the cutscene's floating points have started their 1000 ms count.
     */
    public boolean pointsStarted;
    /**
     * True until the first kickoff message of a match, which uses message 0 instead of 1.
     */
    private boolean firstKickoff;
    /**
     * Set when a draw after extra time leads to a deciding duel. showResult() then decides by
     * homeWonFight alone.
     */
    private boolean penaltyMode;
    /**
     * Public flag. showResult() reads it in penalties, and the cutscene painter reads it to choose
     * the fighter drawn and whether points show.
     */
    public static boolean homeWonFight;
    /**
     * Height reserved for the soft keys: the size of a small bold font plus 10.
     */
    private int softKeyH;
    public MatchEngine engine;
    /**
     * False for the first 90 s and true after startExtraTime(). It decides what the end of the
     * clock requests.
     */
    public boolean extraTime;
    /** Saved field scroll for the duel screen. */
    private int savedViewY;
    /**
     * Scroll saved when a duel begins, so the field behind the duel and the cutscene stays still.
     */
    private int savedViewX;
    /**
     * One-shot flag. When set, the next showMessage() keeps actionTimer instead of zeroing it.
     */
    private boolean keepTimer;
    /**
     * Milliseconds since the last message, page turn or kickoff. It gates input and opens the
     * message box.
     */
    private int actionTimer;
    /**
     * Loading steps for a match whose assets are not yet loaded; initLayout() sets it to 7.
     */
    private int loadStepCount;
    /**
     * Public latch set when a duel side's energy reaches 0. It blocks the 20 s duel limit.
     */
    public static boolean fighterDown;
    /**
     * Set when the confirmation dialog is accepted. On return, enterScreen() then calls
     * afterMatch() instead of showing a menu.
     */
    private boolean quitPending;
    /**
     * paintMatch() draws nothing until the first match tick sets this.
     */
    private boolean drawGame;
    /**
     * Milliseconds added by frameworkTick(). The ending picture scrolls its tiles by a sixtieth of
     * it.
     */
    private int scrollOffset;
    /**
     * Jingle waiting for the message box to open: 1 the stage jingle, 2 sound 73, 0 none.
     */
    private int pendingJingle;
    /**
     * Last jingle queued, replayed by enterScreen() when a match resumes.
     */
    private int lastJingle;
    /**
     * Screen id that the last switchScreen() opened, checked on return.
     */
    private int lastScreen;
    /**
     * False while the ending text shows, and true once the ending picture shows.
     */
    private boolean endingShown;
    /**
     * Milliseconds since the duel timed out. At 750, message 10 opens.
     */
    public static int timeoutTime;
    /**
     * Number of times message 3 has opened. The first three use text 91 and later ones text 92.
     */
    private int roundCount;
    /**
     * Guards the one-time setup in enterScreen().
     */
    private boolean commandsCreated;
    /**
     * Set after the ending when the follow-up prompt shows. If it is still set on return,
     * enterScreen() reopens the prompt.
     */
    private boolean pendingSave;
    /**
     * Makes sound 69 play only once when leaving the ending.
     */
    private boolean endingJingle = false;
    /**
     * The loading screen paints its background once per beginLoading(), and after that only the
     * bar.
     */
    private boolean transitionDrawn;
    /**
     * False when Resources string 104 is "n"; paintMatch() then draws goalText in fontMono instead
     * of goalBannerImg.
     */
    private boolean useGoalImage;
    private String goalText;

    static {
        GOAL_SCENE_MS = 5000;
        extraKeyCodes = new int[][]{{2, 3}};
        INPUT_DELAY_MS = 800;
        PAGE_TURN_MS = 400;
        buildCrcTable();
        // The generator is created here in the static block, before any call to randomInt().
        random = new Random();
    }

    public StreetSoccerII() {
        // The engine is built from the screen size before any image group loads.
        engine = new MatchEngine(GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        // Groups 6 and 7 must load before initLayout, which reads the fonts and fills sineTable; both
        // are created in group 7.
        loadGroup(6);
        loadGroup(7);
        loadGroup(1);
        initLayout();
        // Icon for the in-match menu command.
        menuIcon = Resources.image(2);
    }

    protected final void onStart() {
        // Writes setting 7 as 1, the same value switchScreen() writes whenever no match is in
        // progress.
        Framework.setSetting(7, 1);
    }

    protected final void onNoSound() {
        // Only clears the local flag; Framework settings are left alone.
        soundOn = false;
    }

    protected final void onPause() {
        // paused makes the loading screen paint the backdrop and stops startMatch() from showing
        // match commands. nextScreen 2 makes switchScreen() call mainMenu.show(2).
        paused = true;
        sound.stop();
        nextScreen = 2;
    }

    /** Load campaign progress. */
    protected final void loadProgress() {
        // Nothing is read until onStorageReady() sets storageReady.
        if (storageReady) {
            try {
                DataInputStream dis;
                // A missing record writes fresh defaults through resetProgress().
                if ((dis = Framework.readRecord("ssiisav")) == null) {
                    resetProgress();
                } else {
                    // Record layout, shared with saveProgress(): nine stage bytes, then listIntroPending, then
                    // endingSeen, 11 bytes in all. Both methods must keep the same order.
                    for (int slot = 0; slot < 9; slot++) {
                        // Each slot byte is 0, 1 or 2, as saveProgress() wrote it.
                        saveSlots[slot] = dis.readByte();
                    }
                    listIntroPending = dis.readByte();
                    endingSeen = dis.readByte();
                    dis.close();
                    Framework.closeRecord();
                }
                return;
            } catch (Exception ex) {
                return;
            }
        }
    }

    /** Write campaign progress to persistent storage. */
    protected final void saveProgress() {
        if (storageReady) {
            try {
                // Writes the same 11 bytes that loadProgress() reads, in the same order.
                DataOutputStream dos = Framework.writeRecord("ssiisav");
                for (int slot = 0; slot < 9; slot++) {
                    dos.writeByte(saveSlots[slot]);
                }
                dos.writeByte(listIntroPending);
                dos.writeByte(endingSeen);
                dos.close();
                Framework.closeRecord();
                return;
            } catch (Exception ex) {
                return;
            }
        }
    }

    protected final void onResume() {
        // prevState 3 makes the next loading screen paint the backdrop rather than the match.
        prevState = 3;
    }

    protected final void onStorageReady() {
        storageReady = true;
        loadProgress();
        // gameState 3 is neither menu nor match, so tick() and paint() do nothing until a screen
        // change sets a mode.
        gameState = 3;
    }

    /**
     * Splash sequence: the first image for 2 s, then the second for 5 s. A key press skips ahead.
     */
    protected final boolean splashTick(int delta, int time) {
        // Returns false once the second image has shown for 5 s or been skipped. introState is
        // then back at -1, which also lets keyPressed(int, int) pass keys on.
        boolean running = true;
        if (introState == -1) {
            // The first image stays until time passes this deadline, 2000 later.
            introTimer = time + 2000;
            introState = 0;
            drawPending = true;
        }
        if (introState == 0) {
            if (introTimer < time || skipRequested) {
                introTimer = time + 5000;
                introState = 1;
                skipRequested = false;
                // Sound 69 starts with the second image, under the same Framework.setting(3) check as playSound.
                if (Framework.setting(3) == 0) {
                    sound.play(69, -1);
                }
            }
            drawPending = true;
        }
        if (introState == 1) {
            // During the second image, frameworkTick() advances scrollOffset.
            frameworkTick(delta, time);
            if (introTimer < time || skipRequested) {
                introState = -1;
                running = false;
                skipRequested = false;
            }
        }
        return running;
    }

    /** Splash paint: centered splash images. */
    protected final void paintSplash(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (drawPending) {
            // State 0 shows the first image centred on white.
            if (introState == 0) {
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                if (titleImage != null) {
                    graphics.drawImage(titleImage, GameMIDlet.screenWidth >> 1, GameMIDlet.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                }
            } else if (introState == 1) {
                paintBackdrop(graphics);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (titleOverlay != null) {
                    graphics.drawImage(titleOverlay, GameMIDlet.screenWidth >> 1, GameMIDlet.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    graphics.setColor(0xFFFFFF);
                    graphics.setFont(fontLarge);
                    drawOutlined(graphics, Resources.string(103), screenWidth >> 1, (screenHeight >> 1) - fontLarge.getHeight(), Graphics.TOP | Graphics.HCENTER);
                    drawOutlined(graphics, "2", screenWidth >> 1, (screenHeight >> 1) - fontLarge.getHeight() + fontLarge.getHeight() * 4 / 3, Graphics.TOP | Graphics.HCENTER);
                }
            }
            drawPending = true;
        }
    }

    /**
     * Load a bundled graphics group.
     */
    private void loadGroup(int group) {
        // Groups 0, 3 and 4 load at most once, guarded by loaded[]. Groups 6 and 7 run again on
        // every call, and other numbers do nothing.
        switch (group) {
            case 0:
                if (!loaded[0]) {
                    endingImg = Resources.image(7);
                    menuLines = new String[9][];
                    loaded[0] = true;
                    return;
                }
                break;
            case 3: {
                if (!loaded[3]) {
                    homeSprites = Resources.image(9);
                    homeSpritesAlt = Resources.image(10);
                    awaySpritesA = Resources.image(11);
                    awaySpritesAAlt = Resources.image(12);
                    awaySpritesC = Resources.image(15);
                    awaySpritesCAlt = Resources.image(16);
                    awaySpritesB = Resources.image(13);
                    awaySpritesBAlt = Resources.image(14);
                    // Cells are measured from the home sheet: five columns and ten rows. Every
                    // other player sheet is cut with the same cell size.
                    cellW = homeSprites.getWidth() / 5;
                    cellH = homeSprites.getHeight() / 10;
                    keeperSprites = Resources.image(17);
                    shadowImg = Resources.image(18);
                    activeShadowImg = Resources.image(19);
                    walkerImg = Resources.image(55);
                    bannerImg = Resources.image(56);
                    loaded[3] = true;
                    return;
                }
                break;
            }
            case 4:
                if (!loaded[4]) {
                    homeOverlayImgs = new Image[2];
                    homeOverlayImgs[0] = Resources.image(38);
                    homeOverlayImgs[1] = Resources.image(39);
                    awayOverlayImgs = new Image[2];
                    awayOverlayImgs[0] = Resources.image(40);
                    awayOverlayImgs[1] = Resources.image(41);
                    awayOverlayAltImgs = new Image[2];
                    awayOverlayAltImgs[0] = Resources.image(36);
                    awayOverlayAltImgs[1] = Resources.image(37);
                    homeOverlayAltImgs = new Image[2];
                    homeOverlayAltImgs[0] = Resources.image(42);
                    homeOverlayAltImgs[1] = Resources.image(43);
                    homeDuelImgs = new Image[7];
                    homeDuelImgs[0] = Resources.image(22);
                    homeDuelImgs[1] = Resources.image(23);
                    homeDuelImgs[2] = Resources.image(24);
                    homeDuelImgs[3] = Resources.image(25);
                    homeDuelImgs[4] = Resources.image(26);
                    homeDuelImgs[5] = Resources.image(27);
                    homeDuelImgs[6] = Resources.image(28);
                    awayDuelImgs = new Image[7];
                    awayDuelImgs[0] = Resources.image(29);
                    awayDuelImgs[1] = Resources.image(30);
                    awayDuelImgs[2] = Resources.image(31);
                    awayDuelImgs[3] = Resources.image(32);
                    awayDuelImgs[4] = Resources.image(33);
                    awayDuelImgs[5] = Resources.image(34);
                    awayDuelImgs[6] = Resources.image(35);
                    // duelImgW, the width of the first duel image, is used by duelX.
                    duelImgW = homeDuelImgs[0].getWidth();
                    homeDuelImgs[2].getWidth();
                }
                loaded[4] = true;
                return;
            case 6:
                titleImage = Resources.image(3);
                titleOverlay = Resources.image(5);
                return;
            case 7:
                // abilities and saveSlots are allocated here and reused for every match and save.
                abilities = new int[3];
                saveSlots = new int[9];
                fontLarge = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                fontSmall = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                fontMono = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                arrowImg = Resources.image(1);
                backgroundTile = Resources.image(6);
                // The table is only allocated here; initLayout() fills it.
                sineTable = new int[256];
                break;
            default:
                break;
        }
    }

    /**
     * Initialize layout constants and sine table.
     */
    private void initLayout() {
        // fontLarge comes from loadGroup(7), so this must run after it.
        fontLargeH = fontLarge.getHeight();
        // The title band is one large line plus 10 px, and lists and boxes start below it.
        menuTop = fontLargeH + 10;
        softKeyH = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL).getSize() + 10;
        fontSmallH = fontSmall.getHeight();
        // Each step rotates (cos, sin) by 804/32768 rad, about 2*pi/256, so the 256 steps make one
        // full turn. The amplitude is 32768, and (sin << 1) * 1000 >> 16 scales it to plus or
        // minus 1000: entry 0 is 0 and entry 64, a quarter turn, is close to 1000. cos is updated
        // first and sin uses the new cos, which keeps the amplitude from drifting.
        int sin = 0;
        int cos = 32768;
        for (int step = 0; step < 256; step++) {
            sineTable[step] = (sin << 1) * 1000 >> 16;
            cos -= sin * 804 >> 15;
            sin += cos * 804 >> 15;
        }
        // Seven loading steps for a match whose assets are still to load; startMatch() takes two
        // off once they are loaded.
        loadStepCount = 7;
    }

    /**
     * Plays a sound when sound is enabled.
     */
    private void playSound(int soundId, int loops) {
        // Plays only when Framework.setting(3) is 0, the value onSoundChanged() reads as sound on; sound.stop() runs first each
        // time. restartFrameClock() runs either way.
        if (Framework.setting(3) == 0) {
            sound.stop();
            sound.play(soundId, loops);
        }
        restartFrameClock();
    }

    /** Show match-over dialog with score summary. */
    public final void showResult() {
        // Group 0 allocates menuLines and loads the ending image; it does nothing if already
        // loaded.
        loadGroup(0);
        matchInProgress = false;
        matchClock = 0;
        // The result screen is menu subState 8. Confirming it calls afterMatch().
        subState = 8;
        setTitle(Resources.string(42));
        // Worked example: 3 home goals and playBonus + fightBonus = 600 on stage index 2 give stageBonus 40 and
        // total (1500 + 600) * 140 / 100 = 2940. The division truncates.
        int goalPoints = MatchEngine.goals[0] * 500;
        int bonusPoints = engine.playBonus + engine.fightBonus;
        int stageBonus = 20 + stageIndex * 10;
        int total = (goalPoints + bonusPoints) * (100 + stageBonus) / 100;
        // dialogLines holds the arguments for text 75: 0 win or lose, 1 and 2 the two goal counts,
        // 3 goal points, 4 bonus points, 5 stage bonus, 6 total, 7 the high score line and 8 the
        // unlock line.
        dialogLines = new String[9];
        dialogLines[1] = new StringBuffer().append("").append(MatchEngine.goals[0]).toString();
        dialogLines[2] = new StringBuffer().append("").append(MatchEngine.goals[1]).toString();
        dialogLines[3] = new StringBuffer().append("").append(goalPoints).toString();
        dialogLines[4] = new StringBuffer().append("").append(bonusPoints).toString();
        dialogLines[5] = new StringBuffer().append("").append(stageBonus).toString();
        dialogLines[6] = new StringBuffer().append("").append(total).toString();
        if (highScores.insert(0, new int[]{total}, "") == 1) {
            dialogLines[7] = Resources.string(78);
        } else {
            dialogLines[7] = "";
        }
        matchWon = false;
        // Penalties are decided by homeWonFight alone. Otherwise a side whose indices 1 to 3 all have energy
        // below 1 loses, with the away side checked first. After that goals decide, and an equal
        // score falls to the last branch and is not a win.
        if (penaltyMode) {
            if (homeWonFight) {
                matchWon = true;
                dialogLines[0] = Resources.string(76); // win
            } else {
                dialogLines[0] = Resources.string(77); // lose
            }
        } else if (engine.awayPlayers[1].energy < 1 && engine.awayPlayers[2].energy < 1 && engine.awayPlayers[3].energy < 1) {
            matchWon = true;
            dialogLines[0] = Resources.string(76); // win
        } else if (engine.homePlayers[1].energy < 1 && engine.homePlayers[2].energy < 1 && engine.homePlayers[3].energy < 1) {
            dialogLines[0] = Resources.string(77); // lose
        } else if (MatchEngine.goals[0] > MatchEngine.goals[1]) {
            matchWon = true;
            dialogLines[0] = Resources.string(76); // win
        } else {
            dialogLines[0] = Resources.string(77); // lose
        }
        dialogLines[8] = "";
        // Campaign progress: a won stage unlocks the next one
        if (inCampaign) {
            if (matchWon) {
                // Only a stage still at 1, open but not yet cleared, counts. Winning a stage that
                // is already cleared sets matchWon false and changes no slot.
                if (saveSlots[stageIndex] == 1) {
                    // The extra line appears only if the matching ability was off for this match:
                    // abilities[2] for stage 0, abilities[0] for stage 2.
                    if (stageIndex == 0 && abilities[2] == 0) {
                        dialogLines[8] = new StringBuffer().append(Resources.string(79)).append(Resources.string(80)).toString();
                    } else if (stageIndex == 2 && abilities[0] == 0) {
                        dialogLines[8] = new StringBuffer().append(Resources.string(79)).append(Resources.string(81)).toString();
                    }
                    saveSlots[stageIndex] = 2;
                    // stageIndex now points at the next stage, so the stage list opens on it.
                    if (stageIndex != 8) {
                        stageIndex++;
                        if (saveSlots[stageIndex] == 0) {
                            saveSlots[stageIndex] = 1;
                        }
                    }
                } else {
                    matchWon = false;
                }
                // Saved after every campaign win, including repeat clears.
                saveProgress();
            }
        } else {
            matchWon = false;
        }
        gameState = 1; // menu
        cmdPending = 1;
        openDialog(75);
        // OK confirms and leads to afterMatch(); the records command opens the score text.
        setCommands(cmdOk, null, cmdRecords, null);
        playSound(69, -1);
    }

    /**
     * Handle a confirmed message box. Dispatches based on current match phase.
     */
    public final void handleConfirm() {
        // Runs on every match tick but acts only after commandAction(Command) has set confirmPending. lastRequest
        // still holds the request handled at the top of the tick, so the same confirm leads
        // somewhere different for each message.
        if (confirmPending == 1) {
            switch (matchPhase) {
                // In the message phase, the confirm's effect depends on the request that opened
                // the message. 1 enters the duel and saves the scroll; 5 and 12 resume free play;
                // 7 starts extra time; 4 queues a kickoff; 11 asks for the deciding duel; 2 and 3
                // lead to the cutscene, or to the result in penalties; 9, 10 and 13 show the
                // result.
                case 0:
                    if (lastRequest == 1) {
                        matchPhase = 2;
                        savedViewY = engine.viewY;
                        savedViewX = engine.viewX;
                    } else if (lastRequest == 5) {
                        matchPhase = 1;
                        restartFrameClock();
                    } else if (lastRequest == 7) {
                        startExtraTime();
                        queueJingle(1);
                        matchRequest = 5;
                    } else if (lastRequest == 10 || lastRequest == 9) {
                        showResult();
                    } else if (lastRequest == 11) {
                        matchRequest = 1;
                    } else if (lastRequest == 4) {
                        matchRequest = 5;
                        queueJingle(1);
                    } else if (lastRequest == 12) {
                        matchPhase = 1;
                    } else if (lastRequest == 13) {
                        showResult();
                    } else if (lastRequest == 3 || lastRequest == 2) {
                        if (!penaltyMode) {
                            matchRequest = 6;
                        } else {
                            showResult();
                        }
                    }
                    break;
                // In the cutscene phase, a confirm ends it early with the same choice tick() makes
                // at 8000 ms. In penalties it does nothing.
                case 3:
                    if (!penaltyMode) {
                        if (engine.awayPlayers[1].energy < 1 && engine.awayPlayers[2].energy < 1 && engine.awayPlayers[3].energy < 1) {
                            matchRequest = 13;
                        } else if (engine.homePlayers[1].energy < 1 && engine.homePlayers[2].energy < 1 && engine.homePlayers[3].energy < 1) {
                            matchRequest = 13;
                        } else {
                            queueJingle(1);
                            matchRequest = 5;
                        }
                    }
                    break;
                case 4:
                    // Before 1500 ms of the goal scene the method returns without clearing
                    // confirmPending, so the confirm waits.
                    if (goalTimer < 1500) {
                        return;
                    }
                    // A ball in the upper half of the world clears homeKicksOff before the
                    // kickoff, the same step tick() takes at the end of the scene.
                    if (engine.ball.worldY < engine.worldH >> 1) {
                        engine.homeKicksOff = false;
                    }
                    engine.kickoff();
                    actionTimer = 0;
                    matchRequest = 5;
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
    public final void queueJingle(int jingle) {
        // Jingle 0 cancels a queued one. actionTimer restarts so the jingle waits for a freshly
        // opened box, and lastJingle keeps it for a resumed match.
        this.pendingJingle = jingle;
        actionTimer = 0;
        lastJingle = jingle;
    }

    /**
     * Main game tick.
     */
    public final void tick(int delta, int time) {
        // Match ticks are batched. delta builds up in accum, and the match advances only once it
        // exceeds 50 ms, capped at 200. Three 20 ms frames return at 20 and 40, then make one 60
        // ms step. Menu ticks pass delta through unchanged.
        accum += delta;
        if (accum > 50 && gameState == 2) {
            accum = Math.min(200, accum);
            delta = accum;
            accum = 0;
        } else if (gameState == 2) {
            return;
        }
        if (gameState == 2) {
            // Jingles queued with queueJingle(int) wait until actionTimer reaches 400 ms, the time the
            // message box takes to open. Jingle 1 depends on the stage: indices 0 to 2 play 70, 3
            // to 5 play 71 and 6 to 8 play 72.
            if (pendingJingle == 1 && actionTimer >= INPUT_DELAY_MS >> 1) {
                pendingJingle = 0;
                if (stageIndex >= 3) {
                    if (stageIndex < 6) {
                        playSound(71, -1);
                    } else if (stageIndex < 9) {
                        playSound(72, -1);
                    }
                } else {
                    playSound(70, -1);
                }
            }
            if (pendingJingle == 2 && actionTimer >= INPUT_DELAY_MS >> 1) {
                pendingJingle = 0;
                playSound(73, -1);
            }
        }
        if (gameState == 2) {
            matchInProgress = true;
            drawGame = true;
            // matchRequest is a one-shot request. It is copied to lastRequest, acted on once here and cleared, so
            // any code can set it and the next tick carries it out.
            if (matchRequest != 0) {
                lastRequest = matchRequest;
                switch (matchRequest) {
                    // Duel announced: the engine starts the fight, fallTime resets, sound 73 is
                    // queued and message 3 opens. The confirm then enters matchPhase 2.
                    case 1:
                        engine.startFight();
                        fallTime = 0;
                        redrawTimer = 500;
                        queueJingle(2);
                        matchPhase = 0;
                        showMessage(3);
                        break;
                    // Requests 2 and 3 open messages 9 and 8, drawn over the duel box. Their
                    // confirm leads to the cutscene, or to the result in penalties.
                    case 2:
                        matchPhase = 0;
                        showMessage(9);
                        break;
                    case 3:
                        matchPhase = 0;
                        showMessage(8);
                        break;
                    // Kickoff: after engine.kickoff(), message 0 opens for the first kickoff of
                    // the match and message 1 after that. Confirming starts free play.
                    case 5:
                        engine.kickoff();
                        matchPhase = 0;
                        if (firstKickoff) {
                            firstKickoff = false;
                            showMessage(0);
                        } else {
                            showMessage(1);
                        }
                        redrawTimer = 500;
                        break;
                    // Cutscene after a duel: its counters restart, and matchPhase 3 runs for up to
                    // 8000 ms.
                    case 6:
                        pointsStarted = false;
                        engine.pointsTime = 0;
                        // pointsValue is drawn as the floating number and the same 300 is added to fightBonus,
                        // which showResult() counts as bonus points.
                        engine.pointsValue = 300;
                        engine.fightBonus += engine.pointsValue;
                        fightPlaceX = engine.fightX;
                        walkOffset = 0;
                        redrawTimer = 500;
                        cutsceneTimer = 0;
                        actionTimer = 0;
                        matchPhase = 3;
                        restartFrameClock();
                        break;
                    // End of the first 90 s: message 4 opens, and its confirm starts extra time.
                    case 7:
                        matchPhase = 0;
                        showMessage(4);
                        break;
                    // Goal. With the ball in the upper half, a 500 floating number shows for 1500
                    // ms at the controlled player. Its position is set inside the loop when an
                    // index is the controlled one or has no energy, and the 500 is only drawn
                    // here, not added to a bonus. Then the celebration, matchPhase 4, begins.
                    case 8:
                        if (engine.ball.worldY < engine.worldH >> 1) {
                            for (int idx = 1; idx < 4; idx++) {
                                if (idx != engine.controlled && engine.homePlayers[idx].energy > 0) {
                                    continue;
                                }
                                engine.pointsX = engine.homePlayers[engine.controlled].pixelX();
                                engine.pointsY = engine.homePlayers[engine.controlled].pixelY();
                            }
                            engine.pointsTime = 1500;
                            engine.pointsValue = 500;
                        }
                        goalTimer = 0;
                        matchPhase = 4;
                        redrawTimer = 500;
                        break;
                    // Decided after extra time: message 5 opens, and its confirm shows the result.
                    case 9:
                    case 10:
                        matchPhase = 0;
                        showMessage(5);
                        break;
                    case 11: { // draw after extra time
                        // fighters[0] and fighters[1] start at index 1. Index 2 replaces it when its energy is higher
                        // than index 1's; index 3 is tried only when index 2 was not.
                        penaltyMode = true;
                        int best = engine.homePlayers[1].energy;
                        engine.fighters[0] = 1;
                        if (engine.homePlayers[2].energy > best) {
                            engine.fighters[0] = 2;
                        } else if (engine.homePlayers[3].energy > best) {
                            engine.fighters[0] = 3;
                        }
                        int bestAway = engine.awayPlayers[1].energy;
                        engine.fighters[1] = 1;
                        if (engine.awayPlayers[2].energy > bestAway) {
                            engine.fighters[1] = 2;
                        } else if (engine.awayPlayers[3].energy > bestAway) {
                            engine.fighters[1] = 3;
                        }
                        matchPhase = 0;
                        showMessage(6);
                        break;
                    }
                    // Message 11 opens, and its confirm returns to free play.
                    case 12:
                        matchPhase = 0;
                        showMessage(11);
                        break;
                    // One side has no players with energy left. dialogLines[0] is text 98 when the
                    // home side is out and text 97 otherwise, and confirming shows the result.
                    case 13:
                        matchPhase = 0;
                        dialogLines = new String[1];
                        if (engine.homePlayers[1].energy < 1 && engine.homePlayers[2].energy < 1 && engine.homePlayers[3].energy < 1) {
                            dialogLines[0] = Resources.string(98);
                        } else {
                            dialogLines[0] = Resources.string(97);
                        }
                        showMessage(13);
                        break;
                    default:
                        break;
                }
                needRepaint = true;
                matchRequest = 0;
            }
            handleConfirm();
        }
        if (gameState == 2) {
            switch (matchPhase) {
                // Message phase: players keep animating and actionTimer runs, which opens the box
                // and unlocks input after INPUT_DELAY_MS.
                case 0:
                    engine.animate(delta);
                    actionTimer += delta;
                    return;
                // Free play: the engine runs, the floating points count down to 0 and the clock
                // advances.
                case 1:
                    resumed = false;
                    engine.play(delta);
                    if (engine.pointsTime > 0) {
                        engine.pointsTime -= delta;
                        if (engine.pointsTime < 0) {
                            engine.pointsTime = 0;
                        }
                    }
                    matchClock += delta;
                    redrawTimer += delta;
                    // Each half is 90 000 ms of matchPhase 1 time, the only phase that advances
                    // matchClock. The first end (extraTime false) asks for extra time with matchRequest 7. After
                    // extra time the score picks 9 or 10; 11 is a draw and starts penalties.
                    if (matchClock > 90000) {
                        redrawTimer = 500;
                        if (!extraTime) {
                            matchRequest = 7;
                        } else if (MatchEngine.goals[0] > MatchEngine.goals[1]) {
                            matchRequest = 9;
                        } else if (MatchEngine.goals[0] < MatchEngine.goals[1]) {
                            matchRequest = 10;
                        } else {
                            matchRequest = 11;
                        }
                        return;
                    }
                    break;
                // Duel phase, either after request 1 or while request 4's timeout runs.
                case 2:
                    if (lastRequest == 1) {
                        if (engine.pointsTime > 0) {
                            engine.pointsTime -= delta;
                            if (engine.pointsTime < 0) {
                                engine.pointsTime = 0;
                            }
                        }
                        // engine.fight gets at most 99 ms per call.
                        if (engine.fightEnergy[1] > 0 && engine.fightEnergy[0] > 0 && lastRequest != 4) {
                            engine.fight(Math.min(delta, 99));
                        }
                        // Both fightEnergy values at zero are never kept: side 0 goes back to 1, so only
                        // one side is down.
                        if (engine.fightEnergy[0] <= 0 && engine.fightEnergy[1] <= 0) {
                            engine.fightEnergy[0] = 1;
                        }
                        // Once a side is down, fallTime times its fall for the duel drawing, and fighterDown
                        // latches, which blocks the 20 s limit below.
                        if (engine.fightEnergy[1] <= 0 || engine.fightEnergy[0] <= 0) {
                            fallTime += delta;
                            if (!fighterDown) {
                                fighterDown = true;
                            }
                            engine.fightResult();
                        }
                        // After 20 s without a knockdown, and outside penalties, matchRequest 4 starts. timeoutTime
                        // then counts 750 ms before message 10.
                        if (engine.fightTime > 20000 && !penaltyMode && !fighterDown) {
                            matchRequest = 4;
                            timeoutTime = 0;
                            return;
                        }
                    } else if (lastRequest == 4) {
                        timeoutTime += delta;
                        if (timeoutTime > 750) {
                            matchPhase = 0;
                            showMessage(10);
                            engine.fightResult();
                            return;
                        }
                    }
                    break;
                // Cutscene: for 3000 ms only the timers run. After that the floating points start
                // a 1000 ms count and the walkers move on.
                case 3:
                    cutsceneTimer += delta;
                    actionTimer += delta;
                    if (cutsceneTimer >= 3000) {
                        if (!pointsStarted) {
                            engine.pointsTime = 1000;
                            pointsStarted = true;
                        } else {
                            engine.pointsTime -= delta;
                        }
                        // From 3000 ms, walkOffset grows by 1500 per second: at 5000 ms it is 3000, which
                        // the painter divides by 30 to move the walkers 100 px.
                        walkOffset = 3000 * (cutsceneTimer - 3000) / 2000;
                    }
                    engine.animate(delta);
                    // Outside penalties the sequence ends after 8000 ms. A confirm in handleConfirm() ends it
                    // earlier through the same branches.
                    if (cutsceneTimer > 8000 && !penaltyMode) {
                        if (engine.awayPlayers[1].energy < 1 && engine.awayPlayers[2].energy < 1 && engine.awayPlayers[3].energy < 1) {
                            matchRequest = 13;
                        } else if (engine.homePlayers[1].energy < 1 && engine.homePlayers[2].energy < 1 && engine.homePlayers[3].energy < 1) {
                            matchRequest = 13;
                        } else {
                            queueJingle(1);
                            matchRequest = 5;
                        }
                        return;
                    }
                    break;
                // Goal celebration: runnerIn is cleared and both keepers animate every tick.
                case 4: {
                    goalTimer += delta;
                    engine.pointsTime -= delta;
                    engine.runnerIn = false;
                    engine.homePlayers[0].animate();
                    engine.awayPlayers[0].animate();
                    // Ball in the upper half: home players with energy other than the scorer take
                    // frame 46 while the scorer runs. Left of 3/4 of the world width it moves
                    // right by delta/2 and down by delta/4; past that point it moves straight
                    // down. Both happen only in the first 3000 ms, and after 3000 the scorer takes
                    // frame 41.
                    if (engine.ball.worldY < engine.worldH >> 1) {
                        for (int idx = 1; idx < 4; idx++) {
                            if (idx != engine.scorer && engine.homePlayers[idx].energy > 0) {
                                engine.homePlayers[idx].frame = 46;
                            } else if (engine.homePlayers[idx].energy > 0) {
                                if (engine.homePlayers[idx].worldX < 3 * engine.worldW / 4 && goalTimer < 3000) {
                                    engine.homePlayers[idx].worldX += delta >> 1;
                                    engine.homePlayers[idx].worldY += delta >> 2;
                                    engine.homePlayers[idx].frame = 35;
                                    // Each 1200 ms cycle: 0 to 200 and 400 to 600 show the base
                                    // frame, 200 to 400 base + 2, 600 to 800 base + 3, and 800 to
                                    // 1200 frame 46 with the step undone so the scorer stands. At
                                    // goalTimer 700 a scorer in this branch shows frame 38.
                                    if (goalTimer % 1200 > 800) {
                                        engine.homePlayers[idx].frame = 46;
                                        engine.homePlayers[idx].worldX -= delta >> 1;
                                        engine.homePlayers[idx].worldY -= delta >> 2;
                                    } else if (goalTimer % 1200 > 600) {
                                        engine.homePlayers[idx].frame += 3;
                                    } else if (goalTimer % 1200 < 400 && goalTimer % 1200 > 200) {
                                        engine.homePlayers[idx].frame += 2;
                                    }
                                } else if (engine.homePlayers[idx].worldX > 3 * engine.worldW / 4 && goalTimer < 3000) {
                                    engine.homePlayers[idx].worldY += delta >> 1;
                                    engine.homePlayers[idx].frame = 30;
                                    if (goalTimer % 1200 > 800) {
                                        engine.homePlayers[idx].frame = 46;
                                        engine.homePlayers[idx].worldY -= delta >> 1;
                                    } else if (goalTimer % 1200 > 600) {
                                        engine.homePlayers[idx].frame += 3;
                                    } else if (goalTimer % 1200 < 400 && goalTimer % 1200 > 200) {
                                        engine.homePlayers[idx].frame += 2;
                                    }
                                } else if (goalTimer > 3000) {
                                    engine.homePlayers[idx].frame = 41;
                                }
                            }
                            // Away players with energy above 1 take frame 30.
                            if (engine.awayPlayers[idx].energy > 1) {
                                engine.awayPlayers[idx].frame = 30;
                            }
                        }
                        // The ball moves at half speed and the other players animate at a quarter
                        // speed.
                        engine.moveBall(delta >> 1);
                        engine.animate(delta >> 2);
                    } else {
                        // Ball in the lower half: home players take frame 10, the away scorer
                        // (scorer - 4) takes frame 41 and the other away players take frame 46.
                        for (int idx = 1; idx < 4; idx++) {
                            if (engine.homePlayers[idx].energy > 0) {
                                engine.homePlayers[idx].frame = 10;
                            }
                            if (idx != engine.scorer - 4 && engine.awayPlayers[idx].energy > 0) {
                                engine.awayPlayers[idx].frame = 46;
                            } else if (engine.awayPlayers[idx].energy > 0) {
                                engine.awayPlayers[idx].frame = 41;
                            }
                        }
                        engine.animate(delta >> 1);
                    }
                    // Without input the goal sequence ends after GOAL_SCENE_MS (5000 ms), through the same
                    // steps as the confirm in handleConfirm().
                    if (goalTimer > GOAL_SCENE_MS) {
                        if (engine.ball.worldY < engine.worldH >> 1) {
                            engine.homeKicksOff = false;
                        }
                        engine.kickoff();
                        actionTimer = 0;
                        matchRequest = 5;
                        goalTimer = 0;
                    }
                    engine.animate(delta);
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
        // A multi-line title scrolls one line per 1000 ms and wraps at 1000 * lines - 500, so a
        // two-line title restarts at 1500 ms.
        if (titleLines.length > 1) {
            titleScroll += delta;
            if (titleScroll > 1000 * titleLines.length - 500) {
                titleScroll = 0;
            }
        }
        // A selection is acted on in the first tick after menuCommand() sets cmdPending, and the
        // following tick clears it. In between, menuCommand() takes no input, and the title, lists
        // and boxes hide their text.
        if (cmdPending != 0) {
            if (!cmdHandled) {
                cmdHandled = true;
                switch (subState) {
                    case 0: // main menu
                        if (cmdPending == 1) {
                            if (menuIndex == 0) {
                                // Campaign - show stage selection
                                inCampaign = true;
                                showStageList();
                            } else if (menuIndex == 1) {
                                // Single match on a random unlocked stage
                                inCampaign = false;
                                resumed = false;
                                do {
                                    // randomInt() is never negative, so % 9 gives 0 to 8. The loop
                                    // retries until it lands on a non-zero slot. It only ends
                                    // while some slot is non-zero; resetProgress always opens
                                    // stage 0.
                                    stageIndex = randomInt() % 9;
                                } while (saveSlots[stageIndex] == 0);
                                startMatch();
                            } else if (menuIndex == 2) {
                                // Third entry: leave for screen 5, the score text.
                                removeCommands();
                                nextScreen = 5;
                            }
                        } else if (cmdPending == 2) {
                            // Back from the main menu leaves the game screen through
                            // mainMenu.show(2).
                            removeCommands();
                            gameState = 3;
                            nextScreen = 2;
                        }
                        break;
                    case 3: // stage selection
                        // Confirming a stage opens its intro text, 66 + stageIndex, with the stage
                        // name as the argument.
                        if (cmdPending == 1) {
                            setTitle(Resources.string(41));
                            subState = 4;
                            dialogLines = new String[]{stageNames[stageIndex]};
                            if (stageIndex == 0) {
                                openDialog(66);
                            } else if (stageIndex == 1) {
                                openDialog(67);
                            } else if (stageIndex == 2) {
                                openDialog(68);
                            } else if (stageIndex == 3) {
                                openDialog(69);
                            } else if (stageIndex == 4) {
                                openDialog(70);
                            } else if (stageIndex == 5) {
                                openDialog(71);
                            } else if (stageIndex == 6) {
                                openDialog(72);
                            } else if (stageIndex == 7) {
                                openDialog(73);
                            } else if (stageIndex == 8) {
                                openDialog(74);
                            }
                            setCommands(cmdOk, null, cmdBack, null);
                        } else if (cmdPending == 2) {
                            removeCommands();
                            gameState = 3;
                            nextScreen = 2;
                        }
                        break;
                    case 4: // stage intro
                        // OK starts the stage and back returns to the list.
                        if (cmdPending == 1) {
                            resumed = false;
                            startMatch();
                        } else if (cmdPending == 2) {
                            showStageList();
                        }
                        break;
                    case 8: // match over
                        // OK goes on through afterMatch(). The records command leaves for screen 5
                        // and releases the selection at once.
                        if (cmdPending == 1) {
                            afterMatch();
                        } else if (cmdPending == 2) {
                            removeCommands();
                            nextScreen = 5;
                            cmdPending = 0;
                        }
                        break;
                    case 9: // confirmation
                        // Yes writes setting 7 as 0 and opens screen 3. quitPending makes
                        // enterScreen() call afterMatch() on return.
                        if (cmdPending == 1) {
                            quitPending = true;
                            Framework.saveSetting(7, 0);
                            nextScreen = 3;
                        } else if (cmdPending == 2) {
                            if (pendingSave && Framework.hasInfoPage) {
                                subState = 12;
                                openDialog(83);
                                setTitle(Resources.string(37));
                                setCommands(cmdOk, null, cmdMenu, null);
                                pendingSave = false;
                            } else {
                                afterMatch();
                            }
                        }
                        break;
                    case 11: // ending
                        // The first confirm turns the ending text into the ending picture when
                        // both images are loaded. The next one plays sound 69 once and shows the
                        // follow-up prompt, or leaves when there is no info page.
                        if (cmdPending == 1) {
                            if (!endingShown && endingImg != null && backgroundTile != null) {
                                endingShown = true;
                                endingTimer = 0;
                            } else {
                                if (!endingJingle) {
                                    endingJingle = true;
                                    playSound(69, -1);
                                }
                                if (Framework.hasInfoPage) {
                                    subState = 12;
                                    openDialog(83);
                                    setTitle(Resources.string(37));
                                    setCommands(cmdOk, null, cmdMenu, null);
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
                        // The follow-up prompt reacts only while Framework.hasInfoPage is set.
                        if (Framework.hasInfoPage) {
                            pendingSave = false;
                            if (cmdPending == 1) {
                                removeCommands();
                                mainMenu.openInfoPage = 1;
                                Framework.saveSetting(7, 1);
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
                // Second tick of the handshake: the selection is released, and menuCommand() takes
                // input again.
                slideOffset = 0;
                cmdPending = 0;
                cmdHandled = false;
            }
            needRepaint = true;
        }
        // actionTimer runs in the menu too, for the input delays in menuCommand().
        actionTimer += delta;
    }

    /**
     * <p>Handle command/key pad input in the menus.</p>
     */
    public final void menuCommand(Command command) {
        // Runs only while no selection is pending. Each case turns a command or key flag into
        // cmdPending 1 (confirm) or 2 (back), or moves a cursor or a page.
        if (cmdPending == 0) {
            cmdHandled = false;
            switch (subState) {
                case 0: // main menu
                    // The cursor stops at the first and last entries without wrapping.
                    if (command == cmdSelect || keyFire) {
                        cmdPending = 1;
                    } else if (keyDown) {
                        if (menuIndex < optionNames.length - 1) {
                            menuIndex++;
                        }
                    } else if (keyUp) {
                        if (menuIndex > 0) {
                            menuIndex--;
                        }
                    } else if (command == cmdBack) {
                        cmdPending = 2;
                    }
                    break;
                case 3: { // stage selection
                    // textMode is taken before the confirm branch can clear slotMode, so a press
                    // that closes the intro text does not also move the stage cursor.
                    boolean textMode = false;
                    if (slotMode == 1) {
                        textMode = true;
                    }
                    // Locked stages (slot 0) cannot be confirmed.
                    if ((command == cmdOk || keyFire) && slotMode == 0 && !matchWon) {
                        if (saveSlots[stageIndex] != 0) {
                            cmdPending = 1;
                        }
                    } else if ((command == cmdOk || keyFire || keyDown) && slotMode == 1 && actionTimer > INPUT_DELAY_MS) {
                        if (TextBox.onLastPage()) {
                            slotMode = 0;
                        } else {
                            actionTimer = PAGE_TURN_MS;
                            TextBox.turnPage(1);
                        }
                    } else if (command == cmdMenu) {
                        cmdPending = 2;
                    }
                    if (textMode) {
                        if (keyUp) {
                            actionTimer = PAGE_TURN_MS;
                            TextBox.turnPage(-1);
                        }
                    } else {
                        // Up and down move through all nine stages, locked ones included, and stop
                        // at 0 and 8.
                        if (keyUp) {
                            stageIndex--;
                            if (stageIndex < 0) {
                                stageIndex = 0;
                            }
                        } else if (keyDown) {
                            stageIndex++;
                            if (stageIndex > 8) {
                                stageIndex = 8;
                            }
                        }
                    }
                    break;
                }
                case 4: // stage intro dialog
                case 8: // match over
                case 12: // follow-up prompt
                    // A press counts only once actionTimer passes INPUT_DELAY_MS (800 ms). If TextBox.onLastPage() is true
                    // the press confirms; otherwise TextBox.turnPage(1) runs and actionTimer drops to PAGE_TURN_MS (400
                    // ms), so each later press waits another 400 ms.
                    if ((command == cmdOk || keyFire || keyDown) && actionTimer > INPUT_DELAY_MS) {
                        if (TextBox.onLastPage()) {
                            cmdPending = 1;
                        } else {
                            actionTimer = PAGE_TURN_MS;
                            TextBox.turnPage(1);
                        }
                    } else if (keyUp) {
                        actionTimer = PAGE_TURN_MS;
                        TextBox.turnPage(-1);
                    } else if (command == cmdBack) {
                        cmdPending = 2;
                    } else if (command == cmdRecords) {
                        cmdPending = 2;
                    } else if (command == cmdMenu && Framework.hasInfoPage) {
                        cmdPending = 2;
                    }
                    break;
                case 9: // confirmation
                    // Yes also needs the 800 ms delay, but down and up turn pages without it.
                    if ((command == cmdYes || keyFire) && actionTimer > INPUT_DELAY_MS) {
                        if (TextBox.onLastPage()) {
                            cmdPending = 1;
                        } else {
                            TextBox.turnPage(1);
                            actionTimer = PAGE_TURN_MS;
                        }
                    } else if (keyDown) {
                        TextBox.turnPage(1);
                        actionTimer = PAGE_TURN_MS;
                    } else if (keyUp) {
                        TextBox.turnPage(-1);
                        actionTimer = PAGE_TURN_MS;
                    } else if (command == cmdNo || command == cmdMenu) {
                        cmdPending = 2;
                    }
                    break;
                case 11: // ending
                    // While the ending text shows, presses page through it and confirm on the last
                    // page. Once the picture shows, OK or fire confirms at once.
                    if (!endingShown) {
                        if (command == cmdOk || keyFire || keyDown) {
                            if (TextBox.onLastPage()) {
                                cmdPending = 1;
                            } else {
                                TextBox.turnPage(1);
                                actionTimer = PAGE_TURN_MS;
                            }
                        } else if (keyUp) {
                            TextBox.turnPage(-1);
                            actionTimer = PAGE_TURN_MS;
                        }
                    } else if (command == cmdOk || keyFire) {
                        cmdPending = 1;
                    }
                    break;
                default:
                    break;
            }
            // The key flags are consumed here, so one press acts only once.
            keyUp = false;
            keyDown = false;
            TextBox.turnPage(0);
            keyFire = false;
            needRepaint = true;
        }
    }

    /**
     * <p>Opens the in-match message box for the given message.</p>
     */
    private void showMessage(int messageId) {
        // actionTimer restarts so the box opens from nothing, unless keepTimer asked to keep it
        // for this one call.
        if (!keepTimer) {
            actionTimer = 0;
        }
        keepTimer = false;
        // Kept so that enterScreen() can reopen this message when the match resumes.
        this.lastMessage = messageId;
        // Message ids map to text ids for openDialog(): 0 to 85, 1 to 86, 3 to 91 or 92, 5 to 90,
        // 4 to 87, 9 to 94, 8 to 93, 10 to 95, 6 to 89, 11 to 96 and 13 to 97 or 98.
        if (messageId == 0) {
            openDialog(85);
            return;
        }
        if (messageId == 1) {
            openDialog(86);
            return;
        }
        if (messageId == 3) {
            roundCount++;
            if (roundCount <= 3) {
                openDialog(91);
                return;
            }
            openDialog(92);
            return;
        }
        // Messages 5, 4, 6 and 13 play sound 74 unless resuming, and queueJingle(0) cancels any queued
        // jingle.
        if (messageId == 5) {
            if (!resumed) {
                playSound(74, 1);
            }
            queueJingle(0);
            openDialog(90);
            return;
        }
        if (messageId == 4) {
            if (!resumed) {
                playSound(74, 1);
            }
            queueJingle(0);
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
            queueJingle(0);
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
            queueJingle(0);
            // Text 97 while any home player still has energy, and text 98 when none has.
            if (engine.homePlayers[1].energy > 0 || engine.homePlayers[2].energy > 0 || engine.homePlayers[3].energy > 0) {
                openDialog(97);
                return;
            }
            openDialog(98);
        }
    }

    /**
     * <p>Shows the stage selection list.</p>
     */
    private void showStageList() {
        // The first visit opens intro text 65 and clears listIntroPending, saving at once so the text
        // shows only once per save.
        slotMode = 0;
        if (listIntroPending == 1) {
            openDialog(65);
            slotMode = 1;
            listIntroPending = 0;
            saveProgress();
        }
        setTitle(Resources.string(40));
        setCommands(cmdOk, null, cmdMenu, null);
        subState = 3;
        // The list shows stageNames with colours taken from saveSlots, and stageIndex is its
        // cursor.
        setMenuItems(stageNames);
    }

    /**
     * <p>Called after the result screen: shows the ending, the stage list or leaves.</p>
     */
    private void afterMatch() {
        if (inCampaign) {
            // The ending runs once per save, right after stage 8 is first cleared; endingSeen
            // becomes 1 and is written. Later results on stage 8 leave the game instead of showing
            // the list.
            if (saveSlots[8] == 2 && endingSeen == 0) {
                endingSeen = 1;
                TextBox.clear();
                openDialog(82);
                sound.play(75, -1);
                setTitle(Resources.string(44));
                setCommands(cmdOk, null, null, null);
                subState = 11;
                matchWon = false;
                endingShown = false;
                endingJingle = false;
                saveProgress();
            } else if (stageIndex == 8 && saveSlots[8] == 2 && endingSeen == 1) {
                removeCommands();
                gameState = 3;
                nextScreen = 2;
            } else {
                showStageList();
            }
        } else {
            // A single match always leaves through mainMenu.show(2).
            gameState = 3;
            nextScreen = 2;
        }
    }

    /**
     * Loads the match assets and starts a match.
     */
    private void startMatch() {
        // paused is cleared here, so only an onPause() during the load below can set it again.
        paused = false;
        // The step count matches the loadingStep() calls: five here, one after loadMatchAssets()
        // and two inside it. That gives 7 + 1 = 8 on the first match and 5 + 1 = 6 once assets are
        // loaded.
        int steps = loadStepCount;
        if (assetsLoaded) {
            steps -= 2;
        }
        beginLoading(steps + 1);
        loadingStep();
        drawGame = false;
        sound.stop();
        loadingStep();
        // The engine is set up for the stage before the sprite groups load.
        engine.setUp(stageIndex);
        loadingStep();
        loadGroup(3);
        loadingStep();
        loadGroup(4);
        loadingStep();
        matchClock = 0;
        accum = 0;
        loadMatchAssets();
        // applyBonuses() reads saveSlots and stageIndex to set abilities for this match.
        applyBonuses();
        loadingStep();
        matchRequest = 5;
        firstKickoff = true;
        extraTime = false;
        penaltyMode = false;
        actionTimer = 0;
        needRepaint = true;
        // Scores and bonus counters reset before the first kickoff. matchRequest 5 makes the next tick open
        // message 0, since firstKickoff is set.
        MatchEngine.goals[0] = 0;
        MatchEngine.goals[1] = 0;
        engine.playBonus = 0;
        engine.fightBonus = 0;
        engine.charge = 0;
        redrawTimer = 501;
        // gameState 2 ends the loading screen, and the next tick carries out matchRequest 5.
        gameState = 2;
        needRepaint = true;
        // queueJingle(1) queues the stage jingle for when the first message box has opened.
        queueJingle(1);
        restartFrameClock();
        // If onPause() ran during loading, no commands are shown and the match still counts as in
        // progress.
        if (!paused) {
            setCommands(null, null, cmdMatchMenu, menuIcon);
        } else {
            removeCommands();
            matchInProgress = true;
        }
    }

    /**
     * <p>Shows the main menu.</p>
     */
    private void showMainMenu() {
        // beginLoading() stores this gameState 3 as prevState, so the loading screen shows the
        // backdrop.
        gameState = 3;
        // Nine steps match the nine loadingStep() calls below, so the bar ends full.
        beginLoading(9);
        loadingStep();
        loadingStep();
        loadingStep();
        loadGroup(0);
        loadingStep();
        loadingStep();
        // No handler in updateMenu reacts to 4. It only blocks input in menuCommand(Command) and hides the
        // title and list text until the second menu tick clears it.
        cmdPending = 4;
        loadingStep();
        setTitle(Resources.string(39));
        loadingStep();
        setMenuItems(optionNames);
        loadingStep();
        loadingStep();
        setCommands(cmdSelect, null, cmdBack, null);
        // The main menu is subState 0, and the cursor stays where it was.
        gameState = 1;
        subState = 0;
        matchInProgress = false;
        matchWon = false;
        restartFrameClock();
    }

    /**
     * <p>Start extra time.</p>
     */
    private void startExtraTime() {
        matchClock = 0;
        redrawTimer = 501;
        engine.kickoff();
        extraTime = true;
        // Every index on both sides is set to energy 1000, which fills the energy bar in the player
        // drawing. The clock restarts, and extraTime makes the next 90 s end decide the match.
        for (int idx = 0; idx < 4; idx++) {
            engine.homePlayers[idx].energy = 1000;
            engine.awayPlayers[idx].energy = 1000;
        }
    }

    /**
     * <p>Show loading screen and start loading.</p>
     */
    private void beginLoading(int steps) {
        // While resuming, the commands stay visible.
        if (!resumed) {
            removeCommands();
        }
        prevState = gameState;
        // gameState 4 makes paint() draw the loading bar and makes tick() skip both the menu and
        // the match.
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
        // Counts only while the loading screen is up. paintNow() is asked to redraw the bar
        // between the blocking loads.
        if (gameState == 4) {
            loadStep++;
            Resources.freeMemory();
            paintNow();
        }
    }

    /**
     * <p>Word-wrap menu entries into multi-line items.</p>
     */
    private void setMenuItems(String[] items) {
        // Lines wrap 8 px inside each edge, the same margins as the highlight in drawMenuList().
        int maxWidth = GameMIDlet.screenWidth - 16;
        lineCount = items.length;
        // maxLineCount starts at 1 and grows to the longest entry, so every row has the same
        // height.
        maxLineCount = 1;
        for (int item = 0; item < lineCount; item++) {
            menuLines[item] = TextBox.wrap(items[item], maxWidth, fontSmall);
            if (menuLines[item].length > maxLineCount) {
                maxLineCount = menuLines[item].length;
            }
        }
    }

    /**
     * Word-wrap the screen title.
     */
    private void setTitle(String title) {
        // titleScroll restarts so a new title begins on its first line. Lines wrap at 90 percent
        // of the screen width.
        titleScroll = 0;
        titleLines = TextBox.wrap(title, GameMIDlet.screenWidth * 9 / 10, fontLarge);
    }

    /**
     * Re-reads the sound setting.
     */
    protected final void onSoundChanged() {
        boolean wasOn = soundOn;
        if (Framework.setting(3) == 0) {
            soundOn = true;
        } else {
            soundOn = false;
        }
        sound.setOn(soundOn);
        // Sound 69 starts only when sound turns from off to on.
        if (!wasOn && soundOn) {
            playSound(69, -1);
        }
    }

    /**
     * Runs each time this screen is shown. It builds commands and strings once, then reacts to
     * Framework.screen(). For 9 it resumes, opens the main menu, reopens the result after screen 5
     * or shows the follow-up prompt; for 12 it wipes progress.
     */
    public final void enterScreen() {
        if (!commandsCreated) {
            // The device places soft keys by type. The commands are built only once because
            // enterScreen() runs on every return to this screen.
            cmdMatchMenu = new Command(Resources.string(6), Command.BACK, 1);
            cmdBack = new Command(Resources.string(7), Command.BACK, 1);
            cmdOk = new Command(Resources.string(5), Command.OK, 1);
            cmdSelect = new Command(Resources.string(4), Command.OK, 1);
            cmdRecords = new Command(Resources.string(51), Command.BACK, 1);
            cmdMenu = new Command(Resources.string(6), Command.BACK, 1);
            cmdYes = new Command(Resources.string(9), Command.OK, 1);
            cmdNo = new Command(Resources.string(10), Command.BACK, 1);
            if (Resources.string(104).equals("n")) { // "n": draw the goal text instead of the image
                useGoalImage = false;
            } else {
                useGoalImage = true;
            }
            goalText = Resources.string(99);
            // Only the three main menu strings and the nine stage names are cached. Other text is
            // read from Resources when needed.
            optionNames = new String[]{Resources.string(45), Resources.string(46), Resources.string(47)};
            stageNames = new String[]{Resources.string(56), Resources.string(57), Resources.string(58), Resources.string(59), Resources.string(60),
                    Resources.string(61), Resources.string(62), Resources.string(63), Resources.string(64)};
            commandsCreated = true;
        }
        nextScreen = 0;
        switch (Framework.screen()) {
            case 9:
                // Returning from any screen other than 5.
                if (lastScreen != 5) {
                    if (pendingSave && Framework.hasInfoPage) {
                        subState = 12;
                        openDialog(83);
                        setTitle(Resources.string(37));
                        setCommands(cmdOk, null, cmdMenu, null);
                        pendingSave = false;
                        quitPending = false;
                        return;
                    }
                    if (!quitPending) {
                        // choice is the value of Framework.menuRow that opens the main menu: 0 with no match
                        // running, 1 during a match. During a match, 0 instead resumes play.
                        int choice = 0;
                        if (matchInProgress) {
                            choice++;
                        }
                        if (Framework.menuRow == choice) {
                            showMainMenu();
                        } else if (matchInProgress && Framework.menuRow == 0) { // resume the match
                            gameState = 2;
                            setCommands(null, null, cmdMatchMenu, menuIcon);
                            if (matchPhase == 0) {
                                // keepTimer stops showMessage from zeroing actionTimer. Setting
                                // actionTimer to INPUT_DELAY_MS >> 1 (400 ms) matches the box's opening time in
                                // drawDialog, so the resumed message appears already open. resumed
                                // also stops showMessage from replaying sound 74.
                                keepTimer = true;
                                showMessage(lastMessage);
                            }
                            resumed = true;
                            needRepaint = true;
                            redrawTimer = 500;
                            sound.stop();
                            queueJingle(lastJingle);
                            actionTimer = INPUT_DELAY_MS >> 1;
                        }
                    } else {
                        quitPending = false;
                        afterMatch();
                    }
                } else {
                    // Back from screen 5, the score text: in the main menu the menu is rebuilt,
                    // otherwise result text 75 reopens with the OK and records commands.
                    if (subState == 0) {
                        showMainMenu();
                    } else {
                        nextScreen = 0;
                        cmdPending = 4;
                        openDialog(75);
                        setCommands(cmdOk, null, cmdRecords, null);
                    }
                }
                break;
            case 12:
                // Screen 12 wipes campaign progress and goes to mainMenu.show(1).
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
        // abilities[2] is set when stage 0 is already cleared and the match is on a later stage;
        // abilities[0] likewise for stage 2. showResult() adds its extra result line only on the first clear of
        // stage 0 or 2 while the matching flag is 0.
        abilities[1] = 1;
        if (saveSlots[0] == 2 && stageIndex > 0) {
            abilities[2] = 1;
        } else {
            abilities[2] = 0;
        }
        if (saveSlots[2] == 2 && stageIndex > 2) {
            abilities[0] = 1;
        } else {
            abilities[0] = 0;
        }
    }

    /**
     * <p>Reset campaign save data.</p>
     */
    private void resetProgress() {
        // Stage 0 starts open and the rest locked. listIntroPending 1 queues the intro text, endingSeen 0
        // allows the ending, and the defaults are written at once.
        saveSlots[0] = 1;
        for (int slot = 1; slot < 9; slot++) {
            saveSlots[slot] = 0;
        }
        listIntroPending = 1;
        stageIndex = 0;
        endingSeen = 0;
        saveProgress();
        matchInProgress = false;
        // prevState 3 makes the next loading screen show the backdrop.
        prevState = 3;
    }

    /**
     * Return random 24-bit integer.
     */
    public static final int randomInt() {
        // Masking to 24 bits keeps the result in 0 to 16777215, so callers can take % n without
        // handling negatives. For example randomInt() % 6 - 3 always lies in -3 to 2.
        return random.nextInt() & 0xffffff;
    }

    /**
     * <p>Show a dialog with the given text.</p>
     */
    private void openDialog(int textId) {
        TextBox.clear();
        if (gameState == 2 && lastRequest != 1) {
            // In the match, except when lastRequest is 1, the box fills the half screen below the top bar;
            // otherwise it sits between menuTop and the soft keys. Margins are 1/16 of the width
            // and of the free height, so a 176 px wide screen gives dlgX 11 and dlgW 154.
            dlgX = screenWidth >> 4;
            dlgY = ((GameMIDlet.screenHeight >> 1) - topBarH) >> 4;
            dlgW = GameMIDlet.screenWidth - (dlgX << 1);
            dlgH = (screenHeight >> 1) - (dlgY << 1);
            dlgY += topBarH;
        } else {
            dlgX = screenWidth >> 4;
            int avail;
            dlgY = (avail = screenHeight - menuTop - softKeyH) >> 4;
            dlgW = GameMIDlet.screenWidth - (dlgX << 1);
            dlgH = avail - (dlgY << 1);
            dlgY += menuTop;
        }
        // The box is never taller than it is wide.
        if (dlgH > dlgW) {
            dlgH = dlgW;
        }
        // The confirmation dialog uses the other TextBox.place form. Every other box passes
        // 0xFFFFFF as the first colour.
        if (gameState == 1 && subState == 9) {
            TextBox.place(null, "", 1, dlgX, dlgY, dlgW, dlgH, null);
        } else {
            TextBox.place(dlgX, dlgY, dlgW, dlgH, 0, 1, new int[]{0xFFFFFF, -1, -1});
        }
        // For single matches (inCampaign false), message 85 is built around the stage name instead of
        // using the campaign text.
        if (textId == 85 && !inCampaign) {
            TextBox.setText(new StringBuffer().append(Resources.string(55)).append(Resources.string(101)).append(Resources.string(100)).append(Resources.string(101))
                    .append(stageNames[stageIndex]).append(Resources.string(101)).append(Resources.string(85)).toString());
        } else {
            // Otherwise text textId is formatted with dialogLines as its arguments, so callers
            // fill dialogLines before opening.
            TextBox.setText(Resources.format(textId, dialogLines));
        }
    }

    /**
     * <p>Set soft key options.</p>
     */
    private void setCommands(Command command, Image image, Command command1, Image image1) {
        // All commands are hidden first, so only the two given stay visible; a null command is
        // skipped.
        removeCommands();
        if (command != null) {
            canvas.showCommand(command, image);
        }
        if (command1 != null) {
            canvas.showCommand(command1, image1);
        }
    }

    /**
     * <p>Clear all registered commands.</p>
     */
    private void removeCommands() {
        canvas.hideCommand(cmdMenu);
        canvas.hideCommand(cmdBack);
        canvas.hideCommand(cmdMatchMenu);
        canvas.hideCommand(cmdSelect);
        canvas.hideCommand(cmdOk);
        canvas.hideCommand(cmdYes);
        canvas.hideCommand(cmdNo);
        canvas.hideCommand(cmdRecords);
    }

    /**
     * <p>Handle a command or key in the menu and in the match.</p>
     */
    public final void commandAction(Command command) {
        // In the menu, input goes to menuCommand() only while no selection is pending.
        if (gameState == 1) {
            if (cmdPending == 0) {
                menuCommand(command);
            }
        } else if (gameState == 2) {
            // The match menu command leaves through mainMenu.show(2). matchInProgress stays set,
            // so enterScreen() can resume the match later.
            if (command == cmdMatchMenu) {
                removeCommands();
                gameState = 3;
                nextScreen = 2;
                if (Framework.setting(3) == 0) {
                    playSound(69, -1);
                }
            }
            // Confirms count only in the message, cutscene and goal phases. In the goal phase a
            // confirm asks for the next kickoff (matchRequest 5) directly instead of going through handleConfirm().
            if (matchPhase == 0 || matchPhase == 4 || matchPhase == 3) {
                if ((command == cmdOk || keyFire || keyDown) && actionTimer > INPUT_DELAY_MS) {
                    if (TextBox.onLastPage()) {
                        actionTimer = 0;
                        if (matchPhase == 4) {
                            matchRequest = 5;
                            confirmPending = 0;
                        } else {
                            confirmPending = 1;
                        }
                    } else {
                        actionTimer = PAGE_TURN_MS;
                        TextBox.turnPage(1);
                        confirmPending = 0;
                    }
                } else if (keyUp) {
                    actionTimer = PAGE_TURN_MS;
                    TextBox.turnPage(-1);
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
    public final void switchScreen() {
        if (matchInProgress) {
            Framework.setSetting(7, 0);
        } else {
            Framework.setSetting(7, 1);
        }
        // enterScreen() checks lastScreen to tell a return from screen 5 apart from the others.
        lastScreen = nextScreen;
        switch (nextScreen) {
            case 1:
                mainMenu.show(1);
                break;
            case 2:
                mainMenu.show(2);
                break;
            case 3:
                // Screen 3 is Framework screen 2, with highScores.backScreen set so it returns to
                // the current screen.
                highScores.backScreen = Framework.screen();
                Framework.show(2);
                break;
            case 5: {
                // Screen 5 shows score text 102, formatted with the first value that
                // highScores.entry(0, 0) returns.
                int[] scores = highScores.entry(0, 0);
                textScreen.text = Resources.format(102, new String[]{new StringBuffer().append("").append(scores[0]).toString()});
                textScreen.backScreen = Framework.screen();
                Framework.show(6);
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
    public final void paintField(Graphics graphics, boolean drawPlayers, boolean drawCrowd, boolean overlay) {
        // Two passes. The base pass draws ground, wall, lines, items, the top goal and players,
        // and the overlay pass draws side borders, the bottom goal and the top bar. The bottom
        // goal and top bar cover players only because the overlay pass runs second.
        if (!overlay) {
            drawBackground(graphics);
            drawWall(graphics);
            drawMarkings(graphics);
            if (drawCrowd) {
                drawItems(graphics);
            }
            drawTopGoal(graphics);
            if (drawPlayers) {
                drawPlayers(graphics);
            }
        } else {
            drawBorders(graphics);
            drawBottomGoal(graphics);
            drawTopBar(graphics);
        }
    }

    /**
     * <p>Paint the match screen.</p>
     */
    public final void paintMatch(Graphics graphics) {
        if (drawGame) {
            // In the message phase, the box is redrawn only while needRepaint is set.
            boolean dialog = needRepaint & matchPhase == 0;
            // Messages for lastRequest 2, 3 or 4 sit over the duel screen. They are forced to draw every
            // frame and never take the field branch.
            int duelMessage = (lastRequest == 3 ? 1 : 0) | (lastRequest == 2 ? 1 : 0) | (lastRequest == 4 ? 1 : 0);
            // The field view is used in free play, in the goal scene and behind messages that are
            // not over the duel.
            int fieldView = (matchPhase == 1 ? 1 : 0) | (matchPhase == 4 ? 1 : 0) | (dialog && duelMessage == 0 ? 1 : 0);
            if (lastRequest == 2 || lastRequest == 3 || lastRequest == 4) {
                dialog = true;
            }
            if (fieldView != 0) {
                int savedRow = engine.viewY;
                if (matchPhase == 4) {
                    if (goalTimer > 900 && goalTimer < 1400) {
                        // Between 900 and 1400 ms of goalTimer the view shakes by -3 to 2 px per
                        // frame. engine.viewY is restored below so the jitter never reaches the real
                        // scroll.
                        engine.viewY += randomInt() % 6 - 3;
                    }
                }
                // The field is clipped below the top bar.
                graphics.setClip(0, topBarH, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                paintField(graphics, true, true, false);
                paintField(graphics, true, true, true);
                // Outside matchPhase 4 the number rises one cell height as engine.pointsTime counts from 1500 to
                // 0; at 750 it has risen half a cell.
                if (engine.pointsTime > 0) {
                    // In the goal scene the number sits one cell higher at pointsTime 1000, and it
                    // rises a further cell by 0.
                    if (matchPhase == 4) {
                        drawNumber(graphics, engine.pointsValue, engine.pointsX - engine.viewX,
                                engine.pointsY - engine.viewY - (1000 - engine.pointsTime) * cellH / 1000 - cellH, true);
                    } else {
                        drawNumber(graphics, engine.pointsValue, engine.pointsX - engine.viewX,
                                engine.pointsY - engine.viewY - (1500 - engine.pointsTime) * cellH / 1500, true);
                    }
                }
                // The power bar shows engine.charge out of 2000 while the engine sets
                // powerBarShown.
                if (engine.powerBarShown) {
                    drawPowerBar(graphics, engine.charge, 2000);
                }
                engine.viewY = savedRow;
            } else if (matchPhase != 2 && (!dialog || duelMessage == 0)) {
                // Cutscene: the field behind uses the scroll saved when the duel began, without
                // players or items.
                if (matchPhase == 3 || dialog && duelMessage == 0) {
                    graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                    engine.viewY = savedViewY;
                    paintField(graphics, false, false, false);
                    // The walker sheet holds three frames, and the frame steps every 128 ms
                    // through 0, 1, 2, 0. At 300 ms it is 2; at 400 ms index 3 maps back to 0.
                    int frameW = walkerImg.getWidth() / 3;
                    int frame;
                    if ((frame = (cutsceneTimer >> 7) % 4) == 3) {
                        frame = 0;
                    }
                    int baseY = GameMIDlet.screenHeight * 2 / 3 - walkerImg.getHeight();
                    int walkX;
                    // The walkers come in from the left for 2000 ms, stand still for 1000 ms, then
                    // follow walkOffset / 30.
                    if (cutsceneTimer < 2000) {
                        // The walkers move from -3 frame widths at 0 ms to screenWidth / 2 - 2
                        // frame widths at 2000 ms, the place the standing branch uses.
                        walkX = -frameW * 3 + ((screenWidth >> 1) + frameW) * cutsceneTimer / 2000;
                    } else if (cutsceneTimer >= 2000 && cutsceneTimer < 3000) {
                        frame = 0;
                        walkX = -frameW * 2 + (screenWidth >> 1);
                    } else {
                        walkX = -frameW * 2 + (screenWidth >> 1) + walkOffset / 30;
                    }
                    // span is the distance from one walker to the next: one frame plus the banner
                    // width.
                    int span = frameW + bannerImg.getWidth();
                    // fightPlaceX / 30 turns world units into pixels; engine.viewX is subtracted as the
                    // horizontal scroll.
                    int screenX = walkX + (fightPlaceX / 30 - (screenWidth >> 1)) - engine.viewX;
                    // In the first 3000 ms one fighter stands at the centre: the home fighter when
                    // homeWonFight is false, the away fighter when it is true.
                    if (cutsceneTimer < 3000) {
                        if (!homeWonFight) {
                            int player = engine.fighters[0];
                            drawPlayer(graphics, engine.homePlayers[player].frame, GameMIDlet.screenWidth >> 1, baseY + walkerImg.getHeight(), false, 1,
                                    engine.homePlayers[player].energy, true, player > 1);
                        } else {
                            int player = engine.fighters[1];
                            drawPlayer(graphics, engine.awayPlayers[player].frame, GameMIDlet.screenWidth >> 1, baseY + walkerImg.getHeight(), false, 2,
                                    engine.awayPlayers[player].energy, true, player > 2 || player == 2 && engine.awayPlayers[2].heading > 64);
                        }
                    }
                    // The walkers are clipped 13 px short of the right edge.
                    int clipRight = screenWidth - 13;
                    int midY = baseY + (walkerImg.getHeight() >> 1);
                    graphics.setClip(0, 0, clipRight, screenHeight);
                    graphics.setColor(0x888888);
                    // A grey 4 px bar with a black line on top joins the walkers at their middle.
                    graphics.fillRect(screenX + (frameW >> 1), midY - 4, span, 4);
                    graphics.setColor(0);
                    graphics.fillRect(screenX + (frameW >> 1), midY - 5, span, 1);
                    int topY = midY - (walkerImg.getHeight() >> 1);
                    // Two walkers, each clipped to one frame cell and to the screen. A walker
                    // wholly off screen is skipped.
                    for (int walker = 0; walker < 2; walker++) {
                        int clipW = frameW;
                        int clipX = screenX;
                        if (screenX + frameW > clipRight) {
                            clipW = clipRight - screenX;
                        }
                        if (screenX < 0) {
                            clipX = 0;
                            clipW = frameW + screenX;
                        }
                        if (screenX < clipRight && screenX + frameW > 0) {
                            graphics.setClip(0, topBarH, clipRight, screenHeight - topBarH);
                            graphics.drawImage(shadowImg, screenX + (frameW >> 1),
                                    topY + walkerImg.getHeight() - (shadowImg.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
                            graphics.setClip(clipX, topY, clipW, walkerImg.getHeight());
                            graphics.drawImage(walkerImg, screenX - frame * frameW, topY, Graphics.TOP | Graphics.LEFT);
                        }
                        screenX += span;
                    }
                    // startX goes back to the first walker for the black line and the banner.
                    int startX = screenX - span * 2;
                    int ropeY = topY + (walkerImg.getHeight() >> 1);
                    graphics.setClip(0, 0, clipRight, screenHeight);
                    graphics.setColor(0);
                    graphics.fillRect(startX + (frameW >> 1), ropeY, span, 2);
                    // After 3000 ms the banner hangs 5 px lower and shows its top and bottom
                    // halves in turn, every 200 ms.
                    if (cutsceneTimer >= 3000) {
                        ropeY += 5;
                        int bannerY = ropeY - bannerImg.getHeight() / 2;
                        graphics.setClip(0, bannerY, clipRight, bannerImg.getHeight() / 2);
                        graphics.drawImage(bannerImg, startX + frameW,
                                bannerY - cutsceneTimer / 200 % 2 * bannerImg.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                    }
                    // When homeWonFight is set, the floating points rise one cell height over 1000
                    // ms at the screen centre.
                    if (homeWonFight && engine.pointsTime > 0) {
                        drawNumber(graphics, engine.pointsValue, screenWidth >> 1, (screenHeight >> 1) - (1000 - engine.pointsTime) * cellH / 1000, true);
                    }
                    redrawTimer = 500;
                    paintField(graphics, false, false, true);
                    needRepaint = false;
                }
            } else {
                // Duel, or a message over the duel: the field uses the scroll saved when the duel
                // began, then the duel box is drawn over it.
                graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                engine.viewX = savedViewX;
                engine.viewY = savedViewY;
                redrawTimer = 500;
                paintField(graphics, false, false, false);
                paintField(graphics, false, false, true);
                paintDuel(graphics);
                // The charge bar disappears once the fall passes 2250 ms or the timeout starts. A
                // striking fighter (fightState 4) shows strikeTime out of 400; otherwise it shows
                // fightCharge out of 1500.
                if (fallTime < 2250 && timeoutTime <= 0) {
                    if (engine.fightState[0] == 4) {
                        drawPowerBar(graphics, engine.strikeTime[0], 400);
                    } else {
                        drawPowerBar(graphics, engine.fightCharge[0], 1500);
                    }
                }
            }
            // The goal banner or text drops in over the first 900 ms, offset by
            // -MatchEngine.cos(goalTimer) * screenHeight * 3 / 4000, then shakes by -3 to 2 px
            // until 1400 ms.
            if (matchPhase == 4) {
                needRepaint = false;
                if (useGoalImage) {
                    goalBannerImg.getWidth();
                    goalBannerImg.getHeight();
                    int centerX = screenWidth >> 1;
                    int y = (screenHeight >> 1) - (goalBannerImg.getHeight() >> 1);
                    graphics.setClip(0, topBarH, screenWidth, screenHeight - topBarH);
                    if (goalTimer <= 900) {
                        y += -MatchEngine.cos(goalTimer) * screenHeight * 3 / 4000;
                    }
                    if (goalTimer > 900 && goalTimer < 1400) {
                        y += randomInt() % 6 - 3;
                    }
                    graphics.drawImage(goalBannerImg, centerX - (goalBannerImg.getWidth() >> 1), y, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.setClip(0, topBarH, screenWidth, screenHeight - topBarH);
                    graphics.setFont(fontMono);
                    int centerX = screenWidth >> 1;
                    int y = (screenHeight >> 1) - (fontMono.getHeight() >> 1);
                    if (goalTimer <= 900) {
                        y += -MatchEngine.cos(goalTimer) * screenHeight * 3 / 4000;
                    }
                    if (goalTimer > 900 && goalTimer < 1400) {
                        y += randomInt() % 6 - 3;
                    }
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(goalText, centerX, y, Graphics.TOP | Graphics.HCENTER);
                }
            }
            // The message box goes on top. Over the field view needRepaint stays set, so the box
            // is drawn again over each new field frame.
            if (dialog && gameState != 4) {
                drawDialog(graphics);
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
        // Poses 3, 4 and 5 use overlay frame 1 and the others frame 0. Each pose has its own pixel
        // offset, and for frame 1 variant 1 moves it 1 px right while variant 2 moves it 1 px
        // left: pose 3 with variant 1 gives (15, 2).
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
        if (variant == 1 && overlayFrame == 1) {
            overlayDx++;
        }
        if (variant == 2 && overlayFrame == 1) {
            overlayDx--;
        }
    }

    /** Horizontal position of a duel fighter. */
    private int duelX(int side) {
        // reach is one and a half widths of the first duel image. fightDistance 3000 adds one full
        // reach to the gap.
        int reach = homeDuelImgs[0].getWidth() * 3 / 2;
        int centerX = GameMIDlet.screenWidth >> 1;
        int offset;
        if (engine.fightEnergy[side] <= 0) {
            int knock;
            // knock stays 0 until fallTime reaches 1500 ms, then grows quadratically. At fallTime 2250 it is
            // (750 * 2250 << 3) / 3000 = 4500, which pushes the fighter 4500 * reach / 3000, one
            // and a half reach widths.
            if ((knock = ((fallTime - 1500) * fallTime << 3) / 3000) < 0) {
                knock = 0;
            }
            offset = 0 + knock * reach / 3000;
        } else {
            offset = engine.fightDistance[side] * reach / 3000;
            // In fightState 2 the fighter pulls back by up to a quarter reach: none at recoil
            // 1500, the full quarter at recoil 0.
            if (engine.fightState[side] == 2) {
                offset -= ((1500 - engine.recoil[side]) * reach >> 2) / 1500;
            }
            // A strike moves the fighter out for 200 ms and back over the next 200. With reach 60
            // and strikeTime 100 it adds 100 * 60 / 400 >> 1 = 7 px.
            if (engine.fightState[side] == 4 && engine.strikeTime[side] < 400) {
                if (engine.strikeTime[side] < 200) {
                    offset += engine.strikeTime[side] * reach / 400 >> 1;
                } else {
                    offset += (reach >> 1) - (engine.strikeTime[side] - 200) * duelImgW / 400 >> 1;
                }
            }
            // fightState 5 takes a fifth of duelImgW off the gap.
            if (engine.fightState[side] == 5) {
                offset -= duelImgW / 5;
            }
        }
        // When the opponent is down, this fighter moves an eighth of the opponent's knock-back the
        // other way.
        if (engine.fightEnergy[side ^ 1] <= 0) {
            int knock;
            if ((knock = ((fallTime - 1500) * fallTime << 3) / 3000) < 0) {
                knock = 0;
            }
            offset -= (knock * reach >> 3) / 3000;
        }
        // Pose 1 takes a quarter of that image's width off the gap.
        if (engine.pose[side] == 1) {
            offset -= homeDuelImgs[1].getWidth() / 4;
        }
        int x;
        // Side 0 is placed left of centre and side 1 right of it, each reach - jump + offset away.
        if (side == 0) {
            x = centerX - (reach - engine.jump[side] + offset);
        } else {
            x = centerX + (reach - engine.jump[side] + offset);
        }
        return x;
    }

    /** Vertical position of a duel fighter. */
    private int duelY(int fighter) {
        // Feet sit 52 px below the centre, at the bottom of the duel box, shifted by the jump
        // value.
        return (GameMIDlet.screenHeight >> 1) + 52 + engine.jump[fighter];
    }

    /**
     * <p>Draw the duel screen.</p>
     */
    public final void paintDuel(Graphics graphics) {
        int height = homeDuelImgs[0].getHeight();
        // The box is 176 x 104 px around the screen centre, and drawing is clipped to the 170 x 98
        // inside its 3 px frame.
        int boxX = (GameMIDlet.screenWidth >> 1) - 88;
        int boxY = (GameMIDlet.screenHeight >> 1) - 52;
        int clipX = boxX + 3;
        int clipY = boxY + 3;
        int clipW = 170;
        int clipH = 98;
        // phaseTime follows the fall, or the timeout shifted by 2250.
        int phaseTime = fallTime;
        if (lastRequest == 4) {
            phaseTime = timeoutTime + 2250;
        }
        // After 2250 ms the box shrinks linearly to nothing at 3000 ms; at 2625 it is 85 x 49 px
        // around the screen centre. For lastRequest 4, timeoutTime is offset by 2250, so the 750 ms that timeoutTime
        // counts before message 10 are exactly this shrink.
        if (phaseTime > 2250) {
            int left = 3000 - phaseTime;
            clipW = 170 * left / 750;
            clipH = 98 * left / 750;
            clipX = (GameMIDlet.screenWidth >> 1) - (clipW >> 1);
            clipY = (GameMIDlet.screenHeight >> 1) - (clipH >> 1);
        }
        int barY = 10 + boxY;
        // The frame is drawn until the box has shrunk away at 3000.
        if (phaseTime < 3000) {
            graphics.setClip(clipX - 3, clipY - 3, clipW + 6, clipH + 6);
            graphics.setColor(0);
            graphics.drawRect(clipX - 3, clipY - 3, clipW + 5, clipH + 5);
            graphics.setColor(8785);
            graphics.drawRect(clipX - 2, clipY - 2, clipW + 3, clipH + 3);
            graphics.drawRect(clipX - 1, clipY - 1, clipW + 1, clipH + 1);
        }
        // Clip sizes stay at least 1.
        if (clipW <= 0) {
            clipW = 1;
        }
        if (clipH <= 0) {
            clipH = 1;
        }
        // Floating points over side 1 rise 22 px over 1000 ms and stop showing once the box starts
        // to shrink.
        if (engine.pointsTime > 0 && phaseTime < 2250) {
            int pointsX = duelX(1) - homeDuelImgs[0].getWidth() * 4 / 5;
            int pointsY = GameMIDlet.screenHeight >> 1;
            drawNumber(graphics, engine.pointsValue, pointsX, pointsY - height / 3 - (1000 - engine.pointsTime) * 22 / 1000, false);
        }
        graphics.setClip(clipX, clipY, clipW, clipH);
        // Four quarter arcs fill the box behind the fighters.
        for (int quarter = 0; quarter < 4; quarter++) {
            if ((quarter & 1) == 0) {
                graphics.setColor(539013);
            } else {
                graphics.setColor(27837);
            }
            // Quarters alternate two colours. The radius grows to the screen width and the pattern
            // turns one full circle over 3000 ms of fallTime.
            int radius = fallTime * screenWidth / 3000;
            graphics.fillArc((screenWidth >> 1) - radius, (screenHeight >> 1) - radius, radius << 1, radius << 1,
                    quarter * 90 + fallTime * 360 / 3000, 90);
        }
        // Energy bars are 54 px wide, or screenWidth / 2 - 15 on screens narrower than 140 px: a
        // 128 px screen gives 49.
        int barW = 54;
        if (screenWidth < 140) {
            barW = (screenWidth >> 1) - 15;
        }
        if (!penaltyMode && phaseTime < 2250) {
            // Shows the seconds left of the 20 s limit, rounded up: fightTime 0 shows 20 and 19999 shows
            // 1.
            drawNumber(graphics, (20999 - engine.fightTime) / 1000, GameMIDlet.screenWidth >> 1, barY + 3, true);
        }
        graphics.setClip(clipX, clipY, clipW, clipH);
        // Pass 1 paints first and pass 0 on top. When side 1's fightState is 3 or 4 and side 0's is not,
        // the order swaps so side 1 ends up on top.
        for (int pass = 1; pass >= 0; pass--) {
            int side = pass;
            if ((engine.fightState[1] == 3 || engine.fightState[1] == 4) && engine.fightState[0] != 3 && engine.fightState[0] != 4) {
                side = pass == 1 ? 0 : 1;
            }
            // Side 0's bar sits 22 px inside the left edge of the box and at least 5 px from the
            // screen edge; side 1's mirrors it on the right.
            int barX = Math.max(22 + boxX, 5);
            if (side == 1) {
                barX = Math.min(boxX + 176 - 22 - barW, screenWidth - barW - 5);
            }
            graphics.setColor(0);
            graphics.fillRect(barX - 1, barY - 1, barW + 2, 8);
            // fightEnergy is read as per mille of the bar: below 333 red, below 666 yellow, otherwise
            // green. 500 fills half of barW.
            if (engine.fightEnergy[side] < 333) {
                graphics.setColor(0xff0000);
            } else if (engine.fightEnergy[side] < 666) {
                graphics.setColor(0xffff00);
            } else {
                graphics.setColor(0xff00);
            }
            graphics.setClip(clipX, clipY, clipW, clipH);
            if (side == 0) {
                // Side 0 fills from the left end and side 1 from the right end, so each fill stays
                // against its bar's outer end.
                graphics.fillRect(barX, barY, engine.fightEnergy[side] * barW / 1000, 6);
            } else {
                graphics.fillRect(barX + barW - engine.fightEnergy[side] * barW / 1000, barY, engine.fightEnergy[side] * barW / 1000, 6);
            }
            int x = duelX(side);
            int y = duelY(side);
            int pose = engine.pose[side];
            int alt = 0;
            if (side == 0) {
                // Facing 2 or 3 selects the Alt overlay. Home passes variant 3 or 1 and away 0 or
                // 2, and only variants 1 and 2 shift the offset.
                if (engine.homePlayers[engine.fighters[0]].facing == 3 || engine.homePlayers[engine.fighters[0]].facing == 2) {
                    alt = 1;
                }
                if (alt != 0) {
                    selectOverlay(3, pose);
                } else {
                    selectOverlay(1, pose);
                }
            } else {
                if (engine.awayPlayers[engine.fighters[1]].facing == 3 || engine.awayPlayers[engine.fighters[1]].facing == 2) {
                    alt = 1;
                }
                if (alt != 0) {
                    selectOverlay(0, pose);
                } else {
                    selectOverlay(2, pose);
                }
            }
            // Side 1 mirrors the overlay offset because its images are anchored bottom right
            // rather than bottom left.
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
                // The overlay's bottom sits at the top of the pose image plus overlayDy, and it is
                // drawn before the body.
                graphics.drawImage(image, x + overlayDx, y - homeDuelImgs[pose].getHeight() + overlayDy, Graphics.BOTTOM | Graphics.LEFT);
            } else if (side == 1) {
                Image image;
                if (alt != 0) {
                    image = awayOverlayAltImgs[overlayFrame];
                } else {
                    image = awayOverlayImgs[overlayFrame];
                }
                graphics.drawImage(image, x + overlayDx, y - homeDuelImgs[pose].getHeight() + overlayDy, Graphics.BOTTOM | Graphics.RIGHT);
            }
            if (side == 0) {
                // The body goes on top, anchored bottom left for side 0 and bottom right for side
                // 1.
                graphics.drawImage(homeDuelImgs[pose], x, y, Graphics.BOTTOM | Graphics.LEFT);
            } else if (side == 1) {
                graphics.drawImage(awayDuelImgs[pose], x, y, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
    }

    /**
     * <p>Draws a number using a digit strip, centered on the given point.</p>
     */
    public final void drawNumber(Graphics graphics, int value, int x, int y, boolean large) {
        Image digits;
        int digitW;
        if (!large) {
            // The small strip has ten cells and the big one twelve; digits use cells 0 to 9.
            digitW = (digits = this.smallDigits).getWidth() / 10;
        } else {
            digitW = (digits = bigDigits).getWidth() / 12;
        }
        int height = digits.getHeight();
        int count = 1;
        int limit = 10;
        int guard = 0;
        // Counts the digits, at most six. For 345, limit goes 10, 100, 1000, so count is 3 and
        // divisor is 100.
        while (guard < 5 && value >= limit) {
            limit *= 10;
            count++;
            guard++;
        }
        int divisor = limit / 10;
        int left = x - (count * digitW >> 1);
        int top;
        // The whole number is skipped unless it fits on screen below the top bar.
        if ((top = y - (height >> 1)) > topBarH && top + height <= screenHeight && left >= 0 && left + digitW * count <= screenWidth) {
            int digitX = left;
            for (int pos = 0; pos < count; pos++) {
                if (digitX < GameMIDlet.screenWidth) {
                    // Each digit is cut from the strip by clipping one cell and shifting the strip
                    // left by that many cell widths.
                    int digit = value / divisor % 10;
                    graphics.setClip(digitX, top, digitW, height);
                    graphics.drawImage(digits, digitX - digit * digitW, top, Graphics.TOP | Graphics.LEFT);
                }
                divisor /= 10;
                digitX += digitW;
            }
        }
    }

    /**
     * <p>Draw the field background.</p>
     */
    public final void drawBackground(Graphics graphics) {
        graphics.setColor(6316160);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(4210784);
        // A darker 30 px strip marks the left edge while viewX is under 25, and a 12 px strip lies
        // at the foot of the wall, which starts 50 px above the world top.
        if (engine.viewX < 25) {
            graphics.fillRect(0 - engine.viewX - 5, 0, 30, screenHeight);
        }
        if (engine.viewY < 25) {
            graphics.fillRect(0, -50 + wallImg.getHeight() - engine.viewY, screenWidth, 12);
        }
    }

    /**
     * <p>Draw the wall along the top of the field.</p>
     */
    public final void drawWall(Graphics graphics) {
        // The wall spans world y -50 to -50 + wallHeight, and it is skipped once the view's top is
        // below its lower edge.
        if (engine.viewY > -50 + wallHeight) {
            return;
        }
        Image image;
        int width = (image = wallImg).getWidth();
        // Tiles snap to a grid starting at -13 so they do not slide against the scroll. Width 20
        // and viewX 47 give x 47, drawn at screen x 0.
        int x = -13 + (engine.viewX + 13) / width * width;
        // The width in whole tiles plus two covers the screen, including partial tiles at both
        // ends.
        int count = screenWidth / width + 2;
        for (int tile = 0; tile < count; tile++) {
            graphics.drawImage(image, x - engine.viewX, -50 - engine.viewY, Graphics.TOP | Graphics.LEFT);
            x += width;
        }
    }

    /**
     * <p>Draw the field markings.</p>
     */
    public final void drawMarkings(Graphics graphics) {
        // Lines run every sixth of engine.fieldH, starting at the grid line at or above the scroll,
        // never above 0.
        int step = engine.fieldH / 6;
        int lineY = Math.max(0, engine.viewY / step * step);
        int count = screenHeight / step + 2;
        for (int line = 0; line < count; line++) {
            graphics.setColor(0xF0F0F0);
            graphics.fillRect(0, lineY - engine.viewY, screenWidth, 1);
            if (engine.viewX < 25) {
                graphics.setColor(0x909090);
                graphics.fillRect(0 - engine.viewX - 5, lineY - engine.viewY, 30, 1);
            }
            // The loop stops after passing fieldH.
            if ((lineY += step) > engine.fieldH) {
                break;
            }
        }
        graphics.setColor(0xd0d0d0);
        // A 3 px halfway line crosses the field width, with a darker stub at the left edge, then
        // the centre mark is drawn if loaded.
        graphics.fillRect(0 - engine.viewX, (engine.fieldH >> 1) - engine.viewY - 1, engine.fieldW, 3);
        graphics.setColor(0x909090);
        graphics.fillRect(0 - engine.viewX - 5, (engine.fieldH >> 1) - engine.viewY - 1, 30, 3);
        if (centerMarkImg != null) {
            graphics.drawImage(centerMarkImg, (engine.fieldW >> 1) - engine.viewX, (engine.fieldH >> 1) - engine.viewY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * <p>Draw the animated field objects.</p>
     */
    public final void drawItems(Graphics graphics) {
        // The sheet is 3 x 3 cells. The row is the item's itemType, and -1 means the slot is empty.
        // Type 1 animates over 2 cells and the others over 3, changing every 200 ms of itemTime.
        // Positions are world units / 30.
        int cellWidth = itemsImg.getWidth() / 3;
        int cellHeight = itemsImg.getHeight() / 3;
        for (int item = 0; item < 4; item++) {
            if (engine.itemType[item] != -1) {
                int x = engine.itemX[item] / 30 - engine.viewX - (cellWidth >> 1);
                int y = engine.itemY[item] / 30 - engine.viewY - (cellHeight >> 1);
                // Items wholly off screen or above the top bar are skipped. The shadow is drawn
                // before the item cell.
                if (x + cellWidth >= 0 && x <= screenWidth && y + cellHeight >= topBarH && y <= screenHeight) {
                    graphics.setClip(0, topBarH, screenWidth, screenHeight);
                    graphics.drawImage(shadowImg, x, y + (cellHeight >> 1), Graphics.TOP | Graphics.LEFT);
                    int top = y - (cellHeight >> 1);
                    int clipX = x;
                    int clipY = top;
                    int clipW = cellWidth;
                    int clipH = cellHeight;
                    // The clip is trimmed to the screen sides and kept below the top bar.
                    if (x < 0) {
                        clipW = cellWidth + x;
                        clipX = 0;
                    } else if (x + cellWidth > screenWidth) {
                        clipW = screenWidth - x;
                    }
                    if (top < topBarH) {
                        clipH = cellHeight - topBarH + top;
                        clipY = topBarH;
                    } else if (top + cellHeight > screenHeight) {
                        clipH = screenHeight - top;
                    }
                    int frame;
                    if (engine.itemType[item] == 1) {
                        frame = engine.itemTime[item] / 200 % 2;
                    } else if (engine.itemType[item] == 0) {
                        frame = engine.itemTime[item] / 200 % 3;
                    } else {
                        frame = engine.itemTime[item] / 200 % 3;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    graphics.drawImage(itemsImg, x - frame * cellWidth, top - engine.itemType[item] * cellHeight, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * <p>Draw the goal at the top of the field.</p>
     */
    public final void drawTopGoal(Graphics graphics) {
        // Drawn only while the view reaches the world top, that is while viewY is at most 0.
        if (engine.viewY > 0) {
            return;
        }
        // Fence tiles are clipped to the width of the field.
        graphics.setClip(0 - engine.viewX, topBarH, engine.fieldW, screenHeight);
        int width = fenceImg.getWidth();
        int goalX = (engine.fieldW >> 1) - (goalMouthImg.getWidth() >> 1);
        graphics.drawImage(goalMouthImg, goalX - engine.viewX, 2 - engine.viewY - fenceImg.getHeight(), Graphics.TOP | Graphics.LEFT);
        int rightStart = goalMouthImg.getWidth() - engine.viewX;
        // Fence tiles are laid outward from the goal mouth until the left run passes x 0. The
        // right run is anchored bottom left and the left run bottom right.
        for (int offset = 0; goalX - offset > 0; offset += width) {
            graphics.drawImage(fenceImg, goalX + offset + rightStart, 0 - engine.viewY, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(fenceImg, goalX - offset - engine.viewX, 0 - engine.viewY, Graphics.BOTTOM | Graphics.RIGHT);
        }
        graphics.setClip(0, topBarH, screenWidth, screenHeight);
        // Posts: one beside the goal mouth and one at each field edge.
        graphics.drawImage(postImg, goalX + 1 - engine.viewX, 0 - engine.viewY, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawImage(postImg, -1 - engine.viewX, 0 - engine.viewY, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawImage(postImg, engine.fieldW - engine.viewX, 0 - engine.viewY, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * <p>Draw a field player with shadow and energy bar.</p>
     */
    public final void drawPlayer(Graphics graphics, int frame, int x, int y, boolean flag, int team, int energy, boolean plainShadow,
                        boolean altSprites) {
        int left = x - (cellW >> 1);
        int top = y - StreetSoccerII.cellH;
        // Cells wholly off screen are not drawn.
        if (left + cellW >= 0 && top + StreetSoccerII.cellH >= 0 && left < GameMIDlet.screenWidth && top < GameMIDlet.screenHeight) {
            // Player sheets are 5 cells across and 10 down, with cellW and cellH measured in
            // loadGroup(3). Frame 12 is column 2, row 2.
            int srcX = frame % 5 * cellW;
            int srcY = frame / 5 * StreetSoccerII.cellH;
            int clipX = left;
            int clipY = top;
            int clipW = cellW;
            int clipH = StreetSoccerII.cellH;
            // The clip is trimmed to the screen edges and kept below the top bar.
            if (left + cellW > GameMIDlet.screenWidth) {
                clipW = screenWidth - left;
            }
            if (top + StreetSoccerII.cellH > GameMIDlet.screenHeight) {
                clipH = screenHeight - top;
            }
            if (left < 0) {
                clipX = 0;
                clipW = cellW + left;
            }
            if (top < topBarH) {
                clipY = topBarH;
                clipH = StreetSoccerII.cellH + top - topBarH;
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
                // Away sheets cycle with the stage: stageIndex % 3 picks A, B or C, so stages 0, 3 and 6
                // share one.
                if (stageIndex % 3 == 1) {
                    sprites = awaySpritesB;
                    if (altSprites) {
                        sprites = awaySpritesBAlt;
                    }
                }
                if (stageIndex % 3 == 2) {
                    sprites = awaySpritesC;
                    if (altSprites) {
                        sprites = awaySpritesCAlt;
                    }
                }
            }
            // Players without energy get neither a shadow nor an energy bar.
            if (energy > 0) {
                if (!plainShadow) {
                    graphics.setClip(0, topBarH, screenWidth, screenHeight - topBarH);
                    graphics.drawImage(activeShadowImg, left + (cellW >> 1),
                            top + StreetSoccerII.cellH - (activeShadowImg.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
                } else {
                    graphics.setClip(0, topBarH, screenWidth, screenHeight - topBarH);
                    graphics.drawImage(shadowImg, left + (cellW >> 1),
                            top + StreetSoccerII.cellH - (shadowImg.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
                }
            }
            graphics.setClip(clipX, clipY, clipW, clipH);
            graphics.drawImage(sprites, left - srcX, top - srcY, Graphics.TOP | Graphics.LEFT);
            if (energy > 0) {
                // The bar sits a quarter cell in from the left and a quarter cell below the cell's
                // bottom, half a cell wide. With cellW 20, barW is 10 and energy 500 fills 500 *
                // 11 / 1000 = 5 px.
                int barX = left + (cellW >> 2);
                int barY = top + (StreetSoccerII.cellH * 5 >> 2);
                int barH = 2;
                int barW = cellW >> 1;
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xff00);
                // A bar that reaches into the top bar is cut so it starts at topBarH.
                if (barY + 2 >= topBarH && barY < screenHeight) {
                    if (barY < topBarH) {
                        barH = topBarH - barY;
                        barY = topBarH;
                    }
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
    public final void drawKeeper(Graphics graphics, int frame, int x, int y, boolean flag, int team) {
        // Keeper frames use three columns and a row height of (height / 4) * 2 / 4, so a 160 px
        // sheet gives 20 px rows.
        int frameW = this.keeperSprites.getWidth() / 3;
        int frameH = (this.keeperSprites.getHeight() >> 2) * 2 / 4;
        int left = x - frameW / 2;
        int top = y - frameH;
        if (left + frameW >= 0 && top + frameH >= 0 && left < GameMIDlet.screenWidth && top < GameMIDlet.screenHeight) {
            int srcX = frame % 3 * frameW;
            int srcY = frame / 3 * frameH;
            int clipX = left;
            int clipY = top;
            int clipW = frameW;
            int clipH = frameH;
            if (left + frameW > GameMIDlet.screenWidth) {
                clipW = screenWidth - left;
            }
            if (top + frameH > GameMIDlet.screenHeight) {
                clipH = screenHeight - top;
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
            graphics.setClip(0, topBarH, screenWidth, screenHeight - topBarH);
            graphics.drawImage(shadowImg, left + (frameW >> 1), top + frameH - (shadowImg.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
            graphics.setClip(clipX, clipY, clipW, clipH);
            graphics.drawImage(sprites, left - srcX, top - srcY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * <p>Draw players, ball and runner in depth order.</p>
     */
    public final void drawPlayers(Graphics graphics) {
        int ballDrawn = 0;
        int runnerDrawn = 0;
        // Painter's order: ids below 4 are home players (homePlayers) and 4 to 7 are away players (awayPlayers, id
        // - 4). The ball and runner are drawn just before the first player whose worldY is larger than
        // theirs, or after everyone. Overlaps come out right only while drawOrder lists the slots in
        // ascending worldY.
        for (int slot = 0; slot < 8; slot++) {
            int id;
            if ((id = engine.drawOrder[slot]) < 4) {
                if (ballDrawn == 0 && engine.ball.worldY < engine.homePlayers[id].worldY) {
                    drawBall(graphics);
                    ballDrawn = 1;
                }
                if (runnerDrawn == 0 && engine.runnerY < engine.homePlayers[id].worldY) {
                    drawRunner(graphics);
                    runnerDrawn = 1;
                }
                // Id 0 on each side is the keeper.
                if (id == 0) {
                    drawKeeper(graphics, engine.homePlayers[id].frame, engine.homePlayers[id].pixelX() - engine.viewX,
                            engine.homePlayers[id].pixelY() - engine.viewY, false, 1);
                } else {
                    boolean alt = false;
                    // Home players use the Alt sheet when facing is 2 or 3. Away players use it
                    // for facing 3, or for facing 2 with heading above 64.
                    if (engine.homePlayers[id].facing == 3 || engine.homePlayers[id].facing == 2) {
                        alt = true;
                    }
                    // engine.controlled != id makes plainShadow false only for the controlled
                    // player, which then gets activeShadowImg.
                    drawPlayer(graphics, engine.homePlayers[id].frame, engine.homePlayers[id].pixelX() - engine.viewX,
                            engine.homePlayers[id].pixelY() - engine.viewY, false, 1, engine.homePlayers[id].energy, engine.controlled != id, alt);
                    // Status icons stack upward from 1.5 icon heights above the cell. Speed uses
                    // cell 1, strength cell 0 and shot cell 2, each shown only while its timer
                    // runs.
                    int iconW = statusIcons.getWidth() / 3;
                    int iconX = engine.homePlayers[id].pixelX() - engine.viewX - (iconW >> 1);
                    int height = statusIcons.getHeight();
                    int iconY = engine.homePlayers[id].pixelY() - engine.viewY - cellH - height * 3 / 2;
                    for (int icon = 0; icon < 3; icon++) {
                        int clipX = iconX;
                        int clipY = iconY;
                        int clipW = iconW;
                        int clipH = height;
                        if (iconX + iconW > GameMIDlet.screenWidth) {
                            clipW = screenWidth - iconX;
                        }
                        if (iconY + height > GameMIDlet.screenHeight) {
                            clipH = screenHeight - iconY;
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
                        if (icon == 0 && engine.homePlayers[id].speedTime > 0) {
                            graphics.drawImage(statusIcons, iconX - iconW, iconY, Graphics.TOP | Graphics.LEFT);
                            iconY -= height;
                        }
                        if (icon == 1 && engine.homePlayers[id].strengthTime > 0) {
                            graphics.drawImage(statusIcons, iconX, iconY, Graphics.TOP | Graphics.LEFT);
                            iconY -= height;
                        }
                        if (icon == 2 && engine.homePlayers[id].shotTime > 0) {
                            graphics.drawImage(statusIcons, iconX - iconW * 2, iconY, Graphics.TOP | Graphics.LEFT);
                            iconY -= height;
                        }
                    }
                }
            } else {
                id -= 4;
                if (ballDrawn == 0 && engine.ball.worldY < engine.awayPlayers[id].worldY) {
                    drawBall(graphics);
                    ballDrawn = 1;
                }
                if (runnerDrawn == 0 && engine.runnerY < engine.awayPlayers[id].worldY) {
                    drawRunner(graphics);
                    runnerDrawn = 1;
                }
                if (id != 0) {
                    boolean alt = false;
                    if (engine.awayPlayers[id].facing == 3 || engine.awayPlayers[id].facing == 2 && engine.awayPlayers[id].heading > 64) {
                        alt = true;
                    }
                    drawPlayer(graphics, engine.awayPlayers[id].frame, engine.awayPlayers[id].pixelX() - engine.viewX,
                            engine.awayPlayers[id].pixelY() - engine.viewY, false, 2, engine.awayPlayers[id].energy, true, alt);
                    int iconW = statusIcons.getWidth() / 3;
                    int iconX = engine.awayPlayers[id].pixelX() - engine.viewX - (iconW >> 1);
                    int height = statusIcons.getHeight();
                    int iconY = engine.awayPlayers[id].pixelY() - engine.viewY - cellH - height * 3 / 2;
                    for (int icon = 0; icon < 3; icon++) {
                        int clipX = iconX;
                        int clipY = iconY;
                        int clipW = iconW;
                        int clipH = height;
                        if (iconX + iconW > GameMIDlet.screenWidth) {
                            clipW = screenWidth - iconX;
                        }
                        if (iconY + height > GameMIDlet.screenHeight) {
                            clipH = screenHeight - iconY;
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
                        if (icon == 0 && engine.awayPlayers[id].speedTime > 0) {
                            graphics.drawImage(statusIcons, iconX - iconW, iconY, Graphics.TOP | Graphics.LEFT);
                            iconY -= height;
                        }
                        if (icon == 1 && engine.awayPlayers[id].strengthTime > 0) {
                            graphics.drawImage(statusIcons, iconX, iconY, Graphics.TOP | Graphics.LEFT);
                            iconY -= height;
                        }
                        if (icon == 2 && engine.awayPlayers[id].shotTime > 0) {
                            graphics.drawImage(statusIcons, iconX - iconW * 2, iconY, Graphics.TOP | Graphics.LEFT);
                            iconY -= height;
                        }
                    }
                } else {
                    drawKeeper(graphics, engine.awayPlayers[id].frame, engine.awayPlayers[id].pixelX() - engine.viewX,
                            engine.awayPlayers[id].pixelY() - engine.viewY, false, 2);
                }
            }
        }
        if (ballDrawn == 0) {
            drawBall(graphics);
        }
        if (runnerDrawn == 0) {
            drawRunner(graphics);
        }
        // Pointer over the controlled player, pinned to the screen edge when off screen
        int direction = 2;
        int pointerX = engine.homePlayers[engine.controlled].pixelX() - engine.viewX;
        int pointerY = engine.homePlayers[engine.controlled].pixelY() - engine.viewY - cellH - pointerImg.getHeight();
        int pointerW = pointerImg.getWidth() >> 2;
        int height = pointerImg.getHeight();
        int offScreen = 1;
        if (pointerX >= 0 && pointerX + pointerW < screenWidth && pointerY + height >= topBarH && pointerY + height < screenHeight) {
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
            if (pointerX + pointerW >= screenWidth) {
                pointerX = screenWidth - pointerW;
                direction = 3;
            }
            if (pointerY + height >= screenHeight) {
                pointerY = screenHeight - height;
                direction = 2;
            }
        }
        if (offScreen != 0) {
            graphics.setClip(pointerX, pointerY, pointerW, height);
            graphics.drawImage(pointerImg, pointerX - direction * pointerW, pointerY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void drawRunner(Graphics graphics) {
        // The runner appears only from stage index 4 on, and is hidden while engine.runnerIn is false and
        // engine.runnerBackTime exceeds 3000.
        if (!engine.runnerIn && engine.runnerBackTime > 3000 || stageIndex < 4) {
            return;
        }
        // World units divided by 30 give pixels, and the runner sheet holds four cells side by
        // side.
        int x = engine.runnerX / 30 - engine.viewX;
        int y = engine.runnerY / 30 - engine.viewY;
        graphics.setClip(x - runnerSprites.getWidth() / 8, topBarH, runnerSprites.getWidth() / 4, screenHeight);
        // Cells alternate every 200 ms; adding 2 picks the other pair of the four cells, depending
        // on runnerDirection and runnerIn.
        int frame = engine.runnerTime % 400 / 200;
        if (engine.runnerDirection == -1 && engine.runnerIn || engine.runnerDirection == 1 && !engine.runnerIn) {
            frame += 2;
        }
        graphics.drawImage(runnerSprites, x - runnerSprites.getWidth() / 8 - frame * runnerSprites.getWidth() / 4, y, Graphics.VCENTER | Graphics.LEFT);
    }

    /**
     * <p>Draw the ball with shadow and trail effect.</p>
     */
    public final void drawBall(Graphics graphics) {
        graphics.setClip(0, topBarH, screenWidth, screenHeight);
        if (engine.ball.height > 0) {
            // The larger ball.height, the smaller the shadow: size is width * (201 - height) / 200, never
            // under 3 px. A 12 px ball at height 100 gives 6 px. The shadow also moves down and right
            // by height / 30 and height / 15.
            int size = Math.max(3, ballFrames[0].getWidth() * (201 - engine.ball.height) / 200);
            graphics.setColor(328965);
            graphics.fillArc(engine.ball.pixelX() - engine.viewX + engine.ball.height / 30 - (size >> 1),
                    engine.ball.pixelY() - engine.viewY + engine.ball.height / 15 - (size >> 1), size, size, 0, 360);
        }
        // The ball is drawn centred on its pixel position, after its shadow.
        graphics.drawImage(ballFrames[engine.ball.frame()], engine.ball.pixelX() - engine.viewX, engine.ball.pixelY() - engine.viewY, Graphics.HCENTER | Graphics.VCENTER);
        if (engine.ball.trailTime > 0) {
            // Trail: ten puffs whose positions are kept in fixed point scaled by 33333, so
            // sub-pixel steps add up. Each puff steps by (dx, dy), taken from MatchEngine.sin of
            // direction + 900 and of direction times a speed derived from ball.speed. Sideways
            // jitter of randomInt() % 128 - 64 grows with the puff index.
            int trailW = trailImg.getWidth() / 3;
            int height = trailImg.getHeight();
            int scale = 33333;
            int px = (engine.ball.pixelX() - engine.viewX - (trailW >> 1)) * scale;
            int py = (engine.ball.pixelY() - engine.viewY - (height >> 1)) * scale;
            int speed = engine.ball.speed * 3 / 2 / 30;
            for (int part = 0; part < 10; part++) {
                int frame = 0;
                // Puffs 0 to 3 use cell 0, 4 to 6 cell 1 and 7 to 9 cell 2.
                if (part > 6) {
                    frame = 2;
                } else if (part > 3) {
                    frame = 1;
                }
                int dx = -speed * MatchEngine.sin(engine.ball.direction + 900);
                int dy = speed * MatchEngine.sin(engine.ball.direction);
                int nextX = px + dx;
                int nextY = py + dy;
                px = nextX + (part * dy * (randomInt() % 128 - 64) >> 8);
                py = nextY - (part * dx * (randomInt() % 128 - 64) >> 8);
                int x = px / scale;
                int y = py / scale;
                if (x + trailW > 0 && y + height > topBarH && x < screenWidth && y < screenHeight) {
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
                    if (x + trailW > screenWidth) {
                        clipW = screenWidth - x;
                    }
                    if (y + height > screenHeight) {
                        clipH = screenHeight - y;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    graphics.drawImage(trailImg, x - frame * trailW, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * <p>Draw the left and right field borders.</p>
     */
    public final void drawBorders(Graphics graphics) {
        graphics.setClip(0, topBarH, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        // The left border shows only when scrolled past the field's left edge, the right one only
        // when viewX passes fieldW - screenWidth.
        if (engine.viewX < 0) {
            Image image;
            int height = (image = leftSideImg).getHeight();
            // Tiles snap to a grid from world y -50, as the wall does, so they stay still against
            // the scroll.
            int y = (engine.viewY + 50) / height * height - 50;
            int count = screenHeight / height + 2;
            for (int tile = 0; tile < count; tile++) {
                graphics.drawImage(image, 0 - engine.viewX, y - engine.viewY, Graphics.TOP | Graphics.RIGHT);
                y += height;
            }
        }
        if (engine.viewX > engine.fieldW - screenWidth) {
            int height = rightSideImg.getHeight();
            int y = (engine.viewY + 50) / height * height - 50 - engine.viewY;
            int count = screenHeight / height + 2;
            for (int tile = 0; tile < count; tile++) {
                graphics.drawImage(rightSideImg, engine.fieldW - engine.viewX, y, Graphics.TOP | Graphics.LEFT);
                y += height;
            }
        }
    }

    /**
     * <p>Draw the goal at the bottom of the field.</p>
     */
    public final void drawBottomGoal(Graphics graphics) {
        // Skipped until the view comes within one screen and one fence height of fieldH.
        if (engine.viewY < engine.fieldH - fenceImg.getHeight() - screenHeight) {
            return;
        }
        int edge;
        int inset;
        // When scrolled right, inset moves the clip's left edge back to screen x 0 and narrows the
        // clip by the same amount.
        if ((edge = 0 - engine.viewX) < 0) {
            inset = edge * -1;
        } else {
            inset = 0;
        }
        graphics.setClip(0 - engine.viewX + inset, topBarH, engine.fieldW - inset, screenHeight);
        int width = fenceImg.getWidth();
        int goalX = (engine.fieldW >> 1) - (goalMouthImg.getWidth() >> 1);
        graphics.drawImage(goalMouthImg, goalX - engine.viewX, 2 + engine.fieldH - engine.viewY - fenceImg.getHeight(), Graphics.TOP | Graphics.LEFT);
        for (int offset = 0; offset < goalX; offset += width) {
            graphics.drawImage(fenceImg, goalX + offset + goalMouthImg.getWidth() - engine.viewX, engine.fieldH - engine.viewY, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(fenceImg, goalX - offset - engine.viewX, engine.fieldH - engine.viewY, Graphics.BOTTOM | Graphics.RIGHT);
        }
        graphics.setClip(0, topBarH, screenWidth, screenHeight);
        graphics.drawImage(postImg, goalX + 1 - engine.viewX, engine.fieldH - engine.viewY, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawImage(postImg, 0 - engine.viewX, engine.fieldH - engine.viewY, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawImage(postImg, engine.fieldW - engine.viewX - 1, engine.fieldH - engine.viewY, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * <p>Draw the power bar, filled in proportion to value / max.</p>
     */
    public final void drawPowerBar(Graphics graphics, int value, int max) {
        int x = (GameMIDlet.screenWidth >> 1) - (powerBarImg.getWidth() >> 1);
        int y = GameMIDlet.screenHeight - powerBarImg.getHeight() * 3;
        // In the duel the bar area is cleared to black first.
        if (matchPhase == 2) {
            graphics.setClip(x, y, powerBarImg.getWidth(), powerBarImg.getHeight());
            graphics.setColor(0);
            graphics.fillRect(x, y, powerBarImg.getWidth(), powerBarImg.getHeight());
        }
        if (value > 0) {
            // The fill is revealed in 24 steps of powerBarImg width / 24, plus 1 px. A 96 px bar
            // at value 1000 of 2000 shows 12 * 4 + 1 = 49 px.
            graphics.setClip(x, y, value * 24 / max * (powerBarImg.getWidth() / 24) + 1, powerBarImg.getHeight());
            graphics.drawImage(powerBarImg, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * <p>Draw the top bar with score and clock.</p>
     */
    public final void drawTopBar(Graphics graphics) {
        Image digits = this.bigDigits;
        int centerX = GameMIDlet.screenWidth >> 1;
        int digitY = (topBarH >> 1) - (digits.getHeight() >> 1);
        int digitW = digits.getWidth() / 12;
        // Redrawn only when redrawTimer reaches 500: every half second of free play, or at once
        // when other code sets it to 500.
        if (redrawTimer >= 500) {
            if (topBarTile != null) {
                graphics.setClip(0, 0, GameMIDlet.screenWidth, topBarH);
                for (int x = 0; x < screenWidth; x += topBarTile.getWidth()) {
                    graphics.drawImage(topBarTile, x, 0, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setColor(0);
                graphics.fillRect(0, topBarH - 1, screenWidth, 1);
            } else {
                graphics.setClip(0, 0, GameMIDlet.screenWidth, topBarH);
                graphics.setColor(4815822);
                graphics.fillRect(0, 0, screenWidth, topBarH);
                graphics.setColor(0);
                graphics.fillRect(0, topBarH - 1, screenWidth, 1);
                graphics.setColor(804721);
                graphics.fillRect(0, topBarH - 2, screenWidth, 1);
            }
            // The clock counts down from 1:30. At matchClock 0, remaining is 90999 and reads 1:30;
            // at 45000 it reads 0:45.
            int remaining = 90999 - matchClock;
            clockSec = remaining / 1000 % 60;
            clockMin = remaining / 60000;
            redrawTimer = 0;
            // Clock digits start one cell right of centre: minute tens (cell 0 when under 10),
            // minute units, separator cell 11, second tens, second units.
            int x = centerX + digitW;
            if (clockMin < 10) {
                graphics.setClip(x, digitY, digitW, digits.getHeight());
                graphics.drawImage(digits, x, digitY, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.setClip(x, digitY, digitW, digits.getHeight());
                graphics.drawImage(digits, x - clockMin / 10 * digitW, digitY, Graphics.TOP | Graphics.LEFT);
            }
            x += digitW;
            graphics.setClip(x, digitY, digitW, digits.getHeight());
            graphics.drawImage(digits, x - clockMin % 10 * digitW, digitY, Graphics.TOP | Graphics.LEFT);
            x += digitW;
            graphics.setClip(x, digitY, digitW, digits.getHeight());
            graphics.drawImage(digits, x - 11 * digitW, digitY, Graphics.TOP | Graphics.LEFT);
            x += digitW;
            if (clockSec < 10) {
                graphics.setClip(x, digitY, digitW, digits.getHeight());
                graphics.drawImage(digits, x, digitY, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.setClip(x, digitY, digitW, digits.getHeight());
                graphics.drawImage(digits, x - clockSec / 10 * digitW, digitY, Graphics.TOP | Graphics.LEFT);
            }
            x += digitW;
            graphics.setClip(x, digitY, digitW, digits.getHeight());
            graphics.drawImage(digits, x - clockSec % 10 * digitW, digitY, Graphics.TOP | Graphics.LEFT);
            // The score starts six cells left of centre: home tens only from 10 up, home units,
            // separator cell 10, away tens only from 10 up, away units.
            int scoreX = (screenWidth >> 1) - digitW * 6;
            int homeGoals = MatchEngine.goals[0];
            int awayGoals = MatchEngine.goals[1];
            if (homeGoals >= 10) {
                graphics.setClip(scoreX, digitY, digitW, digits.getHeight());
                graphics.drawImage(digits, scoreX - homeGoals / 10 * digitW, digitY, Graphics.TOP | Graphics.LEFT);
            }
            scoreX += digitW;
            graphics.setClip(scoreX, digitY, digitW, digits.getHeight());
            graphics.drawImage(digits, scoreX - homeGoals % 10 * digitW, digitY, Graphics.TOP | Graphics.LEFT);
            scoreX += digitW;
            graphics.setClip(scoreX, digitY, digitW, digits.getHeight());
            graphics.drawImage(digits, scoreX - 10 * digitW, digitY, Graphics.TOP | Graphics.LEFT);
            scoreX += digitW;
            if (awayGoals >= 10) {
                graphics.setClip(scoreX, digitY, digitW, digits.getHeight());
                graphics.drawImage(digits, scoreX - awayGoals / 10 * digitW, digitY, Graphics.TOP | Graphics.LEFT);
                scoreX += digitW;
            }
            graphics.setClip(scoreX, digitY, digitW, digits.getHeight());
            graphics.drawImage(digits, scoreX - awayGoals % 10 * digitW, digitY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Paints the current screen. */
    public final void paint(Graphics graphics, boolean full) {
        if (gameState == 1) {
            // Menu content is redrawn only while needRepaint is set and no switch to screen 5 is
            // pending.
            if (needRepaint && nextScreen != 5) {
                graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                paintBackdrop(graphics);
                // A one-line title is drawn with the content. A multi-line title scrolls and is
                // drawn on every frame further down.
                if (titleLines.length == 1) {
                    drawTitle(graphics);
                }
                switch (subState) {
                    case 0:
                        drawMenuList(graphics, this.menuIndex);
                        break;
                    case 3:
                        if (slotMode == 0) {
                            drawMenuList(graphics, stageIndex);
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
            graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            switch (subState) {
                case 11:
                    // Ending: with both images loaded, the text shows on black until it is
                    // confirmed, then the tile strip scrolls behind the picture. Without them only
                    // the dialog is drawn.
                    if (endingImg != null && backgroundTile != null) {
                        if (!endingShown) {
                            graphics.setClip(0, 0, StreetSoccerII.screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, StreetSoccerII.screenWidth, screenHeight);
                            drawDialog(graphics);
                            break;
                        }
                        graphics.setClip(0, 0, StreetSoccerII.screenWidth, screenHeight);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, StreetSoccerII.screenWidth, screenHeight);
                        int height = backgroundTile.getHeight();
                        if (endingImg.getHeight() > height) {
                            height = endingImg.getHeight();
                        }
                        int top = screenHeight / 2 - height / 2;
                        // Tiles scroll left one pixel per 60 ms of scrollOffset. At 6000 ms the
                        // strip has moved 100 px, taken modulo the tile width.
                        int tileX = -scrollOffset / 60 % backgroundTile.getWidth();
                        int tiles = 1 + (StreetSoccerII.screenWidth - tileX) / backgroundTile.getWidth();
                        for (int tile = 0; tile < tiles; tile++) {
                            graphics.drawImage(backgroundTile, tileX, top, Graphics.TOP | Graphics.LEFT);
                            tileX += backgroundTile.getWidth();
                        }
                        graphics.setClip(0, 0, StreetSoccerII.screenWidth, screenHeight);
                        graphics.drawImage(endingImg, StreetSoccerII.screenWidth >> 1, top + height, Graphics.BOTTOM | Graphics.HCENTER);
                        // Black bands cover the screen above and below the picture.
                        graphics.fillRect(0, 0, StreetSoccerII.screenWidth, top);
                        graphics.fillRect(0, top + height, StreetSoccerII.screenWidth, screenHeight - (top + height));
                        // Fade bands above and below the picture
                        int rows;
                        // There are half as many fade rows as the screen has rows beyond the tile
                        // height, drawn as 2 px bands. fadeStep works out to 4 << 18, 16 levels in
                        // 16.16 fixed point. The bands run from blue 220 with green 110 down by 16
                        // per band until the shade would go negative.
                        int range = (rows = screenHeight - backgroundTile.getHeight() >> 1) * 4;
                        int fadeStep = (range << 18) / rows;
                        int shade = 220 << 16;
                        int width = StreetSoccerII.screenWidth;
                        int below = screenHeight + height >> 1;
                        int above = screenHeight - height >> 1;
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
            paintMatch(graphics);
        }
        // Loading screen: its background is painted once, using the match if loading began from a
        // match and the backdrop otherwise, and again on every frame while paused. The bar is
        // drawn on every frame.
        if (gameState == 4) {
            if (!transitionDrawn) {
                transitionDrawn = true;
                if (prevState != 2) {
                    paintBackdrop(graphics);
                } else {
                    paintMatch(graphics);
                }
            }
            graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            if (paused) {
                paintBackdrop(graphics);
            }
            int barH = GameMIDlet.screenHeight >> 4;
            int barW = GameMIDlet.screenWidth >> 1;
            graphics.setColor(0xFFFFFF);
            graphics.fillRect((GameMIDlet.screenWidth >> 1) - (barW >> 1) - 1, screenHeight / 2 - barH - 1, barW + 3, barH + 3);
            graphics.setColor(0);
            graphics.fillRect((GameMIDlet.screenWidth >> 1) - (barW >> 1), screenHeight / 2 - barH, barW + 1, barH + 1);
            graphics.setColor(0xFFFFFF);
            // The fill is barW * loadStep / loadTotal - 1: step 4 of 8 with barW 88 gives 43 px.
            graphics.fillRect((GameMIDlet.screenWidth >> 1) - (barW >> 1) + 1, screenHeight / 2 - barH + 1, barW * loadStep / loadTotal - 1,
                    barH - 1);
        }
    }

    /**
     * <p>Paints the title, scrolling through its lines when there is more than one.</p>
     */
    private void drawTitle(Graphics graphics) {
        int top;
        int lineY = top = (menuTop >> 1) - (fontLargeH >> 1) + 0;
        // Title text is hidden while a selection is pending.
        if (cmdPending == 0) {
            int line = titleScroll / 1000;
            int shift = 0;
            int lineH = fontLargeH + 5;
            if (titleScroll - line * 1000 > 500) {
                shift = (titleScroll - line * 1000 - 500) * lineH / 500;
            }
            int y = lineY - shift - line * lineH;
            if (titleLines.length > 1) {
                drawTitleBar(graphics);
            }
            graphics.setFont(fontLarge);
            // Clipped to one line, so only the current line and the incoming one show.
            graphics.setClip(0, top - 1, screenWidth, lineH);
            for (int idx = 0; idx < titleLines.length; idx++) {
                drawOutlined(graphics, titleLines[idx], GameMIDlet.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
                y += lineH;
            }
        }
    }

    /** Draws white text with a black outline. */
    private void drawOutlined(Graphics graphics, String text, int x, int y, int anchor) {
        // Four black copies, each offset by 1 px, form the outline, and the white text goes on
        // top.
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
        // The arrow image is three cells high. The up arrow shows the first cell and the down
        // arrow the second.
        int arrowH = arrowImg.getHeight() / 3;
        int topGap = 5 + arrowImg.getHeight() / 3;
        // Space for rows: the screen minus the title band, the soft keys and two arrow heights.
        int avail = GameMIDlet.screenHeight - menuTop - softKeyH - 2 * arrowH;
        int rowH = maxLineCount * fontSmallH;
        int rows;
        // At least one row is shown, even when a row is taller than the space.
        if ((rows = avail / rowH) == 0) {
            rows = 1;
        }
        if (lineCount * rowH > avail) {
            scrollable = 1;
        }
        int listH = rows * rowH;
        int listY;
        int clipTop = listY = menuTop + topGap + (slideOffset * screenHeight >> 9);
        int base = listY;
        int highlightY;
        if (scrollable == 0) {
            // A list that fits puts the highlight on the selected row.
            highlightY = base + selected * rowH;
        } else {
            // A scrolling list keeps the selection in the middle row except near the ends. With 9
            // entries and 5 rows (half 2), selection 1 is row 1, selection 4 sits in row 2 with
            // the list shifted two rows, and selection 7 sits in row 3 with the list shifted four.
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
            // The up arrow shows while the first entry is above the clip, and the down arrow while
            // the last entry is below it.
            if (listY + (rowH >> 1) - (maxLineCount * fontSmallH >> 1) < clipTop) {
                int arrowX = (GameMIDlet.screenWidth >> 1) - (arrowImg.getWidth() >> 1);
                graphics.setClip(arrowX, upY, arrowImg.getWidth(), arrowH);
                graphics.drawImage(arrowImg, arrowX, upY, Graphics.TOP | Graphics.LEFT);
            }
            if (listY + (lineCount - 1) * rowH + (rowH >> 1) - (maxLineCount * fontSmallH >> 1) >= clipTop + listH) {
                graphics.setClip((GameMIDlet.screenWidth >> 1) - (arrowImg.getWidth() >> 1), downY, arrowImg.getWidth(), arrowH);
                graphics.drawImage(arrowImg, (GameMIDlet.screenWidth >> 1) - (arrowImg.getWidth() >> 1), downY - arrowH, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The highlight starts 1 px above the row.
        highlightY--;
        graphics.setClip(0, highlightY, GameMIDlet.screenWidth, rowH + 2);
        graphics.setColor(3040954);
        graphics.fillRect(8, highlightY, GameMIDlet.screenWidth - 16, rowH + 1);
        // While a selection is pending, only the highlight is drawn.
        if (cmdPending != 0) {
            return;
        }
        graphics.setColor(0xFFFFFF);
        graphics.setClip(0, clipTop, GameMIDlet.screenWidth, listH);
        for (int item = 0; item < lineCount; item++) {
            int y = listY + item * rowH + (rowH >> 1) - (menuLines[item].length * fontSmallH >> 1);
            // On the stage list, each entry's colour follows its slot: grey for locked, white for
            // open, green for cleared.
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
                graphics.drawString(menuLines[item][line], screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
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
        int top = dlgY;
        int fullH = dlgH;
        int halfH = dlgH >> 1;
        int frame = 1;
        int boxH;
        int boxY;
        if (gameState == 1) {
            // In the menu the box is drawn at full size while slideOffset is 0. An offset of 512
            // hides the frame.
            if (slideOffset >> 9 == 1) {
                frame = 0;
            }
            boxH = fullH - (slideOffset * halfH << 1 >> 9);
            boxY = top + (slideOffset * halfH >> 9);
        } else {
            int openTime;
            // In the match the box opens from its centre over INPUT_DELAY_MS >> 1 = 400 ms of actionTimer. At
            // 100 ms remaining is 300, so the box is a quarter of its full height. The text is
            // drawn only once remaining reaches 0.
            int remaining = (openTime = INPUT_DELAY_MS >> 1) - Math.min(actionTimer, openTime);
            boxH = fullH - remaining * (halfH << 1) / openTime;
            boxY = top + remaining * halfH / openTime;
            show = remaining == 0 ? 1 : 0;
        }
        // The frame needs the box to be shown, and the text is painted only when it is.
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
            TextBox.turnPage(0);
            TextBox.paint(graphics);
        }
    }

    /** CRC32 lookup table initialization. */
    private static int[] buildCrcTable() {
        // Table for the reflected CRC-32 polynomial 0xEDB88320. Each entry is its index run
        // through eight shift steps, XORing the polynomial when the bit shifted out is 1.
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
    public final void keyPressed(int keyCode, int gameAction) {
        if (introState == -1) {
            // The key is mapped once, then routed according to the state.
            int key = toVirtualKey(keyCode, gameAction);
            // When matchPhase is 1 or 2 in the match, keys go straight to engine and never set keyUp,
            // keyDown or keyFire. Everywhere else they set those flags and run the command path
            // with a null command.
            if (gameState == 2 && (matchPhase == 1 || matchPhase == 2)) {
                engine.keyPressed(key, matchPhase);
            } else {
                if (key == 2) {
                    keyUp = true;
                } else if (key == 6) {
                    keyDown = true;
                } else if (key == 8) {
                    keyFire = true;
                }
                commandAction(null);
            }
        } else {
            // Any key during the splash only sets skipRequested, which splashTick reads and clears.
            skipRequested = true;
        }
    }

    /**
     * <p>Key released.</p>
     */
    public final void keyReleased(int keyCode, int gameAction) {
        int key = toVirtualKey(keyCode, gameAction);
        // Only the engine takes key releases, and only in free play and the duel.
        if (gameState == 2 && (matchPhase == 1 || matchPhase == 2)) {
            engine.keyReleased(key, matchPhase);
        }
    }

    public final int[][] extraSoftKeys() {
        // Returns the shared static array itself.
        return extraKeyCodes;
    }

    public final String formatScore(int table, int rank, int value) {
        // Scores show as plain decimal numbers; table and rank do not change the text.
        return new StringBuffer().append("").append(value).toString();
    }

    /**
     * <p>Translate a keycode or game action to a virtual key.</p>
     */
    private int toVirtualKey(int keyCode, int gameAction) {
        // Values 0 to 7 go round the 5 key starting from the right: 6 gives 0, 3 gives 1, 2 gives
        // 2, 1 gives 3, 4 gives 4, 7 gives 5, 8 gives 6 and 9 gives 7. The game actions for up,
        // down, left and right give the same values as keys 2, 8, 4 and 6.
        int key = -1;
        // Number keys are checked first. The virtual keys used elsewhere are 2 up, 6 down and 8
        // fire. Keys 0, * and #, and unmatched game actions, give -1.
        if (keyCode == Canvas.KEY_NUM2) {
            key = 2;
        } else if (keyCode == Canvas.KEY_NUM8) {
            key = 6;
        } else if (keyCode == Canvas.KEY_NUM5) {
            key = 8;
        } else if (keyCode == Canvas.KEY_NUM4) {
            key = 4;
        } else if (keyCode == Canvas.KEY_NUM6) {
            key = 0;
        } else if (keyCode == Canvas.KEY_NUM1) {
            key = 3;
        } else if (keyCode == Canvas.KEY_NUM3) {
            key = 1;
        } else if (keyCode == Canvas.KEY_NUM7) {
            key = 5;
        } else if (keyCode == Canvas.KEY_NUM9) {
            key = 7;
        } else if (gameAction == Canvas.UP) {
            key = 2;
        } else if (gameAction == Canvas.DOWN) {
            key = 6;
        } else if (gameAction == Canvas.FIRE) {
            key = 8;
        } else if (gameAction == Canvas.LEFT) {
            key = 4;
        } else if (gameAction == Canvas.RIGHT) {
            key = 0;
        }
        return key;
    }

    /**
     * <p>Advances the background scroll.</p>
     */
    protected final void frameworkTick(int delta, int time) {
        // Without the background tile, scrollOffset stays where it is.
        if (backgroundTile == null) {
            return;
        }
        scrollOffset += delta;
    }

    /** Draw menu title bar. */
    private void drawTitleBar(Graphics graphics) {
        // A band of menuTop height, with a dark line along its bottom row and a black line just
        // below it.
        graphics.setClip(0, 0, GameMIDlet.screenWidth, screenHeight);
        graphics.setColor(4815822);
        graphics.fillRect(0, 0, screenWidth, menuTop);
        graphics.setColor(0);
        graphics.fillRect(0, menuTop, screenWidth, 1);
        graphics.setColor(804721);
        graphics.fillRect(0, menuTop - 1, screenWidth, 1);
    }

    /**
     * <p>Clears to black and tiles the background image along the top.</p>
     */
    protected final void paintBackdrop(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (backgroundTile != null) {
            int x = 0;
            // 1 + width / tile width tiles cover the width: 176 px with 64 px tiles needs 3.
            int tiles = 1 + (screenWidth - 0) / backgroundTile.getWidth();
            for (int tile = 0; tile < tiles; tile++) {
                graphics.drawImage(backgroundTile, x, 0, Graphics.TOP | Graphics.LEFT);
                x += backgroundTile.getWidth();
            }
        }
    }

    private void loadMatchAssets() {
        // Loaded once; later matches reuse these images.
        if (assetsLoaded) {
            return;
        }
        powerBarImg = Resources.image(45);
        itemsImg = Resources.image(44);
        statusIcons = Resources.image(20);
        leftSideImg = Resources.image(59);
        leftSideImg.getWidth();
        wallImg = Resources.image(58);
        // drawWall() compares the scroll with this height to skip the wall.
        wallHeight = wallImg.getHeight();
        smallDigits = Resources.image(47);
        bigDigits = Resources.image(48);
        // The two loadingStep() calls here are part of the count that startMatch() passes to
        // beginLoading().
        loadingStep();
        runnerSprites = Resources.image(57);
        topBarTile = Resources.image(46);
        // Without a top bar tile, the bar height comes from the big digits plus 2 px, and drawTopBar()
        // paints flat colours instead.
        if (topBarTile != null) {
            topBarH = topBarTile.getHeight();
        } else {
            topBarH = bigDigits.getHeight() + 2;
        }
        goalBannerImg = Resources.image(49);
        goalBannerImg.getWidth();
        goalBannerImg.getHeight();
        rightSideImg = Resources.image(60);
        fenceImg = Resources.image(61);
        goalMouthImg = Resources.image(62);
        postImg = Resources.image(63);
        centerMarkImg = Resources.image(64);
        ballFrames = new Image[3];
        ballFrames[0] = Resources.image(50);
        ballFrames[1] = Resources.image(51);
        ballFrames[2] = Resources.image(52);
        loadingStep();
        trailImg = Resources.image(54);
        pointerImg = Resources.image(8);
        assetsLoaded = true;
    }
}
