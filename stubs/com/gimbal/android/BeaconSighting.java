// Stand-in for the Gimbal SDK (com.gimbal.android), which no registry reached here serves: the
// beacon hardware and Gimbal's service are not rebuilt; only the members that the app calls.
package com.gimbal.android;

public class BeaconSighting {

    private final Beacon beacon;
    private final long timeInMillis;

    public BeaconSighting(Beacon beacon, long timeInMillis) {
        this.beacon = beacon;
        this.timeInMillis = timeInMillis;
    }

    public Beacon getBeacon() {
        return beacon;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }
}
