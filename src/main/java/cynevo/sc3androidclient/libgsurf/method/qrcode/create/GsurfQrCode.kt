package cynevo.sc3androidclient.libgsurf.method.qrcode.create

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cynevo.sc3androidclient.libgsurf.method.commom.transaction.TransactionClass
import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction

/**
 * Método QrCodeCreate do GSurfApi;
 * Tal método, recebe o valor da transação e o nome do PinPad para realizar a operação de criação de QR Code.
 * O resultado da transação é exposto em um LiveData para ser observado pela UI.
 *
 */
class GsurfQrCode(private val appactivity: AppCompatActivity) {
    /**
     * Instância lazy de TransactionClass, criada com o applicationContext da activity.
     */
    private val transactionClass: TransactionClass by lazy { TransactionClass(appactivity.applicationContext) }
    /**
     * definição dos objetos LiveData que serão referenciados na classe e corresponde a um responseTransaction que por partir de Transactionclass e ter o mesmo contexto poderá ser observado pela UI.
     */
    private val _value = MutableLiveData<ResponseTransaction>()
    /**
     * Read-only view of _value, so callers can observe results but only this class posts them.
     */
    val value: LiveData<ResponseTransaction>
        get() = _value


    /**
     * ao construir a classe, registra o observador da transação
     */
    init {
        // Runs during construction, so the wrapper must be built while the activity can still
        // register observers and before any transaction starts, or early results would not reach
        // _value.
        verifyTransaction()
    }

    /**
     * verifyTransaction - método que verifica o status da transação e atualiza o attributo _value, sempre quando observado.
     */
    private fun verifyTransaction() {
        // Processing setup comes before observing, so the lifecycle observer is attached to a
        // TransactionClass already bound to this activity.
        transactionClass.commonsProcessTransactions(appactivity)
        // Observing with the activity as owner ends the forwarding when the activity is destroyed;
        // results arriving while it is stopped are delivered on its return.
        transactionClass.value.observe(appactivity, Observer {
            // Null emissions are dropped, so _value never holds null after a transaction has
            // posted.
            it?.let {
                Log.d("responseTransaction", "${it.code} - ${it.response}")
                // Plain assignment needs the main thread, which LiveData observers run on.
                _value.value = it
            }
        })
    }

    /**
     * createQrCode - método que define o nome do pinpad (name) e inicia a transação de criação de QR Code com o valor informado.
     *
     * @param valor type String correspondente ao valor da transação
     * @param name type String correspondente ao nome do pinpad
     */
    fun createQrCode(valor: String, name: String): LiveData<ResponseTransaction> {
        // The pinpad name is set before the transaction starts, so the create call uses this name
        // and not an earlier one.
        transactionClass.nameAdquirente = name
        transactionClass.transactionCreateQrPayment(valor)
        // The same LiveData is returned on every call, so one observer sees results of all later
        // transactions.
        return value
    }

    /**
     * continueTransaction = método que envia um result ok para a transação controlada
     * @param response type String correspondente ao comando a ser consumido pela transactionclass
     */
    fun continueTransaction(response: String) {
        transactionClass.resultOk(response)
    }

    /**
     * transactionSendEmail = método para acionar a transactionclass para enviar a transação por email
     */
    fun transactionSendEmail() {
        transactionClass.sendEmailTransaction()
    }

    /**
     * transactionSendSms = método para acionar a transactionclass para enviar a transação por SMS
     */
    fun transactionSendSms() {
        transactionClass.sendSmsTransaction()
    }

    /**
     * cancelTransaction = método para acionar a transactionclass para resultCanceled
     */
    fun cancelTransaction() {
        transactionClass.resultCanceled()
    }

}
