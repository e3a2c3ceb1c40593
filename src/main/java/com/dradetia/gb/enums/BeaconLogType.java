package com.dradetia.gb.enums;

/**
 * The LogType of a BeaconLogs row; the text of a value is its number.
 */
public enum BeaconLogType {
    Message(1), Analytics(2);

    private final int mValue;

    BeaconLogType(int value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return Integer.toString(mValue);
    }
}
