package com.brirenex.lgufanberspploffline;

/**
 * Shows the info dialog with only title and description. Every other field is blanked, and the views
 * are updated first.
 */
final class ShowInfoRunnable implements Runnable {
	final Audioplayer player;
	final AudioItem item;

	ShowInfoRunnable(Audioplayer player, AudioItem item)  {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void run() {
		player.removeDialog(3);
		Audioplayer.resetTrackInfo(player);
		Audioplayer.updateViews(player);
		player.infoTitle = item.title;
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoGenre = "";
		player.infoComment = "";
		player.infoDescription = item.description;
		Audioplayer.applyTrackInfo(player);
		player.showTrackInfo = true;
		player.showDialog(2);
	}
}
