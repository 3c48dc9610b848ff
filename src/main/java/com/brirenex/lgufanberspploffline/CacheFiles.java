/*
 * Saves and loads an AudioCacheMap with Java serialization in the app's private files, sends
 * in-process broadcasts that copy another intent's extras, and puts a service in the foreground
 * with a downloading notification. read and write take the same file name, so a map written under
 * one name is read back under it; every method is static and keeps no state.
 */
package com.brirenex.lgufanberspploffline;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * What the saver, loader and updater share: a map stored by file name in the app's files, their
 * broadcasts, and the notification a service started in the foreground must show.
 */
final class CacheFiles {
    /**
     * Prefix for extra names; FileDownloader appends names such as FROM_URI and TIMESTAMP to it.
     */
    static final String EXTRA = "com.brirenex.lgufanberspploffline.extra.";

    private CacheFiles() {
    }

    /**
     * A missing file reaches the caller as the IOException from openFileInput, and a file holding
     * an unknown or different class is also wrapped in an IOException, so callers handle one
     * exception type.
     */
    static AudioCacheMap read(Context context, String filename) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(filename))) {
            return (AudioCacheMap) in.readObject();
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException(e);
        }
    }

    /**
     * Serializing while holding the map's monitor stops other code that synchronizes on the map
     * from changing it mid-write; MODE_PRIVATE replaces any earlier file of that name.
     */
    static void write(Context context, String filename, AudioCacheMap map) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE))) {
            synchronized (map) {
                out.writeObject(map);
            }
        }
    }

    /** Sends action with the given extras, or none. */
    static void broadcast(Context context, String action, Intent extras) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the extras are copied, not the other intent's action or data; a null or extra-less
        // intent sends the bare action.
        if (extras != null && extras.getExtras() != null) {
            intent.putExtras(extras.getExtras());
        }
        // LocalBroadcastManager delivers only to receivers registered in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** AudioCacheService creates the "audio_cache" channel. */
    static void startForeground(Service service) {
        // A resource id serves as the notification id, so each call replaces the same notification
        // instead of adding one.
        service.startForeground(R.id.audio_download_notification,
                new NotificationCompat.Builder(service, "audio_cache")
                        .setContentTitle(service.getString(R.string.status_downloading))
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .build());
    }
}
