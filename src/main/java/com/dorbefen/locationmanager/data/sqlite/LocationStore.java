/*
 * Stores locations as JSON rows and reads and deletes them for sync. On each insert, persist
 * prunes the table by the configured age and count limits, reading the settings again each time.
 * The all method returns the rows in insertion order, and destroy deletes exactly the rows it is
 * given. BackgroundGeolocation uses all and destroy as a pair around its POST.
 */
package com.dorbefen.locationmanager.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.data.LocationModel;
import com.dorbefen.locationmanager.location.TSLocation;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// The persisted locations (table locations), kept within maxDaysToPersist and maxRecordsToPersist.
public class LocationStore {
    private final DatabaseHelper db;
    private final TSConfig config;

    private LocationStore(Context context) {
        db = DatabaseHelper.getInstance(context);
        config = TSConfig.getInstance(context);
    }

    public static LocationStore getInstance(Context context) {
        return new LocationStore(context);
    }

    /**
     * Returns whether the insert succeeded, because SQLiteDatabase.insert gives -1 on failure.
     * Pruning runs even when the insert fails.
     */
    public boolean persist(TSLocation location) {
        SQLiteDatabase w = db.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("created", System.currentTimeMillis());
        values.put("json", location.toJson().toString());
        long id = w.insert("locations", null, values);
        // Only a positive limit prunes, so 0 and -1 both skip this step.
        if (config.getMaxDaysToPersist() > 0) {
            // With one day, oldest is now minus 86,400,000 ms, and every row created before that
            // is deleted.
            long oldest = System.currentTimeMillis() - config.getMaxDaysToPersist() * 86400000L;
            w.delete("locations", "created < ?", new String[]{String.valueOf(oldest)});
        }
        if (config.getMaxRecordsToPersist() > 0) {
            // The new row counts toward the limit. With a limit of 3 and ids 1 to 5, only 3, 4 and
            // 5 remain.
            w.delete("locations", "id NOT IN (SELECT id FROM locations ORDER BY id DESC LIMIT ?)",
                    new String[]{String.valueOf(config.getMaxRecordsToPersist())});
        }
        return id != -1;
    }

    public List<LocationModel> all() {
        List<LocationModel> records = new ArrayList<>();
        // Rows are sorted by id, so they come back oldest first.
        try (Cursor c = db.getReadableDatabase().query("locations", new String[]{"id", "json"}, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                records.add(new LocationModel(c.getLong(0), new JSONObject(c.getString(1))));
            }
        } catch (JSONException e) {
            // Any row whose JSON cannot be parsed makes the whole read throw.
            throw new IllegalStateException(e);
        }
        return records;
    }

    public void destroy(List<LocationModel> records) {
        for (LocationModel record : records) {
            // Deletes one row per record. An id that is already gone is deleted as nothing.
            db.getWritableDatabase().delete("locations", "id = ?", new String[]{String.valueOf(record.getId())});
        }
    }
}
