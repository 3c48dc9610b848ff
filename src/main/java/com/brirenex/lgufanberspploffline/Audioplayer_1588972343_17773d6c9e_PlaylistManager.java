/*
 * Loads, expands and saves a Playlist on the IntentService worker thread, one intent at a time,
 * and reports each outcome as a local broadcast. Each step records a PlaylistStatus both in the
 * volatile status field and under the key "STATUS" in a private shared-preferences file, so other
 * components can poll progress through readStatus and the is… helpers. The current playlist lives
 * in a static field shared by all instances; a successful load or expansion replaces it, and a
 * save writes it out. Cancel intents are handled in onStartCommand on the main thread, which flags
 * the loader and expander that onHandleIntent checks once the work ends.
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

public class Audioplayer_1588972343_17773d6c9e_PlaylistManager extends IntentService
{
	public static final String ACTION_LOAD = "com.brirenex.lgufanberspploffline.Audioplayer_1588972343_17773d6c9e.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.brirenex.lgufanberspploffline.Audioplayer_1588972343_17773d6c9e.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.brirenex.lgufanberspploffline.Audioplayer_1588972343_17773d6c9e.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.brirenex.lgufanberspploffline.Audioplayer_1588972343_17773d6c9e.PlaylistManager.action.CANCEL";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lgufanberspploffline.Audioplayer_1588972343_17773d6c9e.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lgufanberspploffline.Audioplayer_1588972343_17773d6c9e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lgufanberspploffline.Audioplayer_1588972343_17773d6c9e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lgufanberspploffline.Audioplayer_1588972343_17773d6c9e.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.brirenex.lgufanberspploffline.Audioplayer_1588972343_17773d6c9e.PlaylistManager.broadcast.ERROR";
	public static final String EXTRA_FILENAME = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Static, so a playlist set by one service instance or by setCurrentPlaylist is seen by later
	 * instances in the same process.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Replaced by each load and each save; onStartCommand and onDestroy cancel it from the main
	 * thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel intent and never reset in this class, so every later load or expand
	 * handled by this instance reports cancellation.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1588972343_17773d6c9e_PlaylistManager()
	{
		super("Audioplayer_1588972343_17773d6c9e_PlaylistManager");
	}

	/**
	 * A max age of 0 makes loadPlaylist accept a playlist of any age; a load intent without this
	 * extra gets the 24-hour default instead.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent result = new Intent(ACTION_LOAD, null, context, Audioplayer_1588972343_17773d6c9e_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return result;
	}

	/**
	 * Returns null on cancel, loader failure, stale file, missing file or I/O error. All but the
	 * first two record their own status, which onHandleIntent puts in the NOT_LOADED broadcast. On
	 * success it hands the playlist to AudioService before the caller broadcasts.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSeconds)
	{
		Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// Taken before open, so time spent opening does not count toward the playlist's
				// age.
				long now = System.currentTimeMillis();
				this.loader.open(Audioplayer_1588972343_17773d6c9e_PlaylistManager.this, filename);
				// No status is written here, so it stays LOADING; onHandleIntent then reports
				// cancellation or sends NOT_LOADED carrying LOADING.
				if (this.loader.isCancelled() || this.loader.hasFailed())
				{
					return playlist;
				}
				else
				{
					// Example: timestamp 1,000 ms before now with max age 500 gives age 1,000 >
					// 500, so STALE; a timestamp in the future gives a negative age, also STALE.
					long playlistAge = now - loader.timestamp;
					// A non-positive maximum age accepts a playlist of any age
					if (maxAgeMilliSeconds > 0 && (playlistAge < 0 || playlistAge > maxAgeMilliSeconds))
					{
						status = PlaylistStatus.STALE;
						writeStatus("STATUS", status);
						return playlist;
					}
					else
					{
						playlist = loader.read(Audioplayer_1588972343_17773d6c9e_PlaylistManager.this);
						status = PlaylistStatus.FRESH;
						writeStatus("STATUS", status);
						AudioService.onPlaylistLoaded(playlist);
						return playlist;
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// Caught before IOException because FileNotFoundException is a subclass of it.
				status = PlaylistStatus.NOT_FOUND;
				writeStatus("STATUS", status);
				return playlist;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING;
				writeStatus("STATUS", status);
				return playlist;
			}
		}
		else
		{
			return playlist;
		}
	}

	/**
	 * Reads the same preferences file writeStatus writes, returning UNKNOWN if no status was
	 * stored; valueOf throws IllegalArgumentException if the stored text is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper caller)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences preferences = caller.getSharedPreferences("com.brirenex.lgufanberspploffline.Audioplayer_1588972343_17773d6c9e.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null)
		{
			if (preferences.contains("STATUS"))
			{
				status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	public static  String getPackagePrefix()
	{
		// Matches the prefix of the ACTION_ and BROADCAST_ constants, not that of the EXTRA_
		// constants.
		return "com.brirenex.lgufanberspploffline.Audioplayer_1588972343_17773d6c9e.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename yields ERROR_SAVING and an error broadcast
	 * without writing anything.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			status = PlaylistStatus.ERROR_SAVING;
			writeStatus("STATUS", status);
			broadcastError(filename, null);
		}
		else
		{
			status = PlaylistStatus.SAVING;
			writeStatus("STATUS", status);
			// Stored in the loader field so onDestroy sees it; while status is SAVING, onDestroy
			// leaves it running.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null)
			{
				try
				{
					loader.write(Audioplayer_1588972343_17773d6c9e_PlaylistManager.this, filename);
					status = PlaylistStatus.SAVED;
					writeStatus("STATUS", status);
					broadcastPlaylistSaved(filename);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					status = PlaylistStatus.ERROR_SAVING;
					writeStatus("STATUS", status);
					broadcastError(filename, null);
				}
			}
		}
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * commit() writes synchronously, so the stored status is current before any broadcast sent
	 * after this call.
	 */
	private void writeStatus(String key, PlaylistStatus status)
	{
		SharedPreferences preferences = getSharedPreferences("com.brirenex.lgufanberspploffline.Audioplayer_1588972343_17773d6c9e.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Carries the current status name, so each caller sets status first to tell receivers why it
	 * failed.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null)
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * These checks read the stored status, not an instance field, so any component can call them
	 * without a service reference.
	 */
	static boolean isExpanding(ContextWrapper caller)
	{
		return readStatus(caller) == PlaylistStatus.EXPANDING;
	}
	static boolean isLoadingOrExpanding(ContextWrapper caller)
	{
		PlaylistStatus status = readStatus(caller);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper caller)
	{
		PlaylistStatus status = readStatus(caller);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// onCreate runs before any intent is handled, so every broadcast finds this set.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A pending or running loader is marked CANCELLED directly unless a save is in progress.
		if (status != PlaylistStatus.SAVING)
		{
			if (this.loader != null)
			{
				if (loader.isPending() || loader.isRunning())
				{
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
			}
		}

		if (this.expander != null)
		{
			if (expander.isPending() || expander.isRunning())
			{
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	/**
	 * Runs on the worker thread; intents are handled one after another in arrival order.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				status = PlaylistStatus.LOADING;
				writeStatus("STATUS", status);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default, when the extra is absent, is 86,400,000 ms (24 hours).
				long millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L*3600L*1000L);
				if (filename == null || "".equals(filename))
				{
					status = PlaylistStatus.ERROR_LOADING;
					writeStatus("STATUS", status);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, millisecs);
					// Checked after loading, so a cancel arriving mid-load is reported as
					// CANCELLED_LOADING even though AudioService may already have received the
					// playlist.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						status = PlaylistStatus.CANCELLED_LOADING;
						writeStatus("STATUS", status);
						broadcastError(filename, null);
					}
					else
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is replaced only when a load succeeded and
								// was not cancelled.
								currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								localBroadcastManager.sendBroadcast(broadcastIntent);
							}
						}
						else
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Here status is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if
							// the loader failed or was cancelled without an exception.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							localBroadcastManager.sendBroadcast(broadcastIntent);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				status = PlaylistStatus.EXPANDING;
				writeStatus("STATUS", status);
				Playlist playlist = getCurrentPlaylist();
				String playlistId = null;
				if (playlist != null)
				{
					playlistId = playlist.id;
					Playlist newPlaylist = null;
					// A missing resource id reads as 0, which is never a valid resource id, so
					// getStringArray would throw Resources.NotFoundException.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// A null filename passes this test; if saving was requested, savePlaylist then
					// reports ERROR_SAVING.
					if (!"".equals(filename))
					{
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					// Only the service-wide flag is checked before the work; a cancel of the
					// expander while it runs is checked after building.
					if (cancelled)
					{
						status = PlaylistStatus.CANCELLED_EXPANDING;
						writeStatus("STATUS", status);
						broadcastError(null, playlist.id);
						return;
					}
					else
					{
						if (playlist != null)
						{
							Resources resources = getResources();
							if (resources != null)
							{
								String [] files = null;
								String [] titles = null;
								String [] descriptions = null;
								String [] trackTypes = null;

								// Kept in a field so a cancel or onDestroy on the main thread can
								// stop it while tracks are added.
								expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
								if (expander != null)
								{
									files = resources.getStringArray(filesResId);
									titles = resources.getStringArray(titlesResId);
									descriptions = resources.getStringArray(descriptionsResId);
									trackTypes = resources.getStringArray(trackTypesResId);
									// Copies the current playlist's metadata so the rebuilt
									// playlist keeps it alongside the added tracks.
									expander.description = playlist.description;
									expander.author = playlist.author;
									expander.title = playlist.title;
									expander.imageUrl = playlist.imageUrl;
									newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					
					if (expander != null && expander.isCancelled())
					{
						status = PlaylistStatus.CANCELLED_EXPANDING;
						writeStatus("STATUS", status);
						broadcastError(null, playlistId);
					}
					else
					{
						if (newPlaylist != null)
						{
							status = PlaylistStatus.EXPANDED;
							writeStatus("STATUS", status);

							// AudioService receives the new playlist before the broadcast goes out
							// and before the shared playlist is replaced.
							AudioService.onPlaylistExpanded(newPlaylist);
							
							if (newPlaylist != null)
							{
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = newPlaylist;
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
								localBroadcastManager.sendBroadcast(broadcastIntent);
							}

							// Runs after the EXPANDED broadcast, so receivers see EXPANDED before
							// SAVED or the save error, and status moves on to SAVING.
							if (saveAfterExpanding)
							{
								savePlaylist(newPlaylist, filename);
							}
						}
						else
						{
							// Reached when resources were unavailable and no playlist was built.
							status = PlaylistStatus.ERROR_EXPANDING;
							writeStatus("STATUS", status);
							broadcastError(null, playlistId);
						}
					}
				}
				else
				{
					// No current playlist to expand, so the error broadcast has no playlist id.
					status = PlaylistStatus.ERROR_EXPANDING;
					writeStatus("STATUS", status);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// savePlaylist writes SAVING again; if there is no current playlist it turns this
				// into ERROR_SAVING.
				status = PlaylistStatus.SAVING;
				writeStatus("STATUS", status);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(getCurrentPlaylist(), filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as soon as the intent arrives, so a cancel takes effect while the
	 * worker is busy rather than waiting its turn in the queue.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (this.loader != null)
				{
					this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (this.expander != null)
				{
					this.expander.cancel();
				}
				// The cancel intent is still queued by super.onStartCommand below, and
				// onHandleIntent ignores it.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
