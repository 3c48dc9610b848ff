/*
 * Failure path for track info: removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588939442_b0ac22bd66$19 implements Runnable {
    final /* synthetic */ Audioplayer outer;

    Audioplayer_1588939442_b0ac22bd66$19(Audioplayer audioplayer) {
        this.outer = audioplayer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
