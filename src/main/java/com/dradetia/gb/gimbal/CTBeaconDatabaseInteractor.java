/*
 * Reads beacon message counts and an app-wide beacon frequency setting. The two count methods
 * build an anonymous argument bundle holding an id, the Message log type and a timeframe. They
 * pass it to ContentFactory together with GimbalManager's shared static context cast to Activity,
 * and return the resulting row count, or 0 when that context is null. getBeaconTimeWindows always
 * returns a new empty list, and getAppBeaconFrequency reads SharedPreferences through the context
 * given to getInstance.
 */
package com.dradetia.gb.gimbal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dradetia.gb.enums.BeaconLogType;
import com.dradetia.gb.factories.ContentFactory;
import com.dradetia.gb.factories.contentfactory.Content;
import com.dradetia.gb.util.SeedPreferences;

import java.util.ArrayList;

public class CTBeaconDatabaseInteractor {

	private final Context context;
	
	private CTBeaconDatabaseInteractor(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Returns a new interactor on every call; nothing is cached or shared between instances.
	 */
	public static CTBeaconDatabaseInteractor getInstance(Context context)
	{
		return new CTBeaconDatabaseInteractor(context);
	}

	public int getGroupBeaconQueries(int groupId, long timeframe) {

        int size = 0;
        // The query runs only when the shared GimbalManager context is set; otherwise size stays
        // 0.
        if(GimbalManager.mContext != null) {
            Content content = ContentFactory.getContent((Activity) GimbalManager.mContext, BeaconGroupLogContent.class, null,
                    new BeaconGroupLogContent.BeaconGroupLogContentInterface() {
                        @Override
                        public String getGroupId() {
                            return String.valueOf(groupId);
                        }

                        @Override
                        public String getLogType() {
                            return BeaconLogType.Message.toString();
                        }

                        @Override
                        public String getTimeFrame() {
                            return String.valueOf(timeframe);
                        }
                    });
             size = content.getSize();
        }


        return size;
	}

    public int getBeaconQueryCount(int beaconId, long timeframe) {

        int size = 0;
        if(GimbalManager.mContext != null) {
            Content content = ContentFactory.getContent((Activity) GimbalManager.mContext, BeaconLogContent.class, null,
                    new BeaconLogContent.BeaconLogContentInterface() {
                        @Override
                        public String getBeaconId() {
                            return String.valueOf(beaconId);
                        }

                        @Override
                        public String getLogType() {
                            return BeaconLogType.Message.toString();
                        }

                        @Override
                        public String getTimeFrame() {
                            return String.valueOf(timeframe);
                        }
                    });
            size = content.getSize();
        }


        return size;
    }

    public ArrayList<BeaconTimeWindow> getBeaconTimeWindows(int beaconId)
    {
        // Time windows are not loaded; always an empty list
        return new ArrayList<BeaconTimeWindow>();
    }

    public int getAppBeaconFrequency()
    {
        SharedPreferences settings = SeedPreferences.getSettings(context);
        // Returns 0 when the AppBeaconFrequency key has never been stored.
        return settings.getInt("AppBeaconFrequency",0);
    }
}
