package com.brirenex.lgufanberspploffline;

/**
 * Shows dialog 2 using only the item's title and description. Artist, album, genre and comment are
 * left blank.
 */
final class Audioplayer_1588938565_6e2d8ffe03$18 implements Runnable {
   Audioplayer_1588938565_6e2d8ffe03$18(Audioplayer activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void run() {
      // Dialog 3 is removed before dialog 2 is shown.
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

   final Audioplayer this$0;
   final AudioItem val$item;
}
