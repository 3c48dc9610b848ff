/*
 * Persists a cache map that AudioCacheService holds in memory. Each queued request names a file,
 * the map registered under that name is written through CacheFiles, and the outcome is broadcast
 * with the request intent. The service stays in the foreground for its whole life.
 */
package com.brirenex.lgufanberspploffline;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;

/**
 * Writes the map that AudioCacheService registered under a file name to that file; answers SAVED
 * or ERROR with the file name.
 */
public class AudioCacheSaver extends IntentService {
    private static final String BROADCAST = "com.brirenex.lgufanberspploffline.AudioCacheSaver.broadcast.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Entering the foreground at creation makes the system less likely to stop the service
        // while a write is running.
        CacheFiles.startForeground(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String filename = intent.getStringExtra(CacheFiles.EXTRA + "FILENAME");
        AudioCacheMap map = AudioCacheService.getCache(filename);
        try {
            if (map == null) {
                // A missing map becomes an IOException, so it shares the ERROR answer with write
                // failures.
                throw new IOException("no map for " + filename);
            }
            CacheFiles.write(this, filename, map);
            CacheFiles.broadcast(this, BROADCAST + "SAVED", intent);
        } catch (IOException e) {
            CacheFiles.broadcast(this, BROADCAST + "ERROR", intent);
        }
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the foreground notification.
        stopForeground(true);
        super.onDestroy();
    }
}
