/**
 * Runs AvatarCanvas.saveImage(owner, false) on a separate thread.
 */
final class FlagResetThread extends Thread {
	private AvatarCanvas owner;

	FlagResetThread(AvatarCanvas owner) {
		this.owner = owner;
	}

	public final void run() {
		AvatarCanvas.saveImage(owner, false);
	}
}
