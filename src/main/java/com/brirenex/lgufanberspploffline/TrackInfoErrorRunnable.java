package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	
	final com.brirenex.lgufanberspploffline.Audioplayer_1588939314_c97f4c4208 player;
	
	TrackInfoErrorRunnable(Audioplayer_1588939314_c97f4c4208 player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		// Dialog 3 is removed before the toast appears. The player doubles as the Context for the
		// toast.
		this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
