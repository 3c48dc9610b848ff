/*
 * Fills the player's track info fields for one AudioItem, then removes dialog 3 and shows dialog
 * 2. The title and description always come from the item. Artist, album and genre come from the
 * TrackInfo, or become empty strings when it is null.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588944307_d92559dc66$17 implements TrackInfoCallback {
    final Audioplayer owner;
    final AudioItem item;
    Audioplayer_1588944307_d92559dc66$17(Audioplayer audioplayer, AudioItem audioitem) {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        owner.removeDialog(3);
        Audioplayer.resetTrackInfo(owner);
        owner.infoTitle = item.title;
        if (trackinfo != null) {
            owner.infoArtist = trackinfo.artist;
            owner.infoAlbum = trackinfo.album;
            owner.infoGenre = trackinfo.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        // The comment is always cleared, because the TrackInfo supplies none here.
        owner.infoComment = "";
        owner.infoDescription = item.description;
        Audioplayer.applyTrackInfo(owner);
        // showTrackInfo is set only after every info field is filled, just before the dialog is shown.
        owner.showTrackInfo = true;
        Audioplayer.updateViews(owner);
        owner.showDialog(2);
    }
}
