/*
 * Loads library parameters at startup and reports whether a complete stored login exists.
 * inicializeGsurf gets the GsurfSC3 instance and asks it to load parameters. On success the stored
 * user is read through repositoryShared and checked, giving 200 when complete and 422 otherwise,
 * while a load error gives 400 with the error code as text. The gsurfSC3 field is set before
 * loadParams so that the success callback can use it.
 */
package cynevo.sc3androidclient.libgsurf.method

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.cynevo.libgsurfsc3.GsurfSC3
import com.cynevo.libgsurfsc3.GsurfSC3LoadParamsListener

import cynevo.sc3androidclient.libgsurf.model.User
import cynevo.sc3androidclient.libgsurf.model.UserType
import cynevo.sc3androidclient.libgsurf.model.response.ResponseRequest
import cynevo.sc3androidclient.libgsurf.repository.RepositoryShared

class GsurfListener(
    private val androidContext: Context
) : GsurfSC3LoadParamsListener {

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

    fun inicializeGsurf(
        appCompatActivity: AppCompatActivity
    ): LiveData<ResponseRequest> {
        gsurfSC3 = GsurfSC3.getInstance(appCompatActivity)
        gsurfSC3.loadParams(this)
        return value
    }

    override fun onLoadParamsLoading() {
        return
    }

    override fun mustActivate() {
        _value.value = ResponseRequest(
            statusCode = 422,
            message = "request login"
        )
    }

    override fun onLoadParamsSuccess() {
        val validate = validateLogin(repositoryShared.loadSharedPreferencesLogin(gsurfSC3))
        if (validate) {
            _value.value = ResponseRequest(
                statusCode = 200,
                message = "sucesso"
            )
        } else {
            // An incomplete login gets the same 422 result that the library's own mustActivate
            // call produces.
            mustActivate()
        }
    }

    override fun onLoadParamsError(errorCode: Int) {
        _value.value = ResponseRequest(
            statusCode = 400,
            message = errorCode.toString()
        )
    }

    /**
     * Completeness depends on type: a MASTER needs username, password and identificationKey, a
     * SLAVE needs only identificationKey, and any other type fails. For example, a SLAVE with key
     * "abc" and no username passes, while a MASTER with a null password fails.
     */
    private fun validateLogin(user: User): Boolean {
        when (user.type) {
            UserType.MASTER.value -> {
                if (user.username != null &&
                    user.password != null &&
                    user.identificationKey != null) {
                    return true
                }
            }
            UserType.SLAVE.value -> {
                if (user.identificationKey != null) {
                    return true
                }
            }
            else -> {return false}
        }
        return false
    }
}
