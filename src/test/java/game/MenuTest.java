/*
 * Drives one game run from the main menu through the help, about and pause screens. Each check
 * paints a fresh frame and scans one pixel column to find where the highlight bar or text box
 * begins. Tests run in name order and share the game started once before them. Each test therefore
 * begins on the row the previous one left highlighted: b leaves row 2, c leaves row 3, and d ends
 * on row 0.
 */
package game;

import static game.Play.*;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The screens outside a level, in one run of the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    private static final int HIGHLIGHT = 0x003399;
    private static final int BOX = 0x4C4C4C;
    private static int fontHeight;

    @BeforeClass
    public static void startGame() {
        toMenu();
        // The menu and page layouts below are derived from the height of the small monospace font,
        // so it is read once here.
        fontHeight = Font.getFont(Font.FACE_MONOSPACE, 0, Font.SIZE_SMALL).getHeight();
    }

    /** The row of the main menu that is highlighted. */
    private static int highlighted() {
        // Five rows of fontHeight + 1 pixels plus 2 end at row 196. Subtracting that top and a
        // 2-pixel inset from the first highlight row in column 46, then dividing by the row
        // height, gives the index: with fontHeight 12, barTop is 129, and a bar starting at 144
        // gives (144 - 129 - 2) / 13 = 1.
        int barTop = 196 - (5 * (fontHeight + 1) + 2);
        return (firstRow(46, HIGHLIGHT) - barTop - 2) / (fontHeight + 1);
    }

    /** The top of the text box of a help or about page of the given number of lines. */
    private static int pageTop(int lines) {
        // The box is centred in 203 - 12 rows and starts 4 pixels above its text. With fontHeight
        // 12 and 8 lines, (191 - 96) / 2 - 4 = 43 in integer arithmetic.
        return (203 - 12 - lines * fontHeight) / 2 - 4;
    }

    @Test
    public void a_upAndDownMoveTheHighlightAndWrap() {
        assertEquals(0, highlighted());
        // UP from row 0 wraps to row 4, the last of the five rows.
        press(UP);
        assertEquals(4, highlighted());
        press(DOWN);
        assertEquals(0, highlighted());
        press(DOWN);
        assertEquals(1, highlighted());
        press(UP);
        assertEquals(0, highlighted());
    }

    @Test
    public void b_helpHasThreePagesAndTheLeftKeyReturns() {
        // Two DOWNs from row 0 reach row 2, which FIRE opens as help. Each page is recognised only
        // by its line count, through where its box starts.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(pageTop(8), firstRow(3, BOX));
        // SOFT_2 moves on a page just as FIRE does, so the pages run 8, 6 and then 9 lines.
        press(SOFT_2);
        assertEquals(pageTop(6), firstRow(3, BOX));
        press(FIRE);
        assertEquals(pageTop(9), firstRow(3, BOX));
        press(FIRE);
        assertEquals("stops at the last page", pageTop(9), firstRow(3, BOX));
        press(SOFT_1);
        assertEquals(2, highlighted());
    }

    @Test
    public void c_aboutHasTwoPages() {
        // One DOWN from row 2, where b left the menu, reaches row 3. This time it is opened with
        // SOFT_2 rather than FIRE.
        press(DOWN);
        press(SOFT_2);
        assertEquals(pageTop(8), firstRow(3, BOX));
        press(FIRE);
        assertEquals(pageTop(4), firstRow(3, BOX));
        press(FIRE);
        assertEquals(pageTop(4), firstRow(3, BOX));
        press(SOFT_1);
        assertEquals(3, highlighted());
    }

    @Test
    public void d_pauseMenuResumesOrReturnsToTheMainMenu() {
        int lineHeight = Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_SMALL).getHeight();
        // The pause box holds two proportional-font lines plus 2 pixels, centred in 204 rows. Its
        // first item is highlighted one row below the box, and the second one lineHeight lower.
        int boxY = (204 - (2 * lineHeight + 2)) / 2;
        // hideNotify brings up the pause menu over the screen now shown, here the main menu.
        MainCanvas.instance.hideNotify();
        assertEquals(boxY + 1, firstRow(45, HIGHLIGHT));
        press(DOWN);
        assertEquals(boxY + 1 + lineHeight, firstRow(45, HIGHLIGHT));
        press(UP);
        // UP goes back to the first item, and both SOFT_1 and FIRE on it resume with the menu
        // still on row 3.
        press(SOFT_1);
        assertEquals("resumed", 3, highlighted());
        MainCanvas.instance.hideNotify();
        press(FIRE);
        assertEquals("resumed on 继续", 3, highlighted());

        // Pausing inside help and choosing the second item leaves for the main menu. The wait for
        // the logo pixel confirms the menu is back, and it opens on row 0 again.
        press(UP);
        press(FIRE);
        assertEquals("in help", pageTop(8), firstRow(3, BOX));
        MainCanvas.instance.hideNotify();
        press(DOWN);
        press(FIRE);
        waitForPixel("the main menu", 88, 30, 0xB42828);
        assertEquals(0, highlighted());
    }
}
