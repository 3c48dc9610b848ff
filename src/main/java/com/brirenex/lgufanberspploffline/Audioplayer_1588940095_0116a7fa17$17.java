package com.brirenex.lgufanberspploffline;

/**
 * Fills the owner's track info fields for this item and swaps dialog 3 for dialog 2.
 */
final class Audioplayer_1588940095_0116a7fa17$17
implements TrackInfoCallback
{
    final Audioplayer owner;
    final AudioItem item;

    Audioplayer_1588940095_0116a7fa17$17(final Audioplayer owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Audioplayer.resetTrackInfo(this.owner);
        this.owner.infoTitle = this.item.title;
        // When no track info is available, artist, album and genre are set to empty strings so
        // values from an earlier item do not show.
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoGenre = trackInfo.genre;
        }
        else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }
        this.owner.infoComment = "";
        this.owner.infoDescription = this.item.description;
        Audioplayer.applyTrackInfo(this.owner);
        // The flag is set before showDialog(2) so that dialog sees it.
        this.owner.showTrackInfo = true;
        Audioplayer.updateViews(this.owner);
        this.owner.showDialog(2);
    }
}
