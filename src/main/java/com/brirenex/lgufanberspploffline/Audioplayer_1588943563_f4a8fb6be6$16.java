package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588943563_f4a8fb6be6$16 implements Downloader.ItemCallback {
	
	final Audioplayer this$0;
	
	Audioplayer_1588943563_f4a8fb6be6$16(final Audioplayer this$0, AudioItem val$audioItem) {
		this.this$0 = this$0;
		audioItem = val$audioItem;	}
	
	final AudioItem audioItem;

	@Override
	public final void onResult(DownloadResult result) {
		// Forwards the result together with the item this listener was created for.
		Audioplayer.handleDownloadResult(this$0, audioItem, result);
	}

	
	@Override
	public final void onMessage(String description, int status) {
		// Only statuses -3 and -1 record the description; any other status leaves errorDescription
		// unchanged.
		if (status == -3) {
			this$0.lastMessage = description;
		}
		else if (status == -1) {
			this$0.lastMessage = description;
		}
	}	
};
