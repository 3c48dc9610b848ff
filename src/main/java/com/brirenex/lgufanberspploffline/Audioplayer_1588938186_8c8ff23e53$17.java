package com.brirenex.lgufanberspploffline;

/**
 * Fills the owner's info fields from the fetched track info, then shows dialog 2.
 */
final class Audioplayer_1588938186_8c8ff23e53$17 implements InfoCallback {
    final Audioplayer_1588938186_8c8ff23e53 owner;
    final AudioItem item;

    Audioplayer_1588938186_8c8ff23e53$17(Audioplayer_1588938186_8c8ff23e53 owner, AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Audioplayer_1588938186_8c8ff23e53.access$5300(this.owner);
        this.owner.infoTitle = this.item.title;
        // With no track info, artist, album and year become empty strings rather than keeping old
        // values.
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoYear = trackInfo.year;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoYear = "";
        }
        this.owner.infoComment = "";
        this.owner.infoUrl = this.item.url;
        Audioplayer_1588938186_8c8ff23e53.access$5100(this.owner);
        // Set only after every field is filled, and before dialog 2 is shown.
        this.owner.infoReady = true;
        Audioplayer_1588938186_8c8ff23e53.access$5500(this.owner);
        this.owner.showDialog(2);
    }
}
