package com.brirenex.lgufanberspploffline;

 final class Audioplayer_1588947058_16fc2a96f3$17 implements TrackInfoCallback {
    final Audioplayer_1588947058_16fc2a96f3 audioPlayer;
    final AudioItem item;
 
    Audioplayer_1588947058_16fc2a96f3$17(Audioplayer_1588947058_16fc2a96f3 audioplayer, AudioItem audioitem)
    {
        audioPlayer = audioplayer;
        item = audioitem;
    }
 
    @Override
    final public void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before the track fields are filled and dialog 2 is shown.
        audioPlayer.removeDialog(3);
        Audioplayer_1588947058_16fc2a96f3.access$5300(audioPlayer);
        audioPlayer.trackTitle = item.title;
        // Without info, artist, album and year are blanked so values from an earlier track never
        // show. The comment is always cleared.
        if(trackinfo != null)
        {
            audioPlayer.trackArtist = trackinfo.artist;
            audioPlayer.trackAlbum = trackinfo.album;
            audioPlayer.trackYear = trackinfo.year;
        } else
        {
            audioPlayer.trackArtist = "";
            audioPlayer.trackAlbum = "";
            audioPlayer.trackYear = "";
        }
        audioPlayer.trackComment = "";
        audioPlayer.trackPath = item.path;
        Audioplayer_1588947058_16fc2a96f3.access$5100(audioPlayer);
        // This flag is set before access$5500 and before dialog 2 is shown.
        audioPlayer.trackInfoShown = true;
        Audioplayer_1588947058_16fc2a96f3.access$5500(audioPlayer);
        audioPlayer.showDialog(2);
    }
 }
