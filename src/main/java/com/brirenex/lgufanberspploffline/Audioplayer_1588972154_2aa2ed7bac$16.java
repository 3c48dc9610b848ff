package com.brirenex.lgufanberspploffline;

/**
 * Download callback for one audio item. Error codes other than -3 and -1 leave the earlier stored
 * message unchanged.
 */
final class Audioplayer_1588972154_2aa2ed7bac$16 implements Downloader.ItemCallback {
   final Audioplayer_1588972154_2aa2ed7bac this$0;
   final AudioItem val$item;

   Audioplayer_1588972154_2aa2ed7bac$16(Audioplayer_1588972154_2aa2ed7bac activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onError(String message, int code) {
      // only the error codes -3 and -1 are remembered
      if (code == -3 || code == -1) {
         this.this$0.lastDownloadError = message;
      }

   }

   @Override
   public final void onResult(DownloadResult result) {
      Audioplayer_1588972154_2aa2ed7bac.access$3300(this.this$0, this.val$item, result);
   }
}
