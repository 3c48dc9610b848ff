/*
 * Runs playlist loading, expanding and saving as queued jobs, one intent at a time on the worker
 * thread that IntentService provides. onHandleIntent picks the job from the intent action and
 * hands it to loadPlaylist, the expand steps or savePlaylist. Each outcome is reported as a
 * LocalBroadcastManager broadcast built from the public action and extra constants. Every status
 * change goes through setStatus, which keeps it in a field and also commits it to private shared
 * preferences, so the static getStatus, isLoading, isSaving and isExpanding can read it from any
 * context. The playlist last loaded or expanded is held in a static field, and a CANCEL intent is
 * acted on in onStartCommand before the queue reaches it.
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

public class Audioplayer_1588937983_405ba90ef7_PlaylistManager extends IntentService {
	
	/**
	 * Base for the action and broadcast names, and also the name of the shared preferences file
	 * that holds the status.
	 */
	private static final String PACKAGE_PREFIX = "com.brirenex.lgufanberspploffline.Audioplayer_1588937983_405ba90ef7.PlaylistManager";

	// Extras use a shorter prefix than actions and broadcasts
	private static final String EXTRA_PREFIX = "com.brirenex.lgufanberspploffline.PlaylistManager";
	
	/**
	 * Loads the playlist file named by EXTRA_FILENAME and rejects it when it is older than
	 * EXTRA_MAX_AGE_MILLISECS. A missing age extra means one day, and zero or less means no age
	 * limit.
	 */
	public static final String ACTION_LOAD = PACKAGE_PREFIX + ".action.LOAD";

	/**
	 * Adds tracks from four string-array resources to the current playlist; with no current
	 * playlist it ends in ERROR_EXPANDING.
	 */
	public static final String ACTION_EXPAND = PACKAGE_PREFIX + ".action.EXPAND";

	/**
	 * Writes the current playlist to the file named by EXTRA_FILENAME.
	 */
	public static final String ACTION_SAVE = PACKAGE_PREFIX + ".action.SAVE";

	/**
	 * Stops a running load or expansion and stops the service; it is acted on in onStartCommand,
	 * not in onHandleIntent.
	 */
	public static final String ACTION_CANCEL = PACKAGE_PREFIX + ".action.CANCEL";
	
	private static final String BROADCAST_PREFIX = PACKAGE_PREFIX + ".broadcast";
	
	public static final String ACTION_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
	
	/**
	 * Sent when a load ends with no playlist; EXTRA_STATUS holds the status at that point, such as
	 * NOT_FOUND or STALE.
	 */
	public static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
	
	public static final String ACTION_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
	
	public static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";

	/**
	 * Sent for failed or cancelled jobs, with EXTRA_STATUS and, when known, the filename or the
	 * playlist id.
	 */
	public static final String ACTION_ERROR = BROADCAST_PREFIX + ".ERROR";
	
	public static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";

	public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";

	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";

	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	
    /**
     * Default maximum age when a load intent has no age extra: 86,400,000 ms is 24 hours.
     */
    private static final int DAY_MILLISECS = 86400000;

    private static final String SHARED_PREFS_NAME = PACKAGE_PREFIX;

    private static final String STATUS_KEY = "STATUS";

    /**
     * Static, so it is shared by every instance and by the static accessors. It is replaced after
     * each successful load or expansion and read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the main thread in onStartCommand and read on the worker thread in
     * onHandleIntent, hence volatile.
     */
    private volatile boolean cancelled;

    /**
     * Loader of the current load or save job, kept so that onStartCommand and onDestroy can mark
     * it cancelled from the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistStore;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * In-memory copy of the last status set; the static queries read the persisted copy instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;

    /**
     * Builds a load intent with maximum age 0, which makes loadPlaylist skip the age check and
     * accept a file of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent result = new Intent(ACTION_LOAD, null, context, Audioplayer_1588937983_405ba90ef7_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Opens the file and compares its stored timestamp with the time taken just before opening,
     * then reads the playlist only when that age fits the limit. It returns null when the file is
     * missing, too old, unreadable, cancelled or failed, and a missing, stale or unreadable file
     * also leaves its reason in the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        playlistStore = new Playlist.PlaylistLoader();
        Playlist result = null;
        if (playlistStore != null) {
            try {
                long beforeRead = System.currentTimeMillis();
                playlistStore.open(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    // For example, a timestamp 2 hours before beforeRead gives an age of 7,200,000
                    // ms, within the 86,400,000 ms default, so the playlist is read. A timestamp
                    // after beforeRead gives a negative age, which counts as stale unless the
                    // limit is off.
                    long playlistAge = beforeRead - playlistStore.timestamp;
                    if ((maxAgeMilliSecs <= 0) || ((playlistAge >= 0) && (playlistAge <= maxAgeMilliSecs))) {
                        result = playlistStore.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The audio service learns of the new playlist here, before onHandleIntent
                        // broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Returns UNKNOWN when no status was ever stored. A stored string that is not a PlaylistStatus
     * name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(STATUS_KEY)) {
            result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Adds a trailing dot so callers can append their own names.
     */
    public static String getPackagePrefix() {
        return PACKAGE_PREFIX + ".";
    }

    public Audioplayer_1588937983_405ba90ef7_PlaylistManager() {
        super("Audioplayer_1588937983_405ba90ef7_PlaylistManager");
    }

    /**
     * Sets the playlist that the next EXPAND or SAVE works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename falls through to ERROR_SAVING and an error
     * broadcast, and so does an IOException from the write. Only a completed write reaches SAVED
     * and the saved broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new Playlist.PlaylistLoader(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(filename);
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Status changes go through here so the field and the preferences hold the same value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);		
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so a getStatus call made after setStatus returns
                // already sees the new value.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filepath, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);		
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the status field, so setStatus has to run before this for the broadcast to carry
        // the right reason.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filepath != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filepath);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * isLoading and isSaving both return true while the status is EXPANDING.
     */
    static boolean isLoading(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Results go through this manager, so they reach only receivers registered inside this app
        // process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is marked cancelled unless the status is SAVING, so destroying the service does
        // not cut an in-progress write short.
        if ((status != PlaylistStatus.SAVING) && (playlistStore != null)
                && (playlistStore.isRunning() || playlistStore.isPending())) {
            playlistStore.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // The status goes to LOADING before the filename is checked, so an empty request
                // also shows as loading until it fails.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DAY_MILLISECS);
                if ((filename != null) && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation takes precedence over any result: a playlist read before CANCEL
                    // arrived is dropped and reported as CANCELLED_LOADING.
                    if (cancelled || ((playlistStore != null) && playlistStore.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);		
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    } else if (playlist != null) {	
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);		
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The loaded playlist becomes the one that later EXPAND and SAVE intents
                        // act on.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }	
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist newPlaylist = null;
                // Works from the static current playlist, so a LOAD must have succeeded first, or
                // setCurrentPlaylist must have been called.
                Playlist playlist = currentPlaylist;
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion is off when the filename is the empty string. A null
                    // filename still lets the flag through, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = ("".equals(filename)) ? false :
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Catches a CANCEL that arrived before the expansion started; in that case no
                    // expander is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                expander = new Playlist.PlaylistExpander(playlist.id,
                                    playlist.title);
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // Copies the description, author, title and image URL of the
                                    // source playlist, so the built playlist keeps them alongside
                                    // the added tracks.
                                    Playlist.PlaylistExpander currentExpander = expander;
                                    currentExpander.description = playlist.description;
                                    currentExpander.author = playlist.author;
                                    currentExpander.title = playlist.title;
                                    currentExpander.imageUrl = playlist.imageUrl;
                                    newPlaylist = currentExpander.addTracks(files, titles, descriptions, trackTypes).build();
                                }			
                            }
                        }
                    }
                    // Checked after the build because a CANCEL during addTracks cancels this
                    // expander from the main thread.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The audio service gets the expanded playlist before the broadcast and
                        // before any save.
                        AudioService.onPlaylistExpanded(newPlaylist);					
                        if (newPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);		
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = newPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // This goes through savePlaylist, so the final status becomes SAVED or
                        // ERROR_SAVING rather than staying EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist sets SAVING again and then reports SAVED or ERROR_SAVING; a null
                // current playlist ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // IntentService calls this on the main thread for every start, so a CANCEL takes effect
        // here at once. It does not wait in the queue behind an earlier job that may still be
        // running on the worker thread.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still queued, and onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
