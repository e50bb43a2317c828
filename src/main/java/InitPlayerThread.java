/**
 * Runs AvatarCanvas.sendEmail for its owner on a separate thread.
 */
final class InitPlayerThread extends Thread {
	private AvatarCanvas owner;

	InitPlayerThread(AvatarCanvas owner) {
		this.owner = owner;
	}

	public final void run() {
		AvatarCanvas.sendEmail(this.owner);
	}
}
