package com.brirenex.lgufanberspploffline;

final class TrackInfoRunnable implements Runnable {

	final AudioItem item;
	final com.brirenex.lgufanberspploffline.Audioplayer player;
	
	TrackInfoRunnable(Audioplayer player, AudioItem item) {
		this.player = player; this.item = item;
	}
	
	@Override
	public final void run() {
		// Fallback that shows dialog 2 with only the item's title and description; all other track fields
		// are empty.
		player.removeDialog(3);
		Audioplayer.resetTrackInfo(this.player);
		// The dialog is prepared before the fields below are assigned, which is the reverse of
		// TrackInfoLoadedCallback.
		Audioplayer.updateViews(this.player);
		this.player.infoTitle = this.item.title;
		this.player.infoArtist = "";
		this.player.infoAlbum = "";
		this.player.infoGenre = "";
		this.player.infoComment = "";
		this.player.infoDescription = this.item.description;
		Audioplayer.applyTrackInfo(this.player);
		this.player.showTrackInfo = true;
		this.player.showDialog(2);
	}
}
