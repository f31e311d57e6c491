/*
 * Each test starts a fresh English phone, begins a round on course 1 and drives it by keys and
 * field writes, checking aim, the view, the meter, turns, the timed shot, wind and the pause menu.
 * States seen are 1 for the hole's intro, 2 for aiming, 3 for viewing the map, 4 for the ball in
 * flight, 6 for the explosion and 12 for turning the view.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// The jobs of a round, on course 1 in English.
class PlayTest {

    /**
     * A new phone is made in each test and stopped after it by stop.
     */
    private Phone phone;

    @AfterEach
    void stop() {
        phone.stop();
    }

    private int state() {
        return (Integer) phone.get("state");
    }

    private int angle() {
        // Drops the 12 fraction bits, giving whole degrees.
        return (Integer) phone.get("aimAngle") >> 12;
    }

    @Test
    void aHoleIsPlayedShotByShotWithTurnsPassing() {
        phone = Phone.inMainMenu(0);
        phone.newRound(false, 1, 2);
        long intro = System.currentTimeMillis();
        phone.waitForState(2, 5000);
        assertTrue(System.currentTimeMillis() - intro >= 2800, "the hole's intro lasts 3 s");
        int aim = angle();
        assertEquals(45, aim, "the first hole aims right, at 45 degrees");
        phone.key('6');
        assertTrue(angle() < aim);
        // Holding 4 raises the angle past vertical, which starts the view turn, state 12.
        phone.call("keyPressed", (int) '4');
        phone.waitForState(12, 5000);
        phone.call("keyReleased", (int) '4');
        phone.waitForState(2, 5000);
        assertTrue((Boolean) phone.get("facingLeft") && angle() > 90, "crossing vertical turns the view");
        // Aiming back at 45 degrees does not change facingLeft, because the field is written
        // directly.
        phone.set("aimAngle", 45 << 12);
        phone.key('5');
        assertTrue((Boolean) phone.get("meterRunning"));
        int meter = (Integer) phone.get("meterPos");
        Phone.pause(100);
        assertNotEquals(meter, phone.get("meterPos"));
        int teeX = (Integer) phone.ball(1, "x");
        // The second press of 5 swings, so the ball is in flight (state 4) until it stops.
        phone.key('5');
        phone.waitForState(4, 2000);
        Phone.waitFor(() -> (Integer) phone.ball(1, "animFrame") > 0, 1000);
        phone.waitForState(2, 30000);
        // The turn passes to ball 2, which has not moved from the tee.
        assertEquals(2, phone.get("currentBall"));
        assertEquals(2, phone.ball(1, "strokes"));
        assertTrue((Integer) phone.ball(1, "x") > teeX, "the ball went right");
        assertEquals(teeX, phone.ball(2, "x"));
    }

    @Test
    void theArrowsViewTheMapFasterAfterASecondAndAnotherKeyReturns() {
        phone = Phone.inMainMenu(0);
        phone.newRound(false, 1, 1);
        phone.waitForState(2, 5000);
        Object map = phone.get("map");
        int cameraX = (Integer) Phone.field(map, "cameraX");
        phone.call("keyPressed", Phone.RIGHT);
        Phone.pause(300);
        assertEquals(3, state());
        assertTrue((Integer) Phone.field(map, "cameraX") < cameraX, "the view moves right");
        // One arrow step is 6 pixels in fixed point, and after a second of holding it triples.
        assertEquals(-24576, Phone.field(map, "scrollX"));
        Phone.pause(1000);
        assertEquals(-3 * 24576, Phone.field(map, "scrollX"));
        phone.call("keyReleased", Phone.RIGHT);
        Phone.pause(100);
        assertEquals(0, Phone.field(map, "scrollX"));
        // 1 leaves map view for aiming, and UP enters it again.
        phone.key('1');
        assertEquals(2, state());
        phone.key(Phone.UP);
        assertEquals(3, state());
        // 5 in map view returns to aiming and starts the meter in the same press.
        phone.key('5');
        assertTrue(state() == 2 && (Boolean) phone.get("meterRunning"), "5 returns with the meter running");
    }

    @Test
    void theTimedShotExplodesAfterFiveSecondsAndAddsTwoShots() {
        phone = Phone.inMainMenu(0);
        phone.newRound(false, 1, 1);
        phone.waitForState(2, 5000);
        // The left soft key arms the timed shot.
        phone.key(Phone.LEFT_SOFT);
        assertTrue((Boolean) phone.get("timedShot"));
        long swing = System.currentTimeMillis();
        phone.shoot(60, 2);
        phone.waitForState(6, 8000);
        // The explosion, state 6, comes at least 4.9 seconds after the swing.
        assertTrue(System.currentTimeMillis() - swing >= 4900, "a 5 s countdown");
        phone.waitForState(2, 5000);
        // After the explosion the ball shows 3 strokes and the timed shot is off.
        assertEquals(3, phone.ball(1, "strokes"));
        assertFalse((Boolean) phone.get("timedShot"));
    }

    @Test
    void theWindModeBlowsANewWindEachTurnThatPushesTheBall() {
        phone = Phone.inMainMenu(0);
        ((byte[]) phone.get("unlockedFlags"))[3] = 1;
        // The unlocked flag set just above opens the wind mode without playing for it.
        phone.newRound(true, 1, 2);
        assertTrue((Boolean) phone.get("windEnabled"));
        phone.waitForState(2, 5000);
        assertNotEquals(0, phone.get("windPower"));
        // The same shot is tried with wind of 40 pixels one way and then the other, so the
        // difference in x comes from the wind.
        phone.set("windPower", 40 << 12);
        phone.shoot(60, 8);
        int withWind = (Integer) phone.ball(1, "x");
        phone.set("windPower", -40 << 12);
        phone.shoot(60, 8);
        int againstWind = (Integer) phone.ball(2, "x");
        assertTrue(withWind > againstWind, "the wind pushes the ball");
        // Each new wind is a whole multiple of 15 pixels.
        assertEquals(0, (Integer) phone.get("windPower") % (15 << 12), "a new wind for the next turn");
    }

    @Test
    void thePauseMenuResumesShowsOptionsAndQuitsTheRound() {
        phone = Phone.inMainMenu(0);
        phone.newRound(false, 1, 1);
        phone.waitForState(2, 5000);
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(54, phone.get("screenId"));
        assertTrue((Boolean) phone.get("paused"));
        // The second pause entry opens options, screen 3, where the second line turns the sound
        // off.
        phone.keys(Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.SELECT);
        assertEquals(3, phone.get("screenId"));
        assertFalse((Boolean) Phone.field(phone.canvas.getClass(), "soundOn"));
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(54, phone.get("screenId"));
        phone.key(Phone.SELECT);
        assertFalse((Boolean) phone.get("paused"));
        // From the pause menu, UP wraps to the last entry, which opens screen 5.
        phone.keys(Phone.RIGHT_SOFT, Phone.UP, Phone.SELECT);
        assertEquals(5, phone.get("screenId"));
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(54, phone.get("screenId"));
        // Quitting and confirming returns to the main menu, with paused still set.
        phone.keys(Phone.UP, Phone.SELECT, Phone.LEFT_SOFT);
        assertEquals(0, phone.get("screenId"));
        assertTrue((Boolean) phone.get("paused"));
    }
}
