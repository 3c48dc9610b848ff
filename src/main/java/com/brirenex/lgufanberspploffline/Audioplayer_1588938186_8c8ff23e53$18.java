package com.brirenex.lgufanberspploffline;

/**
 * Fills the info fields with the item's title and description and leaves the other fields empty before
 * showing dialog 2.
 */
final class Audioplayer_1588938186_8c8ff23e53$18 implements Runnable {
    final Audioplayer owner;
    final AudioItem item;

    Audioplayer_1588938186_8c8ff23e53$18(Audioplayer owner, AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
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
        // Marked ready only after every field has been assigned.
        this.owner.showTrackInfo = true;
        this.owner.showDialog(2);
    }
}
