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
 * An {@link IntentService} subclass for loading, expanding and saving playlists.
 * <p/>
 * The service can be cancelled from the calling context by calling
 * startService with an Intent containing the action ACTION_CANCEL.
 */
public class Audioplayer_1588942733_2b7a1034f8_PlaylistManager extends IntentService {

	private LocalBroadcastManager broadcastManager;

	/**
	 * HANDLE names the SharedPreferences file that holds the persisted status, and it also starts
	 * every action and broadcast name. Changing it loses the stored status and breaks receivers
	 * that match on these strings.
	 */
	private static final String
			// SharedPreferences identifier
			HANDLE = "com.brirenex.lgufanberspploffline.Audioplayer_1588942733_2b7a1034f8.PlaylistManager",
			EXTRA_PREFIX = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.",
			BROADCAST_PREFIX = HANDLE + ".broadcast.",
			ACTION_LOAD = HANDLE + ".action.LOAD",
			ACTION_EXPAND = HANDLE + ".action.EXPAND",
			ACTION_SAVE = HANDLE + ".action.SAVE",
			ACTION_CANCEL = HANDLE + ".action.CANCEL",
			// key of the persisted status
			PREF_STATUS = "STATUS",
			// Extra info for the actions
			EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME",
			EXTRA_MAX_AGE = EXTRA_PREFIX + "MAX_AGE_MILLISECS",
			EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID",
			EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID",
			EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID",
			EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID",
			EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING",
			PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED",
			PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED",
			PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED",
			PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED",
			ERROR = BROADCAST_PREFIX + "ERROR",
			// extras to go with broadcast intents
			EXTRA_STATUS = EXTRA_PREFIX + "STATUS",
			EXTRA_PLAYLIST_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID";

	static Intent createLoadIntent(Context appContext, String filename) {
		// a max age of 0 loads the playlist however old it is
		Intent intent = new Intent(ACTION_LOAD, null, appContext,
				Audioplayer_1588942733_2b7a1034f8_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE, 0L);
		return intent;
	}

	/**
	 * Every action and broadcast name here starts with this prefix, such as HANDLE +
	 * ".action.LOAD" and HANDLE + ".broadcast.ERROR".
	 */
	static public String getBroadcastPrefix() {
		return HANDLE + ".";
	}

	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread, while
	 * onHandleIntent runs on the IntentService worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/* set once a cancel request has arrived */
	private volatile boolean cancelled;

	/* reads and writes playlist files */
	private volatile Playlist.PlaylistLoader loader;

	/* expands the current playlist */
	private volatile Playlist.PlaylistExpander builder;

	/* keeps track of the currently loaded playlist for other threads */
	private static Playlist currentPlaylist;

