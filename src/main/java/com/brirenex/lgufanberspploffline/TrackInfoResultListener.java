/*
 * Links one Downloader fetch back to Audioplayer: it forwards the result, together with the item,
 * to the player's handler and keeps the latest error message on the player. Both calls come on
 * Downloader's own thread, and each new error overwrites the last.
 */
package com.brirenex.lgufanberspploffline;

final class TrackInfoResultListener implements com.brirenex.lgufanberspploffline.Downloader.ItemCallback {
	final AudioItem item;
	final com.brirenex.lgufanberspploffline.Audioplayer player;
	
	TrackInfoResultListener(Audioplayer player, AudioItem item) {
		this.player = player; this.item = item;
	}
	
	@Override
	public final void onResult(DownloadResult result) {
		// The player, the item and the result are handed over together to the player's static
		// handler.
		Audioplayer.handleDownloadResult(player, item, result);
	}

	@Override
	public final void onMessage(String message, int code) {
		// Only codes -3 and -1 record the message. Any other code is ignored.
		if ((code == Downloader.MESSAGE_IO_ERROR) || (code == Downloader.MESSAGE_HTTP_ERROR))
			player.lastMessage = message;
	}
}
