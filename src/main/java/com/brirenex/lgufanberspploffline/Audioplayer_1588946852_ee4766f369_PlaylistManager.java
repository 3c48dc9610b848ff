/*
 * Runs playlist work sent by intents. LOAD reads a saved playlist file, EXPAND builds one from
 * resource arrays on top of the static current playlist, and SAVE writes the current playlist to a
 * file. Each step records a PlaylistStatus in the volatile field and in private SharedPreferences,
 * so other components can query it through the static helpers without an instance. Results go out
 * as local broadcasts. A loaded or expanded playlist is also handed to AudioService and stored in
 * the static field before its broadcast. CANCEL marks the current loader and expander from the
 * main thread and stops the service.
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

/**
 * IntentService: queued intents are handled one at a time on a worker thread. CANCEL is acted on
 * in onStartCommand on the main thread, so the fields shared with the worker are volatile.
 */
public class Audioplayer_1588946852_ee4766f369_PlaylistManager extends IntentService {
	/**
	 * Set in onCreate, which runs before any intent is handled, so every broadcast method can use
	 * it.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * In-memory copy only. Other components read the persisted copy through readStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Name of the preferences file that holds the status; saveStatus and readStatus both open it
	 * under this name.
	 */
	private static final String PREFERENCES_NAME = "com.example.lgufanberspploffline.Audioplayer_1588946852_ee4766f369.PlaylistManager";
	/**
	 * Static, so every instance and the static accessors share one playlist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Kept in fields rather than locals, so onStartCommand and onDestroy can mark the one in
	 * progress. savePlaylist also puts a writing loader here.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by CANCEL in onStartCommand; LOAD and EXPAND both check it.
	 */
	private volatile boolean cancelled;
	

	public Audioplayer_1588946852_ee4766f369_PlaylistManager() {
		super("Audioplayer_1588946852_ee4766f369_PlaylistManager");
	}
	

