/*
 * Observes stored transactions and finishes pending ones. A PENDING row takes the authority of the
 * TransactionClass's current transaction, is set to COMPLETED and is written back through the data
 * source from a coroutine. Null emissions and rows in other states are ignored.
 */
package cynevo.sc3androidclient.libgsurf.method.commom.transaction

import android.util.Log

import androidx.lifecycle.Observer

import cynevo.sc3androidclient.libgsurf.db.entity.Transaction
import cynevo.sc3androidclient.libgsurf.model.SC3TransactionState

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CommonsProcessObserver<T>(val transactionClass: TransactionClass) :
    Observer<Transaction> {
    override fun onChanged(transaction: Transaction?) {
        transaction?.let {
            // A pending transaction is marked completed and stored again
            if (it.transactionState == SC3TransactionState.PENDING.ordinal) {

                // Without a current transaction, the row keeps its own authority.
                if (transactionClass.transaction != null) {
                    it.authority = transactionClass.transaction?.authority
                }

                it.transactionState = SC3TransactionState.COMPLETED.ordinal

                Log.d("TransactionActivity", "Alterando estado da transacao")

                GlobalScope.launch {
                    transactionClass.dataSource.insertTransaction(it)
                }

            }

        }
    }
}
