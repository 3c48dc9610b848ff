/*
 * Fills the activity's track-info fields for one item when the track info arrives, then shows
 * them. It removes dialog 3, resets the fields, takes the title and description from the item and
 * the artist, album and genre from the result, applies them, refreshes the views and opens dialog
 * 2.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588972154_2aa2ed7bac$17 implements TrackInfoCallback {
   final Audioplayer audioplayer;
   final AudioItem item;

   Audioplayer_1588972154_2aa2ed7bac$17(Audioplayer activity, AudioItem item) {
      this.audioplayer = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.audioplayer.removeDialog(3);
      Audioplayer.resetTrackInfo(this.audioplayer);
      this.audioplayer.infoTitle = this.item.title;
      if (trackInfo != null) {
         this.audioplayer.infoArtist = trackInfo.artist;
         this.audioplayer.infoAlbum = trackInfo.album;
         this.audioplayer.infoGenre = trackInfo.genre;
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
}
