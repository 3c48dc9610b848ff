/*
 * Fallback that removes dialog 3 and shows dialog 2 with item-only info. Title and description
 * come from the item, and every other info field is left blank. The fields are applied and
 * showTrackInfo is set before the dialog is shown.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588972343_17773d6c9e$18 implements Runnable {
    final AudioItem item;
    final Audioplayer outer;

    Audioplayer_1588972343_17773d6c9e$18(Audioplayer audioplayer, AudioItem audioItem) {
        this.outer = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer.resetTrackInfo(outer);
        // Unlike the track-info callback, updateViews runs here before the fields and
        // showTrackInfo are set.
        Audioplayer.updateViews(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer.applyTrackInfo(outer);
        outer.showTrackInfo = true;
        outer.showDialog(2);
    }
}
