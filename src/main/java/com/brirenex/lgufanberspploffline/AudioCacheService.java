/*
 * Runs an Android service that keeps an in-memory audio cache map keyed by URL, downloads missing
 * items through FileDownloader, and saves or restores whole maps through the AudioCacheSaver,
 * AudioCacheLoader and AudioCacheUpdater services. Requests arrive either as start intents handled
 * in onStartCommand or as direct calls through the binder. The helper services report back as
 * local broadcasts, which four inner receivers catch to update item states and send AudioCache
 * broadcasts to the rest of the app. Maps are passed to the helpers through a static registry
 * keyed by cache file name, and currentKey names the file the live map belongs to. A foreground
 * notification stays up while foregroundCount is above zero; when the count falls to zero, the map
 * is saved if an item status changed after the last completed save.
 */
package com.brirenex.lgufanberspploffline;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Works both as a started service (the actions in onStartCommand) and as a bound one (onBind). The
 * public final methods make up the bound API, and each one works on whichever map the cache field
 * points to at the time of the call.
 */
public class AudioCacheService extends Service implements AudioCacheCallback {

    /**
     * Passed to every AudioCacheMap this class creates, and exposed through getCacheSize so code
     * outside the class can use the same size argument.
     */
    private static final int CACHE_SIZE = 1024;

    /**
     * Package-visible so the inner receivers and listeners can share it. It is assigned in
     * onCreate and must not be used before then, which is why onCreate sets it before registering
     * any receiver.
     */
    LocalBroadcastManager localBroadcastManager;

    /**
     * The four receivers are created and registered in onCreate and unregistered and set to null
     * in onDestroy. The null checks in onCreate keep a receiver from being registered twice.
     */
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Set to the current time whenever an item status changes and whenever a cache load or merge
     * completes. isSaveNeeded compares it with lastSavedTime.
     */
    private long lastRequestTime;
    /**
     * Moves forward only when the saver reports SAVED for the pending file, so a cancelled or
     * failed save leaves isSaveNeeded true.
     */
    private long lastSavedTime;

    /**
     * Name of the cache file the live map belongs to; it stays empty until openCache sets it.
     * Downloads and cancels are tagged with this name so that FileDownloaderReceiver can match
     * their broadcasts back to the live map.
     */
    private String currentKey = "";
    /**
     * Name of the save in flight, or empty. startSaver refuses a second save of the same name
     * until the saver receiver clears this field on SAVED, CANCELLED or ERROR.
     */
    private String pendingSaveFilename;
    /**
     * Name of the load in flight, or empty. startLoader refuses a second load of the same name
     * until the loader receiver clears this field.
     */
    private String pendingLoadFilename;
    /**
     * Names a file whose load waits for the current save to finish. After any saver outcome, the
     * saver receiver starts that load and clears this field; startLoader and the LOADED handler
     * also clear it when they handle the same file.
     */
    private String pendingKey = "";

    /**
     * Optional extra receiver of status changes. When it is set, it is called after the
     * STATUS_CHANGE broadcast has been sent.
     */
    private CacheStatusListener listener;
    /**
     * URLs whose download results this service is waiting for. The set is created lazily and set
     * back to null when its last entry is removed, so null means nothing is pending.
     */
    private Set<String> pendingDownloads;

    /**
     * Assigned in onCreate; it creates the channel there and posts progress updates under the
     * foreground notification id.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Counts downloads that keep the service in the foreground. It goes up once per download that
     * startDownload starts and down once per finished, cancelled or failed pending
     * download, and is clamped at zero.
     */
    private int foregroundCount;

    /**
     * Receives deletion results from the map. A successful deletion becomes a DELETED broadcast
     * carrying the file name and path, and a failed one becomes an ERROR broadcast whose message
     * names the path.
     */
    private AudioCacheMap.CacheItemListener cacheItemListener = new AudioCacheMap.CacheItemListener() {
        @Override
        public final void onFileDeleted(final String filename, final String filepath, final boolean success) {
            if (success) {
                broadcastDeleted(filename, filepath);
            } else {
                broadcastErrorMessage(filename, getString(R.string.unable_to_delete_file, filepath));
            }
        }
    };
    /**
     * Static registry that passes maps between this service and the helper services by cache file
     * name. Because it is static, it outlives a single service instance for as long as the process
     * lives. putCache creates it lazily, and getCache treats a missing registry as having no
     * entries.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * Lets other classes build maps with the same size argument this service uses.
     */
    static int getCacheSize() {
        return CACHE_SIZE;
    }

    /**
     * Created along with the instance, so the bound API does not start with a null map. onCreate
     * replaces it only when it is null or is the shared EMPTY map.
     */
    private AudioCacheMap cache = new AudioCacheMap(CACHE_SIZE, cacheItemListener);

    /**
     * Attached to every map that becomes current. Each item state change marks the map as changed
     * by moving lastRequestTime past lastSavedTime, then announces the key and the state name; for
     * example, a key moving to QUEUED is sent with STATUS set to "QUEUED".
     */
    private CacheStatusListener cacheStatusListener = new CacheStatusListener() {

        @Override
        public final void onStatusChanged(final String key, final CacheItem.State state) {
            lastRequestTime = System.currentTimeMillis();
            final Intent intent = new Intent();
            intent.setAction("com.brirenex.lgufanberspploffline.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.brirenex.lgufanberspploffline.extra.STATUS", state.name());
            intent.putExtra("com.brirenex.lgufanberspploffline.extra.FILE", key);
            localBroadcastManager.sendBroadcast(intent);
            if (listener != null) {
                listener.onStatusChanged(key, state);
            }
        }
    };

