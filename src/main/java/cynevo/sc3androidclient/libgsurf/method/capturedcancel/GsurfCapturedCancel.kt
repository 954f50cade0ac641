/*
 * Runs the cancellation of a captured pre-authorization through a TransactionClass and republishes
 * its results as LiveData for an activity. The init block performs the common setup and subscribes
 * before any call, so callers then start the cancellation with cancelCaptured and observe what it
 * returns. Later confirming, aborting and receipt steps reuse the same instance.
 */
package cynevo.sc3androidclient.libgsurf.method.capturedcancel

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cynevo.sc3androidclient.libgsurf.method.commom.transaction.TransactionClass
import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction

class GsurfCapturedCancel(private val appactivity: AppCompatActivity) {

    private val transactionClass by lazy {
        TransactionClass(appactivity.applicationContext)
    }

    private val _value = MutableLiveData<ResponseTransaction>()
    // public value expose
    val value: LiveData<ResponseTransaction>
        get() = _value

    init {
        verifyTransaction()
    }

    private fun verifyTransaction() {
        transactionClass.commonsProcessTransactions(appactivity)
        // Results arrive only while the activity is at least started; nulls are ignored rather
        // than forwarded.
        transactionClass.value.observe(appactivity, object : Observer<ResponseTransaction?> {
            override fun onChanged(transaction: ResponseTransaction?) {
                if (transaction != null) {
                    Log.d("responseTransaction", transaction.code.toString() + " - " + transaction.response)
                    _value.value = transaction
                }
            }
        })
    }

    fun cancelCaptured(name: String): LiveData<ResponseTransaction>{
        transactionClass.nameAdquirente = name
        transactionClass.transactionPreAuthorizationCapturedCanceled()
        // The same LiveData is returned on every call, so repeated calls share one stream of
        // results.
        return value
    }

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
