package com.brirenex.lgufanberspploffline;

final class TrackInfoDialogRunnable implements Runnable {
	final AudioItem item;
	final Audioplayer_1588946852_ee4766f369 owner;

	TrackInfoDialogRunnable(Audioplayer_1588946852_ee4766f369 player,
			AudioItem item) {
		this.owner = player;
		this.item = item;
	}

	@Override
	public final void run() {
		// Shows dialog 2 with only the item's title and location; artist, album, genre and comment
		// stay empty.
		owner.removeDialog(3);
		owner.clearTrackInfo();
		// Here updateProgress() runs before the fields are filled and before trackInfoAvailable is
		// set.
		owner.updateProgress();
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoLocation = item.location;
		owner.setTrackInfoDialogItems();
		owner.trackInfoAvailable = true;
		owner.showDialog(2);
	}
}
