/*
 * Checks SC3DatabaseDataSource and TransactionPresenter on the Room transaction database. Writes
 * go through io on one worker thread; reads come back as LiveData and are awaited by idling the
 * Robolectric main looper. One test inserts a transaction, fills it, reads it by doc number and
 * confirms it, then reopens the file with a second data source. The other builds a version 1 file
 * by hand and reads its row back through the migrated schema.
 */
package cynevo.sc3androidclient.libgsurf.db

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import org.robolectric.RuntimeEnvironment
import com.cynevo.libgsurfsc3.GsurfSC3CardType
import com.cynevo.libgsurfsc3.GsurfSC3PaymentType
import cynevo.sc3androidclient.libgsurf.db.entity.Transaction
import cynevo.sc3androidclient.libgsurf.method.sale.presenter.TransactionPresenter
import cynevo.sc3androidclient.libgsurf.model.SC3TransactionState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

/** The transaction database as the library uses it: Room's calls run off the main thread. */
@RunWith(RobolectricTestRunner::class)
class TransactionDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * One worker thread keeps the writes in order and off the main thread.
     */
    private val worker = Executors.newSingleThreadExecutor()

    /**
     * get blocks the test until the block has run; an exception thrown in it resurfaces wrapped in
     * an ExecutionException.
     */
    private fun <T> io(block: () -> T): T = worker.submit(block).get()

    /**
     * Keeps idling until the first non-null value or 5 seconds have passed. It returns null on
     * timeout, leaving the failure to the caller's assertion, and removes the observer so later
     * emissions do not touch the variable.
     */
    private fun <T> LiveData<T>.await(): T? {
        var value: T? = null
        val observer = Observer<T> { value = it }
        observeForever(observer)
        val end = System.currentTimeMillis() + 5000
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        removeObserver(observer)
        return value
    }

    @Test
    fun pendingTransactionIsFilledReadAndConfirmedAcrossReopening() {
        val presenter = TransactionPresenter(context)
        // The insert returns the new row id as a Long; it is narrowed to Int to match the entity's
        // id.
        val id = io { presenter.insertTransactionAtDatabase() }.toInt()
        io {
            // The entity passes a null state, yet the row read back holds PENDING's ordinal.
            presenter.updateLastTransaction(Transaction(docNumber = "123456", value = 12.5, cardNumber = "************1234",
                cardType = GsurfSC3CardType.CREDIT, paymentType = GsurfSC3PaymentType.CASH, installments = 1,
                confirmationData = "CONF", cardPAN = "5555", cardDue = "1230", transactionState = null), id)
        }

        val source = SC3DatabaseDataSource(context)
        val byDoc = source.queryTransactionByDocNumber("123456").await()!!
        assertEquals(id, byDoc.id)
        assertEquals(12.5, byDoc.value!!, 0.0)
        assertEquals("************1234", byDoc.cardNumber)
        assertEquals(GsurfSC3CardType.CREDIT, byDoc.cardType)
        assertEquals(GsurfSC3PaymentType.CASH, byDoc.paymentType)
        assertEquals("CONF", byDoc.confirmationData)
        assertEquals("5555", byDoc.cardPAN)
        assertEquals("1230", byDoc.cardDue)
        assertEquals(SC3TransactionState.PENDING.ordinal, byDoc.transactionState)

        io { source.updateTransactionState("123456", SC3TransactionState.COMPLETED.ordinal) }
        // A second data source opens the same file again, which Room checks against its identity hash.
        val last = SC3DatabaseDataSource(context).queryLastTransaction().await()!!
        assertEquals(id, last.id)
        assertEquals(SC3TransactionState.COMPLETED.ordinal, last.transactionState)
    }

    @Test
    fun versionOneDatabaseIsMigrated() {
        // The parent directory may not exist yet in Robolectric, so it is created before SQLite
        // opens the file.
        val file = context.getDatabasePath("sc3App.db")
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `transaction` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `merchant_voucher` TEXT, " +
                "`customer_voucher` TEXT, `doc_number` TEXT, `value` REAL, `date` INTEGER, `entity` TEXT, " +
                "`card_number` TEXT, `authority` TEXT, `card_type` INTEGER, `payment_type` INTEGER, " +
                "`installments` INTEGER, `modality` TEXT, `transaction_type` INTEGER)")
            db.execSQL("INSERT INTO `transaction` (doc_number, value) VALUES ('777', 3.0)")
            // Marking the file as version 1 makes Room run its migrations on the next open, rather
            // than treat the file as current.
            db.version = 1
        }

        val migrated = SC3DatabaseDataSource(context).queryTransactionByDocNumber("777").await()
        assertNotNull(migrated)
        assertEquals(3.0, migrated!!.value!!, 0.0)
        // The migration gives existing rows state 1 and empty strings for the text columns it
        // adds.
        assertEquals(1, migrated.transactionState)
        assertEquals("", migrated.docNumberSitef)
        assertEquals("", migrated.cardOwner)
    }
}
