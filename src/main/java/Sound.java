import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Sound: plays the MIDI resources /id.mid. */
public class Sound {

    private final GameMIDlet midlet;
    /** False once the device failed to play a sound: it cannot play MIDI at all. */
    private boolean supported = true;
    private boolean on;
    private Player player;

    Sound(GameMIDlet midlet) {
        this.midlet = midlet;
        on = Framework.setting(3) == 0;
    }

    /** Stops what plays and plays resource id loops times, -1 for ever. */
    public void play(int id, int loops) {
        stop();
        if (!supported || !on) {
            return;
        }
        try {
            InputStream in = getClass().getResourceAsStream(new StringBuffer().append("/").append(id).append(".mid").toString());
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(loops);
            player.start();
        } catch (Exception ex) {
            // The first failure tells the game, once, that the device has no sound.
            player = null;
            supported = false;
            midlet.onNoSound();
        }
    }

    /** Stops the sound. */
    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ex) {
                // Closed below either way.
            }
            player.close();
            player = null;
        }
    }

    /** Turns sound on or off. */
    public void setOn(boolean on) {
        this.on = on;
        if (!on) {
            stop();
        }
    }
}
