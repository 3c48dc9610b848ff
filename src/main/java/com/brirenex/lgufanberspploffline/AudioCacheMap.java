/*
 * Keeps one download record per URL (state, file path, downloaded flag, size) in a bounded map
 * ordered by insertion. A record added beyond capacity evicts the oldest one, deletes its file if
 * it was downloaded, and reports the result to the item listener. State changes go to the status
 * listener. Reads and record creation take the map's lock, and each setter first creates the
 * record if it is missing. mergeFrom combines a map read from disk with this one.
 */
package com.brirenex.lgufanberspploffline;

import android.os.Environment;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache items keyed by URL, at most capacity of them: past that the eldest is dropped and its
 * downloaded file deleted. AudioCacheSaver and AudioCacheLoader write and read it whole; the
 * listeners are not stored.
 */
public class AudioCacheMap implements Serializable {
    /**
     * Called after an evicted item's file delete is attempted, with whether File.delete succeeded.
     */
    public interface CacheItemListener {
        void onFileDeleted(String filename, String filepath, boolean success);
    }

    /**
     * With capacity 0, removeEldestEntry evicts any record as soon as it is created, so setters
     * leave this map empty.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Transient, so both listeners are null in a map read back from a file until they are set
     * again.
     */
    transient CacheStatusListener statusListener;
    transient CacheItemListener itemListener;
    private final int capacity;
    /**
     * Default LinkedHashMap order is insertion order, and putting an existing key again keeps its
     * place, so "eldest" means first added.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
            // Called after every put. Example with capacity 2: adding c after a and b makes size
            // 3, so a is removed, and if a was downloaded with a path, its file is deleted.
            if (size() <= capacity) {
                return false;
            }
            CacheItem item = eldest.getValue();
            if (item.flag && item.path.length() > 0) {
                boolean success = new File(item.path).delete();
                if (itemListener != null) {
                    itemListener.onFileDeleted(eldest.getKey(), item.path, success);
                }
            }
            return true;
        }
    };

    public AudioCacheMap(int capacity, CacheItemListener itemListener) {
        this.capacity = capacity;
        this.itemListener = itemListener;
    }

    /**
     * Creates the record on first use, so every setter also adds its key and may evict the eldest.
     */
    private synchronized CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    public synchronized CacheItem.State getItemState(String key) {
        CacheItem item = items.get(key);
        return item == null ? null : item.state;
    }

    /**
     * The listener is called on every set, even when the state is unchanged, and outside the map's
     * lock.
     */
    public void setItemState(String key, CacheItem.State state) {
        item(key).state = state;
        if (statusListener != null) {
            statusListener.onStatusChanged(key, state);
        }
    }

    public synchronized boolean hasCacheItem(String key) {
        return items.containsKey(key);
    }

    /**
     * Unknown keys give CacheItem.empty() rather than null, so callers can read its fields
     * directly.
     */
    public synchronized CacheItem getCacheItem(String key) {
        CacheItem item = items.get(key);
        return item == null ? CacheItem.empty() : item;
    }

    /** An item is ready once its file is downloaded. */
    public synchronized boolean isItemReady(String key) {
        CacheItem item = items.get(key);
        return item != null && item.flag;
    }

    /**
     * An unknown key gives an empty path, and getItemFileName then gives an empty name.
     */
    public synchronized String getItemPath(String key) {
        CacheItem item = items.get(key);
        return item == null ? "" : item.path;
    }

    public void setItemPath(String key, String path) {
        item(key).path = path;
    }

    public String getItemFileName(String key) {
        return new File(getItemPath(key)).getName();
    }

    public void setItemFlag(String key, boolean flag) {
        item(key).flag = flag;
    }

    public void setItemSize(String key, int size) {
        item(key).size = size;
    }

    public void setItemSizeAndState(String key, int size, CacheItem.State state) {
        setItemSize(key, size);
        setItemState(key, state);
    }

    public String getCacheDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                "lgufanberspploffline").getAbsolutePath();
    }

    /** The file a URL is downloaded to: its last path segment in the cache directory. */
    public String getDownloadPath(String key) {
        // Example: a URL ending in "/song.mp3" gives "song.mp3". A URL ending in "/" has an empty
        // last segment and uses the hex hash code of the whole URL instead. A URL with no '/' is
        // used whole.
        String name = key.substring(key.lastIndexOf('/') + 1);
        if (name.length() == 0) {
            name = Integer.toHexString(key.hashCode());
        }
        return new File(getCacheDirectory(), name).getAbsolutePath();
    }

    /** Takes the other map's items that this one lacks, and those it has downloaded. */
    public synchronized void mergeFrom(AudioCacheMap other) {
        synchronized (other) {
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                // A key this map lacks is added. A key it has is replaced only by a downloaded
                // item, so a downloaded other record overrides the local one. The other map's
                // CacheItem objects are stored as they are, and new keys can evict the eldest.
                if (!items.containsKey(entry.getKey()) || entry.getValue().flag) {
                    items.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }
}
