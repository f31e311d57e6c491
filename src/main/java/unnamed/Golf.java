/*
 * Starts the game and serves it shared state: startApp builds the sounds and the canvas once, and
 * later calls only restart the canvas thread that pauseApp stopped by clearing its running flag.
 * exit relies on the midlet reference that startApp stored. Numbers across the game are ints with
 * 12 fractional bits, converted by toFixed and toInt and combined by mul and div. Each sound call
 * checks the canvas's on flag before playing.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import game.GolfCanvas;

// The MIDlet the phone starts: it shows the game's canvas and holds what the game shares,
// its texts, its fixed-point maths (12 fractional bits) and its sounds.
public class Golf extends MIDlet {

    public static String helpText;

    public static String modeLockedText;

    public static String courseLockedText;

    public static String creditsText;

    public static String version;

    public static Sound music;

    private static Sound shotSound;

    private static Sound holeSound;

    private static Golf midlet;

    private GolfCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            midlet = this;
            version = getAppProperty("MIDlet-Version");
            music = new Sound("/music.wav");
            shotSound = new Sound("/shot.wav");
            holeSound = new Sound("/hole.wav");
            music.prepare(true);
            canvas = new GolfCanvas();
        } else if (!canvas.running) {
            canvas.running = true;
            new Thread(canvas).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
        canvas.running = false;
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.running = false;
        }
        stopMusic();
    }

    public static void exit() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    public static int toFixed(int n) {
        // For example, toFixed(3) is 12288; an n of 524288 or more overflows.
        return n << 12;
    }

    public static int toInt(int f) {
        // This shifts, so it rounds toward negative infinity: toInt(-1) is -1, not 0.
        return f >> 12;
    }

    public static int mul(int a, int b) {
        // The long product keeps all 24 fractional bits before the shift: mul(toFixed(2),
        // toFixed(3)) is 24576, which is 6.
        return (int) ((long) a * b >> 12);
    }

    public static int div(int a, int b) {
        // Shifting before dividing keeps 12 fractional bits in the quotient; a b of zero throws
        // ArithmeticException.
        return (int) (((long) a << 12) / b);
    }

    // A decimal string such as "0.92" in fixed point.
    public static int parseFixed(String s) {
        int dot = s.indexOf('.');
        int whole = Integer.parseInt(dot < 0 ? s : s.substring(0, dot));
        int fraction = 0;
        // A trailing dot, as in "3.", leaves the fraction at zero.
        if (dot >= 0 && dot < s.length() - 1) {
            String digits = s.substring(dot + 1);
            int scale = 1;
            for (int i = 0; i < digits.length(); i++) {
                scale *= 10;
            }
            // For "0.92", digits is 92 and scale is 100, so 92 * 4096 / 100 gives 3768.
            fraction = (int) (((long) Integer.parseInt(digits) << 12) / scale);
        }
        return toFixed(whole) + fraction;
    }

    // n * cos(angle), angle in fixed-point degrees.
    public static int cosMul(int n, int angle) {
        // n is a plain integer and the result is fixed point: cosMul(10, toFixed(60)) is 20480,
        // which is 5.
        return (int) (n * Math.cos(Math.toRadians(angle / 4096.0)) * 4096.0);
    }

    // -n * sin(angle): the screen's y grows downward, so an upward angle gives a negative y.
    public static int sinMul(int n, int angle) {
        return (int) (-n * Math.sin(Math.toRadians(angle / 4096.0)) * 4096.0);
    }

    public static void playMusic() {
        if (GolfCanvas.musicOn) {
            music.play();
        }
    }

    public static void stopMusic() {
        music.stop();
    }

    public static void reloadMusic() {
        // Closing drops the player, so the next play creates it afresh from the resource.
        music.close();
    }

    public static boolean isMusicPlaying() {
        return music.isPlaying();
    }

    public static void playShotSound() {
        if (GolfCanvas.soundOn) {
            // Rewinding first makes a repeated shot start from the beginning.
            shotSound.prepare(true);
            shotSound.play();
        }
    }

    public static void playHoleSound() {
        if (GolfCanvas.soundOn) {
            holeSound.prepare(true);
            holeSound.play();
        }
    }
}
