/*
 * Checks Animation against real time: each test builds a strip, plays a sequence, runs update for
 * a span of milliseconds, and reads frame, sequence and status. The frame counts follow from 20 ms
 * frames.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AnimationTest {

    /**
     * Sets sequence 0 as frame 0, sequence 3 as the single frame 3, and sequence 4 as frames 4 to
     * 6, each 20 ms; sequences 1 and 2 stay empty.
     */
    private static Animation cup() {
        Animation cup = new Animation(0, 24, 16, 36, 5, false);
        cup.setSequence(0, 0, 0, 20);
        cup.setSequence(3, 3, 3, 20);
        cup.setSequence(4, 4, 6, 20);
        return cup;
    }

    /**
     * Keeps calling update for that span, with 5 ms pauses between calls, then makes one last call
     * so time at the deadline is counted.
     */
    private static void step(Animation animation, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            animation.update();
            Phone.pause(5);
        }
        animation.update();
    }

    @Test
    void aOneShotStopsOnItsLastImageFrame() {
        Animation cup = cup();
        assertEquals(4, cup.play(4, 1, 0, false, false));
        assertEquals(1, cup.getStatus());
        // Within 150 ms the frame reaches 5 at 20 ms and 6 at 40 ms, and at 60 ms the one-shot
        // stops on 6.
        step(cup, 150);
        assertEquals(6, cup.getFrame());
        assertEquals(4, cup.getSequence());
        assertEquals(0, cup.getStatus());
    }

    @Test
    void aOneShotToStartEndsOnFrameZeroOfSequenceZero() {
        Animation cup = cup();
        cup.play(4, 1, 0, true, false);
        // At 30 ms exactly one 20 ms step has passed, so frame 4 has become 5.
        step(cup, 30);
        assertEquals(5, cup.getFrame());
        step(cup, 120);
        assertEquals(0, cup.getSequence());
        assertEquals(0, cup.getFrame());
        assertEquals(0, cup.getStatus());
    }

    @Test
    void aLoopRepeatsAndAHeldSequenceStays() {
        Animation cup = cup();
        cup.play(4, 1, 1, false, false);
        // The steps at 20, 40 and 60 ms give frames 5, 6 and then 4 again, so at 70 ms the loop is
        // back on its first frame.
        step(cup, 70);
        assertEquals(1, cup.getStatus());
        assertEquals(4, cup.getFrame(), "back to the first frame after the last");
        // Run 0 sets status 0, so the held frame 3 never advances.
        cup.play(3, 0, 0, false, false);
        step(cup, 60);
        assertEquals(3, cup.getFrame());
        assertEquals(0, cup.getStatus());
    }

    @Test
    void restoreGivesBackABallsFrameAndTime() {
        Animation ball = new Animation(147, 60, 8, 8, 1, false);
        ball.setSequence(0, 0, 7, 20);
        ball.play(0, 1, 1, true, false);
        long began = ball.frameTime;
        // With the start time a second ahead, update finds no elapsed frame.
        ball.restore(5, System.currentTimeMillis() + 1000);
        ball.update();
        assertEquals(5, ball.getFrame());
        // Moving the start 25 ms back lets one 20 ms frame pass, so 5 becomes 6.
        ball.restore(5, began - 25);
        ball.update();
        assertEquals(6, ball.getFrame(), "a frame of 20 ms had passed");
        assertEquals(8 << 16 | 8, ball.anchor);
    }
}
