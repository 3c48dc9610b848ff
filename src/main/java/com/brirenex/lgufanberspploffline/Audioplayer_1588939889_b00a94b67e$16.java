/*
 * Forwards one AudioItem's download callbacks to the Audioplayer that created it. Results go to
 * Audioplayer.handleDownloadResult together with the item, and some error messages are kept on the
 * player's lastMessage.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588939889_b00a94b67e$16 implements Downloader.ItemCallback {

    final Audioplayer audioplayer;

    private final AudioItem item;

    Audioplayer_1588939889_b00a94b67e$16(Audioplayer audioplayer, AudioItem audioitem) {
        this.audioplayer = audioplayer;
        this.item = audioitem;
    }

    @Override
    public final void onResult(DownloadResult result) {
        Audioplayer.handleDownloadResult(this.audioplayer, this.item, result);
    }

    @Override
    public final void onMessage(String message, int code) {
        // Only codes -3 and -1 store the message in lastMessage. All other codes are ignored.
        if (code == Downloader.MESSAGE_IO_ERROR || code == Downloader.MESSAGE_HTTP_ERROR) this.audioplayer.lastMessage = message;
    }
}
