/*
 * Runs card payment operations (sale, reversal, QR-code payment, pre-authorization, reprint, log
 * upload, voucher sending and pending-transaction resolution) through a GsurfSC3Clisitef client,
 * and reports every step to the caller as a status code plus a list of strings on one LiveData.
 * Each public entry method sets transactionType and usually launches a coroutine that inserts a
 * database row before starting the operation on the main thread. The client then calls back
 * through the clisitef* overrides, which turn prompts and results into ResponseTransaction codes;
 * the caller answers with resultOk, continueTransaction or resultCanceled.
 * commonsProcessTransactions must run first because it binds the activity, the client and the SC3
 * instance that almost every other method reads. startingSale also runs configura, which merges
 * JSON settings with the client's current additionalParams before the sale starts.
 */
package cynevo.sc3androidclient.libgsurf.method.commom.transaction

import android.content.Context
import android.os.Handler
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.cynevo.libgsurfsc3.GsurfSC3
import com.cynevo.libgsurfsc3.GsurfSC3CardType
import com.cynevo.libgsurfsc3.GsurfSC3Clisitef
import com.cynevo.libgsurfsc3.GsurfSC3PaymentType
import com.cynevo.libgsurfsc3.GsurfSC3SaleType
import com.cynevo.libgsurfsc3.GsurfSC3Transaction
import com.cynevo.libgsurfsc3.GsurfSC3TransactionType

import cynevo.sc3androidclient.libgsurf.db.SC3DatabaseDataSource
import cynevo.sc3androidclient.libgsurf.db.entity.Transaction
import cynevo.sc3androidclient.libgsurf.method.commom.clisitef.ClisitefListenerTransaction
import cynevo.sc3androidclient.libgsurf.method.sale.presenter.TransactionPresenter
import cynevo.sc3androidclient.libgsurf.model.CardTypeConstant
import cynevo.sc3androidclient.libgsurf.model.PaymentTypeConstant
import cynevo.sc3androidclient.libgsurf.model.SC3AppConstants
import cynevo.sc3androidclient.libgsurf.model.SC3LoginInfo
import cynevo.sc3androidclient.libgsurf.model.SC3TransactionState
import cynevo.sc3androidclient.libgsurf.model.TransactionTypeConstant
import cynevo.sc3androidclient.libgsurf.model.configura.DataSubAcq
import cynevo.sc3androidclient.libgsurf.model.configura.DataSubAcqIndicator
import cynevo.sc3androidclient.libgsurf.model.configura.ParmsClient
import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction
import cynevo.sc3androidclient.libgsurf.repository.RepositoryShared

import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Holds all per-session state in mutable fields, so one instance serves one activity and one
 * operation at a time. transactionType, isNewVersion and committed together decide how the shared
 * callbacks react.
 */
@Suppress("DEPRECATION", "DEPRECATED_IDENTITY_EQUALS")
class TransactionClass(private val androidContext: Context) : ClisitefListenerTransaction() {

    /**
     * Lifecycle owner for the observers in transactionOther. Set only by
     * commonsProcessTransactions, so calling transactionOther first throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var act: AppCompatActivity
    /**
     * Card number from the NFC reader, stored by startSaleNfc and sent back automatically when the
     * client asks for text field 512 during an NFC sale.
     */
    private lateinit var nfcCardNumber : String
    /**
     * Expiry date from the NFC reader, stored by startSaleNfc and sent back automatically for text
     * field 513 during an NFC sale.
     */
    private lateinit var nfcExpireDate: String

    /**
     * Built on first use with the constructor context. It supplies the last-transaction query and
     * the state updates after approval.
     */
    internal val dataSource: SC3DatabaseDataSource by lazy {
        SC3DatabaseDataSource(androidContext)
    }

    /**
     * Read-only view of _value. Every status code this class produces reaches the caller through
     * this LiveData.
     */
    val value : LiveData<ResponseTransaction>
        get() = _value

    /**
     * Read only by the REPRINT path of openSlipActivity, to find a document number when the
     * reprinted transaction carries none.
     */
    private val repositoryShared: RepositoryShared by lazy{
        RepositoryShared(androidContext)
    }

    /**
     * Evaluated once, on the first read, by AutoReturnCondition. When true, openSlipActivity ends
     * by posting code 200.
     */
    private val autoReturn: Boolean by lazy {
        AutoReturnCondition()
    }

    /**
     * When false, a successful sale is committed at once. When true, it is held as pending (code
     * 111) until finishTransaction(1), and a client error outside a transaction posts a fixed 400
     * instead of cancelling. startingSale forces it to true for NFC sales.
     */
    internal var isNewVersion = false
    /**
     * Set by cancelarTransaction and cleared by aprovarTransaction, each only when the client call
     * returns true. The OTHER branch of clisitefTransactionSuccess uses it to choose between the
     * CANCELED and COMPLETED states.
     */
    private var cancelTransaction = false
    /**
     * Each entry method sets this before starting its operation, and clisitefTransactionSuccess,
     * clisitefSaveTransaction and openSlipActivity branch on it. It is nullable because
     * openSlipActivity can copy a null type from the transaction it receives.
     */
    private var transactionType: GsurfSC3TransactionType? = GsurfSC3TransactionType.SALE
    /**
     * Filled by the observer in transactionOther. The OTHER branch of clisitefTransactionSuccess
     * reads it when isNewVersion is false, so the observer must have run before that callback.
     */
    lateinit var transacaoPendente: Transaction
    /**
     * Set from the JSON key coletaNfc only when that key is present. Otherwise it keeps its value
     * from an earlier configura call.
     */
    private var isNfcSale = false


    /**
     * Sub-acquirer fields built from individual JSON keys by fillParams, each encoded as a
     * two-digit id, a two-digit length and the value. It is never reset, so a field given in an
     * earlier call still takes part in later merges.
     */
    private val subAcquire = DataSubAcq()
    /**
     * ParmsClient values taken from individual JSON keys. Like subAcquire it persists across
     * configura calls and is used as the middle priority in fillParmsClient.
     */
    private val parmsClientParsed = ParmsClient()
    /**
     * Shared error flag for the whole configura run. configura resets it to true, and any parsing
     * helper that meets bad input sets it to false; nothing sets it back to true during the run.
     */
    private var configuraSuccessOrFailed = true
    /**
     * Either "CodigoCliente=<codeClient>;" built from the JSON, or empty when the key is absent.
     */
    private lateinit var codeClient : String
    /**
     * Raw paramConfig string from the JSON, searched for the DadosSubAdquirencia, CodigoCliente
     * and ParmsClient sections.
     */
    private lateinit var paramConfig : String
    /**
     * Bracketed, semicolon-terminated list taken from params_nfc, or the built-in default list
     * when that key is missing.
     */
    internal lateinit var paramConfigNfc : String
    /**
     * When not empty, startingSaleTask passes it as the third argument to startSale.
     */
    internal lateinit var paramEfetu: String
    /**
     * Sale amount kept between the NFC prompt in startingSale and the card read in startSaleNfc.
     * startSaleNfc does nothing while it is empty.
     */
    internal var valorVendaNfc: String = ""

    /**
     * Last transaction reported as successful. SMS and email sending use it, and
     * clisitefShowMessage uses it to open the slip after a commit.
     */
    internal var transaction: GsurfSC3Transaction? = null
    /**
     * Updated with setValue on the main thread and with postValue from coroutines.
     */
    internal val _value = MutableLiveData<ResponseTransaction>()
    internal val presenter: TransactionPresenter by lazy {
        TransactionPresenter(androidContext)
    }


    /**
     * Transaction built by transactionEmpty. Once set, openSlipActivity copies its transactionType
     * back on every call.
     */
    private var transactionObj: GsurfSC3Transaction? =  null
    /**
     * Set to true by transactionEmpty.
     */
    private var isObj = false
    /**
     * False while the client shows its loading state. resultCanceled cancels the client process
     * only while this is true.
     */
    private var canBack = true
    /**
     * Approved sales held under isNewVersion. finishTransaction(1) walks this list through
     * approvePendingTransaction.
     */
    private val listTransactionSucess = ArrayList<GsurfSC3Transaction>()
    /**
     * Set after the tap-card prompt. While it is true, resultCanceled reports 400 without
     * cancelling the client process.
     */
    var waitingNfcEvent = false

    /**
     * Entry point that must precede every other operation. It binds the context, the activity, the
     * client (with this object as its listener) and the SC3 instance, enables the virtual PIN pad,
     * and starts observing the last stored transaction for as long as the activity's lifecycle
     * lasts.
     */
    fun commonsProcessTransactions(activity: AppCompatActivity){
        Log.d(LOG_TAG, "commonsProcessTransactions")

        context = androidContext
        act = activity
        // Passes this object as the listener, so the client's prompts and results arrive at the
        // clisitef* overrides below.
        gsurfClisitef = GsurfSC3Clisitef.getInstance(activity, this)
        // sc3 supplies the merchant name and CNPJ that head every 23-item transaction response.
        sc3 = GsurfSC3.getInstance(activity)

        gsurfClisitef.setVirtualPinPad(activity)

        // The observation is tied to the activity passed in and stops when that activity is
        // destroyed.
        dataSource.queryLastTransaction()
            .observe(
                activity, CommonsProcessObserver<Transaction>(this)
            )

    }

    /**
     * Flattens a stored Transaction into a fixed list of 23 strings: the merchant name and CNPJ
     * from sc3, followed by 21 transaction fields, always in the same order. It posts this list
     * with code 201.
     */
    internal fun responseTransaction(transaction : Transaction){
        Log.d(LOG_TAG, "responseTransaction")
        // Consumers read the items by position, so this order must match the other 23-item lists
        // built in this class.
        val response = arrayListOf(
            sc3.merchant.name,
            sc3.merchant.cnpj,
            transaction.merchantVoucher.toString(),
            transaction.customerVoucher.toString(),
            transaction.docNumber.toString(),
            transaction.docNumberSitef.toString(),
            transaction.docNumberFepas.toString(),
            transaction.value.toString(),
            transaction.date.toString(),
            transaction.entity.toString(),
            transaction.cardNumber.toString(),
            transaction.authority.toString(),
            transaction.cardType.toString(),
            transaction.paymentType.toString(),
            transaction.installments.toString(),
            transaction.modality.toString(),
            transaction.transactionType.toString(),
            transaction.confirmationData.toString(),
            transaction.transactionState.toString(),
            transaction.cardDue.toString(),
            transaction.cardPAN.toString(),
            transaction.cardOwnerName.toString(),
            transaction.cardOwner.toString()
        )
         // setValue throws when called off the main thread, so this overload suits only
         // main-thread callers.
         _value.value = ResponseTransaction(201,response)
    }

