/*
 * Plays a real round for one player and sets fields by reflection to reach each rule quickly.
 * Positions and angles are 12-bit fixed point, so 16 << 12 is one 16-pixel tile.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Holes 1-3 of course 1: the 12-shot limit, the bunker of hole 2, the water of hole 3.
class HazardTest {

    @Test
    void theTwelfthShotSandAndWaterAreRuledAsTheGameSays() {
        Phone phone = Phone.inMainMenu(0);
        phone.newRound(false, 1, 1);
        Object ball = ((Object[]) phone.get("balls"))[1];
        phone.waitForState(2, 5000);
        // Eleven strokes already taken makes the next shot the twelfth.
        phone.setBall(1, "strokes", 11);
        phone.shoot(45, 3);
        // After the twelfth shot the game moves to state 10, and the hole is recorded as 12
        // strokes.
        assertEquals(10, phone.get("state"));
        assertEquals(12, ((int[]) Phone.field(ball, "holeScores"))[0]);
        phone.waitForState(5, 5000);
        phone.key('5');
        phone.waitForState(1, 2000);
        assertEquals((byte) 2, phone.get("hole"));

        phone.shoot(140, 15);
        assertEquals((byte) 3, phone.get("lieType"), "a bunker lie");
        // Aim angles are degrees in fixed point, so 180 << 12 points level to the left.
        assertEquals(180 << 12, phone.get("aimAngle"), "level, toward the cup on the left");
        int x = (Integer) Phone.field(ball, "x");
        int y = (Integer) Phone.field(ball, "y");
        phone.shoot(180, 15);
        // The shot out of the sand must carry the ball more than one tile left while leaving its
        // pixel row unchanged.
        assertTrue((Integer) Phone.field(ball, "x") < x - (16 << 12), "out of the sand");
        assertEquals(y >> 12, (Integer) Phone.field(ball, "y") >> 12, "on the same level");
        phone.holeOut(6);
        phone.waitForState(5, 15000);
        phone.key('5');
        phone.waitForState(1, 2000);

        phone.shoot(37.5, 12);
        assertEquals(11, phone.get("state"), "in the water");
        phone.waitForState(2, 4000);
        assertEquals(3, Phone.field(ball, "strokes"), "the shot and a shot added");
        // The ball is put back in the middle of column 17, at the top edge of row 14.
        assertEquals((17 * 16 + 8) << 12, Phone.field(ball, "x"), "back on the area's dry cell");
        assertEquals(14 * 16 << 12, Phone.field(ball, "y"));
        phone.stop();
    }
}
