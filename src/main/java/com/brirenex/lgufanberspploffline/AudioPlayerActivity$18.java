package com.brirenex.lgufanberspploffline;

final class AudioPlayerActivity$18 implements Runnable {
    final AudioPlayerActivity outer;
      final AudioItem val$item;

    AudioPlayerActivity$18(AudioPlayerActivity activity, AudioItem audioitem) {
        outer = activity;
        val$item = audioitem;
    }

    @Override
    public final void run() {
        // Shows the info dialog with only title and path; every other metadata field is cleared so
        // nothing from a previous track remains.
        outer.removeDialog(3);
        AudioPlayerActivity.access$5300(outer);
        AudioPlayerActivity.access$5500(outer);
        outer.infoTitle = val$item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoPath = val$item.path;
        AudioPlayerActivity.access$5100(outer);
        // Set before showDialog(2), so the dialog finds the fields already filled.
        outer.infoAvailable = true;
        outer.showDialog(2);
    }
}
