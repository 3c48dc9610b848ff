/*
 * Shows only the item's own title and description, with artist, album, genre and comment blank,
 * then shows dialog 2; views are refreshed before the fields are filled.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588942939_3be8f66021$18
    implements Runnable
{

    final Audioplayer player;

    final AudioItem audioItem;

    Audioplayer_1588942939_3be8f66021$18(Audioplayer player,
                                           AudioItem audioItem)
    {
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Audioplayer.resetTrackInfo(player);
        Audioplayer.updateViews(player);
        player.infoTitle = audioItem.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoComment = "";
        player.infoDescription = audioItem.description;
        Audioplayer.applyTrackInfo(player);
        player.showTrackInfo = true;
        player.showDialog(2);
    }
}
