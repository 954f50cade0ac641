/*
 * Links a TransactionClass to an activity and republishes its responses through this class's own
 * LiveData. On construction it calls commonsProcessTransactions with the activity and starts
 * observing the TransactionClass value. Each non-null ResponseTransaction is copied into that
 * LiveData. A caller starts a request with verifyTransaction(name), which sets the acquirer name
 * and calls transactionOther, then reads the result from the returned LiveData. The remaining
 * methods forward straight to TransactionClass.
 */
package cynevo.sc3androidclient.libgsurf.method.verify

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cynevo.sc3androidclient.libgsurf.method.commom.transaction.TransactionClass
import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction

/*
 * This class is responsible for checking transaction status through the TransactionClass.
 */
class GsurfVerifyTransaction(
    private val appactivity: AppCompatActivity
) {

    /*
     * Lazy class instantiate 
     */
    private val transactionClass: TransactionClass by lazy {
        // Uses the application context rather than the activity itself.
        TransactionClass(
            this.appactivity.applicationContext
        )
    }
    
    /*
     * MutableLiveData
     */
    private val _value = MutableLiveData<ResponseTransaction>()
    
    /*
     * LiveData
     */
    val value : LiveData<ResponseTransaction> = _value

    /**
     * Runs during construction, so the observer is registered before any caller can start a
     * request through the public overload.
     */
    init {
        this.verifyTransaction()
    }

    /*
     * Sets the acquirer name and requests the transaction from TransactionClass
     */
    fun verifyTransaction(
        name: String
    ) : LiveData<ResponseTransaction> {
        this.transactionClass.apply {
            this.nameAdquirente = name
            this.transactionOther()
        }

        // Returns the same LiveData on every call; the response arrives later through the
        // observer, not in this return.
        return this.value
    }

    /*
     * Observer of the class TransactionClass response
     */
    private fun verifyTransaction() {
        this.transactionClass.commonsProcessTransactions(
            activity = this.appactivity
        )

        // The observer is bound to the activity lifecycle, so it gets updates only while the
        // activity is active and is removed when the activity is destroyed.
        this.transactionClass
            .value
            .observe(
                this.appactivity,
                Observer { transactionResponse : ResponseTransaction? ->
                    transactionResponse?.let {
                        Log.d(
                            "responseTransaction",
                            "${it.code}" +
                                " - " +
                                "${it.response}"
                        )

                        // Null responses are skipped, so value only carries non-null results;
                        // assigning value this way must happen on the main thread.
                        _value.value = transactionResponse
                    }
                }
            )
    }

    /*
     * Callback for success transaction
     */
    fun continueTransaction(response: String) = this.transactionClass.resultOk(response)

    /*
     * Canceled transaction
     */
    fun cancelTransaction() = this.transactionClass.resultCanceled()

    /*
     * To send the email ticket
     */
    fun transactionSendEmail() = this.transactionClass.sendEmailTransaction()

    /*
     * To send the SMS receipt
     */
    fun transactionSendSms() = this.transactionClass.sendSmsTransaction()

    /*
     * Cancel transaction
     */
    fun cancelarTransacao() = this.transactionClass.cancelarTransaction()

    /*
     * Approve transaction
     */
    fun aprovarTransacao() = this.transactionClass.aprovarTransaction()
}
