package com.brirenex.lgufanberspploffline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE one intent at a time on the worker thread. CANCEL takes effect in
 * onStartCommand instead. The status lives both in a field and in SharedPreferences, so the static
 * helpers can read it through any context.
 */
public class Audioplayer_1588940417_e53878568d_PlaylistManager extends IntentService
{
  public static final String ACTION_LOAD   = "com.brirenex.lgufanberspploffline.Audioplayer_1588940417_e53878568d.PlaylistManager.action.LOAD";
  public static final String ACTION_EXPAND = "com.brirenex.lgufanberspploffline.Audioplayer_1588940417_e53878568d.PlaylistManager.action.EXPAND";
  public static final String ACTION_SAVE   = "com.brirenex.lgufanberspploffline.Audioplayer_1588940417_e53878568d.PlaylistManager.action.SAVE";
  public static final String ACTION_CANCEL = "com.brirenex.lgufanberspploffline.Audioplayer_1588940417_e53878568d.PlaylistManager.action.CANCEL";
  
  private static final String BROADCAST_PREFIX          = "com.brirenex.lgufanberspploffline.Audioplayer_1588940417_e53878568d.PlaylistManager.broadcast.";  
  public  static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
  public  static final String BROADCAST_PLAYLIST_NOT_LOADED       = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
  public  static final String BROADCAST_PLAYLIST_EXPANDED         = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
  public  static final String BROADCAST_PLAYLIST_SAVED            = BROADCAST_PREFIX + "PLAYLIST_SAVED";
  public  static final String BROADCAST_ERROR                     = BROADCAST_PREFIX + "ERROR";
  
  public  static final String EXTRA_FILENAME               = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME";
  public  static final String EXTRA_MAX_AGE_MILLISECS      = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS";
  public  static final String EXTRA_SAVE_AFTER_EXPANDING   = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  public  static final String EXTRA_PLAYLIST_ID            = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID";
  public  static final String EXTRA_FILES_RES_ID           = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILES_RES_ID";
  public  static final String EXTRA_TITLES_RES_ID          = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TITLES_RES_ID";
  public  static final String EXTRA_DESCRIPTIONS_RES_ID    = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public  static final String EXTRA_TRACK_TYPES_RES_ID     = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  public  static final String EXTRA_STATUS                 = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.STATUS";
  
  private static final String STATUS_VALUE   = "STATUS";
  private static final String PREFS_FILENAME = "com.brirenex.lgufanberspploffline.Audioplayer_1588940417_e53878568d.PlaylistManager";
  
  /** the default expiration period is 1 day */
  public static final long DEFAULT_MAX_AGE_MILLISECS = (24L * 60L * 60L * 1000L);
  
  
  /** current status of this service */
  private volatile PlaylistStatus   status = PlaylistStatus.UNKNOWN;
  
  /** playlist broadcaster */
  private android.support.v4.content.LocalBroadcastManager broadcaster;
  
  /** static reference to the current playlist */
  private static Playlist currentPlaylist;
  
  /** get a reference to the current playlist */
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /** set the static reference to the current playlist */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * EXPANDING also counts as loading. This reads the persisted status, so a value left behind by a
   * service that stopped mid-operation is still reported.
   */
  static boolean isLoading(ContextWrapper sender)
  {
    final PlaylistStatus status = readStatus(sender);
    return (PlaylistStatus.LOADING   == status)
    ||     (PlaylistStatus.EXPANDING == status);
  }
  
  static boolean isExpanding(ContextWrapper sender)
  {
    final PlaylistStatus status = readStatus(sender);
    return (PlaylistStatus.EXPANDING == status);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper sender)
  {
    final PlaylistStatus status = readStatus(sender);
    return (PlaylistStatus.SAVING    == status)
    ||     (PlaylistStatus.EXPANDING == status);
  }
  
  /** current instance of a playlist loader */
  private volatile Playlist.PlaylistLoader   loader;
  
  /** current instance of a playlist expander */
  private volatile Playlist.PlaylistExpander expander;
  
  /** flag whether this service was cancelled */
  private volatile boolean cancelled;
  
  /**
   * Creates the service with a named worker thread.
   */
  public Audioplayer_1588940417_e53878568d_PlaylistManager()
  {
    super("Audioplayer_1588940417_e53878568d_PlaylistManager");
  }
  
