package cynevo.sc3androidclient.libgsurf.model

/**
 * This constant enum can be used as extras value for intents. This enum represent the type of
 * transaction request from the user.
 *
 *
 * Examples:
 * > 1 - Sale
 * > 2 - Reverse sale
 * > 3 - Reprint
 * > 4 - Pre-authorization
 * > 5 - Captured pre-authorization
 * > 6 - Cancelled pre-authorization
 * > 7 - Cancelled captured pre-authorization
 */
enum class TransactionTypeConstant(
    val value: Int
) {

    /**
     * Transaction types
     */
    EXTRA_OBJ_TRANSACTION_TYPE_SALE(
        value = 1
    ),
    EXTRA_OBJ_TRANSACTION_TYPE_REVERSE(
        value = 2
    ),
    EXTRA_OBJ_TRANSACTION_TYPE_REPRINT(
        value = 3
    ),
    EXTRA_OBJ_TRANSACTION_TYPE_PRE_AUTHORIZATION(
        value = 4
    ),
    /**
     * Captured pre-authorization is 5; cancelling a captured one is 7, a separate type from
     * cancelling an uncaptured one, which is 6.
     */
    EXTRA_OBJ_TRANSACTION_TYPE_PRE_AUTHORIZATION_CAPTURED(
        value = 5
    ),
    EXTRA_OBJ_TRANSACTION_TYPE_PRE_AUTHORIZATION_CANCELLED(
        value = 6
    ),
    EXTRA_OBJ_TRANSACTION_TYPE_CAPTURED_PRE_AUTHORIZATION_CANCELLED(
        value = 7
    );
}
