import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/** High scores (screen 4): tables kept in record stores, highest first, five entries each. */
public class HighScores extends FrameworkScreen {

    /** Entries kept in a table. */
    private static final int KEPT = 5;

    /** The screen Back returns to. */
    public int backScreen = 2;

    private final Command back = new Command(Resources.string(7), Command.BACK, 1);
    /** The rows shown, read when the screen is entered. */
    private String[] rows = new String[0];

    /** The record store of a table. */
    private static String store(int table) {
        return new StringBuffer().append("scores").append(table).toString();
    }

    /** Reads a table: a Vector of entries {int[] values, String name}, highest first. */
    private static Vector read(int table) {
        Vector entries = new Vector();
        DataInputStream in = Framework.readRecord(store(table));
        if (in != null) {
            try {
                int count = in.readInt();
                for (int entry = 0; entry < count; entry++) {
                    int[] values = new int[in.readInt()];
                    for (int index = 0; index < values.length; index++) {
                        values[index] = in.readInt();
                    }
                    entries.addElement(new Object[]{values, in.readUTF()});
                }
            } catch (Exception ex) {
                // The entries read so far stand.
            }
            Framework.closeRecord();
        }
        return entries;
    }

    /** Inserts an entry in order by its first value; returns 1 when it became the best, else 0. */
    public int insert(int table, int[] values, String name) {
        Vector entries = read(table);
        int rank = 0;
        while (rank < entries.size() && ((int[]) ((Object[]) entries.elementAt(rank))[0])[0] >= values[0]) {
            rank++;
        }
        int best = entry(table, 0)[0];
        entries.insertElementAt(new Object[]{values, name}, rank);
        while (entries.size() > KEPT) {
            entries.removeElementAt(KEPT);
        }
        try {
            DataOutputStream out = Framework.writeRecord(store(table));
            out.writeInt(entries.size());
            for (int entry = 0; entry < entries.size(); entry++) {
                Object[] fields = (Object[]) entries.elementAt(entry);
                int[] kept = (int[]) fields[0];
                out.writeInt(kept.length);
                for (int index = 0; index < kept.length; index++) {
                    out.writeInt(kept[index]);
                }
                out.writeUTF((String) fields[1]);
            }
            out.close();
        } catch (Exception ex) {
            // Not stored; the table stays as it was.
        }
        Framework.closeRecord();
        return rank == 0 && values[0] > best ? 1 : 0;
    }

    /** The values of the entry at rank, zeros when there is none. */
    public int[] entry(int table, int rank) {
        Vector entries = read(table);
        if (rank < entries.size()) {
            return (int[]) ((Object[]) entries.elementAt(rank))[0];
        }
        return new int[1];
    }

    /** Lists table 0, each value formatted by the game. */
    void enter() {
        setCommand(back);
        rows = new String[KEPT];
        for (int rank = 0; rank < KEPT; rank++) {
            rows[rank] = new StringBuffer().append(rank + 1).append(". ")
                    .append(GameMIDlet.instance.game.formatScore(0, rank, entry(0, rank)[0])).toString();
        }
    }

    void key(int action) {
    }

    void command(Command command) {
        if (command == back) {
            Framework.show(backScreen);
        }
    }

    void paint(Graphics graphics) {
        drawTitle(graphics, Resources.string(110));
        drawRows(graphics, rows, -1);
    }
}
