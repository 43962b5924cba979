/*
 * Gives shots, characters and level events their shared state on top of Entity. setup fills size,
 * image and frame timing from a resource header. advanceAnimation then steps baseFrame through
 * sequence, or through every frame of the strip when there is no sequence. handleEvent answers
 * Stage's hit test, and release takes the actor out of its scene's effects and all lanes.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Base of the shots and the characters. A plain Actor is a level event: category and typeId say
 * what it places at its x and y. sequence lists the strip frames that advanceAnimation steps
 * through.
 */
public class Actor extends Entity {
    public int category;
    public int typeId;
    public int power;
    public Vector effects;
    public short[] sequence;
    public int currentFrame;
    public int baseFrame;
    public int frameCounter;
    public int animating;
    public Actor target;

    public Actor(int x, int y, GameScreen scene, int power) {
        this.x = x;
        this.y = y;
        this.scene = scene;
        this.power = power;
        // The actor shares its scene's effects vector rather than keeping a list of its own.
        this.effects = scene.effects;
    }

    /**
     * Takes size, image and timing from a header (ResourceCache.parseHeader).
     */
    public void setup(int id, int[] header, Image image) {
        typeId = id;
        width = header[0];
        height = header[1];
        frameDelay = header[3];
        this.image = image;
        // header[2] is the frame count, the same value Stage.spawn uses to size its frames, so
        // only a strip of two or more frames animates.
        animating = header[2] > 1 ? 1 : 0;
    }

    public void advanceAnimation() {
        // With no sequence, every strip frame takes part: a 64-pixel strip of 16-pixel frames
        // gives count 4, so baseFrame runs 0, 1, 2, 3, 0.
        int count = sequence != null ? sequence.length : image.getWidth() / width;
        if (++frameCounter >= frameDelay) {
            frameCounter = 0;
            baseFrame = (baseFrame + 1) % count;
        }
        // currentFrame is the strip frame: with sequence {4, 7} and baseFrame 1, frame 7 is shown.
        currentFrame = sequence != null ? sequence[baseFrame] : baseFrame;
    }

    public void resetAnimation() {
        baseFrame = 0;
        frameCounter = 0;
        currentFrame = sequence != null ? sequence[0] : 0;
    }

    public boolean handleEvent(Object o) {
        // False tells Stage.hitTest that the shot passes, so the shot goes on looking for another
        // actor.
        return false;
    }

    public void release(int hold) {
        // hold is not read here; removeEntity also clears the actor from every lane.
        scene.removeEntity(this);
    }
}
