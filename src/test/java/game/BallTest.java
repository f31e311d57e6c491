/*
 * Checks that Ball puts a finished ball back in play and keeps a score summed against par.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class BallTest {

    @Test
    void setPositionPutsAFinishedBallBackInPlay() {
        Ball ball = new Ball();
        ball.finished = true;
        ball.setPosition(100, 200);
        assertFalse(ball.finished);
        assertEquals(100, ball.x);
        assertEquals(200, ball.y);
    }

    @Test
    void recordHoleKeepsTheStrokesAndSumsTheScoreAgainstPar() {
        Ball ball = new Ball();
        ball.strokes = 5;
        // Five strokes on a par 3 add +2 to the score.
        ball.recordHole(0, 3, false);
        ball.strokes = 2;
        // Two strokes on a par 4 add -2, so the total returns to 0; index 8 is the last of the
        // nine holes.
        ball.recordHole(8, 4, true);
        assertArrayEquals(new int[] {5, 0, 0, 0, 0, 0, 0, 0, 2}, ball.holeScores);
        assertEquals(0, ball.score);
    }
}
