package com.brirenex.lgufanberspploffline;

final class Audioplayer$18
  implements Runnable
{

    final Audioplayer player;
    final AudioItem item;

    @Override
    public final void run()
    {
        // Same outcome as the track info callback, but with no info. access$5500 runs here before
        // the fields are filled.
        player.removeDialog(3);
        Audioplayer.access$5300(player);
        Audioplayer.access$5500(player);
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoComment = "";
        player.infoLocation = item.location;
        Audioplayer.access$5100(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    Audioplayer$18(Audioplayer audioplayer, AudioItem audioitem)
    {
        player = audioplayer;
        item = audioitem;
    }
}
