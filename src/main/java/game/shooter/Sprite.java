package game.shooter;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.Actor;
import game.Bullet;
import game.MainCanvas;

public class Sprite extends Actor {

    public static final int[] arcTable = {7, 10, 10, 8, 8, 7, 5, 5, 4, 3, 3, 1, 0, 0, -2, -2, -2, -2, -4, -4, -4, -4};
    private static final short[][] frames = {{0, 1, 2, 3, 4, 5, 6, 7}, {0, 1, 2, 3, 4, 5, 6, 7}, {7, 6, 5, 4, 3, 2, 1, 0}, {0, 1}, {0, 1}, {0, 0, 1, 1, 2, 2, 3, 3}};
    private boolean finished = false;
    public boolean flipped;
    public int mode, timer;
    public Vector children;
    public Weapon parent;

    public Sprite(int shotType, int i, int[] data, int frame, int id, Stage container, int tileY, int tileX, Weapon weapon, int dir, int rnd) {
        super(shotType, i, container, tileY);
        int[] spriteDimensions = MainCanvas.resources.getHeader(id);
        parent = weapon;
        mode = parent.kind;
        // A beam loads no image; paint fills a white rectangle instead.
        if (mode != 5) {
            setup(id, spriteDimensions, MainCanvas.resources.getImage(spriteDimensions[8]));
        }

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

        flipped = rnd == 1;
        children = container.lanes[tileX];

        switch (mode) {
            case 5: // BEAM
            {
                this.frame = dir;
                effects.addElement(new Bullet(this, 5, 2));
                // Indexed by dir, which must be 0 to 9. Rows 1, 3, 5 and 7 give a zero-size beam.
                // 176 and 204 match the view size, so dir 0 spans 204 px above y, dir 4 spans 204
                // px below it, and dir 6 spans 176 px left of x.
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
                    // A facing of -1 plays the frames in reverse order.
                    sequence = this.frame == -1 ? frames[2] : frames[1];
                } else {
                    sequence = frames[3];
                }
                // frame here is the constructor argument, not this.frame.
                effects.addElement(new Bullet(this, 10, arcTable, frame));
                effects.addElement(new Bullet(this, 3, 0));
                effects.addElement(new Bullet(this, 19, new int[]{-1, -1}, 0));
                break;
            case 6:
                this.frame = 4;
                sequence = frames[5];
                effects.addElement(new Bullet(this, 3, 0));
                effects.addElement(new Bullet(this, 14, 0));
                break;
            default:
                this.frame = dir;
                if (parent.owner != MainCanvas.instance.player) {
                    sequence = frames[4];
                }
                effects.addElement(new Bullet(this, 4, data, frame));
                break;
        }
    }

    public void release(int hold) {
        if (finished) {
            effects.removeElement(this);
        }
    }

    public void paint(Graphics g, int xmod, int ymod) {
        if (mode == 5)
        {
            g.setColor(0xffffff);

            switch (frame) {
                case 0:
                case 4:
                case 8:
                case 9:

                    // For these directions y is the bottom edge. With dir 4, y was set to origin +
                    // 204, so the filled strip runs from the origin down to origin + 204.
                    g.setClip(x - xmod, y - height - ymod, width, height);
                    g.fillRect(x - xmod, y - height - ymod, width, height);
                    break;

                default:

                    g.setClip(x - xmod, y - ymod, width, height);
                    g.fillRect(x - xmod, y - ymod, width, height);
                    break;
            }
        } else if (mode != 2)
        {
            if (image != null) {
                // draw only when the sprite overlaps the 176x204 view
                if (x < xmod + 176 && x + width > xmod && y > ymod && y - height < ymod + 204) {
                    g.setClip(x - xmod, y - ymod - height, width, height);
                    // The frames sit side by side in one strip. For example, width 16 and
                    // currentFrame 3 shift the image 48 px left so that frame falls inside the
                    // clip. 36 is Graphics.BOTTOM | Graphics.LEFT.
                    g.drawImage(image, x - currentFrame * width - xmod, y - ymod, 36);
                }
            }
            if (animating != 0) {
                advanceAnimation();
            }
        }
    }

    public boolean handleEvent(Object o) {
        // Only mode 6 sprites react, and only to another Sprite; the result is always false.
        if (o instanceof Sprite && !finished && mode == 6) {
            activate();
        }
        return false;
    }

    /**
     * This runs once only: finished stays set, and release then removes the sprite.
     */
    public final void activate() {
        if (finished) {
            return;
        }

        int[] dimensions;
        Sprite shock_sprite;
        finished = true;
        // This uses the old width, because setup below replaces it.
        x -= width / 2;
        int ID = 717;

        dimensions = MainCanvas.resources.getHeader(ID);
        shock_sprite = this;
        shock_sprite.setup(ID, dimensions, MainCanvas.resources.getImage(dimensions[8]));
        shock_sprite.sequence = frames[0];
        shock_sprite.currentFrame = shock_sprite.sequence[0];

        shock_sprite.target = this;
        shock_sprite.baseFrame = 0;
        shock_sprite.frameCounter = 0;
        shock_sprite.resetAnimation();

        shock_sprite.effects.addElement(new Bullet(shock_sprite, 13, new int[]{0}, 0));
    }
}
