package com.brirenex.lgufanberspploffline;

 final class Audioplayer_1588947058_16fc2a96f3$17 implements TrackInfoCallback {
    final Audioplayer audioPlayer;
    final AudioItem item;
 
    Audioplayer_1588947058_16fc2a96f3$17(Audioplayer audioplayer, AudioItem audioitem)
    {
        audioPlayer = audioplayer;
        item = audioitem;
    }
 
    @Override
    final public void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before the track fields are filled and dialog 2 is shown.
        audioPlayer.removeDialog(3);
        Audioplayer.resetTrackInfo(audioPlayer);
        audioPlayer.infoTitle = item.title;
        // Without info, artist, album and genre are blanked so values from an earlier track never
        // show. The comment is always cleared.
        if(trackinfo != null)
        {
            audioPlayer.infoArtist = trackinfo.artist;
            audioPlayer.infoAlbum = trackinfo.album;
            audioPlayer.infoGenre = trackinfo.genre;
        } else
        {
            audioPlayer.infoArtist = "";
            audioPlayer.infoAlbum = "";
            audioPlayer.infoGenre = "";
        }
        audioPlayer.infoComment = "";
        audioPlayer.infoDescription = item.description;
        Audioplayer.applyTrackInfo(audioPlayer);
        // This flag is set before updateViews and before dialog 2 is shown.
        audioPlayer.showTrackInfo = true;
        Audioplayer.updateViews(audioPlayer);
        audioPlayer.showDialog(2);
    }
 }
