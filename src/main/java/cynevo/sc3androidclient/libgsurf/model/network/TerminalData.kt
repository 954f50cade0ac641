/*
 * Gson model of the terminal-data response, mapping the otp and serial_number JSON fields.
 */
package cynevo.sc3androidclient.libgsurf.model.network

import com.google.gson.annotations.SerializedName

data class TerminalData (
    @SerializedName("otp")
    val otp:String,
    @SerializedName("serial_number")
    val serialNumber:String
)
