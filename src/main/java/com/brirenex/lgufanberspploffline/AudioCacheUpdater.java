/*
 * Marks one URL as downloaded in a named cache map and writes that map back to its file. It first
 * takes the map AudioCacheService has registered under the name. Failing that, it reads the file.
 * If the file is missing, it starts a new empty map with the service's cache size, so a missing
 * file is not an error. It runs in the foreground while requests queue.
 */
package com.brirenex.lgufanberspploffline;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * SET_DOWNLOADED: records a finished download (KEY, PATH) in the cache file AUDIO_CACHE_FILENAME,
 * which is not the one AudioCacheService has selected, and answers SAVED or ERROR with the
 * extras it was given.
 */
public class AudioCacheUpdater extends IntentService {
    private static final String BROADCAST = "com.brirenex.lgufanberspploffline.AudioCacheUpdater.broadcast.";
    private static final String ACTION_SET_DOWNLOADED = "com.brirenex.lgufanberspploffline.AudioCacheUpdater.action.SET_DOWNLOADED";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CacheFiles.startForeground(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with any other action are dropped without a broadcast.
        if (intent == null || !ACTION_SET_DOWNLOADED.equals(intent.getAction())) {
            return;
        }
        String filename = intent.getStringExtra(CacheFiles.EXTRA + "AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(CacheFiles.EXTRA + "KEY");
        try {
            AudioCacheMap map = AudioCacheService.getCache(filename);
            if (map == null) {
                try {
                    map = CacheFiles.read(this, filename);
                } catch (FileNotFoundException e) {
                    // A new map gets no item listener, so a file it deletes on eviction is not
                    // reported.
                    map = new AudioCacheMap(AudioCacheService.getCacheSize(), null);
                }
            }
            map.setItemPath(key, intent.getStringExtra(CacheFiles.EXTRA + "PATH"));
            map.setItemFlag(key, true);
            // State is set last, after path and flag, so a status listener on a registered map
            // sees the complete record.
            map.setItemState(key, CacheItem.State.DOWNLOADED);
            CacheFiles.write(this, filename, map);
            CacheFiles.broadcast(this, BROADCAST + "SAVED", intent);
        } catch (IOException e) {
            CacheFiles.broadcast(this, BROADCAST + "ERROR", intent);
        }
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
