import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** Starts the game in MicroEmulator headless, as the README's headless command does, and plays it by keys. */
class Phone {

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    final StreetSoccerII game;
    final RecordStoreManager records;

    /** Starts the suite; records from an earlier run make this a restart, null a fresh phone. */
    Phone(RecordStoreManager earlierRecords) throws Exception {
        Common common = (Common) read(new Headless(), "emulator");
        common.initParams(new ArrayList(Arrays.asList(new String[]{"--rms", "memory", "--appclassloader", "system",
                "StreetSoccerII", "--propertiesjad", "src/main/StreetSoccerII.jad"})),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        if (earlierRecords != null) {
            common.setRecordStoreManager(earlierRecords);
        }
        common.initMIDlet(true);
        records = MIDletBridge.getRecordStoreManager();
        game = (StreetSoccerII) MIDletBridge.getCurrentMIDlet();
    }

    /** A private field of an object of the game, read as the test needs it. */
    static Object read(Object owner, String name) throws Exception {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException ex) {
                type = type.getSuperclass();
                if (type == null) {
                    throw ex;
                }
            }
        }
    }

    int state(String name) throws Exception {
        return ((Number) read(game, name)).intValue();
    }

    /** Presses and releases a key, then lets the loop run over it. */
    void press(int keyCode) throws Exception {
        game.canvas.keyPressed(keyCode);
        game.canvas.keyReleased(keyCode);
        Thread.sleep(120);
    }

    /** Holds a key for ms. */
    void hold(int keyCode, int ms) throws Exception {
        game.canvas.keyPressed(keyCode);
        Thread.sleep(ms);
        game.canvas.keyReleased(keyCode);
        Thread.sleep(60);
    }

    /** Waits until the named int field of the game holds value, at most ms. */
    void await(String name, int value, int ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (state(name) != value) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(name + " stayed " + state(name) + ", expected " + value);
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the framework shows screen id. */
    void awaitScreen(int id, int ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (Framework.screen() != id) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen stayed " + Framework.screen() + ", expected " + id);
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the text box shows text that starts with prefix. */
    static void awaitText(String prefix, int ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!text().startsWith(prefix)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("text stayed " + text());
            }
            Thread.sleep(20);
        }
    }

    /** The lines the text box holds now. */
    static String text() throws Exception {
        return String.join("\n", (String[]) read(TextBox.class, "lines"));
    }

    /** The back buffer's pixel at x, y as 0xRRGGBB. */
    int pixel(int x, int y) {
        int[] rgb = new int[1];
        Image buffer = game.canvas.buffer;
        buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Skips the splash and waits for the framework's menu. */
    Phone toMenu() throws Exception {
        Thread.sleep(300);
        press(Canvas.KEY_NUM5);
        press(Canvas.KEY_NUM5);
        awaitScreen(2, 3000);
        return this;
    }

    /** Moves down to a row of a menu and selects it. */
    void choose(int row) throws Exception {
        for (int down = 0; down < row; down++) {
            press(Canvas.KEY_NUM8);
        }
        press(Canvas.KEY_NUM5);
    }

    /** Play from the framework's menu: waits for the game's own menu after its loading bar. */
    Phone play() throws Exception {
        toMenu().choose(0);
        await("gameState", 1, 3000);
        Thread.sleep(150);
        return this;
    }

    /** Campaign from the game's menu: waits for the stage list (or its intro text). */
    void stages() throws Exception {
        press(Canvas.KEY_NUM5);
        await("subState", 3, 2000);
    }

    /** Campaign stage index, the stages before it cleared and the intro read, played past the kickoff. */
    Phone stage(int index) throws Exception {
        play();
        int[] slots = (int[]) read(game, "saveSlots");
        for (int cleared = 0; cleared < index; cleared++) {
            slots[cleared] = 2;
        }
        slots[index] = 1;
        StreetSoccerII.stageIndex = index;
        set("listIntroPending", 0);
        stages();
        press(Canvas.KEY_NUM5);
        await("subState", 4, 2000);
        // OK pages through the stage's intro text; on its last page it starts the match.
        for (int page = 0; page < 3 && state("gameState") == 1; page++) {
            confirm();
        }
        await("gameState", 2, 4000);
        kickoff();
        return this;
    }

    /** Ends the match running now in extra time with this score; returns the result screen's text. */
    String finish(int home, int away) throws Exception {
        game.extraTime = true;
        MatchEngine.goals[0] = home;
        MatchEngine.goals[1] = away;
        set("matchClock", 89900);
        awaitText("Full time!", 3000);
        confirm();
        await("subState", 8, 2000);
        return text();
    }

    /** The opponents' field players leave the match, so nobody takes the ball from the home side. */
    void opponentsLeave() {
        for (int idx = 1; idx < 4; idx++) {
            game.engine.awayPlayers[idx].energy = 0;
        }
    }

    /** A single match from the game's menu, past the kickoff message: play is on. */
    Phone match() throws Exception {
        play().choose(1);
        await("gameState", 2, 4000);
        kickoff();
        return this;
    }

    /** Confirms the kickoff message once it is open and waits for play. */
    void kickoff() throws Exception {
        await("matchPhase", 0, 6000);
        confirm();
        await("matchPhase", 1, 2000);
    }

    /** Presses 5 once the open message takes input (its 800 ms have passed). */
    void confirm() throws Exception {
        confirm(Canvas.KEY_NUM5);
    }

    /** Presses a key once the open message takes input. */
    void confirm(int keyCode) throws Exception {
        long end = System.currentTimeMillis() + 4000;
        while (state("actionTimer") <= 800 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        press(keyCode);
    }

    /** Sets a private int field of the game. */
    void set(String name, int value) throws Exception {
        write(game, name, value);
    }

    /** Sets a private int field of an object of the game. */
    static void write(Object owner, String name, int value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        if (field.getType() == byte.class) {
            field.setByte(owner, (byte) value);
        } else {
            field.setInt(owner, value);
        }
    }

    /** Ends the run as the device does, saving the progress. */
    void stop() throws Exception {
        game.exit();
        Thread.sleep(100);
    }
}
