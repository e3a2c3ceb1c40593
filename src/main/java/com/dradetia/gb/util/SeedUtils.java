package com.dradetia.gb.util;

import com.dradetia.gb.enums.DataType;
import com.dradetia.gb.enums.ListHeaderType;

/**
 * Builds the parts of the provider's list queries that depend on the data type.
 */
public class SeedUtils {

    public static String getTableNameForDataType(DataType dataType) {
        switch (dataType) {
            case Event:
                return "Events";
            case Item:
                return "Items";
            case List:
                return "Lists";
            case Sponsor:
                return "Sponsors";
            case SubItem:
                return "SubItems";
            case Vendor:
                return "Vendors";
            case VendorItem:
                return "VendorItems";
            default:
                throw new IllegalArgumentException("No table for data type " + dataType.name());
        }
    }

    /**
     * Joins Instances to a list's rows: an event through its location, other rows by their
     * InstanceID.
     */
    public static String getJoinStringForInstanceTable(DataType dataType) {
        if (dataType == DataType.Event) {
            return " LEFT JOIN Locations ON Events.LocationID = Locations._id LEFT JOIN Instances ON Locations.InstanceID = Instances._id";
        }
        String table = getTableNameForDataType(dataType);
        return " LEFT JOIN Instances ON " + table + ".InstanceID = Instances._id";
    }

    /**
     * A location header joins each event's location as HeaderLocations; other headers read columns
     * that the list already has.
     */
    public static String getJoinStringForHeaderData(ListHeaderType headerType, DataType dataType, String typeTable, int instanceID) {
        if (headerType == ListHeaderType.Location && dataType == DataType.Event) {
            return " LEFT JOIN Locations HeaderLocations ON " + typeTable + ".LocationID = HeaderLocations._id";
        }
        return "";
    }

    /**
     * Events and items are related through Participants; an event's location through LocationID.
     */
    public static String getJoinStringForListQueriesWithParent(DataType dataType, DataType parentType) {
        if (dataType == DataType.Event && parentType == DataType.Item) {
            return " JOIN Participants ON Events._id = Participants.EventID";
        }
        if (dataType == DataType.Item && parentType == DataType.Event) {
            return " JOIN Participants ON Items._id = Participants.ItemID";
        }
        return "";
    }

    /**
     * The rows under one parent; a data type with no relation to the parent's type has none.
     */
    public static String getWhereClauseForListQueriesWithParent(DataType dataType, DataType parentType, int parentId) {
        if (dataType == DataType.Event && parentType == DataType.Item) {
            return "(Participants.ItemID = " + parentId + ")";
        }
        if (dataType == DataType.Item && parentType == DataType.Event) {
            return "(Participants.EventID = " + parentId + ")";
        }
        if (dataType == DataType.Event && parentType == DataType.Location) {
            return "(LocationID = " + parentId + ")";
        }
        return "(0)";
    }
}
