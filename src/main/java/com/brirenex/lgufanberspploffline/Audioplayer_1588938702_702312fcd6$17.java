package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588938702_702312fcd6$17 implements TrackInfoCallback {
	final Audioplayer owner;
	final AudioItem item;

	Audioplayer_1588938702_702312fcd6$17(Audioplayer audioplayer, AudioItem audioitem) {
		owner = audioplayer;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		// Dialog 3 is removed before dialog 2 is shown.
		owner.removeDialog(3);
		Audioplayer.resetTrackInfo(owner);
		owner.infoTitle = item.title;
		// Without track info, artist, album and genre are blanked. The title and description always come
		// from the item, and the comment is always cleared.
		if (trackinfo != null) {
			owner.infoArtist = trackinfo.artist;
			owner.infoAlbum = trackinfo.album;
			owner.infoGenre = trackinfo.genre;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		owner.infoComment = "";
		owner.infoDescription = item.description;
		Audioplayer.applyTrackInfo(owner);
		// The flag is set before showDialog(2) is called.
		owner.showTrackInfo = true;
		Audioplayer.updateViews(owner);
		owner.showDialog(2);
	}
}
