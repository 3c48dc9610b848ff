/*
 * Runs playlist load, expand and save jobs as an IntentService, so requests are handled one at a
 * time on a worker thread and reported through local broadcasts. Every status change goes through
 * setStatus, which also writes it to private SharedPreferences. That lets the static isLoading,
 * isSaving and isExpanding checks read the status from any context. The static currentPlaylist
 * links the jobs: a successful load or expand replaces it, and EXPAND and SAVE take their input
 * from it, so a load, an expand or setCurrentPlaylist must come first. CANCEL is acted on in
 * onStartCommand on the main thread, where it sets flags the running job checks.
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

public class Audioplayer_1588972251_9e391d6cee_PlaylistManager extends IntentService {
    /**
     * The expander and loader are kept in fields so onStartCommand and onDestroy, on the main
     * thread, can cancel the job the worker thread is running; volatile makes those writes visible
     * across the two threads.
     */
    private volatile Playlist.PlaylistExpander playlistBuilder;
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * In-memory copy of the last status set; broadcastError and the NOT_LOADED broadcast read it,
     * so setStatus must be called before them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and never cleared, so once it is set every later load or expand
     * handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    private final static String PACKAGE_NAME = "com.brirenex.lgufanberspploffline";
    private static final String ACTION_PREFIX = PACKAGE_NAME + ".Audioplayer_1588972251_9e391d6cee.PlaylistManager.";
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    private static final String EXTRA_PREFIX = PACKAGE_NAME + ".PlaylistManager.extra";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";

    /**
     * The single preferences key under which setStatus stores the status as its enum constant
     * name.
     */
    private static final String STATUS_KEY = "STATUS";
    private static final String PREFS_NAME = PACKAGE_NAME + ".Audioplayer_1588972251_9e391d6cee.PlaylistManager";

    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * Static, so it outlives a service instance and is shared with the static getters; a failed or
     * cancelled job leaves the previous value in place.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1588972251_9e391d6cee_PlaylistManager() {
        super("Audioplayer_1588972251_9e391d6cee_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent for this service; without the zero age, onHandleIntent would
     * apply its one-day default.
     */
    static Intent newLoadIntent(Context context,String filename) {
        Intent intent = new Intent(ACTION_LOAD,null,context,Audioplayer_1588972251_9e391d6cee_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME,filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS,0L);  // don't check on age of file, just load it
        return intent;
    }

    /**
     * Returns the read playlist only when the file opens and passes the age test, otherwise null.
     * Status becomes FRESH, STALE, NOT_FOUND or ERROR_LOADING. The exception is when the loader
     * reports cancelled or failed right after open: it then returns null and leaves the caller's
     * LOADING status.
     */
    private Playlist loadPlaylist(String filePath,long maxAgeMillis) {
        Playlist playlist = null;
        PlaylistStatus errorStatus = null;

        playlistFile = new Playlist.PlaylistLoader();
        if(playlistFile != null) {
            try {
                // The time is taken before open, so the age is measured from when this load began,
                // not from when opening finished.
                final long nowMilliSecs = System.currentTimeMillis();
                playlistFile.open(this, filePath);
                // don't load if cancelled
                if(playlistFile.isCancelled() || playlistFile.hasFailed()){
                    return playlist;
                }
                long fileAgeMillis = nowMilliSecs - playlistFile.timestamp;
                // && binds tighter than ||, so a non-positive limit always loads. Example: with
                // limit 86,400,000, a file 3,600,000 ms old loads as FRESH. One 90,000,000 ms old,
                // or one whose timestamp is later than now (negative age), becomes STALE and
                // returns null.
                if(maxAgeMillis <= 0 || fileAgeMillis >= 0 && fileAgeMillis <= maxAgeMillis) {
                    playlist = playlistFile.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told here, before onHandleIntent checks the cancel flags, so
                    // it may receive a playlist that is afterwards discarded as cancelled.
                    AudioService.onPlaylistLoaded(playlist);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException e) {
                errorStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }
            // errorStatus is set only by the catch blocks; FRESH and STALE were already
            // stored through setStatus.
            if(errorStatus != null) {
                setStatus(errorStatus);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when no status was ever saved. Values written by saveStatus are constant
     * names, so valueOf maps them back; any other string under the key would make valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        if(prefs != null) {
            if(prefs.contains(STATUS_KEY)) {
                status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets a caller supply the playlist that a later EXPAND or SAVE intent will use, without
     * loading one from a file.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty path fails at once with ERROR_SAVING. Otherwise status
     * goes SAVING, then SAVED with a saved broadcast, or ERROR_SAVING with an error broadcast if
     * the write throws.
     */
    private void savePlaylist(Playlist playlistToSave,String filePath) {
        if(playlistToSave == null || filePath == null || "".equals(filePath)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filePath,null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlistToSave);
            if (playlistFile != null) {
                try {
                    playlistFile.write(this, filePath);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filePath,null);
                }
            }
        }
    }

    // setStatus should always be called instead of directly setting status
    // so that it is written to the "current" status preferences file
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(STATUS_KEY, newStatus);
    }

    private void broadcastPlaylistSaved(String filePath) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME,filePath);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so a static status check made right after setStatus already
     * sees the new value; the worker thread waits for the write.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null){
                editor.putString(key,status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the status field, so callers set the failing status first. The
     * filename and playlist id extras are added only when known; an expand error with no current
     * playlist carries neither.
     */
    private void broadcastError(String filePath,String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS,status.name());
        if(filePath != null) {
            intent.putExtra(EXTRA_FILENAME, filePath);
        }
        if(playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so both report busy during an
     * expand.
     */
    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because broadcasting needs a Context; onCreate runs before onStartCommand
        // and onHandleIntent, so the broadcast methods can rely on it.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // cancelling a save after it's begun may fail - even if the file hasn't been deleted an
        // invalid playlist may have been created within the file (possibly including the file footer),
        // so don't cancel when saving
        if(status != PlaylistStatus.SAVING) {
            if(playlistFile != null) {
                if (playlistFile.isPending() || playlistFile.isRunning()) {
                    playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
            }
        }
        // A pending or running expander is cancelled whatever the status, unlike the loader above.
        if(playlistBuilder != null) {
            if(playlistBuilder.isPending() || playlistBuilder.isRunning()){
                playlistBuilder.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one queued intent at a time, so a long load or
        // expand delays every later request.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filePath = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, a file older than 86,400,000 ms, one day, counts as stale.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,86400000);
                if(filePath == null || "".equals(filePath)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filePath,null);
                } else {
                    Playlist playlistLoaded = loadPlaylist(filePath,maxAgeMillis);
                    // Any of the three cancel sources discards a successfully read playlist, so it
                    // is neither stored nor broadcast as loaded.
                    if(cancelled) {
                        playlistLoaded = null;
                    } else if(playlistFile != null && playlistFile.isCancelled()){
                        playlistLoaded = null;
                    } else if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        playlistLoaded = null;
                    }
                    if(playlistLoaded != null) {
                        if(playlistLoaded != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist changes only on this success path, so receivers of
                            // the LOADED broadcast can fetch it with getCurrentPlaylist.
                            currentPlaylist = playlistLoaded;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filePath);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistLoaded.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Cancellation is sent as an error with CANCELLED_LOADING. Every other
                        // null result goes out as NOT_LOADED with the status left by loadPlaylist:
                        // for example STALE, NOT_FOUND, or LOADING when the loader failed right
                        // after open.
                        if(cancelled || (playlistFile != null && playlistFile.isCancelled())
                                || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            broadcastError(filePath,null);
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS,status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME,filePath);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding starts from the playlist left by the last load, expand or
                // setCurrentPlaylist; with none set it fails with ERROR_EXPANDING.
                final Playlist playlistToExpand = currentPlaylist;

                if(playlistToExpand == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null,null);
                } else {
                    Playlist playlistExpanded = null;
                    final String playlistId = (playlistToExpand != null ? playlistToExpand.id : null);

                    // Each of the four ids must name a string array resource. The default 0 is not
                    // a valid resource id, so getStringArray throws Resources.NotFoundException
                    // when an extra is missing.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off, but a null one keeps the flag, and
                    // savePlaylist then fails with ERROR_SAVING.
                    final boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,false);
                    // A cancel that arrived before building starts ends the job here; a later
                    // cancel is caught by the builder check after build.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,playlistId);
                        return;
                    } else {
                        Resources resources = null;
                        if(playlistToExpand != null) {
                            resources = getResources();
                        }
                        if(resources != null) {
                            // The new builder keeps the source playlist's id and name and copies
                            // its description, title, author and image URL, then adds tracks from
                            // the four arrays read below.
                            playlistBuilder = new Playlist.PlaylistExpander(playlistToExpand.id,playlistToExpand.name);
                            if(playlistBuilder != null) {
                                String[] fileArray = resources.getStringArray(filesResId);
                                String[] titleArray = resources.getStringArray(titlesResId);
                                String[] descriptionArray = resources.getStringArray(descriptionsResId);
                                String[] trackTypeArray = resources.getStringArray(trackTypesResId);

                                playlistBuilder.description = playlistToExpand.description;
                                playlistBuilder.title = playlistToExpand.title;
                                playlistBuilder.author = playlistToExpand.author;
                                playlistBuilder.imageUrl = playlistToExpand.imageUrl;
                                playlistExpanded = playlistBuilder
                                        .addTracks(fileArray,titleArray,descriptionArray,trackTypeArray)
                                        .build();
                            }
                        }
                    }
                    if(playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,playlistId);
                    } else {
                        if(playlistExpanded != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService gets the expanded playlist first;
                            // currentPlaylist is replaced with the expanded one only afterwards.
                            AudioService.onPlaylistExpanded(playlistExpanded);
                            if(playlistExpanded != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlistExpanded;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistExpanded.id);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }
                            // Saving runs in this same call, so status moves from EXPANDED to
                            // SAVING, then to SAVED or ERROR_SAVING, and the saved broadcast
                            // follows the expanded one.
                            if(saveAfterExpanding) {
                                savePlaylist(playlistExpanded, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null,playlistId);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // SAVE writes whatever currentPlaylist holds; when it is null, savePlaylist
                // reports ERROR_SAVING.
                final Playlist playlistToSave = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlistToSave,filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread when an intent arrives and before it is queued, so a CANCEL takes
     * effect while an earlier job is still running in onHandleIntent. The cancel intent is still
     * passed to super and queued, and onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(intent != null ) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if(playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if(playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                // Stopping the service leads to onDestroy, which repeats its own cancel checks.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
