/*
 * Holds a playlist's fields and tracks, with two ways to produce one: PlaylistLoader writes it to
 * or reads it from a private file in a fixed binary order, and PlaylistExpander assembles it from
 * parallel arrays. Both keep a volatile state that another thread can set to CANCELLED; their
 * loops check it before each track and then give back null. A reading loader must have open called
 * before read, and read always closes the stream.
 */
package com.brirenex.lgufanberspploffline;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist and its tracks. PlaylistLoader stores it as a file in the app's private files;
 * PlaylistExpander builds it from the string arrays of the resources.
 */
public class Playlist {
    public final String id;
    public final String name;
    public String title = "";
    public String author = "";
    public String description = "";
    public String imageUrl = "";
    public final List<AudioItem> tracks = new ArrayList<AudioItem>();

    public Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Maps null to an empty string, since DataOutputStream.writeUTF cannot write null and every
     * stored field goes through here.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** Reads or writes one stored playlist: a timestamp, the playlist's fields, then its tracks. */
    public static class PlaylistLoader {
        public enum State { PENDING, RUNNING, FINISHED, FAILED, CANCELLED }

        /**
         * Public and volatile so another thread can cancel a running read and the read loop sees
         * it at its next track.
         */
        public volatile State state = State.PENDING;
        /** The time the stored playlist was written, read by open. */
        public long timestamp;
        /**
         * Used only by write; the no-argument constructor leaves it null for loaders that only
         * read.
         */
        private final Playlist playlist;
        private DataInputStream in;

        public PlaylistLoader() {
            this(null);
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Opens the stored file and reads its timestamp. */
        public void open(Context context, String filename) throws IOException {
            state = State.RUNNING;
            try {
                in = new DataInputStream(context.openFileInput(filename));
                timestamp = in.readLong();
            } catch (IOException e) {
                close();
                state = State.FAILED;
                throw e;
            }
        }

        public Playlist read(Context context) throws IOException {
            try {
                // Reads in exactly the order write uses: id, name, title, author, description,
                // image URL, track count, then four strings per track; Java evaluates arguments
                // left to right, so each AudioItem gets title, description, URL and type in
                // write's order.
                Playlist read = new Playlist(in.readUTF(), in.readUTF());
                read.title = in.readUTF();
                read.author = in.readUTF();
                read.description = in.readUTF();
                read.imageUrl = in.readUTF();
                // A count of zero or less adds no tracks; the state is checked before each track,
                // so a cancel stops reading mid-list.
                for (int count = in.readInt(); count > 0 && !isCancelled(); count--) {
                    read.tracks.add(new AudioItem(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF()));
                }
                // A cancelled read returns null and leaves the state CANCELLED rather than
                // FINISHED.
                if (isCancelled()) {
                    return null;
                }
                state = State.FINISHED;
                return read;
            } catch (IOException e) {
                state = State.FAILED;
                throw e;
            } finally {
                // Runs on every exit, so the stream opened by open is closed once read finishes,
                // fails or is cancelled.
                close();
            }
        }

        public void write(Context context, String filename) throws IOException {
            state = State.RUNNING;
            try (DataOutputStream out = new DataOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE))) {
                // The write time becomes the timestamp that open later reads back.
                out.writeLong(System.currentTimeMillis());
                out.writeUTF(text(playlist.id));
                out.writeUTF(text(playlist.name));
                out.writeUTF(text(playlist.title));
                out.writeUTF(text(playlist.author));
                out.writeUTF(text(playlist.description));
                out.writeUTF(text(playlist.imageUrl));
                out.writeInt(playlist.tracks.size());
                for (AudioItem track : playlist.tracks) {
                    out.writeUTF(text(track.title));
                    out.writeUTF(text(track.description));
                    out.writeUTF(text(track.url));
                    out.writeUTF(text(track.type));
                }
                state = State.FINISHED;
            } catch (IOException e) {
                state = State.FAILED;
                throw e;
            }
        }

        private void close() {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
                in = null;
            }
        }

        public boolean isPending() {
            return state == State.PENDING;
        }

        public boolean isRunning() {
            return state == State.RUNNING;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        public boolean hasFailed() {
            return state == State.FAILED;
        }
    }

    /** Builds a playlist with the tracks given by parallel arrays of files, titles, descriptions and types. */
    public static class PlaylistExpander {
        private final Playlist playlist;
        private volatile PlaylistLoader.State state = PlaylistLoader.State.PENDING;
        public String title;
        public String author;
        public String description;
        public String imageUrl;

        public PlaylistExpander(String id, String name) {
            playlist = new Playlist(id, name);
        }

        /**
         * The arrays are parallel and indexed by files, so the other three must be at least as
         * long; each call appends, so tracks can be added in several batches.
         */
        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            // A cancel already made is kept rather than overwritten by RUNNING.
            if (!isCancelled()) {
                state = PlaylistLoader.State.RUNNING;
            }
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                playlist.tracks.add(new AudioItem(titles[i], descriptions[i], files[i], trackTypes[i]));
            }
            return this;
        }

        /** Returns null once cancelled. */
        public Playlist build() {
            if (isCancelled()) {
                return null;
            }
            // Unset fields become empty strings, the same values the loader would store for them.
            playlist.title = text(title);
            playlist.author = text(author);
            playlist.description = text(description);
            playlist.imageUrl = text(imageUrl);
            state = PlaylistLoader.State.FINISHED;
            return playlist;
        }

        public void cancel() {
            state = PlaylistLoader.State.CANCELLED;
        }

        public boolean isPending() {
            return state == PlaylistLoader.State.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.State.RUNNING;
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.State.CANCELLED;
        }
    }
}
