/*
 * Runnable that closes the player's dialog 3, then shows a long toast with the
 * unable_to_get_track_info string over the player.
 */
package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	
	final com.brirenex.lgufanberspploffline.Audioplayer player;
	
	TrackInfoErrorRunnable(Audioplayer player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
