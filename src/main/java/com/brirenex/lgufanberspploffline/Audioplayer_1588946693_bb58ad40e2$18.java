package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588946693_bb58ad40e2$18
    implements Runnable
{

    final AudioItem item;
    final Audioplayer this$0;

    @Override
    public final void run()
    {
        // Handles the no-info case: dialog 3 is dismissed, and only title and description come from the
        // item.
        this$0.removeDialog(3);
        Audioplayer.resetTrackInfo(this$0);
        Audioplayer.updateViews(this$0);
        this$0.infoTitle = item.title;
        // Cleared so values from the previous track never show.
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoDescription = item.description;
        Audioplayer.applyTrackInfo(this$0);
        this$0.showTrackInfo = true;
        this$0.showDialog(2);
    }

    Audioplayer_1588946693_bb58ad40e2$18(Audioplayer activity, AudioItem audioitem)
    {
        this$0 = activity;
        item = audioitem;
    }
}
