/*
 * Walks through every main-menu entry on one English phone that stays shared across the tests.
 * Each test starts from screen 0, moves with key presses, and checks screenId and the fields each
 * screen sets.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

// The menu jobs, in English, on a phone with nothing unlocked yet.
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class MenuTest {

    /**
     * Lifecycle PER_CLASS lets a single started phone, set up in start, serve every test.
     */
    private Phone phone;

    @BeforeAll
    void start() {
        phone = Phone.inMainMenu(0);
    }

    @AfterAll
    void stop() {
        phone.stop();
    }

    /**
     * Up to six presses of the right soft key back out of whatever screen the last test left, and
     * the assertion fails if the main menu was not reached.
     */
    @BeforeEach
    void backToMainMenu() {
        for (int i = 0; i < 6 && (Integer) phone.get("screenId") != 0; i++) {
            phone.key(Phone.RIGHT_SOFT);
        }
        assertEquals(0, phone.get("screenId"));
    }

    private int screen() {
        return (Integer) phone.get("screenId");
    }

    /**
     * The sound flags are read as static fields of the canvas class, not from the instance.
     */
    private boolean flag(String name) {
        return (Boolean) Phone.field(phone.canvas.getClass(), name);
    }

    @Test
    void mainMenuWrapsRoundAndGoesBackToTheLanguages() {
        // UP from entry 0 wraps to 5, so the main menu has six entries, and DOWN wraps back to 0.
        phone.key(Phone.UP);
        assertEquals(5, phone.get("menuSel"));
        phone.key(Phone.DOWN);
        assertEquals(0, phone.get("menuSel"));
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(59, screen());
        phone.key(Phone.LEFT_SOFT);
        phone.waitForScreen(0, 5000);
    }

    @Test
    void optionsTurnMusicAndSoundOffAndOn() {
        phone.keys(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals(3, screen());
        // Each SELECT on an options line toggles it: music off, then sound off, then sound on,
        // then music on again.
        phone.key(Phone.SELECT);
        assertFalse(flag("musicOn"));
        phone.keys(Phone.DOWN, Phone.SELECT);
        assertFalse(flag("soundOn"));
        phone.keys(Phone.SELECT, Phone.UP, Phone.SELECT);
        assertTrue(flag("musicOn") && flag("soundOn"));
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(0, screen());
    }

    @Test
    void helpPagesStopAtBothEnds() {
        phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals(4, screen());
        phone.key(Phone.UP);
        assertEquals(0, phone.get("textScroll"));
        int last = (Integer) phone.get("helpLastPage");
        assertTrue(last > 0, "the help has more than one page");
        // last / pageSize + 1 presses are enough to reach the last page, so the final presses
        // check that scrolling stops there.
        for (int i = 0; i <= last / (Integer) phone.get("pageSize"); i++) {
            phone.key(Phone.DOWN);
        }
        assertEquals(last, phone.get("textScroll"));
        phone.key(Phone.UP);
        // One UP from the end moves back by exactly one page.
        assertEquals(last - (Integer) phone.get("pageSize"), phone.get("textScroll"));
    }

    @Test
    void creditsEndWithTheVersion() {
        // Two UPs from entry 0 wrap to the credits entry, which opens screen 51.
        phone.keys(Phone.UP, Phone.UP, Phone.SELECT);
        assertEquals(51, screen());
        assertTrue(((String) phone.get("scrollText")).endsWith("Ver. 1.0.0"));
    }

    @Test
    void highScoresChangeCourseAndBackground() {
        phone.keys(Phone.DOWN, Phone.SELECT);
        assertEquals(2, screen());
        Object map = phone.get("map");
        assertEquals(1, Phone.field(map, "theme"));
        // The course changes with RIGHT and LEFT, and the background theme follows it as course +
        // 1; three RIGHTs from course 0 leave it at 2.
        phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals((byte) 2, phone.get("course"));
        assertEquals(3, Phone.field(map, "theme"));
        phone.key(Phone.LEFT);
        assertEquals((byte) 1, phone.get("course"));
        assertEquals(2, Phone.field(map, "theme"));
    }

    @Test
    void exitAnsweredNoGoesBack() {
        phone.keys(Phone.UP, Phone.SELECT);
        assertEquals(55, screen());
        // The right soft key answers no and leaves the game running.
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(0, screen());
        assertTrue((Boolean) phone.get("running"));
    }

    @Test
    void lockedModeAndCourseShowTheirTextsOnTheWayToTheNames() {
        phone.key(Phone.SELECT);
        assertEquals(22, screen());
        // The second game mode is still locked, so selecting it shows screen 24 with
        // modeLockedText.
        phone.keys(Phone.DOWN, Phone.SELECT);
        assertEquals(24, screen());
        assertEquals(phone.golf("modeLockedText"), phone.get("scrollText"));
        phone.key(Phone.RIGHT_SOFT);
        // The first mode goes on to the course list, screen 28, where the second course is locked
        // and shows screen 38.
        phone.key(Phone.SELECT);
        assertEquals(28, screen());
        phone.keys(Phone.DOWN, Phone.SELECT);
        assertEquals(38, screen());
        phone.key(Phone.RIGHT_SOFT);
        phone.key(Phone.SELECT);
        assertEquals(1, screen());
        // The second entry on the player screen 1 sets playerCount to 2 and opens name entry,
        // screen 105.
        phone.keys(Phone.DOWN, Phone.SELECT);
        assertEquals(105, screen());
        assertEquals(2, phone.get("playerCount"));
    }

    @Test
    void namesAreTypedWithMultiTapAndTakenOnlyWhenNotEmpty() {
        phone.keys(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.DOWN, Phone.SELECT);
        assertEquals(105, screen());
        // An empty name is refused and the screen stays.
        phone.key(Phone.LEFT_SOFT);
        assertEquals(105, screen());
        // Multi-tap: two presses of 2 give b, and a press of 3 starts a new letter, d.
        phone.keys('2', '2', '3');
        assertEquals("bd", phone.get("textBuilder").toString());
        // LEFT moves the cursor back over d, so 4 puts g before it.
        phone.keys(Phone.LEFT, '4');
        assertEquals("bgd", phone.get("textBuilder").toString());
        // RIGHT moves past d, and the right soft key deletes the letter before the cursor.
        phone.keys(Phone.RIGHT, Phone.RIGHT_SOFT);
        assertEquals("bg", phone.get("textBuilder").toString());
        phone.key(Phone.LEFT_SOFT);
        // Screen 106 asks for the second player's name.
        assertEquals(106, screen());
        assertEquals("bg", Phone.field(((Object[]) phone.get("balls"))[1], "name"));
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(1, screen());
    }
}
