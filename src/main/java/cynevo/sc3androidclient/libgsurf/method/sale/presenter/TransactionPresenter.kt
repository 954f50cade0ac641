/*
 * Wraps a database data source so callers can insert a transaction row and update the last
 * transaction. The data source is built from the given context only when first used.
 */
package cynevo.sc3androidclient.libgsurf.method.sale.presenter

import android.content.Context
import cynevo.sc3androidclient.libgsurf.db.SC3DatabaseDataSource
import cynevo.sc3androidclient.libgsurf.db.entity.Transaction
import cynevo.sc3androidclient.libgsurf.model.SC3TransactionState

/*
 * This class implements a presenter for the transaction service
 */
class TransactionPresenter(
    context: Context
) {

    /*
    * Lazy instantiate SC3 database
    */
    private val sc3Database: SC3DatabaseDataSource by lazy {
        // Built on first access, so creating the presenter does not construct the data source.
        SC3DatabaseDataSource(context)
    }

    fun insertTransactionAtDatabase(
        transaction: Transaction
    ) : Long {
        return this.sc3Database.insertTransaction(
            transaction = transaction
        )
    }

    /**
     * Inserts a blank transaction marked pending and returns the Long from the insert. The state
     * is stored as the enum ordinal, so PENDING is saved as 1.
     */
    fun insertTransactionAtDatabase() : Long {
        return this.insertTransactionAtDatabase(
            Transaction().apply {
                this.transactionState = (
                    SC3TransactionState.PENDING.ordinal
                )
            }
        )
    }

    fun updateLastTransaction(
        transaction: Transaction,
        id: Int
    ) : Unit {
        this.sc3Database.updateLastTransaction(transaction, id)
    }
}
