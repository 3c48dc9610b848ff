package com.brirenex.lgufanberspploffline;

/**
 * This fills the activity's track fields for the captured item, removes dialog 3 and shows dialog
 * 2.
 */
final class Audioplayer_1588942843_e093a195a9$17 implements TrackInfoCallback {
	final Audioplayer audioplayer;

	final AudioItem item;

	Audioplayer_1588942843_e093a195a9$17(Audioplayer activity,
                                         AudioItem audioItem) {
		this.audioplayer = activity;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.audioplayer.removeDialog(3);
		Audioplayer.resetTrackInfo(this.audioplayer);
		this.audioplayer.infoTitle = this.item.title;
		// A null trackInfo blanks artist, album and genre so values from an earlier track don't
		// linger. The title and description always come from the item.
		if (trackInfo != null) {
			this.audioplayer.infoArtist = trackInfo.artist;
			this.audioplayer.infoAlbum = trackInfo.album;
			this.audioplayer.infoGenre = trackInfo.genre;
		} else {
			this.audioplayer.infoArtist = "";
			this.audioplayer.infoAlbum = "";
			this.audioplayer.infoGenre = "";
		}
		this.audioplayer.infoComment = "";
		this.audioplayer.infoDescription = this.item.description;
		Audioplayer.applyTrackInfo(this.audioplayer);
		this.audioplayer.showTrackInfo = true;
		Audioplayer.updateViews(this.audioplayer);
		this.audioplayer.showDialog(2);
	}
}
