package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588944162_8d8c62c733$18 implements Runnable {

	final Audioplayer_1588944162_8d8c62c733 this$0;
	final AudioItem val$a;

	Audioplayer_1588944162_8d8c62c733$18(
			Audioplayer_1588944162_8d8c62c733 activity, AudioItem item) {
		this.this$0 = activity;
		this.val$a = item;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Audioplayer_1588944162_8d8c62c733.clearInfoDisplay(this.this$0);
		Audioplayer_1588944162_8d8c62c733.dismissLoading(this.this$0);
		this.this$0.trackTitle = this.val$a.title;
		this.this$0.artist = "";
		this.this$0.album = "";
		this.this$0.year = "";
		this.this$0.comment = "";
		this.this$0.trackUrl = this.val$a.url;
		Audioplayer_1588944162_8d8c62c733.refreshTrackFields(this.this$0);
		this.this$0.infoLoaded = true;
		this.this$0.showDialog(2);
	}
}
