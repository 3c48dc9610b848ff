/*
 * An immutable record of one playlist track; Audioplayer uses its url to play it, look up its
 * cache entry and start its download.
 */
package com.brirenex.lgufanberspploffline;

/**
 * One track of the playlist: its title, its description, the URL of its audio and its type.
 */
public class AudioItem {
    public final String title;
    public final String description;
    public final String url;
    public final String type;

    public AudioItem(String title, String description, String url, String type) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.type = type;
    }
}
