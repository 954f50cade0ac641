/*
 * Result pairing an integer code with a list of response strings, exposed by GsurfNFC through
 * LiveData.
 */
package cynevo.sc3androidclient.libgsurf.model.response

import java.util.ArrayList

class ResponseTransaction
    (
    val code: Int,
    val response: ArrayList<String>
    ) {

}
