/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Every step records a PlaylistStatus both in the
 * volatile field and under "STATUS" in private shared preferences, so other components can poll
 * progress through readStatus and the is... helpers. A loaded or expanded playlist is kept in the
 * static currentPlaylist, which EXPAND and SAVE then read. Without a prior load or
 * setCurrentPlaylist, EXPAND ends in ERROR_EXPANDING and SAVE ends in ERROR_SAVING. A CANCEL
 * intent is acted on in onStartCommand on the main thread, which flags the running loader or
 * expander that the worker checks.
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

public class Audioplayer_1588939991_8f608d2a27_PlaylistManager
extends IntentService
{
    /**
     * Static, so it outlives each service instance and is shared by every request handled in the
     * process; it is read and written on the worker thread and through the static accessors.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile, along with the fields below, because onStartCommand and onDestroy read these
     * fields on the main thread while onHandleIntent writes them on the worker thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    /**
     * Sets a maximum age of 0, so the loaded file is accepted whatever its timestamp; the 24-hour
     * default in onHandleIntent applies only when this extra is missing.
     */
    static Intent createLoadIntent(final Context context, final String fileName) {
        final Intent intent = new Intent("com.brirenex.lgufanberspploffline.Audioplayer_1588939991_8f608d2a27.PlaylistManager.action.LOAD", null, context, Audioplayer_1588939991_8f608d2a27_PlaylistManager.class);
        intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale, cancelled, failed, missing or unreadable, and the
     * status tells these cases apart. Example: with n = 3600000 and a file written two hours
     * earlier, age = 7200000 > n, so the status becomes STALE. A timestamp in the future (age < 0)
     * is also stale when n > 0.
     */
    private Playlist loadPlaylist(final String s, final long n) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader != null) {
            try {
                // Captured before open, so the age is measured from the start of the request
                // rather than after the file has been opened.
                final long currentTimeMillis = System.currentTimeMillis();
                this.loader.open(this, s);
                // If the loader reports cancelled or failed, the status is left at LOADING and
                // null is returned; onHandleIntent then decides between a cancel error and
                // PLAYLIST_NOT_LOADED.
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    final long age = currentTimeMillis - this.loader.timestamp;
                    // a non-positive maximum age accepts a playlist of any age
                    if (n > 0L && (age < 0L || age > n)) {
                        this.setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = this.loader.read(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    // AudioService is told about the playlist here, before onHandleIntent checks
                    // for cancellation and stores it in currentPlaylist.
                    AudioService.onPlaylistLoaded(playlist);
                }
                return playlist;
            }
            catch (FileNotFoundException ex) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Works from any context without a running service, because it reads the persisted status.
     * Returns UNKNOWN when the key is absent. valueOf needs the stored text to be a constant name,
     * which setStatus always writes.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus unknown = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.brirenex.lgufanberspploffline.Audioplayer_1588939991_8f608d2a27.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            unknown = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return unknown;
    }

    /**
     * The preferences file name used by readStatus and saveStatus, followed by a dot.
     */
    public static String getPrefsPrefix() {
        return "com.brirenex.lgufanberspploffline.Audioplayer_1588939991_8f608d2a27.PlaylistManager.";
    }

    /**
     * Replaces the playlist that later EXPAND and SAVE intents operate on.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1588939991_8f608d2a27_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty file name, fails at once with ERROR_SAVING. Otherwise
     * the playlist is wrapped in a new loader for writing. Assigning it to the field lets
     * onDestroy see it, and onDestroy leaves it running while the status is SAVING.
     */
    private void savePlaylist(final Playlist playlist, final String s) {
        if (playlist == null || s == null || "".equals(s)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(s, null);
            return;
        }
        this.setStatus(PlaylistStatus.SAVING);
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader != null) {
            try {
                this.loader.write(this, s);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(s);
            }
            catch (IOException ex) {
                ex.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_SAVING);
                this.broadcastError(s, null);
            }
        }
    }

    /**
     * The field feeds broadcastError, and the preference feeds readStatus in other components;
     * both must change together.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(final String s) {
        final Intent intent = new Intent();
        intent.setAction("com.brirenex.lgufanberspploffline.Audioplayer_1588939991_8f608d2a27.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME", s);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(final String s, final PlaylistStatus playlistStatus) {
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.brirenex.lgufanberspploffline.Audioplayer_1588939991_8f608d2a27.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(s, playlistStatus.name());
                // commit writes synchronously on the worker thread, so the status is stored before
                // the next step runs.
                edit.commit();
            }
        }
    }

    /**
     * The STATUS extra is the current field value, so callers set the failure status before
     * calling this. Load errors pass the file name and expand errors pass the playlist id; each is
     * added only when non-null.
     */
    private void broadcastError(final String s, final String s2) {
        final Intent intent = new Intent();
        intent.setAction("com.brirenex.lgufanberspploffline.Audioplayer_1588939991_8f608d2a27.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.STATUS", this.status.name());
        if (s != null) {
            intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME", s);
        }
        if (s2 != null) {
            intent.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID", s2);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1588939991_8f608d2a27_PlaylistManager.currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * True while a LOAD or EXPAND is in progress according to the persisted status.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus current = readStatus(contextWrapper);
        return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus current = readStatus(contextWrapper);
        return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1588939991_8f608d2a27_PlaylistManager() {
        // The string names the worker thread that IntentService creates.
        super("Audioplayer_1588939991_8f608d2a27_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast uses this manager; onCreate runs before any onHandleIntent call, so it
        // is set by then.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish so the file is not abandoned half-written. A
        // pending or running load is cancelled by setting its state directly, and the expander is
        // cancelled regardless of status.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
                this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.brirenex.lgufanberspploffline.Audioplayer_1588939991_8f608d2a27.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted before the extras are checked, so every exit below replaces
                // it with a final status.
                this.setStatus(PlaylistStatus.LOADING);
                final String stringExtra = intent.getStringExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME");
                // 86400000 ms is 24 hours; this default applies only when the intent lacks the
                // extra.
                final long longExtra = intent.getLongExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (stringExtra == null || "".equals(stringExtra)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(stringExtra, null);
                    return;
                }
                final Playlist loaded = this.loadPlaylist(stringExtra, longExtra);
                // Cancellation takes priority over a result: a playlist read just before CANCEL is
                // not stored in currentPlaylist and no PLAYLIST_LOADED is sent, though
                // AudioService has already been notified inside loadPlaylist.
                if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(stringExtra, null);
                    return;
                }
                if (loaded != null) {
                    if (loaded != null) {
                        final Intent intent1 = new Intent();
                        intent1.setAction("com.brirenex.lgufanberspploffline.Audioplayer_1588939991_8f608d2a27.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent1.addCategory("android.intent.category.DEFAULT");
                        // Stored before the broadcast is sent, so receivers calling
                        // getCurrentPlaylist see the new playlist.
                        Audioplayer_1588939991_8f608d2a27_PlaylistManager.currentPlaylist = loaded;
                        intent1.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME", stringExtra);
                        intent1.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
                        this.broadcastManager.sendBroadcast(intent1);
                    }
                    return;
                }
                // Reached when loadPlaylist returned null without a cancellation; the STATUS extra
                // is STALE, NOT_FOUND, ERROR_LOADING, or LOADING if the loader itself failed.
                final Intent intent2 = new Intent();
                intent2.setAction("com.brirenex.lgufanberspploffline.Audioplayer_1588939991_8f608d2a27.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                intent2.addCategory("android.intent.category.DEFAULT");
                intent2.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.STATUS", this.status.name());
                intent2.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME", stringExtra);
                this.broadcastManager.sendBroadcast(intent2);
            }
            else if ("com.brirenex.lgufanberspploffline.Audioplayer_1588939991_8f608d2a27.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                final Playlist currentPlaylist = Audioplayer_1588939991_8f608d2a27_PlaylistManager.currentPlaylist;
                if (currentPlaylist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }
                final String playlistId = currentPlaylist.id;
                // All four array resource ids must be supplied, because the default 0 is not a
                // valid resource id for getStringArray.
                final int intExtra = intent.getIntExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILES_RES_ID", 0);
                final int intExtra2 = intent.getIntExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int intExtra3 = intent.getIntExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int intExtra4 = intent.getIntExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String stringExtra2 = intent.getStringExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME");
                // A save follows only when the flag is set and the name is not empty. A null name
                // passes this test, and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(stringExtra2) && intent.getBooleanExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                Playlist expanded;
                // Checked before any resources are read, so a CANCEL that arrived earlier stops
                // the expansion at once.
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, currentPlaylist.id);
                    expanded = null;
                    return;
                }
                else if (currentPlaylist != null) {
                    final Resources resources = this.getResources();
                    if (resources != null) {
                        // The expanded playlist keeps the source id and title. The author,
                        // artwork, description and title are copied over below.
                        this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                        if (this.expander != null) {
                            // The arrays go to addTracks in the order files, titles, descriptions,
                            // track types, matching the extras read above.
                            final String[] stringArray = resources.getStringArray(intExtra);
                            final String[] stringArray2 = resources.getStringArray(intExtra2);
                            final String[] stringArray3 = resources.getStringArray(intExtra3);
                            final String[] stringArray4 = resources.getStringArray(intExtra4);
                            final Playlist.PlaylistExpander expander = this.expander;
                            expander.author = currentPlaylist.author;
                            expander.imageUrl = currentPlaylist.imageUrl;
                            expander.description = currentPlaylist.description;
                            expander.title = currentPlaylist.title;
                            expanded = expander.addTracks(stringArray, stringArray2, stringArray3, stringArray4).build();
                        }
                        else {
                            expanded = null;
                        }
                    }
                    else {
                        expanded = null;
                    }
                }
                else {
                    expanded = null;
                }
                // A cancel that lands during the build wins even if build returned a playlist, so
                // nothing is stored or saved.
                if (this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                }
                else {
                    if (expanded != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist;
                        // currentPlaylist is replaced only below.
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            final Intent intent3 = new Intent();
                            intent3.setAction("com.brirenex.lgufanberspploffline.Audioplayer_1588939991_8f608d2a27.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent3.addCategory("android.intent.category.DEFAULT");
                            // As with loading, the shared playlist is replaced before
                            // PLAYLIST_EXPANDED is sent.
                            Audioplayer_1588939991_8f608d2a27_PlaylistManager.currentPlaylist = expanded;
                            intent3.putExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            this.broadcastManager.sendBroadcast(intent3);
                        }
                        // Runs after the broadcast, so the status goes from EXPANDED to SAVING and
                        // then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            this.savePlaylist(expanded, stringExtra2);
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                    return;
                }
            }
            else if ("com.brirenex.lgufanberspploffline.Audioplayer_1588939991_8f608d2a27.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets the final status; a missing currentPlaylist or file name ends
                // in ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                final String stringExtra3 = intent.getStringExtra("com.brirenex.lgufanberspploffline.PlaylistManager.extra.FILENAME");
                this.savePlaylist(Audioplayer_1588939991_8f608d2a27_PlaylistManager.currentPlaylist, stringExtra3);
            }
            // cancelling is handled in onStartCommand
            else if ("com.brirenex.lgufanberspploffline.Audioplayer_1588939991_8f608d2a27.PlaylistManager.action.CANCEL".equals(action)) {}
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so CANCEL reaches a
        // load or expansion that is still running. The CANCEL intent itself is then queued by
        // super and does nothing in onHandleIntent.
        if (intent != null && "com.brirenex.lgufanberspploffline.Audioplayer_1588939991_8f608d2a27.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                // The loader is cancelled by setting its state, while the expander has its own
                // cancel method.
                this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
