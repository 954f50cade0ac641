/*
 * Logs the device in as a slave user of the GsurfSC3 terminal library and reports every outcome
 * through one LiveData of ResponseRequest codes. loginSlave checks two permissions, then sends
 * hashed device info to the terminal-data API. That callback stores the returned OTP and serial
 * number and asks GsurfSC3 to load parameters. The library then answers through the listener
 * methods: mustActivate runs activation with the stored values, activation success loads
 * parameters again, and a parameter-load success saves the login and posts 200. Library errors
 * post 400 with the error code, and missing permissions post 406.
 */
package cynevo.sc3androidclient.libgsurf.method

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.cynevo.libgsurfsc3.GsurfSC3
import com.cynevo.libgsurfsc3.GsurfSC3ActivationListener
import com.cynevo.libgsurfsc3.GsurfSC3LoadParamsListener

import cynevo.sc3androidclient.libgsurf.domain.interector.DeviceInfo
import cynevo.sc3androidclient.libgsurf.model.UserType
import cynevo.sc3androidclient.libgsurf.model.response.ResponseRequest
import cynevo.sc3androidclient.libgsurf.permission.Permission
import cynevo.sc3androidclient.libgsurf.repository.RepositoryApi
import cynevo.sc3androidclient.libgsurf.repository.RepositoryShared

import java.security.MessageDigest

class GsurfNewUser(private val androidContext: Context) :
    GsurfSC3LoadParamsListener,
    GsurfSC3ActivationListener {

    private val repositoryShared by lazy { RepositoryShared(androidContext) }
    private val permission by lazy { Permission(androidContext) }
    private val deviceInfo by lazy { DeviceInfo(androidContext) }
    private val repositoryApi by lazy { RepositoryApi() }
    /**
     * Assigned in loginSlave only after the permission check passes; the listener callbacks and
     * the saved login read it.
     */
    private lateinit var gsurfSC3: GsurfSC3
    /**
     * Filled, together with activationSerialNumber, from the terminal-data response and read by
     * mustActivate when the library asks for activation.
     */
    private lateinit var activationOTP: String
    private lateinit var activationSerialNumber: String
    private lateinit var identificationKey: String
    private var userType: UserType? = null
    /**
     * Stays true until the terminal's data has arrived, so a loadParams success before that
     * reports nothing and saves no login.
     */
    private var init = true
    private val _value = MutableLiveData<ResponseRequest>()
    val value: LiveData<ResponseRequest>
        get() = _value

    /**
     * Returns the same LiveData on every call, so callers observe one stream; results arrive later
     * from the API callback and the library listeners, or at once as 406 when a permission is
     * missing.
     */
    fun loginSlave(
        id: String,
        key: String,
        appCompatActivity: AppCompatActivity
    ): LiveData<ResponseRequest> {
        identificationKey = id
        if (validatePermissions()) {
            getDeviceInfo(id, key)
            this.userType = UserType.SLAVE
            this.gsurfSC3 = GsurfSC3.getInstance(appCompatActivity)
        }
        return this.value
    }

    /**
     * Posts 406 naming each missing permission, comma-joined when both are missing, and returns
     * true only when both are granted, in which case it posts nothing.
     */
    private fun validatePermissions(): Boolean {
        if (!this.permission.checkPermissionReadPhoneState()
            && !this.permission.checkPermissionWriteExternalStorage()
        ) {
            _value.value = ResponseRequest(406, "READ_PHONE_STATE,WRITE_EXTERNAL_STORAGE")
        } else if (!this.permission.checkPermissionReadPhoneState()) {
            _value.value = ResponseRequest(406, "READ_PHONE_STATE")
        } else if (!this.permission.checkPermissionWriteExternalStorage()) {
            _value.value = ResponseRequest(406, "WRITE_EXTERNAL_STORAGE")
        }
        return this.permission.checkPermissionReadPhoneState()
                && this.permission.checkPermissionWriteExternalStorage()
    }

    override fun onLoadParamsError(errorCode: Int) {
        _value.value = ResponseRequest(400, errorCode.toString())
    }


    override fun onActivationLoading() {

    }

    override fun onActivationError(errorCode: Int) {
        _value.value = ResponseRequest(400, errorCode.toString())
    }

    override fun onLoadParamsLoading() {

    }

    /**
     * Activation is followed by a new parameter load, and it is that load's success that saves the
     * login and posts 200.
     */
    override fun onActivationSuccess() {
        this.gsurfSC3.loadParams(this)
    }

    override fun mustActivate() {
        gsurfSC3.activate(activationOTP, activationSerialNumber, this)
    }

    private fun getDeviceInfo(id: String, key: String) {
        val data: String? = this.deviceInfo.getDeviceInfo()
        val hash = data?.let { generateHash("SHA-256", it) }

        // A serial number of "-1" marks a rejection: the otp field then carries the text posted
        // with 400, and no activation data is stored.
        this.repositoryApi.terminalData(id, key, data!!, hash!!) { terminalResponse ->
            if (terminalResponse.serialNumber == "-1") {
                _value.value = ResponseRequest(400, terminalResponse.otp)
            } else {
                activationOTP = terminalResponse.otp
                activationSerialNumber = terminalResponse.serialNumber
                init = false
                this.gsurfSC3.loadParams(this)
            }
        }
    }

    /**
     * Hex-encodes the digest with two lowercase digits per byte, so a byte of -1 becomes "ff" and
     * a SHA-256 digest yields 64 characters.
     */
    private fun generateHash(type: String, input: String): String {
        val bytes: ByteArray =
            MessageDigest.getInstance(type).digest(input.toByteArray())
        var result = ""
        for (i in bytes.indices) {
            result += String.format("%02x", bytes[i])
        }
        return result
    }

    override fun onLoadParamsSuccess() {
        if (init) return
        this.repositoryShared.saveLoginShared(
            identificationKey,
            userType!!,
            gsurfSC3,
            "",
            ""
        )
        this._value.value = ResponseRequest(200, "sucesso")
    }
}
