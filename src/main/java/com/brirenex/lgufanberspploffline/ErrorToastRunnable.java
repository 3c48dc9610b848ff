/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {
	final Audioplayer player;
	
	ErrorToastRunnable(Audioplayer player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		// The dialog goes first, so it does not stay open behind the toast.
		player.removeDialog(3);
		Toast.makeText(player, com.brirenex.lgufanberspploffline.R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
