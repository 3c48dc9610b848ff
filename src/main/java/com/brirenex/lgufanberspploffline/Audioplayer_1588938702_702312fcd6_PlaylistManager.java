/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. A load reads a file through a PlaylistLoader,
 * refuses it when it is older than a maximum age, and stores the result in the static
 * loadedPlaylist. An expand builds a full playlist from that stored one plus four string-array
 * resources, so a load or setLoadedPlaylist must come first; a save writes the stored playlist to
 * a named file. Every state change goes through setStatus, which keeps it in a field and also
 * commits it to private shared preferences, so the static helpers can query progress from other
 * components. Cancel requests are caught in onStartCommand and flag the running loader or
 * expander.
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

/**
 * IntentService to asynchronously load, expand and save playlists,
 * while notifying the caller via local broadcast intents when the tasks
 * are completed (or have an error).
 */
public class Audioplayer_1588938702_702312fcd6_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives any one service instance; a successful load or expand and
     * setLoadedPlaylist write it, and expand and save read it.
     */
    private static Playlist loadedPlaylist;

    /**
     * Holds the last value passed to setStatus; the error and not-loaded broadcasts send its name,
     * and onDestroy checks it to avoid cancelling a save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent in onStartCommand and never cleared in this class.
     */
    private volatile boolean cancelled;
    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread.
     */
    private volatile Playlist.PlaylistLoader fileTask;
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcaster;

    public Audioplayer_1588938702_702312fcd6_PlaylistManager() {
        super("Audioplayer_1588938702_702312fcd6_PlaylistManager");
    }

    /**
     * Construct the required intent to send to the service
     * to load a playlist from a named file, without a maximum age.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        // A max age of 0 turns off the staleness check in loadPlaylist; an intent that lacks this
        // extra gets a one-day default in onHandleIntent instead.
        Intent intent = new Intent(
                Audioplayer_1588938702_702312fcd6_PlaylistManager.actionLoad, null, ctx,
                Audioplayer_1588938702_702312fcd6_PlaylistManager.class);
        intent.putExtra(extraFilename, filename);
        intent.putExtra(extraMaxAgeMillis, 0L);
        return intent;
    }

    /*
     * Load a playlist from a named file.
     *
     * This runs in the context of the service's background thread.
     *
     * Just save the error status and return null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        Playlist playlist = null;

        fileTask = new Playlist.PlaylistLoader();
        if (fileTask == null)
            return playlist;

        try {
            // The clock is read before open(), so the file's age is measured from the moment
            // loading began.
            long currentTimeMillis = System.currentTimeMillis();
            fileTask.open(this, filename);

            // If open() left the loader cancelled or failed, nothing is read and null is returned
            // with the status still LOADING.
            if (! fileTask.isCancelled() && ! fileTask.hasFailed()) {

                long diffTimeMillis = currentTimeMillis - fileTask.timestamp;
                // Example: with maxAgeMillis 86400000 and a file stamped 90000000 ms ago, diff
                // exceeds the limit and the load is STALE; a timestamp in the future gives a
                // negative diff and is refused too.
                if (maxAgeMillis > 0L &&
                        (diffTimeMillis < 0L || diffTimeMillis > maxAgeMillis)) {
                    // decline to load stale playlist:
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }

                playlist = fileTask.read(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService gets the playlist here, before onHandleIntent stores it and
                // broadcasts PLAYLIST_LOADED.
                AudioService.onPlaylistLoaded(playlist);
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException extends IOException, so this handler must stay ahead of the
            // next one for a missing file to get its own NOT_FOUND status.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Used to monitor and possibly cancel the loading, saving, or
     * expanding of a playlist (see broadcast intents below).
     * Implemented by persisting a value for a status key in the
     * service's private shared preferences.
     *
     * @param context the Context instance in which this is running.
     * @return PlaylistStatus enum value (default PlaylistStatus.UNKNOWN,
     * which will occur if the status key has not been persisted.)
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        PlaylistStatus value = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(KEY_STATUS)) {
            // The stored text is an enum name written by persistStatus; Enum.valueOf throws
            // IllegalArgumentException for any other string.
            value = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return value;
    }

    /**
     * Prefix of the action and broadcast names.
     */
    public static String getPackagePrefix() {
        // Only action and broadcast names use this prefix; the extras use their own literal
        // prefix.
        return "com.brirenex.lgufanberspploffline.Audioplayer_1588938702_702312fcd6.PlaylistManager.";
    }

    /**
     * Actions
     */
    private static final String actionLoad = getPackagePrefix() + "action.LOAD";
    private static final String actionExpand = getPackagePrefix() + "action.EXPAND";
    private static final String actionSave = getPackagePrefix() + "action.SAVE";
    /**
     * Cancel intents are acted on in onStartCommand and reach onHandleIntent only to be ignored.
     */
    private static final String actionCancel = getPackagePrefix() + "action.CANCEL";

    /**
     * Extras
     */
    private static final String extraMaxAgeMillis =
            "com.brirenex.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String extraFilename =
            "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME";
    private static final String extraFilesResId =
            "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILES_RES_ID";
    private static final String extraTitlesResId =
            "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TITLES_RES_ID";
    private static final String extraDescriptionsResId =
            "com.brirenex.lgufanberspploffline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String extraTypesResId =
            "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String extraSaveAfterExpanding =
            "com.brirenex.lgufanberspploffline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Broadcast Intents
     */
    private static final String broadcastPlaylistLoaded =
            getPackagePrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String broadcastPlaylistNotLoaded =
            getPackagePrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String broadcastPlaylistExpanded =
            getPackagePrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String broadcastPlaylistSaved =
            getPackagePrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String broadcastError =
            getPackagePrefix() + "broadcast.ERROR";

    private static final String extraPlaylistId =
            "com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID";
    private static final String extraStatus =
            "com.brirenex.lgufanberspploffline.PlaylistManager.extra.STATUS";

    /**
     * persistStatus and readStatus must both use this file name and KEY_STATUS, or readers see
     * UNKNOWN.
     */
    private static final String PREFS_NAME =
            "com.brirenex.lgufanberspploffline.Audioplayer_1588938702_702312fcd6.PlaylistManager";

    private static final String KEY_STATUS = "STATUS";

    /**
     * Lets other code supply the playlist that later expand and save requests work from.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    // This runs in the context of the service's background thread.
    //
    private void savePlaylist(Playlist playlist, String filename) {

        // A null or empty filename fails at once; broadcastError then leaves out the filename
        // extra when it is null.
        if (playlist == null
                || filename == null || "".equals(filename)) {

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Set again here because the expand path calls this method directly, without the SAVING
        // step in the save action.
        setStatus(PlaylistStatus.SAVING);

        // Kept in fileTask like a loader, but onDestroy skips cancelling it while the status is
        // SAVING.
        fileTask = new Playlist.PlaylistLoader(playlist);
        if (fileTask == null)
            return;

        try {
            fileTask.write(this, filename);
            // The status is committed before the broadcast, so a receiver that calls readStatus
            // sees SAVED.
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field feeds broadcast extras in this instance; the preference copy serves readers
     * outside the service.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(broadcastPlaylistSaved);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(extraFilename, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void persistStatus(String key, PlaylistStatus status) {

        SharedPreferences preferences = getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so the value is stored before the next step sends
                // any broadcast.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(broadcastError);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the current status, so callers must call setStatus before broadcastError for the
        // extra to name the actual failure.
        intent.putExtra(extraStatus, status.name());
        if (filename != null)
            intent.putExtra(extraFilename, filename);
        if (playlistId != null)
            intent.putExtra(extraPlaylistId, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * These helpers read the committed preference, not the field, so they work from any component
     * and report the last status written even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return PlaylistStatus.EXPANDING == readStatus(context);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return PlaylistStatus.LOADING == status
                || PlaylistStatus.EXPANDING == status;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return PlaylistStatus.SAVING == status
                || PlaylistStatus.EXPANDING == status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method uses this, and IntentService runs onCreate before any
        // onHandleIntent call.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save is allowed to finish; a running or pending load is cancelled by setting the
        // loader's state directly.
        if (status != PlaylistStatus.SAVING) {
            if (fileTask != null && (fileTask.isRunning() || fileTask.isPending())) {
                fileTask.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;

        final String action = intent.getAction();
        if (actionLoad.equals(action)) {

            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(extraFilename);
            // 86400000 ms is 24 × 60 × 60 × 1000, one day, used only when the intent has no
            // max-age extra.
            final long maxAgeMillis = intent.getLongExtra(extraMaxAgeMillis,
                    86400000L);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            // A cancel takes precedence even if a playlist was read, so that playlist is neither
            // stored nor broadcast.
            if (cancelled ||
                    (fileTask != null && fileTask.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            else if (playlist != null) {
                if (playlist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(broadcastPlaylistLoaded);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Stored before the broadcast, so receivers can fetch it with
                    // getLoadedPlaylist.
                    setLoadedPlaylist(playlist);
                    broadcast.putExtra(extraFilename, filename);
                    broadcast.putExtra(extraPlaylistId, playlist.id);
                    broadcaster.sendBroadcast(broadcast);
                }
            }
            else {
                // Reached with status STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when the
                // loader failed or was cancelled without an exception.
                Intent broadcast = new Intent();
                broadcast.setAction(broadcastPlaylistNotLoaded);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(extraStatus, status.name());
                broadcast.putExtra(extraFilename, filename);
                broadcaster.sendBroadcast(broadcast);
            }
        }
        else if (actionExpand.equals(action)) {

            setStatus(PlaylistStatus.EXPANDING);

            // Expansion needs a playlist already stored by a load or by setLoadedPlaylist.
            Playlist compactPl = getLoadedPlaylist();
            if (compactPl == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String plId = compactPl.id;
            // Each of the four resource ids defaults to 0, which Resources.getStringArray cannot
            // resolve, so all four extras are needed.
            final int filesResId = intent.getIntExtra(extraFilesResId, 0);
            final int titlesResId = intent.getIntExtra(extraTitlesResId, 0);
            final int descsResId = intent.getIntExtra(extraDescriptionsResId, 0);
            final int typesResId = intent.getIntExtra(extraTypesResId, 0);
            final String filename = intent.getStringExtra(extraFilename);
            // An empty filename turns off saving; a null one passes this test, and savePlaylist
            // then reports ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(filename) &&
                    intent.getBooleanExtra(extraSaveAfterExpanding, false);
            Playlist playlist = null;

            // Checked before building, so a cancel that arrived earlier stops the expand without
            // reading resources.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, compactPl.id);
                return;
            }
            else if (compactPl != null) {
                Resources res = getResources();
                if (res != null) {
                    // Id and name go through the constructor, and the remaining metadata is copied
                    // from the compact playlist below.
                    expander = new Playlist.PlaylistExpander(compactPl.id,
                            compactPl.name);
                    if (expander != null) {
                        String[] filenames = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descsResId);
                        String[] trackTypes = res.getStringArray(typesResId);
                        expander.author = compactPl.author;
                        expander.title = compactPl.title;
                        expander.description = compactPl.description;
                        expander.imageUrl = compactPl.imageUrl;

                        // The four arrays are passed as parallel lists of track fields, and
                        // build() produces the expanded playlist.
                        playlist = expander.addTracks(filenames, titles,
                                descriptions, trackTypes).build();
                    }
                }
            }
            // A cancel that arrived during addTracks or build discards the result.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, plId);
                return;
            }
            else if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the expanded playlist, not the compact one.
                AudioService.onPlaylistExpanded(playlist);

                if (playlist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(broadcastPlaylistExpanded);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The expanded playlist replaces the compact one, so a later save action
                    // writes the full track list.
                    setLoadedPlaylist(playlist);
                    broadcast.putExtra(extraPlaylistId, playlist.id);
                    broadcaster.sendBroadcast(broadcast);
                }
                // Runs after the expanded broadcast, taking the status through SAVING to SAVED or
                // ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(playlist, filename);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, plId);
                return;
            }
        }
        else if (actionSave.equals(action)) {

            setStatus(PlaylistStatus.SAVING);

            // Saves whatever is stored at this moment; with nothing loaded, savePlaylist reports
            // ERROR_SAVING.
            savePlaylist(getLoadedPlaylist(),
                    intent.getStringExtra(extraFilename));
        }
        else if (actionCancel.equals(action)) {
            // cancellation is handled in onStartCommand()
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
        // the current task without waiting behind it.
        if (intent != null) {
            if (actionCancel.equals(intent.getAction())) {

                cancelled = true;
                if (fileTask != null) {
                    fileTask.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Requests the service stop, which leads to onDestroy cancelling any task still
                // active.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
