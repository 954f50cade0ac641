/*
 * Lets an activity request a reprint and follow its responses through one LiveData. Building the
 * object forces the lazy TransactionClass, calls commonsProcessTransactions with the activity and
 * copies each non-null response it publishes into value. requestReprint sets the pinpad name, then
 * starts the reprint. The other methods pass the user's choices to that same instance.
 */
package cynevo.sc3androidclient.libgsurf.method.reprint

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cynevo.sc3androidclient.libgsurf.method.commom.transaction.TransactionClass
import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction

class GsurfReprint(private val appactivity: AppCompatActivity) {
    private val transactionClass: TransactionClass by lazy { TransactionClass(appactivity.applicationContext) }
    private val _value = MutableLiveData<ResponseTransaction>()
    val value: LiveData<ResponseTransaction>
        get() = _value

    /**
     * This runs after _value is set up because it comes later in the class; if it were moved above
     * that field, the observer could write to a property that is not yet initialized.
     */
    init {
        verifyTransaction()
    }

    private fun verifyTransaction() {
        transactionClass.commonsProcessTransactions(appactivity)
        transactionClass.value.observe(appactivity, Observer {
            it?.let {
                Log.d("responseTransaction", "${it.code} - ${it.response}")
                _value.value = it
            }
        })
    }

    fun requestReprint(name: String): LiveData<ResponseTransaction> {
        transactionClass.nameAdquirente = name
        transactionClass.transactionReprint()
        // This returns the shared value, not a new LiveData, so a new observer first receives the
        // latest response left by any earlier transaction.
        return value
    }

    fun continueTransaction(response: String) {
        transactionClass.resultOk(response)
    }

    fun transactionSendEmail() {
        transactionClass.sendEmailTransaction()
    }

    fun transactionSendSms() {
        transactionClass.sendSmsTransaction()
    }

    fun cancelTransaction() {
        transactionClass.resultCanceled()
    }

}
