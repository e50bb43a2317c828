/*
 * Stand-in for the host's JSR-184 3D renderer (javax.microedition.m3g), which MicroEmulator lacks.
 * Only the members the app calls; nothing is drawn.
 */
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the named resource and gives every model the same shape: a World holding its active
 * Camera and one SkinnedMesh, whose skeleton is a Group with one animation track and whose
 * texture has user ID 11.
 */
public class Loader {
    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("Resource not found: " + name);
        }
        try {
            while (in.read() != -1) {
            }
        } finally {
            in.close();
        }
        return model();
    }

    public static Object3D[] load(byte[] data, int offset) throws IOException {
        return model();
    }

    private static Object3D[] model() {
        World world = new World();
        Camera camera = new Camera();
        world.addChild(camera);
        world.setActiveCamera(camera);
        Texture2D texture = new Texture2D();
        texture.userID = 11;
        Group skeleton = new Group();
        skeleton.addAnimationTrack(new AnimationTrack());
        world.addChild(new SkinnedMesh(skeleton, texture));
        return new Object3D[] { world };
    }
}
