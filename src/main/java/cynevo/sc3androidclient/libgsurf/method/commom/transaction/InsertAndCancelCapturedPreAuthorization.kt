/*
 * Inserts a transaction record, then on the main thread starts cancelling a captured
 * pre-authorization under that record's id.
 */
package cynevo.sc3androidclient.libgsurf.method.commom.transaction

import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

suspend fun TransactionClass.insertAndCancelCapturedPreAuthorization() {
    val id = this.presenter.insertTransactionAtDatabase().toInt()
    GlobalScope.launch(Dispatchers.Main) {
        // Only a false start result is published here, as a 400 ResponseTransaction written to
        // _value.
        if(!this@insertAndCancelCapturedPreAuthorization.gsurfClisitef.startCancelCapturedPreAuthorization(id)) {
            this@insertAndCancelCapturedPreAuthorization._value.value = ResponseTransaction(400, arrayListOf(
                "CANCEL CAPTURED PRE AUTHORIZATION -- Error"
            ))
        }
    }
}
