package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588939000_16411f141a$17 implements TrackInfoCallback {

	final AudioItem item;
	final Audioplayer_1588939000_16411f141a outer;

	Audioplayer_1588939000_16411f141a$17(Audioplayer_1588939000_16411f141a player, AudioItem audioItem) {
		outer = player;
		item = audioItem;
	}

	@Override
	public final void onInfoLoaded(TrackInfo trackInfo) {
		// Dialog 3 is removed before dialog 2 is shown. With null info, artist, album and genre
		// are set empty so the previous track's values do not remain.
		outer.removeDialog(3);
		outer.explodeBuyButtons();
		outer.trackTitle = item.title;
		if (trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackGenre = trackInfo.genre;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		outer.trackComment = "";
		outer.trackLocation = item.location;
		outer.drawNowPlaying();
		outer.trackInfoReady = true;
		outer.setControlButtons();
		outer.showDialog(2);
	}
}
