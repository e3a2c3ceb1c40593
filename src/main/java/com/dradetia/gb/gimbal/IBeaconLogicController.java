/*
 * Declares what a beacon decision task calls: five rule checks on one beacon, a sink that logs
 * events by type, beacon id and timestamp, and a callback that receives the final decision.
 */
package com.dradetia.gb.gimbal;

import com.dradetia.gb.enums.BeaconLogType;

public interface IBeaconLogicController {

    boolean adheresToMaxGroupMessageRules(CTBeacon beacon);

    boolean adheresToBeaconFrequencyRules(CTBeacon beacon);

    boolean adheresToGlobalFrequencyRules(CTBeacon beacon);

    boolean adheresToTimeWindowRules(CTBeacon beacon, long arrivalTime);

    public boolean adheresToMessageContentRules(CTBeacon beacon);

    void onHandleBeaconResult(CTBeacon beacon, Boolean result);

    void logBeaconEvent(BeaconLogType eventType, int beaconId, long timestamp);
}
