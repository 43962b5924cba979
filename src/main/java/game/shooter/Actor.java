/*
 * A level's character: the actor steers itself while one of its sprites draws it. Each update
 * counts timer down, runs decide, moves by direction times speed while moving, clears the per-tick
 * flags and advances the current sprite. It then copies that sprite's size for hit tests. A hit
 * takes the shot's power off health and skips one paint.
 */
package game.shooter;

import game.Entity;

import javax.microedition.lcdui.Graphics;

/**
 * A character of a level: Enemy and Player. sprites are its looks; spriteIndex picks the one
 * shown. Each tick it decides, steps while moving and advances its sprite's frames.
 */
public class Actor extends game.Actor {
    public Entity[] sprites;
    public int spriteIndex;
    public int health;
    public int maxHealth;
    public int sightRange;
    public int kind;
    public int state;
    public int action;
    public int input;
    public int timer;
    /** -1 left, 1 right. */
    public int direction = 1;
    public int status;
    public short[][] transitions;
    public Weapon weapon;
    public boolean moving;
    public boolean dying;
    public boolean skipDraw;
    /** Pixels a step while moving. */
    public int speed = 2;

    public Actor(Entity[] sprites, int x, int y, Stage stage, int typeId) {
        super(x, y, stage, 0);
        this.sprites = sprites;
        this.typeId = typeId;
    }

    public void setAnimation(Entity sprite, short[] sequence, int anim) {
        // Setting the same sequence again keeps it running.
        if (sprite.frames != sequence) {
            sprite.frames = sequence;
            sprite.frame = 0;
            sprite.frameTime = 0;
        }
        // The actor's own frames mirror the sprite's, which is where a caller reads the current
        // pose.
        frames = sequence;
    }

    public void addInput(int bits) {
        input |= bits;
    }

    public void update() {
        // timer goes down every tick without a bound, so subclasses read it against their own
        // limits.
        timer--;
        if (weapon != null) {
            weapon.tickCooldown();
        }
        decide();
        if (moving) {
            // With direction -1 and speed 2, x drops by 2 each tick.
            x += direction * speed;
        }
        // A dying actor keeps action 512, which blocks new input.
        if (!dying) {
            // decide must set action and moving anew on every tick, or the actor stands still.
            action = 0;
            moving = false;
        }
        sprites[spriteIndex].update();
        // The size follows the sprite shown, so a change of spriteIndex changes the hit box on the
        // next tick.
        width = sprites[spriteIndex].width;
        height = sprites[spriteIndex].height;
    }

    /**
     * A shot that hits takes its power off health; the skipped paint is the hit blink.
     */
    public boolean handleEvent(Object o) {
        // Every hit at or below zero health calls startDeath again, so subclasses guard against
        // starting twice.
        health -= ((game.Actor) o).power;
        skipDraw = true;
        if (health <= 0) {
            startDeath();
        }
        // Always true, so every overlapping shot is removed after its hit.
        return true;
    }

    public void paint(Graphics g, int baseX, int baseY) {
        // The sprite is moved to the actor just before drawing, because only the actor's x and y
        // change as it moves.
        sprites[spriteIndex].x = x;
        sprites[spriteIndex].y = y;
        if (skipDraw) {
            skipDraw = false;
        } else {
            sprites[spriteIndex].paint(g, baseX, baseY);
        }
    }

    public void act() {
    }

    public void decide() {
    }

    public void restart(int i) {
    }

    public void startDeath() {
    }

    public void spawnParticles() {
    }

    public void dropWeapon(Weapon weapon) {
    }
}
