package com.brirenex.lgufanberspploffline;

final class AudioPlayerActivity$18 implements Runnable {
    final Audioplayer outer;
      final AudioItem item;

    AudioPlayerActivity$18(Audioplayer activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        // Shows the info dialog with only title and description; every other metadata field is cleared so
        // nothing from a previous track remains.
        outer.removeDialog(3);
        Audioplayer.resetTrackInfo(outer);
        Audioplayer.updateViews(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer.applyTrackInfo(outer);
        // Set before showDialog(2), so the dialog finds the fields already filled.
        outer.showTrackInfo = true;
        outer.showDialog(2);
    }
}
