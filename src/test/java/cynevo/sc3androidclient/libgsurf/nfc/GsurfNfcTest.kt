/*
 * Tests GsurfSale's NFC card capture under Robolectric. The NFC system feature is turned on before
 * each test, and the test terminal is started before each test and stopped after it. Tests that
 * wait on the sale observe sale.value forever into seen, and next takes responses from that list
 * oldest first while idling the main looper. Cards come from TappedCard, whose IsoDep shadow
 * replays APDU answers, so initNfcEvent and NfcCardReader read them as a tapped card.
 */
package cynevo.sc3androidclient.libgsurf.nfc

import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import cynevo.sc3androidclient.libgsurf.TestTerminal
import cynevo.sc3androidclient.libgsurf.method.sale.GsurfSale
import cynevo.sc3androidclient.libgsurf.model.response.ResponseTransaction
import cynevo.sc3androidclient.libgsurf.nfc.TappedCard.tapped
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter

@RunWith(RobolectricTestRunner::class)
class GsurfNfcTest {
    private val activity by lazy { TestTerminal.activity() }
    /**
     * Filled by the sale.value observers in the order responses arrive; next removes from the
     * front.
     */
    private val seen = ArrayList<ResponseTransaction>()

    @Before
    fun setUp() {
        TestTerminal.start()
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
    }

    @After
    fun tearDown() = TestTerminal.stop()

    /**
     * Polls instead of blocking. Idling the main looper delivers values posted to it, and check
     * fails with "no answer" after 20 s. The result is the code plus the response list's toString,
     * e.g. "400 [Ocorreu um erro na leitura via NFC]".
     */
    private fun GsurfSale.next(): String {
        val end = System.currentTimeMillis() + 20_000
        while (seen.isEmpty()) {
            check(System.currentTimeMillis() < end) { "no answer" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return seen.removeAt(0).let { "${it.code} ${it.response}" }
    }

    @Test
    fun nfcSale() {
        // Only this test activates the terminal; unreadCardGives400 gets its errors without
        // activation.
        TestTerminal.activated(activity)
        val sale = GsurfSale(activity)
        sale.value.observeForever { seen.add(it) }
        // With coletaNfc "1", the sale first asks for a tap, with code 100.
        sale.initTransaction("1000", """{"name":"Cliente","coletaNfc":"1"}""")
        assertEquals("100 [Aproxime o cartão no leitor NFC]", sale.next())
        // resumeNfc registers the activity with the adapter, as the shadow's enabledActivity
        // shows; pauseNfc at the end unregisters it.
        sale.resumeNfc()
        val adapter = shadowOf(NfcAdapter.getDefaultAdapter(activity))
        assertEquals(activity, adapter.enabledActivity)
        // The card's number and expiry answer fields 512 and 513: only the payment menu is asked.
        tapped(TappedCard.answers("5413330089010434", "1229")) { sale.initNfcEvent(it) }
        // Because the card supplied its number and expiry, the next prompt is already the payment
        // menu.
        assertEquals("107 [Selecione a forma de pagamento, 1:Cartao de Debito, 2:Cartao de Credito]", sale.next())
        sale.continueTransaction("1")
        assertEquals("100 [Aguarde, em processamento...]", sale.next())
        assertTrue(sale.next().startsWith("111 "))
        sale.finishTransaction(1)
        val receipt = sale.next()
        // The receipt masks the card: 5413330089010434 becomes 541333******0434, keeping the first
        // six and last four digits. The expiry "1229" (MMYY) appears as "2912" (YYMM).
        assertTrue(receipt, receipt.startsWith("201 ") && receipt.contains(", 541333******0434, ") && receipt.contains(", 2912, "))
        assertEquals("200 [Sucesso na transação]", sale.next())
        sale.pauseNfc()
        assertEquals(activity, adapter.disabledActivity)
    }

    @Test
    fun aDeviceWithoutNfcSkipsTheReader() {
        // There is no assertion: the test passes as long as resumeNfc and pauseNfc return without
        // throwing on a device without NFC hardware.
        ShadowNfcAdapter.setNfcHardwareExists(false)
        val sale = GsurfSale(activity)
        sale.resumeNfc()
        sale.pauseNfc()
    }

    @Test
    fun unreadCardGives400() {
        val sale = GsurfSale(activity)
        sale.value.observeForever { seen.add(it) }
        // An intent without a tag fails at reading. A card that stops answering, a record without
        // a PAN, and a refused select all fail at data collection.
        sale.initNfcEvent(Intent())
        assertEquals("400 [Ocorreu um erro na leitura via NFC]", sale.next())
        tapped(emptyList()) { sale.initNfcEvent(it) }
        assertEquals("400 [Ocorreu um erro na coleta dos dados do cartão]", sale.next())
        tapped(TappedCard.answers(null, "1229")) { sale.initNfcEvent(it) }
        assertEquals("400 [Ocorreu um erro na coleta dos dados do cartão]", sale.next())
        // A tag with no payment application refuses the select (6A82).
        tapped(listOf(byteArrayOf(0x6A, 0x82.toByte()))) { sale.initNfcEvent(it) }
        assertEquals("400 [Ocorreu um erro na coleta dos dados do cartão]", sale.next())
    }

    @Test
    fun track2WhenNoPanTag() {
        // Track 2 equivalent data: PAN, D, YYMM.
        val record = TappedCard.tlv("70", TappedCard.tlv("57", "4761739001010010D291220111430F"))
        // The custom record replaces TappedCard's default, so the empty expiry is never used. With
        // no 5A tag, number and expiry come from tag 57, where "2912" becomes expireDate "1229".
        val card = tapped(TappedCard.answers(null, "", record)) {
            // Calls NfcCardReader directly on the intent's tag, with no sale involved. Its result
            // is nullable, so !! fails the test if nothing was read.
            NfcCardReader().readCard(it.getParcelableExtra(NfcAdapter.EXTRA_TAG))!!.emvCard
        }
        assertEquals("4761739001010010 1229", "${card.cardNumber} ${card.expireDate}")
    }
}
