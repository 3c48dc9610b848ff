/*
 * Fills the Audioplayer's track-info fields for one item when a track-info lookup returns, then
 * removes dialog 3 and shows dialog 2. Title and description always come from the item; artist,
 * album and genre come from the lookup, or are blank when it returned null.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer$17 implements TrackInfoCallback {
    final Audioplayer audioplayer;
    final AudioItem item;

    Audioplayer$17(Audioplayer audioplayer, AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.audioplayer.removeDialog(3);
        Audioplayer.resetTrackInfo(this.audioplayer);
        this.audioplayer.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.audioplayer.infoArtist = trackInfo.artist;
            this.audioplayer.infoAlbum = trackInfo.album;
            this.audioplayer.infoGenre = trackInfo.genre;
        } else {
            this.audioplayer.infoArtist = "";
            this.audioplayer.infoAlbum = "";
            this.audioplayer.infoGenre = "";
        }
        // The comment field is always cleared, whatever the lookup returned.
        this.audioplayer.infoComment = "";
        this.audioplayer.infoDescription = this.item.description;
        Audioplayer.applyTrackInfo(this.audioplayer);
        this.audioplayer.showTrackInfo = true;
        Audioplayer.updateViews(this.audioplayer);
        this.audioplayer.showDialog(2);
    }
}
