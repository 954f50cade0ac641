/*
 * Lists transaction states, which are stored by ordinal, so reordering them changes saved values.
 */
package cynevo.sc3androidclient.libgsurf.model

enum class SC3TransactionState {

    COMPLETED,
    PENDING,
    CANCELED
}