    /**
     * Same 23-item layout as the overload above, but with a caller-chosen status and postValue.
     * That makes it usable from GlobalScope coroutines such as the OTHER and isNewVersion paths of
     * clisitefTransactionSuccess.
     */
    private fun responseTransaction(status: Int, transaction : Transaction){
        Log.d(LOG_TAG, "responseTransaction")
        val response = arrayListOf(
            sc3.merchant.name,
            sc3.merchant.cnpj,
            transaction.merchantVoucher.toString(),
            transaction.customerVoucher.toString(),
            transaction.docNumber.toString(),
            transaction.docNumberSitef.toString(),
            transaction.docNumberFepas.toString(),
            transaction.value.toString(),
            transaction.date.toString(),
            transaction.entity.toString(),
            transaction.cardNumber.toString(),
            transaction.authority.toString(),
            transaction.cardType.toString(),
            transaction.paymentType.toString(),
            transaction.installments.toString(),
            transaction.modality.toString(),
            transaction.transactionType.toString(),
            transaction.confirmationData.toString(),
            transaction.transactionState.toString(),
            transaction.cardDue.toString(),
            transaction.cardPAN.toString(),
            transaction.cardOwnerName.toString(),
            transaction.cardOwner.toString()
        )
         // postValue delivers on the main thread later. If several values are posted before
         // delivery, LiveData passes on only the last one.
         _value.postValue(ResponseTransaction(status,response))
    }

    /**
     * Marks the operation as SALE before starting, so the callbacks treat the result as a sale.
     * insertAndSale runs in a GlobalScope coroutine on the default dispatcher.
     */
    fun transactionSale(value:String){
        Log.d(LOG_TAG, "INICIANDO VENDA: $value")
        transactionType = GsurfSC3TransactionType.SALE
        GlobalScope.launch {
            insertAndSale(value)
        }
    }

    /**
     * Starts a reversal for a card type and a calendar date. The date is passed on to
     * insertAndReverse on a background coroutine.
     */
    fun transactionReverse(type : String, year : Int, month: Int, dayOfMonth : Int){
        Log.d(LOG_TAG, "INICIANDO ESTORNO")
        transactionType = GsurfSC3TransactionType.REVERSE
        val calendar: Calendar = Calendar.getInstance()
        // Calendar months are zero-based, so month 2 means March. Only the date fields are set, so
        // the hour, minute and second stay those of the current moment.
        calendar.set(year, month, dayOfMonth)
        val reversalDate: Date = calendar.time
        Log.d("##" + "reversaldate", reversalDate.toString())
        // Only the exact text "debit" selects DEBIT. Any other value, including "Debit" or an
        // empty string, selects CREDIT.
        val saleType = if (type == "debit") GsurfSC3SaleType.DEBIT
        else GsurfSC3SaleType.CREDIT

        GlobalScope.launch{
            insertAndReverse(saleType,reversalDate)
        }
    }

    /**
     * Runs synchronously on the caller's thread. A false start result posts 400 at once; success
     * arrives later in the LOG branch of clisitefTransactionSuccess as code 200.
     */
    fun transactionLog(){
        transactionType = GsurfSC3TransactionType.LOG
        Log.d(LOG_TAG,  "SEND TRACE")
        if (!gsurfClisitef.startSendLog()) {
            Log.d(LOG_TAG,"SEND TRACE --- ERROR")
            _value.value = ResponseTransaction(400, arrayListOf("SEND TRACE --- ERROR"))
        }
    }

    /**
     * Success later reaches the REPRINT branch of clisitefTransactionSuccess, which opens the slip
     * for the document being reprinted.
     */
    fun transactionReprint() {
        transactionType = GsurfSC3TransactionType.REPRINT
        Log.d(LOG_TAG,  "REPRINT")
        if (!gsurfClisitef.startPrintVoucher()) {
            _value.value = ResponseTransaction(400, arrayListOf("REPRINT --- ERROR"))
        }
    }

    /**
     * Cancels a QR-code payment. The database insert and the client call happen in
     * transactionCancelQrPaymentTask.
     */
    fun transactionCancelQrPayment() {
        transactionType = GsurfSC3TransactionType.CANCEL_QR_PAYMENT
        Log.d(LOG_TAG,  "CANCEL QR CODE PAYMENT")
        GlobalScope.launch {
            transactionCancelQrPaymentTask()
        }
    }

    /**
     * Accepts only a non-empty value that parses as an integer above zero. Anything else posts
     * 400, except text that is not an integer at all, such as "12.50", where toInt throws
     * NumberFormatException before the check can fail.
     */
    fun transactionCreateQrPayment(value: String) {
        transactionType = GsurfSC3TransactionType.QR_PAYMENT
        Log.d(LOG_TAG,  "QR CODE PAYMENT")
        // The amount is read as cents: the task strips non-digits and divides by 100, so "1250"
        // becomes 12.5.
        if (value != "" && value.toInt() > 0) {
            GlobalScope.launch {
                transactionCreateQrPaymentTask(value)
            }
        } else {
            _value.value = ResponseTransaction(400, arrayListOf("Valor de transação inválido"))
        }
    }


    /**
     * Starts a pre-authorization. Its row insert and the client call run in
     * transactionPreAuthorizationTask.
     */
    fun transactionPreAuthorization(){
        transactionType = GsurfSC3TransactionType.PRE_AUTHORIZATION
        Log.d(LOG_TAG,  "PRE AUTHORIZATION")
        GlobalScope.launch {
            transactionPreAuthorizationTask()
        }
    }

    /**
     * Cancels a pre-authorization through insertAndCancelPreAuthorization, which runs off the
     * calling thread.
     */
    fun transactionPreAuthorizationCanceled() {
        transactionType = GsurfSC3TransactionType.PRE_AUTHORIZATION_CANCELLED
        Log.d(LOG_TAG,  "CANCEL PRE AUTHORIZATION")
        GlobalScope.launch {
            insertAndCancelPreAuthorization()
        }
    }

    /**
     * Uses the same amount check as the QR payment: empty or non-positive values post 400 without
     * touching the client.
     */
    fun transactionPreAuthorizationCaptured(value: String){
        transactionType = GsurfSC3TransactionType.PRE_AUTHORIZATION_CAPTURED
        Log.d(LOG_TAG,  "CAPTURE PRE AUTHORIZATION")
        if (value != "" && value.toInt() > 0) {
            GlobalScope.launch {
                insertAndCapturePreAuthorization(value)
            }
        } else {
            _value.value = ResponseTransaction(400, arrayListOf("Valor de transação inválido"))
        }
    }

    /**
     * Cancels a captured pre-authorization in a background coroutine.
     */
    fun transactionPreAuthorizationCapturedCanceled() {
        transactionType = GsurfSC3TransactionType.CAPTURED_PRE_AUTHORIZATION_CANCELLED
        Log.d(LOG_TAG,  "CANCEL CAPTURED PRE AUTHORIZATION")
        GlobalScope.launch {
            insertAndCancelCapturedPreAuthorization()
        }
    }

    /**
     * Looks for a pending transaction to resolve. If the client reports none, it posts 202.
     * Otherwise it watches the last stored row and, when that row is PENDING, keeps it in
     * transacaoPendente and posts its 23 fields with code 203.
     */
    fun transactionOther() {

        transactionType = GsurfSC3TransactionType.OTHER
        Log.d(LOG_TAG,  "OTHER")

        // A count of zero or less counts as "no pending", so negative counts take this branch too.
        if ( gsurfClisitef.quantidadeTransacoesPendentes() <= 0){
            _value.value = ResponseTransaction(202,arrayListOf("SEM TRANSAÇÕES PENDENTES"))
        }else{

            val transactionPendente = dataSource.queryLastTransaction()

            // A new anonymous observer is attached on each call and stays registered for act's
            // lifecycle, so it runs again whenever the queried row changes.
            transactionPendente.observe(act, object : Observer<Transaction?>{
                override fun onChanged(transaction: Transaction?) {
                    val state = transaction?.transactionState

                    // The state is stored as an enum ordinal, so it is compared with
                    // PENDING.ordinal. A null row or a null state compares false and nothing is
                    // posted.
                    val pendingTransaction = SC3TransactionState.PENDING.ordinal == state

                    if (pendingTransaction && transaction != null) {
                        transacaoPendente = transaction

                        val response = arrayListOf(
                            sc3.merchant.name,
                            sc3.merchant.cnpj,
                            transaction.merchantVoucher.toString(),
                            transaction.customerVoucher.toString(),
                            transaction.docNumber.toString(),
                            transaction.docNumberSitef.toString(),
                            transaction.docNumberFepas.toString(),
                            transaction.value.toString(),
                            transaction.date.toString(),
                            transaction.entity.toString(),
                            transaction.cardNumber.toString(),
                            transaction.authority.toString(),
                            transaction.cardType.toString(),
                            transaction.paymentType.toString(),
                            transaction.installments.toString(),
                            transaction.modality.toString(),
                            transaction.transactionType.toString(),
                            transaction.confirmationData.toString(),
                            transaction.transactionState.toString(),
                            transaction.cardDue.toString(),
                            transaction.cardPAN.toString(),
                            transaction.cardOwnerName.toString(),
                            transaction.cardOwner.toString()
                        )
                        _value.value = ResponseTransaction(203,response)
                    }
                }
            })
        }
    }

    /**
     * Flags the pending resolution as a cancellation only when the client accepts the request, so
     * a later OTHER success stores the CANCELED state.
     */
    fun cancelarTransaction(){
        if(gsurfClisitef.cancelarTransacoesPendentes()){
            cancelTransaction = true
        }
    }

    /**
     * Clears the cancellation flag only when the client accepts the approval, so a later OTHER
     * success stores the COMPLETED state.
     */
    fun aprovarTransaction() {
        if(gsurfClisitef.finalizaTransacoesPendentes()) {
            cancelTransaction = false
        }
    }

    /**
     * Voucher sending is allowed unless the terminal's sendVoucherType is -1. In that case it
     * posts 401 and returns false, and the SMS and email methods then stop before starting
     * anything.
     */
    private fun verifySendVoucherType() : Boolean{
        var send = true
        if (sc3.terminal.sendVoucherType == -1){
            _value.value = ResponseTransaction(401,
                arrayListOf("As configurações de Envio de Comprovante estão desabilitadas")
            )
            send = false
        }
        return send
    }

    /**
     * Only logged, so no status is posted and the client waits for an answer from elsewhere.
     */
    override fun clisitefShowFloatField(message: String?) {
        Log.d(LOG_TAG, "clisitefShowFloatField")
    }

