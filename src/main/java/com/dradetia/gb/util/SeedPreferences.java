/*
 * Reads the selected skin's name and each skin's settings. getSettings(context, skin) wraps that
 * skin's preferences file, the one-argument form resolves the selected skin first, and hasFlag
 * reads one bit of an int setting of the selected skin through the Application instance.
 */
package com.dradetia.gb.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradetia.gb.EventApplication;
import com.dradetia.gb.enums.DataType;
import com.dradetia.gb.enums.DetailSettingsFlags;
import com.dradetia.gb.enums.UserDataFlags;

/**
 * The selected skin (SelectedSkin in the app's preferences, by default the app's own event) and
 * each skin's settings (the preferences file Settings_<skin>).
 */
public class SeedPreferences {

    private final SharedPreferences mPreferences;

    private SeedPreferences(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public static String getSelectedSkin(Context context) {
        // When no skin was chosen, the app's own event id is used; this needs EventApplication to
        // be attached.
        return context.getSharedPreferences("SeedPreferences", Context.MODE_PRIVATE)
                .getString("SelectedSkin", EventApplication.getClientEventID());
    }

    public static SeedPreferences getSettings(Context context, String skin) {
        return new SeedPreferences(context.getSharedPreferences("Settings_" + skin, Context.MODE_PRIVATE));
    }

    /**
     * The selected skin's settings.
     */
    public static SharedPreferences getSettings(Context context) {
        // The selected skin is looked up again on every call, so a change to SelectedSkin takes
        // effect at once.
        return getSettings(context, getSelectedSkin(context)).mPreferences;
    }

    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public static boolean hasFlag(DataType dataType, int dataTypeIndex, UserDataFlags flag) {
        return hasFlag("UserDataFlags", dataType, dataTypeIndex, flag.ordinal());
    }

    public static boolean hasFlag(DataType dataType, int dataTypeIndex, DetailSettingsFlags flag) {
        return hasFlag("DetailSettingsFlags", dataType, dataTypeIndex, flag.ordinal());
    }

    /**
     * Reads bit {@code bit} of the selected skin's <setting>_<dataType>_<index> setting.
     */
    private static boolean hasFlag(String setting, DataType dataType, int dataTypeIndex, int bit) {
        // Example: FavoritesEnabled (bit 0) for Item index 2 reads "UserDataFlags_2_2". A value of
        // 5 has bits 0 and 2 set, so the flag is true. A missing key reads as 0, which makes every
        // flag false.
        int flags = getSettings(EventApplication.getInstance()).getInt(setting + "_" + dataType + "_" + dataTypeIndex, 0);
        return (flags & (1 << bit)) != 0;
    }
}
