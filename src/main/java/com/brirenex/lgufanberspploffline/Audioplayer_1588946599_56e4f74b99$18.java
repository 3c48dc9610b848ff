package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588946599_56e4f74b99$18 implements Runnable {

	final Audioplayer_1588946599_56e4f74b99 owner;

	final AudioItem item;

	Audioplayer_1588946599_56e4f74b99$18(Audioplayer_1588946599_56e4f74b99 owner,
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

		Audioplayer_1588946599_56e4f74b99.access$5300(owner);

        // Here this runs before the info fields are filled, unlike the track-info callback, which
        // runs it after setting infoLoaded.
        Audioplayer_1588946599_56e4f74b99.access$5500(owner);

		owner.infoTitle = item.title;

		owner.infoArtist = "";

		owner.infoAlbum = "";

		owner.infoGenre = "";

		owner.infoComment = "";

		owner.infoDescription = item.description;

		Audioplayer_1588946599_56e4f74b99.access$5100(owner);

		owner.infoLoaded = true;

		owner.showDialog(2);

	}

}