    /**
     * Copies the client's transaction into a database entity always marked PENDING. For every type
     * except REPRINT, it updates the row whose id the client carries and stores the document
     * number in private shared preferences.
     */
    override fun clisitefSaveTransaction(transaction: GsurfSC3Transaction?) {
        super.clisitefSaveTransaction(transaction)
        Log.d(LOG_TAG, "clisitefSaveTransaction")

        logGsurfSC3Transaction(transaction)

        // A null transaction produces an entity whose fields are all null apart from the PENDING
        // state.
        val mTransaction = Transaction(
            merchantVoucher = transaction?.let {
                it.merchantVoucher
            },

            customerVoucher = transaction?.let {
                it.customerVoucher
            },

            docNumber = transaction?.let {
                it.docNumber
            },

            docNumberSitef = transaction?.let {
                it.docNumberSitef
            },


            docNumberFepas = transaction?.let {
                it.docNumberFepas
            },


            value = transaction?.let {
                it.value
            },

            date = transaction?.let {
                it.date
            },

            entity = transaction?.let {
                it.entity
            },

            cardNumber = transaction?.let {
                it.cardNumber
            },

            authority = transaction?.let {
                it.authority
            },

            cardType = transaction?.let {
                it.cardType
            },

            paymentType = transaction?.let {
                it.paymentType
            },

            installments = transaction?.let {
                it.installments
            },

            modality = transaction?.let {
                it.modality
            },

            transactionType = transaction?.let {
                it.transactionType
            },

            confirmationData = transaction?.let {
                it.confirmationData
            },

            transactionState = SC3TransactionState.PENDING.ordinal,

            cardDue = transaction?.let {
                it.cardDue
            },

            cardPAN = transaction?.let {
                it.cardPAN
            },

            cardOwnerName = transaction?.let {
                it.cardOwnerName
            },

            cardOwner = transaction?.let {
                it.cardOwner
            }
        )

        // A reprint must not overwrite the stored row or the saved last document number.
        if (transactionType != GsurfSC3TransactionType.REPRINT){

            // With a null transaction there is no row id, so the database update is skipped, but
            // the preference write below still runs and stores a null document number.
            transaction?.let {
                GlobalScope.launch(Dispatchers.IO){
                    presenter.updateLastTransaction(mTransaction, it.idTransactionDB)
                }
            }

            // apply writes asynchronously, so a read right after this may not see the new value
            // yet.
            val sharedPref = context.getSharedPreferences(SC3LoginInfo.SHARED_PREF_NAME.value, Context.MODE_PRIVATE)
            with(sharedPref.edit()){
                putString(SC3AppConstants.LAST_TRANSACTION_DOC_NUMBER.value, transaction?.docNumber)
                apply()
            }
        }
    }

    /**
     * Validates the amount, runs configura with the JSON settings, and then either waits for an
     * NFC card (code 100 prompt) or starts a normal sale in the background. Bad amounts and failed
     * configuration post 400 without starting anything.
     */
    fun startingSale(value: String,
                     versaoNova: Boolean,
                     json: String) {
        Log.d(LOG_TAG, "INICIANDO VENDA: $value")
        // Same integer check as the QR payment: "0" or "" post 400, and text that is not an
        // integer makes toInt throw.
        if (value != "" && value.toInt() > 0){
            // configura may rewrite the client's additionalParams and call configure before the
            // sale starts. An empty JSON string skips all parsing and counts as success.
            if (configura(json)){
                // For an NFC sale, the amount is only stored here. startSaleNfc starts the sale
                // once the reader supplies the card data, and new-version behaviour is forced.
                if (isNfcSale){
                    isNewVersion = true
                    valorVendaNfc = value
                    _value.value = ResponseTransaction(100,
                        arrayListOf("Aproxime o cartão no leitor NFC"))
                    waitingNfcEvent = true
                }else{
                    isNewVersion = versaoNova
                    transactionType = GsurfSC3TransactionType.SALE
                    GlobalScope.launch {
                        startingSaleTask(value)
                    }
                }
            }else{
                _value.value = ResponseTransaction(400,
                    arrayListOf("Erro durante o configura"))
            }


        } else {
            _value.value = ResponseTransaction(400, arrayListOf("Valor de transação inválido"))
        }
    }

    /**
     * A value of 1 commits. It sets committed so the next "OK" message opens the slip, asks the
     * client to commit, and then resolves the held sales. Any other value switches the type to
     * OTHER and asks the client to cancel both the running process and the pending transactions.
     */
    fun finishTransaction(confirmationFinishSale: Int) {
        if (confirmationFinishSale == 1) {
            // Set before the commit call so that a completion message the client sends during or
            // after the commit finds it already true.
            committed = true
            gsurfClisitef.commitTransaction()

            // approvePendingTransaction runs on a GlobalScope coroutine, so the held sales are
            // handled after this method returns.
            GlobalScope.launch {
                approvePendingTransaction()
            }
        }else{
            transactionType = GsurfSC3TransactionType.OTHER
            gsurfClisitef.cancelTransactionProcess()
            gsurfClisitef.cancelarTransacoesPendentes()
        }
    }

    /**
     * Adds an approved sale to the list that finishTransaction(1) later resolves.
     */
    private fun savePendingTansaction(transacaoPendente: GsurfSC3Transaction) {
        listTransactionSucess.add(transacaoPendente)
    }

    /**
     * Starts one completePendingTransaction coroutine per held sale that has a document number.
     * Sales without one are skipped.
     */
    private fun approvePendingTransaction(){
        listTransactionSucess.forEach { transaction ->
            if (transaction.docNumber != null){
                GlobalScope.launch {
                    completePendingTransaction(transaction)
                }
            }
        }
    }

    /**
     * Once loading ends, resultCanceled may again cancel the client process.
     */
    override fun clisitefHideLoading() {
        super.clisitefHideLoading()
        Log.d(LOG_TAG, "clisitefHideLoading")
        canBack = true
    }

    /**
     * While loading is shown, resultCanceled only re-posts the current message instead of
     * cancelling.
     */
    override fun clisitefShowLoading() {
        super.clisitefShowLoading()
        Log.d(LOG_TAG, "clisitefShowLoading")
        canBack = false
    }

    /**
     * Posts 101 with a fixed prompt. The client's own message is only logged.
     */
    override fun clisitefShowEmailField(message: String?) {
        super.clisitefShowEmailField(message)
        Log.d(LOG_TAG, "clisitefShowEmailField - $message")
        _value.value = ResponseTransaction(101,arrayListOf("Enviar o email"))
    }

    /**
     * Posts 110 with the client's text. message must not be null, because !! throws
     * NullPointerException. The same holds for the other prompt callbacks below that use
     * message!!.
     */
    override fun clisitefShowPhoneField(message: String?) {
        super.clisitefShowPhoneField(message)
        Log.d(LOG_TAG, "clisitefShowPhoneField - $message")
        _value.value = ResponseTransaction(110,arrayListOf(message!!))
    }

    /**
     * Monetary input prompt, posted as 109. The answer goes back through resultOk.
     */
    override fun clisitefShowMonetaryField(message: String?) {
        super.clisitefShowMonetaryField(message)
        Log.d(LOG_TAG, "clisitefShowMonetaryField - $message")

        _value.value = ResponseTransaction(109,arrayListOf(message!!))

    }

    /**
     * Barcode input prompt, posted as 108 with the client's text.
     */
    override fun clisitefShowBarcodeField(message: String?) {
        super.clisitefShowBarcodeField(message)
        Log.d(LOG_TAG, "clisitefShowBarcodeField - $message")

        _value.value = ResponseTransaction(108, arrayListOf(message!!))
    }

    /**
     * Posts 103 with the QR-code content the client supplied.
     */
    override fun clisitefShowQRCode(message: String?) {
        super.clisitefShowQRCode(message)
        Log.d(LOG_TAG, "clisitefShowQRCode - $message")

        _value.value = ResponseTransaction(103,arrayListOf(message!!))
    }

    /**
     * Posts 107 with the title first and the options after it. For example, title "Tipo" with
     * options ["Debito","Credito"] gives ["Tipo","Debito","Credito"], so option i sits at index i
     * + 1. A null title or null options throw at the !! below.
     */
    override fun clisitefShowMenu(title: String?, options: Array<String>?) {
        super.clisitefShowMenu(title, options)
        Log.d(LOG_TAG, "clisitefShowBarcodeField - $title")

        val list = arrayListOf<String>()
        // The list is freshly created, so clearing it changes nothing. The title is therefore
        // always at index 0.
        list.clear()
        list.add(title!!)
        list.addAll(options!!)

        _value.value = ResponseTransaction(107, list)
    }

    /**
     * Yes/no question, posted as 104 with the client's text.
     */
    override fun clisitefShowYesNoQuestion(message: String?) {
        super.clisitefShowYesNoQuestion(message)
        Log.d(LOG_TAG, "clisitefShowYesNoQuestion - $message")
        _value.value = ResponseTransaction(104,arrayListOf(message!!))
    }

    /**
     * Posts 105 with the prompt and the installment count as text; for example, 12 becomes
     * ["<message>","12"].
     */
    override fun clisitefShowInstallmentsField(message: String?, installments: Int) {
        super.clisitefShowInstallmentsField(message, installments)
        Log.d(LOG_TAG,"clisitefShowInstallmentsField - $message")

        _value.value = ResponseTransaction(105, arrayListOf(message!!, installments.toString()))
    }

    /**
     * Posts 106 with a fixed prompt, ignoring the client's message.
     */
    override fun clisitefShowDateField(message: String?) {
        super.clisitefShowDateField(message)
        Log.d(LOG_TAG,"clisitefShowDateField - $message")

        _value.value = ResponseTransaction(106,arrayListOf("Envie uma data "))
    }

    /**
     * Text input prompt. During an NFC sale, field 512 is answered with the stored card number and
     * field 513 with the stored expiry date, and nothing is posted. Every other field, and every
     * field in a non-NFC sale, is posted as 102 for the caller to answer.
     */
    override fun clisitefShowTextField(fieldId: Int, message: String?) {
        super.clisitefShowTextField(fieldId, message)
        Log.d(LOG_TAG,"clisitefShowTextField - $message")

        when(fieldId){
            512 -> {
                if (isNfcSale){
                    // Answering here needs startSaleNfc to have set nfcCardNumber. Otherwise
                    // reading the lateinit field throws.
                    gsurfClisitef.continueTransactionProcess(true, nfcCardNumber)
                }else{
                    _value.value = ResponseTransaction(102, arrayListOf(message!!))
                }
            }
            513 -> {
                if (isNfcSale){
                    gsurfClisitef.continueTransactionProcess(true, nfcExpireDate)
                }else{
                    _value.value = ResponseTransaction(102, arrayListOf(message!!))
                }
            }

            else -> _value.value = ResponseTransaction(102, arrayListOf(message!!))
        }
    }

