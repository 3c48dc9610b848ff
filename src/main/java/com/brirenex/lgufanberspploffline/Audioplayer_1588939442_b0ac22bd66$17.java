/*
 * Fills the player's info fields for one AudioItem when track info arrives: it removes dialog 3,
 * resets the fields, applies the new values, refreshes the views and shows dialog 2.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588939442_b0ac22bd66$17 implements TrackInfoCallback {
    final /* synthetic */ Audioplayer outer;
    final /* synthetic */ AudioItem audioItem;

    Audioplayer_1588939442_b0ac22bd66$17(Audioplayer audioplayer, AudioItem audioItem) {
        this.outer = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer.resetTrackInfo(this.outer);
        this.outer.infoTitle = this.audioItem.title;
        // A null trackInfo leaves artist, album and genre empty; the title and description always
        // come from the item, and the comment is always empty.
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoGenre = trackInfo.genre;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        this.outer.infoComment = "";
        this.outer.infoDescription = this.audioItem.description;
        Audioplayer.applyTrackInfo(this.outer);
        this.outer.showTrackInfo = true;
        Audioplayer.updateViews(this.outer);
        this.outer.showDialog(2);
    }
}
