/*
 * Inserts a transaction record, then on the main thread passes the launched coroutine scope and
 * the record's id to transactionPreAuthorizationCanceledAction.
 */
package cynevo.sc3androidclient.libgsurf.method.commom.transaction

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

suspend fun TransactionClass.insertAndCancelPreAuthorization() {
    val id = this.presenter.insertTransactionAtDatabase().toInt()
    GlobalScope.launch(Dispatchers.Main) {
        this@insertAndCancelPreAuthorization
            .transactionPreAuthorizationCanceledAction(this, id)

    }
}
