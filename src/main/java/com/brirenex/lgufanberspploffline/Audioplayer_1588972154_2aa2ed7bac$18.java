package com.brirenex.lgufanberspploffline;

/**
 * Shows the item with only title and description. It runs the same steps as the track info callback,
 * except access$5500 comes before the fields are set.
 */
final class Audioplayer_1588972154_2aa2ed7bac$18 implements Runnable {
   final Audioplayer this$0;
   final AudioItem val$item;

   Audioplayer_1588972154_2aa2ed7bac$18(Audioplayer activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Audioplayer.resetTrackInfo(this.this$0);
      Audioplayer.updateViews(this.this$0);
      this.this$0.infoTitle = this.val$item.title;
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoGenre = "";
      this.this$0.infoComment = "";
      this.this$0.infoDescription = this.val$item.description;
      Audioplayer.applyTrackInfo(this.this$0);
      this.this$0.showTrackInfo = true;
      this.this$0.showDialog(2);
   }
}
