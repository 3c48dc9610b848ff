/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * picking the branch from each intent's action. Loading reads a named playlist file and rejects it
 * as stale when it is older than the allowed age; expanding rebuilds the current playlist with
 * tracks taken from string-array resources; saving writes the current playlist back to a file. The
 * current playlist lives in a static field shared with callers. Each step's status is kept in a
 * field and also committed to shared preferences, so the static status queries can read it.
 * Results and failures go out as local broadcasts, and a cancel intent is caught in onStartCommand
 * so it can reach work that is already running.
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

public class Audioplayer_1588938186_8c8ff23e53_PlaylistManager extends IntentService
{
    /**
     * Action strings select the branch in onHandleIntent; CANCEL is acted on in onStartCommand
     * instead, before the intent is queued.
     */
    public static final String LOAD_ACTION = "com.brirenex.lgufanberspploffline.Audioplayer_1588938186_8c8ff23e53.PlaylistManager.action.LOAD";

    public static final String EXPAND_ACTION = "com.brirenex.lgufanberspploffline.Audioplayer_1588938186_8c8ff23e53.PlaylistManager.action.EXPAND";

    public static final String SAVE_ACTION = "com.brirenex.lgufanberspploffline.Audioplayer_1588938186_8c8ff23e53.PlaylistManager.action.SAVE";

    public static final String CANCEL_LOAD_ACTION = "com.brirenex.lgufanberspploffline.Audioplayer_1588938186_8c8ff23e53.PlaylistManager.action.CANCEL";

    /**
     * These are sent through LocalBroadcastManager, so only receivers registered in this app's
     * process get them.
     */
    private static final String ERROR_BROADCAST = "com.brirenex.lgufanberspploffline.Audioplayer_1588938186_8c8ff23e53.PlaylistManager.broadcast.ERROR";

    private static final String PLAYLIST_LOADED_BROADCAST = "com.brirenex.lgufanberspploffline.Audioplayer_1588938186_8c8ff23e53.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String PLAYLIST_NOT_LOADED_BROADCAST = "com.brirenex.lgufanberspploffline.Audioplayer_1588938186_8c8ff23e53.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String PLAYLIST_EXPANDED_BROADCAST = "com.brirenex.lgufanberspploffline.Audioplayer_1588938186_8c8ff23e53.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String PLAYLIST_SAVED_BROADCAST = "com.brirenex.lgufanberspploffline.Audioplayer_1588938186_8c8ff23e53.PlaylistManager.broadcast.PLAYLIST_SAVED";

    public static final String FILENAME_EXTRA = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME";

    /**
     * Age limit in milliseconds; zero or a negative value turns off the staleness check in
     * loadPlaylist, and a missing extra means one day.
     */
    public static final String MAX_AGE_MILLISECS_EXTRA = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String STATUS_EXTRA = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.STATUS";

    private static final String PLAYLIST_ID_EXTRA = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Resource ids of string arrays used by EXPAND; a missing extra reads as 0.
     */
    public static final String FILES_RES_ID_EXTRA = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILES_RES_ID";

    public static final String TITLES_RES_ID_EXTRA = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TITLES_RES_ID";

    public static final String DESCRIPTIONS_RES_ID_EXTRA = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String TRACK_TYPES_RES_ID_EXTRA = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Read only when FILENAME_EXTRA is not the empty string.
     */
    public static final String SAVE_AFTER_EXPANDING_EXTRA = "com.brirenex.lgufanberspploffline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Must stay equal to the literal returned by getPreferencesName, which other components use to
     * open the same preferences.
     */
    private static final String PREFERENCE_FILENAME = "com.brirenex.lgufanberspploffline.Audioplayer_1588938186_8c8ff23e53.PlaylistManager";

    private static final String STATUS_PREF_KEY = "STATUS";

    private LocalBroadcastManager broadcastManager;

    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile; it holds the loader of the latest load or save.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set by a cancel intent on the main thread and checked by the LOAD and EXPAND branches on the
     * worker.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last status written; error and not-loaded broadcasts report its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so the current playlist outlives a service instance and is reachable through
     * getLoadedPlaylist and setLoadedPlaylist; LOAD and EXPAND replace it, and EXPAND and SAVE
     * read it.
     */
    private static Playlist loadedPlaylist;

