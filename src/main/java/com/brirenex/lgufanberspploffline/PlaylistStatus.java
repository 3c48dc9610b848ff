/*
 * Names each stage of loading, expanding and saving a playlist with its in-progress, done and
 * error values, plus cancelled values for the first two.
 */
package com.brirenex.lgufanberspploffline;

/**
 * The state of the playlist kept by PlaylistManager; stored in preferences by its name.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
