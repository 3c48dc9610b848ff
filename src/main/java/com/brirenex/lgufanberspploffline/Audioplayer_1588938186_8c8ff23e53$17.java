/*
 * Receives track info for one audio item and shows it: it removes dialog 3 and resets the info
 * fields of the player, then fills them from the item and the track info. It then applies and
 * displays them and shows dialog 2.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588938186_8c8ff23e53$17 implements TrackInfoCallback {
    final Audioplayer owner;
    final AudioItem item;

    Audioplayer_1588938186_8c8ff23e53$17(Audioplayer owner, AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Audioplayer.resetTrackInfo(this.owner);
        this.owner.infoTitle = this.item.title;
        // With no track info, artist, album and genre become empty strings rather than keeping old
        // values.
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoGenre = trackInfo.genre;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }
        // The comment is cleared in both cases, and the description always comes from the item,
        // never from the track info.
        this.owner.infoComment = "";
        this.owner.infoDescription = this.item.description;
        Audioplayer.applyTrackInfo(this.owner);
        this.owner.showTrackInfo = true;
        Audioplayer.updateViews(this.owner);
        this.owner.showDialog(2);
    }
}
