package cynevo.sc3androidclient.libgsurf.model

/**
 * This constant enum can be used as a value for result code when opening activities. By default, it
 * receives a integer value.
 */
enum class SC3AppResultCode(
    val value: Int
) {
    /**
     * A custom result code, 1100, kept apart from the platform's OK (-1) and canceled (0).
     */
    TRANSACTION_CANCEL(
        value = 1100
    );
}
