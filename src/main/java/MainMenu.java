import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/** The framework's main menu (screen 2): play or resume, sound, high scores, reset progress, exit. */
public class MainMenu extends FrameworkScreen {

    /** 1: show(1) opens the MIDlet-Info-URL page first. */
    public int openInfoPage;

    private final GameMIDlet midlet;
    private final Command select = new Command(Resources.string(4), Command.OK, 1);
    private final Command yes = new Command(Resources.string(9), Command.OK, 1);
    private final Command no = new Command(Resources.string(10), Command.BACK, 1);
    private int selected;
    /** True while Reset progress asks Yes or No. */
    private boolean confirming;

    MainMenu(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    /** Shows the menu: 2 after the game screen was left, 1 after a reset or the follow-up prompt. */
    public void show(int reason) {
        if (reason == 1 && openInfoPage == 1) {
            try {
                midlet.platformRequest(midlet.getAppProperty("MIDlet-Info-URL"));
            } catch (Exception ex) {
                // The page cannot be opened on this device.
            }
            openInfoPage = 0;
        }
        Framework.show(2);
    }

    /** Rows to start play: Resume and New game while a match is in progress, else Play. */
    private int playRows() {
        return Framework.setting(7) == 0 ? 2 : 1;
    }

    private String[] rows() {
        int play = playRows();
        String[] rows = new String[play + 4];
        if (play == 2) {
            rows[0] = Resources.string(106);
            rows[1] = Resources.string(107);
        } else {
            rows[0] = Resources.string(105);
        }
        rows[play] = Resources.string(Framework.setting(3) == 0 ? 108 : 109);
        rows[play + 1] = Resources.string(110);
        rows[play + 2] = Resources.string(111);
        rows[play + 3] = Resources.string(112);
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
            Framework.show(12);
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
            Framework.menuRow = selected;
            Framework.show(9);
        } else if (selected == play) {
            // Setting 3 is 0 for sound on and 1 for off.
            Framework.saveSetting(3, 1 - Framework.setting(3));
            midlet.onSoundChanged();
        } else if (selected == play + 1) {
            midlet.highScores.backScreen = 2;
            Framework.show(4);
        } else if (selected == play + 2) {
            confirming = true;
            SoftKeyCanvas bar = midlet.canvas;
            bar.clear();
            bar.showCommand(yes, null);
            bar.showCommand(no, null);
        } else {
            midlet.exit();
        }
    }

    void paint(Graphics graphics) {
        drawTitle(graphics, Resources.string(103));
        drawRows(graphics, rows(), selected);
        if (confirming) {
            int x = GameMIDlet.screenWidth >> 3;
            int y = GameMIDlet.screenHeight / 3;
            TextBox.clear();
            TextBox.place(x, y, GameMIDlet.screenWidth - 2 * x, GameMIDlet.screenHeight / 4, 0, 1, new int[]{0xFFFFFF, 0xFFFFFF, 17520});
            TextBox.setText(Resources.string(113));
            TextBox.paint(graphics);
        }
    }
}
