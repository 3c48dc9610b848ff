package com.brirenex.lgufanberspploffline;

final class Audioplayer$17
  implements TrackInfoCallback
{

    final Audioplayer player;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is closed before the info fields are filled and dialog 2 is shown.
        player.removeDialog(3);
        Audioplayer.access$5300(player);
        player.infoTitle = item.title;
        // Without track info, artist, album and genre are blanked, never left from an earlier
        // track.
        if (trackinfo != null)
        {
            player.infoArtist = trackinfo.artist;
            player.infoAlbum = trackinfo.album;
            player.infoGenre = trackinfo.genre;
        } else
        {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoGenre = "";
        }
        // The comment is always cleared.
        player.infoComment = "";
        player.infoLocation = item.location;
        Audioplayer.access$5100(player);
        player.showingTrackInfo = true;
        Audioplayer.access$5500(player);
        player.showDialog(2);
    }

    Audioplayer$17(Audioplayer audioplayer, AudioItem audioitem)
    {
        player = audioplayer;
        item = audioitem;
    }
}
