package com.brirenex.lgufanberspploffline;

/**
 * Opens the same info dialog with only title and path. Unlike the track-info callback, it calls
 * access$5500 before setting the fields.
 */
final class Audioplayer_1588939991_8f608d2a27$18
    implements Runnable
{

    Audioplayer_1588939991_8f608d2a27$18(Audioplayer_1588939991_8f608d2a27 audioplayer_1588939991_8f608d2a27, AudioItem audioitem)
    {
        this.outer = audioplayer_1588939991_8f608d2a27;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1588939991_8f608d2a27.access$5300(outer);
        Audioplayer_1588939991_8f608d2a27.access$5500(outer);
        outer.dialogTitle = item.title;
        outer.dialogArtist = "";
        outer.dialogAlbum = "";
        outer.dialogGenre = "";
        outer.dialogDetails = "";
        outer.dialogPath = item.path;
        Audioplayer_1588939991_8f608d2a27.access$5100(outer);
        outer.infoDialogPending = true;
        outer.showDialog(2);
    }

    final Audioplayer_1588939991_8f608d2a27 outer;
    final AudioItem item;
}
