/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588942733_2b7a1034f8$19 implements Runnable
{
  final Audioplayer player;

  Audioplayer_1588942733_2b7a1034f8$19(Audioplayer activity)
  {
    player = activity;
  }

  @Override
  public final void run()
  {
    player.removeDialog(3);
    Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
