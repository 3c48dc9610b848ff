/*
 * Runs playlist jobs one at a time on the IntentService worker thread: ACTION_LOAD reads a
 * playlist file through Playlist.PlaylistLoader, ACTION_EXPAND rebuilds the loaded playlist with
 * tracks from four string-array resources through Playlist.PlaylistExpander, and ACTION_SAVE
 * writes the loaded playlist back to a file. A successful load or expand stores its result in the
 * static loadedPlaylist, so expanding or saving needs an earlier load or a call to
 * setLoadedPlaylist. Each step records its PlaylistStatus in memory and in SharedPreferences, so
 * the static helpers can query it from other components. Results and failures go out as local
 * broadcasts. ACTION_CANCEL is acted on in onStartCommand on the main thread, which sets flags
 * that the worker checks.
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
 * An {@link IntentService} subclass for loading, expanding and persisting a playlist.
 *
 */
public class Audioplayer_1588942843_e093a195a9_PlaylistManager extends IntentService
{
   /**
    * onHandleIntent dispatches on these action strings, while onStartCommand intercepts
    * ACTION_CANCEL before the intent is queued.
    */
   private static final String ACTION_LOAD = "com.brirenex.lgufanberspploffline.Audioplayer_1588942843_e093a195a9.PlaylistManager.action.LOAD";
   private static final String ACTION_EXPAND = "com.brirenex.lgufanberspploffline.Audioplayer_1588942843_e093a195a9.PlaylistManager.action.EXPAND";
   private static final String ACTION_SAVE = "com.brirenex.lgufanberspploffline.Audioplayer_1588942843_e093a195a9.PlaylistManager.action.SAVE";
   private static final String ACTION_CANCEL = "com.brirenex.lgufanberspploffline.Audioplayer_1588942843_e093a195a9.PlaylistManager.action.CANCEL";

   /**
    * Keys for intent extras; EXTRA_STATUS is package-visible so receivers can read the
    * PlaylistStatus name carried by the ERROR and NOT_LOADED broadcasts.
    */
   private static final String EXTRA_FILENAME = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME";
   private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS";
   private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID";
   private static final String EXTRA_FILES_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILES_RES_ID";
   private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TITLES_RES_ID";
   private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
   private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
   private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
   static final String EXTRA_STATUS = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.STATUS";
   // Broadcast actions
   static final String BROADCAST_PLAYLIST_SAVED = 
         "com.brirenex.lgufanberspploffline.Audioplayer_1588942843_e093a195a9.PlaylistManager.broadcast.PLAYLIST_SAVED";
   /**
    * LOADED carries the filename and playlist id, NOT_LOADED the status name and filename, and
    * EXPANDED only the playlist id.
    */
   static final String BROADCAST_PLAYLIST_LOADED = 
         "com.brirenex.lgufanberspploffline.Audioplayer_1588942843_e093a195a9.PlaylistManager.broadcast.PLAYLIST_LOADED";
   static final String BROADCAST_PLAYLIST_NOT_LOADED = 
         "com.brirenex.lgufanberspploffline.Audioplayer_1588942843_e093a195a9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
   static final String BROADCAST_PLAYLIST_EXPANDED = 
         "com.brirenex.lgufanberspploffline.Audioplayer_1588942843_e093a195a9.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
   /**
    * ERROR always carries the status name, plus the filename or playlist id when they are
    * non-null.
    */
   static final String BROADCAST_ERROR = 
         "com.brirenex.lgufanberspploffline.Audioplayer_1588942843_e093a195a9.PlaylistManager.broadcast.ERROR";
   
   /**
    * Assigned in onCreate, so every broadcast helper depends on onCreate having run first.
    */
   private LocalBroadcastManager broadcastManager;

   /**
    * Loaded Playlist
    */
   private static Playlist loadedPlaylist;

   /**
    * Volatile because the worker thread writes it and onDestroy reads it on the main thread;
    * setStatus also mirrors it into SharedPreferences.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

   /**
    * Kept in a field so onStartCommand and onDestroy can mark a running load as CANCELLED from the
    * main thread.
    */
   private volatile Playlist.PlaylistLoader loader;

   private volatile Playlist.PlaylistExpander expander;

   /**
    * Set to true in onStartCommand and read by onHandleIntent before and after each job.
    */
   private volatile boolean cancelled;

