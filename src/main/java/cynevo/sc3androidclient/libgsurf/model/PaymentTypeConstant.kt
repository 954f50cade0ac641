package cynevo.sc3androidclient.libgsurf.model

/**
 * This constant enum can be used as extras value for intents. This enum represent the type of
 * payment method. For example, you can choise between cash, installments...
 *
 * Examples:
 * > 1 - Cash
 * > 2 - Merchant installments
 * > 3 - Authority installments
 * > 4 - Others
 */
enum class PaymentTypeConstant(
    val value: Int
) {

    /**
     * The value field is sent, starting at 1, so CASH travels as 1 and OTHER as 4; do not
     * renumber.
     */
    EXTRA_OBJ_PAYMENT_TYPE_CASH(
        value = 1
    ),
    EXTRA_OBJ_PAYMENT_TYPE_INSTALLMENTS_MERCHANT(
        value = 2
    ),
    EXTRA_OBJ_PAYMENT_TYPE_INSTALLMENTS_AUTHORITY(
        value = 3
    ),
    EXTRA_OBJ_PAYMENT_TYPE_OTHER(
        value = 4
    );
}
