/*
 * Deletes one file on AsyncTask's background thread and hands File.delete's result to the callback
 * on the main thread.
 */
package com.brirenex.lgufanberspploffline;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread and reports back on it.
 */
@SuppressWarnings("deprecation")
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    public interface FileDeleteCallback {
        void onDeleteFinished(boolean success);
    }

    private final FileDeleteCallback callback;

    public FileDeleteTask(FileDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used; a file that does not exist gives false.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.onDeleteFinished(success);
    }
}
