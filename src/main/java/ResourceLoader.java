final class ResourceLoader extends Thread {
	private AvatarCanvas gameData;

	ResourceLoader(AvatarCanvas gameData) {
		this.gameData = gameData;
	}

	/**
	 * Drops the old page data first so it can be collected before the new thumbnails load, then
	 * fills the current page; no selection (-1) becomes 0.
	 */
	public final void run() {
		AvatarCanvas.setThumbnails(gameData, null);
		AvatarCanvas.setPartNames(gameData, null);
		AvatarCanvas.setPartSlots(gameData, null);
		AvatarCanvas.setThumbnails(gameData, AvatarCanvas.avatar.loadThumbnails(AvatarCanvas.getCurrentPage()));
		AvatarCanvas.setPartNames(gameData, AvatarCanvas.avatar.getOptionNames(AvatarCanvas.getCurrentPage()));
		AvatarCanvas.setPartSlots(gameData, AvatarCanvas.avatar.matchPartKeys(AvatarCanvas.getCurrentPage()));
		AvatarCanvas.setSelectedOption(AvatarCanvas.avatar.getSelection(AvatarCanvas.getCurrentPage()));
		if (AvatarCanvas.getSelectedOption() == -1) {
			AvatarCanvas.setSelectedOption(0);
		}

		// Clears the loading flag only after all page data is set.
		AvatarCanvas.clearLoading(gameData, false);
		System.gc();
	}
}
