/*
 * Stand-in for the host's JSR-184 3D renderer (javax.microedition.m3g), which MicroEmulator lacks.
 * Only the members the app calls; nothing is drawn.
 */
package javax.microedition.m3g;

/**
 * A mesh bound to a skeleton Group; its texture stands where its appearance would hold it.
 */
public class SkinnedMesh extends Mesh {
    private final Group skeleton;
    private final Texture2D texture;

    SkinnedMesh(Group skeleton, Texture2D texture) {
        this.skeleton = skeleton;
        this.texture = texture;
    }

    public Group getSkeleton() {
        return skeleton;
    }

    Object3D[] references() {
        return new Object3D[] { skeleton, texture };
    }
}
