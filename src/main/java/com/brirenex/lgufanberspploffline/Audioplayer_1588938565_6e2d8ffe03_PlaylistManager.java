/*
 * Runs playlist work on a background IntentService queue: LOAD reads a saved playlist file, EXPAND
 * builds a fuller playlist from string-array resources on top of the current one, and SAVE writes
 * the current playlist to a file. Each step records a PlaylistStatus both in a field and in
 * private SharedPreferences, so the static is* helpers can report progress without a service
 * instance. Results go out as local broadcasts carrying filename, playlist id or status extras.
 * The static currentPlaylist links the actions, so EXPAND and SAVE need an earlier LOAD or
 * setCurrentPlaylist. CANCEL is caught in onStartCommand so it can stop work already running.
 */
package com.brirenex.lgufanberspploffline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.brirenex.lgufanberspploffline.Playlist.PlaylistExpander;
import com.brirenex.lgufanberspploffline.Playlist.PlaylistLoader;
import com.brirenex.lgufanberspploffline.Playlist.PlaylistLoader.State;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588938565_6e2d8ffe03_PlaylistManager extends IntentService {

	private static final String sPrefix = "com.brirenex.lgufanberspploffline.Audioplayer_1588938565_6e2d8ffe03.PlaylistManager.";
	// Extras use a shorter prefix than actions and broadcasts.
	private static final String sExtraPrefix = "com.brirenex.lgufanberspploffline.PlaylistManager.";

	public static final String PLAYLIST_SERVICE_ACTION_CANCEL = sPrefix + "action.CANCEL";
	public static final String PLAYLIST_SERVICE_ACTION_EXPAND = sPrefix + "action.EXPAND";
	public static final String PLAYLIST_SERVICE_ACTION_LOAD = sPrefix + "action.LOAD";
	public static final String PLAYLIST_SERVICE_ACTION_SAVE = sPrefix + "action.SAVE";
	
	public static final String PLAYLIST_SERVICE_BROADCAST_ERROR = sPrefix + "broadcast.ERROR";
	public static final String PLAYLIST_SERVICE_BROADCAST_PLAYLIST_EXPANDED = sPrefix + "broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SERVICE_BROADCAST_PLAYLIST_LOADED = sPrefix + "broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_SERVICE_BROADCAST_PLAYLIST_NOT_LOADED = sPrefix + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_SERVICE_BROADCAST_PLAYLIST_SAVED = sPrefix + "broadcast.PLAYLIST_SAVED";
	
	/**
	 * One day: 24 * 60 * 60 * 1000 = 86,400,000 ms. It is the LOAD max age when the intent has no
	 * max-age extra, and the product fits in an int before it is widened to long.
	 */
	public static final long PLAYLIST_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

	private static final String PLAYLIST_SERVICE_EXTRA_DESCRIPTIONS_RES_ID = sExtraPrefix + "extra.DESCRIPTIONS_RES_ID";
	public static final String PLAYLIST_SERVICE_EXTRA_FILENAME = sExtraPrefix + "extra.FILENAME";
	private static final String PLAYLIST_SERVICE_EXTRA_FILES_RES_ID = sExtraPrefix + "extra.FILES_RES_ID";
	public static final String PLAYLIST_SERVICE_EXTRA_MAX_AGE_MILLISECS = sExtraPrefix + "extra.MAX_AGE_MILLISECS";
	public static final String PLAYLIST_SERVICE_EXTRA_PLAYLIST_ID = sExtraPrefix + "extra.PLAYLIST_ID";
	public static final String PLAYLIST_SERVICE_EXTRA_SAVE_AFTER_EXPANDING = sExtraPrefix + "extra.SAVE_AFTER_EXPANDING";
	public static final String PLAYLIST_SERVICE_EXTRA_STATUS = sExtraPrefix + "extra.STATUS";
	private static final String PLAYLIST_SERVICE_EXTRA_TITLES_RES_ID = sExtraPrefix + "extra.TITLES_RES_ID";
	private static final String PLAYLIST_SERVICE_EXTRA_TRACK_TYPES_RES_ID = sExtraPrefix + "extra.TRACK_TYPES_RES_ID";

	/**
	 * Preferences file and key that hold the last status name written by writeStatus and parsed
	 * back by readStatus.
	 */
	private static final String PLAYLIST_SERVICE_SHARED_PREFS_NAME = "com.brirenex.lgufanberspploffline.Audioplayer_1588938565_6e2d8ffe03.PlaylistManager";
	private static final String PLAYLIST_SERVICE_SHARED_PREFS_STATUS = "STATUS";

	/**
	 * Shared by every service instance and by callers. LOAD and EXPAND replace it on success, and
	 * EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Builds an explicit LOAD intent for this service. A max age of 0 makes loadPlaylist skip the
	 * staleness test, so the file is read whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(PLAYLIST_SERVICE_ACTION_LOAD, null,
								   context, Audioplayer_1588938565_6e2d8ffe03_PlaylistManager.class);
		intent.putExtra(PLAYLIST_SERVICE_EXTRA_FILENAME, filename);
		intent.putExtra(PLAYLIST_SERVICE_EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}

	private LocalBroadcastManager broadcastManager;
	/**
	 * Set on the main thread by CANCEL in onStartCommand and read by the worker in onHandleIntent,
	 * hence volatile. Nothing here clears it, so it stays true for the rest of this service
	 * instance.
	 */
	private volatile boolean cancelled;
	/**
	 * The current expander and loader are kept so that onStartCommand and onDestroy, on the main
	 * thread, can cancel the worker's job.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistLoader loader;
	/**
	 * In-memory copy of the persisted status; broadcasts copy its name into the STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audioplayer_1588938565_6e2d8ffe03_PlaylistManager() {
		// The name given to super names the IntentService worker thread.
		super("Audioplayer_1588938565_6e2d8ffe03_PlaylistManager");
	}

	/**
	 * Sends the current status name with the error, so a receiver can tell, for example,
	 * CANCELLED_LOADING from ERROR_SAVING. Filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SERVICE_BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PLAYLIST_SERVICE_EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(PLAYLIST_SERVICE_EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(PLAYLIST_SERVICE_EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SERVICE_BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PLAYLIST_SERVICE_EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Reads the status persisted by writeStatus and returns UNKNOWN when none is stored. Stored
	 * strings come from status.name(), so valueOf maps them back to the same constant. It takes a
	 * context so code outside the service can ask.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_SERVICE_SHARED_PREFS_NAME, MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(PLAYLIST_SERVICE_SHARED_PREFS_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_SERVICE_SHARED_PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;	
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) ||
			   (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) ||
			   (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Opens the file and checks its age against maxAge before reading it. On null it leaves STALE,
	 * NOT_FOUND or ERROR_LOADING as the status. If the loader was cancelled or failed during open,
	 * the status stays LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		loader = new PlaylistLoader();
		if (loader != null) {
			try {
				long currentTime = System.currentTimeMillis();
				loader.open(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// The age is measured from the time taken before open. Example: maxAge
					// 86,400,000 and a timestamp 25 hours old give age 90,000,000, which is over
					// the limit, so the result is STALE and nothing is read. A timestamp in the
					// future gives a negative age and is also stale. A maxAge of 0 or less skips
					// the test.
					long age = currentTime - loader.timestamp;
					if ((maxAge > 0) &&	((age < 0) || (age > maxAge))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before onHandleIntent sends the LOADED broadcast.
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

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	public static String getPrefix() {
		return sPrefix;
	}

	/**
	 * A null playlist or a null or empty filename fails at once with ERROR_SAVING. Otherwise the
	 * status goes to SAVING, then to SAVED with a SAVED broadcast, or to ERROR_SAVING with an
	 * error broadcast if the write throws.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * Sets both copies so the service and the static readers agree.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(PLAYLIST_SERVICE_SHARED_PREFS_STATUS, status);
	}

	private void writeStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_SERVICE_SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously, so the status is stored before any broadcast that
				// follows. Blocking is acceptable because callers run on the worker thread.
				editor.commit();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be ready before any intent is handled, since every result path sends through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A loader that is writing during SAVING is left alone so the file write is not cut short.
		// Load and expand work that is still running is cancelled.
		if (status != PlaylistStatus.SAVING) {
	        if ((loader != null) && (loader.isRunning() || loader.isPending())) {
		    	loader.state=State.CANCELLED;
		    }
		}
	    if ((expander != null) && (expander.isRunning() || expander.isPending())) {
	    	expander.cancel();
	    }
	    super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the IntentService worker thread, one intent at a time in arrival order.
		if (intent != null) {
			final String action = intent.getAction();
			if (PLAYLIST_SERVICE_ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename is checked, so even a bad request briefly
				// reports loading.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(PLAYLIST_SERVICE_EXTRA_FILENAME);
				// If the intent has no max-age extra, the limit falls back to one day.
				long maxAge = intent.getLongExtra(PLAYLIST_SERVICE_EXTRA_MAX_AGE_MILLISECS, PLAYLIST_MAX_AGE_MILLISECS);
				if ((filename != null) && (!"".equals(filename))) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked before the null result, so a cancelled load reports
					// CANCELLED_LOADING rather than NOT_LOADED.
					if (cancelled ||
						((loader != null) && loader.isCancelled()) ||
						((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						// NOT_LOADED carries the status left by loadPlaylist, such as STALE or
						// NOT_FOUND, so receivers can tell why the load failed.
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(PLAYLIST_SERVICE_BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(PLAYLIST_SERVICE_EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(PLAYLIST_SERVICE_EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(notLoadedIntent);
					} else {
						if (playlist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(PLAYLIST_SERVICE_BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast, so a receiver that calls
							// getCurrentPlaylist sees the new playlist.
							currentPlaylist = playlist;
							loadedIntent.putExtra(PLAYLIST_SERVICE_EXTRA_FILENAME, filename);
							loadedIntent.putExtra(PLAYLIST_SERVICE_EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(loadedIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (PLAYLIST_SERVICE_ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.id;
					// Each resource id defaults to 0 when its extra is absent.
					int filesResId = intent.getIntExtra(PLAYLIST_SERVICE_EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(PLAYLIST_SERVICE_EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(PLAYLIST_SERVICE_EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(PLAYLIST_SERVICE_EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(PLAYLIST_SERVICE_EXTRA_FILENAME);
					// A null filename passes the empty-string test, so with the boolean extra set,
					// savePlaylist later gets null and ends in ERROR_SAVING. An empty filename
					// turns saving off.
					boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(PLAYLIST_SERVICE_EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
					// A CANCEL that arrived earlier ends the request before any resources are
					// read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(playlist.id, playlist.name);
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								expander.title = playlist.title;
								expander.author = playlist.author;
								expander.description = playlist.description;
								expander.imageUrl = playlist.imageUrl;
								// The four arrays go to the expander together. The built playlist
								// takes its title, author, description and image URL from the
								// current one.
								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							} /* (expander != null) */
						} /* (res != null) */
					} /* (playlist != null) */
					// Cancellation during the build wins over any result.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(PLAYLIST_SERVICE_BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast, as with LOAD; savePlaylist below is given
							// this expanded playlist directly.
							currentPlaylist = expandedPlaylist;
							expandedIntent.putExtra(PLAYLIST_SERVICE_EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(expandedIntent);
						}
						// Saving runs after the EXPANDED broadcast, so the status moves on to
						// SAVING, then SAVED or ERROR_SAVING, with a broadcast of its own.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else { 
					// With no current playlist, the error broadcast carries neither filename nor
					// id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (PLAYLIST_SERVICE_ACTION_SAVE.equals(action)) {
				// SAVE uses whatever currentPlaylist holds, and a null one ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(PLAYLIST_SERVICE_EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (PLAYLIST_SERVICE_ACTION_CANCEL.equals(action)) {
				// CANCEL already took effect in onStartCommand, so there is nothing left to do
				// when it reaches the queue.
				;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (PLAYLIST_SERVICE_ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state=State.CANCELLED;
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
