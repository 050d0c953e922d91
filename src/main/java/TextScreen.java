/*
 * Shows text word-wrapped in the shared static TextBox and pages through it with the keys, with
 * Back returning to backScreen. The box sits below the title and above the soft-key bar, with a
 * sixteenth of the screen width as its side margin.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/** The framework's text screen (screen 6): shows text word-wrapped; Back returns to backScreen. */
public class TextScreen extends FrameworkScreen {

    /** The text shown. */
    public String text = "";
    /** The screen Back returns to. */
    public int backScreen = 2;

    private final Command back = new Command(Resources.string(7), Command.BACK, 1);

    void enter() {
        setCommand(back);
        int x = GameMIDlet.screenWidth >> 4;
        int y = TITLE_FONT.getHeight() + 14;
        // Clearing first drops any icon and title another screen left, and place must come before
        // setText, which wraps to the placed width and font.
        TextBox.clear();
        TextBox.place(x, y, GameMIDlet.screenWidth - 2 * x, GameMIDlet.screenHeight - y - SoftKeyCanvas.SOFT_KEY_H - 4, 0, 0, null);
        TextBox.setText(text);
    }

    void key(int action) {
        if (action == Canvas.UP) {
            TextBox.turnPage(-1);
        } else if (action == Canvas.DOWN || action == Canvas.FIRE) {
            TextBox.turnPage(1);
        }
    }

    void command(Command command) {
        if (command == back) {
            Framework.show(backScreen);
        }
    }

    void paint(Graphics graphics) {
        TextBox.paint(graphics);
    }
}
