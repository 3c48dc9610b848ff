package com.brirenex.lgufanberspploffline;

/**
 * Fallback when no tag data is available: only the title and description are kept, and every tag field is
 * emptied, matching a null trackInfo.
 */
final class Audioplayer_1588939442_b0ac22bd66$18 implements Runnable {
    final /* synthetic */ Audioplayer outer;
    final /* synthetic */ AudioItem audioItem;

    Audioplayer_1588939442_b0ac22bd66$18(Audioplayer audioplayer, AudioItem audioItem) {
        this.outer = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer.resetTrackInfo(this.outer);
        Audioplayer.updateViews(this.outer);
        this.outer.infoTitle = this.audioItem.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoDescription = this.audioItem.description;
        Audioplayer.applyTrackInfo(this.outer);
        this.outer.showTrackInfo = true;
        this.outer.showDialog(2);
    }
}
