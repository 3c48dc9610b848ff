package com.brirenex.lgufanberspploffline;

/**
 * The path taken when track info is not fetched: only the title and path come from the item, and
 * every other field is cleared.
 */
final class Audioplayer_1588940095_0116a7fa17$18
implements Runnable {
    final Audioplayer_1588940095_0116a7fa17 owner;
    final AudioItem val$item;

    Audioplayer_1588940095_0116a7fa17$18(final Audioplayer_1588940095_0116a7fa17 owner, final AudioItem val$item) {
        this.owner = owner;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1588940095_0116a7fa17.access$5300(this.owner);
        Audioplayer_1588940095_0116a7fa17.access$5500(this.owner);
        this.owner.infoTitle = this.val$item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoYear = "";
        this.owner.infoComment = "";
        this.owner.infoPath = this.val$item.path;
        Audioplayer_1588940095_0116a7fa17.access$5100(this.owner);
        // Set before showDialog(2), matching the track info callback.
        this.owner.infoDialogShown = true;
        this.owner.showDialog(2);
    }
}
