/*
 * Runs playlist loading, expansion and saving as queued background work on one worker thread, and
 * reports each outcome through local broadcasts. A load intent reads a file through a
 * Playlist.PlaylistLoader. An expand intent rebuilds the current playlist from four string-array
 * resources through a Playlist.PlaylistExpander and may then save it, and a save intent writes the
 * current playlist to a file. The result lives in the static currentPlaylist, which the static
 * accessors share, and each status change is written to private shared preferences so other
 * components can query progress without holding the service. Cancel intents are caught on the main
 * thread before they are queued, so they can flag work that is already running.
 */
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

public class Audioplayer_1588946693_bb58ad40e2_PlaylistManager extends IntentService {

	/**
	 * Action and broadcast names share this prefix, while the extras use a different one, so
	 * receivers and senders must match each string exactly as spelled here.
	 */
	private static final String ACTION_PREFIX = 
			"com.brirenex.lgufanberspploffline.Audioplayer_1588946693_bb58ad40e2.PlaylistManager.";

	private static final String ACTION_LOAD =
			ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND =
			ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE =
			ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL =
			ACTION_PREFIX + "action.CANCEL";

	private static final String EXTRA_FILENAME =
			"com.brirenex.lgufanberspploffline.PlaylistManager." +
			"extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.brirenex.lgufanberspploffline.PlaylistManager." +
			"extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_XML_RES_ID =
			"com.brirenex.lgufanberspploffline.PlaylistManager." +
			"extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_XML_RES_ID =
			"com.brirenex.lgufanberspploffline.PlaylistManager." +
			"extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_XML_RES_ID =
			"com.brirenex.lgufanberspploffline.PlaylistManager." +
			"extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_XML_RES_ID =
			"com.brirenex.lgufanberspploffline.PlaylistManager." +
			"extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = 
			"com.brirenex.lgufanberspploffline.PlaylistManager." +
			"extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS =
			"com.brirenex.lgufanberspploffline.PlaylistManager." +
			"extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID =
			"com.brirenex.lgufanberspploffline.PlaylistManager." +
			"extra.PLAYLIST_ID";

	/**
	 * The status is stored in this preferences file as the enum constant's name, which readStatus
	 * turns back into a constant with valueOf.
	 */
	private static final String SHARED_PREFERENCES_NAME =
			"com.brirenex.lgufanberspploffline.Audioplayer_1588946693_bb58ad40e2.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	public static final String BROADCAST_PLAYLIST_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED =
			ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED =
			ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	private static final String BROADCAST_ERROR =
			ACTION_PREFIX + "broadcast.ERROR";

