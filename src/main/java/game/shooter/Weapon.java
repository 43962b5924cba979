package game.shooter;

import game.GameEventListener;
import game.MainCanvas;

/**
 * Weapon definition: defines type, speed, damage and other
 * properties of the projectiles it fires.
 * 
 */
public class Weapon {
	public static final short SHOT_NONE             = 0;
    public static final short SHOT_LIGHT            = 1;
    public static final short SHOT_HEAVY            = 2;
    public static final short SHOT_SPREAD           = 3;
    public static final short SHOT_FAST             = 4;
    public static final short SHOT_BOMB             = 5;
    public static final short SHOT_SEEK             = 6;
    public static final short SHOT_PIERCE           = 7;
    public static final short SHOT_GRENADE          = 8;
    public static final short SHOT_LASER            = 9;

    public static final short SHOTS_UNLIMITED = -1;
    
    public static final short KIND_NONE_ALT = 0;
	public static final short KIND_LIGHT_ALT = 1;
	public static final short KIND_HEAVY_ALT = 2;
	public static final short KIND_SPREAD_ALT = 3;
	public static final short KIND_FAST_ALT = 4;
	public static final short KIND_BOMB_ALT = 5;
	public static final short KIND_SEEK_ALT = 6;
	public static final short KIND_PIERCE_ALT = 7;
	public static final short KIND_GRENADE_ALT = 8;
	public static final short KIND_LASER_ALT = 9;
	
	/**
	 * Row index is the shot kind, so kind must stay within 0..9. Column 2 is also used as a
	 * divisor and must not be zero.
	 */
	private static final short[][] shotTable = {
		//      lifetime,   range,  speed/power,  start index,  cooldown, flip
		{ 20, 0x06, 3, 0x00, 0x00, 0x00 },                  // NONE
		{  5, 0x80, 8, 0x00, 0x14, 0x00 },                  // LIGHT
		{ 20, 0x3c, 8, 0x00, 0x1e, 0x01 },                  // HEAVY
		{  5, 0x80, 8, 0x00, 0x01, 0x00 },                  // SPREAD
		{ 20, 0x80, 4, 0x00, 0x00, 0x00 },                  // FAST
		{ 10, 0x80, 0x80, 0x00, 0x01, 0x00 },               // BOMB
		{ 20, 0x80, 1, 0x00, 0x0a, 0x00 },                  // SEEK
		{ 20, 0x80, 4, 0x00, 0x28, 0x00 },                  // PIERCE
		{ 10, 0x8c, 4, 0x00, 0x28, 0x00 },                  // GRENADE
		{  5, 0x80, 5, 0x00, 0x03, 0x00 }                   // LASER
	};
    
	public short kind; // shot type, row in shotTable
	public short shotsLeft;
	public short level; // upgrade level, kept in the saved game
	public boolean infinite;
	public short cooldown;
	
	public GameEventListener scene;
	public int shotHeaderId;
	public Stage stage;
	public Actor owner;

	public Weapon(short kind, short shots, Stage stage, int shotHeaderId, Actor owner) {
		this.stage = stage;
		this.owner = owner;
		this.scene = stage;
		this.shotHeaderId = shotHeaderId;
		this.kind = kind;
		this.shotsLeft = shots;
		// A shot count of SHOTS_UNLIMITED (-1) marks the weapon as never running out.
		this.infinite = (shotsLeft == SHOTS_UNLIMITED);
		// Cooldown starts at the table value, so a new weapon cannot fire until it has ticked
		// down.
		this.cooldown = shotTable[this.kind][4];
	}
	
	/**
	 * Returns {vx, vy, range/speed}; for LIGHT that is 0x80/8 = 16. Directions 0/8 give negative
	 * y, 2 positive x, 4/9 positive y, 6 negative x; any other direction yields null.
	 */
	private int[] velocityFor(int direction) {
		int[] out = null;
		int steps = shotTable[kind][1] / shotTable[kind][2];
		switch (direction) {
		case 0:
		case 8:
			out = new int[] { 0, -shotTable[kind][2], steps };
			break;
		case 2:
			out = new int[] { +shotTable[kind][2], 0, steps };
			break;
		case 4:
		case 9:
			out = new int[] { 0, +shotTable[kind][2], steps };
			break;
		case 6:
			out = new int[] { -shotTable[kind][2], 0, steps };
			break;
		}
		return out;
	}
	
	public void tickCooldown() {
		// Counts down by one per tick and stops at 0.
		cooldown -= cooldown > 0? 1: 0;
	}
	
	/**
	 * Fires a shot from the given location in the given direction with the
	 * given power; returns false while the weapon is cooling down.
	 */
	public final boolean fire(int x, int y, int direction, int power) {
		if (cooldown > 0) {
			return false;
		} else if (kind == SHOT_LASER) {
			cooldown = shotTable[kind][4];
			return true;
		}
		if (shotsLeft > 0 || infinite) {
			// spread shots jitter across the firing direction
			if (kind == SHOT_SPREAD) {
				switch (direction) {
				case 0:
				case 8:
				case 9:
				case 4:
					// Java's % keeps the sign of nextInt(), so the offset falls in -3..3.
					x += MainCanvas.random.nextInt() % 4;
					break;
				case 2:
				case 6:
					y += MainCanvas.random.nextInt() % 4;
					break;
				}
			}
			Sprite newSprite = new Sprite(x, y, velocityFor(direction),
				shotTable[kind][3], shotHeaderId, stage, power, 
				owner == MainCanvas.instance.player? 3: 2,
				this, direction, shotTable[kind][5]);
			newSprite.timer = shotTable[kind][0];
			newSprite.mode = kind;
			// The table value replaces the power handed to the Sprite constructor.
			newSprite.power = shotTable[kind][2];
			// add the owner's power while it is moving and its timer runs
			if (owner.moving && owner.timer > 0) {
				newSprite.power += owner.power;
			}
			stage.addEntity(newSprite);
			shotsLeft--;
			cooldown = shotTable[kind][4];
		}
		// Runs even when no shot was spawned, so an empty limited weapon is dropped on the next
		// attempt.
		if (shotsLeft <= 0 && !infinite) {
			owner.dropWeapon(this);
		}
		return true;
	}
}
