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
    public void onMessage(String url, int length) {
        // Only these two length codes record the url; any other value leaves failedUrl as it was.
        if (length == -3 || length == -1) {
            activity.lastMessage = url;
        }
    }

    @Override
    public void onResult(DownloadResult result) {
        // The result is passed on with the item captured when this callback was built.
        Audioplayer.handleDownloadResult(activity, item, result);
    }
}
