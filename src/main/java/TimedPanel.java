/*
 * Base class for panels shown by MainCanvas, with optional event hooks and a pausable clock:
 * markStart sets the start, getElapsed returns the live time since then, pause freezes that value
 * and resume moves the start so counting goes on from it.
 */
import javax.microedition.lcdui.Graphics;

public abstract class TimedPanel {

    private long startTime = 0;

    private long pausedElapsed = 0;

    public boolean shown = true;

    public void onEnter() {
    }

    public abstract void release();

    public abstract void paint(Graphics graphics);

    public abstract void onPointerPressed(int x, int y);

    public abstract void onPointerReleased(int x, int y);

    public void onHide() {
    }

    public void onShow() {
    }

    public void onDrag(int x, int y) {
    }

    public void onTick() {
    }

    public final int getElapsed() {
        // pausedElapsed 0 means the clock is running; before markStart the start is 0, so the time
        // counts from the epoch.
        if (this.pausedElapsed == 0) {
            return (int) (System.currentTimeMillis() - this.startTime);
        } else {
            return (int) this.pausedElapsed;
        }
    }

    public final void markStart() {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * A pause at elapsed 0 is recorded as 1 ms, so that resume still sees it.
     */
    public final void pause() {
        if (this.pausedElapsed == 0) {
            this.shown = false;
            this.pausedElapsed = Math.max(1, getElapsed());
        }
    }

    public final void resume() {
        if (this.pausedElapsed > 0) {
            this.shown = true;
            // Paused at 5000 ms, resume puts the start 5000 ms back, so getElapsed returns 5000
            // and keeps rising.
            this.startTime = System.currentTimeMillis() - this.pausedElapsed;
            this.pausedElapsed = 0;
        }
    }
}
