package com.brirenex.lgufanberspploffline;

final class AudioItemCallback implements Downloader.ItemCallback {
  final Audioplayer_PlayerActivity this$0;
  final AudioItem val$item;

  AudioItemCallback(Audioplayer_PlayerActivity adapterActivity, AudioItem item) {
    this$0 = adapterActivity;
    val$item = item;
  }
  
  @Override
  public final void onDownloadResult(DownloadResult result) {
    // Passes the download result for this item on to the activity.
    Audioplayer_PlayerActivity.access$3300(this$0, val$item, result);
  }

  @Override
  public final void onStatus(String user, int i) {
	  // Only codes -3 and -1 record the user; other codes are ignored.
	  if ((i == -3) || (i == -1))
		  this$0.lastUser = user;
  }
}
