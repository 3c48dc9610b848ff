package com.brirenex.lgufanberspploffline;

/**
 * Shows the item with only title and description. It runs the same steps as the track info callback,
 * except updateViews comes before the fields are set.
 */
final class Audioplayer_1588972154_2aa2ed7bac$18 implements Runnable {
   final Audioplayer audioplayer;
   final AudioItem item;

   Audioplayer_1588972154_2aa2ed7bac$18(Audioplayer activity, AudioItem item) {
      this.audioplayer = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.audioplayer.removeDialog(3);
      Audioplayer.resetTrackInfo(this.audioplayer);
      Audioplayer.updateViews(this.audioplayer);
      this.audioplayer.infoTitle = this.item.title;
      this.audioplayer.infoArtist = "";
      this.audioplayer.infoAlbum = "";
      this.audioplayer.infoGenre = "";
      this.audioplayer.infoComment = "";
      this.audioplayer.infoDescription = this.item.description;
      Audioplayer.applyTrackInfo(this.audioplayer);
      this.audioplayer.showTrackInfo = true;
      this.audioplayer.showDialog(2);
   }
}
