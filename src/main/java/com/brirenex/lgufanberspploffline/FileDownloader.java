/*
 * Runs queued download intents one at a time on IntentService's worker thread, while
 * onStartCommand, which runs on the main thread before queuing, records cancels at once in a
 * shared map. The worker checks that map before starting, after every chunk and at the end, so a
 * cancel stops a download mid-stream. Every broadcast carries the download intent's own extras,
 * plus progress or error extras, so receivers can tell downloads apart by their keys.
 */
package com.brirenex.lgufanberspploffline;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI over HTTP to TO_PATH, one intent at a time, sending ACCEPT_HEADER and
 * refusing the UNACCEPTABLE_MIME_TYPES. Broadcasts DOWNLOADING, PROGRESS, then DOWNLOADED,
 * CANCELLED or ERROR, each with the extras it was given. CANCEL is handled as it arrives, so it
 * reaches a download under way: it cancels the downloads of its URL started up to its TIMESTAMP.
 */
public class FileDownloader extends IntentService {
    private static final String ACTION_CANCEL = "com.brirenex.lgufanberspploffline.FileDownloader.action.CANCEL";
    private static final String BROADCAST = "com.brirenex.lgufanberspploffline.FileDownloader.broadcast.";
    private static final String EXTRA = CacheFiles.EXTRA;

    /** URL to the time of its last CANCEL. */
    private final Map<String, Long> cancelled = new ConcurrentHashMap<String, Long>();

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The cancel is stored before super queues the intent, so it takes effect while an earlier
        // intent is still downloading.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled.put(intent.getStringExtra(EXTRA + "FROM_URI"), intent.getLongExtra(EXTRA + "TIMESTAMP", 0L));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean isCancelled(String url, long timestamp) {
        Long cancelTime = cancelled.get(url);
        // A download is cancelled only if it was stamped no later than the cancel: with a cancel
        // at 150, a download stamped 100 stops and one stamped 200 goes ahead. A missing timestamp
        // counts as 0.
        return cancelTime != null && timestamp <= cancelTime;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A CANCEL intent that reaches the queue has already done its work in onStartCommand.
        if (intent == null || ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        String url = intent.getStringExtra(EXTRA + "FROM_URI");
        long timestamp = intent.getLongExtra(EXTRA + "TIMESTAMP", 0L);
        File file = new File(intent.getStringExtra(EXTRA + "TO_PATH"));
        if (isCancelled(url, timestamp)) {
            CacheFiles.broadcast(this, BROADCAST + "CANCELLED", intent);
            return;
        }
        CacheFiles.broadcast(this, BROADCAST + "DOWNLOADING", intent);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
                if (accept != null) {
                    connection.setRequestProperty("Accept", accept);
                }
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException(url + ": " + connection.getResponseCode() + " " + connection.getResponseMessage());
                }
                String type = connection.getContentType();
                ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
                // Matching is by prefix on the lower-cased type, so the entry text/html refuses
                // "text/html; charset=utf-8"; entries themselves are not lower-cased and match
                // only when given in lower case.
                if (type != null && refused != null) {
                    for (String mimeType : refused) {
                        if (type.toLowerCase().startsWith(mimeType)) {
                            throw new IOException(url + ": " + type);
                        }
                    }
                }
                // getContentLength is -1 when the server sends no length, and TOTAL_BYTES then
                // carries -1.
                long total = connection.getContentLength();
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[65536];
                    for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                        // A cancel leaves the loop early; the check after the try then deletes the
                        // partial file and sends CANCELLED.
                        if (isCancelled(url, timestamp)) {
                            break;
                        }
                        out.write(buffer, 0, read);
                        done += read;
                        // Each chunk sends a copy of the request with the running total, so two
                        // full 65536-byte reads give PROGRESS_BYTES 65536, then 131072.
                        Intent progress = new Intent(intent);
                        progress.putExtra(EXTRA + "PROGRESS_BYTES", done);
                        progress.putExtra(EXTRA + "TOTAL_BYTES", total);
                        CacheFiles.broadcast(this, BROADCAST + "PROGRESS", progress);
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // On any failure the partly written file is removed before ERROR is sent with the
            // exception's message.
            file.delete();
            Intent error = new Intent(intent);
            error.putExtra(EXTRA + "ERROR_MESSAGE", e.getMessage());
            CacheFiles.broadcast(this, BROADCAST + "ERROR", error);
            return;
        }
        if (isCancelled(url, timestamp)) {
            file.delete();
            CacheFiles.broadcast(this, BROADCAST + "CANCELLED", intent);
        } else {
            CacheFiles.broadcast(this, BROADCAST + "DOWNLOADED", intent);
        }
    }
}
