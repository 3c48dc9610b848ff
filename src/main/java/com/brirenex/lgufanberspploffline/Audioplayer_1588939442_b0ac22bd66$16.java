/*
 * Download callback bound to one AudioItem: results are passed with that item to
 * Audioplayer.handleDownloadResult.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588939442_b0ac22bd66$16 implements Downloader.ItemCallback {
    final /* synthetic */ Audioplayer outer;
    final /* synthetic */ AudioItem audioItem;

    Audioplayer_1588939442_b0ac22bd66$16(Audioplayer audioplayer, AudioItem audioItem) {
        this.outer = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(DownloadResult result) {
        Audioplayer.handleDownloadResult(this.outer, this.audioItem, result);
    }

    @Override
    public final void onMessage(String message, int errorType) {
        // Only IO and HTTP error messages are kept in the player's lastMessage; other message
        // types are dropped.
        if (errorType == Downloader.MESSAGE_IO_ERROR || errorType == Downloader.MESSAGE_HTTP_ERROR) {
            this.outer.lastMessage = message;
        }
    }
}
