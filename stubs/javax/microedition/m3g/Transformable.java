/*
 * Stand-in for the host's JSR-184 3D renderer (javax.microedition.m3g), which MicroEmulator lacks.
 * Only the members the app calls; nothing is drawn.
 */
package javax.microedition.m3g;

/**
 * Keeps a translation and an orientation (a unit quaternion x, y, z, w).
 */
public abstract class Transformable extends Object3D {
    private final float[] translation = new float[3];
    private final float[] orientation = { 0, 0, 0, 1 };

    public void translate(float tx, float ty, float tz) {
        translation[0] += tx;
        translation[1] += ty;
        translation[2] += tz;
    }

    public void setTranslation(float tx, float ty, float tz) {
        translation[0] = tx;
        translation[1] = ty;
        translation[2] = tz;
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        setRotation(orientation, angle, ax, ay, az);
    }

    /**
     * Multiplies the orientation on the right by the given rotation, in degrees.
     */
    public void postRotate(float angle, float ax, float ay, float az) {
        float[] r = new float[4];
        setRotation(r, angle, ax, ay, az);
        float[] q = orientation;
        float x = q[3] * r[0] + q[0] * r[3] + q[1] * r[2] - q[2] * r[1];
        float y = q[3] * r[1] - q[0] * r[2] + q[1] * r[3] + q[2] * r[0];
        float z = q[3] * r[2] + q[0] * r[1] - q[1] * r[0] + q[2] * r[3];
        float w = q[3] * r[3] - q[0] * r[0] - q[1] * r[1] - q[2] * r[2];
        q[0] = x;
        q[1] = y;
        q[2] = z;
        q[3] = w;
    }

    /**
     * An angle of 0 or a zero axis gives no rotation.
     */
    private static void setRotation(float[] q, float angle, float ax, float ay, float az) {
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (angle == 0 || length == 0) {
            q[0] = q[1] = q[2] = 0;
            q[3] = 1;
            return;
        }
        double half = Math.toRadians(angle) / 2;
        float s = (float) Math.sin(half) / length;
        q[0] = ax * s;
        q[1] = ay * s;
        q[2] = az * s;
        q[3] = (float) Math.cos(half);
    }
}