    /**
     * Raises the counter before calling startForeground. Every call uses the same notification id,
     * so several downloads share one notification, and every stopForeground call in this class
     * waits until the count has dropped back to zero.
     */
    private void showForegroundNotification(final Notification notification) {
        foregroundCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Registers a map under a file name, or removes the entry when the map is null, and ignores a
     * null or empty name. A null map is removed rather than stored because ConcurrentHashMap does
     * not accept null values.
     */
    public static void putCache(final String filename, final AudioCacheMap newCache) {
        if (filename == null || filename.length() <= 0) {
            return;
        }
        if (cacheMaps == null) {
            cacheMaps = new ConcurrentHashMap<String, AudioCacheMap>();
        }
        if (cacheMaps == null) {
            return;
        }
        if (newCache == null) {
            cacheMaps.remove(filename);
            return;
        }
        cacheMaps.put(filename, newCache);
    }

    /**
     * Returns null for a null or empty name, when the registry has not been created yet, or when
     * no map is registered under the name.
     */
    public static AudioCacheMap getCache(final String filename) {
        if (filename == null || filename.length() <= 0) {
            return null;
        }
        if (cacheMaps == null) {
            return null;
        }
        return cacheMaps.get(filename);
    }

    /**
     * Records in the service's private preferences that a cache file is gone, using the key
     * notfound_ followed by the file name. mergeAndDeleteCache reads the same key and skips such
     * files. Because apply writes asynchronously, this returns before the value reaches disk.
     */
    private static void markNotFound(final Context ctx, final String filename) {
        if (filename == null || filename.length() <= 0) {
            return;
        }
        final SharedPreferences sp = ctx.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
        if (sp == null) {
            return;
        }
        final SharedPreferences.Editor editor = sp.edit();
        if (editor == null) {
            return;
        }
        editor.putBoolean("notfound_" + filename, true);
        editor.apply();
    }

    /**
     * Registers the map under the file name first, so it can be found through getCache by the name
     * carried in the intent, then starts AudioCacheSaver. ContextCompat uses
     * startForegroundService on Android O and later and startService before that. A call for a
     * name that is still being saved returns without doing anything.
     */
    private void startSaver(final String filename, final AudioCacheMap filemap) {
        if (filename == null || filename.length() <= 0 || filemap == null) {
            return;
        }
        if (filename.equals(pendingSaveFilename)) {
            return;
        }
        final Intent intent = new Intent(this, AudioCacheSaver.class);
        putCache(filename, filemap);
        intent.putExtra("com.brirenex.lgufanberspploffline.extra.FILENAME", filename);
        pendingSaveFilename = filename;
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * With no map in memory, a loader is started, and a new empty map becomes current unless merge
     * keeps the in-memory map. When LOADED comes back for this file, openCache runs again with
     * merge set, and the in-memory items are merged into the map then found under the name.
     */
    private void openCache(final String filename, final boolean merge) {
        AudioCacheMap tmp = getCache(filename);
        if (tmp == null) {
            // Keeping the existing in-memory map when merge is set means its items survive. For
            // example, items downloaded before any file was selected become the start of the map
            // for the newly named file.
            if ( ! merge || cache == null) {
                cache = new AudioCacheMap(CACHE_SIZE, cacheItemListener);
            }
            tmp = cache;
            // The status listener is attached before the map is registered and the loader started,
            // so changes made to this map from then on are broadcast.
            tmp.statusListener = cacheStatusListener;
            putCache(filename, tmp);
            // Called after the map is registered. startLoader does nothing if a load of this name
            // is already pending.
            startLoader(filename);
        } else {
            tmp.itemListener = cacheItemListener;
            tmp.statusListener = cacheStatusListener;
            // The merge runs only when the registered map is a different object from the live one,
            // which avoids merging a map into itself.
            if (merge && cache != null && tmp != cache) {
                tmp.mergeFrom(cache);
            }
            cache = tmp;
        }
        currentKey = filename;
    }

    /**
     * Saves the current file only when isSaveNeeded reports changes. If currentKey is empty,
     * startSaver returns at once.
     */
    private void saveIfChanged() {
        if (isSaveNeeded()) {
            System.currentTimeMillis();
            startSaver(currentKey, cache);
        }
    }

    /**
     * Tells listeners that a download request was answered from a file that already exists, giving
     * the URL and its path.
     */
    private void broadcastAlreadyInCache(final String url, final String path) {
        final Intent intent = new Intent();
        intent.setAction("com.brirenex.lgufanberspploffline.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lgufanberspploffline.extra.FROM_URI", url);
        intent.putExtra("com.brirenex.lgufanberspploffline.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * For example, a status change at time 5000 after a save that finished at 4000 makes this
     * true. Once the next SAVED arrives, lastSavedTime passes 5000, and this stays false until
     * another change happens.
     */
    private boolean isSaveNeeded() {
        return lastRequestTime > lastSavedTime;
    }

    /**
     * Builds the shared builder once and returns the same object on every call, so text or
     * progress set for one download stays on it until something overwrites it. The channel id must
     * match the one created in onCreate.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                            .setContentTitle(getString(R.string.status_downloading))
                            .setCategory(NotificationCompat.CATEGORY_SERVICE)
                            .setSmallIcon(android.R.drawable.stat_sys_download)
                            .setTicker("")
                            .setOnlyAlertOnce(true)
                            .setOngoing(true)
                            .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Saves the live map under the given name, which can differ from currentKey when a SAVE_CACHE
     * intent names another file.
     */
    private void saveCache(final String filename) {
        startSaver(filename, cache);
    }

    /**
     * ArraySet keeps each URL only once, so repeated requests or DOWNLOADING broadcasts for one
     * URL do not add duplicate entries.
     */
    private void addPendingDownload(final String url) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(url);
    }

    /**
     * Starts AudioCacheLoader for a non-empty name unless a load of the same name is already
     * pending. The loader receiver clears the pending name on LOADED for the current key, on
     * CANCELLED and on errors, which allows the next load of that name.
     */
    final void startLoader(final String filename) {
        if (filename != null && filename.length() > 0) {
            if (filename.equals(pendingLoadFilename)) {
                return;
            }
            final Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.brirenex.lgufanberspploffline.extra.FILENAME", filename);
            pendingLoadFilename = filename;
            startService(intent);
            // A load started directly covers a pendingKey that names the same file. Clearing it
            // keeps the saver receiver from starting that load a second time.
            if (filename.equals(pendingKey)) {
                pendingKey = "";
            }
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Each bind gets a new ServiceBinder that wraps this instance.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        // Returning true makes the system call onRebind instead of onBind when a client binds
        // again after all clients had unbound.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because the receivers registered below and any status change use the
        // broadcast manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist from Android O onward. Low importance and disabled lights,
        // vibration and badge keep download notifications quiet, and secret visibility hides them
        // on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel =
                    new NotificationChannel("audio_cache",
                            getString(R.string.audio_manager_notification_channel),
                            NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        // Creates a fresh map if the field was cleared or holds the shared EMPTY map, then
        // attaches the status listener so that changes are broadcast.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap(CACHE_SIZE, cacheItemListener);
        }
        cache.statusListener = cacheStatusListener;
        // All four receivers listen only to in-process local broadcasts with the DEFAULT category,
        // which is the category every helper result must carry.
        if (downloaderReceiver == null) {
            final IntentFilter downloaderFilter = new IntentFilter(
                    "com.brirenex.lgufanberspploffline.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.brirenex.lgufanberspploffline.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.brirenex.lgufanberspploffline.FileDownloader.broadcast.PROGRESS");
            downloaderFilter.addAction("com.brirenex.lgufanberspploffline.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.brirenex.lgufanberspploffline.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, downloaderFilter);
            }
        }
        if (saverReceiver == null) {
            final IntentFilter saverFilter = new IntentFilter(
                    "com.brirenex.lgufanberspploffline.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.brirenex.lgufanberspploffline.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.brirenex.lgufanberspploffline.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, saverFilter);
                // Resets the pending save name once the saver receiver is in place, so the
                // duplicate check in startSaver starts from empty.
                pendingSaveFilename = "";
            }
        }
        if (loaderReceiver == null) {
            final IntentFilter loaderFilter = new IntentFilter(
                    "com.brirenex.lgufanberspploffline.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.brirenex.lgufanberspploffline.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            loaderFilter.addAction("com.brirenex.lgufanberspploffline.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.brirenex.lgufanberspploffline.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, loaderFilter);
                // Resets the pending load name once the loader receiver is in place, so the first
                // startLoader call is not blocked.
                pendingLoadFilename = "";
            }
        }
        if (updaterReceiver == null) {
            final IntentFilter updaterFilter =
                    new IntentFilter("com.brirenex.lgufanberspploffline.AudioCacheUpdater.broadcast.SAVED");
            updaterFilter.addAction("com.brirenex.lgufanberspploffline.AudioCacheUpdater.broadcast.CANCELLED");
            updaterFilter.addAction("com.brirenex.lgufanberspploffline.AudioCacheUpdater.broadcast.ERROR");
            updaterFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, updaterFilter);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before the final save, so no helper result arriving during
        // shutdown can change the state of this instance.
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // Clearing the pending save name here lets saveIfChanged below start a final save,
            // even if a save of the same file was still running.
            pendingSaveFilename = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            pendingLoadFilename = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // Must run before cache is set to null, because startSaver needs both cache and
        // currentKey. The map stays reachable under currentKey in the static registry after this
        // instance drops it.
        saveIfChanged();
        // Detaching the listeners stops a map that is still held in the registry from calling back
        // into this destroyed service.
        if (cache != null) {
            cache.statusListener = null;
            cache.itemListener = null;
        }
        cache = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(final Intent intent, final int intentFlags, final int startId) {
        final String action = intent.getAction();

        // START and SET_ITEM do nothing beyond starting the service.
        if (action.equals("com.brirenex.lgufanberspploffline.AudioCache.action.START")) {
        } else if (action.equals("com.brirenex.lgufanberspploffline.AudioCache.action.SAVE_CACHE")) {
            // An empty FILENAME falls back to the current file. For example, SAVE_CACHE with no
            // extra while currentKey is "cache_a" saves "cache_a". If both are empty, startSaver
            // ignores the request.
            String filename = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && currentKey != null && currentKey.length() > 0) {
                filename = currentKey;
            }
            // ONLY_IF_CHANGED skips the save when no item status has changed since the last
            // completed save.
            if (intent.getBooleanExtra("com.brirenex.lgufanberspploffline.extra.ONLY_IF_CHANGED", false)) {
                if (isSaveNeeded()) {
                    saveCache(filename);
                }
            } else {
                saveCache(filename);
            }
        } else if (action.equals("com.brirenex.lgufanberspploffline.AudioCache.action.LOAD_CACHE")) {
            // Same fallback as SAVE_CACHE; startLoader ignores an empty name and a name that is
            // already loading.
            String filename = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && currentKey != null && currentKey.length() > 0) {
                filename = currentKey;
            }
            startLoader(filename);
        } else if (action.equals("com.brirenex.lgufanberspploffline.AudioCache.action.SET_ITEM")) {
        } else if (action.equals("com.brirenex.lgufanberspploffline.AudioCache.action.DOWNLOAD")) {
            // Reads the download options and passes them to startDownload. OVERWRITE defaults to
            // false, so an item that is ready and whose file still exists is reported as already
            // cached rather than fetched again.
            final String url = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.FROM_URI");
            final boolean overwrite = intent.getBooleanExtra("com.brirenex.lgufanberspploffline.extra.OVERWRITE", false);
            final boolean autoplay = intent.getBooleanExtra("com.brirenex.lgufanberspploffline.extra.AUTOPLAY", false);
            final PendingIntent pendingIntent = intent.getParcelableExtra("com.brirenex.lgufanberspploffline.extra.AUTOPLAY_INTENT");
            startDownload(url, overwrite, autoplay, pendingIntent);
        } else if (action.equals("com.brirenex.lgufanberspploffline.AudioCache.action.DELETE")) {
            final String url = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.FROM_URI");
            // The boolean result is not used here; the outcome reaches listeners through the
            // DELETED or ERROR broadcasts.
            deleteCache(url);
        }
        // START_NOT_STICKY tells the system not to recreate the service after killing it, unless
        // new start intents are delivered.
        return START_NOT_STICKY;
    }

    /**
     * Each broadcast helper sends an in-process intent through LocalBroadcastManager in the
     * DEFAULT category, so filters that receive it must list that category, as this service's own
     * filters do.
     */
    final void broadcastDownloaded(final String url, final String path) {
        final Intent intent = new Intent();
        intent.setAction("com.brirenex.lgufanberspploffline.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lgufanberspploffline.extra.FROM_URI", url);
        intent.putExtra("com.brirenex.lgufanberspploffline.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.brirenex.lgufanberspploffline.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lgufanberspploffline.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(final String url, final String path) {
        final Intent intent = new Intent();
        intent.setAction("com.brirenex.lgufanberspploffline.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lgufanberspploffline.extra.FROM_URI", url);
        intent.putExtra("com.brirenex.lgufanberspploffline.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.brirenex.lgufanberspploffline.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lgufanberspploffline.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastErrorMessage(final String filename, final String message) {
        final Intent intent = new Intent();
        intent.setAction("com.brirenex.lgufanberspploffline.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lgufanberspploffline.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.brirenex.lgufanberspploffline.extra.FILE", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Uses the same ERROR action as broadcastErrorMessage but carries no message and an empty
     * FILE, so listeners cannot tell which item failed.
     */
    final void broadcastGenericError() {
        final Intent intent = new Intent();
        intent.setAction("com.brirenex.lgufanberspploffline.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lgufanberspploffline.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Asks AudioCacheLoader to load the given cache file so that its items are merged into the current cache and
     * the file is deleted afterwards. Nothing happens if the file was already marked as not found or is the
     * current cache file.
     *
     * @param filename the file that contains the cache map
     */
    public final void mergeAndDeleteCache(final String filename) {
        if (filename.length() > 0) {
            boolean previouslyMarkedNotFound = false;
            // Reads the flag that markNotFound writes when a merge load finds no file or after a
            // merge deletes one. A file known to be gone is therefore not requested again.
            final SharedPreferences sp = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if (sp != null) {
                previouslyMarkedNotFound = sp.getBoolean("notfound_" + filename, false);
            }
            if ( ! previouslyMarkedNotFound) {
                // The current file is never merged into itself, and the LOADED handler applies the
                // same check.
                if ( ! filename.equals(currentKey)) {
                    final Intent intent = new Intent(this, AudioCacheLoader.class);
                    intent.putExtra("com.brirenex.lgufanberspploffline.extra.FILENAME", filename);
                    // The loader receiver reads MERGE_AND_DELETE from the loader's results to
                    // choose the merge branch over a normal load.
                    intent.putExtra("com.brirenex.lgufanberspploffline.extra.MERGE_AND_DELETE", true);
                    startService(intent);
                }
            }
        }
    }

    /**
     * Returns true once the device is online and the URL is ready in the live map, whether or not
     * a file existed. It returns false for a null map, an empty URL, an offline device or an item
     * that is not ready. FileDeleteTask runs the deletion, so the item is reset only when its
     * callback reports success, after this method has returned.
     */
    public final boolean deleteCache(final String url) {
        boolean handled = false;
        if (cache != null) {
            if (url != null && url.length() > 0) {
                if (NetworkChecker.isOnline()) {
                    if (cache.isItemReady(url)) {
                        final String path = cache.getItemPath(url);
                        if (path != null && path.length() > 0) {
                            final File file = new File(path);
                            if (file.exists()) {
                                new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                                    @Override
                                    public final void onDeleteFinished(final boolean success) {
                                        if (success) {
                                            // After a deletion, the downloaded flag is cleared and
                                            // the state goes back to READY, which is the same
                                            // result as the branch below where the file is already
                                            // gone.
                                            cache.setItemFlag(url, false);
                                            cache.setItemState(url, CacheItem.State.READY);
                                            broadcastDeleted(url, path);
                                        } else {
                                            broadcastErrorMessage(url, getString(R.string.unable_to_delete_file, path));
                                        }
                                    }
                                }).execute(path);
                            } else {
                                // the file is already deleted
                                cache.setItemFlag(url, false);
                                cache.setItemState(url, CacheItem.State.READY);
                            }
                        }
                        // either way, we handled
                        handled = true;
                    }
                }
            }
        }
        return handled;
    }

    /**
     * Only items in the QUEUED or DOWNLOADING state get a CANCEL intent. The CANCELLED state and
     * the release of the foreground count happen only when FileDownloaderReceiver later sees a
     * CANCELLED broadcast for the URL.
     */
    public final void cancelDownload(final String url) {
        if (cache == null || url == null || url.length() <= 0) {
            return;
        }
        final CacheItem.State itemState = cache.getItemState(url);
        if (itemState == CacheItem.State.QUEUED || itemState == CacheItem.State.DOWNLOADING) {
            final Intent intent =
                    new Intent("com.brirenex.lgufanberspploffline.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
            intent.putExtra("com.brirenex.lgufanberspploffline.extra.FROM_URI", url);
            intent.putExtra("com.brirenex.lgufanberspploffline.extra.TIMESTAMP", System.currentTimeMillis());
            // Tags the cancel with the current file, in the same way startDownload tags the
            // download.
            intent.putExtra("com.brirenex.lgufanberspploffline.extra.AUDIO_CACHE_FILENAME", currentKey);
            startService(intent);
        }
    }

    /**
     * This accessor and the ones below it forward to the live map. The getters return "", false or
     * CacheItem.empty() and the setters do nothing once onDestroy has set the map to null.
     */
    public final String getItemFileName(final String url) {
        String filename = "";
        if (cache != null) {
            filename = cache.getItemFileName(url);
        }
        return filename;
    }

    /**
     * Null-safe check, because pendingDownloads is null whenever nothing is pending.
     */
    final boolean isPendingDownload(final String url) {
        return pendingDownloads != null && url != null && pendingDownloads.contains(url);
    }

    public final void setItemSize(final String filename, final int size) {
        if (cache != null) {
            cache.setItemSize(filename, size);
        }
    }

    public final void setItemSizeAndState(final String filename, final int size, final CacheItem.State state) {
        if (cache != null) {
            cache.setItemSizeAndState(filename, size, state);
        }
    }

    public final void setItemState(final String filename, final CacheItem.State state) {
        if (cache != null) {
            cache.setItemState(filename, state);
        }
    }

    public final void setItemFlag(final String filename, final boolean flag) {
        if (cache != null) {
            cache.setItemFlag(filename, flag);
        }
    }

    public final String getItemPath(final String filename) {
        String mediaFilename = "";
        if (cache != null) {
            mediaFilename = cache.getItemPath(filename);
        }
        return mediaFilename;
    }

    public final boolean isItemReady(final String filename) {
        boolean itemReady = false;
        if (cache != null) {
            itemReady = cache.isItemReady(filename);
        }
        return itemReady;
    }

    public final CacheItem getCacheItem(final String url) {
        CacheItem cacheItem;
        if (cache == null) {
            cacheItem = CacheItem.empty();
        } else {
            cacheItem = cache.getCacheItem(url);
        }
        return cacheItem;
    }

    public final boolean hasCacheItem(final String filename) {
        boolean has = false;
        if (cache != null) {
            has = cache.hasCacheItem(filename);
        }
        return has;
    }

    public final String getCacheDirectory() {
        String cacheDir = "";
        if (cache != null) {
            cacheDir = cache.getCacheDirectory();
        }
        return cacheDir;
    }

    /**
     * Returns true when a download for the URL is already pending or has just been started, or
     * when a ready file still exists. It returns false for a null map, a null or empty URL or an
     * offline device. Checking pendingDownloads first means a second request for the same URL
     * sends no new intent and does not raise foregroundCount.
     */
    public final boolean startDownload(final String url, final boolean overwrite, final boolean autoplay, PendingIntent pendingIntent) {
        if (isPendingDownload(url)) {
            return true;
        }
        if (cache == null) {
            return false;
        }
        if (url == null) {
            return false;
        }
        if (url.length() <= 0) {
            return false;
        }
        // With overwrite set, this check is skipped and even a ready item is fetched again. An
        // item that is marked ready but whose file is missing from disk is downloaded again in
        // either case.
        if ( ! overwrite) {
            if (cache.isItemReady(url)) {
                final String filepath = cache.getItemPath(url);
                final File file = new File(filepath);
                if (file.exists()) {
                    cache.setItemState(url, CacheItem.State.READY);
                    broadcastAlreadyInCache(url, filepath);
                    return true;
                }
            }
        }
        if ( ! NetworkChecker.isOnline()) {
            return false;
        }
        // QUEUED goes through the status listener, so the map counts as changed before the
        // download starts.
        cache.setItemState(url, CacheItem.State.QUEUED);
        final File cacheDir = new File(cache.getCacheDirectory());
        // A false result from mkdirs is not checked; it also returns false when the directory
        // already exists.
        cacheDir.mkdirs(); // make sure the cache dir exists before trying to download files into it
        // The map chooses the target path and stores it on the item, so the path sent to
        // FileDownloader is the one read back from the map.
        final String downloadPath = cache.getDownloadPath(url);
        cache.setItemPath(url, downloadPath);

        // The builder's text is reset so that a file name left by an earlier progress update is
        // not shown for the new download.
        showForegroundNotification(getNotificationBuilder().setContentText("").build());
        // start FileDownloader service to fetch the item
        final Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.brirenex.lgufanberspploffline.extra.FROM_URI", url);
        intent.putExtra("com.brirenex.lgufanberspploffline.extra.TO_PATH", cache.getItemPath(url));
        intent.putExtra("com.brirenex.lgufanberspploffline.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.brirenex.lgufanberspploffline.extra.AUTOPLAY", autoplay);
        // FileDownloaderReceiver compares the AUDIO_CACHE_FILENAME of each downloader broadcast
        // with currentKey, so downloads are tagged with the file that was current when they
        // started.
        intent.putExtra("com.brirenex.lgufanberspploffline.extra.AUDIO_CACHE_FILENAME", currentKey);
        intent.putExtra("com.brirenex.lgufanberspploffline.extra.TIMESTAMP", System.currentTimeMillis());
        if (pendingIntent != null) {
            intent.putExtra("com.brirenex.lgufanberspploffline.extra.AUTOPLAY_INTENT", pendingIntent);
        }
        // The downloader always receives OVERWRITE false. The overwrite argument only decides
        // whether the readiness check above runs.
        intent.putExtra("com.brirenex.lgufanberspploffline.extra.OVERWRITE", false);
        final ArrayList<String> unaccetableMimeTypes = new ArrayList<>();
        unaccetableMimeTypes.add("text/html");
        intent.putStringArrayListExtra("com.brirenex.lgufanberspploffline.extra.UNACCEPTABLE_MIME_TYPES", unaccetableMimeTypes);

        startService(intent);

        // Marks the URL as pending so repeated requests return early and the result receivers know
        // to release the foreground count.
        addPendingDownload(url);
        return true;
    }

    /**
     * A plain download request with no overwrite, no autoplay and no PendingIntent.
     */
    public final boolean download(final String url) {
        return startDownload(url, false, false, null);
    }

    /**
     * Switches files: the old map is registered and saved under its own name before the new file
     * is opened, so its items are kept on disk. For example, with currentKey "a" and a call for
     * "b", the map is saved as "a", and "b" gets a fresh map unless a map is already registered
     * under "b".
     */
    public final void selectCache(final String filename) {
        if (filename.length() > 0) {
            if (cache != null) {
                if (filename.equals(currentKey)) {
                    return;
                }
                // no cache file selected yet: keep the items of the in-memory cache
                if (currentKey == null || currentKey.length() <= 0) {
                    openCache(filename, true);
                    return;
                }
                putCache(currentKey, cache);
                saveCache(currentKey);
            }
            // When there is no live map, this is the only step taken.
            openCache(filename, false);
        }
    }

    /**
     * Turns FileDownloader broadcasts into state changes on the live map and into AudioCache
     * broadcasts. A broadcast is handled when it is tagged with currentKey or when its URL is
     * already an item of the live map. A DOWNLOADED broadcast tagged with another file is also
     * forwarded to AudioCacheUpdater.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context ctx, final Intent intent) {
            final String action = intent.getAction();
            final String filename = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.AUDIO_CACHE_FILENAME");
            // true when the broadcast belongs to the currently selected cache file
            final boolean mergingAudioCache = filename != null && filename.equals(currentKey);
            if ("com.brirenex.lgufanberspploffline.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                final String url = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.FROM_URI");
                // A download started under the current file is marked DOWNLOADING and recorded as
                // pending even if this instance has no entry for it, so its later result releases
                // the foreground count.
                if (url == null || url.length() <= 0 || (!mergingAudioCache && !cache.hasCacheItem(url))) {
                    return;
                }
                final String path = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.TO_PATH");
                cache.setItemState(url, CacheItem.State.DOWNLOADING);
                addPendingDownload(url);
                // broadcast
                final Intent downloadingIntent = new Intent();
                downloadingIntent.setAction("com.brirenex.lgufanberspploffline.AudioCache.broadcast.DOWNLOADING");
                downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                downloadingIntent.putExtra("com.brirenex.lgufanberspploffline.extra.FROM_URI", url);
                downloadingIntent.putExtra("com.brirenex.lgufanberspploffline.extra.TO_PATH", path);
                localBroadcastManager.sendBroadcast(downloadingIntent);
            }
            // Tested separately from DOWNLOADING, but an intent carries only one action, so at
            // most one of the two branches runs.
            if ("com.brirenex.lgufanberspploffline.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                final String url = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.FROM_URI");
                if (url == null || url.length() <= 0) {
                } else {
                    if (mergingAudioCache || cache.hasCacheItem(url)) {
                        final String path = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.TO_PATH");
                        // The flag is set before the state, which mirrors deleteCache, where the
                        // flag is cleared before the state is reset.
                        cache.setItemFlag(url, true);
                        cache.setItemState(url, CacheItem.State.DOWNLOADED);

                        boolean fromPendingDownloads = false;

                        final boolean autoplay = intent.getBooleanExtra("com.brirenex.lgufanberspploffline.extra.AUTOPLAY", false);
                        // Autoplay sends the PendingIntent that came with the request. A
                        // PendingIntent that has already been cancelled is ignored.
                        if (autoplay) {
                            final PendingIntent autoplayIntent = intent.getParcelableExtra("com.brirenex.lgufanberspploffline.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                }
                            }
                        }

                        // The foreground count is released only for downloads tagged with the
                        // current file or recorded as pending here, so results for other items
                        // that happen to be in the map do not lower it.
                        if (mergingAudioCache || isPendingDownload(url)) {
                            fromPendingDownloads = true;
                        }
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(url);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(url, path);
                        // When the last outstanding download ends, the map is saved if it changed
                        // and stopForeground(true) removes the notification. For example, two
                        // downloads raise the count to 2; the first result brings it to 1 and the
                        // notification stays; the second brings it to 0.
                        if (fromPendingDownloads) {
                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // Downloads tagged with another cache file are forwarded with all original
                    // extras plus KEY and PATH, and their results arrive later at
                    // AudioCacheUpdaterReceiver.
                    if ( ! mergingAudioCache) {
                        final String path = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.TO_PATH");
                        if (filename != null && ! filename.isEmpty() && url != null && ! url.isEmpty()
                                && path != null && ! path.isEmpty()) {
                            // the download belongs to another cache file, so let AudioCacheUpdater record it there
                            final Intent downloaderIntent = new Intent("com.brirenex.lgufanberspploffline.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                                    getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                downloaderIntent.putExtras(intent.getExtras());
                            }
                            downloaderIntent.putExtra("com.brirenex.lgufanberspploffline.extra.AUDIO_CACHE_FILENAME", filename);
                            downloaderIntent.putExtra("com.brirenex.lgufanberspploffline.extra.KEY", url);
                            downloaderIntent.putExtra("com.brirenex.lgufanberspploffline.extra.PATH", path);
                            // On Android O and later, ContextCompat starts the updater as a
                            // foreground service.
                            ContextCompat.startForegroundService(AudioCacheService.this, downloaderIntent);
                        }
                    }
                }
            } else if ("com.brirenex.lgufanberspploffline.FileDownloader.broadcast.PROGRESS".equals(action)) {
                // Progress only updates the shared builder and posts it under the same id used by
                // startForeground, so the foreground notification itself shows the bar.
                final String url = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.FROM_URI");
                if (url == null || url.length() <= 0 || (!mergingAudioCache && !cache.hasCacheItem(url))) {
                    return;
                }
                final long bytesDownloaded = intent.getLongExtra("com.brirenex.lgufanberspploffline.extra.PROGRESS_BYTES", 0L);
                final long bytesTotal = intent.getLongExtra("com.brirenex.lgufanberspploffline.extra.TOTAL_BYTES", 0L);
                final String filepathDownloaded = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.TO_PATH");
                // Shows the part after the last slash, falling back to the last backslash when
                // there is no slash. For example, "/sdcard/cache/track.mp3" shows "track.mp3", and
                // a path with no separator is shown whole.
                String filenameDownloaded = "";
                if (filepathDownloaded != null) {
                    int slashIndex = filepathDownloaded.lastIndexOf('/');
                    if (slashIndex < 0) {
                        slashIndex = filepathDownloaded.lastIndexOf('\\');
                    }
                    if (slashIndex < 0) {
                        filenameDownloaded = filepathDownloaded;
                    } else {
                        filenameDownloaded = filepathDownloaded.substring(slashIndex + 1);
                    }
                }
                // Both byte counts are cast to int for setProgress, with the indeterminate mode
                // turned off.
                final Notification notification = getNotificationBuilder()
                        .setContentText(filenameDownloaded)
                        .setProgress((int) bytesTotal, (int) bytesDownloaded, false)
                        .build();
                notificationManager.notify(R.id.audio_download_notification, notification);
            } else if ("com.brirenex.lgufanberspploffline.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String url = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.FROM_URI");
                if (url == null || url.length() <= 0) {
                } else {
                    if (mergingAudioCache || cache.hasCacheItem(url)) {
                        // A cancelled item keeps its entry in the CANCELLED state, and the
                        // foreground count is released in the same way as for a finished download.
                        cache.setItemState(url, CacheItem.State.CANCELLED);
                        if (mergingAudioCache || isPendingDownload(url)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(url);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            } else if ("com.brirenex.lgufanberspploffline.FileDownloader.broadcast.ERROR".equals(action)) {
                final String url = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.FROM_URI");
                if (url == null || url.length() <= 0) {
                } else {
                    if (mergingAudioCache || cache.hasCacheItem(url)) {
                        // A non-empty message is broadcast with the URL as FILE; otherwise the
                        // generic error goes out with an empty FILE.
                        cache.setItemState(url, CacheItem.State.ERROR);
                        final String errorMessage =
                                intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            final Intent errorIntent = new Intent();
                            errorIntent.setAction("com.brirenex.lgufanberspploffline.AudioCache.broadcast.ERROR");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra("com.brirenex.lgufanberspploffline.extra.ERROR_MESSAGE", errorMessage);
                            errorIntent.putExtra("com.brirenex.lgufanberspploffline.extra.FILE", url);
                            localBroadcastManager.sendBroadcast(errorIntent);
                        } else {
                            broadcastGenericError();
                        }
                        if (mergingAudioCache || isPendingDownload(url)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(url);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only on results for pendingSaveFilename and ignores results for other names. Every
     * outcome clears the pending save and then starts any load waiting in pendingKey, so a load
     * queued behind a save starts once that save ends.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context ctx, final Intent intent) {
            final String action = intent.getAction();
            if ("com.brirenex.lgufanberspploffline.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                final String filename = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.FILENAME");
                if (filename != null && filename.equals(pendingSaveFilename)) {
                    // Only a completed save moves lastSavedTime forward, which makes isSaveNeeded
                    // false until the next status change.
                    lastSavedTime = System.currentTimeMillis();
                    // report to listeners
                    final Intent saveIntent = new Intent();
                    saveIntent.setAction("com.brirenex.lgufanberspploffline.AudioCache.broadcast.SAVED");
                    saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    saveIntent.putExtra("com.brirenex.lgufanberspploffline.extra.FILENAME", filename);
                    localBroadcastManager.sendBroadcast(saveIntent);
                    // finally, finish the save process
                    pendingSaveFilename = "";
                    if (pendingKey != null && pendingKey.length() > 0) {
                        startLoader(pendingKey);
                        pendingKey = "";
                    }
                }
            } else if ("com.brirenex.lgufanberspploffline.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                final String filename = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.FILENAME");
                if (filename != null && filename.equals(pendingSaveFilename)) {
                    broadcastCancelled(filename);
                    pendingSaveFilename = "";
                    if (pendingKey != null && pendingKey.length() > 0) {
                        startLoader(pendingKey);
                        pendingKey = "";
                    }
                }
            } else if ("com.brirenex.lgufanberspploffline.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                final String filename = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.FILENAME");
                if (filename != null && filename.equals(pendingSaveFilename)) {
                    broadcastGenericError();
                    pendingSaveFilename = "";
                    if (pendingKey != null && pendingKey.length() > 0) {
                        startLoader(pendingKey);
                        pendingKey = "";
                    }
                }
            }
        }
    }

    /**
     * Applies loader results. Normal loads finish opening the current file, merge loads fold
     * another file into the live map, and CANCELLED, FILE_NOT_FOUND and ERROR clear the pending
     * load.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context ctx, final Intent intent) {
            final String action = intent.getAction();
            if ("com.brirenex.lgufanberspploffline.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    // MERGE_AND_DELETE results come from loads requested by mergeAndDeleteCache
                    // and are handled separately from normal loads.
                    if (intent.getBooleanExtra("com.brirenex.lgufanberspploffline.extra.MERGE_AND_DELETE", false)) {
                        boolean handled = false;
                        if ( ! filename.equals(currentKey)) {
                            // this is a merge and delete, and the requested file is not the current key,
                            // so its loaded cache map is merged with the running cache, made current,
                            // and the obsolete cache file is deleted

                            // 0. fetch the loaded cache map of the requested file from memory
                            AudioCacheMap tmpCache = getCache(filename);
                            // Nothing happens unless a map is registered under the loaded name.
                            // The merge copies the live items into the loaded map, which then
                            // becomes the live map, so it holds the items of both.
                            if (tmpCache != null) {
                                tmpCache.itemListener = cacheItemListener;
                                tmpCache.statusListener = cacheStatusListener;
                                if (tmpCache != cache && cache != null) {
                                    tmpCache.mergeFrom(cache);
                                }
                                cache = tmpCache;
                                // 1.1. register the merged cache under the currentKey file
                                putCache(currentKey, cache);
                                // 1.2. delete given filename cache file
                                final File tmpFile = getFileStreamPath(filename);
                                final String tmpPath = tmpFile.getAbsolutePath();

                                if (tmpFile.exists()) {
                                    new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                                        @Override
                                        public final void onDeleteFinished(final boolean success) {
                                        }
                                    }).execute(tmpPath);;
                                }
                                // 1.3. remember we deleted the file (not good enough to just record mapping in memory)
                                markNotFound(AudioCacheService.this, filename);
                                // 1.4. remove the map from memory
                                handled = true;
                                // Removing the registry entry leaves the merged map registered
                                // only under currentKey.
                                if (cacheMaps != null) {
                                    cacheMaps.remove(filename);
                                }
                            }
                        }
                        // Only a completed merge marks the map as changed and sends LOADED with
                        // the merged file's name.
                        if (handled) {
                            lastRequestTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                    } else {
                        // A normal load is applied only when it is for the current file. A load
                        // for a file that was switched away from in the meantime is ignored.
                        if (filename.equals(currentKey)) {
                            openCache(filename, true); // this will cause start loader if the AudioCacheMap isn't already in memory
                            if (filename.equals(pendingKey)) {
                                pendingKey = "";
                            }
                            lastRequestTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                            // pendingLoadFilename is still set while openCache runs, so if
                            // openCache finds no map and calls startLoader, the guard there
                            // prevents a second load of the same name.
                            pendingLoadFilename = "";
                        }
                    }
                }
            } else if ("com.brirenex.lgufanberspploffline.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                final String filename = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.FILENAME");
                // Results for a file that is no longer the pending load are ignored.
                if (filename != null && filename.equals(pendingLoadFilename)) {
                    broadcastCancelled(filename);
                    pendingLoadFilename = "";
                }
            } else if ("com.brirenex.lgufanberspploffline.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                final String filename = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.FILENAME");
                // For a merge request, a missing file is recorded so that mergeAndDeleteCache
                // skips it from then on, and no error is broadcast.
                if (intent.getBooleanExtra("com.brirenex.lgufanberspploffline.extra.MERGE_AND_DELETE", false)) {
                    markNotFound(AudioCacheService.this, filename);
                } else {
                    if (filename != null && filename.equals(pendingLoadFilename)) {
                        broadcastGenericError();
                        pendingLoadFilename = "";
                    }
                }
            } else if ("com.brirenex.lgufanberspploffline.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                final String filename = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.FILENAME");
                // Errors during a merge load are dropped without a broadcast. An error in a normal
                // load of the pending file becomes a generic error.
                if ( ! intent.getBooleanExtra("com.brirenex.lgufanberspploffline.extra.MERGE_AND_DELETE", false)) {
                    if (filename != null && filename.equals(pendingLoadFilename)) {
                        broadcastGenericError();
                        pendingLoadFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Handles results from AudioCacheUpdater for downloads tagged with a cache file other than the
     * current one. SAVED is announced as DOWNLOADED; CANCELLED and ERROR send nothing and only
     * release the foreground count for a URL that is still pending.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context ctx, final Intent intent) {
            final String action = intent.getAction();
            if ("com.brirenex.lgufanberspploffline.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                final String url = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.KEY");
                if (url != null && url.length() > 0) {
                    final String path = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.PATH");

                    final boolean autoplay = intent.getBooleanExtra("com.brirenex.lgufanberspploffline.extra.AUTOPLAY", false);
                    // Autoplay works as in the DOWNLOADED branch of FileDownloaderReceiver: the
                    // PendingIntent is sent, and one that has been cancelled is ignored.
                    if (autoplay) {
                        final PendingIntent autoplayIntent = intent.getParcelableExtra("com.brirenex.lgufanberspploffline.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }

                    // For a URL still pending here, SAVED also releases its share of the
                    // foreground count. Otherwise DOWNLOADED is still broadcast, which covers a
                    // URL that the DOWNLOADED handler had already removed from pendingDownloads.
                    if (isPendingDownload(url)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(url);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        broadcastDownloaded(url, path);

                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(url, path);
                    }
                }
            } else if ("com.brirenex.lgufanberspploffline.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                final String url = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.KEY");
                if (url != null && url.length() > 0) {
                    // No listener broadcast goes out for a cancelled update; the pending entry and
                    // its share of the foreground count are the only things released.
                    if (isPendingDownload(url)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(url);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }

            } else if ("com.brirenex.lgufanberspploffline.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                final String url = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.KEY");
                if (url != null && url.length() > 0) {
                    // Like CANCELLED, an updater error releases the pending entry and its share of
                    // the foreground count, and no ERROR broadcast is sent.
                    if (isPendingDownload(url)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(url);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }
}
