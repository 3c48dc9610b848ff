package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588939889_b00a94b67e$19 implements Runnable {

    final Audioplayer this$0;

    Audioplayer_1588939889_b00a94b67e$19(Audioplayer audioplayer) {
        this.this$0 = audioplayer;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. Dialog 3 closes without dialog 2 being shown.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
