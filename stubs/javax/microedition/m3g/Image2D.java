/*
 * Stand-in for the host's JSR-184 3D renderer (javax.microedition.m3g), which MicroEmulator lacks.
 * Only the members the app calls; nothing is drawn.
 */
package javax.microedition.m3g;

public class Image2D extends Object3D {
    public static final int RGBA = 100;

    private final Object image;

    public Image2D(int format, Object image) {
        this.image = image;
    }
}
