/*
 * Download callback bound to one Audioplayer and one AudioItem. It passes each result, together
 * with that item, to Audioplayer.handleDownloadResult, and keeps messages that carry the I/O or
 * HTTP error codes in the player's lastMessage.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588946599_56e4f74b99$16 implements Downloader.ItemCallback {

	final Audioplayer owner;

	final AudioItem item;

	Audioplayer_1588946599_56e4f74b99$16(Audioplayer owner,
			AudioItem item) {

		this.owner = owner;

		this.item = item;

	}

	@Override
	public final void onResult(DownloadResult result) {

		Audioplayer.handleDownloadResult(owner, item, result);

	}

	@Override
	public final void onMessage(String message, int code) {

		// Only codes -3 and -1 are stored. Any other code leaves the previous lastMessage
		// unchanged.
		if (code == Downloader.MESSAGE_IO_ERROR || code == Downloader.MESSAGE_HTTP_ERROR) {

			owner.lastMessage = message;

		}

	}

}
