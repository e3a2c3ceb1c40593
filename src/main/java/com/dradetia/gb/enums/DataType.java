package com.dradetia.gb.enums;

/**
 * The kinds of content, as their numbers are stored in ParentType, DataType and GameType columns.
 * The text of a value is its number, since SQL is built by appending it.
 */
public enum DataType {
    None(0), Event(1), Item(2), List(3), Sponsor(4), SubItem(5), Vendor(6), VendorItem(7),
    Location(8), FeaturedContent(9), ScavengerHunt(10), Beacon(11);

    private final int mValue;

    DataType(int value) {
        mValue = value;
    }

    public int toInt() {
        return mValue;
    }

    public static DataType fromInt(int value) {
        for (DataType dataType : values()) {
            if (dataType.mValue == value) {
                return dataType;
            }
        }
        return None;
    }

    @Override
    public String toString() {
        return Integer.toString(mValue);
    }
}
