package com.brirenex.lgufanberspploffline;

final class TrackInfoLoadCallback implements TrackInfoCallback {
	final AudioItem item;
	final Audioplayer_1588946852_ee4766f369 owner;

	TrackInfoLoadCallback(Audioplayer_1588946852_ee4766f369 player,
			AudioItem item) {
		this.owner = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo result) {
		// Dialog 3 is removed before the info fields are rebuilt and dialog 2 is shown.
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.infoTitle = item.title;
		// With no result, artist, album and genre are shown empty; title and location always come
		// from the item.
		if (result != null) {
			owner.infoArtist = result.artist;
			owner.infoAlbum = result.album;
			owner.infoGenre = result.genre;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		owner.infoComment = "";
		owner.infoLocation = item.location;
		owner.setTrackInfoDialogItems();
		// trackInfoAvailable is set and progress updated before dialog 2 is shown.
		owner.trackInfoAvailable = true;
		owner.updateProgress();
		owner.showDialog(2);
	}
}
