/*
 * Lets an activity start a reversal for a given pinpad, type and date, and follow its responses
 * through one LiveData. Building the object forces the lazy TransactionClass, calls
 * commonsProcessTransactions with the activity and copies each non-null response into value.
 * startReverse must set the pinpad name before it starts the reversal. The send, continue and
 * cancel methods act on that same TransactionClass.
 */
package cynevo.sc3androidclient.libgsurf.method.reverse

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cynevo.sc3androidclient.libgsurf.method.commom.transaction.TransactionClass
import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction

class GsurfReverse(private val appactivity: AppCompatActivity) {
    private val transactionClass: TransactionClass by lazy { TransactionClass(appactivity.applicationContext) }
    private val _value = MutableLiveData<ResponseTransaction>()
    val value: LiveData<ResponseTransaction>
        get() = _value

    init {
        verifyTransaction()
    }

    private fun verifyTransaction() {
        transactionClass.commonsProcessTransactions(appactivity)
        // The activity is the lifecycle owner, so LiveData removes this observer when the activity
        // is destroyed.
        transactionClass.value.observe(appactivity, Observer {
            it?.let {
                Log.d("responseTransaction", "${it.code} - ${it.response}")
                _value.value = it
            }
        })
    }

    fun startReverse(
        name: String,
        type: String,
        year: Int,
        month: Int,
        dayOfMonth: Int
    ): LiveData<ResponseTransaction> {
        transactionClass.nameAdquirente = name
        // The type, year, month and day are passed on unchanged; nothing here checks their range.
        transactionClass.transactionReverse(type, year, month, dayOfMonth)
        // Every call returns the same LiveData, so responses from repeated reversals all arrive in
        // one stream.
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
