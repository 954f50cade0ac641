/*
 * Inserts a transaction record, then on the main thread starts a reversal for the given sale type
 * and sale date under that record's id.
 */
package cynevo.sc3androidclient.libgsurf.method.commom.transaction

import com.cynevo.libgsurfsc3.GsurfSC3SaleType

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

suspend fun TransactionClass.insertAndReverse(saleType: GsurfSC3SaleType, saleDate: Date) {
    val id = this.presenter.insertTransactionAtDatabase().toInt()
    GlobalScope.launch(Dispatchers.Main) {
        this@insertAndReverse.gsurfClisitef.startReverse(
            saleType,
            saleDate,
            id
        )
    }
}
