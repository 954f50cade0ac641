/*
 * Runs a pre-authorization through the shared transaction helper and exposes its results as
 * LiveData tied to the given activity. At construction the helper is registered with the activity,
 * and each non-null helper result is logged and then relayed into the exposed LiveData.
 * startPreAuthorization sets the name and starts the transaction. After that, the caller may
 * continue, cancel, or request email or SMS delivery through the same helper.
 */
package cynevo.sc3androidclient.libgsurf.method.preauthorization

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cynevo.sc3androidclient.libgsurf.method.commom.transaction.TransactionClass
import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction

class GsurfPreAuthorization(private val appactivity: AppCompatActivity) {

    private val transactionClass by lazy { TransactionClass(appactivity.applicationContext) }
    private val _value = MutableLiveData<ResponseTransaction>()
    val value: LiveData<ResponseTransaction>
        get() = _value

    init {
        transactionClass.commonsProcessTransactions(appactivity)
        // With the activity as lifecycle owner, results only arrive while the activity is active,
        // and the observer is dropped when the activity is destroyed.
        transactionClass.value.observe(appactivity, Observer {
            if( it != null) {
                Log.d("responseTransaction", "${it.code} - ${it.response}")
                _value.value = it
            }
        })
    }

// ---------------------------------------------- Pre Authorization ------------------------------------------

    fun startPreAuthorization(name: String): LiveData<ResponseTransaction> {
        transactionClass.nameAdquirente = name
        transactionClass.transactionPreAuthorization()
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
