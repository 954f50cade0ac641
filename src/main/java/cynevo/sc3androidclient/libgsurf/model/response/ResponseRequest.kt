package cynevo.sc3androidclient.libgsurf.model.response

/**
 * Holds a request's status code and its message.
 */
class ResponseRequest
    (
    statusCode: Int,
    val message: String
    ) {
    // The status code is exposed as code; statusCode itself is not a property.
    val code: Int = statusCode
}
