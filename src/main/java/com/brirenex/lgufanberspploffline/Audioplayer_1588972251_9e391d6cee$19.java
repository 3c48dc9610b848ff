/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, a fallback
 * when no track info can be shown.
 */
package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588972251_9e391d6cee$19
  implements Runnable
{
  final Audioplayer activity;

  Audioplayer_1588972251_9e391d6cee$19(Audioplayer activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
