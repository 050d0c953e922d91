import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/** The framework: full-screen canvas, back buffer, game loop, sound and the framework's own screens. */
public abstract class GameMIDlet extends MIDlet implements Runnable {

    /** Canvas width and height in full-screen mode. */
    public static int screenWidth;
    public static int screenHeight;

    /** The running application, for the static helpers. */
    static GameMIDlet instance;

    /** Soft-key bar and canvas. */
    protected SoftKeyCanvas canvas;
    /** Sound. */
    protected Sound sound;
    /** Main menu (screen 2). */
    protected MainMenu mainMenu;
    /** High scores (screen 4). */
    protected HighScores highScores;
    /** Text screen (screen 6). */
    protected TextScreen textScreen;

    /** The game, seen through the calls the framework makes. */
    Game game;
    private Thread loop;
    private boolean running;
    private boolean splash = true;
    /** Time of the last frame (ms); restartFrameClock() moves it to now. */
    private long lastFrame;

    /** Builds the canvas first, so the screen size is known before the game's constructor runs. */
    protected GameMIDlet() {
        instance = this;
        game = (Game) this;
        canvas = new SoftKeyCanvas(this);
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        canvas.createBuffer();
        Framework.reset(getAppProperty("MIDlet-Info-URL") != null);
        sound = new Sound(this);
        mainMenu = new MainMenu(this);
        highScores = new HighScores();
        textScreen = new TextScreen();
    }

    /** Starts the loop on the first call, otherwise tells the game it was resumed. */
    protected void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
        if (loop == null) {
            running = true;
            loop = new Thread(this);
            loop.start();
        } else {
            onResume();
        }
    }

    /** Paused by the device. */
    protected void pauseApp() {
        onPause();
    }

    /** Saves the progress and ends the loop. */
    protected void destroyApp(boolean unconditional) {
        running = false;
        sound.stop();
        saveProgress();
    }

    /** Ends the application from the menu. */
    void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    /** Restarts the frame clock, so the next tick does not count the time just spent. */
    public final void restartFrameClock() {
        lastFrame = System.currentTimeMillis();
    }

    /** Paints the current screen now. */
    public final void paintNow() {
        Graphics graphics = canvas.buffer.getGraphics();
        if (splash) {
            paintSplash(graphics);
        } else if (Framework.screen() == 9 || Framework.screen() == 12) {
            game.paint(graphics, true);
        } else {
            paintBackdrop(graphics);
            Framework.current().paint(graphics);
        }
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /** The game loop: splash, then the game's screens or the framework's. */
    public void run() {
        long start = System.currentTimeMillis();
        lastFrame = start;
        while (running) {
            long now = System.currentTimeMillis();
            int delta = (int) (now - lastFrame);
            lastFrame = now;
            int time = (int) (now - start);
            canvas.deliverEvents(splash);
            if (splash) {
                if (!splashTick(delta, time)) {
                    splash = false;
                    onStorageReady();
                    onStart();
                    Framework.show(2);
                }
            } else if (Framework.screen() == 9 || Framework.screen() == 12) {
                game.tick(delta, time);
                game.switchScreen();
            } else {
                frameworkTick(delta, time);
            }
            paintNow();
            long spent = System.currentTimeMillis() - now;
            try {
                Thread.sleep(Math.max(5, 25 - spent));
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    /** Start: no match to resume. */
    protected abstract void onStart();

    /** The device cannot play sound. */
    protected abstract void onNoSound();

    /** Paused: stop sound, leave for the menu. */
    protected abstract void onPause();

    /** Loads the progress. */
    protected abstract void loadProgress();

    /** Saves the progress. */
    protected abstract void saveProgress();

    /** Resumed after a pause. */
    protected abstract void onResume();

    /** Storage is ready. */
    protected abstract void onStorageReady();

    /** Splash tick; false once the splash is over. */
    protected abstract boolean splashTick(int delta, int time);

    /** Splash paint. */
    protected abstract void paintSplash(Graphics graphics);

    /** The sound setting changed. */
    protected abstract void onSoundChanged();

    /** Tick on the framework's screens. */
    protected abstract void frameworkTick(int delta, int time);

    /** Backdrop of the framework's screens. */
    protected abstract void paintBackdrop(Graphics graphics);
}
