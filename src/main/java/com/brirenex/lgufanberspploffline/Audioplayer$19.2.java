package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer$19
  implements Runnable
{

    final Audioplayer player;

    @Override
    public final void run()
    {
        // Dialog 3 is closed before the failure toast is shown.
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer$19(Audioplayer audioplayer)
    {
        player = audioplayer;
    }
}