    /**
     * Builds a LOAD intent with an age of 0, which turns the staleness check off, so an existing
     * file is accepted whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(Audioplayer_1588938186_8c8ff23e53_PlaylistManager.LOAD_ACTION, null, context,
                Audioplayer_1588938186_8c8ff23e53_PlaylistManager.class);
        intent.putExtra(Audioplayer_1588938186_8c8ff23e53_PlaylistManager.FILENAME_EXTRA,
                filename);
        intent.putExtra(Audioplayer_1588938186_8c8ff23e53_PlaylistManager.MAX_AGE_MILLISECS_EXTRA,
                0L);
        return intent;
    }

    /**
     * Returns the parsed playlist only when the file opens, is neither cancelled nor failed, and
     * is fresh. Otherwise it returns null with status set to STALE, NOT_FOUND or ERROR_LOADING, or
     * left at LOADING when the loader was cancelled or failed without throwing.
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAge)
    {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                // Taken before open() runs, so time spent reading the file is not counted toward
                // the playlist's age.
                long currentTime = System.currentTimeMillis();

                loader.open(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    // Example: with a one-day limit of 86400000 and a timestamp 90000000 ms before
                    // now, the age exceeds the limit and the file is STALE; a timestamp in the
                    // future gives a negative age and is also STALE.
                    long ageMillisecs = currentTime - loader.timestamp;
                    boolean tooOld = false;
                    if (maxPlaylistAge > 0L && (ageMillisecs < 0L || ageMillisecs > maxPlaylistAge))
                    {
                        tooOld = true;
                    }
                    if (tooOld)
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist before onHandleIntent sends the loaded
                        // broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the committed status; a missing key gives UNKNOWN. The stored string is parsed with
     * valueOf, so it must be the exact name of a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus stat = PlaylistStatus.UNKNOWN;
        String statStr;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            if (prefs.contains(STATUS_PREF_KEY))
            {
                statStr = prefs.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name());
                stat = PlaylistStatus.valueOf(statStr);
            }
        }
        return stat;
    }

    public static String getPreferencesName()
    {
        return "com.brirenex.lgufanberspploffline.Audioplayer_1588938186_8c8ff23e53.PlaylistManager";
    }

    /**
     * Lets other code set the playlist that later EXPAND and SAVE intents act on.
     */
    static void setLoadedPlaylist(Playlist playlist)
    {
        loadedPlaylist = playlist;
    }

