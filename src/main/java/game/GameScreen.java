/*
 * Holds one screen's lanes and effects, and drives them. tick updates every element of effects
 * when runsEffects is set. drawScreen paints the screen's own backdrop through paintScreen, then
 * every visible element of effects in insertion order, so later additions appear on top.
 * removeEntity and dispose keep effects and lanes in step.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the screens, and the scene that entities live in. effects holds everything that updates
 * each tick, entities and Bullets alike; lanes group the entities that the screen looks up.
 */
public abstract class GameScreen {
    public boolean visible;
    /** Milliseconds a frame of MainCanvas's loop. */
    public static int frameDelay = 60;
    public int cameraX;
    public int cameraY;
    public Vector[] lanes;
    public Vector effects = new Vector();
    /**
     * When false, tick updates nothing in effects, although drawScreen still paints it.
     */
    private boolean runsEffects;

    public GameScreen(int laneCount, boolean visible, boolean runsEffects) {
        this.visible = visible;
        this.runsEffects = runsEffects;
        lanes = new Vector[laneCount];
        for (int i = 0; i < laneCount; i++) {
            lanes[i] = new Vector();
        }
    }

    public void updateScreen() {
        tick();
    }

    public void tick() {
        if (runsEffects) {
            // Over a copy, because elements remove themselves and add others while updating.
            Entity[] copy = new Entity[effects.size()];
            effects.copyInto(copy);
            for (int i = 0; i < copy.length; i++) {
                // Elements update in the order they were added.
                copy[i].update();
            }
        }
    }

    /**
     * x and y reach only paintScreen; the entities are placed with cameraX and cameraY.
     */
    public void drawScreen(Graphics g, int x, int y) {
        paintScreen(g, x, y);
        for (int i = 0; i < effects.size(); i++) {
            Entity e = (Entity) effects.elementAt(i);
            if (e.visible) {
                // The clip is reset each time because Entity.paint narrows it to the entity's own
                // box.
                g.setClip(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
                e.paint(g, cameraX, cameraY);
            }
        }
    }

    public void paintScreen(Graphics g, int x, int y) {
    }

    public void schedule(Bullet bullet) {
        effects.addElement(bullet);
    }

    public void addEntity(Entity entity) {
        effects.addElement(entity);
    }

    public void removeEntity(Entity entity) {
        // The entity is dropped from effects and from every lane, so nothing keeps hitting or
        // finding it.
        effects.removeElement(entity);
        for (int i = 0; i < lanes.length; i++) {
            lanes[i].removeElement(entity);
        }
    }

    public void dispose() {
        effects.removeAllElements();
        for (int i = 0; i < lanes.length; i++) {
            lanes[i].removeAllElements();
        }
    }
}
