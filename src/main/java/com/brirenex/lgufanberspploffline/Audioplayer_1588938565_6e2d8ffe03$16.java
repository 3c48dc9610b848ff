/*
 * Passes a download's result for one audio item to the activity's handler, and keeps a message as
 * the activity's last message only when it is an IO or HTTP error; all other codes are ignored.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588938565_6e2d8ffe03$16 implements Downloader.ItemCallback {
   Audioplayer_1588938565_6e2d8ffe03$16(Audioplayer activity, AudioItem item) {
      this.audioplayer = activity;
      this.item = item;
   }

   @Override
   public final void onResult(DownloadResult result) {
      Audioplayer.handleDownloadResult(this.audioplayer, this.item, result);
   }

   @Override
   public final void onMessage(String message, int code) {
      if(code == Downloader.MESSAGE_IO_ERROR || code == Downloader.MESSAGE_HTTP_ERROR) {
         this.audioplayer.lastMessage = message;
      }

   }

   final Audioplayer audioplayer;
   final AudioItem item;
}
