/*
 * Runs playlist work on the IntentService worker thread. LOAD reads a playlist file, EXPAND
 * appends tracks from string-array resources to the current playlist, and SAVE writes the current
 * playlist to a file. Each step records a PlaylistStatus both in a field and in private
 * SharedPreferences, so static helpers can report progress to other components, and outcomes are
 * announced through local broadcasts. The loaded or expanded playlist is kept in a static field
 * that every caller shares. A CANCEL intent is caught in onStartCommand on the main thread and
 * stops the running loader or expander through shared volatile state.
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
 * An {@link IntentService} subclass for loading a playlist in a background thread. Save status in SharedPreferences.
 */
public class Audioplayer_Core_PlaylistManager extends IntentService
{
	private LocalBroadcastManager broadcastManager;
	/**
	 * Written on the worker thread and read on the main thread in onDestroy, hence volatile.
	 * Broadcasts copy its name into the STATUS extra, so it must be set before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Used both for reading (LOAD) and for writing (savePlaylist); onDestroy and onStartCommand
	 * cancel whichever one it currently holds.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent in onStartCommand, and checked by LOAD and EXPAND once their
	 * work is done.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so the playlist outlives this service instance and every caller of
	 * getCurrentPlaylist in the process sees the same one.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Sets a maximum age of 0, which loadPlaylist treats as no age limit, so the file is read
	 * however old it is.
	 */
	static Intent createLoadIntent( final Context context, final String filename )
	{
		final Intent intent = new Intent( "com.brirenex.lgufanberspploffline.Audioplayer_1588940095_0116a7fa17.PlaylistManager.action.LOAD", null, context, Audioplayer_Core_PlaylistManager.class );
    	intent.putExtra( "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME", filename );
    	intent.putExtra( "com.brirenex.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L );
    	return intent;
	}
	
	/**
	 * Opens the file, then reads it only if it is fresh. With maxAgeMillisecs 86400000 and a
	 * timestamp two hours old, age is 7200000 and the playlist is read. If age exceeds the limit
	 * or is negative (a timestamp in the future), the status becomes STALE and null is returned. A
	 * cancelled or failed open returns null and leaves the status unchanged.
	 */
	private Playlist loadPlaylist( final String filename, final long maxAgeMillisecs )
	{
    	Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
    	if( loader != null )
    	{
		    PlaylistStatus errorStatus;
    		try
    		{
    			final long now = System.currentTimeMillis();

            	loader.open( this, filename );
    			if( loader.isCancelled() || loader.hasFailed() )
    				return playlist;
    			
	        	final long age = now - loader.timestamp;
	        	if( maxAgeMillisecs <= 0 || ( age >= 0 && age <= maxAgeMillisecs ) )
	        	{
	    			playlist = loader.read( this );
	            	setStatus( PlaylistStatus.FRESH );

	            	// AudioService is notified before onHandleIntent stores the playlist as
	            	// current and broadcasts it.
	            	AudioService.onPlaylistLoaded( playlist );
	        	}
	        	else
	            	setStatus( PlaylistStatus.STALE );
	        	return playlist;
    		}
    		catch( FileNotFoundException e )
    		{
    			// A missing file is reported as NOT_FOUND rather than as a load error. This catch
    			// must come before the IOException one because FileNotFoundException is its
    			// subclass.
    			errorStatus = PlaylistStatus.NOT_FOUND;
    		}
    		catch( IOException e )
    		{
    			e.printStackTrace();
    			
		        errorStatus = PlaylistStatus.ERROR_LOADING;
    		}
		    // Reached only from the catch blocks; the status set here is what onHandleIntent sends
		    // in PLAYLIST_NOT_LOADED.
		    setStatus( errorStatus );
    	}
    	
    	return playlist;
	}

	/**
	 * Returns the status last committed by setStatus, possibly by an earlier service instance, or
	 * UNKNOWN if nothing has been stored yet.
	 */
	static PlaylistStatus getStatus( final ContextWrapper cw )
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPrefs = cw.getSharedPreferences( "com.brirenex.lgufanberspploffline.Audioplayer_1588940095_0116a7fa17.PlaylistManager", Context.MODE_PRIVATE );
	    if( sharedPrefs != null && sharedPrefs.contains( "STATUS" ) )
	    	status = PlaylistStatus.valueOf( sharedPrefs.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
	        
		return status;
	}
	
	/**
	 * These checks read SharedPreferences through getStatus, so they reflect the last committed
	 * status rather than this instance's field.
	 */
	static boolean isLoadingOrExpanding( final ContextWrapper cw )
	{
		final PlaylistStatus status = getStatus( cw );
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding( final ContextWrapper cw )
	{
		final PlaylistStatus status = getStatus( cw );
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding( final ContextWrapper cw )
	{
		return getStatus( cw ) == PlaylistStatus.EXPANDING;
	}
	
	public static String getActionPrefix()
	{
		return "com.brirenex.lgufanberspploffline.Audioplayer_1588940095_0116a7fa17.PlaylistManager.";
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist( final Playlist playlist )
	{
		currentPlaylist = playlist;
	}
	
	public Audioplayer_Core_PlaylistManager()
	{
		super( "Audioplayer_1588940095_0116a7fa17_PlaylistManager" );
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Created here and not in the constructor, because the service Context can be used only
		// once onCreate runs.
		broadcastManager = LocalBroadcastManager.getInstance( this );
	}
	
	@Override
	public void onDestroy()
	{
		// While SAVING, the loader is the writer created by savePlaylist, so it is left to finish.
		// Otherwise a pending or running reader is marked cancelled. The expander is cancelled in
		// either case.
		if( status != PlaylistStatus.SAVING )
		{
			if( loader != null )
				if( loader.isPending() || loader.isRunning() )
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if( expander != null )
			if( expander.isPending() || expander.isRunning() )
				expander.cancel();
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent( final Intent intent )
	{
		// Runs on the worker thread, handling one intent at a time in arrival order.
		if( intent != null )
		{
			final String action = intent.getAction();
			if( "com.brirenex.lgufanberspploffline.Audioplayer_1588940095_0116a7fa17.PlaylistManager.action.LOAD".equals( action ) )
			{
            	setStatus( PlaylistStatus.LOADING );
				
            	final String filename = intent.getStringExtra( "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME" );
            	// defaults to one day
            	final long maxAgeMillisecs = intent.getLongExtra( "com.brirenex.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L );
            	Playlist playlist = null;
            	// A null or empty filename fails at once with ERROR_LOADING and an ERROR
            	// broadcast, which omits the filename when it is null.
            	if( filename != null && !"".equals( filename ) )
            	{
            		playlist = loadPlaylist( filename, maxAgeMillisecs );
            		// Cancellation takes priority over any result: even a playlist that was
            		// already read is dropped, and CANCELLED_LOADING is broadcast instead.
            		if( cancelled || ( loader != null && loader.isCancelled() ) || ( expander != null && expander.isCancelled() ) )
                	{
		        		setStatus( PlaylistStatus.CANCELLED_LOADING );
		            	broadcastError( filename, null );
		            	return;
                	}
            	}
            	else
            	{
            		setStatus( PlaylistStatus.ERROR_LOADING );
        			broadcastError( filename, null );
            		return;
            	}
            	// A null playlist here means STALE, NOT_FOUND or ERROR_LOADING, or a failed open
            	// that left the status at LOADING. That status is sent in PLAYLIST_NOT_LOADED.
            	if( playlist != null )
            	{
            		if( playlist != null )
            		{
		                final Intent broadcast = new Intent();
		                broadcast.setAction( "com.brirenex.lgufanberspploffline.Audioplayer_1588940095_0116a7fa17.PlaylistManager.broadcast.PLAYLIST_LOADED" );
		                broadcast.addCategory( Intent.CATEGORY_DEFAULT );
		                // Stored as current before the broadcast is sent, so receivers that call
		                // getCurrentPlaylist see the new playlist.
		                setCurrentPlaylist( playlist );
		                broadcast.putExtra( "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME", filename );
		                broadcast.putExtra( "com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID", playlist.id );
		                broadcastManager.sendBroadcast( broadcast );
            		}
            	}
            	else
            	{
	                final Intent broadcast = new Intent();
	                broadcast.setAction( "com.brirenex.lgufanberspploffline.Audioplayer_1588940095_0116a7fa17.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
	                broadcast.addCategory( Intent.CATEGORY_DEFAULT );
	                broadcast.putExtra( "com.brirenex.lgufanberspploffline.PlaylistManager.extra.STATUS", status.name() );
	                broadcast.putExtra( "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME", filename );
	                broadcastManager.sendBroadcast( broadcast );
            	}
            }
			else if( "com.brirenex.lgufanberspploffline.Audioplayer_1588940095_0116a7fa17.PlaylistManager.action.EXPAND".equals( action ) )
			{
	            setStatus( PlaylistStatus.EXPANDING );
				
	            Playlist playlist = null;
            	
		        // EXPAND needs a current playlist. Without one it fails with ERROR_EXPANDING and a
		        // broadcast that carries neither a filename nor an id.
		        final Playlist currentPlaylist = getCurrentPlaylist();
		        if( currentPlaylist != null )
		        {
            		// Saved here because the error broadcasts after expansion still need the
            		// original id.
            		final String existingPlaylistId = currentPlaylist.id;
		        	// Each extra names a string-array resource; the four arrays are passed to
		        	// addTracks together.
		        	final int filesResId = intent.getIntExtra( "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILES_RES_ID", 0 );
		        	final int titlesResId = intent.getIntExtra( "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TITLES_RES_ID", 0 );
		        	final int descriptionsResId = intent.getIntExtra( "com.brirenex.lgufanberspploffline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
		        	final int trackTypesResId = intent.getIntExtra( "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );
		        	final String filename = intent.getStringExtra( "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME" );
		        	// When the flag is set, a null filename still passes this test; savePlaylist
		        	// then reports ERROR_SAVING.
		        	final boolean saveAfterExpanding = !"".equals( filename ) && intent.getBooleanExtra( "com.brirenex.lgufanberspploffline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false );
		        	// Catches a cancel that arrived before expansion began.
		        	if( cancelled )
		        	{
		        		setStatus( PlaylistStatus.CANCELLED_EXPANDING );
		            	broadcastError( null, currentPlaylist.id );
		            	return;
		        	}
		        	else if( currentPlaylist != null )
		        	{
		        		final Resources res = getResources();
		            	if( res != null )
		            	{
		            		// The expander is given the current playlist's id and title; the rest
		            		// of the metadata is copied below.
		            		expander = new Playlist.PlaylistExpander( currentPlaylist.id, currentPlaylist.title );
		                	if( expander != null )
		                	{
				        		final String[] files = res.getStringArray( filesResId );
				        		final String[] titles = res.getStringArray( titlesResId );
				        		final String[] descriptions = res.getStringArray( descriptionsResId );
				        		final String[] trackTypes = res.getStringArray( trackTypesResId );

				        		// copy the metadata of the current playlist
				        		expander.title = currentPlaylist.title;
				        		expander.author = currentPlaylist.author;
				        		expander.description = currentPlaylist.description;
				        		expander.imageUrl = currentPlaylist.imageUrl;
				        		// A null result from build() is reported below as ERROR_EXPANDING.
				        		playlist = expander.addTracks( files, titles, descriptions, trackTypes ).build();
		                	}
		            	}
		        	}
		        	
                	// A cancel during expansion discards the result, even if build() produced a
                	// playlist.
                	if( expander != null && expander.isCancelled() )
                	{
		        		setStatus( PlaylistStatus.CANCELLED_EXPANDING );
		            	broadcastError( null, existingPlaylistId );
		            	return;
                	}
            		
            		if( playlist != null )
            		{
		        		setStatus( PlaylistStatus.EXPANDED );
		        		// Receives the expanded playlist; the current playlist is
		        		// replaced only below.
		        		AudioService.onPlaylistExpanded( playlist );
		            	if( playlist != null )
		            	{
			                final Intent broadcast = new Intent();
			                broadcast.setAction( "com.brirenex.lgufanberspploffline.Audioplayer_1588940095_0116a7fa17.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			                broadcast.addCategory( Intent.CATEGORY_DEFAULT );
			                setCurrentPlaylist( playlist );
			                broadcast.putExtra( "com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID", playlist.id );
			                broadcastManager.sendBroadcast( broadcast );
		            	}
		        		// Saving runs after the EXPANDED broadcast, moving the status on to SAVING
		        		// and then to SAVED or ERROR_SAVING.
		        		if( saveAfterExpanding )
		        			savePlaylist( playlist, filename );
                	}
		        	else
		        	{
		        		setStatus( PlaylistStatus.ERROR_EXPANDING );
		            	broadcastError( null, existingPlaylistId );
		        	}
		        }
		        else
		        {
	        		setStatus( PlaylistStatus.ERROR_EXPANDING );
	            	broadcastError( null, null );
		        }
	            return;
			}
			else if( "com.brirenex.lgufanberspploffline.Audioplayer_1588940095_0116a7fa17.PlaylistManager.action.SAVE".equals( action ) )
			{
        		// Saves whatever playlist is current; a null playlist or a null or empty filename
        		// ends in ERROR_SAVING.
        		setStatus( PlaylistStatus.SAVING );
				
		        final Playlist currentPlaylist = getCurrentPlaylist();
		        final String filename = intent.getStringExtra( "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME" );
                savePlaylist( currentPlaylist, filename );
	            return;
			}
			else if( "com.brirenex.lgufanberspploffline.Audioplayer_1588940095_0116a7fa17.PlaylistManager.action.CANCEL".equals( action ) )
			{
				// handled in onStartCommand
			}
		}
	}

	/**
	 * Writes through a PlaylistLoader that wraps the playlist. That loader also replaces the
	 * loader field, so onDestroy leaves it running while the status is SAVING. Success sets SAVED
	 * and sends PLAYLIST_SAVED. Invalid input or an IOException sets ERROR_SAVING and sends ERROR
	 * with the filename.
	 */
	private void savePlaylist( final Playlist playlist, final String filename )
	{
		PlaylistStatus newStatus;

		if( playlist == null || filename == null || "".equals( filename ) )
			newStatus = PlaylistStatus.ERROR_SAVING;
    	else
    	{
    		// Set again here because EXPAND reaches this method with the status at EXPANDED.
    		setStatus( PlaylistStatus.SAVING );

    		loader = new Playlist.PlaylistLoader( playlist );
            if( loader == null )
                return;
            
            try
            {
		    	loader.write( this, filename );
	    		newStatus = PlaylistStatus.SAVED;
            	setStatus( newStatus );
	            broadcastSaved( filename );
                return;
    		}
            catch( IOException e )
            {
        		e.printStackTrace();
            }
	        newStatus = PlaylistStatus.ERROR_SAVING;
    	}

        setStatus( newStatus );
    	broadcastError( filename, null );
	}
	
	/**
	 * CANCEL is handled here on the main thread because onHandleIntent sees an intent only after
	 * the running one has finished. The intent is still passed to super, so it is queued and later
	 * ignored by onHandleIntent.
	 */
	@Override
	public int onStartCommand( final Intent intent, final int flags, final int startId )
	{
	    if( intent != null && "com.brirenex.lgufanberspploffline.Audioplayer_1588940095_0116a7fa17.PlaylistManager.action.CANCEL".equals( intent.getAction() ) )
	    {
    		cancelled = true;
	    	if( loader != null )
    			loader.state = Playlist.PlaylistLoader.State.CANCELLED;
	    	if( expander != null )
	    		expander.cancel();
	    	stopSelf();
	    }
	    return super.onStartCommand( intent, flags, startId );
	}
	
	/**
	 * Updates the field that broadcasts read and persists the value for the static getStatus
	 * readers. Call it before broadcastError so the STATUS extra matches.
	 */
	private void setStatus( final PlaylistStatus status )
	{
		this.status = status;
		saveStatus( "STATUS", status );
	}
	
	private void saveStatus( final String key, final PlaylistStatus status )
	{
		final SharedPreferences sharedPrefs = getSharedPreferences( "com.brirenex.lgufanberspploffline.Audioplayer_1588940095_0116a7fa17.PlaylistManager", Context.MODE_PRIVATE );
	    if( sharedPrefs != null )
	    {
	        final SharedPreferences.Editor editor = sharedPrefs.edit();
	        if( editor != null )
	        {
	            editor.putString( key, status.name() );
	            // commit writes synchronously, so a getStatus call made right after setStatus sees
	            // the new value.
	            editor.commit();
	        }
	    }
	}
	
	/**
	 * FILENAME and PLAYLIST_ID are added only when non-null, so receivers must treat both as
	 * optional.
	 */
	private void broadcastError( final String filename, final String playlistId )
	{
        final Intent broadcast = new Intent();
        broadcast.setAction( "com.brirenex.lgufanberspploffline.Audioplayer_1588940095_0116a7fa17.PlaylistManager.broadcast.ERROR" );
        broadcast.addCategory( Intent.CATEGORY_DEFAULT );
        broadcast.putExtra( "com.brirenex.lgufanberspploffline.PlaylistManager.extra.STATUS", status.name() );
        if( filename != null )
        	broadcast.putExtra( "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME", filename );
        if( playlistId != null )
        	broadcast.putExtra( "com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID", playlistId );
        broadcastManager.sendBroadcast( broadcast );
	}

	private void broadcastSaved( final String filename )
	{
        final Intent broadcast = new Intent();
        broadcast.setAction( "com.brirenex.lgufanberspploffline.Audioplayer_1588940095_0116a7fa17.PlaylistManager.broadcast.PLAYLIST_SAVED" );
        broadcast.addCategory( Intent.CATEGORY_DEFAULT );
        broadcast.putExtra( "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME", filename );
        broadcastManager.sendBroadcast( broadcast );
	}
}
