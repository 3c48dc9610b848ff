/*
 * Exercises AudioCacheService under Robolectric with Host standing in for the system. start()
 * builds a Host, launches the activity and waits until the activity holds a cache service. Tests
 * then drive downloads by clicking a track's cache button or by calling the service directly. Host
 * serves the tracks over real local HTTP, and SLOW holds chosen answers back so that a download is
 * still under way. Outcomes are read from recorded local broadcasts, the service's queries, files
 * on disk, the shown track views and the map stored in the cache file. Every wait goes through
 * host.settle, which delivers started intents and idles the main looper, so nothing moves without
 * it.
 */
package com.brirenex.lgufanberspploffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix of the service's action names; tests append a suffix such as "broadcast.SAVED" to get
     * the full action.
     */
    private static final String CACHE = "com.brirenex.lgufanberspploffline.AudioCache.";
    /**
     * Prefix of the extra keys the service puts on its broadcasts, completed with names such as
     * "TO_PATH" or "ERROR_MESSAGE".
     */
    private static final String EXTRA = "com.brirenex.lgufanberspploffline.extra.";

    /**
     * Set by start() and read by the helpers below, so a test must call start() before url,
     * holder, press or stateShown.
     */
    private Host host;
    private Audioplayer player;

    /** Starts the app and waits until it has selected its cache file. */
    private AudioCacheService start() throws Exception {
        host = new Host();
        player = host.start();
        // The player gets its service by binding, and Host answers that bind with the binder of
        // the instance it built, so the service returned below is the one the activity uses.
        host.settle(() -> player.cacheService != null);
        return host.get(AudioCacheService.class);
    }

    private String url(int track) {
        // A playlist URL is Host.BASE followed by the served file name, which the download test
        // strips off again to look up the expected body.
        return player.tracks.get(track).url;
    }

    /** The track's views, once the grid is laid out. */
    private Audioplayer.TrackHolder holder(int track) {
        // findViewHolderForAdapterPosition gives null until the grid has laid that position out,
        // so settle first; the cast relies on every grid item being a TrackHolder.
        host.settle(() -> player.grid.findViewHolderForAdapterPosition(track) != null);
        return (Audioplayer.TrackHolder) player.grid.findViewHolderForAdapterPosition(track);
    }

    private void press(int track) {
        // The same cache button starts a download, cancels one under way (its text reads "Cancel")
        // and deletes a downloaded track, as the tests below rely on.
        holder(track).cache.performClick();
    }

    private String stateShown(int track) {
        return holder(track).state.getText().toString();
    }

    @Test
    public void downloadingTwoTracksShowsProgressAndSavesTheMapAtTheEnd() throws Exception {
        AudioCacheService service = start();
        final NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        final List<Integer> progress = new ArrayList<Integer>();
        // FileDownloader reports progress as a local broadcast; at each one the receiver reads the
        // progress value off the download notification shown at that moment.
        IntentFilter filter = new IntentFilter("com.brirenex.lgufanberspploffline.FileDownloader.broadcast.PROGRESS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Looks the notification up by its id, so every download shares one notification
                // and the list mixes the values of both tracks.
                Notification shown = shadowOf(notifications).getNotification(R.id.audio_download_notification);
                progress.add(shown.extras.getInt(Notification.EXTRA_PROGRESS));
            }
        }, filter);
        List<Intent> downloaded = host.record(CACHE + "broadcast.DOWNLOADED");
        List<Intent> saved = host.record(CACHE + "broadcast.SAVED");
        // The first answer comes late, so that both downloads are under way together.
        Host.SLOW.add("morning.mp3");
        press(0);
        press(1);
        // Waiting for a SAVED as well as both DOWNLOADED broadcasts; the next line then shows that
        // the map was written once after both tracks, not once per finished track.
        host.settle(() -> downloaded.size() == 2 && saved.size() > 0);
        assertEquals(1, saved.size());
        // At least four readings, one of them equal to harbour's whole body length, so progress
        // counts bytes and reaches the full size; the bodies are ASCII, so their string length
        // equals their byte count.
        assertTrue(progress.size() >= 4 && progress.contains(Host.audio("harbour.mp3").length()));
        for (int i = 0; i < 2; i++) {
            assertTrue(service.isItemReady(url(i)));
            // Strips BASE to get the served name and compares the body Host sent, about 200000
            // bytes, with the size of the stored file.
            assertEquals(Host.audio(url(i).substring(Host.BASE.length())).length(), new File(service.getItemPath(url(i))).length());
            assertEquals("DOWNLOADED", stateShown(i));
        }
        // With no download left, the service has left the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
        // Reads the map back from the cache file on disk, which shows the save reached storage and
        // not only memory.
        AudioCacheMap stored = CacheFiles.read(host.app, Audioplayer.CACHE_FILE);
        assertTrue(stored.isItemReady(url(0)) && stored.isItemReady(url(1)));
    }

    @Test
    public void aDownloadedTrackIsReportedAlreadyInCache() throws Exception {
        AudioCacheService service = start();
        List<Intent> already = host.record(CACHE + "broadcast.ALREADY_IN_CACHE");
        // A download of a URL that is not cached yet returns true and starts a FileDownloader.
        assertTrue(service.download(url(0)));
        host.settle(() -> service.isItemReady(url(0)));
        // The second request for a ready item still returns true but answers with ALREADY_IN_CACHE
        // carrying the stored path, without starting a download.
        assertTrue(service.download(url(0)));
        host.settle(() -> already.size() == 1);
        assertEquals(service.getItemPath(url(0)), already.get(0).getStringExtra(EXTRA + "TO_PATH"));
        // The earlier settles consumed every queued start, so a null here means the repeat request
        // started no service at all.
        assertNull(shadowOf(host.app).getNextStartedService());
    }

    @Test
    public void cancellingADownloadLeavesNoFile() throws Exception {
        AudioCacheService service = start();
        // Holding the answer back keeps the download under way long enough to press Cancel.
        Host.SLOW.add("rain.mp3");
        press(2);
        // Checked before any settle: the press alone marks the item QUEUED before the downloader
        // runs.
        assertEquals(CacheItem.State.QUEUED, service.getCacheItem(url(2)).state);
        // The button switches to "Cancel" once the download is under way; pressing before that
        // would not reach a running download.
        host.settle(() -> "Cancel".equals(holder(2).cache.getText().toString()));
        press(2);
        host.settle(() -> service.getCacheItem(url(2)).state == CacheItem.State.CANCELLED);
        assertFalse(service.isItemReady(url(2)));
        assertFalse(new File(service.getItemPath(url(2))).exists());
        // After the cancel the URL no longer counts as pending, so a later download of it starts
        // afresh.
        assertFalse(service.isPendingDownload(url(2)));
    }

    @Test
    public void deletingADownloadedTrackRemovesItsFile() throws Exception {
        AudioCacheService service = start();
        press(0);
        host.settle(() -> service.isItemReady(url(0)));
        String path = service.getItemPath(url(0));
        List<Intent> deleted = host.record(CACHE + "broadcast.DELETED");
        // A second press on a downloaded track deletes it.
        press(0);
        host.settle(() -> deleted.size() == 1);
        assertFalse(new File(path).exists());
        assertFalse(service.isItemReady(url(0)));
        // Deleting keeps the item in the map with state READY but clears its flag, so isItemReady
        // is false while the item remains known.
        assertEquals(CacheItem.State.READY, service.getCacheItem(url(0)).state);
        assertEquals("Download", holder(0).cache.getText().toString());
    }

    @Test
    public void anHtmlAnswerOrAMissingFileIsAnError() throws Exception {
        AudioCacheService service = start();
        // A 200 answer with an HTML body; "missing.mp3" is not in SERVED, so the server answers it
        // with 404.
        Host.SERVED.put("page.mp3", new String[] {"text/html", "<html>sign in</html>"});
        List<Intent> errors = host.record(CACHE + "broadcast.ERROR");
        for (String name : new String[] {"page.mp3", "missing.mp3"}) {
            String url = Host.BASE + name;
            assertTrue(service.download(url));
            // Each URL goes to ERROR and leaves no file behind; the loop runs them in order, so
            // the error broadcasts arrive in the same order.
            host.settle(() -> service.getCacheItem(url).state == CacheItem.State.ERROR);
            assertFalse(service.isItemReady(url));
            assertFalse(new File(service.getItemPath(url)).exists());
        }
        // The message names the unexpected content type, and FILE carries the URL that failed.
        assertTrue(errors.get(0).getStringExtra(EXTRA + "ERROR_MESSAGE").contains("text/html"));
        assertEquals(Host.BASE + "page.mp3", errors.get(0).getStringExtra(EXTRA + "FILE"));
        // For the missing file the message carries the HTTP status.
        assertTrue(errors.get(1).getStringExtra(EXTRA + "ERROR_MESSAGE").contains("404"));
    }

    @Test
    public void offlineNothingIsDownloadedOrDeleted() throws Exception {
        AudioCacheService service = start();
        press(0);
        host.settle(() -> service.isItemReady(url(0)));
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline as the service sees it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline, download returns false and adds no item for the URL, and the service leaves the
        // foreground.
        assertFalse(service.download(url(1)));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(service.hasCacheItem(url(1)));
        // Deleting is refused offline too, and the stored file stays in place.
        assertFalse(service.deleteCache(url(0)));
        assertTrue(new File(service.getItemPath(url(0))).exists());
    }

    @Test
    public void aRestartLoadsTheSavedMap() throws Exception {
        AudioCacheService service = start();
        List<Intent> saved = host.record(CACHE + "broadcast.SAVED");
        press(1);
        host.settle(() -> saved.size() == 1);
        // Tears the activity and the service down; the next start() builds a new Host, which
        // resets the app's statics and LocalBroadcastManager as a new process would.
        host.activity.pause().stop().destroy();
        host.destroy(AudioCacheService.class);
        AudioCacheService restarted = start();
        // The new service knows nothing in memory, so track 1 can only be ready once the map saved
        // before the teardown has been loaded from the cache file.
        host.settle(() -> restarted.isItemReady(url(1)));
        assertNotEquals(service, restarted);
        assertTrue(restarted.isItemReady(url(1)));
        assertEquals("DOWNLOADED", stateShown(1));
    }

    @Test
    public void selectingTheFirstCacheFileKeepsTheItemsInMemory() throws Exception {
        host = new Host();
        // No activity is started: this is the AudioCacheService built by Host's constructor, with
        // no cache file selected yet.
        AudioCacheService service = host.get(AudioCacheService.class);
        // Built with the service's cache size so the stored map has the same capacity.
        AudioCacheMap saved = new AudioCacheMap(AudioCacheService.getCacheSize(), null);
        saved.setItemFlag(Host.BASE + "night.mp3", true);
        CacheFiles.write(host.app, "first.map", saved);
        // An item flagged in memory before any cache file is selected.
        service.setItemFlag(Host.BASE + "rain.mp3", true);
        List<Intent> loaded = host.record(CACHE + "broadcast.LOADED");
        service.selectCache("first.map");
        host.settle(() -> loaded.size() == 1);
        // After loading, both the item set in memory and the one from the file are ready: the
        // first selection merges and does not replace.
        assertTrue(service.isItemReady(Host.BASE + "rain.mp3"));
        assertTrue(service.isItemReady(Host.BASE + "night.mp3"));
    }

    @Test
    public void mergeAndDeleteTakesTheItemsOfAnOlderCacheFile() throws Exception {
        AudioCacheService service = start();
        File song = new File(host.app.getFilesDir(), "old.mp3");
        assertTrue(song.createNewFile());
        AudioCacheMap old = new AudioCacheMap(AudioCacheService.getCacheSize(), null);
        // The older map points track 3 at an existing file in the app's files directory.
        old.setItemPath(url(3), song.getAbsolutePath());
        old.setItemFlag(url(3), true);
        CacheFiles.write(host.app, "old.map", old);
        List<Intent> loaded = host.record(CACHE + "broadcast.LOADED");
        // Loads the older map into the current one and then deletes its file; the settle waits for
        // both.
        service.mergeAndDeleteCache("old.map");
        host.settle(() -> loaded.size() == 1 && !host.app.getFileStreamPath("old.map").exists());
        assertTrue(service.isItemReady(url(3)));
        // The merged item keeps the path from the older map instead of getting a new download
        // path.
        assertEquals(song.getAbsolutePath(), service.getItemPath(url(3)));
        service.mergeAndDeleteCache("old.map");
        // A second merge of a file that no longer exists starts no loader.
        assertNull(shadowOf(host.app).getNextStartedService());
    }

    @Test
    public void aDownloadOfAnotherCacheFileIsRecordedThere() throws Exception {
        AudioCacheService service = start();
        List<Intent> downloaded = host.record(CACHE + "broadcast.DOWNLOADED");
        // The download starts while the cache file chosen at start is selected.
        assertTrue(service.download(url(0)));
        // Switching files before the download finishes: the finished item must go to the map that
        // was selected when the download began.
        service.selectCache("other.map");
        host.settle(() -> downloaded.size() == 1);
        // The newly selected map does not get the item, while the stored first map does, with
        // state DOWNLOADED.
        assertFalse(service.isItemReady(url(0)));
        AudioCacheMap first = CacheFiles.read(host.app, Audioplayer.CACHE_FILE);
        assertTrue(first.isItemReady(url(0)));
        assertEquals(CacheItem.State.DOWNLOADED, first.getItemState(url(0)));
    }

    @Test
    public void aDownloadStartedWithAutoplayPlaysItsFile() throws Exception {
        AudioCacheService service = start();
        // Pressing the cache button of track 1 downloads it with autoplay, which starts
        // AudioService once the file is stored.
        press(1);
        host.settle(() -> host.get(AudioService.class) != null && host.get(AudioService.class).player.isPlaying());
        ShadowMediaPlayer shadow = shadowOf(host.get(AudioService.class).player);
        // The player's data source is the stored file, not the track's URL.
        assertEquals(DataSource.toDataSource(service.getItemPath(url(1))), shadow.getDataSource());
    }

    @Test
    public void aUrlAlreadyPendingIsNotCountedTwiceForTheForeground() throws Exception {
        AudioCacheService service = start();
        Host.SLOW.add("morning.mp3");
        assertTrue(service.download(url(0)));
        assertTrue(service.isPendingDownload(url(0)));
        // A repeat request for a pending URL is accepted again, and the started service is a
        // FileDownloader.
        assertTrue(service.download(url(0)));
        Intent downloader = shadowOf(host.app).peekNextStartedService();
        assertEquals(FileDownloader.class.getName(), downloader.getComponent().getClassName());
        host.settle(() -> service.isItemReady(url(0)));
        assertFalse(service.isPendingDownload(url(0)));
        // The foreground ends after the single download completes; had the URL been counted twice,
        // one completion would leave a count behind and the foreground would stay.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void aSaveOrLoadOfTheSameFileWaitsForTheOneUnderWay() throws Exception {
        AudioCacheService service = start();
        Intent save = new Intent(CACHE + "action.SAVE_CACHE", null, host.app, AudioCacheService.class);
        // Commands are called directly, outside Host's step, so the service queues the starts and
        // nothing runs them yet.
        service.onStartCommand(save, 0, 1);
        service.onStartCommand(save, 0, 2);
        // Two loads of the same file while neither has run.
        service.startLoader("other.map");
        service.startLoader("other.map");
        Intent saver = shadowOf(host.app).getNextStartedService();
        Intent loader = shadowOf(host.app).getNextStartedService();
        assertEquals(AudioCacheSaver.class.getName(), saver.getComponent().getClassName());
        assertEquals(AudioCacheLoader.class.getName(), loader.getComponent().getClassName());
        // Of the two saves and two loads only one saver and one loader were started; the repeats
        // waited for the one under way.
        assertNull(shadowOf(host.app).getNextStartedService());
        List<Intent> saved = host.record(CACHE + "broadcast.SAVED");
        // getNextStartedService took the saver off the queue, so it is started again for Host's
        // step to run it.
        host.app.startService(saver);
        host.settle(() -> saved.size() == 1);
        // With the earlier save finished, a new SAVE starts another saver.
        service.onStartCommand(save, 0, 3);
        assertEquals(AudioCacheSaver.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
    }
}
