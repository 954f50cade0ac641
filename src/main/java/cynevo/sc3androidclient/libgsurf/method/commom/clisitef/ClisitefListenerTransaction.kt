/*
 * Base implementation of the library's clisitef listener callbacks. Most UI callbacks only write a
 * debug log, and subclasses can override them. The real work is building receipt text for SMS and
 * email from the transaction plus merchant and terminal data read through sc3. context, sc3,
 * gsurfClisitef and nameAdquirente are lateinit, so they must be assigned before the library
 * invokes any callback that reads them. Otherwise Kotlin throws
 * UninitializedPropertyAccessException. Two flags carry state between calls: stopProcess is a
 * one-shot cancel request consumed by clisitefVerfyStopProcess, and validateReverseDocNumber is
 * raised by its matching callback.
 */
package cynevo.sc3androidclient.libgsurf.method.commom.clisitef

import android.content.Context
import android.util.Log

import com.cynevo.libgsurfsc3.GsurfSC3
import com.cynevo.libgsurfsc3.GsurfSC3CardType
import com.cynevo.libgsurfsc3.GsurfSC3Clisitef
import com.cynevo.libgsurfsc3.GsurfSC3ClisitefListener
import com.cynevo.libgsurfsc3.GsurfSC3PaymentType
import com.cynevo.libgsurfsc3.GsurfSC3Transaction
import com.cynevo.libgsurfsc3.GsurfSC3TransactionType

import cynevo.sc3androidclient.libgsurf.R

import java.text.DecimalFormat
import java.text.SimpleDateFormat

@SuppressWarnings("unused")
abstract class ClisitefListenerTransaction : GsurfSC3ClisitefListener {

    /**
     * Resolves every localized string used in the SMS text, the payment-option lines and the email
     * subjects.
     */
    lateinit var context : Context

    /**
     * Source of merchant name, cnpj, address and phone, and of the terminal code printed as "PDV"
     * in the SMS.
     */
    lateinit var sc3 : GsurfSC3

    /**
     * Read only by clisitefStopProcess, which forwards cancellation to it.
     */
    lateinit var gsurfClisitef : GsurfSC3Clisitef

    /**
     * Printed first in every SMS, followed by ": ".
     */
    lateinit var nameAdquirente : String

    /**
     * One-shot cancel request. Whoever sets it to true expects the next clisitefVerfyStopProcess
     * poll to report it, and that poll clears it.
     */
    var stopProcess = false

    /**
     * Only ever set to true here (by validateReverseDocNumber()); nothing in this class resets it.
     */
    var validateReverseDocNumber : Boolean = false

    override fun clisitefHideLoading() {
        Log.d(TAG, "clisitefHideLoading")
    }

    override fun clisitefShowLoading() {
        Log.d(TAG, "clisitefShowLoading")
    }

    override fun clisitefStopProcess() {
        // Delegates to the library object, so gsurfClisitef must already be assigned when the
        // library asks to stop.
        gsurfClisitef.cancelTransactionProcess()
    }

    override fun clisitefTransactionSuccess(transaction : GsurfSC3Transaction?) {
        Log.d(TAG, "clisitefTransactionSuccess - commit transaction")
    }

    override fun clisitefSaveTransaction(transaction: GsurfSC3Transaction?) {
        Log.d(TAG, "clisitefSaveTransaction")
    }

