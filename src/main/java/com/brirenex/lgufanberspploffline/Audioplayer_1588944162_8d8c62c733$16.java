/*
 * Receives download callbacks for one audio item. The result goes to
 * Audioplayer.handleDownloadResult, and an I/O or HTTP error message is kept as lastMessage.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588944162_8d8c62c733$16 implements Downloader.ItemCallback {

	final Audioplayer audioplayer;
	final AudioItem item;

	Audioplayer_1588944162_8d8c62c733$16(
			Audioplayer activity, AudioItem item) {
		this.audioplayer = activity;
		this.item = item;
	}

	@Override
	public final void onResult(DownloadResult result) {
		Audioplayer.handleDownloadResult(this.audioplayer, this.item, result);
	}

	@Override
	public final void onMessage(String message, int code) {
		// Messages with any other code are ignored.
		if ((code == Downloader.MESSAGE_IO_ERROR) || (code == Downloader.MESSAGE_HTTP_ERROR)) {
			this.audioplayer.lastMessage = message;
		}
	}
}
