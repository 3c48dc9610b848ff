package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

/**
 * This only removes dialog 3 and shows a failure message. The track fields and showTrackInfo
 * are left as they were.
 */
final class Audioplayer_1588942843_e093a195a9$19 implements Runnable {
	final Audioplayer audioplayer;

	Audioplayer_1588942843_e093a195a9$19(Audioplayer activity) {
		this.audioplayer = activity;
	}

	@Override
	public final void run() {
		this.audioplayer.removeDialog(3);
		// 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
