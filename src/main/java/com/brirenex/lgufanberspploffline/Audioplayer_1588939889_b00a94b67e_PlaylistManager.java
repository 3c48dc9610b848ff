/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * choosing the work by intent action. Each step records a PlaylistStatus both in a field and in
 * private SharedPreferences, so the static query helpers can check progress from any
 * ContextWrapper without a service instance. Results go out as LocalBroadcastManager broadcasts
 * carrying filename, playlist id or status extras. The last loaded or expanded playlist is kept in
 * a static field that EXPAND and SAVE read, so EXPAND needs an earlier LOAD or setCurrentPlaylist.
 * A CANCEL action is caught in onStartCommand on the calling thread and sets flags that the worker
 * checks after loading or expanding.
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

public class Audioplayer_1588939889_b00a94b67e_PlaylistManager
    extends IntentService
{

    public Audioplayer_1588939889_b00a94b67e_PlaylistManager()
    {
        super("Audioplayer_1588939889_b00a94b67e_PlaylistManager");
        // Status starts as UNKNOWN in the field only, and nothing is written to preferences until
        // setStatus runs.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Builds a LOAD request with max age 0, which makes loadPlaylist skip the staleness check.
     * Without this extra, onHandleIntent would use its nonzero default.
     */
    static Intent createLoadIntent(Context context, String s)
    {
        Intent intent = new Intent("com.brirenex.lgufanberspploffline.Audioplayer_1588939889_b00a94b67e.PlaylistManager.action.LOAD", null, context, Audioplayer_1588939889_b00a94b67e_PlaylistManager.class);
        intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME", s);
        intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Keeps the new PlaylistLoader in the loader field so onStartCommand and onDestroy can cancel
     * it. Returns null if the loader is cancelled or has failed after open (status left
     * unchanged), if the file is stale, or on an I/O error. Only a successful read sets FRESH and
     * hands the playlist to AudioService.
     */
    private Playlist loadPlaylist(String s, long l)
    {
        loader = new Playlist.PlaylistLoader();
        Playlist.PlaylistLoader playlistloader = loader;
        Playlist playlist = null;
        if(playlistloader != null)
        {
            PlaylistStatus playliststatus;
            try
            {
                long l1 = System.currentTimeMillis();
                loader.open(this, s);
                if(!loader.isCancelled() && !loader.hasFailed())
                {
                    // Age in milliseconds, measured against the clock read before open. Example:
                    // max age 1000, now 5000 and timestamp 3500 give an age of 1500, so STALE. A
                    // timestamp of 6000 gives -1000, also STALE.
                    long l2 = l1 - loader.timestamp;
                    // a positive max age rejects files older than it or dated in the future
                    if(l > 0L && (l2 < 0L || l2 > l))
                    {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
                return playlist;
            }
            catch(FileNotFoundException filenotfoundexception)
            {
                // FileNotFoundException is caught before IOException because it is a subclass.
                // This order keeps NOT_FOUND distinct from ERROR_LOADING.
                playliststatus = PlaylistStatus.NOT_FOUND;
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
                playliststatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(playliststatus);
        }
        return playlist;
    }

    /**
     * Reads the persisted value, so it reflects the last setStatus of any instance, even one
     * already destroyed. Returns UNKNOWN when nothing has been stored.
     */
    static PlaylistStatus loadStatus(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences("com.brirenex.lgufanberspploffline.Audioplayer_1588939889_b00a94b67e.PlaylistManager", Context.MODE_PRIVATE);
        if(sharedpreferences != null && sharedpreferences.contains("STATUS"))
            playliststatus = PlaylistStatus.valueOf(sharedpreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return playliststatus;
    }

    public static String getActionPrefix()
    {
        return "com.brirenex.lgufanberspploffline.Audioplayer_1588939889_b00a94b67e.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips the write and falls through to
     * ERROR_SAVING, as a failed write does. The error broadcast carries the filename unless it is
     * null.
     */
    private void savePlaylist(Playlist playlist, String s)
    {
        if(playlist != null && s != null && !"".equals(s))
        {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader == null)
                return;
            try
            {
                loader.write(this, s);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(s);
                return;
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(s, null);
    }

    /**
     * Field and preference change together. broadcastError reads the field, so it must come after
     * setStatus to report the new state.
     */
    private void setStatus(PlaylistStatus playliststatus)
    {
        status = playliststatus;
        saveStatus("STATUS", playliststatus);
    }

    private void broadcastPlaylistSaved(String s)
    {
        Intent intent = new Intent();
        intent.setAction("com.brirenex.lgufanberspploffline.Audioplayer_1588939889_b00a94b67e.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME", s);
        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String s, PlaylistStatus playliststatus)
    {
        // Uses the same preference file as loadStatus. commit writes synchronously, so a static
        // query made right after sees the new value.
        SharedPreferences sharedpreferences = getSharedPreferences("com.brirenex.lgufanberspploffline.Audioplayer_1588939889_b00a94b67e.PlaylistManager", Context.MODE_PRIVATE);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString(s, playliststatus.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String s, String s1)
    {
        Intent intent = new Intent();
        intent.setAction("com.brirenex.lgufanberspploffline.Audioplayer_1588939889_b00a94b67e.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        // Reports the status that the caller set just before.
        intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.STATUS", status.name());
        if(s != null)
            intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME", s);
        if(s1 != null)
            intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID", s1);
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * These helpers go through loadStatus, so they see the stored preference, not the field of a
     * running instance.
     */
    static boolean isExpanding(ContextWrapper contextwrapper)
    {
        return loadStatus(contextwrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = loadStatus(contextwrapper);
        return playliststatus == PlaylistStatus.LOADING || playliststatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = loadStatus(contextwrapper);
        return playliststatus == PlaylistStatus.SAVING || playliststatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Every broadcast goes through this local manager, so only receivers in the same process
        // get them.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // The loader is marked cancelled only when no save is under way, so a write in progress at
        // shutdown keeps its state.
        if(status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
            loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        if(expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // IntentService can deliver a null intent, and it is ignored.
        if(intent == null)
            return;
        String action = intent.getAction();
        if("com.brirenex.lgufanberspploffline.Audioplayer_1588939889_b00a94b67e.PlaylistManager.action.LOAD".equals(action))
        {
            // LOADING is set first so that isLoadingOrExpanding reports true while the file is
            // read.
            setStatus(PlaylistStatus.LOADING);
            String s1 = intent.getStringExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME");
            // If the extra is missing, a nonzero default applies, which turns on the staleness
            // check.
            long l = intent.getLongExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
            if(s1 == null || "".equals(s1))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(s1, null);
            } else
            {
                Playlist playlist = loadPlaylist(s1, l);
                Intent intent1;
                // Cancellation is checked after loading. A CANCEL that arrives mid-load therefore
                // gives CANCELLED_LOADING even if a playlist was read, with no PLAYLIST_LOADED
                // broadcast and no change to currentPlaylist.
                if(cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(s1, null);
                } else
                if(playlist != null)
                {
                    if(playlist != null)
                    {
                        intent1 = new Intent();
                        intent1.setAction("com.brirenex.lgufanberspploffline.Audioplayer_1588939889_b00a94b67e.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent1.addCategory("android.intent.category.DEFAULT");
                        // currentPlaylist is replaced before sending, so a receiver that calls
                        // getCurrentPlaylist sees the new playlist.
                        currentPlaylist = playlist;
                        intent1.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME", s1);
                        intent1.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcaster.sendBroadcast(intent1);
                    }
                } else
                {
                    // Stale, missing, unreadable and failed-open files all end here. The STATUS
                    // extra tells them apart, and a failed open still shows LOADING.
                    intent1 = new Intent();
                    intent1.setAction("com.brirenex.lgufanberspploffline.Audioplayer_1588939889_b00a94b67e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intent1.addCategory("android.intent.category.DEFAULT");
                    intent1.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.STATUS", status.name());
                    intent1.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME", s1);
                    broadcaster.sendBroadcast(intent1);
                }
            }
            return;
        }
        if("com.brirenex.lgufanberspploffline.Audioplayer_1588939889_b00a94b67e.PlaylistManager.action.EXPAND".equals(action))
        {
            setStatus(PlaylistStatus.EXPANDING);
            // Works on whatever LOAD or setCurrentPlaylist left in the static field. With none, it
            // reports ERROR_EXPANDING with no filename or id.
            Playlist playlist = currentPlaylist;
            if(playlist == null)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String s = playlist.id;
            // Four string-array resource ids, passed to addTracks in this order: files, titles,
            // descriptions, track types.
            int i = intent.getIntExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILES_RES_ID", 0);
            int j = intent.getIntExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.TITLES_RES_ID", 0);
            int k = intent.getIntExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int l1 = intent.getIntExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String s2 = intent.getStringExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME");
            boolean flag;
            Playlist playlist1;
            // A save after expanding needs the flag extra and a filename that is not empty. A null
            // filename passes this test, and savePlaylist then reports ERROR_SAVING.
            if(!"".equals(s2) && intent.getBooleanExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
                flag = true;
            else
                flag = false;
            // Only a CANCEL received before this point stops the expansion here.
            if(cancelled)
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                playlist1 = null;
                return;
            } else
            if(playlist != null)
            {
                Resources resources = getResources();
                playlist1 = null;
                if(resources != null)
                {
                    // The expander is kept in the field so a cancel can reach it during addTracks
                    // and build. Metadata is copied from the current playlist before the tracks
                    // are added.
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                    if(expander != null)
                    {
                        String as[] = resources.getStringArray(i);
                        String as1[] = resources.getStringArray(j);
                        String as2[] = resources.getStringArray(k);
                        String as3[] = resources.getStringArray(l1);
                        Playlist.PlaylistExpander playlistexpander = expander;
                        playlistexpander.description = playlist.description;
                        playlistexpander.imageUrl = playlist.imageUrl;
                        playlistexpander.author = playlist.author;
                        playlistexpander.title = playlist.title;
                        playlist1 = playlistexpander.addTracks(as, as1, as2, as3).build();
                    }
                }
            } else
            {
                playlist1 = null;
            }
            // A cancel during build is reported with the id of the playlist being expanded.
            if(expander != null && expander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, s);
            } else
            if(playlist1 != null)
            {
                // EXPANDED is set and AudioService is notified before the broadcast. A requested
                // save then runs within the same request and moves the status to SAVING, then
                // SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(playlist1);
                if(playlist1 != null)
                {
                    Intent intent2 = new Intent();
                    intent2.setAction("com.brirenex.lgufanberspploffline.Audioplayer_1588939889_b00a94b67e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    intent2.addCategory("android.intent.category.DEFAULT");
                    currentPlaylist = playlist1;
                    intent2.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID", playlist1.id);
                    broadcaster.sendBroadcast(intent2);
                }
                if(flag)
                    savePlaylist(playlist1, s2);
            } else
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, s);
            }
            return;
        }
        if("com.brirenex.lgufanberspploffline.Audioplayer_1588939889_b00a94b67e.PlaylistManager.action.SAVE".equals(action))
        {
            // Saves the current static playlist. If none is set, savePlaylist reports
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist4 = currentPlaylist;
            String s3 = intent.getStringExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME");
            savePlaylist(playlist4, s3);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread as each start request arrives rather than waiting in the worker
        // queue, so a CANCEL reaches a load or expansion in progress. The cancelled flag is never
        // reset, so later LOAD and EXPAND requests handled by this instance are also reported as
        // cancelled. super still queues the CANCEL intent, which onHandleIntent matches to no
        // branch.
        if(intent != null && "com.brirenex.lgufanberspploffline.Audioplayer_1588939889_b00a94b67e.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;
            if(loader != null)
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            if(expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Shared by all instances of the service in the process.
     */
    private static Playlist currentPlaylist = null;
    private LocalBroadcastManager broadcaster;
    /**
     * These fields are volatile because they are written on the main thread (onStartCommand,
     * onDestroy) and read on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    private volatile PlaylistStatus status;
}
