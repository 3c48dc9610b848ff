/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome with local broadcasts. Each step is recorded as a PlaylistStatus
 * in a volatile field and also in a private shared-preferences entry under the key STATUS. That
 * lets the static getStatus and is... helpers read progress from other components without a
 * service reference. The loaded or expanded playlist goes to AudioService and into a static field
 * that later expand and save intents read. A cancel intent is handled in onStartCommand on the
 * main thread: it sets a flag and cancels the current loader or expander, and the worker checks
 * these around its steps.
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

public class Audioplayer_1588947058_16fc2a96f3_PlaylistManager extends IntentService {
    /**
     * Each action and broadcast string is PREFS_NAME plus a suffix, so getActionPrefix() +
     * "action.LOAD" equals ACTION_LOAD.
     */
    private static final String ACTION_LOAD = "com.brirenex.lgufanberspploffline.Audioplayer_1588947058_16fc2a96f3.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.brirenex.lgufanberspploffline.Audioplayer_1588947058_16fc2a96f3.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.brirenex.lgufanberspploffline.Audioplayer_1588947058_16fc2a96f3.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.brirenex.lgufanberspploffline.Audioplayer_1588947058_16fc2a96f3.PlaylistManager.action.CANCEL";
    private static final String PREFS_NAME = "com.brirenex.lgufanberspploffline.Audioplayer_1588947058_16fc2a96f3.PlaylistManager";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lgufanberspploffline.Audioplayer_1588947058_16fc2a96f3.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lgufanberspploffline.Audioplayer_1588947058_16fc2a96f3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lgufanberspploffline.Audioplayer_1588947058_16fc2a96f3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lgufanberspploffline.Audioplayer_1588947058_16fc2a96f3.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.brirenex.lgufanberspploffline.Audioplayer_1588947058_16fc2a96f3.PlaylistManager.broadcast.ERROR";
    /**
     * Extra keys use a shorter prefix than the actions, so they cannot be built from
     * getActionPrefix.
     */
    private static final String EXTRA_FILENAME = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Static, so the playlist outlives each service instance, which stops once its queue is empty,
     * and getCurrentPlaylist can return it with no service reference.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onStartCommand and onDestroy replace or cancel these on the main thread
     * while onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent and never cleared in this instance. Any load or expand handled
     * afterwards by the same instance therefore reports a cancellation, while saves do not check
     * it.
     */
    private volatile boolean cancelled;

    public Audioplayer_1588947058_16fc2a96f3_PlaylistManager() {
        super("Audioplayer_1588947058_16fc2a96f3_PlaylistManager");
    }

    /**
     * Creates an intent that makes this service load the given playlist file, with no maximum age.
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
        // The data URI is null, so only the action tells the requests apart; the component targets
        // this class explicitly.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588947058_16fc2a96f3_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        // 0 turns off the age check in loadPlaylist. Leaving the extra out would give
        // onHandleIntent's default of 86400000 ms instead.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads the playlist file. If maxAgeMillisecs is positive and the file is older than that,
     * the status is set to STALE and nothing is returned.
     *
     * @param filename
     * @param maxAgeMillisecs
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Returns null when the file is stale, not found or unreadable, or when the loader was
        // cancelled or failed; the status records which case applied.
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // now is taken before open, so the age is measured from the start of the call, not
                // from after the file was opened.
                long now = System.currentTimeMillis();
                this.loader.open(this, filename);
                // If the loader was cancelled or failed, playlist stays null and the status is not
                // changed here, so on the load path it is still LOADING.
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    long playlistAge = now - this.loader.timestamp;
                    // A negative age, that is a timestamp in the future, also counts as stale.
                    // With a max age of 86400000, a file stamped 90000000 ms ago is STALE, and so
                    // is one stamped 1000 ms ahead (age -1000). A max age of 0 skips the test.
                    if ((maxAgeMillisecs > 0) && ((playlistAge < 0) || (playlistAge > maxAgeMillisecs))) {
                        // file too old
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = this.loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified here; the LOADED broadcast and the static
                        // playlist update are left to onHandleIntent.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first to give NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Static utility method to get the current PlaylistStatus in a non-blocking way.
     *
     * @return
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // Reads the persisted value rather than the instance field, so it works from any component
        // and after the service has stopped. It is UNKNOWN until something has been written.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((sharedPrefs != null) && sharedPrefs.contains("STATUS")) {
            // Enum valueOf throws IllegalArgumentException if the stored string is not a
            // PlaylistStatus name.
            status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Returns a prefix to be used to construct action names outside this service.
     *
     */
    public static String getActionPrefix() {
        // Adding a suffix gives the full name; for example, the prefix plus
        // "broadcast.PLAYLIST_LOADED" equals BROADCAST_PLAYLIST_LOADED.
        return PREFS_NAME + ".";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        // Replaces the source that the next expand and save intents use.
        currentPlaylist = playlist;
    }

