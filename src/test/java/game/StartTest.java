package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void theMidletRunsThroughTheIntroScreensToTheLanguageList() {
        Phone phone = Phone.start();
        phone.waitForScreen(101, 3000);
        long start = System.currentTimeMillis();
        phone.waitForScreen(255, 3000);
        phone.waitForScreen(103, 3000);
        phone.waitForScreen(59, 3000);
        assertTrue(System.currentTimeMillis() - start >= 3500, "two intro screens of 2 s each");
        assertEquals(5, phone.get("menuCount"));
        phone.stop();
    }
}
