/*
 * Cancels a QR-code payment through the shared transaction helper and reports its results as
 * LiveData tied to the activity. At construction the helper is registered with the activity, and
 * each non-null helper result is logged and forwarded to the exposed LiveData. qrCodeCancel stores
 * the name and starts the cancellation. The remaining methods pass the caller's follow-up, whether
 * continue, cancel, email or SMS, to that same helper.
 */
package cynevo.sc3androidclient.libgsurf.method.qrcode.cancel

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cynevo.sc3androidclient.libgsurf.method.commom.transaction.TransactionClass
import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction

class GsurfQrCodeCancel(private val appactivity: AppCompatActivity) {
    private val transactionClass by lazy { TransactionClass(appactivity.applicationContext) }
    private val _value = MutableLiveData<ResponseTransaction>()
    val value: LiveData<ResponseTransaction>
        get() = _value

    init {
        transactionClass.commonsProcessTransactions(appactivity)
        transactionClass.value.observe(appactivity, Observer {
            if( it != null) {
                Log.d("responseTransaction", "${it.code} - ${it.response}")
                // The value is set synchronously with setValue, which is allowed here because
                // LiveData calls its observers on the main thread.
                _value.value = it
            }
        })
    }

// ---------------------------------------------- QR Payment Cancel ------------------------------------------

    fun qrCodeCancel(name: String): LiveData<ResponseTransaction> {
        transactionClass.nameAdquirente = name
        transactionClass.transactionCancelQrPayment()
        return value
    }

//-------------------------------------------------------------------------------------------


    fun continueTransaction(response: String){
        transactionClass.resultOk(response)
    }

    fun transactionSendEmail(){
        transactionClass.sendEmailTransaction()
    }
    fun transactionSendSms(){
        transactionClass.sendSmsTransaction()
    }

    fun cancelTransaction(){
        transactionClass.resultCanceled()
    }
}
