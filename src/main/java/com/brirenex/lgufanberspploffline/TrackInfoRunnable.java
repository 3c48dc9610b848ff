package com.brirenex.lgufanberspploffline;

final class TrackInfoRunnable implements Runnable {

	final AudioItem item;
	final com.brirenex.lgufanberspploffline.Audioplayer_1588939314_c97f4c4208 player;
	
	TrackInfoRunnable(Audioplayer_1588939314_c97f4c4208 player, AudioItem item) {
		this.player = player; this.item = item;
	}
	
	@Override
	public final void run() {
		// Fallback that shows dialog 2 with only the item's name and path; all other track fields
		// are empty.
		player.removeDialog(3);
		Audioplayer_1588939314_c97f4c4208.clearTrackInfo(this.player);
		// The dialog is prepared before the fields below are assigned, which is the reverse of
		// TrackInfoLoadedCallback.
		Audioplayer_1588939314_c97f4c4208.prepareTrackInfoDialog(this.player);
		this.player.trackName = this.item.name;
		this.player.trackTitle = "";
		this.player.trackArtist = "";
		this.player.trackAlbum = "";
		this.player.trackComment = "";
		this.player.trackPath = this.item.path;
		Audioplayer_1588939314_c97f4c4208.updateTrackInfo(this.player);
		this.player.trackInfoReady = true;
		this.player.showDialog(2);
	}
}
