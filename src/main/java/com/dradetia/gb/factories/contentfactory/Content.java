/*
 * Runs one SELECT through the provider's sql URI and keeps every row as a map from column name to
 * value. load first lets a ContentBundle add its arguments, then lets the subclass read them in
 * queryArguments, and only then asks for the where and order-by parts, so those parts may depend
 * on the arguments. Value wraps one cell and converts it to text or a number when read.
 */
package com.dradetia.gb.factories.contentfactory;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dradetia.gb.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rows of one query, SELECT projection FROM tableJoins WHERE where ORDER BY orderBy, run
 * through the provider's sql URI; a subclass gives the parts and reads its arguments.
 */
public abstract class Content {

    /**
     * Each row maps a column name to a Long, Double or String. A NULL column is left out, so a
     * missing key and a NULL both read as null.
     */
    private final ArrayList<HashMap<String, Object>> mRows = new ArrayList<>();

    protected abstract String[] getProjection();

    protected abstract String getTableJoins();

    protected abstract String getWhere();

    protected abstract String getOrderBy();

    protected abstract void queryArguments(Context context, HashMap<String, Object> arguments);

    /**
     * Rows are appended, so a second call to load adds its rows after those of the first.
     */
    public void load(Context context, HashMap<String, Object> arguments, ContentBundle bundle) {
        if (bundle != null) {
            bundle.getItems(arguments);
        }
        // This must run before getWhere and getOrderBy, because those read the fields it sets,
        // such as BeaconTimes's beacon id.
        queryArguments(context, arguments);
        String where = getWhere();
        String orderBy = getOrderBy();
        // Example: projection {"a","b"}, tables "T", where "x = 1" and a null order-by give
        // "SELECT a, b FROM T WHERE x = 1".
        StringBuilder sql = new StringBuilder("SELECT ").append(TextUtils.join(", ", getProjection()))
                .append(" FROM ").append(getTableJoins());
        if (!TextUtils.isEmpty(where)) {
            sql.append(" WHERE ").append(where);
        }
        if (!TextUtils.isEmpty(orderBy)) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        // The whole statement travels as the selection of the sql path. The projection, selection
        // arguments and sort order are all null.
        Uri uri = Uri.parse("content://com.dradetia.gb/" + context.getString(R.string.sql_path));
        try (Cursor cursor = context.getContentResolver().query(uri, null, sql.toString(), null, null)) {
            // A null cursor gives no rows, not an error.
            while (cursor != null && cursor.moveToNext()) {
                HashMap<String, Object> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            // Every integer is kept as a long. asInteger narrows it back to an
                            // int.
                            row.put(cursor.getColumnName(i), cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(cursor.getColumnName(i), cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            break;
                        default:
                            // Text columns, and any type not handled above, are read through
                            // getString.
                            row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                mRows.add(row);
            }
        }
    }

    public int getSize() {
        return mRows.size();
    }

    public Value getValue(int row, String column) {
        // A row outside 0 to getSize()-1 throws. A column that is NULL or was not selected gives a
        // Value of null.
        return new Value(mRows.get(row).get(column));
    }

    /**
     * One cell; a NULL reads as null text and as zero.
     */
    public static class Value {
        private final Object mValue;

        Value(Object value) {
            mValue = value;
        }

        public String asString() {
            return mValue == null ? null : mValue.toString();
        }

        public int asInteger() {
            // The long is narrowed to an int, so any high bits are dropped.
            return (int) asLong();
        }

        public long asLong() {
            // A text cell is parsed as a double and then cut, so "12.7" gives 12. Non-numeric text
            // throws NumberFormatException.
            return mValue instanceof Number ? ((Number) mValue).longValue() : (long) asDouble();
        }

        public double asDouble() {
            return mValue instanceof Number ? ((Number) mValue).doubleValue()
                    : mValue == null ? 0 : Double.parseDouble(mValue.toString());
        }
    }

    /**
     * Hands a query its arguments, under the keys that the Content's queryArguments reads.
     */
    public static abstract class ContentBundle {
        protected abstract void getItems(HashMap<String, Object> result);
    }
}
