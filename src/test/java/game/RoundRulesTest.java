/*
 * Plays one round on a single phone, then calls finishRound again and again with the course, wind
 * flag and both balls' scores forced through Phone setters. It checks which unlockedFlags entry
 * turns to 1 and how the course's high-score rows change. PER_CLASS lets the non-static @BeforeAll
 * start one phone, so every finish call, in either test, works on the same shared state.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

// The rules finishRound applies to a round of two players "a" and "d".
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class RoundRulesTest {

    private Phone phone;

    @BeforeAll
    void start() {
        phone = Phone.inMainMenu(0);
        phone.newRound(false, 1, 2);
        // The tests change fields only after the round has reached state 2, with a timeout of
        // 5000.
        phone.waitForState(2, 5000);
    }

    @AfterAll
    void stop() {
        phone.stop();
    }

    /**
     * Forces the round's result, requires finishRound to end in state 9, and returns the flags
     * array so the caller can index it by course.
     */
    private byte[] finish(int course, boolean wind, int scoreA, int scoreB) {
        phone.set("course", (byte) course);
        phone.set("windEnabled", wind);
        phone.setBall(1, "score", scoreA);
        phone.setBall(2, "score", scoreB);
        phone.call("finishRound");
        assertEquals(9, phone.get("state"));
        return (byte[]) phone.get("unlockedFlags");
    }

    @Test
    void aPlayerAtOrUnderParUnlocksTheNextCourseThenTheWindMode() {
        // Scores 1 and 2 are both over par, so flag 1 stays 0. Once "d" scores 0 it turns to 1.
        // Course 3 sets flag 3, and course 1 with wind sets flag 4.
        assertEquals(0, finish(1, false, 1, 2)[1]);
        assertFalse((Boolean) phone.get("courseUnlocked"));
        assertEquals(1, finish(1, false, 1, 0)[1]);
        assertTrue((Boolean) phone.get("courseUnlocked"));
        assertEquals(1, finish(3, false, -1, 5)[3], "course 3 unlocks the wind mode");
        assertEquals(0, finish(1, true, 3, 4)[4]);
        assertEquals(1, finish(1, true, 3, 0)[4], "the wind mode's next course");
    }

    @Test
    void aBetterScoreTakesItsPlaceInTheCoursesHighScores() {
        finish(2, false, 1, -3);
        int[] scores = (int[]) phone.get("highScores");
        String[] names = (String[]) phone.get("highScoreNames");
        // Course 2's rows are entries 5 to 9. "d" at -3 goes first, and "a" at 1 goes last, behind
        // the 1 already there.
        assertArrayEquals(new int[] {-3, -2, 0, 1, 1}, java.util.Arrays.copyOfRange(scores, 5, 10));
        assertEquals("d", names[5]);
        assertEquals("a", names[9]);
    }
}
