package com.brirenex.lgufanberspploffline;

/**
 * Shows dialog 2 with only the item's title and path, leaving the other fields blank. Unlike the
 * track-info callback, access$5500 runs here before the fields are set.
 */
final class Audioplayer_1588972251_9e391d6cee$18
  implements Runnable
{
  final Audioplayer_1588972251_9e391d6cee activity;
  final AudioItem item;

  Audioplayer_1588972251_9e391d6cee$18(Audioplayer_1588972251_9e391d6cee activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Audioplayer_1588972251_9e391d6cee.access$5300(this.activity);
    Audioplayer_1588972251_9e391d6cee.access$5500(this.activity);
    this.activity.infoTitle = this.item.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoPath = this.item.path;
    Audioplayer_1588972251_9e391d6cee.access$5100(this.activity);
    this.activity.infoReady = true;
    this.activity.showDialog(2);
  }
}
