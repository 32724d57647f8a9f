/*
 * Starts the Fieldshooter MIDlet inside MicroEmulator's headless host, keeps that one instance for
 * every test in the JVM, and gives tests reflective access to its private fields and methods.
 * game() launches the MIDlet and waits for MIDletBridge to report a new one. menu() builds on
 * game() to reach screen 4, the main menu. key() hands a key either to the running canvas thread
 * or, when frames are stopped, runs one tick itself. A daemon thread records each change of the
 * static Fieldshooter.screen in seen. The static game field is read by every other helper, so
 * game() must run first.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs the real MIDlet in MicroEmulator, headless, in this JVM, and hands keys to
 * it the way GameCanvas does.
 */
class GameHost {
    /**
     * The running MIDlet, reused while it still has a canvas; get, set and call all act on this
     * instance.
     */
    static Fieldshooter game;
    /** Screens seen since the MIDlet started, in turn, as sampled every millisecond. */
    static final Vector seen = new Vector();

    /**
     * Screen sampler, created once per JVM and kept running across restarts of the MIDlet.
     */
    static Thread watch;

    static synchronized Fieldshooter game() throws Exception {
        // A game whose canvas field has become null (MenusTest shows this after exit) is not
        // reused, so a fresh MIDlet is launched.
        if (game != null && canvas() != null)
            return game;
        // The MIDlet current before the launch is kept so that the wait below can tell the new
        // instance from the old one the bridge may still report.
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        seen.removeAllElements();
        if (watch == null)
            watch = new Thread() {
            public void run() {
                // Starting from Integer.MIN_VALUE makes the first sampled screen always count as a
                // change and get recorded.
                int last = Integer.MIN_VALUE;
                while (true) {
                    if (Fieldshooter.screen != last) {
                        last = Fieldshooter.screen;
                        seen.addElement(new Integer(last));
                    }
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        if (!watch.isAlive()) {
            // As a daemon, the endless loop does not keep the test JVM alive once JUnit is done.
            watch.setDaemon(true);
            watch.start();
        }
        // Record stores are kept in memory, the JAD supplies the application properties, and the
        // last argument names the MIDlet class to run.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad",
                "src/main/jad/Fieldshooter.jad", "Fieldshooter"});
        // Polls every 10 ms for up to 20 s until the bridge reports a MIDlet other than the old
        // one.
        long end = System.currentTimeMillis() + 20000;
        while ((MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getCurrentMIDlet() == old)
                && System.currentTimeMillis() < end)
            Thread.sleep(10);
        game = (Fieldshooter) MIDletBridge.getCurrentMIDlet();
        return game;
    }

    static GameCanvas canvas() throws Exception {
        return (GameCanvas) get("canvas");
    }

    /** Starts the game if needed and brings it to the main menu. */
    static Fieldshooter menu() throws Exception {
        game();
        // Frames must run so the game can move through its start-up screens by itself.
        run(true);
        if (Fieldshooter.screen != 4) {
            long end = System.currentTimeMillis() + 15000;
            // Start-up leaves screen at zero or below until it sets a real screen, so the helper
            // first waits for that.
            while (Fieldshooter.screen <= 0 && System.currentTimeMillis() < end)
                Thread.sleep(5);
            // Screens 27 and 1 are left with key -6 once 27 shows. Screens 2 and 13 are left to
            // reach 4 by themselves. Any other screen is replaced by calling enterState(4)
            // directly.
            if (Fieldshooter.screen == 27 || Fieldshooter.screen == 1) {
                waitScreen(27);
                key(-6);
            } else if (Fieldshooter.screen != 4 && Fieldshooter.screen != 2 && Fieldshooter.screen != 13) {
                call("enterState", new Integer(4));
            }
        }
        waitScreen(4);
        return game;
    }

    /** Presses and releases a key on the canvas, then waits for the frame that handles it. */
    static void key(int k) throws Exception {
        GameCanvas c = canvas();
        // With frames running, the key goes to the canvas thread and the helper polls the private
        // pendingKey field until it returns to zero, for at most 2 s.
        if (c.running) {
            c.keyPressed(k);
            c.keyReleased(k);
            long end = System.currentTimeMillis() + 2000;
            while (((Integer) get("pendingKey")).intValue() != 0 && System.currentTimeMillis() < end)
                Thread.sleep(5);
            // An extra 30 ms lets the frame that took the key finish before the test looks at the
            // result.
            Thread.sleep(30);
        } else {
            // With frames stopped, one tick() handles the key at once, so its effect is visible as
            // soon as key returns.
            c.keyPressed(k);
            c.keyReleased(k);
            game.tick();
        }
    }

    /** Starts or stops the canvas's frames; stopped, a test runs them itself with tick(). */
    static void run(boolean running) throws Exception {
        canvas().running = running;
        // The 150 ms pause gives the canvas thread time to see the flag before the test goes on.
        Thread.sleep(150);
    }

    /**
     * Runs n frames on the calling thread; used after run(false), so that no canvas frame runs
     * between them.
     */
    static void ticks(int n) {
        for (int i = 0; i < n; i++)
            game.tick();
    }

    /**
     * Polls every 5 ms for up to 15 s, then fails with the screen actually reached.
     */
    static void waitScreen(int s) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (Fieldshooter.screen != s && System.currentTimeMillis() < end)
            Thread.sleep(5);
        if (Fieldshooter.screen != s)
            throw new AssertionError("screen " + Fieldshooter.screen + ", not " + s);
    }

    /**
     * Works for static fields as well, because Field.get ignores the instance for them.
     */
    static Object get(String name) throws Exception {
        Field f = Fieldshooter.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(game);
    }

    static void set(String name, Object value) throws Exception {
        Field f = Fieldshooter.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(game, value);
    }

    /**
     * Methods are matched by name and argument count only. Boxed arguments are unboxed by
     * Method.invoke for primitive parameters.
     */
    static Object call(String name, Object... args) throws Exception {
        for (Method m : Fieldshooter.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(game, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The lines of the current text screen (element 0 is its title). */
    static Vector lines() throws Exception {
        // optionsList holds the string ids of the screen's lines, and each id is looked up in
        // screenStrings, so the result is the shown text in order.
        Vector ids = (Vector) get("optionsList");
        Vector strings = (Vector) get("screenStrings");
        Vector out = new Vector();
        for (int i = 0; i < ids.size(); i++)
            out.addElement(strings.elementAt(((Integer) ids.elementAt(i)).intValue()));
        return out;
    }
}
