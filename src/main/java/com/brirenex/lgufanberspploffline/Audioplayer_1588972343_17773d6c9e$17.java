/*
 * Fills the Audioplayer's track info fields when track info arrives. Title and description come
 * from the item, and artist, album and genre come from trackInfo, or are blank when it is null;
 * the comment is always blank. It then removes dialog 3, applies the fields, refreshes the views
 * and shows dialog 2.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588972343_17773d6c9e$17 implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer outer;

    Audioplayer_1588972343_17773d6c9e$17(Audioplayer audioplayer, AudioItem item) {
        this.outer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        Audioplayer.resetTrackInfo(this.outer);

        outer.infoTitle = item.title;

        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";    
        }
        
        // Every info field is filled before showTrackInfo is set and dialog 2 is shown.
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer.applyTrackInfo(this.outer);
        outer.showTrackInfo = true;
        Audioplayer.updateViews(this.outer);
        outer.showDialog(2);
    }
}
