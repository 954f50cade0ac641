/*
 * Exposes the library's login, activation and user steps to an activity as single calls, each
 * returning LiveData that carries a ResponseRequest. Every method builds a new helper object from
 * the activity's application context and hands back that helper's LiveData, so results arrive only
 * through observers and no state is kept here between calls. Most calls also pass the activity
 * itself; createNewUser passes only the context.
 */
package cynevo.sc3androidclient.libgsurf.gsurf

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData

import cynevo.sc3androidclient.libgsurf.method.GsurfActivationOTP
import cynevo.sc3androidclient.libgsurf.method.GsurfCreateUser
import cynevo.sc3androidclient.libgsurf.method.GsurfListener
import cynevo.sc3androidclient.libgsurf.method.GsurfListenerActivate
import cynevo.sc3androidclient.libgsurf.method.GsurfListenerOTP
import cynevo.sc3androidclient.libgsurf.method.GsurfNewUser
import cynevo.sc3androidclient.libgsurf.model.response.ResponseRequest

import java.security.NoSuchAlgorithmException

class Gsurf(
    val application: AppCompatActivity
) {

    fun inicializeGsurf(): LiveData<ResponseRequest> {
        return GsurfListener(application.applicationContext).inicializeGsurf(application)
    }

    fun inicializeGsurfOTP(): LiveData<ResponseRequest> {
        return GsurfListenerOTP(application.applicationContext).inicializeGsurfOTP(application)
    }

    fun checkLogin(
        username: String,
        password: String,
        key: String
    ): LiveData<ResponseRequest> {
        return GsurfListenerActivate(application.applicationContext).verifyLogin(
            username = username,
            password = password,
            key = key,
            appCompatActivity = application
        )
    }

    fun activateOTP(
        otp: String,
        device: String
    ): LiveData<ResponseRequest> {
        return GsurfActivationOTP(application.applicationContext).activateOTP(
            otp = otp,
            device = device,
            appCompatActivity = application
        )
    }

    fun createNewUser(
        nick: String,
        key: String
    ): LiveData<ResponseRequest> {
        // The result depends on the login type and stored credentials that GsurfCreateUser reads
        // from shared preferences, not on the activity.
        return GsurfCreateUser(application.applicationContext).createNewUser(
            nickname = nick,
            key = key
        )
    }

    /**
     * Declared so that Java callers must handle NoSuchAlgorithmException raised during the call.
     */
    @Throws(NoSuchAlgorithmException::class)
    fun loginNewUser(
        identity: String,
        key: String
    ): LiveData<ResponseRequest> {
        return GsurfNewUser(application.applicationContext).loginSlave(
            id = identity,
            key = key,
            appCompatActivity = application
        )
    }
}
