import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts AvatarMIDlet in MicroEmulator's headless runner and acts on its screen the way a user's
 * taps and soft keys do.
 */
final class Phone {

    static void start(String rms) throws Exception {
        Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "--resizableDevice", "360",
                "640", "--impl", "org.microemu.cldc.file.FileSystem", "AvatarMIDlet" });
        waitFor("a screen", () -> current() != null);
    }

    /** A start on the file store that later starts share, emptied first. */
    static void startFresh() throws Exception {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        start("file");
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    /**
     * Runs a static method of a test class as a new start of the app would: every class, the
     * emulator's too, is loaded again, so nothing but the file store carries over.
     */
    static void restart(Class testClass, String method) throws Throwable {
        try {
            FreshStart.loader().loadClass(testClass.getName()).getMethod(method).invoke(null);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }

    static boolean exited() {
        return !(MIDletBridge.getCurrentMIDlet() instanceof AvatarMIDlet);
    }

    /** A private field of the program's own classes. */
    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Taps the splash once it has been painted, which shows the disclaimer. */
    static void tapSplash() throws Exception {
        waitFor("the splash", () -> Boolean.TRUE.equals(field(MainCanvas.getScreen(), "painted")));
        tap(180, 320);
        waitFor("the disclaimer", () -> current() instanceof StartupAlert);
    }

    /** From a fresh start through the disclaimer to the main menu. */
    static MenuCanvas toMenu() throws Exception {
        start("memory");
        tapSplash();
        command("Ok");
        waitFor("the main menu", () -> field(MainCanvas.getScreen(), "screenState").equals((byte) 1));
        return (MenuCanvas) MainCanvas.getScreen();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static void drag(int x, int y, int toX, int toY) throws Exception {
        display().pointerPressed(x, y);
        for (int i = 1; i <= 10; i++) {
            Thread.sleep(40);
            display().pointerDragged(x + (toX - x) * i / 10, y + (toY - y) * i / 10);
        }
        display().pointerReleased(toX, toY);
        Thread.sleep(100);
    }

    static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        Thread.sleep(100);
    }

    /** Chooses the current screen's command with this label, as its soft key does. */
    static void command(String label) throws Exception {
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, current());
                Thread.sleep(100);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + current());
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (condition.holds()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("waited 20 s for " + what);
    }
}
