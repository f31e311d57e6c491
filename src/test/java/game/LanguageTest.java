/*
 * For each of the five languages, picks it from a fresh language list and checks the loaded menu
 * words and the long texts, then goes back to the list.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LanguageTest {

    @Test
    void eachLanguageLoadsItsOwnWordsAndTexts() {
        String[] play = {"Play", "Jugar", "Jouer", "Gioca", "Spielen"};
        String[] back = {"Back", "Atrás", "Retour", "Indietro", "Zurück"};
        Phone phone = Phone.atLanguageList();
        for (int language = 0; language < play.length; language++) {
            // The DOWN presses assume the cursor is on the first entry each time the list is
            // shown.
            for (int i = 0; i < language; i++) {
                phone.key(Phone.DOWN);
            }
            phone.key(Phone.LEFT_SOFT);
            // Screen 666 is shown between picking a language and reaching the main menu.
            assertEquals(666, phone.get("screenId"));
            phone.waitForScreen(0, 5000);
            String[] strings = (String[]) phone.get("strings");
            assertEquals(play[language], strings[1]);
            // softKeyRight holds an index into strings, so this checks the label shown on the
            // right soft key.
            assertEquals(back[language], strings[(Integer) phone.get("softKeyRight")]);
            assertTrue(((String) phone.golf("helpText")).length() > 200);
            assertTrue(((String) phone.golf("courseLockedText")).length() > 20);
            assertTrue(((String) phone.golf("creditsText")).endsWith("Ver. 1.0.0"));
            // The right soft key on the main menu leads back to the language list, screen 59.
            phone.key(Phone.RIGHT_SOFT);
            assertEquals(59, phone.get("screenId"));
        }
        phone.stop();
    }
}
