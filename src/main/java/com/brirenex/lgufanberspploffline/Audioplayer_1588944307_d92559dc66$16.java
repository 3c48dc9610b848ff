/*
 * Relays download callbacks for one AudioItem back to its Audioplayer: results go to
 * handleDownloadResult, and only IO or HTTP error messages are kept in lastMessage.
 */
package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588944307_d92559dc66$16 implements Downloader.ItemCallback {
    final Audioplayer owner;
    final AudioItem item;
    Audioplayer_1588944307_d92559dc66$16(Audioplayer audioplayer, AudioItem audioitem) {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onResult(DownloadResult loadresult) {
        Audioplayer.handleDownloadResult(owner, item, loadresult);
    }

    @Override
    public final void onMessage(String message, int code) {
        if (code == Downloader.MESSAGE_IO_ERROR || code == Downloader.MESSAGE_HTTP_ERROR)
            owner.lastMessage = message;
    }
}
