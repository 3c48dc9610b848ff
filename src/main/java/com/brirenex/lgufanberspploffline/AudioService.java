/*
 * Holds one MediaPlayer and plays the URL that each PLAY intent carries. The URL is first swapped
 * for the cached file when the map registered as Audioplayer.CACHE_FILE has it downloaded and the
 * file still exists. Preparation is asynchronous, and onPrepared starts playback. The static
 * playlist field only receives what the playlist manager publishes.
 */
package com.brirenex.lgufanberspploffline;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays one track at a time: PLAY with the track's URL plays its downloaded file when the audio
 * cache has it, else streams the URL. PlaylistManager hands it the playlist it loads or expands.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener {
    static final String ACTION_PLAY = "com.brirenex.lgufanberspploffline.AudioService.action.PLAY";
    static final String EXTRA_URL = "com.brirenex.lgufanberspploffline.AudioService.extra.URL";

    /**
     * Static and volatile: it is written from the manager's worker thread and shared by every
     * instance.
     */
    private static volatile Playlist playlist;
    MediaPlayer player;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    static Intent createPlayIntent(Context context, String url) {
        Intent intent = new Intent(ACTION_PLAY, null, context, AudioService.class);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    /** The downloaded file of the URL, or the URL itself. */
    static String sourceOf(String url) {
        AudioCacheMap cache = AudioCacheService.getCache(Audioplayer.CACHE_FILE);
        // Three checks must pass: the map exists, the item is flagged downloaded, and its file is
        // still on disk. If the file was deleted, the URL is streamed instead.
        if (cache != null && cache.isItemReady(url) && new File(cache.getItemPath(url)).exists()) {
            return cache.getItemPath(url);
        }
        return url;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            play(intent.getStringExtra(EXTRA_URL));
        }
        // Not sticky: if the process is killed, the system does not restart the service with a
        // null intent.
        return START_NOT_STICKY;
    }

    private void play(String url) {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
        }
        // reset returns the player to the idle state that setDataSource requires, and drops any
        // track still playing.
        player.reset();
        try {
            player.setDataSource(sourceOf(url));
            player.prepareAsync();
        } catch (IOException e) {
            // A failed source resets the player again, so the next play starts from idle.
            player.reset();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
