/*
 * Checks the main menu's screens, the help text layout, the about page, the settings and the exact
 * edges of the tap zones. The tests drive MenuCanvas through Phone and read its private fields;
 * state() reads screenState of whichever panel MainCanvas shows. The settings test ends with an
 * exit and a Phone.restart that reloads every class before running restartShowsTheSavedSettings,
 * so only the file store carries the settings across. That is why it starts on "file" and not
 * "memory".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshStart.class)
public class MenuTest {

    private static Object state() throws Exception {
        return Phone.field(MainCanvas.getScreen(), "screenState");
    }

    @Test
    public void menuButtonsOpenHelpAboutSetupAndTheEditor() throws Exception {
        Phone.toMenu("memory");
        // The tap at (100, 470) opens help (state 2), (250, 470) about (3) and (90, 620) setup
        // (4). (270, 620) goes back to 1, and (180, 320) starts the editor.
        Phone.tap(100, 470);
        assertEquals((byte) 2, state());
        Phone.tap(270, 620);
        assertEquals((byte) 1, state());
        Phone.tap(250, 470);
        assertEquals((byte) 3, state());
        Phone.tap(270, 620);
        Phone.tap(90, 620);
        assertEquals((byte) 4, state());
        Phone.tap(270, 620);
        Phone.tap(180, 320);
        Phone.switchedTo(AvatarCanvas.class);
    }

    @Test
    public void helpPagesWrapRoundAndDraggingScrollsTheText() throws Exception {
        MenuCanvas menu = Phone.toMenu("memory");
        Phone.tap(100, 470);
        // Each tap at (270, 530) turns the help forward: two taps from chapter 0 reach 2 and a
        // third wraps to 0. (90, 530) goes back from 0 and wraps to 2.
        Phone.tap(270, 530);
        Phone.tap(270, 530);
        assertEquals(2, Phone.field(menu, "chapterIndex"));
        Phone.tap(270, 530);
        assertEquals(0, Phone.field(menu, "chapterIndex"));
        Phone.tap(90, 530);
        assertEquals(2, Phone.field(menu, "chapterIndex"));
        // A 50-pixel drag upward scrolls the text by 72, and the same drag back down returns it to
        // 0.
        Phone.drag(200, 300, 200, 250);
        assertEquals(72, Phone.field(menu, "scrollOffset"));
        Phone.drag(200, 250, 200, 300);
        assertEquals(0, Phone.field(menu, "scrollOffset"));
    }

    @Test
    public void wrappedTextReportsTheHeightOfEveryLineItDraws() throws Exception {
        Phone.start("memory");
        Graphics g = Image.createImage(360, 640).getGraphics();
        Font font = UiTheme.smallFont;
        // Each wrapped line takes the font height plus 2 pixels.
        int line = font.getHeight() + 2;
        String text = "a help text long enough to wrap once";
        // The return value is the height drawn. Text that fits in 320 takes one line, the
        // separator "/" splits text into two, and a width 10 pixels short of the text also gives
        // two.
        assertEquals(line, ImageUtils.drawWrappedText(g, text, 20, 0, 320, font, "/"));
        assertEquals(2 * line, ImageUtils.drawWrappedText(g, "one/two", 20, 0, 320, font, "/"));
        assertEquals(2 * line, ImageUtils.drawWrappedText(g, text, 20, 0, font.stringWidth(text) - 10, font, "/"));
    }

    @Test
    public void backOnTheExitPromptShowsTheMainMenuWithItsSoftKeys() throws Exception {
        Phone.toMenu("memory");
        // Prompt 5 is built and shown directly. State 0 on MainCanvas marks the end of the switch.
        MenuCanvas prompt = new MenuCanvas((byte) 5);
        MainCanvas.switchTo(prompt);
        Phone.waitFor("the prompt", () -> MainCanvas.getScreen() == prompt && Phone.field(MainCanvas.class, "state").equals((byte) 0));
        // Back from prompt 5 returns to menu state 1 and sets the soft-key labels to setup and
        // quit.
        Phone.tap(270, 620);
        assertEquals((byte) 1, state());
        assertEquals(Strings.setupLabel, Phone.field(prompt, "topLabel"));
        assertEquals(Strings.quitLabel, Phone.field(prompt, "bottomLabel"));
    }

    @Test
    public void aboutDrawsItsSixLinesAndTheLogo() throws Exception {
        Phone.toMenu("memory");
        Phone.tap(250, 470);
        Image screen = Image.createImage(360, 640);
        AvatarMIDlet.screen.paint(screen.getGraphics());
        int[] pixel = new int[1];
        // The pixel on the centre column, 60 rows below 77 + 150, must have the logo colour
        // 0x3080C0. Alpha is masked off.
        screen.getRGB(pixel, 0, 1, 180, 77 + 150 + 60, 1, 1);
        assertEquals(0x3080C0, pixel[0] & 0xFFFFFF);
        // The six text lines are looked for in 14-row bands from these tops. The band at 400,
        // between the two groups, must contain no white.
        int[] lineTops = { 127, 157, 187, 437, 467, 497 };
        for (int i = 0; i < lineTops.length; i++) {
            assertTrue("about line " + i, hasWhite(screen, lineTops[i]));
        }
        assertFalse(hasWhite(screen, 400));
        Phone.tap(270, 620);
        assertEquals((byte) 1, state());
    }

    /**
     * True when any pixel in the full-width, 14-row band starting at top is pure white, with alpha
     * ignored.
     */
    private static boolean hasWhite(Image image, int top) {
        int[] band = new int[360 * 14];
        image.getRGB(band, 0, 360, 0, top, 360, 14);
        for (int i = 0; i < band.length; i++) {
            if ((band[i] & 0xFFFFFF) == 0xFFFFFF) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void settingsToggleCycleAndSurviveARestart() throws Throwable {
        Phone.toMenu("file");
        Phone.tap(90, 620);
        // In setup, (180, 250) sets the photo size to 290 and (180, 360) turns sound off. Two taps
        // at (180, 470) step the sensitivity to 2 and then to 0.
        Phone.tap(180, 250);
        assertEquals(290, UiTheme.photoSize);
        Phone.tap(180, 360);
        assertFalse(UiTheme.soundOn);
        Phone.tap(180, 470);
        assertEquals(2, UiTheme.sensitivity);
        Phone.tap(180, 470);
        assertEquals(0, UiTheme.sensitivity);
        // The first back leaves setup and the second leaves the menu, which exits the app.
        Phone.tap(270, 620);
        Phone.tap(270, 620);
        Phone.waitFor("the exit", Phone::exited);
        // Runs the second half in a freshly loaded copy of the classes, on the same file store.
        Phone.restart(MenuTest.class, "restartShowsTheSavedSettings");
    }

    public static void restartShowsTheSavedSettings() throws Exception {
        Phone.start("file");
        assertEquals(290, UiTheme.photoSize);
        assertFalse(UiTheme.soundOn);
        assertEquals(0, UiTheme.sensitivity);
        MenuCanvas menu = (MenuCanvas) MainCanvas.getScreen();
        // The menu's option indexes are restored from the store too: 1 for photo size 290 and 1
        // for sound off.
        assertEquals(1, Phone.field(menu, "photoSizeOption"));
        assertEquals(1, Phone.field(menu, "soundOption"));
    }

    @Test
    public void hitZonesEndWhereTheirEdgesAre() throws Exception {
        Phone.toMenu("memory");
        // Taps just outside the zones must change nothing: x 180 on the soft-key row, and x 74 or
        // y 434 beside the help button.
        Phone.tap(180, 620);
        Phone.tap(74, 470);
        Phone.tap(100, 434);
        assertEquals((byte) 1, state());
        assertFalse(Phone.exited());
        // x 179 still belongs to the left soft key and x 181 to the right, so x 180 is the
        // boundary that belongs to neither.
        Phone.tap(179, 620);
        assertEquals((byte) 4, state());
        // In setup, (180, 220) and (40, 250) both miss the photo-size zone and leave it at 360.
        // (41, 221) is its corner and sets 290.
        Phone.tap(180, 220);
        Phone.tap(40, 250);
        assertEquals(360, UiTheme.photoSize);
        Phone.tap(41, 221);
        assertEquals(290, UiTheme.photoSize);
        Phone.tap(181, 620);
        assertEquals((byte) 1, state());
        // (75, 435) is the help button's top-left corner, one pixel past the misses at 74 and 434.
        Phone.tap(75, 435);
        assertEquals((byte) 2, state());
    }
}
