/*
 * Activates the device with a one-time code and, once activation succeeds, loads parameters and
 * passes the loaded instance to repositoryShared before reporting success. Control runs activate,
 * then onActivationSuccess, then loadParams, then onLoadParamsSuccess. A failure at either stage
 * posts status 400 with the error code as text, and mustActivate posts 422. The gsurfSC3 field is
 * set in activateOTP and read by later callbacks, so activateOTP must run first.
 */
package cynevo.sc3androidclient.libgsurf.method

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.cynevo.libgsurfsc3.GsurfSC3
import com.cynevo.libgsurfsc3.GsurfSC3ActivationListener
import com.cynevo.libgsurfsc3.GsurfSC3LoadParamsListener

import cynevo.sc3androidclient.libgsurf.model.response.ResponseRequest
import cynevo.sc3androidclient.libgsurf.repository.RepositoryShared

class GsurfActivationOTP(
    private val androidContext: Context
) : GsurfSC3ActivationListener, GsurfSC3LoadParamsListener {

    private lateinit var gsurfSC3: GsurfSC3

    private val repositoryShared: RepositoryShared by lazy {
        RepositoryShared(
            androidContext
        )
    }

    private val _value = MutableLiveData<ResponseRequest>()
    val value: LiveData<ResponseRequest>
        get() {
            return _value
        }

    fun activateOTP(
        otp: String?,
        device: String?,
        appCompatActivity: AppCompatActivity
    ): LiveData<ResponseRequest> {
        gsurfSC3 = GsurfSC3.getInstance(appCompatActivity)
        // The result is not ready on return; the LiveData is filled later by whichever callback
        // the library invokes.
        gsurfSC3.activate(otp, device, this)
        return value
    }

    override fun onActivationLoading() {
        return
    }

    override fun mustActivate() {
        _value.value = ResponseRequest(
            statusCode = 422,
            message = "request login"
        )
    }

    override fun onActivationSuccess() {
        gsurfSC3.loadParams(this)
    }

    override fun onActivationError(errorCode: Int) {
        _value.value = ResponseRequest(
            statusCode = 400,
            message = errorCode.toString()
        )
    }

    override fun onLoadParamsSuccess() {
        // Runs before the 200 is posted, so observers reacting to success see the login already
        // handled.
        repositoryShared.loadSharedPreferencesLogin(gsurfSC3)
        _value.value = ResponseRequest(
            statusCode = 200,
            message = "sucesso"
        )
    }

    override fun onLoadParamsError(errorCode: Int) {
        _value.value = ResponseRequest(
            statusCode = 400,
            message = errorCode.toString()
        )
    }

    override fun onLoadParamsLoading() {
        return
    }
}
