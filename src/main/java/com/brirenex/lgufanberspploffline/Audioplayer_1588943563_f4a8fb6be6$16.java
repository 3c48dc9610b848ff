/*
 * Download callback bound to one Audioplayer and one AudioItem. It forwards each result, together
 * with the captured item, to Audioplayer.handleDownloadResult, and stores I/O and HTTP error
 * messages in the player's lastMessage for later display.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588943563_f4a8fb6be6$16 implements Downloader.ItemCallback {
	
	final Audioplayer audioplayer;
	
	Audioplayer_1588943563_f4a8fb6be6$16(final Audioplayer audioplayer, AudioItem audioItem) {
		this.audioplayer = audioplayer;
		this.audioItem = audioItem;	}
	
	final AudioItem audioItem;

	@Override
	public final void onResult(DownloadResult result) {
		Audioplayer.handleDownloadResult(audioplayer, audioItem, result);
	}

	
	@Override
	public final void onMessage(String message, int code) {
		// Only codes -3 and -1 record the message; any other code leaves lastMessage
		// unchanged.
		if (code == Downloader.MESSAGE_IO_ERROR) {
			audioplayer.lastMessage = message;
		}
		else if (code == Downloader.MESSAGE_HTTP_ERROR) {
			audioplayer.lastMessage = message;
		}
	}	
};
