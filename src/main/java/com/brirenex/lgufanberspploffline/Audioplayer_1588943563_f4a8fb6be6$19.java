package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588943563_f4a8fb6be6$19 implements Runnable {

	final Audioplayer audioplayer;
	
	Audioplayer_1588943563_f4a8fb6be6$19(final Audioplayer audioplayer) {
		this.audioplayer = audioplayer;
	}
	
	@Override
	public final void run() {
	    // Failure path: dialog 3 is removed, and no info fields or showTrackInfo are changed, so
	    // dialog 2 is not shown.
	    audioplayer.removeDialog(3);
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
};
