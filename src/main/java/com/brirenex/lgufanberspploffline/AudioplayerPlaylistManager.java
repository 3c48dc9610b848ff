/*
 * An IntentService that loads a saved playlist, expands the current playlist with tracks from
 * string-array resources, and saves the current playlist. Each of these runs in turn on the worker
 * thread. Every outcome is sent as an in-app local broadcast and is also written to private
 * SharedPreferences, so the static helpers can report progress without a service instance. The
 * playlist being worked on lives in a static field that load and expand replace and that save
 * writes out. A cancel request is handled at once on the main thread by setting flags that the
 * worker checks after a load or an expansion.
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

public class AudioplayerPlaylistManager extends IntentService {
    private static final String ACTION_BASE = "com.brirenex.lgufanberspploffline.Audioplayer_1588942939_3be8f66021.PlaylistManager.";
    /**
     * Broadcasts share the command prefix, so getActionPrefix matches both commands and broadcast
     * actions, while extras use a shorter prefix without the player segment.
     */
    private static final String BROADCAST_BASE = ACTION_BASE;
    private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";

    private static final String EXTRA_PREFIX = "com.brirenex.lgufanberspploffline.PlaylistManager.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    /**
     * createLoadIntent sends 0 here, which turns off the age check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    private static final String ACTION_PLAYLIST_SAVED = BROADCAST_BASE + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = BROADCAST_BASE + "broadcast.ERROR";
    private static final String ACTION_PLAYLIST_LOADED = BROADCAST_BASE + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_BASE + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "broadcast.PLAYLIST_NOT_LOADED";

    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    private static final String PREFS_NAME = "com.brirenex.lgufanberspploffline.Audioplayer_1588942939_3be8f66021.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Written on the main thread by handleActionCancel and read on the worker thread, hence
     * volatile.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    private volatile Playlist.PlaylistLoader playlistStorage;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Static, so it outlives this service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist; broadcastLoaded and broadcastExpanded replace it.
     */
    private static Playlist currentPlaylist;

    public AudioplayerPlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1588942939_3be8f66021_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Cancel is acted on here on the main thread because onHandleIntent processes intents
            // one at a time and would reach a cancel only after the running job ended. The intent
            // is still queued by super, and onHandleIntent ignores it because it matches no
            // branch.
            if (ACTION_CANCEL.equals(action)) {
                handleActionCancel();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the loader is left untouched, so only a pending or running load
        // is marked cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING && playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning())) {
            playlistStorage.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // With no stored key the result is UNKNOWN; stored values always come from status.name(),
        // so valueOf can map them back.
        return prefs != null && prefs.contains(PREF_STATUS) ? PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name())) : PlaylistStatus.UNKNOWN;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day when the sender gives no maximum age
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // An absent or empty filename fails before any file access, with status
                // ERROR_LOADING.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // A cancel from any of the three sources wins over the load result, even if a
                // playlist was read.
                if (cancelled || (playlistStorage != null && playlistStorage.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (playlist != null) {
                        broadcastLoaded(filename, playlist);
                    } else {
                        // The status extra tells why nothing was loaded, for example STALE or
                        // NOT_FOUND. If open reports failure without throwing, loadPlaylist sets
                        // no status, so this broadcast carries LOADING.
                        Intent broadcast = new Intent();
                        broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Playlist playlistSource = getCurrentPlaylist();
                if (playlistSource != null) {
                    String playlistId = playlistSource.id;
                    // Each of the four ids must be supplied; a missing one defaults to 0, and
                    // getStringArray throws Resources.NotFoundException for an id that does not
                    // resolve.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename turns saving off here; a null filename still yields
                    // true, and savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding =
                        !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistSource.id);
                        return;
                    } else if (playlistSource != null) {
                        Resources res = getResources();
                        if (res != null) {
                            playlistExpander = new Playlist.PlaylistExpander(
                                    playlistSource.id, playlistSource.title);
                            if (playlistExpander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander expander = playlistExpander;
                                // The expanded playlist keeps the source's id and metadata, so
                                // listeners can match it by the same playlist id.
                                expander.title = playlistSource.title;
                                expander.imageUrl = playlistSource.imageUrl;
                                expander.description = playlistSource.description;
                                expander.author = playlistSource.author;
                                playlist =
                                    expander
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // The expander's own cancel flag is checked instead of build's result, so a
                    // cancel that came during expansion is reported even if a playlist was built.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before the broadcast, and broadcastExpanded makes
                        // the expanded playlist current before any save.
                        AudioService.onPlaylistExpanded(playlist);
                        broadcastExpanded(playlist);
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current now; if none has been loaded, expanded or
                // set, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading and as saving, since an expansion can end with a save.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 accepts a saved playlist of any age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getActionPrefix() {
        return ACTION_BASE;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Status moves straight to ERROR_SAVING, and the error broadcast carries no playlist id.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replacing playlistStorage means a later cancel or onDestroy acts on this writer, not on
        // an earlier loader.
        playlistStorage = new Playlist.PlaylistLoader(playlist);
        if (playlistStorage == null) {
            return;
        }
        try {
            playlistStorage.write(this, filename);
            // SAVED is broadcast only when write returns without an IOException.
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name shows which phase failed, such as ERROR_LOADING, CANCELLED_EXPANDING or
        // ERROR_SAVING.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Making the loaded playlist current here is what later ACTION_EXPAND and ACTION_SAVE
            // requests work on.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        playlistStorage = new Playlist.PlaylistLoader();
        Playlist playlist =  null;
        if (playlistStorage != null) {
            // Shadows the field; null means no failure status to set, since a successful read sets
            // FRESH itself.
            PlaylistStatus status = null;
            try {
                // The time is taken before open, so time spent opening the file does not add to
                // the playlist's age.
                long currentTime = System.currentTimeMillis();
		playlistStorage.open(this, filename);
                if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed()) {
                    // With a one-day maximum of 86400000, a timestamp 90000000 ms old gives age
                    // 90000000, which is greater, so the result is STALE and no playlist is read.
                    long age = currentTime - playlistStorage.timestamp;
                    // A positive maximum age rejects playlists saved too long ago or in the future
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        status = PlaylistStatus.STALE;
                    } else {
                        playlist = playlistStorage.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                status = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
            }
            // When open reports cancellation or failure without throwing, no status is set and the
            // earlier LOADING stays.
            if (status != null) {
                setStatus(status);
            }
        }
        return playlist;
    }

    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Like broadcastLoaded, this replaces the shared current playlist before telling
            // listeners.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // The field serves this instance's broadcasts; the preference serves readStatus callers in
        // other components.
        saveStatus(PREF_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus call made after setStatus returns
                // sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Called on the main thread while a job may be running on the worker; the job sees these marks
     * only at its cancel checks, not at every step. stopSelf then ends the service, and onDestroy
     * marks running tasks again.
     */
    private void handleActionCancel() {
        cancelled = true;
        if (playlistStorage != null) {
            playlistStorage.state =
                    Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (playlistExpander != null) {
            playlistExpander.cancel();
        }
        stopSelf();
    }
}
