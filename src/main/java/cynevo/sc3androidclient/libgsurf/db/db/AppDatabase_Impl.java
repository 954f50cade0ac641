/*
 * Implements AppDatabase at schema version 5 with one `transaction` table. createOpenHelper wires
 * a RoomOpenHelper whose delegate creates and drops the table, stores the identity hash in
 * room_master_table, and runs any registered callbacks. After a migration, the delegate checks
 * that the live table matches the expected columns. The invalidation tracker watches
 * `transaction`, clearAllTables empties it, and transactionDao hands out one lazily built DAO.
 */
package cynevo.sc3androidclient.libgsurf.db.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import cynevo.sc3androidclient.libgsurf.db.dao.TransactionDao;
import cynevo.sc3androidclient.libgsurf.db.dao.TransactionDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class AppDatabase_Impl extends AppDatabase {
  // Volatile so that a DAO set inside the synchronized block is seen fully built by threads that
  // read it on the unlocked fast path.
  private volatile TransactionDao _transactionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 5 is the schema version. RoomOpenHelper compares it with the stored version to choose
    // between creating the tables and running migrations.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The table name is backquoted because TRANSACTION is an SQLite keyword. Only id is a
        // primary key, and every other column accepts NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `transaction` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `merchant_voucher` TEXT, `customer_voucher` TEXT, `doc_number` TEXT, `doc_number_sitef` TEXT, `doc_number_fepas` TEXT, `value` REAL, `date` INTEGER, `entity` TEXT, `card_number` TEXT, `authority` TEXT, `card_type` INTEGER, `payment_type` INTEGER, `installments` INTEGER, `modality` TEXT, `transaction_type` INTEGER, `confirmation_data` TEXT, `transaction_state` INTEGER, `card_due` TEXT, `card_pan` TEXT, `card_owner_name` TEXT, `card_owner` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row 42 holds the identity hash. On open, RoomOpenHelper compares it with the
        // expected hash passed below and fails if the schema changed without a version change.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f90ac088a558dc612eef32ecd88cd880\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the data table is dropped; room_master_table is kept so the hash row can be
        // rewritten when the tables are created again.
        _db.execSQL("DROP TABLE IF EXISTS `transaction`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were added to the builder.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker is set up before the user callbacks
        // run, so those callbacks can already use both.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTransaction = new HashMap<String, TableInfo.Column>(22);
        // The arguments are name, type, notNull and primary-key position: id is at position 1, and
        // no column is NOT NULL.
        _columnsTransaction.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsTransaction.put("merchant_voucher", new TableInfo.Column("merchant_voucher", "TEXT", false, 0));
        _columnsTransaction.put("customer_voucher", new TableInfo.Column("customer_voucher", "TEXT", false, 0));
        _columnsTransaction.put("doc_number", new TableInfo.Column("doc_number", "TEXT", false, 0));
        _columnsTransaction.put("doc_number_sitef", new TableInfo.Column("doc_number_sitef", "TEXT", false, 0));
        _columnsTransaction.put("doc_number_fepas", new TableInfo.Column("doc_number_fepas", "TEXT", false, 0));
        _columnsTransaction.put("value", new TableInfo.Column("value", "REAL", false, 0));
        _columnsTransaction.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsTransaction.put("entity", new TableInfo.Column("entity", "TEXT", false, 0));
        _columnsTransaction.put("card_number", new TableInfo.Column("card_number", "TEXT", false, 0));
        _columnsTransaction.put("authority", new TableInfo.Column("authority", "TEXT", false, 0));
        _columnsTransaction.put("card_type", new TableInfo.Column("card_type", "INTEGER", false, 0));
        _columnsTransaction.put("payment_type", new TableInfo.Column("payment_type", "INTEGER", false, 0));
        _columnsTransaction.put("installments", new TableInfo.Column("installments", "INTEGER", false, 0));
        _columnsTransaction.put("modality", new TableInfo.Column("modality", "TEXT", false, 0));
        _columnsTransaction.put("transaction_type", new TableInfo.Column("transaction_type", "INTEGER", false, 0));
        _columnsTransaction.put("confirmation_data", new TableInfo.Column("confirmation_data", "TEXT", false, 0));
        _columnsTransaction.put("transaction_state", new TableInfo.Column("transaction_state", "INTEGER", false, 0));
        _columnsTransaction.put("card_due", new TableInfo.Column("card_due", "TEXT", false, 0));
        _columnsTransaction.put("card_pan", new TableInfo.Column("card_pan", "TEXT", false, 0));
        _columnsTransaction.put("card_owner_name", new TableInfo.Column("card_owner_name", "TEXT", false, 0));
        _columnsTransaction.put("card_owner", new TableInfo.Column("card_owner", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransaction = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransaction = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransaction = new TableInfo("transaction", _columnsTransaction, _foreignKeysTransaction, _indicesTransaction);
        // The real schema is read from the open file. TableInfo equality compares columns, foreign
        // keys and indices, so any difference throws here and stops a half-migrated table from
        // being used.
        final TableInfo _existingTransaction = TableInfo.read(_db, "transaction");
        if (! _infoTransaction.equals(_existingTransaction)) {
          throw new IllegalStateException("Migration didn't properly handle transaction(cynevo.sc3androidclient.libgsurf.db.entity.Transaction).\n"
                  + " Expected:\n" + _infoTransaction + "\n"
                  + " Found:\n" + _existingTransaction);
        }
      }
    }, "f90ac088a558dc612eef32ecd88cd880", "f90ac088a558dc612eef32ecd88cd880");
    // The helper is built with the configured name, so the file opened is the one named in the
    // Room builder.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers get notified when writes touch `transaction`.
    return new InvalidationTracker(this, "transaction");
  }

  @Override
  public void clearAllTables() {
    // This throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `transaction`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // These run after endTransaction. The FULL checkpoint moves write-ahead log pages into the
      // main file, and VACUUM runs only outside any transaction because SQLite rejects it inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public TransactionDao transactionDao() {
    // The fast path takes no lock once the DAO exists.
    if (_transactionDao != null) {
      return _transactionDao;
    } else {
      synchronized(this) {
        // Checking again under the lock means two threads that both saw null still build only one
        // TransactionDao_Impl.
        if(_transactionDao == null) {
          _transactionDao = new TransactionDao_Impl(this);
        }
        return _transactionDao;
      }
    }
  }
}
