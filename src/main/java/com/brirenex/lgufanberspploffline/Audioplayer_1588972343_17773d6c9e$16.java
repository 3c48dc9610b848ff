/*
 * Download callback tied to one Audioplayer and item. Results go to
 * Audioplayer.handleDownloadResult along with both. Only IO and HTTP error messages are kept,
 * replacing any earlier lastMessage; other codes are dropped.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588972343_17773d6c9e$16 implements Downloader.ItemCallback {
    final Audioplayer outer;
    final AudioItem item;

    Audioplayer_1588972343_17773d6c9e$16(Audioplayer audioplayer, AudioItem audioItem) {
        this.outer = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void onResult(DownloadResult result) {
        Audioplayer.handleDownloadResult(outer,item,result);
    }

    @Override
    public final void onMessage(String message, int code) {
        if(code == Downloader.MESSAGE_IO_ERROR || code == Downloader.MESSAGE_HTTP_ERROR){
            outer.lastMessage = message;
        }
    }
}