  /**
   * Creates an intent to load a playlist
   * @param context        context allowing access to application-specific
   *                       resources
   * @param filename       name of playlist file
   * @return intent that can be used by the Android (system) event loop
   *         to initiate an asynchronous load of a playlist
   */
  static Intent buildLoadIntent(Context context,
                                String filename)
  {
    Intent intent = null;
    
    intent = new Intent(ACTION_LOAD, null, context,
                        Audioplayer_1588940417_e53878568d_PlaylistManager.class);
    
    intent.putExtra(EXTRA_FILENAME, filename);
    // Max age 0 accepts cached data of any age. The one-day default applies only when this extra
    // is absent.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    
    return intent;
  } // end buildLoadIntent
  
  /**
   * Loads a playlist AFTER retrieving it from a file
   * @param filename       name of playlist file
   * @param max_age_millis maximum age of cached playlist. If this age is
   *                       exceeded, no playlist is returned.
   *                       Zero or negative values for this
   *                       parameter indicate that (cached) data of
   *                       any age are to be used
   * @return playlist or null, if this operation failed
   */
  private Playlist loadPlaylist(String filename,
                                long   max_age_millis)
  {
    Playlist result = null;
    
    loader = new Playlist.PlaylistLoader();
    
    if (loader != null)
    {
      try
      {
        // The time is taken before the read, so time spent reading is not counted as age.
        final long CURRENT_TIME = System.currentTimeMillis();
        
        loader.open(this, filename);
        
        // On cancel or failure the result stays null and the status is left as it was, which is
        // LOADING when called from onHandleIntent.
        if (  (! loader.isCancelled()) &&
              (! loader.hasFailed())   )
        {
          final long AGE = (CURRENT_TIME - loader.timestamp);
          
          // A negative age (timestamp later than CURRENT_TIME) counts as stale unless max age <=
          // 0. With max 86,400,000 and an age of 90,000,000 ms, the status becomes STALE and null
          // is returned.
          if (  (max_age_millis <= 0) ||
                (  (AGE >= 0)           &&
                   (AGE <= max_age_millis) )   )
          {
            result = loader.read(this);
            
            setStatus(PlaylistStatus.FRESH);
            
            AudioService.onPlaylistLoaded(result);
          }
          else
          {
            setStatus(PlaylistStatus.STALE);
          }
        }
      }
      catch (FileNotFoundException fnfe)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    
    return result;
  } // end loadPlaylist
  
  /** get the prefix each action must have and each corresponding broadcast
   *  action constant must have
   *  @return action prefix
   */
  public static String getActionPrefix()
  {
    // Every ACTION_ and BROADCAST_ constant starts with this string.
    return "com.brirenex.lgufanberspploffline.Audioplayer_1588940417_e53878568d.PlaylistManager.";
  } // end getActionPrefix
  
  /**
   * Saves a playlist
   * @param playlist       playlist instance
   * @param filename       name of playlist file
   */
  private void savePlaylist(Playlist playlist,
                            String   filename)
  {
    // A null playlist, or a null or empty filename, skips the write and ends in ERROR_SAVING.
    if (  (playlist != null) &&
          (filename != null) &&
          ("".equals(filename)   == false) )
    {
      setStatus(PlaylistStatus.SAVING);
      
      // Reuses the loader field, so onStartCommand and onDestroy see the writer. onDestroy leaves
      // it running while the status is SAVING.
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader != null)
      {
        try
        {
          loader.write(this, filename);
          
          setStatus(PlaylistStatus.SAVED);
          
          sendSavedBroadcast(filename);
          
          // done
          return;
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
      }
    }
    
    setStatus(PlaylistStatus.ERROR_SAVING);
    
    sendErrorBroadcast(filename, null);
  } // end savePlaylist
  
  /**
   * Reads the current status of the PlaylistManager service from
   * persistent storage
   * @param sender         sender context needed in order to be able to use
   *                       the Android SharedPreferences API
   * @return current status
   */
  static PlaylistStatus readStatus(ContextWrapper sender)
  {
    PlaylistStatus status       = PlaylistStatus.UNKNOWN;

    SharedPreferences prefs = sender.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    
    if (  (prefs            != null) &&
          (prefs.contains(STATUS_VALUE)) )
    {
      // valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
      // constant name.
      status =
        PlaylistStatus.valueOf
        ( prefs.getString(STATUS_VALUE,
                          PlaylistStatus.UNKNOWN.name()) );
    } // end if
    
    return status;
  } // end readStatus
  
  /**
   * Save the current status of the PlaylistManager service to
   * persistent storage
   * @param key
   * @param status
   */
  private void saveStatus(String key, PlaylistStatus status)
  {
    SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      
      if (editor != null)
      {
        editor.putString(key, status.name());
        // commit writes synchronously, so a readStatus right after this sees the new value.
        editor.commit();
      } // end if
    } // end if
  } // end saveStatus
  
