/*
 * Starts the real MIDlet once in MicroEmulator's headless host, then sends keys through MainCanvas
 * and reads what it shows from frames painted into an offscreen Image. start must run first,
 * because every other helper goes through MainCanvas.instance, which start waits to see set. Waits
 * poll a Condition every 2 ms for up to 20 seconds and fail the test on timeout. press relies on
 * the running game loop to clear keysPressed. Once hold has stopped that loop, step plays frames
 * by hand instead.
 */
package game;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import game.shooter.Player;
import game.shooter.Stage;

/**
 * Runs the real MIDlet in MicroEmulator's headless host (one per JVM) and drives it as a player
 * would: keys through the canvas, what it shows read off a frame painted by the canvas.
 */
public final class Play {
    /**
     * Key codes as the canvas receives them for the two soft keys.
     */
    public static final int SOFT_1 = -21;
    public static final int SOFT_2 = -22;
    // Game actions of MicroEmulator's default key map.
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;

    public interface Condition {
        boolean holds();
    }

    public static MainCanvas start() {
        System.setProperty("java.awt.headless", "true");
        // Set before the MIDlet starts so the game loop runs fast and waits stay short. hold's
        // pause scales with it.
        GameScreen.frameDelay = 10;
        // The system application class loader makes the MIDlet use the same game classes as the
        // tests, so static fields such as MainCanvas.instance and keysPressed are shared. Record
        // stores are kept in memory.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.shooter.DND"});
        waitFor("the canvas", new Condition() {
            public boolean holds() {
                return MainCanvas.instance != null;
            }
        });
        return MainCanvas.instance;
    }

    /** Starts the game and goes on from the ready screen to the main menu. */
    public static MainCanvas toMenu() {
        start();
        readyToMenu();
        return MainCanvas.instance;
    }

    /** Waits for the ready screen, with its key icon and without the menu's logo, and goes on. */
    public static void readyToMenu() {
        waitFor("the ready screen", new Condition() {
            public boolean holds() {
                // The key-icon colour at (170, 198), together with black where the menu logo is
                // drawn, tells the ready screen apart from the menu, which has the logo colour at
                // (88, 30).
                return pixel(170, 198) == 0x00C800 && pixel(88, 30) == 0;
            }
        });
        press(FIRE);
        waitForPixel("the menu logo", 88, 30, 0xB42828);
    }

    /** From the main menu, starts a new game and waits until the level has placed the player. */
    public static Stage newGame() {
        press(FIRE);
        waitFor("the player placed", new Condition() {
            public boolean holds() {
                Player p = MainCanvas.instance.player;
                // The level counts as ready only once the player sits in a Stage's effects list.
                // Until then the player or its scene may be null or another screen.
                return p != null && p.scene instanceof Stage && p.scene.effects.contains(p);
            }
        });
        return (Stage) MainCanvas.instance.player.scene;
    }

    /** Starts the game and a new game in it. */
    public static Stage startLevel() {
        toMenu();
        return newGame();
    }

    /** Stops the game loop, so that step plays the level's frames one by one. */
    public static void hold() {
        MainCanvas.instance.stopThread();
        // Waits five frame delays so that any frame already under way ends before a test starts
        // changing the stage.
        sleep(5 * GameScreen.frameDelay);
    }

    /** Plays frames as the game loop does: paint, update, then the one-frame key masks cleared. */
    public static void step(Stage stage, int frames) {
        // One image is reused for every frame. The picture is discarded, but paint still runs so
        // that anything it changes advances as it would in the loop.
        Image frame = Image.createImage(MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
        for (int i = 0; i < frames; i++) {
            MainCanvas.instance.paint(frame.getGraphics());
            stage.updateScreen();
            // Clearing after the update makes a key count for one frame only, as in the loop.
            MainCanvas.keysPressed = 0;
            MainCanvas.keysReleased = 0;
        }
    }

    public static void waitFor(String what, Condition c) {
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            // A condition that holds at once returns without sleeping. Otherwise the assertion
            // fails as soon as the 20-second deadline has passed.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(2);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses a key and releases it once a frame of the game loop has taken it. */
    public static void press(int keyCode) {
        // The loop clears keysPressed once a frame has read it, so release only follows after a
        // frame has seen the key. After hold no loop runs, and this wait times out.
        MainCanvas.instance.keyPressed(keyCode);
        waitFor("the key taken", new Condition() {
            public boolean holds() {
                return MainCanvas.keysPressed == 0;
            }
        });
        MainCanvas.instance.keyReleased(keyCode);
    }

    /** The colour of a pixel of the frame the canvas paints now. */
    public static int pixel(int x, int y) {
        Image frame = Image.createImage(MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
        MainCanvas.instance.paint(frame.getGraphics());
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking drops the alpha byte, so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    /** The first row, from the top, of a pixel of the given colour in column x; -1 for none. */
    public static int firstRow(int x, int rgb) {
        Image frame = Image.createImage(MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
        MainCanvas.instance.paint(frame.getGraphics());
        int[] column = new int[MainCanvas.SCREEN_HEIGHT];
        // Reads all of column x in one call. The scan then runs from the top down, so the topmost
        // match wins.
        frame.getRGB(column, 0, 1, x, 0, 1, column.length);
        for (int y = 0; y < column.length; y++) {
            if ((column[y] & 0xFFFFFF) == rgb) {
                return y;
            }
        }
        return -1;
    }

    public static void waitForPixel(final String what, final int x, final int y, final int rgb) {
        waitFor(what, new Condition() {
            public boolean holds() {
                // A new frame is painted on every poll, so the check sees the current screen.
                return pixel(x, y) == rgb;
            }
        });
    }
}
