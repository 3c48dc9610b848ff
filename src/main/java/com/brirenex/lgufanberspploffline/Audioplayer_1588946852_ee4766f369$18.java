package com.brirenex.lgufanberspploffline;

final class TrackInfoDialogRunnable implements Runnable {
	final AudioItem item;
	final Audioplayer owner;

	TrackInfoDialogRunnable(Audioplayer player,
			AudioItem item) {
		this.owner = player;
		this.item = item;
	}

	@Override
	public final void run() {
		// Shows dialog 2 with only the item's title and description; artist, album, genre and comment
		// stay empty.
		owner.removeDialog(3);
		Audioplayer.resetTrackInfo(owner);
		// Here updateViews() runs before the fields are filled and before showTrackInfo is
		// set.
		Audioplayer.updateViews(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoDescription = item.description;
		Audioplayer.applyTrackInfo(owner);
		owner.showTrackInfo = true;
		owner.showDialog(2);
	}
}