    override fun clisitefGetVoucherSMS(transaction: GsurfSC3Transaction?): String {
        Log.d(TAG, "clisitefGetVoucherSMS")
        val smsBuilder = StringBuilder()

        // A null transaction yields a null type and falls to the else branch. SALE and REVERSE use
        // the general operation-type strings, while the other listed types use their dedicated SMS
        // variants.
        val typeOperationSMS = when (transaction?.transactionType) {
            GsurfSC3TransactionType.QR_PAYMENT -> {
                context.getString(R.string.operation_type_qr_payment_sms)
            }
            GsurfSC3TransactionType.CANCEL_QR_PAYMENT -> {
                context.getString(R.string.operation_type_cancel_qr_payment_sms)
            }
            GsurfSC3TransactionType.PRE_AUTHORIZATION -> {
                context.getString(R.string.operation_type_pre_auth_sms)
            }
            GsurfSC3TransactionType.PRE_AUTHORIZATION_CANCELLED -> {
                context.getString(R.string.operation_type_cancel_pre_auth_sms)
            }
            GsurfSC3TransactionType.PRE_AUTHORIZATION_CAPTURED -> {
                context.getString(R.string.operation_type_capture_pre_auth_sms)
            }
            GsurfSC3TransactionType.CAPTURED_PRE_AUTHORIZATION_CANCELLED -> {
                context.getString(R.string.operation_type_cancel_captured_pre_auth_sms)
            }
            GsurfSC3TransactionType.SALE -> {
                context.getString(R.string.operation_type_sale)
            }
            GsurfSC3TransactionType.REVERSE -> {
                context.getString(R.string.operation_type_reverse)
            }
            GsurfSC3TransactionType.REPRINT -> {
                context.getString(R.string.operation_type_reprint_sms)
            } else -> {
                context.getString(R.string.other_option)
            }
        }

        // Resulting layout, one item per line: acquirer and operation with merchant name, CNPJ,
        // amount, Doc, optional Aut, optional date, PDV, then the payment option.
        smsBuilder.append(nameAdquirente + ": ")
        smsBuilder.append("Comprovante de ").append(typeOperationSMS).append(" em ").append(sc3.merchant.name).append('\n')
        smsBuilder.append("CNPJ: ").append(sc3.merchant.cnpj).append('\n')

        // Forces exactly two fraction digits, since the pattern caps the maximum at two. For
        // example, 1234.5 becomes 1,234.50 with grouping and decimal symbols taken from the
        // default locale.
        val decimalFormat = DecimalFormat("##,###.##").apply {
            minimumFractionDigits = 2
            isDecimalSeparatorAlwaysShown = true
        }
        smsBuilder.append("R$").append(decimalFormat.format(transaction?.value)).append('\n')
        smsBuilder.append("Doc ").append(transaction?.docNumber).append('\n')

        // The "Aut" line is written only when an authority is present; otherwise the SMS skips it
        // entirely.
        val authority: String? = transaction?.authority
        if (authority != null) {
            smsBuilder.append("Aut $authority\n")
        }

        val date = transaction?.date
        if (date != null) {
            // Uses the default time zone. Cutting the last three characters removes ":ss", so the
            // SMS shows the time only to the minute.
            val simpleDate = SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date)
            smsBuilder.append(simpleDate.substring(0, simpleDate.length - 3)).append('\n')
        }

        smsBuilder.append("PDV ").append(sc3.terminal.terminalCode).append('\n')

        // Credit cards are split by payment type into authority-installment, merchant-installment
        // or plain credit text. Debit and voucher get their own lines, and any other card type,
        // including null, is reported as a digital payment.
        if (transaction?.cardType == GsurfSC3CardType.CREDIT) {
            if (transaction?.paymentType == GsurfSC3PaymentType.INSTALLMENTS_AUTHORITY) {
                smsBuilder.append(context.getString(R.string.payment_option_adm_sms))
            } else if (transaction?.paymentType == GsurfSC3PaymentType.INSTALLMENTS_MERCHANT) {
                smsBuilder.append(context.getString(R.string.payment_option_merch_sms)).append('\n')
            } else {
                smsBuilder.append(context.getString(R.string.payment_option_credit_sms)).append('\n')
            }
        } else if (transaction?.cardType == GsurfSC3CardType.DEBIT) {
            smsBuilder.append(context.getString(R.string.payment_option_debit_sms)).append('\n')
        } else if (transaction?.cardType == GsurfSC3CardType.VOUCHER) {
            smsBuilder.append(context.getString(R.string.payment_option_voucher)).append('\n')
        } else {
            smsBuilder.append(context.getString(R.string.payment_option_digital)).append('\n')
        }

