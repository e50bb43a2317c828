/*
 * Stand-in for the host's JSR-184 3D renderer (javax.microedition.m3g), which MicroEmulator lacks.
 * Only the members the app calls; nothing is drawn.
 */
package javax.microedition.m3g;

import java.util.Vector;

/**
 * Base of every scene object: a user ID that find matches, and a list of animation tracks.
 */
public abstract class Object3D {
    int userID;
    private final Vector tracks = new Vector();

    /**
     * This object when its user ID matches, else the first match among the objects it refers to.
     */
    public Object3D find(int userID) {
        if (this.userID == userID) {
            return this;
        }
        Object3D[] refs = references();
        for (int i = 0; i < refs.length; i++) {
            Object3D found = refs[i].find(userID);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    Object3D[] references() {
        return new Object3D[0];
    }

    /**
     * Nothing moves here, so the world stays valid for no time.
     */
    public int animate(int time) {
        return 0;
    }

    public void addAnimationTrack(AnimationTrack track) {
        tracks.addElement(track);
    }

    public void removeAnimationTrack(AnimationTrack track) {
        tracks.removeElement(track);
    }

    public AnimationTrack getAnimationTrack(int index) {
        return (AnimationTrack) tracks.elementAt(index);
    }

    public int getAnimationTrackCount() {
        return tracks.size();
    }
}
