/*
 * Closes dialog 3 and shows a long toast saying the track information could not be obtained.
 */
package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588946852_ee4766f369$19 implements Runnable {
	final Audioplayer owner;

	Audioplayer_1588946852_ee4766f369$19(Audioplayer player) {
		this.owner = player;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG).show();
	}
}
