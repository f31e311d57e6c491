/*
 * Checks the fixed-point helpers, whose values carry 12 fractional bits, and the trigonometry that
 * scales a length by an angle given in fixed-point degrees.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GolfTest {

    @Test
    void fixedPointHasTwelveFractionalBits() {
        assertEquals(4096, Golf.toFixed(1));
        assertEquals(-3, Golf.toInt(Golf.toFixed(-3)));
        // 100 divided by 1000 is 0.1, which is 409.6 in fixed point and is truncated to 409.
        assertEquals(409, Golf.div(Golf.toFixed(100), 4096000), "100 ms in seconds");
        assertEquals(Golf.toFixed(10), Golf.mul(Golf.toFixed(20), 2048));
        // The raw product of the two fixed-point operands is far beyond int range.
        assertEquals(Golf.toFixed(-6000), Golf.mul(Golf.toFixed(3000), Golf.toFixed(-2)), "through a long");
        assertEquals(Golf.toFixed(1500), Golf.div(Golf.toFixed(3000), Golf.toFixed(2)));
        // 0.92 times 4096 is 3768.32, truncated to 3768.
        assertEquals(3768, Golf.parseFixed("0.92"));
        assertEquals(10240, Golf.parseFixed("2.5"));
    }

    @Test
    void cosMulAndSinMulPointUpOnTheScreen() {
        // Screen y grows downward, so 90 degrees gives a negative sine. The results may be off by
        // up to 2 raw units.
        int up = Golf.toFixed(90);
        assertEquals(0, Golf.cosMul(30, up) >> 4);
        assertEquals(-Golf.toFixed(30), Golf.sinMul(30, up), 2);
        int aim = Golf.toFixed(45);
        assertTrue(Golf.cosMul(100, aim) > 0 && Golf.sinMul(100, aim) < 0);
        assertEquals(Golf.cosMul(100, aim), -Golf.sinMul(100, aim), 2);
        assertEquals(-Golf.toFixed(100), Golf.cosMul(100, Golf.toFixed(180)), 2);
    }
}
