package com.brirenex.lgufanberspploffline;

// Download callback for a single audio item.
//
/*package*/ final class Audioplayer_1588938815_dba3157091$16 implements Downloader.ItemCallback {

    final Audioplayer activity;
    final AudioItem item;

    Audioplayer_1588938815_dba3157091$16(Audioplayer activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onMessage(String message, int code) {
        // Only these two codes record the message; any other value leaves lastMessage as it was.
        if (code == Downloader.MESSAGE_IO_ERROR || code == Downloader.MESSAGE_HTTP_ERROR) {
            activity.lastMessage = message;
        }
    }

    @Override
    public void onResult(DownloadResult result) {
        // The result is passed on with the item captured when this callback was built.
        Audioplayer.handleDownloadResult(activity, item, result);
    }
}
