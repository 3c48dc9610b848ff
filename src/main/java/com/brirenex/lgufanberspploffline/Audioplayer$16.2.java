package com.brirenex.lgufanberspploffline;

/**
 * Track load listener bound to one player and one item.
 */
final class Audioplayer$16
  implements TrackLoader.ResultListener
{

    final Audioplayer player;
    final AudioItem item;

    @Override
    public final void onLoaded(LoadResult loadresult)
    {
        Audioplayer.access$3300(player, item, loadresult);
    }

    @Override
    public final void onStatus(String s, int i)
    {
        // Only status codes -3 and -1 update the player's message. All others are dropped.
        if (i == -3 || i == -1)
        {
            player.statusMessage = s;
        }
    }

    Audioplayer$16(Audioplayer audioplayer, AudioItem audioitem)
    {
        player = audioplayer;
        item = audioitem;
    }
}
