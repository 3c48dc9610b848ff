/*
 * Passes download outcomes for one item back to its Audioplayer. onResult forwards to
 * handleDownloadResult, and onMessage keeps only IO and HTTP error messages in lastMessage,
 * ignoring other codes.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588938702_702312fcd6$16
	implements Downloader.ItemCallback {
	final Audioplayer owner;
	final AudioItem item;

	Audioplayer_1588938702_702312fcd6$16(
		Audioplayer audioplayer,
		AudioItem audioitem) {
		owner = audioplayer;
		item = audioitem;
	}

	@Override
	public final void onResult(DownloadResult loadResult) {
		Audioplayer.handleDownloadResult(owner, item, loadResult);
	}

	@Override
	public final void onMessage(String message, int code) {
		if (code == Downloader.MESSAGE_IO_ERROR || code == Downloader.MESSAGE_HTTP_ERROR)
			owner.lastMessage = message;
	}
}
