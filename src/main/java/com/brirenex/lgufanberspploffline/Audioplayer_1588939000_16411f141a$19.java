/*
 * Dismisses dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588939000_16411f141a$19 implements Runnable {

	final Audioplayer outer;

	Audioplayer_1588939000_16411f141a$19(Audioplayer player) {
		outer = player;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
