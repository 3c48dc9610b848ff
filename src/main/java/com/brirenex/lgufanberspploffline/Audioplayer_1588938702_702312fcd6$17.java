package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588938702_702312fcd6$17 implements TrackInfoCallback {
	final Audioplayer_1588938702_702312fcd6 owner;
	final AudioItem item;

	Audioplayer_1588938702_702312fcd6$17(Audioplayer_1588938702_702312fcd6 audioplayer_1588938702_702312fcd6, AudioItem audioitem) {
		owner = audioplayer_1588938702_702312fcd6;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		// Dialog 3 is removed before dialog 2 is shown.
		owner.removeDialog(3);
		Audioplayer_1588938702_702312fcd6.access$5300(owner);
		owner.infoTitle = item.title;
		// Without track info, artist, album and genre are blanked. The title and path always come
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
		owner.infoPath = item.path;
		Audioplayer_1588938702_702312fcd6.access$5100(owner);
		// The flag is set before showDialog(2) is called.
		owner.infoDialogRequested = true;
		Audioplayer_1588938702_702312fcd6.access$5500(owner);
		owner.showDialog(2);
	}
}
