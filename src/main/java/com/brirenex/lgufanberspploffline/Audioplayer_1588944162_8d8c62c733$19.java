/*
 * When track info can't be fetched, closes dialog 3 and shows a long toast saying so.
 */
package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588944162_8d8c62c733$19 implements Runnable {

	final Audioplayer audioplayer;

	Audioplayer_1588944162_8d8c62c733$19(
			Audioplayer activity) {
		this.audioplayer = activity;
	}

	@Override
	public final void run() {
		this.audioplayer.removeDialog(3);
		Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
