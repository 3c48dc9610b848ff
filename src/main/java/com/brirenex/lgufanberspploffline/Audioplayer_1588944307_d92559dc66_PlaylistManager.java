/*
 * Loads a playlist from a file, builds an expanded playlist from string-array resources, and
 * writes playlists back to a file, reporting each outcome through local broadcasts. Each request
 * runs through onHandleIntent on the service's worker thread. Every step records a PlaylistStatus
 * with setStatus, which keeps it in a field and also commits it to private shared preferences, so
 * static helpers such as readStatus, isLoading and isSaving can query it from other components.
 * The latest loaded or expanded playlist is kept in a static field, and expand and save work on
 * it, so a load or setCurrentPlaylist must come before either. Cancel requests are acted on in
 * onStartCommand, ahead of the queue.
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

public class Audioplayer_1588944307_d92559dc66_PlaylistManager extends IntentService {

	private static final String ACTION_PREFIX = "com.brirenex.lgufanberspploffline.Audioplayer_1588944307_d92559dc66.PlaylistManager.";
	
	/**
	 * The preferences file and key hold the status as its enum name string, which readStatus
	 * parses back with valueOf.
	 */
	private static final String PREFERENCES_NAME = "com.brirenex.lgufanberspploffline.Audioplayer_1588944307_d92559dc66.PlaylistManager";
	
	private static final String PREFERENCES_KEY_STATUS = "STATUS";
	
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	
	public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    
    public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    
	public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	
	public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    
    public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	public static final String EXTRA_FILENAME = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME";

    public static final String EXTRA_STATUS = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.STATUS";

	public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID";
	
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_FILES_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILES_RES_ID";

	public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Static, so it is shared by all instances of the service and by the static accessors. It is
	 * replaced only after a successful load or expand, and read by expand and save.
	 */
	private static Playlist currentPlaylist = null;

    private LocalBroadcastManager broadcaster;

	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by a cancel request. No code here clears it, so later LOAD and EXPAND requests
     * handled by the same instance also end as cancelled.
     */
    private volatile boolean cancelled;

    public Audioplayer_1588944307_d92559dc66_PlaylistManager() {

        // The name passed to IntentService names its worker thread.
        super("Audioplayer_1588944307_d92559dc66_PlaylistManager");

    }

	public static String getActionPrefix() {
		
		return ACTION_PREFIX;
	
	}

	/**
	 * A maximum age of 0 turns off the staleness check in loadPlaylist, so the file is read
	 * whatever its timestamp. Without this extra, onHandleIntent defaults the maximum age to one
	 * day.
	 */
	static Intent createLoadIntent(Context context, String filename) {

		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588944307_d92559dc66_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, filename);

		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
		
	}
	
	/**
	 * Returns UNKNOWN until some status has been stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE);

		if (preferences != null && preferences.contains(PREFERENCES_KEY_STATUS)) {
		
			status = PlaylistStatus.valueOf(preferences.getString(PREFERENCES_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		
		}
	
		return status;
	
	}

	@Override
	public void onCreate() {

		super.onCreate();

		broadcaster = LocalBroadcastManager.getInstance(this);

	}

	@Override
	public void onDestroy() {

		// A loader that is still pending or running is marked cancelled, except while the status
		// is SAVING. In that state the loader is the writer created by savePlaylist.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {

				loader.state = Playlist.PlaylistLoader.State.CANCELLED;

		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {

			expander.cancel();

		}

		super.onDestroy();

	}

    @Override
    protected void onHandleIntent(Intent intent) {
		
		if (intent == null) {

			return;
		
		}
		
		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {

			// LOADING is stored before the filename is validated, so isLoading reports true from
			// the start of the request.
			setStatus(PlaylistStatus.LOADING);
			
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			
			final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
			
			// A null or empty filename ends the request with ERROR_LOADING. The error broadcast
			// then has no filename extra when the filename is null.
			if (filename == null || "".equals(filename)) {
			
				setStatus(PlaylistStatus.ERROR_LOADING);
				
				broadcastError(filename, null);

				return;
				
			}

			Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
						
			// Cancellation is checked after loading, whatever the result, so a playlist read just
			// before a cancel is discarded and currentPlaylist stays as it was. A cancelled
			// expander left from an earlier request also counts.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {

				setStatus(PlaylistStatus.CANCELLED_LOADING);

                broadcastError(filename, null);

			} else if (playlist == null) {

				// EXTRA_STATUS carries the status that loadPlaylist left: STALE, NOT_FOUND or
				// ERROR_LOADING, or still LOADING when open returned with the loader cancelled or
				// failed.
				Intent localIntent = new Intent();

				localIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);

				localIntent.addCategory(Intent.CATEGORY_DEFAULT);

                localIntent.putExtra(EXTRA_STATUS, status.name());

                localIntent.putExtra(EXTRA_FILENAME, filename);

				broadcaster.sendBroadcast(localIntent);

			} else {
			
				if (playlist != null) {
					
					Intent localIntent = new Intent();

					localIntent.setAction(ACTION_PLAYLIST_LOADED);

					localIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// The current playlist is replaced only on this success path, so later EXPAND
					// and SAVE requests use this playlist.
					currentPlaylist = playlist;

					localIntent.putExtra(EXTRA_FILENAME, filename);

					localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

					broadcaster.sendBroadcast(localIntent);

				}
			
			}

		}
		
		else if (ACTION_EXPAND.equals(action)) {

			setStatus(PlaylistStatus.EXPANDING);
	
			Playlist playlist = null;

			// Expansion starts from the static current playlist. The intent supplies only the
			// resource ids and an optional save target.
			Playlist originalPlaylist = currentPlaylist;

            if (originalPlaylist == null) {

                setStatus(PlaylistStatus.ERROR_EXPANDING);

                broadcastError(null, null);

                return;

            }

            String playlistId = originalPlaylist.id;

			// Each id names a string array resource. The four arrays are read and passed to
			// addTracks together.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			
			String filename = intent.getStringExtra(EXTRA_FILENAME);

			// Saving needs the extra to be true and a filename that is not empty. A null filename
			// passes this test, but savePlaylist then reports ERROR_SAVING.
			boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            // A cancel that arrived before expansion ends with CANCELLED_EXPANDING and an error
            // broadcast carrying the original id. currentPlaylist is left unchanged.
            if (cancelled) {

                setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                broadcastError(null, playlistId);
                return;

            } else if (originalPlaylist != null) {

                Resources resources = getResources();

                if (resources != null) {

					// The expander is stored in the field so that onStartCommand and onDestroy can
					// cancel it while addTracks runs.
					expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);

					if (expander != null) {

    					String[] files = resources.getStringArray(filesResId);

						String[] titles = resources.getStringArray(titlesResId);

						String[] descriptions = resources.getStringArray(descriptionsResId);

						String[] trackTypes = resources.getStringArray(trackTypesResId);

						// The expanded playlist keeps the settings of the original one
						expander.title = originalPlaylist.title;

                        expander.author = originalPlaylist.author;

                        expander.description = originalPlaylist.description;

                        expander.imageUrl = originalPlaylist.imageUrl;

						playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();

					}

				}

            }

            // This check runs after build, so a cancel that arrives during addTracks discards the
            // result even when build returned a playlist.
            if (expander != null && expander.isCancelled()) {

                setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                broadcastError(null, playlistId);

                return;

            }

			if (playlist != null) {
			
				// EXPANDED is set before the notification and broadcast. If a save follows, the
				// status moves on to SAVING and then to SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.EXPANDED);

				// AudioService receives the expanded playlist, not the original one.
				AudioService.onPlaylistExpanded(playlist);

                if (playlist != null) {

					Intent localIntent = new Intent();

					localIntent.setAction(ACTION_PLAYLIST_EXPANDED);

					localIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// The expanded playlist replaces the current one, so a later SAVE writes the
					// expanded version.
					currentPlaylist = playlist;

					localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

					broadcaster.sendBroadcast(localIntent);

				}

				if (saveAfterExpanding) {

					savePlaylist(playlist, filename);

				}
			
			} else {
			
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				
				broadcastError(null, playlistId);

			}
		
		}
		
		else if (ACTION_SAVE.equals(action)) {

			setStatus(PlaylistStatus.SAVING);
			
			// SAVE writes whatever currentPlaylist holds. When it is null, savePlaylist reports
			// ERROR_SAVING.
			Playlist playlist = currentPlaylist;
		
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			
			savePlaylist(playlist, filename);
		
		}

        else if (ACTION_CANCEL.equals(action)) {

            // Cancellation is handled in onStartCommand

        }

    }

	/**
	 * A null playlist or a null or empty filename gives ERROR_SAVING without any I/O. saved
	 * becomes true only after loader.write returns without throwing.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
	
		boolean saved = false;

        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

			// The loader field is reused for the writer. This is why onDestroy leaves it alone
			// while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader != null) {
				
				try {

					loader.write(this, filename);

					saved = true;

					setStatus(PlaylistStatus.SAVED);

					broadcastPlaylistSaved(filename);

				} catch (IOException e) {

					// The exception is printed and control falls through to the not-saved branch
					// below.
					e.printStackTrace();

				}

			}

        }
		
		// Invalid input and write failures both reach this branch with the same error broadcast.
		if (!saved) {
		
				setStatus(PlaylistStatus.ERROR_SAVING);
				
				broadcastError(filename, null);
			
		}
	
	}

	private void broadcastPlaylistSaved(String filename) {

		Intent localIntent = new Intent();

		localIntent.setAction(ACTION_PLAYLIST_SAVED);

		localIntent.addCategory(Intent.CATEGORY_DEFAULT);

		localIntent.putExtra(EXTRA_FILENAME, filename);

		broadcaster.sendBroadcast(localIntent);

	}

    /**
     * The status extra is read from the field at send time, so setStatus must come first. Every
     * caller here sets a status just before calling.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent localIntent = new Intent();

        localIntent.setAction(ACTION_ERROR);

        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

        localIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {

            localIntent.putExtra(EXTRA_FILENAME, filename);

        }

        if (playlistId != null) {

            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        }

        broadcaster.sendBroadcast(localIntent);

    }

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
	
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		
		if (loader != null) {
			
			try {

                // The current time is taken before open, so age is measured from when the request
                // started. For example, a timestamp 1000 ms old passes a one-day limit but is
                // STALE under a 500 ms limit. A timestamp in the future gives a negative age,
                // which also counts as stale.
                long now = System.currentTimeMillis();

                loader.open(this, filename);

				// If open returns with the loader cancelled or failed, playlist stays null and the
				// status remains LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {

					long age = now - loader.timestamp;

					// A non-positive maximum age disables the staleness check
					if (maxAgeMillisecs > 0L && (age < 0L || age > maxAgeMillisecs)) {

						setStatus(PlaylistStatus.STALE);

					} else {
					
						// FRESH is set only after read returns. If it throws, the status
						// becomes ERROR_LOADING.
						playlist = loader.read(this);

						setStatus(PlaylistStatus.FRESH);

						// AudioService receives the playlist before onHandleIntent broadcasts
						// ACTION_PLAYLIST_LOADED.
						AudioService.onPlaylistLoaded(playlist);

					}

				}

            } catch (FileNotFoundException e) {

				// FileNotFoundException is a subclass of IOException, so catching it first gives
				// NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {

                e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);

            }

		}
							
		return playlist;
	
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // onStartCommand runs on the main thread as each intent arrives, so a cancel reaches a
        // loader or expander still busy in onHandleIntent. The cancel intent is still handed to
        // super and queued, and onHandleIntent does nothing with it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {

            cancelled = true;

            if (loader != null) {

                loader.state = Playlist.PlaylistLoader.State.CANCELLED;

            }

            if (expander != null) {

                expander.cancel();

            }

            stopSelf();

        }

        return super.onStartCommand(intent, flags, startId);

    }
	
	/**
	 * commit writes synchronously, so readStatus sees the new value once setStatus returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {

		status = newStatus;
		
		saveStatus(PREFERENCES_KEY_STATUS, newStatus);

	}

	private void saveStatus(String key, PlaylistStatus value) {

		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		if (preferences != null) {
		
			SharedPreferences.Editor preferencesEditor = preferences.edit();
		
			if (preferencesEditor != null) {

				preferencesEditor.putString(key, value.name());

				preferencesEditor.commit();

			}
		
		}

	}

	static Playlist getCurrentPlaylist() {

		return currentPlaylist;

	}

	static boolean isExpanding(ContextWrapper context) {

		return readStatus(context) == PlaylistStatus.EXPANDING;

	}

	/**
	 * EXPANDING counts as loading here.
	 */
	static boolean isLoading(ContextWrapper context) {

		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;

	}

	/**
	 * EXPANDING also counts as saving, so during an expansion isLoading and isSaving are both
	 * true.
	 */
	static boolean isSaving(ContextWrapper context) {

		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;

	}

	/**
	 * Sets the playlist used by later EXPAND and SAVE requests, without any status change or
	 * broadcast.
	 */
	static void setCurrentPlaylist(Playlist playlist) {

		Audioplayer_1588944307_d92559dc66_PlaylistManager.currentPlaylist = playlist;

	}

}
