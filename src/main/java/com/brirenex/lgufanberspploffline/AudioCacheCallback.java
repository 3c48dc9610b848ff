/*
 * Operations the player screen needs from the bound cache service: pick the active cache map by
 * file name, start, cancel or delete a URL's download, and look up its record.
 */
package com.brirenex.lgufanberspploffline;

import android.app.PendingIntent;

/**
 * What the player asks of the bound AudioCacheService.
 */
public interface AudioCacheCallback {
    void selectCache(String filename);

    boolean startDownload(String url, boolean overwrite, boolean autoplay, PendingIntent pendingIntent);

    void cancelDownload(String url);

    boolean deleteCache(String url);

    CacheItem getCacheItem(String url);
}
