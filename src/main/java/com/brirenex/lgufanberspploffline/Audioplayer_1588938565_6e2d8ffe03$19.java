/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588938565_6e2d8ffe03$19 implements Runnable {
   Audioplayer_1588938565_6e2d8ffe03$19(Audioplayer activity) {
      this.audioplayer = activity;
   }

   @Override
   public final void run() {
      this.audioplayer.removeDialog(3);
      Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }

   final Audioplayer audioplayer;
}
