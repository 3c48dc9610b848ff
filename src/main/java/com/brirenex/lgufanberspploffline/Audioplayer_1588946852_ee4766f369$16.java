package com.brirenex.lgufanberspploffline;

final class ItemLoadCallback implements Downloader.ItemCallback {
	final AudioItem item;
	final Audioplayer_1588946852_ee4766f369 owner;

	ItemLoadCallback(Audioplayer_1588946852_ee4766f369 player,
			AudioItem item) {
		this.owner = player;
		this.item = item;
	}

	@Override
	public final void onItemLoaded(DownloadResult downloadResult) {
		owner.handleItemLoaded(item, downloadResult);
	}

	@Override
	public final void onError(String url, int errCode) {
		// Only error codes -3 and -1 record the URL on the owner; any other code leaves
		// lastFailedUrl unchanged.
		if ((errCode == -3) || 
				(errCode == -1)) {
			owner.lastFailedUrl = url;
		}
	}
}
