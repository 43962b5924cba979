/*
 * Checks gameplay rules in level 0 by calling Stage and entity methods directly while the game
 * loop is stopped, so time passes only through step. Tests share one stage and run in name order.
 * Before each test, clearLevel empties lane 3 and puts the player back at x 16 with full health.
 * Enemies are created from type numbers (in g, 700 plus an Enemy kind), weapons are primed with
 * ready, and count and appears look for shots or entities in stage.effects by typeId or width.
 */
package game;

import static game.Play.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.shooter.Enemy;
import game.shooter.Player;
import game.shooter.Sprite;
import game.shooter.Stage;
import game.shooter.Weapon;

/** The rules a level rests on, frame by frame in level 0 with the game loop held. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {
    private static Stage stage;
    private static Player player;

    @BeforeClass
    public static void startLevel() {
        stage = Play.startLevel();
        player = MainCanvas.instance.player;
        // Held only after the player is placed, so nothing in the level moves between tests except
        // through step.
        hold();
    }

    /** Leaves the player alone at its spawn point, with full health. */
    @Before
    public void clearLevel() {
        // Element 0 is taken each time. The loop ends only because removeEntity takes the entity
        // out of lane 3.
        while (!stage.lanes[3].isEmpty()) {
            stage.removeEntity((Entity) stage.lanes[3].elementAt(0));
        }
        player.x = 16;
        player.health = player.maxHealth;
    }

    private static Enemy enemy(int type, int x, int y) {
        // createActor only builds the enemy. addActor is what puts it into the level.
        Enemy e = (Enemy) stage.createActor(type, x, y);
        stage.addActor(e);
        return e;
    }

    /** A weapon whose first-shot cooldown has run out. */
    private static Weapon ready(Weapon w) {
        // Forty ticks, twice the 20 that b shows a new light weapon needs before its first shot.
        for (int i = 0; i < 40; i++) {
            w.tickCooldown();
        }
        return w;
    }

    private static int count(Class type, int headerOrWidth) {
        int n = 0;
        for (int i = 0; i < stage.effects.size(); i++) {
            Object o = stage.effects.elementAt(i);
            // Sprites are matched by typeId and other entities by width, so one number serves as
            // either key.
            if (type.isInstance(o) && (o instanceof Sprite ? ((Sprite) o).typeId : ((Entity) o).width) == headerOrWidth) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void a_levelEventsSpawnEnemiesAsTheCameraReachesThem() {
        // At x 250 nothing has spawned yet. Moving to 320 and playing two frames takes one entry
        // off lane 0 and puts a soldier in lane 1.
        player.x = 250;
        step(stage, 1);
        int waiting = stage.lanes[0].size();
        assertEquals(0, stage.lanes[1].size());
        player.x = 320;
        step(stage, 2);
        assertEquals(waiting - 1, stage.lanes[0].size());
        Enemy spawned = (Enemy) stage.lanes[1].elementAt(0);
        assertEquals(Enemy.KIND_SOLDIER, spawned.kind);
    }

    @Test
    public void b_weaponCooldownAndLimitedShots() {
        Weapon gun = new Weapon(Weapon.SHOT_LIGHT, Weapon.SHOTS_UNLIMITED, stage, 712, player);
        for (int i = 0; i < 20; i++) {
            // A new weapon refuses to fire for 20 ticks. The next attempt fires, and the one right
            // after it fails again.
            assertFalse("a new weapon cools down first", gun.fire(100, 100, 2, 0));
            gun.tickCooldown();
        }
        assertTrue(gun.fire(100, 100, 2, 0));
        assertFalse("cooling down after a shot", gun.fire(100, 100, 2, 0));

        // Allowed two shots, the weapon fires twice and then has none left. A third fire adds
        // nothing to effects, and the weapon stays the player's secondary weapon.
        Weapon grenades = new Weapon(Weapon.SHOT_FAST, (short) 2, stage, 713, player);
        player.secondaryWeapon = grenades;
        grenades.fire(100, 100, 2, 0);
        grenades.fire(100, 100, 2, 0);
        assertEquals(0, grenades.shotsLeft);
        int shots = stage.effects.size();
        grenades.fire(100, 100, 2, 0);
        assertEquals("no shot when empty", shots, stage.effects.size());
        assertSame("the empty weapon is kept", grenades, player.secondaryWeapon);
    }

    @Test
    public void c_straightShotsMoveHitAndExpire() {
        Weapon gun = ready(new Weapon(Weapon.SHOT_LIGHT, Weapon.SHOTS_UNLIMITED, stage, 712, player));
        // With direction 2, the shot from x 100 is at 108 after one frame. It has left the level
        // within 16 frames.
        gun.fire(100, 150, 2, 0);
        Sprite shot = (Sprite) stage.effects.lastElement();
        step(stage, 1);
        assertEquals(108, shot.x);
        step(stage, 15);
        assertFalse("gone after its steps", stage.effects.contains(shot));

        Enemy soldier = enemy(701, 200, 176);
        int health = soldier.health;
        gun = ready(gun);
        // Fired 8 pixels left of the soldier at height 160, the shot hits within one frame. It
        // takes 8 health, makes the soldier blink, and is removed. The same shot fired at height
        // 100 passes over.
        gun.fire(soldier.x - 8, 160, 2, 0);
        shot = (Sprite) stage.effects.lastElement();
        step(stage, 1);
        assertEquals("hit", health - 8, soldier.health);
        assertTrue("the hit blink", soldier.skipDraw);
        assertFalse("the shot is used up", stage.effects.contains(shot));
        gun = ready(gun);
        gun.fire(soldier.x, 100, 2, 0);
        step(stage, 1);
        assertEquals("a shot above misses", health - 8, soldier.health);
    }

    @Test
    public void d_anEnemyAtNoHealthBurstsIntoParticlesAndScores() {
        Enemy soldier = enemy(701, 200, 176);
        // With health 1, one hit is fatal. The first frame shows death sprite 1, and the second
        // removes the soldier and adds 1 to the score.
        soldier.health = 1;
        int score = player.score;
        ready(player.primaryWeapon).fire(soldier.x - 8, 160, 2, 0);
        step(stage, 1);
        assertEquals("death sprite", 1, soldier.spriteIndex);
        step(stage, 1);
        assertFalse(stage.effects.contains(soldier));
        assertEquals(score + 1, player.score);
        Entity[] particles = new Entity[3];
        for (int i = 0, n = 0; i < stage.effects.size(); i++) {
            Object o = stage.effects.elementAt(i);
            // The burst's particles are the plain Entity objects in effects. Exactly three are
            // expected.
            if (o.getClass() == Entity.class) {
                particles[n++] = (Entity) o;
            }
        }
        int delay = particles[0].frameDelay;
        step(stage, 1);
        assertTrue(particles[0].visible);
        assertFalse("staggered", particles[1].visible);
        // Each particle shows 3 frame delays after the previous one, and the last has played out 8
        // delays after appearing.
        step(stage, 3 * delay);
        assertTrue(particles[1].visible);
        assertFalse(particles[2].visible);
        step(stage, 3 * delay + 8 * delay);
        assertFalse("played out", stage.effects.contains(particles[2]));
    }

    @Test
    public void e_aPlayerShotMakesAnEnemySeekShotExplode() {
        Enemy soldier = enemy(701, 400, 176);
        // The soldier's shot has typeId 736. After one frame its x is below 150, so it is moving
        // toward the player.
        ready(soldier.weapon).fire(150, 150, 4, 3);
        Sprite seek = (Sprite) stage.effects.lastElement();
        assertEquals(736, seek.typeId);
        step(stage, 1);
        assertTrue("seeks the player", seek.x < 150);
        ready(player.primaryWeapon).fire(seek.x - 8, seek.y, 2, 0);
        step(stage, 1);
        // Hit by a player shot, the seek shot turns into typeId 717, stops moving, and is gone
        // within 20 frames.
        assertEquals("the shock", 717, seek.typeId);
        int x = seek.x;
        step(stage, 1);
        assertEquals("stops seeking", x, seek.x);
        step(stage, 20);
        assertFalse(stage.effects.contains(seek));
    }

    @Test
    public void f_enemyStatesAndTurning() {
        // At 350 pixels away the heli stays in state 0, and at 200 it becomes active. Being right
        // of the player, its next act turns it to direction -1.
        Enemy heli = enemy(704, player.x + 350, 80);
        heli.act();
        assertEquals("idle while far", 0, heli.state);
        heli.x = player.x + 200;
        heli.act();
        assertEquals("active within sight", 1, heli.state);
        heli.act();
        assertEquals("turns to the player", -1, heli.direction);
        heli.x = player.x;
        heli.act();
        assertEquals("attacks when close", 3, heli.state);
        // Level with the player it attacks in state 3 until it moves to state 7. With its weapon
        // ready, one more act fires its burst of one and returns it to state 1.
        while (heli.state == 3) {
            heli.act();
        }
        assertEquals("bursts", 7, heli.state);
        ready(heli.weapon);
        heli.act();
        assertEquals("active again after its burst of one", 1, heli.state);

        Enemy soldier = enemy(701, 470, 176);
        soldier.direction = 1;
        // The timer is set to -1 before each decide. The soldier turns on a tile marked 1 at x
        // 470, keeps going at x 300, and turns right at the map's left edge at x 5.
        soldier.timer = -1;
        soldier.decide();
        assertEquals("turns at a tile marked 1", -1, soldier.direction);
        soldier.x = 300;
        soldier.timer = -1;
        soldier.decide();
        assertEquals("walks on over plain ground", -1, soldier.direction);
        soldier.x = 5;
        soldier.timer = -1;
        soldier.decide();
        assertEquals("turns at the map's edge", 1, soldier.direction);
    }

    /** Plays frames until a shot or entity of the given header (or width) is in the level. */
    private static boolean appears(Class type, int headerOrWidth) {
        // Gives up after 300 frames and returns false then, so a missing shot fails the assertion
        // rather than hanging the test.
        for (int i = 0; i < 300 && count(type, headerOrWidth) == 0; i++) {
            step(stage, 1);
        }
        return count(type, headerOrWidth) > 0;
    }

    @Test
    public void g_eachKindFiresItsShots() {
        int[] seekers = {Enemy.KIND_SOLDIER, Enemy.KIND_OFFICER, Enemy.KIND_TANK};
        for (int i = 0; i < seekers.length; i++) {
            clearLevel();
            // Seeking kinds are placed 20 pixels right of the player on the ground and must fire
            // typeId 736. Bombers are placed above the player at height 80 and must drop typeId
            // 739, which falls 4 pixels a frame. Jeeps must leave entities of width 12.
            enemy(700 + seekers[i], player.x + 20, 176);
            assertTrue("kind " + seekers[i] + " fires seek shots", appears(Sprite.class, 736));
        }
        int[] bombers = {Enemy.KIND_HELI, Enemy.KIND_BOSS};
        for (int i = 0; i < bombers.length; i++) {
            clearLevel();
            enemy(700 + bombers[i], player.x, 80);
            assertTrue("kind " + bombers[i] + " drops bombs", appears(Sprite.class, 739));
            Sprite bomb = (Sprite) stage.effects.lastElement();
            int y = bomb.y;
            step(stage, 1);
            assertEquals("falling", y + 4, bomb.y);
        }
        clearLevel();
        enemy(700 + Enemy.KIND_JEEP, player.x + 100, 176);
        assertTrue("jeeps leave puffs", appears(Entity.class, 12));
    }

    @Test
    public void h_enemyShotsHurtThePlayerWhoRespawnsWithALifeLess() {
        Enemy soldier = enemy(701, 400, 176);
        player.x = 100;
        // A seek shot aimed at the player costs 1 health. At health 1, another costs a life
        // instead: the player respawns at spawnX with full health, and the game is not over.
        ready(soldier.weapon).fire(player.x, player.y, 4, 3);
        step(stage, 1);
        assertEquals(player.maxHealth - 1, player.health);
        int lives = MainCanvas.instance.lives;
        player.health = 1;
        ready(soldier.weapon).fire(player.x, player.y, 4, 3);
        step(stage, 1);
        assertEquals(lives - 1, MainCanvas.instance.lives);
        assertEquals("at the spawn point", player.spawnX, player.x);
        assertEquals(player.maxHealth, player.health);
        assertFalse(stage.gameOver);
    }
}
