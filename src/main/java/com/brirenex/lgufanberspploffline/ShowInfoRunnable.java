package com.brirenex.lgufanberspploffline;

/**
 * Shows the info dialog with only title and path. Every other field is blanked, and the info
 * loader is released first.
 */
final class ShowInfoRunnable implements Runnable {
	final AudioplayerActivity player;
	final AudioItem item;

	ShowInfoRunnable(AudioplayerActivity player, AudioItem item)  {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void run() {
		player.removeDialog(3);
		player.clearTrackInfo();
		player.releaseInfoLoader();
		player.infoTitle = item.title;
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoGenre = "";
		player.infoComment = "";
		player.infoPath = item.path;
		player.updateTrackInfo();
		player.infoReady = true;
		player.showDialog(2);
	}
}
