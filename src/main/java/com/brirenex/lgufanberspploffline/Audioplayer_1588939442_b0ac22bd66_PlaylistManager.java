/*
 * Runs playlist load, expand, save and cancel requests on the IntentService worker thread, one
 * queued intent at a time, and reports each outcome as a local broadcast carrying a file name, a
 * playlist id or a status name. Every step writes a PlaylistStatus both to a field and to private
 * shared preferences, so readStatus and the isLoading/isSaving helpers work from any
 * ContextWrapper without a running instance. Loading and expanding replace the static
 * currentPlaylist that saving writes out, and expanding needs a stub already stored there. Cancel
 * is acted on in onStartCommand on the main thread as soon as the intent arrives, rather than
 * waiting its turn in the queue.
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

public class Audioplayer_1588939442_b0ac22bd66_PlaylistManager extends IntentService {
    /**
     * Action and extra keys are private, so callers must get intents from this class;
     * createLoadIntent is the only builder here. The extra keys use a shorter prefix than the
     * action and broadcast strings.
     */
    private static final String ACTION_LOAD = "com.brirenex.lgufanberspploffline.Audioplayer_1588939442_b0ac22bd66.PlaylistManager.action.LOAD";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILENAME = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME";
    private static final String ACTION_EXPAND = "com.brirenex.lgufanberspploffline.Audioplayer_1588939442_b0ac22bd66.PlaylistManager.action.EXPAND";
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String ACTION_SAVE = "com.brirenex.lgufanberspploffline.Audioplayer_1588939442_b0ac22bd66.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.brirenex.lgufanberspploffline.Audioplayer_1588939442_b0ac22bd66.PlaylistManager.action.CANCEL";
    private static final String EXTRA_STATUS = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * NOT_LOADED is sent when a load finishes without a playlist and without cancellation. ERROR
     * covers cancellation, a missing file name, and expand or save failures.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lgufanberspploffline.Audioplayer_1588939442_b0ac22bd66.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lgufanberspploffline.Audioplayer_1588939442_b0ac22bd66.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lgufanberspploffline.Audioplayer_1588939442_b0ac22bd66.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lgufanberspploffline.Audioplayer_1588939442_b0ac22bd66.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.brirenex.lgufanberspploffline.Audioplayer_1588939442_b0ac22bd66.PlaylistManager.broadcast.ERROR";
    /**
     * The status lives in this preferences file under STATUS_KEY so that it outlives the service
     * instance and can be read statically.
     */
    private static final String PREFS_NAME = "com.brirenex.lgufanberspploffline.Audioplayer_1588939442_b0ac22bd66.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    /**
     * Static, so it survives the service being destroyed between intents. It holds a stub until
     * expansion, then the expanded or loaded playlist.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because onDestroy and onStartCommand run on the main thread while onHandleIntent
     * runs on the worker thread. This is the value put into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Reused for both reading and writing: savePlaylist replaces it with a writer built from the
     * playlist, so the cancel paths act on whichever ran last.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistExpander playlistBuilder;
    /**
     * Only ever set to true, so after a cancel it stays set for the rest of this service instance
     * and later loads or expands report cancellation.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;

    public Audioplayer_1588939442_b0ac22bd66_PlaylistManager() {
        super("Audioplayer_1588939442_b0ac22bd66_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age loads.
     * The one-day default in onHandleIntent applies only to load intents built without this extra.
     */
    static Intent createLoadIntent(Context context, String playlistFileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588939442_b0ac22bd66_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the header is stale, the file is missing, reading fails or the loader was
     * cancelled, and the status says which. FRESH is set only after read returns.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAgeMillisecs) {
        Playlist playlist = null;

        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore != null) {
            try {
                // The start time is taken before open, so age is measured from when the load
                // began, not from when the header was read.
                long start = System.currentTimeMillis();
                playlistStore.open(this, playlistFileName);
                // If open returns cancelled or failed without throwing, no status is set here, so
                // it stays LOADING and null is returned.
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    // Example: start 10,000 and timestamp 4,000 give age 6,000; with a max age of
                    // 5,000 this is STALE. A timestamp after start gives a negative age and is
                    // also STALE.
                    long age = start - playlistStore.timestamp;
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    playlist = playlistStore.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService hears of the playlist before any broadcast; currentPlaylist is
                    // replaced only later, in broadcastPlaylistLoaded.
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                // This catch must come before the IOException catch because FileNotFoundException
                // is a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when the key is absent. valueOf throws IllegalArgumentException for a stored
     * string that is not an enum name; putStatus writes only name() values.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * This is PREFS_NAME followed by a dot, and is the common start of the action and broadcast
     * strings, but not of the extra keys.
     */
    public static String getKeyPrefix() {
        return "com.brirenex.lgufanberspploffline.Audioplayer_1588939442_b0ac22bd66.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * These helpers read the persisted value, so if the process dies mid-step the stored status
     * stays as it was, for example EXPANDING, until the next setStatus.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return (readStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method uses this manager, so they can run only after onCreate.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left alone while saving so that a write in progress is not cancelled. The
        // expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null) {
                if (playlistStore.isRunning() || playlistStore.isPending()) {
                    playlistStore.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
            }

        }
        if (playlistBuilder != null) {
            if (playlistBuilder.isRunning() || playlistBuilder.isPending()) {
                playlistBuilder.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Sets LOADING first, so status queries report the load while the file is read.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 1000 × 60 × 60 × 24 = 86,400,000 ms, one day.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
                if (fileName != null && !"".equals(fileName)) {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
                    // Cancellation is checked after the load returns and wins over its result. A
                    // loaded playlist is then neither broadcast nor stored, though AudioService
                    // was already told of it.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;
                    }
                    if (playlist != null) {
                        broadcastPlaylistLoaded(fileName, playlist);
                        return;
                    }
                    // The status name lets receivers tell STALE, NOT_FOUND and ERROR_LOADING
                    // apart. It stays LOADING when open failed without throwing.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                    return;
                }

                // For whatever reason, fileName was not passed to us.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist stub = getCurrentPlaylist();
                if (stub != null) {
                    String stubId = stub.id;

                    // Each id must name a string array resource. getStringArray throws
                    // Resources.NotFoundException for an id with no resource, such as the default
                    // 0.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name passes this test; savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) == true);

                    Playlist pl = null;
                    // A cancel received before this point skips building entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, stub.id);
                        return;
                    } else if (stub != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder takes id and title from the stub; the other stub fields
                            // are copied next.
                            playlistBuilder = new Playlist.PlaylistExpander(stub.id, stub.title);
                            if (playlistBuilder != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Pick up values from stub playlist.
                                playlistBuilder.description = stub.description;
                                playlistBuilder.imageUrl = stub.imageUrl;
                                playlistBuilder.author = stub.author;
                                playlistBuilder.title = stub.title;

                                pl = playlistBuilder
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Builder cancellation is checked first, so a cancel during build reports
                    // CANCELLED_EXPANDING even when pl is not null.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, stubId);
                    } else if (pl != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // This receives pl, not the stub. currentPlaylist is replaced only
                        // afterwards, in broadcastPlaylistExpanded.
                        AudioService.onPlaylistExpanded(pl);
                        broadcastPlaylistExpanded(pl);
                        // Saving runs in the same intent, after the expanded broadcast, so the
                        // status goes EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(pl, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, stubId);
                    }
                } else {
                    // No stub has been stored, so the error carries neither a file name nor a
                    // playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before savePlaylist so that onDestroy leaves the loader alone even
                // before savePlaylist sets it again.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // This runs on the main thread while onHandleIntent may be busy, which is why these
            // fields are volatile.
            cancelled = true;

            if (playlistStore != null) {
                playlistStore.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
            if (playlistBuilder != null) {
                playlistBuilder.cancel();
            }
            // stopSelf ends the instance; the already-set flags make the running work report
            // cancellation.
            stopSelf();
        }
        // The cancel intent is still handed on and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastPlaylistExpanded(Playlist expanded) {
        if (expanded != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Clobber stub playlist with expanded playlist.
            setCurrentPlaylist(expanded);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
            localBroadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, so receivers calling getCurrentPlaylist see the loaded playlist.
            setCurrentPlaylist(playlist);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the status field, so callers must call setStatus before this; every caller shown
        // does.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    private void savePlaylist(Playlist pl, String filename) {
        // Starts as true and is cleared only once write returns. A null playlist, a null or empty
        // name, or an IOException all end in ERROR_SAVING.
        boolean errorOccurred = true;
        if (pl != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new Playlist.PlaylistLoader(pl);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.write(this, filename);
                errorOccurred = false;
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (errorOccurred) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // The field is set first, then the persisted copy, so broadcasts and readStatus agree once
        // this returns.
        putStatus(STATUS_KEY, status);
    }

    private void putStatus(String statusKeyName, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(statusKeyName, status.name());
                // commit writes synchronously on the calling thread, so a readStatus made
                // afterwards sees the new value.
                editor.commit();
            }
        }
    }

}
