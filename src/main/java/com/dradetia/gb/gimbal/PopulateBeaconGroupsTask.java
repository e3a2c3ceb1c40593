/*
 * Loads beacon definitions in the background from ContentFactory and builds one CTBeacon per row.
 * It then runs a second query for each beacon, keyed by that beacon's id, to attach its time
 * windows. The finished list goes to the callback on the main thread. With a null context nothing
 * is loaded and the callback is never called. The context is cast to Activity for every query.
 */
package com.dradetia.gb.gimbal;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.dradetia.gb.factories.ContentFactory;
import com.dradetia.gb.factories.contentfactory.Content;
import com.dradetia.gb.factories.contentfactory.gimbal.Beacon;
import com.dradetia.gb.factories.contentfactory.gimbal.BeaconTimes;

import java.util.ArrayList;

public class PopulateBeaconGroupsTask extends AsyncTask<Void, Void, ArrayList<CTBeacon>> {

    private final OnBeaconGroupsReadyCallback callback;
    private final Context context;

    public PopulateBeaconGroupsTask(Context context, OnBeaconGroupsReadyCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected ArrayList<CTBeacon> doInBackground(Void... params) {

        // Stays null when there is no context, and onPostExecute uses that to skip the callback.
        ArrayList<CTBeacon> beacons = null;

        if (context != null) {
            Content beaconsContent = ContentFactory.getContent((Activity) context, Beacon.class, null, null);
            beacons = parseBeaconContent(beaconsContent);

            for (final CTBeacon beacon : beacons) {

                // The anonymous interface gives the query this beacon's id. With N beacons this
                // makes N + 1 content queries in total.
                Content beaconTimesContent = ContentFactory.getContent((Activity) context, BeaconTimes.class, null, new BeaconTimes.BeaconTimesContentInterface() {

                    @Override
                    public int getBeaconId() {
                        return beacon.getId();
                    }

                });

                // Windows are added to the same CTBeacon objects that the list holds, so they are
                // complete before the list is returned.
                parseBeaconTimesContent(beacon, beaconTimesContent);
            }

        }
        return beacons;
    }

    private void parseBeaconTimesContent(CTBeacon beacon, Content beaconTimesContent) {
        // Each row adds one BeaconTimeWindow. With zero rows the beacon is left with no windows.
        for (int i = 0; i < beaconTimesContent.getSize(); i++) {

            long startDate = beaconTimesContent.getValue(i, "StartDate").asLong();
            long endDate = beaconTimesContent.getValue(i, "EndDate").asLong();

            BeaconTimeWindow window = new BeaconTimeWindow(startDate, endDate);

            beacon.addTimeWindow(window);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<CTBeacon> groups) {

        // This is null only when there was no context. An empty list is still delivered to the
        // callback.
        if (groups != null)
            callback.onBeaconGroupsPopulated(groups);

    }

    /**
     * The list keeps row order, so list index i matches content row i.
     */
    private ArrayList<CTBeacon> parseBeaconContent(Content beaconsContent) {
        ArrayList<CTBeacon> beaconGroups = new ArrayList<>();

        for (int i = 0; i < beaconsContent.getSize(); i++) {

            CTBeacon currentBeacon = parseBeaconData(beaconsContent, i);
            beaconGroups.add(currentBeacon);
        }

        return beaconGroups;
    }

    private CTBeacon parseBeaconData(Content beaconsContent, int i) {
        CTBeacon beacon = new CTBeacon();
        // The "_id" column becomes the beacon id, which the time-window query and the event log
        // calls both use.
        beacon.setId(beaconsContent.getValue(i, "_id").asInteger());
        beacon.setGroupId(beaconsContent.getValue(i, "BeaconGroupId").asInteger());
        beacon.setName(beaconsContent.getValue(i, "Name").asString());
        beacon.setDescription(beaconsContent.getValue(i, "Description").asString());
        beacon.setPushMessage(beaconsContent.getValue(i, "PushMessage").asString());
        beacon.setDispatchURI(beaconsContent.getValue(i, "DispatchUri").asString());
        // ShowDialog is stored as an integer here, while the result listener in GimbalService
        // receives showdialog as a Boolean.
        beacon.setShowDialog(beaconsContent.getValue(i, "ShowDialog").asInteger());
        beacon.setBeaconType(beaconsContent.getValue(i, "BeaconType").asInteger());
        beacon.setIdentifier(beaconsContent.getValue(i, "Identifier").asString());
        beacon.setMajorID(beaconsContent.getValue(i, "MajorID").asInteger());
        beacon.setMinorId(beaconsContent.getValue(i, "MinorID").asInteger());
        beacon.setSignalThreshold(beaconsContent.getValue(i, "SignalThreshold").asInteger());
        beacon.setPromptFrequency(beaconsContent.getValue(i, "PromptFrequency").asInteger());
        beacon.setCustomAtt1(beaconsContent.getValue(i, "CustomAtt1").asString());
        beacon.setCustomAtt2(beaconsContent.getValue(i, "CustomAtt2").asString());
        beacon.setCustomAtt3(beaconsContent.getValue(i, "CustomAtt3").asString());
        beacon.setCustomAtt4(beaconsContent.getValue(i, "CustomAtt4").asString());
        beacon.setCustomAtt5(beaconsContent.getValue(i, "CustomAtt5").asString());
        beacon.setActionText(beaconsContent.getValue(i, "ActionText").asString());
        beacon.setGroupName(beaconsContent.getValue(i, "GroupName").asString());
        beacon.setMaxMessages(beaconsContent.getValue(i, "MaxMessages").asInteger());
        // The "Long" column holds longitude and the "Lat" column holds latitude.
        beacon.setLongitude(beaconsContent.getValue(i, "Long").asDouble());
        beacon.setLatitude(beaconsContent.getValue(i, "Lat").asDouble());
        beacon.setTimeFrame(beaconsContent.getValue(i, "TimeFrame").asInteger());
        beacon.setGroupMessageFrequency(beaconsContent.getValue(i, "GroupMessageFrequency").asInteger());
        beacon.setImageName(beaconsContent.getValue(i, "ImageName").asString());
        return beacon;
    }

}
