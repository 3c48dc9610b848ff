package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588946599_56e4f74b99$19 implements Runnable {

	final Audioplayer owner;

	Audioplayer_1588946599_56e4f74b99$19(Audioplayer owner) {

		this.owner = owner;

	}

	/**
	 * Only dismisses dialog 3 and shows a long toast. No info field or showTrackInfo is changed.
	 */
	@Override
	public final void run() {

		owner.removeDialog(3);

		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();

	}

}
