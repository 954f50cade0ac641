/*
 * Logs a user in and prepares the GsurfSC3 terminal, reporting every outcome through one LiveData
 * of ResponseRequest codes (200, 400, 406, 422). verifyLogin checks inputs and permissions, then
 * calls repositoryApi.login. On success, getDeviceInfo fetches terminal data using the device info
 * and its SHA-256 hash, stores the OTP and serial number, and starts gsurfSC3.loadParams with this
 * object as listener. The library then calls back: mustActivate activates with the stored OTP and
 * serial, onActivationSuccess loads parameters again, and onLoadParamsSuccess saves the login.
 * gsurfSC3, the OTP and the serial must be set before those callbacks run.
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
import cynevo.sc3androidclient.libgsurf.model.network.IdentificationKey
import cynevo.sc3androidclient.libgsurf.model.response.ResponseRequest
import cynevo.sc3androidclient.libgsurf.permission.Permission
import cynevo.sc3androidclient.libgsurf.repository.RepositoryApi
import cynevo.sc3androidclient.libgsurf.repository.RepositoryShared

import java.security.MessageDigest

/**
 * Acts as both load-params and activation listener, so every library callback comes back into this
 * object's state.
 */
class GsurfListenerActivate(private val androidContext: Context) : GsurfSC3LoadParamsListener,
    GsurfSC3ActivationListener {

    private val repositoryShared: RepositoryShared by lazy { RepositoryShared(androidContext) }
    private val permission: Permission by lazy { Permission(androidContext) }
    private val deviceInfo: DeviceInfo by lazy { DeviceInfo(androidContext) }
    private val repositoryApi: RepositoryApi by lazy { RepositoryApi() }

    private lateinit var gsurfSC3: GsurfSC3
    // Cleared once the terminal's data has arrived; login data is saved only after that.
    private var init: Boolean = true

    /**
     * Filled by getDeviceInfo before loadParams starts; mustActivate reads both.
     */
    private lateinit var activationOTP: String
    private lateinit var activationSerialNumber: String

    private lateinit var identificationKey: IdentificationKey
    /**
     * Set to MASTER in verifyLogin and read with !! in onLoadParamsSuccess.
     */
    private var userType: UserType? = null

    private lateinit var user: String
    private lateinit var passwordUser: String

    /**
     * Shared by every path; each result overwrites the last, so observers see only the latest
     * code.
     */
    private val _value: MutableLiveData<ResponseRequest> = MutableLiveData()
    fun getValue(): LiveData<ResponseRequest> {
        return _value
    }


    fun verifyLogin(
        username: String?,
        password: String?,
        key: String?,
        appCompatActivity: AppCompatActivity?
    ): LiveData<ResponseRequest> {
        // All four inputs must be non-null and non-blank; otherwise validateFields reports which
        // are missing.
        if (!username.isNullOrBlank() && !password.isNullOrBlank() && appCompatActivity != null && !key.isNullOrBlank()) {
            if (validatePermissions()) {
                user = username
                passwordUser = password
                // Assigned before the login callback, which can reach gsurfSC3.loadParams through
                // getDeviceInfo.
                gsurfSC3 = GsurfSC3.getInstance(appCompatActivity)
                repositoryApi.login(username, password, key) {
                    // An identification key of "-1" marks a failed login; its message, or empty if
                    // null, becomes the 400 body.
                    if (it.identificationKey == "-1")
                        _value.value = ResponseRequest(400, it.message ?: "")
                    else {
                        identificationKey = it
                        getDeviceInfo(identificationKey.identificationKey!!, key)
                    }
                }
                // Runs right after the login request is issued, not inside its callback.
                userType = UserType.MASTER
            }
        } else {
            validateFields(username, password, key, appCompatActivity)
        }
        // Results arrive later through callbacks on this same LiveData.
        return getValue()
    }

    private fun validatePermissions(): Boolean {
        when {
            // The combined case is checked first so the 406 body names both; with only storage
            // missing the body is "WRITE_EXTERNAL_STORAGE".
            !permission.checkPermissionReadPhoneState() && !permission.checkPermissionWriteExternalStorage() -> {
                _value.value =
                    ResponseRequest(406, "READ_PHONE_STATE,WRITE_EXTERNAL_STORAGE")
            }
            !permission.checkPermissionReadPhoneState() -> {
                _value.value =
                    ResponseRequest(406, "READ_PHONE_STATE")
            }
            !permission.checkPermissionWriteExternalStorage() -> {
                _value.value =
                    ResponseRequest(406, "WRITE_EXTERNAL_STORAGE")
            }
        }
        // Re-queries both permissions, so true only when neither branch above fired.
        return (permission.checkPermissionReadPhoneState() && permission.checkPermissionWriteExternalStorage())
    }

    private fun validateFields(
        username: String?,
        password: String?,
        key: String?,
        appCompatActivity: AppCompatActivity?
    ) {
        // Example: blank username and null activity give a 422 with " - username -
        // appCompatActivity".
        var text = ""
        if (username.isNullOrBlank())
            text += " - username"
        if (password.isNullOrBlank())
            text += " - password"
        if (key.isNullOrBlank())
            text += " - key"
        if (appCompatActivity == null)
            text += " - appCompatActivity"
        _value.value = ResponseRequest(422, text)
    }


    override fun onLoadParamsLoading() {

    }

    override fun onLoadParamsError(code: Int) {
        // The library's numeric error code is sent as text with status 400.
        _value.value = ResponseRequest(400, code.toString())
    }

    override fun onActivationLoading() {

    }

    override fun onActivationError(code: Int) {
        _value.value = ResponseRequest(400, code.toString())
    }

    override fun onActivationSuccess() {
        // Loads parameters again; init is already false, so this load ends in saving the login.
        gsurfSC3.loadParams(this)
    }

    override fun mustActivate() {
        // Uses the OTP and serial number stored by getDeviceInfo.
        gsurfSC3.activate(activationOTP, activationSerialNumber, this)
    }

    private fun getDeviceInfo(identificationKey: String, key: String) {
        val deviceInfoText = deviceInfo.getDeviceInfo()
        // The hex SHA-256 of the device info is sent alongside it.
        val digest = generateHash("SHA-256", deviceInfoText)
        repositoryApi.terminalData(
            identificationKey,
            key,
            deviceInfoText,
            digest
        ) { terminalData ->
            if (terminalData.serialNumber == "-1") {
                // A serial number of "-1" marks failure, and the OTP field then carries the
                // message.
                _value.value = ResponseRequest(400, terminalData.otp)
            } else {
                activationOTP = terminalData.otp
                activationSerialNumber = terminalData.serialNumber
                // Cleared before loadParams so that onLoadParamsSuccess saves the login.
                init = false
                gsurfSC3.loadParams(this)
            }
        }
    }

    private fun generateHash(type: String, input: String): String {
        // Kotlin's toByteArray encodes as UTF-8.
        val bytes = MessageDigest.getInstance(type).digest(input.toByteArray())
        var result = ""
        for (i in bytes.indices) {
            // Each byte becomes two lowercase hex digits, negatives included (-1 gives "ff"), so
            // SHA-256 yields 64 characters.
            result += "%02x".format(bytes[i])
        }
        return result
    }

    /**
     * Runs after every successful parameter load, on an activated terminal too; saving waits until
     * the terminal's data has arrived, so that user, password and identification key are set.
     */
    override fun onLoadParamsSuccess() {
        if (!init) {
            repositoryShared.saveLoginShared(identificationKey.identificationKey!!, userType!!, gsurfSC3, user, passwordUser)
            _value.value = ResponseRequest(200, "sucesso")
        }
    }
}
