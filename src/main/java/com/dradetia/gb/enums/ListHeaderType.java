package com.dradetia.gb.enums;

import com.dradetia.gb.util.SeedPreferences;

/**
 * How a list groups its rows under headers, from the skin's ListHeaderType_<dataType>_<index>
 * setting (its ordinal); Location needs the location joined to each row.
 */
public enum ListHeaderType {
    None, Alphabetical, Date, Location;

    public static ListHeaderType getHeaderTypeFromSettings(SeedPreferences settings, DataType dataType, int dataTypeIndex) {
        int value = settings.getInt("ListHeaderType_" + dataType + "_" + dataTypeIndex, 0);
        return value >= 0 && value < values().length ? values()[value] : None;
    }
}