	public Audioplayer_1588942733_2b7a1034f8_PlaylistManager() {
		// This name is given to the IntentService worker thread.
		super("Audioplayer_1588942733_2b7a1034f8_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager
				.getInstance(this);
	}

	/**
	 * During a save, the loader field holds the writer, so SAVING keeps it from being cancelled.
	 * The expander is cancelled in every case.
	 */
	@Override
	public void onDestroy() {
		// a save in progress is left to finish
		if (status != PlaylistStatus.SAVING) {
			if (loader != null &&
					(loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if (builder != null &&
				(builder.isPending() || builder.isRunning()))
			builder.cancel();
		super.onDestroy();
	}

	/**
	 * Intents are handled one at a time on the worker thread. Each branch sets a status first,
	 * then sends either a success broadcast or an ERROR broadcast that carries that status.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist = null;
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 86400000 ms is 24 hours. This default applies only when EXTRA_MAX_AGE is
				// missing; createLoadIntent always sends 0.
				long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE, 86400000);
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// The cancel flag, the loader state or the expander state can each turn this
					// into CANCELLED_LOADING, even when a playlist was read.
					if (! cancelled &&
							(loader == null || !loader.isCancelled()) && 
							(builder == null || !builder.isCancelled())) {
						if (playlist != null) {
							notifyLoaded(playlist, filename);
						} else {
							// The broadcast carries the status that loadPlaylist left behind, such
							// as STALE or NOT_FOUND, so receivers can tell why nothing loaded.
							Intent filesIntent = new Intent();
							filesIntent.setAction(PLAYLIST_NOT_LOADED);
							filesIntent.addCategory(Intent.CATEGORY_DEFAULT);
							filesIntent.putExtra(EXTRA_STATUS, status.name());
							filesIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(filesIntent);
						}
					} else { // cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on a snapshot of the current playlist. With no playlist loaded,
				// it ends in ERROR_EXPANDING with neither a filename nor an ID.
				Playlist existingPlaylist = currentPlaylist;
				if (existingPlaylist != null) {
					String playlistID = existingPlaylist.id;
					// A missing resource extra gives ID 0, and getStringArray throws
					// Resources.NotFoundException for that ID.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, and savePlaylist then reports
					// ERROR_SAVING.
					boolean shouldSavePlaylist = (!"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, existingPlaylist.id);
						return;
					} else {
						if (existingPlaylist != null) {
							Resources res = getResources();
							if (res != null) {
								builder = new Playlist.PlaylistExpander(existingPlaylist.id,
										existingPlaylist.name);
								if (builder != null) {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypeNames = res.getStringArray(trackTypesResId);
									// The expander takes the existing playlist's title, author,
									// description and image URL before the new tracks are added.
									builder.title = existingPlaylist.title;
									builder.author = existingPlaylist.author;
									builder.description = existingPlaylist.description;
									builder.imageUrl = existingPlaylist.imageUrl;
									playlist = builder.addTracks(files, titles, descriptions, trackTypeNames)
											.build();
								}
							}
						}
					}
					// Cancellation is checked first, so a cancelled expansion reports
					// CANCELLED_EXPANDING even if build returned a playlist.
					if (builder != null && builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistID);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist.
						// notifyExpanded then makes the expanded one current.
						AudioService.onPlaylistExpanded(playlist);
						notifyExpanded(playlist);
						// save it
						if (shouldSavePlaylist) {
							// Saving happens after the expanded broadcast, so receivers get
							// PLAYLIST_EXPANDED before PLAYLIST_SAVED or ERROR.
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
				
			} else if (ACTION_SAVE
					.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no current playlist, savePlaylist reports ERROR_SAVING.
				playlist = currentPlaylist;
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL
					.equals(action)) {
				// handled in onStartCommand
			}
		}
	}
	
	/**
	 * This runs on the main thread before the intent is queued, so a cancel takes effect while an
	 * earlier intent is still being handled. The cancelled flag is never cleared on this instance.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (builder != null) {
					builder.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Load a playlist from a file saved internally
	 *
	 * @param filename local filename with no path or extension
	 * @param maxAgeMilliseconds
	 * 		how many milliseconds old it can be before it is treated as stale
	 * 		and null is returned instead; 0 or less means no limit.
	 * @return the fully loaded playlist if successful, null otherwise.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				if (! loader.isCancelled() &&
						! loader.hasFailed()) {
					long playlistAge = now - loader.timestamp; 
					// Don't bother trying to load if the result is too old
					if (maxAgeMilliseconds > 0 &&
							(playlistAge < 0 ||
							playlistAge > maxAgeMilliseconds)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// This runs before onHandleIntent checks for cancellation and before
						// notifyLoaded makes the playlist current.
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

	/**
	 * Save a playlist into a file in internal storage
	 *
	 * @param playlist the playlist to save
	 * @param filename local filename with no path or extension
	 *
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, skips straight to ERROR_SAVING. So does an
		// IOException during the write.
		if (playlist != null &&
				filename != null &&
				! "".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The write reuses the loader field, which is why onDestroy spares the loader while
			// the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				notifyPlaylistSaved(filename);
				// Returning here skips the error broadcast below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}

	/**
	 * Select {@link PlaylistStatus} and automatically persist it.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is set before the status is persisted, because sendErrorBroadcast reads this
		// field.
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	/**
	 * Tell the world that this thread has successfully saved a playlist
	 */
	private void notifyPlaylistSaved(String filename) {
		Intent playlistSavedIntent = new Intent();
		playlistSavedIntent.setAction(PLAYLIST_SAVED);
		playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(playlistSavedIntent);
	}

	/**
	 * @return {@link PlaylistStatus} - the current status persisted
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		// The result is UNKNOWN when no status was ever stored. valueOf throws if the stored name
		// no longer matches a constant, for example after a rename.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences thisHandle = context.getSharedPreferences(HANDLE, MODE_PRIVATE);
		if (thisHandle != null) {
			if (thisHandle.contains(PREF_STATUS)) {
				status = PlaylistStatus.valueOf(thisHandle.getString(PREF_STATUS,
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * This reads the persisted status, so it reports the last setStatus call, even one made before
	 * the process restarted.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Audioplayer_1588942733_2b7a1034f8_PlaylistManager.getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Convenience method used by other threads that need a reliable
	 * way to know if a {@link Playlist} is being expanded.
	 *
	 * @param context - any {@link ContextWrapper} that provides access
	 * to persisted shared preferences
	 * @return true if {@link PlaylistStatus} is {@link PlaylistStatus#EXPANDING}
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = Audioplayer_1588942733_2b7a1034f8_PlaylistManager.getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Convenience method used by other threads that need a reliable
	 * way to know if we've already started saving a {@link Playlist}
	 *
	 * @param context - any {@link ContextWrapper} that provides access
	 * to persisted shared preferences
	 * @return true if {@link PlaylistStatus} is {@link PlaylistStatus#SAVING}
	 * or {@link PlaylistStatus#EXPANDING}
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Persist the {@link PlaylistStatus}
	 */
	private void saveStatus(String key, PlaylistStatus value) {
		// commit writes synchronously, which is acceptable here because setStatus is only reached
		// from the worker thread.
		SharedPreferences thisHandle = getSharedPreferences(HANDLE, MODE_PRIVATE);
		if (thisHandle != null) {
			SharedPreferences.Editor handleEditor = thisHandle.edit();
			if (handleEditor != null) {
				handleEditor.putString(key, value.name());
				handleEditor.commit();
			}
		}
	}

	/**
	 * Tell any interested objects that the requested operation failed, including
	 * the {@link PlaylistStatus} and optionally a filename and a playlistID
	 *
	 * @param filename filename of the playlist, or null
	 * @param playlistID of the playlist, or null
	 */
	private void sendErrorBroadcast(String filename, String playlistID) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		broadcastManager.sendBroadcast(errorIntent);
	}

	/**
	 * Tell other parts of the application that a new {@link Playlist}
	 * has been fully loaded.
	 *
	 * @param playlist the loaded playlist
	 * @param filename filename the playlist was loaded from
	 */
	private void notifyLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent filesIntent = new Intent();
			filesIntent.setAction(PLAYLIST_LOADED);
			filesIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// The playlist is made current before the broadcast, so receivers that call
			// getCurrentPlaylist see the new one.
			currentPlaylist = playlist;
			filesIntent.putExtra(EXTRA_FILENAME, filename);
			filesIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(filesIntent);
		}
	}

	/**
	 * Tell other parts of the application that a new {@link Playlist}
	 * has been fully expanded.
	 *
	 * @param playlist the expanded playlist
	 */
	private void notifyExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent filesIntent = new Intent();
			filesIntent.setAction(PLAYLIST_EXPANDED);
			filesIntent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			filesIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(filesIntent);
		}
	}

} // class PlaylistManager extends IntentService
