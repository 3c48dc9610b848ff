/*
 * When track info arrives, removes dialog 3 and fills the activity's info fields: title and
 * description come from the item, artist, album and genre come from the info (or are empty when it
 * is null), and the comment is always cleared. It then applies the info, refreshes the views and
 * shows dialog 2.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588938565_6e2d8ffe03$17 implements TrackInfoCallback {
   Audioplayer_1588938565_6e2d8ffe03$17(Audioplayer activity, AudioItem item) {
      this.audioplayer = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.audioplayer.removeDialog(3);
      Audioplayer.resetTrackInfo(this.audioplayer);
      this.audioplayer.infoTitle = this.item.title;
      if(info != null) {
         this.audioplayer.infoArtist = info.artist;
         this.audioplayer.infoAlbum = info.album;
         this.audioplayer.infoGenre = info.genre;
      } else {
         this.audioplayer.infoArtist = "";
         this.audioplayer.infoAlbum = "";
         this.audioplayer.infoGenre = "";
      }

      this.audioplayer.infoComment = "";
      this.audioplayer.infoDescription = this.item.description;
      Audioplayer.applyTrackInfo(this.audioplayer);
      this.audioplayer.showTrackInfo = true;
      Audioplayer.updateViews(this.audioplayer);
      this.audioplayer.showDialog(2);
   }

   final Audioplayer audioplayer;
   final AudioItem item;
}
