/*
 * Starts an NFC sale. A transaction row is inserted first, and its id goes to
 * gsurfClisitef.startSale together with the amount and the configuration. If startSale returns
 * false, a 400 ResponseTransaction with an error is posted to _value.
 */
package cynevo.sc3androidclient.libgsurf.method.commom.transaction

import android.util.Log

import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun TransactionClass.startSaleNfcAfterInsert(){


    val id = presenter.insertTransactionAtDatabase().toInt()


    // The sale value keeps only its digits and is read as cents
    GlobalScope.launch(Dispatchers.Main) {

        // paramEfetu is put before paramConfigNfc only when it has text.
        if(!paramEfetu.isNullOrEmpty()){
            if (!gsurfClisitef.startSale(valorVendaNfc.replace("[^\\d]".toRegex(), "").toDouble()/100, id, paramEfetu + paramConfigNfc)) {
                Log.d("TransactionActivity", "START SALE --- ERROR")
                val error = ArrayList<String>()
                error.add("START SALE --- ERROR")
                _value.value = ResponseTransaction(
                    400,
                    error
                )
            }
        }else {
            if (!gsurfClisitef.startSale(valorVendaNfc.replace("[^\\d]".toRegex(), "").toDouble()/100, id, paramConfigNfc)) {
                Log.d("TransactionActivity", "START SALE --- ERROR")
                val error = ArrayList<String>()
                error.add("START SALE --- ERROR")
                _value.value = ResponseTransaction(
                    400,
                    error
                )
            }
        }


    }

}
