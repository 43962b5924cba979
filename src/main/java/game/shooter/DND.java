/*
 * Starts the game once: it creates the canvas, makes it current, sends it event 4 and starts its
 * loop thread. quit ends the MIDlet through the instance kept from that first start.
 */
package game.shooter;

import game.MainCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts the canvas and its game loop.
 */
public class DND extends MIDlet {
    private static DND instance;
    private MainCanvas canvas;

    protected void startApp() {
        // The platform calls startApp again after a pause; only the first call starts the game.
        if (canvas == null) {
            instance = this;
            canvas = new MainCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            // Event 4 is sent before the loop thread starts, so its work is done before the first
            // frame.
            canvas.onEvent((short) 4, this);
            canvas.startThread();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stopThread();
    }

    public static void quit() {
        // This needs startApp to have run first, because instance is only set there.
        instance.notifyDestroyed();
    }
}
