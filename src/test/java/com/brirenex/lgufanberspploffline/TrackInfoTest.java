/*
 * Tests under Robolectric that tapping a track's info button in the Audioplayer grid opens dialog
 * 3, then replaces it with dialog 2. Dialog 2's message holds the title, any artist, album and
 * genre read from the file, and the description. Each test starts a fresh Host and player. askInfo
 * clicks and checks dialog 3, then infoShown waits for it to close before reading dialog 2. A
 * fetch that fails ends with a toast instead.
 */
package com.brirenex.lgufanberspploffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    private static void askInfo(Host host, Audioplayer player, int position) {
        ((Audioplayer.TrackHolder) player.grid.findViewHolderForAdapterPosition(position)).info.performClick();
        // Dialog 3 must already show right after the click, before anything settles.
        assertTrue(shadowOf(player).getDialogById(3).isShowing());
    }

    /** The text of dialog 2 once it shows, dialog 3 being gone. */
    private static String infoShown(Host host, Audioplayer player) {
        // Dialog 2 is read only after dialog 3 is gone, so the fetch has finished.
        host.settle(() -> shadowOf(player).getDialogById(3) == null);
        Dialog info = shadowOf(player).getDialogById(2);
        assertTrue(info.isShowing());
        return ((TextView) info.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void infoOfTracksWhoseFilesCarryArtistAlbumAndGenre() throws Exception {
        Host host = new Host();
        Audioplayer player = host.start();
        for (int i = 0; i < 2; i++) {
            askInfo(host, player, i);
            String shown = infoShown(host, player);
            AudioItem item = player.tracks.get(i);
            assertEquals(item.title + "\nArtist: Artist " + i + "\nAlbum: Album " + i + "\nGenre: Genre " + i
                    + "\n" + item.description, shown);
            // Dismissing dialog 2 means the next pass starts with no info dialog open.
            shadowOf(player).getDialogById(2).dismiss();
        }
    }

    @Test
    public void infoOfATrackWhoseFileCarriesNoneShowsTitleAndDescription() throws Exception {
        Host host = new Host();
        Audioplayer player = host.start();
        askInfo(host, player, 2);
        // A file with no tags gives two lines, title and description, with no empty Artist line.
        assertEquals("Rain\nRain on the roof", infoShown(host, player));
        assertEquals("", player.infoArtist);
    }

    @Test
    public void aFailedFetchShowsTheToastAndClosesDialog3() throws Exception {
        Host host = new Host();
        Audioplayer player = host.start();
        // Removing night.mp3 from SERVED makes the fetch for position 3 fail with "404 Not Found".
        Host.SERVED.remove("night.mp3");
        askInfo(host, player, 3);
        host.settle(() -> ShadowToast.getLatestToast() != null);
        assertEquals(player.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(player).getDialogById(3));
        assertFalse(player.showTrackInfo);
        assertEquals("404 Not Found", player.lastMessage);
    }

    @Test
    public void onlyMessagesOfCodesMinus3AndMinus1AreKept() throws Exception {
        Host host = new Host();
        Audioplayer player = host.start();
        // Builds the callback for track 0 directly, without a click.
        Audioplayer$16 callback = new Audioplayer$16(player, player.tracks.get(0));
        callback.onMessage("connection refused", -3);
        callback.onMessage("fetching", Downloader.MESSAGE_STATUS);
        assertEquals("connection refused", player.lastMessage);
        callback.onMessage("404", -1);
        // Code -2, like the status message, leaves "404" in place.
        callback.onMessage("other", -2);
        assertEquals("404", player.lastMessage);
    }
}
