/*
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained; it holds
 * only the player reference.
 */
package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class AudioPlayerActivity$19
    implements Runnable
{
    AudioPlayerActivity$19(Audioplayer activity)
    {
        outer = activity;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer outer;
}
