/*
 * Bridges one download back to the activity: results go to Audioplayer.handleDownloadResult with
 * the captured player and item, and error messages are kept in player.lastMessage.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588942733_2b7a1034f8$16 implements Downloader.ItemCallback
{
  final Audioplayer player;
  final AudioItem  item;

  Audioplayer_1588942733_2b7a1034f8$16(Audioplayer activity, AudioItem audioItem)
  {
    player = activity;
    item = audioItem;
  }

  @Override
  public final void onResult(DownloadResult result)
  {
    // Passes the item captured at construction, not one read later from the player.
    Audioplayer.handleDownloadResult(player, item, result);
  }

  @Override
  public final void onMessage(String message, int code)
  {
    // Only codes -3 and -1 record the message. Other codes leave lastMessage unchanged.
    if ((code == Downloader.MESSAGE_IO_ERROR) || (code == Downloader.MESSAGE_HTTP_ERROR))
      player.lastMessage = message;
  }
}
