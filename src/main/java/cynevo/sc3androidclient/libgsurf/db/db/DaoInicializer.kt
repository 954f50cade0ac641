/*
 * Builds the AppDatabase backed by the file sc3App.db, registering the migrations that bring an
 * older schema up to version 5; each call returns a new instance.
 */
package cynevo.sc3androidclient.libgsurf.db.db

import android.content.Context

import androidx.room.Room

class DaoInicializer {
    companion object{
        fun myDatabase(context: Context): AppDatabase = Room
            .databaseBuilder(context, AppDatabase::class.java, "sc3App.db")
            .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5)
            .build()
    }
}
