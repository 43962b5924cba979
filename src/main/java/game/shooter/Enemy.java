/*
 * Drives one enemy actor. setKind picks the ranges, burst size, transition table and weapon for
 * the kind. act runs a small state machine that reads the horizontal distance to the player, fires
 * through Weapon.fire (false while cooling down) and queues movement bits with addInput. decide
 * turns those bits into direction, animation and action, and calls checkTurn once timer is
 * negative. startDeath switches to the hit sprite and marks the actor dying, and spawnParticles
 * replaces it with three particle entities.
 */
package game.shooter;

import game.Bullet;
import game.Entity;
import game.MainCanvas;
import javax.microedition.lcdui.Graphics;

public class Enemy extends Actor {
	
	private static final int ANIM_IDLE = 0;
	private static final int ANIM_WALK = 1;
	private static final int ANIM_ATTACK = 2;
	private static final int ANIM_HIT = 3;
	
	public static final short KIND_SOLDIER = 1;
	public static final short KIND_OFFICER = 2;
	public static final short KIND_TANK = 3;
	public static final short KIND_HELI = 4;
	public static final short KIND_JEEP = 5;
	public static final short KIND_BOSS = 6;

	/**
	 * Rows are indexed by the ANIM_* constants and are passed to setAnimation as frame lists.
	 */
	private static final short[][] animSets = {
		{ 1, 1 }, { 0, 0 }, { 2, 2 }, { 0 }
	};
	
	/**
	 * For each AI state, the states that may follow it.*/
	private static final short[][] walkTransitions = {
		{ 0 }, { 1 }, new short[] {}, new short[] {},
		new short[] {}, new short[] {}, new short[] {}, new short[] {}
	};
	
	/**
	 * Row 3 has five entries, so each pick in state 3 stays in 3 four times out of five and moves
	 * to burst state 7 otherwise. Row 7 leads back to active state 1.
	 */
	private static final short[][] attackTransitions = {
		{ 0 }, { 1 }, new short[] {}, { 3, 3, 3, 3, 7 },
		new short[] {}, new short[] {}, new short[] {}, { 1 }
	};
	
	private int engageRange;  // coming this close turns on engage mode
	private int chaseRange = 200;  // beyond this distance the enemy turns toward the player
	private int burstCount = 3;
	/**
	 * This initializer runs with burstCount still 3. setKind refills burstLeft only for HELI and
	 * BOSS, so officer and jeep start at 3 until checkTurn or the chase branch refills it.
	 */
	private int burstLeft = burstCount;
	
	/**
	 * setKind uses scene, so super must have set it before that call.
	 */
	public Enemy(Entity[] sprites, int x, int y, Stage stage, int typeId, short type) {
		super(sprites, x, y, stage, typeId);
		this.power = 5;
		this.health = 30;
		this.maxHealth = 30;
		this.sightRange = 300;
		setKind(type);
		this.reset();
		this.width = (sprites[spriteIndex]).width;
		this.height = (sprites[spriteIndex]).height;
	}
	
	public void setKind(short type) {
		kind = type;
		// This is the default for every kind, and the soldier branch lowers it to 250.
		chaseRange = 300;
		switch (type) {
		default: { // KIND_SOLDIER and any other kind
			transitions = walkTransitions;
			engageRange = 40;
			chaseRange = 250;
			this.weapon = new Weapon(Weapon.SHOT_SEEK, Weapon.SHOTS_UNLIMITED, (Stage) scene, 736, this);
			break;
		}
		case KIND_OFFICER: {
			burstCount = 5;
			engageRange = 140;
			transitions = walkTransitions;
			this.weapon = new Weapon(Weapon.SHOT_SEEK, Weapon.SHOTS_UNLIMITED, (Stage) scene, 736, this);
			break;
		}
		case KIND_TANK: {
			engageRange = 10;
			transitions = attackTransitions;
			this.weapon = new Weapon(Weapon.SHOT_SEEK, Weapon.SHOTS_UNLIMITED, (Stage) scene, 736, this);
			break;
		}
		case KIND_HELI: case KIND_BOSS: {
			engageRange = 10;
			burstCount = 1;
			burstLeft = burstCount;
			transitions = attackTransitions;
			this.weapon = new Weapon(Weapon.SHOT_GRENADE, Weapon.SHOTS_UNLIMITED, (Stage) scene, 739, this);
			break;
		}
		case KIND_JEEP: {
			burstCount = 5;
			engageRange = 140;
			transitions = walkTransitions;
			this.weapon = new Weapon(Weapon.SHOT_LASER, Weapon.SHOTS_UNLIMITED, (Stage) scene, 736, this);
			break;
		}
		}
		scene.schedule(new Bullet(this, 0x12, 0));
		// Both tables have 0 as the first entry of row 0, so every enemy starts idle.
		state = transitions[0][0];
	}
	
