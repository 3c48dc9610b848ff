/*
 * Shows the track-info dialog for an item when no metadata is available. It closes dialog 3, takes
 * the title and description from the item, blanks artist, album, genre and comment, then opens
 * dialog 2.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588944162_8d8c62c733$18 implements Runnable {

	final Audioplayer audioplayer;
	final AudioItem item;

	Audioplayer_1588944162_8d8c62c733$18(
			Audioplayer activity, AudioItem item) {
		this.audioplayer = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.audioplayer.removeDialog(3);
		Audioplayer.resetTrackInfo(this.audioplayer);
		// The views refresh here, right after the reset and before the new fields are set.
		Audioplayer.updateViews(this.audioplayer);
		this.audioplayer.infoTitle = this.item.title;
		this.audioplayer.infoArtist = "";
		this.audioplayer.infoAlbum = "";
		this.audioplayer.infoGenre = "";
		this.audioplayer.infoComment = "";
		this.audioplayer.infoDescription = this.item.description;
		Audioplayer.applyTrackInfo(this.audioplayer);
		this.audioplayer.showTrackInfo = true;
		this.audioplayer.showDialog(2);
	}
}
