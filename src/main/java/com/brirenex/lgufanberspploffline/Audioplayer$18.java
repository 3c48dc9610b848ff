/*
 * Runnable that shows the track-info dialog for one item without lookup data: title and
 * description come from the item, and artist, album, genre and comment are blanked before
 * applyTrackInfo and dialog 2.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer$18 implements Runnable {
    final Audioplayer audioplayer;
    final AudioItem item;

    Audioplayer$18(Audioplayer audioplayer, AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        Audioplayer.resetTrackInfo(this.audioplayer);
        // Unlike the lookup callback, views are refreshed before the new fields are written and
        // not again afterwards.
        Audioplayer.updateViews(this.audioplayer);
        this.audioplayer.infoTitle = this.item.title;
        this.audioplayer.infoArtist = "";
        this.audioplayer.infoAlbum = "";
        this.audioplayer.infoGenre = "";
        this.audioplayer.infoComment = "";
        this.audioplayer.infoDescription = this.item.description;
        Audioplayer.applyTrackInfo(this.audioplayer);
        this.audioplayer.showTrackInfo = true;
        this.audioplayer.showDialog(2);
    }
}
