/*
 * Tests a round of play: the countdown on screen 101, play on 100, the result on 102, the two
 * modes, how keys hit targets, scoring, the target life cycle, pause and the in-game menu. Most
 * tests stop the canvas frames and call tick() through GameHost, so each frame runs exactly when
 * the test asks; the @After method starts frames again. Each target is a row of the private
 * enemies array: index 8 is its state, 7 its countdown, and 3 picks its row of level data, whose
 * element 1 is the digit of the key that shoots it. play() and quiet() are also used by the
 * high-score and sound tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class RoundTest {

    static int[][] enemies() throws Exception {
        return (int[][]) GameHost.get("enemies");
    }

    static int score() throws Exception {
        return ((Short) GameHost.get("score")).intValue();
    }

    static int chain() throws Exception {
        return ((Integer) GameHost.get("chain")).intValue();
    }

    /** Opens a round of the given mode command (24 normal, 25 chain) and plays it to screen 100, frames stopped. */
    static void play(int mode) throws Exception {
        // Command 24 starts a normal round straight on countdown screen 101; its three steps of 11
        // ticks take 33 ticks in all.
        GameHost.menu();
        GameHost.run(false);
        GameHost.call("handleCommand", new Integer(mode), Boolean.FALSE);
        assertEquals(101, Fieldshooter.screen);
        GameHost.ticks(33);
        assertEquals(100, Fieldshooter.screen);
    }

    /** Leaves every target idle, so that only the ones a test sets up can be hit. */
    static int[][] quiet() throws Exception {
        // Zeroing state and countdown leaves every target idle. fireCooldown 0 lets the next key
        // fire at once, and framesToNextSecond 10 gives a full second before the time drops.
        int[][] e = enemies();
        for (int i = 0; i < e.length; i++) {
            e[i][8] = 0;
            e[i][7] = 0;
        }
        GameHost.set("fireCooldown", new Byte((byte) 0));
        GameHost.set("framesToNextSecond", new Byte((byte) 10));
        return e;
    }

    @After
    public void frames() throws Exception {
        GameHost.run(true);
    }

    @Test
    public void normalRoundGoesFromModeScreenThroughCountdownAndPlayToTheResult() throws Exception {
        GameHost.menu();
        // Command 2 opens the mode screen 30, where -5 picks the normal mode, roundMode 0.
        GameHost.call("handleCommand", new Integer(2), Boolean.FALSE);
        GameHost.waitScreen(30);
        GameHost.key(-5);
        GameHost.run(false);
        assertEquals(101, Fieldshooter.screen);
        assertEquals(0, ((Byte) GameHost.get("roundMode")).intValue());
        // A normal round sets up a first group of 6 targets, plus 5 more when sceneVariant is 0
        // and 4 otherwise, so 11 or 10 in all.
        assertEquals(6, ((Byte) GameHost.get("firstGroupSize")).intValue());
        int sceneVariant = ((Byte) GameHost.get("sceneVariant")).intValue();
        assertEquals(6 + (sceneVariant == 0 ? 5 : 4), enemies().length);
        assertEquals(90, Fieldshooter.timeLeft);
        // The 3 set here is not kept: play starts with a fresh ten-frame second, so ten ticks
        // after the countdown take timeLeft from 90 to 89.
        GameHost.set("framesToNextSecond", new Byte((byte) 3));
        for (int step = 0; step < 3; step++) {
            assertEquals(step, ((Byte) GameHost.get("startCountdown")).intValue());
            GameHost.ticks(11);
        }
        assertEquals(100, Fieldshooter.screen);
        GameHost.ticks(10);
        assertEquals("a second of ten frames, started afresh", 89, Fieldshooter.timeLeft);
        // 100 more ticks are ten seconds, taking 89 to 79.
        GameHost.ticks(100);
        assertEquals(79, Fieldshooter.timeLeft);
        int seen = 0;
        int[][] e = enemies();
        for (int i = 0; i < e.length; i++)
            if (e[i][8] != 0)
                seen++;
        assertTrue("targets were activated", seen > 0);
        GameHost.set("score", new Short((short) 0));
        // One second left plus 11 ticks ends the round on result screen 102; zero points do not
        // qualify.
        Fieldshooter.timeLeft = 1;
        GameHost.ticks(11);
        assertEquals(102, Fieldshooter.screen);
        assertFalse(((Boolean) GameHost.get("qualified")).booleanValue());
        // Key 53 is ignored for the result screen's first ten frames. After them, it returns to
        // the menu, screen 4, since the score did not qualify.
        GameHost.key(53);
        assertEquals("5 waits for the message", 102, Fieldshooter.screen);
        GameHost.ticks(10);
        GameHost.key(53);
        assertEquals(4, Fieldshooter.screen);
    }

    @Test
    public void normalModeCanPickTheLastWindowOfAPart() throws Exception {
        GameHost.menu();
        GameHost.run(false);
        // A Random whose nextInt always returns 2 fixes the window choice. The finally puts a
        // normal Random back even if the command fails.
        GameHost.set("random", new java.util.Random() {
            public int nextInt() {
                return 2;
            }
        });
        try {
            GameHost.call("handleCommand", new Integer(24), Boolean.FALSE);
        } finally {
            GameHost.set("random", new java.util.Random());
        }
        boolean last = false;
        int[][] e = enemies();
        for (int i = 0; i < 6; i++)
            last |= e[i][3] == 2 && e[i][4] == 3;
        assertTrue("part 4 has three windows and the third is picked", last);
    }

    @Test
    public void chainModeSetsUpUpToThirtyWindowsAndMultipliesThePoints() throws Exception {
        play(25);
        // The chain mode's first group takes the whole target pool, up to 30.
        int pool = Fieldshooter.getTargets().size();
        assertEquals(1, ((Byte) GameHost.get("roundMode")).intValue());
        assertEquals(Math.min(30, pool), ((Byte) GameHost.get("firstGroupSize")).intValue());
        int[][] e = quiet();
        // One shootable target with countdown 1 and a chain of 9: the hit makes the chain 10, the
        // eleventh hit in a row.
        e[0][8] = 2;
        e[0][7] = 1;
        GameHost.set("chain", new Integer(9));
        GameHost.set("score", new Short((short) 0));
        GameHost.key(48 + Fieldshooter.getLevelData(GameHost.game)[e[0][3]][1]);
        assertEquals("the 11th hit in a row counts triple", 60, score());
        assertEquals(10, chain());
    }

    @Test
    public void aKeyHitsTheShootableTargetOfItsPartWithTheLowestCountdown() throws Exception {
        play(24);
        int[][] rows = Fieldshooter.getLevelData(GameHost.game);
        int[][] e = quiet();
        int a = 0, b = -1;
        // Looks among the first six targets for one sharing target 0's key. If there is none,
        // target 1 is moved to target 0's row. Target a gets countdown 3 and b gets 1, so the key
        // must hit b.
        for (int i = 1; i < 6; i++)
            if (rows[e[i][3]][1] == rows[e[a][3]][1])
                b = i;
        if (b < 0) {
            b = 1;
            e[b][3] = e[a][3];
        }
        e[a][8] = 2;
        e[a][7] = 3;
        e[b][8] = 2;
        e[b][7] = 1;
        GameHost.set("score", new Short((short) 0));
        // A chain of -1 means no run yet, so this hit makes it 0 and scores 20.
        GameHost.set("chain", new Integer(-1));
        GameHost.key(48 + rows[e[a][3]][1]);
        assertEquals("lowest countdown is hit", 5, e[b][8]);
        assertEquals(2, e[a][8]);
        assertEquals(20, score());
        assertEquals(0, chain());
        // The first shot set fireCooldown, so a second press before three ticks have passed fires
        // nothing.
        GameHost.key(48 + rows[e[a][3]][1]);
        assertEquals("a second shot within three frames is not fired", 2, e[a][8]);
        GameHost.ticks(3);
        // Target 6 becomes a mover (index 2 set to 1) with countdown 0. Its points are the
        // targetPoints entry for its kind, at index 0, masked to the low 10 bits.
        int mover = 6;
        e[mover][8] = 2;
        e[mover][7] = 0;
        e[mover][2] = 1;
        GameHost.set("fireCooldown", new Byte((byte) 0));
        int before = score();
        GameHost.key(50);
        assertEquals("key 2 hits a mover of the top row's middle", 5, e[mover][8]);
        assertEquals(before + (((int[]) GameHost.get("targetPoints"))[e[mover][0]] & 1023), score());
    }

    @Test
    public void aMissCostsFivePointsAndBreaksTheChain() throws Exception {
        play(24);
        quiet();
        GameHost.set("score", new Short((short) 30));
        GameHost.set("chain", new Integer(4));
        // Key 55 (the 7 key) with every target idle is a miss: the score drops 30 to 25, the chain
        // goes to -1, and targetIndex records -7 for the 7 key.
        GameHost.key(55);
        assertEquals(25, score());
        assertEquals(-1, chain());
        assertEquals(-7, ((Integer) GameHost.get("targetIndex")).intValue());
    }

    @Test
    public void targetsGoThroughAppearShootableAndLeave() throws Exception {
        play(24);
        int[][] e = quiet();
        // Setting index 7 to -1 before moveEnemies makes that step's countdown run out. Appearing
        // then turns shootable with countdown 8212 >> 11 = 4. A countdown of 2, half of 4,
        // switches to state 3, and running out there returns to state 2 with countdown 1.
        int[] t = e[0];
        t[8] = 1;
        t[7] = 0;
        GameHost.call("moveEnemies");
        assertEquals("still appearing", 1, t[8]);
        t[7] = -1;
        GameHost.call("moveEnemies");
        assertEquals("shootable", 2, t[8]);
        assertEquals(8212 >> 11, t[7]);
        t[7] = 2;
        GameHost.call("moveEnemies");
        assertEquals("holds at half time", 3, t[8]);
        t[7] = -1;
        GameHost.call("moveEnemies");
        assertEquals(2, t[8]);
        assertEquals(1, t[7]);
        // A shootable target that runs out unshot leaves (state 4) and resets the chain to -1;
        // running out again makes it idle (state 0).
        GameHost.set("chain", new Integer(3));
        t[7] = -1;
        GameHost.call("moveEnemies");
        assertEquals("leaves", 4, t[8]);
        assertEquals("leaving unshot breaks the chain", -1, chain());
        t[7] = -1;
        GameHost.call("moveEnemies");
        assertEquals("idle again", 0, t[8]);
    }

    @Test
    public void pauseAndTheInGameMenuKeepTimeAndPoints() throws Exception {
        play(24);
        GameHost.set("score", new Short((short) 40));
        GameHost.set("framesToNextSecond", new Byte((byte) 4));
        Fieldshooter.timeLeft = 50;
        // Key 48 (the 0 key) pauses on screen 23. Ticks there change neither time nor score, and
        // 48 again resumes play.
        GameHost.key(48);
        assertEquals(23, Fieldshooter.screen);
        GameHost.ticks(30);
        GameHost.key(48);
        assertEquals(100, Fieldshooter.screen);
        assertEquals(50, Fieldshooter.timeLeft);
        assertEquals(40, score());
        assertEquals("the second goes on where it was, less the frame just played", 3,
                ((Byte) GameHost.get("framesToNextSecond")).intValue());
        // Key -7 opens the in-game menu, screen 12, and -7 again returns. One more frame has
        // played, so framesToNextSecond drops to 2.
        GameHost.key(-7);
        assertEquals(12, Fieldshooter.screen);
        GameHost.key(-7);
        assertEquals(100, Fieldshooter.screen);
        assertEquals(2, ((Byte) GameHost.get("framesToNextSecond")).intValue());
        // hideNotify pauses a running round (23), and -6 in the in-game menu leaves to screen 4.
        // hideNotify on the menu gives screen 24, which 48 leaves back to 4.
        GameHost.canvas().hideNotify();
        assertEquals(23, Fieldshooter.screen);
        GameHost.key(-7);
        assertEquals(12, Fieldshooter.screen);
        GameHost.key(-6);
        assertEquals(4, Fieldshooter.screen);
        GameHost.canvas().hideNotify();
        assertEquals(24, Fieldshooter.screen);
        GameHost.key(48);
        assertEquals(4, Fieldshooter.screen);
    }

    @Test
    public void pauseDuringTheCountdownReturnsToIt() throws Exception {
        GameHost.menu();
        GameHost.run(false);
        GameHost.call("handleCommand", new Integer(24), Boolean.FALSE);
        // 12 ticks put the countdown on step 1. Pausing and resuming returns to 101 on that same
        // step, and 22 more ticks finish the last two steps.
        GameHost.ticks(12);
        GameHost.key(48);
        assertEquals(23, Fieldshooter.screen);
        GameHost.key(48);
        assertEquals(101, Fieldshooter.screen);
        assertEquals(1, ((Byte) GameHost.get("startCountdown")).intValue());
        GameHost.ticks(22);
        assertEquals(100, Fieldshooter.screen);
        GameHost.call("handleCommand", new Integer(8), Boolean.FALSE);
    }
}