	protected final void reset() {
		setAnimation(sprites[spriteIndex], animSets[ANIM_IDLE], ANIM_IDLE);
		action = 0;
		moving = false;
		// act reads the player's x, so it is skipped until a player exists.
		if (MainCanvas.instance.player != null) {
			act();
		} else {
			input = 0;
		}
	}
	
	public void paint(Graphics g, int baseX, int baseY) {
		(sprites[spriteIndex]).x = x;
		(sprites[spriteIndex]).y = y;
		// skipDraw hides exactly one paint and then clears itself.
		if (this.skipDraw) {
			this.skipDraw = false;
		} else {
			(sprites[spriteIndex]).paint(g, baseX, baseY);
		}
		this.width = (sprites[spriteIndex]).width;
		this.height = (sprites[spriteIndex]).height;
	}

	// turn around near the map edges or when the tile ahead is marked 1
	private void checkTurn() {
		timer = 5;
		burstLeft = burstCount;
		boolean turn = true;
		// Within 10 px of the left edge, or near the map's right edge, the enemy always turns.
		// Otherwise it turns only when the tile at its leading edge is 1.
		if (this.x > 10 && this.x < (Stage.tileMap[0].length * Stage.tileWidth) - width - 5)  {
			int rowIndex = this.y / Stage.tileHeight;
			// Facing 1 samples the right edge. Any other direction samples the left edge.
			int colIndex = (this.x + (direction == 1? width: 0)) / Stage.tileWidth;
			if (Stage.tileMap[rowIndex][colIndex] != 1) {
				turn = false;
			}
		}
		if (turn) {
			direction = (direction != -1)? -1: 1;
		}
	}
	
	public void decide() {
		int next = input;
		if (timer < 0) {
			checkTurn();
		}
		// Input is taken only when no action is running and bit 0x80 is clear. For example, next =
		// 2 sets direction 1.
		if (action == 0 && (next & 0x80) == 0 && (next & 0x3) != 0) {
			if ((next & 1) != 0) {
				direction = -1;
				setAnimation(sprites[spriteIndex], animSets[ANIM_WALK], ANIM_WALK);
			} else {
				direction = 1;
				setAnimation(sprites[spriteIndex], animSets[ANIM_ATTACK], ANIM_ATTACK);
			}
			moving = true;
			action = next;
		}
	}
	
