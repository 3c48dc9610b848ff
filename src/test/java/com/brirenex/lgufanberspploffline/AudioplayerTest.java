/*
 * Checks that the playlist screen lays its tracks out with ColumnGridLayoutManager, and that the
 * span count comes from the measured width and stays the same when the grid is detached and
 * attached again.
 */
package com.brirenex.lgufanberspploffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerTest {

    @Test
    public void startShowsThePlaylistInAColumnGrid() throws Exception {
        Audioplayer player = new Host().start();
        assertTrue(player.grid.getLayoutManager() instanceof ColumnGridLayoutManager);
        assertTrue(Host.texts(player.grid).contains("Morning"));
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp-mdpi")
    public void spanCountIsTheColumnCountNearestTheScreenColumnWidth() throws Exception {
        // The Host is built only for its side effects: statics reset, tracks served and
        // AudioCacheService bound for the activity built on the next line.
        new Host();
        Audioplayer player = org.robolectric.Robolectric.buildActivity(Audioplayer.class).setup().get();
        RecyclerView grid = player.grid;
        // Measured and laid out 2160 px wide and 800 px high, so the column computation sees a
        // definite width.
        grid.measure(View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 2160, 800);
        // At this width a request of 2 computes 4 columns.
        assertEquals(4, ((ColumnGridLayoutManager) grid.getLayoutManager()).computeSpanCount(2));
        // Each attach starts again from the requested count, so reattaching does not add columns.
        ViewGroup parent = (ViewGroup) grid.getParent();
        // Two detach and attach rounds; had each attach multiplied the current count instead of
        // the requested one, the second round would show more than 4.
        for (int i = 0; i < 2; i++) {
            parent.removeView(grid);
            parent.addView(grid);
        }
        assertEquals(4, ((ColumnGridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }
}
