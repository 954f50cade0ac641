package cynevo.sc3androidclient.libgsurf.nfc

import android.nfc.NfcAdapter
import android.nfc.Tag
import cynevo.sc3androidclient.libgsurf.nfc.TappedCard.tapped
import cynevo.sc3androidclient.libgsurf.nfc.TappedCard.tlv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NfcCardReaderTest {
    private fun read(answers: List<ByteArray>) = tapped(answers) {
        NfcCardReader().readCard(it.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG))
    }

    @Test
    fun readsNumberAndExpiry() {
        val card = read(TappedCard.answers("5413330089010434", "1229"))!!.emvCard
        assertEquals("5413330089010434", card.cardNumber)
        assertEquals("1229", card.expireDate)
        // Track 2 equivalent data when the record has no PAN tag: PAN, D, YYMM.
        val track2 = read(TappedCard.answers(null, "", tlv("70", tlv("57", "4761739001010010D291220111430F"))))!!.emvCard
        assertEquals("4761739001010010", track2.cardNumber)
        assertEquals("1229", track2.expireDate)
    }

    @Test
    fun cardWithoutNumberOrAnswerGivesNoCard() {
        assertNull(read(TappedCard.answers(null, "1229"))!!.emvCard)
        assertNull(read(emptyList()))
    }
}
