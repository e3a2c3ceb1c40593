/*
 * Runs as a background Android service that listens to the Gimbal SDK's place and communication
 * callbacks. It records each callback as a GimbalEvent in a capped, newest-first history that
 * GimbalDAO stores, and it passes visits and beacon sightings to CTBeaconLogicManager. onCreate
 * loads the stored history and sets the API key from settings. It then registers a result listener
 * on the logic manager, starts PopulateBeaconGroupsTask with that manager as its callback, starts
 * place monitoring and adds both SDK listeners. onDestroy removes those listeners.
 */
package com.dradetia.gb.gimbal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.gimbal.android.BeaconSighting;
import com.gimbal.android.Communication;
import com.gimbal.android.CommunicationListener;
import com.gimbal.android.CommunicationManager;
import com.gimbal.android.Gimbal;
import com.gimbal.android.PlaceEventListener;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Push;
import com.gimbal.android.Visit;
import com.dradetia.gb.EventApplication;
import com.dradetia.gb.util.SeedPreferences;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class GimbalService extends Service {

    private Context mServiceContext;
    /**
     * Index 0 holds the newest event. addEvent caps the list at MAX_NUM_EVENTS and writes the
     * whole list back after every change.
     */
    private LinkedList<GimbalEvent> events;
    private static final int MAX_NUM_EVENTS = 100;
    private PlaceEventListener placeEventListener;
    private CommunicationListener communicationListener;
    private CTBeaconLogicManager mGimbalLogicController;


    @Override
    public void onCreate() {
        mServiceContext = this;
        // Starts from the stored list, so events from earlier runs stay in the capped history and
        // new events are added in front of them.
        events = new LinkedList<GimbalEvent>(GimbalDAO.getEvents(getApplicationContext()));
        Gimbal.setApiKey(this.getApplication(), SeedPreferences.getSettings(this).getString("AndroidBeaconAPIKey", "YOUR_GIMBAL_API_KEY"));
        // The logic manager is a shared instance; the listener set next is what turns its
        // decisions into a modal or a notification.
        mGimbalLogicController = CTBeaconLogicManager.getInstance(CTBeaconDatabaseInteractor.getInstance(GimbalManager.mContext), mServiceContext);
        mGimbalLogicController.setResultListener(new CTBeaconLogicManager.onResultListener() {

            @Override
            public void onResult(Boolean result, int beaconId, Boolean showdialog, String title, String imagename, String description, String pushmessage, String dispatchURI, Bundle extras) {
                Log.i("Gimbal", "New Gimbal event with result = " + result);

                // A false result does nothing here, so no modal, notification or stored bundle is
                // created.
                if (result) {
                    // The modal needs both conditions. A visible app whose beacon has showdialog
                    // false still gets a notification through the else branch.
                    if(EventApplication.isApplicationVisible() && showdialog){
                        GimbalManager.displayModal(title, imagename, description, dispatchURI, extras);
                        Log.i("Gimbal", title);
                        Log.i("Gimbal", description);
                    }
                    else{
                        // The modal fields are stored under the id that displayNotification
                        // returns, which pairs each notification with the content its modal would
                        // show.
                        Bundle modalBundle = new Bundle();
                        modalBundle.putBoolean("result", result);
                        modalBundle.putBoolean("showdialog", showdialog);
                        modalBundle.putString("title", title);
                        modalBundle.putString("imagename", imagename);
                        modalBundle.putString("description", description);
                        modalBundle.putString("dispatchURI", dispatchURI);
                        modalBundle.putBundle("extras", extras);
                        int bundleID = GimbalManager.displayNotification(mServiceContext, title, pushmessage, beaconId, dispatchURI);
                        GimbalManager.addModalBundle(bundleID, modalBundle);
                        Log.i("Gimbal", title);
                        Log.i("Gimbal", description);
                }}
            }
        });
        // Beacon definitions load off the main thread, and the logic manager receives them through
        // its OnBeaconGroupsReadyCallback implementation once loading ends.
        new PopulateBeaconGroupsTask(GimbalManager.mContext, mGimbalLogicController).execute();
        PlaceManager.getInstance().startMonitoring();
        placeEventListener = new PlaceEventListener() {
            @Override
            public void onVisitStart(Visit visit) {
                // The event is stamped with the SDK's arrival time rather than the current time,
                // so a late callback still records when the visit began.
                addEvent(new GimbalEvent(GimbalEvent.TYPE.PLACE_ENTER, visit.getPlace().getName(), new Date(visit.getArrivalTimeInMillis())));
                mGimbalLogicController.handleVisitStart(visit);
            }

            @Override
            public void onVisitEnd(Visit visit) {
                // Exit events use the visit's departure time.
                addEvent(new GimbalEvent(GimbalEvent.TYPE.PLACE_EXIT, visit.getPlace().getName(), new Date(visit.getDepartureTimeInMillis())));
                mGimbalLogicController.handleVisitEnd(visit);
            }

            public void onBeaconSighting(BeaconSighting sighting, List<Visit> visits) {
                addEvent(new GimbalEvent(GimbalEvent.TYPE.BEACON_SIGHTING, sighting.getBeacon().getName(), new Date(sighting.getTimeInMillis())));
                // Only the first visit in the list is passed to the logic manager; the sighting
                // itself is recorded only in the history.
                mGimbalLogicController.handleBeaconSighting(visits.get(0));
            }
        };
        PlaceManager.getInstance().addListener(placeEventListener);

        communicationListener = new CommunicationListener() {
            @Override
            public Collection<Communication> presentNotificationForCommunications(Collection<Communication> communications, Visit visit) {
                for (Communication communication : communications) {
                    // Communications being presented are logged as COMMUNICATION_PRESENTED,
                    // stamped with their delivery date. The collection is returned unchanged.
                    addEvent(new GimbalEvent(GimbalEvent.TYPE.COMMUNICATION_PRESENTED, communication.getTitle(), new Date(communication.getDeliveryDate())));
                }
                return communications;
            }

            @Override
            public Collection<Communication> presentNotificationForCommunications(Collection<Communication> communications, Push push) {
               // The push variant records events the same way as the visit variant above.
               for (Communication communication : communications) {
                    addEvent(new GimbalEvent(GimbalEvent.TYPE.COMMUNICATION_PRESENTED, communication.getTitle(), new Date(communication.getDeliveryDate())));
                }
                return communications;
            }

            @Override
            public void onNotificationClicked(List<Communication> communications) {
                for (Communication communication : communications) {
                    // A click has no delivery time of its own, so it is stamped with the current
                    // time.
                    addEvent(new GimbalEvent(GimbalEvent.TYPE.NOTIFICATION_CLICKED, communication.getTitle(), new Date()));
                }
            }

        };
        CommunicationManager.getInstance().addListener(communicationListener);

    }

    /**
     * Example: with 100 stored events the loop removes the last and oldest one, leaving 99, and
     * the insert brings the count back to 100. The full list is then saved again, so storage
     * always holds the latest state.
     */
    private void addEvent(GimbalEvent gEvent) {
        while (events.size() >= MAX_NUM_EVENTS) {
            events.removeLast();
        }

        // Add the event
        events.add(0, gEvent);
        // Save the events
        GimbalDAO.setEvents(getApplicationContext(), events);
    }



    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // START_STICKY asks Android to recreate the service after the system stops it, and on that
        // restart the intent may be null.
        return START_STICKY;
    }

    public void onDestroy() {
        // Removing the listeners keeps the SDK singletons from calling into a destroyed service,
        // whose addEvent would still write to storage.
        PlaceManager.getInstance().removeListener(placeEventListener);
        CommunicationManager.getInstance().removeListener(communicationListener);
        super.onDestroy();
    }
}
