/*
 * Drives the beacon feature under Robolectric against the real content provider and GimbalService.
 * setUp seeds beacon 5 (group 1, identifier place-5) through the provider's raw sql path and sets
 * up MainActivity, which queues the service start that startService picks up. Gimbal input is
 * injected through the SDK singletons' deliver methods, and the main looper is idled after each
 * delivery so posted work finishes before the asserts. Results are read from BeaconLogs,
 * GimbalDAO's event history, dialogs, notifications and started activities. The last five tests
 * call CTBeaconLogicManager's rule checks directly on hand-built CTBeacon objects, with times
 * counted in seconds.
 */
package com.dradetia.gb;

import static com.dradetia.gb.DataLayerTest.column;
import static com.dradetia.gb.DataLayerTest.sql;
import static com.dradetia.gb.DataLayerTest.uri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dradetia.gb.gimbal.CTBeacon;
import com.dradetia.gb.gimbal.CTBeaconDatabaseInteractor;
import com.dradetia.gb.gimbal.CTBeaconLogicManager;
import com.dradetia.gb.gimbal.BeaconTimeWindow;
import com.dradetia.gb.gimbal.GimbalDAO;
import com.dradetia.gb.gimbal.GimbalEvent;
import com.dradetia.gb.gimbal.GimbalService;
import com.gimbal.android.Beacon;
import com.gimbal.android.BeaconSighting;
import com.gimbal.android.Communication;
import com.gimbal.android.CommunicationManager;
import com.gimbal.android.Gimbal;
import com.gimbal.android.Place;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Visit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    /**
     * Its id equals the Identifier seeded for beacon 5, which is how a visit to this place reaches
     * that beacon's row.
     */
    private static final Place BOOTH = new Place("place-5", "Booth");
    private Application app;
    private ActivityController<MainActivity> activity;
    /**
     * Stays null until startService runs; tests that destroy the service themselves set it back to
     * null so tearDown does not destroy it a second time.
     */
    private ServiceController<GimbalService> service;

    @Before
    public void setUp() {
        // Runs AsyncTask work inline on the calling thread, so database results are in place by
        // the time a test checks them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // Each test starts with AppBeaconFrequency at 0; appWideFrequency raises it to 60 to
        // exercise that rule on its own.
        app.getSharedPreferences("Settings_1000", Context.MODE_PRIVATE).edit()
                .putInt("AppBeaconFrequency", 0).apply();
        // Beacon 5 has PromptFrequency 600, ShowDialog 1, and the Description, ActionText and
        // DispatchUri that visitShowsModalOrLogsAnalytics reads back from the dialog.
        sql(app.getContentResolver(), "INSERT INTO BeaconGroups VALUES (1, 'Hall', 0, 0, 0)",
                "INSERT INTO Beacons (_id, BeaconGroupId, Name, Description, PushMessage, DispatchUri, ShowDialog,"
                        + " Identifier, PromptFrequency, ActionText) VALUES (5, 1, 'Booth', 'Welcome', 'Hi there',"
                        + " 'https://example.com', 1, 'place-5', 600, 'Visit')");
        // setup() takes the activity through create, start and resume; that launch queues the
        // GimbalService Intent, and the resumed state is why visits show a dialog instead of a
        // notification.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private void startService() {
        // Takes the Intent off Robolectric's started-service queue, so each test can start the
        // service this way only once.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GimbalService.class.getName(), started.getComponent().getClassName());
        // Builds the service from the app's own Intent and runs onCreate and onStartCommand with
        // flags 0 and start id 1; the idle afterwards lets main-looper work finish.
        service = Robolectric.buildService(GimbalService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void visit(long seconds) {
        // The seconds become milliseconds for the visit's arrival, so visit(1000) lands on the
        // same 1000 s scale that the logs and time windows use.
        PlaceManager.getInstance().deliverVisitStart(new Visit(BOOTH, seconds * 1000, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Long> logTypes() {
        // Selecting through the sql path with ORDER BY _id returns log types in the order they
        // were written.
        return column(app.getContentResolver().query(uri("sql"), null, "SELECT LogType FROM BeaconLogs ORDER BY _id", null, null));
    }

    @Test
    public void bootBroadcastStartsTheService() {
        // Clears the start queued by MainActivity in setUp, so the assert sees only the start
        // caused by the boot broadcast.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GimbalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceStartsMonitoringAndStopsListening() {
        app.getSharedPreferences("Settings_1000", Context.MODE_PRIVATE).edit().putString("AndroidBeaconAPIKey", "key-11").apply();
        // ParentType 11 ties time 1 (500 to 1500) to beacon 5, giving it a time window.
        sql(app.getContentResolver(), "INSERT INTO Times VALUES (1, 500, 1500)",
                "INSERT INTO TimeAssociations (ParentID, ParentType, TimeID) VALUES (5, 11, 1)");
        startService();
        assertEquals("key-11", Gimbal.getApiKey());
        assertTrue(PlaceManager.getInstance().isMonitoring());
        visit(1000);
        // The visit at 1000 falls inside the 500 to 1500 window and has no earlier log, so exactly
        // one type 1 log is written.
        assertEquals(Arrays.asList(1L), logTypes());
        // Past the beacon's PromptFrequency, but outside its time window.
        visit(2000);
        // 2000 is 1000 s after the first visit, past the 600 s frequency, but outside 500 to 1500,
        // so the refused visit adds a type 2 log.
        assertEquals(Arrays.asList(1L, 2L), logTypes());
        service.destroy();
        service = null;
        visit(5000);
        // Once the service is destroyed, a further visit no longer reaches it and the log list
        // stays the same.
        assertEquals(Arrays.asList(1L, 2L), logTypes());
        // Only the two visits handled while the service ran are in the event history.
        assertEquals(2, GimbalDAO.getEvents(app).size());
    }

    @Test
    public void historyIsNewestFirstCappedAndReloaded() {
        startService();
        // One sighting, one exit and one click are delivered in that order, so the history should
        // list them in reverse.
        PlaceManager.getInstance().deliverBeaconSighting(new BeaconSighting(new Beacon("b5"), 2000), Arrays.asList(new Visit(BOOTH, 2000, 0)));
        PlaceManager.getInstance().deliverVisitEnd(new Visit(BOOTH, 2000, 3000));
        CommunicationManager.getInstance().deliverClick(Arrays.asList(new Communication("Sale", 0)));
        List<GimbalEvent> events = GimbalDAO.getEvents(app);
        assertEquals(GimbalEvent.TYPE.NOTIFICATION_CLICKED, events.get(0).getType());
        assertEquals("Sale", events.get(0).getTitle());
        assertEquals(GimbalEvent.TYPE.PLACE_EXIT, events.get(1).getType());
        // The exit event takes its date from the visit's departure, 3000.
        assertEquals(3000, events.get(1).getDate().getTime());
        assertEquals(GimbalEvent.TYPE.BEACON_SIGHTING, events.get(2).getType());
        // 110 communications push the history past its cap.
        for (int i = 0; i < 110; i++) {
            CommunicationManager.getInstance().deliverForVisit(Arrays.asList(new Communication("c" + i, i)), null);
        }
        service.destroy();
        // A fresh instance, created without a start command; the history must still hold the
        // events recorded by the one before it.
        service = Robolectric.buildService(GimbalService.class).create();
        PlaceManager.getInstance().deliverVisitEnd(new Visit(new Place("other", "Last"), 0, 9000));
        events = GimbalDAO.getEvents(app);
        // 3 + 110 + 1 = 114 events, and the cap of 100 keeps the newest: "Last", then c109 down to
        // c11, dropping c10 to c0 and the first three.
        assertEquals(100, events.size());
        assertEquals("Last", events.get(0).getTitle());
        assertEquals("c109", events.get(1).getTitle());
        assertEquals("c11", events.get(99).getTitle());
    }

    @Test
    public void visitShowsModalOrLogsAnalytics() {
        startService();
        visit(1000);
        // The dialog is built from the beacon row: Name as title, Description as message,
        // ActionText on the positive button.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Booth", shadowOf(dialog).getTitle().toString());
        assertEquals("Welcome", shadowOf(dialog).getMessage().toString());
        assertEquals("Visit", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the beacon's DispatchUri.
        assertEquals("https://example.com", shadowOf(app).getNextStartedActivity().getDataString());
        // Within the beacon's PromptFrequency of 600 s.
        visit(1300);
        // The second visit, 300 s after the first, is refused and adds a type 2 log, and neither
        // visit posted a notification.
        assertEquals(Arrays.asList(1L, 2L), logTypes());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void notificationTapShowsTheKeptModal() {
        startService();
        // With the activity paused, the visit is expected to post a notification instead of
        // showing a dialog.
        activity.pause();
        visit(1000);
        // The notification id is the beacon id, 5, and its text is the PushMessage.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5);
        assertEquals("Hi there", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Launching MainActivity with the tap's saved Intent shows the beacon dialog.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertEquals("Booth", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.reset();
        // The same Intent a second time shows nothing, so the kept dialog is shown once.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Builds a group 1 beacon with the given id and arrival time in seconds, leaving every other
     * rule field at its default.
     */
    private CTBeacon beacon(int id, long arrival) {
        CTBeacon beacon = new CTBeacon();
        beacon.setId(id);
        beacon.setGroupId(1);
        beacon.setArrivalTime(arrival);
        return beacon;
    }

    private CTBeaconLogicManager manager() {
        // Each call asks getInstance again; appWideFrequency keeps one reference because its
        // checks depend on calls made on the same manager.
        return CTBeaconLogicManager.getInstance(CTBeaconDatabaseInteractor.getInstance(activity.get()), app);
    }

    @Test
    public void groupCapAndGroupFrequency() {
        // Beacon 5 in group 1 has type 1 logs at 900 and 950 and a type 2 log at 990.
        sql(app.getContentResolver(), "INSERT INTO BeaconLogs VALUES (1, 5, 1, 900)", "INSERT INTO BeaconLogs VALUES (2, 5, 1, 950)",
                "INSERT INTO BeaconLogs VALUES (3, 5, 2, 990)");
        CTBeacon beacon = beacon(6, 1000);
        beacon.setMaxMessages(2);
        beacon.setTimeFrame(200);
        // A 200 s frame from 1000 reaches back to 800 and covers the two type 1 logs at 900 and
        // 950, which meets the cap of 2.
        assertFalse(manager().adheresToMaxGroupMessageRules(beacon));
        beacon.setTimeFrame(80);
        // An 80 s frame reaches back to 920, covering only the type 1 log at 950, plus the type 2
        // log at 990 that does not count toward the cap.
        assertTrue(manager().adheresToMaxGroupMessageRules(beacon));
        beacon.setMaxMessages(0);
        beacon.setTimeFrame(200);
        // MaxMessages 0 passes even with two type 1 logs in the frame.
        assertTrue(manager().adheresToMaxGroupMessageRules(beacon));
        beacon.setGroupMessageFrequency(60);
        // The type 1 log at 950 lies within the 60 s group frequency before 1000, so the check
        // fails.
        assertFalse(manager().adheresToMaxGroupMessageRules(beacon));
    }

    @Test
    public void beaconFrequency() {
        sql(app.getContentResolver(), "INSERT INTO BeaconLogs VALUES (1, 5, 1, 950)", "INSERT INTO BeaconLogs VALUES (2, 5, 2, 990)");
        CTBeacon beacon = beacon(5, 1000);
        beacon.setPromptFrequency(60);
        // The type 1 log at 950 is within 60 s of 1000.
        assertFalse(manager().adheresToBeaconFrequencyRules(beacon));
        beacon.setPromptFrequency(30);
        // With 30 s the window starts at 970, and the only log in it, at 990, is type 2, which
        // does not block.
        assertTrue(manager().adheresToBeaconFrequencyRules(beacon));
        // Beacon 6 has no logs at all.
        assertTrue(manager().adheresToBeaconFrequencyRules(beacon(6, 1000)));
    }

    @Test
    public void timeWindows() {
        CTBeacon beacon = beacon(5, 1000);
        // A beacon with no time windows passes.
        assertTrue(manager().adheresToTimeWindowRules(beacon, 1000));
        beacon.addTimeWindow(new BeaconTimeWindow(0, 500));
        // A single window of 0 to 500 excludes 1000.
        assertFalse(manager().adheresToTimeWindowRules(beacon, 1000));
        beacon.addTimeWindow(new BeaconTimeWindow(900, 1000));
        // One matching window is enough, and its end, 1000, counts as inside.
        assertTrue(manager().adheresToTimeWindowRules(beacon, 1000));
    }

    @Test
    public void appWideFrequency() {
        app.getSharedPreferences("Settings_1000", Context.MODE_PRIVATE).edit().putInt("AppBeaconFrequency", 60).apply();
        CTBeaconLogicManager manager = manager();
        CTBeacon shown = beacon(5, 950);
        CTBeacon other = beacon(6, 1000);
        // Both beacons are handed to the manager first, so later results refer to beacons it
        // knows.
        manager.onBeaconGroupsPopulated(new ArrayList<>(Arrays.asList(shown, other)));
        assertTrue(manager.adheresToGlobalFrequencyRules(other));
        manager.onHandleBeaconResult(shown, false);
        // A result of false records nothing that blocks other beacons.
        assertTrue(manager.adheresToGlobalFrequencyRules(other));
        manager.onHandleBeaconResult(shown, true);
        // After beacon 5 is shown at 950, beacon 6 at 1000 is only 50 s later, under the 60 s
        // app-wide frequency.
        assertFalse(manager.adheresToGlobalFrequencyRules(other));
        other.setArrivalTime(1010);
        // At 1010 the gap is exactly 60 s, which passes.
        assertTrue(manager.adheresToGlobalFrequencyRules(other));
    }

    @Test
    public void messageContent() {
        CTBeacon beacon = beacon(5, 1000);
        beacon.setPushMessage("");
        // An empty PushMessage with no Description fails.
        assertFalse(manager().adheresToMessageContentRules(beacon));
        beacon.setDescription("Welcome");
        // A Description alone is enough content.
        assertTrue(manager().adheresToMessageContentRules(beacon));
    }
}
