/*
 * Starts the MIDlet and checks that it passes screens 101, 255 and 103, in that order, before
 * reaching the language list, 59. It then paints a newly built canvas to check that its first
 * frame is black.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void theMidletRunsThroughTheIntroScreensToTheLanguageList() throws Exception {
        Phone phone = Phone.start();
        phone.waitForScreen(101, 3000);
        // Timing starts once 101 shows, so the 3500 threshold leaves some slack under the 4000 of
        // the two 2 s screens.
        long start = System.currentTimeMillis();
        phone.waitForScreen(255, 3000);
        phone.waitForScreen(103, 3000);
        phone.waitForScreen(59, 3000);
        assertTrue(System.currentTimeMillis() - start >= 3500, "two intro screens of 2 s each");
        assertEquals(5, phone.get("menuCount"));
        phone.stop();
        // The first paint, on a canvas as showNotify leaves it before the intro, draws black.
        Object canvas = phone.canvas.getClass().getDeclaredConstructor().newInstance();
        assertEquals(-1, Phone.field(canvas, "screenId"));
        Field paused = canvas.getClass().getDeclaredField("paused");
        paused.setAccessible(true);
        // paused is private, so it is set through reflection before paint is called.
        paused.setBoolean(canvas, true);
        Image screen = Image.createImage(128, 160);
        Method paint = canvas.getClass().getMethod("paint", Graphics.class);
        paint.invoke(canvas, screen.getGraphics());
        int[] pixel = new int[1];
        // Reads the centre pixel. The mask drops alpha, so only the colour has to be black.
        screen.getRGB(pixel, 0, 1, 64, 80, 1, 1);
        assertEquals(0, pixel[0] & 0xffffff);
    }
}
