package com.brirenex.lgufanberspploffline;

/**
 * Passes a download result for one item to its owner through access$3300.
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
        // Only codes -3 and -1 store the message in downloadError. Other codes are ignored.
        if (code == -3 || code == -1) {
            this.owner.lastMessage = message;
        }
    }

}
