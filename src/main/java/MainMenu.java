import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/** The framework's main menu (screen 2): play or resume, sound, high scores, reset progress, exit. */
public class MainMenu extends FrameworkScreen {

    /** 1: b(1) opens the MIDlet-Info-URL page first. */
    public int a;

    private final GameMIDlet midlet;
    private final Command select = new Command(f.a_8(4), Command.OK, 1);
    private final Command yes = new Command(f.a_8(9), Command.OK, 1);
    private final Command no = new Command(f.a_8(10), Command.BACK, 1);
    private int selected;
    /** True while Reset progress asks Yes or No. */
    private boolean confirming;

    MainMenu(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    /** Shows the menu: 2 after the game screen was left, 1 after a reset or the follow-up prompt. */
    public void b(int reason) {
        if (reason == 1 && a == 1) {
            try {
                midlet.platformRequest(midlet.getAppProperty("MIDlet-Info-URL"));
            } catch (Exception ex) {
                // The page cannot be opened on this device.
            }
            a = 0;
        }
        e.b_2(2);
    }

    /** Rows to start play: Resume and New game while a match is in progress, else Play. */
    private int playRows() {
        return e.a(7) == 0 ? 2 : 1;
    }

    private String[] rows() {
        int play = playRows();
        String[] rows = new String[play + 4];
        if (play == 2) {
            rows[0] = f.a_8(106);
            rows[1] = f.a_8(107);
        } else {
            rows[0] = f.a_8(105);
        }
        rows[play] = f.a_8(e.a(3) == 0 ? 108 : 109);
        rows[play + 1] = f.a_8(110);
        rows[play + 2] = f.a_8(111);
        rows[play + 3] = f.a_8(112);
        return rows;
    }

    void enter() {
        selected = 0;
        confirming = false;
        setCommand(select);
    }

    void key(int action) {
        if (confirming) {
            if (action == Canvas.FIRE) {
                command(yes);
            }
        } else if (action == Canvas.UP && selected > 0) {
            selected--;
        } else if (action == Canvas.DOWN && selected < rows().length - 1) {
            selected++;
        } else if (action == Canvas.FIRE) {
            command(select);
        }
    }

    void command(Command command) {
        if (command == yes) {
            confirming = false;
            e.b_2(12);
        } else if (command == no) {
            confirming = false;
            setCommand(select);
        } else if (command == select && !confirming) {
            choose();
        }
    }

    /** Carries out the selected row. */
    private void choose() {
        int play = playRows();
        if (selected < play) {
            e.a = selected;
            e.b_2(9);
        } else if (selected == play) {
            // Setting 3 is 0 for sound on and 1 for off.
            e.a(3, 1 - e.a(3));
            midlet.l();
        } else if (selected == play + 1) {
            midlet.a_6.a_7 = 2;
            e.b_2(4);
        } else if (selected == play + 2) {
            confirming = true;
            SoftKeyCanvas bar = midlet.a_3;
            bar.clear();
            bar.a(yes, null);
            bar.a(no, null);
        } else {
            midlet.exit();
        }
    }

    void paint(Graphics graphics) {
        drawTitle(graphics, f.a_8(103));
        drawRows(graphics, rows(), selected);
        if (confirming) {
            int x = GameMIDlet.o_2 >> 3;
            int y = GameMIDlet.p_2 / 3;
            h.a();
            h.a(x, y, GameMIDlet.o_2 - 2 * x, GameMIDlet.p_2 / 4, 0, 1, new int[]{0xFFFFFF, 0xFFFFFF, 17520});
            h.a(f.a_8(113));
            h.a(graphics);
        }
    }
}
