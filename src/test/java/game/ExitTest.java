/*
 * Runs Exit from the main menu and confirms that the MIDlet shows its closing screen and then
 * ends.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ExitTest {

    @Test
    void exitAnsweredYesShowsTheClosingScreenThenEndsTheMidlet() {
        Phone phone = Phone.inMainMenu(0);
        phone.keys(Phone.UP, Phone.SELECT);
        assertEquals(55, phone.get("screenId"));
        // The left soft key answers yes on the exit screen 55.
        phone.call("keyPressed", Phone.LEFT_SOFT);
        Phone.waitFor(() -> (Boolean) phone.get("showingAd"), 2000);
        long shown = System.currentTimeMillis();
        Phone.waitFor(() -> !(Boolean) phone.get("running"), 8000);
        // Allows 500 ms of slack on the five seconds the closing screen is shown.
        assertTrue(System.currentTimeMillis() - shown >= 4500, "the closing screen stays 5 s");
        // Once the game has stopped, the emulator no longer reports this MIDlet as the current
        // one.
        assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() == phone.midlet);
    }
}
