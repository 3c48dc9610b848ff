/*
 * Runs playlist work on an IntentService worker thread: LOAD reads a stored playlist from a file,
 * EXPAND adds tracks from string-array resources to the loaded playlist, and SAVE writes a
 * playlist back to a file. Each outcome goes out as a local broadcast, and each status change is
 * also saved to shared preferences so other components can poll it through the static helpers.
 * LOAD, or setLoadedPlaylist, must come first, because EXPAND and SAVE work on the static
 * loadedPlaylist. A CANCEL intent acts at once in onStartCommand on the main thread by flagging
 * the volatile loader, expander and cancelled fields that the worker checks.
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

public class Audioplayer_1588943718_995980ead7_PlaylistManager extends IntentService 
{
	private static final String SHARED_PREFERENCES_FILE = "com.brirenex.lgufanberspploffline.Audioplayer_1588943718_995980ead7.PlaylistManager";
	/**
	 * Shared by every instance in the process and kept after the service is destroyed. A
	 * successful load or expansion sets it, and EXPAND and SAVE read it.
	 */
	private static Playlist loadedPlaylist;
	
	/**
	 * Mirrors the value last written to preferences. The error and not-loaded broadcasts send its
	 * name so receivers can tell which stage failed.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These three are volatile because the worker thread sets them while onStartCommand and
	 * onDestroy read and cancel them from the main thread. Each load and each save replaces store,
	 * so a cancel reaches whichever loader is current.
	 */
	private volatile Playlist.PlaylistLoader store;
	private volatile Playlist.PlaylistExpander builder;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcaster;
	private static final String ACTION_PREFIX = "com.brirenex.lgufanberspploffline.Audioplayer_1588943718_995980ead7.PlaylistManager.";
	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	    
	/*Parameters*/
	public static final String EXTRA_PREFIX = "com.brirenex.lgufanberspploffline.PlaylistManager.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =  EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	
	public Audioplayer_1588943718_995980ead7_PlaylistManager() 
	{
		super("Audioplayer_1588943718_995980ead7_PlaylistManager");
	}
	
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent i = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1588943718_995980ead7_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so any stored file is
		// accepted. The 24-hour default in onHandleIntent applies only when this extra is absent.
		long maxAge = 0;
		i.putExtra(EXTRA_MAX_AGE, maxAge);
		
		return i;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
    public void onDestroy() 
	{
		// While a save is running its loader is not marked cancelled, so a write in progress is
		// left alone. A running load is flagged as cancelled, and a running expansion is
		// cancelled.
		if(status != PlaylistStatus.SAVING && store != null && (store.isRunning () || store.isPending ()))
		{
			store.state = Playlist.PlaylistLoader.State.CANCELLED;
			
		}
		if (builder != null && (builder.isRunning () || builder.isPending()))
			builder.cancel();
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
    	if(intent == null)
    		return;
    	String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) 
		{
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			long maxAgeInMilis = intent.getLongExtra(EXTRA_MAX_AGE, 24*60 * 60 * 1000);
			if (filename == null || "".equals(filename)) 
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist p = loadPlaylist(filename, maxAgeInMilis);
			// Cancellation wins over any result: a playlist that was read before the flag was seen
			// is dropped and reported as CANCELLED_LOADING.
			if (cancelled || (store != null && store.isCancelled ()) || (builder != null && builder.isCancelled ())) 
			{
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			} 
			else if (p != null) 
			{
				broadcastPlaylist(filename, p);
				return;
			}
			// Reached when loadPlaylist returned null without a cancel. The status is whatever
			// loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING, and receivers get it
			// in EXTRA_STATUS.
			Intent i = new Intent();
			i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra(EXTRA_STATUS, status.name());
			i.putExtra(EXTRA_FILENAME, filename);
			broadcaster.sendBroadcast(i);
			return;
		} 
		else if (ACTION_EXPAND.equals(action)) 
		{
			setStatus(PlaylistStatus.EXPANDING);
			Playlist p = loadedPlaylist;
			if (p == null) 
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String playlistId = p.id;

			// Each ID must name a string-array resource, and 0 is used when an extra is missing.
			// Resources.getStringArray throws for an ID that has no such resource.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int typesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saving also needs a non-empty filename. A missing filename is null, which passes
			// this test, and savePlaylist then ends in ERROR_SAVING.
			boolean save = (!"".equals(filename)) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;

			Playlist expandedPlaylist = null;
			
			if(cancelled)
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, p.id);
				return;
			}
			else if(p != null )
			{
				Resources resources = getResources();
				if(resources != null)
				{ 
					// The expander starts from the loaded playlist's id and name and copies its
					// description, author, title and image URL, so only the track list is new.
					builder = new Playlist.PlaylistExpander(p.id, p.name);
					if (builder != null) 
					{
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesId);
						String[] description = resources.getStringArray(descsId);
						String[] types = resources.getStringArray(typesId);
						builder.description = p.description;
						builder.author = p.author;
						builder.title = p.title;
						builder.imageUrl = p.imageUrl;
						expandedPlaylist = builder
								.addTracks(files, titles, description,
										types).build();
					}
				}
			}
			// onStartCommand can cancel the expander during addTracks or build, and the result is
			// then discarded.
			if(builder != null && builder.isCancelled())
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			if (expandedPlaylist != null) 
			{
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService is told first. broadcastExpandedPlaylist then replaces
				// loadedPlaylist, so a later SAVE writes the expanded version.
				AudioService.onPlaylistExpanded(expandedPlaylist);
				broadcastExpandedPlaylist(expandedPlaylist);
				
				if(save)
				{
					savePlaylist(expandedPlaylist, filename);
				}
			}
			else 
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} 
		else if (ACTION_SAVE.equals(action)) 
		{
			setStatus(PlaylistStatus.SAVING);
			// Saves whatever LOAD or EXPAND stored last. If nothing is loaded, savePlaylist
			// reports ERROR_SAVING.
			Playlist p = loadedPlaylist;
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(p, filename);
		} 
		else if (ACTION_CANCEL.equals(action)) 
		{
			// Cancellation is handled in onStartCommand
		}
	}

    /**
     * Every status change is committed to preferences at once, so readStatus in other components
     * sees it.
     */
    private void setStatus(PlaylistStatus status) 
    {
    	this.status = status;
    	writeStatus("STATUS", status);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	// IntentService queues intents for one worker thread, so a CANCEL handled only in
    	// onHandleIntent would wait behind the job it is meant to stop. Here it takes effect at
    	// once. The cancelled flag is never cleared, so any later LOAD or EXPAND delivered to this
    	// instance also ends as cancelled.
    	if (intent != null && ACTION_CANCEL.equals(intent.getAction())) 
    	{
    		cancelled = true;
    		if(store != null)
    			store.state = Playlist.PlaylistLoader.State.CANCELLED;
						
			if(builder != null)
				builder.cancel();
			
			this.stopSelf();
		}
    	// The intent is still queued for onHandleIntent, where CANCEL does nothing.
    	return super.onStartCommand(intent, flags, startId);
    }
    
	private Playlist loadPlaylist(String filename,
			long maxAgeInMilis) 
	{
		Playlist p = null;
		store = new Playlist.PlaylistLoader();
		if(store != null)
		{
			try 
			{
				long currentTime = System.currentTimeMillis();
				store.open(this, filename);
				// If open leaves the loader cancelled or failed, nothing is read, null is
				// returned, and the status stays LOADING.
				if (!store.isCancelled () && !store.hasFailed ()) {
					// The age is now minus the file's stored timestamp. With the 24-hour limit, a
					// file stamped 25 hours ago gives 90,000,000 ms, which is over 86,400,000, so
					// it is STALE. A timestamp in the future gives a negative age and is also
					// STALE. A stale file is never read.
					long fileAge = currentTime - store.timestamp;
					if (maxAgeInMilis > 0
							&& (fileAge < 0 || fileAge > maxAgeInMilis)) {
						setStatus(PlaylistStatus.STALE);
						return null;
					}
					// loadedPlaylist is not set here. broadcastPlaylist sets it once
					// onHandleIntent has ruled out a cancel.
					p = store.read(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(p);
				}
			} catch (FileNotFoundException e) {
				// A missing file gets its own status, separate from other I/O errors.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return p;
	}
	
	/**
	 * Static so that any component with a context can poll the worker's progress. It returns
	 * UNKNOWN if no status was ever written. Only names of PlaylistStatus constants are stored,
	 * and valueOf needs exactly those.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus res = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFERENCES_FILE, MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			res = PlaylistStatus.valueOf(statusStr);
		}
        return res;
	}
	
	public static String getActionPrefix() 
	{
		return ACTION_PREFIX;
	}
	
	static void setLoadedPlaylist(Playlist playlist) 
	{
		loadedPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist p, String filename) 
	{
		// A null playlist, or a null or empty filename, skips the write and ends in ERROR_SAVING
		// below.
		if(p != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// The save loader replaces store, so a CANCEL sent during the write flags this loader.
			store = new Playlist.PlaylistLoader(p);
			if(store == null)
				return;
			try 
			{
				store.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		// Reached on bad input or on an IOException from write. Success returns early above.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void writeStatus(String key, PlaylistStatus status) 
	{
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_FILE, MODE_PRIVATE);
        if (prefs != null) 
        {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) 
            {
                edit.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the caller goes on
                // to broadcast.
                edit.commit();
            }
        }
	}
	
	private void broadcastPlaylistSaved(String filename) 
	{
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(i);		
	}

	/**
	 * Carries the current status. Filename and playlist id are added only when they are non-null,
	 * so receivers must treat both as optional.
	 */
	private void broadcastError(String filename, String playlistId) 
	{
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			i.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(i);		
	}
	
	private void broadcastPlaylist(String filename, Playlist p) 
	{
		if (p != null) 
		{
			Intent i = new Intent();
			i.setAction(BROADCAST_PLAYLIST_LOADED);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			// Storing p here is what makes a loaded playlist available to later EXPAND and SAVE
			// intents. A null p sends nothing.
			loadedPlaylist = p;
			i.putExtra(EXTRA_FILENAME, filename);
			i.putExtra(EXTRA_PLAYLIST_ID, p.id);
			broadcaster.sendBroadcast(i);
		}
	}
	
	private void broadcastExpandedPlaylist(Playlist p) 
	{
		if (p != null) 
		{
			Intent i = new Intent();
			i.setAction(BROADCAST_PLAYLIST_EXPANDED);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			loadedPlaylist = p;
			i.putExtra(EXTRA_PLAYLIST_ID, p.id);
			broadcaster.sendBroadcast(i);
		}
	}

	static Playlist getLoadedPlaylist() 
	{
		return loadedPlaylist;
	}

	/**
	 * These helpers read the persisted status, so they reflect the last value written even after
	 * the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper ctx) 
	{
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx) 
	{
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING; 
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) 
	{
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING; 
	}

}
