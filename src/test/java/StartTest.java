/*
 * Follows the app's start through the splash, the disclaimer, the logo and the main menu, and
 * checks the Quit commands and the notice screen. The first test quits and then restarts on the
 * same file store through Phone.restart. That second start must open the logo without showing the
 * disclaimer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshStart.class)
public class StartTest {

    @Test
    public void firstStartGoesThroughTheDisclaimerToTheLogoAndLaterStartsSkipIt() throws Throwable {
        Phone.startFresh();
        assertSame(AvatarMIDlet.screen, Phone.current());
        assertTrue(MainCanvas.getScreen() instanceof ProgressPanel);
        Phone.tapSplash();
        Phone.command("Ok");
        assertSame(AvatarMIDlet.screen, Phone.current());
        // After Ok on the disclaimer the menu panel shows state 0 first, and mainMenu then waits
        // for state 1.
        assertEquals((byte) 0, Phone.field(MainCanvas.getScreen(), "screenState"));
        Phone.mainMenu();
        Phone.tap(270, 620);
        Phone.waitFor("the exit", Phone::exited);
        Phone.restart(StartTest.class, "laterStartOpensTheLogo");
    }

    public static void laterStartOpensTheLogo() throws Exception {
        Phone.start("file");
        // With the store kept from the first start, the first panel is the menu at state 0, not
        // the ProgressPanel splash.
        assertTrue(MainCanvas.getScreen() instanceof MenuCanvas);
        assertEquals((byte) 0, Phone.field(MainCanvas.getScreen(), "screenState"));
    }

    @Test
    public void quitOnTheDisclaimerExits() throws Exception {
        Phone.start("memory");
        Phone.tapSplash();
        Phone.command("Quit");
        Phone.waitFor("the exit", Phone::exited);
    }

    @Test
    public void introScreenShowsTheRestartNoticeAndQuitExits() throws Exception {
        Phone.start("memory");
        AvatarMIDlet.showIntroScreen();
        Phone.waitFor("the notice", () -> Phone.current() instanceof InfoForm);
        Form form = (Form) Phone.current();
        assertEquals("Note", form.getTitle());
        assertTrue(((StringItem) form.get(0)).getText().contains("restart the program"));
        Phone.command("Quit");
        Phone.waitFor("the exit", Phone::exited);
    }
}
