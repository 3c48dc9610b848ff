package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588943563_f4a8fb6be6$18 implements Runnable {

	final Audioplayer this$0;
	
	Audioplayer_1588943563_f4a8fb6be6$18(final Audioplayer this$0, final AudioItem val$audioItem) {
		this.this$0 = this$0;
		audioItem = val$audioItem;
	}
	
	final AudioItem audioItem;
	
	@Override
	public final void run() {
	    // Fallback with no track info: only the title and description come from the item, all
	    // other fields are blanked.
	    this$0.removeDialog(3);
	    Audioplayer.resetTrackInfo(this$0);
	    Audioplayer.updateViews(this$0);
	    this$0.infoTitle = audioItem.title;

	    this$0.infoArtist = "";
	    this$0.infoAlbum = "";
	    this$0.infoGenre = "";
	    this$0.infoComment = "";
	    this$0.infoDescription = audioItem.description;

	    Audioplayer.applyTrackInfo(this$0);
	    // Set before showDialog(2), as in the track-info path, so the dialog sees loaded fields.
	    this$0.showTrackInfo = true;
	    this$0.showDialog(2);
	}
};
