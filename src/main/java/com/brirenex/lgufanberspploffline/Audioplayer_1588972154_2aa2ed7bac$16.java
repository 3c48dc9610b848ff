/*
 * Download callback bound to one player activity and one audio item: it keeps the text of I/O and
 * HTTP error messages in the activity's lastMessage and hands the final result to
 * Audioplayer.handleDownloadResult.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588972154_2aa2ed7bac$16 implements Downloader.ItemCallback {
   final Audioplayer audioplayer;
   final AudioItem item;

   Audioplayer_1588972154_2aa2ed7bac$16(Audioplayer activity, AudioItem item) {
      this.audioplayer = activity;
      this.item = item;
   }

   @Override
   public final void onMessage(String message, int code) {
      // only the error codes -3 and -1 are remembered
      if (code == Downloader.MESSAGE_IO_ERROR || code == Downloader.MESSAGE_HTTP_ERROR) {
         // All other codes are dropped, so lastMessage still holds the latest error after later
         // messages.
         this.audioplayer.lastMessage = message;
      }

   }

   @Override
   public final void onResult(DownloadResult result) {
      Audioplayer.handleDownloadResult(this.audioplayer, this.item, result);
   }
}
