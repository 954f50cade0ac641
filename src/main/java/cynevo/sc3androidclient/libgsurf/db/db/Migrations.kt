/*
 * Steps the transaction table from schema version 1 to 5 by adding columns; Room runs them as a
 * chain, so a database at version 2 runs the last three in order.
 */
package cynevo.sc3androidclient.libgsurf.db.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_1_2: Migration = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE `transaction` ADD COLUMN confirmation_data TEXT")
    }
}

val MIGRATION_2_3: Migration = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Rows that exist when this runs get transaction_state 1.
        database.execSQL("ALTER TABLE `transaction` ADD COLUMN transaction_state INTEGER DEFAULT 1")
    }
}

val MIGRATION_3_4: Migration = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Existing rows get an empty string in both new doc number columns rather than null.
        database.execSQL("ALTER TABLE `transaction` ADD COLUMN doc_number_sitef TEXT DEFAULT ''")
        database.execSQL("ALTER TABLE `transaction` ADD COLUMN doc_number_fepas TEXT DEFAULT ''")
    }
}

val MIGRATION_4_5: Migration = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // As above, the card columns added here start as empty strings on existing rows.
        database.execSQL("ALTER TABLE `transaction` ADD COLUMN card_due TEXT DEFAULT ''")
        database.execSQL("ALTER TABLE `transaction` ADD COLUMN card_pan TEXT DEFAULT ''")
        database.execSQL("ALTER TABLE `transaction` ADD COLUMN card_owner_name TEXT DEFAULT ''")
        database.execSQL("ALTER TABLE `transaction` ADD COLUMN card_owner TEXT DEFAULT ''")
    }
}
