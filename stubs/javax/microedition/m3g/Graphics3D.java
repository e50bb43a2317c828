/*
 * Stand-in for the host's JSR-184 3D renderer (javax.microedition.m3g), which MicroEmulator lacks.
 * Only the members the app calls; nothing is drawn.
 */
package javax.microedition.m3g;

/**
 * Nothing is drawn into the bound target.
 */
public class Graphics3D {
    private static Graphics3D instance;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
    }

    public void setViewport(int x, int y, int width, int height) {
    }

    public void render(World world) {
    }

    public void releaseTarget() {
    }
}
