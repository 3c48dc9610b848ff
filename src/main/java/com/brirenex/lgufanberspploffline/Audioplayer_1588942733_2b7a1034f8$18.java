package com.brirenex.lgufanberspploffline;

/**
 * Shows the same info dialog with only title and path filled in. Artist, album, year and comment
 * are left blank.
 */
final class Audioplayer_1588942733_2b7a1034f8$18 implements Runnable
{
  final Audioplayer_1588942733_2b7a1034f8 player;
  final AudioItem  item;

  Audioplayer_1588942733_2b7a1034f8$18(Audioplayer_1588942733_2b7a1034f8 activity, AudioItem audioItem)
  {
    player = activity;
    item = audioItem;
  }

  @Override
  public final void run()
  {
    player.removeDialog(3);
    Audioplayer_1588942733_2b7a1034f8.access$5300(player);
    Audioplayer_1588942733_2b7a1034f8.access$5500(player);
    player.infoTitle = item.title;
    player.infoArtist = "";
    player.infoAlbum = "";
    player.infoYear = "";
    player.infoComment = "";
    player.infoPath = item.path;
    Audioplayer_1588942733_2b7a1034f8.access$5100(player);
    player.showingInfo = true;
    player.showDialog(2);
  }
}
