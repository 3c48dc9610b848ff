/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained, with no other
 * change to the player.
 */
package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588940095_0116a7fa17$19
implements Runnable
{
    final Audioplayer owner;

    Audioplayer_1588940095_0116a7fa17$19(final Audioplayer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
