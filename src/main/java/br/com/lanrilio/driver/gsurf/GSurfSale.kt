/*
 * Runs one card operation per launch through the GSurf terminal library (a login check, a sale or
 * a reversal, chosen by flags read from GSurfIntegration) and hands the outcome to
 * GSurfIntegration.success or error before finishing. onResume starts the chosen flow once. Each
 * step's LiveData is observed on this activity, and every transaction response goes to
 * validateResponse, which dispatches on its numeric code. Prompts from the library are answered
 * automatically from GSurfIntegration values or through Material dialogs, and the answer goes back
 * through continueTransaction to the sale or reverse object picked by the reverse flag. The latest
 * response list, the finished flag and the stored receipt fields are shared across these
 * callbacks, and once receipt fields are stored every error path reports success instead.
 */
package br.com.lanrilio.driver.gsurf

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import br.com.lanrilio.driver.gsurf.GSurfIntegration.cartao
import br.com.lanrilio.driver.gsurf.GSurfIntegration.cartaoFormaPgto
import br.com.lanrilio.driver.gsurf.GSurfIntegration.cartaoTipo
import br.com.lanrilio.driver.gsurf.GSurfIntegration.day
import br.com.lanrilio.driver.gsurf.GSurfIntegration.docNumber
import br.com.lanrilio.driver.gsurf.GSurfIntegration.error
import br.com.lanrilio.driver.gsurf.GSurfIntegration.key
import br.com.lanrilio.driver.gsurf.GSurfIntegration.month
import br.com.lanrilio.driver.gsurf.GSurfIntegration.mostrarOptions
import br.com.lanrilio.driver.gsurf.GSurfIntegration.name
import br.com.lanrilio.driver.gsurf.GSurfIntegration.onlyLogin
import br.com.lanrilio.driver.gsurf.GSurfIntegration.reverse
import br.com.lanrilio.driver.gsurf.GSurfIntegration.valor
import br.com.lanrilio.driver.gsurf.GSurfIntegration.vendaAcumulativa
import br.com.lanrilio.driver.gsurf.GSurfIntegration.vendaAcumulativaJson
import br.com.lanrilio.driver.gsurf.GSurfIntegration.year
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import cynevo.sc3androidclient.libgsurf.gsurf.Gsurf
import cynevo.sc3androidclient.libgsurf.method.reverse.GsurfReverse
import cynevo.sc3androidclient.libgsurf.method.sale.GsurfSale
import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction
import io.flutter.Log
import java.text.NumberFormat

/**
 * Expects GSurfIntegration's flags and values to be set before launch; apart from calling success
 * and error, it only reads them.
 */
class GSurfSale : AppCompatActivity() {
 
    /**
     * Holds the latest list from validateResponse; continueTransaction and the option dialog build
     * their prompts from it.
     */
    private var response: ArrayList<String> = arrayListOf()
    /**
     * Created lazily on first access, so an object is built only when a flow or a cancel actually
     * uses it.
     */
    private val gsurfSale: GsurfSale by lazy { GsurfSale(this) }
    private val gsurfReverse: GsurfReverse by lazy { GsurfReverse(this) }
    private val gsurfInit: Gsurf by lazy { Gsurf(this) }
    /**
     * Tag for log lines, taken from the string form of this class.
     */
    private val log = this::class.toString()

    private lateinit var inputMaterial: TextInputLayout
    private lateinit var customAlertDialogView: View
    private lateinit var textUpdated: MaterialTextView
    /**
     * Set on code 200. After that, input dialogs lose their Cancel button and a later code 100
     * with "Transacao OK" reports success.
     */
    private var transacaoFinalizada = false
    /**
     * Not saved in a Bundle, so a recreated activity starts the flow again.
     */
    private var iniciado = false
    /**
     * Text of the last prompt; finishTransactionState and optionsYesNot read it, and reading it
     * unset would throw.
     */
    private lateinit var textValue: String

