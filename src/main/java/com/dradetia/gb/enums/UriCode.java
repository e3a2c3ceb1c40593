/*
 * Numbers the provider's URI kinds by their position. The matcher's codes are these ordinals, and
 * fromInt turns a code back into a kind, giving NoMatch for any code out of range.
 */
package com.dradetia.gb.enums;

/**
 * The provider's URI kinds; the matcher registers each by its ordinal.
 */
public enum UriCode {
    /**
     * Inserting or reordering a value shifts every later ordinal, and with it every code
     * registered by ordinal.
     */
    Ads, Assets, Asset, Beacon, BeaconTimes, BeaconGroups, BeaconLogs, BeaconLogsGroups,
    CellButtonFormat, CellLineFormat, CTMapDropPin, DataTypeList, DataTypeListForParent,
    DataTypeListEmbedded, DetailContentControls, EventInfo, Event, EventWithItemInfo, Featured,
    Feedinator, Feeds, FeedType, GameTypes, GenericListItem, Instances, Instance, Item, Links,
    Locations, MenuItems, MenuItemsSubMenu, MenuItemsSliding, Note, PushMessageTopics,
    ScavengerHunts, ScavengerHunt, ScavengerList, ScavengerItem, Settings, Sponsor, Sql, Stories,
    Story, SubItem, Ticker, TiledMap, TiledMapAnnotations, TiledMapFlags, TiledMapLayers,
    TiledMapLayer, TiledMapSearch, TimeIntervals, Times, Timespan, TimespanForParent, UserData,
    UserDataTotals, Vendor, VendorItem, Weather,
    /** What a URI that matches no path gives. */
    NoMatch;

    public static UriCode fromInt(int ordinal) {
        UriCode[] values = values();
        // Example: -1, which is UriMatcher.NO_MATCH, gives NoMatch, and so does values().length.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : NoMatch;
    }
}
