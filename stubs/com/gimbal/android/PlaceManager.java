// Stand-in for the Gimbal SDK (com.gimbal.android), which no registry reached here serves: the
// beacon hardware and Gimbal's service are not rebuilt; only the members that the app calls.
// A run plays the device by handing a visit or a sighting to the listeners that were added.
package com.gimbal.android;

import java.util.ArrayList;
import java.util.List;

public final class PlaceManager {

    private static final PlaceManager INSTANCE = new PlaceManager();
    private final List<PlaceEventListener> listeners = new ArrayList<>();
    private boolean monitoring;

    public static PlaceManager getInstance() {
        return INSTANCE;
    }

    public void startMonitoring() {
        monitoring = true;
    }

    public boolean isMonitoring() {
        return monitoring;
    }

    public void addListener(PlaceEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlaceEventListener listener) {
        listeners.remove(listener);
    }

    public void deliverVisitStart(Visit visit) {
        for (PlaceEventListener listener : new ArrayList<>(listeners)) {
            listener.onVisitStart(visit);
        }
    }

    public void deliverVisitEnd(Visit visit) {
        for (PlaceEventListener listener : new ArrayList<>(listeners)) {
            listener.onVisitEnd(visit);
        }
    }

    public void deliverBeaconSighting(BeaconSighting sighting, List<Visit> visits) {
        for (PlaceEventListener listener : new ArrayList<>(listeners)) {
            listener.onBeaconSighting(sighting, visits);
        }
    }
}
