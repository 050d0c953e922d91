import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A screen the framework draws itself: a title and rows, moved through with up, down and fire. */
abstract class FrameworkScreen {

    static final Font TITLE_FONT = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    static final Font ROW_FONT = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /** Shown: places the screen's soft keys. */
    abstract void enter();

    /** A key's game action (number keys 2, 8 and 5 arrive as UP, DOWN and FIRE). */
    abstract void key(int action);

    /** A soft key fired this command. */
    abstract void command(Command command);

    /** Paints the screen over the game's backdrop. */
    abstract void paint(Graphics graphics);

    /** Places one command on the soft-key bar, with any other taken off. */
    static void setCommand(Command command) {
        SoftKeyCanvas bar = GameMIDlet.instance.canvas;
        bar.clear();
        bar.showCommand(command, null);
    }

    /** Draws the title centred at the top in white with a black outline. */
    static void drawTitle(Graphics graphics, String title) {
        graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        graphics.setFont(TITLE_FONT);
        SoftKeyCanvas.drawOutlined(graphics, title, GameMIDlet.screenWidth >> 1, 4, Graphics.TOP | Graphics.HCENTER);
    }

    /** Draws rows under the title, the selected one (or none for -1) highlighted. */
    static void drawRows(Graphics graphics, String[] rows, int selected) {
        graphics.setFont(ROW_FONT);
        int rowH = ROW_FONT.getHeight() + 4;
        int y = TITLE_FONT.getHeight() + 14;
        for (int row = 0; row < rows.length; row++) {
            if (row == selected) {
                graphics.setColor(3040954);
                graphics.fillRect(8, y - 2, GameMIDlet.screenWidth - 16, rowH);
            }
            graphics.setColor(0xFFFFFF);
            graphics.drawString(rows[row], GameMIDlet.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
            y += rowH;
        }
    }
}
