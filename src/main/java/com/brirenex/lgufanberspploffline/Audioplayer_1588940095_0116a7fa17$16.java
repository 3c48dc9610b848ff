/*
 * Forwards the download outcome for one AudioItem to Audioplayer.handleDownloadResult. Only IO and
 * HTTP error messages are kept, in the player's lastMessage; other message codes are ignored.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588940095_0116a7fa17$16
implements Downloader.ItemCallback
{
    final Audioplayer owner;
    final AudioItem item;

    Audioplayer_1588940095_0116a7fa17$16(final Audioplayer owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(final DownloadResult downloadResult) {
        Audioplayer.handleDownloadResult(this.owner, this.item, downloadResult);
    }

    @Override
    public final void onMessage(final String message, final int code) {
        if (code == Downloader.MESSAGE_IO_ERROR || code == Downloader.MESSAGE_HTTP_ERROR) {
            this.owner.lastMessage = message;
        }
    }
}
