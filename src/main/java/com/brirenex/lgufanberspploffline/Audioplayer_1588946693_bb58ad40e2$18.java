/*
 * Shows dialog 2 with track info built only from the item's title and description, clearing
 * artist, album, genre and comment.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588946693_bb58ad40e2$18
    implements Runnable
{

    final AudioItem item;
    final Audioplayer audioplayer;

    @Override
    public final void run()
    {
        // Handles the no-info case: dialog 3 is dismissed, and only title and description come from the
        // item.
        audioplayer.removeDialog(3);
        Audioplayer.resetTrackInfo(audioplayer);
        // Unlike the TrackInfo callback, the views refresh right after the reset, before the
        // item's values are assigned.
        Audioplayer.updateViews(audioplayer);
        audioplayer.infoTitle = item.title;
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        audioplayer.infoGenre = "";
        audioplayer.infoComment = "";
        audioplayer.infoDescription = item.description;
        Audioplayer.applyTrackInfo(audioplayer);
        audioplayer.showTrackInfo = true;
        audioplayer.showDialog(2);
    }

    Audioplayer_1588946693_bb58ad40e2$18(Audioplayer activity, AudioItem audioitem)
    {
        audioplayer = activity;
        item = audioitem;
    }
}
