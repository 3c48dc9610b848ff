/*
 * Immutable pair of success flag and file path; Downloader's failures always carry a null path.
 */
package com.brirenex.lgufanberspploffline;

/**
 * What Downloader reports for one item: the file its audio was written to, or a failure.
 */
public class DownloadResult {
    public final boolean success;
    public final String path;

    public DownloadResult(boolean success, String path) {
        this.success = success;
        this.path = path;
    }
}
