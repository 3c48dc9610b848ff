package com.brirenex.lgufanberspploffline;

/**
 * Fills the player's info fields for item from the looked-up track info, then shows dialog 2.
 */
final class Audioplayer_1588942733_2b7a1034f8$17 implements TrackInfoCallback
{
  final Audioplayer player;
  final AudioItem  item;

  Audioplayer_1588942733_2b7a1034f8$17(Audioplayer activity, AudioItem audioItem)
  {
    player = activity;
    item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    player.removeDialog(3);
    Audioplayer.resetTrackInfo(player);
    player.infoTitle = item.title;
    // Null info gives a blank artist, album and genre. Title and description always come from item, and
    // the comment is always blank.
    if (info != null)
    {
      player.infoArtist = info.artist;
      player.infoAlbum = info.album;
      player.infoGenre = info.genre;
    }
    else
    {
      player.infoArtist = "";
      player.infoAlbum = "";
      player.infoGenre = "";
    }
    player.infoComment = "";
    player.infoDescription = item.description;
    Audioplayer.applyTrackInfo(player);
    // Set before the dialog is shown.
    player.showTrackInfo = true;
    Audioplayer.updateViews(player);
    player.showDialog(2);
  }
}
