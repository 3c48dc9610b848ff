/*
 * Fallback Runnable for when no track info is available. It shows the captured item's own title
 * and description, with artist, album, genre and comment left blank, using the same dialog 3 to
 * dialog 2 swap as the track-info callback.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588943563_f4a8fb6be6$18 implements Runnable {

	final Audioplayer audioplayer;
	
	Audioplayer_1588943563_f4a8fb6be6$18(final Audioplayer audioplayer, final AudioItem audioItem) {
		this.audioplayer = audioplayer;
		this.audioItem = audioItem;
	}
	
	final AudioItem audioItem;
	
	@Override
	public final void run() {
	    audioplayer.removeDialog(3);
	    Audioplayer.resetTrackInfo(audioplayer);
	    // Views are refreshed right after the reset, before the new fields and showTrackInfo are
	    // set, so this pass shows the cleared state.
	    Audioplayer.updateViews(audioplayer);
	    audioplayer.infoTitle = audioItem.title;

	    audioplayer.infoArtist = "";
	    audioplayer.infoAlbum = "";
	    audioplayer.infoGenre = "";
	    audioplayer.infoComment = "";
	    audioplayer.infoDescription = audioItem.description;

	    Audioplayer.applyTrackInfo(audioplayer);
	    audioplayer.showTrackInfo = true;
	    audioplayer.showDialog(2);
	}
};
