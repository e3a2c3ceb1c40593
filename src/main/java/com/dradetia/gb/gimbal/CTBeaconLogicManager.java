/*
 * Decides whether a Gimbal visit should produce a beacon message. Visits are matched to the loaded
 * CTBeacon list by place identifier. A start stamps the beacon with its arrival time in seconds
 * and runs HandleBeaconRequestTask with this manager as its controller; the rule checks here
 * compare BeaconLogs counts and in-memory shown-message state against that arrival time.
 * onHandleBeaconResult marks the beacons that showed a message and passes every outcome to the
 * listener. Until onBeaconGroupsPopulated supplies the beacons, no visit matches.
 */
package com.dradetia.gb.gimbal;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.dradetia.gb.R;
import com.dradetia.gb.enums.BeaconLogType;
import com.dradetia.gb.util.StringUtils;
import com.gimbal.android.Visit;

import java.util.ArrayList;

/**
 * Matches Gimbal visits to the loaded beacons, runs each arrival through the rules in
 * HandleBeaconRequestTask and hands a result to the listener. Times are in seconds, as
 * BeaconLogs.CreatedAt and Times hold them.
 */
public class CTBeaconLogicManager implements IBeaconLogicController, OnBeaconGroupsReadyCallback {

    /**
     * The listener receives true and false outcomes alike, together with the beacon's display
     * fields.
     */
    public interface onResultListener {
        void onResult(Boolean result, int beaconId, Boolean showdialog, String title, String imagename,
                      String description, String pushmessage, String dispatchURI, Bundle extras);
    }

    private final CTBeaconDatabaseInteractor mInteractor;
    private final Context mContext;
    /**
     * This list is replaced as a whole by onBeaconGroupsPopulated, which keeps the list it is
     * given rather than a copy.
     */
    private ArrayList<CTBeacon> mBeacons = new ArrayList<>();
    private onResultListener mResultListener;

    private CTBeaconLogicManager(CTBeaconDatabaseInteractor interactor, Context context) {
        mInteractor = interactor;
        mContext = context;
    }

    /**
     * Each call builds a new manager, so instances share no beacons or listener.
     */
    public static CTBeaconLogicManager getInstance(CTBeaconDatabaseInteractor interactor, Context context) {
        return new CTBeaconLogicManager(interactor, context);
    }

    public void setResultListener(onResultListener listener) {
        mResultListener = listener;
    }

    @Override
    public void onBeaconGroupsPopulated(ArrayList<CTBeacon> groups) {
        mBeacons = groups;
    }

    private CTBeacon findBeacon(Visit visit) {
        for (CTBeacon beacon : mBeacons) {
            // A beacon with a null identifier never matches. When two beacons share an identifier,
            // the first in the list wins.
            if (beacon.getIdentifier() != null && beacon.getIdentifier().equals(visit.getPlace().getIdentifier())) {
                return beacon;
            }
        }
        return null;
    }

    public void handleVisitStart(Visit visit) {
        CTBeacon beacon = findBeacon(visit);
        if (beacon != null) {
            beacon.setVisitStart(true);
            // Gimbal reports milliseconds; dividing by 1000 gives seconds, matching CreatedAt and
            // Times. Example: 90,500 ms becomes 90.
            beacon.setArrivalTime(visit.getArrivalTimeInMillis() / 1000);
            new HandleBeaconRequestTask(beacon, beacon.getArrivalTime(), this).execute();
        }
    }

    public void handleVisitEnd(Visit visit) {
        CTBeacon beacon = findBeacon(visit);
        if (beacon != null) {
            // Only the flag is cleared, so the next sighting counts as a new arrival.
            beacon.setVisitStart(false);
        }
    }

    /**
     * A sighting of a beacon with no visit in progress counts as the start of one.
     */
    public void handleBeaconSighting(Visit visit) {
        CTBeacon beacon = findBeacon(visit);
        // Without the isVisitStart check, every sighting during a visit would run the rules again.
        if (beacon != null && !beacon.isVisitStart()) {
            handleVisitStart(visit);
        }
    }

