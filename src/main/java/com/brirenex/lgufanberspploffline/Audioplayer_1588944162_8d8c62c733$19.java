package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588944162_8d8c62c733$19 implements Runnable {

	final Audioplayer this$0;

	Audioplayer_1588944162_8d8c62c733$19(
			Audioplayer activity) {
		this.this$0 = activity;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		// A duration of 1 equals Toast.LENGTH_LONG.
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1)
				.show();
	}
}
