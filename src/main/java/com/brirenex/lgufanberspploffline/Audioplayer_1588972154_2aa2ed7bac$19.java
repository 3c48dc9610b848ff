package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a toast. A duration of 1 is Toast.LENGTH_LONG.
 */
final class Audioplayer_1588972154_2aa2ed7bac$19 implements Runnable {
   final Audioplayer this$0;

   Audioplayer_1588972154_2aa2ed7bac$19(Audioplayer activity) {
      this.this$0 = activity;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
   }
}
