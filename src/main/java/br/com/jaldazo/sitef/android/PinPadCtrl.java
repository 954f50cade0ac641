package br.com.jaldazo.sitef.android;

/**
 * Conversions and CRC used by the pin pad's frames and by the messages exchanged with the server.
 */
public class PinPadCtrl {
    private final static byte ETX = 23;
    private final static char[] HEX = "0123456789ABCDEF".toCharArray();

    private PinPadCtrl() {
    }

    /**
     * Packs (hexadecimal) digits two to a byte, e.g. "12AB" gives {0x12, 0xAB}; a last odd digit
     * fills the high half of its byte.
     */
    public static byte[] AscToBcd(String asc) {
        // The length rounds up, so "123" takes 2 bytes and gives {0x12, 0x30}.
        byte[] bcd = new byte[(asc.length() + 1) / 2];
        for (int i = 0; i < asc.length(); i++) {
            // Character.digit returns -1 for a non-hex character, and the mask turns that into
            // 0xF.
            int nibble = Character.digit(asc.charAt(i), 16) & 0x0F;
            bcd[i / 2] |= (byte) ((i % 2 == 0) ? nibble << 4 : nibble);
        }
        return bcd;
    }

    /**
     * Unpacks each byte into two hexadecimal digits, e.g. {0x12, 0xAB} gives "12AB".
     */
    public static String BcdToAsc(byte[] bcd, int offset, int length) {
        StringBuilder asc = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length; i++) {
            // The shift sign-extends a negative byte, so the mask is needed: 0xAB gives 'A' then
            // 'B', not 'F'.
            asc.append(HEX[(bcd[i] >> 4) & 0x0F]).append(HEX[bcd[i] & 0x0F]);
        }
        return asc.toString();
    }

    /**
     * CRC-16 of the link layer: polynomial 0x1021, initial value 0, bits taken most significant
     * first, sent MSB first.
     * @param incluiEtx true: the ETX (23) that closes the frame is counted after the data, as the
     *                  frame's CRC covers the unescaped payload followed by ETX.
     */
    public static short crc16(byte[] data, int offset, int length, boolean incluiEtx) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            crc = crc16Byte(crc, data[i]);
        }
        if (incluiEtx) {
            crc = crc16Byte(crc, ETX);
        }
        // Values at or above 0x8000 come back as negative shorts, so mask with 0xFFFF to read the
        // CRC as unsigned.
        return (short) crc;
    }

    private static int crc16Byte(int crc, byte b) {
        crc ^= (b & 0xFF) << 8;
        for (int bit = 0; bit < 8; bit++) {
            // Bits pushed above bit 15 never come back down, so masking once per byte in the
            // return is enough.
            crc = ((crc & 0x8000) != 0) ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }
}
