/*
 * Callback taking an item's key and the state it has just entered.
 */
package com.brirenex.lgufanberspploffline;

/**
 * Told of each change of a cache item's state.
 */
public interface CacheStatusListener {
    void onStatusChanged(String key, CacheItem.State state);
}
