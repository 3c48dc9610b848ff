package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588939000_16411f141a$18 implements Runnable {

	final AudioItem item;
	final Audioplayer_1588939000_16411f141a outer;

	Audioplayer_1588939000_16411f141a$18(Audioplayer_1588939000_16411f141a player, AudioItem audioItem) {
		outer = player;
		item = audioItem;
	}

	@Override
	public final void run() {
		// Fallback when no track info is available: only the title and location come from the
		// item, and the other fields are emptied.
		outer.removeDialog(3);
		outer.explodeBuyButtons();
		outer.setControlButtons();
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackLocation = item.location;
		outer.drawNowPlaying();
		outer.trackInfoReady = true;
		outer.showDialog(2);
	}
}
