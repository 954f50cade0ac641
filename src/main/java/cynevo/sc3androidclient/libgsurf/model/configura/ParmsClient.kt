/*
 * Groups four identifier strings, each defaulting to empty, in one mutable data class.
 */
package cynevo.sc3androidclient.libgsurf.model.configura

data class ParmsClient (
    var cnpjMerchant: String      = "",
    var cnpjCompanyDev: String    = "",
    var cpfDeviceOwner: String    = "",
    var cnpjFacilitator: String   = ""
)
