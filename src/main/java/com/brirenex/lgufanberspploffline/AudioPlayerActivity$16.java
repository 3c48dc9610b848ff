package com.brirenex.lgufanberspploffline;

final class AudioPlayerActivity$16 implements Downloader.ItemCallback {
    final AudioPlayerActivity outer;
      final AudioItem val$item;

    AudioPlayerActivity$16(AudioPlayerActivity activity, AudioItem audioitem) {
        outer = activity;
        val$item = audioitem;
    }

    @Override
    public final void onResult(DownloadResult downloadresult) {
        AudioPlayerActivity.access$3300(outer, val$item, downloadresult);
    }

    @Override
    public final void onStatus(String s, int i) {
        // Only codes -3 and -1 update the status message; any other code is ignored.
        if (i == -3 || i == -1) {
            outer.statusMessage = s;
        }
    }
}
