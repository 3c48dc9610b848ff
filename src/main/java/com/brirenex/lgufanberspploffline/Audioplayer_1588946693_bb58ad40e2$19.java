package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588946693_bb58ad40e2$19
    implements Runnable
{

    final Audioplayer this$0;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1588946693_bb58ad40e2$19(Audioplayer activity)
    {
        this$0 = activity;
    }
}
