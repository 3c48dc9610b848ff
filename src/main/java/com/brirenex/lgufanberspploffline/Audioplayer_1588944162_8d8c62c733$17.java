package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588944162_8d8c62c733$17 implements TrackInfoCallback {

	final Audioplayer this$0;
	final AudioItem val$a;

	Audioplayer_1588944162_8d8c62c733$17(
			Audioplayer activity, AudioItem item) {
		this.this$0 = activity;
		this.val$a = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Title and description always come from the item. Missing info blanks artist, album and genre.
		this.this$0.removeDialog(3);
		Audioplayer.resetTrackInfo(this.this$0);
		this.this$0.infoTitle = this.val$a.title;
		if (info != null) {
			this.this$0.infoArtist = info.artist;
			this.this$0.infoAlbum = info.album;
			this.this$0.infoGenre = info.genre;
		} else {
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
			this.this$0.infoGenre = "";
		}
		this.this$0.infoComment = "";
		this.this$0.infoDescription = this.val$a.description;
		// Fields are set before this call so the refresh reads the new values. infoLoaded is set
		// before the dialog opens.
		Audioplayer.applyTrackInfo(this.this$0);
		this.this$0.showTrackInfo = true;
		Audioplayer.updateViews(this.this$0);
		this.this$0.showDialog(2);
	}
}
