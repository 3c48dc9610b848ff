package com.brirenex.lgufanberspploffline;

/**
 * Fills the info fields with the item's title and URL and leaves the other fields empty before
 * showing dialog 2.
 */
final class Audioplayer_1588938186_8c8ff23e53$18 implements Runnable {
    final Audioplayer_1588938186_8c8ff23e53 owner;
    final AudioItem item;

    Audioplayer_1588938186_8c8ff23e53$18(Audioplayer_1588938186_8c8ff23e53 owner, AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1588938186_8c8ff23e53.access$5300(this.owner);
        Audioplayer_1588938186_8c8ff23e53.access$5500(this.owner);
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoYear = "";
        this.owner.infoComment = "";
        this.owner.infoUrl = this.item.url;
        Audioplayer_1588938186_8c8ff23e53.access$5100(this.owner);
        // Marked ready only after every field has been assigned.
        this.owner.infoReady = true;
        this.owner.showDialog(2);
    }
}