    /**
     * During an active transaction, the error is shown as 100 and the client continues with empty
     * input one second later. Outside a transaction, new-version mode posts a fixed 400 and leaves
     * the client running, while the older mode posts the error as 400 and cancels the client
     * process.
     */
    override fun clisitefShowErrorMessage(errorMessage: String?) {
        super.clisitefShowErrorMessage(errorMessage)
        Log.d(LOG_TAG,"clisitefShowErrorMessage")
        Log.d(LOG_TAG,"clisitefShowErrorMessage - error message: $errorMessage")
        // Cancelling is allowed only when no transaction is in progress.
        canBack = !gsurfClisitef.isTransaction
        // A null errorMessage becomes the text "null" here, because toString on a null reference
        // returns "null".
        val message = arrayListOf(errorMessage.toString())

        if (gsurfClisitef.isTransaction){
            // The no-argument Handler binds to the calling thread's Looper, so the delayed block
            // runs on that thread after 1000 ms.
            Handler().postDelayed({
                _value.value = ResponseTransaction(100, message)
                gsurfClisitef.continueTransactionProcess(true,"")

            }, 1000L) // 1 second.
        }else if (isNewVersion){
            _value.value = ResponseTransaction(400,
                arrayListOf("Operação finalizada. Cancele as vendas pendentes ou encerre a sessão")
            )

        } else {
            _value.value = ResponseTransaction(400, message)
            gsurfClisitef.cancelTransactionProcess()
        }

    }

    /**
     * Normally posts the client's text as 100, with null treated as an empty string. Right after a
     * commit, a completion message opens the slip instead and posts nothing here.
     */
    override fun clisitefShowMessage(message: String?) {
        super.clisitefShowMessage(message)

        val text = message ?: ""

        Log.d(LOG_TAG,"clisitefShowMessage - $text")

        val status = arrayListOf(text)

        // The match is case-insensitive and by substring, so any text containing "ok" in any case,
        // "Token" included, counts while committed is true.
        if (committed && (text.contains("OK", ignoreCase = true) || text.contains("Finalizado corretamente", ignoreCase = true))) {
            // With a null transaction, committed stays true and the message falls through to the
            // normal 100 post.
            transaction?.let {
                committed = false
                openSlipActivity(it)
                return
            }

        }
        _value.value = ResponseTransaction(100,status)
    }

    /**
     * Set by finishTransaction(1) and cleared once the slip opens. It links the commit to the next
     * completion message.
     */
    private var committed = false

    /**
     * Result dispatcher keyed on transactionType. REPRINT, SMS, EMAIL, LOG and OTHER each end here
     * with their own response; every other type is treated as an approved payment, which is either
     * committed at once or held pending, depending on isNewVersion.
     */
    override fun clisitefTransactionSuccess(transaction: GsurfSC3Transaction?) {
        Log.d(LOG_TAG,"clisitefTransactionSuccess")

        // OTHER only resolves already-stored transactions, so its data is not logged again.
        if(transactionType != GsurfSC3TransactionType.OTHER){
            logGsurfSC3Transaction(transaction)
        }

        when(transactionType){

            GsurfSC3TransactionType.REPRINT -> {
                openSlipActivity(transaction)
                return
            }

            GsurfSC3TransactionType.SMS -> {
                _value.value = ResponseTransaction(100,
                    arrayListOf("Envio finalizado"))
                return
            }

            GsurfSC3TransactionType.EMAIL -> {
                _value.value = ResponseTransaction(100,
                    arrayListOf("Envio finalizado"))
                return
            }

            GsurfSC3TransactionType.LOG -> {
                _value.value = ResponseTransaction(200,
                    arrayListOf("Log enviado com sucesso"))
                return
            }

            // Resolution of pending transactions. The older mode posts 200 and then, from a
            // coroutine, stores the new state and posts the updated row as 201. The new mode only
            // reports 204.
            GsurfSC3TransactionType.OTHER -> {
                if (!isNewVersion){
                    _value.value = ResponseTransaction(200,
                        arrayListOf("Transações finalizadas"))

                    // For example, after a successful cancelarTransaction this gives
                    // CANCELED.ordinal; after aprovarTransaction it gives COMPLETED.ordinal.
                    val state = if (cancelTransaction) SC3TransactionState.CANCELED.ordinal
                    else SC3TransactionState.COMPLETED.ordinal

                    GlobalScope.launch {
                        // With a null document number, neither the database nor transacaoPendente
                        // changes and no 201 follows the 200.
                        transacaoPendente.docNumber?.let { doc ->
                            dataSource.updateTransactionState(doc,state)
                            transacaoPendente.transactionState = state

                            responseTransaction(201,transacaoPendente)

                        }
                    }
                    return
                }
                _value.value = ResponseTransaction(204,
                    arrayListOf("Todas as vendas pendentes foram canceladas"))
                return
            }

            else -> {}
        }
        // Kept for the voucher senders and for the slip opened by clisitefShowMessage after the
        // commit.
        this.transaction = transaction

        if (!isNewVersion) {
            // The older mode commits straight away. finishTransaction(1) also sets committed, so
            // the slip opens on the next completion message.
            finishTransaction(1)
            // Marks the stored row COMPLETED in the background. It is skipped when the transaction
            // or its document number is null.
            GlobalScope.launch {
                transaction?.docNumber?.let { doc ->
                    dataSource.updateTransactionState(doc, SC3TransactionState.COMPLETED.ordinal)
                }
            }
        }
        else {
            // New-version mode keeps the sale open: 111 tells the caller to confirm with
            // finishTransaction or to start another sale.
            _value.value = ResponseTransaction(111,
                arrayListOf("Aguardando confirmação para finalizar, inicie uma nova venda ou finalize")
            )


            // Positional arguments, in the same order as the named ones in
            // clisitefSaveTransaction, so this must follow the Transaction constructor's parameter
            // order.
            val processingTransacao = Transaction(
                transaction?.let {
                    it.merchantVoucher
                },

                transaction?.let {
                    it.customerVoucher
                },

                transaction?.let {
                    it.docNumber
                },

                transaction?.let {
                    it.docNumberSitef
                },


                transaction?.let {
                    it.docNumberFepas
                },


                transaction?.let {
                    it.value
                },

                transaction?.let {
                    it.date
                },

                transaction?.let {
                    it.entity
                },

                transaction?.let {
                    it.cardNumber
                },

                transaction?.let {
                    it.authority
                },

                transaction?.let {
                    it.cardType
                },

                transaction?.let {
                    it.paymentType
                },

                transaction?.let {
                    it.installments
                },

                transaction?.let {
                    it.modality
                },

                transaction?.let {
                    it.transactionType
                },

                transaction?.let {
                    it.confirmationData
                },

                SC3TransactionState.PENDING.ordinal,

                transaction?.let {
                    it.cardDue
                },

                transaction?.let {
                    it.cardPAN
                },

                transaction?.let {
                    it.cardOwnerName
                },

                transaction?.let {
                    it.cardOwner
                },
            )
            // The sale joins the list that finishTransaction(1) resolves. A null transaction
            // throws NullPointerException here, after the 111 has already been posted.
            savePendingTansaction(transaction!!)

            // Posted with postValue, so the caller receives the 111 first and the 201 with the
            // pending row afterwards.
            responseTransaction(201,processingTransacao)

        }
    }

    /**
     * Answers the current prompt with false and empty input. resultOk instead passes true with the
     * chosen value.
     */
    fun continueTransaction() {
        Log.d(LOG_TAG,"continueTransaction")
        gsurfClisitef.continueTransactionProcess(false, "")
    }

    /**
     * Sends the caller's answer to the client's current prompt, such as a menu choice, typed text,
     * amount or installment count.
     */
    fun resultOk(extraValue: String) {
        Log.d(LOG_TAG,"resultOk")
        Log.d(LOG_TAG,"VALOR SELECIONADO: $extraValue")
        gsurfClisitef.continueTransactionProcess(true, extraValue)
    }

    /**
     * Handles a user cancel. While waiting for an NFC tap it only posts 400. When cancelling is
     * allowed, it cancels the client process and posts 100. During loading, it re-posts the
     * current message as 100, because the client cannot be interrupted then.
     */
    fun resultCanceled() {
        Log.d(LOG_TAG,"resultCanceled")
        val error = ArrayList<String>()
        // Set to true first, then set back to false only on the path that actually cancels the
        // client process.
        stopProcess = true
        if (canBack) {
            if (waitingNfcEvent){
                    error.clear()
                    error.add("Operação cancelada")
                    _value.postValue(ResponseTransaction(400,error))
            }else{
                stopProcess = false
                gsurfClisitef.cancelTransactionProcess()
                error.clear()
                error.add("Operação cancelada")
                _value.postValue(ResponseTransaction(100,error))
            }
        }else{
            // Re-posts the current response text with its brackets removed, so ["Processando"]
            // becomes "Processando" and ["a","b"] becomes "a, b". A value must have been posted
            // before, or !! throws.
            error.add(_value.value!!.response.toString()
                .replace("[","")
                .replace("]",""))

            _value.postValue(ResponseTransaction(100,error))
        }
    }


    /**
     * Fills transactionObj from plain integers in a fixed order: type (which may set the document
     * number), payment type (which may set installments), value, date and card type. Every setter
     * does nothing while transactionObj is null.
     */
    private fun setupTransactionObj(
        transactionType: Int,
        cardType: Int,
        paymentType: Int,
        value: Double,
        installment: Int,
        docNumber: String,
        transactionDate: Date
    ){
        setTransactionType(transactionType,docNumber)
        setPaymentType(paymentType,installment)
        addValueTransactionObj(value)
        setDateTransactionObj(transactionDate)
        setCardType(cardType)

    }

    /**
     * Maps the caller's integer codes to client types. Unknown codes become OTHER, and the
     * document number is applied only for a reversal.
     */
    private fun setTransactionType(transactionType: Int, docNumber: String){
        transactionObj?.let {
            it.transactionType = when (transactionType) {
                TransactionTypeConstant.EXTRA_OBJ_TRANSACTION_TYPE_SALE.value -> {
                    GsurfSC3TransactionType.SALE
                }
                TransactionTypeConstant.EXTRA_OBJ_TRANSACTION_TYPE_REVERSE.value -> {
                    setDocNumber(docNumber)
                    GsurfSC3TransactionType.REVERSE
                }
                else -> {
                    GsurfSC3TransactionType.OTHER
                }
            }
        }
    }

    private fun setDocNumber(docNumber: String){
        transactionObj?.let {
            it.docNumber = docNumber
        }
    }

