/*
 * Lists the start and end of each time window linked to one beacon, earliest start first. The
 * caller names the beacon through a BeaconTimesContentInterface: load puts the id into the
 * arguments, queryArguments stores it, and getWhere builds the filter from it.
 */
package com.dradetia.gb.factories.contentfactory.gimbal;

import android.content.Context;

import com.dradetia.gb.enums.DataType;
import com.dradetia.gb.factories.contentfactory.Content;

import java.util.HashMap;

/**
 * The StartDate and EndDate of each time window of one beacon.
 */
public class BeaconTimes extends Content {

    private int mBeaconId;

    @Override
    protected String[] getProjection() {
        return new String[] { "Times.StartDate", "Times.EndDate" };
    }

    @Override
    protected String getTableJoins() {
        return "TimeAssociations JOIN Times ON TimeAssociations.TimeID = Times._id";
    }

    @Override
    protected String getWhere() {
        // Example: for beacon 7 this gives "TimeAssociations.ParentType = 11 AND
        // TimeAssociations.ParentID = 7".
        return "TimeAssociations.ParentType = " + DataType.Beacon + " AND TimeAssociations.ParentID = " + mBeaconId;
    }

    @Override
    protected String getOrderBy() {
        return "Times.StartDate";
    }

    @Override
    protected void queryArguments(Context context, HashMap<String, Object> arguments) {
        // Unboxing throws a NullPointerException when no id was given, and the cast throws when
        // the value is not an Integer.
        mBeaconId = (Integer) arguments.get(BeaconTimesContentInterface.BEACONID);
    }

    /**
     * Callers subclass this to name the beacon.
     */
    public static abstract class BeaconTimesContentInterface extends ContentBundle {
        public static final String BEACONID = "BeaconId";

        public abstract int getBeaconId();

        @Override
        protected void getItems(HashMap<String, Object> result) {
            // This key must match the one read in queryArguments.
            result.put(BEACONID, getBeaconId());
        }
    }
}
