/*
 * Forwards one audio item's download callbacks to the player: results go to the player's static
 * handler together with the stored item, and I/O or HTTP error messages are saved on the player.
 */
package com.brirenex.lgufanberspploffline;

final class ItemResultListener implements Downloader.ItemCallback {
	final Audioplayer player;
	final AudioItem item;
	
	ItemResultListener(Audioplayer player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onResult(DownloadResult lr) {
		Audioplayer.handleDownloadResult(player, item, lr);
	}
	
	@Override
	public final void onMessage(String message, int errorType) {
		// Only these two error types keep their message
		if (errorType == Downloader.MESSAGE_IO_ERROR || errorType == Downloader.MESSAGE_HTTP_ERROR) {
			// Each such message overwrites the previous one, so only the latest is kept.
			player.lastMessage = message;
		}
	}
}
