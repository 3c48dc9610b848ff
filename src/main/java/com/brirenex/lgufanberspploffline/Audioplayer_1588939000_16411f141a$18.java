package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588939000_16411f141a$18 implements Runnable {

	final AudioItem item;
	final Audioplayer outer;

	Audioplayer_1588939000_16411f141a$18(Audioplayer player, AudioItem audioItem) {
		outer = player;
		item = audioItem;
	}

	@Override
	public final void run() {
		// Fallback when no track info is available: only the title and description come from the
		// item, and the other fields are emptied.
		outer.removeDialog(3);
		Audioplayer.resetTrackInfo(outer);
		Audioplayer.updateViews(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoDescription = item.description;
		Audioplayer.applyTrackInfo(outer);
		outer.showTrackInfo = true;
		outer.showDialog(2);
	}
}
