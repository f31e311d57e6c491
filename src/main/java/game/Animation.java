/*
 * Plays frame sequences from one horizontal strip of equal-sized frames in an image, stepping by
 * wall-clock time. The constructor sizes per-sequence tables, and setSequence fills each entry
 * with its first frame, last frame and frame duration. play picks a sequence and stamps its start
 * time. update, called each tick, advances frame by whole elapsed durations, looping, stopping or
 * falling back to sequence 0. draw cuts the current frame out of the strip, and restore puts back
 * a saved frame and start time.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Frame sequences of one strip of equal frames in an image, played by time.
public class Animation {

    // frameWidth << 16 | frameHeight.
    public int anchor;

    // The image frame shown and the time it began.
    public int frame;

    public long frameTime;

    private int x;

    private int y;

    private int frameWidth;

    private int frameHeight;

    private int[] firstFrames;

    private int[] lastFrames;

    private int[] frameMillis;

    private int sequence;

    private int status;

    private boolean loop;

    private boolean toStart;

    private Image image;

    /**
     * sequenceCount fixes the table size, so every seq later passed to setSequence or play must
     * lie in 0..sequenceCount-1.
     */
    public Animation(int x, int y, int frameWidth, int frameHeight, int sequenceCount, boolean unused) {
        this.x = x;
        this.y = y;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        anchor = frameWidth << 16 | frameHeight;
        firstFrames = new int[sequenceCount];
        lastFrames = new int[sequenceCount];
        frameMillis = new int[sequenceCount];
    }

    /**
     * Frame numbers are strip indices counted from the strip's origin (x, y), not offsets within
     * the sequence.
     */
    public void setSequence(int seq, int firstFrame, int lastFrame, int millisPerFrame) {
        firstFrames[seq] = firstFrame;
        lastFrames[seq] = lastFrame;
        frameMillis[seq] = millisPerFrame;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    // Starts seq at its first frame: run 1 plays it, 0 holds it; loop 1 repeats it; toStart
    // goes back to frame 0 of sequence 0 when a one-shot ends. A seq already playing goes on.
    public int play(int seq, int run, int loop, boolean toStart, boolean unused) {
        if (run == 1 && status == 1 && seq == sequence) {
            return frame;
        }
        sequence = seq;
        frame = firstFrames[seq];
        frameTime = System.currentTimeMillis();
        status = run;
        this.loop = loop == 1;
        this.toStart = toStart;
        return frame;
    }

    /**
     * The loop catches up on late calls: with 20 ms frames and 45 ms elapsed it steps twice and
     * moves frameTime on by 40, so the 5 ms remainder counts toward the next frame.
     */
    public void update() {
        long now = System.currentTimeMillis();
        while (status == 1 && now - frameTime >= frameMillis[sequence]) {
            frameTime += frameMillis[sequence];
            if (frame < lastFrames[sequence]) {
                frame++;
            } else if (loop) {
                frame = firstFrames[sequence];
            } else {
                // Status 0 ends the loop and stops every later update until play restarts the
                // sequence.
                status = 0;
                if (toStart) {
                    sequence = 0;
                    frame = 0;
                }
            }
        }
    }

    /**
     * Sequence and status stay as they are; a frameTime in the future makes now - frameTime
     * negative, so update holds the frame until then.
     */
    public void restore(int frame, long frameTime) {
        this.frame = frame;
        this.frameTime = frameTime;
    }

    public int getSequence() {
        return sequence;
    }

    public int getFrame() {
        return frame;
    }

    public int getStatus() {
        return status;
    }

    public void draw(Graphics g, int drawX, int drawY, boolean mirror) {
        if (image != null) {
            // The source x is the strip origin plus frame widths; frame 5 of 16-pixel frames
            // starts at x + 80.
            g.drawRegion(image, x + frame * frameWidth, y, frameWidth, frameHeight,
                    mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
