package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// One sound of the game, a WAV resource played through MMAPI. A phone with no sound device
// leaves it silent: every failure is swallowed so the game goes on.
public class Sound {

    private String resource;

    private Player player;

    public Sound(String resource) {
        this.resource = resource;
    }

    // Creates and prefetches the player if there is none; rewind puts it back at the start.
    public void prepare(boolean rewind) {
        try {
            if (player == null) {
                player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/x-wav");
                player.realize();
                player.prefetch();
            }
            if (rewind) {
                player.setMediaTime(0L);
            }
        } catch (Throwable t) {
            close();
        }
    }

    public void play() {
        prepare(false);
        try {
            if (player != null) {
                player.start();
            }
        } catch (Throwable t) {
            close();
        }
    }

    public void stop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Throwable t) {
        }
    }

    public boolean isPlaying() {
        return player != null && player.getState() == Player.STARTED;
    }

    public void close() {
        try {
            if (player != null) {
                player.close();
            }
        } catch (Throwable t) {
        }
        player = null;
    }
}
