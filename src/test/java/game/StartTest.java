package game;

import static game.Play.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashPhasesThenReadyThenMenu() {
        start();
        waitForPixel("the logo", 88, 102, 0x1E1EC8);
        waitForPixel("the banner", 88, 102, 0x0096A0);
        waitForPixel("the icon", 10, 10, 0x1EA01E);
        waitForPixel("the title", 88, 100, 0xC81E1E);
        waitForPixel("the corner", 170, 5, 0xC8A000);
        waitForPixel("the progress bar", 33, 195, 0xC00000);
        readyToMenu();
    }
}