    /**
     * Becomes true once receipt fields are stored; from then on saleError reports success with
     * transacaoDados.
     */
    var transacaoDadosOk: Boolean = false
    /**
     * Receipt fields in arrival order; passed as the success result, and empty if no code 201
     * arrived.
     */
    val transacaoDados: LinkedHashMap<String, String> = linkedMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sale)
        // Keeps the display on while this window is showing.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON )
        textUpdated = findViewById(R.id.textUpdated)!!
        var msg = "Inicializando o pagamento..."
        if (onlyLogin){
            msg = "Fazendo login..."
        }
        // Checked after onlyLogin, so with both flags set the cancel message is shown here while
        // onResume still runs the login.
        if (reverse){
            msg = "Inicializando o cancelamento..."
        }
        textUpdated.text = msg
        val textDados:MaterialTextView = findViewById(R.id.textDados)!!
        if (onlyLogin){
            textDados.visibility = View.INVISIBLE
        } else if(reverse){
            textDados.visibility = View.VISIBLE
            // Keeps the last two characters after padding. Month 2 becomes "003" and then "03", so
            // the value shown is month plus one.
            val ccMes = "00${(month+1)}".substring("00${(month+1)}".length-2)

            // Same padding for the day: 5 gives "05" and 17 gives "17"; if it fails the field
            // shows "00".
            val dia:String = try{ "00${day}".substring("00${day}".length-2) } catch (e:Exception){ println("ERROR substring --- ${e.message}");"00" }
            // ccMes is already two characters long, so padding it again leaves it unchanged.
            val mes:String = try{ "00${ccMes}".substring("00${ccMes}".length-2) } catch (e:Exception){ println("ERROR substring --- ${e.message}");"00" }
            // The amount is shown divided by 100: 1234 is formatted as 12.34 in the device's
            // default currency.
            val valor:Double = (valor.toDouble() / 100)
            val dados = "$dia/$mes/$year \n Cancelar \n ${NumberFormat.getCurrencyInstance().format(valor)}"
            Log.i(log, "#### $dados")
            textDados.text = dados
        } else {
            textDados.visibility = View.VISIBLE
            // A cartao of "1" is shown as debit and any other value as credit, the same split used
            // for the startReverse argument.
            val tipoCartao = if(cartao == "1") "Débito" else "Crédito"
            val valor:Double = (valor.toDouble() / 100)
            textDados.text = "Cartão de $tipoCartao \n ${NumberFormat.getCurrencyInstance().format(valor)}"
        }
    }

    override fun onResume() {
        super.onResume()
        // The operation starts on the first resume only; a later one (after another screen)
        // leaves it running.
        if (iniciado) return
        iniciado = true
        if (onlyLogin){
            login()
        } else if (reverse){
            reverse()
        } else {
            initialize()
        }
    }

    private fun sale(){
        // Amounts below 100 (1.00 once divided as in onCreate) are refused before the library is
        // called.
        if (valor < 100){
            saleError("601", "Valor informado incorretamente!", null)
            return
        }
        // Accumulated sales need vendaAcumulativaJson. An empty string is refused with 605, and
        // any other value goes to initTransaction with the amount.
        if (vendaAcumulativa){
            if (vendaAcumulativaJson == ""){
                saleError("605", "Informações para venda incompletas!", null)
            } else {
                gsurfSale.initTransaction(valor.toString(), vendaAcumulativaJson).observe(this) { transaction ->
                    validateResponse(transaction)
                }
            }
        } else {
            // A plain sale sends the amount and name; both branches feed the same
            // validateResponse.
            gsurfSale.requestSale(valor.toString(), name).observe(this) { transaction ->
                validateResponse(transaction)
            }
        }
    }

    private fun reverse(){
        // Initialises the terminal library first. Only a 200 reply starts the reversal, passing
        // name, the card kind and the stored year, month and day.
        gsurfInit.inicializeGsurf().observe(this) { request ->
            Log.i(log, "${request.code} - ${request.message}")
            if (request.code == 200) {
                gsurfReverse.startReverse(name, (if (cartao == "1") "debit" else "credit"), year, month, day).observe(this) { transaction ->
                    validateResponse(transaction)
                }
            } else {
                saleError(request.code.toString(), request.message, null)
            }
        }
    }

    private fun initialize(){
        // Same initialisation gate as reverse(); any reply other than 200 ends the activity
        // through saleError with the library's code and message.
        gsurfInit.inicializeGsurf().observe(this) { request ->
            Log.i(log, "${request.code} - ${request.message}")
            if (request.code == 200) {
                sale()
            } else {
                saleError(request.code.toString(), request.message, null)
            }
        }
    }

    private fun login(){
        val user = GSurfIntegration.user
        val pass = GSurfIntegration.pass
        // The checks run in this order, so a missing key is reported as 602 even when the user and
        // password are empty too.
        when {
            key == "" -> saleError("602", "Chave não informada!", null)
            GSurfIntegration.user == "" -> saleError("603", "Usuário não informado!", null)
            GSurfIntegration.pass == "" -> saleError("604", "Senha não informada!", null)
            else -> {
                // On 200 the success result is this fixed text, not a map.
                gsurfInit.checkLogin(user, pass, key).observe(this){ request ->

                    Log.d(log, "${request.code} - ${request.message}")
                    if (request.code == 200){
                        saleSuccessAll("GSurfIntegration Login Success")
                    } else {
                        saleError(request.code.toString(), request.message, null)
                    }
                }
            }
        }
    }

    /**
     * Passes the receipt map, which is empty when no print data came in.
     */
    private fun saleSuccess() {
        saleSuccessAll(transacaoDados)
    }

    private fun saleSuccessAll(map : Any?) {
        // The result is handed to GSurfIntegration before the activity closes, once.
        if (isFinishing) return
        GSurfIntegration.success(map)
        finish()
    }

    /**
     * Se os dados da transação já foram recebidos, devolve sucesso em vez do erro.
     */
    private fun saleError(errorCode: String, errorMessage: String, errorDetails: Any?) {
        // For example, a Cancel tapped after code 201 has stored the receipt still returns
        // success.
        if (transacaoDadosOk){
            saleSuccess()
        } else {
            // error here is GSurfIntegration.error, imported; the activity closes right after
            // reporting.
            error(errorCode, errorMessage, errorDetails)
            finish()
        }
    }    


    private fun validateResponse(resp: ResponseTransaction?) {

        // A null emission is ignored and leaves response as it was.
        if (resp == null)
            return

        // Replaced before dispatch so that the prompt helpers work on this response; codes not
        // listed below change nothing else.
        response = resp.response
        Log.d("##LOG TRANSACTIONS", "${resp.code} - ${resp.response}")
        when (resp.code) {
            100 -> {
                val proximaTela = resp.response.toString()
                // Matches case-insensitively anywhere in the list's text. Success is reported only
                // once code 200 has set transacaoFinalizada; otherwise this screen is ignored.
                if (proximaTela.contains("Transacao OK", true)){
                    if (transacaoFinalizada){
                        saleSuccess()
                    }
                }
            }
            // Code 104 is a yes/no question shown with the response text.
            104 -> {
                textValue = resp.response.toString()
                optionsYesNot()
            }
            // These prompt codes, like 109, 110, 105 and 107 below, are answered the same way from
            // response, either automatically or through a dialog.
            101, 102 -> {
                textValue = resp.response.toString()

                continueTransaction()
            }
            109, 110 -> {
                textValue = resp.response.toString()
                continueTransaction()
            }
            105 -> {

                textValue = resp.response.toString()
                continueTransaction()
            }
            107 -> {
                resp.response.toString().split(",").forEach { option ->
                    Log.i("107 - Opcao", option)
                }

                textValue = resp.response.toString()
                continueTransaction()
            }
            // 400 and 401 end the flow: the message is shown, and OK cancels.
            400, 401 -> {
                textValue = resp.response.toString()
                finishTransactionState()
            }
            201 -> {

                // Stores the receipt fields; the split loop after it only logs.
                transactionWithPrintData(resp.response)
                resp.response.toString().split(",").forEach { data ->
                    Log.i("impressaodatrasacao", data)
                }
            }
            200 -> {

                textValue = "Deseja enviar o comprovante via SMS ou e-mail?"
                // Marks the transaction done before the dialog, so FIM and any later prompt see
                // the finished state.
                transacaoFinalizada = true
                optionsAlert()
            }
            111 -> {
                textValue = resp.response.toString()
                // 111 is answered directly with finishTransaction(1), without showing a dialog.
                gsurfSale.finishTransaction(1)
            }
        }
    }

    /**
     * Guarda os campos do comprovante, na ordem em que chegam da resposta.
     */
    private fun transactionWithPrintData(response: ArrayList<String> ){
        // The index reads go up to 22, so a non-empty list needs 23 entries; a shorter one throws
        // here.
        if (response.size > 0) {
            transacaoDados["merchantName"] = response[0].removePrefix("[")
            transacaoDados["merchantCnpj"] = response[1]
            transacaoDados["merchantVoucher"] = response[2]
            transacaoDados["customerVoucher"] = response[3]
            transacaoDados["docNumber"] = response[4]
            transacaoDados["docNumberSitef"] = response[5]
            transacaoDados["docNumberFepas"] = response[6]
            transacaoDados["value"] = response[7]
            transacaoDados["date"] = response[8]
            transacaoDados["entity"] = response[9]
            transacaoDados["cardNumber"] = response[10]
            transacaoDados["authority"] = response[11]
            transacaoDados["cardType"] = response[12]
            transacaoDados["paymentType"] = response[13]
            transacaoDados["installments"] = response[14]
            transacaoDados["modality"] = response[15]
            transacaoDados["transactionType"] = response[16]
            transacaoDados["confirmationData"] = response[17]
            transacaoDados["transactionState"] = response[18]
            transacaoDados["cardDue"] = response[19]
            transacaoDados["cardPAN"] = response[20]
            transacaoDados["cardOwnerName"] = response[21]
            transacaoDados["cardOwner"] = response[22].removeSuffix("]")

            // Set only after every field has been read, so a throw above leaves it false.
            transacaoDadosOk = true
            Log.i(log, "DATA TRANSACAO --- ${transacaoDados["date"]}")
        }
    }

    private fun cancelTransaction(){
        // Cancel and continue go to the reverse object when reverse is set and to the sale object
        // otherwise, so one response handler serves both flows.
        if (reverse) {
            gsurfReverse.cancelTransaction()
        } else {
            gsurfSale.cancelTransaction()
        }
    }
    private fun continueTransaction(textInput: String){
        if (reverse) {
            gsurfReverse.continueTransaction(textInput)
        } else {
            gsurfSale.continueTransaction(textInput)
        }
    }
    private fun transactionSendSms(){
        if (reverse) {
            gsurfReverse.transactionSendSms()
        } else {
            gsurfSale.transactionSendSms()
        }
    }
    private fun transactionSendEmail(){
        if (reverse) {
            gsurfReverse.transactionSendEmail()
        } else {
            gsurfSale.transactionSendEmail()
        }
    }

    /**
     * Mostra um diálogo com campo de texto para o dado pedido.
     * @param title - titulo da mensagem
     */
    
    private fun transactionWithInput(title: String) {
        customAlertDialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_input_material, null, false)
        inputMaterial = customAlertDialogView.findViewById(R.id.input_material)!!

        // A prompt that mentions "telefone cliente", in any case, starts prefilled with "55".
        if (title.lowercase().contains("telefone cliente")){
            inputMaterial.editText?.setText("55")
        }
        val dialog = MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setView(customAlertDialogView)
                .setCancelable(false)

        // Before the transaction is finished the user may cancel, which notifies the library and
        // reports 600.
        if (!transacaoFinalizada) {
            dialog.setNegativeButton("Cancelar"){ _, _ ->
                cancelTransaction()
                saleError("600","Transação cancelada!", null)
            }
        }
        dialog
            .setPositiveButton(if(transacaoFinalizada) "Enviar" else "Continuar"){ _, _ ->
                val inputOk = inputMaterial.editText?.text.toString()
                // An empty answer is never sent. Voltar rebuilds the prompt from the unchanged
                // response, so the same dialog comes back.
                if (inputOk == ""){
                    MaterialAlertDialogBuilder(this).setTitle("Não informou nenhum dado!")
                            .setNegativeButton("Voltar"){ _,_ -> continueTransaction()}
                            .setCancelable(false)
                            .show()
                } else {
                    continueTransaction(inputOk)
                }
            }
            .show()
    }

    private fun transactionWithOptionToSelect(title: String){
        val listDesc:Array<String?> = arrayOfNulls(response.size)
        val listCod:Array<String?> = arrayOfNulls(response.size)

        // Só as linhas "codigo:descricao" viram opções, em posições seguidas
        var count = 0
        // Lines without ":" are skipped, so count can end below response.size and the unused tail
        // of both arrays stays null and is left out of the menu. The part before ":" is the code sent back, and the part after
        // it is the label shown.
        response.forEach { option ->
            if (option.indexOf(":")>=0){
                // Only item[0] and item[1] are used, so text after a second colon is dropped:
                // "2:Credito:x" shows "Credito" and sends "2".
                val item = option.split(":")
                listDesc[count] = item[1].removeSuffix("]")
                listCod[count] = item[0]
                count++
            }
        }

        // Positions in the shortened label array match listCod indexes because both arrays were
        // filled at the same count.
        MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setItems(listDesc.copyOf(count)){_, position ->

                    val selected:String = listCod[position] ?: ""
                    // An entry whose code is "cancelar" acts like the Cancel button.
                    if (selected == "cancelar"){

                        cancelTransaction()
                        saleError("600","Transação cancelada!", null)
                    } else {
                        continueTransaction(selected)
                    }
                }
                .setNegativeButton("Cancelar") { _, _ ->

                    cancelTransaction()
                    saleError("600","Transação cancelada!", null)
                }
                .setCancelable(false)
                .show()
    }

    /**
     * Responde sozinho com os dados já informados ou pergunta ao usuário.
     */
    private fun continueTransaction() {
        // An empty response cannot be answered, so OK is the only way out, and it cancels.
        if (response.size <= 0) {
            MaterialAlertDialogBuilder(this)
                .setTitle("Ocorreu um erro inesperado, tente novamente!")
                .setNegativeButton("OK") { _, _ ->
                    cancelTransaction()
                    saleError("600", "Transação cancelada!", null)
                }
                .show()
        } else {

            // The first entry is taken as the prompt title, with a leading "[" removed if present.
            val option = response[0]
            val title = option.removePrefix("[")

            var input = false
            var inputValue = ""
            val optionLC = title.lowercase()

            // One entry means a free-text prompt; more entries mean a title followed by choices.
            if (response.size == 1) {

                // Example: a single entry "Digite o valor da transacao" with valor 1500 is
                // answered with "1500" and no dialog, unless mostrarOptions is set.
                if (optionLC.contains("digite o valor da transacao") && valor > 0) {
                    input = true
                    inputValue = valor.toString()
                    Log.i(log, "GSurfIntegration.valor --- $inputValue")
                } else if (optionLC.contains("forneca o numero do documento a ser cancelado") && docNumber != "") {
                    input = true
                    inputValue = docNumber
                    Log.i(log, "GSurfIntegration.docNumber --- $inputValue")
                }
                // mostrarOptions forces the dialog even when an answer is already known.
                if (input && !mostrarOptions) {
                    continueTransaction(inputValue)
                } else {
                    transactionWithInput(title)
                }
            } else {

                // Only the first choice, response[1], is checked to recognise the menu.
                val choiceLC = response[1].lowercase()
                // Payment-form menus are answered with cartao when the first choice mentions a
                // debit card, or with cartaoFormaPgto when it mentions "a vista"; any other menu
                // under that title goes to the dialog.
                if (optionLC.contains("forma de pagamento")) {
                    if(choiceLC.contains("cartao de debito")){
                        input = true
                        inputValue = cartao
                    } else if (choiceLC.contains("a vista")){
                        input = true
                        inputValue = cartaoFormaPgto
                        textUpdated.text = "Aguardando Pinpad..."
                    }
                } else if (optionLC.contains("tipo do cartao de")) {
                    // Any card-type menu is answered with cartaoTipo, and the status line then
                    // reports that it is waiting for the pinpad.
                    input = true
                    inputValue = cartaoTipo
                    textUpdated.text = "Aguardando Pinpad..."
                }
                if (input && !mostrarOptions) {
                    continueTransaction(inputValue)
                } else {
                    transactionWithOptionToSelect(title)
                }
            }
        }
    }

    /**
     * Called for codes 400 and 401; shows textValue without its outer brackets.
     */
    fun finishTransactionState() {

        textUpdated.text = "Transação cancelada..."

        MaterialAlertDialogBuilder(this)
            .setTitle(textValue
                .removePrefix("[")
                .removeSuffix("]"))
            .setPositiveButton("OK") { _, _ ->
                cancelTransaction()
                // OK cancels in the library and then closes with 600, or with success if receipt
                // data arrived.
                saleError("600","Transação cancelada!", null)
            }
            .setCancelable(false)
            .show()
    }

    private fun optionsAlert(){
        // The reverse flag changes only the wording; FIM ends with saleSuccess either way.
        val title = if(reverse) "Transação cancelada..." else "Transação finalizada..."
        val info = if(reverse) "Pagamento cancelado" else "Pagamento confirmado"

        textUpdated.text = title
        MaterialAlertDialogBuilder(this)
            .setTitle(info)
            .setPositiveButton("FIM") { _, _ ->
                saleSuccess()
            }
            .setCancelable(false)
            .show()
    }

    private fun optionsYesNot(){
        // The library gets "1" for Não and "0" for Sim, and the dialog cannot be dismissed without
        // a choice.
        MaterialAlertDialogBuilder(this)
            .setTitle(textValue
                .removePrefix("[")
                .removeSuffix("]"))
            .setNegativeButton("Não") { _, _ -> continueTransaction("1") }
            .setPositiveButton("Sim") { _, _ -> continueTransaction("0") }
            .setCancelable(false)
            .show()
    }

    /**
     * super is not called, so Back does not close the screen; it only asks the library to cancel,
     * and closing is left to the response handling.
     */
    override fun onBackPressed() {
        cancelTransaction()
    }



}
