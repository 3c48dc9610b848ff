/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588942939_3be8f66021$19
    implements Runnable
{

    final Audioplayer player;

    Audioplayer_1588942939_3be8f66021$19(Audioplayer player)
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
