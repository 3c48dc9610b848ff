package com.brirenex.lgufanberspploffline;

/**
 * Fills the activity's track-info fields from the lookup result and shows dialog 2.
 */
final class Audioplayer_1588938565_6e2d8ffe03$17 implements TrackInfoCallback {
   Audioplayer_1588938565_6e2d8ffe03$17(Audioplayer activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      // Dialog 3 is removed before dialog 2 is shown.
      this.this$0.removeDialog(3);
      Audioplayer.resetTrackInfo(this.this$0);
      this.this$0.infoTitle = this.val$item.title;
      // A null info still shows the dialog, with artist, album and genre blank. The title and
      // description always come from the item.
      if(info != null) {
         this.this$0.infoArtist = info.artist;
         this.this$0.infoAlbum = info.album;
         this.this$0.infoGenre = info.genre;
      } else {
         this.this$0.infoArtist = "";
         this.this$0.infoAlbum = "";
         this.this$0.infoGenre = "";
      }

      // The comment field is always cleared, whatever the lookup returned.
      this.this$0.infoComment = "";
      this.this$0.infoDescription = this.val$item.description;
      Audioplayer.applyTrackInfo(this.this$0);
      this.this$0.showTrackInfo = true;
      Audioplayer.updateViews(this.this$0);
      this.this$0.showDialog(2);
   }

   final Audioplayer this$0;
   final AudioItem val$item;
}
