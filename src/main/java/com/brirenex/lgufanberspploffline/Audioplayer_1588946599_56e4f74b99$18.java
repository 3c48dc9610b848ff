package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588946599_56e4f74b99$18 implements Runnable {

	final Audioplayer owner;

	final AudioItem item;

	Audioplayer_1588946599_56e4f74b99$18(Audioplayer owner,
			AudioItem item) {

		this.owner = owner;

		this.item = item;

	}

	/**
	 * Fallback that fills only the title and description from the item. Every other info field is
	 * blank.
	 */
	@Override
	public final void run() {

		owner.removeDialog(3);

		Audioplayer.resetTrackInfo(owner);

        // Here this runs before the info fields are filled, unlike the track-info callback, which
        // runs it after setting showTrackInfo.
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
