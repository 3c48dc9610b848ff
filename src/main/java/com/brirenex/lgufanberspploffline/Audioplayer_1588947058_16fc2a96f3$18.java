package com.brirenex.lgufanberspploffline;

 /**
  * This fills the track fields from the item alone, with artist, album, year and comment blank,
  * then shows dialog 2.
  */
 final class Audioplayer_1588947058_16fc2a96f3$18 implements Runnable {
    final Audioplayer_1588947058_16fc2a96f3 audioPlayer;
    final AudioItem item;
 
    Audioplayer_1588947058_16fc2a96f3$18(Audioplayer_1588947058_16fc2a96f3 audioplayer, AudioItem audioitem)
    {
        audioPlayer = audioplayer;
        item = audioitem;
    }
 
    @Override
    final public void run()
    {
        audioPlayer.removeDialog(3);
        Audioplayer_1588947058_16fc2a96f3.access$5300(audioPlayer);
        // Unlike the track-info callback, this call runs before the track fields are set.
        Audioplayer_1588947058_16fc2a96f3.access$5500(audioPlayer);
        audioPlayer.trackTitle = item.title;
        audioPlayer.trackArtist = "";
        audioPlayer.trackAlbum = "";
        audioPlayer.trackYear = "";
        audioPlayer.trackComment = "";
        audioPlayer.trackPath = item.path;
        Audioplayer_1588947058_16fc2a96f3.access$5100(audioPlayer);
        audioPlayer.trackInfoShown = true;
        audioPlayer.showDialog(2);
    }
 }
