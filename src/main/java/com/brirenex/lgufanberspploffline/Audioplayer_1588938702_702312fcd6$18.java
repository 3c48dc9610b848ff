/*
 * Shows item details when no fetched track info is available. It closes dialog 3 and resets and
 * refreshes the views first, then takes the title and description from the item, blanks the other
 * fields and opens dialog 2.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588938702_702312fcd6$18 implements Runnable {
	final Audioplayer owner;
	final AudioItem item;

	Audioplayer_1588938702_702312fcd6$18(
		Audioplayer audioplayer,
		AudioItem audioitem) {
		owner = audioplayer;
		item = audioitem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer.resetTrackInfo(owner);
		Audioplayer.updateViews(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoDescription = item.description;
		Audioplayer.applyTrackInfo(owner);
		owner.showTrackInfo = true;
		owner.showDialog(2);
	}
}
