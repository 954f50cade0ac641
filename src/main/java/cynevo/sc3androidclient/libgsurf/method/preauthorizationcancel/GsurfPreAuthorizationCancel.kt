/*
 * Cancels a pre-authorization through the shared transaction helper and reports results through
 * LiveData bound to the activity. The helper is registered with the activity at construction, and
 * its non-null results are logged and copied into this class's LiveData. cancelPreAuthorization
 * stores the name and starts the cancellation. continueTransaction, cancelTransaction and the
 * email and SMS methods then act on that same helper.
 */
package cynevo.sc3androidclient.libgsurf.method.preauthorizationcancel

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cynevo.sc3androidclient.libgsurf.method.commom.transaction.TransactionClass
import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction

class GsurfPreAuthorizationCancel (private val appactivity: AppCompatActivity){

    private val transactionClass by lazy { TransactionClass(appactivity.applicationContext) }
    private val _value = MutableLiveData<ResponseTransaction>()
    val value: LiveData<ResponseTransaction>
        get() = _value

    init {
        transactionClass.commonsProcessTransactions(appactivity)
        transactionClass.value.observe(appactivity, Observer {
            if( it != null) {
                Log.d("responseTransaction", "${it.code} - ${it.response}")
                _value.value = it
            }
        })
    }
// ---------------------------------------------- Pre Authorization Cancel ------------------------------------------

    fun cancelPreAuthorization(name: String): LiveData<ResponseTransaction> {
        // Set before the start call so that the helper already holds the name when the transaction
        // begins.
        transactionClass.nameAdquirente = name
        transactionClass.transactionPreAuthorizationCanceled()
        // The same LiveData is returned on every call, so one observer also sees the results of
        // repeated starts.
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
