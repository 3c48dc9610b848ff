/*
 * Download callback for one player and one audio item. It keeps IO and HTTP error messages as the
 * player's last message and passes the final result, with the item, to
 * Audioplayer.handleDownloadResult.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588939991_8f608d2a27$16
    implements Downloader.ItemCallback
{

    Audioplayer_1588939991_8f608d2a27$16(Audioplayer audioplayer, AudioItem audioitem)
    {
        this.outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onMessage(String message, int code)
    {
        // Messages with any other code are dropped.
        if(code == Downloader.MESSAGE_IO_ERROR || code == Downloader.MESSAGE_HTTP_ERROR)
            outer.lastMessage = message;
    }

    @Override
    public final void onResult(DownloadResult downloadresult)
    {
        Audioplayer.handleDownloadResult(outer, item, downloadresult);
    }

    final Audioplayer outer;
    final AudioItem item;
}
