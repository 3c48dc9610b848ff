package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588942939_3be8f66021$18
    implements Runnable
{

    final Audioplayer_1588942939_3be8f66021 player;

    final AudioItem audioItem;

    Audioplayer_1588942939_3be8f66021$18(Audioplayer_1588942939_3be8f66021 player,
                                           AudioItem audioItem)
    {
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void run()
    {
        // Sets the same fields as the TrackInfo callback, but leaves all metadata except title and
        // description empty.
        player.removeDialog(3);
        Audioplayer_1588942939_3be8f66021.access$5300(player);
        Audioplayer_1588942939_3be8f66021.access$5500(player);
        player.trackTitle = audioItem.title;
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackGenre = "";
        player.trackComment = "";
        player.trackDescription = audioItem.description;
        Audioplayer_1588942939_3be8f66021.access$5100(player);
        player.trackInfoShown = true;
        player.showDialog(2);
    }
}
