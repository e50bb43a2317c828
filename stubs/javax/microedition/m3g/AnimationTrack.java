/*
 * Stand-in for the host's JSR-184 3D renderer (javax.microedition.m3g), which MicroEmulator lacks.
 * Only the members the app calls; nothing is drawn.
 */
package javax.microedition.m3g;

public class AnimationTrack extends Object3D {
    private AnimationController controller;

    public Object3D duplicate() {
        AnimationTrack copy = new AnimationTrack();
        copy.controller = controller;
        return copy;
    }

    public void setController(AnimationController controller) {
        this.controller = controller;
    }
}
