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
	public final void onMessage(String url, int errCode) {
		// Only error codes -3 and -1 record the URL on the owner; any other code leaves
		// lastFailedUrl unchanged.
		if ((errCode == -3) || 
				(errCode == -1)) {
			owner.lastMessage = url;
		}
	}
}
