package com.dradetia.gb.gimbal;

/**
 * A span in which a beacon may prompt, in seconds as Times holds them.
 */
public class BeaconTimeWindow {

    private final long start;
    private final long end;

    public BeaconTimeWindow(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public boolean contains(long time) {
        return time >= start && time <= end;
    }
}
