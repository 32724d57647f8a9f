/*
 * Tests the game's sounds: the players made at start-up, menu music that starts again each time it
 * ends, the menu click, game effects and vibration, game music chosen by the time left, and
 * priority between sounds. players is a private array indexed by the same rows as soundTable;
 * reading a player's state shows what plays. The host makes no players for AMR rows, so spy() puts
 * a prefetched MIDI player in such a row to make its start visible. Tests put back the settings
 * and players they change, and the @After method starts frames again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.After;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class SoundTest {

    static final int STARTED = Player.STARTED;

    @After
    public void frames() throws Exception {
        GameHost.run(true);
    }

    static Object[] players() throws Exception {
        return (Object[]) GameHost.get("players");
    }

    static int state(int row) throws Exception {
        return ((Player) players()[row]).getState();
    }

    /** The host makes no AMR players: a test puts a MIDI player in such a row to see it start. */
    static Player spy(int row) throws Exception {
        // Loads 01.mid from the test class path and prefetches it, so it stays PREFETCHED until
        // the game starts it; tests compare against PREFETCHED to see that nothing started.
        Player p = Manager.createPlayer(SoundTest.class.getResourceAsStream("/sounds/01.mid"), "audio/midi");
        p.prefetch();
        players()[row] = p;
        return p;
    }

    static int playing() throws Exception {
        // Returns the lowest row whose player is started, or -1 when none plays.
        Object[] players = players();
        for (int i = 0; i < players.length; i++)
            if (players[i] != null && ((Player) players[i]).getState() == STARTED)
                return i;
        return -1;
    }

    @Test
    public void startUpMakesTheMidiPlayersAndNoneForAmr() throws Exception {
        GameHost.game();
        byte[][] table = (byte[][]) GameHost.get("soundTable");
        Object[] players = players();
        for (int i = 0; i < table.length; i++) {
            // Rows with 10 in column 4 have no player; every other row except 0 must hold a
            // Player.
            if (table[i][4] == 10)
                assertNull("row " + i, players[i]);
            else if (i != 0)
                assertTrue("row " + i, players[i] instanceof Player);
        }
    }

    @Test
    public void menuMusicStartsAndStartsAgainEachTimeItEnds() throws Exception {
        GameHost.menu();
        GameHost.run(false);
        // Stops all sound and enters the settings and sound screens directly, then saves menu
        // sound 2 with -6. Choice 2 starts the menu music, row 32, at once.
        GameHost.call("stopAllSounds");
        GameHost.call("enterState", new Integer(6));
        GameHost.call("enterState", new Integer(19));
        Fieldshooter.editedSettings[2] = 2;
        GameHost.key(-6);
        assertEquals(6, Fieldshooter.screen);
        assertEquals(2, Fieldshooter.settings[2]);
        assertEquals(STARTED, state(32));
        // iLoopCount is a private field of the emulator's player class, read to check that each
        // start plays the track once.
        java.lang.reflect.Field loops = players()[32].getClass().getDeclaredField("iLoopCount");
        loops.setAccessible(true);
        assertEquals("plays once each time", 1, loops.getInt(players()[32]));
        GameHost.call("enterState", new Integer(4));
        Player music = (Player) players()[32];
        // Stopping the player and passing END_OF_MEDIA to the game's playerUpdate acts out the end
        // of the track, and the game starts it again.
        music.stop();
        GameHost.game.playerUpdate(music, PlayerListener.END_OF_MEDIA, null);
        assertEquals(STARTED, music.getState());
        // hideNotify on the menu pauses and stops every sound. An END_OF_MEDIA during the pause
        // starts nothing, and leaving it with 48 starts the menu music again.
        GameHost.canvas().hideNotify();
        assertEquals("a pause stops all sound", -1, playing());
        GameHost.game.playerUpdate(music, PlayerListener.END_OF_MEDIA, null);
        assertEquals("and the pause screen does not start it again", -1, playing());
        GameHost.key(48);
        assertEquals(4, Fieldshooter.screen);
        assertEquals("leaving the pause plays the menu music", STARTED, state(32));
        // Puts the menu sound back to 1 in memory and in BS1.
        GameHost.call("stopAllSounds");
        Fieldshooter.settings[2] = 1;
        GameHost.call("saveRecord", new Integer(1), Fieldshooter.settings);
    }

    @Test
    public void menuClickPlaysWhenAnItemIsTaken() throws Exception {
        GameHost.menu();
        GameHost.run(false);
        GameHost.call("stopAllSounds");
        Fieldshooter.settings[2] = 1;
        // Menu sound 1 plays the click in row 31 when -5 takes an item; with settings[2] at 0, the
        // spy stays PREFETCHED.
        Player click = spy(31);
        GameHost.call("enterState", new Integer(7));
        GameHost.key(-5);
        assertEquals(STARTED, click.getState());
        click.stop();
        Fieldshooter.settings[2] = 0;
        GameHost.call("enterState", new Integer(7));
        GameHost.key(-5);
        assertEquals("no click with menu sound off", Player.PREFETCHED, click.getState());
        Fieldshooter.settings[2] = 1;
        players()[31] = null;
    }

    @Test
    public void gameEffectsFollowMissesAndHitsAndAMissVibrates() throws Exception {
        final Vector vibrations = new Vector();
        // A dynamic proxy records each vibrate argument and forwards every call to the real
        // device; the finally puts the real device back.
        final Device device = DeviceFactory.getDevice();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("vibrate"))
                            vibrations.addElement(args[0]);
                        return m.invoke(device, args);
                    }
                }));
        try {
            RoundTest.play(24);
            GameHost.call("stopAllSounds");
            // settings[3] 1 turns the game sound on and settings[1] 1 turns vibration on; rows 26
            // to 28 get spies for the miss and the two hit sounds.
            Fieldshooter.settings[3] = 1;
            Fieldshooter.settings[1] = 1;
            Player miss = spy(26), hit27 = spy(27), hit28 = spy(28);
            RoundTest.quiet();
            // With 30 s left, the miss sets soundTable[26][8], its priority, to 4; at 31 s it is
            // 2. Each miss passes 500 to vibrate.
            Fieldshooter.timeLeft = 30;
            GameHost.key(55);
            assertEquals(STARTED, miss.getState());
            assertEquals("the miss sound's priority follows the time", 4, ((byte[][]) GameHost.get("soundTable"))[26][8]);
            assertEquals(new Integer(500), vibrations.lastElement());
            miss.stop();
            int[][] e = RoundTest.quiet();
            e[0][8] = 2;
            e[0][7] = 1;
            // A hit starts row 27 or row 28; the test accepts either.
            GameHost.key(48 + Fieldshooter.getLevelData(GameHost.game)[e[0][3]][1]);
            assertTrue(hit27.getState() == STARTED || hit28.getState() == STARTED);
            hit27.stop();
            hit28.stop();
            // With both settings off, a miss starts nothing and adds no vibration.
            Fieldshooter.settings[1] = 0;
            Fieldshooter.settings[3] = 0;
            int before = vibrations.size();
            RoundTest.quiet();
            Fieldshooter.timeLeft = 31;
            GameHost.key(55);
            assertEquals(Player.PREFETCHED, miss.getState());
            assertEquals(2, ((byte[][]) GameHost.get("soundTable"))[26][8]);
            assertEquals("no vibration when it is off", before, vibrations.size());
        } finally {
            DeviceFactory.setDevice(device);
            Fieldshooter.settings[1] = 1;
            Fieldshooter.settings[3] = 1;
            players()[26] = players()[27] = players()[28] = null;
            GameHost.call("handleCommand", new Integer(8), Boolean.FALSE);
        }
    }

    @Test
    public void gameMusicPicksItsTrackByTheTimeLeftAndGoesOn() throws Exception {
        RoundTest.play(24);
        // Game sound 2 plays music. Each time band has three tracks: 80 s picks from rows 1 to 3,
        // 45 s from 4 to 6, and 10 s from 7 to 9.
        Fieldshooter.settings[3] = 2;
        int[][] ranges = {{80, 1}, {45, 4}, {10, 7}};
        for (int i = 0; i < ranges.length; i++) {
            GameHost.call("stopAllSounds");
            Fieldshooter.timeLeft = ranges[i][0];
            GameHost.call("playRandomSound");
            int row = playing();
            assertTrue(ranges[i][0] + "s plays " + row, row >= ranges[i][1] && row < ranges[i][1] + 3);
        }
        Player track = (Player) players()[playing()];
        track.stop();
        // Ending the 10 s track through playerUpdate starts another one, from row 7 up.
        GameHost.game.playerUpdate(track, PlayerListener.END_OF_MEDIA, null);
        assertTrue("the next track starts when one ends", playing() >= 7);
        GameHost.call("stopAllSounds");
        // Row 1 is started by hand with its priority raised to 5. When one tick takes the time
        // from 61 to 60, a track from rows 4 to 6 plays and row 1 does not, since playing() would
        // report the lower row first.
        GameHost.call("setSoundPriority", new Integer(1), new Integer(5));
        ((Player) players()[1]).start();
        Fieldshooter.timeLeft = 61;
        GameHost.set("framesToNextSecond", new Byte((byte) 1));
        GameHost.ticks(1);
        assertEquals(60, Fieldshooter.timeLeft);
        int row = playing();
        assertTrue("a new track every 30 s: " + row, row >= 4 && row < 7);
        GameHost.call("setSoundPriority", new Integer(1), new Integer(1));
        // Key -7 opens the in-game menu and -6 answers yes, ending the round on screen 4 with no
        // sound left.
        GameHost.key(-7);
        GameHost.key(-6);
        assertEquals(4, Fieldshooter.screen);
        assertEquals("the in-game menu's Yes stops the round's sound", -1, playing());
        Fieldshooter.settings[3] = 1;
    }

    @Test
    public void aSoundStopsThoseOfLowerPriorityAndUnknownIdsPlayNothing() throws Exception {
        GameHost.menu();
        GameHost.run(false);
        GameHost.call("stopAllSounds");
        // The menu music in row 32 keeps playing against row 5 of equal priority and against the
        // ids 99 and -1, which play nothing. Row 26 at priority 2 stops it, after which row 5 does
        // start.
        GameHost.call("playSound", new Integer(32));
        assertEquals(STARTED, state(32));
        GameHost.call("playSound", new Integer(5));
        assertEquals("an equal priority does not cut in", Player.PREFETCHED, state(5));
        GameHost.call("playSound", new Integer(99));
        GameHost.call("playSound", new Integer(-1));
        assertEquals(STARTED, state(32));
        GameHost.call("playSound", new Integer(26));
        assertEquals("priority 2 stops priority 1", Player.PREFETCHED, state(32));
        GameHost.call("playSound", new Integer(5));
        assertEquals(STARTED, state(5));
        GameHost.call("stopAllSounds");
    }
}
