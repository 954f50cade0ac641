package cynevo.sc3androidclient.libgsurf.nfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads the number and expiry of an EMV contactless card over IsoDep: selects the payment application
 * named by the PPSE, gets its processing options and reads the records its AFL names.
 */
public class NfcCardReader {
    private static final String LOG_TAG = "NfcCardReader";
    /**
     * These are the PPSE name's bytes. Selecting it gives the directory that lists the card's
     * application IDs under tag 4F.
     */
    private static final byte[] PPSE = "2PAY.SYS.DDF01".getBytes();

    /** What was read from the card; no card when it holds no payment application or no card number. */
    public static class Result {
        private final EmvCard emvCard;

        Result(EmvCard emvCard) {
            this.emvCard = emvCard;
        }

        public EmvCard getEmvCard() {
            return emvCard;
        }
    }

    public static class EmvCard {
        private final String cardNumber;
        private final String expireDate;

        EmvCard(String cardNumber, String expireDate) {
            this.cardNumber = cardNumber;
            this.expireDate = expireDate;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        /** Expiry as MMYY. */
        public String getExpireDate() {
            return expireDate;
        }
    }

    /**
     * @return null when the tag is not IsoDep or the card stops answering
     */
    public Result readCard(Tag tag) {
        IsoDep isoDep = IsoDep.get(tag);
        // IsoDep.get gives null for tags without that technology.
        if (isoDep == null) return null;
        try {
            isoDep.connect();
            // A card without a payment application or number still gives a Result, holding a null
            // card.
            return new Result(read(isoDep));
        } catch (IOException e) {
            Log.e(LOG_TAG, "readCard", e);
            return null;
        } finally {
            // The tag is closed on every path, including after a failed read.
            try {
                isoDep.close();
            } catch (IOException ignored) {
            }
        }
    }

    private EmvCard read(IsoDep isoDep) throws IOException {
        byte[] directory = command(isoDep, 0x00, 0xA4, 0x04, 0x00, PPSE);
        if (directory == null) return null;
        // The first 4F found wins, so a card listing several applications gets the first one.
        byte[] aid = find(directory, 0x4F);
        if (aid == null) return null;
        byte[] fci = command(isoDep, 0x00, 0xA4, 0x04, 0x00, aid);
        if (fci == null) return null;
        // The PDOL lists tag-length pairs; zeros of their total length answer it.
        byte[] pdol = find(fci, 0x9F38);
        int length = 0;
        // Example: PDOL 9F66 04 9F02 06 sums to 10, sent as 83 0A and ten zero bytes. With no
        // PDOL, 83 00 is sent.
        for (int i = 0; pdol != null && i < pdol.length; ) {
            i = skipTag(pdol, i);
            if (i < pdol.length) length += pdol[i++] & 0xFF;
        }
        byte[] gpoData = new byte[length + 2];
        gpoData[0] = (byte) 0x83;
        gpoData[1] = (byte) length;
        byte[] gpo = command(isoDep, 0x80, 0xA8, 0x00, 0x00, gpoData);
        if (gpo == null) return null;
        // Some cards give the card data in the GPO answer itself.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(gpo);
        byte[] afl = find(gpo, 0x94);
        byte[] format1 = find(gpo, 0x80);
        // A format 1 answer (tag 80) holds 2 bytes of AIP, then the AFL.
        if (afl == null && format1 != null && format1.length > 2) {
            afl = Arrays.copyOfRange(format1, 2, format1.length);
        }
        // Each AFL entry is 4 bytes: SFI in the top 5 bits of the first byte, the first and last
        // record numbers, then a count not used here. A trailing partial entry is ignored.
        for (int i = 0; afl != null && i + 3 < afl.length; i += 4) {
            int sfi = afl[i] & 0xF8;
            for (int record = afl[i + 1] & 0xFF; record <= (afl[i + 2] & 0xFF); record++) {
                /**
                 * This is READ RECORD. P1 is the record number, and P2 keeps the SFI bits in place
                 * with low bits 100, meaning P1 is a record number. Le 0 asks for up to 256 bytes.
                 * A record with a non-9000 status is skipped.
                 */
                byte[] answer = transceive(isoDep, new byte[]{0x00, (byte) 0xB2, (byte) record, (byte) (sfi | 4), 0x00});
                if (answer != null) data.write(answer);
            }
        }
        return card(data.toByteArray());
    }

