/*
 * Wraps three asynchronous calls to the Gsurf service built by RetrofitInicializer and turns every
 * outcome into a value passed to the caller's callback, including transport failures and non-2xx
 * responses. Each method builds a fresh service, enqueues the call and returns at once, so results
 * arrive only through the callback. Errors are reported in-band: the callback receives an object
 * carrying "-1" and a Portuguese message rather than an exception.
 */
package cynevo.sc3androidclient.libgsurf.repository

import cynevo.sc3androidclient.libgsurf.model.network.IdentificationKey
import cynevo.sc3androidclient.libgsurf.model.network.TerminalData
import cynevo.sc3androidclient.libgsurf.network.RetrofitInicializer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RepositoryApi {

    /**
     * On success the body is passed through toView(); callers can tell failure apart only by the
     * "-1" field, since no exception or null reaches them.
     */
    fun login(username: String, password: String, key: String, callback: (IdentificationKey) -> Unit) {
        val call = RetrofitInicializer().searchGsurf().login(username, password, key)
        call.enqueue(object : Callback<IdentificationKey> {
            override fun onFailure(call: Call<IdentificationKey>, t: Throwable) {
                callback(IdentificationKey("-1", "Ocorreu um problema de comunicação\n" +
                        "Verifique sua conexão e tente novamente"))
            }

            override fun onResponse(call: Call<IdentificationKey>, response: Response<IdentificationKey>) {
                if (response.isSuccessful) {
                    callback(response.body()!!.toView())
                } else {
                    // Any non-2xx status is reported as wrong credentials, whatever the actual
                    // code was.
                    callback(IdentificationKey("-1",
                        "Usuario ou senha incorretos"))
                }
            }
        })
    }

    /**
     * Follows the same enqueue-and-callback pattern as login, but passes the body on unchanged,
     * without toView().
     */
    fun terminalData(identificationKey: String, partnerKey: String, deviceInfo: String,
                     fingerPrint: String, callback: (TerminalData) -> Unit) {

        val call = RetrofitInicializer()
            .searchGsurf()
            .terminalData(identificationKey, partnerKey, deviceInfo, fingerPrint)

        call.enqueue(object : Callback<TerminalData> {

            override fun onFailure(call: Call<TerminalData>, t: Throwable) {
                // TerminalData takes the message first and the "-1" marker second, the reverse of
                // the IdentificationKey order.
                callback(TerminalData("Ocorreu um problema de comunicação\n" +
                        "Verifique sua conexão e tente novamente", "-1"))
            }

            override fun onResponse(call: Call<TerminalData>, response: Response<TerminalData>) {
                if (response.isSuccessful) {
                    callback(response.body()!!)
                } else {
                    // The HTTP status is prefixed to the message; for example, a 401 yields "401 -
                    // Parametros de certificado invalidos".
                    callback(TerminalData("${response.code()} - Parametros de certificado invalidos",
                        "-1"))
                }
            }
        })
    }

    fun generateRequest(nickname: String, username: String, password: String, key: String,
                        callback: (IdentificationKey) -> Unit) {

        val call = RetrofitInicializer()
            .searchGsurf()
            .generateRequest(nickname, username, password, key)

        call.enqueue(object : Callback<IdentificationKey> {

            override fun onFailure(call: Call<IdentificationKey>, t: Throwable) {
                callback(IdentificationKey("-1", "Ocorreu um problema de comunicação\n" +
                        "Verifique sua conexão e tente novamente"))
            }

            override fun onResponse(call: Call<IdentificationKey>, response: Response<IdentificationKey>) {
                if (response.isSuccessful) {
                    callback(response.body()!!.toView())
                } else {
                    // Unlike login, this error carries only the bare status code as text, for
                    // example "500".
                    callback(IdentificationKey("-1",
                        "${response.code()}"))
                }
            }
        })
    }
}
