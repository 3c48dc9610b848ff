package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588938702_702312fcd6$18 implements Runnable {
	final Audioplayer_1588938702_702312fcd6 owner;
	final AudioItem item;

	Audioplayer_1588938702_702312fcd6$18(
		Audioplayer_1588938702_702312fcd6 audioplayer_1588938702_702312fcd6,
		AudioItem audioitem) {
		owner = audioplayer_1588938702_702312fcd6;
		item = audioitem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1588938702_702312fcd6.access$5300(owner);
		Audioplayer_1588938702_702312fcd6.access$5500(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoPath = item.path;
		Audioplayer_1588938702_702312fcd6.access$5100(owner);
		owner.infoDialogRequested = true;
		owner.showDialog(2);
	}
}