   /**
    * Creates a Intent for loading a playlist with a given filename.
    *
    * @see IntentService
    */
   static Intent loadIntent(Context context, String filename)
   {
      // A max age of 0 turns off the staleness check in loadPlaylist; without this extra,
      // onHandleIntent would fall back to 24 hours.
      Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588942843_e093a195a9_PlaylistManager.class);
      intent.putExtra(EXTRA_FILENAME, filename);
      intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
      return intent;
   }
   
   /**
    * Parses the playlist file with a given filename.
    * If maxAgeMillisecs > 0, and the playlist file is older
    * than maxAgeMillisecs, no playlist is returned and the
    * status is set to {@link PlaylistStatus#STALE}.
    *
    * @param filename name of file containing the playlist
    * @param maxAgeMillisecs maximum accepted age of file in milliseconds
    * @return loaded {@link Playlist}
    */
   private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
   {
      Playlist playlist = null;

      loader = new Playlist.PlaylistLoader();
      if (loader != null)
      {
         try
         {
            // The time is taken before open, so the age is this start time minus loader.timestamp.
            // For example, a start of 1,000,000 and a timestamp of 900,000 give an age of 100,000
            // ms.
            long loaderTimeMillisecs = System.currentTimeMillis();
            loader.open(this, filename);
            // If open reports cancelled or failed, control falls through to the final return with
            // null, and the status stays whatever the caller last set (LOADING in onHandleIntent).
            if (loader.isCancelled() || loader.hasFailed())
            {
               // Nothing to load
               playlist = null;
            }
            else
            {
               // Age of the playlist file
               loaderTimeMillisecs = 
                     loaderTimeMillisecs - loader.timestamp; 

               // Playlist file too old
               if ((maxAgeMillisecs > 0)
                     && ((loaderTimeMillisecs < 0) || (loaderTimeMillisecs > maxAgeMillisecs)))
               {
                  setStatus(PlaylistStatus.STALE);
                  playlist = null;
               }              
               else
               {
                  // FRESH is set only after read returns. An IOException from read leaves
                  // ERROR_LOADING instead.
                  playlist = loader.read(this);
                  setStatus(PlaylistStatus.FRESH);
                  // AudioService is notified here, before onHandleIntent stores the playlist in
                  // loadedPlaylist and broadcasts LOADED.
                  AudioService.onPlaylistLoaded(playlist);
               }
               return playlist;
            }
         }
         catch (FileNotFoundException fnfe)
         {
            // No playlist persisted
            playlist = null;
            // FileNotFoundException is a subclass of IOException, so it must be caught first for
            // NOT_FOUND to be told apart from ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
         }
         catch (IOException e)
         {
            // No playlist persisted
            playlist = null;
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return playlist;
   }

   /**
    * @return current playlist manager status
    */
   static PlaylistStatus readStatus(ContextWrapper contextWrapper)
   {
      // Returns UNKNOWN when nothing has been persisted yet.
      PlaylistStatus currentPlaylistStatus = PlaylistStatus.UNKNOWN; 
      SharedPreferences sharedPreferences = 
            contextWrapper.getSharedPreferences(
                  "com.brirenex.lgufanberspploffline.Audioplayer_1588942843_e093a195a9.PlaylistManager", 
                  Context.MODE_PRIVATE);
      if ((sharedPreferences != null) 
            && (sharedPreferences.contains("STATUS")))
      {
         // valueOf throws IllegalArgumentException for a name that is not in the enum;
         // persistStatus only ever writes name() values, so stored values round-trip.
         String statusName = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
         currentPlaylistStatus = PlaylistStatus.valueOf(statusName);
      }
      
      return currentPlaylistStatus;
   }

   public static String getPackagePrefix()
   {
      return "com.brirenex.lgufanberspploffline.Audioplayer_1588942843_e093a195a9.PlaylistManager.";
   }

   /**
    * Lets callers supply the playlist that ACTION_EXPAND and ACTION_SAVE operate on without going
    * through ACTION_LOAD.
    */
   static void setLoadedPlaylist(Playlist loadedPlaylist)
   {
      Audioplayer_1588942843_e093a195a9_PlaylistManager.loadedPlaylist = loadedPlaylist;
   }

   /**
    * Persists a given playlist in a file named filename.
    */
   private void savePlaylist(Playlist playlist, String filename)
   {
      // A null playlist and an empty or null filename are handled the same way: ERROR_SAVING plus
      // an error broadcast, with no file written.
      if (playlist == null)
      {
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
         return;
      }
      else if ((filename == null) || ("".equals(filename)))
      {
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
         return;
      }

      setStatus(PlaylistStatus.SAVING);
      // This replaces any earlier loader; while the status is SAVING, onDestroy leaves this
      // loader's state untouched.
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader != null)
      {
         try
         {
            loader.write(this, filename);

            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
         }
         catch (IOException e)
         {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
         }
      }
   }

   /**
    * Every transition goes through here so the in-memory status used in broadcasts and the
    * persisted one read by readStatus stay in step.
    */
   private void setStatus(PlaylistStatus playlistStatus)
   {
      status = playlistStatus;
      persistStatus("STATUS", playlistStatus);
   }

   private void broadcastPlaylistSaved(String filename)
   {
      // Broadcasted entities
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_SAVED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_FILENAME, filename);
      broadcastManager.sendBroadcast(intent);
   }

   private void persistStatus(String key, PlaylistStatus playlistStatus)
   {
      SharedPreferences sharedPreferences = 
            getSharedPreferences(
                  "com.brirenex.lgufanberspploffline.Audioplayer_1588942843_e093a195a9.PlaylistManager", 
                  Context.MODE_PRIVATE);
      if (sharedPreferences != null)
      {
         SharedPreferences.Editor editor = sharedPreferences.edit();
         if (editor != null)
         {
            editor.putString(key, playlistStatus.name());
            // commit writes synchronously on the calling worker thread, so readStatus sees the new
            // value as soon as setStatus returns.
            editor.commit();
         }
      }
   }

   private void broadcastError(String filename, String playlistId)
   {
      // Broadcasted entities
      Intent intent = new Intent();
      intent.setAction(BROADCAST_ERROR);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // The status is read when the broadcast is built, so callers must call setStatus before
      // broadcastError.
      intent.putExtra(EXTRA_STATUS, status.name());
      if (filename != null)
      {
         intent.putExtra(EXTRA_FILENAME, filename);
      }
      if (playlistId != null)
      {
         intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      }
      broadcastManager.sendBroadcast(intent);
   }

   static Playlist getLoadedPlaylist()
   {
      return loadedPlaylist;
   }

   /**
    * @return true if currently expanding the playlist
    */
   static boolean isExpanding(ContextWrapper contextWrapper)
   {
      // Reads the persisted status, so the answer reflects the last status written, even after the
      // service has stopped.
      return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
   }

   /**
    * @return true if currently loading or expanding playlist
    */
   static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
   {
      PlaylistStatus currentPlaylistStatus = readStatus(contextWrapper); 
      return (currentPlaylistStatus == PlaylistStatus.LOADING) || 
              (currentPlaylistStatus == PlaylistStatus.EXPANDING);
   }

   /**
    * @return true if currently saving or expanding playlist
    */
   static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
   {
      PlaylistStatus currentPlaylistStatus = readStatus(contextWrapper); 
      return (currentPlaylistStatus == PlaylistStatus.SAVING) || 
              (currentPlaylistStatus == PlaylistStatus.EXPANDING);
   }

   public Audioplayer_1588942843_e093a195a9_PlaylistManager()
   {
      // The name is passed to IntentService for its worker thread.
      super("Audioplayer_1588942843_e093a195a9_PlaylistManager");
   }

   @Override
   public void onCreate()
   {
      super.onCreate();
      broadcastManager = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy()
   {
      // A loader that is writing is not marked cancelled, so a save in progress is not
      // interrupted; an active expander is cancelled in every case.
      if (status != PlaylistStatus.SAVING)
      {
         if ((loader != null) && ((loader.isPending()) || (loader.isRunning())))
         {
            loader.state = Playlist.PlaylistLoader.State.CANCELLED;
         }
      }
      if ((expander != null) && ( (expander.isRunning()) || (expander.isPending())))
      {
         expander.cancel();
      }
      super.onDestroy();
   }

   @Override
   protected void onHandleIntent(Intent intent)
   {
      if (intent != null)
      {
         final String action = intent.getAction();
         if (ACTION_LOAD.equals(action))
         {
            // Asynchronously load playlist
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Defaults to 24 hours when the extra is absent; loadIntent always supplies 0.
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000L);
            if ((filename == null) || ("".equals(filename)))
            {
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
            }
            else
            {
               Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
               // Cancellation can come from onStartCommand through the cancelled flag, the loader
               // state, or the expander left over from an earlier expand.
               boolean isLoaderCancelled = (loader != null) && (loader.isCancelled());
               boolean isExpanderCancelled = (expander != null) && (expander.isCancelled());
               // Cancellation takes precedence over the result, so even a successfully read
               // playlist is dropped and not stored in loadedPlaylist.
               if (cancelled || isLoaderCancelled || isExpanderCancelled)
               {
                  // Loading was cancelled
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
               }
               else if (playlist == null)
               {
                  // Broadcasted entities
                  Intent sendIntent = new Intent();
                  sendIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                  sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                  sendIntent.putExtra(EXTRA_STATUS, status.name());
                  sendIntent.putExtra(EXTRA_FILENAME, filename);
                  broadcastManager.sendBroadcast(sendIntent);
               }
               else
               {
                  if (playlist != null)
                  {
                     // Broadcasted entities
                     Intent sendIntent = new Intent();
                     sendIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                     sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // The playlist is stored before the broadcast so receivers can fetch it
                     // through getLoadedPlaylist.
                     loadedPlaylist = playlist;
                     sendIntent.putExtra(EXTRA_FILENAME, filename);
                     sendIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                     broadcastManager.sendBroadcast(sendIntent);
                  }
               }
            }
         }
         else if (ACTION_EXPAND.equals(action))
         {
            // Expand the loaded playlist
            setStatus(PlaylistStatus.EXPANDING);
            // Expanding works on the current static playlist, so ERROR_EXPANDING is reported when
            // nothing has been loaded or set.
            Playlist expandablePlaylist = loadedPlaylist;
            if (expandablePlaylist == null)
            {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
               return;
            }
            String id = null; 
            String filename = "";
            int filesResId = 0;
            int titlesResId = 0;
            int descriptionsResId = 0;
            int trackTypesResId = 0;
            boolean saveAfterExpanding = false;
            if (expandablePlaylist != null)
            {
               id = expandablePlaylist.id;
               // Every resource id defaults to 0 when its extra is missing.
               filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
               filename = intent.getStringExtra(EXTRA_FILENAME);
               // A missing filename extra gives null, and !"".equals(null) is true, so a save can
               // still be requested; savePlaylist then reports ERROR_SAVING.
               saveAfterExpanding = (!"".equals(filename)) && 
                     (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
            }
            
            Playlist playlist = null;
            // This is checked only once before building; a cancel that arrives during the build is
            // detected afterwards through expander.isCancelled.
            if (cancelled)
            {
               // Cancelled before expanding
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null, expandablePlaylist == null? 
                     null: 
                        expandablePlaylist.id);
               return;
            }
            else if (expandablePlaylist != null)
            {
               Resources res = getResources();
               if (res != null)
               {
                  // The expander keeps the playlist's id, name, title, author, description and
                  // imageUrl, and takes its tracks from the four parallel resource arrays.
                  expander = new Playlist.PlaylistExpander(id, expandablePlaylist.name);
                  if (expander != null)
                  {
                     // getStringArray throws Resources.NotFoundException for an id with no array,
                     // and nothing here catches it.
                     String[] audioFiles = res.getStringArray(filesResId);
                     String[] titles = res.getStringArray(titlesResId);
                     String[] descriptions = res.getStringArray(descriptionsResId);
                     String[] trackTypes = res.getStringArray(trackTypesResId);
                     expander.title = expandablePlaylist.title;
                     expander.author = expandablePlaylist.author;
                     expander.description = expandablePlaylist.description;
                     expander.imageUrl = expandablePlaylist.imageUrl;
                     playlist = expander.
                           addTracks(audioFiles, titles, descriptions, trackTypes).
                           build();
                  }
               }
            }
            // A cancel during the build wins over a built playlist, which is then discarded.
            if ((expander != null) && (expander.isCancelled()))
            {
               // Expanding was cancelled
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null, id);
            }
            else if (playlist != null)
            {
               // The order is: EXPANDED status, AudioService notified, loadedPlaylist replaced and
               // broadcast, then the optional save, which moves the status on to SAVING and then
               // SAVED or ERROR_SAVING.
               setStatus(PlaylistStatus.EXPANDED);
               
               // Notify the audio service
               AudioService.onPlaylistExpanded(playlist);

               if (playlist != null)
               {
                  // Broadcasted entities
                  Intent sendIntent = new Intent();
                  sendIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                  sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                  loadedPlaylist = playlist;
                  sendIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                  broadcastManager.sendBroadcast(sendIntent);
               }

               if (saveAfterExpanding)
               {
                  savePlaylist(playlist, filename);
               }
            }
            else
            {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, id);
            }
         }
         else if (ACTION_SAVE.equals(action))
         {
            // savePlaylist sets SAVING again or overrides it with ERROR_SAVING for a null playlist
            // or filename.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
         }
         else if (ACTION_CANCEL.equals(action))
         {
            // Cancelling is handled in onStartCommand
         }
      }
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      // onStartCommand runs on the main thread as soon as the intent arrives, so a cancel reaches
      // the running job instead of waiting in the queue behind it.
      if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))
      {
         // Cancel a running loader or expander
         cancelled = true;
         if (loader != null)
         {
            loader.state = Playlist.PlaylistLoader.State.CANCELLED;
         }
         if (expander != null)
         {
            expander.cancel();
         }
         
         // super.onStartCommand is still called afterwards, so the cancel intent is also queued
         // for onHandleIntent, where it does nothing.
         stopSelf();
      }
      return super.onStartCommand(intent, flags, startId);
   }

}
