/*
 * Stand-in for the host's JSR-184 3D renderer (javax.microedition.m3g), which MicroEmulator lacks.
 * Only the members the app calls; nothing is drawn.
 */
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    private Image2D image;

    public void setImage(Image2D image) {
        this.image = image;
    }
}
