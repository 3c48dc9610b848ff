/*
 * Forwards each download result for one audio item to Audioplayer.handleDownloadResult.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588939000_16411f141a$16 implements Downloader.ItemCallback {

	final AudioItem item;
	final Audioplayer outer;

	Audioplayer_1588939000_16411f141a$16(Audioplayer player, AudioItem audioItem) {
		outer = player;
		item = audioItem;
	}

	@Override
	public final void onResult(DownloadResult result) {
		Audioplayer.handleDownloadResult(outer, item, result);
	}

	@Override
	public final void onMessage(String error, int code) {
		// Only IO and HTTP error messages are kept in lastMessage; other codes are ignored.
		if (code == Downloader.MESSAGE_IO_ERROR || code == Downloader.MESSAGE_HTTP_ERROR)
			outer.lastMessage = error;
	}
}
