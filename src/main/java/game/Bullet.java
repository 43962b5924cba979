/*
 * Runs a deferred or repeating action against an entity. Each update first checks that the target
 * is still in the scene, then counts delay down. After that it calls the scene's onEvent on every
 * update until the action or the target's removal takes it out of effects.
 */
package game;

/**
 * A timed action on a target, not a projectile: after delay ticks it hands itself to the target's
 * scene, whose onEvent(code, bullet) acts. It is dropped once its target has left the scene.
 */
public class Bullet extends Entity {
    public Entity target;
    public int code;
    public int delay;
    public int[] data;
    public int index;

    public Bullet(Entity target, int code, int delay) {
        this.target = target;
        this.code = code;
        this.delay = delay;
        this.scene = target.scene;
        // Hidden, so drawScreen never paints it.
        this.visible = false;
    }

    /**
     * data and index serve actions that walk a table or count steps, such as Stage's straight shot
     * and arc.
     */
    public Bullet(Entity target, int code, int[] data, int index) {
        this(target, code, 0);
        this.data = data;
        this.index = index;
    }

    public void update() {
        // The check comes before the delay, so a target that goes away mid-delay ends the Bullet
        // at once.
        if (!scene.effects.contains(target)) {
            scene.effects.removeElement(this);
        } else if (delay > 0) {
            // With delay 3 the action first runs on the fourth update.
            delay--;
        } else {
            ((GameEventListener) scene).onEvent((short) code, this);
        }
    }
}
