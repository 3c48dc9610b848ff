package com.brirenex.lgufanberspploffline;

/**
 * Shows dialog 2 with only the item's title and description and every other info field empty.
 */
final class Audioplayer_1588944307_d92559dc66$18 implements Runnable {
    final Audioplayer owner;
    final AudioItem item;
    Audioplayer_1588944307_d92559dc66$18(Audioplayer audioplayer, AudioItem audioitem) {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer.resetTrackInfo(owner);
        Audioplayer.updateViews(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = item.description;
        Audioplayer.applyTrackInfo(owner);
        owner.showTrackInfo = true;
        // As in the trackinfo path, the fields and showTrackInfo are set before showDialog(2).
        owner.showDialog(2);
    }
}
