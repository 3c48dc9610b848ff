/*
 * Runs playlist loading, expanding and saving as queued jobs, handled one intent at a time on the
 * IntentService worker thread, and reports each outcome by local broadcast. A LOAD reads a file
 * through PlaylistLoader. An EXPAND builds a larger playlist from four string-array resources with
 * PlaylistExpander. A SAVE writes the current playlist through a PlaylistLoader. The playlist in
 * use sits in a static field shared by every caller, so EXPAND and SAVE only have something to
 * work on after a LOAD or setCurrentPlaylist has filled it. Each step records its PlaylistStatus
 * both in a field and in private SharedPreferences, which the static status queries read, while a
 * CANCEL intent is acted on in onStartCommand so it can reach a job already running.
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

public class Audioplayer_1588946599_56e4f74b99_PlaylistManager extends IntentService
{

    /**
     * Returns the prefix that begins this service's action and broadcast strings; the extra keys
     * use a shorter prefix without the class part.
     */
    public static String getActionPrefix()
    {
        return "com.brirenex.lgufanberspploffline.Audioplayer_1588946599_56e4f74b99.PlaylistManager.";
    }

    /**
     * Shared by all instances and by the static accessors, so it outlives a single service run;
     * LOAD and EXPAND replace it only on success.
     */
    private static Playlist currentPlaylist;
    /**
     * The volatile fields are read and written from two threads: onStartCommand and onDestroy run
     * on the main thread, while onHandleIntent runs on the worker thread. The in-memory status
     * fills the STATUS extra of outgoing broadcasts.
     */
    private volatile PlaylistStatus status;
    /**
     * Set by a CANCEL intent in onStartCommand; nothing in this class clears it.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;

    /**
     * Passes the worker thread name to IntentService; the UNKNOWN status stays in memory only
     * until the first setStatus writes a status to preferences.
     */
    public Audioplayer_1588946599_56e4f74b99_PlaylistManager()
    {
        super("Audioplayer_1588946599_56e4f74b99_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Builds a LOAD intent with a max age of 0, which switches off the staleness check in
     * loadPlaylist, so a saved file is accepted whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String s)
    {
        Intent intent = new Intent("com.brirenex.lgufanberspploffline.Audioplayer_1588946599_56e4f74b99.PlaylistManager.action.LOAD", null, context, Audioplayer_1588946599_56e4f74b99_PlaylistManager.class);
        intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME", s);
        intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Opens and reads the named file, returning the playlist or null and recording the outcome as
     * a status. The age is the clock reading taken before open minus the loader's timestamp. For
     * example, a max age of 86,400,000 and a timestamp 90,000,000 ms before that reading gives an
     * age of 90,000,000, so the result is STALE and null. If the loader reports cancellation or
     * failure after open, null comes back and the status is left as the caller set it.
     */
    private Playlist loadPlaylist(String s, long l)
    {
        loader = new PlaylistLoader();
        Playlist playlist = null;
        if (loader != null)
        {
            PlaylistStatus failure;
            try
            {
                long l2 = System.currentTimeMillis();
                loader.open(this, s);
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    long l1 = l2 - loader.timestamp;
                    // a positive max age rejects files saved too long ago or dated in the future
                    if (l > 0L && (l1 < 0L || l1 > l))
                    {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // A fresh playlist is handed to AudioService here, before onHandleIntent
                    // checks for cancellation or broadcasts PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(playlist);
                }
                return playlist;
            }
            catch (FileNotFoundException filenotfoundexception)
            {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to get its own NOT_FOUND status.
                failure = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException ioexception)
            {
                ioexception.printStackTrace();
                failure = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(failure);
        }
        return playlist;
    }

    /**
     * Reads the status last committed by any instance from the private preferences file, so it
     * persists after the service stops; returns UNKNOWN when nothing has been stored.
     */
    static PlaylistStatus getStatus(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextwrapper.getSharedPreferences("com.brirenex.lgufanberspploffline.Audioplayer_1588946599_56e4f74b99.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS"))
            playliststatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return playliststatus;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextwrapper)
    {
        return getStatus(contextwrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        return playliststatus == PlaylistStatus.LOADING || playliststatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        return playliststatus == PlaylistStatus.SAVING || playliststatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Lets other code supply the playlist that EXPAND and SAVE will use, without going through
     * LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist under the given name through a PlaylistLoader built around it. A null
     * playlist, a null or empty name, or an IOException from write all fall through to
     * ERROR_SAVING and an error broadcast; only a completed write yields SAVED and PLAYLIST_SAVED.
     * The new loader replaces any loader left from a load, so onDestroy and CANCEL act on this
     * writer.
     */
    private void savePlaylist(Playlist playlist, String s)
    {
        if (playlist != null && s != null && !"".equals(s))
        {
            setStatus(PlaylistStatus.SAVING);
            loader = new PlaylistLoader(playlist);
            if (loader == null)
                return;
            try
            {
                loader.write(this, s);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(s);
                return;
            }
            catch (IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(s, null);
    }

    /**
     * Keeps the field and the stored copy in step; commit writes synchronously, so a receiver of a
     * broadcast sent after a status change can already read the new status through getStatus.
     */
    private void setStatus(PlaylistStatus playliststatus)
    {
        status = playliststatus;
        saveStatus("STATUS", playliststatus);
    }

    /**
     * The STATUS extra tells receivers which step failed or was cancelled; the file name and
     * playlist id extras are added only when they are non-null.
     */
    private void broadcastError(String s, String s1)
    {
        Intent intent = new Intent();
        intent.setAction("com.brirenex.lgufanberspploffline.Audioplayer_1588946599_56e4f74b99.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.STATUS", status.name());
        if (s != null)
            intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME", s);
        if (s1 != null)
            intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID", s1);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String s)
    {
        Intent intent = new Intent();
        intent.setAction("com.brirenex.lgufanberspploffline.Audioplayer_1588946599_56e4f74b99.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME", s);
        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String s, PlaylistStatus playliststatus)
    {
        SharedPreferences preferences = getSharedPreferences("com.brirenex.lgufanberspploffline.Audioplayer_1588946599_56e4f74b99.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(s, playliststatus.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set here because onCreate runs before any intent reaches onHandleIntent, and every
        // broadcast helper uses this instance.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader that is still pending or running is marked cancelled unless the status is
        // SAVING, so a write in progress is left to finish; a live expander is cancelled in every
        // case.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
            loader.state = com.brirenex.lgufanberspploffline.Playlist.PlaylistLoader.State.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            String s = intent.getAction();
            if ("com.brirenex.lgufanberspploffline.Audioplayer_1588946599_56e4f74b99.PlaylistManager.action.LOAD".equals(s))
            {
                // LOADING is stored first so that isLoadingOrExpanding reports true for the whole
                // read.
                setStatus(PlaylistStatus.LOADING);
                String s4 = intent.getStringExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME");
                // Without the extra, the max age defaults to 86,400,000 ms (24 hours);
                // createLoadIntent always sets 0 instead.
                long l = intent.getLongExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
                // An absent or empty name fails at once with ERROR_LOADING; the ERROR broadcast
                // leaves out the FILENAME extra when the name is null.
                if (s4 == null || "".equals(s4))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(s4, null);
                    return;
                }
                Playlist playlist = loadPlaylist(s4, l);
                // Cancellation is checked after the read and overrides its result: even a playlist
                // that loaded ends with CANCELLED_LOADING and an error broadcast, and
                // currentPlaylist is left unchanged.
                if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(s4, null);
                    return;
                }
                // On success the playlist becomes the shared current one, and PLAYLIST_LOADED
                // carries its file name and id.
                if (playlist != null)
                {
                    if (playlist != null)
                    {
                        intent = new Intent();
                        intent.setAction("com.brirenex.lgufanberspploffline.Audioplayer_1588946599_56e4f74b99.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent.addCategory("android.intent.category.DEFAULT");
                        currentPlaylist = playlist;
                        intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME", s4);
                        intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcaster.sendBroadcast(intent);
                    }
                } else
                {
                    // A null result without cancellation sends PLAYLIST_NOT_LOADED. Its STATUS
                    // extra is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING, or
                    // still LOADING when the loader reported failure after open.
                    intent = new Intent();
                    intent.setAction("com.brirenex.lgufanberspploffline.Audioplayer_1588946599_56e4f74b99.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.STATUS", status.name());
                    intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME", s4);
                    broadcaster.sendBroadcast(intent);
                    return;
                }
            } else
            if ("com.brirenex.lgufanberspploffline.Audioplayer_1588946599_56e4f74b99.PlaylistManager.action.EXPAND".equals(s))
            {
                // EXPAND works from the shared current playlist, so it fails with ERROR_EXPANDING
                // when no playlist has been loaded or set.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist2 = getCurrentPlaylist();
                if (playlist2 == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String s1 = playlist2.id;
                // Each resource id defaults to 0 when its extra is missing. All four must name
                // string-array resources, because getStringArray throws
                // Resources.NotFoundException for an id it cannot resolve.
                int i = intent.getIntExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILES_RES_ID", 0);
                int j = intent.getIntExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.TITLES_RES_ID", 0);
                int k = intent.getIntExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int i1 = intent.getIntExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String s2 = intent.getStringExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME");
                boolean flag;
                Playlist playlist1 = null;
                // Saving after expansion needs SAVE_AFTER_EXPANDING set to true and a name other
                // than the empty string. A missing name still passes this test, and savePlaylist
                // then reports ERROR_SAVING.
                if (!"".equals(s2) && intent.getBooleanExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
                    flag = true;
                else
                    flag = false;
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist2.id);
                    return;
                } else
                if (playlist2 != null)
                {
                    Resources resources = getResources();
                    if (resources != null)
                    {
                        // The expander starts from the current playlist's id and title and copies
                        // its author, title, description and image URL. It then receives the four
                        // arrays read from the FILES, TITLES, DESCRIPTIONS and TRACK_TYPES
                        // resource ids, and build returns the expanded playlist.
                        expander = new PlaylistExpander(playlist2.id, playlist2.title);
                        if (expander != null)
                        {
                            String as[] = resources.getStringArray(i);
                            String as1[] = resources.getStringArray(j);
                            String as2[] = resources.getStringArray(k);
                            String as3[] = resources.getStringArray(i1);
                            expander.author = playlist2.author;
                            expander.title = playlist2.title;
                            expander.description = playlist2.description;
                            expander.imageUrl = playlist2.imageUrl;
                            playlist1 = expander.addTracks(as, as1, as2, as3).build();
                        }
                    }
                }
                // A cancel that arrives while the tracks are added or built discards the result
                // with CANCELLED_EXPANDING.
                if (expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, s1);
                    return;
                }
                if (playlist1 != null)
                {
                    // On success AudioService is told first; then the expanded playlist replaces
                    // the shared current one and PLAYLIST_EXPANDED carries its id. The optional
                    // save afterwards moves the status on to SAVING and then SAVED or
                    // ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist1);
                    if (playlist1 != null)
                    {
                        intent = new Intent();
                        intent.setAction("com.brirenex.lgufanberspploffline.Audioplayer_1588946599_56e4f74b99.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        intent.addCategory("android.intent.category.DEFAULT");
                        currentPlaylist = playlist1;
                        intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID", playlist1.id);
                        broadcaster.sendBroadcast(intent);
                    }
                    if (flag)
                    {
                        savePlaylist(playlist1, s2);
                        return;
                    }
                } else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, s1);
                    return;
                }
            } else
            if ("com.brirenex.lgufanberspploffline.Audioplayer_1588946599_56e4f74b99.PlaylistManager.action.SAVE".equals(s))
            {
                // SAVE writes whatever playlist is current; with none set, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME"));
                return;
            } else
            {
                "com.brirenex.lgufanberspploffline.Audioplayer_1588946599_56e4f74b99.PlaylistManager.action.CANCEL".equals(s);
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it. A CANCEL
     * therefore reaches the loader and expander of a job the worker thread is still running,
     * instead of waiting behind it in the queue. onHandleIntent checks the flag, the loader state
     * and the expander after each step; stopSelf then asks the service to stop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && "com.brirenex.lgufanberspploffline.Audioplayer_1588946599_56e4f74b99.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;
            if (loader != null)
                loader.state = com.brirenex.lgufanberspploffline.Playlist.PlaylistLoader.State.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
