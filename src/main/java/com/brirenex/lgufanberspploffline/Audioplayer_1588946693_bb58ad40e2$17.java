/*
 * Track-info callback that fills the player activity's info fields for one item and then shows
 * dialog 2. Title and description always come from the item. Artist, album and genre come from the
 * TrackInfo, or are empty when it is null, and the comment is always cleared.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588946693_bb58ad40e2$17
    implements TrackInfoCallback
{

    final AudioItem item;
    final Audioplayer audioplayer;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        audioplayer.removeDialog(3);
        Audioplayer.resetTrackInfo(audioplayer);
        audioplayer.infoTitle = item.title;
        if (trackinfo != null)
        {
            audioplayer.infoArtist = trackinfo.artist;
            audioplayer.infoAlbum = trackinfo.album;
            audioplayer.infoGenre = trackinfo.genre;
        } else
        {
            audioplayer.infoArtist = "";
            audioplayer.infoAlbum = "";
            audioplayer.infoGenre = "";
        }
        audioplayer.infoComment = "";
        audioplayer.infoDescription = item.description;
        Audioplayer.applyTrackInfo(audioplayer);
        // The views refresh and the dialog opens only after the new values are in place.
        audioplayer.showTrackInfo = true;
        Audioplayer.updateViews(audioplayer);
        audioplayer.showDialog(2);
    }

    Audioplayer_1588946693_bb58ad40e2$17(Audioplayer activity, AudioItem audioitem)
    {
        audioplayer = activity;
        item = audioitem;
    }
}
