/*
 * Loads, expands and saves a playlist on an IntentService worker thread, driven by intents whose
 * actions are LOAD, EXPAND, SAVE and CANCEL. Each step records a PlaylistStatus in a volatile
 * field and in private shared preferences, so the static helpers such as readStatus can report
 * progress to any context without a reference to the service. Results go out as local broadcasts
 * carrying filename, playlist id or status extras. The playlist itself moves through the static
 * currentPlaylist: LOAD sets it, EXPAND reads and replaces it, and SAVE writes it out. CANCEL is
 * handled on the main thread in onStartCommand, which sets flags and cancels the loader or
 * expander that the worker thread checks.
 */
package com.brirenex.lgufanberspploffline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.brirenex.lgufanberspploffline.Playlist.PlaylistExpander;
import com.brirenex.lgufanberspploffline.Playlist.PlaylistLoader;
import com.brirenex.lgufanberspploffline.Playlist.PlaylistLoader.State;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588944162_8d8c62c733_PlaylistManager extends IntentService {
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and cancel these
     * objects while onHandleIntent is using them on the worker thread.
     */
    private volatile PlaylistExpander expander;
    private volatile PlaylistLoader loader;
    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
    /**
     * Mirrors the last value passed to setStatus; the not-loaded and error broadcasts copy its
     * name into STATUS_EXTRA, so it must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static fields are initialised in textual order, and getActionPrefix is a static method with
     * no state, so calling it here is valid during class initialisation.
     */
    private static final String LOAD_ACTION = getActionPrefix() + "action.LOAD";
    private static final String EXPAND_ACTION = getActionPrefix() + "action.EXPAND";
    private static final String CANCEL_ACTION = getActionPrefix() + "action.CANCEL";
    private static final String SAVE_ACTION = getActionPrefix() + "action.SAVE";
    private static final String PLAYLIST_LOADED_BROADCAST = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED_BROADCAST = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED_BROADCAST = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED_BROADCAST = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String ERROR_BROADCAST = getActionPrefix() + "broadcast.ERROR";
    private static final String STATUS_EXTRA = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.STATUS";
    private static final String FILENAME_EXTRA = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME";
    private static final String PLAYLIST_ID_EXTRA = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID";
    private static final String MAX_AGE_MILLISECS_EXTRA = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String FILES_RES_ID_EXTRA = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILES_RES_ID";
    private static final String TITLES_RES_ID_EXTRA = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID_EXTRA = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID_EXTRA = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String SAVE_AFTER_EXPANDING_EXTRA = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Preference key shared by saveStatus and readStatus; both also use the same preferences file
     * name, and the two must stay in step.
     */
    private static final String STATUS = "STATUS";
    /**
     * Written by CANCEL on the main thread and read by the worker thread, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives each service instance and is how a later EXPAND or SAVE intent finds
     * the playlist that an earlier LOAD produced.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1588944162_8d8c62c733_PlaylistManager() {
        // The name given to super names the worker thread that IntentService creates.
        super(Audioplayer_1588944162_8d8c62c733_PlaylistManager.class.getSimpleName());
    }

    public static String getActionPrefix() {
        return "com.brirenex.lgufanberspploffline.Audioplayer_1588944162_8d8c62c733.PlaylistManager.";
    }

    /**
     * The max age of 0 turns off the staleness check in loadPlaylist, which applies it only when
     * maxAge > 0. Without this extra, onHandleIntent would fall back to a 24-hour limit.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(LOAD_ACTION, null, context, Audioplayer_1588944162_8d8c62c733_PlaylistManager.class);
        intent.putExtra(FILENAME_EXTRA, filename);
        intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);

        return intent;
    }

    /**
     * Returns UNKNOWN when the key has never been written. A stored string that names no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.brirenex.lgufanberspploffline.Audioplayer_1588944162_8d8c62c733.PlaylistManager",
                Context.MODE_PRIVATE);

        if (prefs != null) {
            if (prefs.contains(STATUS)) {
                String name = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(name);
            }
        }

        return status;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        // EXPANDING counts as loading as well as LOADING.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        // EXPANDING counts as saving too, because an EXPAND intent can end with a save.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Obtained before any intent is handled, because every broadcast the service sends goes
        // through this manager.
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is left running while status is SAVING, so a write in progress is not
        // interrupted. Otherwise a running or pending loader is marked CANCELLED. The expander is
        // cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isRunning() || loader.isPending()) {
                    loader.state = State.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so CANCEL takes effect at once
        // and does not wait behind queued work. The intent is still passed to super and later
        // reaches onHandleIntent, whose CANCEL branch does nothing.
        if (intent != null) {
            final String action = intent.getAction();

            if (CANCEL_ACTION.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    loader.state = State.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Stopping the service leads to onDestroy, which checks the loader and expander
                // again.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (LOAD_ACTION.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(FILENAME_EXTRA);
                // Without the extra, the limit defaults to 86,400,000 ms (24 h). Intents from
                // createLoadIntent always carry 0.
                long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, 24 * 60 * 60 * 1000);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked only after loadPlaylist returns, so a cancelled run
                    // reports CANCELLED_LOADING through the error broadcast even if a playlist was
                    // read. The expander checked here is any one left from an earlier EXPAND on
                    // this instance.
                    if (cancelled ||
                        (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent loadedIntent = new Intent();

                                loadedIntent.setAction(PLAYLIST_LOADED_BROADCAST);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is stored before the broadcast is sent, so
                                // receivers that call getCurrentPlaylist see the new playlist.
                                setCurrentPlaylist(playlist);
                                loadedIntent.putExtra(FILENAME_EXTRA, filename);
                                loadedIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
                                localBroadcastManager.sendBroadcast(loadedIntent);
                            }
                        } else {
                            // STATUS_EXTRA holds whatever loadPlaylist left, for example STALE for
                            // a file older than maxAge, NOT_FOUND, ERROR_LOADING, or still LOADING
                            // when the loader was cancelled or failed without throwing.
                            Intent notloadedIntent = new Intent();

                            notloadedIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
                            notloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notloadedIntent.putExtra(STATUS_EXTRA, status.name());
                            notloadedIntent.putExtra(FILENAME_EXTRA, filename);
                            localBroadcastManager.sendBroadcast(notloadedIntent);
                        }
                    }
                } else {
                    // A null or empty filename lands here; broadcastError leaves out the filename
                    // extra when it is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (EXPAND_ACTION.equals(action)) {
                boolean expanded = false;
                boolean save = false;
                Playlist playlist = null;
                String playlistId = null;

                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND needs a playlist that was already set by LOAD or by setCurrentPlaylist;
                // otherwise it reports ERROR_EXPANDING.
                playlist = getCurrentPlaylist();

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                if (playlist != null) {
                    playlistId = playlist.id;

                    // All four resource ids must be supplied. The default of 0 is not a valid
                    // resource id, and getStringArray would throw Resources.NotFoundException for
                    // it.
                    int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
                    int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
                    int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
                    int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
                    String filename = intent.getStringExtra(FILENAME_EXTRA);

                    // A save is considered only when the filename is not the empty string. A null
                    // filename passes this test, but savePlaylist then rejects it with
                    // ERROR_SAVING.
                    if (!"".equals(filename)) {
                        save = intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
                    }

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        if (playlist != null) {
                            Resources res = getResources();

                            if (res != null) {
                                // Stored in the field so that onStartCommand or onDestroy can
                                // cancel it while addTracks and build run.
                                expander = new PlaylistExpander(playlist.id, playlist.name);

                                if (expander != null) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] trackTypesStr = res.getStringArray(trackTypesResId);

                                    // Metadata is copied from the current playlist, while the
                                    // tracks come only from the four resource arrays.
                                    expander.description = playlist.description;
                                    expander.title = playlist.title;
                                    expander.author = playlist.author;
                                    expander.imageUrl = playlist.imageUrl;

                                    Playlist expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypesStr).build();
                                    expanded = expandedPlaylist != null;
                                    playlist = expandedPlaylist;
                                }
                            }
                        }
                    }
                }

                // The expander is checked after it has built; the cancelled flag is consulted only
                // before building starts.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
               } else {
                    if (expanded) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist, not the current one, which is
                        // replaced just below.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            Intent expandedIntent = new Intent();

                            expandedIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            expandedIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
                            localBroadcastManager.sendBroadcast(expandedIntent);
                        }

                        // FILENAME_EXTRA is read again here. The status then goes EXPANDED, then
                        // SAVING, then SAVED or ERROR_SAVING.
                        if (save) {
                            String filename = intent.getStringExtra(FILENAME_EXTRA);

                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (SAVE_ACTION.equals(action)) {
                // Writes whatever currentPlaylist holds; a null playlist or a missing filename
                // gives ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(FILENAME_EXTRA);

                savePlaylist(playlist, filename);
            } else if (CANCEL_ACTION.equals(action)) {
                // We have handled the CANCEL action in onStartCommand()
            }
        }
    }

    /**
     * Returns null unless the file opens and is fresh. Example: with maxAge 86,400,000 and a file
     * timestamp 25 h ago, age is 90,000,000, which is more than maxAge, so the status becomes
     * STALE and nothing is read. A timestamp in the future gives a negative age and also counts as
     * stale.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        loader = new PlaylistLoader();

        if (loader == null) {
            return playlist;
        }

        try {
            // The time is taken before open, so the time spent opening the file is not added to
            // the age.
            long now = System.currentTimeMillis();

            loader.open(this, filename);

            // A cancelled or failed loader skips both branches, which leaves the status at LOADING
            // and returns null.
            if (!loader.isCancelled() && !loader.hasFailed()) {
                long age = now - loader.timestamp;

                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told about the playlist before onHandleIntent checks for
                    // cancellation, so it hears about a load even when that load is then reported
                    // as cancelled.
                    AudioService.onPlaylistLoaded(playlist);
                }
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
     * Every failure falls through to the single ERROR_SAVING exit; success returns early after the
     * SAVED broadcast. The loader field is replaced by a writer, and because the status is SAVING,
     * onDestroy leaves it alone.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new PlaylistLoader(playlist);

            if (loader == null) {
                return;
            }

            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The value goes to the field and then to preferences. commit writes synchronously on the
     * worker thread, so readStatus from another thread sees the value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(
                "com.brirenex.lgufanberspploffline.Audioplayer_1588944162_8d8c62c733.PlaylistManager",
                Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();

        intent.setAction(PLAYLIST_SAVED_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME_EXTRA, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * STATUS_EXTRA tells receivers which failure happened, for example CANCELLED_LOADING or
     * ERROR_SAVING. The filename and playlist id extras are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();

        intent.setAction(ERROR_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS_EXTRA, status.name());

        if (filename != null) {
            intent.putExtra(FILENAME_EXTRA, filename);
        }

        if (playlistId != null) {
            intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        }

        localBroadcastManager.sendBroadcast(intent);
    }
}
