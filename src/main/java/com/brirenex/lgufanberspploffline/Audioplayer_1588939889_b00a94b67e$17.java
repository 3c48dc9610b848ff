package com.brirenex.lgufanberspploffline;

/**
 * Fills the outer player's info fields for one item, then replaces dialog 3 with dialog 2.
 */
final class Audioplayer_1588939889_b00a94b67e$17 implements TrackInfoCallback {

    final Audioplayer this$0;
    private final AudioItem val$item;

    Audioplayer_1588939889_b00a94b67e$17(Audioplayer audioplayer, AudioItem audioitem) {
        this.this$0 = audioplayer;
        this.val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this.this$0.removeDialog(3);
        Audioplayer.resetTrackInfo(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        // Without track info, artist, album and genre become empty strings rather than null. Title
        // and description always come from the item.
        if (trackinfo != null) {
            this.this$0.infoArtist = trackinfo.artist;
            this.this$0.infoAlbum = trackinfo.album;
            this.this$0.infoGenre = trackinfo.genre;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        Audioplayer.applyTrackInfo(this.this$0);
        // trackInfoReady is set before access$5500 and showDialog(2) run.
        this.this$0.showTrackInfo = true;
        Audioplayer.updateViews(this.this$0);
        this.this$0.showDialog(2);
    }
}
