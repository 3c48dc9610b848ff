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
    final public void onMessage(String message, int code)
    {
        // Only codes -3 and -1 keep their message in lastMessage, and every other error code
        // is ignored by this callback.
        if(code == Downloader.MESSAGE_IO_ERROR || code == Downloader.MESSAGE_HTTP_ERROR)
            audioPlayer.lastMessage = message;
    }
 }
