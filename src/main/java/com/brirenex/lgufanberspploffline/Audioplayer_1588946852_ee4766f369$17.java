package com.brirenex.lgufanberspploffline;

final class TrackInfoLoadCallback implements TrackInfoCallback {
	final AudioItem item;
	final Audioplayer owner;

	TrackInfoLoadCallback(Audioplayer player,
			AudioItem item) {
		this.owner = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo result) {
		// Dialog 3 is removed before the info fields are rebuilt and dialog 2 is shown.
		owner.removeDialog(3);
		Audioplayer.resetTrackInfo(owner);
		owner.infoTitle = item.title;
		// With no result, artist, album and genre are shown empty; title and description always come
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
		owner.infoDescription = item.description;
		Audioplayer.applyTrackInfo(owner);
		// showTrackInfo is set and the views updated before dialog 2 is shown.
		owner.showTrackInfo = true;
		Audioplayer.updateViews(owner);
		owner.showDialog(2);
	}
}
