/*
 * Handles track metadata for one audio item: closes dialog 3, resets the player's info fields,
 * takes title and description from the item, and takes artist, album and genre from the track info
 * (empty strings when it is null), then applies them, refreshes views and opens dialog 2.
 */
package com.brirenex.lgufanberspploffline;

final class AudioPlayerActivity$17 implements TrackInfoCallback {
    final Audioplayer outer;
      final AudioItem item;

    AudioPlayerActivity$17(Audioplayer activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        Audioplayer.resetTrackInfo(outer);
        outer.infoTitle = item.title;
        if (trackinfo != null) {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoGenre = trackinfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer.applyTrackInfo(outer);
        outer.showTrackInfo = true;
        Audioplayer.updateViews(outer);
        outer.showDialog(2);
    }
}
