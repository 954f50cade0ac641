/*
 * Reads payment card data over NFC for an activity and hands it to a TransactionClass. The
 * activity calls onResumeNfc on resume and pauseNFC on pause, and passes delivered intents to
 * initNfcEvent. initNfcEvent reads the tag with NfcCardReader, then either starts an NFC sale with
 * the card number and expiry date or reports an error message through nfcErrorCallback.
 */
package cynevo.sc3androidclient.libgsurf.nfc

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cynevo.sc3androidclient.libgsurf.method.commom.transaction.TransactionClass
import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction

class GsurfNFC(
    val appactivity: AppCompatActivity,
    private val trnClass: TransactionClass
) {

    private val _value = MutableLiveData<ResponseTransaction>()
    val value: LiveData<ResponseTransaction> get() = _value
    private lateinit var cardNumber: String
    private lateinit var expireDate: String


    /**
     * Null when the device has no NFC hardware, which enableForegroundMode relies on.
     */
    var nfcAdapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(appactivity)
    /**
     * Targets this same activity with SINGLE_TOP, so a discovered tag is delivered as a new intent
     * to the running instance.
     */
    var nfcPendingIntent: PendingIntent? = PendingIntent.getActivity(
        appactivity, 0,
        Intent(appactivity, appactivity.javaClass)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0
    )
    private val nfcCardManager = NfcCardManager(appactivity)
    private val nfcCardReader = NfcCardReader()


    fun onResumeNfc(){
        nfcCardManager.enableDispatch()
        enableForegroundMode()
    }

    fun pauseNFC(){
        nfcCardManager.disableDispatch()
    }

    /**
     * Does nothing if the device has no NFC adapter.
     */
    private fun enableForegroundMode() {
        val filters = arrayOf(IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED))
        nfcAdapter?.enableForegroundDispatch(appactivity, nfcPendingIntent, filters, null)
    }

    fun initNfcEvent(intent: Intent?) {
        // Cleared first, so the transaction stops waiting even when reading fails below.
        trnClass.waitingNfcEvent = false
        val tag: Tag? = intent?.getParcelableExtra(NfcAdapter.EXTRA_TAG)
        if (tag!=null) {
            val response = nfcCardReader.readCard(tag)
            if (response != null && response.getEmvCard() != null) {
                val emvCard = response.getEmvCard()
                // If the card has no number, the safe call gives null, and toString turns it into
                // the text "null" that startSaleNfc then receives.
                cardNumber = emvCard?.getCardNumber().toString()
                expireDate = emvCard?.getExpireDate().toString()
                trnClass.startSaleNfc(cardNumber, expireDate)
            } else {
                trnClass.nfcErrorCallback("Ocorreu um erro na coleta dos dados do cartão")
            }
        } else trnClass.nfcErrorCallback("Ocorreu um erro na leitura via NFC")
    }


}
