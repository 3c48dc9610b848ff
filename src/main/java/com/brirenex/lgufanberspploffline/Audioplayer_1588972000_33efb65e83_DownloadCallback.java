package com.brirenex.lgufanberspploffline;

/**
 * Passes a download result for one item to its owner through handleDownloadResult.
 */
final class Audioplayer_1588972000_33efb65e83_DownloadCallback implements Downloader.ItemCallback {
    final Audioplayer owner;
    final AudioItem item;

    @SuppressWarnings("synthetic-access")
    Audioplayer_1588972000_33efb65e83_DownloadCallback(Audioplayer owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public final void onResult(DownloadResult result) {
        Audioplayer.handleDownloadResult(this.owner, this.item, result);
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public final void onMessage(String message, int code) {
        // Only codes -3 and -1 store the message in lastMessage. Other codes are ignored.
        if (code == Downloader.MESSAGE_IO_ERROR || code == Downloader.MESSAGE_HTTP_ERROR) {
            this.owner.lastMessage = message;
        }
    }

}
