/*
 * Decides on a background thread whether one beacon arrival should produce a message. It asks an
 * IBeaconLogicController to check five rules in a fixed order and stops at the first rule that
 * fails. Each run logs exactly one beacon event: Message when all rules pass, Analytics otherwise.
 * onPostExecute then hands the boolean back to the same controller on the main thread.
 */
package com.dradetia.gb.gimbal;

import android.os.AsyncTask;
import android.util.Log;

import com.dradetia.gb.enums.BeaconLogType;

import java.util.Calendar;

public class HandleBeaconRequestTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "LOGIC MODULE";
    private final CTBeacon beacon;
    /**
     * The arrival time is passed unchanged to the time-window check and to both log calls.
     */
    private final long arrivalTime;
    private final IBeaconLogicController logicController;

    public HandleBeaconRequestTask(CTBeacon beacon, long arrivalTime, IBeaconLogicController controller) {
        this.beacon = beacon;
        this.logicController = controller;
        this.arrivalTime = arrivalTime;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A message is sent only if every rule passes; otherwise the event is logged for analytics
        if (logicController.adheresToMaxGroupMessageRules(beacon)) {
            if (logicController.adheresToBeaconFrequencyRules(beacon)) {
                if (logicController.adheresToTimeWindowRules(beacon, arrivalTime)) {
                    if (logicController.adheresToGlobalFrequencyRules(beacon)) {
                        if (logicController.adheresToMessageContentRules(beacon)) {
                            // The event is logged before returning true, so a message decision is
                            // recorded even before the controller receives the result.
                            logicController.logBeaconEvent(BeaconLogType.Message, beacon.getId(), arrivalTime);
                            return true;
                        }

                    }
                }
            }
        }
        // Reached when any one of the five checks fails.
        logicController.logBeaconEvent(BeaconLogType.Analytics, beacon.getId(), arrivalTime);
        return false;
    }

    @Override
    protected void onPreExecute() {
        Log.v("BEACONLOG", "Starting Async Task For Beacon " + beacon.getIdentifier() + " with Arrival Time " + arrivalTime);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Calendar calendar = Calendar.getInstance();
        // The end time is logged in seconds (milliseconds / 1000), while arrivalTime is logged in
        // the form it was given.
        Log.v("BEACONLOG", "Ending Async Task For Beacon " + beacon.getIdentifier() + " with End Time " + calendar.getTimeInMillis() / 1000);

        logicController.onHandleBeaconResult(beacon, result);
    }
}
