package com.brirenex.lgufanberspploffline;

/**
 * Shows dialog 2 with only the item's title and description, leaving the other fields blank. Unlike the
 * track-info callback, updateViews runs here before the fields are set.
 */
final class Audioplayer_1588972251_9e391d6cee$18
  implements Runnable
{
  final Audioplayer activity;
  final AudioItem item;

  Audioplayer_1588972251_9e391d6cee$18(Audioplayer activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Audioplayer.resetTrackInfo(this.activity);
    Audioplayer.updateViews(this.activity);
    this.activity.infoTitle = this.item.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoDescription = this.item.description;
    Audioplayer.applyTrackInfo(this.activity);
    this.activity.showTrackInfo = true;
    this.activity.showDialog(2);
  }
}