    /**
     * Writes through a PlaylistLoader that wraps the playlist. A null playlist, or a null or empty
     * filename, skips the write and goes straight to ERROR_SAVING, with an error broadcast that
     * carries the filename (possibly null) and no playlist id.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        boolean ok = true;

        if (playlist == null || filename == null || "".equals(filename))
        {
            ok = false;
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the shared field, so a cancel or onDestroy sees the loader that is saving.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
            {
                return;
            }
            try
            {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                ok = false;
            }
        }
        if (!ok)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the field and the preferences in step; callers set the status before broadcasting
     * because the broadcasts read the field.
     */
    private void setStatus(PlaylistStatus stat)
    {
        status = stat;
        writeStatus(STATUS_PREF_KEY, stat);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_SAVED_BROADCAST);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(FILENAME_EXTRA, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void writeStatus(String key, PlaylistStatus stat)
    {
        SharedPreferences prefs = getSharedPreferences(Audioplayer_1588938186_8c8ff23e53_PlaylistManager.PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor prefEditor = prefs.edit();
            if (prefEditor != null)
            {
                prefEditor.putString(key, stat.name());
                // commit() writes synchronously, so the new status is stored before the next step;
                // this runs on the worker thread.
                prefEditor.commit();
            }
        }
    }

    /**
     * The status name is always included so receivers can tell which stage failed; filename and
     * playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistID)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ERROR_BROADCAST);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(STATUS_EXTRA, status.name());
        if (filename != null)
        {
            broadcastIntent.putExtra(FILENAME_EXTRA, filename);
        }
        if (playlistID != null)
        {
            broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlistID);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must exist before onHandleIntent runs, because every broadcast method uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader that is saving is left running so a write in progress is not marked cancelled;
        // a running expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING)
        {
            if (loader != null)
            {
                if (loader.isPending() || loader.isRunning())
                {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
            }
        }
        if (expander != null)
        {
            if (expander.isPending() || expander.isRunning())
            {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    public Audioplayer_1588938186_8c8ff23e53_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1588938186_8c8ff23e53_PlaylistManager");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (LOAD_ACTION.equals(action))
            {
                // Set before validation, so isLoading reports true for the whole request,
                // including the failure path.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(FILENAME_EXTRA);
                // defaults to one day
                final long maxPlaylistAge = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA,
                        86400000L);
                boolean ok = true;

                if (filename == null || filename.equals(""))
                {
                    ok = false;
                }
                if (!ok)
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxPlaylistAge);

                // Cancellation is checked before the null-playlist case, so a cancelled load
                // reports CANCELLED_LOADING rather than sending a not-loaded broadcast.
                if (cancelled || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                else if (playlist == null)
                {
                    // The status carried here tells why nothing loaded, for example STALE when the
                    // file was too old or NOT_FOUND when it was missing.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra(STATUS_EXTRA, status.name());
                    notLoadedIntent.putExtra(FILENAME_EXTRA, filename);
                    broadcastManager.sendBroadcast(notLoadedIntent);
                }
                else if (playlist != null)
                {
                    playlistLoaded(filename, playlist);
                }
            }
            else if (EXPAND_ACTION.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Works on a local snapshot of the static playlist for the rest of the branch.
                final Playlist playlist = loadedPlaylist;
                if (playlist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistID = playlist.id;
                int fileResID = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
                int titleResID = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
                int descResID = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
                int typesResID = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
                final String filename = intent.getStringExtra(FILENAME_EXTRA);
                boolean saveAfterExpanding = false;
                // A null filename also passes this test; savePlaylist then rejects it and reports
                // ERROR_SAVING.
                if (!"".equals(filename))
                {
                    saveAfterExpanding =
                            intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
                }

                Playlist expandedPlaylist = null;
                if (cancelled)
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
                        // The expander starts from the playlist's id and title and copies the
                        // remaining metadata, then appends tracks from four string arrays looked
                        // up by resource id.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null)
                        {
                            String[] playlistFiles = resources.getStringArray(fileResID);
                            String[] playlistTitles = resources.getStringArray(titleResID);
                            String[] playlistDescriptions =
                                    resources.getStringArray(descResID);
                            String[] trackTypes = resources.getStringArray(typesResID);

                            expander.description = playlist.description;
                            expander.author = playlist.author;
                            expander.title = playlist.title;
                            expander.imageUrl = playlist.imageUrl;

                            expandedPlaylist = expander.addTracks(playlistFiles, playlistTitles,
                                    playlistDescriptions, trackTypes).build();
                        }
                    }
                }

                // A cancel that arrives during addTracks takes priority over a built result, so
                // the expanded playlist is dropped.
                if ((expander != null && expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistID);
                }
                else if (expandedPlaylist != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the expanded playlist before the broadcast, and
                    // playlistExpanded replaces the static playlist, so a later SAVE writes the
                    // expanded version.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    // broadcast the expanded playlist, replacing the unexpanded one
                    if (expandedPlaylist != null)
                    {
                        playlistExpanded(expandedPlaylist);
                    }
                    if (saveAfterExpanding)
                    {
                        savePlaylist(expandedPlaylist, filename);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistID);
                }
            }
            else if (SAVE_ACTION.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the static playlist holds at this point, expanded or not.
                Playlist playlist = loadedPlaylist;
                String filename = intent.getStringExtra(FILENAME_EXTRA);
                savePlaylist(playlist, filename);
            }
            else if (CANCEL_LOAD_ACTION.equals(action))
            {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread for every start, so a cancel can act while onHandleIntent is still
     * busy on the worker with an earlier intent; the cancel intent is still passed on to super and
     * does nothing once it reaches onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (CANCEL_LOAD_ACTION.equals(action))
            {
                // onHandleIntent executing on another worker thread
                cancelled = true;
                if (loader != null)
                {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    static Playlist getLoadedPlaylist()
    {
        return loadedPlaylist;
    }

    /**
     * Stores the playlist in the static field before broadcasting its id and filename, so
     * receivers that call getLoadedPlaylist see it.
     */
    private void playlistLoaded(String filename, Playlist playlist)
    {
        if (playlist != null)
        {
            Intent loadedIntent = new Intent();
            loadedIntent.setAction(PLAYLIST_LOADED_BROADCAST);
            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            loadedPlaylist = playlist;
            loadedIntent.putExtra(FILENAME_EXTRA, filename);
            loadedIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
            broadcastManager.sendBroadcast(loadedIntent);
        }
    }

    private void playlistExpanded(Playlist playlist)
    {
        if (playlist != null)
        {
            Intent expandedIntent = new Intent();
            expandedIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            loadedPlaylist = playlist;
            expandedIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
            broadcastManager.sendBroadcast(expandedIntent);
        }
    }

    /**
     * Reads the persisted status, so it needs only a context, not a running service instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        boolean expanding = false;
        if (readStatus(contextWrapper) == PlaylistStatus.EXPANDING)
        {
            expanding = true;
        }
        return expanding;
    }

    static boolean isLoading(ContextWrapper contextWrapper)
    {
        boolean loading = false;
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as loading here and as saving in isSaving, since an expansion can end
        // in a save.
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)
        {
            loading = true;
        }
        return loading;
    }

    static boolean isSaving(ContextWrapper contextWrapper)
    {
        boolean saving = false;
        PlaylistStatus status = readStatus(contextWrapper);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
        {
            saving = true;
        }
        return saving;
    }
}
