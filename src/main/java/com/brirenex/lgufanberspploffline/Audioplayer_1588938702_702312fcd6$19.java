/*
 * Runs when track info can't be fetched: it closes dialog 3 and shows a long toast with the
 * unable-to-get-track-info string.
 */
package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588938702_702312fcd6$19 implements Runnable {
	final Audioplayer owner;

	Audioplayer_1588938702_702312fcd6$19(
		Audioplayer audioplayer) {
		owner = audioplayer;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
