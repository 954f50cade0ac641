/*
 * Turns CliSiTef library callbacks into updates on a GsurfSC3Transaction and into prompt requests
 * on a GsurfSC3Clisitef. `resultado` reads a result field named by tipoCampo and copies its buffer
 * into the transaction. `coleta` dispatches on proximoComando. It either writes a callbackType and
 * returns 0, so the caller can show a prompt, or returns 1 to let the library go on. For get-line,
 * value and QR commands it hands off to the validarTipoCampo helpers, which may answer by filling
 * clisitef.buffer from transaction, merchant or terminal data. Flags on GsurfSC3Clisitef, such as
 * firstTimeValueRequest, firstTimeDocRequest and hasInstallments, limit these automatic answers to
 * the first request while the flag is set.
 */
package com.cynevo.libgsurfsc3

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import br.com.jaldazo.sitef.android.CliSiTefI
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Works only on the objects passed into each call. Transaction data, prompt state and listener
 * calls all go through those arguments, not through fields of this class.
 */
class GsurfSC3Rotina {


    /*
        Tipos de callback
     */
    private var CALLBACK_SHOW_MESSAGE: Int = 0
    /**
     * These codes are written to gsurfSC3Clisitef.callbackType. Whatever reads callbackType must
     * use the same numbers to pick the prompt to show.
     */
    private val CALLBACK_SHOW_MENU = 1
    private val CALLBACK_SHOW_ERROR = 2
    private val CALLBACK_SHOW_YES_NO = 3
    private val CALLBACK_SHOW_MONETARY = 4
    private val CALLBACK_SHOW_TEXTFIELD = 5
    private val CALLBACK_CLEAR_MESSAGE = 6
    private val CALLBACK_SHOW_BARCODE = 7
    private val CALLBACK_SHOW_INSTALLMENTS = 8
    private val CALLBACK_SHOW_DATE = 9
    private val CALLBACK_SHOW_PHONE = 10
    private val CALLBACK_SHOW_EMAIL = 11
    private val CALLBACK_STOP_PROCESS = 12
    private val CALLBACK_SHOW_QR_CODE = 13
    private val CALLBACK_FLOAT_NUMBER = 14

    /*
        Número do voucher enviado ao Clisitef
     */
    private val VOUCHER_NUMBER = "170518"

    /*
        LOG TAG
     */
    private val LOG_TAG = "GsurfSc3Rotina"

    /*
        Variável de controle para saber
        se o processo foi iniciado
     */
    private var initProcess: Boolean = true

