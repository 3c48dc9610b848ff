package com.brirenex.lgufanberspploffline;

/**
 * When track info arrives, fills the owner's info fields for one item and shows dialog 2.
 */
final class Audioplayer_1588972000_33efb65e83_TrackInfoLoadedCallback implements TrackInfoCallback {
    final Audioplayer_1588972000_33efb65e83 owner;
    final AudioItem item;

    @SuppressWarnings("synthetic-access")
    Audioplayer_1588972000_33efb65e83_TrackInfoLoadedCallback(Audioplayer_1588972000_33efb65e83 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public final void onInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown.
        this.owner.removeDialog(3);
        Audioplayer_1588972000_33efb65e83.access$5300(this.owner);
        this.owner.infoTitle = this.item.title;
        // A null info still shows the dialog, with artist, album and genre blank. Title and URL
        // always come from the item.
        if (info != null) {
            this.owner.infoArtist = info.artist;
            this.owner.infoAlbum = info.album;
            this.owner.infoGenre = info.genre;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }

        this.owner.infoComment = "";
        this.owner.infoUrl = this.item.url;
        Audioplayer_1588972000_33efb65e83.access$5100(this.owner);
        this.owner.showingTrackInfo = true;
        Audioplayer_1588972000_33efb65e83.access$5500(this.owner);
        this.owner.showDialog(2);
    }

}
