/*
 * Tests the high-score table: qualifying after a round, the name entry box, rank order and ties,
 * the lowest-entry threshold, scrolling of the table and reset. Names are kept in save slot 2 and
 * scores in slot 3. Each test clears both slots first, so its results do not depend on earlier
 * tests. Helpers stop the canvas frames and drive the game with ticks. The @After method starts
 * frames again, so the next test finds a running game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

public class HighScoreTest {

    /**
     * Tests leave frames stopped; turning them back on keeps GameHost.menu() and key() working for
     * the next test.
     */
    @After
    public void frames() throws Exception {
        GameHost.run(true);
    }

    static void clear() throws Exception {
        GameHost.call("deleteSaveSlot", new Integer(2));
        GameHost.call("deleteSaveSlot", new Integer(3));
    }

    /** Ends a round with the given points on the result screen, frames stopped. */
    static boolean result(int points) throws Exception {
        // play(24) leaves a normal round on play screen 100 with frames stopped.
        RoundTest.play(24);
        GameHost.set("score", new Short((short) points));
        // With one second left, 11 ticks (a second is ten frames) end the round on result screen
        // 102.
        Fieldshooter.timeLeft = 1;
        GameHost.ticks(11);
        assertEquals(102, Fieldshooter.screen);
        // The result screen waits ten frames before it takes key 53, so the same ten ticks run
        // before qualified is read.
        GameHost.ticks(10);
        return ((Boolean) GameHost.get("qualified")).booleanValue();
    }

    /** Types a name into the open name entry and runs its OK command. */
    static void name(String name) throws Exception {
        assertEquals(26, Fieldshooter.screen);
        TextBox box = (TextBox) GameHost.get("textBox");
        assertShown(box);
        box.setString(name);
        // Calls commandAction directly with an OK command labelled by string 39 and the name box
        // as source, as a user's OK would reach it.
        GameHost.game.commandAction(new Command(Fieldshooter.getString(39), Command.OK, (1 << 13) | 22), box);
    }

    /** Enters a score through the name entry, as a round's result does. */
    static void enter(int points, String who) throws Exception {
        // Frames are stopped so that no frame runs between enterState and the OK command.
        GameHost.run(false);
        GameHost.set("score", new Short((short) points));
        // Setting qualified by hand skips playing a round; enterState(26) then opens the name box
        // as a qualifying result does.
        GameHost.set("qualified", Boolean.TRUE);
        GameHost.call("enterState", new Integer(26));
        name(who);
    }

    /** Waits for the host to show d, as a user's next key waits for it. */
    static void assertShown(Object d) throws Exception {
        // Polls every 10 ms for up to 3 s before asserting, so a late switch of the display still
        // passes.
        long end = System.currentTimeMillis() + 3000;
        while (Display.getDisplay(GameHost.game).getCurrent() != d && System.currentTimeMillis() < end)
            Thread.sleep(10);
        assertEquals(d, Display.getDisplay(GameHost.game).getCurrent());
    }

    static String table() throws Exception {
        // Entering state 5 builds rankText and pointsText, which are joined with '|' so that one
        // assert checks both columns.
        GameHost.call("enterState", new Integer(5));
        return GameHost.get("rankText") + "|" + GameHost.get("pointsText");
    }

    @Test
    public void aQualifyingRoundEntersItsNameAndScoreAndShowsTheTable() throws Exception {
        GameHost.menu();
        clear();
        assertTrue(result(120));
        // Key 53 is the 5 key; on the result screen it opens the name entry, screen 26.
        GameHost.key(53);
        name("A B");
        assertEquals(5, Fieldshooter.screen);
        assertShown(GameHost.canvas());
        // The space typed in "A B" is stored as an underscore, and the rank is zero-padded to two
        // digits.
        assertEquals("01. A_B\n", GameHost.get("rankText"));
        assertEquals("120\n", GameHost.get("pointsText"));
        RecordStore scores = RecordStore.openRecordStore("BS3", false);
        byte[] b = scores.getRecord(1);
        scores.closeRecordStore();
        // Record 1 of BS3 has 20 bytes, two per entry, and each score is little-endian: 120 reads
        // back as b[0] plus b[1] shifted left by 8.
        assertEquals(20, b.length);
        assertEquals(120, b[0] & 0xff | (b[1] & 0xff) << 8);
    }

    @Test
    public void aShortNameAsksAgainAndSavesNothing() throws Exception {
        GameHost.menu();
        clear();
        // "AB" is too short: the game goes to screen 29 and creates no score store, and key -7
        // returns to the name box.
        enter(70, "AB");
        assertEquals(29, Fieldshooter.screen);
        assertShown(GameHost.canvas());
        assertFalse((Boolean) GameHost.call("recordStoreExists", new Integer(3)));
        GameHost.key(-7);
        assertEquals(26, Fieldshooter.screen);
        name("CDE");
        assertEquals("01. CDE\n|70\n", table());
    }

    @Test
    public void aScoreTakesItsRankAndTheOlderEntryStaysAboveOnATie() throws Exception {
        GameHost.menu();
        clear();
        // Entries sort by score, highest first. TIE's 40 lands below BBB's earlier 40 because on a
        // tie the older entry stays above.
        enter(90, "AAA");
        enter(40, "BBB");
        enter(100, "TOP");
        enter(60, "MID");
        enter(40, "TIE");
        enter(5, "LOW");
        assertEquals("01. TOP\n02. AAA\n03. MID\n04. BBB\n05. TIE\n06. LOW\n|100\n90\n60\n40\n40\n5\n", table());
    }

    @Test
    public void theScoreMustBeatTheLowestEntry() throws Exception {
        GameHost.menu();
        clear();
        // Zero points never qualify, even with an empty table, while a single point does.
        assertFalse("no points, no entry", result(0));
        assertTrue("an empty table takes any points", result(1));
        // The table then holds 30, 40 up to 120, so its lowest entry is 30: an equal 30 fails and
        // 31 qualifies.
        for (int i = 0; i < 10; i++)
            enter(30 + 10 * i, "P" + i + "_");
        assertFalse(result(30));
        assertTrue(result(31));
        GameHost.call("handleCommand", new Integer(8), Boolean.FALSE);
    }

    @Test
    public void theTableScrollsWhenTallerThanItsBoxAndResetEmptiesIt() throws Exception {
        GameHost.menu();
        clear();
        // Command 0x405 opens the table screen; with no entries, the line after the title is
        // string 38.
        GameHost.call("handleCommand", new Integer(0x405), Boolean.FALSE);
        Vector empty = GameHost.lines();
        assertEquals(Fieldshooter.getString(38), empty.elementAt(1));
        for (int i = 0; i < 10; i++)
            enter(100 - i, "N" + i + "_");
        GameHost.call("enterState", new Integer(4));
        GameHost.run(true);
        GameHost.call("handleCommand", new Integer(0x405), Boolean.FALSE);
        Thread.sleep(300);
        // Bit 0x20 of flags[9] is set only when the table is taller than its box. flags[11] is the
        // scroll offset, so key -2 leaves it at 0 while ten entries fit.
        int[] flags = (int[]) GameHost.get("flags");
        int fontHeight = ((Integer) GameHost.get("fontHeight")).intValue();
        assertTrue("ten entries fit the box", (flags[9] & 0x20) == 0);
        GameHost.key(-2);
        assertEquals(0, flags[11]);
        String names = "";
        byte[] scores = new byte[24];
        // Twelve entries are written straight into slots 2 and 3. Names take three bytes each,
        // "MA_" to "ML_", and the scores 50 down to 39 go in the low byte of each two-byte pair.
        for (int i = 0; i < 12; i++) {
            names += "M" + (char) ('A' + i) + "_";
            scores[2 * i] = (byte) (50 - i);
        }
        GameHost.call("saveRecord", new Integer(2), names.getBytes());
        GameHost.call("saveRecord", new Integer(3), scores);
        // Leaving with -7 and reopening makes the table read the two slots again.
        GameHost.key(-7);
        GameHost.call("handleCommand", new Integer(0x405), Boolean.FALSE);
        Thread.sleep(300);
        flags = (int[]) GameHost.get("flags");
        assertTrue("a taller table runs past the box", (flags[9] & 0x20) != 0);
        GameHost.key(-2);
        // One step down moves both flags[11] and flags[19] by one font height, and one step up
        // (key -1) brings flags[11] back to 0.
        assertEquals(-fontHeight, flags[11]);
        assertEquals(-fontHeight, flags[19]);
        GameHost.key(-1);
        assertEquals(0, flags[11]);
        // Key -6 opens screen 10, where -7 goes back without change. Pressing -6 twice resets the
        // table: it shows string 38 again and slot 2's record store is deleted.
        GameHost.key(-6);
        assertEquals(10, Fieldshooter.screen);
        GameHost.key(-7);
        assertEquals(5, Fieldshooter.screen);
        assertTrue(((String) GameHost.get("rankText")).startsWith("01. MA_"));
        GameHost.key(-6);
        GameHost.key(-6);
        assertEquals(5, Fieldshooter.screen);
        assertEquals("", GameHost.get("rankText"));
        assertEquals(Fieldshooter.getString(38), GameHost.lines().elementAt(1));
        assertFalse((Boolean) GameHost.call("recordStoreExists", new Integer(2)));
        GameHost.key(-7);
    }
}
