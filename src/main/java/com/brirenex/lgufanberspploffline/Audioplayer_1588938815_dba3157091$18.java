package com.brirenex.lgufanberspploffline;

/*package*/ final class Audioplayer_1588938815_dba3157091$18 implements Runnable {

    final Audioplayer activity;
    final AudioItem item;

    Audioplayer_1588938815_dba3157091$18(Audioplayer activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        // Same steps as the track info callback with no info, except that updateViews()
        // runs here before the fields are set.
        activity.removeDialog(3);
        Audioplayer.resetTrackInfo(activity);
        Audioplayer.updateViews(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        Audioplayer.applyTrackInfo(activity);
        activity.showTrackInfo = true;
        activity.showDialog(2);
    }
}
