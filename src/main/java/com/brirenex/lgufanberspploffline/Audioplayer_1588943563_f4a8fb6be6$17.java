package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588943563_f4a8fb6be6$17 implements TrackInfoCallback {

	final Audioplayer this$0;
	
	Audioplayer_1588943563_f4a8fb6be6$17(final Audioplayer this$0, AudioItem val$audioItem) {
		this.this$0 = this$0;
		audioItem = val$audioItem;
	}

	final AudioItem audioItem;

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
		this$0.removeDialog(3);
		Audioplayer.resetTrackInfo(this$0);
		this$0.infoTitle = audioItem.title;
		
		if (trackInfo != null) {
			this$0.infoArtist = trackInfo.artist;
			this$0.infoAlbum = trackInfo.album;
			this$0.infoGenre = trackInfo.genre;
		}
		else {
			// Without track info, artist, album and genre are set to empty strings rather than left
			// with a previous item's values.
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}

		this$0.infoComment = "";
		this$0.infoDescription = audioItem.description;

		Audioplayer.applyTrackInfo(this$0);
		// Set before showDialog(2) so the dialog is built from the filled fields.
		this$0.showTrackInfo = true;
		Audioplayer.updateViews(this$0);
		this$0.showDialog(2);
	}
};
