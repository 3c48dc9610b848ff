/*
 * Fetches one audio item's URL over HTTP into a file named after the URL's last path segment in
 * the app's cache directory. Each download call starts a new thread, so callbacks arrive on that
 * thread and not the caller's; the callback first gets a status message with the URL, then at most
 * one error message, and always exactly one DownloadResult last.
 */
package com.brirenex.lgufanberspploffline;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one item's audio over HTTP into the app's cache directory, on a thread of its own, and
 * reports to the item's callback: messages first, then the result.
 */
public class Downloader {
    /** A message about the fetch under way. */
    public static final int MESSAGE_STATUS = 0;
    /** The server answered with an error. */
    public static final int MESSAGE_HTTP_ERROR = -1;
    /** The fetch could not be made or finished. */
    public static final int MESSAGE_IO_ERROR = -3;

    public interface ItemCallback {
        void onResult(DownloadResult result);

        void onMessage(String message, int code);
    }

    private final File directory;

    public Downloader(Context context) {
        directory = context.getCacheDir();
    }

    /** The file an item's audio is written to. */
    static File fileFor(File directory, AudioItem item) {
        String name = item.url.substring(item.url.lastIndexOf('/') + 1);
        return new File(directory, "info_" + name);
    }

    public void download(final AudioItem item, final ItemCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(fetch(item, callback));
            }
        }).start();
    }

    private DownloadResult fetch(AudioItem item, ItemCallback callback) {
        File file = fileFor(directory, item);
        callback.onMessage(item.url, MESSAGE_STATUS);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(item.url).openConnection();
            try {
                int code = connection.getResponseCode();
                // Any code but 200 fails before the file is opened, so an earlier file of the same
                // name is left as it was.
                if (code != HttpURLConnection.HTTP_OK) {
                    callback.onMessage(code + " " + connection.getResponseMessage(), MESSAGE_HTTP_ERROR);
                    return new DownloadResult(false, null);
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
                    for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                        out.write(buffer, 0, read);
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // String.valueOf gives the text "null" when the exception has no message, so onMessage
            // never receives null here.
            callback.onMessage(String.valueOf(e.getMessage()), MESSAGE_IO_ERROR);
            return new DownloadResult(false, null);
        }
        return new DownloadResult(true, file.getAbsolutePath());
    }
}
