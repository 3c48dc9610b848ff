/*
 * Describes the cache entry for one URL through public fields that start as an empty path, size 0,
 * state READY and flag false; being Serializable lets it be written with Java serialization.
 */
package com.brirenex.lgufanberspploffline;

import java.io.Serializable;

/**
 * One URL of the audio cache: where its file is, its size, its state, and whether it is
 * downloaded (the flag).
 */
public class CacheItem implements Serializable {
    public enum State { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    public String path = "";
    public int size;
    public State state = State.READY;
    public boolean flag;

    /** A blank item, for callers that ask when there is no map. */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
