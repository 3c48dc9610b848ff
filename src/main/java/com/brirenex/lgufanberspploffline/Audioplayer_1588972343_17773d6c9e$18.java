package com.brirenex.lgufanberspploffline;

/**
 * Fallback that fills the same fields as a null trackInfo, with empty track details.
 */
final class Audioplayer_1588972343_17773d6c9e$18 implements Runnable {
    final AudioItem item;
    final Audioplayer_1588972343_17773d6c9e outer;

    Audioplayer_1588972343_17773d6c9e$18(Audioplayer_1588972343_17773d6c9e audioplayer_1588972343_17773d6c9e, AudioItem audioItem) {
        this.outer = audioplayer_1588972343_17773d6c9e;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1588972343_17773d6c9e.access$5300(outer);
        // Unlike the track-info callback, access$5500 runs here before the fields and
        // downloadInfoReady are set.
        Audioplayer_1588972343_17773d6c9e.access$5500(outer);
        outer.downloadCreator = item.creator;
        outer.downloadTrackTitle = "";
        outer.downloadAlbumTitle = "";
        outer.downloadPlayable = "";
        outer.downloadExtraInfo = "";
        outer.downloadDetails = item.details;
        Audioplayer_1588972343_17773d6c9e.access$5100(outer);
        outer.downloadInfoReady = true;
        outer.showDialog(2);
    }
}
