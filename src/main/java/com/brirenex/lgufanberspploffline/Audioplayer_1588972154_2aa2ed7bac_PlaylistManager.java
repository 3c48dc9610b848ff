/*
 * Runs playlist work on an IntentService worker thread: loading a saved playlist, expanding the
 * current one with tracks from string-array resources, and saving it, with each outcome reported
 * by local broadcast. onHandleIntent dispatches on the intent action. Each step records a
 * PlaylistStatus in the volatile status field and in private shared preferences, where the static
 * isLoading, isSaving and isExpanding read it back. The static currentPlaylist links the steps: a
 * successful load or expansion replaces it, and EXPAND and SAVE start from it. A CANCEL intent is
 * caught in onStartCommand on the main thread, so it can flag the loader or expander the worker is
 * using.
 */
package com.brirenex.lgufanberspploffline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588972154_2aa2ed7bac_PlaylistManager extends IntentService
{
  /**
   * Names the private preferences file that holds the latest status under the key "STATUS";
   * storeStatus writes it and readStatus reads it.
   */
  private static final String PREFS_NAME = "com.brirenex.lgufanberspploffline.Audioplayer_1588972154_2aa2ed7bac.PlaylistManager";
  private static final String ACTION_LOAD = "com.brirenex.lgufanberspploffline.Audioplayer_1588972154_2aa2ed7bac.PlaylistManager.action.LOAD";
  private static final String ACTION_SAVE = "com.brirenex.lgufanberspploffline.Audioplayer_1588972154_2aa2ed7bac.PlaylistManager.action.SAVE";
  private static final String ACTION_EXPAND = "com.brirenex.lgufanberspploffline.Audioplayer_1588972154_2aa2ed7bac.PlaylistManager.action.EXPAND";
  private static final String ACTION_CANCEL = "com.brirenex.lgufanberspploffline.Audioplayer_1588972154_2aa2ed7bac.PlaylistManager.action.CANCEL";
  /**
   * The extra keys use a shorter prefix than the action and broadcast names, so they do not start
   * with getPrefix().
   */
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_FILES_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private static final String EXTRA_FILENAME = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_STATUS = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lgufanberspploffline.Audioplayer_1588972154_2aa2ed7bac.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lgufanberspploffline.Audioplayer_1588972154_2aa2ed7bac.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lgufanberspploffline.Audioplayer_1588972154_2aa2ed7bac.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lgufanberspploffline.Audioplayer_1588972154_2aa2ed7bac.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR = "com.brirenex.lgufanberspploffline.Audioplayer_1588972154_2aa2ed7bac.PlaylistManager.broadcast.ERROR";
  /**
   * Static, so it outlives a single service instance for as long as the process lives; EXPAND and
   * SAVE work on whatever it holds.
   */
  private static Playlist currentPlaylist;
  /**
   * The loader, expander, status and cancelled fields are volatile because the worker thread
   * writes them while onStartCommand and onDestroy read or change them on the main thread.
   */
  private volatile Playlist.PlaylistLoader playlistFile;
  private volatile Playlist.PlaylistExpander expander;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Nothing in this class clears the flag, so after a CANCEL every later LOAD or EXPAND handled by
   * the same instance reports cancellation.
   */
  private volatile boolean cancelled;
  private android.support.v4.content.LocalBroadcastManager broadcastManager;

  public Audioplayer_1588972154_2aa2ed7bac_PlaylistManager()
  {
    super("Audioplayer_1588972154_2aa2ed7bac_PlaylistManager");
  }

  /**
   * The max age of 0 turns off the staleness check in loadPlaylist, whereas an intent without this
   * extra gets the one-day default.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588972154_2aa2ed7bac_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, fileName);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  /**
   * Returns null when the playlist is stale, missing or unreadable, or when the loader reports it
   * was cancelled or failed; in that last case no status is set here, so it stays LOADING.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    Playlist playlist = null;
    // Kept in a field so onStartCommand and onDestroy can mark it cancelled while open or read is
    // running.
    this.playlistFile = new Playlist.PlaylistLoader();
    if (this.playlistFile == null)
      return playlist;
    try
    {
      // The time is taken before open, so age counts from the start of the request and not from
      // when the file finished opening.
      long now = System.currentTimeMillis();
      this.playlistFile.open(this, fileName);
      if (!this.playlistFile.isCancelled() && !this.playlistFile.hasFailed())
      {
        // With the one-day max of 86400000, a timestamp two days old gives an age of 172800000,
        // which is over the limit; a timestamp one minute in the future gives -60000. Both end as
        // STALE.
        long age = now - this.playlistFile.timestamp;
        // a positive max age rejects playlists that are too old or dated in the future
        if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
        {
          setStatus(PlaylistStatus.STALE);
          return playlist;
        }

        playlist = this.playlistFile.read(this);
        setStatus(PlaylistStatus.FRESH);
        // AudioService gets the playlist here, before onHandleIntent checks for cancellation, so
        // it can receive a playlist that is then never broadcast.
        AudioService.onPlaylistLoaded(playlist);
      }
      return playlist;
    }
    catch (FileNotFoundException notFound)
    {
      setStatus(PlaylistStatus.NOT_FOUND);
    }
    catch (IOException ioException)
    {
      ioException.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return playlist;
  }

  /**
   * Returns UNKNOWN when no status is stored; a stored name that matches no PlaylistStatus
   * constant makes valueOf throw.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS")))
      playlistStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return playlistStatus;
  }

  /**
   * Matches the start of every ACTION_ and BROADCAST_ constant in this class, and PREFS_NAME
   * without the final dot.
   */
  public static String getPrefix()
  {
    return "com.brirenex.lgufanberspploffline.Audioplayer_1588972154_2aa2ed7bac.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * EXPANDING counts as both saving and loading, so during an expansion isSaving, isLoading and
   * isExpanding all return true.
   */
  static boolean isSaving(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = readStatus(contextWrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isLoading(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = readStatus(contextWrapper);
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  /**
   * Writing to preferences as well as to the field lets static callers with only a ContextWrapper
   * see the state through readStatus.
   */
  private void setStatus(PlaylistStatus playlistStatus)
  {
    this.status = playlistStatus;
    storeStatus("STATUS", playlistStatus);
  }

  private void storeStatus(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, playlistStatus.name());
        // commit writes synchronously, so the status is stored before the broadcast that follows
        // it is sent.
        editor.commit();
      }
    }
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // IntentService queues intents behind the one being handled, so a CANCEL has to be caught here
    // to reach running work. It still goes on to super, and later reaches onHandleIntent, which
    // ignores it.
    if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.playlistFile != null)
        this.playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      // Stopping leads to onDestroy, which also cancels a loader or expander that is still running
      // or pending.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy()
  {
    // While status is SAVING the loader is a writer, and it is left uncancelled so a save in
    // progress is not interrupted; the expander is cancelled in any state.
    if (this.status != PlaylistStatus.SAVING)
      if ((this.playlistFile != null) && ((this.playlistFile.isRunning()) || (this.playlistFile.isPending())))
        this.playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending())))
      this.expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if (ACTION_LOAD.equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        // defaults to one day
        long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        // A null or empty file name skips loading and is reported as ERROR_LOADING.
        if ((fileName != null) && (!"".equals(fileName)))
        {
          Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
          // A cancel from the flag, the loader or the expander discards even a loaded playlist and
          // reports CANCELLED_LOADING.
          if ((!this.cancelled) && ((this.playlistFile == null) || (!this.playlistFile.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
          {
            if (loadedPlaylist != null)
            {
              if (loadedPlaylist != null)
              {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                loadedIntent.addCategory("android.intent.category.DEFAULT");
                // currentPlaylist changes only on a successful, uncancelled load.
                currentPlaylist = loadedPlaylist;
                loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                this.broadcastManager.sendBroadcast(loadedIntent);
              }
              return;
            }
            // The status sent here is what loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or
            // LOADING when the loader failed.
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            notLoadedIntent.addCategory("android.intent.category.DEFAULT");
            notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
            notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
            this.broadcastManager.sendBroadcast(notLoadedIntent);
            return;
          }
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
          return;
        }

        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }

      if (ACTION_EXPAND.equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = currentPlaylist;
        if (playlist != null)
        {
          String playlistId = playlist.id;
          // A missing extra yields 0, which getStringArray cannot resolve, so callers need to pass
          // all four resource ids.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String fileName = intent.getStringExtra(EXTRA_FILENAME);
          boolean saveAfterExpanding = false;
          // A null file name passes this test, because "".equals(null) is false; the flag is then
          // read, and savePlaylist rejects the name and reports ERROR_SAVING.
          if (!"".equals(fileName))
            saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          Playlist expandedPlaylist = null;

          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          }
          else if (playlist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // Stored in a field so a CANCEL or onDestroy can stop it while addTracks and build
              // run.
              this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
              if (this.expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                // Author, image, description and title are copied from the current playlist so the
                // expanded one keeps them.
                this.expander.author = playlist.author;
                this.expander.imageUrl = playlist.imageUrl;
                this.expander.description = playlist.description;
                this.expander.title = playlist.title;
                expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }

          // A cancellation during the build takes precedence over a non-null result.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService is told first, then currentPlaylist is replaced and the broadcast is
            // sent.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null)
            {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
              expandedIntent.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = expandedPlaylist;
              expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
              this.broadcastManager.sendBroadcast(expandedIntent);
            }
            // The save runs in the same worker call, so its SAVED or error broadcast always
            // follows the EXPANDED one.
            if (saveAfterExpanding)
              savePlaylist(expandedPlaylist, fileName);
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if (ACTION_SAVE.equals(action))
      {
        // Saves whatever currentPlaylist holds; savePlaylist reports a null playlist as
        // ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      }
      else if (ACTION_CANCEL.equals(action))
      {
        // cancellation is handled in onStartCommand
      }
    }
  }

  /**
   * A null playlist, a null or empty file name, or an IOException from write all end in
   * ERROR_SAVING and an error broadcast.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      // This replaces any earlier loader, so a later CANCEL targets the writer, while onDestroy
      // leaves it alone as status is SAVING.
      this.playlistFile = new Playlist.PlaylistLoader(playlist);
      if (this.playlistFile == null)
        return;
      try
      {
        this.playlistFile.write(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(fileName);
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }

  /**
   * Carries the current status, such as CANCELLED_LOADING or ERROR_SAVING, so receivers can tell
   * which step failed; file name and id are added only when non-null.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra(EXTRA_STATUS, this.status.name());
    if (fileName != null)
      intent.putExtra(EXTRA_FILENAME, fileName);
    if (playlistId != null)
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    this.broadcastManager.sendBroadcast(intent);
  }

  private void broadcastSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra(EXTRA_FILENAME, fileName);
    this.broadcastManager.sendBroadcast(intent);
  }
}
