/*
 * Track-info callback that fills the player's info fields for one AudioItem and then opens the
 * info dialog. Title and description always come from the item. Artist, album and genre come from
 * the result, or become empty strings when the result is null. The comment field is always cleared
 * before applyTrackInfo and updateViews run.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588946599_56e4f74b99$17 implements TrackInfoCallback {

	final Audioplayer owner;

	final AudioItem item;

	Audioplayer_1588946599_56e4f74b99$17(Audioplayer owner,
			AudioItem item) {

		this.owner = owner;

		this.item = item;

	}

	@Override
	public final void onTrackInfo(TrackInfo result) {

		// Dialog 3 is removed before the info fields are filled, and dialog 2 is shown only after
		// showTrackInfo is set.
		owner.removeDialog(3);

        Audioplayer.resetTrackInfo(owner);

		owner.infoTitle = item.title;

        if (result != null) {

			owner.infoArtist = result.artist;

			owner.infoAlbum = result.album;

			owner.infoGenre = result.genre;

		} else {

            owner.infoArtist = "";

            owner.infoAlbum = "";

            owner.infoGenre = "";

        }

		owner.infoComment = "";

		owner.infoDescription = item.description;

        Audioplayer.applyTrackInfo(owner);

        owner.showTrackInfo = true;

        Audioplayer.updateViews(owner);

		owner.showDialog(2);

	}

}
