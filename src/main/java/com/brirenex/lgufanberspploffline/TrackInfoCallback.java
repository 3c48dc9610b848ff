package com.brirenex.lgufanberspploffline;

/**
 * Receives the info read from a track's file, or null when there is none.
 */
interface TrackInfoCallback {
    void onTrackInfo(TrackInfo trackInfo);
}
