/**
 * Releases the current panel, clears it and collects garbage, then installs and enters the target
 * and ends the loading state.
 */
final class ScreenSwitcher extends Thread {

    private final TimedPanel target;

    ScreenSwitcher(TimedPanel target) {
        this.target = target;
    }

    public final void run() {
        MainCanvas.getScreen().release();
        MainCanvas.setScreen(null);
        System.gc();
        MainCanvas.setScreen(this.target);
        MainCanvas.getScreen().onEnter();
        MainCanvas.resetState((byte) 0);
    }
}
