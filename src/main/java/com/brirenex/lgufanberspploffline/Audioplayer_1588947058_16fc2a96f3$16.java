package com.brirenex.lgufanberspploffline;

 final class Audioplayer_1588947058_16fc2a96f3$16 implements Downloader.ItemCallback {
    final Audioplayer audioPlayer;
    final AudioItem item;
 
    Audioplayer_1588947058_16fc2a96f3$16(Audioplayer audioplayer, AudioItem audioitem)
    {
        audioPlayer = audioplayer;
        item = audioitem;
    }
 
    @Override
    final public void onResult(DownloadResult result)
    {
        Audioplayer.handleDownloadResult(audioPlayer, item, result);
    }
 
    @Override
    final public void onMessage(String s, int i)
    {
        // Only codes -3 and -1 keep their message in lastErrorMessage, and every other error code
        // is ignored by this callback.
        if(i == -3 || i == -1)
            audioPlayer.lastMessage = s;
    }
 }
