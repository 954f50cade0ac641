/*
 * Holds a merchant's identity, address and contact details as mutable strings; each defaults to
 * empty, so an instance can be built with no arguments and filled in field by field.
 */
package cynevo.sc3androidclient.libgsurf.model.configura

data class DataSubAcq(
    var merchantName: String  = "",
    var address: String       = "",
    var city: String          = "",
    var uf: String            = "",
    var country: String       = "",
    var cep: String           = "",
    var mcc: String           = "",
    var cnpj: String          = "",
    var phone: String         = "",
    var id: String            = "",
    var email: String         = "",
    var socialReason: String  = "",
    var personType: String    = "",
    var merchantIdFacilitator: String    = ""
)
