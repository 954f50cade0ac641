package cynevo.sc3androidclient.libgsurf.nfc

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.TagTechnology
import android.os.Bundle
import org.mockito.MockedStatic
import org.mockito.Mockito
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowIsoDep
import java.util.ArrayDeque

/**
 * Test helper: an EMV contactless card tapped on the reader, played by Robolectric's IsoDep shadow
 * (its answers in the order the reader asks: PPSE, application, GPO, records).
 */
object TappedCard {
    fun tlv(tag: String, vararg values: String): String {
        val value = values.joinToString("")
        // The length is one byte counting bytes, not hex digits: "2000" gives 02. Values must stay
        // under 128 bytes to fit this form.
        return tag + "%02X".format(value.length / 2) + value
    }

    /**
     * Every answer ends with the status word 9000, success.
     */
    private fun ok(hex: String) = (hex + "9000").chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    /** The card's answers: the PAN (none when null) and expiry (MMYY) in its one record, or that record. */
    fun answers(pan: String?, mmyy: String,
                record: String = tlv("70", pan?.let { tlv("5A", it) } ?: "",
                    tlv("5F24", mmyy.substring(2) + mmyy.substring(0, 2) + "31"))): List<ByteArray> {
        val aid = "A0000000041010"
        val ppse = tlv("6F", tlv("84", "2PAY.SYS.DDF01".toByteArray().joinToString("") { "%02X".format(it) }),
            tlv("A5", tlv("BF0C", tlv("61", tlv("4F", aid), tlv("87", "01")))))
        val app = tlv("6F", tlv("84", aid), tlv("A5", tlv("9F38", "9F6604", "9F0206")))
        val gpo = tlv("77", tlv("82", "2000"), tlv("94", "08010100"))
        // The reader takes these in the order it sends its commands; in any other order, the wrong
        // command gets each answer.
        return listOf(ok(ppse), ok(app), ok(gpo), ok(record))
    }

    /**
     * The NFC intent of the tapped card, while [block] runs; no answers: a card that stops answering.
     * The tag's IsoDep is the shadow's, so the reader gets it from IsoDep.get.
     */
    fun <T> tapped(answers: List<ByteArray>, block: (Intent) -> T): T {
        val isoDep = ShadowIsoDep.newInstance()
        (shadowOf(isoDep) as ShadowIsoDep).setTransceiveResponseQueue(ArrayDeque(answers))
        val tag = Tag.createMockTag(byteArrayOf(1, 2, 3, 4), intArrayOf(TagTechnology.ISO_DEP), arrayOf(Bundle()), 0L)
        val intent = Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
        // Every static IsoDep call answers with the shadow's IsoDep. This lasts only until the
        // mock is closed after block, even when block throws.
        val get: MockedStatic<IsoDep> = Mockito.mockStatic(IsoDep::class.java) { isoDep }
        return get.use { block(intent) }
    }
}
