package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588939000_16411f141a$16 implements TrackLoader.ResultListener {

	final AudioItem item;
	final Audioplayer_1588939000_16411f141a outer;

	Audioplayer_1588939000_16411f141a$16(Audioplayer_1588939000_16411f141a player, AudioItem audioItem) {
		outer = player;
		item = audioItem;
	}

	@Override
	public final void onLoadComplete(LoadResult result) {
		outer.onTrackLoadComplete(item, result);
	}

	@Override
	public final void onLoadError(String error, int code) {
		// Only codes -3 and -1 record the error text; every other code is ignored.
		if (code == -3 || code == -1)
			outer.lastLoadError = error;
	}
}