  /**
   * Set the current status of this service
   * @param status
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    saveStatus(STATUS_VALUE, status);
  } // end setStatus
  
  /**
   * Sends a broadcast that the playlist has been saved
   * @param filename
   */
  private void sendSavedBroadcast(String filename)
  {
    Intent intent = new Intent();
    
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    
    broadcaster.sendBroadcast(intent);
  } // end sendSavedBroadcast
  
  /**
   * Sends a broadcast that an operation on the playlist has failed
   * @param filename
   * @param playlist_id
   */
  private void sendErrorBroadcast(String filename, String playlist_id)
  {
    Intent intent = new Intent();

    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // The status is read at send time, so callers set it before calling.
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null)
    {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlist_id != null)
    {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
    }
    broadcaster.sendBroadcast(intent);
  } // end sendErrorBroadcast
  
  @Override
  /**
   * Called once to allow this service to get instantiated for use
   */
  public void onCreate()
  {
    super.onCreate();
    
    // Set before any intent reaches onHandleIntent. Every broadcast depends on it.
    broadcaster =
      android.support.v4.content.LocalBroadcastManager.getInstance(this);
    
  } // end onCreate
  
  /**
   * Called once to allow this service to perform any cleanup needed
   * before it "dies"
   */
  @Override
  public void onDestroy()
  {
    PlaylistStatus status = this.status;
    
    // A loader in SAVING is writing a file and is not interrupted. Only reads are cancelled, by
    // setting their state directly.
    if (  (  (PlaylistStatus.SAVING != status)            &&
             (null                  != loader)   ) &&
          (  (loader.isPending())   ||
             (loader.isRunning())   )   )
    {
      Playlist.PlaylistLoader.State
        req_state = Playlist.PlaylistLoader.State.CANCELLED;
      
      loader.state = req_state;
    }
    
    if (  (null != expander) &&
          (  (expander.isPending()) ||
             (expander.isRunning()) )   )
    {
      expander.cancel();
    }
    
    super.onDestroy();
    
  } // end onDestroy
  
  /**
   * Called multiple times in order to start a certain operation.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    Playlist playlist = null;
    
    if (intent !=null)
    {
      String action = intent.getAction();
      
      if (ACTION_LOAD.equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        
        final String FILENAME =
          intent.getStringExtra(EXTRA_FILENAME);
       
        // buildLoadIntent always supplies 0 here, which means any age.
        final long   MAX_AGE_MILLIS =
          intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                              DEFAULT_MAX_AGE_MILLISECS);
        
        // A missing or empty filename gives ERROR_LOADING without any read.
        if (  (FILENAME == null) ||
              ("".equals(FILENAME)) )
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          sendErrorBroadcast(FILENAME, null);
        }
        else
        {
          playlist = loadPlaylist(FILENAME, MAX_AGE_MILLIS);
          
          // The flags are checked after the load because CANCEL can set them from onStartCommand
          // while it runs. Any of them gives CANCELLED_LOADING even if a playlist was read.
          if ( (cancelled           == false) &&
               ( (loader                 == null) ||
                 (loader.isCancelled() == false) ) &&
               ( (expander               == null) ||
                 (expander.isCancelled() == false) )   )
          {
            if (playlist != null)
            {
              if (playlist != null)
              {
                Intent i = new Intent();

                i.setAction(BROADCAST_PLAYLIST_LOADED);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                // Stored before the broadcast so receivers can fetch it with getCurrentPlaylist.
                // The intent carries only the filename and id.
                Audioplayer_1588940417_e53878568d_PlaylistManager.setCurrentPlaylist(playlist);
                i.putExtra(EXTRA_FILENAME,    FILENAME);
                i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcaster.sendBroadcast(i);
              }
            }
            else
            {
              Intent i = new Intent();

              i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
              i.addCategory(Intent.CATEGORY_DEFAULT);
              // Here the status is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if the loader
              // failed.
              i.putExtra(EXTRA_STATUS, status.name());
              i.putExtra(EXTRA_FILENAME, FILENAME);
              broadcaster.sendBroadcast(i);
            }
          }
          else
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            sendErrorBroadcast(FILENAME, null);
          }
        } // end else
      } // end if
      else if (ACTION_EXPAND.equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        
        // Builds a new playlist from the current one's id, name, title, author, description and
        // imageUrl, plus tracks from four string-array resources.
        final Playlist current = getCurrentPlaylist();
        
        if (current != null)
        {
          String playlist_id = current.id;
          
          // Absent resource ids default to 0. 0 is no valid resource id, so getStringArray throws
          // Resources.NotFoundException.
          final int FILES_RES_ID =
            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int TITLES_RES_ID =
            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int DESCRIPTIONS_RES_ID =
            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int TRACK_TYPES_RES_ID =
            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          
          final String FILENAME =
            intent.getStringExtra(EXTRA_FILENAME);
         
          // An empty filename disables saving. A null filename does not, and then ends in
          // ERROR_SAVING inside savePlaylist.
          final boolean SAVE_AFTER_EXPANDING =
            ( ("".equals(FILENAME)) ? false
              : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) );
          
          // This flag is checked only before expansion. A cancel during the build is caught
          // afterwards through expander.isCancelled.
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, current.id);
            return;
          }
          else
          {
            final Resources res = getResources();
            
            if (res != null)
            {
              expander =
                new Playlist.PlaylistExpander(current.id,
                                              current.name);
              
              if (expander != null)
              {
                final String[] FILES = 
                  res.getStringArray(FILES_RES_ID);
                
                final String[] TITLES = 
                  res.getStringArray(TITLES_RES_ID);
                
                final String[] DESCRIPTIONS = 
                  res.getStringArray(DESCRIPTIONS_RES_ID);
                
                final String[] TRACK_TYPES = 
                  res.getStringArray(TRACK_TYPES_RES_ID);
                
                expander.title       = current.title;
                expander.author      = current.author;
                expander.description = current.description;
                expander.imageUrl    = current.imageUrl;
                
                playlist =
                  expander.addTracks(FILES, TITLES,
                                     DESCRIPTIONS, TRACK_TYPES).build();
              }
            }
          }
          
          // Cancellation wins over a playlist that was built.
          if ( (expander != null) &&
               (expander.isCancelled() == true) )
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, playlist_id);
          }
          else if (playlist == null)
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            sendErrorBroadcast(null, playlist_id);
          }
          else
          {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(playlist);
            
            if (playlist != null)
            {
              Intent i = new Intent();

              i.setAction(BROADCAST_PLAYLIST_EXPANDED);
              i.addCategory(Intent.CATEGORY_DEFAULT);
              // Replaces the current playlist with the expanded one before broadcasting.
              Audioplayer_1588940417_e53878568d_PlaylistManager.setCurrentPlaylist(playlist);
              i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcaster.sendBroadcast(i);
            }
            
            // Saving runs after the EXPANDED broadcast, so the status goes EXPANDED, then SAVING,
            // then SAVED or ERROR_SAVING.
            if (SAVE_AFTER_EXPANDING)
            {
              savePlaylist(playlist, FILENAME);
            }
          }
        }
        else
        {
          // With no current playlist there is nothing to expand. The error broadcast carries
          // neither a filename nor an id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          sendErrorBroadcast(null, null);
        }
      } // end else if
      else if (ACTION_SAVE.equals(action))
      {
        // SAVING is set again inside savePlaylist. A null current playlist ends in ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        
        final String FILENAME =
          intent.getStringExtra(EXTRA_FILENAME);
        
        playlist = getCurrentPlaylist();
        
        savePlaylist(playlist, FILENAME);
        
      } // end else if
      else if (ACTION_CANCEL.equals(action))
      {
        // cancellation is handled in onStartCommand
      } // end else if
    } // end if
    
  } // end onHandleIntent

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread as each intent arrives, so CANCEL acts at once instead of waiting
    // behind queued work.
    if ((intent != null) &&
         (ACTION_CANCEL.equals(intent.getAction())) )
    {
      cancelled = true;

      if (loader != null)
      {
        Playlist.PlaylistLoader.State
          req_state = Playlist.PlaylistLoader.State.CANCELLED;

        loader.state = req_state;
      }

      if (expander != null)
      {
        expander.cancel();
      }

      // stopSelf() without a start id stops the service even with intents still queued. onDestroy
      // then cancels anything still running.
      stopSelf();
    }

    // CANCEL is still passed to super, so it is queued and then ignored by onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }
  
} // end class PlaylistManager
