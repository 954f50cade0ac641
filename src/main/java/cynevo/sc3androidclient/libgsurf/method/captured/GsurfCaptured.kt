/*
 * Runs a captured pre-authorization through a TransactionClass and republishes its results as
 * LiveData for an activity. Construction already runs the common setup and subscribes to results,
 * so callers then start the transaction and observe the returned LiveData. Continuing, cancelling
 * and receipt sending all go to the same instance.
 */
package cynevo.sc3androidclient.libgsurf.method.captured

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cynevo.sc3androidclient.libgsurf.method.commom.transaction.TransactionClass
import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction

class GsurfCaptured(private val appactivity: AppCompatActivity) {

    /**
     * Created on first access, which happens in init, so it exists from construction on.
     */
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
        // Bound to the activity's lifecycle; null results are skipped, so value only ever carries
        // non-null transactions.
        transactionClass.value.observe(appactivity, object : Observer<ResponseTransaction?> {
            override fun onChanged(transaction: ResponseTransaction?) {
                if (transaction != null) {
                    Log.d("responseTransaction", transaction.code.toString() + " - " + transaction.response)
                    _value.value = transaction
                }
            }
        })
    }

    fun preAuthorizationCaptured(valor: String, name: String): LiveData<ResponseTransaction>{
        // Assigned before the transaction starts so the name is already in place when it runs.
        transactionClass.nameAdquirente = name
        transactionClass.transactionPreAuthorizationCaptured(valor)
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
