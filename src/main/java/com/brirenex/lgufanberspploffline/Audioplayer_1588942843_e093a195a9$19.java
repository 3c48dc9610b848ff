package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

/**
 * This only removes dialog 3 and shows a failure message. The track fields and showingTrackInfo
 * are left as they were.
 */
final class Audioplayer_1588942843_e093a195a9$19 implements Runnable {
	final Audioplayer this$0;

	Audioplayer_1588942843_e093a195a9$19(Audioplayer activity) {
		this.this$0 = activity;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		// 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
