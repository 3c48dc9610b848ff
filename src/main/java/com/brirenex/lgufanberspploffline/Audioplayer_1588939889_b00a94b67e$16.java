package com.brirenex.lgufanberspploffline;

/**
 * Download callback bound to one item. It hands the result, together with that item, to the outer
 * player.
 */
final class Audioplayer_1588939889_b00a94b67e$16 implements Downloader.ItemCallback {

    final Audioplayer_1588939889_b00a94b67e this$0;

    private final AudioItem val$item;

    Audioplayer_1588939889_b00a94b67e$16(Audioplayer_1588939889_b00a94b67e audioplayer, AudioItem audioitem) {
        this.this$0 = audioplayer;
        this.val$item = audioitem;
    }

    @Override
    public final void onDownloaded(DownloadResult result) {
        Audioplayer_1588939889_b00a94b67e.access$3300(this.this$0, this.val$item, result);
    }

    @Override
    public final void onStatus(String message, int i) {
        // Only codes -3 and -1 store the message in errorMessage. All other codes are ignored.
        if (i == -3 || i == -1) this.this$0.errorMessage = message;
    }
}
