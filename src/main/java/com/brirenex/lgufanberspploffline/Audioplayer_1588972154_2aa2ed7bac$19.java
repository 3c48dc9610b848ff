/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string;
 * it sets no track-info fields.
 */
package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588972154_2aa2ed7bac$19 implements Runnable {
   final Audioplayer audioplayer;

   Audioplayer_1588972154_2aa2ed7bac$19(Audioplayer activity) {
      this.audioplayer = activity;
   }

   @Override
   public final void run() {
      this.audioplayer.removeDialog(3);
      Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
