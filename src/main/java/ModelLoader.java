/*
 * Loads M3G content into a World, hands parts of it to callers, and copies animation tracks onto a
 * skinned mesh's skeleton. loadWorld chooses its loading route like ImageLoader, by
 * UiTheme.showHint and a "file" prefix, and loadGroup and loadMainNode call it and detach children
 * from the World it returns. applyAnimation finds the first skinned mesh depth-first and replaces
 * its skeleton's tracks through copyAnimationTracks.
 */
import java.io.IOException;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.World;

public final class ModelLoader {
	static { 
		new ModelLoader();
	}
	

	public static World loadWorld(String filename){
		Object3D[] ret = null;
		System.out.println("filename = " + filename);
		try{
            if( UiTheme.showHint ) {
				if( filename.startsWith("file") ) {
					filename = filename.substring(17);
					System.out.println("filename = " + filename);
					ret = Loader.load(filename);
				}
				else {
					ret = Loader.load(filename);
				}
			}
            else {
                if( filename.startsWith("file") ) {
                    byte[] bb = ImageUtils.readFile(filename);
                    ret = Loader.load(bb, 0);
                }
                else {
                    ret = Loader.load(filename);
                }
            }
			// A null result is handled like a SecurityException: the UI is locked, the intro
			// screen is shown, and null is returned.
			if(ret == null) {
                UiTheme.locked = true;
                AvatarMIDlet.showIntroScreen();
				return null;
            }
			System.out.println("Load " + filename + " 成功!");
		}
		catch(final SecurityException e) {
        	UiTheme.locked = true;
        	AvatarMIDlet.showIntroScreen();
        	e.printStackTrace();
            return null;
        }
        catch(Exception e1){
            e1.printStackTrace();
			System.out.println("Load " + filename + " 失败!");
			// On any other failure with nothing loaded yet, one more Loader.load is tried with the
			// name as it now stands, which is already trimmed if the showHint branch cut it.
			if(ret == null){
				try{
					ret = Loader.load(filename);
				}
				catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		
		// Returns the first World among the loaded roots, or null if loading failed or none of the
		// roots is a World.
		for(int i=0; ret != null && i<ret.length; i++){
			if(ret[i] instanceof World )
				return (World)ret[i];
		}
		return null;
	}
	
	// moves every non-light child of the loaded world into a new group
	public static Group loadGroup(String filename){
		Group group = new Group();
		Group world = loadWorld(filename);
		
		if(world == null) return null;
		
		// Children are collected first and moved afterwards, since removing them inside the index
		// loop would shift later children and skip some. An M3G node can have only one parent, so
		// each is removed from the world before being added to the group.
		Node[] gMesh = new Node[world.getChildCount()];
		int meshCount = 0;
		for(int i=0; i < world.getChildCount(); i++){
			if(!(world.getChild(i) instanceof Light)){
				gMesh[meshCount] = world.getChild(i);
				meshCount++;
			}
		}
		for(int i=0; i < meshCount; i++) {
			world.removeChild(gMesh[i]);
			group.addChild(gMesh[i]);
		}
		
		return group;
	}
	
	public static Node loadMainNode(String filename){
		Group world;
		world = loadWorld(filename);
		
		if(world == null) return null;
		
		// Detaches and returns the first child that is a Group or a Mesh (SkinnedMesh is a Mesh
		// subclass), so the caller can attach it elsewhere; lights and other nodes are skipped.
		for(int i=0; i < world.getChildCount(); i++) {
			Node sub = world.getChild(i);
			if(sub instanceof Group || sub instanceof Mesh || sub instanceof SkinnedMesh){
				world.removeChild(sub);
				return sub;
			}
		}
		
		return null;
	}

	public static void applyAnimation(Group motionUnit, Group model, AnimationController controller){
		SkinnedMesh smesh = findSkinnedMesh(model);
		// If the model holds no SkinnedMesh, smesh is null, and the resulting exception is caught
		// and printed here.
		try{
			copyAnimationTracks(motionUnit, smesh.getSkeleton(), controller);
		}
		catch(Exception e){
			e.printStackTrace();
			System.out.println("匹配动作失败3!");
		}
	}

	/**
	 * Searches depth-first through Group children in child order and returns null when no
	 * SkinnedMesh is found.
	 */
	private static SkinnedMesh findSkinnedMesh(Group m){
		for(int i = 0; i < m.getChildCount(); i++){
			if(m.getChild(i) instanceof SkinnedMesh){
				return (SkinnedMesh)m.getChild(i);
			}
			else if(m.getChild(i) instanceof Group){
				SkinnedMesh smesh = findSkinnedMesh((Group)m.getChild(i));
				if(smesh != null)
					return smesh;
			}
		}
		return null;
	}

	private static void copyAnimationTracks(Group m1, Group m2, AnimationController controller){
		// cleanup region
		while(m2.getAnimationTrackCount() > 0){
			// Removes every existing track first, so the target ends up with exactly the source's
			// tracks.
			m2.removeAnimationTrack(m2.getAnimationTrack(0));
		}
		for(int i = 0; i < m1.getAnimationTrackCount(); i++){
            if( controller != null ) {
                // With a controller, each track is duplicated and bound to it, leaving the source
                // tracks unchanged. Without one, the same track objects are shared by both trees.
                AnimationTrack at = (AnimationTrack) m1.getAnimationTrack(i).duplicate();
                at.setController(controller);
                m2.addAnimationTrack(at);
            }
            else {
                m2.addAnimationTrack(m1.getAnimationTrack(i));
            }
		}

		// Pairs children by position, walking only pairs where both are Groups; extra children on
		// the longer side are left alone.
		for(int i = 0; i < m1.getChildCount() && i < m2.getChildCount(); i++){
			if(m1.getChild(i) instanceof Group && m2.getChild(i) instanceof Group){
				copyAnimationTracks((Group)m1.getChild(i), (Group)m2.getChild(i), controller);
			}
		}
	}
}
