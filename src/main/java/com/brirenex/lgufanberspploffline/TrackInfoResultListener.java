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
	public final void onMessage(String pMessage, int pStatus) {
		// Only statuses -3 and -1 record the message. Any other status is ignored.
		if ((pStatus == -3) || (pStatus == -1))
			player.lastMessage = pMessage;
	}
}
