package com.brirenex.lgufanberspploffline;

/**
 * Fills the track detail fields for the item and shows dialog 2 after removing dialog 3.
 */
final class Audioplayer_1588972154_2aa2ed7bac$17 implements TrackInfoCallback {
   final Audioplayer this$0;
   final AudioItem val$item;

   Audioplayer_1588972154_2aa2ed7bac$17(Audioplayer activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.this$0.removeDialog(3);
      Audioplayer.resetTrackInfo(this.this$0);
      this.this$0.infoTitle = this.val$item.title;
      if (trackInfo != null) {
         this.this$0.infoArtist = trackInfo.artist;
         this.this$0.infoAlbum = trackInfo.album;
         this.this$0.infoGenre = trackInfo.genre;
      } else {
         this.this$0.infoArtist = "";
         this.this$0.infoAlbum = "";
         this.this$0.infoGenre = "";
      }

      // Every field is set before showDialog(2), so whatever the dialog reads while it is shown
      // has this item's values.
      this.this$0.infoComment = "";
      this.this$0.infoDescription = this.val$item.description;
      Audioplayer.applyTrackInfo(this.this$0);
      this.this$0.showTrackInfo = true;
      Audioplayer.updateViews(this.this$0);
      this.this$0.showDialog(2);
   }
}
