package game;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The built suite running in MicroEmulator's headless phone, driven as a player drives it:
// keys go to the canvas, and what the game computed is read from its fields.
final class Phone {

    /**
     * Soft and arrow keys use the negative codes the game reads; digits are sent as their char
     * codes.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int SELECT = -5;

    final MIDlet midlet;
    final Object canvas;

    private Phone(MIDlet midlet, Object canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    // Starts the suite with the record store kept in files, so it outlives the MIDlet.
    static Phone start() {
        // File storage keeps the record store on disk, so saved unlocks, scores and settings
        // survive a stop and a new start.
        Headless.main(new String[] {"--rms", "file", System.getProperty("suite.jar")});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Object[] current = new Object[1];
        // The array lets the lambda hand back the screen; getCurrent is null until the MIDlet has
        // shown one.
        waitFor(() -> (current[0] = Display.getDisplay(midlet).getCurrent()) != null, 5000);
        return new Phone(midlet, current[0]);
    }

    // Starts the suite on a phone whose record store was never written.
    static Phone fresh() {
        // Deleting the emulator's folder in the home directory wipes the stored record store.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        return start();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or a missing path; children go first so each
        // folder is empty when deleted.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    // Starts the suite on a new phone and waits through the intro for the language list.
    static Phone atLanguageList() {
        Phone phone = fresh();
        phone.waitForScreen(59, 12000);
        return phone;
    }

    // Chooses the language at that place in the list and waits for the main menu.
    static Phone inMainMenu(int language) {
        Phone phone = atLanguageList();
        for (int i = 0; i < language; i++) {
            phone.key(DOWN);
        }
        phone.key(LEFT_SOFT);
        phone.waitForScreen(0, 5000);
        return phone;
    }

    // From the main menu: Play, the mode, the course, the players and their names "a", "d", "g", "j"
    // up to the hole's intro. A mode or course that is not unlocked stops on its locked text.
    void newRound(boolean wind, int course, int players) {
        key(SELECT);
        keys(wind ? DOWN : SELECT);
        if (wind) {
            key(SELECT);
        }
        for (int i = 1; i < course; i++) {
            key(DOWN);
        }
        key(SELECT);
        for (int i = 1; i < players; i++) {
            key(DOWN);
        }
        key(SELECT);
        for (int i = 0; i < players; i++) {
            // One tap on keys 2, 3, 4, 5 gives a, d, g, j.
            keys('2' + i, LEFT_SOFT);
        }
        waitForState(1, 3000);
    }

    // Aims, starts the meter, swings at that meter position, and waits for the ball to stop.
    void shoot(double angle, int meterPos) {
        // The angle is set in degrees times 4096: 52.5 becomes 215040.
        waitForState(2, 6000);
        set("aimAngle", (int) (angle * 4096));
        // The first 5 starts the meter; the second press is held until the swing is ready, so
        // meterPos can be forced before release and the strength does not hang on timing.
        key('5');
        call("keyPressed", (int) '5');
        waitFor(() -> (Boolean) get("swingReady"), 2000);
        set("meterPos", meterPos);
        call("keyReleased", (int) '5');
        // First wait to leave aiming, then for the flight, state 4, to end.
        waitFor(() -> (Integer) get("state") != 2, 2000);
        waitFor(() -> (Integer) get("state") != 4, 30000);
    }

    // Low shots toward the cup, each as strong as the distance asks, until the ball drops in.
    void holeOut(int shots) {
        // reach[m] is the distance a low shot at meter m covers; the smallest m reaching |dx| is
        // used, at most 15. For dx 50: reach[4] 49 falls short, so 5.
        int[] reach = {0, 16, 24, 34, 49, 63, 79, 97, 117, 136, 157, 178, 199, 220, 243, 265};
        // Stops once the state leaves aiming, for example when the ball drops.
        for (int i = 0; i < shots && (Integer) get("state") == 2; i++) {
            // Subtraction binds before >>, so the fixed-point difference is cut to whole units.
            int dx = (Integer) get("holeX") - (Integer) get("ballX") >> 12;
            int meterPos = 1;
            while (meterPos < 15 && reach[meterPos] < Math.abs(dx)) {
                meterPos++;
            }
            // 20 degrees aims low to the right, 160 its mirror to the left.
            shoot(dx > 0 ? 20 : 160, meterPos);
        }
    }

    void setBall(int index, String name, int value) {
        Object ball = ((Object[]) get("balls"))[index];
        try {
            // getField finds only public fields, unlike find.
            ball.getClass().getField(name).setInt(ball, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
    }

    Object ball(int index, String name) {
        return field(((Object[]) get("balls"))[index], name);
    }

    void key(int code) {
        call("keyPressed", code);
        // Separate pauses let the game loop see press and release apart.
        pause(90);
        call("keyReleased", code);
        pause(90);
    }

    void keys(int... codes) {
        for (int code : codes) {
            key(code);
        }
    }

    void waitForScreen(int screenId, long millis) {
        waitFor(() -> (Integer) get("screenId") == screenId, millis);
    }

    void waitForState(int state, long millis) {
        waitFor(() -> (Integer) get("state") == state, millis);
    }

    Object get(String name) {
        return field(canvas, name);
    }

    void set(String name, Object value) {
        try {
            Field f = find(canvas.getClass(), name);
            f.set(canvas, value);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    Object call(String name, Object... args) {
        for (Method m : canvas.getClass().getDeclaredMethods()) {
            // The first declared method with that name and argument count is used; boxed ints are
            // unboxed by reflection.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(canvas, args);
                } catch (Exception e) {
                    throw new IllegalStateException(name, e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    Object golf(String name) {
        return field(midlet.getClass(), name);
    }

    /**
     * Clearing running lets the game loop end; the pause gives it time.
     */
    void stop() {
        set("running", false);
        pause(200);
    }

    static Object field(Object target, String name) {
        try {
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            return find(type, name).get(target instanceof Class ? null : target);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    private static Field find(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The condition is checked at least once before the timeout can fire.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
