package com.brirenex.lgufanberspploffline;

/**
 * This fills the activity's track fields for the captured item, removes dialog 3 and shows dialog
 * 2.
 */
final class Audioplayer_1588942843_e093a195a9$17 implements TrackInfoCallback {
	final Audioplayer_1588942843_e093a195a9 this$0;

	final AudioItem item;

	Audioplayer_1588942843_e093a195a9$17(Audioplayer_1588942843_e093a195a9 activity,
                                         AudioItem audioItem) {
		this.this$0 = activity;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		Audioplayer_1588942843_e093a195a9.access$5300(this.this$0);
		this.this$0.trackTitle = this.item.title;
		// A null trackInfo blanks artist, album and genre so values from an earlier track don't
		// linger. The title and source always come from the item.
		if (trackInfo != null) {
			this.this$0.trackArtist = trackInfo.artist;
			this.this$0.trackAlbum = trackInfo.album;
			this.this$0.trackGenre = trackInfo.genre;
		} else {
			this.this$0.trackArtist = "";
			this.this$0.trackAlbum = "";
			this.this$0.trackGenre = "";
		}
		this.this$0.trackComment = "";
		this.this$0.trackSource = this.item.source;
		Audioplayer_1588942843_e093a195a9.access$5100(this.this$0);
		this.this$0.showingTrackInfo = true;
		Audioplayer_1588942843_e093a195a9.access$5500(this.this$0);
		this.this$0.showDialog(2);
	}
}