    private static EmvCard card(byte[] data) {
        // 5A is the PAN in BCD, padded with F nibbles. 5F24 is the expiry as YYMMDD.
        byte[] pan = find(data, 0x5A);
        byte[] expiry = find(data, 0x5F24);
        if (pan != null && expiry != null && expiry.length == 3) {
            String yymmdd = hex(expiry);
            // Example: expiry bytes 25 12 31 give "251231", stored as "1225".
            return new EmvCard(hex(pan).replace("F", ""), yymmdd.substring(2, 4) + yymmdd.substring(0, 2));
        }
        // Track 2 equivalent data: PAN, separator D, YYMM.
        byte[] track2 = find(data, 0x57);
        if (track2 == null) return null;
        String track = hex(track2);
        int separator = track.indexOf('D');
        // The 4 YYMM digits after D must be present. Example: "1234D2512" gives PAN "1234" and
        // expiry "1225".
        if (separator < 0 || track.length() < separator + 5) return null;
        return new EmvCard(track.substring(0, separator),
                track.substring(separator + 3, separator + 5) + track.substring(separator + 1, separator + 3));
    }

    private static byte[] command(IsoDep isoDep, int cla, int ins, int p1, int p2, byte[] data) throws IOException {
        // The layout is CLA INS P1 P2 Lc data Le. The last byte stays 0, asking for up to 256
        // answer bytes. Lc is one byte, so data must be at most 255 bytes.
        byte[] apdu = new byte[data.length + 6];
        apdu[0] = (byte) cla;
        apdu[1] = (byte) ins;
        apdu[2] = (byte) p1;
        apdu[3] = (byte) p2;
        apdu[4] = (byte) data.length;
        System.arraycopy(data, 0, apdu, 5, data.length);
        return transceive(isoDep, apdu);
    }

    /** @return the answer without its status word, or null when the status is not 9000 */
    private static byte[] transceive(IsoDep isoDep, byte[] apdu) throws IOException {
        byte[] answer = isoDep.transceive(apdu);
        int n = answer.length;
        // 9000 is the only success; any other status word gives null.
        if (n < 2 || answer[n - 2] != (byte) 0x90 || answer[n - 1] != 0x00) return null;
        return Arrays.copyOf(answer, n - 2);
    }

    /** Finds the first BER-TLV value with this tag, looking into constructed values. */
    private static byte[] find(byte[] data, int wanted) {
        int i = 0;
        while (i < data.length) {
            int start = i;
            if (data[i] == 0x00 || data[i] == (byte) 0xFF) { // padding between objects
                i++;
                continue;
            }
            i = skipTag(data, i);
            int tag = 0;
            for (int k = start; k < i; k++) tag = (tag << 8) | (data[k] & 0xFF);
            // A tag running to the end of the data ends the search with null.
            if (i >= data.length) return null;
            int length = data[i++] & 0xFF;
            // In the long form, 81 or 82 say 1 or 2 length bytes follow. For example, 82 01 10 is
            // 272.
            if (length >= 0x80) {
                int bytes = length & 0x7F;
                length = 0;
                for (int k = 0; k < bytes && i < data.length; k++) length = (length << 8) | (data[i++] & 0xFF);
            }
            // A value overrunning the data stops the whole search, including any later objects.
            if (i + length > data.length) return null;
            byte[] value = Arrays.copyOfRange(data, i, i + length);
            if (tag == wanted) return value;
            // Bit 0x20 of the first tag byte marks a constructed value, whose contents are
            // searched before moving on.
            if ((data[start] & 0x20) != 0) {
                byte[] inner = find(value, wanted);
                if (inner != null) return inner;
            }
            i += length;
        }
        return null;
    }

    /** @return the index after the tag starting at i */
    private static int skipTag(byte[] data, int i) {
        // When the low 5 bits are all set, more tag bytes follow, each with bit 0x80 set while
        // another comes. For example, 9F 38 from i=0 returns 2.
        if ((data[i++] & 0x1F) == 0x1F) {
            while (i < data.length && (data[i] & 0x80) != 0) i++;
            i++;
        }
        return i;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Uppercase matters because card() looks for 'D' and strips 'F'.
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }
}
