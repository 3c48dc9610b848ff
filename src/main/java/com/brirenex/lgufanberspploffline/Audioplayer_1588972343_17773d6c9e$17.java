package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588972343_17773d6c9e$17 implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer_1588972343_17773d6c9e outer;

    Audioplayer_1588972343_17773d6c9e$17(Audioplayer_1588972343_17773d6c9e audioplayer_1588972343_17773d6c9e, AudioItem item) {
        this.outer = audioplayer_1588972343_17773d6c9e;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        Audioplayer_1588972343_17773d6c9e.access$5300(this.outer);

        outer.downloadCreator = item.creator;

        if (trackInfo != null) {
            outer.downloadTrackTitle = trackInfo.trackTitle;
            outer.downloadAlbumTitle = trackInfo.albumTitle;
            outer.downloadPlayable = trackInfo.playable;
        } else {
            outer.downloadTrackTitle = "";
            outer.downloadAlbumTitle = "";
            outer.downloadPlayable = "";    
        }
        
        // Every download field is filled before downloadInfoReady is set and dialog 2 is shown.
        outer.downloadExtraInfo = "";
        outer.downloadDetails = item.details;
        Audioplayer_1588972343_17773d6c9e.access$5100(this.outer);
        outer.downloadInfoReady = true;
        Audioplayer_1588972343_17773d6c9e.access$5500(this.outer);
        outer.showDialog(2);
    }
}
