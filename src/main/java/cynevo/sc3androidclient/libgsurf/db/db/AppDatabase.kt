/*
 * Declares the Room database with one table for Transaction, schema version 5, and the Converters
 * class for column types Room cannot store directly; Room generates the implementation.
 */
package cynevo.sc3androidclient.libgsurf.db.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import cynevo.sc3androidclient.libgsurf.db.dao.TransactionDao
import cynevo.sc3androidclient.libgsurf.db.entity.Transaction
import cynevo.sc3androidclient.libgsurf.db.util.Converters

@Database(entities = arrayOf(Transaction::class), version = 5)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun transactionDao(): TransactionDao
}
