/*
 * Panel that draws a background image, loading the portrait or landscape version on first paint,
 * and opens a StartupAlert on a press once it has painted.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressPanel extends TimedPanel {

    private Image background;

    private boolean painted;

    public final void release() {
        this.background = null;
    }

    public final void paint(Graphics graphics) {
        if (MainCanvas.portrait) {
            if (this.background == null) {
                this.background = ImageLoader.loadImage("/vertical.png");
            }
            graphics.drawImage(this.background, 0, 0, 0);
            this.painted = true;
            return;
        }
        if (this.background == null) {
            this.background = ImageLoader.loadImage("/horizontal.png");
        }
        // Transform 5 rotates the landscape image by 90 degrees, and anchor 3 centres it at 180,
        // 320.
        graphics.drawRegion(this.background, 0, 0, this.background.getWidth(), this.background.getHeight(), 5, 180, 320, 3);
        this.painted = true;
    }

    public final void onPointerPressed(int x, int y) {
        // Presses before the first paint are ignored.
        if (this.painted) {
            AvatarMIDlet.showDisplayable(new StartupAlert());
        }
    }

    public final void onPointerReleased(int x, int y) {
    }
}
