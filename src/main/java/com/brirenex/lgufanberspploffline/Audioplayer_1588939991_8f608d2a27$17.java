/*
 * Track-info callback that closes dialog 3, clears the player's info fields and refills them from
 * the item and the returned TrackInfo, then shows dialog 2. A null TrackInfo leaves artist, album
 * and genre empty, and the comment is always empty.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588939991_8f608d2a27$17
    implements TrackInfoCallback
{

    Audioplayer_1588939991_8f608d2a27$17(Audioplayer audioplayer, AudioItem audioitem)
    {
        this.outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        Audioplayer.resetTrackInfo(outer);
        outer.infoTitle = item.title;
        if(trackinfo != null)
        {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoGenre = trackinfo.genre;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer.applyTrackInfo(outer);
        outer.showTrackInfo = true;
        // Runs after showTrackInfo is set and before the dialog opens, so the views reflect the
        // new state.
        Audioplayer.updateViews(outer);
        outer.showDialog(2);
    }

    final Audioplayer outer;
    final AudioItem item;
}