    /**
     * Unknown payment codes become OTHER. Installments are recorded only for the two installment
     * types, so a cash sale keeps the object's default installment count.
     */
    private fun setPaymentType(paymentType: Int, installment: Int) {
        transactionObj?.let {
            it.paymentType = when (paymentType) {
                PaymentTypeConstant.EXTRA_OBJ_PAYMENT_TYPE_CASH.value -> {
                    GsurfSC3PaymentType.CASH
                }
                PaymentTypeConstant.EXTRA_OBJ_PAYMENT_TYPE_INSTALLMENTS_MERCHANT.value -> {
                    addInstallmentsTransactionObj(installment)
                    GsurfSC3PaymentType.INSTALLMENTS_MERCHANT
                }
                PaymentTypeConstant.EXTRA_OBJ_PAYMENT_TYPE_INSTALLMENTS_AUTHORITY.value -> {
                    addInstallmentsTransactionObj(installment)
                    GsurfSC3PaymentType.INSTALLMENTS_AUTHORITY
                }
                else -> {
                    GsurfSC3PaymentType.OTHER
                }
            }
        }
    }

    /**
     * Values of zero or less become 0; for example, -3 gives 0 and 6 stays 6.
     */
    private fun addInstallmentsTransactionObj(installment: Int) {
        transactionObj?.let {
            it.installments = if(installment <= 0) 0 else installment
        }
    }

    /**
     * Any value that is not above zero becomes 0.0, including NaN, since NaN > 0 is false.
     */
    private fun addValueTransactionObj(value: Double) {
        transactionObj?.let {
            it.value = if (value > 0) value else 0.0
        }
    }

    private fun setDateTransactionObj(date: Date) {
        transactionObj?.let {
            it.date = date
        }
    }

    /**
     * Codes other than debit and credit become OTHER.
     */
    private fun setCardType(cardType: Int) {
        transactionObj?.let {
            it.cardType = when (cardType) {
                CardTypeConstant.EXTRA_OBJ_CARD_TYPE_DEBIT.value -> {
                    GsurfSC3CardType.DEBIT
                }
                CardTypeConstant.EXTRA_OBJ_CARD_TYPE_CREDIT.value -> {
                    GsurfSC3CardType.CREDIT
                }
                else -> {
                    GsurfSC3CardType.OTHER
                }
            }
        }
    }

    /**
     * Builds a fresh transaction from plain parameters, stores a database row, writes the row id
     * into the transaction, and only then starts it on the main thread. The order matters because
     * the client's save callback uses idTransactionDB to update that same row.
     */
    fun transactionEmpty(transactionType: Int,
                         cardType: Int,
                         paymentType: Int,
                         value: Double,
                         installments: Int,
                         docNumber: String,
                         date: Date) {
        // Replaces any earlier object, and openSlipActivity then keeps copying its type on every
        // later call.
        transactionObj =  GsurfSC3Transaction()
        isObj = true
        setupTransactionObj(
            transactionType,
            cardType,
            paymentType,
            value,
            installments,
            docNumber,
            date
        )

        // The insert runs on the IO dispatcher. The nested Main launch starts only after the id is
        // set.
        GlobalScope.launch(Dispatchers.IO) {
            transactionObj?.idTransactionDB = presenter.insertTransactionAtDatabase().toInt()
            GlobalScope.launch(Dispatchers.Main) {
                gsurfClisitef.startTransaction(transactionObj)
            }
        }
    }

    /**
     * Logs each field of a transaction. Card number and PAN keep their last four characters, while
     * due date and owner fields are fully masked. The state line always prints PENDING, whatever
     * state the transaction has.
     */
    fun logGsurfSC3Transaction(transaction: GsurfSC3Transaction?){
        transaction?.let {
            Log.d(LOG_TAG, "merchantVoucher: ${it.merchantVoucher?:""}")
            Log.d(LOG_TAG, "customerVoucher: ${it.customerVoucher?:""}")
            Log.d(LOG_TAG, "docNumber: ${it.docNumber?:""}")
            Log.d(LOG_TAG, "docNumberSitef: ${it.docNumberSitef?:""}")
            Log.d(LOG_TAG, "docNumberFepas: ${it.docNumberFepas?:""}")
            Log.d(LOG_TAG, "value: ${it.value.toString()}")
            Log.d(LOG_TAG, "date: ${it.date.toString()}")
            Log.d(LOG_TAG, "entity: ${it.entity?:""}")
            Log.d(LOG_TAG, "cardNumber: ${maskCardData(it.cardNumber, 4)}")
            Log.d(LOG_TAG, "authority: ${it.authority?:""}")
            Log.d(LOG_TAG, "cardType: ${it.cardType.toString()}")
            Log.d(LOG_TAG, "paymentType: ${it.paymentType.toString()}")
            Log.d(LOG_TAG, "installments: ${it.installments.toString()}")
            Log.d(LOG_TAG, "modality: ${it.modality?:""}")
            Log.d(LOG_TAG, "transactionType: ${it.transactionType.toString()}")
            Log.d(LOG_TAG, "confirmationData: ${it.confirmationData?:""}")
            Log.d(LOG_TAG, "SC3TransactionState: ${(SC3TransactionState.PENDING).name}")
            Log.d(LOG_TAG, "cardDue: ${maskCardData(it.cardDue, 0)}")
            Log.d(LOG_TAG, "cardPAN: ${maskCardData(it.cardPAN, 4)}")
            Log.d(LOG_TAG, "cardOwnerName: ${maskCardData(it.cardOwnerName, 0)}")
            Log.d(LOG_TAG, "cardOwner: ${maskCardData(it.cardOwner, 0)}")
        }
    }

    /**
     * Replaces every character with '*' except the last visibleSuffix ones, which stay visible
     * only when the text is longer than visibleSuffix. For example, "1234567890123456" with 4
     * gives twelve stars and "3456", "1234" with 4 gives "****", and null or empty text gives "".
     */
    private fun maskCardData(data: String?, visibleSuffix: Int): String {
        if (data.isNullOrEmpty()) return ""
        val visible = if (data.length > visibleSuffix) visibleSuffix else 0
        return "*".repeat(data.length - visible) + data.takeLast(visible)
    }


    /**
     * Leads to the receipt view. Normal operations observe the last stored transaction; a reprint
     * observes the row for the reprinted document number. It then adjusts transactionType and,
     * when autoReturn is set, posts 200.
     */
    private fun openSlipActivity(transa: GsurfSC3Transaction?) {
        Log.d(LOG_TAG, "openSlipActivity")

        if (transactionType != GsurfSC3TransactionType.REPRINT) {
            GlobalScope.launch(Dispatchers.Main){
                observeLastTransaction()
            }
        }

        if (transactionType == GsurfSC3TransactionType.REPRINT) {
            transaction = transa

            // A reprint without its own document number falls back to the one repositoryShared
            // loads. A null result from either source throws at the !! below.
            val docNumber = if (transa?.docNumber.isNullOrEmpty()) {
               repositoryShared.loadLastTransaction()
            } else {
                transa?.docNumber
            }

            GlobalScope.launch(Dispatchers.Main){
                observeTransactionByDocNumber(docNumber!!)
            }
        }

        // After a pre-authorization, the type becomes whatever the client reported, so later
        // callbacks follow that type.
        if (transactionType == GsurfSC3TransactionType.PRE_AUTHORIZATION) {
            transactionType = transa?.transactionType
        }

        // Once transactionEmpty has run, its type overrides the one chosen above.
        transactionObj?.let {
            transactionType = it.transactionType
        }

        if (autoReturn){
            _value.value = ResponseTransaction(200, arrayListOf("Sucesso na transação"))
        }
    }

    /**
     * Sets SMS before starting, so the success callback posts "Envio finalizado". Nothing is sent
     * when voucher sending is disabled.
     */
    fun sendSmsTransaction(){
        if (verifySendVoucherType()){
            Log.d(LOG_TAG, "sendSMSTransaction")
            transactionType = GsurfSC3TransactionType.SMS
            gsurfClisitef.startSendVoucherSMS(transaction)
        }
    }


    /**
     * Sends the last transaction's voucher by email. EMAIL is set after the start call, and the
     * success callback then posts "Envio finalizado".
     */
    fun sendEmailTransaction(){
        if (verifySendVoucherType()){
            Log.d(LOG_TAG, "sendSMSTransaction")
            gsurfClisitef.startSendVoucherEmail(transaction)
            transactionType = GsurfSC3TransactionType.EMAIL
        }
    }


    /**
     * Merges three sources into the client's additionalParams: sections inside the JSON's
     * paramConfig, individual JSON keys, and the client's current parameters, in that order of
     * priority. It then calls configure only if no step cleared the flag. An empty string returns
     * true without any parsing.
     */
    private fun configura(configuraNew: String) : Boolean{

        configuraSuccessOrFailed = true

        if (configuraNew.isEmpty()){
            return true
        }
        //Parse json string
        fillParams(configuraNew)

        // Valid JSON text is at least two characters long, such as "{}", so every string that
        // fillParams accepted passes this check.
        if (configuraNew.length > 1){
            //First param DadosSubAdquirencia= ...
            val firstCap = if (paramConfig.contains("DadosSubAdquirencia")){
                // Sub-acquirer data, field by field: the paramConfig section wins, then the
                // individual keys in subAcquire, then the client's current section.
                val fromClientFullJson = extractSubAcqData(separeteAcquisitionField(paramConfig))
                val fromClientParsedJson = extractSubAcqData(separeteAcquisitionField(gsurfClisitef.additionalParams))
                fillDataAdq(fromClientFullJson,subAcquire,fromClientParsedJson)
            } else {
                val dataExtracted = extractSubAcqData(separeteAcquisitionField(gsurfClisitef.additionalParams))
                fillDataAdq(DataSubAcq(),subAcquire,dataExtracted)
            }

            //Second param CodigoCliente=...
            val secondCap = if (paramConfig.contains("CodigoCliente")){
                separeteCodeClientField(paramConfig)
            } else if (codeClient.isNotEmpty()){
                separeteCodeClientField(codeClient)
            } else {
                separeteCodeClientField(gsurfClisitef.additionalParams)
            }

            // "CodigoCliente=" is 14 characters, so this is the length of the value itself. Only
            // 11 or 14 characters pass; for example, "CodigoCliente=12345678901" has length 25,
            // which gives 11.
            val lengthClientCode = secondCap.length - 14

            if ((lengthClientCode !=14) && (lengthClientCode !=11)){
                configuraSuccessOrFailed = false
            }

            //Third param [ParmsClient=...]
            val thirdCap = if (paramConfig.contains("ParmsClient")){
                val fromClientFullJson = extractParmsClientData(separeteParmsClientField(paramConfig))
                val fromClientParsedJson = extractParmsClientData(separeteParmsClientField(gsurfClisitef.additionalParams))
                fillParmsClient(fromClientFullJson,parmsClientParsed,fromClientParsedJson)

            } else {
                val dataExtracted = extractParmsClientData(separeteParmsClientField(gsurfClisitef.additionalParams))
                fillParmsClient(ParmsClient(),parmsClientParsed,dataExtracted)

            }

            // The result looks like
            // "DadosSubAdquirencia=<fields>;CodigoCliente=<code>;[ParmsClient=...];". The third
            // part already carries its own brackets and final ';'.
            gsurfClisitef.additionalParams = "DadosSubAdquirencia=$firstCap;$secondCap;$thirdCap"

            if (configuraSuccessOrFailed){
                gsurfClisitef.configure()
            }
        }

        return configuraSuccessOrFailed


    }

