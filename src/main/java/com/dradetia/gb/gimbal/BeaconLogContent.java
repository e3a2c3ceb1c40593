/*
 * Supplies the Content base with columns, a join and a filter for one beacon's log rows of one log
 * type created after a given time. The getItems method of a BeaconLogContentInterface subclass
 * fills the argument map, queryArguments copies those values into fields, and getWhere formats
 * them into the filter, so queryArguments must run before getWhere.
 */
package com.dradetia.gb.gimbal;

import android.content.Context;

import com.dradetia.gb.factories.contentfactory.Content;

import java.util.HashMap;

public class BeaconLogContent extends Content
{

  public String[] mProjections = new String[] {"lb._id",
      "lb.BeaconId",
      "lb.LogType",
      "lb.CreatedAt",
      "lb._id" };
  String mBeaconId = "";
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
    // Only logs whose beacon row exists survive the inner join.
    return "(select * from BeaconLogs l Join Beacons b on l.BeaconId=b._id) lb ";
  }

  @Override
  protected String getWhere()
  {
    // BeaconId is unqualified and resolves against the lb subquery; beacon "7", time "1000" and
    // type "T" give (BeaconId = 7 and lb.CreatedAt > 1000 and lb.LogType = T).
    return String.format("(BeaconId = %1s and lb.CreatedAt > %2s and lb.LogType = %3s)", mBeaconId, mTimeFrame, mLogType);
  }

  @Override
  protected String getOrderBy()
  {
    return null;
  }

  @Override
  protected void queryArguments(Context context, HashMap<String, Object> arguments)
  {
    mBeaconId = (String)arguments.get(BeaconLogContentInterface.BEACONID);
    mLogType = (String)arguments.get(BeaconLogContentInterface.LOGTYPE);
    mTimeFrame = (String)arguments.get(BeaconLogContentInterface.TIMEFRAME);
  }

  public static abstract class BeaconLogContentInterface extends ContentBundle
  {
    public static final String BEACONID = "BeaconId";
    public static final String LOGTYPE = "LogType";
    public static final String TIMEFRAME = "TimeFrame";

    public BeaconLogContentInterface()
    {
    }

    public abstract String getBeaconId();
    public abstract String getLogType();
    public abstract String getTimeFrame();

    @Override
    protected void getItems(HashMap<String, Object> result)
    {
      result.put(BEACONID, getBeaconId());
      result.put(LOGTYPE, getLogType());
      result.put(TIMEFRAME, getTimeFrame());
    }
  }
}
