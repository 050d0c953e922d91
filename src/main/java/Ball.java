/** The ball: world position, height, speed and heading. */
public class Ball {

    /** World x (px x 30). */
    int worldX;
    /** World y (px x 30). */
    public int b;
    /** Height 0-200. */
    public int c;
    /** Speed: e * 6 / 1000 world units a ms (2000 is a hard shot). */
    public int e;
    /** Heading in tenths of a degree, 0 right, 900 up. */
    public int g;
    /** Ms left of the trail a strong shot leaves. */
    public int i;
    /** Rise of the height, in thousandths a ms. */
    int lift;
    /** Height in thousandths. */
    private int heightFine;
    /** Distance rolled, for the frame. */
    private int rolled;

    /** Puts the ball down at rest at a world position. */
    void place(int x, int y) {
        worldX = x;
        b = y;
        c = 0;
        e = 0;
        i = 0;
        lift = 0;
        heightFine = 0;
    }

    /** Kicks the ball: heading in tenths of a degree, speed, and rise of the height. */
    void kick(int heading, int speed, int rise) {
        g = (heading % 3600 + 3600) % 3600;
        e = speed;
        lift = rise;
    }

    /** Moves the ball for ms: it rolls with friction on the ground and rises and falls in the air. */
    void move(int ms) {
        int dx = e * n.b_2(g) / 1000 * ms * 6 / 1000;
        int dy = -e * n.a_3(g) / 1000 * ms * 6 / 1000;
        worldX += dx;
        b += dy;
        rolled += Math.abs(dx) + Math.abs(dy);
        if (heightFine > 0 || lift > 0) {
            heightFine += lift * ms;
            // Gravity takes 6 thousandths of height a ms from the rise, every ms.
            lift -= 6 * ms / 10;
            if (heightFine <= 0) {
                heightFine = 0;
                // A bounce keeps a third of the fall's speed until it is too small to show.
                lift = -lift / 3;
                if (lift < 100) {
                    lift = 0;
                }
            }
            c = Math.min(200, heightFine / 1000);
        } else {
            e = Math.max(0, e - ms);
        }
        if (i > 0) {
            i -= ms;
        }
    }

    /** Frame 0-2: the ball turns as it rolls. */
    public int a() {
        return rolled / 240 % 3;
    }

    /** Position x in px. */
    public int b() {
        return worldX / 30;
    }

    /** Position y in px, raised by the height. */
    public int c() {
        return b / 30 - c / 15;
    }
}
