package com.brirenex.lgufanberspploffline;

/**
 * Same result as the callback with null track info. Here, though, updateViews runs before the
 * fields are filled and before showTrackInfo is set.
 */
final class Audioplayer_1588939889_b00a94b67e$18 implements Runnable {
    final Audioplayer audioplayer;
    Audioplayer_1588939889_b00a94b67e$18(Audioplayer audioplayer, AudioItem audioitem) {
        this.audioplayer = audioplayer; this.item = audioitem;
    }
    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        Audioplayer.resetTrackInfo(this.audioplayer);
        Audioplayer.updateViews(this.audioplayer);
        this.audioplayer.infoTitle = this.item.title;
        this.audioplayer.infoArtist = "";
        this.audioplayer.infoAlbum = "";
        this.audioplayer.infoGenre = "";
        this.audioplayer.infoComment = "";
        this.audioplayer.infoDescription = this.item.description;
        Audioplayer.applyTrackInfo(this.audioplayer);
        this.audioplayer.showTrackInfo = true;
        this.audioplayer.showDialog(2);
    }

    private final AudioItem item;
}
