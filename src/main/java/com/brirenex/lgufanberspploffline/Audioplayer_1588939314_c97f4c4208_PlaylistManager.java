/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: it loads a playlist
 * from a file, expands the current playlist with tracks from string-array resources, and saves a
 * playlist to a file. Each step writes its PlaylistStatus to SharedPreferences, so other
 * components can query progress through readStatus and the is* helpers. Results go out as local
 * broadcasts, and any broadcast that carries a playlist also stores it in the static
 * currentPlaylist, which later EXPAND and SAVE intents read. A CANCEL intent is intercepted in
 * onStartCommand on the main thread, so it can stop work that is already running.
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
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1588939314_c97f4c4208_PlaylistManager extends IntentService {

	/**
	 * Written by the worker thread through setStatus and read on the main thread in onDestroy, so
	 * it is volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile boolean cancelled;
	/**
	 * Static, so it is shared across service instances and with other classes through
	 * getCurrentPlaylist and setCurrentPlaylist; the five-argument broadcastError also sets it
	 * whenever a playlist is attached.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;

	private static final String PREFS_STATUS = "STATUS";
	/**
	 * Also used as the SharedPreferences file name for the persisted status.
	 */
	private static final String ACTION_PREFIX = "com.brirenex.lgufanberspploffline"+".Audioplayer_1588939314_c97f4c4208.PlaylistManager";
	private static final String EXTRA_PREFIX = "com.brirenex.lgufanberspploffline.PlaylistManager";
	public static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";
	public static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = ACTION_PREFIX + ".broadcast.ERROR";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";

	/**
	 * Adds a trailing dot so callers can build or match action strings under this prefix.
	 */
	public static String getActionPrefix() { return ACTION_PREFIX + "."; }

	public Audioplayer_1588939314_c97f4c4208_PlaylistManager() {
		super(Audioplayer_1588939314_c97f4c4208_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		boolean loaderLoading;
		// While saving, the loader is the writer, so it is left alone and the write can finish;
		// the expander is cancelled in every state.
		if (status != PlaylistStatus.SAVING) {
			if (playlistLoader != null)
			{
				// Cancel loading
				loaderLoading = playlistLoader.isPending() || playlistLoader.isRunning();
				if (loaderLoading) playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
			playlistExpander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Resources resources;

		if (intent == null) return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Default maximum age: one day
			final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			if (filename != null && !"".equals(filename)) {
				final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				// Any of the three cancel signals yields CANCELLED_LOADING, even if a playlist was
				// read.
				if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled())){
					// Load cancelled
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else {
					if (playlist != null) {
						broadcastPlaylistLoaded(filename, playlist);
					} else {
						// A null result means STALE, NOT_FOUND or ERROR_LOADING was set in
						// loadPlaylist, and that status name travels in the broadcast.
						broadcastPlaylistNotLoaded(filename);
					}
				}
			} else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion works on the static currentPlaylist, so a load broadcast or
			// setCurrentPlaylist must have set it first.
			final Playlist playlist = currentPlaylist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String playlistId = playlist.id;
			// Missing resource ids default to 0, which is not a valid resource id, so
			// getStringArray throws Resources.NotFoundException; callers must supply all four ids.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String sFilename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename disables saving even when the extra is true; a null filename does
			// not, and savePlaylist then reports ERROR_SAVING.
			final boolean saveAfterExpanding = "".equals(sFilename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			Playlist expandedPlaylist = null;
			if (!cancelled) {
				// The expander is stored in the field before the tracks are added, so
				// onStartCommand and onDestroy can cancel it while addTracks and build are
				// running.
				if ((resources=getResources()) != null && (this.playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name)) != null) {
					String[] files = resources.getStringArray(filesResId);
					String[] titles = resources.getStringArray(titlesResId);
					String[] descriptions = resources.getStringArray(descriptionsResId);
					String[] trackTypes = resources.getStringArray(trackTypesResId);
					this.playlistExpander.title = playlist.title;
					this.playlistExpander.author = playlist.author;
					this.playlistExpander.description = playlist.description;
					this.playlistExpander.imageUrl = playlist.imageUrl;
					expandedPlaylist = this.playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
				}
			} else {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			}
			// This catches a cancel that arrived during addTracks or build.
			if ((this.playlistExpander != null && this.playlistExpander.isCancelled())){
				// Expansion cancelled
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			} else {
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the expanded playlist; the broadcast below also makes it
					// currentPlaylist.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					// This broadcast also makes expandedPlaylist the currentPlaylist.
					if (expandedPlaylist != null) broadcastPlaylistExpanded(expandedPlaylist);
					// Saving runs after the broadcast, so the status moves from EXPANDED to SAVING
					// and then to SAVED or ERROR_SAVING.
					if (saveAfterExpanding) savePlaylist(expandedPlaylist, sFilename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// If there is no current playlist or no filename, this reports ERROR_SAVING.
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancellation is handled in onStartCommand.
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread as each intent arrives, before it is queued, so a
		// cancel reaches the loader and expander of an intent that is still being handled; the
		// intent is then passed to super, which queues it as a no-op.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (this.playlistLoader != null) this.playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
			if (this.playlistExpander != null) this.playlistExpander.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns null unless the file opens, is neither cancelled nor failed, and is fresh enough.
	 * For example, with maxAgeMillisecs 86400000 and a timestamp two days old, the age is
	 * 172800000, which is over the limit, so the status becomes STALE. A timestamp in the future
	 * gives a negative age and is also STALE, while a maxAgeMillisecs of 0 skips the check.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist=null;
		this.playlistLoader = new Playlist.PlaylistLoader();
		if (this.playlistLoader != null) {
			try {
				long startTime = System.currentTimeMillis();
				this.playlistLoader.open(this, filename);
				if (!this.playlistLoader.isCancelled() && !this.playlistLoader.hasFailed()) {
					long ageInMillisecs = startTime - this.playlistLoader.timestamp;
					if (maxAgeMillisecs > 0 && (ageInMillisecs<0 || ageInMillisecs>maxAgeMillisecs)) setStatus(PlaylistStatus.STALE);
					else {
						playlist = this.playlistLoader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is notified before the caller broadcasts, so
						// currentPlaylist is updated only after this call.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// FileNotFoundException is caught before IOException because it is a subclass of
				// it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * This reuses the playlistLoader field as the writer, which is why onDestroy skips loader
	 * cancellation while the status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			this.playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) return;
			try {
				playlistLoader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException ioe) {
				// File could not be saved
				ioe.printStackTrace();
			}
		}
		// Reached when an argument is null or empty, or when the write throws.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * A max age of 0 means the file is loaded no matter how old its timestamp is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588939314_c97f4c4208_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Each transition is written with commit, which is synchronous, so a readStatus from another
	 * component sees it as soon as this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		saveStatus(PREFS_STATUS, newStatus);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(ACTION_PREFIX, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(key, status.name());
				edit.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN if no status was ever written; valueOf throws IllegalArgumentException for a
	 * stored name that is not in the enum.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(ACTION_PREFIX, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_STATUS)) status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper context) { return readStatus(context) == PlaylistStatus.EXPANDING; }

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Every broadcast helper goes through the five-argument broadcastError with its own action;
	 * success broadcasts carry no status extra.
	 */
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		broadcastError(filename, playlist, BROADCAST_PLAYLIST_LOADED);
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		// The status name, such as STALE or NOT_FOUND, tells receivers why the load produced no
		// playlist.
		broadcastError(filename, null, BROADCAST_PLAYLIST_NOT_LOADED, status.name(), null);
	}

	private void broadcastPlaylistSaved(String filename) {
		broadcastError(filename, null, BROADCAST_PLAYLIST_SAVED);
	}

	private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
		broadcastError(null, expandedPlaylist, BROADCAST_PLAYLIST_EXPANDED);
	}

	private void broadcastError(String filename, String playlistId) {
		broadcastError(filename, null, BROADCAST_ERROR, status.name(), playlistId);
	}

	private void broadcastError(String filename, Playlist playlist, String action) {
		broadcastError(filename, playlist, action, null, null);
	}

	/**
	 * Attaching a playlist stores it as currentPlaylist and puts its id in the intent; an explicit
	 * playlistId, written later, overwrites that extra. LocalBroadcastManager delivers only to
	 * receivers in this process.
	 */
	private void broadcastError(String filename, Playlist playlist, String action, String status, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (playlist != null) {
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist != null ? playlist.id : null);
		}
		if (status != null) intent.putExtra(EXTRA_STATUS, status);
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

}
