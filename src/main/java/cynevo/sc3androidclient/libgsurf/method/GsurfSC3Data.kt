/*
 * Reads the merchant and terminal settings of the shared GsurfSC3 instance into read-only
 * properties, once, at construction. The class also extends ClisitefListenerTransaction but
 * overrides only the float-field callback, which just logs.
 */
package cynevo.sc3androidclient.libgsurf.method

import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.cynevo.libgsurfsc3.GsurfSC3

import cynevo.sc3androidclient.libgsurf.method.commom.clisitef.ClisitefListenerTransaction

class GsurfSC3Data(activity: AppCompatActivity) : ClisitefListenerTransaction() {
    val name: String
    val email: String
    val phone: String
    val merchantCode: String
    val maxInstallments: Int
    val cnpj: String
    val city: String
    val state: String
    val address: String
    val partnerId: Int
    val gsurfId: String
    val terminalCode: String
    val serialNumber: String
    val creditReverseLimit: Int
    val sendVoucherType: Int

    /**
     * Only logs a fixed message under this tag; the text argument is neither shown nor used.
     */
    override fun clisitefShowFloatField(text: String) {
        Log.d("GsufSC3Data", "ShowFloatField")
    }

    init {
        // sc3 has to be set first because every following property is read from its merchant or
        // terminal object; each value is then fixed for the life of this object.
        sc3 = GsurfSC3.getInstance(activity)
        name = sc3.merchant.name
        email = sc3.merchant.email
        phone = sc3.merchant.phone
        merchantCode = sc3.merchant.merchantCode
        maxInstallments = sc3.merchant.maxInstallments
        cnpj = sc3.merchant.cnpj
        city = sc3.merchant.city
        state = sc3.merchant.state
        address = sc3.merchant.address
        partnerId = sc3.merchant.partnerId
        gsurfId = sc3.terminal.gsurfId
        terminalCode = sc3.terminal.terminalCode
        serialNumber = sc3.terminal.serialNumber
        creditReverseLimit = sc3.terminal.creditReverseLimit
        sendVoucherType = sc3.terminal.sendVoucherType
    }
}
