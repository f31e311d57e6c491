package game;

// One player's ball (balls[0] is the cup's own marker): where it lies and how the round goes.
public class Ball {

    public String name;

    // Fixed-point pixels.
    public int x;

    public int y;

    public int strokes;

    // Strokes over par, summed over the holes played.
    public int score;

    public boolean finished;

    public int animFrame;

    public long animTime;

    public int[] holeScores = new int[9];

    // Puts the ball in play at (x, y).
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        finished = false;
    }

    public void recordHole(int holeIndex, int par, boolean timedShot) {
        holeScores[holeIndex] = strokes;
        score += strokes - par;
    }
}
