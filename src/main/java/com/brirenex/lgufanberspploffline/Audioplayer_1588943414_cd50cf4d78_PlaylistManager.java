/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each step records a PlaylistStatus in a volatile field and also commits it to a private
 * SharedPreferences file, so the static helpers such as getStatus can read progress from any
 * ContextWrapper. Results go out as LocalBroadcastManager broadcasts that carry the filename, the
 * playlist id or the status name. A successful load or expand stores its playlist in the static
 * currentPlaylist, and the expand and save actions work on that playlist, so they need an earlier
 * load or setCurrentPlaylist. Cancel requests are caught in onStartCommand on the main thread,
 * which sets a flag and cancels the active loader or expander; the worker checks for this around
 * its own steps.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */

public class Audioplayer_1588943414_cd50cf4d78_PlaylistManager extends IntentService {

	
	/**
	 * Reassigned by loadPlaylist (reader) and savePlaylist (writer), and read from the main thread
	 * by onDestroy and onStartCommand. It is volatile so those threads see the instance the worker
	 * thread created.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel intent in onStartCommand. The load branch checks it after loading, and
	 * the expand branch checks it before building.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the persisted status; broadcastError and the not-loaded broadcast take its
	 * name from here.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so the playlist outlives each short-lived service instance and other classes can
	 * reach it through getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	

	/**
	 * Prefix for actions and broadcasts, so ACTION_LOAD is this prefix plus "action.LOAD". The
	 * EXTRA_ keys use a different literal prefix, so callers must use the constants as written.
	 */
	static public String getKeyPrefix() {
		return "com.brirenex.lgufanberspploffline.Audioplayer_1588943414_cd50cf4d78"+".PlaylistManager.";
	}
	
	/**
	 * SharedPreferences file that holds the "STATUS" entry written by putStatus and read by
	 * getStatus.
	 */
	private static final String PREFS_NAME = "com.brirenex.lgufanberspploffline.Audioplayer_1588943414_cd50cf4d78.PlaylistManager";
	
	// Actions and extras
	protected static final String ACTION_LOAD         = getKeyPrefix()+"action.LOAD";
	public static final String EXTRA_FILENAME         = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID      = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS           = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.STATUS";
	
	// Broadcasts
	private static final String BROADCAST_PLAYLIST_LOADED   = getKeyPrefix()+"broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED   = getKeyPrefix()+"broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = getKeyPrefix()+"broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = getKeyPrefix()+"broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR             = getKeyPrefix()+"broadcast.ERROR";
	
	protected static final String ACTION_CANCEL         = getKeyPrefix()+"action.CANCEL";
	protected static final String ACTION_EXPAND         = getKeyPrefix()+"action.EXPAND";
	public static final String EXTRA_FILES_RES_ID       = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID      = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID= "com.brirenex.lgufanberspploffline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID      = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Honoured only when EXTRA_FILENAME is not the empty string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING= "com.brirenex.lgufanberspploffline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	protected static final String ACTION_SAVE         = getKeyPrefix()+"action.SAVE";
	
	public Audioplayer_1588943414_cd50cf4d78_PlaylistManager() {
		super("Audioplayer_1588943414_cd50cf4d78_PlaylistManager");
	}
	
