/*
 * Selects every beacon, ordered by id, with its group's name and message limits and the name of
 * its default image. The left joins keep a beacon that has no group or no default image, with
 * those columns NULL. It takes no arguments.
 */
package com.dradetia.gb.factories.contentfactory.gimbal;

import android.content.Context;

import com.dradetia.gb.enums.DataType;
import com.dradetia.gb.factories.contentfactory.Content;

import java.util.HashMap;

/**
 * Every beacon, with its group's name and limits and the name of its default image.
 */
public class Beacon extends Content {

    @Override
    protected String[] getProjection() {
        // The group name is aliased because the cursor names the column just "Name", which would
        // overwrite the beacon's own Name in the row map.
        return new String[] { "Beacons._id", "Beacons.BeaconGroupId", "Beacons.Name", "Beacons.Description",
                "Beacons.PushMessage", "Beacons.DispatchUri", "Beacons.ShowDialog", "Beacons.BeaconType",
                "Beacons.Identifier", "Beacons.MajorID", "Beacons.MinorID", "Beacons.SignalThreshold",
                "Beacons.PromptFrequency", "Beacons.CustomAtt1", "Beacons.CustomAtt2", "Beacons.CustomAtt3",
                "Beacons.CustomAtt4", "Beacons.CustomAtt5", "Beacons.ActionText", "Beacons.Long", "Beacons.Lat",
                "BeaconGroups.Name AS GroupName", "BeaconGroups.MaxMessages", "BeaconGroups.TimeFrame",
                "BeaconGroups.GroupMessageFrequency", "Images.ImageName" };
    }

    @Override
    protected String getTableJoins() {
        // The image conditions sit in the ON clause, not in WHERE, so a beacon without a default
        // image still appears. DataType.Beacon appends as its number.
        return "Beacons LEFT JOIN BeaconGroups ON Beacons.BeaconGroupId = BeaconGroups._id"
                + " LEFT JOIN ImageAssociations ON Beacons._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = "
                + DataType.Beacon + " AND ImageAssociations.IsDefault = 1"
                + " LEFT JOIN Images ON ImageAssociations.ImageId = Images._id";
    }

    @Override
    protected String getWhere() {
        // A null where part means no WHERE clause is added.
        return null;
    }

    @Override
    protected String getOrderBy() {
        return "Beacons._id";
    }

    @Override
    protected void queryArguments(Context context, HashMap<String, Object> arguments) {
    }
}
