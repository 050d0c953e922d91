import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/** The framework: full-screen canvas, back buffer, game loop, sound and the framework's own screens. */
public abstract class GameMIDlet extends MIDlet implements Runnable {

    /** Canvas width and height in full-screen mode. */
    public static int o_2;
    public static int p_2;

    /** The running application, for the static helpers. */
    static GameMIDlet instance;

    /** Soft-key bar and canvas. */
    protected SoftKeyCanvas a_3;
    /** Sound. */
    protected Sound a_4;
    /** Main menu (screen 2). */
    protected MainMenu a_5;
    /** High scores (screen 4). */
    protected HighScores a_6;
    /** Text screen (screen 6). */
    protected TextScreen a_7;

    /** The game, seen through the calls the framework makes. */
    d game;
    private Thread loop;
    private boolean running;
    private boolean splash = true;
    /** Time of the last frame (ms); p() moves it to now. */
    private long lastFrame;

    /** Builds the canvas first, so the screen size is known before the game's constructor runs. */
    protected GameMIDlet() {
        instance = this;
        game = (d) this;
        a_3 = new SoftKeyCanvas(this);
        o_2 = a_3.getWidth();
        p_2 = a_3.getHeight();
        a_3.createBuffer();
        e.reset(getAppProperty("MIDlet-Info-URL") != null);
        a_4 = new Sound(this);
        a_5 = new MainMenu(this);
        a_6 = new HighScores();
        a_7 = new TextScreen();
    }

    /** Starts the loop on the first call, otherwise tells the game it was resumed. */
    protected void startApp() {
        Display.getDisplay(this).setCurrent(a_3);
        if (loop == null) {
            running = true;
            loop = new Thread(this);
            loop.start();
        } else {
            h();
        }
    }

    /** Paused by the device. */
    protected void pauseApp() {
        e();
    }

    /** Saves the progress and ends the loop. */
    protected void destroyApp(boolean unconditional) {
        running = false;
        a_4.c();
        g();
    }

    /** Ends the application from the menu. */
    void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    /** Restarts the frame clock, so the next tick does not count the time just spent. */
    public final void p() {
        lastFrame = System.currentTimeMillis();
    }

    /** Paints the current screen now. */
    public final void o() {
        Graphics graphics = a_3.buffer.getGraphics();
        if (splash) {
            a(graphics);
        } else if (e.a() == 9 || e.a() == 12) {
            game.a(graphics, true);
        } else {
            o(graphics);
            e.current().paint(graphics);
        }
        a_3.repaint();
        a_3.serviceRepaints();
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
            a_3.deliverEvents(splash);
            if (splash) {
                if (!a_3(delta, time)) {
                    splash = false;
                    i();
                    c();
                    e.b_2(2);
                }
            } else if (e.a() == 9 || e.a() == 12) {
                game.a(delta, time);
                game.a();
            } else {
                d(delta, time);
            }
            o();
            long spent = System.currentTimeMillis() - now;
            try {
                Thread.sleep(Math.max(5, 25 - spent));
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    /** Start: no match to resume. */
    protected abstract void c();

    /** The device cannot play sound. */
    protected abstract void d();

    /** Paused: stop sound, leave for the menu. */
    protected abstract void e();

    /** Loads the progress. */
    protected abstract void f();

    /** Saves the progress. */
    protected abstract void g();

    /** Resumed after a pause. */
    protected abstract void h();

    /** Storage is ready. */
    protected abstract void i();

    /** Splash tick; false once the splash is over. */
    protected abstract boolean a_3(int delta, int time);

    /** Splash paint. */
    protected abstract void a(Graphics graphics);

    /** The sound setting changed. */
    protected abstract void l();

    /** Tick on the framework's screens. */
    protected abstract void d(int delta, int time);

    /** Backdrop of the framework's screens. */
    protected abstract void o(Graphics graphics);
}
