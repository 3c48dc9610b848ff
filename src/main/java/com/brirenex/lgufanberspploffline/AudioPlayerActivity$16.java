/*
 * Callback for one audio item's download: the final result goes with the item to the player's
 * static handleDownloadResult, and only I/O or HTTP error messages are kept in lastMessage, while
 * other message codes are ignored.
 */
package com.brirenex.lgufanberspploffline;

final class AudioPlayerActivity$16 implements Downloader.ItemCallback {
    final Audioplayer outer;
      final AudioItem item;

    AudioPlayerActivity$16(Audioplayer activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onResult(DownloadResult downloadresult) {
        Audioplayer.handleDownloadResult(outer, item, downloadresult);
    }

    @Override
    public final void onMessage(String message, int code) {
        if (code == Downloader.MESSAGE_IO_ERROR || code == Downloader.MESSAGE_HTTP_ERROR) {
            outer.lastMessage = message;
        }
    }
}
