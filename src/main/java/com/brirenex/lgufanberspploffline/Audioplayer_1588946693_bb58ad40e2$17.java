package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588946693_bb58ad40e2$17
    implements TrackInfoCallback
{

    final AudioItem item;
    final Audioplayer_1588946693_bb58ad40e2 this$0;

    @Override
    public final void onTrackInfoResult(TrackInfo trackinfo)
    {
        // Dialog 3 is dismissed before dialog 2 is shown, so the two are never open together.
        this$0.removeDialog(3);
        Audioplayer_1588946693_bb58ad40e2.access$5300(this$0);
        this$0.trackTitle = item.title;
        if (trackinfo != null)
        {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackAlbum = trackinfo.album;
            this$0.trackGenre = trackinfo.genre;
        } else
        {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackGenre = "";
        }
        this$0.trackComment = "";
        this$0.trackPath = item.path;
        Audioplayer_1588946693_bb58ad40e2.access$5100(this$0);
        // Set only after all fields are filled, so readers of the flag see complete track info.
        this$0.trackInfoReady = true;
        Audioplayer_1588946693_bb58ad40e2.access$5500(this$0);
        this$0.showDialog(2);
    }

    Audioplayer_1588946693_bb58ad40e2$17(Audioplayer_1588946693_bb58ad40e2 activity, AudioItem audioitem)
    {
        this$0 = activity;
        item = audioitem;
    }
}
