/*
 * Turns a load request into a registered cache map. It reads the named file through CacheFiles and
 * hands the map to AudioCacheService under that same name. It then broadcasts the outcome, passing
 * the request intent to CacheFiles.broadcast. Requests queue and run one at a time off the main
 * thread.
 */
package com.brirenex.lgufanberspploffline;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the map stored in a file and registers it with AudioCacheService under the file's name;
 * answers LOADED, FILE_NOT_FOUND or ERROR with the file name and MERGE_AND_DELETE as given.
 */
public class AudioCacheLoader extends IntentService {
    private static final String BROADCAST = "com.brirenex.lgufanberspploffline.AudioCacheLoader.broadcast.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String filename = intent.getStringExtra(CacheFiles.EXTRA + "FILENAME");
        try {
            // The map is registered before LOADED goes out, so a receiver can fetch it from
            // AudioCacheService at once.
            AudioCacheService.putCache(filename, CacheFiles.read(this, filename));
            CacheFiles.broadcast(this, BROADCAST + "LOADED", intent);
        } catch (FileNotFoundException e) {
            // Reached only when the file is absent: FileNotFoundException is caught before its
            // superclass IOException, which gets ERROR instead.
            CacheFiles.broadcast(this, BROADCAST + "FILE_NOT_FOUND", intent);
        } catch (IOException e) {
            CacheFiles.broadcast(this, BROADCAST + "ERROR", intent);
        }
    }
}
