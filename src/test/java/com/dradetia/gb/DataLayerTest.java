package com.dradetia.gb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.dradetia.gb.gimbal.CTBeaconDatabaseInteractor;
import com.dradetia.gb.gimbal.GimbalManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private Application app;
    private ContentResolver resolver;

    static Uri uri(String path) {
        return Uri.parse("content://com.dradetia.gb/" + path);
    }

    /**
     * Each statement is sent as the "sql" value of an update on the sql path, and the provider
     * must report 1. The statement doubles as the assertion message, so a failing seed names
     * itself.
     */
    static void sql(ContentResolver resolver, String... statements) {
        for (String statement : statements) {
            ContentValues values = new ContentValues();
            values.put("sql", statement);
            assertEquals(statement, 1, resolver.update(uri("sql"), values, null, null));
        }
    }

    /**
     * Reads the first column of every row as a long and closes the cursor before returning.
     */
    static List<Long> column(Cursor cursor) {
        List<Long> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getLong(0));
        }
        cursor.close();
        return values;
    }

    /**
     * Projects one column; names are often table-qualified, such as Items._id, because the
     * provider's queries join tables.
     */
    private List<Long> ids(String path, String column) {
        return column(resolver.query(uri(path), new String[] { column }, null, null, null));
    }

    private void setting(String key, int value) {
        // apply() updates the in-memory preferences at once, so the next provider query already
        // sees the value.
        app.getSharedPreferences("Settings_1000", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Time 1 ends far later than time 2, which runs from 1000 to 2000. Associations 11 and 12
        // tie events 1 and 2 to time 1, and 14 ties event 4 to time 2.
        sql(resolver, "INSERT INTO Instances VALUES (1, 1)", "INSERT INTO Instances VALUES (2, 0)",
                "INSERT INTO Locations VALUES (8, 1)", "INSERT INTO Locations VALUES (9, 2)",
                "INSERT INTO Events VALUES (1, 8, 0)", "INSERT INTO Events VALUES (2, 9, 0)",
                "INSERT INTO Events VALUES (4, 8, 0)",
                "INSERT INTO Items VALUES (3, 0, 0)", "INSERT INTO Items VALUES (6, 0, 0)",
                "INSERT INTO Participants VALUES (1, 1, 3)",
                "INSERT INTO Times VALUES (1, 4000000000, 4000003600)", "INSERT INTO Times VALUES (2, 1000, 2000)",
                "INSERT INTO TimeAssociations (_id, ParentID, ParentType, TimeID) VALUES (11, 1, 1, 1)",
                "INSERT INTO TimeAssociations (_id, ParentID, ParentType, TimeID) VALUES (12, 2, 1, 1)",
                "INSERT INTO TimeAssociations (_id, ParentID, ParentType, TimeID) VALUES (14, 4, 1, 2)");
    }

    @Test
    public void everyRegisteredQueryRunsAgainstTheSchema() {
        for (String type : new String[] { "1", "2", "3", "4", "5", "6", "7" }) {
            // Sets the per-type flag settings for types 1 to 7 at index 0, so the optional joins
            // and columns they enable are built into the queries too.
            setting("UserDataFlags_" + type + "_0", 63);
            setting("DetailSettingsFlags_" + type + "_0", 1);
            setting("ListHeaderType_" + type + "_0", 3);
        }
        // HidePastEvents adds its filter, so that branch of the event query has to compile as
        // well.
        setting("HidePastEvents", 1);
        // Numbers in the paths fill the ids, types, indexes and parents each route expects; the
        // tiled_map_search term contains an apostrophe, and the query must still run with it.
        String[] paths = { "ads/1", "assets", "beacon/5", "beacon_times/5", "beacon_logs/5/since/0/type/1",
                "beacon_logs_groups/1/since/0/type/1", "cell_button_format", "cell_line_format",
                "list/1/type/1/index/0", "list/1/type/2/index/0", "list/1/type/3/index/2", "list/1/type/4/index/0",
                "list/1/type/5/index/0", "list/1/type/6/index/0", "list/1/type/7/index/0",
                "list/1/type/1/index/0/parent/2/id/3", "list/1/type/1/index/0/parent/8/id/8",
                "list/1/type/4/index/0/parent/1/id/1", "embedded_list/1/type/2/index/0/parent/1/id/1",
                "detail_content_controls/2/index/0", "event_info/1/parent/0", "event_info/1/parent/4",
                "event/1/time/11", "event_with_item_info/1/time/11", "featured/1", "feedinator", "feeds/1/type/2",
                "feed_type/2", "game_types/1", "generic_list_item/1/item/2", "instances", "instance/1", "item/3",
                "links/1/type/2", "locations/1", "menuitems/1", "menuitems_submenu/1/parent/2", "menuitems_sliding/1",
                "notes/2/parent/3", "push_topics", "scavenger_hunts/1", "scavenger_hunt/1", "scavenger_list/1",
                "scavenger_item/1", "settings", "sponsor/1", "stories", "story/1", "subitem/1", "ticker",
                "tiled_map/hall.png", "tiled_map_annotations/1", "tiled_map_flags/1", "tiled_map_layers/1",
                "tiled_map_search/1/search/O'Neil", "time_intervals/1", "times/1/parent/1/type/1",
                "time_associations/1/type/1/0/interval/1", "timespan/1/type/1/2/interval/1",
                "timespan_for_parent/1/type/1/0/interval/1/8/parent/8", "userdata/parent/1/type/2", "vendor/1",
                "vendor_item/1", "weather/1" };
        for (String path : paths) {
            // Each path has to return a cursor, and a query whose SQL does not match the schema
            // fails here.
            resolver.query(uri(path), null, null, null, null).close();
        }
        for (String path : new String[] { "nothing", "beacon_groups", "userdata_totals", "tiled_map_layer/1" }) {
            // Paths with no route, including near misses such as the singular tiled_map_layer,
            // throw IllegalArgumentException.
            assertThrows(path, IllegalArgumentException.class, () -> resolver.query(uri(path), null, null, null, null));
        }
    }

    @Test
    public void rawSqlQueriesAndUpdates() {
        sql(resolver, "UPDATE Events SET DataTypeIndex = 7 WHERE _id = 2");
        // On the sql path, the selection argument is the whole SELECT, and the projection is
        // passed as null.
        assertEquals(Arrays.asList(2L), column(resolver.query(uri("sql"), null,
                "SELECT _id FROM Events WHERE DataTypeIndex = 7", null, null)));
        // Invalid SQL yields a null cursor instead of an exception.
        assertNull(resolver.query(uri("sql"), null, "SELECT nothing FROM nowhere", null, null));
    }

    @Test
    public void getTypeNamesEachUri() {
        // The list type picks the MIME subtype: 1 is event, 2 is item, and 11 is ad, with or
        // without a parent.
        assertEquals("vnd.android.cursor.dir/vnd.dradetia.event", resolver.getType(uri("list/1/type/1/index/0")));
        assertEquals("vnd.android.cursor.dir/vnd.dradetia.item", resolver.getType(uri("list/1/type/2/index/0/parent/1/id/1")));
        assertEquals("vnd.android.cursor.dir/vnd.dradetia.ad", resolver.getType(uri("list/1/type/11/index/0")));
        // A single-event route returns an item type instead of a dir type.
        assertEquals("vnd.android.cursor.item/vnd.dradetia.event", resolver.getType(uri("event/1/time/11")));
        assertEquals("vnd.android.cursor.dir/vnd.dradetia.menuitem", resolver.getType(uri("menuitems_sliding/1")));
        // Routes that query fine, such as settings, can still have no MIME type.
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(uri("settings")));
    }

    @Test
    public void insertNotifiesObservers() {
        final List<Uri> changes = new ArrayList<>();
        // notifyForDescendants is true, so the change on notes/2/parent/3/1 reaches an observer
        // registered on notes.
        resolver.registerContentObserver(uri("notes"), true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                changes.add(changed);
            }
        });
        ContentValues values = new ContentValues();
        values.put("ParentType", 2);
        values.put("ParentID", 3);
        Uri inserted = resolver.insert(uri("notes/2/parent/3"), values);
        // The new row id, 1, is appended to the insert URI, and that same URI is the one observers
        // are notified with.
        assertEquals(uri("notes/2/parent/3/1"), inserted);
        assertEquals(Arrays.asList(inserted), changes);
        assertEquals(Arrays.asList(1L), ids("notes/2/parent/3", "_id"));
        ContentValues item = new ContentValues();
        item.put("GameID", 1);
        resolver.insert(uri("scavenger_list/1"), item);
        // Inserting on scavenger_list with a GameID makes the new row show up in that game's list.
        assertEquals(Arrays.asList(1L), ids("scavenger_list/1", "ScavengerItems._id"));
    }

    @Test
    public void deleteUserDataKeepsOtherParents() {
        // Rows 1 and 3 share ParentID 3 but differ in type (2 and 4), and row 2 shares the type
        // with a different parent.
        sql(resolver, "INSERT INTO UserData VALUES (1, 3, 2)", "INSERT INTO UserData VALUES (2, 6, 2)",
                "INSERT INTO UserData VALUES (3, 3, 4)");
        // Only row 1 matches both parent 3 and type 2.
        assertEquals(1, resolver.delete(uri("userdata/parent/3/type/2"), null, null));
        assertEquals(Arrays.asList(2L, 3L), column(resolver.query(uri("sql"), null, "SELECT _id FROM UserData", null, null)));
        // The item route accepts queries but rejects delete.
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(uri("item/3"), null, null));
        sql(resolver, "INSERT INTO ScavengerItems VALUES (4, 1)", "INSERT INTO ScavengerItems VALUES (5, 1)");
        // The caller's selection narrows the delete to row 4 within game 1's list.
        assertEquals(1, resolver.delete(uri("scavenger_list/1"), "_id = 4", null));
        assertEquals(Arrays.asList(5L), ids("scavenger_list/1", "ScavengerItems._id"));
    }

    @Test
    public void updateMapLayerById() {
        sql(resolver, "INSERT INTO MapLayers VALUES (5, 1)", "INSERT INTO MapLayers VALUES (6, 1)");
        ContentValues values = new ContentValues();
        values.put("MapID", 2);
        // The id in the path selects layer 5, which moves from map 1 to map 2.
        assertEquals(1, resolver.update(uri("tiled_map_layers/5"), values, null, null));
        assertEquals(Arrays.asList(5L), ids("tiled_map_layers/2", "_id"));
        // The extra selection is combined with the path id, and layer 6 has MapID 1, so nothing
        // changes.
        assertEquals(0, resolver.update(uri("tiled_map_layers/6"), values, "MapID = 9", null));
    }

    @Test
    public void applyBatchRunsInOneTransaction() throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(uri("weather/1")).withValue("InstanceID", 1).build());
        operations.add(ContentProviderOperation.newInsert(uri("weather/1")).withValue("InstanceID", 1).build());
        // Two inserts give two results.
        assertEquals(2, resolver.applyBatch("com.dradetia.gb", operations).length);
        operations.add(1, ContentProviderOperation.newInsert(uri("weather/1")).withValue("Nothing", 1).build());
        // The middle insert names an unknown column and fails the whole batch.
        assertThrows(OperationApplicationException.class, () -> resolver.applyBatch("com.dradetia.gb", operations));
        // The first insert of the failed batch was rolled back, leaving only the rows from the
        // earlier batch.
        assertEquals(Arrays.asList(1L, 2L), ids("weather/1", "_id"));
    }

    @Test
    public void selectedSkinChangesTheDatabaseFile() {
        app.getSharedPreferences("SeedPreferences", Context.MODE_PRIVATE).edit().putString("SelectedSkin", "42").apply();
        // Skin 42 opens its own empty database, so none of the seeded instances are there.
        assertEquals(Arrays.asList(), ids("instances", "_id"));
        sql(resolver, "INSERT INTO Instances VALUES (5, 1)");
        // Skin 42's file is named 42.sqlite, with no suffix.
        assertTrue(app.getDatabasePath("42.sqlite").exists());
        app.getSharedPreferences("SeedPreferences", Context.MODE_PRIVATE).edit().putString("SelectedSkin", "1000").apply();
        // Going back to skin 1000 reopens 1000_1.sqlite, which still holds the seeded instance 1.
        assertEquals(Arrays.asList(1L), ids("instances", "_id"));
        assertTrue(app.getDatabasePath("1000_1.sqlite").exists());
    }

    @Test
    public void listsWithAndWithoutParent() {
        // Without a parent, type 2 returns every item at index 0.
        assertEquals(Arrays.asList(3L, 6L), ids("list/1/type/2/index/0", "Items._id"));
        // Parent type 1 with id 1 narrows the items to those linked to event 1.
        assertEquals(Arrays.asList(3L), ids("list/1/type/2/index/0/parent/1/id/1", "Items._id"));
        // Parent type 2 with id 3 returns the events linked to item 3.
        assertEquals(Arrays.asList(1L), ids("list/1/type/1/index/0/parent/2/id/3", "Events._id"));
        // Parent type 8 with id 8 returns events 1 and 4, the events at location 8.
        assertEquals(Arrays.asList(1L, 4L), ids("list/1/type/1/index/0/parent/8/id/8", "Events._id"));
        assertEquals(Arrays.asList(), ids("list/1/type/6/index/0/parent/1/id/1", "Vendors._id"));
        // Event 2 is at a location of an inactive instance.
        assertEquals(Arrays.asList(1L, 4L), ids("list/1/type/1/index/0", "Events._id"));
        sql(resolver, "UPDATE Items SET DataTypeIndex = 2 WHERE _id = 6");
        // Index 2 returns only rows whose DataTypeIndex is 2, so item 6 appears once it is moved
        // there.
        assertEquals(Arrays.asList(6L), ids("list/1/type/2/index/2", "Items._id"));
    }

    @Test
    public void pastEventsHiddenBySetting() {
        assertEquals(Arrays.asList(1L, 4L), ids("list/1/type/1/index/0", "Events._id"));
        setting("HidePastEvents", 1);
        // Event 4's only time, from 1000 to 2000, is over, so it is hidden, while event 1's time 1
        // lies ahead.
        assertEquals(Arrays.asList(1L), ids("list/1/type/1/index/0", "Events._id"));
    }

    @Test
    public void favoritesFlagAddsUserDataJoin() {
        sql(resolver, "INSERT INTO UserData VALUES (7, 3, 2)");
        // Without the flag the query has no UserData join, so asking for UserData._id fails to
        // compile.
        assertThrows(SQLiteException.class, () -> ids("item/3", "UserData._id"));
        setting("UserDataFlags_2_0", 1);
        // UserDataFlags_2_0 = 1 adds the join, and UserData row 7 for item 3 appears.
        assertEquals(Arrays.asList(7L), ids("item/3", "UserData._id"));
    }

    @Test
    public void eventDetailByTimeAssociation() {
        assertEquals(Arrays.asList(1L), ids("event/1/time/11", "Events._id"));
        // Association 12 belongs to event 2, so it does not match event 1.
        assertEquals(Arrays.asList(), ids("event/1/time/12", "Events._id"));
        // Item 3 is returned alongside event 1, through the Participants row.
        assertEquals(Arrays.asList(3L), ids("event_with_item_info/1/time/11", "Items._id"));
        assertEquals(Arrays.asList(1L), ids("times/1/parent/1/type/1", "T._id"));
        sql(resolver, "INSERT INTO TimeIntervals VALUES (1, 1, 0, 5000)");
        // Interval 1 runs from 0 to 5000 and only holds time 2 (1000 to 2000), so the only
        // location 8 event returned is 4.
        assertEquals(Arrays.asList(4L), ids("timespan_for_parent/1/type/1/0/interval/1/8/parent/8", "E._id"));
    }

    @Test
    public void contentCountsBeaconLogsThroughTheProvider() {
        // Type 1 logs are at 100 (beacon 5) and 200 (beacon 6), and a type 2 log is at 300 (beacon
        // 6).
        sql(resolver, "INSERT INTO BeaconGroups VALUES (1, 'Hall', 0, 0, 0)",
                "INSERT INTO Beacons (_id, BeaconGroupId) VALUES (5, 1)", "INSERT INTO Beacons (_id, BeaconGroupId) VALUES (6, 1)",
                "INSERT INTO BeaconLogs VALUES (1, 5, 1, 100)", "INSERT INTO BeaconLogs VALUES (2, 6, 1, 200)",
                "INSERT INTO BeaconLogs VALUES (3, 6, 2, 300)");
        // The interactor resolves the provider through this static context, so it is set before
        // the counts and cleared afterwards.
        GimbalManager.mContext = Robolectric.buildActivity(MainActivity.class).setup().get();
        CTBeaconDatabaseInteractor interactor = CTBeaconDatabaseInteractor.getInstance(GimbalManager.mContext);
        // Since 50, the type 1 logs at 100 and 200 count, and the type 2 log at 300 does not.
        assertEquals(2, interactor.getGroupBeaconQueries(1, 50));
        // Since 100, only the log at 200 counts, so a log exactly at the since time is excluded.
        assertEquals(1, interactor.getGroupBeaconQueries(1, 100));
        assertEquals(1, interactor.getBeaconQueryCount(6, 0));
        assertEquals(0, interactor.getGroupBeaconQueries(2, 0));
        GimbalManager.mContext = null;
        // With no context set, the count comes back 0 instead of throwing.
        assertEquals(0, interactor.getBeaconQueryCount(6, 0));
    }
}
