package com.brirenex.lgufanberspploffline;

/**
 * Shows the same info dialog with only title and description filled in. Artist, album, genre and comment
 * are left blank.
 */
final class Audioplayer_1588942733_2b7a1034f8$18 implements Runnable
{
  final Audioplayer player;
  final AudioItem  item;

  Audioplayer_1588942733_2b7a1034f8$18(Audioplayer activity, AudioItem audioItem)
  {
    player = activity;
    item = audioItem;
  }

  @Override
  public final void run()
  {
    player.removeDialog(3);
    Audioplayer.resetTrackInfo(player);
    Audioplayer.updateViews(player);
    player.infoTitle = item.title;
    player.infoArtist = "";
    player.infoAlbum = "";
    player.infoGenre = "";
    player.infoComment = "";
    player.infoDescription = item.description;
    Audioplayer.applyTrackInfo(player);
    player.showTrackInfo = true;
    player.showDialog(2);
  }
}
