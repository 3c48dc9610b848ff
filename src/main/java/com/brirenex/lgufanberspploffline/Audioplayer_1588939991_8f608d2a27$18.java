package com.brirenex.lgufanberspploffline;

/**
 * Opens the same info dialog with only title and description. Unlike the track-info callback, it calls
 * updateViews before setting the fields.
 */
final class Audioplayer_1588939991_8f608d2a27$18
    implements Runnable
{

    Audioplayer_1588939991_8f608d2a27$18(Audioplayer audioplayer, AudioItem audioitem)
    {
        this.outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer.resetTrackInfo(outer);
        Audioplayer.updateViews(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer.applyTrackInfo(outer);
        outer.showTrackInfo = true;
        outer.showDialog(2);
    }

    final Audioplayer outer;
    final AudioItem item;
}
