/*
 * Plays the flow between levels against one shared canvas, with the tests run in name order so
 * that each starts where the last one stopped. Completing every level checks the record saved
 * after each one, and the next tests continue from it and lose the last life. The last test writes
 * a record of its own and reloads through event 4.
 */
package game;

import static game.Play.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.shooter.Enemy;
import game.shooter.MenuScreen;
import game.shooter.Player;
import game.shooter.Stage;

/** Between levels: completing them, game over, saving, continuing and loading. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlowTest {
    /**
     * This is shared by all the tests, so what one leaves on screen and in the store is where the
     * next begins.
     */
    private static MainCanvas canvas;

    @BeforeClass
    public static void startGame() {
        canvas = toMenu();
    }

    private static int menuState() throws Exception {
        // screenState is private and static in MenuScreen, so it is read by reflection with a null
        // instance.
        Field state = MenuScreen.class.getDeclaredField("screenState");
        state.setAccessible(true);
        return state.getInt(null);
    }

    /** Waits for the end screen of the given menu state, then leaves it for the main menu. */
    private static void leaveEndScreen(int state, int key) throws Exception {
        // Pixel colours mark when a screen is up, because the loop draws on its own thread.
        waitForPixel("the menu's right-key icon", 170, 198, 0x00C800);
        assertEquals(state, menuState());
        press(key);
        waitForPixel("the main menu", 88, 30, 0xB42828);
    }

    private static Stage placed(final Player player) {
        waitFor("the player placed", new Condition() {
            public boolean holds() {
                // Being in a Stage's effects means placePlayer has run for that stage.
                return player.scene instanceof Stage && player.scene.effects.contains(player);
            }
        });
        return (Stage) player.scene;
    }

    private static byte[] savedRecord() throws Exception {
        // false means the store is not created, so this throws when nothing has been saved yet.
        RecordStore store = RecordStore.openRecordStore("DND", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    @Test
    public void a_completingLevelsSavesAndGoesOnUntilToBeContinued() throws Exception {
        // With no saved record yet, the defaults stay: level 0 and sound on.
        assertEquals("no record: the defaults stay", 0, canvas.saveData[0]);
        assertTrue(MainCanvas.soundEnabled);
        Stage stage = newGame();
        Player player = canvas.player;
        for (int level = 0; level < 4; level++) {
            hold();
            // Between hold() and startThread() the loop below steps the stage itself, with right
            // and the fire key held, for up to 5000 ticks or until the level index changes.
            for (int i = 0; i < 5000 && canvas.selectedLevel == level; i++) {
                MainCanvas.keysHeld = MainCanvas.KEY_RIGHT | MainCanvas.KEY_9;
                step(stage, 1);
            }
            MainCanvas.keysHeld = 0;
            canvas.startThread();
            if (level < 3) {
                // After a level, the status text names the next level, one index further on in
                // stageNames, and record bytes 0 to 2 hold level, lives and score.
                assertEquals(level + 1, canvas.selectedLevel);
                assertEquals(MainCanvas.stageNames[level + 2], MainCanvas.statusText);
                byte[] record = savedRecord();
                assertEquals(level + 1, record[0]);
                assertEquals(canvas.lives, record[1]);
                assertEquals(player.score, record[2]);
                assertSame("the same player goes on", player, canvas.player);
                // The next level builds a new Stage, so the test takes it from the player's scene.
                stage = placed(player);
            }
        }
        // After level 3 comes the to-be-continued screen, and FIRE leaves it.
        leaveEndScreen(MenuScreen.STATE_TO_BE_CONTINUED, FIRE);
    }

    @Test
    public void b_continueStartsTheSavedLevelWithTheSavedLivesAndScore() throws Exception {
        byte[] record = savedRecord();
        // FIRE on the main menu continues at the level test a saved, which is 3.
        press(FIRE);
        Player player = canvas.player;
        placed(canvas.player);
        assertEquals(MainCanvas.stageNames[4], MainCanvas.statusText);
        assertEquals(3, canvas.selectedLevel);
        assertEquals(record[1], canvas.lives);
        assertEquals(record[2], player.score);
    }

    @Test
    public void c_gameOverWithNoLivesLeft() throws Exception {
        hold();
        Player player = canvas.player;
        Stage stage = (Stage) player.scene;
        // The soldier is made at 400, 176 but never added, so only the shot it fires comes into
        // play.
        Enemy soldier = (Enemy) stage.createActor(701, 400, 176);
        // With no lives and one health, a single hit must end the game within one step.
        canvas.lives = 0;
        player.health = 1;
        for (int i = 0; i < 10; i++) {
            soldier.weapon.tickCooldown();
        }
        soldier.weapon.fire(player.x, player.y, 4, 3);
        step(stage, 1);
        assertTrue(stage.gameOver);
        canvas.startThread();
        leaveEndScreen(MenuScreen.STATE_GAME_OVER, SOFT_2);
    }

    @Test
    public void d_aRestartLoadsTheSavedGameAndItsSoundFlag() throws Exception {
        RecordStore store = RecordStore.openRecordStore("DND", false);
        // The record's level 2, 3 lives and score 9 are the values the asserts below expect.
        store.setRecord(1, new byte[] {2, 3, 9, 1, 0, 4, 0}, 0, 7);
        store.closeRecordStore();
        // Event 4 reloads the saved data as it does at launch.
        canvas.onEvent((short) 4, null);
        assertFalse(MainCanvas.soundEnabled);
        readyToMenu();
        press(FIRE);
        placed(canvas.player);
        assertEquals("continued at the saved level", MainCanvas.stageNames[3], MainCanvas.statusText);
        assertEquals(3, canvas.lives);
        assertEquals(9, canvas.player.score);
    }
}
