package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588943563_f4a8fb6be6$19 implements Runnable {

	final Audioplayer this$0;
	
	Audioplayer_1588943563_f4a8fb6be6$19(final Audioplayer this$0) {
		this.this$0 = this$0;
	}
	
	@Override
	public final void run() {
	    // Failure path: dialog 3 is removed, and no info fields or infoLoaded are changed, so
	    // dialog 2 is not shown.
	    this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
};
