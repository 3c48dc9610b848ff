/*
 * Callback that fills the activity's track-info fields for one audio item from a TrackInfo result
 * and then shows dialog 2. Dialog 3 is removed and the fields are reset first; title and
 * description always come from the item, while artist, album and genre come from the result, or
 * are empty when it is null.
 */
package com.brirenex.lgufanberspploffline;

// Get Track Info callback:
/*package*/ final class Audioplayer_1588938815_dba3157091$17 implements TrackInfoCallback {

    final Audioplayer activity;
    final AudioItem item;

    Audioplayer_1588938815_dba3157091$17(Audioplayer activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        Audioplayer.resetTrackInfo(activity);
        activity.infoTitle = item.title;
        if (info != null) {
            activity.infoArtist = info.artist;
            activity.infoAlbum = info.album;
            activity.infoGenre = info.genre;
        }
        else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.description;
        // Runs only after every field is assigned, and updateViews follows setting showTrackInfo,
        // so both see the final values.
        Audioplayer.applyTrackInfo(activity);
        activity.showTrackInfo = true;
        Audioplayer.updateViews(activity);
        activity.showDialog(2);
    }
}
