package com.brirenex.lgufanberspploffline;

/**
 * Fallback when no tag data is available: only the title and path are kept, and every tag field is
 * emptied, matching a null trackInfo.
 */
final class Audioplayer_1588939442_b0ac22bd66$18 implements Runnable {
    final /* synthetic */ Audioplayer_1588939442_b0ac22bd66 outer;
    final /* synthetic */ AudioItem audioItem;

    Audioplayer_1588939442_b0ac22bd66$18(Audioplayer_1588939442_b0ac22bd66 audioplayer_1588939442_b0ac22bd66, AudioItem audioItem) {
        this.outer = audioplayer_1588939442_b0ac22bd66;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1588939442_b0ac22bd66.access$5300(this.outer);
        Audioplayer_1588939442_b0ac22bd66.access$5500(this.outer);
        this.outer.infoTitle = this.audioItem.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoPath = this.audioItem.path;
        Audioplayer_1588939442_b0ac22bd66.access$5100(this.outer);
        this.outer.trackInfoShown = true;
        this.outer.showDialog(2);
    }
}
