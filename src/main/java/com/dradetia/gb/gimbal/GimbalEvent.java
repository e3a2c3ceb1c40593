/*
 * An immutable history entry: its kind, an optional title and when it happened, in the form
 * GimbalDAO stores.
 */
package com.dradetia.gb.gimbal;

import java.util.Date;

/**
 * One entry of the service's event history.
 */
public class GimbalEvent {

    /**
     * GimbalDAO stores these names, so renaming a constant makes stored entries of that type
     * unreadable.
     */
    public enum TYPE {
        PLACE_ENTER, PLACE_EXIT, BEACON_SIGHTING, COMMUNICATION_PRESENTED, NOTIFICATION_CLICKED
    }

    private final TYPE type;
    private final String title;
    private final Date date;

    public GimbalEvent(TYPE type, String title, Date date) {
        this.type = type;
        this.title = title;
        this.date = date;
    }

    public TYPE getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public Date getDate() {
        return date;
    }
}
