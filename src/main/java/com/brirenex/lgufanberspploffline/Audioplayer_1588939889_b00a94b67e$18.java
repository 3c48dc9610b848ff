package com.brirenex.lgufanberspploffline;

/**
 * Same result as the callback with null track info. Here, though, access$5500 runs before the
 * fields are filled and before trackInfoReady is set.
 */
final class Audioplayer_1588939889_b00a94b67e$18 implements Runnable {
    final Audioplayer this$0;
    Audioplayer_1588939889_b00a94b67e$18(Audioplayer audioplayer, AudioItem audioitem) {
        this.this$0 = audioplayer; this.val$item = audioitem;
    }
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer.resetTrackInfo(this.this$0);
        Audioplayer.updateViews(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        Audioplayer.applyTrackInfo(this.this$0);
        this.this$0.showTrackInfo = true;
        this.this$0.showDialog(2);
    }

    private final AudioItem val$item;
}
