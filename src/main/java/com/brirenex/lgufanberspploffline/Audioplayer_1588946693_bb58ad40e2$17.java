package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588946693_bb58ad40e2$17
    implements TrackInfoCallback
{

    final AudioItem item;
    final Audioplayer this$0;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is dismissed before dialog 2 is shown, so the two are never open together.
        this$0.removeDialog(3);
        Audioplayer.resetTrackInfo(this$0);
        this$0.infoTitle = item.title;
        if (trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoGenre = trackinfo.genre;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoDescription = item.description;
        Audioplayer.applyTrackInfo(this$0);
        // Set only after all fields are filled, so readers of the flag see complete track info.
        this$0.showTrackInfo = true;
        Audioplayer.updateViews(this$0);
        this$0.showDialog(2);
    }

    Audioplayer_1588946693_bb58ad40e2$17(Audioplayer activity, AudioItem audioitem)
    {
        this$0 = activity;
        item = audioitem;
    }
}
