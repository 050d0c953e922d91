import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/** Screens, settings and record storage of the framework. */
public class Framework {

    /** The menu row that led to the game screen. */
    public static int menuRow;
    /** True when the suite has a MIDlet-Info-URL page. */
    public static boolean hasInfoPage;

    private static final String SETTINGS = "settings";
    private static int screen;
    /** Settings by key: 3 sound (0 on, 1 off), 7 no match to resume (1) or a match in progress (0). */
    private static int[] settings;
    /** The store of the open record operation, and what is being written to it. */
    private static RecordStore openStore;
    private static ByteArrayOutputStream written;

    /** Starts afresh for a new run of the application: no screen yet, settings read back. */
    static void reset(boolean hasInfoUrl) {
        menuRow = 0;
        hasInfoPage = hasInfoUrl;
        screen = 0;
        settings = new int[8];
        settings[7] = 1;
        DataInputStream in = readRecord(SETTINGS);
        if (in != null) {
            try {
                for (int key = 0; key < settings.length; key++) {
                    settings[key] = in.readInt();
                }
            } catch (Exception ex) {
                // A short record keeps the defaults for the keys it lacks.
            }
            closeRecord();
        }
    }

    /** The current screen id. */
    public static int screen() {
        return screen;
    }

    /** Shows screen id: 2 menu, 4 high scores, 6 text, 9 game, 12 reset. Entering 9 or 12 takes the framework's soft keys off and calls the game's enterScreen(). */
    public static void show(int id) {
        screen = id;
        if (id == 9 || id == 12) {
            GameMIDlet.instance.canvas.clear();
            GameMIDlet.instance.game.enterScreen();
        } else {
            current().enter();
        }
    }

    /** The framework screen shown now. */
    static FrameworkScreen current() {
        GameMIDlet midlet = GameMIDlet.instance;
        if (screen == 4) {
            return midlet.highScores;
        }
        if (screen == 6) {
            return midlet.textScreen;
        }
        return midlet.mainMenu;
    }

    /** A setting's value. */
    public static int setting(int key) {
        return settings[key];
    }

    /** Sets a setting and saves the settings record. */
    public static void saveSetting(int key, int value) {
        settings[key] = value;
        try {
            DataOutputStream out = writeRecord(SETTINGS);
            for (int index = 0; index < settings.length; index++) {
                out.writeInt(settings[index]);
            }
            out.close();
        } catch (Exception ex) {
            // The setting still holds for this run.
        }
        closeRecord();
    }

    /** Sets a setting without saving it. */
    public static void setSetting(int key, int value) {
        settings[key] = value;
    }

    /** Opens record store name and returns its record as a stream, or null (the store closed again) when it has none. */
    public static DataInputStream readRecord(String name) {
        try {
            openStore = RecordStore.openRecordStore(name, true);
            if (openStore.getNumRecords() > 0) {
                byte[] record = openStore.getRecord(1);
                if (record != null) {
                    return new DataInputStream(new ByteArrayInputStream(record));
                }
            }
        } catch (Exception ex) {
            // Treated as no record.
        }
        closeRecord();
        return null;
    }

    /** Opens record store name for writing; closeRecord() stores what was written. */
    public static DataOutputStream writeRecord(String name) {
        try {
            openStore = RecordStore.openRecordStore(name, true);
        } catch (Exception ex) {
            openStore = null;
        }
        written = new ByteArrayOutputStream();
        return new DataOutputStream(written);
    }

    /** Ends the open operation: stores what was written as the record and closes the store. */
    public static void closeRecord() {
        try {
            if (openStore != null && written != null) {
                byte[] record = written.toByteArray();
                if (openStore.getNumRecords() > 0) {
                    openStore.setRecord(1, record, 0, record.length);
                } else {
                    openStore.addRecord(record, 0, record.length);
                }
            }
            if (openStore != null) {
                openStore.closeRecordStore();
            }
        } catch (Exception ex) {
            // Nothing more can be done about storage here.
        }
        openStore = null;
        written = null;
    }
}
