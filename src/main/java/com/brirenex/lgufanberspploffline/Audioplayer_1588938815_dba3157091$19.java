package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

/*package*/ final class Audioplayer_1588938815_dba3157091$19 implements Runnable {

    final Audioplayer activity;

    Audioplayer_1588938815_dba3157091$19(Audioplayer activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // On failure the track fields and showTrackInfo are left unchanged, and dialog 2 is not
        // shown.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