    /**
     * Parses the JSON and fills nameAdquirente, paramConfig, paramEfetu, codeClient, subAcquire,
     * parmsClientParsed, isNfcSale and paramConfigNfc. Individual merchant keys may not be
     * combined with paramConfig, and any such combination or length violation clears the flag.
     * Invalid JSON makes the JSONObject constructor throw JSONException.
     */
    private fun fillParams(jsonName: String) {
        val json = JSONObject(jsonName)

        nameAdquirente = if (json.has("name")) json.getString("name") else ""
        paramConfig = if (json.has("paramConfig")) json.getString("paramConfig") else ""
        paramEfetu = if (json.has("paramEfetu")) json.getString("paramEfetu") else ""
        // With both keys present, codeClient is not assigned at all and the flag is cleared.
        if (json.has("codeClient")) {
            if (json.has("paramConfig")){
                configuraSuccessOrFailed = false
            } else {
                codeClient = "CodigoCliente=${json.getString("codeClient")};"
            }
        } else {
            codeClient = ""
        }

        if (json.has("merchantName")){
            if (json.has("paramConfig")){
                configuraSuccessOrFailed = false
            } else {
                val mName = json.getString("merchantName")

                // Each field is encoded as a two-digit id, a two-digit length and the value; for
                // example, merchantName "Loja" gives "0004Loja". The limit here is 22 characters.
                if (mName.length <= 22){
                    subAcquire.merchantName = "00${getAcqLength(mName.length)}${mName}"
                } else {
                    configuraSuccessOrFailed = false
                }
            }
        }
        if (json.has("address")){
            if (json.has("paramConfig")){
                configuraSuccessOrFailed = false
            } else {
                val address = json.getString("address")

                if (address.length <= 48){
                    // Id 01, at most 48 characters.
                    subAcquire.address = "01${getAcqLength(address.length)}${address}"
                } else {
                    configuraSuccessOrFailed = false
                }
            }
        }

        if (json.has("city")){

            if (json.has("paramConfig")){
                configuraSuccessOrFailed = false
            } else {
                val city = json.getString("city")

                if (city.length <= 13){
                    // Id 02, at most 13 characters; for example, "Recife" gives "0206Recife".
                    subAcquire.city = "02${getAcqLength(city.length)}${city}"
                } else {
                    configuraSuccessOrFailed = false
                }
            }
        }

        if (json.has("uf")){
            if (json.has("paramConfig")) {
                configuraSuccessOrFailed = false
            } else {
                val uf = json.getString("uf")

                // Id 03, at most two characters. The remaining sub-acquirer keys follow the same
                // pattern with their own limits.
                if (json.getString("uf").length <= 2){
                    subAcquire.uf = "03${getAcqLength(uf.length)}${uf}"
                } else {
                    configuraSuccessOrFailed = false
                }
            }
        }

        if (json.has("country")){
            if (json.has("paramConfig")){
                configuraSuccessOrFailed = false
            } else {
                val country = json.getString("country")

                if (json.getString("country").length <= 3){
                    subAcquire.country = "04${getAcqLength(country.length)}${country}"
                } else {
                    configuraSuccessOrFailed = false
                }
            }
        }

        if (json.has("cep")){
            if (json.has("paramConfig")){
                configuraSuccessOrFailed = false
            } else {

                val cep = json.getString("cep")

                if (json.getString("cep").length <= 10){
                    subAcquire.cep = "05${getAcqLength(cep.length)}${cep}"
                } else {
                    configuraSuccessOrFailed = false
                }
            }
        }

        if (json.has("mcc")){
            if (json.has("paramConfig")){
                configuraSuccessOrFailed = false
            } else {

                val mcc = json.getString("mcc")

                if (json.getString("mcc").length <= 4){
                    subAcquire.mcc = "06${getAcqLength(mcc.length)}${mcc}"
                } else {
                    configuraSuccessOrFailed = false
                }
            }
        }

        if (json.has("cnpj")){
            if (json.has("paramConfig")){
                configuraSuccessOrFailed = false
            } else {

                val cnpj = json.getString("cnpj")

                if (json.getString("cnpj").length <= 14){
                    subAcquire.cnpj = "07${getAcqLength(cnpj.length)}${cnpj}"
                } else {
                    configuraSuccessOrFailed = false
                }
            }
        }

        if (json.has("phone")){

            if (json.has("paramConfig")){
                configuraSuccessOrFailed = false
            } else {
                val phone = json.getString("phone")

                if (json.getString("phone").length <= 11){
                    subAcquire.phone = "08${getAcqLength(phone.length)}${phone}"
                } else {
                    configuraSuccessOrFailed = false
                }
            }
        }

        if (json.has("id")){

            if (json.has("paramConfig")){
                configuraSuccessOrFailed = false
            } else {
                val id = json.getString("id")

                if (json.getString("id").length <= 22){
                    subAcquire.id = "09${getAcqLength(id.length)}${id}"
                } else {
                    configuraSuccessOrFailed = false
                }
            }
        }

        if(json.has("email")){

            if (json.has("paramConfig")){
                configuraSuccessOrFailed = false
            } else {
                val email = json.getString("email")
                if (json.getString("email").length <= 99){
                    subAcquire.email = "10${getAcqLength(email.length)}${email}"
                } else {
                    configuraSuccessOrFailed = false
                }
            }
        }

        if (json.has("socialReason")){

            if (json.has("paramConfig")){
                configuraSuccessOrFailed = false
            } else {

                val reason = json.getString("socialReason")

                if (json.getString("socialReason").length <= 60){
                    subAcquire.socialReason = "11${getAcqLength(reason.length)}${reason}"
                } else {
                    configuraSuccessOrFailed = false
                }
            }
        }

        if (json.has("personType")){

            if (json.has("paramConfig")){
                configuraSuccessOrFailed = false
            } else {

                val person = json.getString("personType")

                // Unlike the limits above, personType must be exactly one character, and
                // merchantIdFacilitator below exactly 15.
                if (json.getString("personType").length == 1){
                    subAcquire.personType = "12${getAcqLength(person.length)}${person}"
                } else {
                    configuraSuccessOrFailed = false
                }
            }


        }

        if (json.has("merchantIdFacilitator")){

            if (json.has("paramConfig")){
                configuraSuccessOrFailed = false
            } else {

                val merchant = json.getString("merchantIdFacilitator")

                if (json.getString("merchantIdFacilitator").length == 15){
                    subAcquire.merchantIdFacilitator = "13${getAcqLength(merchant.length)}${merchant}"
                } else {
                    configuraSuccessOrFailed = false
                }
            }
        }

        // The four ParmsClient keys are stored as plain values without id prefixes.
        // fillParmsClient adds the "n=" labels later. Exact lengths apply: 14, 14, 11 and 14.
        if (json.has("cnpj_merchant")){

            if (json.has("paramConfig")){
                errorInConfig()
            } else {

                val cnpjM = json.getString("cnpj_merchant")

                if (cnpjM.length == 14){
                    parmsClientParsed.cnpjMerchant = cnpjM
                } else errorInConfig()
            }
        }
        if (json.has("cnpj_company_developer")){

            if (json.has("paramConfig")){
                errorInConfig()
            } else {
                val cnpjCD = json.getString("cnpj_company_developer")
                if (cnpjCD.length == 14){
                    parmsClientParsed.cnpjCompanyDev = cnpjCD
                } else errorInConfig()
            }
        }

        if (json.has("cpf_device_owner")){

            if (json.has("paramConfig")){
                errorInConfig()
            } else {

                val cpfDO = json.getString("cpf_device_owner")

                if (cpfDO.length == 11){
                    parmsClientParsed.cpfDeviceOwner = cpfDO
                } else errorInConfig()
            }
        }

        if (json.has("cnpj_facilitator")){

            if (json.has("paramConfig")){
                errorInConfig()
            } else {

                val cnpjF = json.getString("cnpj_facilitator")

                if (cnpjF.length == 14){
                    parmsClientParsed.cnpjFacilitator = cnpjF
                } else errorInConfig()
            }
        }

        if (json.has("coletaNfc")){
            // Only the exact string "1" enables the NFC flow. Any other value disables it.
            isNfcSale = json.getString("coletaNfc") == "1"
        }

        // The value is wrapped as "[<params_nfc>];". Without the key, the fixed default list is
        // used in the same form.
        paramConfigNfc = if (json.has("params_nfc")){
            "[${json.getString("params_nfc")}];"
        } else {
            "[7;10;14;17;18;19;20;21;24;27;28;30;31;32;33;36;43;60;61;3003;3004;3031;3041;3203;3319;3320;3349;3582;3583;3626;3652;3675;3759;3006;3007;58];"
        }

    }

