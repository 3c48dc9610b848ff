/*
 * Adapts a download's callbacks to one audio item: results go to the player's static handler along
 * with that item, and error messages are kept on the player as its last message.
 */
package com.brirenex.lgufanberspploffline;

final class AudioItemCallback implements Downloader.ItemCallback {
  final Audioplayer audioplayer;
  final AudioItem item;

  AudioItemCallback(Audioplayer audioplayer, AudioItem item) {
    this.audioplayer = audioplayer;
    this.item = item;
  }
  
  @Override
  public final void onResult(DownloadResult result) {
    Audioplayer.handleDownloadResult(audioplayer, item, result);
  }

  @Override
  public final void onMessage(String message, int code) {
	  // Only codes -3 and -1 record the message; other codes are ignored.
	  if ((code == Downloader.MESSAGE_IO_ERROR) || (code == Downloader.MESSAGE_HTTP_ERROR))
		  audioplayer.lastMessage = message;
  }
}
