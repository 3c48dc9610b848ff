/*
 * Shows track info built only from the item's title and description, with every other field empty,
 * after removing dialog 3.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588938565_6e2d8ffe03$18 implements Runnable {
   Audioplayer_1588938565_6e2d8ffe03$18(Audioplayer activity, AudioItem item) {
      this.audioplayer = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.audioplayer.removeDialog(3);
      Audioplayer.resetTrackInfo(this.audioplayer);
      // Here the views are refreshed before the fields are filled, whereas the info callback
      // refreshes them afterward.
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

   final Audioplayer audioplayer;
   final AudioItem item;
}
