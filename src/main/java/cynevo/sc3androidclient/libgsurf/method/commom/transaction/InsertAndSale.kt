/*
 * Inserts a transaction record, then on the main thread starts a sale for an amount parsed from
 * the given text.
 */
package cynevo.sc3androidclient.libgsurf.method.commom.transaction

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

suspend fun TransactionClass.insertAndSale(value : String) {
    val id = this.presenter.insertTransactionAtDatabase().toInt()
    GlobalScope.launch(Dispatchers.Main) {
        val reg = "[^\\d]".toRegex()
        // Digits are read as cents, so "5,00" yields 5.0.
        val amount = reg.replace(value, "").toDouble() / 100
        this@insertAndSale.gsurfClisitef.startSale(amount, id)
    }
}
