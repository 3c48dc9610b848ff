/*
 * Handles a failed track info lookup by removing dialog 3 and showing a long toast, without
 * showing dialog 2.
 */
package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588944307_d92559dc66$19 implements Runnable {
    final Audioplayer owner;
    Audioplayer_1588944307_d92559dc66$19(Audioplayer audioplayer) {
        owner = audioplayer;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
