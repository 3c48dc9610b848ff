package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588942939_3be8f66021$17
    implements TrackInfoCallback
{

    final Audioplayer_1588942939_3be8f66021 player;

    final AudioItem audioItem;

    Audioplayer_1588942939_3be8f66021$17(Audioplayer_1588942939_3be8f66021 player,
                                           AudioItem audioItem)
    {
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before dialog 2 is shown.
        player.removeDialog(3);
        Audioplayer_1588942939_3be8f66021.access$5300(player);
        player.trackTitle = audioItem.title;
        // Without TrackInfo, artist, album and genre are set to empty strings, so the previous
        // track's values do not remain.
        if(trackinfo != null)
        {
            player.trackArtist = trackinfo.artist;
            player.trackAlbum = trackinfo.album;
            player.trackGenre = trackinfo.genre;
        } else
        {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackGenre = "";
        }
        player.trackComment = "";
        // Title and description always come from the audio item, never from the track info.
        player.trackDescription = audioItem.description;
        Audioplayer_1588942939_3be8f66021.access$5100(player);
        // Set before showDialog(2) is called.
        player.trackInfoShown = true;
        Audioplayer_1588942939_3be8f66021.access$5500(player);
        player.showDialog(2);
    }
}
