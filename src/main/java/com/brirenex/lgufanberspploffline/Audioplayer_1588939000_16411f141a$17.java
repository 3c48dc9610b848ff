/*
 * On receiving track info, dismisses dialog 3, refills the player's info fields from the item and
 * the result, refreshes the views and then shows dialog 2.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588939000_16411f141a$17 implements TrackInfoCallback {

	final AudioItem item;
	final Audioplayer outer;

	Audioplayer_1588939000_16411f141a$17(Audioplayer player, AudioItem audioItem) {
		outer = player;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		Audioplayer.resetTrackInfo(outer);
		outer.infoTitle = item.title;
		// A null result empties artist, album and genre, while title and description come from the
		// item in both cases.
		if (trackInfo != null) {
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoGenre = trackInfo.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoDescription = item.description;
		Audioplayer.applyTrackInfo(outer);
		outer.showTrackInfo = true;
		Audioplayer.updateViews(outer);
		outer.showDialog(2);
	}
}
