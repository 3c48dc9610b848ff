package com.brirenex.lgufanberspploffline;

final class ItemLoadCallback implements Downloader.ItemCallback {
	final AudioItem item;
	final Audioplayer owner;

	ItemLoadCallback(Audioplayer player,
			AudioItem item) {
		this.owner = player;
		this.item = item;
	}

	@Override
	public final void onResult(DownloadResult downloadResult) {
		Audioplayer.handleDownloadResult(owner, item, downloadResult);
	}

	@Override
	public final void onMessage(String message, int errCode) {
		// Only error codes -3 and -1 record the message on the owner; any other code leaves
		// lastMessage unchanged.
		if ((errCode == Downloader.MESSAGE_IO_ERROR) || 
				(errCode == Downloader.MESSAGE_HTTP_ERROR)) {
			owner.lastMessage = message;
		}
	}
}
