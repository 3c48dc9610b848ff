/*
 * Track-info callback that swaps dialog 3 for dialog 2. It resets the player's info fields, takes
 * title and description from the captured item and artist, album and genre from trackInfo, then
 * applies the fields, refreshes the views and shows the dialog.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588943563_f4a8fb6be6$17 implements TrackInfoCallback {

	final Audioplayer audioplayer;
	
	Audioplayer_1588943563_f4a8fb6be6$17(final Audioplayer audioplayer, AudioItem audioItem) {
		this.audioplayer = audioplayer;
		this.audioItem = audioItem;
	}

	final AudioItem audioItem;

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		audioplayer.removeDialog(3);
		Audioplayer.resetTrackInfo(audioplayer);
		audioplayer.infoTitle = audioItem.title;
		
		if (trackInfo != null) {
			audioplayer.infoArtist = trackInfo.artist;
			audioplayer.infoAlbum = trackInfo.album;
			audioplayer.infoGenre = trackInfo.genre;
		}
		else {
			// Without track info, artist, album and genre are set to empty strings rather than left
			// with a previous item's values.
			audioplayer.infoArtist = "";
			audioplayer.infoAlbum = "";
			audioplayer.infoGenre = "";
		}

		// Cleared in both cases, because neither the item nor trackInfo supplies a comment here.
		audioplayer.infoComment = "";
		audioplayer.infoDescription = audioItem.description;

		Audioplayer.applyTrackInfo(audioplayer);
		audioplayer.showTrackInfo = true;
		Audioplayer.updateViews(audioplayer);
		audioplayer.showDialog(2);
	}
};
