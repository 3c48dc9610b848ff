package com.brirenex.lgufanberspploffline;

/**
 * Same result as the callback with null track info. Here, though, access$5500 runs before the
 * fields are filled and before trackInfoReady is set.
 */
final class Audioplayer_1588939889_b00a94b67e$18 implements Runnable {
    final Audioplayer_1588939889_b00a94b67e this$0;
    Audioplayer_1588939889_b00a94b67e$18(Audioplayer_1588939889_b00a94b67e audioplayer, AudioItem audioitem) {
        this.this$0 = audioplayer; this.val$item = audioitem;
    }
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1588939889_b00a94b67e.access$5300(this.this$0);
        Audioplayer_1588939889_b00a94b67e.access$5500(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoYear = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        Audioplayer_1588939889_b00a94b67e.access$5100(this.this$0);
        this.this$0.trackInfoReady = true;
        this.this$0.showDialog(2);
    }

    private final AudioItem val$item;
}
