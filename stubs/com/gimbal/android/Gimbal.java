// Stand-in for the Gimbal SDK (com.gimbal.android), which no registry reached here serves: the
// beacon hardware and Gimbal's service are not rebuilt; only the members that the app calls.
package com.gimbal.android;

import android.app.Application;

public final class Gimbal {

    private static String sApiKey;

    public static void setApiKey(Application application, String apiKey) {
        sApiKey = apiKey;
    }

    /** The key last set, for a run to check. */
    public static String getApiKey() {
        return sApiKey;
    }
}