    /**
     * Saves the playlist to the given file and broadcasts the result.
     *
     * @param currentPlaylist
     * @param filename
     */
    private void savePlaylist(Playlist currentPlaylist, String filename) {
        // A null playlist, or a null or empty filename, goes straight to ERROR_SAVING and an error
        // broadcast.
        if ((currentPlaylist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader field is replaced by a writer for this playlist, so a cancel from
            // onStartCommand now targets the save, while onDestroy leaves it alone during SAVING.
            this.loader = new Playlist.PlaylistLoader(currentPlaylist);
            if (this.loader == null) {
                return;
            }

            try {
                this.loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;         // <-- if all goes well, this is the only way out
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        // No playlist id is sent; the receiver gets status ERROR_SAVING and the filename if it is
        // non-null.
        broadcastError(filename, null);
    }

    /**
     * Keeps the status in memory and in the shared preferences.
     *
     * @param status
     */
    private void setStatus(PlaylistStatus status) {
        // The field feeds the status extra of broadcasts, and the preference feeds the static
        // getters, so the two are always written together.
        this.status = status;
        putStatus("STATUS", status);
    }

    /**
     *
     *
     * @param filename
     */
    private void broadcastSaved(String filename) {
        android.content.Intent i = new android.content.Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory("android.intent.category.DEFAULT");
        i.putExtra(EXTRA_FILENAME, filename);
        // Sent through LocalBroadcastManager, so only receivers in this app's process get it.
        this.broadcastManager.sendBroadcast(i);
    }

    /**
     *
     *
     * @param plStatus
     */
    private void putStatus(String key, PlaylistStatus plStatus) {
        // Every caller reaches this from onHandleIntent on the worker thread, where the blocking
        // commit is acceptable. Because commit writes before returning, a getStatus call right
        // afterwards sees the new value.
        SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(key, plStatus.name());
                editor.commit();
            }
        }
    }

    /**
     *
     *
     * @param filename
     * @param playlistId
     */
    private void broadcastError(String filename, String playlistId) {
        android.content.Intent i = new android.content.Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory("android.intent.category.DEFAULT");
        // Carries the status set just before the call, for example CANCELLED_LOADING or
        // ERROR_EXPANDING.
        i.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(i);
    }

    /**
     * Static utility method to get the current playlist immediately.
     *
     * @return
     */
    static Playlist getCurrentPlaylist() {
        // Null until a load or expand succeeds or setCurrentPlaylist is called.
        return currentPlaylist;
    }

    /**
     *
     *
     * @return
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     *
     *
     * @return
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // Both states come from the persisted value, so this can be true while the service is
        // running an intent.
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     *
     *
     * @return
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        // onCreate runs before any intent is handled, so broadcastManager is set before any send.
        super.onCreate();

        // Broadcast local intents
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Stops any running load or expansion. A running save is left alone.
     *
     */
    @Override
    public void onDestroy() {
        if (this.status != PlaylistStatus.SAVING) {
            if ((this.loader != null) && (this.loader.isRunning() || this.loader.isPending())) {
                this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }

        // Unlike the loader, the expander is cancelled whatever the current status is.
        if ((this.expander != null) && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handles the load, expand and save actions. Shared preferences STATUS value will be set to the corresponding
     * status accordingly, or to ERROR_LOADING, ERROR_EXPANDING or ERROR_SAVING if anything fails.
     *
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                Playlist playlist = null;
                // LOADING is persisted first, so isLoadingOrExpanding is true while the file is
                // read.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the file may be at most 86400000 ms (24 hours) old;
                // createLoadIntent passes 0 instead.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked after loading. The cancel flag, or a cancelled
                    // loader or expander, turns even a successful load into CANCELLED_LOADING with
                    // no LOADED broadcast and no change to currentPlaylist, although loadPlaylist
                    // has already notified AudioService.
                    if (!this.cancelled && ((this.loader == null) || !this.loader.isCancelled()) && ((this.expander == null) || !this.expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                android.content.Intent i = new android.content.Intent();
                                i.setAction(BROADCAST_PLAYLIST_LOADED);
                                i.addCategory("android.intent.category.DEFAULT");

                                // Keep a local copy of the playlist for future use
                                currentPlaylist = playlist;

                                i.putExtra(EXTRA_FILENAME, filename);
                                i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                this.broadcastManager.sendBroadcast(i);
                            }
                        } else {
                            android.content.Intent i = new android.content.Intent();
                            i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            i.addCategory("android.intent.category.DEFAULT");
                            // The status left by loadPlaylist travels with it, for example STALE
                            // or NOT_FOUND, or still LOADING when the loader failed or was
                            // cancelled without an exception.
                            i.putExtra(EXTRA_STATUS, this.status.name());
                            i.putExtra(EXTRA_FILENAME, filename);
                            this.broadcastManager.sendBroadcast(i);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works from the static currentPlaylist, so a load or setCurrentPlaylist
                // must come first. Otherwise the result is ERROR_EXPANDING with neither a filename
                // nor an id.
                Playlist sourcePlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;
                if (sourcePlaylist != null) {
                    final String sourcePlaylistId = sourcePlaylist.id;
                    // Missing resource ids default to 0, and getStringArray(0) throws
                    // Resources.NotFoundException.
                    int nFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int nTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int nDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int nTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Needs the boolean extra set to true and a filename other than "". A null
                    // filename passes this test and then ends as ERROR_SAVING in savePlaylist.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Checked only before expansion starts; a cancel that arrives during expansion
                    // is seen through expander.isCancelled below.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander field is set before the arrays are read, so a cancel
                            // from onStartCommand can reach it while addTracks runs.
                            this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                            if (this.expander != null) {
                                String[] filenames = resources.getStringArray(nFilesResId);
                                String[] titles = resources.getStringArray(nTitlesResId);
                                String[] descriptions = resources.getStringArray(nDescriptionsResId);
                                String[] track_types = resources.getStringArray(nTrackTypesResId);

                                // The source's author, image URL and description carry over to the
                                // expanded playlist; the id and title are already given to the
                                // constructor.
                                this.expander.author = sourcePlaylist.author;
                                this.expander.imageUrl = sourcePlaylist.imageUrl;
                                this.expander.description = sourcePlaylist.description;
                                this.expander.title = sourcePlaylist.title;

                                expandedPlaylist = this.expander.addTracks(filenames, titles, descriptions, track_types).build();
                            }
                        }
                    }

                    // Cancellation takes precedence over a built playlist; in that case
                    // currentPlaylist keeps the unexpanded source.
                    if ((this.expander != null) && (this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before the broadcast is sent and before the static
                        // playlist is replaced.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            android.content.Intent actionIntent = new android.content.Intent();
                            actionIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            actionIntent.addCategory("android.intent.category.DEFAULT");

                            // Keep a local copy of the playlist for future use
                            setCurrentPlaylist(expandedPlaylist);

                            actionIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            this.broadcastManager.sendBroadcast(actionIntent);
                        }

                        // The save runs within the same intent, so the status moves from EXPANDED
                        // to SAVING and then to SAVED or ERROR_SAVING, and any SAVED broadcast
                        // follows the EXPANDED one.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // The source is whatever currentPlaylist holds when this intent reaches the front
                // of the queue, not when it was sent.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Handles the cancel action immediately, before it is queued: flags the service as cancelled,
     * stops any running load or expansion and stops the service.
     *
     * @param intent
     * @param flags
     * @param startId
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as the intent arrives, whereas onHandleIntent would see
        // the cancel only after the running and earlier queued intents.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }

            if (this.expander != null) {
                this.expander.cancel();
            }

            stopSelf();
        }

        // The cancel intent is still passed to super, which queues it, and onHandleIntent does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
