package com.brirenex.lgufanberspploffline;

/**
 * Forwards one item's load result to the player. Errors only update the player's last error
 * message.
 */
final class ItemResultListener implements TrackLoader.ResultListener {
	final AudioplayerActivity player;
	final AudioItem item;
	
	ItemResultListener(AudioplayerActivity player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onResult(LoadResult lr) {
		player.handleLoadResult(item, lr);
	}
	
	@Override
	public final void onError(String message, int errorType) {
		// Only these two error types keep their message
		if (errorType == -3 || errorType == -1) {
			player.lastErrorMessage = message;
		}
	}
}
