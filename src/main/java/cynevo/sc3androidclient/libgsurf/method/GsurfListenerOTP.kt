/*
 * Restores a saved login on the GsurfSC3 terminal, reporting through a LiveData of ResponseRequest
 * codes. inicializeGsurfOTP gets the instance and starts loadParams with this object as listener.
 * Success copies the stored login into gsurfSC3 and posts 200, a required activation posts 422,
 * and errors post 400 with the library code.
 */
package cynevo.sc3androidclient.libgsurf.method

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.cynevo.libgsurfsc3.GsurfSC3
import com.cynevo.libgsurfsc3.GsurfSC3LoadParamsListener

import cynevo.sc3androidclient.libgsurf.model.response.ResponseRequest
import cynevo.sc3androidclient.libgsurf.repository.RepositoryShared

class GsurfListenerOTP(private val androidContext: Context) : GsurfSC3LoadParamsListener {

    private val repositoryShared: RepositoryShared by lazy { RepositoryShared(androidContext) }

    private lateinit var gsurfSC3: GsurfSC3

    private val _value: MutableLiveData<ResponseRequest> = MutableLiveData()
    fun getValue(): LiveData<ResponseRequest> {
        return _value
    }

    /**
     * Must be called before any callback, since the callbacks use gsurfSC3.
     */
    fun inicializeGsurfOTP(appCompatActivity: AppCompatActivity): LiveData<ResponseRequest> {
        gsurfSC3 = GsurfSC3.getInstance(appCompatActivity)
        gsurfSC3.loadParams(this)
        return getValue()
    }

    override fun onLoadParamsLoading() {

    }

    override fun onLoadParamsError(code: Int) {
        _value.value = ResponseRequest(400, code.toString())
    }

    override fun mustActivate() {
        // No activation data is held here, so a fresh login is requested instead.
        _value.value = ResponseRequest(422, "request login")
    }

    override fun onLoadParamsSuccess() {
        repositoryShared.loadSharedPreferencesLogin(gsurfSC3)
        _value.value = ResponseRequest(200, "sucesso")
    }
}
