package com.brirenex.lgufanberspploffline;

/**
 * Fills the outer player's info fields for one item, then replaces dialog 3 with dialog 2.
 */
final class Audioplayer_1588939889_b00a94b67e$17 implements TrackInfoCallback {

    final Audioplayer audioplayer;
    private final AudioItem item;

    Audioplayer_1588939889_b00a94b67e$17(Audioplayer audioplayer, AudioItem audioitem) {
        this.audioplayer = audioplayer;
        this.item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this.audioplayer.removeDialog(3);
        Audioplayer.resetTrackInfo(this.audioplayer);
        this.audioplayer.infoTitle = this.item.title;
        // Without track info, artist, album and genre become empty strings rather than null. Title
        // and description always come from the item.
        if (trackinfo != null) {
            this.audioplayer.infoArtist = trackinfo.artist;
            this.audioplayer.infoAlbum = trackinfo.album;
            this.audioplayer.infoGenre = trackinfo.genre;
        } else {
            this.audioplayer.infoArtist = "";
            this.audioplayer.infoAlbum = "";
            this.audioplayer.infoGenre = "";
        }
        this.audioplayer.infoComment = "";
        this.audioplayer.infoDescription = this.item.description;
        Audioplayer.applyTrackInfo(this.audioplayer);
        // showTrackInfo is set before updateViews and showDialog(2) run.
        this.audioplayer.showTrackInfo = true;
        Audioplayer.updateViews(this.audioplayer);
        this.audioplayer.showDialog(2);
    }
}
