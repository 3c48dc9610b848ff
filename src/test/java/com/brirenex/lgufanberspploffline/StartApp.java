/*
 * Builds a Host, starts the launcher activity through it, then prints the app name and every text
 * on its window, found in a depth-first walk of the views, one per line.
 */
package com.brirenex.lgufanberspploffline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the launcher activity under Robolectric, with the tracks served from
 * this machine, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Audioplayer player = new Host().start();
        System.out.println("== " + player.getString(R.string.app_name) + " (Audioplayer)");
        for (String text : Host.texts(player.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
