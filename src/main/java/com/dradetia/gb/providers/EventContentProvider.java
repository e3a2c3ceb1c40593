/*
 * Serves the app's SQLite data through Android's content-provider interface. A UriMatcher turns
 * each incoming URI into a UriCode, and query, insert, update and delete switch on that code to
 * pick tables, joins and filters. Values such as instance, data type, index and parent ids come
 * from fixed positions in the URI path. Before touching data, each data method checks that the
 * open DBHelper points at the database file for the currently selected skin and reopens it if not,
 * so the helper field is shared state replaced under the methods' lock. Reads register cursors for
 * change notification, writes notify through the content resolver, and applyBatch runs operations
 * inside one transaction.
 */
package com.dradetia.gb.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dradetia.gb.EventApplication;
import com.dradetia.gb.R;
import com.dradetia.gb.data.DBHelper;
import com.dradetia.gb.enums.DataType;
import com.dradetia.gb.enums.DetailSettingsFlags;
import com.dradetia.gb.enums.ListHeaderType;
import com.dradetia.gb.enums.UriCode;
import com.dradetia.gb.enums.UserDataFlags;
import com.dradetia.gb.util.LogUtils;
import com.dradetia.gb.util.SeedPreferences;
import com.dradetia.gb.util.SeedUtils;
import com.dradetia.gb.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Handles data operations of
 * content://com.dradetia.gb
 */
public class EventContentProvider extends ContentProvider {

    /**
     * Log tag built from the class, used by the verbose and warning log calls in the data methods.
     */
    private static final String TAG = LogUtils.makeLogTag(EventContentProvider.class);

    /**
     * Maps path patterns to UriCode ordinals. It is built once in onCreate and read by every data
     * method and getType, so onCreate must run before any of them.
     */
    private UriMatcher mURIMatcher;
    /**
     * Helper for the selected skin's database. The synchronized data methods may close it and
     * replace it with a new helper when the selected skin or version changes, so no method should
     * keep a database handle across calls.
     */
    private DBHelper mOpenHelper;

