/*
 * Tests PlaylistManager's load, expand, save and cancel paths, reading the stored status with
 * readStatus and the broadcasts it sends. Whole runs go through Host.start and settle. Cancel
 * cases build a PlaylistManager apart from Host and call onStartCommand and onHandleIntent
 * directly, so the cancel reaches the manager before the work it must stop.
 */
package com.brirenex.lgufanberspploffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    @Test
    public void firstStartExpandsAndSavesThePlaylist() throws Exception {
        Host host = new Host();
        List<Intent> notLoaded = host.record(PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        Audioplayer player = host.start();
        // Waits until the expanded playlist has been stored.
        host.settle(() -> PlaylistManager.readStatus(host.app) == PlaylistStatus.SAVED);
        // On a first start there is no playlist file, so loading reports NOT_FOUND before
        // expanding.
        assertEquals(PlaylistStatus.NOT_FOUND.name(), notLoaded.get(0).getStringExtra(PlaylistManager.EXTRA_STATUS));
        assertEquals(4, player.tracks.size());
        // AudioService's static playlist holds the same four tracks as the screen.
        assertEquals(4, ((Playlist) ReflectionHelpers.getStaticField(AudioService.class, "playlist")).tracks.size());
        assertTrue(host.app.getFileStreamPath(Audioplayer.PLAYLIST_FILE).exists());
    }

    @Test
    public void secondStartLoadsTheSavedPlaylist() throws Exception {
        Host host = new Host();
        host.start();
        host.settle(() -> PlaylistManager.readStatus(host.app) == PlaylistStatus.SAVED);
        host.activity.pause().stop().destroy();
        // Cleared so the second start must read the playlist back from the file.
        PlaylistManager.setSharedPlaylist(null);
        List<Intent> loaded = host.record(PlaylistManager.BROADCAST_PLAYLIST_LOADED);
        Audioplayer player = host.start();
        // The start's own settle already delivered the LOADED broadcast, and the status is FRESH.
        assertEquals(1, loaded.size());
        assertEquals(PlaylistStatus.FRESH, PlaylistManager.readStatus(host.app));
        assertEquals("Night", player.tracks.get(3).title);
        assertEquals("http://localhost:8089/tracks/night.mp3", player.tracks.get(3).url);
    }

    @Test
    public void cancelReachesTheLoadAndLaterLoads() throws Exception {
        Host host = new Host();
        host.start();
        host.settle(() -> PlaylistManager.readStatus(host.app) == PlaylistStatus.SAVED);
        List<Intent> errors = host.record(PlaylistManager.BROADCAST_ERROR);
        // Built apart from Host, so Host's step never runs it and the calls below happen in this
        // exact order.
        PlaylistManager manager = Robolectric.buildService(PlaylistManager.class).create().get();
        manager.onStartCommand(new Intent(PlaylistManager.ACTION_CANCEL, null, host.app, PlaylistManager.class), 0, 1);
        // Runs the load in this thread after the cancel; the load reports CANCELLED_LOADING and
        // stores it.
        manager.onHandleIntent(PlaylistManager.createLoadIntent(host.app, Audioplayer.PLAYLIST_FILE));
        host.settle(() -> errors.size() == 1);
        assertEquals(PlaylistStatus.CANCELLED_LOADING.name(), errors.get(0).getStringExtra(PlaylistManager.EXTRA_STATUS));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, PlaylistManager.readStatus(host.app));
    }

    @Test
    public void cancelBeforeAnExpandReportsOneCancel() throws Exception {
        Host host = new Host();
        List<Intent> errors = host.record(PlaylistManager.BROADCAST_ERROR);
        // A shared playlist is present, so the expand has something to work on when the cancel
        // stops it.
        PlaylistManager.setSharedPlaylist(new Playlist("p", "name"));
        PlaylistManager manager = Robolectric.buildService(PlaylistManager.class).create().get();
        manager.onStartCommand(new Intent(PlaylistManager.ACTION_CANCEL, null, host.app, PlaylistManager.class), 0, 1);
        manager.onHandleIntent(new Intent(PlaylistManager.ACTION_EXPAND, null, host.app, PlaylistManager.class));
        host.settle(() -> errors.size() > 0);
        // Only one error broadcast, even though the cancel came before the expand.
        assertEquals(1, errors.size());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, PlaylistManager.readStatus(host.app));
    }

    @Test
    public void expandWithoutAPlaylistIsAnError() throws Exception {
        Host host = new Host();
        List<Intent> errors = host.record(PlaylistManager.BROADCAST_ERROR);
        PlaylistManager.setSharedPlaylist(null);
        // Started through the application, so Host's next step delivers it.
        host.app.startService(new Intent(PlaylistManager.ACTION_EXPAND, null, host.app, PlaylistManager.class));
        host.settle(() -> errors.size() == 1);
        assertEquals(PlaylistStatus.ERROR_EXPANDING.name(), errors.get(0).getStringExtra(PlaylistManager.EXTRA_STATUS));
        // After the error the manager no longer reports an expand under way.
        assertFalse(PlaylistManager.isExpanding(host.app));
    }

    @Test
    public void pickingTwoTracksPlaysEachInTurn() throws Exception {
        Host host = new Host();
        Audioplayer player = host.start();
        for (int i = 0; i < 2; i++) {
            String url = player.tracks.get(i).url;
            ((Audioplayer.TrackHolder) player.grid.findViewHolderForAdapterPosition(i)).title.performClick();
            // Clicking the title plays from the track's URL; each loop waits until the player's
            // data source is that URL.
            host.settle(() -> host.get(AudioService.class) != null && host.get(AudioService.class).player.isPlaying()
                    && DataSource.toDataSource(url).equals(shadowOf(host.get(AudioService.class).player).getDataSource()));
        }
    }

    @Test
    public void aPlaylistOlderThanTheMaxAgeIsStale() throws Exception {
        Host host = new Host();
        host.start();
        host.settle(() -> PlaylistManager.readStatus(host.app) == PlaylistStatus.SAVED);
        List<Intent> notLoaded = host.record(PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        // Waits longer than the 10 ms max age given below, so the stored playlist is older than
        // the load allows and is reported STALE.
        Thread.sleep(20);
        Intent load = PlaylistManager.createLoadIntent(host.app, Audioplayer.PLAYLIST_FILE);
        load.putExtra("com.exampledev.lgufanberspploffline.PlaylistManager.extra.MAX_AGE_MILLISECS", 10L);
        host.app.startService(load);
        host.settle(() -> notLoaded.size() == 1);
        assertEquals(PlaylistStatus.STALE.name(), notLoaded.get(0).getStringExtra(PlaylistManager.EXTRA_STATUS));
    }

    @Test
    public void aSaveWithoutAFileNameIsAnError() throws Exception {
        Host host = new Host();
        List<Intent> errors = host.record(PlaylistManager.BROADCAST_ERROR);
        PlaylistManager.setSharedPlaylist(new Playlist("p", "name"));
        // The intent carries no file name extra, and the save ends in ERROR_SAVING.
        host.app.startService(new Intent("com.exampledev.lgufanberspploffline.Audioplayer_1588943563_f4a8fb6be6.PlaylistManager.action.SAVE",
                null, host.app, PlaylistManager.class));
        host.settle(() -> errors.size() == 1);
        assertEquals(PlaylistStatus.ERROR_SAVING, PlaylistManager.readStatus(host.app));
    }
}
