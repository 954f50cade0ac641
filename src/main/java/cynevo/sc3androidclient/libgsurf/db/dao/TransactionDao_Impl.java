/*
 * Stores and reads rows of the `transaction` table through a Room database handle, turning each
 * row into a Transaction object with 22 columns and back. Whole objects are written by an
 * insertion adapter that inserts or replaces. Every column but id also has its own reusable
 * single-column UPDATE keyed by id, and transaction_state has a second UPDATE keyed by doc_number.
 * Each write runs in its own database transaction and returns its shared statement afterwards.
 * Reads bind their arguments once into a pooled query and wrap it in a LiveData that re-runs the
 * query whenever the table changes. Four converters turn Date and the card, payment and
 * transaction type values into stored numbers and back, so write paths that take raw numbers must
 * use the same encoding those converters produce.
 */
package cynevo.sc3androidclient.libgsurf.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker.Observer;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cynevo.libgsurfsc3.GsurfSC3CardType;
import com.cynevo.libgsurfsc3.GsurfSC3PaymentType;
import com.cynevo.libgsurfsc3.GsurfSC3TransactionType;

import cynevo.sc3androidclient.libgsurf.db.entity.Transaction;
import cynevo.sc3androidclient.libgsurf.db.util.Converters;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The unchecked warning comes from passing a Transaction to insertAndReturnId on the raw-typed
 * adapter field below. The suppression covers the whole class, so any new unchecked conversion
 * added here would also go unreported.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class TransactionDao_Impl implements TransactionDao {
  // Database handle behind every method here. It opens and closes transactions, compiles the
  // shared statements, runs cursor queries and owns the invalidation tracker that the LiveData
  // queries register with.
  private final RoomDatabase __db;

  // Adapter for whole-object inserts. Its 22 bind positions must match the column list in its
  // INSERT text one for one, because SQLite pairs the values by position, not by name.
  private final EntityInsertionAdapter __insertionAdapterOfTransaction;

  // Converts between Date and the Long held in the date column. It runs on insert, on the bounds
  // of queryByDate and on every row read, so all three agree on the stored scale only because they
  // share this converter.
  private final Converters.DateConverter __dateConverter = new Converters.DateConverter();

  // Maps a card type value to the Integer stored in card_type and back on reads.
  // updateLastTransactionCardType does not use it and writes a raw int instead.
  private final Converters.GsurfSC3CardTypeConverter __gsurfSC3CardTypeConverter = new Converters.GsurfSC3CardTypeConverter();

  // Maps a payment type to the Integer in payment_type and back. updateLastTransactionPaymentType
  // writes its int directly without passing through this converter.
  private final Converters.GsurfSC3PaymentTypeConverter __gsurfSC3PaymentTypeConverter = new Converters.GsurfSC3PaymentTypeConverter();

  // Maps a transaction type to the Integer in transaction_type and back. updateLastTransactionType
  // writes its int directly without passing through this converter.
  private final Converters.GsurfSC3TransactionTypeConverter __gsurfSC3TransactionTypeConverter = new Converters.GsurfSC3TransactionTypeConverter();

  // Each holder of this kind hands out a compiled UPDATE on acquire and must get it back through
  // release. Every update method below pairs those two calls around one database transaction. This
  // holder sets merchant_voucher on the row with a given id.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTransactionMerchantVoucher;

  // Sets customer_voucher by id. Of the methods shown, only updateLastTransactionCustomerVoucher
  // uses it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTransactionCustomerVoucher;

  // Sets doc_number by id. The same column is the key of the state update held in the last field
  // and of queryByDocNumber, so changing it changes which later calls find the row.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTransactionDocNumber;

  // Sets doc_number_sitef by id. queryByDocNumberSitef looks rows up by this column.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTransactionDocNumberSitef;

  // Sets doc_number_fepas by id. queryByDocNumberFepas looks rows up by this column.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTransactionDocNumberFepas;

  // Sets the value column by id. Its update method binds a primitive double, so this path can
  // never write NULL, while insert can.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTransactionValue;

  // Sets date by id from a raw long, without going through __dateConverter.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTransactionDate;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTransactionEntity;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTransactionCardNumber;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTransactionAuthority;

  // Sets card_type by id from a raw int code.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTransactionCardType;

  // Sets payment_type by id from a raw int code.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTransactionPaymentType;

  // Sets installments by id. Reads turn a NULL here into a null Integer, but this path can only
  // write a number.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTransactionInstallments;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTransactionModality;

  // Writes the transaction_type column by id.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTransactionType;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTransactionConfirmationData;

  // One of the two writers of transaction_state. This one picks a single row by id.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTransactionTransactionState;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTransactionCardDue;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTransactionCardPan;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTransactionCardOwnerName;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastTransactionCardOwner;

  // The second writer of transaction_state. It matches on doc_number instead of id, so one
  // execution can change any number of rows, including none.
  private final SharedSQLiteStatement __preparedStmtOfUpdateTransactionState;

  // Builds the insert adapter and all 22 update holders. Each holder only supplies its SQL text
  // here; the text is compiled against __db when the holder is first acquired. A malformed string
  // in one holder therefore raises its error only the first time its method runs, not at
  // construction.
  public TransactionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // createQuery supplies the INSERT text, and bind copies one Transaction into the compiled
    // statement before each execution.
    this.__insertionAdapterOfTransaction = new EntityInsertionAdapter<Transaction>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that when a row clashes with the new one on a primary key or unique
        // column, the old row is deleted and the new one is written in full. Fields left null in
        // the object therefore become NULL; they do not keep the old values.
        return "INSERT OR REPLACE INTO `transaction`(`id`,`merchant_voucher`,`customer_voucher`,`doc_number`,`doc_number_sitef`,`doc_number_fepas`,`value`,`date`,`entity`,`card_number`,`authority`,`card_type`,`payment_type`,`installments`,`modality`,`transaction_type`,`confirmation_data`,`transaction_state`,`card_due`,`card_pan`,`card_owner_name`,`card_owner`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Transaction value) {
        // Boxed getters are checked for null before bindLong or bindDouble. Passing a null Integer
        // or Double to those primitive parameters would throw NullPointerException while unboxing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getMerchantVoucher() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMerchantVoucher());
        }
        if (value.getCustomerVoucher() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCustomerVoucher());
        }
        if (value.getDocNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDocNumber());
        }
        if (value.getDocNumberSitef() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDocNumberSitef());
        }
        if (value.getDocNumberFepas() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDocNumberFepas());
        }
        // value is stored as a REAL. A null value stays NULL, so reads can tell a missing value
        // from 0.0.
        if (value.getValue() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getValue());
        }
        final Long _tmp;
        // The Date goes through the converter first and only the Long it returns is bound. A null
        // result, whatever its cause, becomes NULL in the date column.
        _tmp = __dateConverter.dateToTimestamp(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp);
        }
        if (value.getEntity() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getEntity());
        }
        if (value.getCardNumber() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCardNumber());
        }
        if (value.getAuthority() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAuthority());
        }
        final Integer _tmp_1;
        // The card type is stored as the converter's Integer code, not as a name. The stored
        // number therefore depends entirely on that converter's mapping, and changing the mapping
        // changes how existing rows read back.
        _tmp_1 = __gsurfSC3CardTypeConverter.fromGsurfSC3CardType(value.getCardType());
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_1);
        }
        final Integer _tmp_2;
        // Payment type is stored the same way, through its own converter's Integer code.
        _tmp_2 = __gsurfSC3PaymentTypeConverter.fromGsurfSC3PaymentType(value.getPaymentType());
        if (_tmp_2 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_2);
        }
        // installments is a boxed Integer. It is null-checked for the same unboxing reason as id,
        // and NULL is kept so reads can tell it from 0.
        if (value.getInstallments() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getInstallments());
        }
        if (value.getModality() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getModality());
        }
        final Integer _tmp_3;
        // Transaction type goes through its converter just as card and payment type do, and a null
        // code becomes NULL at position 16.
        _tmp_3 = __gsurfSC3TransactionTypeConverter.fromGsurfSC3TransactionType(value.getTransactionType());
        if (_tmp_3 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_3);
        }
        if (value.getConfirmationData() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getConfirmationData());
        }
        // The initial transaction_state is written here as a boxed Integer. Later changes go
        // through the two dedicated state updates.
        if (value.getTransactionState() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getTransactionState());
        }
        if (value.getCardDue() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getCardDue());
        }
        // getCardPAN fills card_pan at position 20, a column separate from card_number at position
        // 10.
        if (value.getCardPAN() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getCardPAN());
        }
        if (value.getCardOwnerName() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getCardOwnerName());
        }
        if (value.getCardOwner() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getCardOwner());
        }
      }
    };
    // Each update text takes two parameters: 1 is the new value and 2 the row id. The update
    // methods bind them in that order.
    this.__preparedStmtOfUpdateLastTransactionMerchantVoucher = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `transaction` SET merchant_voucher = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTransactionCustomerVoucher = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `transaction` SET customer_voucher = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTransactionDocNumber = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `transaction` SET doc_number = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTransactionDocNumberSitef = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `transaction` SET doc_number_sitef = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTransactionDocNumberFepas = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `transaction` SET doc_number_fepas = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTransactionValue = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only the value column changes; no other column of the row is touched.
        final String _query = "UPDATE `transaction` SET value = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTransactionDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The number bound here is stored as given, so it must already be in the converter's
        // timestamp form.
        final String _query = "UPDATE `transaction` SET date = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTransactionEntity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `transaction` SET entity = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTransactionCardNumber = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `transaction` SET card_number = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTransactionAuthority = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `transaction` SET authority = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTransactionCardType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // card_type receives whatever int the caller passes, with no check against the converter's
        // codes.
        final String _query = "UPDATE `transaction` SET card_type = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTransactionPaymentType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `transaction` SET payment_type = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTransactionInstallments = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `transaction` SET installments = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTransactionModality = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `transaction` SET modality = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTransactionType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `transaction` SET transaction_type = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTransactionConfirmationData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `transaction` SET confirmation_data = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTransactionTransactionState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same column as the last holder, but this text selects the row by id.
        final String _query = "UPDATE `transaction` SET transaction_state = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTransactionCardDue = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `transaction` SET card_due = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTransactionCardPan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `transaction` SET card_pan = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTransactionCardOwnerName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // "id =?" without a space parses the same as "id = ?" in SQLite, so this statement binds
        // exactly like the others.
        final String _query = "UPDATE `transaction` SET card_owner_name = ? WHERE id =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastTransactionCardOwner = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `transaction` SET card_owner = ? WHERE id =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTransactionState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the new state and 2 the doc_number. updateTransactionState takes its
        // arguments in the opposite order and binds them to match this text.
        final String _query = "UPDATE `transaction` SET transaction_state = ? WHERE doc_number = ?";
        return _query;
      }
    };
  }

  // Runs the adapter insert inside a transaction and returns the row ID SQLite reports for the
  // written row. If the insert throws, setTransactionSuccessful is skipped and endTransaction
  // rolls the write back.
  @Override
  public long insertTransaction(Transaction transaction) {
    __db.beginTransaction();
    try {
      // insertAndReturnId calls the adapter's bind for this object, executes the INSERT and
      // returns the row ID.
      long _result = __insertionAdapterOfTransaction.insertAndReturnId(transaction);
      // Placed after the insert and before the return, so a thrown insert leaves the transaction
      // unmarked and it rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Commits when the transaction was marked successful and rolls back otherwise. Closing it is
      // also when Room's invalidation tracker can see the table change and refresh any LiveData
      // built by the query methods here.
      __db.endTransaction();
    }
  }

  @Override
  public void updateLastTransactionMerchantVoucher(final String merchantVoucher, final int id) {
    // The statement is acquired before beginTransaction and released after endTransaction, so it
    // is held for the whole write. If another call is holding the cached statement, acquire
    // compiles a fresh one instead of waiting.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTransactionMerchantVoucher.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null voucher is bound as NULL and clears the column; bindString itself does not accept
      // null.
      if (merchantVoucher == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, merchantVoucher);
      }
      _argIndex = 2;
      // id is a primitive int widened to long for bindLong, so this path cannot target a row whose
      // id is NULL.
      _stmt.bindLong(_argIndex, id);
      // The count of changed rows that executeUpdateDelete returns is discarded. A call with an id
      // that matches no row finishes normally and changes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // release sits in finally, so the statement is handed back even when the update throws, and
      // later calls can reuse it instead of compiling new ones.
      __preparedStmtOfUpdateLastTransactionMerchantVoucher.release(_stmt);
    }
  }

  @Override
  public void updateLastTransactionCustomerVoucher(final String customerVoucher, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTransactionCustomerVoucher.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (customerVoucher == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, customerVoucher);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastTransactionCustomerVoucher.release(_stmt);
    }
  }

  @Override
  public void updateLastTransactionDocNumber(final String docNumber, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTransactionDocNumber.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (docNumber == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, docNumber);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastTransactionDocNumber.release(_stmt);
    }
  }

  @Override
  public void updateLastTransactionDocNumberSitef(final String docNumberSitef, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTransactionDocNumberSitef.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (docNumberSitef == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, docNumberSitef);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastTransactionDocNumberSitef.release(_stmt);
    }
  }

  @Override
  public void updateLastTransactionDocNumberFepas(final String docNumberFepas, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTransactionDocNumberFepas.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (docNumberFepas == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, docNumberFepas);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastTransactionDocNumberFepas.release(_stmt);
    }
  }

  @Override
  public void updateLastTransactionValue(final double value, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTransactionValue.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindDouble(_argIndex, value);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastTransactionValue.release(_stmt);
    }
  }

  @Override
  public void updateLastTransactionDate(final long date, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTransactionDate.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, date);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastTransactionDate.release(_stmt);
    }
  }

  @Override
  public void updateLastTransactionEntity(final String entity, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTransactionEntity.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (entity == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, entity);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastTransactionEntity.release(_stmt);
    }
  }

  @Override
  public void updateLastTransactionCardNumber(final String cardNumber, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTransactionCardNumber.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (cardNumber == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, cardNumber);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastTransactionCardNumber.release(_stmt);
    }
  }

  @Override
  public void updateLastTransactionAuthority(final String authority, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTransactionAuthority.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (authority == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, authority);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastTransactionAuthority.release(_stmt);
    }
  }

  @Override
  public void updateLastTransactionCardType(final int cardType, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTransactionCardType.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, cardType);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastTransactionCardType.release(_stmt);
    }
  }

  @Override
  public void updateLastTransactionPaymentType(final int paymentType, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTransactionPaymentType.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, paymentType);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastTransactionPaymentType.release(_stmt);
    }
  }

  @Override
  public void updateLastTransactionInstallments(final int installments, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTransactionInstallments.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, installments);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastTransactionInstallments.release(_stmt);
    }
  }

  @Override
  public void updateLastTransactionModality(final String modality, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTransactionModality.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (modality == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, modality);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastTransactionModality.release(_stmt);
    }
  }

  @Override
  public void updateLastTransactionType(final int transactionType, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTransactionType.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, transactionType);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastTransactionType.release(_stmt);
    }
  }

  @Override
  public void updateLastTransactionConfirmationData(final String confirmationData, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTransactionConfirmationData.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (confirmationData == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, confirmationData);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastTransactionConfirmationData.release(_stmt);
    }
  }

  @Override
  public void updateLastTransactionTransactionState(final int transactionState, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTransactionTransactionState.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, transactionState);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastTransactionTransactionState.release(_stmt);
    }
  }

  @Override
  public void updateLastTransactionCardDue(final String cardDue, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTransactionCardDue.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (cardDue == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, cardDue);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastTransactionCardDue.release(_stmt);
    }
  }

  @Override
  public void updateLastTransactionCardPan(final String cardPan, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTransactionCardPan.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (cardPan == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, cardPan);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastTransactionCardPan.release(_stmt);
    }
  }

  @Override
  public void updateLastTransactionCardOwnerName(final String cardOwnerName, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTransactionCardOwnerName.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (cardOwnerName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, cardOwnerName);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastTransactionCardOwnerName.release(_stmt);
    }
  }

  @Override
  public void updateLastTransactionCardOwner(final String cardOwner, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastTransactionCardOwner.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (cardOwner == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, cardOwner);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastTransactionCardOwner.release(_stmt);
    }
  }

  @Override
  public void updateTransactionState(final String docNumber, final int transactionState) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTransactionState.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The state is bound to parameter 1 before the doc_number at 2, the reverse of the method's
      // argument order, because the SQL text puts SET before WHERE.
      _stmt.bindLong(_argIndex, transactionState);
      _argIndex = 2;
      // A null docNumber binds NULL, and `doc_number = NULL` is never true in SQL. Such a call
      // updates no rows; it does not update the rows whose doc_number is NULL.
      if (docNumber == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, docNumber);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTransactionState.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Transaction>> queryAll() {
    final String _sql = "SELECT * FROM `transaction`";
    // Takes a query object from Room's shared pool with room for 0 arguments. It stays checked out
    // as long as the LiveData object exists and goes back to the pool only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData runs compute on a background executor when the LiveData becomes active
    // and again after each invalidate. Callers receive the object from getLiveData at the end.
    return new ComputableLiveData<List<Transaction>>() {
      // Set on the first compute and kept, so later computes find it non-null and do not register
      // a second observer.
      private Observer _observer;

      @Override
      protected List<Transaction> compute() {
        if (_observer == null) {
          // Watches the "transaction" table as a whole, so it fires for any change to that table,
          // even one that leaves this query's result the same.
          _observer = new Observer("transaction") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Marks the LiveData stale; ComputableLiveData then schedules another compute that
              // re-queries and posts a fresh list.
              invalidate();
            }
          };
          // The tracker holds this observer only weakly. The _observer field is the strong
          // reference, so the observer stays registered only as long as this LiveData object is
          // reachable.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs the same pooled query on every compute. Because it has no parameters, each run sees
        // the current whole table.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name on each compute. getColumnIndexOrThrow throws
          // IllegalArgumentException when a column is missing, so a renamed column fails here
          // instead of reading the wrong data.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfMerchantVoucher = _cursor.getColumnIndexOrThrow("merchant_voucher");
          final int _cursorIndexOfCustomerVoucher = _cursor.getColumnIndexOrThrow("customer_voucher");
          final int _cursorIndexOfDocNumber = _cursor.getColumnIndexOrThrow("doc_number");
          final int _cursorIndexOfDocNumberSitef = _cursor.getColumnIndexOrThrow("doc_number_sitef");
          final int _cursorIndexOfDocNumberFepas = _cursor.getColumnIndexOrThrow("doc_number_fepas");
          final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfEntity = _cursor.getColumnIndexOrThrow("entity");
          final int _cursorIndexOfCardNumber = _cursor.getColumnIndexOrThrow("card_number");
          final int _cursorIndexOfAuthority = _cursor.getColumnIndexOrThrow("authority");
          final int _cursorIndexOfCardType = _cursor.getColumnIndexOrThrow("card_type");
          final int _cursorIndexOfPaymentType = _cursor.getColumnIndexOrThrow("payment_type");
          final int _cursorIndexOfInstallments = _cursor.getColumnIndexOrThrow("installments");
          final int _cursorIndexOfModality = _cursor.getColumnIndexOrThrow("modality");
          final int _cursorIndexOfTransactionType = _cursor.getColumnIndexOrThrow("transaction_type");
          final int _cursorIndexOfConfirmationData = _cursor.getColumnIndexOrThrow("confirmation_data");
          final int _cursorIndexOfTransactionState = _cursor.getColumnIndexOrThrow("transaction_state");
          final int _cursorIndexOfCardDue = _cursor.getColumnIndexOrThrow("card_due");
          final int _cursorIndexOfCardPAN = _cursor.getColumnIndexOrThrow("card_pan");
          final int _cursorIndexOfCardOwnerName = _cursor.getColumnIndexOrThrow("card_owner_name");
          final int _cursorIndexOfCardOwner = _cursor.getColumnIndexOrThrow("card_owner");
          // The list capacity is set to the row count. An empty table gives an empty list, never
          // null.
          final List<Transaction> _result = new ArrayList<Transaction>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Transaction _item;
            final Integer _tmpId;
            // Numeric columns check isNull first because getInt, getLong and getDouble return 0
            // for NULL. With this check a NULL id reads as null rather than 0.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpMerchantVoucher;
            // String columns need no isNull check, since getString yields null for a NULL column.
            _tmpMerchantVoucher = _cursor.getString(_cursorIndexOfMerchantVoucher);
            final String _tmpCustomerVoucher;
            _tmpCustomerVoucher = _cursor.getString(_cursorIndexOfCustomerVoucher);
            final String _tmpDocNumber;
            _tmpDocNumber = _cursor.getString(_cursorIndexOfDocNumber);
            final String _tmpDocNumberSitef;
            _tmpDocNumberSitef = _cursor.getString(_cursorIndexOfDocNumberSitef);
            final String _tmpDocNumberFepas;
            _tmpDocNumberFepas = _cursor.getString(_cursorIndexOfDocNumberFepas);
            final Double _tmpValue;
            // value keeps the distinction too: NULL becomes a null Double and 0 becomes 0.0.
            if (_cursor.isNull(_cursorIndexOfValue)) {
              _tmpValue = null;
            } else {
              _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
            }
            final Long _tmp;
            // The raw Long is read with the same null check, and only then handed to the
            // converter.
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            final Date _tmpDate;
            // The converter rebuilds the Date from the Long, which may be null. What a null Long
            // becomes depends on fromTimestamp.
            _tmpDate = __dateConverter.fromTimestamp(_tmp);
            final String _tmpEntity;
            _tmpEntity = _cursor.getString(_cursorIndexOfEntity);
            final String _tmpCardNumber;
            _tmpCardNumber = _cursor.getString(_cursorIndexOfCardNumber);
            final String _tmpAuthority;
            _tmpAuthority = _cursor.getString(_cursorIndexOfAuthority);
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCardType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfCardType);
            }
            final GsurfSC3CardType _tmpCardType;
            // The stored code, or null, goes to the card type converter. The enum value that comes
            // back depends entirely on its mapping.
            _tmpCardType = __gsurfSC3CardTypeConverter.toGsurfSC3CardType(_tmp_1);
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfPaymentType)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfPaymentType);
            }
            final GsurfSC3PaymentType _tmpPaymentType;
            _tmpPaymentType = __gsurfSC3PaymentTypeConverter.toGsurfSC3PaymentType(_tmp_2);
            final Integer _tmpInstallments;
            // For example, a NULL installments becomes a null Integer, while a stored 0 becomes
            // Integer 0.
            if (_cursor.isNull(_cursorIndexOfInstallments)) {
              _tmpInstallments = null;
            } else {
              _tmpInstallments = _cursor.getInt(_cursorIndexOfInstallments);
            }
            final String _tmpModality;
            _tmpModality = _cursor.getString(_cursorIndexOfModality);
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfTransactionType)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfTransactionType);
            }
            final GsurfSC3TransactionType _tmpTransactionType;
            _tmpTransactionType = __gsurfSC3TransactionTypeConverter.toGsurfSC3TransactionType(_tmp_3);
            final String _tmpConfirmationData;
            _tmpConfirmationData = _cursor.getString(_cursorIndexOfConfirmationData);
            final Integer _tmpTransactionState;
            if (_cursor.isNull(_cursorIndexOfTransactionState)) {
              _tmpTransactionState = null;
            } else {
              _tmpTransactionState = _cursor.getInt(_cursorIndexOfTransactionState);
            }
            final String _tmpCardDue;
            _tmpCardDue = _cursor.getString(_cursorIndexOfCardDue);
            final String _tmpCardPAN;
            _tmpCardPAN = _cursor.getString(_cursorIndexOfCardPAN);
            final String _tmpCardOwnerName;
            _tmpCardOwnerName = _cursor.getString(_cursorIndexOfCardOwnerName);
            final String _tmpCardOwner;
            _tmpCardOwner = _cursor.getString(_cursorIndexOfCardOwner);
            // The arguments must follow the Transaction constructor's parameter order exactly.
            // Many neighbours are Strings, so swapping two would still compile but would put data
            // in the wrong fields.
            _item = new Transaction(_tmpId,_tmpMerchantVoucher,_tmpCustomerVoucher,_tmpDocNumber,_tmpDocNumberSitef,_tmpDocNumberFepas,_tmpValue,_tmpDate,_tmpEntity,_tmpCardNumber,_tmpAuthority,_tmpCardType,_tmpPaymentType,_tmpInstallments,_tmpModality,_tmpTransactionType,_tmpConfirmationData,_tmpTransactionState,_tmpCardDue,_tmpCardPAN,_tmpCardOwnerName,_tmpCardOwner);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed in finally even when mapping throws. The pooled query itself
          // stays checked out for the next compute.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<Transaction>> queryByDate(final Date beginDate, final Date endDate) {
    final String _sql = "SELECT * FROM `transaction` WHERE date BETWEEN ? AND ?";
    // The pooled query has room for two arguments, matching the two placeholders in BETWEEN ? AND
    // ?.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final Long _tmp;
    // Both bounds are converted and bound once, at call time, so the range stays fixed for the
    // life of this LiveData. A null converted bound makes BETWEEN unknown for every row and yields
    // an empty list, and so does a begin greater than the end.
    _tmp = __dateConverter.dateToTimestamp(beginDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = __dateConverter.dateToTimestamp(endDate);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    // Same lazily observed, recomputing LiveData as queryAll; only the bound range differs.
    return new ComputableLiveData<List<Transaction>>() {
      private Observer _observer;

      @Override
      protected List<Transaction> compute() {
        if (_observer == null) {
          _observer = new Observer("transaction") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // Registered only on the first compute. The observer lives as long as this LiveData
          // object through the _observer field.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Re-runs with the bounds bound at call time, so recomputes pick up new rows in the range
        // but never a different range.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfMerchantVoucher = _cursor.getColumnIndexOrThrow("merchant_voucher");
          final int _cursorIndexOfCustomerVoucher = _cursor.getColumnIndexOrThrow("customer_voucher");
          final int _cursorIndexOfDocNumber = _cursor.getColumnIndexOrThrow("doc_number");
          final int _cursorIndexOfDocNumberSitef = _cursor.getColumnIndexOrThrow("doc_number_sitef");
          final int _cursorIndexOfDocNumberFepas = _cursor.getColumnIndexOrThrow("doc_number_fepas");
          final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfEntity = _cursor.getColumnIndexOrThrow("entity");
          final int _cursorIndexOfCardNumber = _cursor.getColumnIndexOrThrow("card_number");
          final int _cursorIndexOfAuthority = _cursor.getColumnIndexOrThrow("authority");
          final int _cursorIndexOfCardType = _cursor.getColumnIndexOrThrow("card_type");
          final int _cursorIndexOfPaymentType = _cursor.getColumnIndexOrThrow("payment_type");
          final int _cursorIndexOfInstallments = _cursor.getColumnIndexOrThrow("installments");
          final int _cursorIndexOfModality = _cursor.getColumnIndexOrThrow("modality");
          final int _cursorIndexOfTransactionType = _cursor.getColumnIndexOrThrow("transaction_type");
          final int _cursorIndexOfConfirmationData = _cursor.getColumnIndexOrThrow("confirmation_data");
          final int _cursorIndexOfTransactionState = _cursor.getColumnIndexOrThrow("transaction_state");
          final int _cursorIndexOfCardDue = _cursor.getColumnIndexOrThrow("card_due");
          final int _cursorIndexOfCardPAN = _cursor.getColumnIndexOrThrow("card_pan");
          final int _cursorIndexOfCardOwnerName = _cursor.getColumnIndexOrThrow("card_owner_name");
          final int _cursorIndexOfCardOwner = _cursor.getColumnIndexOrThrow("card_owner");
          // No row in the range, or a NULL date on every row, gives an empty list.
          final List<Transaction> _result = new ArrayList<Transaction>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Transaction _item;
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpMerchantVoucher;
            _tmpMerchantVoucher = _cursor.getString(_cursorIndexOfMerchantVoucher);
            final String _tmpCustomerVoucher;
            _tmpCustomerVoucher = _cursor.getString(_cursorIndexOfCustomerVoucher);
            final String _tmpDocNumber;
            _tmpDocNumber = _cursor.getString(_cursorIndexOfDocNumber);
            final String _tmpDocNumberSitef;
            _tmpDocNumberSitef = _cursor.getString(_cursorIndexOfDocNumberSitef);
            final String _tmpDocNumberFepas;
            _tmpDocNumberFepas = _cursor.getString(_cursorIndexOfDocNumberFepas);
            final Double _tmpValue;
            if (_cursor.isNull(_cursorIndexOfValue)) {
              _tmpValue = null;
            } else {
              _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
            }
            final Long _tmp_2;
            // Rows with a NULL date never satisfy BETWEEN, so this null branch mostly serves the
            // shared mapping and keeps any NULL as null.
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
            }
            final Date _tmpDate;
            _tmpDate = __dateConverter.fromTimestamp(_tmp_2);
            final String _tmpEntity;
            _tmpEntity = _cursor.getString(_cursorIndexOfEntity);
            final String _tmpCardNumber;
            _tmpCardNumber = _cursor.getString(_cursorIndexOfCardNumber);
            final String _tmpAuthority;
            _tmpAuthority = _cursor.getString(_cursorIndexOfAuthority);
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCardType)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfCardType);
            }
            final GsurfSC3CardType _tmpCardType;
            _tmpCardType = __gsurfSC3CardTypeConverter.toGsurfSC3CardType(_tmp_3);
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfPaymentType)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfPaymentType);
            }
            final GsurfSC3PaymentType _tmpPaymentType;
            _tmpPaymentType = __gsurfSC3PaymentTypeConverter.toGsurfSC3PaymentType(_tmp_4);
            final Integer _tmpInstallments;
            if (_cursor.isNull(_cursorIndexOfInstallments)) {
              _tmpInstallments = null;
            } else {
              _tmpInstallments = _cursor.getInt(_cursorIndexOfInstallments);
            }
            final String _tmpModality;
            _tmpModality = _cursor.getString(_cursorIndexOfModality);
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfTransactionType)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfTransactionType);
            }
            final GsurfSC3TransactionType _tmpTransactionType;
            _tmpTransactionType = __gsurfSC3TransactionTypeConverter.toGsurfSC3TransactionType(_tmp_5);
            final String _tmpConfirmationData;
            _tmpConfirmationData = _cursor.getString(_cursorIndexOfConfirmationData);
            final Integer _tmpTransactionState;
            if (_cursor.isNull(_cursorIndexOfTransactionState)) {
              _tmpTransactionState = null;
            } else {
              _tmpTransactionState = _cursor.getInt(_cursorIndexOfTransactionState);
            }
            final String _tmpCardDue;
            _tmpCardDue = _cursor.getString(_cursorIndexOfCardDue);
            final String _tmpCardPAN;
            _tmpCardPAN = _cursor.getString(_cursorIndexOfCardPAN);
            final String _tmpCardOwnerName;
            _tmpCardOwnerName = _cursor.getString(_cursorIndexOfCardOwnerName);
            final String _tmpCardOwner;
            _tmpCardOwner = _cursor.getString(_cursorIndexOfCardOwner);
            // Same field order as in queryAll; both places must change together if the Transaction
            // constructor changes.
            _item = new Transaction(_tmpId,_tmpMerchantVoucher,_tmpCustomerVoucher,_tmpDocNumber,_tmpDocNumberSitef,_tmpDocNumberFepas,_tmpValue,_tmpDate,_tmpEntity,_tmpCardNumber,_tmpAuthority,_tmpCardType,_tmpPaymentType,_tmpInstallments,_tmpModality,_tmpTransactionType,_tmpConfirmationData,_tmpTransactionState,_tmpCardDue,_tmpCardPAN,_tmpCardOwnerName,_tmpCardOwner);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor here leaves the bound query intact for the next invalidation.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the two-argument query to the pool once this LiveData object is collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<Transaction> queryByDocNumber(final String docNumber) {
    final String _sql = "SELECT * FROM `transaction` WHERE doc_number = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL. Since `doc_number = NULL` never matches, the LiveData then
    // always holds null.
    if (docNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, docNumber);
    }
    return new ComputableLiveData<Transaction>() {
      private Observer _observer;

      @Override
      protected Transaction compute() {
        if (_observer == null) {
          _observer = new Observer("transaction") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Executes with the argument bound at call time, so a different doc number needs a new
        // call.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfMerchantVoucher = _cursor.getColumnIndexOrThrow("merchant_voucher");
          final int _cursorIndexOfCustomerVoucher = _cursor.getColumnIndexOrThrow("customer_voucher");
          final int _cursorIndexOfDocNumber = _cursor.getColumnIndexOrThrow("doc_number");
          final int _cursorIndexOfDocNumberSitef = _cursor.getColumnIndexOrThrow("doc_number_sitef");
          final int _cursorIndexOfDocNumberFepas = _cursor.getColumnIndexOrThrow("doc_number_fepas");
          final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfEntity = _cursor.getColumnIndexOrThrow("entity");
          final int _cursorIndexOfCardNumber = _cursor.getColumnIndexOrThrow("card_number");
          final int _cursorIndexOfAuthority = _cursor.getColumnIndexOrThrow("authority");
          final int _cursorIndexOfCardType = _cursor.getColumnIndexOrThrow("card_type");
          final int _cursorIndexOfPaymentType = _cursor.getColumnIndexOrThrow("payment_type");
          final int _cursorIndexOfInstallments = _cursor.getColumnIndexOrThrow("installments");
          final int _cursorIndexOfModality = _cursor.getColumnIndexOrThrow("modality");
          final int _cursorIndexOfTransactionType = _cursor.getColumnIndexOrThrow("transaction_type");
          final int _cursorIndexOfConfirmationData = _cursor.getColumnIndexOrThrow("confirmation_data");
          final int _cursorIndexOfTransactionState = _cursor.getColumnIndexOrThrow("transaction_state");
          final int _cursorIndexOfCardDue = _cursor.getColumnIndexOrThrow("card_due");
          final int _cursorIndexOfCardPAN = _cursor.getColumnIndexOrThrow("card_pan");
          final int _cursorIndexOfCardOwnerName = _cursor.getColumnIndexOrThrow("card_owner_name");
          final int _cursorIndexOfCardOwner = _cursor.getColumnIndexOrThrow("card_owner");
          final Transaction _result;
          // moveToFirst is false on an empty result, and null is posted. If several rows share the
          // doc_number, only the first one SQLite returns is used, and with no ORDER BY which row
          // that is is not fixed.
          if(_cursor.moveToFirst()) {
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpMerchantVoucher;
            _tmpMerchantVoucher = _cursor.getString(_cursorIndexOfMerchantVoucher);
            final String _tmpCustomerVoucher;
            _tmpCustomerVoucher = _cursor.getString(_cursorIndexOfCustomerVoucher);
            final String _tmpDocNumber;
            _tmpDocNumber = _cursor.getString(_cursorIndexOfDocNumber);
            final String _tmpDocNumberSitef;
            _tmpDocNumberSitef = _cursor.getString(_cursorIndexOfDocNumberSitef);
            final String _tmpDocNumberFepas;
            _tmpDocNumberFepas = _cursor.getString(_cursorIndexOfDocNumberFepas);
            final Double _tmpValue;
            if (_cursor.isNull(_cursorIndexOfValue)) {
              _tmpValue = null;
            } else {
              _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
            }
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            final Date _tmpDate;
            _tmpDate = __dateConverter.fromTimestamp(_tmp);
            final String _tmpEntity;
            _tmpEntity = _cursor.getString(_cursorIndexOfEntity);
            final String _tmpCardNumber;
            _tmpCardNumber = _cursor.getString(_cursorIndexOfCardNumber);
            final String _tmpAuthority;
            _tmpAuthority = _cursor.getString(_cursorIndexOfAuthority);
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCardType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfCardType);
            }
            final GsurfSC3CardType _tmpCardType;
            _tmpCardType = __gsurfSC3CardTypeConverter.toGsurfSC3CardType(_tmp_1);
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfPaymentType)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfPaymentType);
            }
            final GsurfSC3PaymentType _tmpPaymentType;
            _tmpPaymentType = __gsurfSC3PaymentTypeConverter.toGsurfSC3PaymentType(_tmp_2);
            final Integer _tmpInstallments;
            if (_cursor.isNull(_cursorIndexOfInstallments)) {
              _tmpInstallments = null;
            } else {
              _tmpInstallments = _cursor.getInt(_cursorIndexOfInstallments);
            }
            final String _tmpModality;
            _tmpModality = _cursor.getString(_cursorIndexOfModality);
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfTransactionType)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfTransactionType);
            }
            final GsurfSC3TransactionType _tmpTransactionType;
            _tmpTransactionType = __gsurfSC3TransactionTypeConverter.toGsurfSC3TransactionType(_tmp_3);
            final String _tmpConfirmationData;
            _tmpConfirmationData = _cursor.getString(_cursorIndexOfConfirmationData);
            final Integer _tmpTransactionState;
            if (_cursor.isNull(_cursorIndexOfTransactionState)) {
              _tmpTransactionState = null;
            } else {
              _tmpTransactionState = _cursor.getInt(_cursorIndexOfTransactionState);
            }
            final String _tmpCardDue;
            _tmpCardDue = _cursor.getString(_cursorIndexOfCardDue);
            final String _tmpCardPAN;
            _tmpCardPAN = _cursor.getString(_cursorIndexOfCardPAN);
            final String _tmpCardOwnerName;
            _tmpCardOwnerName = _cursor.getString(_cursorIndexOfCardOwnerName);
            final String _tmpCardOwner;
            _tmpCardOwner = _cursor.getString(_cursorIndexOfCardOwner);
            // One object is built from the first row; any further rows in the cursor are ignored.
            _result = new Transaction(_tmpId,_tmpMerchantVoucher,_tmpCustomerVoucher,_tmpDocNumber,_tmpDocNumberSitef,_tmpDocNumberFepas,_tmpValue,_tmpDate,_tmpEntity,_tmpCardNumber,_tmpAuthority,_tmpCardType,_tmpPaymentType,_tmpInstallments,_tmpModality,_tmpTransactionType,_tmpConfirmationData,_tmpTransactionState,_tmpCardDue,_tmpCardPAN,_tmpCardOwnerName,_tmpCardOwner);
          } else {
            // No match yields null rather than an exception, so observers must handle a null
            // value.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<Transaction> queryByDocNumberSitef(final String docNumber) {
    final String _sql = "SELECT * FROM `transaction` WHERE doc_number_sitef = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL and never matches, so the result is null.
    if (docNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, docNumber);
    }
    return new ComputableLiveData<Transaction>() {
      private Observer _observer;

      @Override
      protected Transaction compute() {
        if (_observer == null) {
          _observer = new Observer("transaction") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfMerchantVoucher = _cursor.getColumnIndexOrThrow("merchant_voucher");
          final int _cursorIndexOfCustomerVoucher = _cursor.getColumnIndexOrThrow("customer_voucher");
          final int _cursorIndexOfDocNumber = _cursor.getColumnIndexOrThrow("doc_number");
          final int _cursorIndexOfDocNumberSitef = _cursor.getColumnIndexOrThrow("doc_number_sitef");
          final int _cursorIndexOfDocNumberFepas = _cursor.getColumnIndexOrThrow("doc_number_fepas");
          final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfEntity = _cursor.getColumnIndexOrThrow("entity");
          final int _cursorIndexOfCardNumber = _cursor.getColumnIndexOrThrow("card_number");
          final int _cursorIndexOfAuthority = _cursor.getColumnIndexOrThrow("authority");
          final int _cursorIndexOfCardType = _cursor.getColumnIndexOrThrow("card_type");
          final int _cursorIndexOfPaymentType = _cursor.getColumnIndexOrThrow("payment_type");
          final int _cursorIndexOfInstallments = _cursor.getColumnIndexOrThrow("installments");
          final int _cursorIndexOfModality = _cursor.getColumnIndexOrThrow("modality");
          final int _cursorIndexOfTransactionType = _cursor.getColumnIndexOrThrow("transaction_type");
          final int _cursorIndexOfConfirmationData = _cursor.getColumnIndexOrThrow("confirmation_data");
          final int _cursorIndexOfTransactionState = _cursor.getColumnIndexOrThrow("transaction_state");
          final int _cursorIndexOfCardDue = _cursor.getColumnIndexOrThrow("card_due");
          final int _cursorIndexOfCardPAN = _cursor.getColumnIndexOrThrow("card_pan");
          final int _cursorIndexOfCardOwnerName = _cursor.getColumnIndexOrThrow("card_owner_name");
          final int _cursorIndexOfCardOwner = _cursor.getColumnIndexOrThrow("card_owner");
          final Transaction _result;
          // Picks the first matching row, or null when none matches, by the same rule as
          // queryByDocNumber.
          if(_cursor.moveToFirst()) {
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpMerchantVoucher;
            _tmpMerchantVoucher = _cursor.getString(_cursorIndexOfMerchantVoucher);
            final String _tmpCustomerVoucher;
            _tmpCustomerVoucher = _cursor.getString(_cursorIndexOfCustomerVoucher);
            final String _tmpDocNumber;
            _tmpDocNumber = _cursor.getString(_cursorIndexOfDocNumber);
            final String _tmpDocNumberSitef;
            _tmpDocNumberSitef = _cursor.getString(_cursorIndexOfDocNumberSitef);
            final String _tmpDocNumberFepas;
            _tmpDocNumberFepas = _cursor.getString(_cursorIndexOfDocNumberFepas);
            final Double _tmpValue;
            if (_cursor.isNull(_cursorIndexOfValue)) {
              _tmpValue = null;
            } else {
              _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
            }
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            final Date _tmpDate;
            _tmpDate = __dateConverter.fromTimestamp(_tmp);
            final String _tmpEntity;
            _tmpEntity = _cursor.getString(_cursorIndexOfEntity);
            final String _tmpCardNumber;
            _tmpCardNumber = _cursor.getString(_cursorIndexOfCardNumber);
            final String _tmpAuthority;
            _tmpAuthority = _cursor.getString(_cursorIndexOfAuthority);
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCardType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfCardType);
            }
            final GsurfSC3CardType _tmpCardType;
            _tmpCardType = __gsurfSC3CardTypeConverter.toGsurfSC3CardType(_tmp_1);
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfPaymentType)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfPaymentType);
            }
            final GsurfSC3PaymentType _tmpPaymentType;
            _tmpPaymentType = __gsurfSC3PaymentTypeConverter.toGsurfSC3PaymentType(_tmp_2);
            final Integer _tmpInstallments;
            if (_cursor.isNull(_cursorIndexOfInstallments)) {
              _tmpInstallments = null;
            } else {
              _tmpInstallments = _cursor.getInt(_cursorIndexOfInstallments);
            }
            final String _tmpModality;
            _tmpModality = _cursor.getString(_cursorIndexOfModality);
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfTransactionType)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfTransactionType);
            }
            final GsurfSC3TransactionType _tmpTransactionType;
            _tmpTransactionType = __gsurfSC3TransactionTypeConverter.toGsurfSC3TransactionType(_tmp_3);
            final String _tmpConfirmationData;
            _tmpConfirmationData = _cursor.getString(_cursorIndexOfConfirmationData);
            final Integer _tmpTransactionState;
            if (_cursor.isNull(_cursorIndexOfTransactionState)) {
              _tmpTransactionState = null;
            } else {
              _tmpTransactionState = _cursor.getInt(_cursorIndexOfTransactionState);
            }
            final String _tmpCardDue;
            _tmpCardDue = _cursor.getString(_cursorIndexOfCardDue);
            final String _tmpCardPAN;
            _tmpCardPAN = _cursor.getString(_cursorIndexOfCardPAN);
            final String _tmpCardOwnerName;
            _tmpCardOwnerName = _cursor.getString(_cursorIndexOfCardOwnerName);
            final String _tmpCardOwner;
            _tmpCardOwner = _cursor.getString(_cursorIndexOfCardOwner);
            // The object is built from the whole row, not just the Sitef column used to find it.
            _result = new Transaction(_tmpId,_tmpMerchantVoucher,_tmpCustomerVoucher,_tmpDocNumber,_tmpDocNumberSitef,_tmpDocNumberFepas,_tmpValue,_tmpDate,_tmpEntity,_tmpCardNumber,_tmpAuthority,_tmpCardType,_tmpPaymentType,_tmpInstallments,_tmpModality,_tmpTransactionType,_tmpConfirmationData,_tmpTransactionState,_tmpCardDue,_tmpCardPAN,_tmpCardOwnerName,_tmpCardOwner);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the one-argument pooled query once this LiveData object is collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<Transaction> queryByDocNumberFepas(final String docNumber) {
    final String _sql = "SELECT * FROM `transaction` WHERE doc_number_fepas = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (docNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, docNumber);
    }
    return new ComputableLiveData<Transaction>() {
      private Observer _observer;

      @Override
      protected Transaction compute() {
        if (_observer == null) {
          _observer = new Observer("transaction") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfMerchantVoucher = _cursor.getColumnIndexOrThrow("merchant_voucher");
          final int _cursorIndexOfCustomerVoucher = _cursor.getColumnIndexOrThrow("customer_voucher");
          final int _cursorIndexOfDocNumber = _cursor.getColumnIndexOrThrow("doc_number");
          final int _cursorIndexOfDocNumberSitef = _cursor.getColumnIndexOrThrow("doc_number_sitef");
          final int _cursorIndexOfDocNumberFepas = _cursor.getColumnIndexOrThrow("doc_number_fepas");
          final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfEntity = _cursor.getColumnIndexOrThrow("entity");
          final int _cursorIndexOfCardNumber = _cursor.getColumnIndexOrThrow("card_number");
          final int _cursorIndexOfAuthority = _cursor.getColumnIndexOrThrow("authority");
          final int _cursorIndexOfCardType = _cursor.getColumnIndexOrThrow("card_type");
          final int _cursorIndexOfPaymentType = _cursor.getColumnIndexOrThrow("payment_type");
          final int _cursorIndexOfInstallments = _cursor.getColumnIndexOrThrow("installments");
          final int _cursorIndexOfModality = _cursor.getColumnIndexOrThrow("modality");
          final int _cursorIndexOfTransactionType = _cursor.getColumnIndexOrThrow("transaction_type");
          final int _cursorIndexOfConfirmationData = _cursor.getColumnIndexOrThrow("confirmation_data");
          final int _cursorIndexOfTransactionState = _cursor.getColumnIndexOrThrow("transaction_state");
          final int _cursorIndexOfCardDue = _cursor.getColumnIndexOrThrow("card_due");
          final int _cursorIndexOfCardPAN = _cursor.getColumnIndexOrThrow("card_pan");
          final int _cursorIndexOfCardOwnerName = _cursor.getColumnIndexOrThrow("card_owner_name");
          final int _cursorIndexOfCardOwner = _cursor.getColumnIndexOrThrow("card_owner");
          final Transaction _result;
          // If more than one row has this doc_number_fepas, only the first one returned is used.
          if(_cursor.moveToFirst()) {
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpMerchantVoucher;
            _tmpMerchantVoucher = _cursor.getString(_cursorIndexOfMerchantVoucher);
            final String _tmpCustomerVoucher;
            _tmpCustomerVoucher = _cursor.getString(_cursorIndexOfCustomerVoucher);
            final String _tmpDocNumber;
            _tmpDocNumber = _cursor.getString(_cursorIndexOfDocNumber);
            final String _tmpDocNumberSitef;
            _tmpDocNumberSitef = _cursor.getString(_cursorIndexOfDocNumberSitef);
            final String _tmpDocNumberFepas;
            _tmpDocNumberFepas = _cursor.getString(_cursorIndexOfDocNumberFepas);
            final Double _tmpValue;
            if (_cursor.isNull(_cursorIndexOfValue)) {
              _tmpValue = null;
            } else {
              _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
            }
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            final Date _tmpDate;
            _tmpDate = __dateConverter.fromTimestamp(_tmp);
            final String _tmpEntity;
            _tmpEntity = _cursor.getString(_cursorIndexOfEntity);
            final String _tmpCardNumber;
            _tmpCardNumber = _cursor.getString(_cursorIndexOfCardNumber);
            final String _tmpAuthority;
            _tmpAuthority = _cursor.getString(_cursorIndexOfAuthority);
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCardType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfCardType);
            }
            final GsurfSC3CardType _tmpCardType;
            _tmpCardType = __gsurfSC3CardTypeConverter.toGsurfSC3CardType(_tmp_1);
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfPaymentType)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfPaymentType);
            }
            final GsurfSC3PaymentType _tmpPaymentType;
            _tmpPaymentType = __gsurfSC3PaymentTypeConverter.toGsurfSC3PaymentType(_tmp_2);
            final Integer _tmpInstallments;
            if (_cursor.isNull(_cursorIndexOfInstallments)) {
              _tmpInstallments = null;
            } else {
              _tmpInstallments = _cursor.getInt(_cursorIndexOfInstallments);
            }
            final String _tmpModality;
            _tmpModality = _cursor.getString(_cursorIndexOfModality);
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfTransactionType)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfTransactionType);
            }
            final GsurfSC3TransactionType _tmpTransactionType;
            _tmpTransactionType = __gsurfSC3TransactionTypeConverter.toGsurfSC3TransactionType(_tmp_3);
            final String _tmpConfirmationData;
            _tmpConfirmationData = _cursor.getString(_cursorIndexOfConfirmationData);
            final Integer _tmpTransactionState;
            if (_cursor.isNull(_cursorIndexOfTransactionState)) {
              _tmpTransactionState = null;
            } else {
              _tmpTransactionState = _cursor.getInt(_cursorIndexOfTransactionState);
            }
            final String _tmpCardDue;
            _tmpCardDue = _cursor.getString(_cursorIndexOfCardDue);
            final String _tmpCardPAN;
            _tmpCardPAN = _cursor.getString(_cursorIndexOfCardPAN);
            final String _tmpCardOwnerName;
            _tmpCardOwnerName = _cursor.getString(_cursorIndexOfCardOwnerName);
            final String _tmpCardOwner;
            _tmpCardOwner = _cursor.getString(_cursorIndexOfCardOwner);
            _result = new Transaction(_tmpId,_tmpMerchantVoucher,_tmpCustomerVoucher,_tmpDocNumber,_tmpDocNumberSitef,_tmpDocNumberFepas,_tmpValue,_tmpDate,_tmpEntity,_tmpCardNumber,_tmpAuthority,_tmpCardType,_tmpPaymentType,_tmpInstallments,_tmpModality,_tmpTransactionType,_tmpConfirmationData,_tmpTransactionState,_tmpCardDue,_tmpCardPAN,_tmpCardOwnerName,_tmpCardOwner);
          } else {
            // No match posts null.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<Transaction> getLastTransaction() {
    // In SQLite NULL sorts below every number, so with DESC a row with a NULL id comes last and is
    // never picked while any numbered row exists.
    final String _sql = "SELECT * FROM `transaction` ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<Transaction>() {
      private Observer _observer;

      @Override
      protected Transaction compute() {
        if (_observer == null) {
          _observer = new Observer("transaction") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfMerchantVoucher = _cursor.getColumnIndexOrThrow("merchant_voucher");
          final int _cursorIndexOfCustomerVoucher = _cursor.getColumnIndexOrThrow("customer_voucher");
          final int _cursorIndexOfDocNumber = _cursor.getColumnIndexOrThrow("doc_number");
          final int _cursorIndexOfDocNumberSitef = _cursor.getColumnIndexOrThrow("doc_number_sitef");
          final int _cursorIndexOfDocNumberFepas = _cursor.getColumnIndexOrThrow("doc_number_fepas");
          final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfEntity = _cursor.getColumnIndexOrThrow("entity");
          final int _cursorIndexOfCardNumber = _cursor.getColumnIndexOrThrow("card_number");
          final int _cursorIndexOfAuthority = _cursor.getColumnIndexOrThrow("authority");
          final int _cursorIndexOfCardType = _cursor.getColumnIndexOrThrow("card_type");
          final int _cursorIndexOfPaymentType = _cursor.getColumnIndexOrThrow("payment_type");
          final int _cursorIndexOfInstallments = _cursor.getColumnIndexOrThrow("installments");
          final int _cursorIndexOfModality = _cursor.getColumnIndexOrThrow("modality");
          final int _cursorIndexOfTransactionType = _cursor.getColumnIndexOrThrow("transaction_type");
          final int _cursorIndexOfConfirmationData = _cursor.getColumnIndexOrThrow("confirmation_data");
          final int _cursorIndexOfTransactionState = _cursor.getColumnIndexOrThrow("transaction_state");
          final int _cursorIndexOfCardDue = _cursor.getColumnIndexOrThrow("card_due");
          final int _cursorIndexOfCardPAN = _cursor.getColumnIndexOrThrow("card_pan");
          final int _cursorIndexOfCardOwnerName = _cursor.getColumnIndexOrThrow("card_owner_name");
          final int _cursorIndexOfCardOwner = _cursor.getColumnIndexOrThrow("card_owner");
          final Transaction _result;
          // An empty table makes moveToFirst false, and the LiveData holds null.
          if(_cursor.moveToFirst()) {
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpMerchantVoucher;
            _tmpMerchantVoucher = _cursor.getString(_cursorIndexOfMerchantVoucher);
            final String _tmpCustomerVoucher;
            _tmpCustomerVoucher = _cursor.getString(_cursorIndexOfCustomerVoucher);
            final String _tmpDocNumber;
            _tmpDocNumber = _cursor.getString(_cursorIndexOfDocNumber);
            final String _tmpDocNumberSitef;
            _tmpDocNumberSitef = _cursor.getString(_cursorIndexOfDocNumberSitef);
            final String _tmpDocNumberFepas;
            _tmpDocNumberFepas = _cursor.getString(_cursorIndexOfDocNumberFepas);
            final Double _tmpValue;
            if (_cursor.isNull(_cursorIndexOfValue)) {
              _tmpValue = null;
            } else {
              _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
            }
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            final Date _tmpDate;
            _tmpDate = __dateConverter.fromTimestamp(_tmp);
            final String _tmpEntity;
            _tmpEntity = _cursor.getString(_cursorIndexOfEntity);
            final String _tmpCardNumber;
            _tmpCardNumber = _cursor.getString(_cursorIndexOfCardNumber);
            final String _tmpAuthority;
            _tmpAuthority = _cursor.getString(_cursorIndexOfAuthority);
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCardType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfCardType);
            }
            final GsurfSC3CardType _tmpCardType;
            _tmpCardType = __gsurfSC3CardTypeConverter.toGsurfSC3CardType(_tmp_1);
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfPaymentType)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfPaymentType);
            }
            final GsurfSC3PaymentType _tmpPaymentType;
            _tmpPaymentType = __gsurfSC3PaymentTypeConverter.toGsurfSC3PaymentType(_tmp_2);
            final Integer _tmpInstallments;
            if (_cursor.isNull(_cursorIndexOfInstallments)) {
              _tmpInstallments = null;
            } else {
              _tmpInstallments = _cursor.getInt(_cursorIndexOfInstallments);
            }
            final String _tmpModality;
            _tmpModality = _cursor.getString(_cursorIndexOfModality);
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfTransactionType)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfTransactionType);
            }
            final GsurfSC3TransactionType _tmpTransactionType;
            _tmpTransactionType = __gsurfSC3TransactionTypeConverter.toGsurfSC3TransactionType(_tmp_3);
            final String _tmpConfirmationData;
            _tmpConfirmationData = _cursor.getString(_cursorIndexOfConfirmationData);
            final Integer _tmpTransactionState;
            if (_cursor.isNull(_cursorIndexOfTransactionState)) {
              _tmpTransactionState = null;
            } else {
              _tmpTransactionState = _cursor.getInt(_cursorIndexOfTransactionState);
            }
            final String _tmpCardDue;
            _tmpCardDue = _cursor.getString(_cursorIndexOfCardDue);
            final String _tmpCardPAN;
            _tmpCardPAN = _cursor.getString(_cursorIndexOfCardPAN);
            final String _tmpCardOwnerName;
            _tmpCardOwnerName = _cursor.getString(_cursorIndexOfCardOwnerName);
            final String _tmpCardOwner;
            _tmpCardOwner = _cursor.getString(_cursorIndexOfCardOwner);
            // LIMIT 1 means the cursor holds at most one row, so this is the only object built.
            _result = new Transaction(_tmpId,_tmpMerchantVoucher,_tmpCustomerVoucher,_tmpDocNumber,_tmpDocNumberSitef,_tmpDocNumberFepas,_tmpValue,_tmpDate,_tmpEntity,_tmpCardNumber,_tmpAuthority,_tmpCardType,_tmpPaymentType,_tmpInstallments,_tmpModality,_tmpTransactionType,_tmpConfirmationData,_tmpTransactionState,_tmpCardDue,_tmpCardPAN,_tmpCardOwnerName,_tmpCardOwner);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the zero-argument pooled query once this LiveData object is collected.
        _statement.release();
      }
    }.getLiveData();
  }
}
