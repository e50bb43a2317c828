/*
 * Stand-in for the host's JSR-184 3D renderer (javax.microedition.m3g), which MicroEmulator lacks.
 * Only the members the app calls; nothing is drawn.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    private final Vector children = new Vector();

    public void addChild(Node child) {
        children.addElement(child);
    }

    public void removeChild(Node child) {
        children.removeElement(child);
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }

    public int getChildCount() {
        return children.size();
    }

    Object3D[] references() {
        Object3D[] refs = new Object3D[children.size()];
        children.copyInto(refs);
        return refs;
    }
}
