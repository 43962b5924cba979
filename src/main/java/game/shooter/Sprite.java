/*
 * Sprite is an actor spawned by a Weapon, whose kind becomes its mode and picks its size, frame,
 * animation sequence and the Bullet effects attached in the constructor. paint draws mode 5 as a
 * white rectangle, draws other modes except 2 from an image strip, and steps their animation. For
 * mode 6, handleEvent turns a hit by another Sprite into activate, a one-time switch to a new
 * header and sequence. release removes the sprite from effects only after that switch.
 */
package game.shooter;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.Actor;
import game.Bullet;
import game.MainCanvas;
import game.ResourceCache;

public class Sprite extends Actor {

    /**
     * Handed with startIndex to the effect that modes 4 and 7 add, so startIndex must be a valid
     * position in it.
     */
    public static final int[] arcTable = {7, 10, 10, 8, 8, 7, 5, 5, 4, 3, 3, 1, 0, 0, -2, -2, -2, -2, -4, -4, -4, -4};
    /**
     * Frame orders by row: 0 after activate, 1 or 2 for the player's modes 4 and 7 by direction, 3
     * for other owners in those modes, 4 for other owners by default, 5 for mode 6, which shows
     * each frame twice.
     */
    private static final short[][] sequences = {{0, 1, 2, 3, 4, 5, 6, 7}, {0, 1, 2, 3, 4, 5, 6, 7}, {7, 6, 5, 4, 3, 2, 1, 0}, {0, 1}, {0, 1}, {0, 0, 1, 1, 2, 2, 3, 3}};
    /**
     * Set only by activate and never cleared, which makes activation one-shot.
     */
    private boolean finished = false;
    public boolean flipped;
    public int mode, timer;
    public Vector targetLane;
    public Weapon parent;

    public Sprite(int startX, int startY, int[] velocity, int startIndex, int headerId, Stage stage, int power, int lane, Weapon weapon, int dir, int flip) {
        super(startX, startY, stage, power);
        int[] header = ResourceCache.getHeader(headerId);
        parent = weapon;
        mode = parent.kind;
        // Mode 5 skips setup, so it never gets an image; its size comes from the dimension table
        // below.
        if (mode != 5) {
            setup(headerId, header, ResourceCache.getImage(header[8]));
        }

        // Mode 2 is resized to a 32x2 bar for dir 0, 4, 8 or 9 and to 2x32 otherwise. For dir 0, x
        // moves left by 16 so the bar centres on the start point.
        if (mode == 2)
        {
            switch (dir) {
                case 0:
                case 4:
                case 8:
                case 9:
                    width = 32;
                    height = 2;
                    x -= width / 2;
                    break;

                default:
                    width = 2;
                    height = 32;
                    y += height / 2;
                    break;
            }
        }

        flipped = flip == 1;
        // lane must index stage.lanes, or this throws.
        targetLane = stage.lanes[lane];

        switch (mode) {
            case 5: // BEAM
            {
                this.frame = dir;
                effects.addElement(new Bullet(this, 5, 2));
                // Rows are {x, y, width, height} indexed by dir; rows 1, 3, 5 and 7 are all zero.
                int[][] dimension = {{x, y, 2, 204}, {0, 0, 0, 0}, {x, y - 1, 176, 2}, {0, 0, 0, 0}, {x, y + 204, 2, 204}, {0, 0, 0, 0}, {x - 176, y - 1, 176, 2}, {0, 0, 0, 0}, {x, y, 2, 204}, {x, y + 204, 2, 204}};
                x = dimension[this.frame][0];
                y = dimension[this.frame][1];
                width = dimension[this.frame][2];
                height = dimension[this.frame][3];
                effects.addElement(new Bullet(this, 13, new int[]{2}, 0));
                break;
            }
            case 4:
            case 7:
                this.frame = parent.owner.direction;
                if (parent.owner == MainCanvas.instance.player) {
                    // A direction of -1 plays the strip in reverse.
                    sequence = this.frame == -1 ? sequences[2] : sequences[1];
                } else {
                    sequence = sequences[3];
                }
                effects.addElement(new Bullet(this, 10, arcTable, startIndex));
                effects.addElement(new Bullet(this, 3, 0));
                effects.addElement(new Bullet(this, 19, new int[]{-1, -1}, 0));
                break;
            case 6:
                this.frame = 4;
                sequence = sequences[5];
                effects.addElement(new Bullet(this, 3, 0));
                effects.addElement(new Bullet(this, 14, 0));
                break;
            default:
                this.frame = dir;
                if (parent.owner != MainCanvas.instance.player) {
                    sequence = sequences[4];
                }
                effects.addElement(new Bullet(this, 4, velocity, startIndex));
                break;
        }
    }

    /**
     * hold is not read; nothing is removed before activate has run.
     */
    public void release(int hold) {
        if (finished) {
            effects.removeElement(this);
        }
    }

    public void paint(Graphics g, int baseX, int baseY) {
        if (mode == 5)
        {
            g.setColor(0xffffff);

            switch (frame) {
                case 0:
                case 4:
                case 8:
                case 9:

                    // For these frames y is the bottom edge, so the rectangle extends upward from
                    // y.
                    g.setClip(x - baseX, y - height - baseY, width, height);
                    g.fillRect(x - baseX, y - height - baseY, width, height);
                    break;

                default:

                    // The other frames treat y as the top edge.
                    g.setClip(x - baseX, y - baseY, width, height);
                    g.fillRect(x - baseX, y - baseY, width, height);
                    break;
            }
        } else if (mode != 2)
        {
            if (image != null) {
                // draw only when the sprite overlaps the view
                if (x < baseX + MainCanvas.SCREEN_WIDTH && x + width > baseX && y > baseY
                        && y - height < baseY + MainCanvas.SCREEN_HEIGHT) {
                    g.setClip(x - baseX, y - baseY - height, width, height);
                    // The frames sit side by side in one strip. For example, width 16 and
                    // currentFrame 3 shift the image 48 px left so that frame falls inside the
                    // clip.
                    g.drawImage(image, x - currentFrame * width - baseX, y - baseY,
                            Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            // Animation only advances while being painted, so a sprite out of the paint path stays
            // frozen.
            if (animating != 0) {
                advanceAnimation();
            }
        }
    }

    /**
     * Only mode 6 reacts, and only once; the result is false in every case.
     */
    public boolean handleEvent(Object o) {
        if (o instanceof Sprite && !finished && mode == 6) {
            activate();
        }
        return false;
    }

    public final void activate() {
        if (finished) {
            return;
        }

        finished = true;
        // Uses the width from the old header, shifting x left by half of it before setup swaps in
        // new dimensions.
        x -= width / 2;
        int headerId = 717;

        int[] header = ResourceCache.getHeader(headerId);
        setup(headerId, header, ResourceCache.getImage(header[8]));
        sequence = sequences[0];
        currentFrame = sequence[0];

        // Pointing target at itself and zeroing the counters restarts the new sequence from its
        // first frame.
        target = this;
        baseFrame = 0;
        frameCounter = 0;
        resetAnimation();

        effects.addElement(new Bullet(this, 13, new int[]{0}, 0));
    }
}
