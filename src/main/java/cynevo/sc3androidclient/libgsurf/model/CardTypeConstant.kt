package cynevo.sc3androidclient.libgsurf.model

/**
 * This constant enum can be used as extras value for intents. This enum represent the type of card
 * used for the payment.
 *
 * Examples:
 * > 1 - Debit card
 * > 2 - Credit card
 * > 3 - Checkbook
 * > 4 - Voucher card
 * > 5 - Monetary value
 * > 6 - Others
 */
enum class CardTypeConstant(
    val value: Int
) {
    /**
     * Intents carry the value field, not the ordinal, so DEBIT travels as 1; keep these numbers
     * stable.
     */
    EXTRA_OBJ_CARD_TYPE_DEBIT(
        value = 1
    ),
    EXTRA_OBJ_CARD_TYPE_CREDIT(
        value = 2
    ),
    EXTRA_OBJ_CARD_TYPE_CHECK(
        value = 3
    ),
    EXTRA_OBJ_CARD_TYPE_VOUCHER(
        value = 4
    ),
    EXTRA_OBJ_CARD_TYPE_MONEY(
        value = 5
    ),
    EXTRA_OBJ_CARD_TYPE_OTHER(
        value = 6
    );
}
