package com.brirenex.lgufanberspploffline;

final class TrackInfoLoadedCallback implements InfoCallback {
	
	final AudioItem item;
	final com.brirenex.lgufanberspploffline.Audioplayer_1588939314_c97f4c4208 player;
	
	TrackInfoLoadedCallback(Audioplayer_1588939314_c97f4c4208 player, AudioItem item) {
		this.player = player; this.item = item;
	}
	
	@Override
	public final void onInfoLoaded(TrackInfo info) {
		// Dialog 3 is removed before dialog 2 is shown with the new details.
		this.player.removeDialog(3);
		Audioplayer_1588939314_c97f4c4208.clearTrackInfo(this.player);
		this.player.trackName = this.item.name;
		// A null info still shows the dialog, with an empty title, artist and album.
		if (info != null) {
			this.player.trackTitle = info.title;
			this.player.trackArtist = info.artist;
			this.player.trackAlbum = info.album;
		} else {
			this.player.trackTitle = "";
			this.player.trackArtist = "";
			this.player.trackAlbum = "";
		}
		this.player.trackComment = "";
		this.player.trackPath = this.item.path;
		Audioplayer_1588939314_c97f4c4208.updateTrackInfo(this.player);
		// The flag is set before the dialog is prepared and shown. Unlike TrackInfoRunnable,
		// preparation here happens after the fields are filled.
		this.player.trackInfoReady = true;
		Audioplayer_1588939314_c97f4c4208.prepareTrackInfoDialog(this.player);
		this.player.showDialog(2);
	}
}
