/*
 * Keeps a list of GimbalEvents as one JSON array string in private preferences. setEvents
 * overwrites the whole list and getEvents reads it back in the same order, so adding one event
 * takes a read, a change and a write of the whole list.
 */
package com.dradetia.gb.gimbal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps the event history in the app's preferences, as JSON, so that it outlives the service.
 */
public class GimbalDAO {

    private static final String EVENTS = "GimbalEvents";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("GimbalDAO", Context.MODE_PRIVATE);
    }

    public static List<GimbalEvent> getEvents(Context context) {
        List<GimbalEvent> events = new ArrayList<>();
        try {
            // When nothing is stored, "[]" gives an empty list.
            JSONArray array = new JSONArray(getPreferences(context).getString(EVENTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject event = array.getJSONObject(i);
                // The type is stored by name, and valueOf throws for an unknown name. A title that
                // was null was never written, and optString turns its absence back into null.
                events.add(new GimbalEvent(GimbalEvent.TYPE.valueOf(event.getString("type")),
                        event.optString("title", null), new Date(event.getLong("date"))));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return events;
    }

    public static void setEvents(Context context, List<GimbalEvent> events) {
        JSONArray array = new JSONArray();
        try {
            for (GimbalEvent event : events) {
                // The date is stored as epoch milliseconds.
                array.put(new JSONObject().put("type", event.getType().name())
                        .put("title", event.getTitle()).put("date", event.getDate().getTime()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply writes to disk in the background, but getEvents in the same process sees the new
        // list at once.
        getPreferences(context).edit().putString(EVENTS, array.toString()).apply();
    }
}
