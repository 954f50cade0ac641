package cynevo.sc3androidclient.libgsurf.model

/**
 * This model enum class is responsible for providing an integer value to instances when they refer
 * to an user type.
 */
enum class UserType(
    val value: Int
) {

    /**
     * Default value, no user type.
     */
    NONE(
        value = 0
    ),
    /**
     * The master user.
     */
    MASTER(
        value = 1
    ),
    /**
     * The slave user.
     */
    SLAVE(
        value = 2
    )
}
