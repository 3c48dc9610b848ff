package com.brirenex.lgufanberspploffline;

/**
 * This is the fallback when no track info is available. It fills the same fields as the track-info
 * callback, leaving artist, album, genre and comment blank.
 */
final class Audioplayer_1588942843_e093a195a9$18 implements Runnable {
	final Audioplayer this$0;

	final AudioItem item;

	Audioplayer_1588942843_e093a195a9$18(Audioplayer activity,
                                         AudioItem audioItem) {
		this.this$0 = activity;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Audioplayer.resetTrackInfo(this.this$0);
		// Here access$5500 runs before the fields are set, while the track-info callback runs it
		// after them.
		Audioplayer.updateViews(this.this$0);
		this.this$0.infoTitle = this.item.title;
		this.this$0.infoArtist = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoGenre = "";
		this.this$0.infoComment = "";
		this.this$0.infoDescription = this.item.description;
		Audioplayer.applyTrackInfo(this.this$0);
		this.this$0.showTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
