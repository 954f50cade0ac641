/*
 * Runs a sale through a TransactionClass and shows each non-null response it produces in one
 * LiveData. Building the object calls commonsProcessTransactions with the activity and begins
 * observing. requestSale sets the pinpad name and starts a sale. initTransaction starts one with
 * caller-supplied JSON, and finishTransaction passes a confirmation code. The NFC methods go to a
 * GsurfNFC that shares the same TransactionClass, and the remaining methods forward the user's
 * choices to it.
 */
package cynevo.sc3androidclient.libgsurf.method.sale

import android.content.Intent
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cynevo.sc3androidclient.libgsurf.method.commom.transaction.TransactionClass
import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction
import cynevo.sc3androidclient.libgsurf.nfc.GsurfNFC

class GsurfSale(private val appactivity: AppCompatActivity) {
    private val transactionClass: TransactionClass by lazy { TransactionClass(appactivity.applicationContext) }
    /**
     * This is created only on the first NFC call. It receives the same TransactionClass, so NFC
     * handling works on the transaction whose responses reach value.
     */
    private val gsurfNFC: GsurfNFC by lazy { GsurfNFC(appactivity, transactionClass) }
    private val _value = MutableLiveData<ResponseTransaction>()
    val value: LiveData<ResponseTransaction>
        get() = _value

    init {
        verifyTransaction()
    }

    fun requestSale(valor: String, name: String): LiveData<ResponseTransaction> {
        // For example, the name PP1 gives {"name" : "PP1"}. The name is inserted exactly as given.
        val jsonName = "{\"name\" : \"$name\"}"

        transactionClass.apply {
            nameAdquirente = name
            startingSale(valor, false, jsonName)
        }
        return value
    }

    /**
     * Unlike requestSale, this takes jsonName from the caller and passes true instead of false as
     * the second argument to startingSale.
     */
    fun initTransaction(valor: String, jsonName: String): LiveData<ResponseTransaction> {
        // The pinpad name is not set here, so the one from an earlier nameAdquirente setting or
        // the default stays in use.
        transactionClass.startingSale(valor, true, jsonName)
        return value
    }

    fun finishTransaction(confirmationFinishSale: Int) {
        // The confirmation code is passed to TransactionClass unchanged, with no check here.
        transactionClass.finishTransaction(confirmationFinishSale)
    }

    private fun verifyTransaction() {
        transactionClass.commonsProcessTransactions(appactivity)
        transactionClass.value.observe(appactivity, Observer {
            // Null responses are dropped, so this path never puts null into value.
            it?.let {
                Log.d("responseTransaction", "${it.code} - ${it.response}")
                _value.value = it
            }
        })
    }

    fun continueTransaction(response: String) {
        transactionClass.resultOk(response)
    }

    fun cancelTransaction() {
        transactionClass.resultCanceled()
    }

    fun transactionSendEmail() {
        transactionClass.sendEmailTransaction()
    }

    fun transactionSendSms() {
        transactionClass.sendSmsTransaction()
    }

    fun initNfcEvent(intent: Intent) {
        gsurfNFC.initNfcEvent(intent)
    }

    fun pauseNfc() {
        gsurfNFC.pauseNFC()
    }

    fun resumeNfc() {
        gsurfNFC.onResumeNfc()
    }

}
