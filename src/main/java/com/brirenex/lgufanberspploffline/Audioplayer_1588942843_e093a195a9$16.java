package com.brirenex.lgufanberspploffline;

/**
 * This passes the download result for the captured item to the activity and keeps some status
 * messages.
 */
final class Audioplayer_1588942843_e093a195a9$16 implements Downloader.ItemCallback {
	final Audioplayer this$0;

	final AudioItem item;

	Audioplayer_1588942843_e093a195a9$16(Audioplayer activity,
                                         AudioItem audioItem) {
		this.this$0 = activity;
		this.item = audioItem;
	}

	@Override
	public final void onResult(DownloadResult result) {
		Audioplayer.handleDownloadResult(this.this$0, this.item, result);
	}

	@Override
	public final void onMessage(String message, int code) {
		// Only codes -3 and -1 update lastDownloadMessage; messages with any other code are
		// dropped.
		if (code == -3 || code == -1) {
			this.this$0.lastMessage = message;
		}
	}
}
