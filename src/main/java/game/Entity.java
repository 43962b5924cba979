/*
 * Base of everything drawn in a scene. update moves frame through frames every frameDelay ticks.
 * When looping is off, the entity stops on the last frame.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Something placed in a scene. x is its left edge and y its bottom edge. image is a horizontal
 * strip of equal frames; frames lists the strip frames to show and frame indexes into it.
 */
public class Entity {
    public int x;
    public int y;
    public int width;
    public int height;
    public Image image;
    public short[] frames;
    public int frame;
    public int frameTime;
    /** Ticks a frame is shown. */
    public int frameDelay = 1;
    public boolean looping = true;
    public boolean visible = true;
    public GameScreen scene;

    public void update() {
        if (frames != null && ++frameTime >= frameDelay) {
            frameTime = 0;
            // A non-looping entity holds its last frame from then on.
            if (frame < frames.length - 1) {
                frame++;
            } else if (looping) {
                frame = 0;
            }
        }
    }

    public void paint(Graphics g, int baseX, int baseY) {
        if (image != null) {
            int k = frames != null ? frames[frame] : 0;
            // The clip is the entity's own box on screen, so only one frame of the strip shows.
            g.setClip(x - baseX, y - baseY - height, width, height);
            // The strip is shifted left by k frames: with x 100, baseX 40, width 16 and k 2, it is
            // drawn at 28, which puts frame 2 at columns 60 to 76, inside the clip.
            g.drawImage(image, x - k * width - baseX, y - baseY, Graphics.BOTTOM | Graphics.LEFT);
        }
    }
}
