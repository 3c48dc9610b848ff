/*
 * Builds the player screen in code: a status line above a RecyclerView of tracks. It starts
 * playlist loading and the cache service, then binds to the cache service. Local broadcasts from
 * both drive the screen: a loaded or expanded playlist replaces the track list, and a failed load
 * expands the playlist from resources. Errors show a status message, and cache changes redraw the
 * rows. Each row's buttons lead to AudioService, to a Downloader with dialogs 3 and 2, or to the
 * bound AudioCacheCallback. Rows read cache state only when bound, so a change shows only after
 * updateViews.
 */
package com.brirenex.lgufanberspploffline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The player screen: the playlist's tracks in a grid. A track plays when picked; each offers its
 * info (dialog 3 while it is fetched, then dialog 2) and its download into the audio cache.
 */
public class Audioplayer extends Activity {
    /**
     * CACHE_FILE is also the map AudioService.sourceOf consults, so the screen and playback see
     * the same cache.
     */
    static final String PLAYLIST_FILE = "playlist.dat";
    static final String CACHE_FILE = "audio_cache.map";
    static final String PLAYLIST_ID = "offline";

    String lastMessage;
    /**
     * Parts of the track info gathered for dialog 2. resetTrackInfo clears them, and
     * applyTrackInfo joins them into infoText, which the dialog shows.
     */
    String infoTitle = "";
    String infoArtist = "";
    String infoAlbum = "";
    String infoGenre = "";
    String infoComment = "";
    String infoDescription = "";
    String infoText = "";
    boolean showTrackInfo;

    /**
     * The adapter's data, replaced whole by showPlaylist. A track's index in it is also the
     * request code of its autoplay PendingIntent.
     */
    final List<AudioItem> tracks = new ArrayList<AudioItem>();
    TextView statusView;
    RecyclerView grid;
    /**
     * Null until the service connects and again after it disconnects; every use checks for null
     * first.
     */
    AudioCacheCallback cacheService;

    /**
     * Runs on the main thread for each local broadcast registered in onCreate. A loaded or
     * expanded playlist replaces the list, and a not-loaded answer starts expansion. A playlist
     * error shows the status extra, and cache ERROR shows its message when one is sent.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (PlaylistManager.BROADCAST_PLAYLIST_LOADED.equals(action)
                    || PlaylistManager.BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
                showPlaylist(PlaylistManager.getSharedPlaylist());
            } else if (PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
                expandPlaylist();
            } else if (PlaylistManager.BROADCAST_ERROR.equals(action)) {
                statusView.setText(getString(R.string.playlist_error, intent.getStringExtra(PlaylistManager.EXTRA_STATUS)));
            } else if ("com.brirenex.lgufanberspploffline.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.brirenex.lgufanberspploffline.extra.ERROR_MESSAGE");
                if (message != null) {
                    statusView.setText(message);
                }
                updateViews(Audioplayer.this);
            } else {
                // The remaining cache broadcasts land here: status change, downloading,
                // downloaded, deleted, already in cache and loaded.
                updateViews(Audioplayer.this);
            }
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast is unchecked, so the binder must be a ServiceBinder whose getService
            // returns an AudioCacheCallback, or a ClassCastException follows.
            cacheService = ((ServiceBinder<AudioCacheCallback>) binder).getService();
            // The map is selected before the first redraw, so rows read their states from
            // CACHE_FILE's map.
            cacheService.selectCache(CACHE_FILE);
            updateViews(Audioplayer.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkChecker.init(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        statusView = new TextView(this);
        statusView.setText(R.string.playlist_loading);
        layout.addView(statusView);
        grid = new RecyclerView(this);
        grid.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        grid.setAdapter(new TrackAdapter());
        layout.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);

        IntentFilter filter = new IntentFilter();
        filter.addAction(PlaylistManager.BROADCAST_PLAYLIST_LOADED);
        filter.addAction(PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        filter.addAction(PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
        filter.addAction(PlaylistManager.BROADCAST_ERROR);
        // The cache broadcasts share one action prefix. Each suffix is added as its own action,
        // because IntentFilter matches actions exactly.
        for (String broadcast : new String[] {"STATUS_CHANGE", "DOWNLOADING", "DOWNLOADED", "DELETED", "ALREADY_IN_CACHE", "LOADED", "ERROR"}) {
            filter.addAction("com.brirenex.lgufanberspploffline.AudioCache.broadcast." + broadcast);
        }
        // Every category an intent carries must be in the filter, so broadcasts that add
        // CATEGORY_DEFAULT match only with this line.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // Loading starts first; a NOT_LOADED answer later leads to expandPlaylist.
        startService(PlaylistManager.createLoadIntent(this, PLAYLIST_FILE));
        Intent cache = new Intent("com.brirenex.lgufanberspploffline.AudioCache.action.START", null, this, AudioCacheService.class);
        // The cache service is both started and bound. Starting keeps it alive after unbindService
        // in onDestroy, and binding gives this screen the callback interface.
        startService(cache);
        bindService(cache, connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Only a load or expansion still in progress is cancelled; finished work is left alone.
        if (PlaylistManager.isLoadingOrExpanding(this)) {
            startService(new Intent(PlaylistManager.ACTION_CANCEL, null, this, PlaylistManager.class));
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        unbindService(connection);
        super.onDestroy();
    }

    /** The playlist was not loaded: expand it from the resources and save it for the next start. */
    private void expandPlaylist() {
        // The shared playlist is set to a new Playlist with PLAYLIST_ID and the app name before
        // EXPAND starts, so it is in place when the expansion is handled.
        PlaylistManager.setSharedPlaylist(new Playlist(PLAYLIST_ID, getString(R.string.app_name)));
        Intent intent = new Intent(PlaylistManager.ACTION_EXPAND, null, this, PlaylistManager.class);
        intent.putExtra(PlaylistManager.EXTRA_FILES_RES_ID, R.array.playlist_files);
        intent.putExtra(PlaylistManager.EXTRA_TITLES_RES_ID, R.array.playlist_titles);
        intent.putExtra(PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.playlist_descriptions);
        intent.putExtra(PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.playlist_track_types);
        intent.putExtra(PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE);
        // With saving on and PLAYLIST_FILE as the name, the expanded playlist is written to the
        // file that the next start's load reads.
        intent.putExtra(PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);
        startService(intent);
    }

