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

    /** The memory card's Images folder, made anew and empty, as a phone's card holds it. */
    static File insertCard() {
        File images = new File(System.getProperty("user.home"), ".microemulator/filesystem/E:/Images");
        delete(images);
        images.mkdirs();
        return images;
    }

    static void delete(File file) {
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
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    /** Taps the splash once it has been painted, which shows the disclaimer. */
    static void tapSplash() throws Exception {
        waitFor("the splash", () -> Boolean.TRUE.equals(field(MainCanvas.getScreen(), "painted")));
        tap(180, 320);
        waitFor("the disclaimer", () -> current() instanceof StartupAlert);
    }

    /** From a fresh start on an empty store ("memory", or "file" for later starts) to the main menu. */
    static MenuCanvas toMenu(String rms) throws Exception {
        if (rms.equals("file")) {
            startFresh();
        } else {
            start(rms);
        }
        tapSplash();
        command("Ok");
        return mainMenu();
    }

    /** Waits until the menu has left its logo splash for the main menu. */
    static MenuCanvas mainMenu() throws Exception {
        waitFor("the main menu", () -> field(MainCanvas.getScreen(), "screenState").equals((byte) 1));
        return (MenuCanvas) MainCanvas.getScreen();
    }

    /** From a fresh start through the menu's Start button into the avatar editor. */
    static AvatarCanvas toEditor(String rms) throws Exception {
        toMenu(rms);
        tap(180, 320);
        return (AvatarCanvas) switchedTo(AvatarCanvas.class);
    }

    /** Waits until MainCanvas's switch to a panel of this class has ended. */
    static TimedPanel switchedTo(Class panel) throws Exception {
        waitFor(panel.getName(), () -> panel.isInstance(MainCanvas.getScreen())
                && field(MainCanvas.class, "state").equals((byte) 0));
        return MainCanvas.getScreen();
    }

    /** Scrolls the category list with its arrows until the row shows, then taps the row. */
    static void choosePage(int page) throws Exception {
        while (page < scrollIndex()) {
            tap(30, 95);
        }
        while (page > scrollIndex() + 7) {
            tap(30, 545);
        }
        int row = page - scrollIndex();
        int selected = AvatarCanvas.getCurrentPage() - scrollIndex();
        tap(25, 140 + row * 50 + (selected >= 0 && selected < row ? 10 : 0));
        waitFor("page " + page, () -> AvatarCanvas.getCurrentPage() == page
                && !(Boolean) field(MainCanvas.getScreen(), "loading"));
    }

    static int scrollIndex() throws Exception {
        return (Integer) field(AvatarCanvas.class, "scrollIndex");
    }

    /** Steps the carousel with its left arrow to the option and applies it with the centre tap. */
    static void apply(int option) throws Exception {
        while (AvatarCanvas.getSelectedOption() != option) {
            tap(110, 545);
        }
        tap(210, 470);
        waitFor("the change", () -> AvatarCanvas.avatar.getSelection(AvatarCanvas.getCurrentPage()) == option
                && !(Boolean) field(MainCanvas.getScreen(), "changing"));
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static void drag(int x, int y, int toX, int toY) throws Exception {
        drag(x, y, toX, toY, 10);
    }

    static void drag(int x, int y, int toX, int toY, int steps) throws Exception {
        display().pointerPressed(x, y);
        for (int i = 1; i <= steps; i++) {
            display().pointerDragged(x + (toX - x) * i / steps, y + (toY - y) * i / steps);
            settle();
        }
        display().pointerReleased(toX, toY);
        settle();
    }

    static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        settle();
    }

    /** Chooses the current screen's command with this label, as its soft key does. */
    static void command(String label) throws Exception {
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, current());
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + current());
    }

    /** Waits until the emulator's event thread has handled every event posted so far, or the app has exited. */
    static void settle() throws Exception {
        java.util.concurrent.CountDownLatch handled = new java.util.concurrent.CountDownLatch(1);
        display().getDisplay().callSerially(handled::countDown);
        for (int i = 0; i < 400 && !exited(); i++) {
            if (handled.await(50, java.util.concurrent.TimeUnit.MILLISECONDS)) {
                return;
            }
        }
        if (!exited()) {
            throw new AssertionError("the event thread stopped");
        }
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
