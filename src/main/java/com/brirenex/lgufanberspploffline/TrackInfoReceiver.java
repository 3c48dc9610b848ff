/*
 * Fills the player's info fields when track info for one item arrives, then applies them,
 * refreshes the views and shows dialog 2. Title and description always come from the item, and the
 * comment stays blank.
 */
package com.brirenex.lgufanberspploffline;

final class TrackInfoReceiver implements TrackInfoCallback {
	final Audioplayer player;
	final AudioItem item;
	
	TrackInfoReceiver(Audioplayer player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		player.removeDialog(3);
		Audioplayer.resetTrackInfo(player);
		player.infoTitle = item.title;
		// A null info leaves artist, album and genre as empty strings rather than failing.
		if (info != null) {
			player.infoArtist = info.artist;
			player.infoAlbum = info.album;
			player.infoGenre = info.genre;
		} else {
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoGenre = "";
		}
		player.infoComment = "";
		player.infoDescription = item.description;
		Audioplayer.applyTrackInfo(player);
		player.showTrackInfo = true;
		Audioplayer.updateViews(player);
		player.showDialog(2);
	}
}
