/*
 * Runs playlist work off the main thread as an IntentService: LOAD reads a saved playlist file,
 * EXPAND builds a full playlist from four string-array resources, and SAVE writes a playlist to a
 * file. Work passes between intents through the static currentPlaylist, so EXPAND and SAVE act on
 * what a previous LOAD, EXPAND or setCurrentPlaylist left there. Each step records a
 * PlaylistStatus in memory and in SharedPreferences, which the static status checks read back, and
 * reports outcomes through local broadcasts. CANCEL takes effect in onStartCommand on the main
 * thread, flagging the loader and expander that the worker thread checks after its step.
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

public class Audioplayer_1588939000_16411f141a_PlaylistManager extends IntentService {
    /**
     * Package-visible and returned by getActionPrefix, so receivers can build the broadcast action
     * names; the extras use EXTRA_PREFIX, which lacks the Audioplayer_1588939000_16411f141a
     * segment.
     */
    final static String ACTION_PREFIX = "com.brirenex.lgufanberspploffline.Audioplayer_1588939000_16411f141a.PlaylistManager.";
    private final static String EXTRA_PREFIX = "com.brirenex.lgufanberspploffline.PlaylistManager.";
    private final static String CLASSNAME = "Audioplayer_1588939000_16411f141a_PlaylistManager";
    private final static String PREFS_NAME = "com.brirenex.lgufanberspploffline.Audioplayer_1588939000_16411f141a.PlaylistManager";
    private final static String PREF_STATUS = "STATUS";
    // Default maximum playlist age: one day
    private final static long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
    private final static String ACTION_CANCEL = ACTION_PREFIX+"action.CANCEL";
    private final static String ACTION_LOAD   = ACTION_PREFIX+"action.LOAD";
    private final static String ACTION_SAVE   = ACTION_PREFIX+"action.SAVE";
    private final static String ACTION_EXPAND = ACTION_PREFIX+"action.EXPAND";
    private static final String ACTION_PLAYLIST_LOADED               = ACTION_PREFIX+"broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED           = ACTION_PREFIX+"broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED                = ACTION_PREFIX+"broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED             = ACTION_PREFIX+"broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR                         = ACTION_PREFIX+"broadcast.ERROR";
    private static final String EXTRA_FILENAME               = EXTRA_PREFIX+"extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID            = EXTRA_PREFIX+"extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING   = EXTRA_PREFIX+"extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID           = EXTRA_PREFIX+"extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID          = EXTRA_PREFIX+"extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRS_RES_ID          = EXTRA_PREFIX+"extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID     = EXTRA_PREFIX+"extra.TRACK_TYPES_RES_ID";
    /**
     * A value of 0 or less turns off the age check in loadPlaylist; when the extra is absent the
     * one-day default applies.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS      = EXTRA_PREFIX+"extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS                 = EXTRA_PREFIX+"extra.STATUS";

    // Broadcaster is used to send Intents to activities to inform them of the current status
    private LocalBroadcastManager broadcaster;
    // Status determines what PlaylistManager is when it is interrogated, and is persisted
    private volatile PlaylistStatus status;
    // Storage reader writer is used to load and save playlists
    private volatile Playlist.PlaylistLoader storage;
    // Expander is used to expand and validate a playlist
    private volatile Playlist.PlaylistExpander expander;
    // Set once a cancel request has been received
    private volatile boolean cancelled;
    /**
     * Static so the playlist outlives each service instance, which stops once its queue is empty;
     * LOAD and a successful EXPAND replace it, while EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist = null;

    public Audioplayer_1588939000_16411f141a_PlaylistManager() {
        // The name passed to IntentService names its worker thread; status starts UNKNOWN in
        // memory only and is persisted on the first setStatus.
        super(CLASSNAME);
        status = PlaylistStatus.UNKNOWN;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }


    @Override
    public void onDestroy() {
        // If the Service is being destroyed, and load or expand are running, cancel them
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
            storage.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            // A null or empty name fails at once with ERROR_LOADING; a null name is left out of
            // the error broadcast.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }
            final Playlist result = loadPlaylist(filename, maxAgeMillis);
            // Cancel requests arrive on the main thread while loadPlaylist runs, so cancellation
            // is checked only after it returns, and is reported as CANCELLED_LOADING even if a
            // playlist was read.
            if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }
            // A null result carries the status loadPlaylist set, so receivers can tell why: with
            // the default one-day limit, a file saved two days earlier gives age 172800000 >
            // 86400000, status STALE and a NOT_LOADED broadcast carrying "STALE".
            if (result == null) {
                final Intent notLoadedBroadcast = new Intent();
                notLoadedBroadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                notLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                notLoadedBroadcast.putExtra(EXTRA_STATUS, status.name());
                notLoadedBroadcast.putExtra(EXTRA_FILENAME, filename);
                broadcaster.sendBroadcast(notLoadedBroadcast);
                return;
            }
            final Intent loadedBroadcast = new Intent();
            loadedBroadcast.setAction(ACTION_PLAYLIST_LOADED);
            loadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Stored before the broadcast so a receiver reacting to the id can already get the
            // playlist through getCurrentPlaylist.
            Audioplayer_1588939000_16411f141a_PlaylistManager.currentPlaylist = result;
            loadedBroadcast.putExtra(EXTRA_FILENAME, filename);
            loadedBroadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);
            broadcaster.sendBroadcast(loadedBroadcast);
        }
        else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Get a playlist to expand
            final Playlist aPlaylist = Audioplayer_1588939000_16411f141a_PlaylistManager.currentPlaylist;
            // EXPAND needs a playlist from an earlier LOAD or setCurrentPlaylist; without one it
            // fails with no filename or id in the broadcast.
            if (aPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, null);
                return;
            }
            final String playlistId = aPlaylist.id;
            // Each resource id defaults to 0 when its extra is absent, and getStringArray throws
            // Resources.NotFoundException for 0, so callers must supply all four.
            final int filesResId             = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId            = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId      = intent.getIntExtra(EXTRA_DESCRS_RES_ID, 0);
            final int trackTypesResId        = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename            = intent.getStringExtra(EXTRA_FILENAME);
            // True only when the extra is set and the name is not empty; a null name still passes
            // here and is later rejected by savePlaylist with ERROR_SAVING.
            final boolean saveAfterExpanding = ! "".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            // Expand the unexpanded playlist
            final Playlist result = expandPlaylist(
                    aPlaylist, playlistId, filesResId,
                    titlesResId, descriptionsResId, trackTypesResId
            );
            // expandPlaylist already set this status and sent the error broadcast when
            // cancellation came before it started, so returning avoids a second broadcast.
            if (status == PlaylistStatus.CANCELLED_EXPANDING) return;
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, playlistId);
                return;
            }
            if (result == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, playlistId);
                return;
            }
            // Setup the audio service with the playlist and then save it to disk (if requested)
            setStatus(PlaylistStatus.EXPANDED);
            // The audio service gets the expanded result, which also replaces currentPlaylist
            // below.
            AudioService.onPlaylistExpanded(result);
            final Intent expandedBroadcast = new Intent();
            expandedBroadcast.setAction(ACTION_PLAYLIST_EXPANDED);
            expandedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
            Audioplayer_1588939000_16411f141a_PlaylistManager.currentPlaylist = result;
            expandedBroadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);
            broadcaster.sendBroadcast(expandedBroadcast);
            // Save the expanded playlist to disk if requested
            if (saveAfterExpanding) {
                savePlaylist(result, filename);
            }
        }
        else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // SAVE writes whatever the static playlist holds; a null playlist or missing name ends
            // in ERROR_SAVING inside savePlaylist.
            final Playlist aPlaylist = Audioplayer_1588939000_16411f141a_PlaylistManager.currentPlaylist;
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(aPlaylist, filename);
        }
        else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }


    /**
     * Returns the read playlist, or null when opening was cancelled or failed, or the file was
     * stale, missing or unreadable; each of these except a cancelled or failed open sets its own
     * status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        storage = new Playlist.PlaylistLoader();
        if (storage == null) return result;
        PlaylistStatus error = null;
        try {
            final long now = System.currentTimeMillis();
            storage.open(this, filename);
            // Here the status stays LOADING; onHandleIntent then reports a cancel, or a not-loaded
            // broadcast for a failed open.
            if (storage.isCancelled() || storage.hasFailed()) return result;
            final long age = now - storage.timestamp;
            // Zero or less disables the check; otherwise a timestamp in the future also counts as
            // stale. With the default limit, a file saved 3600000 ms ago is read, while one
            // stamped 1000 ms ahead gives age -1000 and STALE.
            if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                setStatus(PlaylistStatus.STALE);
                return result;
            }
            result = storage.read(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(result);
        }
        catch (FileNotFoundException fnfx) {
            error = PlaylistStatus.NOT_FOUND;
        }
        catch (IOException iox) {
            iox.printStackTrace();
            error = PlaylistStatus.ERROR_LOADING;
        }
        if (error != null) {
            setStatus(error);
        }
        return result;
    }


    /**
     * Builds a new playlist from four string-array resources plus the source playlist's id, name
     * and header fields; returns null when cancelled, when the source or resources are missing, or
     * when build gives null.
     */
    private Playlist expandPlaylist(Playlist aPlaylist, String playlistId, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
        Playlist result = null;
        // Before expanding the playlist, check whether this PlaylistManager is cancelling these actions
        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, aPlaylist == null ? null : aPlaylist.id);
            return result;
        }
        // Expand the playlist, which takes a significant amount of time
        if (aPlaylist == null) return result;
        final Resources res = getResources();
        if (res == null) return result;
        // Create and setup the expander
        expander = new Playlist.PlaylistExpander(aPlaylist.id, aPlaylist.name);
        if (expander == null) return result;
        final String[] filenames = res.getStringArray(filesResId);
        final String[] titles    = res.getStringArray(titlesResId);
        final String[] descrips  = res.getStringArray(descriptionsResId);
        final String[] types     = res.getStringArray(typesResId);
        expander.title       = aPlaylist.title;
        expander.author      = aPlaylist.author;
        expander.description = aPlaylist.description;
        expander.imageUrl    = aPlaylist.imageUrl;
        // Expand the playlist
        result = expander
                .addTracks(filenames, titles, descrips, types)
                .build();
        return result;
    }


    /**
     * Writes through a new loader that wraps the playlist, replacing the storage field so a CANCEL
     * arriving mid-write sets this loader's state; onDestroy skips it while status is SAVING.
     */
    private void savePlaylist(Playlist aPlaylist, String filename) {
        if (aPlaylist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        storage = new Playlist.PlaylistLoader(aPlaylist);
        if (storage == null) return;
        try {
            // On success the status becomes SAVED before the broadcast; an IOException instead
            // gives ERROR_SAVING and an error broadcast with the filename.
            storage.write(this, filename);
            setStatus(PlaylistStatus.SAVED);
            sendPlaylistSavedBroadcast(filename);
        }
        catch (IOException iox) {
            iox.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }


    private void sendPlaylistSavedBroadcast(String filename) {
        final Intent savedBroadcast = new Intent();
        savedBroadcast.setAction(ACTION_PLAYLIST_SAVED);
        savedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        savedBroadcast.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(savedBroadcast);
    }


    /**
     * Always carries the current status name, so callers set the status first, as every caller
     * here does; null filename or id extras are left out.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        final Intent errorBroadcast = new Intent();
        errorBroadcast.setAction(ACTION_ERROR);
        errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        errorBroadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorBroadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(errorBroadcast);
    }


    /**
     * The field serves this instance while the committed preference serves the static readers, so
     * both must change together.
     */
    private void setStatus(PlaylistStatus aStatus) {
        status = aStatus;
        saveStatus(PREF_STATUS, aStatus);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // Cancel the load and or expander
                if (storage != null) {
                    storage.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }


    static boolean isExpanding(ContextWrapper service) {
        // These checks read the persisted status, not the field, so they need only a context and
        // no running instance.
        final PlaylistStatus status = readStatus(service);
        return status == PlaylistStatus.EXPANDING;
    }


    static boolean isLoadingOrExpanding(ContextWrapper service) {
        final PlaylistStatus status = readStatus(service);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }


    static boolean isSavingOrExpanding(ContextWrapper service) {
        final PlaylistStatus status = readStatus(service);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    /**
     * A status saved by an earlier run is returned until the service sets
     * another. valueOf throws IllegalArgumentException for a stored string matching no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper service) {
        // UNKNOWN is returned when no status has been stored yet.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences audioSettings = service.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (audioSettings != null && audioSettings.contains(PREF_STATUS)) {
            result = PlaylistStatus.valueOf(
                    audioSettings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name())
            );
        }
        return result;
    }


    private void saveStatus(String prefName, PlaylistStatus aStatus) {
        final SharedPreferences audioSettings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (audioSettings == null) return;
        final SharedPreferences.Editor audioSettingsEd = audioSettings.edit();
        if (audioSettingsEd == null) return;
        audioSettingsEd.putString(prefName, aStatus.name());
        audioSettingsEd.commit();
    }


    // Straight up utility methods
    static void setCurrentPlaylist(Playlist aPlaylist) {
        // Lets another component supply the playlist that the next EXPAND or SAVE intent will use.
        Audioplayer_1588939000_16411f141a_PlaylistManager.currentPlaylist = aPlaylist;
    }


    /**
     * Returns an intent that starts this service to load the specified file,
     * with no limit on the age of the saved playlist
     * @param context
     * @param filename
     * @return
     */
    static Intent loadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588939000_16411f141a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME,         filename);
        // 0 makes loadPlaylist skip its age check; without this extra the one-day default would
        // apply.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

}
