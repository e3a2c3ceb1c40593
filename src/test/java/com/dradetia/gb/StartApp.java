/*
 * Runs the app's launch path once and prints a one-line summary of what came up. MainActivity's
 * setup queues the GimbalService Intent, which is then used to create and start the service, and
 * after the main looper idles, the summary shows the database file name, the Gimbal API key,
 * whether place monitoring is on, and how many beacons ContentFactory loads.
 */
package com.dradetia.gb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dradetia.gb.factories.ContentFactory;
import com.dradetia.gb.factories.contentfactory.Content;
import com.dradetia.gb.factories.contentfactory.gimbal.Beacon;
import com.dradetia.gb.gimbal.GimbalService;
import com.gimbal.android.Gimbal;
import com.gimbal.android.PlaceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, outside the test run (README): launches the start Activity,
 * creates the service that it started, and prints what loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the Intent the activity queued, so the service receives whatever the app itself
        // sent.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GimbalService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Content beacons = ContentFactory.getContent(activity, Beacon.class, null, null);
        System.out.println("Started " + activity.getLocalClassName() + " and " + started.getComponent().getShortClassName()
                + "; database " + app.getDatabasePath("1000_1.sqlite").getName()
                + "; Gimbal API key " + Gimbal.getApiKey() + ", monitoring " + PlaceManager.getInstance().isMonitoring()
                + "; beacons " + beacons.getSize());
    }
}
