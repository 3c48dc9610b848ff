/*
 * Removes dialog 3 on the owner and shows the unable_to_get_track_info string as a long toast.
 */
package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588972000_33efb65e83_UnableToGetInfoRunnable implements Runnable {
    final Audioplayer owner;

    Audioplayer_1588972000_33efb65e83_UnableToGetInfoRunnable(Audioplayer owner) {
        this.owner = owner;
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
