/*
 * Tests the menu screens: cursor moves and scrolling in the main menu, the help and about pages,
 * the sound and vibration settings with save and cancel, the defaults written at start when no
 * settings record exists, and exit. Screens are reached with keys or by calling the game's
 * handleCommand and enterState directly, and are checked through private fields. Edits go into the
 * static editedSettings. Key -6 copies them into settings and record store BS1, and -7 drops them.
 * Tests that change settings or the record store put the usual values back for later tests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenusTest {

    /**
     * The index of the highlighted item.
     */
    static int cursor() throws Exception {
        return ((Integer) GameHost.get("selectedItem")).intValue();
    }

    /**
     * The index of the first item drawn; it changes when the cursor passes the visible page.
     */
    static int top() throws Exception {
        return ((Integer) GameHost.get("firstVisibleItem")).intValue();
    }

    @Test
    public void mainMenuMovesScrollsAndRunsTheSelectedItem() throws Exception {
        GameHost.menu();
        // Key -2 and key 56 (the 8 key) each move the cursor one item down; -1 and 50 (the 2 key)
        // move it one up.
        GameHost.key(-2);
        GameHost.key(56);
        assertEquals(2, cursor());
        GameHost.key(-1);
        GameHost.key(50);
        assertEquals(0, cursor());
        GameHost.key(-1);
        assertEquals("stops at the first item", 0, cursor());
        // pageSize is the number of rows that fit. Seven downs on a six-item list stop at index 5.
        // The top is then the least value that keeps item 5 visible: with 4 rows, 5 - 4 + 1 = 2.
        int rows = ((Integer) GameHost.get("pageSize")).intValue();
        for (int i = 0; i < 7; i++)
            GameHost.key(-2);
        assertEquals("stops at the last item", 5, cursor());
        assertEquals(Math.max(0, 5 - rows + 1), top());
        for (int i = 0; i < 5; i++)
            GameHost.key(-1);
        assertEquals(0, top());
        GameHost.key(-2);
        // Key -5 runs item 1, screen 5, and -7 comes back to the menu with the cursor still on 1.
        GameHost.key(-5);
        GameHost.waitScreen(5);
        GameHost.key(-7);
        GameHost.waitScreen(4);
        assertEquals("the list reopens where it was", 1, cursor());
        GameHost.key(-2);
        GameHost.key(-2);
        // Key 53 (the 5 key) also runs the selected item, here item 3, which opens screen 7. Then
        // -6 on item 4 leads to screen 8.
        GameHost.key(53);
        GameHost.waitScreen(7);
        GameHost.key(-7);
        GameHost.waitScreen(4);
        GameHost.key(-2);
        GameHost.key(-6);
        GameHost.waitScreen(8);
    }

    @Test
    public void helpPagesShowTheirTextAndGoBackToTheHelpList() throws Exception {
        GameHost.menu();
        // Command 0x407 opens the help list, screen 7. Its first item opens page 16 and its third
        // opens the controls page 18.
        GameHost.call("handleCommand", new Integer(0x407), Boolean.FALSE);
        GameHost.waitScreen(7);
        GameHost.key(-5);
        GameHost.waitScreen(16);
        Vector page = GameHost.lines();
        assertEquals("Fieldshooter", page.elementAt(0));
        assertTrue(page.size() > 2);
        GameHost.key(-7);
        GameHost.waitScreen(7);
        GameHost.key(-2);
        GameHost.key(-2);
        GameHost.key(-5);
        GameHost.waitScreen(18);
        Vector controls = GameHost.lines();
        assertEquals("Controls", controls.elementAt(0));
        assertEquals("1: top left", controls.elementAt(1));
        assertEquals("5: middle", controls.elementAt(5));
        assertEquals("9: bottom right", controls.elementAt(9));
        assertEquals("0: Pause", controls.elementAt(11));
        assertEquals("Right soft key: Menu", controls.elementAt(12));
        int rows = ((Integer) GameHost.get("pageSize")).intValue();
        int lines = ((Integer) GameHost.get("itemCount")).intValue();
        // itemCount is the page's line count. Pressing down lines + 2 times goes past the end, so
        // the top stops at lines - rows: for example, 14 lines in 6 rows stop at 8. One up then
        // lowers the top by one.
        for (int i = 0; i < lines + 2; i++)
            GameHost.key(-2);
        assertEquals("scrolls until the last line shows", Math.max(0, lines - rows), top());
        GameHost.key(-1);
        assertEquals(Math.max(0, lines - rows - 1), top());
        GameHost.key(-7);
        GameHost.waitScreen(7);
        GameHost.key(-7);
        GameHost.waitScreen(4);
    }

    @Test
    public void aboutShowsYearMakerTitleAndVersion() throws Exception {
        GameHost.menu();
        // Command 0x408 opens the about page, screen 8.
        GameHost.call("handleCommand", new Integer(0x408), Boolean.FALSE);
        GameHost.waitScreen(8);
        Vector about = GameHost.lines();
        assertEquals("(c) 2006,", about.elementAt(1));
        assertEquals(Fieldshooter.getString(69), about.elementAt(2));
        assertEquals("Fieldshooter", about.elementAt(3));
        assertEquals("v.1.0.0", about.elementAt(4));
        GameHost.key(-7);
        GameHost.waitScreen(4);
    }

    static void openSound() throws Exception {
        GameHost.menu();
        // Command 19 opens the settings list, screen 6. From where it opens, up then -5 leads to
        // the sound screen 19, while down then -5 leads to vibration, screen 31.
        GameHost.call("handleCommand", new Integer(19), Boolean.FALSE);
        GameHost.waitScreen(6);
        GameHost.key(-1);
        GameHost.key(-5);
        GameHost.waitScreen(19);
    }

    @Test
    public void soundChoicesWrapBothWaysAndSaveKeepsThemInTheRecordStore() throws Exception {
        openSound();
        // settings[2] is the menu sound, with three choices 0 to 2, and settings[3] is the game
        // sound. Keys -4 and 54 (the 6 key) step right, -3 and 52 (the 4 key) step left, and both
        // wrap.
        byte menuSound = Fieldshooter.settings[2];
        byte[] edited = Fieldshooter.editedSettings;
        for (int i = 0; i < 3; i++)
            GameHost.key(-4);
        assertEquals("three steps right wrap to the same choice", menuSound, edited[2]);
        // Forcing the last choice, 2, tests the wrap: right gives 0, left from 0 gives 2, and 52
        // then steps back to 1.
        edited[2] = 2;
        GameHost.key(54);
        assertEquals("right from the last choice wraps to the first", 0, edited[2]);
        GameHost.key(-3);
        assertEquals("left from the first choice wraps to the last", 2, edited[2]);
        GameHost.key(52);
        assertEquals(1, edited[2]);
        // Down moves to the game sound row, where one left step makes it 0.
        GameHost.key(-2);
        GameHost.key(-3);
        assertEquals("down picks the game sound", 0, edited[3]);
        GameHost.key(-6);
        GameHost.waitScreen(6);
        assertEquals(1, Fieldshooter.settings[2]);
        assertEquals(0, Fieldshooter.settings[3]);
        // Record 1 of BS1 holds the whole settings array, byte for byte.
        RecordStore rs = RecordStore.openRecordStore("BS1", false);
        assertArrayEquals(Fieldshooter.settings, rs.getRecord(1));
        rs.closeRecordStore();
        byte[] saved = (byte[]) Fieldshooter.settings.clone();
        // Reading into a blank array shows that loadSettings restores the saved bytes; it returns
        // 0 here.
        Fieldshooter.settings = new byte[5];
        assertEquals(0, ((Integer) GameHost.call("loadSettings")).intValue());
        assertArrayEquals("read back as a start reads it", saved, Fieldshooter.settings);
        // Puts the game sound back to 1 in memory and in BS1.
        Fieldshooter.settings[3] = 1;
        GameHost.call("saveRecord", new Integer(1), Fieldshooter.settings);
    }

    @Test
    public void cancelDropsTheEdits() throws Exception {
        openSound();
        byte[] before = (byte[]) Fieldshooter.settings.clone();
        // Right, down, right changes at least the menu sound. Cancelling with -7 leaves settings
        // as they were and resets editedSettings to them.
        GameHost.key(-4);
        GameHost.key(-2);
        GameHost.key(-4);
        assertFalse(before[2] == Fieldshooter.editedSettings[2]);
        GameHost.key(-7);
        GameHost.waitScreen(6);
        assertArrayEquals(before, Fieldshooter.settings);
        assertArrayEquals(before, Fieldshooter.editedSettings);
    }

    @Test
    public void vibrationSettingSteps() throws Exception {
        GameHost.menu();
        GameHost.call("handleCommand", new Integer(19), Boolean.FALSE);
        GameHost.waitScreen(6);
        GameHost.key(-2);
        GameHost.key(-5);
        GameHost.waitScreen(31);
        // settings[1] is vibration, 0 or 1, so one step either way flips it to 1 - v.
        byte vibration = Fieldshooter.settings[1];
        GameHost.key(-4);
        assertEquals(1 - vibration, Fieldshooter.editedSettings[1]);
        GameHost.key(-6);
        GameHost.waitScreen(6);
        assertEquals(1 - vibration, Fieldshooter.settings[1]);
        // Re-entering state 31 directly, one left step and -6 save the first value again.
        GameHost.call("enterState", new Integer(31));
        GameHost.key(-3);
        GameHost.key(-6);
        assertEquals(vibration, Fieldshooter.settings[1]);
    }

    @Test
    public void withNoRecordAStartWritesTheDefaults() throws Exception {
        // game() makes sure a MIDlet, its record stores and the statics exist.
        GameHost.game();
        byte[] kept = (byte[]) Fieldshooter.settings.clone();
        int screen = Fieldshooter.screen;
        GameHost.call("deleteSaveSlot", new Integer(1));
        // A second Fieldshooter runs the start-up load again; with slot 1 deleted, it writes the
        // defaults to memory and to BS1. screen and settings are static, so the running game's
        // values are put back afterwards.
        new Fieldshooter();
        Fieldshooter.screen = screen;
        assertArrayEquals(new byte[] {0, 1, 1, 1, 100}, Fieldshooter.settings);
        RecordStore rs = RecordStore.openRecordStore("BS1", false);
        assertArrayEquals(new byte[] {0, 1, 1, 1, 100}, rs.getRecord(1));
        rs.closeRecordStore();
        Fieldshooter.settings = kept;
    }

    @Test
    public void exitStopsSoundsDestroysTheMidletAndEndsTheCanvasThread() throws Exception {
        GameHost.menu();
        GameCanvas canvas = GameHost.canvas();
        // The canvas's private frame thread is kept so the test can check that exit ends it.
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("thread");
        f.setAccessible(true);
        Thread thread = (Thread) f.get(canvas);
        // Row 32 of players is the menu music; playSound(32) starts it.
        javax.microedition.media.Player music = (javax.microedition.media.Player) ((Object[]) GameHost.get("players"))[32];
        GameHost.call("playSound", new Integer(32));
        assertEquals(javax.microedition.media.Player.STARTED, music.getState());
        // Five downs reach the last item, and -5 runs it: the game exits.
        for (int i = 0; i < 5; i++)
            GameHost.key(-2);
        GameHost.key(-5);
        // Waits up to 3 s for the frame thread to end before checking the music, the thread, the
        // cleared canvas field and the canvas's updating flag.
        thread.join(3000);
        assertTrue(music.getState() != javax.microedition.media.Player.STARTED);
        assertFalse(thread.isAlive());
        assertEquals(null, GameHost.canvas());
        assertFalse(canvas.updating);
    }
}
