package com.brirenex.lgufanberspploffline;

/**
 * Shows dialog 2 with only the item's title and file name and every other info field empty.
 */
final class Audioplayer_1588944307_d92559dc66$18 implements Runnable {
    final Audioplayer_1588944307_d92559dc66 owner;
    final AudioItem item;
    Audioplayer_1588944307_d92559dc66$18(Audioplayer_1588944307_d92559dc66 audioplayer_1588944307_d92559dc, AudioItem audioitem) {
        owner = audioplayer_1588944307_d92559dc;
        item = audioitem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1588944307_d92559dc66.access$5300(owner);
        Audioplayer_1588944307_d92559dc66.access$5500(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoExtra = "";
        owner.infoFileName = item.fileName;
        Audioplayer_1588944307_d92559dc66.access$5100(owner);
        owner.infoReady = true;
        // As in the trackinfo path, the fields and infoReady are set before showDialog(2).
        owner.showDialog(2);
    }
}
