package com.brirenex.lgufanberspploffline;

/**
 * Fills the info dialog for one item once track info arrives. Dialog 3 is removed before dialog 2
 * is shown.
 */
final class Audioplayer_1588939991_8f608d2a27$17
    implements TrackInfoCallback
{

    Audioplayer_1588939991_8f608d2a27$17(Audioplayer_1588939991_8f608d2a27 audioplayer_1588939991_8f608d2a27, AudioItem audioitem)
    {
        this.outer = audioplayer_1588939991_8f608d2a27;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        Audioplayer_1588939991_8f608d2a27.access$5300(outer);
        outer.dialogTitle = item.title;
        // When track info is null, artist, album and genre are set to empty strings rather than
        // null.
        if(trackinfo != null)
        {
            outer.dialogArtist = trackinfo.artist;
            outer.dialogAlbum = trackinfo.album;
            outer.dialogGenre = trackinfo.genre;
        } else
        {
            outer.dialogArtist = "";
            outer.dialogAlbum = "";
            outer.dialogGenre = "";
        }
        outer.dialogDetails = "";
        outer.dialogPath = item.path;
        Audioplayer_1588939991_8f608d2a27.access$5100(outer);
        // The pending flag is set before showDialog(2).
        outer.infoDialogPending = true;
        Audioplayer_1588939991_8f608d2a27.access$5500(outer);
        outer.showDialog(2);
    }

    final Audioplayer_1588939991_8f608d2a27 outer;
    final AudioItem item;
}
