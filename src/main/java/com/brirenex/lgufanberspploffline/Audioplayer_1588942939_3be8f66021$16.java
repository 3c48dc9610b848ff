/*
 * Downloader callback bound to one player and audio item: results go to
 * Audioplayer.handleDownloadResult, and IO or HTTP error messages are saved in player.lastMessage.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588942939_3be8f66021$16
    implements Downloader.ItemCallback
{

    final Audioplayer player;

    final AudioItem audioItem;

    Audioplayer_1588942939_3be8f66021$16(Audioplayer player,
                                           AudioItem audioItem)
    {
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(DownloadResult loadresult)
    {
        Audioplayer.handleDownloadResult(player, audioItem, loadresult);
    }

    @Override
    public final void onMessage(String errorText, int errorType)
    {
        // Any other message type is ignored.
        if(errorType == Downloader.MESSAGE_IO_ERROR || errorType == Downloader.MESSAGE_HTTP_ERROR)
            player.lastMessage = errorText;
    }
}
