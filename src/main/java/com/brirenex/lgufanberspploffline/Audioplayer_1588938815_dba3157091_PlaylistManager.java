/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast whose action and extras carry a prefix. Each step
 * records a PlaylistStatus both in a field and in a private SharedPreferences file, so other
 * components can poll it through readStatus and the is... helpers without binding to the service.
 * A successfully loaded or expanded playlist is kept in a static field that outlives the service
 * instance, and EXPAND and SAVE work on whatever that field holds, so a successful LOAD must come
 * first. A CANCEL intent is caught in onStartCommand on the main thread, where it flags the
 * running loader or expander instead of waiting in the queue behind the work it means to stop.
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

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588938815_dba3157091_PlaylistManager extends IntentService {
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static so the playlist survives the service stopping and being recreated; getLoadedPlaylist
	 * exposes it to the rest of the package.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Volatile because these are created on the worker thread but cancelled from onStartCommand
	 * and onDestroy on the main thread.
	 */
	private volatile PlaylistLoader playlistLoader;
	private volatile PlaylistExpander playlistExpander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent and never cleared, so every LOAD or EXPAND still queued in this same
	 * instance is reported as cancelled.
	 */
	private volatile boolean cancelled;
	
	public Audioplayer_1588938815_dba3157091_PlaylistManager() {
		super("Audioplayer_1588938815_dba3157091_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread while onHandleIntent may be busy, which is why
		// cancellation is applied here directly; super still queues the CANCEL intent, but
		// onHandleIntent matches no branch for it.
		if ( intent != null) {
			String action = intent.getAction();
			
			if (prefixString("action.CANCEL").equals(action)) {
				cancelled = true;
				
				if (playlistLoader != null) {
					playlistLoader.state = PlaylistLoader.State.CANCELLED;
				}
				
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				
				this.stopSelf();
			}
		}

	    return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			
			if (prefixString("action.LOAD").equals(action)){
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(prefixExtra(
						"FILENAME"));
				// Without the extra the limit is 86400000 ms, i.e. 24 hours; createLoadIntent
				// passes 0 instead, which loadPlaylist treats as no limit.
				final long maxAgeMillis = intent.getLongExtra(prefixExtra(
						"MAX_AGE_MILLISECS"), 86400000L);
				
				// A missing or empty name ends the request with ERROR_LOADING and an error
				// broadcast.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				
				// Checked after loading finishes, so a cancel that arrives mid-load wins even if a
				// playlist was read; the expander test covers one left from an earlier EXPAND in
				// this instance.
				if (cancelled || (playlistLoader != null && 
						playlistLoader.isCancelled()) || playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist == null) {
					Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(prefixString(
					"broadcast.PLAYLIST_NOT_LOADED"));
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					notLoadedIntent.putExtra(prefixExtra(
							"STATUS"), status.name());
					notLoadedIntent.putExtra(prefixExtra(
							"FILENAME"), filename);
					broadcastManager.sendBroadcast(notLoadedIntent);
				} else {
					if (playlist != null) {
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(prefixString(
						"broadcast.PLAYLIST_LOADED"));
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Stored before the broadcast so a receiver that calls getLoadedPlaylist
						// on receipt sees the new playlist.
						setLoadedPlaylist(playlist);
						loadedIntent.putExtra(prefixExtra(
								"FILENAME"), filename);
						loadedIntent.putExtra(prefixExtra(
								"PLAYLIST_ID"), playlist.id);
						broadcastManager.sendBroadcast(loadedIntent);	
					}
				}
			} else if (prefixString("action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Uses the static playlist from the last successful LOAD or EXPAND; if there is
				// none, the request ends with ERROR_EXPANDING and a broadcast with neither
				// filename nor ID.
				final Playlist playlist = loadedPlaylist;
				
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				final String playlistID = playlist.id;
				// Each ID names a string array resource; the four arrays are read and handed to
				// addTracks in this order.
				final int filesResID = intent.getIntExtra(
						prefixExtra("FILES_RES_ID"), 0);
				final int titlesResID = intent.getIntExtra(
						prefixExtra("TITLES_RES_ID"), 0);
				final int descriptionsResID = intent.getIntExtra(
						prefixExtra("DESCRIPTIONS_RES_ID"), 0);
				final int trackTypesResID = intent.getIntExtra(
						prefixExtra("TRACK_TYPES_RES_ID"), 0);
				final String filename = intent.getStringExtra(prefixExtra(
						"FILENAME"));
				// A null filename passes this test, but savePlaylist then rejects it and reports
				// ERROR_SAVING.
				final boolean save = !"".equals(filename) && 
						intent.getBooleanExtra(prefixExtra(
								"SAVE_AFTER_EXPANDING"), false);
				
				Playlist expandedPlaylist;
				
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					
					expandedPlaylist = null;
					return;
				} else  if (playlist != null) {
					final Resources rsc = getResources();
					
					if (rsc != null ) {
						// A fresh expander takes the ID and title through its constructor, and
						// description, image and author are copied below, so the built playlist
						// keeps the loaded playlist's metadata while gaining the resource tracks.
						playlistExpander = new PlaylistExpander(playlist.id, 
								playlist.title);
						
						if (playlistExpander != null) {
							final String[] files = rsc.getStringArray(filesResID);
							final String[] titles = rsc.getStringArray(titlesResID);
							final String[] descriptions = rsc.getStringArray(descriptionsResID);
							final String[] trackTypes = rsc.getStringArray(
									trackTypesResID);
							
							// then expand playlist with new files
							playlistExpander.description = playlist.description;
							playlistExpander.imageUrl = playlist.imageUrl;
							playlistExpander.author = playlist.author;
							
							playlistExpander.title = playlist.title;
							expandedPlaylist = playlistExpander.
									addTracks(files,
											titles,
											descriptions,
											trackTypes).build();
						} else {
							expandedPlaylist = null;
						}
					} else {
						expandedPlaylist = null;
					}
				} else {
					expandedPlaylist = null;
				}
							
				// A cancel during addTracks or build reports CANCELLED_EXPANDING even when a
				// playlist was built, and nothing is stored, broadcast as expanded or saved.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistID);
				} else {
					if (expandedPlaylist != null) {
						// EXPANDED is recorded and AudioService notified before the broadcast and
						// the optional save; saving then moves status on to SAVING and then SAVED
						// or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						if (expandedPlaylist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(prefixString(
							"broadcast.PLAYLIST_EXPANDED"));
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setLoadedPlaylist(expandedPlaylist);
							expandedIntent.putExtra(prefixExtra(
									"PLAYLIST_ID"), expandedPlaylist.id);
							broadcastManager.sendBroadcast(expandedIntent);	
						}
						
						if (save) { savePlaylist(expandedPlaylist, filename) ; }
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				}
			} else if (prefixString("action.SAVE").equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				// Saves the static playlist; if there is none or the name is missing, savePlaylist
				// reports ERROR_SAVING.
				savePlaylist(loadedPlaylist, intent.getStringExtra(
						prefixExtra("FILENAME")));
			} 
		}
	}
	
	/**
	 * Opens the file first to get its stored timestamp and reads the body only when the age check
	 * passes. Status ends as FRESH, STALE, NOT_FOUND or ERROR_LOADING; if the loader is cancelled
	 * or reports failure without throwing, status stays LOADING and null is returned. Example:
	 * with the default limit of 86400000 ms, a file stamped 1000 ms before now has age 1000 and is
	 * read; a timestamp later than now gives a negative age and counts as stale unless the limit
	 * is 0 or less.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		playlistLoader = new PlaylistLoader();
		
		if (playlistLoader != null) {
			Playlist playlist = null;
			
			try {
				// Taken before open so time spent opening does not add to the measured age.
				final long now = System.currentTimeMillis();
				playlistLoader.open(this, filename);
				
				if ( ! playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					long age = now - playlistLoader.timestamp;
					// a max age of zero or less accepts any age
					if (maxAgeMillis <= 0L ||
							(age >= 0L && age <= maxAgeMillis)) {
						playlist = playlistLoader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
			
			return playlist;
		} else {
			return null;
		}
	}
	

	/**
	 * A new loader wraps the playlist for writing; on success status becomes SAVED and
	 * PLAYLIST_SAVED is broadcast, while null input or an IOException falls through to
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new PlaylistLoader(playlist);
			
			if (playlistLoader != null)	{		
				try {
					playlistLoader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					
					return;
				} catch (IOException e) { e.printStackTrace();	}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	/**
	 * Reads the status last written by setStatus from the shared preferences file, giving UNKNOWN
	 * when none has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(
				"com.brirenex.lgufanberspploffline.Audioplayer_1588938815_dba3157091.PlaylistManager", MODE_PRIVATE);
		
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString(
					"STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || 
				status == PlaylistStatus.EXPANDING;
	}
	
	
	static boolean isExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.EXPANDING; 
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || 
				status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Keeps the field, used in broadcasts, and the stored copy, used by readStatus, in step;
	 * saveStatus uses commit, which writes synchronously, so the stored value is current when this
	 * returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus("STATUS", status);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences sPrefs = getSharedPreferences(
				"com.brirenex.lgufanberspploffline.Audioplayer_1588938815_dba3157091.PlaylistManager", MODE_PRIVATE);
		
		if (sPrefs != null) {
			SharedPreferences.Editor editor = sPrefs.edit();
			
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra carries the current status name so receivers can tell which stage failed or
	 * was cancelled; filename and playlist ID are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent intent = new Intent();
		intent.setAction(prefixString(
				"broadcast.ERROR"));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(prefixExtra("STATUS"), status.name());
		
		if (filename != null) {
			intent.putExtra(prefixExtra("FILENAME"), filename);
		}
		
		if (playlistID != null) {
			intent.putExtra(prefixExtra("PLAYLIST_ID"), playlistID);
		}
		
		broadcastManager.sendBroadcast(intent);
	}
	
	
	private void broadcastPlaylistSaved(String filename) {
		Intent savedIntent = new Intent();
		savedIntent.setAction(prefixString(
				"broadcast.PLAYLIST_SAVED"));
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(prefixExtra("FILENAME"), filename);
		broadcastManager.sendBroadcast(savedIntent);
	}

	/**
	 * Public so receivers can build the action strings of the broadcasts; actions and broadcasts
	 * both use this prefix followed by a suffix.
	 */
	public static String getActionPrefix() {
		return "com.brirenex.lgufanberspploffline.Audioplayer_1588938815_dba3157091.PlaylistManager.";
	}
	
	private static String prefixString(String suffix) {
		return getActionPrefix() + suffix;
	}
	
	// extra keys use a shorter prefix than actions and broadcasts
	private static String prefixExtra(String name) {
		return "com.brirenex.lgufanberspploffline.PlaylistManager.extra." + name;
	}
	
	@Override
	public void onDestroy() {
		// The loader is left alone while status is SAVING so an unfinished write is not cancelled
		// as the service goes down; a pending or running expander is cancelled in every state.
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (
				playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.state = PlaylistLoader.State.CANCELLED;
		}
		
		if (playlistExpander != null && (playlistExpander.isPending() || 
				playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * Sets a max age of 0, so the file is accepted however old it is.
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent intent = new Intent(prefixString("action.LOAD"), null, 
				ctx, Audioplayer_1588938815_dba3157091_PlaylistManager.class);
		intent.putExtra(prefixExtra("FILENAME"), filename);
		intent.putExtra(prefixExtra("MAX_AGE_MILLISECS"), 0L);
		
		return intent;
	}
}
