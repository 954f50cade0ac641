package cynevo.sc3androidclient.libgsurf.method.commom.transaction

import android.util.Log
import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Each operation records a transaction on the IO dispatcher, then starts the payment call on the
 * main dispatcher with that id. Only failures are reported here, as a 400 response with one
 * message.
 */
class TransactionClass{


    fun startingSale(value: String){

        GlobalScope.launch(Dispatchers.IO) {

            // Cancellations also insert a new row, so every call gets its own transaction id.
            val transactionId = presenter.insertTransactionAtDatabase().toInt()

            // The id is read before this launch, so the call below never runs without it.
            GlobalScope.launch (Dispatchers.Main){

                // A null or empty paramEfetu uses the startSale overload without that argument.
                if (!paramEfetu.isNullOrEmpty()){

                    // Non-digits are stripped and the result is read as cents: "R$ 12,34" becomes
                    // "1234", which gives 12.34. Input with no digits throws
                    // NumberFormatException.
                    val saleSuccess = gsurfClisitef.startSale(Regex("[^\\d]").replace(value, "").toDouble() / 100,
                        transactionId, paramEfetu)

                    if (!saleSuccess){

                        Log.d("TransactionActivity", "START SALE --- ERROR")
                        val list = ArrayList<String>()
                        list.add("START SALE --- ERROR")

                        // Set on the main dispatcher, like every other result in this class.
                        _value.value = ResponseTransaction(400, list)

                    }

                }else{
                    val saleSuccess = gsurfClisitef.startSale(Regex("[^\\d]").replace(value, "").toDouble() / 100,
                        transactionId)

                    if (!saleSuccess){

                        Log.d("TransactionActivity", "START SALE --- ERROR")
                        val list = ArrayList<String>()
                        list.add("START SALE --- ERROR")

                        _value.value = ResponseTransaction(400, list)

                    }
                }

            }

        }

    }

    fun transactionCancelQrPayment(){

        GlobalScope.launch(Dispatchers.IO) {

            val transactionId = presenter.insertTransactionAtDatabase().toInt()

            GlobalScope.launch(Dispatchers.Main) {

                val cancelSuccess = gsurfClisitef.startCancelQrCodePayment(transactionId)

                if (!cancelSuccess) {

                    val list = ArrayList<String>()
                    list.add("CANCEL QR CODE PAYMENT -- Error")
                    _value.value = ResponseTransaction(400, list)

                }

            }
        }
    }

    fun transactionCreateQrPayment(value: String){

        GlobalScope.launch(Dispatchers.IO) {

            val transactionId = presenter.insertTransactionAtDatabase().toInt()

            GlobalScope.launch(Dispatchers.Main) {

                val qrCodeSuccess = gsurfClisitef.startQrCodePayment(
                    Regex("[^\\d]").replace(value, "").toDouble() / 100,
                    transactionId
                )

                if (!qrCodeSuccess) {

                    val list = ArrayList<String>()
                    list.add("QR CODE PAYMENT -- Error")
                    _value.value = ResponseTransaction(400, list)

                }

            }
        }
    }

    fun transactionPreAuthorization(){

        GlobalScope.launch(Dispatchers.IO) {

            val transactionId = presenter.insertTransactionAtDatabase().toInt()

            GlobalScope.launch(Dispatchers.Main) {

                val preAuthorization = gsurfClisitef.startPreAuthorization(transactionId)

                if (!preAuthorization){

                    val list = ArrayList<String>()
                    list.add("PRE AUTHORIZATION -- Error")
                    _value.value = ResponseTransaction(400, list)

                }

            }

        }

    }

    fun transactionPreAuthorizationCanceled() {

        GlobalScope.launch(Dispatchers.IO) {

            val transactionId = presenter.insertTransactionAtDatabase().toInt()

            GlobalScope.launch(Dispatchers.Main) {

                val cancelPreAuthorization = gsurfClisitef.startCancelPreAuthorization(transactionId)

                if (!cancelPreAuthorization) {


                    val list = ArrayList<String>()
                    list.add("CANCEL PRE AUTHORIZATION -- Error")
                    _value.value = ResponseTransaction(400, list)

                }

            }

        }

    }

}
