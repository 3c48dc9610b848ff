package com.brirenex.lgufanberspploffline;

/**
 * This fills the activity's track fields for the captured item, removes dialog 3 and shows dialog
 * 2.
 */
final class Audioplayer_1588942843_e093a195a9$17 implements TrackInfoCallback {
	final Audioplayer this$0;

	final AudioItem item;

	Audioplayer_1588942843_e093a195a9$17(Audioplayer activity,
                                         AudioItem audioItem) {
		this.this$0 = activity;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		Audioplayer.resetTrackInfo(this.this$0);
		this.this$0.infoTitle = this.item.title;
		// A null trackInfo blanks artist, album and genre so values from an earlier track don't
		// linger. The title and description always come from the item.
		if (trackInfo != null) {
			this.this$0.infoArtist = trackInfo.artist;
			this.this$0.infoAlbum = trackInfo.album;
			this.this$0.infoGenre = trackInfo.genre;
		} else {
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
			this.this$0.infoGenre = "";
		}
		this.this$0.infoComment = "";
		this.this$0.infoDescription = this.item.description;
		Audioplayer.applyTrackInfo(this.this$0);
		this.this$0.showTrackInfo = true;
		Audioplayer.updateViews(this.this$0);
		this.this$0.showDialog(2);
	}
}
