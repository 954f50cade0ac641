package cynevo.sc3androidclient.libgsurf.model

/**
 * This constant enum can be used as a value for request code when opening activities. By default, it
 * receives a integer value so you can easily define different values starting with the same prefix.
 */
enum class SC3AppRequestCode(
    val value: Int
) {
    /**
     * Request codes must stay distinct so onActivityResult can tell screens apart; 0x0010 is 16,
     * next after 0xf (15).
     */
    PAYMENT_OPTIONS(
        value = 0x1
    ),
    PAYMENT_CONDITION(
        value = 0x2
    ),
    PAYMENT_INSTALLMENTS(
        value = 0x3
    ),
    WAITING_CARD(
        value = 0x4
    ),
    SALE_SLIP(
        value = 0x5
    ),
    COMPLETED_SCREEN(
        value = 0x6
    ),
    SMS_VOUCHER(
        value = 0x7
    ),
    EMAIL_VOUCHER(
        value = 0x8
    ),
    TEXTFIELD(
        value = 0x9
    ),
    /**
     * Hex is only notation: YES_NO is 10 and OPTIONS_MENU 11.
     */
    YES_NO(
        value = 0xa
    ),
    OPTIONS_MENU(
        value = 0xb
    ),
    INSTALLMENTS(
        value = 0xc
    ),
    MONETARY(
        value = 0xd
    ),
    VOUCHER(
        value = 0xe
    ),
    TRANSACTION(
        value = 0xf
    ),
    YES_NO_QR_CODE(
        value = 0x0010
    );
}
