/*
 * Plays through one round on a phone held in a static field across three tests that must run in
 * @Order. The first test creates the phone, the second keeps using it and stops it, and the third
 * starts a fresh MIDlet to see what was saved. Run alone, the second test has no phone to use.
 * Fields and states are read by name and by number through Phone.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// A round of course 1 for one player "a": hole 1, then (skipping to it) hole 9 and the
// results, then the MIDlet started again.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RoundTest {

    private static Phone phone;

    private int state() {
        return (Integer) phone.get("state");
    }

    @Test
    @Order(1)
    void holingOutShowsTheMessageTheCelebrationThenTheScorecardAndTheNextHole() {
        phone = Phone.inMainMenu(0);
        phone.newRound(false, 1, 1);
        phone.shoot(52.5, 15);
        phone.holeOut(6);
        assertEquals(7, state());
        assertTrue((Boolean) phone.ball(1, "finished"));
        int strokes = (Integer) phone.ball(1, "strokes");
        // Hole 1 is par 3 here, so two strokes give a score of -1.
        assertEquals(strokes - 3, phone.ball(1, "score"));
        assertEquals(strokes, ((int[]) phone.ball(1, "holeScores"))[0]);
        // After holing out, the states go 7, 8, 7 and then 5, each awaited in turn.
        phone.waitForState(8, 5000);
        phone.waitForState(7, 5000);
        phone.waitForState(5, 8000);
        // Key 5 leaves the scorecard for hole 2, whose stroke count starts at 1, not 0.
        phone.key('5');
        phone.waitForState(1, 2000);
        assertEquals((byte) 2, phone.get("hole"));
        assertFalse((Boolean) phone.ball(1, "finished"));
        assertEquals(1, phone.ball(1, "strokes"));
    }

    @Test
    @Order(2)
    void afterHoleNineTheResultsUnlockTheNextCourseKeepTheScoreAndSave() {
        // Opens the menu and toggles music off, then the next keys resume play so the round is
        // unpaused.
        phone.keys(Phone.RIGHT_SOFT, Phone.DOWN, Phone.SELECT, Phone.SELECT);
        assertFalse((Boolean) Phone.field(phone.canvas.getClass(), "musicOn"));
        phone.keys(Phone.RIGHT_SOFT, Phone.SELECT);
        assertFalse((Boolean) phone.get("paused"));
        // Jumps straight to hole 9 by setting the field and reloading the hole.
        phone.set("hole", (byte) 9);
        phone.call("loadHole");
        phone.shoot(37.5, 15);
        phone.holeOut(6);
        phone.waitForState(5, 15000);
        int score = (Integer) phone.ball(1, "score");
        assertTrue(score <= 0, "at or under par");
        phone.key('5');
        phone.waitForState(9, 3000);
        assertTrue((Boolean) phone.get("courseUnlocked"));
        assertEquals(1, ((byte[]) phone.get("unlockedFlags"))[1]);
        // Course 1's table already holds an entry that "a" passes only below -2. A score of -1
        // lands in slot 1, and -3 lands in slot 0.
        assertEquals("a", ((String[]) phone.get("highScoreNames"))[score < -2 ? 0 : 1]);
        phone.key(Phone.LEFT_SOFT);
        assertEquals(0, phone.get("screenId"));
        phone.stop();
    }

    @Test
    @Order(3)
    void theUnlocksScoresAndSettingsAreThereWhenTheMidletStartsAgain() {
        phone = Phone.start();
        phone.waitForScreen(59, 12000);
        assertEquals(1, ((byte[]) phone.get("unlockedFlags"))[1]);
        // Only the next course's flag was saved; the music-off and sound-on settings were saved
        // too.
        assertEquals(0, ((byte[]) phone.get("unlockedFlags"))[2]);
        assertTrue(java.util.Arrays.asList((String[]) phone.get("highScoreNames")).contains("a"));
        assertFalse((Boolean) Phone.field(phone.canvas.getClass(), "musicOn"));
        assertTrue((Boolean) Phone.field(phone.canvas.getClass(), "soundOn"));
        phone.stop();
    }
}
