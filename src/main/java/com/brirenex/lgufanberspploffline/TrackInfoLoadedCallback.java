/*
 * Callback that takes the read track info, copies it and the item's title and description into the
 * player's info fields, then swaps dialog 3 for dialog 2.
 */
package com.brirenex.lgufanberspploffline;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
	
	final AudioItem item;
	final com.brirenex.lgufanberspploffline.Audioplayer player;
	
	TrackInfoLoadedCallback(Audioplayer player, AudioItem item) {
		this.player = player; this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.player.removeDialog(3);
		Audioplayer.resetTrackInfo(this.player);
		this.player.infoTitle = this.item.title;
		// A null info still shows the dialog, with an empty artist, album and genre.
		if (info != null) {
			this.player.infoArtist = info.artist;
			this.player.infoAlbum = info.album;
			this.player.infoGenre = info.genre;
		} else {
			this.player.infoArtist = "";
			this.player.infoAlbum = "";
			this.player.infoGenre = "";
		}
		// The comment field is always cleared, whatever the info holds.
		this.player.infoComment = "";
		this.player.infoDescription = this.item.description;
		Audioplayer.applyTrackInfo(this.player);
		// This flag is set before updateViews is called, so the refresh sees it.
		this.player.showTrackInfo = true;
		Audioplayer.updateViews(this.player);
		this.player.showDialog(2);
	}
}
