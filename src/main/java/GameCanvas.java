/*
 * Full-screen canvas that runs the game loop on its own thread and forwards key and visibility
 * events to the game. Each pass calls the game's tick, then repaints and waits for painting to
 * finish, then sleeps so that passes are at least 100 ms apart. start must be called to launch the
 * loop. running decides whether a pass ticks and paints, and updating decides whether the loop
 * goes on after that pass.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {
    private Fieldshooter game;
    public boolean updating;
    public boolean running;
    private long lastFrameTime;
    private Thread thread = null;

    public GameCanvas(Fieldshooter fs) {
        game = fs;

        setFullScreenMode(true);
    }
    
    public void start(boolean updating, boolean running) {
        this.updating = updating;
        this.running = running;
        thread = new Thread(this);
        thread.start();
    }

    public void paint(Graphics g) {
        // Any exception thrown while the game paints is dropped, so one bad frame does not reach
        // the host.
        try {
            game.paint(g);
        } catch (Exception exc) {
        }
    }

    protected void keyPressed(int keyCode) {
        game.setPendingKey(keyCode);
    }

    protected void keyRepeated(int keyCode) {
        game.setPendingKey(keyCode);
    }

    protected void keyReleased(int keyCode) {
        game.releaseKey(keyCode);
    }
    
    public void hideNotify() {
        game.pauseApp();
    }
    
    public void showNotify() {
        repaint();
    }
    
    public void run() {
        try {
            
        while (true) {
            
            if (running) {
                game.tick();
                // an exit during the frame stops the canvas; the host no longer paints it then
                if (running) {
                    repaint();
                    serviceRepaints();
                }
            }

            // не чаще одного кадра в 100 мс
            long difference = System.currentTimeMillis() - lastFrameTime;
            // lastFrameTime starts at 0, so the first pass never sleeps; later, a pass that took
            // 30 ms sleeps 70 ms.
            if (difference < 100) {
                try {
                    Thread.sleep(100 - difference);
                } catch (Exception exc) {
                    // do nothing
                }
            }
            lastFrameTime = System.currentTimeMillis();

            // With updating false the thread does exactly one pass and then ends.
            if (!updating)
                break;
        }
                
        } catch (Exception exc) {}
    }
}
