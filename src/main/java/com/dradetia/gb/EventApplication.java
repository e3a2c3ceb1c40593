package com.dradetia.gb;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: names the app's own event and its database version, and tells whether an
 * Activity of the app is in front.
 */
public class EventApplication extends Application {

    private static EventApplication sInstance;
    private static boolean sApplicationVisible;

    // Providers are created before onCreate, and they read the client event id.
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
    }

    public static EventApplication getInstance() {
        return sInstance;
    }

    /**
     * The id of the app's own event, which is also the name of its skin.
     */
    public static String getClientEventID() {
        return sInstance.getString(R.string.client_event_id);
    }

    /**
     * The version of the app's own event database; -100 means an unversioned file.
     */
    public static int getDatabaseVersion(Context context) {
        return context.getResources().getInteger(R.integer.database_version);
    }

    public static boolean isApplicationVisible() {
        return sApplicationVisible;
    }

    public static void setApplicationVisible(boolean visible) {
        sApplicationVisible = visible;
    }
}
