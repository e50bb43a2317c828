/*
 * Full-screen canvas that shows one TimedPanel at a time and repaints it from a background loop
 * about every 30 ms. In state 0 paint draws the panel and calls its onTick; in state 1 it draws an
 * animated loading frame instead. switchTo enters state 1 and hands the panel change to a
 * ScreenSwitcher thread, which swaps the static panel and calls resetState to return to state 0.
 * Pointer events and show or hide notices are passed to the current panel.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas implements Runnable {

    private static TimedPanel panel;

    private static boolean running;

    /**
     * 0 shows the panel, 1 the loading animation; other values paint only the white background.
     */
    private static byte state;

    private long frameTime;

    private Image loadingImage;

    private int frameCount;

    private int frameSize;

    /**
     * True when the screen is taller than wide; panels read it to choose their layout.
     */
    public static boolean portrait;

    private int frameIndex;

    private static Thread loop;

    public MainCanvas(TimedPanel panel) {
        super.setFullScreenMode(true);
        portrait = super.getHeight() > super.getWidth();
        this.loadingImage = ImageLoader.loadImage("/UI/loading2.png");
        // The loading image is a strip of square frames side by side: a 480 by 60 strip gives
        // frameSize 60 and 8 frames.
        this.frameSize = this.loadingImage.getHeight();
        this.frameCount = this.loadingImage.getWidth() / this.frameSize;
        running = false;
        state = 0;
        MainCanvas.panel = null;
        MainCanvas.panel = panel;
        panel.onEnter();
        startLoop();
        super.hasPointerEvents();
        super.hasPointerMotionEvents();
    }

    public final void run() {
        // The identity check ends a thread that a newer startLoop has replaced.
        while (running && loop == Thread.currentThread()) {
            this.frameTime = System.currentTimeMillis();
            // Each pass is topped up to 30 ms by sleeping: 10 ms spent leaves 20 ms of sleep.
            repaint();
            this.frameTime = System.currentTimeMillis() - this.frameTime;
            if (this.frameTime < 30) {
                try {
                    Thread.sleep(30 - this.frameTime);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            // While loading, each pass advances the frame, wrapping to 0, and waits 88 ms more.
            if (state == 1) {
                this.frameIndex++;
                if (this.frameIndex >= this.frameCount) {
                    this.frameIndex = 0;
                }
                try {
                    Thread.sleep(88L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The running flag stops a second thread from starting. hideNotify clears it so the loop ends,
     * and showNotify starts a fresh thread; an older thread that has not yet seen the flag ends
     * when it finds it is no longer the loop.
     */
    public final void startLoop() {
        if (!running) {
            running = true;
            loop = new Thread(this);
            loop.start();
        }
    }

    protected final void paint(Graphics graphics) {
        // Paints a fixed 360 by 640 area whatever the real canvas size.
        graphics.setClip(0, 0, 360, 640);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 360, 640);
        graphics.setColor(0);
        switch (state) {

            case 0: {
                if (panel != null) {
                    panel.paint(graphics);
                    panel.onTick();
                    return;
                }
                return;
            }

            case 1: {
                // animated loading indicator
                graphics.setColor(0);
                graphics.fillRect(0, 0, 360, 640);
                // Anchor 3 is HCENTER | VCENTER, centring the frame at 180, 320.
                graphics.drawRegion(loadingImage, frameSize * frameIndex, 0, frameSize, frameSize, 0, 180, 320, 3);
                return;
            }

            default: {
                return;
            }
        }
    }

    public static void switchTo(TimedPanel panel) {
        // A switch already in progress makes the call return at once, so only one ScreenSwitcher
        // runs at a time.
        if (state == 1) {
            return;
        }
        state = 1;
        AvatarMIDlet.screen.repaint();
        new ScreenSwitcher(panel).start();
    }

    protected final void keyPressed(int keyCode) {
    }

    protected final void keyReleased(int keyCode) {
    }

    protected final void pointerPressed(int x, int y) {
        panel.onPointerPressed(x, y);
        repaint();
    }

    protected final void pointerReleased(int x, int y) {
        panel.onPointerReleased(x, y);
        repaint();
    }

    protected final void pointerDragged(int x, int y) {
        panel.onDrag(x, y);
        repaint();
    }

    public final void hideNotify() {
        panel.onHide();
        running = false;
    }

    public final void showNotify() {
        panel.onShow();
        startLoop();
    }

    static TimedPanel getScreen() {
        return panel;
    }

    static void setScreen(TimedPanel panel) {
        MainCanvas.panel = panel;
    }

    static void resetState(byte b) {
        state = 0;
    }
}
