package com.brirenex.lgufanberspploffline;

/**
 * This is the fallback when no track info is available. It fills the same fields as the track-info
 * callback, leaving artist, album, genre and comment blank.
 */
final class Audioplayer_1588942843_e093a195a9$18 implements Runnable {
	final Audioplayer_1588942843_e093a195a9 this$0;

	final AudioItem item;

	Audioplayer_1588942843_e093a195a9$18(Audioplayer_1588942843_e093a195a9 activity,
                                         AudioItem audioItem) {
		this.this$0 = activity;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Audioplayer_1588942843_e093a195a9.access$5300(this.this$0);
		// Here access$5500 runs before the fields are set, while the track-info callback runs it
		// after them.
		Audioplayer_1588942843_e093a195a9.access$5500(this.this$0);
		this.this$0.trackTitle = this.item.title;
		this.this$0.trackArtist = "";
		this.this$0.trackAlbum = "";
		this.this$0.trackGenre = "";
		this.this$0.trackComment = "";
		this.this$0.trackSource = this.item.source;
		Audioplayer_1588942843_e093a195a9.access$5100(this.this$0);
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
