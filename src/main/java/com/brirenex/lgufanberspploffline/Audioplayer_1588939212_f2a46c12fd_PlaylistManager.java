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
 * An {@link IntentService} subclass for loading, expanding and saving playlists as
 * background tasks. Upon completion, broadcast an Intent echoing the file
 * name and playlist ID back to the sender.
 */
public class Audioplayer_1588939212_f2a46c12fd_PlaylistManager extends IntentService {

	/**
	 * Static, so the playlist outlives a single service instance and stays readable through
	 * getCurrentPlaylist() after the service stops, for as long as the process lives.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because onHandleIntent() writes it on the worker thread while onDestroy() reads it
	 * on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Held in fields so onStartCommand() and onDestroy() on the main thread can cancel the running
	 * loader or expander.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader = null;
	private volatile Playlist.PlaylistExpander playlistExpander = null;
	/**
	 * Set on the main thread by a CANCEL intent and read on the worker thread; nothing shown here
	 * sets it back to false.
	 */
	private volatile boolean cancelled = false;
	private LocalBroadcastManager broadcastManager;

	// IntentService can perform
	// tasks based on the following actions
	private static final String ACTION_PREFIX = "com.brirenex.lgufanberspploffline.Audioplayer_1588939212_f2a46c12fd.PlaylistManager.action.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	/**
	 * CANCEL is acted on in onStartCommand() as soon as it arrives, not when it reaches the queue.
	 */
	private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

	// Parameters common to the actions
	private static final String EXTRA_PREFIX = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.";
	private static final String EXTRA_FILE_NAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	// Parameters for expanding
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	// Parameters for responses
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	// Parameters for loading
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	// Broadcast events used to communicate with other activities
	private static final String BROADCAST_PREFIX = "com.brirenex.lgufanberspploffline.Audioplayer_1588939212_f2a46c12fd.PlaylistManager.broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	/*
	 * Shared Preferences for keeping track of the status of the current
	 * operation, so that other components can read it.
	 */
	private static final String PREFERENCES_PREFIX =
			"com.brirenex.lgufanberspploffline.Audioplayer_1588939212_f2a46c12fd.PlaylistManager";

	/**
	 * The stored value must be an exact PlaylistStatus constant name, because readStatus() parses
	 * it with valueOf(). Renaming a constant makes an already stored value throw
	 * IllegalArgumentException.
	 */
	private static final String PREFERENCE_STATUS = "STATUS"; // Stores string representation of a enum value of type PlaylistStatus

	public Audioplayer_1588939212_f2a46c12fd_PlaylistManager() {
		super("Audioplayer_1588939212_f2a46c12fd_PlaylistManager");
	}

