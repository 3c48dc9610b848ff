/*
 * Runs playlist work on a background worker thread: loading a saved playlist file, expanding the
 * current playlist with tracks from string-array resources, and saving it back to a file. Requests
 * arrive as intents that onHandleIntent handles one at a time. A cancel intent is caught earlier,
 * in onStartCommand, so it can flag the loader or expander that is running. Every step records its
 * progress through setStatus, both in a volatile field and in private shared preferences, which
 * the static isLoading, isExpanding and isSaving helpers read from other components. Results go
 * out as local broadcasts carrying the filename, playlist id or status name, and the static
 * currentPlaylist is replaced when a load or expand succeeds.
 */
package com.brirenex.lgufanberspploffline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588972000_33efb65e83_PlaylistManager extends IntentService {

    /**
     * The public action and broadcast names are built from this prefix, while the extra keys below
     * use their own literal prefix, so receivers must use these constants rather than rebuild the
     * strings.
     */
    public static String getActionPrefix() {
        return "com.brirenex.lgufanberspploffline.Audioplayer_1588972000_33efb65e83.PlaylistManager.";
    }

    /**
     * onHandleIntent dispatches on these request actions; ACTION_CANCEL is also acted on in
     * onStartCommand so it takes effect while an earlier request is still running.
     */
    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";

    public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";

    public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";

    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    /**
     * These results are sent through LocalBroadcastManager, so only receivers registered in this
     * process get them.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

    public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";

    public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    /**
     * A value of 0 or less turns off the age check in loadPlaylist, and createLoadIntent always
     * sets 0.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_FILENAME = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME";

    /**
     * These are resource ids of four parallel string arrays used by ACTION_EXPAND; each id reads
     * as 0 when its extra is absent.
     */
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_STATUS = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.STATUS";

    public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * The playlist is saved after expanding only when this is true and the filename is not empty.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String PREFERENCES_NAME = "com.brirenex.lgufanberspploffline.Audioplayer_1588972000_33efb65e83.PlaylistManager";

    private static final String STATUS_PREFERENCE = "STATUS";

    /**
     * cancelLoading sets this on the main thread and the worker thread reads it, so volatile is
     * needed for the write to become visible.
     */
    private volatile boolean cancelled;

    /**
     * The loader and expander are kept in fields so cancelLoading and onDestroy can reach the one
     * that is running; savePlaylist also reuses loader for writing.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * This mirrors the value last persisted by setStatus, and its name is sent as EXTRA_STATUS in
     * the error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * The field is static, so the playlist outlives each service instance, which IntentService
     * stops once its queue is empty.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1588972000_33efb65e83_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1588972000_33efb65e83_PlaylistManager");
    }

    /**
     * With max age 0 the file is read whatever its timestamp. Without the extra, onHandleIntent
     * would use the one-day default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1588972000_33efb65e83_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // This runs on the main thread before the intent is queued, so a cancel reaches a load
            // or expand that is already running. The super call still queues the intent, and
            // onHandleIntent then ignores it.
            if (ACTION_CANCEL.equals(action)) cancelLoading();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is doing the write, so it is not flagged as cancelled;
        // otherwise a running or pending load is flagged, and a running or pending expander is
        // cancelled.
        if (status != PlaylistStatus.SAVING && loader != null &&
                (loader.isRunning() || loader.isPending())) loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        if (expander != null && (expander.isRunning() || expander.isPending())) expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first, so isLoading reports true to other components for
                // the whole request.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename fails at once with ERROR_LOADING, and broadcastError
                // leaves out the filename extra when it is null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after loadPlaylist returns, so a cancel that arrives
                    // mid-load is reported as CANCELLED_LOADING even if a playlist was read.
                    if (cancelled ||
                            (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastPlaylistLoaded(playlist, filename);
                    } else {
                        // The broadcast carries the status loadPlaylist left behind, for example
                        // STALE for an old file or NOT_FOUND for a missing one.
                        broadcastPlaylistNotLoaded(filename);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static is copied to a local first, so a change to currentPlaylist during the
                // expansion does not affect this request.
                final Playlist initialPlaylist = currentPlaylist;
                String playlistId = null;
                if (initialPlaylist != null) {
                    playlistId = initialPlaylist.id;
                    Playlist playlist = null;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, because "".equals(null) is false, but
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    final boolean savePlaylist = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before this point ends the request before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, initialPlaylist.id);
                        return;
                    } else if (initialPlaylist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The expander takes the id and title, and the lines below copy
                            // author, description and image URL, so the built playlist keeps the
                            // original header fields.
                            expander = new Playlist.PlaylistExpander(initialPlaylist.id, initialPlaylist.title);
                            if (expander != null) {
                                final String files[] = res.getStringArray(filesResId);
                                final String titles[] = res.getStringArray(titlesResId);
                                final String descriptions[] = res.getStringArray(descriptionsResId);
                                final String trackTypes[] = res.getStringArray(trackTypesResId);
                                expander.title = initialPlaylist.title;
                                expander.author = initialPlaylist.author;
                                expander.description = initialPlaylist.description;
                                expander.imageUrl = initialPlaylist.imageUrl;
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancelled expander wins over a built playlist, just as in the load branch.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist first. The broadcast
                        // below makes the expanded one current.
                        AudioService.onPlaylistExpanded(playlist);
                        broadcastPlaylistExpanded(playlist);
                        // The save runs after the expansion broadcast, so the status moves
                        // EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                        if (savePlaylist) savePlaylist(playlist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist, playlistId is still null, so the error broadcast
                    // carries only the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // This saves whatever currentPlaylist holds; a null playlist or empty filename
                // ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * open reads the stored timestamp before read parses the tracks, so a stale file is rejected
     * without parsing. For example, with maxAge 86400000 and a file written 90000000 ms ago,
     * elapsed exceeds maxAge, so the status becomes STALE and null is returned. A timestamp in the
     * future (negative elapsed) also counts as stale. When the loader is cancelled or failed, null
     * is returned and the status stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before open, so time spent opening the file does not add to
                // the elapsed age.
                final long now = System.currentTimeMillis();
                loader.open(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long elapsedTime = now - loader.timestamp;
                    if (maxAge > 0 && (elapsedTime < 0 || elapsedTime > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist before the loaded broadcast is sent by
                        // onHandleIntent.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status that the service persisted, giving UNKNOWN when the key has never been
     * written.
     */
    static PlaylistStatus loadStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(STATUS_PREFERENCE)) {
                final String playlistStatus = preferences.getString(STATUS_PREFERENCE, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(playlistStatus);
            }
        }
        return status;
    }

    private void putStatus(String key, PlaylistStatus status) {
        final SharedPreferences preferences = getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a component that calls loadStatus right after
                // sees the new value.
                editor.commit();
            }
        }
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS_PREFERENCE, status);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * EXPANDING counts as loading here, and isSaving also counts it, so one expand request reports
     * true for both checks.
     */
    static boolean isLoading(ContextWrapper context) {
        final PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        final PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is set before sending, so receivers that call getCurrentPlaylist see
            // the new playlist.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
        if (expandedPlaylist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // As in the load case, the expanded playlist becomes current before receivers are
            // told.
            currentPlaylist = expandedPlaylist;
            intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The status name tells receivers which step failed; the filename and id extras are added only
     * when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Called on the main thread. stopSelf leads to onDestroy, which repeats the cancel checks on
     * loader and expander.
     */
    private void cancelLoading() {
        cancelled = true;
        if (loader != null) loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        if (expander != null) expander.cancel();
        stopSelf();
    }

    /**
     * Wraps the playlist in a new loader and writes it. A null playlist, a null or empty filename,
     * or an IOException each ends in ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if (playlist != null) {
            if (filename != null && !"".equals(filename)) {
                setStatus(PlaylistStatus.SAVING);
                // Replacing the loader field means onDestroy sees this writer and, with the status
                // at SAVING, leaves it alone.
                loader = new Playlist.PlaylistLoader(playlist);
                if (loader == null) return;
                try {
                    loader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
}
