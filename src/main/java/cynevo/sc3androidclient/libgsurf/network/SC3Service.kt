/*
 * Retrofit interface declaring three calls to the mobile API, each returning a Call that the
 * caller must enqueue or execute. Credentials and keys travel as HTTP headers. generateRequest and
 * login yield an IdentificationKey, and terminalData takes an identification key as a header.
 */
package cynevo.sc3androidclient.libgsurf.network

import cynevo.sc3androidclient.libgsurf.model.network.IdentificationKey
import cynevo.sc3androidclient.libgsurf.model.network.TerminalData

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface SC3Service {

    /**
     * Retrofit requires FormUrlEncoded for the Field parameter, which sends the nickname in the
     * form body as description.
     */
    @FormUrlEncoded
    @POST("generate-request")
    fun generateRequest(
        @Field("description") nickname: String,
        @Header("username") username: String,
        @Header("password") password: String,
        @Header("partner_key") partner_key: String
    ): Call<IdentificationKey>


    @POST("authentication")
    fun login(
        @Header("username") username: String,
        @Header("password") password: String,
        @Header("partner_key") partner_key: String
    ): Call<IdentificationKey>


    @GET("terminal-data")
    fun terminalData(
        @Header("identification_key") identificationKey: String,
        @Header("partner_key") partnerKey: String,
        @Header("device_info") deviceInfo: String,
        @Header("finger_print") fingerPrint: String
    ): Call<TerminalData>

}
