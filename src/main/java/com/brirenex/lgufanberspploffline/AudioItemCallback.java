package com.brirenex.lgufanberspploffline;

final class AudioItemCallback implements Downloader.ItemCallback {
  final Audioplayer this$0;
  final AudioItem val$item;

  AudioItemCallback(Audioplayer adapterActivity, AudioItem item) {
    this$0 = adapterActivity;
    val$item = item;
  }
  
  @Override
  public final void onResult(DownloadResult result) {
    // Passes the download result for this item on to the activity.
    Audioplayer.handleDownloadResult(this$0, val$item, result);
  }

  @Override
  public final void onMessage(String user, int i) {
	  // Only codes -3 and -1 record the user; other codes are ignored.
	  if ((i == -3) || (i == -1))
		  this$0.lastMessage = user;
  }
}
