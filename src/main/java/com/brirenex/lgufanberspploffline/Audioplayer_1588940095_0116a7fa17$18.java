package com.brirenex.lgufanberspploffline;

/**
 * The path taken when track info is not fetched: only the title and description come from the item, and
 * every other field is cleared.
 */
final class Audioplayer_1588940095_0116a7fa17$18
implements Runnable {
    final Audioplayer owner;
    final AudioItem item;

    Audioplayer_1588940095_0116a7fa17$18(final Audioplayer owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer.resetTrackInfo(this.owner);
        Audioplayer.updateViews(this.owner);
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoComment = "";
        this.owner.infoDescription = this.item.description;
        Audioplayer.applyTrackInfo(this.owner);
        // Set before showDialog(2), matching the track info callback.
        this.owner.showTrackInfo = true;
        this.owner.showDialog(2);
    }
}
