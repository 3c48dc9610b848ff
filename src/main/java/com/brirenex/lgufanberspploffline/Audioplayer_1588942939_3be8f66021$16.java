package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588942939_3be8f66021$16
    implements TrackLoader.ResultListener
{

    final Audioplayer_1588942939_3be8f66021 player;

    final AudioItem audioItem;

    Audioplayer_1588942939_3be8f66021$16(Audioplayer_1588942939_3be8f66021 player,
                                           AudioItem audioItem)
    {
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(LoadResult loadresult)
    {
        // The result is passed on together with the item that was requested.
        Audioplayer_1588942939_3be8f66021.access$3300(player, audioItem, loadresult);
    }

    @Override
    public final void onError(String errorText, int errorType)
    {
        // Only error types -3 and -1 store the text on the player. Other errors are dropped here.
        if(errorType == -3 || errorType == -1)
            player.errorMessage = errorText;
    }
}
