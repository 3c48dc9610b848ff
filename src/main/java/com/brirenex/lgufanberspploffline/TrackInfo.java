/*
 * Reads three text tags from an audio file with MediaMetadataRetriever, mapping missing tags to
 * empty strings.
 */
package com.brirenex.lgufanberspploffline;

import android.media.MediaMetadataRetriever;

/**
 * The artist, album and genre that an audio file's metadata carries.
 */
public class TrackInfo {
    public String artist = "";
    public String album = "";
    public String genre = "";

    /** Returns null when the file can't be read or carries none of the three. */
    static TrackInfo read(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A path that cannot be opened throws a RuntimeException such as
            // IllegalArgumentException, which the catch below turns into null.
            retriever.setDataSource(path);
            TrackInfo info = new TrackInfo();
            info.artist = text(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            info.album = text(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            info.genre = text(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
            // A file with none of the three tags counts as having no info, so callers only get
            // objects with at least one non-empty tag.
            if (info.artist.isEmpty() && info.album.isEmpty() && info.genre.isEmpty()) {
                return null;
            }
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Release always runs so the retriever is freed; its own failure is ignored so it
                // cannot replace the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
