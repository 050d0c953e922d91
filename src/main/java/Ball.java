/** The ball: world position, height, speed and heading. */
public class Ball {

    /** World x (px x 30). */
    int worldX;
    /** World y (px x 30). */
    public int worldY;
    /** Height 0-200. */
    public int height;
    /** Speed: speed * 6 / 1000 world units a ms (2000 is a hard shot). */
    public int speed;
    /** Heading in tenths of a degree, 0 right, 900 up. */
    public int direction;
    /** Ms left of the trail a strong shot leaves. */
    public int trailTime;
    /** Rise of the height, in thousandths a ms. */
    int lift;
    /** Height in thousandths. */
    private int heightFine;
    /** Distance rolled, for the frame. */
    private int rolled;

    /** Puts the ball down at rest at a world position. */
    void place(int x, int y) {
        worldX = x;
        worldY = y;
        height = 0;
        speed = 0;
        trailTime = 0;
        lift = 0;
        heightFine = 0;
    }

    /** Kicks the ball: heading in tenths of a degree, speed, and rise of the height. */
    void kick(int heading, int speed, int rise) {
        direction = (heading % 3600 + 3600) % 3600;
        this.speed = speed;
        lift = rise;
    }

    /** Moves the ball for ms: it rolls with friction on the ground and rises and falls in the air. */
    void move(int ms) {
        int dx = speed * MatchEngine.cos(direction) / 1000 * ms * 6 / 1000;
        int dy = -speed * MatchEngine.sin(direction) / 1000 * ms * 6 / 1000;
        worldX += dx;
        worldY += dy;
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
            height = Math.min(200, heightFine / 1000);
        } else {
            speed = Math.max(0, speed - ms);
        }
        if (trailTime > 0) {
            trailTime -= ms;
        }
    }

    /** Frame 0-2: the ball turns as it rolls. */
    public int frame() {
        return rolled / 240 % 3;
    }

    /** Position x in px. */
    public int pixelX() {
        return worldX / 30;
    }

    /** Position y in px, raised by the height. */
    public int pixelY() {
        return worldY / 30 - height / 15;
    }
}
