/*
 * Supplies the Content base with columns, joins and a filter for beacon log rows of one log type,
 * in one beacon group, created after a given time. The getItems method of a
 * BeaconGroupLogContentInterface subclass fills the argument map, queryArguments copies those
 * values into fields, and getWhere formats them into the filter, so queryArguments must run before
 * getWhere.
 */
package com.dradetia.gb.gimbal;

import android.content.Context;

import com.dradetia.gb.factories.contentfactory.Content;

import java.util.HashMap;

public class BeaconGroupLogContent extends Content
{

  public String[] mProjections = new String[] { "lb._id",
      "lb.BeaconId",
      "lb.LogType",
      "lb.CreatedAt",
      "g.MaxMessages",
      "lb._id" };
  String mGroupId = "";
  String mLogType = "";
  String mTimeFrame = "";

  @Override
  protected String[] getProjection()
  {
    return mProjections;
  }

  @Override
  protected String getTableJoins()
  {
    // Inner joins drop logs whose beacon row or group row is missing.
    return "(select * from BeaconLogs l Join Beacons b on l.BeaconId=b._id) lb " +
        "Join BeaconGroups g on lb.BeaconGroupId = g._id";
  }

  @Override
  protected String getWhere()
  {
    // The %1s, %2s and %3s specifiers insert the strings as given, without quotes; group "4", time
    // "1000" and type "T" give (g._id = 4 and lb.CreatedAt > 1000 and lb.LogType = T).
    return String.format("(g._id = %1s and lb.CreatedAt > %2s and lb.LogType = %3s)", mGroupId, mTimeFrame, mLogType);
  }

  @Override
  protected String getOrderBy()
  {
    return null;
  }

  @Override
  protected void queryArguments(Context context, HashMap<String, Object> arguments)
  {
    mGroupId = (String)arguments.get(BeaconGroupLogContentInterface.BEACONGROUPID);
    mLogType = (String)arguments.get(BeaconGroupLogContentInterface.LOGTYPE);
    mTimeFrame = (String)arguments.get(BeaconGroupLogContentInterface.TIMEFRAME);
  }

  public static abstract class BeaconGroupLogContentInterface extends ContentBundle
  {
    public static final String BEACONGROUPID = "BeaconGroupId";
    public static final String LOGTYPE = "LogType";
    public static final String TIMEFRAME = "TimeFrame";

    public BeaconGroupLogContentInterface()
    {
    }

    public abstract String getGroupId();
    public abstract String getLogType();
    public abstract String getTimeFrame();

    @Override
    protected void getItems(HashMap<String, Object> result)
    {
      result.put(BEACONGROUPID, getGroupId());
      result.put(LOGTYPE, getLogType());
      result.put(TIMEFRAME, getTimeFrame());
    }
  }
}
