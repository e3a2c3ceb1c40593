/*
 * Opens a skin's SQLite file and builds its schema the first time the file is created, by running
 * each semicolon-separated statement of the raw schema resource. The helper's own schema version
 * is fixed at 1, so the upgrade hook never has work to do.
 */
package com.dradetia.gb.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradetia.gb.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Opens a skin's database file, <name>.sqlite or <name>_<version>.sqlite, and creates the schema
 * (res/raw/schema.sql) when the file is new.
 */
public class DBHelper extends SQLiteOpenHelper {

    private final Context mContext;

    public DBHelper(Context context, String name) {
        this(context, name, -100);
    }

    public DBHelper(Context context, String name, int version) {
        // Example: name "expo" with version 3 gives "expo_3.sqlite", and with -100 gives
        // "expo.sqlite". The last argument is SQLiteOpenHelper's schema version, not the file's
        // version.
        super(context, version == -100 ? name + ".sqlite" : name + "_" + version + ".sqlite", null, 1);
        mContext = context;
    }

    public String getDBName() {
        return getDatabaseName();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (InputStream in = mContext.getResources().openRawResource(R.raw.schema)) {
            // The schema may hold a semicolon only where a statement ends. The blank piece after
            // the final semicolon is skipped.
            for (String statement : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        } catch (IOException e) {
            // onCreate cannot throw a checked exception, so a read failure surfaces as an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
