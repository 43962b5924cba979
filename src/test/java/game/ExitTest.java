/*
 * Drives the running MIDlet from the main menu: pressing UP then FIRE must end it, which shows as
 * the MIDlet bridge no longer reporting the game's MIDlet as current.
 */
package game;

import static game.Play.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import game.shooter.DND;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        toMenu();
        // The game must be current before the keys are sent, or the second wait could pass at
        // once.
        waitFor("the game running", new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() instanceof DND;
            }
        });
        press(UP);
        press(FIRE);
        waitFor("the MIDlet to end", new Condition() {
            public boolean holds() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof DND);
            }
        });
    }
}
