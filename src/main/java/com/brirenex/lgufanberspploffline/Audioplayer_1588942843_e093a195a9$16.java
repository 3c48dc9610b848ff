/*
 * Download callback tied to one activity and one audio item. Results go to the activity's static
 * download handler, and only IO and HTTP error messages are kept.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588942843_e093a195a9$16 implements Downloader.ItemCallback {
	final Audioplayer audioplayer;

	final AudioItem item;

	Audioplayer_1588942843_e093a195a9$16(Audioplayer activity,
                                         AudioItem audioItem) {
		this.audioplayer = activity;
		this.item = audioItem;
	}

	@Override
	public final void onResult(DownloadResult result) {
		// Passes the stored activity and item, so the handler knows which item the result belongs
		// to.
		Audioplayer.handleDownloadResult(this.audioplayer, this.item, result);
	}

	@Override
	public final void onMessage(String message, int code) {
		// Only codes -3 and -1 update lastMessage; messages with any other code are
		// dropped.
		if (code == Downloader.MESSAGE_IO_ERROR || code == Downloader.MESSAGE_HTTP_ERROR) {
			this.audioplayer.lastMessage = message;
		}
	}
}
