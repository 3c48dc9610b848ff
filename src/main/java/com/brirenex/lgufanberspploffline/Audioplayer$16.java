/*
 * Passes a download's outcome for one audio item back to the Audioplayer: the final result goes to
 * Audioplayer.handleDownloadResult with the captured item, and error messages are stored on the
 * player.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer$16 implements Downloader.ItemCallback {
    final Audioplayer audioplayer;
    final AudioItem item;

    Audioplayer$16(Audioplayer audioplayer, AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void onResult(DownloadResult downloadResult) {
        Audioplayer.handleDownloadResult(this.audioplayer, this.item, downloadResult);
    }

    @Override
    public final void onMessage(String message, int code) {
        // Only the messages for codes -3 and -1 are kept
        if (code == Downloader.MESSAGE_IO_ERROR || code == Downloader.MESSAGE_HTTP_ERROR) {
            // Each kept message overwrites the previous one, so lastMessage holds the latest error
            // text.
            this.audioplayer.lastMessage = message;
        }
    }
}
