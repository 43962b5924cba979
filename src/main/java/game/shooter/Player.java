/*
 * Turns the canvas's key masks into movement, poses, shots, jumps and a pause request on each
 * tick. decide picks one pose, with crouch before aim up before walking, and a matching shot
 * height and aim. It applies gravity and lands on solid tiles, then sets the pose on the current
 * sprite. startDeath reports the death to the canvas only once.
 */
package game.shooter;

import game.Entity;
import game.MainCanvas;

/**
 * The player's character, steered by MainCanvas's key masks: walk, crouch, aim up, jump, fire the
 * primary weapon and throw grenades with the secondary one.
 */
public class Player extends Actor {
    // Frames of the player's strip: 0 stand, 1 walk, 2 crouch, 3 aim up.
    private static final short[] STAND = {0};
    private static final short[] WALK = {0, 1};
    private static final short[] CROUCH = {2};
    private static final short[] AIM_UP = {3};
    /**
     * Gravity adds 1 a tick, so a jump from rest moves y by -9, -8 and so on down to -1, which is
     * 45 pixels up, before the fall begins.
     */
    private static final int JUMP_SPEED = 10;
    public int score;
    public Weapon primaryWeapon;
    public Weapon secondaryWeapon;
    public int spawnX;
    public int spawnY;
    private int fallSpeed;

    public Player(Entity[] sprites, int x, int y, Stage stage, int typeId) {
        super(sprites, x, y, stage, typeId);
        health = 30;
        maxHealth = 30;
        speed = 3;
        primaryWeapon = new Weapon(Weapon.SHOT_LIGHT, Weapon.SHOTS_UNLIMITED, stage, 712, this);
        secondaryWeapon = new Weapon(Weapon.SHOT_FAST, (short) 5, stage, 713, this);
        setAnimation(sprites[0], STAND, 0);
        width = sprites[0].width;
        height = sprites[0].height;
    }

    public void decide() {
        // The weapons cool down even while the player is dying.
        primaryWeapon.tickCooldown();
        secondaryWeapon.tickCooldown();
        if (dying) {
            return;
        }
        // Keys pressed during the frame count as held, so a tap shorter than a frame still acts.
        int keys = MainCanvas.keysHeld | MainCanvas.keysPressed;
        int pressed = MainCanvas.keysPressed;
        short[] anim = STAND;
        // With height 32 and y 176, shots leave at 160 standing, at 168 crouching and at 144
        // aiming up.
        int shotY = y - height / 2;
        if ((keys & MainCanvas.KEY_DOWN) != 0) {
            anim = CROUCH;
            shotY = y - height / 4;
        } else if ((keys & MainCanvas.KEY_UP) != 0) {
            anim = AIM_UP;
            shotY = y - height;
        } else if ((keys & (MainCanvas.KEY_LEFT | MainCanvas.KEY_RIGHT)) != 0) {
            direction = (keys & MainCanvas.KEY_LEFT) != 0 ? -1 : 1;
            // The map's left end stops the player.
            moving = direction == 1 || x >= speed;
            anim = WALK;
        }
        // Shot directions: 0 up, 2 right, 6 left.
        int aim = anim == AIM_UP ? 0 : direction == 1 ? 2 : 6;
        // The primary weapon fires for as long as the key is held, while the secondary fires only
        // on a fresh press.
        if ((keys & (MainCanvas.KEY_9 | MainCanvas.KEY_FIRE)) != 0) {
            primaryWeapon.fire(x + width / 2, shotY, aim, power);
        }
        if ((pressed & MainCanvas.KEY_POUND) != 0) {
            secondaryWeapon.fire(x + width / 2, shotY, aim, power);
        }
        // A jump needs no vertical speed and a solid tile one pixel under the feet.
        if ((pressed & MainCanvas.KEY_5) != 0 && fallSpeed == 0 && onGround(y + 1)) {
            fallSpeed = -JUMP_SPEED;
        }
        // Gravity runs even when standing: y sinks one pixel into the ground tile and the snap
        // below puts it back.
        y += ++fallSpeed;
        if (fallSpeed > 0 && onGround(y)) {
            // This snaps the player to the tile top: landing at y 183 with 16-pixel tiles
            // subtracts 7, giving 176.
            y -= y % Stage.tileHeight;
            fallSpeed = 0;
        }
        if ((pressed & MainCanvas.KEY_SOFT_2) != 0) {
            MainCanvas.instance.onEvent(MainCanvas.STATE_PAUSED, this);
        }
        setAnimation(sprites[spriteIndex], anim, 0);
    }

    private boolean onGround(int bottom) {
        int row = bottom / Stage.tileHeight;
        // The row comes from the feet and the column from the middle of the body; a row below the
        // map counts as empty, so the player goes on falling there.
        return row < Stage.tileMap.length
                && Stage.tileMap[row][(x + width / 2) / Stage.tileWidth] != 0;
    }

    public void startDeath() {
        // The guard sends event 10 once even when more hits land on the dying player.
        if (!dying) {
            dying = true;
            MainCanvas.instance.onEvent((short) 10, this);
        }
    }

    public void respawn() {
        // The position stays as it is; spawnX and spawnY, which placePlayer records, are left to
        // the caller.
        health = maxHealth;
        dying = false;
        fallSpeed = 0;
        direction = 1;
    }
}
