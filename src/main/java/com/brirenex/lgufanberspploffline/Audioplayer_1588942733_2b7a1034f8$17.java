package com.brirenex.lgufanberspploffline;

/**
 * Fills the player's info fields for item from the looked-up track info, then shows dialog 2.
 */
final class Audioplayer_1588942733_2b7a1034f8$17 implements TrackInfoCallback
{
  final Audioplayer_1588942733_2b7a1034f8 player;
  final AudioItem  item;

  Audioplayer_1588942733_2b7a1034f8$17(Audioplayer_1588942733_2b7a1034f8 activity, AudioItem audioItem)
  {
    player = activity;
    item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    player.removeDialog(3);
    Audioplayer_1588942733_2b7a1034f8.access$5300(player);
    player.infoTitle = item.title;
    // Null info gives a blank artist, album and year. Title and path always come from item, and
    // the comment is always blank.
    if (info != null)
    {
      player.infoArtist = info.artist;
      player.infoAlbum = info.album;
      player.infoYear = info.year;
    }
    else
    {
      player.infoArtist = "";
      player.infoAlbum = "";
      player.infoYear = "";
    }
    player.infoComment = "";
    player.infoPath = item.path;
    Audioplayer_1588942733_2b7a1034f8.access$5100(player);
    // Set before the dialog is shown.
    player.showingInfo = true;
    Audioplayer_1588942733_2b7a1034f8.access$5500(player);
    player.showDialog(2);
  }
}
