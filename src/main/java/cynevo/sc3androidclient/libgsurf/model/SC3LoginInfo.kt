package cynevo.sc3androidclient.libgsurf.model

/**
 * This enum constants class is used to constrain information related to the login of users.
 */
enum class SC3LoginInfo(
    val value: String
) {
    /**
     * Name of the preferences file; the other entries are keys inside it, so renaming any loses
     * stored login data.
     */
    SHARED_PREF_NAME(
        value = "sc3App"
    ),
    USERNAME(
        value = "login_username"
    ),
    PASSWORD(
        value = "login_password"
    ),
    TYPE(
        value = "login_type"
    ),
    IDENTIFICATION_KEY(
        value = "login_id_key"
    );
}