	public final void act() {
		input = 0;
		int dist = Math.abs(this.x - MainCanvas.instance.player.x);
		switch (state) {
		default:
			break;
		case 0: // IDLE
			if (dist < sightRange) {
				state = 1;
			} else {
				state = 0;
			}
			break;
		case 1: // ACTIVE
			switch (kind) {
			default: {
				// For a soldier, beyond 250 px it faces the player and refills the burst. Under 40
				// px it fires until burstLeft reaches 0.
				if (dist > chaseRange) {
					direction = x > MainCanvas.instance.player.x? -1: 1;
					burstLeft = burstCount;
				} else if (dist < engageRange && (burstLeft > 0)) {
					if (weapon.fire(x, y, 4, 3)) {
						--burstLeft;
					}
				}
				addInput((direction == -1? 1: 2));
				break;
			}
			case KIND_TANK: case KIND_BOSS: case KIND_HELI: {
				// The enemy approaches until it is within engageRange (10 px), then switches to
				// state 3.
				if (dist > engageRange) {
					direction = x > MainCanvas.instance.player.x? -1: 1;
					addInput((direction == -1? 1: 2));
					break;
				}
				state = 3;
				break;
			}
			case KIND_JEEP:
			case KIND_OFFICER: {				
	            // The enemy is removed once it is 100 px left of the camera and burstLeft differs
	            // from burstCount.
	            if (this.x < this.scene.cameraX - 100 && this.burstLeft != this.burstCount)
	        		this.scene.removeEntity(this);
	            else {
					// Shots fire only while the enemy is left of the screen's right edge. Each
					// successful jeep shot also spawns entity 52.
					if (this.x < this.scene.cameraX + MainCanvas.SCREEN_WIDTH) {
						if (this.weapon.fire(this.x + this.width / 2, this.y, 4, 3)){
							this.burstLeft -= 1;
							if (this.kind == KIND_JEEP) {
								this.scene.addEntity(((Stage) this.scene).spawn(52, this.x, this.y));
							}
						}
					}
				}
				
				addInput((direction == -1? 1: 2));
				return;
			}
			}
			break;
		case 3: // ATTACK
			if (transitions[state].length > 1) {
				// The absolute value of the remainder gives an index from 0 to length-1.
				state = transitions[state][Math.abs(MainCanvas.random.nextInt() % transitions[state].length)];
			} else {
				state = transitions[state][0];
			}
			break;
		// Reached only through attackTransitions; after burstCount successful shots the burst
		// refills and the state moves on.
		case 7: // BURST ATTACK
			if (weapon.fire(x + width / 2 - 7, y, 4, 3)) {
				--burstLeft;
				// After burstCount successful shots, the burst refills and the next state is
				// picked.
				if (burstLeft <= 0) {
					burstLeft = burstCount;
				if (transitions[state].length > 1) {
					state = transitions[state][Math.abs(MainCanvas.random.nextInt() % transitions[state].length)];
				} else {
					state = transitions[state][0];
				}
				}
			}
			break;
		}
	}
	
	public final void restart(int i) {
		reset();
	}
	
	public final void spawnParticles() {
		// The particles sit at a quarter, three quarters and half of the size, with negative y
		// deltas placing them upward.
		int[] xyDeltas = new int[] {
				width / 4, -height / 4,
				(width / 4) * 3, -(height / 4) * 3,
				width / 2, -(height / 2) };
		short[] particleFrames = new short[] { 0, 1, 2, 3, 4, 5, 6, 7 };
		for (int i = 0; i < 3; i++) {
			Stage stage = (Stage) scene;
			Entity particle = stage.createEntity(717,
				this.x + xyDeltas[i * 2],
				0, 0);
			particle.frames = particleFrames;
			particle.y = this.y + xyDeltas[i * 2 + 1];
			particle.frame = frames[0];
			particle.frameTime = 0;
			particle.looping = false;
			// Delays count in frameDelay units. For i = 1 they are (8 + 3) × frameDelay and 3 ×
			// frameDelay.
			scene.schedule(new Bullet(particle, 5, (particleFrames.length + (i * 3)) * particle.frameDelay));
			scene.schedule(new Bullet(particle, 8, (i * 3) * particle.frameDelay));
			scene.addEntity(particle);
		}
		scene.removeEntity(this);
	}

	public void startDeath() {
		// Status 3 makes any repeated call do nothing.
		if (status != 3) {
			spriteIndex = 1;
			moving = false;
			power  = 3;
			setAnimation(sprites[spriteIndex], animSets[ANIM_HIT], ANIM_HIT);
			scene.schedule(new Bullet(this, 15, 0));
			dying = true;
			action = 512;
			status = 3;
		}
	}

}