    /**
     * Fewer messages in the group within its TimeFrame than MaxMessages (0: no cap), and none
     * within its GroupMessageFrequency.
     */
    @Override
    public boolean adheresToMaxGroupMessageRules(CTBeacon beacon) {
        // The windows are measured back from the arrival time, not from the clock.
        long now = beacon.getArrivalTime();
        if (beacon.getMaxMessages() > 0
                && mInteractor.getGroupBeaconQueries(beacon.getGroupId(), now - beacon.getTimeFrame()) >= beacon.getMaxMessages()) {
            return false;
        }
        // Example: GroupMessageFrequency 600 and arrival 10,000 need a figure of zero for the
        // group since 9,400.
        return mInteractor.getGroupBeaconQueries(beacon.getGroupId(), now - beacon.getGroupMessageFrequency()) == 0;
    }

    @Override
    public boolean adheresToBeaconFrequencyRules(CTBeacon beacon) {
        // The beacon passes only if it has no logged queries since its arrival minus
        // PromptFrequency.
        return mInteractor.getBeaconQueryCount(beacon.getId(), beacon.getArrivalTime() - beacon.getPromptFrequency()) == 0;
    }

    /**
     * No beacon has shown a message within the AppBeaconFrequency setting.
     */
    @Override
    public boolean adheresToGlobalFrequencyRules(CTBeacon beacon) {
        // This reads the shown-message state kept on the CTBeacon objects by onHandleBeaconResult,
        // not the log. The beacon being checked is counted too.
        long since = beacon.getArrivalTime() - mInteractor.getAppBeaconFrequency();
        for (CTBeacon other : mBeacons) {
            // The comparison is strict, so a message exactly AppBeaconFrequency seconds before
            // arrival does not block.
            if (other.getHasShownMessage() && other.getLastMessageTime() > since) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean adheresToTimeWindowRules(CTBeacon beacon, long arrivalTime) {
        // A beacon with no windows may prompt at any time.
        if (beacon.getTimeWindows().isEmpty()) {
            return true;
        }
        for (BeaconTimeWindow window : beacon.getTimeWindows()) {
            // Both ends of a window count as inside it.
            if (window.contains(arrivalTime)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean adheresToMessageContentRules(CTBeacon beacon) {
        // There must be something to show: a push message or a description.
        return !StringUtils.isNullOrEmpty(beacon.getPushMessage()) || !StringUtils.isNullOrEmpty(beacon.getDescription());
    }

    @Override
    public void onHandleBeaconResult(CTBeacon beacon, Boolean result) {
        // Only a shown message marks the beacon. That mark is what the global frequency rule
        // reads.
        if (result) {
            beacon.setHasShownMessage();
            beacon.setLastMessageTime(beacon.getArrivalTime());
        }
        if (mResultListener != null) {
            // "ActionText" is the key that GimbalManager.displayModal reads for its button label.
            Bundle extras = new Bundle();
            extras.putString("ActionText", beacon.getActionText());
            extras.putString("CustomAtt1", beacon.getCustomAtt1());
            extras.putString("CustomAtt2", beacon.getCustomAtt2());
            extras.putString("CustomAtt3", beacon.getCustomAtt3());
            extras.putString("CustomAtt4", beacon.getCustomAtt4());
            extras.putString("CustomAtt5", beacon.getCustomAtt5());
            mResultListener.onResult(result, beacon.getId(), beacon.isShowDialog(), beacon.getName(), beacon.getImageName(),
                    beacon.getDescription(), beacon.getPushMessage(), beacon.getDispatchURI(), extras);
        }
    }

    /**
     * Inserts a BeaconLogs row through the provider; the URI names the same values.
     */
    @Override
    public void logBeaconEvent(BeaconLogType eventType, int beaconId, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("BeaconId", beaconId);
        // LogType is stored as the enum's number text.
        values.put("LogType", eventType.toString());
        values.put("CreatedAt", timestamp);
        // Each replaceFirst fills the next '#', in the order beacon id, timestamp, type. Example:
        // a path "logs/#/#/#" with beacon 5, timestamp 90 and Message gives "logs/5/90/1".
        String path = mContext.getString(R.string.beacon_logs_path).replaceFirst("#", String.valueOf(beaconId))
                .replaceFirst("#", String.valueOf(timestamp)).replaceFirst("#", eventType.toString());
        mContext.getContentResolver().insert(Uri.parse("content://com.dradetia.gb/" + path), values);
    }
}