    private void showPlaylist(Playlist playlist) {
        // A null playlist, for instance when no shared playlist was set yet, leaves the screen as
        // it is.
        if (playlist == null) {
            return;
        }
        statusView.setText(playlist.name);
        tracks.clear();
        tracks.addAll(playlist.tracks);
        updateViews(this);
    }

    void play(AudioItem item) {
        // Playback goes through AudioService, which chooses between the cached file and the stream
        // itself.
        startService(AudioService.createPlayIntent(this, item.url));
    }

    void showInfo(AudioItem item) {
        // Dialog 3 is shown before the download starts, so it is up for the whole time the
        // Downloader works.
        showDialog(3);
        new Downloader(this).download(item, new Audioplayer$16(this, item));
    }

    /** Download, cancel or delete, by the track's cache state. */
    void cacheAction(AudioItem item) {
        if (cacheService == null) {
            return;
        }
        // The branch order matches the button label in onBindViewHolder: queued or downloading
        // means cancel, a downloaded file means delete, and anything else means download.
        CacheItem cached = cacheService.getCacheItem(item.url);
        if (cached.state == CacheItem.State.QUEUED || cached.state == CacheItem.State.DOWNLOADING) {
            cacheService.cancelDownload(item.url);
        } else if (cached.flag) {
            cacheService.deleteCache(item.url);
        } else {
            // The track's index is the request code, so each track gets its own PendingIntent.
            // With one shared code, FLAG_UPDATE_CURRENT would merge them into one that carries the
            // last URL. FLAG_IMMUTABLE keeps the receiver from changing the intent.
            PendingIntent autoplay = PendingIntent.getService(this, tracks.indexOf(item),
                    AudioService.createPlayIntent(this, item.url), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Download without overwriting, with autoplay on, using this track's play intent.
            cacheService.startDownload(item.url, false, true, autoplay);
        }
        updateViews(this);
    }

    /** Runs on the downloader's thread; the dialogs are handled on the main thread. */
    static void handleDownloadResult(final Audioplayer player, final AudioItem item, DownloadResult result) {
        // A null result and a failed one take the same path.
        if (result == null || !result.success) {
            player.runOnUiThread(new Audioplayer$19(player));
            return;
        }
        // TrackInfo.read runs here, still off the main thread; only the outcomes are posted to the
        // main thread.
        final TrackInfo info = TrackInfo.read(result.path);
        if (info == null) {
            player.runOnUiThread(new Audioplayer$18(player, item));
        } else {
            // The callback is built here but invoked only inside the posted Runnable, so
            // onTrackInfo runs on the main thread.
            final TrackInfoCallback callback = new Audioplayer$17(player, item);
            player.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onTrackInfo(info);
                }
            });
        }
    }

    /**
     * Clears every info field and showTrackInfo, so nothing of an earlier track is left.
     */
    static void resetTrackInfo(Audioplayer player) {
        player.infoTitle = "";
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoComment = "";
        player.infoDescription = "";
        player.infoText = "";
        player.showTrackInfo = false;
    }

    /** Puts the info fields together as the text of dialog 2. */
    static void applyTrackInfo(Audioplayer player) {
        // Example: title "Song", artist "X", description "Notes" and the rest empty give three
        // lines: "Song", the artist string formatted with X, and "Notes". Title and description
        // are always added, even when empty. The other lines are skipped when null or empty.
        List<String> lines = new ArrayList<String>();
        lines.add(player.infoTitle);
        if (!TextUtils.isEmpty(player.infoArtist)) {
            lines.add(player.getString(R.string.artist, player.infoArtist));
        }
        if (!TextUtils.isEmpty(player.infoAlbum)) {
            lines.add(player.getString(R.string.album, player.infoAlbum));
        }
        if (!TextUtils.isEmpty(player.infoGenre)) {
            lines.add(player.getString(R.string.genre, player.infoGenre));
        }
        if (!TextUtils.isEmpty(player.infoComment)) {
            lines.add(player.infoComment);
        }
        lines.add(player.infoDescription);
        player.infoText = TextUtils.join("\n", lines);
    }

    /** Shows the tracks and their cache states anew. */
    static void updateViews(Audioplayer player) {
        // notifyDataSetChanged rebinds every visible row, and each bind reads its track's cache
        // state again from cacheService.
        player.grid.getAdapter().notifyDataSetChanged();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        if (id == 2) {
            final AlertDialog info = new AlertDialog.Builder(this).setTitle(R.string.track_info_title).setMessage(infoText)
                    .setPositiveButton(android.R.string.ok, null).create();
            // Each showing of the kept dialog shows the info of its time.
            info.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    info.setMessage(infoText);
                }
            });
            return info;
        } else if (id == 3) {
            // Indeterminate, since the fetch reports no progress here.
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            return progress;
        }
        return super.onCreateDialog(id);
    }

    private final class TrackAdapter extends RecyclerView.Adapter<TrackHolder> {
        @Override
        public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TrackHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.track_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TrackHolder holder, int position) {
            // Rows are recycled, so every bind sets all texts and replaces all three listeners for
            // the current item.
            final AudioItem item = tracks.get(position);
            holder.title.setText(item.title);
            // Without a bound service, every row shows the state of CacheItem.empty().
            CacheItem cached = cacheService == null ? CacheItem.empty() : cacheService.getCacheItem(item.url);
            // A downloaded file takes priority over the stored state; otherwise the state's enum
            // name is shown as the text.
            holder.state.setText(cached.flag ? CacheItem.State.DOWNLOADED.name() : cached.state.name());
            if (cached.state == CacheItem.State.QUEUED || cached.state == CacheItem.State.DOWNLOADING) {
                holder.cache.setText(R.string.cancel);
            } else {
                holder.cache.setText(cached.flag ? R.string.delete : R.string.download);
            }
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    play(item);
                }
            });
            holder.info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showInfo(item);
                }
            });
            holder.cache.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cacheAction(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }

    static final class TrackHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView state;
        final Button info;
        final Button cache;

        TrackHolder(View view) {
            super(view);
            // The casts require track_title and track_state to be TextViews and track_info and
            // track_cache to be Buttons in the inflated layout.
            title = (TextView) view.findViewById(R.id.track_title);
            state = (TextView) view.findViewById(R.id.track_state);
            info = (Button) view.findViewById(R.id.track_info);
            cache = (Button) view.findViewById(R.id.track_cache);
        }
    }
}
