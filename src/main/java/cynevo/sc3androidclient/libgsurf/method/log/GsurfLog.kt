/*
 * Wraps the shared transaction helper to run a log transaction for an activity and return its
 * results as LiveData. At construction the helper is registered with the activity, and every
 * non-null helper result is forwarded into this class's own LiveData. Callers start with sendLog,
 * observe the returned LiveData, and then answer with continueTransaction or cancelTransaction.
 */
package cynevo.sc3androidclient.libgsurf.method.log

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cynevo.sc3androidclient.libgsurf.method.commom.transaction.TransactionClass
import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction

class GsurfLog (private val appactivity: AppCompatActivity){
    /**
     * Although declared lazy, the helper is created at construction because init uses it straight
     * away.
     */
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

// ---------------------------------------------- Log ------------------------------------------

    fun sendLog(): LiveData<ResponseTransaction> {
        transactionClass.transactionLog()
        return value
    }
//-------------------------------------------------------------------------------------------

    fun continueTransaction(response: String){
        transactionClass.resultOk(response)
    }
    fun cancelTransaction(){
        transactionClass.resultCanceled()
    }

}
