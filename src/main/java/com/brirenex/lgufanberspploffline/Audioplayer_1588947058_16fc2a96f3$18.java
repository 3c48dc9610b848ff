package com.brirenex.lgufanberspploffline;

 /**
  * This fills the track fields from the item alone, with artist, album, genre and comment blank,
  * then shows dialog 2.
  */
 final class Audioplayer_1588947058_16fc2a96f3$18 implements Runnable {
    final Audioplayer audioPlayer;
    final AudioItem item;
 
    Audioplayer_1588947058_16fc2a96f3$18(Audioplayer audioplayer, AudioItem audioitem)
    {
        audioPlayer = audioplayer;
        item = audioitem;
    }
 
    @Override
    final public void run()
    {
        audioPlayer.removeDialog(3);
        Audioplayer.resetTrackInfo(audioPlayer);
        // Unlike the track-info callback, this call runs before the track fields are set.
        Audioplayer.updateViews(audioPlayer);
        audioPlayer.infoTitle = item.title;
        audioPlayer.infoArtist = "";
        audioPlayer.infoAlbum = "";
        audioPlayer.infoGenre = "";
        audioPlayer.infoComment = "";
        audioPlayer.infoDescription = item.description;
        Audioplayer.applyTrackInfo(audioPlayer);
        audioPlayer.showTrackInfo = true;
        audioPlayer.showDialog(2);
    }
 }
