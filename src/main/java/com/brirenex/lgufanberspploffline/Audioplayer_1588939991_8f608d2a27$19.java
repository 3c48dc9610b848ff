/*
 * Fallback for a failed track-info lookup: closes dialog 3 and shows a long toast saying the info
 * is unavailable.
 */
package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588939991_8f608d2a27$19
    implements Runnable
{

    Audioplayer_1588939991_8f608d2a27$19(Audioplayer audioplayer)
    {
        this.outer = audioplayer;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer outer;
}
