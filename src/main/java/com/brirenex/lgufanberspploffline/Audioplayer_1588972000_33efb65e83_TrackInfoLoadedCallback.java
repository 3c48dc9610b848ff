/*
 * Shows the owner's info dialog after a track-info lookup. It removes dialog 3 and clears the info
 * fields, then takes title and description from the item and artist, album and genre from the
 * result. Finally it applies the fields, refreshes the views and shows dialog 2.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588972000_33efb65e83_TrackInfoLoadedCallback implements TrackInfoCallback {
    final Audioplayer owner;
    final AudioItem item;

    @SuppressWarnings("synthetic-access")
    Audioplayer_1588972000_33efb65e83_TrackInfoLoadedCallback(Audioplayer owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public final void onTrackInfo(TrackInfo info) {
        this.owner.removeDialog(3);
        Audioplayer.resetTrackInfo(this.owner);
        this.owner.infoTitle = this.item.title;
        // A null info still shows the dialog, with artist, album and genre blank. Title and description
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

        // The comment field is always left empty, whatever the lookup returned.
        this.owner.infoComment = "";
        this.owner.infoDescription = this.item.description;
        Audioplayer.applyTrackInfo(this.owner);
        this.owner.showTrackInfo = true;
        // Views are refreshed only after applyTrackInfo has run and showTrackInfo is set.
        Audioplayer.updateViews(this.owner);
        this.owner.showDialog(2);
    }

}
