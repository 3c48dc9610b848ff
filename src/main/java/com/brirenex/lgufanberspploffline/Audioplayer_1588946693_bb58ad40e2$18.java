package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588946693_bb58ad40e2$18
    implements Runnable
{

    final AudioItem item;
    final Audioplayer_1588946693_bb58ad40e2 this$0;

    @Override
    public final void run()
    {
        // Handles the no-info case: dialog 3 is dismissed, and only title and path come from the
        // item.
        this$0.removeDialog(3);
        Audioplayer_1588946693_bb58ad40e2.access$5300(this$0);
        Audioplayer_1588946693_bb58ad40e2.access$5500(this$0);
        this$0.trackTitle = item.title;
        // Cleared so values from the previous track never show.
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackComment = "";
        this$0.trackPath = item.path;
        Audioplayer_1588946693_bb58ad40e2.access$5100(this$0);
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
    }

    Audioplayer_1588946693_bb58ad40e2$18(Audioplayer_1588946693_bb58ad40e2 activity, AudioItem audioitem)
    {
        this$0 = activity;
        item = audioitem;
    }
}
