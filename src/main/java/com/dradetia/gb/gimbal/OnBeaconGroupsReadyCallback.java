/*
 * Callback that receives the list of beacons once loading finishes.
 */
package com.dradetia.gb.gimbal;

import java.util.ArrayList;

public interface OnBeaconGroupsReadyCallback {
    public void onBeaconGroupsPopulated(ArrayList<CTBeacon> groups);
}
