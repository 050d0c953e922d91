import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/** The framework's text screen (screen 6): shows a_8 word-wrapped; Back returns to screen a. */
public class TextScreen extends FrameworkScreen {

    /** The text shown. */
    public String a_8 = "";
    /** The screen Back returns to. */
    public int a = 2;

    private final Command back = new Command(f.a_8(7), Command.BACK, 1);

    void enter() {
        setCommand(back);
        int x = GameMIDlet.o_2 >> 4;
        int y = TITLE_FONT.getHeight() + 14;
        h.a();
        h.a(x, y, GameMIDlet.o_2 - 2 * x, GameMIDlet.p_2 - y - SoftKeyCanvas.SOFT_KEY_H - 4, 0, 0, null);
        h.a(a_8);
    }

    void key(int action) {
        if (action == Canvas.UP) {
            h.a(-1);
        } else if (action == Canvas.DOWN || action == Canvas.FIRE) {
            h.a(1);
        }
    }

    void command(Command command) {
        if (command == back) {
            e.b_2(a);
        }
    }

    void paint(Graphics graphics) {
        h.a(graphics);
    }
}
