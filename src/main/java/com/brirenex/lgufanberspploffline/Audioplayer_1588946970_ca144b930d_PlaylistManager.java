package com.brirenex.lgufanberspploffline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, expanding and saving playlists asynchronously.
 */
public class Audioplayer_1588946970_ca144b930d_PlaylistManager extends IntentService {
    /**
     * The prefs file name below is this prefix without the trailing dot. Extras use their own,
     * shorter prefix, so the two must not be mixed.
     */
    private static final String ACTION_PREFIX = "com.brirenex.lgufanberspploffline"
	    + ".Audioplayer_1588946970_ca144b930d.PlaylistManager.";
    private static final String PREFS_NAME = "com.brirenex.lgufanberspploffline"
	    + ".Audioplayer_1588946970_ca144b930d.PlaylistManager";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX
	    + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX
	    + "PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX
	+ "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX
	+ "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    private static final String EXTRA_PREFIX = "com.brirenex.lgufanberspploffline."
	    + "PlaylistManager.extra.";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
	    + "MAX_AGE_MILLISECS";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
	    + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
	    + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
	EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    /**
     * setStatus stores the status name under this key, and readStatus reads the same key from the
     * same file.
     */
    private static final String STATUS = "STATUS";
    /**
     * These fields are volatile because onStartCommand runs on the main thread while
     * onHandleIntent runs on the worker thread, and both read or replace them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * This field is static, so the playlist outlives this service instance and is what
     * getLoadedPlaylist, SAVE and EXPAND see. It is replaced on load and on a successful
     * expansion.
     */
    private static Playlist loadedPlaylist = null;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    
    /**
     * Creates an IntentService.
     */
    public Audioplayer_1588946970_ca144b930d_PlaylistManager() {
	super("Audioplayer_1588946970_ca144b930d_PlaylistManager");
    }

    /**
     * @param filename Name of file to load.
     */
    static Intent createLoadIntent(Context context, String filename) {
	Intent intent = new Intent(Audioplayer_1588946970_ca144b930d_PlaylistManager.ACTION_LOAD, null,
		context, Audioplayer_1588946970_ca144b930d_PlaylistManager.class);
	intent.putExtra(EXTRA_FILENAME, filename);
	// A max age of 0 turns the age check off, so this intent loads the file however old it is.
	// Without the extra, onHandleIntent would apply a one-day limit.
	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
	return intent;
    }

