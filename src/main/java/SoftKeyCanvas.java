import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The full-screen canvas: shows the back buffer, draws the soft-key labels and queues keys for the loop. */
public class SoftKeyCanvas extends Canvas {

    /** Height of the soft-key bar at the bottom. */
    static final int SOFT_KEY_H = 18;
    private static final Font LABEL_FONT = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

    private final GameMIDlet midlet;
    /** Back buffer; it keeps its pixels between frames. */
    Image buffer;
    /** Commands on the left and right soft key, and their images. */
    private Command left;
    private Command right;
    private Image leftImage;
    private Image rightImage;
    /** Key events {pressed 1 or released 0, key code, game action}, handed to the loop thread. */
    private final Vector events = new Vector();

    SoftKeyCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    /** Makes the back buffer at the canvas size. */
    void createBuffer() {
        buffer = Image.createImage(GameMIDlet.screenWidth, GameMIDlet.screenHeight);
    }

    /** Places a command on its side: OK-like types on the left, BACK-like types on the right. */
    public void showCommand(Command command, Image image) {
        int type = command.getCommandType();
        if (type == Command.BACK || type == Command.CANCEL || type == Command.STOP || type == Command.EXIT) {
            right = command;
            rightImage = image;
        } else {
            left = command;
            leftImage = image;
        }
        repaint();
    }

    /** Takes a command off its side; null is ignored. */
    public void hideCommand(Command command) {
        if (command == null) {
            return;
        }
        if (left == command) {
            left = null;
            leftImage = null;
        }
        if (right == command) {
            right = null;
            rightImage = null;
        }
        repaint();
    }

    /** Takes both commands off. */
    void clear() {
        hideCommand(left);
        hideCommand(right);
    }

    protected void paint(Graphics graphics) {
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setFont(LABEL_FONT);
        int y = GameMIDlet.screenHeight - 2;
        drawLabel(graphics, left, leftImage, 2, y, Graphics.BOTTOM | Graphics.LEFT);
        drawLabel(graphics, right, rightImage, GameMIDlet.screenWidth - 2, y, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /** Draws a command's image, or its label. */
    private void drawLabel(Graphics graphics, Command command, Image image, int x, int y, int anchor) {
        if (command == null) {
            return;
        }
        if (image != null) {
            graphics.drawImage(image, x, y, anchor);
        } else {
            drawOutlined(graphics, command.getLabel(), x, y, anchor);
        }
    }

    /** Draws white text with a black outline. */
    static void drawOutlined(Graphics graphics, String text, int x, int y, int anchor) {
        graphics.setColor(0);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(text, x, y, anchor);
    }

    protected void keyPressed(int keyCode) {
        events.addElement(new int[]{1, keyCode, action(keyCode)});
    }

    protected void keyReleased(int keyCode) {
        events.addElement(new int[]{0, keyCode, action(keyCode)});
    }

    protected void hideNotify() {
        midlet.onPause();
    }

    /** The game action of a key, 0 for none. */
    private int action(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException ex) {
            return 0;
        }
    }

    /** -1 for the left soft key, 1 for the right one, 0 for any other key. */
    private int softKey(int keyCode) {
        if (keyCode == -6) {
            return -1;
        }
        if (keyCode == -7) {
            return 1;
        }
        int[][] extra = midlet.game.extraSoftKeys();
        for (int row = 0; row < extra.length; row++) {
            if (keyCode == extra[row][0]) {
                return -1;
            }
            if (keyCode == extra[row][1]) {
                return 1;
            }
        }
        return 0;
    }

    /** Hands the queued keys on, in the loop thread: to the game, or to the framework's screen. */
    void deliverEvents(boolean splash) {
        while (!events.isEmpty()) {
            int[] event = (int[]) events.elementAt(0);
            events.removeElementAt(0);
            boolean gameScreen = Framework.screen() == 9 || Framework.screen() == 12;
            int side = softKey(event[1]);
            if (splash) {
                if (event[0] == 1) {
                    midlet.game.keyPressed(event[1], event[2]);
                }
            } else if (side != 0) {
                Command command = side < 0 ? left : right;
                if (event[0] == 1 && command != null) {
                    if (gameScreen) {
                        midlet.game.commandAction(command);
                    } else {
                        Framework.current().command(command);
                    }
                }
            } else if (gameScreen) {
                if (event[0] == 1) {
                    midlet.game.keyPressed(event[1], event[2]);
                } else {
                    midlet.game.keyReleased(event[1], event[2]);
                }
            } else if (event[0] == 1) {
                Framework.current().key(event[1] == KEY_NUM2 ? UP : event[1] == KEY_NUM8 ? DOWN
                        : event[1] == KEY_NUM5 ? FIRE : event[2]);
            }
        }
    }
}
