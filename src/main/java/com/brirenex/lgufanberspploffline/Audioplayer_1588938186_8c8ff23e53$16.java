/*
 * Download callback bound to one player and one audio item: it passes each result with both of
 * them to Audioplayer.handleDownloadResult, and keeps only IO and HTTP error messages as the last
 * message of the player.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588938186_8c8ff23e53$16 implements Downloader.ItemCallback {
    final Audioplayer owner;
    final AudioItem item;

    Audioplayer_1588938186_8c8ff23e53$16(Audioplayer owner, AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void onResult(DownloadResult loadResult) {
        Audioplayer.handleDownloadResult(this.owner, this.item, loadResult);
    }

    @Override
    public final void onMessage(String errMsg, int errCode) {
        // Messages with any other code are ignored.
        if (errCode == Downloader.MESSAGE_IO_ERROR || errCode == Downloader.MESSAGE_HTTP_ERROR) {
            this.owner.lastMessage = errMsg;
        }
    }
}