    /*
        Método que valida o resultado
        recebido do Clisitef.
     */
    fun resultado(clisitef: CliSiTefI,
                  transaction: GsurfSC3Transaction,
                  listener: GsurfSC3ClisitefListener
    ): Int {
        // Called for each result field the library reports; tipoCampo names the field and buffer
        // holds its text.
        Log.d(LOG_TAG, "resultado - " + clisitef.tipoCampo)

        // Each branch reads clisitef.buffer as that field's value. Branches that only log accept
        // the field without storing anything.
        when(clisitef.tipoCampo){
            4029 -> { // Valor do Desconto
                // The buffer holds integer cents, so "1550" gives 15.5. toInt throws
                // NumberFormatException on empty or non-digit text, and nothing here catches it.
                transaction.setDiscount_value(clisitef.buffer.toInt() / 100.00)
                Log.d(LOG_TAG, "TESTE do 4029 buffer = "+clisitef.buffer.toInt())
            }
            1 -> { // Dados de confirmação
                // Stored before the listener saves the transaction, so the saved copy includes it.
                // validarTipoCampo30 sends this same value back when the library later asks for
                // field 1.
                transaction.confirmationData = clisitef.buffer
                listener.clisitefSaveTransaction(transaction);
                Log.d(LOG_TAG, "RECEBEU CONFIRMACAO: "+clisitef.buffer)
            }
            110 -> { // BIN do Cartão
                // The BIN field is decoded the same way as field 100: card type from the first two
                // characters and payment type from the next two.
                setCardAndPayment(clisitef, transaction)
            }
            156 -> { // Código da entidade do CPF/CNPJ do portador do cartão
                transaction.entity = clisitef.buffer
            }
            1321 -> { // NSU do Host Autorizador da Transação Cancelada
                transaction.docNumberPreAuthChanged = clisitef.buffer
                Log.d(LOG_TAG, "NSU do Host Autorizador da Transação Cancelada: "+clisitef.buffer)
            }
            148 -> { // Valor do saque efetivado
                // Cents to currency, as for field 4029: "2000" gives 20.0.
                transaction.authorized_value = clisitef.buffer.toInt() / 100.00
            }
            154 -> { // Novo Valor de pagamento
                Log.d(LOG_TAG, "Novo valor de pagamento.")
                // Fields 154, 145, 146, 147 and 149 all overwrite transaction.value. Whichever of
                // them arrives last sets the value.
                setValueTransaction(clisitef, transaction)
            }
            100 -> { // Identificação do cartão e forma de pagamento
                setCardAndPayment(clisitef, transaction)
            }
            121 -> { // Comprovante Cliente
                transaction.customerVoucher = clisitef.buffer
            }
            122 -> { // Comprovante Lojista
                transaction.merchantVoucher = clisitef.buffer
            }
            133 -> { // Doc. CLISITEF
                transaction.docNumberSitef = clisitef.buffer
            }
            134 -> { // Número do documento
                transaction.docNumber = clisitef.buffer
            }
            135 -> { // Código de autorização da transação
                transaction.authority = clisitef.buffer
            }
            136 -> { // Nome ou número do cartão
                transaction.cardNumber = clisitef.buffer
            }
            145 -> { // Valor Principal
                setValueTransaction(clisitef, transaction)
            }
            146 -> { // Valor Desconto do código
                setValueTransaction(clisitef, transaction)
            }
            147 -> { // Valor Total Principal e sem desconto
                setValueTransaction(clisitef, transaction)
            }
            149 -> { // Valor Principal e com desconto do código
                setValueTransaction(clisitef, transaction)
            }
            1003 -> { // Nome do Cliente
                transaction.cardOwnerName = clisitef.buffer
            }
            1026 -> { // Código do Produto
                Log.d(LOG_TAG, "Código do Produto")
                // The product code and field 3020 both mark the transaction as fuel. Nothing here
                // sets the flag back to false.
                transaction.fuel = true
            }
            1025 -> { // Descrição do Produto
                Log.d(LOG_TAG, "Descrição do Produto")
            }
            1010 -> { // Quantidade de Itens
                Log.d(LOG_TAG, "Quantidade de Itens")
            }
            1011 -> { // Índice do item
                Log.d(LOG_TAG, "Índice do item.")
            }
            1190 -> {
                transaction.cardOwner = clisitef.buffer
            }
            2022 -> { // Validade do cartão (AAMM)
                transaction.cardDue = clisitef.buffer
            }
            2041 -> { // PAN do cartão
                transaction.cardPAN = clisitef.buffer
            }
            2060 -> { // Campo booleno
                Log.d(LOG_TAG, "Campo booleano")
            }
            2061 -> { // Campo Numérico
                Log.d(LOG_TAG, "Campo numerico")
            }
            2062 -> { // Campo Alfa-numérico
                Log.d(LOG_TAG, "Campo alfa numerico")
            }
            2063 -> { // Campo Data
                Log.d(LOG_TAG, "Campo data")
            }
            3020 -> { // Cupom voucher adicional do cancelamento
                Log.d(LOG_TAG, "Cancelamento combustível")
                transaction.fuel = true
            }
            1122 -> { // Quantidade máxima de produtos a ser enviada em uma venda
                Log.d(LOG_TAG, "Quantidade máxima de produtos a ser enviada em uma venda")
            }
            4077 -> { // FEPAS
                transaction.docNumberFepas = clisitef.buffer
            }
            4058 -> { // Valor aprovado do produto
                Log.d(LOG_TAG, "Valor do produto aprovado com desconto")
            }
            4092 -> { // Erro de comunicação com o servidor
                Log.d(LOG_TAG, "Erro de comunicação GSURF")
            }
            4091 -> { // Erro de instalação do cetificado
                Log.d(LOG_TAG, "Erro ao instalar o certificado")
            }
            102 -> { // Modalidade
                transaction.setModality(clisitef.buffer)
            }
            105 -> { // Data e Hora
                // Expects 14 digits, from year down to second. Locale.ROOT keeps parsing the same
                // whatever the device locale is.
                val format = SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT)
                try {
                    transaction.date = format.parse(clisitef.buffer)
                } catch (e: ParseException) {
                    // On a malformed buffer, transaction.date keeps its previous value and only
                    // the stack trace is printed.
                    e.printStackTrace()
                }
            }
            131 -> { // Identificação do Adquirente
                transaction.setAcquirer(clisitef.buffer)
            }

            else -> {
                // -1 gets its own log line so it can be told apart from known but unhandled field
                // codes.
                if (clisitef.tipoCampo == -1)
                    Log.d(LOG_TAG, "Campo indefinido")
                else
                    Log.d(LOG_TAG, "Tipo campo não implementado -> " + clisitef.tipoCampo)
            }
        }