	/**
	 * Builds a LOAD intent for this service. A null or empty filename later ends in ERROR_LOADING.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent("com.example.lgufanberspploffline.Audioplayer_1588946852_ee4766f369.PlaylistManager.action.LOAD", null, context, Audioplayer_1588946852_ee4766f369_PlaylistManager.class);
		intent.putExtra("com.example.lgufanberspploffline.PlaylistManager.extra.FILENAME", filename);
		// A max age of 0 turns off the age check in loadPlaylist, so a load started from here
		// never ends STALE.
		intent.putExtra("com.example.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}
	

	private Playlist loadPlaylist(String filename, long maxAgeInMilliSecs) {
		Playlist playlist = null;
		// The loader is stored before open, so a CANCEL that arrives during the read can mark it.
		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				long loadingTime = System.currentTimeMillis();
				loader.open(this, filename);
				// A cancelled or failed open throws nothing and leaves the status as the caller
				// set it. The method then returns null.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long fileAge = loadingTime - loader.timestamp;
					// A zero or negative max age skips the check. A modification time in the
					// future, which gives a negative age, counts as stale. Example: with one day
					// (86,400,000 ms), a file 90,000,000 ms old gives STALE and a null playlist.
					if (maxAgeInMilliSecs > 0 && (fileAge < 0 || fileAge > maxAgeInMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// FRESH is recorded and AudioService gets the playlist here, before
						// onHandleIntent decides whether the load was cancelled.
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException, its superclass. open or read can throw either one,
				// and both leave the playlist null.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}
	

	/**
	 * Reads the stored value rather than a running instance's field, so it answers even when the
	 * service is not running; with nothing stored it gives UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS")) {
			// valueOf throws if the stored name is not a PlaylistStatus constant, so renaming a
			// constant breaks reading values stored under the old name.
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	

	public static String getPreferencesName() {
		return PREFERENCES_NAME + ".";
	}
	

	/**
	 * Replaces the static playlist that the next EXPAND builds on and SAVE writes.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	

	/**
	 * Failures are reported by an error broadcast, not thrown. A null playlist, for instance SAVE
	 * before anything was loaded or expanded, gives ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The loader field now holds a writing loader. While the status is SAVING, onDestroy
			// leaves it unmarked.
			loader = new Playlist.PlaylistLoader(playlist);
			
			if (loader != null) {
				try {
					loader.write(this, filename);
					// SAVED is set before the broadcast, so a receiver that reads the status sees
					// it.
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
	 * Call this before broadcastError, which sends the current status name.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}
	

	private void saveStatus(String keyName, PlaylistStatus status) {
		// Stores the enum's name; readStatus turns it back into the constant with valueOf.
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(keyName, status.name());
				// commit writes synchronously, so the static readStatus checks see the new value
				// once this returns.
				editor.commit();
			}
		}
	}
	

	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction("com.example.lgufanberspploffline.Audioplayer_1588946852_ee4766f369.PlaylistManager.broadcast.PLAYLIST_SAVED");
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra("com.example.lgufanberspploffline.PlaylistManager.extra.FILENAME", filename);
    	broadcastManager.sendBroadcast(broadcastIntent);
	}
	

	/**
	 * Filename and playlist id are added only when not null, so receivers must allow for either
	 * extra to be missing.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction("com.example.lgufanberspploffline.Audioplayer_1588946852_ee4766f369.PlaylistManager.broadcast.ERROR");
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra("com.example.lgufanberspploffline.PlaylistManager.extra.STATUS", status.name());
    	if (filename != null) {
    		broadcastIntent.putExtra("com.example.lgufanberspploffline.PlaylistManager.extra.FILENAME", filename);
    	}
    	if (playlistId != null) {
    		broadcastIntent.putExtra("com.example.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    	}
    	broadcastManager.sendBroadcast(broadcastIntent);
	}
	

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	

	/**
	 * These helpers read the persisted status, so a status left behind by a killed service still
	 * counts. For instance, a stored LOADING keeps isLoadingOrExpanding true until another status
	 * is written.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	

	@Override
	public void onDestroy() {
		// A save in progress is not cancelled here. Only a pending or running load is.
		if (status != PlaylistStatus.SAVING) {
			// The loader is marked by setting its state directly, and the expander through
			// cancel(). Each is touched only while pending or running.
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}
	

	@Override
	protected void onHandleIntent(Intent workIntent) {
		if (workIntent != null) {
			final String action = workIntent.getAction();
			if ("com.example.lgufanberspploffline.Audioplayer_1588946852_ee4766f369.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is persisted first, so isLoadingOrExpanding is true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = workIntent.getStringExtra("com.example.lgufanberspploffline.PlaylistManager.extra.FILENAME");
				// Without the extra, the limit is DateUtils.DAY_IN_MILLIS, one day.
				long maxAgeInMilliSeconds = workIntent.getLongExtra("com.example.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				Playlist playlist = null;
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeInMilliSeconds);
					// CANCEL can arrive from onStartCommand at any time. The playlist is published
					// only if neither this flag, the loader nor the expander was cancelled.
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							// Notify!
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.example.lgufanberspploffline.Audioplayer_1588946852_ee4766f369.PlaylistManager.broadcast.PLAYLIST_LOADED");
						    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						    	// The static playlist is set before sending, so receivers that
						    	// call getCurrentPlaylist get the new one.
						    	currentPlaylist = playlist;
						    	broadcastIntent.putExtra("com.example.lgufanberspploffline.PlaylistManager.extra.FILENAME", filename);
						    	broadcastIntent.putExtra("com.example.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
						    	broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
					    	// Not loaded covers a stale, missing or unreadable file and an open
					    	// that was cancelled or failed.
					    	Intent broadcastIntent = new Intent();
					    	broadcastIntent.setAction("com.example.lgufanberspploffline.Audioplayer_1588946852_ee4766f369.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					    	// Carries the status loadPlaylist left: STALE, NOT_FOUND,
					    	// ERROR_LOADING, or still LOADING.
					    	broadcastIntent.putExtra("com.example.lgufanberspploffline.PlaylistManager.extra.STATUS", status.name());
					    	broadcastIntent.putExtra("com.example.lgufanberspploffline.PlaylistManager.extra.FILENAME", filename);
					    	broadcastManager.sendBroadcast(broadcastIntent);
					    	
						}
					} else {
						// AudioService may already hold the playlist from loadPlaylist. This
						// branch only withholds the static field and the LOADED broadcast.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if ("com.example.lgufanberspploffline.Audioplayer_1588946852_ee4766f369.PlaylistManager.action.EXPAND".equals(action)) {
				// EXPANDING is set before any check, and each early return below replaces it with
				// an error or cancelled status.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Local snapshot of the static playlist. The static field is replaced only after a
				// successful expansion.
				Playlist currentPlaylist = Audioplayer_1588946852_ee4766f369_PlaylistManager.currentPlaylist;
				// Expansion needs a base playlist. Without one nothing is built, and
				// ERROR_EXPANDING goes out with neither filename nor id.
				if (currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String currentPlaylistId = currentPlaylist.id;
				
				// A missing extra defaults to 0, which is no resource, and getStringArray throws
				// Resources.NotFoundException for it. Callers must send all four ids.
				int filesResId = workIntent.getIntExtra("com.example.lgufanberspploffline.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = workIntent.getIntExtra("com.example.lgufanberspploffline.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = workIntent.getIntExtra("com.example.lgufanberspploffline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = workIntent.getIntExtra("com.example.lgufanberspploffline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String pendingFilename = workIntent.getStringExtra("com.example.lgufanberspploffline.PlaylistManager.extra.FILENAME");
				boolean savePlaylist = false;
				// Only an empty string turns saving off. A null filename still reads the flag, and
				// savePlaylist then reports ERROR_SAVING.
				if (!"".equals(pendingFilename)) {
					savePlaylist = workIntent.getBooleanExtra("com.example.lgufanberspploffline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				}

				// cancelled is never reset, so after a CANCEL every later LOAD or EXPAND this
				// instance handles ends as cancelled.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.id);
					return;
				} else {
					if (currentPlaylist != null) {
						Resources resources = getResources();
						
						if (resources != null) {
							// The expander starts from the base playlist's id and title and copies
							// its description, author and image URL, so only the tracks come from
							// resources.
							expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								expander.description = currentPlaylist.description;
								expander.title = currentPlaylist.title;
								expander.author = currentPlaylist.author;
								expander.imageUrl = currentPlaylist.imageUrl;
								
								// build() gives the expanded playlist. The static field keeps the
								// base until the success path below replaces it.
								playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
				}

				// A CANCEL that arrives while tracks were being added is detected here, after the
				// build, and the result is discarded.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylistId);
				} else {
					if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is handed the playlist before the static field is updated
						// and the broadcast sent.
						AudioService.onPlaylistExpanded(playlist);

						// Notify!
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.example.lgufanberspploffline.Audioplayer_1588946852_ee4766f369.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					    	Audioplayer_1588946852_ee4766f369_PlaylistManager.currentPlaylist = playlist;
					    	broadcastIntent.putExtra("com.example.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
					    	broadcastManager.sendBroadcast(broadcastIntent);
					    	
						}
						
						// Saving runs only after the expanded playlist has been published and
						// broadcast.
						if (savePlaylist) {
							savePlaylist(playlist, pendingFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
				}
			} else if ("com.example.lgufanberspploffline.Audioplayer_1588946852_ee4766f369.PlaylistManager.action.SAVE".equals(action)) {
				// SAVE writes the static current playlist. savePlaylist sets SAVING again, then
				// SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, workIntent.getStringExtra("com.example.lgufanberspploffline.PlaylistManager.extra.FILENAME"));
			} else if ("com.example.lgufanberspploffline.Audioplayer_1588946852_ee4766f369.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled in onStartCommand
			}
		}
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Checked here on the main thread, so a running load or expansion is flagged without
		// waiting behind it in the work queue.
		if (intent != null && "com.example.lgufanberspploffline.Audioplayer_1588946852_ee4766f369.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// The flag covers work that has not started yet, while marking the loader and expander
			// reaches the ones already running.
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// stopSelf asks the service to stop, after which onDestroy runs its own cancellation
			// checks.
			stopSelf();
		}

		// The CANCEL intent is still queued and reaches onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
