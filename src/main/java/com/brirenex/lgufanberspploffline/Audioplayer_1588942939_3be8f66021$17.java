/*
 * Shows track info for one audio item: it removes dialog 3, resets the player's info fields and
 * refills them from the item and the received track info, then applies them, refreshes the views
 * and shows dialog 2.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588942939_3be8f66021$17
    implements TrackInfoCallback
{

    final Audioplayer player;

    final AudioItem audioItem;

    Audioplayer_1588942939_3be8f66021$17(Audioplayer player,
                                           AudioItem audioItem)
    {
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        player.removeDialog(3);
        Audioplayer.resetTrackInfo(player);
        player.infoTitle = audioItem.title;
        // A null trackinfo blanks artist, album and genre instead of keeping earlier values.
        if(trackinfo != null)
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
        player.infoComment = "";
        player.infoDescription = audioItem.description;
        Audioplayer.applyTrackInfo(player);
        player.showTrackInfo = true;
        Audioplayer.updateViews(player);
        player.showDialog(2);
    }
}