	/**
	 * Creates an intent that loads the specified playlist file
	 * regardless of its age.
	 *
	 * @param context
	 * @param fileName
	 * @return Intent
	 */

	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588939212_f2a46c12fd_PlaylistManager.class);
		intent.putExtra(EXTRA_FILE_NAME, fileName);
		// 0 disables the age check. Without this extra, onHandleIntent() falls back to a 24-hour
		// limit.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Loads the specified file synchronously.
	 *
	 * @param fileName
	 *            Specifies the name of the file.
	 * @param maxAgeMillisecs
	 *            Maximum age of the file; 0 or less accepts any age.
	 * @return The loaded playlist, or null if the file is missing, stale
	 *         or could not be read.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		Playlist playlist = null;
		// Stored in the field before opening, so a cancel that arrives during open() can reach it.
		playlistLoader = new Playlist.PlaylistLoader();
		if (null != playlistLoader) {
			try {
				long beforeOpen = System.currentTimeMillis();
				playlistLoader.open(this, fileName);
				// If the loader was cancelled or failed, the status stays LOADING and null is
				// returned. The caller then reports a cancellation, or NOT_LOADED with status
				// LOADING.
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					// Age is measured from just before open(). A negative age means a timestamp in
					// the future, and it counts as stale just like an old file.
					long fileAgeMillisecs = beforeOpen - playlistLoader.timestamp;
					// Example: with a max age of 86,400,000 ms (24 h), a file 25 h old (90,000,000
					// ms) is STALE and null is returned without reading it.
					if (maxAgeMillisecs > 0
							&& (fileAgeMillisecs < 0 || fileAgeMillisecs > maxAgeMillisecs))
						setStatus(PlaylistStatus.STALE);
					else {
						// Load the playlist
						playlist = playlistLoader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// The audio service is told before onHandleIntent() checks for
						// cancellation and before it updates currentPlaylist.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException fe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads and returns the current status
	 *
	 * @return PlaylistStatus.UNKNOWN if no status has been stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctxWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = ctxWrapper.getSharedPreferences(
				PREFERENCES_PREFIX, MODE_PRIVATE);
		if (null != preferences) {
			if (preferences.contains(PREFERENCE_STATUS)) {
				String strStatus = preferences.getString(PREFERENCE_STATUS,
						PlaylistStatus.UNKNOWN.name());
				// Throws IllegalArgumentException if the stored string is not a PlaylistStatus
				// name.
				status = PlaylistStatus.valueOf(strStatus);
			}
		}
		return status;
	}

	/**
	 * Returns the preferences name followed by a dot
	 * @return prefix string
	 */
	public static String getPackagePrefix() {
		return PREFERENCES_PREFIX + '.';
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String fileName) {
		// A null or empty file name is rejected before any loader is created.
		if (null == playlist || null == fileName || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		// While the status is SAVING, onDestroy() leaves the loader running.
		setStatus(PlaylistStatus.SAVING);
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (null == playlistLoader)
			return;
		try {
			playlistLoader.write(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/**
	 * The field feeds EXTRA_STATUS in broadcastError(), and the preference feeds readStatus() in
	 * other components. Call this before broadcasting so the broadcast carries the new status.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREFERENCE_STATUS, status);
	}

	private void broadcastPlaylistSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE_NAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = this.getSharedPreferences(
				PREFERENCES_PREFIX, MODE_PRIVATE);
		if (null != preferences) {
			SharedPreferences.Editor editor = preferences.edit();
			if (null != editor) {
				editor.putString(key, status.name());
				// commit() writes synchronously on this worker thread, so the status is stored
				// before any broadcast that follows.
				editor.commit();
			}
		}
	}

	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (null != fileName)
			intent.putExtra(EXTRA_FILE_NAME, fileName);
		if (null != playlistId)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Returns the current playlist
	 *
	 * @return Object reference of type Playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper ctxWrapper) {
		PlaylistStatus status = readStatus(ctxWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper ctxWrapper) {
		PlaylistStatus status = readStatus(ctxWrapper);
		// EXPANDING counts as loading here, and as saving in isSaving(), because an expand can end
		// with a save.
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper ctxWrapper) {
		PlaylistStatus status = readStatus(ctxWrapper);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts go only through this local manager, so only receivers inside the app get
		// them.
		broadcastManager = LocalBroadcastManager
				.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// If the operation has not completed, stop it now
		if (status != PlaylistStatus.SAVING) {
			if (playlistLoader != null) {
				if (playlistLoader.isRunning() || playlistLoader.isPending())
					playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isRunning() || playlistExpander.isPending())
			    playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents are handled one at a time on a single worker thread, in arrival order.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
				final long maxAgeMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);
				if (null == fileName || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
				Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
				// A cancel that arrived at any point reports CANCELLED_LOADING, even if a playlist
				// was read. In that case currentPlaylist is not replaced.
				if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
						|| (playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}
				if (null != playlist) {
					// A new file was loaded successfully.
					// Broadcast an Intent to notify other activities
					// that the playlist has been loaded
					if (null != playlist) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before sending so receivers that call getCurrentPlaylist() see the
						// new playlist.
						currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILE_NAME, fileName);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
								playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					// Notify other activities that the file was not loaded.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING if the
					// loader was cancelled or failed.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILE_NAME, fileName);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// This local shadows the static field of the same name.
				Playlist currentPlaylist = Audioplayer_1588939212_f2a46c12fd_PlaylistManager.getCurrentPlaylist();
				String playlistId = null;
				if (null != currentPlaylist) {
					 playlistId = currentPlaylist.id;
					final int filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0); // 0 if not present
					final int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0); // 0 if not present
					final int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0); // 0 if not
					// present
					final int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0); // 0 if not
					// present
					final String fileNameToSaveTo = intent
							.getStringExtra(EXTRA_FILE_NAME); // null if
					// not present

					final boolean saveAfterExpanding = "".equals(fileNameToSaveTo) ? false
							: intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel received before expansion starts skips building entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						playlist = null;
						return;
					} else if (null != currentPlaylist) {
						Resources res = getResources();
						if (null != res) {
							// Create an expander object that inherits
							// the properties of the current playlist.
                            playlistExpander = new Playlist.PlaylistExpander(
                                                currentPlaylist.id,
                                                currentPlaylist.name);
							if (null != playlistExpander) {
								String[] fileUris = res
										.getStringArray(filesResId);
								String[] titles = res
										.getStringArray(titlesResId);
								String[] descriptions = res
										.getStringArray(descriptionsResId);
								String[] trackTypes = res
										.getStringArray(trackTypesResId);
								// These fields are not passed through the constructor, so they are
								// copied here to keep the current playlist's metadata.
								playlistExpander.title = currentPlaylist.title;
								playlistExpander.description = currentPlaylist.description;
								playlistExpander.author = currentPlaylist.author;
								playlistExpander.imageUrl = currentPlaylist.imageUrl;
								playlist = playlistExpander.addTracks(
										fileUris, titles,
										descriptions, trackTypes).build();
							}
						}
					}
					// Cancellation is checked first, so a playlist built after a cancel is
					// discarded.
					if (null != playlistExpander && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
					} else if (null != playlist) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						if (null != playlist) { // Notify the caller
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audioplayer_1588939212_f2a46c12fd_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
									playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// Runs after the EXPANDED broadcast. The status then moves on to SAVING
						// and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) { // Save the playlist
							savePlaylist(playlist, fileNameToSaveTo);
						}
					} else { // Loading the new files may have failed
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever playlist is current. If there is none, savePlaylist() reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist,
						intent.getStringExtra(EXTRA_FILE_NAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand()
			}
		}
	}

	// Cancel requests are handled here as soon as they arrive,
	// before they reach the queue of onHandleIntent().
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Runs on the main thread while a load or expand may be in progress on the worker
				// thread.
				cancelled = true;
				if (null != playlistLoader)
					playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
				if (null != playlistExpander)
					playlistExpander.cancel();
				stopSelf();
			}
		}
		// Passing every intent, CANCEL included, to super is what queues it for onHandleIntent().
		return super.onStartCommand(intent, flags, startId);
	}
}
