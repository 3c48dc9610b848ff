package com.brirenex.lgufanberspploffline;

final class TrackInfoCallback implements com.brirenex.lgufanberspploffline.TrackLoader.ResultListener {
	final AudioItem item;
	final com.brirenex.lgufanberspploffline.Audioplayer_1588939314_c97f4c4208 player;
	
	TrackInfoCallback(Audioplayer_1588939314_c97f4c4208 player, AudioItem item) {
		this.player = player; this.item = item;
	}
	
	@Override
	public final void onResult(LoadResult result) {
		// The player, the item and the result are handed over together to the player's static
		// handler.
		Audioplayer_1588939314_c97f4c4208.onTrackLoaded(player, item, result);
	}

	@Override
	public final void onError(String pMessage, int pStatus) {
		// Only statuses -3 and -1 record the message. Any other status is ignored.
		if ((pStatus == -3) || (pStatus == -1))
			player.lastErrorMessage = pMessage;
	}
}
