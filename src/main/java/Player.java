/** A player of the match: world position, animation frame, energy, facing and status timers. */
public class Player {

    /** Actions that set the frame for a while. */
    static final int NONE = 0;
    static final int KICK = 1;
    static final int TACKLE = 2;
    static final int DOWN = 3;

    /** World position (px x 30), at the feet. */
    public int worldX;
    public int worldY;
    /** Frame of the sprite sheet: 5 x 10 cells, the keeper's 3 x 8. */
    public int frame;
    /** Energy 0-1000; below 1 the player is out of play. */
    public int energy = 1000;
    /** Facing: 0 down, 1 up, 2 left, 3 right (2 and 3 draw the mirrored sheet). */
    public int facing;
    /** Heading 0-255, 0 right, 64 up. */
    public int heading;
    /** Status timers (ms): strength, speed, shot power. */
    public int strengthTime;
    public int speedTime;
    public int shotTime;

    /** True for index 0, drawn with the keeper sheet. */
    final boolean keeper;
    /** True while the player ran this tick. */
    boolean moving;
    /** The action shown and its ms left. */
    int action;
    int actionTime;
    /** Ms before the player may take the ball again after playing it. */
    int cooldown;
    /** Steps of the running animation. */
    private int step;

    Player(boolean keeper) {
        this.keeper = keeper;
    }

    /** Sets the heading and the facing that goes with it. */
    void face(int newHeading) {
        heading = newHeading & 255;
        if (heading >= 224 || heading < 32) {
            facing = 3;
        } else if (heading < 96) {
            facing = 1;
        } else if (heading < 160) {
            facing = 2;
        } else {
            facing = 0;
        }
    }

    /** Starts an action shown for ms. */
    void act(int what, int ms) {
        action = what;
        actionTime = ms;
    }

    /** Advances the animation: running frames cycle, actions show their own frame. */
    public void animate() {
        step++;
        if (keeper) {
            // Keeper sheet: 0 standing, 1-2 stepping, 3 holding or kicking, 4 diving or down.
            if (action == DOWN || action == TACKLE) {
                frame = 4;
            } else if (action == KICK) {
                frame = 3;
            } else {
                frame = moving ? 1 + (step >> 1) % 2 : 0;
            }
            return;
        }
        // Field sheet: rows of five. 0 stand down, 1-4 run down; 5 stand up, 6-9 run up; 11 stand
        // sideways, 12-14 run sideways; 15-17 kick down, up, sideways; 20 slide; 21 on the ground.
        if (energy < 1 || action == DOWN) {
            frame = 21;
        } else if (action == TACKLE) {
            frame = 20;
        } else if (action == KICK) {
            frame = 15 + Math.min(facing, 2);
        } else if (facing == 0) {
            frame = moving ? 1 + (step >> 1) % 4 : 0;
        } else if (facing == 1) {
            frame = moving ? 6 + (step >> 1) % 4 : 5;
        } else {
            frame = moving ? 12 + (step >> 1) % 3 : 11;
        }
    }

    /** Screen x in px. */
    public int pixelX() {
        return worldX / 30;
    }

    /** Screen y in px (feet). */
    public int pixelY() {
        return worldY / 30;
    }
}
