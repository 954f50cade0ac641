package cynevo.sc3androidclient.libgsurf.model

/**
 * This model class represents an user used for the access to the system.
 *
 * @property id
 * Unique id of the user
 *
 * @property username
 * The username reserved for the user
 *
 * @property password
 * The password reserved for the user
 *
 * @property type
 * The type of the user, pinpointed by an id
 *
 * @property identificationKey
 * The identification key of the user
 */
class User(
    val id: Int?,
    val username: String?,
    val password: String?,
    val type: Int?,
    val identificationKey: String?
)