	/**
	 * Static, so it outlives any one service instance and is what expand and save intents work on;
	 * it is set by a successful load or expand, or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	private LocalBroadcastManager broadcaster;
	/**
	 * Set on the main thread in onStartCommand and read on the worker thread, hence volatile. It
	 * is never cleared, so once a cancel arrives, every later load or expand handled by this
	 * instance reports as cancelled.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the reader during a load and the writer during a save, so onDestroy and cancel intents
	 * reach whichever one is current.
	 */
	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistExpander expander = null;

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1588946693_bb58ad40e2_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the freshness check in loadPlaylist, so the file is used
		// however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * These read the persisted status rather than the instance field, so they work from any
	 * component even when no service is running; before any status has been stored they see
	 * UNKNOWN.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING));
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING));
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings =
				context.getSharedPreferences(SHARED_PREFERENCES_NAME,
						Context.MODE_PRIVATE);
		if ((settings != null) && (settings.contains(PREF_STATUS))) {
			status = PlaylistStatus.valueOf(
					settings.getString(PREF_STATUS, 
							PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public Audioplayer_1588946693_bb58ad40e2_PlaylistManager() {
		super("Audioplayer_1588946693_bb58ad40e2_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress keeps its writer running to the end; only a pending or running load
		// is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if ((loader != null) && (loader.isPending() || loader.isRunning())) {
				loader.state = 
						Playlist.PlaylistLoader.State.CANCELLED;
			}
		}
		// The expander is cancelled whatever the status is.
		if ((expander != null) && 
				(expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null){
			String action = intent.getAction();
			// IntentService calls this on the main thread before it queues the intent, so a cancel
			// can reach the loader or expander the worker is using right now; the cancel intent is
			// still queued, but onHandleIntent does nothing with it.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = 
							Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				} 
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent broadcast;
		if (intent != null){
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Load the playlist from file
				Playlist playlist = null;
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without this extra the max age defaults to one day; the intent built by
				// createLoadIntent always supplies 0.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DateUtils.DAY_IN_MILLIS);
				// An absent or empty filename fails before any loader is created.
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				playlist = loadPlaylist(filename, maxAge);
				// This check runs after the load returns, so a cancel that arrived during reading
				// discards the playlist even if it was read, although AudioService was already
				// notified inside loadPlaylist.
				if (cancelled || 
						((loader != null) && (loader.isCancelled())) ||
						((expander != null) && (expander.isCancelled()))) {
					// Loading is cancelled
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					// Loading was successful; broadcast the fact
					if (playlist != null) {
						broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is updated before the broadcast is sent, so receivers
						// can fetch it with getCurrentPlaylist.
						currentPlaylist = playlist;
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, 
								playlist.id);
						broadcaster.sendBroadcast(broadcast);
					}
				} else {
					// Playlist wasn't loaded; broadcast the fact
					broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// The status is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING,
					// or still LOADING when the loader failed without throwing.
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(broadcast);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expand playlist items from the resource arrays
				Playlist playlist = null;
				setStatus(PlaylistStatus.EXPANDING);
				// The playlist is captured once, so a later setCurrentPlaylist call does not
				// change what is being expanded.
				Playlist originalPlaylist = currentPlaylist;
				if (originalPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String originalPlaylistId = originalPlaylist.id;
				int filesResId = intent.getIntExtra(EXTRA_FILES_XML_RES_ID,
						0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_XML_RES_ID,
						0);
				int descriptionsResId =
						intent.getIntExtra(EXTRA_DESCRIPTIONS_XML_RES_ID, 0);
				int trackTypesResId =
						intent.getIntExtra(EXTRA_TRACK_TYPES_XML_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving after expansion needs both the flag and a filename that is not empty.
				boolean saveAfterExpanding = (!"".equals(filename)) && 
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				if (cancelled) {
					// Expanding is cancelled
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalPlaylist.id);
					return;
				} else if (originalPlaylist != null) {
					//Expanding isn't cancelled; do the expanding
					Resources res = getResources();
					if (res != null) {
						expander = new
								Playlist.PlaylistExpander(originalPlaylist.id, 
										originalPlaylist.name);
						if (expander != null) {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions =
									res.getStringArray(descriptionsResId);
							String[] trackTypes = 
									res.getStringArray(trackTypesResId);
							// Copy the original's metadata onto the expander before build()
							// builds the new playlist.
							expander.title = originalPlaylist.title;
							expander.author = originalPlaylist.author;
							expander.description = originalPlaylist.description;
							expander.imageUrl = originalPlaylist.imageUrl;
							playlist = expander.addTracks(files, titles, 
									descriptions, trackTypes).build();
						}
					}
				}
				// A cancel during the expansion wins over any partial result, which is then dropped.
				if ((expander != null) && (expander.isCancelled())) {
					// Expanding is cancelled
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalPlaylistId);
					return;
				}
				if (playlist != null) {
					// Expanding was successful; broadcast the fact
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the expanded playlist before currentPlaylist is replaced
					// by the expanded one.
					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null) {
						broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcast.putExtra(
								EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(broadcast);
					}
				} else {
					// Expanding wasn't successful; broadcast the fact
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, originalPlaylistId);
					return;
				}
				// The save runs after the EXPANDED broadcast, so receivers see EXPANDED first and
				// then SAVED or an error.
				if (saveAfterExpanding) {
					savePlaylist(playlist, filename);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Save the current playlist to file
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current when the intent is handled; a null playlist
				// or a null or empty filename ends in ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand()
			}
		}
	}

	/**
	 * The field feeds the status extra in broadcasts and the check in onDestroy, while the
	 * preference copy serves the static queries.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings =
				getSharedPreferences(SHARED_PREFERENCES_NAME, 
						Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor prefEditor = settings.edit();
			if (prefEditor != null) {
				prefEditor.putString(key, status.name());
				// commit writes synchronously, so the stored status is current before the next
				// step or broadcast.
				prefEditor.commit();
			}
		}
	}

	/**
	 * Opens the file first to get its stored timestamp, and reads the full playlist only when it
	 * is fresh enough.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Try loading the Playlist object from 'filename'
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					// With a max age of one day (86,400,000 ms), a file written an hour ago (age
					// 3,600,000) is read and marked FRESH. A file written 25 hours ago, or one
					// whose timestamp is later than now (negative age), is left unread and marked
					// STALE.
					if ((maxAge <= 0) || 
							((age >= 0) && (age <= maxAge))) {
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// File wasn't found
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Any path that does not reach the successful return falls through to ERROR_SAVING and an
	 * error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && 
				(!"".equals(filename))) {
			// Try saving the Playlist object to 'filename'
			setStatus(PlaylistStatus.SAVING);
			// From here on the loader field holds this writer, replacing any earlier reader.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// Saving was successful; broadcast the fact
					broadcastPlaylistSaved(filename);
					return;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcast);
	}

	/**
	 * The status extra carries the cause, so callers set the status before calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcast);
	}
}