        return smsBuilder.toString()
    }

    override fun clisitefGetVoucherSMSMerchant(transaction: GsurfSC3Transaction?): String {
        // Returns the merchant phone string unchanged and ignores the transaction.
        Log.d(TAG, "clisitefShowMonetaryField - Phone: ${sc3.merchant.phone}")
        return sc3.merchant.phone
    }

    override fun clisitefShowEmailField(message: String?) {
        Log.d(TAG, "clisitefShowEmailField - $message")
    }

    override fun clisitefGetVoucherEmail(transaction: GsurfSC3Transaction?): String? {
        // A null transaction returns an empty string, never null, even though the return type
        // allows null.
        var emailString = ""
        if (transaction != null) {
            Log.d(TAG, "clisitefGetVoucherEmail - ${transaction.customerVoucher}")
            val emailBuilder = StringBuilder()
            // documents shorter than 14 digits get the CPF mask
            if (sc3.merchant.cnpj.length < 14) {
                // Applies the CPF mask to the first 11 characters, e.g. 12345678901 becomes
                // 123.456.789-01. Values shorter than 11 characters make substring throw
                // StringIndexOutOfBoundsException.
                val cpfFormatted = "${sc3.merchant.cnpj.substring(0, 3)}.${sc3.merchant.cnpj.substring(3, 6)}.${sc3.merchant.cnpj.substring(6, 9)}-${sc3.merchant.cnpj.substring(9, 11)}"
                // Three header lines and a line holding a single space separate the header from
                // the customer voucher. A trailing space is appended after the voucher.
                emailBuilder.append("Loja: ${sc3.merchant.name}").append('\n').append("CPF/CNPJ: $cpfFormatted").append('\n').append("Endereco: ${sc3.merchant.address}").append("\n \n").append(transaction.customerVoucher).append(' ')
            } else {
                // Applies the CNPJ mask to the first 14 characters and drops anything beyond them,
                // e.g. 12345678901234 becomes 12.345.678/9012-34.
                val cnpjFormatted = "${sc3.merchant.cnpj.substring(0, 2)}.${sc3.merchant.cnpj.substring(2, 5)}.${sc3.merchant.cnpj.substring(5, 8)}/${sc3.merchant.cnpj.substring(8, 12)}-${sc3.merchant.cnpj.substring(12, 14)}"
                emailBuilder.append("Loja: ${sc3.merchant.name}").append('\n').append("CPF/CNPJ: $cnpjFormatted").append('\n').append("Endereco: ${sc3.merchant.address}").append("\n \n").append(transaction.customerVoucher).append(' ')
            }

            emailString = emailBuilder.toString()
        } else {
            Log.d(TAG, "clisitefGetVoucherEmail - \"\"")
        }

        return emailString
    }

    override fun clisitefGetVoucherEmailMerchant(transaction: GsurfSC3Transaction?) : String? {
        // Same null rule and header layout as the customer email, but the body is merchantVoucher
        // and nothing follows it.
        var emailString = ""
        if (transaction != null) {
            Log.d(TAG, "clisitefGetVoucherEmailMerchant - ${transaction.merchantVoucher}")
            Log.d(TAG, "clisitefGetVoucherEmail - ${transaction.customerVoucher}")
            val emailBuilder = StringBuilder()
            // documents shorter than 14 digits get the CPF mask
            if (sc3.merchant.cnpj.length < 14) {
                // Same CPF mask and 11-character minimum as the customer email.
                val cpfFormatted = "${sc3.merchant.cnpj.substring(0, 3)}.${sc3.merchant.cnpj.substring(3, 6)}.${sc3.merchant.cnpj.substring(6, 9)}-${sc3.merchant.cnpj.substring(9, 11)}"
                emailBuilder.append("Loja: ${sc3.merchant.name}").append('\n').append("CPF/CNPJ: $cpfFormatted").append('\n').append("Endereco: ${sc3.merchant.address}").append("\n \n").append(transaction.merchantVoucher)
            } else {
                // Same CNPJ mask as the customer email; characters past the fourteenth are
                // dropped.
                val cnpjFormatted = "${sc3.merchant.cnpj.substring(0, 2)}.${sc3.merchant.cnpj.substring(2, 5)}.${sc3.merchant.cnpj.substring(5, 8)}/${sc3.merchant.cnpj.substring(8, 12)}-${sc3.merchant.cnpj.substring(12, 14)}"
                emailBuilder.append("Loja: ${sc3.merchant.name}").append('\n').append("CPF/CNPJ: $cnpjFormatted").append('\n').append("Endereco: ${sc3.merchant.address}").append("\n \n").append(transaction.merchantVoucher)
            }

            emailString = emailBuilder.toString()
        } else {
            Log.d(TAG, "clisitefGetVoucherEmailMerchant - \"\"")
        }

        return emailString
    }

    override fun clisitefGetVoucherEmailSubject(transaction: GsurfSC3Transaction?): String {
        Log.d(TAG, "clisitefGetVoucherEmailSubject: \"Comprovante de compra\"")
        // Customer subject chosen by transaction type; null or any unlisted type gets the generic
        // receipt string.
        return when (transaction?.transactionType) {
            GsurfSC3TransactionType.SALE -> {
                context.getString(R.string.proof_of_purchase)
            }
            GsurfSC3TransactionType.REVERSE -> {
                context.getString(R.string.reverse_receipt)
            }
            GsurfSC3TransactionType.REPRINT -> {
                context.getString(R.string.voucher_reprint)
            }
            else -> {
                context.getString(R.string.receipt)
            }
        }
    }

    override fun clisitefGetVoucherEmailSubjectMerchant(transaction: GsurfSC3Transaction?): String {
        Log.d(TAG, "clisitefGetVoucherEmailSubjectMerchant: \" Comprovante de Venda \"")
        // Differs from the customer subject only for SALE, which uses the sale-receipt string
        // instead of proof of purchase.
        return when (transaction?.transactionType) {
            GsurfSC3TransactionType.SALE -> {
                context.getString(R.string.sale_receipt)
            }
            GsurfSC3TransactionType.REVERSE -> {
                context.getString(R.string.reverse_receipt)
            }
            GsurfSC3TransactionType.REPRINT -> {
                context.getString(R.string.voucher_reprint)
            }
            else -> {
                context.getString(R.string.receipt)
            }
        }
    }

    override fun clisitefShowMenu(title : String?, options : Array<String>?) {
        Log.d(TAG, "clisitefShowMenu: $title - $options")
        return
    }

    override fun clisitefShowErrorMessage(message : String?) {
        Log.d(TAG, "clisitefShowErrorMessage: $message")
        return
    }

    override fun clisitefShowMessage(message: String?) {
        Log.d(TAG, "clisitefShowMessage: $message")
        return
    }

    override fun clisitefShowPhoneField(message: String?) {
        Log.d(TAG, "clisitefShowPhoneField: $message")
        return
    }

    override fun clisitefClearMessage() {
        Log.d(TAG, "clisitefClearMessage")
    }

    override fun clisitefShowBarcodeField(text: String?) {
        Log.d(TAG, "clisitefShowBarcodeField - $text")
    }

    override fun clisitefShowMonetaryField(text: String?) {
        Log.d(TAG, "clisitefShowMonetaryField - $text")
    }

    override fun validateReverseDocNumber() {
        // One-way switch: this class never clears it, so once raised it stays true for the
        // object's lifetime unless other code resets it.
        validateReverseDocNumber = true
    }

    /**
     * Reports a pending stop once. A true result clears the flag, so a second poll returns false
     * until stopProcess is set again.
     */
    override fun clisitefVerfyStopProcess(): Boolean {
        if (stopProcess) {
            stopProcess = false
            return true
        }
        return false
    }

    override fun clisitefShowQRCode(message: String?) {
        Log.d(TAG, "clisitefShowQRCode - $message")
    }

    override fun clisitefShowInstallmentsField(text: String?,installments : Int) {
        Log.d(TAG, "clisitefShowInstallmentsField - $text, $installments")
    }

    override fun clisitefShowDateField(text: String?) {
    }

    override fun clisitefShowTextField(fieldId : Int, text : String?) {
        Log.d(TAG, "clisitefShowTextField - $text")
    }

    override fun clisitefShowYesNoQuestion(message : String?) {
        Log.d(TAG, "clisitefShowYesNoQuestion - $message")
    }

    override fun moneyFuel() {
        Log.d(TAG, "moneyFuel")
    }

    companion object {
        /**
         * Shared log tag for every debug message written by this listener.
         */
        private val TAG = "ClisitefListenerTransaction"
    }
}
