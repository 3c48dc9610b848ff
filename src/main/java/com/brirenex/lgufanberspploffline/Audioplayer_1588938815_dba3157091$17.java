package com.brirenex.lgufanberspploffline;

// Get Track Info callback:
/*package*/ final class Audioplayer_1588938815_dba3157091$17 implements TrackInfoCallback {

    final Audioplayer_1588938815_dba3157091 activity;
    final AudioItem $item;

    Audioplayer_1588938815_dba3157091$17(Audioplayer_1588938815_dba3157091 activity, AudioItem item) {
        super();
        this.activity = activity;
        $item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before the fields are filled, and dialog 2 is shown only after the
        // detail text is rebuilt.
        activity.removeDialog(3);
        activity.onTrackInfoRemoved();
        activity.trackTitle = $item.title;
        if (info != null) {
            activity.trackArtist = info.artist;
            activity.trackAlbum = info.album;
            activity.trackGenre = info.genre;
        }
        else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        // The comment is cleared whether or not info is present.
        activity.trackComment = "";
        activity.trackDescription = $item.description;
        activity.buildPlayBackModeDetailText();
        activity.showingTrackInfo = true;
        activity.onTrackInfoUpdated();
        activity.showDialog(2);
    }
}
