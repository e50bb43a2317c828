/**
 * Runs AvatarCanvas.saveAnimation(owner, false) on a separate thread.
 */
final class FlagClearThread extends Thread {
	private AvatarCanvas owner;

	FlagClearThread(AvatarCanvas owner) {
		this.owner = owner;
	}

	public final void run() {
		 AvatarCanvas.saveAnimation(owner,false);
	}
}
