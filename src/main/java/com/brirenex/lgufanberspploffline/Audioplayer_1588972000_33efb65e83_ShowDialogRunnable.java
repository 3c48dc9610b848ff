package com.brirenex.lgufanberspploffline;

/**
 * Shows dialog 2 with only the item's title and description, leaving the other info fields blank.
 */
final class Audioplayer_1588972000_33efb65e83_ShowDialogRunnable implements Runnable {
    final Audioplayer owner;
    final AudioItem item;

    @SuppressWarnings("synthetic-access")
    Audioplayer_1588972000_33efb65e83_ShowDialogRunnable(Audioplayer owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer.resetTrackInfo(this.owner);
        // Unlike the track info callback, updateViews runs here before the fields are filled, not
        // after applyTrackInfo.
        Audioplayer.updateViews(this.owner);
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoComment = "";
        this.owner.infoDescription = this.item.description;
        Audioplayer.applyTrackInfo(this.owner);
        this.owner.showTrackInfo = true;
        this.owner.showDialog(2);
    }

}
