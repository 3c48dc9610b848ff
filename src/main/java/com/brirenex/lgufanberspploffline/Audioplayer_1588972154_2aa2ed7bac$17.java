package com.brirenex.lgufanberspploffline;

/**
 * Fills the track detail fields for the item and shows dialog 2 after removing dialog 3.
 */
final class Audioplayer_1588972154_2aa2ed7bac$17 implements TrackInfoCallback {
   final Audioplayer_1588972154_2aa2ed7bac this$0;
   final AudioItem val$item;

   Audioplayer_1588972154_2aa2ed7bac$17(Audioplayer_1588972154_2aa2ed7bac activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.this$0.removeDialog(3);
      Audioplayer_1588972154_2aa2ed7bac.access$5300(this.this$0);
      this.this$0.trackTitle = this.val$item.title;
      if (trackInfo != null) {
         this.this$0.trackArtist = trackInfo.artist;
         this.this$0.trackAlbum = trackInfo.album;
         this.this$0.trackYear = trackInfo.year;
      } else {
         this.this$0.trackArtist = "";
         this.this$0.trackAlbum = "";
         this.this$0.trackYear = "";
      }

      // Every field is set before showDialog(2), so whatever the dialog reads while it is shown
      // has this item's values.
      this.this$0.trackComment = "";
      this.this$0.trackLocation = this.val$item.location;
      Audioplayer_1588972154_2aa2ed7bac.access$5100(this.this$0);
      this.this$0.showingTrackInfo = true;
      Audioplayer_1588972154_2aa2ed7bac.access$5500(this.this$0);
      this.this$0.showDialog(2);
   }
}
