/*
 * Answers whether the active network is connected, using a static application context that init
 * must set first; before init, isOnline always returns false.
 */
package com.brirenex.lgufanberspploffline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network. The player hands it the application context
 * when it starts.
 */
public final class NetworkChecker {
    private static Context context;

    private NetworkChecker() {
    }

    static void init(Context ctx) {
        // The application context is kept rather than the one passed in, since it lives as long as
        // the process.
        context = ctx.getApplicationContext();
    }

    @SuppressWarnings("deprecation")
    public static boolean isOnline() {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