	/** Get an intent to execute the load action */
	static Intent createLoadIntent(Context context, String filename) {
	    // Max age 0 turns off the staleness check in loadPlaylist, so a file of any age is read.
	    // The one-day default applies only when this extra is missing.
	    Intent intent = new Intent(ACTION_LOAD,null,
				       context,Audioplayer_1588943414_cd50cf4d78_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	private LocalBroadcastManager broadcastManager;

	@Override
	public void onDestroy() {
	    // While status is SAVING the loader is the writer from savePlaylist, so it is left alone.
	    // Otherwise a pending or running read is flagged cancelled.
	    if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
	    	loader.state = Playlist.PlaylistLoader.State.CANCELLED;
	    if (expander != null && (expander.isPending() || expander.isRunning()))
	    	expander.cancel();
		super.onDestroy();
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet. Otherwise the stored enum name is turned
	 * back into a constant with valueOf.
	 */
	static PlaylistStatus getStatus(ContextWrapper c) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = c.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        
        if (sharedPrefs != null && sharedPrefs.contains("STATUS"))
        	status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", 
        													      PlaylistStatus.UNKNOWN.name()));

        
		return status;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static boolean isExpanding(ContextWrapper c) {
		boolean expanding = false;
		
		PlaylistStatus status = getStatus(c);
		
		if (status == PlaylistStatus.EXPANDING)
    		expanding = true;
            
		return expanding;
	}
	
	/**
	 * Only LOADING and EXPANDING count as busy here; states such as STALE, FRESH or SAVING return
	 * false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper c) {
		boolean loadingOrExpanding = false;
		
		PlaylistStatus status = getStatus(c);
		
		if (status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING)
    		loadingOrExpanding = true;
            
		return loadingOrExpanding;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper c) {
		boolean savingOrExpanding = false;
		
		PlaylistStatus status = getStatus(c);
		
		if (status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING)
    		savingOrExpanding = true;
            
		return savingOrExpanding;
	}
	
	/**
	 * Uses commit, which writes synchronously, so a static getStatus call from another component
	 * sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS",status);
	}
	
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (sharedPrefs != null) {
        	SharedPreferences.Editor editor = sharedPrefs.edit();
        	if (editor != null) {
        	    editor.putString(key,status.name());
        	    editor.commit();
        	}
        }
	}
	/**
	 * Sends the current status name, so setStatus must run first for receivers to tell which
	 * failure occurred.
	 */
	private void broadcastError(String filename, String playlistId) {
    	Intent broadcastIntent = new Intent();
	
    	broadcastIntent.setAction(BROADCAST_ERROR);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra(EXTRA_STATUS, status.name());
	
    	if (filename != null)
    		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	
    	if (playlistId != null)
    		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	
    	broadcastManager.sendBroadcast(broadcastIntent);
	}	

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any onHandleIntent call, so the broadcast helpers can use it directly.
		broadcastManager = LocalBroadcastManager.getInstance(this);

	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The fallback 24*60*60*1000 is 86,400,000 ms, one day.
				long maxAgeMillis = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, 
					24*60*60*1000);
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);
				}
				else {
					// loadPlaylist sets STALE, FRESH, NOT_FOUND or ERROR_LOADING itself; this
					// branch changes status again only for cancellation.
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// An expander left cancelled by an earlier expand in this same instance also
					// makes this load count as cancelled.
					if (cancelled || 
						(loader != null && loader.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename,null);
					}
					else {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
							
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
								// currentPlaylist changes only on a successful load, so a stale,
								// missing or failed load keeps the previous playlist.
								currentPlaylist = playlist;
								
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							// Status here is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING
							// when the loader reported failure without throwing.
							Intent broadcastIntent = new Intent();
							
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				
				if (currentPlaylist != null) {
				
					String playlistId = currentPlaylist.id;
					// A missing resource-id extra gives 0, which is not a valid resource, so
					// getStringArray would throw Resources.NotFoundException. Callers have to
					// supply all four ids.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
				
					// An empty filename disables saving. A null filename still passes this test,
					// and savePlaylist then rejects it with ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,currentPlaylist.id);
						return;
					}
					else if (currentPlaylist != null) {
						Resources res = getResources();

						if (res != null) {
							// Builds a new playlist with the same id and name, keeping the header
							// from currentPlaylist and taking tracks from four parallel
							// string-array resources.
							expander = new Playlist.PlaylistExpander(currentPlaylist.id, 
															currentPlaylist.name);
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
							
								// Carries the header fields over so the expanded playlist keeps
								// the same title, author, description and image URL.
								expander.title = currentPlaylist.title;
								expander.author = currentPlaylist.author;
								expander.description = currentPlaylist.description;
								expander.imageUrl = currentPlaylist.imageUrl;
								playlist = expander.addTracks(files,titles,descriptions,trackTypes)
												   .build();
							}
						}
					}

					// Checked after build, because a cancel from onStartCommand can arrive while
					// the tracks are being added.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlistId);
					}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the new playlist before the broadcast goes out and
						// before currentPlaylist is replaced.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// Status then moves from EXPANDED to SAVING and then to SAVED or
						// ERROR_SAVING, and a separate saved or error broadcast follows the
						// expanded one.
						if (saveAfterExpanding) {
							savePlaylist(playlist,filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,playlistId);
					}
				}
				else {
					// No playlist to expand, so the error carries neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds. If it is null or the filename is empty,
				// savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				Playlist playlist = currentPlaylist;
				savePlaylist(playlist,filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

    /**
     * Opens the file to get its timestamp, rejects it as stale when too old, and otherwise reads
     * the playlist. It returns null on every failure path and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	Playlist playlist = null;
    	
    	loader = new Playlist.PlaylistLoader();
		if(loader != null) {
	    	try {
	    		long currentDate = System.currentTimeMillis();
	    		
	    		loader.open(this, filename);
	    		if (!loader.isCancelled() && !loader.hasFailed()) {    			
	    			long fileAge = currentDate - loader.timestamp;
	    			
	    			// Example: maxAgeMillis 86,400,000 and a file written 90,000,000 ms ago gives
	    			// fileAge 90,000,000, which sets STALE without reading. A timestamp in the
	    			// future gives a negative age and is also stale. A max age of 0 or less skips
	    			// the check.
	    			if (maxAgeMillis > 0 && (fileAge < 0 || 
	    									 fileAge > maxAgeMillis)) {
	    				setStatus(PlaylistStatus.STALE);
	    			}
	    			else {
	        			playlist = loader.read(this);
	        			setStatus(PlaylistStatus.FRESH);
	        			
	        			// AudioService is told before onHandleIntent sends the loaded broadcast.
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
     * Replaces the loader field with a writer, which is why onDestroy skips cancelling the loader
     * during SAVING. A null playlist, or a null or empty filename, goes straight to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
		boolean error = false;
		
    	if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader != null) {
				try {
					loader.write(this,filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					error = true;
				}
			}
		}
		else {
			error = true;
		}
		
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename,null);
		}
	}
    
	private void broadcastPlaylistSaved(String filename) {
    	Intent broadcastIntent = new Intent();
	
    	broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	
    	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	
    	broadcastManager.sendBroadcast(broadcastIntent);
	}
    
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		final String action = intent != null ? intent.getAction() : null;
			
		if (ACTION_CANCEL.equals(action)) {
			cancelled = true;
			if (loader != null)
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			if (expander != null)
				expander.cancel();
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
    }

}
