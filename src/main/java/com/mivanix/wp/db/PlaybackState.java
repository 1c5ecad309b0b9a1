package com.mivanix.wp.db;

/**
 * Where playback of a video address stopped (position in milliseconds) and when that was saved
 * (time, milliseconds since the epoch). DatabaseHelper keeps one per address.
 */
public class PlaybackState {

    public String url;
    /**
     * Milliseconds into the video; an int tops out at 2147483647 ms, about 24.8 days.
     */
    public int position;
    public long time;

    public PlaybackState(String url, int position, long time) {
        this.url = url;
        this.position = position;
        this.time = time;
    }

    public int getPosition() {
        return position;
    }
}
