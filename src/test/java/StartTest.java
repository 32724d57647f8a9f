/*
 * Tests start the game through the GameHost helpers. menu() and game() bring it up, call() enters
 * a state, key() sends a key code and waitScreen() waits on a screen. Each test then checks
 * Fieldshooter's static settings, strings or loader results.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashSoundPromptAndLoadingLeadToTheMainMenu() throws Exception {
        GameHost.menu();
        int at = 0;
        int[] order = {1, 27, 2, 13, 4};
        // One pass over the recorded screens moves through order only on a match, so the five
        // screens must come in this order, though others may fall between them.
        for (int i = 0; i < GameHost.seen.size() && at < order.length; i++)
            if (((Integer) GameHost.seen.elementAt(i)).intValue() == order[at])
                at++;
        assertEquals("screens seen " + GameHost.seen, order.length, at);
        Vector items = (Vector) GameHost.get("choiceLabels");
        assertEquals(7, items.size());
    }

    @Test
    public void noTurnsBothSoundsOffAndYesTurnsThemOnAgain() throws Exception {
        GameHost.menu();
        // State 27 is entered directly to show the sound prompt again, and key -7 must then turn
        // settings 2 and 3 off.
        GameHost.call("enterState", new Integer(27));
        GameHost.key(-7);
        assertEquals(0, Fieldshooter.settings[2]);
        assertEquals(0, Fieldshooter.settings[3]);
        GameHost.waitScreen(4);
        GameHost.call("enterState", new Integer(27));
        GameHost.key(-6);
        assertEquals(1, Fieldshooter.settings[2]);
        assertEquals(1, Fieldshooter.settings[3]);
        GameHost.waitScreen(4);
    }

    @Test
    public void languageFileGivesEachStringAndNothingPastItsEnd() throws Exception {
        GameHost.game();
        assertEquals("Fieldshooter", Fieldshooter.getString(2));
        assertEquals("Yes", Fieldshooter.getString(71));
        assertTrue("\\r becomes a line break", Fieldshooter.getString(17).indexOf('\n') > 0);
        // Both index 31 and an index far past the table must come back as an empty string.
        assertEquals("", Fieldshooter.getString(31));
        assertEquals("", Fieldshooter.getString(5000));
    }

    @Test
    public void loaderFillsEveryImageAndBuildsThePoolOfWindowTargets() throws Exception {
        GameHost.menu();
        Image[] images = Fieldshooter.getImages(GameHost.game);
        for (int i = 0; i < images.length; i++)
            assertTrue("image " + i, images[i] != null);
        // Limit and index both equal the image count, so loading ran to its end.
        assertEquals(images.length, Fieldshooter.getLoadLimit(GameHost.game));
        assertEquals(images.length, Fieldshooter.getLoadIndex(GameHost.game));
        int[][] rows = Fieldshooter.getLevelData(GameHost.game);
        int[][] offsets = Fieldshooter.getOffsets(GameHost.game);
        Vector pool = Fieldshooter.getTargets();
        assertTrue(pool.size() >= 6);
        for (int i = 0; i < pool.size(); i++) {
            int v = ((Integer) pool.elementAt(i)).intValue();
            // Each pool entry packs three fields: bits 0-5 hold a cell, bits 6-11 a level row and
            // the bits from 12 up an offset index, so 8515 gives cell 3, row 5 and offset 2.
            int cell = v & 0x3f, row = v >> 6 & 0x3f, m = v >> 12;
            assertEquals(0, rows[row][0]);
            // Rows of kind 1 may use only offsets 0 and 1, and every other row only offsets 2 and
            // 3.
            assertTrue("offset " + m + " of row kind " + rows[row][4], rows[row][4] == 1 ? m < 2 : m >= 2 && m < 4);
            // The position is the row's x and y plus the chosen offset, shifted by 24 and -36, and
            // it must lie strictly inside the bounds below.
            int x = rows[row][2] + offsets[m][0] + 24, y = rows[row][3] + offsets[m][1] - 36;
            assertTrue(x > 10 && y > 0 && x < 166 && y < 189);
            assertTrue(cell >= 0 && cell < 9);
        }
    }
}
