/*
 * Plays level 0 on the running game loop with key events as a player sends them, and checks pixels
 * and player state between frames. The tests run in name order and share one stage and player, so
 * each begins where the one before stopped.
 */
package game;

import static game.Play.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.shooter.Player;
import game.shooter.Sprite;
import game.shooter.Stage;
import game.shooter.Weapon;

/** Playing level 0 with the game loop running, keys as a player presses them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
    private static Stage stage;
    private static Player player;

    @BeforeClass
    public static void startLevel() {
        stage = Play.startLevel();
        player = MainCanvas.instance.player;
    }

    /**
     * The search runs from the newest element back, so the first Sprite fired by the player is the
     * latest shot.
     */
    private static Sprite lastShot() {
        for (int i = stage.effects.size() - 1; i >= 0; i--) {
            if (stage.effects.elementAt(i) instanceof Sprite) {
                Sprite s = (Sprite) stage.effects.elementAt(i);
                if (s.parent.owner == player) {
                    return s;
                }
            }
        }
        return null;
    }

    @Test
    public void a_newGameShowsTheLevelWithThePlayer() {
        assertEquals("博斯维尔湖", MainCanvas.statusText);
        // The player starts at x 16 with its feet on y 176, the top of the ground row.
        assertEquals(16, player.x);
        assertEquals(176, player.y);
        assertEquals("backdrop", 0x78AAE6, pixel(5, 5));
        assertEquals("ground", 0x8B5A2B, pixel(5, 185));
        // The screen column is the player's middle column, which is x plus 8, less the camera.
        assertEquals("player", 0x285ADC, pixel(player.x + 8 - stage.cameraX, 170));
        MainCanvas.instance.keyPressed(RIGHT);
        waitFor("the camera to follow", new Condition() {
            public boolean holds() {
                return stage.cameraX > 50;
            }
        });
        MainCanvas.instance.keyReleased(RIGHT);
        sleep(3 * GameScreen.frameDelay);
        // The camera centres the player, 88 being half the screen width, and a clamp would break
        // this only at a map end.
        assertEquals(player.x + player.width / 2 - 88, stage.cameraX);
    }

    @Test
    public void b_walkJumpCrouchAndAim() {
        int x = player.x;
        press(LEFT);
        assertTrue("walked left", player.x < x);
        MainCanvas.instance.keyPressed('5');
        waitFor("the jump", new Condition() {
            public boolean holds() {
                // A jump rises 45 pixels from 176 to 131, well above 150.
                return player.y < 150;
            }
        });
        MainCanvas.instance.keyReleased('5');
        waitFor("the landing", new Condition() {
            public boolean holds() {
                // The landing snap brings y back to exactly 176.
                return player.y == 176;
            }
        });
        MainCanvas.instance.keyPressed(DOWN);
        sleep(3 * GameScreen.frameDelay);
        // Frame 2 is the crouch pose and frame 3 the aim-up pose.
        assertEquals("crouching frame", 2, player.frames[0]);
        MainCanvas.instance.keyReleased(DOWN);
        MainCanvas.instance.keyPressed(UP);
        sleep(3 * GameScreen.frameDelay);
        assertEquals("aiming up frame", 3, player.frames[0]);
        MainCanvas.instance.keyPressed('9');
        waitFor("a shot up", new Condition() {
            public boolean holds() {
                // A new shot's frame holds its direction, 0 for up and 2 for right.
                return lastShot() != null && lastShot().frame == 0;
            }
        });
        final Sprite shot = lastShot();
        final int y = shot.y;
        MainCanvas.instance.keyReleased('9');
        MainCanvas.instance.keyReleased(UP);
        waitFor("the shot to fly up", new Condition() {
            public boolean holds() {
                return shot.y < y - 16;
            }
        });
    }

    @Test
    public void c_fireAndThrowGrenades() {
        // Pressing right first turns the player to face right, so the shot goes right.
        press(RIGHT);
        MainCanvas.instance.keyPressed(FIRE);
        waitFor("a shot to the right", new Condition() {
            public boolean holds() {
                return lastShot() != null && lastShot().frame == 2;
            }
        });
        MainCanvas.instance.keyReleased(FIRE);
        final Sprite shot = lastShot();
        final int x = shot.x;
        waitFor("the shot to fly right", new Condition() {
            public boolean holds() {
                return shot.x > x + 16;
            }
        });

        final int grenades = player.secondaryWeapon.shotsLeft;
        press('#');
        // A press of # throws exactly one grenade.
        assertEquals(grenades - 1, player.secondaryWeapon.shotsLeft);
        final Sprite grenade = lastShot();
        assertEquals(Weapon.SHOT_FAST, grenade.mode);
        final int y = grenade.y;
        waitFor("the grenade to rise", new Condition() {
            public boolean holds() {
                return grenade.y < y - 20;
            }
        });
        waitFor("the grenade to fall to the ground", new Condition() {
            public boolean holds() {
                // The grenade leaves the scene once it lands.
                return !stage.effects.contains(grenade);
            }
        });
        // It is compared with the starting x of the earlier shot to the right.
        assertTrue("thrown forward", grenade.x > x);
    }

    @Test
    public void d_rightSoftKeyPausesAndTheMenuResumes() {
        // The right soft key sends the pause state from Player.decide, after which held keys no
        // longer move the player.
        press(SOFT_2);
        int x = player.x;
        MainCanvas.instance.keyPressed(RIGHT);
        sleep(5 * GameScreen.frameDelay);
        assertEquals("paused", x, player.x);
        MainCanvas.instance.keyReleased(RIGHT);
        // The left soft key resumes, and a press of right moves the player again.
        press(SOFT_1);
        press(RIGHT);
        assertTrue("resumed", player.x > x);
    }
}
