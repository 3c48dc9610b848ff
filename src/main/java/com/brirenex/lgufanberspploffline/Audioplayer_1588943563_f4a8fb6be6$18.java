package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588943563_f4a8fb6be6$18 implements Runnable {

	final Audioplayer_1588943563_f4a8fb6be6 this$0;
	
	Audioplayer_1588943563_f4a8fb6be6$18(final Audioplayer_1588943563_f4a8fb6be6 this$0, final AudioItem val$audioItem) {
		this.this$0 = this$0;
		audioItem = val$audioItem;
	}
	
	final AudioItem audioItem;
	
	@Override
	public final void run() {
	    // Fallback with no track info: only the title and description come from the item, all
	    // other fields are blanked.
	    this$0.removeDialog(3);
	    Audioplayer_1588943563_f4a8fb6be6.access$5300(this$0);
	    Audioplayer_1588943563_f4a8fb6be6.access$5500(this$0);
	    this$0.infoTitle = audioItem.title;

	    this$0.infoArtist = "";
	    this$0.infoAlbum = "";
	    this$0.infoYear = "";
	    this$0.infoComment = "";
	    this$0.infoDescription = audioItem.description;

	    Audioplayer_1588943563_f4a8fb6be6.access$5100(this$0);
	    // Set before showDialog(2), as in the track-info path, so the dialog sees loaded fields.
	    this$0.infoLoaded = true;
	    this$0.showDialog(2);
	}
};
