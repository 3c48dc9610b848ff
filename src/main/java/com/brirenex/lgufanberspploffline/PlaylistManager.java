/*
 * Runs playlist loading, expanding and saving one request at a time on an IntentService worker
 * thread and reports each outcome through local broadcasts. A load reads a playlist file, can
 * reject it as stale, and publishes it as the static shared playlist. An expand builds a new
 * playlist from that shared one plus string-array resources and may then save it, and a save
 * writes the shared playlist to a file. Stage changes go through setStatus, which also persists
 * the status to private preferences so the static is* helpers can query it from other components,
 * while cancel requests arrive through onStartCommand and flag the running loader or expander.
 */
package com.brirenex.lgufanberspploffline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PlaylistManager extends IntentService {
    private static final String ACTION_LOAD = "com.exampledev.lgufanberspploffline.Audioplayer_1588943563_f4a8fb6be6.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.exampledev.lgufanberspploffline.Audioplayer_1588943563_f4a8fb6be6.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.exampledev.lgufanberspploffline.Audioplayer_1588943563_f4a8fb6be6.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.exampledev.lgufanberspploffline.Audioplayer_1588943563_f4a8fb6be6.PlaylistManager.action.CANCEL";
    static final String BROADCAST_PLAYLIST_LOADED = "com.exampledev.lgufanberspploffline.Audioplayer_1588943563_f4a8fb6be6.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.exampledev.lgufanberspploffline.Audioplayer_1588943563_f4a8fb6be6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.exampledev.lgufanberspploffline.Audioplayer_1588943563_f4a8fb6be6.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.exampledev.lgufanberspploffline.Audioplayer_1588943563_f4a8fb6be6.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = "com.exampledev.lgufanberspploffline.Audioplayer_1588943563_f4a8fb6be6.PlaylistManager.broadcast.ERROR";
    private static final String PREFS_NAME = "com.exampledev.lgufanberspploffline.Audioplayer_1588943563_f4a8fb6be6.PlaylistManager";
    static final String EXTRA_FILENAME = "com.exampledev.lgufanberspploffline.PlaylistManager.extra.FILENAME";
    static final String EXTRA_STATUS = "com.exampledev.lgufanberspploffline.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.exampledev.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.exampledev.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = "com.exampledev.lgufanberspploffline.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.exampledev.lgufanberspploffline.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.exampledev.lgufanberspploffline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.exampledev.lgufanberspploffline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.exampledev.lgufanberspploffline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String STATUS = "STATUS";
    /**
     * Hands data between requests: a successful load or expand replaces it, and expand and save
     * read it, so an expand or save needs an earlier load or a setSharedPlaylist call.
     */
    private static Playlist sharedPlaylist;
    /**
     * Volatile because the worker thread assigns task and expander while onStartCommand and
     * onDestroy read them on the main thread to cancel; task holds the loader for both loading and
     * saving.
     */
    private volatile Playlist.PlaylistLoader task;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a cancel request in onStartCommand; onHandleIntent checks it after a load and
     * before an expand builds anything.
     */
    private volatile boolean cancelled;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /** Keeps track of the current status. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Builds the load request; without this builder a missing max-age extra falls back to one day
     * (86400000 ms) in onHandleIntent, but here the check is turned off.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        /* A max age of 0 disables the staleness check. */
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Opens the file, rejects it if it is too old, then reads it, returning null on any failure
     * with the reason left in status. Example: maxAgeMillis 86400000 and a timestamp 90000000 ms
     * before the call give age 90000000 > 86400000, so STALE and null; a timestamp later than the
     * call gives a negative age, also STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        task = new Playlist.PlaylistLoader();
        if (task == null) {
            return playlist;
        }

        try {
            // Taken before open so the age is measured from the start of the request rather than
            // after the file I/O.
            long before = System.currentTimeMillis();
            task.open(this, filename);
            // A cancelled or failed open returns null and leaves status as it was.
            if (!(task.isCancelled() || task.hasFailed())) {
                long age = before - task.timestamp;
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist; // return a null playlist.
                }

                playlist = task.read(this);
                setStatus(PlaylistStatus.FRESH);
                // The audio service is told as soon as the file is read, before onHandleIntent
                // checks for cancellation.
                AudioService.onPlaylistLoaded(playlist);
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Reads the status persisted by storeStatus and returns UNKNOWN when nothing has been stored;
     * a stored name that is not a PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(STATUS)) {
            String stat = settings.getString(STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(stat);
        }
        return status;
    }

    public PlaylistManager() {
        super("Audioplayer_1588943563_f4a8fb6be6_PlaylistManager");
    }

    public static String getPreferencePrefix() {
        return PREFS_NAME + ".";
    }

    static void setSharedPlaylist(Playlist sPlaylist) {
        sharedPlaylist = sPlaylist;
    }

    /**
     * Writes through a loader held in task so onDestroy and onStartCommand can reach it; a null
     * playlist or a null or empty file name is reported as ERROR_SAVING without writing.
     */
    private void savePlaylist(Playlist playlist, String destinationFile) {

        if (playlist == null || destinationFile == null || "".equals(destinationFile)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(destinationFile, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        task = new Playlist.PlaylistLoader(playlist);
        if (task == null) {
            return;
        }

        try {
            task.write(this, destinationFile);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(destinationFile);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(destinationFile, null);
        }
    }

    /**
     * Updates the in-memory status used in broadcast extras and persists it so the static readers
     * in other components see the same value; commit() writes synchronously on the worker thread.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(STATUS, status);
    }

    private void broadcastPlaylistSaved(String destinationFile) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, destinationFile);
        broadcastManager.sendBroadcast(intent);
    }

    private void storeStatus(String key, PlaylistStatus value) {
        SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Each failure broadcast carries the current status name, so setStatus must run before it; the
     * file name and playlist id are added only when they are known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    /**
     * These static checks read the persisted status rather than the instance field, so they work
     * from components holding no reference to the service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish its file write; a pending or running load and an
        // active expansion are cancelled.
        if (status != PlaylistStatus.SAVING && task != null && (task.isPending() || task.isRunning())) {
            task.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra the max age defaults to one day; createLoadIntent always passes 0.
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            // Cancellation takes precedence, so even a playlist that was read successfully is
            // neither shared nor broadcast as loaded.
            if (cancelled || (task != null && task.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (playlist != null) {
                if (playlist != null) {
                    Intent loaded = new Intent();
                    loaded.setAction(BROADCAST_PLAYLIST_LOADED);
                    loaded.addCategory(Intent.CATEGORY_DEFAULT);
                    // The shared playlist is replaced before sending, so receivers calling
                    // getSharedPlaylist see the new one.
                    PlaylistManager.sharedPlaylist = playlist;
                    loaded.putExtra(EXTRA_FILENAME, filename);
                    loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(loaded);
                }
            } else {
                // The status extra tells receivers why nothing was loaded, for example STALE,
                // NOT_FOUND or ERROR_LOADING.
                Intent notLoaded = new Intent();
                notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                notLoaded.putExtra(EXTRA_STATUS, status.name());
                notLoaded.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(notLoaded);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            final Playlist playlist = sharedPlaylist;

            String playlistId = null;
            Playlist expandedPlaylist = null;
            boolean saveAfterExpanding = false;

            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            } else {
                playlistId = playlist.id;
            }

            // Resource ids default to 0 when absent, and getStringArray with id 0 throws
            // Resources.NotFoundException, so callers must supply all four.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null file name passes this test, so the save flag is still read, and savePlaylist
            // then reports ERROR_SAVING.
            if (!"".equals(filename)) {
                saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            }

            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                expandedPlaylist = null;
                return;
            } else if (playlist != null) {

                final Resources res = getResources();
                if (res == null) {
                    expandedPlaylist = null;
                } else {
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

                    if (expander == null) {
                        expandedPlaylist = null;
                    } else {
                        final String[] files = res.getStringArray(filesResId);
                        final String[] titles = res.getStringArray(titlesResId);
                        final String[] descriptions = res.getStringArray(descriptionsResId);
                        final String[] trackTypes = res.getStringArray(trackTypesResId);
                        /* Need to preserve all original data into the new playlist. */
                        expander.title = playlist.title;
                        expander.author = playlist.author;
                        expander.description = playlist.description;
                        expander.imageUrl = playlist.imageUrl;
                        expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }

            // A cancel that arrives during the build is detected here through the expander rather
            // than through the cancelled flag.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else {
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    if (expandedPlaylist != null) {
                        Intent expand = new Intent();
                        expand.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expand.addCategory(Intent.CATEGORY_DEFAULT);
                        // As with loading, the shared playlist is swapped before the broadcast
                        // goes out.
                        PlaylistManager.sharedPlaylist = expandedPlaylist;
                        expand.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(expand);
                    }

                    // Saving runs inline on the same worker thread after the expanded broadcast,
                    // so its SAVED or ERROR_SAVING broadcast follows that one.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlist.id);
                }
            }
            return;
        } else {
            if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again, or replaces it with ERROR_SAVING when the
                // playlist or file name is missing.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(sharedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else {
                if (ACTION_CANCEL.equals(action)) {
                    /* no-op, it is implicitly managed by onStartCommand. */
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (task != null) {
                    task.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the service to stop, which leads to onDestroy; the cancel intent
                // is still passed to super below.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
