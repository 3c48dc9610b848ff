package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588944162_8d8c62c733$17 implements TrackInfoCallback {

	final Audioplayer audioplayer;
	final AudioItem item;

	Audioplayer_1588944162_8d8c62c733$17(
			Audioplayer activity, AudioItem item) {
		this.audioplayer = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Title and description always come from the item. Missing info blanks artist, album and genre.
		this.audioplayer.removeDialog(3);
		Audioplayer.resetTrackInfo(this.audioplayer);
		this.audioplayer.infoTitle = this.item.title;
		if (info != null) {
			this.audioplayer.infoArtist = info.artist;
			this.audioplayer.infoAlbum = info.album;
			this.audioplayer.infoGenre = info.genre;
		} else {
			this.audioplayer.infoArtist = "";
			this.audioplayer.infoAlbum = "";
			this.audioplayer.infoGenre = "";
		}
		this.audioplayer.infoComment = "";
		this.audioplayer.infoDescription = this.item.description;
		// Fields are set before this call so the refresh reads the new values. showTrackInfo is set
		// before the dialog opens.
		Audioplayer.applyTrackInfo(this.audioplayer);
		this.audioplayer.showTrackInfo = true;
		Audioplayer.updateViews(this.audioplayer);
		this.audioplayer.showDialog(2);
	}
}
