/*
 * Gson model holding a nullable identification key and message, read from the JSON names given in
 * SerializedName; generateRequest and login in SC3Service both return it.
 */
package cynevo.sc3androidclient.libgsurf.model.network

import com.google.gson.annotations.SerializedName

data class IdentificationKey (
    @SerializedName("identification_key")
    val identificationKey: String?,
    @SerializedName("message")
    val message:String?
) {
    // Copy with missing values replaced by empty strings
    fun toView(): IdentificationKey{
        return IdentificationKey(
            identificationKey = identificationKey ?: "",
            message = message ?: ""
        )
    }
}
