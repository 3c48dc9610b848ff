/*
 * Forwards a download result for one audio item to Audioplayer.handleDownloadResult, and stores IO
 * or HTTP error messages on the activity as lastMessage while ignoring other message codes.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588972251_9e391d6cee$16
  implements Downloader.ItemCallback
{
  final Audioplayer activity;
  final AudioItem item;

  Audioplayer_1588972251_9e391d6cee$16(Audioplayer activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onResult(DownloadResult loadResult)
  {
    Audioplayer.handleDownloadResult(this.activity, this.item, loadResult);
  }

  @Override
  public final void onMessage(String message, int code)
  {
    if ((code == Downloader.MESSAGE_IO_ERROR) || (code == Downloader.MESSAGE_HTTP_ERROR))
      this.activity.lastMessage = message;
  }
}