    /**
     * Reads the id/length/value fields that follow the 20-character "DadosSubAdquirencia=" prefix.
     * For example, "DadosSubAdquirencia=0004Loja0105Praca" gives merchantName "0004Loja" (pointer
     * 20 to 28) and address "0105Praca" (28 to 37), and the loop then stops at the end of the
     * string. An unknown id or a missing id clears the flag and ends the loop.
     */
    private fun extractSubAcqData(paramConfig: String): DataSubAcq {
        var pointer = 20
        val dadosSubAdqui = DataSubAcq()
        do {

            val id: String
            val len: String

            // When fewer than three characters remain, the id is empty and the else branch fails
            // the parse. Even a section with nothing after the prefix clears the flag.
            if (pointer + 2 < paramConfig.length) {
                id = paramConfig.subSequence(pointer, pointer + 2).toString()
                len = paramConfig.subSequence(pointer + 2, pointer + 4).toString()
            } else {
                id = ""
                len = ""
            }


            when(id){

                "00" -> {
                    val retorno = returnDadosSubAdqui(pointer, paramConfig)
                    dadosSubAdqui.merchantName = "$id$len${retorno.value}"
                    pointer = retorno.pointer
                }
                "01" -> {
                    val retorno = returnDadosSubAdqui(pointer, paramConfig)
                    dadosSubAdqui.address = "$id$len${retorno.value}"
                    pointer = retorno.pointer
                }
                "02" -> {
                    val retorno = returnDadosSubAdqui(pointer, paramConfig)
                    dadosSubAdqui.city = "$id$len${retorno.value}"
                    pointer = retorno.pointer
                }
                "03" -> {
                    val retorno = returnDadosSubAdqui(pointer, paramConfig)
                    dadosSubAdqui.uf = "$id$len${retorno.value}"
                    pointer = retorno.pointer
                }
                "04" -> {
                    val retorno = returnDadosSubAdqui(pointer, paramConfig)
                    dadosSubAdqui.country = "$id$len${retorno.value}"
                    pointer = retorno.pointer
                }
                "05" -> {
                    val retorno = returnDadosSubAdqui(pointer, paramConfig)
                    dadosSubAdqui.cep = "$id$len${retorno.value}"
                    pointer = retorno.pointer
                }
                "06" -> {
                    val retorno = returnDadosSubAdqui(pointer, paramConfig)
                    dadosSubAdqui.mcc = "$id$len${retorno.value}"
                    pointer = retorno.pointer
                }
                "07" -> {
                    val retorno = returnDadosSubAdqui(pointer, paramConfig)
                    dadosSubAdqui.cnpj = "$id$len${retorno.value}"
                    pointer = retorno.pointer
                }
                "08" -> {
                    val retorno = returnDadosSubAdqui(pointer, paramConfig)
                    dadosSubAdqui.phone = "$id$len${retorno.value}"
                    pointer = retorno.pointer
                }
                "09" -> {
                    val retorno = returnDadosSubAdqui(pointer, paramConfig)
                    dadosSubAdqui.id = "$id$len${retorno.value}"
                    pointer = retorno.pointer
                }
                "10" -> {
                    val retorno = returnDadosSubAdqui(pointer, paramConfig)
                    dadosSubAdqui.email = "$id$len${retorno.value}"
                    pointer = retorno.pointer
                }
                "11" -> {
                    val retorno = returnDadosSubAdqui(pointer, paramConfig)
                    dadosSubAdqui.socialReason = "$id$len${retorno.value}"
                    pointer = retorno.pointer
                }
                "12" -> {
                    val retorno = returnDadosSubAdqui(pointer, paramConfig)
                    dadosSubAdqui.personType = "$id$len${retorno.value}"
                    pointer = retorno.pointer
                }
                "13" -> {
                    val retorno = returnDadosSubAdqui(pointer, paramConfig)
                    dadosSubAdqui.merchantIdFacilitator = "$id$len${retorno.value}"
                    pointer = retorno.pointer
                }
                else -> {
                    configuraSuccessOrFailed = false
                    pointer = paramConfig.length
                }
            }

        } while (paramConfig.length > pointer)

        return dadosSubAdqui
    }

    /**
     * Reads one field at pos: the length sits at pos+2..pos+4 and the value follows it. The
     * returned pointer is the end of the value. If the length is not a number, the flag is cleared
     * and the pointer is moved to the end of the string so the caller's loop stops.
     */
    private fun returnDadosSubAdqui(pos: Int, additionalParam: String): DataSubAcqIndicator{

        val returnParamsAcq = DataSubAcqIndicator(
            pointer = additionalParam.length,
            value = ""
        )

        val startPos = pos + 4
        try {
            val len: String = additionalParam.subSequence(pos + 2, startPos).toString()
            val endPos = startPos + len.toInt()
            returnParamsAcq.value = additionalParam.subSequence(startPos, endPos).toString()
            returnParamsAcq.pointer = endPos

        }catch (e: NumberFormatException){
            configuraSuccessOrFailed = false
        }
        return returnParamsAcq
    }

    /**
     * Returns the text from "DadosSubAdquirencia" up to, but not including, the first following
     * ';'. With no ';' after the marker, it returns "" and clears the flag.
     */
    private fun separeteAcquisitionField(paramConfig: String): String {

        val postDadosSubAdqui = paramConfig.indexOf("DadosSubAdquirencia")
        val dadosSubAdqui = paramConfig.substring(postDadosSubAdqui)
        return if (dadosSubAdqui.contains(";")) dadosSubAdqui.substring(0, dadosSubAdqui.indexOf(";"))
        else {
            configuraSuccessOrFailed = false
            ""
        }
    }

    /**
     * Returns the text from "CodigoCliente" up to the next ';', without that ';'. With no ';', it
     * returns "" and clears the flag.
     */
    private fun separeteCodeClientField(paramConfig: String): String {

        val postCodeClient = paramConfig.indexOf("CodigoCliente")
        val codeClient = paramConfig.substring(postCodeClient)
        return if (codeClient.contains(";")) codeClient.substring(0, codeClient.indexOf(";"))
        else {
            configuraSuccessOrFailed = false
            ""
        }
    }

    /**
     * Cuts at ']' rather than ';', because the values inside ParmsClient are separated by ';'.
     */
    private fun separeteParmsClientField(paramConfig: String): String {

        val postParmsClient = paramConfig.indexOf("ParmsClient")
        val parmsClient = paramConfig.substring(postParmsClient)
        return if (parmsClient.contains("]")) parmsClient.substring(0, parmsClient.indexOf("]"))
        else {
            configuraSuccessOrFailed = false
            ""
        }
    }

    /**
     * Picks each field from the first non-empty source and joins the fields in id order 00 to 13.
     * A field empty in all three sources adds nothing.
     */
    private fun fillDataAdq(
        dataFromClientFullJson: DataSubAcq,
        dataFromClientParsedJson: DataSubAcq,
        dataFromServer: DataSubAcq
    ): String {
        val fullDadosSubAdquirencia = DataSubAcq()

        fullDadosSubAdquirencia.merchantName = returnClientOrServerData(dataFromClientFullJson.merchantName,dataFromClientParsedJson.merchantName,dataFromServer.merchantName)

        fullDadosSubAdquirencia.address = returnClientOrServerData(dataFromClientFullJson.address,dataFromClientParsedJson.address,dataFromServer.address)

        fullDadosSubAdquirencia.city = returnClientOrServerData(dataFromClientFullJson.city,dataFromClientParsedJson.city,dataFromServer.city)

        fullDadosSubAdquirencia.uf = returnClientOrServerData(dataFromClientFullJson.uf,dataFromClientParsedJson.uf,dataFromServer.uf)

        fullDadosSubAdquirencia.country = returnClientOrServerData(dataFromClientFullJson.country,dataFromClientParsedJson.country,dataFromServer.country)

        fullDadosSubAdquirencia.cep = returnClientOrServerData(dataFromClientFullJson.cep,dataFromClientParsedJson.cep,dataFromServer.cep)

        fullDadosSubAdquirencia.mcc = returnClientOrServerData(dataFromClientFullJson.mcc,dataFromClientParsedJson.mcc,dataFromServer.mcc)

        fullDadosSubAdquirencia.cnpj = returnClientOrServerData(dataFromClientFullJson.cnpj,dataFromClientParsedJson.cnpj,dataFromServer.cnpj)

        fullDadosSubAdquirencia.phone = returnClientOrServerData(dataFromClientFullJson.phone,dataFromClientParsedJson.phone,dataFromServer.phone)

        fullDadosSubAdquirencia.id = returnClientOrServerData(dataFromClientFullJson.id,dataFromClientParsedJson.id,dataFromServer.id)

        fullDadosSubAdquirencia.email = returnClientOrServerData(dataFromClientFullJson.email,dataFromClientParsedJson.email,dataFromServer.email)

        fullDadosSubAdquirencia.socialReason = returnClientOrServerData(dataFromClientFullJson.socialReason,dataFromClientParsedJson.socialReason,dataFromServer.socialReason)

        fullDadosSubAdquirencia.personType = returnClientOrServerData(dataFromClientFullJson.personType,dataFromClientParsedJson.personType,dataFromServer.personType)

        fullDadosSubAdquirencia.merchantIdFacilitator = returnClientOrServerData(dataFromClientFullJson.merchantIdFacilitator,dataFromClientParsedJson.merchantIdFacilitator,dataFromServer.merchantIdFacilitator)

        return (fullDadosSubAdquirencia.merchantName+
                fullDadosSubAdquirencia.address+
                fullDadosSubAdquirencia.city+
                fullDadosSubAdquirencia.uf+
                fullDadosSubAdquirencia.country+
                fullDadosSubAdquirencia.cep+
                fullDadosSubAdquirencia.mcc+
                fullDadosSubAdquirencia.cnpj+
                fullDadosSubAdquirencia.phone+
                fullDadosSubAdquirencia.id+
                fullDadosSubAdquirencia.email+
                fullDadosSubAdquirencia.socialReason+
                fullDadosSubAdquirencia.personType+
                fullDadosSubAdquirencia.merchantIdFacilitator)
    }

    /**
     * Returns the first non-empty of the three strings in priority order. When all three are
     * empty, it returns the empty server value.
     */
    private fun returnClientOrServerData(
        stringFullClient: String,
        stringParsedFromClient: String,
        stringFromServer: String
    ) : String {

        var returnValue: String = stringFullClient

        if (stringFullClient.length <= 0) {
            if (stringParsedFromClient.length > 0) {
                returnValue = stringParsedFromClient
            } else {
                returnValue = stringFromServer
            }
        }
        return returnValue
    }


    /**
     * Reads the labelled values after the 12-character "ParmsClient=" prefix: labels 1, 2 and 4
     * hold 14 characters and label 3 holds 11, each followed by one skipped ';'. For example, in
     * "ParmsClient=1=12345678000199;" the value spans 14..28 and the next label starts at 29.
     * Unknown labels clear the flag and end the loop.
     */
    private fun extractParmsClientData(
        parmsClient: String
    ) : ParmsClient {
        var pointer = 12
        val parmsClientExtracted = ParmsClient()
        do {
            val id = if (pointer + 2 < parmsClient.length) parmsClient.subSequence(pointer,pointer+2).toString()
            else ""

            when (id){
                "1="->{
                    val retorno = returnDadosCnpj(pointer, parmsClient)
                    parmsClientExtracted.cnpjMerchant = retorno.value
                    pointer = retorno.pointer
                }
                "2="->{
                    val retorno = returnDadosCnpj(pointer, parmsClient)
                    parmsClientExtracted.cnpjCompanyDev = retorno.value
                    pointer = retorno.pointer
                }
                "3="->{
                    val retorno = returnDadosCpf(pointer, parmsClient)
                    parmsClientExtracted.cpfDeviceOwner = retorno.value
                    pointer = retorno.pointer
                }
                "4="->{
                    val retorno = returnDadosCnpj(pointer, parmsClient)
                    parmsClientExtracted.cnpjFacilitator = retorno.value
                    pointer = retorno.pointer
                }
                else->{
                    configuraSuccessOrFailed = false
                    pointer = parmsClient.length
                }
                
            }
        } while (parmsClient.length > pointer)

        return parmsClientExtracted
    }


