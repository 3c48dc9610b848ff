package com.brirenex.lgufanberspploffline;

/**
 * Shows the item with only title and location. It runs the same steps as the track info callback,
 * except access$5500 comes before the fields are set.
 */
final class Audioplayer_1588972154_2aa2ed7bac$18 implements Runnable {
   final Audioplayer_1588972154_2aa2ed7bac this$0;
   final AudioItem val$item;

   Audioplayer_1588972154_2aa2ed7bac$18(Audioplayer_1588972154_2aa2ed7bac activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Audioplayer_1588972154_2aa2ed7bac.access$5300(this.this$0);
      Audioplayer_1588972154_2aa2ed7bac.access$5500(this.this$0);
      this.this$0.trackTitle = this.val$item.title;
      this.this$0.trackArtist = "";
      this.this$0.trackAlbum = "";
      this.this$0.trackYear = "";
      this.this$0.trackComment = "";
      this.this$0.trackLocation = this.val$item.location;
      Audioplayer_1588972154_2aa2ed7bac.access$5100(this.this$0);
      this.this$0.showingTrackInfo = true;
      this.this$0.showDialog(2);
   }
}