    /**
     * Registers every path pattern, read from string resources, under one authority, each mapped
     * to the ordinal of its UriCode. The patterns decide which path segments carry values. Query,
     * update and delete read those values by fixed segment index, so any change to a pattern
     * resource must be matched by the indices in those methods.
     */
    private UriMatcher buildUriMatcher(Resources res) {
        // NO_MATCH is the root code, so a URI that fits none of the patterns matches -1, which
        // UriCode.fromInt then receives in every method.
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        // Each registration passes the enum ordinal, so reordering the UriCode constants changes
        // the stored numbers but keeps the mapping consistent, because the same enum decodes them
        // again.
        matcher.addURI("com.dradetia.gb", res.getString(R.string.ads_path),
                UriCode.Ads.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.assets_path),
                UriCode.Assets.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.asset_path),
                UriCode.Asset.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.beacon_path),
                UriCode.Beacon.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.beacon_times_path),
                UriCode.BeaconTimes.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.beacon_groups_path),
                UriCode.BeaconGroups.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.beacon_logs_path),
                UriCode.BeaconLogs.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.beacon_logs_groups_path),
                UriCode.BeaconLogsGroups.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.cell_button_format_path),
                UriCode.CellButtonFormat.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.cell_line_format_path),
                UriCode.CellLineFormat.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.ctmap_drop_pins_path),
                UriCode.CTMapDropPin.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.data_type_list_path),
                UriCode.DataTypeList.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.data_type_list_for_parent_path),
                UriCode.DataTypeListForParent.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.data_type_embedded_list_path),
                UriCode.DataTypeListEmbedded.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.detail_content_controls_path),
                UriCode.DetailContentControls.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.event_info_path),
                UriCode.EventInfo.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.event_path),
                UriCode.Event.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.event_with_item_info_path),
                UriCode.EventWithItemInfo.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.featured_path),
                UriCode.Featured.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.feedinator_path),
                UriCode.Feedinator.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.feeds_path),
                UriCode.Feeds.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.feed_type_path),
                UriCode.FeedType.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.game_types_path),
                UriCode.GameTypes.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.generic_list_item_path),
                UriCode.GenericListItem.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.instances_path),
                UriCode.Instances.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.instance_path),
                UriCode.Instance.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.item_path),
                UriCode.Item.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.links_path),
                UriCode.Links.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.locations_path),
                UriCode.Locations.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.menuitems_path),
                UriCode.MenuItems.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.menuitems_submenu_path),
                UriCode.MenuItemsSubMenu.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.menuitems_sliding_path),
                UriCode.MenuItemsSliding.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.note_path),
                UriCode.Note.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.push_topic_path),
                UriCode.PushMessageTopics.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.scavenger_hunts_path),
                UriCode.ScavengerHunts.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.scavenger_hunt_path),
                UriCode.ScavengerHunt.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.scavenger_list_path),
                UriCode.ScavengerList.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.scavenger_item_path),
                UriCode.ScavengerItem.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.settings_path),
                UriCode.Settings.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.sponsor_path),
                UriCode.Sponsor.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.sql_path),
                UriCode.Sql.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.stories_path),
                UriCode.Stories.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.story_path),
                UriCode.Story.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.subitem_path),
                UriCode.SubItem.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.ticker_path),
                UriCode.Ticker.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.tiled_map_path),
                UriCode.TiledMap.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.tiled_map_annotations_path),
                UriCode.TiledMapAnnotations.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.tiled_map_flags_path),
                UriCode.TiledMapFlags.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.tiled_map_layers_path),
                UriCode.TiledMapLayers.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.tiled_map_layer_path),
                UriCode.TiledMapLayer.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.tiled_map_search_path),
                UriCode.TiledMapSearch.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.time_intervals_path),
                UriCode.TimeIntervals.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.times_path),
                UriCode.Times.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.times_associations_path),
                UriCode.Timespan.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.timespan_path),
                UriCode.Timespan.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.timespan_for_parent_path),
                UriCode.TimespanForParent.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.userdata_path),
                UriCode.UserData.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.userdata_totals_path),
                UriCode.UserDataTotals.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.vendor_path),
                UriCode.Vendor.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.vendor_item_path),
                UriCode.VendorItem.ordinal());
        matcher.addURI("com.dradetia.gb", res.getString(R.string.weather_path),
                UriCode.Weather.ordinal());
        return matcher;
    }

    /**
     * Builds the matcher and creates a helper for the selected skin. A skin equal to the client
     * event id gets a helper constructed with the app's database version, and any other skin gets
     * the constructor without a version. Returns true so the platform treats the provider as
     * loaded.
     */
    @Override
    public boolean onCreate() {
        mURIMatcher = buildUriMatcher(getContext().getResources());
        String dbName = SeedPreferences.getSelectedSkin(getContext());
        if (dbName.equals(EventApplication.getClientEventID())) {
            mOpenHelper = new DBHelper(getContext(), dbName, EventApplication.getDatabaseVersion(getContext()));
        } else {
            mOpenHelper = new DBHelper(getContext(), dbName);
        }
        return true;
    }

    /**
     * Builds and runs a read for the matched URI. The Sql code runs the selection string itself as
     * raw SQL. Every other code sets tables, joins and a fixed WHERE part taken from the path,
     * then lets SQLiteQueryBuilder combine that with the caller's projection, selection, arguments
     * and sort order. Synchronized with the write methods so the helper swap and the read cannot
     * interleave. Unknown codes throw IllegalArgumentException.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.v(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ") Selection = " + selection);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        final int match = mURIMatcher.match(uri);
        UriCode uriCode = UriCode.fromInt(match);
        // Stays null except in branches that collapse joined rows, namely GameTypes and
        // ScavengerHunts.
        String groupBy = null;
        // Shared buffer for join and WHERE text. Several branches replace it between the table
        // part and the WHERE part, and others write their WHERE text straight into it because
        // nothing else has used it yet.
        StringBuilder sb = new StringBuilder();
        Cursor c = null;

        // The selected skin names the database. The settings read for it drive the list header
        // type and the past-event filter in the data-type list branch.
        final String databaseName = SeedPreferences.getSelectedSkin(getContext());
        final SeedPreferences settings = SeedPreferences.getSettings(this.getContext(), databaseName);

        // A child skin is any skin other than the client event id. Its file name never carries a
        // version.
        final boolean isChildSkin = !databaseName.equals(EventApplication.getClientEventID());
        final String databaseFileName;

        // Expected file name. For example, skin "abc" as the client event at version 7 gives
        // "abc_7.sqlite", while a child skin "xyz" gives "xyz.sqlite". A version of -100 also
        // drops the suffix.
        if (isChildSkin || EventApplication.getDatabaseVersion(getContext()) == -100) {
            databaseFileName = String.format("%1$s.sqlite", databaseName);
        } else {
            databaseFileName = String.format("%1$s_%2$s.sqlite", databaseName, EventApplication.getDatabaseVersion(this.getContext()));
        }

        // Compared case-insensitively with the name the current helper reports. On a mismatch the
        // old helper is closed before the replacement is created, so the previous skin's file does
        // not stay open. The same check opens insert, delete, update and applyBatch.
        if (!mOpenHelper.getDBName().equalsIgnoreCase(databaseFileName)) {
            mOpenHelper.close();
            if (isChildSkin) {
                mOpenHelper = new DBHelper(getContext(), databaseName);
            } else {
                mOpenHelper = new DBHelper(getContext(), databaseName, EventApplication.getDatabaseVersion(getContext()));
            }
        }

        // Readable handle from whichever helper is current after the swap above.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        // Sql bypasses the builder entirely: projection, selectionArgs and sortOrder are ignored,
        // and the whole statement must arrive in selection.
        if (uriCode == UriCode.Sql) {
            try {
                c = db.rawQuery(selection, null);
            } catch (Exception e)
            {
                // The failure is only logged, leaving c null, so the caller receives a null cursor
                // rather than an exception.
                LogUtils.LOGW(TAG, e.getMessage());
            }
        } else {

            // These start as None and 0 and are set only by the branches that need them.
            DataType dataType = DataType.None;
            DataType parentType = DataType.None;
            int parentId = 0;
            switch (uriCode) {
                case Ads:
                    // Ads for the instance in segment 1 plus rows with instance 0, which every
                    // instance shares. The builder places appendWhere text in parentheses before
                    // ANDing the caller's selection, so the bare OR here does not absorb that
                    // selection.
                    qb.setTables("Ads");
                    qb.appendWhere("Ads.InstanceID = " + uri.getPathSegments().get(1) + " OR Ads.InstanceID = 0");
                    break;
                case Assets:
                    qb.setTables("Assets");
                    break;
                // One beacon by Identifier from segment 1, with its group and any image joined
                // through ImageAssociations. The LEFT joins keep the beacon when the group or
                // image is missing. The ParentType value is appended through DataType's string
                // form, so that form has to equal what the association column stores; the same
                // holds wherever a DataType is appended below.
                case Beacon: {
                    sb = new StringBuilder();
                    sb.append("Beacons");
                    sb.append(" LEFT JOIN BeaconGroups on Beacons.BeaconGroupId = BeaconGroups._id");
                    sb.append(" LEFT JOIN ImageAssociations on Beacons._id = ImageAssociations.parentid");
                    sb.append(" AND ImageAssociations.parenttype = ");
                    sb.append(DataType.Beacon);
                    sb.append(" LEFT JOIN Images on ImageAssociations.ImageId = Images._id");
                    qb.setTables(sb.toString());
                    sb = new StringBuilder();
                    sb.append("Beacons.Identifier = " + uri.getPathSegments().get(1));
                    qb.appendWhere(sb.toString());
                    break;
                }
                // Inner joins, so only beacons with at least one time association and a matching
                // Times row yield rows, one row per associated time.
                case BeaconTimes: {
                    sb = new StringBuilder();
                    sb.append("Beacons");
                    sb.append(" JOIN TimeAssociations on Beacons._id = TimeAssociations.ParentID");
                    sb.append(" AND TimeAssociations.ParentType = ");
                    sb.append(DataType.Beacon);
                    sb.append(" JOIN Times on TimeAssociations.TimeID = Times._id");
                    qb.setTables(sb.toString());
                    sb = new StringBuilder();
                    sb.append("Beacons.Identifier = " + uri.getPathSegments().get(1));
                    qb.appendWhere(sb.toString());
                    break;
                }
                // Segment 1 is the beacon id, segment 3 an exclusive lower bound on CreatedAt, and
                // segment 5 the log type. Segments 0, 2 and 4 are not read. The shared buffer is
                // still empty here, so it needs no reset.
                case BeaconLogs: {
                    sb.append("BeaconId = ");
                    sb.append(uri.getPathSegments().get(1));
                    sb.append(" and CreatedAt > ");
                    sb.append(uri.getPathSegments().get(3));
                    sb.append(" and LogType = ");
                    sb.append(uri.getPathSegments().get(5));
                    qb.setTables("BeaconLogs");
                    qb.appendWhere(sb);
                    break;
                }
                // The subquery joins logs to their beacons under the alias lb, so that
                // lb.BeaconGroupId can join the groups aliased g. The WHERE uses those aliases:
                // segment 1 is the group id, segment 3 the CreatedAt bound and segment 5 the log
                // type.
                case BeaconLogsGroups: {
                    qb.setTables("(select * from BeaconLogs l Join Beacons b on l.BeaconId=b._id) lb Join BeaconGroups g on lb.BeaconGroupId = g._id");
                    sb.append("g._id = ");
                    sb.append(uri.getPathSegments().get(1));
                    sb.append(" and lb.CreatedAt > ");
                    sb.append(uri.getPathSegments().get(3));
                    sb.append(" and lb.LogType = ");
                    sb.append(uri.getPathSegments().get(5));
                    qb.appendWhere(sb);
                    break;
                }
                case CellButtonFormat:
                    qb.setTables("CellButtonFormat");
                    break;
                case CellLineFormat:
                    qb.setTables("CellLineFormat");
                    break;
                // Segment 1 is the data type number and segment 3 the DataTypeIndex, both inserted
                // as written in the path.
                case DetailContentControls: {
                    qb.setTables("DetailContentControls");
                    sb = new StringBuilder();
                    sb.append("DataType = ");
                    sb.append(uri.getPathSegments().get(1));
                    sb.append(" AND DataTypeIndex = ");
                    sb.append(uri.getPathSegments().get(3));
                    qb.appendWhere(sb.toString());
                    break;
                }
                // Keeps rows shared by all instances (InstanceID 0) or owned by the instance in
                // segment 1, then filters by the parent taken from segment 3.
                case EventInfo: {
                    qb.setTables("EventInfo");
                    sb.append(
                            "(EventInfo.InstanceID=0 OR EventInfo.InstanceID=")
                            .append(uri.getPathSegments().get(1))
                            .append(") AND ");
                    sb.append(
                            "EventInfo.ParentEventInfoID");
                    String id = uri.getPathSegments().get(3);
                    // Any id below 1 selects top-level entries: "0" or "-1" becomes
                    // ParentEventInfoID<1, while "12" becomes ParentEventInfoID=12. A non-numeric
                    // segment makes Integer.valueOf throw NumberFormatException before any SQL
                    // runs.
                    if (Integer.valueOf(id) < 1) {
                        sb.append("<1");
                    } else {
                        sb.append("=" + id);
                    }
                    qb.appendWhere(sb.toString());
                    break;
                }
                // Handles list queries for any data type. Segment 1 is the instance id, 3 the data
                // type number and 5 the data type index. For ForParent and Embedded, segment 7 is
                // also the parent type and segment 9 the parent id. The type table comes from
                // SeedUtils. Joins add the default image, times, the instance table when needed,
                // user data, header data and parent links. The WHERE then restricts by parent or
                // instance, by index and, for events, by start time.
                case DataTypeList:
                case DataTypeListForParent:
                case DataTypeListEmbedded: {
                    int instanceID = Integer.valueOf(uri.getPathSegments().get(1));
                    String typeTable;
                    // fromInt and valueOf run before any SQL, so a malformed segment fails here
                    // with an exception rather than inside SQLite.
                    dataType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(3)));
                    int dataTypeIndex = Integer.valueOf(uri.getPathSegments().get(5));
                    typeTable = SeedUtils.getTableNameForDataType(dataType);
                    sb = new StringBuilder();
                    sb.append(typeTable);
                    // The image type and table copy the listed type, so the image join below links
                    // images owned by the listed rows themselves.
                    DataType imageDataType = dataType;
                    String imageTable = typeTable;
                    if (uriCode == UriCode.DataTypeListForParent || uriCode == UriCode.DataTypeListEmbedded) {
                        parentType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(7)));
                        parentId = Integer.valueOf(uri.getPathSegments().get(9));
                    }
                    // IsDefault = 1 restricts the join to default image associations rather than
                    // every image attached to the row.
                    sb.append(" LEFT JOIN ImageAssociations ON ");
                    sb.append(imageTable);
                    sb.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
                    sb.append(imageDataType);
                    sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
                    // Events use an inner join on TimeAssociations, so an event with no time
                    // association drops out. Other types keep a LEFT join and appear with null
                    // time columns.
                    if (dataType != DataType.Event) {
                        sb.append(" LEFT ");
                    }
                    sb.append(" JOIN TimeAssociations on ");
                    sb.append(typeTable);
                    sb.append("._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
                    sb.append(dataType);
                    sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");
                    // The instance join is added for the plain list and for any event list. Only
                    // the plain-list WHERE below refers to Instances directly.
                    if (uriCode == UriCode.DataTypeList || dataType == DataType.Event) {
                        sb.append(SeedUtils.getJoinStringForInstanceTable(dataType));
                    }
                    // Flags are looked up per data type and index. UserData is joined only when
                    // favorites, ratings or votes are on. Totals are checked only inside that
                    // case, so UserDataTotals is never joined without UserData.
                    Boolean useFavorites = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.FavoritesEnabled);
                    Boolean useRatings = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.RatingsEnabled);
                    Boolean useVoting = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.VotesEnabled);
                    if (useFavorites || useRatings || useVoting) {
                        sb.append(" LEFT JOIN UserData ON ");
                        // Event user data keys on TimeAssociations._id, giving one record per
                        // scheduled occurrence. Other types key on their own row id.
                        if (dataType.equals(DataType.Event)) {
                            sb.append("TimeAssociations");
                        } else {
                            sb.append(typeTable);
                        }
                        sb.append("._id = UserData.ParentId AND UserData.ParentType = ");
                        sb.append(dataType);
                        Boolean useTotalFavorites = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.TotalFavoritesEnabled);
                        Boolean useTotalRating = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.AvgRatingEnabled);
                        Boolean useTotalVotes = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.TotalVotesEnabled);
                        if (useTotalFavorites || useTotalRating || useTotalVotes) {
                            sb.append(" LEFT JOIN UserDataTotals ON ");
                            if (dataType.equals(DataType.Event)) {
                                sb.append("TimeAssociations");
                            } else {
                                sb.append(typeTable);
                            }
                            sb.append("._id = UserDataTotals.ParentID AND UserDataTotals.ParentType = ");
                            sb.append(dataType);
                        }
                    }
                    // Embedded lists skip the header join. For the others, the header type comes
                    // from the skin's settings for this type and index, and SeedUtils turns it
                    // into join text scoped to the instance.
                    if (uriCode != UriCode.DataTypeListEmbedded) {
                        ListHeaderType listHeaderType = ListHeaderType.getHeaderTypeFromSettings(settings, dataType, dataTypeIndex);
                        sb.append(SeedUtils.getJoinStringForHeaderData(listHeaderType, dataType, typeTable, instanceID));
                    }
                    // Parent lists add SeedUtils' join for the parent relation. Its WHERE
                    // counterpart is added below with the same two types.
                    if (uriCode == UriCode.DataTypeListForParent || uriCode == UriCode.DataTypeListEmbedded) {
                        sb.append(SeedUtils.getJoinStringForListQueriesWithParent(dataType, parentType));
                    }
                    // setTables has taken the FROM text as a String, so setLength(0) can safely
                    // reuse the buffer for the WHERE part.
                    qb.setTables(sb.toString());
                    sb.setLength(0);
                    // Parent lists filter only by the parent clause. Plain lists keep rows with no
                    // instance link or whose instance is the requested active one. For example,
                    // instanceID 4 gives (Instances._id IS NULL OR (Instances.Active=1 AND
                    // Instances._id = 4)).
                    if (uriCode == UriCode.DataTypeListForParent || uriCode == UriCode.DataTypeListEmbedded) {
                        sb.append(SeedUtils.getWhereClauseForListQueriesWithParent(dataType, parentType, parentId));
                    } else {
                        sb.append("(Instances._id IS NULL OR (Instances.Active=1 AND Instances._id = ")
                                .append(instanceID).append("))");
                    }
                    // An index of 0 or below means every index of the type. The length check
                    // avoids a leading AND when the parent clause comes back empty. Lists keep
                    // their index in ListNumber and other types in DataTypeIndex, so type List
                    // with index 3 and table T yields (T.ListNumber = 3).
                    if (dataTypeIndex > 0) {
                        if (sb.length() != 0) {
                            sb.append(" AND ");
                        }
                        String dataTypeIndexColumn = dataType == DataType.List ? "ListNumber" : "DataTypeIndex";
                        sb.append(String.format("(%1$s.%2$s = ", typeTable, dataTypeIndexColumn)).append(dataTypeIndex).append(")");
                    }

                    // Past events are hidden only when the skin's HidePastEvents setting is
                    // exactly 1; the default -1 adds no filter. The cut-off is now in Unix seconds
                    // minus the interval, which defaults to 86400 seconds. With now at 1,000,000 s
                    // and the default interval, only times starting after 913600 remain, so events
                    // that began within the interval still show.
                    if (dataType == DataType.Event) {
                        int hideTime = settings.getInt("HidePastEvents", -1);
                        if (hideTime == 1) {
                            Date now = new Date();
                            int buffer = settings.getInt("HidePastEventsInterval", 86400);
                            if (sb.length() > 0) {
                                sb.append(" AND ");
                            }
                            sb.append("Times.StartDate > ")
                                    .append(Integer.toString((int) ((now.getTime() / 1000) - buffer)));
                        }
                    }


                    // All WHERE parts go in at once. The builder wraps them in parentheses and
                    // ANDs the caller's selection after them.
                    qb.appendWhere(sb.toString());
                    break;
                }
                // Detail for one event occurrence: segment 1 is the event id and segment 3 the
                // TimeAssociationID. The with-item variant joins through Participants to Items and
                // takes the default image from the item instead of the event, yielding one row per
                // participating item.
                case Event:
                case EventWithItemInfo: {
                    dataType = DataType.Event;
                    String typeTable;
                    DataType imageDataType;
                    if (uriCode == UriCode.EventWithItemInfo) {
                        typeTable = "Items";
                        imageDataType = DataType.Item;
                        sb.append("Events");
                        sb.append(" JOIN Participants ON Events._id = Participants.EventID");
                        sb.append(" JOIN Items ON Participants.ItemID = Items._id");
                    } else {
                        typeTable = "Events";
                        imageDataType = DataType.Event;
                        sb.append("Events");
                    }
                    sb.append(" LEFT JOIN ImageAssociations ON ");
                    sb.append(typeTable);
                    sb.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
                    sb.append(imageDataType);
                    sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
                    // Locations, Instances, TimeAssociations and Times are inner joins, so an
                    // event with no location, instance or time produces no row.
                    sb.append(" JOIN Locations ON Events.LocationID = Locations._id")
                            .append(" JOIN Instances on Locations.InstanceID = Instances._id");
                    sb.append("  JOIN TimeAssociations on ");
                    sb.append("Events");
                    sb.append("._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
                    sb.append(dataType);
                    sb.append("  JOIN Times on TimeAssociations.TimeID = Times._id");
                    // Flags use index 0 because the detail URI carries no data type index. User
                    // data and totals key on the time association again, which makes them per
                    // occurrence.
                    Boolean useFavorites = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.FavoritesEnabled);
                    Boolean useRatings = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.RatingsEnabled);
                    Boolean useVoting = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.VotesEnabled);
                    if (useFavorites || useRatings || useVoting) {
                        sb.append(" LEFT JOIN UserData ON TimeAssociations._id = UserData.ParentId AND UserData.ParentType = ");
                        sb.append(dataType);
                        Boolean useTotalFavorites = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalFavoritesEnabled);
                        Boolean useTotalRating = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.AvgRatingEnabled);
                        Boolean useTotalVotes = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalVotesEnabled);
                        if (useTotalFavorites || useTotalRating || useTotalVotes) {
                            sb.append(" LEFT JOIN UserDataTotals ON TimeAssociations._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
                            sb.append(dataType);
                        }
                    }
                    // Notes attach to the event row itself, not to the occurrence, so every
                    // occurrence of an event shows the same note.
                    Boolean useNotes = SeedPreferences.hasFlag(dataType, 0, DetailSettingsFlags.UseNotes);
                    if (useNotes) {
                        sb.append(" LEFT JOIN Notes ON Events._id = Notes.ParentID AND Notes.ParentType = ");
                        sb.append(dataType);
                    }
                    // Map data is reached through the event's location: annotations owned by the
                    // Location row, then their layer and map. The LEFT joins keep the event when
                    // it has none.
                    sb.append(" LEFT JOIN MapAnnotations ON Locations._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
                    sb.append(DataType.Location.toInt());
                    sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");
                    qb.setTables(sb.toString());
                    sb = new StringBuilder();
                    sb.append("Events._id=").append(uri.getPathSegments().get(1));
                    // TimeAssociationID is unqualified, so it has to resolve to a column in
                    // exactly one of the joined tables, or SQLite rejects the statement as
                    // ambiguous.
                    sb.append(" AND TimeAssociationID=").append(uri.getPathSegments().get(3));
                    qb.appendWhere(sb.toString());
                    break;
                }
                // Each featured row with its default image, restricted to the instance in segment
                // 1 or the shared instance 0.
                case Featured: {
                    sb.append("Featured");
                    sb.append(" LEFT JOIN ImageAssociations ON Featured._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
                    sb.append(DataType.FeaturedContent.toInt());
                    sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
                    qb.setTables(sb.toString());
                    sb = new StringBuilder();
                    sb.append("(Featured.InstanceID = ");
                    sb.append(uri.getPathSegments().get(1));
                    sb.append(" OR Featured.InstanceID = 0)");
                    qb.appendWhere(sb.toString());
                    break;
                }
                // Every FeedinatorFeeds row. The builder adds no WHERE part for empty appended
                // text, so the caller's selection is the only filter.
                case Feedinator:
                    qb.setTables("FeedinatorFeeds");
                    sb = new StringBuilder();
                    qb.appendWhere(sb.toString());
                    break;
                // Joins each feed to its type and filters by the type value in segment 3.
                case Feeds: {
                    qb.setTables("Feeds JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
                    sb.append("FeedTypes.Type = ").append(uri.getPathSegments().get(3));
                    qb.appendWhere(sb.toString());
                    break;
                }
                case FeedType: {
                    qb.setTables("FeedTypes");
                    sb.append("Type = ").append(uri.getPathSegments().get(1));
                    qb.appendWhere(sb.toString());
                    break;
                }
                // DISTINCT plus grouping by GameType returns one row per game type among games of
                // instance 0 or the requested instance.
                case GameTypes:
                    qb.setDistinct(true);
                    qb.setTables("Games");
                    qb.appendWhere("Games.InstanceID = 0 OR Games.InstanceID = " + uri.getPathSegments().get(1));
                    groupBy = "GameType";
                    break;
                // One Lists row. Segment 1 is the data type index used for the flag lookups, and
                // segment 3 the list id. The joins follow the single-item pattern: default image,
                // optional user data, totals and notes, then map annotations owned by the list
                // row, and its times.
                case GenericListItem: {
                    String typeTable;
                    dataType = DataType.List;
                    final int dataTypeIndex = Integer.valueOf(uri.getPathSegments().get(1));
                    typeTable = "Lists";
                    sb.append(typeTable);
                    sb.append(" LEFT JOIN ImageAssociations ON ");
                    sb.append(typeTable);
                    sb.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
                    sb.append(dataType);
                    sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
                    Boolean useFavorites = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.FavoritesEnabled);
                    Boolean useRatings = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.RatingsEnabled);
                    Boolean useVoting = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.VotesEnabled);
                    if (useFavorites || useRatings || useVoting) {
                        sb.append(" LEFT JOIN UserData ON ");
                        sb.append(typeTable);
                        sb.append("._id = UserData.ParentId AND UserData.ParentType = ");
                        sb.append(dataType);
                        Boolean useTotalFavorites = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.TotalFavoritesEnabled);
                        Boolean useTotalRating = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.AvgRatingEnabled);
                        Boolean useTotalVotes = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.TotalVotesEnabled);
                        if (useTotalFavorites || useTotalRating || useTotalVotes) {
                            sb.append(" LEFT JOIN UserDataTotals ON ");
                            sb.append(typeTable);
                            sb.append("._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
                            sb.append(dataType);
                        }
                    }
                    Boolean useNotes = SeedPreferences.hasFlag(dataType, dataTypeIndex, DetailSettingsFlags.UseNotes);
                    if (useNotes) {
                        sb.append(" LEFT JOIN Notes ON ");
                        sb.append(typeTable);
                        sb.append("._id = Notes.ParentID AND Notes.ParentType = ");
                        sb.append(dataType);
                    }
                    sb.append(" LEFT JOIN MapAnnotations ON ");
                    sb.append(typeTable);
                    sb.append("._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
                    sb.append(dataType);
                    sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");
                    sb.append(" LEFT JOIN TimeAssociations on ");
                    sb.append(typeTable);
                    sb.append("._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
                    sb.append(dataType);
                    sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

                    qb.setTables(sb.toString());
                    sb = new StringBuilder();
                    sb.append(typeTable).append("._id = ").append(uri.getPathSegments().get(3));
                    qb.appendWhere(sb.toString());
                    break;
                }
                // Only active instances. The Instance case below adds the id from segment 1.
                case Instances:
                    qb.setTables("Instances");
                    qb.appendWhere("Active=1");
                    break;
                case Instance: {
                    qb.setTables("Instances");
                    sb.append("Active=1 AND _id=").append(uri.getPathSegments().get(1));
                    qb.appendWhere(sb.toString());
                    break;
                }
                // Item detail by the id in segment 1, with flags at index 0. Every join is LEFT,
                // so the item appears even with no images, user data, notes, annotations or times.
                // Rows multiply across matches, though: two annotations, each on one layer, and
                // two times give four rows.
                case Item: {
                    dataType = DataType.Item;
                    sb.append("Items");
                    sb.append(" LEFT JOIN ImageAssociations ON Items._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
                    sb.append(dataType);
                    sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
                    Boolean useFavorites = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.FavoritesEnabled);
                    Boolean useRatings = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.RatingsEnabled);
                    Boolean useVoting = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.VotesEnabled);
                    if (useFavorites || useRatings || useVoting) {
                        sb.append(" LEFT JOIN UserData ON Items._id = UserData.ParentId AND UserData.ParentType = ");
                        sb.append(dataType);
                        Boolean useTotalFavorites = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalFavoritesEnabled);
                        Boolean useTotalRating = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.AvgRatingEnabled);
                        Boolean useTotalVotes = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalVotesEnabled);
                        if (useTotalFavorites || useTotalRating || useTotalVotes) {
                            sb.append(" LEFT JOIN UserDataTotals ON Items._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
                            sb.append(dataType);
                        }
                    }
                    Boolean useNotes = SeedPreferences.hasFlag(dataType, 0, DetailSettingsFlags.UseNotes);
                    if (useNotes) {
                        sb.append(" LEFT JOIN Notes ON Items._id = Notes.ParentID AND Notes.ParentType = ");
                        sb.append(dataType);
                    }
                    sb.append(" LEFT JOIN MapAnnotations ON Items._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
                    sb.append(dataType);
                    sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");
                    sb.append(" LEFT JOIN TimeAssociations on Items._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
                    sb.append(dataType);
                    sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");
                    qb.setTables(sb.toString());
                    sb = new StringBuilder();
                    sb.append("Items._id = ").append(uri.getPathSegments().get(1));
                    qb.appendWhere(sb.toString());
                    break;
                }
                // Segment 1, the parent id, and segment 3, the parent type, are parsed first, so
                // non-numeric segments throw before any SQL. The parent type is written back
                // through DataType's string form.
                case Links: {
                    parentId = Integer.valueOf(uri.getPathSegments().get(1));
                    parentType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(3)));
                    sb.append("Links");
                    qb.setTables(sb.toString());
                    sb = new StringBuilder();
                    sb.append("ParentID = ").append(parentId);
                    sb.append(" AND ParentType = ").append(parentType);
                    qb.appendWhere(sb.toString());
                    break;
                }
                // Locations of active instances, either the shared instance 0 or the instance in
                // segment 1.
                case Locations: {
                    qb.setTables("Locations JOIN Instances ON Locations.InstanceID = Instances._id");
                    sb.append("Instances.Active = 1 AND (Instances._id = 0 OR Instances._id = ");
                    sb.append(uri.getPathSegments().get(1)).append(")");
                    qb.appendWhere(sb.toString());
                    break;
                }
                // The three menu variants share the active and instance filters. Submenus add the
                // parent id from segment 3. Top-level menus keep entries whose parent is 0 or an
                // empty string. The sliding menu keeps everything except Type 12 entries that have
                // a parent.
                case MenuItems:
                case MenuItemsSubMenu:
                case MenuItemsSliding:
                    qb.setTables("MenuItems");
                    sb.append("Active = 1");
                    sb.append(" AND (InstanceID = 0 OR InstanceID = ").append(uri.getPathSegments().get(1)).append(")");
                    if (uriCode == UriCode.MenuItemsSubMenu) {
                        sb.append(" AND ParentMenuItemID = ").append(uri.getPathSegments().get(3));
                    } else if (uriCode == UriCode.MenuItemsSliding) {
                        sb.append(" AND NOT (Type == 12 AND (ParentMenuItemID <> 0 AND ParentMenuItemID <> ''))");
                    } else {
                        sb.append(" AND (ParentMenuItemID = 0 OR ParentMenuItemID = '')");
                    }
                    qb.appendWhere(sb.toString());
                    break;
                // Notes of one parent: segment 1 is the parent type, checked by parseInt, and
                // segment 3 the parent id.
                case Note: {
                    qb.setTables("Notes");
                    sb.append("ParentType = ").append(Integer.parseInt(uri.getPathSegments().get(1)));
                    sb.append(" AND ParentID = ").append(uri.getPathSegments().get(3));
                    qb.appendWhere(sb.toString());
                    break;
                }
                case PushMessageTopics:
                    qb.setTables("PushMessageTopics");
                    break;
                // Games of the scavenger-hunt type for instance 0 or segment 1. The LEFT join
                // repeats each game once per item, so grouping by Games._id returns one row per
                // game. Item columns in a grouped row then come from one item of the group, as
                // SQLite does for non-aggregated columns.
                case ScavengerHunts: {
                    qb.setTables("Games LEFT JOIN ScavengerItems ON ScavengerItems.GameID = Games._id");
                    sb.append("Games.GameType = ").append(DataType.ScavengerHunt.toInt());
                    sb.append(" AND (Games.InstanceID = 0 OR Games.InstanceID = ").append(uri.getPathSegments().get(1)).append(")");
                    qb.appendWhere(sb.toString());
                    groupBy = "Games._id";
                    break;
                }
                // One game by the id in segment 1, with its items and map. There is no grouping,
                // so it returns one row per item, or a single row when the game has none.
                case ScavengerHunt: {
                    qb.setTables("Games LEFT JOIN ScavengerItems ON ScavengerItems.GameID = Games._id LEFT JOIN Maps ON Games.MapId = Maps._id");
                    sb.append("Games._id = ").append(uri.getPathSegments().get(1));
                    qb.appendWhere(sb.toString());
                    break;
                }
                // Items of the game in segment 1, each with its default image. Their image
                // associations use the ScavengerHunt type.
                case ScavengerList:
                    sb.append("ScavengerItems");
                    sb.append(" LEFT JOIN ImageAssociations ON ScavengerItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
                    sb.append(DataType.ScavengerHunt);
                    sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
                    qb.setTables(sb.toString());
                    sb = new StringBuilder();
                    sb.append("ScavengerItems.GameID = ").append(uri.getPathSegments().get(1));
                    qb.appendWhere(sb.toString());
                    break;
                // Same joins as the list branch, but filtered by the item id in segment 1.
                case ScavengerItem:
                    sb.append("ScavengerItems");
                    sb.append(" LEFT JOIN ImageAssociations ON ScavengerItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
                    sb.append(DataType.ScavengerHunt);
                    sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
                    qb.setTables(sb.toString());
                    sb = new StringBuilder();
                    sb.append("ScavengerItems._id = ").append(uri.getPathSegments().get(1));
                    qb.appendWhere(sb.toString());
                    break;
                case Settings:
                    qb.setTables("Settings");
                    break;
                // Sponsor detail by the id in segment 1, built like the item branch: flags at
                // index 0, default image, optional user data, totals and notes, then map
                // annotations and times through LEFT joins.
                case Sponsor: {
                    dataType = DataType.Sponsor;
                    sb.append("Sponsors");
                    sb.append(" LEFT JOIN ImageAssociations ON Sponsors._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
                    sb.append(dataType);
                    sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
                    Boolean useFavorites = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.FavoritesEnabled);
                    Boolean useRatings = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.RatingsEnabled);
                    Boolean useVoting = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.VotesEnabled);
                    if (useFavorites || useRatings || useVoting) {
                        sb.append(" LEFT JOIN UserData ON Sponsors._id = UserData.ParentId AND UserData.ParentType = ");
                        sb.append(dataType);
                        Boolean useTotalFavorites = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalFavoritesEnabled);
                        Boolean useTotalRating = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.AvgRatingEnabled);
                        Boolean useTotalVotes = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalVotesEnabled);
                        if (useTotalFavorites || useTotalRating || useTotalVotes) {
                            sb.append(" LEFT JOIN UserDataTotals ON Sponsors._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
                            sb.append(dataType);
                        }
                    }
                    Boolean useNotes = SeedPreferences.hasFlag(dataType, 0, DetailSettingsFlags.UseNotes);
                    if (useNotes) {
                        sb.append(" LEFT JOIN Notes ON Sponsors._id = Notes.ParentID AND Notes.ParentType = ");
                        sb.append(dataType);
                    }
                    sb.append(" LEFT JOIN MapAnnotations ON Sponsors._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
                    sb.append(dataType);
                    sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");
                    sb.append(" LEFT JOIN TimeAssociations on Sponsors._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
                    sb.append(dataType);
                    sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");
                    qb.setTables(sb.toString());
                    sb = new StringBuilder();
                    sb.append("Sponsors._id = ").append(uri.getPathSegments().get(1));
                    qb.appendWhere(sb.toString());
                    break;
                }
                // All cached stories with their feed and feed type, filtered only by the caller's
                // selection. The Story case adds the story id from segment 1.
                case Stories:
                    qb.setTables("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
                    break;
                case Story:
                    qb.setTables("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
                    sb.append("StoryCache._id=").append(uri.getPathSegments().get(1));
                    qb.appendWhere(sb.toString());
                    break;
                // SubItem detail by the id in segment 1, using the same single-item joins and
                // index-0 flags as Item and Sponsor.
                case SubItem: {
                    dataType = DataType.SubItem;
                    sb.append("SubItems");
                    sb.append(" LEFT JOIN ImageAssociations ON SubItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
                    sb.append(dataType);
                    sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
                    Boolean useFavorites = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.FavoritesEnabled);
                    Boolean useRatings = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.RatingsEnabled);
                    Boolean useVoting = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.VotesEnabled);
                    if (useFavorites || useRatings || useVoting) {
                        sb.append(" LEFT JOIN UserData ON SubItems._id = UserData.ParentId AND UserData.ParentType = ");
                        sb.append(dataType);
                        Boolean useTotalFavorites = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalFavoritesEnabled);
                        Boolean useTotalRating = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.AvgRatingEnabled);
                        Boolean useTotalVotes = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalVotesEnabled);
                        if (useTotalFavorites || useTotalRating || useTotalVotes) {
                            sb.append(" LEFT JOIN UserDataTotals ON SubItems._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
                            sb.append(dataType);
                        }
                    }
                    Boolean useNotes = SeedPreferences.hasFlag(dataType, 0, DetailSettingsFlags.UseNotes);
                    if (useNotes) {
                        sb.append(" LEFT JOIN Notes ON SubItems._id = Notes.ParentID AND Notes.ParentType = ");
                        sb.append(dataType);
                    }
                    sb.append(" LEFT JOIN MapAnnotations ON SubItems._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
                    sb.append(dataType);
                    sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");
                    sb.append(" LEFT JOIN TimeAssociations on SubItems._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
                    sb.append(dataType);
                    sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");
                    qb.setTables(sb.toString());
                    sb = new StringBuilder();
                    sb.append("SubItems._id = ").append(uri.getPathSegments().get(1));
                    qb.appendWhere(sb.toString());
                    break;
                }
                // Cached stories of one fixed feed id. The path carries no parameter for this
                // code.
                case Ticker: {
                    qb.setTables("StoryCache");
                    sb.append("StoryCache.FeedID = ").append(25261);
                    qb.appendWhere(sb.toString());
                    break;
                }
                // sqlEscapeString wraps the file name in single quotes and doubles any quote
                // inside it, so names containing quotes still form one valid literal.
                case TiledMap:
                    qb.setTables("Maps");
                    sb.append("FileName = ").append(DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                    qb.appendWhere(sb.toString());
                    break;
                // Annotations of the layer in segment 1. The flags and layers cases below filter
                // pins and layers by the map id in segment 1.
                case TiledMapAnnotations:
                    qb.setTables("MapAnnotations");
                    sb.append("LayerID = ").append(uri.getPathSegments().get(1));
                    qb.appendWhere(sb.toString());
                    break;
                case TiledMapFlags:
                    qb.setTables("MapPins");
                    sb.append("MapID = ").append(uri.getPathSegments().get(1));
                    qb.appendWhere(sb.toString());
                    break;
                case TiledMapLayers:
                    qb.setTables("MapLayers");
                    sb.append("MapID = ").append(uri.getPathSegments().get(1));
                    qb.appendWhere(sb.toString());
                    break;
                // Annotations of the map in segment 1 whose Name contains the term from segment 3,
                // with layer and map columns joined in.
                case TiledMapSearch: {
                    sb.append("MapAnnotations");
                    sb.append(" JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id");
                    sb.append(" JOIN Maps ON MapLayers.MapID = Maps._id");
                    qb.setTables(sb.toString());
                    String searchString = uri.getPathSegments().get(3);
                    // Trimming drops surrounding spaces, and the escape doubles inner quotes, so "
                    // O'Neil " ends as the pattern '%O''Neil%'. Any % or _ in the term keeps its
                    // LIKE meaning.
                    searchString = DatabaseUtils.sqlEscapeString(searchString.trim());
                    // strip the quotes added by sqlEscapeString so the term fits inside the LIKE pattern
                    searchString = searchString.substring(1, searchString.length() - 1);
                    sb = new StringBuilder();
                    sb.append("Maps._id = ").append(uri.getPathSegments().get(1));
                    sb.append(" AND MapAnnotations.Name LIKE '%");
                    sb.append(searchString);
                    sb.append("%'");
                    qb.appendWhere(sb.toString());
                    break;
                }
                // Time intervals of the instance in segment 1.
                case TimeIntervals: {
                    qb.setTables("TimeIntervals");
                    sb.append("TimeIntervals.InstanceId = ");
                    sb.append(uri.getPathSegments().get(1));
                    qb.appendWhere(sb.toString());
                    break;
                }
                // Times linked to one parent: segment 3 is the parent id and segment 5 its type,
                // both compared through the alias TA.
                case Times: {
                    sb = new StringBuilder();
                    sb.append("Times T ");
                    sb.append(" JOIN TimeAssociations TA ON T._id = TA.TimeId");

                    qb.setTables(sb.toString());
                    sb = new StringBuilder();

                    sb.append("TA.ParentId = ").append(uri.getPathSegments().get(3));
                    sb.append(" AND TA.ParentType = ").append(uri.getPathSegments().get(5));

                    qb.appendWhere(sb.toString());
                    break;
                }
                // Events falling in one time interval. Segment 1 is the instance id, 4 the data
                // type index and 6 the interval id. The parent variant also reads segment 7 for
                // the parent type and 9 for the parent id. The index sits at segment 4 here, not
                // at segment 5 as in the list branches.
                case Timespan:
                case TimespanForParent: {

                    String instanceID = uri.getPathSegments().get(1);
                    final int dataTypeIndex = Integer.valueOf(uri.getPathSegments().get(4));
                    final String timeSpanID = uri.getPathSegments().get(6);

                    DataType additionalParentDataType = DataType.None;
                    int additionalParentID = 0;
                    if (uriCode == UriCode.TimespanForParent) {
                        additionalParentDataType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(7)));
                        additionalParentID = Integer.valueOf(uri.getPathSegments().get(9));
                    }

                    // A time belongs to an interval when it starts at or after the interval's
                    // start and before its end. For an interval from 100 to 200, times starting at
                    // 100 or 199 match and 200 does not.
                    sb.append("TimeIntervals TI LEFT JOIN Times T ON T.StartDate >= TI.StartDate AND T.StartDate < TI.EndDate ");
                    sb.append("LEFT JOIN TimeAssociations TA ON TA.TimeID = T._id ");
                    sb.append("LEFT JOIN Events E ON TA.ParentType = ").append(DataType.Event).append(" AND TA.ParentID = E._id ");
                    // Locations is an inner join, so interval rows whose time has no event, or
                    // that have no time at all, drop out even though the earlier joins are LEFT.
                    sb.append("JOIN Locations ON Locations._id = E.LocationID ");
                    sb.append("LEFT JOIN Instances ON Locations.InstanceId = Instances._id ");
                    // User data is always joined here, without checking flags, and is keyed on the
                    // time association, so it is per occurrence.
                    sb.append(" LEFT JOIN UserData ON TA._id = UserData.ParentId AND UserData.ParentType = ");
                    sb.append(DataType.Event.toInt());

                    if (uriCode == UriCode.TimespanForParent) {
                        sb.append(SeedUtils.getJoinStringForListQueriesWithParent(DataType.Event, additionalParentDataType));
                    }
                    qb.setTables(sb.toString());
                    sb = new StringBuilder();

                    // Applies the same instance rule as plain lists, then the index and interval
                    // filters. The parent clause is added last, and only for the parent variant.
                    sb.append("(Instances._id IS NULL OR (Instances.Active=1 AND Instances._id = ").append(instanceID).append("))");

                    if (dataTypeIndex > 0) {
                        sb.append(" AND E.DataTypeIndex = ").append(dataTypeIndex);
                    }

                    sb.append(" AND TI._id = ").append(timeSpanID);

                    if (uriCode == UriCode.TimespanForParent) {
                        sb.append(" AND ").append(SeedUtils.getWhereClauseForListQueriesWithParent(DataType.Event, additionalParentDataType, additionalParentID));
                    }

                    qb.appendWhere(sb.toString());
                    break;
                }
                // The parent id is at segment 2 and the parent type at segment 4. Delete and
                // update read the same positions for this code.
                case UserData: {
                    qb.setTables("UserData");
                    sb = new StringBuilder();
                    sb.append("ParentID = ").append(uri.getPathSegments().get(2));
                    sb.append(" AND ParentType = ").append(uri.getPathSegments().get(4));
                    qb.appendWhere(sb.toString());
                    break;
                }
                // Vendor detail by the id in segment 1, with the same single-item joins and
                // index-0 flags.
                case Vendor: {
                    dataType = DataType.Vendor;
                    sb.append("Vendors");
                    sb.append(" LEFT JOIN ImageAssociations ON Vendors._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
                    sb.append(dataType);
                    sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
                    Boolean useFavorites = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.FavoritesEnabled);
                    Boolean useRatings = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.RatingsEnabled);
                    Boolean useVoting = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.VotesEnabled);
                    if (useFavorites || useRatings || useVoting) {
                        sb.append(" LEFT JOIN UserData ON Vendors._id = UserData.ParentId AND UserData.ParentType = ");
                        sb.append(dataType);
                        Boolean useTotalFavorites = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalFavoritesEnabled);
                        Boolean useTotalRating = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.AvgRatingEnabled);
                        Boolean useTotalVotes = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalVotesEnabled);
                        if (useTotalFavorites || useTotalRating || useTotalVotes) {
                            sb.append(" LEFT JOIN UserDataTotals ON Vendors._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
                            sb.append(dataType);
                        }
                    }
                    Boolean useNotes = SeedPreferences.hasFlag(dataType, 0, DetailSettingsFlags.UseNotes);
                    if (useNotes) {
                        sb.append(" LEFT JOIN Notes ON Vendors._id = Notes.ParentID AND Notes.ParentType = ");
                        sb.append(dataType);
                    }
                    sb.append(" LEFT JOIN MapAnnotations ON Vendors._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
                    sb.append(dataType);
                    sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");
                    sb.append(" LEFT JOIN TimeAssociations on Vendors._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
                    sb.append(dataType);
                    sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");
                    qb.setTables(sb.toString());
                    sb = new StringBuilder();
                    sb.append("Vendors._id = ").append(uri.getPathSegments().get(1));
                    qb.appendWhere(sb.toString());
                    break;
                }
                // VendorItem detail by the id in segment 1, built the same way with its own table
                // and type.
                case VendorItem: {
                    dataType = DataType.VendorItem;
                    sb.append("VendorItems");
                    sb.append(" LEFT JOIN ImageAssociations ON VendorItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
                    sb.append(dataType);
                    sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
                    Boolean useFavorites = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.FavoritesEnabled);
                    Boolean useRatings = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.RatingsEnabled);
                    Boolean useVoting = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.VotesEnabled);
                    if (useFavorites || useRatings || useVoting) {
                        sb.append(" LEFT JOIN UserData ON VendorItems._id = UserData.ParentId AND UserData.ParentType = ");
                        sb.append(dataType);
                        Boolean useTotalFavorites = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalFavoritesEnabled);
                        Boolean useTotalRating = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.AvgRatingEnabled);
                        Boolean useTotalVotes = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalVotesEnabled);
                        if (useTotalFavorites || useTotalRating || useTotalVotes) {
                            sb.append(" LEFT JOIN UserDataTotals ON VendorItems._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
                            sb.append(dataType);
                        }
                    }
                    Boolean useNotes = SeedPreferences.hasFlag(dataType, 0, DetailSettingsFlags.UseNotes);
                    if (useNotes) {
                        sb.append(" LEFT JOIN Notes ON VendorItems._id = Notes.ParentID AND Notes.ParentType = ");
                        sb.append(dataType);
                    }
                    sb.append(" LEFT JOIN MapAnnotations ON VendorItems._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
                    sb.append(dataType);
                    sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");
                    sb.append(" LEFT JOIN TimeAssociations on VendorItems._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
                    sb.append(dataType);
                    sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");
                    qb.setTables(sb.toString());
                    sb = new StringBuilder();
                    sb.append("VendorItems._id = ").append(uri.getPathSegments().get(1));
                    qb.appendWhere(sb.toString());
                    break;
                }
                // Weather rows for the instance in segment 1.
                case Weather:
                    qb.setTables("WeatherItems");
                    sb.append("WeatherItems.InstanceID = ").append(uri.getPathSegments().get(1));
                    qb.appendWhere(sb.toString());
                    break;
                // Also reached by matched codes that have no read branch, such as Asset,
                // CTMapDropPin and UserDataTotals, which only the write methods handle.
                default:
                    throw new IllegalArgumentException("Unknown URI " +  uri);
            }

            // Having is null, and groupBy is set only by the grouping branches. The caller's
            // selection is ANDed after the path filters. selectionArgs bind only placeholders the
            // caller wrote, because the path values are inserted as literals.
            c = qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
        }
        // Registers the cursor on the request URI so the notifyChange calls in the write methods
        // let observers re-query. This is skipped when a raw query failed and c is null.
        if (c != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return c;
    }

    /**
     * Returns the MIME type: dir for collections and item for single rows. The list codes take the
     * type from the data type number in segment 3 and fall back to the ad type for unlisted data
     * types. Codes not listed here throw IllegalArgumentException. It is not synchronized because
     * it reads only the matcher, which onCreate sets once.
     */
    @Override
    public String getType(Uri uri) {
        UriCode uriID = UriCode.fromInt(mURIMatcher.match(uri));

        switch (uriID) {
            case Ads:
                return "vnd.android.cursor.dir/vnd.dradetia.ad";
            case CellButtonFormat:
                return "vnd.android.cursor.dir/vnd.dradetia.cellbuttonformat";
            case CellLineFormat:
                return "vnd.android.cursor.dir/vnd.dradetia.celllineformat";
            case DataTypeList:
            case DataTypeListForParent: {
                DataType dataType = DataType.fromInt(Integer.parseInt(uri.getPathSegments().get(3)));
                switch (dataType) {
                    case Event:
                        return "vnd.android.cursor.dir/vnd.dradetia.event";
                    case Item:
                        return "vnd.android.cursor.dir/vnd.dradetia.item";
                    case List:
                        return "vnd.android.cursor.dir/vnd.dradetia.list";
                    case Sponsor:
                        return "vnd.android.cursor.dir/vnd.dradetia.sponsor";
                    case SubItem:
                        return "vnd.android.cursor.dir/vnd.dradetia.subitem";
                    case Vendor:
                        return "vnd.android.cursor.dir/vnd.dradetia.vendor";
                    case VendorItem:
                        return "vnd.android.cursor.dir/vnd.dradetia.vendoritem";
                    default:
                        return "vnd.android.cursor.dir/vnd.dradetia.ad";
                }
            }
            case Event:
                return "vnd.android.cursor.item/vnd.dradetia.event";
            case Feeds:
                return "vnd.android.cursor.dir/vnd.dradetia.feed";
            case Instances:
                return "vnd.android.cursor.dir/vnd.dradetia.instance";
            case Item:
                return "vnd.android.cursor.item/vnd.dradetia.item";
            case Locations:
                return "vnd.android.cursor.dir/vnd.dradetia.location";
            case MenuItems:
            case MenuItemsSubMenu:
            case MenuItemsSliding:
                return "vnd.android.cursor.dir/vnd.dradetia.menuitem";
            case PushMessageTopics:
                return "vnd.android.cursor.dir/vnd.dradetia.pushtopic";
            case ScavengerList:
                return "vnd.android.cursor.item/vnd.dradetia.scavenger";
            case Sponsor:
                return "vnd.android.cursor.item/vnd.dradetia.sponsor";
            case Stories:
                return "vnd.android.cursor.dir/vnd.dradetia.story";
            case Story:
                return "vnd.android.cursor.item/vnd.dradetia.story";
            case SubItem:
                return "vnd.android.cursor.item/vnd.dradetia.subitem";
            case Vendor:
                return "vnd.android.cursor.item/vnd.dradetia.vendor";
            case VendorItem:
                return "vnd.android.cursor.item/vnd.dradetia.vendoritem";
            default:
                break;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /**
     * Inserts the values into the table chosen by the code, after the same helper check as query.
     * Returns the request URI with the new row id appended: a notes URI and row 42 give that URI
     * plus "/42". Observers are notified on that new URI.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        LogUtils.LOGV(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");

        UriCode uriID = UriCode.fromInt(mURIMatcher.match(uri));

        String databaseName = SeedPreferences.getSelectedSkin(getContext());
        boolean isChildSkin = !databaseName.equals(EventApplication.getClientEventID());
        String databaseFileName;

        if (isChildSkin || EventApplication.getDatabaseVersion(this.getContext()) == -100) {
            databaseFileName = String.format("%1$s.sqlite", databaseName);
        } else {
            databaseFileName = String.format("%1$s_%2$s.sqlite", databaseName, EventApplication.getDatabaseVersion(this.getContext()));
        }

        if (!mOpenHelper.getDBName().equalsIgnoreCase(databaseFileName)) {
            mOpenHelper.close();
            if (isChildSkin) {
                mOpenHelper = new DBHelper(getContext(), databaseName);
            } else {
                mOpenHelper = new DBHelper(getContext(), databaseName, EventApplication.getDatabaseVersion(getContext()));
            }
        }

        // Writable handle from the current helper. Every write branch below uses this one handle.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowID;
        switch (uriID) {
            case Ads:
                rowID = db.insert("Ads", null, values);
                break;
            case BeaconLogs:
                rowID = db.insert("BeaconLogs", null, values);
                break;
            case Note:
                rowID = db.insert("Notes", null, values);
                break;
            case ScavengerList: {
                rowID = db.insert("ScavengerItems", null, values);
                break;
            }
            // For this code, completion rows are written to ScavCompletes, while the query branch
            // for the same code reads ScavengerItems.
            case ScavengerItem: {
                rowID = db.insert("ScavCompletes", null, values);
                break;
            }
            case Story:
                rowID = db.insert("StoryCache", null, values);
                break;
            // Map pins are written to MapPins, the same table the flags query and the flags update
            // use.
            case TiledMapFlags:
                rowID = db.insert("MapPins", null, values);
                break;
            case UserData: {
                rowID = db.insert("UserData", null, values);
                break;
            }
            case Vendor: {
                rowID = db.insert("Vendors", null, values);
                break;
            }
            case Weather: {
                rowID = db.insert("WeatherItems", null, values);
                break;
            }
            case CTMapDropPin: {
                rowID = db.insert("CTMapDropPins", null, values);
                break;
            }
            case UserDataTotals: {
                rowID = db.insert("UserDataTotals", null, values);
                break;
            }
            default:
                rowID = db.insert("Ads", null, values);
        }
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so that case is raised
        // here as an SQLException naming the URI.
        if (rowID < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        Uri newUri = ContentUris.withAppendedId(uri, rowID);
        getContext().getContentResolver().notifyChange(newUri, null);
        return newUri;
    }

    /**
     * Deletes from the table chosen by the code using the caller's selection, and throws for codes
     * it does not handle. Returns the row count and notifies the request URI even when no row was
     * removed.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        LogUtils.LOGV(TAG, "delete(uri=" + uri + ")");

        UriCode uriID = UriCode.fromInt(mURIMatcher.match(uri));

        String databaseName = SeedPreferences.getSelectedSkin(getContext());
        boolean isChildSkin = !databaseName.equals(EventApplication.getClientEventID());
        String databaseFileName;

        if (isChildSkin || EventApplication.getDatabaseVersion(this.getContext()) == -100) {
            databaseFileName = String.format("%1$s.sqlite", databaseName);
        } else {
            databaseFileName = String.format("%1$s_%2$s.sqlite", databaseName, EventApplication.getDatabaseVersion(this.getContext()));
        }

        if (!mOpenHelper.getDBName().equalsIgnoreCase(databaseFileName)) {
            mOpenHelper.close();
            if (isChildSkin) {
                mOpenHelper = new DBHelper(getContext(), databaseName);
            } else {
                mOpenHelper = new DBHelper(getContext(), databaseName, EventApplication.getDatabaseVersion(getContext()));
            }
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;

        switch (uriID) {
            case Note:
                count = db.delete("Notes", selection, selectionArgs);
                break;
            case ScavengerList: {
                count = db.delete("ScavengerItems", selection, selectionArgs);
                break;
            }
            case Story:
                count = db.delete("StoryCache", selection, selectionArgs);
                break;
            case TiledMapFlags:
                count = db.delete("MapPins", selection, selectionArgs);
                break;
            // UserData deletes are always limited to the parent named in the path. For example,
            // selection "Type = ?" with segment 2 = 5 and segment 4 = 3 gives (Type = ?) AND
            // (ParentID = 5 AND ParentType = 3). Without a selection, only the parent filter
            // remains.
            case UserData: {
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(selection)) {
                    sb.append("(");
                    sb.append(selection);
                    sb.append(") AND ");
                }
                sb.append("(");
                sb.append("ParentID = ");
                sb.append(uri.getPathSegments().get(2));
                sb.append(" AND ParentType = ");
                sb.append(uri.getPathSegments().get(4));
                sb.append(")");
                // selectionArgs still bind only the placeholders in the caller's part of the
                // clause.
                count = db.delete("UserData", sb.toString(), selectionArgs);
                break;
            }
            case Weather: {
                count = db.delete("WeatherItems", selection, selectionArgs);
                break;
            }
            case CTMapDropPin: {
                count = db.delete("CTMapDropPins", selection, selectionArgs);
                break;
            }
            case UserDataTotals: {
                count = db.delete("UserDataTotals", selection, selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Updates rows for the matched code and returns the count. Several codes pass the caller's
     * selection straight through. TiledMapLayers, CTMapDropPin and Asset pin the row by the id in
     * segment 1, and UserData by the parent in segments 2 and 4. Sql runs a statement taken from
     * the values instead.
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        LogUtils.LOGV(TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");

        int count = 0;
        UriCode uriID = UriCode.fromInt(mURIMatcher.match(uri));
        // Cleared only by the Sql branch, so raw statements send no change notification.
        boolean notify = true;

        String databaseName = SeedPreferences.getSelectedSkin(getContext());
        boolean isChildSkin = !databaseName.equals(EventApplication.getClientEventID());
        String databaseFileName;

        if (isChildSkin || EventApplication.getDatabaseVersion(this.getContext()) == -100) {
            databaseFileName = String.format("%1$s.sqlite", databaseName);
        } else {
            databaseFileName = String.format("%1$s_%2$s.sqlite", databaseName, EventApplication.getDatabaseVersion(this.getContext()));
        }

        if (!mOpenHelper.getDBName().equalsIgnoreCase(databaseFileName)) {
            mOpenHelper.close();
            if (isChildSkin) {
                mOpenHelper = new DBHelper(getContext(), databaseName);
            } else {
                mOpenHelper = new DBHelper(getContext(), databaseName, EventApplication.getDatabaseVersion(getContext()));
            }
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (uriID) {
            case Note:
                count = db.update("Notes", values, selection, selectionArgs);
                break;
            case ScavengerItem:
                count = db.update("ScavengerItems", values, selection, selectionArgs);
                break;
            case TiledMapFlags:
                count = db.update("MapPins", values, selection, selectionArgs);
                break;
            case TiledMapLayers:
                // The id from segment 1 always applies. The caller's selection is ANDed in
                // parentheses when present, so id 7 with "Name = ?" gives _id = 7 AND (Name = ?).
                final String where = "_id = " + uri.getPathSegments().get(1) + (!(StringUtils.isNullOrEmpty(selection)) ? " AND (" + selection + ")" : "");
                count = db.update("MapLayers", values, where, selectionArgs);
                break;
            // Combines the caller's selection with the parent filter in the same way as delete, so
            // an update never reaches user data of another parent.
            case UserData: {
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(selection)) {
                    sb.append("(");
                    sb.append(selection);
                    sb.append(") AND ");
                }
                sb.append("(");
                sb.append("ParentID = ");
                sb.append(uri.getPathSegments().get(2));
                sb.append(" AND ParentType = ");
                sb.append(uri.getPathSegments().get(4));
                sb.append(")");
                count = db.update("UserData", values, sb.toString(), selectionArgs);
                break;
            }
            case CTMapDropPin: {
                final String ctWhere = "_id = " + uri.getPathSegments().get(1) + (!(StringUtils.isNullOrEmpty(selection)) ? " AND (" + selection + ")" : "");
                count = db.update("CTMapDropPins", values, ctWhere, selectionArgs);
                break;
            }
            case UserDataTotals: {
                count = db.update("UserDataTotals", values, selection, selectionArgs);
                break;
            }
            case Asset:
                final String assetWhere = "_id = " + uri.getPathSegments().get(1) + (!(StringUtils.isNullOrEmpty(selection)) ? " AND (" + selection + ")" : "");
                count = db.update("Assets", values, assetWhere, selectionArgs);
                break;
            // Takes the statement from the "sql" value. Success reports 1, while failure is only
            // logged and leaves the count at 0.
            case Sql:
                notify = false;
                try {
                    db.execSQL(values.getAsString("sql"));
                    count = 1;
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Skipped only for Sql. Every other successful branch notifies, even when it updated no
        // rows.
        if (notify) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Runs all operations in one transaction on the current helper's database. Each operation
     * calls back into this provider's insert, update or delete. Those methods are synchronized on
     * the same object, and Java monitors are reentrant, so the nested calls do not block.
     */
    @Override
    public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

        String databaseName = SeedPreferences.getSelectedSkin(getContext());
        boolean isChildSkin = !databaseName.equals(EventApplication.getClientEventID());
        String databaseFileName;

        if (isChildSkin || EventApplication.getDatabaseVersion(this.getContext()) == -100) {
            databaseFileName = String.format("%1$s.sqlite", databaseName);
        } else {
            databaseFileName = String.format("%1$s_%2$s.sqlite", databaseName, EventApplication.getDatabaseVersion(this.getContext()));
        }

        if (!mOpenHelper.getDBName().equalsIgnoreCase(databaseFileName)) {
            mOpenHelper.close();
            if (isChildSkin) {
                mOpenHelper = new DBHelper(getContext(), databaseName);
            } else {
                mOpenHelper = new DBHelper(getContext(), databaseName, EventApplication.getDatabaseVersion(getContext()));
            }
        }

        // The helper caches its open database, so the nested calls get this same handle, and their
        // writes become part of the transaction started here.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            // The results array is passed to each operation so it can read values produced by
            // earlier operations.
            for (int i = 0; i < numOperations; i++) {
                try {
                    results[i] = operations.get(i).apply(this, results, i);
                } catch (Exception e) {
                    // Any failure is wrapped and rethrown before setTransactionSuccessful. The
                    // finally block then ends the transaction without success, and SQLite rolls
                    // back every earlier operation of the batch.
                    throw new OperationApplicationException(e);
                }
            }
            // Success is marked only after every operation has applied. endTransaction in the
            // finally block then commits all of them together.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}
