package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588944162_8d8c62c733$18 implements Runnable {

	final Audioplayer this$0;
	final AudioItem val$a;

	Audioplayer_1588944162_8d8c62c733$18(
			Audioplayer activity, AudioItem item) {
		this.this$0 = activity;
		this.val$a = item;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Audioplayer.resetTrackInfo(this.this$0);
		Audioplayer.updateViews(this.this$0);
		this.this$0.infoTitle = this.val$a.title;
		this.this$0.infoArtist = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoGenre = "";
		this.this$0.infoComment = "";
		this.this$0.infoDescription = this.val$a.description;
		Audioplayer.applyTrackInfo(this.this$0);
		this.this$0.showTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