    /**
     * Reads a 14-character value after the two-character label. When the text is too short, it
     * returns pointer 0, so the caller's loop restarts at the "Pa" of the prefix, hits the
     * unknown-label branch, clears the flag and stops.
     */
    private fun returnDadosCnpj(
        pos: Int,
        additionalParam: String
    ): DataSubAcqIndicator {

        val returnParmsClient = DataSubAcqIndicator(
            pointer = additionalParam.length,
            value = ""
        )

        val startPos = pos + 2
        try {
            if (additionalParam.length < startPos + 14){
                return DataSubAcqIndicator(0,"")

            }

            val value: String = additionalParam.subSequence(startPos, startPos + 14).toString()
            //Colocar 1 a mais para o ";" não ser utilizado como caracter
            val endPos = startPos + 14 + 1

            returnParmsClient.pointer = endPos
            returnParmsClient.value = value

        }catch (e: NumberFormatException){
            configuraSuccessOrFailed = false
        }
        return returnParmsClient
    }

    /**
     * Reads an 11-character value after the label and skips one separator. A text too short for
     * the guard returns pointer 0, with the same failing restart as returnDadosCnpj.
     */
    private fun returnDadosCpf(
        pos: Int,
        additionalParam: String
    ): DataSubAcqIndicator {

        val returnParmsClient = DataSubAcqIndicator(
            pointer = additionalParam.length,
            value = ""
        )

        val startPos = pos + 2
        try {
            if (additionalParam.length < (startPos + 14)){
                return DataSubAcqIndicator(0,"")
            }

            val value: String = additionalParam.subSequence(startPos, startPos + 11).toString()
            //Colocar 1 a mais para o ";" não ser utilizado como caracter
            val endPos = startPos + 11 + 1

            returnParmsClient.pointer = endPos
            returnParmsClient.value = value

        }catch (e: NumberFormatException){
            configuraSuccessOrFailed = false
        }
        return returnParmsClient
    }


    /**
     * Picks each value from the first non-empty source and adds its "n=" label. Values 1 to 3 end
     * with ';' and value 4 does not. Values 2 and 4 are required; if either is missing everywhere,
     * the flag is cleared and the value is left empty.
     */
    private fun fillParmsClient(
        parmsFromClient: ParmsClient,
        parmsFromClientParsed: ParmsClient,
        parmsFromServer: ParmsClient
    ) : String {
        val fullParmsClient = ParmsClient()

        fullParmsClient.apply {
            cnpjMerchant = if (parmsFromClient.cnpjMerchant.length > 0)
                "1=${parmsFromClient.cnpjMerchant};"
            else if (parmsFromClientParsed.cnpjMerchant.length > 0)
                "1=${parmsFromClientParsed.cnpjMerchant};"
            else if (parmsFromServer.cnpjMerchant.length > 0)
                "1=${parmsFromServer.cnpjMerchant};"
            else ""

            cnpjCompanyDev = if (parmsFromClient.cnpjCompanyDev.length > 0)
                "2=${parmsFromClient.cnpjCompanyDev};"
            else if (parmsFromClientParsed.cnpjCompanyDev.length > 0)
                "2=${parmsFromClientParsed.cnpjCompanyDev};"
            else if (parmsFromServer.cnpjCompanyDev.length > 0)
                "2=${parmsFromServer.cnpjCompanyDev};"
            else {
                configuraSuccessOrFailed = false
                ""
            }

            cpfDeviceOwner = if (parmsFromClient.cpfDeviceOwner.length > 0)
                "3=${parmsFromClient.cpfDeviceOwner};"
            else if (parmsFromClientParsed.cpfDeviceOwner.length > 0)
                "3=${parmsFromClientParsed.cpfDeviceOwner};"
            else if (parmsFromServer.cpfDeviceOwner.length > 0)
                "3=${parmsFromServer.cpfDeviceOwner};"
            else ""
            cnpjFacilitator = if (parmsFromClient.cnpjFacilitator.length > 0)
                "4=${parmsFromClient.cnpjFacilitator}"
            else if (parmsFromClientParsed.cnpjFacilitator.length > 0)
                "4=${parmsFromClientParsed.cnpjFacilitator}"
            else if (parmsFromServer.cnpjFacilitator.length > 0)
                "4=${parmsFromServer.cnpjFacilitator}"
            else {
                configuraSuccessOrFailed = false
                ""
            }
        }

        // For example, values for labels 2 and 4 only give "[ParmsClient=2=<v2>;4=<v4>];".
        return "[ParmsClient=${fullParmsClient.cnpjMerchant}${fullParmsClient.cnpjCompanyDev}${fullParmsClient.cpfDeviceOwner}${fullParmsClient.cnpjFacilitator}];"
    }


    /**
     * Pads to two digits, so 7 becomes "07" and 22 stays "22". fillParams limits lengths to 99, so
     * three digits never occur.
     */
    private fun getAcqLength(number: Int): String {
        return if (number < 10) "0$number" else"$number"
    }

    private fun errorInConfig() {
        configuraSuccessOrFailed = false
    }

    /**
     * Called once the NFC reader has read the card. It stores the card data for the text-field
     * callbacks and starts the sale only if startingSale stored an amount first.
     */
    fun startSaleNfc(numberCard: String, expireDate: String){
        transactionType = GsurfSC3TransactionType.SALE
        nfcCardNumber = numberCard
        nfcExpireDate = expireDate

        if (valorVendaNfc.isNotEmpty()){
            GlobalScope.launch {
                startSaleNfcAfterInsert()
            }
        }
    }

    /**
     * Posts with setValue, so the reader's error callback must run on the main thread.
     */
    fun nfcErrorCallback(message: String){
        _value.value = ResponseTransaction(400,arrayListOf(message))
    }




    /**
     * Inserts a row on IO, then starts the sale on Main with that row's id. The amount is read as
     * cents: "R$ 12,50" loses its non-digits to become "1250" and then 12.5. A non-empty
     * paramEfetu selects the three-argument startSale.
     */
    private fun startingSaleTask(value: String){

        GlobalScope.launch(Dispatchers.IO) {

            val transactionId = presenter.insertTransactionAtDatabase().toInt()

            GlobalScope.launch (Dispatchers.Main){

                if (!paramEfetu.isNullOrEmpty()){

                    val saleSuccess = gsurfClisitef.startSale(Regex("[^\\d]").replace(value, "").toDouble() / 100,
                        transactionId, paramEfetu)

                    // A false return means the client did not start the sale, so no callback will
                    // follow. Only this 400 reports the failure.
                    if (!saleSuccess){

                        Log.d("TransactionActivity", "START SALE --- ERROR")
                        val list = ArrayList<String>()
                        list.add("START SALE --- ERROR")

                        _value.value = ResponseTransaction(400, list)

                    }

                }else{
                    val saleSuccess = gsurfClisitef.startSale(Regex("[^\\d]").replace(value, "").toDouble() / 100,
                        transactionId)

                    if (!saleSuccess){

                        Log.d("TransactionActivity", "START SALE --- ERROR")
                        val list = ArrayList<String>()
                        list.add("START SALE --- ERROR")

                        _value.value = ResponseTransaction(400, list)

                    }
                }

            }

        }

    }

    /**
     * Inserts a row first, so the cancellation carries the new row's id. A failed start posts 400
     * on the main thread.
     */
    private fun transactionCancelQrPaymentTask(){

        GlobalScope.launch(Dispatchers.IO) {

            val transactionId = presenter.insertTransactionAtDatabase().toInt()

            GlobalScope.launch(Dispatchers.Main) {

                val cancelSuccess = gsurfClisitef.startCancelQrCodePayment(transactionId)

                if (!cancelSuccess) {

                    val list = ArrayList<String>()
                    list.add("CANCEL QR CODE PAYMENT -- Error")
                    _value.value = ResponseTransaction(400, list)

                }

            }
        }
    }

    /**
     * Amount handling matches startingSaleTask: digits only, divided by 100.
     */
    private fun transactionCreateQrPaymentTask(value: String){

        GlobalScope.launch(Dispatchers.IO) {

            val transactionId = presenter.insertTransactionAtDatabase().toInt()

            GlobalScope.launch(Dispatchers.Main) {

                val qrCodeSuccess = gsurfClisitef.startQrCodePayment(
                    Regex("[^\\d]").replace(value, "").toDouble() / 100,
                    transactionId
                )

                if (!qrCodeSuccess) {

                    val list = ArrayList<String>()
                    list.add("QR CODE PAYMENT -- Error")
                    _value.value = ResponseTransaction(400, list)

                }

            }
        }
    }

    /**
     * Pre-authorization takes no amount here, only the new row's id. A false start posts 400.
     */
    private fun transactionPreAuthorizationTask(){

        GlobalScope.launch(Dispatchers.IO) {

            val transactionId = presenter.insertTransactionAtDatabase().toInt()

            GlobalScope.launch(Dispatchers.Main) {

                val preAuthorization = gsurfClisitef.startPreAuthorization(transactionId)

                if (!preAuthorization){

                    val list = ArrayList<String>()
                    list.add("PRE AUTHORIZATION -- Error")
                    _value.value = ResponseTransaction(400, list)

                }

            }

        }

    }

    /**
     * Runs in the main-dispatcher coroutine that insertAndCancelPreAuthorization launches once the
     * row with transactionId exists.
     */
    @Suppress("UNUSED_PARAMETER")
    internal fun transactionPreAuthorizationCanceledAction(scope: CoroutineScope, transactionId: Int) {

                // A false return means the client did not start the cancellation. Posting with
                // setValue relies on running on the main thread.
                val cancelPreAuthorization = gsurfClisitef.startCancelPreAuthorization(transactionId)

                if (!cancelPreAuthorization) {


                    val list = ArrayList<String>()
                    list.add("CANCEL PRE AUTHORIZATION -- Error")
                    _value.value = ResponseTransaction(400, list)

                }

    }

    /**
     * LOG_TAG labels this class's log lines. startingSaleTask writes the same tag text as a
     * literal.
     */
    companion object {
        private const val LOG_TAG = "TransactionActivity"
        private const val TAG = "PrintProcess"
    }
}
