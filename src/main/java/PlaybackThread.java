/*
 * Applies the selected option on a worker thread. It requests a repaint, sleeps 10 ms and passes
 * the current page and option to AvatarCanvas.avatar.changeOption. When that returns true on page
 * 2, it closes any existing player and starts music for the option.
 */
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class PlaybackThread extends Thread {
	private AvatarCanvas owner;

	PlaybackThread(AvatarCanvas owner) {
		this.owner = owner;
	}

	public final void run() {
		try {
			AvatarMIDlet.screen.repaint();
			try {
				Thread.sleep(10L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (AvatarCanvas.avatar
					.changeOption(AvatarCanvas.getCurrentPage(), AvatarCanvas.getSelectedOption())) {
				if (AvatarCanvas.getCurrentPage() == 2) {
					if (
						AvatarCanvas.getPlayer(this.owner) != null) {
						try {

							// A started player is stopped and deallocated before close. A
							// MediaException is logged, and playMusic still runs.
							if (
								AvatarCanvas.getPlayer(this.owner).getState() == Player.STARTED) {
								AvatarCanvas.getPlayer(this.owner).stop();
								AvatarCanvas.getPlayer(this.owner).deallocate();
							}
							AvatarCanvas.getPlayer(this.owner).close();
							AvatarCanvas.clearPlayer(this.owner,null);
						}catch (MediaException ex) {
							ex.printStackTrace();
							System.out.println("音乐初始化失败");
						}
					}

					AvatarCanvas.playMusic(this.owner,AvatarCanvas.getSelectedOption());
				}

			}
			AvatarCanvas.clearChanging(this.owner,false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Clears the changing flag even when an exception escapes.
			AvatarCanvas.clearChanging(this.owner,false);
		}
	}
}
