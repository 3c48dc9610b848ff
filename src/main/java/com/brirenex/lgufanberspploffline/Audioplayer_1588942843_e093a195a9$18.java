/*
 * Runnable that removes dialog 3 and then shows dialog 2 for one item, using only the item's own
 * title and description.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588942843_e093a195a9$18 implements Runnable {
	final Audioplayer audioplayer;

	final AudioItem item;

	Audioplayer_1588942843_e093a195a9$18(Audioplayer activity,
                                         AudioItem audioItem) {
		this.audioplayer = activity;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		this.audioplayer.removeDialog(3);
		Audioplayer.resetTrackInfo(this.audioplayer);
		// Here updateViews runs before the fields are set, while the track-info callback runs it
		// after them.
		Audioplayer.updateViews(this.audioplayer);
		this.audioplayer.infoTitle = this.item.title;
		// Artist, album, genre and comment are blanked because this path has no track info to fill
		// them, so earlier values are cleared.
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
