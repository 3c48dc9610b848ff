package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588944162_8d8c62c733$17 implements TrackInfoCallback {

	final Audioplayer_1588944162_8d8c62c733 this$0;
	final AudioItem val$a;

	Audioplayer_1588944162_8d8c62c733$17(
			Audioplayer_1588944162_8d8c62c733 activity, AudioItem item) {
		this.this$0 = activity;
		this.val$a = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Title and URL always come from the item. Missing info blanks artist, album and year.
		this.this$0.removeDialog(3);
		Audioplayer_1588944162_8d8c62c733.clearInfoDisplay(this.this$0);
		this.this$0.trackTitle = this.val$a.title;
		if (info != null) {
			this.this$0.artist = info.artist;
			this.this$0.album = info.album;
			this.this$0.year = info.year;
		} else {
			this.this$0.artist = "";
			this.this$0.album = "";
			this.this$0.year = "";
		}
		this.this$0.comment = "";
		this.this$0.trackUrl = this.val$a.url;
		// Fields are set before this call so the refresh reads the new values. infoLoaded is set
		// before the dialog opens.
		Audioplayer_1588944162_8d8c62c733.refreshTrackFields(this.this$0);
		this.this$0.infoLoaded = true;
		Audioplayer_1588944162_8d8c62c733.dismissLoading(this.this$0);
		this.this$0.showDialog(2);
	}
}