    static void setLoadedPlaylist(Playlist loadedPlaylist) {
        Audioplayer_1588946970_ca144b930d_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Reads status from preferences file and returns it.
     * 
     * @param context Context to be used to retrieve preferences.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
	PlaylistStatus status = PlaylistStatus.UNKNOWN;
	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
		Context.MODE_PRIVATE);
	if (prefs != null) {
	    if (prefs.contains(STATUS)) {
		// valueOf throws on a name that is not a PlaylistStatus constant, so only writeStatusPref,
		// which stores status.name(), may write this key.
		status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
	    }
	}
	return status;
    }
    
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static boolean isLoading(ContextWrapper context) {
	PlaylistStatus status = readStatus(context);
	// EXPANDING counts as loading here and as saving in isSaving, because an expand may end with a
	// save.
	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
	PlaylistStatus status = readStatus(context);
	return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
	PlaylistStatus status = readStatus(context);
	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Loads the playlist from the file with the specified name.
     * 
     * @param filename Name of file to load.
     * @param maxAgeMillisecs Maximum file age in milliseconds for loading it.
     * If age of file is more then this value it won't be used.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        loader = new Playlist.PlaylistLoader();
	if (loader != null) {
	    try {
		Playlist playlist = null;
		// The clock is read before the file, so age is measured from the start of this call. For
		// example, a timestamp 90,000,000 ms ago against an 86,400,000 ms limit gives STALE.
		long now = System.currentTimeMillis();
		loader.open(this, filename);
		// Check for cancellation.
		if (loader.isCancelled() || loader.hasFailed()) {
		    return playlist;
		}
		long age = now - loader.timestamp; 
    		if (maxAgeMillisecs > 0) {
    		    // A negative age means the file's timestamp is in the future, which is also
    		    // treated as stale.
    		    if (age < 0 || age > maxAgeMillisecs) {
    			setStatus(PlaylistStatus.STALE);
    			return playlist;
    		    }
    		}
		playlist = loader.read(this);
		setStatus(PlaylistStatus.FRESH);
                // This is reached only after a successful build, so AudioService hears only of
                // built playlists.
                AudioService.onPlaylistLoaded(playlist);
		return playlist;
	    } catch (FileNotFoundException e) {
		setStatus(PlaylistStatus.NOT_FOUND);
	    } catch (IOException e) {
		e.printStackTrace();
		setStatus(PlaylistStatus.ERROR_LOADING);
	    }
	}
	return null;
    }

    /**
     * Saves the 'playlist' to the file 'filename' if possible.
     * Called after expanding or alternatively when saving only.
     * 
     * @param playlist Playlist to save.
     * @param filename Destination file name.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null or empty filename, or a failed write all end in ERROR_SAVING
        // plus an error broadcast. The broadcast includes the filename when it is non-null.
        if (playlist != null && filename != null &&
    	    !filename.equals("")
    	    ) {
    	setStatus(PlaylistStatus.SAVING);
    	loader = new Playlist.PlaylistLoader(playlist);
    	if (loader != null) {
    	    try {
		loader.write(this, filename);
    		setStatus(PlaylistStatus.SAVED);
    		broadcastPlaylistSaved(filename);
    		return;
    	    } catch (IOException e) {
		e.printStackTrace();
    	    }
    	}
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    private void setStatus(PlaylistStatus status) {
	// commit() writes synchronously, so readStatus in other components sees the new status as soon
	// as this returns.
	this.status = status;
	writeStatusPref(STATUS, status);
    }

    /**
     * Broadcasts a message signaling that the playlist was loaded.
     */
    private void broadcastLoaded(String filename, Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
	// The playlist is set before sending, so receivers of the broadcast can fetch it with
	// getLoadedPlaylist.
	loadedPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcasts a message signaling that the playlist was saved.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcasts a message signaling that the playlist was expanded.
     */
    private void broadcastPlaylistExpanded(String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcasts a message signaling that the playlist was not loaded.
     */
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status tells receivers why nothing was loaded, e.g. STALE, NOT_FOUND or
        // ERROR_LOADING.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        // Filename and playlist id are optional extras, and receivers must handle either one being
        // absent.
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
	}
	if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	}
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Writes 'status' to the preferences file 'pref'.
     * 
     * @param pref Identifier of pref under which status
     * should be saved.
     * @param status Status to save.
     */
    private void writeStatusPref(String pref, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
    	    Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
    	    if (editor != null) {
                editor.putString(pref, status.name());
                editor.commit();
    	    }
        }
    }

    @Override public void onCreate() {
	super.onCreate();
	broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override public void onDestroy() {
	// While status is SAVING, the loader is not marked cancelled, so a write in progress is not
	// flagged.
	if (status != PlaylistStatus.SAVING) {
	    if (loader != null) {
	        if (loader.isRunning() || loader.isPending()) {
		    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
	    }
	}
	if (expander != null) {
	    if ((expander.isRunning() || expander.isPending())) {
		expander.cancel();
	    }
	}
	super.onDestroy();
    }
	
    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     * 
     * @param intent The value passed to {@link
     *               android.content.Context#startService(Intent)}.
     */
    @Override protected void onHandleIntent(Intent intent) {
	if (intent != null) {
    	    final String action = intent.getAction();
    	    if (ACTION_LOAD.equals(action)) {
		setStatus(PlaylistStatus.LOADING);
    	        final String filename = intent.getStringExtra(EXTRA_FILENAME);
    	        // A missing extra means a one-day limit (86,400,000 ms). createLoadIntent always
    	        // passes 0, which disables the check.
    	        final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
    			    DateUtils.DAY_IN_MILLIS);
    	        if (filename != null && !filename.equals("")) {
		    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
    	            // Any of the three cancel signals overrides the load result. cancelled is not
    	            // reset within this instance, so later LOADs here are reported as
    	            // CANCELLED_LOADING.
    	            if (!cancelled && (loader == null || !loader.isCancelled()) &&
    			(expander == null || !expander.isCancelled())) {
			if (playlist != null) {
			    broadcastLoaded(filename, playlist);
			} else {
			    broadcastPlaylistNotLoaded(filename);
			}
    	            } else {
			setStatus(PlaylistStatus.CANCELLED_LOADING);
			broadcastError(filename, null);
		    }
    	        } else {
    	            setStatus(PlaylistStatus.ERROR_LOADING);
    	            broadcastError(filename, null);
    	        }
    	    } else if (ACTION_EXPAND.equals(action)) {
		setStatus(PlaylistStatus.EXPANDING);
		Playlist playlist = loadedPlaylist;
		if (playlist != null) {
		    String playlistId = playlist.id;
		    // A missing res id yields 0, and getStringArray throws Resources.NotFoundException for
		    // it, so callers must pass all four array ids.
		    int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		    int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		    int descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		    int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		    String filename = intent.getStringExtra(EXTRA_FILENAME);
		    // An empty filename turns saving off. A null filename with the flag set still tries to
		    // save and ends in ERROR_SAVING.
		    boolean saveAfterExpanding = !"".equals(filename) &&
			    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		    Playlist expandedPlaylist;
		    if (!cancelled && playlist != null) {
			Resources resources = getResources();
			if (resources != null) {
			    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
			    if (expander != null) {
				String[] fileNames = resources.getStringArray(filesRes);
				String[] titles = resources.getStringArray(titlesRes);
				String[] descriptions = resources.getStringArray(descriptionsRes);
				String[] trackTypes = resources.getStringArray(trackTypesRes);

				expander.description = playlist.description;
				expander.imageUrl = playlist.imageUrl;
				expander.author = playlist.author;
				expander.title = playlist.title;

				expandedPlaylist = expander.addTracks(fileNames, titles,
					descriptions, trackTypes).build();
			    } else {
				expandedPlaylist = null;
			    }
			} else {  // Resources not found.
			    expandedPlaylist = null;
			}
		    } else {  // Cancelled before expanding.
			expandedPlaylist = null;
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlist.id);
			return;
		    }
		    if (expander != null && expander.isCancelled()) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlistId);
		    } else {
			if (expandedPlaylist != null) {
			    setStatus(PlaylistStatus.EXPANDED);
                            // This is called before the reassignment below, so AudioService
                            // is passed expandedPlaylist explicitly, not playlist.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
			    playlist = expandedPlaylist;
			    // Because the expanded playlist replaces the shared one, later SAVE requests write
			    // the expanded playlist.
			    loadedPlaylist = expandedPlaylist;
			    broadcastPlaylistExpanded(playlist.id);
			    if (saveAfterExpanding) {
				savePlaylist(playlist, filename);
			    }
			} else { // Expanded playlist was null.
			    setStatus(PlaylistStatus.ERROR_EXPANDING);
			    broadcastError(null, playlistId);
			}
		    }
		} else {  // Loaded playlist was null.
		    setStatus(PlaylistStatus.ERROR_EXPANDING);
		    broadcastError(null, null);
		}
	    } else if (ACTION_SAVE.equals(action)) {
		// This saves whatever playlist is shared at this moment. With none loaded, it ends in
		// ERROR_SAVING.
		setStatus(PlaylistStatus.SAVING);
		savePlaylist(loadedPlaylist,
			intent.getStringExtra(EXTRA_FILENAME));
    	    } else if (ACTION_CANCEL.equals(action)) {
		// Cancellation is handled in onStartCommand.
    	    }
    	}
     }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so CANCEL takes effect even
        // while onHandleIntent is busy with another request.
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
