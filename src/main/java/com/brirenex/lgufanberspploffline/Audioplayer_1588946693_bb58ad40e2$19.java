/*
 * Runnable that dismisses dialog 3 on the given activity and shows a long toast saying track info
 * could not be fetched.
 */
package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588946693_bb58ad40e2$19
    implements Runnable
{

    final Audioplayer audioplayer;

    @Override
    public final void run()
    {
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1588946693_bb58ad40e2$19(Audioplayer activity)
    {
        audioplayer = activity;
    }
}