        // Always returns 1, whatever the field. Only a parse failure in a conversion can stop the
        // method early, and it does so by throwing.
        return 1;
    }

    /*
        Método que valida o estado da coleta
        recebido do Clisitef.
     */
    fun coleta(clisitef: CliSiTefI,
               transaction: GsurfSC3Transaction,
               listener: GsurfSC3ClisitefListener,
               gsurfSC3Clisitef: GsurfSC3Clisitef,
               activity: AppCompatActivity
    ): Int {
        // Called when the library needs the app to act; proximoComando says what kind of
        // interaction it wants.
        Log.d(LOG_TAG, "coleta - proximo comando - " + clisitef.proximoComando)
        Log.d(LOG_TAG, "coleta - tipo campo - " + clisitef.tipoCampo)

        // A return of 0 mostly follows a callbackType write, for the caller to act on. A return of
        // 1 means the command was handled here, or needs nothing.
        when(clisitef.proximoComando){
            1,2,3 -> { //Adiciona mensagem no campo de "printLine"
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_MESSAGE
                return 0;
            }
            4 -> { //Título do menu
                // The menu title is stored without raising a callback. The menu is shown later by
                // command 21 or 42.
                gsurfSC3Clisitef.setMenuTitle(clisitef.buffer)
                return 1;
            }
            12,13,11,14 -> { //Remove mensagem do campo de "printLine"
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                gsurfSC3Clisitef.callbackType = CALLBACK_CLEAR_MESSAGE
                return 0;
            }
            // Commands 15 and 16 need no action and continue at once.
            15 -> {
                return 1;
            }
            16 -> {
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                return 1;
            }
            21 -> { //Ativa o menu
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_MENU
                return 0;
            }
            22 -> { //Ativa o botão de error
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_ERROR
                // Only the error prompt sets waitKey, alongside its callback type.
                gsurfSC3Clisitef.waitKey = true
                return 0;
            }
            20 -> { //Ativa o botão de YES NO
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_YES_NO
                return 0;
            }
            29,30 -> { //Ativa o campo de "getLine"
                // Commands 29 and 30 share one handler, which chooses by tipoCampo.
                return validarTipoCampo30(clisitef, transaction, activity, gsurfSC3Clisitef, listener);
            }
            34 -> { //Ativa o campo VALOR - número plano
                // The value handler may fill the amount itself on the first request instead of
                // asking the user.
                return validarTipoCampo34(clisitef, transaction, gsurfSC3Clisitef, listener);
            }
            35 -> { //Ativa o campo de código de barras
                gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_BARCODE
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                return 0;
            }
            41 -> { //Ativa o campo TEXTFIELD
                gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_TEXTFIELD
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                return 0;
            }
            42 -> { //Ativa o menu
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_MENU
                return 0;
            }
            50 -> { //Ativa o campo QR Code
                return validarTipoCampo50(clisitef, gsurfSC3Clisitef)
            }
            52 -> { //Ativa o campo de desktop
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_MESSAGE
                return 0;
            }
            31 -> { //Retorna imediatamente
                Log.d(LOG_TAG, "BREAK "+clisitef.proximoComando)
                return 1;
            }
            23 -> { //Verifica se foi setado o stop proccess
                // This is the one command whose result depends on the listener. A requested stop
                // raises the stop callback; otherwise the library continues.
                if(listener.clisitefVerfyStopProcess()){
                    gsurfSC3Clisitef.callbackType = CALLBACK_STOP_PROCESS
                    Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                    return 0;
                }else{
                    Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                    return 1;
                }
            }
            else -> {
                // Unknown commands return 0 without writing callbackType, so the caller sees
                // whatever type an earlier command set.
                Log.d(LOG_TAG, "Comando não implementado -> " + clisitef.proximoComando)
                return 0;
            }
        }
    }

    /**
     * Raises the QR prompt for field 584 only. Any other field under command 50 returns 1 with no
     * callback.
     */
    private fun validarTipoCampo50(clisitef: CliSiTefI, gsurfSC3Clisitef: GsurfSC3Clisitef): Int {
        when(clisitef.tipoCampo){
            584 -> { // Exibicao do QR Code mostrado durante o sitef
                gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_QR_CODE
                // qrCode is set together with the callback type, so the caller can tell a QR
                // display is pending.
                gsurfSC3Clisitef.qrCode = true
                return 0;
            }
        }
        return 1;
    }

    /**
     * Handles numeric value entry under command 34. Listed fields always prompt the user; any
     * other field may be answered from transaction.value.
     */
    private fun validarTipoCampo34(clisitef: CliSiTefI,
                                   transaction: GsurfSC3Transaction,
                                   gsurfSC3Clisitef: GsurfSC3Clisitef,
                                   listener: GsurfSC3ClisitefListener,
    ): Int {
        when(clisitef.tipoCampo){
            145 -> { // Valor Principal
                gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_MONETARY
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                return 0
            }
            149 -> { // Valor Principal
                gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_MONETARY
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                return 0
            }
            504 -> { // Valor livre para o usuário
                gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_MONETARY
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                return 0
            }
            2083 -> { // Valor Total do Produto
                // For the product total, the listener is told through moneyFuel before the
                // monetary prompt is raised.
                listener.moneyFuel()
                gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_MONETARY
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                return 0
            }
            else -> {
                // Only the first request, and only with a positive value, is filled automatically.
                // Clearing firstTimeValueRequest makes a repeated request, or a zero value, go to
                // the user.
                if (gsurfSC3Clisitef.firstTimeValueRequest && transaction.value > 0) {
                    Log.d(LOG_TAG, "validar campo 34 - retornou 1")
                    // Two decimals with the default-locale separator. For example, 12.5 gives
                    // "12.50", or "12,50" where the locale uses a comma.
                    clisitef.buffer = String.format("%.2f", transaction.value)
                    gsurfSC3Clisitef.firstTimeValueRequest = false
                    return 1
                }else {
                    Log.d(LOG_TAG, "validar campo 34 - retornou 0")
                    gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_MONETARY
                    Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                    return 0
                }
            }
        }
    }

    /**
     * Handles get-line fields for commands 29 and 30. A branch that writes the buffer and falls
     * through returns 1 at the end of the method; a branch that raises a prompt returns 0.
     */
    fun validarTipoCampo30(clisitef: CliSiTefI,
                           transaction: GsurfSC3Transaction,
                           activity: AppCompatActivity,
                           gsurfSC3Clisitef: GsurfSC3Clisitef,
                           listener: GsurfSC3ClisitefListener
    ): Int {
        when(clisitef.tipoCampo){
            1 -> { // Dados de confirmação
                Log.d(LOG_TAG, "ENVIANDO CONFIRMACAO: "+transaction.confirmationData)
                // Echoes back the confirmation data that resultado stored for field 1.
                clisitef.buffer = transaction.confirmationData
            }
            505 -> { //Quantidade de parcelas
                val merchant = GsurfSC3.getInstance(activity).merchant
                // Worked trace with maxInstallments 6 and hasInstallments false. Ten installments
                // writes a refusal text into the buffer, then falls on to the installments prompt.
                // Three installments sends "3" and returns 1. Zero installments, or a request with
                // hasInstallments already set, goes straight to the prompt.
                if(transaction.getInstallments() > merchant.maxInstallments && !gsurfSC3Clisitef.hasInstallments) {
                    clisitef.buffer = "Número de parcelas excede o permitido."
                    // Set so that a repeated installments request is always sent to the user.
                    gsurfSC3Clisitef.hasInstallments = true
                }else if(transaction.getInstallments() > 0 && !gsurfSC3Clisitef.hasInstallments){
                    clisitef.buffer = transaction.getInstallments().toString()
                    gsurfSC3Clisitef.hasInstallments = true
                    return 1
                }
                gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_INSTALLMENTS
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                return 0
            }
            2083 -> { // Valor total do produto
                Log.d(LOG_TAG, "Valor total do produto ")
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_MONETARY
                return 0
            }
            2370 -> { //Data
                gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_DATE
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                return 0
            }
            515 -> { //Data
                // In a reversal the date comes from transaction.date as day, month and four-digit
                // year. Otherwise the user is asked.
                if(gsurfSC3Clisitef.isReverse){
                    val format = SimpleDateFormat("ddMMyyyy", Locale.ROOT)
                    clisitef.buffer = format.format(transaction.date)
                    Log.d(LOG_TAG, "BREAK "+clisitef.proximoComando)
                    return 1
                }else{
                    gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_DATE
                    Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                    return 0
                }
            }
            516 -> { //Número do documento
                // Set before branching, so it is true whether the number is filled in
                // automatically or typed by the user.
                gsurfSC3Clisitef.docRequested = true
                // The first request takes the transaction's document number when it has one; a
                // request asked again goes to the user.
                if(gsurfSC3Clisitef.firstTimeDocRequest && transaction.docNumber != null &&  transaction.docNumber.length > 0) {
                    clisitef.buffer = transaction.docNumber
                    gsurfSC3Clisitef.firstTimeDocRequest = false
                    return 1
                }else{
                    // The listener is called just before the text field is raised.
                    listener.validateReverseDocNumber()
                    gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_TEXTFIELD
                    Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                    return 0
                }
            }
            160 -> { // Voucher Number
                // Always sends the fixed VOUCHER_NUMBER constant.
                clisitef.buffer = VOUCHER_NUMBER
            }
            165 -> { // Código GSURF do device
                Log.d(LOG_TAG, "ENVIANDO GSURF ID: "+GsurfSC3.getInstance(activity).terminal.gsurfId)
                // The terminal identifier is read from the GsurfSC3 instance tied to the activity.
                clisitef.buffer = GsurfSC3.getInstance(activity).terminal.gsurfId
            }
            163 -> { // Data
                val format = SimpleDateFormat("yyyyMMdd", Locale.ROOT)
                Log.d(LOG_TAG, "ENVIANDO DATA: "+format.format(transaction.date))
                // Fields 163 and 164 both take their value from transaction.date: the date part
                // here and the time part in 164.
                clisitef.buffer = format.format(transaction.date)
            }
            164 -> { // Hora
                val format = SimpleDateFormat("HHmmss", Locale.ROOT)
                Log.d(LOG_TAG, "ENVIANDO HORA: "+format.format(transaction.date))
                clisitef.buffer = format.format(transaction.date)
            }
            500 -> { // Segundo nome do cliente
                // Always answers "0" without asking the user.
                clisitef.buffer = "0";
                Log.d(LOG_TAG, "BREAK "+clisitef.proximoComando)
            }
            145 -> { // Valor principal
                Log.d(LOG_TAG, "ENVIANDO VALOR: "+transaction.value*100)
                // Whole cents, rounded, so 12.5 gives "1250" and 0.29 gives "29".
                clisitef.buffer = Math.round(transaction.value*100).toString()
            }
            2920 -> {
                Log.d(LOG_TAG, "BREAK "+clisitef.proximoComando)
                // Merchant e-mail and phone, under 2920 and 2922, are filled from the merchant
                // record. Fields 2915 and 2917 instead prompt the user for an e-mail or phone.
                clisitef.buffer = GsurfSC3.getInstance(activity).merchant.email
                return 1
            }
            2922 -> {
                Log.d(LOG_TAG, "BREAK "+clisitef.proximoComando)
                clisitef.buffer = GsurfSC3.getInstance(activity).merchant.phone
                return 1
            }
            2915 -> {
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_EMAIL
                return 0
            }
            2917 -> {
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_PHONE
                return 0
            }
            2916 -> {
                Log.d(LOG_TAG, "BREAK "+clisitef.proximoComando)
                // Fields 2916 to 2924 take their voucher subjects, bodies and SMS texts from
                // gsurfSC3Clisitef getters and return 1 without a prompt.
                clisitef.buffer = gsurfSC3Clisitef.getVoucherEmailSubject()
                return 1
            }
            2921 -> {
                Log.d(LOG_TAG, "BREAK "+clisitef.proximoComando)
                clisitef.buffer = gsurfSC3Clisitef.getVoucherEmailMerchantSubject()
                return 1
            }
            2918 -> {
                Log.d(LOG_TAG, "BREAK "+clisitef.proximoComando)
                clisitef.buffer = gsurfSC3Clisitef.getVoucherEmail()
                return 1
            }
            2923 -> {
                Log.d(LOG_TAG, "BREAK "+clisitef.proximoComando)
                clisitef.buffer = gsurfSC3Clisitef.getVoucherEmailMerchant()
                return 1
            }
            2919 -> {
                Log.d(LOG_TAG, "BREAK "+clisitef.proximoComando)
                clisitef.buffer = gsurfSC3Clisitef.getVoucherSMS()
                return 1
            }
            2924 -> {
                Log.d(LOG_TAG, "BREAK "+clisitef.proximoComando)
                clisitef.buffer = gsurfSC3Clisitef.getVoucherSMSMerchant()
                return 1
            }
            2321 -> { //Código do cliente
                // Sends the first ";"-separated entry that starts with "CodigoCliente=", key
                // included. For example, "A=1;CodigoCliente=77" sends "CodigoCliente=77". With no
                // such entry, the buffer is left unchanged and the method returns 1 at the end.
                val list = gsurfSC3Clisitef.additionalParams.split(";");
                for (i in list.indices) {
                    if(list[i].startsWith("CodigoCliente=")) {
                        Log.d(LOG_TAG, "ENVIANDO COD CLIENTE: "+list[i])
                        clisitef.buffer = list[i]
                        Log.d(LOG_TAG, "BREAK "+clisitef.proximoComando)
                        return 1
                    }
                }
            }
            1011 -> { //PlacaVeiculo = N7
                // Fields 1011, 1010, 1012 and 1113 to 1115 only log, then return 1 at the end with
                // the buffer untouched.
                Log.d(LOG_TAG, "Placa do veiculo")
            }
            1010 -> { //MatriculaMotorista = N5
                Log.d(LOG_TAG, "Matricula do motorista")
            }
            1012 -> { //KmVeiculo = N8
                Log.d(LOG_TAG, "Km do veiculo")
            }
            1026 -> { //Produto
                Log.d(LOG_TAG, "Código do produto")
                // The product code prompt raises a text field, marks docRequested and notifies the
                // listener through moneyFuel.
                gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_TEXTFIELD
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                gsurfSC3Clisitef.docRequested = true
                listener.moneyFuel()
                return 0
            }
            1025 -> { //Produto
                Log.d(LOG_TAG, "Descricao do produto")
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                return 1;
            }
            1027 -> { //Produto
                Log.d(LOG_TAG, "Quantidade do produto adquirido")
                // The quantity is asked for through the float-number prompt, not the text field.
                gsurfSC3Clisitef.callbackType = CALLBACK_FLOAT_NUMBER
                Log.d(LOG_TAG, "RETORNOU "+clisitef.proximoComando)
                gsurfSC3Clisitef.docRequested = true
                return 0
            }
            1113 -> { //QuantidadeLitros
                Log.d(LOG_TAG, "Quantidade de litros")
            }
            1114 -> { //CombustivelPrincipal
                Log.d(LOG_TAG, "Combustível principal")
            }
            1115 -> { //ProdutosPrincipal
                Log.d(LOG_TAG, "Lista de produtos.")
            }
            else -> {
                // Any unlisted field falls back to a plain text prompt and marks docRequested.
                gsurfSC3Clisitef.callbackType = CALLBACK_SHOW_TEXTFIELD
                gsurfSC3Clisitef.docRequested = true
                Log.d(LOG_TAG, "RETORNOU RES 30 DEFAULT")
                return 0
            }
        }
        // Reached by branches that only wrote the buffer or logged. The library continues with
        // whatever the buffer now holds.
        return 1;
    }

    private fun setValueTransaction(
        clisitef: CliSiTefI,
        transaction: GsurfSC3Transaction
    ){
        transaction.value = clisitef.buffer.replace("[^\\d]".toRegex(), "").toDouble() / 100
    }

    private fun setCardAndPayment(
        clisitef: CliSiTefI,
        transaction: GsurfSC3Transaction
    ) {
        // The first two characters give the card type and the next two the payment type, so "0203"
        // gives CREDIT and INSTALLMENTS_AUTHORITY. A buffer shorter than four characters makes
        // subSequence throw.
        transaction.cardType = getCardType(
            clisitef.buffer.subSequence(
                0,
                2
            ).toString()
        )
        transaction.paymentType = getPaymentType(
            clisitef.buffer.subSequence(
                2,
                4
            ).toString()
        )
    }

    private fun getCardType(type: String): GsurfSC3CardType{
        // Unlisted codes map to OTHER rather than failing.
        return when(type){
            "00" -> GsurfSC3CardType.CHECK
            "01" -> GsurfSC3CardType.DEBIT
            "02" -> GsurfSC3CardType.CREDIT
            "03" -> GsurfSC3CardType.VOUCHER
            "98" -> GsurfSC3CardType.MONEY
            else -> GsurfSC3CardType.OTHER

        }
    }

    private fun getPaymentType(type: String): GsurfSC3PaymentType{
        // As with card types, any code other than the four listed maps to OTHER.
        return when(type){
            "00" -> GsurfSC3PaymentType.CASH
            "01" -> GsurfSC3PaymentType.PREDATED
            "02" -> GsurfSC3PaymentType.INSTALLMENTS_MERCHANT
            "03" -> GsurfSC3PaymentType.INSTALLMENTS_AUTHORITY
            else -> GsurfSC3PaymentType.OTHER

        }
    }

}
