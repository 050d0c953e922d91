import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/** What the framework calls on the game: ticks, paints, keys, commands and score formatting. */
public interface Game {

    /** Advances the game screen by delta ms; time is ms since the start. */
    void tick(int delta, int time);

    /** Carries out the screen switch the game asked for. */
    void switchScreen();

    /** Called when screen 9 (game) or 12 (reset) is entered. */
    void enterScreen();

    /** Paints the game screen into the back buffer. */
    void paint(Graphics graphics, boolean full);

    /** Key pressed: key code and its game action. */
    void keyPressed(int keyCode, int gameAction);

    /** Key released: key code and its game action. */
    void keyReleased(int keyCode, int gameAction);

    /** A soft key fired the command placed on its side. */
    void commandAction(Command command);

    /** Extra soft key codes, one row of {left, right} each. */
    int[][] extraSoftKeys();

    /** Formats a high-score value of a table and rank for the high-score screen. */
    String formatScore(int table, int rank, int value);
}
