/*
 * Removes dialog 3 from the held player, then shows a long toast with the unable-to-get-track-info
 * string.
 */
package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

 final class Audioplayer_1588947058_16fc2a96f3$19 implements Runnable {
    final Audioplayer audioPlayer;
 
    Audioplayer_1588947058_16fc2a96f3$19(Audioplayer audioplayer)
    {
        audioPlayer = audioplayer;
    }
 
    @Override
    final public void run()
    {
        audioPlayer.removeDialog(3);
        // The player itself is passed as the toast's Context.
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
 }
