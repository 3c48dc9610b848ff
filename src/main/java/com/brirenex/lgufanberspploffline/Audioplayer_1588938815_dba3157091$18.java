package com.brirenex.lgufanberspploffline;

/*package*/ final class Audioplayer_1588938815_dba3157091$18 implements Runnable {

    final Audioplayer_1588938815_dba3157091 activity;
    final AudioItem $item;

    Audioplayer_1588938815_dba3157091$18(Audioplayer_1588938815_dba3157091 activity, AudioItem item) {
        super();
        this.activity = activity;
        $item = item;
    }

    @Override
    public void run() {
        // Same steps as the track info callback with no info, except that onTrackInfoUpdated()
        // runs here before the fields are set.
        activity.removeDialog(3);
        activity.onTrackInfoRemoved();
        activity.onTrackInfoUpdated();
        activity.trackTitle = $item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackDescription = $item.description;
        activity.buildPlayBackModeDetailText();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
