/*
 * Inserts a transaction record, then on the main thread starts capturing a pre-authorization for a
 * parsed amount, publishing a 400 error if starting fails.
 */
package cynevo.sc3androidclient.libgsurf.method.commom.transaction

import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

suspend fun TransactionClass.insertAndCapturePreAuthorization(value : String) {
    val id = this.presenter.insertTransactionAtDatabase().toInt()
    GlobalScope.launch(Dispatchers.Main) {
        val reg = "[^\\d]".toRegex()
        // Digits are read as cents: "12,34" becomes "1234" and then 12.34, and input without
        // digits throws here.
        val amount = reg.replace(value, "").toDouble() / 100
        if(!this@insertAndCapturePreAuthorization.gsurfClisitef.startCapturePreAuthorization(amount, id)) {
            this@insertAndCapturePreAuthorization._value.value = ResponseTransaction(400, arrayListOf(
                "CAPTURE PRE AUTHORIZATION -- Error"
            ))
        }
    }
}
