/*
 * Builds log tags of the form "gb_" plus the class's simple name, cut to 23 characters. It logs
 * verbose and warning messages, turning a null message into the text "null".
 */
package com.dradetia.gb.util;

import android.util.Log;

public class LogUtils {

    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(Class<?> cls) {
        String tag = "gb_" + cls.getSimpleName();
        // Example: "gb_CTBeaconLogicManager" is exactly 23 characters and stays whole; anything
        // longer is cut to its first 23.
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static void LOGV(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void LOGW(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }
}
