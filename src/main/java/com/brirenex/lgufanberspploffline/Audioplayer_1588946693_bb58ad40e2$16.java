/*
 * Download callback bound to one audio item and the player activity: IO and HTTP error messages
 * are stored in lastMessage, other message codes are ignored, and the final result is passed with
 * the item to Audioplayer.handleDownloadResult.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588946693_bb58ad40e2$16
    implements com.brirenex.lgufanberspploffline.Downloader.ItemCallback
{

    final AudioItem item;
    final Audioplayer audioplayer;

    @Override
    public final void onMessage(String message, int code)
    {
        if (code == Downloader.MESSAGE_IO_ERROR || code == Downloader.MESSAGE_HTTP_ERROR)
            audioplayer.lastMessage = message;
    }

    @Override
    public final void onResult(DownloadResult downloadresult)
    {
        Audioplayer.handleDownloadResult(audioplayer, item, downloadresult);
    }

    Audioplayer_1588946693_bb58ad40e2$16(Audioplayer activity, AudioItem audioitem)
    {
        audioplayer = activity;
        item = audioitem;
    }
}
