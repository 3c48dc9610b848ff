package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588972251_9e391d6cee$17
  implements TrackInfoCallback
{
  final Audioplayer activity;
  final AudioItem item;

  Audioplayer_1588972251_9e391d6cee$17(Audioplayer activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  /**
   * Removes dialog 3 and fills the info fields, blanking artist, album and genre when trackInfo is
   * null. showTrackInfo is set only after every field is written, and dialog 2 is shown last.
   */
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    Audioplayer.resetTrackInfo(this.activity);
    this.activity.infoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.activity.infoArtist = trackInfo.artist;
      this.activity.infoAlbum = trackInfo.album;
      this.activity.infoGenre = trackInfo.genre;
    }
    else
    {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoGenre = "";
    }
    this.activity.infoComment = "";
    this.activity.infoDescription = this.item.description;
    Audioplayer.applyTrackInfo(this.activity);
    this.activity.showTrackInfo = true;
    Audioplayer.updateViews(this.activity);
    this.activity.showDialog(2);
  }
}
