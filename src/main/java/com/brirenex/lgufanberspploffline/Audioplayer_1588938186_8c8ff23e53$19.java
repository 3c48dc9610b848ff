/*
 * Runs when track info could not be fetched: it removes dialog 3 and shows a long toast saying so.
 */
package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588938186_8c8ff23e53$19 implements Runnable {
    final Audioplayer owner;

    Audioplayer_1588938186_8c8ff23e53$19(Audioplayer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
