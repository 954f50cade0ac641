/*
 * Holds one shared SQLiteOpenHelper for the library's database file, which has two tables. The
 * geofences table stores each geofence by its unique identifier. The locations table stores each
 * persisted location as JSON text together with its creation time. GeofenceDAO and LocationStore
 * both reach the database through getInstance.
 */
package com.dorbefen.locationmanager.data.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// The library's SQLite database: stored geofences and persisted locations.
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Shared by every caller that passes the same application context.
     */
    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "locationmanager.db", null, 1);
        this.context = context;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The helper is rebuilt only when a different application context arrives, and the old one
        // is then dropped.
        if (instance == null || instance.context != app) {
            instance = new DatabaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because identifier is UNIQUE, a second insert with the same identifier fails, so a
        // lookup by identifier finds at most one row.
        db.execSQL("CREATE TABLE geofences (id INTEGER PRIMARY KEY AUTOINCREMENT, identifier TEXT NOT NULL UNIQUE,"
                + " latitude REAL, longitude REAL, radius REAL, notifyOnEntry INTEGER, notifyOnExit INTEGER,"
                + " notifyOnDwell INTEGER, loiteringDelay INTEGER, extras TEXT)");
        // The created column holds epoch milliseconds for pruning by age. AUTOINCREMENT never
        // reuses an id, so id order is insertion order.
        db.execSQL("CREATE TABLE locations (id INTEGER PRIMARY KEY AUTOINCREMENT, created INTEGER, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
