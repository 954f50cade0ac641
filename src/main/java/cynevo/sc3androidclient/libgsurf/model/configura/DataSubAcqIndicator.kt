/*
 * Pairs an integer pointer with a string value in one mutable data class.
 */
package cynevo.sc3androidclient.libgsurf.model.configura

data class  DataSubAcqIndicator (
    var pointer: Int,
    var value: String
)
